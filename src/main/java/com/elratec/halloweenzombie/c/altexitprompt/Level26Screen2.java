/*
 * Runs one playable libGDX screen. The constructor loads audio and textures, builds the stage, the
 * Box2D world, the tiled map and the player, places enemies from named objects in the crearzombies
 * layer and builds bodies from map layers, in an order where each step uses what the earlier ones
 * made. Each render counts a frame in tiempo, applies input, steps physics at a fixed rate, draws,
 * checks for death, wraps bodies back into the play area and swaps objects between the Enemy and
 * ZombieActor lists, at most one each way per frame. The frame counter gates the boss, and once
 * coffins appear it is reset and reused as the timeout for leaving. Every way out calls dispose
 * first, which sets levelFinished so the rest of that render is skipped.
 */
package com.elratec.halloweenzombie.c.altexitprompt;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Hud;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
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

/**
 * Screen for the first part of level 26. Enemies are placed from the "crearzombies" map layer. A
 * disabled Enemy becomes a ZombieActor, and a revived ZombieActor becomes an Enemy again. A boss
 * appears after a fixed number of frames. Once ZombieActor.groupIndex reaches
 * zombieRegistrationPos, coffins appear and the screen moves on to changeScreen.
 */
public class Level26Screen2 extends BaseScreen {

    /**
     * Attached to the world in createWorld. Its getPlayerHurt flag blocks input and starts the
     * death sequence in checkLevelEnd.
     */
    private CollisionListener cl;
    public Stage stage;
    /**
     * Taken from the game during field initialization, so it is ready before the constructor body
     * runs; every asset this screen uses goes through it.
     */
    private final AssetManager assetManager = super.game.getAssets();

    //Boss global
    public Boss boss = null;

    /**
     * Set only by dispose. render checks it after checkLevelEnd and after updateZombies, so no
     * further work runs on a released world or stage.
     */
    private boolean levelFinished = false;
    

    private Box2DDebugRenderer debugRenderer;
    private Matrix4 spriteBatchMatrix;
    private TmxMapLoader mapLoader;
    private TiledMap map;
    private OrthogonalTiledMapRenderer mapRenderer;
    private World world;
    private Texture atlas, atlas2, ninjaAtlas;

    Skin skin;

    public Player player;
    private com.elratec.halloweenzombie.control.Hud controls;
    private Hud hud;
    Music musicaNivel;
    /**
     * Live Enemy instances. launchZombie replaces a disabled one with a new ZombieActor in
     * flyingZombies, and revertZombie replaces a revived ZombieActor with a new Enemy here; each
     * swap removes the old object from one list and adds a new one to the other.
     */
    private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
    private LinkedList<ZombieActor> flyingZombies = new LinkedList<ZombieActor>();
    private Vector2 zombieSpawnPoint;
    /**
     * One point per matching object in crearzombies, filled by the add methods; spawnCoffins later
     * places one coffin on each.
     */
    private LinkedList<Vector2> spawns = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    private Sound pang;
    private float timeSeconds = 0f;
    private TextureRegion chicoRunRegion,chicoDeadRegion,chicaRegion, chicaRunRegion, chicaDeadRegion, tornillosRegion, 
    cerebroRegion, tornillosRunRegion, cerebroRunRegion, tornillosDeadRegion, cerebroDeadRegion,
    coffinRegion, coffinOpenRegion;
    private TextureRegion chicoIdleRegion;
    private TextureRegion[] chicoRegions = new TextureRegion[2];
    private TextureRegion[] chicaRegions = new TextureRegion[2];
    private TextureRegion[] tornillosRegions = new TextureRegion[2];
    private TextureRegion[] cerebroRegions = new TextureRegion[5];
    private int[] chicoFrames = new int[2];
    private int[] tornillosFrames = new int[2];
    private int[] cerebroFrames = new int[3];
    private TextureRegion[] ninjaRegions;
    boolean levelEnding = false;
    private ZombieActor flyingZombie;
    private Enemy zombie;
    private boolean bossSpawned = false;
    /**
     * A count of frames, not seconds: tiempo grows by one per render, so at 60 frames per second
     * the boss comes after about 57.5 s.
     */
    private final int bossAppearanceTimeStamp = 3450;
    /**
     * The ZombieActor.groupIndex value that removes the boss and spawns coffins. Opening this
     * many coffins also ends the level.
     */
    private final int zombieRegistrationPos = 7;
    private final float zombieSpeed = 6f;
    private final float jumpForce = 1.5f;
    private final float initPlayerPosX = 0.55f;
    private final float initPlayerPosY = 5.46f;
    private final String level = "26 1-3";
    private final String TMX = "gfx/tmx/level26/level26_1.tmx";
    private final int levelInt = 25;
    private final String returnScreen = "historialevel27";
    private final String changeScreen = "level26_2";
    private final String coffinName = "ataud";
    /**
     * Frames after the coffins appear before the screen moves on anyway. spawnCoffins resets
     * tiempo to 0 when it creates them, so 1500 frames is about 25 s at 60 frames per second.
     */
    private final int timeToChange = 1500;
    /**
     * Incremented once per render call. It first counts toward the boss, then restarts for the
     * coffin timeout.
     */
    private int tiempo = 0;
    /**
     * Incremented by updateCoffins each time it removes a dead coffin.
     */
    private int coffinsOpened = 0;

    private TextureRegion bossBarRegion;
    /**
     * Last coffin made by spawnCoffins. A non-null value means the coffins already exist, which
     * keeps spawnCoffins from making them again.
     */
    private Coffin coffin = null;
    private MovingPlatform movingPlatform = null;
    private Music musicaCalabaza;
    private String lastSpawnName = "";
    I18NBundle bundle;
    /**
     * Brain cooldown that spawnZombie gives to "cerebro" enemies; addCerebros sets it before each
     * call.
     */
    private int cerebroScore = 0;
    private int cacerolaScore = 0;
    ZombieGame game;

    
    /**
     * Unloads the pumpkin track from the asset manager and stops both music tracks. loadAudio
     * loads the track again whenever it is not loaded, so a restarted screen still has it.
     */
    final void releaseLevelAudio() {
        assetManager.unload("sounds/music/calabaza.ogg");
        if (musicaNivel.isPlaying())
            musicaNivel.stop();
        if (musicaCalabaza.isPlaying())
        	musicaCalabaza.stop();
    }

    public Level26Screen2(ZombieGame zombieGame) {
        super(zombieGame);
        this.game = zombieGame;
        // Continuous rendering keeps render running every frame, and both the frame counter tiempo
        // and the physics step depend on that.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static. Without this reset a restarted screen would begin with the count
        // the last attempt reached, which could already equal zombieRegistrationPos.
        ZombieActor.groupIndex = 0;

        // Order matters. Textures need files already in the asset manager, createWorld needs the
        // stage for its camera and control Hud, createPlayer needs the world, listener and
        // controls, enemy placement needs the map and player, and map bodies need both the map and
        // the world.
        loadAudio();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        loadSpawns();
        loadLayers();


    }
    
    private void addCerebros() {
    	// cerebroRegions gets five strips of atlas2 and cerebroFrames three counts, and every
    	// cerebro Enemy receives both arrays.
    	cerebroFrames[0] = 6;
        cerebroFrames[1] = 12;
    	cerebroFrames[2] = 8;
        
    	TextureRegion tornilloRegion1 = new TextureRegion(atlas2,0,256,1024,171);
    	TextureRegion tornilloRegion2 = new TextureRegion(atlas2,0,427,1024,85);
    	TextureRegion tornilloRegion3 = new TextureRegion(atlas2,0,512,1024,128);
    	TextureRegion tornilloRegion4 = new TextureRegion(atlas2,512,640,150,128);
    	TextureRegion tornilloRegion5 = new TextureRegion(atlas2,672,640,114,128);
    	cerebroRegions[0] = tornilloRegion1;
    	cerebroRegions[1] = tornilloRegion2;
    	cerebroRegions[2] = tornilloRegion3;
    	cerebroRegions[3] = tornilloRegion4;
    	cerebroRegions[4] = tornilloRegion5;
        

        // Each object named zombiecerebro1 or zombiecerebro2 yields one enemy and one spawn point;
        // a repeated name yields one more of each.
        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {

            if (object.getName().equals("zombiecerebro1")){
            	// Map pixels plus a fixed pixel offset, divided by ZombieGame.pixelsPerUnit, give
            	// world units. For example, if pixelsPerUnit were 100, an x of 86 would give (86 +
            	// 14) / 100 = 1.0.
            	float tempX = (((float)object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float tempY = (((float)object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
                zombieSpawnPoint = new Vector2(tempX, tempY);
                // Set before spawnZombie, which reads cerebroScore as this enemy's brain cooldown:
                // 150 for the first object and 250 for the second.
                cerebroScore = 150;
                spawnZombie(world, player, cl, zombieSpawnPoint, false, 0, 0, "izquierda", cerebroRegions, false, "cerebro", 1.5f, cerebroFrames, false);
                spawns.add(zombieSpawnPoint);
            }
            if (object.getName().equals("zombiecerebro2")){
            	float tempX = (((float)object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float tempY = (((float)object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
                zombieSpawnPoint = new Vector2(tempX, tempY);
                cerebroScore = 250;
                spawnZombie(world, player, cl, zombieSpawnPoint, true, 0, 0, "derecha", cerebroRegions, false, "cerebro", 1.5f, cerebroFrames, false);
                spawns.add(zombieSpawnPoint);
            }
        }
    }

    private void spawnCoffins() {
        // Coffins are created only once. After the loop, coffin holds the last one made, so later
        // calls go straight to updateCoffins.
        if (coffin == null) {
            // Restarts the frame counter so that timeToChange is measured from the moment the
            // coffins appear.
            tiempo = 0;
            Iterator<Vector2> it = spawns.iterator();
            while (it.hasNext()) {
                // Each coffin takes the Vector2 stored in spawns, one coffin per spawn point, in
                // list order.
                coffin = new Coffin(coffinName, world, it.next(),
                            coffinRegion, coffinOpenRegion, assetManager);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        updateCoffins();
    }

    private void loadSpawns() {
        // addChicos runs first because addChicas also passes chicoFrames, which only addChicos
        // fills.
        addChicos();
        addChicas();
        addTornillos();
        addCerebros();
    }

    private void loadLayers() {
        // Shapes are set up once, shared by every createRectangleBodies and createPolylineBodies
        // call below, and released after the last one.
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, map, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        // Of these layers, only the stops layer passes true as the last argument.
        MapPhysics.createRectangleBodies(world, map, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        // Spikes come from polylines instead of rectangles.
        MapPhysics.createPolylineBodies(world, map, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.disposeShapes();
    }

    private void addTornillos() {
        tornillosFrames[0] = 6;
        tornillosFrames[1] = 12;
        
        // Two strips of atlas2, together with the two counts in tornillosFrames, go to each
        // tornillos Enemy.
        TextureRegion tornilloRegion1 = new TextureRegion(atlas2,0,0,1024,171);
        TextureRegion tornilloRegion2 = new TextureRegion(atlas2,0,171,1024,85);
        tornillosRegions[0] = tornilloRegion1;
        tornillosRegions[1] = tornilloRegion2;

        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
   
            if (object.getName().equals("zombietornillos1")){
            	// Same pixel-to-unit conversion as the other spawns. The y offset is 5 for the
            	// first object and 1 for the second.
            	float tempX = (((float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float tempY = (((float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                zombieSpawnPoint = new Vector2(tempX, tempY);
                spawnZombie(world, player, cl, zombieSpawnPoint, false, 0, 0, "izquierda", tornillosRegions, false, "tornillos", 1.5f, tornillosFrames, false);
                spawns.add(zombieSpawnPoint);
            }
            if (object.getName().equals("zombietornillos2")){
            	float tempX = (((float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float tempY = (((float) object.getProperties().get("y")) + 1) / ZombieGame.pixelsPerUnit;
                zombieSpawnPoint = new Vector2(tempX, tempY);
                spawnZombie(world, player, cl, zombieSpawnPoint, false, 0, 0, "izquierda", tornillosRegions, false, "tornillos", 1.5f, tornillosFrames, false);
                spawns.add(zombieSpawnPoint);
            }
        }
    }

    /**
     * Only "cerebro" and "cacerola" get a cooldown here, taken from the matching field at call time.
     * The zombie field is overwritten on every call.
     */
    private void spawnZombie(World world, Player player, CollisionListener cl, Vector2 spawn,
            boolean flip, float playerImpulseX, float playerImpulseY, String direction,
            TextureRegion[] regions, boolean disabled, String type,
            float zombieSpeed, int[] zombieFrames, boolean revertChica) {
        zombie = new Enemy(assetManager, stage, world, player, cl, spawn, playerImpulseX,
                playerImpulseY, direction, regions, disabled, zombieSpeed,
                zombieFrames, revertChica, type);
        // launchZombie and revertZombie compare this name to choose textures for the swap. Only
        // chica, chico, tornillos and cerebro match a branch there.
        zombie.setName(type);
        if (type.equals("cerebro")) {
        	zombie.setBrainCooldown(cerebroScore);
        }
        if (type.equals("cacerola")) {
        	zombie.setPanCooldown(cacerolaScore);
        }
        enemies.add(zombie);
    	stage.addActor(zombie);
    }

    private void checkLevelEnd() {

        // Check game over status.
        if (cl.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead == true) {
                player.loseLife();
                // With no lives left the game goes to GameOverScreen; otherwise a new
                // Level26Screen2 restarts this part.
                if (player.getLives() == 0) {
                    // Lives go back to the starting count on game over.
                    Player.lives = ZombieGame.initialLives;
                    this.releaseLevelAudio();
                    // dispose runs before enemies is cleared because it destroys each enemy's body
                    // by walking that list. It also sets levelFinished, so render stops after this
                    // call.
                    this.dispose();
                    if (enemies.size() > 0)
                        enemies.clear();
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (musicaCalabaza.isPlaying())
                    	musicaCalabaza.stop();
                    this.releaseLevelAudio();
                    this.dispose();
                    if (enemies.size() > 0)
                        enemies.clear();
                    game.setScreen(new Level26Screen2(game));
                }
            }
        }
    }

    private void loadTextures() {
        // These textures are only fetched here, not loaded. They must already be in the asset
        // manager when the screen is built, or the get fails.
        atlas =  assetManager.get("gfx/zombisprite/spritesheet.png", Texture.class);
        atlas2 = assetManager.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        ninjaAtlas = assetManager.get("gfx/ninja/spritesheet.png", Texture.class);

        // Linear filtering smooths the sprites when the stretched viewport scales them.
        atlas.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        atlas2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaAtlas.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assetManager.get("location/bundle", I18NBundle.class);
        
        // These single-type regions are used only when launchZombie turns a disabled Enemy into a
        // ZombieActor. Each type's idle and run regions start at the same corner.
        chicaRegion = new TextureRegion(atlas,0,533,128,128);
        chicaRunRegion = new TextureRegion(atlas,0,533,256,128);
        chicoIdleRegion = new TextureRegion(atlas,0,405,128,128);
        chicoRunRegion = new TextureRegion(atlas,0,405,256,128);
        tornillosRegion = new TextureRegion(atlas2,0,640,128,128);
        tornillosRunRegion = new TextureRegion(atlas2,0,640,256,128);
        cerebroRegion = new TextureRegion(atlas2,256,640,128,128);
        cerebroRunRegion = new TextureRegion(atlas2,256,640,256,128);
        
        // Dead regions complete the idle, run and dead set that each ZombieActor receives.
        chicoDeadRegion = new TextureRegion(atlas,0,661,128,128);
        chicaDeadRegion = new TextureRegion(atlas,128,661,128,128);
        tornillosDeadRegion = new TextureRegion(atlas2,0,768,128,128);
        cerebroDeadRegion = new TextureRegion(atlas2,128,768,128,128);

    }

    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage subclass is given this screen. The 800 by 928 stretch viewport fills the
        // window whatever its aspect ratio.
        stage = new AltExitStageTwo(this, new StretchViewport(800f, 928f));
    }

    private void addChicas() {
        
        // The chica strips are paired with chicoFrames, so chica enemies animate with the counts
        // addChicos set.
        TextureRegion chicaRegion1 = new TextureRegion(atlas,0,206,1024,71);
    	TextureRegion chicaRegion2 = new TextureRegion(atlas,0,277,1024,128);
    	chicaRegions[0] = chicaRegion1;
    	chicaRegions[1] = chicaRegion2;  

        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            
            if (object.getName().equals("zombiechica1")){
            	float tempX = (((float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float tempY = (((float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                zombieSpawnPoint = new Vector2(tempX, tempY);
                spawnZombie(world, player, cl, zombieSpawnPoint, false, 0, 0, "izquierda", chicaRegions, false, "chica", 1.5f, chicoFrames, false);
                spawns.add(zombieSpawnPoint);
            }
            if (object.getName().equals("zombiechica2")){
            	float tempX = (((float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float tempY = (((float) object.getProperties().get("y")) + 1) / ZombieGame.pixelsPerUnit;
                zombieSpawnPoint = new Vector2(tempX, tempY);
                spawnZombie(world, player, cl, zombieSpawnPoint, true, 0, 0, "derecha", chicaRegions, false, "chica", 1.5f, chicoFrames, false);
                spawns.add(zombieSpawnPoint);
            }
        }
    }

    // Fixed 60 Hz physics step, frame time capped at 0.25 s
    private void stepPhysics() {
        float frameTime = Gdx.graphics.getDeltaTime();
        // The cap limits catch-up after a stall: a 1 s frame adds only 0.25 s, which is 15 steps.
        timeSeconds += Math.min(frameTime, 0.25f);
        // World steps run until less than one step of time is left in timeSeconds. Leftover time
        // stays for later frames. Example: a 0.05 s frame adds 0.05 and runs about three steps of
        // about 0.0167.
        while (timeSeconds >= 1f / 60f) {
            timeSeconds -= 1f / 60f;
            world.step(1f / 60f, 6, 2);
        }
    }

    private void createPlayer() {
        player = null;

  
        TextureRegion idleRegion = new TextureRegion(ninjaAtlas,0,192,256,64);
        TextureRegion runRegion = new TextureRegion(ninjaAtlas,0,0,768,64);
        TextureRegion jumpRegion = new TextureRegion(ninjaAtlas,0,64,512,64);
        TextureRegion fallRegion = new TextureRegion(ninjaAtlas,0,128,512,64);
        TextureRegion hitRegion = new TextureRegion(ninjaAtlas,0,576,512,64);
        TextureRegion killRegion = new TextureRegion(ninjaAtlas,0,256,64,64);
        // The boss bar and both coffin regions are cut here, so spawnBoss and spawnCoffins depend
        // on createPlayer having run.
        bossBarRegion = new TextureRegion(ninjaAtlas,64,256,192,64);
        coffinRegion = new TextureRegion(ninjaAtlas,0,448,64,64);
        coffinOpenRegion = new TextureRegion(ninjaAtlas,0,512,64,64);
        
        // Seven slots are handed to Player. Index 5 is not filled here and stays null.
        ninjaRegions = new TextureRegion[7];
        ninjaRegions[0] = idleRegion;
        ninjaRegions[1] = runRegion;
        ninjaRegions[2] = jumpRegion;
        ninjaRegions[3] = fallRegion;
        ninjaRegions[4] = killRegion;
        ninjaRegions[6] =hitRegion;

        Vector2 initPos;
        initPos = new Vector2(initPlayerPosX, initPlayerPosY);

        // The player starts at (0.55, 5.46) in world units and uses the world, contact listener,
        // stage and control Hud built earlier.
        player = new Player(world, cl, stage, ninjaRegions, initPos, true, controls, false, assetManager);
        stage.addActor(player);
    }

    private void createWorld() {
        // The control Hud is built on the stage with the level label and the saved score.
        controls = new com.elratec.halloweenzombie.control.Hud(stage, assetManager, level, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaAtlas);

        mapLoader = new TmxMapLoader();
        map = mapLoader.load(TMX);

        // The default unit scale of 1 draws the map in pixels, in the same space as the stage
        // camera passed to setView each frame.
        mapRenderer = new OrthogonalTiledMapRenderer(map);
        // A copy of the camera's combined matrix, scaled by pixelsPerUnit so that world units map
        // to pixels.
        spriteBatchMatrix = new Matrix4(stage.getCamera().combined);
        spriteBatchMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);
        debugRenderer = new Box2DDebugRenderer();
        // Static debug shapes are drawn opaque red.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        // Gravity is 10 units per second squared straight down, and true lets resting bodies
        // sleep.
        world = new World(new Vector2(0, -10f), true);
        cl = new CollisionListener();
        // Set before any body exists, so every contact in this world reaches cl.
        world.setContactListener(cl);

    }

    private void addChicos() {
    	// Two frame counts shared by chico and chica enemies.
    	chicoFrames[0] = 15;
    	chicoFrames[1] = 10;
    	
    	TextureRegion chicoRegion1 = new TextureRegion(atlas,0,0,1024,82);
    	TextureRegion chicoRegion2 = new TextureRegion(atlas,0,82,1024,124);
    	chicoRegions[0] = chicoRegion1;
    	chicoRegions[1] = chicoRegion2;

        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
        
            if (object.getName().equals("zombiechico1")){
            	float tempX = (((float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float tempY = (((float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                zombieSpawnPoint = new Vector2(tempX, tempY);
                spawnZombie(world, player, cl, zombieSpawnPoint, false, 0, 0, "izquierda", chicoRegions, false, "chico", 1.5f, chicoFrames, false);
                spawns.add(zombieSpawnPoint);
            }
            if (object.getName().equals("zombiechico2")){
            	float tempX = (((float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                // The second chico spawn uses a 16 pixel y offset, larger than any other spawn.
                float tempY = (((float) object.getProperties().get("y")) + 16) / ZombieGame.pixelsPerUnit;
                zombieSpawnPoint = new Vector2(tempX, tempY);
                spawnZombie(world, player, cl, zombieSpawnPoint, true, 0, 0, "derecha", chicoRegions, false, "chico", 1.5f, chicoFrames, false);
                spawns.add(zombieSpawnPoint);
            }
        }
    }

    private void keepPlayerInBounds() {

        Vector2 boost = Vector2.Zero;
        // Fell below the level: back to the top
        if (player.getBodyY() < 1.4f) {
            Vector2 tPos = player.getBody().getPosition();
            tPos.y = 8.5f;
            player.getBody().setTransform(tPos.x, tPos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }

        // Left edge: wrap to the right
        if (player.getBodyX() < 0f) {
            Vector2 tPos = player.getBody().getPosition();
            tPos.x = 8f;
            player.getBody().setTransform(tPos.x, tPos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        // Right edge: wrap to the left
        if (player.getBodyX() > 8f) {
            Vector2 tPos = player.getBody().getPosition();
            tPos.x = 0f;
            player.getBody().setTransform(tPos.x, tPos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        
        //zombies
        for (Enemy enemy : enemies) {
            Vector2 zPos = enemy.getBody().getPosition();

            if (zPos.y < 1.4f) {
                zPos.y = 8.5f;
                enemy.getBody().setTransform(zPos.x, zPos.y, 0);
                // Enemies fall back in faster, at -1.5, than the player's -0.6.
                enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    private void loadAudio() {

        // Each missing asset is queued, and finishLoading blocks until it is ready, so every get
        // below finds its asset loaded.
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

        // pang plays the shot.ogg sound.
        pang = assetManager.get("sounds/sfx/shot.ogg", Sound.class);
        musicaNivel = assetManager.get("sounds/music/level.ogg", Music.class);
        // Both music tracks loop until something stops them.
        musicaNivel.setLooping(true);
        musicaCalabaza = assetManager.get("sounds/music/calabaza.ogg", Music.class);
        musicaCalabaza.setLooping(true);
    }

    private void removeDeadActors() {
        // A projectile that reports out of bounds loses its body at once, but leaves the stage
        // only when its removeActor action runs in the next stage.act.
        Iterator<Actor> it = stage.getActors().iterator();
        while (it.hasNext()) {
            Actor a = it.next();
            if (a instanceof Projectile) {
                if (((Projectile) a).checkBounds()) {
                    ((Projectile) a).removeBody();
                    a.addAction(Actions.removeActor());
                }
            }
        }
    }
    
    private void spawnBoss() {
    	
        // The boss appears once, after bossAppearanceTimeStamp frames, and not at all if
        // groupIndex has already reached zombieRegistrationPos. The identity contains check also
        // blocks a second boss while one is on the stage.
        if (!bossSpawned && tiempo > bossAppearanceTimeStamp) { 
            if (ZombieActor.groupIndex != zombieRegistrationPos) {
            	if (!stage.getActors().contains(boss, true)) {
            		// The boss is placed at one tenth of ZombieGame.widthUnit across, at y 7.8.
            		Vector2 vct = new Vector2((ZombieGame.widthUnit / 10f), 7.8f);
            		boss = new Boss(world, cl, vct, bossBarRegion, assetManager, player);
            		stage.addActor(boss);
            		bossSpawned = true;
            		// The pumpkin track plays until updateZombies removes the boss, the screen
            		// moves on, or releaseLevelAudio stops it.
            		musicaCalabaza.play();
            	}
            }
        }
    }

    public void handleInput() {
        // There is no movement or shooting while the contact listener reports the player hurt.
        if (!cl.getPlayerHurt()) {
            if (controls.isRightHeld())
                player.moveRight();
            if (controls.isLeftHeld() )
                player.moveLeft();
            if (controls.isJumpPressed())
                player.jump();

            // The pending shot flag is cleared only when a shot fires, so a press made while
            // player.shooting is true is not consumed here.
            if (controls.isJumpAltPressed()) {
                if (!player.shooting) {
                    controls.clearJumpAltPressed();
                    player.shoot();
                    pang.play();
                }
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        mapLoader = null;
        if (map != null) map.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        // Player, boss, platform, enemy and coffin bodies are all released before world.dispose
        // below.
        if (player != null) player.destroyBody();
        if (boss != null) boss.removeBody();
        if (movingPlatform != null) movingPlatform.removeBody();
        Iterator<Enemy> it = enemies.iterator();
        while (it.hasNext()) {
        	it.next().destroyBody();
        }
        Iterator<Coffin> it2 = coffins.iterator();
        while (it2.hasNext()) {
        	it2.next().destroy();
        }
        if (hud != null) hud.destroy();
        if (world != null) world.dispose();
        if (debugRenderer != null) debugRenderer.dispose();
        if (skin != null) skin.dispose();
        // render checks this flag and returns right after the call that led here.
        levelFinished = true;

        // Each remaining actor gets a removeActor action before the stage itself is disposed.
        for (Actor a : stage.getActors()) {
            a.addAction(Actions.removeActor());
        }
        stage.dispose();


        // The current score is sent to the game services only on Android.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.submitScore(com.elratec.halloweenzombie.control.Hud.getScore());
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
    public void render(float delta) {
        super.render(delta);
        // tiempo counts render calls, not elapsed time, so the boss and coffin timings depend on
        // the frame rate.
        tiempo++;

        handleInput();
        stepPhysics();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        // checkLevelEnd may dispose the screen. Returning on levelFinished keeps the rest of the
        // frame away from released bodies and the disposed stage.
        checkLevelEnd();
        if (levelFinished)
            return;
        keepPlayerInBounds();

        // Enemy swaps, coffin handling and the boss check all pause while the player is dying.
        if (!player.isDying()) {
        	launchZombie();
            updateZombies();
            // updateZombies may also dispose the screen when it moves on to changeScreen.
            if (levelFinished)
                return;
            revertZombie();
            spawnBoss();
        }

        // This runs every frame, including while the player is dying.
        removeDeadActors();
    }

    @Override
    public void resize(int width, int height) {
        // Only the screen size is set on the viewport.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }
    
    public void updateZombies() {
    	// At most one ZombieActor is removed per frame: the first one that is both pendingRemoval
    	// and hitByPang.
    	Iterator<ZombieActor> it = flyingZombies.iterator();
        ZombieActor zombie = null;
        while (it.hasNext()) {
        	ZombieActor next = it.next();
            // A pendingRemoval zombie not hit by pang is destroyed and marked finished but stays
            // in flyingZombies; revertZombie clears finished on its next pass.
            if (next.pendingRemoval) {
                next.destroy();
                next.finished = true;
                if (next.hitByPang) {
                    next.removeBody();
                    next.addAction(Actions.removeActor());
                    zombie = next;
                    // The break ends iteration before the list changes, and the removal itself
                    // happens after the loop.
                    break;
                }
            }       
        }
        if (zombie != null) {
        	flyingZombies.remove(zombie);
        }
        // Once groupIndex reaches zombieRegistrationPos, this block runs every frame. The boss is
        // removed the first time, the coffins are created once, and they are updated each frame
        // after that.
        if (ZombieActor.groupIndex == zombieRegistrationPos) {
            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if (musicaCalabaza.isPlaying())
                	musicaCalabaza.stop();
            }
            spawnCoffins();
            // Leaving needs either more than timeToChange frames since the coffins appeared or an
            // opened count equal to zombieRegistrationPos. With timeToChange at 1500, the 1501st
            // frame after creation triggers it.
            if ((tiempo > timeToChange || coffinsOpened == zombieRegistrationPos) && !levelEnding) {
                if (musicaCalabaza.isPlaying())
                	musicaCalabaza.stop();
            	if (musicaNivel.isPlaying())
            		musicaNivel.stop();
                // As in checkLevelEnd, dispose comes before enemies is cleared so that the enemy
                // bodies are destroyed.
                this.dispose();
                if (enemies.size() > 0)
                	enemies.clear();
                // LoadingScreen is given changeScreen as the name of what to load next.
                game.setScreen(new LoadingScreen(game, changeScreen));
            }
        }      
    }

    @Override
    public void show() {
        super.show();
        // The stage receives input, and the back key is caught instead of being passed on to the
        // system.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        musicaNivel.play();
    }

    public void launchZombie() {
    	// At most one disabled Enemy per frame becomes a ZombieActor at the same body position,
    	// with textures chosen by the enemy's name.
    	Iterator<Enemy> it = enemies.iterator();
        while (it.hasNext()) {
        	Enemy zombie = it.next();
            if (zombie.disabled) {
                Vector2 position = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());
                if (zombie.getName().compareTo("chica") == 0) {
                	flyingZombie = new ZombieActor(world, cl, position, chicaRegion, 
                			chicaRunRegion, chicaDeadRegion, assetManager,
                            zombieSpeed, jumpForce);
                	flyingZombie.setName("chica");
                } else if (zombie.getName().compareTo("chico") == 0) {
                	flyingZombie = new ZombieActor(world, cl, position, chicoIdleRegion
                			, chicoRunRegion, chicoDeadRegion, assetManager,
                            zombieSpeed, jumpForce);
                	flyingZombie.setName("chico");
                } else if (zombie.getName().compareTo("tornillos") == 0) {
                	flyingZombie = new ZombieActor(world, cl, position, tornillosRegion
                			, tornillosRunRegion, tornillosDeadRegion, assetManager,
                            zombieSpeed, jumpForce);
                	flyingZombie.setName("tornillos");
                }  else if (zombie.getName().compareTo("cerebro") == 0) {
                    flyingZombie = new ZombieActor(world, cl, position, cerebroRegion
                    		, cerebroRunRegion, cerebroDeadRegion, assetManager,
                            zombieSpeed, jumpForce);
                    flyingZombie.setName("cerebro");
                }

                flyingZombies.add(flyingZombie);
                stage.addActor(flyingZombie);
                if (zombie != null)
                	enemies.remove(zombie);
                // After a swap, every remaining enemy has disabled cleared, so another enemy
                // disabled by then is not converted on a later frame.
                Iterator<Enemy> it1 = enemies.iterator();
                while (it1.hasNext()) {
                    it1.next().disabled = false;
                }
                // The break stops the iterator after enemies.remove has changed the list; calling
                // next again would throw ConcurrentModificationException.
                break;
            }
        }
    }

    public void updateCoffins() {
    	// At most one dead coffin is handled per frame.
    	Iterator<Coffin> it = coffins.iterator();
    	Coffin coffin = null;
        while (it.hasNext()) {
        	Coffin next = it.next();
            // A hit coffin has launch called and caught set every frame until it reports dead. It
            // is then destroyed, removed from the stage and counted.
            if (next.hit) {
            	next.launch();
                next.caught = true;
                if (next.dead) {
                	next.destroy();
                	next.addAction(Actions.removeActor());
                	coffinsOpened++;
                	coffin = next;
                    break;
                }
            }       
        }
        if (coffin != null) {
        	coffins.remove(coffin);
        }
   }
    
    public void revertZombie() {   
        // At most one revived ZombieActor per frame becomes an Enemy again at the same position,
        // named and textured by its type.
        ZombieActor revertedZombie = null;
        for (ZombieActor zombie : flyingZombies) {
            // Zombies that are not revived, or that updateZombies marked finished, are skipped,
            // and their finished flag is cleared as they pass.
            if (!zombie.revived || zombie.finished) {
                zombie.finished = false;
                continue;
            }
            Vector2 pos = zombie.getBody().getPosition();
            zombie.removeBody();
            zombie.remove();
            if (zombie.getName().compareTo("chica") == 0) {
            	lastSpawnName = "chica";
                // Rebuilt enemies use the direction movimientolibre. chica gets speed 0 and
                // revertChica true, while the other types get speed 1 and revertChica false.
                this.zombie = new Enemy(assetManager, stage, world, player, cl, pos,
                        0, 0, "movimientolibre", chicaRegions,
                        true, 0, chicoFrames, true, lastSpawnName);
                this.zombie.setName("chica");
            } else if (zombie.getName().compareTo("chico") == 0) {
            	lastSpawnName = "chico";
                this.zombie = new Enemy(assetManager, stage, world, player, cl, pos,
                        0, 0, "movimientolibre", chicoRegions,
                        true, 1, chicoFrames, false, lastSpawnName);
                this.zombie.setName("chico");
            } else if (zombie.getName().compareTo("tornillos") == 0) {
            	lastSpawnName = "tornillos";
                this.zombie = new Enemy(assetManager, stage, world, player, cl, pos,
                        0, 0, "movimientolibre", tornillosRegions,
                        true, 1, tornillosFrames, false, lastSpawnName);
                this.zombie.setName("tornillos");
            } else if (zombie.getName().compareTo("cerebro") == 0) {
            	lastSpawnName = "cerebro";
                this.zombie = new Enemy(assetManager, stage, world, player, cl, pos,
                        0, 0, "movimientolibre", cerebroRegions,
                        true, 1, cerebroFrames, false, lastSpawnName);
                this.zombie.setName("cerebro");
                // randomInt(1, 3) picks the cooldown: 1 gives 150, 2 gives 200, 3 gives 250, and
                // any other value keeps 150.
                int random = this.zombie.randomInt(1, 3);
                int puntuacion = 150;
        		switch (random) {
				case 1:
					puntuacion = 150;
					break;
				case 2:
					puntuacion = 200;
					break;
				case 3:
					puntuacion = 250;
					break;
				}
        		this.zombie.setBrainCooldown(puntuacion);
            }
            enemies.add(this.zombie);
            stage.addActor(this.zombie);
            revertedZombie = zombie;
            break;
        }
        if (revertedZombie != null) {
            // The removal happens after the loop, so the for-each iteration is not disturbed while
            // it runs.
            flyingZombies.remove(revertedZombie);
        }
    }
 }
