/*
 * Runs one playable level as a libGDX screen that combines a Tiled map, a Box2D world and a
 * scene2d stage. The constructor loads sounds and textures and builds the stage and physics world.
 * It then places the player, one crate pickup and the enemies named in the map layer
 * "crearzombies", and finally turns tagged map layers into static bodies. Each render call reads
 * touch input, steps physics and draws, then applies the rules: disabled enemies become corpses,
 * revived corpses become free-moving enemies, a boss appears after a frame count, and coffins
 * appear at the recorded spawn points once ZombieActor.groupIndex reaches requiredKills. The
 * screen disposes itself before switching to GameOverScreen, to a fresh copy of itself or to
 * MenuScreen, and levelFinished stops the rest of that frame's work.
 */
package com.elratec.halloweenzombie.level7;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Crate;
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

import java.util.Iterator;
import java.util.LinkedList;

public class Level31Screen2 extends BaseScreen {
	/**
	 * Pantalla de juego.
	 */

	private final AssetManager assets = super.game.getAssets();
	/**
	 * Live enemies. convertDeadEnemies takes the first disabled one out, updateCorpses adds
	 * revived ones back, and dispose destroys the body of each one still listed.
	 */
	private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
	/**
	 * Corpses made from disabled enemies. checkLevelEnd drops those hit by pang, and updateCorpses
	 * turns revived ones back into enemies.
	 */
	private LinkedList<ZombieActor> corpses = new LinkedList<ZombieActor>();
	/**
	 * Every enemy spawn point read from the map, in spawn order; respawnCoffin later puts one
	 * coffin on each entry.
	 */
	private LinkedList<Vector2> spawnPositions = new LinkedList<Vector2>();

	I18NBundle bundle;

	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
	/**
	 * Crates still collectable; collectPickup removes at most one per call.
	 */
	private LinkedList<Crate> pickups = new LinkedList<Crate>();

	Music levelMusic;
	private Sound shotSound;
	/**
	 * Boss track. spawnBoss starts it, and it is stopped when the boss is removed, when the level
	 * ends or when the screen restarts.
	 */
	private Music calabazaMusic;

	private Box2DDebugRenderer debugRenderer;
	private Matrix4 hudMatrix;

	private Hud touchControls;
	private float stepTime = 0;

	private World physicsWorld;
	private CollisionListener contactHandler;
	private TmxMapLoader mapLoader;
	private TiledMap tiledMap;
	private OrthogonalTiledMapRenderer mapRenderer;

	private TextureRegion[] playerFrames;
	private TextureRegion[] chicoFrames = new TextureRegion[2];
	private TextureRegion[] chicaFrames = new TextureRegion[2];
	private TextureRegion[] tornillosFrames = new TextureRegion[2];
	private TextureRegion[] cerebroFrames = new TextureRegion[5];
	private TextureRegion[] cacerolaFrames = new TextureRegion[5];
	private TextureRegion[] momiaFrames = new TextureRegion[4];

	private Texture spriteSheet1;
	private Texture spriteSheet2;
	private Texture spriteSheet3;
	private Texture spriteSheet3Bis;
	private Texture ninjaSheet;
	private TextureRegion projectileRegion;
	private TextureRegion iconRegion;
	private TextureRegion pickupRegion;
	private TextureRegion coffinRegion;

	private TextureRegion chicoRegion, chicoWideRegion, chicoCorpseRegion;
	private TextureRegion chicaRegion, chicaWideRegion, chicaCorpseRegion;
	private TextureRegion tornillosRegion, tornillosWideRegion, tornillosCorpseRegion;
	private TextureRegion cerebroRegion, cerebroWideRegion, cerebroCorpseRegion;
	private TextureRegion cacerolaRegion, cacerolaWideRegion, cacerolaCorpseRegion;
	private TextureRegion momiaRegion, momiaWideRegion, momiaCorpseRegion;

	/**
	 * Hit values shared by every chico and chica enemy, including revived ones. The same array
	 * instance goes to each Enemy, and only spawnChicos fills it, so spawnChicos must run before
	 * spawnChicas.
	 */
	private int[] chicaChicoHits = new int[2];
	private int[] tornillosHits = new int[2];
	private int[] cerebroHits = new int[3];
	private int[] cacerolaHits = new int[3];
	private int[] momiaHits = new int[4];

	/**
	 * Working slot for the last enemy built by spawnEnemy or updateCorpses, not a record of any
	 * particular enemy.
	 */
	private Enemy currentEnemy;
	public Player player;
	private ZombieActor corpse;

	private String currentType = "";

	Skin skin;
	public Stage stage;

	/**
	 * Set by dispose. render checks it after handleLevelEnd and after checkLevelEnd, so a disposed
	 * screen does no further work in that frame.
	 */
	private boolean levelFinished = false;
	boolean transitioning = false;
	private boolean bossSpawned = false;
	public Boss boss = null;

	/**
	 * Count of render calls, held in elapsedFrames, before the boss may appear. It is not in
	 * seconds, so the real wait depends on the frame rate.
	 */
	private final int bossSpawnTime = 3450;
	/**
	 * Value of ZombieActor.groupIndex at which the boss is removed and coffins appear. It is also
	 * the number of opened coffins that ends the level.
	 */
	private final int requiredKills = 7;
	private int openedCoffins = 0;
	private final float pieceSpeed = 6f;
	private final float pieceScale = 1.5f;
	private final float playerStartX = 0.7f;
	private final float playerStartY = 1.7f;

	/**
	 * Level label handed to the Hud in initWorld.
	 */
	private final String levelName = "31 4-4";
	private final String mapPath = "gfx/tmx/level31/level31_4.tmx";
	private final int levelNumber = 31;
	private final String nextLevelName = "level32_1";
	private final String storyKey = "historialevel32";
	private final String coffinKey = "ataud";
	/**
	 * Render calls allowed after the coffins appear before the level ends anyway; this counts from
	 * their appearance because respawnCoffin resets elapsedFrames to 0.
	 */
	private final int levelTimeLimit = 1500;

	/**
	 * Last coffin created by respawnCoffin; while it is non-null, no more coffins are created.
	 */
	private Coffin coffin = null;
	private MovingPlatform hud = null;
	private Vector2 spawnPosition;
	/**
	 * Incremented once per render call and reset by respawnCoffin; spawnBoss and checkLevelEnd
	 * compare it with their limits.
	 */
	private int elapsedFrames = 0;
	/**
	 * Written just before each cerebro or cacerola spawn, because spawnEnemy reads these fields
	 * for the enemy it is building.
	 */
	private int cerebroScore, cacerolaScore;
	private com.elratec.halloweenzombie.actor.Hud scoreboard;
	ZombieGame game;

	/**
	 * The call order matters. The stage must exist before initWorld builds the Hud from it, and
	 * the world and contact handler must exist before the player. createPlayer cuts the pickup
	 * region that spawnPickup uses, and spawning needs both the map loaded in initWorld and the
	 * player the enemies receive.
	 */
	public Level31Screen2(ZombieGame game) {
		super(game);
		this.game = game;

		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();

		// groupIndex is static, so it is reset here; otherwise a restarted level would start with
		// the previous count toward requiredKills.
		ZombieActor.groupIndex = 0;

		loadSounds();
		loadTextures();
		initStage();
		initWorld();
		createPlayer();
		spawnPickup();
		spawnEnemies();
		buildTiles();
	}

	/**
	 * Fills the tornillos hit array and frame strips, then spawns one enemy for each map object
	 * named zombietornillos1 to zombietornillos4, all facing izquierda with endX and startX of 0.
	 */
	private void spawnTornillos() {
		tornillosHits[0] = 6;
		tornillosHits[1] = 12;

		TextureRegion r1 = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);
		TextureRegion r2 = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);
		tornillosFrames[0] = r1;
		tornillosFrames[1] = r2;

		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombietornillos1")) {
				// Map positions are in pixels; an offset is added and the sum divided by
				// pixelsPerUnit. For example, x = 186 becomes (186 + 14) / pixelsPerUnit world
				// units. Objects 1 and 3 use offsets 14 and 5, objects 2 and 4 use 16 and 1.
				float x = ((float) (object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
				float y = ((float) (object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0, 0, "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosHits, false);
				spawnPositions.add(spawnPosition);
			}

			if (object.getName().equals("zombietornillos2")) {
				float x = ((float) (object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
				float y = ((float) (object.getProperties().get("y")) + 1) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0, 0, "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosHits, false);
				spawnPositions.add(spawnPosition);
			}

			if (object.getName().equals("zombietornillos3")) {
				float x = ((float) (object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
				float y = ((float) (object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0, 0, "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosHits, false);
				spawnPositions.add(spawnPosition);
			}

			if (object.getName().equals("zombietornillos4")) {
				float x = ((float) (object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
				float y = ((float) (object.getProperties().get("y")) + 1) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0, 0, "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosHits, false);
				spawnPositions.add(spawnPosition);
			}
		}

	}

	/**
	 * cerebroScore is set before each spawnEnemy call, so zombiecerebro1 gets 200 and
	 * zombiecerebro2 gets 250. The second one also gets endX 7.36, startX equal to its own x, and
	 * direction derecha.
	 */
	private void spawnCerebros() {
		cerebroHits[0] = 6;
		cerebroHits[1] = 12;
		cerebroHits[2] = 8;

		TextureRegion r1 = new TextureRegion(spriteSheet2, 0, 256, 1024, 171);
		TextureRegion r2 = new TextureRegion(spriteSheet2, 0, 427, 1024, 85);
		TextureRegion r3 = new TextureRegion(spriteSheet2, 0, 512, 1024, 128);
		TextureRegion r4 = new TextureRegion(spriteSheet2, 512, 640, 150, 128);
		TextureRegion r5 = new TextureRegion(spriteSheet2, 672, 640, 114, 128);

		cerebroFrames[0] = r1;
		cerebroFrames[1] = r2;
		cerebroFrames[2] = r3;
		cerebroFrames[3] = r4;
		cerebroFrames[4] = r5;

		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiecerebro1")) {
				float x = ((float) (object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
				float y = ((float) (object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				cerebroScore = 200;
				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0, 0, "izquierda", cerebroFrames, false, "cerebro", 1.5f, cerebroHits, false);
				spawnPositions.add(spawnPosition);
			}
			if (object.getName().equals("zombiecerebro2")) {
				float x = ((float) (object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
				float y = ((float) (object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				cerebroScore = 250;
				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, true, 7.36f, x, "derecha", cerebroFrames, false, "cerebro", 1.5f, cerebroHits, false);
				spawnPositions.add(spawnPosition);
			}
		}

	}

	/**
	 * Same pattern as the cerebro spawns: zombiecacerola1 gets cacerolaScore 150 and
	 * zombiecacerola2 gets 250, each passed on through spawnEnemy.
	 */
	private void spawnCacerolas() {
		cacerolaHits[0] = 6;
		cacerolaHits[1] = 14;
		cacerolaHits[2] = 8;

		TextureRegion r1 = new TextureRegion(spriteSheet3, 0, 0, 1024, 171);
		TextureRegion r2 = new TextureRegion(spriteSheet3, 0, 171, 1024, 73);
		TextureRegion r3 = new TextureRegion(spriteSheet3, 0, 244, 1024, 128);
		TextureRegion r4 = new TextureRegion(spriteSheet3, 512, 762, 178, 128);
		TextureRegion r5 = new TextureRegion(spriteSheet3, 690, 762, 114, 128);

		cacerolaFrames[0] = r1;
		cacerolaFrames[1] = r2;
		cacerolaFrames[2] = r3;
		cacerolaFrames[3] = r4;
		cacerolaFrames[4] = r5;

		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiecacerola1")) {
				float x = ((float) (object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
				float y = ((float) (object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				cacerolaScore = 150;
				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, true, 0, 0, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaHits, false);
				spawnPositions.add(spawnPosition);
			}
			if (object.getName().equals("zombiecacerola2")) {
				float x = ((float) (object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
				float y = ((float) (object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				cacerolaScore = 250;
				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0, 0, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaHits, false);
				spawnPositions.add(spawnPosition);
			}
		}

	}

	/**
	 * Builds four frames, the third taken from spriteSheet3Bis, and spawns both zombiemomia
	 * objects with identical offsets and settings.
	 */
	private void spawnMomias() {
		momiaHits[0] = 6;
		momiaHits[1] = 14;
		momiaHits[2] = 8;
		momiaHits[3] = 8;

		TextureRegion r1 = new TextureRegion(spriteSheet3, 0, 372, 1024, 171);
		TextureRegion r2 = new TextureRegion(spriteSheet3, 0, 543, 1024, 73);
		TextureRegion r3 = new TextureRegion(spriteSheet3Bis, 0, 0, 1024, 128);
		TextureRegion r4 = new TextureRegion(spriteSheet3, 0, 616, 1024, 128);

		momiaFrames[0] = r1;
		momiaFrames[1] = r2;
		momiaFrames[2] = r3;
		momiaFrames[3] = r4;

		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiemomia1")) {
				float x = ((float) (object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
				float y = ((float) (object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, true, 0, 0, "izquierda", momiaFrames, false, "momia", 1.5f, momiaHits, false);
				spawnPositions.add(spawnPosition);
			}
			if (object.getName().equals("zombiemomia2")) {
				float x = ((float) (object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
				float y = ((float) (object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, true, 0, 0, "izquierda", momiaFrames, false, "momia", 1.5f, momiaHits, false);
				spawnPositions.add(spawnPosition);
			}
		}

	}

	/**
	 * Removes actors of classes considered temporary effects.
	 */
	private void updateEffectActors() {
		// Removal is queued as an action rather than done directly because the stage's actor array
		// is being iterated here. The body is removed at once so physics stops seeing the
		// projectile.
		for (Actor actor : stage.getActors()) {
			if ((actor instanceof Projectile) && ((Projectile) actor).checkBounds()) {
				((Projectile) actor).removeBody();
				actor.addAction(Actions.removeActor());
			}
		}
	}

	private void updateSpecialActors() {
		for (Actor actor : stage.getActors()) {
			// A ProjectileActor that reports a hit is destroyed and queued for removal in the same
			// way.
			if ((actor instanceof ProjectileActor) && ((ProjectileActor) actor).isHit()) {
				((ProjectileActor) actor).destroy();
				actor.addAction(Actions.removeActor());
			}
		}
	}

	/**
	 * All four conditions must hold: no boss yet on this screen, more than bossSpawnTime render
	 * calls elapsed, the kill count not yet at requiredKills, and no boss on the stage.
	 * bossSpawned is never reset, so at most one boss appears per screen instance.
	 */
	private void spawnBoss() {
		if (!bossSpawned && elapsedFrames > bossSpawnTime && ZombieActor.groupIndex != requiredKills && !stage.getActors().contains(boss, true)) {
			// x is a tenth of the world width in units, and y is fixed at 7.8.
			Vector2 pos = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
			boss = new Boss(physicsWorld, contactHandler, pos, projectileRegion, assets, player);
			stage.addActor(boss);
			bossSpawned = true;
			calabazaMusic.play();
		}
	}

	/**
	 * Places a single crate at the fixed world point (3.78, 1.7), using pickupRegion set in
	 * createPlayer.
	 */
	private void spawnPickup() {
		Vector2 pos = new Vector2(3.78f, 1.7f);
		Crate pickup = new Crate(physicsWorld, pos, pickupRegion, assets);
		pickups.add(pickup);
		stage.addActor(pickup);
	}

	/**
	 * Stops all three tracks and unloads calabaza.ogg, so the next screen's loadSounds finds it
	 * missing and loads it again.
	 */
	final void stopLevelMusic() {
		if (levelMusic.isPlaying()) {
			levelMusic.stop();
		}
		if (calabazaMusic.isPlaying()) {
			calabazaMusic.stop();
		}

		if (rocketMusic.isPlaying()) {
			rocketMusic.stop();
		}
		assets.unload("sounds/music/calabaza.ogg");
	}

	/**
	 * Called every frame once the kill count is reached. Coffins are created only on the first
	 * call, one per entry in spawnPositions; the coffin field keeps the last one, so later calls
	 * skip creation. elapsedFrames restarts at 0 at that moment. updateCoffins runs on every call.
	 */
	private void respawnCoffin() {
		if (coffin == null) {

			elapsedFrames = 0;

			for (Vector2 vector2 : spawnPositions) {
				Vector2 pos = vector2;
				coffin = new Coffin(coffinKey, physicsWorld, pos, iconRegion, coffinRegion, assets);
				coffin.setName(coffinKey);
				coffins.add(coffin);
				stage.addActor(coffin);
			}

		}
		updateCoffins();
	}

	/**
	 * Order matters: spawnChicos fills chicaChicoHits, which spawnChicas reuses without setting
	 * it.
	 */
	private void spawnEnemies() {
		spawnChicos();
		spawnChicas();
		spawnTornillos();
		spawnCerebros();
		spawnCacerolas();
		spawnMomias();
	}

	/**
	 * Builds static rectangle bodies for each tagged layer and polyline bodies for the platform
	 * layer. The shapes prepared by MapPhysics.initShapes are released after the last call.
	 */
	private void buildTiles() {
		MapPhysics.initShapes();
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);

		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.movingPlatformStopsTag, ZombieGame.movingPlatformStopsTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
		MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
		// clean up
		MapPhysics.disposeShapes();
	}

	/**
	 * Handles at most one active crate per call. It plays the rocket sound, marks the player
	 * grounded, gives the player the small body and destroys the crate. The crate is removed from
	 * pickups after the loop, because the list cannot change while a for-each loop walks it.
	 */
	private void collectPickup() {
		Crate hitPickup = null;
		for (Crate pickup : pickups) {
			if (!pickup.active) {
				continue;
			}
			playRocketSound();
			player.grounded = true;
			player.createSmallBody();
			pickup.destroy();
			pickup.addAction(Actions.removeActor());
			hitPickup = pickup;

			break;
		}

		if (hitPickup != null) {
			pickups.remove(hitPickup);
		}

		// Runs on every call, so the looping rocket sound stops on any frame where the player is
		// not grounded.
		if (!player.grounded) {
			rocketMusic.stop();
		}

	}

	/**
	 * Builds an Enemy and names it, so that convertDeadEnemies and updateCorpses can pick matching
	 * regions. It applies the score field for cerebro and cacerola, then registers the enemy in
	 * both the list and the stage.
	 */
	private void spawnEnemy(World world, Player player, CollisionListener contactHandler, Vector2 spawnPosition, boolean normalMovement, float endX, float startX, String direction, TextureRegion[] frames, boolean immovable, String name,
			float size, int[] hits, boolean invencible) {
		currentEnemy = new Enemy(assets, stage, world, player, contactHandler, spawnPosition, endX, startX, direction, frames, immovable, size, hits, invencible, name);
		currentEnemy.setName(name);
		if (name.equals("cerebro")) {
			currentEnemy.setBrainCooldown(cerebroScore);
		}

		if (name.equals("cacerola")) {
			currentEnemy.setPanCooldown(cacerolaScore);
		}
		enemies.add(currentEnemy);
		stage.addActor(currentEnemy);
	}

	/**
	 * While the contact handler reports the player hurt, the player is paused and marked dying,
	 * and a life is taken only once player.dead is true. At zero lives the static counter is reset
	 * to ZombieGame.initialLives and GameOverScreen follows; otherwise a new instance of this
	 * screen restarts the level. dispose runs before setScreen in both branches.
	 */
	private void handleLevelEnd() {
		if (contactHandler.getPlayerHurt()) {
			player.setPaused(true);
			player.setDying(true);
			if (player.dead) {
				player.loseLife();
				if (player.getLives() == 0) {
					Player.lives = ZombieGame.initialLives;
					stopLevelMusic();
					dispose();
					if (enemies.size() > 0) {
						enemies.clear();
					}
					game.setScreen(new GameOverScreen(game));
				} else {
					if (calabazaMusic.isPlaying()) {
						calabazaMusic.stop();
					}

					stopLevelMusic();
					dispose();
					if (enemies.size() > 0) {
						enemies.clear();
					}
					game.setScreen(new Level31Screen2(game));
				}

			}
		}
	}

	/**
	 * The five sheets must already be in the asset manager; this only fetches them and sets linear
	 * filtering. Each enemy type gets a normal, a wide and a corpse region, which
	 * convertDeadEnemies passes to ZombieActor.
	 */
	private void loadTextures() {
		spriteSheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
		spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
		spriteSheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
		spriteSheet3Bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
		ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

		spriteSheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet3Bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// Supplies the story text that checkLevelEnd passes to MenuScreen.
		bundle = assets.get("location/bundle", I18NBundle.class);

		chicaRegion = new TextureRegion(spriteSheet1, 0, 533, 128, 128);
		chicaWideRegion = new TextureRegion(spriteSheet1, 0, 533, 256, 128);
		chicoRegion = new TextureRegion(spriteSheet1, 0, 405, 128, 128);
		chicoWideRegion = new TextureRegion(spriteSheet1, 0, 405, 256, 128);
		tornillosRegion = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
		tornillosWideRegion = new TextureRegion(spriteSheet2, 0, 640, 256, 128);
		cerebroRegion = new TextureRegion(spriteSheet2, 256, 640, 128, 128);
		cerebroWideRegion = new TextureRegion(spriteSheet2, 256, 640, 256, 128);
		cacerolaRegion = new TextureRegion(spriteSheet3, 0, 762, 128, 128);
		cacerolaWideRegion = new TextureRegion(spriteSheet3, 0, 762, 256, 128);
		momiaRegion = new TextureRegion(spriteSheet3, 256, 762, 128, 128);
		momiaWideRegion = new TextureRegion(spriteSheet3, 256, 762, 256, 128);

		chicoCorpseRegion = new TextureRegion(spriteSheet1, 0, 661, 128, 128);
		chicaCorpseRegion = new TextureRegion(spriteSheet1, 128, 661, 128, 128);
		tornillosCorpseRegion = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
		cerebroCorpseRegion = new TextureRegion(spriteSheet2, 128, 768, 128, 128);
		cacerolaCorpseRegion = new TextureRegion(spriteSheet3, 0, 890, 128, 128);
		momiaCorpseRegion = new TextureRegion(spriteSheet3, 128, 890, 128, 128);

	}

	private void initStage() {
		skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
		// Fixed virtual size of 800 by 928, stretched to the window; ExitKeyStage2 receives this
		// screen.
		stage = new ExitKeyStage2(this, new StretchViewport(800f, 928f));
	}

	private void spawnChicas() {

		TextureRegion r1 = new TextureRegion(spriteSheet1, 0, 206, 1024, 71);
		TextureRegion r2 = new TextureRegion(spriteSheet1, 0, 277, 1024, 128);
		chicaFrames[0] = r1;
		chicaFrames[1] = r2;

		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiechica1")) {
				float x = ((float) (object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
				float y = ((float) (object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0.6f, x, "izquierda", chicaFrames, false, "chica", 1.5f, chicaChicoHits, false);
				spawnPositions.add(spawnPosition);
			}

			if (object.getName().equals("zombiechica2")) {
				float x = ((float) (object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
				float y = ((float) (object.getProperties().get("y")) + 1) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, true, 7.36f, x, "derecha", chicaFrames, false, "chica", 1.5f, chicaChicoHits, false);
				spawnPositions.add(spawnPosition);
			}
		}

	}

	/**
	 * Advances the physics world by at most one fixed 1/60 s step per frame.
	 */
	private void stepPhysics() {
		// Delta is capped at 0.25 s so a long stall cannot pile up time. For example, two frames
		// of 0.01 s sum to 0.02, which passes 1/60 (about 0.0167) on the second frame and leaves
		// about 0.0033. At 30 fps the leftover grows each frame while only one step runs, so the
		// world runs slower than real time.
		float deltaTime = Gdx.graphics.getDeltaTime();
		stepTime += Math.min(deltaTime, 0.25f);
		if (stepTime >= 1 / 60f) {
			stepTime -= 1 / 60f;
			// One step of 1/60 s, with 6 velocity and 2 position iterations.
			physicsWorld.step(1 / 60f, 6, 2);
		}
	}

	/**
	 * Cuts the player frames from the ninja sheet, along with the projectile, icon, pickup and
	 * coffin regions. So this must run before spawnPickup, spawnBoss and respawnCoffin use those
	 * regions. The Player receives touchControls, created in initWorld.
	 */
	private void createPlayer() {
		player = null;
		TextureRegion r1 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
		TextureRegion r2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
		TextureRegion r3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
		TextureRegion r4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
		TextureRegion r5 = new TextureRegion(ninjaSheet, 0, 384, 384, 64);
		TextureRegion r6 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
		TextureRegion r7 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
		projectileRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
		iconRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
		pickupRegion = new TextureRegion(ninjaSheet, 448, 448, 64, 64);
		coffinRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

		// The Player relies on the index order here, which does not follow the order in which the
		// regions were cut.
		playerFrames = new TextureRegion[7];
		playerFrames[0] = r4;
		playerFrames[1] = r1;
		playerFrames[2] = r2;
		playerFrames[3] = r3;
		playerFrames[4] = r7;
		playerFrames[5] = r5;
		playerFrames[6] = r6;

		Vector2 spawn = new Vector2(playerStartX, playerStartY);
		player = new Player(physicsWorld, contactHandler, stage, playerFrames, spawn, true, touchControls, true, assets);

		stage.addActor(player);
	}

	private void initWorld() {
		// Hud is built on the stage with the saved score, and supplies the buttons that
		// handleInput polls.
		touchControls = new Hud(stage, assets, levelName, Hud.loadScore(), ninjaSheet);

		mapLoader = new TmxMapLoader();
		tiledMap = mapLoader.load(mapPath);
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

		// Copies the stage camera's combined matrix and scales it by pixelsPerUnit.
		hudMatrix = new Matrix4(stage.getCamera().combined);
		hudMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);

		debugRenderer = new Box2DDebugRenderer();
		debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
		// Gravity is 10 units per second squared downward, and bodies may sleep. The contact
		// listener set here is the same object passed to the player and enemies and queried by
		// handleLevelEnd and handleInput.
		physicsWorld = new World(new Vector2(0, -10), true);
		contactHandler = new CollisionListener();
		physicsWorld.setContactListener(contactHandler);
	}

	/**
	 * Sets the hit values shared with chica. zombiechico1 gets endX of x - 0.15 and startX of x +
	 * 2.54; for example x = 3.0 gives 2.85 and 5.54.
	 */
	private void spawnChicos() {

		chicaChicoHits[0] = 15;
		chicaChicoHits[1] = 10;

		TextureRegion r1 = new TextureRegion(spriteSheet1, 0, 0, 1024, 82);
		TextureRegion r2 = new TextureRegion(spriteSheet1, 0, 82, 1024, 124);
		chicoFrames[0] = r1;
		chicoFrames[1] = r2;

		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiechico1")) {
				float x = ((float) (object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
				float y = ((float) (object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, false, x - 0.15f, x + 2.54f, "izquierda", chicoFrames, false, "chico", 1.5f, chicaChicoHits, false);
				spawnPositions.add(spawnPosition);
			}

			if (object.getName().equals("zombiechico2")) {
				float x = ((float) (object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
				float y = ((float) (object.getProperties().get("y")) + 16) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, true, 7.36f, x, "derecha", chicoFrames, false, "chico", 1.5f, chicaChicoHits, false);
				spawnPositions.add(spawnPosition);
			}
		}

	}

	/**
	 * Wraps the player and fallen enemies back into the visible area.
	 */
	private void fixPlayerBounds() {
		// Wraps horizontally between 0 and 8 world units: going past the left edge puts the player
		// at x 8, and past the right edge at x 0, with velocity kept. Falling below y 1.4 moves
		// the body to y 8.5 with a downward speed of 0.6 and the same horizontal speed.
		Vector2 newLocation = Vector2.Zero;

		if (player.getBodyY() < 1.4f) {
			newLocation = player.getBody().getPosition();
			newLocation.y = 8.5f;
			player.getBody().setTransform(newLocation.x, newLocation.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
		}
		if (player.getBodyX() < 0f) {
			newLocation = player.getBody().getPosition();
			newLocation.x = 8f;
			player.getBody().setTransform(newLocation.x, newLocation.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);

		}
		if (player.getBodyX() > 8f) {
			newLocation = player.getBody().getPosition();
			newLocation.x = 0;
			player.getBody().setTransform(newLocation.x, newLocation.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);

		}

		// Only the first enemy found below y 1.4 is moved each frame; others wait for later
		// frames. An enemy re-enters at y 8.5, falling at 1.5.
		for (Enemy enemy : enemies) {
			Vector2 position = enemy.getBody().getPosition();
			if (position.y < 1.4f) {
				position.y = 8.5f;
				enemy.getBody().setTransform(position.x, position.y, 0);
				enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5f);
				break;
			}
		}

	}

	/**
	 * Each asset is queued and loaded synchronously only if it is missing, so building the screen
	 * blocks until all of them are ready. cohete.ogg is fetched without such a check, so it must
	 * already be loaded in the manager.
	 */
	private void loadSounds() {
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

		calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
		calabazaMusic.setLooping(true);

		rocketMusic = assets.get("sounds/sfx/cohete.ogg", Music.class);
		rocketMusic.setLooping(true);
	}

	/**
	 * Each coffin that was hit is launched and marked caught. The first one that is also dead is
	 * destroyed, counted in openedCoffins and removed after the loop. When openedCoffins reaches
	 * requiredKills, checkLevelEnd ends the level.
	 */
	public void updateCoffins() {
		Coffin hitCoffin = null;
		for (Coffin coffin : coffins) {
			if (!coffin.hit)
				continue;
			coffin.launch();
			coffin.caught = true;
			if (coffin.dead) {
				((Coffin) coffin).destroy();
				coffin.addAction(Actions.removeActor());
				openedCoffins = openedCoffins + 1;
				hitCoffin = coffin;
				break;
			}
		}

		if (hitCoffin != null) {
			coffins.remove(hitCoffin);
		}
	}

	/**
	 * A corpse is skipped when it is not revived, or when checkLevelEnd has just marked it
	 * finished. Skipping clears finished, so that mark blocks revival only in the frame that set
	 * it. A revived corpse loses its body and actor and is replaced at its position by an
	 * immovable movimientolibre Enemy of the same name; size and the invencible flag vary by type.
	 */
	public void updateCorpses() {
		ZombieActor hitCorpse = null;
		for (ZombieActor corpse : corpses) {
			if (!corpse.revived || corpse.finished) {
				corpse.finished = false;
				continue;
			}
			Vector2 pos = corpse.getBody().getPosition();
			corpse.removeBody();
			corpse.remove();
			if (corpse.getName().compareTo("chica") == 0) {

				currentType = "chica";
				currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactHandler, pos, 0, 0, "movimientolibre", chicaFrames, true, 0f, chicaChicoHits, true, currentType);
				currentEnemy.setName("chica");
			} else if (corpse.getName().compareTo("chico") == 0) {

				currentType = "chico";
				currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactHandler, pos, 0, 0, "movimientolibre", chicoFrames, true, 1f, chicaChicoHits, false, currentType);
				currentEnemy.setName("chico");
			} else if (corpse.getName().compareTo("tornillos") == 0) {

				currentType = "tornillos";
				currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactHandler, pos, 0, 0, "movimientolibre", tornillosFrames, true, 1f, tornillosHits, false, currentType);
				currentEnemy.setName("tornillos");
			} else if (corpse.getName().compareTo("cerebro") == 0) {

				currentType = "cerebro";
				currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactHandler, pos, 0, 0, "movimientolibre", cerebroFrames, true, 1f, cerebroHits, false, currentType);
				currentEnemy.setName("cerebro");
				// randomInt results 1, 2 and 3 give 150, 200 and 250; any other value keeps 150.
				int t = currentEnemy.randomInt(1, 3);
				int score = 150;
				switch (t) {
				case 1:
					score = 150;
					break;
				case 2:
					score = 200;
					break;
				case 3:
					score = 250;
					break;
				}
				((Enemy) currentEnemy).setBrainCooldown(score);

			} else if (corpse.getName().compareTo("cacerola") == 0) {

				currentType = "cacerola";
				currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactHandler, pos, 0, 0, "movimientolibre", cacerolaFrames, true, 1f, cacerolaHits, false, currentType);
				currentEnemy.setName("cacerola");
				int t = currentEnemy.randomInt(1, 3);
				int score = 150;
				switch (t) {
				case 1:
					score = 150;
					break;
				case 2:
					score = 200;
					break;
				case 3:
					score = 250;
					break;
				}
				((Enemy) currentEnemy).setPanCooldown(score);
			} else if (corpse.getName().compareTo("momia") == 0) {

				currentType = "momia";
				currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactHandler, pos, 0, 0, "movimientolibre", momiaFrames, true, 1.5f, momiaHits, false, currentType);
				currentEnemy.setName("momia");
			}

			// The loop stops after the first revived corpse, so one enemy is spawned per call and
			// its corpse is held in hitCorpse and removed from corpses.
			enemies.add(currentEnemy);
			stage.addActor(currentEnemy);
			hitCorpse = corpse;
			break;

		}

		if (hitCorpse != null) {
			corpses.remove(hitCorpse);
		}
	}

	/**
	 * Input is ignored while the player is hurt. A shot consumes the alternate jump press through
	 * clearJumpAltPressed, so one press fires once, and it is refused while player.shooting is
	 * set.
	 */
	public void handleInput() {
		if (contactHandler.getPlayerHurt()) {
			return;
		}
		if (touchControls.isRightHeld()) {
			player.moveRight();
		}

		if (touchControls.isLeftHeld()) {
			player.moveLeft();
		}

		if (touchControls.isJumpPressed()) {
			player.jump();
		}

		if (touchControls.isJumpAltPressed() && !player.shooting) {
			touchControls.clearJumpAltPressed();
			player.shoot();
			shotSound.play();
		}
	}

	/**
	 * Looping rocket sound, started by collectPickup and stopped when the player is not grounded
	 * or the level ends.
	 */
	private Music rocketMusic;

	public void playRocketSound() {
		rocketMusic.play();
	}

	/**
	 * Releases the map, renderer, bodies, stage, skin, debug renderer and world. It then sets
	 * levelFinished so render stops for this frame, and on Android it submits the Hud score.
	 * Callers clear enemies after this call, and nothing may touch physicsWorld afterwards.
	 */
	@Override
	public void dispose() {
		super.dispose();
		touchControls.dispose();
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
		if (hud != null) {
			hud.removeBody();
		}
		for (Enemy e : enemies) {
			e.destroyBody();
		}
		for (Coffin coffin : coffins) {
			coffin.destroy();
		}
		if (scoreboard != null) {
			scoreboard.destroy();
		}

		// Removal is queued on each actor before the stage itself is disposed.
		for (Actor a : stage.getActors()) {
			a.addAction(Actions.removeActor());
		}
		stage.dispose();
		skin.dispose();
		debugRenderer.dispose();
		physicsWorld.dispose();
		levelFinished = true;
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

	/**
	 * Input and physics run before stage.act, so actors read the new body positions, and the map
	 * is drawn beneath the stage. handleLevelEnd may dispose the screen, so levelFinished is
	 * checked before anything else touches the world.
	 */
	@Override
	public void render(float delta) {
		super.render(delta);

		++elapsedFrames;
		handleInput();
		stepPhysics();
		stage.act();

		mapRenderer.setView((OrthographicCamera) stage.getCamera());
		mapRenderer.render();

		stage.draw();

		handleLevelEnd();
		if (levelFinished) {
			return;
		}
		fixPlayerBounds();

		// Rule updates run only while the player is not dying. checkLevelEnd may dispose the
		// screen, hence the second check.
		if (!player.isDying()) {
			convertDeadEnemies();
			checkLevelEnd();
			if (levelFinished) {
				return;
			}
			updateCorpses();
			spawnBoss();
			collectPickup();
		}
		// Projectile cleanup still runs while the player is dying.
		updateEffectActors();
		updateSpecialActors();
	}

	@Override
	public void resize(int width, int height) {
		// Changes only the screen size of the stretch viewport; the virtual size stays 800 by 928.
		stage.getViewport().setScreenSize(width, height);
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void show() {
		super.show();

		// The stage receives input, including the back key, which is caught instead of closing the
		// app.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		levelMusic.play();
	}

	/**
	 * First it handles corpses marked pendingRemoval, up to the first one hit by pang. Each is
	 * destroyed and flagged finished, and the pang-hit one also loses its body and leaves the
	 * stage. Then, once groupIndex equals requiredKills, the boss is removed and coffins appear.
	 * The level ends after levelTimeLimit render calls or when openedCoffins reaches
	 * requiredKills.
	 */
	public void checkLevelEnd() {
		ZombieActor hitCorpse = null;
		for (ZombieActor corpse : corpses) {
			if (!corpse.pendingRemoval)
				continue;
			corpse.destroy();
			corpse.finished = true;
			if (corpse.hitByPang) {
				corpse.removeBody();
				corpse.addAction(Actions.removeActor());

				hitCorpse = corpse;
				break;
			}
		}
		if (hitCorpse != null) {
			corpses.remove(hitCorpse);
		}

		if (ZombieActor.groupIndex == requiredKills) {
			if (boss != null) {
				boss.removeBody();
				boss.addAction(Actions.removeActor());
				boss = null;
				if (calabazaMusic.isPlaying()) {
					calabazaMusic.stop();
				}
			}

			respawnCoffin();

			if (elapsedFrames > levelTimeLimit || openedCoffins == requiredKills) {

				if (!transitioning) {

					if (calabazaMusic.isPlaying()) {
						calabazaMusic.stop();
					}
					if (levelMusic.isPlaying()) {
						levelMusic.stop();
					}
					if (rocketMusic.isPlaying()) {
						rocketMusic.stop();
					}

					dispose();
					if (enemies.size() > 0) {
						enemies.clear();
					}

					// The stored score is raised to levelNumber only when it is not already
					// higher. Both branches open MenuScreen with the historialevel32 story text
					// and level32_1 as the next level.
					if (ZombieGame.services.getScore() <= levelNumber) {
						ZombieGame.services.setScore(levelNumber);
						game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelName));
					} else {
						game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelName));
					}

				}
			}
		}
	}

	/**
	 * Turns the first disabled enemy into a ZombieActor corpse of the same name at its body
	 * position. The break is needed because the enemy is removed from the list inside the for-each
	 * loop, which would fail on the next iteration.
	 */
	public void convertDeadEnemies() {
		for (Enemy enemy : enemies) {
			if (!enemy.disabled)
				continue;
			Vector2 pos = enemy.getBody().getPosition();
			enemy.destroyBody();
			enemy.addAction(Actions.removeActor());
			if (enemy.getName().compareTo("chica") == 0) {
				corpse = new ZombieActor(physicsWorld, contactHandler, pos, chicaRegion, chicaWideRegion, chicaCorpseRegion, assets, 6.0f, 1.5f);
				corpse.setName("chica");

			} else if (enemy.getName().compareTo("chico") == 0) {
				corpse = new ZombieActor(physicsWorld, contactHandler, pos, chicoRegion, chicoWideRegion, chicoCorpseRegion, assets, 6.0f, 1.5f);
				corpse.setName("chico");

			} else if (enemy.getName().compareTo("tornillos") == 0) {

				corpse = new ZombieActor(physicsWorld, contactHandler, pos, tornillosRegion, tornillosWideRegion, tornillosCorpseRegion, assets, 6.0f, 1.5f);
				corpse.setName("tornillos");

			} else if (enemy.getName().compareTo("cerebro") == 0) {

				corpse = new ZombieActor(physicsWorld, contactHandler, pos, cerebroRegion, cerebroWideRegion, cerebroCorpseRegion, assets, 6.0f, 1.5f);
				corpse.setName("cerebro");

			} else if (enemy.getName().compareTo("cacerola") == 0) {

				corpse = new ZombieActor(physicsWorld, contactHandler, pos, cacerolaRegion, cacerolaWideRegion, cacerolaCorpseRegion, assets, 6.0f, 1.5f);
				corpse.setName("cacerola");

			} else if (enemy.getName().compareTo("momia") == 0) {

				corpse = new ZombieActor(physicsWorld, contactHandler, pos, momiaRegion, momiaWideRegion, momiaCorpseRegion, assets, 6.0f, 1.5f);
				corpse.setName("momia");
			}
			corpses.add(corpse);
			stage.addActor(corpse);
			if (enemy != null) {
				enemies.remove(enemy);
			}
			// Any other enemy disabled in the same frame loses the flag here, and is converted
			// only if it is disabled again later.
			for (Iterator<Enemy> iterator2 = enemies.iterator(); iterator2.hasNext();) {
				Enemy enemyo = iterator2.next();
				enemyo.disabled = false;
			}

			break;

		}
	}
}
