/*
 * Runs one playable level: it builds a Box2D world and a scene2d stage from a Tiled map, then
 * spawns the player, moving platforms and five kinds of walking enemies from named map objects.
 * Each render call steps physics in fixed slices and draws the map and stage. It then handles
 * death, turns a disabled enemy into a falling corpse, revives corpses, spawns the timed boss and
 * reacts to the lever. Enemies move between two lists: zombies holds live Enemy actors, and
 * fallingZombies holds corpse actors until they revive as free-moving enemies or are removed. When
 * the static ZombieActor.groupIndex reaches zombieTarget, coffins appear at the recorded spawn
 * points, and the screen switches to LevelScreen after a frame limit or five finished coffins.
 * Losing a life rebuilds this screen; losing the last one shows GameOverScreen.
 */
package com.elratec.halloweenzombie.level2;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Hud;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ProjectileActor;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.control.MapPhysics;
import com.elratec.halloweenzombie.screens.BaseScreen;
import com.elratec.halloweenzombie.screens.GameOverScreen;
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

public class Level29Screen extends BaseScreen {
    /**
     * Shared asset manager from the game; every texture, sound, music track and the I18N bundle
     * used here is fetched from it, and stopMusic unloads the pumpkin track from it.
     */
    private final AssetManager assets;
    //player
    public Player player;
    //assets
    private Texture ninjaSheet, sheet1, sheet2,sheet3, platformSheet;
    //sound
    private Sound shotSound;
    private Sound switchSound;

    public Stage stage;
    //textures
    private TextureRegion[] playerFrames;
    private Matrix4 cameraMatrix;
    private Box2DDebugRenderer debugRenderer;
    private World physicsWorld;
    private OrthogonalTiledMapRenderer mapRenderer; //objeto del escenario
    private TmxMapLoader mapLoader;    //objeto del escenario
    private TiledMap tiledMap; //objeto del escenario
    Skin skin;
    I18NBundle bundle;
    Music levelMusic;
    //contador de frames--->tiempo del juego
    private int elapsedFrames=0;
    //colisiones
    private CollisionListener collisionListener;
    /**
     * On-screen control buttons, a different Hud class from the actor Hud in effects; handleInput
     * polls it and the Player receives it at construction.
     */
    private com.elratec.halloweenzombie.control.Hud controls;
    private Hud effects;
    /**
     * Null until spawnBoss creates it; checkLevelProgress removes it and sets it back to null once
     * zombieTarget is reached.
     */
    public Boss boss = null;
    private boolean finished = false;
    boolean levelEnding = false;
    /**
     * Set once the boss is created and never cleared here, so each screen instance spawns at most
     * one boss.
     */
    private boolean bossSpawned = false;
    //colecciones
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * Corpse actors produced by launchZombieCorpse; they leave this list either by revival in
     * releaseFallingZombies or by removal in checkLevelProgress.
     */
    private LinkedList<ZombieActor> fallingZombies = new LinkedList<ZombieActor>();
    /**
     * One entry per enemy placed from the map, in spawn order; spawnCoffins later places one
     * coffin on each of these points.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    /**
     * Coffins still tracked by updateCoffins; a coffin leaves the list only after it is dead and
     * removed from the stage.
     */
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();

    private Music pumpkinMusic;
    /**
     * Unconsumed real time, in seconds, carried between frames by stepPhysics; it stays below one
     * 1/60 s step after each call.
     */
    private float stepAccumulator = 0;
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornillosFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    /**
     * Filled by spawnChicos and also passed for chica enemies, both at map spawn and at revival,
     * so spawnChicos has to run before spawnChicas.
     */
    private int[] chicoFrameCounts = new int[2];
    private int[] tornillosFrameCounts = new int[2];
    private int[] cerebroFrameCounts = new int[3];
    private int[] cacerolaFrameCounts = new int[3];
    //region atlas
    private TextureRegion chicoIdleRegion,chicoWideRegion,tornillosIdleRegion,tornillosWideRegion,tornillosDeadRegion,
            chicoDeadRegion,chicaIdleRegion,chicaWideRegion,chicaDeadRegion, bossRegion,coffinRegion,coffinOpenRegion,
            cerebroIdleRegion,cerebroWideRegion,cerebroDeadRegion,cacerolaIdleRegion,cacerolaWideRegion,cacerolaDeadRegion,
	    platformLongRegion, smallPlatformRegion;

    /**
     * Number of render calls, counted by elapsedFrames, before spawnBoss may create the boss; 3450
     * frames is about 57.5 s at 60 frames per second.
     */
    private final int timeLimit;

    //level
    private final int zombieTarget;
    /**
     * Both fallingSpeed and fallingDelay are handed unchanged to every ZombieActor corpse built in
     * launchZombieCorpse.
     */
    private final float fallingSpeed;
    private final float fallingDelay;
    /**
     * Holds the most recently built corpse; launchZombieCorpse adds it to fallingZombies and the
     * stage right after assigning it.
     */
    private ZombieActor fallingCorpse;
    //player and enemy
    private final float playerHalfWidth;
    /**
     * Together with playerHalfWidth this is the player's spawn point in world units, (0.7, 1.7)
     * with the constructor's values.
     */
    private final float playerHalfHeight;
    /**
     * Level label passed to the control Hud when createWorld builds it.
     */
    private final String levelId;
    //map
    private final String mapPath;
    private final String coffinName;
    //coffin
    private final int coffinTimeLimit;
    /**
     * Stays null until spawnCoffins creates at least one coffin; once set it is never cleared
     * here, so the coffins are created only once.
     */
    private Coffin currentCoffin = null;
    private Enemy currentZombie;
    private MovingPlatform currentPlatform = null;
    /**
     * Name of the type most recently revived by releaseFallingZombies, also passed to that Enemy's
     * constructor.
     */
    private String currentZombieType = "";
    private Vector2 spawnPosition,platformPosition;
    /**
     * Staging values: each spawn branch sets cerebroHealth or cacerolaHealth just before calling
     * spawnZombie, which reads them through setBrainCooldown or setPanCooldown.
     */
    private int cerebroHealth = 0;
    private int cacerolaHealth = 0;
    /**
     * Counts coffins that updateCoffins has removed as dead; checkLevelProgress ends the level
     * when it equals 5.
     */
    private int coffinsDone = 0;
    /**
     * Becomes true on the first lever press, so openDoor removes the spikes and swaps the tiles
     * only once.
     */
    private boolean switchActivated = false;
    private TiledMapTileLayer.Cell tileCell = new TiledMapTileLayer.Cell();
    /**
     * Setup order matters. Textures come before any region is cut. The stage exists before
     * createWorld builds the Hud on it and copies its camera. The world, map and listener exist
     * before the player. createPlayer also cuts the platform, coffin and boss regions used by
     * spawnPlatforms and later steps. Enemies need the player, and the map bodies come last.
     */
    public Level29Screen(ZombieGame game) {
	super(game);
	assets = game.getAssets();
	this.game = game;
	// Frame limits are counted in render calls, not seconds, so their real duration depends on the
	// frame rate.
	timeLimit = 3450;
	zombieTarget = 5;
	fallingDelay = 1.5f;
	fallingSpeed = 6.0f;
	playerHalfWidth = 0.7f;
	playerHalfHeight = 1.7f;
	levelId = "29 1-3";
	mapPath = "gfx/tmx/level29/level29_2.tmx";
	coffinName = "ataud";
	coffinTimeLimit = 1500;
	// With continuous rendering on, render runs every frame and elapsedFrames advances without
	// needing input events.
	Gdx.graphics.setContinuousRendering(true);
	Gdx.graphics.requestRendering();
	// groupIndex is static and outlives earlier screens, so a restart after losing a life would
	// otherwise begin with the old count.
	ZombieActor.groupIndex = 0;
	loadSounds();
	loadTextures();
	createStage();
	createWorld();
	createPlayer();
	spawnPlatforms();
	spawnAllZombies();
	loadLevelTiles();
    }

    /**
     * Places up to two cerebro enemies from the "crearzombies" layer. The five regions are cut
     * from sheet2, and the three frame counts are stored in cerebroFrameCounts for the Enemy to
     * use.
     */
    private void spawnCerebros() {
	cerebroFrameCounts[0] = 6;
	cerebroFrameCounts[1] = 12;
	cerebroFrameCounts[2] = 8;
	TextureRegion idle = new TextureRegion(sheet2,0,256,1024,171);
	TextureRegion wide = new TextureRegion(sheet2,0,427,1024,85);
	TextureRegion up = new TextureRegion(sheet2,0,512,1024,128);
	TextureRegion bottom = new TextureRegion(sheet2,512,640,150,128);
	TextureRegion side = new TextureRegion(sheet2,672,640,114,128);

	cerebroFrames[0] = idle;
	cerebroFrames[1] = wide;
	cerebroFrames[2] = up;
	cerebroFrames[3] = bottom;
	cerebroFrames[4] = side;
	MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
	Iterator<MapObject> iterator = objects.iterator();
	MapObject object = null;
	// The assignment inside the condition yields null once the iterator is exhausted, which ends
	// the loop; each map object is visited once.
	while ((object = iterator.hasNext() ? iterator.next() : null) != null) {
	    float leftBound;
	    float x;
	    float y;
	    if(object.getName().equals("zombiecerebro1")){
		// Tiled stores the object position in pixels as float properties. The small offset is
		// added in pixels before dividing by pixelsPerUnit; at a hypothetical 32 px per unit, x =
		// 306 becomes 320 / 32 = 10 world units.
		x = (float) object.getProperties().get("x");
		y = (float) object.getProperties().get("y");
		x += 14;
		y += 6;
		x = x / game.pixelsPerUnit;
		y = y / game.pixelsPerUnit;
		spawnPosition = new Vector2(x, y);
		cerebroHealth = 200;
		// Patrol range runs from 4 units left of the spawn point up to the spawn x, which is
		// passed as the right bound, and the enemy starts heading left.
		leftBound = x - 4.0f;
		spawnZombie(physicsWorld, player, collisionListener, spawnPosition, false, leftBound, x, "izquierda", cerebroFrames,
			false, "cerebro", 1.5f, cerebroFrameCounts, false);
		spawnPoints.add(spawnPosition);
	    }

	    if(object.getName().equals("zombiecerebro2")){
		x = (float) object.getProperties().get("x");
		y = (float) object.getProperties().get("y");
		x += 16;
		y += 6;
		x = x / game.pixelsPerUnit;
		y = y / game.pixelsPerUnit;
		spawnPosition = new Vector2(x, y);
		cerebroHealth = 250;
		// Fixed left bound in world units rather than one relative to x; the enemy spawns flipped
		// and starts heading right.
		leftBound = 7.36f;
		spawnZombie(physicsWorld, player, collisionListener, spawnPosition, true, leftBound, x, "derecha", cerebroFrames,
			false, "cerebro", 1.5f, cerebroFrameCounts, false);
		spawnPoints.add(spawnPosition);
	    }
	}
    }

    /**
     * Queues stage removal for every ProjectileActor that reports a hit, after calling its
     * destroy.
     */
    private void removeFinishedCollectibles() {
	Iterator<Actor> theActor = stage.getActors().iterator();
	while (theActor.hasNext()) {
	    Actor actor = theActor.next();
	    if(actor instanceof ProjectileActor && ((ProjectileActor)actor).isHit()) {
		((ProjectileActor)actor).destroy();
		// removeActor is an action, so the actor leaves the stage on a later stage.act and the
		// stage list is not changed while this loop iterates it.
		actor.addAction(Actions.removeActor());
	    }
	}
    }

    /**
     * Same placement scheme as spawnCerebros for the two cacerola enemies, with regions from
     * sheet3; the two instances get different starting values (150 and 250) and different left
     * bounds.
     */
    private void spawnCacerolas() {
	cacerolaFrameCounts[0] = 6;
	cacerolaFrameCounts[1] = 14;
	cacerolaFrameCounts[2] = 8;
	TextureRegion idle = new TextureRegion(sheet3,0,0,1024,171);
	TextureRegion wide = new TextureRegion(sheet3,0,171,1024,73);
	TextureRegion up = new TextureRegion(sheet3,0,244,1024,128);
	TextureRegion bottom = new TextureRegion(sheet3,512,762,178,128);
	TextureRegion side = new TextureRegion(sheet3,690,762,114,128);

	cacerolaFrames[0] = idle;
	cacerolaFrames[1] = wide;
	cacerolaFrames[2] = up;
	cacerolaFrames[3] = bottom;
	cacerolaFrames[4] = side;
	MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
	Iterator<MapObject> iterator = objects.iterator();
	MapObject object = null;
	while ((object = iterator.hasNext() ? iterator.next() : null) != null) {
	    float leftBound;
	    float x;
	    float y;
	    if(object.getName().equals("zombiecacerola1")){
		x = (float) object.getProperties().get("x");
		y = (float) object.getProperties().get("y");
		x += 14;
		y += 6;
		x = x / game.pixelsPerUnit;
		y = y / game.pixelsPerUnit;
		spawnPosition = new Vector2(x, y);
		cacerolaHealth = 150;
		// Patrol from 5.12 units left of the spawn point up to the spawn x.
		leftBound = x - 5.12f;
		spawnZombie(physicsWorld, player, collisionListener, spawnPosition, false, leftBound, x, "izquierda", cacerolaFrames,
			false, "cacerola", 1.5f, cacerolaFrameCounts, false);
		spawnPoints.add(spawnPosition);
	    }
	    if(object.getName().equals("zombiecacerola2")){
		x = (float) object.getProperties().get("x");
		y = (float) object.getProperties().get("y");
		x += 14;
		y += 6;
		x = x / game.pixelsPerUnit;
		y = y / game.pixelsPerUnit;
		spawnPosition = new Vector2(x, y);
		cacerolaHealth = 250;
		// Fixed left bound 0.6 world units, so this enemy can patrol nearly to the left edge.
		leftBound = 0.6f;
		spawnZombie(physicsWorld, player, collisionListener, spawnPosition, false, leftBound, x, "izquierda", cacerolaFrames,
			false, "cacerola", 1.5f, cacerolaFrameCounts, false);
		spawnPoints.add(spawnPosition);
	    }
	}
    }

    /**
     * Every Projectile whose checkBounds returns true loses its body now and leaves the stage on
     * the next act.
     */
    private void removeFinishedGhosts() {
	Iterator<Actor> theActor = stage.getActors().iterator();
	while (theActor.hasNext()) {
	    Actor actor = theActor.next();
	    if(actor instanceof Projectile) {
		if(((Projectile)actor).checkBounds()) {
		    ((Projectile)actor).removeBody();
		    actor.addAction(Actions.removeActor());
		}
	    }
	}
    }

    /**
     * Called every frame while the player is alive; creates the boss at most once.
     */
    private void spawnBoss() {
	if (!bossSpawned) {
		// Requires more than timeLimit frames since the counter was last reset, groupIndex not
		// equal to 5, and no boss already on the stage. spawnCoffins resets elapsedFrames, so
		// coffins also restart this wait.
		if (elapsedFrames > timeLimit && ZombieActor.groupIndex != 5 && !stage.getActors().contains(boss, true)) {
		    // Spawns one tenth of the world width from the left edge at a height of 7.8 units.
		    Vector2 bossSpawnPosition = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
		    boss = new Boss(physicsWorld, collisionListener, bossSpawnPosition, bossRegion, assets, player);
		    stage.addActor(boss);
		    bossSpawned = true;
		    pumpkinMusic.play();
		}
	}
    }

    /**
     * Called before leaving the screen on death. It unloads the pumpkin track from the manager,
     * then stops whichever of the two tracks reports playing.
     */
    final void stopMusic() {
	assets.unload("sounds/music/calabaza.ogg");
	if (levelMusic.isPlaying()) {
	    levelMusic.stop();
	}
	if (pumpkinMusic.isPlaying()) {
	    pumpkinMusic.stop();
	}
    }

    /**
     * Creates one MovingPlatform per object named plataforma1, plataforma2 or plataforma3 in the
     * "crearplataformas" layer. currentPlatform ends up referring to the last one created.
     */
    private void spawnPlatforms(){
	MapObjects objects = tiledMap.getLayers().get("crearplataformas").getObjects();
	Iterator<MapObject> iterator = objects.iterator();
	MapObject object = null;
	float x;
	float y;
	float upperBound;
	float lowerBound;
	while ((object = iterator.hasNext() ? iterator.next() : null) != null) {
	    //get platform position x,y
	    if (object.getName().equals("plataforma1")) {
		x = (float) object.getProperties().get("x");
		y = (float) object.getProperties().get("y");
		// Pixel offsets applied before conversion, matching the shift used for zombie spawns.
		x += 14.0f;
		y += 5.0f;
		//transform to world units
		x = x / game.pixelsPerUnit;
		y = y / game.pixelsPerUnit;
		platformPosition = new Vector2(x, y);
		// The bounds passed are the converted spawn height and 0.47 units above it; the other two
		// platforms use 0.45 and 1.0.
		upperBound = y + 0.47f;//platform moving in y
		lowerBound = y + 0.00f;
		currentPlatform = new MovingPlatform(physicsWorld, platformPosition,upperBound, lowerBound, 2.24f, 0.32f, "arriba", platformLongRegion, collisionListener, 0.5f, false);
		stage.addActor(currentPlatform);
	    }
	    //get platform position x,y
	    if (object.getName().equals("plataforma2")) {
		x = (float) object.getProperties().get("x");
		y = (float) object.getProperties().get("y");
		x += 14.0f;
		y += 5.0f;
		//transform to world units
		x = x / game.pixelsPerUnit;
		y = y / game.pixelsPerUnit;
		platformPosition = new Vector2(x, y);
		upperBound = y + 0.45f;//platform moving in y
		lowerBound = y + 0.00f;
		currentPlatform = new MovingPlatform(physicsWorld, platformPosition,upperBound, lowerBound, 2.24f, 0.32f, "arriba", platformLongRegion, collisionListener, 0.5f, false);
		stage.addActor(currentPlatform);
	    }
	    //get platform position x,y
	    if (object.getName().equals("plataforma3")) {
		x = (float) object.getProperties().get("x");
		y = (float) object.getProperties().get("y");
		x += 14.0f;
		y += 5.0f;
		//transform to world units
		x = x / game.pixelsPerUnit;
		y = y / game.pixelsPerUnit;
		platformPosition = new Vector2(x, y);
		upperBound = y + 1.0f;//platform moving in y
		lowerBound = y + 0.00f;
		// Third platform is narrower (0.96 instead of 2.24) and uses the small platform region.
		currentPlatform = new MovingPlatform(physicsWorld, platformPosition,upperBound, lowerBound, 0.96f, 0.32f, "arriba", smallPlatformRegion, collisionListener, 0.5f, false);
		stage.addActor(currentPlatform);
	    }
	}
    }

    /**
     * Called every frame once the kill target is reached. Coffin creation happens only on the
     * first call that finds spawn points, and each call then updates the coffins.
     */
    private void spawnCoffins() {
	if (currentCoffin == null) {
	    // Resetting the counter makes coffinTimeLimit and the boss timer count from the moment
	    // coffins appear. With no spawn points nothing is created and currentCoffin stays null, so
	    // the reset repeats on the next call.
	    elapsedFrames = 0;
	    Iterator<Vector2> theSpawn = spawnPoints.iterator();
	    Vector2 coffinSpawn;
	    while (theSpawn.hasNext()) {
		coffinSpawn = theSpawn.next();
		// One coffin per recorded spawn point, each named coffinName and tracked in coffins;
		// currentCoffin keeps the last one.
		currentCoffin = new Coffin(coffinName, physicsWorld, coffinSpawn, coffinRegion, coffinOpenRegion,
			assets);
		currentCoffin.setName(coffinName);
		coffins.add(currentCoffin);
		stage.addActor(currentCoffin);
	    }
	}
	updateCoffins();
    }
    /**
     * spawnChicos must stay first because it fills chicoFrameCounts, which spawnChicas also passes
     * on.
     */
    private void spawnAllZombies() {
	spawnChicos();
	spawnChicas();
	spawnTornillos();
	spawnCerebros();
	spawnCacerolas();
    }

    /**
     * Builds static bodies from the map's object layers. initShapes must come before the create
     * calls and disposeShapes after them. Spikes get both rectangle and polyline bodies.
     */
    private void loadLevelTiles() {
	MapPhysics.initShapes();
	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
	// Stops and stop-bubbles are the only groups created with the last flag set to true.
	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.platformsTag,ZombieGame.platformsTag, false);
	MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag,ZombieGame.stopBubblesTag, true);
	MapPhysics.disposeShapes();
    }

    /**
     * Two tornillos enemies, both heading left, with both patrol bounds passed as 0.
     */
    private void spawnTornillos() {
	tornillosFrameCounts[0] = 6;
	tornillosFrameCounts[1] = 12;
	TextureRegion idle = new TextureRegion(sheet2,0,0,1024,171);
	TextureRegion wide = new TextureRegion(sheet2,0,171,1024,85);


	tornillosFrames[0] = idle;
	tornillosFrames[1] = wide;
	MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
	Iterator<MapObject> iterator = objects.iterator();
	MapObject object = null;
	while ((object = iterator.hasNext() ? iterator.next() : null) != null) {
	    float leftBound;
	    float rightBound;
	    float x;
	    float y;
	    if(object.getName().equals("zombietornillos1")){
		x = (float) object.getProperties().get("x");
		y = (float) object.getProperties().get("y");
		x += 14;
		y += 5;
		x = x / game.pixelsPerUnit;
		y = y / game.pixelsPerUnit;
		spawnPosition = new Vector2(x, y);
		// Zero bounds are passed as given here, the same as for zombiechico1.
		leftBound = 0f;
		rightBound = 0f;
		spawnZombie(physicsWorld, player, collisionListener, spawnPosition, false, leftBound, rightBound, "izquierda", tornillosFrames,
			false, "tornillos", 1.5f, tornillosFrameCounts, false);
		spawnPoints.add(spawnPosition);
	    }
	    if(object.getName().equals("zombietornillos2")){
		x = (float) object.getProperties().get("x");
		y = (float) object.getProperties().get("y");
		x += 16;
		y += 1;
		x = x / game.pixelsPerUnit;
		y = y / game.pixelsPerUnit;
		spawnPosition = new Vector2(x, y);
		leftBound = 0f;
		rightBound = 0f;
		spawnZombie(physicsWorld, player, collisionListener, spawnPosition, false, leftBound, rightBound, "izquierda", tornillosFrames,
			false, "tornillos", 1.5f, tornillosFrameCounts, false);
		spawnPoints.add(spawnPosition);
	    }
	}

    }

    /**
     * Creates an Enemy, names it after its type, and registers it in zombies and on the stage. For
     * cerebro and cacerola it copies the matching staging health field, so callers must set that
     * field first.
     */
    private void spawnZombie(World physicsWorld, Player player, CollisionListener collisionListener, Vector2 spawnPosition, boolean flipped,
		    float leftBound, float rightBound, String direction, TextureRegion[] frames, boolean disabled, String zombieName, float walkSpeed, int[] frameCount, boolean goToPlayer) {
	    currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, spawnPosition, leftBound, rightBound,
			                                 direction, frames, disabled, walkSpeed, frameCount, goToPlayer, zombieName);
	    currentZombie.setName(zombieName);
	if (zombieName.equals("cerebro")) {
	    currentZombie.setBrainCooldown(cerebroHealth);
	}
	if (zombieName.equals("cacerola")) {
	    currentZombie.setPanCooldown(cacerolaHealth);
	}
	    zombies.add(currentZombie);
	    stage.addActor(currentZombie);
    }

    /**
     * While the collision listener reports the player hurt, each frame re-applies paused and
     * dying. A life is lost only once player.dead is true, and the screen is then replaced either
     * way.
     */
    private void checkLevelEnd() {
	if (collisionListener.getPlayerHurt()) {
	    player.setPaused(true);
	    player.setDying(true);
	    if (player.dead) {
		player.loseLife();
		if (player.getLives() == 0) {
		    // Lives are reset on the shared Player field before moving to GameOverScreen, so a
		    // later run starts with game.initialLives.
		    player.lives = game.initialLives;
		    stopMusic();
		    // dispose runs before setScreen; render then sees disposed and returns before touching
		    // the freed world or stage.
		    dispose();
		    if (zombies.size() > 0) {
			zombies.clear();
		    }
		    game.setScreen(new GameOverScreen(game));

		} else {
		    if (pumpkinMusic.isPlaying()) {
			pumpkinMusic.stop();
		    }
		    stopMusic();
		    dispose();
		    if (zombies.size() > 0) {
			zombies.clear();
		    }
		    // With lives left, the whole level is rebuilt as a fresh instance, which also resets
		    // groupIndex in its constructor.
		    game.setScreen(new Level29Screen(game));

		}
	    }
	}
    }

    /**
     * Clears the tile cells in columns 1 to 3 of row 25 in the "tiles" layer and destroys the
     * matching physics bodies.
     */
    private void removeSpikes() {
	TiledMapTileLayer layer = (TiledMapTileLayer) tiledMap.getLayers().get("tiles");
	for(int i=1;i<4;i++) {
	    layer.setCell(i, 25, null);
	}
	// Bodies are first copied into a separate Array, so destroyBody does not alter the collection
	// being iterated.
	Array<Body> bodies = new Array<>();
	physicsWorld.getBodies(bodies);
	Iterator<Body> theBody = bodies.iterator();
	while (theBody.hasNext()) {
	    Body body = theBody.next();
	    // A body matches only if it has exactly two fixtures and the second fixture's user data
	    // equals "borrarpincho1".
	    if(body.getFixtureList().size == 2 && body.getFixtureList().get(1).getUserData().equals(("borrarpincho1"))) {
		physicsWorld.destroyBody(body);
	    }
	}
    }

    /**
     * Takes the sprite sheets from the asset manager, sets linear filtering and cuts the idle,
     * wide and dead regions later used for corpses. AssetManager.get throws if an asset is not
     * already loaded.
     */
    private void loadTextures() {
	sheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
	sheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
	sheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
	ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
	platformSheet = assets.get("gfx/plataformas/spritesheet.png", Texture.class);
	// Linear filtering smooths sprites drawn at a scale other than 1, which happens with the
	// stretch viewport.
	sheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	sheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	sheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	platformSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	bundle = assets.get("location/bundle", I18NBundle.class);
	// Each wide region starts at the same origin as its idle region but is twice as wide, 256 px
	// against 128.
	chicaIdleRegion = new TextureRegion(sheet1,0,533,128,128);
	chicaWideRegion = new TextureRegion(sheet1,0,533,256,128);
	chicoIdleRegion = new TextureRegion(sheet1,0,405,128,128);
	chicoWideRegion = new TextureRegion(sheet1,0,405,256,128);
	tornillosIdleRegion = new TextureRegion(sheet2,0,640,128,128);
	tornillosWideRegion = new TextureRegion(sheet2,0,640,256,128);
	cerebroIdleRegion = new TextureRegion(sheet2,256,640,128,128);
	cerebroWideRegion = new TextureRegion(sheet2,256,640,256,128);
	cacerolaIdleRegion = new TextureRegion(sheet3,0,762,128,128);
	cacerolaWideRegion = new TextureRegion(sheet3,0,762,256,128);
	chicoDeadRegion = new TextureRegion(sheet1,0,661,128,128);
	chicaDeadRegion = new TextureRegion(sheet1,128,661,128,128);
	tornillosDeadRegion = new TextureRegion(sheet2,0,768,128,128);
	cerebroDeadRegion = new TextureRegion(sheet2,128,768,128,128);
	cacerolaDeadRegion = new TextureRegion(sheet3,0,890,128,128);
    }

    private void createStage() {
	skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
	// StretchViewport keeps an 800 by 928 virtual area and stretches it to any window size, so the
	// aspect ratio is not preserved.
	stage = new BackKeyStageB(this,new StretchViewport(800.0f, 928.0f));
    }

    /**
     * Two chica enemies from the "crearzombies" layer, both spawned flipped and heading right.
     */
    private void spawnChicas() {
	/*region attribs*/
	TextureRegion idle = new TextureRegion(sheet1,0,206,1024,71);
	TextureRegion wide = new TextureRegion(sheet1,0,277,1024,128);
	chicaFrames[0] = idle;
	chicaFrames[1] = wide;
	/*get enemy spawn positions from the map*/
	MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
	/*create an iterator*/
	Iterator<MapObject> iterator = objects.iterator();
	/*loop through every object in the map layer*/
	MapObject object = null;
	/*while loop could be shortened to while(iterator.hasNext())*/
	while ((object = iterator.hasNext() ? iterator.next() : null) != null) {
	    float leftBound;
	    float rightBound;
	    float x;
	    float y;
	    if (object.getName().equals("zombiechica1")) {
		x = (float) object.getProperties().get("x");
		y = (float) object.getProperties().get("y");
		x += 14;
		y += 5;
		x = x / game.pixelsPerUnit;
		y = y / game.pixelsPerUnit;
		spawnPosition = new Vector2(x, y);
		// Patrol runs from the spawn x to 3.2 units to its right.
		leftBound = x;
		rightBound = x + 3.2f;
		spawnZombie(physicsWorld, player, collisionListener, spawnPosition, true, leftBound, rightBound, "derecha", chicaFrames, false,
			"chica", 1.5f, chicoFrameCounts, false);
		spawnPoints.add(spawnPosition);
	    }
	    if (object.getName().equals("zombiechica2")) {
		x = (float) object.getProperties().get("x");
		y = (float) object.getProperties().get("y");
		x += 16;
		y += 1;
		x = x / game.pixelsPerUnit;
		y = y / game.pixelsPerUnit;
		spawnPosition = new Vector2(x, y);
		// Fixed left bound of 7.36 units with the spawn x as the right bound, the same range rule
		// as zombiecerebro2.
		leftBound = 7.36f;
		rightBound = x + 0.0f;
		spawnZombie(physicsWorld, player, collisionListener, spawnPosition, true, leftBound, rightBound, "derecha", chicaFrames, false,
			"chica", 1.5f, chicoFrameCounts, false);
		spawnPoints.add(spawnPosition);
	    }
	}
    }

    private void stepPhysics() {
	float deltaTime = Gdx.graphics.getDeltaTime();
	// Delta is capped at 0.25 s so a long stall does not pile up time. The world advances in fixed
	// 1/60 s steps, as many per frame as the accumulated time allows. At 30 fps each frame adds
	// about 0.033 s and runs two steps, and any remainder stays in the accumulator.
	stepAccumulator += Math.min(deltaTime, 0.25f);
	while (stepAccumulator >= 0.016666668f) {
	    stepAccumulator -= 0.016666668f;
	    // Each step uses 6 velocity and 2 position iterations, the usual Box2D settings.
	    physicsWorld.step(0.016666668f, 6, 2);
	}
    }

    /**
     * Cuts the player frames and also the boss, coffin and platform regions used later by
     * spawnPlatforms, spawnBoss and spawnCoffins, then adds the player to the stage.
     */
    private void createPlayer() {
	player = null;
	//region attribs
	TextureRegion idle = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
	TextureRegion wide = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
	TextureRegion up = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
	TextureRegion bottom = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
	TextureRegion side = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
	TextureRegion shoot = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
	bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
	coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
	coffinOpenRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
	platformLongRegion = new TextureRegion(platformSheet, 0, 256, 224, 32);
	smallPlatformRegion = new TextureRegion(platformSheet, 0, 256, 96, 32);

	// The Player expects seven slots; this code fills indexes 0 to 4 and 6.
	playerFrames = new TextureRegion[7];
	playerFrames[0] = bottom;
	playerFrames[1] = idle;
	playerFrames[2] = wide;
	playerFrames[3] = up;
	playerFrames[4] = shoot;
	playerFrames[6] = side;

	Vector2 spawnPosition;
	// Uses the half-size fields directly as the spawn coordinates, which puts the player's body
	// center half a body above and right of the world origin.
	spawnPosition = new Vector2(playerHalfWidth, playerHalfHeight);
	player = new Player(physicsWorld, collisionListener, stage, playerFrames, spawnPosition, true, controls, false, assets);
	stage.addActor(player);
    }

    /**
     * Polled every frame while the player is alive. The first lever press plays the switch sound,
     * removes the spikes and swaps four door tiles, and the flag makes later presses do nothing.
     */
    private void openDoor() {
	if (!switchActivated) {
	    if (collisionListener.getLever1Pressed()) {
		switchSound.play();
		removeSpikes();
		switchActivated = true;
		TiledMapTileLayer layer = (TiledMapTileLayer) tiledMap.getLayers().get("tiles");
		tileCell = new TiledMapTileLayer.Cell();
		// Tiles are taken by ID from the first tileset and written into a 2 by 2 block at columns
		// 22 to 23, rows 19 to 20; a fresh Cell is made for each position.
		tileCell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(285));
		layer.setCell(22, 19, tileCell);
		tileCell = new TiledMapTileLayer.Cell();
		tileCell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(286));
		layer.setCell(23, 19, tileCell);
		tileCell = new TiledMapTileLayer.Cell();
		tileCell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(265));
		layer.setCell(22, 20, tileCell);
		tileCell = new TiledMapTileLayer.Cell();
		tileCell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(266));
		layer.setCell(23, 20, tileCell);

	    }
	}
    }

    /**
     * Builds the control Hud, loads the Tiled map and its renderer, and creates the physics world
     * with the collision listener every actor uses.
     */
    private void createWorld() {
	//add control buttons
	controls = new com.elratec.halloweenzombie.control.Hud(stage,assets,levelId, com.elratec.halloweenzombie.control.Hud.loadScore(),ninjaSheet);
	//load the tiled map from assets
	mapLoader = new TmxMapLoader();
	tiledMap = mapLoader.load(mapPath);
	//load map renderer
	mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

	// Copies the stage camera matrix and scales it by pixelsPerUnit, so that one Box2D meter maps
	// to pixelsPerUnit screen pixels when drawing.
	cameraMatrix = new Matrix4(stage.getCamera().combined);
	//scale it to the size of the box2d world
	cameraMatrix.scale(game.pixelsPerUnit, game.pixelsPerUnit, 1.0f);
	//debug the world
	debugRenderer = new Box2DDebugRenderer();
	// Static bodies are drawn in opaque red by the debug renderer.
	debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
	//initialize the physics simulation  and set gravity
	physicsWorld = new World(new Vector2(0, -10.0f), true);
	//init the listener
	collisionListener = new CollisionListener();
	// Every contact in this world is reported to collisionListener, which handleInput,
	// checkLevelEnd and openDoor query.
	physicsWorld.setContactListener(collisionListener);
    }

    /**
     * Fills the chico frame counts and places two chico enemies; the second spawns flipped with a
     * walk speed of -1.5.
     */
    private void spawnChicos() {
	/*region attribs*/
	chicoFrameCounts[0] = 15;
	chicoFrameCounts[1] = 10;
	TextureRegion idle = new TextureRegion(sheet1,0,0,1024,82);
	TextureRegion wide = new TextureRegion(sheet1,0,82,1024,124);
	chicoFrames[0] = idle;
	chicoFrames[1] = wide;
	/*get enemy spawn positions from the map*/
	MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
	/*create an iterator*/
	Iterator<MapObject> iterator = objects.iterator();
	/*loop through every object in the map layer*/
	MapObject object = null;
	float leftBound;
	float rightBound;
	float x;
	float y;
	/*while loop could be shortened to while(iterator.hasNext())*/
	while ((object = iterator.hasNext() ? iterator.next() : null) != null) {
	    if (object.getName().equals("zombiechico1")) {
		x = (float) object.getProperties().get("x");
		y = (float) object.getProperties().get("y");
		x += 14;
		y += 5;
		x = x / game.pixelsPerUnit;
		y = y / game.pixelsPerUnit;
		spawnPosition = new Vector2(x, y);
		leftBound = 0f;
		rightBound = 0f;
		spawnZombie(physicsWorld, player, collisionListener, spawnPosition, false, leftBound, rightBound, "izquierda", chicoFrames, false,
			"chico", 1.5f, chicoFrameCounts, false);
		spawnPoints.add(spawnPosition);
	    }
	    if (object.getName().equals("zombiechico2")) {
		x = (float) object.getProperties().get("x");
		y = (float) object.getProperties().get("y");
		x += 16;
		// Larger offset of (16, 16) px than the other spawns before conversion.
		y += 16;
		x = x / game.pixelsPerUnit;
		y = y / game.pixelsPerUnit;
		spawnPosition = new Vector2(x, y);
		// Patrol runs from 1.9 units left of the spawn point up to the spawn x.
		leftBound = x - 1.9f;
		rightBound = x + 0.0f;
		spawnZombie(physicsWorld, player, collisionListener, spawnPosition, true, leftBound, rightBound, "derecha", chicoFrames, false,
			"chico", -1.5f, chicoFrameCounts, false);
		// The point is shifted by 1.4 up and 2.0 left after spawnZombie has already used this same
		// vector, and the shifted point is then recorded as a coffin spawn.
		spawnPosition.y += 1.4f;
		spawnPosition.x -= 2.0f;
		spawnPoints.add(spawnPosition);
	    }
	}
    }

    /**
     * Body positions are in world units. A player who drops below y = 1.4 is lifted to 8.5 and
     * keeps moving downward, and horizontal exits wrap around.
     */
    private void keepPlayerInBounds() {
	Vector2 playerVelocity = Vector2.Zero;
	if (player.getBodyY() < 1.4f) {
	    playerVelocity = player.getBody().getPosition();
	    playerVelocity.y = 8.5f;
	    player.getBody().setTransform(playerVelocity.x, playerVelocity.y, 0);
	    player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,-0.6f);
	}
	// Leaving past the left edge places the player at x = 8; the next check then sees exactly 8,
	// not more than 8, so it does not wrap back in the same call.
	if (player.getBodyX() < 0.0f) {
	    playerVelocity = player.getBody().getPosition();
	    playerVelocity.x = 8f;
	    player.getBody().setTransform(playerVelocity.x, playerVelocity.y, 0);
	    player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
	}
	// Going past x = 8 puts the player at x = 0; both wrap cases keep the current velocity
	// unchanged.
	if (player.getBodyX() > 8.0f) {
	    playerVelocity = player.getBody().getPosition();
	    playerVelocity.x = 0f;
	    player.getBody().setTransform(playerVelocity.x, playerVelocity.y, 0);
	    player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
	}
	// Enemies that fall below 1.4 are lifted to 8.5 with a downward speed of 1.5. The break means
	// at most one enemy is moved per call, so several enemies are handled across frames.
	Iterator<Enemy> zombiePosition = zombies.iterator();
	while (zombiePosition.hasNext()) {
	    Enemy zombie = zombiePosition.next();
	    playerVelocity = zombie.getBody().getPosition();
	    if (playerVelocity.y < 1.4f) {
		playerVelocity.y = 8.5f;
		zombie.getBody().setTransform(playerVelocity.x, playerVelocity.y, 0);
		zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x,-1.5f);
		break;
	    }
	}
    }

    /**
     * Each sound and music asset is queued only if absent, and finishLoading blocks until it is
     * ready, so the get calls below find every asset loaded.
     */
    private void loadSounds() {
	if(!assets.isLoaded("sounds/sfx/shot.ogg")) {
	    assets.load("sounds/sfx/shot.ogg", Sound.class);
	    assets.finishLoading();
	}
	if(!assets.isLoaded("sounds/sfx/pang.ogg")) {
	    assets.load("sounds/sfx/pang.ogg", Sound.class);
	    assets.finishLoading();
	}
	if(!assets.isLoaded("sounds/sfx/palanca.ogg")) {
	    assets.load("sounds/sfx/palanca.ogg", Sound.class);
	    assets.finishLoading();
	}
	if(!assets.isLoaded("sounds/music/level.ogg")) {
	    assets.load("sounds/music/level.ogg", Music.class);
	    assets.finishLoading();
	}
	if(!assets.isLoaded("sounds/music/calabaza.ogg")) {
	    assets.load("sounds/music/calabaza.ogg", Music.class);
	    assets.finishLoading();
	}

	shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
	switchSound = assets.get("sounds/sfx/palanca.ogg", Sound.class);
	levelMusic = assets.get("sounds/music/level.ogg", Music.class);
	// Both tracks loop; they are stopped only explicitly, in stopMusic, checkLevelEnd or
	// checkLevelProgress.
	levelMusic.setLooping(true);
	pumpkinMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
	pumpkinMusic.setLooping(true);
    }

    /**
     * Launches every coffin flagged as hit and marks it caught. The first coffin found dead is
     * destroyed, counted in coffinsDone and removed, so at most one coffin leaves the list per
     * call.
     */
    public void updateCoffins() {
	Coffin coffin = null;
	Iterator<Coffin> theCoffin = coffins.iterator();
	while (theCoffin.hasNext()) {
	    coffin = theCoffin.next();
	    if (coffin.hit) {
		coffin.launch();
		coffin.caught = true;
		if (coffin.dead) {
		    coffin.destroy();
		    coffin.addAction(Actions.removeActor());
		    coffinsDone++;
		    // Leaving the loop with coffin still set lets the code after it remove that coffin
		    // from the list; the iterator is not used again after the removal.
		    break;
		}
		coffin = null;
	    } else {
		coffin = null;
		continue;
	    }
	}
	// Non-null only after the break, because every other path sets coffin to null before the next
	// iteration or the end of the loop.
	if (coffin != null) {
	    coffins.remove(coffin);
	}
    }

    /**
     * Called after checkLevelProgress in the same frame. A corpse that call marked finished is
     * skipped here and has its flag cleared, so it can only revive on a later frame.
     */
    public void releaseFallingZombies() {
	Iterator<ZombieActor> theCorpse = fallingZombies.iterator();
	ZombieActor revivedCorpse = null;
	while (theCorpse.hasNext()) {
	    ZombieActor corpse = theCorpse.next();
	    Vector2 position;
	    // Every revived, unfinished corpse is replaced by a free-moving Enemy at its body position
	    // in this call and dropped from fallingZombies. Every other corpse has its finished flag
	    // cleared.
	    if (corpse.revived && !corpse.finished) {
		position = corpse.getBody().getPosition();
		corpse.removeBody();
		corpse.remove();
		// The corpse name chooses the frames and settings of its replacement. A revived chica gets
		// walk speed 0 and true as its goToPlayer argument; the other four types get 1.0 and
		// false.
		if(corpse.getName().compareTo("chica") == 0) {
		    currentZombieType = "chica";
		    currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, position, 0f, 0f, "movimientolibre", chicaFrames, true, 0.0f, chicoFrameCounts, true, currentZombieType);
		    currentZombie.setName("chica");
		}
		else {
		    if(corpse.getName().compareTo("chico") == 0) {
			currentZombieType = "chico";
			currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, position, 0f, 0f, "movimientolibre", chicoFrames, true, 1.0f, chicoFrameCounts, false, currentZombieType);
			currentZombie.setName("chico");
		    }
		    else {
			if(corpse.getName().compareTo("tornillos") == 0) {
			    currentZombieType = "tornillos";
			    currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, position, 0f, 0f, "movimientolibre", tornillosFrames, true, 1.0f, tornillosFrameCounts, false, currentZombieType);
			    currentZombie.setName("tornillos");
			}
			else {
			    if(corpse.getName().compareTo("cerebro") == 0) {
				currentZombieType = "cerebro";
				currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, position, 0f, 0f, "movimientolibre", cerebroFrames, true, 1.0f, cerebroFrameCounts, false, currentZombieType);
				currentZombie.setName("cerebro");
				// Random value from 1 to 3, mapped to 150, 200 or 250; any other result keeps the
				// default 150.
				int randomCharge = currentZombie.randomInt(1, 3);
				int randomHealth = 150;
				switch (randomCharge) {
				    case 1:
					randomHealth = 150;
					break;
				    case 2:
					randomHealth = 200;
					break;
				    case 3:
					randomHealth = 250;
					break;
				}
				currentZombie.setBrainCooldown(randomHealth);
			    }
			    else {
				if(corpse.getName().compareTo("cacerola") == 0) {
				    currentZombieType = "cacerola";
				    currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, position, 0f, 0f, "movimientolibre", cacerolaFrames, true, 1.0f, cacerolaFrameCounts, false, currentZombieType);
				    currentZombie.setName("cacerola");
				    int randomCharge = currentZombie.randomInt(1, 3);
				    int randomHealth = 150;
				    switch (randomCharge) {
					case 1:
					    randomHealth = 150;
					    break;
					case 2:
					    randomHealth = 200;
					    break;
					case 3:
					    randomHealth = 250;
					    break;
				    }
				    currentZombie.setPanCooldown(randomHealth);
				}
			    }
			}
		    }
		}
		zombies.add(currentZombie);
		stage.addActor(currentZombie);
		revivedCorpse = corpse;
		theCorpse.remove();
	    } else {
		corpse.finished = false;
		continue;
	    }
	}
	// Revived corpses are removed through the iterator, because a LinkedList iterator throws
	// ConcurrentModificationException if the list changes structurally any other way while it is
	// in use.
	if (revivedCorpse != null) {
	    fallingZombies.remove(revivedCorpse);
	}

    }

    /**
     * Polled every frame; no input is applied while the collision listener reports the player
     * hurt.
     */
    public void handleInput() {
	if(!collisionListener.getPlayerHurt()) {
	    if(controls.isRightHeld())player.moveRight();
	    if(controls.isLeftHeld())player.moveLeft();
			/*
			 * Check if the user wants the player to jump
			 */
	    if(controls.isJumpPressed()) {
		player.jump();
	    }
	    // Fires only when the player is not already shooting. Clearing the press makes one tap
	    // produce a single shot and a single sound.
	    if(controls.isJumpAltPressed() && !player.shooting) {
		//disable the button
		controls.clearJumpAltPressed();
		player.shoot();
		shotSound.play();
	    }
	}
    }

    /**
     * Also called by this class before every screen change. BaseScreen cleanup runs first, then
     * the map, renderer and skin are disposed, actor bodies are destroyed, the stage is emptied
     * and disposed, and the world is disposed last.
     */
    @Override
    public void dispose() {
	super.dispose();
	mapLoader = null;
	if (tiledMap != null) tiledMap.dispose();
	if (mapRenderer != null) mapRenderer.dispose();
	if (skin != null) skin.dispose();
	if (player != null)player.destroyBody();
	if (boss != null) boss.removeBody();
	if (currentPlatform != null) currentPlatform.removeBody();
	Iterator<Enemy> theZombie = zombies.iterator();
	while (theZombie.hasNext()) {
	    theZombie.next().destroyBody();
	}
	Iterator<Coffin> theCoffin = coffins.iterator();
	while (theCoffin.hasNext()) {
	    theCoffin.next().destroy();
	}

	if (effects != null) {
	    effects.destroy();
	}
	// Removal is queued as actions rather than done directly, so the stage's actor list is not
	// changed during this loop.
	Iterator<Actor> theActors = stage.getActors().iterator();
	while (theActors.hasNext()) {
	    theActors.next().addAction(Actions.removeActor());
	}
	stage.dispose();
	physicsWorld.dispose();
	if (debugRenderer != null) debugRenderer.dispose();
	// On Android only, the current score is reported as the coin total through the game's
	// services.
	switch (Gdx.app.getType()) {
	    case Android:
		ZombieGame.services.setCoins(com.elratec.halloweenzombie.control.Hud.getScore());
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
     * Each frame follows a fixed order: count the frame, read input, step physics, act and draw,
     * then run the game rules. The rules see the positions and contacts from this frame's physics
     * step.
     */
    @Override
    public void render(float delta) {
	super.render(delta);
	// One increment per render call, so elapsedFrames measures frames rather than seconds.
	elapsedFrames++;
	handleInput();
	stepPhysics();
	stage.act();
	mapRenderer.setView((OrthographicCamera) stage.getCamera()); //escenario
	mapRenderer.render();//escenario
	stage.draw();

	checkLevelEnd();
	// checkLevelEnd may dispose this screen; returning here keeps the rest of the frame away from
	// the freed world and stage.
	if (disposed) return;
	keepPlayerInBounds();
	// Progress, spawning and the door stop once the player is dying. The cleanup below still runs.
	if (!player.isDying()) {
	    launchZombieCorpse();
	    checkLevelProgress();
	    // checkLevelProgress can also dispose the screen when the level ends, so the check is
	    // repeated before the remaining calls.
	    if (disposed) return;
	    releaseFallingZombies();
	    spawnBoss();
	    openDoor();
	}
	removeFinishedGhosts();
	removeFinishedCollectibles();
    }

    @Override
    public void resize(int width, int height) {
	stage.getViewport().setScreenSize(width,height);
    }

    @Override
    public void resume() {
	super.resume();
    }

    @Override
    public void show() {
	super.show();
	// The stage receives input, and catching the back key stops the Android back button from
	// exiting the app, leaving the stage to handle it.
	Gdx.input.setInputProcessor(stage);
	Gdx.input.setCatchBackKey(true);
	levelMusic.play();
    }

    /**
     * Runs each frame while the player lives. Every corpse marked pendingRemoval is destroyed and
     * flagged finished, and the first one also hit by a pang shot loses its body and leaves the
     * stage and the list.
     */
    public void checkLevelProgress() {
	Iterator<ZombieActor> theZombie = fallingZombies.iterator();
	ZombieActor zombie = null;
	while (theZombie.hasNext()) {
	    zombie = theZombie.next();
	    if (zombie.pendingRemoval) {
		zombie.destroy();
		zombie.finished = true;
		if (zombie.hitByPang) {
		    zombie.removeBody();
		    zombie.addAction(Actions.removeActor());
		    break;
		}
		zombie = null;
	    } else {
		zombie = null;
		continue;
	    }
	}
	// zombie is non-null only when the loop ended through the break, so at most one corpse is
	// removed per call.
	if (zombie != null) {
	    fallingZombies.remove(zombie);
	}

	// groupIndex is static, which is why the constructor resets it. Reaching zombieTarget
	// removes the boss and stops its music before the coffins are spawned.
	if (ZombieActor.groupIndex == zombieTarget) {
	    if (boss != null) {
		boss.removeBody();
		boss.addAction(Actions.removeActor());
		boss = null;
		if (pumpkinMusic.isPlaying()) {
		    pumpkinMusic.stop();
		}
	    }
	    // spawnCoffins runs every frame from here on; it creates coffins once and then only
	    // updates them.
	    spawnCoffins();
	    // The level ends once more than coffinTimeLimit frames have passed since the coffins
	    // appeared, or exactly five coffins are done. The screen is disposed, the enemy list
	    // cleared, and LevelScreen shown.
	    if (elapsedFrames > coffinTimeLimit || coffinsDone == 5) {
		if (!levelEnding) {
		    if (pumpkinMusic.isPlaying()) {
			pumpkinMusic.stop();
		    }
		    if (levelMusic.isPlaying()) {
			levelMusic.stop();
		    }
		    dispose();
		    if (zombies.size() > 0) {
			zombies.clear();
		    }
		    game.setScreen(new LevelScreen(game));
		}
	    }
	}
    }

    /**
     * Turns the first disabled Enemy into a falling ZombieActor corpse of the same type at the
     * same position, then clears the disabled flag on every remaining Enemy. At most one enemy is
     * converted per call.
     */
    public void launchZombieCorpse() {
	Iterator<Enemy> theZombie = zombies.iterator();
	Enemy zombie = null;
	while (theZombie.hasNext()) {
	    zombie = theZombie.next();
	    if (zombie.disabled) {
		Vector2 position = zombie.getBody().getPosition();
		zombie.destroyBody();
		zombie.addAction(Actions.removeActor());
		// The enemy's name selects the idle, wide and dead regions of the corpse, and the corpse
		// gets the same name so releaseFallingZombies can revive it as the right type.
		if(zombie.getName().compareTo("chica") == 0) {
		    fallingCorpse = new ZombieActor(physicsWorld, collisionListener, position, chicaIdleRegion, chicaWideRegion, chicaDeadRegion, assets, fallingSpeed, fallingDelay);
		    fallingCorpse.setName("chica");
		}
		else {
		    if(zombie.getName().compareTo("chico") == 0) {
			fallingCorpse = new ZombieActor(physicsWorld, collisionListener, position, chicoIdleRegion, chicoWideRegion, chicoDeadRegion, assets, fallingSpeed, fallingDelay);
			fallingCorpse.setName("chico");
		    }
		    else {
			if(zombie.getName().compareTo("tornillos") == 0) {
			    fallingCorpse = new ZombieActor(physicsWorld, collisionListener, position, tornillosIdleRegion, tornillosWideRegion, tornillosDeadRegion, assets, fallingSpeed, fallingDelay);
			    fallingCorpse.setName("tornillos");
			}
			else {
			    if(zombie.getName().compareTo("cerebro") == 0) {
				fallingCorpse = new ZombieActor(physicsWorld, collisionListener, position, cerebroIdleRegion, cerebroWideRegion, cerebroDeadRegion, assets, fallingSpeed, fallingDelay);
				fallingCorpse.setName("cerebro");
			    }
			    else {
				if(zombie.getName().compareTo("cacerola") == 0) {
				    fallingCorpse = new ZombieActor(physicsWorld, collisionListener, position, cacerolaIdleRegion, cacerolaWideRegion, cacerolaDeadRegion, assets, fallingSpeed, fallingDelay);
				    fallingCorpse.setName("cacerola");
				}
			    }
			}
		    }
		}
		fallingZombies.add(fallingCorpse);
		stage.addActor(fallingCorpse);
		// Breaking here leaves zombie pointing at the converted enemy, so it can be removed from
		// the list after the loop without disturbing the iterator.
		break;
	    } else {
		zombie = null;
		continue;
	    }
	}

	// zombie is non-null only when the loop ended through the break, since every other path sets
	// it to null.
	if (zombie != null) {
	    zombies.remove(zombie);
	}
	// Runs after the removal on a fresh iterator. Any other enemy that was also disabled this
	// frame is reset and not converted.
	theZombie = zombies.iterator();
	while (theZombie.hasNext()) {
	    zombie = theZombie.next();
	    zombie.disabled = false;
	}
    }
}
