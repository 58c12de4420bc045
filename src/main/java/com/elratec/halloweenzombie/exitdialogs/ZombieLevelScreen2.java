/*
 * Runs one platform level in libGDX. The constructor loads sounds and textures, builds the stage,
 * the Box2D world and the tiled map, then places the player, platforms and enemies from the map's
 * object layers. Each render reads input, advances physics by at most one fixed step and draws the
 * map under the stage. Actors then move through a cycle: a disabled Enemy becomes a ZombieActor, a
 * revived ZombieActor becomes an Enemy again, and a removed ZombieActor is dropped. The lists
 * enemies, zombies, spawnPoints and coffins, plus frameCounter and the static
 * ZombieActor.groupIndex, are the state these steps share. When groupIndex reaches requiredKills,
 * coffins appear and the level later switches to a LoadingScreen; a lost life restarts this
 * screen, and losing the last life shows GameOverScreen.
 */
package com.elratec.halloweenzombie.exitdialogs;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Platform;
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
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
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

public class ZombieLevelScreen2 extends BaseScreen {
	/**
	 * Frame count after which spawnBoss may add the boss; render counts frames, so at 60 frames
	 * per second this is 57.5 seconds.
	 */
	private final int bossSpawnTime = 3450;
	/**
	 * Target for two counters: the static ZombieActor.groupIndex, which starts the coffin phase,
	 * and kills, which ends the level.
	 */
	private final int requiredKills = 7;
	/**
	 * Coffins destroyed by advanceCoffin; updateZombies compares it with requiredKills.
	 */
	private int kills = 0;
	public Stage stage;
	public Player player;
	/**
	 * Set by spawnBoss and set back to null by updateZombies when the coffin phase begins; dispose
	 * removes its body only while it is non-null.
	 */
	public Boss boss = null;
	private Hud controls;
	private com.elratec.halloweenzombie.actor.Hud overlay;
	private TiledMap tiledMap;
	private OrthogonalTiledMapRenderer mapRenderer;
	private TmxMapLoader mapLoader;
	/**
	 * Simulation time in seconds not yet spent by stepPhysics, carried from one frame to the next.
	 */
	private float accumulator = 0;
	private TextureRegion[] ninjaFrames;
	/**
	 * Overwritten by each spawn method, which creates a new Vector2 every time, so the entries
	 * already stored in spawnPoints are not disturbed.
	 */
	private Vector2 spawnPosition;
	private Texture ninjaSheet;

	/**
	 * These frame arrays are filled by the matching spawn methods during construction and reused
	 * by convertEnemies, so the spawns must run before any conversion.
	 */
	private TextureRegion[] chicoFrames = new TextureRegion[2];
	private TextureRegion[] chicaFrames = new TextureRegion[2];
	private TextureRegion[] tornillosFrames = new TextureRegion[2];
	private TextureRegion[] cerebroFrames = new TextureRegion[5];
	private TextureRegion[] cacerolaFrames = new TextureRegion[5];
	private TextureRegion[] momiaFrames = new TextureRegion[4];
	private final float walkSpeed = 6.0f;
	private final float launchSpeed = 1.5f;
	private TextureRegion chicoSprite;
	private TextureRegion chicoWide;
	private TextureRegion chicoFrame;
	private TextureRegion chicaSprite;
	private TextureRegion chicaFrame;
	private TextureRegion chicaWide;
	private TextureRegion tornillosFrame;
	private TextureRegion cerebroFrame;
	private TextureRegion cerebroSprite;
	private TextureRegion cerebroWide;
	private TextureRegion cerebroWideFrame;
	private TextureRegion cerebroStrikeFrame;
	private TextureRegion cerebroStrikeWide;
	private TextureRegion cacerolaFrame;
	private TextureRegion cacerolaWide;
	private TextureRegion momiaWide;
	private TextureRegion momiaFrame;
	private TextureRegion momiaStrikeFrame;

	private Texture sheet1;
	private Texture sheet2;
	private Texture sheet3;
	private Texture sheet3Bis;
	/**
	 * Holds the last coffin created by respawnCoffin; once it is non-null, respawnCoffin stops
	 * creating coffins.
	 */
	private Coffin coffin = null;
	private World physicsWorld;
	/**
	 * Most recent Enemy built; spawnEnemy and convertEnemies configure it right after
	 * construction.
	 */
	private Enemy lastEnemy;
	/**
	 * Filled by the spawn methods and passed to each Enemy of that kind. The same array object
	 * goes to every enemy of a kind, later conversions included, and chica enemies are given
	 * chicoSpawnCounts.
	 */
	private int[] chicoSpawnCounts = new int[2];
	private int[] tornillosSpawnCounts = new int[2];
	private int[] cerebroSpawnCounts = new int[3];
	private int[] cacerolaSpawnCounts = new int[3];
	private int[] momiaSpawnCounts = new int[4];
	/**
	 * Player start in world units; the start y of 1.7 lies above the 1.4 floor that
	 * fixPlayerPosition enforces.
	 */
	private final float playerStartX = 0.7f;
	private final float playerStartY = 1.7f;
	private TextureRegion ninjaBar;
	private CollisionListener contactListener;
	private final String levelLabel = "33 2-4";
	private MovingPlatform effect = null;
	private final String tmxPath = "gfx/tmx/level33/level33_2.tmx";
	private final int maxFrames = 30;
	private final String nextLevel = "level33_3";
	private final String historyKey = "historialevel31";
	private final String coffinKey = "ataud";
	/**
	 * Live enemies. convertToZombies moves entries to zombies and convertEnemies moves them back,
	 * each at most one per frame.
	 */
	private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
	private LinkedList<ZombieActor> zombies = new LinkedList<ZombieActor>();
	/**
	 * Start position of each enemy placed from the map, in the order the spawn methods run;
	 * respawnCoffin puts one coffin at each.
	 */
	private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
	private ZombieActor lastZombie;
	private String lastSpawnName = "";
	private Sound shotSound;
	Music levelMusic;
	private Music coffinMusic;
	private Matrix4 cameraMatrix;
	private Box2DDebugRenderer debugRenderer;
	/**
	 * Frames allowed once coffins exist. respawnCoffin resets frameCounter when it creates them,
	 * so at 60 frames per second the level ends 25 seconds later even if kills is still short of
	 * requiredKills.
	 */
	private final int timeLimit = 1500;
	ZombieGame game;
	/**
	 * Cooldowns that spawnEnemy reads for cerebro and cacerola enemies, so each spawn method sets
	 * them before calling it.
	 */
	private int cerebroDelay = 0, cacerolaDelay = 0;
	private TextureRegion coffinFrame, coffinFrameAlt;
	Skin uiSkin;
	boolean levelDone = false;
	I18NBundle bundle;
	/**
	 * Makes spawnBoss one-shot. Nothing in this class clears it, so a removed boss does not come
	 * back.
	 */
	private boolean bossSpawned = false;

	/**
	 * Incremented once per render, and reset to 0 when the coffins are created.
	 */
	private int frameCounter = 0;
	private boolean ready = false;
	/**
	 * Field initializers run after super(game) returns, so super.game is read only after the
	 * BaseScreen constructor has finished.
	 */
	private final AssetManager assets = super.game.getAssets();

	public ZombieLevelScreen2(ZombieGame game) {
		super(game);

		this.game = game;
		// Continuous rendering makes render run on every frame, which frameCounter and the physics
		// step depend on.
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();
		// groupIndex is static and shared by every ZombieActor. checkLevelEnd builds a new
		// instance of this screen after a lost life, so the count is reset here to start again
		// from zero.
		ZombieActor.groupIndex = 0;
		loadAudio();
		loadTextures();
		// Order matters. createUi makes the stage that createWorld hands to the Hud and copies the
		// camera from. createPlayer needs the world, the contact listener and the controls. The
		// spawn methods need the map, the textures and the player.
		createUi();
		createWorld();
		createPlayer();
		spawnBridges();
		loadSpawnPoints();
		loadMapSounds();

	}

	/**
	 * Places the cacerola enemies named in the crearzombies layer. Map coordinates are pixels: 14
	 * is added to x and 6 to y before dividing by pixelsPerUnit, so an object at x = 100 ends up
	 * at 114 / pixelsPerUnit units. The counts and frames are set first because spawnEnemy hands
	 * them to each Enemy.
	 */
	private void spawnCacerolas() {
		final String defaultDirection = "izquierda";
		cacerolaSpawnCounts[0] = 6;
		cacerolaSpawnCounts[1] = 14;
		cacerolaSpawnCounts[2] = 8;
		TextureRegion frame1 = new TextureRegion(sheet3, 0, 0, 1024, 171);
		TextureRegion frame2 = new TextureRegion(sheet3, 0, 171, 1024, 73);
		TextureRegion frame3 = new TextureRegion(sheet3, 0, 244, 1024, 128);
		TextureRegion frame4 = new TextureRegion(sheet3, 512, 762, 178, 128);
		TextureRegion frame5 = new TextureRegion(sheet3, 690, 762, 114, 128);
		cacerolaFrames[0] = frame1;
		cacerolaFrames[1] = frame2;
		cacerolaFrames[2] = frame3;
		cacerolaFrames[3] = frame4;
		cacerolaFrames[4] = frame5;
		MapLayer zlayer = tiledMap.getLayers().get("crearzombies");
		for (MapObject mapObject : zlayer.getObjects()) {
			if (mapObject.getName().equals("zombiecacerola1")) {
				final float offset = 14;
				// The cast unboxes the stored property; if the x or y property is missing, the
				// null unboxing throws here.
				float x = ((float) mapObject.getProperties().get("x") + offset)
						/ ZombieGame.pixelsPerUnit;
				float y = ((float) mapObject.getProperties().get("y") + 6)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				// Must be set before spawnEnemy, which reads it for the pan cooldown.
				cacerolaDelay = 350;
				spawnEnemy(physicsWorld, player, contactListener,
						spawnPosition, true, 0, 0, defaultDirection,
						cacerolaFrames, false, "cacerola", launchSpeed,
						cacerolaSpawnCounts, false);
				spawnPoints.add(spawnPosition);
			}
			if (mapObject.getName().equals("zombiecacerola2")) {
				final float offset = 14;
				float x = ((float) mapObject.getProperties().get("x") + offset)
						/ ZombieGame.pixelsPerUnit;
				float y = ((float) mapObject.getProperties().get("y") + 6)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				cacerolaDelay = 350;
				spawnEnemy(physicsWorld, player, contactListener,
						spawnPosition, false, 0.6f, x, defaultDirection,
						cacerolaFrames, false, "cacerola", launchSpeed,
						cacerolaSpawnCounts, false);
				spawnPoints.add(spawnPosition);
			}
		}

	}

	/**
	 * zombiemomia1 gets the range x - 1.9 to x with a negative launch speed, and zombiemomia2 gets
	 * x to x + 1.9 with a positive one. The third frame comes from sheet3Bis rather than sheet3.
	 */
	private void spawnMomias() {
		final String defaultDirection = "izquierda";
		momiaSpawnCounts[0] = 6;
		momiaSpawnCounts[1] = 14;
		momiaSpawnCounts[2] = 8;
		momiaSpawnCounts[3] = 8;
		TextureRegion frame1 = new TextureRegion(sheet3, 0, 372, 1024, 171);
		TextureRegion frame2 = new TextureRegion(sheet3, 0, 543, 1024, 73);
		TextureRegion frame3 = new TextureRegion(sheet3Bis, 0, 0, 1024, 128);
		TextureRegion frame4 = new TextureRegion(sheet3, 0, 616, 1024, 128);
		momiaFrames[0] = frame1;
		momiaFrames[1] = frame2;
		momiaFrames[2] = frame3;
		momiaFrames[3] = frame4;
		MapLayer zlayer = tiledMap.getLayers().get("crearzombies");
		for (MapObject mapObject : zlayer.getObjects()) {
			if (mapObject.getName().equals("zombiemomia1")) {
				final float offset = 14;
				float x = ((float) mapObject.getProperties().get("x") + offset)
						/ ZombieGame.pixelsPerUnit;
				float y = ((float) mapObject.getProperties().get("y") + 6)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnEnemy(physicsWorld, player, contactListener,
						spawnPosition, true, x - 1.9f, x, defaultDirection,
						momiaFrames, false, "momia", -launchSpeed,
						momiaSpawnCounts, false);
				spawnPoints.add(spawnPosition);
			}

			if (mapObject.getName().equals("zombiemomia2")) {
				final float offset = 14;
				float x = ((float) mapObject.getProperties().get("x") + offset)
						/ ZombieGame.pixelsPerUnit;
				float y = ((float) mapObject.getProperties().get("y") + 6)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnEnemy(physicsWorld, player, contactListener,
						spawnPosition, true, x, x + 1.9f, defaultDirection,
						momiaFrames, false, "momia", launchSpeed,
						momiaSpawnCounts, false);
				spawnPoints.add(spawnPosition);
			}
		}

	}

	/**
	 * Handles projectiles whose checkBounds returns true. The body is removed at once, but the
	 * actor leaves through a removeActor action during the next stage.act, so the stage's actor
	 * array is not changed inside this loop. render calls stage.act before this method, so the
	 * projectile is gone before it could be checked again.
	 */
	private void removeFinishedActors() {
		for (Actor actor : stage.getActors()) {
			if (actor instanceof Projectile) {
				boolean canDispose = ((Projectile) actor).checkBounds();
				if (canDispose) {
					((Projectile) actor).removeBody();
					actor.addAction(Actions.removeActor());
				}
			}
		}
	}

	/**
	 * Adds the boss once, after frameCounter passes bossSpawnTime and only while groupIndex is
	 * below requiredKills. The contains check compares by identity, so while boss is null it finds
	 * nothing and the spawn proceeds.
	 */
	private void spawnBoss() {
		if (!bossSpawned) {
			if (frameCounter > bossSpawnTime) {
				if (ZombieActor.groupIndex != requiredKills) {
					if (!stage.getActors().contains(boss, true)) {
						// Spawns at a tenth of the world width and 7.8 units up.
						Vector2 position = new Vector2(
								ZombieGame.widthUnit / 10.0f, 7.8f);
						boss = new Boss(physicsWorld, contactListener,
								position, ninjaBar, assets, player);
						stage.addActor(boss);
						bossSpawned = true;
						// The coffin music plays during the boss fight; updateZombies stops it
						// when it removes the boss.
						coffinMusic.play();
					}
				}
			}
		}
	}

	/**
	 * Adds a Platform for each object named muelle1 in the crearmuelles layer. x is shifted by 18
	 * pixels before conversion to units, and two adjacent 48 x 64 regions of the ninja sheet are
	 * passed in. The method runs after createPlayer because each Platform receives the player.
	 */
	private void spawnBridges() {
		final String mm = "muelle1";
		MapLayer mlayer = tiledMap.getLayers().get("crearmuelles");
		for (MapObject mapObject : mlayer.getObjects()) {
			if (mapObject.getName().equals(mm)) {
				final float offset = 18;
				float x = ((float) mapObject.getProperties().get("x") + offset)
						/ ZombieGame.pixelsPerUnit;
				float y = (float) mapObject.getProperties().get("y")
						/ ZombieGame.pixelsPerUnit;
				Vector2 spawnPosition = new Vector2(x, y);
				TextureRegion mueller = new TextureRegion(ninjaSheet, 512, 448,
						48, 64);
				TextureRegion muellei = new TextureRegion(ninjaSheet, 560, 448,
						48, 64);

				Platform p = new Platform(assets, physicsWorld, contactListener,
						spawnPosition, mueller, muellei, player, 9.2f);
				stage.addActor(p);
			}
		}

	}

	/**
	 * Stops both music tracks and unloads only the coffin music. The next screen's loadAudio
	 * reloads that track synchronously when it finds it missing. Both exits in checkLevelEnd call
	 * this before dispose.
	 */
	final void unloadLevel() {
		if (levelMusic.isPlaying()) {
			levelMusic.stop();
		}
		if (coffinMusic.isPlaying()) {
			coffinMusic.stop();
		}
		assets.unload("sounds/music/calabaza.ogg");

	}

	/**
	 * cerebro1 uses a 14-pixel x offset, cerebroDelay 350 and the range x to x + 1.9. cerebro2
	 * uses a 16-pixel offset, cerebroDelay 450, the range x - 1.9 to x, direction derecha and a
	 * negative launch speed.
	 */
	private void spawnCerebros() {
		final String defaultDirection = "izquierda";
		cerebroSpawnCounts[0] = 6;
		cerebroSpawnCounts[1] = 12;
		cerebroSpawnCounts[2] = 8;
		TextureRegion frame1 = new TextureRegion(sheet2, 0, 256, 1024, 171);
		TextureRegion frame2 = new TextureRegion(sheet2, 0, 427, 1024, 85);
		TextureRegion frame3 = new TextureRegion(sheet2, 0, 512, 1024, 128);
		TextureRegion frame4 = new TextureRegion(sheet2, 512, 640, 150, 128);
		TextureRegion frame5 = new TextureRegion(sheet2, 672, 640, 114, 128);
		cerebroFrames[0] = frame1;
		cerebroFrames[1] = frame2;
		cerebroFrames[2] = frame3;
		cerebroFrames[3] = frame4;
		cerebroFrames[4] = frame5;
		MapLayer mlayer = tiledMap.getLayers().get("crearzombies");
		for (MapObject mapObject : mlayer.getObjects()) {
			if (mapObject.getName().equals("zombiecerebro1")) {
				final float offset = 14;
				float x = ((float) mapObject.getProperties().get("x") + offset)
						/ ZombieGame.pixelsPerUnit;
				float y = ((float) mapObject.getProperties().get("y") + 6)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				cerebroDelay = 350;
				spawnEnemy(physicsWorld, player, contactListener,
						spawnPosition, false, x, x + 1.9f, defaultDirection,
						cerebroFrames, false, "cerebro", launchSpeed,
						cerebroSpawnCounts, false);
				spawnPoints.add(spawnPosition);
			}
			if (mapObject.getName().equals("zombiecerebro2")) {
				final float offset = 16;
				float x = ((float) mapObject.getProperties().get("x") + offset)
						/ ZombieGame.pixelsPerUnit;
				float y = ((float) mapObject.getProperties().get("y") + 6)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				cerebroDelay = 450;
				spawnEnemy(physicsWorld, player, contactListener,
						spawnPosition, true, x - 1.9f, x, "derecha",
						cerebroFrames, false, "cerebro", -launchSpeed,
						cerebroSpawnCounts, false);
				spawnPoints.add(spawnPosition);
			}
		}
	}

	/**
	 * updateZombies calls this on every frame of the coffin phase. Coffins are created on the
	 * first call only, one per spawn point, and the coffin field keeps the last one so that later
	 * calls skip creation. frameCounter is reset at that moment, so timeLimit counts from there.
	 * With no spawn points nothing is created and the reset repeats on each call.
	 */
	private void respawnCoffin() {

		if (coffin == null) {
			frameCounter = 0;
			final String cName = "ataud";
			for (Vector2 vector : spawnPoints) {
				coffin = new Coffin(cName, physicsWorld, vector, coffinFrame,
						coffinFrameAlt, assets);
				coffin.setName(cName);
				coffins.add(coffin);
				stage.addActor(coffin);
			}
		}

		advanceCoffin();

	}

	/**
	 * spawnChicos must run before spawnChicas, because chica enemies use chicoSpawnCounts and only
	 * spawnChicos fills it.
	 */
	private void loadSpawnPoints() {
		spawnChicos();
		spawnChicas();
		spawnTornillos();
		spawnCerebros();
		spawnCacerolas();
		spawnMomias();
	}

	private void loadMapSounds() {

		MapPhysics.initShapes();
		// Builds static Box2D bodies from each named map layer. Only the stopsTag layer passes true as
		// the last flag. The calls sit between initShapes and disposeShapes.
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.groundTag, ZombieGame.groundTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.platformsTag, ZombieGame.platformsTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.stopsTag, ZombieGame.stopsTag, true);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.spikesTag, ZombieGame.spikesTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
				ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
		// The platforms layer is read a second time for polylines, so both its rectangles and its
		// polylines get bodies.
		MapPhysics.createPolylineBodies(physicsWorld, tiledMap,
				ZombieGame.platformsTag, ZombieGame.platformsTag, false);

		MapPhysics.disposeShapes();
	}

	/**
	 * Tornillos enemies get min and max of 0 and no cooldown; the two map names use y offsets of 5
	 * and 1 pixels.
	 */
	private void spawnTornillos() {
		final String defaultDirection = "izquierda";
		tornillosSpawnCounts[0] = 6;
		tornillosSpawnCounts[1] = 12;
		TextureRegion frame1 = new TextureRegion(sheet2, 0, 0, 1024, 171);
		TextureRegion frame2 = new TextureRegion(sheet2, 0, 171, 1024, 85);
		tornillosFrames[0] = frame1;
		tornillosFrames[1] = frame2;
		MapLayer mlayer = tiledMap.getLayers().get("crearzombies");
		for (MapObject mapObject : mlayer.getObjects()) {
			if (mapObject.getName().equals("zombietornillos1")) {
				final float offset = 14;
				float x = ((float) mapObject.getProperties().get("x") + offset)
						/ ZombieGame.pixelsPerUnit;
				float y = ((float) mapObject.getProperties().get("y") + 5)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnEnemy(physicsWorld, player, contactListener,
						spawnPosition, false, 0, 0, defaultDirection,
						tornillosFrames, false, "tornillos", launchSpeed,
						tornillosSpawnCounts, false);
				spawnPoints.add(spawnPosition);
			}
			if (mapObject.getName().equals("zombietornillos2")) {
				final float offset = 16;
				float x = ((float) mapObject.getProperties().get("x") + offset)
						/ ZombieGame.pixelsPerUnit;
				float y = ((float) mapObject.getProperties().get("y") + 1)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnEnemy(physicsWorld, player, contactListener,
						spawnPosition, false, 0, 0, defaultDirection,
						tornillosFrames, false, "tornillos", launchSpeed,
						tornillosSpawnCounts, false);
				spawnPoints.add(spawnPosition);
			}
		}

	}

	/**
	 * Builds one Enemy and names it, so convertToZombies can later pick its zombie sprites by
	 * name. For cerebro or cacerola it applies the current cerebroDelay or cacerolaDelay; other
	 * names get no cooldown. The enemy is then registered in both the enemies list and the stage.
	 */
	private void spawnEnemy(World world, Player player,
			CollisionListener contactListener, Vector2 position,
			boolean startDirection, float min, float max, String mode,
			TextureRegion[] sprites, boolean shotType, String name,
			float launchSpeed, int[] list, boolean shadow) {

		lastEnemy = new Enemy(assets, stage, world, player, contactListener,
				position, min, max, mode, sprites, shotType, launchSpeed, list,
				shadow, name);
		lastEnemy.setName(name);
		if (name.equals("cerebro")) {
			lastEnemy.setBrainCooldown(cerebroDelay);
		}
		if (name.equals("cacerola")) {
			lastEnemy.setPanCooldown(cacerolaDelay);
		}
		enemies.add(lastEnemy);
		stage.addActor(lastEnemy);

	}

	/**
	 * Runs each frame after drawing. When the contact listener reports the player hurt, the player
	 * is held in its dying, paused state until its dead flag is set. Then one life is lost and the
	 * screen is torn down. With no lives left, the static lives count is reset for the next game
	 * and GameOverScreen follows; otherwise a fresh instance of this screen rebuilds the level.
	 */
	private void checkLevelEnd() {
		if (contactListener.getPlayerHurt()) {
			player.setDying(true);
			player.setPaused(true);
			if (player.dead) {
				player.loseLife();
				if (player.getLives() == 0) {
					Player.lives = ZombieGame.initialLives;
					unloadLevel();
					dispose();
					// Cleared only after dispose, because the loop in dispose destroys each
					// Enemy's body through this list.
					if (enemies.size() > 0) {
						enemies.clear();
					}
					game.setScreen(new GameOverScreen(game));
					return;

				}

				if (coffinMusic.isPlaying()) {
					coffinMusic.stop();
				}
				unloadLevel();
				dispose();
				if (enemies.size() > 0) {
					enemies.clear();
				}
				game.setScreen(new ZombieLevelScreen2(game));
				return;
			}
		}


	}



	/**
	 * get does not load anything, so these textures and the text bundle must already be in the
	 * AssetManager. Linear filtering smooths them when the stretch viewport scales the stage. The
	 * regions cut afterwards are the sprites convertToZombies gives to each ZombieActor.
	 */
	private void loadTextures() {
		sheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
		sheet2 = assets
				.get("gfx/zombisprite/spritesheet2.png", Texture.class);
		sheet3 = assets
				.get("gfx/zombisprite/spritesheet3.png", Texture.class);
		sheet3Bis = assets.get("gfx/zombisprite/spritesheet3bis.png",
				Texture.class);

		ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
		sheet1.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		sheet2.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		sheet3.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		sheet3Bis.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		ninjaSheet.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		bundle = assets.get("location/bundle", I18NBundle.class);

		chicaSprite = new TextureRegion(sheet1, 0, 533, 128, 128);
		chicaWide = new TextureRegion(sheet1, 0, 533, 256, 128);
		chicoSprite = new TextureRegion(sheet1, 0, 405, 128, 128);
		chicoWide = new TextureRegion(sheet1, 0, 405, 256, 128);
		cerebroSprite = new TextureRegion(sheet2, 0, 640, 128, 128);
		cerebroWide = new TextureRegion(sheet2, 0, 640, 256, 128);
		cerebroFrame = new TextureRegion(sheet2, 256, 640, 128, 128);
		cerebroWideFrame = new TextureRegion(sheet2, 256, 640, 256, 128);
		cacerolaFrame = new TextureRegion(sheet3, 0, 762, 128, 128);
		cacerolaWide = new TextureRegion(sheet3, 0, 762, 256, 128);
		momiaWide = new TextureRegion(sheet3, 256, 762, 128, 128);
		momiaStrikeFrame = new TextureRegion(sheet3, 256, 762, 256, 128);
		chicoFrame = new TextureRegion(sheet1, 0, 661, 128, 128);
		chicaFrame = new TextureRegion(sheet1, 128, 661, 128, 128);
		tornillosFrame = new TextureRegion(sheet2, 0, 768, 128, 128);
		cerebroStrikeFrame = new TextureRegion(sheet2, 128, 768, 128, 128);
		momiaFrame = new TextureRegion(sheet3, 0, 890, 128, 128);
		cerebroStrikeWide = new TextureRegion(sheet3, 128, 890, 128, 128);

	}

	/**
	 * The stage is a ZombieLevel2ExitStage bound to this screen, with an 800 x 928 StretchViewport
	 * that fills the window without keeping the aspect ratio. createWorld and createPlayer both
	 * use it, so this runs first.
	 */
	private void createUi() {

		uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
		stage = new ZombieLevel2ExitStage(this, new StretchViewport(800.0f, 928.0f));

	}

	/**
	 * Chica enemies have no counts of their own and reuse chicoSpawnCounts. zombiechica2 starts
	 * facing derecha with the range 7.36 to x.
	 */
	private void spawnChicas() {
		final String defaultDirection = "izquierda";
		TextureRegion frame1 = new TextureRegion(sheet1, 0, 206, 1024, 71);
		TextureRegion frame2 = new TextureRegion(sheet1, 0, 277, 1024, 128);
		chicaFrames[0] = frame1;
		chicaFrames[1] = frame2;
		MapLayer mlayer = tiledMap.getLayers().get("crearzombies");
		for (MapObject mapObject : mlayer.getObjects()) {
			if (mapObject.getName().equals("zombiechica1")) {
				final float offset = 14;
				float x = ((float) mapObject.getProperties().get("x") + offset)
						/ ZombieGame.pixelsPerUnit;
				float y = ((float) mapObject.getProperties().get("y") + 5)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);

				spawnEnemy(physicsWorld, player, contactListener,
						spawnPosition, false, 0.6f, x, defaultDirection,
						chicaFrames, false, "chica", launchSpeed,
						chicoSpawnCounts, false);

				spawnPoints.add(spawnPosition);

			}
			if (mapObject.getName().equals("zombiechica2")) {
				final float offset = 16;
				float x = ((float) mapObject.getProperties().get("x") + offset)
						/ ZombieGame.pixelsPerUnit;
				float y = ((float) mapObject.getProperties().get("y") + 1)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnEnemy(physicsWorld, player, contactListener,
						spawnPosition, true, 7.36f, x, "derecha",
						chicaFrames, false, "chica", launchSpeed,
						chicoSpawnCounts, false);
				spawnPoints.add(spawnPosition);
			}
		}

	}

	private void stepPhysics() {
		// Frame time is capped at 0.25 seconds, and each call runs at most one 1/60-second step
		// with 6 velocity and 2 position iterations. At 30 frames per second, 0.0333 s is added
		// and 0.0167 s is spent per frame, so the remainder grows and the world runs at half
		// speed. At 120 frames per second, a step runs on every second frame.
		float frameTime = Gdx.graphics.getDeltaTime();
		// Track the accumulated time
		accumulator += Math.min(frameTime, 0.25f);
		// Advance the world by one fixed step once enough time has accumulated
		if (accumulator >= 1 / 60f) {
			accumulator -= 1 / 60f;
			physicsWorld.step(1 / 60f, 6, 2);
		}
	}

	/**
	 * Cuts the player's animation strips from the ninja sheet, along with ninjaBar, which is
	 * passed to the Boss, and the two coffin regions used by respawnCoffin. The strips are stored
	 * in ninjaFrames out of sheet order; the 256-wide strip goes into slot 0.
	 */
	private void createPlayer() {
		player = null;
		TextureRegion frame1 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
		TextureRegion frame2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
		TextureRegion frame3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
		TextureRegion frame4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
		TextureRegion frame5 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
		TextureRegion frame6 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
		ninjaBar = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
		coffinFrame = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
		coffinFrameAlt = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

		ninjaFrames = new TextureRegion[7];
		ninjaFrames[0] = frame4;
		ninjaFrames[1] = frame1;
		ninjaFrames[2] = frame2;
		ninjaFrames[3] = frame3;
		ninjaFrames[4] = frame6;
		ninjaFrames[6] = frame5;
		Vector2 position = new Vector2(playerStartX, playerStartY);
		// Player receives controls, so createWorld must already have built the Hud.
		player = new Player(physicsWorld, contactListener, stage, ninjaFrames,
				position, true, controls, false, assets);
		stage.addActor(player);

	}

	/**
	 * Builds the Hud on the stage with the saved score, then loads the tiled map and its renderer.
	 * It also prepares a debug renderer and creates the Box2D world with a downward gravity of 10
	 * and sleeping bodies allowed.
	 */
	private void createWorld() {
		controls = new Hud(stage, assets, levelLabel, Hud.loadScore(),
				ninjaSheet);

		mapLoader = new TmxMapLoader();
		tiledMap = mapLoader.load(tmxPath);
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
		// Put the camera into meters
		cameraMatrix = new Matrix4(stage.getCamera().combined);
		// The copied matrix is scaled by pixelsPerUnit so that shapes given in world units draw at
		// pixel size; the stage camera itself is left unchanged.
		cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

		debugRenderer = new Box2DDebugRenderer();
		// SHAPE_STATIC is a static colour shared by every Box2DDebugRenderer, so static shapes are
		// drawn red for all of them.
		debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
		physicsWorld = new World(new Vector2(0, -10), true);
		// The player, enemies and platforms are all given this listener, so it must exist before
		// createPlayer and the spawn methods run.
		contactListener = new CollisionListener();

		physicsWorld.setContactListener(contactListener);

	}

	/**
	 * Fills chicoSpawnCounts with 15 and 10, which spawnChicas also uses. zombiechico2 is raised
	 * by 16 pixels and starts facing derecha with the range 7.36 to x.
	 */
	private void spawnChicos() {
		final String defaultDirection = "izquierda";
		chicoSpawnCounts[0] = 15;
		chicoSpawnCounts[1] = 10;
		TextureRegion frame1 = new TextureRegion(sheet1, 0, 0, 1024, 82);
		TextureRegion frame2 = new TextureRegion(sheet1, 0, 82, 1024, 124);
		chicoFrames[0] = frame1;
		chicoFrames[1] = frame2;
		MapLayer mlayer = tiledMap.getLayers().get("crearzombies");
		for (MapObject mapObject : mlayer.getObjects()) {
			if (mapObject.getName().equals("zombiechico1")) {
				final float offset = 14;
				float x = ((float) mapObject.getProperties().get("x") + offset)
						/ ZombieGame.pixelsPerUnit;
				float y = ((float) mapObject.getProperties().get("y") + 5)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);

				spawnEnemy(physicsWorld, player, contactListener,
						spawnPosition, false, 0.6f, x, defaultDirection,
						chicoFrames, false, "chico", launchSpeed,
						chicoSpawnCounts, false);

				spawnPoints.add(spawnPosition);

			}
			if (mapObject.getName().equals("zombiechico2")) {
				final float offset = 16;
				float x = ((float) mapObject.getProperties().get("x") + offset)
						/ ZombieGame.pixelsPerUnit;
				float y = ((float) mapObject.getProperties().get("y") + 16)
						/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnEnemy(physicsWorld, player, contactListener,
						spawnPosition, true, 7.36f, x, "derecha", chicoFrames,
						false, "chico", launchSpeed, chicoSpawnCounts, false);
				spawnPoints.add(spawnPosition);
			}

		}

	}

	/**
	 * Keeps bodies inside the play area after each frame's step. A player below y = 1.4 moves to y
	 * = 8.5 with a downward speed of 0.6 and keeps its horizontal speed. Horizontally the player
	 * wraps: x below 0 becomes 8.0 and x above 8.0 becomes 0. Since 8.0 is not above 8.0, the
	 * second check does not send a wrapped player back. Per call, only the first enemy found below
	 * 1.4 is lifted to 8.5, with a downward speed of 1.5.
	 */
	private void fixPlayerPosition() {

		Vector2 gravity = Vector2.Zero;
		float limit = 1.4f;
		float upForce = 8.5f;
		float leftSide = 0.0f;
		float leftForce = 8.0f;
		float rightSide = 8.0f;
		float rightForce = 0f;
		float downForce = -1.5f;
		float downForce2 = -0.6f;

		if (player.getBodyY() < limit) {
			Vector2 playerPos = player.getBody().getPosition();
			playerPos.y = upForce;
			player.getBody().setTransform(playerPos.x, playerPos.y, 0);
			gravity = player.getBody().getLinearVelocity();
			player.getBody().setLinearVelocity(gravity.x, downForce2);
		}

		if (player.getBodyX() < leftSide) {
			Vector2 playerPos = player.getBody().getPosition();
			playerPos.x = leftForce;
			player.getBody().setTransform(playerPos.x, playerPos.y, 0);
			gravity = player.getBody().getLinearVelocity();
			player.getBody().setLinearVelocity(gravity.x, gravity.y);
		}
		if (player.getBodyX() > rightSide) {
			Vector2 playerPos = player.getBody().getPosition();
			playerPos.x = rightForce;
			player.getBody().setTransform(playerPos.x, playerPos.y, 0);
			gravity = player.getBody().getLinearVelocity();
			player.getBody().setLinearVelocity(gravity.x, gravity.y);
		}
		for (Enemy enemy : enemies) {
			Vector2 playerPos = enemy.getBody().getPosition();
			if (playerPos.y < limit) {
				playerPos.y = upForce;
				enemy.getBody().setTransform(playerPos.x, playerPos.y, 0);
				gravity = enemy.getBody().getLinearVelocity();
				enemy.getBody().setLinearVelocity(gravity.x, downForce);
				break;
			}
		}

	}

	/**
	 * Each sound and music file is loaded only if the AssetManager lacks it, blocking on
	 * finishLoading each time, and then fetched. A restarted screen reloads the coffin music here
	 * because unloadLevel removed it; the other files stay loaded. Both music tracks loop.
	 */
	private void loadAudio() {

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
		levelMusic = assets.get("sounds/music/level.ogg", Music.class);
		levelMusic.setLooping(true);
		coffinMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
		coffinMusic.setLooping(true);
	}

	/**
	 * Removes ProjectileActor instances that report isHit, deferring removal as
	 * removeFinishedActors does: destroy runs now, and the actor leaves the stage at the next
	 * stage.act.
	 */
	private void removeDoneEffects() {

		for (Actor actor : stage.getActors()) {
			if (actor instanceof ProjectileActor) {
				boolean canDispose = ((ProjectileActor) actor).isHit();
				if (canDispose) {
					((ProjectileActor) actor).destroy();

					actor.addAction(Actions.removeActor());
				}
			}
		}
	}

	/**
	 * Each coffin flagged hit is launched and marked caught on every call, up to the first dead
	 * one. That coffin is destroyed, taken off the stage and counted in kills, and the loop stops,
	 * so at most one coffin is counted per frame and later coffins wait until the next frame. The
	 * list removal happens after the loop, so the list is not changed while it is being iterated.
	 */
	public void advanceCoffin() {
		Coffin doneCoffin = null;
		for (Coffin coffin : coffins) {
			if (coffin.hit) {
				coffin.launch();
				coffin.caught = true;
				if (coffin.dead) {
					doneCoffin = coffin;
					coffin.destroy();
					coffin.addAction(Actions.removeActor());

					kills++;

					break;
				}

			}

		}
		if (doneCoffin != null) {
			coffins.remove(doneCoffin);
		}

	}

	/**
	 * Turns the first revived zombie that is not marked finished back into an Enemy at the same
	 * body position, with mode "movimientolibre" and the shot flag set. One zombie at most is
	 * converted per frame, and its removal from zombies is deferred until after the loop.
	 */
	public void convertEnemies() {
		ZombieActor doneEnemy = null;
		for (ZombieActor enemy : zombies) {

			if (enemy.revived && !enemy.finished) {
				Vector2 position = enemy.getBody().getPosition();
				enemy.removeBody();
				enemy.remove();
				if (!(enemy.getName().compareTo("chica") == 0)) {
					if (!(enemy.getName().compareTo("chico") == 0)) {
						if (!(enemy.getName().compareTo("tornillos") == 0)) {
							if (!(enemy.getName().compareTo("cerebro") == 0)) {
								if (!(enemy.getName().compareTo("cacerola") == 0)) {
									// Momia conversions use the launchSpeed field of 1.5; the
									// other kinds use 1.0, and chica uses 0.
									if ((enemy.getName().compareTo("momia") == 0)) {
										lastSpawnName = "momia";
										lastEnemy = new Enemy(assets, stage,
												physicsWorld, player,
												contactListener, position, 0, 0,
												"movimientolibre", momiaFrames,
												true, launchSpeed,
												momiaSpawnCounts,
												false, lastSpawnName);
										lastEnemy.setName("momia");

									}

								} else {
									lastSpawnName = "cacerola";
									lastEnemy = new Enemy(assets, stage,
											physicsWorld, player,
											contactListener, position, 0, 0,
											"movimientolibre", cacerolaFrames,
											true, 1.0f,
											cacerolaSpawnCounts, false, lastSpawnName);
									lastEnemy.setName("cacerola");
									// Cacerola and cerebro conversions get a random cooldown. For
									// example, randomInt(1, 3) returning 2 gives 200; a result
									// outside 1 to 3 keeps the default of 150.
									int r = 0;
									r = lastEnemy.randomInt(1, 3);

									int l = 150;
									switch (r) {
									case 1:
										l = 150;
										break;
									case 2:
										l = 200;
										break;
									case 3:
										l = 250;
										break;
									}
									lastEnemy.setPanCooldown(l);

								}

							} else {
								lastSpawnName = "cerebro";
								lastEnemy = new Enemy(assets, stage,
										physicsWorld, player, contactListener,
										position, 0, 0, "movimientolibre",
										cerebroFrames, true, 1.0f,
										cerebroSpawnCounts, false, lastSpawnName);
								lastEnemy.setName("cerebro");
								int r = 0;
								r = lastEnemy.randomInt(1, 3);

								int l = 150;
								switch (r) {
								case 1:
									l = 150;
									break;
								case 2:
									l = 200;
									break;
								case 3:
									l = 250;
									break;
								}
								lastEnemy.setBrainCooldown(l);

							}

						} else {
							lastSpawnName = "tornillos";
							lastEnemy = new Enemy(assets, stage, physicsWorld,
									player, contactListener, position, 0, 0,
									"movimientolibre", tornillosFrames, true,
									1.0f,
									tornillosSpawnCounts, false, lastSpawnName);
							lastEnemy.setName("tornillos");

						}

					} else {
						lastSpawnName = "chico";
						lastEnemy = new Enemy(assets, stage, physicsWorld,
								player, contactListener, position, 0, 0,
								"movimientolibre", chicoFrames, true,
								1.0f,
								chicoSpawnCounts, false, lastSpawnName);
						lastEnemy.setName("chico");

					}

				} else {
					lastSpawnName = "chica";
					// Chica conversions differ from the others: launch speed 0, the shadow flag
					// set, and the chico counts array.
					lastEnemy = new Enemy(assets, stage, physicsWorld, player,
							contactListener, position, 0, 0, "movimientolibre",
							chicaFrames, true, 0f,
							chicoSpawnCounts, true, lastSpawnName);
					lastEnemy.setName("chica");

				}
				enemies.add(lastEnemy);
				stage.addActor(lastEnemy);
				doneEnemy = enemy;
				break;
			} else {
				// Every zombie passed before the converted one has finished cleared. This undoes
				// the finished = true set by updateZombies, which runs earlier in the same render.
				enemy.finished = false;
			}

		}
		if (doneEnemy != null) {
			zombies.remove(doneEnemy);
		}

	}

	/**
	 * Input is ignored while the player is hurt. The second jump button fires only when the player
	 * is not already shooting, and its flag is cleared first, so one press fires one shot together
	 * with the shot sound.
	 */
	public void handleInput() {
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
			if (controls.isJumpAltPressed() && !player.shooting) {
				controls.clearJumpAltPressed();
				player.shoot();
				shotSound.play();
			}
		}
	}

	/**
	 * Every body is destroyed before physicsWorld.dispose, which comes last among the physics
	 * calls. removeActor actions are queued on each stage actor before the stage itself is
	 * disposed. The enemies list is left for the caller to clear. On Android, the current Hud
	 * score is sent to ZombieGame.services as coins; other platforms skip this.
	 */
	@Override
	public void dispose() {
		super.dispose();
		controls.dispose();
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
		if (effect != null) {
			effect.removeBody();
		}
		for (Enemy enemy : enemies) {
			enemy.destroyBody();
		}
		for (Coffin coffin : coffins) {
			coffin.destroy();
		}
		if (overlay != null) {
			overlay.destroy();
		}

		for (Actor actor : stage.getActors()) {
			actor.addAction(Actions.removeActor());
		}
		stage.dispose();
		uiSkin.dispose();
		debugRenderer.dispose();
		physicsWorld.dispose();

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

	@Override
	public void render(float delta) {
		super.render(delta);

		// frameCounter drives both spawnBoss and the timeLimit check in updateZombies.
		frameCounter++;

		handleInput();
		stepPhysics();

		// The stage acts after the physics step, and the map is drawn before the stage so actors
		// appear on top.
		stage.act();
		// The map uses the stage camera, so the map and the actors share one view.
		mapRenderer.setView((OrthographicCamera) stage.getCamera());
		mapRenderer.render();
		stage.draw();

		// This may dispose this screen and switch away, in which case the rest of render is
		// skipped.
		checkLevelEnd();
		if (disposed) {
			return;
		}
		// Reached only while the screen is still live, because this uses bodies that dispose
		// destroys.
		fixPlayerPosition();
		// Conversions, coffin handling and the boss spawn all pause while the player is dying.
		if (!player.isDying()) {
			convertToZombies();
			updateZombies();
			// updateZombies may also dispose this screen and switch to the next level.
			if (disposed) {
				return;
			}
			convertEnemies();
			spawnBoss();
		}
		removeFinishedActors();
		removeDoneEffects();

	}

	/**
	 * Only the viewport's screen size is set; its world size stays 800 x 928 from createUi.
	 */
	@Override
	public void resize(int width, int height) {

		stage.getViewport().setScreenSize(width, height);
	}

	@Override
	public void resume() {
		super.resume();
	}

	/**
	 * The stage becomes the input processor so that the Hud controls built on it receive touches,
	 * and the back key is caught so the system does not handle it.
	 */
	@Override
	public void show() {
		super.show();
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);

	}

	/**
	 * Each zombie with pendingRemoval is destroyed and marked finished on every call. The first of
	 * those also hit by a pang loses its body and actor and is dropped from zombies after the
	 * loop, so only one is dropped per frame.
	 */
	public void updateZombies() {
		ZombieActor doneEnemy = null;
		for (ZombieActor enemy : zombies) {

			if (enemy.pendingRemoval) {
				enemy.destroy();
				enemy.finished = true;
				if (enemy.hitByPang) {
					doneEnemy = enemy;

					enemy.removeBody();
					enemy.addAction(Actions.removeActor());
					break;
				}

			}

		}
		if (doneEnemy != null) {
			zombies.remove(doneEnemy);
		}

		// Once groupIndex reaches requiredKills, the coffin phase starts: the boss, if present, is
		// removed and its music stopped, and respawnCoffin then runs every frame.
		if (ZombieActor.groupIndex == requiredKills) {

			if (boss != null) {
				boss.removeBody();
				boss.addAction(Actions.removeActor());
				boss = null;
				if (coffinMusic.isPlaying()) {
					coffinMusic.stop();
				}

			}
			respawnCoffin();

			// The level ends when more than timeLimit frames have passed since the coffins
			// appeared, or when kills reaches requiredKills; destroying the seventh coffin ends it
			// at once.
			if (frameCounter > timeLimit || kills == requiredKills) {
				if (!levelDone) {
					if (coffinMusic.isPlaying()) {
						coffinMusic.stop();
					}

					if (levelMusic.isPlaying()) {
						levelMusic.stop();
					}

					// The screen is disposed before the switch. The rest of this render call is
					// then skipped.
					dispose();
					// Cleared after dispose so that its body loop still reaches every Enemy.
					if (enemies.size() > 0) {
						enemies.clear();
					}

					game.setScreen(new LoadingScreen(game, nextLevel));

				}

			}
		}

	}

	/**
	 * Replaces the first disabled Enemy with a ZombieActor at its body position, choosing three
	 * sprite regions by the enemy's name; every kind passes 6.0 and 1.5 as the last two arguments.
	 * The removal from enemies inside the for-each is followed at once by break, so the iterator
	 * is not used after the list changes.
	 */
	public void convertToZombies() {
		for (Enemy enemy : enemies) {

			if (enemy.disabled) {
				Vector2 position = enemy.getBody().getPosition();
				enemy.destroyBody();
				enemy.addAction(Actions.removeActor());
				if (!(enemy.getName().compareTo("chica") == 0)) {
					if (!(enemy.getName().compareTo("chico") == 0)) {
						if (!(enemy.getName().compareTo("tornillos") == 0)) {
							if (!(enemy.getName().compareTo("cerebro") == 0)) {
								if (!(enemy.getName().compareTo("cacerola") == 0)) {
									if ((enemy.getName().compareTo("momia") == 0)) {
										lastZombie = new ZombieActor(
												physicsWorld, contactListener,
												position, momiaWide,
												momiaStrikeFrame,
												cerebroStrikeWide,
												assets, 6.0f, 1.5f);
										lastZombie.setName("momia");
									}
								} else {
									lastZombie = new ZombieActor(
											physicsWorld, contactListener,
											position, cacerolaFrame,
											cacerolaWide, momiaFrame,
											assets, 6.0f, 1.5f);
									lastZombie.setName("cacerola");
								}
							} else {
								lastZombie = new ZombieActor(physicsWorld,
										contactListener, position,
										cerebroFrame, cerebroWideFrame,
										cerebroStrikeFrame, assets, 6.0f, 1.5f);
								lastZombie.setName("cerebro");
							}
						} else {
							lastZombie = new ZombieActor(physicsWorld,
									contactListener, position, cerebroSprite,
									cerebroWide, tornillosFrame, assets,
									6.0f, 1.5f);
							lastZombie.setName("tornillos");
						}
					} else {
						lastZombie = new ZombieActor(physicsWorld,
								contactListener, position, chicoSprite,
								chicoWide, chicoFrame, assets, 6.0f, 1.5f);
						lastZombie.setName("chico");

					}

				} else {
					lastZombie = new ZombieActor(physicsWorld,
							contactListener, position, chicaSprite, chicaWide,
							chicaFrame, assets, 6.0f, 1.5f);
					lastZombie.setName("chica");
				}

				zombies.add(lastZombie);
				stage.addActor(lastZombie);
				if (enemy != null) {
					enemies.remove(enemy);
				}
				// Clearing disabled on the remaining enemies means that others flagged in the same
				// frame are not converted later.
				for (Enemy otherEnemy : enemies) {
					otherEnemy.disabled = false;
				}
				break;

			}
		}

	}


}
