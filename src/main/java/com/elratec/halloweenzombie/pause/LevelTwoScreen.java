/*
 * Runs the second level of a libGDX platformer as a screen. The constructor loads sounds and
 * textures, then builds the stage, physics world, player, four enemies, map collision bodies and
 * obstacles. Each render call counts a tick, applies input, steps physics, draws, and then moves
 * state between three lists: disabled enemies become freed characters, revived characters become
 * enemies again, and hit coffins are opened. Once the static ZombieActor.groupIndex reaches 4, the
 * boss is removed and coffins appear; after enough ticks or four opened coffins, the screen
 * disposes itself and moves to the menu. Both a lost life and the level's end call dispose before
 * setScreen, so render must stop as soon as the disposed flag is set.
 */
package com.elratec.halloweenzombie.pause;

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

public class LevelTwoScreen extends BaseScreen {

    private Sound shotSound;
    public Player player;

    /**
     * Shared with the world; its hurt flag both blocks input and triggers the dying sequence.
     */
    private CollisionListener contactListener;

    private Box2DDebugRenderer debugRenderer;
    private TmxMapLoader myMapLoader;
    private TiledMap myMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Matrix4 cameraMatrix;

    private ZombieActor freedCharacter;

    /**
     * Entries leave this list either in updateLevelProgress, once hit by a pang, or in
     * reviveCharacters, when turned back into an enemy.
     */
    private LinkedList<ZombieActor> freedCharacters;

    private Hud controls;

    private TextureRegion smallFrame;
    private TextureRegion girlFrame;

    private TextureRegion boyFrame;

    private TextureRegion zombieFrame;

    private TextureRegion zombieFrameB;

    private TextureRegion zombieWideFrame;

    private TextureRegion coffinFrame;

    private TextureRegion boyWideFrame;

    private TextureRegion enemyFrame;

    private Texture zombieSheet;


    /**
     * Reused scratch vector; createObstacles assigns a fresh one before each obstacle.
     */
    private Vector2 spawnPosition;

    /**
     * Compared with tickCount, which grows by one per render call.
     */
    private final int  bossSpawnTick = 3450;

    public Boss bossEnemy = null;

    public Stage stage;

    private World world;

    private Texture ninjaSheet;

    private boolean levelEnded = false;


    ZombieGame game;

    Music levelMusic;

    private final int maxEnemies = 4;
    Skin uiSkin;
    I18NBundle bundle;

    /**
     * Field initializers run after the superclass constructor returns, so the inherited game
     * reference is already set here.
     */
    private final AssetManager assets = super.game.getAssets();

    /**
     * Live enemies. Items are removed only after their loop breaks, so iteration never sees a
     * change.
     */
    private LinkedList<Enemy> enemies = new LinkedList<Enemy>();

    private Enemy currentEnemy;

    private com.elratec.halloweenzombie.actor.Hud obstacle;

    /**
     * Unconsumed frame time carried between frames by stepPhysics.
     */
    private float accumulator = 0;

    private Vector2 enemySpawn;

    /**
     * Filled by spawnInitialEnemies with the four enemy start points; spawnCoffins later places
     * one coffin at each.
     */
    private LinkedList<Vector2> spawnPoints;

    private LinkedList<Coffin> coffins;

    private TextureRegion[] boyFrames = new TextureRegion[2];

    private TextureRegion[] girlFrames = new TextureRegion[2];

    /**
     * Frame count per row of boyFrames: 15 in the top row and 10 in the bottom row.
     */
    private int[] frameCounts = new int[2];

    boolean transitioning = false;

    /**
     * Set once by spawnBoss, so the boss never appears a second time, even after it is removed.
     */
    private boolean bossSpawned = false;

    private Music pumpkinMusic;

    private final float moveSpeed = 4.5f;
    private final float jumpStrength = 2f;
    private final float playerHalfWidth = 0.7f;
    private final float playerHeight = 1.7f;

    private final String levelId = "2";
    private final String mapPath = "gfx/tmx/level2/level2_1.tmx";

    private final int levelNumber = 2;

    private final String nextLevelId = "level3_1";

    private final String storyKey = "historialevel3";

    private final String coffinName = "ataud";

    /**
     * 30 * 50 = 1500 ticks, counted from zero once coffins are spawned.
     */
    private final int transitionTime = 30 * 50;

    private int tickCount = 0;
    /**
     * Number of coffins opened; reaching 4 ends the level, one per spawn point.
     */
    private int freedCount = 0;

    private String lastSpriteName = "";

    /**
     * Last coffin created; a non-null value stops spawnCoffins from creating the set again.
     */
    Coffin coffin = null;

    public LevelTwoScreen(ZombieGame game) {
        super(game);
        freedCharacters = new LinkedList<ZombieActor>();
        this.game = game;

        // Continuous rendering keeps render, and with it the tick counter, running every frame.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        spawnPoints = new LinkedList<Vector2>();

        coffins = new LinkedList<Coffin>();

        // groupIndex is static and outlives screens. Restarting the level after a lost life
        // would otherwise start with the previous run's count.
        ZombieActor.groupIndex = 0;

        loadSounds();

        // Order matters here. Textures must exist before the player and enemies use them. The
        // stage must exist before createWorld reads its camera and builds the HUD. The world,
        // listener and HUD must exist before createPlayer, and the player before
        // spawnInitialEnemies.
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        spawnInitialEnemies();
        loadMapLayers();
        createObstacles();


    }
    /**
     * Creates one coffin per spawn point the first time it is called. After that the coffin field
     * holds the last one made, so later calls only update the existing coffins. Resetting
     * tickCount at that moment starts the transitionTime countdown.
     */
    private void spawnCoffins() {

        if (coffin == null) {
            tickCount = 0;

            for (Vector2 pos : spawnPoints) {
                coffin = new Coffin(coffinName, world, pos, coffinFrame, smallFrame, assets);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }

        updateCoffins();

    }

    /**
     * Splits the zombie sheet into a 1024x82 top row and a 1024x124 bottom row, and creates four
     * enemies at height 6.7. The two at x 3 and 3.5 face left with speed -1.5; the two at x 4.5
     * and 5 face right with speed 1.5. A new vector per enemy keeps each spawnPoints entry
     * distinct.
     */
    private void spawnInitialEnemies() {

        TextureRegion regionTop = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion regionBottom = new TextureRegion(zombieSheet, 0, 82, 1024, 124);

        frameCounts[0] = 15;
        frameCounts[1] = 10;

        boyFrames[0] = regionTop;
        boyFrames[1] = regionBottom;

        enemySpawn = new Vector2(3f, 6.7f);

        spawnEnemy(world, player, contactListener, enemySpawn, true, 0, 0, "izquierda", boyFrames,  false, "chico", -1.5f, frameCounts, false);
        spawnPoints.add(enemySpawn);

        enemySpawn = new Vector2(3.5f, 6.7f);

        spawnEnemy(world, player, contactListener, enemySpawn, true, 0, 0, "izquierda", boyFrames,  false,  "chico", -1.5f, frameCounts, false);
        spawnPoints.add(enemySpawn);


        enemySpawn = new Vector2(4.5f, 6.7f);

        spawnEnemy(world, player, contactListener, enemySpawn, true, 0, 0, "derecha", boyFrames,  false,  "chico", 1.5f, frameCounts, false);
        spawnPoints.add(enemySpawn);

        enemySpawn = new Vector2(5f, 6.7f);

        spawnEnemy(world, player, contactListener, enemySpawn, true, 0, 0, "derecha", boyFrames,  false,  "chico", 1.5f, frameCounts, false);
        spawnPoints.add(enemySpawn);

    }

    /**
     * Builds static rectangle bodies for six map layers, using each layer's tag as both the layer
     * name and the body user data. The shared shapes are initialized before the first layer and
     * disposed after the last. The final argument is true only for the spikes layer.
     */
    private void loadMapLayers() {
        MapPhysics.initShapes();

        String groundLayerName = ZombieGame.groundTag;
        String groundUserData = ZombieGame.groundTag;
        MapPhysics.createRectangleBodies(world, myMap, groundLayerName, groundUserData, false);

        String platformLayerName = ZombieGame.platformsTag;
        String platformUserData = ZombieGame.platformsTag;
        MapPhysics.createRectangleBodies(world, myMap, platformLayerName, platformUserData, false);

        String wallLayerName = ZombieGame.leftWallTag;
        String wallUserData = ZombieGame.leftWallTag;
        MapPhysics.createRectangleBodies(world, myMap, wallLayerName, wallUserData, false);

        String stairsLayerName = ZombieGame.rightWallTag;
        String stairsUserData = ZombieGame.rightWallTag;
        MapPhysics.createRectangleBodies(world, myMap, stairsLayerName, stairsUserData, false);

        String roofLayerName = ZombieGame.ceilingTag;
        String roofUserData = ZombieGame.ceilingTag;
        MapPhysics.createRectangleBodies(world, myMap, roofLayerName, roofUserData, false);

        String hazardLayerName = ZombieGame.spikesTag;
        String hazardUserData = ZombieGame.spikesTag;
        MapPhysics.createRectangleBodies(world, myMap, hazardLayerName, hazardUserData, true);

        MapPhysics.disposeShapes();
    }

    /**
     * The identifier becomes both the actor name and the Enemy's last constructor argument.
     * currentEnemy is left pointing at the newest enemy.
     */
    private void spawnEnemy(World world, Player player, CollisionListener cl, Vector2 spawnPosition, boolean leftSide, float speed, float jumpStrength, String firstCharacter, TextureRegion[] frames, boolean hasShield, String identifier, float movespeed, int[] framecont, boolean paused) {
        currentEnemy = new Enemy(assets, stage, world, player, cl, spawnPosition, speed, jumpStrength, firstCharacter, frames, hasShield, movespeed, framecont, paused, identifier);
        currentEnemy.setName(identifier);
        enemies.add(currentEnemy);
        stage.addActor(currentEnemy);
    }

    /**
     * While the listener reports a hurt player, this pauses the player and keeps it dying until
     * Player marks it dead. It then takes one life. At zero lives it resets the static life count
     * and goes to the game-over screen; otherwise it replaces itself with a fresh LevelTwoScreen.
     * Either way, dispose runs first, and render returns on the disposed flag.
     */
    private void checkLevelOutcome() {
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);

            if (player.dead) {
                player.loseLife();

                if (player.getLives() == 0) {

                    // Player.lives is static and is reset before leaving for the
                    // game-over screen.
                    Player.lives = ZombieGame.initialLives;

                    stopMusic();
                    dispose();

                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                  game.setScreen(new GameOverScreen(game));

                } else {

                    if (pumpkinMusic.isPlaying()) {
                        pumpkinMusic.stop();
                    }
                    stopMusic();
                    dispose();

                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    game.setScreen(new LevelTwoScreen(game));
                }
            }
        }
    }

    /**
     * The girl and girl-wide regions share the origin (0,533), as the boy pair shares (0,405);
     * each wide region is twice the width, 256 instead of 128.
     */
    private void loadTextures() {

        zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);


        bundle = assets.get("location/bundle", I18NBundle.class);

        girlFrame = new TextureRegion(zombieSheet, 0, 533, 128, 128);
        zombieWideFrame = new TextureRegion(zombieSheet, 0, 533, 256, 128);

        boyFrame = new TextureRegion(zombieSheet, 0, 405, 128, 128);
        boyWideFrame = new TextureRegion(zombieSheet, 0, 405, 256, 128);

        zombieFrame = new TextureRegion(zombieSheet, 0, 661, 128, 128);
        zombieFrameB = new TextureRegion(zombieSheet, 128, 661, 128, 128);

    }

    private void createStage() {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The virtual size is 800x928, stretched to fill any window without keeping the aspect
        // ratio.
        stage = new LevelTwoKeyStage(this, new StretchViewport(800f, 928f));
    }

    // Fixed 60 Hz physics step, frame time capped at 0.25 s
    private void stepPhysics() {
        float deltaTime = Gdx.graphics.getDeltaTime();
        accumulator += Math.min(deltaTime, 0.25f);
        // Whole steps run until less than one step remains, and any remainder carries to the next
        // frame. A 0.02 s frame adds 0.02, steps once and leaves about 0.0033.
        while (accumulator >= 0.016666668f) {
            accumulator -= 0.016666668f;
            // Box2D step with 6 velocity and 2 position iterations.
            world.step(0.016666668f, 6, 2);
        }
    }

    /**
     * Cuts the player frames from the ninja sheet, with index 5 of the array left null. It also
     * cuts the boss, coffin and small regions, so it must run before spawnBoss or spawnCoffins use
     * them.
     */
    private void createPlayer() {
        player = null;

        TextureRegion texture0 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion texture1 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion texture2 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion texture3 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion texture4 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion texture5 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);

        enemyFrame = new TextureRegion(ninjaSheet, 64, 256, 192, 64);

        coffinFrame = new TextureRegion(ninjaSheet, 0, 448, 64, 64);

        smallFrame = new TextureRegion(ninjaSheet, 0, 512, 64, 64);


        TextureRegion[] frames = {texture3, texture0, texture1, texture2, texture5, null, texture4};
        Vector2 size = new Vector2(playerHalfWidth, playerHeight);
        player = new Player(world, contactListener, stage, frames, size, true, controls, false, assets);
        stage.addActor(player);
    }

    private void createWorld() {

        // Create control HUD
        controls = new Hud(stage, assets, levelId, Hud.loadScore(), ninjaSheet);

        // Create Map
        myMapLoader = new TmxMapLoader();
        myMap = myMapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(myMap);
        // Create new scale for camera
        cameraMatrix = new Matrix4(stage.getCamera().combined);
        // A copy of the camera's combined matrix, scaled from world units to pixels; later camera
        // moves do not update it.
        cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1f, 0f, 0f, 1f);

        // Create physics world and contact listener
        world = new World(new Vector2(0f, -10f), true);
        // Gravity points down at 10 units per second squared, and bodies may sleep.
        contactListener = new CollisionListener();
        world.setContactListener(contactListener);

    }

    /**
     * Loads each asset synchronously only if the manager lacks it. This matters on a level restart
     * because stopMusic unloads the pumpkin track, so the new screen must load it again. Both
     * music tracks loop.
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

    /**
     * Places seven obstacle actors, each with a position, two sizes and a direction. The obstacle
     * field ends up pointing at the last one created.
     */
    private void createObstacles() {

        spawnPosition = new Vector2(2.2f, 2.2f);

        obstacle = new com.elratec.halloweenzombie.actor.Hud(world, spawnPosition, 2.9f, 2.1f, "derecha");
        stage.addActor(obstacle);

        spawnPosition = new Vector2(5.8f, 2.2f);

        obstacle = new com.elratec.halloweenzombie.actor.Hud(world, spawnPosition, 2.9f, 2.1f, "derecha");
        stage.addActor(obstacle);

        spawnPosition = new Vector2(5f, 2.5f);

        obstacle = new com.elratec.halloweenzombie.actor.Hud(world, spawnPosition, 3.1f, 2.4f, "derecha");
        stage.addActor(obstacle);


        spawnPosition = new Vector2(3f, 2.5f);

        obstacle = new com.elratec.halloweenzombie.actor.Hud(world, spawnPosition, 3.1f, 2.4f, "derecha");
        stage.addActor(obstacle);

        spawnPosition = new Vector2(4f, 3.6f);

        obstacle = new com.elratec.halloweenzombie.actor.Hud(world, spawnPosition, 4f, 3.5f, "derecha");
        stage.addActor(obstacle);

        spawnPosition = new Vector2(3.7f, 5f);

        obstacle = new com.elratec.halloweenzombie.actor.Hud(world, spawnPosition, 5.4f, 4.9f, "derecha");
        stage.addActor(obstacle);

        spawnPosition = new Vector2(4.3f, 5f);

        obstacle = new com.elratec.halloweenzombie.actor.Hud(world, spawnPosition, 5.4f, 4.9f, "derecha");
        stage.addActor(obstacle);

    }

    /**
     * Runs once, after tickCount passes 3450, and only while groupIndex is not 4 and the boss is
     * not on stage (identity check). It places the boss at one tenth of the world width and 7.8
     * high, then starts the pumpkin music.
     */
    private void spawnBoss() {
        if (!bossSpawned && tickCount > bossSpawnTick) {
            if (ZombieActor.groupIndex != 4 && !stage.getActors().contains(bossEnemy, true)) {


                Vector2 bossPosition = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
                bossEnemy = new Boss(world, contactListener, bossPosition, enemyFrame, assets, player);
                stage.addActor(bossEnemy);
                bossSpawned = true;
                pumpkinMusic.play();

            }
        }
    }

    /**
     * Unloading the pumpkin track from the manager forces loadSounds to reload it in the next
     * screen.
     */
    final void stopMusic() {

        assets.unload("sounds/music/calabaza.ogg");

        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }

        if (pumpkinMusic.isPlaying()) {
            pumpkinMusic.stop();
        }

    }

    /**
     * Input is ignored while the player is hurt. Right and left can both apply in the same frame.
     * A shot needs the player to be idle, and clearing the alt-press flag makes one press fire one
     * shot.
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
            if (controls.isJumpAltPressed() && !player.shooting) {
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }

    }

    /**
     * Releases the HUD, map and renderer, then destroys the bodies of the player, boss, enemies,
     * coffins and obstacle before the world itself is disposed. On Android it also submits the HUD
     * score.
     */
    @Override
    public void dispose() {
        super.dispose();
        controls.dispose();
        myMapLoader = null;

        if (myMap != null) {
            myMap.dispose();
        }

        if (mapRenderer != null) {
            mapRenderer.dispose();
        }

        if (player != null) {
            player.destroyBody();
        }

        if (bossEnemy != null) {

            bossEnemy.removeBody();

        }

        for (Enemy enemy : enemies) {
            enemy.destroyBody();
        }

        for (Coffin coffin : coffins) {
            coffin.destroy();

        }

        if (obstacle != null) {
            obstacle.destroy();
        }

        // Queues removal on every actor before the stage is disposed.
        for (Actor a : stage.getActors()) {
            a.addAction(Actions.removeActor());
        }
        stage.dispose();

        world.dispose();
        if (debugRenderer != null) {
            debugRenderer.dispose();
        }
        if (uiSkin != null) {
            uiSkin.dispose();
        }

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

    /**
     * The first loop handles pending removals. Each pending character is destroyed and marked
     * finished; one also hit by a pang leaves the stage and the list. The loop breaks right after
     * that removal, because removing from a LinkedList mid-iteration would make the next step
     * throw ConcurrentModificationException.
     */
    public void updateLevelProgress() {
        for (ZombieActor character : freedCharacters) {
            if (character.pendingRemoval) {
                character.destroy();
                character.finished = true;
                if (character.hitByPang) {
                    character.removeBody();
                    character.addAction(Actions.removeActor());
                    freedCharacters.remove(character);
                    break;

                }
            }
        }


        // A groupIndex of 4 marks the level's last phase: the boss is removed once and nulled, and
        // coffins are spawned and updated every frame.
        if (ZombieActor.groupIndex == 4) {

            if (bossEnemy != null) {
                bossEnemy.removeBody();
                bossEnemy.addAction(Actions.removeActor());
                bossEnemy = null;

                if (pumpkinMusic.isPlaying()) {
                    pumpkinMusic.stop();
                }

            }

            spawnCoffins();

            // For example, after 1500 ticks, or with all four coffins opened, the music stops, the
            // screen disposes and the menu opens with the next level's story text.
            if ((tickCount > transitionTime || freedCount == 4) && (!transitioning)) {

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

                // The stored score holds the highest level reached. A stored 1 becomes 2, while a
                // stored 3 stays unchanged; both paths open the same menu.
                if (ZombieGame.services.getScore() <= (levelNumber)) {

                    ZombieGame.services.setScore(levelNumber);
                    game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelId));
                }

                else {
                    game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelId));
                }

            }
        }


    }

    /**
     * Converts at most one disabled enemy per frame into a freed character at the enemy's body
     * position. The position is read before the body is destroyed. An enemy named "chica" gets the
     * girl frames; any other name gets the boy frames. The enemy is removed, then the loop breaks,
     * so the list is not iterated after it changes.
     */
    public void convertEnemyToCharacter() {

        for (Enemy enemy : enemies) {
            if (enemy.disabled) {

                Vector2 freePosition = enemy.getBody().getPosition();

                enemy.destroyBody();
                enemy.addAction(Actions.removeActor());

                if (enemy.getName().compareTo("chica") != 0) {

                    freedCharacter = new ZombieActor(world, contactListener, freePosition, boyFrame, boyWideFrame, zombieFrame, assets, 4.5f, 2f);
                    freedCharacter.setName("chico");
                }
                else {
                    freedCharacter = new ZombieActor(world, contactListener, freePosition, girlFrame, zombieWideFrame, zombieFrameB, assets, 4.5f, 2f);
                    freedCharacter.setName("chica");
                }

                freedCharacters.add(freedCharacter);
                stage.addActor(freedCharacter);

                if (enemy != null) {
                    enemies.remove(enemy);
                }

                // Only one conversion happens per frame, so any other enemy flagged disabled in
                // the same frame is cleared rather than converted.
                for (Enemy e : enemies) {
                    e.disabled = false;
                }

                break;
            }
        }
    }

    /**
     * Order per frame: tick, input, fixed physics steps, actor updates, then the map drawn under
     * the stage. checkLevelOutcome or updateLevelProgress may dispose the screen and switch to
     * another, so render returns at once when disposed is set. Conversions, revivals and the boss
     * spawn are skipped while the player is dying.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        tickCount++;
        handleInput();
        stepPhysics();
        stage.act();


        // The map renderer follows the stage camera, so the tiles scroll with the actors.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();

        checkLevelOutcome();
        if (disposed) {
            return;
        }

        if (!player.isDying()) {
            convertEnemyToCharacter();
            updateLevelProgress();
            if (disposed) {
                return;
            }
            reviveCharacters();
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
     * Input goes to the level's stage, and the back key is caught so it reaches the stage instead
     * of closing the app. The level music starts when the screen is shown.
     */
    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * A hit coffin is launched and marked caught every frame until it reports dead. It is then
     * destroyed, counted in freedCount and removed from the list after the loop, so at most one
     * coffin opens per frame.
     */
    public void updateCoffins() {

        Coffin openedCoffin = null;

        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    openedCoffin = coffin;
                    freedCount++;
                    break;

                }
            }
        }
        if (openedCoffin != null) {
            coffins.remove(openedCoffin);
        }
    }

    /**
     * Turns the first revived, unfinished freed character back into an enemy at the same position,
     * in free-movement mode with the shield flag set. A boy gets speed 1 and is not paused; a girl
     * gets speed 0 and is paused. Only one character changes per frame, and it is removed from the
     * list after the loop.
     */
    public void reviveCharacters() {

        ZombieActor freeActor = null;

        for (ZombieActor character : freedCharacters) {

            // Every skipped character has finished cleared. So a character that
            // updateLevelProgress marks finished this frame is skipped once, and can be revived on
            // the next frame if revived is set.
            if (character.revived != true || character.finished) {
                character.finished = false;
                continue;
            }


            Vector2 pos = character.getBody().getPosition();
            character.removeBody();
            character.remove();

            if (character.getName().compareTo("chica") != 0) {


                lastSpriteName = "chico";
                currentEnemy = new Enemy(assets, stage, world, player, contactListener, pos, 0, 0, "movimientolibre", boyFrames, true, 1f, frameCounts, false, lastSpriteName);
                currentEnemy.setName("chico");

            }
            else {
                lastSpriteName = "chica";
                currentEnemy = new Enemy(assets, stage, world, player, contactListener, pos, 0, 0, "movimientolibre", girlFrames, true, 0f, frameCounts, true, lastSpriteName);
                currentEnemy.setName("chica");

            }


            enemies.add(currentEnemy);
            stage.addActor(currentEnemy);

            freeActor = character;
            break;

        }

        if (freeActor != null) {
            freedCharacters.remove(freeActor);
        }


    }


}
