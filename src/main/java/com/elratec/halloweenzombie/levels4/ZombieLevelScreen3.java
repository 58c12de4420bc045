/*
 * Runs one level of a libGDX zombie game. The constructor loads sounds and sprite sheets, then
 * builds a Scene2D stage, a Tiled map and a Box2D world. It places the player and every enemy
 * named in the map's "crearzombies" layer, and turns the map's layers into static bodies. Each
 * render call counts a frame, reads touch input, steps physics and draws; it then turns disabled
 * enemies into corpse actors, revives or clears corpses, and spawns a boss after a frame
 * threshold. When the static ZombieActor.groupIndex reaches the coffin target, coffins replace the
 * boss, and collecting enough of them or outlasting a timer opens the menu for the next level,
 * while a death rebuilds this screen or ends the game.
 */
package com.elratec.halloweenzombie.levels4;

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
 * Screen for the map at mapPath; its fields mix per-level constants with the lists render walks
 * every frame, and a fresh instance is built whenever the player dies with lives left.
 */
public class ZombieLevelScreen3 extends BaseScreen {
    // ── Per-level configuration ──────────────────────────────────────────────
    private final int bossSpawnTick      = 3450; // Tick after which the boss appears.
    /**
     * Also the collected-coffin count that ends the level in updateCorpses, and spawnBoss will not
     * create a boss while groupIndex equals it.
     */
    private final int coffinTarget       = 6;   // Counter value at which the coffins appear.
    private final float zombieSpeed      = 6;
    /**
     * Stun duration passed to every enemy placed from the map; revived enemies get 0, 1 or 1.5
     * instead.
     */
    private final float stunDuration     = 1.5f;

    // ── Scene & graphics ─────────────────────────────────────────────────────
    public Player player;
    /**
     * Copy of the stage camera's combined matrix, scaled by pixelsPerUnit so that coordinates in
     * world units map onto the pixel-sized stage.
     */
    private Matrix4 projectionMatrix;
    private TiledMap tiledMap;
    public Stage stage;
    private TextureRegion[] playerFrames;
	private OrthogonalTiledMapRenderer mapRenderer;
    /**
     * Box2D world shared by the player, enemies, corpses, coffins, boss and map bodies;
     * stepPhysics is the only place it is stepped, and dispose frees it.
     */
    private World physicsWorld;
    private Box2DDebugRenderer debugRenderer;
    /**
     * Taken from the inherited game field during construction, so every texture, sound and music
     * lookup in this screen goes through the game's one AssetManager.
     */
    private final AssetManager assets = game.getAssets();
    private TmxMapLoader tmxLoader;
    // ── Spawn data ───────────────────────────────────────────────────────────
    private Vector2 spawnPosition;
    // Per-level player start position (in world units).
    private final float playerStartX  = 0.7f;
    private final float playerStartY  = 1.7f;

    // ── Entity pools ─────────────────────────────────────────────────────────
    private Enemy activeZombie;
    /**
     * Stays null until spawnBoss runs, and updateCorpses sets it back to null when it removes the
     * boss.
     */
    public Boss boss = null;
    /**
     * Set by dispose; render checks it so that nothing touches the stage or world after the screen
     * is torn down partway through a frame.
     */
    private boolean finished = false;
    private Sound shotSound;
    private CollisionListener contactListener;
	private Hud touchControls;
	/**
	 * Living enemies; killZombie moves at most one per frame from here into deadZombies as a
	 * corpse.
	 */
	private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
	/**
	 * Corpse actors; each either becomes an enemy again in reviveDeadZombies or is removed by
	 * updateCorpses.
	 */
	private LinkedList<ZombieActor> deadZombies = new LinkedList<ZombieActor>();
	/**
	 * Every enemy start position in spawn order; spawnCoffins places one coffin at each entry.
	 */
	private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
	/**
	 * Coffins on stage; collectCoffins removes at most one opened coffin per frame.
	 */
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
	// ── Physics accumulator ──────────────────────────────────────────────────
	private static final float STEP = 1f / 60f;

	Music levelMusic;
	private Music calabazaMusic;
    /**
     * Frame time not yet consumed by stepPhysics, carried from one frame to the next.
     */
    private float accumulator = 0f;
    // ── Enemy animation frames ────────────────────────────────────────────────
    private TextureRegion[] chicoFrames = new TextureRegion[2];
	private TextureRegion[] chicaFrames = new TextureRegion[2];
	private TextureRegion[] tornillosFrames = new TextureRegion[2];
	private TextureRegion[] cerebroFrames = new TextureRegion[5];
	private TextureRegion[] cacerolaFrames = new TextureRegion[5];
	private TextureRegion[] momiaFrames = new TextureRegion[4];
	private TextureRegion[] ghostFrames = new TextureRegion[2];
	private TextureRegion[] calabazaFrames = new TextureRegion[3];
	// ── Animation frame durations ────────────────────────────────────────────
	private int[] chicoDurations = new int[2];
	private int[] tornillosDurations = new int[2];
	private int[] cerebroDurations = new int[3];
	private int[] cacerolaDurations = new int[3];
	private int[] momiaDurations = new int[4];
	private int[] ghostDurations = new int[2];
	private int[] calabazaDurations = new int[3];
	// ── Corpse actor references ───────────────────────────────────────────────
	private ZombieActor deathEffect;
	// ── Misc state ───────────────────────────────────────────────────────────
	boolean transitioning = false;
    /**
     * Limits spawnBoss to one boss per screen instance, even after that boss is removed.
     */
    private boolean bossSpawned = false;
    /**
     * Cut from ninjaSheet in createPlayer; the boss uses the banner region and each Coffin uses
     * the two coffin regions.
     */
    private TextureRegion bossBannerRegion;
    private TextureRegion coffinRegion;
    private TextureRegion coffinAltRegion;
    // ── Texture regions ───────────────────────────────────────────────────────
    private TextureRegion chicaSpriteA,chicaSpriteB,chicaSpriteC,chicoSpriteD, chicoSpriteA, chicoSpriteB,
            tornillosSpriteC,tornillosSpriteA,tornillosSpriteB,cerebroSpriteC,brainSpriteA,cerebroSpriteB,
            cacerolaSpriteA,cacerolaSpriteB,cacerolaSpriteC,momiaSpriteB,ghostSpriteA,ghostSpriteB,ghostSpriteC,
            calabazaSpriteA,calabazaSpriteB,calabazaSpriteC;
	private TextureRegion momiaSpriteA, momiaSpriteC;
	// ── Values handed to newly spawned cerebro / cacerola zombies ─────────────
	private int cerebroHealth = 0;
	/**
	 * Read by spawnEnemy when the name is "cacerola"; spawnCacerolas stores 150 or 250 here just
	 * before each call.
	 */
	private int cacerolaHealth = 0;
	// ── Level identity ────────────────────────────────────────────────────────
	private final String levelLabel = "38 5-5";
    private final String mapPath = "gfx/tmx/level38/level38_5.tmx";
    /**
     * Written as the stored score on exit when the stored score is not higher than it.
     */
    private final int levelNumber = 38;
    private final String nextLevelName = "level39_1";
    private final String nextHistoryKey = "historialevel39";
    /**
     * Passed to each Coffin and also set as its actor name.
     */
    private final String coffinName = "ataud";
	// ── Timing constants ─────────────────────────────────────────────────────
	private final int survivalTicks = 1500;
	/**
	 * Incremented once per render call, so it counts frames rather than seconds; at 60 frames per
	 * second the boss threshold of 3450 is 57.5 seconds and the 1500-frame timer is 25 seconds.
	 */
	private int elapsedTicks = 0;
	/**
	 * Number of coffins collected, compared with coffinTarget.
	 */
	private int killCount = 0;
	/**
	 * Null until spawnCoffins places coffins; once set, it stops spawnCoffins from placing them
	 * again.
	 */
	private Coffin activeCoffin = null;
	private MovingPlatform hud = null;
	// ── Runtime spawn tracking ────────────────────────────────────────────────
    private String currentSpawnName = "";
    Skin skin;
    I18NBundle bundle;
    private com.elratec.halloweenzombie.actor.Hud overlay;
    private ZombieGame zombieGame;

	/**
	 * Sheets fetched in loadTextures: spriteSheet1 to spriteSheet4 hold enemy strips and corpse
	 * cells, and ninjaSheet holds the player, boss banner and coffin images.
	 */
	private Texture spriteSheet1,spriteSheet2,spriteSheet3,spriteSheet3b,spriteSheet4,ninjaSheet;

	/**
	 * Builds the level in a fixed order, because each step uses objects made by the one before it.
	 */
	public ZombieLevelScreen3(ZombieGame game) {
		super(game);
        this.zombieGame = game;
        // Turns on continuous rendering and requests a frame, so render runs every frame without
        // waiting for input events.
        Gdx.graphics.setContinuousRendering(true); Gdx.graphics.requestRendering();
        // Resets the shared progress counter, so a restarted level begins with the boss and coffin
        // checks back at zero.
        ZombieActor.groupIndex = 0;
        loadSounds();
		loadTextures();
        // The stage must exist before loadMap, which hands it to the Hud and copies its camera
        // matrix.
        createStageAndSkin();
		loadMap();
		// createPlayer needs the world, contact listener and touch controls from loadMap, and must
		// run before spawnAllEnemies because every enemy receives the player reference.
		createPlayer();
		spawnAllEnemies();
		// Static map bodies are built last, in the same world as the actors.
		loadLevelAssets();

	}
    /**
     * Places "fantasma" enemies for the objects zombiefantasma1 and zombiefantasma2 of the
     * crearzombies layer. Each map position is shifted by (14, 5) pixels, then divided by
     * pixelsPerUnit to give world units. The first enemy gets bounds from its own x to 7, and the
     * second from playerStartX (0.7) to its own x; both face "derecha". Objects with any other
     * name are left to the other spawn methods.
     */
    private void spawnGhosts() {
        ghostDurations[0] = 7;
        ghostDurations[1] = 7;
        // Both frames are full-width strips of spriteSheet4; the second starts at row 182, right
        // where the first ends.
        TextureRegion crossedGhost = new TextureRegion(spriteSheet4, 0, 0, 1024, 182);
        TextureRegion reaperBody = new TextureRegion(spriteSheet4, 0, 182, 1024, 188);
            ghostFrames[0] = crossedGhost;
            ghostFrames[1] = reaperBody;

            for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (obj.getName().equals("zombiefantasma1")) {
                float ghostToRightX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float ghostToRightY = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(ghostToRightX, ghostToRightY);
                spawnEnemy(physicsWorld, player, contactListener,
                        spawnPosition, false, ghostToRightX, 7,
                        "derecha", ghostFrames, false,
                        "fantasma", stunDuration, ghostDurations, false);
                spawnPoints.add(spawnPosition);
            }

            if (obj.getName().equals("zombiefantasma2")) {
                float ghostToLeftX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float ghostToLeftY = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(ghostToLeftX, ghostToLeftY);
                spawnEnemy(physicsWorld, player, contactListener,
                        spawnPosition, false, playerStartX, ghostToLeftX,
                        "derecha", ghostFrames, false,
                        "fantasma", stunDuration, ghostDurations, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }
	/**
	 * Places two "cacerola" enemies facing "izquierda". The zombiecacerola1 object gets zero
	 * bounds and cooldown 150, and zombiecacerola2 gets bounds from its own x to 4 and cooldown
	 * 250. The five frames are three full-width strips plus two smaller cells from row 762.
	 */
	private void spawnCacerolas() {
		float midpoint;
		cacerolaDurations[0] = 6;
		cacerolaDurations[1] = 14;
		cacerolaDurations[2] = 8;
		TextureRegion panLeftA = new TextureRegion(spriteSheet3, 0, 0, 1024, 171);
		TextureRegion panLeftB = new TextureRegion(spriteSheet3, 0, 171, 1024, 73);
		TextureRegion panLeftC = new TextureRegion(spriteSheet3, 0, 244, 1024, 128);
		TextureRegion panRightA = new TextureRegion(spriteSheet3, 512, 762, 178, 128);
		TextureRegion panRightB = new TextureRegion(spriteSheet3, 690, 762, 114, 128);
		cacerolaFrames[0] = panLeftA;
		cacerolaFrames[1] = panLeftB;
		cacerolaFrames[2] = panLeftC;
		cacerolaFrames[3] = panRightA;
		cacerolaFrames[4] = panRightB;
		for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (obj.getName().equals("zombiecacerola1")) {
				midpoint = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
				float horizon = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(midpoint, horizon);
                // Must be stored before spawnEnemy, which passes this value to setPanCooldown.
                cacerolaHealth = 150;
				spawnEnemy(physicsWorld, player, contactListener,
						spawnPosition, true, 0, 0,
						"izquierda", cacerolaFrames, false,
						"cacerola", stunDuration, cacerolaDurations, false);
				spawnPoints.add(spawnPosition);
			}
			if (obj.getName().equals("zombiecacerola2")) {
				midpoint = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
				float horizon = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(midpoint, horizon);
                cacerolaHealth = 250;
				spawnEnemy(physicsWorld, player, contactListener,
						spawnPosition, false, midpoint, 4,
						"izquierda", cacerolaFrames, false,
						"cacerola", stunDuration, cacerolaDurations, false);
				spawnPoints.add(spawnPosition);
			}
		}
	}
	/**
	 * Places an enemy for each of the momia objects with the same arguments: zero bounds, facing
	 * "izquierda", and the four-frame strip set.
	 */
	private void spawnMomias() {
		float midpoint;
		float horizon;
		momiaDurations[0] = 6;
		momiaDurations[1] = 14;
		momiaDurations[2] = 8;
		momiaDurations[3] = 8;
		TextureRegion mummyA = new TextureRegion(spriteSheet3, 0, 372, 1024, 171);
		TextureRegion mummyB = new TextureRegion(spriteSheet3, 0, 543, 1024, 73);
		// The third frame comes from spriteSheet3b, the only frame cut from that sheet.
		TextureRegion mummyC = new TextureRegion(spriteSheet3b, 0, 0, 1024, 128);
		TextureRegion mummyD = new TextureRegion(spriteSheet3, 0, 616, 1024, 128);
		momiaFrames[0] = mummyA;
		momiaFrames[1] = mummyB;
		momiaFrames[2] = mummyC;
		momiaFrames[3] = mummyD;
		for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
				if (obj.getName().equals("zombiemomia1")) {
					midpoint = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
					horizon = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
					spawnPosition = new Vector2(midpoint, horizon);
					spawnEnemy(physicsWorld, player, contactListener,
							spawnPosition, true, 0, 0,
							"izquierda", momiaFrames, false,
							"momia", stunDuration, momiaDurations, false);
					spawnPoints.add(spawnPosition);
				}
				if (obj.getName().equals("zombiemomia2")) {
					midpoint = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
					horizon = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
					spawnPosition = new Vector2(midpoint, horizon);
					spawnEnemy(physicsWorld, player, contactListener,
							spawnPosition, true, 0, 0,
							"izquierda", momiaFrames, false,
							"momia", stunDuration, momiaDurations, false);
					spawnPoints.add(spawnPosition);
				}
		}
	}
	/**
	 * Places "calabaza" enemies with a (14, 5) pixel offset; zombiecalabaza1 gets bounds from 2.5
	 * to its own x, and zombiecalabaza2 gets zero bounds.
	 */
	private void spawnCalabazas() {
		float midpoint;
		float horizon;
		calabazaDurations[0] = 10;
		calabazaDurations[1] = 8;
		calabazaDurations[2] = 10;
		TextureRegion pumpkinA = new TextureRegion(spriteSheet4, 0, 370, 1024, 135);
		TextureRegion pumpkinB = new TextureRegion(spriteSheet4, 0, 505, 1024, 169);
		TextureRegion pumpkinC = new TextureRegion(spriteSheet4, 0, 674, 1024, 111);
		calabazaFrames[0] = pumpkinA;
		calabazaFrames[1] = pumpkinB;
		calabazaFrames[2] = pumpkinC;
		for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
				if (obj.getName().equals("zombiecalabaza1")) {
					midpoint = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
					horizon = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
					spawnPosition = new Vector2(midpoint, horizon);
					spawnEnemy(physicsWorld, player, contactListener,
							spawnPosition, false, 2.5f, midpoint,
							"izquierda", calabazaFrames, false,
							"calabaza", stunDuration, calabazaDurations, false);
					spawnPoints.add(spawnPosition);
				}
				if (obj.getName().equals("zombiecalabaza2")) {
					midpoint = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
					horizon = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
					spawnPosition = new Vector2(midpoint, horizon);
					spawnEnemy(physicsWorld, player, contactListener,
							spawnPosition, false, 0, 0,
							"izquierda", calabazaFrames, false,
							"calabaza", stunDuration, calabazaDurations, false);
					spawnPoints.add(spawnPosition);
				}
		}
	}
    /**
     * Removes projectiles whose checkBounds reports true. The body leaves the world at once, while
     * the actor is dropped through a removeActor action, which takes effect on a later stage.act
     * instead of changing the actor array during this loop.
     */
    private void removeDeadActors() {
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
     * Creates at most one boss per screen instance, at (widthUnit / 10, 7.8) with the banner
     * region, and starts the looping calabaza track. Once bossSpawned is set, later calls do
     * nothing.
     */
    private void spawnBoss() {
        if (!bossSpawned) {
            // Spawn boss when tick exceeded, the counter has not reached its target, and no boss exists yet.
            if (elapsedTicks > bossSpawnTick && ZombieActor.groupIndex != coffinTarget &&
                    !stage.getActors().contains(boss, true)) {
                Vector2 bossOrigin = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
                boss = new Boss(physicsWorld, contactListener, bossOrigin, bossBannerRegion,
                                assets, player);
                stage.addActor(boss);
                bossSpawned = true;
                calabazaMusic.play();
            }
        }
    }
	/**
	 * Unloads the boss track from the asset manager and stops whichever tracks are playing. The
	 * death paths in checkLevelEnd call this, while the win path in updateCorpses stops both
	 * tracks itself without unloading.
	 */
	final void stopMusic(){
        assets.unload("sounds/music/calabaza.ogg");
    if ( levelMusic .isPlaying()) {
        levelMusic .stop();
    }
        if (calabazaMusic.isPlaying())calabazaMusic.stop();
}
	/**
	 * Places "cerebro" enemies. zombiecerebro1 gets the (14, 6) offset, bounds from 0.6 to its own
	 * x, facing "izquierda" and cooldown 150. zombiecerebro2 gets the (16, 6) offset, bounds from
	 * 7.36 to its own x, facing "derecha" and cooldown 250.
	 */
	private void spawnCerebros() {
		float midpoint;
		float horizon;
		cerebroDurations[0] = 6;
		cerebroDurations[1] = 12;
		cerebroDurations[2] = 8;
		TextureRegion brainA = new TextureRegion(spriteSheet2, 0, 256, 1024, 171);
		TextureRegion brainB = new TextureRegion(spriteSheet2, 0, 427, 1024, 85);
		TextureRegion brainC = new TextureRegion(spriteSheet2, 0, 512, 1024, 128);
		TextureRegion brainD = new TextureRegion(spriteSheet2, 512, 640, 150, 128);
		TextureRegion brainE = new TextureRegion(spriteSheet2, 672, 640, 114, 128);
		cerebroFrames[0] = brainA;
		cerebroFrames[1] = brainB;
		cerebroFrames[2] = brainC;
		cerebroFrames[3] = brainD;
		cerebroFrames[4] = brainE;
		for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
                // Cerebro1
                if (obj.getName().equals("zombiecerebro1")) {
                    midpoint = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                    horizon = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                    spawnPosition = new Vector2(midpoint, horizon);
                    // Must be stored before spawnEnemy, which passes it to setBrainCooldown.
                    cerebroHealth = 150;
                    spawnEnemy(physicsWorld, player, contactListener,
                            spawnPosition, false, 0.6f, midpoint,
                            "izquierda", cerebroFrames, false,
                            "cerebro", stunDuration, cerebroDurations, false);
                    spawnPoints.add(spawnPosition);
                }
                // Cerebro2
                if (obj.getName().equals("zombiecerebro2")) {
                    midpoint = ((float) obj.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                    horizon = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                    spawnPosition = new Vector2(midpoint, horizon);
                    cerebroHealth = 250;
                    spawnEnemy(physicsWorld, player, contactListener,
                            spawnPosition, true, 7.36f, midpoint,
                            "derecha", cerebroFrames, false,
                            "cerebro", stunDuration, cerebroDurations, false);
                    spawnPoints.add(spawnPosition);
                }
        }
    }


	/**
	 * Runs every frame from updateCorpses once the counter reaches its target. The first call
	 * resets elapsedTicks, so the survival timer counts from this moment, and puts one coffin on
	 * each point in spawnPoints; activeCoffin then stays non-null and later calls only collect. If
	 * spawnPoints is empty, activeCoffin stays null and the block runs again on the next call.
	 */
	private void spawnCoffins() {
        if (activeCoffin == null) {
			elapsedTicks = 0;
			for (Vector2 point : spawnPoints) {
				activeCoffin = new Coffin(coffinName, physicsWorld,
						point, coffinRegion,
						coffinAltRegion, assets);
				activeCoffin.setName(coffinName);
				coffins.add(activeCoffin);
				stage.addActor(activeCoffin);
			}
		}
		collectCoffins();
	}
    /**
     * This order fixes the order of entries in zombies and spawnPoints, and so the order in which
     * coffins are placed; each method scans the whole crearzombies layer and acts only on its own
     * object names.
     */
    private void spawnAllEnemies() {
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
        spawnCacerolas();
        spawnMomias();
        spawnGhosts();
        spawnCalabazas();
    }
    /**
     * Builds static Box2D bodies from the map layers named by the ZombieGame tag constants,
     * between MapPhysics.initShapes and disposeShapes. Only the spikes layer passes true as the
     * last argument, and the ground layer is read twice, once as rectangles and once as polylines.
     */
    private void loadLevelAssets() {
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                ZombieGame.groundTag, ZombieGame.groundTag,false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                ZombieGame.platformsTag, ZombieGame.platformsTag,false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                ZombieGame.leftWallTag, ZombieGame.leftWallTag,false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                ZombieGame.ceilingTag, ZombieGame.ceilingTag,false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                ZombieGame.rightColumnTag, ZombieGame.rightColumnTag,false);

        MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                ZombieGame.spikesTag, ZombieGame.spikesTag, true);

        MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createPolylineBodies(physicsWorld, tiledMap,
                ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.disposeShapes();
    }
    /**
     * Places two "tornillos" enemies with zero bounds, facing "izquierda"; zombietornillos1 uses a
     * (14, 5) pixel offset and zombietornillos2 uses (16, 1).
     */
    private void spawnTornillos() {
        float width, height;
        tornillosDurations[0] = 6;
        tornillosDurations[1] = 12;
        TextureRegion directorFront = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);
        TextureRegion directorBack = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);
        tornillosFrames[0] = directorFront;
        tornillosFrames[1] = directorBack;
        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (obj.getName().equals("zombietornillos1")) {
                width = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                height = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(width, height);
                spawnEnemy(physicsWorld, player, contactListener,
                        spawnPosition, false, 0, 0,
                        "izquierda", tornillosFrames, false,
                        "tornillos", stunDuration, tornillosDurations, false);
                spawnPoints.add(spawnPosition);
            }
            if (obj.getName().equals("zombietornillos2")) {
                width = ((float) obj.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                height = ((float) obj.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(width, height);
                spawnEnemy(physicsWorld, player, contactListener,
                        spawnPosition, false, 0, 0,
                        "izquierda", tornillosFrames, false,
                        "tornillos", stunDuration, tornillosDurations, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

	/**
	 * Creates one Enemy, names it after its type, applies the cooldown stored in cerebroHealth or
	 * cacerolaHealth for those two types, then adds it to zombies and to the stage so that it acts
	 * and draws.
	 */
	private void spawnEnemy(World world, Player player, CollisionListener listener, Vector2 pos, boolean navigator, float leftBound, float rightBound, String facing, TextureRegion[] spriteFrames, boolean fire, String name, float stunDuration, int[] animDuration, boolean flyer ) {
		activeZombie = new Enemy(assets, stage, world, player, listener, pos, leftBound, rightBound, facing, spriteFrames, fire, stunDuration, animDuration, flyer, name);
		// Attach the name to the actor so its type can be identified later.
		activeZombie.setName(name);
		// Only these two types get a cooldown, and the value is whatever the caller last stored in
		// the matching field.
		if (name.equals("cerebro")) {
			activeZombie.setBrainCooldown(cerebroHealth);
		}
		if (name.equals("cacerola")) {
			activeZombie.setPanCooldown(cacerolaHealth);
		}
		zombies.add(activeZombie);
		stage.addActor(activeZombie);
	}
    /**
     * When the contact listener reports a hurt player, pauses the player and starts the dying
     * state each frame. A life is taken only once the player's own dead flag is set.
     */
    private void checkLevelEnd() {
        if(contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // Restores the static life count, so the next game starts with the full number
                    // of lives.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    dispose();
                    if (zombies.size()>0) zombies.clear();
                    // dispose has already run, so return here keeps render's later steps from
                    // using the freed stage.
                    game.setScreen(new GameOverScreen(game));
                    return;
                } else{
                    if(calabazaMusic.isPlaying()) calabazaMusic.stop();
                    stopMusic();
                    dispose();
                    if (zombies.size()>0) zombies.clear();
                    // Restarts the level by building a new screen; dispose has set finished, so
                    // render returns right after this call.
                    game.setScreen(new ZombieLevelScreen3(game));
                }

            }
        }
    }
    /**
     * Fetches textures that must already be loaded (AssetManager.get throws otherwise), turns on
     * linear filtering, and cuts the corpse regions used by killZombie. For each type there is one
     * 128-pixel-wide cell and one 256-wide region starting at the same corner, spanning that cell
     * and its neighbour, plus a 128 cell from a separate row.
     */
    private void loadTextures() {
        spriteSheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spriteSheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        spriteSheet3b = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        spriteSheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        spriteSheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet3b.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Localised strings; updateCorpses reads the nextHistoryKey entry from it on exit.
        bundle = assets.get("location/bundle", I18NBundle.class);
        chicaSpriteA = new TextureRegion(spriteSheet1, 0, 533, 128, 128);
        chicaSpriteB = new TextureRegion(spriteSheet1, 0, 533, 256, 128);

        chicoSpriteA = new TextureRegion(spriteSheet1, 0, 405, 128, 128);
        chicoSpriteB = new TextureRegion(spriteSheet1, 0, 405, 256, 128);

        tornillosSpriteA = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
        tornillosSpriteB = new TextureRegion(spriteSheet2, 0, 640, 256, 128);

        brainSpriteA = new TextureRegion(spriteSheet2, 256, 640, 128, 128);
        cerebroSpriteC = new TextureRegion(spriteSheet2, 256, 640, 256, 128);

        cacerolaSpriteA = new TextureRegion(spriteSheet3, 0, 762, 128, 128);
        cacerolaSpriteB = new TextureRegion(spriteSheet3, 0, 762, 256, 128);
        momiaSpriteA = new TextureRegion(spriteSheet3, 256, 762, 128, 128);
        momiaSpriteB = new TextureRegion(spriteSheet3,256, 762, 256, 128);

        ghostSpriteA = new TextureRegion(spriteSheet4, 0, 785, 128, 128);
        ghostSpriteB = new TextureRegion(spriteSheet4, 0, 785, 256, 128);

        calabazaSpriteA = new TextureRegion(spriteSheet4, 256, 785, 128, 128);
        calabazaSpriteB = new TextureRegion(spriteSheet4, 256, 785, 256, 128);

        chicoSpriteD = new TextureRegion(spriteSheet1, 0, 661, 128, 128);
        chicaSpriteC = new TextureRegion(spriteSheet1, 128, 661, 128, 128);

        tornillosSpriteC = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
        cerebroSpriteB = new TextureRegion(spriteSheet2, 128, 768, 128, 128);

        cacerolaSpriteC = new TextureRegion(spriteSheet3, 0, 890, 128, 128);
        momiaSpriteC = new TextureRegion(spriteSheet3, 128, 890, 128, 128);

        ghostSpriteC = new TextureRegion(spriteSheet4, 512, 785, 128, 128);
        calabazaSpriteC = new TextureRegion(spriteSheet4, 640, 785, 128, 128);
    }
    /**
     * The skin is loaded straight from file rather than through the asset manager, and dispose
     * frees it; the stage uses an 800 by 928 virtual viewport stretched to the window.
     */
    private void createStageAndSkin() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new BackKeyMenuStage(this, new StretchViewport(800.0f, 928.0f));
    }
    /**
     * Places "chica" enemies using the chico frame durations. zombiechica1 uses a (14, 5) offset,
     * bounds from 0.6 to its own x and faces "izquierda". zombiechica2 uses a (16, 1) offset,
     * bounds from 7.36 to its own x and faces "derecha".
     */
    private void spawnChicas() {
        float left, top;
        TextureRegion directorFront = new TextureRegion(spriteSheet1, 0, 206, 1024, 71);
        TextureRegion directorBack = new TextureRegion(spriteSheet1, 0, 277, 1024, 128);
        chicaFrames[0] = directorFront;
        chicaFrames[1] = directorBack;
        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (obj.getName().equals("zombiechica1")) {
                left = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                top = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(left, top);
                spawnEnemy(physicsWorld, player, contactListener,
                        spawnPosition, false, 0.6f, left,
                        "izquierda", chicaFrames, false,
                        "chica", stunDuration, chicoDurations, false);
                spawnPoints.add(spawnPosition);
            }
            if (obj.getName().equals("zombiechica2")) {
                left = ((float) obj.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                top = ((float) obj.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(left, top);
                spawnEnemy(physicsWorld, player, contactListener,
                        spawnPosition, true, 7.36f, left,
                        "derecha", chicaFrames, false,
                        "chica", stunDuration, chicoDurations, false);
                spawnPoints.add(spawnPosition);
            }

        }
    }

    private void stepPhysics() {
        // Accumulate elapsed time (capped at 0.25s) and advance the world by at
        // most one fixed STEP per frame.
        float timeStep = Gdx.graphics.getDeltaTime();
        // For example, a 0.02 s frame adds 0.02, one step of about 0.0167 s is taken, and about
        // 0.0033 s carries into the next frame.
        accumulator += Math.min(timeStep, 0.25f);
        if (accumulator >= STEP) {
            accumulator -= STEP;
            // Box2D runs 6 velocity and 2 position iterations per step.
            physicsWorld.step(STEP, 6, 2);
        }
    }
    /**
     * Cuts the player animation frames, the boss banner and the coffin regions from ninjaSheet,
     * then creates the player at (0.7, 1.7) in the shared world and adds it to the stage.
     */
    private void createPlayer() {
        player = null;
		// Cut the player frames and the boss / coffin regions from the ninja spritesheet.
		TextureRegion runFront = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
		TextureRegion runBack = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
		TextureRegion runFrame2 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
		TextureRegion jumpUp = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
		TextureRegion jumpDown = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
		TextureRegion shootPose = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
		bossBannerRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
		coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
		coffinAltRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        // Frame array consumed by Player; index 5 is left empty.
        playerFrames = new TextureRegion[7];
		playerFrames[0] = jumpUp;
		playerFrames[1] = runFront;
		playerFrames[2] = runBack;
		playerFrames[3] = runFrame2;
		playerFrames[4] = shootPose;
		playerFrames[6] = jumpDown;
		// Instantiate the player character at the level's player start position.
		Vector2 startPos = new Vector2(playerStartX, playerStartY);
		// touchControls must already exist, so loadMap has to run before this.
		player = new Player(physicsWorld, contactListener, stage, playerFrames, startPos, true, touchControls, false, assets);
		stage.addActor(player);
    }
    private void loadMap() {
        // Build the on-screen controls, then load the map and set up physics.
        touchControls = new Hud(stage, assets, levelLabel, Hud.loadScore(), ninjaSheet);
        tmxLoader = new TmxMapLoader();
		tiledMap = tmxLoader.load(mapPath);
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        // new Matrix4 copies the camera matrix, so scaling it does not change the stage camera.
        projectionMatrix = new Matrix4(stage.getCamera().combined);
        projectionMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);
        debugRenderer = new Box2DDebugRenderer();
        // Static shapes are drawn in opaque red by the debug renderer.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        // Gravity pulls down at 10 units per second squared, and bodies may sleep when at rest.
        physicsWorld = new World(new Vector2(0, -10), true);
        contactListener = new CollisionListener();
        // All collision callbacks go through this listener; handleInput and checkLevelEnd read its
        // hurt flag.
        physicsWorld.setContactListener(contactListener);
    }
    /**
     * Places "chico" enemies. With 32 pixels per unit, for example, a zombiechico1 object at x =
     * 50 sits at (50 + 14) / 32 = 2.0 units with bounds from 0.6 to 2.0. zombiechico2 uses a (16,
     * 16) offset, bounds from 7.36 to its own x, and faces "derecha".
     */
    private void spawnChicos() {
        chicoDurations[0] = 15;
        chicoDurations[1] = 10;
        TextureRegion overallFront = new TextureRegion(spriteSheet1, 0, 0, 1024, 82);
        TextureRegion overallBack = new TextureRegion(spriteSheet1, 0, 82, 1024, 124);
        chicoFrames[0] = overallFront;
        chicoFrames[1] = overallBack;
        for (MapObject mapObj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (mapObj.getName().equals("zombiechico1")) {
                float posX = ((float) mapObj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float posY = ((float) mapObj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                spawnEnemy(physicsWorld, player, contactListener,
                        spawnPosition, false, 0.6f, posX,
                        "izquierda", chicoFrames, false,
                        "chico", stunDuration, chicoDurations, false);
                spawnPoints.add(spawnPosition);
            }
            if (mapObj.getName().equals("zombiechico2")) {
                float posX = ((float) mapObj.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float posY = ((float) mapObj.getProperties().get("y") + 16) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                spawnEnemy(physicsWorld, player, contactListener,
                        spawnPosition, true, 7.36f, posX,
                        "derecha", chicoFrames, false,
                        "chico", stunDuration, chicoDurations, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }
    private void fixStuckBodies() {
        // Move bodies that fell below the floor or left the sides back into the play area.
		Vector2 position = Vector2.Zero;
		// Below y 1.4 the player is lifted to y 8.5 at the same x, keeps its horizontal speed and
		// falls at 0.6.
		if (player.getBodyY() < 1.4f) {
			position = player.getBody().getPosition();
			position.y = 8.5f;
			player.getBody().setTransform(position.x, position.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -.6f);
		}
		// Passing x 0 moves the player to x 8, and passing x 8 moves it to x 0, so horizontal
		// exits wrap to the opposite side with velocity kept.
		if (player.getBodyX() < 0) {
			position = player.getBody().getPosition();
			position.x = 8;
			player.getBody().setTransform(position.x, position.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
		}
		if (player.getBodyX() > 8) {
			position = player.getBody().getPosition();
			position.x = 0;
			player.getBody().setTransform(position.x, position.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
		}
		// Enemies other than "fantasma" get the same lift with a downward speed of 1.5, but the
		// break moves only the first such enemy per call; any others follow on later frames.
		for (Enemy zombie : zombies) {
			position = zombie.getBody().getPosition();
			if (position.y < 1.4f && zombie.getName().compareTo("fantasma") != 0) {
				position.y = 8.5f;
				zombie.getBody().setTransform(position.x, position.y, 0);
				zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
				break;
			}
		}
	}
    /**
     * Loads each sound and music file synchronously if the asset manager lacks it, with
     * finishLoading blocking until it is ready. Both tracks loop, and because stopMusic unloads
     * the calabaza track, a restarted level loads it again here.
     */
    private void loadSounds() {
        if ( ! assets.isLoaded("sounds/sfx/shot.ogg") ) {
            assets.load("sounds/sfx/shot.ogg", Sound.class);
            assets.finishLoading();
        }
        if ( ! assets.isLoaded("sounds/sfx/pang.ogg") ) {
            assets.load("sounds/sfx/pang.ogg", Sound.class);
            assets.finishLoading();
        }
        if ( ! assets.isLoaded("sounds/music/level.ogg") ) {
            assets.load("sounds/music/level.ogg", Music.class);
            assets.finishLoading();
        }
        if ( ! assets.isLoaded("sounds/music/calabaza.ogg") ) {
            assets.load("sounds/music/calabaza.ogg", Music.class);
            assets.finishLoading();
        }
        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }


    /**
     * Removes projectile actors that report a hit, using a deferred removeActor action for the
     * same reason as removeDeadActors.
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
     * Walks the coffins in placement order. Each one flagged hit gets launch and has caught set on
     * this call. The first that is also dead is destroyed, queued for removal and counted, so at
     * most one coffin is counted per frame. It is taken off the list after the loop, because
     * removing from a LinkedList while iterating it throws ConcurrentModificationException.
     */
    public void collectCoffins() {
        Coffin coffinToClear = null;
		for ( Coffin coffin : coffins ){
			if (coffin.hit) {
				coffin.launch();
				coffin.caught = true;
				if (coffin.dead) {
					coffin.destroy();
					coffin.addAction(Actions.removeActor());
					coffinToClear = coffin;
					killCount++;
					break;
				}
			}
		}
		if (coffinToClear != null){
			coffins.remove(coffinToClear);
		}
	}
	/**
	 * Turns the first corpse that is revived and not finished back into an enemy of the same type
	 * at the corpse's body position. The new enemy is set to "movimientolibre" with zero bounds
	 * and true for fire, and the corpse's body and actor are removed. At most one corpse is
	 * revived per frame.
	 */
	public void reviveDeadZombies(){
		ZombieActor zombieToReset = null;
		for (ZombieActor zombie : deadZombies){
			if (zombie.revived && ! zombie.finished){
				Vector2 revivalPosition = zombie.getBody().getPosition();
				zombie.removeBody();
				zombie.remove();
				// Identify the zombie type to spawn the correct replacement.
				if (zombie.getName().compareTo("chica") == 0) {
					currentSpawnName = "chica";
					// chica is the only revived type given a stun of 0 and true for the last flag;
					// chico, tornillos, cerebro and cacerola get 1, and the others get 1.5.
					activeZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, revivalPosition, 0, 0, "movimientolibre", chicaFrames,  true, 0, chicoDurations, true, currentSpawnName);
					activeZombie.setName("chica");
				} else if (zombie.getName().compareTo("chico") == 0) {
					currentSpawnName = "chico";
					activeZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, revivalPosition, 0, 0, "movimientolibre", chicoFrames,  true, 1, chicoDurations, false, currentSpawnName);
					activeZombie.setName("chico");
				} else if (zombie.getName().compareTo("tornillos") == 0) {
					currentSpawnName = "tornillos";
					activeZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, revivalPosition, 0, 0, "movimientolibre", tornillosFrames,  true, 1, tornillosDurations, false, currentSpawnName);
					activeZombie.setName("tornillos");
				} else if (zombie.getName().compareTo("cerebro") == 0) {
					currentSpawnName = "cerebro";
					activeZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, revivalPosition, 0, 0, "movimientolibre", cerebroFrames,  true, 1, cerebroDurations, false, currentSpawnName);
					activeZombie.setName("cerebro");
					int newHealth = 150;
					// The randomInt result picks the cooldown: 1 gives 150, 2 gives 200 and 3
					// gives 250, while any other result keeps 150.
					int level = activeZombie.randomInt(1,3);
					switch (level){
						case 1: newHealth = 150;
							break;
						case 2: newHealth = 200;
							break;
						case 3: newHealth = 250;
							break;
					}
					activeZombie.setBrainCooldown(newHealth);
				} else if (zombie.getName().compareTo("cacerola") == 0) {
					currentSpawnName = "cacerola";
					activeZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, revivalPosition, 0, 0, "movimientolibre", cacerolaFrames,  true, 1, cacerolaDurations, false, currentSpawnName);
					activeZombie.setName("cacerola");
					int newHealth = 150;
					// Same mapping as for cerebro: 1, 2 or 3 give 150, 200 or 250.
					int level = activeZombie.randomInt(1,3);
					switch (level){
						case 1: newHealth = 150;
							break;
						case 2: newHealth = 200;
							break;
						case 3: newHealth = 250;
							break;
					}
					activeZombie.setPanCooldown(newHealth);
				} else if (zombie.getName().compareTo("momia") == 0) {
					currentSpawnName = "momia";
					activeZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, revivalPosition, 0, 0, "movimientolibre", momiaFrames,  true, 1.5f, momiaDurations, false, currentSpawnName);
					activeZombie.setName("momia");
				} else if (zombie.getName().compareTo("fantasma") == 0) {
					currentSpawnName = "fantasma";
					activeZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, revivalPosition, 0, 0, "movimientolibre", ghostFrames,  true, 1.5f, ghostDurations, false, currentSpawnName);
					activeZombie.setName("fantasma");
				} else if (zombie.getName().compareTo("calabaza") == 0) {
					currentSpawnName = "calabaza";
					activeZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, revivalPosition, 0, 0, "movimientolibre", calabazaFrames,  true, 1.5f, calabazaDurations, false, currentSpawnName);
					activeZombie.setName("calabaza");
				}
				zombies.add(activeZombie);
				stage.addActor(activeZombie);
				zombieToReset = zombie;
				break;
			} else {
				// Each corpse passed over has finished cleared, so one marked finished by
				// updateCorpses is checked again on a later frame.
				zombie.finished = false;
			}
		}
		// Removal waits until after the loop to avoid ConcurrentModificationException.
		if (zombieToReset != null) deadZombies.remove(zombieToReset);

	}
	/**
	 * Reads the Hud touch state only while the contact listener reports no hurt. Right and left
	 * are checked separately, so holding both calls both moves in one frame.
	 */
	public void handleInput() {
		if(! contactListener.getPlayerHurt()){
			if (touchControls.isRightHeld()) player.moveRight();
			if (touchControls.isLeftHeld()) player.moveLeft();
			if (touchControls.isJumpPressed()) player.jump();
			// Clearing the press before shooting makes one press fire one shot; a press made while
			// the player is shooting is left uncleared and fires once shooting ends.
			if (touchControls.isJumpAltPressed() && ! player.shooting) {
				touchControls.clearJumpAltPressed();
				player.shoot();
				shotSound.play();
			}
		}
	}

    /**
     * Frees the Hud, map, renderer, bodies, stage, debug renderer, world and skin, then sets
     * finished so render stops using them. Bodies are destroyed before physicsWorld.dispose frees
     * the world that owns them, and on Android the Hud score is saved as coins through
     * ZombieGame.services.
     */
    @Override
    public void dispose () {
		super.dispose();
		touchControls.dispose();
		tmxLoader = null;
        if (tiledMap != null) tiledMap.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        if (player != null) player.destroyBody();
		if (boss != null) boss.removeBody();
		if (hud != null) hud.removeBody();
        for (Enemy zombie : zombies) zombie.destroyBody();
        for (Coffin coffin : coffins) coffin.destroy();
        if (overlay != null) overlay.destroy();
        for(Actor actor: stage.getActors()) actor.addAction(Actions.removeActor());
        stage.dispose();
        if (debugRenderer != null) debugRenderer.dispose();
        if (physicsWorld != null) physicsWorld.dispose();
        if (skin != null) skin.dispose();
        finished = true;
		switch (Gdx.app.getType()){
			case Android:
				    //save score
					ZombieGame.services.setCoins(Hud.getScore());
				break;
			default:
				break;
		}
	}
    @Override
    public void hide () { super.hide(); }
    @Override
    public void pause () { super.pause(); }
    @Override
    public void render (float delta) {
		super.render(delta);
		// Track how many ticks have elapsed for boss spawn timing.
		elapsedTicks += 1;
		handleInput();
		stepPhysics();
		stage.act();
		// The map renderer uses the stage camera, so the map and the actors share the same view.
		mapRenderer.setView((OrthographicCamera) stage.getCamera());
		mapRenderer.render();
		stage.draw();
		// checkLevelEnd may dispose this screen, and the finished check right after it ends the
		// frame there.
		checkLevelEnd();
		if (finished) return;
		fixStuckBodies();
		// Run per-tick enemy logic only while the player is alive.
		if (! player.isDying()){
			// Enemy and corpse bookkeeping is skipped while the player is dying, which also keeps
			// the boss from spawning then.
			killZombie();
			updateCorpses();
			// updateCorpses disposes the screen when the level is won, hence this second check.
			if (finished) return;
			reviveDeadZombies();
			spawnBoss();
		}
		// Projectile cleanup still runs while the player is dying.
		removeDeadActors();
		removeFinishedEffects();
	}

    @Override
    public void resize (int width, int height) {
        // Only passes the new window size to the viewport.
        stage.getViewport().setScreenSize(width, height);

    }
    @Override
    public void resume () { super.resume(); }
    @Override
    public void show () {
		super.show();
		// Input goes to the stage, and the back key is delivered to the app instead of its default
		// handling.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		// The level track starts here and loops until stopMusic or the exit path in updateCorpses
		// stops it.
		levelMusic.play();
    }
    /**
     * For the first corpse flagged pendingRemoval, calls destroy and marks it finished; only if
     * hitByPang is also set is it removed from the world, stage and list. The rest of the method
     * runs the endgame once the counter reaches coffinTarget: the boss goes, coffins appear, and
     * the level exits when elapsedTicks passes 1500 or killCount reaches 6.
     */
    public void updateCorpses(){
		ZombieActor zombieToClear = null;
		for (ZombieActor zombie : deadZombies){
			if (zombie.pendingRemoval){
				zombie.destroy();
				zombie.finished = true;
				if (zombie.hitByPang) {
					zombie.removeBody();
					zombie.addAction(Actions.removeActor());
					zombieToClear = zombie;
					break;
				}
			}
		}
		if (zombieToClear != null)	deadZombies.remove(zombieToClear);
		// Once the counter reaches its target, remove the boss and bring out the coffins.
		if (ZombieActor.groupIndex == coffinTarget ){
			if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
				boss = null;
				// Stopping the track here ends the boss music as soon as the boss is removed.
				if (calabazaMusic.isPlaying()) calabazaMusic.stop();
			}
			// Spawns the coffins once, then collects opened ones.
			spawnCoffins();
			// If the survival clock has passed or all coffins are emptied, exit the level.
			if (elapsedTicks > survivalTicks || killCount == coffinTarget){
				if (!transitioning) {
					if (calabazaMusic.isPlaying()) calabazaMusic.stop();
					if (levelMusic.isPlaying()) levelMusic.stop();
					// dispose sets finished, which makes render return right after this method.
					dispose();
					if (zombies.size()>0) zombies.clear();
					// Stores levelNumber as the unlocked score only when the stored score is not
					// higher; both branches open the menu with the next level's bundle text and
					// name.
					if (ZombieGame.services.getScore() <= levelNumber) {
						ZombieGame.services.setScore(levelNumber);
						game.setScreen(new MenuScreen(game, bundle.get(nextHistoryKey), nextLevelName));
					}else{
						game.setScreen(new MenuScreen(game, bundle.get(nextHistoryKey), nextLevelName));
					}
				}
			}
		}
	}
	/**
	 * Turns the first disabled enemy into a corpse actor of the matching type and moves it from
	 * zombies to deadZombies, at most one per frame.
	 */
	public void killZombie(){
		Enemy zombieToClear = null;
		for ( Enemy zombie : zombies) {
			if (zombie.disabled) {
				// The position is read before destroyBody, since the body is gone afterwards.
				Vector2 pos = zombie.getBody().getPosition();
				zombie.destroyBody();
				zombie.addAction(Actions.removeActor());
				// Spawn the appropriate death-animation actor for this zombie type.
				if (zombie.getName().compareTo("chica") == 0) {
					// Every corpse gets its type's three regions from loadTextures plus the same 6
					// and 1.5 arguments.
					deathEffect = new ZombieActor(physicsWorld, contactListener, pos, chicaSpriteA, chicaSpriteB, chicaSpriteC, assets, 6, 1.5f);
					deathEffect.setName("chica");
				} else if (zombie.getName().compareTo("chico") == 0) {
					deathEffect = new ZombieActor(physicsWorld, contactListener, pos, chicoSpriteA, chicoSpriteB, chicoSpriteD, assets, 6, 1.5f);
					deathEffect.setName("chico");
				} else if (zombie.getName().compareTo("tornillos") == 0) {
					deathEffect = new ZombieActor(physicsWorld, contactListener, pos, tornillosSpriteA, tornillosSpriteB, tornillosSpriteC, assets, 6, 1.5f);
					deathEffect.setName("tornillos");
				} else if (zombie.getName().compareTo("cerebro") == 0) {
					deathEffect = new ZombieActor(physicsWorld, contactListener, pos, brainSpriteA, cerebroSpriteC, cerebroSpriteB, assets, 6, 1.5f);
					deathEffect.setName("cerebro");
				} else if (zombie.getName().compareTo("cacerola") == 0) {
					deathEffect = new ZombieActor(physicsWorld, contactListener, pos, cacerolaSpriteA, cacerolaSpriteB, cacerolaSpriteC, assets, 6, 1.5f);
					deathEffect.setName("cacerola");
				} else if (zombie.getName().compareTo("momia") == 0) {
					deathEffect = new ZombieActor(physicsWorld, contactListener, pos, momiaSpriteA, momiaSpriteB, momiaSpriteC, assets, 6, 1.5f);
					deathEffect.setName("momia");
				} else if (zombie.getName().compareTo("fantasma") == 0) {
					deathEffect = new ZombieActor(physicsWorld, contactListener, pos, ghostSpriteA, ghostSpriteB, ghostSpriteC, assets, 6, 1.5f);
					deathEffect.setName("fantasma");
				} else if (zombie.getName().compareTo("calabaza") == 0) {
					deathEffect = new ZombieActor(physicsWorld, contactListener, pos, calabazaSpriteA, calabazaSpriteB, calabazaSpriteC, assets, 6, 1.5f);
					deathEffect.setName("calabaza");
				}
				deadZombies.add(deathEffect);
				stage.addActor(deathEffect);
				zombieToClear = zombie;
				break;
			}
		}
		// Removal waits until after the loop to avoid ConcurrentModificationException; any other
		// enemy also disabled this frame is not converted, because the next loop clears its flag.
		if (zombieToClear != null) zombies.remove(zombieToClear);
		// Clear the flag on all remaining zombies.
		for( Enemy zombie : zombies) zombie.disabled = false;
	}
}
