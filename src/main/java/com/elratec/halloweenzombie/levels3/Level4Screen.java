package com.elratec.halloweenzombie.levels3;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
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
 * Level 4 screen.
 * <ul>
 *   <li>Four zombies are spawned; their start positions are kept as the
 *       coffin positions.</li>
 *   <li>A disabled zombie is replaced by a rescued kid, and a revived kid
 *       turns back into a zombie.</li>
 *   <li>While fewer than four kids are counted, the pumpkin boss appears
 *       after {@link #POINTER_LIMITER} frames (music {@code calabaza.ogg}).</li>
 *   <li>Once four kids are counted the boss is removed and the coffins are
 *       placed; the level ends after 1500 more frames or when four coffins
 *       have been opened.</li>
 * </ul>
 */
public class Level4Screen extends BaseScreen {

    public Player ninja;

    private final AssetManager assets = super.game.getAssets();
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    private LinkedList<ZombieActor> rescuedKids = new LinkedList<ZombieActor>();
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();

    /** Wide sprite used for rescued girls. */
    private TextureRegion ninjaWideRegion;

    /** Rescued boy sprites. */
    private TextureRegion boyRegion, boyWideRegion, boyTrappedRegion;

    /** Rescued girl sprites. */
    private TextureRegion girlRegion, girlTrappedRegion;

    /** Boss sprite. */
    private TextureRegion bossRegion;

    /** Animation frames for the zombies and the ninja. */
    private TextureRegion[] boyFrames = new TextureRegion[2], girlFrames = new TextureRegion[2], ninjaFrames;

    /** -- Sound Management -- **/

    //Shot sfx
    private Sound shotSound;

    //Music for level.
    Music levelMusic;
    private Music calabazaMusic;

    //Zombie phase timing. The boss spawns after this many frames.
    private final int POINTER_LIMITER = 3450;
    private boolean bossSpawned = false;
    private final int ZOMBIE_COUNT = 4;

    //Level data.
    private final String levelId = "4";
    private final String mapPath = "gfx/tmx/level4/level4_1.tmx";
    private final String nextLevel = "level5_1";
    private final String nextLevelHistory = "historialevel5";

    //Ninja start position.
    private final float NINJA_START_X = 0.7f;
    private final float NINJA_START_Y = 1.7f;

    //Center stage / skin and localization.
    public Stage stage;
    Skin skin;
    //Localization.
    I18NBundle bundle;

    //Box2D and world.
    private CollisionListener contactHandler;
    private World world;

    //Game Objects.
    private ZombieActor rescuedKidShot;
    private int frameDuration[] = new int[2];
    private Hud controls;
    private Texture spriteSheet, ninja_ss;
    private Vector2 spawnPos;
    private com.elratec.halloweenzombie.actor.Hud hud;

    /** -- Map setup -- **/

    private TiledMap map;
    private TmxMapLoader mapLoader;
    private OrthogonalTiledMapRenderer tiledMapRenderer;

    //Debug renderer.
    private Box2DDebugRenderer debugRenderer;

    //Transformation matrix.
    private Matrix4 spriteTransform;

    //Number of coffins to open to finish the level.
    private final int COFFIN_IN_MAP = 4;
    //Name given to the coffin actors.
    private final String COFFIN_NAME = "ataud";
    //Frames after placing the coffins until the level ends.
    private final int LEVEL_END_FRAMES = 1500;
    //Coffin texture regions.
    private TextureRegion coffinRegion, coffinOpenRegion;
    //Last spawned coffin; null until the coffins are created.
    Coffin coffin = null;

    //Last spawned zombie.
    private Enemy zombies_added;
    ZombieGame game;

    //Pumpkin boss, null while not on the board.
    public Boss boss = null;

    //Physics time accumulator.
    private float acumulador = 0f;

    //Bandera de nivel finalizado.
    boolean levelEnded = false;

    //Determinador por si se ha finalizado el nivel actual.
    private boolean levelDone = false;

    private final float VELJEFEX = 6.0f;
    private final float VELJEFEY = 1.5f;

    //Contador de frames.
    private int frameCount = 0;
    private int coffinsRemoved = 0;

    //Nombre convertido al agente.
    private String zNombreConvertido = "";

    /**
     * Constructor.
     *
     * @param game the running game
     */
    public Level4Screen(ZombieGame game) {
        super(game);
        this.game = game;
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        // The kid counter is static and outlives the screen, so it is zeroed here. A restart after
        // losing a life builds a new Level4Screen, and both the boss check and the coffin phase
        // compare this counter with 4.
        ZombieActor.groupIndex = 0;

        //Load the assets.
        loadAssets();

        //Load texture into memory.
        loadTextures();

        //Create the game stage.
        createStage();

        //Create the Box2d world.
        createWorld();

        //Insert the ninja at game startup.
        createNinja();

        //Add the initial zombies to the game.
        spawnInitialZombies();

        //Create the physics bodies for the different map layers.
        createMapBodies();
    }

    /**
     * Método responsable del manejo de los ataudes.
     */
    private void spawnCoffins() {
        // The coffin field is only set inside this block and is never cleared, so the four coffins
        // are created once. Resetting frameCount makes the 1500-frame limit in advanceLevel count
        // from the moment the coffins appear.
        if (coffin == null) {
            frameCount = 0;
            // One coffin per recorded zombie start, so four coffins with the current spawn list.
            for (Vector2 a : spawnPoints) {
                coffin = new Coffin("ataud", world, a, coffinRegion,
                        coffinOpenRegion, assets);
                coffin.setName("ataud");
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        // Runs every frame of the coffin phase, including the frame the coffins are created.
        removeSettledCoffin();
    }

    /**
     * Spawns the four initial zombies, two facing right and two facing left,
     * and records their positions as the coffin spawn points.
     */
    private void spawnInitialZombies() {
        TextureRegion zombie1 = new TextureRegion(spriteSheet, 0, 0, 1024, 82);
        // Both strips start at x = 0 and are stacked: the first covers rows 0 to 81 and the second
        // starts at row 82.
        TextureRegion zombie2 = new TextureRegion(spriteSheet, 0, 82, 1024, 124);

        // The same array is passed to every enemy made here and in convertRescuedKids.
        frameDuration[0] = 15;
        frameDuration[1] = 10;

        boyFrames[0] = zombie1;
        boyFrames[1] = zombie2;

        // A fresh vector is needed for each spawn because spawnPoints keeps the reference. Reusing
        // one instance would put all four coffins at the last position.
        spawnPos = new Vector2(1.6f, 6.6f);
        spawnZombie(world, ninja, contactHandler,
                spawnPos, true, 0f, 0f,
                "derecha", boyFrames, false, "chico",-1.5f,
                frameDuration,false);
        spawnPoints.add(spawnPos);

        spawnPos = new Vector2(1.8f, 5.4f);
        spawnZombie(world, ninja, contactHandler,
                spawnPos, true, 0f, 0f,
                "derecha", boyFrames, false, "chico", 1.5f,
                frameDuration,false);
        spawnPoints.add(spawnPos);

        spawnPos = new Vector2(6.4f, 6.7f);
        spawnZombie(world, ninja, contactHandler,
                spawnPos, false, 0f, 0f,
                "izquierda", boyFrames, false, "chico", 1.5f,
                frameDuration,false);
        spawnPoints.add(spawnPos);

        spawnPos = new Vector2(6.0f, 5.4f);
        spawnZombie(world, ninja, contactHandler,
                spawnPos, false, 0f, 0f,
                "izquierda", boyFrames, false, "chico",-1.5f,
                frameDuration,false);
        spawnPoints.add(spawnPos);
    }

    /**
     * Método que crea todos los cuerpos del mapa.
     */
    private void createMapBodies() {
        // Shapes are prepared once before the nine layers and released after them. Body creation
        // follows the case order, and only the obstacles layer passes true.
        MapPhysics.initShapes();

        for (int a = 0; a < 9; a++) {
            //Crear cuerpos de las capas de objetos del mapa.
            switch (a) {
                case 0:
                    MapPhysics.createRectangleBodies(world, map, ZombieGame.leftWallTag,
                            ZombieGame.leftWallTag, false);
                    break;
                case 1:
                    MapPhysics.createRectangleBodies(world, map, ZombieGame.rightWallTag,
                            ZombieGame.rightWallTag, false);
                    break;
                case 2:
                    MapPhysics.createRectangleBodies(world, map, ZombieGame.platformsTag,
                            ZombieGame.platformsTag, false);
                    break;
                case 3:
                    MapPhysics.createRectangleBodies(world, map, ZombieGame.groundTag,
                            ZombieGame.groundTag, false);
                    break;
                case 4:
                    MapPhysics.createRectangleBodies(world, map, ZombieGame.rightColumnTag,
                            ZombieGame.rightColumnTag, false);
                    break;
                case 5:
                    MapPhysics.createRectangleBodies(world, map, ZombieGame.stopsTag,
                            ZombieGame.stopsTag, true);
                    break;
                case 6:
                    MapPhysics.createRectangleBodies(world, map, ZombieGame.ceilingTag,
                            ZombieGame.ceilingTag, false);
                    break;
                case 7:
                    MapPhysics.createRectangleBodies(world, map, ZombieGame.leftColumnTag,
                            ZombieGame.leftColumnTag, false);
                    break;
                case 8:
                    MapPhysics.createRectangleBodies(world, map, ZombieGame.stopBubblesTag,
                            ZombieGame.stopBubblesTag, false);
                    break;
            }
        }
        MapPhysics.disposeShapes();
    }

    /**
     * Create and spawn a zombie on the board.
     */
    private void spawnZombie(World box2d, Player pPlayer,
                             CollisionListener collisionListener, Vector2 spawnPos, boolean fromRight,
                             float backgroundStartX, float backgroundStartY, String text,
                             TextureRegion zoombie[], boolean alive, String z_name, float cteVel, int frameDuration[],
                             boolean zomEstado) {
        zombies_added = new Enemy(assets, stage, box2d, pPlayer,
                collisionListener, spawnPos, backgroundStartX, backgroundStartY,
                text, zoombie, alive, cteVel, frameDuration, zomEstado, z_name);
        zombies_added.setName(z_name);
        zombies.add(zombies_added);
        stage.addActor(zombies_added);
    }


    //Comprobar si el ninja fue herido: perder una vida y reiniciar el nivel,
    //o terminar el juego si no quedan vidas.
    private void checkLevelEnd() {
        if (contactHandler.getPlayerHurt()) {
            ninja.setPaused(true);
            ninja.setDying(true);

            // Lives and the screen change only once the ninja is in its dying state. Until then
            // the hurt flag just freezes it and locks the controls.
            if (ninja.dead) {
                //Disminuir vida del ninja.
                ninja.loseLife();
                if (ninja.getLives() == 0) {
                    //Resetear categoria de colision.
                    Player.lives = ZombieGame.initialLives;
                    //Liberar música.
                    releaseMusic();
                    //Borrar el nivel.
                    dispose();
                    // Cleared after dispose, because dispose walks this list to destroy the zombie
                    // bodies.
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    //Mostrar pantalla de juego terminado.
                    super.game.setScreen(new GameOverScreen(super.game));
                } else {
                    // Stops the boss music while its asset is still loaded; releaseMusic unloads
                    // that asset after stopping the music.
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    //Liberar música.
                    releaseMusic();
                    //Borrar el nivel.
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    //Reiniciar nivel.
                    super.game.setScreen(new Level4Screen(super.game));
                }
            }
        }
    }

    /**
     * Load all sprite and GUI textures.
     */
    private void loadTextures() {
        spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        ninja_ss = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninja_ss.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        //Get localized texts.
        bundle = assets.get("location/bundle", I18NBundle.class);

        girlRegion = new TextureRegion(spriteSheet, 0, 533, 128, 128);

        // Same origin as girlRegion but two 128-pixel cells wide (256). It is used as the wide
        // girl sprite.
        ninjaWideRegion = new TextureRegion(spriteSheet, 0, 533, 128 * 2, 128);

        // Rows are 128 pixels apart: boys at y = 405, girls at 533 (405 + 128), trapped kids at
        // 661 (533 + 128), with the trapped girl at x = 128.
        boyRegion = new TextureRegion(spriteSheet, 0, 405, 128, 128);
        boyWideRegion = new TextureRegion(spriteSheet, 0, 405, 128 * 2, 128);

        boyTrappedRegion = new TextureRegion(spriteSheet, 0, 661, 128, 128);
        girlTrappedRegion = new TextureRegion(spriteSheet, 128, 661, 128, 128);
    }

    private void createStage() {
        //Crear el escenario.
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The virtual 800 x 928 area is stretched to the screen, so the aspect ratio is not kept.
        stage = new QuitKeyStage(this,
                new StretchViewport(800.0f, 928.0f));
    }

    /**
     * Advances Box2D using a fixed timestep, clamping each frame's delta
     * before adding it to the accumulator.
     */
    private void stepPhysics() {
        final float deltaTime = Gdx.graphics.getDeltaTime();
        final float SOL_TIME_STEP = 1.0f / 60.0f;
        final int SOL_VELOCITY_ITERATIONS = 6;
        final int SOL_POSITION_ITERATIONS = 2;
        final float MAX_ACCUMULATOR = 0.25f;
        // Each frame's delta is capped at 0.25 s, and as many 1/60 s steps are taken as fit.
        // At 30 fps about 0.0333 s is added and two steps use it; any remainder carries over.
        acumulador += Math.min(deltaTime, MAX_ACCUMULATOR);
        while (acumulador >= SOL_TIME_STEP) {
            acumulador -= SOL_TIME_STEP;
            world.step(SOL_TIME_STEP, SOL_VELOCITY_ITERATIONS,
                    SOL_POSITION_ITERATIONS);
        }
    }

    /**
     * Create every animation frame for the ninja and insert the ninja actor
     * onto the board.
     */
    private void createNinja() {
        // Ninja sheet rows are 64 pixels apart. The boss strip sits beside ninjaH in row 256, and
        // the closed and open coffins are at rows 448 and 512.
        ninja = null;
        TextureRegion spriteRegion = new TextureRegion(ninja_ss, 0, 0, 768, 64);

        TextureRegion hijack_jump = new TextureRegion(ninja_ss, 0, 64, 512, 64);

        TextureRegion invulnerability = new TextureRegion(ninja_ss, 0, 128, 512, 64);

        TextureRegion falling_stage = new TextureRegion(ninja_ss, 0, 192, 256, 64);

        TextureRegion fell = new TextureRegion(ninja_ss, 0, 576, 512, 64);

        TextureRegion ninjaH = new TextureRegion(ninja_ss, 0, 256, 64, 64);

        //Jefe.
        bossRegion = new TextureRegion(ninja_ss, 64, 256, 192, 64);

        //Cargar ataud.
        coffinRegion = new TextureRegion(ninja_ss, 0, 448, 64, 64);

        //Dibujar ataud abierto.
        coffinOpenRegion = new TextureRegion(ninja_ss, 0, 512, 64, 64);

        //Crear el arreglo.
        ninjaFrames = new TextureRegion[7];

        ninjaFrames[0] = falling_stage;
        ninjaFrames[1] = spriteRegion;
        ninjaFrames[2] = hijack_jump;
        ninjaFrames[3] = invulnerability;
        ninjaFrames[4] = ninjaH;
        ninjaFrames[6] = fell;

        // Start position in world units.
        Vector2 ninjaPosition = new Vector2(0.7f, 1.7f);
        ninja = new Player(world, contactHandler, stage, ninjaFrames,
                ninjaPosition, true, controls, false, assets);

        //Agregar el nuevo actor el la escena.
        stage.addActor(ninja);
    }

    /**
     * Creates the controls, the tiled map, the debug renderer and the Box2D
     * world with its contact listener.
     */
    private void createWorld() {
        //Crear GUI de control
        controls = new Hud(stage, assets, levelId, Hud.loadScore(), ninja_ss);

        mapLoader = new TmxMapLoader();
        map = mapLoader.load(mapPath);
        tiledMapRenderer = new OrthogonalTiledMapRenderer(map);
        // Copies the camera matrix as it is now and scales it by worldScale, so it follows later
        // camera changes only if rebuilt.
        spriteTransform = new Matrix4(stage.getCamera().combined);
        spriteTransform.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);

        //Crear el renderizador del mundo del Box2d
        debugRenderer = new Box2DDebugRenderer();
        // Static shapes are drawn in opaque red (RGBA 1, 0, 0, 1).
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        //Step 1. Crear mundo del Box2d en el espacio vacio.
        world = new World(new Vector2(0, -10), true);

        //Step 2. Crear los objetos para interpretar colisiones.
        // Contact listeners.
        contactHandler = new CollisionListener();
        // Installed before any body exists, so contacts from the map bodies and actors created
        // later are reported.
        world.setContactListener(contactHandler);
    }

    /**
     * If the ninja or a zombie has fallen below 1.4 meters it is moved back
     * to the top (y = 8.5) with a small downward velocity. Only one zombie
     * is moved per frame.
     */
    private void recycleFallenZombies() {
        Vector2 zombie_pos;
        Vector2 zombie_mv = Vector2.Zero;

        // 1.4 is the fall limit and 8.5 the re-entry height, both in world units. setTransform is
        // what moves the body; only the y of the copied position changes.
        if(ninja.getBodyY()<1.4f){
            Vector2 vectorNinja= ninja.getBody().getPosition();
            vectorNinja.y = 8.5f;
            ninja.getBody().setTransform(vectorNinja.x, vectorNinja.y, 0f);
            // Keeps the horizontal speed and forces a slow fall.
            ninja.getBody().setLinearVelocity(ninja.getBody().getLinearVelocity().x, -0.6f);
        }

        for (Enemy z : zombies) {
            //Obtener la posicion del zombie vivo.
            zombie_pos = z.getBody().getPosition();
            if (zombie_pos.y < 1.4f) {
                //Nueva posición en el eje Y.
                zombie_pos.y = 8.5f;
                z.getBody().setTransform(zombie_pos.x, zombie_pos.y, 0);
                //Agregar velocidad al zombie.
                z.getBody().setLinearVelocity(z.getBody().getLinearVelocity().x, -1.5f);
                // At most one zombie is moved per frame; any others below the limit wait for later
                // frames.
                break;
            }
        }
    }

    /**
     * Load and cache the game music and sound effects.
     */
    private void loadAssets() {

        //Precargar los sonidos.
        if (!assets.isLoaded("sounds/sfx/shot.ogg")) {
            assets.load("sounds/sfx/shot.ogg", Sound.class);
            assets.finishLoading();
        }
        if (!assets.isLoaded("sounds/sfx/pang.ogg")) {
            assets.load("sounds/sfx/pang.ogg", Sound.class);
            assets.finishLoading();
        }

        //Precargar música de fondo.
        if (!assets.isLoaded("sounds/music/level.ogg")) {
            assets.load("sounds/music/level.ogg", Music.class);
            assets.finishLoading();
        }

        if (!assets.isLoaded("sounds/music/calabaza.ogg")) {
            assets.load("sounds/music/calabaza.ogg", Music.class);
            assets.finishLoading();
        }

        //Cargar sonido efectos.
        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);

        //Cargar música de fondo.
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        levelMusic.setLooping(true);

        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    /**
     * Once more than {@link #POINTER_LIMITER} frames have passed while fewer
     * than four kids are counted, the pumpkin boss is spawned once and its
     * music starts.
     */
    private void spawnPumpkinBoss() {
        // bossSpawned limits this to one boss per screen instance. The contains check compares by
        // identity.
        if (!bossSpawned && frameCount > POINTER_LIMITER &&
                ZombieActor.groupIndex != 4 && !stage.getActors().contains(boss, true)) {
            // widthUnit is divided by ten; a widthUnit of 8 gives x = 0.8.
            Vector2 pumpPos = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
            boss = new Boss(world, contactHandler, pumpPos, bossRegion, assets,ninja);
            stage.addActor(boss);
            bossSpawned = true;
            calabazaMusic.play();
        }
    }

    /**
     * Dispose of the music resources.
     */
    final void releaseMusic() {
        // Only the boss music is unloaded; the level music stays in the manager and is just
        // stopped.
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (calabazaMusic.isPlaying()) {
            calabazaMusic.stop();
        }
        assets.unload("sounds/music/calabaza.ogg");
    }

    /**
     * Process on-screen control input while the ninja is not hurt.
     */
    public void handleInput() {
        // While the ninja is hurt no input is taken.
        final boolean locked = contactHandler.getPlayerHurt();
        if (!locked) {
            if (controls.isRightHeld()) {
                ninja.moveRight();
            }
            if (controls.isLeftHeld()) {
                ninja.moveLeft();
            }
            if (controls.isJumpPressed()) {
                ninja.jump();
            }
            //Disparar.
            if (controls.isJumpAltPressed()) {
                // The shoot flag is cleared only when a shot is fired. A press during a jump is
                // kept and fires once the ninja is no longer jumping.
                if (!ninja.isJumping()) {
                    controls.clearJumpAltPressed();
                    ninja.shoot();
                    shotSound.play();
                }
            }
        }
    }

    /**
     * Dispose of Box2d world and all level resources.
     */
    @Override
    public void dispose() {
        super.dispose();
        controls.dispose();

        mapLoader = null;

        if (map != null) {
            map.dispose();
        }

        if (tiledMapRenderer != null) {
            tiledMapRenderer.dispose();
        }

        if (ninja != null) {
            ninja.destroyBody();
        }

        if (boss != null) {
            boss.removeBody();
        }

        for (Enemy e : zombies) {
            e.destroyBody();
        }

        for (Coffin cof : coffins) {
            cof.destroy();
        }

        if (hud != null) {
            hud.destroy();
        }

        // Removal is queued as actions rather than done inside this loop over the stage's actors.
        for (Actor a : stage.getActors()) {
            a.addAction(Actions.removeActor());
        }
        stage.dispose();

        switch (Gdx.app.getType()) {
            /** Guardar puntuacion cuando se usa en mobil. **/
            case Android:
                // The score is submitted only when running on Android.
                ZombieGame.services.setCoins(Hud.getScore());
                break;
        }

        skin.dispose();
        debugRenderer.dispose();
        world.dispose();
        levelDone = true;
    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Removes a processed rescued kid. Once four kids are counted the boss
     * is removed and the coffins are handled; after 1500 frames or four
     * opened coffins the game moves on to the next level.
     */
    public void advanceLevel() {

        ZombieActor kidProcessed = null;

        // Every kid pending removal is destroyed and marked finished. Only the first one also hit
        // by a pang is taken off the board and out of the list, one per frame.
        for (ZombieActor z : rescuedKids) {
            if (z.pendingRemoval) {
                z.destroy();
                z.finished = true;
                if (z.hitByPang) {
                    kidProcessed = z;
                    z.removeBody();
                    z.addAction(Actions.removeActor());
                    break;
                }
            }
        }

        //Cleans the rescued kid structure.
        if (kidProcessed != null) {
            // Removed after the loop, because removing from a LinkedList while iterating it with
            // for-each throws.
            rescuedKids.remove(kidProcessed);
        }

        // The boss is removed on the first frame four kids are counted. The coffins are handled
        // every frame from then on.
        if (ZombieActor.groupIndex == 4) {
            if (boss != null) {
                //Destroy the boss actor in the stage.
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }

            //Execute method for proccess coffins.
            spawnCoffins();

            if ((frameCount > 1500 || coffinsRemoved == COFFIN_IN_MAP) &&
                    !levelEnded) {

                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }

                if (levelMusic.isPlaying()) {
                    levelMusic.stop();
                }
                //Destroy stage on the board.
                dispose();

                if (zombies.size() > 0) {
                    zombies.clear();
                }

                if (ZombieGame.services.getScore() <= 4) {
                    //Unlock next level.
                    ZombieGame.services.setScore(4);
                    //Show the menu screen.
                    super.game.setScreen(new MenuScreen(super.game, bundle.get(nextLevelHistory),
                            nextLevel));
                } else {
                    //Show the menu screen.
                    super.game.setScreen(new MenuScreen(super.game, bundle.get(nextLevelHistory),
                            nextLevel));
                }
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * When an enemy is flagged as disabled, it is replaced by a rescued kid
     * actor at the same spot, using the boy or girl sprites by the enemy's
     * name.
     */
    public void spawnRescuedKid() {
        for (Enemy z : zombies) {
            if (z.disabled) {
                // The position is read before the body is destroyed and reused as the kid's spawn
                // point.
                Vector2 enemy_pos = z.getBody().getPosition();

                z.destroyBody();
                z.addAction(Actions.removeActor());

                // Any name other than "chica" gets the boy sprites.
                if (z.getName().compareTo("chica") != 0) {
                    rescuedKidShot = new ZombieActor(world, contactHandler,
                            enemy_pos, boyRegion, boyWideRegion, boyTrappedRegion,
                            assets, 6.0f, 1.5f);
                    rescuedKidShot.setName("chico");

                } else {
                    rescuedKidShot = new ZombieActor(world, contactHandler,
                            enemy_pos, girlRegion, ninjaWideRegion,
                            girlTrappedRegion, assets, 6.0f, 1.5f);
                    rescuedKidShot.setName("chica");
                }

                rescuedKids.add(rescuedKidShot);
                stage.addActor(rescuedKidShot);

                if (z != null) {
                    // The break right after this removal is what keeps the for-each from failing
                    // on the changed list.
                    zombies.remove(z);
                }

                // Only one enemy is converted per call. The disabled flag of all the others is
                // cleared, so they are not converted later from this flag.
                for (Enemy lz : zombies) {
                    lz.disabled = false;
                }
                break;
            }
        }
    }

    /**
     * Render the tiled map and the scene2d stage, and update all level state
     * while the screen is active.
     *
     * @param pDelta Time elapsed between frames.
     */
    @Override
    public void render(float pDelta) {
        super.render(pDelta);
        frameCount += 1;
        handleInput();
        stepPhysics();
        stage.act();
        // The map is drawn before the stage so actors appear over it.
        tiledMapRenderer.setView((OrthographicCamera) stage.getCamera());
        tiledMapRenderer.render();
        stage.draw();

        // This can dispose the screen and switch to another one; the rest of this frame is then
        // skipped.
        checkLevelEnd();
        if (levelDone) {
            return;
        }
        recycleFallenZombies();

        // The level logic runs only while ninja.isDying() returns false.
        if (!ninja.isDying()) {

            // Order matters: advanceLevel marks kids finished before convertRescuedKids, whose
            // else branch clears that flag. So finished only blocks conversion within the same
            // frame.
            spawnRescuedKid();
            advanceLevel();
            if (levelDone) {
                return;
            }
            convertRescuedKids();

            //Activar el jefe.
            spawnPumpkinBoss();
        }
    }

    /**
     * Sets the new viewport width and height.
     *
     * @param width  The new width, in pixels.
     * @param height The new height, in pixels.
     */
    @Override
    public void resize(int width, int height) {
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Called when this screen becomes the current screen for a game.
     */
    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
        // Catches the Android back key so the stage receives it instead of it leaving the app.
        Gdx.input.setCatchBackKey(true);

        //Start music for the level.
        levelMusic.play();
    }

    /**
     * A coffin is flagged as opened as soon as it lands and removed from the
     * list once it is depleted; each destroyed coffin counts toward advancing
     * to the next level.
     */
    public void removeSettledCoffin() {
        ///Check on coffins state.
        Coffin coffinA = null;

        // Every landed coffin is opened again each frame. Only the first depleted one is removed
        // and counted per frame.
        for (Coffin c : coffins) {
            if (c.hit) {
                c.launch();
                c.caught = true;
                if (c.dead) {
                    coffinA = c;
                    c.destroy();
                    c.addAction(Actions.removeActor());
                    coffinsRemoved++;
                    break;
                }
            }
        }

        if (coffinA != null) {
            // Removed after the loop for the same reason as in advanceLevel.
            coffins.remove(coffinA);
        }
    }

    /**
     * Revived rescued kids that are not finished are turned back into
     * free-moving enemies at their position; every converted kid is
     * removed from the rescued list. The finished flag of the other kids is
     * cleared.
     */
    public void convertRescuedKids() {
        LinkedList<ZombieActor> kidsConverted = new LinkedList<ZombieActor>();

        // Several kids may be converted in one pass, and all of them are removed from the
        // list.
        for (ZombieActor r : rescuedKids) {
            if (r.revived && !r.finished) {

                Vector2 rescued_pos = r.getBody().getPosition();
                r.removeBody();
                r.remove();

                if (r.getName().compareTo("chica") != 0) {
                    zNombreConvertido = "chico";
                    // Boys come back with boyFrames and speed constant 1.
                    zombies_added = new Enemy(assets, stage, world, ninja,
                            contactHandler, rescued_pos, 0f, 0f,
                            "movimientolibre", boyFrames, true,
                            1f, frameDuration, false, zNombreConvertido);
                    zombies_added.setName("chico");
                } else {
                    zNombreConvertido = "chica";
                    // Girls come back with girlFrames, speed constant 0 and the last flag set to
                    // true.
                    zombies_added = new Enemy(assets, stage, world, ninja,
                            contactHandler, rescued_pos, 0f, 0f,
                            "movimientolibre", girlFrames, true,
                            0f, frameDuration, true, zNombreConvertido);
                    zombies_added.setName("chica");
                }

                zombies.add(zombies_added);
                stage.addActor(zombies_added);
                kidsConverted.add(r);
            } else {
                r.finished = false;
            }
        }

        if (!kidsConverted.isEmpty()) {
            rescuedKids.removeAll(kidsConverted);
        }
    }
}
