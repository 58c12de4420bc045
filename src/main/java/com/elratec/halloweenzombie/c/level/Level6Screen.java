/*
 * Runs one platformer level on a Box2D world built from a Tiled map: the constructor loads sounds
 * and sprite sheets, then builds the stage, HUD, world, player, patrolling enemies and static map
 * bodies. That order matters, because later steps read fields set by earlier ones. Each render
 * call advances a frame counter, applies input, steps physics, draws, and then checks for death.
 * If the player is alive, it runs the rescue cycle: disabled enemies become freed ZombieActor
 * children, revived children turn back into enemies, and a Boss appears after a frame threshold.
 * The static ZombieActor.groupIndex is shared with the actors; when it reaches targetState, the
 * boss goes, coffins appear and the level ends to a MenuScreen.
 */
package com.elratec.halloweenzombie.c.level;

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

public class Level6Screen extends BaseScreen {

    private World world;
    /**
     * Number of render calls before the Boss may appear; at 60 frames per second, 3450 frames is
     * about 57.5 seconds.
     */
    private final int ninjaSpawnFrames = 3450;
    public Stage stage;
    public Player player;
    public Boss ninja = null;
    private CollisionListener contactHandler;
    private Hud controls;
    ZombieGame game;
    private Box2DDebugRenderer debugRenderer;
    private Matrix4 cameraMatrix;
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Sound shotSound;
    private Texture zombieSheet;
    private Texture ninjaSheet;
    /**
     * Field initialisers run after the super constructor returns, so super.game is already set
     * here and the shared AssetManager can be read before the constructor body runs.
     */
    private final AssetManager assetManager = super.game.getAssets();
    private boolean finished = false;
    private Vector2 zombieSpawn;
    private TextureRegion girlSprite;
    private TextureRegion boySprite;
    private TextureRegion girlSpriteWide;
    private TextureRegion boySpriteWide;
    private TextureRegion boyJumpSprite;
    private TextureRegion girlJumpSprite;
    private ZombieActor childActor;
    /**
     * Live enemies; entries are added at spawn and on revival, and removed when converted into
     * children.
     */
    private LinkedList<Enemy> zombies = new LinkedList<>();
    private LinkedList<ZombieActor> freedChildren = new LinkedList<>();
    private LinkedList<Vector2> spawnPositions = new LinkedList<>();
    private LinkedList<Coffin> coffins = new LinkedList<>();
    /**
     * Unconsumed frame time carried between updatePhysics calls.
     */
    private float accumulator = 0;
    private Enemy currentZombie;
    Music levelMusic;
    private Music pumpkinMusic;
    private TextureRegion[] boyFrames = new TextureRegion[2];
    private TextureRegion[] girlFrames = new TextureRegion[2];
    /**
     * Passed by reference to every Enemy, so all of them share these two counters.
     */
    private int[] spawnCounts = new int[2];
    boolean transitioning = false;
    private boolean ninjaSpawned = false;
    private TextureRegion coffinSprite;
    private TextureRegion coffinSpriteAlt;
    private TextureRegion[] playerFrames;
    private com.elratec.halloweenzombie.actor.Hud hud;
    Skin uiSkin;
    private TextureRegion ninjaBanner;

    /**
     * Value of ZombieActor.groupIndex that ends the boss phase; it is also the number of filled
     * coffins that ends the level.
     */
    private final int targetState = 5;

    private final float chaseSpeed = 6;
    private final float jumpForce = 1.5f;
    private final float playerHalfWidth = 0.7f;
    private final float playerHalfHeight = 1.7f;
    private final String levelId = "6";
    private final String mapPath = "gfx/tmx/level6/level6_1.tmx";

    private final int levelNumber = 6;
    private final String nextLevelName = "level7_1";
    private final String storyKey = "historialevel7";
    private final String coffinName = "ataud";
    /**
     * Frame budget after the coffins appear; spawnCoffins zeroes frameCount, so the level ends
     * 1500 frames after that.
     */
    private final int levelEndFrames = 1500;
    I18NBundle bundle;
    /**
     * Incremented once per render and compared against both ninjaSpawnFrames and levelEndFrames.
     */
    private int frameCount = 0;
    private int filledCoffins = 0;
    private String lastChildName = "";
    /**
     * Holds the last coffin created; non-null means the coffins were already spawned.
     */
    Coffin coffin = null;


    public Level6Screen(ZombieGame game) {
        super(game);
        this.game = game;
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static, so it keeps its value across screens and restarts; it is zeroed
        // here so each attempt starts a fresh count.
        ZombieActor.groupIndex = 0;
        loadSounds();
        loadTextures();
        // createStage must precede loadMap, whose Hud needs the stage; loadMap must precede
        // createPlayer, which needs the world and contact handler. loadZombieSpawns needs both the
        // map and the zombie sheet.
        createStage();
        loadMap();
        createPlayer();
        initZombies();
        createMapBodies();
    }

    /**
     * Unloads the calabaza track from the shared AssetManager, so a later loadSounds call loads it
     * again, and stops whichever level track is still playing.
     */
    final void releaseMusic() {
        assetManager.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (pumpkinMusic.isPlaying()) {
            pumpkinMusic.stop();
        }
    }

    /**
     * On the first call, one Coffin is built at each recorded spawn position and frameCount
     * restarts the end timer. After that, only updateCoffins runs. If spawnPositions is empty,
     * coffin stays null, and frameCount is zeroed on every call.
     */
    private void spawnCoffins() {
        if (coffin == null) {
            frameCount = 0;
            for (Vector2 spawn : spawnPositions) {
                coffin = new Coffin(coffinName, world, spawn, coffinSprite, coffinSpriteAlt, assetManager);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        updateCoffins();
    }

    private void initZombies() {
        loadZombieSpawns();
    }

    /**
     * initShapes and disposeShapes bracket the body creation. Each tagged map layer becomes static
     * rectangle bodies, and only the stops layer is passed true for the last flag.
     */
    private void createMapBodies() {
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Builds an Enemy that gets the range xLo to xHi, the direction string and the speed, then
     * names it by zombieType and registers it in both the list and the stage. currentZombie is
     * overwritten on every call.
     */
    private void spawnZombie(World world, Player player, CollisionListener collisionListener, Vector2 spawnPosition, boolean contactPlayer, float xLo, float xHi, String pc, TextureRegion[] boyFrames, boolean homing, String zombieType, float speed, int[] spawnCounts, boolean isGirl) {
        currentZombie = new Enemy(assetManager, stage, world, player, collisionListener, spawnPosition, xLo, xHi, pc, boyFrames, homing, speed, spawnCounts, isGirl, zombieType);
        currentZombie.setName(zombieType);
        zombies.add(currentZombie);
        stage.addActor(currentZombie);
    }

    /**
     * Runs once per frame. If lives are left, the level is rebuilt as a new Level6Screen; if none
     * are left, the static Player.lives is reset before the GameOverScreen. In both cases, dispose
     * runs before setScreen, and render then stops through its disposed check.
     */
    private void checkLevelEnd() {
        // Controls are frozen as soon as the player is hurt. The screen only changes once dead
        // is set.
        if (contactHandler.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    Player.lives = ZombieGame.initialLives;
                    releaseMusic();
                    dispose();
                    if (zombies.size() > 0) zombies.clear();
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (pumpkinMusic.isPlaying()) pumpkinMusic.stop();
                    releaseMusic();
                    dispose();
                    if (zombies.size() > 0) zombies.clear();
                    game.setScreen(new Level6Screen(game));
                }
            }
        }
    }

    // Fixed 60 Hz physics step, frame time capped at 0.25 s
    private void updatePhysics() {
        float delta = Gdx.graphics.getDeltaTime();
        // The 0.25 s cap keeps a long stall from piling up time. For example, a 0.05 s frame adds
        // 0.05, one 1/60 s step consumes about 0.0167, and about 0.033 carries over; at most one
        // step runs per call.
        accumulator += Math.min(delta, 0.250f);
        if (accumulator >= 1 / 60f) {
            accumulator -= 1 / 60f;
            // Box2D step with 6 velocity and 2 position iterations.
            world.step(1 / 60f, 6, 2);
        }
    }

    /**
     * Cuts animation strips from the ninja sheet in 64-pixel-high rows. The banner and coffin
     * regions come from the same sheet, so this must run before spawnNinja or spawnCoffins use
     * them.
     */
    private void createPlayer() {
        player = null;
        TextureRegion runRightFrame = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion runLeftFrame = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion jumpFrame = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion idleFrame = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion dieFrame = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion climbRightFrame = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        ninjaBanner = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinSprite = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinSpriteAlt = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        // Indices select the animation: 0 idle, 1 and 2 running, 3 jump, 4 climb, 6 dying.
        playerFrames = new TextureRegion[7];
        playerFrames[0] = idleFrame;
        playerFrames[1] = runRightFrame;
        playerFrames[2] = runLeftFrame;
        playerFrames[3] = jumpFrame;
        playerFrames[4] = climbRightFrame;
        playerFrames[6] = dieFrame;
        // The start position is given in world units, taken from the half-size constants.
        Vector2 position = new Vector2(playerHalfWidth, playerHalfHeight);
        player = new Player(world, contactHandler, stage, playerFrames, position, true, controls, false, assetManager);
        stage.addActor(player);
    }

    private void loadMap() {
        // The Hud receives the stored score and the ninja sheet; isRightHeld, isLeftHeld and the
        // jump flags read in handleInput come from it.
        controls = new Hud(stage, assetManager, levelId, Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        // Copies the stage camera's combined matrix and scales it by pixelsPerUnit, so world units
        // map onto pixel space.
        cameraMatrix = new Matrix4(stage.getCamera().combined);
        cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);
        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        // Gravity of -10 along y; the second argument lets resting bodies sleep. The contact
        // listener set next is the same one every actor receives, so hurt and hit flags all pass
        // through it.
        world = new World(new Vector2(0, -10), true);
        contactHandler = new CollisionListener();
        world.setContactListener(contactHandler);
    }

    private void createStage() {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The virtual size of 800x928 is stretched to whatever window size resize reports.
        stage = new BackKeyStage(this, new StretchViewport(800.0f, 928.0f));
    }

    private void loadTextures() {
        // get only returns assets that are already loaded, so both sprite sheets and the bundle
        // must have been loaded before this screen is built.
        zombieSheet = assetManager.get("gfx/zombisprite/spritesheet.png", Texture.class);
        ninjaSheet = assetManager.get("gfx/ninja/spritesheet.png", Texture.class);
        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assetManager.get("location/bundle", I18NBundle.class);
        girlSprite = new TextureRegion(zombieSheet, 0, 533, 128, 128);
        // The wide variants start at the same origin but span two 128-pixel frames.
        girlSpriteWide = new TextureRegion(zombieSheet, 0, 533, 256, 128);
        boySprite = new TextureRegion(zombieSheet, 0, 405, 128, 128);
        boySpriteWide = new TextureRegion(zombieSheet, 0, 405, 256, 128);
        boyJumpSprite = new TextureRegion(zombieSheet, 0, 661, 128, 128);
        girlJumpSprite = new TextureRegion(zombieSheet, 128, 661, 128, 128);
    }

    /**
     * Every object in the crearzombies layer whose name matches one of the five cases spawns a
     * "chico" enemy. Its spawn point is also recorded in spawnPositions, where the coffins are
     * later placed.
     */
    private void loadZombieSpawns() {
        spawnCounts[0] = 15;
        spawnCounts[1] = 10;
        TextureRegion boyRun1 = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion boyRun2 = new TextureRegion(zombieSheet, 0, 82, 1024, 124);
        boyFrames[0] = boyRun1;
        boyFrames[1] = boyRun2;
        float xLo;
        float xLoTile;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechico1")) {
                // Map pixel coordinates get an offset and are divided by pixelsPerUnit; for
                // example, x = 320 becomes (320 + 16) / pixelsPerUnit world units.
                xLoTile = (float) object.getProperties().get("x");
                xLoTile += 14;
                xLo = xLoTile / ZombieGame.pixelsPerUnit;
                float yLoTile = (float) object.getProperties().get("y");
                yLoTile += 5;
                float yLo = yLoTile / ZombieGame.pixelsPerUnit;
                zombieSpawn = new Vector2(xLo, yLo);
                // Objects 1, 2 and 4 get a range from xLo to xLo + 1.9 with speed 1.5; objects 3
                // and 5 get xLo - 1.9 to xLo with speed -1.5.
                spawnZombie(world, player, contactHandler, zombieSpawn, false, xLo, xLo + 1.9f, "izquierda", boyFrames, false, "chico", 1.5f, spawnCounts, false);
                spawnPositions.add(zombieSpawn);
            }
            if (object.getName().equals("zombiechico2")) {
                xLoTile = (float) object.getProperties().get("x");
                xLoTile += 16;
                xLo = xLoTile / ZombieGame.pixelsPerUnit;
                float yLoTile = (float) object.getProperties().get("y");
                yLoTile += 16;
                float yLo = yLoTile / ZombieGame.pixelsPerUnit;
                zombieSpawn = new Vector2(xLo, yLo);
                spawnZombie(world, player, contactHandler, zombieSpawn, true, xLo, xLo + 1.9f, "derecha", boyFrames, false, "chico", 1.5f, spawnCounts, false);
                spawnPositions.add(zombieSpawn);
            }
            if (object.getName().equals("zombiechico3")) {
                xLoTile = (float) object.getProperties().get("x");
                xLoTile += 16;
                xLo = xLoTile / ZombieGame.pixelsPerUnit;
                float yLoTile = (float) object.getProperties().get("y");
                yLoTile += 16;
                float yLo = yLoTile / ZombieGame.pixelsPerUnit;
                zombieSpawn = new Vector2(xLo, yLo);
                spawnZombie(world, player, contactHandler, zombieSpawn, true, xLo - 1.9f, xLo, "derecha", boyFrames, false, "chico", -1.5f, spawnCounts, false);
                spawnPositions.add(zombieSpawn);
            }
            if (object.getName().equals("zombiechico4")) {
                xLoTile = (float) object.getProperties().get("x");
                xLoTile += 16;
                xLo = xLoTile / ZombieGame.pixelsPerUnit;
                float yLoTile = (float) object.getProperties().get("y");
                yLoTile += 16;
                float yLo = yLoTile / ZombieGame.pixelsPerUnit;
                zombieSpawn = new Vector2(xLo, yLo);
                spawnZombie(world, player, contactHandler, zombieSpawn, true, xLo, xLo + 1.9f, "derecha", boyFrames, false, "chico", 1.5f, spawnCounts, false);
                spawnPositions.add(zombieSpawn);
            }
            if (object.getName().equals("zombiechico5")) {
                xLoTile = (float) object.getProperties().get("x");
                xLoTile += 16;
                xLo = xLoTile / ZombieGame.pixelsPerUnit;
                float yLoTile = (float) object.getProperties().get("y");
                yLoTile += 16;
                float yLo = yLoTile / ZombieGame.pixelsPerUnit;
                zombieSpawn = new Vector2(xLo, yLo);
                spawnZombie(world, player, contactHandler, zombieSpawn, true, xLo - 1.9f, xLo, "derecha", boyFrames, false, "chico", -1.5f, spawnCounts, false);
                spawnPositions.add(zombieSpawn);
            }
        }
    }

    // Bodies that fell below the map are put back at the top
    private void resetFallenBodies() {
        Vector2 bodyPos = Vector2.Zero;
        if (player.getBodyY() < 1.4f) {
            bodyPos = player.getBody().getPosition();
            bodyPos.y = 8.5f;
            player.getBody().setTransform(bodyPos.x, bodyPos.y, 0.0f);
            Vector2 v = player.getBody().getLinearVelocity();
            player.getBody().setLinearVelocity(v.x, -0.6f);
        }
        for (Enemy enemy : zombies) {
            bodyPos = enemy.getBody().getPosition();
            if (bodyPos.y < 1.4f) {
                bodyPos.y = 8.5f;
                enemy.getBody().setTransform(bodyPos.x, bodyPos.y, 0.0f);
                Vector2 v = enemy.getBody().getLinearVelocity();
                enemy.getBody().setLinearVelocity(v.x, -1.5f);
                break;
            }
        }
    }

    /**
     * Each asset is queued only if absent, and finishLoading blocks until it is ready, so the get
     * calls below always find it. Both music tracks loop.
     */
    private void loadSounds() {
        if (!assetManager.isLoaded("sounds/sfx/shot.ogg")) {
            assetManager.load("sounds/sfx/shot.ogg", Sound.class);
            assetManager.finishLoading();
        }
        if (!assetManager.isLoaded("sounds/sfx/pang.ogg")) {
            assetManager.load("sounds/sfx/pang.ogg", Sound.class);
            assetManager.finishLoading();
        }
        if (!assetManager.isLoaded("sounds/music/level.ogg")) {
            assetManager.load("sounds/music/level.ogg", Music.class);
            assetManager.finishLoading();
        }
        if (!assetManager.isLoaded("sounds/music/calabaza.ogg")) {
            assetManager.load("sounds/music/calabaza.ogg", Music.class);
            assetManager.finishLoading();
        }
        shotSound = assetManager.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = assetManager.get("sounds/music/level.ogg", Music.class);
        levelMusic.setLooping(true);
        pumpkinMusic = assetManager.get("sounds/music/calabaza.ogg", Music.class);
        pumpkinMusic.setLooping(true);
    }


    /**
     * Runs each frame but spawns at most once per screen. It waits until frameCount passes
     * ninjaSpawnFrames and skips once groupIndex has reached targetState. The Boss appears at one
     * tenth of the world width and 7.8 units up, and the calabaza music starts with it.
     */
    private void spawnNinja() {
        if (ninjaSpawned) return;
        if (frameCount <= ninjaSpawnFrames) return;
        if (ZombieActor.groupIndex == targetState) return;
        if (stage.getActors().contains(ninja, true)) return;

        Vector2 spawnPosition = new Vector2((ZombieGame.widthUnit / 10f), 7.8f);
        ninja = new Boss(world, contactHandler, spawnPosition, ninjaBanner, assetManager, player);
        stage.addActor(ninja);
        ninjaSpawned = true;
        pumpkinMusic.play();
    }

    /**
     * No input is applied once the player is hurt. Left and right can both apply in the same
     * frame.
     */
    public void handleInput() {
        if (contactHandler.getPlayerHurt()) return;

        if (controls.isRightHeld()) player.moveRight();

        if (controls.isLeftHeld()) player.moveLeft();

        if (controls.isJumpPressed()) player.jump();

        // The flag is cleared only when a shot fires. A press made while already shooting stays
        // pending and fires on the first frame shooting is false.
        if (controls.isJumpAltPressed() && !player.shooting) {
            controls.clearJumpAltPressed();
            player.shoot();
            shotSound.play();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        controls.dispose();
        mapLoader = null;
        if (tiledMap != null) tiledMap.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        if (player != null) player.destroyBody();
        if (ninja != null) ninja.removeBody();
        for (Enemy enemy : zombies) enemy.destroyBody();
        for (Coffin c : coffins) c.destroy();
        if (hud != null) hud.destroy();
        world.dispose();
        if (debugRenderer != null) debugRenderer.dispose();
        if (uiSkin != null) uiSkin.dispose();
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();

        // On Android, the current Hud score is sent to the services as coins.
        switch (Gdx.app.getType()) {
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
     * Children marked pendingRemoval are destroyed and flagged finished. Of those, only the first
     * also hit by pang is removed; it leaves the list after the loop, one per call.
     */
    public void updateFreedChildren() {
        ZombieActor actor = null;
        for (ZombieActor child : freedChildren) {
            if (child.pendingRemoval) {
                child.destroy();
                child.finished = true;
                if (child.hitByPang) {
                    actor = child;
                    actor.removeBody();
                    actor.addAction(Actions.removeActor());
                    break;
                }
            }
        }
        if (actor != null) freedChildren.remove(actor);

        // Once groupIndex reaches targetState (5), the boss is removed and the coffins appear.
        // The level ends when the frame timer runs out or filledCoffins equals targetState.
        if (ZombieActor.groupIndex == targetState) {
            if (ninja != null) {
                ninja.removeBody();
                ninja.addAction(Actions.removeActor());
                ninja = null;
                if (pumpkinMusic.isPlaying()) pumpkinMusic.stop();
            }
            spawnCoffins();
            if (frameCount > levelEndFrames || filledCoffins == targetState) {
                if (!transitioning) {
                    if (pumpkinMusic.isPlaying()) pumpkinMusic.stop();
                    if (levelMusic.isPlaying()) levelMusic.stop();
                    dispose();
                    if (zombies.size() > 0) zombies.clear();
                    // Stored progress is raised to this level only if it is not already higher;
                    // both branches open the MenuScreen with the story text and next level name.
                    if (ZombieGame.services.getScore() <= levelNumber) {
                        ZombieGame.services.setScore(levelNumber);
                        game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelName));
                    } else {
                        game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelName));
                    }
                }
            }
        }
    }

    /**
     * Converts the first disabled enemy into a freed child at its body position. The sprites are
     * chosen by whether its name is "chica". The removal is followed at once by break, so
     * iteration never continues over the changed list.
     */
    public void convertZombieToChild() {
        for (Enemy zombie : zombies) {
            if (zombie.disabled) {
                Vector2 zombiePosition = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());
                if (zombie.getName().compareTo("chica") != 0) {
                    childActor = new ZombieActor(world, contactHandler, zombiePosition, boySprite, boySpriteWide, boyJumpSprite, assetManager, chaseSpeed, jumpForce);
                    childActor.setName("chico");
                } else {
                    childActor = new ZombieActor(world, contactHandler, zombiePosition, girlSprite, girlSpriteWide, girlJumpSprite, assetManager, chaseSpeed, jumpForce);
                    childActor.setName("chica");
                }
                freedChildren.add(childActor);
                stage.addActor(childActor);
                if (zombie != null) zombies.remove(zombie);
                Iterator<Enemy> iterator = zombies.iterator();
                while (iterator.hasNext()) iterator.next().disabled = false;
                break;
            }

        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        frameCount++;
        handleInput();
        updatePhysics();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkLevelEnd();
        if (disposed) return;
        resetFallenBodies();
        if (!player.isDying()) {
            convertZombieToChild();
            updateFreedChildren();
            if (disposed) return;
            restoreFreedChildren();
            spawnNinja();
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

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Each hit coffin is launched and marked caught every frame until it reports dead. Then it is
     * removed and counted toward filledCoffins, one per call.
     */
    public void updateCoffins() {
        Coffin c = null;
        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    c = coffin;
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    filledCoffins++;
                    break;
                }
            }
        }
        if (c != null) coffins.remove(c);
    }

    /**
     * The first child that is revived and not finished becomes a free-moving enemy at its
     * position. Boys use boyFrames at speed 1; girls use girlFrames at speed 0. Every child passed
     * over before that match has finished reset to false, and the loop stops at the match.
     */
    public void restoreFreedChildren() {
        ZombieActor childRemove = null;
        for (ZombieActor child : freedChildren) {
            if (child.revived && !child.finished) {
                Vector2 childPosition = child.getBody().getPosition();
                child.removeBody();
                child.remove();
                if (child.getName().compareTo("chica") != 0) {
                    lastChildName = "chico";
                    currentZombie = new Enemy(assetManager, stage, world, player, contactHandler, childPosition, 0.0f, 0.0f, "movimientolibre", boyFrames, true, 1.0f, spawnCounts, false, lastChildName);
                    currentZombie.setName("chico");
                } else {
                    lastChildName = "chica";
                    currentZombie = new Enemy(assetManager, stage, world, player, contactHandler, childPosition, 0.0f, 0.0f, "movimientolibre", girlFrames, true, 0.0f, spawnCounts, true, lastChildName);
                    currentZombie.setName("chica");
                }
                zombies.add(currentZombie);
                stage.addActor(currentZombie);
                childRemove = child;
                break;
            } else child.finished = false;
        }
        if (childRemove != null) freedChildren.remove(childRemove);
    }
}
