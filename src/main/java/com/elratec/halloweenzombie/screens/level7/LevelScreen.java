package com.elratec.halloweenzombie.screens.level7;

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
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The {@link LevelScreen} class derives from {@link BaseScreen}
 * and manages all interactions between actors.
 * 
 */
public class LevelScreen extends BaseScreen {

	public Player player;
	public Stage stage;
	ZombieGame game;
	private TiledMap tiledMap;
	private TmxMapLoader mapLoader;
	private OrthogonalTiledMapRenderer mapRenderer;
	private World world;
	private float accumulator = 0;
	private Box2DDebugRenderer debugRenderer;
	private Matrix4 worldMatrix;
	private CollisionListener contactListener;
	private Enemy zombie;
	private MovingPlatform platform;
	private Vector2 spawnPosition;
	private Vector2 platformPosition;
	/**
	 * This holds the live enemies; it is emptied only after dispose().
	 */
	private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
	/**
	 * This holds released actors waiting to be removed or revived.
	 */
	private LinkedList<ZombieActor> deadZombies = new LinkedList<ZombieActor>();
	/**
	 * This holds one entry per created zombie and is used for the coffin positions.
	 */
	private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
	private Texture spritesheet;
	private Texture spritesheet2;
	private TextureRegion[] chicoFrames = new TextureRegion[2];
	private TextureRegion[] chicaFrames = new TextureRegion[2];
	private TextureRegion[] tornillosFrames = new TextureRegion[2];
	private TextureRegion[] cerebroFrames = new TextureRegion[5];
	private int[] chicoFrameCounts = new int[2];
	private int[] tornillosFrameCounts = new int[2];
	private int[] cerebroFrameCounts = new int[3];
	private TextureRegion chicaRegion;
	private TextureRegion chicaWideRegion;
	private TextureRegion chicaDeadRegion;
	private TextureRegion chicoRegion;
	private TextureRegion chicoWideRegion;
	private TextureRegion chicoDeadRegion;
	private TextureRegion tornillosRegion;
	private TextureRegion tornillosWideRegion;
	private TextureRegion tornillosDeadRegion;
	private TextureRegion cerebroRegion;
	private TextureRegion cerebroWideRegion;
	private TextureRegion cerebroDeadRegion;
	private TextureRegion cacerolaRegion;
	private TextureRegion cacerolaWideRegion;
	private TextureRegion cacerolaDeadRegion;
	private TextureRegion momiaRegion;
	private TextureRegion momiaWideRegion;
	private TextureRegion momiaDeadRegion;
	private TextureRegion coffinRegion;
	private TextureRegion coffinDeadRegion;
	public Boss boss = null;
	private TextureRegion bossRegion;
	private Sound shotSound;
	private Texture ninjaSheet;
	private Texture platformTexture;
	private TextureRegion platformRegion;
	private ZombieActor releasedZombie;
	private Hud controls;
	private com.elratec.halloweenzombie.actor.Hud hud;
	private boolean transitioning = false;
	/**
	 * Field initialisers run after the BaseScreen constructor returns, so super.game is already
	 * available here.
	 */
	private final AssetManager assets = super.game.getAssets();
	Skin uiSkin;
	I18NBundle bundle;
	Music levelMusic;

	private Texture spritesheet3;

	/**
	 * This is set once the boss is created and never reset on this instance.
	 */
	private boolean bossSpawned = false;

	private TextureRegion[] cacerolaFrames = new TextureRegion[5];

	private TextureRegion[] momiaFrames = new TextureRegion[4];

	private int[] cacerolaFrameCounts = new int[3];

	private int[] momiaFrameCounts = new int[4];

	private Music bossMusic;

	/**
	 * While this is true, the level stays on this screen even after its end condition is met.
	 */
	boolean transitionLocked = false;

	/**
	 * This is measured in render frames: at 60 fps, 5000 is about 83 seconds.
	 */
	private final int bossSpawnTime = 5000;

	/**
	 * This is compared with openedCoffins to decide whether the level is finished.
	 */
	private final int requiredCoffins = 6;

	private int openedCoffins = 0;

	/**
	 * This is passed to every ZombieActor created in releasePlayerZombie.
	 */
	private final float zombieDuration = 6f;

	private final float zombieSpeed = 1.5f;

	/**
	 * This is the player start in world units.
	 */
	private final float playerStartX = 0.7f;

	private final float playerStartY = 1.7f;

	private final String levelName = "31 1-4";

	private final String mapPath = "gfx/tmx/level31/level31_1.tmx";

	/**
	 * This is passed to LoadingScreen when the level ends.
	 */
	private final String nextLevelName = "level31_2";

	/**
	 * This is the type name given to each Coffin; each coffin's actor name is set to the same
	 * literal.
	 */
	private final String coffinName = "ataud";

	/**
	 * This is in render frames, counted from coffin placement because placeCoffins resets
	 * frameCount.
	 */
	private final int levelTimeLimit = 1500;

	private int frameCount = 0;

	private TextureRegion[] playerFrames;

	/**
	 * This stays null until placeCoffins runs, and afterwards keeps coffins from being built
	 * twice.
	 */
	private Coffin currentCoffin = null;

	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();

	/**
	 * This holds the type of the most recently revived zombie.
	 */
	private String zombieType = "";

	/**
	 * This is set per map object just before spawnZombie2 reads it.
	 */
	private int cerebroScore = 0;

	private int cacerolaScore = 0;

	private Texture spritesheet3Bis;

	/**
	 * Creates all static actors needed for the current level like player,
	 * platforms and zombies.
	 */
	public LevelScreen(ZombieGame zombieGame) {

		// Setup order matters. Textures must exist before the HUD and the player use ninjaSheet.
		// The stage must exist before createWorldAndMap reads its camera and builds the HUD. The
		// world and listener must exist before any actor is built. The player must exist before
		// the zombies, which receive it. ZombieActor.sharedCounter is static, so it is reset here;
		// otherwise a restarted level would inherit the old count.
		super(zombieGame);

		// instance the main game class
		this.game = zombieGame;

		// set game mode to continuous rendering
		Gdx.graphics.setContinuousRendering(true);

		// request render
		Gdx.graphics.requestRendering();

		// reset shared actor counter
		ZombieActor.groupIndex = 0;

		// load sounds
		loadSounds();

		// load textures needed for the current level
		loadTextures();

		// create and get a reference to the stage
		createStageAndSkin();

		// create and get a reference to the world
		createWorldAndMap();

		// instance and get a reference to the player
		createPlayer();

		// instance and get a reference to all platforms
		createPlatforms();

		// instance and get a reference to all zombies
		createObjects();

		// instance and get a reference to all level maps
		loadLevelMaps();

	}

	/**
	 * Removes effects from the stage when their animation finishes.
	 * Iterates through all actors and checks
	 * if any {@link ProjectileActor} has completed its hit animation. If so,
	 * the actor is destroyed and removed from the stage.
	 */
	private void removeFinishedEffects() {

		// iterate through all actors
		for (Actor actor : stage.getActors()) {

			// check if it is a ProjectileActor
			if (actor instanceof ProjectileActor) {

				// check if effect has finished playing
				if (((ProjectileActor) actor).isHit()) {

					// destroy the finished effect
					((ProjectileActor) actor).destroy();

					// remove actor from stage
					actor.addAction(Actions.removeActor());
				}
			}
		}

	}

	/**
	 * Creates zombies in the level and configures their behavior. Zombie specs
	 * are contained in a tmx map file. This method places them at a desired
	 * screen position and sets the movement type of each zombie.
	 */
	private void createCacerolaZombies() {

		// set cacerola animation
		cacerolaFrameCounts[0] = 6;
		cacerolaFrameCounts[1] = 14;
		cacerolaFrameCounts[2] = 8;

		// create cacerola region
		TextureRegion cacerolaReg1 = new TextureRegion(spritesheet3, 0, 0, 1024, 171);

		TextureRegion cacerolaReg2 = new TextureRegion(spritesheet3, 0, 171, 1024, 73);

		TextureRegion cacerolaReg3 = new TextureRegion(spritesheet3, 0, 244, 1024, 128);

		TextureRegion cacerolaReg4 = new TextureRegion(spritesheet3, 512, 762, 178, 128);

		TextureRegion cacerolaReg5 = new TextureRegion(spritesheet3, 690, 762, 114, 128);

		cacerolaFrames[0] = cacerolaReg1;
		cacerolaFrames[1] = cacerolaReg2;
		cacerolaFrames[2] = cacerolaReg3;
		cacerolaFrames[3] = cacerolaReg4;
		cacerolaFrames[4] = cacerolaReg5;

		// get map specs for zombie creation
		MapObjects zombieObjects = tiledMap.getLayers().get("crearzombies").getObjects();

		// iterate through zombie objects
		for (MapObject object : zombieObjects) {

			// first cacerola zombie
			if (object.getName().equals("zombiecacerola1")) {

				// Map object coordinates are in pixels, and the offset shifts the spawn before
				// conversion to world units. For example, at 100 pixels per unit, x = 186 gives
				// (186 + 14) / 100 = 2.0. This zombie gets an empty range of 0 to 0 and speed
				// -1.5.
				float zombieX = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
				float zombieY = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;

				// set initial position of zombie
				spawnPosition = new Vector2(zombieX, zombieY);

				// cacerola score upon destruction
				cacerolaScore = 80;

				// create a cacerola instance
				spawnZombie2(world, player, contactListener, spawnPosition, false, 0f, 0f,
						"izquierda", cacerolaFrames, false, "cacerola", -1.5f,
						cacerolaFrameCounts, false);

				// store spawn point for coffin placement
				spawnPoints.add(spawnPosition);
			}

			// second cacerola zombie
			if (object.getName().equals("zombiecacerola2")) {

				// cacerolaScore is set to 100 before spawnZombie2 reads it. This zombie patrols
				// from 3 units left of its spawn back to its spawn.
				float zombieX = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
				float zombieY = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;

				// set initial position of zombie
				spawnPosition = new Vector2(zombieX, zombieY);

				// cacerola score upon destruction
				cacerolaScore = 100;

				// create a cacerola instance
				spawnZombie2(world, player, contactListener, spawnPosition, false, zombieX - 3f,
						zombieX, "izquierda", cacerolaFrames, false, "cacerola", 1.5f,
						cacerolaFrameCounts, false);

				// store spawn point for coffin placement
				spawnPoints.add(spawnPosition);
			}

		}

	}

	/**
	 * Creates zombies in the level and configures their behavior. Zombie specs
	 * are contained in a tmx map file. This method places them at a desired
	 * screen position and sets the movement type of each zombie.
	 */
	private void createMomiaZombies() {

		// set momia animation
		momiaFrameCounts[0] = 6;
		momiaFrameCounts[1] = 14;
		momiaFrameCounts[2] = 8;
		momiaFrameCounts[3] = 8;

		// create momia region
		TextureRegion momiaRegion1 = new TextureRegion(spritesheet3, 0, 372, 1024, 171);

		TextureRegion momiaRegion2 = new TextureRegion(spritesheet3, 0, 543, 1024, 73);

		// The third momia strip comes from spritesheet3Bis, not spritesheet3.
		TextureRegion momiaRegion3 = new TextureRegion(spritesheet3Bis, 0, 0, 1024, 128);

		TextureRegion momiaRegion4 = new TextureRegion(spritesheet3, 0, 616, 1024, 128);

		momiaFrames[0] = momiaRegion1;
		momiaFrames[1] = momiaRegion2;
		momiaFrames[2] = momiaRegion3;
		momiaFrames[3] = momiaRegion4;

		// get map specs for zombie creation
		MapObjects zombieObjects = tiledMap.getLayers().get("crearzombies").getObjects();

		// iterate through zombie objects
		for (MapObject object : zombieObjects) {

			// first momia zombie
			if (object.getName().equals("zombiemomia1")) {

				float zombieX = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
				float zombieY = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;

				// set initial position of zombie
				spawnPosition = new Vector2(zombieX, zombieY);

				// create a momia instance
				spawnZombie2(world, player, contactListener, spawnPosition, true, 0f,
						0f, "izquierda", momiaFrames, false, "momia", 1.5f,
						momiaFrameCounts, false);

				// store spawn point for coffin placement
				spawnPoints.add(spawnPosition);
			}

			// second momia zombie
			if (object.getName().equals("zombiemomia2")) {

				float zombieX = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
				float zombieY = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;

				// set initial position of zombie
				spawnPosition = new Vector2(zombieX, zombieY);

				// create a momia instance
				spawnZombie2(world, player, contactListener, spawnPosition, true, 0f,
						0f, "izquierda", momiaFrames, false, "momia", 1.5f,
						momiaFrameCounts, false);

				// store spawn point for coffin placement
				spawnPoints.add(spawnPosition);
			}

		}

	}

	/**
	 * Removes projectiles that are out of bounds. Each {@link Projectile}
	 * found on the stage is checked and, if it is out of bounds, its body is
	 * removed and the actor is removed from the stage.
	 */
	private void removeDeadActors() {

		// iterate through all actors
		for (Actor actor : stage.getActors()) {

			// check if it is a projectile
			if (actor instanceof Projectile) {

				// check if projectile is outside boundaries
				if (((Projectile) actor).checkBounds()) {

					// remove physics body from projectile
					((Projectile) actor).removeBody();

					// remove actor from stage
					actor.addAction(Actions.removeActor());
				}
			}

		}

	}

	/**
	 * Creates the zombie boss and places it at a desired screen position.
	 */
	private void spawnBoss() {
		// The boss appears at most once per screen instance. It needs more than bossSpawnTime
		// render frames, never appears once sharedCounter is 6, and is skipped while a boss actor
		// is already on the stage.
		if (bossSpawned || frameCount <= bossSpawnTime || ZombieActor.groupIndex == 6 || stage.getActors().contains(boss, true)) {
			return;
		}
		// The boss starts at one tenth of the world width and 7.8 world units up.
		Vector2 vector = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
		boss = new Boss(world, contactListener, vector, bossRegion, assets, player);
		stage.addActor(boss);
		bossSpawned = true;
		// The boss track plays on top of levelMusic; both are stopped when the level is left.
		bossMusic.play();
	}

	final void stopMusic() {
		// The boss track is unloaded from the asset manager as well as stopped. loadSounds loads
		// it again when the next LevelScreen is built.
		if (levelMusic.isPlaying()) {
			levelMusic.stop();
		}
		if (bossMusic.isPlaying()) {
			bossMusic.stop();
		}
		assets.unload("sounds/music/calabaza.ogg");
	}

	/**
	 * Creates zombies in the level and configures their behavior. Zombie specs
	 * are contained in a tmx map file. This method places them at a desired
	 * screen position and sets the movement type of each zombie.
	 */
	private void createCerebroZombies() {

		// set cerebro animation
		cerebroFrameCounts[0] = 6;
		cerebroFrameCounts[1] = 12;
		cerebroFrameCounts[2] = 8;

		// create cerebro region
		TextureRegion cerebroRegion1 = new TextureRegion(spritesheet2, 0, 256, 1024, 171);

		TextureRegion cerebroRegion2 = new TextureRegion(spritesheet2, 0, 427, 1024, 85);

		TextureRegion cerebroRegion3 = new TextureRegion(spritesheet2, 0, 512, 1024, 128);

		TextureRegion cerebroRegion4 = new TextureRegion(spritesheet2, 512, 640, 150, 128);

		TextureRegion cerebroRegion5 = new TextureRegion(spritesheet2, 672, 640, 114, 128);

		cerebroFrames[0] = cerebroRegion1;
		cerebroFrames[1] = cerebroRegion2;
		cerebroFrames[2] = cerebroRegion3;
		cerebroFrames[3] = cerebroRegion4;
		cerebroFrames[4] = cerebroRegion5;

		// get map specs for zombie creation
		MapObjects zombieObjects = tiledMap.getLayers().get("crearzombies").getObjects();

		// iterate through zombie objects
		for (MapObject object : zombieObjects) {

			// first cerebro zombie
			if (object.getName().equals("zombiecerebro1")) {

				// cerebroScore is written before each spawnZombie2 call, which passes it to
				// setBrainCooldown. This zombie patrols from its spawn to 2.56 units to the right.
				float zombieX = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
				float zombieY = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;

				// set initial position of zombie
				spawnPosition = new Vector2(zombieX, zombieY);

				// cerebro score upon destruction
				cerebroScore = 150;

				// create a cerebro instance
				spawnZombie2(world, player, contactListener, spawnPosition, false, zombieX
						+ 0.00f, zombieX + 2.56f, "izquierda", cerebroFrames, false, "cerebro", 1.5f,
						cerebroFrameCounts, false);

				// store spawn point for coffin placement
				spawnPoints.add(spawnPosition);
			}

			// second cerebro zombie
			if (object.getName().equals("zombiecerebro2")) {

				// This zombie uses a +16 px offset, moves between x = 7.36 and its spawn x, and
				// starts "derecha".
				float zombieX = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
				float zombieY = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;

				// set initial position of zombie
				spawnPosition = new Vector2(zombieX, zombieY);

				// cerebro score upon destruction
				cerebroScore = 250;

				// create a cerebro instance
				spawnZombie2(world, player, contactListener, spawnPosition, true, 7.36f,
						zombieX + 0.00f, "derecha", cerebroFrames, false, "cerebro", 1.5f,
						cerebroFrameCounts, false);

				// store spawn point for coffin placement
				spawnPoints.add(spawnPosition);
			}

		}

	}

	/**
	 * Creates platforms and places them at a desired screen position.
	 */
	private void createPlatforms() {

		// get map specs for platform creation
		MapObjects platformObjects = tiledMap.getLayers().get("crearplataformas").getObjects();

		// iterate through platform objects
		for (MapObject object : platformObjects) {

			// create one of two different platforms
			if (object.getName().equals("plataforma1")) {

				// The platform travels vertically from 0.32 below to 3.84 above its start. For
				// example, a start y of 2.0 gives 1.68 to 5.84. Its 0.96 x 0.32 size keeps the 3:1
				// proportions of the 96 x 32 platformRegion.
				float platformX = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
				float platformY = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;

				// set initial position of the platform
				platformPosition = new Vector2(platformX, platformY);

				// instantiate a vertical platform
				platform = new MovingPlatform(world, platformPosition, platformY + 3.84f,
						platformY - 0.32f, 0.96f, 0.32f, "arriba", platformRegion, contactListener,
						-0.5f, false);
				stage.addActor(platform);

			}

			// create one of two different platforms
			if (object.getName().equals("plataforma2")) {

				float platformX = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
				float platformY = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;

				// set initial position of the platform
				platformPosition = new Vector2(platformX, platformY);

				// instantiate a vertical platform
				platform = new MovingPlatform(world, platformPosition, platformY + 3.84f,
						platformY - 0.32f, 0.96f, 0.32f, "arriba", platformRegion, contactListener,
						-0.5f, false);
				stage.addActor(platform);

			}

		}

	}

	/**
	 * Places coffins on the stage at the positions the zombies were first
	 * created.
	 */
	private void placeCoffins() {
		// currentCoffin stays non-null after the first pass, so coffins are built only once.
		// frameCount is reset here, so levelTimeLimit is measured from coffin placement.
		if (currentCoffin == null) {
			frameCount = 0;
			// One coffin is built per stored spawn point, in the order the zombies were created.
			for (Vector2 vector : spawnPoints) {
				currentCoffin = new Coffin(coffinName, world, vector, coffinRegion, coffinDeadRegion, assets);
				currentCoffin.setName("ataud");
				coffins.add(currentCoffin);
				stage.addActor(currentCoffin);
			}
		}
		// This runs every frame, so coffin opening keeps advancing after the coffins are placed.
		updateCoffins();
	}

	/**
	 * Creates all zombies for the level.
	 */
	private void createObjects() {
		// Chico zombies must be created before chica zombies, because createChicaZombies passes
		// chicoFrameCounts and only createChicoZombies fills that array.
		createChicoZombies();
		createChicaZombies();
		createTornillosZombies();
		createCerebroZombies();
		createCacerolaZombies();
		createMomiaZombies();
	}

	/**
	 * Loads the maps into Box2D bodies.
	 */
	private void loadLevelMaps() {

		// initialize all shape instances
		MapPhysics.initShapes();

		// set and get access to wall data
		String strWallTiles = ZombieGame.leftWallTag;
		// MapPhysics.initShapes above and disposeShapes below bracket every body-building call, so
		// new layers must be added between them. Each layer name serves both as the tile layer and
		// as the fixture data.
		String strWallFixt = ZombieGame.leftWallTag;

		// obtain wall bodies from map
		MapPhysics.createRectangleBodies(world, tiledMap, strWallTiles, strWallFixt, false);

		// set and get access to floor data
		String strFloorTiles = ZombieGame.groundTag;
		String strFloorFixt = ZombieGame.groundTag;

		// obtain floor bodies from map
		MapPhysics.createRectangleBodies(world, tiledMap, strFloorTiles, strFloorFixt, false);

		// set and get access to pit data
		String strPitTiles = ZombieGame.stopBubblesTag;
		String strPitFixt = ZombieGame.stopBubblesTag;

		// obtain pit bodies from map
		MapPhysics.createRectangleBodies(world, tiledMap, strPitTiles, strPitFixt, false);

		// set and get access to spikes data
		String strSpikeTiles = ZombieGame.spikesTag;
		String strSpikeFixt = ZombieGame.spikesTag;

		// obtain spike bodies from map
		MapPhysics.createRectangleBodies(world, tiledMap, strSpikeTiles, strSpikeFixt, false);

		// set and get access to ladder data
		String strLadderTiles = ZombieGame.columnTopStopTag;
		String strLadderFixt = ZombieGame.columnTopStopTag;

		// obtain ladder bodies from map
		MapPhysics.createRectangleBodies(world, tiledMap, strLadderTiles, strLadderFixt, false);

		// set and get access to bridge data
		String strBridgeTiles = ZombieGame.stopsTag;
		// Bridge bodies are the only ones built with the last flag set to true.
		String strBridgeFixt = ZombieGame.stopsTag;

		// obtain bridge bodies from map
		MapPhysics.createRectangleBodies(world, tiledMap, strBridgeTiles, strBridgeFixt, true);

		// set and get access to door data
		String strDoorTiles = ZombieGame.rightWallTag;
		String strDoorFixt = ZombieGame.rightWallTag;

		// obtain door bodies from map
		MapPhysics.createRectangleBodies(world, tiledMap, strDoorTiles, strDoorFixt, false);

		// set and get access to rope data
		String strRopeTiles = ZombieGame.ceilingTag;
		String strRopeFixt = ZombieGame.ceilingTag;

		// obtain rope bodies from map
		MapPhysics.createRectangleBodies(world, tiledMap, strRopeTiles, strRopeFixt, false);

		// set and get access to column data
		String strColumnTiles = ZombieGame.leftColumnTag;
		String strColumnFixt = ZombieGame.leftColumnTag;

		// obtain column bodies from map
		MapPhysics.createRectangleBodies(world, tiledMap, strColumnTiles, strColumnFixt, false);

		// set and get access to lever data
		String strLeverTiles = ZombieGame.lever1Tag;
		String strLeverFixt = ZombieGame.lever1Tag;

		// obtain lever bodies from map
		MapPhysics.createRectangleBodies(world, tiledMap, strLeverTiles, strLeverFixt, false);

		// set and get access to moving object data
		String strGearTiles = ZombieGame.platformsTag;
		// Moving objects are built from polylines rather than rectangles.
		String strGearFixt = ZombieGame.platformsTag;

		// obtain moving object bodies from map
		MapPhysics.createPolylineBodies(world, tiledMap, strGearTiles, strGearFixt, false);

		// dispose of all shape instances
		MapPhysics.disposeShapes();

	}

	/**
	 * Creates tornillos zombies and places them at a desired screen position.
	 */
	private void createTornillosZombies() {

		// set tornillos animation
		tornillosFrameCounts[0] = 6;
		tornillosFrameCounts[1] = 12;

		// create tornillos region
		TextureRegion tornillosReg1 = new TextureRegion(spritesheet2, 0, 0, 1024, 171);

		TextureRegion tornillosReg2 = new TextureRegion(spritesheet2, 0, 171, 1024, 85);

		// zombie assets
		tornillosFrames[0] = tornillosReg1;
		tornillosFrames[1] = tornillosReg2;

		// get map specs for zombie creation
		MapObjects zombieObjects = tiledMap.getLayers().get("crearzombies").getObjects();

		// iterate through zombie objects
		for (MapObject object : zombieObjects) {

			// first tornillos zombie
			if (object.getName().equals("zombietornillos1")) {

				float zombieX = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
				float zombieY = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;

				// set initial position of zombie
				spawnPosition = new Vector2(zombieX, zombieY);

				// create a tornillos instance
				spawnZombie2(world, player, contactListener, spawnPosition, false, 0f,
						0f, "izquierda", tornillosFrames, false, "tornillos", 1.5f,
						tornillosFrameCounts, false);

				// store spawn point for coffin placement
				spawnPoints.add(spawnPosition);
			}

			// second tornillos zombie
			if (object.getName().equals("zombietornillos2")) {

				float zombieX = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
				float zombieY = ((float) object.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;

				// set initial position of zombie
				spawnPosition = new Vector2(zombieX, zombieY);

				// create a tornillos instance
				spawnZombie2(world, player, contactListener, spawnPosition, false, 0f,
						0f, "izquierda", tornillosFrames, false, "tornillos", 1.5f,
						tornillosFrameCounts, false);

				// store spawn point for coffin placement
				spawnPoints.add(spawnPosition);
			}

		}

	}

	/**
	 * Spawns an enemy actor on the stage and adds it as an item to a linked
	 * list. The enemy is given the boundaries and speed for moving the actor
	 * between 2 points, its animation frames and its type name.
	 *
	 * @param world
	 * @param player
	 * @param contactListener
	 * @param spawnPosition
	 * @param switchDirection
	 * @param minX
	 * @param maxX
	 * @param movementType
	 */
	private void spawnZombie2(World world, Player player, CollisionListener contactListener,
			Vector2 spawnPosition, boolean switchDirection, float minX, float maxX, String movementType,
			TextureRegion[] enemyFrames, boolean isSpecial, String specialType, float zombieSpeed,
			int[] enemyFrameCounts, boolean thrustMode) {

		// instance enemy and set position and direction
		zombie = new Enemy(assets, stage, world, player, contactListener, spawnPosition, minX,
				maxX, movementType, enemyFrames, isSpecial, zombieSpeed, enemyFrameCounts, thrustMode,
				specialType);

		// give the zombie its type name
		zombie.setName(specialType);
		
		// The score fields are read here, so callers must set cerebroScore or cacerolaScore before
		// the call. Other types use neither field.
		if (specialType.equals("cerebro")) {
			zombie.setBrainCooldown(cerebroScore);
		}
		
		if (specialType.equals("cacerola")) {
			zombie.setPanCooldown(cacerolaScore);
		}

		// add zombie to a linked list
		zombies.add(zombie);

		// add zombie to stage
		stage.addActor(zombie);

	}

	/**
	 * Checks for level end conditions once the player is hurt and dying:
	 * 
	 * 1) Player is out of lives (game over). 2) Player still has lives
	 * (same level is restarted).
	 * 
	 */
	private void checkLevelEnd() {

		// player hurt
		if (contactListener.getPlayerHurt()) {

			// This runs on every frame the listener reports the player hurt, not only once.
			player.setPaused(true);
			player.setDying(true);

			if (player.dead) {
				// respawn runs before the lives check. With lives left, a fresh LevelScreen
				// restarts this same level.
				player.loseLife();

				// player died with no lives left
				if (player.getLives() == 0) {
					// lives is static on Player, so it is reset before leaving; otherwise
					// the value would carry into later screens.
					Player.lives = ZombieGame.initialLives;
					stopMusic();
					// dispose() destroys each zombie body by walking the zombies list, so the list
					// is cleared only after it.
					dispose();
					if (zombies.size() > 0) {
						zombies.clear();
					}
					game.setScreen(new GameOverScreen(game));
				} else {
					if (bossMusic.isPlaying()) {
						bossMusic.stop();
					}
					stopMusic();
					dispose();
					if (zombies.size() > 0) {
						zombies.clear();
					}
					// The new instance rebuilds the map, the world and all actors; this screen was
					// disposed just above.
					game.setScreen(new LevelScreen(game));
				}
			}
		}
	}

	// remove a row of tiles and the bodies marked for deletion
	private void clearBodiesAndTiles() {
		// This clears 13 cells, columns 6 to 18 of row 14 in the "tiles" layer, so they render
		// empty.
		TiledMapTileLayer tiledLayer = (TiledMapTileLayer) tiledMap.getLayers().get("tiles");
		for (int i = 6; i < 19; i++) {
			tiledLayer.setCell(i, 14, null);
		}

		// Bodies are copied into a local array first, so destroying them does not disturb this
		// loop.
		Array<Body> bodies = new Array<>();
		world.getBodies(bodies);
		for (Body body : bodies) {
			// The size == 2 test runs first and guards the get(1) index. Only bodies whose second
			// fixture carries "borrarplataforma" are destroyed.
			if (body.getFixtureList().size == 2 && body.getFixtureList().get(1).getUserData().equals("borrarplataforma")) {
				world.destroyBody(body);
			}
		}
	}

	/**
	 * Loads textures needed for the current level and sets their filtering.
	 * 
	 */
	private void loadTextures() {

		spritesheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
		spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
		spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
		spritesheet3Bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
		ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
		platformTexture = assets.get("gfx/plataformas/spritesheet.png", Texture.class);
		spritesheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spritesheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spritesheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spritesheet3Bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		platformTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		bundle = assets.get("location/bundle", I18NBundle.class);

		chicaRegion = new TextureRegion(spritesheet, 0, 533, 128, 128);

		chicaWideRegion = new TextureRegion(spritesheet, 0, 533, 256, 128);

		chicoRegion = new TextureRegion(spritesheet, 0, 405, 128, 128);

		chicoWideRegion = new TextureRegion(spritesheet, 0, 405, 256, 128);

		tornillosRegion = new TextureRegion(spritesheet2, 0, 640, 128, 128);

		tornillosWideRegion = new TextureRegion(spritesheet2, 0, 640, 256, 128);

		cerebroRegion = new TextureRegion(spritesheet2, 256, 640, 128, 128);

		cerebroWideRegion = new TextureRegion(spritesheet2, 256, 640, 256, 128);

		cacerolaRegion = new TextureRegion(spritesheet3, 0, 762, 128, 128);

		cacerolaWideRegion = new TextureRegion(spritesheet3, 0, 762, 256, 128);

		momiaRegion = new TextureRegion(spritesheet3, 256, 762, 128, 128);

		momiaWideRegion = new TextureRegion(spritesheet3, 256, 762, 256, 128);

		chicoDeadRegion = new TextureRegion(spritesheet, 0, 661, 128, 128);

		chicaDeadRegion = new TextureRegion(spritesheet, 128, 661, 128, 128);

		tornillosDeadRegion = new TextureRegion(spritesheet2, 0, 768, 128, 128);

		cerebroDeadRegion = new TextureRegion(spritesheet2, 128, 768, 128, 128);

		cacerolaDeadRegion = new TextureRegion(spritesheet3, 0, 890, 128, 128);

		momiaDeadRegion = new TextureRegion(spritesheet3, 128, 890, 128, 128);

	}

	/**
	 * Loads the ui skin and instantiates the stage for the current level.
	 */
	private void createStageAndSkin() {

		// load skin for the ui actors
		uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));

		// create and get a reference to the stage
		stage = new ExitKeyStage3(this, new StretchViewport(800f, 928f));

	}

	/**
	 * Creates zombies in the level and configures their behavior. Zombie specs
	 * are contained in a tmx map file. This method places them at a desired
	 * screen position and sets the movement type of each zombie.
	 */
	private void createChicaZombies() {

		// create chica region
		TextureRegion chicaRegion1 = new TextureRegion(spritesheet, 0, 206, 1024, 71);

		TextureRegion chicaRegion2 = new TextureRegion(spritesheet, 0, 277, 1024, 128);

		chicaFrames[0] = chicaRegion1;
		chicaFrames[1] = chicaRegion2;

		// get map specs for zombie creation
		MapObjects zombieObjects = tiledMap.getLayers().get("crearzombies").getObjects();

		// iterate through zombie objects
		for (MapObject object : zombieObjects) {

			// first chica zombie
			if (object.getName().equals("zombiechica1")) {

				float zombieX = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
				float zombieY = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;

				// set initial position of zombie
				spawnPosition = new Vector2(zombieX, zombieY);

				// create a chica instance
				spawnZombie2(world, player, contactListener, spawnPosition, false, 0.6f,
						zombieX + 0.00f, "izquierda", chicaFrames, false, "chica", 1.5f,
						chicoFrameCounts, false);

				// store spawn point for coffin placement
				spawnPoints.add(spawnPosition);
			}

			// second chica zombie
			if (object.getName().equals("zombiechica2")) {

				// Like the second chico, this zombie moves between x = 7.36 and its spawn x,
				// starting "derecha".
				float zombieX = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
				float zombieY = ((float) object.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;

				// set initial position of zombie
				spawnPosition = new Vector2(zombieX, zombieY);

				// create a chica instance
				spawnZombie2(world, player, contactListener, spawnPosition, true, 7.36f,
						zombieX + 0.00f, "derecha", chicaFrames, false, "chica", 1.5f,
						chicoFrameCounts, false);

				// store spawn point for coffin placement
				spawnPoints.add(spawnPosition);
			}

		}

	}

	/**
	 * Steps the physics simulation
	 */
	private void stepPhysics() {

		// The frame delta is capped at 0.25 s, so one long stall cannot add more than a quarter
		// second of physics backlog.
		float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
		accumulator += frameTime;
		// Fixed 1/60 s steps run until less than one step remains, and the rest stays in the
		// accumulator for later frames. For example, a 0.05 s frame steps three times.
		while (accumulator >= 1f / 60f) {
			accumulator -= 1f / 60f;
			// Every step advances Box2D by the same 1/60 s, with 6 velocity and 2 position
			// iterations.
			world.step(1f / 60f, 6, 2);
		}

	}

	/**
	 * Creates a {@link Player} actor at a given location and with a specific
	 * set of texture regions. Also creates the boss, coffin and platform
	 * regions taken from the same sheets.
	 */
	private void createPlayer() {

		player = null;

		TextureRegion ninja3 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);

		TextureRegion ninja5 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);

		TextureRegion ninja6 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);

		TextureRegion ninja7 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);

		TextureRegion ninja8 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);

		TextureRegion ninja2 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);

		bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);

		coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);

		coffinDeadRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

		platformRegion = new TextureRegion(platformTexture, 160, 0, 96, 32);

		playerFrames = new TextureRegion[7];

		playerFrames[0] = ninja7;
		playerFrames[1] = ninja3;
		playerFrames[2] = ninja5;
		playerFrames[3] = ninja6;
		playerFrames[4] = ninja2;
		playerFrames[6] = ninja8;

		Vector2 vector = new Vector2(playerStartX, playerStartY);

		player = new Player(world, contactListener, stage, playerFrames, vector, true,
				controls, false, assets);
		stage.addActor(player);
	}

	/**
	 * Instantiates map bodies and contact listener and gets a reference to each
	 * instance.
	 */
	private void createWorldAndMap() {

		// create controls HUD
		controls = new Hud(stage, assets, levelName, Hud.loadScore(), ninjaSheet);

		// instance and get access to the tiled map and its sizes
		mapLoader = new TmxMapLoader();

		// set and get access to a tiled map
		tiledMap = mapLoader.load(mapPath);

		// instantiate and get access to the map renderer
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

		// instantiate and set world camera combined matrix
		worldMatrix = new Matrix4(stage.getCamera().combined);
		// This copies the camera's combined matrix at creation and scales it by pixelsPerUnit, so
		// shapes in world units draw at stage scale.
		worldMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

		// instantiate and get access to the Box2DDebug renderer
		debugRenderer = new Box2DDebugRenderer();
		// Static bodies draw in opaque red in the debug renderer.
		debugRenderer.SHAPE_STATIC.set(1f, 0f, 0f, 1f);

		// instance and get access to the world
		world = new World(new Vector2(0, -10), true);

		// instance and get access to the contact listener
		contactListener = new CollisionListener();
		// One listener instance is registered with the world and handed to every actor, so contact
		// state is shared through it.
		world.setContactListener(contactListener);

	}

	/**
	 * Creates chico zombies and places them at a desired screen position.
	 */
	private void createChicoZombies() {

		// set chico animation
		chicoFrameCounts[0] = 15;
		chicoFrameCounts[1] = 10;

		// create chico region
		TextureRegion chicoRegion1 = new TextureRegion(spritesheet, 0, 0, 1024, 82);

		TextureRegion chicoRegion2 = new TextureRegion(spritesheet, 0, 82, 1024, 124);

		// zombie assets
		chicoFrames[0] = chicoRegion1;
		chicoFrames[1] = chicoRegion2;

		// get map specs for zombie creation
		MapObjects zombieObjects = tiledMap.getLayers().get("crearzombies").getObjects();

		// iterate through zombie objects
		for (MapObject object : zombieObjects) {

			// first chico zombie
			if (object.getName().equals("zombiechico1")) {

				float zombieX = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
				float zombieY = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;

				// set initial position of zombie
				spawnPosition = new Vector2(zombieX, zombieY);

				// create a chico instance
				spawnZombie2(world, player, contactListener, spawnPosition, false, 0.6f,
						zombieX + 0.00f, "izquierda", chicoFrames, false, "chico", 1.5f,
						chicoFrameCounts, false);

				// store spawn point for coffin placement
				spawnPoints.add(spawnPosition);
			}

			// second chico zombie
			if (object.getName().equals("zombiechico2")) {

				float zombieX = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
				float zombieY = ((float) object.getProperties().get("y") + 16) / ZombieGame.pixelsPerUnit;

				// set initial position of zombie
				spawnPosition = new Vector2(zombieX, zombieY);

				// create a chico instance
				spawnZombie2(world, player, contactListener, spawnPosition, true, 7.36f,
						zombieX + 0.00f, "derecha", chicoFrames, false, "chico", 1.5f,
						chicoFrameCounts, false);

				// store spawn point for coffin placement
				spawnPoints.add(spawnPosition);
			}

		}

	}

	/**
	 * Keeps characters inside the bounds of the current screen. The player is
	 * wrapped to the opposite edge; the first zombie found below the floor is
	 * moved back to the top.
	 */
	private void keepActorsInBounds() {

		// create vector zero
		Vector2 vector = Vector2.Zero;

		// check map boundaries for player
		if (player.getBodyY() < 1.4f) {
			// Writing to the vector from getPosition does not move the body; setTransform is what
			// applies the new coordinates.
			vector = player.getBody().getPosition();
			// A player below y = 1.4 reappears at y = 8.5 with a downward speed of 0.6, keeping
			// the horizontal speed.
			vector.y = 8.5f;
			player.getBody().setTransform(vector.x, vector.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
		}

		// check map boundaries for player
		if (player.getBodyX() < 0) {
			// This is a horizontal wrap. Leaving past x = 0 puts the player at x = 8, and passing
			// x = 8 puts the player at x = 0. Velocity is kept unchanged.
			vector = player.getBody().getPosition();
			vector.x = 8;
			player.getBody().setTransform(vector.x, vector.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,
					player.getBody().getLinearVelocity().y);
		}

		// check map boundaries for player
		if (player.getBodyX() > 8) {
			vector = player.getBody().getPosition();
			vector.x = 0;
			player.getBody().setTransform(vector.x, vector.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,
					player.getBody().getLinearVelocity().y);
		}

		// check map boundaries for zombie
		for (Enemy zombie : zombies) {
			Vector2 zombieVector = zombie.getBody().getPosition();
			if (zombieVector.y < 1.4f) {
				zombieVector.y = 8.5f;
				zombie.getBody().setTransform(zombieVector.x, zombieVector.y, 0);
				zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
				// Only the first fallen zombie is moved per frame; any others are moved on later
				// frames.
				break;
			}

		}

	}

	/**
	 * Loads the sound effects needed for the current level and gets a reference
	 * to each instance. The music has to be set to looping.
	 */
	private void loadSounds() {

		// get a reference to the shot sound
		if (!assets.isLoaded("sounds/sfx/shot.ogg")) {
			// finishLoading blocks until the queued file is ready. Each file is loaded only when
			// the manager lacks it, so a restart reuses what is already loaded.
			assets.load("sounds/sfx/shot.ogg", Sound.class);
			assets.finishLoading();
		}

		// load the pang sound
		if (!assets.isLoaded("sounds/sfx/pang.ogg")) {
			assets.load("sounds/sfx/pang.ogg", Sound.class);
			assets.finishLoading();
		}

		// get a reference to the level music
		if (!assets.isLoaded("sounds/music/level.ogg")) {
			assets.load("sounds/music/level.ogg", Music.class);
			assets.finishLoading();
		}

		// The boss track is loaded here whenever it is missing, which is the case after stopMusic
		// has unloaded it.
		if (!assets.isLoaded("sounds/music/calabaza.ogg")) {
			assets.load("sounds/music/calabaza.ogg", Music.class);
			assets.finishLoading();
		}

		shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
		levelMusic = assets.get("sounds/music/level.ogg", Music.class);
		levelMusic.setLooping(true);

		bossMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
		bossMusic.setLooping(true);

	}

	/**
	 * Opens ready coffins and removes the first one that has completed.
	 */
	public void updateCoffins() {
		Coffin next = null;
		for (Coffin coffin : coffins) {
			// Every ready coffin is updated and marked opened on each call. At most one completed
			// coffin is released, removed and counted per call.
			if (coffin.hit) {
				coffin.launch();
				coffin.caught = true;
				if (coffin.dead) {
					coffin.destroy();
					coffin.addAction(Actions.removeActor());
					next = coffin;
					openedCoffins += 1;
					break;
				}
			}
		}
		// The completed coffin is removed after the loop so the LinkedList is not changed during
		// its for-each.
		if (next != null) {
			coffins.remove(next);
		}
	}

	/**
	 * Turns revived dead zombies back into enemies with free movement.
	 */
	public void updateZombies() {
		ZombieActor next = null;
		for (ZombieActor dead : deadZombies) {
			// A finished entry has its flag cleared here, so it is passed over only once.
			if (!dead.revived || dead.finished) {
				dead.finished = false;
				continue;
			}
			// The position is captured before removeBody, since it comes from the body.
			Vector2 position = dead.getBody().getPosition();

			// remove body before actor
			dead.removeBody();
			dead.remove();
			if (dead.getName().compareTo("chica") == 0) {
				// The revived chica gets speed 0 and thrustMode true, unlike the other types, and
				// shares chicoFrameCounts.
				zombieType = "chica";
				zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0,
						"movimientolibre", chicaFrames, true, 0f, chicoFrameCounts, true, zombieType);
				zombie.setName("chica");
			} else if (dead.getName().compareTo("chico") == 0) {
				zombieType = "chico";
				zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0,
						"movimientolibre", chicoFrames, true, 1f, chicoFrameCounts, false, zombieType);
				zombie.setName("chico");
			} else if (dead.getName().compareTo("tornillos") == 0) {
				zombieType = "tornillos";
				zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0,
						"movimientolibre", tornillosFrames, true, 1f, tornillosFrameCounts, false, zombieType);
				zombie.setName("tornillos");
			} else if (dead.getName().compareTo("cerebro") == 0) {
				zombieType = "cerebro";
				zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0,
						"movimientolibre", cerebroFrames, true, 1f, cerebroFrameCounts, false, zombieType);
				zombie.setName("cerebro");
				
				// A value of 1 gives 150, 2 gives 200 and 3 gives 250; any other value keeps the
				// default 150.
				int randomCereS = zombie.randomInt(1, 3);
				int bScore = 150;
				switch(randomCereS) {
					 case 1: 
						 bScore = 150;
						 break;
					 case 2: bScore = 200;
					 break;
					 
					 case 3: bScore = 250;
					 break;
				}
				
				zombie.setBrainCooldown(bScore);
				
			} else if (dead.getName().compareTo("cacerola") == 0) {
				zombieType = "cacerola";
				zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0,
						"movimientolibre", cacerolaFrames, true, 1f, cacerolaFrameCounts, false, zombieType);
				zombie.setName("cacerola");
				
				// This uses the same mapping as for cerebro, passed to setPanCooldown.
				int randomCerS = zombie.randomInt(1, 3);
				int pScore = 150;
				switch(randomCerS) {
					 case 1: 
						 pScore = 150;
						 break;
					 case 2: 
						 pScore = 200;
						 break;
					 case 3: 
						 pScore = 250;
						 break;
				}
				
				zombie.setPanCooldown(pScore);
				
			} else if (dead.getName().compareTo("momia") == 0) {
				zombieType = "momia";
				zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0,
						"movimientolibre", momiaFrames, true, 1.5f, momiaFrameCounts, false, zombieType);
				zombie.setName("momia");
			}
			zombies.add(zombie);
			stage.addActor(zombie);
			next = dead;
			break;
		}
		// next holds the one entry converted in this pass. It is removed after the loop, since
		// the list cannot change during the for-each.
		if (next != null) {
			deadZombies.remove(next);
		}
	}

	/**
	 * Checks for user input events while the player is not hurt.
	 */
	public void handleControls() {

		// All movement and shooting input is ignored while the listener reports the player hurt.
		if (!contactListener.getPlayerHurt()) {

			// move player right
			if (controls.isRightHeld())
				player.moveRight();
			// move player left
			if (controls.isLeftHeld())
				player.moveLeft();

			// player jump
			if (controls.isJumpPressed())
				player.jump();

			// shoot
			if (controls.isJumpAltPressed() && !player.shooting) {
				// The press is cleared before shooting, so one tap fires one shot. player.shooting
				// blocks a new shot while one is in progress.
				controls.clearJumpAltPressed();
				player.shoot();
				shotSound.play();
			}
		}

	}

	/**
	 * Disposes of the level resources and removes all actors from the stage.
	 * On Android the score is saved.
	 */
	@Override
	public void dispose() {
		super.dispose();
		controls.dispose();
		transitioning = true;

		// dispose of resources
		mapLoader = null;
		if (tiledMap != null)
			tiledMap.dispose();
		if (mapRenderer != null)
			mapRenderer.dispose();
		if (player != null)
			player.destroyBody();
		if (boss != null)
			boss.removeBody();
		if (platform != null)
			platform.removeBody();

		// dispose of each zombie
		for (Enemy zombie : zombies) {
			// Bodies are destroyed through the zombies list, so callers empty the list only after
			// this.
			zombie.destroyBody();
		}

		// dispose of all coffins
		for (Coffin coffin : coffins) {
			coffin.destroy();
		}

		// dispose of hud
		if (hud != null)
			hud.destroy();

		// dispose of the physics world, debug renderer and skin
		world.dispose();
		debugRenderer.dispose();
		uiSkin.dispose();

		// clean up actors added to the stage
		for (Actor actor : stage.getActors()) {
			// Removal is queued as an action; stage.dispose below then clears the stage.
			actor.addAction(Actions.removeActor());
		}
		stage.dispose();

		// save the score on Android
		switch (Gdx.app.getType()) {

		// The score is saved only on Android, through ZombieGame.services.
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
	 * Render the current stage.
	 */
	@Override
	public void render(float delta) {

		super.render(delta);

		// frameCount counts render calls, not seconds; the boss delay and the level time limit
		// both use it.
		frameCount++;

		handleControls();

		// Physics steps before stage.act, so actors act on the positions from this step.
		stepPhysics();

		// act all actors
		stage.act();

		// set the tile map renderer view based on what the camera sees
		mapRenderer.setView((OrthographicCamera) stage.getCamera());

		// render the tile map
		mapRenderer.render();

		// render all map actors to the screen through the stage
		stage.draw();

		// The level end and bounds checks run after the stage has drawn this frame.
		checkLevelEnd();
		if (transitioning)
			return;
		keepActorsInBounds();

		// Zombie bookkeeping and the boss spawn are skipped while the player is dead.
		if (!player.isDying()) {
			releasePlayerZombie();
			updateDeadZombies();
			if (transitioning)
				return;
			updateZombies();
			spawnBoss();
		}

		// Projectile cleanup runs last, after every actor has acted this frame.
		removeDeadActors();
		removeFinishedEffects();

	}

	/**
	 * Adjusts the {@link Stage} viewport to the new screen size.
	 */
	@Override
	public void resize(int width, int height) {
		// Only the screen size changes; the 800 x 928 virtual size of the StretchViewport stays
		// fixed.
		stage.getViewport().setScreenSize(width, height);
	}

	@Override
	public void resume() {

		super.resume();

	}

	/**
	 * Sets input processors, makes sure the Android back key is captured and
	 * starts the level music.
	 */
	@Override
	public void show() {

		super.show();
		// The stage receives input, and the back key is captured so Android back does not leave
		// the app.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		// Level music starts on show; the boss track starts only in spawnBoss.
		levelMusic.play();

	}

	/**
	 * Removes the first dead zombie hit by a pang. Once all zombies are
	 * dead, removes the boss, places the coffins and moves on to the next
	 * level when the time limit has passed or all coffins are opened.
	 */
	public void updateDeadZombies() {
		ZombieActor next = null;
		for (ZombieActor dead : deadZombies) {
			// Each pass calls destroy() and sets finished on every zombie pending removal. Only
			// one zombie hit by a pang is taken off the stage per frame.
			if (dead.pendingRemoval) {
				dead.destroy();
				dead.finished = true;
				if (dead.hitByPang) {
					dead.removeBody();
					dead.addAction(Actions.removeActor());
					next = dead;
					break;
				}
			}
		}
		// The list is changed after the loop, because removing from a LinkedList inside its
		// for-each throws ConcurrentModificationException.
		if (next != null) {
			deadZombies.remove(next);
		}
		// This branch runs on every frame once sharedCounter is 6, so its steps repeat. The boss
		// removal acts only while boss is non-null. placeCoffins builds coffins only once.
		// clearBodiesAndTiles clears the same cells again.
		if (ZombieActor.groupIndex == 6) {
			if (boss != null) {
				boss.removeBody();
				boss.addAction(Actions.removeActor());
				boss = null;
				if (bossMusic.isPlaying()) {
					bossMusic.stop();
				}
			}
			placeCoffins();
			clearBodiesAndTiles();
			// The level ends once frameCount passes levelTimeLimit or openedCoffins reaches
			// requiredCoffins. It never ends while transitionLocked is true. Because placeCoffins
			// resets frameCount, 1500 frames at 60 fps gives about 25 seconds after the coffins
			// appear.
			if ((frameCount <= levelTimeLimit && openedCoffins != requiredCoffins) || transitionLocked) {
				return;
			}
			if (bossMusic.isPlaying()) {
				bossMusic.stop();
			}
			if (levelMusic.isPlaying()) {
				levelMusic.stop();
			}
			// The same rule applies here: dispose() walks the zombies list first, and the list is
			// cleared afterwards.
			dispose();
			if (zombies.size() > 0) {
				zombies.clear();
			}
			game.setScreen(new LoadingScreen(game, nextLevelName));
		}
	}

	/**
	 * Replaces the first disabled zombie with a dead zombie actor of the same
	 * type and clears the disabled flag of the remaining zombies.
	 */
	public void releasePlayerZombie() {
		// Only the first disabled zombie is handled per call. Removing it from the list is allowed
		// because the loop breaks right after.
		for (Enemy zombie : zombies) {
			if (!zombie.disabled) {
				continue;
			}
			// The position is read before the body is destroyed.
			Vector2 position = zombie.getBody().getPosition();
			zombie.destroyBody();
			zombie.addAction(Actions.removeActor());
			if (zombie.getName().compareTo("chica") == 0) {
				releasedZombie = new ZombieActor(world, contactListener, position, chicaRegion, chicaWideRegion, chicaDeadRegion, assets, zombieDuration, zombieSpeed);
				releasedZombie.setName("chica");
			} else if (zombie.getName().compareTo("chico") == 0) {
				releasedZombie = new ZombieActor(world, contactListener, position, chicoRegion, chicoWideRegion, chicoDeadRegion, assets, zombieDuration, zombieSpeed);
				releasedZombie.setName("chico");
			} else if (zombie.getName().compareTo("tornillos") == 0) {
				releasedZombie = new ZombieActor(world, contactListener, position, tornillosRegion, tornillosWideRegion, tornillosDeadRegion, assets, zombieDuration, zombieSpeed);
				releasedZombie.setName("tornillos");
			} else if (zombie.getName().compareTo("cerebro") == 0) {
				releasedZombie = new ZombieActor(world, contactListener, position, cerebroRegion, cerebroWideRegion, cerebroDeadRegion, assets, zombieDuration, zombieSpeed);
				releasedZombie.setName("cerebro");
			} else if (zombie.getName().compareTo("cacerola") == 0) {
				releasedZombie = new ZombieActor(world, contactListener, position, cacerolaRegion, cacerolaWideRegion, cacerolaDeadRegion, assets, zombieDuration, zombieSpeed);
				releasedZombie.setName("cacerola");
			} else if (zombie.getName().compareTo("momia") == 0) {
				releasedZombie = new ZombieActor(world, contactListener, position, momiaRegion, momiaWideRegion, momiaDeadRegion, assets, zombieDuration, zombieSpeed);
				releasedZombie.setName("momia");
			}
			// The new ZombieActor joins deadZombies, where updateDeadZombies removes it or
			// updateZombies revives it.
			deadZombies.add(releasedZombie);
			stage.addActor(releasedZombie);
			if (zombie != null) {
				zombies.remove(zombie);
			}
			// After one release, every remaining zombie is re-enabled, so other disabled flags
			// from the same frame are cleared.
			Iterator<Enemy> iterator = zombies.iterator();
			while (iterator.hasNext()) {
				iterator.next().disabled = false;
			}
			break;
		}
	}

}
