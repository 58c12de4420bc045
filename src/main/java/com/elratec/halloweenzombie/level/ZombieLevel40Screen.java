/*
 * Runs one platform level: map objects place the zombies, and each render frame feeds input into
 * the player, steps a Box2D world at a fixed rate, then draws the tiled map and the scene2d stage.
 * Killed enemies become ZombieActor corpses that may rise again as free-moving enemies, and a boss
 * can appear after a set number of frames. When ZombieActor.groupIndex reaches ZOMBIE_COUNT, a
 * coffin appears at every recorded spawn point. After a frame delay, or once all coffins are
 * opened, the screen disposes itself and loads the next level. The constructor's setup order
 * matters, because the stage, world, listener and player are each needed by the steps that follow.
 */
package com.elratec.halloweenzombie.level;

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
import com.elratec.halloweenzombie.screens.LoadingScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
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
 * Level "40 3-7": zombies are placed from the map, killed zombies turn into corpses
 * that may rise again, and once all are gone coffins appear before level40_4 loads.
 */
public class ZombieLevel40Screen extends BaseScreen {

	/**
	 * Kept in its own field, alongside the base class's reference, for setScreen calls and for
	 * building the next screen.
	 */
	final ZombieGame game;

	/**
	 * The Box2D world that every body here is created in, and the one stepPhysics advances;
	 * dispose destroys it after all bodies are removed.
	 */
	private World physicsWorld;
	/**
	 * Holds every actor: player, enemies, corpses, coffins, boss and projectiles; the per-frame
	 * scans walk its actor array.
	 */
	public Stage stage;

	/**
	 * Field initializers run after super(game) returns, so the base class's game reference is read
	 * here before the constructor body starts.
	 */
	private final AssetManager assetManager = super.game.getAssets();
	private Box2DDebugRenderer debugRenderer;
	private CollisionListener contactListener;

	/**
	 * Compared with elapsedTicks in spawnBoss, not with a score, so the boss can only appear after
	 * more than 3450 frames. At 60 frames per second that is about 57.5 seconds.
	 */
	private final int    TARGET_SCORE   = 3450;
	/**
	 * Level goal: updateCorpses ends the level once ZombieActor.groupIndex equals this value,
	 * and openedCoffins reaching it also ends the coffin wait.
	 */
	private final int    ZOMBIE_COUNT   = 6;
	/**
	 * Passed to every ZombieActor that replaceKilledEnemies creates, together with ZOMBIE_SPEED.
	 */
	private final float  CORPSE_TIME    = 6.0F;
	private final float  ZOMBIE_SPEED   = 1.5F;
	/**
	 * Player spawn point in world units, not pixels; it is used directly as a Box2D body position.
	 */
	private final float  PLAYER_START_X = 0.7F;
	private final float  PLAYER_START_Y = 1.7F;
	/**
	 * Label shown by the Hud that createWorld builds.
	 */
	private final String LEVEL_LABEL    = "40 3-7";
	private final String TMX_PATH       = "gfx/tmx/level40/level40_3.tmx";
	/**
	 * Key handed to LoadingScreen when updateCorpses ends the level.
	 */
	private final String NEXT_LEVEL     = "level40_4";
	/**
	 * Used as both the type and the actor name of every coffin.
	 */
	private final String COFFIN_SPAWN   = "ataud";
	/**
	 * Frames to wait after the coffins appear before the level ends on its own; spawnCoffins
	 * resets elapsedTicks to 0 first, so at 60 frames per second this is 25 seconds.
	 */
	private final int    SPAWN_DELAY    = 1500;

	/**
	 * Live map enemies and revived ones. replaceKilledEnemies removes killed entries, and dispose
	 * destroys the bodies of those still listed.
	 */
	private LinkedList<Enemy>       zombiesInLevel = new LinkedList<>();
	/**
	 * Corpses created from killed enemies; reviveCorpses and updateCorpses each remove at most one
	 * per frame.
	 */
	private LinkedList<ZombieActor> freeZombies    = new LinkedList<>();
	/**
	 * One entry per matched spawn map object, added in spawn order; spawnCoffins places one coffin
	 * at each.
	 */
	private LinkedList<Vector2>     spawnPoints    = new LinkedList<>();
	/**
	 * Coffins still on stage; updateCoffins drops each one once it is dead.
	 */
	private LinkedList<Coffin>      coffins        = new LinkedList<>();

	/**
	 * Frame time not yet consumed by fixed physics steps; the remainder carries into the next
	 * frame.
	 */
	private float physicsAccumulator = 0f;

	// Frames rendered since the level started (reset when the coffins appear)
	private int elapsedTicks = 0;
	/**
	 * Counts coffins removed by updateCoffins; reaching ZOMBIE_COUNT lets updateCorpses end the
	 * level without waiting for SPAWN_DELAY.
	 */
	private int openedCoffins = 0;

	/**
	 * Null until the coffins are created, so the creation loop in spawnCoffins runs only once even
	 * though it is called every frame afterwards.
	 */
	private Coffin  currentCoffin = null;
	/**
	 * Set by dispose; render checks it right after the calls that may dispose this screen, so that
	 * freed resources are not used again.
	 */
	private boolean levelEnded    = false;
	/**
	 * Ensures at most one boss per screen instance, even after updateCorpses removes it.
	 */
	private boolean bossSpawned   = false;
	boolean transitionStarted = false;

	private Hud levelControls;

	public Player player;
	public Boss boss = null;

	Skin uiSkin;
	I18NBundle bundle;

	private Projectile projectile;
	private MovingPlatform movingPlatform;

	// ── Audio ─────────────────────────────────────────────────
	private Sound shotSound;
	/**
	 * Looped background track, started in show and stopped on every exit path.
	 */
	Music levelMusic;
	/**
	 * Looped track started with the boss and stopped when the boss is removed or the screen exits.
	 */
	private Music calabazaMusic;

	// ── Map ───────────────────────────────────────────────────
	private TiledMap                   tiledMap;
	private OrthogonalTiledMapRenderer mapRenderer;
	private TmxMapLoader               mapLoader;

	// ── Projection matrix (for debug renderer) ────────────────
	private Matrix4 projectionMatrix;

	// ── Spritesheets ──────────────────────────────────────────
	private Texture spriteSheet1;
	private Texture spriteSheet2;
	private Texture spriteSheet3;
	private Texture spriteSheet3bis;
	private Texture spriteSheet4;
	private Texture ninjaSheet;

	/**
	 * These three regions are cut from the ninja sheet in createPlayer and used later by spawnBoss
	 * and spawnCoffins.
	 */
	private TextureRegion bossRegion;
	private TextureRegion coffinRegion;
	private TextureRegion coffinOpenRegion;

	/**
	 * Each enemy kind has a small, a wide and a dead region, cut in loadTextures for its corpse.
	 * It also has a sheet array of animation rows, filled in its spawn method and reused when the
	 * corpse revives.
	 */
	private TextureRegion chicoWideRegion;
	private TextureRegion chicoSmallRegion;
	private TextureRegion chicoDeadRegion;
	private TextureRegion[] chicoSheet = new TextureRegion[2];

	private TextureRegion momiaWideRegion;
	private TextureRegion momiaSmallRegion;
	private TextureRegion[] momiaSheet = new TextureRegion[4];
	private TextureRegion momiaDeadRegion;

	private TextureRegion calabazaWideRegion;
	private TextureRegion calabazaSmallRegion;
	private TextureRegion[] calabazaSheet = new TextureRegion[3];
	private TextureRegion calabazaDeadRegion;

	private TextureRegion fantasmaWideRegion;
	private TextureRegion fantasmaSmallRegion;
	private TextureRegion[] fantasmaSheet = new TextureRegion[2];
	private TextureRegion fantasmaDeadRegion;

	private TextureRegion tornilloWideRegion;
	private TextureRegion tornilloSmallRegion;
	private TextureRegion[] tornillosSheet = new TextureRegion[2];
	private TextureRegion tornilloDeadRegion;

	private TextureRegion cacerolaWideRegion;
	private TextureRegion cacerolaSmallRegion;
	private TextureRegion[] cacerolaSheet = new TextureRegion[5];
	private TextureRegion cacerolaDeadRegion;

	private TextureRegion chicaWideRegion;
	private TextureRegion chicaSmallRegion;
	private TextureRegion[] chicaSheet = new TextureRegion[2];
	private TextureRegion chicaDeadRegion;

	private TextureRegion cerebroWideRegion;
	private TextureRegion cerebroSmallRegion;
	private TextureRegion[] cerebroSheet = new TextureRegion[5];
	private TextureRegion cerebroDeadRegion;

	/**
	 * Scratch position shared by every spawn method; each match stores a new Vector2, so the
	 * entries in spawnPoints stay distinct.
	 */
	private Vector2 spawnPos;
	/**
	 * Type string of the most recently revived enemy, also passed as the type argument to its
	 * Enemy.
	 */
	private String  lastSpawnedType = "";

	/**
	 * Per-kind frame counts, one entry per animation row, filled by the spawn methods before they
	 * are used. The chica spawns and revivals pass chicoFrameData too.
	 */
	private int[] chicoFrameData     = new int[2];
	private int[] tornillosFrameData = new int[2];
	private int[] cerebroFrameData   = new int[3];
	private int[] cacerolaFrameData  = new int[3];
	private int[] momiaFrameData     = new int[4];
	private int[] fantasmaFrameData  = new int[2];
	private int[] calabazaFrameData  = new int[3];

	private TextureRegion[] playerFrames;
	/**
	 * Most recent corpse built by replaceKilledEnemies. If a name matches none of the branches,
	 * the previous corpse object is added again.
	 */
	private ZombieActor     spawnedActor;
	/**
	 * Most recent Enemy built by spawnZombie or reviveCorpses; both add it to zombiesInLevel and
	 * the stage.
	 */
	private Enemy           lastSpawnedZombie;

	/**
	 * Set by the cerebro and cacerola spawn loops just before spawnZombie, which reads them; the
	 * value must be assigned before the call.
	 */
	private int brainPoints = 0;
	private int cacerolaPoints = 0;

	/* -----------------------------------------------------------------------
	 * Constructor
	 * --------------------------------------------------------------------- */
	public ZombieLevel40Screen(final ZombieGame game) {
		// The base constructor must run first; the assetManager field initializer depends on it.
		super(game);
		this.game = game;

		// Continuous rendering makes render run every frame, which is what lets elapsedTicks act
		// as a frame clock.
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();

		// Static counter shared with ZombieActor. Resetting it here means a restarted level counts
		// toward ZOMBIE_COUNT from zero.
		ZombieActor.groupIndex = 0;
		loadSounds();

		// The order is required. Textures come before the spawn methods cut regions from them. The
		// stage is built before createWorld reads its camera and gives it to the Hud. The world,
		// listener and Hud exist before the Player is built. The player exists before the enemies
		// target it, and the map is loaded before anything reads its layers.
		loadTextures();
		createUi();
		createWorld();
		createPlayer();
		spawnAllZombies();
		loadLevelObjects();
	}

	/**
	 * Scans the "crearzombies" layer and spawns one ghost per object named zombiefantasma1 or
	 * zombiefantasma2. Positions are taken from the object's x and y plus a small pixel offset,
	 * divided by pixelsPerUnit into world units.
	 */
	private void spawnFantasmas() {
		fantasmaFrameData[0] = 7;
		fantasmaFrameData[1] = 7;
		// Two 1024-pixel-wide animation rows of sheet 4, stacked at y 0 and 182.
		fantasmaSheet[0] = new TextureRegion(spriteSheet4, 0, 0, 1024, 182);
		fantasmaSheet[1] = new TextureRegion(spriteSheet4, 0, 182, 1024, 188);
		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiefantasma1")) {
				float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				// The arguments after the position are flipped, the two patrol bounds, the initial
				// direction, the rows, free movement, the type name, the speed, the frame counts
				// and frame alternation, in spawnZombie's order.
				spawnZombie(physicsWorld, player, contactListener, spawnPos, false, x, 7.0F, "derecha", fantasmaSheet, false, "fantasma", 1.5F, fantasmaFrameData, false);
				spawnPoints.add(spawnPos);
			}
			if (object.getName().equals("zombiefantasma2")) {
				float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnZombie(physicsWorld, player, contactListener, spawnPos, false, 0.7F, x, "derecha", fantasmaSheet, false, "fantasma", 1.5F, fantasmaFrameData, false);
				spawnPoints.add(spawnPos);
			}
		}
	}

	/**
	 * Same layer scan as the other spawn methods, for the two pumpkin objects; the three rows on
	 * sheet 4 sit directly below the ghost rows.
	 */
	private void spawnCalabazas() {
		calabazaFrameData[0] = 10;
		calabazaFrameData[1] = 8;
		calabazaFrameData[2] = 10;
		calabazaSheet[0] = new TextureRegion(spriteSheet4, 0, 370, 1024, 135);
		calabazaSheet[1] = new TextureRegion(spriteSheet4, 0, 505, 1024, 169);
		calabazaSheet[2] = new TextureRegion(spriteSheet4, 0, 674, 1024, 111);
		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiecalabaza1")) {
				float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnZombie(physicsWorld, player, contactListener, spawnPos, false, 2.5F, x, "izquierda", calabazaSheet, false, "calabaza", 1.5F, calabazaFrameData, false);
				spawnPoints.add(spawnPos);
			}
			if (object.getName().equals("zombiecalabaza2")) {
				float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				// Both patrol bounds are 0 for this spawn, where other spawns pass a range.
				spawnZombie(physicsWorld, player, contactListener, spawnPos, false, 0.0F, 0.0F, "izquierda", calabazaSheet, false, "calabaza", 1.5F, calabazaFrameData, false);
				spawnPoints.add(spawnPos);
			}
		}
	}

	/**
	 * Marks out-of-bounds Projectile actors for removal. Removal goes through a removeActor
	 * action, which runs during a later stage.act, so the actor array is not changed while this
	 * loop walks it.
	 */
	private void removeFinishedImpacts() {
		for (Actor actor : stage.getActors()) {
			if (actor instanceof Projectile && ((Projectile) actor).checkBounds()) {
				((Projectile) actor).removeBody();
				actor.addAction(Actions.removeActor());
			}
		}
	}

	/**
	 * The boss appears only when four things hold: none has spawned yet, more than TARGET_SCORE
	 * frames have passed, the level is not already cleared, and no boss is on stage. It starts at
	 * one tenth of the world width and a height of 7.8 units, with its own music.
	 */
	private void spawnBoss() {
		if (!bossSpawned && elapsedTicks > TARGET_SCORE && ZombieActor.groupIndex != ZOMBIE_COUNT
				&& !stage.getActors().contains(boss, true)) {
			Vector2 position = new Vector2(ZombieGame.widthUnit / 10.0F, 7.8F);
			boss = new Boss(physicsWorld, contactListener, position, bossRegion, assetManager, player);
			stage.addActor(boss);
			bossSpawned = true;
			calabazaMusic.play();
		}
	}

	/**
	 * Unloads the boss track from the asset manager before checking whether it is playing.
	 * loadSounds loads it again when the next instance of this screen starts.
	 */
	final void stopMusic() {
		assetManager.unload("sounds/music/calabaza.ogg");
		if (levelMusic.isPlaying()) {
			levelMusic.stop();
		}
		if (calabazaMusic.isPlaying()) {
			calabazaMusic.stop();
		}
	}

	/**
	 * Brain zombies use five regions: three 1024-wide animation rows and two single frames from
	 * the row at y 640. Each spawn sets brainPoints first, because spawnZombie reads that field.
	 */
	private void spawnCerebros() {
		cerebroFrameData[0] = 6;
		cerebroFrameData[1] = 12;
		cerebroFrameData[2] = 8;
		cerebroSheet[0] = new TextureRegion(spriteSheet2, 0, 256, 1024, 171);
		cerebroSheet[1] = new TextureRegion(spriteSheet2, 0, 427, 1024, 85);
		cerebroSheet[2] = new TextureRegion(spriteSheet2, 0, 512, 1024, 128);
		cerebroSheet[3] = new TextureRegion(spriteSheet2, 512, 640, 150, 128);
		cerebroSheet[4] = new TextureRegion(spriteSheet2, 672, 640, 114, 128);
		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiecerebro1")) {
				float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				brainPoints = 150;
				spawnZombie(physicsWorld, player, contactListener, spawnPos, false, 0.6F, x, "izquierda", cerebroSheet, false, "cerebro", 1.5F, cerebroFrameData, false);
				spawnPoints.add(spawnPos);
			}
			if (object.getName().equals("zombiecerebro2")) {
				// The second brain zombie uses a 16-pixel x offset instead of 14 and is spawned
				// flipped, facing right.
				float x = ((Float) object.getProperties().get("x") + 16.0F) / ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				brainPoints = 250;
				spawnZombie(physicsWorld, player, contactListener, spawnPos, true, 7.36F, x, "derecha", cerebroSheet, false, "cerebro", 1.5F, cerebroFrameData, false);
				spawnPoints.add(spawnPos);
			}
		}
	}

	/**
	 * Called every frame once the level is cleared. On the first call it resets elapsedTicks, so
	 * SPAWN_DELAY counts from now, and builds one coffin per spawn point. Every call then advances
	 * the coffins through updateCoffins.
	 */
	private void spawnCoffins() {
		if (currentCoffin == null) {
			elapsedTicks = 0;
			for (Vector2 position : spawnPoints) {
				currentCoffin = new Coffin(COFFIN_SPAWN, physicsWorld, position, coffinRegion, coffinOpenRegion, assetManager);
				currentCoffin.setName(COFFIN_SPAWN);
				coffins.add(currentCoffin);
				stage.addActor(currentCoffin);
			}
		}
		updateCoffins();
	}

	/**
	 * The order of the calls decides the order of zombiesInLevel and spawnPoints, and so the order
	 * in which coffins are created.
	 */
	private void spawnAllZombies() {
		spawnChicos();
		spawnChicas();
		spawnTornillos();
		spawnCerebros();
		spawnCacerolas();
		spawnMomias();
		spawnFantasmas();
		spawnCalabazas();
	}

	// Builds the physics bodies of the map layers
	private void loadLevelObjects() {
		// initShapes must precede and disposeShapes follow the body creation calls. Only the stops
		// layer gets true as its last argument. Spikes are built from polylines, every other layer
		// from rectangles.
		MapPhysics.initShapes();
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ghostStopTag, ZombieGame.ghostStopTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
		MapPhysics.disposeShapes();
	}

	/**
	 * Bolt zombies use two rows at the top of sheet 2; the second spawn has a 16-pixel x offset
	 * and a 1-pixel y offset.
	 */
	private void spawnTornillos() {
		tornillosFrameData[0] = 6;
		tornillosFrameData[1] = 12;
		tornillosSheet[0] = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);
		tornillosSheet[1] = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);
		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombietornillos1")) {
				float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnZombie(physicsWorld, player, contactListener, spawnPos, false, 0.0F, 0.0F, "izquierda", tornillosSheet, false, "tornillos", 1.5F, tornillosFrameData, false);
				spawnPoints.add(spawnPos);
			}
			if (object.getName().equals("zombietornillos2")) {
				float x = ((Float) object.getProperties().get("x") + 16.0F) / ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 1.0F) / ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnZombie(physicsWorld, player, contactListener, spawnPos, false, 0.0F, 0.0F, "izquierda", tornillosSheet, false, "tornillos", 1.5F, tornillosFrameData, false);
				spawnPoints.add(spawnPos);
			}
		}
	}

	/**
	 * Builds one patrolling Enemy and names it by type; the reviveCorpses and replaceKilledEnemies
	 * branches later match on that name. Brain and pan enemies get their cooldown from the field
	 * their caller just set.
	 */
	private void spawnZombie(World world, Player target, CollisionListener listener, Vector2 position, boolean flipped,
			float minX, float maxX, String direction, TextureRegion[] regions, boolean freeMovement, String type,
			float speed, int[] frameCounts, boolean alternateFrames) {
		lastSpawnedZombie = new Enemy(assetManager, stage, world, target, listener, position, minX, maxX, direction,
				regions, freeMovement, speed, frameCounts, alternateFrames, type);
		lastSpawnedZombie.setName(type);
		if (type.equals("cerebro")) {
			lastSpawnedZombie.setBrainCooldown(brainPoints);
		}
		if (type.equals("cacerola")) {
			lastSpawnedZombie.setPanCooldown(cacerolaPoints);
		}
		zombiesInLevel.add(lastSpawnedZombie);
		stage.addActor(lastSpawnedZombie);
	}

	// When the player has been hit: game over without lives left, otherwise restart the level
	private void checkPlayerDeath() {
		// The first hurt frame sets the player dying and paused; later frames wait until the
		// Player reports dead. One life is lost per dead check that reaches this block.
		if (contactListener.getPlayerHurt()) {
			player.setDying(true);
			player.setPaused(true);
			if (player.dead) {
				player.loseLife();
				if (player.getLives() == 0) {
					// Restores the static life count before showing game over, so a new game
					// starts with full lives.
					Player.lives = ZombieGame.initialLives;
					stopMusic();
					// dispose sets levelEnded, and render returns right after this method for that
					// reason. The world and stage are already freed by then.
					dispose();
					if (zombiesInLevel.size() > 0) {
						zombiesInLevel.clear();
					}
					game.setScreen(new GameOverScreen(game));
					return;
				}
				if (calabazaMusic.isPlaying()) {
					calabazaMusic.stop();
				}
				stopMusic();
				dispose();
				if (zombiesInLevel.size() > 0) {
					zombiesInLevel.clear();
				}
				// A life remains, so a fresh instance of this screen restarts the level; its
				// constructor rebuilds everything and resets groupIndex.
				game.setScreen(new ZombieLevel40Screen(game));
			}
		}
	}

	/**
	 * All sheets are fetched from the asset manager, not loaded here, so they must already be
	 * loaded. Linear filtering smooths the scaled sprites. Each kind's small region is 128 wide,
	 * its wide region is 256 wide from the same origin, and its dead region is a separate 128
	 * square.
	 */
	private void loadTextures() {
		spriteSheet1 = assetManager.get("gfx/zombisprite/spritesheet.png", Texture.class);
		spriteSheet2 = assetManager.get("gfx/zombisprite/spritesheet2.png", Texture.class);
		spriteSheet3 = assetManager.get("gfx/zombisprite/spritesheet3.png", Texture.class);
		spriteSheet3bis = assetManager.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
		spriteSheet4 = assetManager.get("gfx/zombisprite/spritesheet4.png", Texture.class);
		ninjaSheet = assetManager.get("gfx/ninja/spritesheet.png", Texture.class);
		spriteSheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet3bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		bundle = assetManager.get("location/bundle", I18NBundle.class);
		chicaSmallRegion = new TextureRegion(spriteSheet1, 0, 533, 128, 128);
		chicaWideRegion = new TextureRegion(spriteSheet1, 0, 533, 256, 128);
		chicoSmallRegion = new TextureRegion(spriteSheet1, 0, 405, 128, 128);
		chicoWideRegion = new TextureRegion(spriteSheet1, 0, 405, 256, 128);
		tornilloSmallRegion = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
		tornilloWideRegion = new TextureRegion(spriteSheet2, 0, 640, 256, 128);
		cerebroSmallRegion = new TextureRegion(spriteSheet2, 256, 640, 128, 128);
		cerebroWideRegion = new TextureRegion(spriteSheet2, 256, 640, 256, 128);
		cacerolaSmallRegion = new TextureRegion(spriteSheet3, 0, 762, 128, 128);
		cacerolaWideRegion = new TextureRegion(spriteSheet3, 0, 762, 256, 128);
		momiaSmallRegion = new TextureRegion(spriteSheet3, 256, 762, 128, 128);
		momiaWideRegion = new TextureRegion(spriteSheet3, 256, 762, 256, 128);
		fantasmaSmallRegion = new TextureRegion(spriteSheet4, 0, 785, 128, 128);
		fantasmaWideRegion = new TextureRegion(spriteSheet4, 0, 785, 256, 128);
		calabazaSmallRegion = new TextureRegion(spriteSheet4, 256, 785, 128, 128);
		calabazaWideRegion = new TextureRegion(spriteSheet4, 256, 785, 256, 128);
		chicoDeadRegion = new TextureRegion(spriteSheet1, 0, 661, 128, 128);
		chicaDeadRegion = new TextureRegion(spriteSheet1, 128, 661, 128, 128);
		tornilloDeadRegion = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
		cerebroDeadRegion = new TextureRegion(spriteSheet2, 128, 768, 128, 128);
		cacerolaDeadRegion = new TextureRegion(spriteSheet3, 0, 890, 128, 128);
		momiaDeadRegion = new TextureRegion(spriteSheet3, 128, 890, 128, 128);
		fantasmaDeadRegion = new TextureRegion(spriteSheet4, 512, 785, 128, 128);
		calabazaDeadRegion = new TextureRegion(spriteSheet4, 640, 785, 128, 128);
	}

	/**
	 * The stage uses a 800×928 virtual resolution stretched to the window; resize only updates the
	 * screen size of this viewport.
	 */
	private void createUi() {
		uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
		stage = new ExtraBackKeyStage(this, new StretchViewport(800.0F, 928.0F));
	}

	private void spawnChicas() {
		// The chica rows sit on sheet 1 directly below the two chico rows.
		chicaSheet[0] = new TextureRegion(spriteSheet1, 0, 206, 1024, 71);
		chicaSheet[1] = new TextureRegion(spriteSheet1, 0, 277, 1024, 128);
		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiechica1")) {
				float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnZombie(physicsWorld, player, contactListener, spawnPos, false, 0.6F, x, "izquierda", chicaSheet, false, "chica", 1.5F, chicoFrameData, false);
				spawnPoints.add(spawnPos);
			}
			if (object.getName().equals("zombiechica2")) {
				float x = ((Float) object.getProperties().get("x") + 16.0F) / ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 1.0F) / ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnZombie(physicsWorld, player, contactListener, spawnPos, true, 7.36F, x, "derecha", chicaSheet, false, "chica", 1.5F, chicoFrameData, false);
				spawnPoints.add(spawnPos);
			}
		}
	}

	// Fixed 60 Hz physics step fed by the frame time (capped at 0.25 s)
	private void stepPhysics() {
		float deltaTime = Gdx.graphics.getDeltaTime();
		physicsAccumulator += Math.min(deltaTime, 0.25F);
		// Fixed 1/60 s steps with 6 velocity and 2 position iterations. For example, a 0.04 s
		// frame runs two steps and carries about 0.0067 s forward. The 0.25 s cap limits the
		// catch-up work after a long stall to about 15 steps.
		while (physicsAccumulator >= 0.016666668F) {
			physicsAccumulator -= 0.016666668F;
			physicsWorld.step(0.016666668F, 6, 2);
		}
	}

	private void createPlayer() {
		// Six slices of the ninja sheet go into a seven-slot frame array that the Player reads by
		// index. Rows are 64 pixels high, and the widths 768, 512, 256 and 64 give different frame
		// counts per row.
		player = null;
		TextureRegion region = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
		TextureRegion region1 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
		TextureRegion region2 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
		TextureRegion region3 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
		TextureRegion region4 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
		TextureRegion region5 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
		bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
		coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
		coffinOpenRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
		playerFrames = new TextureRegion[7];
		playerFrames[0] = region3;
		playerFrames[1] = region;
		playerFrames[2] = region1;
		playerFrames[3] = region2;
		playerFrames[4] = region5;
		playerFrames[6] = region4;
		Vector2 position = new Vector2(PLAYER_START_X, PLAYER_START_Y);
		// The Hud built in createWorld is passed in, so createWorld must already have run.
		player = new Player(physicsWorld, contactListener, stage, playerFrames, position, true, levelControls, false, assetManager);
		stage.addActor(player);
	}

	private void createWorld() {
		// The Hud starts from the score held statically in Hud, so points carry over between
		// levels.
		levelControls = new Hud(stage, assetManager, LEVEL_LABEL, Hud.getScore(), ninjaSheet);
		mapLoader = new TmxMapLoader();
		tiledMap = mapLoader.load(TMX_PATH);
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
		// Copies the stage camera's combined matrix and scales it by pixelsPerUnit, so a debug
		// renderer using it draws world-unit bodies at pixel scale.
		projectionMatrix = new Matrix4(stage.getCamera().combined);
		projectionMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0F);
		debugRenderer = new Box2DDebugRenderer();
		// Static bodies are drawn in opaque red by the debug renderer.
		debugRenderer.SHAPE_STATIC.set(1.0F, 0.0F, 0.0F, 1.0F);
		// Gravity pulls 10 units/s² downward, and the true flag lets resting bodies sleep.
		physicsWorld = new World(new Vector2(0.0F, -10.0F), true);
		contactListener = new CollisionListener();
		// The same listener goes to the player, enemies, corpses, coffins and boss;
		// checkPlayerDeath and handleInput read its hurt flag.
		physicsWorld.setContactListener(contactListener);
	}

	private void spawnChicos() {
		chicoFrameData[0] = 15;
		chicoFrameData[1] = 10;
		chicoSheet[0] = new TextureRegion(spriteSheet1, 0, 0, 1024, 82);
		chicoSheet[1] = new TextureRegion(spriteSheet1, 0, 82, 1024, 124);
		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiechico1")) {
				float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnZombie(physicsWorld, player, contactListener, spawnPos, false, 0.6F, x, "izquierda", chicoSheet, false, "chico", 1.5F, chicoFrameData, false);
				spawnPoints.add(spawnPos);
			}
			// The second chico spawn is offset 16 pixels on both axes and starts flipped, facing
			// right, with bounds 7.36 and its own x.
			if (object.getName().equals("zombiechico2")) {
				float x = ((Float) object.getProperties().get("x") + 16.0F) / ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 16.0F) / ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnZombie(physicsWorld, player, contactListener, spawnPos, true, 7.36F, x, "derecha", chicoSheet, false, "chico", 1.5F, chicoFrameData, false);
				spawnPoints.add(spawnPos);
			}
		}
	}

	// Bodies falling out of the bottom reappear at the top; the player also wraps horizontally
	private void wrapBodies() {
		// Below y 1.4 the player is moved to y 8.5, keeping its horizontal speed but falling at
		// 0.6 units/s. Crossing x 0 or x 8 moves it to the opposite edge, keeping its velocity.
		if (player.getBodyY() < 1.4F) {
			Vector2 position = player.getBody().getPosition();
			position.y = 8.5F;
			player.getBody().setTransform(position.x, position.y, 0.0F);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6F);
		}
		if (player.getBodyX() < 0.0F) {
			Vector2 position = player.getBody().getPosition();
			position.x = 8.0F;
			player.getBody().setTransform(position.x, position.y, 0.0F);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
		}
		if (player.getBodyX() > 8.0F) {
			Vector2 position = player.getBody().getPosition();
			position.x = 0.0F;
			player.getBody().setTransform(position.x, position.y, 0.0F);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
		}
		// Only the first non-ghost enemy found below y 1.4 wraps to the top each frame; others
		// wait for later frames. Ghosts are skipped by name.
		for (Enemy enemy : zombiesInLevel) {
			Vector2 position = enemy.getBody().getPosition();
			if (position.y < 1.4F && enemy.getName().compareTo("fantasma") != 0) {
				position.y = 8.5F;
				enemy.getBody().setTransform(position.x, position.y, 0.0F);
				enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5F);
				break;
			}
		}
	}

	private void loadSounds() {
		// Each missing sound is loaded synchronously with finishLoading, so the get calls below
		// can rely on it. Assets that are already loaded, as on a level restart, are reused.
		if (!assetManager.isLoaded("sounds/sfx/shot.ogg")) {
			assetManager.load("sounds/sfx/shot.ogg", Sound.class);
			assetManager.finishLoading();
		}
		if (!assetManager.isLoaded("sounds/sfx/pang.ogg")) {
			assetManager.load("sounds/sfx/pang.ogg", Sound.class);
			assetManager.finishLoading();
		}
		if (!assetManager.isLoaded("sounds/music/level.ogg")) {
			assetManager.load("sounds/music/level.ogg", Music.class);
			assetManager.finishLoading();
		}
		if (!assetManager.isLoaded("sounds/music/calabaza.ogg")) {
			assetManager.load("sounds/music/calabaza.ogg", Music.class);
			assetManager.finishLoading();
		}
		shotSound = assetManager.get("sounds/sfx/shot.ogg", Sound.class);
		levelMusic = assetManager.get("sounds/music/level.ogg", Music.class);
		levelMusic.setLooping(true);
		calabazaMusic = assetManager.get("sounds/music/calabaza.ogg", Music.class);
		calabazaMusic.setLooping(true);
	}

	/**
	 * Same deferred removal as removeFinishedImpacts, for ProjectileActor instances that report a
	 * hit.
	 */
	private void removeFinishedProjectiles() {
		for (Actor actor : stage.getActors()) {
			if (actor instanceof ProjectileActor && ((ProjectileActor) actor).isHit()) {
				((ProjectileActor) actor).destroy();
				actor.addAction(Actions.removeActor());
			}
		}
	}

	/**
	 * Pan zombies use three 1024-wide rows of sheet 3 plus two single frames from its row at y
	 * 762, the same row that holds the pan and mummy corpse regions. cacerolaPoints is set before
	 * each spawn.
	 */
	private void spawnCacerolas() {
		cacerolaFrameData[0] = 6;
		cacerolaFrameData[1] = 14;
		cacerolaFrameData[2] = 8;
		cacerolaSheet[0] = new TextureRegion(spriteSheet3, 0, 0, 1024, 171);
		cacerolaSheet[1] = new TextureRegion(spriteSheet3, 0, 171, 1024, 73);
		cacerolaSheet[2] = new TextureRegion(spriteSheet3, 0, 244, 1024, 128);
		cacerolaSheet[3] = new TextureRegion(spriteSheet3, 512, 762, 178, 128);
		cacerolaSheet[4] = new TextureRegion(spriteSheet3, 690, 762, 114, 128);
		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiecacerola1")) {
				float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				cacerolaPoints = 150;
				spawnZombie(physicsWorld, player, contactListener, spawnPos, true, 0.0F, 0.0F, "izquierda", cacerolaSheet, false, "cacerola", 1.5F, cacerolaFrameData, false);
				spawnPoints.add(spawnPos);
			}
			if (object.getName().equals("zombiecacerola2")) {
				float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				cacerolaPoints = 250;
				spawnZombie(physicsWorld, player, contactListener, spawnPos, false, x, 4.0F, "izquierda", cacerolaSheet, false, "cacerola", 1.5F, cacerolaFrameData, false);
				spawnPoints.add(spawnPos);
			}
		}
	}

	/**
	 * Mummy rows mix sheet 3 and sheet 3bis; both mummies spawn flipped with zero patrol bounds.
	 */
	private void spawnMomias() {
		momiaFrameData[0] = 6;
		momiaFrameData[1] = 14;
		momiaFrameData[2] = 8;
		momiaFrameData[3] = 8;
		momiaSheet[0] = new TextureRegion(spriteSheet3, 0, 372, 1024, 171);
		momiaSheet[1] = new TextureRegion(spriteSheet3, 0, 543, 1024, 73);
		momiaSheet[2] = new TextureRegion(spriteSheet3bis, 0, 0, 1024, 128);
		momiaSheet[3] = new TextureRegion(spriteSheet3, 0, 616, 1024, 128);
		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiemomia1")) {
				float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnZombie(physicsWorld, player, contactListener, spawnPos, true, 0.0F, 0.0F, "izquierda", momiaSheet, false, "momia", 1.5F, momiaFrameData, false);
				spawnPoints.add(spawnPos);
			}
			if (object.getName().equals("zombiemomia2")) {
				float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnZombie(physicsWorld, player, contactListener, spawnPos, true, 0.0F, 0.0F, "izquierda", momiaSheet, false, "momia", 1.5F, momiaFrameData, false);
				spawnPoints.add(spawnPos);
			}
		}
	}

	/* -----------------------------------------------------------------------
	 * Coffins
	 * --------------------------------------------------------------------- */

	public void updateCoffins() {
		// Every hit coffin is launched and marked caught on each call. At most one dead coffin is
		// destroyed and counted per call, and it is removed from the list only after the loop, so
		// the iteration is not disturbed.
		Coffin finished = null;
		for (Coffin coffin : coffins) {
			if (!coffin.hit) {
				continue;
			}
			coffin.launch();
			coffin.caught = true;
			if (coffin.dead) {
				coffin.destroy();
				coffin.addAction(Actions.removeActor());
				openedCoffins++;
				finished = coffin;
				break;
			}
		}
		if (finished != null) {
			coffins.remove(finished);
		}
	}

	/* -----------------------------------------------------------------------
	 * Corpses rising again as free-moving zombies
	 * --------------------------------------------------------------------- */

	public void reviveCorpses() {
		// A candidate must be revived and not finished; each skipped corpse also has finished
		// cleared. The first match has its body and actor removed, and a free-moving Enemy of the
		// same kind is built at its last position with that kind's animation rows.
		ZombieActor revived = null;
		for (ZombieActor corpse : freeZombies) {
			if (!corpse.revived || corpse.finished) {
				corpse.finished = false;
				continue;
			}
			Vector2 position = corpse.getBody().getPosition();
			corpse.removeBody();
			corpse.remove();
			String name = corpse.getName();
			if (name.compareTo("chica") == 0) {
				lastSpawnedType = "chica";
				lastSpawnedZombie = new Enemy(assetManager, stage, physicsWorld, player, contactListener, position, 0.0F, 0.0F,
						"movimientolibre", chicaSheet, true, 0.0F, chicoFrameData, true, lastSpawnedType);
				lastSpawnedZombie.setName("chica");
			} else if (name.compareTo("chico") == 0) {
				lastSpawnedType = "chico";
				lastSpawnedZombie = new Enemy(assetManager, stage, physicsWorld, player, contactListener, position, 0.0F, 0.0F,
						"movimientolibre", chicoSheet, true, 1.0F, chicoFrameData, false, lastSpawnedType);
				lastSpawnedZombie.setName("chico");
			} else if (name.compareTo("tornillos") == 0) {
				lastSpawnedType = "tornillos";
				lastSpawnedZombie = new Enemy(assetManager, stage, physicsWorld, player, contactListener, position, 0.0F, 0.0F,
						"movimientolibre", tornillosSheet, true, 1.0F, tornillosFrameData, false, lastSpawnedType);
				lastSpawnedZombie.setName("tornillos");
			} else if (name.compareTo("cerebro") == 0) {
				lastSpawnedType = "cerebro";
				lastSpawnedZombie = new Enemy(assetManager, stage, physicsWorld, player, contactListener, position, 0.0F, 0.0F,
						"movimientolibre", cerebroSheet, true, 1.0F, cerebroFrameData, false, lastSpawnedType);
				lastSpawnedZombie.setName("cerebro");
				// The roll picks the cooldown: 2 gives 200, 3 gives 250, and any other value keeps
				// 150. The pan branch below uses the same mapping.
				int roll = lastSpawnedZombie.randomInt(1, 3);
				int points = 150;
				if (roll == 2) {
					points = 200;
				} else if (roll == 3) {
					points = 250;
				}
				lastSpawnedZombie.setBrainCooldown(points);
			} else if (name.compareTo("cacerola") == 0) {
				lastSpawnedType = "cacerola";
				lastSpawnedZombie = new Enemy(assetManager, stage, physicsWorld, player, contactListener, position, 0.0F, 0.0F,
						"movimientolibre", cacerolaSheet, true, 1.0F, cacerolaFrameData, false, lastSpawnedType);
				lastSpawnedZombie.setName("cacerola");
				int roll = lastSpawnedZombie.randomInt(1, 3);
				int points = 150;
				if (roll == 2) {
					points = 200;
				} else if (roll == 3) {
					points = 250;
				}
				lastSpawnedZombie.setPanCooldown(points);
			} else if (name.compareTo("momia") == 0) {
				lastSpawnedType = "momia";
				lastSpawnedZombie = new Enemy(assetManager, stage, physicsWorld, player, contactListener, position, 0.0F, 0.0F,
						"movimientolibre", momiaSheet, true, 1.5F, momiaFrameData, false, lastSpawnedType);
				lastSpawnedZombie.setName("momia");
			} else if (name.compareTo("fantasma") == 0) {
				lastSpawnedType = "fantasma";
				lastSpawnedZombie = new Enemy(assetManager, stage, physicsWorld, player, contactListener, position, 0.0F, 0.0F,
						"movimientolibre", fantasmaSheet, true, 1.5F, fantasmaFrameData, false, lastSpawnedType);
				lastSpawnedZombie.setName("fantasma");
			} else if (name.compareTo("calabaza") == 0) {
				lastSpawnedType = "calabaza";
				lastSpawnedZombie = new Enemy(assetManager, stage, physicsWorld, player, contactListener, position, 0.0F, 0.0F,
						"movimientolibre", calabazaSheet, true, 1.5F, calabazaFrameData, false, lastSpawnedType);
				lastSpawnedZombie.setName("calabaza");
			}
			zombiesInLevel.add(lastSpawnedZombie);
			stage.addActor(lastSpawnedZombie);
			revived = corpse;
			// Only one corpse revives per call. Leaving the loop first lets the corpse be removed
			// from freeZombies afterwards without disturbing the iteration.
			break;
		}
		if (revived != null) {
			freeZombies.remove(revived);
		}
	}

	public void handleInput() {
		// All movement and shooting input is ignored while the listener reports the player hurt.
		if (!contactListener.getPlayerHurt()) {
			if (levelControls.isLeftHeld()) {
				player.moveLeft();
			}
			if (levelControls.isRightHeld()) {
				player.moveRight();
			}
			if (levelControls.isJumpPressed()) {
				player.jump();
			}
			// The alternate press is cleared before shooting, so one press fires once, and no shot
			// starts while the player is still shooting.
			if (levelControls.isJumpAltPressed() && !player.shooting) {
				levelControls.clearJumpAltPressed();
				player.shoot();
				shotSound.play();
			}
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		levelControls.dispose();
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
		if (boss != null) {
			boss.removeBody();
		}
		if (projectile != null) {
			projectile.removeBody();
		}
		for (Enemy enemy : zombiesInLevel) {
			enemy.destroyBody();
		}
		for (Coffin coffin : coffins) {
			coffin.destroy();
		}
		if (movingPlatform != null) {
			movingPlatform.removeBody();
		}
		// Queued removeActor actions never run here, because the stage is disposed right after.
		for (Actor actor : stage.getActors()) {
			actor.addAction(Actions.removeActor());
		}
		stage.dispose();
		physicsWorld.dispose();
		uiSkin.dispose();
		debugRenderer.dispose();
		levelEnded = true;
		switch (Gdx.app.getType()) {
			case Android:
				ZombieGame.services.submitScore(Hud.getScore());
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

	/* -----------------------------------------------------------------------
	 * Main render loop
	 * --------------------------------------------------------------------- */

	@Override
	public void render(final float delta) {
		// Each frame the base render runs, the frame counter ticks, and input is applied before
		// physics. The stage acts before the map and stage are drawn. The death check can dispose
		// the screen, so the levelEnded test must come before anything else touches it.
		super.render(delta);
		elapsedTicks++;
		handleInput();
		stepPhysics();
		stage.act();
		mapRenderer.setView((OrthographicCamera) stage.getCamera());
		mapRenderer.render();
		stage.draw();
		checkPlayerDeath();
		if (levelEnded) {
			return;
		}
		wrapBodies();
		// While the player is dying, enemies stay unconverted, corpses neither rise nor burn, and
		// the boss cannot spawn. Projectile cleanup still runs.
		if (!player.isDying()) {
			replaceKilledEnemies();
			updateCorpses();
			// updateCorpses may have disposed this screen and switched to the loading screen.
			if (levelEnded) {
				return;
			}
			reviveCorpses();
			spawnBoss();
		}
		removeFinishedImpacts();
		removeFinishedProjectiles();
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().setScreenSize(width, height);
	}

	@Override
	public void resume() {
		super.resume();
	}

	// Removes burnt corpses; once every zombie is down the coffins appear and the next level follows
	public void updateCorpses() {
		// At most one corpse is processed per frame. Each pending corpse before it is destroyed
		// and marked finished, and one also hit by a pang is removed from stage and list.
		ZombieActor burnt = null;
		for (ZombieActor corpse : freeZombies) {
			if (!corpse.pendingRemoval) {
				continue;
			}
			corpse.destroy();
			corpse.finished = true;
			if (corpse.hitByPang) {
				corpse.removeBody();
				corpse.addAction(Actions.removeActor());
				burnt = corpse;
				break;
			}
		}
		if (burnt != null) {
			freeZombies.remove(burnt);
		}
		// The level is cleared. A remaining boss and its music are removed, the coffins are
		// spawned or updated, and the level ends after more than SPAWN_DELAY frames or once every
		// coffin has opened.
		if (ZombieActor.groupIndex == ZOMBIE_COUNT) {
			if (boss != null) {
				boss.removeBody();
				boss.addAction(Actions.removeActor());
				boss = null;
				if (calabazaMusic.isPlaying()) {
					calabazaMusic.stop();
				}
			}
			spawnCoffins();
			if ((elapsedTicks > SPAWN_DELAY || openedCoffins == ZOMBIE_COUNT) && !transitionStarted) {
				if (calabazaMusic.isPlaying()) {
					calabazaMusic.stop();
				}
				if (levelMusic.isPlaying()) {
					levelMusic.stop();
				}
				dispose();
				if (zombiesInLevel.size() > 0) {
					zombiesInLevel.clear();
				}
				game.setScreen(new LoadingScreen(game, NEXT_LEVEL));
			}
		}
	}

	@Override
	public void show() {
		super.show();
		// The stage receives input, and the back key is captured.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		levelMusic.play();
	}

	// Turns the first killed enemy into a corpse at its position
	public void replaceKilledEnemies() {
		// Finds the first disabled enemy, removes its body and actor, and puts a corpse of the
		// same kind at its position. The break right after the list removal keeps the loop from
		// continuing over a changed list. Any other disabled flags are cleared, so only one kill
		// is converted per frame.
		for (Enemy enemy : zombiesInLevel) {
			if (!enemy.disabled) {
				continue;
			}
			Vector2 position = enemy.getBody().getPosition();
			enemy.destroyBody();
			enemy.addAction(Actions.removeActor());
			String name = enemy.getName();
			if (name.compareTo("chica") == 0) {
				spawnedActor = new ZombieActor(physicsWorld, contactListener, position, chicaSmallRegion, chicaWideRegion, chicaDeadRegion, assetManager, CORPSE_TIME, ZOMBIE_SPEED);
				spawnedActor.setName("chica");
			} else if (name.compareTo("chico") == 0) {
				spawnedActor = new ZombieActor(physicsWorld, contactListener, position, chicoSmallRegion, chicoWideRegion, chicoDeadRegion, assetManager, CORPSE_TIME, ZOMBIE_SPEED);
				spawnedActor.setName("chico");
			} else if (name.compareTo("tornillos") == 0) {
				spawnedActor = new ZombieActor(physicsWorld, contactListener, position, tornilloSmallRegion, tornilloWideRegion, tornilloDeadRegion, assetManager, CORPSE_TIME, ZOMBIE_SPEED);
				spawnedActor.setName("tornillos");
			} else if (name.compareTo("cerebro") == 0) {
				spawnedActor = new ZombieActor(physicsWorld, contactListener, position, cerebroSmallRegion, cerebroWideRegion, cerebroDeadRegion, assetManager, CORPSE_TIME, ZOMBIE_SPEED);
				spawnedActor.setName("cerebro");
			} else if (name.compareTo("cacerola") == 0) {
				spawnedActor = new ZombieActor(physicsWorld, contactListener, position, cacerolaSmallRegion, cacerolaWideRegion, cacerolaDeadRegion, assetManager, CORPSE_TIME, ZOMBIE_SPEED);
				spawnedActor.setName("cacerola");
			} else if (name.compareTo("momia") == 0) {
				spawnedActor = new ZombieActor(physicsWorld, contactListener, position, momiaSmallRegion, momiaWideRegion, momiaDeadRegion, assetManager, CORPSE_TIME, ZOMBIE_SPEED);
				spawnedActor.setName("momia");
			} else if (name.compareTo("fantasma") == 0) {
				spawnedActor = new ZombieActor(physicsWorld, contactListener, position, fantasmaSmallRegion, fantasmaWideRegion, fantasmaDeadRegion, assetManager, CORPSE_TIME, ZOMBIE_SPEED);
				spawnedActor.setName("fantasma");
			} else if (name.compareTo("calabaza") == 0) {
				spawnedActor = new ZombieActor(physicsWorld, contactListener, position, calabazaSmallRegion, calabazaWideRegion, calabazaDeadRegion, assetManager, CORPSE_TIME, ZOMBIE_SPEED);
				spawnedActor.setName("calabaza");
			}
			freeZombies.add(spawnedActor);
			stage.addActor(spawnedActor);
			if (enemy != null) {
				zombiesInLevel.remove(enemy);
			}
			for (Enemy other : zombiesInLevel) {
				other.disabled = false;
			}
			break;
		}
	}
}
