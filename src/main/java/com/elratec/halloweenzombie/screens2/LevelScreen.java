/*
 * Runs one platform level built from a Tiled map, a Box2D world and a scene2d stage. The
 * constructor loads sounds and textures, then builds the stage, world, player, four kids, map
 * bodies and crates, each step using objects made by an earlier one. Each render counts a tick,
 * applies Hud input, steps physics at a fixed rate and draws map and stage. It then checks for
 * player death and, while the player is not dying, turns disabled kids into zombies, removes
 * finished zombies, revives zombies as kids and may spawn the boss. The static
 * ZombieActor.groupIndex, the kids, zombies and coffins lists and elapsedTicks are the state these
 * steps share. Finishing, dying or retrying disposes this screen and switches to another.
 */
package com.elratec.halloweenzombie.screens2;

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

import java.util.LinkedList;

/**
 * Level 3 screen. Kids turn into zombies when disabled, and a boss appears after bossSpawnTicks.
 * Coffins appear once groupIndex reaches maxDeadKids. Collecting all coffins, or passing
 * scoreGoal ticks after they appear, ends the level.
 */
public class LevelScreen extends BaseScreen {
    // --- Identidad del nivel ----------------------------------------------------------------

    // bossSpawnTicks: ticks acumulados despues de los cuales se spawnea el jefe del nivel.
    private final int bossSpawnTicks = 3450;

    // maxDeadKids: valor del contador compartido de zombies que suelta los ataudes,
    // y cantidad de ataudes recogidos que termina el nivel.
    private final int maxDeadKids = 4;

    // kidSpeed / zombieJump: valores con los que se crean los ZombieActor al convertir un nino.
    private final float kidSpeed = 6f;
    private final float zombieJump = 1.5f;

    // playerSpeed / playerJump: coordenadas iniciales del player en el mundo.
    private final float playerSpeed = 0.7f;
    private final float playerJump = 1.7f;

    // levelNumber: identificador del nivel para el Hud.
    private final String levelNumber = "3";

    // mapPath: ruta del TMX cargado en el constructor de la screen.
    private final String mapPath = "gfx/tmx/level3/level3_1.tmx";

    // maxStage: nivel que se registra como alcanzado al completar este.
    private final int maxStage = 3;

    // nextLevelId: identificador del nivel siguiente, pasado a la pantalla de historia.
    private final String nextLevelId = "level4_1";

    // historyKey: clave del bundle con el texto de historia mostrado al completar el nivel.
    private final String historyKey = "historialevel4";

    // coffinName: nombre de los actores ataud.
    private final String coffinName = "ataud";

    // scoreGoal: ticks tras los cuales, con los ataudes fuera, el nivel termina.
    private final int scoreGoal = 1500;

    // --- Estado runtime ---------------------------------------------------------------------
    // Cuantos ticks lleva corriendo el nivel; consulta con scoreGoal y bossSpawnTicks.
    private int elapsedTicks = 0;
    /**
     * Incremented once in collectCoffin for each coffin that reaches its dead state;
     * handleZombieEnd ends the level when it equals maxDeadKids.
     */
    private int coffinsCollected = 0;

    // kidType: tipo de enemigo que se usa al reanimar zombies (chico/chica), se
    // setea en reviveZombies con el nombre del zombie caido.
    private String kidType = "";

    public LevelScreen(ZombieGame g) {
        super(g);
        // Sets this class's own game field, which hides the one in BaseScreen; handleZombieEnd,
        // checkLevelEnd and ExitDialog read this field to switch screens.
        this.game = g;

        // ExitDialog turns continuous rendering off when the player quits, so it is switched back
        // on here so that render runs every frame.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        // Resets the shared static counter that handleZombieEnd compares with maxDeadKids, so a
        // retry starts from zero.
        ZombieActor.groupIndex = 0;
        // The order matters: loadTextures sets the sheets and bundle, initStage makes the stage
        // that createWorld's Hud uses, createWorld makes world, collisionListener and controls for
        // createPlayer, and spawnKids needs the player.
        loadSounds();
        loadTextures();
        initStage();
        createWorld();
        createPlayer();
        spawnKids();
        loadLevelObjects();
        createCrates();
    }

    /**
     * Holds the last coffin created. Once the first spawnCoffins call fills it, it is non-null,
     * which keeps later calls from creating coffins again.
     */
    Coffin coffin = null;
    private TextureRegion boyFrames[] = new TextureRegion[2];
    private TextureRegion girlFrames[] = new TextureRegion[2];
    /**
     * frameDelays is filled in spawnKids with 15 and 10 and shared by every Enemy, including kids
     * rebuilt in reviveZombies.
     */
    private int frameDelays[] = new int[2];

    private void spawnCoffins() {
        if (coffin == null) {
            // Restarting the tick count here makes scoreGoal count from the moment the coffins
            // appear. With scoreGoal 1500, the timeout test elapsedTicks > 1500 first passes on
            // the 1501st render after this.
            elapsedTicks = 0;
            for (Vector2 coffinPos : coffinPositions) {
                coffin = new Coffin(coffinName, world, coffinPos, coffinRegion, coffinAltRegion, assets);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        // This runs on every call, so once groupIndex reaches maxDeadKids the coffins are checked
        // for collection each frame.
        collectCoffin();
    }

    /**
     * A new Vector2 is made for each kid, so coffinPositions keeps four distinct positions even
     * though this field is reused.
     */
    private Vector2 boyPosition;

    private void spawnKids() {
        TextureRegion initialFrame = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion walkFrame4 = new TextureRegion(zombieSheet, 0, 82, 1024, 124);
        // Per-frame delays paired with boyFrames: index 0 for the initial strip, index 1 for the
        // walk strip.
        frameDelays[0] = 15;
        frameDelays[1] = 10;
        boyFrames[0] = initialFrame;
        boyFrames[1] = walkFrame4;
        boyPosition = new Vector2(1.6f, 6.7f);
        // The first two kids start with reference izquierda and currentVel -1.5f, the last two
        // with derecha and 1.5f.
        spawnKid(world, player, collisionListener, boyPosition,
                true, 0f, 0f, "izquierda", boyFrames, false, "chico",
                -1.5f, frameDelays, false);
        // Each kid's start position is also where a coffin appears later, which gives four
        // coffins, the same as maxDeadKids.
        coffinPositions.add(boyPosition);

        boyPosition = new Vector2(4f, 6.7f);
        spawnKid(world, player, collisionListener, boyPosition,
                true, 0f, 0f, "izquierda", boyFrames, false, "chico",
                -1.5f, frameDelays, false);
        coffinPositions.add(boyPosition);

        boyPosition = new Vector2(6.4f, 6.7f);
        spawnKid(world, player, collisionListener, boyPosition,
                true, 0f, 0f, "derecha", boyFrames, false, "chico",
                1.5f, frameDelays, false);
        coffinPositions.add(boyPosition);

        boyPosition = new Vector2(4f, 5.4f);
        spawnKid(world, player, collisionListener, boyPosition,
                true, 0f, 0f, "derecha", boyFrames, false, "chico",
                1.5f, frameDelays, false);
        coffinPositions.add(boyPosition);
    }

    private void loadLevelObjects() {
        // initShapes and disposeShapes bracket the six createRectangleBodies calls. Each call
        // passes the same tag as layer and tile name, and only the stops layer is built with the
        // last argument true.
        MapPhysics.initShapes();
        String FLOOR_LAYER = ZombieGame.groundTag;
        String FLOOR_TILE = ZombieGame.groundTag;
        MapPhysics.createRectangleBodies(world, tiledMap, FLOOR_LAYER, FLOOR_TILE, false);
        String WALL = ZombieGame.leftWallTag;
        String WALL_TILE = ZombieGame.leftWallTag;
        MapPhysics.createRectangleBodies(world, tiledMap, WALL, WALL_TILE, false);
        String LADDER = ZombieGame.platformsTag;
        String LADDER_TILE = ZombieGame.platformsTag;
        MapPhysics.createRectangleBodies(world, tiledMap, LADDER, LADDER_TILE, false);
        String TOPSURFACE = ZombieGame.ceilingTag;
        String TOPSURFACE_TILE = ZombieGame.ceilingTag;
        MapPhysics.createRectangleBodies(world, tiledMap, TOPSURFACE, TOPSURFACE_TILE, false);
        String COLUMN = ZombieGame.rightWallTag;
        String COLUMN_TILE = ZombieGame.rightWallTag;
        MapPhysics.createRectangleBodies(world, tiledMap, COLUMN, COLUMN_TILE, false);
        String SENSOR = ZombieGame.stopsTag;
        String SENSOR_TILE = ZombieGame.stopsTag;
        MapPhysics.createRectangleBodies(world, tiledMap, SENSOR, SENSOR_TILE, true);
        MapPhysics.disposeShapes();
    }

    private Enemy kid;

    private void spawnKid(World world, Player player, CollisionListener collisionListener,
                          Vector2 position, boolean enablePhysics,
                          float vel, float variationVel, String reference, TextureRegion[] boyFrames,
                          boolean moveTowardsPlayer, String contactName,
                          float currentVel, int[] delays, boolean flip) {
        // The Enemy constructor takes contactName last, while this method takes it in the middle.
        // The same string also becomes the actor name, which turnKidIntoZombie and reviveZombies
        // compare with chica.
        kid = new Enemy(assets, stage, world, player, collisionListener,
                position, vel, variationVel, reference, boyFrames, moveTowardsPlayer, currentVel, delays, flip, contactName);
        kid.setName(contactName);
        // Tracking the kid in the kids list is what lets turnKidIntoZombie and dispose reach it
        // later.
        kids.add(kid);
        stage.addActor(kid);
    }

    public void handleZombieEnd() {
        ZombieActor deadZombie = null;
        // Every zombie pending removal is destroyed and marked finished. Only the first one that
        // was also hit by pang is removed, and the break ends the loop before the list changes.
        for (ZombieActor zombie : zombies) {
            if (zombie.pendingRemoval) {
                zombie.destroy();
                zombie.finished = true;
                if (zombie.hitByPang) {
                    zombie.removeBody();
                    zombie.addAction(Actions.removeActor());
                    deadZombie = zombie;
                    break;
                }
            }
        }
        if (deadZombie != null) {
            zombies.remove(deadZombie);
        }

        // Con el contador en 4 se retira el jefe y salen los ataudes.
        if (ZombieActor.groupIndex == maxDeadKids) {
            // trap is set to null after it is removed, so this block runs only once.
            if (trap != null) {
                trap.removeBody();
                trap.addAction(Actions.removeActor());
                trap = null;
                if (bossMusic.isPlaying()) bossMusic.stop();
            }

            spawnCoffins();
            // The level ends after scoreGoal ticks since the coffins appeared, or once maxDeadKids
            // coffins are collected, but not while the exit dialog is open.
            if ((elapsedTicks > scoreGoal || coffinsCollected == maxDeadKids) && !exitDialogOpen) {
                if (bossMusic.isPlaying()) bossMusic.stop();
                if (levelMusic.isPlaying()) levelMusic.stop();
                dispose();
                // The lists are cleared after dispose, so reviveZombies, which still runs later in
                // this render call, finds no zombies.
                if (kids.size() > 0) kids.clear();
                zombies.clear();

                // A stored score of 3 or less is raised to 3, and higher scores are left alone.
                // Both branches then open MenuScreen with the historyKey text and nextLevelId.
                if (ZombieGame.services.getScore() <= 3) {
                    ZombieGame.services.setScore(3);
                    game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevelId));
                } else {
                    game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevelId));
                }
            }
        }
    }

    private void loadTextures() {
        // assets.get requires these textures to be loaded already, and unlike loadSounds this
        // method queues nothing.
        zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // bundle is set here, before ExitStage or handleZombieEnd read any text from it.
        bundle = assets.get("location/bundle", I18NBundle.class);

        // Each wide region starts where the matching 128 px region starts and is twice as wide.
        // The two third regions sit side by side at y 661.
        girlRegion = new TextureRegion(zombieSheet, 0, 533, 128, 128);
        girlWideRegion = new TextureRegion(zombieSheet, 0, 533, 256, 128);
        boyRegion = new TextureRegion(zombieSheet, 0, 405, 128, 128);
        boyWideRegion = new TextureRegion(zombieSheet, 0, 405, 256, 128);
        boyThirdRegion = new TextureRegion(zombieSheet, 0, 661, 128, 128);
        girlThirdRegion = new TextureRegion(zombieSheet, 128, 661, 128, 128);
    }

    private TextureRegion girlRegion;
    private TextureRegion girlWideRegion;
    private TextureRegion boyRegion;
    private TextureRegion boyWideRegion;
    private TextureRegion boyThirdRegion;
    private TextureRegion girlThirdRegion;

    // Screen-specific fields
    private TextureRegion trapRegion;
    /**
     * Both coffin regions are cut in createPlayer, which runs before any coffin is created.
     */
    private TextureRegion coffinRegion;
    private TextureRegion coffinAltRegion;
    private Texture zombieSheet;
    private Texture ninjaSheet;
    private Vector2 spawnPosition;

    /**
     * Holds the ExitStage made in initStage. ExitStage adds its dialog to this same stage through
     * screen.stage.
     */
    public Stage stage;
    private World world;
    private TiledMap tiledMap;
    private CollisionListener collisionListener;

    private void initStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // StretchViewport stretches the 800x928 world to fill the window without keeping the
        // aspect ratio.
        stage = new ExitStage(this, new StretchViewport(800f, 928f));
    }

    public Player player;
    private OrthogonalTiledMapRenderer mapRenderer;

    private TmxMapLoader tmxLoader;

    /**
     * Carries leftover time between frames for stepPhysics, and it stays below 1/60 s after each
     * call.
     */
    private float accumulator = 0.0F;

    // Paso fijo de 1/60 s con acumulador.
    private void stepPhysics() {
        // Frame time is capped at 0.25 s. Whole 1/60 s steps run while enough time remains, and
        // leftover time stays in the accumulator. Example: 0.02 s in gives one step and leaves
        // about 0.0033 s.
        float frameTime = Gdx.graphics.getDeltaTime();
        accumulator += Math.min(frameTime, 0.25f);
        while (accumulator >= (1f / 60f)) {
            accumulator -= (1f / 60f);
            // Uses 6 velocity and 2 position iterations per fixed step.
            world.step((1f / 60f), 6, 2);
        }
    }

    private void createPlayer() {
        player = null;
        TextureRegion idelFrames = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion backFlipFrames = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion frontFlipFrames = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion runFrames = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion rollFrames = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion walkFrames = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        // The trap and coffin regions come from the ninja sheet here, so createPlayer must run
        // before maybeSpawnTrap or spawnCoffins use them.
        trapRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinAltRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        // The order of this array is the frame order handed to Player, and index 5 is left null.
        TextureRegion[] p = {runFrames, idelFrames, backFlipFrames, frontFlipFrames, walkFrames, null, rollFrames};
        Vector2 playerPosition = new Vector2(playerSpeed, playerJump);
        // controls must already exist, which is why createWorld runs before this method.
        player = new Player(world, collisionListener, stage, p, playerPosition, true, controls, false, assets);
        stage.addActor(player);
    }

    private Matrix4 scaledMatrix;
    private Hud controls;
    private Box2DDebugRenderer box2dRenderer;
    private ZombieActor zombieSprite;
    private void createWorld() {
        // Hud is built on the stage, so initStage must run first.
        controls = new Hud(stage, assets, levelNumber, Hud.loadScore(), ninjaSheet);

        tmxLoader = new TmxMapLoader();
        tiledMap = tmxLoader.load(mapPath);

        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        // Copies the stage camera's combined matrix once at creation and scales x and y by
        // pixelsPerUnit.
        scaledMatrix = new Matrix4(stage.getCamera().combined);
        scaledMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);
        box2dRenderer = new Box2DDebugRenderer();
        box2dRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        // Gravity is -10 on y, and true lets resting bodies sleep.
        world = new World(new Vector2(0, -10f), true);
        collisionListener = new CollisionListener();
        // This one CollisionListener is passed to the player, kids, zombies and boss. Its
        // getPlayerHurt flag drives updateControls and checkLevelEnd.
        world.setContactListener(collisionListener);
    }

    private Music bossMusic;

    private void loadSounds() {
        // Each asset is loaded synchronously only when missing, so a rebuilt screen reuses what
        // the AssetManager already holds. pang.ogg is loaded but not fetched here.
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
        // stopMusic unloads calabaza.ogg, so the isLoaded check above loads it again whenever the
        // screen is rebuilt.
        bossMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        bossMusic.setLooping(true);
    }

    private Sound shotSound;
    /**
     * The boss is null until maybeSpawnTrap creates it, and again after handleZombieEnd removes
     * it.
     */
    public Boss trap = null;
    private boolean levelFinished = false;
    /**
     * Field initializers run after the BaseScreen constructor returns, so game must be set
     * there. loadSounds in this constructor already uses assets.
     */
    private final AssetManager assets = super.game.getAssets();
    private LinkedList<Enemy> kids = new LinkedList<Enemy>();
    private LinkedList<ZombieActor> zombies = new LinkedList<ZombieActor>();
    /**
     * The four kid start positions filled by spawnKids, later used by spawnCoffins.
     */
    private LinkedList<Vector2> coffinPositions = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    ZombieGame game;
    Skin skin;
    Music levelMusic;
    I18NBundle bundle;
    /**
     * Set by ExitStage when the dialog opens and cleared by ExitDialog on cancel. While it is
     * true, handleZombieEnd cannot finish the level.
     */
    boolean exitDialogOpen = false;

    /**
     * Holds only the most recently created crate, which is the one dispose calls destroy on.
     */
    private com.elratec.halloweenzombie.actor.Hud crate;

    private void createCrates() {
        // Nine crates on three rows, at x 1.6/4/6.4, then 1.4/3.8/6.2, then 1.2/3.6/6.0. The two
        // trailing numbers go 2.9/2.1, then 3.3/2.5, then 4.7/3.9.
        spawnPosition = new Vector2(1.6f, 2.2f);
        crate = new com.elratec.halloweenzombie.actor.Hud(world, spawnPosition, 2.9f, 2.1f, "derecha");
        stage.addActor(crate);
        spawnPosition = new Vector2(4f, 2.2f);
        crate = new com.elratec.halloweenzombie.actor.Hud(world, spawnPosition, 2.9f, 2.1f, "derecha");
        stage.addActor(crate);
        spawnPosition = new Vector2(6.4f, 2.2f);
        crate = new com.elratec.halloweenzombie.actor.Hud(world, spawnPosition, 2.9f, 2.1f, "derecha");
        stage.addActor(crate);

        //Segunda plataforma
        spawnPosition = new Vector2(1.4f, 2.6f);
        crate = new com.elratec.halloweenzombie.actor.Hud(world, spawnPosition, 3.3f, 2.5f, "derecha");
        stage.addActor(crate);
        spawnPosition = new Vector2(3.8f, 2.6f);
        crate = new com.elratec.halloweenzombie.actor.Hud(world, spawnPosition, 3.3f, 2.5f, "derecha");
        stage.addActor(crate);
        spawnPosition = new Vector2(6.2f, 2.6f);
        crate = new com.elratec.halloweenzombie.actor.Hud(world, spawnPosition, 3.3f, 2.5f, "derecha");
        stage.addActor(crate);

        //Tercera plataforma
        spawnPosition = new Vector2(1.2f, 4.0f);
        crate = new com.elratec.halloweenzombie.actor.Hud(world, spawnPosition, 4.7f, 3.9f, "derecha");
        stage.addActor(crate);
        spawnPosition = new Vector2(3.6f, 4.0f);
        crate = new com.elratec.halloweenzombie.actor.Hud(world, spawnPosition, 4.7f, 3.9f, "derecha");
        stage.addActor(crate);
        spawnPosition = new Vector2(6.0f, 4.0f);
        crate = new com.elratec.halloweenzombie.actor.Hud(world, spawnPosition, 4.7f, 3.9f, "derecha");
        stage.addActor(crate);
    }

    /**
     * Si se alcanzo el umbral de tiempo y no hay jefe en stage, lo spawnea una
     * sola vez (flag bossSpawned) y arranca su musica. No aparece si
     * groupIndex ya vale 4.
     */
    private void maybeSpawnTrap() {
        // The boss can first appear on tick 3451. elapsedTicks is reset only in spawnCoffins,
        // which runs only when groupIndex equals maxDeadKids, and that same equality blocks this
        // spawn. The contains check uses identity, and a null trap is never on the stage.
        if (!bossSpawned && elapsedTicks > bossSpawnTicks && ZombieActor.groupIndex != maxDeadKids
                && !stage.getActors().contains(trap, true)) {
            // x is a tenth of the world width in units.
            Vector2 trapPosition = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
            trap = new Boss(world, collisionListener, trapPosition, trapRegion, assets, player);
            stage.addActor(trap);
            bossSpawned = true;
            bossMusic.play();
        }
    }

    /**
     * ExitDialog and checkLevelEnd call this before replacing the screen. It removes the boss
     * track from the AssetManager.
     */
    final void stopMusic() {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) levelMusic.stop();
        if (bossMusic.isPlaying()) bossMusic.stop();
    }

    /**
     * This flag belongs to each screen; a retry builds a new LevelScreen, so the boss can appear
     * again.
     */
    private boolean bossSpawned = false;

    /**
     * Bodies are removed directly. Actors are queued for removal and the stage is disposed.
     */
    @Override
    public void dispose() {
        super.dispose();
        controls.dispose();
        tmxLoader = null;

        if (tiledMap != null) tiledMap.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        // Bodies are destroyed before world.dispose below, because Box2D bodies belong to the
        // world and are freed with it.
        if (player != null) player.destroyBody();
        if (trap != null) trap.removeBody();
        for (Enemy kid : kids) {
            kid.destroyBody();
        }

        for (Coffin coffin : coffins) {
            coffin.destroy();
        }

        if (crate != null) crate.destroy();
        if (world != null) world.dispose();
        if (box2dRenderer != null) box2dRenderer.dispose();
        if (skin != null) skin.dispose();

        // removeActor actions are queued, so the actor array is not changed during this loop;
        // stage.dispose below then clears the stage.
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();

        // On Android the Hud score is submitted on every dispose of this screen: at level end,
        // game over and retry.
        switch (Gdx.app.getType()) {

            case Android:

                ZombieGame.services.submitScore(Hud.getScore());
                break;
            default:
                break;
        }
    }

    public void collectCoffin() {
        Coffin coffinToRemove = null;
        // At most one coffin is removed per call. A hit coffin is launched and marked caught on
        // each call until its dead flag is set, and only then is it destroyed and counted. With
        // four coffins, coffinsCollected reaches 4 after four separate calls.
        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    coffinToRemove = coffin;
                    coffinsCollected++;
                    break;
                }
            }
        }

        if (coffinToRemove != null) {
            coffins.remove(coffinToRemove);
        }
    }

    public void reviveZombies() {
        ZombieActor zombieToRemove = null;
        // A revived zombie that is not finished is replaced by an Enemy that moves toward the
        // player at its body position. The name chica picks the girl frames with flip, and any
        // other name picks the boy frames.
        for (ZombieActor zombie : zombies) {
            if (zombie.revived && !zombie.finished) {
                // The position is read before removeBody, since the body is gone after that call.
                Vector2 zombiePosition = zombie.getBody().getPosition();
                zombie.removeBody();
                zombie.remove();
                if (zombie.getName().compareTo("chica") != 0) {
                    kidType = "chico";
                    kid = new Enemy(assets, stage, world, player, collisionListener, zombiePosition,
                            0f, 0f, "movimientolibre", boyFrames, true, 1f, frameDelays, false, kidType);
                    kid.setName("chico");
                } else {
                    kidType = "chica";
                    kid = new Enemy(assets, stage, world, player, collisionListener, zombiePosition,
                            0f, 0f, "movimientolibre", girlFrames, true, 0f, frameDelays, true, kidType);
                    kid.setName("chica");
                }
                kids.add(kid);
                stage.addActor(kid);
                zombieToRemove = zombie;
            } else {
                zombie.finished = false;
            }
        }
        // Removal waits until after the loop so the list is not changed while it is being
        // iterated.
        if (zombieToRemove != null) {
            zombies.remove(zombieToRemove);
        }
    }

    // Traduce el estado del Hud en movimientos y disparos del player.
    public void updateControls() {
        // No input is applied while the player is hurt. The alternate jump flag is cleared only
        // when a shot is actually fired, so a press during a shot stays pending until shooting
        // ends.
        if (!collisionListener.getPlayerHurt()) {
            if (controls.isRightHeld()) {
                player.moveRight();
            }
            if (controls.isLeftHeld()) {
                player.moveLeft();
            }
            if (controls.isJumpPressed()) {
                player.jump();
            }
            if (controls.isJumpAltPressed()) {
                if (!player.shooting) {
                    controls.clearJumpAltPressed();
                    player.shoot();
                    shotSound.play();
                }
            }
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
     * Registra el stage como input processor, captura la tecla Back y
     * arranca la musica del nivel.
     */
    @Override
    public void show() {
        super.show();
        // Setting the ExitStage as input processor is what lets its keyDown see Back and Escape.
        // Catching Back keeps Android from handling that key itself.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Passing true recentres the camera on the virtual area on each resize.
     */
    @Override
    public void resize(int width, int height) {
        // The viewport is updated and applied for the new screen size. The virtual size stays
        // 800x928.
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void resume() {
        super.resume();
    }

    // Si el player fue herido y termino su animacion, pierde una vida:
    // sin vidas va a GameOverScreen, si no reinicia el nivel.
    private void checkLevelEnd() {
        // The hurt flag drives the dying animation. A life is lost only after dead.
        if (collisionListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // Lives are reset to the starting count before GameOverScreen, so the next
                    // game starts full.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    dispose();
                    if (kids.size() > 0) {
                        kids.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                    return;
                } else {
                    if (bossMusic.isPlaying()) bossMusic.stop();
                    stopMusic();
                    dispose();
                    if (kids.size() > 0) {
                        kids.clear();
                    }
                    // A retry builds a fresh screen, which resets groupIndex and rebuilds the
                    // world.
                    game.setScreen(new LevelScreen(game));
                }
            }
        }
    }

    @Override
    public void render(float deltaTime) {
        super.render(deltaTime);
        // elapsedTicks counts render calls, not physics steps, so its pace follows the frame rate.
        elapsedTicks++;
        // Input is applied before the physics step so that this frame's movement is simulated.
        updateControls();
        stepPhysics();
        stage.act();
        OrthographicCamera camera = (OrthographicCamera) stage.getCamera();

        mapRenderer.setView(camera);
        mapRenderer.render();
        stage.draw();

        // checkLevelEnd sets the dying flag whenever the player is hurt. So after it disposes the
        // screen, the isDying check below skips the level logic for that frame.
        checkLevelEnd();

        if (!player.isDying()) {
            // turnKidIntoZombie runs before handleZombieEnd and reviveZombies, so a zombie made
            // this frame is already in the list they scan.
            turnKidIntoZombie();
            handleZombieEnd();
            reviveZombies();
            maybeSpawnTrap();
        }
    }

    public void turnKidIntoZombie() {
        Vector2 kidPosition;
        // At most one disabled kid is converted per call. The break is required because
        // kids.remove inside this for-each would otherwise throw ConcurrentModificationException
        // on the next iteration.
        for (Enemy kid : kids) {
            if (kid.disabled) {
                kidPosition = kid.getBody().getPosition();
                kid.destroyBody();
                kid.addAction(Actions.removeActor());

                if (kid.getName().compareTo("chica") != 0) {
                    zombieSprite = new ZombieActor(world, collisionListener, kidPosition, boyRegion, boyWideRegion, boyThirdRegion, assets, 6f, 1.5f);
                    zombieSprite.setName("chico");
                } else {
                    zombieSprite = new ZombieActor(world, collisionListener, kidPosition, girlRegion, girlWideRegion, girlThirdRegion, assets, 6f, 1.5f);
                    zombieSprite.setName("chica");
                }

                zombies.add(zombieSprite);
                stage.addActor(zombieSprite);

                if (kid != null) {
                    kids.remove(kid);
                }

                // Every remaining kid's disabled flag is cleared, so another kid disabled in the
                // same frame is not converted on a later call.
                for (Enemy k : kids) {
                    k.disabled = false;
                }
                break;
            }
        }
    }

}
