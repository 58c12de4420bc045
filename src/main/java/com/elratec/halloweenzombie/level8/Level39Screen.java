/*
 * Runs one level: the constructor loads sounds and textures, then builds the stage, the Box2D
 * world, the player, the zombies read from the map and the static map bodies, each step using what
 * the earlier ones made. Each render call counts a frame, applies input, steps physics at a fixed
 * rate, draws the map and actors, then runs the level logic. Enemies, ZombieActors, coffins and
 * the boss move between the enemies, zombieActors and coffins lists and the stage, and the static
 * ZombieActor.groupIndex decides when the coffin phase starts. The screen ends by disposing itself
 * and switching to a game-over screen, a fresh copy of itself, or a loading screen for the next
 * level.
 */
package com.elratec.halloweenzombie.level8;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Hud;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ProjectileActor;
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

import java.util.LinkedList;

/**
 * Screen for level "39 3-5". Zombies come from named objects on the "crearzombies" map layer.
 * Disabled enemies turn into ZombieActors, and revived ZombieActors become free-moving enemies
 * again. Once ZombieActor.groupIndex reaches 6 the boss is removed and one coffin appears per
 * spawn point. The level advances on a frame limit or when 6 coffins are collected.
 */
public class Level39Screen extends BaseScreen {

    /**
     * Stage holding every actor of the level, created in createStage; render walks its actor array
     * each frame to clear spent projectiles.
     */
    public Stage stage;

    /**
     * Copy of the stage camera's combined matrix scaled by pixelsPerUnit, so world-unit
     * coordinates map to pixels; it is built once in createWorld and later camera changes do not
     * reach it.
     */
    private Matrix4 cameraMatrix;
    /**
     * Box2D debug renderer whose static-body colour is set to opaque red in createWorld.
     */
    private Box2DDebugRenderer debugRenderer;
    private TiledMap tiledMap;
    private TmxMapLoader tmxLoader;
    private OrthogonalTiledMapRenderer mapRenderer;
    /**
     * Box2D world with gravity -10 on y; every body in the level belongs to it, so dispose
     * destroys the bodies before disposing the world.
     */
    private World world;
    /**
     * On-screen controls and score display, written fully qualified because the actor package also
     * has a class named Hud.
     */
    private com.elratec.halloweenzombie.control.Hud hudControls;
    /**
     * Single contact listener shared by the world, the player, every enemy, every ZombieActor and
     * the boss; checkGameOver and handleInput poll its player-hurt flag.
     */
    private CollisionListener contactListener;
    private Hud hud;

    /**
     * Built in createPlayer before spawnAll, because every enemy and the boss receive this
     * reference at construction.
     */
    public Player player;
    /**
     * Animation strips handed to the Player constructor, in the slot order filled by createPlayer.
     */
    private TextureRegion[] platformRegions;
    /**
     * Coffin sprites for updateCoffins and the bar region passed to the Boss, all cut from the
     * ninja sheet.
     */
    private TextureRegion coffinRegion, coffinRegionAlt, ninjaBarRegion;
    private Texture zombieSheet1, zombieSheet2, zombieSheet3, zombieSheet3Bis, zombieSheet4, ninjaSheet;

    /**
     * Null until spawnBoss creates it, and null again once groupIndex reaches 6; the bossSpawned
     * flag, not this field, keeps a second boss from appearing.
     */
    public Boss boss = null;
    /**
     * Set by dispose; render checks it right after checkGameOver and updateLevelState so no logic
     * touches the disposed stage or world in the same frame.
     */
    private boolean finished = false;

    /**
     * Initialised after super(game) returns and before the constructor body, so loadSounds and
     * loadTextures can use it at once.
     */
    private final AssetManager assets = game.getAssets();
    Skin skin;
    I18NBundle bundle;

    /**
     * Live Enemy actors; convertDisabledEnemies moves at most one per call into zombieActors and
     * spawnFreedZombies adds revived ones back.
     */
    private LinkedList<Enemy> enemies = new LinkedList<>();
    /**
     * ZombieActors made from disabled enemies; they leave this list either when revived
     * (spawnFreedZombies) or when hit by pang (updateLevelState).
     */
    private LinkedList<ZombieActor> zombieActors = new LinkedList<>();
    /**
     * One entry per spawned map object, in spawnAll order; updateCoffins places one coffin on each
     * entry.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<>();
    /**
     * Coffins on screen; collectCoffin removes at most one per call.
     */
    private LinkedList<Coffin> coffins = new LinkedList<>();

    /**
     * Scratch field reused by every spawn method; each assignment is a new Vector2, so earlier
     * entries in spawnPoints keep their values.
     */
    private Vector2 spawnPoint;
    private Enemy enemy;
    private ZombieActor movingZombie;

    /**
     * Physics time not yet stepped, carried between frames by stepWorld; after stepWorld returns
     * it is always below one 1/60 s step.
     */
    private float stepAccumulator = 0f;

    //Arrays para regiones por estado
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornillosFrames = new TextureRegion[2];
    /**
     * Slots are walk, run, attack, dead and accept-hit, as filled in spawnCerebros.
     */
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    /**
     * Slots are walk, run, attack and dead, as filled in spawnMomias.
     */
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private TextureRegion[] fantasmaFrames = new TextureRegion[2];
    /**
     * Slots are walk, run and attack, as filled in spawnCalabazas.
     */
    private TextureRegion[] calabazaFrames = new TextureRegion[3];

    //Arrays para columnas por tipo
    private int[] chicoCounts = new int[2];
    private int[] tornilloCounts = new int[2];
    /**
     * Columns for the walk, run and attack strips only; the dead and accept-hit regions in
     * cerebroFrames have no entry here.
     */
    private int[] cerebroCounts = new int[3];
    private int[] cacerolaCounts = new int[3];
    private int[] momiaCounts = new int[4];
    private int[] fantasmaCounts = new int[2];
    private int[] calabazaCounts = new int[3];

    boolean gameOver = false;
    /**
     * Makes spawnBoss fire at most once per screen instance, even after boss is set back to null.
     */
    private boolean bossSpawned = false;
    /**
     * frameCount must exceed this before the boss can appear; frameCount rises by one per render
     * call.
     */
    private final int bossSpawnFrame = 3450;
    private final int requiredKills = 6;
    private final float walkSpeed = 6.0f;
    private final float zombieScale = 1.5f;
    private final float alternateSpawnXOffset = 0.7f;
    private final float playerHeight = 1.7f;


    /**
     * Level label passed to the HUD controls.
     */
    private final String levelId="39 3-5";
    /**
     * Map loaded in createWorld; it must contain the "crearzombies" object layer that each spawn
     * method reads.
     */
    private final String tmxPath = "gfx/tmx/level39/level39_3.tmx";
    /**
     * Level name given to LoadingScreen when the coffin phase ends.
     */
    private final String nextLevelName ="level39_4";
    /**
     * Name given to each Coffin and also set as its actor name.
     */
    private final String coffinName = "ataud";
    /**
     * Frames allowed in the coffin phase: frameCount is zeroed when coffins appear, so the level
     * moves on once it passes 1500 unless six coffins are collected first.
     */
    private final int timeLimit=1500;
    /**
     * Serves first as the boss delay counter and, after updateCoffins zeroes it, as the
     * coffin-phase timer.
     */
    private int frameCount=0;
    /**
     * Raised by collectCoffin; the level advances when it equals exactly 6.
     */
    private int coffinsCollected=0;

    /**
     * Null until the coffin phase; updateCoffins leaves it holding the last coffin created, and it
     * only serves as the marker that coffins already exist.
     */
    private Coffin currentCoffin = null;
    private MovingPlatform movingPlatform =null;

    private TextureRegion cacerolaRegionTall;

    Music levelMusic;
    /**
     * Type name of the last enemy rebuilt in spawnFreedZombies, passed to the Enemy constructor as
     * its type.
     */
    private String lastSpawnName="";
    private Sound shotSound;
    /**
     * Boss music, looping; started in spawnBoss and stopped when the boss is removed, the level
     * ends or the player dies.
     */
    private Music calabazaMusic;

    private ZombieGame zombieGame;
    private TextureRegion chicoRegionWide;
    private TextureRegion chicoRegionSide;
    private TextureRegion chicaRegionWide;
    private TextureRegion chicaRegion;
    private TextureRegion chicaRegionSide;
    private TextureRegion chicoRegion;
    private TextureRegion tornilloRegion;
    private TextureRegion tornilloRegionWide;
    private TextureRegion tornilloRegionSide;
    private TextureRegion cerebroRegionRight;
    private TextureRegion cerebroRegionWide;
    private TextureRegion cerebroRegionSide;
    private TextureRegion cacerolaRegion;
    private TextureRegion cacerolaRegionWide;
    private TextureRegion momiaRegion;
    private TextureRegion momiaRegionWide;
    private TextureRegion momiaRegionTall;
    private TextureRegion fantasmaRegion;
    private TextureRegion fantasmaRegionWide;
    private TextureRegion fantasmaRegionTall;
    private TextureRegion calabazaRegion;
    private TextureRegion calabazaRegionWide;
    private TextureRegion calabazaRegionTall;
    /**
     * Cooldowns read by spawnZombie for cerebro and cacerola enemies; the spawn loops set them
     * just before each call.
     */
    private int brainCooldownValue,  panCooldownValue;

    /**
     * The call order below matters: assets must be in the manager before textures are read, the
     * stage must exist before createWorld builds the HUD on it, the world, listener and HUD before
     * the player, the player before the enemies that hold it, and the map loaded in createWorld
     * before spawnAll and loadLevelObjects read its layers.
     */
    public Level39Screen(ZombieGame game){
        super(game);
        this.zombieGame=game;

        // Continuous rendering keeps render running every frame, which frameCount and the
        // fixed-step physics rely on.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static, so a restart after losing a life, which builds a new screen,
        // starts again from 0 rather than inside the coffin phase.
        ZombieActor.groupIndex=0;
        loadSounds();

        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        spawnAll();
        loadLevelObjects();
    }

    /**
     * AssetManager.get throws for an asset that is not loaded, so these sheets and the bundle must
     * already be in the manager when this screen is built. Linear filtering smooths the sprites
     * when the stretch viewport scales them. The single-cell regions built here are the still
     * images used when enemies turn into ZombieActors.
     */
    private void loadTextures() {
        zombieSheet1=assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        zombieSheet2=assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        zombieSheet3=assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        zombieSheet3Bis=assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        zombieSheet4=assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet  = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        zombieSheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        zombieSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        zombieSheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        zombieSheet4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        zombieSheet3Bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);
        // Each type gets a 128 by 128 region and a region twice as wide from the same corner; both
        // go to the ZombieActor constructor in convertDisabledEnemies.
        chicaRegion = new TextureRegion(zombieSheet1,0,533,128,128);
        chicaRegionWide = new TextureRegion(zombieSheet1,0,533,256,128);
        chicoRegion = new TextureRegion(zombieSheet1,0,405,128,128);
        chicoRegionWide = new TextureRegion(zombieSheet1,0,405,256,128);
        tornilloRegion=new TextureRegion(zombieSheet2,0,640,128,128);
        tornilloRegionWide=new TextureRegion(zombieSheet2,0,640,256,128);
        cerebroRegionRight=new TextureRegion(zombieSheet2,256,640,128,128);
        cerebroRegionWide=new TextureRegion(zombieSheet2,256,640,256,128);
        cacerolaRegion = new TextureRegion(zombieSheet3,0,762,128,128);
        cacerolaRegionWide = new TextureRegion(zombieSheet3,0,762,256,128);
        momiaRegion = new TextureRegion(zombieSheet3,256,762,128,128);
        momiaRegionWide = new TextureRegion(zombieSheet3,256,762,256,128);
        fantasmaRegion = new TextureRegion(zombieSheet4,0,785,128,128);
        fantasmaRegionWide = new TextureRegion(zombieSheet4,0,785,256,128);
        calabazaRegion = new TextureRegion(zombieSheet4,256,785,128,128);
        calabazaRegionWide = new TextureRegion(zombieSheet4,256,785,256,128);
        //Alternativas para el Alto
        chicoRegionSide = new TextureRegion(zombieSheet1,0,661,128,128);
        chicaRegionSide = new TextureRegion(zombieSheet1,128,661,128,128);
        tornilloRegionSide=new TextureRegion(zombieSheet2,0,768,128,128);
        cerebroRegionSide=new TextureRegion(zombieSheet2,128,768,128,128);
        cacerolaRegionTall = new TextureRegion(zombieSheet3,0,890,128,128);
        momiaRegionTall = new TextureRegion(zombieSheet3,128,890,128,128);
        fantasmaRegionTall = new TextureRegion(zombieSheet4,512,785,128,128);
        calabazaRegionTall = new TextureRegion(zombieSheet4,640,785,128,128);
    }

    /**
     * Builds the UI skin and the level's key-handling stage with an 800 by 928 virtual size.
     */
    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // A stretch viewport fills the whole window with the 800 by 928 area, so the aspect ratio
        // is not kept.
        stage = new Level39KeyStage(this, new StretchViewport(800, 928));

    }

    /**
     * Builds static Box2D bodies from the map, one call per tag, each passing the same tag for two
     * parameters. initShapes and disposeShapes bracket the calls, so any new createRectangleBodies
     * or createPolylineBodies call must sit between them. Only the stops tag passes true as the
     * last argument, and spikes use polylines instead of rectangles.
     */
    private void loadLevelObjects() {
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, tiledMap,ZombieGame.groundTag,ZombieGame.groundTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap,ZombieGame.leftWallTag,ZombieGame.leftWallTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap,ZombieGame.platformsTag,ZombieGame.platformsTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap,ZombieGame.ceilingTag,ZombieGame.ceilingTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap,ZombieGame.rightWallTag,ZombieGame.rightWallTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap,ZombieGame.stopsTag,ZombieGame.stopsTag,true);
        MapPhysics.createRectangleBodies(world, tiledMap,ZombieGame.columnTopStopTag,ZombieGame.columnTopStopTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap,ZombieGame.stopBubblesTag,ZombieGame.stopBubblesTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap,ZombieGame.rightColumnTag,ZombieGame.rightColumnTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap,ZombieGame.leftColumnTag,ZombieGame.leftColumnTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap,ZombieGame.ghostStopTag,ZombieGame.ghostStopTag,false);
        MapPhysics.createPolylineBodies(world,tiledMap,ZombieGame.spikesTag,ZombieGame.spikesTag,false);

        MapPhysics.disposeShapes();
    }

    /**
     * Cuts the ninja sheet into the player's strips and the coffin and boss-bar regions, then
     * builds the player and adds it to the stage.
     */
    private void createPlayer() {
        player=null;

        TextureRegion walkRegion=new TextureRegion(ninjaSheet,0,0,768,64);
        TextureRegion bulletsRegion=new TextureRegion(ninjaSheet,0,64,512,64);
        TextureRegion burstsRegion=new TextureRegion(ninjaSheet,0,128,512,64);
        TextureRegion powerRegion=new TextureRegion(ninjaSheet,0,192,256,64);
        TextureRegion chainShotsRegion=new TextureRegion(ninjaSheet,0,576,512,64);
        TextureRegion enemyRegion=new TextureRegion(ninjaSheet,0,256,64,64);
        ninjaBarRegion=new TextureRegion(ninjaSheet,64,256,192,64);
        coffinRegion = new TextureRegion(ninjaSheet,0,448,64,64);
        coffinRegionAlt = new TextureRegion(ninjaSheet,0,512,64,64);

        platformRegions=new TextureRegion[7];

        platformRegions[0]=powerRegion;
        platformRegions[1]=walkRegion;
        platformRegions[2]=bulletsRegion;
        platformRegions[3]=burstsRegion;
        platformRegions[4]=enemyRegion;
        platformRegions[6]=chainShotsRegion;



        // Start position in world units, not pixels.
        Vector2 playerPosition=new Vector2(0.7f,1.7f);

        player=new Player(world,contactListener,stage,platformRegions,playerPosition,true,hudControls,false,assets);
        stage.addActor(player);
    }

    /**
     * Loads the saved score into new HUD controls, loads the tile map and its renderer, and
     * creates the world with gravity -10 on y and body sleeping enabled. The contact listener is
     * installed here, before createPlayer and spawnAll add bodies that report to it.
     */
    private void createWorld() {

        // The score carried from earlier levels is read before the HUD is built so the display
        // starts from it.
        int score=com.elratec.halloweenzombie.control.Hud.loadScore();
        hudControls =new com.elratec.halloweenzombie.control.Hud(stage,assets,levelId,score,ninjaSheet);

        tmxLoader=new TmxMapLoader();
        tiledMap=tmxLoader.load(tmxPath);
        mapRenderer=new OrthogonalTiledMapRenderer(tiledMap);

        cameraMatrix=new Matrix4(stage.getCamera().combined);
        cameraMatrix.scale(ZombieGame.pixelsPerUnit,ZombieGame.pixelsPerUnit,1);

        debugRenderer=new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1,0,0,1);


        world=new World(new Vector2(0,-10.0f),true);
        contactListener=new CollisionListener();
        world.setContactListener(contactListener);
    }

    /**
     * Polls the player-hurt flag each frame: on hurt frames the player is paused and set dying,
     * and nothing more happens until Player.dead turns true. Then a life is taken; with 0 left the
     * game-over screen is shown, otherwise a new Level39Screen replaces this one and the level
     * restarts. In both cases dispose runs first and sets finished, which render checks right
     * after this call.
     */
    private void checkGameOver() {

        if(contactListener.getPlayerHurt()){
            player.setPaused(true);
            player.setDying(true);

            if(player.dead){
                player.loseLife();

                if(player.getLives()==0){
                    // The static Player.lives is set back to the game-wide value before
                    // leaving.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    dispose();
                    if(enemies.size()>0)enemies.clear();
                    game.setScreen(new GameOverScreen(game));
                } else {
                    // The boss music is stopped here, then stopMusic also unloads it, so the new
                    // screen's loadSounds loads it again.
                    if(calabazaMusic.isPlaying()) calabazaMusic.stop();
                    stopMusic();
                    dispose();
                    if (enemies.size() > 0) enemies.clear();
                    // The new instance rebuilds the map, enemies and player from scratch, and its
                    // constructor resets groupIndex.
                    game.setScreen(new Level39Screen(game));
                }
            }
        }
    }

    /**
     * Builds one Enemy from the given spawn data, applies the current cooldown field when the type
     * is cerebro or cacerola, and registers the enemy in both the enemies list and the stage so it
     * is updated, drawn and checked for disabling.
     */
    private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 spawnPointX, boolean isMirrored, float leftEdge, float rightEdge, String typeRunning, TextureRegion[] frames, boolean flipY, String tipo, float physicalScaling, int[] columnCounts, boolean isStatic){
        enemy = new Enemy(assets,stage,world,player,contactListener,spawnPointX,leftEdge,rightEdge,typeRunning,frames,flipY,physicalScaling, columnCounts, isStatic, tipo);
        // The actor name is the key that convertDisabledEnemies and spawnFreedZombies compare to
        // pick the matching regions and frames.
        enemy.setName(tipo);
        if(tipo.equals("cerebro"))  enemy.setBrainCooldown(brainCooldownValue);
        if(tipo.equals("cacerola")) enemy.setPanCooldown(panCooldownValue);

        enemies.add(enemy);
        stage.addActor(enemy);


    }

    /**
     * Scans the "crearzombies" layer for the two chico objects. Every object on that layer needs a
     * name, because getName().equals is called on each. Tiled pixel coordinates plus a small
     * per-object offset are divided by pixelsPerUnit to give world units: an object at x = 86
     * becomes (86 + 14) / pixelsPerUnit.
     */
    private void spawnChicos() {
        chicoCounts[0]=15;//Número de columnas walk
        chicoCounts[1]=10;//Número de columnas run
        TextureRegion walkRegion = new TextureRegion(zombieSheet1,0,0,1024, 82);
        TextureRegion runRegion = new TextureRegion(zombieSheet1,0,82,1024, 124);
        chicoFrames[0]=walkRegion;
        chicoFrames[1]=runRegion;

        // MapLayers.get returns null for a missing layer, so a map without "crearzombies" fails
        // here.
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechico1")) {
                float x = ((float)object.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
                float y = ((float)object.getProperties().get("y")+5) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x,y);
                // Chico 1 passes "izquierda" with leftEdge 0.6 and rightEdge its own x; chico 2
                // below passes "derecha" with 7.36 and its own x.
                spawnZombie(world,player,contactListener,spawnPoint,false,0.6f, x,"izquierda",chicoFrames, false,"chico",zombieScale,chicoCounts, false);
                // The same Vector2 goes to the enemy and to spawnPoints, where it later positions
                // a coffin.
                spawnPoints.add(spawnPoint);
            }
            if (object.getName().equals("zombiechico2")) {
                float x = ((float)object.getProperties().get("x")+16) / ZombieGame.pixelsPerUnit;
                float y = ((float)object.getProperties().get("y")+16) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x,y);
                spawnZombie(world,player,contactListener,spawnPoint,true,7.36f, x,"derecha",chicoFrames, false,"chico",zombieScale,chicoCounts, false);
                spawnPoints.add(spawnPoint);
            }
        }
    }

    /**
     * Same layout as spawnChicos but with the chica strips; chica 2 uses a y offset of 1 instead
     * of 16.
     */
    private void spawnChicas() {
        TextureRegion walkRegion = new TextureRegion(zombieSheet1,0,206,1024, 71);
        TextureRegion runRegion = new TextureRegion(zombieSheet1,0,277,1024, 128);
        chicaFrames[0]=walkRegion;
        chicaFrames[1]=runRegion;

        // la chica usa las mismas columnas que el chico
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                float x = ((float)object.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
                float y = ((float)object.getProperties().get("y")+5) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x,y);
                spawnZombie(world,player,contactListener,spawnPoint,false,0.6f, x,"izquierda",chicaFrames, false,"chica",zombieScale,chicoCounts, false);
                spawnPoints.add(spawnPoint);
            }
            if (object.getName().equals("zombiechica2")) {
                float x = ((float)object.getProperties().get("x")+16) / ZombieGame.pixelsPerUnit;
                float y = ((float)object.getProperties().get("y")+1) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x,y);
                spawnZombie(world,player,contactListener,spawnPoint,true,7.36f, x,"derecha",chicaFrames, false,"chica",zombieScale,chicoCounts, false);
                spawnPoints.add(spawnPoint);
            }
        }
    }

    /**
     * Both tornillos objects pass "izquierda" with 0 for both edges, unlike chico and chica, which
     * get their own x as one edge.
     */
    private void spawnTornillos() {
        // número de COLUMNAS (frames) en cada sprite:
        tornilloCounts[0] = 6;
        tornilloCounts[1] = 12;
        // arrays de regiones recortadas
        TextureRegion walkRegion = new TextureRegion(zombieSheet2, 0, 0,1024, 171);
        TextureRegion runRegion =  new TextureRegion(zombieSheet2,0, 171,1024, 85);

        // insertarlas en el array de frames que usa tu Enemy
        tornillosFrames[0] = walkRegion;
        tornillosFrames[1] = runRegion;

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (obj.getName().equals("zombietornillos1")) {
                float x = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener,spawnPoint, false,0.0f, 0.0f, "izquierda",tornillosFrames, false, "tornillos", zombieScale, tornilloCounts, false);
                spawnPoints.add(spawnPoint);
            } else if (obj.getName().equals("zombietornillos2")) {
                float x = ((float) obj.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float y = ((float) obj.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener,spawnPoint, false, 0.0f, 0.0f, "izquierda", tornillosFrames,false, "tornillos", zombieScale, tornilloCounts, false);
                spawnPoints.add(spawnPoint);
            }
        }
    }

    /**
     * Cerebro strips add attack, dead and accept-hit regions to walk and run; each object also
     * sets brainCooldownValue before spawning.
     */
    private void spawnCerebros() {

        cerebroCounts[0]=6;
        cerebroCounts[1]=12;
        cerebroCounts[2]=8;

        TextureRegion walkRegion = new TextureRegion(zombieSheet2,0,256,1024, 171);
        TextureRegion runRegion = new TextureRegion(zombieSheet2,0,427,1024, 85);
        TextureRegion attackRegion = new TextureRegion(zombieSheet2,0,512,1024, 128);
        // The dead and accept-hit regions are single cells, 150 and 114 px wide, taken from the
        // row that also holds the still images.
        TextureRegion deadRegion = new TextureRegion(zombieSheet2,512,640,150, 128);
        TextureRegion acceptHitRegion = new TextureRegion(zombieSheet2,672,640,114, 128);
        cerebroFrames[0]=walkRegion;
        cerebroFrames[1]=runRegion;
        cerebroFrames[2]=attackRegion;
        cerebroFrames[3]=deadRegion;
        cerebroFrames[4]=acceptHitRegion;

        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecerebro1")) {
                float x = ((float)object.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
                float y = ((float)object.getProperties().get("y")+6) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x,y);
                // Assigned before spawnZombie, which reads the field; cerebro 1 gets 150 and
                // cerebro 2 below gets 250.
                brainCooldownValue =  150;
                spawnZombie(world,player,contactListener,spawnPoint,false,0.6f,x,"izquierda",cerebroFrames, false,"cerebro",zombieScale,cerebroCounts, false);
                spawnPoints.add(spawnPoint);
            }
            if (object.getName().equals("zombiecerebro2")) {
                float x = ((float)object.getProperties().get("x")+16) / ZombieGame.pixelsPerUnit;
                float y = ((float)object.getProperties().get("y")+6) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x,y);
                brainCooldownValue = 250;
                spawnZombie(world,player,contactListener,spawnPoint,true,7.36f,x,"derecha",cerebroFrames, false,"cerebro",zombieScale,cerebroCounts, false);
                spawnPoints.add(spawnPoint);
            }
        }
    }

    /**
     * The two cacerola objects differ in arguments: the first passes true with 0 and 0 as edges
     * and cooldown 150, the second false with its own x and 4 and cooldown 250.
     */
    private void spawnCacerolas() {
        // número de COLUMNAS (frames) en cada sprite:
        cacerolaCounts[0] = 6;
        cacerolaCounts[1] = 14;
        cacerolaCounts[2] = 8;
        TextureRegion walkRegion = new TextureRegion(zombieSheet3, 0,0,1024, 171);
        TextureRegion runRegion = new TextureRegion(zombieSheet3,0,171,1024, 73);
        TextureRegion attackRegion = new TextureRegion(zombieSheet3,0,244,1024, 128);
        TextureRegion deadRegion = new TextureRegion(zombieSheet3,512,762,178, 128);
        TextureRegion acceptHitRegion = new TextureRegion(zombieSheet3,690,762,114, 128);

        // insertarlas en el array de frames que usa tu Enemy
        cacerolaFrames[0] = walkRegion;
        cacerolaFrames[1] = runRegion;
        cacerolaFrames[2] = attackRegion;
        cacerolaFrames[3] = deadRegion;
        cacerolaFrames[4] = acceptHitRegion;


        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (obj.getName().equals("zombiecacerola1")) {
                float x = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                // Read by spawnZombie on the next line, then overwritten by the next cacerola.
                panCooldownValue = 150;
                spawnZombie(world, player, contactListener,spawnPoint, true,0.0f, 0.0f, "izquierda", cacerolaFrames, false,"cacerola", zombieScale, cacerolaCounts, false);
                spawnPoints.add(spawnPoint);
            } else if (obj.getName().equals("zombiecacerola2")) {
                float x = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                panCooldownValue = 250;
                // Here leftEdge is the object's own x and rightEdge is 4.
                spawnZombie(world, player, contactListener,spawnPoint, false,x, 4, "izquierda", cacerolaFrames, false, "cacerola", zombieScale, cacerolaCounts, false);
                spawnPoints.add(spawnPoint);
            }
        }
    }

    /**
     * The attack strip comes from the separate 3bis sheet while walk, run and dead come from sheet
     * 3; both momia objects pass identical arguments apart from position.
     */
    private void spawnMomias() {
        // número de COLUMNAS (frames) en cada sprite:
        momiaCounts[0] = 6;
        momiaCounts[1] = 14;
        momiaCounts[2] = 8;
        momiaCounts[3] = 8;
        TextureRegion walkRegion = new TextureRegion(zombieSheet3,0,372,1024, 171);
        TextureRegion runRegion = new TextureRegion(zombieSheet3,0,543,1024, 73);
        TextureRegion attackRegion = new TextureRegion(zombieSheet3Bis,0,0,1024, 128);
        TextureRegion deadRegion = new TextureRegion(zombieSheet3,0,616,1024, 128);
        // insertarlas en el array de frames que usa tu Enemy
        momiaFrames[0] = walkRegion;
        momiaFrames[1] = runRegion;
        momiaFrames[2] = attackRegion;
        momiaFrames[3] = deadRegion;

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (obj.getName().equals("zombiemomia1")) {
                float x = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener,spawnPoint, true,0.0f, 0.0f, "izquierda", momiaFrames,false, "momia", zombieScale, momiaCounts, false);
                spawnPoints.add(spawnPoint);
            } else if (obj.getName().equals("zombiemomia2")) {
                float x = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener,spawnPoint, true, 0.0f,0.0f, "izquierda", momiaFrames, false,"momia", zombieScale, momiaCounts, false);
                spawnPoints.add(spawnPoint);
            }
        }
    }

    /**
     * Fantasma 1 gets its own x and 7 as edges, fantasma 2 gets 0.7 and its own x; both pass
     * "derecha". keepInBounds exempts this type from the fall reset.
     */
    private void spawnFantasmas() {

        fantasmaCounts[0] = 7;
        fantasmaCounts[1] = 7;
        TextureRegion walkRegion = new TextureRegion(zombieSheet4,0,0,1024, 182);
        TextureRegion runRegion = new TextureRegion(zombieSheet4,0,182,1024, 188);

        // insertarlas en el array de frames que usa tu Enemy
        fantasmaFrames[0] = walkRegion;
        fantasmaFrames[1] = runRegion;

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (obj.getName().equals("zombiefantasma1")) {
                float x = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener,spawnPoint, false, x,7f, "derecha", fantasmaFrames, false,"fantasma", zombieScale, fantasmaCounts, false);
                spawnPoints.add(spawnPoint);
            } else if (obj.getName().equals("zombiefantasma2")) {
                float x = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener,spawnPoint, false, 0.7f,x, "derecha", fantasmaFrames, false,"fantasma", zombieScale, fantasmaCounts, false);
                spawnPoints.add(spawnPoint);
            }
        }
    }

    /**
     * Calabaza 1 gets 2.5 and its own x as edges; calabaza 2 passes 0 for both.
     */
    private void spawnCalabazas() {

        calabazaCounts[0] = 10;
        calabazaCounts[1] = 8;
        calabazaCounts[2] = 10;
        TextureRegion walkRegion = new TextureRegion(zombieSheet4,0,370,1024, 135);
        TextureRegion runRegion = new TextureRegion(zombieSheet4,0,505,1024, 169);
        TextureRegion attackRegion = new TextureRegion(zombieSheet4,0,674,1024, 111);

        // insertarlas en el array de frames que usa tu Enemy
        calabazaFrames[0] = walkRegion;
        calabazaFrames[1] = runRegion;
        calabazaFrames[2] = attackRegion;

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (obj.getName().equals("zombiecalabaza1")) {
                float x = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener,spawnPoint, false, 2.5f, x,"izquierda", calabazaFrames, false,"calabaza", zombieScale, calabazaCounts, false);
                spawnPoints.add(spawnPoint);
            } else if (obj.getName().equals("zombiecalabaza2")) {
                float x = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x, y);
                spawnZombie(world, player, contactListener,spawnPoint, false, 0.0f, 0.0f, "izquierda", calabazaFrames, false,"calabaza", zombieScale, calabazaCounts, false);
                spawnPoints.add(spawnPoint);
            }
        }
    }

    //Crear zombies libres
    public void spawnFreedZombies(){
        // Turns each revived ZombieActor back into a free-moving Enemy at the actor's body
        // position. An actor skipped because finished is true has the flag cleared, while
        // updateLevelState, which runs earlier in the same render, sets it again for actors
        // pending removal. Converted actors are collected here and removed after the loop, because
        // removing from zombieActors inside its for-each would throw
        // ConcurrentModificationException.
        LinkedList<ZombieActor> zombieActorToRemove = new LinkedList<>();
        for (ZombieActor zombieActor : zombieActors) {
            if (zombieActor.revived && !zombieActor.finished) {

                // Read before removeBody destroys the body the position comes from.
                Vector2 tempX = zombieActor.getBody().getPosition();
                zombieActor.removeBody();
                zombieActor.remove();

                if(zombieActor.getName().compareTo("chica")==0){
                    lastSpawnName="chica";
                    // Free enemies use "movimientolibre", 0 for both edges and flipY true; chica
                    // passes 0 as scaling and true as the last boolean, while the other types pass
                    // 1 or 1.5 and false.
                    enemy = new Enemy(assets, stage, world, player, contactListener, tempX, 0, 0,"movimientolibre", chicaFrames, true,0, chicoCounts, true, lastSpawnName);
                    enemy.setName("chica");
                }
                else if(zombieActor.getName().compareTo("chico")==0){
                    lastSpawnName="chico";
                    enemy = new Enemy(assets, stage, world, player, contactListener, tempX, 0, 0,"movimientolibre", chicoFrames, true,1, chicoCounts, false, lastSpawnName);
                    enemy.setName("chico");
                }
                else if(zombieActor.getName().compareTo("tornillos")==0){
                    lastSpawnName="tornillos";
                    enemy = new Enemy(assets, stage, world, player, contactListener, tempX, 0, 0,"movimientolibre", tornillosFrames, true,1, tornilloCounts, false, lastSpawnName);
                    enemy.setName("tornillos");
                }
                else if(zombieActor.getName().compareTo("cerebro")==0){
                    lastSpawnName="cerebro";
                    enemy = new Enemy(assets, stage, world, player, contactListener, tempX, 0, 0,"movimientolibre", cerebroFrames, true,1, cerebroCounts, false, lastSpawnName);
                    enemy.setName("cerebro");
                    // Option 1, 2 or 3 gives a cooldown of 150, 200 or 250; any other value keeps
                    // the default 150.
                    int brainCooldownOption = enemy.randomInt(1,3);
                    int brainCooldown = 150;
                    switch (brainCooldownOption) {
                        case 1:
                            brainCooldown=150;
                            break;
                        case 2:
                            brainCooldown=200;
                            break;
                        case 3:
                            brainCooldown=250;
                            break;
                    }
                    enemy.setBrainCooldown(brainCooldown);
                }
                else if(zombieActor.getName().compareTo("cacerola")==0){
                    lastSpawnName="cacerola";
                    enemy = new Enemy(assets, stage, world, player, contactListener, tempX, 0, 0,"movimientolibre", cacerolaFrames, true,1, cacerolaCounts, false, lastSpawnName);
                    enemy.setName("cacerola");
                    // Same mapping as for cerebro: 1, 2 and 3 give 150, 200 and 250.
                    int pancakeCooldownOption = enemy.randomInt(1,3);
                    int pancakeCooldown=150;
                    switch (pancakeCooldownOption) {
                        case 1:
                            pancakeCooldown=150;
                            break;
                        case 2:
                            pancakeCooldown=200;
                            break;
                        case 3:
                            pancakeCooldown=250;
                            break;
                    }
                    enemy.setPanCooldown(pancakeCooldown);
                }
                else if(zombieActor.getName().compareTo("momia")==0){
                    lastSpawnName="momia";
                    enemy = new Enemy(assets, stage, world, player, contactListener, tempX, 0, 0,"movimientolibre", momiaFrames, true,1.5f, momiaCounts, false, lastSpawnName);
                    enemy.setName("momia");
                }
                else if(zombieActor.getName().compareTo("fantasma")==0){
                    lastSpawnName="fantasma";
                    enemy = new Enemy(assets, stage, world, player, contactListener, tempX, 0, 0,"movimientolibre", fantasmaFrames, true,1.5f, fantasmaCounts, false, lastSpawnName);
                    enemy.setName("fantasma");
                }
                else if(zombieActor.getName().compareTo("calabaza")==0){
                    lastSpawnName="calabaza";
                    enemy = new Enemy(assets, stage, world, player, contactListener, tempX, 0, 0,"movimientolibre", calabazaFrames, true,1.5f, calabazaCounts, false, lastSpawnName);
                    enemy.setName("calabaza");
                }

                // The new enemy joins both the list and the stage, so it can be disabled and
                // converted again later.
                enemies.add(enemy);
                stage.addActor(enemy);

                zombieActorToRemove.add(zombieActor);
            } else {
                // Clears the mark set by updateLevelState; while pendingRemoval stays true it is
                // set again before this method's next pass, so such an actor is never turned back
                // into an enemy.
                zombieActor.finished = false;
            }
        }

        if (!zombieActorToRemove.isEmpty()) {
            zombieActors.removeAll(zombieActorToRemove);
        }
    }

    //Enemigos se convierten en ZombieActor
    public void convertDisabledEnemies(){
        // Replaces the first disabled enemy with a ZombieActor of the same type at the enemy's
        // position, built from the still regions of loadTextures. Only one enemy is handled per
        // call: every remaining enemy then gets disabled set to false, so others disabled in the
        // same frame are not converted unless flagged again, and the loop breaks because enemies
        // was just modified during its own for-each.
        for (Enemy enemyToConvert : enemies) {
            if(enemyToConvert.disabled){

                Vector2 tempX = enemyToConvert.getBody().getPosition();

                // The body goes at once, while the actor leaves the stage only when the
                // removeActor action runs during the next stage.act.
                enemyToConvert.destroyBody();
                enemyToConvert.addAction(Actions.removeActor());

                if(enemyToConvert.getName().compareTo("chica")==0){
                    movingZombie=new ZombieActor(world,contactListener, tempX,chicaRegion,chicaRegionWide,chicaRegionSide,assets,6.0f, zombieScale);
                    movingZombie.setName("chica");
                }
                else if(enemyToConvert.getName().compareTo("chico")==0){
                    movingZombie=new ZombieActor(world,contactListener, tempX,chicoRegion,chicoRegionWide,chicoRegionSide,assets,6.0f, zombieScale);
                    movingZombie.setName("chico");
                }
                else if(enemyToConvert.getName().compareTo("tornillos")==0){
                    movingZombie=new ZombieActor(world,contactListener, tempX,tornilloRegion,tornilloRegionWide,tornilloRegionSide,assets,6.0f, zombieScale);
                    movingZombie.setName("tornillos");
                }
                else if(enemyToConvert.getName().compareTo("cerebro")==0){
                    movingZombie=new ZombieActor(world,contactListener, tempX,cerebroRegionRight,cerebroRegionWide,cerebroRegionSide,assets,6.0f, zombieScale);
                    movingZombie.setName("cerebro");
                }
                else if(enemyToConvert.getName().compareTo("cacerola")==0){
                    movingZombie=new ZombieActor(world,contactListener, tempX,cacerolaRegion,cacerolaRegionWide,cacerolaRegionTall,assets,6.0f, zombieScale);
                    movingZombie.setName("cacerola");
                }
                else if(enemyToConvert.getName().compareTo("momia")==0){
                    movingZombie=new ZombieActor(world,contactListener, tempX,momiaRegion,momiaRegionWide,momiaRegionTall,assets,6.0f, zombieScale);
                    movingZombie.setName("momia");
                }
                else if(enemyToConvert.getName().compareTo("fantasma")==0){
                    movingZombie=new ZombieActor(world,contactListener, tempX,fantasmaRegion,fantasmaRegionWide,fantasmaRegionTall,assets,6.0f, zombieScale);
                    movingZombie.setName("fantasma");
                }
                else if(enemyToConvert.getName().compareTo("calabaza")==0){
                    movingZombie=new ZombieActor(world,contactListener, tempX,calabazaRegion,calabazaRegionWide,calabazaRegionTall,assets,6.0f, zombieScale);
                    movingZombie.setName("calabaza");
                }

                zombieActors.add(movingZombie);
                stage.addActor(movingZombie);

                if (enemyToConvert != null) {
                    enemies.remove(enemyToConvert);
                }

                for (Enemy enemyToConverted : enemies) {
                    enemyToConverted.disabled=false;
                }
                break;
            }
        }
    }

    /**
     * Loads each sound and music file synchronously only if the manager does not hold it yet, then
     * fetches the shot sound and both music tracks and sets both to loop. It runs first in the
     * constructor, and stopMusic on an earlier screen may have unloaded the boss music.
     */
    private void loadSounds() {
        // Precarga del sonido de disparo
        if (!assets.isLoaded("sounds/sfx/shot.ogg")) {
            assets.load("sounds/sfx/shot.ogg", Sound.class);
            assets.finishLoading();
        }
        if (!assets.isLoaded("sounds/sfx/pang.ogg")) {
            assets.load("sounds/sfx/pang.ogg", Sound.class);
            assets.finishLoading();
        }

        // Precarga de las músicas
        if (!assets.isLoaded("sounds/music/level.ogg")) {
            assets.load("sounds/music/level.ogg", Music.class);
            assets.finishLoading();
        }
        if (!assets.isLoaded("sounds/music/calabaza.ogg")) {
            assets.load("sounds/music/calabaza.ogg", Music.class);
            assets.finishLoading();
        }

        // Obtención de efectos y música
        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    /**
     * Stops both tracks and unloads the boss music from the asset manager, so calabazaMusic must
     * not be played after this call. Both death paths in checkGameOver use it; the next-level path
     * in updateLevelState stops the tracks without unloading.
     */
    final void stopMusic() {
        if (levelMusic.isPlaying()) levelMusic.stop();
        if (calabazaMusic.isPlaying()) calabazaMusic.stop();
        // A later screen's loadSounds sees the file missing and loads it again.
        assets.unload("sounds/music/calabaza.ogg");
    }

    /**
     * Destroys each ProjectileActor that reports a hit and queues its removal; the removeActor
     * action leaves the stage's actor array unchanged while this loop walks it, and the actor
     * leaves on the next stage.act.
     */
    private void removeHitProjectiles() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ProjectileActor && ((ProjectileActor) actor).isHit()) {
                ((ProjectileActor) actor).destroy();
                actor.addAction(Actions.removeActor());
            }
        }
    }

    /**
     * Same pattern for Projectile actors whose checkBounds returns true: the body is removed at
     * once and the actor on the next stage.act.
     */
    private void removeOutOfBoundsProjectiles() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile && ((Projectile) actor).checkBounds()) {
                ((Projectile) actor).removeBody();
                actor.addAction(Actions.removeActor());
            }
        }
    }

    /**
     * All input is ignored while the listener reports the player hurt. Movement and jump follow
     * the HUD's held and pressed states each frame.
     */
    public void handleInput(){
        if (!contactListener.getPlayerHurt()) {

            if (hudControls.isRightHeld()) {
                player.moveRight();
            }
            if (hudControls.isLeftHeld()) {
                player.moveLeft();
            }
            if(hudControls.isJumpPressed()){
                player.jump();
            }
            // The flag is cleared after use and the shot is refused while the player is already
            // shooting, so one press gives at most one shot and one shot sound.
            if (hudControls.isJumpAltPressed()&&!player.shooting) {
                hudControls.clearJumpAltPressed();

                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Advances physics in fixed 1/60 s steps with 6 velocity and 2 position iterations, carrying
     * leftover time to the next frame. Example: a 0.04 s frame runs two steps and carries about
     * 0.0067 s forward.
     */
    private void stepWorld() {
        float delta = Gdx.graphics.getDeltaTime();
        // Clamping delta to 0.25 s limits a long stall to about 15 steps instead of a burst that
        // would slow the next frames further.
        stepAccumulator += Math.min(delta, 0.25f);

        // paso fijo de 1/60 s
        while (stepAccumulator >= 0.016666668f) {
            stepAccumulator -= 0.016666668f;
            world.step(0.016666668f, 6, 2);
        }
    }

    /**
     * Creates the boss once, after frameCount passes bossSpawnFrame and while groupIndex is not 6,
     * at a tenth of widthUnit in x and 7.8 in y, and starts the boss music. frameCount is zeroed
     * only when coffins appear, so without that reset the boss appears on frame 3451 of the
     * screen.
     */
    private void spawnBoss() {
        if (!bossSpawned && frameCount > bossSpawnFrame && ZombieActor.groupIndex != 6 && !stage.getActors().contains(boss, true)) {
            Vector2 bossSpawnAt = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
            boss = new Boss(world, contactListener, bossSpawnAt, ninjaBarRegion, assets, player);
            stage.addActor(boss);
            bossSpawned = true;
            calabazaMusic.play();
        }
    }


    /**
     * A player below y 1.4 is moved up to 8.5 with a small downward speed of -0.6. Crossing x 0 or
     * x 8 wraps to the other side keeping velocity: x -0.1 becomes 8.0 and x 8.1 becomes 0.0.
     */
    private void keepInBounds(){
        Vector2 velocity = Vector2.Zero;

        if(player.getBodyY() < 1.4f){
            // getPosition's vector is edited and written back with setTransform, which also resets
            // the angle to 0.
            Vector2 position = player.getBody().getPosition();
            position.y = 8.5f;
            player.getBody().setTransform(position.x,position.y,0.0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,-0.6f);
        }
        if(player.getBodyX()<0){
            Vector2 position = player.getBody().getPosition();
            position.x = 8.0f;
            player.getBody().setTransform(position.x,position.y,0.0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,player.getBody().getLinearVelocity().y);
        }
        if(player.getBodyX()>8.0f){
            Vector2 position = player.getBody().getPosition();
            position.x = 0.0f;
            player.getBody().setTransform(position.x,position.y,0.0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,player.getBody().getLinearVelocity().y);
        }


        // Only the first non-fantasma enemy found below y 1.4 is lifted per frame, to 8.5 with
        // vertical speed -1.5; others wait for later frames.
        for (Enemy enemy : enemies) {
            Vector2 position = enemy.getBody().getPosition();
            if(position.y < 1.4f && enemy.getName().compareTo("fantasma")!=0 ){
                position.y = 8.5f;
                enemy.getBody().setTransform(position.x,position.y,0.0f);
                enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x,-1.5f);
                break;
            }
        }
    }

    /**
     * Calls destroy on every ZombieActor pending removal and marks it finished, but fully removes
     * only the first such actor hit by pang per call. When groupIndex reaches 6 the boss is
     * removed once, coffins are managed every frame, and the level moves on when the coffin timer
     * runs out or 6 coffins are collected.
     */
    public void updateLevelState() {
        ZombieActor zombieActorToRemove = null;

        for (ZombieActor zombieActor : zombieActors) {
            if (zombieActor.pendingRemoval) {
                zombieActor.destroy();


                zombieActor.finished = true;

                if (zombieActor.hitByPang) {
                    zombieActor.removeBody();
                    zombieActor.addAction(Actions.removeActor());
                    zombieActorToRemove = zombieActor;
                    break;
                }
            }
        }

        // Removed after the loop so zombieActors is not changed during its own iteration.
        if (zombieActorToRemove != null) {
            zombieActors.remove(zombieActorToRemove);
        }

        if (ZombieActor.groupIndex == 6) {
            if(boss!=null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss=null;
                if (calabazaMusic.isPlaying()) calabazaMusic.stop();
            }
            updateCoffins();
            // dispose sets finished, which render checks right after this method returns.
            if ((frameCount > timeLimit || coffinsCollected==6) && !gameOver) {
                if (calabazaMusic.isPlaying()) calabazaMusic.stop();
                if (levelMusic.isPlaying()) levelMusic.stop();
                dispose();
                if (enemies.size() > 0) enemies.clear();
                game.setScreen(new LoadingScreen(game, nextLevelName));
            }
        }
    }

    /**
     * Releases the map, renderer, bodies, HUD, skin, stage, debug renderer and world, destroying
     * bodies before world.dispose. The screen calls this on itself before each setScreen, and it
     * sets finished so render stops processing for the frame.
     */
    @Override
    public void dispose() {
        super.dispose();
        tmxLoader = null;

        if (tiledMap != null) tiledMap.dispose();
        if (mapRenderer != null) mapRenderer.dispose();

        if (player != null) player.destroyBody();
        if (boss != null)   boss.removeBody();
        if (movingPlatform != null) movingPlatform.removeBody();

        for (Enemy enemy : enemies) enemy.destroyBody();
        for (Coffin coffin : coffins) coffin.destroy();

        if (hud != null) hud.destroy();
        if (skin != null) skin.dispose();

        // Actors are queued for removal; stage.dispose below then clears the stage.
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        if (debugRenderer != null) debugRenderer.dispose();
        if (world != null) world.dispose();
        finished = true;

        // On Android the current HUD score is submitted to the game services; desktop and WebGL do
        // nothing here.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.submitScore(com.elratec.halloweenzombie.control.Hud.getScore());
                break;
            case Desktop:
                break;
            case WebGL:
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
     * Frame order is count, input, physics, act, map draw, stage draw, then game logic.
     * checkGameOver and updateLevelState may dispose this screen, so render returns as soon as
     * finished is set. Projectile cleanup still runs while the player is dying.
     */
    @Override
    public void render(float delta) {
        super.render(delta);

        frameCount++;

        handleInput();
        stepWorld();

        stage.act();

        // The map renderer follows the stage camera and draws before stage.draw, so actors appear
        // over the tiles.
        mapRenderer.setView((OrthographicCamera)stage.getCamera());
        mapRenderer.render();

        stage.draw();

        checkGameOver();
        // Returning here keeps the disposed stage and world from being used after checkGameOver
        // switched screens.
        if (finished) return;
        keepInBounds();

        // While the player is dying no enemy conversion, level progress, zombie revival or boss
        // spawn happens.
        if(!player.isDying()) {
            convertDisabledEnemies();
            updateLevelState();
            if (finished) return;
            spawnFreedZombies();
            spawnBoss();
        }

        removeHitProjectiles();
        removeOutOfBoundsProjectiles();
    }

    /**
     * Only the window size is passed on; the 800 by 928 virtual size set in createStage stays the
     * same.
     */
    @Override
    public void resize(int width, int height) {
        stage.getViewport().setScreenSize(width,height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Routes input to the stage and starts the looping level music when the screen becomes
     * current.
     */
    @Override
    public void show() {
        super.show();

        Gdx.input.setInputProcessor(stage);
        // The Android back key is caught so it does not leave the app while this screen is shown.
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Every hit coffin is launched and marked caught on each call; the first one whose dead flag
     * is set is destroyed, queued for removal and counted, then taken out of the list after the
     * loop. At most one coffin is counted per call.
     */
    public void collectCoffin() {
        Coffin collectedCoffin = null;
        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    collectedCoffin = coffin;
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    coffinsCollected++;
                    break;
                }
            }
        }

        if (collectedCoffin != null) {
            coffins.remove(collectedCoffin);
        }
    }

    /**
     * On the first call of the coffin phase, creates one coffin at each stored spawn point;
     * currentCoffin ends up as the last one created, so later calls skip creation. If spawnPoints
     * is empty, currentCoffin stays null and frameCount is zeroed on every call.
     */
    private void updateCoffins() {
        if (currentCoffin == null) {
            // el tiempo límite cuenta desde que aparecen los ataúdes
            frameCount = 0;
            for (Vector2 spawnPointCoffin : spawnPoints) {
                currentCoffin = new Coffin(coffinName, world, spawnPointCoffin, coffinRegion, coffinRegionAlt, assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        // Runs on every call, including the one that created the coffins.
        collectCoffin();
    }

    /**
     * Spawns each type in a fixed order, which is also the order of spawnPoints and so of the
     * coffins placed later.
     */
    private void spawnAll() {
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
        spawnCacerolas();
        spawnMomias();
        spawnFantasmas();
        spawnCalabazas();
    }

}
