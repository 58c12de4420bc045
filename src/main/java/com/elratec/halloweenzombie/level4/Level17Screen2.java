/*
 * Runs one playable screen. The constructor loads assets, builds the stage, world and map, then
 * the player and four tornillo Enemies, in an order where each step reads fields set by the steps
 * before it. Each render frame takes input, steps Box2D, draws, then may end or restart the screen
 * before doing further work. Tornillos and ZombieActors move between the tornillos and enemies
 * lists as they are disabled or revived. The static ZombieActor.groupIndex, reset to 0 in the
 * constructor, switches on the ending phase at 4. Every exit path calls dispose before setScreen,
 * and render stops the frame once the disposed flag is set.
 */
package com.elratec.halloweenzombie.level4;

import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Hud;
import com.elratec.halloweenzombie.screens.BaseScreen;
import com.elratec.halloweenzombie.screens.MenuScreen;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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

import java.util.LinkedList;

/**
 * Second part of level 17. It builds the world, the map, the player and four tornillo enemies.
 * Each frame it turns disabled tornillos into zombies and revived zombies back into tornillos.
 * Once ZombieActor.groupIndex reaches 4, it removes the platform bodies, spawns coffins and
 * ends the level on time or on opened coffins.
 */
public class Level17Screen2 extends BaseScreen {

    private TextureRegion ataudFrame;
    private TextureRegion ataudRegion;
    private Texture mainSheet, screwSheet;
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    private TextureRegion[] playerFrames;
    /**
     * Filled in initSpawnPoints; chicoDelays is also given to revived chica and chico Enemies, and
     * tornilloDelays to revived tornillos.
     */
    private int[] chicoDelays = new int[2], tornilloDelays = new int[2];
    /**
     * Compared with elapsedTicks, which counts render calls rather than seconds; at 60 frames per
     * second, 3450 frames is about 57.5 s.
     */
    private final int ninjaSpawnTicks = 3450;
    /**
     * spawnNinja does nothing while ZombieActor.groupIndex equals this value.
     */
    private final int spawnLimit = 4;
    /**
     * ninjaSpawned makes spawnNinja succeed at most once per screen instance.
     */
    private boolean active = false, ninjaSpawned;
    /**
     * Package-visible so ExitDialogStage can set it; while it is true, updateEnemies does not
     * leave the level.
     */
    boolean exitDialogOpen = false;
    private Enemy currentTornillo;
    private TextureRegion tornilloFrame, tornilloDeadFrame, tornilloWide;
    private Music calabazaMusic;
    private Texture ninjaSheet;
    private TextureRegion ninjaFrame;
    private TextureRegion chicoRegion, chicaRegion, chicoJumpRegion, chicaWideRegion, chicaLongRegion,
            chicaDeadFrame;
    /**
     * Read by ExitDialogStage to style the quit dialog, and disposed in dispose.
     */
    Skin skin;
    private Box2DDebugRenderer debugRenderer;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private TmxMapLoader mapLoader;
    private Vector2 spawnPosition;
    private Matrix4 mapTransform;
    private World world;
    public Player player;
    public Boss ninja = null;
    public Stage stage;
    /**
     * Coffins still in play; updateCoffins drops each one as it is opened.
     */
    private LinkedList<Coffin> coffins;
    /**
     * Positions recorded in initSpawnPoints and reused by spawnCoffins as coffin positions.
     */
    private LinkedList<Vector2> spawnPoints;
    private ZombieActor spawnedEnemy;
    /**
     * Holds the frame time not yet consumed by a physics step, carried between stepPhysics calls.
     */
    private float accumulator = 0;
    private Sound shotSound;
    /**
     * Field initializers run after super(game) returns, so this runs during construction, before
     * any constructor body line.
     */
    private final AssetManager assets = game.getAssets();
    private com.elratec.halloweenzombie.control.CollisionListener contactListener;
    /**
     * tornillos holds live Enemy actors and enemies holds ZombieActors; the two convert methods
     * move actors between these lists each frame.
     */
    private LinkedList<Enemy> tornillos = new LinkedList<Enemy>();
    private LinkedList<ZombieActor> enemies = new LinkedList<ZombieActor>();
    private com.elratec.halloweenzombie.control.Hud controls;
    private Hud levelExtras;

    Music levelMusic;
    /**
     * Package-visible so ExitDialogStage can read the quit texts; updateEnemies also takes the
     * menu history text from it.
     */
    I18NBundle bundle;
    private com.elratec.halloweenzombie.ZombieGame zombieGame;
    private final float enemySpeed = 6f;
    private final float enemyRadius = 1.5f;
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    private final String levelName = "17 2-2";
    private final String mapPath = "gfx/tmx/level17/level17_2.tmx";
    private final int levelNumber = 17;
    private final String nextLevel = "level18_1";
    private final String historyKey = "historialevel18";
    private final String coffinName = "ataud";
    /**
     * Counted in frames from the moment the coffins spawn, because spawnCoffins resets
     * elapsedTicks then.
     */
    private final int timeLimit = 1500;
    private int elapsedTicks = 0;
    /**
     * Raised once for each coffin that updateCoffins removes; reaching 4 ends the level.
     */
    private int coffinsOpened = 0;

    /**
     * Unload calabaza music asset, then stop level music and calabaza music.
     */
    final void stopLevelAudio() {
        // Called before every screen change in checkCompletion; updateEnemies stops both musics
        // itself without unloading.
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying())
            levelMusic.stop();
        if (calabazaMusic.isPlaying())
            calabazaMusic.stop();
    }

    public Level17Screen2(com.elratec.halloweenzombie.ZombieGame game) {
        super(game);
        this.zombieGame = game;
        // Continuous rendering makes render run every frame, which elapsedTicks and the fixed
        // physics step rely on.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static and shared by all ZombieActors, so it is reset for each new screen,
        // including a restart after a lost life.
        ZombieActor.groupIndex = 0;
        spawnPoints = new LinkedList<Vector2>();
        coffins = new LinkedList<Coffin>();
        // createStage must come before initWorld, which reads the stage camera, and initWorld
        // before createPlayer and initSpawnPoints, which need world, contactListener and controls.
        loadSounds();
        loadTextures();
        createStage();
        initWorld();
        createPlayer();
        initSpawnPoints();
        loadMapLayers();
    }

    /**
     * Serves as a has-spawned marker: spawnCoffins builds coffins only while it is null.
     */
    private Coffin currentCoffin = null;
    private String current = "";

    /**
     * Runs every frame once groupIndex is 4. The first call creates one Coffin per spawn point and
     * resets elapsedTicks so timeLimit counts from that moment. Every call then handles hits
     * through updateCoffins.
     */
    private void spawnCoffins() {
        if (currentCoffin == null) {
            elapsedTicks = 0;
            for (final Vector2 pos : spawnPoints) {
                currentCoffin = new Coffin(coffinName, world, pos,
                        ataudRegion, ataudFrame, assets);
                currentCoffin.setName("ataud");
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        updateCoffins();
    }

    /**
     * Creates four tornillo Enemies at fixed world points and records each point in spawnPoints
     * for later coffins. The final set replaces the first entry, so the first coffin appears at
     * (6.85, 7.06) instead of the first tornillo's (7, 6).
     */
    private void initSpawnPoints() {
        chicoDelays[0] = 15;
        chicoDelays[1] = 10;
        tornilloDelays[0] = 6;
        tornilloDelays[1] = 12;
        TextureRegion tornillo1 = new TextureRegion(screwSheet, 0, 0, 1024, 171);
        TextureRegion tornillo2 = new TextureRegion(screwSheet, 0, 171, 1024, 85);
        tornilloFrames[0] = tornillo1;
        tornilloFrames[1] = tornillo2;
        spawnPosition = new Vector2(7, 6);
        // Each gets the name "tornillos" through mode, which convertScrewsToEnemies matches to
        // pick the tornillo zombie frames.
        spawnTornillo(world, player, contactListener, spawnPosition,
                false, 0, 0, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloDelays, false);
        spawnPoints.add(spawnPosition);
        spawnPosition = new Vector2(0.9f, 6.4f);
        spawnTornillo(world, player, contactListener, spawnPosition, false,
                0, 0, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloDelays, false);
        spawnPoints.add(spawnPosition);
        spawnPosition = new Vector2(3, 5.5f);
        spawnTornillo(world, player, contactListener, spawnPosition, false,
                0, 0, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloDelays, false);
        spawnPoints.add(spawnPosition);
        spawnPosition = new Vector2(3, 3.47f);
        spawnTornillo(world, player, contactListener, spawnPosition, false,
                0, 0, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloDelays, false);
        spawnPoints.add(spawnPosition);
        spawnPosition = new Vector2(6.85f, 7.06f);

        spawnPoints.set(0, spawnPosition);
    }

    private void loadMapLayers() {
        // Shapes are set up once before all layers and disposed after the last one. Only stopsTag
        // passes true.
        com.elratec.halloweenzombie.control.MapPhysics.initShapes();
        // Must run after initWorld, which creates world and tiledMap; only the ground tag is
        // passed twice, first to the rectangle builder and then to the polyline builder.
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.groundTag, com.elratec.halloweenzombie.ZombieGame.groundTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.leftWallTag, com.elratec.halloweenzombie.ZombieGame.leftWallTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.leftColumnTag, com.elratec.halloweenzombie.ZombieGame.leftColumnTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.platformsTag, com.elratec.halloweenzombie.ZombieGame.platformsTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.rightWallTag, com.elratec.halloweenzombie.ZombieGame.rightWallTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.stopsTag, com.elratec.halloweenzombie.ZombieGame.stopsTag, true);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.ceilingTag, com.elratec.halloweenzombie.ZombieGame.ceilingTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.stopBubblesTag, com.elratec.halloweenzombie.ZombieGame.stopBubblesTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.spikesTag, com.elratec.halloweenzombie.ZombieGame.spikesTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.rightColumnTag, com.elratec.halloweenzombie.ZombieGame.rightColumnTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createPolylineBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.groundTag, com.elratec.halloweenzombie.ZombieGame.groundTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.disposeShapes();
    }

    /**
     * Builds one Enemy and names it after mode, so later name checks pick matching frames, then
     * registers it in both tornillos and the stage; mode is passed as the Enemy's last argument.
     */
    private void spawnTornillo(World world, Player player,
                               com.elratec.halloweenzombie.control.CollisionListener contactListener, Vector2 spawnPosition, boolean free,
                               float speed, float radius, String path, TextureRegion[] framesRegion,
                               boolean reviving, String mode, float speed2, int[] delays, boolean audioEnabled) {
        currentTornillo = new Enemy(assets, stage, world, player,
                contactListener, spawnPosition, speed, radius, path,
                framesRegion, reviving, speed2, delays, audioEnabled, mode);
        currentTornillo.setName(mode);
        tornillos.add(currentTornillo);
        stage.addActor(currentTornillo);
    }

    /**
     * While the contact listener reports the player hurt, the player is paused and set dying every
     * frame, and a life is taken only once the player reports dead. At zero lives the global lives
     * are reset and the game over screen is shown; otherwise a fresh Level17Screen2 restarts the
     * level. Both branches dispose the screen before setScreen, so render returns right after this
     * call.
     */
    private void checkCompletion() {
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // Restores the game-wide starting lives before leaving for game over.
                    Player.lives = com.elratec.halloweenzombie.ZombieGame.initialLives;
                    stopLevelAudio();
                    // dispose runs before the list is cleared because it walks tornillos to
                    // destroy their bodies.
                    dispose();
                    if (tornillos.size() > 0)
                        tornillos.clear();
                    game.setScreen(new com.elratec.halloweenzombie.screens.GameOverScreen(game));
                } else {
                    if (calabazaMusic.isPlaying())
                        calabazaMusic.stop();
                    stopLevelAudio();
                    dispose();
                    if (tornillos.size() > 0)
                        tornillos.clear();
                    // The new instance resets groupIndex, reloads the map and rebuilds all actors.
                    game.setScreen(new Level17Screen2(game));
                }
            }
        }
    }

    /**
     * Clears the cell at column 10, row 20 of the "tiles" layer and destroys each body that has
     * exactly two fixtures, the second tagged "borrarplataforma". It runs every frame during the
     * ending, so after the first pass the scan finds no match. getBodies fills a separate Array,
     * so destroying bodies inside the loop does not disturb the iteration, and the call comes
     * after world.step rather than during it.
     */
    private void removePlatformBodies() {
        ((TiledMapTileLayer) tiledMap.getLayers().get("tiles")).setCell(10, 20, null);
        Array<Body> bodies = new Array<Body>();
        world.getBodies(bodies);
        for (Body body : bodies) {
            if (body.getFixtureList().size == 2
                    && body.getFixtureList().get(1).getUserData().equals("borrarplataforma")) {
                world.destroyBody(body);
            }
        }
    }

    private void loadTextures() {
        // AssetManager.get throws for assets that are not loaded, so these textures and the bundle
        // must be loaded before this screen is built; only sounds are loaded in this class.
        mainSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        screwSheet = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        // Linear filtering smooths sprites when the stretch viewport scales them.
        mainSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        screwSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);
        chicaRegion = new TextureRegion(mainSheet, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(mainSheet, 0, 533, 256, 128);
        chicoRegion = new TextureRegion(mainSheet, 0, 405, 128, 128);
        chicaLongRegion = new TextureRegion(mainSheet, 0, 405, 256, 128);
        tornilloFrame = new TextureRegion(screwSheet, 0, 640, 128, 128);
        tornilloWide = new TextureRegion(screwSheet, 0, 640, 256, 128);
        chicoJumpRegion = new TextureRegion(mainSheet, 0, 661, 128, 128);
        chicaDeadFrame = new TextureRegion(mainSheet, 128, 661, 128, 128);
        tornilloDeadFrame = new TextureRegion(screwSheet, 0, 768, 128, 128);
    }

    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage is an ExitDialogStage so the quit keys open the dialog; its 800 by 928 virtual
        // size is stretched to any window.
        stage = new ExitDialogStage(this, new StretchViewport(800, 928));
    }

    /**
     * Advances the world by at most one fixed 1/60 s step per call, and leftover time waits in
     * accumulator. Each frame adds at most 0.25 s; for example, a 0.25 s hitch adds 0.25, one step
     * removes about 0.0167, and the remaining 0.2333 drains one step per later frame.
     */
    private void stepPhysics() {
        float frameTime = Gdx.graphics.getDeltaTime();
        accumulator += Math.min(frameTime, 0.25f);
        if (accumulator >= 1 / 60f) {
            accumulator -= 1 / 60f;
            // Box2D's velocity and position iteration counts, 6 and 2.
            world.step(1 / 60f, 6, 2);
        }
    }

    /**
     * Cuts the player's animations from the ninja sheet into a 7-slot array filled by index, and
     * also cuts the Boss frame and the two coffin regions that spawnNinja and spawnCoffins use
     * later.
     */
    private void createPlayer() {
        player = null;
        TextureRegion ninjaIntroRegion = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion ninjaJumpRegion = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion ninjaRunRegion = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion ninjaKnifeRegion = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion ninjaDeadRegion = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion ninjaHurtRegion = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        ninjaFrame = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        ataudRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        ataudFrame = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        playerFrames = new TextureRegion[7];
        playerFrames[0] = ninjaKnifeRegion;
        playerFrames[1] = ninjaIntroRegion;
        playerFrames[2] = ninjaJumpRegion;
        playerFrames[3] = ninjaRunRegion;
        playerFrames[4] = ninjaHurtRegion;
        playerFrames[6] = ninjaDeadRegion;
        Vector2 spawnPosition = new Vector2(playerStartX, playerStartY);
        // controls is the control Hud built in initWorld, the same object handleInput polls.
        player = new Player(world, contactListener, stage, playerFrames, spawnPosition,
                true, controls, false, assets);
        stage.addActor(player);
    }

    /**
     * Creates the control Hud with the saved score, the tiled map and its renderer, and the Box2D
     * world with its contact listener. checkCompletion and handleInput poll that listener for
     * player hurt.
     */
    private void initWorld() {
        final int score = com.elratec.halloweenzombie.control.Hud.loadScore();
        controls = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelName, score, ninjaSheet);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader
                .load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        // Copies the stage camera's combined matrix and scales it by pixelsPerUnit on x and y.
        mapTransform = new Matrix4(stage.getCamera().combined);
        mapTransform.scale(com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit,
                com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, 1);
        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        // Gravity pulls -10 along y, and true lets resting bodies sleep.
        world = new World(new Vector2(0, -10), true);
        contactListener = new com.elratec.halloweenzombie.control.CollisionListener();
        world.setContactListener(contactListener);
    }

    /**
     * Wraps the player across a span from 0 to 8 on x and drops fallen bodies back in from the
     * top. Below y 1.4 the player moves to y 8.5 with a downward speed of 0.6 and keeps its
     * horizontal speed. Past the left edge it jumps to x 8, past the right edge to x 0, so a body
     * at (8.2, 3) moves to (0, 3). Only the first fallen tornillo is moved each frame because of
     * the break; others wait for later frames.
     */
    private void keepInBounds() {
        Vector2 vel = Vector2.Zero;
        // Restringir movimiento al mapa
        // Si el jugador se cae del mapa, regresa arriba
        if (player.getBodyY() < 1.4f) {
            Vector2 pos = player.getBody().getPosition();
            pos.y = 8.5f;
            player.getBody().setTransform(pos.x, pos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // Al salir por la izquierda, aparece a la derecha
        if (player.getBodyX() < 0) {
            Vector2 pos = player.getBody().getPosition();
            pos.x = 8;
            player.getBody().setTransform(pos.x, pos.y, 0);
            // Re-applies the velocity read just after the move, so the wrap keeps the player's
            // momentum.
            vel = new Vector2(player.getBody().getLinearVelocity().x,
                    player.getBody().getLinearVelocity().y);
            player.getBody().setLinearVelocity(vel.x, vel.y);
        }
        // Al salir por la derecha, aparece a la izquierda
        if (player.getBodyX() > 8) {
            Vector2 pos = player.getBody().getPosition();
            pos.x = 0;
            player.getBody().setTransform(pos.x, pos.y, 0);
            vel = new Vector2(player.getBody().getLinearVelocity().x,
                    player.getBody().getLinearVelocity().y);
            player.getBody().setLinearVelocity(vel.x, vel.y);
        }
        for (Enemy t : tornillos) {
            Vector2 tornilloPos = t.getBody().getPosition();
            if (tornilloPos.y < 1.4f) {
                tornilloPos.y = 8.5f;
                t.getBody().setTransform(tornilloPos.x, tornilloPos.y, 0);
                t.getBody().setLinearVelocity(t.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    /**
     * Loads each sound and music asset synchronously only if it is missing, so a restarted screen
     * reuses assets already held by the AssetManager. stopLevelAudio unloads calabaza.ogg, so the
     * next instance loads it again here.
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
        // Both tracks loop until stopped in stopLevelAudio, updateEnemies or checkCompletion.
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    /**
     * The Boss appears once, after ninjaSpawnTicks frames, and only while groupIndex is not 4
     * and no ninja actor is on the stage. Its music loops until updateEnemies or stopLevelAudio
     * stops it.
     */
    private void spawnNinja() {
        if (!ninjaSpawned && elapsedTicks > ninjaSpawnTicks) {
            if (ZombieActor.groupIndex != spawnLimit
                    && !stage.getActors().contains(ninja, true)) {
                // Placed at a tenth of widthUnit on x, at height 7.8.
                Vector2 pos = new Vector2(com.elratec.halloweenzombie.ZombieGame.widthUnit / 10f, 7.8f);
                ninja = new Boss(world, contactListener, pos, ninjaFrame, assets,
                        player);
                stage.addActor(ninja);
                // Stays set even after updateEnemies removes the Boss, so no second Boss appears
                // on this screen.
                ninjaSpawned = true;
                calabazaMusic.play();
            }
        }
    }

    /**
     * Procesar entrada del patrón de control, disparo y movimiento
     */
    public void handleInput() {
        // Solo procesar entrada si el jugador no ha sido herido
        if (!contactListener.getPlayerHurt()) {
            // Controla el movimiento del jugador
            if (controls.isRightHeld()) {
                player.moveRight();
            }
            if (controls.isLeftHeld()) {
                player.moveLeft();
            }
            if (controls.isJumpPressed()) {
                player.jump();
            }
            // Disparar sólo si el jugador no está en el aire
            if (controls.isJumpAltPressed() && !player.isJumping()) {
                // Only this branch clears the flag, so a press made while the player is jumping is
                // not consumed here.
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Called by this class just before setScreen. Actors are queued for removal and the stage is
     * disposed here, and the score is saved only on Android.
     */
    @Override
    public void dispose() {
        super.dispose();
        mapLoader = null;
        if (tiledMap != null)
            tiledMap.dispose();
        if (mapRenderer != null)
            mapRenderer.dispose();
        // Bodies are detached here, before world.dispose at the end of the method.
        if (player != null)
            player.destroyBody();
        if (ninja != null)
            ninja.removeBody();
        for (final Enemy t : tornillos) {
            t.destroyBody();
        }

        for (final Coffin c : coffins) {
            c.destroy();
        }
        if (levelExtras != null)
            levelExtras.destroy();
        for (final Actor a : stage.getActors()) {
            a.addAction(Actions.removeActor());
        }
        stage.dispose();
        if (debugRenderer != null)
            debugRenderer.dispose();
        if (skin != null)
            skin.dispose();
        // Disposed after every player, Boss, tornillo and coffin body call above.
        if (world != null)
            world.dispose();
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            com.elratec.halloweenzombie.ZombieGame.services.setCoins(com.elratec.halloweenzombie.control.Hud.getScore());
        }
    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Runs each frame unless the player is dying. ZombieActors flagged pendingRemoval are
     * destroyed and marked finished, and the first one also hitByPang leaves world, stage and
     * list, which ends the loop. At groupIndex 4 it removes the Boss and its music, deletes the
     * marked platform bodies, runs the coffins, and ends the level after timeLimit frames or four
     * opened coffins.
     */
    public void updateEnemies() {
        ZombieActor e2destroy = null;
        for (final ZombieActor e : enemies) {
            if (e.pendingRemoval) {
                e.destroy();
                // convertEnemiesToScrews resets finished to false in the same frame, so this mark
                // blocks a revive only for this frame.
                e.finished = true;
                if (e.hitByPang) {
                    e.removeBody();
                    e.addAction(Actions.removeActor());
                    e2destroy = e;
                    break;
                }
            }
        }
        if (e2destroy != null)
            enemies.remove(e2destroy);
        if (ZombieActor.groupIndex == 4) {
            if (ninja != null) {
                ninja.removeBody();
                ninja.addAction(Actions.removeActor());
                ninja = null;
                if (calabazaMusic.isPlaying())
                    calabazaMusic.stop();
            }
            removePlatformBodies();
            spawnCoffins();
            if (elapsedTicks > timeLimit || coffinsOpened == 4) {
                // While the quit dialog is open the exit is postponed, and the same check runs
                // again next frame.
                if (!exitDialogOpen) {
                    if (calabazaMusic.isPlaying())
                        calabazaMusic.stop();
                    if (levelMusic.isPlaying())
                        levelMusic.stop();
                    // The screen is disposed before tornillos is cleared, since dispose destroys
                    // their bodies; render then sees the disposed flag and returns.
                    dispose();
                    if (tornillos.size() > 0)
                        tornillos.clear();
                    // The stored score is raised only upward: with 15 stored it becomes 17, and
                    // with 20 stored it stays 20. Both branches open the menu for nextLevel.
                    if (com.elratec.halloweenzombie.ZombieGame.services.getScore() <= levelNumber) {
                        com.elratec.halloweenzombie.ZombieGame.services.setScore(levelNumber);
                        game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevel));
                    } else {
                        game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevel));
                    }
                }
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Makes at most one swap per frame. The first disabled Enemy is removed from world and stage
     * and replaced at its body position by a ZombieActor whose frames match its name. disabled is
     * then cleared on every remaining Enemy, so others disabled in the same frame are not
     * converted. The break right after tornillos.remove keeps the for-each iterator from being
     * used after the list changes.
     */
    public void convertScrewsToEnemies() {
        // Sustituye el primer enemigo desactivado por un zombi en su posición
        for (final Enemy e : tornillos) {
            if (e.disabled) {
                // The position is read before destroyBody so the zombie spawns where the Enemy
                // was.
                final Vector2 pos = e.getBody().getPosition();
                e.destroyBody();
                e.addAction(Actions.removeActor());
                if (e.getName().compareTo("chica") == 0) {
                    spawnedEnemy = new ZombieActor(world, contactListener, pos,
                            chicaRegion, chicaWideRegion, chicaDeadFrame, assets, enemySpeed, enemyRadius);
                    spawnedEnemy.setName("chica");
                } else if (e.getName().compareTo("chico") == 0) {
                    spawnedEnemy = new ZombieActor(world, contactListener, pos,
                            chicoRegion, chicaLongRegion, chicoJumpRegion, assets, enemySpeed, enemyRadius);
                    spawnedEnemy.setName("chico");
                } else if (e.getName().compareTo("tornillos") == 0) {
                    spawnedEnemy = new ZombieActor(world, contactListener, pos,
                            tornilloFrame, tornilloWide, tornilloDeadFrame, assets, enemySpeed, enemyRadius);
                    spawnedEnemy.setName("tornillos");
                }
                enemies.add(spawnedEnemy);
                stage.addActor(spawnedEnemy);
                if (e != null)
                    tornillos.remove(e);
                for (final Enemy e2 : tornillos)
                    e2.disabled = false;
                break;
            }
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Counts frames; it drives the Boss spawn delay and, after the coffins appear, the ending
        // time limit.
        elapsedTicks++;
        handleInput();
        stepPhysics();
        // act() with no argument uses the graphics delta, capped by Stage at 1/30 s.
        stage.act();
        // The map is drawn in the stage camera's view and before stage.draw, so actors appear over
        // it.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        // This may dispose the screen and switch to another; the rest of the frame is then
        // skipped.
        checkCompletion();
        if (disposed)
            return;
        keepInBounds();
        // While the player is dying, no conversions, ending checks or Boss spawn take place.
        if (!player.isDying()) {
            convertScrewsToEnemies();
            updateEnemies();
            if (disposed)
                return;
            // Runs after updateEnemies so that zombies marked finished there are not turned back
            // into Enemies this frame.
            convertEnemiesToScrews();
            spawnNinja();
        }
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
        // The stage must receive input for ExitDialogStage.keyDown to see keys; catching the back
        // key keeps the Android back key from closing the app so that it reaches the stage.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Every coffin flagged hit is launched and marked caught on every call. The first one that
     * also reports dead is destroyed, taken off the stage and counted in coffinsOpened, and the
     * loop stops there, so at most one coffin goes per frame. The list removal waits until after
     * the loop to keep the iterator valid.
     */
    public void updateCoffins() {
        Coffin e2destroy = null;
        for (final Coffin c : coffins) {
            if (c.hit) {
                c.launch();
                c.caught = true;
                if (c.dead) {
                    e2destroy = c;
                    c.destroy();
                    c.addAction(Actions.removeActor());
                    coffinsOpened += 1;
                    break;
                }
            }
        }
        if (e2destroy != null)
            coffins.remove(e2destroy);
    }

    /**
     * Every ZombieActor that is revived and not finished is taken off world and stage and replaced
     * at its position by a free-moving Enemy of the same name with reviving set, all in one pass.
     * The swapped zombies are collected in e2destroy and removed after the loop, because the
     * for-each iterator cannot survive removals. All other zombies get finished reset to false.
     */
    public void convertEnemiesToScrews() {
        // Devuelve a su forma de enemigo los zombis revividos
        LinkedList<ZombieActor> e2destroy = new LinkedList<ZombieActor>();
        for (final ZombieActor e : enemies) {
            if (e.revived && !e.finished) {
                final Vector2 pos = e.getBody().getPosition();
                e.removeBody();
                e.remove();
                if (e.getName().compareTo("chica") == 0) {
                    current = "chica";
                    currentTornillo = new Enemy(assets, stage, world, player,
                            contactListener, pos, 0, 0, "movimientolibre",
                            chicaFrames, true, 0, chicoDelays, true, current);
                    currentTornillo.setName("chica");
                } else if (e.getName().compareTo("chico") == 0) {
                    current = "chico";
                    currentTornillo = new Enemy(assets, stage, world, player,
                            contactListener, pos, 0, 0, "movimientolibre",
                            chicoFrames, true, 1, chicoDelays, false, current);
                    currentTornillo.setName("chico");
                } else if (e.getName().compareTo("tornillos") == 0) {
                    current = "tornillos";
                    currentTornillo = new Enemy(assets, stage, world, player,
                            contactListener, pos, 0, 0, "movimientolibre",
                            tornilloFrames, true, 1, tornilloDelays, false, current);
                    currentTornillo.setName("tornillos");
                }
                tornillos.add(currentTornillo);
                stage.addActor(currentTornillo);
                e2destroy.add(e);
            } else {
                e.finished = false;
            }
        }
        enemies.removeAll(e2destroy);
    }

}
