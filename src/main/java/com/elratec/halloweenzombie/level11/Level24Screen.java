/*
 * Runs one playable stage. It builds a Box2D world and collision bodies from a Tiled map, places
 * the player and the enemies listed in the map, and on each render call reads input, steps physics
 * at a fixed rate, draws and moves enemies through their life cycle. A walking Enemy that becomes
 * disabled is replaced by a downed ZombieActor, which is later either turned back into an Enemy or
 * removed. A boss appears after enough frames. When ZombieActor.groupIndex reaches 6, coffins
 * appear at the spawn points and the stage hands over to the next level.
 */
package com.elratec.halloweenzombie.level11;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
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

/**
 * All per-level state lives in instance fields and is rebuilt by constructing a new screen; of the
 * statics it touches, ZombieActor.groupIndex is reset in the constructor and Player.lives only on
 * game over.
 */
public class Level24Screen extends BaseScreen {

    ZombieGame game;

    private final AssetManager assets;
    private World physicsWorld;
    Music levelMusic;
    private Music calabazaMusic;
    private Sound shotSound;
    private TextureRegion cerebroWalkRegion, cerebroRunRegion, cerebroDeadRegion;
    private TmxMapLoader mapLoader;
    private TiledMap levelMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Matrix4 scaledProjection;
    private Box2DDebugRenderer debugRenderer;
    private boolean paused = false;
    private Hud controls;
    private Enemy currentZombie;
    public Player player;
    public Boss boss = null;
    private CollisionListener collisionListener;
    /**
     * Live Enemy actors: convertToFallen moves entries out of this list, respawnFallenZombies adds
     * them back, and dispose destroys the bodies of whatever remains.
     */
    private LinkedList<Enemy> walkingZombies = new LinkedList<Enemy>();
    /**
     * Downed forms of disabled enemies, each waiting either to be revived by respawnFallenZombies
     * or to be removed by advanceLevelProgress.
     */
    private LinkedList<ZombieActor> fallingZombies = new LinkedList<ZombieActor>();
    /**
     * Every map spawn position in world units, filled by the spawn methods; spawnCoffins later
     * puts one coffin on each.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    /**
     * Frame time not yet consumed by fixed physics steps, carried from one stepPhysics call to the
     * next.
     */
    private float accumulator = 0;
    private TextureRegion tornilloRunRegion;
    private TextureRegion chicaDeadRegion;
    private TextureRegion tornilloDeadRegion;
    private ZombieActor spawnedZombie;
    private TextureRegion chicoDeadRegion;
    private TextureRegion chicaRunRegion;
    private TextureRegion chicoRunRegion;
    private TextureRegion chicaWalkRegion;
    private TextureRegion chicoWalkRegion;
    private TextureRegion tornilloWalkRegion;
    private TextureRegion bonusRegion, coffinClosedRegion, coffinOpenRegion;
    Skin uiSkin;
    I18NBundle bundle;
    private TextureRegion[] playerFrames;
    public Stage stage;
    private Texture zombieSheet, zombieSheet2, ninjaSheet;
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private int[] chicoFrameCounts = new int[2];
    private int[] tornilloFrameCounts = new int[2];
    private int[] cerebroFrameCounts = new int[3];
    boolean coffinSpawned = false;
    private boolean bossSpawned = false;
    /**
     * Number of render calls, as counted by elapsedFrames, that must pass before maybeSpawnBoss
     * may place the boss.
     */
    private final int bossSpawnFrame = 3450;
    private final int maxJumps = 6;
    private final float spawnSpeed = 6f;
    private final float launchImpulse = 1.5f;
    private Vector2 spawnPosition;
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    private final String levelKey = "24 1-2";
    private final String mapPath = "gfx/tmx/level24/level24_1.tmx";
    private final int levelNumber = 24;
    private final String nextLevelName = "level24_2";
    private final String storyScreenName = "historialevel25";
    private final String coffinName = "ataud";
    /**
     * Compared with elapsedFrames, not with the score: once coffins exist, more than this many
     * render calls end the level.
     */
    private final int scoreGoal = 1500;
    /**
     * Incremented once per render call, not per second, and reset to 0 when spawnCoffins creates
     * the coffins.
     */
    private int elapsedFrames = 0;
    /**
     * Coffins removed by updateCoffins; reaching 6 ends the level in advanceLevelProgress.
     */
    private int openedCoffins = 0;
    /**
     * Last coffin created; a non-null value marks that spawnCoffins has already built the coffins.
     */
    private Coffin coffin = null;
    private MovingPlatform hudGroup = null;
    private com.elratec.halloweenzombie.actor.Hud overlay;
    private String currentKind = "";
    /**
     * Set just before each cerebro spawn so that spawnEnemy can read it and pass it to
     * setBrainCooldown.
     */
    private int cerebroPoints = 0;
    private int cacerolaPoints = 0;

    public Level24Screen(ZombieGame parent) {
        super(parent);
        game = parent;
        // Continuous rendering makes render run every frame, which the frame counters and the
        // fixed-step physics rely on.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        assets = game.getAssets();

        // groupIndex is static and is compared with 6 in maybeSpawnBoss and
        // advanceLevelProgress, so it is reset here or a restarted level would begin with the last
        // attempt's count.
        ZombieActor.groupIndex = 0;
        // The order matters: createUi makes the stage that initWorld and createPlayer use,
        // initWorld loads the map and creates the world and listener, spawnZombies needs the
        // player, and loadLevelObjects adds collision bodies to that same world.
        loadSounds();
        loadTextures();
        createUi();
        initWorld();
        createPlayer();
        spawnZombies();
        loadLevelObjects();

    }

    /**
     * Builds the five cerebro frame strips from the second sheet, then spawns one enemy per
     * matching object on the crearzombies layer and records each position in spawnPoints.
     */
    private void spawnCerebroZombies() {
        // Frame counts for the walk, run and dead strips, in the same order as the first three
        // entries of cerebroFrames.
        cerebroFrameCounts[0] = 6;
        cerebroFrameCounts[1] = 12;
        cerebroFrameCounts[2] = 8;
        TextureRegion walkRegion = new TextureRegion(zombieSheet2, 0, 256, 1024, 171);
        TextureRegion runRegion = new TextureRegion(zombieSheet2, 0, 427, 1024, 85);
        TextureRegion deadRegion = new TextureRegion(zombieSheet2, 0, 512, 1024, 128);
        TextureRegion attackRegion = new TextureRegion(zombieSheet2, 512, 640, 150, 128);
        TextureRegion explodeRegion = new TextureRegion(zombieSheet2, 672, 640, 114, 128);
        cerebroFrames[0] = walkRegion;
        cerebroFrames[1] = runRegion;
        cerebroFrames[2] = deadRegion;
        cerebroFrames[3] = attackRegion;
        cerebroFrames[4] = explodeRegion;
        // Objects are matched by exact name, so an object with another name is skipped and a name
        // used twice spawns twice.
        for (MapObject mapObject : levelMap.getLayers().get("crearzombies").getObjects()) {
            if (mapObject.getName().equals("zombiecerebro1")) {
                // Map coordinates are in pixels; the offset is added before dividing by
                // pixelsPerUnit. Example: if pixelsPerUnit were 100, x = 286 gives (286 + 14) /
                // 100 = 3.0 world units.
                float x = ((Float) mapObject.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mapObject.getProperties().get("y")) + 6F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // Must be set before spawnEnemy, which reads it as the brain cooldown: 150 for the
                // first object, 250 for the second.
                cerebroPoints = 150;
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, false, 0, 0, "izquierda", cerebroFrames, false, "cerebro", 1.5F, cerebroFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (mapObject.getName().equals("zombiecerebro2")) {
                float x = ((Float) mapObject.getProperties().get("x") + 16F) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mapObject.getProperties().get("y")) + 6F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cerebroPoints = 250;
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, true, 0, 0, "derecha", cerebroFrames, false, "cerebro", 1.5F, cerebroFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Unloads calabaza.ogg from the asset manager and stops whichever track is playing; it is
     * called before dispose when the player dies or the game ends.
     */
    final void releaseAudio() {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (calabazaMusic.isPlaying()) {
            calabazaMusic.stop();
        }
    }

    /**
     * On the first call, creates one Coffin per recorded spawn point and resets elapsedFrames, so
     * the scoreGoal countdown in advanceLevelProgress starts when the coffins appear. Later calls
     * only update them. Example: with eight spawn points, eight coffins go into coffins and onto
     * the stage, and coffin keeps the last one.
     */
    private void spawnCoffins() {
        if (coffin == null) {
            elapsedFrames = 0;
            for (Vector2 position : spawnPoints) {
                coffin = new Coffin(coffinName, physicsWorld, position, coffinClosedRegion, coffinOpenRegion, assets);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }

        }
        // Runs on every call, including the call that created the coffins.
        updateCoffins();
    }

    /**
     * chico must run before chica, because spawnChicaZombies reuses chicoFrameCounts and only
     * spawnChicoZombies fills it.
     */
    private void spawnZombies() {
        spawnChicoZombies();
        spawnChicaZombies();
        spawnTornilloZombies();
        spawnCerebroZombies();
    }

    private void loadLevelObjects() {
        // Turns each tagged layer of the map into collision bodies; initShapes must run before the
        // create calls and disposeShapes after them. Spikes are built from polylines and every
        // other tag from rectangles; only the stops layer passes true as the last argument.
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(physicsWorld, levelMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, levelMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, levelMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, levelMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, levelMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, levelMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(physicsWorld, levelMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, levelMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, levelMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, levelMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createPolylineBodies(physicsWorld, levelMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Same pattern as spawnCerebroZombies with two strips; both map objects spawn with action
     * izquierda and no brain cooldown.
     */
    private void spawnTornilloZombies() {
        tornilloFrameCounts[0] = 6;
        tornilloFrameCounts[1] = 12;
        TextureRegion walkRegion = new TextureRegion(zombieSheet2, 0, 0, 1024, 171);
        TextureRegion runRegion = new TextureRegion(zombieSheet2, 0, 171, 1024, 85);
        tornilloFrames[0] = walkRegion;
        tornilloFrames[1] = runRegion;
        for (MapObject mapObject : levelMap.getLayers().get("crearzombies").getObjects()) {
            if (mapObject.getName().equals("zombietornillos1")) {
                float x = ((Float) mapObject.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mapObject.getProperties().get("y")) + 5F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, false, 0, 0, "izquierda", tornilloFrames, false, "tornillos", 1.5F, tornilloFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (mapObject.getName().equals("zombietornillos2")) {
                float x = ((Float) mapObject.getProperties().get("x") + 16F) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mapObject.getProperties().get("y")) + 1F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, false, 0, 0, "izquierda", tornilloFrames, false, "tornillos", 1.5F, tornilloFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Builds an Enemy, names it after its kind and registers it in both walkingZombies and the
     * stage. convertToFallen and respawnFallenZombies later branch on that name. Only cerebro and
     * cacerola enemies get a brain cooldown, read from the matching field at call time.
     */
    private void spawnEnemy(World world, Player player, CollisionListener collisionListener, Vector2 vector2, boolean flipX, float pangCount, float patahCount, String action, TextureRegion[] textureRegion, boolean dead, String name, float speed, int[] walkGfxIndex, boolean useAltFrames) {
        currentZombie = new Enemy(assets, stage, world, player, collisionListener, vector2, pangCount, patahCount, action, textureRegion, dead, speed, walkGfxIndex, useAltFrames, name);
        currentZombie.setName(name);
        if (name.equals("cerebro")) {
            currentZombie.setBrainCooldown(cerebroPoints);
        }
        if (name.equals("cacerola")) {
            currentZombie.setBrainCooldown(cacerolaPoints);
        }
        walkingZombies.add(currentZombie);
        stage.addActor(currentZombie);
    }

    private void checkLevelEnd() {
        // While the listener reports the player hurt, the player is frozen and marked dying on
        // each frame until player.dead turns true; only then is a life taken.
        if (collisionListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                // At 0 lives, Player.lives is reset for the next game and GameOverScreen is shown;
                // otherwise a fresh Level24Screen restarts the stage. In both branches dispose
                // runs before setScreen, and render checks disposed right after this call.
                if (player.getLives() == 0) {
                    Player.lives = ZombieGame.initialLives;
                    releaseAudio();
                    dispose();
                    if (walkingZombies.size() > 0) {
                        walkingZombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else {

                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    releaseAudio();
                    dispose();
                    if (walkingZombies.size() > 0) {
                        walkingZombies.clear();
                    }
                    game.setScreen(new Level24Screen(game));
                }
            }
        }

    }

    private void loadTextures() {
        // AssetManager.get is used without loading, so these sheets and the bundle must already be
        // loaded or get throws.
        zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        zombieSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        // Linear filtering smooths the sprites when the stretched viewport scales them.
        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        zombieSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);
        // Single-frame 128 px regions and 256 px double-width regions; convertToFallen builds each
        // downed ZombieActor from them.
        chicaWalkRegion = new TextureRegion(zombieSheet, 0, 533, 128, 128);
        chicaRunRegion = new TextureRegion(zombieSheet, 0, 533, 256, 128);
        chicoWalkRegion = new TextureRegion(zombieSheet, 0, 405, 128, 128);
        chicoRunRegion = new TextureRegion(zombieSheet, 0, 405, 256, 128);
        tornilloWalkRegion = new TextureRegion(zombieSheet2, 0, 640, 128, 128);
        tornilloRunRegion = new TextureRegion(zombieSheet2, 0, 640, 256, 128);
        cerebroWalkRegion = new TextureRegion(zombieSheet2, 256, 640, 128, 128);
        cerebroRunRegion = new TextureRegion(zombieSheet2, 256, 640, 256, 128);
        chicoDeadRegion = new TextureRegion(zombieSheet, 0, 661, 128, 128);
        chicaDeadRegion = new TextureRegion(zombieSheet, 128, 661, 128, 128);
        tornilloDeadRegion = new TextureRegion(zombieSheet2, 0, 768, 128, 128);
        cerebroDeadRegion = new TextureRegion(zombieSheet2, 128, 768, 128, 128);

    }

    private void createUi() {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage works in an 800 by 928 virtual area that StretchViewport stretches to fill the
        // window, so the aspect ratio is not kept.
        stage = new LevelStage(this, new StretchViewport(800F,  928F));

    }

    /**
     * Unlike the other spawn methods, it sets no frame counts and passes chicoFrameCounts, relying
     * on spawnChicoZombies having filled it; its enemies also pass true as the last Enemy
     * argument.
     */
    private void spawnChicaZombies() {
        TextureRegion walkRegion = new TextureRegion(zombieSheet, 0, 206, 1024, 71);
        TextureRegion runRegion = new TextureRegion(zombieSheet, 0, 277, 1024, 128);
        chicaFrames[0] = walkRegion;
        chicaFrames[1] = runRegion;
        for (MapObject mapObject : levelMap.getLayers().get("crearzombies").getObjects()) {
            if (mapObject.getName().equals("zombiechica1")) {
                float x = ((Float) mapObject.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mapObject.getProperties().get("y")) + 5F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, true, 0, 0, "derecha", chicaFrames, false, "chica", 1.5F, chicoFrameCounts, (true));
                spawnPoints.add(spawnPosition);
            }
            if (mapObject.getName().equals("zombiechica2")) {
                float x = ((Float) mapObject.getProperties().get("x") + 16F) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mapObject.getProperties().get("y")) + 1F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, false, 0, 0, "izquierda", chicaFrames, false, "chica", 1.5F, chicoFrameCounts, (true));
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Fixed-step physics. Frame time is capped at 0.25 s so a long stall cannot pile up, and as
     * many 1/60 s steps run as the accumulated time allows. Example: a 0.02 s frame brings an empty accumulator to
     * 0.02, one step runs and about 0.0033 s carries over.
     */
    private void stepPhysics() {
        float delta = Gdx.graphics.getDeltaTime();
        accumulator = accumulator + Math.min(delta, 0.25F);
        float step = 1 / 60F;
        while (accumulator >= step) {
            accumulator = accumulator - step;
            // Each fixed step uses 6 velocity and 2 position iterations.
            physicsWorld.step(step, 6, 2);
        }
    }

    /**
     * Cuts the ninja sheet into 64 px tall strips for the player. It also builds the bonus and
     * coffin regions that maybeSpawnBoss and spawnCoffins use later, so it must run before either
     * of them.
     */
    private void createPlayer() {
        player = null;
        TextureRegion idleRegion = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion runRegion = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion jumpRegion = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion fallRegion = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion deathRegion = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion wallRegion = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        bonusRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinClosedRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinOpenRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        // The regions are placed at fixed indices: fall, idle, run, jump, wall and death.
        playerFrames = new TextureRegion[7];
        playerFrames[0] = fallRegion;
        playerFrames[1] = idleRegion;
        playerFrames[2] = runRegion;
        playerFrames[3] = jumpRegion;
        playerFrames[4] = wallRegion;
        playerFrames[6] = deathRegion;
        Vector2 spawnPosition = new Vector2(playerStartX, playerStartY);
        player = new Player(physicsWorld, collisionListener, stage, playerFrames, spawnPosition, true, controls, false, assets);
        stage.addActor(player);
    }

    private void initWorld() {
        // Needs the stage from createUi; the player receives these controls in createPlayer.
        controls = new Hud(stage, assets, this.levelKey, Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        levelMap = mapLoader.load("gfx/tmx/level24/level24_1.tmx");
        mapRenderer = new OrthogonalTiledMapRenderer(levelMap);
        // Copies the camera matrix once and scales it by pixelsPerUnit so that shapes in world
        // units line up with the pixel camera; later camera changes do not reach this copy.
        scaledProjection = new Matrix4(stage.getCamera().combined);
        scaledProjection.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0F);
        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1.0F, 0.0F, 0.0F, 1.0F);
        // Gravity pulls downward at 10 units per second squared; true lets resting bodies sleep.
        physicsWorld = new World(new Vector2(0.0F, -10.0F), true);
        collisionListener = new CollisionListener();
        // The same listener is handed to every actor and is polled by handleControls and
        // checkLevelEnd.
        physicsWorld.setContactListener(collisionListener);
    }

    private void spawnChicoZombies() {
        // Frame counts for the walk and run strips; chica enemies reuse this array.
        chicoFrameCounts[0] = 15;
        chicoFrameCounts[1] = 10;
        TextureRegion walkRegion = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion runRegion = new TextureRegion(zombieSheet, 0, 82, 1024, 124);
        chicoFrames[0] = walkRegion;
        chicoFrames[1] = runRegion;
        for (MapObject mapObject : levelMap.getLayers().get("crearzombies").getObjects()) {
            if (mapObject.getName().equals("zombiechico1")) {
                float x = ((Float) mapObject.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mapObject.getProperties().get("y")) + 5F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, false, 0, 0, "izquierda", chicoFrames, false, "chico", 1.5F, chicoFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (mapObject.getName().equals("zombiechico2")) {
                float x = ((Float) mapObject.getProperties().get("x") + 16F) / ZombieGame.pixelsPerUnit;
                // The second chico object gets a larger upward offset of 16 px, where the other
                // spawns use 1, 5 or 6.
                float y = (((Float) mapObject.getProperties().get("y")) + 16F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, true, 0, 0, "derecha", chicoFrames, false, "chico", 1.5F, chicoFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    // Bodies that fall below the level or leave it sideways reappear on the other side.
    private void keepBodiesInBounds() {

        Vector2 position = Vector2.Zero;
        // Below y 1.4, the player is moved to y 8.5 at the same x, keeping its horizontal speed,
        // with a small downward speed of 0.6.
        if (player.getBodyY() < 1.4F) {
            position = player.getBody().getPosition();
            position.y = 8.5F;
            player.getBody().setTransform(position.x, position.y, 0.0F);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6F);
        }
        // Horizontal wrap over 0 to 8: below 0 the player jumps to x 8, above 8 to x 0, and
        // velocity is kept.
        if (player.getBodyX() < 0.0F) {
            position = player.getBody().getPosition();
            position.x = 8.0F;
            player.getBody().setTransform(position.x, position.y, 0.0F);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > 8.0F) {
            position = player.getBody().getPosition();
            position.x = 0.0f;
            player.getBody().setTransform(position.x, position.y, 0.0F);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        Vector2 enemyPos = Vector2.Zero;
        // Only the first enemy found below y 1.4 is moved on each call; any others wait for later
        // frames.
        for (Enemy enemy : walkingZombies) {
            enemyPos = enemy.getBody().getPosition();
            if (enemyPos.y < 1.4F) {
                enemyPos.y = 8.5F;
                enemy.getBody().setTransform(enemyPos.x, enemyPos.y, 0.0F);
                enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5F);
                break;
            }
        }
    }

    private void loadSounds() {
        // Each clip is loaded synchronously only if it is missing, so a restarted level reuses
        // what is already loaded; finishLoading blocks until done.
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
        // Both tracks loop; the level music starts in show and calabaza.ogg when the boss appears.
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);

    }

    private void removeDeadActors() {
        // A projectile whose checkBounds is true loses its body at once, while removing the actor
        // waits for the stage's next act through an action, so the actor list is not changed while
        // this loop walks it.
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile) {
                Projectile projectile = (Projectile) actor;
                if (projectile.checkBounds()) {
                    projectile.removeBody();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    private void maybeSpawnBoss() {
        // Places at most one boss per screen instance, since bossSpawned is never cleared here. It
        // waits until elapsedFrames exceeds 3450, is skipped once groupIndex is 6 and while a boss
        // is still on the stage. Example: at 60 render calls a second, the boss appears after
        // about 58 seconds.
        if (bossSpawned || elapsedFrames <= bossSpawnFrame || ZombieActor.groupIndex == 6 || stage.getActors().contains(boss, true)) {
            return;
        }
        // x is a tenth of widthUnit; y is 7.8 world units.
        Vector2 bossSpawn = new Vector2(ZombieGame.widthUnit / 10.0F, 7.8F);
        boss = new Boss(physicsWorld, collisionListener, bossSpawn, bonusRegion, assets, player);
        stage.addActor(boss);
        bossSpawned = true;
        calabazaMusic.play();
    }

    public void respawnFallenZombies() {
        // Turns each revived, unfinished ZombieActor back into a free-moving Enemy of the same
        // kind at its current position. Replaced actors are gathered here and removed after the
        // loop, because removing from the LinkedList inside the for-each loop would throw
        // ConcurrentModificationException.
        LinkedList<ZombieActor> toRemove = new LinkedList<ZombieActor>();
        for (ZombieActor actor : fallingZombies) {
            if (actor.revived && !actor.finished) {
                Vector2 actorPosition = actor.getBody().getPosition();
                // The position vector is read before the body is removed so that the new Enemy
                // starts where the downed actor lay.
                actor.removeBody();
                actor.remove();
                String name = actor.getName();
                if (name.compareTo("chica") == 0) {
                    currentKind = "chica";
                    currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, actorPosition, 0.0F, 0.0F, "movimientolibre", chicaFrames, true, 0.0F, chicoFrameCounts, true, currentKind);
                    currentZombie.setName("chica");
                } else if (name.compareTo("chico") == 0) {
                    currentKind = "chico";
                    currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, actorPosition, 0.0f, 0.0f, "movimientolibre", chicoFrames, true, 1.0f, chicoFrameCounts, false, currentKind);
                    currentZombie.setName("chico");
                } else if (name.compareTo("tornillos") == 0) {
                    currentKind = "tornillos";
                    currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, actorPosition, 0.0f, 0.0f, "movimientolibre", tornilloFrames, true, 1.0f, tornilloFrameCounts, false, currentKind);
                    currentZombie.setName("tornillos");
                } else if (name.compareTo("cerebro") == 0) {
                    currentKind = "cerebro";
                    currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, actorPosition, 0.0f, 0.0f, "movimientolibre", cerebroFrames, true, 1.0f, cerebroFrameCounts, false, currentKind);
                    currentZombie.setName("cerebro");
                    // The drawn number sets the cooldown: 1 gives 150, 2 gives 200, 3 gives 250,
                    // and any other value keeps 150.
                    int cooldownChoice = currentZombie.randomInt(1, 3);
                    int brainCooldown = 150;
                    if (cooldownChoice != 1) {
                        if (cooldownChoice != 2) {
                            if (cooldownChoice == 3) {
                                brainCooldown = 250;
                            }
                        } else {
                            brainCooldown = 200;
                        }
                    } else {
                        brainCooldown = 150;
                    }
                    currentZombie.setBrainCooldown(brainCooldown);
                }
                walkingZombies.add(currentZombie);
                stage.addActor(currentZombie);
                toRemove.add(actor);
                continue;
            }
            // Actors that are not revived have finished cleared, undoing the flag that
            // advanceLevelProgress set earlier in the same frame.
            actor.finished = false;
        }
        if (!toRemove.isEmpty()) {
            fallingZombies.removeAll(toRemove);
        }
    }

    public void handleControls() {
        // Input is ignored while the listener reports the player hurt; left and right are read as
        // held states, so both can apply in one frame.
        if (!collisionListener.getPlayerHurt()) {
            if (controls.isLeftHeld()) {
                player.moveLeft();
            }
            if (controls.isRightHeld()) {
                player.moveRight();
            }
            if (controls.isJumpPressed()) {
                player.jump();
            }
            // clearJumpAltPressed clears the press, so holding the button fires once, and no new shot
            // starts while one is in progress.
            if (controls.isJumpAltPressed() && !player.shooting) {
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Frees the map, renderer, bodies and actors. Actors are queued for removal
     * and the stage is disposed. The score is submitted to the game services only on Android.
     */
    @Override
    public void dispose() {
        super.dispose();
        controls.dispose();
        mapLoader = null;
        if (levelMap != null) {
            levelMap.dispose();
        }
        if (mapRenderer != null) {
            mapRenderer.dispose();
        }
        if (uiSkin != null) {
            uiSkin.dispose();
        }
        if (debugRenderer != null) {
            debugRenderer.dispose();
        }
        if (player != null) {
            // Bodies owned by actors are removed before physicsWorld.dispose below.
            player.destroyBody();
        }
        if (boss != null) {
            boss.removeBody();
        }
        if (hudGroup != null) {
            hudGroup.removeBody();
        }
        for (Enemy enemy : walkingZombies) {
            enemy.destroyBody();
        }
        for (Coffin coffin1 : coffins) {
            coffin1.destroy();
        }
        if (overlay != null) {
            overlay.destroy();
        }
        physicsWorld.dispose();
        // Actor removal is queued as actions before the stage itself is disposed.
        Iterator<Actor> actorIterator = stage.getActors().iterator();
        while (actorIterator.hasNext()) {
            Actor actor = actorIterator.next();
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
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

    public void advanceLevelProgress() {
        // Removes at most one downed zombie per call. Each pendingRemoval actor is destroyed and
        // marked finished, and the first one also hit by a pang is taken off its body, the stage
        // and the list; the break keeps the iterator valid.
        ZombieActor toRemove = null;
        Iterator<ZombieActor> pendingIterator = fallingZombies.iterator();
        while (pendingIterator.hasNext()) {
            ZombieActor actor = pendingIterator.next();
            if (actor.pendingRemoval) {
                actor.destroy();
                actor.finished = true;
                if (actor.hitByPang) {
                    toRemove = actor;
                    actor.removeBody();
                    actor.addAction(Actions.removeActor());
                    break;
                }

            }
        }
        if (toRemove != null) {
            fallingZombies.remove(toRemove);
        }
        // Once groupIndex is 6, the boss and its music are cleared, and the coffins are created on
        // the first pass and updated on every frame after that.
        if (ZombieActor.groupIndex == 6) {
            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;

                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }

            spawnCoffins();

            // Ends the level when more than 1500 render calls have passed since spawnCoffins reset
            // elapsedFrames, or when six coffins are open, as long as coffinSpawned is false.
            // Example: with no coffin opened, the 1501st frame after the coffins appear triggers
            // the switch.
            if (elapsedFrames > scoreGoal || openedCoffins == 6) {

                if (!coffinSpawned) {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }
                    // dispose runs before the next screen is set; render checks disposed right
                    // after this call and returns.
                    dispose();
                    if (walkingZombies.size() > 0) {
                        walkingZombies.clear();
                    }
                    game.setScreen(new LoadingScreen(game, nextLevelName));
                }
            }
        }
    }

    @Override
    public void render(float delta) {
        // Order: input, physics, stage logic, map drawing then stage drawing, then the level
        // checks. The two disposed checks stop the frame once checkLevelEnd or
        // advanceLevelProgress has replaced this screen.
        super.render(delta);
        // Counts render calls, so the boss and coffin timings depend on the frame rate.
        elapsedFrames++;
        handleControls();
        stepPhysics();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkLevelEnd();
        if (disposed) {
            return;
        }
        keepBodiesInBounds();
        // While the player is dying, enemy conversion, level progress, revival and boss spawning
        // are all frozen.
        if (!player.isDying()) {
            convertToFallen();
            advanceLevelProgress();
            if (disposed) {
                return;
            }
            respawnFallenZombies();
            maybeSpawnBoss();
        }
        removeDeadActors();
    }

    @Override
    public void resize(int width, int height) {
        // Only the viewport's screen size is updated.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    public void convertToFallen() {
        // Handles only the first disabled Enemy per call: its body is destroyed, the actor is
        // queued for removal, and a ZombieActor of the same kind built from the single and
        // double-width regions takes its place in fallingZombies. The break stops the loop before
        // the list is modified, and the removal happens after it.
        Enemy deadZombie = null;
        for (Enemy enemy : walkingZombies) {
            if (enemy.disabled) {
                Vector2 enemyPosition = enemy.getBody().getPosition();
                enemy.destroyBody();
                enemy.addAction(Actions.removeActor());
                String name = enemy.getName();
                if (name.compareTo("chica") == 0) {
                    spawnedZombie = new ZombieActor(physicsWorld, collisionListener, enemyPosition, chicaWalkRegion, chicaRunRegion, chicaDeadRegion, assets, 6.0F, 1.5F);
                    spawnedZombie.setName("chica");
                } else if (name.compareTo("chico") == 0) {
                    spawnedZombie = new ZombieActor(physicsWorld, collisionListener, enemyPosition, chicoWalkRegion, chicoRunRegion, chicoDeadRegion, assets, 6.0F, 1.5F);
                    spawnedZombie.setName("chico");
                } else if (name.compareTo("tornillos") == 0) {
                    spawnedZombie = new ZombieActor(physicsWorld, collisionListener, enemyPosition, tornilloWalkRegion, tornilloRunRegion, tornilloDeadRegion, assets, 6.0F, 1.5F);
                    spawnedZombie.setName("tornillos");
                } else if (name.compareTo("cerebro") == 0) {
                    spawnedZombie = new ZombieActor(physicsWorld, collisionListener, enemyPosition, cerebroWalkRegion, cerebroRunRegion, cerebroDeadRegion, assets, 6.0F, 1.5F);
                    spawnedZombie.setName("cerebro");
                }
                fallingZombies.add(spawnedZombie);
                stage.addActor(spawnedZombie);
                deadZombie = enemy;
                break;
            }
        }
        if (deadZombie != null) {
            walkingZombies.remove(deadZombie);
            // Clears disabled on every remaining enemy, so only the enemy converted here leaves
            // the list on this frame.
            for (Enemy enemy : walkingZombies) {
                enemy.disabled = false;
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // The stage becomes the input processor so that its actors receive input, and catching the
        // back key keeps the Android back button from leaving the app.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    public void updateCoffins() {
        // Every hit coffin is launched and marked caught on each call. The first one found dead is
        // destroyed, counted in openedCoffins and removed after the iterator loop, so at most one
        // coffin leaves per call.
        Coffin coffinToRemove = null;
        Iterator<Coffin> iterator = coffins.iterator();
        while (iterator.hasNext()) {
            Coffin coffin = iterator.next();
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffinToRemove = coffin;
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    openedCoffins++;
                    break;
                }
            }
        }
        if (coffinToRemove != null) {
            coffins.remove(coffinToRemove);
        }
    }
}
