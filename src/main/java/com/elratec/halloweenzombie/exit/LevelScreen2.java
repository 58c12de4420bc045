/*
 * Runs one level on a Box2D world, a tiled map and a scene2d stage. The constructor loads assets,
 * builds the stage, world and player, places four screw movers whose positions later serve as
 * coffin spawn points, and creates the map's static bodies. Each render call counts a frame,
 * applies HUD input, steps physics, draws, checks for death, wraps bodies that leave the area and
 * cycles actors: disabled movers become ZombieActors, spent zombies are dropped and revived ones
 * become movers again. Once the static ZombieActor.groupIndex reaches finishState, coffins appear,
 * and the screen later disposes itself and loads the next level.
 */
package com.elratec.halloweenzombie.exit;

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
import com.elratec.halloweenzombie.screens.LoadingScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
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

public class LevelScreen2 extends BaseScreen {
    /**
     * Measured in render calls, since it is compared with elapsedFrames; at 60 calls a second,
     * 3450 frames is 57.5 seconds.
     */
    private final int ninjaSpawnTime;
    /**
     * Compared both with ZombieActor.groupIndex, to start the coffin phase, and with
     * completedCount, to end the level once that many coffins are done; four coffins are spawned,
     * matching the value 4.
     */
    private final int finishState;
    private final float zombieSpeed;
    private final float screwSpeed;
    private final float spawnOffset;
    private final float playerStartY;
    private final String levelName;
    private final String mapPath;
    private final String nextLevelName;
    private final String coffinName;
    /**
     * Frames allowed after the coffins appear; elapsedFrames is reset to 0 when they are spawned,
     * so 1500 frames later the level advances even if coffins remain.
     */
    private final int timeLimit;
    /**
     * Incremented once per render call and reset only in spawnCoffins, so it counts from screen
     * start until the coffins spawn, then from that moment.
     */
    private int elapsedFrames;
    private int completedCount = 0;
    Music levelMusic;
    Skin skin;
    I18NBundle bundle;
    public Player player;
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private CollisionListener collisionListener;
    private World world;
    private com.elratec.halloweenzombie.actor.Hud hud;
    private Hud controls;
    private Box2DDebugRenderer debugRenderer;
    public Stage stage;
    private Matrix4 cameraMatrix;
    private Sound shotSound;
    /**
     * Initialized after super(aGame) returns, so it reads the game reference as BaseScreen's
     * constructor left it.
     */
    private final AssetManager assets = super.game.getAssets();

    private ZombieActor currentZombie;
    private Enemy currentMover;
    private Coffin currentCoffin;
    private Music calabazaMusic;
    public Boss currentNinja = null;
    private boolean ninjaSpawned;
    /**
     * Set by ExitStage when the quit dialog opens; while true, updateZombies does not advance to
     * the next level.
     */
    boolean exitDialogShown = false;
    private Texture spriteTexture, spriteTexture2, ninjaTexture;

    /**
     * Reassigned to a new Vector2 for each spawn in createScrewSpawns, so the four spawnPositions
     * entries are distinct objects.
     */
    private Vector2 spawnPosition;

    /**
     * These actors also sit on the stage; entries move between movers and zombies as convertMover
     * and spawnMoverFromZombie run.
     */
    private LinkedList<Enemy> movers = new LinkedList<>();
    private LinkedList<ZombieActor> zombies = new LinkedList<>();
    private LinkedList<Vector2> spawnPositions = new LinkedList<>();
    private LinkedList<Coffin> coffins = new LinkedList<>();

    private TextureRegion[] playerRegions;
    private TextureRegion[] chicoRegions = new TextureRegion[2];
    private TextureRegion[] chicaRegions = new TextureRegion[2];
    private TextureRegion[] ataudRegions = new TextureRegion[2];
    private int[] chicoFrames = new int[2];
    private int[] tornilloFrames = new int[2];
    private TextureRegion zombieRegion, zombieWideRegion, zombieAltRegion, chicaAltRegion, screwRegion, screwWideRegion, zombieSmallRegion, zombieSmallWideRegion,
            ninjaRegion, coffinRegion, bonusRegion, hitRegion;

    /**
     * Set to the name of the last zombie turned back into a mover, and passed as that Enemy's
     * name.
     */
    private String lastPlacedName;
    ZombieGame game;

    public LevelScreen2(ZombieGame aGame) {
        super(aGame);
        this.ninjaSpawnTime = 3450;
        this.finishState = 4;
        this.zombieSpeed = 6f;
        this.screwSpeed = 1.5f;
        this.spawnOffset = 0.7f;
        this.playerStartY = 1.7f;
        this.levelName = "18 1-2";
        this.mapPath = "gfx/tmx/level18/level18_1.tmx";
        this.nextLevelName = "level18_2";
        this.coffinName = "ataud";
        this.timeLimit = 1500;
        this.elapsedFrames = 0;
        this.currentCoffin = null;
        this.lastPlacedName = "";
        this.game = aGame;

        // Continuous rendering makes render run every frame, which elapsedFrames and the frame
        // limits ninjaSpawnTime and timeLimit rely on.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        // groupIndex is static. It is reset here so a level restarted after losing a life does
        // not start from the previous screen's count, which is compared with finishState.
        ZombieActor.groupIndex = 0;

        // The order matters: textures need the asset manager, createWorld needs the stage and its
        // camera, createPlayer needs the world, listener and controls, the screw spawns need the
        // player and textures, and map bodies need the world and tiled map.
        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        createScrewSpawns();
        createMapBodies();
    }

    /**
     * Called from updateZombies on each frame where groupIndex equals finishState. The first call
     * places one Coffin at each spawn position and resets elapsedFrames; currentCoffin then holds
     * the last coffin created, which stops later calls from spawning again, and each call goes on
     * to update the coffins.
     */
    private void spawnCoffins() {
        if (currentCoffin == null) {
            elapsedFrames = 0;
            for (Vector2 aSpawnPos : spawnPositions) {
                currentCoffin = new Coffin(coffinName, world, aSpawnPos, coffinRegion, hitRegion, assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        updateCoffins();
    }

    /**
     * Creates four screw movers at (0.7, 7), (7, 7), (7, 3.2) and (0.7, 3.2) and records each
     * point in spawnPositions. The two at x 0.7 get +screwSpeed and the two at x 7 get
     * -screwSpeed. Also fills the frame-count arrays and the two coffin strips that revived screws
     * later reuse.
     */
    private void createScrewSpawns() {
        chicoFrames[0] = 15;
        chicoFrames[1] = 10;
        tornilloFrames[0] = 6;
        tornilloFrames[1] = 12;

        // Two strips of spriteTexture2: 1024 by 171 at the top, then 1024 by 85 starting at y 171,
        // directly below it.
        TextureRegion ataud1 = new TextureRegion(spriteTexture2, 0, 0, 1024, 171);
        TextureRegion ataud2 = new TextureRegion(spriteTexture2, 0, 171, 1024, 85);

        ataudRegions[0] = ataud1;
        ataudRegions[1] = ataud2;

        spawnPosition = new Vector2(spawnOffset, 7.0f);
        spawnMover(world, player, collisionListener, spawnPosition, false, 0, 0, "izquierda", ataudRegions, false,
                "tornillos", screwSpeed, tornilloFrames, false);
        spawnPositions.add(spawnPosition);
        spawnPosition = new Vector2(7.0f, 7.0f);
        spawnMover(world, player, collisionListener, spawnPosition, false, 0, 0, "izquierda", ataudRegions, false,
                "tornillos", -screwSpeed, tornilloFrames, false);
        spawnPositions.add(spawnPosition);
        spawnPosition = new Vector2(7.0f, 3.2f);
        spawnMover(world, player, collisionListener, spawnPosition, false, 0, 0, "izquierda", ataudRegions, false,
                "tornillos", -screwSpeed, tornilloFrames, false);
        spawnPositions.add(spawnPosition);
        spawnPosition = new Vector2(spawnOffset, 3.2f);
        spawnMover(world, player, collisionListener, spawnPosition, false, 0, 0, "izquierda", ataudRegions, false,
                "tornillos", screwSpeed, tornilloFrames, false);
        spawnPositions.add(spawnPosition);
    }

    /**
     * initShapes and disposeShapes bracket all body creation. The last argument is true only for
     * stopsTag.
     */
    private void createMapBodies() {
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        // Polyline objects on the ground layer become bodies too, after the rectangles and before
        // the shared shapes are disposed.
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Builds one Enemy from the given parameters, names it _name, and registers it in movers and
     * on the stage; the name is what convertMover later matches to pick the zombie template.
     */
    private void spawnMover(final World world, final Player aPlayer,
                            final CollisionListener collisionListener, final Vector2 spawnPosition,
                            boolean canGotoNest, float linearX, float linearY, String direction,
                            final TextureRegion[] textureRegions, boolean disabledTimer,
                            String _name, float moverSpeed, int[] framesTileSet, boolean sameDirection) {
        currentMover = new Enemy(assets, stage, world, aPlayer, collisionListener,
                spawnPosition, linearX, linearY, direction, textureRegions, disabledTimer,
                moverSpeed, framesTileSet, sameDirection, _name);
        currentMover.setName(_name);
        movers.add(currentMover);
        stage.addActor(currentMover);
    }

    /**
     * While the player is hurt, this marks dying every frame. A life is deducted only once
     * dead is set. At zero lives the game-over screen follows. Otherwise a fresh
     * LevelScreen2 restarts the level.
     */
    private void checkLevelEnd() {
        if (collisionListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);

            if (player.dead) {
                player.loseLife();
                // check for lives > 0 and continue, or set game over.
                if (player.getLives() == 0) {
                    // Player.lives is static, so it is restored to the game's value
                    // before leaving for game over.
                    Player.lives = ZombieGame.initialLives;

                    // Music is stopped and the screen disposed before leaving; dispose sets over,
                    // so render returns right after this call instead of touching the disposed
                    // world.
                    stopMusic();
                    dispose();

                    // The enemies' bodies were already destroyed in dispose; clearing the list
                    // drops the references.
                    if (movers.size() > 0)
                        movers.clear();
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    stopMusic();
                    dispose();

                    if (movers.size() > 0)
                        movers.clear();
                    // The new screen's constructor resets groupIndex to 0 and rebuilds the level,
                    // while the static Player.lives keeps the lives lost so far.
                    game.setScreen(new LevelScreen2(game));
                }
            }
        }
    }

    /**
     * Takes the textures and the I18N bundle from the asset manager, sets linear filtering, and
     * cuts the regions for zombies, screws and the bonus; each wide region starts at the same
     * corner as its 128 by 128 counterpart but is twice as wide.
     */
    private void loadTextures() {
        // AssetManager.get throws if an asset is not loaded, so these files must already be loaded
        // when this screen is built.
        spriteTexture = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spriteTexture2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        ninjaTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        spriteTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        spriteTexture2.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        ninjaTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

        bundle = assets.get("location/bundle", I18NBundle.class);

        zombieRegion = new TextureRegion(spriteTexture, 0, 533, 128, 128);
        zombieWideRegion = new TextureRegion(spriteTexture, 0, 533, 256, 128);
        zombieSmallRegion = new TextureRegion(spriteTexture, 0, 405, 128, 128);
        zombieSmallWideRegion = new TextureRegion(spriteTexture, 0, 405, 256, 128);
        screwRegion = new TextureRegion(spriteTexture2, 0, 640, 128, 128);
        screwWideRegion = new TextureRegion(spriteTexture2, 0, 640, 256, 128);
        zombieAltRegion = new TextureRegion(spriteTexture, 0, 661, 128, 128);
        chicaAltRegion = new TextureRegion(spriteTexture, 128, 661, 128, 128);
        bonusRegion = new TextureRegion(spriteTexture2, 0, 768, 128, 128);
    }

    /**
     * The skin is read straight from a file rather than through the asset manager, and dispose
     * frees it. The StretchViewport maps an 800 by 928 world onto any window size, and the
     * ExitStage gets this screen so it can use its flag, skin and bundle.
     */
    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));

        stage = new ExitStage(this, new StretchViewport(800f, 928f));
    }

    /**
     * Simulated time not yet stepped.
     */
    private float physicsAccumulator = 0f;

    // Fixed 60 Hz physics step, at most one step per frame
    private void stepPhysics() {
        // Frame time is capped at 0.25 s. With a delta of 0.01 s, the first frame leaves 0.01 in
        // the accumulator and no step; the second reaches 0.02, steps once and leaves about
        // 0.0033.
        float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        physicsAccumulator += frameTime;
        if (physicsAccumulator >= 1 / 60f) {
            physicsAccumulator -= 1 / 60f;
            world.step(1 / 60f, 6, 2);
        }
    }

    /**
     * Cuts the ninja sheet into rows 64 pixels high for the player's movement and attack
     * animations, and also prepares ninjaRegion, coffinRegion and hitRegion, which maybeSpawnNinja
     * and spawnCoffins use later. The player starts at (spawnOffset, playerStartY), which is (0.7,
     * 1.7).
     */
    private void createPlayer() {
        player = null;
        TextureRegion front = new TextureRegion(ninjaTexture, 0, 0, 768, 64);
        TextureRegion right = new TextureRegion(ninjaTexture, 0, 64, 512, 64);
        TextureRegion left = new TextureRegion(ninjaTexture, 0, 128, 512, 64);
        TextureRegion up = new TextureRegion(ninjaTexture, 0, 192, 256, 64);
        TextureRegion frontAtack = new TextureRegion(ninjaTexture, 0, 576, 512, 64);
        TextureRegion rightAtack = new TextureRegion(ninjaTexture, 0, 256, 64, 64);
        ninjaRegion = new TextureRegion(ninjaTexture, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaTexture, 0, 448, 64, 64);
        hitRegion = new TextureRegion(ninjaTexture, 0, 512, 64, 64);

        playerRegions = new TextureRegion[7];
        playerRegions[0] = up;
        playerRegions[1] = front;
        playerRegions[2] = right;
        playerRegions[3] = left;
        playerRegions[4] = rightAtack;
        playerRegions[6] = frontAtack;

        Vector2 spawn = new Vector2(spawnOffset, playerStartY);

        player = new Player(world, collisionListener, stage, playerRegions, spawn, true, controls, false, assets);
        stage.addActor(player);
    }

    /**
     * Creates the controls HUD with the saved score, loads the tiled map and its renderer,
     * prepares a camera matrix scaled by pixelsPerUnit and a debug renderer with static shapes in
     * red, then builds the world with gravity -10 on y and registers the CollisionListener whose
     * hurt flag handleInput and checkLevelEnd read.
     */
    private void createWorld() {
        controls = new Hud(stage, assets, levelName, Hud.loadScore(), ninjaTexture);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        cameraMatrix = new Matrix4(stage.getCamera().combined);
        cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);
        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        world = new World(new Vector2(0, -10f), true);
        collisionListener = new CollisionListener();
        world.setContactListener(collisionListener);
    }

    /**
     * Wraps bodies that leave the play area. A player below y 1.4 reappears at y 8.5 moving down
     * at 0.6; one past the left edge moves to x 8 and one past x 8 moves to x 0, keeping its
     * velocity, so x -0.1 becomes 8.0. setTransform also resets rotation to 0.
     */
    private void keepPlayerInBounds() {
        Vector2 mapSize = Vector2.Zero;

        if (player.getBodyY() < 1.4f) {
            Vector2 position = player.getBody().getPosition();
            position.y = 8.5f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        if (player.getBodyX() < 0.0f) {
            Vector2 position = player.getBody().getPosition();
            position.x = 8.0f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > 8.0f) {
            Vector2 position = player.getBody().getPosition();
            position.x = 0.0f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        // Only the first enemy found below y 1.4 is moved to y 8.5 each frame, with a downward
        // speed of 1.5; any others are handled on later frames.
        for (Enemy aMover : movers) {
            Vector2 position = aMover.getBody().getPosition();
            if (position.y < 1.4f) {
                position.y = 8.5f;
                aMover.getBody().setTransform(position.x, position.y, 0);
                aMover.getBody().setLinearVelocity(aMover.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    /**
     * Each file is queued and loaded synchronously only when the asset manager does not have it
     * yet, so a restarted level reuses what is still loaded. Both music tracks loop.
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
     * Set at the end of dispose; render checks it to stop work on a disposed screen.
     */
    private boolean over = false;

    /**
     * The ninja appears at most once per screen: after ninjaSpawnTime frames, only while
     * groupIndex differs from finishState, and only if it is not already on stage.
     */
    private void maybeSpawnNinja() {
        if (!ninjaSpawned && elapsedFrames > ninjaSpawnTime
                && ZombieActor.groupIndex != finishState
                && !stage.getActors().contains(currentNinja, true)) {
            // The ninja enters near the top, at one tenth of the width unit across and y 7.8, and
            // its music starts with it.
            Vector2 ninjaSpawn = new Vector2(
                    ZombieGame.widthUnit / 10.0f, 7.8f);
            currentNinja = new Boss(world, collisionListener,
                    ninjaSpawn, ninjaRegion, assets, player);
            stage.addActor(currentNinja);
            ninjaSpawned = true;
            calabazaMusic.play();
        }
    }

    /**
     * Unloads the ninja music from the asset manager, so the next screen's loadSounds loads it
     * again, then stops each track that is playing.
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
     * Ignored while the collision listener reports the player hurt. Left and right are checked
     * separately, so both can apply in one frame. The alternate jump shoots once per press: the
     * flag is cleared before shooting, and no shot starts while one is in progress.
     */
    public void handleInput() {
        if (!collisionListener.getPlayerHurt()) {
            if (controls.isRightHeld()) {
                player.moveRight();
            }
            if (controls.isLeftHeld()) {
                player.moveLeft();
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
     * Bodies of the player, ninja, enemies and coffins are destroyed before world.dispose at the
     * end, and the tiled map, renderer, stage, skin and debug renderer are released too. On
     * Android the current score is also submitted. It sets over, which render checks after
     * checkLevelEnd and updateZombies.
     */
    @Override
    public void dispose() {
        super.dispose();
        controls.dispose();

        mapLoader = null;

        if (tiledMap != null)
            tiledMap.dispose();
        if (mapRenderer != null)
            mapRenderer.dispose();
        if (player != null)
            player.destroyBody();
        if (currentNinja != null)
            currentNinja.removeBody();

        for (Enemy mover : movers) {
            mover.destroyBody();
        }
        for (Coffin aCoffin : coffins) {
            aCoffin.destroy();
        }
        if (hud != null)
            hud.destroy();

        for (Actor actor : stage.getActors()) {
            // removeActor is queued as an action, so the actor list is not changed during this
            // loop; stage.dispose below then clears the stage.
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.submitScore(Hud.getScore());
                break;
            default:
        }
        over = true;
        world.dispose();
        skin.dispose();
        debugRenderer.dispose();
    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Handles at most one zombie per call: the first zombie marked pendingRemoval that was hit by
     * the pang is removed from the world, stage and list. Zombies pendingRemoval without that hit
     * are destroyed and marked finished but stay in the list; spawnMoverFromZombie clears finished
     * again on those not revived.
     */
    public void updateZombies() {
        ZombieActor finished = null;
        for (ZombieActor zombie : zombies) {
            if (zombie.pendingRemoval) {
                zombie.destroy();
                zombie.finished = true;
                if (zombie.hitByPang) {
                    zombie.removeBody();
                    zombie.addAction(Actions.removeActor());
                    finished = zombie;
                    break;
                }
            }
        }
        if (finished != null)
            zombies.remove(finished);
        // Once groupIndex reaches finishState, the ninja and its music are removed and the
        // coffins spawned.
        if (ZombieActor.groupIndex == finishState) {
            if (currentNinja != null) {
                currentNinja.removeBody();
                currentNinja.addAction(Actions.removeActor());
                currentNinja = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }

            spawnCoffins();

            // level is complete
            if (elapsedFrames > timeLimit || completedCount == finishState) {
                if (!exitDialogShown) {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }
                    // After dispose, over is true, so render returns before touching the world
                    // again.
                    dispose();

                    if (movers.size() > 0)
                        movers.clear();

                    game.setScreen(new LoadingScreen(game, nextLevelName));
                }
            }
        }
    }

    /**
     * Turns the first disabled enemy into a ZombieActor at its body's position, using the large
     * zombie, small zombie or screw regions depending on its name. Its position is read before its
     * body is destroyed. Afterwards every remaining enemy's disabled flag is cleared.
     */
    public void convertMover() {
        for (Enemy mover : movers) {
            if (mover.disabled) {
                Vector2 position = mover.getBody().getPosition();
                mover.destroyBody();
                mover.addAction(Actions.removeActor());
                if (mover.getName().compareTo("chica") == 0) {
                    currentZombie = new ZombieActor(world, collisionListener,
                            position, zombieRegion, zombieWideRegion,
                            chicaAltRegion, assets, zombieSpeed, screwSpeed);
                    currentZombie.setName("chica");
                } else if (mover.getName().compareTo("chico") == 0) {
                    currentZombie = new ZombieActor(world, collisionListener,
                            position, zombieSmallRegion, zombieSmallWideRegion,
                            zombieAltRegion, assets, zombieSpeed, screwSpeed);
                    currentZombie.setName("chico");
                } else if (mover.getName().compareTo("tornillos") == 0) {
                    currentZombie = new ZombieActor(world, collisionListener,
                            position, screwRegion, screwWideRegion,
                            bonusRegion, assets, zombieSpeed, screwSpeed);
                    currentZombie.setName("tornillos");
                }
                zombies.add(currentZombie);
                stage.addActor(currentZombie);
                if (mover != null)
                    movers.remove(mover);

                for (Enemy aDisabled : movers) {
                    aDisabled.disabled = false;
                }
                // The list was just changed by remove, so iteration must stop here to avoid a
                // ConcurrentModificationException.
                break;
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Order matters: the frame counter and input come before the physics step and stage.act; the
     * map is drawn before the stage so actors appear over the tiles; and once checkLevelEnd or
     * updateZombies has disposed the screen, the rest of the frame is skipped. The actor cycle and
     * ninja spawn wait while the player is dying.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        elapsedFrames++;
        handleInput();
        stepPhysics();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkLevelEnd();
        if (over) return;
        keepPlayerInBounds();
        if (!player.isDying()) {
            convertMover();
            updateZombies();
            if (over) return;
            spawnMoverFromZombie();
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
     * The ExitStage becomes the input processor and the back key is caught, so Android BACK
     * reaches its keyDown and opens the quit dialog; level music starts when the screen is shown.
     */
    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Each hit coffin is launched and marked caught on every call until it is dead; then the first
     * dead one is destroyed, counted in completedCount and removed after the loop, at most one per
     * call.
     */
    public void updateCoffins() {
        Coffin aFinished = null;
        for (Coffin aCoffin : coffins) {
            if (aCoffin.hit) {
                aCoffin.launch();
                aCoffin.caught = true;
                if (aCoffin.dead) {
                    aCoffin.destroy();
                    aCoffin.addAction(Actions.removeActor());
                    aFinished = aCoffin;
                    completedCount++;
                    break;
                }
            }
        }
        if (aFinished != null)
            coffins.remove(aFinished);
    }

    /**
     * Revived, unfinished zombies become free-moving Enemy actors again, with a template chosen by
     * name. Every one matched is taken out of zombies in each call.
     */
    public void spawnMoverFromZombie() {
        // Matched zombies are collected here and removed after the loop, since the zombies list
        // cannot be changed while it is iterated.
        LinkedList<ZombieActor> enamoIds = new LinkedList<>();
        for (ZombieActor zombie : zombies) {
            if (zombie.revived && !zombie.finished) {
                Vector2 position = zombie.getBody().getPosition();
                zombie.removeBody();
                zombie.remove();
                if (zombie.getName().compareTo("chica") == 0) {
                    lastPlacedName = "chica";
                    // Revived chica zombies come back with speed 0 and sameDirection true, while
                    // chico and tornillos get speed 1; each moves as movimientolibre and keeps its
                    // name.
                    currentMover = new Enemy(assets, stage, world, player, collisionListener,
                            position, 0, 0, "movimientolibre", chicaRegions,
                            true, 0, chicoFrames, true, lastPlacedName);
                    currentMover.setName("chica");
                } else if (zombie.getName().compareTo("chico") == 0) {
                    lastPlacedName = "chico";
                    currentMover = new Enemy(assets, stage, world, player, collisionListener,
                            position, 0, 0, "movimientolibre", chicoRegions, true,
                            1f, chicoFrames, false, lastPlacedName);
                    currentMover.setName("chico");
                } else if (zombie.getName().compareTo("tornillos") == 0) {
                    lastPlacedName = "tornillos";
                    currentMover = new Enemy(assets, stage, world, player, collisionListener,
                            position, 0, 0, "movimientolibre", ataudRegions, true,
                            1f, tornilloFrames, false, lastPlacedName);
                    currentMover.setName("tornillos");
                }
                movers.add(currentMover);
                stage.addActor(currentMover);
                enamoIds.add(zombie);
            } else {
                // Non-revived zombies get finished cleared, undoing the mark updateZombies sets on
                // zombies awaiting removal.
                zombie.finished = false;
            }
        }
        zombies.removeAll(enamoIds);
    }
}
