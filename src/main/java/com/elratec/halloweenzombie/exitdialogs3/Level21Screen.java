/*
 * Runs one level as a libGDX screen: it builds a scene2d stage, a Box2D world whose static bodies
 * come from a Tiled map, a player and six enemies, then drives them every frame from render. Each
 * frame reads input, steps physics at a fixed rate, draws, and checks for death, which either
 * restarts this screen or shows the game-over screen. A disabled enemy becomes a survivor actor,
 * and a revived survivor becomes a free-moving enemy again. The static counter
 * ZombieActor.groupIndex is reset in the constructor and compared with requiredKills. Once it
 * matches, the boss is removed, coffins appear and the level ends by timeout or when every coffin
 * is opened.
 */
package com.elratec.halloweenzombie.exitdialogs3;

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
 * Several fields hold per-level tuning, such as frame thresholds, tile paths and names. The static
 * ZombieActor.groupIndex is shared with the actor classes and is the only progress counter this
 * screen reads.
 */
public class Level21Screen extends BaseScreen {
    /**
     * Unsimulated time carried between frames by stepPhysics, always kept below one 1/60 s step
     * after the loop.
     */
    private float stepAccumulator = 0.0f;
    public Stage stage;
    private CollisionListener collisionListener;
    private Hud controls;
    /**
     * Null until spawnNinja creates the boss; rescueSurvivor sets it back to null after removing
     * it, and dispose checks for null before releasing its body.
     */
    public Boss ninja = null;
    private boolean ended = false;
    ZombieGame game;
    private Box2DDebugRenderer debugRenderer;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private World world;
    private Matrix4 cameraMatrix;
    /**
     * Field initializers run after super(game) returns, so the base class's game reference is
     * already set when the asset manager is fetched here.
     */
    private final AssetManager assets = super.game.getAssets();
    private Enemy zombie;
    private TextureRegion girlRegion, boyRegion,
            screwRegion, girlWideRegion, boyWideRegion, screwWideRegion,
            boyWalkRegion, girlWalkRegion, screwWalkRegion;
    /**
     * Live enemies; releaseZombie removes entries, and convertSurvivors and spawnZombie add them.
     * wrapPlayerPosition and dispose iterate over it.
     */
    private LinkedList<Enemy> zombies = new LinkedList<>();
    private TextureRegion[] boyRegions = new TextureRegion[2];
    private TextureRegion[] girlRegions = new TextureRegion[2];
    private TextureRegion[] screwRegions = new TextureRegion[2];
    private int[] girlFrameCounts = new int[2];
    private int[] screwFrameCounts = new int[2];
    /**
     * Survivor actors created by releaseZombie; rescueSurvivor and convertSurvivors each remove at
     * most one per frame.
     */
    private LinkedList<ZombieActor> survivors = new LinkedList<>();
    private ZombieActor survivor;
    private Vector2 spawnPoint;
    /**
     * Filled once by setupSpawnPoints with each enemy's start position; spawnCoffins later places
     * one coffin at each entry.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<>();
    private TmxMapLoader mapLoader;
    private Texture spriteSheet;
    private Texture spriteSheet2;
    Skin uiSkin;
    I18NBundle bundle;
    boolean switched = false;
    public Player player;

    private Texture ninjaSheet;

    /**
     * Counted in render calls, not seconds: at 60 frames per second, 3450 frames is 57.5 s.
     */
    private final int ninjaSpawnThreshold = 3450;
    private boolean ninjaSpawned = false;

    private LinkedList<Coffin> coffins = new LinkedList<>();
    private TextureRegion coffinRegion, coffinLidRegion;

    /**
     * Compared with ZombieActor.groupIndex to end the zombie phase, and with coffinsOpened to
     * end the level.
     */
    private final int requiredKills = 6;
    private final float hitRadius = 6.0f;
    private final float jumpSpeed = 1.5f;
    private final float gravityScale = 0.8f;
    private final float coffinSpeed = 2.7f;
    private TextureRegion ninjaRegion;
    private final String levelName = "21 2-2";
    private final String tmxPath = "gfx/tmx/level21/level21_2.tmx";
    private final int levelNumber = 21;
    private final String nextLevelName = "level22_1";
    private final String historyKey = "historialevel22";
    private final String coffinName = "ataud";
    /**
     * Also a frame count, measured from the moment the coffins appear, because spawnCoffins resets
     * frameCounter to 0; 1500 frames is 25 s at 60 frames per second.
     */
    private final int ninjaScoreLimit = 1500;

    /**
     * Incremented once per render call and reset to 0 when the coffins spawn. spawnNinja and the
     * level-end check both read it.
     */
    private int frameCounter = 0;
    /**
     * Raised only by updateCoffins, one coffin per call; the level ends when it equals
     * requiredKills.
     */
    private int coffinsOpened = 0;
    /**
     * Stays null until the coffins are built, so spawnCoffins builds them only once. Afterwards it
     * holds the last coffin created.
     */
    private Coffin currentCoffin = null;
    private String lastSpawnType = "";

    /**
     * Each lever's one-time flag; once set, later contacts with that lever are ignored.
     */
    private boolean leverOneUsed = false;
    private boolean leverTwoUsed = false;
    private TiledMapTileLayer.Cell tileCell = new TiledMapTileLayer.Cell();

    Music levelMusic;
    private Music pumpkinMusic;

    private com.elratec.halloweenzombie.actor.Hud overlay;

    /**
     * Sound effects
     */
    private Sound shotSound, leverSound;

    /**
     * Player animation regions.
     */
    private TextureRegion[] playerRegions;


    /**
     * Creates the screen and loads its resources.
     *
     */
    public Level21Screen(ZombieGame game) {
        super(game);
        this.game = game;
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // Reset because it is static and would otherwise keep its value from a previous level or
        // from the dying run that restarted this screen.
        ZombieActor.groupIndex = 0;
        // The order matters. Textures come before createWorld, because the Hud there takes
        // ninjaSheet. The stage comes before the world, because the Hud and camera matrix need it.
        // The world and collision listener come before the player and enemies, which are built
        // inside them. The player comes before the enemies, which receive it.
        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        setupSpawnPoints();
        loadLevelTiles();
    }

    /**
     * Builds one coffin per spawn point on the first call and then delegates to updateCoffins
     * every call. After the first pass currentCoffin is non-null, so later calls only update.
     * frameCounter is zeroed so the ninjaScoreLimit timeout counts from this moment.
     */
    private void spawnCoffins() {
        if (currentCoffin == null) {
            frameCounter = 0;
            for (Vector2 spawnPosition : spawnPoints) {
                currentCoffin = new Coffin(coffinName, world, spawnPosition, coffinRegion, coffinLidRegion, assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        updateCoffins();
    }


    /**
     * Spawns the level's zombies and records their positions as coffin spawn points.
     */
    private void setupSpawnPoints() {

        // Frame counts per animation row, matching the two rows of girlRegions cut below.
        girlFrameCounts[0] = 15;
        girlFrameCounts[1] = 10;

         // boyRegions is not used by the enemies spawned here; convertSurvivors uses it when a
         // "chico" survivor turns back into an enemy.
         boyRegions[0] = new TextureRegion(spriteSheet, 0, 0, 1024, 82);
         boyRegions[1] = new TextureRegion(spriteSheet, 0, 82, 1024, 124);

         girlRegions[0] = new TextureRegion(spriteSheet, 0, 206, 1024, 71);
         girlRegions[1] = new TextureRegion(spriteSheet, 0, 277, 1024, 128);

        // Each position gets its own Vector2, so every entry in spawnPoints stays distinct after
        // spawnPoint is reassigned. The two float bounds after the flip flag are patrol limits
        // passed to Enemy; the later enemies pass 0 for both.
        spawnPoint = new Vector2(1.6f, 5.49f);
        spawnZombie(world, player, collisionListener, spawnPoint,
                true, 1.6f, 2.88f, "derecha", girlRegions, false,
                "chica", 1.5f, girlFrameCounts, true);
        // Each enemy's start position is stored after it spawns, so later coffins appear where the
        // six enemies began.
        spawnPoints.add(spawnPoint);


        spawnPoint = new Vector2(6.4f, 5.49f);
        spawnZombie(world, player, collisionListener, spawnPoint,
                false, 5.12f, 6.4f, "izquierda", girlRegions, false,
                "chica", 1.5f, girlFrameCounts, true);
        spawnPoints.add(spawnPoint);



        spawnPoint = new Vector2(3.72f, 2.95f);
        spawnZombie(world, player, collisionListener, spawnPoint,
                false, 0, 0, "izquierda", girlRegions, false,
                "chica", 1.5f, girlFrameCounts, true);
        spawnPoints.add(spawnPoint);


        spawnPoint = new Vector2(4.28f, 2.95f);
        spawnZombie(world, player, collisionListener, spawnPoint,
                true, 0, 0, "derecha", girlRegions, false,
                "chica", -1.5f, girlFrameCounts, true);
        spawnPoints.add(spawnPoint);



        screwFrameCounts[0] = 6;
        screwFrameCounts[1] = 12;

         screwRegions[0] = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);
         screwRegions[1] = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);

        // The last two enemies use the second sheet and pass false for the final flag, where the
        // four "chica" enemies pass true.
        spawnPoint = new Vector2(0.96f, 6.74f);
        spawnZombie(world, player, collisionListener, spawnPoint,
                true, 0, 0, "derecha", screwRegions, false, "tornillos",
                1.5f, screwFrameCounts, false);
        spawnPoints.add(spawnPoint);


        spawnPoint = new Vector2(7.04f, 6.74f);
        spawnZombie(world, player, collisionListener, spawnPoint,
                false, 0, 0, "izquierda", screwRegions, false, "tornillos",
                1.5f, screwFrameCounts, false);
        spawnPoints.add(spawnPoint);

    }

    private void loadLevelTiles() {
       // Shared shape state must be set up before the body builders run and released afterwards.
       // Each call reads the map layer named by the tag and stores the same tag on the created
       // bodies. The boolean is true for the lever, stops and moving-platform-stops layers and
       // false for the rest.
       MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag,
               ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag,
               ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.lever1Tag,
               ZombieGame.lever1Tag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.lever2Tag,
               ZombieGame.lever2Tag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag,
               ZombieGame.leftWallTag, false);
          MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag,
               ZombieGame.rightWallTag, false);

        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag,
                ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag,
                ZombieGame.stopsTag, true);

        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag,
                ZombieGame.leftColumnTag, false);

        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag,
                ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag,
                ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.movingPlatformStopsTag,
                ZombieGame.movingPlatformStopsTag, true);
 
        // Spikes are built from polylines rather than rectangles. The stop-bubbles layer is
        // processed twice, once for its rectangles and once for its ellipses.
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.spikesTag,
                ZombieGame.spikesTag, false);
         MapPhysics.createEllipseBodies(world, tiledMap, ZombieGame.stopBubblesTag,
               ZombieGame.stopBubblesTag, false);
       MapPhysics.disposeShapes();
    }

    /**
     * Creates a new zombie.
     *
     */
    private void spawnZombie(World world, Player player,
                             CollisionListener collisionListener, Vector2 zombiePosition,
                             boolean spriteFlipX, float leftBound, float rightBound,
                             String direction, TextureRegion[] textureRegions, boolean visible,
                             String replacement, float linearVelocity, int[] frameCount, boolean animate) {
        // Enemy takes the velocity, frame counts, animate flag and name in a different order than
        // this method's parameters. The name is stored both in the constructor and by setName, and
        // releaseZombie later matches on getName to choose the survivor art.
        zombie = new Enemy(assets, stage, world, player, collisionListener, zombiePosition,
                leftBound, rightBound, direction, textureRegions, visible,
                linearVelocity, frameCount, animate, replacement);
        zombie.setName(replacement);
        // add the zombie to the Stage and to the tracking list.
        zombies.add(zombie);
        stage.addActor(zombie);
    }

    /**
     * Handles the player's death: restarts the level or shows the game over screen.
     */
    private void checkLevelEnd() {

        // Both death outcomes rebuild the game state through dispose followed by a new screen.
        // ended is set first so render returns before touching the disposed world.
        if (collisionListener.getPlayerHurt()) {

            player.setPaused(true);

            player.setDying(true);
            // While the death animation runs, this check repeats every frame with the player
            // paused. The rest of the branch runs once player.dead turns true.
            if (player.dead) {
                ended = true;

                player.loseLife();
                // When the last life is lost, the static life count goes back to its initial value
                // before the game-over screen is shown, so a new game starts full.
                if (player.getLives() == 0) {
                    Player.lives = ZombieGame.initialLives;

                    stopLevelMusic();

                    // dispose destroys the bodies in the zombies list, so that list is cleared
                    // only after dispose has used it.
                    dispose();


                    if (zombies.size() > 0) {
                        zombies.clear();
                    }

                    game.setScreen(new GameOverScreen(game));

                } else {

                    if (pumpkinMusic.isPlaying()) pumpkinMusic.stop();

                    stopLevelMusic();

                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }

                    // A fresh instance of the same level replaces this one. Its constructor resets
                    // groupIndex and reloads everything, while the reduced life count carries over
                    // through Player.
                    game.setScreen(new Level21Screen(game));
                }

            }

        }
    }

    /**
     * Loads all textures needed for this level.
     */
    private void loadTextures() {

        // AssetManager.get throws if an asset is not loaded, so these textures must already be in
        // the manager before this screen is built.
        spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        // Linear filtering smooths the sprites when the stretch viewport scales them.
        spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        bundle = assets.get("location/bundle", I18NBundle.class);
         // Each survivor has a 128x128 region and a 256x128 region starting at the same corner,
         // plus a walk region. releaseZombie passes all three to ZombieActor.
         girlRegion = new TextureRegion(spriteSheet, 0, 533, 128, 128);
         girlWideRegion = new TextureRegion(spriteSheet, 0, 533, 256, 128);
         boyRegion = new TextureRegion(spriteSheet, 0, 405, 128, 128);
         boyWideRegion = new TextureRegion(spriteSheet, 0, 405, 256, 128);
         screwRegion = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
         screwWideRegion = new TextureRegion(spriteSheet2, 0, 640, 256, 128);
         boyWalkRegion = new TextureRegion(spriteSheet, 0, 661, 128, 128);
         girlWalkRegion = new TextureRegion(spriteSheet, 128, 661, 128, 128);
         screwWalkRegion = new TextureRegion(spriteSheet2, 0, 768, 128, 128);

    }


    /**
     * Creates the stage.
     */
    private void createStage() {
        // load the UI skin.
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // create the stage and viewport for scene2d.
        stage = new ExitStage(this, new StretchViewport(800.0f, 928.0f));

    }


    /**
     * The physics step is kept fixed at 1/60 s whatever the render rate, and each step uses 6
     * velocity and 2 position iterations.
     */
    private void stepPhysics() {

        // A long stall is capped at 0.25 s, so one frame can trigger no more than about fifteen
        // steps.
        float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        stepAccumulator += frameTime;
        // fixed 1/60 s steps until less than one step is left
        while (stepAccumulator >= 0.016666668f) {
            // Leftover time carries over. With a 0.05 s frame, three 1/60 s steps run and almost
            // nothing remains for the next frame.
            stepAccumulator -= 0.016666668f;
            world.step(0.016666668f, 6, 2);
        }
    }


    /**
     * Creates a new player.
     */
    private void createPlayer() {
        // Every player region is cut from ninjaSheet, so loadTextures must run first.
        player = null;
        TextureRegion ninjaforwardRegion, ninjadiagonalRegion, attackRegion, pantalon, espada, back;
        ninjadiagonalRegion = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        ninjaforwardRegion = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        pantalon = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        back = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        espada = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        attackRegion = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        ninjaRegion =  new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        // The coffin art is also cut here, so spawnCoffins depends on this method having run.
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinLidRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        // Seven slots are created, but only indices 0 to 4 and 6 are assigned here.
        playerRegions = new TextureRegion[7];
        playerRegions[0] = back;
        playerRegions[1] = ninjadiagonalRegion;
        playerRegions[2] = ninjaforwardRegion;
        playerRegions[3] = pantalon;
        playerRegions[4] = attackRegion;
        playerRegions[6] = espada;

        // The start position is in world units; createWorld's camera matrix scales world units by
        // ZombieGame.pixelsPerUnit for drawing.
        Vector2 playerPosition = new Vector2(0.8f, 2.7f);
        player = new Player(world, collisionListener, stage,
                playerRegions, playerPosition, true, controls,
                false, assets);
        stage.addActor(player);
    }

    /**
     * Each lever fires once. It swaps a 2x2 block of tiles in the "tiles" layer, clears nine cells
     * of row 25 and destroys the matching physics bodies. Lever one covers columns 14-15, rows
     * 16-17 and clears columns 2 to 10. Lever two covers columns 9-10, rows 16-17 and clears
     * columns 14 to 22.
     */
    private void checkLevers() {
        // The flag is set before any tile work, so a contact reported again in the next frame is
        // ignored.
        if (!leverOneUsed && collisionListener.getLever1Pressed()) {
            leverSound.play();
        leverOneUsed = true;
        // Get layer
        TiledMapTileLayer tileLayer = (TiledMapTileLayer)  tiledMap.getLayers().get("tiles");
        // Activemos una palanca
        tileCell = new TiledMapTileLayer.Cell();
        // A new Cell is built for each tile, so every map position gets its own cell object.
        tileCell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(283));
        // pasamos Col y Row  y tile
        tileLayer.setCell(14, 16, tileCell);
        tileCell = new TiledMapTileLayer.Cell();
        tileCell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(284));
        tileLayer.setCell(15, 16, tileCell);
        tileCell = new TiledMapTileLayer.Cell();
        tileCell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(263));
        tileLayer.setCell(14, 17, tileCell);
        tileCell = new TiledMapTileLayer.Cell();
        tileCell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(264));
        tileLayer.setCell(15, 17, tileCell);
            // Borremos las celdas de la fila 25
            for(int x = 2; x < 11; x++) {
                tileLayer.setCell(x, 25, null);

            }
            // Bodies are copied into a separate Array first, so destroying one does not disturb
            // the loop. This runs after stepPhysics, outside any world step, where Box2D allows
            // bodies to be destroyed.
            Array<Body> bodies = new Array<>();
            world.getBodies(bodies);
            for (Body body: bodies) {

                // Only bodies with exactly two fixtures are checked; the user data of the second
                // fixture marks which spike group a body belongs to.
                if (!(body.getFixtureList().size == 2)) continue;
                if (body.getFixtureList().get(1).getUserData().equals("borrarpincho1")) {
                    world.destroyBody(body);
                }
            }
        }
        // The second lever works like the first, on its own tiles, cells and "borrarpincho2"
        // bodies.
        if (!leverTwoUsed && collisionListener.getLever2Pressed()) {
            leverSound.play();
            leverTwoUsed = true;
            // Get layer
            TiledMapTileLayer tileLayer = (TiledMapTileLayer)  tiledMap.getLayers().get("tiles");
            // Activemos una palanca
            tileCell = new TiledMapTileLayer.Cell();
            tileCell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(285));
            // pasamos Col y Row  y tile
            tileLayer.setCell(9, 16, tileCell);
            tileCell = new TiledMapTileLayer.Cell();
            tileCell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(286));
            tileLayer.setCell(10, 16, tileCell);
            tileCell = new TiledMapTileLayer.Cell();
            tileCell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(265));
            tileLayer.setCell(9, 17, tileCell);
            tileCell = new TiledMapTileLayer.Cell();
            tileCell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(266));
            tileLayer.setCell(10, 17, tileCell);

                    // Borremos las celdas de la fila 25
                    for(int x = 14; x < 23; x++) {
                        tileLayer.setCell(x, 25, null);

                    }
                    Array<Body> bodies = new Array<>();
                    world.getBodies(bodies);
                    for (Body body: bodies) {

                        if (!(body.getFixtureList().size == 2)) continue;
                        if (body.getFixtureList().get(1).getUserData().equals("borrarpincho2")) {
                            world.destroyBody(body);
                        }
                    }
                    return;
                }

    }


    /**
     * Creates the HUD, the map and the physics world.
     */
    private void createWorld() {

        // The Hud starts from the saved score and adds its widgets to the stage, so createStage
        // must run first.
        controls = new Hud(stage, assets, levelName, Hud.loadScore(), ninjaSheet );
        this.mapLoader = new TmxMapLoader();
        this.tiledMap = mapLoader.load(tmxPath);
        // The map renderer is built with its default unit scale. render points it at the stage
        // camera every frame.
        this.mapRenderer = new OrthogonalTiledMapRenderer( this.tiledMap);

        // scale the camera matrix by the pixels-per-unit ratio.
        cameraMatrix = new Matrix4(stage.getCamera().combined);
        // The camera matrix is copied, so scaling it leaves the stage camera unchanged.
        cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);

        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        // Gravity is 10 units per second squared downward, and the second argument lets resting
        // bodies sleep.
        world = new World(new Vector2(0f, -10f), true);
        // create the collision listener of the world.
        collisionListener = new CollisionListener();
        // The listener is registered before any body exists, and the player, enemies, boss and
        // survivors are all built with it. handleInput, checkLevelEnd and checkLevers read its
        // flags.
        world.setContactListener(collisionListener);
    }

    /**
     * Keeps positions of both Player and Zombies between world dimensions.
     */
    private void wrapPlayerPosition() {
        // Wraps the player on both axes and each enemy vertically. Falling below y = 1.4 teleports
        // a body to y = 8.5 with a small downward speed, and leaving x outside 0 to 8 moves it to
        // the opposite edge.
        Vector2 position = Vector2.Zero;

        // A fall wrap keeps the horizontal speed and sets the vertical speed to -0.6 so the
        // re-entry starts gently.
        if (player.getBodyY() < 1.4f) {
            position = player.getBody().getPosition();
            position.y = 8.5f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }

        // The horizontal wraps keep the current velocity, so movement continues across the seam.
        // For example, a player at x = -0.1 is moved to x = 8.0.
        if (player.getBodyX() < 0) {
            position = player.getBody().getPosition();
            position.x = 8.0f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        if (player.getBodyX() > 8.0f) {
            position = player.getBody().getPosition();
            position.x = 0;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        // Enemies only wrap vertically, with a fall speed of -1.5.
        for (Enemy zombie : zombies) {
            position = zombie.getBody().getPosition();
            if (position.y < 1.4f) {
                position.y = 8.5f;
                zombie.getBody().setTransform(position.x,
                        position.y, 0);
                zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
                // The loop stops after the first enemy it wraps, so two enemies falling in the
                // same frame wrap on consecutive frames.
                break;
            }
        }
    }


    /**
     * Each sound is loaded synchronously only if the shared manager does not already hold it, so a
     * restarted level reuses what it finds.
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
        // Both music tracks loop: the level track from show, and the pumpkin track from the boss's
        // arrival until it is stopped.
        levelMusic.setLooping(true);
        pumpkinMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        pumpkinMusic.setLooping(true);
    }

    /**
     * Spawns the boss once, after 3450 frames, and only if the kill target has not been reached
     * and it is not already on the stage. Its arrival switches on the looping pumpkin track.
     */
    private void spawnNinja() {
        if (!ninjaSpawned && frameCounter > ninjaSpawnThreshold && ZombieActor.groupIndex != requiredKills && !stage.getActors().contains(ninja, true)) {
            // The x position is one tenth of ZombieGame.heightUnit, and y = 7.8 places it near the
            // top of the area used by the wrap logic.
            Vector2 ninjaSpawnPos = new Vector2(ZombieGame.heightUnit / 10.0f, 7.8f);
           ninja = new Boss(world, collisionListener, ninjaSpawnPos, ninjaRegion, assets, player);
            stage.addActor(ninja);
            ninjaSpawned = true;
            pumpkinMusic.play();
        }
    }

    /**
     * Asks the asset manager to unload the pumpkin track and stops any music that is still
     * playing.
     */
    final void stopLevelMusic() {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) levelMusic.stop();
        if (pumpkinMusic.isPlaying()) pumpkinMusic.stop();

    }

    /**
     * Reads the Hud state every frame and does nothing while the player is hurt.
     */
    public void handleInput() {
        if (collisionListener.getPlayerHurt())  return;

        if (controls.isRightHeld()) {
            player.moveRight();
        }
        if (controls.isLeftHeld()) {
            player.moveLeft();
        }
        // Left and right are checked separately, so holding both calls both moves in the same
        // frame.
        if (controls.isJumpPressed()) player.jump();
        if (controls.isJumpAltPressed() ) {
            // A shot needs the player to be idle. The press is cleared only when a shot fires, so
            // a press made mid-shot stays pending and fires once the player can shoot again.
            if (!player.shooting) {
                controls.clearJumpAltPressed();
                player.shoot();

                shotSound.play();
            }
        }
    }


    /**
     * Releases everything the screen built. Actor bodies are destroyed before world.dispose
     * because they belong to that world. ended is set so a render already in progress stops after
     * returning.
     */
    @Override
    public void dispose() {
        super.dispose();
        controls.dispose();
        this.mapLoader = null;
        if (this.tiledMap != null)
            this.tiledMap.dispose();
        if (this.mapRenderer != null)
            this.mapRenderer.dispose();
        if (player != null) player.destroyBody();
        if (ninja != null) ninja.removeBody();
        for (Enemy zombie : zombies) zombie.destroyBody();
        for (Coffin coffin: coffins) coffin.destroy();



         if (overlay != null) overlay.destroy();
         if (uiSkin != null) uiSkin.dispose();
         uiSkin = null;
         if (debugRenderer != null) debugRenderer.dispose();
         world.dispose();
         ended = true;



        // Remove all actors from the stage.
        for (Actor actor : stage.getActors()) {
            // Removal is queued as an action; stage.dispose below then clears the stage.
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        // On Android the current Hud score is also submitted through the game's services.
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
     * Removes a survivor marked for removal and, once the counter is reached,
     * spawns the coffins and moves on to the next level.
     */
    public void rescueSurvivor() {
        // Clears at most one survivor a frame, and checks whether the level is complete once the
        // kill count is reached.
        ZombieActor removedShocker = null;

        for (ZombieActor survivor : survivors) {
            if (survivor.pendingRemoval) {
                survivor.destroy();
                survivor.finished = true;
                // Survivors marked for removal but not hit stay in the list with finished set,
                // which holds off convertSurvivors for this frame.
                if (survivor.hitByPang) {
                    survivor.removeBody();
                    survivor.addAction(Actions.removeActor());
                    removedShocker = survivor;
                    break;
                }

            }
        }
        if (removedShocker != null) survivors.remove(removedShocker);
        // The kill target is met. From now on each call removes the boss once, keeps the coffins
        // updated and checks both end conditions.
        if (ZombieActor.groupIndex == requiredKills) {
            if (ninja != null) {
                ninja.removeBody();
                ninja.addAction(Actions.removeActor());
                ninja = null;
                if (pumpkinMusic.isPlaying()) pumpkinMusic.stop();
            }
            spawnCoffins();
            // Either condition ends the level: more than 1500 frames since the coffins appeared,
            // or all six coffins opened.
            if (((frameCounter > ninjaScoreLimit || coffinsOpened == requiredKills)) &&  !switched) {
                if (pumpkinMusic.isPlaying()) pumpkinMusic.stop();

                if (levelMusic.isPlaying()) levelMusic.stop();

                dispose();

                if (zombies.size() > 0) {
                    zombies.clear();
                }
                // The stored progress is raised to 21 only if it is not already higher. Both
                // branches then open the same menu with the history text and the next level's
                // name.
                if (ZombieGame.services.getScore() <= 21) {
                    ZombieGame.services.setScore(21);
                    game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevelName));
                } else {
                    game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevelName));
                }

            }
        }


    }


    /**
     * Draws all game sprites and runs physics.
     */
    @Override
    public void render(float delta) {
        // The order matters. Input comes before physics, physics before stage.act, and the map is
        // drawn before the stage so actors appear over the tiles.
        super.render(delta);
        frameCounter++;
        handleInput();
        stepPhysics();

        stage.act();

        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();

        stage.draw();
        // Death handling runs after drawing. If it disposed the screen, ended is already true and
        // the return below skips every call that would use the freed world.
        checkLevelEnd();
        if (ended) return;

        // Mantiene al jugador y zombis entre las dimensiones del mundo
        wrapPlayerPosition();
        // The level logic pauses while the player is dying, so enemies are not converted, the boss
        // does not spawn and levers do not fire.
        if (!player.isDying()) {
            releaseZombie();
            rescueSurvivor();
            // rescueSurvivor may have disposed the screen and switched levels, which sets ended.
            if (ended) return;
            convertSurvivors();
            spawnNinja();
            checkLevers();
        }


    }

    @Override
    public void resize(int width, int height) {
        // Only the viewport's screen size is changed; its 800x928 world size stays the same.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Turns the first disabled zombie into a survivor.
     */
    public void releaseZombie() {
        // Handles one disabled enemy per frame: it becomes a survivor at the same position with
        // art chosen by its name. Then every remaining enemy has disabled cleared.
        for (Enemy zombie : zombies) {
            if (zombie.disabled) {

                Vector2 position = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());

                    // Enemies are named when spawned, and the three names here match those given
                    // in setupSpawnPoints and convertSurvivors.
                    if ((zombie.getName().compareTo("chica")) == 0) {
                        survivor = new ZombieActor(world, collisionListener, position,
                                girlRegion, girlWideRegion, girlWalkRegion, assets, 6.0f, 1.5f);
                        survivor.setName("chica");
                    } else if ((zombie.getName().compareTo("chico")) == 0) {
                        survivor = new ZombieActor(world, collisionListener, position,
                                boyRegion, boyWideRegion, boyWalkRegion,
                                assets, 6.0f, 1.5f);
                        survivor.setName("chico");
                    } else if ((zombie.getName().compareTo("tornillos")) == 0) {
                        survivor = new ZombieActor(world, collisionListener, position,
                                screwRegion, screwWideRegion, screwWalkRegion,
                                assets, 6.0f, 1.5f);
                        survivor.setName("tornillos");
                    }
                    // add the survivor to the survivors list.
                survivors.add(survivor);
                // add the survivor to the stage.
                stage.addActor(survivor);

                // if a zombie was found, remove it from the zombies list.
                if (zombie != null) zombies.remove(zombie);
                // Any other enemy disabled in this frame is re-enabled, so only one conversion
                // results from a single disabling event.
                for (Enemy enemy : zombies) {
                    enemy.disabled = false;
                }
                // The list was changed inside the for-each, so the method must return here; going
                // on to the next element would throw ConcurrentModificationException.
                return;
            }

        }
    }

    @Override
    public void show() {
        super.show();
        // The stage receives input. Catching the back key keeps Android's back button from leaving
        // the app and passes it to the stage instead.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Called every frame after the coffins spawn. It launches each hit coffin, removes and counts
     * the first coffin that reports dead, and leaves the rest for later frames.
     */
    public void updateCoffins() {
        Coffin removedCoffin = null;

        // Hit coffins keep animating each frame until dead. Only one finished coffin is
        // removed and counted per call.
        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    removedCoffin = coffin;
                    coffinsOpened++;
                    break;
                }

            }
        }
        // The coffin is removed after the loop, so the for-each never sees the list change while
        // iterating.
        if (removedCoffin != null) coffins.remove(removedCoffin);
    }




    /**
     * Turns the first revived survivor back into a free-moving enemy at its current position, at
     * most one per frame.
     */
    public void convertSurvivors() {
        ZombieActor removedSurvivor = null;

        for (ZombieActor survivorZombie : survivors) {
            // Each survivor checked without being converted has finished cleared in the else
            // branch. A flag set by rescueSurvivor earlier in the frame therefore blocks
            // conversion for just this one pass.
            if (survivorZombie.revived && !survivorZombie.finished) {

                Vector2 position = survivorZombie.getBody().getPosition();
                survivorZombie.removeBody();
                survivorZombie.remove();
                if ((survivorZombie.getName().compareTo("chica")) == 0) {
                    lastSpawnType = "chica";
                    // Converted enemies are visible from the start and use the "movimientolibre"
                    // direction with no patrol bounds. The "chica" kind gets speed 0 with
                    // animation on, while the other two kinds get speed 1.0 with animation off.
                    zombie = new Enemy( assets, stage, world, player, collisionListener, position, 0, 0, "movimientolibre", girlRegions, true, 0.0f, girlFrameCounts, true, lastSpawnType);
                    zombie.setName("chica");
                } else if ((survivorZombie.getName().compareTo("chico")) == 0) {
                    lastSpawnType = "chico";
                    zombie = new Enemy( assets, stage, world, player, collisionListener, position, 0, 0, "movimientolibre", boyRegions, true, 1.0f, girlFrameCounts, false, lastSpawnType);
                    zombie.setName("chico");
                } else if ((survivorZombie.getName().compareTo("tornillos")) == 0) {
                    lastSpawnType = "tornillos";
                    zombie = new Enemy( assets, stage, world, player, collisionListener, position, 0, 0, "movimientolibre", screwRegions, true, 1.0f, screwFrameCounts, false, lastSpawnType);
                    zombie.setName("tornillos");
                }
                zombies.add(zombie);
                stage.addActor(zombie);
                removedSurvivor = survivorZombie;
                break;
            } else {
                survivorZombie.finished = false;
            }
        }
        // The survivor is removed after the loop, for the same reason as in updateCoffins.
        if (removedSurvivor != null) survivors.remove(removedSurvivor);

    }
}
