/*
 * Runs one platform level by building a scene2d stage and a Box2D world from a Tiled map, placing
 * moving platforms and four kinds of enemies at named map objects, and advancing everything from
 * render each frame. An enemy flagged disabled becomes a ZombieActor in spawnedZombies through
 * killEnemies. A zombie flagged revived turns back into a free-moving enemy through reviveZombies,
 * and one flagged pendingRemoval and hitByPang is removed in updateZombies. After spawnDelay
 * frames a boss appears once. When the shared counter ZombieActor.groupIndex reaches 5, the boss
 * is removed, coffins appear once at every enemy start point, and the level later hands over to
 * MenuScreen. The player's death either rebuilds this screen or opens GameOverScreen.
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
import com.elratec.halloweenzombie.screens.MenuScreen;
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
 * Holds all per-level state in instance fields, so a restart after death builds a new LevelScreen
 * instead of resetting these fields.
 */
public class LevelScreen extends BaseScreen {
    /**
     * Measured in render calls through elapsedFrames, not in time; if render runs 60 times a
     * second, 4450 frames is about 74 seconds before spawnBoss may act.
     */
    private final int spawnDelay = 4450;

    private final int   maxLives             = 5;
    /**
     * Both values are passed unchanged to every ZombieActor that killEnemies creates.
     */
    private final float zombieSpeed          = 6.0f;
    private final float jumpForce            = 1.5f;

    /**
     * These two are packed into the Vector2 given to the Player constructor, with walkSpeed as x
     * and shotSpeed as y.
     */
    private final float walkSpeed            = 0.7f;
    private final float shotSpeed            = 1.7f;

    // --- Identificación del nivel ---
    private final String levelId     = "24 2-2";
    /**
     * Loaded in createWorld; the map must hold the layers "crearplataformas" and "crearzombies",
     * because the spawn methods call getObjects on the looked-up layer without a null check.
     */
    private final String mapPath     = "gfx/tmx/level24/level24_2.tmx";
    /**
     * Written as the stored progress through ZombieGame.services when the stored value is not
     * above it.
     */
    private final int    levelNumber = 24;
    /**
     * nextLevelId and storyKey both go to MenuScreen when the level is left; storyKey is looked up
     * in the I18N bundle for the text shown there.
     */
    private final String nextLevelId = "level25_1";
    private final String storyKey    = "historialevel25";
    /**
     * Used both as the identifier passed to each Coffin and as that coffin actor's name.
     */
    private final String coffinKey   = "ataud";
    /**
     * A frame count, not points: spawnCoffins resets elapsedFrames to 0, so the level ends 1501
     * frames after the coffins appear even if none is broken.
     */
    private final int    coffinScoreGoal = 1500;
    // frames desde el inicio, se reinicia al aparecer los ataúdes
    private int elapsedFrames = 0;
    /**
     * Raised by updateCoffins each time a coffin reaches its dead state; reaching 5 ends the
     * level.
     */
    private int destroyedCoffins = 0;

    /**
     * Stays null until spawnCoffins first runs and then holds the last coffin built, which is what
     * keeps coffins from being placed a second time.
     */
    private Coffin currentCoffin = null;

    /**
     * Holds only the last platform created in createPlatforms; dispose calls removeBody on this
     * reference.
     */
    private MovingPlatform platform = null;

    /** Tipo del último zombi que volvió a ser enemigo: "cerebro", "chico", "chica" o "tornillos". */
    private String lastSpawnType = "";

    // puntos que se asignan a los zombis "cerebro" al crearlos
    private int cerebroPoints = 0;

    // puntos para los zombis "cacerola" (no hay en este nivel)
    private int cacerolaPoints = 0;
    /**
     * The same game object given to BaseScreen, kept here for setScreen calls.
     */
    ZombieGame game;
    /**
     * Seconds of frame time not yet consumed by fixed physics steps, carried from one frame to the
     * next.
     */
    private float stepAccumulator = 0.0F;
    /**
     * Frame arrays are shared by every enemy of a type, including those rebuilt in reviveZombies,
     * so they must be filled by the spawn methods before any revival.
     */
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];

    // Frame counters for animations (number of frames per animation)
    private int[] chicoCounts = new int[2];
    /**
     * Filled with 6 and 12 in spawnTornillos before the first tornillos enemy is built.
     */
    private int[] tornilloCounts = new int[3 - 1];
    /**
     * Filled with 6, 12 and 8 in spawnCerebros and shared by all cerebro enemies.
     */
    private int[] cerebroCounts = new int[3];
    /**
     * Checked in updateZombies; the exit to the menu runs only while this is false.
     */
    boolean exitRequested = false;
    /**
     * Null until spawnBoss runs, and set back to null in updateZombies once groupIndex reaches 5.
     */
    public Boss boss = null;       // referencia al boss
    /**
     * Set once and never cleared, so the boss appears at most once per screen instance even after
     * it has been removed.
     */
    private boolean bossSpawned = false;
    /**
     * Set by dispose; render checks it after every step that may dispose the screen, so nothing
     * later in that frame touches the freed world or stage.
     */
    private boolean levelEnded = false;
    /**
     * Field initializers run after super(game) returns, so this reads the game already stored by
     * BaseScreen.
     */
    private final AssetManager assets = super.game.getAssets();
    /**
     * Each zombie type has a plain 128-pixel region, a wide region spanning two cells from the
     * same origin, and a fall region; killEnemies passes all three to the ZombieActor it builds.
     */
    private TextureRegion chicaRegion;
    private TextureRegion chicaWideRegion;
    private TextureRegion chicaFallRegion;
    private TextureRegion chicoRegion;
    private TextureRegion chicoWideRegion;
    private TextureRegion chicoFallRegion;
    private TextureRegion tornilloRegion;
    private TextureRegion tornilloWideRegion;
    private TextureRegion tornilloFallRegion;
    private TextureRegion cerebroRegion;
    private TextureRegion cerebroWideRegion;
    private TextureRegion cerebroFallRegion;

    /**
     * Indexed as 0 idle, 1 walk, 2 jump, 3 fall, 4 shoot and 6 hurt, and handed whole to Player.
     */
    private TextureRegion[] playerFrames;
    public Player player;

    private Hud controls; // controles virtuales

    private com.elratec.halloweenzombie.actor.Hud effects;

    /**
     * These three regions are cut from ninjaSheet in createPlayer, so spawnBoss and spawnCoffins
     * depend on that having run.
     */
    private TextureRegion bossRegion;
    private TextureRegion coffinRegion; // ataud
    private TextureRegion coffinBrokenRegion;
    /**
     * killEnemies removes an enemy here when it turns into a zombie, and reviveZombies adds the
     * rebuilt enemy back.
     */
    private LinkedList<Enemy> minions = new LinkedList<>(); // enemigos activos del nivel
    private LinkedList<ZombieActor> spawnedZombies = new LinkedList<>(); // zombis que quedan al derrotar a un enemigo
    /**
     * Last zombie built in killEnemies.
     */
    private ZombieActor spawnedZombie;
    private CollisionListener contactListener; // oyente para detectar choques
    private LinkedList<Vector2> spawnPoints = new LinkedList<>(); // posiciones iniciales de los enemigos, donde luego aparecen los ataúdes
    /**
     * A coffin leaves this list once updateCoffins sees it dead; dispose destroys whatever
     * remains.
     */
    private LinkedList<Coffin> coffins = new LinkedList<>();

    // se crea pero no se usa para dibujar
    private Box2DDebugRenderer debugRenderer;
    /**
     * Its view is set from the stage camera each frame before drawing, so map and actors share one
     * projection.
     */
    private OrthogonalTiledMapRenderer mapRenderer;
    private TmxMapLoader mapLoader; // cargador del mapa
    private TiledMap tiledMap; // mapa
    /**
     * A copy of the camera's combined matrix at creation time, scaled by pixelsPerUnit so that
     * physics units map to pixels.
     */
    private Matrix4 worldMatrix;
    private TextureRegion platformRegion;
    public Stage stage; // escenario
    /**
     * Last enemy built by createMinion or reviveZombies.
     */
    private Enemy currentMinion;

    Music levelMusic;
    private Music calabazaMusic; // suena mientras está el boss
    /**
     * Played in handleInput each time a shot is fired.
     */
    private Sound shotSound;
    Skin skin;
    private Texture platformSheet;
    /**
     * Overwritten for each platform object found in the map.
     */
    private Vector2 platformPosition;
    private Texture spritesheet;
    private Texture spritesheet2;
    private Texture ninjaSheet;
    private World physicsWorld; // mundo de las físicas
    /**
     * A new Vector2 for each spawn object; that same instance is also stored in spawnPoints.
     */
    private Vector2 spawnPosition;
    /**
     * Fetched in loadTextures; updateZombies reads the story text from it.
     */
    I18NBundle bundle;

    /**
     * The call order matters: createStage must run before createWorld because Hud takes the stage,
     * and createWorld before createPlayer because the player needs the world and listener. The
     * player must exist before spawnAllEnemies because every enemy targets it, and createPlayer
     * also cuts the platform region that createPlatforms uses.
     */
    public LevelScreen(ZombieGame game) {
        super(game);
        this.game = game;

        // Continuous rendering keeps render running every frame, which elapsedFrames relies on as
        // its clock.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        // Resetear contador global de ZombieActor al entrar al nivel.
        ZombieActor.groupIndex = 0;

        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        createPlatforms();
        spawnAllEnemies();
        loadLevelObjects();
    }

    // --- CARGA DE RECURSOS ---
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
        // Both tracks loop, and only one starts here: show plays the level music, while spawnBoss
        // starts the calabaza track.
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    /**
     * Relies on the sheets and the bundle already being loaded in the manager; AssetManager.get
     * throws when an asset is not loaded.
     */
    private void loadTextures() {
        spritesheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        platformSheet = assets.get("gfx/plataformas/spritesheet.png", Texture.class);
        // Linear filtering smooths the sprites when the stretched viewport scales them.
        spritesheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        platformSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);
        chicaRegion = new TextureRegion(spritesheet, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(spritesheet, 0, 533, 256, 128);
        chicoRegion = new TextureRegion(spritesheet, 0, 405, 128, 128);
        chicoWideRegion = new TextureRegion(spritesheet, 0, 405, 256, 128);
        tornilloRegion = new TextureRegion(spritesheet2, 0, 640, 128, 128);
        tornilloWideRegion = new TextureRegion(spritesheet2, 0, 640, 256, 128);
        cerebroRegion = new TextureRegion(spritesheet2, 256, 640, 128, 128);
        cerebroWideRegion = new TextureRegion(spritesheet2, 256, 640, 256, 128);
        chicoFallRegion = new TextureRegion(spritesheet, 0, 661, 128, 128);
        chicaFallRegion = new TextureRegion(spritesheet, 128, 661, 128, 128);
        tornilloFallRegion = new TextureRegion(spritesheet2, 0, 768, 128, 128);
        cerebroFallRegion = new TextureRegion(spritesheet2, 128, 768, 128, 128);
    }

    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage works in a fixed 800 by 928 virtual space that StretchViewport stretches to
        // the window without keeping the aspect ratio.
        stage = new LevelStage2(this, new StretchViewport(800.0F, 928.0F));
    }

    private void createWorld() {
        // The HUD starts from the score Hud.getScore returns, so points carry into this level and
        // into restarts.
        controls = new Hud(stage, assets, levelId, Hud.getScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        worldMatrix = new Matrix4(stage.getCamera().combined);
        // Scaling by pixelsPerUnit lets a matrix built for pixels draw bodies measured in world
        // units.
        worldMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0F);
        debugRenderer = new Box2DDebugRenderer();
        // SHAPE_STATIC is a static color of Box2DDebugRenderer, so setting it through this
        // instance affects every instance.
        debugRenderer.SHAPE_STATIC.set(1.0F, 0.0F, 0.0F, 1.0F);
        // Gravity pulls 10 units per second squared downward, and bodies may sleep when at rest.
        physicsWorld = new World(new Vector2(0.0F, -10.0F), true);
        contactListener = new CollisionListener();
        // The listener collects contact flags during physics steps; checkPlayerDeath and
        // handleInput read getPlayerHurt from it afterwards.
        physicsWorld.setContactListener(contactListener);
    }

    private void createPlayer() {
        player = null;
        TextureRegion walkRegion = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion jumpRegion = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion fallRegion = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion idleRegion = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion hurtRegion = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion shootRegion = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinBrokenRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        platformRegion = new TextureRegion(platformSheet, 0, 32, 64, 32);
        // el índice 5 queda vacío
        playerFrames = new TextureRegion[7];
        playerFrames[0] = idleRegion;
        playerFrames[1] = walkRegion;
        playerFrames[2] = jumpRegion;
        playerFrames[3] = fallRegion;
        playerFrames[4] = shootRegion;
        playerFrames[6] = hurtRegion;
        // x carries walkSpeed and y carries shotSpeed.
        Vector2 vector = new Vector2(walkSpeed, shotSpeed);
        player = new Player(physicsWorld, contactListener, stage, playerFrames, vector, true, controls, false, assets);
        stage.addActor(player);
    }

    private void createPlatforms() {
        // Map object coordinates are pixels; a small offset is added and the sum divided by
        // pixelsPerUnit. With a pixelsPerUnit of 100, an x of 386 would give (386 + 14) / 100 =
        // 4.0 units.
        for (MapObject object : tiledMap.getLayers().get("crearplataformas").getObjects()) {
            if (object.getName().equals("plataforma1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(x, y);
                // Both platforms get the same parameters and differ only in the map position they
                // start from.
                platform = new MovingPlatform(physicsWorld, platformPosition, 5.64F, y, 0.64F, 0.32F, "arriba",
                        platformRegion, contactListener, 0.5F, false);
                stage.addActor(platform);
            }
            if (object.getName().equals("plataforma2")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(x, y);
                platform = new MovingPlatform(physicsWorld, platformPosition, 5.64F, y, 0.64F, 0.32F, "arriba",
                        platformRegion, contactListener, 0.5F, false);
                stage.addActor(platform);
            }
        }
    }

    /**
     * Each spawn method fills its frame arrays before building enemies, and spawnChicas reuses
     * chicoCounts filled by spawnChicos, so this order must stay. It also fixes the order of
     * spawnPoints and therefore of the coffins.
     */
    private void spawnAllEnemies() {
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
    }

    // cuerpos físicos de las capas del mapa
    private void loadLevelObjects() {
        // initShapes and disposeShapes bracket all body creation from map layers; of these layers,
        // only the stops layer gets true as the last argument.
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * The first chico patrols from its start x to x + 1.8 facing right, and the second from x -
     * 1.8 to its start x facing left; a start x of 2.0 gives 2.0 to 3.8 and 0.2 to 2.0
     * respectively.
     */
    private void spawnChicos() {
        chicoCounts[0] = 15;
        chicoCounts[1] = 10;
        chicoFrames[0] = new TextureRegion(spritesheet, 0, 0, 1024, 82);
        chicoFrames[1] = new TextureRegion(spritesheet, 0, 82, 1024, 124);
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechico1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createMinion(physicsWorld, player, contactListener, spawnPosition, true, x, x + 1.8F, "derecha",
                        chicoFrames, false, "chico", 1.5F, chicoCounts, false);
                // Every enemy start point is recorded so that spawnCoffins can later place a
                // coffin on it.
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico2")) {
                // The second object of each pair uses different pixel offsets from the first, so
                // their bodies land at slightly different points relative to the map marker.
                float x = ((Float) object.getProperties().get("x") + 16.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 16.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createMinion(physicsWorld, player, contactListener, spawnPosition, false, x - 1.8F, x, "izquierda",
                        chicoFrames, false, "chico", 1.5F, chicoCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Chica enemies are built with chicoCounts, which spawnChicos fills first.
     */
    private void spawnChicas() {
        chicaFrames[0] = new TextureRegion(spritesheet, 0, 206, 1024, 71);
        chicaFrames[1] = new TextureRegion(spritesheet, 0, 277, 1024, 128);
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // This chica's range runs from the fixed 0.6 up to its own start x.
                createMinion(physicsWorld, player, contactListener, spawnPosition, false, 0.6F, x, "izquierda",
                        chicaFrames, false, "chica", 1.5F, chicoCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechica2")) {
                float x = ((Float) object.getProperties().get("x") + 16.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 1.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // This chica's range runs from its start x up to the fixed 7.36.
                createMinion(physicsWorld, player, contactListener, spawnPosition, true, x, 7.36F, "derecha",
                        chicaFrames, false, "chica", 1.5F, chicoCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    private void spawnTornillos() {
        tornilloCounts[0] = 6;
        tornilloCounts[1] = 12;
        tornilloFrames[0] = new TextureRegion(spritesheet2, 0, 0, 1024, 171);
        tornilloFrames[1] = new TextureRegion(spritesheet2, 0, 171, 1024, 85);
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombietornillos1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createMinion(physicsWorld, player, contactListener, spawnPosition, false, x, x + 0.92F, "izquierda",
                        tornilloFrames, false, "tornillos", 1.5F, tornilloCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombietornillos2")) {
                float x = ((Float) object.getProperties().get("x") + 16.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 1.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // This tornillos enemy gets a zero range and a speed of -1.5, unlike the others,
                // which get 1.5.
                createMinion(physicsWorld, player, contactListener, spawnPosition, true, 0.0F, 0.0F, "derecha",
                        tornilloFrames, false, "tornillos", -1.5F, tornilloCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * cerebroPoints is set just before each createMinion call because createMinion reads the
     * field, not a parameter; the first cerebro gets 250 and the second 350.
     */
    private void spawnCerebros() {
        cerebroCounts[0] = 6;
        cerebroCounts[1] = 12;
        cerebroCounts[2] = 8;
        cerebroFrames[0] = new TextureRegion(spritesheet2, 0, 256, 1024, 171);
        cerebroFrames[1] = new TextureRegion(spritesheet2, 0, 427, 1024, 85);
        cerebroFrames[2] = new TextureRegion(spritesheet2, 0, 512, 1024, 128);
        cerebroFrames[3] = new TextureRegion(spritesheet2, 512, 640, 150, 128);
        cerebroFrames[4] = new TextureRegion(spritesheet2, 672, 640, 114, 128);
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecerebro1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cerebroPoints = 250;
                createMinion(physicsWorld, player, contactListener, spawnPosition, false, 0.0F, 0.0F, "izquierda",
                        cerebroFrames, false, "cerebro", 1.5F, cerebroCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecerebro2")) {
                float x = ((Float) object.getProperties().get("x") + 16.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cerebroPoints = 350;
                createMinion(physicsWorld, player, contactListener, spawnPosition, true, 0.0F, 0.0F, "derecha",
                        cerebroFrames, false, "cerebro", 1.5F, cerebroCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * The type string becomes the actor's name, and killEnemies and reviveZombies later pick
     * regions and frames by comparing that name. Cerebro enemies take their value from
     * cerebroPoints and cacerola ones from cacerolaPoints; no cacerola is created in this level,
     * so that field stays 0.
     */
    private void createMinion(World world, Player target, CollisionListener listener, Vector2 position,
            boolean facingRight, float minX, float maxX, String direction, TextureRegion[] frames,
            boolean freeMovement, String type, float speed, int[] frameCounts, boolean mirrored) {
        currentMinion = new Enemy(assets, stage, world, target, listener, position, minX, maxX, direction, frames,
                freeMovement, speed, frameCounts, mirrored, type);
        currentMinion.setName(type);
        if (type.equals("cerebro")) {
            currentMinion.setBrainCooldown(cerebroPoints);
        }
        if (type.equals("cacerola")) {
            currentMinion.setPanCooldown(cacerolaPoints);
        }
        minions.add(currentMinion);
        stage.addActor(currentMinion);
    }

    /**
     * The calabaza track is unloaded from the manager, so loadSounds loads it again in the next
     * LevelScreen.
     */
    final void stopMusic() {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (calabazaMusic.isPlaying()) {
            calabazaMusic.stop();
        }
    }

    // ataúdes en los puntos de aparición de los enemigos, una sola vez
    private void spawnCoffins() {
        if (currentCoffin == null) {
            elapsedFrames = 0;
            // One coffin per recorded enemy start point, in the order the spawn methods added
            // them.
            for (Vector2 point : spawnPoints) {
                currentCoffin = new Coffin(coffinKey, physicsWorld, point, coffinRegion, coffinBrokenRegion, assets);
                currentCoffin.setName(coffinKey);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        // Runs on every call, not only the first, so hit coffins keep being handled each frame.
        updateCoffins();
    }

    // al morir: reinicia el nivel o, sin vidas, pasa a game over
    private void checkPlayerDeath() {
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // Player.lives is static and outlives the screen, so it is reset here to give
                    // the next game full lives.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    // dispose sets levelEnded, which makes render return right after this method.
                    dispose();
                    if (minions.size() > 0) {
                        minions.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                    return;
                }
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
                stopMusic();
                dispose();
                if (minions.size() > 0) {
                    minions.clear();
                }
                // Lives are kept in the static Player.lives, so the rebuilt level continues with
                // the reduced count.
                game.setScreen(new LevelScreen(game));
            }
        }
    }

    // paso fijo de 1/60 s para la física
    private void stepWorld() {
        // Fixed 1/60 s steps run until less than one step is left, and any excess stays in the
        // accumulator for later frames. The delta is capped at 0.25 s so a long stall adds at
        // most that much. For example, a delta of 0.02 s runs one step and leaves about 0.00333 s
        // behind.
        float deltaTime = Gdx.graphics.getDeltaTime();
        stepAccumulator += Math.min(deltaTime, 0.25F);
        while (stepAccumulator >= 0.016666668F) {
            stepAccumulator -= 0.016666668F;
            // 6 velocity and 2 position iterations per step.
            physicsWorld.step(0.016666668F, 6, 2);
        }
    }

    // lo que cae por abajo reaparece arriba; el jugador cruza de un lado al otro
    private void wrapBodies() {
        Vector2 origin = Vector2.Zero;
        // A player below 1.4 units is moved to 8.5 with a downward speed of 0.6, keeping the
        // horizontal speed. setTransform is what actually moves the body; the edited vector only
        // carries the new coordinates.
        if (player.getBodyY() < 1.4F) {
            Vector2 position = player.getBody().getPosition();
            position.y = 8.5F;
            player.getBody().setTransform(position.x, position.y, 0.0F);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6F);
        }
        // Horizontal wrap between 0 and 8 units: an x of -0.1 becomes 8.0, and an x of 8.2 becomes
        // 0.0, with velocity unchanged.
        if (player.getBodyX() < 0.0F) {
            Vector2 position = player.getBody().getPosition();
            position.x = 8.0F;
            player.getBody().setTransform(position.x, position.y, 0.0F);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,
                    player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > 8.0F) {
            Vector2 position = player.getBody().getPosition();
            position.x = 0.0F;
            player.getBody().setTransform(position.x, position.y, 0.0F);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,
                    player.getBody().getLinearVelocity().y);
        }
        // Only the first enemy found below 1.4 units is moved in a frame, falling again at 1.5
        // units per second; any other one is handled on a later frame.
        for (Enemy enemy : minions) {
            Vector2 position = enemy.getBody().getPosition();
            if (position.y < 1.4F) {
                position.y = 8.5F;
                enemy.getBody().setTransform(position.x, position.y, 0.0F);
                enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5F);
                break;
            }
        }
    }

    /**
     * checkBounds decides when a projectile is finished; its body is removed at once, while the
     * actor leaves the stage through an action on a later act, so the actor array is not changed
     * during this loop.
     */
    private void removeFinishedProjectiles() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile && ((Projectile) actor).checkBounds()) {
                ((Projectile) actor).removeBody();
                actor.addAction(Actions.removeActor());
            }
        }
    }

    /**
     * All four conditions must hold: no boss yet in this screen, more than spawnDelay frames
     * elapsed, groupIndex not yet 5, and no boss actor on the stage.
     */
    private void spawnBoss() {
        if (!bossSpawned && elapsedFrames > spawnDelay && ZombieActor.groupIndex != 5
                && !stage.getActors().contains(boss, true)) {
            // The boss starts a tenth of the screen width in from the left, at a height of 7.8
            // units.
            Vector2 vector = new Vector2(ZombieGame.widthUnit / 10.0F, 7.8F);
            boss = new Boss(physicsWorld, contactListener, vector, bossRegion, assets, player);
            stage.addActor(boss);
            bossSpawned = true;
            calabazaMusic.play();
        }
    }

    // los zombis que se levantan vuelven a ser enemigos con movimiento libre
    public void reviveZombies() {
        ZombieActor revived = null;
        for (ZombieActor zombie : new LinkedList<>(spawnedZombies)) {
            if (!zombie.revived || zombie.finished) {
                zombie.finished = false;
                continue;
            }
            Vector2 position = zombie.getBody().getPosition();
            zombie.removeBody();
            zombie.remove();
            if (zombie.getName().compareTo("chica") == 0) {
                lastSpawnType = "chica";
                currentMinion = new Enemy(assets, stage, physicsWorld, player, contactListener, position, 0.0F, 0.0F,
                        "movimientolibre", chicaFrames, true, 0.0F, chicoCounts, true, lastSpawnType);
                currentMinion.setName("chica");
            } else if (zombie.getName().compareTo("chico") == 0) {
                lastSpawnType = "chico";
                currentMinion = new Enemy(assets, stage, physicsWorld, player, contactListener, position, 0.0F, 0.0F,
                        "movimientolibre", chicoFrames, true, 1.0F, chicoCounts, false, lastSpawnType);
                currentMinion.setName("chico");
            } else if (zombie.getName().compareTo("tornillos") == 0) {
                lastSpawnType = "tornillos";
                currentMinion = new Enemy(assets, stage, physicsWorld, player, contactListener, position, 0.0F, 0.0F,
                        "movimientolibre", tornilloFrames, true, 1.0F, tornilloCounts, false, lastSpawnType);
                currentMinion.setName("tornillos");
            } else if (zombie.getName().compareTo("cerebro") == 0) {
                lastSpawnType = "cerebro";
                currentMinion = new Enemy(assets, stage, physicsWorld, player, contactListener, position, 0.0F, 0.0F,
                        "movimientolibre", cerebroFrames, true, 1.0F, cerebroCounts, false, lastSpawnType);
                currentMinion.setName("cerebro");
                // The roll sets the new cerebro's value: 2 gives 200, 3 gives 250, and any other
                // result keeps 150.
                int roll = currentMinion.randomInt(1, 3);
                int points = 150;
                if (roll == 2) {
                    points = 200;
                } else if (roll == 3) {
                    points = 250;
                }
                currentMinion.setBrainCooldown(points);
            }
            minions.add(currentMinion);
            stage.addActor(currentMinion);
            revived = zombie;
            spawnedZombies.remove(zombie);
        }
        if (revived != null) {
            spawnedZombies.remove(revived);
        }
    }

    /**
     * Input is ignored while the listener reports the player hurt. The second jump button shoots;
     * its flag is cleared so one press fires one shot, and no shot starts while player.shooting is
     * true.
     */
    public void handleInput() {
        if (!contactListener.getPlayerHurt()) {
            if (controls.isLeftHeld()) {
                player.moveLeft();
            }
            if (controls.isRightHeld()) {
                player.moveRight();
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
     * Also called from render through checkPlayerDeath and updateZombies, not only by the game.
     * Bodies are released before physicsWorld.dispose because they belong to that world.
     */
    @Override
    public void dispose() {
        super.dispose();
        controls.dispose();
        levelEnded = true;
        mapLoader = null;
        if (skin != null) {
            skin.dispose();
        }
        if (debugRenderer != null) {
            debugRenderer.dispose();
        }
        if (tiledMap != null) {
            tiledMap.dispose();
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
        if (platform != null) {
            platform.removeBody();
        }
        for (Enemy enemy : minions) {
            enemy.destroyBody();
        }
        for (Coffin coffin : coffins) {
            coffin.destroy();
        }
        if (effects != null) {
            effects.destroy();
        }
        physicsWorld.dispose();
        // Actors are removed through actions rather than during this loop; stage.dispose below
        // then clears the stage.
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        // The score is submitted to the game services only when running on Android.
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

    // golpes a los zombis; al quedar 5 zombis, fin del boss, ataúdes y paso al siguiente nivel
    public void updateZombies() {
        ZombieActor finished = null;
        for (ZombieActor zombie : spawnedZombies) {
            if (!zombie.pendingRemoval) {
                continue;
            }
            zombie.destroy();
            zombie.finished = true;
            if (zombie.hitByPang) {
                zombie.removeBody();
                zombie.addAction(Actions.removeActor());
                finished = zombie;
                break;
            }
        }
        if (finished != null) {
            spawnedZombies.remove(finished);
        }
        // From the frame groupIndex reaches 5, the boss is removed and coffins are managed every
        // frame until the level ends.
        if (ZombieActor.groupIndex == 5) {
            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }
            spawnCoffins();
            // The level ends once more than coffinScoreGoal frames have passed since the coffins
            // appeared or five coffins are destroyed, whichever comes first.
            if ((elapsedFrames > coffinScoreGoal || destroyedCoffins == 5) && !exitRequested) {
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
                if (levelMusic.isPlaying()) {
                    levelMusic.stop();
                }
                dispose();
                if (minions.size() > 0) {
                    minions.clear();
                }
                // Stored progress is only raised, never lowered; both branches open the same menu
                // with the story text and next level.
                if (ZombieGame.services.getScore() <= levelNumber) {
                    ZombieGame.services.setScore(levelNumber);
                    game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelId));
                } else {
                    game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelId));
                }
            }
        }
    }

    /**
     * Order matters: input and fixed physics steps run before stage.act, so actors read updated
     * body positions. The map is drawn before the stage so actors appear on top. Any step that may
     * dispose the screen is followed by a levelEnded check. Enemy, zombie and boss logic is
     * skipped while the player is dying, but projectile cleanup still runs.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        elapsedFrames++;
        handleInput();
        stepWorld();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkPlayerDeath();
        if (levelEnded) {
            return;
        }
        wrapBodies();
        if (!player.isDying()) {
            killEnemies();
            updateZombies();
            if (levelEnded) {
                return;
            }
            reviveZombies();
            spawnBoss();
        }
        removeFinishedProjectiles();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * The stage becomes the input processor, so touches reach it and the virtual controls;
     * catching the back key keeps Android's back button from leaving the app, and the level music
     * starts here rather than in the constructor.
     */
    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    // un enemigo derrotado se convierte en zombi en su posición
    public void killEnemies() {
        for (Enemy enemy : minions) {
            if (!enemy.disabled) {
                continue;
            }
            Vector2 position = enemy.getBody().getPosition();
            enemy.destroyBody();
            enemy.addAction(Actions.removeActor());
            if (enemy.getName().compareTo("chica") == 0) {
                spawnedZombie = new ZombieActor(physicsWorld, contactListener, position, chicaRegion, chicaWideRegion,
                        chicaFallRegion, assets, zombieSpeed, jumpForce);
                spawnedZombie.setName("chica");
            } else if (enemy.getName().compareTo("chico") == 0) {
                spawnedZombie = new ZombieActor(physicsWorld, contactListener, position, chicoRegion, chicoWideRegion,
                        chicoFallRegion, assets, zombieSpeed, jumpForce);
                spawnedZombie.setName("chico");
            } else if (enemy.getName().compareTo("tornillos") == 0) {
                spawnedZombie = new ZombieActor(physicsWorld, contactListener, position, tornilloRegion,
                        tornilloWideRegion, tornilloFallRegion, assets, zombieSpeed, jumpForce);
                spawnedZombie.setName("tornillos");
            } else if (enemy.getName().compareTo("cerebro") == 0) {
                spawnedZombie = new ZombieActor(physicsWorld, contactListener, position, cerebroRegion,
                        cerebroWideRegion, cerebroFallRegion, assets, zombieSpeed, jumpForce);
                spawnedZombie.setName("cerebro");
            }
            spawnedZombies.add(spawnedZombie);
            stage.addActor(spawnedZombie);
            if (enemy != null) {
                minions.remove(enemy);
            }
            for (Enemy other : minions) {
                other.disabled = false;
            }
            break;
        }
    }

    /**
     * Each coffin that has been hit is launched and marked caught on every call; the first one
     * found dead is destroyed, counted and removed from the list after the loop, so at most one
     * coffin is counted per frame.
     */
    public void updateCoffins() {
        Coffin opened = null;
        for (Coffin coffin : coffins) {
            if (!coffin.hit) {
                continue;
            }
            coffin.launch();
            coffin.caught = true;
            if (coffin.dead) {
                coffin.destroy();
                coffin.addAction(Actions.removeActor());
                destroyedCoffins++;
                opened = coffin;
                break;
            }
        }
        if (opened != null) {
            coffins.remove(opened);
        }
    }
}
