/*
 * Runs one level as a libGDX screen. The constructor loads sounds and sprite sheets, builds the
 * stage and HUD, loads the Tiled map and the Box2D world, then places the player, the map-driven
 * enemies and the static bodies; each step reads fields the one before it set. Each render reads
 * input, steps physics and draws the map and stage. It then handles a lost life, turns disabled
 * Enemy actors into ZombieActor corpses, revives or removes corpses and spawns the boss. Once the
 * static ZombieActor.groupIndex reaches 6, coffins appear at every spawn point, and the screen
 * moves on after more than 1500 frames or six opened coffins.
 */
package com.elratec.halloweenzombie.level;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ProjectileActor;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.screens.BaseScreen;
import com.elratec.halloweenzombie.screens.LoadingScreen;
import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.control.Hud;
import com.elratec.halloweenzombie.control.MapPhysics;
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
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Iterator;
import java.util.LinkedList;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;

public class LevelScreen3 extends BaseScreen {
    //Main stage
    public Stage stage;
    //Items
    Skin skin;
    /**
     * Localised strings fetched from the AssetManager in loadTextures.
     */
    I18NBundle bundle;
    //Map
    private TmxMapLoader mapLoader;
    /**
     * Loaded synchronously from tmxPath in loadMap. Every spawn method reads its crearzombies
     * layer, and loadLevelObjects builds static bodies from it.
     */
    private TiledMap tiledMap;
    /**
     * Draws with the stage camera each frame. It is created with the default unit scale, so the
     * map is drawn in map pixels.
     */
    private OrthogonalTiledMapRenderer mapRenderer;
    /**
     * Copy of the stage camera's combined matrix, scaled by pixelsPerUnit on x and y in loadMap,
     * so one physics unit covers pixelsPerUnit stage units.
     */
    private Matrix4 cameraMatrix;
    //Physics
    private Box2DDebugRenderer debugRenderer;
    /**
     * Created in loadMap with gravity (0, -10). It is advanced only by stepPhysics and disposed
     * inside the finished guard of dispose.
     */
    private World physicsWorld;
    //Contact listener
    private CollisionListener contactListener;
    //Controls
    private Hud controls;
    //Player
    public Player player;
    //Sprites
    private Texture sheet1;
    /**
     * Holds the tornillos and cerebro animation rows plus their idle, wide and third regions.
     */
    private Texture sheet2;
    /**
     * Holds the cacerola and momia rows and cells, except the one momia row taken from sheet3Bis.
     */
    private Texture sheet3;
    /**
     * Supplies only the third momia animation row.
     */
    private Texture sheet3Bis;
    /**
     * Holds the fantasma and calabaza rows and cells.
     */
    private Texture sheet4;
    /**
     * Source of the player animation rows, the boss region and both coffin images; it is also
     * handed to the Hud in loadMap.
     */
    private Texture ninjaSheet;
    // Dead regions
    private TextureRegion chicoDeadRegion;
    /**
     * Third region given to chica corpses in convertDeadZombies.
     */
    private TextureRegion chicaRegionB;
    /**
     * Third region given to tornillos corpses in convertDeadZombies.
     */
    private TextureRegion tornilloIdleRegion;
    /**
     * Third region given to cerebro corpses in convertDeadZombies.
     */
    private TextureRegion tornilloDeadRegion;
    /**
     * Third region given to cacerola corpses.
     */
    private TextureRegion cacerolaDeadRegion;
    /**
     * Third region given to momia corpses.
     */
    private TextureRegion momiaDeadRegion;
    /**
     * Third region given to calabaza corpses in convertDeadZombies.
     */
    private TextureRegion fantasmaDeadRegion;
    /**
     * Third region given to fantasma corpses in convertDeadZombies.
     */
    private TextureRegion fantasmaRegion;
    // Wide dead regions
    private TextureRegion chicaWideRegion;
    /**
     * Each wide region starts at the same sheet origin as the matching 128 by 128 idle cell but is
     * 256 pixels wide. It is the second region of that kind's corpse.
     */
    private TextureRegion chicoWideRegion;
    private TextureRegion tornilloWideRegion;
    private TextureRegion cacerolaWideRegion;
    private TextureRegion momiaWideRegion;
    private TextureRegion fantasmaWideRegion;
    private TextureRegion calabazaWideRegion;
    // Other regions
    private TextureRegion chicaIdleRegion;
    private TextureRegion chicoRegion;
    private TextureRegion tornilloRegion;
    private TextureRegion cerebroIdleRegion;
    private TextureRegion cerebroWideRegion;
    private TextureRegion cacerolaRegion;
    private TextureRegion momiaRegion;
    private TextureRegion fantasmaIdleRegion;
    private TextureRegion calabazaRegion;
    // Player frames and coffin regions
    private TextureRegion[] coffinRegions;
    /**
     * Closed and open images for every Coffin made in spawnCoffins. They are set in createPlayer,
     * so that method must run before any coffin is created.
     */
    private TextureRegion coffinRegion;
    private TextureRegion coffinOpenRegion;
    //Bosses
    private TextureRegion bossRegion;
    //Zombies
    private LinkedList<Enemy> activeZombies = new LinkedList<>();
    /**
     * ZombieActor corpses made by convertDeadZombies. respawnZombies and advanceLevel each take
     * out at most one entry per frame.
     */
    private LinkedList<ZombieActor> deadZombies = new LinkedList<>();
    /**
     * Last corpse built by convertDeadZombies; each conversion overwrites it.
     */
    private ZombieActor deadZombie;
    /**
     * One entry per matched map spawn object, appended by the spawn methods. spawnCoffins places
     * one coffin at each entry.
     */
    private LinkedList<Vector2> spawnPositions = new LinkedList<>();
    /**
     * Scratch vector that every spawn method reassigns before its spawnZombie call.
     */
    private Vector2 spawnPosition;
    /**
     * Coffins still on screen; updateCoffins drops each one once it is dead.
     */
    private LinkedList<Coffin> coffins = new LinkedList<>();
    //Box2d
    private float accumulator = 0;
    //Arrays of TextureRegion
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    /**
     * Paired with chicoFrameCounts, because spawnChicas and respawnZombies pass those counts with
     * these frames.
     */
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    /**
     * Five regions against three entries in cerebroFrameCounts; the last two are smaller cells
     * from the 640 row of sheet2.
     */
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private TextureRegion[] fantasmaFrames = new TextureRegion[2];
    private TextureRegion[] calabazaFrames = new TextureRegion[3];
    //Array of int for frame counts
    private int[] chicoFrameCounts = new int[2];
    private int[] tornilloFrameCounts = new int[2];
    private int[] cerebroFrameCounts = new int[3];
    private int[] cacerolaFrameCounts = new int[3];
    private int[] momiaFrameCounts = new int[4];
    private int[] fantasmaFrameCounts = new int[2];
    private int[] calabazaFrameCounts = new int[3];
    /**
     * Read only in advanceLevel, where the move to the next level runs only while this is false.
     */
    boolean transitioning = false;
    //Sounds
    private Sound shotSound;
    //Music
    Music levelMusic;
    //Music
    private Music calabazaMusic;
    //Boss
    public Boss boss = null;
    //Shield effect
    private com.elratec.halloweenzombie.actor.Hud shieldEffect;
    /**
     * Set by the first dispose call. render returns early once it is set, and it keeps the skin,
     * the debug renderer and the world from being disposed twice.
     */
    private boolean finished = false;
    /**
     * Field initialisers run after the BaseScreen constructor, so this reads super.game as that
     * constructor left it.
     */
    private final AssetManager assets = super.game.getAssets();
    //Frames antes de que aparezca el boss
    private final int bossScore = 3450;
    private final int requiredKills = 6;
    private final float initialSpeed = 6.0f;
    /**
     * Passed as the hit radius to every map spawn and every corpse. It is also used for the
     * fantasma, momia and calabaza replacements in respawnZombies.
     */
    private final float hitRadius = 1.5f;
    /**
     * Used as the left bound of the second fantasma; the same 0.7 is the player's start x in
     * createPlayer.
     */
    private final float leftBound = 0.7f;
    /**
     * Same value as the literal start y, 1.7, that createPlayer gives the player.
     */
    private final float topBound = 1.7f;
    /**
     * Passed to the Hud in loadMap.
     */
    private final String levelCode = "40 5-7";
    /**
     * Keeps spawnBoss from creating a second boss in this screen instance, even after advanceLevel
     * has set boss back to null.
     */
    private boolean bossSpawned = false;
    private final String tmxPath = "gfx/tmx/level40/level40_5.tmx";
    /**
     * Level name handed to LoadingScreen when advanceLevel finishes the level.
     */
    private final String nextLevelName = "level40_6";
    /**
     * Name given to each Coffin, both through its constructor and through setName.
     */
    private final String coffinName = "ataud";
    /**
     * advanceLevel ends the level once elapsedFrames exceeds this. spawnCoffins resets the counter
     * when coffins first appear, so the count runs from that moment.
     */
    private final int scoreThreshold = 1500;
    //Contador global utilizado para el spawn de object Coffin y del boss
    private int elapsedFrames = 0;
    /**
     * Incremented by updateCoffins each time a coffin is removed; reaching exactly 6 also ends the
     * level.
     */
    private int openedCoffins = 0;
    //Coffin
    private Coffin currentCoffin = null;
    //Overlays
    private MovingPlatform overlay = null;
    // Variable de control
    private String currentZombieName = "";
    /**
     * Cooldown that spawnZombie passes to setBrainCooldown for a cerebro. spawnBrains sets it just
     * before each cerebro spawn.
     */
    private int brainsPoints = 0;
    /**
     * Cooldown that spawnZombie passes to setPanCooldown for a cacerola. spawnCacerolas sets it
     * just before each cacerola spawn.
     */
    private int cacerolaPoints = 0;

    /**
     * This class's own game reference, set in the constructor and used for every setScreen call.
     */
    ZombieGame game;

    /**
     * The call order matters. loadTextures fills the sheets. createStage makes the stage that
     * loadMap hands to the Hud and the camera matrix. loadMap makes the world, the listener and
     * the controls that createPlayer needs. spawnEnemies then passes the player to every Enemy.
     */
    public LevelScreen3(ZombieGame game) {
        super(game);

        this.game = game;

        // Rendering runs every frame rather than only on request, and render's frame counter
        // relies on that.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        // The static group counter carries over between screens, so it is reset here. advanceLevel
        // ends the level when it is 6, and spawnBoss does nothing while it is 6.
        ZombieActor.groupIndex = 0;

        // Sets levelMusic and calabazaMusic, which show and spawnBoss later play.
        loadSounds();

        loadTextures();

        createStage();

        loadMap();

        createPlayer();

        spawnEnemies();

        loadLevelObjects();
    }
    
    /**
     * A fantasma spawn point is the map object's x plus 14 and y plus 5 map pixels, divided by
     * pixelsPerUnit. If pixelsPerUnit were 100, an object at (186, 95) would spawn at (2.0, 1.0).
     * The map must have a layer named crearzombies, since a missing layer makes get return null.
     */
    private void spawnGhosts() {
        fantasmaFrameCounts[0] = 7;
        fantasmaFrameCounts[1] = 7;

        fantasmaFrames[0] = new TextureRegion(sheet4, 0, 0, 1024, 182);
        fantasmaFrames[1] = new TextureRegion(sheet4, 0, 182, 1024, 188);

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            // Fantasma 1
            if (obj.getName().equals("zombiefantasma1")) {
                float spawnPositionX = (((float) obj.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float spawnPositionY = (((float) obj.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnPositionX, spawnPositionY);
                // The first fantasma takes its spawn x as the left bound and 7 as the right bound.
                // Its spawn point is also kept for a later coffin.
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, spawnPositionX, 7f, "derecha", fantasmaFrames, false, "fantasma", hitRadius, fantasmaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }

            // Fantasma 2
            if (obj.getName().equals("zombiefantasma2")) {
                float spawnPositionX = (((float) obj.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float spawnPositionY = (((float) obj.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnPositionX, spawnPositionY);
                // Here leftBound is the field, 0.7, because only spawnZombie's parameter shadows
                // it; the right bound is the spawn x.
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, leftBound, spawnPositionX, "derecha", fantasmaFrames, false, "fantasma", hitRadius, fantasmaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Reads the same crearzombies layer. The first calabaza runs from 2.5 to its spawn x, and the
     * second gets 0 for both bounds.
     */
    private void spawnPumpkins() {

        calabazaFrameCounts[0] = 10;
        calabazaFrameCounts[1] = 8;
        calabazaFrameCounts[2] = 10;

        calabazaFrames[0] = new TextureRegion(sheet4, 0, 370, 1024, 135);
        calabazaFrames[1] = new TextureRegion(sheet4, 0, 505, 1024, 169);
        calabazaFrames[2] = new TextureRegion(sheet4, 0, 674, 1024, 111);

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            // Calabaza 1
            if (obj.getName().equals("zombiecalabaza1")) {
                float spawnPositionX = (((float) obj.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float spawnPositionY = (((float) obj.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnPositionX, spawnPositionY);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 2.5f, spawnPositionX, "izquierda", calabazaFrames, false, "calabaza", hitRadius, calabazaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }

            // Calabaza 2
            if (obj.getName().equals("zombiecalabaza2")) {
                float spawnPositionX = (((float) obj.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float spawnPositionY = (((float) obj.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnPositionX, spawnPositionY);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", calabazaFrames, false, "calabaza", hitRadius, calabazaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Walks the stage actors and handles each Projectile whose checkBounds is true: it removes the
     * physics body and queues a removeActor action. The stage array is therefore not changed
     * during this iteration, and the actor leaves on a later stage.act.
     */
    private void removeFinishedGhosts() {
        Iterator<Actor> iterator = stage.getActors().iterator();
        while (iterator.hasNext()) {
            Actor actor = iterator.next();
            // Solo aplicar a las instancias de Projectile
            if (actor instanceof Projectile) {
                Projectile projectile = (Projectile) actor;
                if (projectile.checkBounds()) {
                    projectile.removeBody();
                    actor.addAction(removeActor());
                }
            }
        }
    }

    /**
     * Creates the boss at most once per screen. It needs more than 3450 render frames, a
     * groupIndex other than 6 and no boss already on the stage. The boss starts at one tenth of
     * widthUnit on x and 7.8 on y, and the looping calabaza music starts with it.
     */
    private void spawnBoss() {

        // With identity true the contains check compares references, so it is false while boss is
        // null.
        if (!bossSpawned && elapsedFrames > bossScore && ZombieActor.groupIndex != 6 && !stage.getActors().contains(boss, true)) {
            float positionX = ZombieGame.widthUnit / 10f;

            float positionY = 7.8f;

            Vector2 position = new Vector2(positionX, positionY);
            boss = new Boss(physicsWorld, contactListener, position, bossRegion, assets, player);
            stage.addActor(boss);
            bossSpawned = true;
            calabazaMusic.play();
        }
    }

    /**
     * Runs when a life is lost, before this screen is disposed. It unloads the calabaza music from
     * the AssetManager and stops whichever track is still playing.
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
     * brainsPoints is set just before each spawnZombie call because spawnZombie reads the field
     * rather than a parameter. The first cerebro gets a cooldown of 150 and the second 250.
     */
    private void spawnBrains() {
        cerebroFrameCounts[0] = 6;
        cerebroFrameCounts[1] = 12;
        cerebroFrameCounts[2] = 8;

        cerebroFrames[0] = new TextureRegion(sheet2, 0, 256, 1024, 171);
        cerebroFrames[1] = new TextureRegion(sheet2, 0, 427, 1024, 85);
        cerebroFrames[2] = new TextureRegion(sheet2, 0, 512, 1024, 128);
        cerebroFrames[3] = new TextureRegion(sheet2, 512, 640, 150, 128);
        cerebroFrames[4] = new TextureRegion(sheet2, 672, 640, 114, 128);

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            // Cerebro 1
            if (obj.getName().equals("zombiecerebro1")) {
                float spawnPositionX = (((float) obj.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float spawnPositionY = (((float) obj.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnPositionX, spawnPositionY);
                brainsPoints = 150;
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 0.6f, spawnPositionX, "izquierda", cerebroFrames, false, "cerebro", hitRadius, cerebroFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }

            // Cerebro 2
            if (obj.getName().equals("zombiecerebro2")) {
                // The second cerebro is offset 16 pixels on x instead of 14.
                float spawnPositionX = (((float) obj.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit);
                float spawnPositionY = (((float) obj.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnPositionX, spawnPositionY);
                brainsPoints = 250;
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, 7.36f, spawnPositionX, "derecha", cerebroFrames, false, "cerebro", hitRadius, cerebroFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Called every frame from advanceLevel once groupIndex is 6. The first call resets
     * elapsedFrames and puts one coffin on each recorded spawn point. It leaves currentCoffin on
     * the last coffin, so later calls skip creation. If spawnPositions is empty, currentCoffin
     * stays null and the counter is reset on every call. updateCoffins runs on every call.
     */
    private void spawnCoffins() {
        if (currentCoffin == null) {
            elapsedFrames = 0;
            for (Vector2 spawnPos : spawnPositions) {
                currentCoffin = new Coffin(coffinName, physicsWorld, spawnPos, coffinRegion, coffinOpenRegion, assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        updateCoffins();
    }

    /**
     * spawnChicos must run before spawnChicas, which reuses the chicoFrameCounts it fills. This
     * order also sets the order of activeZombies, which matters because clampActorBounds and
     * convertDeadZombies act only on the first matching entry.
     */
    private void spawnEnemies() {
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnBrains();
        spawnCacerolas();
        spawnMomias();
        spawnGhosts();
        spawnPumpkins();
    }

    /**
     * Builds static Box2D bodies from eleven tagged rectangle layers and from the polylines of the
     * ghost-stop tag. initShapes must come first and disposeShapes last. Only the stops tag passes
     * true as the final argument.
     */
    private void loadLevelObjects() {
        // Inicializa las formas
        MapPhysics.initShapes();

        // Creación de cuerpos para capas
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);

        // Creación de cuerpos para polilíneas
        MapPhysics.createPolylineBodies(this.physicsWorld, tiledMap, ZombieGame.ghostStopTag, ZombieGame.ghostStopTag, false);

        // Libera formas
        MapPhysics.disposeShapes();
    }
    /**
     * Both tornillos spawns get 0 for both bounds. The second is offset 16 pixels on x and 1 on y.
     */
    private void spawnTornillos() {
        tornilloFrameCounts[0] = 6;
        tornilloFrameCounts[1] = 12;

        tornilloFrames[0] = new TextureRegion(sheet2, 0, 0, 1024, 171);
        tornilloFrames[1] = new TextureRegion(sheet2, 0, 171, 1024, 85);

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            // Tornillos 1
            if (obj.getName().equals("zombietornillos1")) {
                float spawnPositionX = (((float) obj.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float spawnPositionY = (((float) obj.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnPositionX, spawnPositionY);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", tornilloFrames, false, "tornillos", hitRadius, tornilloFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }

            // Tornillos 2
            if (obj.getName().equals("zombietornillos2")) {
                float spawnPositionX = (((float) obj.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit);
                float spawnPositionY = (((float) obj.getProperties().get("y") + 1f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnPositionX, spawnPositionY);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", tornilloFrames, false, "tornillos", hitRadius, tornilloFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }
    /**
     * Scratch reference shared by spawnZombie and respawnZombies; it holds the last Enemy either
     * method created.
     */
    private Enemy spawnedZombie;

    /**
     * Builds an Enemy with the given bounds, movement mode, frames and counts. It names the Enemy
     * so that convertDeadZombies, respawnZombies and clampActorBounds can tell the kinds apart. It
     * applies the cooldown the caller stored in brainsPoints or cacerolaPoints, then registers the
     * Enemy in activeZombies and on the stage.
     */
    private void spawnZombie(World world, Player player, CollisionListener collisionListener, Vector2 spawnPosition, boolean initialDirection, float leftBound, float rightBound, String movement, TextureRegion[] frames, boolean looping, String name, float hitRadius, int[] frameCounts, boolean masterZombie) {

        spawnedZombie = new Enemy(assets, stage, world, player, collisionListener, spawnPosition, leftBound, rightBound, movement, frames, looping, hitRadius, frameCounts, masterZombie, name);

        spawnedZombie.setName(name);

        if (name.equals("cerebro")) {
            spawnedZombie.setBrainCooldown(brainsPoints);
        }
        if (name.equals("cacerola")) {
            spawnedZombie.setPanCooldown(cacerolaPoints);
        }
        activeZombies.add(spawnedZombie);
        stage.addActor(spawnedZombie);
    }

    /**
     * Does nothing until the contact listener reports the player hurt. From then on, each call
     * pauses the player and keeps it dying until player.dead is set, and one life is then taken.
     * With none left, the static lives are reset and GameOverScreen follows; otherwise a new
     * LevelScreen3 restarts the level. Both paths release audio and dispose this screen first,
     * which sets finished so render stops the frame.
     */
    private void checkLevelEnd() {
        if (!contactListener.getPlayerHurt()) return;

        player.setPaused(true);
        player.setDying(true);

        if (player.dead) {
            player.loseLife();
            if (player.getLives() == 0) {
                // Restores the player's shared lives count before the game over screen takes
                // over.
                Player.lives = ZombieGame.initialLives;
                releaseAudio();
                dispose();
                if (activeZombies.size() > 0) {
                    activeZombies.clear();
                }
                game.setScreen(new GameOverScreen(game));
            } else {
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
                releaseAudio();
                dispose();
                if (activeZombies.size() > 0) {
                    activeZombies.clear();

                }
                // The fresh instance rebuilds the map, world, player and enemies, and its
                // constructor resets groupIndex to 0.
                game.setScreen(new LevelScreen3(game));
            }
        }
    }

    /**
     * Every path read here must already be loaded, since AssetManager.get throws for an asset that
     * is not loaded. Linear filtering smooths the sheets when the stretch viewport scales them.
     * Cells are cut on a 128-pixel grid, and each idle cell has a wide twin at the same origin.
     */
    private void loadTextures() {
        // Recursos texture
        sheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        sheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        sheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        sheet3Bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        sheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet = (assets.get("gfx/ninja/spritesheet.png", Texture.class));
        sheet1.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        sheet2.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        sheet3.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        sheet4.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        sheet3Bis.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        ninjaSheet.setFilter(TextureFilter.Linear, TextureFilter.Linear);

        // Bundle con assets
        bundle = assets.get("location/bundle", I18NBundle.class);

        chicaIdleRegion = new TextureRegion(sheet1, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(sheet1, 0, 533, 256, 128);
        chicoRegion = new TextureRegion(sheet1, 0, 405, 128, 128);
        chicoWideRegion = new TextureRegion(sheet1, 0, 405, 256, 128);
        tornilloRegion = new TextureRegion(sheet2, 0, 640, 128, 128);
        tornilloWideRegion = new TextureRegion(sheet2, 0, 640, 256, 128);
        cerebroIdleRegion = new TextureRegion(sheet2, 256, 640, 128, 128);
        cerebroWideRegion = new TextureRegion(sheet2, 256, 640, 256, 128);
        cacerolaRegion = new TextureRegion(sheet3, 0, 762, 128, 128);
        cacerolaWideRegion = new TextureRegion(sheet3, 0, 762, 256, 128);
        momiaRegion = new TextureRegion(sheet3, 256, 762, 128, 128);
        momiaWideRegion = new TextureRegion(sheet3, 256, 762, 256, 128);
        fantasmaIdleRegion = new TextureRegion(sheet4, 0, 785, 128, 128);
        fantasmaWideRegion = new TextureRegion(sheet4, 0, 785, 256, 128);
        calabazaRegion = new TextureRegion(sheet4, 256, 785, 128, 128);
        calabazaWideRegion = new TextureRegion(sheet4, 256, 785, 256, 128);

        // Dead regions
        chicoDeadRegion = new TextureRegion(sheet1, 0, 661, 128, 128);
        chicaRegionB = new TextureRegion(sheet1, 128, 661, 128, 128);
        tornilloIdleRegion = new TextureRegion(sheet2, 0, 768, 128, 128);
        tornilloDeadRegion = new TextureRegion(sheet2, 128, 768, 128, 128);
        cacerolaDeadRegion = new TextureRegion(sheet3, 0, 890, 128, 128);
        momiaDeadRegion = new TextureRegion(sheet3, 128, 890, 128, 128);
        fantasmaRegion = new TextureRegion(sheet4, 512, 785, 128, 128);
        fantasmaDeadRegion = new TextureRegion(sheet4, 640, 785, 128, 128);
    }

    /**
     * The stage world is 800 by 928 units, stretched to fill the screen at any aspect ratio. The
     * skin is read straight from a file, not through the AssetManager.
     */
    private void createStage() {
        // Crea UI
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));

        stage = new GameBackKeyStage(this, new StretchViewport(800f, 928f));
    }

    /**
     * Relies on chicoFrameCounts having been filled by spawnChicos, because chicas have no counts
     * of their own. The second chica is offset 16 pixels on x and 1 on y.
     */
    private void spawnChicas() {
        chicaFrames[0] = new TextureRegion(sheet1, 0, 206, 1024, 71);
        chicaFrames[1] = new TextureRegion(sheet1, 0, 277, 1024, 128);

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            // Chica 1
            if (obj.getName().equals("zombiechica1")) {
                float spawnPositionX = (((float) obj.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float spawnPositionY = (((float) obj.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnPositionX, spawnPositionY);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 0.6f, spawnPositionX, "izquierda", chicaFrames, false, "chica", hitRadius, chicoFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }

            // Chica 2
            if (obj.getName().equals("zombiechica2")) {
                float spawnPositionX = (((float) obj.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit);
                float spawnPositionY = (((float) obj.getProperties().get("y") + 1f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnPositionX, spawnPositionY);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, 7.36f, spawnPositionX, "derecha", chicaFrames, false, "chica", hitRadius, chicoFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Uses the raw frame time from Gdx.graphics rather than a delta argument.
     */
    private void stepPhysics() {
        float delta = Gdx.graphics.getDeltaTime();

        // At most 0.25 s is added per frame, and less than one step is left over from before, so a
        // frame runs at most 15 steps of 0.016666668 s.
        accumulator += Math.min(delta, 0.25f);

        // Fixed 1/60 s steps run until less than one step remains, and any surplus stays in the
        // accumulator. Example: a 0.02 s frame adds 0.02, one step subtracts 0.016666668, and
        // about 0.0033 s carries into the next frame.
        while (accumulator >= 0.016666668f) {
            accumulator -= 0.016666668f;

            // Paso de simulación
            physicsWorld.step(0.016666668f, 6, 2);
        }
    }
    /**
     * Cuts the player's animation rows and the boss and coffin images from ninjaSheet, so it must
     * run before spawnBoss or spawnCoffins read bossRegion and coffinRegion. The player gets the
     * world, listener, stage and Hud built in loadMap and starts at (0.7, 1.7).
     */
    private void createPlayer() {
        player = null;

        TextureRegion createPlayerRegion1 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion createPlayerRegion2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion createPlayerRegion3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion createPlayerRegion4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion createPlayerRegion5 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion createPlayerRegion6 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinOpenRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

        // Seven slots handed to Player; this method fills indices 0 to 4 and 6.
        coffinRegions = new TextureRegion[7];

        coffinRegions[0] = createPlayerRegion4;
        coffinRegions[1] = createPlayerRegion1;
        coffinRegions[2] = createPlayerRegion2;
        coffinRegions[3] = createPlayerRegion3;
        coffinRegions[4] = createPlayerRegion6;
        coffinRegions[6] = createPlayerRegion5;

        Vector2 position = new Vector2(0.7f, 1.7f);
        player = new Player(physicsWorld, contactListener, stage, coffinRegions, position, true, controls, false, assets);

        stage.addActor(player);
    }

    private void loadMap() {
        // The Hud needs the stage from createStage and starts from the score that Hud.loadScore
        // returns.
        controls = new Hud(stage, assets, levelCode, Hud.loadScore(), ninjaSheet);

        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(tmxPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        cameraMatrix = new Matrix4(stage.getCamera().combined);
        cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);
        debugRenderer = new Box2DDebugRenderer();
        // Static shapes in debug drawing are coloured opaque red.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        // Gravity pulls 10 units per second squared down the y axis, and idle bodies are allowed
        // to sleep.
        physicsWorld = new World(new Vector2(0, -10), true);
        contactListener = new CollisionListener();
        physicsWorld.setContactListener(contactListener);
    }

    /**
     * Fills chicoFrameCounts, which chica spawns and respawns reuse. The second chico is offset 16
     * pixels on both axes.
     */
    private void spawnChicos() {
        chicoFrameCounts[0] = 15;
        chicoFrameCounts[1] = 10;

        chicoFrames[0] = new TextureRegion(sheet1, 0, 0, 1024, 82);
        chicoFrames[1] = new TextureRegion(sheet1, 0, 82, 1024, 124);

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            // Chico 1
            if (obj.getName().equals("zombiechico1")) {
                float spawnPositionX = (((float) obj.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float spawnPositionY = (((float) obj.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnPositionX, spawnPositionY);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 0.6f, spawnPositionX, "izquierda", chicoFrames, false, "chico", hitRadius, chicoFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }

            // Chico 2
            if (obj.getName().equals("zombiechico2")) {
                float spawnPositionX = (((float) obj.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit);
                float spawnPositionY = (((float) obj.getProperties().get("y") + 16f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnPositionX, spawnPositionY);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, 7.36f, spawnPositionX, "derecha", chicoFrames, false, "chico", hitRadius, chicoFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Keeps the player inside the level by wrapping. Dropping below y 1.4 puts the body back at y
     * 8.5, moving down at 0.6. Going below x 0 or above x 8 moves it to the other edge, so x 8.3
     * becomes 0 and x -0.1 becomes 8. Enemies get the same drop-back at a downward 1.5, but only
     * the first one found, so at most one moves per frame.
     */
    private void clampActorBounds() {
        Vector2 posicion;
        // Limite plataforma
        if (player.getBodyY() < 1.4f) {
            posicion = player.getBody().getPosition();
            posicion.y = 8.5f;
            player.getBody().setTransform(posicion.x, posicion.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // Limite izquierda
        if (player.getBodyX() < 0.0f) {
            posicion = player.getBody().getPosition();
            posicion.x = 8.0f;
            player.getBody().setTransform(posicion.x, posicion.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        // Limite derecha
        if (player.getBodyX() > 8.0f) {
            posicion = player.getBody().getPosition();
            posicion.x = 0.0f;
            player.getBody().setTransform(posicion.x, posicion.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        // Limite plataforma para zombies menos para fantasmas
        Vector2 posicionZombie;
        for (Enemy zombie : activeZombies) {
            posicionZombie = zombie.getBody().getPosition();
            // compareTo returning 0 means an exact match, so only enemies named exactly fantasma
            // are left alone.
            if (posicionZombie.y < 1.4f && zombie.getName().compareTo("fantasma") != 0) {
                posicionZombie.y = 8.5f;
                zombie.getBody().setTransform(posicionZombie.x, posicionZombie.y, 0);
                zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    /**
     * Each missing file is queued and finishLoading blocks until it is ready, so the get calls
     * below never see an unloaded asset. Both music tracks loop; the level music starts in show
     * and the calabaza track in spawnBoss.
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

        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }
    /**
     * Same pattern as removeFinishedGhosts, applied to each ProjectileActor whose isHit is true:
     * destroy it, then queue its removal from the stage.
     */
    private void removeFinishedPumpkins() {
        Iterator<Actor> iterator = stage.getActors().iterator();
        while (iterator.hasNext()) {
            Actor actor = iterator.next();
            if (actor instanceof ProjectileActor) {
                ProjectileActor projectile = (ProjectileActor) actor;
                if (projectile.isHit()) {
                    projectile.destroy();
                    projectile.addAction(removeActor());
                }
            }
        }
    }

    /**
     * cacerolaPoints is set before each spawnZombie call, giving pan cooldowns of 150 and then
     * 250. The first cacerola keeps both bounds at 0, and the second runs from its spawn x to 4.
     */
    private void spawnCacerolas() {

        cacerolaFrameCounts[0] = 6;
        cacerolaFrameCounts[1] = 14;
        cacerolaFrameCounts[2] = 8;

        cacerolaFrames[0] = new TextureRegion(sheet3, 0, 0, 1024, 171);
        cacerolaFrames[1] = new TextureRegion(sheet3, 0, 171, 1024, 73);
        cacerolaFrames[2] = new TextureRegion(sheet3, 0, 244, 1024, 128);
        cacerolaFrames[3] = new TextureRegion(sheet3, 512, 762, 178, 128);
        cacerolaFrames[4] = new TextureRegion(sheet3, 690, 762, 114, 128);

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            // Cacerola 1
            if (obj.getName().equals("zombiecacerola1")) {
                float spawnPositionX = (((float) obj.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float spawnPositionY = (((float) obj.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnPositionX, spawnPositionY);
                cacerolaPoints = 150;
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, 0f, 0f, "izquierda", cacerolaFrames, false, "cacerola", hitRadius, cacerolaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }

            // Cacerola 2
            if (obj.getName().equals("zombiecacerola2")) {
                float spawnPositionX = (((float) obj.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float spawnPositionY = (((float) obj.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnPositionX, spawnPositionY);
                cacerolaPoints = 250;
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, spawnPositionX, 4f, "izquierda", cacerolaFrames, false, "cacerola", hitRadius, cacerolaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Both momia spawns use the same offsets and zero bounds.
     */
    private void spawnMomias() {

        momiaFrameCounts[0] = 6;
        momiaFrameCounts[1] = 14;
        momiaFrameCounts[2] = 8;
        momiaFrameCounts[3] = 8;

        momiaFrames[0] = new TextureRegion(sheet3, 0, 372, 1024, 171);
        momiaFrames[1] = new TextureRegion(sheet3, 0, 543, 1024, 73);
        momiaFrames[2] = new TextureRegion(sheet3Bis, 0, 0, 1024, 128);
        momiaFrames[3] = new TextureRegion(sheet3, 0, 616, 1024, 128);

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            // Momia 1
            if (obj.getName().equals("zombiemomia1")) {
                float spawnPositionX = (((float) obj.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float spawnPositionY = (((float) obj.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnPositionX, spawnPositionY);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, 0f, 0f, "izquierda", momiaFrames, false, "momia", hitRadius, momiaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }

            // Momia 2
            if (obj.getName().equals("zombiemomia2")) {
                float spawnPositionX = (((float) obj.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float spawnPositionY = (((float) obj.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnPositionX, spawnPositionY);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, 0f, 0f, "izquierda", momiaFrames, false, "momia", hitRadius, momiaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Launches every hit coffin and marks it caught on each call, and this runs every frame once
     * coffins exist. The first hit coffin found dead is destroyed, queued for removal and counted
     * in openedCoffins. It is dropped from the list after the loop, so the list is not changed
     * while it is iterated, and at most one coffin goes per frame.
     */
    public void updateCoffins() {
        Coffin removeCoffin = null;

        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;

                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(removeActor());
                    removeCoffin = coffin;
                    openedCoffins++;
                    break;
                }

            }
        }

        if (removeCoffin != null) {
            coffins.remove(removeCoffin);
        }
    }

    /**
     * Replaces the first corpse that has revived set and finished clear with a new Enemy at its
     * position. The new Enemy uses the movimientolibre mode, zero bounds and looping frames.
     * Corpses passed over before it have finished cleared. Cerebro and cacerola replacements draw
     * a cooldown from randomInt(1, 3): 1 gives 150, 2 gives 200, 3 gives 250, and any other value
     * keeps 150.
     */
    public void respawnZombies() {

        ZombieActor removeZombie = null;

        for (ZombieActor zombie : deadZombies) {
            if (zombie.revived && !zombie.finished) {
                // Obtiene la posición del zombie muerto antes de eliminarlo
                Vector2 posicionZombie = zombie.getBody().getPosition();
                // Libera los recursos asociados al zombie muerto
                zombie.removeBody();
                zombie.remove();

                // Crea un nuevo zombie en la misma posición
                if (zombie.getName().compareTo("chica") != 0) {
                    if (zombie.getName().compareTo("chico") != 0) {
                        if (zombie.getName().compareTo("tornillos") != 0) {
                            if (zombie.getName().compareTo("cerebro") != 0) {
                                if (zombie.getName().compareTo("cacerola") != 0) {
                                    if (zombie.getName().compareTo("momia") != 0) {
                                        if (zombie.getName().compareTo("fantasma") != 0) {
                                            if (zombie.getName().compareTo("calabaza") == 0) {
                                                currentZombieName = "calabaza";
                                                spawnedZombie = new Enemy(
                                                        assets, stage, physicsWorld, player,
                                                        contactListener, posicionZombie,
                                                        0f, 0f,
                                                        "movimientolibre",
                                                        calabazaFrames, true, hitRadius,
                                                        calabazaFrameCounts, false, currentZombieName);
                                                spawnedZombie.setName("calabaza");
                                            }
                                        } else {
                                            currentZombieName = "fantasma";
                                            spawnedZombie = new Enemy(
                                                    assets, stage, physicsWorld, player,
                                                    contactListener, posicionZombie,
                                                    0f, 0f,
                                                    "movimientolibre",
                                                    fantasmaFrames, true, hitRadius,
                                                    fantasmaFrameCounts, false, currentZombieName);
                                            spawnedZombie.setName("fantasma");
                                        }
                                    } else {
                                        currentZombieName = "momia";
                                        spawnedZombie = new Enemy(
                                                assets, stage, physicsWorld, player,
                                                contactListener, posicionZombie,
                                                0f, 0f,
                                                "movimientolibre",
                                                momiaFrames, true, hitRadius,
                                                momiaFrameCounts, false, currentZombieName);
                                        spawnedZombie.setName("momia");
                                    }
                                } else {
                                    currentZombieName = "cacerola";
                                    // The cacerola, cerebro, tornillos and chico replacements use
                                    // a hit radius of 1.0 instead of the hitRadius field.
                                    spawnedZombie = new Enemy(
                                            assets, stage, physicsWorld, player,
                                            contactListener, posicionZombie,
                                            0f, 0f,
                                            "movimientolibre",
                                            cacerolaFrames, true, 1.0f,
                                            cacerolaFrameCounts, false, currentZombieName);
                                    spawnedZombie.setName("cacerola");
                                    int r = spawnedZombie.randomInt(1, 3);
                                    int p = 150;
                                    switch (r) {
                                        case 1:
                                            p = 150;
                                            break;
                                        case 2:
                                            p = 200;
                                            break;
                                        case 3:
                                            p = 250;
                                            break;
                                    }
                                    spawnedZombie.setPanCooldown(p);
                                }
                            } else {
                                currentZombieName = "cerebro";
                                spawnedZombie = new Enemy(
                                        assets, stage, physicsWorld, player,
                                        contactListener, posicionZombie,
                                        0f, 0f,
                                        "movimientolibre",
                                        cerebroFrames, true, 1.0f,
                                        cerebroFrameCounts, false, currentZombieName);
                                spawnedZombie.setName("cerebro");
                                int r = spawnedZombie.randomInt(1, 3);
                                int p = 150;
                                switch (r) {
                                    case 1:
                                        p = 150;
                                        break;
                                    case 2:
                                        p = 200;
                                        break;
                                    case 3:
                                        p = 250;
                                        break;
                                }
                                spawnedZombie.setBrainCooldown(p);
                            }
                        } else {
                            currentZombieName = "tornillos";
                            spawnedZombie = new Enemy(
                                    assets, stage, physicsWorld, player,
                                    contactListener, posicionZombie,
                                    0f, 0f,
                                    "movimientolibre",
                                    tornilloFrames, true, 1.0f,
                                    tornilloFrameCounts, false, currentZombieName);
                            spawnedZombie.setName("tornillos");
                        }
                    } else {
                        currentZombieName = "chico";
                        spawnedZombie = new Enemy(
                                assets, stage, physicsWorld, player,
                                contactListener, posicionZombie,
                                0f, 0f,
                                "movimientolibre",
                                chicoFrames, true, 1.0f,
                                chicoFrameCounts, false, currentZombieName);
                        spawnedZombie.setName("chico");
                    }
                } else {
                    currentZombieName = "chica";
                    // The chica replacement passes hit radius 0 and true in the masterZombie
                    // position, unlike every other replacement.
                    spawnedZombie = new Enemy(
                            assets, stage, physicsWorld, player,
                            contactListener, posicionZombie,
                            0f, 0f,
                            "movimientolibre",
                            chicaFrames, true, 0f,
                            chicoFrameCounts, true, currentZombieName);
                    spawnedZombie.setName("chica");
                }

                // Agrega el nuevo zombie a la lista de zombies activos y al escenario
                activeZombies.add(spawnedZombie);
                stage.addActor(spawnedZombie);

                // Marca el zombie muerto para su eliminación
                removeZombie = zombie;
                break;
            } else {
                // Reinicia el estado si aún no ha sido revivido o está terminado
                zombie.finished = false;
            }
        }

        // Elimina el zombie de la lista de zombies muertos si fue procesado
        if (removeZombie != null) {
            // Removal is deferred until after the loop so deadZombies is not changed while it is
            // iterated. The loop stops at the first entry it replaces, so at most one is replaced
            // and removed in a given frame.
            deadZombies.remove(removeZombie);
        }
    }

    /**
     * Reads the Hud each frame and is skipped entirely while the contact listener reports the
     * player hurt. If right and left are both held, both moves are applied.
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

            // The flag is cleared only when it is consumed, so one press fires one shot. A press
            // made during a shot stays set and fires once shooting ends.
            if (controls.isJumpAltPressed() && !player.shooting) {
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    /*
    Se utiliza para liberar recursos cuando la pantalla ya
    no es necesaria y se va a destruir
     */

    @Override
    public void dispose() {
        // Runs from checkLevelEnd and advanceLevel before the screen switch. Bodies owned by
        // actors are destroyed here, before physicsWorld.dispose below, because Box2D bodies
        // cannot be destroyed once their world is gone.
        super.dispose();
        controls.dispose();

        mapLoader = null;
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
        if (overlay != null) {
            overlay.removeBody();
        }
        for (Enemy enemy : activeZombies) {
            enemy.destroyBody();
        }
        for (Coffin coffin : coffins) {
            coffin.destroy();
        }
        if (shieldEffect != null) {
            shieldEffect.destroy();
        }
        // Actors are only queued for removal here; stage.dispose below then clears the stage.
        for (Actor actor : stage.getActors()) {
            actor.addAction(removeActor());
        }
        stage.dispose();
        // This block runs only once, so the skin, the debug renderer and the world are not
        // disposed twice if dispose is called again.
        if (!finished) {
            finished = true;
            if (skin != null) {
                skin.dispose();
            }
            if (debugRenderer != null) {
                debugRenderer.dispose();
            }
            if (physicsWorld != null) {
                physicsWorld.dispose();
            }
        }

        // On Android only, the Hud score is passed to the platform services as coins; other
        // platforms skip this.
        switch (Gdx.app.getType()) {

            // High score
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
     * Runs each frame while the player is not dying. It destroys and marks finished each corpse
     * flagged pendingRemoval, up to the first one also hit by a pang, which is removed from the
     * stage and from deadZombies. Marking finished keeps respawnZombies, called next in render,
     * from reviving those corpses in that frame. At groupIndex 6 the boss is removed, coffins
     * appear and the exit test runs.
     */
    public void advanceLevel() {
        ZombieActor removeZombie = null;

        for (ZombieActor zombie : deadZombies) {
            if (zombie.pendingRemoval) {
                zombie.destroy();
                zombie.finished = true;
                if (zombie.hitByPang) {
                    zombie.removeBody();
                    zombie.addAction(removeActor());
                    removeZombie = zombie;
                    break;
                }
            }
        }

        if (removeZombie != null) {
            deadZombies.remove(removeZombie);
        }

        if (ZombieActor.groupIndex == 6) {
            if (boss != null) {
                boss.removeBody();
                boss.addAction(removeActor());
                boss = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }
            spawnCoffins();
            // When coffins first appear elapsedFrames is reset to 0, so the frame test passes 1501
            // frames later. Opening six coffins passes it sooner.
            if ((elapsedFrames > scoreThreshold || openedCoffins == 6) && !transitioning) {
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
                if (levelMusic.isPlaying()) {
                    levelMusic.stop();
                }
                // dispose sets finished, which makes render return right after this method.
                dispose();
                if (activeZombies.size() > 0) {
                    activeZombies.clear();
                }
                game.setScreen(new LoadingScreen(game, nextLevelName));
            }
        }
    }
    
    /*
     Realiza el renderizado de la escena actual en la pantalla
     */

    @Override
    public void render(float delta) {
        super.render(delta);

        // Counts render calls, not seconds; the boss delay and the post-coffin limit are both
        // measured in these frames.
        elapsedFrames++;

        // Actualiza estado
        handleInput();
        // Input runs before stepping, so whatever it sets on the player's body takes part in this
        // frame's physics steps.
        stepPhysics();

        // Actualiza UI
        stage.act();

        // Render map
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        // Drawn before stage.draw, so actors appear on top of the tiles.
        mapRenderer.render();

        // Render UI
        stage.draw();

        // Runs after stage.draw. When a life is lost it disposes this screen and switches screens,
        // and the rest of this frame is then skipped.
        checkLevelEnd();
        if (finished) {
            return;
        }

        // Actualiza actores
        clampActorBounds();

        // Si no le quitan una vida a player
        if (!player.isDying()) {
            // Convierte los zombies abatidos en zombies muertos
            convertDeadZombies();
            // Elimina zombies muertos y pasa de nivel al terminar
            advanceLevel();
            // advanceLevel may have disposed this screen and switched to the next level; returning
            // keeps the remaining steps away from disposed objects.
            if (finished) {
                return;
            }
            // Revive zombies muertos
            respawnZombies();
            // Genera boss
            spawnBoss();
        }

        // Elimina actores Projectile terminados
        removeFinishedGhosts();
        // Elimina actores ProjectileActor alcanzados
        removeFinishedPumpkins();
    }

    @Override
    public void resize(int width, int height) {
        // Only stores the new screen size on the viewport; no viewport update follows here, so
        // this method leaves the camera unchanged.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Converts at most one Enemy per frame. The first disabled one loses its body, is queued off
     * the stage and is replaced at the same position by a ZombieActor with the same name and that
     * kind's idle, wide and third regions. The loop breaks right after the list changes, so
     * iteration never continues over it. The remaining Enemies then have disabled cleared, so of
     * two disabled in one frame only the first converts.
     */
    public void convertDeadZombies() {
        for (Enemy zombie : activeZombies) {
            if (zombie.disabled) {
                // Obtener posición del zombie antes de borrarlo
                Vector2 posicionZombie = zombie.getBody().getPosition();

                // Elimina el cuerpo
                zombie.destroyBody();
                zombie.addAction(removeActor());

                // Crea un zombie muerto en la misma posición
                if (zombie.getName().compareTo("chica") != 0) {
                    if (zombie.getName().compareTo("chico") != 0) {
                        if (zombie.getName().compareTo("tornillos") != 0) {
                            if (zombie.getName().compareTo("cerebro") != 0) {
                                if (zombie.getName().compareTo("cacerola") != 0) {
                                    if (zombie.getName().compareTo("momia") != 0) {
                                        if (zombie.getName().compareTo("fantasma") != 0) {
                                            if (zombie.getName().compareTo("calabaza") == 0) {
                                                deadZombie = new ZombieActor(
                                                        physicsWorld, contactListener,
                                                        posicionZombie,
                                                        calabazaRegion, calabazaWideRegion,
                                                        fantasmaDeadRegion, assets, 6.0f,
                                                        hitRadius);
                                                deadZombie.setName("calabaza");
                                            }
                                        } else {
                                            deadZombie = new ZombieActor(
                                                    physicsWorld, contactListener,
                                                    posicionZombie, fantasmaIdleRegion,
                                                    fantasmaWideRegion, fantasmaRegion,
                                                    assets, 6.0f,
                                                    hitRadius);
                                            deadZombie.setName("fantasma");
                                        }
                                    } else {
                                        deadZombie = new ZombieActor(
                                                physicsWorld, contactListener,
                                                posicionZombie, momiaRegion,
                                                momiaWideRegion, momiaDeadRegion,
                                                assets, 6.0f,
                                                hitRadius);
                                        deadZombie.setName("momia");
                                    }
                                } else {
                                    deadZombie = new ZombieActor(
                                            physicsWorld, contactListener,
                                            posicionZombie, cacerolaRegion,
                                            cacerolaWideRegion, cacerolaDeadRegion,
                                            assets, 6.0f,
                                            hitRadius);
                                    deadZombie.setName("cacerola");
                                }
                            } else {
                                deadZombie = new ZombieActor(
                                        physicsWorld, contactListener,
                                        posicionZombie, cerebroIdleRegion,
                                        cerebroWideRegion, tornilloDeadRegion,
                                        assets, 6.0f,
                                        hitRadius);
                                deadZombie.setName("cerebro");
                            }
                        } else {
                            deadZombie = new ZombieActor(
                                    physicsWorld, contactListener,
                                    posicionZombie, tornilloRegion,
                                    tornilloWideRegion, tornilloIdleRegion,
                                    assets, 6.0f,
                                    hitRadius);
                            deadZombie.setName("tornillos");
                        }
                    } else {
                        deadZombie = new ZombieActor(
                                physicsWorld, contactListener,
                                posicionZombie, chicoRegion,
                                chicoWideRegion, chicoDeadRegion,
                                assets, 6.0f,
                                hitRadius);
                        deadZombie.setName("chico");
                    }
                } else {
                    deadZombie = new ZombieActor(
                            physicsWorld, contactListener,
                            posicionZombie, chicaIdleRegion,
                            chicaWideRegion, chicaRegionB,
                            assets, 6.0f,
                            hitRadius);
                    deadZombie.setName("chica");
                }

                // Agrega el nuevo zombie al escenario
                deadZombies.add(deadZombie);
                stage.addActor(deadZombie);

                // Quita el zombie original de la lista
                if (zombie != null) {
                    activeZombies.remove(zombie);
                }

                // Reinicia el estado de los zombies activos
                for (Iterator<Enemy> it = activeZombies.iterator(); it.hasNext();) {
                    Enemy pendingZombie = it.next();
                    pendingZombie.disabled = false;
                }
                break;
            }
        }
    }

    @Override
    public void show() {
        super.show();

        // The stage receives input, and the back key is caught instead of being left to the
        // system. The level music starts every time the screen is shown.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }
}
