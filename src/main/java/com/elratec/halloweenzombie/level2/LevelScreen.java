/*
 * Runs one playable level as a libGDX screen that ties a Tiled map, a Box2D world and a scene2d
 * stage together. The constructor must build things in order: stage, then Hud, map and world, then
 * player, enemies and static bodies, because each later step uses objects made by an earlier one.
 * Each render frame reads input, steps physics, draws, then advances the enemy cycle, in which a
 * disabled Enemy becomes a ZombieActor that is either removed after a pang hit or revived as a new
 * Enemy. The static ZombieActor.groupIndex is shared with other classes; when it equals
 * requiredKills the boss is removed, coffins appear at the enemy spawn points, and the level ends
 * by switching to MenuScreen. Losing the last life leads to GameOverScreen, and any other death
 * restarts the level with a new LevelScreen.
 */
package com.elratec.halloweenzombie.level2;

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
import com.elratec.halloweenzombie.screens.MenuScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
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
 * Game screen of level 29, built from the map level29_3.
 */

public class LevelScreen extends BaseScreen {
    /**
     * Registered on the world in loadMap; its hurt and lever flags are polled each frame by
     * handleInput, handleDeath and checkSwitches.
     */
    private CollisionListener contactHandler;
    /**
     * Created in loadMap before the player, because Player takes it in its constructor;
     * handleInput reads its held and pressed flags.
     */
    private Hud controls;
    /**
     * Built in loadMap as a copy of the stage camera's combined matrix, scaled by pixelsPerUnit on
     * x and y so that world units map onto stage pixels.
     */
    private Matrix4 scaledCombined;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private TmxMapLoader mapLoader;
    /**
     * Obtained in loadTextures with assets.get only, so these textures must already be loaded in
     * the AssetManager before this screen is built.
     */
    private Texture ninjaSheet, spritesheet1, spritesheet2, spritesheet3;
    /**
     * Holds the last ZombieActor built by releaseZombies; it is also added to releasedEnemies and
     * to the stage.
     */
    private ZombieActor enemyToRelease;
    public Stage stage;
    public Player player;
    private World world;
    private Box2DDebugRenderer debugRenderer;
    /**
     * The plain, wide and hit regions of each kind are passed to ZombieActor in releaseZombies;
     * bossRegion and the two ataud regions are set in createPlayer, not in loadTextures.
     */
    private TextureRegion chicoRegion, chicoWideRegion, chicoHitRegion, chicaRegion,
            chicaWideRegion, chicaHitRegion, tornillosRegion, tornillosWideRegion, tornillosHitRegion,
            cerebroRegion, cerebroWideRegion, cerebroHitRegion, cacerolaRegion, cacerolaWideRegion, cacerolaHitRegion,
            bossRegion, ataudRegion, ataudAltRegion;
    /**
     * Scratch reference to the most recent Enemy built by spawnZombie or reviveEnemies; each call
     * overwrites it.
     */
    private Enemy enemy;
    /**
     * Enemies that are currently active. releaseZombies takes them out, and reviveEnemies and
     * spawnZombie put them in.
     */
    private LinkedList<Enemy> zombies;
    /**
     * ZombieActors that replaced disabled enemies; updateEnemies removes them after a pang hit,
     * and reviveEnemies turns them back into Enemy objects.
     */
    private LinkedList<ZombieActor> releasedEnemies;
    /**
     * Every spawn position, in spawn order; spawnCoffins later places one coffin on each entry.
     */
    private LinkedList<Vector2> spawnPoints;
    /**
     * Coffins not yet finished; updateCoffins removes at most one per call.
     */
    private LinkedList<Coffin> coffins;
    /**
     * Holds the leftover time, less than one physics step, that carries over between frames.
     */
    private float accumulator = 0;
    /**
     * Frame arrays are filled by the spawn methods and shared by every enemy of that kind,
     * including those that reviveEnemies builds.
     */
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornillosFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    /**
     * Seven slots are filled by createPlayer; index 5 is never assigned there and stays null.
     */
    private TextureRegion[] playerFrames;
    /**
     * A new Vector2 is made for each spawn, so every element of spawnPoints is its own object even
     * though this field is overwritten each time.
     */
    private Vector2 spawnPosition;
    /**
     * elapsedFrames counts render calls, not seconds, so bossSpawnTime and maxTime depend on the
     * frame rate. The two points fields hold the cooldown that spawnZombie gives to the next
     * cerebro or cacerola enemy.
     */
    private int elapsedFrames, cerebroPoints, cacerolaPoints;
    /**
     * Each flag makes its lever branch in checkSwitches run only once; finished belongs to lever 1
     * and rightGateOpened to lever 2.
     */
    private boolean finished, rightGateOpened;
    /**
     * Scratch cell; checkSwitches replaces it with a new Cell before each setCell, so the layer
     * never shares one instance between two positions.
     */
    private TiledMapTileLayer.Cell cell = new TiledMapTileLayer.Cell();
    /**
     * Passed to every Enemy of the kind; spawnChicas and reviveEnemies also hand chicoCounts to
     * chica enemies, so chico and chica share one array.
     */
    private int[] chicoCounts = new int[2];
    private int[] tornillosCounts = new int[2];
    private int[] cerebroCounts = new int[3];
    private int[] cacerolaCounts = new int[3];
    /**
     * Obtained in loadSounds; palancaSound plays once for each lever the first time it is pressed.
     */
    private Sound shotSound, palancaSound;
    /**
     * Set by reviveEnemies to the kind being revived and passed to the new Enemy as its name
     * argument.
     */
    private String spawnType = "";
    /**
     * Field initializers run after the BaseScreen constructor returns, so game is available
     * here.
     */
    private final AssetManager assets = game.getAssets();
    /**
     * Holds the last coffin created; the null check in spawnCoffins depends on it so that coffins
     * are spawned only once.
     */
    private Coffin coffin = null;
    private MovingPlatform scene = null;
    /**
     * Stays null until spawnBoss runs, and updateEnemies sets it back to null once the kill target
     * is met.
     */
    public Boss ninja = null;
    /**
     * Looping track that show starts and that stopLevelMusic or updateEnemies stops.
     */
    Music levelMusic;
    private Music calabazaMusic;
    /**
     * The exit branch in updateEnemies runs only while this is false.
     */
    boolean exiting = false;
    /**
     * Increased by updateCoffins for each finished coffin; when it reaches requiredKills the level
     * ends.
     */
    private int coffinsOpened = 0;
    private com.elratec.halloweenzombie.actor.Hud overlay;
    Skin uiSkin;
    I18NBundle bundle;
    private boolean bossSpawned = false;
    /**
     * The boss appears only after elapsedFrames exceeds this value; at a steady 60 frames per
     * second that is about 57.5 s.
     */
    private final int bossSpawnTime = 3450;
    /**
     * Counted from the moment coffins spawn, because spawnCoffins resets elapsedFrames; 1500
     * frames is about 25 s at 60 fps.
     */
    private final int maxTime = 1500;
    /**
     * Target for both the static ZombieActor.groupIndex and coffinsOpened.
     */
    private final int requiredKills = 6;
    /**
     * startX and startY give the player's spawn point in world units, used by createPlayer.
     */
    private final float startSpeed = 6, jumpForce = 1.5f, startX = .7f, startY = 1.7f;
    /**
     * levelName is shown by the Hud; storyKey selects the bundle text and nextLevel is the level
     * that MenuScreen receives when this level ends.
     */
    private final String levelName = "29 3-3", mapPath = "gfx/tmx/level29/level29_3.tmx", nextLevel = "level30_1",
            storyKey = "historialevel30", coffinName = "ataud";
    /**
     * Written as the stored score on exit when the stored score is not higher.
     */
    private final int levelNumber = 29;

    /**
     * LevelScreen() constructor
     *
     * @param myGame the {@link ZombieGame} instance
     */
    public LevelScreen(ZombieGame myGame) {
        // Must run first, because the assets field initializer reads game, which BaseScreen sets.
        super(myGame);
        this.zombies = new LinkedList<Enemy>();
        this.releasedEnemies = new LinkedList<ZombieActor>();
        this.spawnPoints = new LinkedList<Vector2>();
        this.coffins = new LinkedList<Coffin>();
        this.game = myGame;
        elapsedFrames = 0;
        // Continuous rendering keeps render running every frame, and elapsedFrames timing relies
        // on that.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        finished = false;
        rightGateOpened = false;
        cerebroPoints = 0;
        cacerolaPoints = 0;

        // The counter is static and is compared with requiredKills, so it is reset here; otherwise
        // a value left by a previous screen, such as the one replaced after a lost life, would
        // carry over.
        ZombieActor.groupIndex = 0;
        // Order matters: loadTextures provides ninjaSheet for loadMap and createPlayer,
        // createStage provides the stage for the Hud and camera, loadMap creates world and
        // contactHandler for the player and enemies, and spawnZombies reads the map.
        loadSounds();
        loadTextures();
        createStage();
        loadMap();
        createPlayer();
        spawnZombies();
        // Static map bodies are created last, after every actor body already exists in the world.
        loadMapLayers();
    }

    /**
     * Each asset is loaded synchronously only when it is missing, so a screen built again after a
     * death reuses what is still loaded; finishLoading blocks until the queue is empty.
     */
    private void loadSounds() {
        if (!assets.isLoaded("sounds/sfx/shot.ogg")) {
            assets.load("sounds/sfx/shot.ogg", Sound.class);
            assets.finishLoading();
        }
        // pang.ogg is only made sure to be loaded here; no field keeps it.
        if (!assets.isLoaded("sounds/sfx/pang.ogg")) {
            assets.load("sounds/sfx/pang.ogg", Sound.class);
            assets.finishLoading();
        }
        if (!assets.isLoaded("sounds/sfx/palanca.ogg")) {
            assets.load("sounds/sfx/palanca.ogg", Sound.class);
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

        // The fields are fetched only after every load has finished, so each get finds its asset.
        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        palancaSound = assets.get("sounds/sfx/palanca.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        // Both tracks loop until stopLevelMusic or the exit path in updateEnemies stops them.
        levelMusic.setLooping(true);

        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    /**
     * Handles projectiles that hit something: their state is destroyed, and removal from the stage
     * is queued as an action so the actor array is not changed during this loop.
     */
    private void removeFinishedBullets() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ProjectileActor) {
                if (((ProjectileActor) actor).isHit()) {
                    ((ProjectileActor) actor).destroy();
                    // The actor leaves the stage on a later stage.act, not right away.
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Builds the five cacerola frames, then creates one enemy for each object in the crearzombies
     * layer named zombiecacerola1 or zombiecacerola2; several objects with the same name each
     * spawn one.
     */
    private void spawnCacerolas() {

        // The counts array is handed to every cacerola Enemy, including revived ones.
        cacerolaCounts[0] = 6;
        cacerolaCounts[1] = 14;
        cacerolaCounts[2] = 8;

        TextureRegion cacerolaFront = new TextureRegion(spritesheet3, 0, 0, 1024, 171);
        TextureRegion cacerolaRotate = new TextureRegion(spritesheet3, 0, 171, 1024, 73);
        TextureRegion cacerolaTurn = new TextureRegion(spritesheet3, 0, 244, 1024, 128);
        TextureRegion cacerolaTurnRemove = new TextureRegion(spritesheet3, 512, 762, 178, 128);
        TextureRegion cacerolaTurnEnd = new TextureRegion(spritesheet3, 690, 762, 114, 128);

        cacerolaFrames[0] = cacerolaFront;
        cacerolaFrames[1] = cacerolaRotate;
        cacerolaFrames[2] = cacerolaTurn;
        cacerolaFrames[3] = cacerolaTurnRemove; // 512, 762
        cacerolaFrames[4] = cacerolaTurnEnd; // 690, 762

        // The layer is looked up by name; each spawn method scans it in full and checks only its
        // own object names.
        MapLayer layer3 = tiledMap.getLayers().get("crearzombies");
        MapObjects zombieObjects = layer3.getObjects();

        for (MapObject object : zombieObjects) {

            if (object.getName().equals("zombiecacerola1")) {

                // Pixel position plus a fixed offset, divided by pixelsPerUnit; for example an
                // object at x = 100 gives (100 + 14) / pixelsPerUnit world units.
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                this.spawnPosition = new Vector2(x, y);

                // Set before spawnZombie because spawnZombie reads it as the pan cooldown; the
                // first variant gets 150 and the second 250.
                cacerolaPoints = 150;
                spawnZombie(world, player, contactHandler, spawnPosition, true, 0, 0, "izquierda",
                        cacerolaFrames, false, "cacerola", 1.5f, cacerolaCounts, false);

                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiecacerola2")) {

                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                this.spawnPosition = new Vector2(x, y);

                cacerolaPoints = 250;
                // The second variant passes a horizontal speed of -1.5 instead of 1.5.
                spawnZombie(world, player, contactHandler, spawnPosition, false, 0, 0, "izquierda",
                        cacerolaFrames, false, "cacerola", -1.5f, cacerolaCounts, false);

                // Each spawn position is also stored so a coffin can be placed there later.
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Removes projectiles whose checkBounds reports true, destroying their body and queuing the
     * actor's removal.
     */
    private void removeFinishedShots() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile) {
                if (((Projectile) actor).checkBounds()) {
                    ((Projectile) actor).removeBody();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Spawns the boss once, after bossSpawnTime frames, and only if the kill target has not been
     * reached yet.
     */
    private void spawnBoss() {
        if (!bossSpawned && elapsedFrames > bossSpawnTime && ZombieActor.groupIndex != requiredKills) {
            // Identity check (second argument true); while ninja is null this normally finds
            // nothing, so the boss is created.
            if (!stage.getActors().contains(ninja, true)) {
                // The boss starts one tenth of the screen width in from the left, at height 7.8
                // world units.
                Vector2 bossPoint = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
                ninja = new Boss(world, contactHandler, bossPoint, bossRegion, assets, player);
                stage.addActor(ninja);
                // Set right after spawning, so this method never creates a second boss, even after
                // updateEnemies clears ninja.
                bossSpawned = true;
                calabazaMusic.play();
            }
        }
    }

    /**
     * Stops both tracks on the way out of the screen.
     */
    final void stopLevelMusic() {
        // The calabaza track is unloaded from the AssetManager, so loadSounds loads it again for
        // the next LevelScreen; the level track stays loaded.
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }

        if (calabazaMusic.isPlaying()) {
            calabazaMusic.stop();
        }
    }

    /**
     * Builds the five cerebro frames from spritesheet2 and spawns one enemy per zombiecerebro1 or
     * zombiecerebro2 object, with brain cooldowns of 150 and 250.
     */
    private void spawnCerebros() {

        cerebroCounts[0] = 6;
        cerebroCounts[1] = 12;
        cerebroCounts[2] = 8;

        TextureRegion cerebroFront = new TextureRegion(spritesheet2, 0, 256, 1024, 171);
        TextureRegion cerebroRotate = new TextureRegion(spritesheet2, 0, 427, 1024, 85);
        TextureRegion cerebroTurn = new TextureRegion(spritesheet2, 0, 512, 1024, 128);
        TextureRegion cerebroTurnRemove = new TextureRegion(spritesheet2, 512, 640, 150, 128);
        TextureRegion cerebroTurnEnd = new TextureRegion(spritesheet2, 672, 640, 114, 128);

        cerebroFrames[0] = cerebroFront;
        cerebroFrames[1] = cerebroRotate;
        cerebroFrames[2] = cerebroTurn;
        cerebroFrames[3] = cerebroTurnRemove; // 512, 640
        cerebroFrames[4] = cerebroTurnEnd; // 672, 640

        MapLayer layer3 = tiledMap.getLayers().get("crearzombies");
        MapObjects zombieObjects = layer3.getObjects();

        for (MapObject object : zombieObjects) {

            if (object.getName().equals("zombiecerebro1")) {

                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                this.spawnPosition = new Vector2(x, y);

                cerebroPoints = 150;
                spawnZombie(world, player, contactHandler, spawnPosition, false, 0, 0, "izquierda",
                        cerebroFrames, false, "cerebro", 1.5f, cerebroCounts, false);

                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiecerebro2")) {

                // This variant uses an x offset of 16 pixels instead of 14.
                float x = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                this.spawnPosition = new Vector2(x, y);

                cerebroPoints = 250;
                // Direction derecha and a true speed flag set this variant apart from the first.
                spawnZombie(world, player, contactHandler, spawnPosition, true, 0, 0, "derecha",
                        cerebroFrames, false, "cerebro", 1.5f, cerebroCounts, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Runs on every frame once the kill target is met. The first call places one coffin per spawn
     * point and resets elapsedFrames, so maxTime counts from here; later calls only update the
     * coffins.
     */
    private void spawnCoffins() {
        if (coffin == null) {
            elapsedFrames = 0;
            // One coffin for each spawn point, in spawn order: chicos, chicas, tornillos,
            // cerebros, cacerolas.
            for (Vector2 position : spawnPoints) {
                coffin = new Coffin(coffinName, world, position, ataudRegion, ataudAltRegion, assets);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        // Runs on every call, whether or not coffins were just created.
        updateCoffins();
    }

    /**
     * The call order sets the order of zombies and spawnPoints, and with it the order in which
     * coffins are placed.
     */
    private void spawnZombies() {
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
        spawnCacerolas();
    }

    private void loadMapLayers() {
        // initShapes and disposeShapes bracket every body-creation call; all createRectangleBodies
        // and createPolylineBodies calls must stay between them.
        MapPhysics.initShapes();
        // floor
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        // wall
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        // ceiling
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);

        // ladder
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);

        // spikes obstacles
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);

        // columns
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, true);

        // doors
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);

        // levers
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);

        // platforms
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);

        // switches
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.lever2Tag, ZombieGame.lever2Tag, false);

        // polylines platforms
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);

        // moving platforms
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.movingPlatformStopsTag, ZombieGame.movingPlatformStopsTag, true);

        // conveyor belt
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);

        // Called after the last body is created.
        MapPhysics.disposeShapes();
    }

    /**
     * Only two counts entries and two frames are set for tornillos, unlike the five frames of
     * cerebro and cacerola.
     */
    private void spawnTornillos() {

        tornillosCounts[0] = 6;
        tornillosCounts[1] = 12;

        TextureRegion tornillosFront = new TextureRegion(spritesheet2, 0, 0, 1024, 171);
        TextureRegion tornillosRotate = new TextureRegion(spritesheet2, 0, 171, 1024, 85);

        tornillosFrames[0] = tornillosFront;
        tornillosFrames[1] = tornillosRotate;

        MapLayer layer3 = tiledMap.getLayers().get("crearzombies");
        MapObjects zombieObjects = layer3.getObjects();

        for (MapObject object : zombieObjects) {

            if (object.getName().equals("zombietornillos1")) {

                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                this.spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactHandler, spawnPosition, false, 0, 0, "izquierda",
                        tornillosFrames, false, "tornillos", 1.5f, tornillosCounts, false);

                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombietornillos2")) {
                // Offsets for the second variant are 16 and 1 pixels instead of 14 and 5.
                float x = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                this.spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactHandler, spawnPosition, false, 0, 0, "izquierda",
                        tornillosFrames, false, "tornillos", 1.5f, tornillosCounts, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Creates one Enemy and registers it both in zombies and on the stage; the name set here is
     * what releaseZombies and reviveEnemies compare later.
     */
    private void spawnZombie(World world, Player player, CollisionListener contactHandler, Vector2 position,
                             boolean maxSpeed, float min, float max, String direction, TextureRegion[] frames, boolean wait,
                             String name, float vx, int[] counts, boolean certain) {
        enemy = new Enemy(assets, stage, world, player, contactHandler, position, min, max, direction, frames, wait, vx, counts, certain, name);
        enemy.setName(name);
        // Only cerebro and cacerola enemies get a cooldown, taken from the points field their
        // spawn method has just set.
        if (name.equals("cerebro")) {
            enemy.setBrainCooldown(cerebroPoints);
        }
        if (name.equals("cacerola")) {
            enemy.setPanCooldown(cacerolaPoints);
        }
        // The enemy goes into the list and onto the stage together; releaseZombies relies on both
        // when it swaps the enemy out.
        zombies.add(enemy);
        stage.addActor(enemy);
    }

    /**
     * Once the hurt flag is set, the player is frozen and starts dying; nothing more happens until
     * player.dead becomes true, and then exactly one life is lost.
     */
    private void handleDeath() {
        if (contactHandler.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                // With no lives left, the static count goes back to its start value before
                // GameOverScreen is shown.
                if (player.getLives() == 0) {
                    // The lives count is static on Player, so it is reset here before leaving
                    // for the game-over screen.
                    Player.lives = ZombieGame.initialLives;
                    // Music is stopped and the screen disposed before the next screen is set;
                    // render checks disposed right after this method returns.
                    stopLevelMusic();
                    this.dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    stopLevelMusic();
                    this.dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    // A life remains, so the level restarts as a brand-new LevelScreen with fresh
                    // world, map and enemies; static state such as groupIndex is reset in its
                    // constructor.
                    game.setScreen(new LevelScreen(game));
                }
            }
        }
    }

    /**
     * Clears the tiles in row 18, columns 4 to 20 (17 cells), and destroys the bodies tagged
     * borrarplataforma.
     */
    private void removePlatforms() {
        TiledMapTileLayer layer = ((TiledMapTileLayer) tiledMap.getLayers().get("tiles"));
        for (int i = 4; i < 21; i++) {
            layer.setCell(i, 18, null);
        }

        // The bodies are copied into a local Array first, so destroying one does not disturb the
        // iteration, and this runs outside world.step, where Box2D allows destroying bodies.
        Array<Body> bodies = new Array<Body>();
        world.getBodies(bodies);
        for (Body body : bodies) {
            // Only bodies with exactly two fixtures are checked, and the tag is read from the
            // second fixture's user data.
            if (body.getFixtureList().size == 2) {
                if (body.getFixtureList().get(1).getUserData().equals("borrarplataforma")) {
                    world.destroyBody(body);
                }
            }
        }
    }

    /**
     * Fetches the sprite sheets and language bundle and cuts the single-frame regions used when a
     * disabled enemy becomes a ZombieActor.
     */
    private void loadTextures() {
        spritesheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        // Linear filtering smooths the sheets when the stretch viewport scales them.
        spritesheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // The bundle provides the story text that updateEnemies passes to MenuScreen.
        bundle = assets.get("location/bundle", I18NBundle.class);

        // Each plain region is 128 pixels wide, and its wide variant starts at the same point with
        // twice that width.
        chicaRegion = new TextureRegion(spritesheet1, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(spritesheet1, 0, 533, 256, 128);
        chicoRegion = new TextureRegion(spritesheet1, 0, 405, 128, 128);
        chicoWideRegion = new TextureRegion(spritesheet1, 0, 405, 256, 128);

        tornillosRegion = new TextureRegion(spritesheet2, 0, 640, 128, 128);
        tornillosWideRegion = new TextureRegion(spritesheet2, 0, 640, 256, 128);
        cerebroRegion = new TextureRegion(spritesheet2, 256, 640, 128, 128);
        cerebroWideRegion = new TextureRegion(spritesheet2, 256, 640, 256, 128);

        cacerolaRegion = new TextureRegion(spritesheet3, 0, 762, 128, 128);
        cacerolaWideRegion = new TextureRegion(spritesheet3, 0, 762, 256, 128);

        // Hit regions are 128 by 128 pixels and sit below the plain ones on each sheet.
        chicoHitRegion = new TextureRegion(spritesheet1, 0, 661, 128, 128);
        chicaHitRegion = new TextureRegion(spritesheet1, 128, 661, 128, 128);
        tornillosHitRegion = new TextureRegion(spritesheet2, 0, 768, 128, 128);
        cerebroHitRegion = new TextureRegion(spritesheet2, 128, 768, 128, 128);
        cacerolaHitRegion = new TextureRegion(spritesheet3, 0, 890, 128, 128);
    }

    /**
     * Called before loadMap, because the Hud and scaledCombined both need the stage.
     */
    private void createStage() {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage uses an 800 by 928 virtual size that is stretched to fill the window;
        // BackKeyStageC receives this screen.
        stage = new BackKeyStageC(this, new StretchViewport(800, 928));
    }

    /**
     * Spawns chica enemies from objects named zombiechica1 and zombiechica2, each with its own min
     * and max bounds.
     */
    private void spawnChicas() {

        TextureRegion chicaFront = new TextureRegion(spritesheet1, 0, 206, 1024, 71);
        TextureRegion chicaRotate = new TextureRegion(spritesheet1, 0, 277, 1024, 128);

        chicaFrames[0] = chicaFront;
        chicaFrames[1] = chicaRotate;

        MapLayer layer3 = tiledMap.getLayers().get("crearzombies");
        MapObjects zombieObjects = layer3.getObjects();

        for (MapObject object : zombieObjects) {

            if (object.getName().equals("zombiechica1")) {

                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                this.spawnPosition = new Vector2(x, y);

                // The first variant passes 0.6 as min and its own x as max.
                spawnZombie(world, player, contactHandler, spawnPosition, false, 0.6f, x, "izquierda",
                        chicaFrames, false, "chica", 1.5f, chicoCounts, false);

                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiechica2")) {

                float x = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                this.spawnPosition = new Vector2(x, y);

                // The second variant passes 7.36 as min and its own x as max, moving derecha.
                spawnZombie(world, player, contactHandler, spawnPosition, true, 7.36f, x, "derecha",
                        chicaFrames, false, "chica", 1.5f, chicoCounts, false);

                spawnPoints.add(spawnPosition);
            }
        }

    }

    /**
     * Runs the physics at a fixed 1/60 s step. The frame delta is capped at 0.25 s, and steps run
     * until less than one step remains, so only that remainder carries over in accumulator. For
     * example, a 0.04 s frame runs two steps and leaves about 0.0067 s for later frames.
     */
    private void stepPhysics() {
        float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        accumulator += frameTime;

        while (accumulator >= 1 / 60f) {
            accumulator -= 1 / 60f;
            // Each step uses 6 velocity iterations and 2 position iterations.
            world.step(1 / 60f, 6, 2);
        }
    }

    /**
     * Cuts the player, boss and coffin regions from ninjaSheet, so spawnBoss and spawnCoffins
     * depend on this method having run.
     */
    private void createPlayer() {
        player = null;

        TextureRegion playerIdleRegion = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion playerRunningRegion = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion playerShootingRegion = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion playerJumpingRegion = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion playerPang1Region = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion playerPang2Region = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        ataudRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        ataudAltRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

        // Index meaning is defined by Player; index 5 is left null.
        playerFrames = new TextureRegion[7];
        playerFrames[0] = playerJumpingRegion;
        playerFrames[1] = playerIdleRegion;
        playerFrames[2] = playerRunningRegion;
        playerFrames[3] = playerShootingRegion;
        playerFrames[4] = playerPang2Region;
        playerFrames[6] = playerPang1Region;

        Vector2 position = new Vector2(startX, startY);

        // Needs the world and contactHandler from loadMap and the Hud from loadMap as controls.
        player = new Player(world, contactHandler, stage, playerFrames, position,
                true, controls, false, assets);
        stage.addActor(player);
    }

    /**
     * Each lever acts once: it plays the sound, sets a 2 by 2 block of tiles in rows 8 and 9,
     * clears a row of tiles from column 4 to 20, and destroys the bodies carrying its tag.
     */
    private void checkSwitches() {
        if (!finished) {
            // Lever 1 works on columns 15 to 16, clears row 19 and removes bodies tagged
            // borrarpincho1.
            if (contactHandler.getLever1Pressed()) {
                palancaSound.play();
                finished = true;
                TiledMapTileLayer layer = ((TiledMapTileLayer) tiledMap.getLayers().get("tiles"));
                // A fresh Cell is made for each position, so changing one cell later does not
                // change another.
                cell = new TiledMapTileLayer.Cell();
                cell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(283));
                layer.setCell(15, 8, cell);
                cell = new TiledMapTileLayer.Cell();
                cell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(284));
                layer.setCell(16, 8, cell);

                cell = new TiledMapTileLayer.Cell();
                cell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(263));
                layer.setCell(15, 9, cell);
                cell = new TiledMapTileLayer.Cell();
                cell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(264));
                layer.setCell(16, 9, cell);

                for (int i = 4; i < 21; i++) {
                    layer.setCell(i, 19, null);
                }

                // Bodies are copied out of the world before any of them is destroyed, and only
                // bodies with exactly two fixtures are checked.
                Array<Body> bodies = new Array<Body>();
                world.getBodies(bodies);
                for (Body body : bodies) {
                    if (body.getFixtureList().size == 2) {
                        if (body.getFixtureList().get(1).getUserData().equals("borrarpincho1")) {
                            world.destroyBody(body);
                        }
                    }
                }
            }
        }
        if (!rightGateOpened) {
            // Lever 2 works on columns 8 to 9, clears row 23 and removes bodies tagged
            // borrarpincho2.
            if (contactHandler.getLever2Pressed()) {
                palancaSound.play();
                rightGateOpened = true;
                TiledMapTileLayer layer = ((TiledMapTileLayer) tiledMap.getLayers().get("tiles"));

                cell = new TiledMapTileLayer.Cell();
                cell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(285));
                layer.setCell(8, 8, cell);
                cell = new TiledMapTileLayer.Cell();
                cell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(286));
                layer.setCell(9, 8, cell);

                cell = new TiledMapTileLayer.Cell();
                cell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(265));
                layer.setCell(8, 9, cell);
                cell = new TiledMapTileLayer.Cell();
                cell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(266));
                layer.setCell(9, 9, cell);

                for (int i = 4; i < 21; i++) {
                    layer.setCell(i, 23, null);
                }

                Array<Body> bodies = new Array<Body>();
                world.getBodies(bodies);
                for (Body body : bodies) {
                    if (body.getFixtureList().size == 2) {
                        if (body.getFixtureList().get(1).getUserData().equals("borrarpincho2")) {
                            world.destroyBody(body);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the Hud, map, map renderer, debug renderer and physics world; the Hud starts from
     * Hud.loadScore().
     */
    private void loadMap() {
        controls = new Hud(stage, assets, levelName, Hud.loadScore(), ninjaSheet);
        // Load the map
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load("gfx/tmx/level29/level29_3.tmx");
        // Built without a unit scale, so the map is drawn in pixels under the stage camera.
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        // Copied from the camera's matrix as it is at this point.
        scaledCombined = new Matrix4(stage.getCamera().combined);
        scaledCombined.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

        // Initiate the debug renderer for the physics engine
        debugRenderer = new Box2DDebugRenderer();
        // Static shapes are drawn in opaque red by the debug renderer.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        // Gravity is 10 units per second squared downward, and bodies are allowed to sleep.
        world = new World(new Vector2(0, -10), true);
        // The same listener is given to the player, every enemy, the boss and the ZombieActors, so
        // they all share its flags.
        contactHandler = new CollisionListener();
        world.setContactListener(contactHandler);
    }

    /**
     * Sets the shared chico counts to 15 and 10, then spawns chicos from objects named
     * zombiechico1 and zombiechico2.
     */
    private void spawnChicos() {

        chicoCounts[0] = 15;
        chicoCounts[1] = 10;

        TextureRegion chicoFront = new TextureRegion(spritesheet1, 0, 0, 1024, 82);
        TextureRegion chicoRotate = new TextureRegion(spritesheet1, 0, 82, 1024, 124);

        chicoFrames[0] = chicoFront;
        chicoFrames[1] = chicoRotate;

        MapLayer layer3 = tiledMap.getLayers().get("crearzombies");
        MapObjects zombieObjects = layer3.getObjects();

        for (MapObject object : zombieObjects) {

            if (object.getName().equals("zombiechico1")) {

                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                this.spawnPosition = new Vector2(x, y);
                // Walks from its own x to 1.28 units to the right of it.
                spawnZombie(world, player, contactHandler, spawnPosition, true, x, x + 1.28f,
                        "derecha", chicoFrames, false, "chico", 1.5f, chicoCounts, false);
                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiechico2")) {

                float x = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 16) / ZombieGame.pixelsPerUnit;
                this.spawnPosition = new Vector2(x, y);
                // Walks from 1.28 units to the left of its own x up to that x, starting with speed
                // -1.5.
                spawnZombie(world, player, contactHandler, spawnPosition, true, x - 1.28f, x,
                        "derecha", chicoFrames, false, "chico", -1.5f, chicoCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Moves the player back to the top when it falls below 1.4 and wraps it
     * across the side edges; the first zombie found below 1.4 is also moved
     * back to the top.
     */
    private void keepPlayerInBounds() {
        // Scratch vector; each branch reassigns it before using it.
        Vector2 vec = Vector2.Zero;

        if (player.getBodyY() < 1.4f) {
            vec = player.getBody().getPosition();
            vec.y = 8.5f;
            player.getBody().setTransform(vec.x, vec.y, 0);
            vec = player.getBody().getLinearVelocity();
            // Horizontal speed is kept, and the vertical speed is set to -0.6 so the player falls
            // gently again from height 8.5.
            player.getBody().setLinearVelocity(vec.x, -0.6f);
        }

        // Horizontal wrap: x below 0 jumps to 8, and x above 8 jumps to 0; for example x = -0.1
        // becomes 8 and keeps the same velocity.
        if (player.getBodyX() < 0) {
            vec = player.getBody().getPosition();
            vec.x = 8f;
            player.getBody().setTransform(vec.x, vec.y, 0);
            vec = player.getBody().getLinearVelocity();
            player.getBody().setLinearVelocity(vec.x, vec.y);
        }

        if (player.getBodyX() > 8f) {
            vec = player.getBody().getPosition();
            vec.x = 0f;
            player.getBody().setTransform(vec.x, vec.y, 0);
            vec = player.getBody().getLinearVelocity();
            player.getBody().setLinearVelocity(vec.x, vec.y);
        }

        // Each frame at most one enemy is lifted back to 8.5, with a downward speed of 1.5.
        for (Enemy enemy : zombies) {
            vec = enemy.getBody().getPosition();
            if (vec.y < 1.4f) {
                vec.y = 8.5f;
                enemy.getBody().setTransform(vec.x, vec.y, 0);
                vec = enemy.getBody().getLinearVelocity();
                enemy.getBody().setLinearVelocity(vec.x, -1.5f);
                break;
            }
        }
    }

    /**
     * Opens a coffin once it is touched. launch() is called each frame until dead is
     * true. At most one finished coffin is removed per call, and the list is changed only after
     * the loop.
     */
    public void updateCoffins() {
        Coffin selectedCoffin = null;
        for (Coffin coffinActor : coffins) {
            if (coffinActor.hit) {
                // launch runs on every call while the coffin is hit, until it reports dead.
                coffinActor.launch();
                coffinActor.caught = true;
                if (coffinActor.dead) {
                    coffinActor.destroy();
                    coffinActor.addAction(Actions.removeActor());
                    selectedCoffin = coffinActor;
                    coffinsOpened++;
                    // break leaves the loop before the list is changed; the removal happens below.
                    break;
                }
            }
        }
        if (selectedCoffin != null) {
            coffins.remove(selectedCoffin);
        }
    }

    /**
     * Turns one revived ZombieActor per call back into a free-moving Enemy of the same kind, at
     * the same position.
     */
    public void reviveEnemies() {
        ZombieActor enemyRevived = null;
        for (ZombieActor zombieActor : releasedEnemies) {
            // A revived actor is taken only if finished is false; updateEnemies sets finished on
            // actors that are pending removal.
            if (zombieActor.revived && !zombieActor.finished) {
                // Position is read before the body is removed, and it is handed to the new Enemy.
                Vector2 position = zombieActor.getBody().getPosition();
                zombieActor.removeBody();
                zombieActor.remove();
                // Kinds are matched by the name set in releaseZombies; a chica comes back with
                // speed 0 and a certain flag of true, while the other kinds come back with speed 1
                // and false.
                if (zombieActor.getName().compareTo("chica") == 0) {
                    spawnType = "chica";
                    enemy = new Enemy(assets, stage, world, player, contactHandler,
                            position, 0, 0, "movimientolibre", chicaFrames,
                            true, 0, chicoCounts, true, spawnType);
                    enemy.setName("chica");
                }
                if (zombieActor.getName().compareTo("chico") == 0) {
                    spawnType = "chico";
                    enemy = new Enemy(assets, stage, world, player, contactHandler,
                            position, 0, 0, "movimientolibre", chicoFrames,
                            true, 1f, chicoCounts, false, spawnType);
                    enemy.setName("chico");
                }
                if (zombieActor.getName().compareTo("tornillos") == 0) {
                    spawnType = "tornillos";
                    enemy = new Enemy(assets, stage, world, player, contactHandler,
                            position, 0, 0, "movimientolibre", tornillosFrames,
                            true, 1f, tornillosCounts, false, spawnType);
                    enemy.setName("tornillos");
                }
                if (zombieActor.getName().compareTo("cerebro") == 0) {
                    spawnType = "cerebro";
                    enemy = new Enemy(assets, stage, world, player, contactHandler,
                            position, 0, 0, "movimientolibre", cerebroFrames,
                            true, 1f, cerebroCounts, false, spawnType);
                    enemy.setName("cerebro");
                    // randomInt(1, 3) picks 150, 200 or 250; any other result leaves the default
                    // of 150.
                    int random = enemy.randomInt(1, 3);
                    int cooldown = 150;
                    switch (random) {
                        case 1:
                            cooldown = 150;
                            break;
                        case 2:
                            cooldown = 200;
                            break;
                        case 3:
                            cooldown = 250;
                            break;
                        default:
                            break;
                    }
                    enemy.setBrainCooldown(cooldown);
                }
                if (zombieActor.getName().compareTo("cacerola") == 0) {
                    spawnType = "cacerola";
                    enemy = new Enemy(assets, stage, world, player, contactHandler,
                            position, 0, 0, "movimientolibre", cacerolaFrames,
                            true, 1f, cacerolaCounts, false, spawnType);
                    enemy.setName("cacerola");
                    int random = enemy.randomInt(1, 3);
                    int cooldown = 150;
                    switch (random) {
                        case 1:
                            cooldown = 150;
                            break;
                        case 2:
                            cooldown = 200;
                            break;
                        case 3:
                            cooldown = 250;
                            break;
                        default:
                            break;
                    }
                    enemy.setPanCooldown(cooldown);
                }
                // The new Enemy rejoins zombies and the stage, so releaseZombies can disable it
                // again.
                zombies.add(enemy);
                stage.addActor(enemy);
                enemyRevived = zombieActor;
                // Only the first matching actor is revived each call.
                break;
            } else {
                // Actors that are checked before the chosen one, or every actor when none is
                // chosen, have finished cleared, so the mark set by updateEnemies lasts only until
                // this call.
                zombieActor.finished = false;
            }
        }
        // The list is changed only after the loop, which avoids modifying the list while it is
        // being iterated.
        if (enemyRevived != null) {
            releasedEnemies.remove(enemyRevived);
        }
    }

    /**
     * All input is ignored while contactHandler reports the player hurt.
     */
    public void handleInput() {
        if (!contactHandler.getPlayerHurt()) {
            if (controls.isRightHeld()) {
                player.moveRight();
            }

            if (controls.isLeftHeld()) {
                player.moveLeft();
            }

            // Right and left are checked independently, so both can act in the same frame.
            if (controls.isJumpPressed()) {
                player.jump();
            }

            // A shot fires only when the player is not already shooting; clearing the flag makes
            // one press fire one shot.
            if (controls.isJumpAltPressed() && !player.shooting) {
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Releases the Hud, map and renderer, the actor bodies, the stage and the world, in that
     * order.
     */
    @Override
    public void dispose() {
        super.dispose();
        // The Hud is disposed before the stage is disposed further down.
        controls.dispose();
        mapLoader = null;
        if (tiledMap != null) {
            tiledMap.dispose();
        }
        if (mapRenderer != null) {
            mapRenderer.dispose();
        }

        // Actor bodies are removed here while the world still exists; world.dispose comes later.
        if (player != null) {
            player.destroyBody();
        }

        if (ninja != null) {
            ninja.removeBody();
        }

        if (scene != null) {
            scene.removeBody();
        }

        // Enemies that releaseZombies already swapped out are no longer in zombies, so they are
        // not destroyed here; their ZombieActors are not handled in this method.
        for (Enemy each : zombies) {
            each.destroyBody();
        }

        for (Coffin coffin : coffins) {
            coffin.destroy();
        }

        if (overlay != null) {
            overlay.destroy();
        }

        // Actors are removed through queued actions; stage.dispose below then clears the stage.
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();

        // Disposed after the stage and after every body it holds has been handled.
        world.dispose();
        if (debugRenderer != null) {
            debugRenderer.dispose();
        }
        if (uiSkin != null) {
            uiSkin.dispose();
        }

        // On Android, the score from the Hud is submitted through the game's services each time
        // the screen is disposed.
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
     * Order matters: input sets forces before the physics step, stage.act reads the updated
     * bodies, and drawing comes before the death check.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        // Incremented every frame, including frames while the player is dying; spawnBoss and
        // updateEnemies compare it with their limits.
        elapsedFrames++;
        handleInput();
        stepPhysics();
        stage.act();
        // The view is set from the stage camera every frame so the map lines up with the actors.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();

        // handleDeath may dispose this screen and replace it, so the check below stops the rest of
        // the frame from touching released objects.
        handleDeath();
        if (disposed) {
            return;
        }
        // Runs even while dying, so a falling player is still moved back to the top.
        keepPlayerInBounds();

        // Once the player is dead, enemy, boss and lever logic is skipped, while leftover shots
        // are still cleaned up until the screen is disposed.
        if (!player.isDying()) {
            releaseZombies();
            updateEnemies();
            // updateEnemies may dispose the screen when the level ends, so the frame stops here in
            // that case.
            if (disposed) {
                return;
            }
            reviveEnemies();
            spawnBoss();
            checkSwitches();
        }
        // Cleanup of projectiles runs every frame unless the screen was disposed.
        removeFinishedShots();
        removeFinishedBullets();
    }

    /**
     * Only the viewport's screen size changes; the 800 by 928 virtual size stays the same.
     */
    @Override
    public void resize(int width, int height) {
        // Resize stage with new screen dimensions
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // The stage receives input so the Hud controls and BackKeyStageC get events; catching the
        // back key keeps Android's back button from leaving the app directly.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        // Starts the looping level track; the calabaza track starts in spawnBoss.
        levelMusic.play();
    }

    /**
     * Removes one released actor per call after a pang hit, then handles the end of the level once
     * the kill target is reached.
     */
    public void updateEnemies() {
        ZombieActor releasedEnemy = null;
        for (ZombieActor sexyActor : releasedEnemies) {
            // An actor pending removal gets destroy and finished on every call; it leaves the list
            // only if hitByPang is also set.
            if (sexyActor.pendingRemoval) {
                sexyActor.destroy();
                sexyActor.finished = true;
                if (sexyActor.hitByPang) {
                    sexyActor.removeBody();
                    sexyActor.addAction(Actions.removeActor());
                    releasedEnemy = sexyActor;
                    break;
                }
            }
        }

        if (releasedEnemy != null) {
            releasedEnemies.remove(releasedEnemy);
        }

        // Once the target is met this branch runs on every frame: the boss is removed once,
        // coffins are spawned or updated, and the platforms are cleared.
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
            removePlatforms();

            // The level ends when more than maxTime frames have passed since the coffins spawned,
            // or when requiredKills coffins have been opened.
            if (elapsedFrames > maxTime || coffinsOpened == requiredKills) {

                if (!exiting) {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }

                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }

                    // The screen is disposed before the new screen is set; render then returns
                    // right away.
                    this.dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }

                    // The stored score only rises: a stored value of 12 becomes 29, while 31 stays
                    // 31; both branches then go to the menu with the story text.
                    if (ZombieGame.services.getScore() <= levelNumber) {
                        ZombieGame.services.setScore(levelNumber);
                        game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevel));
                    } else {
                        game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevel));
                    }
                }
            }
        }
    }

    /**
     * Replaces the first disabled Enemy with a ZombieActor of the same kind at its position, and
     * moves it from zombies to releasedEnemies.
     */
    public void releaseZombies() {
        Enemy mundanoEnemy = null;
        for (Enemy loco : zombies) {
            if (loco.disabled) {
                // Position is read before destroyBody and then passed to the new ZombieActor.
                Vector2 position = loco.getBody().getPosition();
                loco.destroyBody();
                loco.addAction(Actions.removeActor());
                // The kind is chosen by the name set in spawnZombie or reviveEnemies; each kind
                // gets its own plain, wide and hit regions with the same 6 and 1.5 arguments.
                if (loco.getName().compareTo("chica") == 0) {
                    enemyToRelease = new ZombieActor(world, contactHandler, position,
                            chicaRegion, chicaWideRegion, chicaHitRegion, assets, 6f, 1.5f);
                    enemyToRelease.setName("chica");
                }
                if (loco.getName().compareTo("chico") == 0) {
                    enemyToRelease = new ZombieActor(world, contactHandler, position,
                            chicoRegion, chicoWideRegion, chicoHitRegion, assets, 6f, 1.5f);
                    enemyToRelease.setName("chico");
                }
                if (loco.getName().compareTo("tornillos") == 0) {
                    enemyToRelease = new ZombieActor(world, contactHandler, position,
                            tornillosRegion, tornillosWideRegion, tornillosHitRegion, assets, 6f, 1.5f);
                    enemyToRelease.setName("tornillos");
                }
                if (loco.getName().compareTo("cerebro") == 0) {
                    enemyToRelease = new ZombieActor(world, contactHandler, position,
                            cerebroRegion, cerebroWideRegion, cerebroHitRegion, assets, 6f, 1.5f);
                    enemyToRelease.setName("cerebro");
                }
                if (loco.getName().compareTo("cacerola") == 0) {
                    enemyToRelease = new ZombieActor(world, contactHandler, position,
                            cacerolaRegion, cacerolaWideRegion, cacerolaHitRegion, assets, 6f, 1.5f);
                    enemyToRelease.setName("cacerola");
                }
                mundanoEnemy = loco;
                releasedEnemies.add(enemyToRelease);
                stage.addActor(enemyToRelease);
                // Only one enemy is released per call.
                break;
            }
        }
        if (mundanoEnemy != null) {
            zombies.remove(mundanoEnemy);
            // After a release, every remaining Enemy has disabled cleared, so another enemy
            // disabled in the same frame stays active.
            for (Enemy each : zombies) {
                each.disabled = false;
            }
        }
    }
}
