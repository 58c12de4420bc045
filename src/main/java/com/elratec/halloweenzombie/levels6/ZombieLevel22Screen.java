/*
 * Runs one playable level as a libGDX screen. The constructor loads sounds and sprite regions,
 * builds a scene2d stage and a Box2D world, then places the player, two moving platforms and
 * enemies read from named Tiled map objects, and finally turns map layers into static bodies. Each
 * render call counts a frame, reads input, steps physics at a fixed rate, draws map and stage,
 * then runs the enemy lifecycle: a disabled Enemy becomes a ZombieActor clone that is later
 * revived as a free-moving Enemy or removed after a shot. The frame count drives boss appearance
 * and the level's end, and the static ZombieActor.groupIndex reaching maxCoffins starts a coffin
 * phase.
 */
package com.elratec.halloweenzombie.levels6;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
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
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.LinkedList;

public class ZombieLevel22Screen extends BaseScreen {

    /**
     * Compared with elapsedFrames, not with a score: during the coffin phase the level ends once
     * more than 1500 frames have been rendered since spawnCoffins last reset the counter.
     */
    private static final int scoreGoal = 1500;
    /**
     * Incremented once per render call, so it counts frames rather than seconds; at 60 frames per
     * second, bossSpawnScore of 3450 would be 57.5 seconds.
     */
    private int elapsedFrames;
    /**
     * Incremented by updateCoffins once for each coffin it removes; reaching maxCoffins ends the
     * level in checkLevelTransition.
     */
    private int coffinsFreed = 0;
    ZombieGame game;
    /**
     * Stays null until spawnCoffins first builds coffins; while it is null each spawnCoffins call
     * resets elapsedFrames and creates one Coffin per spawn point, and once set it holds the last
     * coffin made and stops further spawning.
     */
    private Coffin currentCoffin = null;
    /**
     * Both map platforms are assigned here in turn, so after spawnPlatforms it refers to the one
     * created last, and only that one gets removeBody in dispose.
     */
    private MovingPlatform platform = null;
    /**
     * Built in createPlayer, which runs before spawnPlatforms; the platforms take this region when
     * constructed, so that call order must be kept.
     */
    private TextureRegion platformRegion;
    
    /**
     * Single frames set in loadTextures and used only by releaseZombie to build the ZombieActor
     * clones for each enemy type.
     */
    private TextureRegion chicoFrame, chicaFrame, chicaFrameB, chicaRunFrame, chicoFrameB, ninjaFrameB;
    private ZombieActor releasedEnemy;
    /**
     * Clones created by releaseZombie from disabled enemies; each leaves the list either through
     * spawnReleasedEnemies, which turns it back into an Enemy, or through checkLevelTransition
     * after a hit.
     */
    private LinkedList<ZombieActor> releasedList;
    
    /**
     * Live Enemy actors; keepInBounds, releaseZombie and dispose iterate it, and spawnEnemy and
     * spawnReleasedEnemies add to it.
     */
    private java.util.LinkedList<Enemy> enemies;
    /**
     * The on-screen controls built in initWorld; handleInput reads their button state and Player
     * receives the same instance.
     */
    private Hud controls;

    //for debug 
    private Box2DDebugRenderer debugRenderer;

    /**
     * Filled by spawnChicos, which runs before spawnChicas, so chica enemies use the same counts
     * of 15 and 10.
     */
    private int[] chicoAnimFrames = new int[2];
    private int[] tornilloAnimFrames = new int[2];
    private int[] cerebroAnimFrames = new int[3];

    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];

    /**
     * The game's shared AssetManager; loadSounds adds to it and stopMusic unloads the boss track
     * from it.
     */
    private final AssetManager assets;
    /**
     * Passed to every ZombieActor clone that releaseZombie creates.
     */
    private static final float spawnSpeed = 6f;
    /**
     * Created in initWorld; every body made by this screen lives in it, and dispose frees it last
     * after the individual bodies.
     */
    private World physicsWorld;
    private Matrix4 hudMatrix;
    private TextureRegion[] playerFrames;
    public Player player;
    private com.elratec.halloweenzombie.actor.Hud hud;
    private Vector2 spawnPosition;
    private Enemy enemy;

    private TiledMap tiledMap;
    private TmxMapLoader mapLoader;
    private Texture ninjaSheet, zombieSheet, zombieSheet2, platformSheet;

    private OrthogonalTiledMapRenderer mapRenderer;
    /**
     * Shared by the player, enemies, platforms and boss; its getPlayerHurt state drives both
     * handleInput and checkGameOver.
     */
    private CollisionListener contactListener;
    Skin uiSkin;
    public Stage stage;
    /**
     * Null until spawnBoss creates it, and set back to null when checkLevelTransition removes it
     * as the coffin phase begins.
     */
    public Boss boss = null;
    private boolean levelEnded = false;

    I18NBundle bundle;
    /**
     * One position per map enemy, filled while enemies are spawned; spawnCoffins later places one
     * coffin at each.
     */
    private LinkedList<Vector2> spawnPoints;
    private LinkedList<Coffin> coffins;
    private TextureRegion tornilloFrame, tornilloFrameWide, zombieRunFrameA,
                          ataudFrame, ataudFrameLeft, ataudFrameWide, cerebroFrame, cerebroFrameWide, cerebroRunFrame;

    private Sound shotSound;

    private Vector2 platformPosition;

    boolean levelFinished = false;
    private float frameAccumulator = 0f;
    Music levelMusic;
    private Music calabazaMusic;
    /**
     * Set once the boss is added, so spawnBoss never creates a second one, even after the boss has
     * been cleared.
     */
    private boolean bossSpawned = false;
    /**
     * Compared with elapsedFrames like scoreGoal: the boss appears once more than 3450 frames have
     * been rendered, provided the coffin phase has not started.
     */
    private static final int bossSpawnScore = 3450;

    /**
     * Checked with == against ZombieActor.groupIndex and coffinsFreed, so a count that passes 5
     * satisfies neither test.
     */
    private static final int maxCoffins = 5;
        private static final float gravityPull = 1.5f;
        private static final float jumpSpeed = .7f;
        /**
         * Height in world units used for the player's start position and written into the cerebro
         * spawn point, so the coffin placed there appears at this height.
         */
        private static final float startY = 1.7f;
        /**
         * Used both as the Coffin constructor name and as the actor name of every coffin.
         */
        private static final String coffinName = "ataud";

    private static final String levelTitle = "22 2-2";
    private static final String mapPath = "gfx/tmx/level22/level22_2.tmx";
    private static final int levelNumber = 22;
    /**
     * Records the type of the enemy most recently revived in spawnReleasedEnemies, and is passed
     * to that Enemy as its type.
     */
    private String lastSpawnType = "";

    private static final String nextLevelName = "level23_1";

    /**
     * Key looked up in the I18N bundle for the story text shown by MenuScreen before nextLevelName
     * starts.
     */
    private static final String storyKey = "historialevel23";
    /**
     * Brain cooldowns that spawnEnemy applies by type; cerebroDelay is set in spawnCerebros just
     * before its spawnEnemy call reads it.
     */
    private int cerebroDelay;
    private int cacerolaDelay;


    public ZombieLevel22Screen(ZombieGame game) {
        super(game);

        this.game = game;
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();        
        // groupIndex is static and shared by all ZombieActor instances, so each new instance of
        // this level, restarts included, starts it at 0 before spawnBoss and checkLevelTransition
        // compare it with maxCoffins.
        ZombieActor.groupIndex = 0;        
        assets = game.getAssets();
        
        enemies = new LinkedList<Enemy>();
        releasedList = new LinkedList<ZombieActor>();
        spawnPoints = new LinkedList<Vector2>();
        coffins = new LinkedList<Coffin>();

        // Order matters: initWorld needs the stage and ninjaSheet, createPlayer needs the world,
        // listener, controls and sheets and builds platformRegion, spawnPlatforms needs that
        // region and the map, spawnObjects needs the player, and loadTiles needs both world and
        // map.
        loadSounds();
        loadTextures();
        initStage();
        initWorld();
                createPlayer();
        spawnPlatforms();
        spawnObjects();
                loadTiles();

    }

    /**
     * Unloads the boss track from the AssetManager and stops both tracks; the level track stays
     * loaded, so the next loadSounds call only has to load the boss track again.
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

    private void loadTiles() {

        // Builds static bodies from map object layers, one call per layer name, between
        // MapPhysics.initShapes and disposeShapes. The last argument is true only for the two
        // lever layers, and the spikes layer uses polyline shapes instead of rectangles.
        MapPhysics.initShapes();

        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);

        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.lever1Tag, ZombieGame.lever1Tag, true);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.springTag, ZombieGame.springTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.lever2Tag, ZombieGame.lever2Tag, true);
        MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
    
        MapPhysics.disposeShapes();

}
        
    /**
     * Creates one Enemy, names it by its type so releaseZombie and spawnReleasedEnemies can pick
     * matching frames later, and registers it both in enemies and on the stage. A brain cooldown
     * is applied only for the types "cerebro" and "cacerola"; the enemy field is overwritten on
     * every call.
     */
    private void spawnEnemy(World pWorld, Player pPlayer, CollisionListener pListener, Vector2 pPosition, boolean pFlip, float pLeft, float pRight, String pDirection, TextureRegion[] pFrames,
                            boolean isTimed, String pType, float pSpeed, int[] pFrameLengths, boolean isSpecial) {

        enemy = new Enemy(assets, stage, pWorld, pPlayer, pListener, pPosition, pLeft, pRight, pDirection, pFrames, isTimed, pSpeed, pFrameLengths, isSpecial, pType);
        enemy.setName(pType);

        if (pType.equals("cerebro")) {
            enemy.setBrainCooldown(cerebroDelay);
        }
        if (pType.equals("cacerola")) {

            enemy.setBrainCooldown(cacerolaDelay);
        }
        enemies.add(enemy);
        stage.addActor(enemy);
    }


    
    /**
     * All input is ignored while the contact listener reports the player hurt. Right and left are
     * tested separately, so holding both calls moveRight and then moveLeft in the same frame.
     */
    private void handleInput() {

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

            // A shot fires only when the player is not already shooting, and the alternate press
            // is cleared first so one press gives one shot and one sound.
            if (controls.isJumpAltPressed() && !player.shooting) {
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * A hurt player is paused and set dying on every frame, but a life is taken and the screen
     * replaced only once player.dead turns true. With no lives left the game over screen follows,
     * otherwise a fresh instance of this level. Both paths dispose this screen here, and render
     * checks the disposed flag right after this call and returns.
     */
    private void checkGameOver() {

        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);

            if (player.dead) {

                player.loseLife();

                if (player.getLives() == 0) { //** Lives are over! Send Game Over screen...

                    // Resets the static lives count on Player so the next screen does not
                    // start with this level's value.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    dispose();

                    // The list is cleared only after dispose has destroyed each enemy's body
                    // through it.
                    if (enemies.size() > 0) enemies.clear();

                    game.setScreen(new GameOverScreen(game));

                } else { //** Restart level...
                    if (calabazaMusic.isPlaying())  {
                        calabazaMusic.stop();
                    }
                    stopMusic();
                    dispose();

                    if (enemies.size() > 0) enemies.clear();

                    // The new instance's constructor resets ZombieActor.groupIndex and reloads
                    // the music that stopMusic unloaded.
                    game.setScreen(new ZombieLevel22Screen(game)); //* Restart level!      
                }
            } 
        }
    }
    
    /**
     * The four sheets must already be loaded in the AssetManager, since get throws for an unloaded
     * asset. Linear filtering smooths the sprites when the StretchViewport scales them.
     */
    private void loadTextures() {

        zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        zombieSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        platformSheet = assets.get("gfx/plataformas/spritesheet.png", Texture.class);

        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        zombieSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        platformSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        bundle  = assets.get("location/bundle", I18NBundle.class);

        chicaFrameB = new TextureRegion(zombieSheet, 0, 533, 128, 128); //** chica parada de espaldas
        // Regions 256 pixels wide span two 128-pixel cells of the sheet, while the 128-pixel
        // regions cover one.
        chicaRunFrame = new TextureRegion(zombieSheet, 0, 533, 256, 128);

        chicoFrameB = new TextureRegion(zombieSheet, 0, 405, 128, 128);
        chicaFrame = new TextureRegion(zombieSheet, 0, 405, 256, 128);

        tornilloFrame = new TextureRegion(zombieSheet2, 0, 640, 128, 128);
        tornilloFrameWide = new TextureRegion(zombieSheet2, 0, 640, 256, 128);

        zombieRunFrameA = new TextureRegion(zombieSheet2, 256, 640, 128, 128);
        cerebroFrameWide = new TextureRegion(zombieSheet2, 256, 640, 256, 128);

        ninjaFrameB = new TextureRegion(zombieSheet, 0, 661, 128, 128);

        chicoFrame = new TextureRegion(zombieSheet, 128, 661, 128, 128); 
        cerebroFrame = new TextureRegion(zombieSheet2, 0, 768, 128, 128);
        cerebroRunFrame = new TextureRegion(zombieSheet2, 128, 768, 128, 128);

    }

    /**
     * The StretchViewport maps an 800 by 928 virtual area onto any window size by stretching
     * rather than letterboxing; BackKeyStage receives this screen.
     */
    private void initStage() {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));

        stage = new BackKeyStage(this, new StretchViewport(800f, 928f));         
        
    }
    
        private void spawnCerebros() {

        cerebroAnimFrames[0] = 6; //** first frame group: 6 frames
        cerebroAnimFrames[1] = 12;
        cerebroAnimFrames[2] = 8; 

        TextureRegion cerebroRunFrameA = new TextureRegion(zombieSheet2, 0, 256, 1024, 171);
        TextureRegion cerebroRunFrameB = new TextureRegion(zombieSheet2, 0, 427, 1024, 85);
        TextureRegion cerebroRunFrameC = new TextureRegion(zombieSheet2, 0, 512, 1024, 128);
        TextureRegion cerebroRunFrameD = new TextureRegion(zombieSheet2, 512, 640, 150, 128);
        TextureRegion cerebroRunFrameE = new TextureRegion(zombieSheet2, 672, 640, 114, 128);

        cerebroFrames[0] = cerebroRunFrameA;
        cerebroFrames[1] = cerebroRunFrameB;
        cerebroFrames[2] = cerebroRunFrameC;
        cerebroFrames[3] = cerebroRunFrameD;
        cerebroFrames[4] = cerebroRunFrameE;

                // Only map objects named zombiecerebro1 on the crearzombies layer are used. Map x
                // and y are pixels; a small offset is added and the sum divided by
                // ZombieGame.pixelsPerUnit to get world units, so with a factor of 100 an x of 186
                // gives 2.0.
                for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (obj.getName().equals("zombiecerebro1")) { //* Create cerebro 1

                float xPos = (Float) obj.getProperties().get("x") + 14;
                float posX = xPos / ZombieGame.pixelsPerUnit;
                float yPos = (Float) obj.getProperties().get("y") + 6;
                float posY = yPos / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                        // Set before spawnEnemy, which reads it for the "cerebro" type.
                        cerebroDelay = 150;
                spawnEnemy(physicsWorld, player, contactListener, spawnPosition, false, 0, 0, "izquierda", cerebroFrames, false, "cerebro", 1.5f, cerebroAnimFrames, false);
                // After the enemy is created, the spawn point's y is replaced by startY, so the
                // coffin later placed at this point sits at the player's start height.
                spawnPosition.y = startY;
                spawnPoints.add(spawnPosition);
            }
        }
    }


    private void spawnPlatforms() {

                  // Both named platforms get identical parameters apart from their map position;
                  // each is added to the stage, and the platform field keeps whichever is created
                  // last in map order.
                  for (MapObject obj : tiledMap.getLayers().get("crearplataformas").getObjects()) {

            if (obj.getName().equals("plataforma1")) { //* Create MOVING PLATFORM 1

                float xPos = (Float) obj.getProperties().get("x") + 14;
                float posX = xPos / ZombieGame.pixelsPerUnit;
                float yPos = (Float) obj.getProperties().get("y") + 5;
                float posY = yPos / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(posX, posY);               
                platform = new MovingPlatform(physicsWorld, platformPosition, 5.7f, posY, 1.6f, .32f, "arriba", platformRegion, contactListener, .5f, false);
                stage.addActor(platform);
            }
             if (obj.getName().equals("plataforma2")) { //* Create MOVING PLATFORM 2

                float xPos = (Float) obj.getProperties().get("x") + 14;
                float posX = xPos / ZombieGame.pixelsPerUnit;
                float yPos = (Float) obj.getProperties().get("y") + 5;
                float posY = yPos / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(posX, posY);               
                platform = new MovingPlatform(physicsWorld, platformPosition, 5.7f, posY, 1.6f, .32f, "arriba", platformRegion, contactListener, .5f, false);
                stage.addActor(platform);
            }
        }

        
    }
    
    private void spawnCoffins() {
        // Called every frame of the coffin phase from checkLevelTransition. With all five named
        // map enemies present there are five spawn points and so five coffins, which is the count
        // coffinsFreed must reach; fewer spawn points mean fewer coffins.
        if (currentCoffin == null) {
            elapsedFrames = 0;
            for (Vector2 respawn : spawnPoints) {

                currentCoffin = new Coffin(coffinName, physicsWorld, respawn, ataudFrame, ataudFrameLeft, assets);
                currentCoffin.setName(coffinName);

                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        // Runs on every call, so hit coffins keep being processed after the spawning step is
        // skipped.
        updateCoffins();
    }
    
    /**
     * spawnChicos must run before spawnChicas, since it fills chicoAnimFrames, which the chica
     * enemies reuse.
     */
    private void spawnObjects() {

        spawnChicos();
        spawnChicas();
        spawnCerebros();  
    }

private void spawnChicas() {

        TextureRegion chicaRunFrameA = new TextureRegion(zombieSheet, 0, 206, 1024, 71);
        TextureRegion chicaRunFrameB = new TextureRegion(zombieSheet, 0, 277, 1024, 128);

        chicaFrames[0] = chicaRunFrameA;
        chicaFrames[1] = chicaRunFrameB;

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {

            // The first chica gets bounds of 0.6 and its own x with direction "izquierda"; the
            // second gets its own x and 7.36 with "derecha", and a flip flag that spawnEnemy does
            // not pass on.
            if (obj.getName().equals("zombiechica1")) { //* Create chica 1

                float xPos = (Float) obj.getProperties().get("x") + 14;
                float posX = xPos / ZombieGame.pixelsPerUnit;
                float yPos = (Float) obj.getProperties().get("y") + 5;
                float posY = yPos / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);

                spawnEnemy(physicsWorld, player, contactListener, spawnPosition, false, .6f, posX, "izquierda", chicaFrames, false, "chica", 1.5f, chicoAnimFrames, false);
                spawnPoints.add(spawnPosition);

            }

            if (obj.getName().equals("zombiechica2")) { //* Create zombie chica 2

                // This object uses offsets of 16 and 1 pixels, unlike the 14 and 5 used for the
                // first chica.
                float xPos = (Float) obj.getProperties().get("x") + 16;
                float posX = xPos / ZombieGame.pixelsPerUnit;
                float yPos = (Float) obj.getProperties().get("y") + 1;
                float posY = yPos / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                spawnEnemy(physicsWorld, player, contactListener, spawnPosition, true, posX, 7.36f, "derecha", chicaFrames, false, "chica", 1.5f, chicoAnimFrames, false);
                spawnPoints.add(spawnPosition);

            }
        }
   }

    //** fixed-step physics update (1/60 s), frame time capped at 0.25 s
    private void stepPhysics() {
        float deltaTime = Gdx.graphics.getDeltaTime();
        frameAccumulator += Math.min(deltaTime, 0.25f);
        // Whole 1/60 s steps run until less than one step remains in the accumulator. For
        // example, a 0.04 s frame adds 0.04; two steps use 0.0333 and 0.0067 carries over. A 1 s
        // stall adds only 0.25.
        while (frameAccumulator >= 1 / 60f) {
            frameAccumulator -= 1 / 60f;
            // Each step uses 6 velocity and 2 position iterations; leftover time is not
            // interpolated into drawing but only carried to the next frame.
            physicsWorld.step(1 / 60f, 6, 2);
        }
    }

        /**
         * Besides the player, builds regions used elsewhere: the coffin frames for spawnCoffins,
         * the wide region for the Boss and platformRegion for spawnPlatforms, so it must run
         * before those.
         */
        private void createPlayer() {

        player = null;

        TextureRegion ninjaIdle = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion ninjaRunRangedFrame = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion ninjaRunRangedPunchFrame = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion ninjaDeathFrame = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion ninjaJumpFrame = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion ninjaJumpPunchFrame = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        ataudFrameWide = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        ataudFrame = new TextureRegion(ninjaSheet, 0, 448, 64, 64); //** para recoger ataudes
        ataudFrameLeft = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        platformRegion = new TextureRegion(platformSheet, 0, 32, 160, 32); //** plataforma seca

        playerFrames = new TextureRegion[7];
        playerFrames[0] = ninjaDeathFrame;
        playerFrames[1] = ninjaIdle;
        playerFrames[2] = ninjaRunRangedFrame;
        playerFrames[3] = ninjaRunRangedPunchFrame;
        playerFrames[4] = ninjaJumpPunchFrame;
        playerFrames[6] = ninjaJumpFrame;

        // The player starts 0.7 world units from the left at startY; keepInBounds wraps x between
        // 0 and 8.
        Vector2 spawnPos = new Vector2(0.7f, startY);

            player = new Player(physicsWorld, contactListener, stage, playerFrames, spawnPos, true, controls, false, assets);

        //** add player to stage as actor
        stage.addActor(player);
        
    }

        private void initWorld() {
            // The controls are created with the score saved by Hud.loadScore.
            controls = new Hud(stage, assets, levelTitle, Hud.loadScore(), ninjaSheet);

            mapLoader = new TmxMapLoader();
            tiledMap = mapLoader.load(mapPath);
            // With its default unit scale of 1 the renderer draws the map in map pixels, the same
            // units as the stage's 800 by 928 viewport, while physics bodies use pixels divided by
            // pixelsPerUnit.
            mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

            hudMatrix = new Matrix4(stage.getCamera().combined);
            hudMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);

            //debug
            debugRenderer = new Box2DDebugRenderer();
            debugRenderer.SHAPE_STATIC.set(1f, 0, 0, 1);

            // Gravity is -10 on y and sleeping bodies are allowed; the contact listener is
            // attached before any body exists, so every contact passes through it.
            physicsWorld = new World(new Vector2(0, -10), true);
            contactListener = new CollisionListener();
            physicsWorld.setContactListener(contactListener);

        }

private void spawnChicos() {

        chicoAnimFrames[0] = 15; //** first frame group: 15 frames
        chicoAnimFrames[1] = 10;

        TextureRegion zombieRunFrameA = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion zombieRunFrameB = new TextureRegion(zombieSheet, 0, 82, 1024, 124);

        chicoFrames[0] = zombieRunFrameA;
        chicoFrames[1] = zombieRunFrameB;

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (obj.getName().equals("zombiechico1")) { //* Create zombie chico 1

                float xPos = (Float) obj.getProperties().get("x") + 14;
                float posX = xPos / ZombieGame.pixelsPerUnit;
                float yPos = (Float) obj.getProperties().get("y") + 5;
                float posY = yPos / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);

                spawnEnemy(physicsWorld, player, contactListener, spawnPosition, false, .6f, posX, "izquierda", chicoFrames, false, "chico", 1.5f, chicoAnimFrames, false);
                spawnPoints.add(spawnPosition);

            }

            if (obj.getName().equals("zombiechico2")) { //* Create zombie chico 2

                // The second chico uses offsets of 16 pixels on both axes, unlike the 14 and 5 of
                // the first.
                float xPos = (Float) obj.getProperties().get("x") + 16;
                float posX = xPos / ZombieGame.pixelsPerUnit;
                float yPos = (Float) obj.getProperties().get("y") + 16;
                float posY = yPos / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                spawnEnemy(physicsWorld, player, contactListener, spawnPosition, true, posX, 7.36f, "derecha", chicoFrames, false, "chico", 1.5f, chicoAnimFrames, false);
                spawnPoints.add(spawnPosition);

            }
        }
    }

    //** wraps the player and the first fallen enemy back into the playfield
    private void keepInBounds() {
        // A fall below y 1.4 puts the player back at y 8.5 with a small downward speed, keeping
        // horizontal speed. Leaving past the left edge moves it to x 8, and passing x 8 moves it
        // to 0.
        if (player.getBodyY() < 1.4f) {
            Vector2 position = player.getBody().getPosition();
            position.y = 8.5f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        if (player.getBodyX() < 0) {
            Vector2 position = player.getBody().getPosition();
            position.x = 8f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > 8f) {
            Vector2 position = player.getBody().getPosition();
            position.x = 0;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        // The break means only the first enemy found below 1.4 is moved in this frame; any other
        // fallen enemies are handled on later frames.
        for (Enemy entry : enemies) {
            Vector2 position = entry.getBody().getPosition();
            if (position.y < 1.4f) {
                position.y = 8.5f;
                entry.getBody().setTransform(position.x, position.y, 0);
                entry.getBody().setLinearVelocity(entry.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    private void loadSounds() {
        // Each asset is loaded only when missing, and finishLoading blocks until it is ready, so
        // the get calls below never meet an unloaded asset, including after stopMusic has unloaded
        // the boss track.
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
    
        // Both music tracks loop; show starts the level track and spawnBoss starts the boss track.
        levelMusic =  assets.get("sounds/music/level.ogg", Music.class);
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }
    
    private void removeDeadActors() {

        Array<Actor> stageActors = stage.getActors();
        for (Actor actor : stageActors) {
            // A projectile whose checkBounds returns true loses its body now, while its actor is
            // removed through an action on the next stage.act, so the actor array is not changed
            // during this loop.
            if (actor instanceof Projectile && (((Projectile) actor).checkBounds())) {                  
                //* if the projectile was destroyed, remove it from the world
                ((Projectile) actor).removeBody();
                actor.addAction(Actions.removeActor()); 
            }
        }
    }

    /**
     * Revives at most one clone per frame: the first that is revived and not finished has its body
     * removed and is replaced at that position by a timed, free-moving Enemy of the same type.
     * Clones passed over before it get finished reset to false. The match is removed from
     * releasedList after the loop, so the list is never changed while being iterated.
     */
    public void spawnReleasedEnemies() {
        ZombieActor removal = null;
        for (ZombieActor zombieActor : releasedList) {

            if (zombieActor.revived && !zombieActor.finished) {

                Vector2 zombiePos = zombieActor.getBody().getPosition();
                zombieActor.removeBody();
                zombieActor.remove();

                if (zombieActor.getName().compareTo("chica") == 0) {
                    lastSpawnType = "chica";
                    // A revived chica gets speed 0 and the special flag true, while the other
                    // types get speed 1 and false.
                    enemy = new Enemy(assets, stage, physicsWorld, player, contactListener, zombiePos, 0f, 0f, "movimientolibre", chicaFrames, true, 0f, 
                    chicoAnimFrames, true, lastSpawnType); //**chica movimiento libre
                    enemy.setName("chica");
                }
                else if (zombieActor.getName().compareTo("chico") == 0) {
                    lastSpawnType = "chico";
                    enemy = new Enemy(assets, stage, physicsWorld, player, contactListener, zombiePos, 0, 0, "movimientolibre", chicoFrames, true, 1f, 
                    chicoAnimFrames, false, lastSpawnType); //** chico movimiento libre
                    enemy.setName("chico");
                }
                 else if (zombieActor.getName().compareTo("tornillos") == 0) {
                    lastSpawnType = "tornillos";
                    enemy = new Enemy(assets, stage, physicsWorld, player, contactListener, zombiePos, 0, 0, "movimientolibre", tornilloFrames, true, 1f, 
                    tornilloAnimFrames, false, lastSpawnType); //** tornillos movimiento libre
                    enemy.setName("tornillos");
                }
                else if (zombieActor.getName().compareTo("cerebro") == 0) {
                    lastSpawnType = "cerebro";
                    enemy = new Enemy(assets, stage, physicsWorld, player, contactListener, zombiePos, 0, 0, "movimientolibre", cerebroFrames, true, 1f, 
                    cerebroAnimFrames, false, lastSpawnType); //**cerebro movimiento libre
                    enemy.setName("cerebro");
                    int cerebroTime = 150;
                    // The random roll picks the cooldown: 1 gives 150, 2 gives 200, 3 gives 250,
                    // and any other value keeps 150.
                    int move = enemy.randomInt(1, 3);
                     switch(move) {
                        case 1: 
                            cerebroTime = 150;
                            break;
                        case 2:
                            cerebroTime = 200;
                            break;
                        case 3:
                            cerebroTime = 250;
                            break;
                    }
                    enemy.setBrainCooldown(cerebroTime);
                } 

                    enemies.add(enemy);
                    stage.addActor(enemy);
                  removal = zombieActor;
                  break;
            } else zombieActor.finished = false;
        }   
        if (removal != null) releasedList.remove(removal);   
    }

    /**
     * This screen calls dispose itself before switching screens. Actors are queued for removal
     * and the stage is disposed. The score is saved only on Android.
     */
    @Override
    public void dispose() {

        super.dispose();
        controls.dispose();

        mapLoader = null;
        if (tiledMap != null) tiledMap.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        // Bodies are removed while physicsWorld still exists; the world itself is disposed only
        // further down, after them.
        if (player != null) player.destroyBody();
        if (boss != null) boss.removeBody();
        if (platform != null) platform.removeBody();
        
        for (Enemy entry : enemies) {
        entry.destroyBody();
    } 
    
        for (Coffin coffin : coffins) {
            coffin.destroy();
    }
    
        if (hud != null) hud.destroy();
        
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());                       
        }
        stage.dispose();
        physicsWorld.dispose();
        if (debugRenderer != null) debugRenderer.dispose();
        if (uiSkin != null) uiSkin.dispose();

        switch(Gdx.app.getType()) {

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

    public void checkLevelTransition() {

        //** remove the first released zombie that was hit by a shot
        ZombieActor removal = null;
            for (ZombieActor past : releasedList) {
                // A clone flagged pendingRemoval is destroyed and marked finished; only one that
                // was also hit by pang is removed from the stage, and the loop stops at the first
                // such clone.
                if (past.pendingRemoval) {
                    past.destroy();
                    past.finished = true;

                    if (past.hitByPang) {
                    past.removeBody();
                    past.addAction(Actions.removeActor());
                         removal = past;
                        break;
                    }
                }
        }   
        if (removal != null) releasedList.remove(removal);
      
        // Once groupIndex reaches maxCoffins, the boss is removed and the coffin phase starts,
        // with spawnCoffins resetting the clock.
        if (ZombieActor.groupIndex == maxCoffins) {

            if  (boss != null) {
            boss.removeBody();
            boss.addAction(Actions.removeActor());
            boss = null;

            if (calabazaMusic.isPlaying()) {
                calabazaMusic.stop();
            }
        }
            spawnCoffins();
            // The level ends when more than 1500 frames have passed since spawnCoffins reset the
            // counter, or when all five coffins are freed. Both music tracks are stopped and the
            // screen disposed before the next screen is set, and render then returns on the
            // disposed flag.
            if ((elapsedFrames > scoreGoal || coffinsFreed == maxCoffins) && !levelFinished) { //** time is up or all coffins opened: level finished

                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }

                        if (levelMusic.isPlaying()) {
                            levelMusic.stop();
                }

                        dispose();

                        if (enemies.size() > 0) enemies.clear();

                    // Saved progress is raised to 22 only when it is not already higher: a stored
                    // 20 becomes 22, a stored 25 stays. Both branches open the same story screen
                    // leading to level23_1.
                    if (ZombieGame.services.getScore() <= levelNumber) {
                            ZombieGame.services.setScore(levelNumber);
               //** Level 23 starts off with a cutscene...
               game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelName));
            } else {
               //** level has been completed before
               game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelName));

            }
        }
        }
             
    }
    
    private void spawnBoss() {
        // The boss appears after more than 3450 frames and only outside the coffin phase;
        // bossSpawned limits this to one boss per level instance.
        if (!bossSpawned && elapsedFrames > bossSpawnScore && (ZombieActor.groupIndex != maxCoffins)) {
          
            // The contains check uses identity comparison, so it only finds this exact Boss
            // instance on the stage.
            if (!stage.getActors().contains(boss, true)) {
                // The boss is placed at a tenth of ZombieGame.widthUnit across and y 7.8, and the
                // boss track starts with it.
                Vector2 bossPosition = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
                boss = new Boss(physicsWorld, contactListener, bossPosition, ataudFrameWide, assets, player);
                stage.addActor(boss);

                bossSpawned = true;
                calabazaMusic.play();
            }
        }
        
    }

	@Override
        public void render(float deltaTime) {

		// Order per frame: count, input, fixed physics steps, actor updates, then the map drawn
		// before the stage so actors appear over tiles. checkGameOver and checkLevelTransition may
		// dispose this screen, so the disposed flag is checked right after each before anything
		// touches the freed world.
		super.render(deltaTime);
                elapsedFrames ++;

                handleInput();
		stepPhysics();

                stage.act();
		mapRenderer.setView((OrthographicCamera) stage.getCamera());
                mapRenderer.render();
                stage.draw();        
        
                checkGameOver();
                if (disposed) return;
                keepInBounds();
                // While the player is dying, releasing, reviving, boss spawning and projectile
                // cleanup all pause.
                if (!player.isDying()) {
                    releaseZombie();
                    checkLevelTransition();
                    if (disposed) return;

                    spawnReleasedEnemies();
                    spawnBoss();
                    removeDeadActors();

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

        public void releaseZombie() {
        // zIterate is the same list, not a copy, so the break right after enemies.remove is what
        // keeps the for-each from throwing ConcurrentModificationException. At most one disabled
        // enemy is converted per frame.
        java.util.LinkedList<Enemy> zIterate = enemies;
        for (Enemy enemy : zIterate) {

                if (enemy.disabled) {

                    // The enemy's body is destroyed and its actor queued for removal, and a
                    // ZombieActor clone is built at its position with frames chosen by the enemy's
                    // name.
                    Vector2 enemyPosition = enemy.getBody().getPosition();
                    enemy.destroyBody();
                    enemy.addAction(Actions.removeActor());

                    //**  Revive the enemy again what we deleted.. just that now it is a clone...!

                    if (enemy.getName().compareTo("chica") == 0) {

                        releasedEnemy = new ZombieActor(physicsWorld, contactListener, enemyPosition, chicaFrameB, chicaRunFrame, chicoFrame, assets, spawnSpeed, 1.5f);
                        releasedEnemy.setName("chica");
                    } else if (enemy.getName().compareTo("chico") == 0){
                        releasedEnemy = new ZombieActor(physicsWorld, contactListener, enemyPosition, chicoFrameB, chicaFrame, ninjaFrameB, assets, spawnSpeed, 1.5f);
                        releasedEnemy.setName("chico");
                }           
                else if (enemy.getName().compareTo("tornillos") == 0){
                        releasedEnemy = new ZombieActor(physicsWorld, contactListener, enemyPosition, tornilloFrame, tornilloFrameWide, cerebroFrame, assets, spawnSpeed, 1.5f);
                        releasedEnemy.setName("tornillos"); 
                }
                else if (enemy.getName().compareTo("cerebro") == 0){
                    releasedEnemy = new ZombieActor(physicsWorld, contactListener, enemyPosition, zombieRunFrameA, cerebroFrameWide, cerebroRunFrame, assets, spawnSpeed, 1.5f);
                    releasedEnemy.setName("cerebro");
                }
                    releasedList.add(releasedEnemy);
                    stage.addActor(releasedEnemy);

                   if (enemy != null) enemies.remove(enemy);

                    // Clearing disabled on all remaining enemies means any others flagged in this
                    // same frame are unflagged instead of converted.
                    for (Enemy copy : enemies) {

                        copy.disabled = false;
                    }
                    break;
                }
        }
    }

    @Override
        public void show() {
		super.show();
                // Stage input and back-key catching are set on each show, and the level track
                // starts looping.
                Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);      

        levelMusic.play();

	}

   /**
    * Inside the loop the name coffins means the current Coffin; after the loop it refers to the
    * list field again.
    */
   public void updateCoffins() {

        Coffin removal = null;

        for (Coffin coffins : coffins) {

            // A hit coffin is launched and marked caught on every call while hit stays true; once
            // it reports dead, it is destroyed, queued for removal and counted, and the break
            // frees at most one coffin per call.
            if (coffins.hit) {
                coffins.launch();
                coffins.caught = true;
                
            if (coffins.dead) {

                coffins.destroy();
                coffins.addAction(Actions.removeActor());
                   coffinsFreed++;
                removal = coffins;
                        break;
            }
       }
    }
        if (removal != null) coffins.remove(removal);

   }
}
