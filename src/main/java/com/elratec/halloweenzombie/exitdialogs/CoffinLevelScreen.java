/*
 * Runs one platformer level. The constructor pulls textures and sounds from the shared
 * AssetManager and builds the stage and the Box2D world with its CollisionListener. It then
 * creates the player, plus moving platforms and zombies placed from named objects in the Tiled
 * map, and turns the map layers into static bodies. Each render call reads input, steps physics,
 * draws the map and stage, then handles death, wraps bodies that leave the area, and turns
 * defeated enemies into corpses that can come back as free-moving enemies. A boss can appear after
 * a frame count; once the static ZombieActor.groupIndex reaches requiredKills, coffins appear at
 * the recorded spawn positions and the level ends on enough coffin kills or a frame limit.
 */
package com.elratec.halloweenzombie.exitdialogs;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ProjectileActor;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.control.Hud;
import com.elratec.halloweenzombie.control.MapPhysics;
import com.elratec.halloweenzombie.screens.BaseScreen;
import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.elratec.halloweenzombie.screens.MenuScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.LinkedList;

/**
 * Pantalla principal del nivel. Carga el mapa Tiled, configura el mundo fisico
 * de Box2D, crea al ninja, zombis, plataformas, tumbas y HUD, y posteriormente
 * avanza el escenario mientras el jugador dispara y recorre el nivel.
 */
public class CoffinLevelScreen extends BaseScreen {

	ZombieGame game;
	/**
	 * Shared manager owned by the game. loadSounds loads any missing audio, but loadTextures calls
	 * get without loading first, so the sprite sheets and the bundle must already be in it.
	 */
	private final AssetManager assets;
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;

    /**
     * Created in createWorld. Every body made by the actors and by MapPhysics lives in this world,
     * which is why dispose removes those bodies before calling world.dispose.
     */
    private World world;
    private CollisionListener contactListener;

    /**
     * Copy of the stage camera's combined matrix, taken once in createWorld and scaled by
     * pixelsPerUnit so Box2D world units map onto the stage's pixel space. Later camera changes do
     * not reach this copy.
     */
    private Matrix4 combinedMatrix;
    /**
     * Frame time not yet spent on physics, carried between render calls. stepPhysics takes at most
     * one step per call, so this grows when frames last longer than 1/60 s.
     */
    private float physicsAccumulator = 0;

    private Box2DDebugRenderer debugRenderer;
    public Stage stage;
    Skin skin;
    I18NBundle bundle;

    private TextureRegion chicoIdleRegion, chicoWalkRegion, chicoDeadRegion;
    private TextureRegion chicaIdleRegion, chicaWalkRegion, chicaDeadRegion;
    private TextureRegion tornilloIdleRegion, tornilloWalkRegion, tornilloDeadRegion;
    private TextureRegion cerebroIdleRegion, cerebroWalkRegion, cerebroDeadRegion;
    private TextureRegion cacerolaIdleRegion, cacerolaWalkRegion, cacerolaDeadRegion;
    private TextureRegion momiaWalkRegion, momiaDeadRegion, momiaIdleRegion, bossRegion, coffinRegion, coffinFrontRegion, platformRegion;

    /**
     * Filled in createPlayer and handed to the Player constructor.
     */
    private TextureRegion[] playerFrames;
	private TextureRegion[] chicoFrames = new TextureRegion[2];
	private TextureRegion[] chicaFrames = new TextureRegion[2];
	private TextureRegion[] tornilloFrames = new TextureRegion[2];
	private TextureRegion[] cerebroFrames = new TextureRegion[5];
	private TextureRegion[] cacerolaFrames = new TextureRegion[5];
	private TextureRegion[] momiaFrames = new TextureRegion[4];

    /**
     * Per-type integer arrays passed to every Enemy of that type. Each add method fills its own
     * array before spawning. Chica enemies reuse this chico array, both when first spawned and
     * when revived.
     */
    private int[] chicoSpawnData = new int[2];
	private int[] tornilloSpawnData = new int[2];
	private int[] cerebroSpawnData = new int[3];
	private int[] cacerolaSpawnData = new int[3];
	private int[] momiaSpawnData = new int[4];

    /**
     * Built in createPlayer. Every Enemy, Boss and the HUD-driven input code hold or use this
     * reference.
     */
    public Player player;
    private Enemy zombie;
    /**
     * Null until spawnBoss creates it, and null again after updateZombieDeaths removes it. dispose
     * only removes its body while it is non-null.
     */
    public Boss bossActor = null;
    /**
     * Set when the boss is created and never cleared here, so the boss appears at most once per
     * screen instance, even after it has been removed.
     */
    private boolean bossSpawned = false;
    boolean levelEnding = false;
    private boolean bossReady = false;
    /**
     * Holds the last corpse built by spawnDeadZombieSprites.
     */
    private ZombieActor zombie_dead;

    private Sound shotSound;

    /**
     * Live enemies. spawnZombie and respawnFreeZombies add to it; spawnDeadZombieSprites removes
     * the enemy it turns into a corpse.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * Corpses waiting either to be revived in respawnFreeZombies or to be cleared in
     * updateZombieDeaths.
     */
    private LinkedList<ZombieActor> deadZombies = new LinkedList<ZombieActor>();
    /**
     * One vector per spawn object matched in the add methods. spawnCoffins later places one coffin
     * at each of them.
     */
    private LinkedList<Vector2> spawnPositions = new LinkedList<Vector2>();
    /**
     * Coffins still in play. collectCoffins removes at most one per call.
     */
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();

    // Assets
    private com.elratec.halloweenzombie.control.Hud hudControls;
    Music levelMusic;
    private Music calabazaMusic;
    private com.elratec.halloweenzombie.actor.Hud ambientSound;

    /**
     * Type name chosen in respawnFreeZombies and given to the new Enemy. It stays empty until the
     * first revival.
     */
    private String currentZombieType = "";

    /**
     * Each platform built in addPlatforms overwrites this field, so it holds only the most recent
     * one; the earlier platforms are reachable through the stage.
     */
    private MovingPlatform platform = null;
    private Vector2 platformPos;

    private Vector2 spawnPosition;
    private Coffin coffin = null;

    /**
     * Render calls counted since construction, or since spawnCoffins first reset it. render
     * compares it with bossSpawnTime before the coffin phase and with timeLimit during it.
     */
    private int elapsedFrames = 0;

	private Texture spritesheetTexture, spritesheet2Texture,
			spritesheet3Texture, ninjaTexture, spritesheet3bisTexture,
			platformTexture;

	/*
	 * INFORMACION VARIABLE
	 */

    private final int bossSpawnTime = 3450;
    /**
     * Used in two roles: as the value of the static ZombieActor.groupIndex that starts the coffin
     * phase and blocks the boss, and as the number of destroyed coffins that ends the level.
     */
    private final int requiredKills = 4;
    /**
     * Counts coffins destroyed in collectCoffins, not zombies.
     */
    private int kills = 0;
    /**
     * Passed to every ZombieActor corpse built in spawnDeadZombieSprites.
     */
    private final float spawnSpeed = 6f;
    private final float zombieDelay = 1.5f;
    /**
     * spawnZombie reads these fields when it sets a cooldown, so each add method assigns them
     * before its call. They start at 0 and keep the last value assigned.
     */
    private int cerebroSpawnOffset = 0, cacerolaSpawnOffset = 0;

    /**
     * Starting position of the player in world units, the same units the Box2D bodies use.
     */
    private static final float playerX = 0.7f;
    private static final float playerY = 1.7f;
    private static final String levelTitle = "33 4-4";
    private static final String mapPath = "gfx/tmx/level33/level33_4.tmx";
    private static final int levelNumber = 33;
    private static final String nextLevelName = "level34_1";
    private static final String historyKey = "historialevel34";
    private static final String coffinName = "ataud";
    /**
     * 7 * 100 = 700 frames of the coffin phase. At 60 render calls a second, that is about 11.7
     * seconds.
     */
    private static final int timeLimit = 7 * 100;

    /**
     * The order of the calls matters. createStage comes first because createWorld needs the stage
     * camera and builds the HUD that the player takes. createPlayer needs the world and listener,
     * and it also cuts the platform and coffin regions used later. The zombie loaders pass the
     * player to each Enemy, and the map bodies are built last.
     */
    public CoffinLevelScreen(ZombieGame gameAux) {
		super(gameAux);
        this.game=gameAux;
        // Continuous rendering keeps render running without input events, so the frame counters
        // keep advancing.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static and outlives screens. A restart after a death builds a new screen,
        // so it must zero this value, or the coffin phase would start at once if it had already
        // reached requiredKills.
        ZombieActor.groupIndex = 0;

        assets = game.getAssets();

        loadSounds();
		loadTextures();
		createStage();
		createWorld();
		createPlayer();
		addPlatforms();
		loadZombieSpawns();
		loadLevelMaps();
	}

	private void addCerebroZombies() {
		cerebroSpawnData[0] = 6;
		cerebroSpawnData[1] = 12;
		cerebroSpawnData[2] = 8;
		TextureRegion cerebro_frame_0 = new TextureRegion(spritesheet2Texture, 0, 256, 1024, 171);
		TextureRegion cerebro_frame_1 = new TextureRegion(spritesheet2Texture, 0, 427, 1024, 85);
		TextureRegion cerebro_frame_2 = new TextureRegion(spritesheet2Texture, 0, 512, 1024, 128);
		TextureRegion cerebro_frame_3 = new TextureRegion(spritesheet2Texture, 512, 640, 150, 128);
		TextureRegion cerebro_frame_4 = new TextureRegion(spritesheet2Texture, 672, 640, 114, 128);
		cerebroFrames[0] = cerebro_frame_0;
		cerebroFrames[1] = cerebro_frame_1;
		cerebroFrames[2] = cerebro_frame_2;
		cerebroFrames[3] = cerebro_frame_3;
		cerebroFrames[4] = cerebro_frame_4;
		// Crear zombis para las capas correspondientes.
		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			// Names of objects in the crearzombies layer select which enemy to create. Each match
			// converts the object's pixel x and y into world units as (x + offset) /
			// pixelsPerUnit, with small per-object pixel offsets.
			if (object.getName().equals("zombiecerebro1")) {
				float s = (float) (object.getProperties().get("x")) + 14;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 6;
				final float py = t / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(px, py);
				// Set before spawnZombie, which reads this field into setBrainCooldown. The first
				// brain zombie gets 150 and the second gets 250.
				cerebroSpawnOffset = 150;
				spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, px, "izquierda", cerebroFrames, false, "cerebro", 1.5f, cerebroSpawnData, false);
				// The same vector given to the enemy is kept as a future coffin position.
				spawnPositions.add(spawnPosition);
			}
			if (object.getName().equals("zombiecerebro2")) {
				float s = (float) (object.getProperties().get("x")) + 16;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 6;
				final float py = t / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(px, py);
				cerebroSpawnOffset = 250;
				spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, px, "derecha", cerebroFrames, false, "cerebro", 1.5f, cerebroSpawnData, false);
				spawnPositions.add(spawnPosition);
			}
		}
	}

    /**
     * Each missing file is queued, and finishLoading blocks until it is ready, so the get calls
     * below never reach an unloaded asset. The pang effect is loaded here but is not fetched by
     * this class.
     */
    private void loadSounds() {
        if(!assets.isLoaded("sounds/sfx/shot.ogg")) {//If shot sound is not loaded yet
            assets.load("sounds/sfx/shot.ogg", Sound.class);
            assets.finishLoading();
        }
        if(!assets.isLoaded("sounds/sfx/pang.ogg")) { //If bubble pop (pang) sound is not loaded yet
            assets.load("sounds/sfx/pang.ogg", Sound.class);
            assets.finishLoading();
        }
        if(!assets.isLoaded("sounds/music/level.ogg")) { //If level music is not loaded yet
            assets.load("sounds/music/level.ogg", Music.class);
            assets.finishLoading();
        }
        if(!assets.isLoaded("sounds/music/calabaza.ogg")) { //If boss music is not loaded yet
            assets.load("sounds/music/calabaza.ogg", Music.class);
            assets.finishLoading();
        }
        /*
        Get the sound resources loaded above
         */
        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        // Both tracks loop. show starts the level track, and spawnBoss starts the boss track.
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

	/**
	 * Finds ProjectileActor instances that report a hit, destroys them, and queues their removal.
	 * removeActor runs as an action during a later stage.act, so the actor array is not changed
	 * while this loop walks it.
	 */
	private void removeFinishedEffects() {
		for (Actor actor : stage.getActors()) {
			if (actor instanceof ProjectileActor) {
				if (((ProjectileActor) actor).isHit()) {
					((ProjectileActor) actor).destroy();
					actor.addAction(Actions.removeActor());
				}
			}
		}
	}

	/**
	 * Follows the same pattern as the cerebro loader, except that cacerolaSpawnOffset feeds
	 * setPanCooldown: zombiecacerola1 gets 150 and zombiecacerola2 gets 250.
	 */
	private void addCacerolaZombies() {
		cacerolaSpawnData[0] = 6;
		cacerolaSpawnData[1] = 14;
		cacerolaSpawnData[2] = 8;
		TextureRegion cacerola_frame_0 = new TextureRegion(spritesheet3Texture, 0, 0, 1024, 171);
		TextureRegion cacerola_frame_1 = new TextureRegion(spritesheet3Texture, 0, 171, 1024, 73);
		TextureRegion cacerola_frame_2 = new TextureRegion(spritesheet3Texture, 0, 244, 1024, 128);
		TextureRegion cacerola_frame_3 = new TextureRegion(spritesheet3Texture, 512, 762, 178, 128);
		TextureRegion cacerola_frame_4 = new TextureRegion(spritesheet3Texture, 690, 762, 114, 128);
		cacerolaFrames[0] = cacerola_frame_0;
		cacerolaFrames[1] = cacerola_frame_1;
		cacerolaFrames[2] = cacerola_frame_2;
		cacerolaFrames[3] = cacerola_frame_3;
		cacerolaFrames[4] = cacerola_frame_4;
		// Crear zombis para las capas correspondientes.
		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiecacerola1")) {
				float s = (float) (object.getProperties().get("x")) + 14;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 6;
				final float py = t / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(px, py);
				cacerolaSpawnOffset = 150;
				spawnZombie(world, player, contactListener, spawnPosition, true, 0, 0, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaSpawnData, false);
				spawnPositions.add(spawnPosition);
			}
			if (object.getName().equals("zombiecacerola2")) {
				float s = (float) (object.getProperties().get("x")) + 14;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 6;
				final float py = t / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(px, py);
				cacerolaSpawnOffset = 250;
				spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, px, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaSpawnData, false);
				spawnPositions.add(spawnPosition);
			}
		}
	}

	/**
	 * Momia frames come from two sheets, spritesheet3 and spritesheet3bis. Both map objects spawn
	 * with identical settings, and no cooldown is set for this type.
	 */
	private void addMomiaZombies() {
		momiaSpawnData[0] = 6;
		momiaSpawnData[1] = 14;
		momiaSpawnData[2] = 8;
		momiaSpawnData[3] = 8;
		TextureRegion momia_frame_0 = new TextureRegion(spritesheet3Texture, 0, 372, 1024, 171);
		TextureRegion momia_frame_1 = new TextureRegion(spritesheet3Texture, 0, 543, 1024, 73);
		TextureRegion momia_frame_2 = new TextureRegion(spritesheet3bisTexture, 0, 0, 1024, 128);
		TextureRegion momia_frame_3 = new TextureRegion(spritesheet3Texture, 0, 616, 1024, 128);
		momiaFrames[0] = momia_frame_0;
		momiaFrames[1] = momia_frame_1;
		momiaFrames[2] = momia_frame_2;
		momiaFrames[3] = momia_frame_3;
		// Crear zombis para las capas correspondientes.
		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiemomia1")) {
				float s = (float) (object.getProperties().get("x")) + 14;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 6;
				final float py = t / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(px, py);
				spawnZombie(world, player, contactListener, spawnPosition, true, 0, 0, "izquierda", momiaFrames, false, "momia", 1.5f, momiaSpawnData, false);
				spawnPositions.add(spawnPosition);
			}
			if (object.getName().equals("zombiemomia2")) {
				float s = (float) (object.getProperties().get("x")) + 14;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 6;
				final float py = t / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(px, py);
				spawnZombie(world, player, contactListener, spawnPosition, true, 0, 0, "izquierda", momiaFrames, false, "momia", 1.5f, momiaSpawnData, false);
				spawnPositions.add(spawnPosition);
			}
		}
	}

	/**
	 * Works on Projectile actors, not platforms. Any projectile whose checkBounds returns true
	 * loses its body now; its actor is removed on the next act.
	 */
	private void removeEndedPlatformActors() {
		for (Actor actor : stage.getActors()) {
			if (actor instanceof Projectile) {
				if (((Projectile) actor).checkBounds()) {
					((Projectile) actor).removeBody();
					actor.addAction(Actions.removeActor());
				}
			}
		}
	}

	/**
	 * All four conditions must hold. No boss has appeared yet on this screen, and elapsedFrames is
	 * past 3450 (57.5 s at 60 calls a second). The coffin phase has not started, and the boss is
	 * not on the stage. contains with true compares by identity, so while bossActor is still null
	 * nothing is found.
	 */
	private void spawnBoss() {
		// Aparecer jefe calabaza cuando:
		if (!bossSpawned) {
			if (elapsedFrames > bossSpawnTime) {
				if (ZombieActor.groupIndex != requiredKills) {
					if (!stage.getActors().contains(bossActor, true)) {
						// The boss is placed a tenth of the screen width in from the left, 7.8
						// world units up.
						Vector2 bossPos = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
						bossActor = new Boss(world, contactListener, bossPos, bossRegion, assets, player);
						stage.addActor(bossActor);
						bossSpawned = true;
						// Reproducir musica del jefe.
						calabazaMusic.play();
					}
				}
			}
		}
	}

	/**
	 * Stops whichever track is playing but unloads only the boss track. The next screen's
	 * loadSounds finds that track missing and loads it again, while the level track stays in the
	 * manager.
	 */
	final void stopMusicAndUnload() {
		if (levelMusic.isPlaying()) {
			levelMusic.stop();
		}
		if (calabazaMusic.isPlaying()) {
			calabazaMusic.stop();
		}
		assets.unload("sounds/music/calabaza.ogg");
	}

	/**
	 * Each of the six names plataforma1 to plataforma6 in the crearplataformas layer gets a
	 * MovingPlatform with the same arguments, built from that object's position. Objects with
	 * other names are ignored.
	 */
	private void addPlatforms() {
		for (MapObject object : tiledMap.getLayers().get("crearplataformas").getObjects()) {
			if (object.getName().equals("plataforma6")) {
				float s = (float) (object.getProperties().get("x")) + 14;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 5;
				final float py = t / ZombieGame.pixelsPerUnit;
				platformPos = new Vector2(px, py);
				// py + 0.32 and py are passed as the two vertical values, so they are 0.32 world
				// units apart for every platform.
				platform = new MovingPlatform(world, platformPos, py + 0.32f, py, 0.96f, 0.32f, "arriba", platformRegion, contactListener, 0.2f, true);
				stage.addActor(platform);
			}
			if (object.getName().equals("plataforma5")) {
				float s = (float) (object.getProperties().get("x")) + 14;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 5;
				final float py = t / ZombieGame.pixelsPerUnit;
				platformPos = new Vector2(px, py);
				platform = new MovingPlatform(world, platformPos, py + 0.32f, py, 0.96f, 0.32f, "arriba", platformRegion, contactListener, 0.2f, true);
				stage.addActor(platform);
			}
			if (object.getName().equals("plataforma4")) {
				float s = (float) (object.getProperties().get("x")) + 14;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 5;
				final float py = t / ZombieGame.pixelsPerUnit;
				platformPos = new Vector2(px, py);
				platform = new MovingPlatform(world, platformPos, py + 0.32f, py, 0.96f, 0.32f, "arriba", platformRegion, contactListener, 0.2f, true);
				stage.addActor(platform);
			}
			if (object.getName().equals("plataforma3")) {
				float s = (float) (object.getProperties().get("x")) + 14;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 5;
				final float py = t / ZombieGame.pixelsPerUnit;
				platformPos = new Vector2(px, py);
				platform = new MovingPlatform(world, platformPos, py + 0.32f, py, 0.96f, 0.32f, "arriba", platformRegion, contactListener, 0.2f, true);
				stage.addActor(platform);
			}
			if (object.getName().equals("plataforma2")) {
				float s = (float) (object.getProperties().get("x")) + 14;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 5;
				final float py = t / ZombieGame.pixelsPerUnit;
				platformPos = new Vector2(px, py);
				platform = new MovingPlatform(world, platformPos, py + 0.32f, py, 0.96f, 0.32f, "arriba", platformRegion, contactListener, 0.2f, true);
				stage.addActor(platform);
			}
			if (object.getName().equals("plataforma1")) {
				float s = (float) (object.getProperties().get("x")) + 14;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 5;
				final float py = t / ZombieGame.pixelsPerUnit;
				platformPos = new Vector2(px, py);
				platform = new MovingPlatform(world, platformPos, py + 0.32f, py, 0.96f, 0.32f, "arriba", platformRegion, contactListener, 0.2f, true);
				stage.addActor(platform);
			}
		}
	}

	/**
	 * Called on every frame of the coffin phase. The null check makes coffins get created only
	 * once, and the reset makes timeLimit count from this point. If spawnPositions is empty, the
	 * loop adds nothing, coffin stays null, and the counter resets on every call.
	 */
	private void spawnCoffins() {
		if (coffin == null) {
			elapsedFrames = 0;
			for (final Vector2 coffinPos : spawnPositions) {
				coffin = new Coffin(coffinName, world, coffinPos, coffinRegion,
						coffinFrontRegion, assets);
				coffin.setName(coffinName);
				coffins.add(coffin);
				stage.addActor(coffin);
			}
		}
		// Collection runs on every call, not only on the call that created the coffins.
		collectCoffins();
	}
	/**
	 * Carga los spawns de enemigos definidos en la capa del mapa Tiled. Cada
	 * tipo creado invoca su metodo correspondiente para registrar el zombi.
	 */
	private void loadZombieSpawns() {
		addChicoZombies();
		addChicaZombies();
		addTornilloZombies();
		addCerebroZombies();
		addCacerolaZombies();
		addMomiaZombies();
	}

	/**
	 * Builds static bodies for each tagged Tiled layer between initShapes and disposeShapes.
	 * Platforms come from polylines and every other layer from rectangles; only the stops layer
	 * passes true.
	 */
	private void loadLevelMaps() {
		MapPhysics.initShapes();
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
		MapPhysics.disposeShapes();
	}

	/**
	 * Unlike the other loaders, this one fills only two spawn integers and shifts the stored
	 * coffin position upward after spawning.
	 */
	private void addTornilloZombies() {
		tornilloSpawnData[0] = 6;
		tornilloSpawnData[1] = 12;
		TextureRegion tornillo_frame_0 = new TextureRegion(spritesheet2Texture, 0, 0, 1024, 171);
		TextureRegion tornillo_frame_1 = new TextureRegion(spritesheet2Texture, 0, 171, 1024, 85);
		tornilloFrames[0] = tornillo_frame_0;
		tornilloFrames[1] = tornillo_frame_1;
		// Crear zombis para las capas correspondientes.
		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombietornillos1")) {
				float s = (float) (object.getProperties().get("x")) + 14;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 5;
				final float py = t / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(px, py);
				spawnZombie(world, player, contactListener, spawnPosition, false, 0, 0, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloSpawnData, false);
				// Raised by 3.84 world units after spawnZombie has been called with this vector,
				// so the coffin later placed from it sits higher than the map object.
				spawnPosition.y += 3.84f;
				spawnPositions.add(spawnPosition);
			}
			if (object.getName().equals("zombietornillos2")) {
				float s = (float) (object.getProperties().get("x")) + 16;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 1;
				final float py = t / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(px, py);
				spawnZombie(world, player, contactListener, spawnPosition, false, 0, 0, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloSpawnData, false);
				spawnPosition.y += 3.84f;
				spawnPositions.add(spawnPosition);
			}
		}
	}

	/**
	 * Builds one Enemy and names it by type; the name comparisons in spawnDeadZombieSprites and
	 * respawnFreeZombies depend on that name. For brain and pan zombies it applies the current
	 * offset field as a cooldown. It then records the enemy in zombies and adds it to the stage.
	 */
	private void spawnZombie(World world, Player player,
			CollisionListener contactListener, Vector2 position,
			boolean isRandomlyJumping, float jumpMinXOfRandom,
			float jumpMaxXIfRandom, String movingDir, TextureRegion[] frames,
			boolean allowFreeMovement, String zombieName,
			float initialSpeedScale, int[] spawnFrames, boolean isChica) {
		zombie = new Enemy(assets, stage, world, player, contactListener, position, jumpMinXOfRandom, jumpMaxXIfRandom, movingDir, frames, allowFreeMovement, initialSpeedScale, spawnFrames, isChica, zombieName);
		zombie.setName(zombieName);
		if (zombieName.equals("cerebro")) {
			zombie.setBrainCooldown(cerebroSpawnOffset);
		}
		if (zombieName.equals("cacerola")) {
			zombie.setPanCooldown(cacerolaSpawnOffset);
		}
		zombies.add(zombie);
		stage.addActor(zombie);
	}

	/**
	 * Nothing happens until the listener reports the player hurt; then input stops and the dying
	 * state begins. Only when player.dead is set is a life taken. If getLives is then 0, the
	 * game-over screen opens; otherwise a fresh CoffinLevelScreen restarts the level.
	 */
	private void checkLevelEnd() {
		if (contactListener.getPlayerHurt()) {
			player.setPaused(true);
			player.setDying(true);
			if (player.dead) {
				player.loseLife();
				if (player.getLives() == 0) {
					// lives is static and would otherwise carry 0 into the next game.
					Player.lives = ZombieGame.initialLives;
					stopMusicAndUnload();
					// dispose runs before the next screen is constructed, so this screen's world
					// and stage are released before the new screen builds its own.
					dispose();
					if (zombies.size() > 0) {
						zombies.clear();
					}
					game.setScreen(new GameOverScreen(game));
				} else {
					if (calabazaMusic.isPlaying())
						calabazaMusic.stop();
					stopMusicAndUnload();
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
					// The restart goes through the constructor again, which zeroes groupIndex and
					// reloads the boss track unloaded just above.
					game.setScreen(new CoffinLevelScreen(game));
				}
			}
		}
	}

	/**
	 * Takes the sprite sheets and the text bundle from the manager, turns on linear filtering so
	 * scaled sprites look smooth, and cuts the idle, walk and corpse regions used for ZombieActor
	 * corpses.
	 */
	private void loadTextures() {
		// Cargar texturas desde el AssetManager antes de crear actores y HUD.
		spritesheetTexture = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
		spritesheet2Texture = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
		spritesheet3Texture = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
		spritesheet3bisTexture = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
		ninjaTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);
		platformTexture = assets.get("gfx/plataformas/spritesheet.png", Texture.class);

		spritesheetTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spritesheet2Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spritesheet3Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spritesheet3bisTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		ninjaTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		platformTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		bundle = assets.get("location/bundle", I18NBundle.class);
		// Spritesheet 0
		chicaIdleRegion = new TextureRegion(spritesheetTexture, 0, 533, 128, 128);
		chicaWalkRegion = new TextureRegion(spritesheetTexture, 0, 533, 256, 128);
		chicoIdleRegion = new TextureRegion(spritesheetTexture, 0, 405, 128, 128);
		chicoWalkRegion = new TextureRegion(spritesheetTexture, 0, 405, 256, 128);
		// Spritesheets 2
		tornilloIdleRegion = new TextureRegion(spritesheet2Texture, 0, 640, 128, 128);
		tornilloWalkRegion = new TextureRegion(spritesheet2Texture, 0, 640, 256, 128);
		cerebroIdleRegion = new TextureRegion(spritesheet2Texture, 256, 640, 128, 128);
		cerebroWalkRegion = new TextureRegion(spritesheet2Texture, 256, 640, 256, 128);
		// Spritesheets 3
		cacerolaIdleRegion = new TextureRegion(spritesheet3Texture, 0, 762, 128, 128);
		cacerolaWalkRegion = new TextureRegion(spritesheet3Texture, 0, 762, 256, 128);
		momiaWalkRegion = new TextureRegion(spritesheet3Texture, 256, 762, 128, 128);
		momiaDeadRegion = new TextureRegion(spritesheet3Texture, 256, 762, 256, 128);
		// Regiones de muertes.
		chicoDeadRegion = new TextureRegion(spritesheetTexture, 0, 661, 128, 128);
		chicaDeadRegion = new TextureRegion(spritesheetTexture, 128, 661, 128, 128);
		tornilloDeadRegion = new TextureRegion(spritesheet2Texture, 0, 768, 128, 128);
		cerebroDeadRegion = new TextureRegion(spritesheet2Texture, 128, 768, 128, 128);
		cacerolaDeadRegion = new TextureRegion(spritesheet3Texture, 0, 890, 128, 128);
		momiaIdleRegion = new TextureRegion(spritesheet3Texture, 128, 890, 128, 128);
	}

	/**
	 * The stage works in an 800 by 928 virtual area stretched to the window. ExitStage receives
	 * this screen.
	 */
	private void createStage() {
		skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
		stage = new ExitStage(this, new StretchViewport(800f, 928f));
	}

	/**
	 * Reuses chicoSpawnData, which is already filled because loadZombieSpawns calls
	 * addChicoZombies first. Calling these loaders in another order would give chica enemies an
	 * array of zeros.
	 */
	private void addChicaZombies() {
		TextureRegion chica_frame_0 = new TextureRegion(spritesheetTexture, 0, 206, 1024, 71);
		TextureRegion chica_frame_1 = new TextureRegion(spritesheetTexture, 0, 277, 1024, 128);
		chicaFrames[0] = chica_frame_0;
		chicaFrames[1] = chica_frame_1;
		// Crear zombis para las capas correspondientes.
		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiechica1")) {
				float s = (float) (object.getProperties().get("x")) + 14;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 5;
				final float py = t / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(px, py);
				// This object uses px - 1.2 to px as its pair of jump bounds and -1.5 as its speed
				// scale, whereas every other spawn uses 1.5.
				spawnZombie(world, player, contactListener, spawnPosition, false, px - 1.2f, px, "izquierda", chicaFrames, false, "chica", -1.5f, chicoSpawnData, false);
				spawnPositions.add(spawnPosition);
			}
			if (object.getName().equals("zombiechica2")) {
				float s = (float) (object.getProperties().get("x")) + 16;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 1;
				final float py = t / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(px, py);
				spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, px, "derecha", chicaFrames, false, "chica", 1.5f, chicoSpawnData, false);
				spawnPositions.add(spawnPosition);
			}
		}
	}

	/**
	 * Clamping the delta to 0.25 s stops one long stall from piling up time. Example: a 0.05 s
	 * frame adds 0.05, and one step leaves about 0.0333, which carries into the next call. The 6
	 * and 2 are Box2D's velocity and position iteration counts.
	 */
	private void stepPhysics() {
		float frameTime = Gdx.graphics.getDeltaTime();
		physicsAccumulator += Math.min(frameTime, 0.25f);
		// Paso fijo de 1/60 s.
		if (physicsAccumulator >= 1 / 60f) {
			physicsAccumulator -= 1 / 60f;
			world.step(1 / 60f, 6, 2);
		}
	}

	/**
	 * Besides the player, this cuts the boss, coffin and platform regions that spawnBoss,
	 * spawnCoffins and addPlatforms use, so it must run before any of them.
	 */
	private void createPlayer() {
		player = null;

		TextureRegion ninjaJumpingFrame = new TextureRegion(ninjaTexture, 0, 0, 768, 64);
		TextureRegion ninjaAttackFrame = new TextureRegion(ninjaTexture, 0, 64, 512, 64);
		TextureRegion ninjaFallingFrame = new TextureRegion(ninjaTexture, 0, 128, 512, 64);
		TextureRegion ninjaMovingFrame = new TextureRegion(ninjaTexture, 0, 192, 256, 64);
		TextureRegion ninjaJumpingAttackFrame = new TextureRegion(ninjaTexture, 0, 576, 512, 64);
		TextureRegion ninjaKnockbackFrame = new TextureRegion(ninjaTexture, 0, 256, 64, 64);
		bossRegion = new TextureRegion(ninjaTexture, 64, 256, 192, 64);
		coffinRegion = new TextureRegion(ninjaTexture, 0, 448, 64, 64);
		coffinFrontRegion = new TextureRegion(ninjaTexture, 0, 512, 64, 64);
		platformRegion = new TextureRegion(platformTexture, 0, 64, 96, 32);
		// Slots 0 to 4 and slot 6 are filled; slot 5 stays null.
		playerFrames = new TextureRegion[7];
		playerFrames[0] = ninjaMovingFrame;
		playerFrames[1] = ninjaJumpingFrame;
		playerFrames[2] = ninjaAttackFrame;
		playerFrames[3] = ninjaFallingFrame;
		playerFrames[4] = ninjaKnockbackFrame;
		playerFrames[6] = ninjaJumpingAttackFrame;

		// CREAR NINJA JUGADOR
		Vector2 playerPosition = new Vector2(playerX, playerY);
		// hudControls and contactListener must already exist; createWorld builds both of them.
		player = new Player(world, contactListener, stage, playerFrames, playerPosition, true, hudControls, false, assets);
		stage.addActor(player);
	}

	/**
	 * Builds the HUD overlay on the stage with the running score, loads the Tiled map and its
	 * renderer, and prepares the debug renderer. It then creates the world with a downward gravity
	 * of 10 and sleeping bodies allowed. The contact listener is attached before any body exists,
	 * so every contact passes through it.
	 */
	private void createWorld() {
		// CREAR EL OVERLAY
		hudControls = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelTitle, Hud.getScore(), ninjaTexture);
		mapLoader = new TmxMapLoader();
		tiledMap = mapLoader.load(mapPath);
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

		combinedMatrix = new Matrix4(stage.getCamera().combined);
		combinedMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

		debugRenderer = new Box2DDebugRenderer();
		// Static shapes are drawn red in the debug output.
		debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

		world = new World(new Vector2(0, -10f), true);
		contactListener = new CollisionListener();
		world.setContactListener(contactListener);
	}

	/**
	 * Fills the chico spawn data that the chica loader also uses. zombiechico2 adds 16 pixels to
	 * both x and y before dividing by pixelsPerUnit, while zombiechico1 adds 14 and 5.
	 */
	private void addChicoZombies() {
		chicoSpawnData[0] = 15;
		chicoSpawnData[1] = 10;
		TextureRegion chico_frame_0 = new TextureRegion(spritesheetTexture, 0, 0, 1024, 82);
		TextureRegion chico_frame_1 = new TextureRegion(spritesheetTexture, 0, 82, 1024, 124);
		chicoFrames[0] = chico_frame_0;
		chicoFrames[1] = chico_frame_1;
		// Crear zombis para las capas correspondientes.
		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiechico1")) {
				float s = (float) (object.getProperties().get("x")) + 14;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 5;
				final float py = t / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(px, py);
				// The two floats passed here set the enemy's jump bounds, from px to px + 1.5
				// world units.
				spawnZombie(world, player, contactListener, spawnPosition, false, px, px + 1.5f, "izquierda", chicoFrames, false, "chico", 1.5f, chicoSpawnData, false);
				spawnPositions.add(spawnPosition);
			}
			if (object.getName().equals("zombiechico2")) {
				float s = (float) (object.getProperties().get("x")) + 16;
				final float px = s / ZombieGame.pixelsPerUnit;
				float t = (float) (object.getProperties().get("y")) + 16;
				final float py = t / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(px, py);
				spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, px, "derecha", chicoFrames, false, "chico", 1.5f, chicoSpawnData, false);
				spawnPositions.add(spawnPosition);
			}
		}
	}

	/**
	 * Any platform whose body drops below 1.1 world units loses its body at once, and its actor is
	 * removed on the next act.
	 */
	private void removeLandedPlatforms() {
		for (Actor actor : stage.getActors()) {
			if (actor instanceof MovingPlatform) {
				if (((MovingPlatform) actor).getBodyY() < 1.1f) {
					((MovingPlatform) actor).removeBody();
					actor.addAction(Actions.removeActor());
				}
			}
		}
	}

	/**
	 * The player wraps around the play area. Below y 1.4 it reappears at y 8.5 falling at 0.6, and
	 * it jumps from below x 0 to x 8 and from past x 8 to x 0, so a player at x 8.2 lands at x 0
	 * with the same velocity. Enemies below 1.4 move to y 8.5, but the break limits this to one
	 * enemy per frame.
	 */
	private void keepPlayerInBounds() {
		Vector2 vel = Vector2.Zero;
		if (player.getBodyY() < 1.4f) {
			final Vector2 pos = player.getBody().getPosition();
			pos.y = 8.5f;
			player.getBody().setTransform(pos.x, pos.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
		}
		if (player.getBodyX() < 0) {
			final Vector2 pos = player.getBody().getPosition();
			pos.x = 8f;
			player.getBody().setTransform(pos.x, pos.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
		}
		if (player.getBodyX() > 8f) {
			final Vector2 pos = player.getBody().getPosition();
			pos.x = 0;
			player.getBody().setTransform(pos.x, pos.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
		}
		for (Enemy enemy : zombies) {
			Vector2 ePos = enemy.getBody().getPosition();
			if (ePos.y < 1.4f) {
				ePos.y = 8.5f;
				enemy.getBody().setTransform(ePos.x, ePos.y, 0);
				enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5f);
				break;
			}
		}
	}

	/**
	 * Every coffin that is hit is launched and marked caught on each call. A dead coffin is
	 * destroyed, queued for removal and counted in kills. Because of the break, at most one coffin
	 * leaves per call, and it is removed from the list after the loop so the list does not change
	 * during iteration.
	 */
	public void collectCoffins() {
		Coffin itemToRemove = null;
		for (Coffin coffin : coffins) {
			if (coffin.hit) {
				coffin.launch();
				coffin.caught = true;
				if (coffin.dead) {
					coffin.destroy();
					coffin.addAction(Actions.removeActor());
					itemToRemove = coffin;
					kills++;
					break;
				}
			}
		}
		if (itemToRemove != null) {
			coffins.remove(itemToRemove);
		}
	}

	/**
	 * Each corpse that is revived and not finished loses its body and actor and is replaced, at
	 * the same position, by an Enemy of the same type built with free movement allowed and
	 * "movimientolibre" as its direction. The new enemy goes into zombies and onto the stage, and
	 * the corpse is queued for removal from deadZombies.
	 */
	public void respawnFreeZombies() {
		LinkedList<ZombieActor> actorsToRemove = new LinkedList<ZombieActor>();
		for (ZombieActor deadZombie : deadZombies) {
			if (deadZombie.revived && !deadZombie.finished) {
				Vector2 pos = deadZombie.getBody().getPosition();
				deadZombie.removeBody();
				deadZombie.remove();
				if (deadZombie.getName().compareTo("chica") == 0) {
					currentZombieType = "chica";
					// The chica revival passes speed scale 0 and isChica true; the other types
					// pass 1 or 1.5 and false.
					zombie = new Enemy(assets, stage, world, player, contactListener, pos, 0, 0, "movimientolibre", chicaFrames, true, 0, chicoSpawnData, true, currentZombieType);
					zombie.setName("chica");
				} else if (deadZombie.getName().compareTo("chico") == 0) {
					currentZombieType = "chico";
					zombie = new Enemy(assets, stage, world, player, contactListener, pos, 0, 0, "movimientolibre", chicoFrames, true, 1f, chicoSpawnData, false, currentZombieType);
					zombie.setName("chico");
				} else if (deadZombie.getName().compareTo("tornillos") == 0) {
					currentZombieType = "tornillos";
					zombie = new Enemy(assets, stage, world, player, contactListener, pos, 0, 0, "movimientolibre", tornilloFrames, true, 1f, tornilloSpawnData, false, currentZombieType);
					zombie.setName("tornillos");
				} else if (deadZombie.getName().compareTo("cerebro") == 0) {
					currentZombieType = "cerebro";
					zombie = new Enemy(assets, stage, world, player, contactListener, pos, 0, 0, "movimientolibre", cerebroFrames, true, 1f, cerebroSpawnData, false, currentZombieType);
					zombie.setName("cerebro");
					// The randomInt result picks the brain cooldown: 2 gives 200, 3 gives 250, and
					// 1 or any other value keeps 150.
					int newOffset = 150;
					int n = zombie.randomInt(1, 3);
					switch(n) {
					case 1:
						newOffset = 150;
						break;
					case 2:
						newOffset = 200;
						break;
					case 3:
						newOffset = 250;
						break;
					}
					zombie.setBrainCooldown(newOffset);
				} else if (deadZombie.getName().compareTo("cacerola") == 0) {
					currentZombieType = "cacerola";
					zombie = new Enemy(assets, stage, world, player, contactListener, pos, 0, 0, "movimientolibre", cacerolaFrames, true, 1f, cacerolaSpawnData, false, currentZombieType);
					zombie.setName("cacerola");
					// The pan cooldown uses the same mapping: 2 gives 200, 3 gives 250, and 1 or
					// any other value keeps 150.
					int newOffset = 150;
					int n = zombie.randomInt(1, 3);
					switch(n){
					case 1:
						newOffset = 150;
						break;
					case 2:
						newOffset = 200;
						break;
					case 3:
						newOffset = 250;
						break;
					}
					zombie.setPanCooldown(newOffset);
				} else if (deadZombie.getName().compareTo("momia") == 0) {
					currentZombieType = "momia";
					zombie = new Enemy(assets, stage, world, player, contactListener, pos, 0, 0, "movimientolibre", momiaFrames, true, 1.5f, momiaSpawnData, false, currentZombieType);
					zombie.setName("momia");
				}
				zombies.add(zombie);
				stage.addActor(zombie);
				actorsToRemove.add(deadZombie);
			}
			// finished is cleared on every corpse, matched or not. updateZombieDeaths sets it
			// earlier in the same frame for corpses pending removal, so it only blocks revival
			// within that one frame.
			deadZombie.finished = false;
		}
		// Every matched corpse is taken out of the list, after iteration, so the list is
		// not changed inside the for-each.
		deadZombies.removeAll(actorsToRemove);
	}

	/**
	 * All input is ignored while the listener reports the player hurt. Movement and jumping follow
	 * the HUD on every frame. A shot needs the alternate jump press and no shot already in
	 * progress; clearing the press makes each press fire once, with the shot sound.
	 */
	public void handleInput() {
		// Control de direccion.
        if (!contactListener.getPlayerHurt()) {
            if (hudControls.isRightHeld()) {
				player.moveRight();
			}
			if (hudControls.isLeftHeld()) {
				player.moveLeft();
			}
			// Controlar el brinco.
			if (hudControls.isJumpPressed()) {
				player.jump();
			}
			// Controlar el disparo.
			if (hudControls.isJumpAltPressed() && !player.shooting) {
				hudControls.clearJumpAltPressed();
				player.shoot();
				shotSound.play();
			}
		}
	}

	/**
	 * Releases the map, the map renderer, the bodies, the world, the debug renderer and the skin.
	 * Player, boss, platform, enemy and coffin bodies go before world.dispose because they belong
	 * to that world. Every stage actor gets a removal action before the stage itself is disposed.
	 */
	@Override
	public void dispose() {
		super.dispose();
		mapLoader = null;
		if (tiledMap != null) {
			tiledMap.dispose();
		}
		if (mapRenderer != null) {
			mapRenderer.dispose();
		}
		if (player != null) {
			player.destroyBody();
		}
		if (bossActor != null) {
			bossActor.removeBody();
		}
		if (platform != null) {
			platform.removeBody();
		}
		for (Enemy enemy : zombies) {
			enemy.destroyBody();
		}
		for (Coffin coffin : coffins) {
			coffin.destroy();
		}
		if (ambientSound != null) {
			ambientSound.destroy();
		}
		if (world != null) {
			world.dispose();
		}
		if (debugRenderer != null) {
			debugRenderer.dispose();
		}
		if (skin != null) {
			skin.dispose();
		}
		for (Actor actor : stage.getActors()) {
			actor.addAction(Actions.removeActor());
		}
		stage.dispose();
		// Only on Android is the current HUD score sent to the services object as coins.
		switch (Gdx.app.getType()) {
			case Android:
				ZombieGame.services.setCoins(Hud.getScore());
				break;
			default:
				break;
		}
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public void pause() {
		super.pause();
	}

	/**
	 * Each frame reads input, runs at most one physics step, updates the actors, draws the map and
	 * then the stage, and only then applies the game rules. The two disposed checks end the frame
	 * once the inherited flag is set, because checkLevelEnd and updateZombieDeaths can both call
	 * dispose and switch screens.
	 */
	@Override
	public void render(float delta) {
		super.render(delta);

		elapsedFrames++;
		handleInput();
		stepPhysics();
		stage.act();

		// The map is drawn with the stage camera, so tiles and actors share one coordinate frame.
		mapRenderer.setView((OrthographicCamera) stage.getCamera());
		mapRenderer.render();
		stage.draw();

		checkLevelEnd();
		if (disposed) {
			return;
		}
		keepPlayerInBounds();

		// Corpse handling, revival and the boss check pause while the player is dying; the cleanup
		// below still runs on every frame.
		if (!player.isDying()) {
			spawnDeadZombieSprites();
			updateZombieDeaths();
			if (disposed) {
				return;
			}
			respawnFreeZombies();
			spawnBoss();
		}

		removeEndedPlatformActors();
		removeFinishedEffects();
		removeLandedPlatforms();
	}

	@Override
	public void resize(int width, int height) {
		// Only the viewport's screen size is updated.
		stage.getViewport().setScreenSize(width, height);
	}

	@Override
	public void resume() {
		super.resume();
	}

	/**
	 * The stage takes input so the HUD controls receive touches, and the back key is captured.
	 */
	@Override
	public void show() {
		super.show();
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		levelMusic.play();
	}

	/**
	 * Corpses flagged pendingRemoval are destroyed and marked finished. One that was also hit by a
	 * pang loses its body and leaves the stage and the list, at most one per call. After that, the
	 * coffin phase check runs on every call.
	 */
	public void updateZombieDeaths() {
		ZombieActor actorToRemove = null;
		for (ZombieActor deadZombie : deadZombies) {
			if (deadZombie.pendingRemoval) {
				// Remueve los restos de los cadaveres de los zombis derrotados.
				deadZombie.destroy();
				deadZombie.finished = true;
				if (deadZombie.hitByPang) {
					deadZombie.removeBody();
					deadZombie.addAction(Actions.removeActor());
					actorToRemove = deadZombie;
					break;
				}
			}
		}
		if (actorToRemove != null) {
			deadZombies.remove(actorToRemove);
		}
		// Avanzar si se cumplen los requisitos.
        if (ZombieActor.groupIndex == requiredKills) {
            if (bossActor != null) {
                bossActor.removeBody();
                bossActor.addAction(Actions.removeActor());
                bossActor = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }
            spawnCoffins();
            if (elapsedFrames > timeLimit || kills == requiredKills) {
                if (!levelEnding) {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    // The stored score works as the highest level reached: it is raised to
                    // levelNumber only when it is not already above it. Both branches open the
                    // menu with the historyKey text and nextLevelName.
                    if (ZombieGame.services.getScore() <= levelNumber) {
                        ZombieGame.services.setScore(levelNumber);
                        game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevelName));
                    } else {
                        game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevelName));
                    }
                }
            }
        }
    }

	/**
	 * Finds the first disabled enemy, removes its body and actor, and puts a ZombieActor corpse of
	 * the same type at its position using spawnSpeed and 1.5. The enemy is removed from zombies
	 * inside the loop, which works only because break follows at once. Clearing disabled on the
	 * remaining enemies means other enemies disabled in the same frame do not become corpses.
	 */
	public void spawnDeadZombieSprites() {
		for (Enemy enemy : zombies) {
			if (enemy.disabled) {
				// Remueve el enemigo al matarlo.
				final Vector2 pos = enemy.getBody().getPosition();
				enemy.destroyBody();
				enemy.addAction(Actions.removeActor());
				// Regenera su sprite despues de quitarle su cuerpo.
				if (enemy.getName().compareTo("chica") == 0) {
					zombie_dead = new ZombieActor(world, contactListener, pos, chicaIdleRegion, chicaWalkRegion, chicaDeadRegion, assets, spawnSpeed, 1.5f);
					zombie_dead.setName("chica");
				} else if (enemy.getName().compareTo("chico") == 0) {
					zombie_dead = new ZombieActor(world, contactListener, pos, chicoIdleRegion, chicoWalkRegion, chicoDeadRegion, assets, spawnSpeed, 1.5f);
					zombie_dead.setName("chico");
				} else if (enemy.getName().compareTo("tornillos") == 0) {
					zombie_dead = new ZombieActor(world, contactListener, pos, tornilloIdleRegion, tornilloWalkRegion, tornilloDeadRegion, assets, spawnSpeed, 1.5f);
					zombie_dead.setName("tornillos");
				} else if (enemy.getName().compareTo("cerebro") == 0) {
					zombie_dead = new ZombieActor(world, contactListener, pos, cerebroIdleRegion, cerebroWalkRegion, cerebroDeadRegion, assets, spawnSpeed, 1.5f);
					zombie_dead.setName("cerebro");
				} else if (enemy.getName().compareTo("cacerola") == 0) {
					zombie_dead = new ZombieActor(world, contactListener, pos, cacerolaIdleRegion, cacerolaWalkRegion, cacerolaDeadRegion, assets, spawnSpeed, 1.5f);
					zombie_dead.setName("cacerola");
				} else if (enemy.getName().compareTo("momia") == 0) {
					zombie_dead = new ZombieActor(world, contactListener, pos, momiaWalkRegion, momiaDeadRegion, momiaIdleRegion, assets, spawnSpeed, 1.5f);
					zombie_dead.setName("momia");
				}
				// The corpse joins deadZombies, where updateZombieDeaths may clear it or
				// respawnFreeZombies may revive it.
				deadZombies.add(zombie_dead);
				stage.addActor(zombie_dead);
				if (enemy != null) {
					zombies.remove(enemy);
				}
				for (Enemy e : zombies) {
					e.disabled = false;
				}
				break;
			}
		}
	}
}
