/*
 * Runs one level screen of the game: a Tiled map is loaded into a Box2D world, the player and
 * zombie enemies are placed at named map objects, and every frame handles input, fixed-step
 * physics, stage actions and drawing. An enemy whose disabled flag is set becomes a ZombieActor
 * ghost, and a ghost flagged revived becomes a free-moving enemy again. When the static
 * ZombieActor.groupIndex reaches stateLimit, the boss is removed, coffins appear at the recorded
 * spawn points, and the screen leaves for the menu after a frame limit or once enough coffins are
 * freed. Player death restarts this screen or opens the game-over screen. The constructor must run
 * in its fixed order, because later steps use the stage, world, listener and map made by earlier
 * ones.
 */
package com.elratec.halloweenzombie.screens3;

import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.control.Hud;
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

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Second screen of level 23 ("23 2-2"): zombies turn into ghosts when killed,
 * ghosts release coffins, a boss may appear and two switches clear spikes.
 */
public class Level23Screen2 extends BaseScreen {

    //guard checked before leaving the level
    boolean leaving = false;
    //flag to know if a boss was spawned on this level
    private boolean bossSpawned = false;
    //boss spawns after 3450 ticks
    private final int bossSpawnTicks = 3450;
    //ghost count that ends the zombie phase
    private final int stateLimit = 6;
    //main player
    public Player player;
    //boss
    public Boss boss = null;
    //zombie enemy to instantiate
    private Enemy enemy;
    //kind of the revived zombie and brain values for new enemies
    private String zombieKind = "";
    private int spawnValue;
    private int cacerolaValue;
    //main box2d world
    private World world;
    //stage to hold actors
    public Stage stage;
    //game asset manager
    private final AssetManager assets = super.game.getAssets();
    //box2d world listener
    private CollisionListener contactHandler;
    //last spawn position of any interactive box2d item
    private Vector2 lastSpawnPosition;
    private boolean levelDone = false;
    //list of active enemies
    private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
    //ghosts of killed zombies
    private LinkedList<ZombieActor> ghosts = new LinkedList<ZombieActor>();
    //zombie spawn points
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    //coffins placed on the zombie spawn points
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    //physics time accumulator
    private float physicsAccumulator = 0f;
    //level tuning values
    private final float speedFactor = 6.0f;
    private final float animSpeed = 1.5f;
    private final float unitScale = 0.7f;
    //player starting height
    private final float playerHeight = 1.7f;
    //coffin regions
    private TextureRegion coffinFrame;
    /**
     * Second coffin region, passed to every Coffin together with coffinFrame; createPlayer cuts
     * both from ninjaSheet, so it must run before spawnCoffins.
     */
    private TextureRegion coffinIcon;
    /**
     * Counts render calls, not physics steps. spawnBoss compares it with bossSpawnTicks.
     * spawnCoffins resets it to 0 when the coffins first appear, so levelTimeLimit is measured
     * from that moment.
     */
    private int elapsedTicks = 0;
    /**
     * Raised by one in updateCoffins for each coffin removed; reaching stateLimit (6) is one of
     * the two ways the level ends in updateGhosts.
     */
    private int coffinsFreed = 0;
    /**
     * Null until spawnCoffins creates the coffins, then holds the last one made; being non-null is
     * what keeps spawnCoffins from creating another set. If spawnPoints is empty it stays null,
     * and elapsedTicks is reset on every call.
     */
    private Coffin activeCoffin = null;
    private MovingPlatform controls = null;
    //level label
    private final String levelKey = "23 2-2";
    //path to tmx map
    private final String mapPath = "gfx/tmx/level23/level23_2.tmx";
    //level identifier
    private final int levelNumber = 23;
    //name of the next level
    private final String nextLevelName = "level24_1";
    //story i18n key
    private final String storyKey = "historialevel24";
    //name of the coffin actors
    private final String coffinName = "ataud";
    //tick limit once the coffins are out
    private final int levelTimeLimit = 1500;
    private com.elratec.halloweenzombie.actor.Hud overlay;
    //level music
    Music levelMusic;
    //boss music
    private Music bossMusic;
    //shot sound
    private Sound shotSound;
    //sound for activate a lever
    private Sound leverSound;
    //box2d debug renderer
    private Box2DDebugRenderer debugRenderer;
    //on-screen controls and score
    private Hud levelHelper;
    //spritesheets with zombies and items
    private Texture zombieSheet;
    /**
     * zombieSheet2 supplies the tornillos and cerebro rows and their idle, wide and dead regions;
     * zombieSheet supplies the chico and chica ones.
     */
    private Texture zombieSheet2;
    /**
     * Source of the player rows, the boss region and both coffin regions, and also handed to the
     * Hud in createWorld.
     */
    private Texture ninjaSheet;
    /**
     * Built from an internal JSON file rather than through the AssetManager, so dispose releases
     * it directly.
     */
    Skin uiSkin;
    //i18n texts
    I18NBundle bundle;
    //box2d world transform matrix
    private Matrix4 hudTransform;
    //boss region
    private TextureRegion bossRegion;
    //tiled map
    private TiledMap map;
    //tiled map loader
    private TmxMapLoader mapLoader;
    //tiled map renderer
    private OrthogonalTiledMapRenderer mapRenderer;
    //several zombies and animation frames
    private TextureRegion[] playerFrames;
    /**
     * Each frame array is filled by its spawn method. reviveGhosts reuses the same arrays for
     * revived enemies, so spawnAllZombies must have run before any ghost revives.
     */
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornillosFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    /**
     * Chico row frame counts, set in spawnChicos; chica enemies, including revived ones, are given
     * this same array.
     */
    private int[] chicoFrameCounts = new int[2];
    private int[] tornillosFrameCounts = new int[2];
    /**
     * Frame counts for the three cerebro rows, set in spawnCerebros.
     */
    private int[] cerebroFrameCounts = new int[3];
    /**
     * The idle, wide and dead regions are used only when turnEnemyIntoGhost builds the ghost of
     * each kind. Each wide region starts at the same origin as the idle one but is 256 pixels wide
     * instead of 128.
     */
    private TextureRegion chicoIdle;
    private TextureRegion chicoWide;
    private TextureRegion chicoDead;
    private TextureRegion chicaIdle;
    private TextureRegion chicaWide;
    private TextureRegion chicaDead;
    private TextureRegion tornillosIdle;
    private TextureRegion tornillosWide;
    private TextureRegion tornillosDead;
    /**
     * Plays the idle role for the cerebro ghost, like the Idle regions of the other kinds.
     */
    private TextureRegion cerebroFrame1;
    private TextureRegion cerebroWide;
    private TextureRegion cerebroDead;
    // objects ghosts
    private ZombieActor ghost;
    //switch control
    private boolean switch1Used = false;
    /**
     * Each switch acts at most once: its flag is set before the tiles and bodies change, so later
     * frames skip it even while the listener still reports the lever as pressed.
     */
    private boolean switch2Used = false;
    /**
     * A fresh Cell is made before each setCell because the layer keeps the Cell object it is
     * given; reusing one instance would make all four positions show the last tile set.
     */
    private TiledMapTileLayer.Cell switchCell = new TiledMapTileLayer.Cell();
    /**
     * Own reference to the game, assigned in the constructor and used to switch screens.
     */
    com.elratec.halloweenzombie.ZombieGame game;

    //class constructor
    public Level23Screen2(com.elratec.halloweenzombie.ZombieGame game) {
        // The setup below keeps a fixed order: sounds first, so show can play levelMusic; textures
        // next, since createWorld passes ninjaSheet to the Hud; the stage before createWorld,
        // which needs it for the Hud and the camera matrix; and the world, listener, Hud and map
        // before the player and zombies, which use all of them.
        super(game);
        this.game = game;
        // Continuous rendering makes render run every frame, and both elapsedTicks and the physics
        // accumulator advance only through render calls.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static and compared with stateLimit in spawnBoss and updateGhosts;
        // resetting it here keeps a count from a previous screen, or from the screen replaced by a
        // restart, from carrying over.
        ZombieActor.groupIndex = 0;
        //load level sounds
        loadSounds();
        //load asset textures
        loadTextures();
        //create level stage and uiskin
        createStage();
        //create the box2d physics world
        createWorld();
        //create the main player of the game
        createPlayer();
        //spawn all zombies in the level
        spawnAllZombies();
        //load map layers from tmx file
        loadMapLayers();
    }

    //spawns boss in level
    private void spawnBoss() {
        // The boss appears at most once per screen; after it spawns this method does nothing, even
        // if updateGhosts later removes it.
        if (!bossSpawned) {
            //level has a boss and limit ticks passed
            if (elapsedTicks > bossSpawnTicks
                    && ZombieActor.groupIndex != stateLimit
                    && !stage.getActors().contains(boss, true)) {

                // Spawning needs more than 3450 frames (57.5 s at 60 frames per second), the ghost
                // phase not yet finished and no boss already on the stage. The x position is a
                // tenth of ZombieGame.widthUnit, with y fixed at 7.8 world units.
                Vector2 bossPos = new Vector2(
                        com.elratec.halloweenzombie.ZombieGame.widthUnit / 10f, 7.8f);

                boss = new Boss(world, contactHandler, bossPos,
                        bossRegion, assets, player);
                stage.addActor(boss);
                bossSpawned = true;
                // bossMusic starts over the level music; levelMusic is not stopped here.
                bossMusic.play();
            }

        }
    }

    //method to clear resources before ending track or level
    final void releaseMusic() {
        // Unloading the boss track from the shared AssetManager makes loadSounds on the next
        // screen load it again; level.ogg stays loaded.
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (bossMusic.isPlaying()) {
            bossMusic.stop();
        }
    }

    //spawns several zombies named "cerebro"
    private void spawnCerebros() {
        // Frame counts for the three cerebro rows cut just below.
        cerebroFrameCounts[0] = 6;
        cerebroFrameCounts[1] = 12;
        cerebroFrameCounts[2] = 8;

        // The three rows are stacked with no gap: 256 + 171 = 427 and 427 + 85 = 512, so they
        // cover y 256 to 640, directly below the tornillos rows, which end at 256.
        TextureRegion cerebroRow1 = new TextureRegion(zombieSheet2, 0, 256, 1024, 171);
        TextureRegion cerebroRow2 = new TextureRegion(zombieSheet2, 0, 427, 1024, 85);
        TextureRegion cerebroRow3 = new TextureRegion(zombieSheet2, 0, 512, 1024, 128);
        // Both movement regions lie on the y 640 row, to the right of the tornillos idle region
        // and the 256-pixel cerebro wide region (x 256 to 512).
        TextureRegion cerebroMovement1 = new TextureRegion(zombieSheet2, 512, 640, 150, 128);
        TextureRegion cerebroMovement2 = new TextureRegion(zombieSheet2, 672, 640, 114, 128);

        cerebroFrames[0] = cerebroRow1;
        cerebroFrames[1] = cerebroRow2;
        cerebroFrames[2] = cerebroRow3;
        cerebroFrames[3] = cerebroMovement1;
        cerebroFrames[4] = cerebroMovement2;

        // The map needs a layer named crearzombies, since MapLayers.get returns null for an
        // unknown name. Every object on it is tested against both cerebro names.
        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecerebro1")) {
                // Map object x/y are in map pixels. The offset is added in pixels and the sum
                // divided by ZombieGame.pixelsPerUnit to get world units. The same x is passed as
                // targetX.
                float zombieX = (float) object.getProperties().get("x") + 14.0f;
                float zombieY = (float) object.getProperties().get("y") + 6.0f;

                // Each matched object overwrites lastSpawnPosition; the value is given to the
                // enemy and also recorded in spawnPoints, where spawnCoffins later places one
                // coffin per entry.
                lastSpawnPosition = new Vector2(zombieX / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, zombieY / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit);
                // spawnZombie reads this field for enemies named cerebro, so it is set just before
                // each call: 150 at the first point and 220 at the second.
                spawnValue = 150;
                // autoMove is on, with targetX equal to the zombie's own x in world units and a
                // target y of 4.7 (7.36 at the second point).
                spawnZombie(world, player, contactHandler, lastSpawnPosition, true, zombieX / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, 4.7f, "derecha",
                        cerebroFrames, false, "cerebro", 1.5f, cerebroFrameCounts, false);
                // The number of coffins equals the number of matched map objects across all four
                // kinds, which the code does not tie to stateLimit.
                spawnPoints.add(lastSpawnPosition);
            }
            if (object.getName().equals("zombiecerebro2")) {
                float zombieX = (float) object.getProperties().get("x") + 16.0f;
                float zombieY = (float) object.getProperties().get("y") + 6.0f;

                lastSpawnPosition = new Vector2(zombieX / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, zombieY / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit);
                spawnValue = 220;
                spawnZombie(world, player, contactHandler, lastSpawnPosition, true, zombieX / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, 7.36f, "derecha",
                        cerebroFrames, false, "cerebro", 1.5f, cerebroFrameCounts, false);
                spawnPoints.add(lastSpawnPosition);
            }
        }
    }

    //spawn coffins data and elements
    private void spawnCoffins() {
        //if no active coffin
        if (activeCoffin == null) {
            // Resetting here starts the levelTimeLimit count (1500 frames) when the coffins
            // appear, not when the level began.
            elapsedTicks = 0;
            // One coffin per recorded spawn point, each named coffinName, added both to the
            // coffins list and to the stage.
            for (Vector2 spawnVector : spawnPoints) {
                activeCoffin = new Coffin(coffinName, world, spawnVector, coffinFrame,
                        coffinIcon, assets);
                activeCoffin.setName(coffinName);
                coffins.add(activeCoffin);
                stage.addActor(activeCoffin);
            }
        }
        // Runs on every call, so coffin hits are processed each frame while groupIndex equals
        // stateLimit.
        updateCoffins();
    }

    //spawn all zombies by levels
    private void spawnAllZombies() {
        // Chicos must come before chicas: spawnChicas passes chicoFrameCounts without setting it,
        // so it relies on the 15 and 10 written by spawnChicos.
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
    }

    //loads map physics from tmx layers
    private void loadMapLayers() {
        // init shapes
        com.elratec.halloweenzombie.control.MapPhysics.initShapes();
        // ground
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, map, com.elratec.halloweenzombie.ZombieGame.groundTag, com.elratec.halloweenzombie.ZombieGame.groundTag, false);
        // walls
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, map, com.elratec.halloweenzombie.ZombieGame.leftWallTag, com.elratec.halloweenzombie.ZombieGame.leftWallTag, false);
        // platform
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, map, com.elratec.halloweenzombie.ZombieGame.stopsTag, com.elratec.halloweenzombie.ZombieGame.stopsTag, true);
        // ladders
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, map, com.elratec.halloweenzombie.ZombieGame.lever1Tag, com.elratec.halloweenzombie.ZombieGame.lever1Tag, true);
        // pits
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, map, com.elratec.halloweenzombie.ZombieGame.stopBubblesTag, com.elratec.halloweenzombie.ZombieGame.stopBubblesTag, false);
        // spikes
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, map, com.elratec.halloweenzombie.ZombieGame.spikesTag, com.elratec.halloweenzombie.ZombieGame.spikesTag, false);
        // blocks
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, map, com.elratec.halloweenzombie.ZombieGame.platformsTag, com.elratec.halloweenzombie.ZombieGame.platformsTag, false);
        // ramp
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, map, com.elratec.halloweenzombie.ZombieGame.lever2Tag, com.elratec.halloweenzombie.ZombieGame.lever2Tag, true);
        // ceiling
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, map, com.elratec.halloweenzombie.ZombieGame.ceilingTag, com.elratec.halloweenzombie.ZombieGame.ceilingTag, false);
        // ropes
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, map, com.elratec.halloweenzombie.ZombieGame.leftColumnTag, com.elratec.halloweenzombie.ZombieGame.leftColumnTag, false);
        // barrier
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, map, com.elratec.halloweenzombie.ZombieGame.rightWallTag, com.elratec.halloweenzombie.ZombieGame.rightWallTag, false);
        // door
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, map, com.elratec.halloweenzombie.ZombieGame.movingPlatformStopsTag, com.elratec.halloweenzombie.ZombieGame.movingPlatformStopsTag, true);
        // chain
        com.elratec.halloweenzombie.control.MapPhysics.createPolylineBodies(world, map, com.elratec.halloweenzombie.ZombieGame.spikesTag, com.elratec.halloweenzombie.ZombieGame.spikesTag, false);
        // dispose shared shapes
        com.elratec.halloweenzombie.control.MapPhysics.disposeShapes();

    }

    //spawns several zombies named "tornillos"
    private void spawnTornillos() {
        // Frame counts for the two tornillos rows.
        tornillosFrameCounts[0] = 6;
        tornillosFrameCounts[1] = 12;

        // Rows 171 and 85 pixels high from the top of zombieSheet2, covering y 0 to 256.
        TextureRegion tornillosRow1 = new TextureRegion(zombieSheet2, 0, 0, 1024, 171);
        TextureRegion tornillosRow2 = new TextureRegion(zombieSheet2, 0, 171, 1024, 85);

        tornillosFrames[0] = tornillosRow1;
        tornillosFrames[1] = tornillosRow2;

        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombietornillos1")) {
                // Pixel offsets from the map object position: +14/+5 here and +16/+1 at the second
                // point, divided by pixelsPerUnit below.
                float zombieX = (float) object.getProperties().get("x") + 14.0f;
                float zombieY = (float) object.getProperties().get("y") + 5.0f;

                lastSpawnPosition = new Vector2(zombieX / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, zombieY / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit);
                // Both tornillos points use autoMove off with zero targets and start facing
                // izquierda.
                spawnZombie(world, player, contactHandler, lastSpawnPosition, false, 0f, 0f,
                        "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosFrameCounts, false);
                spawnPoints.add(lastSpawnPosition);
            }
            if (object.getName().equals("zombietornillos2")) {
                float zombieX = (float) object.getProperties().get("x") + 16.0f;
                float zombieY = (float) object.getProperties().get("y") + 1.0f;

                lastSpawnPosition = new Vector2(zombieX / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, zombieY / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit);
                spawnZombie(world, player, contactHandler, lastSpawnPosition, false, 0f, 0f,
                        "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosFrameCounts, false);
                spawnPoints.add(lastSpawnPosition);
            }
        }
    }

    //spawn the given zombie type and sets a name to control each zombie individually
    private void spawnZombie(World world, Player player, CollisionListener contactHandler,
                             Vector2 position, boolean autoMove,
                             float targetX, float targetY, String direction, TextureRegion[] frames,
                             boolean canRun, String name, float speed, int[] frameCount,
                             boolean fixedDirection) {
        // Each new enemy is stored in the enemy field, which the next spawn or revival overwrites;
        // the enemies list is the lasting reference that turnEnemyIntoGhost, clampPlayer and
        // dispose walk through.
        enemy = new Enemy(assets, stage, world, player, contactHandler, position, targetX, targetY,
                direction, frames, canRun, speed, frameCount, fixedDirection, name);
        enemy.setName(name);
        // The brain cooldown comes from fields the caller sets beforehand: spawnValue for cerebro,
        // cacerolaValue for cacerola. Other kinds get none.
        if (name.equals("cerebro")) {
            enemy.setBrainCooldown(spawnValue);
        }
        if (name.equals("cacerola")) {
            enemy.setBrainCooldown(cacerolaValue);
        }
        enemies.add(enemy);
        stage.addActor(enemy);
    }

    //handles the player's death
    private void checkLevelEnd() {
        //if player dies
        if (contactHandler.getPlayerHurt()) {
            // On every frame the listener reports a hurt player, the player is paused and marked
            // dying; render checks player.isDying() and skips the ghost, coffin, boss and switch
            // logic.
            player.setPaused(true);
            player.setDying(true);
            // Lives are deducted only once player.dead turns true, so the dying animation can play
            // over several frames first.
            if (player.dead) {
                //player loses one live
                player.loseLife();
                //if no lives are left
                if (player.getLives() == 0) {
                    // Player.lives is static, so it is reset before Game Over to let the next game
                    // start with ZombieGame.initialLives.
                    Player.lives = com.elratec.halloweenzombie.ZombieGame.initialLives;
                    releaseMusic();
                    // Disposing before setScreen releases this world and stage; render returns
                    // right after checkLevelEnd when disposed is set, so no later step touches
                    // them.
                    dispose();

                    //clear enemies
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    // enemies is cleared only after dispose has destroyed each enemy body.
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (bossMusic.isPlaying()) {
                        bossMusic.stop();
                    }
                    releaseMusic();
                    dispose();

                    //clear enemies
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    //and restart level
                    game.setScreen(new Level23Screen2(game));
                }
            }
        }
    }

    //loads all animation frames and safe a reference
    private void loadTextures() {

        // AssetManager.get throws if an asset is not loaded; unlike the sounds, these textures and
        // the bundle are not loaded here and must already be in the manager.
        zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        zombieSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        // Forzar filtrado lineal en los spritesheets
        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        zombieSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Used only when leaving, to fetch the storyKey text for the MenuScreen.
        bundle = assets.get("location/bundle", I18NBundle.class);

        //load textures to spawn zombies
        chicaIdle = new TextureRegion(zombieSheet, 0, 533, 128, 128);
        chicaWide = new TextureRegion(zombieSheet, 0, 533, 256, 128);
        chicoIdle = new TextureRegion(zombieSheet, 0, 405, 128, 128);
        chicoWide = new TextureRegion(zombieSheet, 0, 405, 256, 128);

        // On zombieSheet2 the idle and wide regions share the y 640 row, and the dead regions sit
        // on the row below, at y 768.
        tornillosIdle = new TextureRegion(zombieSheet2, 0, 640, 128, 128);
        tornillosWide = new TextureRegion(zombieSheet2, 0, 640, 256, 128);
        cerebroFrame1 = new TextureRegion(zombieSheet2, 256, 640, 128, 128);
        cerebroWide = new TextureRegion(zombieSheet2, 256, 640, 256, 128);

        chicoDead = new TextureRegion(zombieSheet, 0, 661, 128, 128);
        chicaDead = new TextureRegion(zombieSheet, 128, 661, 128, 128);
        tornillosDead = new TextureRegion(zombieSheet2, 0, 768, 128, 128);
        cerebroDead = new TextureRegion(zombieSheet2, 128, 768, 128, 128);

    }

    //loads level actors and stage
    private void createStage() {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage uses a StretchViewport of 800 by 928 virtual units, stretched to the window
        // whatever its aspect ratio; createWorld reads this stage's camera, so this must run
        // first.
        stage = new BackKeyStageAlt(this, new StretchViewport(800f, 928f));
    }

    //spawn several zombies named "chica"
    private void spawnChicas() {

        // The chica rows continue the chico rows without a gap: 82 + 124 = 206, then 206 + 71 =
        // 277 and 277 + 128 = 405.
        TextureRegion chicaRow1 = new TextureRegion(zombieSheet, 0, 206, 1024, 71);
        TextureRegion chicaRow2 = new TextureRegion(zombieSheet, 0, 277, 1024, 128);


        chicaFrames[0] = chicaRow1;
        chicaFrames[1] = chicaRow2;


        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                float zombieX = (float) object.getProperties().get("x") + 14.0f;
                float zombieY = (float) object.getProperties().get("y") + 5.0f;

                lastSpawnPosition = new Vector2(zombieX / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, zombieY / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit);
                // Chica enemies move with fixedDirection set and share chicoFrameCounts; both
                // points target y 5.9.
                spawnZombie(world, player, contactHandler, lastSpawnPosition, true, zombieX / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, 5.9f, "derecha",
                        chicaFrames, false, "chica", 1.5f, chicoFrameCounts, true);
                spawnPoints.add(lastSpawnPosition);
            }
            if (object.getName().equals("zombiechica2")) {
                float zombieX = (float) object.getProperties().get("x") + 16.0f;
                float zombieY = (float) object.getProperties().get("y") + 1.0f;

                lastSpawnPosition = new Vector2(zombieX / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, zombieY / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit);
                spawnZombie(world, player, contactHandler, lastSpawnPosition, true, zombieX / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, 5.9f, "derecha",
                        chicaFrames, false, "chica", 1.5f, chicoFrameCounts, true);
                spawnPoints.add(lastSpawnPosition);
            }
        }
    }

    //control world loop
    private void stepWorld() {
        //step the physics simulation at a rate of 60fps
        float delta = Gdx.graphics.getDeltaTime();
        // Clamping the frame time to 0.25 s limits catch-up to 15 steps per call (0.25 / (1/60) =
        // 15), so a long stall cannot stack up an unbounded number of steps.
        physicsAccumulator += Math.min(delta, 0.25f);
        // Fixed 1/60 s physics step. Frame time is capped at 0.25 s and as many steps run per
        // call as the accumulator holds, with the rest carried over. For example, a 0.02 s frame
        // accumulates 0.02, one step runs, and 0.0033 s carries over.
        while (physicsAccumulator >= 0.016666668f) {
            physicsAccumulator -= 0.016666668f;
            // Box2D step with 6 velocity and 2 position iterations. Bodies are created and
            // destroyed only outside this loop, since Box2D forbids that while a step runs.
            world.step(0.016666668f, 6, 2);
        }
    }

    //create main player and its level to control
    private void createPlayer() {
        player = null;
        TextureRegion playerRow1 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion playerRow2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion playerRow3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion playerRow4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion playerRow5 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion playerRow6 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);

        // The boss and coffin regions are cut here, so spawnBoss and spawnCoffins depend on
        // createPlayer having run.
        bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinFrame = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinIcon = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

        // The player rows are not stored in sheet order: slot 0 is the y 192 row, slot 4 the
        // single 64 by 64 cell at y 256, and slot 6 the y 576 row.
        playerFrames = new TextureRegion[7];
        playerFrames[0] = playerRow4;
        playerFrames[1] = playerRow1;
        playerFrames[2] = playerRow2;
        playerFrames[3] = playerRow3;
        playerFrames[4] = playerRow6;
        playerFrames[6] = playerRow5;

        Vector2 playerPos = new Vector2(0.7f, playerHeight);
        // The player gets levelHelper, the Hud built in createWorld, along with the world and the
        // listener, so createWorld must come first.
        player = new Player(world, contactHandler,
                stage, playerFrames, playerPos, true,
                levelHelper, false, assets);
        stage.addActor(player);
    }

    // Switch control: activate a switch remove danger platforms

    private void updateSwitches() {

        // The first lever changes the four tiles at columns 1 to 2, rows 20 to 21, and clears
        // cells 13 to 23 of row 25. The tile clear only changes the picture; the body search below
        // removes the matching physics.
        if (!switch1Used && contactHandler.getLever1Pressed()) {
            leverSound.play();
            switch1Used = true;
            TiledMapTileLayer tileLayer = (TiledMapTileLayer) map.getLayers().get("tiles");

            switchCell = new TiledMapTileLayer.Cell();
            switchCell.setTile(map.getTileSets().getTileSet(0).getTile(283));
            tileLayer.setCell(1, 20, switchCell);

            switchCell = new TiledMapTileLayer.Cell();
            switchCell.setTile(map.getTileSets().getTileSet(0).getTile(284));
            tileLayer.setCell(2, 20, switchCell);

            switchCell = new TiledMapTileLayer.Cell();
            switchCell.setTile(map.getTileSets().getTileSet(0).getTile(263));
            tileLayer.setCell(1, 21, switchCell);

            switchCell = new TiledMapTileLayer.Cell();
            switchCell.setTile(map.getTileSets().getTileSet(0).getTile(264));
            tileLayer.setCell(2, 21, switchCell);


            for (int x = 13; x < 24; x++) {
                tileLayer.setCell(x, 25, null);
            }


            //  delete platform
            Array<Body> bodies = new Array<Body>();
            // Bodies are first copied into a local Array, so destroyBody can be called while
            // looping over that copy; this runs after stepWorld, outside any world step.
            world.getBodies(bodies);
            for (Body b : bodies) {
                // Only bodies with exactly two fixtures are tested, and their second fixture must
                // carry user data, or equals is called on null.
                if (b.getFixtureList().size == 2) {
                    if (b.getFixtureList().get(1).getUserData().equals("borrarpincho1")) {
                        world.destroyBody(b);
                    }
                }
            }
        }

        // The second lever mirrors the first: tiles at columns 22 to 23, rows 20 to 21, then cells
        // 1 to 12 of row 25 cleared and the bodies marked borrarpincho2 destroyed.
        if (!switch2Used && contactHandler.getLever2Pressed()) {
            leverSound.play();
            switch2Used = true;
            TiledMapTileLayer tileLayer = (TiledMapTileLayer) map.getLayers().get("tiles");

            switchCell = new TiledMapTileLayer.Cell();
            switchCell.setTile(map.getTileSets().getTileSet(0).getTile(285));
            tileLayer.setCell(22, 20, switchCell);

            switchCell = new TiledMapTileLayer.Cell();
            switchCell.setTile(map.getTileSets().getTileSet(0).getTile(286));
            tileLayer.setCell(23, 20, switchCell);

            switchCell = new TiledMapTileLayer.Cell();
            switchCell.setTile(map.getTileSets().getTileSet(0).getTile(265));
            tileLayer.setCell(22, 21, switchCell);

            switchCell = new TiledMapTileLayer.Cell();
            switchCell.setTile(map.getTileSets().getTileSet(0).getTile(266));
            tileLayer.setCell(23, 21, switchCell);


            for (int x = 1; x < 13; x++) {
                tileLayer.setCell(x, 25, null);
            }

            //  delete platform
            Array<Body> bodies = new Array<Body>();
            world.getBodies(bodies);
            for (Body b : bodies) {
                if (b.getFixtureList().size == 2) {
                    if (b.getFixtureList().get(1).getUserData().equals("borrarpincho2")) {
                        world.destroyBody(b);
                    }
                }
            }
        }
    }

    //create the physics world
    private void createWorld() {
        // Create the game control
        levelHelper = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelKey, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);
        // Create tiled map mapLoader
        mapLoader = new TmxMapLoader();
        // The map is loaded directly by TmxMapLoader, not through the AssetManager, so dispose
        // releases it itself.
        map = mapLoader.load(mapPath);
        // With the default unit scale of 1 the map is drawn in map pixels through the stage
        // camera, while Box2D bodies use world units, which are pixels divided by pixelsPerUnit.
        mapRenderer = new OrthogonalTiledMapRenderer(map);
        // A copy of the camera matrix at creation time, scaled by ZombieGame.pixelsPerUnit. Later
        // camera changes do not reach it.
        hudTransform = new Matrix4(stage.getCamera().combined);
        hudTransform.scale(com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, 1f);
        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1f, 0f, 0f, 1f);
        // Gravity pulls 10 units per second squared downward, and bodies may sleep.
        world = new World(new Vector2(0, -10), true);
        // The listener's flags (player hurt, levers pressed) are polled every frame by
        // checkLevelEnd, handleInput and updateSwitches.
        contactHandler = new CollisionListener();
        world.setContactListener(contactHandler);
    }

    //spawn several zombies named "chico"
    private void spawnChicos() {
        // Frame counts for the two chico rows, also used by chica enemies.
        chicoFrameCounts[0] = 15;
        chicoFrameCounts[1] = 10;

        // Rows 82 and 124 pixels high from the top of zombieSheet.
        TextureRegion chicoRow1 = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion chicoRow2 = new TextureRegion(zombieSheet, 0, 82, 1024, 124);

        chicoFrames[0] = chicoRow1;
        chicoFrames[1] = chicoRow2;

        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechico1")) {
                float zombieX = (float) object.getProperties().get("x") + 14.0f;
                float zombieY = (float) object.getProperties().get("y") + 5.0f;

                lastSpawnPosition = new Vector2(zombieX / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, zombieY / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit);
                spawnZombie(world, player, contactHandler, lastSpawnPosition, false, 0f, 0f, "izquierda",
                        chicoFrames, false, "chico", 1.5f, chicoFrameCounts, false);
                spawnPoints.add(lastSpawnPosition);
            }
            if (object.getName().equals("zombiechico2")) {
                float zombieX = (float) object.getProperties().get("x") + 16.0f;
                // This point uses a +16 pixel y offset, larger than any other spawn point.
                float zombieY = (float) object.getProperties().get("y") + 16.0f;

                lastSpawnPosition = new Vector2(zombieX / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, zombieY / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit);
                // Only the second chico moves on its own, targeting y 7.36; the first stands with
                // autoMove off.
                spawnZombie(world, player, contactHandler, lastSpawnPosition, true, zombieX / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, 7.36f, "derecha",
                        chicoFrames, false, "chico", 1.5f, chicoFrameCounts, false);
                spawnPoints.add(lastSpawnPosition);
            }
        }
    }

    //control player from accidental fall from the map and re-spawn
    private void clampPlayer() {
        // vector is only reassigned to body positions, never written through, so the shared
        // Vector2.Zero constant is left untouched.
        Vector2 vector = Vector2.Zero;

        // --- PLAYER ---
        if (player.getBodyY() < 1.4f) {
            // A player below y 1.4 is moved to y 8.5 at the same x and given a small downward
            // speed of 0.6, so they drop back in from above.
            vector = player.getBody().getPosition();
            float newX = vector.x;
            float newY = 8.5f;
            player.getBody().setTransform(newX, newY, 0.0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }

        // Horizontal wrap: leaving past x 0 puts the player at x 8 and the reverse. For example,
        // at x -0.1 the player lands at 8.0, and since 8.0 is not above 8 there is no bounce back
        // on the next frame.
        if (player.getBodyX() < 0.0f) {
            vector = player.getBody().getPosition();
            float newX = 8.0f;
            float newY = vector.y;
            player.getBody().setTransform(newX, newY, 0.0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        if (player.getBodyX() > 8.0f) {
            vector = player.getBody().getPosition();
            float newX = 0.0f;
            float newY = vector.y;
            player.getBody().setTransform(newX, newY, 0.0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        // --- ZOMBIES ---
        for (Enemy z : enemies) {
            // Only the first fallen zombie is moved per frame because of the break; any others are
            // moved on later frames, and they get a faster fall speed of 1.5.
            vector = z.getBody().getPosition();
            if (vector.y < 1.4f) {
                vector = z.getBody().getPosition();
                float newX = vector.x;
                float newY = 8.5f;
                z.getBody().setTransform(newX, newY, 0.0f);
                z.getBody().setLinearVelocity(z.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    //load all sounds
    private void loadSounds() {
        // Each missing asset is loaded synchronously with finishLoading, so the get calls below
        // find these five.
        if (!assets.isLoaded("sounds/sfx/shot.ogg")) {
            // finishLoading blocks until every queued asset is loaded, so each sound is usable as
            // soon as its branch ends.
            assets.load("sounds/sfx/shot.ogg", Sound.class);
            assets.finishLoading();
        }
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

        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        leverSound = assets.get("sounds/sfx/palanca.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        // Both tracks loop until releaseMusic or updateGhosts stops them.
        levelMusic.setLooping(true);
        bossMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        bossMusic.setLooping(true);
    }

    // remove actors to clear memory
    private void removeFinishedActors() {
        // Removal goes through a removeActor action, which takes effect on the next stage act, so
        // the stage's actor array is not changed while it is being iterated.
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile) {
                // When checkBounds returns true the body goes at once and the actor on the next
                // act.
                if (((Projectile) actor).checkBounds()) {
                    ((Projectile) actor).removeBody();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    // revives ghosts as free moving enemies
    public void reviveGhosts() {
        // Revived ghosts are gathered in a separate list and removed after the loop, because
        // removing from ghosts while iterating it would throw ConcurrentModificationException.
        LinkedList<ZombieActor> revivedGhost = new LinkedList<ZombieActor>();
        for (ZombieActor deadEnemy : ghosts) {
            //skip ghosts not revived yet or flagged in this frame
            if (!deadEnemy.revived || deadEnemy.finished) {
                deadEnemy.finished = false;
                continue;
            }
            // The position is read before removeBody, since the new enemy starts where the ghost
            // was.
            Vector2 pos = deadEnemy.getBody().getPosition();
            deadEnemy.removeBody();
            deadEnemy.remove();
            if (deadEnemy.getName().compareTo("chica") == 0) {
                zombieKind = "chica";
                // Revived enemies use the movimientolibre direction with canRun set; chica gets
                // speed 0 and fixedDirection, while the other three kinds get speed 1.
                enemy = new Enemy(assets, stage, world, player,
                        contactHandler, pos, 0f, 0f,
                        "movimientolibre",
                        chicaFrames, true, 0f, chicoFrameCounts, true, zombieKind);
                enemy.setName(zombieKind);
            } else if (deadEnemy.getName().compareTo("chico") == 0) {
                zombieKind = "chico";
                enemy = new Enemy(assets, stage, world, player,
                        contactHandler, pos, 0f, 0f,
                        "movimientolibre",
                        chicoFrames, true, 1f, chicoFrameCounts, false, zombieKind);
                enemy.setName(zombieKind);
            } else if (deadEnemy.getName().compareTo("tornillos") == 0) {
                zombieKind = "tornillos";
                enemy = new Enemy(assets, stage, world, player,
                        contactHandler, pos, 0f, 0f,
                        "movimientolibre",
                        tornillosFrames, true, 1f, tornillosFrameCounts, false, zombieKind);
                enemy.setName(zombieKind);
            } else if (deadEnemy.getName().compareTo("cerebro") == 0) {
                zombieKind = "cerebro";
                enemy = new Enemy(assets, stage, world, player,
                        contactHandler, pos, 0f, 0f,
                        "movimientolibre",
                        cerebroFrames, true, 1f, cerebroFrameCounts, false, zombieKind);
                enemy.setName(zombieKind);
                // The cerebro cooldown is chosen at random: 1 gives 150, 2 gives 200, 3 gives 250,
                // and any other value keeps the default 150.
                int n = enemy.randomInt(1,3);
                int v = 150;
                switch (n) {
                    case 1:
                        v = 150;
                        break;
                    case 2:
                        v = 200;
                        break;
                    case 3:
                        v = 250;
                        break;
                }
                enemy.setBrainCooldown(v);
            }

            enemies.add(enemy);
            stage.addActor(enemy);
            revivedGhost.add(deadEnemy);
        }
        if (!revivedGhost.isEmpty()) {
            // deleting the revived zombie ghosts from list
            ghosts.removeAll(revivedGhost);
        }
    }

    public void handleInput() {

        // Input is ignored while the listener reports the player hurt.
        if (!contactHandler.getPlayerHurt()) {
            //set target position for player
            if (levelHelper.isRightHeld()) {
                player.moveRight();
            }
            if (levelHelper.isLeftHeld()) {
                player.moveLeft();
            }
            if (levelHelper.isJumpPressed()) {
                player.jump();
            }
            // One shot per press: the flag is cleared at once, and no new shot starts while
            // player.shooting is set.
            if (levelHelper.isJumpAltPressed() && !player.shooting) {
                levelHelper.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    // Release the assets of this level
    @Override
    public void dispose() {
        super.dispose();
        mapLoader = null;
        if (map != null) {
            map.dispose();
        }
        if (mapRenderer != null) {
            mapRenderer.dispose();
        }
        if (player != null) {
            // Bodies of the player, boss, platform, enemies and coffins are released before
            // world.dispose at the end, which frees the world they belong to.
            player.destroyBody();
        }
        if (boss != null) {
            boss.removeBody();
        }
        if (controls != null) {
            controls.removeBody();
        }
        for (Enemy e : enemies) {
            e.destroyBody();
        }
        for (Coffin f : coffins) {
            f.destroy();
        }
        if (overlay != null) {
            overlay.destroy();
        }
        // Remove actors from the Stage
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        // The stage is disposed after removal actions are queued on its actors, and before the
        // skin and debug renderer.
        stage.dispose();
        if (uiSkin != null) {
            uiSkin.dispose();
        }
        if (debugRenderer != null) {
            debugRenderer.dispose();
        }
        if (world != null) {
            world.dispose();
        }
        // The score is submitted through ZombieGame.services only on Android.
        switch (Gdx.app.getType()) {
            case Android:
                com.elratec.halloweenzombie.ZombieGame.services.submitScore(com.elratec.halloweenzombie.control.Hud.getScore());
                break;
        }
    }

    //hide the stage and all actors
    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void pause() {
        super.pause();
    }

    //the game loop
    @Override
    public void render(float delta) {
        // Order per frame: input, physics steps, stage act, map, then stage drawn over it.
        // Ghost, coffin, boss and switch logic run only while the player is not dead.
        super.render(delta);
        // One tick per render call; spawnBoss and the coffin time limit both count in these
        // frames.
        elapsedTicks++;
        //handle player input to change state
        handleInput();
        //Step the physics simulation at a rate of 60fps
        stepWorld();
        //Act the stage
        stage.act();
        //set the map view and render
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        //level stage
        stage.draw();
        //check if player dies
        checkLevelEnd();
        // checkLevelEnd may have disposed this screen and set another; returning keeps the later
        // steps off the released world and stage.
        if (disposed) {
            return;
        }
        //clamp on world geometry
        clampPlayer();
        //while the player is not dead
        if (!player.isDying()) {
            //if the player scores an enemy, turn the enemy body into a dead ghost
            turnEnemyIntoGhost();
            //update ghosts, coffins and the level end
            updateGhosts();
            // updateGhosts may also leave the level, so the same check follows it.
            if (disposed) {
                return;
            }
            //revive ghosts back into enemies
            reviveGhosts();
            //check if boss must be spawned
            spawnBoss();
            //update platform and colliders state by check switch state
            updateSwitches();
        }
        // remove actors to clear memory
        removeFinishedActors();
    }

    //forces a stage resize
    @Override
    public void resize(int width, int height) {
        // Only the viewport's screen size is set; the viewport is not updated, so its virtual size
        // stays unchanged.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    //shows the level stage
    @Override
    public void show() {
        super.show();
        // The stage takes input, and the back key is caught so the platform does not handle it
        // first.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        // levelMusic was loaded and set to loop in loadSounds during construction.
        levelMusic.play();
    }

    //updates ghosts
    public void updateGhosts() {
        // Ghosts that were hit are processed, and once groupIndex equals stateLimit the coffin
        // phase and the level end are driven from here each frame.
        ZombieActor pang;
        ZombieActor deadPang = null;
        Iterator<ZombieActor> iterPang = ghosts.iterator();
        while (iterPang.hasNext()) {
            pang = iterPang.next();
            // A ghost pending removal is destroyed and marked finished, which makes reviveGhosts
            // skip it once. Only a ghost also hit by pang is removed from the stage and the list,
            // at most one per frame because of the break.
            if (pang.pendingRemoval) {
                pang.destroy();
                pang.finished = true;
                if (pang.hitByPang) {
                    pang.removeBody();
                    pang.addAction(Actions.removeActor());
                    deadPang = pang;
                    break;

                }

            }
        }
        if (deadPang != null) {
            ghosts.remove(deadPang);
        }
        // Once the ghost count reaches 6 the boss, if present, is removed and its music stopped,
        // and from then on this branch runs every frame.
        if (ZombieActor.groupIndex == stateLimit) {
            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if (bossMusic.isPlaying()) {
                    bossMusic.stop();
                }
            }
            //resquest coffin spawn to match every coffin with a ghost
            spawnCoffins();

            //if elapsed ticks reach a given amount or all
            //coffins has been broken
            if ((elapsedTicks > levelTimeLimit || coffinsFreed == stateLimit) && !leaving) {
                if (bossMusic.isPlaying()) {
                    bossMusic.stop();
                }
                if (levelMusic.isPlaying()) {
                    levelMusic.stop();
                }
                // Disposing before setScreen releases this level's world, map and stage; render
                // checks disposed right after this call and returns.
                dispose();
                if (enemies.size() > 0) {
                    enemies.clear();
                }
                // The services score holds the highest level reached: a stored 20 becomes 23,
                // while a stored 25 is left as it is. Both branches open the same MenuScreen with
                // the story text and the next level name.
                if (com.elratec.halloweenzombie.ZombieGame.services.getScore() <= levelNumber) {
                    com.elratec.halloweenzombie.ZombieGame.services.setScore(levelNumber);
                    game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelName));
                } else {
                    game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelName));
                }
            }
        }
    }

    //turn enemy into a ghost
    public void turnEnemyIntoGhost() {

        // Converts at most one disabled enemy per frame into a ghost at its last body position.
        Enemy deadEnemy = null;
        Iterator<Enemy> iterEnemy = enemies.iterator();
        //iterates on enemies
        while (iterEnemy.hasNext()) {
            deadEnemy = iterEnemy.next();
            if (deadEnemy.disabled) {
                // if it is ready to be freed
                Vector2 zPos = deadEnemy.getBody().getPosition();
                deadEnemy.destroyBody();
                deadEnemy.addAction(Actions.removeActor());

                // compareTo returning 0 means the names are equal; each kind gets a ghost built
                // from its idle, wide and dead regions with the same 6 and 1.5 values.
                if (deadEnemy.getName().compareTo("chica") == 0) {
                    ghost = new ZombieActor(world, contactHandler, zPos,
                            chicaIdle,
                            chicaWide,
                            chicaDead, assets, 6f, 1.5f);
                    ghost.setName("chica");

                } else if (deadEnemy.getName().compareTo("chico") == 0) {
                    ghost = new ZombieActor(world, contactHandler, zPos,
                            chicoIdle,
                            chicoWide,
                            chicoDead, assets, 6f, 1.5f);
                    ghost.setName("chico");
                } else if (deadEnemy.getName().compareTo("tornillos") == 0) {
                    ghost = new ZombieActor(world, contactHandler, zPos,
                            tornillosIdle,
                            tornillosWide,
                            tornillosDead, assets, 6f, 1.5f);
                    ghost.setName("tornillos");
                } else if (deadEnemy.getName().compareTo("cerebro") == 0) {
                    ghost = new ZombieActor(world, contactHandler, zPos,
                            cerebroFrame1,
                            cerebroWide,
                            cerebroDead, assets, 6f, 1.5f);
                    ghost.setName("cerebro");
                }
                //add ghost to the stage;
                ghosts.add(ghost);
                stage.addActor(ghost);
                if (deadEnemy != null) {
                    enemies.remove(deadEnemy);
                }
                // After a conversion every remaining enemy has its disabled flag cleared, so other
                // enemies disabled in the same frame are not converted. The break then stops using
                // the iterator made stale by the removal.
                iterEnemy = enemies.iterator();
                while (iterEnemy.hasNext()) {
                    deadEnemy = iterEnemy.next();
                    deadEnemy.disabled = false;
                }
                break;
            }
        }

    }

    //updates coffins and counts the freed ones
    public void updateCoffins() {
        Coffin coffin;
        Coffin deadCoffin = null;
        Iterator<Coffin> iterCoffin = coffins.iterator();
        while (iterCoffin.hasNext()) {
            coffin = iterCoffin.next();
            // A coffin that has been hit is launched and marked caught on every frame until it
            // reports dead. It is then destroyed and removed from the stage, coffinsFreed goes up
            // by one, and at most one coffin is removed per call.
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    coffinsFreed++;
                    deadCoffin = coffin;
                    break;
                }
            }
        }
        if (deadCoffin != null) {
            // deleting a coffin from list
            coffins.remove(deadCoffin);
        }
    }
}
