/*
 * Runs one level as a per-frame loop: render handles input, steps Box2D with a fixed time step,
 * updates and draws the stage over the tiled map, then checks for death, fallen bodies, rescues,
 * level completion and the boss. Disabled enemies turn into rescued actors, which may revive back
 * into enemies; these moves pass between the zombies and rescuedCivilians lists while the stage
 * gains and loses the matching actors. frameCount drives both the boss appearance and the wait
 * before the next level. A disposed check ends a frame once a screen change has freed everything.
 */
package com.elratec.halloweenzombie.level3;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Hud;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.control.CollisionListener;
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
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.LinkedList;

/**
 * Level screen that owns the Box2D world, the tiled map, the enemies and the level music. The goal
 * is met once ZombieActor.groupIndex equals bossDeathFrame (6). Then the boss is removed,
 * coffins appear, and the screen hands over to LoadingScreen with "level14_2".
 */
public class Level14Screen extends BaseScreen {

    /**
     * The boss appears only after frameCount passes this; frameCount grows by one per render, so
     * at 60 frames per second that is about 74 seconds.
     */
    private final int bossFrameTrigger = 4450;
    /**
     * Compared with both ZombieActor.groupIndex and killCount; initSpawns records six coffin
     * positions, so killCount reaches 6 only once every coffin has been removed.
     */
    private final int bossDeathFrame = 6;
    private final float MOVE_SPEED = 6.0f;
    private final float INITIAL_IMPULSE = 1.5f;

    /**
     * Player start position in world units, handed to Player in createPlayer.
     */
    private final float player0X = .7f;
    private final float player0Y = 1.7f;
    private Matrix4 cameraMatrix;
    public Boss ninja = null;
    private Box2DDebugRenderer debugRenderer;
    private final int nivel = 14;
    private final String panelNivel = "14 1-2";
    private final String historia = "historialevel14";
    private final String ataudName = "ataud";
    private Sound shotSound;
    private boolean bossAlive = false;
    /**
     * Package-private so ExitDialog can stop it through the stage's screen.
     */
    Music levelMusic;
    private Music bossMusic;
    private TiledMap tiledMap;
    private Hud team;
    private String name = "";
    private final String level_file = "gfx/tmx/level14/level14_1.tmx", work = "level14_2";
    /**
     * Live enemies. render steps add and remove entries, and dispose destroys each body, so
     * callers clear the list only after dispose.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * Field initializers run after BaseScreen's constructor, so super.game is already set here
     * while this class's own game field is not yet assigned.
     */
    private final AssetManager assets = super.game.getAssets();
    private OrthogonalTiledMapRenderer mapRenderer;
    public Stage stage;
    private TmxMapLoader mapLoader;
    /**
     * Physics advances in fixed 1/60 s steps with these Box2D iteration counts, whatever the real
     * frame time.
     */
    private static final float BOX_STEP = 1 / 60f;
    private static final int VELOCITY_ITERATIONS = 6;
    private static final int POSITION_ITERATIONS = 2;
    /**
     * Frame time not yet spent on steps, carried between stepPhysics calls; it is below BOX_STEP
     * after each call.
     */
    private float accumulator = 0;
    private World world;
    public Player player;
    private CollisionListener worldCollisionListener;
    private TextureRegion boyFrame;
    private TextureRegion wideZombieFrame;
    /**
     * Reused by initSpawns; each spawn assigns a new vector, so every coffPos entry is a distinct
     * object.
     */
    private Vector2 coffinPos;
    private TextureRegion zombieStandFrame, zombieWideStandFrame;
    /**
     * Holds the last coffin built; spawnCoffins treats non-null as a sign that coffins already
     * exist.
     */
    Coffin coffin = null;
    /**
     * Frames to wait after the coffins appear before moving on; spawnCoffins resets frameCount to
     * 0, so 1500 frames is about 25 seconds at 60 fps.
     */
    private final int timerBoss = 1500;
    /**
     * Render calls since construction, restarted when the coffins spawn.
     */
    private int frameCount = 0;
    private int killCount = 0;
    Skin visUISkin;
    /**
     * Message bundle whose salir, si and no entries Level14Stage uses for the exit dialog.
     */
    I18NBundle set;

    /**
     * Last enemy created; overwritten on every spawn.
     */
    private Enemy wd;
    private TextureRegion[] zombieChicoFrames = new TextureRegion[2];
    private TextureRegion[] zombieChicaFrames = new TextureRegion[2];
    private LinkedList<Vector2> coffPos = new LinkedList<Vector2>();
    /**
     * One array instance shared by every Enemy this screen creates, so it is filled before any of
     * them is built.
     */
    private int[] durationArray = new int[2];

    private Texture ninja_;
    private TextureRegion[] ninjaPlayer;
    private TextureRegion girl;
    private Texture zombie_;
    ZombieGame game;

    /**
     * The call order matters: sounds and textures come first, the stage must exist before
     * createWorld builds the control HUD on it, the world and listener before the player, the
     * player before the enemies that receive it, and the world and tiled map before the map
     * bodies.
     */
    public Level14Screen(ZombieGame game) {
        super(game);
        this.game = game;

        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static, so a restarted level would otherwise keep the previous value and
        // could start already equal to bossDeathFrame.
        ZombieActor.groupIndex = 0;
        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        initSpawns();
        loadTileLayers();

    }

    /**
     * Called every frame once the goal is met. The first call builds one coffin per recorded spawn
     * position and restarts frameCount, so timerBoss counts from here; later calls only run
     * updateCoffins.
     */
    private void spawnCoffins() {
        if (coffin == null) {
            frameCount = 0;
            for (Vector2 co : coffPos) {
                coffin = new Coffin("ataud", world, co, coffinFrame, crateFrame, assets);
                coffin.setName("ataud");
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        updateCoffins();
    }

    private void initSpawns() {
        durationArray[0] = 15;
        durationArray[1] = 10;
        // The boy enemy strips take two bands of the sheet, rows 0 to 81 and 82 to 205, each 1024
        // pixels wide.
        TextureRegion chicoTopRegion = new TextureRegion(zombie_, 0, 0, 1024, 82);
        TextureRegion chicoBottomRegion = new TextureRegion(zombie_, 0, 82, 1024, 124);
        zombieChicoFrames[0] = chicoTopRegion;
        zombieChicoFrames[1] = chicoBottomRegion;

        coffinPos = new Vector2(1.6f, 7.65f);
        // Each spawn also records its position in coffPos, so the coffins later appear where the
        // enemies started. These four pass true for flip and false for pursuit.
        spawnZombie(world, player, worldCollisionListener, coffinPos, true, 1.6f, 3.52f, "derecha", zombieChicoFrames, false, "chico", 1.5f, durationArray, false);
        coffPos.add(coffinPos);

        coffinPos = new Vector2(3.52f, 6.367f);
        spawnZombie(world, player, worldCollisionListener, coffinPos, true, 1.6f, 3.5f, "izquierda", zombieChicoFrames, false, "chico", 1.5f, durationArray, false);
        coffPos.add(coffinPos);

        coffinPos = new Vector2(6.4f, 7.65f);
        spawnZombie(world, player, worldCollisionListener, coffinPos, true, 4.5f, 6.4f, "izquierda", zombieChicoFrames, false, "chico", 1.5f, durationArray, false);
        coffPos.add(coffinPos);

        coffinPos = new Vector2(4.5f, 6.367f);
        spawnZombie(world, player, worldCollisionListener, coffinPos, true, 4.5f, 6.367f, "derecha", zombieChicoFrames, false, "chico", 1.5f, durationArray, false);
        coffPos.add(coffinPos);


        // The girl strips sit below: rows 206 to 276 and 277 to 404.
        TextureRegion chicaTopRegion = new TextureRegion(zombie_, 0, 206, 1024, 71);
        TextureRegion chicaBottomRegion = new TextureRegion(zombie_, 0, 277, 1024, 128);
        zombieChicaFrames[0] = chicaTopRegion;
        zombieChicaFrames[1] = chicaBottomRegion;

        coffinPos = new Vector2(6.08f, 3.24f);
        // The two girl enemies pass false for flip and true for the last, pursuit, argument.
        spawnZombie(world, player, worldCollisionListener, coffinPos, false, 4.5f, 6.08f, "izquierda", zombieChicaFrames, false, "chica", 1.5f, durationArray, true);
        coffPos.add(coffinPos);
        coffinPos = new Vector2(1.92f, 3.24f);
        spawnZombie(world, player, worldCollisionListener, coffinPos, false, 1.92f, 3.5f, "derecha", zombieChicaFrames, false, "chica", 1.5f, durationArray, true);
        coffPos.add(coffinPos);
    }

    /**
     * Builds static collision bodies from each named object layer of the map. initShapes must run
     * before the first createRectangleBodies call, and disposeShapes after the last.
     */
    private void loadTileLayers() {

        MapPhysics.initShapes();
        String layerName, objectName;

        layerName = ZombieGame.groundTag;
        objectName = ZombieGame.groundTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layerName, objectName, false);

        layerName = ZombieGame.platformsTag;
        objectName = ZombieGame.platformsTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layerName, objectName, false);

        layerName = ZombieGame.leftWallTag;
        objectName = ZombieGame.leftWallTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layerName, objectName, false);

        layerName = ZombieGame.ceilingTag;
        objectName = ZombieGame.ceilingTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layerName, objectName, false);

        layerName = ZombieGame.rightWallTag;
        objectName = ZombieGame.rightWallTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layerName, objectName, false);

        layerName = ZombieGame.stopsTag;
        objectName = ZombieGame.stopsTag;
        // Only the stops layer passes true as the last argument.
        MapPhysics.createRectangleBodies(world, tiledMap, layerName, objectName, true);

        layerName = ZombieGame.stopBubblesTag;
        objectName = ZombieGame.stopBubblesTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layerName, objectName, false);

        layerName = ZombieGame.leftColumnTag;
        objectName = ZombieGame.leftColumnTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layerName, objectName, false);

        layerName = ZombieGame.rightColumnTag;
        objectName = ZombieGame.rightColumnTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layerName, objectName, false);

        layerName = ZombieGame.columnTopStopTag;
        objectName = ZombieGame.columnTopStopTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layerName, objectName, false);

        layerName = ZombieGame.ghostStopTag;
        objectName = ZombieGame.ghostStopTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layerName, objectName, false);

        MapPhysics.disposeShapes();
    }


    /**
     * The two floats are handed to Enemy as max and then min. The enemy's name is set to tipo, and
     * rescueZombie and releaseRescued compare it with chica to choose frames.
     */
    private void spawnZombie(World world, Player player, CollisionListener worldCollisionListener, Vector2 pos, boolean flip, float max, float min, String direction, TextureRegion[] animation, boolean random, String tipo, float velocidad, int[] durationArray, boolean persecute) {
        wd = new Enemy(assets, stage, world, player, worldCollisionListener, pos, max, min, direction, animation, random, velocidad, durationArray, persecute, tipo);
        wd.setName(tipo);
        zombies.add(wd);
        stage.addActor(wd);

    }

    /**
     * Runs every frame. Once the listener reports the player hurt, the dying state is set again
     * each frame, and a life is lost only after player.dead. With no lives left, the
     * saved count returns to ZombieGame.initialLives and GameOverScreen follows. Otherwise a
     * fresh Level14Screen restarts the level.
     */
    private void checkGameOver() {
        if (worldCollisionListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);

            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // The static lives count is reset so the next game starts full.
                    Player.lives = ZombieGame.initialLives;

                    // Music stops before dispose, and zombies is cleared only after dispose has
                    // destroyed each body; render then returns on its disposed check.
                    stopAndUnloadMusic();
                    dispose();
                    if (zombies.size() > 0) zombies.clear();
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (bossMusic.isPlaying()) bossMusic.stop();

                    stopAndUnloadMusic();
                    dispose();
                    if (zombies.size() > 0) zombies.clear();
                    // The restart builds a fresh screen, which resets groupIndex and loads again
                    // the boss music unloaded just above.
                    game.setScreen(new Level14Screen(game));
                }
            }
        }
    }

    /**
     * On-screen controls from the control package, separate from the actor Hud field team;
     * handleInput polls it.
     */
    private com.elratec.halloweenzombie.control.Hud controls;

    /**
     * AssetManager.get throws if an asset is not loaded, so both sprite sheets and the bundle must
     * already be in the manager.
     */
    private void loadTextures() {
        zombie_ = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        ninja_ = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        zombie_.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninja_.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        set = assets.get("location/bundle", I18NBundle.class);
        // The 256-wide regions start at the same origin as their 128-wide partners.
        boyFrame = new TextureRegion(zombie_, 0, 533, 128, 128);
        wideZombieFrame = new TextureRegion(zombie_, 0, 533, 256, 128);
        zombieStandFrame = new TextureRegion(zombie_, 0, 405, 128, 128);
        zombieWideStandFrame = new TextureRegion(zombie_, 0, 405, 256, 128);
        zombieFrame = new TextureRegion(zombie_, 0, 661, 128, 128);
        girl = new TextureRegion(zombie_, 128, 661, 128, 128);
    }

    private void createStage() {
        visUISkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage draws in an 800 by 928 virtual space stretched to the window.
        stage = new Level14Stage(this, new StretchViewport(800f, 928f));
    }

    // this method adds a fixed time step
    private void stepPhysics() {
        // Example: a 1 s stall is clamped to 0.25 s, giving 15 steps of 1/60 s; at 30 fps each
        // call adds about 0.033 s and runs two steps.
        float frameTime = Gdx.graphics.getDeltaTime();
        accumulator += Math.min(frameTime, 0.25f); // frame time is clamped to 0.25s
        // Fixed steps run until less than one step remains. Leftover time stays in the
        // accumulator for later calls.
        while (accumulator >= BOX_STEP) {
            accumulator -= BOX_STEP;
            world.step(BOX_STEP, VELOCITY_ITERATIONS, POSITION_ITERATIONS);
        }
    }

    private TextureRegion coffinFrame, crateFrame;
    private TextureRegion zombieFrame, captiveFrame;
    private LinkedList<ZombieActor> rescuedCivilians = new LinkedList<ZombieActor>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();

    private void createPlayer() {

        player = null;
        TextureRegion stand = new TextureRegion(ninja_, 0, 0, 768, 64);
        TextureRegion run = new TextureRegion(ninja_, 0, 64, 512, 64);
        TextureRegion salto = new TextureRegion(ninja_, 0, 128, 512, 64);
        TextureRegion muerto = new TextureRegion(ninja_, 0, 192, 256, 64);
        TextureRegion shoot = new TextureRegion(ninja_, 0, 576, 512, 64);
        TextureRegion chill = new TextureRegion(ninja_, 0, 256, 64, 64);


        // captiveFrame goes to the boss in spawnNinja; coffinFrame and crateFrame go to every
        // Coffin.
        captiveFrame = new TextureRegion(ninja_, 64, 256, 192, 64);
        coffinFrame = new TextureRegion(ninja_, 0, 448, 64, 64);
        crateFrame = new TextureRegion(ninja_, 0, 512, 64, 64);

        // Player reads the strips by index; index 5 is not set here.
        ninjaPlayer = new TextureRegion[7];

        ninjaPlayer[0] = muerto;
        ninjaPlayer[1] = stand;
        ninjaPlayer[2] = run;
        ninjaPlayer[3] = salto;
        ninjaPlayer[4] = chill;

        ninjaPlayer[6] = shoot;


        // get player start position
        Vector2 playerStart = new Vector2(player0X, player0Y);

        // create player
        player = new Player(world, worldCollisionListener, stage, ninjaPlayer, playerStart, true, controls, false, assets);
        stage.addActor(player);
    }

    private void createWorld() {

        // The control HUD needs the stage and ninja_, so createStage and loadTextures must have
        // run first.
        controls = new com.elratec.halloweenzombie.control.Hud(stage, assets, panelNivel,
                com.elratec.halloweenzombie.control.Hud.loadScore(), ninja_);
        mapLoader = new TmxMapLoader();


        tiledMap = mapLoader.load(level_file);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap); // default not scaled
        // Copies the camera's combined matrix and scales it by pixelsPerUnit so world-unit shapes
        // map to stage pixels; the copy is taken once and does not follow later camera changes.
        cameraMatrix = new Matrix4(stage.getCamera().combined);
        cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);
        debugRenderer = new Box2DDebugRenderer();
        // Static shapes are drawn in opaque red.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1f);
        world = new World(new Vector2(0, -10f), true); // true sleep when idle
        // create the collision listener
        worldCollisionListener = new CollisionListener();
        // This one listener is handed to the player and every enemy, and checkGameOver and
        // handleInput read getPlayerHurt from it.
        world.setContactListener(worldCollisionListener);
    }

    // bodies that fell below the level are put back at the top
    private void respawnFallen() {
        Vector2 respawn = Vector2.Zero;
        // Below y 1.4 the player is moved to y 8.5 at the same x; horizontal speed is kept and
        // vertical speed set to -0.6 so the fall resumes gently.
        if (player.getBodyY() < 1.4f) {
            Vector2 pos = player.getBody().getPosition();
            pos.y = 8.5f;
            player.getBody().setTransform(pos.x, pos.y, 0);
            float ySpeed = player.getBody().getLinearVelocity().x;
            player.getBody().setLinearVelocity(ySpeed, -0.6f);
        }

        // At most one enemy is moved per call because of the break; any other fallen enemy is
        // handled on later frames.
        for (Enemy zombie : zombies) {
            Vector2 pos = zombie.getBody().getPosition();
            if (pos.y < 1.4f) {
                pos.y = 8.5f;
                zombie.getBody().setTransform(pos.x, pos.y, 0);
                float ySpeed = zombie.getBody().getLinearVelocity().x;
                zombie.getBody().setLinearVelocity(ySpeed, -1.5f);
                break;
            }
        }
    }

    /**
     * Each asset is loaded only if missing, and finishLoading blocks until it is ready, so the get
     * calls below succeed.
     */
    private void loadSounds() {

        // load the sound effects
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
        bossMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        bossMusic.setLooping(true);
    }

    /**
     * Set once the boss has spawned, so it never spawns twice in one screen.
     */
    private boolean bossAparece = false;
    private void spawnNinja() {
        // Needs more than 4450 frames and a goal not yet met; after the goal, checkLevelComplete
        // removes the boss instead.
        if (!bossAparece && frameCount > bossFrameTrigger && ZombieActor.groupIndex != bossDeathFrame) {

            // contains compares by identity, and ninja is null until the first spawn, so the first
            // qualifying frame creates the boss.
            if (!stage.getActors().contains(ninja, true)) {
                float xPos = ZombieGame.widthUnit / 10.0f;
                Vector2 ninjaPosition = new Vector2(xPos, 7.8f);

                ninja = new Boss(world, worldCollisionListener, ninjaPosition, captiveFrame, assets, player);
                stage.addActor(ninja);
                bossAparece = true;
                bossMusic.play();

            }
        }
    }

    /**
     * Unloads only the boss track. level.ogg stays loaded, so the next screen's loadSounds finds
     * it and skips it, while calabaza.ogg is loaded again. Also called from ExitDialog.
     */
    final void stopAndUnloadMusic() {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying() )
            levelMusic.stop();

        if (bossMusic.isPlaying()) {
            bossMusic.stop();
        }
    }

    public void handleInput() {
        // check input

        if (!worldCollisionListener.getPlayerHurt()) {
            // Left and right are checked independently, so both can act in one frame.
            if (controls.isRightHeld()) {
                player.moveRight();
            }
            if (controls.isLeftHeld()) {
                player.moveLeft();
            }
            if (controls.isJumpPressed()) {
                player.jump();
            }

            // The alternate press is cleared as it is consumed, so one press fires one shot, and
            // none fires while a shot is still running.
            if (controls.isJumpAltPressed() && !player.shooting) {
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }

    }

    /**
     * Frees the map, the renderer and every physics body this screen holds, queues each stage
     * actor for removal, then releases the stage, skin, debug renderer and world. Callers
     * clear zombies after this.
     */
    @Override
    public void dispose() {
        super.dispose();
        mapLoader = null;

        if (tiledMap != null) tiledMap.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        if (player != null) player.destroyBody();
        if (ninja != null) ninja.removeBody();
        for (Enemy zombie : zombies) zombie.destroyBody();
        for (Coffin co : coffins) co.destroy();

        if (team != null) team.destroy();

        for (Actor act : stage.getActors())
            act.addAction(Actions.removeActor());
        stage.dispose();
        visUISkin.dispose();
        debugRenderer.dispose();
        // The world is disposed last, after every body it owns has been destroyed.
        world.dispose();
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
     * Runs each frame while the player is not dying. It first handles at most one rescued actor,
     * then, once the goal is met, removes the boss, runs the coffins and switches level after the
     * wait or when all six coffins are gone.
     */
    public void checkLevelComplete() {
        ZombieActor rem = null;

        for (ZombieActor actor : rescuedCivilians) {
            // A pending actor gets destroy and finished on each frame; only one also hit by pang
            // is removed, and the break keeps that to one per call.
            if (actor.pendingRemoval) {
                actor.destroy();
                // finished is set before releaseRescued runs later in the same render, so this
                // actor is not turned back into an enemy this frame.
                actor.finished = true;
                if (actor.hitByPang) {
                    actor.removeBody();
                    actor.addAction(Actions.removeActor());
                    rem = actor;
                    break;
                }
            }
        }

        // Removed after the loop so the list is not changed while it is being iterated.
        if (rem != null) rescuedCivilians.remove(rem);

        // level goal reached: the boss goes away and the coffins appear
        if (ZombieActor.groupIndex == bossDeathFrame) {

            if (ninja != null) {
                ninja.removeBody();
                ninja.addAction(Actions.removeActor());
                ninja = null;
                if (bossMusic.isPlaying()) bossMusic.stop();

            }
            spawnCoffins();

            // Example: with all six coffins removed, killCount is 6 and the switch happens at
            // once; otherwise it waits until frameCount passes 1500. An open exit dialog holds the
            // switch back.
            if ((frameCount > timerBoss || killCount == bossDeathFrame) && !exitDialogOpen) {

                if (bossMusic.isPlaying()) bossMusic.stop();
                if (levelMusic.isPlaying() ) levelMusic.stop();
                dispose();
                // Cleared after dispose, which still iterates zombies.
                if (zombies.size() > 0) zombies.clear();
                game.setScreen(new LoadingScreen(game, "level14_2"));
            }
        }

    }

    /**
     * Set by Level14Stage when the exit dialog opens and cleared by ExitDialog on "no"; while
     * true, the level switch waits.
     */
    boolean exitDialogOpen = false;

    @Override
    public void render(float delta) {
        // Per-frame order: input, physics, actor updates, the map drawn under the stage, then the
        // death check.
        super.render(delta);
        frameCount++;
        handleInput();
        stepPhysics();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkGameOver();
        // checkGameOver may have disposed this screen and set the next one; the steps below use
        // the world and stage, so they must not run.
        if (disposed) return;
        respawnFallen();
        // While the player is dying, rescues, level completion and the boss spawn are paused.
        if (!player.isDying()) {
            rescueZombie();
            checkLevelComplete();
            // checkLevelComplete can also dispose the screen.
            if (disposed) return;
            releaseRescued();
            spawnNinja();
        }
    }

    private ZombieActor rescuedZombie;

    @Override
    public void resize(int width, int height) {
        // Only the screen size is set; the 800 by 928 world size stays fixed.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    // a disabled zombie is replaced by a rescued civilian
    public void rescueZombie() {
        // Only the first disabled enemy is handled per call; the break also ends the for-each
        // right after zombies is changed, which the iterator would not survive.
        for (Enemy zombie : zombies) {
            if (zombie.disabled) {
                // The rescued actor takes the enemy's position, read before its body is destroyed.
                Vector2 pos = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());
                // Any name other than chica gets the stand frames with zombieFrame; chica gets
                // boyFrame, wideZombieFrame and girl.
                if (zombie.getName().compareTo("chica") != 0)
                    rescuedZombie = new ZombieActor(world, worldCollisionListener, pos, zombieStandFrame, zombieWideStandFrame, zombieFrame, assets, 6f, 1.5f);
                else
                    rescuedZombie = new ZombieActor(world, worldCollisionListener, pos, boyFrame, wideZombieFrame, girl, assets, 6f, 1.5f);

                rescuedZombie.setName(zombie.getName().compareTo("chica") != 0 ? "chico" : "chica");
                rescuedCivilians.add(rescuedZombie);
                stage.addActor(rescuedZombie);
                if (zombie != null) zombies.remove(zombie);
                // Clears disabled on every remaining enemy.
                for (Enemy z : zombies)
                    z.disabled = false;
                break;
            }
        }
    }

    @Override
    public void show() {

        super.show();
        // The stage receives input so Level14Stage.keyDown sees the back key, and catching it
        // stops Android from handling it itself.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();

    }

    /**
     * Removes at most one coffin per call, and each removal adds one to killCount. launch is
     * called every frame while a coffin is pending, until dead.
     */
    public void updateCoffins() {
        Coffin rem = null;
        for (Coffin actor : coffins) {
            if (actor.hit) {
                actor.launch();
                // caught is set on every frame the coffin is hit, not only the first.
                actor.caught = true;
                if (actor.dead) {
                    actor.destroy();
                    actor.addAction(Actions.removeActor());
                    killCount++;
                    rem = actor;
                    break;
                }
            }
        }
        // Removed outside the loop so the list is not changed during iteration.
        if (rem != null) coffins.remove(rem);

    }

    // a revived civilian turns back into a free-moving zombie
    public void releaseRescued() {
        // Actors to drop are collected and removed after the loop, since the list cannot change
        // while iterated.
        LinkedList<ZombieActor> rem = new LinkedList<ZombieActor>();
        for (ZombieActor actor : rescuedCivilians) {
            // An actor that checkLevelComplete marked finished this frame is skipped, and the else
            // branch clears its flag, so each frame starts with finished false.
            if (actor.revived && !actor.finished) {
                Vector2 pos = actor.getBody().getPosition();
                actor.removeBody();

                actor.remove();
                if (actor.getName().compareTo("chica") != 0) {
                    name = "chico";
                    // Revived actors not named chica become free-moving enemies with zero bounds,
                    // random movement, speed 1 and no pursuit; chica ones get speed 0 and pursuit.
                    wd = new Enemy(assets, stage, world, player, worldCollisionListener, pos, 0, 0, "movimientolibre", zombieChicoFrames, true, 1f, durationArray, false, name);
                    wd.setName("chico");

                } else {
                    name = "chica";
                    wd = new Enemy(assets, stage, world, player, worldCollisionListener, pos, 0, 0, "movimientolibre", zombieChicaFrames, true, 0f, durationArray, true, name);
                    wd.setName("chica");
                }

                zombies.add(wd);
                stage.addActor(wd);
                rem.add(actor);
            } else actor.finished = false;
        }
        rescuedCivilians.removeAll(rem);

    }


}
