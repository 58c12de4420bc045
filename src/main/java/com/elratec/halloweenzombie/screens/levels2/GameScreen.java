/*
 * Runs one level of a libGDX platform game. The constructor loads sounds and textures, then builds
 * the stage, the Box2D world, the player, the spring platforms, the enemies read from the Tiled
 * map's crearzombies layer and static bodies from the map's tagged layers, and most steps use
 * objects made by earlier ones. Each render call counts a frame, reads input, steps physics at a
 * fixed rate, draws map and stage, then applies rules: a disabled enemy becomes a ZombieActor, hit
 * zombies are removed, revived zombies become enemies again, and a boss appears late. When
 * ZombieActor.groupIndex reaches 8, coffins appear and the level ends on a frame limit or after 8
 * opened coffins; a player death restarts the screen or shows GameOverScreen. The enemy, zombie
 * and coffin lists are scanned once per frame, and each scan changes at most one entry.
 */
package com.elratec.halloweenzombie.screens.levels2;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Platform;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ProjectileActor;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.screens.BaseScreen;
import com.elratec.halloweenzombie.screens.ConstructScreen;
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
 * Holds all per-level state in fields; one instance lives for a single attempt at the level, since
 * a death or the level end disposes it and a new screen replaces it.
 */
public class GameScreen extends BaseScreen {

    /**
     * Counts render calls; spawnBoss compares it with 3450, and once spawnCoffins resets it to 0,
     * updateFrozenZombies compares it with 1500, so that second count runs from the moment the
     * coffins appear.
     */
    private int elapsedFrames = 0; // Contador de frames
    /**
     * Raised by updateCoffins each time a hit coffin is finished and removed; the level ends when
     * it equals exactly 8.
     */
    private int coffinsOpened = 0;

    /**
     * Same number as the literal tested in spawnBoss; at 60 render calls a second, 3450 frames is
     * 57.5 seconds.
     */
    private final int bossTriggerFrame = 3450;  // Frame para spawn del jefe

    /**
     * Same number as the literal 8 compared with ZombieActor.groupIndex and with coffinsOpened in
     * updateFrozenZombies.
     */
    private final int requiredKills = 8;        // Zombis congelados necesarios para terminar el nivel

    private final float spawnSpeed = 6f;

    private final float spawnRadius = 1.5f;

    private final float spawnOffset = 0.7f;

    private final float playerStartY = 1.7f;

    /**
     * Same text that createWorld passes to the Hud.
     */
    private final String levelTitle = "36 5-5"; // Nombre visual del nivel actual

    /**
     * Same path that createWorld loads with TmxMapLoader.
     */
    private final String mapPath = "gfx/tmx/level36/level36_5.tmx"; // Ruta del mapa .tmx de este nivel

    private final int levelNumber = 36;         // Número del nivel actual

    private final String nextLevel = "level37_1"; // Nombre lógico del siguiente nivel

    private final String historyKey = "historialevel37"; // Clave para historial/progreso

    private final String coffinName = "ataud";  // Nombre del ataúd para uso en lógica o objetos

    /**
     * Same number as the literal 1500 in updateFrozenZombies.
     */
    private final int levelEndFrame = 1500;     // Frames tras abrir los ataúdes antes de terminar el nivel

    /**
     * Stays null until spawnBoss creates it and goes back to null when updateFrozenZombies removes
     * the boss; dispose removes its body only while it is non-null.
     */
    public Boss boss = null;                    // Referencia al jefe activo del nivel

    /**
     * Set once by spawnBoss and never cleared here, so the boss appears at most once per
     * GameScreen instance; a restart after death builds a new instance with this flag false again.
     */
    private boolean bossSpawned = false;        // Indicador de si el jefe ya fue generado

    private boolean paused = false;


    // Recursos de sprites, sonidos y mapas
    private final AssetManager assets = super.game.getAssets();         // Manager de recursos del juego

    /**
     * Every Enemy here is also an actor on the stage; spawnEnemy and reviveZombies add entries,
     * freezeEnemies takes them out, and dispose destroys the body of each one still listed.
     */
    private LinkedList<Enemy> enemies = new LinkedList<>();         // Lista de enemigos activos
    /**
     * Holds the ZombieActor built from each disabled enemy; an entry leaves through
     * updateFrozenZombies once hit, or through reviveZombies when it turns back into an Enemy.
     */
    private LinkedList<ZombieActor> freedZombies = new LinkedList<>();     // Lista de zombis congelados

    /**
     * Gets one position per enemy read from the map, in the order the load methods run;
     * spawnCoffins later places one coffin at each.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<>();   // Puntos de aparición de zombis/enemigos

    /**
     * Coffins still in play; updateCoffins removes one when it is finished, and dispose destroys
     * those left.
     */
    private LinkedList<Coffin> coffins = new LinkedList<>();        // Lista de ataúdes en el nivel
    /**
     * Carries frame time that stepPhysics has not yet used over from one render call to the next.
     */
    private float physicsAccumulator = 0;                           // Acumulador para sincronizar pasos fijos de físicas
    // Sprites individuales por tipo de Zombie
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    /**
     * Each frames array is filled once during construction and reused by reviveZombies, which
     * builds new enemies from the same regions.
     */
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornillosFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private TextureRegion[] fantasmaFrames = new TextureRegion[2];

    // Número de cuadros de cada animación por tipo de zombi
    private int[] chicoSpawnCounts = new int[2];       // Chico y chica
    /**
     * chicoSpawnCounts above serves both chico and chica enemies; only loadChicos writes it, so it
     * must run before loadChicas.
     */
    private int[] tornillosSpawnCounts = new int[2];   // Tornillos
    private int[] cerebroSpawnCounts = new int[3];     // Cerebro
    private int[] cacerolaSpawnCounts = new int[3];    // Cacerola
    private int[] momiaSpawnCounts = new int[4];       // Momia
    private int[] fantasmaSpawnCounts = new int[2];    // Fantasma

    /**
     * Tested in updateFrozenZombies; the level end branch runs only while it is false.
     */
    public boolean ended = false; // Indicador de final de nivel

    private Texture spritesheet1, platformSheet, spritesheet2, spritesheet3, spritesheet3Bis, spritesheet4, ninjaTexture;

    /**
     * Each type has a square region and a wide one that starts at the same corner with twice the
     * width; freezeEnemies hands both to the ZombieActor it builds.
     */
    private TextureRegion chicoRegion, chicoWideRegion, chicaRegion, chicaWideRegion, tornillosRegion,
            tornillosWideRegion, cerebroRegion, cerebroWideRegion, cacerolaRegion, cacerolaWideRegion,
            momiaRegion, momiaWideRegion, fantasmaRegion, fantasmaWideRegion;

    /**
     * bossRegion and the four coffin regions are cut from ninjaTexture in createPlayer; the
     * destroyed regions are cut in loadTextures.
     */
    private TextureRegion bossRegion, cacerolaDestroyedRegion, cerebroDestroyedRegion, chicaDestroyedRegion,
        chicoDestroyedRegion, tornillosDestroyedRegion, fantasmaDestroyedRegion, momiaDestroyedRegion,
        coffinRegion, coffinOpenRegion, bonusCoffinRegion, bonusCoffinOpenRegion;

    /**
     * createPlayer gives it seven slots and fills indices 0 to 4 and 6.
     */
    private TextureRegion[] playerFrames;

    // Referencias principales al mapa Tiled
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;

    /**
     * Copy of the stage camera's combined matrix, scaled by pixelsPerUnit so that coordinates in
     * world units map onto the stage's pixel space.
     */
    private Matrix4 cameraMatrix;  // Matriz de la cámara escalada a unidades del mundo

    // Objetos de actores clave
    public Player player;
    /**
     * Scratch reference to the last Enemy built by spawnEnemy or reviveZombies.
     */
    private Enemy currentEnemy;
    /**
     * Scratch reference to the last ZombieActor built by freezeEnemies.
     */
    private ZombieActor currentZombie;
    /**
     * Each map spawn gets a new Vector2 here, and that vector goes both to the Enemy and to
     * spawnPoints.
     */
    private Vector2 spawnPosition;
    /**
     * Stays null until spawnCoffins first builds a coffin; the non-null value is what stops
     * spawnCoffins from building them again on every frame.
     */
    private Coffin currentCoffin = null;
    private MovingPlatform movingPlatform = null;
    private com.elratec.halloweenzombie.actor.Hud corpseActor;
    /**
     * Set by reviveZombies to the type of the enemy it rebuilt, and passed on as that enemy's
     * type.
     */
    private String lastSpawnedType = "";  // Tipo del último zombi descongelado

    // Sonidos y música
    private Sound shotSound;           // Disparo del jugador
    /**
     * Both tracks loop; show starts levelMusic and spawnBoss starts bossMusic.
     */
    public Music levelMusic;                  // Música principal del nivel
    private Music bossMusic;           // Música del jefe

    // utileria para Box2D
    private World physicsWorld;
    private Box2DDebugRenderer debugRenderer;

    /**
     * Box2D contact listener for the whole world; its getPlayerHurt flag blocks input in
     * handleInput and starts the death sequence in checkPlayerDeath.
     */
    private CollisionListener contactHandler;
    /**
     * Built in createWorld before the player, since Player takes it in its constructor.
     */
    private Hud hud;    // Controles de usuario (táctiles y teclas)

    // Puntos asignados a los zombis cerebro y cacerola del mapa
    private int cerebroPoints = 0;
    /**
     * Set just before each cerebro or cacerola spawn and read inside spawnEnemy, which passes the
     * value to setBrainCooldown or setPanCooldown; for example zombiecerebro1 gets 150 and
     * zombiecerebro2 gets 250.
     */
    private int cacerolaPoints = 0;

    // Escena que anexa los botones del HUD
    public Stage stage;
    /**
     * Loaded from uiskin.json in createStageAndSkin and released in dispose.
     */
    public Skin skin;
    public I18NBundle bundle;

    /**
     * Shadows the game field of BaseScreen; the assets initializer above reads super.game because
     * this field is still null until the constructor body assigns it.
     */
    public ZombieGame game;

    /**
     * Construction order matters: textures come before the Hud and actors that use them, the stage
     * before the Hud, the world and Hud before the player, and the player before the enemies and
     * springs that take it as their target.
     */
    public GameScreen(final ZombieGame game) {
        super(game);
        this.game = game;
        // Keeps libGDX calling render on every frame instead of only on request.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static and keeps its value across GameScreen instances; resetting it here
        // makes a restart after death begin from 0 instead of from the count reached before.
        ZombieActor.groupIndex = 0;
        loadSounds();
        loadTextures();
        createStageAndSkin();
        createWorld();
        createPlayer();
        createPiers();
        loadLevelObjects();
        loadMapLayers();
    }

    /**
     * Loads the two fantasma animation strips and spawns an enemy for each object named
     * zombiefantasma1 or zombiefantasma2 in the crearzombies layer; every object in that layer
     * needs a name, since getName().equals is called on each.
     */
    private void loadGhosts() {
        fantasmaSpawnCounts[0] = 7;
        fantasmaSpawnCounts[1] = 7;
        TextureRegion region = new TextureRegion(spritesheet4, 0, 0, 1024, 182);
        TextureRegion region1 = new TextureRegion(spritesheet4, 0, 182, 1024, 188);
        fantasmaFrames[0] = region;
        fantasmaFrames[1] = region1;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiefantasma1")) {
                // Map positions are in pixels; a small offset is added before dividing by
                // pixelsPerUnit to get world units, so were pixelsPerUnit 100, a map x of 186
                // would give (186 + 14) / 100 = 2.0.
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // The first ghost moves with movimientocircular and gets x and 7.0 as its range
                // values.
                spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, false, x, 7.0F, "movimientocircular",
                        fantasmaFrames, false, "fantasma", 1.5F, fantasmaSpawnCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiefantasma2")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // The second ghost moves with derecha and gets 0.7 and x as its range values, the
                // reverse order from the first.
                spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0.7F, x, "derecha",
                        fantasmaFrames, false, "fantasma", 1.5F, fantasmaSpawnCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Runs every frame but creates the boss only when all four checks pass: not spawned before,
     * more than 3450 frames elapsed, groupIndex not yet 8, and the boss not already on the stage.
     * Because of the groupIndex check, a level that is already finishing never gets a boss.
     */
    private void spawnBoss() {
        if (!bossSpawned && elapsedFrames > 3450 && ZombieActor.groupIndex != 8
                && !stage.getActors().contains(boss, true)) {
            // The boss spawns a tenth of widthUnit across and 7.8 units up, and takes the player
            // as its target.
            Vector2 vector = new Vector2(ZombieGame.widthUnit / 10.0F, 7.8F);
            boss = new Boss(physicsWorld, contactHandler, vector, bossRegion, assets, player);
            stage.addActor(boss);
            bossSpawned = true;
            bossMusic.play();
        }
    }

    /**
     * Turns each muelle1 object of the crearmuelles layer into a Platform actor with two
     * ninjaTexture regions; unlike the enemies, x gets an 18-pixel offset and y gets none.
     */
    private void createPiers() {
        for (MapObject object : tiledMap.getLayers().get("crearmuelles").getObjects()) {
            if (object.getName().equals("muelle1")) {
                float x = ((Float) object.getProperties().get("x") + 18.0F) / ZombieGame.pixelsPerUnit;
                float y = (Float) object.getProperties().get("y") / ZombieGame.pixelsPerUnit;
                Vector2 vector = new Vector2(x, y);
                TextureRegion region = new TextureRegion(ninjaTexture, 512, 448, 48, 64);
                TextureRegion region1 = new TextureRegion(ninjaTexture, 560, 448, 48, 64);
                Platform spring = new Platform(assets, physicsWorld, contactHandler, vector, region, region1, player,
                        10.2F);
                stage.addActor(spring);
            }
        }
    }

    /**
     * Unloads the boss track from the AssetManager, then stops whichever of the two tracks is
     * playing. loadSounds loads calabaza.ogg again when it finds it missing, so the next
     * GameScreen gets a fresh boss track.
     */
    public final void stopMusic() {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (bossMusic.isPlaying()) {
            bossMusic.stop();
        }
    }

    /**
     * Fills three frame counts and five regions for cerebro enemies, then spawns one for each
     * zombiecerebro1 or zombiecerebro2 object. cerebroPoints is written before each spawnEnemy
     * call because spawnEnemy reads the field, not a parameter.
     */
    private void loadCerebros() {
        cerebroSpawnCounts[0] = 6;
        cerebroSpawnCounts[1] = 12;
        cerebroSpawnCounts[2] = 8;
        TextureRegion region = new TextureRegion(spritesheet2, 0, 256, 1024, 171);
        TextureRegion region1 = new TextureRegion(spritesheet2, 0, 427, 1024, 85);
        TextureRegion region2 = new TextureRegion(spritesheet2, 0, 512, 1024, 128);
        TextureRegion region3 = new TextureRegion(spritesheet2, 512, 640, 150, 128);
        TextureRegion region4 = new TextureRegion(spritesheet2, 672, 640, 114, 128);
        cerebroFrames[0] = region;
        cerebroFrames[1] = region1;
        cerebroFrames[2] = region2;
        cerebroFrames[3] = region3;
        cerebroFrames[4] = region4;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecerebro1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cerebroPoints = 150;
                spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0.6F, x, "izquierda",
                        cerebroFrames, false, "cerebro", 1.5F, cerebroSpawnCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecerebro2")) {
                float x = ((Float) object.getProperties().get("x") + 16.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cerebroPoints = 250;
                // The second cerebro starts flipped and gets 7.36 and x as its range values.
                spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, true, 7.36F, x, "derecha",
                        cerebroFrames, false, "cerebro", 1.5F, cerebroSpawnCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    // Coloca un ataúd en cada punto de aparición cuando ya no quedan zombis
    private void spawnCoffins() {
        // Guarding on currentCoffin builds the coffins only once; resetting elapsedFrames here
        // makes the 1500-frame limit in updateFrozenZombies count from this moment.
        if (currentCoffin == null) {
            // If spawnPoints is empty and the extra coffin is skipped, currentCoffin stays null,
            // so this reset repeats on every call.
            elapsedFrames = 0;
            // One regular coffin per spawn point, so there are as many regular coffins as enemies
            // loaded from the map.
            for (Vector2 vector : spawnPoints) {
                currentCoffin = new Coffin("ataud", physicsWorld, vector, coffinRegion, coffinOpenRegion, assets);
                currentCoffin.setName("ataud");
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
            // An extra coffin at (4.0, 1.7), named by redDiamondAchievementId, is added only while
            // matchesStoredValue(tagD, "d") returns false.
            if (!ZombieGame.services.matchesStoredValue(ZombieGame.tagD, "d")) {
                currentCoffin = new Coffin(ZombieGame.redDiamondAchievementId, physicsWorld, new Vector2(4.0F, 1.7F),
                        bonusCoffinRegion, bonusCoffinOpenRegion, assets);
                currentCoffin.setName(ZombieGame.redDiamondAchievementId);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        // Runs on every call, including those after the coffins exist, so hit coffins are
        // processed each frame.
        updateCoffins();
    }

    /**
     * Spawns the map enemies type by type. loadChicos must come before loadChicas, which uses the
     * counts loadChicos writes, and this order also sets the order of spawnPoints and so of the
     * coffins.
     */
    private void loadLevelObjects() {
        loadChicos();
        loadChicas();
        loadTornillos();
        loadCerebros();
        loadCacerolas();
        loadMomias();
        loadGhosts();
    }

    /**
     * Builds static Box2D bodies from the tagged map layers, one call per tag.
     * MapPhysics.initShapes must run before the create calls and disposeShapes after them; only
     * the stops layer passes true as the last argument, and the ground tag is read twice, once for
     * rectangles and once for polylines.
     */
    private void loadMapLayers() {
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag,
                false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag,
                false);
        MapPhysics.disposeShapes();
    }

    /**
     * Fills two frame counts and two regions for tornillos and spawns one for each
     * zombietornillos1 or zombietornillos2 object; both get 0 for both range values and move with
     * izquierda.
     */
    private void loadTornillos() {
        tornillosSpawnCounts[0] = 6;
        tornillosSpawnCounts[1] = 12;
        TextureRegion region = new TextureRegion(spritesheet2, 0, 0, 1024, 171);
        TextureRegion region1 = new TextureRegion(spritesheet2, 0, 171, 1024, 85);
        tornillosFrames[0] = region;
        tornillosFrames[1] = region1;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombietornillos1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0.0F, 0.0F, "izquierda",
                        tornillosFrames, false, "tornillos", 1.5F, tornillosSpawnCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombietornillos2")) {
                float x = ((Float) object.getProperties().get("x") + 16.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 1.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0.0F, 0.0F, "izquierda",
                        tornillosFrames, false, "tornillos", 1.5F, tornillosSpawnCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Builds one Enemy, names it after its type and registers it both in enemies and on the stage.
     * The name set here is the key that wrapBodies, freezeEnemies and reviveZombies later match
     * on, so type must be one of the seven names they test.
     */
    private void spawnEnemy(World world, Player target, CollisionListener listener, Vector2 position,
            boolean flipped, float rangeStart, float rangeEnd, String movement, TextureRegion[] frames,
            boolean revived, String type, float speed, int[] frameCounts, boolean idle) {
        currentEnemy = new Enemy(assets, stage, world, target, listener, position, rangeStart, rangeEnd, movement,
                frames, revived, speed, frameCounts, idle, type);
        currentEnemy.setName(type);
        // Only cerebro and cacerola take their cooldown from the matching points field.
        if (type.equals("cerebro")) {
            currentEnemy.setBrainCooldown(cerebroPoints);
        }
        if (type.equals("cacerola")) {
            currentEnemy.setPanCooldown(cacerolaPoints);
        }
        enemies.add(currentEnemy);
        stage.addActor(currentEnemy);
    }

    /**
     * Once the contact listener reports the player hurt, the player is set dying and paused on
     * every frame until it reports dead; only then is a life taken and the screen replaced.
     */
    private void checkPlayerDeath() {
        if (contactHandler.getPlayerHurt()) {
            player.setDying(true);
            player.setPaused(true);
            if (player.dead) {
                player.loseLife();
                // With no lives left, the static Player.lives is reset to initialLives, so the
                // next game starts full, and the game over screen follows; otherwise a fresh
                // GameScreen restarts this level with the remaining lives.
                if (player.getLives() == 0) {
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    // dispose walks the enemies list to destroy each body, so the list is cleared
                    // only after it.
                    dispose();
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                    return;
                }
                if (bossMusic.isPlaying()) {
                    bossMusic.stop();
                }
                stopMusic();
                dispose();
                if (enemies.size() > 0) {
                    enemies.clear();
                }
                game.setScreen(new GameScreen(game));
            }
        }
    }

    /**
     * Takes the sprite sheets from the AssetManager, which must already hold them, since get on a
     * path that is not loaded throws. Linear filtering smooths the sheets when the stretched
     * viewport scales them, and the single-zombie regions cut here feed freezeEnemies.
     */
    private void loadTextures() {
        spritesheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        spritesheet3Bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        spritesheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        platformSheet = assets.get("gfx/plataformas/spritesheet.png", Texture.class);
        spritesheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3Bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        platformSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The localized strings for the UI come from the same manager.
        bundle = assets.get("location/bundle", I18NBundle.class);
        chicaRegion = new TextureRegion(spritesheet1, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(spritesheet1, 0, 533, 256, 128);
        chicoRegion = new TextureRegion(spritesheet1, 0, 405, 128, 128);
        chicoWideRegion = new TextureRegion(spritesheet1, 0, 405, 256, 128);
        tornillosRegion = new TextureRegion(spritesheet2, 0, 640, 128, 128);
        tornillosWideRegion = new TextureRegion(spritesheet2, 0, 640, 256, 128);
        cerebroRegion = new TextureRegion(spritesheet2, 256, 640, 128, 128);
        cerebroWideRegion = new TextureRegion(spritesheet2, 256, 640, 256, 128);
        cacerolaRegion = new TextureRegion(spritesheet3, 0, 762, 128, 128);
        cacerolaWideRegion = new TextureRegion(spritesheet3, 0, 762, 256, 128);
        momiaRegion = new TextureRegion(spritesheet3, 256, 762, 128, 128);
        momiaWideRegion = new TextureRegion(spritesheet3, 256, 762, 256, 128);
        fantasmaRegion = new TextureRegion(spritesheet4, 0, 785, 128, 128);
        fantasmaWideRegion = new TextureRegion(spritesheet4, 0, 785, 256, 128);
        chicoDestroyedRegion = new TextureRegion(spritesheet1, 0, 661, 128, 128);
        chicaDestroyedRegion = new TextureRegion(spritesheet1, 128, 661, 128, 128);
        tornillosDestroyedRegion = new TextureRegion(spritesheet2, 0, 768, 128, 128);
        cerebroDestroyedRegion = new TextureRegion(spritesheet2, 128, 768, 128, 128);
        cacerolaDestroyedRegion = new TextureRegion(spritesheet3, 0, 890, 128, 128);
        momiaDestroyedRegion = new TextureRegion(spritesheet3, 128, 890, 128, 128);
        fantasmaDestroyedRegion = new TextureRegion(spritesheet4, 512, 785, 128, 128);
    }

    /**
     * The stage works in an 800 by 928 virtual space, which StretchViewport stretches to the real
     * window without keeping the aspect ratio.
     */
    private void createStageAndSkin() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new com.elratec.halloweenzombie.levels2.ExitKeyWatchStage(this, new StretchViewport(800.0F, 928.0F));
    }

    /**
     * Loads the two chica strips and spawns one enemy per zombiechica1 or zombiechica2 object,
     * reusing chicoSpawnCounts, which loadChicos has already filled.
     */
    private void loadChicas() {
        TextureRegion region = new TextureRegion(spritesheet1, 0, 206, 1024, 71);
        TextureRegion region1 = new TextureRegion(spritesheet1, 0, 277, 1024, 128);
        chicaFrames[0] = region;
        chicaFrames[1] = region1;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0.6F, x, "izquierda",
                        chicaFrames, false, "chica", 1.5F, chicoSpawnCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechica2")) {
                float x = ((Float) object.getProperties().get("x") + 16.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 1.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // The second chica starts flipped with a range from x to x + 0.64; with x at 3.0
                // that range is 3.0 to 3.64.
                spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, true, x, x + 0.64F, "derecha",
                        chicaFrames, false, "chica", 1.5F, chicoSpawnCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    // Paso fijo de físicas a 60 Hz
    private void stepPhysics() {
        float deltaTime = Gdx.graphics.getDeltaTime();
        // Frame time is capped at 0.25 seconds so that a long stall cannot build a large backlog.
        // At most one 1/60-second step runs per render call, and any extra time stays in the
        // accumulator: a 0.05-second frame adds 0.05, one step uses 0.0167, and 0.0333 carries
        // over.
        physicsAccumulator = Math.min(deltaTime, 0.25F) + physicsAccumulator;
        if (physicsAccumulator >= 0.016666668F) {
            physicsAccumulator -= 0.016666668F;
            // Six velocity and two position iterations per step.
            physicsWorld.step(0.016666668F, 6, 2);
        }
    }

    /**
     * Needs physicsWorld, contactHandler, stage and hud, so it runs after createWorld. It also
     * cuts the boss and coffin regions from ninjaTexture, which spawnBoss and spawnCoffins use
     * later.
     */
    private void createPlayer() {
        player = null;
        TextureRegion region = new TextureRegion(ninjaTexture, 0, 0, 768, 64);
        TextureRegion region1 = new TextureRegion(ninjaTexture, 0, 64, 512, 64);
        TextureRegion region2 = new TextureRegion(ninjaTexture, 0, 128, 512, 64);
        TextureRegion region3 = new TextureRegion(ninjaTexture, 0, 192, 256, 64);
        TextureRegion region4 = new TextureRegion(ninjaTexture, 0, 576, 512, 64);
        TextureRegion region5 = new TextureRegion(ninjaTexture, 0, 256, 64, 64);
        bossRegion = new TextureRegion(ninjaTexture, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaTexture, 0, 448, 64, 64);
        coffinOpenRegion = new TextureRegion(ninjaTexture, 0, 512, 64, 64);
        bonusCoffinRegion = new TextureRegion(ninjaTexture, 256, 448, 64, 64);
        bonusCoffinOpenRegion = new TextureRegion(ninjaTexture, 512, 512, 64, 64);
        playerFrames = new TextureRegion[7];
        playerFrames[0] = region3;
        playerFrames[1] = region;
        playerFrames[2] = region1;
        playerFrames[3] = region2;
        playerFrames[4] = region5;
        playerFrames[6] = region4;
        // The player's start point in world units; the extra coffin uses the same height of 1.7.
        Vector2 vector = new Vector2(0.7F, 1.7F);
        player = new Player(physicsWorld, contactHandler, stage, playerFrames, vector, true, hud, false, assets);
        stage.addActor(player);
    }

    /**
     * Creates the Hud first, then the map and its renderer, the scaled camera matrix and a Box2D
     * world with a gravity of 10 downward in which bodies may sleep. The contact listener is
     * attached right away, so contacts are tracked from the first step.
     */
    private void createWorld() {
        // Hud.loadScore supplies the score the Hud starts from.
        hud = new Hud(stage, assets, "36 5-5", Hud.loadScore(), ninjaTexture);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load("gfx/tmx/level36/level36_5.tmx");
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        cameraMatrix = new Matrix4(stage.getCamera().combined);
        cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0F);
        debugRenderer = new Box2DDebugRenderer();
        // Static shapes in the debug renderer are drawn in opaque red.
        debugRenderer.SHAPE_STATIC.set(1.0F, 0.0F, 0.0F, 1.0F);
        physicsWorld = new World(new Vector2(0.0F, -10.0F), true);
        contactHandler = new CollisionListener();
        physicsWorld.setContactListener(contactHandler);
    }

    /**
     * Fills the frame counts shared by chico and chica, loads two strips and spawns one chico per
     * zombiechico1 or zombiechico2 object.
     */
    private void loadChicos() {
        chicoSpawnCounts[0] = 15;
        chicoSpawnCounts[1] = 10;
        TextureRegion region = new TextureRegion(spritesheet1, 0, 0, 1024, 82);
        TextureRegion region1 = new TextureRegion(spritesheet1, 0, 82, 1024, 124);
        chicoFrames[0] = region;
        chicoFrames[1] = region1;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechico1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, false, x, x + 0.9F, "izquierda",
                        chicoFrames, false, "chico", 1.5F, chicoSpawnCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico2")) {
                float x = ((Float) object.getProperties().get("x") + 16.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 16.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // The second chico starts flipped with speed -1.5 and a range from x - 0.9 to x,
                // mirroring the first, which runs from x to x + 0.9 at 1.5.
                spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, true, x - 0.9F, x, "derecha",
                        chicoFrames, false, "chico", -1.5F, chicoSpawnCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    // Devuelve arriba a los cuerpos que caen y hace que el jugador cruce los bordes laterales
    private void wrapBodies() {
        Vector2 vector = Vector2.Zero;
        // A player below y 1.4 is moved to y 8.5 and given a small downward speed of -0.6, while
        // its horizontal speed is kept.
        if (player.getBodyY() < 1.4F) {
            Vector2 position = player.getBody().getPosition();
            position.y = 8.5F;
            player.getBody().setTransform(position.x, position.y, 0.0F);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6F);
        }
        // Passing below x 0 puts the player at x 8.0, and passing above 8.0 puts it at 0, with
        // height and velocity kept; a player at x -0.1 reappears at 8.0.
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
        // Only the first enemy found below y 1.4 is lifted per frame, and fantasma enemies are
        // exempt; any others below the line wait for later frames.
        for (Enemy enemy : enemies) {
            // The vector from getPosition is edited and then applied through setTransform, since
            // changing the vector alone does not move the body.
            Vector2 position = enemy.getBody().getPosition();
            if (position.y < 1.4F && enemy.getName().compareTo("fantasma") != 0) {
                position.y = 8.5F;
                enemy.getBody().setTransform(position.x, position.y, 0.0F);
                enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5F);
                break;
            }
        }
    }

    /**
     * Loads each missing sound or track and blocks with finishLoading right after, so the get
     * calls below find every asset; an asset that is already loaded, for example by an earlier
     * GameScreen, is reused.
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
        // Both tracks loop until they are stopped.
        levelMusic.setLooping(true);
        bossMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        bossMusic.setLooping(true);
    }

    /**
     * Each ProjectileActor flagged hit is destroyed and queued for removal through an action,
     * which leaves the stage's actor array unchanged during this loop; the actor leaves the stage
     * on a later stage.act.
     */
    private void removeFinishedEffects() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ProjectileActor && ((ProjectileActor) actor).isHit()) {
                ((ProjectileActor) actor).destroy();
                actor.addAction(Actions.removeActor());
            }
        }
    }

    /**
     * Fills three counts and five regions for cacerola and spawns one per zombiecacerola1 or
     * zombiecacerola2 object, writing cacerolaPoints before each call, 150 and then 250, since
     * spawnEnemy reads it as the pan cooldown.
     */
    private void loadCacerolas() {
        cacerolaSpawnCounts[0] = 6;
        cacerolaSpawnCounts[1] = 14;
        cacerolaSpawnCounts[2] = 8;
        TextureRegion region = new TextureRegion(spritesheet3, 0, 0, 1024, 171);
        TextureRegion region1 = new TextureRegion(spritesheet3, 0, 171, 1024, 73);
        TextureRegion region2 = new TextureRegion(spritesheet3, 0, 244, 1024, 128);
        TextureRegion region3 = new TextureRegion(spritesheet3, 512, 762, 178, 128);
        TextureRegion region4 = new TextureRegion(spritesheet3, 690, 762, 114, 128);
        cacerolaFrames[0] = region;
        cacerolaFrames[1] = region1;
        cacerolaFrames[2] = region2;
        cacerolaFrames[3] = region3;
        cacerolaFrames[4] = region4;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecacerola1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cacerolaPoints = 150;
                spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, true, x, x + 0.64F, "izquierda",
                        cacerolaFrames, false, "cacerola", 1.5F, cacerolaSpawnCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecacerola2")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cacerolaPoints = 250;
                spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0.6F, x, "izquierda",
                        cacerolaFrames, false, "cacerola", 1.5F, cacerolaSpawnCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Fills four counts and four strips for momia, the third strip from spritesheet3Bis, and
     * spawns one enemy per zombiemomia1 or zombiemomia2 object; both start flipped.
     */
    private void loadMomias() {
        momiaSpawnCounts[0] = 6;
        momiaSpawnCounts[1] = 14;
        momiaSpawnCounts[2] = 8;
        momiaSpawnCounts[3] = 8;
        TextureRegion region = new TextureRegion(spritesheet3, 0, 372, 1024, 171);
        TextureRegion region1 = new TextureRegion(spritesheet3, 0, 543, 1024, 73);
        TextureRegion region2 = new TextureRegion(spritesheet3Bis, 0, 0, 1024, 128);
        TextureRegion region3 = new TextureRegion(spritesheet3, 0, 616, 1024, 128);
        momiaFrames[0] = region;
        momiaFrames[1] = region1;
        momiaFrames[2] = region2;
        momiaFrames[3] = region3;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiemomia1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, true, x, x + 0.9F, "izquierda",
                        momiaFrames, false, "momia", 1.5F, momiaSpawnCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiemomia2")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // The second momia mirrors the first, with speed -1.5 and a range from x - 0.9 to
                // x.
                spawnEnemy(physicsWorld, player, contactHandler, spawnPosition, true, x - 0.9F, x, "izquierda",
                        momiaFrames, false, "momia", -1.5F, momiaSpawnCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Same pattern for Projectile actors whose checkBounds returns true: the body goes at once,
     * and the actor goes on a later stage.act.
     */
    private void removeDestroyedProjectiles() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile && ((Projectile) actor).checkBounds()) {
                ((Projectile) actor).removeBody();
                actor.addAction(Actions.removeActor());
            }
        }
    }

    /**
     * Each coffin with hit set is launched and marked caught on every call; once it reports dead,
     * it is destroyed, queued for removal from the stage and counted in coffinsOpened. Only one
     * coffin leaves per call, and it is removed after the loop, because removing it inside the
     * for-each would throw ConcurrentModificationException.
     */
    public void updateCoffins() {
        Coffin removed = null;
        for (Coffin coffin : coffins) {
            if (!coffin.hit) {
                continue;
            }
            coffin.launch();
            coffin.caught = true;
            if (coffin.dead) {
                coffin.destroy();
                coffin.addAction(Actions.removeActor());
                coffinsOpened++;
                removed = coffin;
                break;
            }
        }
        if (removed != null) {
            coffins.remove(removed);
        }
    }

    // Convierte de nuevo en enemigos a los zombis congelados que se descongelan
    public void reviveZombies() {
        // At most one zombie is rebuilt per call, and it is removed from the list after the loop
        // for the same iteration reason as in updateCoffins.
        ZombieActor revived = null;
        for (ZombieActor zombie : freedZombies) {
            // Zombies that are not revived, or that are marked finished, are skipped, and the
            // finished mark is cleared as they are passed; updateFrozenZombies, which runs just
            // before this method in render, sets it on zombies pending removal.
            if (!zombie.revived || zombie.finished) {
                zombie.finished = false;
                continue;
            }
            // The position is read before removeBody, since the body is gone afterwards; the new
            // enemy appears where the zombie stood.
            Vector2 position = zombie.getBody().getPosition();
            zombie.removeBody();
            zombie.remove();
            if (zombie.getName().compareTo("chica") == 0) {
                lastSpawnedType = "chica";
                // Revived enemies move with movimientolibre and get range values of 0; only chica
                // gets speed 0 and idle true.
                currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactHandler, position, 0.0F, 0.0F,
                        "movimientolibre", chicaFrames, true, 0.0F, chicoSpawnCounts, true, lastSpawnedType);
                currentEnemy.setName("chica");
            } else if (zombie.getName().compareTo("chico") == 0) {
                lastSpawnedType = "chico";
                currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactHandler, position, 0.0F, 0.0F,
                        "movimientolibre", chicoFrames, true, 1.0F, chicoSpawnCounts, false, lastSpawnedType);
                currentEnemy.setName("chico");
            } else if (zombie.getName().compareTo("tornillos") == 0) {
                lastSpawnedType = "tornillos";
                currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactHandler, position, 0.0F, 0.0F,
                        "movimientolibre", tornillosFrames, true, 1.0F, tornillosSpawnCounts, false,
                        lastSpawnedType);
                currentEnemy.setName("tornillos");
            } else if (zombie.getName().compareTo("cerebro") == 0) {
                lastSpawnedType = "cerebro";
                currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactHandler, position, 0.0F, 0.0F,
                        "movimientolibre", cerebroFrames, true, 1.0F, cerebroSpawnCounts, false, lastSpawnedType);
                currentEnemy.setName("cerebro");
                // Revived cerebro and cacerola draw their cooldown at random: a roll of 2 gives
                // 200, a roll of 3 gives 250, and any other value gives 150.
                int roll = currentEnemy.randomInt(1, 3);
                int points = 150;
                if (roll == 2) {
                    points = 200;
                } else if (roll == 3) {
                    points = 250;
                }
                currentEnemy.setBrainCooldown(points);
            } else if (zombie.getName().compareTo("cacerola") == 0) {
                lastSpawnedType = "cacerola";
                currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactHandler, position, 0.0F, 0.0F,
                        "movimientolibre", cacerolaFrames, true, 1.0F, cacerolaSpawnCounts, false, lastSpawnedType);
                currentEnemy.setName("cacerola");
                int roll = currentEnemy.randomInt(1, 3);
                int points = 150;
                if (roll == 2) {
                    points = 200;
                } else if (roll == 3) {
                    points = 250;
                }
                currentEnemy.setPanCooldown(points);
            } else if (zombie.getName().compareTo("momia") == 0) {
                lastSpawnedType = "momia";
                currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactHandler, position, 0.0F, 0.0F,
                        "movimientolibre", momiaFrames, true, 1.5F, momiaSpawnCounts, false, lastSpawnedType);
                currentEnemy.setName("momia");
            } else if (zombie.getName().compareTo("fantasma") == 0) {
                lastSpawnedType = "fantasma";
                currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactHandler, position, 0.0F, 0.0F,
                        "movimientolibre", fantasmaFrames, true, 1.5F, fantasmaSpawnCounts, false, lastSpawnedType);
                currentEnemy.setName("fantasma");
            }
            enemies.add(currentEnemy);
            stage.addActor(currentEnemy);
            revived = zombie;
            break;
        }
        if (revived != null) {
            freedZombies.remove(revived);
        }
    }

    /**
     * Reads the Hud flags once per frame and moves the player, ignoring all input while the
     * contact listener reports the player hurt.
     */
    public void handleInput() {
        if (!contactHandler.getPlayerHurt()) {
            if (hud.isLeftHeld()) {
                player.moveLeft();
            }
            if (hud.isRightHeld()) {
                player.moveRight();
            }
            if (hud.isJumpPressed()) {
                player.jump();
            }
            // clearJumpAltPressed consumes the press, so one press fires one shot, and no shot
            // starts while the player is already shooting.
            if (hud.isJumpAltPressed() && !player.shooting) {
                hud.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        hud.dispose();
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
        if (movingPlatform != null) {
            movingPlatform.removeBody();
        }
        for (Enemy enemy : enemies) {
            enemy.destroyBody();
        }
        for (Coffin coffin : coffins) {
            coffin.destroy();
        }
        if (corpseActor != null) {
            corpseActor.destroy();
        }
        physicsWorld.dispose();
        debugRenderer.dispose();
        skin.dispose();
        // Every remaining stage actor is queued for removal, and stage.dispose below then
        // clears the stage.
        for (Actor actor : stage.getActors()) {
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

    // Gestiona los zombis congelados golpeados y el final del nivel
    public void updateFrozenZombies() {
        // Each zombie pending removal is destroyed and marked finished; per call, only one with
        // hitByPang set loses its body and leaves the list.
        ZombieActor removed = null;
        for (ZombieActor zombie : freedZombies) {
            if (!zombie.pendingRemoval) {
                continue;
            }
            zombie.destroy();
            zombie.finished = true;
            if (zombie.hitByPang) {
                zombie.removeBody();
                zombie.addAction(Actions.removeActor());
                removed = zombie;
                break;
            }
        }
        if (removed != null) {
            freedZombies.remove(removed);
        }
        // When groupIndex reaches 8, the boss, if present, is removed and the coffins are placed;
        // this branch then runs on every frame until the level ends.
        if (ZombieActor.groupIndex == 8) {
            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if (bossMusic.isPlaying()) {
                    bossMusic.stop();
                }
            }
            spawnCoffins();
            // The level ends after more than 1500 frames since the coffins appeared, or when
            // exactly 8 coffins have been opened, whichever comes first.
            if ((elapsedFrames > 1500 || coffinsOpened == 8) && !ended) {
                if (bossMusic.isPlaying()) {
                    bossMusic.stop();
                }
                if (levelMusic.isPlaying()) {
                    levelMusic.stop();
                }
                // As in checkPlayerDeath, dispose runs before the enemies list is cleared, and
                // render stops the frame once it sees that the screen is disposed.
                dispose();
                if (enemies.size() > 0) {
                    enemies.clear();
                }
                // The stored value is raised to 36 when it is 36 or lower and left as it is when
                // higher: 20 becomes 36, and 40 stays 40. Both branches go to ConstructScreen.
                if (ZombieGame.services.getScore() <= 36) {
                    ZombieGame.services.setScore(36);
                    game.setScreen(new ConstructScreen(game));
                } else {
                    game.setScreen(new ConstructScreen(game));
                }
            }
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        elapsedFrames++;
        handleInput();
        stepPhysics();
        stage.act();
        // The map renderer follows the stage camera, so the map and the actors line up.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkPlayerDeath();
        if (disposed) {
            return;
        }
        wrapBodies();
        // While the player is dying, no enemy is frozen or revived and the boss cannot appear;
        // wrapping and projectile cleanup still run.
        if (!player.isDying()) {
            freezeEnemies();
            updateFrozenZombies();
            if (disposed) {
                return;
            }
            reviveZombies();
            spawnBoss();
        }
        removeDestroyedProjectiles();
        removeFinishedEffects();
    }

    @Override
    public void resize(int width, int height) {
        // Only passes the new window size on to the viewport.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    // Sustituye al primer enemigo congelado por su bloque de zombi congelado
    public void freezeEnemies() {
        // Only the first disabled enemy is converted per call. Its body goes, a ZombieActor of the
        // same type replaces it at the same spot, and the loop breaks, since removing from enemies
        // inside the for-each would otherwise throw.
        for (Enemy enemy : enemies) {
            if (!enemy.disabled) {
                continue;
            }
            // The position is read before destroyBody, because the body is gone afterwards.
            Vector2 position = enemy.getBody().getPosition();
            enemy.destroyBody();
            enemy.addAction(Actions.removeActor());
            if (enemy.getName().compareTo("chica") == 0) {
                currentZombie = new ZombieActor(physicsWorld, contactHandler, position, chicaRegion, chicaWideRegion,
                        chicaDestroyedRegion, assets, 6.0F, 1.5F);
                currentZombie.setName("chica");
            } else if (enemy.getName().compareTo("chico") == 0) {
                currentZombie = new ZombieActor(physicsWorld, contactHandler, position, chicoRegion, chicoWideRegion,
                        chicoDestroyedRegion, assets, 6.0F, 1.5F);
                currentZombie.setName("chico");
            } else if (enemy.getName().compareTo("tornillos") == 0) {
                currentZombie = new ZombieActor(physicsWorld, contactHandler, position, tornillosRegion,
                        tornillosWideRegion, tornillosDestroyedRegion, assets, 6.0F, 1.5F);
                currentZombie.setName("tornillos");
            } else if (enemy.getName().compareTo("cerebro") == 0) {
                currentZombie = new ZombieActor(physicsWorld, contactHandler, position, cerebroRegion,
                        cerebroWideRegion, cerebroDestroyedRegion, assets, 6.0F, 1.5F);
                currentZombie.setName("cerebro");
            } else if (enemy.getName().compareTo("cacerola") == 0) {
                currentZombie = new ZombieActor(physicsWorld, contactHandler, position, cacerolaRegion,
                        cacerolaWideRegion, cacerolaDestroyedRegion, assets, 6.0F, 1.5F);
                currentZombie.setName("cacerola");
            } else if (enemy.getName().compareTo("momia") == 0) {
                currentZombie = new ZombieActor(physicsWorld, contactHandler, position, momiaRegion, momiaWideRegion,
                        momiaDestroyedRegion, assets, 6.0F, 1.5F);
                currentZombie.setName("momia");
            } else if (enemy.getName().compareTo("fantasma") == 0) {
                currentZombie = new ZombieActor(physicsWorld, contactHandler, position, fantasmaRegion,
                        fantasmaWideRegion, fantasmaDestroyedRegion, assets, 6.0F, 1.5F);
                currentZombie.setName("fantasma");
            }
            freedZombies.add(currentZombie);
            stage.addActor(currentZombie);
            if (enemy != null) {
                enemies.remove(enemy);
            }
            // Clearing disabled on every remaining enemy means that other enemies flagged in the
            // same frame are not converted, so only one enemy turns per frame.
            Iterator<Enemy> iterator = enemies.iterator();
            while (iterator.hasNext()) {
                iterator.next().disabled = false;
            }
            break;
        }
    }

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }
}
