/*
 * Runs one playable level of the zombie platformer. The constructor loads sounds and sprite
 * sheets, then builds the stage, the Box2D world, the player, the map-placed platforms and
 * enemies, and the static map collision bodies; the order matters because each step reads fields
 * that earlier steps set. Each render frame handles input, advances physics in fixed 1/60 s steps
 * and draws the tiled map under the stage. It then checks for death, moves stray bodies back into
 * the playfield and runs the enemy life cycle: a disabled Enemy becomes a ZombieActor corpse, and
 * a revived corpse becomes a free-moving Enemy again. After bossSpawnTime frames a boss appears;
 * once the static ZombieActor.groupIndex reaches killGoal the boss is removed, coffins appear at
 * the recorded spawn points, and the level hands over to a LoadingScreen for the next map.
 */
package com.elratec.halloweenzombie.exitdialogs;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Hud;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Platform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ProjectileActor;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.control.MapPhysics;
import com.elratec.halloweenzombie.screens.BaseScreen;
import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.elratec.halloweenzombie.screens.LoadingScreen;
import com.badlogic.gdx.Application.ApplicationType;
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
 * All level state lives in fields, so the constructor's setup calls and the per-frame helpers
 * communicate only through them; of the private helpers, only spawnZombie takes arguments.
 */
public class ZombieLevelScreen extends BaseScreen {

	// Box2d physics simulation
	private World physicsWorld;
	/**
	 * Created in createWorld and released in dispose.
	 */
	private Box2DDebugRenderer debugRenderer;
	/**
	 * Installed on the world in createWorld; its getPlayerHurt result both locks out input in
	 * handleInput and starts the death sequence in checkEndOfLevel.
	 */
	private CollisionListener contactListener;

	// Utility variables
	private Matrix4 cameraMatrix;
	/**
	 * The on-screen control Hud, built in createWorld and handed to the Player, so createWorld
	 * must run before createPlayer; handleInput polls it every frame.
	 */
	private com.elratec.halloweenzombie.control.Hud controls;
	/**
	 * Public, and built in createStage as a ZombieLevelExitStage that receives this screen; every
	 * actor in the level is added to it.
	 */
	public Stage stage;
	/**
	 * This initialiser runs after super(game) returns, so super.game is already set. The manager
	 * comes from the game object rather than this screen, which is why loadSounds checks isLoaded
	 * before queueing anything.
	 */
	private final AssetManager assets = super.game.getAssets();
	private TmxMapLoader mapLoader;
	private OrthogonalTiledMapRenderer mapRenderer;
	/**
	 * Loaded in createWorld; the spawn methods read its "crearzombies" and "crearmuelles" object
	 * layers, so it must exist before spawnPlatforms and spawnAllZombies run.
	 */
	private TiledMap tiledMap; // level map
	/**
	 * Public; it stays null until spawnBoss creates the boss and is set back to null when
	 * updateCorpses removes the boss after the minions are cleared.
	 */
	public Boss currentBoss = null;
	private Texture spritesheet;
	private Texture spritesheet2;
	private Texture spritesheet3;
	private Texture spritesheet3bis;
	private Hud effects;
	private Sound shotSound;
	/**
	 * Level track, started in show and stopped on game over, on a lost life and on level
	 * completion.
	 */
	Music looped;
	private Music loopedBoss;

	// Texture regions and animations
	private TextureRegion chicoRegion;
	private TextureRegion chicoWideRegion;
	private TextureRegion chicoDeadRegion;
	private TextureRegion chicaRegion;
	private TextureRegion chicaWideRegion;
	private TextureRegion chicaDeadRegion;
	private TextureRegion tornilloRegion;
	private TextureRegion tornilloWideRegion;
	private TextureRegion tornilloDeadRegion;
	private TextureRegion cerebroRegion;
	private TextureRegion cerebroWideRegion;
	private TextureRegion cerebroDeadRegion;
	private TextureRegion cacerolaRegion;
	private TextureRegion cacerolaWideRegion;
	private TextureRegion cacerolaDeadRegion;
	private TextureRegion momiaRegion;
	private TextureRegion momiaWideDeadRegion;
	private TextureRegion momiaDeadRegion;
	/**
	 * These three are cut from ninjaSheet in createPlayer, not loadTextures; the wide one is given
	 * to Boss and the other two to every Coffin.
	 */
	private TextureRegion coffinWideRegion;
	private TextureRegion coffinRegion;
	private TextureRegion coffinAltRegion;

	// Spritesheets
	private Texture ninjaSheet;

	private TextureRegion[] playerFrames;
	/**
	 * Each array is sized to the number of regions its spawn method stores; spawn and revive code
	 * pass the same array objects, so revived enemies use the same frames as map-placed ones.
	 */
	private TextureRegion[] chicoFrames = new TextureRegion[2];
	private TextureRegion[] chicaFrames = new TextureRegion[2];
	private TextureRegion[] tornilloFrames = new TextureRegion[2];
	private TextureRegion[] cerebroFrames = new TextureRegion[5];
	private TextureRegion[] cacerolaFrames = new TextureRegion[5];
	private TextureRegion[] momiaFrames = new TextureRegion[4];

	// Zombie sprites and spawn points
	private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
	private Enemy currentZombie;
	/**
	 * Corpses created by createCorpses; updateCorpses and convertCorpsesToZombies each take at
	 * most one out per call.
	 */
	private LinkedList<ZombieActor> corpses = new LinkedList<ZombieActor>();
	private ZombieActor currentCorpse;
	/**
	 * Each map-placed enemy position is recorded here, and spawnCoffins later creates one coffin
	 * per entry; a map with ten named spawn objects gives ten coffins.
	 */
	private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
	/**
	 * Scratch field reassigned with a new Vector2 before every spawn, so each position stored in
	 * spawnPoints is a separate object.
	 */
	private Vector2 spawnPosition;

	private boolean levelFinished = false;

	private final int bossSpawnTime = 3450; // frames before the boss appears
	/**
	 * Compared both with the static ZombieActor.groupIndex, which ends the minion phase and blocks
	 * the boss, and with killCount, which lets the level end before the coffin delay runs out.
	 */
	private final int killGoal = 7;
	/**
	 * Incremented by updateCoffins each time a dead coffin is destroyed.
	 */
	private int killCount = 0;

	private MovingPlatform hud = null;

	/**
	 * Only read in updateCorpses, where the level change happens only while this is false.
	 */
	boolean transitioning = false;

	// Corpse parameters
	private final float corpseSpeed = 6f;
	private final float corpseLifetime = 1.5f;

	// Player starting position
	private final float playerStartY = 1.7f;
	private final float playerStartX = 0.7f;

	/**
	 * Passed to the control Hud in createWorld.
	 */
	private final String levelCode = "33 3-4";
	/**
	 * Loaded synchronously by TmxMapLoader in createWorld.
	 */
	private final String mapPath = "gfx/tmx/level33/level33_3.tmx";
	private final int shotLimit = 30;
	/**
	 * Handed to LoadingScreen when the level is completed.
	 */
	private final String nextLevelName = "level33_4";
	private final String storyLevelName = "historialevel31";

	private final String coffinName = "ataud";
	/**
	 * Counted in frames from the moment spawnCoffins first runs, because that call resets
	 * frameCounter to zero.
	 */
	private final int coffinSpawnDelay = 1500;

	Skin uiSkin;

	private String spawnName = "";
	/**
	 * Set by the spawn method just before each spawnZombie call, which reads it as the cooldown;
	 * the assignment must stay ahead of that call or the enemy gets the previous value.
	 */
	private int cerebroScore = 0;
	private int cacerolaScore = 0;

	// Enemy health (higher value = more shots required)
	private int[] chicoHitPoints = new int[2];
	private int[] tornilloHitPoints = new int[2];
	private int[] cerebroHitPoints = new int[3];
	private int[] cacerolaHitPoints = new int[3];
	private int[] momiaHitPoints = new int[4];

	/**
	 * Incremented once per render call. It counts frames since the level started until the first
	 * spawnCoffins call resets it, and frames since the coffins appeared after that.
	 */
	private int frameCounter = 0;

	/**
	 * Fetched from the asset manager in loadTextures.
	 */
	I18NBundle levelStrings;

	/**
	 * Kept alongside the inherited game field and used for every setScreen call.
	 */
	ZombieGame game;

	/**************************************************
	 **************************************************
	 * CONSTRUCTOR, SHOW, HIDE, PAUSE AND RESUME METHODS
	 **************************************************
	 **************************************************/

	public ZombieLevelScreen(final ZombieGame game) {
		// Setup order matters. Textures are loaded first because createWorld builds the control
		// Hud from ninjaSheet and createPlayer cuts frames from it. The stage must exist before
		// the world, since the Hud and cameraMatrix read it. The player must exist before
		// platforms and enemies, which receive it, and the map loaded in createWorld feeds all the
		// spawn steps.
		super(game);
		this.game = game;
		// Continuous rendering makes render run every frame, so frameCounter advances steadily and
		// the frame-based timers hold.
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();
		// The static counter is reset because static state survives screen changes, including the
		// restart that follows a lost life.
		ZombieActor.groupIndex = 0;

		loadSounds();

		loadTextures();

		createStage();
		createWorld();
		createPlayer();

		spawnPlatforms();

		spawnAllZombies();

		loadLevelObjects();

	}

	/**************************************************
	 **************************************************
	 * LOAD LEVEL OBJECTS METHODS
	 **************************************************
	 **************************************************/

	private void spawnBrainZombies() {

		// Hit points and the five regions cut from spritesheet2 are set before the map scan, so
		// every enemy spawned below receives the filled arrays.
		cerebroHitPoints[0] = 6;
		cerebroHitPoints[1] = 12;
		cerebroHitPoints[2] = 8;

		final TextureRegion cerebroWalkFrame1 = new TextureRegion(spritesheet2, 0, 256,
				1024, 171);
		final TextureRegion cerebroWalkFrame2 = new TextureRegion(spritesheet2, 0, 427,
				1024, 85);

		final TextureRegion cerebroDeadFrame1 = new TextureRegion(spritesheet2, 0, 512,
				1024, 128);
		final TextureRegion cerebroDeadFrame2 = new TextureRegion(spritesheet2, 512, 640,
				150, 128);
		final TextureRegion cerebroDeadFrame3 = new TextureRegion(spritesheet2, 672, 640,
				114, 128);

		cerebroFrames[0] = cerebroWalkFrame1;
		cerebroFrames[1] = cerebroWalkFrame2;
		cerebroFrames[2] = cerebroDeadFrame1;
		cerebroFrames[3] = cerebroDeadFrame2;
		cerebroFrames[4] = cerebroDeadFrame3;

		// Scans the spawn layer by object name. Each object named zombiecerebro1 or zombiecerebro2
		// spawns one enemy, so two objects with the same name spawn two, and every position is
		// also kept for coffins.
		for (final MapObject spawnObject : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (spawnObject.getName().equals("zombiecerebro1")) {
				// Map object coordinates are in pixels. A pixel offset is added before dividing by
				// pixelsPerUnit: for an object at x = 100, the zombie is placed at 114 /
				// pixelsPerUnit metres.
				final float spawnX = ((Float) spawnObject.getProperties().get(
						"x") + 14)
						/ ZombieGame.pixelsPerUnit;
				final float spawnY = ((Float) spawnObject.getProperties().get(
						"y") + 6)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				// This kind gets a cooldown of 150 and the second kind gets 250; the value must be
				// set before spawnZombie reads it.
				cerebroScore = 150;
				spawnZombie(physicsWorld, player, contactListener,
						spawnPosition, false, 0.0f, 0.0f, "izquierda", cerebroFrames,
						false, "cerebro", 1.5f, cerebroHitPoints, false);
				spawnPoints.add(spawnPosition);

			}
			if (spawnObject.getName().equals("zombiecerebro2")) {
				final float spawnX = ((Float) spawnObject.getProperties().get(
						"x") + 16)
						/ ZombieGame.pixelsPerUnit;
				final float spawnY = ((Float) spawnObject.getProperties().get(
						"y") + 6)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				cerebroScore = 250;
				// Runs AI moving "derecha", with its left bound fixed at 7.36 metres and its right
				// bound at its own spawn x.
				spawnZombie(physicsWorld, player, contactListener,
						spawnPosition, true, 7.36f, spawnX,
						"derecha", cerebroFrames, false, "cerebro", 1.5f, cerebroHitPoints, false);
				spawnPoints.add(spawnPosition);

			}
		}

	}

	/**
	 * Mummies use four hit-point values, and their frames come from both spritesheet3 and
	 * spritesheet3bis.
	 */
	private void spawnMummies() {
		momiaHitPoints[0] = 6;
		momiaHitPoints[1] = 14;
		momiaHitPoints[2] = 8;
		momiaHitPoints[3] = 8;

		final TextureRegion momiaWalkFrame1 = new TextureRegion(spritesheet3, 0,
				372, 1024, 171);
		final TextureRegion momiaWalkFrame2 = new TextureRegion(spritesheet3, 0,
				543, 1024, 73);

		final TextureRegion momiaDeadFrame1 = new TextureRegion(spritesheet3bis,
				0, 0, 1024, 128);
		final TextureRegion momiaDeadFrame2 = new TextureRegion(spritesheet3, 0,
				616, 1024, 128);

		momiaFrames[0] = momiaWalkFrame1;
		momiaFrames[1] = momiaWalkFrame2;
		momiaFrames[2] = momiaDeadFrame1;
		momiaFrames[3] = momiaDeadFrame2;

		for (final MapObject spawnObject : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (spawnObject.getName().equals("zombiemomia1")) {
				final float spawnX = ((Float) spawnObject.getProperties().get(
						"x") + 14)
						/ ZombieGame.pixelsPerUnit;
				final float spawnY = ((Float) spawnObject.getProperties().get(
						"y") + 6)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				// Patrols from its spawn x to 0.9 m to the right; spawned at x = 3.0 it gets the
				// range 3.0 to 3.9.
				spawnZombie(physicsWorld, player, contactListener,
						spawnPosition, true, spawnX, spawnX + 0.9f,
						"izquierda", momiaFrames, false, "momia", 1.5f, momiaHitPoints,
						false);
				spawnPoints.add(spawnPosition);

			}
			if (spawnObject.getName().equals("zombiemomia2")) {
				final float spawnX = ((Float) spawnObject.getProperties().get(
						"x") + 14)
						/ ZombieGame.pixelsPerUnit;
				final float spawnY = ((Float) spawnObject.getProperties().get(
						"y") + 6)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				// The second mummy kind also runs AI, but its range is 0 to 0.
				spawnZombie(physicsWorld, player, contactListener,
						spawnPosition, true, 0.0f, 0.0f, "izquierda", momiaFrames,
						false, "momia", 1.5f, momiaHitPoints, false);
				spawnPoints.add(spawnPosition);

			}
		}

	}

	/**************************************************
	 **************************************************
	 * REMOVE BULLETS AND CLEAN STAGE
	 **************************************************
	 **************************************************/

	private void removeDefeatedEnemies() {
		// Handles every Projectile whose checkBounds returns true. Its body is freed at once, but
		// the actor only receives a removeActor action, so the stage's actor array is not changed
		// while this loop walks it; the actor leaves on a later stage.act.
		for (final Actor bullet : stage.getActors()) {
			if (bullet instanceof Projectile) {
				if (((Projectile) bullet).checkBounds()) {
					((Projectile) bullet).removeBody();
					bullet.addAction(Actions.removeActor());
				}
			}
		}
	}

	/**************************************************
	 **************************************************
	 * SPAWN BOSS AFTER A DELAY
	 **************************************************
	 **************************************************/

	private boolean bossSpawned = false;

	/**
	 * Creates at most one Boss, since bossSpawned stays true afterwards. Three conditions must all
	 * hold: frameCounter past bossSpawnTime (3450 frames, 57.5 s at 60 frames per second), the
	 * minion counter below its goal, and no boss already on the stage. Because spawnCoffins resets
	 * frameCounter only after groupIndex reaches killGoal, that reset cannot bring the boss in
	 * later.
	 */
	private void spawnBoss() {

		// check if enough time has passed since start of level
		if (!bossSpawned && frameCounter > bossSpawnTime
				&& ZombieActor.groupIndex != killGoal
				&& !stage.getActors().contains(currentBoss, true)) {
			// The boss is placed a tenth of the world width from the left edge at 7.8 m height;
			// with a width of 8 units, that is x = 0.8.
			final Vector2 bossPosition = new Vector2(ZombieGame.widthUnit / 10.0f,
					7.8f);

			currentBoss = new Boss(physicsWorld, contactListener,
					bossPosition, coffinWideRegion, assets, player);
			stage.addActor(currentBoss);
			bossSpawned = true;

			// The boss track is started here; updateCorpses and the death handling stop it.
			loopedBoss.play();
		}

	}

	/**************************************************
	 **************************************************
	 * SPAWN PLATFORMS
	 **************************************************
	 **************************************************/

	private void spawnPlatforms() {

		// Each object named muelle1 or muelle2 becomes a Platform with the two 48 by 64 regions at
		// x 512 and 560 of ninjaSheet. The two kinds differ only in the last argument, 8.2 or
		// 11.0. x is shifted by 18 pixels before conversion, and y is not shifted.
		for (final MapObject spawnObject : tiledMap.getLayers().get("crearmuelles").getObjects()) {
			if (spawnObject.getName().equals("muelle1")) {
				final float spawnX = ((Float) spawnObject.getProperties().get(
						"x") + 18)
						/ ZombieGame.pixelsPerUnit;
				final float spawnY = ((Float) spawnObject.getProperties().get(
						"y"))
						/ ZombieGame.pixelsPerUnit;
				final Vector2 platformPoint = new Vector2(spawnX, spawnY);
				final TextureRegion platformUp = new TextureRegion(ninjaSheet,
						512, 448, 48, 64);
				final TextureRegion platformDown = new TextureRegion(ninjaSheet,
						560, 448, 48, 64);
				final Platform platform1 = new Platform(assets, physicsWorld,
						contactListener, platformPoint, platformUp,
						platformDown, player, 8.2f);
				stage.addActor(platform1);

			}
			if (spawnObject.getName().equals("muelle2")) {
				final float spawnX = ((Float) spawnObject.getProperties().get(
						"x") + 18)
						/ ZombieGame.pixelsPerUnit;
				final float spawnY = ((Float) spawnObject.getProperties().get(
						"y"))
						/ ZombieGame.pixelsPerUnit;
				final Vector2 platformPoint = new Vector2(spawnX, spawnY);
				final TextureRegion platformUp = new TextureRegion(ninjaSheet,
						512, 448, 48, 64);
				final TextureRegion platformDown = new TextureRegion(ninjaSheet,
						560, 448, 48, 64);
				final Platform platform1 = new Platform(assets, physicsWorld,
						contactListener, platformPoint, platformUp,
						platformDown, player, 11.0f);
				stage.addActor(platform1);

			}
		}
	}

	/**************************************************
	 **************************************************
	 * UNLOAD BOSS MUSIC AND STOP MUSIC
	 **************************************************
	 **************************************************/

	final void unloadLevelAssets() {
		// Stops whichever tracks are playing, then unloads only the boss track. The level track
		// stays loaded, so loadSounds on the next screen finds it and skips reloading it.
		if (looped.isPlaying()) {
			looped.stop();
		}
		if (loopedBoss.isPlaying()) {
			loopedBoss.stop();
		}
		assets.unload("sounds/music/calabaza.ogg");
	}

	/**************************************************
	 **************************************************
	 * SPAWN COFFINS
	 **************************************************
	 **************************************************/

	private Coffin lastCoffin = null;

	private void spawnCoffins() {

		// lastCoffin is null only until the first coffin exists, so coffins are created once, one
		// per spawn point. The same branch resets frameCounter so that coffinSpawnDelay counts
		// from this moment; with no spawn points, lastCoffin stays null and the reset repeats on
		// every call.
		if (lastCoffin == null) {
			frameCounter = 0;
			for (final Vector2 coffinPoint : spawnPoints) {

				lastCoffin = new Coffin(coffinName, physicsWorld,
						coffinPoint, coffinRegion, coffinAltRegion, assets);
				lastCoffin.setName(coffinName);
				coffins.add(lastCoffin);
				stage.addActor(lastCoffin);
			}
		}

		// Runs on every call, including the first, so newly created coffins are checked in the
		// same frame.
		updateCoffins();
	}

	/**************************************************
	 **************************************************
	 * SPAWN ALL ZOMBIES
	 **************************************************
	 **************************************************/

	private void spawnAllZombies() {

		// The call order fixes the order of the zombies list and spawnPoints. spawnChicoZombies
		// must come before spawnChicaZombies, because the chica spawns use the chicoHitPoints it
		// fills.
		spawnChicoZombies();
		spawnChicaZombies();
		spawnTornilloZombies();
		spawnBrainZombies();
		spawnCacerolaZombies();
		spawnMummies();
	}

	/**************************************************
	 **************************************************
	 * LOAD LEVEL OBJECTS
	 **************************************************
	 **************************************************/

	private void loadLevelObjects() {

		// initShapes and disposeShapes bracket all body creation; each call below builds static
		// bodies from the map objects under one tag.
		MapPhysics.initShapes();

		// Load visible floors
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.groundTag, ZombieGame.groundTag, false);

		// Load visible walls
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);

		// Load visible stairs
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);

		// Load visible columns
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);

		// Load visible platforms
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.platformsTag, ZombieGame.platformsTag, false);

		// The stops layer is the only one built with the last argument true.
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.stopsTag, ZombieGame.stopsTag, true);

		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);

		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);

		// The platforms tag is read a second time, here through createPolylineBodies, after its
		// rectangles were built above.
		MapPhysics.createPolylineBodies(physicsWorld, tiledMap,
				ZombieGame.platformsTag, ZombieGame.platformsTag, false);

		MapPhysics.disposeShapes();
	}

	/**************************************************
	 **************************************************
	 * SPAWN ZOMBIES
	 **************************************************
	 **************************************************/

	private void spawnTornilloZombies() {
		// This type uses only two hit-point values and two frames; both of its spawn kinds are
		// created without AI and with a 0 to 0 range.
		tornilloHitPoints[0] = 6;
		tornilloHitPoints[1] = 12;

		final TextureRegion tornilloWalkFrame1 = new TextureRegion(spritesheet2, 0, 0,
				1024, 171);
		final TextureRegion tornilloWalkFrame2 = new TextureRegion(spritesheet2, 0, 171,
				1024, 85);

		tornilloFrames[0] = tornilloWalkFrame1;
		tornilloFrames[1] = tornilloWalkFrame2;

		for (final MapObject spawnObject : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (spawnObject.getName().equals("zombietornillos1")) {
				final float spawnX = ((Float) spawnObject.getProperties().get(
						"x") + 14)
						/ ZombieGame.pixelsPerUnit;
				// The y offset is 5 pixels for the first kind and 1 pixel for the second.
				final float spawnY = ((Float) spawnObject.getProperties().get(
						"y") + 5)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);

				spawnZombie(physicsWorld, player, contactListener,
						spawnPosition, false, 0.0f, 0.0f, "izquierda",
						tornilloFrames, false, "tornillos", 1.5f,
						tornilloHitPoints, false);
				spawnPoints.add(spawnPosition);

			}
			if (spawnObject.getName().equals("zombietornillos2")) {
				final float spawnX = ((Float) spawnObject.getProperties().get(
						"x") + 16)
						/ ZombieGame.pixelsPerUnit;
				final float spawnY = ((Float) spawnObject.getProperties().get(
						"y") + 1)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				spawnZombie(physicsWorld, player, contactListener,
						spawnPosition, false, 0.0f, 0.0f, "izquierda",
						tornilloFrames, false, "tornillos", 1.5f,
						tornilloHitPoints, false);
				spawnPoints.add(spawnPosition);

			}
		}
	}

	/**
	 * Builds one Enemy from the parameters and names it with zombieName, because createCorpses and
	 * convertCorpsesToZombies pick regions and frames by that name. Only "cerebro" and "cacerola"
	 * receive a cooldown, taken from cerebroScore or cacerolaScore. The enemy is then registered
	 * both in zombies and on the stage.
	 */
	private void spawnZombie(final World world, final Player player,
			final CollisionListener listener, final Vector2 position,
			final boolean runAI, final float leftRange, final float rightRange,
			final String movementDirection, final TextureRegion[] bitmapArray,
			final boolean canJump, final String zombieName,
			final float customYOffset,
			final int[] hitPoints,
			final boolean isGhost) {
		currentZombie = new Enemy(assets, stage, world, player, listener,
				position, leftRange, rightRange, movementDirection,
				bitmapArray, canJump, customYOffset, hitPoints, isGhost,
				zombieName);
		currentZombie.setName(zombieName);

		if (zombieName.equals("cerebro")) {
			currentZombie.setBrainCooldown(cerebroScore);
		}

		if (zombieName.equals("cacerola")) {
			currentZombie.setPanCooldown(cacerolaScore);
		}
		zombies.add(currentZombie);
		stage.addActor(currentZombie);

	}

	private void checkEndOfLevel() {
		// Once the contact listener reports the player hurt, the player is paused and set dying on
		// every frame until its dead flag turns true. Only then is a life taken and one of the two
		// branches below chosen.
		if (contactListener.getPlayerHurt()) {

			player.setPaused(true);
			player.setDying(true);
			if (player.dead == true) {
				player.loseLife();
				if (player.getLives() == 0) {// game over

					// The static lives count is put back to the lives a game starts with, because
					// static state survives into the next screen.
					Player.lives = ZombieGame.initialLives;

					// Music is stopped and the boss track unloaded before dispose frees the world
					// and stage; the return lets render stop at its disposed check.
					unloadLevelAssets();
					dispose();

					if (zombies.size() > 0) {
						zombies.clear();
					}

					game.setScreen(new GameOverScreen(game));
					return;
				} else {// another chance
					// Another life remains, so the level restarts from scratch: a new
					// ZombieLevelScreen reruns the whole constructor, including the groupIndex
					// reset.
					if (loopedBoss.isPlaying()) {
						loopedBoss.stop();
					}

					unloadLevelAssets();
					dispose();

					if (zombies.size() > 0) {
						zombies.clear();
					}

					game.setScreen(new ZombieLevelScreen(game));

				}
			}

		}

	}

	/**************************************************
	 **************************************************
	 * LOAD TEXTURES AND TILED MAP
	 **************************************************
	 **************************************************/

	private void loadTextures() {

		// Load spritesheets via shared AssetManager
		spritesheet = assets.get("gfx/zombisprite/spritesheet.png",
				Texture.class);
		// All sheets come from the shared AssetManager with get, so they must already be loaded by
		// an earlier screen.
		spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png",
				Texture.class);
		spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png",
				Texture.class);
		spritesheet3bis = assets.get("gfx/zombisprite/spritesheet3bis.png",
				Texture.class);
		ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
		// Linear filtering is set on each sheet so that sprites scaled by the StretchViewport are
		// sampled smoothly.
		spritesheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spritesheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spritesheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spritesheet3bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Load localized string bundle
		levelStrings = assets.get("location/bundle", I18NBundle.class);

		// Load regions for zombies
		// Chicas zombie
		chicaRegion = new TextureRegion(spritesheet, 0, 533, 128, 128);
		chicaWideRegion = new TextureRegion(spritesheet, 0, 533, 256, 128);
		// Chicos zombie
		chicoRegion = new TextureRegion(spritesheet, 0, 405, 128, 128);
		chicoWideRegion = new TextureRegion(spritesheet, 0, 405, 256, 128);
		// Tornillos zombie
		tornilloRegion = new TextureRegion(spritesheet2, 0, 640, 128, 128);
		tornilloWideRegion = new TextureRegion(spritesheet2, 0, 640, 256, 128);
		// Brain zombie
		cerebroRegion = new TextureRegion(spritesheet2, 256, 640, 128, 128);
		cerebroWideRegion = new TextureRegion(spritesheet2, 256, 640, 256, 128);
		// Pan zombie
		cacerolaRegion = new TextureRegion(spritesheet3, 0, 762, 128, 128);
		cacerolaWideRegion = new TextureRegion(spritesheet3, 0, 762, 256, 128);
		// Mummy zombie
		momiaRegion = new TextureRegion(spritesheet3, 256, 762, 128, 128);
		momiaWideDeadRegion = new TextureRegion(spritesheet3, 256, 762, 256,
				128);

		// Load zombie death regions
		// Chicos zombie death
		chicoDeadRegion = new TextureRegion(spritesheet, 0, 661, 128, 128);
		// Chicas zombie death
		chicaDeadRegion = new TextureRegion(spritesheet, 128, 661, 128, 128);
		// Tornillos zombie death
		tornilloDeadRegion = new TextureRegion(spritesheet2, 0, 768, 128, 128);
		// Brain zombie death
		cerebroDeadRegion = new TextureRegion(spritesheet2, 128, 768, 128, 128);
		// Pan zombie death
		cacerolaDeadRegion = new TextureRegion(spritesheet3, 0, 890, 128, 128);
		// Mummy zombie death
		momiaDeadRegion = new TextureRegion(spritesheet3, 128, 890, 128, 128);

	}

	private void createStage() {
		// The skin is read from an internal file and disposed in dispose.
		uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
		// The stage works in a fixed 800 by 928 virtual area that StretchViewport stretches to the
		// window, without keeping the aspect ratio.
		stage = new ZombieLevelExitStage(this, new StretchViewport(800.0f,
				928.0f));
	}

	/**************************************************
	 **************************************************
	 * SPAWN ZOMBIES AT DESIGNATED POINTS
	 **************************************************
	 **************************************************/

	private void spawnChicaZombies() {

		// Only two walk regions are cut for this type; chicoHitPoints is reused rather than a
		// separate array.
		final TextureRegion chicaWalkFrame1 = new TextureRegion(spritesheet, 0,
				206, 1024, 71);
		final TextureRegion chicaWalkFrame2 = new TextureRegion(spritesheet, 0,
				277, 1024, 128);

		chicaFrames[0] = chicaWalkFrame1;
		chicaFrames[1] = chicaWalkFrame2;

		for (final MapObject spawnObject : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (spawnObject.getName().equals("zombiechica1")) {
				final float spawnX = ((Float) spawnObject.getProperties().get(
						"x") + 14)
						/ ZombieGame.pixelsPerUnit;
				final float spawnY = ((Float) spawnObject.getProperties().get(
						"y") + 5)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				// The first chica kind is the only map spawn created with isGhost true; it has no
				// AI.
				spawnZombie(physicsWorld, player, contactListener,
						spawnPosition, false, 0.0f, 0.0f, "izquierda",
						chicaFrames, false, "chica", 1.5f, chicoHitPoints,
						true);
				spawnPoints.add(spawnPosition);

			}

			if (spawnObject.getName().equals("zombiechica2")) {
				final float spawnX = ((Float) spawnObject.getProperties().get(
						"x") + 16)
						/ ZombieGame.pixelsPerUnit;
				final float spawnY = ((Float) spawnObject.getProperties().get(
						"y") + 1)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				// The second kind runs AI moving "derecha", with a 0 to 0 range.
				spawnZombie(physicsWorld, player, contactListener,
						spawnPosition, true, 0.0f, 0.0f, "derecha",
						chicaFrames, false, "chica", 1.5f, chicoHitPoints,
						false);
				spawnPoints.add(spawnPosition);

			}
		}

	}

	/**************************************************
	 **************************************************
	 * STEP PHYSICS WORLD AND STAGE
	 **************************************************
	 **************************************************/

	private float accumulator = 0;

	private void stepPhysics() {

		// Takes at most one fixed 1/60 s step per render call. Frame time is clamped to 0.25 s, so
		// a 0.5 s stall adds only 0.25 s to the accumulator. Any backlog then drains one step per
		// frame while new frame time keeps arriving.
		float delta = Gdx.graphics.getDeltaTime();
		// control the pace required for box2d physics
		accumulator += Math.min(delta, 0.25f);

		if (accumulator >= 1 / 60f) {
			accumulator -= 1 / 60f;
			// The step uses 6 velocity iterations and 2 position iterations.
			physicsWorld.step(1 / 60f, 6, 2);
		}

	}

	/**************************************************
	 **************************************************
	 * CREATE PLAYER INSTANCES
	 **************************************************
	 **************************************************/

	public Player player;

	private void createPlayer() {
		// Player frames and the coffin and boss regions are cut from ninjaSheet here. createPlayer
		// must therefore run before spawnBoss or spawnCoffins can use those regions.
		player = null;

		final TextureRegion chicoWalkFrame1 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
		final TextureRegion chicoWalkFrame2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
		final TextureRegion chicoWalkFrame3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
		final TextureRegion chicoDie = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
		
		final TextureRegion chicoVictory = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
		final TextureRegion chicoIdle = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
		coffinWideRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
		coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
		coffinAltRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
		
		// Indexes 0 to 4 and 6 are filled, in the order the Player constructor receives them.
		playerFrames = new TextureRegion[7];

		playerFrames[0] = chicoDie;
		playerFrames[1] = chicoWalkFrame1;
		playerFrames[2] = chicoWalkFrame2;
		playerFrames[3] = chicoWalkFrame3;
		playerFrames[4] = chicoIdle;
		playerFrames[6] = chicoVictory;

		final Vector2 playerPosition = new Vector2(playerStartX, playerStartY);

		// Receives controls, so createWorld must already have built it.
		player = new Player(physicsWorld, contactListener, stage,
				playerFrames, playerPosition, true, controls, false, assets);
		stage.addActor(player);

	}

	/**************************************************
	 **************************************************
	 * CREATE WORLD AND BACKGROUND
	 **************************************************
	 **************************************************/

	private void createWorld() {

		// The control Hud is created before the map and starts from the score returned by the
		// static Hud.loadScore.
		controls = new com.elratec.halloweenzombie.control.Hud(stage, assets,
				levelCode, com.elratec.halloweenzombie.control.Hud.loadScore(),
				ninjaSheet);
		// Creating Map
		mapLoader = new TmxMapLoader();
		tiledMap = mapLoader.load(mapPath);
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
		// The matrix copies the stage camera's combined matrix and scales it by pixelsPerUnit,
		// so a world position of 1 m maps to pixelsPerUnit stage pixels.
		cameraMatrix = new Matrix4(stage.getCamera().combined);
		cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);
		debugRenderer = new Box2DDebugRenderer();
		// The debug renderer draws static fixtures in opaque red.
		debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

		// Creating Physics World
		physicsWorld = new World(new Vector2(0.0f, -10f), true);
		// The world has downward gravity of 10 m/s² and allows bodies to sleep. The listener is
		// attached before any body exists, so every contact is reported to it.
		contactListener = new CollisionListener();
		physicsWorld.setContactListener(contactListener);
	}

	/**************************************************
	 **************************************************
	 * SPAWN ZOMBIES AT DESIGNATED POINTS
	 **************************************************
	 **************************************************/

	private void spawnChicoZombies() {
		// The two chico values also serve every chica, spawned and revived.
		chicoHitPoints[0] = 15;
		chicoHitPoints[1] = 10;

		final TextureRegion chicoWalkFrame1 = new TextureRegion(spritesheet, 0, 0, 1024, 82);
		final TextureRegion chicoWalkFrame2 = new TextureRegion(spritesheet, 0, 82, 1024, 124);

		chicoFrames[0] = chicoWalkFrame1;
		chicoFrames[1] = chicoWalkFrame2;

		for (final MapObject spawnObject : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (spawnObject.getName().equals("zombiechico1")) {
				final float spawnX = ((Float) spawnObject.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
				final float spawnY = ((Float) spawnObject.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				
				// Patrols from 1.1 m left of its spawn x up to the spawn x; spawned at x = 3.0 it
				// gets 1.9 to 3.0. It is the only chico kind with a negative y offset.
				spawnZombie(physicsWorld, player, contactListener,
						spawnPosition, false, spawnX - 1.1f, spawnX, "izquierda",
						chicoFrames, false, "chico", -1.5f,
						chicoHitPoints, false);
				spawnPoints.add(spawnPosition);

			}
			if (spawnObject.getName().equals("zombiechico2")) {
				final float spawnX = ((Float) spawnObject.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
				// The second chico kind is shifted 16 pixels up, more than any other spawn.
				final float spawnY = ((Float) spawnObject.getProperties().get("y") + 16) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				// Runs AI moving "derecha", with the same 7.36 m left bound as the second cerebro
				// kind.
				spawnZombie(physicsWorld, player, contactListener,
						spawnPosition, true, 7.36f, spawnX,
						"derecha", chicoFrames, false, "chico", 1.5f,
						chicoHitPoints, false);
				spawnPoints.add(spawnPosition);

			}

		}
	}

	/**************************************************
	 **************************************************
	 * KEEP OBJECTS WITHIN THE MAP BOUNDARIES
	 **************************************************
	 **************************************************/

	private void keepBodiesInBounds() {
		final Vector2 force = Vector2.Zero;

		// A player who falls below y = 1.4 m is moved back to y = 8.5 m with a downward speed of
		// 0.6 m/s, keeping its horizontal speed, so it drops back in from the top.
		if (player.getBodyY() < 1.4f) {

			final Vector2 pos = player.getBody().getPosition();

			pos.y = 8.5f;

			player.getBody().setTransform(pos.x, pos.y, 0);

			player.getBody().setLinearVelocity(
					player.getBody().getLinearVelocity().x, -0.6f);
		}

		// Leaving past the left edge places the player at x = 8.0, and past 8.0 at x = 0, so the
		// player wraps horizontally; a player at x = -0.1 reappears at 8.0 with its velocity
		// unchanged.
		if (player.getBodyX() < 0) {

			final Vector2 pos = player.getBody().getPosition();

			pos.x = 8.0f;

			player.getBody().setTransform(pos.x, pos.y, 0);

			player.getBody().setLinearVelocity(
					player.getBody().getLinearVelocity().x,
					player.getBody().getLinearVelocity().y);
		}

		if (player.getBodyX() > 8.0f) {

			final Vector2 pos = player.getBody().getPosition();

			pos.x = 0;

			player.getBody().setTransform(pos.x, pos.y, 0);

			player.getBody().setLinearVelocity(
					player.getBody().getLinearVelocity().x,
					player.getBody().getLinearVelocity().y);
		}

		// Enemies use the same fall test but get a downward speed of 1.5 m/s. The loop stops after
		// the first one moved, so at most one enemy is moved per frame.
		for (final Enemy obj : zombies) {
			final Vector2 pos = obj.getBody().getPosition();
			if (pos.y < 1.4f) {
				pos.y = 8.5f;
				obj.getBody().setTransform(pos.x, pos.y, 0);

				obj.getBody().setLinearVelocity(
						obj.getBody().getLinearVelocity().x, -1.5f);
				break;
			}

		}

	}

	/**************************************************
	 **************************************************
	 * LOAD LEVEL SOUNDS AND MUSIC
	 **************************************************
	 **************************************************/

	private void loadSounds() {

		// Each sound is loaded only when the shared manager lacks it, and finishLoading blocks
		// until it is ready, so the get calls below always find their asset.
		if (!assets.isLoaded("sounds/sfx/shot.ogg")) {
			assets.load("sounds/sfx/shot.ogg", Sound.class);
			assets.finishLoading();
		}

		if (!assets.isLoaded("sounds/sfx/pang.ogg")) {
			assets.load("sounds/sfx/pang.ogg", Sound.class);
			assets.finishLoading();
		}

		if (!assets.isLoaded("sounds/music/level.ogg")) {
			assets.load("sounds/music/level.ogg", Music.class);
			assets.finishLoading();
		}

		if (!assets.isLoaded("sounds/music/calabaza.ogg")) {
			assets.load("sounds/music/calabaza.ogg", Music.class);
			assets.finishLoading();
		}

		shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);

		// Both tracks are set to loop before either is played in show or spawnBoss.
		looped = assets.get("sounds/music/level.ogg", Music.class);
		looped.setLooping(true);
		loopedBoss = assets.get("sounds/music/calabaza.ogg", Music.class);
		loopedBoss.setLooping(true);

	}

	/**************************************************
	 **************************************************
	 * REMOVE FINISHED EFFECTS
	 **************************************************
	 **************************************************/

	private void removeFinishedEffects() {
		// Every ProjectileActor that reports isHit is destroyed now and queued for removal by
		// action, for the same iteration reason as removeDefeatedEnemies.
		for (final Actor effect : stage.getActors()) {
			if (effect instanceof ProjectileActor) {
				if (((ProjectileActor) effect).isHit()) {
					((ProjectileActor) effect).destroy();
					effect.addAction(Actions.removeActor());
				}
			}
		}
	}

	/**************************************************
	 **************************************************
	 * SPAWN ZOMBIES AT DESIGNATED POINTS
	 **************************************************
	 **************************************************/

	private void spawnCacerolaZombies() {
		// Three hit-point values and five regions, all from spritesheet3, are prepared before the
		// scan.
		cacerolaHitPoints[0] = 6;
		cacerolaHitPoints[1] = 14;
		cacerolaHitPoints[2] = 8;

		final TextureRegion cacerolaWalkFrame1 = new TextureRegion(spritesheet3,
				0, 0, 1024, 171);
		final TextureRegion cacerolaWalkFrame2 = new TextureRegion(spritesheet3,
				0, 171, 1024, 73);

		final TextureRegion cacerolaDeadFrame1 = new TextureRegion(spritesheet3,
				0, 244, 1024, 128);
		final TextureRegion cacerolaDeadFrame2 = new TextureRegion(spritesheet3,
				512, 762, 178, 128);
		final TextureRegion cacerolaDeadFrame3 = new TextureRegion(spritesheet3,
				690, 762, 114, 128);

		cacerolaFrames[0] = cacerolaWalkFrame1;
		cacerolaFrames[1] = cacerolaWalkFrame2;
		cacerolaFrames[2] = cacerolaDeadFrame1;
		cacerolaFrames[3] = cacerolaDeadFrame2;
		cacerolaFrames[4] = cacerolaDeadFrame3;

		for (final MapObject spawnObject : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (spawnObject.getName().equals("zombiecacerola1")) {
				final float spawnX = ((Float) spawnObject.getProperties().get(
						"x") + 14)
						/ ZombieGame.pixelsPerUnit;
				final float spawnY = ((Float) spawnObject.getProperties().get(
						"y") + 6)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				// As with cerebro, the cooldown is 150 for the first kind and 250 for the second,
				// assigned just before spawnZombie reads it.
				cacerolaScore = 150;
				// Runs AI from 0.9 m left of its spawn x up to the spawn x; at x = 2.0 the range
				// is 1.1 to 2.0.
				spawnZombie(physicsWorld, player, contactListener,
						spawnPosition, true, spawnX - 0.9f, spawnX, "izquierda",
						cacerolaFrames, false, "cacerola", -1.5f,
						cacerolaHitPoints, false);
				spawnPoints.add(spawnPosition);

			}
			if (spawnObject.getName().equals("zombiecacerola2")) {
				final float spawnX = ((Float) spawnObject.getProperties().get(
						"x") + 14)
						/ ZombieGame.pixelsPerUnit;
				final float spawnY = ((Float) spawnObject.getProperties().get(
						"y") + 6)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				cacerolaScore = 250;
				spawnZombie(physicsWorld, player, contactListener,
						spawnPosition, false, 0.0f, 0.0f, "izquierda",
						cacerolaFrames, false, "cacerola", -1.5f,
						cacerolaHitPoints, false);
				spawnPoints.add(spawnPosition);

			}
		}
	}

	/**************************************************
	 **************************************************
	 * UPDATE COFFINS
	 **************************************************
	 **************************************************/

	public void updateCoffins() {
		// Every hit coffin is launched and marked caught on every call. A dead coffin is
		// destroyed, queued for removal and counted in killCount. The loop breaks after one
		// removal and the list is changed only after the loop, because removing inside a for-each
		// would throw ConcurrentModificationException.
		Coffin remove = null;
		for (final Coffin coffin : coffins) {

			if (coffin.hit) {
				coffin.launch();
				coffin.caught = true;
				if (coffin.dead) {
					coffin.destroy();
					coffin.addAction(Actions.removeActor());
					remove = coffin;
					killCount++;
					break;
				}
			}
		}
		if (remove != null) {
			coffins.remove(remove);
			remove = null;
		}
	}

	/**************************************************
	 **************************************************
	 * UPDATE AND CONVERT CORPSES
	 **************************************************
	 **************************************************/

	public void convertCorpsesToZombies() {
		// Replaces the first corpse that is revived and not finished with a free-moving Enemy at
		// the corpse's position, at most one per call.
		ZombieActor remove = null;
		for (final ZombieActor corpse : corpses) {
			if (corpse.revived && !corpse.finished) {
				// The position is read before removeBody, while the corpse's body still exists.
				final Vector2 revivePosition = corpse.getBody().getPosition();
				corpse.removeBody();
				corpse.remove();

				// Revived enemies use "movimientolibre" with a 0 to 0 range and can jump. The
				// revived chica keeps isGhost true and a 0 y offset, while the others use 1.0, and
				// the mummy 1.5.
				if (corpse.getName().compareTo("chica") == 0) {// chica
					spawnName = "chica";
					currentZombie = new Enemy(assets, stage, physicsWorld,
							player, contactListener, revivePosition, 0.0f,
							0.0f, "movimientolibre", chicaFrames, true, 0.0f,
							chicoHitPoints, true, spawnName);
					currentZombie.setName("chica");
				} else {// not chica
					if (corpse.getName().compareTo("chico") == 0) {
						spawnName = "chico";
						currentZombie = new Enemy(assets, stage,
								physicsWorld, player, contactListener,
								revivePosition, 0.0f, 0.0f, "movimientolibre",
								chicoFrames, true, 1.0f, chicoHitPoints,
								false, spawnName);
						currentZombie.setName("chico");
					} else {// not chico
						if (corpse.getName().compareTo("tornillos") == 0) {
							spawnName = "tornillos";
							currentZombie = new Enemy(assets, stage,
									physicsWorld, player, contactListener,
									revivePosition, 0.0f, 0.0f,
									"movimientolibre", tornilloFrames, true,
									1.0f, tornilloHitPoints, false, spawnName);
							currentZombie.setName("tornillos");
						} else {// not tornillos
							if (corpse.getName().compareTo("cerebro") == 0) {
								spawnName = "cerebro";
								currentZombie = new Enemy(assets, stage,
										physicsWorld, player, contactListener,
										revivePosition, 0.0f, 0.0f,
										"movimientolibre", cerebroFrames, true,
										1.0f, cerebroHitPoints, false,
										spawnName);
								currentZombie.setName("cerebro");

								// The random result picks the cooldown: 1 gives 150, 2 gives 200
								// and 3 gives 250; any other result keeps the initial 150.
								final int rCerebro = currentZombie
										.randomInt(1, 3);
								int cerebroCooldown = 150;
								switch (rCerebro) {
								case 1:
									cerebroCooldown = 150;
									break;
								case 2:
									cerebroCooldown = 200;
									break;
								case 3:
									cerebroCooldown = 250;
									break;
								}

								currentZombie
										.setBrainCooldown(cerebroCooldown);
							} else {// not cerebro
								if (corpse.getName().compareTo("cacerola") == 0) {
									spawnName = "cacerola";
									currentZombie = new Enemy(assets, stage,
											physicsWorld, player,
											contactListener, revivePosition,
											0.0f, 0.0f, "movimientolibre",
											cacerolaFrames, true, 1.0f,
											cacerolaHitPoints, false, spawnName);
									currentZombie.setName("cacerola");

									final int rCacerola = currentZombie
											.randomInt(1, 3);
									int cacerolaCooldown = 150;
									switch (rCacerola) {
									case 1:
										cacerolaCooldown = 150;
										break;
									case 2:
										cacerolaCooldown = 200;
										break;
									case 3:
										cacerolaCooldown = 250;
										break;
									}

									currentZombie
											.setPanCooldown(cacerolaCooldown);
								} else {// not cacerola
									if (corpse.getName().compareTo("momia") == 0) {
										spawnName = "momia";
										currentZombie = new Enemy(assets, stage,
												physicsWorld, player,
												contactListener, revivePosition,
												0.0f, 0.0f, "movimientolibre",
												momiaFrames, true, 1.5f,
												momiaHitPoints, false, spawnName);
										currentZombie.setName("momia");
									}

								}
							}
						}
					}
				}
				// The new enemy joins zombies and the stage, and the loop breaks so the corpses
				// list can be changed after it.
				zombies.add(currentZombie);
				stage.addActor(currentZombie);
				remove = corpse;
				break;
			} else {// not ready to revive
				// Any corpse that does not revive on this call has finished cleared, so the flag
				// set by updateCorpses lasts only until this loop reaches that corpse.
				corpse.finished = false;

			}

		}
		if (remove != null) {
			corpses.remove(remove);
			remove = null;
		}
	}

	/**************************************************
	 **************************************************
	 * INPUT HANDLING AND ENEMY MOVEMENT
	 **************************************************
	 **************************************************/

	public void handleInput() {

		// All input is ignored while the contact listener reports the player hurt.
		if (!contactListener.getPlayerHurt()) {

			if (controls.isRightHeld()) {
				player.moveRight();
			}

			if (controls.isLeftHeld()) {
				player.moveLeft();
			}

			if (controls.isJumpPressed()) {
				player.jump();
			}

			// The alternate button fires only when the player is not jumping. Its pressed flag is
			// cleared only when a shot is actually fired, and each shot plays the shot sound.
			if (controls.isJumpAltPressed()) {
				if (!player.isJumping()) {
					controls.clearJumpAltPressed();
					player.shoot();
					shotSound.play();
				}
			}

		}
	}

	/**************************************************
	 **************************************************
	 * DISPOSE AND LIFECYCLE
	 **************************************************
	 **************************************************/

	@Override
	public void dispose() {
		// Actors are not removed at once. Each one gets a removeActor action, and stage.dispose then
		// clears the stage.
		super.dispose();

		// The map and its renderer are disposed only when they were created.
		mapLoader = null;

		if (tiledMap != null) {
			tiledMap.dispose();
		}
		if (mapRenderer != null) {
			mapRenderer.dispose();
		}
		// Bodies are destroyed before physicsWorld.dispose below, because they belong to that
		// world.
		if (player != null) {
			player.destroyBody();
		}
		if (currentBoss != null) {
			currentBoss.removeBody();
		}
		if (hud != null) {
			hud.removeBody();
		}

		for (final Enemy zombie : zombies) {
			zombie.destroyBody();
		}

		for (final Coffin coffin : coffins) {
			coffin.destroy();
		}
		if (effects != null) {
			effects.destroy();
		}

		// The world is disposed after every body above has been destroyed.
		physicsWorld.dispose();
		debugRenderer.dispose();
		uiSkin.dispose();

		// Each remaining actor gets a removeActor action before the stage itself is disposed.
		for (final Actor actor : stage.getActors()) {
			actor.addAction(Actions.removeActor());
		}
		stage.dispose();

		// On Android only, the final score from the control Hud is pushed to ZombieGame.services
		// as coins.
		if (Gdx.app.getType() == ApplicationType.Android) {
			ZombieGame.services.setCoins(com.elratec.halloweenzombie.control.Hud.getScore());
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

	@Override
	public void render(float delta) {
		// The frame order matters. Input and physics run before stage.act, so actors read updated
		// body positions, and the map is drawn before stage.draw, so actors appear on top.
		super.render(delta);

		frameCounter++;

		handleInput();

		stepPhysics();

		stage.act();

		// The map renderer follows the stage camera, so map and actors scroll together.
		mapRenderer.setView((OrthographicCamera) stage.getCamera());
		mapRenderer.render();

		stage.draw();

		// checkEndOfLevel may dispose this screen and switch to another, so the disposed check
		// stops the frame before the freed world or stage is touched.
		checkEndOfLevel();
		if (disposed) {
			return;
		}

		keepBodiesInBounds();

		if (!player.isDying()) { // only convert as long as player is alive

			// Corpses are created, then updated; updateCorpses can complete the level and dispose
			// the screen, hence the second check before conversion and the boss timer.
			createCorpses();
			updateCorpses();
			if (disposed) {
				return;
			}
			convertCorpsesToZombies();

			// spawn the boss once after a delay
			spawnBoss();
		}

		removeDefeatedEnemies(); // remove bullets
		removeFinishedEffects(); // remove finished effects
	}

	@Override
	public void resize(int width, int height) {
		// Only the screen size is passed to the viewport.
		stage.getViewport().setScreenSize(width, height);
	}

	@Override
	public void resume() {
		super.resume();
	}

	/**
	 * For a corpse marked pendingRemoval, destroy is called and finished is set on every call.
	 * Only a corpse that was also hit by the pang is removed, at most one per call, and the list
	 * is changed after the loop.
	 */
	public void updateCorpses() {
		ZombieActor remove = null;
		for (final ZombieActor corpse : corpses) {

			if (corpse.pendingRemoval) {
				corpse.destroy();
				corpse.finished = true;
				if (corpse.hitByPang) {

					corpse.removeBody();
					corpse.addAction(Actions.removeActor());
					remove = corpse;
					break;
				}
			}

		}
		if (remove != null) {
			corpses.remove(remove);
			remove = null;
		}

		if (ZombieActor.groupIndex == killGoal) {// minions killed, spawn
			// coffins
			if (currentBoss != null) {
				// Once the minion goal is reached, the boss body is removed, its actor is queued
				// for removal and its music stops; the null check makes this happen once.
				currentBoss.removeBody();
				currentBoss.addAction(Actions.removeActor());
				currentBoss = null;
				if (loopedBoss.isPlaying()) {
					loopedBoss.stop();
				}
			}
			// Coffins are created on the first call after the goal is reached and updated on every
			// call after that.
			spawnCoffins();
			// The level ends coffinSpawnDelay frames after the coffins appear, or earlier once
			// killCount reaches killGoal. For example, after the reset, frame 1501 ends the level
			// even if no coffin was destroyed.
			if (frameCounter > coffinSpawnDelay || killCount == killGoal) {
				if (!transitioning)// complete level
				{
					if (loopedBoss.isPlaying()) {
						loopedBoss.stop();
					}

					if (looped.isPlaying()) {
						looped.stop();
					}

					// Both tracks are stopped and the screen disposed before LoadingScreen is
					// given nextLevelName; render then stops at its disposed check.
					dispose();

					if (zombies.size() > 0) {
						zombies.clear();
					}

					game.setScreen(new LoadingScreen(game,
							nextLevelName));
				}
			}

		}
	}

	@Override
	public void show() {
		super.show();
		// The stage receives all input, and the back key is caught so the system does not handle
		// it.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);

		// The level track starts only here, when the screen is shown.
		looped.play();
	}

	public void createCorpses() {
		// Turns the first disabled enemy into a corpse of its type, at most one per call.
		for (final Enemy zombie : zombies) {

			if (zombie.disabled)
			{
				// The position is read before destroyBody, while the body still exists; the actor
				// itself is only queued for removal.
				final Vector2 deadPosition = zombie.getBody().getPosition();
				zombie.destroyBody();
				zombie.addAction(Actions.removeActor());
				// Each type gets its own standing, wide and dead regions, plus the values 6 and
				// 1.5, and keeps its name so convertCorpsesToZombies can revive it as the same
				// type.
				if (zombie.getName().compareTo("chica") == 0) {// dead is chica
					currentCorpse = new ZombieActor(physicsWorld,
							contactListener, deadPosition, chicaRegion,
							chicaWideRegion, chicaDeadRegion, assets, 6f,
							1.5f);
					currentCorpse.setName("chica");
				} else {// not chica
					if (zombie.getName().compareTo("chico") == 0) {// dead is
						// chico
						currentCorpse = new ZombieActor(physicsWorld,
								contactListener, deadPosition, chicoRegion,
								chicoWideRegion, chicoDeadRegion, assets, 6f,
								1.5f);
						currentCorpse.setName("chico");
					} else {// not chico
						if (zombie.getName().compareTo("tornillos") == 0) {// dead
							// is
							// tornillos
							currentCorpse = new ZombieActor(physicsWorld,
									contactListener, deadPosition,
									tornilloRegion, tornilloWideRegion,
									tornilloDeadRegion, assets,
									6f, 1.5f);
							currentCorpse.setName("tornillos");
						} else {// not tornillos
							if (zombie.getName().compareTo("cerebro") == 0) {// is
								currentCorpse = new ZombieActor(physicsWorld,
										contactListener, deadPosition,
										cerebroRegion, cerebroWideRegion,
										cerebroDeadRegion, assets, 6f,
										1.5f);
								currentCorpse.setName("cerebro");
							} else {// not cerebro
								if (zombie.getName().compareTo("cacerola") == 0) {// is
									currentCorpse = new ZombieActor(
											physicsWorld, contactListener,
											deadPosition, cacerolaRegion,
											cacerolaWideRegion,
											cacerolaDeadRegion, assets, 6f,
											1.5f);
									currentCorpse.setName("cacerola");
								} else {// not cacerola
									if (zombie.getName().compareTo("momia") == 0) {// is
										currentCorpse = new ZombieActor(
												physicsWorld, contactListener,
												deadPosition, momiaRegion,
												momiaWideDeadRegion,
												momiaDeadRegion, assets,
												6f, 1.5f);
										currentCorpse.setName("momia");
									}
								}
							}
						}
					}
				}

				corpses.add(currentCorpse);
				stage.addActor(currentCorpse);

				if (zombie != null) {
					zombies.remove(zombie);
				}
				// After one conversion, every remaining enemy's disabled flag is cleared, so other
				// enemies disabled in the same frame must be disabled again to become corpses.
				for (final Enemy disable : zombies) {
					// reset the flag on the remaining zombies
					disable.disabled = false;
				}
				// The loop breaks because zombies was just changed, and continuing a for-each over
				// it would throw ConcurrentModificationException.
				break;
			}

		}
	}

}
