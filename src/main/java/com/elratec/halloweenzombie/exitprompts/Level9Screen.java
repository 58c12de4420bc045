/*
 * Runs level nine: builds a Box2D world from a Tiled map, places the player and six sleeping
 * zombies, and each frame steps physics, draws the map and stage, then applies the level rules.
 * spawnChaser swaps a disabled zombie for a chasing ZombieActor, and respawnChasers swaps a
 * revived chaser back into an Enemy, so each of these actors sits in either the zombies list or
 * the chasers list. Progress is read from the static ZombieActor.groupIndex: once it reaches
 * killGoal, any boss is removed and a coffin opens at each spawn point. The level then ends when
 * every coffin is destroyed or scoreTarget ticks pass. Losing a life disposes this screen and
 * builds a fresh one, and losing the last life opens GameOverScreen; every exit path calls dispose
 * before setScreen, and render returns as soon as the inherited disposed flag is set.
 */
package com.elratec.halloweenzombie.exitprompts;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Player;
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
 * Level 9 game screen: zombies, coffins and the Calabaza boss.
 */
public class Level9Screen extends BaseScreen {

    // listeners
    private CollisionListener collisionListener;
    /**
     * Reassigned to a new Vector2 for each spawn in initSpawnPoints, so every entry added to
     * spawnPoints is a separate object; after construction it holds the last spawn, (4.3, 4.2).
     */
    private Vector2 spawnPosition;
    /**
     * Played in handleInput each time a shot is fired; loaded synchronously by loadAudio.
     */
    private Sound shotSound;
    // counters
    private float accumulator = 0;
    /**
     * Game constants
     */
    private final static int bossSpawnTick = 3450;            // ticks before Calabaza appears
    /**
     * Compared with ZombieActor.groupIndex in advanceLevel and spawnBoss, and with killCount, the
     * number of destroyed coffins; six matches the six spawn points, which give one coffin each.
     */
    private final static int killGoal = 6;               // count that completes the level
    /**
     * Speed and delay handed to every ZombieActor that spawnChaser creates.
     */
    private static final float chaseSpeed = 6f;
    private static final float spawnDelay = 1.5f;
    private final static float boundX = 3f;
    /**
     * Both ground zombies start at this height, as does the player at y 1.7; recycleFallenActors
     * treats anything below 1.4 as fallen.
     */
    private static final float spawnHeight = 1.7f;       // spawn y of the ground zombies
    /**
     * Static game values
     */
    private final static String levelId = "9";
    /**
     * Loaded by TmxMapLoader in createWorld; its rectangle layers become static bodies in
     * loadLevelObjects.
     */
    private final static String mapPath = "gfx/tmx/level9/level9_1.tmx";
    /**
     * Written as the saved score in advanceLevel only when the stored value is not above it: a
     * stored 7 becomes 9, while a stored 12 is kept.
     */
    private final static int levelNumber = 9;
    /**
     * Next-level id and bundle key handed to MenuScreen when the level is completed.
     */
    private final static String nextLevelId = "level10_1";
    private final static String historyKey = "historialevel10";
    /**
     * Name set on every coffin created by spawnCoffins.
     */
    private final static String coffinName = "ataud";
    private final static int scoreTarget = 1500;     // ticks after the coffins appear before the level can end
    /**
     * Screen assets load
     */
    private final AssetManager assets;
    /**
     * Null until spawnBoss runs, and null again after advanceLevel frees it; dispose checks for
     * null before removing its body.
     */
    public Boss boss = null;
    // screen states
    private boolean initialized = false;
    /**
     * Screen input controllers
     */
    private Hud controls;
    /**
     * Music
     */
    private Music calabazaMusic;
    private TmxMapLoader mapLoader;
    private OrthogonalTiledMapRenderer mapRenderer;
    /**
     * Source of the physics rectangles and of what mapRenderer draws; disposed in dispose.
     */
    private TiledMap tiledMap;
    // zombies
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * Chasing actors created by spawnChaser from disabled zombies; advanceLevel removes finished
     * ones, and respawnChasers turns revived ones back into zombies.
     */
    private LinkedList<ZombieActor> chasers = new LinkedList<ZombieActor>();
    // spawn points
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    //enemy spawn
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    /**
     * Indexed by animation: 0 throw, 1 side run, 2 ready, 3 shooting, 4 wall slide, 6 jump.
     */
    private TextureRegion playerFrames[];
    /**
     * Two-region frame set for boy zombies, filled in initSpawnPoints and reused by respawnChasers
     * when a chaser becomes an Enemy again.
     */
    private TextureRegion boyFrames[] = new TextureRegion[2];
    /**
     * Two-region frame set for girl zombies, filled in initSpawnPoints and reused by
     * respawnChasers.
     */
    private TextureRegion girlFrames[] = new TextureRegion[2];
    /**
     * Shared by every Enemy; set to 15 and 10 in initSpawnPoints before the first zombie is added.
     */
    private int animationSpeeds[] = new int[2];

    // state flags
    boolean levelFinished = false;
    /**
     * Set once the boss is added and never cleared, so the boss appears at most once per screen
     * instance, even after advanceLevel removes it.
     */
    private boolean bossSpawned = false;
    /**
     * Created in createWorld with gravity (0, -10), stepped in stepPhysics, and disposed in
     * dispose after the bodies of the actors that live in it.
     */
    private World physicsWorld;
    private Texture zombieSheet;
    private Texture ninjaSheet;
    /**
     * Copy of the stage camera's combined matrix scaled by pixelsPerUnit, built once in
     * createWorld.
     */
    private Matrix4 mapMatrix;
    private Box2DDebugRenderer debugRenderer;
    /**
     * Coffin regions are cut from the ninja sheet in createPlayer and used by spawnCoffins.
     */
    private TextureRegion coffinFrame;
    private TextureRegion coffinSide;
    private TextureRegion girlStill;
    private TextureRegion girlRun;
    private TextureRegion girlFall;
    private TextureRegion boyStill;
    private TextureRegion boyRun;
    private TextureRegion boyFall;
    /**
     * Most recent chaser created by spawnChaser.
     */
    private ZombieActor chaser;
    private com.elratec.halloweenzombie.actor.Hud overlay;
    /**
     * Counts render calls and is reset to 0 when the coffins first spawn, so it times the boss
     * arrival before that point and the coffin phase after it.
     */
    private int elapsedTicks = 0;
    /**
     * Coffins destroyed so far, incremented by updateCoffins; reaching killGoal ends the level.
     */
    private int killCount = 0;
    ZombieGame game;
    /**
     * Last Enemy built by addZombie or respawnChasers.
     */
    private Enemy currentZombie;
    public Stage stage;

    Skin uiSkin;
    // player
    public Player player;
    // language
    I18NBundle bundle;
    // music
    Music levelMusic;
    /**
     * Tag given to the Enemy built in respawnChasers, chosen from the chaser's name.
     */
    private String spawnTag = "";
    /**
     * Holds the last coffin created; once it is non-null, spawnCoffins stops spawning.
     */
    Coffin coffin = null;
    /**
     * Region passed to the Boss constructor; cut in createPlayer.
     */
    private TextureRegion platformFrame;

    /**
     * The steps run in dependency order. loadTextures supplies the ninja sheet that createWorld
     * hands to Hud. initUi makes the stage that createWorld needs for Hud and the map matrix.
     * createWorld makes the world, listener and controls that createPlayer uses. The player must
     * exist before initSpawnPoints passes it to each Enemy, and loadLevelObjects needs both the
     * world and the map. groupIndex is static, so it is reset here, including on a restart after a
     * lost life.
     */
    public Level9Screen(ZombieGame game) {
        super(game);
        this.game = game;

        assets = game.getAssets();

        // keep continuous rendering
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // reset counter
        ZombieActor.groupIndex = 0;

        // force asset loading (slower loading time at the beginning but smooth as you go)
        loadAudio();
        // create level
        loadTextures();
        initUi();
        createWorld();
        createPlayer();
        initSpawnPoints();
        loadLevelObjects();
    }

    // *****  coffins
    private void spawnCoffins() {
        // Coffins are created only while the coffin field is null; after the loop it holds the
        // last coffin, so later calls skip creation. elapsedTicks restarts here, so scoreTarget
        // counts from the moment the coffins appear: at 60 render calls per second, 1500 ticks is
        // 25 seconds.
        if (coffin == null) {
            elapsedTicks = 0;
            for (Vector2 pos : spawnPoints) {
                coffin = new Coffin(coffinName, this.physicsWorld, pos, coffinFrame, coffinSide, assets);
                // Force coffin id
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }

        // Runs on every call, including the first, to launch hit coffins and remove destroyed
        // ones.
        updateCoffins();
    }

    // *****  zombie spawns

    private void initSpawnPoints() {
        //add boys
        TextureRegion boysleeping = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        // Each frame strip is 1024 px wide and stacked in the zombie sheet: boy rows run 0-82 and
        // 82-206, and the girl rows below run 206-277 and 277-405.
        TextureRegion boywakeup = new TextureRegion(zombieSheet, 0, 82, 1024, 124);

        animationSpeeds[0] = 15;
        animationSpeeds[1] = 10;
        //assets

        boyFrames[0] = boysleeping;
        boyFrames[1] = boywakeup;
        // Six positions are made: two on the ground at spawnHeight and four in pairs at y 5.85 and
        // 4.2. Each is a zombie start and later a coffin position in spawnCoffins.
        spawnPosition = new Vector2(0.4f, spawnHeight);

        // In order, the arguments are: destructable, zero start velocity, move type, frames, not
        // dead, tag, horizontal speed velX, animation speeds and orientation. The tag also becomes
        // the actor name that spawnChaser and respawnChasers test against chica.
        addZombie(this.physicsWorld, this.player, collisionListener, spawnPosition, true, 0, 0, "izquierda", boyFrames, false, "chico", -1.5f, animationSpeeds, false);
        spawnPoints.add(spawnPosition);

        //___________
        spawnPosition = new Vector2(7.0f, spawnHeight);

        addZombie(this.physicsWorld, this.player, collisionListener, spawnPosition, true, 0, 0, "derecha", boyFrames, false, "chico", 1.5f, animationSpeeds, false);
        spawnPoints.add(spawnPosition);
        //add girl
        //assets
        TextureRegion girlwakeup = new TextureRegion(zombieSheet, 0, 206, 1024, 71);
        TextureRegion girlsleeping = new TextureRegion(zombieSheet, 0, 277, 1024, 128);

        girlFrames[0] = girlwakeup;
        girlFrames[1] = girlsleeping;
        //  B1
        spawnPosition = new Vector2(3.0f, 5.85f);

        // The first three girls get false for destructable; every other spawn in this method gets
        // true.
        addZombie(this.physicsWorld, this.player, collisionListener, spawnPosition, false, 0, 0, "izquierda", girlFrames, false, "chica", -1.5f, animationSpeeds, true);
        spawnPoints.add(spawnPosition);

        //____

        spawnPosition = new Vector2(5.0f, 5.85f);

        addZombie(this.physicsWorld, this.player, collisionListener, spawnPosition, false, 0, 0, "derecha", girlFrames, false, "chica", 1.5f, animationSpeeds, true);
        spawnPoints.add(spawnPosition);

        // B2

        spawnPosition = new Vector2(3.7f, 4.2f);

        addZombie(this.physicsWorld, this.player, collisionListener, spawnPosition, false, 0, 0, "izquierda", girlFrames, false, "chica", 1.5f, animationSpeeds, true);
        spawnPoints.add(spawnPosition);
        //____

        spawnPosition = new Vector2(4.3f, 4.2f);

        addZombie(this.physicsWorld, this.player, collisionListener, spawnPosition, true, 0, 0, "derecha", girlFrames, false, "chica", -1.5f, animationSpeeds, true);
        spawnPoints.add(spawnPosition);

    }

    /**
     * Builds static physics from the map. initShapes must run before any createRectangleBodies
     * call, and disposeShapes after the last one. Each layer tag is passed as both layer and body
     * name; only the stop and bubble-stop layers pass true as the last argument.
     */
    private void loadLevelObjects() {
        // prepare shapes
        MapPhysics.initShapes();

        // add rectangle bodies
        MapPhysics.createRectangleBodies(this.physicsWorld, this.tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, this.tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, this.tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, this.tiledMap, ZombieGame.movingPlatformTag, ZombieGame.movingPlatformTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, this.tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, this.tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(this.physicsWorld, this.tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, this.tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, this.tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, this.tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, true);

        MapPhysics.disposeShapes();
    }

    /**
     * Builds one Enemy from the arguments, names it with tag, and registers it in both the zombies
     * list and the stage. velocityX, velocityY and velX are separate parameters passed through to
     * Enemy unchanged.
     */
    private void addZombie(World physicsWorld, Player player, CollisionListener collisionListener, Vector2 position, boolean destructable, float velocityX, float velocityY, String moveType, TextureRegion[] frames, boolean dead, String tag, float velX, int[] animSpeeds, boolean orientation) {

        currentZombie = new Enemy(assets, this.stage, physicsWorld, player, collisionListener, position, velocityX, velocityY, moveType, frames, dead, velX, animSpeeds, orientation, tag);

        //  zombie id
        currentZombie.setName(tag);
        zombies.add(currentZombie);
        stage.addActor(currentZombie);
    }

    /**
     * Runs every frame after drawing. A hurt player is paused and set dying, and nothing more
     * happens until player.dead turns true, so the death animation plays over several frames. Then
     * one life is lost. At zero lives, the static Player.lives is reset to initialLives and
     * GameOverScreen follows; otherwise a fresh Level9Screen replaces this one. Both paths dispose
     * this screen first, which is why render returns once disposed is set.
     */
    private void checkLevelEnd() {
        if (this.collisionListener.getPlayerHurt()) {
            this.player.setPaused(true);
            this.player.setDying(true);

            // wait at least one animation cycle
            if (this.player.dead) {

                this.player.loseLife();
                // check player stats
                if (this.player.getLives() == 0) {
                    // reset shared player value
                    Player.lives = ZombieGame.initialLives;
                    // stop music
                    releaseMusic();

                    // Destroy current screen
                    this.dispose();

                    // Clear zombie actors
                    if (this.zombies.size() > 0) {
                        // Cleared only after dispose, which walks this list to destroy each
                        // zombie's body.
                        this.zombies.clear();
                    }

                    this.game.setScreen(new GameOverScreen(game));
                } else {
                    // stop music
                    if (calabazaMusic.isPlaying()) calabazaMusic.stop();

                    // Release game objects
                    releaseMusic();
                    this.dispose();

                    // Clear zombie actors
                    if (this.zombies.size() > 0) {
                        this.zombies.clear();
                    }

                    // Restart screen
                    this.game.setScreen(new Level9Screen(this.game));
                }
            }
        }
    }

    /**
     * Fetches textures that must already be in the AssetManager (get, not load) and cuts the
     * chaser and fall regions. Each still frame is the first 128 px of the matching 256 px run
     * strip, boy at row 405 and girl at row 533; both fall frames sit side by side at row 661.
     */
    private void loadTextures() {
        // load spritesheet
        this.zombieSheet = this.assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        this.ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        // set texture filter
        this.zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // load language file
        this.bundle = this.assets.get("location/bundle", I18NBundle.class);

        // load chaser frames
        this.girlStill = new TextureRegion(this.zombieSheet, 0, 533, 128, 128);
        this.girlRun = new TextureRegion(this.zombieSheet, 0, 533, 256, 128);
        this.boyStill = new TextureRegion(this.zombieSheet, 0, 405, 128, 128);
        this.boyRun = new TextureRegion(this.zombieSheet, 0, 405, 256, 128);
        // load fall frames
        boyFall = new TextureRegion(this.zombieSheet, 0, 661, 128, 128);
        girlFall = new TextureRegion(this.zombieSheet, 128, 661, 128, 128);
    }

    /**
     * The stage uses an 800 by 928 StretchViewport, so the scene stretches to any window size
     * without bars; the stage is given this screen as its first argument.
     */
    private void initUi() {
        this.uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));

        // create stage

        this.stage = new ExitKeyStage5(this, new StretchViewport(800f, 928f));
    }

    /**
     * Advances physics by a fixed 1/60 s step, at most once per frame, and caps frame time at 0.25
     * s so one long frame cannot pile up time. Leftover time carries over: a 0.05 s frame adds
     * 0.05 and one step removes about 0.0167, leaving about 0.033. A 0.01 s frame only adds to the
     * total until it passes 1/60.
     */
    private void stepPhysics() {
        // get elapsed time
        float deltaTime = Gdx.graphics.getDeltaTime();

        // prevent physics lagging on slow devices
        accumulator += Math.min(deltaTime, 0.25f);

        // update physics at most once per frame
        if (accumulator >= 1 / 60f) {
            // reduce accumulator
            accumulator -= 1 / 60f;
            // update world
            this.physicsWorld.step(1 / 60f, 6, 2);
        }
    }

    // *****  player
    private void createPlayer() {
        // Cuts all the ninja-sheet regions, including the boss platform and coffin frames used
        // later. It then creates the player at (3.0, 1.7) with the world, listener, stage and
        // controls built in createWorld, so it must run after that method.
        this.player = null;

        // load large frame (side running)
        TextureRegion sideFrame = new TextureRegion(this.ninjaSheet, 0, 0, 768, 64);

        // load medium frame (ready)
        TextureRegion readyFrame = new TextureRegion(this.ninjaSheet, 0, 64, 512, 64);

        // load frame shooting
        TextureRegion shootingFrame = new TextureRegion(this.ninjaSheet, 0, 128, 512, 64);

        // load frame throw
        TextureRegion throwFrame = new TextureRegion(this.ninjaSheet, 0, 192, 256, 64);

        // load frame jump/spin
        TextureRegion jumpFrame = new TextureRegion(this.ninjaSheet, 0, 576, 512, 64);

        // load small frame (wall sliding)
        TextureRegion slideFrame = new TextureRegion(this.ninjaSheet, 0, 256, 64, 64);
        // load boss frame
        platformFrame = new TextureRegion(this.ninjaSheet, 64, 256, 192, 64);
        // coffin frames
        coffinFrame = new TextureRegion(this.ninjaSheet, 0, 448, 64, 64);
        coffinSide = new TextureRegion(this.ninjaSheet, 0, 512, 64, 64);

        // set player frames
        this.playerFrames = new TextureRegion[7];
        this.playerFrames[0] = throwFrame;
        this.playerFrames[1] = sideFrame;

        this.playerFrames[2] = readyFrame;
        this.playerFrames[3] = shootingFrame;
        this.playerFrames[4] = slideFrame;
        this.playerFrames[6] = jumpFrame;

        // create player
        Vector2 position = new Vector2(3.0f, 1.7f);
        this.player = new Player(this.physicsWorld, this.collisionListener, this.stage, this.playerFrames, position, true, this.controls, false, this.assets);

        // add player to stage

        this.stage.addActor(this.player);
    }

    // *****  level

    private void createWorld() {
        //create controls
        this.controls = new Hud(this.stage, this.assets, levelId, Hud.loadScore(), ninjaSheet);

        //load tiled map
        this.mapLoader = new TmxMapLoader();
        // The map is loaded synchronously here, outside the AssetManager, and released by
        // tiledMap.dispose in dispose.
        this.tiledMap = this.mapLoader.load(mapPath);

        this.mapRenderer = new OrthogonalTiledMapRenderer(this.tiledMap);

        // create map matrix
        this.mapMatrix = new Matrix4(this.stage.getCamera().combined);
        // scale it to the size of the map
        this.mapMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);

        // create debug renderer
        this.debugRenderer = new Box2DDebugRenderer();
        // Static bodies are drawn in red by the debug renderer.
        this.debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        // create physics world
        this.physicsWorld = new World(new Vector2(0, -10), true);

        // create collision manager
        this.collisionListener = new CollisionListener();

        // The world reports contacts to this listener, and its getPlayerHurt drives both
        // handleInput and checkLevelEnd.
        this.physicsWorld.setContactListener(collisionListener);
    }

    // *****  avoid objects falling

    private void recycleFallenActors() {
        //avoid falling  player, zombie
        Vector2 position2;
        // A body that drops below y 1.4 is moved back to y 8.5 at the same x. The player keeps its
        // horizontal speed and falls at 0.6; a zombie falls at 1.5. Because of the break, only the
        // first fallen zombie found is moved per call, and others wait for later frames.
        Vector2 linear2;
        // player
        if (this.player.getBodyY() < 1.4f) {
            position2 = this.player.getBody().getPosition();
            position2.y = 8.5f;
            this.player.getBody().setTransform(position2.x, position2.y, 0);

            this.player.getBody().setLinearVelocity(this.player.getBody().getLinearVelocity().x, -.6f);
        }
        // zombie
        for (Enemy zombie1 : zombies) {
            position2 = zombie1.getBody().getPosition();
            if (position2.y < 1.4f) {
                position2.y = 8.5f;
                zombie1.getBody().setTransform(position2.x, position2.y, 0);

                linear2 = zombie1.getBody().getLinearVelocity();
                zombie1.getBody().setLinearVelocity(linear2.x, -1.5f);
                break;
            }
        }
    }

    // *****  audio
    private void loadAudio() {
        // load audio (force loading, sync)
        if (!this.assets.isLoaded("sounds/sfx/shot.ogg")) {
            // Each file is loaded and waited for only when it is absent, so a restart reuses
            // sounds already loaded; finishLoading blocks until the queue is done.
            this.assets.load("sounds/sfx/shot.ogg", Sound.class);
            this.assets.finishLoading();
        }
        if (!this.assets.isLoaded("sounds/sfx/pang.ogg")) {
            this.assets.load("sounds/sfx/pang.ogg", Sound.class);
            this.assets.finishLoading();
        }
        if (!this.assets.isLoaded("sounds/music/level.ogg")) {
            this.assets.load("sounds/music/level.ogg", Music.class);
            this.assets.finishLoading();
        }
        if (!this.assets.isLoaded("sounds/music/calabaza.ogg")) {
            this.assets.load("sounds/music/calabaza.ogg", Music.class);
            this.assets.finishLoading();
        }
        // obtain assets
        this.shotSound = this.assets.get("sounds/sfx/shot.ogg", Sound.class);
        this.levelMusic = this.assets.get("sounds/music/level.ogg", Music.class);
        // Both tracks loop; levelMusic starts in show, and calabazaMusic starts when the boss
        // appears.
        this.levelMusic.setLooping(true);
        this.calabazaMusic = this.assets.get("sounds/music/calabaza.ogg", Music.class);
        this.calabazaMusic.setLooping(true);
    }

    // *****  boss spawn
    private void spawnBoss() {
        // Spawns the boss once, after more than bossSpawnTick render calls (about 57.5 s at 60
        // calls per second). It also requires the level goal to be unmet and no boss already on
        // the stage. The boss starts at one tenth of the world width, at y 7.8, and the boss music
        // starts.
        if (!bossSpawned && elapsedTicks > bossSpawnTick &&
                ZombieActor.groupIndex != killGoal && !stage.getActors().contains(boss, true)) {

            Vector2 bossStart = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
            boss = new Boss(physicsWorld, collisionListener, bossStart, platformFrame, assets, player);
            stage.addActor(boss);
            bossSpawned = true;
            calabazaMusic.play();
        }
    }

    /**
     * Unloads the boss music and stops all music
     */
    final void releaseMusic() {
        // Unloading drops the boss track from the AssetManager, so the next screen's loadAudio
        // loads it again; the level track stays loaded.
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) levelMusic.stop();
        if (calabazaMusic.isPlaying()) calabazaMusic.stop();

    }

    /**
     * Releases what this screen owns. Player, boss, zombie and coffin bodies are destroyed before
     * physicsWorld.dispose, because they were created in that world. Every actor gets a
     * removeActor action, and then the stage is disposed. On Android, the current Hud score is
     * stored through ZombieGame.services.setCoins.
     */
    @Override
    public void dispose() {
        super.dispose();
        controls.dispose();

        // free assets
        this.mapLoader = null;

        // map
        if (this.tiledMap != null) {
            this.tiledMap.dispose();
        }
        if (this.mapRenderer != null) {
            this.mapRenderer.dispose();
        }
        // player
        if (this.player != null) {
            this.player.destroyBody();
        }
        // boss
        if (boss != null) {
            boss.removeBody();
        }
        //zombies
        for (Enemy zombie2 : this.zombies) {

            zombie2.destroyBody();
        }
        // coffins
        for (Coffin coffin : this.coffins) {
            coffin.destroy();
        }

        // controls overlay
        if (this.overlay != null) {
            this.overlay.destroy();
        }

        // native resources
        if (this.uiSkin != null) {
            this.uiSkin.dispose();
        }
        if (this.debugRenderer != null) {
            this.debugRenderer.dispose();
        }
        if (this.physicsWorld != null) {
            this.physicsWorld.dispose();
        }

        // remove actors from the stage
        for (Actor actor : this.stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();

        // execute platform tasks
        switch (Gdx.app.getType()) {
            case Android:
                // save score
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

    // *****  level progress

    public void advanceLevel() {
        // Each chaser flagged pendingRemoval is destroyed and marked finished. The first one also
        // hit by a pang loses its body and actor and is removed from chasers after the loop, so
        // the list is not changed during iteration. Once groupIndex equals killGoal (6 - 6 = 0),
        // the boss is freed and coffins are spawned and updated.
        ZombieActor target = null;
        for (ZombieActor actor : this.chasers) {
            if (actor.pendingRemoval) {
                actor.destroy();
                actor.finished = true;
                if (actor.hitByPang) {
                    actor.removeBody();
                    actor.addAction(Actions.removeActor());
                    target = actor;
                    break;
                }
            }
        }
        if (target != null) {
            chasers.remove(target);
        }
        // check level progress
        int remaining = killGoal - ZombieActor.groupIndex;

        if (remaining == 0) {// Level goal achieved
            // Free boss
            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;

                //stop music
                if (calabazaMusic.isPlaying()) calabazaMusic.stop();
            }

            // spawn and open coffins
            spawnCoffins();

            // The level completes when more than scoreTarget ticks have passed since the coffins
            // appeared, or when killCount reaches killGoal. Music stops, this screen is disposed,
            // and the menu opens with the next level's bundle text and id.
            if ((elapsedTicks > scoreTarget || killCount == killGoal) && !this.levelFinished) {
                // stop music  and reset screen
                if (calabazaMusic.isPlaying()) calabazaMusic.stop();
                if (levelMusic.isPlaying()) levelMusic.stop();

                this.dispose();

                // Clear zombie actors
                if (this.zombies.size() > 0) {
                    this.zombies.clear();
                }

                // advance to next level

                if (ZombieGame.services.getScore() <= levelNumber)
                    ZombieGame.services.setScore(levelNumber);

                // setScreen follows dispose here, so render checks disposed right after
                // advanceLevel returns.
                this.game.setScreen(new MenuScreen(this.game, bundle.get(historyKey), nextLevelId));


            }
        }
    }

    /**
     * Replaces the first disabled Enemy with a ZombieActor at its body position: the name chica
     * gives girl frames, and any other name gives boy frames. All remaining zombies are
     * re-enabled. The loop breaks right after zombies.remove, so the iterator never advances over
     * the changed list, and at most one zombie is converted per frame.
     */
    public void spawnChaser() {
        for (Enemy z3 : this.zombies) {
            if (z3.disabled) {
                // get position
                Vector2 pos = z3.getBody().getPosition();

                // destroy zombie
                z3.destroyBody();
                z3.addAction(Actions.removeActor());

                if (z3.getName().compareTo("chica") != 0) {
                    chaser = new ZombieActor(this.physicsWorld, this.collisionListener, pos, boyStill, boyRun, boyFall, assets, chaseSpeed, spawnDelay);

                    // chaser id
                    chaser.setName("chico");
                } else {
                    chaser = new ZombieActor(this.physicsWorld, this.collisionListener, pos, girlStill, girlRun, girlFall, assets, chaseSpeed, spawnDelay);
                    chaser.setName("chica");
                }

                this.chasers.add(chaser);
                this.stage.addActor(chaser);
                // remove from list
                if (z3 != null) {
                    this.zombies.remove(z3);
                }
                // enable zombies
                for (Enemy zombie4 : this.zombies) {
                    zombie4.disabled = false;
                }
                break;
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Runs one frame: count a tick, read input, step physics, act and draw, then apply the rules.
     * checkLevelEnd and advanceLevel can dispose this screen and set a new one, so each is
     * followed by a disposed check before anything touches the freed world or stage. The AI steps
     * are skipped while the player is dying.
     */
    @Override
    public void render(float deltaTime) {
        super.render(deltaTime);
        elapsedTicks++;

        handleInput();
        //get deltaTime to update world separate to fps
        stepPhysics();
        // update game actors
        this.stage.act();
        // map
        // set map view
        this.mapRenderer.setView((OrthographicCamera) this.stage.getCamera());

        // render map
        this.mapRenderer.render();

        //render actors
        this.stage.draw();

        checkLevelEnd();
        if (disposed) return;
        recycleFallenActors();

        // actor AI control
        if (!player.isDying()) {
            spawnChaser();
            advanceLevel();
            if (disposed) return;
            respawnChasers();
            spawnBoss();
        }

    }

    /**
     * Input is ignored while the collision listener reports the player hurt. Left and right both
     * apply if both are held. A shot needs the alternate button and a player who is not already
     * shooting; the pressed flag is cleared first, so one press fires once.
     */
    public void handleInput() {
        if (!this.collisionListener.getPlayerHurt()) {
            // movement (depends on button pressed)
            if (this.controls.isRightHeld()) {
                this.player.moveRight();
            }

            if (this.controls.isLeftHeld()) {
                this.player.moveLeft();
            }

            if (this.controls.isJumpPressed()) {
                this.player.jump();
            }

            // action
            if (this.controls.isJumpAltPressed() && !this.player.shooting) {
                // reset button
                this.controls.clearJumpAltPressed();
                this.player.shoot();
                this.shotSound.play();
            }
        }
    }

    /**
     * Only the viewport's screen size is updated here.
     */
    @Override
    public void resize(int width, int height) {
        this.stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Makes the stage the input processor, catches the back key and starts the level track; the
     * boss track starts later, in spawnBoss.
     */
    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(this.stage);
        Gdx.input.setCatchBackKey(true);
        this.levelMusic.play();
    }

    /**
     * Every hit coffin is launched and marked caught on each call. The first hit coffin that is
     * dead is destroyed, removed from the stage, counted in killCount, and taken out of coffins
     * after the loop. At most one coffin is counted per call, so the six coffins need six such
     * calls to reach killGoal.
     */
    public void updateCoffins() {
        Coffin audio = null;
        for (Coffin coffin3 : this.coffins) {
            if (coffin3.hit) {
                coffin3.launch();
                coffin3.caught = true;

                if (coffin3.dead) {
                    coffin3.destroy();
                    coffin3.addAction(Actions.removeActor());
                    audio = coffin3;
                    killCount++;
                    break;
                }
            }
        }
        if (audio != null) {
            coffins.remove(audio);
        }
    }

    /**
     * A chaser that has revived and is not finished becomes a free-moving Enemy at its body
     * position, created in the dead state, with girl or boy frames chosen by name. Every other
     * chaser has finished cleared. Because advanceLevel runs just before this in render, a chaser
     * it marked finished this frame is skipped here and then reset. The replaced chaser is removed
     * from chasers after the loop.
     */
    public void respawnChasers() {
        ZombieActor dead = null;
        for (ZombieActor z4 : this.chasers) {
            if (z4.revived && !z4.finished) {
                // get position
                Vector2 pos = z4.getBody().getPosition();

                // destroy zombie
                z4.removeBody();
                z4.remove();

                // add new zombie in alive
                if (z4.getName().compareTo("chica") != 0) {
                    spawnTag = "chico";
                    // Boys get velX 1 and orientation false; girls get velX 0 and orientation
                    // true.
                    currentZombie = new Enemy(assets, this.stage, this.physicsWorld, this.player, collisionListener, pos, 0, 0, "movimientolibre", boyFrames, true, 1, animationSpeeds, false, spawnTag);

                    // zombie id
                    currentZombie.setName("chico");
                } else {
                    spawnTag = "chica";
                    currentZombie = new Enemy(assets, this.stage, this.physicsWorld, this.player, collisionListener, pos, 0, 0, "movimientolibre", girlFrames, true, 0, animationSpeeds, true, spawnTag);
                    currentZombie.setName("chica");
                }

                this.zombies.add(currentZombie);
                this.stage.addActor(currentZombie);
                dead = z4;
            } else {
                z4.finished = false;
            }
        }
        // remove from list
        if (dead != null) {
            this.chasers.remove(dead);
        }
    }


}
