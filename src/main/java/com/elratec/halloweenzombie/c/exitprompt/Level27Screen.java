/*
 * Runs one level on a libGDX Stage backed by a Box2D World, built by the constructor in a fixed
 * order: sounds and textures from the shared AssetManager, then the stage, Hud, tiled map and
 * world, the player, the map-placed enemies, and last the static collision bodies from the map
 * tags. Each render call counts a frame, applies input, steps physics at a fixed rate, acts and
 * draws the stage, then runs the rules that turn disabled enemies into corpses, revive corpses,
 * bring the boss and open the gate. Four lists carry state between those rules: activeZombies for
 * live enemies, releasedZombies for corpses, spawnPositions for every map spawn point, and coffins
 * for unopened coffins. frameCount is the level clock for both the boss delay and, after a reset,
 * the exit timer. Every way out of the level (game over, retry or success) disposes this screen
 * before setting the next one, and render stops for the frame once disposed is set.
 */
package com.elratec.halloweenzombie.c.exitprompt;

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
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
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
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.LinkedList;

/**
 * Screen for level "27 2-3". Zombies spawn from objects on the map layer "crearzombies". Each
 * killed Enemy becomes a ZombieActor corpse, and a corpse that revives comes back as a free-moving
 * Enemy. Once ZombieActor.groupIndex reaches winCount, the boss is removed and one coffin
 * appears per spawn position. The level then moves on to nextLevel when the timer runs out or
 * every coffin has been opened.
 */
public class Level27Screen extends BaseScreen {

    /**
     * Kept so that leaving the level can call setScreen with a GameOverScreen, a fresh
     * Level27Screen or a LoadingScreen for nextLevel.
     */
    ZombieGame game;

    /**
     * Used twice: as the x of the player's spawn point, and as how far left of its spawn x
     * zombiechica1's patrol range starts (0.7 units).
     */
    private final float chicaOffset;
    private final float initialDelay;
    private final float cooldownTime;
    /**
     * Used only as the y of the player's spawn point in createPlayer, 1.7 units.
     */
    private final float playerJumpHeight;
    /**
     * Hand-off values read by spawnZombie: each spawn method sets one just before the call, and
     * spawnZombie passes it to setBrainCooldown or setPanCooldown for the matching name.
     */
    private int cerebroHealth,cacerolaHealth;
    /**
     * Counted in render frames against frameCount, not in seconds; at 60 frames per second, 3450
     * frames is 57.5 seconds before the boss can appear.
     */
    private final int bossSpawnTime;
    /**
     * Target for both the static ZombieActor.groupIndex, which ends the fight and brings out the
     * coffins, and coffinsOpened, which ends the level.
     */
    private final int winCount;
    private final int gateY;
    /**
     * Frames allowed after the coffins appear, because spawnCoffins resets frameCount to zero;
     * 1500 frames is 25 seconds at 60 frames per second.
     */
    private final int timeLimit;

    /**
     * Unstepped time carried between frames by stepPhysics; after each call it is below one 1/60 s
     * step.
     */
    private float stepAccumulator;

    private final String nextLevel;
    private final String levelName;
    private final String historyKey;
    private final String mapPath;
    private final String coffinName;
    /**
     * Name of the type last revived by spawnReleasedZombies, passed to the new Enemy as its name
     * argument.
     */
    private String zombieType;

    public Player player;
    public Boss boss;
    /**
     * Holds the last coffin created; while it is null spawnCoffins still has to build the coffins,
     * so it also works as that method's one-shot guard.
     */
    private Coffin coffin;
    public Stage stage;
    private MovingPlatform movingPlatform;

    /**
     * One-shot flags: gateOpened stops openGate from repeating while the lever contact stays set,
     * and bossSpawned stops spawnBossIfReady from making a second boss.
     */
    private boolean gateOpened;
    private boolean bossSpawned;
    private boolean stageFlag;
    boolean levelEnded;
    private boolean paused;

    private final AssetManager assets;
    /**
     * Live enemies, added by spawnZombie and spawnReleasedZombies and removed by
     * convertDeadZombie; keepPlayerInBounds and dispose walk it too.
     */
    private LinkedList<Enemy> activeZombies;
    /**
     * Corpses waiting to revive or be removed; convertDeadZombie adds to it, and
     * spawnReleasedZombies and updateCorpses each take out at most one per frame.
     */
    private LinkedList<ZombieActor> releasedZombies;
    /**
     * Every map spawn point in spawn order; spawnCoffins later places one coffin on each.
     */
    private LinkedList<Vector2> spawnPositions;
    /**
     * Coffins not yet opened; updateCoffins drops each one once it is dead.
     */
    private LinkedList<Coffin> coffins;

    Music levelMusic;
    private Music pumpkinMusic;
    private Sound shotSound, leverSound;

    private TmxMapLoader mapLoader;
    private TiledMap map;
    private OrthogonalTiledMapRenderer mapRenderer;
    private TiledMapTileLayer.Cell tileCell;
    private Matrix4 mapMatrix;
    private Hud controls;
    private World world;
    private Box2DDebugRenderer debugRenderer;
    private Enemy zombie;
    private CollisionListener contactListener;
    private Texture ninjaTexture, spriteSheet, spriteSheet2, spriteSheet3;
    private Vector2 spawnPosition;
    Skin skin;

    /**
     * Render frames since the screen was built, or since spawnCoffins reset it; both the boss
     * delay and the exit timer read it.
     */
    private int frameCount;
    /**
     * Coffins destroyed after opening, counted by updateCoffins and compared with winCount.
     */
    private int coffinsOpened;

    private TextureRegion cerebroIdleRegion,
            chicoIdleRegion, chicoWideRegion, chicaIdleRegion, chicaWideRegion,
            tornillosIdleRegion, tornillosWideRegion,cerebroWideRegion, cacerolaWideRegion,cerebroDeadRegion,
            chicoDeadRegion, chicaDeadRegion, tornillosDeadRegion, cacerolaDeadRegion, bossRegion,
            cacerolaIdleRegion, coffinRegion, coffinDeadRegion;

    /**
     * Animation strips per type; the spawn methods fill them, and spawnReleasedZombies reuses the
     * same arrays when a corpse revives.
     */
    private TextureRegion[] playerFrames, chicoFrames = new TextureRegion[2], chicaFrames = new TextureRegion[2],
            tornillosFrames = new TextureRegion[2], cerebroFrames = new TextureRegion[5],
            cacerolaFrames = new TextureRegion[5];

    /**
     * Frame counts handed to Enemy along with the strips; chica has no array of its own and uses
     * chicoFrameCounts.
     */
    private int[] chicoFrameCounts = new int[2],tornillosFrameCounts = new int[2], cerebroFrameCounts = new int[3],
            cacerolaFrameCounts   = new int[3];

    private com.elratec.halloweenzombie.actor.Hud hudActor;

    /**
     * Latest corpse made by convertDeadZombie, reused for each conversion.
     */
    private ZombieActor corpse;

    I18NBundle bundle;

    public Level27Screen(ZombieGame game) {

        super(game);

        this.game = game;

        chicaOffset = 0.7f;
        initialDelay = 6f;
        cooldownTime = 1.5f;
        playerJumpHeight = 1.7f;

        gateY = 25;

        frameCount = 0;

        bossSpawnTime = 3450;

        winCount = 7;
        timeLimit = 1500;

        stepAccumulator = 0;

        gateOpened = false;
        bossSpawned = false;
        stageFlag = false;
        levelEnded = false;

        zombieType = "";

        cerebroHealth = 0;
        cacerolaHealth = 0;

        levelName = "27 2-3";
        mapPath = "gfx/tmx/level27/level27_2.tmx";
        nextLevel = "level27_3";
        historyKey = "historialevel27";
        coffinName = "ataud";

        activeZombies = new LinkedList<Enemy>();
        releasedZombies = new LinkedList<ZombieActor>();

        spawnPositions = new LinkedList<Vector2>();
        coffins = new LinkedList<Coffin>();

        paused = false;

        coffin = null;
        boss = null;
        movingPlatform = null;

        tileCell = new TiledMapTileLayer.Cell();

        assets = game.getAssets();

        // Rendering every frame matters because frameCount, and with it the boss delay and exit
        // timer, only advances when render runs.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        // groupIndex is static and so survives from any earlier screen; it is set back to zero so
        // that the winCount check in updateCorpses counts only this run, including after a retry.
        ZombieActor.groupIndex = 0;

        // Order is required: the asset fields must be filled first, createWorld needs the stage
        // for its Hud and matrix, createPlayer needs the world, listener, stage and Hud, the
        // spawns need the map, world and player, and loadMapLayers needs the world and map.
        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        spawnZombies();
        loadMapLayers();
    }

    private void spawnCerebros() {
        float x, y;
        cerebroFrameCounts[0] = 6;
        cerebroFrameCounts[1] = 12;
        cerebroFrameCounts[2] = 8;
        TextureRegion frame1 = new TextureRegion(spriteSheet2, 0, 256, 1024, 171),
                frame2 = new TextureRegion(spriteSheet2, 0, 427, 1024, 85),
                frame3 = new TextureRegion(spriteSheet2, 0, 512, 1024, 128),
                frame4 = new TextureRegion(spriteSheet2, 512, 640, 150, 128),
                frame5 = new TextureRegion(spriteSheet2, 672, 640, 114, 128);
        cerebroFrames[0] = frame1;
        cerebroFrames[1] = frame2;
        cerebroFrames[2] = frame3;
        cerebroFrames[3] = frame4;
        cerebroFrames[4] = frame5;
        // Scans every object on the crearzombies layer; an object whose name matches neither test
        // is ignored, and a name that occurs twice spawns twice. The x and y properties are cast
        // to float, so they must be stored as floats.
        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecerebro1")) {
                // Map pixels get a small offset and are divided by pixelsPerUnit to give world
                // units; for example an object at x 186 gives (186 + 14) / pixelsPerUnit, which is
                // 2 units when pixelsPerUnit is 100.
                x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // Set before spawnZombie, which reads this field to give the Enemy its brain
                // cooldown; zombiecerebro2 below gets 250 the same way.
                cerebroHealth = 150;
                spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, x,
                        "izquierda", cerebroFrames, false, "cerebro", 1.5f, cerebroFrameCounts, false);
                // Recorded so that, once the fight ends, a coffin appears where this zombie first
                // stood.
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiecerebro2")) {
                x = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cerebroHealth = 250;
                // Patrol range runs from the spawn x to 2.41 units right of it.
                spawnZombie(world, player, contactListener, spawnPosition, true, x, x + 2.41f,
                        "derecha", cerebroFrames, false, "cerebro", 1.5f, cerebroFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    private void spawnCacerolas() {
        float x, y;
        cacerolaFrameCounts[0] = 6;
        cacerolaFrameCounts[1] = 14;
        cacerolaFrameCounts[2] = 8;
        TextureRegion frame1 = new TextureRegion(spriteSheet3, 0, 0, 1024, 171),
                frame2 = new TextureRegion(spriteSheet3, 0, 171, 1024, 73),
                frame3 = new TextureRegion(spriteSheet3, 0, 244, 1024, 128),
                frame4 = new TextureRegion(spriteSheet3, 512, 762, 178, 128),
                frame5 = new TextureRegion(spriteSheet3, 690, 762, 114, 128);
        cacerolaFrames[0] = frame1;
        cacerolaFrames[1] = frame2;
        cacerolaFrames[2] = frame3;
        cacerolaFrames[3] = frame4;
        cacerolaFrames[4] = frame5;
        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecacerola1")) {
                x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // Same hand-off as cerebroHealth: spawnZombie passes this value to setPanCooldown.
                cacerolaHealth = 150;
                // Passes 0 and 0 as the patrol range, unlike zombiecacerola2, whose range ends at
                // its spawn x.
                spawnZombie(world, player, contactListener, spawnPosition, true, 0f, 0f,
                        "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiecacerola2")) {
                x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cacerolaHealth = 250;
                spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, x,
                        "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    private void removeFinishedActors() {
        // Projectiles that checkBounds reports as out of bounds lose their body at once, but the
        // actor only gets a removeActor action; that action runs on the next stage.act, so the
        // stage's actor array is not changed during this loop.
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile) {
                if (((Projectile) actor).checkBounds()) {
                    ((Projectile) actor).removeBody();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    private void spawnBossIfReady() {
        // Three conditions: no boss yet, more than bossSpawnTime frames elapsed, and groupIndex
        // not at winCount. While the kill target is met, no boss spawns.
        if (!bossSpawned && frameCount > bossSpawnTime && ZombieActor.groupIndex != winCount) {
            // Identity check on the stage's actors; before the first spawn boss is still null,
            // nothing matches and the spawn goes ahead.
            if (!stage.getActors().contains(boss, true)) {
                // Placed a tenth of the way across the world width, at height 7.8 units.
                Vector2 bossSpawnPosition = new Vector2(ZombieGame.widthUnit / 10, 7.8f);
                boss = new Boss(world, contactListener, bossSpawnPosition, bossRegion, assets, player);
                stage.addActor(boss);
                bossSpawned = true;
                // The pumpkin track starts with the boss and loops, since loadSounds set it to
                // loop.
                pumpkinMusic.play();
            }
        }
    }

    /**
     * Unloads the pumpkin track from the shared AssetManager and stops whichever tracks are still
     * playing; checkLevelEnd calls it before disposing the screen on death.
     */
    final void stopLevelMusic() {

        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying())
            levelMusic.stop();

        if (pumpkinMusic.isPlaying())
            pumpkinMusic.stop();
    }

    private void spawnCoffins() {
        // The creation block runs once, because coffin becomes non-null inside it; if
        // spawnPositions is empty, coffin stays null and the block runs again on the next call.
        if (coffin == null) {
            // Restarting frameCount makes timeLimit measure frames since the coffins appeared
            // rather than since the level began.
            frameCount = 0;
            for (Vector2 pos : spawnPositions) {
                coffin = new Coffin(coffinName, world, pos, coffinRegion, coffinDeadRegion, assets);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        // Runs on every call, so the coffins are updated each frame while updateCorpses keeps
        // calling this method.
        updateCoffins();
    }

    /**
     * Order matters: spawnChicos fills chicoFrameCounts, which spawnChicas reuses. The call order
     * also sets the order of activeZombies and spawnPositions, and so the order of the coffins.
     */
    private void spawnZombies() {
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
        spawnCacerolas();
    }

    private void loadMapLayers() {
        // initShapes has to come before the create calls and disposeShapes after them; each call
        // builds bodies in the world from the map for one tag.
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, map, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        // Only the stops and stop-bubbles layers pass true for the last flag.
        MapPhysics.createRectangleBodies(world, map, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createPolylineBodies(world, map, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, true);
        MapPhysics.disposeShapes();
    }

    private void spawnTornillos() {
        float x, y;
        // Two counts and two strips, like chico and chica; spawnCerebros and spawnCacerolas use
        // three counts and five strips.
        tornillosFrameCounts[0] = 6;
        tornillosFrameCounts[1] = 12;
        TextureRegion frame1 = new TextureRegion(spriteSheet2, 0, 0, 1024, 171),
                frame2 = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);
        tornillosFrames[0] = frame1;
        tornillosFrames[1] = frame2;
        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombietornillos1")) {
                x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0f, 0f,
                        "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombietornillos2")) {
                x = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                y = ((float) object.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0f, 0f,
                        "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 spawnPosition,
                             boolean leftToRight, float boundaryStart, float boundaryEnd, String direction,
                             TextureRegion[] regions, boolean shouldFollow, String name, float speed,
                             int[] frameCounts, boolean obeysCooldown) {
        // Also stored in the zombie field, so that field always holds the latest Enemy made here
        // or in spawnReleasedZombies.
        zombie = new Enemy(assets, stage, world, player, contactListener, spawnPosition, boundaryStart,
                boundaryEnd, direction, regions, shouldFollow, speed, frameCounts, obeysCooldown, name);
        zombie.setName(name);
        if (name.equals("cerebro"))
            zombie.setBrainCooldown(cerebroHealth);
        if (name.equals("cacerola"))
            zombie.setPanCooldown(cacerolaHealth);
        // Both registrations are needed: the stage acts and draws the enemy, while activeZombies
        // is the list that convertDeadZombie, keepPlayerInBounds and dispose walk.
        activeZombies.add(zombie);
        stage.addActor(zombie);
    }

    private void checkLevelEnd() {
        // The hurt flag from the contact listener freezes the player and starts the dying state;
        // nothing more happens until player.dead is true.
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                // With lives left, the level restarts as a new screen. At zero, the static
                // Player.lives goes back to initialLives so the next game starts full, and the
                // game-over screen follows.
                player.loseLife();
                if (player.getLives() == 0) {

                    Player.lives = ZombieGame.initialLives;

                    // dispose runs before setScreen, and render checks disposed right after this
                    // method, so the rest of the frame does not touch the freed world.
                    stopLevelMusic();
                    dispose();
                    if (activeZombies.size() > 0)
                        activeZombies.clear();
                    game.setScreen(new GameOverScreen(game));
                } else {

                    if (pumpkinMusic.isPlaying())
                        pumpkinMusic.stop();
                    stopLevelMusic();
                    dispose();
                    if (activeZombies.size() > 0)
                        activeZombies.clear();
                    // A new instance reloads the map and resets ZombieActor.groupIndex,
                    // restarting the level from scratch.
                    game.setScreen(new Level27Screen(game));
                }
            }
        }
    }

    private void removeGateBodies() {
        // Clears the six cells of column 12, rows 20 to 25, in the tiles layer.
        TiledMapTileLayer layer = (TiledMapTileLayer) map.getLayers().get("tiles");
        for (int y = 20; y < 26; y++) layer.setCell(12, y, null);
        // getBodies copies into a separate Array, so destroying bodies in this loop leaves the
        // world's own list undisturbed. Only bodies with exactly two fixtures are tested; for
        // those the second fixture's user data must not be null, because equals is called on it.
        Array<Body> bodies = new Array<Body>();
        world.getBodies(bodies);
        for (Body b : bodies)
            if (b.getFixtureList().size == 2 && b.getFixtureList().get(1).getUserData().equals("borrarplataforma"))
                world.destroyBody(b);
    }

    private void loadTextures() {
        // assets.get throws if an asset was not loaded beforehand, so the four sheets and the
        // bundle must already be in the AssetManager; unlike loadSounds, nothing here loads them.
        spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spriteSheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        ninjaTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        // Linear filtering smooths the sprites when the stretched viewport scales them.
        spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle",I18NBundle.class);
        // Each idle region is the first 128-pixel cell of its wide region, which spans two cells
        // from the same origin; the idle, wide and dead regions of a type go into the corpse that
        // convertDeadZombie builds.
        chicaIdleRegion = new TextureRegion(spriteSheet, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(spriteSheet, 0, 533, 256, 128);
        chicoIdleRegion = new TextureRegion(spriteSheet, 0, 405, 128, 128);
        chicoWideRegion = new TextureRegion(spriteSheet, 0, 405, 256, 128);
        tornillosIdleRegion = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
        tornillosWideRegion = new TextureRegion(spriteSheet2, 0, 640, 256, 128);
        cerebroIdleRegion = new TextureRegion(spriteSheet2, 256, 640, 128, 128);
        cerebroWideRegion = new TextureRegion(spriteSheet2, 256, 640, 256, 128);
        cacerolaIdleRegion = new TextureRegion(spriteSheet3, 0, 762, 128, 128);
        cacerolaWideRegion = new TextureRegion(spriteSheet3, 0, 762, 256, 128);
        chicoDeadRegion = new TextureRegion(spriteSheet, 0, 661, 128, 128);
        chicaDeadRegion = new TextureRegion(spriteSheet, 128, 661, 128, 128);
        tornillosDeadRegion = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
        cerebroDeadRegion = new TextureRegion(spriteSheet2, 128, 768, 128, 128);
        cacerolaDeadRegion = new TextureRegion(spriteSheet3, 0, 890, 128, 128);
    }

    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage works in an 800 by 928 virtual space that StretchViewport stretches to the
        // window regardless of aspect ratio; the stage is given this screen.
        stage = new ExitStageOne(this, new StretchViewport(800f, 928f));
    }

    private void spawnChicas() {
        float x, y;
        // No frame counts are set here: chicas use chicoFrameCounts, which spawnChicos fills
        // earlier in spawnZombies.
        TextureRegion frame1 = new TextureRegion(spriteSheet, 0, 206, 1024, 71),
                frame2 = new TextureRegion(spriteSheet, 0, 277, 1024, 128);
        chicaFrames[0] = frame1;
        chicaFrames[1] = frame2;
        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // Patrol range ends at the spawn x and starts chicaOffset (0.7 units) to its left.
                spawnZombie(world, player, contactListener, spawnPosition, false, x - chicaOffset, x,
                        "izquierda", chicaFrames, false, "chica", 1.5f, chicoFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiechica2")) {
                x = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                y = ((float) object.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // Patrol range runs from the spawn x to 0.64 units right, heading derecha.
                spawnZombie(world, player, contactListener, spawnPosition, true, x, x + 0.64f,
                        "derecha", chicaFrames, false, "chica", 1.5f, chicoFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    // Fixed 60 Hz physics step, as many steps per frame as the accumulated time allows
    private void stepPhysics() {
        float deltaTime = Gdx.graphics.getDeltaTime();
        // Clamping to 0.25 s caps a stall's backlog at 15 steps of 1/60 s, which are worked off
        // in the same frame.
        stepAccumulator += Math.min(deltaTime, 0.25f);
        // Each pass consumes one step; for example 0.04 s of delta runs two steps of 1/60 s and
        // leaves about 0.0067 s for the next frame.
        while (stepAccumulator >= 0.016666668f) {
            stepAccumulator -= 0.016666668f;
            // 6 velocity and 2 position iterations per step; contacts from the step reach the
            // CollisionListener flags that render reads afterwards.
            world.step(0.016666668f, 6, 2);
        }
    }

    private void createPlayer() {
        player = null;
        TextureRegion region1 = new TextureRegion(ninjaTexture, 0, 0, 768, 64),
                region2 = new TextureRegion(ninjaTexture, 0, 64, 512, 64),
                region3 = new TextureRegion(ninjaTexture, 0, 128, 512, 64),
                region4 = new TextureRegion(ninjaTexture, 0, 192, 256, 64),
                region5 = new TextureRegion(ninjaTexture, 0, 576, 512, 64),
                region6 = new TextureRegion(ninjaTexture, 0, 256, 64, 64);
        // The boss and coffin regions are cut from the ninja sheet here, so spawnBossIfReady and
        // spawnCoffins depend on this method having run.
        bossRegion = new TextureRegion(ninjaTexture, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaTexture, 0, 448, 64, 64);
        coffinDeadRegion = new TextureRegion(ninjaTexture, 0, 512, 64, 64);
        // Seven slots; Player receives the regions in this array order, not in the order they were
        // cut.
        playerFrames = new TextureRegion[7];
        playerFrames[0] = region4;
        playerFrames[1] = region1;
        playerFrames[2] = region2;
        playerFrames[3] = region3;
        playerFrames[4] = region6;
        playerFrames[6] = region5;
        // Spawns at (chicaOffset, playerJumpHeight), that is (0.7, 1.7) in world units.
        Vector2 spawnPosition = new Vector2(chicaOffset, playerJumpHeight);
        player = new Player(world, contactListener, stage, playerFrames, spawnPosition, true, controls,false,assets);
        stage.addActor(player);
    }

    private void openGate() {
        // The lever flag comes from the CollisionListener; gateOpened makes the whole change
        // happen once, even if the flag stays set.
        if (!gateOpened && contactListener.getLever1Pressed()) {
            leverSound.play();
            // Physics first, then the picture: the gate bodies go, then four tiles in columns 1
            // and 2 of rows 24 and 25 are replaced from the first tileset, and row 25 is cleared
            // from column 2 to 10.
            removeGateBodies();
            gateOpened = true;
            TiledMapTileLayer layer = (TiledMapTileLayer) map.getLayers().get("tiles");
            // A fresh Cell for each position, because setCell stores the Cell object itself;
            // reusing one would make every position show the last tile set on it.
            tileCell = new TiledMapTileLayer.Cell();
            tileCell.setTile(map.getTileSets().getTileSet(0).getTile(283));
            layer.setCell(1, 24, tileCell);
            tileCell = new TiledMapTileLayer.Cell();
            tileCell.setTile(map.getTileSets().getTileSet(0).getTile(284));
            layer.setCell(2, 24, tileCell);
            tileCell = new TiledMapTileLayer.Cell();
            tileCell.setTile(map.getTileSets().getTileSet(0).getTile(263));
            layer.setCell(1, 25, tileCell);
            tileCell = new TiledMapTileLayer.Cell();
            tileCell.setTile(map.getTileSets().getTileSet(0).getTile(264));
            layer.setCell(2, 25, tileCell);
            for (int x = 2; x < 11; x++) layer.setCell(x, 25, null);
        }
    }

    private void createWorld() {
        // The Hud starts with the stored score from Hud.loadScore and works on the stage, which is
        // why createStage runs first.
        controls = new Hud(stage, assets, levelName, Hud.loadScore(), ninjaTexture);
        mapLoader = new TmxMapLoader();
        map = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(map);
        // Copies the camera's combined matrix and scales it by pixelsPerUnit so that world units
        // line up with map pixels; render itself positions the map with setView on the camera.
        mapMatrix = new Matrix4(stage.getCamera().combined);
        mapMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);
        debugRenderer = new Box2DDebugRenderer();
        // Static shapes show in red (RGBA 1, 0, 0, 1) when the debug renderer draws.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        // Gravity pulls 10 units per second squared downward, and bodies may sleep.
        world = new World(new Vector2(0, -10f), true);
        contactListener = new CollisionListener();
        // The listener's hurt and lever flags are read each frame by checkLevelEnd, openGate and
        // handleInput.
        world.setContactListener(contactListener);
    }

    private void spawnChicos() {
        float x, y;
        // These two counts also serve chicas, which have no array of their own.
        chicoFrameCounts[0] = 15;
        chicoFrameCounts[1] = 10;
        TextureRegion frame1 = new TextureRegion(spriteSheet, 0, 0, 1024, 82),
                frame2 = new TextureRegion(spriteSheet, 0, 82, 1024, 124);
        chicoFrames[0] = frame1;
        chicoFrames[1] = frame2;
        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechico1")) {
                x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0, 0,
                        "izquierda", chicoFrames, false, "chico", 1.5f, chicoFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico2")) {
                x = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                y = ((float) object.getProperties().get("y") + 16) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // Patrol runs from the spawn x to the fixed x 7.36, not to an offset from the
                // spawn point.
                spawnZombie(world, player, contactListener, spawnPosition, true, x, 7.36f,
                        "derecha", chicoFrames, false, "chico", 1.5f, chicoFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    // Falling below the map drops bodies back in from the top; leaving a side wraps to the other side
    private void keepPlayerInBounds() {
        // Vector2.Zero is a shared constant; pos is reassigned to a body position before any of
        // its fields is written.
        Vector2 pos = Vector2.Zero;
        if (player.getBodyY() < 1.4f) {
            // getPosition returns the body's own vector, and editing it does not move the body, so
            // setTransform applies the new place.
            pos = player.getBody().getPosition();
            pos.y = 8.5f;
            player.getBody().setTransform(pos.x, pos.y, 0);
            // Horizontal speed is kept, and the fall restarts from y 8.5 at a slow 0.6 units per
            // second downward.
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // Horizontal wrap across a world 8 units wide: x below 0 moves to 8 and x above 8 moves to
        // 0, with velocity unchanged.
        if (player.getBodyX() < 0) {
            pos = player.getBody().getPosition();
            pos.x = 8;
            player.getBody().setTransform(pos.x, pos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > 8) {
            pos = player.getBody().getPosition();
            pos.x = 0;
            player.getBody().setTransform(pos.x, pos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        // Enemies drop back in from y 8.5, falling at 1.5 units per second, but the break handles
        // only the first fallen enemy per frame and the others follow on later frames. Enemies do
        // not wrap sideways.
        for (Enemy enemy : activeZombies) {
            pos = enemy.getBody().getPosition();
            if (pos.y < 1.4f) {
                pos.y = 8.5f;
                enemy.getBody().setTransform(pos.x, pos.y, 0);
                enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    private void loadSounds() {
        // Each asset is loaded only when missing, and finishLoading blocks until it is ready, so
        // the get calls below find their assets loaded.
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

        if (!assets.isLoaded("sounds/sfx/palanca.ogg")) {
            assets.load("sounds/sfx/palanca.ogg", Sound.class);
            assets.finishLoading();
        }

        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        leverSound = assets.get("sounds/sfx/palanca.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        // Both tracks loop: the level music from show onward, the pumpkin music from the boss
        // spawn until a stop call.
        levelMusic.setLooping(true);
        pumpkinMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        pumpkinMusic.setLooping(true);
    }

    private void removeFinishedEffects() {
        // Same deferred removal as removeFinishedActors, for ProjectileActor effects whose isHit
        // is true.
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ProjectileActor) {
                if (((ProjectileActor) actor).isHit()) {
                    ((ProjectileActor) actor).destroy();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    public void updateCoffins() {
        Coffin coffinToRemove = null;
        // A hit coffin is launched and marked caught on every call while it is hit; once it is
        // dead it is destroyed, queued for removal and counted toward coffinsOpened.
        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    coffinsOpened++;
                    coffinToRemove = coffin;
                    break;
                }
            }
        }
        // Removing after the loop keeps the list unchanged during iteration, at the cost of one
        // coffin per frame.
        if (coffinToRemove != null) coffins.remove(coffinToRemove);
    }

    public void spawnReleasedZombies() {
        ZombieActor zombieToRemove = null;
        for (ZombieActor zombie : releasedZombies) {
            // Corpses that are not reviving (or were already handled) get their flag cleared
            if (!zombie.revived || zombie.finished) {
                // updateCorpses, which runs just before this in render, sets finished on corpses
                // it is removing; clearing it here skips such a corpse for this frame only, until
                // updateCorpses marks it again.
                zombie.finished = false;
                continue;
            }
            // The first corpse that is revived and not finished is replaced: its position is read
            // before its body goes, and a free-moving Enemy of the same name is built there.
            Vector2 position = zombie.getBody().getPosition();
            zombie.removeBody();
            zombie.remove();
            if (zombie.getName().compareTo("chica") == 0) {
                zombieType = "chica";
                // Revived enemies use movimientolibre with a zero patrol range and follow set to
                // true; chica gets speed 0 and obeysCooldown true, the other types speed 1 and
                // false.
                this.zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0,
                        "movimientolibre", chicaFrames, true, 0f, chicoFrameCounts, true, zombieType);
                this.zombie.setName("chica");
            } else if (zombie.getName().compareTo("chico") == 0) {
                zombieType = "chico";
                this.zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0,
                        "movimientolibre", chicoFrames, true, 1f, chicoFrameCounts, false, zombieType);
                this.zombie.setName("chico");
            } else if (zombie.getName().compareTo("tornillos") == 0) {
                zombieType = "tornillos";
                this.zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0,
                        "movimientolibre", tornillosFrames, true, 1f, tornillosFrameCounts, false, zombieType);
                this.zombie.setName("tornillos");
            } else if (zombie.getName().compareTo("cerebro") == 0) {
                zombieType = "cerebro";
                this.zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0,
                        "movimientolibre", cerebroFrames, true, 1f, cerebroFrameCounts, false, zombieType);
                this.zombie.setName("cerebro");
                // A revived cerebro gets a random cooldown: 1, 2 or 3 gives 150, 200 or 250, and
                // any other value keeps 150.
                int randomBrains = this.zombie.randomInt(1, 3);
                int brainLife = 150;
                switch (randomBrains) {
                    case 1:
                        brainLife = 150;
                        break;
                    case 2:
                        brainLife = 200;
                        break;
                    case 3:
                        brainLife = 250;
                        break;
                }
                this.zombie.setBrainCooldown(brainLife);
            } else if (zombie.getName().compareTo("cacerola") == 0) {
                zombieType = "cacerola";
                this.zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0,
                        "movimientolibre", cacerolaFrames, true, 1f, cacerolaFrameCounts, false, zombieType);
                this.zombie.setName("cacerola");
                // Same mapping as for cerebro, here feeding setPanCooldown.
                int randomCacerolas = this.zombie.randomInt(1, 3);
                int cacerolaLife = 150;
                switch (randomCacerolas) {
                    case 1:
                        cacerolaLife = 150;
                        break;
                    case 2:
                        cacerolaLife = 200;
                        break;
                    case 3:
                        cacerolaLife = 250;
                        break;
                }
                this.zombie.setPanCooldown(cacerolaLife);
            }
            activeZombies.add(this.zombie);
            stage.addActor(this.zombie);
            zombieToRemove = zombie;
            // Only one corpse revives per frame; the break also leaves the list unchanged during
            // iteration until the removal below.
            break;
        }
        if (zombieToRemove != null) releasedZombies.remove(zombieToRemove);
    }

    public void handleInput() {
        // Input is ignored while the listener reports the player hurt.
        if (!contactListener.getPlayerHurt()) {
            if (controls.isRightHeld()) player.moveRight();
            if (controls.isLeftHeld()) player.moveLeft();
            if (controls.isJumpPressed()) player.jump();
            // A shot needs the alternate jump control and a player not already shooting; clearing
            // the flag limits it to one shot per press, and the shot sound plays with it.
            if (controls.isJumpAltPressed() && !player.shooting) {
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    @Override
    public void dispose() {
        // Order matters: the bodies of the player, boss, platform, enemies, coffins and hud actor
        // are freed before world.dispose, since they belong to that world, and stage actors get
        // removeActor actions before the stage itself is disposed.
        super.dispose();
        controls.dispose();
        mapLoader = null;
        if (map != null) map.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        if (player != null) player.destroyBody();
        if (boss != null) boss.removeBody();
        if (movingPlatform != null) movingPlatform.removeBody();
        for (Enemy enemy : activeZombies) enemy.destroyBody();
        for (Coffin coffin : coffins) coffin.destroy();
        if (hudActor != null) hudActor.destroy();
        world.dispose();
        debugRenderer.dispose();
        skin.dispose();
        for (Actor actor : stage.getActors()) actor.addAction(Actions.removeActor());
        stage.dispose();
        switch (Gdx.app.getType()) {
            case Android:
                // On Android only, the current score is handed to ZombieGame.services as coins.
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

    @Override
    public void render(float f) {
        super.render(f);
        // Advances once per call, driving the boss delay and the exit timer.
        frameCount += 1;
        handleInput();
        // Physics steps before stage.act, so actors see body positions from the new step, and the
        // map draws before the stage so actors appear on top.
        stepPhysics();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkLevelEnd();
        // checkLevelEnd may have disposed this screen and set another; returning here keeps the
        // rest of the frame off freed objects.
        if (disposed) return;
        keepPlayerInBounds();
        // While the player is dying, the corpse, revive, boss and gate rules pause; only
        // projectile and effect cleanup continues.
        if (!player.isDying()) {
            convertDeadZombie();
            updateCorpses();
            // updateCorpses can end the level and dispose the screen, so disposed is checked again
            // before spawnReleasedZombies.
            if (disposed) return;
            spawnReleasedZombies();
            spawnBossIfReady();
            openGate();
        }
        removeFinishedActors();
        removeFinishedEffects();
    }

    @Override
    public void resize(int width, int height) {
        // Only the screen size changes; the 800 by 928 world size set in createStage stays.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // The stage receives input, and the back key is caught rather than left to the system;
        // level music starts here, not in the constructor.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    public void updateCorpses() {
        ZombieActor zombieToRemove = null;
        for (ZombieActor zombie : releasedZombies) {
            // Corpses flagged pendingRemoval are destroyed and marked finished on each call; only
            // the first that is also hitByPang loses its body and actor and leaves the list, at
            // most one per frame.
            if (zombie.pendingRemoval) {
                zombie.destroy();
                zombie.finished = true;
                if (zombie.hitByPang) {
                    zombie.removeBody();
                    zombie.addAction(Actions.removeActor());
                    zombieToRemove = zombie;
                    break;
                }
            }
        }
        if (zombieToRemove != null) releasedZombies.remove(zombieToRemove);
        // Reaching winCount ends the fight: a boss that is present loses its body and actor and
        // its music stops, and spawnCoffins then runs on each call while the count stays at
        // winCount.
        if (ZombieActor.groupIndex == winCount) {
            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if(pumpkinMusic.isPlaying())
                    pumpkinMusic.stop();
            }
            spawnCoffins();
            // Leaves when more than timeLimit frames have passed since the coffins appeared or
            // coffinsOpened equals winCount; for example, 1501 frames after spawnCoffins reset the
            // clock, the game moves to nextLevel through a LoadingScreen.
            if ((frameCount > timeLimit || coffinsOpened == winCount) && !levelEnded) {
                if(pumpkinMusic.isPlaying())
                    pumpkinMusic.stop();
                if(levelMusic.isPlaying())
                    levelMusic.stop();
                // dispose runs before setScreen, and render returns on disposed right after this
                // method.
                dispose();
                if (activeZombies.size() > 0) activeZombies.clear();
                game.setScreen(new LoadingScreen(game, nextLevel));
            }
        }
    }

    public void convertDeadZombie() {
        // Handles the first enemy with disabled set: its position is read, its body destroyed and
        // its actor queued for removal, and a ZombieActor corpse of the same name is built there
        // with that type's idle, wide and dead regions.
        for (Enemy enemy : activeZombies) {
            if (enemy.disabled) {
                Vector2 position = enemy.getBody().getPosition();
                enemy.destroyBody();
                enemy.addAction(Actions.removeActor());
                if (enemy.getName().compareTo("chica") == 0) {
                    // The 6 and 1.5 arguments are the same for every type.
                    corpse = new ZombieActor(world, contactListener, position, chicaIdleRegion, chicaWideRegion, chicaDeadRegion, assets, 6f, 1.5f);
                    corpse.setName("chica");
                } else if (enemy.getName().compareTo("chico") == 0) {
                    corpse = new ZombieActor(world, contactListener, position, chicoIdleRegion, chicoWideRegion, chicoDeadRegion, assets, 6f, 1.5f);
                    corpse.setName("chico");
                } else if (enemy.getName().compareTo("tornillos") == 0) {
                    corpse = new ZombieActor(world, contactListener, position, tornillosIdleRegion, tornillosWideRegion, tornillosDeadRegion, assets, 6f, 1.5f);
                    corpse.setName("tornillos");
                } else if (enemy.getName().compareTo("cerebro") == 0) {
                    corpse = new ZombieActor(world, contactListener, position, cerebroIdleRegion, cerebroWideRegion, cerebroDeadRegion, assets, 6f, 1.5f);
                    corpse.setName("cerebro");
                } else if (enemy.getName().compareTo("cacerola") == 0) {
                    corpse = new ZombieActor(world, contactListener, position, cacerolaIdleRegion, cacerolaWideRegion, cacerolaDeadRegion, assets, 6f, 1.5f);
                    corpse.setName("cacerola");
                }
                // The corpse joins releasedZombies, where updateCorpses and spawnReleasedZombies
                // handle it on later calls.
                releasedZombies.add(corpse);
                stage.addActor(corpse);
                if (enemy != null) activeZombies.remove(enemy);
                // Every remaining enemy has disabled cleared, so one enemy converts per call and
                // any other disabled in the same frame is set back rather than converted.
                for (Enemy enemy1 : activeZombies) enemy1.disabled = false;
                // The break ends the loop right after activeZombies changed, so iteration does not
                // continue over the modified list.
                break;
            }
        }
    }
}
