/*
 * Runs one platform level: it builds the Box2D world from a Tiled map, places the player and six
 * walking enemies, and updates them every frame. Each render handles input, steps physics at a
 * fixed rate, draws, then checks for the player's death (restart or game over). It also rescues
 * fallen actors, turns disabled walkers into zombies and revived zombies back into walkers, and
 * spawns a boss late in the level. The walker, zombie and coffin lists and frameCount are shared
 * by these steps. Once ZombieActor.groupIndex reaches enemyCount, coffins appear at the spawn
 * points. The level then ends and moves to the menu when the coffin timer runs out or every coffin
 * is opened.
 */
package com.elratec.halloweenzombie.level6;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.control.CollisionListener;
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

public class LevelScreen extends BaseScreen {
    /**
     * Frames rendered before the boss may appear; at 60 frames per second 3450 frames is 57.5
     * seconds.
     */
    private final int coinThreshold = 3450;
    /**
     * Compared with ZombieActor.groupIndex to start the coffin phase and with coffinsOpened to
     * finish it; createSpawnPoints places six walkers and six spawn points, so six coffins appear.
     */
    private final int enemyCount = 6;
    /**
     * Speed and acceleration given to every ZombieActor created in convertWalkerToZombie.
     */
    private final float enemySpeed = 6.0f;
    private final float enemyAcceleration = 1.5f;
    private final float playerWidth = 0.7f;
    private final float playerHeight = 1.7f;
    /**
     * Passed to the control Hud when createWorld builds it.
     */
    private final String levelKey = "8";
    private final String tmxPath = "gfx/tmx/level8/level8_1.tmx";
    /**
     * Saved through ZombieGame.services.setScore when the level is cleared and the stored value is
     * 8 or lower.
     */
    private final int levelIndex = 8;
    /**
     * Level id and bundle key handed to the MenuScreen that follows a cleared level.
     */
    private final String nextLevelId = "level9_1";
    private final String nextLevelLabel = "historialevel9";
    private final String enemyName = "ataud";
    /**
     * Frame limit for the coffin phase: spawnCoffins resets frameCount to 0, so the level ends
     * 1500 frames (25 seconds at 60 fps) after the coffins appear even if some are unopened.
     */
    private final int scoreThreshold = 1500;
    /**
     * Boss actor; null until maybeSpawnNinja creates it and set back to null when updateZombies
     * removes it.
     */
    public Boss ninja;

    Skin skin;
    public Stage stage;
    /**
     * Last coffin created; once non-null it stops spawnCoffins from creating the set again.
     */
    Coffin coffin = null;
    I18NBundle bundle;
    public Player player;

    Music levelMusic;
    ZombieGame game;

    private World world;

    /**
     * Control Hud that supplies the held and pressed button states read by handleInput, and
     * carries the score.
     */
    private com.elratec.halloweenzombie.control.Hud controls;
    private CollisionListener contactHandler;
    private TextureRegion coffinAltRegion;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Matrix4 hudMatrix;
    private Vector2 spawnPos;
    private Box2DDebugRenderer debugRenderer;
    private com.elratec.halloweenzombie.actor.Hud overlay;

    /**
     * Never reset within a screen, so at most one boss appears per LevelScreen instance.
     */
    private boolean ninjaSpawned = false;

    private Sound shotSound;
    /**
     * Instance initializers run after super(game) returns, so game must already be set by the
     * BaseScreen constructor.
     */
    private final AssetManager assets = super.game.getAssets();
    private Texture zombieSheet;
    private Texture ninjaSheet;
    private TextureRegion girlWideRegion;
    private TextureRegion boyRegion;
    private TextureRegion[] zombieFrames;
    private TextureRegion coffinRegion;
    private Enemy walker;
    /**
     * Walking enemies currently in play; convertWalkerToZombie removes from it and
     * zombiesToWalkers adds to it.
     */
    private LinkedList<Enemy> walkers = new LinkedList<>();

    /**
     * Zombies created from disabled walkers, checked each frame by updateZombies and
     * zombiesToWalkers.
     */
    private LinkedList<ZombieActor> zombies = new LinkedList<>();
    /**
     * Positions of the six initial walkers, in creation order, reused as coffin positions by
     * spawnCoffins.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<>();
    private LinkedList<Coffin> coffins = new LinkedList<>();
    /**
     * Unstepped time carried between frames, always below one 1/60 s step after stepPhysics
     * returns.
     */
    private float accumulator = 0;
    private ZombieActor spawnedZombie;
    private TextureRegion boyWideRegion;
    private TextureRegion boyAltRegion;
    /**
     * Two-strip frame sets and their counts, shared by the initial walkers and by walkers rebuilt
     * in zombiesToWalkers.
     */
    private TextureRegion[] boyFrames = new TextureRegion[2];
    private TextureRegion[] girlFrames = new TextureRegion[2];
    private int[] animationFrames = new int[2];
    private TmxMapLoader mapLoader;
    private TextureRegion girlRegion;
    /**
     * Set by LevelStage while the exit dialog is open and cleared by ExitDialog on the other
     * answer; while true, updateZombies does not leave the level.
     */
    boolean exitPending;
    private boolean ninjaSpawnedFlag = false;
    private TextureRegion shotRegion;
    private TextureRegion girlAltRegion;
    /**
     * Incremented once per render; it gates the boss spawn and is reset when the coffins appear.
     */
    private int frameCount = 0;
    /**
     * Counted by updateCoffins; reaching enemyCount ends the level.
     */
    private int coffinsOpened = 0;
    /**
     * Looping track that starts with the boss and stops when the boss is removed or the level
     * ends.
     */
    private Music pumpkinMusic;
    private String pendingName = "";

    public LevelScreen(ZombieGame game) {
        super(game);
        exitPending = false;
        this.game = game;
        // Continuous rendering is switched on here; ExitDialog switches it off when leaving for
        // the game-over screen.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // Resets the shared counter that updateZombies compares with enemyCount, so a level
        // restarted after losing a life starts from zero.
        ZombieActor.groupIndex = 0;
        // Order matters: textures must be loaded before the regions cut from them, initUi builds
        // the stage whose camera createWorld reads, createWorld makes the world, controls and
        // contact listener the player needs, and createSpawnPoints hands that player to each
        // walker.
        loadSounds();
        loadTextures();
        initUi();
        createWorld();
        createPlayer();
        createSpawnPoints();
        loadMapObjects();
    }

    /**
     * Builds one coffin per spawn point the first time it runs, then processes hit coffins on
     * every call, including the first.
     */
    private void spawnCoffins() {
        if (coffin == null) {
            // Restarts the frame counter so scoreThreshold measures time since the coffins
            // appeared.
            frameCount = 0;
            for (Vector2 p : spawnPoints) {
                coffin = new Coffin(enemyName, world,
                        p, coffinRegion, coffinAltRegion, assets);
                coffin.setName(enemyName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }

        updateCoffins();
    }

    /**
     * Cuts the boy and girl strips from the zombie sheet (boy rows 0 to 206, girl rows 206 to 405)
     * and places six walkers: two boys at y 7.05, two girls at y 5.85 and two patrolling girls at
     * y 4.2 with bounds 2.0 to 3.7 and 4.3 to 6.0. A new Vector2 is made for each walker, so
     * reassigning spawnPos leaves earlier entries in spawnPoints unchanged.
     */
    private void createSpawnPoints() {
        TextureRegion boyTall = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion boyWide = new TextureRegion(zombieSheet, 0, 82, 1024, 124);

        animationFrames[0] = 15;
        animationFrames[1] = 10;

        boyFrames[0] = boyTall;
        boyFrames[1] = boyWide;

        spawnPos = new Vector2(1.0f, 7.05f);
        spawnWalker(world, player, contactHandler, spawnPos, true, 0.0f, 0.0f,
                "izquierda", boyFrames, false, "chico", -1.5f, animationFrames,
                false);
        spawnPoints.add(spawnPos);

        spawnPos = new Vector2(7.0f, 7.05f);
        spawnWalker(world, player, contactHandler, spawnPos, true, 0.0f, 0.0f,
                "derecha", boyFrames, false, "chico", 1.5f, animationFrames,
                false);
        spawnPoints.add(spawnPos);

        TextureRegion girlTall = new TextureRegion(zombieSheet, 0, 206, 1024, 71);
        TextureRegion girlShort = new TextureRegion(zombieSheet, 0, 277, 1024, 128);

        girlFrames[0] = girlTall;
        girlFrames[1] = girlShort;

        spawnPos = new Vector2(3.0f, 5.85f);
        spawnWalker(world, player, contactHandler, spawnPos, false, 0.0f, 0.0f,
                "izquierda", girlFrames, false, "chica", -1.5f, animationFrames,
                true);
        spawnPoints.add(spawnPos);

        spawnPos = new Vector2(5.0f, 5.85f);
        spawnWalker(world, player, contactHandler, spawnPos, false, 0.0f, 0.0f,
                "derecha", girlFrames, false, "chica", 1.5f, animationFrames,
                true);
        spawnPoints.add(spawnPos);

        spawnPos = new Vector2(3.7f, 4.2f);
        spawnWalker(world, player, contactHandler, spawnPos, false, 2.0f, 3.7f,
                "izquierda", girlFrames, false, "chica", 1.5f, animationFrames,
                true);
        spawnPoints.add(spawnPos);

        spawnPos = new Vector2(4.3f, 4.2f);
        spawnWalker(world, player, contactHandler, spawnPos, true, 4.3f, 6.0f,
                "derecha", girlFrames, false, "chica", 1.5f, animationFrames,
                true);
        spawnPoints.add(spawnPos);
    }

    /**
     * Creates static bodies from each tagged layer of the map, between MapPhysics.initShapes and
     * disposeShapes. The last argument is true only for the spikes and stops rectangles, and the
     * right column layer yields both rectangle and ellipse bodies.
     */
    private void loadMapObjects() {
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, tiledMap,
                ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap,
                ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap,
                ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap,
                ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap,
                ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap,
                ZombieGame.spikesTag, ZombieGame.spikesTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap,
                ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap,
                ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap,
                ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap,
                ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createEllipseBodies(world, tiledMap,
                ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Creates one Enemy, names it for the later "chica" checks, tracks it in walkers and adds it
     * to the stage; the walker field is left pointing at the newest one.
     */
    private void spawnWalker(World world,
                             Player player,
                             CollisionListener contactHandler, Vector2 spawnPosition,
                             boolean withinBounds, float patrolLeft, float patrolRight,
                             String behavior, TextureRegion[] frames,
                             boolean storesPath, String name, float acceleration,
                             int[] animationFrames, boolean flipFrames) {
        walker = new Enemy(this.assets, this.stage, world, player, contactHandler,
                spawnPosition, patrolLeft, patrolRight, behavior, frames, storesPath,
                acceleration, animationFrames, flipFrames, name);
        walker.setName(name);
        walkers.add(this.walker);
        stage.addActor(this.walker);
    }

    /**
     * While the contact listener reports the player hurt, the player is paused and marked dying on
     * every frame. Once the player is dead, a life is lost. With no lives left, the shared lives
     * count is reset and the game-over screen opens. Otherwise a new LevelScreen restarts the
     * level. Both branches dispose this screen, so render checks disposed right after this call.
     */
    private void checkLevelEnd() {
        if (this.contactHandler.getPlayerHurt()) {
            this.player.setPaused(true);
            this.player.setDying(true);
            if (this.player.dead) {
                this.player.loseLife();
                if (this.player.getLives() == 0) {
                    // Resets the shared player lives count before leaving for the game-over
                    // screen.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    this.dispose();
                    if (this.walkers.size() > 0) {
                        this.walkers.clear();
                    }
                    this.game
                            .setScreen(new GameOverScreen(this.game));
                } else {
                    if (pumpkinMusic.isPlaying()) {
                        pumpkinMusic.stop();
                    }
                    stopMusic();
                    this.dispose();
                    if (this.walkers.size() > 0) {
                        this.walkers.clear();
                    }
                    this.game.setScreen(new LevelScreen(this.game));
                }
            }
        }
    }

    /**
     * Needs both sprite sheets and the bundle already in the asset manager, because get does not
     * load them. The zombie cells are 128 by 128 with boys at y 405 and girls at y 533; each wide
     * region spans two cells from the same origin, and the alternate cells share row 661.
     */
    private void loadTextures() {
        this.zombieSheet = this.assets.get(
                "gfx/zombisprite/spritesheet.png",
                Texture.class);
        this.ninjaSheet = this.assets.get("gfx/ninja/spritesheet.png", Texture.class);
        this.zombieSheet.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        this.ninjaSheet.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        this.bundle = this.assets.get("location/bundle", I18NBundle.class);
        this.girlRegion = new TextureRegion(this.zombieSheet, 0, 533, 128,
                128);
        this.girlWideRegion = new TextureRegion(this.zombieSheet, 0, 533, 256,
                128);
        this.boyRegion = new TextureRegion(this.zombieSheet, 0, 405, 128, 128);
        this.boyWideRegion = new TextureRegion(this.zombieSheet, 0, 405, 256,
                128);
        this.boyAltRegion = new TextureRegion(this.zombieSheet, 0, 661, 128,
                128);
        this.girlAltRegion = new TextureRegion(this.zombieSheet, 128, 661, 128,
                128);
    }

    /**
     * The stage is a LevelStage over an 800 by 928 virtual area stretched to the window, so
     * keyDown can open the exit dialog.
     */
    private void initUi() {
        this.skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        this.stage = new LevelStage(this, new StretchViewport(
                800.0f, 928.0f));
    }

    // Fixed-step physics: whole 1/60 s world steps until less than one step remains
    private void stepPhysics() {
        float frameTime = Gdx.graphics.getDeltaTime();
        // Clamping to 0.25 s caps a stalled frame at 15 steps; a 0.04 s frame runs two steps and
        // carries about 0.0067 s.
        this.accumulator += Math.min(frameTime, 0.25f);
        while (this.accumulator >= (1 / 60f)) {
            this.accumulator -= (1 / 60f);
            // Six velocity and two position iterations per step.
            this.world.step((1 / 60f), 6, 2);
        }
    }

    /**
     * Cuts the player animations, shot strip and both coffin images from the ninja sheet; coffins
     * and the boss use these regions later, so this must run before spawnCoffins or
     * maybeSpawnNinja.
     */
    private void createPlayer() {
        this.player = null;
        TextureRegion playerIdle = new TextureRegion(this.ninjaSheet, 0, 0, 768, 64);
        TextureRegion playerRun = new TextureRegion(this.ninjaSheet, 0, 64, 512, 64);
        TextureRegion playerJump = new TextureRegion(this.ninjaSheet, 0, 128, 512, 64);
        TextureRegion playerMelee = new TextureRegion(this.ninjaSheet, 0, 192, 256, 64);
        TextureRegion playerRanged = new TextureRegion(this.ninjaSheet, 0, 576, 512, 64);
        TextureRegion playerFrame6 = new TextureRegion(this.ninjaSheet, 0, 256, 64, 64);
        this.shotRegion = new TextureRegion(this.ninjaSheet, 64, 256, 192, 64);
        this.coffinRegion = new TextureRegion(this.ninjaSheet, 0, 448, 64, 64);
        this.coffinAltRegion = new TextureRegion(this.ninjaSheet, 0, 512, 64, 64);
        // The player gets a seven-slot array; slot 5 is not filled here.
        this.zombieFrames = new TextureRegion[7];
        this.zombieFrames[0] = playerMelee;
        this.zombieFrames[1] = playerIdle;
        this.zombieFrames[2] = playerRun;
        this.zombieFrames[3] = playerJump;
        this.zombieFrames[4] = playerFrame6;
        this.zombieFrames[6] = playerRanged;
        Vector2 playerDims = new Vector2(0.7f, 1.7f);
        this.player = new Player(this.world, this.contactHandler,
                this.stage, this.zombieFrames, playerDims, true, this.controls, false, this.assets);
        this.stage.addActor(this.player);

    }

    /**
     * Builds the control Hud with the saved score, loads the Tiled map and its renderer, then
     * creates the world with gravity of -10 on y and sleeping bodies allowed. The
     * CollisionListener registered here supplies getPlayerHurt to handleInput and checkLevelEnd.
     */
    private void createWorld() {
        this.controls = new com.elratec.halloweenzombie.control.Hud(
                this.stage, this.assets, this.levelKey,
                com.elratec.halloweenzombie.control.Hud.loadScore(), this.ninjaSheet);
        this.mapLoader = new TmxMapLoader();
        this.tiledMap = this.mapLoader.load(this.tmxPath);
        this.mapRenderer = new OrthogonalTiledMapRenderer(this.tiledMap);
        // Copies the stage camera matrix and scales it by pixelsPerUnit, so it depends on initUi
        // having run.
        this.hudMatrix = new Matrix4(this.stage.getCamera().combined);
        this.hudMatrix.scale(ZombieGame.pixelsPerUnit,
                ZombieGame.pixelsPerUnit, 1.0f);
        this.debugRenderer = new Box2DDebugRenderer();
        this.debugRenderer.SHAPE_STATIC.set(1.0f, 0.0f, 0.0f, 1.0f);
        this.world = new World(new Vector2(0f, -10.0f), true);
        this.contactHandler = new CollisionListener();
        this.world.setContactListener(this.contactHandler);

    }

    // Cuando el jugador o el zombi quedan atorados actualizar
    private void resetStuckActors() {
        Vector2 actorPos = Vector2.Zero;
        // Any actor below y 1.4 is moved to y 8.5 at the same x, keeping its horizontal velocity
        // and falling slowly.
        if (this.player.getBodyY() < 1.4f) {
            actorPos = this.player.getBody()
                    .getPosition();
            // Forzar caida
            actorPos.y = 8.5f;
            this.player.getBody()
                    .setTransform(actorPos.x, actorPos.y, 0);
            float velocityY1 = -0.6f;
            this.player.getBody()
                    .setLinearVelocity(
                            this.player.getBody().getLinearVelocity().x,
                            velocityY1);
        }
        for (Enemy walker : walkers) {
            actorPos = walker.getBody().getPosition();
            if (actorPos.y < 1.4f) {
                // Forzar caida
                actorPos.y = 8.5f;
                walker.getBody().setTransform(actorPos.x, actorPos.y, 0);
                float velocityY2 = -1.5f;
                walker.getBody().setLinearVelocity(
                        walker.getBody().getLinearVelocity().x,
                        velocityY2);
                break;
            }
        }
    }

    /**
     * Loads each sound and track synchronously only if the asset manager lacks it, then fetches
     * them; both tracks loop.
     */
    private void loadSounds() {
        if (!this.assets.isLoaded("sounds/sfx/shot.ogg")) {
            this.assets.load("sounds/sfx/shot.ogg",
                    Sound.class);
            this.assets.finishLoading();
        }
        if (!this.assets.isLoaded("sounds/sfx/pang.ogg")) {
            this.assets.load("sounds/sfx/pang.ogg",
                    Sound.class);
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
        this.shotSound = this.assets.get(
                "sounds/sfx/shot.ogg", Sound.class);
        this.levelMusic = this.assets.get("sounds/music/level.ogg", Music.class);
        this.levelMusic.setLooping(true);
        this.pumpkinMusic = this.assets.get("sounds/music/calabaza.ogg", Music.class);
        this.pumpkinMusic.setLooping(true);
    }

    /**
     * Spawns the boss when all four hold: no boss yet in this screen, more than coinThreshold
     * frames rendered, the coffin phase not started, and no boss actor on the stage. For example,
     * at frame 3451 with groupIndex at 4, the boss appears at x = widthUnit / 10, y = 7.8, and the
     * pumpkin track starts.
     */
    private void maybeSpawnNinja() {
        if (!this.ninjaSpawned
                && this.frameCount > this.coinThreshold
                && ZombieActor.groupIndex != this.enemyCount
                && !this.stage.getActors().contains(this.ninja, true)) {
                Vector2 ninjaPos = new Vector2(
                        ZombieGame.widthUnit / 10f, 7.8f);
                ninja = new Boss(world, contactHandler,
                        ninjaPos, shotRegion, assets, this.player);
                stage.addActor(ninja);
                this.ninjaSpawned = true;
                pumpkinMusic.play();
        }
    }

    /**
     * Called before every screen change in this level and by ExitDialog.
     */
    final void stopMusic() {
        this.assets.unload("sounds/music/calabaza.ogg");

        if (this.levelMusic.isPlaying()) {
            this.levelMusic.stop();
        }

        if (this.pumpkinMusic.isPlaying()) {
            this.pumpkinMusic.stop();
        }
    }

    public void handleInput() {
        // Input is ignored while the player is hurt. Left and right are checked separately, so
        // both can act in one frame.
        if (!this.contactHandler.getPlayerHurt()) {

            if (controls.isRightHeld()) {
                player.moveRight();
            }
            if (controls.isLeftHeld()) {
                player.moveLeft();
            }

            if (controls.isJumpPressed()) {
                player.jump();
            }

            // The press flag is cleared as it is used, so one press fires one shot, and only while
            // no shot is in progress.
            if (controls.isJumpAltPressed() && !player.shooting) {
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Bodies are destroyed before world.dispose, which frees the world's native memory. Actors are
     * queued for removal before the stage is disposed.
     */
    @Override
    public void dispose() {
        super.dispose();
        this.mapLoader = null;
        if (tiledMap != null) {
            this.tiledMap.dispose();
        }
        if (this.mapRenderer != null) {
            this.mapRenderer.dispose();
        }
        if (this.player != null) {
            // Bodies of every tracked actor are destroyed here; actors are only scheduled for
            // removal, and stage.dispose then clears the stage.
            this.player.destroyBody();
        }
        if (this.ninja != null) {
            this.ninja.removeBody();
        }
        for (Enemy walker : walkers) {
            walker.destroyBody();
        }
        for (Coffin c : this.coffins) {
            c.destroy();
        }
        if (this.overlay != null) {
            this.overlay.destroy();
        }
        for (Actor actor : this.stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        // Runs after every tracked body is destroyed and after the stage is disposed.
        this.world.dispose();
        if (this.debugRenderer != null) {
            this.debugRenderer.dispose();
        }
        if (this.skin != null) {
            this.skin.dispose();
        }
        // The final score is submitted only on Android.
        switch (Gdx.app.getType()) {
        case Android:
            ZombieGame.services.submitScore(
                    com.elratec.halloweenzombie.control.Hud.getScore());
            break;
        default:
            break;

        }
    }

    @Override
    public void hide() {
        super.hide();

    }

    /**
     * Finishes zombies marked pendingRemoval; those also hit by the pang lose their body and
     * actor, one per frame. Once groupIndex reaches enemyCount, it removes the boss and runs the
     * coffin phase. It leaves for the menu when more than scoreThreshold frames have passed since
     * the coffins appeared or all six are opened, unless the exit dialog is open. It can dispose
     * the screen, so render checks disposed afterwards.
     */
    public void updateZombies() {
        ZombieActor zombieToRemove = null;
        for (ZombieActor zombie : this.zombies) {
            if (!zombie.pendingRemoval) {
                continue;
            }
            zombie.destroy();
            // Marking finished each frame makes zombiesToWalkers, which runs after this in render,
            // skip a zombie on its way out.
            zombie.finished = true;
            if (zombie.hitByPang) {
                zombie.removeBody();
                zombie.addAction(Actions.removeActor());
                zombieToRemove = zombie;
                break;
            }
        }
        if (zombieToRemove != null) {
            this.zombies.remove(zombieToRemove);
        }
        if (ZombieActor.groupIndex == this.enemyCount) {
            if (this.ninja != null) {
                this.ninja.removeBody();
                this.ninja.addAction(Actions.removeActor());
                this.ninja = null;
                if (this.pumpkinMusic.isPlaying()) {
                    this.pumpkinMusic.stop();
                }
            }
            spawnCoffins();

            if (this.frameCount > this.scoreThreshold
                    || coffinsOpened == this.enemyCount) {
                if (!this.exitPending) {
                    if (this.pumpkinMusic.isPlaying()) {
                        this.pumpkinMusic.stop();
                    }
                    if (this.levelMusic.isPlaying()) {
                        this.levelMusic.stop();
                    }
                    dispose();
                    if (this.walkers.size() > 0) {
                        this.walkers.clear();
                    }
                    // A stored value of 5 becomes 8, while 9 is left as is; both branches open the
                    // same menu.
                    if (ZombieGame.services.getScore() <= 8) {
                        ZombieGame.services
                                .setScore(this.levelIndex);
                        this.game.setScreen(new MenuScreen(this.game,
                                this.bundle.get(this.nextLevelLabel), this.nextLevelId));
                    } else {
                        this.game.setScreen(new MenuScreen(this.game,
                                this.bundle.get(this.nextLevelLabel), this.nextLevelId));
                    }
                }
            }
        }

    }

    /**
     * Replaces the first disabled walker with a zombie of the same kind at its position. Any name
     * other than "chica" gets the boy images. The walker leaves the list before the loop ends, so
     * the loop must stop right after that.
     */
    public void convertWalkerToZombie() {
        for (Enemy walker : walkers) {
            if (!walker.disabled) {
                continue;
            }

            // The position is read before destroyBody, which removes the body it comes from.
            Vector2 walkerPos = walker.getBody()
                    .getPosition();
            walker.destroyBody();
            walker.addAction(Actions.removeActor());

            // Crea un zombie que simula al tipo de enemigo
            if (walker.getName().compareTo("chica") != 0) {
                this.spawnedZombie = new ZombieActor(world, contactHandler,
                        walkerPos, boyRegion, boyWideRegion, boyAltRegion, this.assets,
                        this.enemySpeed, enemyAcceleration);
                this.spawnedZombie.setName("chico");
            } else {
                this.spawnedZombie = new ZombieActor(world, contactHandler,
                        walkerPos, girlRegion, girlWideRegion, girlAltRegion, this.assets,
                        this.enemySpeed, enemyAcceleration);
                this.spawnedZombie.setName("chica");
            }

            this.zombies.add(this.spawnedZombie);
            this.stage.addActor(this.spawnedZombie);
            if (walker != null) {
                this.walkers.remove(walker);
            }
            // The other walkers' disabled flags are cleared after each conversion.
            for (Enemy e : this.walkers) {
                e.disabled = false;
            }
            break;
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void render(float frameTime) {
        // Each frame: input, physics, actor updates, map then stage drawing, followed by the
        // game-state checks.
        super.render(frameTime);
        frameCount++;
        handleInput();
        stepPhysics();
        stage.act();

        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();

        stage.draw();
        // checkLevelEnd may dispose this screen and set a new one, so nothing else may touch the
        // freed world.
        checkLevelEnd();
        if (this.disposed) {
            return;
        }
        resetStuckActors();
        // While the player is dying, enemies are not converted, retired or revived and the boss
        // does not spawn.
        if (!this.player.isDying()) {
            convertWalkerToZombie();
            updateZombies();
            if (this.disposed) {
                return;
            }
            zombiesToWalkers();
            maybeSpawnNinja();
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
        // The LevelStage receives key events so its keyDown can open the exit dialog; catching the
        // back key routes Android back presses there too.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        this.levelMusic.play();

    }

    /**
     * Launches each hit coffin and marks it caught on every call. The first hit coffin found dead
     * is destroyed, removed and counted, at most one per call.
     */
    public void updateCoffins() {
        Coffin coffinToRemove = null;
        for (Coffin c : this.coffins) {
            if (!c.hit) {
                continue;
            }

            c.launch();
            c.caught = true;
            if (c.dead) {
                c.destroy();
                c.addAction(Actions.removeActor());
                coffinToRemove = c;
                coffinsOpened++;
                break;
            }
        }
        if (coffinToRemove != null) {
            coffins.remove(coffinToRemove);
        }
    }

    // Revived zombies turn back into walking enemies
    public void zombiesToWalkers() {
        ZombieActor zombieToRemove = null;
        for (ZombieActor zombie : this.zombies) {
            // Zombies not revived, or already finished, are skipped, and their finished flag is
            // cleared so updateZombies must set it again on the next frame.
            if (!zombie.revived || zombie.finished) {
                zombie.finished = false;
                continue;
            }

            // The position is read before the body is removed; the new walker starts there in
            // "movimientolibre" mode with storesPath on. Boys get acceleration 1, while girls get
            // 0 and flipped frames.
            Vector2 zombiePos = zombie.getBody().getPosition();
            zombie.removeBody();
            zombie.remove();
            if (zombie.getName().compareTo("chica") != 0) {
                this.pendingName = "chico";
                this.walker = new Enemy(this.assets, this.stage, this.world, this.player,
                        this.contactHandler, zombiePos, 0f, 0f, "movimientolibre",
                        this.boyFrames, true, 1, this.animationFrames, false,
                        pendingName);
                this.walker.setName("chico");
            } else {
                this.pendingName = "chica";
                this.walker = new Enemy(this.assets, this.stage, this.world, this.player,
                        this.contactHandler, zombiePos, 0f, 0f, "movimientolibre",
                        this.girlFrames, true, 0f, this.animationFrames, true,
                        pendingName);
                this.walker.setName("chica");
            }
            this.walkers.add(this.walker);
            this.stage.addActor(this.walker);
            zombieToRemove = zombie;
            break;
        }
        // Removal is deferred until the loop ends because the list cannot change while iterated.
        // The loop stops at the first zombie replaced, so at most one is removed per frame.
        if (zombieToRemove != null) {
            this.zombies.remove(zombieToRemove);
        }
    }

}
