/*
 * Runs one platform level on a Box2D world and a scene2d stage. The constructor builds everything
 * in a fixed order: sounds, textures, stage, HUD and world, player, six enemies, then map
 * collision bodies, and each step uses objects made by the earlier ones. Every render frame reads
 * input, takes one physics step, draws, and checks whether the player has died. While the player
 * is alive, a disabled enemy becomes a kid actor and a revived kid becomes an enemy again. When
 * the static ZombieActor.groupIndex reaches requiredKills, coffins appear at the enemies' start
 * spots, and frameCount (reset at that moment) and openedCoffins decide when nextLevel loads.
 */
package com.elratec.halloweenzombie.dialogs;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Hud;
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
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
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
 * Level 13 part 1. Caught enemies become kids and revived kids become enemies again. Once
 * ZombieActor.groupIndex equals requiredKills, coffins appear and the screen moves on to
 * nextLevel.
 */
public class Level13Screen extends BaseScreen {

    /**
     * Frame count after which the boss may appear; it is compared with frameCount, which render
     * raises by one per call.
     */
    private final int ninjaSpawnTime = 3450;
    /**
     * Value of the shared ZombieActor.groupIndex that ends the capture phase and brings out the
     * coffins.
     */
    private final int requiredKills = 6;
    /**
     * Speed and jump values given to every kid actor created in catchEnemy.
     */
    private final float kidSpeed = 6f;
    private final float kidJump = 1.5f;
    /**
     * Used only as the x and y of the player's start position in createPlayer.
     */
    private final float playerWidth = .7f;
    private final float playerSpeed = 1.7f;
    private final String levelTitle = "13 1-2";
    private final String mapPath = "gfx/tmx/level13/level13_1.tmx";
    private final int levelNumber = 13;
    private final String nextLevel = "level13_2";
    private final String historyKey = "historialevel14";
    /**
     * Passed to each Coffin built in spawnCoffins.
     */
    private final String coffinName = "ataud";
    /**
     * Counted in render frames from the moment spawnCoffins resets frameCount; past it, the level
     * moves on even if coffins are left.
     */
    private final int scoreLimit = 1500; // Maximum time to open coffins

    private Sound shotSound;
    Music levelMusic;
    private Music calabazaMusic;

    private TextureRegion ninjaRegion;
    private TextureRegion coffinRegion;
    private TextureRegion coffinTexture;
    private TextureRegion boyIdleRegion;
    private TextureRegion girlIdleRegion;
    private TextureRegion boyRegion;
    private TextureRegion boyRegionAlt;
    private TextureRegion girlRegion;
    private TextureRegion kidRegionWide;
    private TextureRegion[] playerFrames;
    /**
     * Top and bottom sheet strips for boy enemies, filled in createEnemies and reused in
     * releaseKids; girlFrames does the same for girl enemies.
     */
    private TextureRegion enemyFrames[] = new TextureRegion[2];
    private TextureRegion girlFrames[] = new TextureRegion[2];
    /**
     * Stays null until spawnCoffins first runs, so it is the guard that makes the coffins get
     * created only once; after that it holds the last one built.
     */
    Coffin coffin = null;
    /**
     * Two animation delays shared by every enemy, set to 15 and 10 in createEnemies.
     */
    private int[] frameDelays = new int[2];

    private Matrix4 hudMatrix;
    private TiledMap tiledMap;
    private TmxMapLoader mapLoader;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Box2DDebugRenderer debugRenderer;

    public Stage stage;

    private Hud hud;

    private Vector2 spawnPosition;
    public Player player;
    public Boss ninja = null;

    private boolean paused = false;
    private Enemy lastEnemy;
    private final AssetManager assets = game.getAssets();

    private World world;
    private LinkedList<Enemy> enemies = new LinkedList<>();
    private LinkedList<ZombieActor> kids = new LinkedList<>();
    /**
     * Holds the same Vector2 objects given to spawnEnemy, stored after any y shift, one per
     * starting enemy; spawnCoffins places a coffin at each.
     */
    private LinkedList<Vector2> coffinPositions = new LinkedList<>();
    private LinkedList<Coffin> coffins = new LinkedList<>();

    /**
     * Simulation time not yet spent, carried from frame to frame by stepPhysics.
     */
    private float physicsAccumulator = 0;

    private Texture zombieSheet;
    private Texture ninjaSheet;

    private CollisionListener collisionHandler;
    private com.elratec.halloweenzombie.control.Hud levelHud;

    /**
     * While true, updateKids holds back the switch to the next level; ExitDialog sets it false
     * when its prompt is declined.
     */
    boolean dialogOpen = false;

    /**
     * Lets the boss appear at most once per screen instance, even after it has been removed.
     */
    private boolean ninjaSpawned = false;

    /**
     * Raised once per render call; it drives the boss timer and, after spawnCoffins resets it, the
     * coffin time limit.
     */
    private int frameCount = 0;
    /**
     * Raised by updateCoffins for each coffin destroyed; reaching six, one per coffin position,
     * ends the level.
     */
    private int openedCoffins = 0;

    // type of the last kid turned back into an enemy
    private String lastKidType = "";

    private ZombieActor currentKid;

    Skin skin;

    I18NBundle bundle;

    private ZombieGame zombieGame;

    /**
     * Order matters: the HUD built in createWorld needs the stage and ninjaSheet, the player needs
     * the world, contact listener and HUD, the enemies need the player, and the map bodies need
     * the world and the loaded tiled map.
     */
    public Level13Screen(ZombieGame game) {
        super(game);
        this.zombieGame = game;
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // The capture count is static, so it is zeroed here; a restart after losing a life builds
        // a new screen and counts again from zero.
        ZombieActor.groupIndex = 0;
        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        createEnemies();
        loadMapObjects();
    }

    /**
     * Called every frame from updateKids once the capture count is reached. The first call resets
     * frameCount and builds one coffin per stored position, six in all. Later calls skip creation
     * because coffin is no longer null, and only update the existing coffins.
     */
    private void spawnCoffins() {
        if (coffin == null) {
            // Reinicia el contador de frames
            frameCount = 0;

            // Para cada posición pendiente de ataúd...
            for (Vector2 coffinPosition : coffinPositions) {
                // Crea un nuevo actor Coffin
                coffin = new Coffin(
                        this.coffinName,
                        this.world,
                        coffinPosition,
                        coffinRegion,
                        coffinTexture,
                        this.assets
                );

                // Nombrar explícitamente al actor
                coffin.setName("ataud");

                // Añádelo a la lista y al stage
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        updateCoffins();
    }

    private void createEnemies() {

        frameDelays[0] = 15;
        frameDelays[1] = 10;

        // Boy enemies use the sheet strips from y 0 to 82 and from 82 to 206; girl enemies further
        // down use 206 to 277 and 277 to 405.
        TextureRegion enemyTop = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion enemyBottom = new TextureRegion(zombieSheet, 0, 82, 1024, 124);

        enemyFrames[0] = enemyTop;
        enemyFrames[1] = enemyBottom;

        spawnPosition = new Vector2(1.8f, 4.85f);
        spawnEnemy(world, player, collisionHandler, spawnPosition, true, 0, 0, "izquierda",
                enemyFrames, false, "chico", -1.5f, frameDelays, false);
        this.coffinPositions.add(spawnPosition);
        spawnPosition = new Vector2(3.2f, 4.85f);
        spawnEnemy(world, player, collisionHandler, spawnPosition, true, 0, 0, "derecha",
                enemyFrames, false, "chico", 1.5f, frameDelays, false);
        // The y shift happens after spawnEnemy has used the vector, so the coffin spot is stored
        // as (3.2, 4.85 - 1.92) = (3.2, 2.93); the enemy at x 4.8 below gets the same shift.
        spawnPosition.y -= 1.92f;
        this.coffinPositions.add(spawnPosition);

        spawnPosition = new Vector2(4.8f, 4.85f);
        spawnEnemy(world, player, collisionHandler, spawnPosition, true, 0, 0, "derecha", 
                enemyFrames, false, "chico", 1.5f, frameDelays, false);
        spawnPosition.y -= 1.92f;
        this.coffinPositions.add(spawnPosition); 

        spawnPosition = new Vector2(6.2f, 4.85f);
        spawnEnemy(world, player, collisionHandler, spawnPosition, true, 0, 0, "derecha",
                enemyFrames, false, "chico", 1.5f, frameDelays, false);
        this.coffinPositions.add(spawnPosition);

        TextureRegion girlEnemyTop = new TextureRegion(zombieSheet, 0, 206, 1024, 71);
        TextureRegion girlEnemyBottom = new TextureRegion(zombieSheet, 0, 277, 1024, 128);
        girlFrames[0] = girlEnemyTop;
        girlFrames[1] = girlEnemyBottom;

        spawnPosition = new Vector2((1.2f), 3.6f);
        // Girl enemies pass true as the last argument, so they jump; boy enemies pass false.
        spawnEnemy(world, player, collisionHandler, spawnPosition, true, 0, 0,
                "derecha", girlFrames, false, "chica", -1.5f, frameDelays, true);
        this.coffinPositions.add(spawnPosition);

        spawnPosition = new Vector2((6.8f), 3.6f);
        spawnEnemy(world, player, collisionHandler, spawnPosition, false, 0, 0,
                "izquierda", girlFrames, false, "chica", -1.5f, frameDelays, true);
        this.coffinPositions.add(spawnPosition);

    }

    /**
     * Builds map collision after createWorld has loaded the map and made the world. initShapes
     * sets up the shared shapes and disposeShapes releases them, so every body call must sit
     * between the two. Each tag is passed twice, and only the stops layer passes true as the last
     * flag. Ground gets both rectangle and polyline bodies.
     */
    private void loadMapObjects() {

        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.disposeShapes();

    }

    /**
     * Crea un Enemy, le da el nombre de su tipo y lo añade a la lista propia y al Stage.
     */
    private void spawnEnemy(World world, Player player, CollisionListener collisionHandler,
            Vector2 startPosition, boolean horizontalMove, float jumpHeight,
            float horizontalRange, String currentPosition, TextureRegion[] enemyFrames,
            boolean shotEnabled, String type, float attackPosition, int[] animations,
            boolean enemyJumps) {
        // lastEnemy always holds the newest enemy. The actor's name is its type, which catchEnemy
        // reads to choose a boy or a girl kid.
        lastEnemy = new Enemy(this.assets, stage, world, player, collisionHandler, startPosition,
                jumpHeight, horizontalRange, currentPosition, enemyFrames, shotEnabled,
                attackPosition, animations, enemyJumps, type);
        lastEnemy.setName(type);
        enemies.add(lastEnemy);
        stage.addActor(lastEnemy);
    }

    /**
     * Runs after each draw. While the contact listener reports the player as hurt, the player is
     * frozen in a dying state; a life is lost only once player.dead is set. With no lives left,
     * the game-over screen is shown; otherwise a fresh Level13Screen restarts the level. In both
     * cases the music stops and this screen is disposed first, and render checks disposed right
     * after this call.
     */
    private void checkLevelEnd() {
        if (collisionHandler.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);

            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // Player.lives is static and outlives this screen, so it is reset before
                    // leaving.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    dispose();
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else {

                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }

                    stopMusic();
                    dispose();
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    game.setScreen(new Level13Screen(game));
                }
            }
        }
    }

    /**
     * Both sheets and the bundle are fetched with get, which throws in AssetManager unless they
     * are already loaded, so they must be loaded before this screen is built.
     */
    private void loadTextures() {

        zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);

        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        bundle = assets.get("location/bundle", I18NBundle.class);

        // Kid regions: the boy row is at y 405 and the girl row at y 533, each cut as a 128-wide
        // frame and a 256-wide strip; the two idle frames sit side by side at y 661.
        girlRegion = new TextureRegion(zombieSheet, 0, 533, 128, 128);
        kidRegionWide = new TextureRegion(zombieSheet, 0, 533, 256, 128);

        boyRegion = new TextureRegion(zombieSheet, 0, 405, 128, 128);
        boyRegionAlt = new TextureRegion(zombieSheet, 0, 405, 256, 128);

        boyIdleRegion = new TextureRegion(zombieSheet, 0, 661, 128, 128);
        girlIdleRegion = new TextureRegion(zombieSheet, 128, 661, 128, 128);

    }

    /**
     * The stage is an ExitPromptStage tied to this screen, drawn over an 800 by 928 virtual area
     * that is stretched to the window; the skin is freed in dispose.
     */
    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new ExitPromptStage(this, new StretchViewport(800, 928));
    }

    /**
     * Fixed-step physics: the frame delta, capped at 0.25 s, is added to the accumulator, and at
     * most one step of 1/60 s is taken per call. Example: with 0.05 s frames, the accumulator
     * reaches 0.05 and one step leaves about 0.0333; the next frame reaches 0.0833 and one step
     * leaves 0.0667, so unspent time builds up.
     */
    private void stepPhysics() {
        float delta = Gdx.graphics.getDeltaTime();
        physicsAccumulator += Math.min(delta, .25f);

        if (physicsAccumulator >= 0.016666668f) {
            //Perform a fixed-time step in the world
            physicsAccumulator -= 0.016666668f;
            // Six velocity iterations and two position iterations per step.
            world.step(0.016666668f, 6, 2);
        }
    }

    /**
     * Cuts the player's animation strips from the ninja sheet, along with regions used elsewhere:
     * ninjaRegion for the boss and both coffin regions for spawnCoffins, so this must run before
     * those are needed.
     */
    private void createPlayer() {

        player = null;

        TextureRegion pangFrame = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion strikeFrame = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion shotFrame = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion shotUpFrame = new TextureRegion(ninjaSheet, 0, 192, 256, 64);

        TextureRegion illuminatorFrame = new TextureRegion(ninjaSheet, 0, 576, 512, 64);

        TextureRegion currentFrame = new TextureRegion(ninjaSheet, 0, 256, 64, 64);

        ninjaRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);

        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);

        coffinTexture = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

        playerFrames = new TextureRegion[7];

        playerFrames[0] = shotUpFrame;
        playerFrames[1] = pangFrame;
        playerFrames[2] = strikeFrame;
        playerFrames[3] = shotFrame;
        playerFrames[4] = currentFrame;
        playerFrames[6] = illuminatorFrame;

        // The start position is (0.7, 1.7) in world units.
        Vector2 playerPos = new Vector2(this.playerWidth, this.playerSpeed);
        
        player = new Player(world, collisionHandler, stage, playerFrames, playerPos, true, levelHud, false, assets);
        stage.addActor(player);

    }

    /**
     * Builds the HUD whose held and pressed states handleInput reads, loads the tiled map, and
     * creates the world with the contact listener shared by the player, enemies, kids, boss and
     * coffins.
     */
    private void createWorld() {

        levelHud = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelTitle, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);

        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        // camera projection scaled by the game's pixels per unit
        hudMatrix = new Matrix4(stage.getCamera().combined);
        hudMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

        debugRenderer = new Box2DDebugRenderer();
        // The debug renderer draws static shapes in opaque red.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        // Gravity is 10 units per second squared downward, and bodies are allowed to sleep.
        world = new World(new Vector2(0, -10), true);

        collisionHandler = new CollisionListener();
        world.setContactListener(collisionHandler);

    }

    /**
     * Any body below y 1.4 counts as fallen and is moved back to y 8.5 at the same x, keeping its
     * horizontal speed and getting a small downward speed. The player is checked every frame, but
     * the enemy loop stops at the first fallen enemy, so enemies that fall together come back one
     * per frame.
     */
    private void respawnFallen() {
        Vector2 fallPosition = Vector2.Zero;
        Vector2 currentPos = Vector2.Zero;

        if (player.getBodyY() < 1.4f) {
            // the player fell, respawn him
            fallPosition = player.getBody().getPosition();
            fallPosition.y = 8.5f;
            player.getBody().setTransform(fallPosition.x, fallPosition.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -.6f);
        }

        // if an enemy fell, respawn it
        Iterator<Enemy> enemiesIt = enemies.iterator();

        while (enemiesIt.hasNext()) {
            Enemy enemy = enemiesIt.next();
            Body enemyBody = enemy.getBody();
            currentPos = enemyBody.getPosition();
            if (currentPos.y < 1.4f) {
                // the enemy fell, respawn it at 8.5f
                currentPos.y = 8.5f;
                enemyBody.setTransform(currentPos.x, currentPos.y, 0f);
                enemyBody.setLinearVelocity(enemyBody.getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    /**
     * Each clip is loaded synchronously only when the asset manager does not have it yet, and
     * finishLoading blocks until it is done. Both music tracks loop, so they end only through
     * stop.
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
     * The boss appears once the frame count passes ninjaSpawnTime, the capture count is still
     * short of requiredKills, no boss is on the stage, and none has appeared before in this
     * screen; its music starts along with it. It starts at one tenth of the screen width and y
     * 7.8.
     */
    private void maybeSpawnNinja() {
        if (!ninjaSpawned
                && frameCount > ninjaSpawnTime
                && ZombieActor.groupIndex != requiredKills
                && !stage.getActors().contains(ninja, true)) {
            Vector2 ninjaPos = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
            ninja = new Boss(world, collisionHandler, ninjaPos, ninjaRegion, assets, player);
            stage.addActor(ninja);
            ninjaSpawned = true;
            calabazaMusic.play();
        }
    }

    /**
     * Stops both tracks and unloads the boss music asset from the shared manager, so a later
     * screen's loadSounds has to load it again.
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

    /**
     * Input is ignored while the player is hurt. If right and left are both held, both moves are
     * applied in the same frame.
     */
    public void handleInput() {

        if (!collisionHandler.getPlayerHurt()) {
            if (levelHud.isRightHeld()) {
                player.moveRight();
            }

            if (levelHud.isLeftHeld()) {
                player.moveLeft();
            }

            if (levelHud.isJumpPressed()) {
                player.jump();
            }

            if (levelHud.isJumpAltPressed() && !player.shooting) {
                // The press is consumed so one tap fires one shot, and only when shooting is
                // off.
                levelHud.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }

    }

    /**
     * Tears down the map first, then the Box2D bodies of the player, boss, enemies and coffins,
     * then the HUD and the stage, and the world last, so no body outlives its world. Actor removal
     * is only queued as actions before the stage is disposed.
     */
    @Override
    public void dispose() {
        super.dispose();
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

        if (ninja != null) {
            ninja.removeBody();
        }

        for (Enemy e : enemies) {
            e.destroyBody();
        }

        for (Coffin box : coffins) {
            box.destroy();
        }

        if (hud != null) {
            hud.destroy();
        }

        Iterator<Actor> actorsIt = stage.getActors().iterator();

        while (actorsIt.hasNext()) {
            Actor thisActor = actorsIt.next();
            thisActor.addAction(Actions.removeActor());
        }
        stage.dispose();

        world.dispose();
        skin.dispose();
        debugRenderer.dispose();

    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Removes at most one kid per call: the first kid pending removal that was hit by pang loses
     * its body and its actor. Any kid pending removal is also marked finished, which makes
     * releaseKids skip it that frame, so it cannot turn back into an enemy while still pending.
     */
    public void updateKids() {

        Iterator<ZombieActor> kidsIt = kids.iterator();
        ZombieActor destroyBoy = null;

        while (kidsIt.hasNext()) {
            ZombieActor thisKid = kidsIt.next();

            if (thisKid.pendingRemoval) {
                thisKid.destroy();
                thisKid.finished = true;
                if (thisKid.hitByPang) {
                    thisKid.removeBody();
                    thisKid.addAction(Actions.removeActor());
                    destroyBoy = thisKid;
                    break;
                }
            }
        }

        // Removed after the loop so the list is not changed under its iterator.
        if (destroyBoy != null) {
            kids.remove(destroyBoy);
        }
                
        // From here on this runs every frame: the boss and its music go, coffins spawn or update,
        // and the level ends once scoreLimit frames have passed since the coffins appeared or all
        // six are opened, unless the exit prompt is open.
        if (ZombieActor.groupIndex == requiredKills) {

            if (ninja != null) {
                ninja.removeBody();
                ninja.addAction(Actions.removeActor());
                ninja = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }

            spawnCoffins();

            if (frameCount > scoreLimit || openedCoffins == 6) {

                if (!dialogOpen) {

                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }

                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }

                    // After dispose, render sees disposed and returns before touching the freed
                    // world.
                    dispose();
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    game.setScreen(new LoadingScreen(game, nextLevel));

                }

            }

        }

    }

    /**
     * Converts at most one enemy per frame. The first disabled enemy loses its body and actor, and
     * a kid of the same kind takes its place: the name chica gives a girl kid and any other name
     * gives a boy. Afterwards every remaining enemy is re-enabled, so other enemies disabled in
     * the same frame are not converted.
     */
    public void catchEnemy() {
        // turn the first disabled enemy into a kid
        Iterator<Enemy> enemiesIt = enemies.iterator();

        Vector2 enemyPosition;
        Enemy fakeEnemy;

        while (enemiesIt.hasNext()) {
            fakeEnemy = enemiesIt.next();
            if (fakeEnemy.disabled) {
                enemyPosition = fakeEnemy.getBody().getPosition();
                fakeEnemy.destroyBody();
                fakeEnemy.addAction(Actions.removeActor());

                if (fakeEnemy.getName().compareTo(("chica")) != 0) {
                    currentKid = new ZombieActor(world, collisionHandler, enemyPosition, boyRegion, boyRegionAlt, boyIdleRegion, assets, kidSpeed, kidJump);
                    currentKid.setName("chico");
                } else {
                    currentKid = new ZombieActor(world, collisionHandler, enemyPosition, girlRegion, kidRegionWide, girlIdleRegion, assets, kidSpeed, kidJump);
                    currentKid.setName("chica");
                }
                kids.add(currentKid);

                stage.addActor(currentKid);

                if (fakeEnemy != null) {
                    enemies.remove(fakeEnemy);
                }

                Iterator<Enemy> enemyNullIt = enemies.iterator();
                while (enemyNullIt.hasNext()) {
                    enemyNullIt.next().disabled = false;
                }
                break;
            }

        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Frame order: count the frame, read input, step physics, update and draw the stage over the
     * map, then check for death. The game-logic part runs only while the player is not dying, and
     * it stops early if a step has disposed this screen.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        frameCount++;
        
        handleInput();
        stepPhysics();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkLevelEnd();
        // checkLevelEnd may have disposed this screen and set a new one, so nothing below may run.
        if (disposed) {
            return;
        }

        respawnFallen();

        if (!player.isDying()) {

            catchEnemy();
            updateKids();
            if (disposed) {
                return;
            }

            releaseKids();

            maybeSpawnNinja();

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
     * The stage receives input, and the back key is caught so the system does not handle it; the
     * level music starts with the screen.
     */
    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * A hit coffin is launched and marked caught on every call while it stays hit; once it reports
     * dead, it is destroyed and counted. As in updateKids, at most one coffin is removed per call,
     * after the loop.
     */
    public void updateCoffins() {
        Iterator<Coffin> coffinsIt = coffins.iterator();
        Coffin destroyCoffin = null;
        while (coffinsIt.hasNext()) {
            Coffin thisCoffin = coffinsIt.next();
            if (thisCoffin.hit) {
                thisCoffin.launch();
                thisCoffin.caught = true;
                if (thisCoffin.dead) {
                    thisCoffin.destroy();
                    thisCoffin.addAction(Actions.removeActor());
                    openedCoffins++;
                    destroyCoffin = thisCoffin;
                    break;
                }
            }
        }

        if (destroyCoffin != null) {
            coffins.remove(destroyCoffin);
        }
    }

    /**
     * A kid that is revived and not finished is replaced, at its position, by a free-moving enemy
     * of the same kind that can shoot: boys use attack position 1 and do not jump, girls use 0 and
     * jump. Kids that are not converted get finished cleared, so the flag set by updateKids lasts
     * only one frame.
     */
    public void releaseKids() {
        // revived kids turn back into enemies
        Iterator<ZombieActor> kidsIt = kids.iterator();

        Vector2 kidPosition;

        while (kidsIt.hasNext()) {
            ZombieActor thisKid = kidsIt.next();
            if (thisKid.revived && !thisKid.finished) {
                kidPosition = thisKid.getBody().getPosition();
                thisKid.removeBody();
                thisKid.remove();

                if (thisKid.getName().compareTo(("chica")) != 0) {
                    lastKidType = "chico";
                    lastEnemy = new Enemy(this.assets, stage, world, player, collisionHandler, kidPosition, 0, 0, "movimientolibre",
                            enemyFrames, true, 1, frameDelays, false, lastKidType);
                    lastEnemy.setName("chico");
                } else {
                    lastKidType = "chica";
                    lastEnemy = new Enemy(this.assets, stage, world, player, collisionHandler, kidPosition, 0, 0, "movimientolibre",
                            girlFrames, true, 0, frameDelays, true, lastKidType);
                    lastEnemy.setName("chica");
                }
                enemies.add(lastEnemy);

                stage.addActor(lastEnemy);

                // The iterator's own remove keeps the loop valid; removing through the list here
                // would throw ConcurrentModificationException on the next step.
                kidsIt.remove();
            } else {
                thisKid.finished = false;
            }
        }
    }
}
