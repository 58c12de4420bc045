/*
 * Runs one level. The constructor loads sounds and textures, then builds the stage, the Box2D
 * world with its HUD and map, the player, six enemies and the map's collision bodies, in that
 * order because later steps use objects made by earlier ones. Each frame counts a tick, reads
 * controls, steps physics, acts and draws, then drives an enemy cycle: a disabled Enemy becomes a
 * ZombieActor, and a revived ZombieActor becomes a free-moving Enemy. When ZombieActor.groupIndex
 * reaches maxHits the Boss is removed and coffins appear. The screen ends by disposing itself and
 * switching to game over, a fresh copy of itself, or the next level.
 */
package com.elratec.halloweenzombie.level5;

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
import com.elratec.halloweenzombie.screens.LoadingScreen;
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
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.LinkedList;

public class Level19Screen2 extends BaseScreen {
    // --- Members -------------------------------------------------------------
    // Interface
    public Player player;
    /**
     * Created in createStage as an ExitStage bound to this screen. The show method makes it the
     * input processor, and every actor of the level is added to it.
     */
    public Stage stage;
    /**
     * Holds the ZombieActor made in convertEnemy's name branches until the add that follows them.
     */
    private ZombieActor newEnemy;
    /**
     * Enemies currently on the field. createSpawners and restoreEnemies add to it, convertEnemy
     * removes one at a time, and it is cleared after dispose whenever the screen is left.
     */
    private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
    /**
     * Built in createWorld and handed to the Player. handleControls polls its held and pressed
     * flags every frame.
     */
    private Hud controls;
    /**
     * ZombieActors produced by convertEnemy. updateZombies and restoreEnemies each take out at
     * most one per frame, after their loop ends.
     */
    private LinkedList<ZombieActor> activeZombies = new LinkedList<ZombieActor>();
    Music levelMusic;
    private Music calabazaMusic;
    private Sound shotSound;
    /**
     * Stays null until maybeSpawnNinja creates the Boss, and goes back to null when updateZombies
     * removes it. dispose removes its body only if it is still set.
     */
    public Boss ninja = null;
    /**
     * Start positions of the six enemies from createSpawners. spawnCoffins later places one coffin
     * on each, so there are as many coffins as spawn points.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    private boolean levelDone = false;
    ZombieGame game;
    Skin skin;
    I18NBundle bundle;
    // Assets
    private final AssetManager assets = super.game.getAssets();
    private TextureRegion[] playerFrames;
    private Enemy lastEnemy;
    private String lastSpawnName = "";

    // Physics
    private World world;
    private Box2DDebugRenderer debugRenderer;
    private CollisionListener contactHandler;
    /**
     * Seconds of simulated time not yet stepped. stepPhysics leaves it below one 1/60 s step at
     * the end of each frame.
     */
    private float stepAccumulator = 0;
    // Graphics
    private Texture spriteSheet;
    private Texture spriteSheet2;
    private Texture ninjaSheet;
    private TextureRegion coffinRegion;
    private TextureRegion spikeRegion;
    private TextureRegion ninjaRegion;
    private TextureRegion chicaSmallRegion;
    private TextureRegion chicaLargeRegion;
    private TextureRegion chicaSideRegion;
    private TextureRegion chicoSmallRegion;
    private TextureRegion chicoLargeRegion;
    private TextureRegion chicoWideRegion;
    private TextureRegion tornilloSmallRegion;
    private TextureRegion tornilloLargeRegion;
    private TextureRegion tornilloRegion;
    // Drawing
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Matrix4 projectionMatrix;
    private TmxMapLoader mapLoader;
    private com.elratec.halloweenzombie.actor.Hud hud;

    /**
     * These frame and hit-limit arrays are filled once in createSpawners and reused by
     * restoreEnemies, so every enemy of a kind shares the same array objects. Chica enemies use
     * chicoHitLimits as well.
     */
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    private int[] chicoHitLimits = new int[2];
    private int[] tornilloHitLimits = new int[2];
    /**
     * Reassigned to a new Vector2 for every spawn, so each entry in spawnPoints is a separate
     * object.
     */
    private Vector2 spawnPos;
    boolean transitioning = false;

    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    /**
     * Set to the last coffin built and never reset to null in this class, so the placement loop in
     * spawnCoffins runs on the first call only.
     */
    private Coffin currentCoffin = null;

    public Level19Screen2(ZombieGame game) {
        super(game);
        this.game = game;
        // With continuous rendering, render runs every frame. Because ticks counts those frames,
        // spawnTime and timeLimit are measured in frames.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // ZombieActor.groupIndex is static, so it is reset on every construction, including a
        // restart after losing a life. updateZombies and maybeSpawnNinja compare it with maxHits.
        ZombieActor.groupIndex = 0;
        loadSounds();
        loadTextures();
        // createStage must come before createWorld, which reads the stage camera and builds the
        // Hud on the stage. createPlayer needs world, contactHandler and controls from
        // createWorld, and createSpawners needs the player.
        createStage();
        createWorld();
        createPlayer();
        createSpawners();
        loadLayers();
    }

    /**
     * Called every frame from updateZombies once groupIndex equals maxHits. The first call resets
     * ticks to 0, so timeLimit counts from the moment the coffins appear, and places one coffin
     * named coffinName on each spawn point. Later calls only run updateCoffins.
     */
    private void spawnCoffins(){
        if (currentCoffin == null){
            ticks = 0;
            for (Vector2 vector2: spawnPoints) {
                currentCoffin = new Coffin(coffinName, world, vector2, coffinRegion, spikeRegion, assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        updateCoffins();
    }

    /**
     * Places two enemies of each kind (chico, chica and tornillos) and records each start position
     * in spawnPoints. The two floats after the direction flag are the leftBound and rightBound of
     * addEnemy; for example, the first chico starts at (5, 4.82) with bounds 3.2 and 5. The
     * tornillos pass 0 for both bounds, and only the chica enemies pass true for isStatic.
     */
    private void createSpawners() {
        // CHICOS
        chicoHitLimits[0] = 15;
        chicoHitLimits[1] = 10;
        // The two chico regions are stacked strips of the sheet, covering rows 0 to 82 and 82 to
        // 206. The chica strips continue from row 206.
        TextureRegion chicoRegion1 = new TextureRegion(spriteSheet, 0, 0, 1024, 82);
        TextureRegion chicoRegion2 = new TextureRegion(spriteSheet, 0, 82, 1024, 124);
        chicoFrames[0] = chicoRegion1;
        chicoFrames[1] = chicoRegion2;
        spawnPos = new Vector2(5f, 4.82f);
        addEnemy(world, player, contactHandler, spawnPos, false, 3.2f, 5f, "izquierda", chicoFrames, false, "chico", 1.5f, chicoHitLimits, false);
        spawnPoints.add(spawnPos);
        spawnPos = new Vector2(6.88f, 6.1f);
        addEnemy(world, player, contactHandler, spawnPos, false, 5.28f, 6.88f, "izquierda", chicoFrames, false, "chico", 1.5f, chicoHitLimits, false);
        spawnPoints.add(spawnPos);
        // CHICAS
        TextureRegion chicaRegion1 = new TextureRegion(spriteSheet, 0, 206, 1024, 71);
        TextureRegion chicaRegion2 = new TextureRegion(spriteSheet, 0, 277, 1024, 128);
        chicaFrames[0] = chicaRegion1;
        chicaFrames[1] = chicaRegion2;
        spawnPos = new Vector2(3.04f, 7.38f);
        addEnemy(world, player, contactHandler, spawnPos, true, 3.04f, 5.12f, "derecha", chicaFrames, false, "chica", 1.5f, chicoHitLimits, true);
        spawnPoints.add(spawnPos);
        spawnPos = new Vector2(1.12f, 6.10f);
        addEnemy(world, player, contactHandler, spawnPos, true, 1.12f, 2.88f, "derecha", chicaFrames, false, "chica", 1.5f, chicoHitLimits, true);
        spawnPoints.add(spawnPos);
        // TORNILLOS
        tornilloHitLimits[0] = 6;
        tornilloHitLimits[1] = 12;
        TextureRegion tornilloRegion1 = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);
        TextureRegion tornilloRegion2 = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);
        tornilloFrames[0] = tornilloRegion1;
        tornilloFrames[1] = tornilloRegion2;
        spawnPos = new Vector2(4f, 1.605f);
        addEnemy(world, player, contactHandler, spawnPos, false, 0f, 0, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloHitLimits, false);
        spawnPoints.add(spawnPos);
        spawnPos = new Vector2(4f, 7.38f);
        addEnemy(world, player, contactHandler, spawnPos, false, 0f, 0, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloHitLimits, false);
        spawnPoints.add(spawnPos);
    }

    // Build the physics bodies of the map layers
    private void loadLayers(){
        // Shape helpers are prepared once before all layers and released after the last one. Only
        // stopsTag and movingPlatformStopsTag pass true.
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.movingPlatformStopsTag, ZombieGame.movingPlatformStopsTag, true);
        // The ground layer is read twice, once for rectangles and once for polylines, so both
        // kinds of objects in it get bodies.
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.disposeShapes();
    }

    // PARAMETROS PUEDEN SER CAMBIADOS
    private final int spawnTime = 3450;
    /**
     * Compared with ZombieActor.groupIndex to open the coffin phase, and with coffinsOpened to end
     * the level. Six matches the six spawn points and therefore the six coffins.
     */
    private final int maxHits = 6;
    private final float enemySpeed = 6f;
    private final float enemyScale = 1.5f;
    /**
     * createPlayer uses playerWidth and playerHeight as the x and y of the player's spawn point,
     * (0.55, 2.2).
     */
    private final float playerWidth = 0.55f;
    private final float playerHeight = 2.2f;
    private final String levelName = "19 1-2";
    private final String mapPath = "gfx/tmx/level19/level19_1.tmx";
    /**
     * The name handed to LoadingScreen when the level is completed.
     */
    private final String nextLevel = "level19_2";
    private final String coffinName = "ataud";
    /**
     * Counted in frames from the reset in spawnCoffins. spawnTime, by contrast, is counted from
     * construction, since nothing else resets ticks.
     */
    private final int timeLimit = 1500;
    private int ticks = 0;
    /**
     * Raised by updateCoffins for each coffin removed. Reaching maxHits ends the level.
     */
    private int coffinsOpened = 0;

    /**
     * The enemy is named with enemyName so that convertEnemy can later pick matching ZombieActor
     * regions by that name. The enemy goes into both the enemies list and the stage.
     */
    private void addEnemy(World world, Player player, CollisionListener contactListener, Vector2 enemySpawn, boolean goingRight, float leftBound, float rightBound, String side, TextureRegion[] frames, boolean isPaired, String enemyName, float mobileWidth, int[] hitLimits, boolean isStatic) {
        lastEnemy = new Enemy(assets, stage, world, player, contactListener, enemySpawn, leftBound, rightBound, side, frames, isPaired, mobileWidth, hitLimits, isStatic, enemyName);
        lastEnemy.setName(enemyName);
        // ADD TO ENEMY QUEUE TO DRAW
        enemies.add(lastEnemy);
        stage.addActor(lastEnemy);
    }

    /**
     * Runs every frame after drawing. While the collision listener reports the player hurt, the
     * player is held dying and paused, and nothing more happens until player.dead turns true. Then
     * one life is lost. With no lives left, the static lives count is reset to
     * ZombieGame.initialLives for the next game and GameOverScreen is shown; otherwise the level
     * restarts as a new Level19Screen2. Both paths stop audio and dispose this screen before
     * building the next one.
     */
    private void checkLevelEnd() {
        // Player got hurt: end the game or restart the level
        if (contactHandler.getPlayerHurt()) {
            player.setDying(true);
            player.setPaused(true);
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // Reset the player lives
                    Player.lives = ZombieGame.initialLives;
                    // stop music and clean up
                    stopAudio();
                    dispose();
                    // EMPTY ENEMIES QUEUE
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                    // Returning here keeps the game-over path from also building the restart
                    // screen below.
                    return;
                }
                // STOP BOSS MUSIC BEFORE RESTART
                if (calabazaMusic.isPlaying()){
                    calabazaMusic.stop();
                }
                // stop music, stage, and restart
                stopAudio();
                dispose();
                // EMPTY ENEMIES QUEUE
                if (enemies.size() > 0)
                    enemies.clear();
                game.setScreen(new Level19Screen2(game));
            }
        }
    }

    /*
     * Load graphic assets
     */
    private void loadTextures() {
        // CHICOS CHICAS TORNILLOS
        spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        // TORNILLOS NARANJAS
        spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        // NINJA EVIL, SPIKE y CATAFALCOS
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        // The sheets and the bundle are fetched with assets.get, which needs them loaded already;
        // nothing here queues them. Linear filtering smooths the regions as the stretched viewport
        // scales them.
        spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Load bundle
        bundle = assets.get("location/bundle", I18NBundle.class);
        // CHICAS
        chicaSmallRegion = new TextureRegion(spriteSheet, 0, 533, 128, 128);
        chicaLargeRegion = new TextureRegion(spriteSheet, 0, 533, 256, 128);
        // CHICOS
        chicoSmallRegion = new TextureRegion(spriteSheet, 0, 405, 128, 128);
        chicoLargeRegion = new TextureRegion(spriteSheet, 0, 405, 256, 128);
        // TORNILLOS
        tornilloSmallRegion = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
        tornilloLargeRegion = new TextureRegion(spriteSheet2, 0, 640, 256, 128);
        // VUELTA
        chicoWideRegion = new TextureRegion(spriteSheet, 0, 661, 128, 128);
        // LADO
        chicaSideRegion = new TextureRegion(spriteSheet, 128, 661, 128, 128);
        // CAIDA TORNILLOS
        tornilloRegion = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
    }

    // --- Private Methods -----------------------------------------------------
    /*
     * Initialize the scene and graphics
     */
    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));

        // STAGE TAKES CONTROL OF INPUT PROCESSING
        stage = new ExitStage(this, new StretchViewport(800, 928));
    }

    /*
     * Update the physics engine
     */
    private void stepPhysics() {
        // Fixed steps run until less than one step is left in the accumulator. The remainder
        // carries over to the next frame.
        float dt = Gdx.graphics.getDeltaTime(); // seconds since last render
        // Example: a 0.05 s frame adds 0.05 and runs about three steps of 0.0167. A 2 s
        // stall adds only 0.25.
        stepAccumulator += Math.min(dt, 0.25f); // clamp long frames
        // fixed 60 Hz step
        while (stepAccumulator >= 0.016666668f) {
            stepAccumulator -= 0.016666668f;
            // The 6 and 2 are Box2D's velocity and position iteration counts for each step.
            world.step(0.016666668f, 6, 2);
        }
    }

    /*
     * Create the player avatar
     */
    private void createPlayer() {
        // Besides building the player, this slices the ninja sheet into ninjaRegion, coffinRegion
        // and spikeRegion, which maybeSpawnNinja and spawnCoffins use later. The Player needs
        // world and contactHandler from createWorld.
        player = null;
        // MOVIMIENTO
        TextureRegion idleFrame = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion runningFrame1 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion runningFrame2 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion jumpingFrame = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion pangFrame = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion pangFrameSmall = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        // NINJA
        ninjaRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        // ATAUD
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        // PINCHO
        spikeRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        // MOVIMIENTO
        playerFrames = new TextureRegion[7];
        playerFrames[0] = jumpingFrame;
        playerFrames[1] = idleFrame;
        playerFrames[2] = runningFrame1;
        playerFrames[3] = runningFrame2;
        playerFrames[4] = pangFrameSmall;
        // INDEX 5 STAYS EMPTY
        playerFrames[6] = pangFrame;
        Vector2 spawn = new Vector2(playerWidth, playerHeight);
        player = new Player(world, contactHandler, stage, playerFrames, spawn, true, controls, false, assets);
        stage.addActor(player);
    }

    /*
     * Create physics engine and map objects
     */
    private void createWorld() {
        // Load HUD
        controls = new Hud(stage, assets, levelName, Hud.loadScore(), ninjaSheet);
        // LOAD MAP
        mapLoader = new TmxMapLoader();
        // The map is loaded synchronously from mapPath. mapRenderer draws it each frame with the
        // stage camera.
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        // INIT MAP
        projectionMatrix = new Matrix4(stage.getCamera().combined);
        projectionMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);
        debugRenderer = new Box2DDebugRenderer();
        // Modify static shape color to pure red
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        // Gravity is -10 along y and sleeping bodies are allowed. The collision listener is
        // registered at once, before createPlayer and createSpawners add bodies.
        world = new World(new Vector2(0f, -10f), true);
        contactHandler= new CollisionListener();
        world.setContactListener(contactHandler);
    }

    // Wrap the player around the level and drop fallen actors back from the top
    private void keepInBounds() {
        // Runs every frame after checkLevelEnd. A player who falls below y 1.4 is moved to y 8.5
        // at the same x with a downward speed of 0.6, so it drops back in from the top.
        Vector2 speed;
        speed = Vector2.Zero;

        if (player.getBodyY() < 1.4f){
            Vector2 vec2 = player.getBody().getPosition();
            vec2.y = 8.5f;
            player.getBody().setTransform(vec2.x, vec2.y, 0.0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // Leaving past x 0 or x 8 wraps the player to the other edge and keeps its velocity. For
        // example, x -0.1 becomes 8, and x 8.2 becomes 0.
        if(player.getBodyX()<0){
            Vector2 vec2 = player.getBody().getPosition();
            vec2.x = 8f;
            player.getBody().setTransform(vec2.x,vec2.y,0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,player.getBody().getLinearVelocity().y);
        }
        if(player.getBodyX()>8f){
            Vector2 vec2 = player.getBody().getPosition();
            vec2.x = 0f;
            player.getBody().setTransform(vec2.x,vec2.y,0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,player.getBody().getLinearVelocity().y);
        }

        // The break means only the first enemy found below y 1.4 is moved in a frame. Any others
        // are moved on later frames.
        for (Enemy enemy: enemies){
            Vector2 vec2 = enemy.getBody().getPosition();
            if (vec2.y < 1.4f){
                vec2.y = 8.5f;
                enemy.getBody().setTransform(vec2.x, vec2.y,0);
                enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x,-1.5f);
                break;
            }
        }
    }

    /*
     * Load audio assets
     */
    private void loadSounds() {
        // Load sounds
        if (!assets.isLoaded("sounds/sfx/shot.ogg")) {
            // Each asset is queued only when missing, and finishLoading blocks until it is ready,
            // so the get calls below find it.
            assets.load("sounds/sfx/shot.ogg", Sound.class);
            assets.finishLoading();
        }
        if (!assets.isLoaded("sounds/sfx/pang.ogg")) {
            assets.load("sounds/sfx/pang.ogg", Sound.class);
            assets.finishLoading();
        }
        // then the music
        if (!assets.isLoaded("sounds/music/level.ogg")) {
            assets.load("sounds/music/level.ogg", Music.class);
            assets.finishLoading();
        }
        // then the music
        if (!assets.isLoaded("sounds/music/calabaza.ogg")) {
            assets.load("sounds/music/calabaza.ogg", Music.class);
            assets.finishLoading();
        }
        // Load resources
        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        // Both music tracks loop. show starts the level track, and the boss track starts when the
        // Boss spawns.
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    /**
     * Makes maybeSpawnNinja act only once for the life of this screen.
     */
    private boolean ninjaSpawned = false;
    /**
     * Runs at the end of each frame. The Boss appears once ticks passes spawnTime, 3450 frames
     * after construction, provided groupIndex has not reached maxHits and the ninja is not already
     * on the stage. It spawns a tenth of ZombieGame.widthUnit across at y 7.8, is given the
     * player, and the boss music starts with it.
     */
    private void maybeSpawnNinja(){
        if (ninjaSpawned)
            return;
        // NINJA
        if (ticks > spawnTime && ZombieActor.groupIndex != maxHits && !stage.getActors().contains(ninja, true)) {
            Vector2 spawn = new Vector2(ZombieGame.widthUnit/10f, 7.8f);
            ninja = new Boss(world, contactHandler, spawn, ninjaRegion, assets, player);
            stage.addActor(ninja);
            ninjaSpawned = true;
            calabazaMusic.play();
        }
    }

    /*
     * Unload the boss music and stop all music
     */
    final void stopAudio() {
        // Called on both death paths of checkLevelEnd before dispose. The level-complete path in
        // updateZombies stops both tracks itself and does not unload the boss music.
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying())
            levelMusic.stop();
        if (calabazaMusic.isPlaying())
            calabazaMusic.stop();
    }

    /*
     * Check user input and move player appropriately
     */
    public void handleControls() {
        // Make sure user isn't hurt
        if (contactHandler.getPlayerHurt())
            return;

        // Move player to the right
        if (controls.isRightHeld()) {
            // Input is ignored while the player is hurt, the same condition checkLevelEnd uses to
            // hold the player dying. Right and left are checked independently, so both can apply
            // in one frame.
            player.moveRight();
        }
        // Move player to the left
        if (controls.isLeftHeld()) {
            player.moveLeft();
        }
        // Trigger jump
        if (controls.isJumpPressed()) {
            player.jump();
        }
        // Shoot when not jumping
        if (controls.isJumpAltPressed() && !player.isJumping()) {
            // A shot fires only on the ground. The press is cleared only when a shot fires, so one
            // press gives one shot, while a press made mid-jump stays set.
            controls.clearJumpAltPressed();
            player.shoot();
            shotSound.play();
        }
    }

    @Override
    public void dispose() {
        // Releases the HUD controls and the map first. The bodies of the player, Boss, enemies and
        // coffins go before world.dispose frees the world that holds them. Actors then get removal
        // actions and the stage is disposed last. On Android only, the current Hud score is sent
        // to ZombieGame.services.setCoins.
        super.dispose();
        controls.dispose();
        mapLoader = null;
        if (tiledMap != null)
            tiledMap.dispose();
        if (mapRenderer != null)
            mapRenderer.dispose();
        if (player != null)
            player.destroyBody();
        if (ninja != null)
            ninja.removeBody();
        for (Enemy enemy : enemies){
            enemy.destroyBody();
        }
        for (Coffin coffin : coffins){
            coffin.destroy();
        }
        if (hud != null)
            hud.destroy();
        skin.dispose();
        debugRenderer.dispose();
        world.dispose();

        Array<Actor> actors = stage.getActors();
        for (Actor actor : actors) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();

        switch (Gdx.app.getType()){
            case Android:
                ZombieGame.services.setCoins(Hud.getScore());
                break;
        }
    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Finds each ZombieActor marked pendingRemoval, calls destroy on it and marks it finished. The
     * first one also hitByPang loses its body and actor and is taken off the list after the loop.
     * So at most one zombie is removed per frame, and the list is never changed while being
     * iterated.
     */
    public void updateZombies() {
        ZombieActor removeZombie = null;
        for (ZombieActor zombie : activeZombies) {
            if (zombie.pendingRemoval) {
                zombie.destroy();
                zombie.finished = true;
                if (zombie.hitByPang){
                    zombie.removeBody();
                    zombie.addAction(Actions.removeActor());
                    removeZombie = zombie;
                    break;
                }
            }
        }
        if (removeZombie != null){
            activeZombies.remove(removeZombie);
        }
        // IF MAXHITS ENEMIES ARE GONE THEN DISPOSE OF NINJA IF EXISTING THEN OPEN COFFINS
        if (ZombieActor.groupIndex == maxHits) {
            // Once groupIndex reaches maxHits, any Boss still present loses its body and actor and
            // the boss music stops. Coffins are then spawned on the first pass and updated on
            // every later one.
            if (ninja != null){
                ninja.removeBody();
                ninja.addAction(Actions.removeActor());
                ninja = null;
                if (calabazaMusic.isPlaying()){
                    calabazaMusic.stop();
                }
            }
            spawnCoffins();
            // IF TIME RUNS OUT OR COFFINS OPENED THEN LEVEL ENDS
            if ((ticks > timeLimit || coffinsOpened == maxHits) && !transitioning) {
                // CLOSE MUSIC
                if (calabazaMusic.isPlaying()){
                    calabazaMusic.stop();
                }
                if (levelMusic.isPlaying()){
                    levelMusic.stop();
                }
                // The level ends when ticks passes timeLimit (1500 frames after the coffins
                // appeared) or when all maxHits coffins are opened. render checks the disposed
                // flag right after this method returns.
                dispose();
                // EMPTY ENEMIES QUEUE
                if (enemies.size() > 0)
                    enemies.clear();
                game.setScreen(new LoadingScreen(game,nextLevel));
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Handles at most one disabled Enemy per frame. Its position is read before its body is
     * destroyed, and a ZombieActor of the matching kind, chosen by name, is made there with
     * enemySpeed and enemyScale. The enemy then leaves the list, and each remaining enemy has
     * disabled cleared, so another enemy disabled in the same frame is not converted. The break
     * ends the loop right after the list changes.
     */
    public void convertEnemy(){
        for (Enemy enemy : enemies){
            if (enemy.disabled){
                // means we just killed it save info for respawning the same kind
                Vector2 vec2 = enemy.getBody().getPosition();
                enemy.destroyBody();
                enemy.addAction(Actions.removeActor());
                if (enemy.getName().compareTo("chica") == 0){
                    newEnemy = new ZombieActor(world, contactHandler, vec2,
                            chicaSmallRegion, chicaLargeRegion, chicaSideRegion, assets, enemySpeed, enemyScale);
                    newEnemy.setName("chica");
                } else {
                    if (enemy.getName().compareTo("chico") == 0){
                        newEnemy = new ZombieActor(world, contactHandler, vec2,
                                chicoSmallRegion, chicoLargeRegion, chicoWideRegion, assets, enemySpeed, enemyScale);
                        newEnemy.setName("chico");
                    } else {
                        if (enemy.getName().compareTo("tornillos") == 0){
                            newEnemy = new ZombieActor(world, contactHandler, vec2,
                                    tornilloSmallRegion, tornilloLargeRegion, tornilloRegion, assets, enemySpeed, enemyScale);
                            newEnemy.setName("tornillos");
                        }
                    }
                }
                activeZombies.add(newEnemy);
                stage.addActor(newEnemy);
                if (enemy != null)
                    enemies.remove(enemy);
                // RESET DISABLED
                for (Enemy enemy1: enemies){
                    enemy1.disabled = false;
                }
                break;
            }
        }
    }

    /**
     * The delta argument goes only to super.render, because stepPhysics reads
     * Gdx.graphics.getDeltaTime itself. The map is drawn before the stage so that actors cover the
     * tiles.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        // Counts rendered frames. It is reset only in spawnCoffins.
        ticks++;
        // Check for user input
        handleControls();
        // Step the physics simulation forward at a fixed rate
        stepPhysics();
        // Update objects
        stage.act();
        // Render the map with the stage camera
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        // DRAW THE STAGE
        stage.draw();
        // Check if player died
        checkLevelEnd();
        // checkLevelEnd may have disposed the screen, and the rest of the frame uses objects it
        // releases. keepInBounds still runs while the player is dying, but the enemy cycle below
        // is skipped then.
        if (disposed)
            return;
        // Keep player and enemies inside the level
        keepInBounds();
        // IF PLAYER IS DEAD DO NOTHING
        if (player.isDying())
            return;
        // TRY TO UPDATE ENEMIES
        convertEnemy();
        //UPDATE ALL THE INSTANCES OF ZOMBIE ACTOR
        updateZombies();
        // updateZombies may have ended the level and disposed the screen.
        if (disposed)
            return;
        //NEED TO UPDATE ALL THE INSTANCES OF ENEMY
        restoreEnemies();
        // SPAWN NINJA AFTER SOME TIME
        maybeSpawnNinja();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // From here the stage handles input, so its keyDown receives key events.
        Gdx.input.setInputProcessor(stage);
        // Catching the back key stops the Android Back button from leaving the app, so the stage
        // can react to it instead.
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Each coffin flagged hit is launched and marked caught every frame until it reports dead. The
     * first dead coffin found is destroyed, removed from the stage, counted in coffinsOpened and
     * taken off the list after the loop. So at most one coffin is counted per frame, and the sixth
     * one reaches maxHits.
     */
    public void updateCoffins() {
        Coffin removeCoffin = null;
        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    removeCoffin = coffin;
                    coffinsOpened++;
                    break;
                }
            }
        }
        if (removeCoffin != null){
            coffins.remove(removeCoffin);
        }
    }

    /**
     * Turns the first revived, unfinished ZombieActor back into an Enemy at its current position.
     * The new Enemy uses the frames and hit limits of the same kind, the "movimientolibre" side
     * and zero bounds. A chica comes back with mobileWidth 0 and isStatic true, while chico and
     * tornillos come back with 1 and false. Only one zombie changes per frame, and the list is
     * changed after the loop.
     */
    public void restoreEnemies() {
        ZombieActor removeZombie = null;
        for (ZombieActor zombie : activeZombies) {
            // ONLY THE REVIVED ONES
            if (zombie.revived && !zombie.finished){
                // The position is read before the body is removed, because the new Enemy is placed
                // there.
                Vector2 vec2 = zombie.getBody().getPosition();
                zombie.removeBody();

                zombie.remove();
                // CREATE NEW ENEMY WITH THE SAME NAME
                if (zombie.getName().compareTo("chica") == 0) {
                    // lastSpawnName is set to the kind and passed as the new Enemy's enemyName.
                    lastSpawnName = "chica";
                    lastEnemy = new Enemy(assets, stage, world, player, contactHandler, vec2,
                            0f, 0f, "movimientolibre", chicaFrames, true, 0f, chicoHitLimits, true, lastSpawnName);
                    lastEnemy.setName("chica");
                } else {
                    if (zombie.getName().compareTo("chico") == 0) {
                        lastSpawnName = "chico";
                        lastEnemy = new Enemy(assets, stage, world, player, contactHandler, vec2,
                                0f, 0f, "movimientolibre", chicoFrames, true, 1f, chicoHitLimits, false, lastSpawnName);
                        lastEnemy.setName("chico");
                    } else {
                        if (zombie.getName().compareTo("tornillos") == 0) {
                            lastSpawnName = "tornillos";
                            lastEnemy = new Enemy(assets, stage, world, player, contactHandler, vec2,
                                    0f, 0f, "movimientolibre", tornilloFrames, true, 1f, tornilloHitLimits, false, lastSpawnName);
                            lastEnemy.setName("tornillos");
                        }
                    }
                }
                enemies.add(lastEnemy);
                stage.addActor(lastEnemy);
                removeZombie = zombie;
                break;
            } else {
                // A zombie marked finished by updateZombies earlier in the frame is not restored
                // now. This branch clears the flag for each zombie passed over, so it is checked
                // again next frame.
                zombie.finished = false;
            }
        }
        if (removeZombie != null){
            activeZombies.remove(removeZombie);
        }
    }
}
