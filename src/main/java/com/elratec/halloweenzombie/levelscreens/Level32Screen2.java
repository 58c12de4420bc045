/*
 * Runs a single scene of a platform level built from a Tiled map, a Box2D world and a scene2d
 * stage. The constructor loads sounds and textures and builds the stage, Hud, map and world. It
 * then places the player, the moving platform, the enemies read from the map's object layers and
 * the map's collision bodies. Each render call reads input, steps physics at a fixed rate and
 * draws. It then advances the enemy life cycle: a disabled enemy becomes a corpse, a revived
 * corpse becomes a free-moving enemy again, and a boss may appear after a frame count. When the
 * static ZombieActor.groupIndex reaches killTarget, coffins appear at the recorded spawn points,
 * and the scene moves on once enough coffins are destroyed or a frame limit passes.
 */
package com.elratec.halloweenzombie.levelscreens;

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

/**
 * Nivel 32, escena 2.
 */
public class Level32Screen2 extends BaseScreen {

    /**
     * Only dispose touches this field, destroying it when it is non-null; the on-screen controls
     * the player uses are held in controls instead.
     */
    private com.elratec.halloweenzombie.actor.Hud hud;

    private Texture platformTexture;
    private Texture spritesheet2Texture;
    private Texture ninjaTexture;

    private TextureRegion platformRegion;

    Skin uiSkin;

    /**
     * Game-wide asset manager. loadTextures only fetches from it with get, so those textures and
     * the text bundle must already be loaded when this screen is built, while loadSounds loads its
     * own files when they are absent.
     */
    private final AssetManager assets;
    /**
     * Set at most once, by spawnBoss. updateLevelState removes its body and actor and sets it back
     * to null when the coffin phase begins, and dispose removes the body only if it is still set.
     */
    public Boss bossActor = null;

    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    /**
     * Copy of the stage camera's combined matrix, taken once in createMapAndWorld and then scaled
     * by pixelsPerUnit on x and y.
     */
    private Matrix4 mapMatrix;

    private TextureRegion[] chicaFrames = new TextureRegion[2];

    private World physicsWorld;

    private Box2DDebugRenderer debugRenderer;

    /**
     * Simulated time not yet consumed by a physics step; stepPhysics adds each frame's delta and
     * subtracts whole 1/60 s steps, so the remainder carries over to the next frame.
     */
    private float stateTime = 0;

    private ZombieActor corpseActor;

    /**
     * Hud holding the on-screen controls and the score; handleInput polls it, the Player receives
     * it, and dispose releases it.
     */
    private Hud controls;

    private Sound shotSound;

    /**
     * Counts render calls rather than seconds. It drives the boss timer and, after spawnCoffins
     * zeroes it, the end-of-scene timer.
     */
    private int elapsedFrames;

    Music levelMusic;

    private MovingPlatform platform;

    I18NBundle textBundle;

    /**
     * Type string of the last enemy rebuilt by reviveCorpses; the same string is also passed as
     * the type argument of that Enemy.
     */
    private String lastSpawnedType;

    /**
     * Working slot for the latest Enemy built by addEnemy or reviveCorpses; the live enemies
     * themselves are kept in zombies.
     */
    private Enemy currentZombie;

    /**
     * Each spawner assigns a new Vector2 here before storing it in spawnPoints, so every stored
     * point is a separate object.
     */
    private Vector2 spawnPosition;
    private Vector2 platformPosition;

    /**
     * Null until spawnCoffins places the first coffin; spawnCoffins treats a non-null value as
     * meaning coffins already exist and from then on only updates them.
     */
    private Coffin currentCoffin;

    private TmxMapLoader mapLoader;

    /**
     * Looping track started with the boss. releaseAudio unloads it from the asset manager, and
     * loadSounds loads it again for the next instance.
     */
    private Music calabazaMusic;

    /**
     * Box2D contact listener of physicsWorld; its player-hurt flag blocks input in handleInput and
     * starts the death sequence in checkPlayerDeath.
     */
    private CollisionListener contactHandler;

    /**
     * Set to true by dispose. When it is set, render returns right after checkPlayerDeath and
     * right after updateLevelState, so nothing else in that frame touches the disposed stage or
     * world.
     */
    private boolean ended = false;
    boolean finished = false;
    private TextureRegion[] playerFrames;

    public Player player;

    public Stage stage;

    //Regiones de los cuerpos de cada tipo de zombi
    private TextureRegion cacerolaCorpseRegion2;
    /**
     * The stand, walk and third regions of every type's corpse are cut in loadTextures and chosen
     * by type name in convertDeadToCorpses.
     */
    private TextureRegion cerebroCorpseRegion2;
    private TextureRegion tornilloCorpseRegion;
    private TextureRegion chicaRunRegion;
    private TextureRegion chicoJumpRegion;
    private TextureRegion momiaCorpseRegion2;
    private TextureRegion momiaCorpseRegion;
    private TextureRegion momiaCorpseRegion1;
    private TextureRegion cacerolaCorpseRegion;
    private TextureRegion cerebroFrame2;
    private TextureRegion cerebroWalkRegion2;
    private TextureRegion tornilloStandRegion;
    private TextureRegion cerebroStandRegion2;
    private TextureRegion chicoWalkRegion;
    private TextureRegion chicoStandRegion;
    private TextureRegion cacerolaWalkRegion;
    private TextureRegion chicaWalkRegion;
    private TextureRegion chicaStandRegion;
    private TextureRegion bossRegion;
    private TextureRegion coffinRegion;
    private TextureRegion coffinRegion2;
    /**
     * Per-type frame counts handed to Enemy together with the matching frame array, and filled by
     * the spawn methods. Chicas are also given chicoFrameCounts, so that one array serves both
     * types.
     */
    private int[] chicoFrameCounts = new int[2];
    private int[] tornilloFrameCounts = new int[2];
    private int[] cerebroFrameCounts = new int[3];
    private int[] cacerolaFrameCounts = new int[3];
    private int[] momiaFrameCounts = new int[4];
     private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private Texture spritesheetTexture;
    private Texture spritesheet3Texture;
    private Texture spritesheet3bisTexture;
    /**
     * Coffins still in play; updateCoffins removes at most one dead coffin per frame, and dispose
     * destroys those left.
     */
    private LinkedList<Coffin> coffins = new LinkedList<>();
    /**
     * Live enemies, kept alongside the stage. addEnemy and reviveCorpses append to it,
     * convertDeadToCorpses removes at most one per frame, and keepPlayerInBounds and dispose
     * iterate it.
     */
    private LinkedList<Enemy> zombies = new LinkedList<>();
    /**
     * Corpses waiting to be revived or removed. convertDeadToCorpses appends to it, while
     * reviveCorpses and updateLevelState each remove at most one per frame.
     */
    private LinkedList<ZombieActor> corpses = new LinkedList<>();
    /**
     * Once true, spawnBoss does nothing for the rest of this instance, even after the boss has
     * been removed.
     */
    private boolean bossSpawned = false;
    /**
     * Measured in render calls; at 60 frames per second, 3450 frames is 57.5 seconds.
     */
    private final int bossSpawnTime=3450;
    /**
     * This is compared both with ZombieActor.groupIndex, to start the coffin phase, and with
     * destroyedCoffins, to end the level.
     */
    private final int killTarget=7;
    /**
     * Incremented by updateCoffins for each coffin that dies; the scene ends once it equals
     * killTarget.
     */
    private int destroyedCoffins=0;
    private final float startX=6;
    private final float zombieSpeed=1.5f;
    private final float platformWidth=1.28f;
    private final float playerSpawnY=3.08f;
    private final String levelKey="32 2-4";
    private final String mapPath="gfx/tmx/level32/level32_2.tmx";
    private final int levelNumber=32;
    private final String nextLevelKey="level32_3";
    private final String storyKey="historialevel33";
    private final String coffinName="ataud";
    /**
     * Frame limit for the coffin phase. Because spawnCoffins zeroes elapsedFrames when the coffins
     * appear, the 1500 frames are counted from then: 25 seconds at 60 frames per second.
     */
    private final int nextLevelTime=1500;
    /**
     * Brain cooldown for the next cerebro, applied by addEnemy, which reads this field rather than
     * a parameter; spawnCerebros sets it just before each call.
     */
    private int cerebroValue=0;
    /**
     * Pan cooldown applied in the same way by addEnemy to the next cacerola; spawnCacerolas sets
     * it before each call.
     */
    private int cacerolaValue=0;
    /**
     * Positions of the enemies placed from the map, in creation order; spawnCoffins puts one
     * coffin on each.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<>();
    ZombieGame game;

    /**
     * Build order matters. createStage must come before createMapAndWorld, whose Hud and camera
     * matrix use the stage. createMapAndWorld creates the world, the contact listener and the
     * controls that createPlayer needs. createPlayer must run before the spawners, which pass the
     * player to every Enemy and use platformRegion, which is cut there.
     */
    public Level32Screen2(ZombieGame game) {
        super(game);
        assets = game.getAssets();
        elapsedFrames = 0;
        currentCoffin = null;
        platform = null;
        lastSpawnedType = "";
        cerebroValue = 0;
        cacerolaValue = 0;
        this.game = game;
        //Renderizado continuo
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is a static counter on ZombieActor that outlives this screen, so it is zeroed
        // here; restarting the scene after a death therefore also restarts the count toward
        // killTarget.
        ZombieActor.groupIndex = 0;
//Cargar sonidos y musica solo si no estan cargados
        loadSounds();
        //Cargar todas las texturas
        loadTextures();

        // Crea el stage
        createStage();
        // Crea el Hud, el mapa (formato Tmx) y el mundo fisico
        createMapAndWorld();

        // Crea el actor del jugador con su posicion inicial
        createPlayer();
        spawnPlatforms();
        spawnAllEnemies();
        // Crea los cuerpos de colision de las capas del mapa
        loadMap();
    }

    /**
     * Works on Projectile actors. Any projectile whose checkBounds returns true loses its physics
     * body at once, while its removal from the stage is queued as an action. That action runs in
     * the next stage.act, which render calls before this method, so each flagged projectile is
     * handled once and its body is removed only once.
     */
    private void removeFinishedEnemies() {
        // Elimina los proyectiles que ya terminaron
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile) {
                if (((Projectile) actor).checkBounds()) {
                    ((Projectile) actor).removeBody();
                    actor.addAction(Actions.removeActor());

                }
            }

        }
    }

//Hace aparecer al jefe cuando ha pasado el tiempo y aun quedan enemigos por eliminar
    private void spawnBoss() {

        // Spawns the boss only when all of these hold: elapsedFrames exceeds bossSpawnTime,
        // groupIndex has not reached killTarget, and no boss is on the stage. Example: at frame
        // 3451 with groupIndex at 4, the boss is placed at x = widthUnit / 10, y = 7.8 and given
        // the player. Its track starts while levelMusic keeps playing.
        if (!bossSpawned) {
            if (elapsedFrames > bossSpawnTime) {
                if (ZombieActor.groupIndex != killTarget && !stage.getActors().contains(bossActor, true)) {
                    bossActor = new Boss(physicsWorld, contactHandler, new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f), bossRegion, assets, player);
                    stage.addActor(bossActor);
                    bossSpawned = true;
                    calabazaMusic.play();
                }
            }
        }
    }

    /**
     * All input is ignored while the contact handler reports the player hurt. Movement and jump
     * are polled every frame. The alternate jump button fires only when the player is not already
     * shooting, and its pressed flag is cleared before the shot, so one press yields one shot.
     */
    public void handleInput() {
        // Si el jugador no ha sido herido
        if (!contactHandler.getPlayerHurt()) {
            // Mover a la derecha
            if (controls.isRightHeld()) {
                player.moveRight();
            }
            // Mover a la izquierda
            if (controls.isLeftHeld()) {
                player.moveLeft();
            }
            //Saltar
            if (controls.isJumpPressed()) {
                player.jump();
            }
//Disparar si el jugador no esta disparando ya
            if (controls.isJumpAltPressed() && !player.shooting) {
                controls.clearJumpAltPressed();
                // Dispara y reproduce el sonido del disparo
                player.shoot();
                shotSound.play();

            }
        }
    }

    /**
     * Cuts the cerebro walk and attack regions into cerebroFrames and creates an enemy for each
     * matching object on the crearzombies layer. The first object gets cooldown 300 and bounds
     * spawnX to spawnX + 1.9; the second gets cooldown 400 and bounds spawnX - 1.9 to spawnX.
     * cerebroValue is assigned before each addEnemy call because addEnemy reads it.
     */
    private void spawnCerebros() {
        cerebroFrameCounts[0] = 6;
        cerebroFrameCounts[1] = 12;
        cerebroFrameCounts[2] = 8;

        TextureRegion walkRegion = new TextureRegion(spritesheet2Texture, 0, 256, 1024, 171);
        TextureRegion walkRegion2 = new TextureRegion(spritesheet2Texture, 0, 427, 1024, 85);
        TextureRegion attackRegion = new TextureRegion(spritesheet2Texture, 0, 512, 1024, 128);
        TextureRegion attackRegion2 = new TextureRegion(spritesheet2Texture, 512, 640, 150, 128);
        TextureRegion attackRegion3 = new TextureRegion(spritesheet2Texture, 672, 640, 114, 128);
        cerebroFrames[0] = walkRegion;
        cerebroFrames[1] = walkRegion2;
        cerebroFrames[2] = attackRegion;
        cerebroFrames[3] = attackRegion2;
        cerebroFrames[4] = attackRegion3;

        // Busca la capa de objetos del tilemap y pasa la posicion de cada zombi a unidades del mundo
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecerebro1")) {
                // Offsets are in map pixels and are added before dividing; for example, an x of
                // 100 with the offset 14 becomes 114 / pixelsPerUnit world units.
                float spawnX = ((((float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float spawnY = ((((float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                cerebroValue = 300;
                addEnemy(physicsWorld, player, contactHandler, spawnPosition, false, spawnX, spawnX + 1.9f,
                        "izquierda", cerebroFrames, false, "cerebro", zombieSpeed, cerebroFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecerebro2")) {
                float spawnX = ((((float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit);
                float spawnY = ((((float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                cerebroValue = 400;
                addEnemy(physicsWorld, player, contactHandler, spawnPosition, true, spawnX - 1.9f, spawnX,
                        "derecha", cerebroFrames, false, "cerebro", zombieSpeed, cerebroFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }

        }

    }

    /**
     * Only objects named plataforma1 on the crearplataformas layer create a platform, with spawnX
     * and spawnX + 5.2 as its bounds. If several objects share that name, the platform field keeps
     * only the last one, and dispose removes only that platform's body.
     */
    private void spawnPlatforms() {
//Agrego las plataformas en las posiciones de la capa del mapa
        for (MapObject object : tiledMap.getLayers().get("crearplataformas").getObjects()) {
            if (object.getName().equals("plataforma1")) {

//Posicion donde se crea la plataforma
                float spawnX = ((((float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float spawnY = ((((float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit);
                platformPosition = new Vector2(spawnX, spawnY);
                platform = new MovingPlatform(physicsWorld, platformPosition, spawnX, spawnX + 5.2f, platformWidth, 0.32f, "derecha", platformRegion, contactHandler, 0.5f, false);
                stage.addActor(platform);

            }
        }
    }

//Crea una sola vez un ataud en cada punto de aparicion de los zombis y luego los actualiza
    private void spawnCoffins() {
        // Called every frame of the coffin phase. The first call, recognised by currentCoffin
        // still being null, zeroes elapsedFrames so that the nextLevelTime count starts now, and
        // places one coffin on each spawn point. Later calls skip creation.
        if(currentCoffin==null){
        elapsedFrames = 0;
        for (Vector2 newPosition : spawnPoints) {
            currentCoffin = new Coffin(coffinName, physicsWorld, newPosition, coffinRegion, coffinRegion2, assets);
            currentCoffin.setName(coffinName);
            coffins.add(currentCoffin);
            stage.addActor(currentCoffin);
        }
        }
// Runs on every call, so coffin hits are processed each frame of the coffin phase.
updateCoffins();
    }

    //Crea todos los enemigos de este nivel
    private void spawnAllEnemies() {
        // spawnChicos must run before spawnChicas, because chicas use chicoFrameCounts, which only
        // spawnChicos fills.
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
        spawnCacerolas();
        spawnMomias();

    }

    private void loadMap() {
        // Shape helpers are initialised here and disposed at the end, so every body-creation call
        // must stay between the two. Only stopsTag gets true as the last argument, and the
        // moving-platform stops are built from polylines rather than rectangles.
        MapPhysics.initShapes();
        //Cuerpos de colision de cada capa del mapa
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.groundTag,
                ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag,
                ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.platformsTag,
                ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ceilingTag,
                ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightColumnTag,
                ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopsTag,
                ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag,
                ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag,
                ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag,
                ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.columnTopStopTag,
                ZombieGame.columnTopStopTag, false);
        MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.movingPlatformStopsTag,
                ZombieGame.movingPlatformStopsTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Both tornillo objects get bounds 0 and 0 and the direction izquierda. Only their pixel
     * offsets differ: 14 and 5 for the first, 16 and 1 for the second.
     */
    private void spawnTornillos() {
        tornilloFrameCounts[0] = 6;
        tornilloFrameCounts[1] = 12;
        TextureRegion walkRegion = new TextureRegion(spritesheet2Texture, 0, 0, 1024, 171);
        TextureRegion walkRegion2 = new TextureRegion(spritesheet2Texture, 0, 171, 1024, 85);
        tornilloFrames[0] = walkRegion;
        tornilloFrames[1] = walkRegion2;
        //Obtengo los objetos del mapa segun su nombre
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombietornillos1")) {
                float spawnX = ((((float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float spawnY = ((((float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                addEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0, 0,
                        "izquierda", tornilloFrames, false, "tornillos", zombieSpeed, tornilloFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombietornillos2")) {
                float spawnX = ((((float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit);
                float spawnY = ((((float) object.getProperties().get("y")) + 1) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                addEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0, 0,
                        "izquierda", tornilloFrames, false, "tornillos", zombieSpeed, tornilloFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }

        }
    }

    //Crea un enemigo, lo nombra segun su tipo y lo agrega a la lista y al stage
    private void addEnemy(World world, Player player,
            CollisionListener contactHandler, Vector2 position, boolean dir,
            float left_bound, float right_bound, String status, TextureRegion[] gifs, boolean en, String type, float wid,int[] fc, boolean ca) {

        // Crear nuevo actor Enemy
        currentZombie = new Enemy(assets, stage, world, player, contactHandler, position, left_bound, right_bound, status, gifs, en, wid, fc, ca, type);
        // El nombre del enemigo es su tipo
        currentZombie.setName(type);

        // The type string becomes the actor name, which convertDeadToCorpses and reviveCorpses
        // later compare to choose regions and frames. Cooldowns come from cerebroValue and
        // cacerolaValue, so callers must set those fields before the call; enemies of other types
        // are given neither.
        if (type.equals("cerebro")) {
            currentZombie.setBrainCooldown(cerebroValue);
        }
        if (type.equals("cacerola")) {
            currentZombie.setPanCooldown(cacerolaValue);
        }

        // The enemy is tracked both in zombies and on the stage, so its later removal has to touch
        // both.
        zombies.add(currentZombie);
        stage.addActor(currentZombie);

    }

    //Si el jugador ha muerto, reinicia el nivel o, sin vidas, pasa a la pantalla de fin de juego
    private void checkPlayerDeath() {
        // For every frame the hurt flag is set, the player is paused and put into the dying state;
        // a life is taken only once the Player reports dead. Both outcomes release audio and
        // dispose this screen before switching, and render then sees ended and returns.
        if (contactHandler.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                //Sin vidas, fin del juego
                if (player.getLives() == 0) {
                    // On game over the player's static lives count is set back to the
                    // game-wide value, so the next run does not inherit this level's value.
                    Player.lives = ZombieGame.initialLives;
                    // Audio is stopped and the boss track unloaded before dispose tears down the
                    // stage and the world.
                    releaseAudio();
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                    //Si quedan vidas, se reinicia el nivel
                } else {
                    if(calabazaMusic.isPlaying()){
                    calabazaMusic.stop();
                    }
                   releaseAudio();
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    // A new instance restarts the scene from scratch: its constructor zeroes
                    // groupIndex and rebuilds the map and world, and loadSounds reloads the boss
                    // track that releaseAudio unloaded.
                    game.setScreen(new Level32Screen2(game));
                }

            }
        }

    }

    /**
     * Fetches the already-loaded sheets, sets their filtering and cuts the fixed corpse regions
     * that convertDeadToCorpses uses. The enemy animation regions are cut separately by each spawn
     * method.
     */
    private void loadTextures() {
// Obtener las texturas ya cargadas en el AssetManager
        spritesheetTexture = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spritesheet2Texture = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spritesheet3Texture = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        spritesheet3bisTexture = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        ninjaTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        platformTexture = assets.get("gfx/plataformas/spritesheet.png", Texture.class);
//Filtro lineal para suavizar el escalado
        spritesheetTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet2Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3bisTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        platformTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
// Cargar el bundle de localización para los textos del juego
        textBundle = this.assets.get("location/bundle", I18NBundle.class);
//Regiones de los cuerpos de cada tipo de zombi
        chicaStandRegion = new TextureRegion(spritesheetTexture, 0, 533, 128, 128);
        chicaWalkRegion = new TextureRegion(spritesheetTexture, 0, 533, 256, 128);
        chicoStandRegion = new TextureRegion(spritesheetTexture, 0, 405, 128, 128);
        chicoWalkRegion = new TextureRegion(spritesheetTexture, 0, 405, 256, 128);
        tornilloStandRegion = new TextureRegion(spritesheet2Texture, 0, 640, 128, 128);
        cerebroStandRegion2 = new TextureRegion(spritesheet2Texture, 0, 640, 256, 128);
        cerebroFrame2 = new TextureRegion(spritesheet2Texture, 256, 640, 128, 128);
        cerebroWalkRegion2 = new TextureRegion(spritesheet2Texture, 256, 640, 256, 128);
        cacerolaCorpseRegion = new TextureRegion(spritesheet3Texture, 0, 762, 128, 128);
        cacerolaWalkRegion = new TextureRegion(spritesheet3Texture, 0, 762, 256, 128);
        momiaCorpseRegion1 = new TextureRegion(spritesheet3Texture, 256, 762, 128, 128);
        momiaCorpseRegion2 = new TextureRegion(spritesheet3Texture, 256, 762, 256, 128);

        chicoJumpRegion = new TextureRegion(spritesheetTexture, 0, 661, 128, 128);
        chicaRunRegion = new TextureRegion(spritesheetTexture, 128, 661, 128, 128);
        tornilloCorpseRegion = new TextureRegion(spritesheet2Texture, 0, 768, 128, 128);
        cerebroCorpseRegion2 = new TextureRegion(spritesheet2Texture, 128, 768, 128, 128);
        cacerolaCorpseRegion2 = new TextureRegion(spritesheet3Texture, 0, 890, 128, 128);
        momiaCorpseRegion = new TextureRegion(spritesheet3Texture, 128, 890, 128, 128);
    }

    private void createStage() {
        // Cargar el skin de la interfaz
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // StretchViewport keeps an 800 by 928 virtual area and stretches it to fill the window, so
        // a window of a different aspect ratio distorts the image instead of showing bars.
        stage = new PauseSceneStage(this, new StretchViewport(800, 928));

    }

    /**
     * Chicas reuse chicoFrameCounts, which spawnChicos filled earlier. Both objects get bounds 0
     * and 0; the second faces derecha and uses offsets 16 and 1 instead of 14 and 5.
     */
    private void spawnChicas() {
        TextureRegion walkRegion = new TextureRegion(spritesheetTexture, 0, 206, 1024, 71);
        TextureRegion walkRegion2 = new TextureRegion(spritesheetTexture, 0, 277, 1024, 128);
        chicaFrames[0] = walkRegion;
        chicaFrames[1] = walkRegion2;

        // Busca la capa de objetos del tilemap y pasa la posicion de cada zombi a unidades del mundo
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                float spawnX = ((((float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float spawnY = ((((float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                addEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0, 0,
                        "izquierda", chicaFrames, false, "chica", zombieSpeed, chicoFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechica2")) {
                float spawnX = ((((float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit);
                float spawnY = ((((float) object.getProperties().get("y")) + 1) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                addEnemy(physicsWorld, player, contactHandler, spawnPosition, true, 0, 0,
                        "derecha", chicaFrames, false, "chica", zombieSpeed, chicoFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }

        }

    }

    private void stepPhysics() {
// Agregar el tiempo transcurrido (limitado a 0.25 s) al temporizador acumulado
        float deltaTime = Gdx.graphics.getDeltaTime();
        // Capping the added delta at 0.25 s limits catch-up to about 15 steps after a stall, where
        // a 1 s stall would otherwise need 60 steps in a single frame.
        stateTime += Math.min(deltaTime, 0.25f);

// Paso fijo de 1/60 s
        while (stateTime >= 0.016666668f) {
            // Example: a frame delta of 0.04 s runs two steps and leaves about 0.0067 s for the
            // next frame. Each step uses 6 velocity iterations and 2 position iterations.
            stateTime -= 0.016666668f;
// decirle a Box2D que haga un paso
            physicsWorld.step(0.016666668f, 6, 2);
        }
    }

    /**
     * Besides the player, this cuts the regions later used for the boss, the coffins and the
     * moving platform, so spawnPlatforms, spawnBoss and spawnCoffins depend on it having run.
     */
    private void createPlayer() {
        player = null;
        // Regiones del jugador, del jefe, de los ataudes y de la plataforma
        TextureRegion walkRegion = new TextureRegion(ninjaTexture, 0, 0, 768, 64);
        TextureRegion walkRegion2 = new TextureRegion(ninjaTexture, 0, 64, 512, 64);
        TextureRegion walkRegion3 = new TextureRegion(ninjaTexture, 0, 128, 512, 64);
        TextureRegion walkRegion4 = new TextureRegion(ninjaTexture, 0, 192, 256, 64);
        TextureRegion walkRegion5 = new TextureRegion(ninjaTexture, 0, 576, 512, 64);
        TextureRegion walkRegion6 = new TextureRegion(ninjaTexture, 0, 256, 64, 64);
        bossRegion = new TextureRegion(ninjaTexture, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaTexture, 0, 448, 64, 64);
        coffinRegion2 = new TextureRegion(ninjaTexture, 0, 512, 64, 64);
        platformRegion = new TextureRegion(platformTexture, 0, 288, 128, 32);

// Agregar frames al framesList
        playerFrames = new TextureRegion[7];
        playerFrames[0] = walkRegion4;
        playerFrames[1] = walkRegion;
        playerFrames[2] = walkRegion2;
        playerFrames[3] = walkRegion3;
        playerFrames[4] = walkRegion6;
        // Index 5 of playerFrames is not assigned and stays null.
        playerFrames[6] = walkRegion5;
//Posicion inicial del jugador
        Vector2 startPosition = new Vector2(1.28f, 3.08f);
        // The Player needs the world, the contact listener, the stage and the controls, so
        // createMapAndWorld must have run first; the start position is 1.28, 3.08 in world units.
        player = new Player(physicsWorld, contactHandler, stage, playerFrames, startPosition, true, controls, false, assets);
        stage.addActor(player);

    }

    /**
     * Creates the Hud with the saved score, loads the TMX map and its renderer, prepares the debug
     * renderer, and creates the world with its contact listener. Everything built later depends on
     * these objects.
     */
    private void createMapAndWorld() {
        //Crea el Hud con los controles
        controls = new Hud(stage, assets, levelKey, Hud.loadScore(), ninjaTexture);
// Carga el mapa
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);

// Rederer del mapa para facilitar el dibujo
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
// Matriz de la camara escalada a unidades del mundo
        mapMatrix = new Matrix4(stage.getCamera().combined);
        // Scaling by pixelsPerUnit makes this matrix turn world units back into map pixels.
        mapMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);
//Renderer
        debugRenderer = new Box2DDebugRenderer();
// Color del border
        debugRenderer.SHAPE_STATIC.set(1f, 0, 0, 1);

        // Mundo con gravedad de -10 en el eje Y
        physicsWorld = new World(new Vector2(0, -10), true);
        // The listener is attached before any body exists, so the contacts of the player, the
        // enemies and the map bodies all reach it.
        contactHandler = new CollisionListener();
        physicsWorld.setContactListener(contactHandler);

    }

    /**
     * Fills chicoFrameCounts with 15 and 10, which spawnChicas reuses. The first chico gets bounds
     * 0.6 to spawnX. The second gets bounds 8 - 0.64 = 7.36 to spawnX, faces derecha, and uses
     * offsets 16 and 16.
     */
    private void spawnChicos() {
        chicoFrameCounts[0] = 15;
        chicoFrameCounts[1] = 10;
        TextureRegion walkRegion = new TextureRegion(spritesheetTexture, 0, 0, 1024, 82);
        TextureRegion walkRegion2 = new TextureRegion(spritesheetTexture, 0, 82, 1024, 124);
        chicoFrames[0] = walkRegion;
        chicoFrames[1] = walkRegion2;

        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechico1")) {
                float spawnX = ((((float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float spawnY = ((((float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);

                addEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0.6f, spawnX,
                        "izquierda", chicoFrames, false, "chico", zombieSpeed, chicoFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiechico2")) {
                float spawnX = ((((float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit);
                float spawnY = ((((float) object.getProperties().get("y")) + 16) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                addEnemy(physicsWorld, player, contactHandler, spawnPosition, true, 8 - 0.64f, spawnX,
                        "derecha", chicoFrames, false, "chico", zombieSpeed, chicoFrameCounts, false);

                spawnPoints.add(spawnPosition);
            }

        }

    }

    /**
     * Keeps the player within x from 0 to 8 and above y = 1.4 by teleporting. A body below 1.4
     * reappears at y = 8.5 with vertical speed -0.6 and its horizontal speed kept. Leaving at x <
     * 0 or x > 8 wraps to the opposite edge with the velocity unchanged. Because x = 8 itself does
     * not pass the right-edge test, a body just wrapped from the left is not sent back in the same
     * call.
     */
    private void keepPlayerInBounds() {
        Vector2 v = Vector2.Zero;
        //Todo en unidades de BOX2D
        // Si el personaje cae por abajo, reaparece arriba
        if (player.getBodyY() < 1.4f) {

            Vector2 p = player.getBody().getPosition();
            p.y = 8.5f;
            // setTransform always writes angle 0, so any rotation of the body is reset on each
            // teleport.
            player.getBody().setTransform(p.x, p.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // Si sale por el borde izquierdo, aparece por el derecho
        if (player.getBodyX() < 0) {
            Vector2 p = player.getBody().getPosition();
            p.x = 8;
            player.getBody().setTransform(p.x, p.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);

        }

        // Si sale por el borde derecho, aparece por el izquierdo
        if (player.getBodyX() > 8) {
            Vector2 p = player.getBody().getPosition();
            p.x = 0;
            player.getBody().setTransform(p.x, p.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);

        }

        //Los enemigos tambien pueden caer por abajo del mapa; se corrige uno por frame
        Iterator<Enemy> zombieIterator = zombies.iterator();
        while (zombieIterator.hasNext()) {
            Enemy zombie = zombieIterator.next();
            Vector2 p = zombie.getBody().getPosition();
            if (p.y < 1.4f) {
                p.y = 8.5f;
                zombie.getBody().setTransform(p.x, p.y, 0);
                // The moved enemy keeps its horizontal speed and gets vertical speed -zombieSpeed,
                // that is -1.5.
                zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -zombieSpeed);
                break;

            }

        }

    }

    //Carga los sonidos y la musica solo si no estan cargados
    private void loadSounds() {
                // Each missing file is queued and finishLoading blocks until it is ready, so the
                // get calls below never request an asset that is not loaded.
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

        // Both tracks loop; levelMusic starts in show and calabazaMusic in spawnBoss.
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
       levelMusic.setLooping(true);
         calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
       calabazaMusic.setLooping(true);
     
   }
   
  /**
   * Stops whichever track is playing, then unloads only the boss track; the level track stays
   * loaded in the asset manager.
   */
  final void  releaseAudio() {
        if ( levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (calabazaMusic.isPlaying()) {
           calabazaMusic.stop();
        }
        assets.unload("sounds/music/calabaza.ogg");
   
}

    /**
     * Every ProjectileActor that reports a hit is destroyed now and leaves the stage on the next
     * stage.act, following the same deferred pattern as the projectiles in removeFinishedEnemies.
     */
    private void removeDoneEffects() {
        //Elimina los ProjectileActor que ya impactaron
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ProjectileActor) {
                if (((ProjectileActor) actor).isHit()) {
                    ((ProjectileActor) actor).destroy();

                    //Elimino el actor despues
                    actor.addAction(Actions.removeActor());

                }
            }

        }

    }

    /**
     * The first object gets cooldown 150 and bounds spawnX - 2.25 to spawnX; the second gets
     * cooldown 250 and bounds 0.6 to spawnX. cacerolaValue is set just before each addEnemy call
     * because addEnemy reads it.
     */
    private void spawnCacerolas() {

        cacerolaFrameCounts[0] = 6;
        cacerolaFrameCounts[1] = 14;
        cacerolaFrameCounts[2] = 8;

        TextureRegion walkRegion = new TextureRegion(spritesheet3Texture, 0, 0, 1024, 171);
        TextureRegion walkRegion2 = new TextureRegion(spritesheet3Texture, 0, 171, 1024, 73);
        TextureRegion attackRegion = new TextureRegion(spritesheet3Texture, 0, 244, 1024, 128);
        TextureRegion attackRegion2 = new TextureRegion(spritesheet3Texture, 512, 762, 178, 128);
        TextureRegion attackRegion3 = new TextureRegion(spritesheet3Texture, 690, 762, 114, 128);
        cacerolaFrames[0] = walkRegion;
        cacerolaFrames[1] = walkRegion2;
        cacerolaFrames[2] = attackRegion;
        cacerolaFrames[3] = attackRegion2;
        cacerolaFrames[4] = attackRegion3;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (object.getName().equals("zombiecacerola1")) {
                float spawnX = ((((float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float spawnY = ((((float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                cacerolaValue = 150;
                addEnemy(physicsWorld, player, contactHandler, spawnPosition, false, spawnX - 2.25f, spawnX,
                        "izquierda", cacerolaFrames, false, "cacerola", zombieSpeed, cacerolaFrameCounts, false);

                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecacerola2")) {
                float spawnX = ((((float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float spawnY = ((((float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                cacerolaValue = 250;
                addEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0.6f, spawnX,
                        "izquierda", cacerolaFrames, false, "cacerola", zombieSpeed, cacerolaFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }

        }

    }

    /**
     * The mummy attack frames come from two sheets, spritesheet3bis and spritesheet3. The first
     * mummy gets speed -zombieSpeed facing izquierda; the second gets +zombieSpeed facing derecha.
     */
    private void spawnMomias() {

        momiaFrameCounts[0] = 6;
        momiaFrameCounts[1] = 14;
        momiaFrameCounts[2] = 8;
        momiaFrameCounts[3] = 8;
        TextureRegion walkRegion = new TextureRegion(spritesheet3Texture, 0, 372, 1024, 171);
        TextureRegion walkRegion2 = new TextureRegion(spritesheet3Texture, 0, 543, 1024, 73);
        //Sprite sheet 3-bis
        TextureRegion attackRegion = new TextureRegion(spritesheet3bisTexture, 0, 0, 1024, 128);
        TextureRegion attackRegion2 = new TextureRegion(spritesheet3Texture, 0, 616, 1024, 128);
        momiaFrames[0] = walkRegion;
        momiaFrames[1] = walkRegion2;
        momiaFrames[2] = attackRegion;
        momiaFrames[3] = attackRegion2;

        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiemomia1")) {
                float spawnX = ((((float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float spawnY = ((((float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                addEnemy(physicsWorld, player, contactHandler, spawnPosition, false, 0, 0,
                        "izquierda", momiaFrames, false, "momia", -zombieSpeed, momiaFrameCounts, false);
                // The same Vector2 passed to addEnemy is then raised by 2.56 and stored, so a
                // mummy's coffin point lies 2.56 world units above the position passed at its
                // creation.
                spawnPosition.y = spawnPosition.y + 2.56f;
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiemomia2")) {
                float spawnX = ((((float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float spawnY = ((((float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                addEnemy(physicsWorld, player, contactHandler, spawnPosition, true, 0, 0,
                        "derecha", momiaFrames, false, "momia", zombieSpeed, momiaFrameCounts, false);
                spawnPosition.y = spawnPosition.y + 2.56f;
                spawnPoints.add(spawnPosition);
            }

        }

    }

    /**
     * On each call, every coffin with hit set is launched and marked caught. The first such coffin
     * that is also dead is destroyed, queued for removal and counted, and the loop then stops.
     * Removing it from the list after the loop avoids changing coffins while the iterator walks
     * it, and limits removal to one coffin per frame.
     */
    public void updateCoffins() {
        Iterator<Coffin> iterator = coffins.iterator(); // Obtener el iterador
        Coffin coffinToRemove = null;
        while (iterator.hasNext()) {
            Coffin eachCoffin = iterator.next();
            if (eachCoffin.hit) {
                eachCoffin.launch();
                eachCoffin.caught = true;
                // Si el ataud expiro, marcarlo para eliminacion y salir del bucle
                if (eachCoffin.dead) {
                    eachCoffin.destroy();
                    eachCoffin.addAction(Actions.removeActor());
                    coffinToRemove = eachCoffin;

                    // Incrementar el contador de ataudes destruidos
                    destroyedCoffins++;
                    break;
                }
            }
        }

        // Eliminar el ataud si fue marcado
        if (coffinToRemove != null) {
            coffins.remove(coffinToRemove);

        }

    }

    /**
     * Turns at most one revived corpse per frame back into a free-moving Enemy at the corpse's
     * body position. Corpses skipped for being not revived or finished have finished cleared. A
     * corpse that updateLevelState marks finished earlier in the same frame is therefore skipped
     * once, and it is marked again next frame if it is still pending removal.
     */
    public void reviveCorpses() {

        ZombieActor corpseToRemove = null;

        for (ZombieActor z : corpses) {
            if (!z.revived || z.finished) {
                z.finished = false;
                continue;

            }
            // The position is read before removeBody, because the new enemy is created where the
            // corpse's body was.
            Vector2 p = z.getBody().getPosition();
//Eliminando el cuerpo y el actor de la corpse
            z.removeBody();
            // remove detaches the actor at once rather than through a queued action; the list
            // being iterated here is corpses, not the stage.
            z.remove();
            // The chain of name comparisons picks frames, speed and flags by type. Every rebuilt
            // enemy gets bounds 0 and 0, status movimientolibre and true for the en argument.
            // Momia gets speed 1.5, chica gets speed 0 and true for the last flag, and every other
            // type gets speed 1.
            if (z.getName().compareTo("chica") != 0) {
                if (z.getName().compareTo("chico") != 0) {
                    if (z.getName().compareTo("tornillos") != 0) {
                        if (z.getName().compareTo("cerebro") != 0) {
                            if (z.getName().compareTo("cacerola") != 0) {
                                if (z.getName().compareTo("momia") == 0) {
                                    lastSpawnedType = "momia";

                                    currentZombie = new Enemy(assets, stage, physicsWorld, player, contactHandler, p, 0, 0, "movimientolibre", momiaFrames, true, 1.5f, momiaFrameCounts, false, lastSpawnedType);

                                    currentZombie.setName("momia");

                                }
                            } else {
                                lastSpawnedType = "cacerola";

                                currentZombie = new Enemy(assets, stage, physicsWorld, player, contactHandler, p, 0, 0, "movimientolibre", cacerolaFrames, true, 1, cacerolaFrameCounts, false, lastSpawnedType);

                                currentZombie.setName("cacerola");
                                int value;
                                // The cooldown is picked from 150, 200 or 250 using randomInt(1,
                                // 3); any other result falls back to 150. The cerebro branch below
                                // does the same for the brain cooldown.
                                int n = currentZombie.randomInt(1, 3);
                                switch (n) {
                                    case 1:
                                        value = 150;
                                        break;
                                    case 2:
                                        value = 200;
                                        break;
                                    case 3:
                                        value = 250;
                                        break;
                                    default:
                                        value = 150; // Valor por defecto
                                        break;
                                }
                                currentZombie.setPanCooldown(value);
                            }
                        } else {
                            lastSpawnedType = "cerebro";

                            currentZombie = new Enemy(assets, stage, physicsWorld, player, contactHandler, p, 0, 0, "movimientolibre", cerebroFrames, true, 1, cerebroFrameCounts, false, lastSpawnedType);

                            currentZombie.setName("cerebro");
                            int value;
                            int n = currentZombie.randomInt(1, 3);
                            switch (n) {
                                case 1:
                                    value = 150;
                                    break;
                                case 2:
                                    value = 200;
                                    break;
                                case 3:
                                    value = 250;
                                    break;
                                default:
                                    value = 150; // Valor por defecto
                                    break;
                            }
                            currentZombie.setBrainCooldown(value);
                        }
                    } else {
                        lastSpawnedType = "tornillos";

                        currentZombie = new Enemy(assets, stage, physicsWorld, player, contactHandler, p, 0, 0, "movimientolibre", tornilloFrames, true, 1, tornilloFrameCounts, false, lastSpawnedType);
                        currentZombie.setName("tornillos");

                    }
                } else {
                    lastSpawnedType = "chico";

                    currentZombie = new Enemy(assets, stage, physicsWorld, player, contactHandler, p, 0, 0, "movimientolibre", chicoFrames, true, 1, chicoFrameCounts, false, lastSpawnedType);

                    currentZombie.setName("chico");

                }
            } else {

                lastSpawnedType = "chica";

                currentZombie = new Enemy(assets, stage, physicsWorld, player, contactHandler, p, 0, 0, "movimientolibre", chicaFrames, true, 0, chicoFrameCounts, true, lastSpawnedType);

                currentZombie.setName("chica");

            }
//Enemigo revivido
            zombies.add(currentZombie);
            stage.addActor(currentZombie);

            corpseToRemove = z;
            // The corpse is recorded and the loop exits, so the list is not changed during
            // iteration; the corpse is removed after the loop.
            break;

        }

// Eliminar el cuerpo si fue marcado
        if (corpseToRemove != null) {
            corpses.remove(corpseToRemove);

        }

    }

    /**
     * Tears down the map, renderers, skin and controls first. It then releases the bodies of the
     * player, the boss, the platform and the enemies, and destroys the coffins, before
     * physicsWorld.dispose. Actors are queued for removal before the stage is disposed. ended is
     * set so that render stops right after the call that disposed the screen.
     */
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
        uiSkin.dispose();
        debugRenderer.dispose();
if(player!=null){
       player.destroyBody();
}
 
        if (bossActor != null) {
            bossActor.removeBody();
        }
               if (platform != null) {
            platform.removeBody();
        }
        for (Enemy zombie : zombies) {
            zombie.destroyBody();
        }
        for (Coffin coffin : coffins) {
            coffin.destroy();
        }

        if (hud != null) {
            hud.destroy();
        }
        // Actor removal is queued as actions, and stage.dispose then clears the stage.
        for (Actor a : stage.getActors()) {
            a.addAction(Actions.removeActor());
        }
        stage.dispose();
        physicsWorld.dispose();
        ended = true;
         switch (Gdx.app.getType()) {
            case Android:
                // Only Android builds submit the current Hud score through ZombieGame.services;
                // every other application type skips this.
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
     * Each frame runs in this order: input, fixed-step physics, stage.act (which also runs queued
     * removals), the map and then the stage are drawn, the death check, and the bounds wrapping.
     * The enemy and coffin life cycle then runs only while the player is not dying, followed by
     * projectile and effect cleanup. Each early return follows a call that may have disposed the
     * screen.
     */
    @Override
    public void render(float delta) {
        super.render(delta);

        // Counted once per render call, including frames in which the player is dying.
        elapsedFrames++;

        // Look for key pressed logic
        handleInput();

        // Do a physics step
        stepPhysics();

        //Call act on every actor in the stage
        stage.act();

        //Update Tiles map renderer
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        // The map is drawn before stage.draw, so actors appear on top of the tiles.
        mapRenderer.render();

        // Draw the stage
        stage.draw();

        // Validate player death
        checkPlayerDeath();
        if (ended) return;

        keepPlayerInBounds();

        if (!player.isDying()) {
            //Convierte los enemigos muertos en cuerpos
            convertDeadToCorpses();
            //Actualiza los cuerpos y el estado del nivel
            updateLevelState();
            // updateLevelState may have disposed this screen on completing the scene; the
            // remaining steps would then run on disposed objects.
            if (ended) return;
            //Revive los cuerpos marcados
            reviveCorpses();
            spawnBoss();

        }
     
        // Verify bullets bounds
        removeFinishedEnemies();
        //Remove finished effects
        removeDoneEffects();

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
     * First handles corpses pending removal: each one, up to the first that was hit by pang, is
     * destroyed and marked finished on every frame it is pending. That first pang-hit corpse also
     * loses its body, is queued for removal and leaves the list. Then, once groupIndex equals
     * killTarget, the method clears the boss and runs spawnCoffins every frame.
     */
    public void updateLevelState() {
          ZombieActor corpseToRemove = null;
        for (ZombieActor z : corpses) {
            if (z.pendingRemoval) {

                z.destroy();
                z.finished = true;
                //Eliminar el actor si fue alcanzado por el pang
                if (z.hitByPang) {
                    z.removeBody();
                    z.addAction(Actions.removeActor());
                    corpseToRemove = z;
                    break;
                }
            }
        }
        // Eliminar el cuerpo si fue marcado
        if (corpseToRemove != null) {
            corpses.remove(corpseToRemove);

        }
        if (ZombieActor.groupIndex==killTarget){
        // The boss is cleared only here, so a boss still alive when groupIndex reaches 7
        // disappears along with its music.
        if (bossActor != null) {
                   bossActor.removeBody();
                    bossActor.addAction(Actions.removeActor());
                bossActor=null;
                    if(calabazaMusic.isPlaying()){
                    calabazaMusic.stop();
                    }
        }
                spawnCoffins();
      
                //Pasa al siguiente nivel si se agota el tiempo o se destruyen todos los ataudes
                if (elapsedFrames > nextLevelTime || destroyedCoffins == killTarget) {
                     // Both tracks are stopped and the screen is disposed before the loading
                     // screen for nextLevelKey takes over; render returns right after, because
                     // dispose has set ended. Example: with 7 coffins destroyed, or at frame 1501
                     // of the coffin phase, this branch runs.
                     if(finished!=true){
                    if(calabazaMusic.isPlaying()){
                    calabazaMusic.stop();
                    }               
                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }
                              dispose();
                     if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new LoadingScreen(game, nextLevelKey));

                    }
                } 
               
             
            
        }
         
  
        }

    
    /**
     * Music starts here rather than in the constructor, so it plays once the screen becomes
     * current. The stage receives all input, and the back key is caught instead of triggering its
     * default behaviour.
     */
    @Override
    public void show() {
        super.show();
// El stage recibe la entrada
        Gdx.input.setInputProcessor(stage);
// Captura la tecla atras
        Gdx.input.setCatchBackKey(true);

        levelMusic.play();

    }

    /**
     * Turns the first disabled enemy into a ZombieActor corpse at its body position, using its
     * type's corpse regions and the arguments 6 and 1.5 for every type. After it leaves zombies,
     * every remaining enemy has disabled cleared. At most one enemy therefore becomes a corpse per
     * frame, and any other enemy disabled in the same frame is re-enabled rather than converted.
     */
    public void convertDeadToCorpses() {
        Iterator<Enemy> iterator = zombies.iterator(); // Obtener el iterador
        //Convierte el primer enemigo desactivado en cuerpo
        Enemy enemyToRemove = null;

        while (iterator.hasNext()) {
            Enemy eachZombie = iterator.next();
            if (eachZombie.disabled) {
                // The position is read before destroyBody, because the corpse is created where the
                // enemy's body was.
                Vector2 p = eachZombie.getBody().getPosition();

                //Destruye el zombi y crea su cuerpo con las regiones de su tipo
                eachZombie.destroyBody();
                eachZombie.addAction(Actions.removeActor());
                if (eachZombie.getName().compareTo("chica") != 0) {
                    if (eachZombie.getName().compareTo("chico") != 0) {
                        if (eachZombie.getName().compareTo("tornillos") != 0) {
                            if (eachZombie.getName().compareTo("cerebro") != 0) {
                                if (eachZombie.getName().compareTo("cacerola") != 0) {
                                    if (eachZombie.getName().compareTo("momia") == 0) {
                                        corpseActor = new ZombieActor(physicsWorld, contactHandler, p, momiaCorpseRegion1, momiaCorpseRegion2, momiaCorpseRegion, assets, 6, 1.5f);
                                        corpseActor.setName("momia");
                                    }

                                } else {
                                    corpseActor = new ZombieActor(physicsWorld, contactHandler, p, cacerolaCorpseRegion, cacerolaWalkRegion, cacerolaCorpseRegion2, assets, 6, 1.5f);
                                    corpseActor.setName("cacerola");

                                }

                            } else {
                                corpseActor = new ZombieActor(physicsWorld, contactHandler, p, cerebroFrame2, cerebroWalkRegion2, cerebroCorpseRegion2, assets, 6, 1.5f);
                                corpseActor.setName("cerebro");
                            }
                        } else {
                            corpseActor = new ZombieActor(physicsWorld, contactHandler, p, tornilloStandRegion, cerebroStandRegion2, tornilloCorpseRegion, assets, 6, 1.5f);
                            corpseActor.setName("tornillos");
                        }
                    } else {
                        corpseActor = new ZombieActor(physicsWorld, contactHandler, p, chicoStandRegion, chicoWalkRegion, chicoJumpRegion, assets, 6, 1.5f);
                        corpseActor.setName("chico");
                    }
                } else {
                    corpseActor = new ZombieActor(physicsWorld, contactHandler, p, chicaStandRegion, chicaWalkRegion, chicaRunRegion, assets, 6, 1.5f);
                    corpseActor.setName("chica");

                }

                // The corpse is tracked in corpses and on the stage, so reviveCorpses and
                // updateLevelState can find it later.
                corpses.add(corpseActor);
                stage.addActor(corpseActor);

                enemyToRemove = eachZombie;

                // Quitar el enemigo y reactivar a los demas
                if (enemyToRemove != null) {
                    zombies.remove(enemyToRemove);
                   
                    for (Enemy zombie : zombies) {
                        zombie.disabled = false;

                    }
                                   // The loop exits right after zombies.remove, so the iterator
                                   // never calls next on the changed list, which would throw
                                   // ConcurrentModificationException.
                                   break;
                }

            }

        }

    }
}
