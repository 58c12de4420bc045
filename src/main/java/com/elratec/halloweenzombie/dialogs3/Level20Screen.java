/*
 * Runs one playable level: it builds a Box2D world from a tiled map, places the player, three
 * moving platforms and five starting enemies, then each render reads the controls, steps physics,
 * draws, and applies the level rules. The constructor order matters: createStage comes before
 * createWorld because the controls and the transform use the stage; createWorld supplies world,
 * controls and contactHandler; createPlayer also builds the platform and coffin regions. A
 * disabled enemy becomes a ZombieActor in freedCharacters, and if that actor revives it turns back
 * into an enemy. When ZombieActor.groupIndex reaches maxState, coffins appear and the screen moves
 * to the next level; a dead player either rebuilds this screen or ends the game.
 */
package com.elratec.halloweenzombie.dialogs3;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Hud;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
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
 * Relies on BaseScreen for the game reference and the disposed flag checked in render after any
 * step that may dispose this screen.
 */
public class Level20Screen extends BaseScreen {

    Skin skin;
    /**
     * Nombre del personaje liberado que vuelve a ser enemigo.
     */
    private String currentName = "";
    I18NBundle bundle;
    /**
     * Control HUD, distinct from the actor Hud in the hud field; it is created in createWorld,
     * passed to the Player, and polled in handleInput.
     */
    private com.elratec.halloweenzombie.control.Hud controls;
    /**
     * Null until spawnBonus creates it, and set back to null when ZombieActor.groupIndex reaches
     * maxState in updateFreedCharacters.
     */
    public Boss bonus = null;
    private TextureRegion coffinRegion;
    private Sound shotSound;
    /**anima la plataforma movible del nivel*/
    private MovingPlatform platform;
    /**
     * Passed to the control HUD when it is created in createWorld.
     */
    private final String levelId = "20 1-2";
    private final String mapPath = "gfx/tmx/level20/level20_1.tmx";
    /**
     * Handed to LoadingScreen when the level ends in updateFreedCharacters.
     */
    private final String nextLevelName = "level20_2";
    /**
     * Passed to every Coffin constructor in spawnCoffins.
     */
    private final String coffinName = "ataud";
    //Mientras menor, sea más rápida la transición al siguiente nivel.
    private final int transitionThreshold = 1500;
    //Mientras menor, antes aparece el bonus.
    private final int bonusScoreThreshold = 5000;
    // Estado máximo de chicos y chicas.
    private final int maxState = 5;
    /**
     * Given to every ZombieActor created in freeNextEnemy.
     */
    private final float spawnDelay = 6f;
    /**
     * Used by the initial enemies and freed characters; the platforms move at a third of it, 1.5 /
     * 3 = 0.5.
     */
    private final float pathSpeed = 1.5f; // Velocidad de los zombis.
    /**
     * Player start position in world units, used by createPlayer.
     */
    private final float playerStartX = 0.7f;
    private final float playerStartY = 2.7f;
    /**
     * Reassigned for each platform in createPlatforms, so after construction it holds the last
     * platform's position.
     */
    private Vector2 platformPosition;
    /**Cantidad de frames transcurridos.*/
    private int elapsedFrames = 0;
    /**
     * Incremented in updateCoffins each time a coffin is removed as dead; when it equals maxState
     * the level ends.
     */
    private int coffinsOpened = 0;
    public Stage stage;
    /**
     * Matrices que han sido transformadas de acuerdo a la escala.
     */
    private Matrix4 transform;
    private Texture ninjaTexture;
    private Texture spriteSheet;
    private Texture spriteSheet2;
    private Texture platformSheet;
    private TmxMapLoader mapLoader;
    private boolean playMusic = false;
    Music levelMusic;
    private Music pumpkinMusic;
    private World world;
    /**
     * Active enemies; spawnEnemy and convertFreedToEnemies add to it, and freeNextEnemy removes
     * the enemy it turns into a freed character.
     */
    private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
    /**
     * Characters released from disabled enemies; each either revives into an enemy or is removed
     * once hit.
     */
    private LinkedList<ZombieActor> freedCharacters = new LinkedList<ZombieActor>();
    public Player player;
    /**
     * Filled with the five starting positions in spawnInitialEnemies; spawnCoffins builds one
     * coffin per entry.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    /**
     * Reused by spawnInitialEnemies; each step assigns a new Vector2, so the entries in
     * spawnPoints are separate objects.
     */
    private Vector2 spawnPosition;
    /**
     * Unsimulated time carried between renders by updatePhysics.
     */
    private float accumulator = 0f;
    private TextureRegion tornilloRegion;
    private TextureRegion tornilloDeathRegion;
    private TextureRegion bonusRegion;
    private TextureRegion tornilloWideRegion;
    private TextureRegion chicaRegion;
    private TextureRegion chicoRegion;
    /*Regiones se usan para convertir al zombi en chico o chica.*/
    private TextureRegion chicaRegion2;
    private TextureRegion chicoRegion2;
    private TextureRegion chicaWideRegion;
    private TextureRegion platformRegion;
    private TextureRegion coffinOpenRegion;
    /**
     * Two-frame arrays handed to Enemy; the kid arrays are filled in spawnInitialEnemies.
     */
    private TextureRegion chicoFrames[] = new TextureRegion[2];
    private TextureRegion chicaFrames[] = new TextureRegion[2];
    private TextureRegion tornilloFrames[] = new TextureRegion[2];
    private TextureRegion chicaFrame;
    /**
     * Doubles as a flag: it stays null until spawnCoffins runs for the first time, so coffins are
     * only built once.
     */
    private Coffin coffin = null;
    /**
     * Frame durations shared by every boy and girl enemy, both at spawn and after revival.
     */
    private int[] kidFrameDelays = new int[2];
    /**
     * Frame durations for enemies named "tornillos" that are rebuilt in convertFreedToEnemies.
     */
    private int[] screwFrameDelays = new int[2];
    /**
     * Holds the most recent character created in freeNextEnemy before it is added to
     * freedCharacters.
     */
    private ZombieActor freedCharacter;
    /**Evita repetir la transición al siguiente nivel.*/
    boolean transitioning = false;
    /**
     * Filled by createPlayer and passed as a whole to Player, which reads each animation by slot.
     */
    private TextureRegion[] playerFrames;
    /**
     * Guarda los servicios de AssetManager
     */
    private final AssetManager assets = game.getAssets();
    private TiledMap map;
    private Enemy enemy;
    private OrthogonalTiledMapRenderer mapRenderer;
    private ZombieGame zombieGame;
    private Box2DDebugRenderer debugRenderer;
    private CollisionListener contactHandler;
    private boolean bonusSpawned = false;
    /**
     * Actor HUD; it is only destroyed in dispose when it is non-null.
     */
    private Hud hud;

    /**
     * Crea el nivel y la distribución de los objetos de cada nivel.
     */
    public Level20Screen(ZombieGame appFramework) {
        // Each step below fills fields that later steps read, so this order must be kept.
        super(appFramework);
        zombieGame = appFramework;
        // Continuous rendering makes render run every frame, which the frame counters and physics
        // stepping depend on.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static and would otherwise carry over from an earlier screen, including
        // the one a restart replaces.
        ZombieActor.groupIndex = 0;
        // Sounds load first because spawnBonus, handleInput and the music stops rely on these
        // fields.
        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        createPlatforms();
        spawnInitialEnemies();
        loadLevelObjects();
    }

    private void createPlatforms() {
        // Each object in the "crearplataformas" layer must have a name and Float x and y
        // properties; otherwise equals or the unboxing throws.
        for (MapObject platformObj : map.getLayers().get("crearplataformas").getObjects()) {
            if (platformObj.getName().equals("plataforma1")) {
                // Adds a fixed pixel offset before converting to world units; for example, an
                // object at x 100 gives x1 = 114, and x = 114 divided by ZombieGame.pixelsPerUnit.
                final float x1 = (Float) platformObj.getProperties().get("x") + 14f;
                final float y1 = (Float) platformObj.getProperties().get("y") + 5f;
                final float x = (x1 / ZombieGame.pixelsPerUnit);
                final float y = (y1 / ZombieGame.pixelsPerUnit);
                platformPosition = new Vector2(x, y);
                // Vertical platform that travels between y - 1.6 and y + 1.9, starting in the
                // "arriba" direction at speed 0.5.
                platform = new MovingPlatform(world, platformPosition,
                        y + 1.9f, y - 1.6f,
                        0.64f, 0.32f, "arriba",
                        platformRegion, contactHandler, pathSpeed / 3, false);
                stage.addActor(platform);
            }
            if (platformObj.getName().equals("plataforma2")) {
                final float x1 = (Float) platformObj.getProperties().get("x") + 14f;
                final float y1 = (Float) platformObj.getProperties().get("y") + 5f;
                final float x = (x1 / ZombieGame.pixelsPerUnit);
                final float y = (y1 / ZombieGame.pixelsPerUnit);
                platformPosition = new Vector2(x, y);
                // Horizontal platform that moves 0.64 units to each side of its start, starting
                // "derecha".
                platform = new MovingPlatform(world, platformPosition,
                        x - 0.64f, x + 0.64f,
                        0.64f, 0.32f, "derecha",
                        platformRegion, contactHandler, pathSpeed / 3, false);
                stage.addActor(platform);
            }
            if (platformObj.getName().equals("plataforma3")) {
                final float x1 = (Float) platformObj.getProperties().get("x") + 14f;
                final float y1 = (Float) platformObj.getProperties().get("y") + 5f;
                final float x = (x1 / ZombieGame.pixelsPerUnit);
                final float y = (y1 / ZombieGame.pixelsPerUnit);
                platformPosition = new Vector2(x, y);
                // Vertical platform with a range from y - 0.64 to y + 3.2, so most of its travel
                // lies above the map position.
                platform = new MovingPlatform(world, platformPosition,
                        y + 3.2f, y - 0.64f,
                        0.64f, 0.32f, "arriba",
                        platformRegion, contactHandler, pathSpeed / 3, false);
                stage.addActor(platform);
            }
        }
    }

    /**
     * Agrega los cofres en el nivel.
     */
    private void spawnCoffins() {

        // Reached every frame once the group is complete, but coffins are only built on the first
        // call; resetting elapsedFrames there makes transitionThreshold count from this moment.
        if (coffin == null) {
            elapsedFrames = 0;
            //Ensambla los ataudes
            for (Vector2 vector2 : spawnPoints) {//la cantidad de puntos de aparición es igual a los cofres a dibujar.
                coffin = new Coffin(coffinName, world, vector2, coffinRegion, coffinOpenRegion, assets);
                coffin.setName("ataud");//valor para saber si es un objeto cofre y en colisiones.
                coffins.add(coffin);
                stage.addActor(coffin);
            }

        }

        // Runs on every call, so hit coffins keep being processed after creation.
        updateCoffins();

    }

    /**
     * Agrega a los personajes en el nivel y hace una referencia a estos con un nombre
     * para cuando son liberados.
     */
    private void spawnInitialEnemies() {
        //Duración de los frames de los chicos.
        kidFrameDelays[0] = 15;
        kidFrameDelays[1] = 10;
        // The boy and girl frames are cut from the shared sprite sheet and reused by every enemy
        // of that kind.
        TextureRegion frame1 = new TextureRegion(spriteSheet, 0, 0, 1024, 82);
        TextureRegion frame2 = new TextureRegion(spriteSheet, 0, 82, 1024, 124);
        chicoFrames[0] = frame1;
        chicoFrames[1] = frame2;
        spawnPosition = new Vector2(1.44f, 5.49f); //Chico,izquierda.
        // Passes the kind name "chico"; freeNextEnemy and convertFreedToEnemies later branch on
        // this name.
        spawnEnemy(world, player, contactHandler, spawnPosition, false, 0.6f, 1.6f, "izquierda",
                chicoFrames, false, "chico", pathSpeed, kidFrameDelays, false);
        // Each starting position is also kept as a coffin location, so five enemies give five
        // coffins.
        spawnPoints.add(spawnPosition);
        spawnPosition = new Vector2(0.6f, 6.74f); //Chico,derecha.
        spawnEnemy(world, player, contactHandler, spawnPosition, true, 0.6f, 1.6f, "derecha",
                chicoFrames, false, "chico", pathSpeed, kidFrameDelays, false);
        spawnPoints.add(spawnPosition);

        TextureRegion frameA = new TextureRegion(spriteSheet, 0, 206, 1024, 71);
        TextureRegion frameB = new TextureRegion(spriteSheet, 0, 277, 1024, 128);
        chicaFrames[0] = frameA;
        chicaFrames[1] = frameB;

        spawnPosition = new Vector2(5.6f, 5.49f);   //Chica
        spawnEnemy(world, player, contactHandler, spawnPosition, true, 5.6f, 7.2f, "derecha",
                chicaFrames, false, "chica", pathSpeed, kidFrameDelays, false);
        spawnPoints.add(spawnPosition);

        spawnPosition = new Vector2(7.16f, 7.41f);  //Chica
        spawnEnemy(world, player, contactHandler, spawnPosition, false, 5.6f, 7.16f, "izquierda",
                chicaFrames, false, "chica", pathSpeed, kidFrameDelays, false);
        spawnPoints.add(spawnPosition);

        spawnPosition = new Vector2(7.16f, 3.57f);
        spawnEnemy(world, player, contactHandler, spawnPosition, false, 5.6f, 7.16f, "izquierda",
                chicaFrames, false, "chica", pathSpeed, kidFrameDelays, false);
        spawnPoints.add(spawnPosition);

        // These delays are only used when a "tornillos" character is turned back into an enemy.
        screwFrameDelays[0] = 6;
        screwFrameDelays[1] = 12;
    }

    private void loadLevelObjects() {

        //Crea los objetos definidos en cada capa.

        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, map, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        // The stop layers pass true for the last argument, unlike the walls, ground and other
        // solid layers.
        MapPhysics.createRectangleBodies(world, map, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.movingPlatformStopsTag, ZombieGame.movingPlatformStopsTag, true);
        // The ground layer is read twice: once for rectangles and once for polylines.
        MapPhysics.createPolylineBodies(world, map, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Método que agrega nuevos enemigos al nivel.
     */
    private void spawnEnemy(World world, Player player, CollisionListener contactHandler, Vector2 spawnPoint, boolean position,
                         float startX, float width, String zombieType, TextureRegion[] texture, boolean poseType,
                         String name, float speed, int[] frameDuration, boolean haveBrain) {
        // The world, player and contactHandler parameters shadow the fields of the same names;
        // every caller passes the fields themselves.
        enemy = new Enemy(assets, stage, world, player, contactHandler, spawnPoint, startX, width,
                zombieType, texture, poseType, speed, frameDuration, haveBrain, name);
        // The actor name is the kind string that freeNextEnemy matches to choose the freed
        // character's graphics.
        enemy.setName(name);
        enemies.add(enemy);
        stage.addActor(enemy);
    }

    /**
     * Reinicia el nivel o termina el juego cuando el jugador es herido.
     */
    private void checkLevelEnd() {
        // The hurt flag comes from the collision listener; once it is set, the player is frozen,
        // and the rest runs only after Player reports dead.
        if (contactHandler.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);//para detener al jugador.
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {//si no quedan vidas.
                    // The static life count is restored so a new game starts full.
                    Player.lives = ZombieGame.initialLives;
                    releaseMusic();
                    // Disposal happens before setScreen; render then sees disposed and returns
                    // without touching the freed world.
                    dispose();
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                    return;
                } else {//si aun tiene vidas.
                        // Stops the pumpkin music before releaseMusic unloads it.
                        if(pumpkinMusic.isPlaying()){
                            pumpkinMusic.stop();
                        }
                    releaseMusic();
                    dispose();
                    if(enemies.size()>0){
                        enemies.clear();
                    }
                    // A restart builds a fresh instance of this level, which reloads the map and
                    // resets groupIndex in its constructor.
                    game.setScreen(new Level20Screen(game));
                }
            }
        }//fin if
    }


    /**
     * Carga las imágenes de los sprites de los personajes.
     */
    private void loadTextures() {
        // These textures must already be loaded in the AssetManager, because get throws for an
        // asset that is not loaded.
        spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        ninjaTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        platformSheet = assets.get("gfx/plataformas/spritesheet.png", Texture.class);
        //Filtrado lineal para las texturas.
        spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        platformSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The localisation bundle is also expected to be preloaded.
        bundle = assets.get("location/bundle", I18NBundle.class);
        //Los frames se cargan dos veces para convertir los zombis en chicos y chicas.
        chicaRegion2 = new TextureRegion(spriteSheet, 0, 533, 128, 128);/*1er frame*/
        chicaWideRegion = new TextureRegion(spriteSheet, 0, 533, 256, 128);/*chica animación*/
        chicoRegion2 = new TextureRegion(spriteSheet, 0, 405, 128, 128);/*1er frame*/
        chicaRegion = new TextureRegion(spriteSheet, 0, 405, 256, 128);
        tornilloRegion = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
        tornilloWideRegion = new TextureRegion(spriteSheet2, 0, 640, 256, 128);
        chicoRegion = new TextureRegion(spriteSheet, 0, 661, 128, 128);
        chicaFrame = new TextureRegion(spriteSheet, 128, 661, 128, 128);
        // The tornillo death region is used when a "tornillos" enemy is freed.
        tornilloDeathRegion = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
    }

    /**
     * Crea un nuevo escenario.
     */
    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // StretchViewport keeps a virtual 800 by 928 space and stretches it to any window without
        // keeping the aspect ratio.
        stage = new GameBackKeyStage(this, new StretchViewport(800f, 928f));
    }

    private void updatePhysics() {

        // Clamping the delta to 0.25 s limits how much time one long frame can add.
        float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        accumulator += frameTime;

        // At most one fixed 1/60 s step runs per render; for example, a delta of 0.05 leaves about
        // 0.033 in the accumulator, so slow frames build a backlog that is consumed one step per
        // frame.
        if (accumulator >= 0.016666668f) {
            accumulator -= 0.016666668f;
            //velocidadesIterations, positionIterations
            world.step(0.016666668f, 6, 2);
        }
    }

    private void createPlayer() {

        // Sets player to null before building the new Player.
        player = null;

        TextureRegion shootingChicoFrame = new TextureRegion(ninjaTexture, 0, 0, 768, 64);
        TextureRegion runingChicoFrames1 = new TextureRegion(ninjaTexture, 0, 64, 512, 64);
        TextureRegion runingChicoFrames2 = new TextureRegion(ninjaTexture, 0, 128, 512, 64);
        TextureRegion fireChicoFrame = new TextureRegion(ninjaTexture, 0, 192, 256, 64);
        TextureRegion runingFireChicoFrames = new TextureRegion(ninjaTexture, 0, 576, 512, 64);
        TextureRegion hurtChicoFrame = new TextureRegion(ninjaTexture, 0, 256, 64, 64);
        bonusRegion = new TextureRegion(ninjaTexture, 64, 256, 192, 64);
        // The coffin and platform regions are built here, so createPlayer must run before
        // createPlatforms and spawnCoffins.
        coffinRegion = new TextureRegion(ninjaTexture, 0, 448, 64, 64);
        coffinOpenRegion = new TextureRegion(ninjaTexture, 0, 512, 64, 64);
        platformRegion = new TextureRegion(platformSheet, 160, 0, 64, 32);
        // Slots 0 to 4 and 6 are filled below; Player reads the animations by these indexes.
        playerFrames = new TextureRegion[7];
        playerFrames[0] = fireChicoFrame;
        playerFrames[1] = shootingChicoFrame;
        playerFrames[2] = runingChicoFrames1;
        playerFrames[3] = runingChicoFrames2;
        playerFrames[4] = hurtChicoFrame;
        playerFrames[6] = runingFireChicoFrames;

        Vector2 position = new Vector2(playerStartX, playerStartY);
        // Needs world, contactHandler and controls from createWorld.
        player = new Player(world, contactHandler, stage, playerFrames, position, true, controls, false, assets);
        stage.addActor(player);
    }

    private void createWorld() {

        // Built with the stage and the saved score from Hud.loadScore, so createStage must already
        // have run.
        controls = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelId, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaTexture);

        mapLoader = new TmxMapLoader();
        // The map is loaded synchronously each time this screen is constructed, including on
        // restarts.
        map = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(map);
        //Convertir con las medidas de Box2D
        transform = new Matrix4(stage.getCamera().combined);
        transform.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

        //Debug lines del mundo.
        debugRenderer = new Box2DDebugRenderer();
        // SHAPE_STATIC is a static colour reached through the instance; this makes static bodies
        // draw opaque red in debug output.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        //Parametros del mundo. Vector gravedad, SleepingAllowed

        world = new World(new Vector2(0, -10f), true);
        contactHandler = new CollisionListener();
        // This single listener supplies the hurt flag that handleInput and checkLevelEnd read.
        world.setContactListener(contactHandler);
    }

    /**
     * Evita que los personajes se salgan de los bordes del mundo.
     */
    private void keepBodiesInBounds() {
        Vector2 linearVel = Vector2.Zero;
        //cae por debajo del nivel.
        if (player.getBodyY() < 1.4f) {
            Vector2 res = player.getBody().getPosition();
            res.y = 8.5f;
            player.getBody().setTransform(res.x, res.y, 0);
            linearVel = player.getBody().getLinearVelocity();
            linearVel.y = -0.6f;
            player.getBody().setLinearVelocity(linearVel.x, linearVel.y);
        }
        //Se salga del mundo por la izquierda.
        if (player.getBodyX() < 0f) {
            Vector2 res = player.getBody().getPosition();
            res.x = 8.0f;
            player.getBody().setTransform(res.x, res.y, 0);
            linearVel = player.getBody().getLinearVelocity();
            // The velocity is read and written back unchanged, so horizontal speed is kept through
            // the wrap.
            player.getBody().setLinearVelocity(linearVel.x, linearVel.y);
        }

        if (player.getBodyX() > 8.0f) {
            Vector2 res = player.getBody().getPosition();
            res.x = 0.0f;
            player.getBody().setTransform(res.x, res.y, 0);
            linearVel = player.getBody().getLinearVelocity();
            player.getBody().setLinearVelocity(linearVel.x, linearVel.y);
        }
        // Fallen enemies go back to y 8.5 at a speed of -1.5; the break limits this to one enemy
        // per frame.
        for (Enemy zombie : enemies) {
            Vector2 res = zombie.getBody().getPosition();
            if (res.y < 1.4f) {
                res.y = 8.5f;
                zombie.getBody().setTransform(res.x, res.y, 0);
                zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    private void loadSounds() {
        // Each asset is queued and loaded synchronously only when the manager does not already
        // hold it; finishLoading blocks until it is ready.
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

        // After the checks above, all four assets are present, so these get calls succeed.
        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        levelMusic.setLooping(true);
        pumpkinMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        pumpkinMusic.setLooping(true);
    }

    /**
     * Genera el bonus cuando el nivel tarda demasiado en completarse.
     */
    private void spawnBonus() {
        // The bonus appears once per screen: only if it has not spawned yet, more than 5000 frames
        // have passed, the group is not complete, and no bonus is already on stage.
        if (!bonusSpawned && elapsedFrames > bonusScoreThreshold && ZombieActor.groupIndex != maxState && !stage.getActors().contains(bonus, true)) {
            // Spawn point is one tenth of the world width across and 7.8 units up.
            Vector2 spawnPosition = new Vector2((ZombieGame.widthUnit / 10f), 7.8f);//arriba a la izquierda.
            bonus = new Boss(world, contactHandler, spawnPosition, bonusRegion, assets, player);
            stage.addActor(bonus);
            bonusSpawned = true;
            // Pumpkin music plays while the bonus exists; updateFreedCharacters stops it when the
            // group completes.
            pumpkinMusic.play();
        }
    }

    final void releaseMusic() {
        // Unloading the pumpkin music means loadSounds loads it again when a new screen is built.
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (pumpkinMusic.isPlaying()) {
            pumpkinMusic.stop();
        }
    }

    public void handleInput() {

        // All input is ignored while the collision listener reports the player as hurt.
        if (!contactHandler.getPlayerHurt()) {
            if (controls.isRightHeld()) {
                player.moveRight();
            }
            if (controls.isLeftHeld()) {
                player.moveLeft();
            }
            if (controls.isJumpPressed()) {
                player.jump();
            }
            if (controls.isJumpAltPressed()) {
                // A shot is taken only when the player is not already shooting; the press is
                // cleared only then, so a press made while shooting stays latched and fires once
                // the shot ends.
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

        // Bodies are destroyed below before world.dispose, since they belong to that world.
        super.dispose();
        mapLoader = null;
        if (map != null)
            map.dispose();
        if (mapRenderer != null)
            mapRenderer.dispose();
        if (player != null)
            player.destroyBody();
        if (platform != null)
            platform.removeBody();
        if (bonus != null)
            bonus.removeBody();
        for (Enemy foe : enemies) {
            foe.destroyBody();
        }
        for (Coffin cof : coffins) {
            cof.destroy();
        }
        if (hud != null) {
            hud.destroy();
        }
        if (skin != null)
            skin.dispose();
        if (world != null)
            world.dispose();
        if (debugRenderer != null)
            debugRenderer.dispose();

        // Removal is queued as actions; stage.dispose below then clears the stage.
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        // On Android only, the current score is submitted through ZombieGame.services; other
        // platforms skip this.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.submitScore(com.elratec.halloweenzombie.control.Hud.getScore());
                break;
        }
    }

    @Override
    public void hide() {
        super.hide();
    }

    public void updateFreedCharacters() {

        ZombieActor removeChar = null;
        // Every character flagged pendingRemoval is destroyed and marked finished; only one that
        // is also hitByPang leaves the list, and the break limits this to one per call.
        for (Iterator<ZombieActor> savedChracter = freedCharacters.iterator(); savedChracter.hasNext(); ) {
            ZombieActor toSpawn = savedChracter.next();
            if (toSpawn.pendingRemoval) {
                toSpawn.destroy();
                toSpawn.finished = true;
                if (toSpawn.hitByPang) {
                    toSpawn.removeBody();

                    toSpawn.addAction(Actions.removeActor());//desaparece con transicion.
                    removeChar = toSpawn;
                    break;
                }
            }
        }
        // Removal happens after the loop so the list is not changed while it is being iterated.
        if (removeChar != null) {
            freedCharacters.remove(removeChar);
        }
        // Once the group index reaches maxState, the bonus and its music are cleared, and coffins
        // are built or updated every frame.
        if (ZombieActor.groupIndex == maxState) {
            if (bonus != null) {
                bonus.removeBody();
                bonus.addAction(Actions.removeActor());
                bonus = null;
                if (pumpkinMusic.isPlaying()) {
                    pumpkinMusic.stop();
                }
            }
            spawnCoffins();
            // The level ends when more than 1500 frames have passed since the coffins appeared, or
            // when 5 coffins have been opened.
            if ((elapsedFrames > transitionThreshold || coffinsOpened == maxState) && !transitioning) {
                if (pumpkinMusic.isPlaying()) {
                    pumpkinMusic.stop();
                }
                if (levelMusic.isPlaying()) {
                    levelMusic.stop();
                }
                // Disposing here makes render return on its disposed check after this call.
                dispose();
                if (enemies.size() > 0) {
                    enemies.clear();
                }
                game.setScreen(new LoadingScreen(game, nextLevelName));
            }//fin if
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    public void freeNextEnemy() {
        // Only the first disabled enemy in list order is handled per call.
        for (Enemy foe : enemies) {
            if (foe.disabled) {
                // The position is read before destroyBody so the freed character appears where the
                // enemy was.
                Vector2 newSpawnPosition = foe.getBody().getPosition();
                foe.destroyBody();
                foe.addAction(Actions.removeActor());
                // The enemy name set in spawnEnemy or convertFreedToEnemies selects the freed
                // character's regions and name.
                if (foe.getName().compareTo("chica") == 0) {//release mujer.
                    freedCharacter = new ZombieActor(world, contactHandler, newSpawnPosition, chicaRegion2, chicaWideRegion, chicaFrame, assets, spawnDelay, pathSpeed);
                    freedCharacter.setName("chica");
                } else if (foe.getName().compareTo("chico") == 0) {//release hombre.
                    freedCharacter = new ZombieActor(world, contactHandler, newSpawnPosition, chicoRegion2, chicaRegion,chicoRegion,assets, spawnDelay, pathSpeed);
                    freedCharacter.setName("chico");
                } else if (foe.getName().compareTo("tornillos") == 0) //release tornillo.
                {
                    freedCharacter = new ZombieActor(world, contactHandler, newSpawnPosition, tornilloRegion, tornilloWideRegion, tornilloDeathRegion, assets, spawnDelay, pathSpeed);
                    freedCharacter.setName("tornillos");
                }
                freedCharacters.add(freedCharacter);
                stage.addActor(freedCharacter);
                if (foe != null) {
                    enemies.remove(foe);
                }
                // After one release, every remaining enemy's disabled flag is cleared, so other
                // enemies disabled in the same frame are not freed.
                for (Iterator<Enemy> putBack = enemies.iterator(); putBack.hasNext(); ) {
                    putBack.next().disabled = false;
                }
                // The break is needed because enemies was just modified, and continuing the
                // for-each would throw ConcurrentModificationException.
                break;

            }
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // Counts renders for the bonus and transition thresholds.
        elapsedFrames++;

        handleInput();
        updatePhysics();
        // The stage acts after the physics step, so actors read the updated body positions.
        stage.act();

        /*Rederiza el nivel y los sprites.*/
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        // The map is drawn before the stage so sprites appear over the tiles.
        mapRenderer.render();

        stage.draw();

        // This may dispose the screen, so the disposed check must follow it directly.
        checkLevelEnd();
        if (disposed) {
            return;
        }
        keepBodiesInBounds();
        // While the player is dying, enemy release, revival and the bonus are paused.
        if (!player.isDying()) {
            freeNextEnemy();
            updateFreedCharacters();
            // updateFreedCharacters may dispose the screen when the level ends.
            if (disposed) {
                return;
            }
            convertFreedToEnemies();
            spawnBonus();
        }
    }

    @Override
    public void resize(int width, int height) {
        // Only the viewport's screen size in pixels is set here.
        this.stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // The stage takes input, and the back key is caught so GameBackKeyStage can handle it.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        // Level music starts on show; it loops because loadSounds set it to loop.
        levelMusic.play();
    }

    public void updateCoffins() {
        Coffin removeCoffin = null;
        // A hit coffin is launched and marked caught on every call; when it is dead, it is removed
        // and counted, one per call because of the break.
        for (Iterator<Coffin> next = coffins.iterator(); next.hasNext(); ) {
            Coffin temp = next.next();
            if (temp.hit) {
                temp.launch();
                temp.caught = true;
                if (temp.dead) {
                    temp.destroy();
                    temp.addAction(Actions.removeActor());
                    coffinsOpened++;
                    removeCoffin = temp;
                    break;
                }
            }
        }
        //Para remover un elemento del iterable.
        if (removeCoffin != null) {
            coffins.remove(removeCoffin);
        }
    }


    /**
     * Convierte en enemigos a los chicos o chicas liberados que reviven.
     */
    public void convertFreedToEnemies() {
        // Revived characters are collected here and removed after the loop, so the list is not
        // changed during iteration.
        LinkedList<ZombieActor> toRemove = new LinkedList<ZombieActor>();
        for (ZombieActor current : freedCharacters) {
            // updateFreedCharacters sets finished on pendingRemoval characters earlier in the same
            // frame, so those are never revived; the else branch clears the flag again for the
            // next frame.
            if (current.revived && !current.finished) {
                // The position is read before removeBody so the new enemy appears at the same
                // spot.
                Vector2 spawnPoint = current.getBody().getPosition();
                current.removeBody();
                current.remove();
                if (current.getName().compareTo("chica") == 0) {
                    currentName = "chica";
                    // A revived "chica" uses free movement with speed 0 and a true last flag,
                    // while "chico" and "tornillos" use speed 1 with false.
                    enemy = new Enemy(assets, stage, world, player, contactHandler,
                            spawnPoint, 0f, 0f, "movimientolibre", chicaFrames, true,
                            0f, kidFrameDelays, true, currentName);
                    enemy.setName("chica");
                } else if (current.getName().compareTo("chico") == 0) {

                    currentName = "chico";
                    enemy = new Enemy(assets, stage, world, player, contactHandler,
                            spawnPoint, 0f, 0f, "movimientolibre", chicoFrames, true,
                            1f, kidFrameDelays, false, currentName);
                    enemy.setName("chico");

                } else if (current.getName().compareTo("tornillos") == 0) {

                    currentName = "tornillos";
                    enemy = new Enemy(assets, stage, world, player, contactHandler,
                            spawnPoint, 0f, 0f, "movimientolibre", tornilloFrames, true,
                            1f, screwFrameDelays, false, currentName);
                    enemy.setName("tornillos");

                }
                // The new enemy joins the list, so freeNextEnemy can release it again later.
                enemies.add(enemy);
                stage.addActor(enemy);
                toRemove.add(current);
            } else {
                current.finished = false;
            }
        }
        //Evita modificar la lista mientras se recorre con el iterador.
        if (!toRemove.isEmpty()) {
            // If several characters revive in the same frame, all of them are taken out of the
            // list here.
            freedCharacters.removeAll(toRemove);
        }
    }
}
