/*
 * Runs one level of a libGDX zombie platformer: it loads a Tiled map, turns its layers into Box2D
 * bodies, spawns typed enemies at named map objects and drives the per-frame loop. The constructor
 * builds sounds, textures, stage, world, player, enemies and map bodies in that order, each step
 * using what the earlier ones made. Enemies pass from the zombies list as Enemy into enemyList as
 * ZombieActor, and back again when revived. Once the static ZombieActor.groupIndex reaches 6, the
 * boss goes, a platform row is cleared and coffins appear; six opened coffins or timeLimit frames
 * load the next level, and losing all lives shows the game-over screen.
 */
package com.elratec.halloweenzombie.levels2;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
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
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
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
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.LinkedList;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;

/**
 * Holds all level state in fields shared by the spawn, update and cleanup methods; most are filled
 * during construction and released in dispose.
 */
public class ZombieLevelScreen extends BaseScreen {
    /**
     * Created in createNinja and passed to every Enemy and to the Boss; render reads its dying
     * state to decide whether enemy logic runs this frame.
     */
    public Player ninja;
    private TiledMap tiledMap;
    private TmxMapLoader mapLoader;
    /**
     * Each spawn match puts a new Vector2 here, hands it to spawnZombie and stores it in
     * spawnPoints, so every stored entry is a distinct vector.
     */
    private Vector2 spawnPosition;
    private OrthogonalTiledMapRenderer mapRenderer;
    /**
     * Copy of the stage camera's combined matrix, scaled by pixelsPerUnit in createWorld.
     */
    private Matrix4 mapCameraMatrix;
    private Box2DDebugRenderer debugRenderer;
    private World world;

    /**
     * Scratch slot for the last Enemy built by spawnZombie or updateEnemies; every Enemy placed
     * here is also added to zombies and to the stage.
     */
    private Enemy currentZombie;
    private ZombieActor enemyActor;

    private com.elratec.halloweenzombie.actor.Hud scoreBoard;
    private com.elratec.halloweenzombie.control.Hud controls;
    Music levelMusic;
    private Music calabazaMusic;
    /**
     * Stays null until spawnBoss succeeds; checkWinCondition and dispose test for null before
     * removing its body.
     */
    public Boss boss = null;
    /**
     * Set only by dispose; render checks it right after each call that may dispose the screen, so
     * it stops before touching the freed world and stage.
     */
    private boolean levelEnded = false;
    /**
     * Reads the inherited game field; instance initializers like this run after super(game) has
     * returned.
     */
    private final AssetManager assets = game.getAssets();
    public Stage stage;
    Skin uiSkin;
    I18NBundle textBundle;
    /**
     * Live Enemy instances: convertZombiesToSprites moves a disabled one out, updateEnemies adds
     * revived ones back, and dispose destroys the bodies of all still listed.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * ZombieActor instances made from disabled enemies; they leave the list by revival in
     * updateEnemies or by a pang hit in checkWinCondition.
     */
    private LinkedList<ZombieActor> enemyList = new LinkedList<ZombieActor>();
    /**
     * One entry per matched spawn object, in the order spawnAll visits them; spawnCoffins later
     * puts one coffin on each.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    /**
     * Coffins not yet opened; updateCoffins removes each one once it is dead.
     */
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    /**
     * Frame time not yet consumed by physics steps, carried between calls to stepPhysics and below
     * 1/60 s after its loop.
     */
    private float accumulator = 0;
    private Sound shotSound;
    private CollisionListener contactListener;
    private TextureRegion[] ninjaFrames;
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];

    private TextureRegion[] tornillosFrames = new TextureRegion[2];

    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private TextureRegion[] fantasmaFrames = new TextureRegion[2];

    private int[] chicoLives = new int[2];
    private int[] tornillosLives = new int[2];
    private int[] cerebroLives = new int[3];
    private int[] cacerolaLives = new int[3];
    private int[] momiaLives = new int[4];
    private int[] fantasmaLives = new int[2];
    boolean exitTriggered = false;
    /**
     * Keeps spawnBoss from creating more than one Boss in this screen's life.
     */
    private boolean bossSpawned = false;
    /**
     * Counted in rendered frames, not seconds: at 60 fps, 3450 frames is 57.5 s.
     */
    private final int bossSpawnTick = 3450;
    private final int requiredState = 6;
    /**
     * Both speeds go to every ZombieActor in convertZombiesToSprites; zombieSpeed is also the
     * speed of every enemy placed by the spawn methods.
     */
    private final float maxSpeed = 6f;
    private final float zombieSpeed = 1.5f;
    private final float ninjaSpawnX = 0.7f;
    private final float ninjaSpawnY = 1.7f;
    /**
     * Passed to the control Hud in createWorld as this level's key.
     */
    private final String levelKey = "36 3-5";
    /**
     * Loaded by TmxMapLoader in createWorld.
     */
    private final String mapPath = "gfx/tmx/level36/level36_3.tmx";
    /**
     * Passed to LoadingScreen when checkWinCondition ends the level.
     */
    private final String nextLevelName = "level36_4";
    private final String coffinName = "ataud";
    /**
     * Frames allowed once the coffins exist: spawnCoffins resets elapsedTicks to 0, so at 60 fps
     * the level moves on about 25 s later unless six coffins are opened first.
     */
    private final int timeLimit = 1500;
    /**
     * Incremented once per render call and reset once, when the coffins are created.
     */
    private int elapsedTicks = 0;
    /**
     * Counted by updateCoffins; checkWinCondition ends the level when it reaches 6.
     */
    private int coffinsOpened = 0;
    /**
     * Null until coffins exist; spawnCoffins uses it as the sign that they were already created.
     */
    private Coffin currentCoffin = null;
    private MovingPlatform powerUp = null;
    /**
     * Type of the most recently revived enemy, also passed as that Enemy's type string.
     */
    private String lastSpawnName = "";
    /**
     * Read by spawnZombie when it builds a cerebro, so each spawn branch sets it just before
     * calling spawnZombie; cacerolaBonus works the same way for cacerolas.
     */
    private int cerebroBonus;
    private int cacerolaBonus;
    private ZombieGame zombieGame;
    private Texture spritesheet1;
    private Texture spritesheet2;
    private Texture spritesheet3;
    private Texture spritesheet4;
    private Texture spritesheet3bis;
    private Texture ninjaSheet;
    private TextureRegion chicaRegion;
    private TextureRegion chicaWideRegion;
    private TextureRegion chicoRegion;
    private TextureRegion chicoWideRegion;
    private TextureRegion tornillosRegion;
    private TextureRegion tornillosWideRegion;
    private TextureRegion brainSmallRegion;
    private TextureRegion cerebroWideRegion;
    private TextureRegion cacerolaRegion;
    private TextureRegion momiaWideRegion;
    private TextureRegion fantasmaRegion;
    private TextureRegion fantasmaWideRegion;
    private TextureRegion tornillosBackRegion;
    private TextureRegion chicaBackRegion;
    private TextureRegion tornillosSideRegion;
    private TextureRegion cerebroSideRegion;
    private TextureRegion momiaSideRegion;
    private TextureRegion momiaRegion;
    private TextureRegion fantasmaSideRegion;
    private TextureRegion cacerolaSideRegion;
    private TextureRegion cacerolaWideRegion;
    /**
     * Cut in createNinja; the bar region goes to the Boss and the idle and throw regions to every
     * Coffin.
     */
    private TextureRegion ninjaBarRegion;
    private TextureRegion ninjaIdleRegion;
    private TextureRegion ninjaThrowRegion;

    /**
     * Call order matters: createStage precedes createWorld, which reads the stage camera and gives
     * the stage to the control Hud; createWorld makes the world, listener and controls that
     * createNinja needs; the spawn methods need the ninja and the tiled map; loadLevelObjects
     * needs both world and map.
     */
    public ZombieLevelScreen(ZombieGame game) {
        super(game);
        this.zombieGame = game;
        // Continuous rendering makes render run every frame, which is what makes elapsedTicks a
        // frame counter.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static and checkWinCondition and spawnBoss compare it with 6, so each new
        // level screen, including a restart after a lost life, starts it from zero.
        ZombieActor.groupIndex = 0;
        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createNinja();
        spawnAll();
        loadLevelObjects();
    }

    /**
     * Each asset is queued and loaded synchronously only when the AssetManager lacks it, so a
     * restarted level reuses what is still loaded; finishLoading blocks until the queue is empty.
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
        // assets.get throws when an asset is not loaded; the checks above make sure each of these
        // is.
        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        // Both tracks loop: levelMusic starts in show and calabazaMusic when the boss appears, and
        // each plays until stopped.
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    /**
     * Frees each ProjectileActor whose isHit returns true. Removal goes through a removeActor
     * action, which runs on the next stage.act, so the stage's actor array is not changed while
     * this loop walks it.
     */
    private void removeExpiredPickups() {
        for (Actor got : stage.getActors()) {
            if (got instanceof ProjectileActor) {
                if (((ProjectileActor) got).isHit()) {
                    ((ProjectileActor) got).destroy();
                    got.addAction(removeActor());
                }
            }
        }
    }

    /**
     * Fills the lives array and frame list for this type, then scans the crearzombies layer; each
     * object named zombiecacerola1 or zombiecacerola2 spawns one enemy and adds its position to
     * spawnPoints. Every object in that layer needs a name, since getName().equals runs on each
     * one.
     */
    private void spawnCacerolas() {
        cacerolaLives[0] = 6;
        cacerolaLives[1] = 14;
        cacerolaLives[2] = 8;
        TextureRegion region1 = new TextureRegion(spritesheet3, 0, 0, 1024, 171);
        TextureRegion region2 = new TextureRegion(spritesheet3, 0, 171, 1024, 73);
        TextureRegion region3 = new TextureRegion(spritesheet3, 0, 244, 1024, 128);
        TextureRegion region4 = new TextureRegion(spritesheet3, 512, 762, 178, 128);
        TextureRegion region5 = new TextureRegion(spritesheet3, 690, 762, 114, 128);
        //assembling an array with all frames
        cacerolaFrames[0] = region1;
        cacerolaFrames[1] = region2;
        cacerolaFrames[2] = region3;
        cacerolaFrames[3] = region4;
        cacerolaFrames[4] = region5;


        MapLayer layer = tiledMap.getLayers().get("crearzombies");
        for (MapObject object : layer.getObjects()) {
            if (object.getName().equals("zombiecacerola1")) {
                //turn an instance of map object into x and y positions cast as floats.
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);
                // Set before spawnZombie because spawnZombie passes it to setPanCooldown: the
                // first object gets 150, the second 250.
                cacerolaBonus = 150;
                // Create a zombie at the spawn point
                spawnZombie(world, ninja, contactListener, spawnPosition, true, 0, 0, "izquierda",
                        cacerolaFrames, false, "cacerola", zombieSpeed, cacerolaLives, false);
                // Stored after the enemy is created; the same vector later places a coffin.
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecacerola2")) {
                //turn an instance of map object into x and y positions cast as floats.
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);
                cacerolaBonus = 250;
                // Create a zombie at the spawn point
                spawnZombie(world, ninja, contactListener, spawnPosition, false, 0.6f, x, "izquierda",
                        cacerolaFrames, false, "cacerola", zombieSpeed, cacerolaLives, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Same scan as the other spawn methods, for zombiemomia1 and zombiemomia2; both objects get
     * identical spawn arguments. The third frame is cut from spritesheet3bis rather than
     * spritesheet3.
     */
    private void spawnMomias() {
        momiaLives[0] = 6;
        momiaLives[1] = 14;
        momiaLives[2] = 8;
        momiaLives[3] = 8;
        TextureRegion region1 = new TextureRegion(spritesheet3, 0, 372, 1024, 171);
        TextureRegion region2 = new TextureRegion(spritesheet3, 0, 543, 1024, 73);
        TextureRegion region3 = new TextureRegion(spritesheet3bis, 0, 0, 1024, 128);
        TextureRegion region4 = new TextureRegion(spritesheet3, 0, 616, 1024, 128);
        //assembling an array with all frames
        momiaFrames[0] = region1;
        momiaFrames[1] = region2;
        momiaFrames[2] = region3;
        momiaFrames[3] = region4;


        MapLayer layer = tiledMap.getLayers().get("crearzombies");
        for (MapObject object : layer.getObjects()) {
            if (object.getName().equals("zombiemomia1")) {
                //turn an instance of map object into x and y positions cast as floats.
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);
                // Create a zombie at the spawn point
                spawnZombie(world, ninja, contactListener, spawnPosition, true, 0, 0, "izquierda",
                        momiaFrames, false, "momia", zombieSpeed, momiaLives, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiemomia2")) {
                //turn an instance of map object into x and y positions cast as floats.
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);
                // Create a zombie at the spawn point
                spawnZombie(world, ninja, contactListener, spawnPosition, true, 0, 0, "izquierda",
                        momiaFrames, false, "momia", zombieSpeed, momiaLives, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Removes each Projectile whose checkBounds returns true: its body goes at once, and the actor
     * leaves the stage on the next act through a removeActor action.
     */
    private void removeDeadZombieActors() {
        for (Actor got : stage.getActors()) {
            if (got instanceof Projectile) {
                if (((Projectile) got).checkBounds()) {
                    ((Projectile) got).removeBody();
                    got.addAction(removeActor());
                }
            }
        }
    }

    /**
     * Spawns the boss at most once, after more than bossSpawnTick frames and only while groupIndex
     * is not 6, the state in which checkWinCondition takes the boss away. Example at 60 fps: frame
     * 3451 is the first that qualifies, about 57.5 s in. The identity check with contains keeps a
     * second Boss off the stage.
     */
    private void spawnBoss() {
        //spawn final boss
        if (!bossSpawned && elapsedTicks > bossSpawnTick) {
            if (ZombieActor.groupIndex != 6) {
                if (!stage.getActors().contains(boss, true)) {
                    // Placed at a tenth of the world width and 7.8 units up.
                    Vector2 position = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
                    boss = new Boss(world, contactListener, position, ninjaBarRegion, assets, ninja);
                    stage.addActor(boss);
                    bossSpawned = true;
                    // Starts the boss track, which loops until checkWinCondition, checkLevelState
                    // or disposeSounds stops it.
                    calabazaMusic.play();
                }
            }
        }
    }

    /**
     * Stops whichever tracks are playing and unloads only the boss track, so level.ogg stays in
     * the AssetManager and the next screen's loadSounds skips reloading it. Callers run it before
     * dispose, which does not touch the music.
     */
    final void disposeSounds() {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying())
            levelMusic.stop();
        if (calabazaMusic.isPlaying())
            calabazaMusic.stop();
    }

    /**
     * Both fantasma objects use a y offset of 5. The first moves with movimientocircularizquierda
     * and gets x and 7 as its two position arguments; the second moves derecha with 0.7f and x.
     */
    private void spawnFantasmas() {
        //declare loading of fantasma lives to array
        fantasmaLives[0] = 7;
        fantasmaLives[1] = 7;
        TextureRegion region1 = new TextureRegion(spritesheet4, 0, 0, 1024, 182);
        TextureRegion region2 = new TextureRegion(spritesheet4, 0, 182, 1024, 188);
        //assembling an array with all frames
        fantasmaFrames[0] = region1;
        fantasmaFrames[1] = region2;


        MapLayer layer = tiledMap.getLayers().get("crearzombies");
        for (MapObject object : layer.getObjects()) {
            if (object.getName().equals("zombiefantasma1")) {
                //turn an instance of map object into x and y positions cast as floats.
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);
                // Create a zombie at the spawn point
                spawnZombie(world, ninja, contactListener, spawnPosition, false, x, 7, "movimientocircularizquierda",
                        fantasmaFrames, false, "fantasma", zombieSpeed, fantasmaLives, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiefantasma2")) {
                //turn an instance of map object into x and y positions cast as floats.
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);
                // Create a zombie at the spawn point
                spawnZombie(world, ninja, contactListener, spawnPosition, false, 0.7f, x, "derecha",
                        fantasmaFrames, false, "fantasma", zombieSpeed, fantasmaLives, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * zombiecerebro2 uses a 16 px x offset where the first uses 14. cerebroBonus is set per
     * object, 150 or 250, before each spawn, so each Enemy gets its own value.
     */
    private void spawnCerebros() {
        cerebroLives[0] = 6;
        cerebroLives[1] = 12;
        cerebroLives[2] = 8;
        TextureRegion region1 = new TextureRegion(spritesheet2, 0, 256, 1024, 171);
        TextureRegion region2 = new TextureRegion(spritesheet2, 0, 427, 1024, 85);
        TextureRegion region3 = new TextureRegion(spritesheet2, 0, 512, 1024, 128);
        TextureRegion region4 = new TextureRegion(spritesheet2, 512, 640, 150, 128);
        TextureRegion region5 = new TextureRegion(spritesheet2, 672, 640, 114, 128);
        //assembling an array with all frames
        cerebroFrames[0] = region1;
        cerebroFrames[1] = region2;
        cerebroFrames[2] = region3;
        cerebroFrames[3] = region4;
        cerebroFrames[4] = region5;


        MapLayer layer = tiledMap.getLayers().get("crearzombies");
        for (MapObject object : layer.getObjects()) {
            if (object.getName().equals("zombiecerebro1")) {
                //turn an instance of map object into x and y positions cast as floats.
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);
                cerebroBonus = 150;
                // Create a zombie at the spawn point
                spawnZombie(world, ninja, contactListener, spawnPosition, false, 0, 0, "izquierda",
                        cerebroFrames, false, "cerebro", zombieSpeed, cerebroLives, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecerebro2")) {
                //turn an instance of map object into x and y positions cast as floats.
                float x = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);
                cerebroBonus = 250;
                // Create a zombie at the spawn point
                spawnZombie(world, ninja, contactListener, spawnPosition, true, 7.36f, x, "derecha",
                        cerebroFrames, false, "cerebro", zombieSpeed, cerebroLives, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Called every frame once the end phase starts. Coffins are made only on the first call: the
     * loop leaves currentCoffin at the last one made, so later calls go straight to updateCoffins.
     * That same first call resets elapsedTicks, which starts the timeLimit countdown. Example:
     * eight spawn points give eight coffins.
     */
    private void spawnCoffins() {
        if (currentCoffin == null) {
            elapsedTicks = 0;
            for (Vector2 coffinPosition : spawnPoints) {
                //Create a new coffin
                currentCoffin = new Coffin(coffinName, world, coffinPosition, ninjaIdleRegion, ninjaThrowRegion, assets);
                currentCoffin.setName("ataud");
                // Add the coffin to the list
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }

        }
        updateCoffins();
    }

    /**
     * spawnChicos fills chicoLives, which spawnChicas also passes, so chicos run first. This order
     * is also the order of spawnPoints and so of the coffins.
     */
    private void spawnAll() {
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
        spawnCacerolas();
        spawnMomias();
        spawnFantasmas();
    }

    /**
     * Builds static collision bodies from the map layers named by the ZombieGame tags; initShapes
     * and disposeShapes bracket the shape work. Only stopsTag is given true as the last flag. The
     * ground layer is read twice, once for rectangles and once for polylines.
     */
    private void loadLevelObjects() {
        MapPhysics.initShapes();

        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * zombietornillos2 uses offsets of 16 and 1 pixels where the first uses 14 and 5.
     */
    private void spawnTornillos() {
        tornillosLives[0] = 6;
        tornillosLives[1] = 12;
        TextureRegion region1 = new TextureRegion(spritesheet2, 0, 0, 1024, 171);
        TextureRegion region2 = new TextureRegion(spritesheet2, 0, 171, 1024, 85);
        //assembling an array with all frames
        tornillosFrames[0] = region1;
        tornillosFrames[1] = region2;

        MapLayer layer = tiledMap.getLayers().get("crearzombies");
        for (MapObject object : layer.getObjects()) {
            if (object.getName().equals("zombietornillos1")) {
                //turn an instance of map object into x and y positions cast as floats.
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);
                // Create a zombie at the spawn point
                spawnZombie(world, ninja, contactListener, spawnPosition, false, 0, 0, "izquierda",
                        tornillosFrames, false, "tornillos", zombieSpeed, tornillosLives, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombietornillos2")) {
                //turn an instance of map object into x and y positions cast as floats.
                float x = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);
                // Create a zombie at the spawn point
                spawnZombie(world, ninja, contactListener, spawnPosition, false, 0, 0, "izquierda",
                        tornillosFrames, false, "tornillos", zombieSpeed, tornillosLives, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Builds one Enemy, names it after its type so later code can pick regions and rules by
     * getName, applies the cerebro or cacerola cooldown from the matching bonus field, and
     * registers it in zombies and on the stage.
     */
    private void spawnZombie(World world, Player ninja, CollisionListener contactListener, Vector2 position, boolean smart,
                             float spawnX, float exitX, String movementDirection, TextureRegion[] frames, boolean active,
                             String type, float moveSpeed, int[] deaths, boolean helper) {
        currentZombie = new Enemy(assets, stage, world, ninja, contactListener, position, spawnX, exitX,
                movementDirection, frames, active, moveSpeed, deaths, helper, type);
        // convertZombiesToSprites and keepNinjaInBounds both branch on this name.
        currentZombie.setName(type);
        if (type.equals("cerebro"))
            currentZombie.setBrainCooldown(cerebroBonus);
        if (type.equals("cacerola")) {
            currentZombie.setPanCooldown(cacerolaBonus);
        }
        zombies.add(currentZombie);
        stage.addActor(currentZombie);
    }

    /**
     * Runs once per frame after drawing. While the contact listener reports the player hurt, the
     * ninja is paused and set dying, and nothing more happens until ninja.dead is true. Then one
     * life is taken and the screen is replaced by the game-over screen at zero lives or by a fresh
     * copy of this level otherwise.
     */
    private void checkLevelState() {
        if (contactListener.getPlayerHurt()) {
            ninja.setPaused(true);
            ninja.setDying(true);
            if (ninja.dead) {
                // Called once per death, because the screen is replaced right after in both
                // branches.
                ninja.loseLife();
                if (ninja.getLives() == 0) {
                    // The lives count is reset before the game-over screen takes over.
                    Player.lives = ZombieGame.initialLives;
                    // disposeSounds comes first because dispose leaves the music alone; zombies is
                    // cleared only after dispose, which walks the list to destroy enemy bodies.
                    disposeSounds();
                    dispose();
                    if (zombies.size() > 0)
                        zombies.clear();
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    disposeSounds();
                    dispose();
                    if (zombies.size() > 0)
                        zombies.clear();
                    // A new instance reruns the whole constructor, including the groupIndex reset
                    // and the full respawn.
                    game.setScreen(new ZombieLevelScreen(game));
                }
            }
        }
    }

    /**
     * Clears the cells in columns 1 to 23 of row 7 of the tiles layer and destroys every body with
     * exactly two fixtures whose second fixture carries the user data borrarplataforma. It runs
     * every frame in the end phase; after the first call both loops find nothing left to remove.
     */
    private void removePlatforms() {
        TiledMapTileLayer tiledLayer = (TiledMapTileLayer) tiledMap.getLayers().get("tiles");
        for (int x = 1; x < 24; x++) {
            tiledLayer.setCell(x, 7, null);
        }
        Array<Body> bodies = new Array<Body>();
        // The bodies are copied into a separate Array, so destroying them does not disturb this
        // iteration.
        world.getBodies(bodies);
        for (Body b : bodies) {
            if (b.getFixtureList().size == 2) {
                // The second fixture of any two-fixture body must carry user data, since equals is
                // called on it.
                if (b.getFixtureList().get(1).getUserData().equals("borrarplataforma")) {
                    // This runs from render after world.step has returned; Box2D does not allow
                    // destroying bodies during a step.
                    world.destroyBody(b);
                }
            }
        }
    }

    /**
     * Only reads from the AssetManager: the sheets and the I18N bundle must already be loaded, or
     * get throws. Linear filtering smooths the sheets when the stretch viewport scales them.
     */
    private void loadTextures() {
        spritesheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        spritesheet3bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        spritesheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        spritesheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        textBundle = assets.get("location/bundle", I18NBundle.class);
        chicaRegion = new TextureRegion(spritesheet1, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(spritesheet1, 0, 533, 256, 128);
        chicoRegion = new TextureRegion(spritesheet1, 0, 405, 128, 128);
        chicoWideRegion = new TextureRegion(spritesheet1, 0, 405, 256, 128);
        tornillosRegion = new TextureRegion(spritesheet2, 0, 640, 128, 128);
        tornillosWideRegion = new TextureRegion(spritesheet2, 0, 640, 256, 128);
        brainSmallRegion = new TextureRegion(spritesheet2, 256, 640, 128, 128);
        cerebroWideRegion = new TextureRegion(spritesheet2, 256, 640, 256, 128);
        cacerolaRegion = new TextureRegion(spritesheet3, 0, 762, 128, 128);
        cacerolaWideRegion = new TextureRegion(spritesheet3, 0, 762, 256, 128);
        cacerolaSideRegion = new TextureRegion(spritesheet3, 256, 762, 128, 128);
        momiaWideRegion = new TextureRegion(spritesheet3, 256, 762, 256, 128);
        fantasmaRegion = new TextureRegion(spritesheet4, 0, 785, 128, 128);
        fantasmaWideRegion = new TextureRegion(spritesheet4, 0, 785, 256, 128);
        tornillosBackRegion = new TextureRegion(spritesheet1, 0, 661, 128, 128);
        chicaBackRegion = new TextureRegion(spritesheet1, 128, 661, 128, 128);
        tornillosSideRegion = new TextureRegion(spritesheet2, 0, 768, 128, 128);
        cerebroSideRegion = new TextureRegion(spritesheet2, 128, 768, 128, 128);
        momiaSideRegion = new TextureRegion(spritesheet3, 0, 890, 128, 128);
        momiaRegion = new TextureRegion(spritesheet3, 128, 890, 128, 128);
        fantasmaSideRegion = new TextureRegion(spritesheet4, 512, 785, 128, 128);

    }

    /**
     * The skin is read from an internal file, not through the AssetManager, and is disposed in
     * dispose. StretchViewport keeps an 800 by 928 virtual size and stretches it to any window
     * without keeping the aspect ratio.
     */
    private void createStage() {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new ExitKeyHandlerStage(this,
                new StretchViewport(800f, 928f));
    }

    /**
     * The lives array passed here is chicoLives, filled earlier by spawnChicos; zombiechica2 uses
     * offsets of 16 and 1 pixels.
     */
    private void spawnChicas() {
        TextureRegion region1 = new TextureRegion(spritesheet1, 0, 206, 1024, 71);
        TextureRegion region2 = new TextureRegion(spritesheet1, 0, 277, 1024, 128);
        //assembling an array with regions
        chicaFrames[0] = region1;
        chicaFrames[1] = region2;

        MapLayer layer = tiledMap.getLayers().get("crearzombies");
        for (MapObject object : layer.getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                //turn an instance of map object into x and y positions cast as floats.
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);
                // Create a zombie at the spawn point
                spawnZombie(world, ninja, contactListener, spawnPosition, false, 0.6f, x, "izquierda",
                        chicaFrames, false, "chica", zombieSpeed, chicoLives, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechica2")) {
                //turn an instance of map object into x and y positions cast as floats.
                float x = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);
                // Create a zombie at the spawn point
                spawnZombie(world, ninja, contactListener, spawnPosition, true, 7.36f, x, "derecha",
                        chicaFrames, false, "chica", zombieSpeed, chicoLives, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Frame time is capped at 0.25 s, so one long stall cannot pile up a large backlog. As many
     * 1/60 s steps run per frame as the accumulator holds. At 120 fps each frame adds 1/120, so a
     * step runs every other frame.
     */
    private void stepPhysics() {
        float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        accumulator += frameTime;
        // fixed 60 Hz physics step
        while (accumulator >= 1 / 60f) {
            accumulator -= 1 / 60f;
            // Box2D runs 6 velocity and 2 position iterations in each step.
            world.step(1 / 60f, 6, 2);
        }
    }

    /**
     * Cuts the player's frames from the ninja sheet and places the Player at (0.7, 1.7). The
     * frames array has seven slots and slot 5 is left unassigned. It also cuts the bar, idle and
     * throw regions kept for the boss and the coffins.
     */
    private void createNinja() {
        ninja = null;
        TextureRegion region1 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion region2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion region3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion region4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion region5 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion region6 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        ninjaBarRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        ninjaIdleRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        ninjaThrowRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);


        //assembling ninja regions
        ninjaFrames = new TextureRegion[7];
        ninjaFrames[0] = region4;
        ninjaFrames[1] = region1;
        ninjaFrames[2] = region2;
        ninjaFrames[3] = region3;
        ninjaFrames[4] = region6;
        ninjaFrames[6] = region5;

        //ninja spawn point
        Vector2 start = new Vector2(ninjaSpawnX, ninjaSpawnY);

        // controls must already exist; createWorld makes it.
        ninja = new Player(world, contactListener, stage, ninjaFrames, start, true, controls, false, assets);
        stage.addActor(ninja);
    }

    /**
     * Creates the control Hud, the map and its renderer, the debug renderer, and the Box2D world
     * with gravity 10 downward and sleeping enabled, then installs the CollisionListener that the
     * player, enemies and checkLevelState read.
     */
    private void createWorld() {
        controls = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelKey,
                com.elratec.halloweenzombie.control.Hud.loadScore(),
                ninjaSheet);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        mapCameraMatrix = new Matrix4(stage.getCamera().combined);
        // Scaling by pixelsPerUnit makes one world unit span pixelsPerUnit stage pixels.
        mapCameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);
        debugRenderer = new Box2DDebugRenderer();
        // Static shapes show in red in the debug view.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        world = new World(new Vector2(0, -10f), true);
        contactListener = new CollisionListener();
        world.setContactListener(contactListener);
    }

    /**
     * chicoLives gets 15 and 10 here and is also handed to the chicas. zombiechico2 uses offsets
     * of 16 and 16 pixels.
     */
    private void spawnChicos() {
        chicoLives[0] = 15;
        chicoLives[1] = 10;
        TextureRegion region1 = new TextureRegion(spritesheet1, 0, 0, 1024, 82);
        TextureRegion region2 = new TextureRegion(spritesheet1, 0, 82, 1024, 124);
        //assembling an array with frames
        chicoFrames[0] = region1;
        chicoFrames[1] = region2;

        MapLayer layer = tiledMap.getLayers().get("crearzombies");
        for (MapObject object : layer.getObjects()) {
            if (object.getName().equals("zombiechico1")) {
                //turn an instance of map object into x and y positions cast as floats.
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);
                // Create a zombie at the spawn point
                spawnZombie(world, ninja, contactListener, spawnPosition, false, 0, 0, "izquierda",
                        chicoFrames, false, "chico", zombieSpeed, chicoLives, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico2")) {
                //turn an instance of map object into x and y positions cast as floats.
                float x = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 16) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);
                // Create a zombie at the spawn point
                spawnZombie(world, ninja, contactListener, spawnPosition, true, 0, 0, "derecha",
                        chicoFrames, false, "chico", zombieSpeed, chicoLives, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Wraps the player horizontally and drops fallen bodies back in from above. Example: a ninja
     * at x=-0.1 is moved to x=8 and one at x=8.2 to x=0; below y=1.4 it is lifted to y=8.5 with
     * vertical speed -0.6 and its horizontal speed kept. setTransform also sets the angle to 0.
     */
    private void keepNinjaInBounds() {
        Vector2 resizeVector = Vector2.Zero;
        if (ninja.getBodyY() < 1.4f) {
            resizeVector = ninja.getBody().getPosition();
            resizeVector.y = 8.5f;
            ninja.getBody().setTransform(resizeVector.x, resizeVector.y, 0f);
            ninja.getBody().setLinearVelocity(ninja.getBody().getLinearVelocity().x, -0.6f);
        }
        // The x checks come after the lift, so a body that was lifted and is also off the side is
        // handled in the same frame.
        if (ninja.getBodyX() < 0) {
            resizeVector = ninja.getBody().getPosition();
            resizeVector.x = 8;
            ninja.getBody().setTransform(resizeVector.x, resizeVector.y, 0f);
            ninja.getBody().setLinearVelocity(ninja.getBody().getLinearVelocity().x,
                    ninja.getBody().getLinearVelocity().y);
        }
        if (ninja.getBodyX() > 8) {
            resizeVector = ninja.getBody().getPosition();
            resizeVector.x = 0;
            ninja.getBody().setTransform(resizeVector.x, resizeVector.y, 0f);
            ninja.getBody().setLinearVelocity(ninja.getBody().getLinearVelocity().x,
                    ninja.getBody().getLinearVelocity().y);
        }
        // Enemies fallen below 1.4 are lifted to 8.5 with vertical speed -1.5; fantasmas are never
        // lifted.
        for (Enemy e : zombies) {
            Vector2 enemyVector = e.getBody().getPosition();
            if (enemyVector.y < 1.4f) {
                if (e.getName().compareTo("fantasma") != 0) {
                    enemyVector.y = 8.5f;
                    e.getBody().setTransform(enemyVector.x, enemyVector.y, 0f);
                    e.getBody().setLinearVelocity(e.getBody().getLinearVelocity().x, -1.5f);
                    // Only the first fallen enemy is moved per frame; others wait for later
                    // frames.
                    break;
                }
            }
        }
    }


    /**
     * Every hit coffin is launched and marked caught on each call. The first one that is also dead
     * is destroyed and counted in coffinsOpened, then removed from the list after the loop, so at
     * most one coffin is counted per frame and the list is not changed while it is walked.
     */
    public void updateCoffins() {
        Coffin coffin = null;
        for (Coffin c : coffins) {
            if (c.hit) {
                c.launch();
                c.caught = true;
                if (c.dead) {
                    c.destroy();
                    c.addAction(removeActor());
                    coffinsOpened++;
                    coffin = c;
                    break;
                }
            }
        }
        if (coffin != null) {
            // remove the coffin from the list
            coffins.remove(coffin);
        }
    }

    /**
     * Turns each revived, unfinished ZombieActor back into an active Enemy of the same type at its
     * last position, moving with movimientolibre: chica gets speed 0 and the helper flag, chico,
     * tornillos, cerebro and cacerola get 1, momia and fantasma get 1.5. Revived actors are
     * collected and dropped from enemyList after the loop.
     */
    public void updateEnemies() {
        LinkedList<ZombieActor> revived = new LinkedList<ZombieActor>();
        for (ZombieActor e : enemyList) {
            if (e.revived && !e.finished) {
                Vector2 vector = e.getBody().getPosition();
                // The body and the actor go before the new Enemy is built at the saved position.
                e.removeBody();
                e.remove();
                if (e.getName().compareTo("chica") == 0) {
                    lastSpawnName = "chica";
                    currentZombie = new Enemy(assets, stage, world, ninja, contactListener, vector, 0, 0,
                            "movimientolibre", chicaFrames, true, 0, chicoLives, true, lastSpawnName);
                    currentZombie.setName("chica");
                } else if (e.getName().compareTo("chico") == 0) {
                    lastSpawnName = "chico";
                    currentZombie = new Enemy(assets, stage, world, ninja, contactListener, vector, 0, 0,
                            "movimientolibre", chicoFrames, true, 1, chicoLives, false, lastSpawnName);
                    currentZombie.setName("chico");
                } else if (e.getName().compareTo("tornillos") == 0) {
                    lastSpawnName = "tornillos";
                    currentZombie = new Enemy(assets, stage, world, ninja, contactListener, vector, 0, 0,
                            "movimientolibre", tornillosFrames, true, 1, tornillosLives, false, lastSpawnName);
                    currentZombie.setName("tornillos");
                } else if (e.getName().compareTo("cerebro") == 0) {
                    lastSpawnName = "cerebro";
                    currentZombie = new Enemy(assets, stage, world, ninja, contactListener, vector, 0, 0,
                            "movimientolibre", cerebroFrames, true, 1, cerebroLives, false, lastSpawnName);
                    currentZombie.setName("cerebro");
                    // Points drawn from randomInt(1, 3): 1 gives 150, 2 gives 200, 3 gives 250,
                    // and any other result keeps 150.
                    int rand = currentZombie.randomInt(1, 3);
                    int pts = 150;
                    switch (rand) {
                        case 1:
                            pts = 150;
                            break;
                        case 2:
                            pts = 200;
                            break;
                        case 3:
                            pts = 250;
                            break;
                    }
                    currentZombie.setBrainCooldown(pts);
                } else if (e.getName().compareTo("cacerola") == 0) {
                    lastSpawnName = "cacerola";
                    currentZombie = new Enemy(assets, stage, world, ninja, contactListener, vector, 0, 0,
                            "movimientolibre", cacerolaFrames, true, 1, cacerolaLives, false, lastSpawnName);
                    currentZombie.setName("cacerola");
                    // Same draw as for cerebro, applied as the pan cooldown.
                    int rand = currentZombie.randomInt(1, 3);
                    int pts = 150;
                    switch (rand) {
                        case 1:
                            pts = 150;
                            break;
                        case 2:
                            pts = 200;
                            break;
                        case 3:
                            pts = 250;
                            break;
                    }
                    currentZombie.setPanCooldown(pts);
                } else if (e.getName().compareTo("momia") == 0) {
                    lastSpawnName = "momia";
                    currentZombie = new Enemy(assets, stage, world, ninja, contactListener, vector, 0, 0,
                            "movimientolibre", momiaFrames, true, 1.5f, momiaLives, false, lastSpawnName);
                    currentZombie.setName("momia");
                } else if (e.getName().compareTo("fantasma") == 0) {
                    lastSpawnName = "fantasma";
                    currentZombie = new Enemy(assets, stage, world, ninja, contactListener, vector, 0, 0,
                            "movimientolibre", fantasmaFrames, true, 1.5f, fantasmaLives, false, lastSpawnName);
                    currentZombie.setName("fantasma");
                }
                zombies.add(currentZombie);
                stage.addActor(currentZombie);
                revived.add(e);
            } else {
                // Actors not revived this frame get finished cleared. checkWinCondition sets
                // finished just before this runs, so that flag holds off revival for exactly one
                // frame.
                e.finished = false;
            }
        }
        if (!revived.isEmpty()) {
            // remove the zombies from the list
            enemyList.removeAll(revived);
        }
    }

    /**
     * Reads the control Hud's held and pressed flags each frame and ignores all of them while the
     * player is hurt. Left and right are checked on their own, so holding both calls both moves.
     */
    public void handleInput() {

        if (!contactListener.getPlayerHurt()) {
            if (controls.isRightHeld()) {
                ninja.moveRight();
            }
            if (controls.isLeftHeld()) {
                ninja.moveLeft();
            }
            if (controls.isJumpPressed()) {
                ninja.jump();
            }


            // The alternate jump input fires a shot; its pressed flag is cleared only when a shot
            // is fired, that is when the ninja is not already shooting.
            if (controls.isJumpAltPressed()) {
                if (!ninja.shooting) {
                    controls.clearJumpAltPressed();
                    ninja.shoot();
                    shotSound.play();
                }

            }
        }
    }

    /**
     * Releases the map, renderer, bodies, stage, skin, debug renderer and world, with every body
     * destroyed while the world still exists. It sets levelEnded, which stops render for the rest
     * of the frame. On Android the current control Hud score is passed to
     * ZombieGame.services.setCoins.
     */
    @Override
    public void dispose() {
        super.dispose();
        mapLoader = null;
        if (tiledMap != null)
            tiledMap.dispose();
        if (mapRenderer != null)
            mapRenderer.dispose();
        if (ninja != null)
            ninja.destroyBody();
        if (boss != null)
            boss.removeBody();
        if (powerUp != null)
            powerUp.removeBody();
        for (Enemy zombie : zombies) {
            zombie.destroyBody();
        }
        for (Coffin coffin : coffins) {
            coffin.destroy();
        }
        if (scoreBoard != null)
            scoreBoard.destroy();
        // Queues a removal action on every actor still on the stage.
        for (Actor all : stage.getActors()) {
            all.addAction(removeActor());
        }
        stage.dispose();
        if (uiSkin != null)
            uiSkin.dispose();
        debugRenderer.dispose();
        world.dispose();
        levelEnded = true;
        switch (Gdx.app.getType()) {
            case Android:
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

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Per frame: input, fixed-step physics, actor updates, map drawing and then stage drawing, so
     * actors appear over the tiles, then the game logic.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        // Counts frames; spawnBoss and the timeLimit check compare against it.
        elapsedTicks++;
        handleInput();
        stepPhysics();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkLevelState();
        // checkLevelState may have disposed this screen and swapped in another.
        if (levelEnded)
            return;
        keepNinjaInBounds();
        // While the ninja is dying, enemy conversion, the win check, revival and the boss spawn
        // pause; projectile cleanup still runs.
        if (!ninja.isDying()) {
            convertZombiesToSprites();
            checkWinCondition();
            // checkWinCondition may have disposed this screen on the way to the next level.
            if (levelEnded)
                return;
            updateEnemies();
            spawnBoss();
        }
        removeDeadZombieActors();
        removeExpiredPickups();
    }

    @Override
    public void resize(int width, int height) {
        // Resize your screen here.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // The stage gets input; catching the back key delivers Android back presses to the app
        // instead of letting the system close it.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * First removes pending zombie actors: each pendingRemoval actor is destroyed and marked
     * finished, and the first of them hit by a pang leaves the stage and enemyList; later ones
     * wait for following frames. Then, once groupIndex is 6, the end phase runs every frame.
     */
    public void checkWinCondition() {
        //remove disabled or pending zombies
        ZombieActor killed = null;
        for (ZombieActor z : enemyList) {
            if (z.pendingRemoval) {
                z.destroy();
                z.finished = true;
                if (z.hitByPang) {
                    z.removeBody();
                    z.addAction(removeActor());
                    killed = z;
                    break;
                }
            }
        }
        if (killed != null) {
            // remove the zombie from the list
            enemyList.remove(killed);
        }
        //removal of platforms and spawn ataques
        if (ZombieActor.groupIndex == 6) {
            // The boss is taken away once, and null is assigned so later frames skip this block.
            if (boss != null) {
                boss.removeBody();
                boss.addAction(removeActor());
                boss = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }
            //clean level and open coffins to win
            removePlatforms();
            spawnCoffins();
            // Example: coffins are created, elapsedTicks restarts at 0, and 1501 frames later the
            // level ends even with fewer than six coffins opened.
            if (elapsedTicks > timeLimit || coffinsOpened == 6) {
                if (!exitTriggered) {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }
                    // dispose runs before setScreen and sets levelEnded, so render returns right
                    // after this call.
                    dispose();
                    if (zombies.size() > 0)
                        zombies.clear();
                    game.setScreen(new LoadingScreen(game, nextLevelName));
                }
            }
        }
    }

    /**
     * Turns the first disabled Enemy into a ZombieActor at the same position with the regions of
     * its type, then clears disabled on every Enemy still listed, so another enemy disabled in the
     * same frame is not converted. At most one conversion runs per frame, and the list is changed
     * only after the loop.
     */
    public void convertZombiesToSprites() {
        Enemy dead = null;
        for (Enemy z : zombies) {
            if (z.disabled) {
                Vector2 vector = z.getBody().getPosition();
                z.destroyBody();
                z.addAction(removeActor());
                if (z.getName().compareTo("chica") == 0) {
                    enemyActor = new ZombieActor(world, contactListener, vector, chicaRegion,
                            chicaWideRegion, chicaBackRegion, assets, maxSpeed, zombieSpeed);
                    enemyActor.setName("chica");
                } else if (z.getName().compareTo("chico") == 0) {
                    enemyActor = new ZombieActor(world, contactListener, vector, chicoRegion,
                            chicoWideRegion, tornillosBackRegion, assets, maxSpeed, zombieSpeed);
                    enemyActor.setName("chico");
                } else if (z.getName().compareTo("tornillos") == 0) {
                    enemyActor = new ZombieActor(world, contactListener, vector, tornillosRegion,
                            tornillosWideRegion, tornillosSideRegion, assets, maxSpeed, zombieSpeed);
                    enemyActor.setName("tornillos");
                } else if (z.getName().compareTo("cerebro") == 0) {
                    enemyActor = new ZombieActor(world, contactListener, vector, brainSmallRegion,
                            cerebroWideRegion, cerebroSideRegion, assets, maxSpeed, zombieSpeed);
                    enemyActor.setName("cerebro");
                } else if (z.getName().compareTo("cacerola") == 0) {
                    enemyActor = new ZombieActor(world, contactListener, vector, cacerolaRegion,
                            cacerolaWideRegion, momiaSideRegion, assets, maxSpeed, zombieSpeed);
                    enemyActor.setName("cacerola");
                } else if (z.getName().compareTo("momia") == 0) {
                    enemyActor = new ZombieActor(world, contactListener, vector, cacerolaSideRegion,
                            momiaWideRegion, momiaRegion, assets, maxSpeed, zombieSpeed);
                    enemyActor.setName("momia");
                } else if (z.getName().compareTo("fantasma") == 0) {
                    enemyActor = new ZombieActor(world, contactListener, vector, fantasmaRegion,
                            fantasmaWideRegion, fantasmaSideRegion, assets, maxSpeed, zombieSpeed);
                    enemyActor.setName("fantasma");
                }
                // The new actor joins enemyList, where checkWinCondition and updateEnemies handle
                // its removal or revival.
                enemyList.add(enemyActor);
                stage.addActor(enemyActor);
                dead = z;
                break;
            }
        }
        if (dead != null) {
            // remove the zombie from the list
            zombies.remove(dead);
        }
        for (Enemy z1 : zombies) {
            z1.disabled = false;
        }
    }

}
