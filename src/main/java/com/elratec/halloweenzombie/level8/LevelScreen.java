/*
 * Runs one stage of the game. It builds a Box2D world, a scene2d stage and a tiled map, places the
 * player and the enemies named in the map's "crearzombies" layer, and drives them all from render.
 * Each frame reads input, steps physics at a fixed rate, draws the map and actors, checks for
 * death and wraps bodies that leave the play area. Enemies then change state: a disabled Enemy is
 * swapped for a ZombieActor wanderer, and a revived wanderer becomes a free-moving Enemy again.
 * Once the static ZombieActor.groupIndex reaches completedState, coffins appear on every spawn
 * point, and the screen finally disposes itself and switches to another screen.
 */
package com.elratec.halloweenzombie.level8;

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

import java.util.LinkedList;

/**
 * The screen creates the world, map, map renderer, stage, skin and debug renderer and releases
 * them in dispose. Textures and sounds come from the shared AssetManager and are only fetched
 * here, except the boss track, which stopMusic unloads.
 */
public class LevelScreen extends BaseScreen {

    /**
     * Single 128x128 cell used for a wanderer's normal look; each type has the same trio of plain,
     * Wide and Hurt regions filled in loadTextures.
     */
    private TextureRegion cerebroSprite;
    private TextureRegion fantasmaSprite;
    private TextureRegion bossSprite;
    private Enemy zombie;
    private TextureRegion chicaHurt;
    private World world;
    private TextureRegion chicoSpriteWide;
    private Hud controls;
    private TextureRegion chicoHurt;
    /**
     * Copy of the stage camera matrix scaled from world units to pixels, built once in
     * createWorld.
     */
    private Matrix4 projection;
    private Texture zombieSheet4;

    private TextureRegion cacerolaSprite;
    private TextureRegion tornillosHurt;
    private TextureRegion calabazaSprite;
    private Sound shotSound;
    private Box2DDebugRenderer debugRenderer;
    private TextureRegion cacerolaHurt;
    private Texture ninjaSheet;
    private TextureRegion chicaSpriteWide;
    /**
     * Looping background track started in show and stopped before any screen switch.
     */
    Music levelMusic;
    private TextureRegion[] playerFrames;
    private ZombieActor wanderer;
    private TextureRegion cerebroHurt;
    private TextureRegion momiaSpriteWide;
    private TiledMap map;
    private OrthogonalTiledMapRenderer mapRenderer;
    private TextureRegion cerebroSpriteWide;
    private TextureRegion cacerolaSpriteWide;
    private TextureRegion chicaSprite;
    private TextureRegion momiaHurt;
    private CollisionListener contactListener;
    public Player player;
    private TextureRegion calabazaHurt;
    private TextureRegion momiaSprite;

    private com.elratec.halloweenzombie.actor.Hud overlay;
    private Texture zombieSheet3Bis;
    private ZombieGame mainGame;
    private Vector2 spawnPoint;
    private TextureRegion fantasmaHurt;
    private boolean finished = false;
    private Music bossMusic;
    boolean transitioning = false;
    private Texture zombieSheet2;
    private TextureRegion chicoSprite;
    Skin skin;
    I18NBundle bundle;
    private Texture zombieSheet3;
    private Texture zombieSheet1;
    private TextureRegion tornillosSprite;
    private TextureRegion calabazaSpriteWide;
    private TextureRegion coffinClosed;
    private TextureRegion fantasmaSpriteWide;
    private TmxMapLoader mapLoader;
    private TextureRegion tornillosSpriteWide;
    public Stage stage;
    private TextureRegion coffinOpen;
    public Boss boss = null;
    /**
     * Set once the boss has been created, so spawnBoss never creates a second boss, even after
     * boss is set back to null.
     */
    private boolean bossSpawned = false;
    /**
     * Field initializers run after super(game) returns, so this relies on the base class having
     * set game by then.
     */
    private final AssetManager assets = game.getAssets();
    /**
     * Live patrolling or free-moving enemies; an entry leaves this list when converted to a
     * wanderer and new entries come back through reviveWanderers.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * Wanderers created from disabled enemies; updateLevelState and reviveWanderers each take out
     * at most one per call.
     */
    private LinkedList<ZombieActor> wanderers = new LinkedList<ZombieActor>();
    /**
     * One entry per enemy placed from the map, in spawn order; activateCoffins puts one coffin on
     * each of these positions.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();

    /**
     * Unspent frame time carried between calls to stepWorld for its fixed 1/60 s step.
     */
    private float accumulator = 0;
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornillosFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private TextureRegion[] fantasmaFrames = new TextureRegion[2];
    private TextureRegion[] calabazaFrames = new TextureRegion[3];

    /**
     * Shared by chico and chica enemies; only spawnChicos writes it.
     */
    private int[] humanBounds = new int[2];
    private int[] tornillosBounds = new int[2];
    private int[] cerebroBounds = new int[3];
    private int[] cacerolaBounds = new int[3];
    private int[] momiaBounds = new int[4];
    private int[] fantasmaBounds = new int[2];
    private int[] calabazaBounds = new int[3];
    /**
     * Count of render calls, not seconds, after which spawnBoss may create the boss.
     */
    private final int bossSpawnFrame =3450;
    /**
     * Serves twice: as the groupIndex value that completes the level and as the number of opened
     * coffins that ends it.
     */
    private final int completedState = 6;
    private final float wanderSpeed = 6f;
    private final float zombieSpeed = 1.5f;
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    private final String levelCode = "39 1-5";
    private final String mapPath = "gfx/tmx/level39/level39_1.tmx";
    private final int levelNumber = 39;
    private final String nextLevel = "level39_2";
    private final String historyKey = "historialevel40";
    private final String coffinName = "ataud";
    /**
     * Compared with frameCount after activateCoffins has reset it, so it counts render calls since
     * the coffins appeared.
     */
    private final int levelTimeLimit = 1500;
    /**
     * Incremented once per render call; reset to 0 only when the coffins are placed.
     */
    private int frameCount = 0;
    private int openedCoffins = 0;
    /**
     * Also the once-only guard of activateCoffins: non-null means the coffins were already placed.
     */
    private Coffin coffin = null;
    private MovingPlatform hud = null;
    /**
     * Holds the type of the last wanderer turned back into an Enemy and is passed as that Enemy's
     * name argument.
     */
    private String lastSpawnType = "";
    /**
     * Cooldown handed to the next cerebro spawned by spawnZombie; the spawner writes it just
     * before each call.
     */
    private int brainBonus;
    /**
     * Same role as brainBonus, for cacerola enemies and setPanCooldown.
     */
    private int cacerolaBonus;
    /**
     * The setup calls depend on each other's results: createStage makes the stage that
     * createWorld's Hud and camera matrix need, createWorld makes the world, contact listener, map
     * and Hud that createPlayer needs, and every spawner passes player into each Enemy, so
     * createPlayer must run before spawnAll.
     */
    public LevelScreen(ZombieGame game) {
        super(game);
        brainBonus = 0;
        cacerolaBonus = 0;
        this.mainGame = game;
        // continuous rendering enabled
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // The counter is static and outlives screens, so it is zeroed here; without this a level
        // recreated after losing a life would start with the old count and could count as
        // completed early.
        ZombieActor.groupIndex = 0;
        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        spawnAll();
        loadLevelObjects();
    }

    /**
     * Cuts two ghost frames from zombieSheet4 and spawns one ghost per map object named
     * zombiefantasma1 or zombiefantasma2. Map x and y are pixels: an offset is added and the sum
     * divided by ZombieGame.pixelsPerUnit, so an object at x 50 gets x = (50 + 14) /
     * pixelsPerUnit.
     */
    private void spawnGhosts() {
        fantasmaBounds[0] = 7;
        fantasmaBounds[1] = 7;
        TextureRegion fantasmaFrame1 = new TextureRegion(zombieSheet4, 0, 0, 1024, 182);
        TextureRegion fantasmaFrame2 = new TextureRegion(zombieSheet4, 0, 182, 1024, 188);
        fantasmaFrames[0] = fantasmaFrame1;
        fantasmaFrames[1] = fantasmaFrame2;
        // Every object in the layer is tested against both names, so two objects with the same
        // name spawn two enemies and a layer without these names spawns none.
        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiefantasma1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14)/ ZombieGame.pixelsPerUnit;
                y = (y + 5) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                // The first ghost passes its own x and 7 as the two patrol values, with fixed
                // false.
                spawnZombie(world, player, contactListener, spawnPoint, false, x, 7, "derecha", fantasmaFrames, false ,"fantasma", 1.5f, fantasmaBounds, false);
                spawnPoints.add(spawnPoint);
            }

            if (object.getName().equals("zombiefantasma2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14)/ ZombieGame.pixelsPerUnit;
                y = (y + 5) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                // The second ghost passes 0.7 and its own x instead, also with fixed false.
                spawnZombie(world, player, contactListener, spawnPoint, false, 0.7f, x, "derecha", fantasmaFrames, false ,"fantasma", 1.5f, fantasmaBounds, false);
                spawnPoints.add(spawnPoint);
            }
        }
    }


    // CACEROLA
    private void spawnCacerolas() {
        // Fills the three cacerola bounds and five frames from zombieSheet3, then spawns one enemy
        // per object named zombiecacerola1 or zombiecacerola2 using a 14 and 6 pixel offset.
        cacerolaBounds[0] = 6;
        cacerolaBounds[1] = 14;
        cacerolaBounds[2] = 8;
        TextureRegion cacerolaFrame1 = new TextureRegion(zombieSheet3, 0, 0, 1024, 171);
        TextureRegion cacerolaFrame2 = new TextureRegion(zombieSheet3, 0, 171, 1024, 73);
        TextureRegion cacerolaFrame3 = new TextureRegion(zombieSheet3, 0, 244, 1024, 128);
        TextureRegion cacerolaFrame4 = new TextureRegion(zombieSheet3, 512, 762, 178, 128);
        TextureRegion cacerolaFrame5 = new TextureRegion(zombieSheet3, 690, 762, 114, 128);

        cacerolaFrames[0] = cacerolaFrame1;
        cacerolaFrames[1] = cacerolaFrame2;
        cacerolaFrames[2] = cacerolaFrame3;
        cacerolaFrames[3] = cacerolaFrame4;
        cacerolaFrames[4] = cacerolaFrame5;


        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecacerola1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14)/ ZombieGame.pixelsPerUnit;
                y = (y + 6) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                // Must be written before spawnZombie, which copies it into setPanCooldown: the
                // first cacerola gets 150, the second 250, and the field keeps whichever was
                // written last.
                cacerolaBonus = 150;
                // This one is fixed with both patrol values 0; the second passes its own x and 4
                // and is not fixed.
                spawnZombie(world, player, contactListener, spawnPoint, true, 0, 0, "izquierda", cacerolaFrames, false ,"cacerola",1.5f, cacerolaBounds, false);
                spawnPoints.add(spawnPoint);
            }

            if (object.getName().equals("zombiecacerola2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14)/ ZombieGame.pixelsPerUnit;
                y = (y + 6) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                cacerolaBonus = 250;
                spawnZombie(world, player, contactListener, spawnPoint, false, x, 4, "izquierda", cacerolaFrames, false ,"cacerola",1.5f, cacerolaBounds, false);
                spawnPoints.add(spawnPoint);
            }

        }
    }


    // MOMIA
    private void spawnMomias() {
        // Same pattern for mummies; momiaFrame3 comes from zombieSheet3Bis and the other three
        // from zombieSheet3, so both sheets must have been fetched by loadTextures.
        momiaBounds[0] = 6;
        momiaBounds[1] = 14;
        momiaBounds[2] = 8;
        momiaBounds[3] = 8;
        TextureRegion momiaFrame1 = new TextureRegion(zombieSheet3, 0, 372, 1024, 171);
        TextureRegion momiaFrame2 = new TextureRegion(zombieSheet3, 0, 543, 1024, 73);
        TextureRegion momiaFrame3 = new TextureRegion(zombieSheet3Bis, 0, 0, 1024, 128);
        TextureRegion momiaFrame4 = new TextureRegion(zombieSheet3, 0, 616, 1024, 128);


        momiaFrames[0] = momiaFrame1;
        momiaFrames[1] = momiaFrame2;
        momiaFrames[2] = momiaFrame3;
        momiaFrames[3] = momiaFrame4;


        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiemomia1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14)/ ZombieGame.pixelsPerUnit;
                y = (y + 6) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                // Both mummy spawns use identical offsets and flags and differ only in which map
                // object they read.
                spawnZombie(world, player, contactListener, spawnPoint, true, 0, 0,"izquierda",momiaFrames, false ,"momia",1.5f, momiaBounds, false);
                spawnPoints.add(spawnPoint);
            }

            if (object.getName().equals("zombiemomia2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14)/ ZombieGame.pixelsPerUnit;
                y = (y + 6) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPoint, true, 0, 0, "izquierda", momiaFrames, false ,"momia",1.5f, momiaBounds, false);
                spawnPoints.add(spawnPoint);
            }

        }
    }


    // CALABAZA
    private void spawnCalabazas() {
        // Three calabaza frames from zombieSheet4; the first pumpkin passes 2.5 and its own x as
        // patrol values, the second passes 0 and 0, and both use a 14 and 5 pixel offset.
        calabazaBounds[0] = 10;
        calabazaBounds[1] = 8;
        calabazaBounds[2] = 10;
        TextureRegion calabazaFrame1 = new TextureRegion(zombieSheet4, 0, 370, 1024, 135);
        TextureRegion calabazaFrame2 = new TextureRegion(zombieSheet4, 0, 505, 1024, 169);
        TextureRegion calabazaFrame3 = new TextureRegion(zombieSheet4, 0, 674, 1024, 111);

        calabazaFrames[0] = calabazaFrame1;
        calabazaFrames[1] = calabazaFrame2;
        calabazaFrames[2] = calabazaFrame3;

        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecalabaza1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14)/ ZombieGame.pixelsPerUnit;
                y = (y + 5) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPoint, false,2.5f, x, "izquierda", calabazaFrames, false ,"calabaza",1.5f, calabazaBounds, false);
                spawnPoints.add(spawnPoint);
            }

            if (object.getName().equals("zombiecalabaza2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14)/ ZombieGame.pixelsPerUnit;
                y = (y + 5) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPoint, false, 0, 0, "izquierda", calabazaFrames, false ,"calabaza",1.5f, calabazaBounds, false);
                spawnPoints.add(spawnPoint);
            }
        }
    }


    /**
     * Retires projectiles whose checkBounds returns true. The body goes at once, while the actor
     * is only queued with Actions.removeActor, which runs on a later stage.act, so the actor array
     * is not changed while this loop walks it.
     */
    private void removeDeadActors() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile) {
                if (((Projectile) actor).checkBounds()) {
                    ((Projectile) actor).removeBody();
                    actor.addAction(Actions.removeActor());
                }
            }

        }
    }

    /**
     * All three conditions must hold: no boss spawned yet, more than bossSpawnFrame render calls,
     * and the level not already completed. For example frameCount 3451 with groupIndex 2 creates
     * the boss and starts its music, while groupIndex 6 creates nothing.
     */
    private void spawnBoss() {
        if (!bossSpawned && (frameCount > bossSpawnFrame)) {
            if (ZombieActor.groupIndex != completedState) {
                // Uses identity comparison; while boss is still null this is false.
                if (!stage.getActors().contains(boss, true)) {
                    // X is a tenth of ZombieGame.widthUnit and y is fixed at 7.8 world units.
                    Vector2 pos = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
                    boss = new Boss(world, contactListener, pos, bossSprite, assets, player);
                    stage.addActor(boss);
                    bossSpawned = true;
                    bossMusic.play();
                }
            }
        }
    }


    /**
     * Unloads the boss track first, so the next loadSounds finds it missing and loads it again,
     * then stops each track that is still playing.
     */
    final void stopMusic() {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }

        if (bossMusic.isPlaying()) {
            bossMusic.stop();
        }
    }


    /**
     * Same spawning pattern with zombieSheet2. brainBonus is written before each spawn and read by
     * spawnZombie, giving 150 to the first cerebro and 250 to the second; the second uses a 16
     * pixel x offset instead of 14.
     */
    private void spawnCerebros() {
        cerebroBounds[0] = 6;
        cerebroBounds[1] = 12;
        cerebroBounds[2] = 8;
        TextureRegion cerebroFrame1 = new TextureRegion(zombieSheet2, 0, 256, 1024, 171);
        TextureRegion cerebroFrame2 = new TextureRegion(zombieSheet2, 0, 427, 1024, 85);
        TextureRegion cerebroFrame3 = new TextureRegion(zombieSheet2, 0, 512, 1024, 128);
        TextureRegion cerebroFrame4 = new TextureRegion(zombieSheet2, 512, 640, 150, 128);
        TextureRegion cerebroFrame5 = new TextureRegion(zombieSheet2, 672, 640, 114, 128);

        cerebroFrames[0] = cerebroFrame1;
        cerebroFrames[1] = cerebroFrame2;
        cerebroFrames[2] = cerebroFrame3;
        cerebroFrames[3] = cerebroFrame4;
        cerebroFrames[4] = cerebroFrame5;
        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecerebro1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14)/ ZombieGame.pixelsPerUnit;
                y = (y + 6) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                brainBonus = 150;
                spawnZombie(world, player, contactListener, spawnPoint, false, 0.6f, x, "izquierda", cerebroFrames, false ,"cerebro", 1.5f, cerebroBounds, false);
                spawnPoints.add(spawnPoint);
            }

            if (object.getName().equals("zombiecerebro2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 16)/ ZombieGame.pixelsPerUnit;
                y = (y + 6) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                brainBonus = 250;
                spawnZombie(world, player, contactListener, spawnPoint, true, 7.36f, x, "derecha", cerebroFrames, false ,"cerebro", 1.5f, cerebroBounds, false);
                spawnPoints.add(spawnPoint);
            }

        }
    }


    /**
     * Called every frame once the level is completed. Only the first call places one Coffin per
     * spawnPoints entry and resets frameCount, so the time limit starts there; every call then
     * lets updateCoffins process hits. For example 12 spawn points give 12 coffins, of which
     * completedState, 6, must be opened to finish.
     */
    private void activateCoffins() {
        if (coffin == null) {
            frameCount = 0;
            for (Vector2 pos : spawnPoints) {
                coffin = new Coffin(coffinName, world, pos, coffinClosed, coffinOpen, assets);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        updateCoffins();
    }


    /**
     * spawnChicos must run before spawnChicas because it fills humanBounds, which both use. This
     * order also fixes the order of spawnPoints and so of the coffins.
     */
    private void spawnAll() {
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
        spawnCacerolas();
        spawnMomias();
        spawnGhosts();
        spawnCalabazas();
    }

    /**
     * Builds static Box2D bodies from tagged map objects. initShapes and disposeShapes bracket the
     * work, so each create call has to sit between them. Only the ceiling call passes true as its
     * last flag, and the moving-platform bodies come from polylines rather than rectangles.
     */
    private void loadLevelObjects() {
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, map, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.ceilingTag, ZombieGame.ceilingTag, true);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.springTag, ZombieGame.springTag, false);
        MapPhysics.createPolylineBodies(world, map, ZombieGame.movingPlatformTag, ZombieGame.movingPlatformTag, false);
        MapPhysics.disposeShapes();
    }


    /**
     * Two frames from the top of zombieSheet2; the first tornillos uses a 14 and 5 pixel offset,
     * the second 16 and 1, and both are unfixed with patrol values 0 and 0.
     */
    private void spawnTornillos() {
        tornillosBounds[0] = 6;
        tornillosBounds[1] = 12;
        TextureRegion tornillosFrame1 = new TextureRegion(zombieSheet2, 0, 0, 1024, 171);
        TextureRegion tornillosFrame2 = new TextureRegion(zombieSheet2, 0, 171, 1024, 85);

        tornillosFrames[0] = tornillosFrame1;
        tornillosFrames[1] = tornillosFrame2;

        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombietornillos1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14)/ ZombieGame.pixelsPerUnit;
                y = (y + 5) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPoint, false, 0, 0, "izquierda", tornillosFrames, false ,"tornillos", 1.5f, tornillosBounds, false);
                spawnPoints.add(spawnPoint);
            }

            if (object.getName().equals("zombietornillos2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 16)/ ZombieGame.pixelsPerUnit;
                y = (y + 1) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPoint, false, 0, 0, "izquierda", tornillosFrames, false ,"tornillos", 1.5f, tornillosBounds, false);
                spawnPoints.add(spawnPoint);
            }

        }
    }


    /**
     * Creates one Enemy and names it, because every later lookup (conversion, revival, wrapping)
     * goes by this name. The two cooldown types take the current brainBonus or cacerolaBonus, so
     * the caller must set it first. The enemy is then registered in zombies and added to the stage
     * so it acts and draws.
     */
    private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 spawnPoint,
                             boolean fixed, float patrolStart, float patrolEnd, String direction, TextureRegion[] frames, boolean nearby, String name, float speed, int frameWidth[], boolean fall) {
        zombie = new Enemy(assets, stage, world, player, contactListener, spawnPoint, patrolStart, patrolEnd, direction, frames, nearby, speed, frameWidth, fall, name);
        zombie.setName(name);
        if (name.equals("cerebro")) {
            zombie.setBrainCooldown(brainBonus);
        }

        if (name.equals("cacerola")) {
            zombie.setPanCooldown(cacerolaBonus);
        }
        zombies.add(zombie);
        stage.addActor(zombie);
    }



    /**
     * While the listener reports the player hurt, the player is paused and set dying on each
     * frame, but a life is taken only once player.dead is set. At 0 lives the static Player.lives
     * is reset to ZombieGame.initialLives and a GameOverScreen follows; otherwise a fresh
     * LevelScreen restarts the stage. Either way music stops and dispose runs before setScreen,
     * and render returns right after through its disposed check.
     */
    private void checkGameOver() {
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // Player.lives is static, so it is reset here so that the next game starts
                    // with the full count.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (bossMusic.isPlaying()) {
                        bossMusic.stop();
                    }
                    stopMusic();
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new LevelScreen(game));
                }
            }
        }
    }


    /**
     * Only fetches sheets the AssetManager already holds; AssetManager.get throws if one was not
     * loaded, since nothing here queues them. Each Wide region starts at the same corner as its
     * 128x128 sprite but spans 256 pixels, two cells side by side, and each Hurt region is a
     * single cell.
     */
    private void loadTextures() {
        zombieSheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        zombieSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        zombieSheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        zombieSheet3Bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        zombieSheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        // Linear filtering smooths the sheets when the stretch viewport scales them.
        zombieSheet1.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        zombieSheet2.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        zombieSheet3.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        zombieSheet4.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        zombieSheet3Bis.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        // Fetched like the sheets, so the bundle must already be loaded.
        bundle = assets.get("location/bundle", I18NBundle.class);
        chicaSprite = new TextureRegion(zombieSheet1, 0, 533, 128, 128);
        chicaSpriteWide = new TextureRegion(zombieSheet1, 0, 533, 256, 128);
        chicoSprite = new TextureRegion(zombieSheet1, 0, 405, 128, 128);
        chicoSpriteWide = new TextureRegion(zombieSheet1, 0, 405, 256, 128);

        tornillosSprite = new TextureRegion(zombieSheet2, 0, 640, 128, 128);
        tornillosSpriteWide = new TextureRegion(zombieSheet2, 0, 640, 256, 128);
        cerebroSprite = new TextureRegion(zombieSheet2, 256, 640, 128, 128);
        cerebroSpriteWide = new TextureRegion(zombieSheet2, 256, 640, 256, 128);
        cacerolaSprite = new TextureRegion(zombieSheet3, 0, 762, 128, 128);
        cacerolaSpriteWide = new TextureRegion(zombieSheet3, 0, 762, 256, 128);

        momiaSprite = new TextureRegion(zombieSheet3, 256, 762, 128, 128);
        momiaSpriteWide = new TextureRegion(zombieSheet3, 256, 762, 256, 128);
        fantasmaSprite = new TextureRegion(zombieSheet4, 0, 785, 128, 128);
        fantasmaSpriteWide = new TextureRegion(zombieSheet4, 0, 785, 256, 128);
        calabazaSprite = new TextureRegion(zombieSheet4, 256, 785, 128, 128);
        calabazaSpriteWide = new TextureRegion(zombieSheet4, 256, 785, 256, 128);

        chicoHurt = new TextureRegion(zombieSheet1, 0, 661, 128, 128);
        chicaHurt = new TextureRegion(zombieSheet1, 128, 661, 128, 128);
        tornillosHurt = new TextureRegion(zombieSheet2, 0, 768, 128, 128);
        cerebroHurt = new TextureRegion(zombieSheet2, 128, 768, 128, 128);

        cacerolaHurt = new TextureRegion(zombieSheet3, 0, 890, 128, 128);
        momiaHurt = new TextureRegion(zombieSheet3, 128, 890, 128, 128);
        fantasmaHurt = new TextureRegion(zombieSheet4, 512, 785, 128, 128);
        calabazaHurt = new TextureRegion(zombieSheet4, 640, 785, 128, 128);
    }


    /**
     * The stage uses an 800 by 928 virtual size stretched to the whole window, so the aspect ratio
     * is not kept. LevelScreenKeyStage receives this screen.
     */
    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new LevelScreenKeyStage(this, new StretchViewport(800f,
                928f));
    }


    /**
     * Sets no bounds of its own and reuses humanBounds, so it depends on spawnChicos having run
     * first. The second chica is fixed and uses a 16 and 1 pixel offset.
     */
    private void spawnChicas() {
        TextureRegion chicaFrame1 = new TextureRegion(zombieSheet1, 0, 206, 1024, 71);
        TextureRegion chicaFrame2 = new TextureRegion(zombieSheet1, 0, 277, 1024, 128);
        chicaFrames[0] = chicaFrame1;
        chicaFrames[1] = chicaFrame2;
        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14)/ ZombieGame.pixelsPerUnit;
                y = (y + 5) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPoint, false, 0.6f, x, "izquierda", chicaFrames, false ,"chica", 1.5f, humanBounds, false);
                spawnPoints.add(spawnPoint);
            }

            if (object.getName().equals("zombiechica2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 16)/ ZombieGame.pixelsPerUnit;
                y = (y + 1) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPoint, true, 7.36f, x, "derecha", chicaFrames, false ,"chica", 1.5f, humanBounds, false);
                spawnPoints.add(spawnPoint);
            }

        }
    }

    /**
     * Takes at most one 1/60 s step per call with 6 velocity and 2 position iterations, after
     * adding the frame time clamped to 0.25 s. Example: with an empty accumulator a 0.05 s frame
     * steps once and leaves about 0.0333, and a 0.01 s frame takes no step.
     */
    private void stepWorld() {
        float delta = Gdx.graphics.getDeltaTime();
        accumulator += Math.min(delta, 0.25f);
        if (accumulator >= (1 / 60f)) {
            accumulator -= (1 / 60f);
            world.step((1 / 60f), 6, 2);
        }
    }

    /**
     * Cuts the player animation rows from ninjaSheet and also builds the boss and coffin regions,
     * which live on the same sheet. Player receives controls, so createWorld must already have
     * built the Hud.
     */
    private void createPlayer() {
        player = null;
        TextureRegion glideFrame = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion throwFrame = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion slashFrame = new TextureRegion(ninjaSheet, 0, 128, 512, 64);

        TextureRegion jumpFrame = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion fallFrame = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion shootFrame = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        bossSprite = new TextureRegion(ninjaSheet, 64, 256, 192, 64);

        coffinClosed = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinOpen = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        playerFrames = new TextureRegion[7];
        playerFrames[0] = jumpFrame;
        playerFrames[1] = glideFrame;
        playerFrames[2] = throwFrame;
        playerFrames[3] = slashFrame;
        playerFrames[4] = shootFrame;
        playerFrames[6] = fallFrame;

        Vector2 pos = new Vector2(playerStartX, playerStartY);
        player = new Player(world, contactListener, stage, playerFrames, pos, true, controls, false, assets);
        stage.addActor(player);
    }

    /**
     * The Hud starts with the saved score from Hud.loadScore. The world has gravity of −10 on y
     * and lets bodies sleep. The contact listener is registered before any body exists, so it sees
     * every contact from the first step.
     */
    private void createWorld() {
        controls = new Hud(stage, assets, levelCode, Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        map = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(map);
        projection = new Matrix4(stage.getCamera().combined);
        // Scales the copied camera matrix by pixelsPerUnit so one Box2D unit maps to that many
        // stage pixels; later camera changes do not reach this copy.
        projection.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);
        debugRenderer = new Box2DDebugRenderer();
        // SHAPE_STATIC is an RGBA colour; static bodies are drawn opaque red by the debug
        // renderer.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        world = new World(new Vector2(0, -10f), true);
        contactListener = new CollisionListener();
        world.setContactListener(contactListener);
    }


    /**
     * Fills humanBounds for both human types before spawning. The first chico uses a 14 and 5
     * pixel offset and is unfixed; the second uses 16 and 16 and is fixed.
     */
    private void spawnChicos() {
        humanBounds[0] = 15;
        humanBounds[1] = 10;
        TextureRegion chicoFrame1 = new TextureRegion(zombieSheet1, 0, 0, 1024, 82);
        TextureRegion chicoFrame2 = new TextureRegion(zombieSheet1, 0, 82, 1024, 124);
        chicoFrames[0] = chicoFrame1;
        chicoFrames[1] = chicoFrame2;

        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {

            if (object.getName().equals("zombiechico1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14)/ ZombieGame.pixelsPerUnit;
                y = (y + 5) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPoint, false, 0.6f, x, "izquierda", chicoFrames, false ,"chico", 1.5f, humanBounds, false);
                spawnPoints.add(spawnPoint);
            }

            if (object.getName().equals("zombiechico2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 16)/ ZombieGame.pixelsPerUnit;
                y = (y + 16) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPoint, true, 7.36f, x, "derecha", chicoFrames, false ,"chico", 1.5f, humanBounds, false);
                spawnPoints.add(spawnPoint);
            }

        }
    }

    /**
     * Wraps bodies around the play area. A player below y 1.4 moves to y 8.5 with a downward speed
     * of 0.6; x below 0 moves to 8 and x above 8 moves to 0, keeping y and velocity. Example: x
     * 8.2 becomes 0. Enemies other than fantasma get the same vertical wrap with a downward speed
     * of 1.5, while ghosts are never moved.
     */
    private void keepInBounds() {
        Vector2 pos = new Vector2(Vector2.Zero);
        if (player.getBodyY() < 1.4f) {
            pos = player.getBody().getPosition();
            pos.y = 8.5f;
            player.getBody().setTransform(pos.x, pos.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }

        if (player.getBodyX() < 0) {
            pos = player.getBody().getPosition();
            pos.x = 8f;
            player.getBody().setTransform(pos.x, pos.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        if (player.getBodyX() > 8f) {
            pos = player.getBody().getPosition();
            pos.x = 0f;
            player.getBody().setTransform(pos.x, pos.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        for (Enemy zombie : zombies) {
            pos = zombie.getBody().getPosition();
            if (pos.y < 1.4f) {

                if (zombie.getName().compareTo("fantasma") != 0) {
                    pos.y = 8.5f;
                    zombie.getBody().setTransform(pos.x, pos.y, 0f);
                    zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
                    // The break limits the vertical wrap to one enemy per call; others still below
                    // 1.4 are handled on later frames.
                    break;
                }


            }
        }
    }


    /**
     * Each file is loaded only when absent, and finishLoading blocks until it is ready, so the get
     * calls below find every asset. Both music tracks are set to loop.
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
        levelMusic.setLooping(true);
        bossMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        bossMusic.setLooping(true);

    }

    /**
     * Same deferred removal as removeDeadActors, for ProjectileActor effects whose isHit is true.
     */
    private void removeFinishedEffects() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ProjectileActor) {
                if (((ProjectileActor) actor).isHit()) {
                    ((ProjectileActor) actor).destroy();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }


    /**
     * Every hit coffin gets launch() and caught set on each call until it reports dead. A dead
     * coffin is destroyed, queued for removal and counted in openedCoffins. The break and the
     * removal after the loop keep the LinkedList iterator valid, so at most one coffin retires per
     * frame.
     */
    public void updateCoffins() {
        Coffin carroff = null;
        for (Coffin coffina : coffins) {
            if (coffina.hit) {
                coffina.launch();
                coffina.caught = true;


                if (coffina.dead) {
                    coffina.destroy();
                    coffina.addAction(Actions.removeActor());
                    carroff = coffina;
                    openedCoffins++;
                    break;
                }
            }
        }
        if (carroff != null) {
            coffins.remove(carroff);
        }
    }


    /**
     * Turns at most one revived wanderer per call back into a free-moving Enemy
     * ("movimientolibre") at its body position, choosing frames and bounds by name. Wanderers that
     * are not revived, or are marked finished, are skipped and have finished cleared, so a
     * finished flag set by updateLevelState lasts only until the next call here.
     */
    public void reviveWanderers() {
        ZombieActor wanderif = null;
        for (ZombieActor wanderin : wanderers) {
            if (!wanderin.revived || wanderin.finished) {
                wanderin.finished = false;
                continue;
            }
            // The position is read before removeBody because the body is gone afterwards.
            Vector2 position = wanderin.getBody().getPosition();
            wanderin.removeBody();
            wanderin.remove();
            if (wanderin.getName().compareTo("chica") == 0) {
                lastSpawnType = "chica";
                // The revived chica gets speed 0 and the fall flag true; chico, tornillos, cerebro
                // and cacerola get speed 1 with fall false.
                zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre",
                        chicaFrames, true, 0f, humanBounds, true, lastSpawnType);
                zombie.setName("chica");
            } else if (wanderin.getName().compareTo("chico") == 0) {
                lastSpawnType = "chico";
                zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre",
                        chicoFrames, true, 1f, humanBounds, false, lastSpawnType);
                zombie.setName("chico");
            } else if (wanderin.getName().compareTo("tornillos") == 0) {
                lastSpawnType = "tornillos";
                zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre",
                        tornillosFrames, true, 1f, tornillosBounds, false, lastSpawnType);
                zombie.setName("tornillos");
            } else if (wanderin.getName().compareTo("cerebro") == 0) {
                lastSpawnType = "cerebro";
                zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre",
                        cerebroFrames, true, 1f, cerebroBounds, false, lastSpawnType);
                zombie.setName("cerebro");
                // Picks a random cooldown: 1 gives 150, 2 gives 200, 3 gives 250, and any other
                // value keeps the default 150.
                int rand = zombie.randomInt(1, 3);
                int cd = 150;
                switch (rand) {
                    case 1:
                        cd = 150;
                        break;
                    case 2:
                        cd = 200;
                        break;
                    case 3:
                        cd = 250;
                        break;
                }
                zombie.setBrainCooldown(cd);
            } else if (wanderin.getName().compareTo("cacerola") == 0) {
                lastSpawnType = "cacerola";
                zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre",
                        cacerolaFrames, true, 1f, cacerolaBounds, false, lastSpawnType);
                zombie.setName("cacerola");
                // Same cooldown pick as for cerebro, applied through setPanCooldown.
                int rand = zombie.randomInt(1, 3);
                int cd = 150;
                switch (rand) {
                    case 1:
                        cd = 150;
                        break;
                    case 2:
                        cd = 200;
                        break;
                    case 3:
                        cd = 250;
                        break;
                }
                zombie.setPanCooldown(cd);

            } else if (wanderin.getName().compareTo("momia") == 0) {
                lastSpawnType = "momia";
                // Momia, fantasma and calabaza are revived at zombieSpeed, 1.5.
                zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre",
                        momiaFrames, true, zombieSpeed, momiaBounds, false, lastSpawnType);
                zombie.setName("momia");

            } else if (wanderin.getName().compareTo("fantasma") == 0) {
                lastSpawnType = "fantasma";
                zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre",
                        fantasmaFrames, true, zombieSpeed, fantasmaBounds, false, lastSpawnType);
                zombie.setName("fantasma");
            } else if (wanderin.getName().compareTo("calabaza") == 0) {
                lastSpawnType = "calabaza";
                zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre",
                        calabazaFrames, true, zombieSpeed, calabazaBounds, false, lastSpawnType);
                zombie.setName("calabaza");
            }

            zombies.add(zombie);
            stage.addActor(zombie);
            wanderif = wanderin;
            // Stops after the first replacement so the list is never changed during iteration.
            break;
        }

        // The list changes only after the loop. The loop stops at the first replaced wanderer,
        // which is taken out here.
        if (wanderif != null) {
            wanderers.remove(wanderif);
        }
    }


    /**
     * Input is ignored while the player is hurt. Left and right are checked separately, so holding
     * both calls both moves. A shot needs the alt jump press and a player not already shooting;
     * clearJumpAltPressed consumes the press, so holding the button fires once.
     */
    public void handleInput() {
        if (!contactListener.getPlayerHurt()) {
            if (controls.isRightHeld()) {
                player.moveRight();
            }
            if (controls.isLeftHeld()) {
                player.moveLeft();
            }
            if (controls.isJumpPressed()) {
                player.jump();
            }
            if (controls.isJumpAltPressed() && !player.shooting) {
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Bodies owned by the player, boss, enemies and coffins are released before world.dispose.
     * Every actor is queued for removal before the stage is disposed. On Android the current Hud
     * score is also submitted through ZombieGame.services, and other platforms skip this. Callers
     * clear zombies afterwards and switch screens.
     */
    @Override
    public void dispose() {
        super.dispose();
        controls.dispose();
        mapLoader = null;
        if (map != null) {
            map.dispose();
        }
        if (mapRenderer != null) {
            mapRenderer.dispose();
        }
        if (player != null) {
            player.destroyBody();
        }

        if (boss != null) {
            boss.removeBody();
        }

        if (hud != null) {
            hud.removeBody();
        }

        for (Enemy rabbit : zombies) {
            rabbit.destroyBody();
        }

        for (Coffin coffina : coffins) {
            coffina.destroy();
        }

        if (overlay != null) {
            overlay.destroy();
        }

        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        world.dispose();
        debugRenderer.dispose();
        skin.dispose();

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

    /**
     * Input runs before the physics step, and stage.act follows it so actors see the new body
     * positions. The map is drawn before the stage so actors appear over it. checkGameOver and
     * updateLevelState may dispose the screen and switch away; the disposed checks end the frame
     * there so the released world and stage are not used again. Enemy state changes and the boss
     * check are skipped while the player is dying.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        frameCount++;
        handleInput();
        stepWorld();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkGameOver();
        if (disposed) return;
        keepInBounds();
        if (!player.isDying()) {
            convertZombiesToWanderers();
            updateLevelState();
            if (disposed) return;
            reviveWanderers();
            spawnBoss();
        }
        removeDeadActors();
        removeFinishedEffects();
    }

    /**
     * Only the screen size is passed to the viewport; its 800 by 928 virtual size stays the same.
     */
    @Override
    public void resize(int width, int height) {
        // resize the stage
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * The stage becomes the input processor, so LevelScreenKeyStage receives key events. Catching
     * the back key keeps the Android back button from leaving the app by default.
     */
    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Retires at most one wanderer per call. A pendingRemoval wanderer is destroyed and marked
     * finished on each call, but only one also hit by a pang loses its body and leaves the stage
     * and the list.
     */
    public void updateLevelState() {
        ZombieActor wanderii = null;

        for (ZombieActor wanderi : wanderers) {
            if (wanderi.pendingRemoval) {
                wanderi.destroy();
                wanderi.finished = true;
                if (wanderi.hitByPang) {
                    wanderi.removeBody();
                    wanderi.addAction(Actions.removeActor());
                    wanderii = wanderi;
                    break;
                }

            }
        }



        if (wanderii != null) {
            wanderers.remove(wanderii);
        }


        // Once groupIndex equals completedState, the boss is removed and the coffins are
        // activated. The level then ends when frameCount passes levelTimeLimit or openedCoffins
        // equals completedState. Example: frameCount 1501 after the coffins appeared, or the sixth
        // coffin opened, disposes the screen and loads nextLevel.
        if (ZombieActor.groupIndex == completedState) {
            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if (bossMusic.isPlaying()) {
                    bossMusic.stop();
                }
            }
            activateCoffins();
            if (frameCount > levelTimeLimit || openedCoffins == completedState) {
                if (!transitioning) {
                    if (bossMusic.isPlaying()) {
                        bossMusic.stop();
                    }
                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }

                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new LoadingScreen(game, nextLevel));

                }
            }
        }

    }


    /**
     * Replaces the first disabled Enemy with a ZombieActor of the same name at its position, using
     * that type's plain, Wide and Hurt regions and the wanderSpeed and zombieSpeed values.
     * Afterwards disabled is cleared on every remaining enemy, so only one enemy converts per
     * frame and any others disabled in the same frame return to normal.
     */
    public void convertZombiesToWanderers() {
        for (Enemy zombiei : zombies) {
            if (zombiei.disabled) {
                // The position is read before destroyBody removes the body.
                Vector2 position = zombiei.getBody().getPosition();
                zombiei.destroyBody();
                zombiei.addAction(Actions.removeActor());
                if (zombiei.getName().compareTo("chica") == 0) {
                    wanderer = new ZombieActor(world, contactListener, position, chicaSprite, chicaSpriteWide,
                            chicaHurt, assets, wanderSpeed, zombieSpeed);
                    wanderer.setName("chica");
                } else if (zombiei.getName().compareTo("chico") == 0) {
                    wanderer = new ZombieActor(world, contactListener, position, chicoSprite, chicoSpriteWide,
                            chicoHurt, assets, wanderSpeed, zombieSpeed);
                    wanderer.setName("chico");
                } else if (zombiei.getName().compareTo("tornillos") == 0) {
                    wanderer = new ZombieActor(world, contactListener, position, tornillosSprite, tornillosSpriteWide,
                            tornillosHurt, assets, wanderSpeed, zombieSpeed);
                    wanderer.setName("tornillos");
                } else if (zombiei.getName().compareTo("cerebro") == 0) {
                    wanderer = new ZombieActor(world, contactListener, position, cerebroSprite, cerebroSpriteWide,
                            cerebroHurt, assets, wanderSpeed, zombieSpeed);
                    wanderer.setName("cerebro");
                } else if (zombiei.getName().compareTo("cacerola") == 0) {
                    wanderer = new ZombieActor(world, contactListener, position, cacerolaSprite, cacerolaSpriteWide,
                            cacerolaHurt, assets, wanderSpeed, zombieSpeed);
                    wanderer.setName("cacerola");
                } else if (zombiei.getName().compareTo("momia") == 0) {
                    wanderer = new ZombieActor(world, contactListener, position, momiaSprite, momiaSpriteWide,
                            momiaHurt, assets, wanderSpeed, zombieSpeed);
                    wanderer.setName("momia");
                } else if (zombiei.getName().compareTo("fantasma") == 0) {
                    wanderer = new ZombieActor(world, contactListener, position, fantasmaSprite, fantasmaSpriteWide,
                            fantasmaHurt, assets, wanderSpeed, zombieSpeed);
                    wanderer.setName("fantasma");
                } else if (zombiei.getName().compareTo("calabaza") == 0) {
                    wanderer = new ZombieActor(world, contactListener, position, calabazaSprite, calabazaSpriteWide,
                            calabazaHurt, assets, wanderSpeed, zombieSpeed);
                    wanderer.setName("calabaza");
                }

                wanderers.add(wanderer);
                stage.addActor(wanderer);
                if (zombiei != null) {
                    zombies.remove(zombiei);
                }

                for (Enemy zombiego : zombies) {
                    zombiego.disabled = false;
                }
                // Required because zombies was changed inside this for-each; continuing the loop
                // would make the LinkedList iterator throw ConcurrentModificationException.
                break;
            }
        }
    }

}
