/*
 * Runs one platformer level as a libGDX screen, tying a Box2D world, a Tiled map and a scene2d
 * stage together. The constructor builds everything in a fixed order: sounds and textures from the
 * shared AssetManager, the stage, the HUD, map and physics world, the player, enemies read from
 * named objects in the map's "crearzombies" layer, and static collision bodies from tagged map
 * layers. Each render call reads input, steps physics, acts and draws the stage, then applies the
 * game rules: a disabled Enemy becomes a ZombieActor, a revived ZombieActor becomes a free-moving
 * Enemy again, a boss appears after a frame count, and once ZombieActor.groupIndex reaches the
 * target, coffins are placed and the level moves on. Losing all lives, losing one life, or
 * finishing the level disposes this screen and hands control to a new screen.
 */
package com.elratec.halloweenzombie.levels4;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Boss;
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
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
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

/**
 * Level state lives in fields shared by the spawn, conversion and render methods; the enemies,
 * zombies and coffins lists decide which actors the per-frame rules below still process.
 */
public class ZombieLevelScreen extends BaseScreen {

	// ////////////////////////////////////////////////////
	// Variables
	// ////////////////////////////////////////////////////

	public Stage stage;
	/**
	 * Built in createPlayer before loadSpawns runs, because every Enemy is constructed with this
	 * reference.
	 */
	public Player player;

	private TextureRegion[] playerRegions;

	/**
	 * Field initializers run after super(game) returns, so this relies on the superclass
	 * constructor having already stored game.
	 */
	private final AssetManager assets = game.getAssets();
	private TiledMap tiledMap;
	private OrthogonalTiledMapRenderer mapRenderer;

	private TmxMapLoader tmxLoader;

	private Box2DDebugRenderer debugRenderer;
	/**
	 * Created with gravity of -10 on y; bodies owned by the player, enemies, coffins and boss are
	 * destroyed in dispose before this world is disposed.
	 */
	private World physicsWorld; // Physics
	/**
	 * Registered on the world in initWorldAndMap; its getPlayerHurt flag both blocks input in
	 * handleInput and starts the death sequence in checkLevelCompleted.
	 */
	private CollisionListener contactHandler; // ContactListener for collisions
	
	private Matrix4 hudMatrix;

	// HUD
	private Hud levelControls;

	// Sounds - music
	Music levelMusic;
	/**
	 * Played once for each accepted shot in handleInput.
	 */
	private Sound shotSound;

	private Texture ninjaSheet, spritesheet1, spritesheet2, spritesheet3, spritesheet3bis,
			spritesheet4;
	
	/**
	 * Scratch reference reused by spawnEnemy and releaseFreeEnemies for the enemy just built
	 * before it is added to enemies and the stage.
	 */
	private Enemy lastSpawnedEnemy; 
	/**
	 * Scratch reference for the ZombieActor built by convertCapturedEnemies before it is added to
	 * zombies and the stage.
	 */
	private ZombieActor freedEnemy; 

	/**
	 * Active Enemy actors; convertCapturedEnemies and fixStuckBodies walk it every frame, and
	 * dispose destroys each remaining body.
	 */
	private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
	/**
	 * ZombieActors made from captured enemies; updateFreeEnemies and releaseFreeEnemies take
	 * entries out of it again.
	 */
	private LinkedList<ZombieActor> zombies = new LinkedList<ZombieActor>();
	/**
	 * Every position an enemy was spawned at by the spawn methods, in spawn order; spawnCoffins
	 * later places one coffin on each entry.
	 */
	private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
	/**
	 * Coffins still in play; collectCoffin removes at most one per call when it dies.
	 */
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();

	// Frames
	private TextureRegion coffinRegion;
	private TextureRegion coffinWideRegion;


	/**
	 * Carries real time not yet consumed by fixed 1/60 s physics steps from one stepPhysics call
	 * to the next.
	 */
	private float physicsAccumulator = 0;

	/**
	 * Animation strips passed to Enemy; each spawn method fills its own array before spawning, and
	 * releaseFreeEnemies reuses the same arrays.
	 */
	private TextureRegion[] chicoRegions = new TextureRegion[2];
	private TextureRegion[] chicaRegions = new TextureRegion[2];
	private TextureRegion[] tornilloRegions = new TextureRegion[2];

	private TextureRegion[] cerebroRegions = new TextureRegion[5];

	private TextureRegion[] cacerolaRegions = new TextureRegion[5];

	private TextureRegion[] momiaRegions = new TextureRegion[4];

	private TextureRegion[] fantasmaRegions = new TextureRegion[2];

	private TextureRegion[] calabazaRegions = new TextureRegion[3];
	
	/**
	 * Filled by spawnChicos and also used for chica enemies, so spawnChicos has to run before
	 * spawnChicas and before any chica is released.
	 */
	private int[] chicoFrameTimes = new int[2];

	private int[] tornilloFrameTimes = new int[2];
	private int[] cerebroFrameTimes = new int[3];
	private int[] cacerolaFrameTimes = new int[3];
	private int[] momiaFrameTimes = new int[4];
	private int[] fantasmaFrameTimes = new int[2];
	private int[] calabazaFrameTimes = new int[3];
	/**
	 * Part of the exit test in updateFreeEnemies; the level only advances while this is false.
	 */
	boolean levelFinished = false;

	// Activates the boss drop
	private boolean bossSpawned = false;
	/**
	 * Null until spawnBoss creates it; updateFreeEnemies removes it and sets it back to null once
	 * enough zombies are grouped.
	 */
	public Boss bossActor = null; // Reference for actor manipulation
	// Bundle Text
	I18NBundle bundle;
	Skin uiSkin;
	/**
	 * Null until spawnCoffins first places coffins; afterwards it holds the last coffin created,
	 * which stops coffins from being placed a second time.
	 */
	private Coffin currentCoffin;
	private boolean pendingReset = false; 

	// Game Config
	private final int bossSpawnTime = 3450;
	/**
	 * Compared with the static ZombieActor.groupIndex, which ends the boss and starts the coffin
	 * phase, and with killCount, which ends the level.
	 */
	private final int zombiesNeeded = 6;
	private final float startSpeed = 6.0f;
	private final float zombieScale = 1.5f;
	private final float startX = 0.7f;
	private final float startY = 1.7f;
	private final String levelLabel = "38 4-5";
	private final String mapPath = "gfx/tmx/level38/level38_4.tmx";
	private final String nextLevelName = "level38_5";
	private final String coffinName = "ataud";
	/**
	 * Render calls allowed after spawnCoffins resets elapsedFrames before the level advances, even
	 * when fewer than zombiesNeeded coffins were destroyed.
	 */
	private final int levelTimeLimit = 1500;
	/**
	 * Incremented once per render call, so its pace follows the frame rate rather than wall-clock
	 * time.
	 */
	private int elapsedFrames = 0;
	/**
	 * Number of coffins destroyed by collectCoffin.
	 */
	private int killCount = 0;
	private MovingPlatform overlay = null; // Overlay reference

	private String nextEnemyType = "";

	/**
	 * Set by spawnCerebros and spawnCacerolas just before each spawnEnemy call, which reads them
	 * to give that enemy its cooldown.
	 */
	private int cerebroPoints = 0, cacerolaPoints = 0;

	private TextureRegion chicaFrame;
	private TextureRegion chicaWideFrame;
	private TextureRegion chicoRegion;
	private TextureRegion chicoWideRegion;
	private TextureRegion tornilloWideFrame;
	private TextureRegion tornilloWideFrame2;
	private TextureRegion cerebroFrame;
	private TextureRegion bossRegion;
	private TextureRegion cerebroWideFrame2;
	private TextureRegion cacerolaWideFrame2;
	private TextureRegion chicoFrame_;
	private TextureRegion chicaWalkRegion;
	private TextureRegion tornilloFrame;
	private TextureRegion cerebroWideFrame;
	private TextureRegion cacerolaWideFrame;
	private TextureRegion momiaFrame3;
	private TextureRegion fantasmaWideFrame;
	private TextureRegion calabazaWideFrame;
	private TextureRegion cacerolaFrame;
	private TextureRegion momiaFrame;
	private TextureRegion momiaWideFrame;
	private TextureRegion fantasmaRegion;
	private TextureRegion fantasmaWideFrame2;
	private TextureRegion calabazaFrame;
	private TextureRegion calabazaWideRegion;
	private com.elratec.halloweenzombie.actor.Hud hudHelper;
	private Music calabazaMusic;

	private ZombieGame zombieGame;

	/**
	 * Reassigned to a new Vector2 for each matching map object; the same instance goes both to the
	 * Enemy and into spawnPoints.
	 */
	private Vector2 spawnPosition;
	
	/**
	 * The init calls depend on each other's order: loadTextures needs the assets, initWorldAndMap
	 * needs the stage for the HUD and camera, createPlayer needs the world, HUD and collision
	 * listener, loadSpawns needs the player and map, and loadLevelLayers needs the map and world.
	 */
	public ZombieLevelScreen(ZombieGame game) {
		super(game);

		this.zombieGame = game;
		// Keeps render called every frame, which the frame counters elapsedFrames, bossSpawnTime
		// and levelTimeLimit depend on.
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();

		// groupIndex is static, so it survives from a previous level or a restarted one; resetting
		// it here stops an old count from reaching zombiesNeeded early.
		ZombieActor.groupIndex = 0;

		loadSounds();
		loadTextures();
		createStage();
		initWorldAndMap();
		createPlayer();
		loadSpawns();
		loadLevelLayers();
	}

	
	/**
	 * Frees each ProjectileActor whose isHit reports true; the actor leaves the stage through a
	 * removal action on its next act instead of being removed while the actor list is being
	 * iterated.
	 */
	private void removeFinishedHazards() {
		// Eliminar proyectiles de acción que están siendo destruidos
		for (Actor actor : stage.getActors()) {
			if (actor instanceof ProjectileActor && ((ProjectileActor) actor).isHit()) {
				((ProjectileActor) actor).destroy();
				actor.addAction(Actions.removeActor());
			}
		}
	}
	
	/**
	 * Builds the five cacerola strips and three frame times, then spawns one enemy for each object
	 * named zombiecacerola1 or zombiecacerola2 in the spawn layer.
	 */
	private void spawnCacerolas() {
		// Load spawns in map layers
		cacerolaFrameTimes[0] = 6;
		cacerolaFrameTimes[1] = 14;
		cacerolaFrameTimes[2] = 8;

		TextureRegion cacerola1Region = new TextureRegion(spritesheet3, 0, 0,
				1024, 171);
		TextureRegion cacerola2Region = new TextureRegion(spritesheet3, 0, 171,
				1024, 73);
		TextureRegion cacerola3Region = new TextureRegion(spritesheet3, 0, 244,
				1024, 128);

		TextureRegion cacerola4Region = new TextureRegion(spritesheet3, 512,
				762, 178, 128);
		TextureRegion cacerola5Region = new TextureRegion(spritesheet3, 690,
				762, 114, 128);

		cacerolaRegions[0] = cacerola1Region;
		cacerolaRegions[1] = cacerola2Region;
		cacerolaRegions[2] = cacerola3Region;
		cacerolaRegions[3] = cacerola4Region;
		cacerolaRegions[4] = cacerola5Region;

		// Every spawn method reads the same layer; a map without a layer of this name makes layer
		// null and the next call fails.
		MapLayer layer = tiledMap.getLayers().get("crearzombies");

		// Layer settings
		MapObjects objects = layer.getObjects();
		for (MapObject object : objects) {

			if (object.getName().equals("zombiecacerola1")) {

				// Map pixel coordinates plus a fixed offset are divided into world units; e.g. if
				// pixelsPerUnit were 100, a map point (186, 94) would give (200/100, 100/100) =
				// (2.0, 1.0).
				float x = ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
				float y = ((float) object.getProperties().get("y") + 6)/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				// Must be set before spawnEnemy, which copies cacerolaPoints into the new enemy's
				// pan cooldown; the second object type gets 250 instead.
				cacerolaPoints = 150;

				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition,
						true, 0.0f, 0.0f, "izquierda", cacerolaRegions,
						false, "cacerola", zombieScale, cacerolaFrameTimes,false);

				// Recorded so that spawnCoffins can later place a coffin where this enemy started.
				spawnPoints.add(spawnPosition);
			}

			if (object.getName().equals("zombiecacerola2")) {

				float x = ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
				float y = ((float) object.getProperties().get("y") + 6)/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				cacerolaPoints = 250;

				// Unlike the first type, this one is not in persecutor mode and passes its own x
				// as jumpPoint with a limit of 4.0.
				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition,
						false, x, 4.0f, "izquierda", cacerolaRegions,
						false, "cacerola", zombieScale, cacerolaFrameTimes,false);

				spawnPoints.add(spawnPosition);
			}
		}
	}

	/**
	 * Same pattern as spawnCacerolas with four strips, the third taken from spritesheet3bis; both
	 * momia object names spawn identical enemies.
	 */
	private void spawnMomias() {
		// Load spawns in map layers
		momiaFrameTimes[0] = 6;
		momiaFrameTimes[1] = 14;
		momiaFrameTimes[2] = 8;
		momiaFrameTimes[3] = 8;

		TextureRegion momia1Region = new TextureRegion(spritesheet3, 0, 372,
				1024, 171);
		TextureRegion momia2Region = new TextureRegion(spritesheet3, 0, 543,
				1024, 73);
		TextureRegion momia3Region = new TextureRegion(spritesheet3bis, 0, 0,
				1024, 128);
		TextureRegion momia4Region = new TextureRegion(spritesheet3, 0, 616,
				1024, 128);

		momiaRegions[0] = momia1Region;
		momiaRegions[1] = momia2Region;
		momiaRegions[2] = momia3Region;
		momiaRegions[3] = momia4Region;

		MapLayer layer = tiledMap.getLayers().get("crearzombies");

		// Layer settings
		MapObjects objects = layer.getObjects();
		for (MapObject object : objects) {

			if (object.getName().equals("zombiemomia1")) {

				float x = ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
				float y = ((float) object.getProperties().get("y") + 6)/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);

				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition,
						true, 0.0f, 0.0f, "izquierda", momiaRegions,
						false, "momia", zombieScale, momiaFrameTimes,false);

				spawnPoints.add(spawnPosition);
			}

			if (object.getName().equals("zombiemomia2")) {

				float x = ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
				float y = ((float) object.getProperties().get("y") + 6)/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);

				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition,
						true, 0.0f, 0.0f, "izquierda", momiaRegions,
						false, "momia", zombieScale, momiaFrameTimes,false);

				spawnPoints.add(spawnPosition);
			}
		}
	}

	/**
	 * Same pattern with three strips from spritesheet4 and a y offset of 5 instead of 6; the first
	 * object passes 2.5 as jumpPoint and its own x as limit, the second passes zeros.
	 */
	private void spawnCalabazas() {
		// Load spawns in map layers
		calabazaFrameTimes[0] = 10;
		calabazaFrameTimes[1] = 8;
		calabazaFrameTimes[2] = 10;

		TextureRegion calabaza1Region = new TextureRegion(spritesheet4, 0, 370,
				1024, 135);
		TextureRegion calabaza2Region = new TextureRegion(spritesheet4, 0, 505,
				1024, 169);
		TextureRegion calabaza3Region = new TextureRegion(spritesheet4, 0, 674,
				1024, 111);

		calabazaRegions[0] = calabaza1Region;
		calabazaRegions[1] = calabaza2Region;
		calabazaRegions[2] = calabaza3Region;

		MapLayer layer = tiledMap.getLayers().get("crearzombies");

		// Layer settings
		MapObjects objects = layer.getObjects();
		for (MapObject object : objects) {

			if (object.getName().equals("zombiecalabaza1")) {

				float x = ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
				float y = ((float) object.getProperties().get("y") + 5)/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);

				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition,
						false, 2.5f, x, "izquierda", calabazaRegions,
						false, "calabaza", zombieScale,
						calabazaFrameTimes,false);

				spawnPoints.add(spawnPosition);
			}

			if (object.getName().equals("zombiecalabaza2")) {

				float x = ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
				float y = ((float) object.getProperties().get("y") + 5)/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);

				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition,
						false, 0.0f, 0.0f, "izquierda", calabazaRegions,
						false, "calabaza", zombieScale,
						calabazaFrameTimes,false);

				spawnPoints.add(spawnPosition);
			}
		}
	}


	/**
	 * Frees each Projectile whose checkBounds reports true: its body is removed right away and the
	 * actor leaves the stage through a removal action.
	 */
	private void removeFinishedTraps() {
		// Eliminar las trampas que están siendo destruidos
		for (Actor actor : stage.getActors()) {
			if (actor instanceof Projectile&& ((Projectile) actor).checkBounds()) {
				((Projectile) actor).removeBody();
				actor.addAction(Actions.removeActor());
			}
		}
	}

	/**
	 * Creates the boss once, when more than bossSpawnTime frames have passed and the zombie group
	 * is not yet complete; e.g. at frame 3451 with groupIndex 4 the boss appears, while with
	 * groupIndex already at 6 it never does.
	 */
	private void spawnBoss() {

		if (!bossSpawned && elapsedFrames > bossSpawnTime && ZombieActor.groupIndex != zombiesNeeded) {
			// The identity comparison (true) checks whether this exact boss instance is still on
			// the stage.
			if(!stage.getActors().contains(bossActor, true)) { //Check actor not present
				Vector2 realPosition = new Vector2(
						(ZombieGame.widthUnit/10.0f), 7.8f);
				bossActor = new Boss(physicsWorld, contactHandler, realPosition,
						bossRegion, assets, player);
				stage.addActor(bossActor);
				bossSpawned = true;
				// Boss music loops, as set in loadSounds, until updateFreeEnemies,
				// stopAndUnloadMusic or the level exit stops it.
				calabazaMusic.play();
			}
		}
	}

	/**
	 * Unloads the boss track from the AssetManager and stops both music tracks if they are
	 * playing; called before every death-triggered screen change.
	 */
	final void stopAndUnloadMusic() {
		assets.unload("sounds/music/calabaza.ogg");
		if (levelMusic.isPlaying()) {
			levelMusic.stop();
		}
		if (calabazaMusic.isPlaying()) {
			calabazaMusic.stop();
		}
	}

	/**
	 * Same pattern with two strips from spritesheet4 and the direction "derecha"; fixStuckBodies
	 * never teleports enemies named fantasma.
	 */
	private void spawnFantasmas() {
		// Load spawns in map layers
		fantasmaFrameTimes[0] = 7;
		fantasmaFrameTimes[1] = 7;

		TextureRegion fantasma1Region = new TextureRegion(spritesheet4, 0, 0,
				1024, 182);
		TextureRegion fantasma2Region = new TextureRegion(spritesheet4, 0, 182,
				1024, 188);

		fantasmaRegions[0] = fantasma1Region;
		fantasmaRegions[1] = fantasma2Region;

		MapLayer layer = tiledMap.getLayers().get("crearzombies");

		// Layer settings
		MapObjects objects = layer.getObjects();
		for (MapObject object : objects) {

			if (object.getName().equals("zombiefantasma1")) {

				float x = ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
				float y = ((float) object.getProperties().get("y") + 5)/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);

				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition,
						false, x, 7.0f, "derecha", fantasmaRegions,
						false, "fantasma", zombieScale,
						fantasmaFrameTimes,false);

				spawnPoints.add(spawnPosition);
			}

			if (object.getName().equals("zombiefantasma2")) {

				float x = ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
				float y = ((float) object.getProperties().get("y") + 5)/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);

				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition,
						false, 0.7f, x, "derecha", fantasmaRegions,
						false, "fantasma", zombieScale,
						fantasmaFrameTimes,false);

				spawnPoints.add(spawnPosition);
			}
		}
	}

	/**
	 * Same pattern with five strips from spritesheet2; the two object types get cooldowns of 150
	 * and 250 through cerebroPoints.
	 */
	private void spawnCerebros() {
		// Load spawns in map layers
		cerebroFrameTimes[0] = 6;
		cerebroFrameTimes[1] = 12;
		cerebroFrameTimes[2] = 8;

		TextureRegion cerebro1Region = new TextureRegion(spritesheet2, 0, 256,
				1024, 171);
		TextureRegion cerebro2Region = new TextureRegion(spritesheet2, 0, 427,
				1024, 85);
		TextureRegion cerebro3Region = new TextureRegion(spritesheet2, 0, 512,
				1024, 128);

		TextureRegion cerebro4Region = new TextureRegion(spritesheet2, 512,
				640, 150, 128);
		TextureRegion cerebro5Region = new TextureRegion(spritesheet2, 672,
				640, 114, 128);

		cerebroRegions[0] = cerebro1Region;
		cerebroRegions[1] = cerebro2Region;
		cerebroRegions[2] = cerebro3Region;
		cerebroRegions[3] = cerebro4Region;
		cerebroRegions[4] = cerebro5Region;

		MapLayer layer = tiledMap.getLayers().get("crearzombies");

		// Layer settings
		MapObjects objects = layer.getObjects();
		for (MapObject object : objects) {

			if (object.getName().equals("zombiecerebro1")) {

				float x = ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
				float y = ((float) object.getProperties().get("y") + 6)/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				cerebroPoints = 150;

				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition,
						false, 0.6f, x, "izquierda", cerebroRegions,
						false, "cerebro", zombieScale, cerebroFrameTimes,false);

				spawnPoints.add(spawnPosition);
			}

			if (object.getName().equals("zombiecerebro2")) {

				// The second object type uses an x offset of 16 instead of 14, is in persecutor
				// mode, and starts facing "derecha".
				float x = ((float) object.getProperties().get("x") + 16)/ ZombieGame.pixelsPerUnit;
				float y = ((float) object.getProperties().get("y") + 6)/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				cerebroPoints = 250;
				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition,
						true, 7.36f, x, "derecha", cerebroRegions,
						false, "cerebro", zombieScale, cerebroFrameTimes,false);

				spawnPoints.add(spawnPosition);
			}
		}
	}

	/**
	 * Runs every frame during the coffin phase: the first call places a coffin on each recorded
	 * spawn point and restarts the frame counter, and every call then lets collectCoffin process
	 * hits.
	 */
	private void spawnCoffins() {
		// Place a coffin on every spawn point once
		if (currentCoffin == null) {
			// Restarting the counter makes levelTimeLimit count from the moment coffins appear;
			// with an empty spawnPoints, currentCoffin stays null and the counter is reset on
			// every call.
			elapsedFrames = 0; // Reset time

			Vector2 spawnPosition;

			for (Vector2 position : spawnPoints) {
				Vector2 realPosition = position;
				spawnPosition = realPosition;

				// Only the last coffin stays referenced in currentCoffin; the rest are reachable
				// through coffins and the stage.
				currentCoffin = new Coffin(coffinName, physicsWorld, spawnPosition,
						coffinRegion, coffinWideRegion, assets);
				currentCoffin.setName("ataud");
				coffins.add(currentCoffin);
				stage.addActor(currentCoffin);
			}
		}

		collectCoffin();
	}

	/**
	 * chicos must come before chicas because chica enemies use the chicoFrameTimes filled by
	 * spawnChicos.
	 */
	private void loadSpawns() {
		spawnChicos();
		spawnChicas();
		spawnTornillos();
		spawnCerebros();
		spawnCacerolas();
		spawnMomias();
		spawnFantasmas();

		spawnCalabazas();
	}

	/**
	 * Builds static Box2D bodies from each tagged rectangle layer, plus polylines on the ground
	 * layer; initShapes must come first and disposeShapes last, as the shape helpers are shared by
	 * these calls.
	 */
	private void loadLevelLayers() {
		MapPhysics.initShapes();
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,ZombieGame.groundTag, ZombieGame.groundTag,false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.platformsTag,ZombieGame.platformsTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,ZombieGame.ceilingTag, ZombieGame.ceilingTag,false);
		// The moving-platform stop layer is the only one created with the final flag set to true.
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,ZombieGame.movingPlatformStopsTag, ZombieGame.movingPlatformStopsTag, true);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag,ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap,ZombieGame.spikesTag, ZombieGame.spikesTag, false);
		MapPhysics.createPolylineBodies(physicsWorld, tiledMap,ZombieGame.groundTag, ZombieGame.groundTag, false);
		MapPhysics.disposeShapes();
	}

	/**
	 * Same pattern with two strips from spritesheet2; the second object type uses offsets of 16
	 * and 1, and both types pass zero jumpPoint and limit.
	 */
	private void spawnTornillos() {
		// Load spawns in map layers
		tornilloFrameTimes[0] = 6;
		tornilloFrameTimes[1] = 12;

		TextureRegion tornilloRegion = new TextureRegion(spritesheet2, 0, 0,
				1024, 171);
		TextureRegion tornillo2Region = new TextureRegion(spritesheet2, 0, 171,
				1024, 85);

		tornilloRegions[0] = tornilloRegion;
		tornilloRegions[1] = tornillo2Region;

		MapLayer layer = tiledMap.getLayers().get("crearzombies");

		// Layer settings
		MapObjects objects = layer.getObjects();
		for (MapObject object : objects) {

			if (object.getName().equals("zombietornillos1")) {

				float x = ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
				float y = ((float) object.getProperties().get("y") + 5)/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);

				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition,
						false, 0f, 0f, "izquierda", tornilloRegions,
						false, "tornillos", zombieScale,
						tornilloFrameTimes,false);

				spawnPoints.add(spawnPosition);
			}

			if (object.getName().equals("zombietornillos2")) {

				float x = ((float) object.getProperties().get("x") + 16)/ ZombieGame.pixelsPerUnit;
				float y = ((float) object.getProperties().get("y") + 1)/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);

				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition,
						false, 0f, 0f, "izquierda", tornilloRegions,
						false, "tornillos", zombieScale,
						tornilloFrameTimes,false);

				spawnPoints.add(spawnPosition);
			}
		}
	}

	/**
	 * Builds an Enemy from the given parameters, names it so later name checks can pick regions
	 * for it, applies the cooldown stored by the calling spawn method, and registers it in both
	 * enemies and the stage.
	 */
	private void spawnEnemy(World world, Player player,	CollisionListener listener, Vector2 position, 
			boolean persecutorMode, float jumpPoint,float limit, String direction, TextureRegion[] regions, 
			boolean chicaSinAtaud, String name, float scale, int[] frameTimes,boolean ninja) 
	{
		lastSpawnedEnemy = new Enemy(assets, stage, world, player, listener,position, jumpPoint,limit, direction, regions, 
				chicaSinAtaud, scale, frameTimes,ninja, name);
		lastSpawnedEnemy.setName(name);

		// Reads the field the caller set just before this call; any other name leaves the enemy's
		// cooldowns at whatever Enemy defaults to.
		if(name.equals("cerebro"))lastSpawnedEnemy.setBrainCooldown(cerebroPoints);
		if(name.equals("cacerola"))lastSpawnedEnemy.setPanCooldown(cacerolaPoints);

		enemies.add(lastSpawnedEnemy);
		stage.addActor(lastSpawnedEnemy);
	}

	/**
	 * Handles losing a life rather than finishing the level: a hurt player is frozen and marked
	 * dying every frame until the player reports dead, then either the game ends or the level
	 * restarts.
	 */
	private void checkLevelCompleted() {
		if (contactHandler.getPlayerHurt()) {
			
			/// Life Lost
			player.setPaused(true);
			player.setDying(true);

			// Until dead is true, this method only keeps re-setting the paused and dying flags.
			if (player.dead) {
				player.loseLife();
				
				if (player.getLives() == 0) {
					// Salir a tabla de puntajes y reinicio de juego
					Player.lives = ZombieGame.initialLives;
					
					stopAndUnloadMusic();
					// The screen is torn down before setScreen; render then sees the disposed flag
					// and returns before touching the world again.
					dispose();
					
					if(enemies.size() > 0){ //Clean
						enemies.clear();
					}
					
					game.setScreen(new GameOverScreen(game));
					
				} else {
					//Reset level
					
					if(calabazaMusic.isPlaying()) calabazaMusic.stop();
					
					stopAndUnloadMusic();
					dispose();
					
					if(enemies.size() > 0){ //Clean
						enemies.clear();
					}
					
					// A fresh instance reloads the map, bodies and enemies from scratch, and its
					// constructor resets groupIndex.
					game.setScreen(new ZombieLevelScreen(game));

				}
			}
		}
	}

	/**
	 * Fetches textures that are expected to be loaded in the AssetManager already, since get does
	 * not load them, then cuts the fixed frames used when enemies turn into ZombieActors.
	 */
	private void loadTextures() {
		spritesheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
		spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png",Texture.class);
		spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png",Texture.class);
		spritesheet3bis = assets.get("gfx/zombisprite/spritesheet3bis.png",Texture.class);
		spritesheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
		ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

		// Linear filtering smooths sprites drawn at scales other than 1, such as zombieScale of
		// 1.5.
		spritesheet1.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spritesheet2.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spritesheet3.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spritesheet4.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spritesheet3bis.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		ninjaSheet.setFilter(TextureFilter.Linear, TextureFilter.Linear);

		// Word bundle from file
		bundle = assets.get("location/bundle", I18NBundle.class);

		// Frames for freed zombies

		chicaFrame = new TextureRegion(spritesheet1, 0, 533, 128, 128);
		chicaWideFrame = new TextureRegion(spritesheet1, 0, 533, 256, 128);

		chicoRegion = new TextureRegion(spritesheet1, 0, 405, 128, 128);
		chicoWideRegion = new TextureRegion(spritesheet1, 0, 405, 256, 128);

		tornilloWideFrame = new TextureRegion(spritesheet2, 0, 640, 128, 128);
		tornilloWideFrame2 = new TextureRegion(spritesheet2, 0, 640, 256, 128);

		cerebroFrame = new TextureRegion(spritesheet2, 256, 640, 128, 128);
		cerebroWideFrame2 = new TextureRegion(spritesheet2, 256, 640, 256, 128);

		cacerolaFrame = new TextureRegion(spritesheet3, 0, 762, 128, 128);
		cacerolaWideFrame2 = new TextureRegion(spritesheet3, 0, 762, 256, 128);

		momiaFrame = new TextureRegion(spritesheet3, 256, 762, 128, 128);
		momiaWideFrame = new TextureRegion(spritesheet3, 256, 762, 256, 128);

		fantasmaRegion = new TextureRegion(spritesheet4, 0, 785, 128, 128);
		fantasmaWideFrame2 = new TextureRegion(spritesheet4, 0, 785, 256, 128);

		calabazaFrame = new TextureRegion(spritesheet4, 256, 785, 128, 128);
		calabazaWideRegion = new TextureRegion(spritesheet4, 256, 785, 256,
				128);

		chicoFrame_ = new TextureRegion(spritesheet1, 0, 661, 128, 128);

		chicaWalkRegion = new TextureRegion(spritesheet1, 128, 661, 128, 128);
		tornilloFrame = new TextureRegion(spritesheet2, 0, 768, 128, 128);

		cerebroWideFrame = new TextureRegion(spritesheet2, 128, 768, 128, 128);
		cacerolaWideFrame = new TextureRegion(spritesheet3, 0, 890, 128, 128);
		momiaFrame3 = new TextureRegion(spritesheet3, 128, 890, 128, 128);

		fantasmaWideFrame = new TextureRegion(spritesheet4, 512, 785, 128, 128);
		calabazaWideFrame = new TextureRegion(spritesheet4, 640, 785, 128, 128);
	}

	/**
	 * The stage works in an 800 by 928 virtual area stretched to the window; the skin is disposed
	 * along with it in dispose.
	 */
	private void createStage() {
		uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
		stage = new BackKeyRouterStage(this, new StretchViewport(800.0f, 928.0f));
	}

	private void spawnChicas() {
		// Load spawns in map layers
		TextureRegion region1 = new TextureRegion(spritesheet1, 0, 206, 1024,
				71);
		TextureRegion region2 = new TextureRegion(spritesheet1, 0, 277, 1024,
				128);

		chicaRegions[0] = region1;
		chicaRegions[1] = region2;

		MapLayer layer = tiledMap.getLayers().get("crearzombies");

		// Layer settings
		MapObjects objects = layer.getObjects();
		for (MapObject object : objects) {

			if (object.getName().equals("zombiechica1")) {

				float x = (((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit);
				float y = (((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit);
				spawnPosition = new Vector2(x, y);

				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition,
						false, 0.6f, x, "izquierda", chicaRegions,
						false, "chica", zombieScale, chicoFrameTimes,false);

				spawnPoints.add(spawnPosition);
			}

			if (object.getName().equals("zombiechica2")) {

				float x = ((float) object.getProperties().get("x") + 16)/ ZombieGame.pixelsPerUnit;
				float y = ((float) object.getProperties().get("y") + 1)/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);

				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition,
						true, 7.36f, x, "derecha", chicaRegions,
						false, "chica", zombieScale, chicoFrameTimes,false);

				spawnPoints.add(spawnPosition);
			}
		}
	}

	/**
	 * Advances physics by at most one fixed 1/60 s step per call; e.g. a 0.05 s frame leaves 0.05
	 * - 0.0167 = 0.0333 in the accumulator, so at 20 frames per second the world advances 1/60 s
	 * per frame while the remainder keeps growing.
	 */
	private void stepPhysics() {
		float delta = Gdx.graphics.getDeltaTime();

		// Capping delta at 0.25 s keeps a single long stall from adding more than a quarter
		// second.
		this.physicsAccumulator += Math.min(delta, 0.25f);

		if (this.physicsAccumulator >= (1f / 60f)) {

			this.physicsAccumulator -= 1f / 60f;

			physicsWorld.step(1f / 60f, 6, 2);
		}
	}

	/**
	 * Cuts the player's strips from the ninja sheet and also the boss and coffin regions that
	 * spawnBoss and spawnCoffins use later.
	 */
	private void createPlayer() {
		player = null;
		TextureRegion regionL = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
		TextureRegion regionD = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
		TextureRegion regionI = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
		TextureRegion regionT = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
		TextureRegion regionH = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
		TextureRegion regionReborn = new TextureRegion(ninjaSheet, 0, 256, 64,
				64);

		bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
		coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
		coffinWideRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

		playerRegions = new TextureRegion[7];

		playerRegions[0] = regionT;
		playerRegions[1] = regionL;
		playerRegions[2] = regionD;
		playerRegions[3] = regionI;
		playerRegions[4] = regionReborn;
		playerRegions[6] = regionH;
		
		// Start position is already in world units, so no pixelsPerUnit conversion is applied.
		Vector2 realPosition = new Vector2(startX, startY);

		player = new Player(physicsWorld, contactHandler,
				stage, playerRegions, realPosition, true,
				levelControls, false, assets);
		stage.addActor(player);

	}

	/**
	 * Creates the HUD with the saved score, the map and its renderer, the debug renderer, and the
	 * physics world with its contact listener; the world and listener must exist before
	 * createPlayer.
	 */
	private void initWorldAndMap() {
		// HUD
		levelControls = new Hud(stage, assets, levelLabel, Hud.loadScore(), ninjaSheet);

		tmxLoader = new TmxMapLoader();
		tiledMap = tmxLoader.load(mapPath);
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
		
		// Copies the stage camera matrix and scales it by pixelsPerUnit so it maps world units
		// into the camera's pixel space.
		hudMatrix = new Matrix4(stage.getCamera().combined);
		hudMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

		debugRenderer = new Box2DDebugRenderer();
		// Static bodies are outlined in opaque red by the debug renderer.
		debugRenderer.SHAPE_STATIC.set(1f, 0f, 0f, 1);

		// The second argument lets resting bodies sleep.
		physicsWorld = new World(new Vector2(0, -10), true);

		contactHandler = new CollisionListener();
		physicsWorld.setContactListener(contactHandler);
	}

	/**
	 * Same spawn pattern with two strips from spritesheet1; chicoFrameTimes filled here is shared
	 * with chicas, and the second object type uses offsets of 16 and 16 and persecutor mode.
	 */
	private void spawnChicos() {
		// Load spawns in map layers
		chicoFrameTimes[0] = 15;
		chicoFrameTimes[1] = 10;

		TextureRegion region1 = new TextureRegion(spritesheet1, 0, 0, 1024, 82);
		TextureRegion region2 = new TextureRegion(spritesheet1, 0, 82, 1024,
				124);

		chicoRegions[0] = region1;
		chicoRegions[1] = region2;

		MapLayer layer = tiledMap.getLayers().get("crearzombies");

		// Layer settings
		MapObjects objects = layer.getObjects();
		for (MapObject object : objects) {

			if (object.getName().equals("zombiechico1")) {

				float x = ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
				float y = ((float) object.getProperties().get("y") + 5)/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);

				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition,
						false, 0.6f, x, "izquierda", chicoRegions,
						false, "chico", zombieScale, chicoFrameTimes,false);

				spawnPoints.add(spawnPosition);
			}

			if (object.getName().equals("zombiechico2")) {

				float x = ((float) object.getProperties().get("x") + 16)/ ZombieGame.pixelsPerUnit;
				float y = ((float) object.getProperties().get("y") + 16)/ ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);

				spawnEnemy(physicsWorld, player, contactHandler, spawnPosition,
						true, 7.36f, x, "derecha", chicoRegions,
						false, "chico", zombieScale, chicoFrameTimes,false);

				spawnPoints.add(spawnPosition);
			}
		}
	}
	
	/**
	 * Keeps bodies inside the play area: a player falling below 1.4 is moved to 8.5 with a small
	 * downward speed, and one leaving past x 0 or 8 reappears at the other edge; e.g. x = -0.1
	 * becomes 8.0, and x = 8.2 becomes 0.
	 */
	private void fixStuckBodies() {

		final float minY = 1.4f;
		final float maxY = 8.5f;
		final float minX = 0f;
		final float maxX = 8.0f;

		Vector2 position = Vector2.Zero;

		// Player
		if (player.getBodyY() < minY) {
			position = player.getBody().getPosition();
			position.y = maxY;

			player.getBody().setTransform(position.x, position.y, 0);
			// Horizontal speed is kept and vertical speed is replaced, so the fall restarts gently
			// from the top.
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,
					-0.6f);
		}

		if (player.getBodyX() < minX) { // Left
			position = player.getBody().getPosition();
			position.x = maxX;

			player.getBody().setTransform(position.x, position.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,
					player.getBody().getLinearVelocity().y);
		}

		if (player.getBodyX() > maxX) { // Right
			position = player.getBody().getPosition();
			position.x = minX;

			player.getBody().setTransform(position.x, position.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,
					player.getBody().getLinearVelocity().y);
		}

		// Enemies
		for (Enemy p : enemies) {
			position = p.getBody().getPosition();

			// Position adjust
			if (position.y < minY) {

				// Enemies named fantasma are left wherever they are.
				if (p.getName().compareTo("fantasma") != 0) {
					position.y = maxY;

					p.getBody().setTransform(position.x, position.y, 0);
					p.getBody().setLinearVelocity(
							p.getBody().getLinearVelocity().x, -1.5f);

					// Only the first enemy found below the floor is moved per call; others are
					// handled on later frames.
					break; // Exit once fix
				}
			}
		}
	}

	/**
	 * Each missing sound or track is queued and loaded synchronously with finishLoading, blocking
	 * until it is ready; both music tracks are set to loop.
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
	}

	/**
	 * Marks every hit coffin as caught and launched, but destroys and counts at most one dead
	 * coffin per call; removal from the list waits until the loop ends to avoid changing coffins
	 * while iterating it.
	 */
	public void collectCoffin() {
		Coffin coffinTemp = null;

		for (Coffin c : coffins) {
			
			if (c.hit) {
				
				c.launch(); // Disable
				c.caught = true; // Hit

				if (c.dead) {
					c.destroy();

					coffinTemp = c;
					c.addAction(Actions.removeActor());
					killCount++;

					break;
				}
			}

		}

		if (coffinTemp != null)
			coffins.remove(coffinTemp);
	}

	/**
	 * Turns each revived ZombieActor back into a free-moving Enemy of the same kind at its current
	 * position; the explicit iterator allows removing the entry while looping.
	 */
	public void releaseFreeEnemies() {
		for (Iterator<ZombieActor> zombieIterator = zombies.iterator(); zombieIterator.hasNext();) {
			ZombieActor z = zombieIterator.next();

			// Zombies that updateFreeEnemies marked finished earlier in this frame are skipped
			// here, and the else branch clears that mark for the next frame.
			if (z.revived && !z.finished) {

				// The position is read before removeBody is called.
				Vector2 currentPosition = z.getBody().getPosition();

				z.removeBody();
				z.remove(); // Actor

				if (z.getName().compareTo("chica") == 0) {
					nextEnemyType = "chica";

					// The chica variant is the only one built with the ninja flag true and a scale
					// of 0; chico, tornillos, cerebro and cacerola use 1, the rest zombieScale.
					lastSpawnedEnemy = new Enemy(assets, stage, physicsWorld, player,
							contactHandler, currentPosition, 0, 0,
							"movimientolibre", chicaRegions, true, 0f,
							chicoFrameTimes,true, nextEnemyType);
					lastSpawnedEnemy.setName("chica");

				} else if (z.getName().compareTo("chico") == 0) {
					nextEnemyType = "chico";

					lastSpawnedEnemy = new Enemy(assets, stage, physicsWorld, player,
							contactHandler, currentPosition, 0, 0,
							"movimientolibre", chicoRegions, true, 1f,
							chicoFrameTimes ,false, nextEnemyType);
					lastSpawnedEnemy.setName("chico");

				} else if (z.getName().compareTo("tornillos") == 0) {
					nextEnemyType = "tornillos";

					lastSpawnedEnemy = new Enemy(assets, stage, physicsWorld, player,
							contactHandler, currentPosition, 0, 0,
							"movimientolibre", tornilloRegions, true,
							1f, tornilloFrameTimes,false, nextEnemyType);
					lastSpawnedEnemy.setName("tornillos");

				} else if (z.getName().compareTo("cerebro") == 0) {
					nextEnemyType = "cerebro";

					lastSpawnedEnemy = new Enemy(assets, stage, physicsWorld, player,
							contactHandler, currentPosition, 0, 0,
							"movimientolibre", cerebroRegions, true,
							1f, cerebroFrameTimes,false, nextEnemyType);
					lastSpawnedEnemy.setName("cerebro");
					// A random value from 1 to 3 picks the cooldown: 1 gives 150, 2 gives 200, 3
					// gives 250, and any other value keeps the default 150.
					int cerebroX = lastSpawnedEnemy.randomInt(1, 3);
					int cooldownPoints = 150;

					switch (cerebroX) {
					case 1:
						cooldownPoints = 150;
						break;
					case 2:
						cooldownPoints = 200;
						break;
					case 3:
						cooldownPoints = 250;
						break;
					}

					lastSpawnedEnemy.setBrainCooldown(cooldownPoints);

				} else if (z.getName().compareTo("cacerola") == 0) {
					nextEnemyType = "cacerola";

					lastSpawnedEnemy = new Enemy(assets, stage, physicsWorld, player,
							contactHandler, currentPosition, 0, 0,
							"movimientolibre", cacerolaRegions, true, 1f,
							cacerolaFrameTimes,false, nextEnemyType);
					lastSpawnedEnemy.setName("cacerola");
					int cacerolaX = lastSpawnedEnemy.randomInt(1, 3);
					int cooldownPoints2 = 150;

					switch (cacerolaX) {
					case 1:
						cooldownPoints2 = 150;
						break;
					case 2:
						cooldownPoints2 = 200;
						break;
					case 3:
						cooldownPoints2 = 250;
						break;
					}

					lastSpawnedEnemy.setPanCooldown(cooldownPoints2);

				} else if (z.getName().compareTo("momia") == 0) {
					nextEnemyType = "momia";

					lastSpawnedEnemy = new Enemy(assets, stage, physicsWorld, player,
							contactHandler, currentPosition, 0, 0,
							"movimientolibre", momiaRegions, true, zombieScale,
							momiaFrameTimes,false, nextEnemyType);
					lastSpawnedEnemy.setName("momia");

				} else if (z.getName().compareTo("fantasma") == 0) {
					nextEnemyType = "fantasma";

					lastSpawnedEnemy = new Enemy(assets, stage, physicsWorld, player,
							contactHandler, currentPosition, 0, 0,
							"movimientolibre", fantasmaRegions, true,
							zombieScale, fantasmaFrameTimes,false, nextEnemyType);
					lastSpawnedEnemy.setName("fantasma");

				} else if (z.getName().compareTo("calabaza") == 0) {
					nextEnemyType = "calabaza";

					lastSpawnedEnemy = new Enemy(assets, stage, physicsWorld, player,
							contactHandler, currentPosition, 0, 0,
							"movimientolibre", calabazaRegions, true,
							zombieScale, calabazaFrameTimes,false, nextEnemyType);
					lastSpawnedEnemy.setName("calabaza");
				}

				enemies.add(lastSpawnedEnemy);
				stage.addActor(lastSpawnedEnemy);

				// Removes the zombie from zombies through the iterator, so the loop can continue.
				zombieIterator.remove();
			} else {
				z.finished = false;
			}
		}
	}

	/**
	 * Ignores all controls while the player is hurt; movement buttons act every frame they are
	 * held, while a shot is fired only if the player is not already shooting.
	 */
	public void handleInput(){

		if (!contactHandler.getPlayerHurt()) {

			if (this.levelControls.isRightHeld())player.moveRight();
			if (this.levelControls.isLeftHeld())player.moveLeft();
			if (this.levelControls.isJumpPressed())player.jump();

			if (this.levelControls.isJumpAltPressed() && player.shooting == false) {

				// Clearing the press makes one press fire one shot instead of repeating every
				// frame.
				this.levelControls.clearJumpAltPressed();
				player.shoot();
				shotSound.play(); // Sound
			}
		}
	}
	
	// ////////////////////////////////////////////////////
	// Inherited methods (Screen)
	// ////////////////////////////////////////////////////

	@Override
	public void dispose() {
		// Bodies are destroyed before physicsWorld.dispose, and the stage before the skin it may
		// draw with.
		super.dispose();
		levelControls.dispose();

		// Dispose objects
		
		tmxLoader = null;

		if (tiledMap != null)
			tiledMap.dispose();
		if (mapRenderer != null)
			mapRenderer.dispose();
		
		// Each body owner is released while the world still exists.
		if(player != null)player.destroyBody();

		if (bossActor != null)
			bossActor.removeBody();

		if (overlay != null)overlay.removeBody();

		for (Enemy p : enemies)
			p.destroyBody();
		for (Coffin c : coffins)
			c.destroy();

		if (hudHelper != null)
			hudHelper.destroy();
		
		// Remove actors in the stage
		for (Actor actor : stage.getActors()) {
			actor.addAction(Actions.removeActor());
		}

		stage.dispose();
		uiSkin.dispose();
		debugRenderer.dispose();
		physicsWorld.dispose();

		// Submit the score on Android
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

	@Override
	public void render(float delta) {
		// Each frame reads input, steps physics, updates and draws actors, then runs the game
		// rules; the rules after drawing can dispose this screen, so the early returns stop work
		// on a torn-down world.
		super.render(delta);
		
		// Counts frames for the boss timer and the level time limit.
		elapsedFrames++;

		handleInput();
		stepPhysics();

		// Game logic
		stage.act();

		// Game rendering
		mapRenderer.setView((OrthographicCamera) stage.getCamera());
		// The map is drawn before the stage so actors appear over the tiles.
		mapRenderer.render();

		// Actors
		stage.draw();

		checkLevelCompleted();
		// checkLevelCompleted may have disposed the screen and set a new one.
		if (disposed) return;
		fixStuckBodies();

		// While the player is dying, captures, releases, the level exit and the boss are all
		// paused.
		if(!player.isDying())
		{

			// Order matters: captured enemies become zombies first, then grouped zombies are
			// finished and the exit checked, and only then are revived zombies released.
			convertCapturedEnemies();
			updateFreeEnemies();
			// updateFreeEnemies may have disposed the screen to move to the next level.
			if (disposed) return;

			releaseFreeEnemies();

			spawnBoss();

		}

		// Actors wait to be destroyed
		removeFinishedTraps();
		removeFinishedHazards();
	}

	@Override
	public void resize(int width, int height) {
		// Only updates the viewport's screen size; the 800 by 928 virtual size stays the same.
		stage.getViewport().setScreenSize(width, height);
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void show() {
		super.show();
		// The stage becomes the input processor so the HUD can receive touches, and the back key
		// is caught instead of closing the app.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);

		levelMusic.play();
	}
	/**
	 * Finishes one grouped zombie per call and, once groupIndex reaches zombiesNeeded, removes the
	 * boss, runs the coffin phase, and advances when the time limit passes or every coffin is
	 * destroyed.
	 */
	public void updateFreeEnemies() {
		ZombieActor zombieTemp = null;

		for (ZombieActor z : zombies) {

			 // Every zombie flagged for removal is destroyed and marked finished, but only one
			 // that was hit by a pang shot loses its body and leaves the list per call.
			 if (z.pendingRemoval){
				 z.destroy();
				 z.finished = true;
	
				 if(z.hitByPang){
					 zombieTemp = z;
					 z.removeBody();
					 z.addAction(Actions.removeActor());
					 break;
				 }
			 }
		}

		if (zombieTemp != null)zombies.remove(zombieTemp);

		// The test runs every frame once reached, so the boss block, spawnCoffins and the exit
		// check repeat on each frame of this phase.
		if (ZombieActor.groupIndex == zombiesNeeded) {
			if (bossActor != null) {
				bossActor.removeBody();
				bossActor.addAction(Actions.removeActor()); 
				bossActor = null;
				if(calabazaMusic.isPlaying()) calabazaMusic.stop(); //Stop music
			}

			spawnCoffins();

			// Go to next level
			if ((elapsedFrames > levelTimeLimit || killCount == zombiesNeeded)&& levelFinished != true) 
			{

				// Reached when more than levelTimeLimit frames have passed since the coffins
				// appeared, or when killCount equals zombiesNeeded; e.g. 1501 frames after
				// placement, or the sixth coffin destroyed.
				if(calabazaMusic.isPlaying()) calabazaMusic.stop(); //Stop music
				if(levelMusic.isPlaying()) levelMusic.stop(); 

				// dispose runs before the new screen is set, and render returns on the disposed
				// flag right after this call.
				dispose();
				if(enemies.size() > 0){ //Clean
					enemies.clear();
				}

				// The loading screen is given the name of the next level to load.
				game.setScreen(new LoadingScreen(game, nextLevelName));

			}
		}
	}
	
	/**
	 * Converts at most one disabled Enemy per frame into a ZombieActor of the same kind at its
	 * position, then clears disabled on all remaining enemies, so another enemy flagged in the
	 * same frame is converted only if it gets flagged again.
	 */
	public void convertCapturedEnemies() {
		Enemy enemyTemp = null;
		for (Enemy p : enemies) {

			if (p.disabled) {

				// The position is read before destroyBody is called.
				Vector2 currentPosition = p.getBody().getPosition();

				p.destroyBody();
				p.addAction(Actions.removeActor());

				if (p.getName().compareTo("chica") == 0) {

					freedEnemy = new ZombieActor(physicsWorld, contactHandler,
							currentPosition, chicaFrame, chicaWideFrame, chicaWalkRegion, assets, startSpeed,
							zombieScale);
					freedEnemy.setName("chica");

				} else if (p.getName().compareTo("chico") == 0) {

					freedEnemy = new ZombieActor(physicsWorld, contactHandler,
							currentPosition, chicoRegion, chicoWideRegion,
							chicoFrame_, assets, startSpeed, zombieScale);
					freedEnemy.setName("chico");

				} else if (p.getName().compareTo("tornillos") == 0) {

					freedEnemy = new ZombieActor(physicsWorld, contactHandler,
							currentPosition, tornilloWideFrame,
							tornilloWideFrame2, tornilloFrame, assets, startSpeed,
							zombieScale);
					freedEnemy.setName("tornillos");

				} else if (p.getName().compareTo("cerebro") == 0) {

					freedEnemy = new ZombieActor(physicsWorld, contactHandler,
							currentPosition, cerebroFrame,
							cerebroWideFrame2, cerebroWideFrame, assets, startSpeed,
							zombieScale);
					freedEnemy.setName("cerebro");

				} else if (p.getName().compareTo("cacerola") == 0) {

					freedEnemy = new ZombieActor(physicsWorld, contactHandler,
							currentPosition, cacerolaFrame,
							cacerolaWideFrame2, cacerolaWideFrame, assets, startSpeed,
							zombieScale);
					freedEnemy.setName("cacerola");

				} else if (p.getName().compareTo("momia") == 0) {

					freedEnemy = new ZombieActor(physicsWorld, contactHandler,
							currentPosition, momiaFrame, momiaWideFrame,
							momiaFrame3, assets, startSpeed, zombieScale);
					freedEnemy.setName("momia");

				} else if (p.getName().compareTo("fantasma") == 0) {

					freedEnemy = new ZombieActor(physicsWorld, contactHandler,
							currentPosition, fantasmaRegion,
							fantasmaWideFrame2, fantasmaWideFrame, assets, startSpeed,
							zombieScale);
					freedEnemy.setName("fantasma");

				} else if (p.getName().compareTo("calabaza") == 0) {

					freedEnemy = new ZombieActor(physicsWorld, contactHandler,
							currentPosition, calabazaFrame,
							calabazaWideRegion, calabazaWideFrame, assets, startSpeed,
							zombieScale);
					freedEnemy.setName("calabaza");
				}

				zombies.add(freedEnemy);
				stage.addActor(freedEnemy);

				enemyTemp = p;
				// Stops after the first conversion; the enemy is taken out of enemies only after
				// the loop, which avoids changing the list while iterating it.
				break; // Only one enemy per frame
			}
		}
		if (enemyTemp != null)
			enemies.remove(enemyTemp);

		// Clear the disabled flag of the remaining enemies
		for (Iterator<Enemy> iterator = enemies.iterator(); iterator.hasNext();) {
			// Every enemy still in the list, including any flagged this frame, has its flag reset
			// here.
			Enemy enemy = iterator.next();
			enemy.disabled = false;
		}

	}
}
