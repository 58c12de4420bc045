package com.elratec.halloweenzombie.level3;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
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
 * Level screen that builds the map, physics world, player, moving platform and six enemies. Each
 * frame it steps physics, draws, and runs the enemy to zombie to enemy cycle until targetCount
 * zombies are eliminated.
 */
public class LevelScreen extends BaseScreen {

    private Hud controls;
    private TextureRegion zombieDeathRegion;
    private Matrix4 mapMatrix;
    private Sound shotSound;
    private Box2DDebugRenderer debugRenderer;
    private Texture ninjaSheet;
    private TextureRegion platformRegion;
    private TextureRegion girlRegionWide;
    Music levelMusic;
    private TextureRegion[] playerFrames;
    private ZombieActor lastZombie;
    private TiledMap tiledMap;
    private Vector2 platformPos;
    private OrthogonalTiledMapRenderer mapRenderer;
    private TextureRegion girlRegion;
    private CollisionListener contactListener;
    public Player player;
    private com.elratec.halloweenzombie.actor.Hud helper;
    private Vector2 spawnPos;
    private Music pumpkinMusic;
    private TextureRegion boyRegion;
    Skin skin;
    I18NBundle bundle;
    private Texture zombieSheet;
    private TextureRegion coffinRegion;
    private TmxMapLoader mapLoader;
    public Stage stage;
    private TextureRegion sideRegion;
    private TextureRegion ninjaRegion;
    private Enemy lastEnemy;
    private Texture platformSheet;
    private TextureRegion girlRegionAlt;
    private World world;
    private TextureRegion boyRegionWide;

    /**
     * Enemigo especial (ninja) del nivel.
     */
    public Boss ninjaEnemy = null;
    private boolean finished = false;
    /**
     * Manejador de recursos del juego.
     */
    private final AssetManager assets = game.getAssets();

    /**
     * Lista de objetos enemigos.
     */
    private LinkedList<Enemy> enemies = new LinkedList<>();
    /**
     * Lista de objetos zombis.
     */
    private LinkedList<ZombieActor> zombies = new LinkedList<>();
    /**
     * Lista de posiciones para los ataúdes, tomadas de las posiciones iniciales
     * de los enemigos.
     */
    private LinkedList<Vector2> coffinPositions = new LinkedList<>();
    /**
     * Lista de ataúdes del nivel.
     */
    private LinkedList<Coffin> coffins = new LinkedList<>();
    /**
     * Usado por el bucle del motor de físicas en cada iteración.
     */
    private float accumulator = 0;
    /**
     * Array que contiene los recortes correspondientes a los sprites del enemigo
     * chico (boy).
     */
    private TextureRegion[] boyFrames = new TextureRegion[2];
    /**
     * Array que contiene los recortes correspondientes a los sprites del enemigo
     * chica (girl).
     */
    private TextureRegion[] girlFrames = new TextureRegion[2];
    /**
     * Array que incluye los valores que limitan el lienzo donde cada enemigo
     * puede moverse una vez que sale de su ataúd.
     */
    private int[] spawnLimits = new int[2];
    /**
     * ExitDialog2 sets this back to false when its result is not the exit choice. While it is
     * true, removeDeadZombies does not move on to the next level.
     */
    boolean exiting = false;
    /**
     * Activado si el enemigo especial <<ninja boss>> se instanció
     * en algún momento en la pantalla.
     */
    private boolean bossSpawned = false;
    /**
     * Cuando el número de ciclos supera este valor aparece el enemigo especial,
     * salvo que ya se hayan eliminado todos los objetivos.
     */
    private final int bossScore = 4450;
    /**
     * Número de zombis que hay que eliminar para terminar el nivel.
     */
    private final int targetCount = 6;
    private final float speed = 6;
    private final float jumpForce = 1.5f;
    /**
     * Posiciones iniciales del jugador dentro del nivel.
     */
    private final float startX = 0.7f, startY = 1.7f;
    /**
     * Identificador del nivel.
     */
    private final String levelId = "14 2-2";
    /**
     * Ruta del fichero .tmx que contiene al mapa o escenario en formato del
     * editor para mapas aplicado por libGDX.
     */
    private final String mapPath = "gfx/tmx/level14/level14_2.tmx";
    /**
     * Número de nivel, usado para guardar el progreso del jugador.
     */
    private final int levelNumber = 14;
    /**
     * Identificador del siguiente nivel.
     */
    private final String nextLevel = "level15_1";
    /**
     * Nombre de la clave del archivo como aparece en el bundle, este último,
     * es el fichero de texto que contiene todas las descripciones que se
     * muestran en el juego.
     */
    private final String historyKey = "historialevel15";
    /**
     * Identificador del tipo de objeto ataúd.
     */
    private final String coffinName = "ataud";
    /**
     * Número de ciclos a partir del cual, una vez eliminados todos los objetivos,
     * el jugador pasa al siguiente nivel.
     */
    private final int winScore = 3500;
    /**
     * Número de ciclos de reloj que van pasando desde que se carga el nivel.
     */
    private int elapsedTicks = 0;
    private int openedCount = 0;
    /**
     * Plataforma móvil del nivel.
     */
    private MovingPlatform platform = null;
    private String side = "";

    /**
     * Último ataúd creado; si existe, los ataúdes ya fueron creados.
     */
    Coffin coffin = null;
    private ZombieGame zombieGame;

    public LevelScreen(ZombieGame game) {
        super(game);

        this.zombieGame = game;
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // The kill count is static, so it is reset here. Otherwise a restart from checkLevelEnd
        // would inherit kills from the previous attempt.
        ZombieActor.groupIndex = 0;
        // Load audio source.
        loadSounds();
        // Configura las texturas personalizadas.
        loadTextures();
        // Prepare a stage to contain the actors and receive input events.
        createStage();
        // createWorld passes stage to Hud, reads its camera, and uses ninjaSheet, so it must
        // follow createStage and loadTextures.
        createWorld();
        Gdx.input.setInputProcessor(stage);
        // createPlayer needs world, contactListener and controls from createWorld. It also cuts
        // platformRegion and coffinRegion, which later steps use.
        createPlayer();
        createPlatform();
        // Each Enemy receives player, so enemies come after createPlayer. This call also fills
        // coffinPositions for spawnCoffins.
        createEnemies();
        loadMapLayers();
    }


    /**
     * Called on every exit path. It unloads the pumpkin track, which loadSounds loads again on the
     * next construction because it checks isLoaded first.
     */
    final void stopAudio() {

        assets.unload("sounds/music/calabaza.ogg");

        if (levelMusic.isPlaying()) {

            levelMusic.stop();
        }

        if (pumpkinMusic.isPlaying()) {
            pumpkinMusic.stop();
        }
    }

    /**
     * Uses platformRegion, which createPlayer sets, so this must run after createPlayer.
     */
    private void createPlatform() {
        platformPos = new Vector2(4f, 5.4f);
        platform = new MovingPlatform(world, platformPos, 6.9f, 2.4f, 1.6f, 0.32f, "arriba", platformRegion,
                contactListener, 1f, false);
        stage.addActor(platform);
    }


    /**
     * Crea los ataúdes en las posiciones guardadas si aún no existen y
     * procesa los que ya se han abierto.
     */

    private void spawnCoffins() {

        // The last created coffin doubles as a created-once flag. Coffins are built on the first
        // call after all targets are down, one per stored enemy start position, six in total.
        if (coffin == null) {

            // Restarting the count makes winScore measure from coffin creation. 3500 frames is
            // about 58 s at 60 fps. spawnBoss is unaffected because it requires targets to remain.
            elapsedTicks = 0;
            for (Vector2 auxVector : coffinPositions) {

                coffin = new Coffin(coffinName, world, auxVector, coffinRegion, sideRegion, assets);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }

        // Runs on every call once coffins exist, so triggered coffins keep being processed each
        // frame.
        removeDeadCoffins();
    }

    private void createEnemies() {

        // This one array object is passed to every Enemy built here and in reviveZombies.
        spawnLimits[0] = 15;
        spawnLimits[1] = 10;

        // Rows of the zombie sheet stack downwards: 0+82=82, 82+124=206, 206+71=277, 277+128=405.
        // The last value is where the boy regions in loadTextures begin.
        TextureRegion zombieBoyFrame1 = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion zombieBoyFrame2 = new TextureRegion(zombieSheet, 0, 82, 1024, 124);
        boyFrames[0] = zombieBoyFrame1;
        boyFrames[1] = zombieBoyFrame2;
        // A new Vector2 is used for each enemy because coffinPositions stores the reference.
        // Mutating one shared vector would move every stored coffin position.
        spawnPos = new Vector2(2.3f, 7.67f);
        // Left-side enemies patrol between x 0.64 and 2.3, right-side ones between 5.7 and 7.36.
        // Each starts at one end with the move mode pointing toward the other end.
        spawnEnemy(world, player, contactListener, spawnPos, false, 0.64f, 2.3f, "izquierda", boyFrames, false, "chico", 1.5f, spawnLimits, false);
        coffinPositions.add(spawnPos);
        spawnPos = new Vector2(0.64f, 5.14f);
        spawnEnemy(world, player, contactListener, spawnPos, true, 0.64f, 2.3f, "derecha", boyFrames, false, "chico", 1.5f, spawnLimits, false);
        coffinPositions.add(spawnPos);
        spawnPos = new Vector2(5.7f, 7.67f);
        spawnEnemy(world, player, contactListener, spawnPos, true, 5.7f, 7.36f, "derecha", boyFrames, false, "chico", 1.5f, spawnLimits, false);
        coffinPositions.add(spawnPos);
        spawnPos = new Vector2(7.36f, 5.14f);
        spawnEnemy(world, player, contactListener, spawnPos, false, 5.7f, 7.36f, "izquierda", boyFrames, false, "chico", 1.5f, spawnLimits, false);
        coffinPositions.add(spawnPos);

        TextureRegion zombieGirlFrame1 = new TextureRegion(zombieSheet, 0, 206, 1024, 71);
        TextureRegion zombieGirlFrame2 = new TextureRegion(zombieSheet, 0, 277, 1024, 128);
        girlFrames[0] = zombieGirlFrame1;
        girlFrames[1] = zombieGirlFrame2;
        spawnPos = new Vector2(2.3f, 6.39f);
        // Girls pass true for alternateSprite; boys pass false.
        spawnEnemy(world, player, contactListener, spawnPos, false, 0.64f, 2.3f, "izquierda", girlFrames, false, "chica", 1.5f, spawnLimits, true);
        coffinPositions.add(spawnPos);
        spawnPos = new Vector2(5.7f, 6.39f);
        spawnEnemy(world, player, contactListener, spawnPos, true, 5.7f, 7.36f, "derecha", girlFrames, false, "chica", 1.5f, spawnLimits, true);
        coffinPositions.add(spawnPos);

    }

    /**
     * All createRectangleBodies calls sit between initShapes and disposeShapes, so a new layer
     * belongs inside that pair. Only stopsTag passes true.
     */
    private void loadMapLayers() {

        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ghostStopTag, ZombieGame.ghostStopTag, false);

        MapPhysics.disposeShapes();
    }

    /**
     * Instancia un objeto enemigo normal y lo agrega a la pantalla
     *
     * @param world                     mundo físico del nivel
     * @param player                    objeto que representa al jugador
     * @param contactListener           objeto propio proveedor de chequeos de colisión
     * @param spawnPosition             vector correspondiente a la posición lógica donde debe colocarse
     *                                  el objeto
     * @param facingRight               si debe mirar hacia la derecha
     * @param origin                    primer límite del recorrido del objeto
     * @param minBound                  segundo límite del recorrido del objeto
     * @param moveMode                  tipo de movimiento del objeto
     * @param frames                    array de recortes de imagen con lo necesario para recrear
     *                                  la animación del objeto, siendo un array que contiene las imágenes
     *                                  que alternan dentro del ciclo, generalmente son dos imágenes.
     * @param freeMove                  si se mueve o mantiene la posición
     * @param name                      nombre del objeto
     * @param speed                     velocidad normal
     * @param spawnLimits               array de enteros que contiene los límites del lienzo de movimiento
     *                                  en píxeles donde el objeto podrá utilizar el movimiento libre.
     * @param alternateSprite           indica si el enemigo usa el juego de sprites alternativo.
     */
    private void spawnEnemy(World world, Player player, CollisionListener contactListener, Vector2 spawnPosition,
                            boolean facingRight, float origin, float minBound, String moveMode, TextureRegion[] frames, boolean freeMove,
                            String name, float speed, int[] spawnLimits, boolean alternateSprite) {

        // The enemies list drives convertEnemies, keepAboveFloor and dispose, so every enemy must
        // be added to it.
        lastEnemy = new Enemy(assets, stage, world, player, contactListener, spawnPosition, origin, minBound,
                moveMode, frames, freeMove, speed, spawnLimits, alternateSprite, name);
        lastEnemy.setName(name);
        enemies.add(lastEnemy);
        stage.addActor(lastEnemy);
    }

    /**
     * Si el jugador fue herido y ha muerto, le resta una vida y reinicia el
     * nivel, o pasa a la pantalla de fin de juego si no le quedan vidas.
     */

    private void checkLevelEnd() {

        // Checked every frame while the listener reports a hurt player, but a life is only taken
        // once player.dead is set.
        if (contactListener.getPlayerHurt()) {

            player.setPaused(true);
            player.setDying(true);

            if (player.dead) {

                player.loseLife();

                if (player.getLives() == 0) {

                    Player.lives = ZombieGame.initialLives;

                    stopAudio();
                    // dispose walks enemies to destroy their bodies, so the list is cleared only
                    // afterwards.
                    dispose();

                    if (enemies.size() > 0) {
                        enemies.clear();
                    }

                    game.setScreen(new GameOverScreen(game));
                    // Returning here keeps the restart branch below from also running and
                    // replacing the game over screen.
                    return;
                }

                if (pumpkinMusic.isPlaying()) {

                    pumpkinMusic.stop();
                }

                stopAudio();
                dispose();

                if (enemies.size() > 0) {
                    enemies.clear();
                }

                // Losing a life rebuilds the whole level as a new screen. The constructor resets
                // the kill count and reloads any missing audio.
                game.setScreen(new LevelScreen(game));
            }
        }

    }

    private void loadTextures() {

        // Unlike the sounds, these assets are not loaded here. AssetManager.get throws if they
        // were not loaded beforehand.
        zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        platformSheet = assets.get("gfx/plataformas/spritesheet.png", Texture.class);
        // Linear filtering smooths sprites when the stretch viewport scales the 800x928 stage to
        // the device screen.
        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        platformSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Cargar localización.
        bundle = assets.get("location/bundle", I18NBundle.class);
        // Imagen recortada del sprite de la animación: zombie chica, manos arriba.
        girlRegion = new TextureRegion(zombieSheet, 0, 533, 128, 128);
        // Imagen recortada del sprite de la animación: zombie chica, manos que
        // sostienen.
        girlRegionWide = new TextureRegion(zombieSheet, 0, 533, 256, 128);
        // Imagen recortada del sprite de la animación: zombie chico, manos arriba.
        boyRegion = new TextureRegion(zombieSheet, 0, 405, 128, 128);
        // Imagen recortada del sprite de la animación: zombie chico, manos que
        // sostienen.
        boyRegionWide = new TextureRegion(zombieSheet, 0, 405, 256, 128);
        // Imagen recortada del sprite de la animación: momento de morir del zombie.
        zombieDeathRegion = new TextureRegion(zombieSheet, 0, 661, 128, 128);
        // Imagen recortada del sprite de la animación: zombie chica desmayada.
        girlRegionAlt = new TextureRegion(zombieSheet, 128, 661, 128, 128);


    }

    private void createStage() {

        this.skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // Aspect ratio is not preserved: 800x928 is stretched to fill the screen. The stage keeps
        // this screen so the exit dialog can reach it.
        stage = new BackKeyStage(this, new StretchViewport(800, 928));


    }

    /**
     * Runs at most one 1/60 s step per call; any surplus stays in accumulator. For example, delta
     * 0.02 steps once and leaves about 0.0033.
     */
    private void stepWorld() {

        // Agrega la cantidad de tiempo que pasó entre frames y el actual.
        float delta = Gdx.graphics.getDeltaTime();

        // Establece un tope para prevenir un número muy elevado de frames que
        // deberían ser procesados.
        accumulator += Math.min(delta, 0.25f);

        if (accumulator >= 0.016666668f) {
            // 0.016666668f = 1/60 (60 veces por segundo).
            accumulator -= 0.016666668f;
            // 6 velocity and 2 position iterations per step.
            world.step(0.016666668f, 6, 2);
        }
    }

    /**
     * Creates the player inside the level, must be called after loadTextures
     * and createWorld.
     */

    private void createPlayer() {

        player = null;
        // Imagen recortada del sprite de la animación: ninja adulto.
        TextureRegion pFrame1 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        // Imagen recortada del sprite de la animación: ninja joven.
        TextureRegion pFrame2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        // Imagen recortada del sprite de la animación: ninja joven.
        TextureRegion pFrame3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        // Imagen recortada del sprite de la animación: bebé ninja.
        TextureRegion pFrame4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        // Imagen recortada del sprite de la animación: bebé lanzando estrella.
        TextureRegion pFrame5 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        // Imagen recortada del sprite de la animación: bebé en brazos.
        TextureRegion pFrame6 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        // Imagen recortada del sprite de la animación: bebé en brazos.
        ninjaRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        // Imagen recortada del sprite de la animación: ataúd de los zombis.
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        // Imagen recortada del sprite de la plataforma (madera).
        platformRegion = new TextureRegion(platformSheet, 0, 64, 160, 32);
        // Imagen recortada del sprite de la animación: ninja parado de lado.
        sideRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        // Colocar todas las imágenes en un vector conteniedo los recortes.
        playerFrames = new TextureRegion[7];
        // Slots are positional for Player's animation and do not follow the pFrame numbering.
        // Reordering them changes which strip plays.
        playerFrames[0] = pFrame4;
        playerFrames[1] = pFrame1;
        playerFrames[2] = pFrame2;
        playerFrames[3] = pFrame3;
        playerFrames[4] = pFrame6;
        playerFrames[6] = pFrame5;
        // Crear el jugador, usar el vector con la secuencia para configurar la animación.
        Vector2 initPos = new Vector2(startX, startY);
        // controls comes from createWorld, so that must run first.
        player = new Player(world, contactListener, stage, playerFrames, initPos, true, controls, false, assets);

        // Agrega al jugador a la lista de actores de la escena.
        stage.addActor(player);

    }

    /**
     * Crea el mundo del juego, importante: todos los actores y objetos físicos deben
     * ser creados después de esto.
     */
    private void createWorld() {

        // Hud.loadScore carries the stored score into this level.
        controls = new Hud(stage, assets, levelId, Hud.loadScore(), ninjaSheet);

        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        mapMatrix = new Matrix4(stage.getCamera().combined);
        mapMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);
        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        // Crear mundo en el motor de físicas.
        world = new World(new Vector2(0, -10), true);
        contactListener = new CollisionListener();
        // All contacts report to this listener, which checkLevelEnd and handleInput query for a
        // hurt player.
        world.setContactListener(contactListener);

    }


    private void keepAboveFloor() {

        Vector2 auxVector = Vector2.Zero;

        // A player below y 1.4 is moved back to y 8.5 at the same x, keeping horizontal speed and
        // given a slight downward speed.
        if (player.getBodyY() < 1.4f) {

            auxVector = player.getBody().getPosition();
            auxVector.y = 8.5f;
            player.getBody().setTransform(auxVector.x, auxVector.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }

        for (Enemy enemy : enemies) {

            auxVector = enemy.getBody().getPosition();

            if (auxVector.y < 1.4f) {

                auxVector.y = 8.5f;
                enemy.getBody().setTransform(auxVector.x, auxVector.y, 0);
                enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5f);
                // At most one enemy is relocated per frame; any others are handled on later
                // frames.
                break;
            }
        }
    }

    /**
     * Each file is loaded synchronously only if the manager lacks it, so a restarted level reuses
     * audio already in memory.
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
        pumpkinMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        pumpkinMusic.setLooping(true);

    }

    private void spawnBoss() {

        // The boss appears at most once per screen. That happens after 4450 frames (about 74 s at
        // 60 fps), only while targets remain, and only if it is not already on stage.
        if (!bossSpawned && elapsedTicks > bossScore && ZombieActor.groupIndex != targetCount &&
                !stage.getActors().contains(ninjaEnemy, true)) {

            // x is one tenth of the level width in units.
            Vector2 position = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
            ninjaEnemy = new Boss(world, contactListener, position, ninjaRegion, assets, player);
            stage.addActor(ninjaEnemy);
            bossSpawned = true;
            // Pumpkin music runs with the boss and is stopped when the boss is removed or the
            // level ends.
            pumpkinMusic.play();
        }


    }

    public void handleInput() {

        // All input is ignored while the listener reports the player hurt.
        if (contactListener.getPlayerHurt() == false) {

            if (controls.isRightHeld()) {
                player.moveRight();
            }

            if (controls.isLeftHeld()) {
                player.moveLeft();
            }

            if (controls.isJumpPressed()) {
                player.jump();
            }

            // Botón para disparar o lanzar estrella ninja.
            if (controls.isJumpAltPressed()) {

                // The press is cleared only when a shot fires, so a press made while a shot is out
                // fires once it ends.
                if (!player.shooting) {

                    controls.clearJumpAltPressed();
                    player.shoot();
                    shotSound.play();
                }
            }

        }
    }

    @Override
    public void dispose() {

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

            // Elimina al jugador.
            player.destroyBody();
        }

        if (ninjaEnemy != null) {

            // Elimina al ninja especial.
            ninjaEnemy.removeBody();
        }

        if (platform != null) {

            // Elimina la plataforma.
            platform.removeBody();
        }

        // Only bodies are destroyed here; callers clear the list afterwards.
        for (Enemy enemy : enemies) {

            // Elimina todos los enemigos y sus cuerpos.
            enemy.destroyBody();
        }

        for (Coffin coffinItem : coffins) {

            coffinItem.destroy();
        }

        if (helper != null) {

            helper.destroy();
        }

        // Elimina todos los actores del escenario.
        for (Actor a : stage.getActors()) {

            // Removal is queued as an action rather than done inline, so the actor array is not
            // changed while it is being iterated.
            a.addAction(Actions.removeActor());
        }
        stage.dispose();

        skin.dispose();
        world.dispose();
        debugRenderer.dispose();
        finished = true;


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
     * Procesa los zombis marcados para eliminar; si fueron alcanzados, destruye
     * su cuerpo y programa su remoción del escenario.
     * <p>
     * Cuando se han eliminado todos los objetivos, retira al enemigo especial,
     * abre los ataúdes y pasa al siguiente nivel.
     */

    public void removeDeadZombies() {

        ZombieActor currentZombie = null;

        // At most one zombie is removed per call. The list is changed after the loop, since
        // removing inside a for-each over a LinkedList would throw.
        for (ZombieActor zombie : zombies) {

            if (zombie.pendingRemoval) {

                zombie.destroy();
                // A pending zombie not hit by pang stays in the list with finished set, which
                // makes reviveZombies skip it this frame.
                zombie.finished = true;

                if (zombie.hitByPang == true) {

                    zombie.removeBody();
                    zombie.addAction(Actions.removeActor());
                    currentZombie = zombie;
                    break;
                }
            }
        }

        if (currentZombie != null) {

            zombies.remove(currentZombie);
        }

        // Si se eliminaron todos los objetivos, entonces cambiar a otro nivel.
        if (ZombieActor.groupIndex == targetCount) {

            if (ninjaEnemy != null) {

                ninjaEnemy.removeBody();
                ninjaEnemy.addAction(Actions.removeActor());
                ninjaEnemy = null;

                if (pumpkinMusic.isPlaying()) {

                    pumpkinMusic.stop();
                }
            }

            // Once all targets are down, this runs every frame: coffins are created once, then
            // openings are processed.
            spawnCoffins();

            // Leaves after winScore frames from coffin creation, or when all six coffins have
            // opened, unless the exit dialog is active.
            if ((elapsedTicks > winScore || openedCount == targetCount) && !exiting) {

                if (pumpkinMusic.isPlaying()) {

                    pumpkinMusic.stop();
                }

                if (levelMusic.isPlaying()) {

                    levelMusic.stop();
                }

                dispose();

                if (enemies.size() > 0) {
                    enemies.clear();
                }

                // Saved progress only rises; a saved level above 14 is left unchanged.
                if (ZombieGame.services.getScore() <= levelNumber) {

                    ZombieGame.services.setScore(levelNumber);
                }

                game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevel));
            }
        }
    }


    /**
     * Actualiza y dibuja el nivel en cada frame.
     */

    @Override
    public void render(float delta) {

        super.render(delta);
        // One tick per rendered frame, so bossScore and winScore depend on frame rate.
        elapsedTicks++;
        // Chequeo de todas las entradas de teclas o táctil en pantalla.
        handleInput();
        // Paso en el mundo de físicas.
        stepWorld();
        // Actualizar todos los resultados de las acciones de animación.
        stage.act();

        // Refrescar el nivel.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        // Renderizar todos los niveles del escenario.
        stage.draw();
        // Chequeo de final del nivel.
        checkLevelEnd();
        if (finished) {
            return;
        }
        // The level checks run after drawing, so a screen change takes effect before the next
        // frame.
        keepAboveFloor();

        // While the player is dead, the conversion cycle and boss spawn are paused.
        if (!player.isDying()) {

            convertEnemies();
            removeDeadZombies();
            if (finished) {
                return;
            }
            reviveZombies();
            spawnBoss();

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

    /**
     * At most one disabled enemy per frame becomes a ZombieActor at its body position. Any name
     * other than "chica" gets boy sprites.
     */
    public void convertEnemies() {

        for (Enemy enemy : enemies) {

            if (enemy.disabled) {

                Vector2 auxVector = enemy.getBody().getPosition();
                enemy.destroyBody();
                enemy.addAction(Actions.removeActor());

                if (enemy.getName().compareTo("chica") != 0) {

                    lastZombie = new ZombieActor(world, contactListener, auxVector, boyRegion, boyRegionWide,
                            zombieDeathRegion, assets, 6, 1.5f);
                    lastZombie.setName("chico");

                } else {

                    lastZombie = new ZombieActor(world, contactListener, auxVector, girlRegion, girlRegionWide,
                            girlRegionAlt, assets, 6, 1.5f);
                    lastZombie.setName("chica");
                }

                zombies.add(lastZombie);
                stage.addActor(lastZombie);

                if (enemy != null) {

                    enemies.remove(enemy);
                }

                for (Enemy enemy2 : enemies) {

                    // Any other enemy disabled in the same frame is re-enabled here and is not
                    // converted.
                    enemy2.disabled = false;
                }

                // Leaving right after enemies.remove keeps the for-each from continuing over a
                // modified list.
                break;
            }
        }
    }

    @Override
    public void show() {

        super.show();

        // Input is reclaimed on every show, since another screen may have taken the processor.
        Gdx.input.setInputProcessor(stage);
        // Bloquear el botón de retroceso en el dispositivo Android.
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }


    /**
     * Triggered coffins are opened on every call. Only one that has finished is destroyed and
     * counted, at most one per call.
     */
    public void removeDeadCoffins() {

        Coffin currentCoffin = null;

        for (Coffin coffin : coffins) {

            if (coffin.hit) {

                coffin.launch();
                coffin.caught = true;

                if (coffin.dead) {

                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    currentCoffin = coffin;
                    // Compared against targetCount in removeDeadZombies to end the level early.
                    openedCount++;
                    break;
                }
            }
        }

        if (currentCoffin != null) {

            coffins.remove(currentCoffin);
        }
    }

    /**
     * A revived zombie becomes a free-moving Enemy at its body position. Boys get speed 1, girls
     * 0.
     */
    public void reviveZombies() {

        ZombieActor currentZombie = null;

        for (ZombieActor zombie : zombies) {

            if (zombie.revived && !zombie.finished) {

                Vector2 auxVector = zombie.getBody().getPosition();
                zombie.removeBody();
                zombie.remove();

                if (zombie.getName().compareTo("chica") != 0) {

                    side = "chico";
                    lastEnemy = new Enemy(assets, stage, world, player, contactListener, auxVector, 0, 0, "movimientolibre",
                            boyFrames, true, 1, spawnLimits, false, side);
                    lastEnemy.setName("chico");

                } else {

                    side = "chica";
                    lastEnemy = new Enemy(assets, stage, world, player, contactListener, auxVector, 0, 0, "movimientolibre",
                            girlFrames, true, 0, spawnLimits, true, side);
                    lastEnemy.setName("chica");
                }

                enemies.add(lastEnemy);
                stage.addActor(lastEnemy);
                currentZombie = zombie;
                // Solo un zombi por frame: la lista guarda únicamente el último para quitarlo.
                break;

            } else {
                // This clears the flag removeDeadZombies set, so it lasts only until this pass.
                zombie.finished = false;
            }
        }
        if (currentZombie != null) {

            zombies.remove(currentZombie);
        }
    }
}
