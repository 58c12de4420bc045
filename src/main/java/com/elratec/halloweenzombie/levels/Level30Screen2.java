/*
 * Runs one playable level screen: it loads a Tiled map, builds a Box2D world from its layers, and
 * fills a scene2d stage with the player, a moving platform and enemies placed from objects in the
 * "crearzombies" layer. Each rendered frame reads input, steps physics at a fixed rate and draws
 * the map under the stage. It then moves enemies through a cycle held in the zombies and corpses
 * lists: a disabled Enemy becomes a ZombieActor corpse, and a corpse is either removed or revived
 * as a free-moving Enemy. A boss appears after a frame count unless the kill target is met; once
 * the static ZombieActor.groupIndex reaches requiredKills, coffins appear at each recorded spawn
 * point and the screen hands over to a LoadingScreen. A reported player hurt leads either to a
 * GameOverScreen or to a fresh instance of this screen, and the constructor's call order matters
 * because each step reads what earlier ones created.
 */
package com.elratec.halloweenzombie.levels;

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

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;

public class Level30Screen2 extends BaseScreen {

    /**
     * Both values are compared against frame and kill counters. spawnTime is counted in rendered
     * frames, not seconds, and requiredKills is checked against ZombieActor.groupIndex.
     */
    private final int spawnTime = 5450, requiredKills = 6;

    /**
     * Created from the UI skin file in setupStage and disposed in dispose when non-null.
     */
    Skin skin;
    /**
     * Sheets fetched from the AssetManager in loadTextures; every TextureRegion in this screen
     * slices one of them by pixel rectangle (x, y, width, height).
     */
    private Texture ninjaSheet, spriteSheet, spriteSheet3, spriteSheet3b, spriteSheet2, platformSheet;
    private TextureRegion chicaRegion, chicaWideRegion, chicoRegion1, chicoRegion, chicaWalkRegion, chicoWideRegion;
    private TextureRegion momiaRegion, momiaWideRegion, momiaRegion2;
    private TextureRegion cerebroRegion2, cerebroWideRegion, cerebroFrameB;
    private TextureRegion cacerolaRegion, cacerolaWideRegion, cacerolaBase, tornillosRegion, tornillosWideRegion, tornillosRegion1;
    /**
     * Created in createPlayer and passed to every Enemy, corpse-revived Enemy and the Boss, so it
     * must exist before initZombieSpawns runs.
     */
    public Player player;
    private final float zombieSpeed = 6.0f, knockback = 1.5f, playerStartX = 0.7f, playerStartY = 1.7f;
    /**
     * Stays null until spawnBoss creates it, and is set back to null in updateCorpses when the
     * kill target is reached; dispose only removes its body when it is non-null.
     */
    public Boss boss = null;
    private boolean finished = false;
    private final String tmxPath = "gfx/tmx/level30/level30_1.tmx";
    public Stage stage;
    /**
     * Hud whose button state handleInput polls each frame; created in initWorld and also handed to
     * the Player.
     */
    private Hud zombieInput;
    /**
     * This initializer runs right after super(game) returns and before the constructor body
     * assigns this.game, so it relies on the inherited game field as set by BaseScreen.
     */
    private final AssetManager assets = game.getAssets();
    private TmxMapLoader tmxLoader;
    private TiledMap tiledMap;
    private World physicsWorld;
    private CollisionListener contactListener;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Box2DDebugRenderer debugRenderer;
    /**
     * Live enemies. killZombies takes them out and convertCorpses adds revived ones; every removal
     * happens right before leaving a for-each over this list.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * Corpses created by killZombies; updateCorpses or convertCorpses take each one out again, at
     * most one per call.
     */
    private LinkedList<ZombieActor> corpses = new LinkedList<ZombieActor>();
    /**
     * Each initial enemy position, in spawn order; spawnCoffins later places one coffin on each
     * entry.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    private Vector2 spawnPosition;
    private Enemy zombieActor;
    private ZombieActor corpse;
    /**
     * Last coffin created; a non-null value is what tells spawnCoffins the coffins were already
     * placed.
     */
    private Coffin coffin;
    /**
     * Simulated time in seconds not yet stepped; after each stepPhysics call it is below one 1/60
     * s step.
     */
    private float accumulator = 0f;
    /**
     * Copy of the stage camera's combined matrix, scaled by pixelsPerUnit in initWorld so a point
     * given in physics units maps onto stage pixels.
     */
    private Matrix4 projectionMatrix;
    private TextureRegion[] chicoFrames = new TextureRegion[2], chicaFrames = new TextureRegion[2];
    private TextureRegion ninjaRegion, ataudRegion, ataudRegion2;
    private TextureRegion[] zombieFrames;
    private TextureRegion[] tornillosFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private MovingPlatform platform;
    private TextureRegion platformRegion;
    /**
     * Per-row frame counts handed to Enemy. The same array object is shared by all enemies of a
     * type, including revived ones, and the chica enemies share the chico array.
     */
    private int[] chicoAnimCounts = new int[2], tornillosCounts = new int[2];
    private int[] cerebroCounts = new int[3], cacerolaCounts = new int[3], momiaCounts = new int[4];
    private Vector2 platformPosition;
    private String spawnName = "";
    /**
     * Read by spawnZombie for the cerebro and cacerola types, so each spawn method sets them
     * before the spawnZombie call that needs them.
     */
    private int brainPoints = 0, cacerolaPoints = 0;
    boolean levelEnded = false;
    /**
     * Incremented by updateCoffins; reaching requiredKills ends the level in updateCorpses.
     */
    private int openedCoffins = 0;
    private Sound shotSound;
    /**
     * Looping track started when the boss appears and stopped when the kill target is reached, on
     * restart, on game over or at level end.
     */
    private Music calabazaMusic;
    Music levelMusic;
    private com.elratec.halloweenzombie.actor.Hud overlay;
    I18NBundle bundle;
    /**
     * Keeps spawnBoss to a single boss per screen instance, even after boss is cleared back to
     * null.
     */
    private boolean bossSpawned = false;
    private final String levelKey = "30 2-3";
    /**
     * Level name handed to LoadingScreen when the level is won.
     */
    private final String nextLevel = "level30_2";
    private final String coffinName = "ataud";
    /**
     * Compared with elapsedFrames after spawnCoffins has zeroed it, so it counts frames since the
     * coffins appeared, not since the level began.
     */
    private final int bossTimeLimit = 2500;
    /**
     * Incremented once per render call, so its real duration depends on frame rate: at 60 frames
     * per second spawnTime 5450 is about 91 seconds and bossTimeLimit 2500 about 42 seconds.
     */
    private int elapsedFrames = 0;

    public Level30Screen2(ZombieGame game) {
        super(game);
        this.game = game;
        // Continuous rendering keeps render running every frame, which the frame counters and the
        // fixed-step physics depend on; requestRendering asks for a frame right away.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static, so it would carry kills over from the previous screen or a
        // restart. Resetting it here stops that.
        ZombieActor.groupIndex = 0;
        // loadSounds runs first so both music tracks are fetched before show() or spawnBoss plays
        // them.
        loadSounds();
        // Textures must precede initWorld, whose Hud receives ninjaSheet, and createPlayer, which
        // slices it.
        loadTextures();
        // The stage must exist before initWorld, which hands it to the Hud and copies its camera
        // matrix.
        setupStage();
        initWorld();
        // createPlayer also cuts the boss, coffin and platform regions, so it has to run before
        // createPlatforms and before any boss or coffin is made.
        createPlayer();
        createPlatforms();
        // Enemies are placed after the player because each Enemy receives it.
        initZombieSpawns();
        // Static map bodies go in last; they need only the world and the map.
        loadTileLayers();
    }

    /**
     * ProjectileActor instances whose isHit() is true have destroy() called at once, while leaving
     * the stage through a queued removeActor action, so the stage's actor array is not changed
     * while this loop walks it. The removal takes effect on the next frame's stage.act(), which
     * render runs before this method is called again.
     */
    private void removeFinishedEffects() {
        // Buscar efectos golpeados y removerlos
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ProjectileActor){
              if (((ProjectileActor) actor).isHit()){
                  ((ProjectileActor) actor).destroy();
                  actor.addAction(removeActor());
              }

            }
        }
    }

    /**
     * Fills the shared cacerola frame and count tables, then spawns one enemy for each object
     * named zombiecacerola1 or zombiecacerola2 in the crearzombies layer.
     */
    private void spawnCacerolaZombies() {
        int numberZombie = 6;
        cacerolaCounts[0] = numberZombie;
        cacerolaCounts[1] = 14;
        cacerolaCounts[2] = 8;

        // The first three rows are full 1024-pixel-wide strips stacked at y 0, 171 and 244, each
        // starting where the previous one ends (0 + 171 = 171, 171 + 73 = 244).
        TextureRegion frame1 = new TextureRegion(spriteSheet3, 0, 0, 1024, 171);
        TextureRegion frame2 = new TextureRegion(spriteSheet3, 0, 171, 1024, 73);
        TextureRegion frame3 = new TextureRegion(spriteSheet3, 0, 244, 1024, 128);
        TextureRegion frame4 = new TextureRegion(spriteSheet3, 512, 762, 178, 128);
        TextureRegion frame5 = new TextureRegion(spriteSheet3, 690, 762, 114, 128);

        cacerolaFrames[0] = frame1;
        cacerolaFrames[1] = frame2;
        cacerolaFrames[2] = frame3;
        cacerolaFrames[3] = frame4;
        cacerolaFrames[4] = frame5;

        for (MapObject zombie : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (zombie.getName().equals("zombiecacerola1")) {
                // Map object coordinates are in pixels; the offset is added before dividing, so an
                // object at x = 100 lands at (100 + 14) / pixelsPerUnit in world units.
                float currentX = ((Float) zombie.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float currentY = ((Float) zombie.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(currentX, currentY);
                // Set before spawnZombie, which reads it to set the pan cooldown: 150 for this
                // spawn, 250 for the second.
                cacerolaPoints = 150;
                // Bounds run from 1.5 units left of the start to the start itself, and the speed
                // is negative.
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, currentX - 1.5f, currentX, "izquierda", cacerolaFrames, false, "cacerola", -1.5f, cacerolaCounts, false);
                // The position is also kept so a coffin can be placed here once the kill target is
                // reached.
                spawnPoints.add(spawnPosition);
            }
            if (zombie.getName().equals("zombiecacerola2")) {
                float currentX = ((Float) zombie.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float currentY = ((Float) zombie.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(currentX, currentY);
                cacerolaPoints = 250;
                // The second cacerola uses a fixed left bound of 0.6, its start as the right
                // bound, and a positive speed.
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 0.6f, currentX, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Fills the momia frame and count tables and spawns one enemy per object named zombiemomia1 or
     * zombiemomia2.
     */
    private void spawnMomiaZombies() {
        int numberZombie = 6;
        momiaCounts[0] = numberZombie;
        momiaCounts[1] = 14;
        momiaCounts[2] = 8;
        momiaCounts[3] = 8;

        TextureRegion frame1 = new TextureRegion(spriteSheet3, 0, 372, 1024, 171);
        TextureRegion frame2 = new TextureRegion(spriteSheet3, 0, 543, 1024, 73);
        // The third row comes from spriteSheet3b, the other three from spriteSheet3.
        TextureRegion frame3 = new TextureRegion(spriteSheet3b, 0, 0, 1024, 128);
        TextureRegion frame4 = new TextureRegion(spriteSheet3, 0, 616, 1024, 128);

        momiaFrames[0] = frame1;
        momiaFrames[1] = frame2;
        momiaFrames[2] = frame3;
        momiaFrames[3] = frame4;

        for (MapObject zombie : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (zombie.getName().equals("zombiemomia1")) {
                float currentX = ((Float) zombie.getProperties().get("x") +14) / ZombieGame.pixelsPerUnit;
                float currentY = ((Float) zombie.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(currentX, currentY);
                // The first momia ranges from its start to 1.2 units right at speed 1.5; the
                // second, below, mirrors it to the left at speed -1.5.
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, currentX, currentX + 1.2f, "izquierda", momiaFrames, false, "momia", 1.5f, momiaCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (zombie.getName().equals("zombiemomia2")) {
                float currentX = ((Float) zombie.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float currentY = ((Float) zombie.getProperties().get("y") +6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(currentX, currentY);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, currentX - 1.2f, currentX, "izquierda", momiaFrames, false, "momia", -1.5f, momiaCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Projectile actors whose checkBounds() is true lose their body now and leave the stage
     * through a queued action, for the same iteration reason as removeFinishedEffects.
     */
    private void removeFinishedHits() {
        // Buscar efectos golpeados y removerlos
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile){
                if (((Projectile) actor).checkBounds()){
                    ((Projectile) actor).removeBody();
                    actor.addAction(removeActor());
                }

            }
        }
    }

    /**
     * Polled every frame while the player is not dying. All four conditions must hold: no boss yet
     * on this screen, more than spawnTime frames, the kill target not met, and no boss on the
     * stage. With elapsedFrames at 5451 and groupIndex at 4 the boss appears; at groupIndex 6 it
     * never does.
     */
    private void spawnBoss() {
        if (!bossSpawned && elapsedFrames > spawnTime && ZombieActor.groupIndex != requiredKills && !stage.getActors().contains(boss, true)) {
            // Placed a tenth of the way across the world width, at height 7.8.
            Vector2 positionSpawn = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
            boss = new Boss(physicsWorld, contactListener, positionSpawn, ninjaRegion, assets, player);
            stage.addActor(boss);
            bossSpawned = true;
            // The boss track starts while the level music keeps playing.
            calabazaMusic.play();
        }
    }

    /**
     * Unloads calabaza.ogg and stops either track if it is playing; a new instance's loadSounds
     * checks isLoaded and loads the file again when needed.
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
     * Fills the cerebro tables and spawns one enemy per object named zombiecerebro1 or
     * zombiecerebro2; both set brainPoints to 350 before spawnZombie reads it.
     */
    private void spawnCerebroZombies() {
        int numberZombie = 6;
        cerebroCounts[0] = numberZombie;
        cerebroCounts[1] = 12;
        cerebroCounts[2] = 8;
        TextureRegion frame1 = new TextureRegion(spriteSheet2, 0, 256, 1024, 171);
        TextureRegion frame2 = new TextureRegion(spriteSheet2, 0, 427, 1024, 85);
        TextureRegion frame3 = new TextureRegion(spriteSheet2, 0, 512, 1024, 128);
        TextureRegion frame4 = new TextureRegion(spriteSheet2, 512, 640, 150, 128);
        TextureRegion frame5 = new TextureRegion(spriteSheet2, 672, 640, 114, 128);

        cerebroFrames[0] = frame1;
        cerebroFrames[1] = frame2;
        cerebroFrames[2] = frame3;
        cerebroFrames[3] = frame4;
        cerebroFrames[4] = frame5;

        for (MapObject zombie : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (zombie.getName().equals("zombiecerebro1")) {
                float currentX = ((Float) zombie.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
                float currentY = ((Float) zombie.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(currentX, currentY);
                brainPoints = 350;
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, currentX, currentX + 1.6f, "izquierda", cerebroFrames, false, "cerebro", 1.5f, cerebroCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (zombie.getName().equals("zombiecerebro2")) {
                // zombiecerebro2 uses a 16-pixel x offset instead of 14, passes 0 for both bounds
                // and starts with direction derecha.
                float currentX = ((Float) zombie.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float currentY = ((Float) zombie.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(currentX, currentY);
                brainPoints = 350;
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, 0f, 0f, "derecha", cerebroFrames, false, "cerebro", 1.5f, cerebroCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }


    /**
     * Adds a MovingPlatform for each object named plataforma1 in the crearplataformas layer; if
     * several carry that name, all join the stage and platform holds the last.
     */
    private void createPlatforms() {
        for (MapObject plataforma : tiledMap.getLayers().get("crearplataformas").getObjects()) {
            if (plataforma.getName().equals("plataforma1")) {
                float currentX = ((Float) plataforma.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float currentY = ((Float) plataforma.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(currentX, currentY);
                // Needs platformRegion, cut in createPlayer. The fourth argument is derived as
                // 1.28 units below the object's height, so a platform at y = 2.0 passes 0.72.
                platform = new MovingPlatform(physicsWorld, platformPosition, 6.6f, currentY - 1.28f, 0.96f, 0.32f, "arriba", platformRegion, contactListener, -0.5f, false);
                stage.addActor(platform);
            }
        }
    }

    /**
     * Called on every frame once the kill target is met. The first call places a coffin at each
     * recorded spawn point and zeroes elapsedFrames, so bossTimeLimit counts from then; later
     * calls see coffin non-null, skip placement and only run updateCoffins.
     */
    private void spawnCoffins() {
        if (coffin == null) {
            elapsedFrames = 0;
            for (Vector2 spawn : spawnPoints) {
                coffin = new Coffin(coffinName, physicsWorld, spawn, ataudRegion, ataudRegion2, assets);
                coffin.setName("ataud");
                coffins.add(coffin);
                stage.addActor(coffin);
            }

        }
        updateCoffins();
    }

    /**
     * spawnChicos must come before spawnChicas, because it fills chicoAnimCounts, which the chica
     * enemies also receive.
     */
    private void initZombieSpawns() {
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebroZombies();
        spawnCacerolaZombies();
        spawnMomiaZombies();

    }

    private void loadTileLayers() {
        // initShapes and disposeShapes bracket the body-creation calls, so any new layer belongs
        // between them.
        MapPhysics.initShapes();

        // Crear los cuerpos por cada capa

        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        // The stops layer is the only one created with the last flag set to true.
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        // Ground is built from polylines, every other layer from rectangles.
        MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);

        MapPhysics.disposeShapes();
    }

    /**
     * Fills the two-row tornillos tables and spawns one enemy per object named zombietornillos1 or
     * zombietornillos2, both with zero bounds and direction izquierda.
     */
    private void spawnTornillos() {
        int numberZombie = 6;
        tornillosCounts[0] = numberZombie;
        tornillosCounts[1] = 12;
        TextureRegion frame1 = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);
        TextureRegion frame2 = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);

        tornillosFrames[0] = frame1;
        tornillosFrames[1] = frame2;

        for (MapObject zombie : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (zombie.getName().equals("zombietornillos1")) {
                float currentX = ((Float) zombie.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float currentY = ((Float) zombie.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(currentX, currentY);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (zombie.getName().equals("zombietornillos2")) {
                // The second object uses offsets of 16 and 1 pixels instead of 14 and 5.
                float currentX = ((Float) zombie.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float currentY = ((Float) zombie.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(currentX, currentY);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Creates one Enemy, names it after its type, which killZombies and convertCorpses later
     * compare against, applies the stored cooldown for cerebro and cacerola, and registers it in
     * both the zombies list and the stage. zombieActor is overwritten on each call.
     */
    private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 currentPosition, boolean isRightSpawn, float leftMost, float rightMost, String direction, TextureRegion[] frames, boolean automatic, String zombieType, float speed, int[] framesCount, boolean superSpeed) {
        zombieActor = new Enemy(assets, stage, world, player, contactListener, currentPosition, leftMost, rightMost, direction, frames, automatic, speed, framesCount, superSpeed, zombieType);
        zombieActor.setName(zombieType);
        if (zombieType.equals("cerebro")) {
            zombieActor.setBrainCooldown(brainPoints);
        }
        if (zombieType.equals("cacerola")) {
            zombieActor.setPanCooldown(cacerolaPoints);
        }
        zombies.add(zombieActor);
        stage.addActor(zombieActor);
    }

    /**
     * Runs each frame after drawing. While the listener reports a hurt player, the player is
     * paused and marked dying on every call until player.dead becomes true.
     */
    private void handleLevelEnd() {
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            // The player is frozen as soon as a hurt is reported. A life is taken only once the
            // player's dead flag is set, and then the screen either ends the game or restarts
            // this level.
            if (player.dead) {
                player.loseLife();
                // quita la vida y si puede reiniciar
                if (player.getLives() == 0) {
                    // Player.lives is static, so it is set back to the starting lives
                    // before leaving for the game over screen.
                    Player.lives = ZombieGame.initialLives;
                    releaseAudio();
                    // dispose runs before the next screen is set; render checks the disposed flag
                    // right after this method, so the freed stage and world are not touched for
                    // the rest of the frame.
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    releaseAudio();
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    // A fresh instance restarts the level; its constructor zeroes groupIndex,
                    // while the static Player.lives keeps the reduced count.
                    game.setScreen(new Level30Screen2(game));
                }
            }
        }
    }

    /**
     * Fetches textures that must already be in the AssetManager, since AssetManager.get throws for
     * an asset that is not loaded. It then sets linear filtering on each and cuts the single-cell
     * regions that killZombies uses for corpses.
     */
    private void loadTextures() {
      spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spriteSheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        spriteSheet3b = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        platformSheet = assets.get("gfx/plataformas/spritesheet.png", Texture.class);


        spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet3b.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        platformSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // The localisation bundle is fetched here as well and kept in bundle.
        bundle = assets.get("location/bundle", I18NBundle.class);

        // Cells are 128 by 128 pixels; an x written as 0*128 or (2 - 1) * 128 selects the first or
        // second column, x 0 or 128, and wide regions span two cells, 256 pixels.
        chicaRegion = new TextureRegion(spriteSheet, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(spriteSheet, 0*128, 533, 256, 128);
        chicoRegion1 = new TextureRegion(spriteSheet, 0, 405, 128, 128);
        chicoWideRegion = new TextureRegion(spriteSheet, 0, 405, 256, 128);

        momiaRegion = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
        momiaWideRegion = new TextureRegion(spriteSheet2, 0, 640, 256, 128);
        cerebroRegion2 = new TextureRegion(spriteSheet2, 256, 640, 128, 128);
        cerebroWideRegion = new TextureRegion(spriteSheet2, 256, 640, 256, 128);

        cacerolaRegion = new TextureRegion(spriteSheet3, 0, 762, 128, 128);
        cacerolaWideRegion = new TextureRegion(spriteSheet3, 0, 762, 256, 128);
        momiaRegion2 = new TextureRegion(spriteSheet3, 256, 762, 128, 128);
        tornillosWideRegion = new TextureRegion(spriteSheet3, 256, 762, 256, 128);
        chicoRegion = new TextureRegion(spriteSheet, 0, 661, 128, 128);
        chicaWalkRegion = new TextureRegion(spriteSheet, (2 - 1) * 128, 661, 128, 128);
        cacerolaBase = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
        cerebroFrameB = new TextureRegion(spriteSheet2, 128, 768, 128, 128);
        tornillosRegion = new TextureRegion(spriteSheet3, 0, 890, 128, 128);
        tornillosRegion1 = new TextureRegion(spriteSheet3, (2 - 1) * 128, 890, 128, 128);


    }

    private void setupStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // A fixed 800 by 928 world size stretched to the window; BackKeyStage receives this
        // screen.
        stage = new BackKeyStage(this, new StretchViewport(800.0f, 928.0f));
    }

    /**
     * Spawns one chica per object named zombiechica1 or zombiechica2, using the counts that
     * spawnChicos filled.
     */
    private void spawnChicas() {
        // Two rows from spriteSheet: y 206 with height 71, then y 277, which is 206 + 71.
        TextureRegion frame1 = new TextureRegion(spriteSheet, 0, 206, 1024, 71);
        TextureRegion frame2 = new TextureRegion(spriteSheet, 0, 277, 1024, 128);

        chicaFrames[0] = frame1;
        chicaFrames[1] = frame2;

        for (MapObject zombie : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (zombie.getName().equals("zombiechica1")) {
                float currentX = ((Float) zombie.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float currentY = ((Float) zombie.getProperties().get("y") +5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(currentX, currentY);
                // chica1 ranges from 1.16 units left of its start to the start at speed -1.5;
                // chica2 below mirrors it to the right at speed 1.5.
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, currentX - 1.16f, currentX, "izquierda", chicaFrames, false, "chica", -1.5f, chicoAnimCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (zombie.getName().equals("zombiechica2")) {
                float currentX = ((Float) zombie.getProperties().get("x")+ 16) / ZombieGame.pixelsPerUnit;
                float currentY = ((Float) zombie.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(currentX, currentY);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, currentX, currentX + 1.16f, "derecha", chicaFrames, false, "chica", 1.5f, chicoAnimCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Advances the Box2D world in fixed 1/60 s steps whatever the frame time, with 6 velocity and
     * 2 position iterations per step.
     */
    private void stepPhysics() {
        // Avanzar la simulación con timestep fijo
        float delta = Gdx.graphics.getDeltaTime();
        // Capping the added time at 0.25 s limits one long frame to 15 steps (0.25 × 60).
        accumulator += Math.min(delta, 0.25f); // Evitar spiral of death

        // With 0.04 s of delta and an empty accumulator, two steps run (0.0333 s) and about 0.0067
        // s carries over to the next frame.
        float step = 1 / 60f;

        // Whole 1/60 s steps run until less than one step remains. Time beyond that stays in the
        // accumulator for later frames.
        while (accumulator >= step) {
            accumulator -= step;
            physicsWorld.step(step, 6, 2);
        }
    }

    /**
     * Cuts the player's animation rows from ninjaSheet, plus the regions used later for the boss
     * (ninjaRegion), the coffins (ataudRegion, ataudRegion2) and the platform.
     */
    private void createPlayer() {
        player = null;
        TextureRegion frame1 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion frame2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion frame3 = new TextureRegion(ninjaSheet, 0 * 64, 2 * 64, 512, 64);
        TextureRegion frame4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion frame5 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion frame6 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        ninjaRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        ataudRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        ataudRegion2 = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        platformRegion = new TextureRegion(platformSheet, 0, 0, 96, 32);

        // The Player receives a 7-slot array; rows are placed by index, not in the order they were
        // cut.
        zombieFrames = new TextureRegion[7];
        zombieFrames[0] = frame4;
        zombieFrames[1] = frame1;
        zombieFrames[2] = frame2;
        zombieFrames[3] = frame3;
        zombieFrames[4] = frame6;
        zombieFrames[6] = frame5;

        // Start position (0.7, 1.7) in world units.
        Vector2 playerPosition = new Vector2(playerStartX, playerStartY);
        player = new Player(physicsWorld, contactListener, stage, zombieFrames, playerPosition, true, zombieInput, false, assets);
        stage.addActor(player);
    }

    /**
     * Creates the Hud with the saved score, loads the TMX map and its renderer, and builds the
     * physics world with gravity 10 downward, sleeping allowed, and the CollisionListener that
     * later code polls.
     */
    private void initWorld() {
        zombieInput = new Hud(stage, assets, levelKey, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);

        tmxLoader = new TmxMapLoader();
        tiledMap = tmxLoader.load(tmxPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        projectionMatrix = new Matrix4(stage.getCamera().combined);
        projectionMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);

        debugRenderer = new Box2DDebugRenderer();
        // Static shapes in the debug renderer are drawn in opaque red.
        debugRenderer.SHAPE_STATIC.set(1, 0f, 0, 1);
        physicsWorld = new World(new Vector2(0, -10), true);
        contactListener = new CollisionListener();
        // The same listener instance is passed to the player, enemies, corpses, boss, coffins'
        // world and platform, and is polled by handleInput and handleLevelEnd.
        physicsWorld.setContactListener(contactListener);
    }

    /**
     * Sets the chico counts to 15 and 10, which chica enemies share, then spawns one chico per
     * object named zombiechico1 or zombiechico2.
     */
    private void spawnChicos() {
        chicoAnimCounts[0] = 15;
        chicoAnimCounts[1] = 10;
        TextureRegion frame1 = new TextureRegion(spriteSheet, 0, 0, 1024, 82);
        TextureRegion frame2 = new TextureRegion(spriteSheet, 0, 82, 1024, 124);

        chicoFrames[0] = frame1;
        chicoFrames[1] = frame2;

        for (MapObject zombie : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (zombie.getName().equals("zombiechico1")) {
                float currentX = ((Float) zombie.getProperties().get("x") +14) / ZombieGame.pixelsPerUnit;
                float currentY = ((Float) zombie.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(currentX, currentY);
                // chico1's left bound is the fixed 0.6, the right its start.
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 0.6f, currentX, "izquierda", chicoFrames, false, "chico", 1.5f, chicoAnimCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (zombie.getName().equals("zombiechico2")) {
                float currentX = ((Float) zombie.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                // chico2 is offset 16 pixels in both x and y; its left bound is the fixed 7.36,
                // the right its start, and it starts with direction derecha.
                float currentY = ((Float) zombie.getProperties().get("y") + 16) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(currentX, currentY);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, 7.36f, currentX, "derecha", chicoFrames, false, "chico", 1.5f, chicoAnimCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }

    }

    /**
     * Wraps bodies that leave the play area. A player below height 1.4 reappears at 8.5 with a
     * downward speed of 0.6; one past x 8 reappears at x 0 and one below x 0 at x 8, keeping its
     * velocity. For example, a player at (8.05, 3) is moved to (0, 3).
     */
    private void clampPositions() {
        Vector2 playerPosition = Vector2.Zero;
        // al salir por abajo vuelve arriba; por los lados, al lado opuesto
        float topLimit = 8.5f, rightLimit = 8f, leftLimit = 0;
        if (player.getBodyY() < 1.4f) {
            // Editing the returned vector alone does not move the body; setTransform does.
            playerPosition = player.getBody().getPosition();
            playerPosition.y = topLimit;
            player.getBody().setTransform(playerPosition.x, playerPosition.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        if (player.getBodyX() < leftLimit) {
            playerPosition = player.getBody().getPosition();
            playerPosition.x = rightLimit;
            player.getBody().setTransform(playerPosition.x, playerPosition.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > rightLimit) {
            playerPosition = player.getBody().getPosition();
            playerPosition.x = leftLimit;
            player.getBody().setTransform(playerPosition.x, playerPosition.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        // Enemies below 1.4 reappear at 8.5 with a downward speed of 1.5, keeping their horizontal
        // speed. The break limits this to one enemy per frame; others below the line wait for
        // later frames.
        for (Enemy zombie : zombies) {
            Vector2 zombiePosition = zombie.getBody().getPosition();
            if (zombiePosition.y < 1.4f) {
                zombiePosition.y = topLimit;
                zombie.getBody().setTransform(zombiePosition.x, zombiePosition.y, 0);
                zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    /**
     * Loads each sound or music file synchronously only when the AssetManager lacks it, so
     * restarts reuse what is already loaded; both tracks are then set to loop.
     */
    private void loadSounds() {
        if(!assets.isLoaded("sounds/sfx/shot.ogg")) {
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
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    /**
     * A hit coffin has launch called and caught set on each call until it reports dead; then it is
     * destroyed, queued for stage removal and counted. The break stops at the first dead coffin,
     * so at most one is counted per frame, and it leaves the list only after the loop.
     */
    public void updateCoffins() {
        Coffin coffinActor = null;
        // Inside this loop the name coffins means the current Coffin, not the list; after the loop
        // it refers to the field again.
        for (Coffin coffins : coffins) {
            if (coffins.hit) {
                coffins.launch();
                coffins.caught = true;
                if (coffins.dead) {
                    coffins.destroy();
                    coffins.addAction(Actions.removeActor());
                    coffinActor = coffins;
                    openedCoffins++;
                    break;
                }
            }

        }
        if (coffinActor != null) {
            coffins.remove(coffinActor);
        }
    }

    public void convertCorpses() {
        ZombieActor corpseRemoved = null;
        // A revived corpse that is not finished loses its body and actor. It is replaced by a
        // free-moving enemy of the same type at the same position, and the loop stops there, so
        // at most one corpse is converted and removed per pass. Any corpse checked before it has
        // its finished flag reset to false.
        for (ZombieActor corpseActor : corpses) {
            if (corpseActor.revived && !corpseActor.finished) {
                // The position is read before removeBody, and the new enemy is built there.
                Vector2 pos = corpseActor.getBody().getPosition();
                corpseActor.removeBody();
                corpseActor.remove();
                if (corpseActor.getName().compareTo("chica") == 0) {
                    spawnName = "chica";
                    // A revived chica gets speed 0 and the last flag true, unlike the other types,
                    // which get 1 or 1.5 and false.
                    zombieActor = new Enemy(assets, stage, physicsWorld, player, contactListener, pos, 0, 0, "movimientolibre", chicaFrames, true, 0f, chicoAnimCounts, true, spawnName);
                    zombieActor.setName("chica");
                }
                if (corpseActor.getName().compareTo("chico") == 0) {
                    spawnName = "chico";
                    zombieActor = new Enemy(assets, stage, physicsWorld, player, contactListener, pos, 0, 0, "movimientolibre", chicoFrames, true, 1f, chicoAnimCounts, false, spawnName);
                    zombieActor.setName("chico");
                }
                if (corpseActor.getName().compareTo("tornillos") == 0) {
                    spawnName = "tornillos";
                    zombieActor = new Enemy(assets, stage, physicsWorld, player, contactListener, pos, 0, 0, "movimientolibre", tornillosFrames, true, 1f, tornillosCounts, false, spawnName);
                    zombieActor.setName("tornillos");
                }
                if (corpseActor.getName().compareTo("cerebro") == 0) {
                    spawnName = "cerebro";
                    zombieActor = new Enemy(assets, stage, physicsWorld, player, contactListener, pos, 0, 0, "movimientolibre", cerebroFrames, true, 1f, cerebroCounts, false, spawnName);
                    zombieActor.setName("cerebro");
                    // A roll of 1, 2 or 3 picks a cooldown of 150, 200 or 250; any other value
                    // falls back to 150. Revived cerebro enemies never get the 350 used at level
                    // start.
                    int pointSpeed = zombieActor.randomInt(1, 3);
                    int cooldown;
                    switch (pointSpeed) {
                        case 1:
                            cooldown = 150;
                            break;
                        case 2:
                            cooldown = 200;
                            break;
                        case 3:
                            cooldown = 250;
                            break;
                        default:
                            cooldown = 150;
                            break;
                    }
                    zombieActor.setBrainCooldown(cooldown);
                }
                if (corpseActor.getName().compareTo("cacerola") == 0) {
                    spawnName = "cacerola";
                    zombieActor = new Enemy(assets, stage, physicsWorld, player, contactListener, pos, 0, 0, "movimientolibre", cacerolaFrames, true, 1f, cacerolaCounts, false, spawnName);
                    zombieActor.setName("cacerola");
                    // Same roll and cooldown table as for cerebro, applied as the pan cooldown.
                    int pointSpeed = zombieActor.randomInt(1, 3);
                    int cooldown;
                    switch (pointSpeed) {
                        case 1:
                            cooldown = 150;
                            break;
                        case 2:
                            cooldown = 200;
                            break;
                        case 3:
                            cooldown = 250;
                            break;
                        default:
                            cooldown = 150;
                            break;
                    }
                    zombieActor.setPanCooldown(cooldown);
                }
                if (corpseActor.getName().compareTo("momia") == 0) {
                    spawnName = "momia";
                    zombieActor = new Enemy(assets, stage, physicsWorld, player, contactListener, pos, 0, 0, "movimientolibre", momiaFrames, true, 1.5f, momiaCounts, false, spawnName);
                    zombieActor.setName("momia");
                }
                // The new enemy joins the zombies list, so killZombies can turn it into a corpse
                // again later.
                zombies.add(zombieActor);
                stage.addActor(zombieActor);
                corpseRemoved = corpseActor;
                break;
            } else {
                corpseActor.finished = false;
            }
        }
        if (corpseRemoved != null) {
            // The corpse leaves the list after the loop, so the list is not changed while it is
            // being iterated.
            corpses.remove(corpseRemoved);
        }
    }

    /**
     * Drives the player from the Hud only while no hurt is reported. Left and right are checked
     * separately, so holding both calls both moves. A shot needs the alternate button pressed and
     * the player not already shooting; the press flag is cleared first, so one press fires one
     * shot and plays the sound once.
     */
    public void handleInput() {
        if (!contactListener.getPlayerHurt()) {
            if (zombieInput.isRightHeld()) {
                player.moveRight();
            }
            if (zombieInput.isLeftHeld()) {
                player.moveLeft();
            }
            if (zombieInput.isJumpPressed()) {
                player.jump();
            }
            if (zombieInput.isJumpAltPressed() && !player.shooting) {
                zombieInput.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Bodies are destroyed before physicsWorld.dispose, and removal actions are queued on each
     * actor before stage.dispose. Callers clear the zombies list only after this returns, so the
     * loop here still sees every enemy.
     */
    @Override
    public void dispose() {
        super.dispose();
        zombieInput.dispose();
        tmxLoader  = null;
        if (tiledMap != null) tiledMap.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        if (player != null) player.destroyBody();
        if (boss != null) boss.removeBody();
        if (platform != null) platform.removeBody();
        // The loop variables zombies and coffins shadow the fields of the same names.
        for (Enemy zombies : zombies) {
            zombies.destroyBody();
        }
        for (Coffin coffins : coffins) {
            coffins.destroy();
        }
        if (overlay != null) {
            overlay.destroy();
        }

        for (Actor actor : stage.getActors()) {
            actor.addAction(removeActor());
        }
        stage.dispose();
        physicsWorld.dispose();
        if (debugRenderer != null) debugRenderer.dispose();
        if (skin != null) skin.dispose();
        // On Android the current Hud score is submitted through ZombieGame.services; desktop and
        // other application types submit nothing.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.submitScore(com.elratec.halloweenzombie.control.Hud.getScore());
                break;
            case Desktop:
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
     * Per-frame order: count the frame, read input, step physics, run actor logic, draw the map
     * under the stage, then resolve death, wrapping, corpses, the boss and projectile cleanup.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        elapsedFrames++;
        handleInput();
        stepPhysics();
        stage.act();
        // renderizar
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();

        stage.draw();
        handleLevelEnd();
        // handleLevelEnd may have disposed this screen and switched to another; returning here
        // keeps the freed stage and world out of use.
        if (disposed) return;
        clampPositions();
        // Enemy, corpse and boss updates are skipped while the player is dying, so nothing is
        // converted or spawned during the death sequence.
        if (!player.isDying()) {
            killZombies();
            updateCorpses();
            // updateCorpses can end the level and dispose the screen, hence the second check.
            if (disposed) return;
            convertCorpses();
            spawnBoss();
        }
        // Projectile cleanup still runs while the player is dying.
        removeFinishedHits();
        removeFinishedEffects();
    }

    @Override
    public void resize(int width, int height) {
        // Passes the new window size to the stage viewport.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        // Routes input to the stage, which also receives the back key, and starts the looping
        // level music.
        super.show();
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Each corpse flagged pendingRemoval has destroy called and finished set on every frame while
     * flagged; one that was also hit by pang is taken off the stage and out of the list, at most
     * one per frame. Because this runs before convertCorpses, the finished flag set here stops
     * that corpse from being revived in the same frame.
     */
    public void updateCorpses() {
        ZombieActor corpsePend = null;
        for (ZombieActor corpses : corpses) {
            if (corpses.pendingRemoval) {
                corpses.destroy();
                corpses.finished = true;
                if (corpses.hitByPang) {
                    corpses.removeBody();
                    corpses.addAction(Actions.removeActor());
                    corpsePend = corpses;

                    break;
                }
            }
        }
        if (corpsePend != null) {
            corpses.remove(corpsePend);
        }

        // Win path, entered only when groupIndex equals requiredKills exactly: any boss is removed
        // and its music stopped, coffins are placed, and the level ends on the first frame with
        // more than bossTimeLimit frames since placement or with openedCoffins equal to
        // requiredKills. With 6 kills, the level ends at elapsedFrames 2501 unless six coffins are
        // opened first.
        if (ZombieActor.groupIndex == requiredKills) {
            if (boss != null) {
                boss.removeBody();
                boss.addAction(removeActor());
                boss = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }
            spawnCoffins();
            if ((elapsedFrames > bossTimeLimit || openedCoffins==requiredKills) && !levelEnded) {
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
                if (levelMusic.isPlaying()) {
                    levelMusic.stop();
                }
                // Both tracks are stopped, then the screen is disposed before LoadingScreen takes
                // over with nextLevel.
                dispose();
                if (zombies.size() > 0) {
                    zombies.clear();
                }

                game.setScreen(new LoadingScreen(game, nextLevel));
            }
        }
    }

    /**
     * Turns the first disabled enemy into a ZombieActor corpse of the same type at the same place,
     * using the single-cell regions from loadTextures. The enemy's body is destroyed, its actor
     * queued for removal and it is taken out of zombies; the break is required because that
     * removal happens inside a for-each over the same LinkedList, whose iterator would otherwise
     * throw on the next step.
     */
    public void killZombies() {
        for (Enemy enemy : zombies) {
            if (enemy.disabled) {
                // The position is read before the body is destroyed.
                Vector2 pos = enemy.getBody().getPosition();
                enemy.destroyBody();
                enemy.addAction(removeActor());
                if (enemy.getName().compareTo("chica") == 0) {
                    // Every corpse is built with the same two trailing values, 6 and 1.5.
                    corpse = new ZombieActor(physicsWorld, contactListener, pos, chicaRegion, chicaWideRegion, chicaWalkRegion, assets, 6f, 1.5f);
                    corpse.setName("chica");
                }
                if (enemy.getName().compareTo("chico") == 0) {
                    corpse = new ZombieActor(physicsWorld, contactListener, pos, chicoRegion1, chicoWideRegion, chicoRegion, assets, 6f, 1.5f);
                    corpse.setName("chico");
                }
                if (enemy.getName().compareTo("tornillos") == 0) {
                    corpse = new ZombieActor(physicsWorld, contactListener, pos, momiaRegion, momiaWideRegion, cacerolaBase, assets, 6f, 1.5f);
                    corpse.setName("tornillos");
                }
                if (enemy.getName().compareTo("cerebro") == 0) {
                    corpse = new ZombieActor(physicsWorld, contactListener, pos, cerebroRegion2, cerebroWideRegion, cerebroFrameB, assets, 6f, 1.5f);
                    corpse.setName("cerebro");
                }
                if (enemy.getName().compareTo("cacerola") == 0) {
                    corpse = new ZombieActor(physicsWorld, contactListener, pos, cacerolaRegion, cacerolaWideRegion, tornillosRegion, assets, 6f, 1.5f);
                    corpse.setName("cacerola");
                }
                if (enemy.getName().compareTo("momia") == 0) {
                    corpse = new ZombieActor(physicsWorld, contactListener, pos, momiaRegion2, tornillosWideRegion, tornillosRegion1, assets, 6f, 1.5f);
                    corpse.setName("momia");
                }
                // The corpse field holds the ZombieActor created above for the matched type.
                corpses.add(corpse);
                stage.addActor(corpse);
                if (enemy != null) {
                    zombies.remove(enemy);
                }
                // Every remaining enemy has its disabled flag cleared, so at most one enemy
                // becomes a corpse per frame and any others flagged in the same frame are not
                // converted.
                for (Iterator<Enemy> iterator = zombies.iterator(); iterator.hasNext(); ) {
                    iterator.next().disabled = false;
                }

                break;
            }
        }
    }
}
