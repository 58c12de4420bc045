package com.elratec.halloweenzombie.screens.level2;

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
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.LinkedList;

/**
 * Screen for part 3 of level 34. Enemies placed in the crearzombies layer turn into freed zombies,
 * and a pumpkin boss appears after a tick count. Once ZombieActor.groupIndex reaches five,
 * coffins appear; the level ends by timeout or by opening five coffins, then loads level34_4.
 */
public class Level34Screen2 extends BaseScreen {
    private final AssetManager assets;
    public Stage stage; //stage principal
    public Player player; //actor del jugador
    public Boss pumpkinBoss = null; //calabaza boss no disponible por defecto
    private Texture sheet1Texture; //spritesheet de enemigos
    private Texture sheet2Texture; //spritesheet de enemigos
    private Texture sheet3Texture; //spritesheet de enemigos
    private Texture sheet3bisTexture; //spritesheet de enemigos
    private Texture sheet4Texture; //spritesheet de enemigos
    private Texture ninjaTexture; //spritesheet del jugador
    private boolean bossCreated = false; //verifiicar si se instancio el boss
    private final int bossSpawnTick = 3450;//marca en tiempo en el que aparecerá el boss
    /**
     * The boss is removed only when the count is exactly this value.
     */
    private final int requiredKills = 5;//cantidad requerida para retirar el boss y generar los ataudes
    private com.elratec.halloweenzombie.control.Hud touchControls;//control de pantalla tactil
    private Matrix4 cameraMatrix; //matriz de proyeccion de camara
    private World physicsWorld; //mundo para la fisica de box2d
    private OrthogonalTiledMapRenderer mapRenderer; //objeto para disenar el mapa
    private CollisionListener collisionListener; //objeto para manejar los eventos de colision
    private Box2DDebugRenderer debugRenderer; //objeto para dibujar los cuerpos de box2d
    private TiledMap map; // objeto para cargar el mapa
    private TmxMapLoader mapLoader; //objeto para cargar el mapa
    private TextureRegion coffinFrame; //region para cargar el sprite del ataud
    private TextureRegion ninjaFrame; //segunda region para el sprite del ataud
    private TextureRegion[] playerFrames; //regiones para los frames de la animacion del jugador
    private TextureRegion chicoFrame; //region para sprite del zombie
    private TextureRegion chicoFrameWide; //region para sprite del zombie
    private TextureRegion chicoFrameSmall; //region para sprite del zombie
    private TextureRegion girlFrameSmall; //region para sprite del zombie
    private TextureRegion girlFrameWide; //region para sprite del zombie
    private TextureRegion girlFrameMedium; //region para sprite del zombie
    private boolean levelDone = false; //control del final del nivel
    private float stepAccumulator = 0f; //acumulador para controlar el tiempo en el mundo fisico
    Skin uiSkin; //objeto del skin de la ui
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();  //lista de enemigos en el nivel
    private LinkedList<ZombieActor> freedZombies = new LinkedList<ZombieActor>(); //lista de zombies liberados
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>(); //lista de puntos de spawn de los ataudes al morir el boss
    private Enemy currentZombie; //enemigo para controlar el actual que vamos creando
    private ZombieActor releasedZombie; //zombie liberado
    I18NBundle bundle; //objeto para los lenguajes
    private Vector2 spawnPosition; //objeto para el spawning de los enemigos
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>(); //lista de ataudes para el final del nivel
    private TextureRegion[] chicoRegions = new TextureRegion[2]; // regiones para el zombie chico
    private TextureRegion[] girlRegions = new TextureRegion[2]; // regiones para el zombie chica
    private TextureRegion[] screwRegions = new TextureRegion[2]; // regiones para el zombie tornillos
    private TextureRegion[] brainRegions = new TextureRegion[5]; // regiones para el zombie cerebro
    private TextureRegion[] panRegions = new TextureRegion[5]; // regiones para el zombie cacerola
    private TextureRegion[] mummyRegions = new TextureRegion[4]; // regiones para el zombie momia
    private TextureRegion[] ghostRegions = new TextureRegion[2]; // regiones para el zombie fantasma
    private int[] chicoHits = new int[2]; // hits para el zombie chico
    private int[] screwHits = new int[2]; // hits para el zombie tornillos
    private int[] brainHits = new int[3]; // hits para el zombie cerebro
    private int[] panHits = new int[3]; // hits para el zombie cacerola
    private int[] mummyHits = new int[4]; // hits para el zombie momia
    private int[] ghostHits = new int[2]; // hits para el zombie fantasma
    boolean levelFinished = false;
    private int releasedCount = 0;
    Music levelMusic;
    private Music halloweenMusic;
    private Sound shotSound; //sonido para el disparo
    private TextureRegion brainFrameSmall;
    private TextureRegion pumpkinSprite;
    private TextureRegion screwFrameSmall;
    private TextureRegion brainFrameLarge;
    private TextureRegion brainFrameWide;
    private TextureRegion screwFrameWide;
    private TextureRegion screwFrame;
    private TextureRegion cacerolaFrameSmall;
    private TextureRegion mummyFrameSmall;
    private TextureRegion cacerolaFrameWide;
    private TextureRegion mummyFrameWide;
    private TextureRegion ghostFrame;
    private TextureRegion ghostFrameWide;
    private TextureRegion mummyFrameLarge;
    private TextureRegion cacerolaFrameLarge;
    private TextureRegion ghostFrameLarge;
    private final float releaseSpeed = 6.0f;// control de la velocidad para la liberacion de zomebis
    private Hud effect; //actor que hara un efecto vistual al morir un zombi
    private final float enemyJumpSpeed = 1.5f;
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    private final String levelTitle = ("34 3-4"); // titulo del nivel para el HUD
    private final String tmxPath = "gfx/tmx/level34/level34_3.tmx";
    private final int levelNumber = 34; //numero de nivel
    private final String nextLevelName = "level34_4"; // prefijo para el nivel siguiente
    private final String historyKey = "historialevel34"; //variable que almacenará el historial del nivel
    private final String coffinName = "ataud"; //nombre del objeto
    /**
     * Counted from the coffin spawn, because spawnCoffins resets ticks.
     */
    private final int maxTicks = 1500; //tiempo maximo del nivel
    private int ticks = 0;
    private Coffin coffin = null;
    private MovingPlatform mp = null;
    private String lastSpawn = "";
    private int pointsB = 0;
    private int pointsP = 0;

    /**
     * Also created anew when the player loses a life and still has lives left.
     */
    public Level34Screen2(ZombieGame game) {
        super(game);
        this.game = game;
        // render must run on every frame because all timing here counts render calls.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // The steps below depend on their order. createStage makes the stage that createWorld and
        // createPlayer use, and createWorld loads the map and physics world that the player and
        // enemies need. The enemies then receive the player.
        assets = game.getAssets();
        //reiniciar el contador de zombis liberados
        ZombieActor.groupIndex = 0;
        // los sonidos
        loadSounds();
        // las texturas
        loadTextures();

        // crear stage
        createStage();

        // crear mundo fisico
        createWorld();

        //crear jugador
        createPlayer();

        //crear enemigos
        spawnEnemies();

        //cargar cuerpos del mundo
        loadLevelLayers();
    }

    private void spawnGhosts() {
        boolean botar = false;
        ghostHits[0] = 7;
        ghostHits[1] = 7;
        TextureRegion frame1 = new TextureRegion(sheet4Texture, 0, 0, 1024, 182);
        TextureRegion frame2 = new TextureRegion(sheet4Texture, 0, 182, 1024, 188);
        ghostRegions[0] = frame1;
        ghostRegions[1] = frame2;

        // The map must contain a layer named crearzombies; MapLayers.get returns null otherwise.
        // Object x and y are pixel Floats: adding the offset and dividing by pixelsPerUnit gives
        // world units, so x = 100 becomes 114 / pixelsPerUnit.
        for (MapObject mo : map.getLayers().get("crearzombies").getObjects()) {
            //verificar si los objetos son para crear enemigos
            if (mo.getName().equals("zombiefantasma1")) {
                //obtener coordenadas del objeto de tmx del mapa
                float x = (((Float) mo.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mo.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, true, x, 7.0f, "movimientocircularderecha", ghostRegions, botar, "fantasma", 1.5f, ghostHits, false);
                // Every placed enemy also records its position, so spawnCoffins later creates one
                // coffin per placed enemy.
                spawnPoints.add(spawnPosition);
            }
            if (mo.getName().equals("zombiefantasma2")) {
                //obtener coordenadas del objeto de tmx del mapa
                float x = (((Float) mo.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mo.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, false, 0.7f, x, "derecha", ghostRegions, botar, "fantasma", 1.5f, ghostHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    private void spawnMummies() {
        boolean botar = false;
        mummyHits[0] = 6;
        mummyHits[1] = 14;
        mummyHits[2] = 8;
        mummyHits[3] = 8;
        TextureRegion frame1 = new TextureRegion(sheet3Texture, 0, 372, 1024, 171);
        TextureRegion frame2 = new TextureRegion(sheet3Texture, 0, 543, 1024, 73);
        TextureRegion frame3 = new TextureRegion(sheet3bisTexture, 0, 0, 1024, 128);
        TextureRegion frame4 = new TextureRegion(sheet3Texture, 0, 616, 1024, 128);
        mummyRegions[0] = frame1;
        mummyRegions[1] = frame2;
        mummyRegions[2] = frame3;
        mummyRegions[3] = frame4;
        for (MapObject mo : map.getLayers().get("crearzombies").getObjects()) {
            //verificar si los objetos son para crear enemigos
            if (mo.getName().equals("zombiemomia1")) {
                //obtener coordenadas del objeto de tmx del mapa
                float x = (((Float) mo.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mo.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, true, 0f, 0f, "izquierda", mummyRegions, botar, "momia", 1.5f, mummyHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (mo.getName().equals("zombiemomia2")) {
                //obtener coordenadas del objeto de tmx del mapa
                float x = (((Float) mo.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mo.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, true, 0f, 0f, "izquierda", mummyRegions, botar, "momia", 1.5f, mummyHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Método para remover actores
     */
    private void removeDoneActors() {
        Array<Actor> actors = stage.getActors();
        for (Actor a : actors) {
            if (a instanceof Projectile) {
                if (((Projectile) a).checkBounds()) {
                    ((Projectile) a).removeBody();
                    // removeActor is an action, so the actor leaves the stage on a later act call
                    // and the stage's actor array is not changed during this loop.
                    a.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * genera el boss de la calabaza
     */
    private void spawnBoss() {
        if (!bossCreated) {
            if ((ticks) > (bossSpawnTick)) {

                // The boss appears only after ticks exceeds 3450 (about 57.5 seconds at 60 frames
                // per second) and while the count differs from requiredKills. Once bossCreated is
                // set it is never created again, even after it is removed.
                if (ZombieActor.groupIndex != requiredKills) {

                    // Identity comparison; while pumpkinBoss is still null this is false, so the
                    // boss gets created.
                    if (!(stage.getActors().contains(pumpkinBoss, true))) {
                        // Spawns at x = widthUnit / 10 and y = 7.8 in world units.
                        Vector2 position = new Vector2(((float) ZombieGame.widthUnit / 10f), 7.8f);
                        pumpkinBoss = new Boss(physicsWorld, collisionListener, position, pumpkinSprite, assets, player);
                        stage.addActor(pumpkinBoss);
                        bossCreated = true;
                        halloweenMusic.play();
                    }

                }

            }
        }
    }

    final void stopMusic() {
        //Detener música y unload del asset
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (halloweenMusic.isPlaying()) {
            halloweenMusic.stop();
        }

    }

    private void spawnBrains() {
        boolean botar = false;
        brainHits[0] = 6;
        brainHits[1] = 12;
        brainHits[2] = 8;
        TextureRegion frame1 = new TextureRegion(sheet2Texture, 0, 256, 1024, 171);
        TextureRegion frame2 = new TextureRegion(sheet2Texture, 0, 427, 1024, 85);
        TextureRegion frame3 = new TextureRegion(sheet2Texture, 0, 512, 1024, 128);
        TextureRegion frame4 = new TextureRegion(sheet2Texture, 512, 640, 150, 128);
        TextureRegion frame5 = new TextureRegion(sheet2Texture, 672, 640, 114, 128);
        brainRegions[0] = frame1;
        brainRegions[1] = frame2;
        brainRegions[2] = frame3;
        brainRegions[3] = frame4;
        brainRegions[4] = frame5;
        for (MapObject mo : map.getLayers().get("crearzombies").getObjects()) {
            //verificar si los objetos son para crear enemigos
            if (mo.getName().equals("zombiecerebro1")) {
                //obtener coordenadas del objeto de tmx del mapa
                float x = (((Float) mo.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mo.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // pointsB must be set before spawnEnemy, which reads this field for the brain
                // cooldown. cerebro1 gets 200 and cerebro2 gets 250.
                pointsB = 200;
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, false, x - 1.6f, x, "izquierda", brainRegions, botar, "cerebro", -1.5f, brainHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (mo.getName().equals("zombiecerebro2")) {
                //obtener coordenadas del objeto de tmx del mapa
                float x = (((Float) mo.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mo.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                pointsB = 250;
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, true, 7.36f, x, "derecha", brainRegions, botar, "cerebro", 1.5f, brainHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Metodo para generar los ataudes para el fin del nivel
     */
    private void spawnCoffins() {
        if (coffin == null) {
            // ticks restarts at zero on the first coffin spawn, so the maxTicks limit counts from
            // the moment the coffins appear. If spawnPoints is empty, coffin stays null and ticks
            // is reset on every call.
            ticks = 0;
            for (Vector2 coordinates : spawnPoints) {
                // One coffin per recorded enemy position; all coffins get the name ataud.
                coffin = new Coffin(coffinName, physicsWorld, coordinates, coffinFrame, ninjaFrame, assets);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }

        removeOneCoffin();
    }

    /**
     * Metodo para generar los enemigos
     */
    private void spawnEnemies() {
        //crear chicos corriendo
        spawnChicos();

        //crear chicas corriendo
        spawnGirls();

        //generar Tornillos
        spawnScrews();

        //crear cerebros corriendo
        spawnBrains();

        //spawn PAN
        spawnPans();

        //spawn mummies
        spawnMummies();

        //spawn ghost
        spawnGhosts();
    }

    /**
     * Metodo para almacenar los cuerpos de las capas del mapa
     */
    private void loadLevelLayers() {
        // initShapes and disposeShapes bracket all body creation; only the roof layer is passed
        // true.
        MapPhysics.initShapes();

        //generar cuerpos box2D base
        MapPhysics.createRectangleBodies(physicsWorld, map, ZombieGame.groundTag, ZombieGame.groundTag, false);

        MapPhysics.createRectangleBodies(physicsWorld, map, ZombieGame.platformsTag, ZombieGame.platformsTag, false);

        MapPhysics.createRectangleBodies(physicsWorld, map, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);

        MapPhysics.createRectangleBodies(physicsWorld, map, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);

        MapPhysics.createRectangleBodies(physicsWorld, map, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);

        //generar cuerpos box2D techos
        MapPhysics.createRectangleBodies(physicsWorld, map, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(physicsWorld, map, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, map, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, map, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, map, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        //generar cuerpos box2D pisos
        MapPhysics.createRectangleBodies(physicsWorld, map, ZombieGame.ghostStopTag, ZombieGame.ghostStopTag, false);

        //generar cuerpos box2D plataformas
        MapPhysics.createPolylineBodies(physicsWorld, map, ZombieGame.groundTag, ZombieGame.groundTag, false);

        MapPhysics.disposeShapes();
    }

    /**
     * Metodo para generar los enemigos de Tornillos
     */
    private void spawnScrews() {
        boolean botar = false;
        screwHits[0] = 6;
        screwHits[1] = 12;
        TextureRegion frame1 = new TextureRegion(sheet2Texture, 0, 0, 1024, 171);
        TextureRegion frame2 = new TextureRegion(sheet2Texture, 0, 171, 1024, 85);
        screwRegions[0] = frame1;
        screwRegions[1] = frame2;
        for (MapObject mo : map.getLayers().get("crearzombies").getObjects()) {
            //verificar si los objetos son para crear enemigos
            if (mo.getName().equals("zombietornillos1")) {
                //obtener coordenadas del objeto de tmx del mapa
                float x = (((Float) mo.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mo.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, false, 0f, 0f, "izquierda", screwRegions, botar, "tornillos", 1.5f, screwHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (mo.getName().equals("zombietornillos2")) {
                //obtener coordenadas del objeto de tmx del mapa
                float x = (((Float) mo.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mo.getProperties().get("y")) + 1f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, false, 0f, 0f, "izquierda", screwRegions, botar, "tornillos", 1.5f, screwHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Método para crear enemigo y pasarlo a la lista
     */
    private void spawnEnemy(World world, Player player, CollisionListener collisionListener, Vector2 pos, boolean chasing, float leftBound, float rightBound, String zombieDirection, TextureRegion[] zombieFrames, boolean chasingPlayer, String zombieName, float f, int[] zombieHits, boolean chasingJump) {
        currentZombie = new Enemy(assets, stage, world, player, collisionListener, pos, leftBound, rightBound, zombieDirection, zombieFrames, chasingPlayer, f, zombieHits, chasingJump, zombieName);
        currentZombie.setName(zombieName);
        if (zombieName.equals("cerebro")) {
            currentZombie.setBrainCooldown(pointsB);
        }
        if (zombieName.equals("cacerola")) {
            currentZombie.setPanCooldown(pointsP);
        }
        zombies.add(currentZombie);
        stage.addActor(currentZombie);
    }

    /**
     * Metodo para revisar si el usuario terminó el nivel
     */
    private void checkLevelEnd() {
        //Verifica si el jugador fue golpeado
        if (collisionListener.getPlayerHurt()) {
            // These flags are set on every frame while the hurt flag holds; a life is taken only
            // once dead is set.
            player.setPaused(true);
            player.setDying(true);

            //verificar si el jugador termino de morir
            if (player.dead) {
                //descontar vidas
                player.loseLife();
                //verificar si al jugador le quedan vidas
                if (player.getLives() == 0) {
                    // Player.lives is static and outlives this screen, so it is reset before
                    // moving to the game over screen.
                    Player.lives = ZombieGame.initialLives;

                    stopMusic();

                    // dispose has to run before zombies.clear(), because dispose walks the zombies
                    // list to destroy each enemy body. Clearing first would leave those bodies in
                    // the world.
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }

                    game.setScreen(new GameOverScreen(game));
                    return;
                } else {
                    if (halloweenMusic.isPlaying()) {
                        halloweenMusic.stop();
                    }
                    stopMusic();

                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }

                    // With lives left, this level part restarts as a new screen, and its
                    // constructor reloads the map and resets the static zombie count.
                    game.setScreen(new Level34Screen2(game));

                }
            }
        }
    }

    /**
     * Metodo para cargar las animaciones
     */
    private void loadTextures() {
        //cargar spritesheets
        sheet1Texture = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        sheet2Texture = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        sheet3Texture = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        sheet3bisTexture = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        sheet4Texture = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        //settear el filtro para las texturas
        sheet1Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet2Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet3Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet4Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet3bisTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        bundle = assets.get("location/bundle", I18NBundle.class);

        //crear las regiones para las animaciones de los enemigos
        girlFrameSmall = new TextureRegion(sheet1Texture, 0, 533, 128, 128);
        girlFrameWide = new TextureRegion(sheet1Texture, 0, 533, 256, 128);
        chicoFrame = new TextureRegion(sheet1Texture, 0, 405, 128, 128);
        chicoFrameWide = new TextureRegion(sheet1Texture, 0, 405, 256, 128);
        screwFrame = new TextureRegion(sheet2Texture, 0, 640, 128, 128);
        screwFrameWide = new TextureRegion(sheet2Texture, 0, 640, 256, 128);
        brainFrameSmall = new TextureRegion(sheet2Texture, 256, 640, 128, 128);
        brainFrameWide = new TextureRegion(sheet2Texture, 256, 640, 256, 128);
        cacerolaFrameSmall = new TextureRegion(sheet3Texture, 0, 762, 128, 128);
        cacerolaFrameWide = new TextureRegion(sheet3Texture, 0, 762, 256, 128);
        mummyFrameSmall = new TextureRegion(sheet3Texture, 256, 762, 128, 128);
        mummyFrameWide = new TextureRegion(sheet3Texture, 256, 762, 256, 128);
        ghostFrame = new TextureRegion(sheet4Texture, 0, 785, 128, 128);
        ghostFrameWide = new TextureRegion(sheet4Texture, 0, 785, 256, 128);

        chicoFrameSmall = new TextureRegion(sheet1Texture, 0, 661, 128, 128);
        girlFrameMedium = new TextureRegion(sheet1Texture, 128, 661, 128, 128);
        screwFrameSmall = new TextureRegion(sheet2Texture, 0, 768, 128, 128);
        brainFrameLarge = new TextureRegion(sheet2Texture, 128, 768, 128, 128);
        cacerolaFrameLarge = new TextureRegion(sheet3Texture, 0, 890, 128, 128);
        mummyFrameLarge = new TextureRegion(sheet3Texture, 128, 890, 128, 128);
        ghostFrameLarge = new TextureRegion(sheet4Texture, 512, 785, 128, 128);
    }

    /**
     * Metodo para crear el stage
     */
    private void createStage() {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // Virtual size 800 by 928, stretched to fill the screen whatever the aspect ratio.
        stage = new BackKeyStageI(this, new StretchViewport(800, 928));
    }

    /**
     * Metodo para generar los enemigos chicas
     */
    private void spawnGirls() {
        boolean botar = false;

        TextureRegion frame1 = new TextureRegion(sheet1Texture, 0, 206, 1024, 71);
        TextureRegion frame2 = new TextureRegion(sheet1Texture, 0, 277, 1024, 128);
        girlRegions[0] = frame1;
        girlRegions[1] = frame2;
        for (MapObject mo : map.getLayers().get("crearzombies").getObjects()) {

            //verificar si los objetos son para crear enemigos
            if (mo.getName().equals("zombiechica1")) {
                //obtener coordenadas del objeto de tmx del mapa
                float x = (((Float) mo.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mo.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // Girls reuse chicoHits, which spawnChicos fills, so spawnChicos must run before
                // this method.
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, false, x - 1.7f, x, "izquierda", girlRegions, botar, "chica", -1.5f, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }

            if (mo.getName().equals("zombiechica2")) {
                //obtener coordenadas del objeto de tmx del mapa
                float x = (((Float) mo.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mo.getProperties().get("y")) + 1f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, true, 7.36f, x, "derecha", girlRegions, botar, "chica", 1.5f, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Metodo para darle actualizar la fisica del mundo
     */
    private void stepPhysics() {
        final float fintervalo = 1 / 60f;
        float frameTime = Gdx.graphics.getDeltaTime();
        // Clamped to 0.25 seconds so a long stall cannot pile up a large amount of time.
        if (frameTime > 0.25f) {
            frameTime = 0.25f;
        }
        stepAccumulator += frameTime;
        // pasos fijos mientras quede al menos uno acumulado
        while (stepAccumulator >= fintervalo) {
            stepAccumulator -= fintervalo;
            // Six velocity and two position iterations per step.
            physicsWorld.step(fintervalo, 6, 2);
        }
    }

    /**
     * Metodo para crear al jugador
     */
    private void createPlayer() {
        player = null;
        //crear frames de animación
        TextureRegion frame1 = new TextureRegion(ninjaTexture, 0, 0, 768, 64);
        TextureRegion frame2 = new TextureRegion(ninjaTexture, 0, 64, 512, 64);
        TextureRegion frame3 = new TextureRegion(ninjaTexture, 0, 128, 512, 64);
        TextureRegion frame4 = new TextureRegion(ninjaTexture, 0, 192, 256, 64);
        TextureRegion frame5 = new TextureRegion(ninjaTexture, 0, 576, 512, 64);
        TextureRegion frame6 = new TextureRegion(ninjaTexture, 0, 256, 64, 64);
        // pumpkinSprite, coffinFrame and ninjaFrame are cut from the player sheet here and used
        // later by spawnBoss and spawnCoffins.
        pumpkinSprite = new TextureRegion(ninjaTexture, 64, 256, 192, 64);
        coffinFrame = new TextureRegion(ninjaTexture, 0, 448, 64, 64);
        ninjaFrame = new TextureRegion(ninjaTexture, 0, 512, 64, 64);

        //inicializar el arreglo de regiones para animacion del jugador
        playerFrames = new TextureRegion[7];
        playerFrames[0] = frame4;
        playerFrames[1] = frame1;
        playerFrames[2] = frame2;
        playerFrames[3] = frame3;
        playerFrames[4] = frame6;
        playerFrames[6] = frame5;

        //crear player
        Vector2 position = new Vector2(playerStartX, playerStartY);

        player = new Player(physicsWorld, collisionListener, stage, playerFrames, position, true, touchControls, false, assets);
        stage.addActor(player);
    }

    /**
     * Metodo para crear el mundo fisico
     */
    private void createWorld() {
        // The touch Hud is built here because Player takes it, and it needs the stage that
        // createStage already made.
        touchControls = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelTitle, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaTexture);

        //crear mapa
        mapLoader = new TmxMapLoader();
        // The map must be loaded before spawnEnemies and loadLevelLayers read its layers.
        map = mapLoader.load(tmxPath);
        mapRenderer = new OrthogonalTiledMapRenderer(map);

        //matriz de la camara escalada a unidades del mundo
        cameraMatrix = new Matrix4(stage.getCamera().combined);
        cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

        //crear renderizador de depuracion de box2d
        debugRenderer = new Box2DDebugRenderer();
        // SHAPE_STATIC is a static colour shared by every Box2DDebugRenderer, so this turns static
        // bodies red for all of them.
        debugRenderer.SHAPE_STATIC.set(1f, 0f, 0f, 1f);

        //crear el mundo
        physicsWorld = new World(new Vector2(0, -10), true);

        //crear listener para target colisiones
        collisionListener = new CollisionListener();

        //asignar el listener al mundo
        physicsWorld.setContactListener(collisionListener);
    }

    /**
     * Metodo para generar los Chicos
     */
    private void spawnChicos() {
        boolean botar = false;
        chicoHits[0] = 15;
        chicoHits[1] = 10;
        TextureRegion frame1 = new TextureRegion(sheet1Texture, 0, 0, 1024, 82);
        TextureRegion frame2 = new TextureRegion(sheet1Texture, 0, 82, 1024, 124);
        chicoRegions[0] = frame1;
        chicoRegions[1] = frame2;
        for (MapObject mo : map.getLayers().get("crearzombies").getObjects()) {

            //verificar si los objetos son para crear enemigos
            if (mo.getName().equals("zombiechico1")) {
                //obtener coordenadas del objeto de tmx del mapa
                float x = (((Float) mo.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mo.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, false, x, x + 1.7f, "izquierda", chicoRegions, botar, "chico", 1.5f, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (mo.getName().equals("zombiechico2")) {
                //obtener coordenadas del objeto de tmx del mapa
                float x = (((Float) mo.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mo.getProperties().get("y")) + 16f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, true, 7.36f, x, "derecha", chicoRegions, botar, "chico", 1.5f, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Metodo para darle cordenadas al jugador
     */
    private void clampPlayer() {
        // Vector2.Zero is only a placeholder; every branch reassigns position before writing to
        // it, so the shared constant is never modified.
        Vector2 position = Vector2.Zero;
        // Falling below y = 1.4 puts the player back at y = 8.5 with a small downward speed, so it
        // re-enters from the top.
        if (player.getBodyY() < 1.4f) {
            // The vector from getPosition is edited and then applied with setTransform; editing it
            // alone does not move the body.
            position = player.getBody().getPosition();
            position.y = 8.5f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // Horizontal wraparound: going past x = 0 puts the player at x = 8, and going past x = 8
        // puts it at x = 0.
        if (player.getBodyX() < 0.0f) {
            position = player.getBody().getPosition();
            position.x = 8.0f;
            player.getBody().setTransform(position.x, position.y, 0);
            // The velocity is written back unchanged, so the wrap keeps the player's momentum.
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > 8.0f) {
            position = player.getBody().getPosition();
            position.x = 0.0f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        // Enemies below y = 1.4 are moved to y = 8.5 as well, except ghosts. The break limits this
        // to one enemy per frame.
        for (Enemy z : zombies) {
            position = z.getBody().getPosition();
            if (position.y < 1.4f) {
                //verificar que el zombi no sea un fantasma
                if (z.getName().compareTo("fantasma") != 0) {
                    position.y = 8.5f;
                    z.getBody().setTransform(position.x, position.y, 0);
                    z.getBody().setLinearVelocity(z.getBody().getLinearVelocity().x, -1.5f);
                    break;
                }
            }
        }
    }

    /**
     * Método para cargar sonidos
     */
    private void loadSounds() {
        // Each asset is loaded only if it is missing, and finishLoading blocks until it is ready.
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

        //Cargar música Halloween
        if (!assets.isLoaded("sounds/music/calabaza.ogg")) {
            assets.load("sounds/music/calabaza.ogg", Music.class);
            assets.finishLoading();
        }

        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        // Both tracks loop; halloweenMusic starts when spawnBoss creates the boss.
        levelMusic.setLooping(true);
        halloweenMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        halloweenMusic.setLooping(true);
    }

    /**
     * Método para remover los actores en pantalla
     */
    private void removeFinishedEffects() {
        Array<Actor> actors = stage.getActors();
        for (Actor a : actors) {
            if (a instanceof ProjectileActor) {
                if (((ProjectileActor) a).isHit()) {
                    ((ProjectileActor) a).destroy();
                    // As in removeDoneActors, removal is deferred to a later act call, so the loop
                    // keeps iterating an unchanged array.
                    a.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Metodo para generar los enemigos Cacerolas
     */
    private void spawnPans() {
        boolean botar = false;
        panHits[0] = 6;
        panHits[1] = 14;
        panHits[2] = 8;
        TextureRegion frame1 = new TextureRegion(sheet3Texture, 0, 0, 1024, 171);
        TextureRegion frame2 = new TextureRegion(sheet3Texture, 0, 171, 1024, 73);
        TextureRegion frame3 = new TextureRegion(sheet3Texture, 0, 244, 1024, 128);
        TextureRegion frame4 = new TextureRegion(sheet3Texture, 512, 762, 178, 128);
        TextureRegion frame5 = new TextureRegion(sheet3Texture, 690, 762, 114, 128);
        panRegions[0] = frame1;
        panRegions[1] = frame2;
        panRegions[2] = frame3;
        panRegions[3] = frame4;
        panRegions[4] = frame5;
        for (MapObject mo : map.getLayers().get("crearzombies").getObjects()) {
            //verificar si los objetos son para crear enemigos
            if (mo.getName().equals("zombiecacerola1")) {
                //obtener coordenadas del objeto de tmx del mapa
                float x = (((Float) mo.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mo.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // pointsP is read by spawnEnemy for the pan cooldown, so it is set first: 150 for
                // cacerola1 and 280 for cacerola2.
                pointsP = 150;
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, true, x, x + 1.6f, "izquierda", panRegions, botar, "cacerola", 1.5f, panHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (mo.getName().equals("zombiecacerola2")) {
                //obtener coordenadas del objeto de tmx del mapa
                float x = (((Float) mo.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) mo.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                pointsP = 280;
                spawnEnemy(physicsWorld, player, collisionListener, spawnPosition, false, x - 1.7f, x, "izquierda", panRegions, botar, "cacerola", -1.5f, panHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Metodo para remover los ataudes
     */
    public void removeOneCoffin() {
        Coffin coffin2 = null;
        // While a coffin is hit, launch() is called on every frame. Its body and actor are
        // removed only once dead is set, and only one coffin per call.
        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    releasedCount++;
                    coffin2 = coffin;
                    break;
                }
                continue;
            }
        }
        // The coffin is removed after the loop so coffins is not modified while it is being
        // iterated.
        if (coffin2 != null) {
            coffins.remove(coffin2);
        }
    }

    /**
     * Metodo para liberar a los zombis del juego actual
     */
    public void spawnFreedZombies() {
        {
            ZombieActor released = null;
            for (ZombieActor zombie : freedZombies) {
                // Zombies that are not revived, or that updateFreedZombies marked finished, are
                // skipped this frame, and their finished flag is cleared again.
                if (!zombie.revived || zombie.finished) {
                    zombie.finished = false;
                    continue;
                }
                // The position is read before removeBody so the new enemy appears where the freed
                // zombie was.
                Vector2 position = zombie.getBody().getPosition();
                zombie.removeBody();
                zombie.remove();
                if (zombie.getName().compareTo("chica") == 0) {
                    lastSpawn = "chica";
                    currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, position, 0.0f, 0.0f, "movimientolibre", girlRegions, true, 0.0f, chicoHits, true, lastSpawn);
                    currentZombie.setName("chica");
                } else if (zombie.getName().compareTo("chico") == 0) {
                    lastSpawn = "chico";
                    currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, position, 0.0f, 0.0f, "movimientolibre", chicoRegions, true, 1.0f, chicoHits, false, lastSpawn);
                    currentZombie.setName("chico");
                } else if (zombie.getName().compareTo("tornillos") == 0) {
                    lastSpawn = "tornillos";
                    currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, position, 0.0f, 0.0f, "movimientolibre", screwRegions, true, 1.0f, screwHits, false, lastSpawn);
                    currentZombie.setName("tornillos");
                } else if (zombie.getName().compareTo("cerebro") == 0) {
                    lastSpawn = "cerebro";
                    currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, position, 0.0f, 0.0f, "movimientolibre", brainRegions, true, 1.0f, brainHits, false, lastSpawn);
                    currentZombie.setName("cerebro");
                    int ran = currentZombie.randomInt(1, 3);
                    // This local pointsB shadows the field, so the field keeps the value from
                    // spawnBrains. randomInt results 1, 2 and 3 give cooldowns 150, 200 and 250;
                    // any other result keeps 150.
                    int pointsB = 150;
                    switch (ran) {
                        case 1:
                            pointsB = 150;
                            break;
                        case 2:
                            pointsB = 200;
                            break;
                        case 3:
                            pointsB = 250;
                            break;
                    }
                    currentZombie.setBrainCooldown(pointsB);

                } else if (zombie.getName().compareTo("cacerola") == 0) {
                    lastSpawn = "cacerola";
                    currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, position, 0.0f, 0.0f, "movimientolibre", panRegions, true, 1.0f, panHits, false, lastSpawn);
                    currentZombie.setName("cacerola");
                    int ran = currentZombie.randomInt(1, 3);
                    // Same as for brains: this local shadows the field. Results 1, 2 and 3 give
                    // 150, 200 and 250, and anything else keeps 150.
                    int pointsP = 150;
                    switch (ran) {
                        case 1:
                            pointsP = 150;
                            break;
                        case 2:
                            pointsP = 200;
                            break;
                        case 3:
                            pointsP = 250;
                            break;
                    }
                    currentZombie.setPanCooldown(pointsP);
                } else if (zombie.getName().compareTo("momia") == 0) {
                    lastSpawn = "momia";
                    currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, position, 0.0f, 0.0f, "movimientolibre", mummyRegions, true, 1.5f, mummyHits, false, lastSpawn);
                    currentZombie.setName("momia");
                } else if (zombie.getName().compareTo("fantasma") == 0) {
                    lastSpawn = "fantasma";
                    currentZombie = new Enemy(assets, stage, physicsWorld, player, collisionListener, position, 0.0f, 0.0f, "movimientolibre", ghostRegions, true, 1.5f, ghostHits, false, lastSpawn);
                    currentZombie.setName("fantasma");
                }
                zombies.add(currentZombie);
                stage.addActor(currentZombie);
                released = zombie;
                // One per frame: only this one leaves freedZombies below, so another revived one
                // waits for the next frame instead of being converted twice.
                break;
            }
            // freedZombies is changed only after the loop, never while it is being iterated.
            if (released != null) {
                freedZombies.remove(released);
            }
        }
    }

    /**
     * Método para revisar si las teclas fueron presionadas
     */
    public void handleInput() {
        //Verificar si el jugador no colisionó con un enemigo
        if (!collisionListener.getPlayerHurt()) {
            // Libre movimiento

            if (touchControls.isRightHeld()) {
                // Input reaches here only while the hurt flag is clear. Left and right are checked
                // separately, so holding both calls both moves.
                player.moveRight();
            }
            if (touchControls.isLeftHeld()) {
                player.moveLeft();
            }

            if (touchControls.isJumpPressed()) {
                player.jump();
            }
            // Clearing jump-alt consumes the press, so holding it fires once, and no shot is fired
            // while the player is already shooting.
            if (touchControls.isJumpAltPressed() && (!player.shooting)) {
                touchControls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }

        }

    }

    @Override
    public void dispose() {
        super.dispose();

        //Eliminar los datos de map loader y map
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
        if (pumpkinBoss != null) {
            pumpkinBoss.removeBody();
        }

        if(mp != null){
            mp.removeBody();
        }

        for(Enemy zombi : zombies){
            zombi.destroyBody();
        }

        for(Coffin coffin : coffins){
            coffin.destroy();
        }

        if(effect != null){
            effect.destroy();
        }
        if (uiSkin != null) {
            uiSkin.dispose();
        }
        if (physicsWorld != null) {
            physicsWorld.dispose();
        }
        if (debugRenderer != null) {
            debugRenderer.dispose();
        }
        levelDone = true;
        // Actors are removed through actions; stage.dispose below then clears the stage.
        Array<Actor> actors = stage.getActors();
        for (Actor a : actors)
            a.addAction(Actions.removeActor());
        stage.dispose();
        // The score is submitted through ZombieGame.services only on Android.
        switch(Gdx.app.getType()){
            case Android:
                ZombieGame.services.submitScore(com.elratec.halloweenzombie.control.Hud.getScore());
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

    @Override
    public void render(float delta) {
        super.render(delta);
        // ticks counts render calls, not seconds, so every timing on this screen depends on the
        // frame rate.
        ticks++;
        handleInput();
        stepPhysics();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();

        checkLevelEnd();
        if (levelDone) {
            return;
        }

        clampPlayer();

        // While the player is dying, no zombies are released or spawned and the boss is not
        // created; ticks still advances.
        if (!player.isDying()) {
            //liberar a los zombis enjaulados
            releaseZombies();
            //actualizar control de los zombis liberados
            updateFreedZombies();
            if (levelDone) {
                return;
            }
            //spawnear algun zombi liberado
            spawnFreedZombies();
            //estanciar el boss
            spawnBoss();
        }

        //remover actores que hayan terminado su ciclo
        removeDoneActors();

        //remover actores de efectos que hayan terminado
        removeFinishedEffects();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();

        Gdx.input.setInputProcessor(stage);

        // The back key is captured so it reaches the stage instead of closing the app.
        Gdx.input.setCatchBackKey(true);

        levelMusic.play();
    }

    public void updateFreedZombies() {
        //revisar si el zombi ya murio
        {
            ZombieActor dead = null;
            for (ZombieActor zombie : freedZombies) {
                // A zombie flagged pendingRemoval is destroyed and marked finished on every frame.
                // It leaves the list only once hitByPang is set, and only one per frame.
                if (zombie.pendingRemoval) {
                    //matar zombi
                    zombie.destroy();
                    //setear como terminado
                    zombie.finished = true;
                    if (zombie.hitByPang) {
                        zombie.removeBody();
                        zombie.addAction(Actions.removeActor());
                        dead = zombie;
                        break;
                    }

                    continue;
                }

            }

            // Removal happens after the loop has broken out, so the list is not changed during
            // iteration.
            if (dead != null) {
                freedZombies.remove(dead);
            }
        }

        // Checked on every frame. Once the static count equals requiredKills, the boss is removed
        // and the coffin logic runs from then on.
        if (ZombieActor.groupIndex == requiredKills) {
            //eliminar calabaza
            if (pumpkinBoss != null) {
                // pumpkinBoss is set to null after its body is destroyed, so dispose does not
                // destroy the same body again.
                pumpkinBoss.removeBody();
                pumpkinBoss.addAction(Actions.removeActor());
                pumpkinBoss = null;

                if (halloweenMusic.isPlaying()) {
                    halloweenMusic.stop();
                }
            }

            //generar los ataudes y revisar si alguno fue abierto
            spawnCoffins();
            // The level ends 1500 ticks after the coffins appear, or once five coffins have been
            // opened. ticks grows once per render call, so at 60 frames per second 1500 ticks are
            // about 25 seconds.
            if ((ticks > maxTicks || releasedCount == 5) && !levelFinished) {
                    if (halloweenMusic.isPlaying()) {
                        halloweenMusic.stop();
                    }
                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }
                    // Same order as in checkLevelEnd: dispose destroys the enemy bodies listed in
                    // zombies before the list is cleared.
                    dispose();
                    if(zombies.size() > 0){
                        zombies.clear();
                    }

                // nextLevelName is the name passed to LoadingScreen for the next part.
                String next = nextLevelName;

                game.setScreen(new LoadingScreen(game, next));
            }

        }
    }

    public void releaseZombies() {
        for (Enemy zombie : zombies){
            if (!zombie.disabled) {
                continue;
            }
            // The position is read before destroyBody, since the freed zombie is placed where the
            // enemy's body was.
            Vector2 position = zombie.getBody().getPosition();
            zombie.destroyBody();
            zombie.addAction(Actions.removeActor());
            if (zombie.getName().compareTo("chica") == 0) {
                releasedZombie = new ZombieActor(physicsWorld, collisionListener, position, girlFrameSmall, girlFrameWide, girlFrameMedium, assets, releaseSpeed, enemyJumpSpeed);
                releasedZombie.setName("chica");
            } else if (zombie.getName().compareTo("chico") == 0) {
                releasedZombie = new ZombieActor(physicsWorld, collisionListener, position, chicoFrame, chicoFrameWide, chicoFrameSmall, assets, releaseSpeed, enemyJumpSpeed);
                releasedZombie.setName("chico");
            } else if (zombie.getName().compareTo("tornillos") == 0) {
                releasedZombie = new ZombieActor(physicsWorld, collisionListener, position, screwFrame, screwFrameWide, screwFrameSmall, assets, releaseSpeed, enemyJumpSpeed);
                releasedZombie.setName("tornillos");
            } else if (zombie.getName().compareTo("cerebro") == 0) {
                releasedZombie = new ZombieActor(physicsWorld, collisionListener, position, brainFrameSmall, brainFrameWide, brainFrameLarge, assets, releaseSpeed, enemyJumpSpeed);
                releasedZombie.setName("cerebro");
            } else if (zombie.getName().compareTo("cacerola") == 0) {
                releasedZombie = new ZombieActor(physicsWorld, collisionListener, position, cacerolaFrameSmall, cacerolaFrameWide, cacerolaFrameLarge, assets, releaseSpeed, enemyJumpSpeed);
                releasedZombie.setName("cacerola");
            } else if (zombie.getName().compareTo("momia") == 0) {
                releasedZombie = new ZombieActor(physicsWorld, collisionListener, position, mummyFrameSmall, mummyFrameWide, mummyFrameLarge, assets, releaseSpeed, enemyJumpSpeed);
                releasedZombie.setName("momia");
            } else if (zombie.getName().compareTo("fantasma") == 0) {
                releasedZombie = new ZombieActor(physicsWorld, collisionListener, position, ghostFrame, ghostFrameWide, ghostFrameLarge, assets, releaseSpeed, enemyJumpSpeed);
                releasedZombie.setName("fantasma");
            }

            freedZombies.add(releasedZombie);
            stage.addActor(releasedZombie);
            if (zombie != null) {
                // Removing from zombies inside its own for-each works only because the loop breaks
                // right after. Without the break, the iterator would throw
                // ConcurrentModificationException on its next step, so at most one enemy is
                // converted per frame.
                zombies.remove(zombie);
            }
            // Every remaining enemy has its disabled flag cleared. Enemies disabled in the same
            // frame as this one are therefore not converted afterwards; only one conversion
            // happens per disabling round.
            for (Enemy ze : zombies) {
                ze.disabled = false;
            }
            break;
        }

    }

}
