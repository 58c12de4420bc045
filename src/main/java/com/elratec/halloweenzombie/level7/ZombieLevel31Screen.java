/*
 * Sets up and runs one level of the game on a scene2d stage backed by a Box2D world and a Tiled
 * map. The constructor loads sounds and textures, builds the stage, the world with its
 * CollisionListener and the map, then the player, the moving platforms, the enemies read from the
 * "crearzombies" layer and finally the static map bodies. Each render call counts a frame, feeds
 * touch input to the player, steps physics and draws. It then moves enemies between the zombies
 * and fallenZombies lists and spawns the Boss after enough frames. Once the static
 * ZombieActor.groupIndex reaches 6, the Boss is removed, a Coffin appears at each recorded spawn
 * point, and the screen switches to a LoadingScreen when six coffins are opened or 1500 frames
 * pass; player death restarts this screen or shows the GameOverScreen, disposing this one first.
 */
package com.elratec.halloweenzombie.level7;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Hud;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ProjectileActor;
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
import com.badlogic.gdx.graphics.Texture.TextureFilter;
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
 * Pantalla del nivel 31 con zombis, plataformas móviles y ataúdes.
 */
public class ZombieLevel31Screen extends BaseScreen {

    /**
     * Input root and container for every actor in the level; built in createStageAndSkin and freed
     * in dispose, after which render stops through levelEnded.
     */
    public Stage stage;
    private TextureRegion chicoRegion, chicoWideRegion, chicoDeadRegion, momiaRegion, momiaDeadRegion, momiaWideRegion,
            chicaRegion, chicaWideRegion, chicaDeadRegion, tornillosRegion, tornillosDeadRegion, tornillosWideRegion,
            cacerolaRegion, cacerolaDeadRegion, cacerolaWideRegion, projectileRegion, coffinKeyRegion;
    /**
     * Most recent ZombieActor built by releaseZombiesFromSpawns; the same object is also added to
     * fallenZombies, which is the list the update methods read.
     */
    private ZombieActor fallenZombie;
    /**
     * Each platform found in createPlatforms overwrites this reference, so it ends up holding the
     * last one created; dispose calls removeBody on this reference.
     */
    private MovingPlatform platform;
    private TextureRegion cerebroRegion, cerebroDeadRegion, cerebroWideRegion, bulletRegion, platformRegion;
    private Box2DDebugRenderer debugRenderer;
    /**
     * Player animation regions by role as filled in createPlayer: 0 jump, 1 stand, 2 and 3 run, 4
     * slash and 6 punch.
     */
    private TextureRegion[] playerFrames;
    /**
     * Walking frames per enemy type, sized to the strips each spawn method cuts; the same arrays
     * are handed again to enemies revived in convertZombies.
     */
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornillosFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    /**
     * Enemies currently walking; releaseZombiesFromSpawns takes one out when it is disabled, and
     * convertZombies puts revived ones back.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * Fallen ZombieActors waiting to be finished off or to revive; updateFallenZombies and
     * convertZombies both remove from it, each only after finishing its loop.
     */
    private LinkedList<ZombieActor> fallenZombies = new LinkedList<ZombieActor>();
    /**
     * Starting position of every enemy created from the map, in spawn order; spawnCoffins later
     * places one coffin on each of these points.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    /**
     * Coffins still in play; updateCoffins removes at most one per call once it reports dead.
     */
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    private TmxMapLoader mapLoader;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Matrix4 worldMatrix;
    private TiledMap tiledMap;
    /**
     * Lives arrays per enemy type; the same array instance is handed to every Enemy of that type,
     * both at spawn and on revival, and chicaLives serves chico and chica enemies alike.
     */
    private int[] chicaLives = new int[2];
    private int[] tornillosLives = new int[2];
    private int[] cerebroLives = new int[3];
    private int[] cacerolaLives = new int[3];
    private int[] momiaLives = new int[4];
    private Vector2 spawnPosition, platformPosition;
    /**
     * Simulation time not yet stepped, carried between frames by stepPhysics and always below one
     * 1/60 s step once its loop ends.
     */
    private float accumulator = 0;
    private Texture spritesheet, zombieSheet2, spritesheet3, mummySheet, ninjaSheet, platformSheet;
    private World world;
    /**
     * Frames that must pass before the Boss appears; at 60 frames per second, 5450 frames is about
     * 91 seconds.
     */
    private final int bossSpawnTime = 5450;
    private boolean bossSpawned = false;
    ZombieGame game;
    /**
     * Coffins that must be opened to end the level before the time limit; compared with
     * coffinsOpened using ==.
     */
    private final int coffinsNeeded = 6;
    private int coffinsOpened = 0;
    Skin skin;
    boolean transitioning = false;
    /**
     * Height passed to every ZombieActor created in releaseZombiesFromSpawns.
     */
    private final float fallHeight = 6.0f;
    private final float zombieWidth = 1.5f;
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    /**
     * Label shown by the touch control Hud built in createWorldAndMap.
     */
    private final String levelLabel = "31 2-4";
    private final String mapPath = "gfx/tmx/level31/level31_2.tmx";
    /**
     * Level name handed to LoadingScreen when this level is completed.
     */
    private final String levelName = "level31_3";
    private final String coffinName = "ataud";
    /**
     * Frames allowed after the coffins appear, because spawnCoffins resets frameCount at that
     * moment; at 60 frames per second, 1500 frames is 25 seconds.
     */
    private final int levelTimeLimit = 1500;
    /**
     * Incremented once per render call; it times the Boss spawn and, after spawnCoffins resets it
     * to 0, the coffin phase.
     */
    private int frameCount = 0;
    /**
     * Shared AssetManager from the game; textures must already be loaded in it, while loadSounds
     * loads missing audio itself.
     */
    private final AssetManager assets;
    /**
     * Touch control Hud from the control package, separate from the actor Hud in hud; its static
     * loadScore and getScore supply the score shown at start and the one submitted in dispose.
     */
    private com.elratec.halloweenzombie.control.Hud touchControls;
    public Player player;
    /**
     * Scratch reference to the Enemy most recently built by spawnZombie or convertZombies.
     */
    private Enemy currentZombie;
    /**
     * Stays null until spawnCoffins builds its first coffin, so it doubles as the flag that
     * coffins exist; with no spawn points it stays null and spawnCoffins resets frameCount on
     * every call.
     */
    private Coffin currentCoffin = null;
    private CollisionListener contactListener;
    /**
     * Set by dispose; render checks it after each call that can dispose the screen, so the freed
     * world and stage are not used in the rest of that frame.
     */
    private boolean levelEnded;
    private Hud hud;
    /**
     * The Boss while it is on stage; null before it spawns and after updateFallenZombies removes
     * it.
     */
    public Boss ninja = null;
    /**
     * Type name passed to the Enemy built in convertZombies.
     */
    private String currentZombieType;
    I18NBundle bundle;
    Music levelMusic;
    /**
     * Looping track started together with the Boss and stopped when the Boss is removed, the level
     * ends or the player dies.
     */
    private Music coffinMusic;
    private Sound shotSound;
    /**
     * Set by spawnCerebros and spawnCacerolas right before each spawnZombie call, which forwards
     * them to setBrainCooldown or setPanCooldown.
     */
    private int cerebroScore = 0, cacerolaScore = 0;

    /**
     * Cuerpo del constructor: establece dependencias, parámetros iniciales y estado de la escena.
     */
    public ZombieLevel31Screen(ZombieGame game) {
        super(game);
        assets = game.getAssets();
        levelEnded = false;
        platform = null;
        currentCoffin = null;
        currentZombieType = "";
        cerebroScore = 0;
        cacerolaScore = 0;
        this.game = game;
        // Continuous rendering keeps render running every frame, which frameCount relies on to
        // time the Boss and the coffin phase.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // The static counter compared with 6 to start the coffin phase is reset here, so a
        // restarted level counts again from zero.
        ZombieActor.groupIndex = 0;
        // Order matters: createWorldAndMap needs the stage and ninjaSheet for the touch controls,
        // the player needs the world and contact listener, and every Enemy in spawnAllZombies
        // receives the player.
        loadSounds();
        loadTextures();
        createStageAndSkin();
        createWorldAndMap();
        createPlayer();
        createPlatforms();
        spawnAllZombies();
        // Static map bodies are added last, into the same world as the dynamic actors created
        // above.
        createMapBodies();
    }

    // ===================== Creación y carga de recursos =====================

    /**
     * Carga las texturas utilizadas por la pantalla Zombie Level 31 y define sus referencias de uso.
     */
    private void loadTextures() {
        // assets.get only returns textures that are already loaded; nothing in this method loads
        // them, so they must be loaded before this screen is built.
        spritesheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        zombieSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        mummySheet = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        platformSheet = assets.get("gfx/plataformas/spritesheet.png", Texture.class);
        // Linear filtering smooths the sprites when the StretchViewport scales the 800 by 928
        // stage to the device screen.
        spritesheet.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        zombieSheet2.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        spritesheet3.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        mummySheet.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        ninjaSheet.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        platformSheet.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        // Localised strings bundle, which is also expected to be loaded already.
        bundle = assets.get("location/bundle", I18NBundle.class);
        // Each type gets a 128 by 128 single cell and a 256 by 128 region from the same origin
        // that spans two cells; both go to ZombieActor together with the dead cell.
        chicaRegion = new TextureRegion(spritesheet, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(spritesheet, 0, 533, 256, 128);
        chicoRegion = new TextureRegion(spritesheet, 0, 405, 128, 128);
        chicoWideRegion = new TextureRegion(spritesheet, 0, 405, 256, 128);
        tornillosRegion = new TextureRegion(zombieSheet2, 0, 640, 128, 128);
        tornillosWideRegion = new TextureRegion(zombieSheet2, 0, 640, 256, 128);
        cerebroRegion = new TextureRegion(zombieSheet2, 256, 640, 128, 128);
        cerebroWideRegion = new TextureRegion(zombieSheet2, 256, 640, 256, 128);
        cacerolaRegion = new TextureRegion(spritesheet3, 0, 762, 128, 128);
        cacerolaWideRegion = new TextureRegion(spritesheet3, 0, 762, 256, 128);
        momiaRegion = new TextureRegion(spritesheet3, 256, 762, 128, 128);
        momiaWideRegion = new TextureRegion(spritesheet3, 256, 762, 256, 128);
        // Dead poses sit in the row below the standing cells, two per row at x 0 and 128.
        chicoDeadRegion = new TextureRegion(spritesheet, 0, 661, 128, 128);
        chicaDeadRegion = new TextureRegion(spritesheet, 128, 661, 128, 128);
        tornillosDeadRegion = new TextureRegion(zombieSheet2, 0, 768, 128, 128);
        cerebroDeadRegion = new TextureRegion(zombieSheet2, 128, 768, 128, 128);
        cacerolaDeadRegion = new TextureRegion(spritesheet3, 0, 890, 128, 128);
        momiaDeadRegion = new TextureRegion(spritesheet3, 128, 890, 128, 128);
    }

    /**
     * Crea el skin de la interfaz y el escenario.
     */
    private void createStageAndSkin() {
        // The skin is read from its JSON file directly rather than through the AssetManager, so
        // dispose frees it itself.
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage uses a fixed virtual area of 800 by 928 stretched to fill the screen;
        // ExitKeyStage receives this screen.
        stage = new ExitKeyStage(this, new StretchViewport(800.0f, 928.0f));
    }

    /**
     * Crea los controles táctiles, carga el mapa y crea el mundo físico con su detector de contactos.
     */
    private void createWorldAndMap() {
        // Touch controls are placed on the stage with the level label and the score from
        // Hud.loadScore, which is why the stage and ninjaSheet must exist first.
        touchControls = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelLabel, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        // The map loads synchronously from its path; every later layer lookup by name reads this
        // tiledMap.
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        // Copy of the camera's combined matrix scaled by pixelsPerUnit, mapping Box2D world units
        // to stage pixels.
        worldMatrix = new Matrix4(stage.getCamera().combined);
        worldMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);
        debugRenderer = new Box2DDebugRenderer();
        // Static shapes are drawn in red by the debug renderer.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        // Gravity pulls 10 units per second squared downward, and bodies at rest are allowed to
        // sleep.
        world = new World(new Vector2(0, -10), true);
        contactListener = new CollisionListener();
        // One CollisionListener is shared by the player, platforms, enemies and the Boss; this
        // screen reads it through getPlayerHurt.
        world.setContactListener(contactListener);
    }

    /**
     * Recorta los fotogramas del jugador y las regiones del ninja, los ataúdes y las plataformas, y añade el jugador al escenario.
     */
    private void createPlayer() {
        player = null;
        // Player regions are cut from ninjaSheet in rows 64 pixels high; the same sheet also
        // supplies the bullet, coffin key and projectile regions below.
        TextureRegion playerStandFrame = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion playerRunFrame1 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion playerRunFrame2 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion playerJumpFrame = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion playerPunchFrame = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion playerSlashFrame = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        // bulletRegion goes to the Boss, and coffinKeyRegion and projectileRegion go to each
        // Coffin.
        bulletRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinKeyRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        projectileRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        // platformRegion is set here, so createPlayer must run before createPlatforms, as the
        // constructor does.
        platformRegion = new TextureRegion(platformSheet, 160, 0, 96, 32);
        playerFrames = new TextureRegion[7];
        playerFrames[0] = playerJumpFrame;
        playerFrames[1] = playerStandFrame;
        playerFrames[2] = playerRunFrame1;
        playerFrames[3] = playerRunFrame2;
        playerFrames[4] = playerSlashFrame;
        playerFrames[6] = playerPunchFrame;
        // Start point in world units, near the left edge of the 0 to 8 horizontal range that
        // clampPositions wraps around.
        Vector2 playerSpawn = new Vector2(playerStartX, playerStartY);
        // The player lives in the shared world, reports contacts through the shared listener and
        // reads the touch controls directly.
        player = new Player(world, contactListener, stage, playerFrames, playerSpawn, true, touchControls, false, assets);
        stage.addActor(player);
    }

    /**
     * Crea las plataformas móviles según los objetos de la capa «crearplataformas».
     */
    private void createPlatforms() {
        // Every object in the layer is checked against three names and any other name is ignored;
        // if the layer is missing, get returns null and the loop fails.
        for (MapObject object : tiledMap.getLayers().get("crearplataformas").getObjects()) {
            if (object.getName().equals("plataforma1")) {
                float objectX = (Float) object.getProperties().get("x");
                float objectY = (Float) object.getProperties().get("y");
                // Tiled object coordinates in pixels get a small offset and are divided by
                // pixelsPerUnit to become world units.
                float spawnXUnits = (objectX + 14) / ZombieGame.pixelsPerUnit;
                float spawnYUnits = (objectY + 5) / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(spawnXUnits, spawnYUnits);
                // Horizontal travel range around the spawn x: for spawn x 2.0 the platform moves
                // between 1.26 and 5.2.
                float start = (spawnXUnits - 0.74f);
                float end = (spawnXUnits + 3.2f);
                float MovingPlatformWidth = 0.64f;
                float MovingPlatformHeight = 0.32f;
                // Same direction label as plataforma2 but with the opposite sign on the tenth
                // argument, -0.5 against 0.5.
                platform = new MovingPlatform(world, platformPosition, start, end, MovingPlatformWidth, MovingPlatformHeight, "derecha", platformRegion, contactListener, -0.5f, false);
                stage.addActor(platform);
            }
            if (object.getName().equals("plataforma2")) {
                float objectX = (Float) object.getProperties().get("x");
                float objectY = (Float) object.getProperties().get("y");
                float spawnXUnits = (objectX + 14) / ZombieGame.pixelsPerUnit;
                float spawnYUnits = (objectY + 5) / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(spawnXUnits, spawnYUnits);
                // The range ends at the spawn point: for spawn x 5.0 it runs from 1.8 to 5.0.
                float start = (spawnXUnits - 3.2f);
                float end = (spawnXUnits);
                float MovingPlatformWidth = 0.64f;
                float MovingPlatformHeight = 0.32f;
                platform = new MovingPlatform(world, platformPosition, start, end, MovingPlatformWidth, MovingPlatformHeight, "derecha", platformRegion, contactListener, 0.5f, false);
                stage.addActor(platform);
            }
            if (object.getName().equals("plataforma3")) {
                float objectX = (Float) object.getProperties().get("x");
                float objectY = (Float) object.getProperties().get("y");
                float spawnXUnits = (objectX + 14f) / ZombieGame.pixelsPerUnit;
                float spawnYUnits = (objectY + 5f) / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(spawnXUnits, spawnYUnits);
                // Vertical platform, so the range is on y with the "arriba" direction: for spawn y
                // 3.0 start is 4.2 and end is 3.0.
                float start = (spawnYUnits + 1.2f);
                float end = (spawnYUnits);
                float MovingPlatformWidth = 0.64f;
                float MovingPlatformHeight = 0.32f;
                platform = new MovingPlatform(world, platformPosition, start, end, MovingPlatformWidth, MovingPlatformHeight, "arriba", platformRegion, contactListener, 0.5f, false);
                stage.addActor(platform);
            }
        }
    }

    /**
     * Crea los cuerpos físicos a partir de las capas del mapa.
     */
    private void createMapBodies() {
        // Shapes shared by the creation calls are initialised first and released only after the
        // last body is created.
        MapPhysics.initShapes();
        // Each call passes its tag twice and builds rectangles from the map into the same world
        // the actors use.
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        // The stopsTag layer is the only one built with the final flag set to true.
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.movingPlatformStopsTag, ZombieGame.movingPlatformStopsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        // Platforms are built from polylines instead of rectangles.
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Crea los zombis chico de la capa «crearzombies» y fija las vidas que comparten con las chicas.
     */
    private void spawnChicos() {
        chicaLives[0] = 15;
        chicaLives[1] = 10;
        // Two walking strips 1024 pixels wide, stored in chicoFrames and reused when a fallen
        // chico revives.
        TextureRegion walk1 = new TextureRegion(spritesheet, 0, 0, 1024, 82);
        TextureRegion walk2 = new TextureRegion(spritesheet, 0, 82, 1024, 124);
        chicoFrames[0] = walk1;
        chicoFrames[1] = walk2;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            // Names are compared exactly, so each map object spawns at most one enemy.
            if (object.getName().equals("zombiechico1")) {
                float objectX = (Float) object.getProperties().get("x");
                float objectY = (Float) object.getProperties().get("y");
                // Pixel coordinates are shifted and converted to world units; the offsets differ
                // per object, here 14 and 5, and 16 and 16 for zombiechico2.
                float spawnXUnits = (objectX + 14) / ZombieGame.pixelsPerUnit;
                float spawnYUnits = (objectY + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(spawnXUnits, spawnYUnits);
                float moveStart = (spawnXUnits);
                // Patrols from the spawn x to 1.6 units to its right.
                float moveEnd = (spawnXUnits + 1.6f);
                spawnZombie(world, player, contactListener, spawnPosition, false, moveStart, moveEnd, "izquierda", chicoFrames, false, "chico", 1.5f, chicaLives, false);
                // Recorded in spawn order, so each enemy's starting point later receives a coffin.
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico2")) {
                float objectX = (Float) object.getProperties().get("x");
                float objectY = (Float) object.getProperties().get("y");
                float spawnXUnits = (objectX + 16) / ZombieGame.pixelsPerUnit;
                float spawnYUnits = (objectY + 16) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(spawnXUnits, spawnYUnits);
                // Passes true for stationary, a fixed left bound of 7.36 units and its own x as
                // the right bound.
                spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, spawnXUnits, "derecha", chicoFrames, false, "chico", 1.5f, chicaLives, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Crea los zombis chica de la capa «crearzombies».
     */
    private void spawnChicas() {
        // Walking strips for chica enemies, kept in chicaFrames for revival.
        TextureRegion walk1 = new TextureRegion(spritesheet, 0, 206, 1024, 71);
        TextureRegion walk2 = new TextureRegion(spritesheet, 0, 277, 1024, 128);
        chicaFrames[0] = walk1;
        chicaFrames[1] = walk2;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                float objectX = (Float) object.getProperties().get("x");
                float objectY = (Float) object.getProperties().get("y");
                float spawnXUnits = (objectX + 14) / ZombieGame.pixelsPerUnit;
                float spawnYUnits = (objectY + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(spawnXUnits, spawnYUnits);
                // Walks up to 3.2 units right of its spawn.
                float moveEnd = (spawnXUnits + 3.2f);
                spawnZombie(world, player, contactListener, spawnPosition, false, spawnXUnits, moveEnd, "izquierda", chicaFrames, false, "chica", 1.5f, chicaLives, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechica2")) {
                float objectX = (Float) object.getProperties().get("x");
                float objectY = (Float) object.getProperties().get("y");
                float spawnXUnits = (objectX + 16) / ZombieGame.pixelsPerUnit;
                float spawnYUnits = (objectY + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(spawnXUnits, spawnYUnits);
                // Bounds run from 3.2 units left of the spawn up to the spawn itself.
                float moveStart = (spawnXUnits - 3.2f);
                spawnZombie(world, player, contactListener, spawnPosition, true, moveStart, spawnXUnits, "derecha", chicaFrames, false, "chica", 1.5f, chicaLives, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Crea los zombis tornillos de la capa «crearzombies».
     */
    private void spawnTornillos() {
        // Lives are set before any tornillos spawns, because each Enemy receives this array.
        tornillosLives[0] = 6;
        tornillosLives[1] = 12;
        TextureRegion walk1 = new TextureRegion(zombieSheet2, 0, 0, 1024, 171);
        TextureRegion walk2 = new TextureRegion(zombieSheet2, 0, 171, 1024, 85);
        tornillosFrames[0] = walk1;
        tornillosFrames[1] = walk2;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombietornillos1")) {
                float objectX = (Float) object.getProperties().get("x");
                float objectY = (Float) object.getProperties().get("y");
                float spawnXUnits = (objectX + 14) / ZombieGame.pixelsPerUnit;
                float spawnYUnits = (objectY + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(spawnXUnits, spawnYUnits);
                // Both tornillos get bounds 0 and 0 and start facing "izquierda".
                spawnZombie(world, player, contactListener, spawnPosition, false, 0, 0, "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosLives, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombietornillos2")) {
                float objectX = (Float) object.getProperties().get("x");
                float objectY = (Float) object.getProperties().get("y");
                float spawnXUnits = (objectX + 16) / ZombieGame.pixelsPerUnit;
                float spawnYUnits = (objectY + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(spawnXUnits, spawnYUnits);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0, 0, "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosLives, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Crea los zombis cacerola de la capa «crearzombies».
     */
    private void spawnCacerolas() {
        cacerolaLives[0] = 6;
        cacerolaLives[1] = 14;
        cacerolaLives[2] = 8;
        TextureRegion walk1 = new TextureRegion(spritesheet3, 0, 0, 1024, 171);
        TextureRegion walk2 = new TextureRegion(spritesheet3, 0, 171, 1024, 73);
        TextureRegion walk3 = new TextureRegion(spritesheet3, 0, 244, 1024, 128);
        // The last two frames are narrow single regions, 178 and 114 pixels wide, taken from the
        // row of the standing cells rather than full strips.
        TextureRegion walk4 = new TextureRegion(spritesheet3, 512, 762, 178, 128);
        TextureRegion walk5 = new TextureRegion(spritesheet3, 690, 762, 114, 128);
        cacerolaFrames[0] = walk1;
        cacerolaFrames[1] = walk2;
        cacerolaFrames[2] = walk3;
        cacerolaFrames[3] = walk4;
        cacerolaFrames[4] = walk5;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecacerola1")) {
                float objectX = (Float) object.getProperties().get("x");
                float objectY = (Float) object.getProperties().get("y");
                float spawnXUnits = (objectX + 14) / ZombieGame.pixelsPerUnit;
                float spawnYUnits = (objectY + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(spawnXUnits, spawnYUnits);
                // Must be set before spawnZombie, which passes it to setPanCooldown; both
                // cacerolas get 250.
                cacerolaScore = 250;
                spawnZombie(world, player, contactListener, spawnPosition, true, spawnXUnits, spawnXUnits + 1.6f, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaLives, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecacerola2")) {
                float objectX = (Float) object.getProperties().get("x");
                float objectY = (Float) object.getProperties().get("y");
                float spawnXUnits = (objectX + 14) / ZombieGame.pixelsPerUnit;
                float spawnYUnits = (objectY + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(spawnXUnits, spawnYUnits);
                cacerolaScore = 250;
                // Bounds run from 1.6 units left of the spawn up to the spawn.
                spawnZombie(world, player, contactListener, spawnPosition, false, spawnXUnits - 1.6f, spawnXUnits, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaLives, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Crea los zombis cerebro de la capa «crearzombies».
     */
    private void spawnCerebros() {
        cerebroLives[0] = 6;
        cerebroLives[1] = 12;
        cerebroLives[2] = 8;
        TextureRegion walk1 = new TextureRegion(zombieSheet2, 0, 256, 1024, 171);
        TextureRegion walk2 = new TextureRegion(zombieSheet2, 0, 427, 1024, 85);
        TextureRegion walk3 = new TextureRegion(zombieSheet2, 0, 512, 1024, 128);
        TextureRegion walk4 = new TextureRegion(zombieSheet2, 512, 640, 150, 128);
        TextureRegion walk5 = new TextureRegion(zombieSheet2, 672, 640, 114, 128);
        cerebroFrames[0] = walk1;
        cerebroFrames[1] = walk2;
        cerebroFrames[2] = walk3;
        cerebroFrames[3] = walk4;
        cerebroFrames[4] = walk5;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecerebro1")) {
                float objectX = (Float) object.getProperties().get("x");
                float objectY = (Float) object.getProperties().get("y");
                float spawnXUnits = (objectX + 14) / ZombieGame.pixelsPerUnit;
                float spawnYUnits = (objectY + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(spawnXUnits, spawnYUnits);
                // Set just before spawnZombie reads it, so the first cerebro gets 150 and the
                // second 250.
                cerebroScore = 150;
                spawnZombie(world, player, contactListener, spawnPosition, false, spawnXUnits - 1.6f, spawnXUnits, "izquierda", cerebroFrames, false, "cerebro", 1.5f, cerebroLives, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecerebro2")) {
                float objectX = (Float) object.getProperties().get("x");
                float objectY = (Float) object.getProperties().get("y");
                float spawnXUnits = (objectX + 16) / ZombieGame.pixelsPerUnit;
                float spawnYUnits = (objectY + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(spawnXUnits, spawnYUnits);
                cerebroScore = 250;
                // Like zombiechico2, it passes true for stationary and a left bound of 7.36 units.
                spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, spawnXUnits, "derecha", cerebroFrames, false, "cerebro", 1.5f, cerebroLives, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Crea los zombis momia de la capa «crearzombies».
     */
    private void spawnMummies() {
        momiaLives[0] = 6;
        momiaLives[1] = 14;
        momiaLives[2] = 8;
        momiaLives[3] = 8;
        TextureRegion walk1 = new TextureRegion(spritesheet3, 0, 372, 1024, 171);
        TextureRegion walk2 = new TextureRegion(spritesheet3, 0, 543, 1024, 73);
        // The third frame comes from mummySheet, the rest from spritesheet3.
        TextureRegion walk3 = new TextureRegion(mummySheet, 0, 0, 1024, 128);
        TextureRegion walk4 = new TextureRegion(spritesheet3, 0, 616, 1024, 128);
        momiaFrames[0] = walk1;
        momiaFrames[1] = walk2;
        momiaFrames[2] = walk3;
        momiaFrames[3] = walk4;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiemomia1")) {
                float objectX = (Float) object.getProperties().get("x");
                float objectY = (Float) object.getProperties().get("y");
                float spawnXUnits = (objectX + 14) / ZombieGame.pixelsPerUnit;
                float spawnYUnits = (objectY + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(spawnXUnits, spawnYUnits);
                // Both mummies pass true for stationary with bounds 0 and 0.
                spawnZombie(world, player, contactListener, spawnPosition, true, 0, 0, "izquierda", momiaFrames, false, "momia", 1.5f, momiaLives, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiemomia2")) {
                float objectX = (Float) object.getProperties().get("x");
                float objectY = (Float) object.getProperties().get("y");
                float spawnXUnits = (objectX + 14) / ZombieGame.pixelsPerUnit;
                float spawnYUnits = (objectY + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(spawnXUnits, spawnYUnits);
                spawnZombie(world, player, contactListener, spawnPosition, true, 0, 0, "izquierda", momiaFrames, false, "momia", 1.5f, momiaLives, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Crea un zombi, lo registra en la lista de zombis y lo añade al escenario.
     */
    private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 spawnPosition, boolean stationary, float leftBound, float rightBound, String initialDirection, TextureRegion[] animationFrames, boolean visible, String zombieType, float worldScale, int[] zombieHealthPoints, boolean isHunting) {
        // The Enemy gets the shared stage, world, player and listener; its name is set to the type
        // string, which the other methods compare to choose regions and frames.
        currentZombie = new Enemy(assets, this.stage, world, player, contactListener, spawnPosition, leftBound, rightBound, initialDirection, animationFrames, visible, worldScale, zombieHealthPoints, isHunting, zombieType);
        currentZombie.setName(zombieType);
        // Cooldowns come from the fields set by the caller, so those fields must be set before
        // this call.
        if (zombieType.equals("cerebro"))
            currentZombie.setBrainCooldown(cerebroScore);
        if (zombieType.equals("cacerola"))
            currentZombie.setPanCooldown(cacerolaScore);
        // Added to zombies for the per-frame checks and to the stage for acting and drawing.
        zombies.add(currentZombie);
        stage.addActor(currentZombie);
    }

    /**
     * Hace aparecer al ninja una sola vez cuando el contador de fotogramas supera bossSpawnTime
     * y el contador compartido de zombis caídos no ha llegado a 6.
     */
    private void spawnNinja() {
        if (!bossSpawned) {
            // The frame threshold alone is not enough: no Boss spawns once the coffin phase has
            // begun with the counter at 6.
            if (frameCount > bossSpawnTime && ZombieActor.groupIndex != 6) {
                // contains with identity checks for this exact Boss; before the first spawn ninja
                // is null.
                if (!stage.getActors().contains(ninja, true)) {
                    // The Boss starts at one tenth of the world width and 7.8 units up.
                    Vector2 ninjaPosition = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
                    ninja = new Boss(world, contactListener, ninjaPosition, bulletRegion, assets, player);
                    stage.addActor(ninja);
                    // bossSpawned keeps this to a single spawn, even after updateFallenZombies
                    // sets ninja back to null.
                    bossSpawned = true;
                    coffinMusic.play();
                }
            }
        }
    }

    /**
     * La primera vez crea un ataúd en cada punto de aparición; después actualiza los ataúdes.
     */
    private void spawnCoffins() {
        if (currentCoffin == null) {
            // Restarts the frame count so levelTimeLimit measures time from the coffins'
            // appearance, not from the level start.
            frameCount = 0;
            for (Vector2 spawnPosition : spawnPoints) {
                // One coffin per recorded spawn point; with twelve points there are twelve
                // coffins, of which coffinsNeeded, six, must be opened.
                currentCoffin = new Coffin(coffinName, world, spawnPosition, coffinKeyRegion, projectileRegion, assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        // Runs on every call, including the one that created the coffins.
        updateCoffins();
    }

    /**
     * Crea todos los zombis del nivel; los chicos van primero porque fijan las vidas que usan también las chicas.
     */
    private void spawnAllZombies() {
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
        spawnCacerolas();
        spawnMummies();
    }

    /**
     * Convierte el primer zombi desactivado en un zombi caído y vuelve a activar los demás.
     */
    public void releaseZombiesFromSpawns() {
        // Only the first disabled enemy in list order is handled per call.
        for (Enemy z : zombies) {
            if (z.disabled) {
                // The position is read before destroyBody, because the body is gone afterwards.
                Vector2 position = z.getBody().getPosition();
                z.destroyBody();
                z.addAction(Actions.removeActor());
                // The name selects the matching standing, wide and dead regions; momia passes 1.5
                // directly while the others use zombieWidth, which is also 1.5.
                if (z.getName().compareTo("chica") != 0) {
                    if (z.getName().compareTo("chico") != 0) {
                        if (z.getName().compareTo("tornillos") != 0) {
                            if (z.getName().compareTo("cerebro") != 0) {
                                if (z.getName().compareTo("cacerola") != 0) {
                                    if (z.getName().compareTo("momia") == 0) {
                                        fallenZombie = new ZombieActor(world, contactListener, position, momiaRegion, momiaWideRegion, momiaDeadRegion, assets, fallHeight, 1.5f);
                                        fallenZombie.setName("momia");
                                    }
                                } else {
                                    fallenZombie = new ZombieActor(world, contactListener, position, cacerolaRegion, cacerolaWideRegion, cacerolaDeadRegion, assets, fallHeight, zombieWidth);
                                    fallenZombie.setName("cacerola");
                                }
                            } else {
                                fallenZombie = new ZombieActor(world, contactListener, position, cerebroRegion, cerebroWideRegion, cerebroDeadRegion, assets, fallHeight, zombieWidth);
                                fallenZombie.setName("cerebro");
                            }
                        } else {
                            fallenZombie = new ZombieActor(world, contactListener, position, tornillosRegion, tornillosWideRegion, tornillosDeadRegion, assets, fallHeight, zombieWidth);
                            fallenZombie.setName("tornillos");
                        }
                    } else {
                        fallenZombie = new ZombieActor(world, contactListener, position, chicoRegion, chicoWideRegion, chicoDeadRegion, assets, fallHeight, zombieWidth);
                        fallenZombie.setName("chico");
                    }
                } else {
                    fallenZombie = new ZombieActor(world, contactListener, position, chicaRegion, chicaWideRegion, chicaDeadRegion, assets, fallHeight, zombieWidth);
                    fallenZombie.setName("chica");
                }
                // The fallen zombie joins fallenZombies, where updateFallenZombies and
                // convertZombies pick it up in the same frame.
                fallenZombies.add(fallenZombie);
                stage.addActor(fallenZombie);
                if (z != null)
                    zombies.remove(z);
                // All remaining enemies are re-enabled, so if two were disabled in the same frame
                // only the first becomes a fallen zombie and the second keeps walking.
                for (Enemy zx : zombies) {
                    zx.disabled = false;
                }
                // Leaving the loop right after zombies.remove avoids the
                // ConcurrentModificationException the for-each loop would throw on its next step.
                break;
            }
        }
    }

    /**
     * Abre los ataúdes tocados; el primero que termina se elimina y suma uno al contador de ataúdes.
     */
    public void updateCoffins() {
        Coffin coffinToRemove = null;
        for (Coffin c : coffins) {
            // A hit coffin is launched and marked caught on every call until it reports dead.
            if (c.hit) {
                c.launch();
                c.caught = true;
                // Only a dead coffin is destroyed, queued for removal and counted toward
                // coffinsNeeded.
                if (c.dead) {
                    c.destroy();
                    c.addAction(Actions.removeActor());
                    coffinsOpened++;
                    coffinToRemove = c;
                    // Leaving the loop before the list changes keeps the iteration valid; further
                    // dead coffins are counted on later calls, one per frame.
                    break;
                }
            }
        }
        if (coffinToRemove != null)
            coffins.remove(coffinToRemove);
    }

    /**
     * Elimina el zombi caído alcanzado y, con el contador compartido en 6, quita al ninja,
     * gestiona los ataúdes y pasa a la pantalla de carga cuando acaba el tiempo o se abren todos.
     */
    public void updateFallenZombies() {
        ZombieActor zombieToRemove = null;
        for (ZombieActor fz : fallenZombies) {
            // A fallen zombie pending removal is destroyed and marked finished; it leaves the list
            // only if hitByPang is also true.
            if (fz.pendingRemoval) {
                fz.destroy();
                fz.finished = true;
                if (fz.hitByPang) {
                    fz.removeBody();
                    fz.addAction(Actions.removeActor());
                    zombieToRemove = fz;
                    // One removal per call, for the same reason as in updateCoffins.
                    break;
                }
            }
        }
        if (zombieToRemove != null)
            fallenZombies.remove(zombieToRemove);
        // The coffin phase starts when the static counter, reset in the constructor, equals
        // exactly 6.
        if (ZombieActor.groupIndex == 6) {
            // The Boss is removed once, and the coffin music stops with it.
            if (ninja != null) {
                ninja.removeBody();
                ninja.addAction(Actions.removeActor());
                ninja = null;
                if (coffinMusic.isPlaying())
                    coffinMusic.stop();
            }
            spawnCoffins();
            // After the coffins appear frameCount starts from 0, so the level ends at frame 1501,
            // about 25 seconds later at 60 frames per second, unless the sixth coffin opens first.
            if (frameCount > levelTimeLimit || coffinsOpened == coffinsNeeded) {
                if (!transitioning) {
                    if (coffinMusic.isPlaying()) {
                        coffinMusic.stop();
                    }
                    if (levelMusic.isPlaying())
                        levelMusic.stop();
                    // dispose sets levelEnded, which makes render return right after this call
                    // instead of using the freed world.
                    dispose();
                    if (zombies.size() > 0)
                        zombies.clear();
                    // The next level is reached through a LoadingScreen given levelName.
                    game.setScreen(new LoadingScreen(game, levelName));
                }
            }
        }
    }

    /**
     * Vuelve a convertir en zombis activos los zombis caídos que reviven.
     */
    public void convertZombies() {
        ZombieActor zombieToRemove = null;
        // Revived zombies are collected here and removed after the loop, since removing inside the
        // for-each would break the iteration.
        LinkedList<ZombieActor> revivedZombies = new LinkedList<ZombieActor>();
        for (ZombieActor fz : fallenZombies) {
            // finished is set by updateFallenZombies in the same frame just before this call, so
            // it blocks revival only for that frame; the else branch clears it again.
            if (fz.revived && !fz.finished) {
                // The position is taken before removeBody so the new Enemy appears where the
                // fallen one lay.
                Vector2 position = fz.getBody().getPosition();
                fz.removeBody();
                fz.remove();
                if (fz.getName().compareTo("chica") != 0) {
                    if (fz.getName().compareTo("chico") != 0) {
                        if (fz.getName().compareTo("tornillos") != 0) {
                            if (fz.getName().compareTo("cerebro") != 0) {
                                if (fz.getName().compareTo("cacerola") != 0) {
                                    if (fz.getName().compareTo("momia") == 0) {
                                        currentZombieType = "momia";
                                        // Revived enemies use the "movimientolibre" direction with
                                        // bounds 0 and 0 and start visible; the scale is 1.5 for
                                        // momia, 1.0 for cacerola, cerebro, tornillos and chico,
                                        // and 0 for chica.
                                        currentZombie = new Enemy(assets, this.stage, world, player, contactListener, position, 0, 0, "movimientolibre", momiaFrames, true, 1.5f, momiaLives, false, currentZombieType);
                                        currentZombie.setName("momia");
                                    }
                                } else {
                                    currentZombieType = "cacerola";
                                    currentZombie = new Enemy(assets, this.stage, world, player, contactListener, position, 0, 0, "movimientolibre", cacerolaFrames, true, 1.0f, cacerolaLives, false, currentZombieType);
                                    currentZombie.setName("cacerola");
                                    // A random 1, 2 or 3 picks a cooldown of 150, 200 or 250; for
                                    // example 2 gives 200, and any other value keeps the default
                                    // 150.
                                    int extra = currentZombie.randomInt(1, 3);
                                    int cooldown = 150;
                                    switch (extra) {
                                        case 1:
                                            cooldown = 150;
                                            break;
                                        case 2:
                                            cooldown = 200;
                                            break;
                                        case 3:
                                            cooldown = 250;
                                            break;
                                    }
                                    currentZombie.setPanCooldown(cooldown);
                                }
                            } else {
                                currentZombieType = "cerebro";
                                currentZombie = new Enemy(assets, this.stage, world, player, contactListener, position, 0, 0, "movimientolibre", cerebroFrames, true, 1.0f, cerebroLives, false, currentZombieType);
                                currentZombie.setName("cerebro");
                                int extra = currentZombie.randomInt(1, 3);
                                int cooldown = 150;
                                switch (extra) {
                                    case 1:
                                        cooldown = 150;
                                        break;
                                    case 2:
                                        cooldown = 200;
                                        break;
                                    case 3:
                                        cooldown = 250;
                                        break;
                                }
                                currentZombie.setBrainCooldown(cooldown);
                            }
                        } else {
                            currentZombieType = "tornillos";
                            currentZombie = new Enemy(assets, this.stage, world, player, contactListener, position, 0, 0, "movimientolibre", tornillosFrames, true, 1.0f, tornillosLives, false, currentZombieType);
                            currentZombie.setName("tornillos");
                        }
                    } else {
                        currentZombieType = "chico";
                        // chico revives with chicaLives, the same array spawnChicos fills.
                        currentZombie = new Enemy(assets, this.stage, world, player, contactListener, position, 0, 0, "movimientolibre", chicoFrames, true, 1.0f, chicaLives, false, currentZombieType);
                        currentZombie.setName("chico");
                    }
                } else {
                    currentZombieType = "chica";
                    // chica is the only revived type with isHunting set to true.
                    currentZombie = new Enemy(assets, this.stage, world, player, contactListener, position, 0, 0, "movimientolibre", chicaFrames, true, 0, chicaLives, true, currentZombieType);
                    currentZombie.setName("chica");
                }
                // The revived enemy goes back into zombies, so it can be disabled and fall again
                // later.
                zombies.add(currentZombie);
                stage.addActor(currentZombie);
                // Every zombie that revives in this call is collected and removed from
                // fallenZombies below.
                zombieToRemove = fz;
                revivedZombies.add(fz);
            } else {
                // Clears the finished flag of every fallen zombie that does not revive in this
                // pass.
                fz.finished = false;
            }
        }
        // zombieToRemove only signals that at least one zombie revived.
        if (zombieToRemove != null)
            fallenZombies.removeAll(revivedZombies);
    }

    /**
     * Traslada la entrada de los controles táctiles al jugador mientras no esté herido.
     */
    public void handlePlayerInput() {
        // All input is ignored while the listener reports the player as hurt.
        if (!contactListener.getPlayerHurt()) {
            // Left and right are both applied when both are held.
            if (touchControls.isRightHeld())
                player.moveRight();
            if (touchControls.isLeftHeld())
                player.moveLeft();
            if (touchControls.isJumpPressed())
                player.jump();
            // The alternate jump button fires a shot; the press is cleared only when a shot
            // starts, so a press made while shooting stays pending and fires once shooting ends.
            if (touchControls.isJumpAltPressed()) {
                if (player.shooting == false) {
                    touchControls.clearJumpAltPressed();
                    player.shoot();
                    // The shot sound plays once per fired shot.
                    shotSound.play();
                }
            }
        }
    }

    /**
     * Si el jugador está herido y acabó su animación, resta una vida y reinicia el nivel
     * o muestra la pantalla de fin de partida.
     */
    private void checkLevelEnd() {
        if (contactListener.getPlayerHurt()) {
            // The player is frozen and set dying on each frame it is hurt; the rest waits until
            // Player reports it dead.
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                // One life is taken per death, after the dying animation has finished.
                player.loseLife();
                if (player.getLives() == 0) {
                    // Player.lives is static, so it is reset to the game's collision
                    // group before leaving for the game over screen.
                    Player.lives = ZombieGame.initialLives;
                    // Level audio is stopped and the coffin track unloaded before disposing.
                    releaseLevelAudio();
                    dispose();
                    if (zombies.size() > 0)
                        zombies.clear();
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (coffinMusic.isPlaying())
                        coffinMusic.stop();
                    releaseLevelAudio();
                    dispose();
                    if (zombies.size() > 0)
                        zombies.clear();
                    // A restart creates a new instance of this screen, whose loadSounds reloads
                    // the unloaded coffin track and whose constructor resets groupIndex.
                    game.setScreen(new ZombieLevel31Screen(game));
                }
            }
        }
    }

    /**
     * Avanza el mundo físico con un paso fijo de 1/60 s.
     */
    private void stepPhysics() {
        float delta = Gdx.graphics.getDeltaTime();
        // Capping delta at 0.25 s limits a long stall to at most 15 steps in one frame.
        accumulator += Math.min(delta, 0.25f);
        // Fixed 1/60 s steps run until less than one step remains, and the rest carries over. For
        // example, delta 0.05 runs three steps.
        while (accumulator >= 0.016666668f) {
            accumulator -= 0.016666668f;
            // Box2D step with 6 velocity and 2 position iterations.
            world.step(0.016666668f, 6, 2);
        }
    }

    /**
     * Recoloca al jugador y al primer zombi que salen por los bordes del mapa.
     */
    private void clampPositions() {
        Vector2 velocity = Vector2.Zero;
        // Falling below 1.4 units sends the player up to 8.5 units with a downward speed of 0.6,
        // keeping horizontal speed.
        if (player.getBodyY() < 1.4f) {
            Vector2 bottomPosition = player.getBody().getPosition();
            bottomPosition.y = 8.5f;
            player.getBody().setTransform(bottomPosition.x, bottomPosition.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // Horizontal wraparound: x below 0 moves the player to 8, and x above 8 moves it to 0.
        if (player.getBodyX() < 0.0f) {
            Vector2 rightPosition = player.getBody().getPosition();
            rightPosition.x = 8.0f;
            player.getBody().setTransform(rightPosition.x, rightPosition.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > 8.0f) {
            Vector2 leftPosition = player.getBody().getPosition();
            leftPosition.x = 0.0f;
            player.getBody().setTransform(leftPosition.x, leftPosition.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        Vector2 topPosition;
        // Enemies wrap from the bottom the same way, but with a downward speed of 1.5.
        for (Enemy z : zombies) {
            topPosition = z.getBody().getPosition();
            if (topPosition.y < 1.4f) {
                topPosition.y = 8.5f;
                z.getBody().setTransform(topPosition.x, topPosition.y, 0);
                z.getBody().setLinearVelocity(z.getBody().getLinearVelocity().x, -1.5f);
                // Only one enemy is moved per call; a second one below 1.4 in the same frame is
                // moved on the next frame.
                break;
            }
        }
    }

    /**
     * Elimina los proyectiles que salen de los límites.
     */
    private void removeDeadEnemies() {
        // Only Projectile actors are handled here.
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile) {
                Projectile en = (Projectile) actor;
                // checkBounds returning true marks a projectile outside the level; its body goes
                // now and the actor on the next act through a queued action, so the actor array is
                // unchanged during this loop.
                if (en.checkBounds()) {
                    en.removeBody();
                    en.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Elimina los proyectiles que han impactado.
     */
    private void removeFinishedEffects() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ProjectileActor) {
                ProjectileActor pa = (ProjectileActor) actor;
                // A ProjectileActor that has hit something is destroyed and its removal queued in
                // the same way.
                if (pa.isHit()) {
                    pa.destroy();
                    pa.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Carga los sonidos y la música que aún no están cargados y prepara la música en bucle.
     */
    private void loadSounds() {
        // Each missing asset is loaded synchronously with finishLoading so every get below finds
        // it; assets already loaded are reused.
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
        // releaseLevelAudio unloads this track, so a restarted level loads it again here.
        if (!assets.isLoaded("sounds/music/calabaza.ogg")) {
            assets.load("sounds/music/calabaza.ogg", Music.class);
            assets.finishLoading();
        }
        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        // Both music tracks loop until stopped.
        levelMusic.setLooping(true);
        coffinMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        coffinMusic.setLooping(true);
    }

    /**
     * Descarga la música de calabaza y detiene la música que esté sonando.
     */
    final void releaseLevelAudio() {
        if (levelMusic.isPlaying())
            levelMusic.stop();
        if (coffinMusic.isPlaying())
            coffinMusic.stop();
        // Only the coffin track is unloaded; the level music and sound effects stay in the
        // AssetManager.
        assets.unload("sounds/music/calabaza.ogg");
    }

    /**
     * Libera el mapa, los cuerpos y los actores; en Android envía además la puntuación.
     */
    @Override
    public void dispose() {
        super.dispose();
        // levelEnded tells render to stop before anything freed below is used.
        levelEnded = true;
        mapLoader = null;
        if (tiledMap != null)
            tiledMap.dispose();
        if (mapRenderer != null)
            mapRenderer.dispose();
        // Bodies are removed before world.dispose further down.
        if (player != null)
            player.destroyBody();
        if (ninja != null)
            ninja.removeBody();
        if (platform != null)
            platform.removeBody();
        for (Enemy z : zombies) {
            z.destroyBody();
        }
        for (Coffin c : coffins) {
            c.destroy();
        }
        if (hud != null)
            hud.destroy();
        // Actor removal is queued as an action; stage.dispose below then clears the stage.
        for (Actor item : stage.getActors()) {
            item.addAction(Actions.removeActor());
        }
        // The world is freed only after the per-actor body removals above.
        world.dispose();
        debugRenderer.dispose();
        stage.dispose();
        skin.dispose();
        // On Android the score from the touch control Hud is submitted through
        // ZombieGame.services; other platforms skip it.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.submitScore(com.elratec.halloweenzombie.control.Hud.getScore());
                break;
            default:
                break;
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Ajusta el tamaño de pantalla del viewport del escenario.
     */
    @Override
    public void resize(int width, int height) {
        // Only the screen size is set on the viewport; the 800 by 928 virtual size stays the same.
        stage.getViewport().setScreenSize(width, height);
    }

    /**
     * Procesa la entrada, avanza la física, dibuja el mapa y el escenario y actualiza el estado del nivel.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        // Counted first so every check in this frame sees the same frame number.
        frameCount++;
        // Input is applied before stepping so movement takes effect in this frame's physics steps.
        handlePlayerInput();
        stepPhysics();
        // act runs actor logic and any removeActor actions queued in earlier frames.
        stage.act();
        // The map is drawn from the stage camera's view and before the stage, so actors appear
        // over the tiles.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        // May dispose this screen and set a new one.
        checkLevelEnd();
        // Stops here after dispose so nothing touches the freed world or stage.
        if (levelEnded) return;
        clampPositions();
        // While the player is dying, enemy conversion, coffins and the Boss are held.
        if (!player.isDying()) {
            releaseZombiesFromSpawns();
            updateFallenZombies();
            // updateFallenZombies may have disposed the screen to load the next level.
            if (levelEnded) return;
            convertZombies();
            spawnNinja();
        }
        // Projectile cleanup runs even while the player is dying.
        removeDeadEnemies();
        removeFinishedEffects();
    }

    /**
     * Registra el escenario como receptor de entrada, captura la tecla atrás y arranca la música del nivel.
     */
    @Override
    public void show() {
        super.show();
        // The stage receives input events, and the back key is caught so the system does not
        // handle it on its own.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        // Level music starts when the screen is shown, not in the constructor.
        levelMusic.play();
    }

    @Override
    public void hide() {
        super.hide();
    }
}
