/*
 * Runs one platform level. The constructor loads sounds and textures, then builds the stage, the
 * Box2D world, the player, six walking enemies and the map's collision bodies, and later steps use
 * what earlier ones made. Each render counts a frame, applies input, advances physics at a fixed
 * 1/60 s step and draws the map and stage. It then moves enemies through a cycle: a disabled
 * walker becomes a falling ZombieActor, a revived one becomes a walker again, and one marked
 * hitByPang is removed. After enough frames a boss appears, and once ZombieActor.groupIndex
 * reaches coffinTarget the boss goes, coffins appear and the next level loads; a fatal hit instead
 * restarts this screen or ends the game, and every such path disposes the screen before switching.
 */
package com.elratec.halloweenzombie.level4;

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

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The per-frame steps called from render share these fields; walker, fallingZombie, spawnPosition
 * and coffin only hold the last object made and are overwritten on each later call.
 */
public class Level17Screen extends BaseScreen {

    //GENERAL
    private com.elratec.halloweenzombie.control.Hud controls;
    /**
     * Built as an ExitStage in createStage, given input in show and disposed in dispose.
     */
    public Stage stage;
    private World world;
    /**
     * Field initialisers run right after super(game) returns, so the asset manager is ready before
     * any load step in the constructor body.
     */
    private final AssetManager assets = game.getAssets();
    /**
     * Frame count after which spawnPowerUp may add the boss; at 60 frames a second, 3450 frames is
     * 57.5 seconds.
     */
    private final int bossSpawnFrame = 3450;
    /**
     * This equals the six spawn points, so there is one coffin per point. When
     * ZombieActor.groupIndex reaches it, the boss is removed and the coffins come out.
     */
    private final int coffinTarget = 6;
    /**
     * fallSpeed and bounceSpeed are passed to every ZombieActor made in convertFallenActors.
     */
    private final float fallSpeed = 6.0f;
    private final float bounceSpeed = 1.5f;

    //enemigos que caen
    private LinkedList<Enemy> walkers = new LinkedList<>();
    /**
     * Falling ZombieActors made from disabled walkers; removeDeadZombies and liftFallenActors take
     * entries out of it.
     */
    private LinkedList<ZombieActor> fallenZombies = new LinkedList<>();
    /**
     * Holds one entry for each walker placed in createSpawnPoints; spawnCoffins later puts a
     * coffin on each entry.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<>();
    /**
     * Coffins still on the stage; removeFinishedCoffins drops each one once it is dead.
     */
    private LinkedList<Coffin> coffins = new LinkedList<>();

    //JUGADOR
    private Texture ninjaTexture;
    public Player player;
    /**
     * Start position in physics units; y 1.7 is just above the 1.4 line below which
     * keepBodiesInBounds moves the player to the top.
     */
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;

    //IMAGENES
    private Texture spritesheetTwo;
    private Texture spritesheet;


    //SONIDOS Y MUSICA
    Music levelMusic;
    private Music calabazaMusic;
    private Sound shotSound;

    //BOX2D
    private Box2DDebugRenderer debugRenderer;
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Matrix4 cameraMatrix;
    private com.elratec.halloweenzombie.control.CollisionListener contactListener;

    //MEDIDAS O DIMENSIONES
    private float physicsAccumulator = 0;
    /**
     * Passed to the controls Hud built in createWorld.
     */
    private final String levelName = "17 1-2";
    /**
     * Loaded in createWorld; its layers become physics bodies in loadTileLayers.
     */
    private final String mapPath = "gfx/tmx/level17/level17_1.tmx";
    private final int levelNumber = 16;
    /**
     * Handed to LoadingScreen when removeDeadZombies ends the level.
     */
    private final String nextLevel = "level17_2";
    private final String historyKey = "historialevel16";

    /**
     * Filled in createPlayer and passed to the Player.
     */
    private TextureRegion[] playerFrames;
    private TextureRegion[] boyFrames = new TextureRegion[2];
    private TextureRegion[] girlFrames = new TextureRegion[2];
    private TextureRegion[] screwFrames = new TextureRegion[2];
    private Vector2 spawnPosition;
    private TextureRegion girlStand, girlWalk;
    private TextureRegion boyStand, boyWalk;
    private TextureRegion screwStand, screwWalk;
    private TextureRegion girlFall, smallBoyFrame, coffinFrame;
    private TextureRegion coffinOpened, coffinClosed;

    /**
     * The boss while it is on the stage; removeDeadZombies sets it back to null when it removes
     * the boss.
     */
    public Boss powerUp = null;
    private Hud extraHandler;
    private TextureRegion bossRegion;
    private final String coffinName = "ataud";
    /**
     * Frames counted from the moment the coffins appear, after which the level ends even if some
     * coffins are still closed.
     */
    private final int bonusThreshold = 1500;
    /**
     * Raised once per render and reset to zero by spawnCoffins, so it first times the boss and
     * then the coffin phase.
     */
    private int elapsedFrames = 0;
    /**
     * Counted once for each coffin that removeFinishedCoffins finds dead and removes.
     */
    private int coffinsOpened = 0;
    /**
     * Filled in createSpawnPoints; liftFallenActors also passes it for revived "chica" walkers.
     */
    private int[] boyFrameCounts = new int[2];
    private int[] screwFrameCounts = new int[2];

    private boolean started = false;
    //para la level animaciones de spawn
    private Enemy walker;
    /**
     * Set by liftFallenActors to the kind being revived and passed to Enemy as its character name.
     */
    private String spawnKind = "";
    /**
     * Cleared by PauseQuitDialog when its result is not "true"; while it is set, removeDeadZombies
     * does not leave the level.
     */
    boolean dialogOpen = false;
    /**
     * Only ever set to true here, so the boss appears at most once per screen even after powerUp
     * is set back to null.
     */
    private boolean bossSpawned = false;
    private ZombieActor fallingZombie;
    /**
     * Being non-null after the first coffin is made is what stops spawnCoffins from creating the
     * set again.
     */
    Coffin coffin = null;
    private ZombieGame zombieGame;

    Skin skin;
    I18NBundle bundle;
    /**
     * The build order matters: createWorld needs the stage for the controls and camera,
     * createPlayer needs the world, contact listener and controls, and createSpawnPoints needs the
     * player.
     */
    public Level17Screen(ZombieGame game) {
        super(game);
        this.zombieGame = game;
        // Continuous rendering is turned on here because PauseQuitDialog switches it off before
        // going to the game-over screen.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static and outlives this screen. Losing a life builds a new
        // Level17Screen, so the count must start from zero again or it would carry over toward
        // coffinTarget.
        ZombieActor.groupIndex = 0;
        //carga sonidos
        loadSounds();
        //carga texturas
        loadTextures();
        //agrega el tablero de juego
        createStage();
        //crea physics world
        createWorld();
        //crea el player
        createPlayer();
        //crea puntos de aparicion
        createSpawnPoints();
        //carga capas de tiled
        loadTileLayers();
    }

    /**
     * Called every frame once groupIndex reaches coffinTarget. The null check means coffins are
     * created only on the first call, and elapsedFrames is reset then so bonusThreshold times the
     * coffin phase; later calls only update opened coffins through removeFinishedCoffins.
     */
    private void spawnCoffins() {
        if (this.coffin == null) {
            this.elapsedFrames = 0;
            for (Vector2 location : spawnPoints) {
                // Uses the closed and open regions cut in createPlayer, so that method must have
                // run first.
                coffin = new Coffin(coffinName, world, location, coffinClosed, coffinOpened, assets);
                coffin.setName(coffinName);
                this.coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        removeFinishedCoffins();
    }

    /**
     * Places two "chico" walkers on the upper row facing opposite ways and four "tornillos"
     * walkers lower down. Each position is also stored in spawnPoints, so the six coffins later
     * appear at the same places, and a new Vector2 is made before each call so no two walkers
     * share one.
     */
    private void createSpawnPoints() {
        this.boyFrameCounts[0] = 15;
        this.boyFrameCounts[1] = 10;
        // Regions are x, y, width and height in pixels of the sheet; entries [0] and [1] of each
        // frames array pair with entries [0] and [1] of its frame counts.
        TextureRegion inactive = new TextureRegion(this.spritesheet, 0, 0, 1024, 82);
        TextureRegion active = new TextureRegion(this.spritesheet, 0, 82, 1024, 124);
        this.boyFrames[0] = inactive;
        this.boyFrames[1] = active;
        this.spawnPosition = new Vector2(1.78f, 6.45f);
        // The inactive argument is true only for the two upper walkers; the speed sign matches the
        // direction, -1.5 with "izquierda" and 1.5 with "derecha".
        this.spawnWalker(this.world, this.player, this.contactListener, this.spawnPosition, true, 0f, 0f, "izquierda", boyFrames, false, "chico", -1.5f, this.boyFrameCounts, false);
        spawnPoints.add(this.spawnPosition);
        this.spawnPosition = new Vector2(3.7f, 6.45f);
        this.spawnWalker(this.world, this.player, this.contactListener, this.spawnPosition, true, 0f, 0f, "derecha", boyFrames, false, "chico", 1.5f, this.boyFrameCounts, false);
        spawnPoints.add(this.spawnPosition);
        this.screwFrameCounts[0] = 6;
        this.screwFrameCounts[1] = 12;
        inactive = new TextureRegion(this.spritesheetTwo, 0, 0, 1024, 171);
        active = new TextureRegion(this.spritesheetTwo, 0, 171, 1024, 85);
        this.screwFrames[0] = inactive;
        this.screwFrames[1] = active;
        this.spawnPosition = new Vector2(6.0f, 2.0f);
        this.spawnWalker(this.world, this.player, this.contactListener, this.spawnPosition, false, 0f, 0f, "izquierda", screwFrames, false, "tornillos", -1.5f, this.screwFrameCounts, false);
        spawnPoints.add(this.spawnPosition);
        this.spawnPosition = new Vector2(6.7f, 3.0f);
        this.spawnWalker(this.world, this.player, this.contactListener, this.spawnPosition, false, 0f, 0f, "izquierda", screwFrames, false, "tornillos", -1.5f, this.screwFrameCounts, false);
        spawnPoints.add(this.spawnPosition);
        this.spawnPosition = new Vector2(5.3f, 2.0f);
        this.spawnWalker(this.world, this.player, this.contactListener, this.spawnPosition, false, 0f, 0f, "izquierda", screwFrames, false, "tornillos", -1.5f, this.screwFrameCounts, false);
        spawnPoints.add(this.spawnPosition);
        this.spawnPosition = new Vector2(4.6f, 3.0f);
        this.spawnWalker(this.world, this.player, this.contactListener, this.spawnPosition, false, 0f, 0f, "izquierda", screwFrames, false, "tornillos", -1.5f, this.screwFrameCounts, false);
        spawnPoints.add(this.spawnPosition);
    }

    /**
     * MapPhysics.initShapes and disposeShapes must bracket all the creation calls. Each call
     * builds bodies from the layer named by the tag and gives them that same tag; only the stops
     * layer passes true as the last argument, and the ground layer is read twice, once for
     * rectangles and once for polylines.
     */
    private void loadTileLayers() {
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * The name set here is what convertFallenActors compares to choose the falling sprite, and
     * keeping the walker in walkers lets keepBodiesInBounds, convertFallenActors and dispose reach
     * it.
     */
    private void spawnWalker(World world, Player player, CollisionListener contactListener, Vector2 position, boolean inactive, float velocityX, float velocityY, String direction, TextureRegion[] frames, boolean isZombie, String characterName, float speed, int[] frameCounts, boolean reversed) {
        this.walker = new Enemy(assets, stage, world, player, contactListener, position, velocityX, velocityY, direction, frames, isZombie, speed, frameCounts, reversed, characterName);
        this.walker.setName(characterName);
        this.walkers.add(this.walker);
        stage.addActor(this.walker);
    }


    /**
     * While the listener reports the player hurt, the player is paused and set dying on every
     * frame; a life is taken only once player.dead is set. With no lives left the game-over screen
     * follows, otherwise the level restarts, and both paths dispose this screen first, so render
     * must stop after this call.
     */
    private void checkLevelEnd() {
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // Player.lives is static, so it is reset to
                    // ZombieGame.initialLives before the game ends.
                    Player.lives = ZombieGame.initialLives;
                    releaseAudio();
                    dispose();
                    if (walkers.size() > 0) {
                        walkers.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    releaseAudio();
                    dispose();
                    if (walkers.size() > 0) {
                        walkers.clear();
                    }
                    // A fresh screen rebuilds every walker and restarts the boss timer from zero.
                    game.setScreen(new Level17Screen(game));
                }
            }
        }
    }

    /**
     * AssetManager.get throws if an asset is not loaded yet, so the sheets and the bundle must
     * already be loaded before this screen is built. Each stand and walk pair starts at the same
     * corner, and the walk region is twice as wide.
     */
    private void loadTextures() {
        this.spritesheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        this.spritesheetTwo = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        this.ninjaTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        this.spritesheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.spritesheetTwo.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.ninjaTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.bundle = assets.get("location/bundle", I18NBundle.class);
        this.girlStand = new TextureRegion(this.spritesheet, 0, 533, 128, 128);
        this.girlWalk = new TextureRegion(this.spritesheet, 0, 533, 256, 128);
        this.boyStand = new TextureRegion(this.spritesheet, 0, 405, 128, 128);
        this.boyWalk = new TextureRegion(this.spritesheet, 0, 405, 256, 128);
        this.screwStand = new TextureRegion(this.spritesheetTwo, 0, 640, 128, 128);
        this.screwWalk = new TextureRegion(this.spritesheetTwo, 0, 640, 256, 128);
        this.smallBoyFrame = new TextureRegion(this.spritesheet, 0, 661, 128, 128);
        this.girlFall = new TextureRegion(this.spritesheet, 128, 661, 128, 128);
        this.coffinFrame = new TextureRegion(this.spritesheetTwo, 0, 768, 128, 128);
    }

    /**
     * StretchViewport keeps a fixed 800 by 928 world and stretches it to any window shape;
     * ExitStage is given this screen.
     */
    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        this.stage = new ExitStage(this, new StretchViewport(800.0f, 928.0f));
    }

    /**
     * The frame time is capped at 0.25 s and added to the accumulator, and at most one 1/60 s
     * world step runs per call. For example, 0.02 s frames give 0.02, one step, 0.00333 left; then
     * 0.02333, one step, 0.00667 left, so any surplus carries on to later frames.
     */
    private void stepPhysics() {
        float delta = Gdx.graphics.getDeltaTime();

        physicsAccumulator += Math.min(delta, 0.25f);

        if (physicsAccumulator >= 0.016666668f) {
            physicsAccumulator -= 0.016666668f;
            world.step(0.016666668f, 6, 2);
        }
    }

    /**
     * Cuts the player strips and also the boss and coffin regions from the ninja sheet;
     * spawnPowerUp and spawnCoffins read those fields, so this must run before either.
     */
    private void createPlayer() {
        this.player = null;
        TextureRegion walkFrame = new TextureRegion(this.ninjaTexture, 0, 0, 768, 64);
        TextureRegion shootWalk = new TextureRegion(this.ninjaTexture, 0, 64, 512, 64);
        TextureRegion fallFrame = new TextureRegion(this.ninjaTexture, 0, 128, 512, 64);
        TextureRegion shootFrame = new TextureRegion(this.ninjaTexture, 0, 192, 256, 64);
        TextureRegion winFrame = new TextureRegion(this.ninjaTexture, 0, 576, 512, 64);
        TextureRegion handsFrame = new TextureRegion(this.ninjaTexture, 0, 256, 64, 64);
        TextureRegion bossFrame = new TextureRegion(this.ninjaTexture, 64, 256, 192, 64);
        TextureRegion coffinClosedFrame = new TextureRegion(this.ninjaTexture, 0, 448, 64, 64);
        TextureRegion coffinOpenedFrame = new TextureRegion(this.ninjaTexture, 0, 512, 64, 64);
        this.bossRegion = bossFrame;
        this.coffinClosed = coffinClosedFrame;
        this.coffinOpened = coffinOpenedFrame;
        // Seven slots; slot 5 is not assigned here.
        this.playerFrames = new TextureRegion[7];
        this.playerFrames[0] = shootFrame;
        this.playerFrames[1] = walkFrame;
        this.playerFrames[2] = shootWalk;
        this.playerFrames[3] = fallFrame;
        this.playerFrames[4] = handsFrame;
        this.playerFrames[6] = winFrame;
        Vector2 spawn = new Vector2(this.playerStartX, this.playerStartY);
        this.player = new Player(this.world, this.contactListener, this.stage, this.playerFrames, spawn, true, this.controls, false, this.assets);
        this.stage.addActor(this.player);
    }

    /**
     * Builds the controls Hud and the tiled map as well as the physics world; the Hud and camera
     * matrix need the stage, so createStage runs first. Gravity is -10 in y, bodies may sleep, and
     * the contact listener set here is what checkLevelEnd and handleInput ask whether the player
     * is hurt.
     */
    private void createWorld() {
        this.controls = new com.elratec.halloweenzombie.control.Hud(this.stage, this.assets, this.levelName, com.elratec.halloweenzombie.control.Hud.loadScore(), this.ninjaTexture);
        this.mapLoader = new TmxMapLoader();
        this.tiledMap = this.mapLoader.load(this.mapPath);
        this.mapRenderer = new OrthogonalTiledMapRenderer(this.tiledMap);
        this.cameraMatrix = new Matrix4(this.stage.getCamera().combined);
        this.cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);
        this.debugRenderer = new Box2DDebugRenderer();
        // SHAPE_STATIC is a static Color on Box2DDebugRenderer, so this sets red for every
        // instance.
        this.debugRenderer.SHAPE_STATIC.set(1.0f, 0.0f, 0.0f, 1.0f);
        this.world = new World(new Vector2(0.0f, -10.0f), true);
        this.contactListener = new com.elratec.halloweenzombie.control.CollisionListener();
        this.world.setContactListener(this.contactListener);
    }

    /**
     * Moves bodies that leave the level. A player below y 1.4 reappears at y 8.5 falling at 0.6,
     * and one past x 0 or x 8 appears on the other side with its velocity kept; each move goes
     * through setTransform, since editing the Vector2 from getPosition alone does not move the
     * body.
     */
    private void keepBodiesInBounds() {
        Vector2 worldCenter = Vector2.Zero;
        if (this.player.getBodyY() < 1.4f) {
            Vector2 bodyPosition = this.player.getBody().getPosition();
            bodyPosition.y = 8.5f;
            this.player.getBody().setTransform(bodyPosition.x, bodyPosition.y, 0.0f);
            this.player.getBody().setLinearVelocity(this.player.getBody().getLinearVelocity().x, -0.6f);
        }
        // A player at x -0.1 is placed at 8.0, and the next test, x > 8, is false for exactly 8,
        // so it is not sent back in the same call.
        if (this.player.getBodyX() < 0.0f) {
            Vector2 bodyPosition = this.player.getBody().getPosition();
            bodyPosition.x = 8;
            this.player.getBody().setTransform(bodyPosition.x, bodyPosition.y, 0.0f);
            this.player.getBody().setLinearVelocity(this.player.getBody().getLinearVelocity().x, this.player.getBody().getLinearVelocity().y);
        }
        if (this.player.getBodyX() > 8.0f) {
            Vector2 bodyPosition = this.player.getBody().getPosition();
            bodyPosition.x = 0.0f;
            this.player.getBody().setTransform(bodyPosition.x, bodyPosition.y, 0.0f);
            this.player.getBody().setLinearVelocity(this.player.getBody().getLinearVelocity().x, this.player.getBody().getLinearVelocity().y);
        }
        // Only the first walker found below 1.4 is moved per call, to y 8.5 with downward speed
        // 1.5; any others wait for later frames.
        for (Enemy zombie : walkers) {
            Vector2 bodyPosition = zombie.getBody().getPosition();
            if (bodyPosition.y < 1.4f) {
                bodyPosition.y = 8.5f;
                zombie.getBody().setTransform(bodyPosition.x, bodyPosition.y, 0.0f);
                zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    /**
     * Each file is queued and loaded synchronously with finishLoading only if the manager does not
     * already hold it. pang.ogg is loaded but not read here, and calabaza.ogg is loaded again by
     * each new screen because releaseAudio unloads it.
     */
    private void loadSounds() {
        //sonido disparo
        if (!this.assets.isLoaded("sounds/sfx/shot.ogg")) {
            this.assets.load("sounds/sfx/shot.ogg", Sound.class);
            this.assets.finishLoading();
        }
        if (!this.assets.isLoaded("sounds/sfx/pang.ogg")) {
            this.assets.load("sounds/sfx/pang.ogg", Sound.class);
            this.assets.finishLoading();
        }
        //musica nivel
        if (!this.assets.isLoaded("sounds/music/level.ogg")) {
            this.assets.load("sounds/music/level.ogg", Music.class);
            this.assets.finishLoading();
        }
        if (!this.assets.isLoaded("sounds/music/calabaza.ogg")) {
            this.assets.load("sounds/music/calabaza.ogg", Music.class);
            this.assets.finishLoading();
        }
        //asigna sonidos
        this.shotSound = this.assets.get("sounds/sfx/shot.ogg", Sound.class);
        this.levelMusic = this.assets.get("sounds/music/level.ogg", Music.class);
        this.levelMusic.setLooping(true);
        this.calabazaMusic = this.assets.get("sounds/music/calabaza.ogg", Music.class);
        this.calabazaMusic.setLooping(true);
    }

    /**
     * The boss is added once, after bossSpawnFrame frames and only while groupIndex has not yet
     * reached coffinTarget. Its arrival starts the looping calabaza music, which removeDeadZombies
     * stops when it removes the boss.
     */
    private void spawnPowerUp() {
        if (!this.bossSpawned && this.elapsedFrames > this.bossSpawnFrame && ZombieActor.groupIndex != this.coffinTarget) {
            // The contains check compares by identity, so it is false while powerUp is null.
            if (!this.stage.getActors().contains(this.powerUp, true)) {
                Vector2 spawnPosition = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);

                Boss powerUp = new Boss(this.world, this.contactListener, spawnPosition, this.bossRegion, this.assets, this.player);
                this.powerUp = powerUp;
                this.stage.addActor(this.powerUp);
                this.bossSpawned = true;
                this.calabazaMusic.play();
            }
        }
    }

    /**
     * Unloads only calabaza.ogg from the shared manager, so level.ogg stays loaded for the next
     * screen; both tracks are stopped. The game-over and restart paths and PauseQuitDialog call
     * this, while the next-level path in removeDeadZombies stops the music itself.
     */
    final void releaseAudio() {
        this.assets.unload("sounds/music/calabaza.ogg");
        if (this.levelMusic.isPlaying()) {
            this.levelMusic.stop();
        }
        if (this.calabazaMusic.isPlaying()) {
            this.calabazaMusic.stop();
        }
    }

    /**
     * Movement, jump and shot are all ignored while the listener reports the player hurt.
     */
    public void handleInput() {
        if (!this.contactListener.getPlayerHurt()) {
            if (controls.isRightHeld()) {
                this.player.moveRight();
            }
            if (controls.isLeftHeld()) {
                this.player.moveLeft();
            }
            if (controls.isJumpPressed()) {
                this.player.jump();
            }
            if (controls.isJumpAltPressed()) {
                // The shot flag is cleared only when a shot fires, and a shot fires only when the
                // player is not already shooting.
                if (!this.player.shooting) {
                    controls.clearJumpAltPressed();
                    this.player.shoot();
                    shotSound.play();
                }
            }
        }
    }

    /**
     * Frees the map and renderer, then destroys the bodies of the player, boss, walkers and
     * coffins before world.dispose, since bodies cannot be destroyed once their world is gone.
     * Callers clear walkers after this returns.
     */
    @Override
    public void dispose() {
        super.dispose();
        this.mapLoader = null;
        if (this.tiledMap != null) {
            this.tiledMap.dispose();
        }
        if (this.mapRenderer != null) {
            this.mapRenderer.dispose();
        }
        if (this.player != null) {
            this.player.destroyBody();
        }
        if (this.powerUp != null) {
            this.powerUp.removeBody();
        }
        for (Enemy zombie : this.walkers) {
            zombie.destroyBody();
        }
        for (Coffin coffin : this.coffins) {
            coffin.destroy();
        }
        if (this.extraHandler != null) {
            this.extraHandler.destroy();
        }
        for (Actor actor : this.stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        if (this.skin != null) {
            this.skin.dispose();
        }
        if (this.debugRenderer != null) {
            this.debugRenderer.dispose();
        }
        if (this.world != null) {
            this.world.dispose();
        }
        // The score is submitted through ZombieGame.services only on Android.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.submitScore(com.elratec.halloweenzombie.control.Hud.getScore());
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
     * Removes at most one fallen zombie per call, and only one that was hitByPang. Pending zombies
     * not hit that way are destroyed and marked finished but stay in the list. Once groupIndex
     * equals coffinTarget, the boss goes and the coffins appear. The next level then loads after
     * bonusThreshold frames, or when coffinsOpened reaches coffinTarget, unless a dialog is open.
     */
    public void removeDeadZombies() {
        ZombieActor removableZombie = null;
        for (ZombieActor zombie : this.fallenZombies) {
            // A pending zombie is destroyed and marked finished on every call even when it is not
            // removed; since this runs before liftFallenActors in render, finished keeps it from
            // being revived in that frame.
            if (zombie.pendingRemoval) {
                zombie.destroy();
                zombie.finished = true;
                if (zombie.hitByPang) {
                    zombie.removeBody();
                    zombie.addAction(Actions.removeActor());
                    removableZombie = zombie;
                    // The break limits removal to one zombie per call, and the list is changed
                    // only after the loop.
                    break;
                }
            }
        }
        if (removableZombie != null) {
            this.fallenZombies.remove(removableZombie);
        }
        // Checked every frame; the null check on powerUp makes the boss removal happen once, while
        // spawnCoffins runs on each call.
        if (ZombieActor.groupIndex == this.coffinTarget) {
            if (this.powerUp != null) {
                this.powerUp.removeBody();
                this.powerUp.addAction(Actions.removeActor());
                this.powerUp = null;
                if (this.calabazaMusic.isPlaying()) {
                    this.calabazaMusic.stop();
                }
            }
            this.spawnCoffins();
            // With elapsedFrames reset when the coffins appeared, at 60 frames a second the level
            // ends 1500 / 60 = 25 s later, or as soon as all six coffins are open.
            if (this.elapsedFrames > this.bonusThreshold || coffinsOpened == this.coffinTarget) {
                if (!this.dialogOpen) {
                    if (this.calabazaMusic.isPlaying()) {
                        this.calabazaMusic.stop();
                    }
                    if (this.levelMusic.isPlaying()) {
                        this.levelMusic.stop();
                    }
                    // dispose runs before setScreen, and render checks disposed after this call
                    // and returns.
                    dispose();
                    if (walkers.size() > 0) {
                        walkers.clear();
                    }
                    game.setScreen(new LoadingScreen(game, this.nextLevel));
                }
            }
        }
    }

    /**
     * Input is read before the physics step, the stage acts before drawing, and checkLevelEnd runs
     * only after drawing. The enemy cycle is skipped while the player is dying.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        // One count per render call; the boss and coffin timers count these frames, not seconds.
        this.elapsedFrames ++;
        handleInput();
        stepPhysics();
        this.stage.act();
        this.mapRenderer.setView((OrthographicCamera) stage.getCamera());
        this.mapRenderer.render();
        this.stage.draw();
        checkLevelEnd();
        // checkLevelEnd may have disposed the screen and switched away; returning here keeps the
        // freed world and stage from being used.
        if (this.disposed) {
            return;
        }
        keepBodiesInBounds();
        if (!this.player.isDying()) {
            convertFallenActors();
            removeDeadZombies();
            if (this.disposed) {
                return;
            }
            liftFallenActors();
            spawnPowerUp();
        }
    }

    /**
     * Only the screen size is set; the viewport keeps its 800 by 928 world size.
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
     * Turns at most one disabled walker per frame into a falling ZombieActor at the same spot,
     * choosing stand, walk and fall regions by the walker's name.
     */
    public void convertFallenActors() {
        for (Enemy zombie : walkers) {
            if (zombie.disabled) {
                // The position is read while the body still exists, before destroyBody.
                Vector2 fallPosition = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());
                if (zombie.getName().compareTo("chica") == 0) {
                    this.fallingZombie = new ZombieActor(this.world, this.contactListener, fallPosition, this.girlStand, this.girlWalk, this.girlFall, this.assets, this.fallSpeed, this.bounceSpeed);
                    this.fallingZombie.setName("chica");
                } else if (zombie.getName().compareTo("chico") == 0) {
                    this.fallingZombie = new ZombieActor(this.world, this.contactListener, fallPosition, this.boyStand, this.boyWalk, this.smallBoyFrame, this.assets, this.fallSpeed, this.bounceSpeed);
                    this.fallingZombie.setName("chico");
                } else if (zombie.getName().compareTo("tornillos") == 0) {
                    this.fallingZombie = new ZombieActor(this.world, this.contactListener, fallPosition, this.screwStand, this.screwWalk, this.coffinFrame, this.assets, this.fallSpeed, this.bounceSpeed);
                    this.fallingZombie.setName("tornillos");
                }
                this.fallenZombies.add(this.fallingZombie);
                stage.addActor(this.fallingZombie);
                if (zombie != null) {
                    this.walkers.remove(zombie);
                }
                // Every remaining walker is set back to not disabled, so any other walker disabled
                // in this frame is not converted.
                Iterator<Enemy> iterator = this.walkers.iterator();
                while (iterator.hasNext()) {
                    zombie = iterator.next();
                    zombie.disabled = false;
                }
                // The break is required: walkers was changed inside this for-each, and going on
                // would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Input goes to the stage, and the Android back key is caught instead of closing the app;
     * level music starts here rather than in the constructor.
     */
    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(this.stage);
        Gdx.input.setCatchBackKey(true);
        this.levelMusic.play();
    }

    /**
     * Each hit coffin is launched and marked caught on every call until it is dead; only the first
     * dead one found is removed and counted per call, and the list changes after the loop.
     * coffinsOpened reaching coffinTarget ends the level in removeDeadZombies.
     */
    public void removeFinishedCoffins() {
        Coffin openedCoffin = null;
        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    openedCoffin = coffin;
                    coffinsOpened++;
                    break;
                }
            }
        }
        if (openedCoffin != null) {
            coffins.remove(openedCoffin);
        }
    }

    /**
     * Turns every revived zombie that is not finished back into a walker with direction
     * "movimientolibre" at its current spot, choosing frames by name. Converted zombies are
     * gathered and removed after the loop, so the list is not changed while it is being iterated.
     */
    public void liftFallenActors() {
        LinkedList<ZombieActor> finishedZombies = new LinkedList<>();
        for (ZombieActor zombie : fallenZombies) {
            if (zombie.revived && !zombie.finished) {
                Vector2 revivePosition = zombie.getBody().getPosition();
                zombie.removeBody();
                zombie.remove();
                if (zombie.getName().compareTo("chica") == 0) {
                    this.spawnKind = "chica";
                    // A revived "chica" uses girlFrames with boyFrameCounts, speed 0 and reversed
                    // set, unlike the other two kinds.
                    this.walker = new Enemy(this.assets, this.stage, this.world, this.player, this.contactListener, revivePosition, 0f, 0f, "movimientolibre", this.girlFrames, true, 0f, boyFrameCounts, true, spawnKind);
                    this.walker.setName("chica");
                } else if (zombie.getName().compareTo("chico") == 0) {
                    this.spawnKind = "chico";
                    this.walker = new Enemy(this.assets, this.stage, this.world, this.player, this.contactListener, revivePosition, 0f, 0f, "movimientolibre", this.boyFrames, true, 1.0f, this.boyFrameCounts, false, spawnKind);
                    this.walker.setName("chico");
                } else if (zombie.getName().compareTo("tornillos") == 0) {
                    this.spawnKind = "tornillos";
                    this.walker = new Enemy(this.assets, this.stage, this.world, this.player, this.contactListener, revivePosition, 0f, 0f, "movimientolibre", this.screwFrames, true, 1.0f, this.screwFrameCounts, false, spawnKind);
                    this.walker.setName("tornillos");
                }
                this.walkers.add(this.walker);
                stage.addActor(this.walker);
                finishedZombies.add(zombie);
            } else {
                // Clearing finished here means the mark from removeDeadZombies lasts only one
                // frame and is set again next frame while the zombie is still pending.
                zombie.finished = false;
            }
        }
        this.fallenZombies.removeAll(finishedZombies);
    }
}
