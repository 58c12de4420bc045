/*
 * Runs one playable level. The constructor loads sounds and textures, builds the stage, loads the
 * Tiled map with its Box2D world and contact listener, places the player, spawns an Enemy at each
 * named object of the map's "crearzombies" layer and builds static bodies from the map layers.
 * Each render frame reads input, steps physics, acts and draws, then handles a hurt player, wraps
 * stray bodies back on screen, turns a disabled Enemy into a ZombieActor, revives or removes
 * ZombieActors and may spawn the boss. Three lists carry enemies through their states: zombies
 * holds live Enemy actors, flyers holds ZombieActors made from disabled enemies, and coffins holds
 * the coffins placed at every recorded spawn point once ZombieActor.groupIndex reaches
 * requiredKills. The level ends by disposing itself and switching to a GameOverScreen, a fresh
 * LevelScreen4 or a LoadingScreen, and render checks the inherited disposed flag after each call
 * that can do so.
 */
package com.elratec.halloweenzombie.level;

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
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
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
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Uses the game and disposed members inherited from BaseScreen; all level state is held per
 * instance except the static ZombieActor.groupIndex and Player.lives, which this class writes
 * directly.
 */
public class LevelScreen4 extends BaseScreen {
    // -------------------------------------------------------------------------
    // Atributos
    // -------------------------------------------------------------------------
    private TmxMapLoader mapLoader;
    /**
     * Loaded from tmxPath in loadMap; every spawn method reads its "crearzombies" layer,
     * loadLevelObjects builds bodies from it, and dispose releases it.
     */
    private TiledMap map;
    /**
     * Draws the map before the stage in each render call, using the stage camera so tiles and
     * actors share one view.
     */
    private OrthogonalTiledMapRenderer mapRenderer;
    private Box2DDebugRenderer debugRenderer;
    private Matrix4 mapMatrix;
    /**
     * Real time not yet consumed by fixed 1/60 s physics steps; it carries over from one frame to
     * the next.
     */
    private float stepAccumulator = 0;
    /**
     * Holds the bodies of the player, enemies, ZombieActors, coffins, the boss and the map
     * geometry, so it must be disposed only after those bodies are destroyed.
     */
    private World world;
    /**
     * One instance is shared by the world and every actor created here; checkWinLose and
     * handleInput read the player's hurt state from it.
     */
    private CollisionListener contactListener;
    // Hud
    private com.elratec.halloweenzombie.control.Hud controls;
    private com.elratec.halloweenzombie.actor.Hud hud;
    // Localization
    I18NBundle bundle;
    Skin skin;
    /**
     * An OptionsBackKeyStage on an 800 by 928 StretchViewport; it receives input once show runs
     * and owns every actor of the level.
     */
    public Stage stage;
    /**
     * Field initialisers run after super(game) returns, so this reads the game field as BaseScreen
     * left it.
     */
    private final AssetManager assets = game.getAssets();
    public Player player;
    /**
     * Live Enemy actors: filled by spawnZombie and respawnFreedZombies, drained by convertZombies,
     * and walked by clampActors and dispose.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * ZombieActors made from disabled enemies; each one leaves either through respawnFreedZombies,
     * becoming an Enemy again, or through checkAllDead.
     */
    private LinkedList<ZombieActor> flyers = new LinkedList<ZombieActor>();
    /**
     * Every position a spawn method used, kept so that spawnCoffins can place one coffin at each
     * later.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    /**
     * Coffins on the stage; removeFirstDeadCoffin takes out at most one dead coffin per call and
     * dispose destroys the rest.
     */
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    /**
     * Scratch reference; each spawn makes a new Vector2, so the entries in spawnPoints stay
     * distinct objects.
     */
    private Vector2 spawnPosition;
    // Common graphic objects.
    private Texture spritesheet, spritesheet2, spritesheet3, spritesheet3bis, spritesheet4, ninjaSheet;
    /**
     * These frame arrays are filled by the spawn methods and reused by respawnFreedZombies, so
     * spawnAllZombies must run before any Enemy can be revived.
     */
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private TextureRegion[] fantasmaFrames = new TextureRegion[2];
    private TextureRegion[] calabazaFrames = new TextureRegion[3];
    private TextureRegion[] playerFrames;
    private TextureRegion chicoFrame, chicaFrame;
    private TextureRegion chicoWideFrame, chicaWideFrame;
    private TextureRegion tornilloIdleFrame, tornilloWide, spriteChicaFrame, cerebroWideFrame;
    private TextureRegion chicoCorpseFrame, chicaWalkRegion;
    private TextureRegion tornilloCorpseFrame;
    private TextureRegion cerebroCorpseFrame;
    private TextureRegion cacerolaRegion, cacerolaWideFrame, momiaIdleFrame, momiaWideFrame, cacerolaCorpseFrame, momiaCorpseFrame;
    private TextureRegion fantasmaIdleFrame, fantasmaWide, calabazaCorpseFrame, calabazaWide, fantasmaDeadFrame, calabazaDeadFrame;
    /**
     * Values are written by the spawn methods and passed to Enemy as its spawnAnimation argument;
     * the chica spawns and revivals reuse chicoSpawnFlags instead of an array of their own.
     */
    private int[] chicoSpawnFlags = new int[2];
    private int[] tornilloSpawnFlags = new int[2];
    private int[] cerebroSpawnFlags = new int[3];
    private int[] cacerolaSpawnFlags = new int[3];
    private int[] momiaSpawnFlags = new int[4];
    private int[] fantasmaSpawnFlags = new int[2];
    private int[] calabazaSpawnFlags = new int[3];
    /**
     * Null until spawnBoss runs; checkAllDead removes the boss and sets this back to null once
     * requiredKills is reached.
     */
    public com.elratec.halloweenzombie.actor.Boss boss = null;
    private boolean finished = false;
    /**
     * Set in createPlayer from the ninja sheet and handed to the Boss, so createPlayer must have
     * run before spawnBoss.
     */
    private TextureRegion barFrame;
    boolean transitioning = false;
    private TextureRegion coffinRegion, coffinOpenRegion;
    /**
     * Keeps spawnBoss to at most one boss per screen instance, even after checkAllDead has removed
     * it.
     */
    private boolean bossSpawned = false;
    /**
     * Compared with frameCount, which rises once per render call; at a steady 60 calls per second
     * the threshold of 3450 is passed after 57.5 seconds.
     */
    private final int bossTime = 3450;
    /**
     * Number of freed zombies, counted in ZombieActor.groupIndex, that ends the level.
     */
    private final int requiredKills = 6;
    /**
     * Speed and radius handed unchanged to every ZombieActor that convertZombies creates.
     */
    private final float zombieSpeed = 6.f;
    private final float hitRadius = 1.5f;
    /**
     * Player start position in world units, applied in createPlayer.
     */
    private final float spawnOffsetX = 0.7f, spawnOffsetY = 1.7f;
    private ZombieActor freedActor;
    Music levelMusic;
    private final String levelKey = "40 4-7";
    private final String tmxPath = "gfx/tmx/level40/level40_4.tmx";
    private final String nextLevelName = "level40_5";
    /**
     * Stays null until the first spawnCoffins call that finds at least one spawn point; after
     * that, later calls skip coffin placement.
     */
    private com.elratec.halloweenzombie.actor.Coffin currentCoffin = null;
    private Sound shotSound;
    private Music calabazaMusic;
    private final String coffinName = "ataud";
    /**
     * Measured from the frameCount reset in spawnCoffins: the level advances when frameCount
     * exceeds 1500, which is 1501 render calls after the coffins appear.
     */
    private final int bossDelayFrames = 1500;
    /**
     * Incremented at the start of each render; spawnBoss reads it, and spawnCoffins resets it to
     * zero.
     */
    private int frameCount = 0;
    /**
     * Number of dead coffins removed by removeFirstDeadCoffin; reaching requiredKills ends the
     * level early.
     */
    private int killCount = 0;
    private MovingPlatform movingPlatform = null;
    private String currentZombieName = "";
    private Enemy currentZombie;
    /**
     * Set by spawnBrains just before each spawnZombie call, which hands it to setBrainCooldown;
     * 150 for the first object and 250 for the second.
     */
    private int brainScore = 0;
    /**
     * Set by spawnCans just before each spawnZombie call, which hands it to setPanCooldown.
     */
    private int canScore = 0;
    private ZombieGame zombieGame;

    /**
     * The call order is fixed: createStage precedes loadMap because the controls need the stage,
     * loadMap creates the world and listener the player needs, createPlayer precedes
     * spawnAllZombies because every Enemy gets the player, and loadLevelObjects needs both world
     * and map.
     */
    public LevelScreen4(ZombieGame game) {
        super(game);
        this.zombieGame = game;
        // Continuous rendering keeps render, and with it frameCount, advancing every frame, since
        // the boss and end-of-level timings count frames.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // The counter is static, so a restart through a new LevelScreen4 would otherwise keep the
        // previous attempt's count.
        ZombieActor.groupIndex = 0;
        loadSounds();
        loadTextures();
        createStage();
        loadMap();
        createPlayer();
        spawnAllZombies();
        loadLevelObjects();
    }

    /**
     * Builds the four momia regions, then spawns a momia at each object named zombiemomia1 or
     * zombiemomia2, both facing "izquierda" with zero xx and xxx values.
     */
    private void spawnMummies(){
        momiaSpawnFlags[0] = 6;
        momiaSpawnFlags[1] = 14;
        momiaSpawnFlags[2] = 8;
        momiaSpawnFlags[3] = 8;
        TextureRegion spawn = new TextureRegion(spritesheet3,0,372,1024,171);
        TextureRegion walk = new TextureRegion(spritesheet3,0,543,1024,73);
        TextureRegion shoot = new TextureRegion(spritesheet3bis,0,0,1024,128);
        TextureRegion dead = new TextureRegion(spritesheet3,0,616,1024,128);
        momiaFrames[0] = spawn;
        momiaFrames[1] = walk;
        momiaFrames[2] = shoot;
        momiaFrames[3] = dead;
        // The layer must exist, and every object on it must have a name, since getName().equals is
        // called on each one directly.
        MapLayer zombieLayer = map.getLayers().get("crearzombies");
        for (MapObject object : zombieLayer.getObjects()) {
            if (object.getName().equals("zombiemomia1")) {
                // The x and y properties are offset in map pixels and then divided by
                // pixelsPerUnit; for example, an object at x = 86 becomes 100 pixels, which is 100
                // / pixelsPerUnit world units.
                float px = (float)object.getProperties().get("x") + 14.f;
                float py = (float)object.getProperties().get("y") + 6.f;
                px = px/ZombieGame.pixelsPerUnit;
                py = py/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(px,py);
                // The boolean after the position is true for both mummies here, while most other
                // types pass false.
                spawnZombie(world,player,contactListener,spawnPosition,true,0.f,0.f,"izquierda",momiaFrames,false,"momia",1.5f,momiaSpawnFlags,false);
                // The same Vector2 given to the Enemy is recorded, so its coffin later appears at
                // the original spawn point.
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiemomia2")) {
                float px = (float)object.getProperties().get("x") + 14.f;
                float py = (float)object.getProperties().get("y") + 6.f;
                px = px/ZombieGame.pixelsPerUnit;
                py = py/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(px,py);
                spawnZombie(world,player,contactListener,spawnPosition,true,0.f,0.f,"izquierda",momiaFrames,false,"momia",1.5f,momiaSpawnFlags,false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Builds the three calabaza regions and spawns at zombiecalabaza1 and zombiecalabaza2; the y
     * offset here is 5 pixels rather than 6.
     */
    private void spawnPumpkins(){
        calabazaSpawnFlags[0] = 10;
        calabazaSpawnFlags[1] = 8;
        calabazaSpawnFlags[2] = 10;
        TextureRegion spawn = new TextureRegion(spritesheet4,0,370,1024,135);
        TextureRegion walk = new TextureRegion(spritesheet4,0,505,1024,169);
        TextureRegion dead = new TextureRegion(spritesheet4,0,674,1024,111);
        calabazaFrames[0] = spawn;
        calabazaFrames[1] = walk;
        calabazaFrames[2] = dead;
        MapLayer zombieLayer = map.getLayers().get("crearzombies");
        for (MapObject object : zombieLayer.getObjects()) {
            if (object.getName().equals("zombiecalabaza1")) {
                float px = (float)object.getProperties().get("x") + 14.f;
                float py = (float)object.getProperties().get("y") + 5.f;
                px = px/ZombieGame.pixelsPerUnit;
                py = py/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(px,py);
                // Only the first pumpkin gets non-zero xx and xxx values, namely 2.5 and its own x
                // position.
                spawnZombie(world,player,contactListener,spawnPosition,false,2.5f,px,"izquierda",calabazaFrames,false,"calabaza",1.5f,calabazaSpawnFlags,false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecalabaza2")) {
                float px = (float)object.getProperties().get("x") + 14.f;
                float py = (float)object.getProperties().get("y") + 5.f;
                px = px/ZombieGame.pixelsPerUnit;
                py = py/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(px,py);
                spawnZombie(world,player,contactListener,spawnPosition,false,0.f,0.f,"izquierda",calabazaFrames,false,"calabaza",1.5f,calabazaSpawnFlags,false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Walks every stage actor and, for each Projectile whose checkBounds returns true, removes the
     * physics body and queues the actor's removal.
     */
    private void removeDeadBlockers(){
        for (Actor actor : stage.getActors()){
            if(actor instanceof Projectile){
                if (((Projectile) actor).checkBounds()){
                    ((Projectile) actor).removeBody();
                    // Removal is queued as an action instead of done inside the loop, so the actor
                    // list being iterated does not change mid-loop.
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Called only while the player is not dying; it places a Boss at x = widthUnit / 10, y = 7.8
     * and starts the looping calabaza music.
     */
    private void spawnBoss(){
        if(bossSpawned) return;
        // The boss comes only after bossTime frames, and only while the freed count is not exactly
        // requiredKills.
        if(frameCount > bossTime && ZombieActor.groupIndex != requiredKills) {
            // An identity check; before the first spawn boss is null, so the check passes.
            if(!stage.getActors().contains(boss, true)) {
                Vector2 position = new Vector2(ZombieGame.widthUnit/10f,7.8f);
                boss = new Boss(world,contactListener,position,barFrame,assets,player);
                stage.addActor(boss);
                bossSpawned = true;
                calabazaMusic.play();
            }
        }
    }

    /**
     * Called before leaving the screen, both on a restart and on game over.
     */
    final void stopLevelMusic(){
        // The unload makes loadSounds in the next LevelScreen4 load the calabaza track again
        // through its isLoaded check.
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) levelMusic.stop();
        if (calabazaMusic.isPlaying()) calabazaMusic.stop();
    }

    /**
     * Both ghosts face "derecha"; the first passes its x position and 7 as xx and xxx, the second
     * 0.7 and its x position.
     */
    private void spawnGhosts(){
        fantasmaSpawnFlags[0] = 7;
        fantasmaSpawnFlags[1] = 7;
        TextureRegion spawn = new TextureRegion(spritesheet4,0,0,1024,182);
        TextureRegion walk = new TextureRegion(spritesheet4,0,182,1024,188);
        fantasmaFrames[0] = spawn;
        fantasmaFrames[1] = walk;
        MapLayer zombieLayer = map.getLayers().get("crearzombies");
        for (MapObject object : zombieLayer.getObjects()) {
            if (object.getName().equals("zombiefantasma1")) {
                float px = (float)object.getProperties().get("x") + 14.f;
                float py = (float)object.getProperties().get("y") + 5.f;
                px = px/ZombieGame.pixelsPerUnit;
                py = py/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(px,py);
                // Ghosts are the one type that clampActors never lifts back up when they drop
                // below y = 1.4.
                spawnZombie(world,player,contactListener,spawnPosition,false,px,7.f,"derecha",fantasmaFrames,false,"fantasma",1.5f,fantasmaSpawnFlags,false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiefantasma2")) {
                float px = (float)object.getProperties().get("x") + 14.f;
                float py = (float)object.getProperties().get("y") + 5.f;
                px = px/ZombieGame.pixelsPerUnit;
                py = py/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(px,py);
                spawnZombie(world,player,contactListener,spawnPosition,false,0.7f,px,"derecha",fantasmaFrames,false,"fantasma",1.5f,fantasmaSpawnFlags,false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Builds the five cerebro regions, two of them single frames cut from row 640, and spawns at
     * zombiecerebro1 and zombiecerebro2.
     */
    private void spawnBrains(){
        cerebroSpawnFlags[0] = 6;
        cerebroSpawnFlags[1] = 12;
        cerebroSpawnFlags[2] = 8;
        TextureRegion spawnAnim = new TextureRegion(spritesheet2,0,256,1024,171);
        TextureRegion walkAnim = new TextureRegion(spritesheet2,0,427,1024,85);
        TextureRegion shootAnim = new TextureRegion(spritesheet2,0,512,1024,128);
        TextureRegion shootFrame = new TextureRegion(spritesheet2,512,640,150,128);
        TextureRegion deadFrame = new TextureRegion(spritesheet2,672,640,114,128);
        cerebroFrames[0] = spawnAnim;
        cerebroFrames[1] = walkAnim;
        cerebroFrames[2] = shootAnim;
        cerebroFrames[3] = shootFrame;
        cerebroFrames[4] = deadFrame;
        MapLayer zombieLayer = map.getLayers().get("crearzombies");
        for (MapObject object : zombieLayer.getObjects()) {
            if (object.getName().equals("zombiecerebro1")) {
                float px = (float)object.getProperties().get("x") + 14.f;
                float py = (float)object.getProperties().get("y") + 6.f;
                px = px/ZombieGame.pixelsPerUnit;
                py = py/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(px,py);
                // Must be set before spawnZombie, which reads the field to set the new Enemy's
                // brain cooldown.
                brainScore = 150;
                spawnZombie(world,player,contactListener,spawnPosition,false,.6f,px,"izquierda",cerebroFrames,false,"cerebro",1.5f,cerebroSpawnFlags,false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecerebro2")) {
                float px = (float)object.getProperties().get("x") + 16.f;
                float py = (float)object.getProperties().get("y") + 6.f;
                px = px/ZombieGame.pixelsPerUnit;
                py = py/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(px,py);
                brainScore = 250;
                spawnZombie(world,player,contactListener,spawnPosition,true,7.36f,px,"derecha",cerebroFrames,false,"cerebro",1.5f,cerebroSpawnFlags,false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Called every frame from checkAllDead once groupIndex equals requiredKills. The first call
     * puts one coffin at each recorded spawn point; every call then removes at most one dead
     * coffin.
     */
    private void spawnCoffins(){
        if(currentCoffin == null){
            // Restarts the frame count so that the bossDelayFrames limit in checkAllDead is
            // measured from coffin placement.
            frameCount = 0;
            // Each coffin shares its Vector2 with spawnPoints; if the map has each of the sixteen
            // spawn names once, sixteen coffins appear.
            for(Vector2 position : spawnPoints){
                currentCoffin = new Coffin(coffinName,world,position,coffinRegion,coffinOpenRegion,assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        // Runs on every call, including the one that placed the coffins.
        removeFirstDeadCoffin();
    }

    // -------------------------------------------------------------------------
    // Spawns every zombie type at the positions of the map's "crearzombies"
    // layer.
    // -------------------------------------------------------------------------
    private void spawnAllZombies() {
        // Chicos are spawned first because spawnChicks passes chicoSpawnFlags, which only
        // spawnChicos fills in.
        spawnChicos();
        spawnChicks();
        spawnScrews();
        spawnBrains();
        spawnCans();
        spawnMummies();
        spawnGhosts();
        spawnPumpkins();
    }

    /**
     * Turns each tagged map layer into Box2D bodies, using the tag both as the layer name and as
     * its data string; must run after loadMap has created world and map.
     */
    private void loadLevelObjects() {
        // Every create call must fall between initShapes and disposeShapes.
        MapPhysics.initShapes();
        String ground = ZombieGame.groundTag;
        String groundData = ZombieGame.groundTag;
        MapPhysics.createRectangleBodies(world, map, ground, groundData, false);
        String platform = ZombieGame.platformsTag;
        String platformData = ZombieGame.platformsTag;
        MapPhysics.createRectangleBodies(world, map, platform, platformData, false);
        String wall = ZombieGame.leftWallTag;
        String wallData = ZombieGame.leftWallTag;
        MapPhysics.createRectangleBodies(world, map, wall, wallData, false);
        String ceiling = ZombieGame.ceilingTag;
        String ceilingData = ZombieGame.ceilingTag;
        MapPhysics.createRectangleBodies(world, map, ceiling, ceilingData, false);
        String block = ZombieGame.rightWallTag;
        String blockData = ZombieGame.rightWallTag;
        MapPhysics.createRectangleBodies(world, map, block, blockData, false);
        String sensor = ZombieGame.stopsTag;
        String sensorData = ZombieGame.stopsTag;
        // The stops layer is the only one created with the final argument true.
        MapPhysics.createRectangleBodies(world, map, sensor, sensorData, true);
        String ledge = ZombieGame.columnTopStopTag;
        String ledgeData = ZombieGame.columnTopStopTag;
        MapPhysics.createRectangleBodies(world, map, ledge, ledgeData, false);
        String stair = ZombieGame.rightColumnTag;
        String stairData = ZombieGame.rightColumnTag;
        MapPhysics.createRectangleBodies(world, map, stair, stairData, false);
        String box = ZombieGame.stopBubblesTag;
        String boxData = ZombieGame.stopBubblesTag;
        MapPhysics.createRectangleBodies(world, map, box, boxData, false);
        String pillar = ZombieGame.leftColumnTag;
        String pillarData = ZombieGame.leftColumnTag;
        MapPhysics.createRectangleBodies(world, map, pillar, pillarData, false);
        String border = ZombieGame.ghostStopTag;
        String borderData = ZombieGame.ghostStopTag;
        MapPhysics.createRectangleBodies(world, map, border, borderData, false);
        String polyA = ZombieGame.spikesTag;
        String polyB = ZombieGame.spikesTag;
        // Spike geometry comes from polylines rather than rectangles.
        MapPhysics.createPolylineBodies(world, map, polyA, polyB, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Two-region tornillos set, spawned at zombietornillos1 and zombietornillos2, both facing
     * "izquierda".
     */
    private void spawnScrews() {
        tornilloSpawnFlags[0] = 6;
        tornilloSpawnFlags[1] = 12;
        TextureRegion spawnAnim = new TextureRegion(spritesheet2,0,0,1024,171);
        TextureRegion walkAnim = new TextureRegion(spritesheet2,0,171,1024,85);
        tornilloFrames[0] = spawnAnim;
        tornilloFrames[1] = walkAnim;
        MapLayer zombieLayer = map.getLayers().get("crearzombies");
        for (MapObject object : zombieLayer.getObjects()) {
            if (object.getName().equals("zombietornillos1")) {
                float px = (float)object.getProperties().get("x") + 14.f;
                float py = (float)object.getProperties().get("y") + 5.f;
                px = px/ZombieGame.pixelsPerUnit;
                py = py/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(px,py);
                spawnZombie(world,player,contactListener,spawnPosition,false,0.f,0.f,"izquierda",tornilloFrames,false,"tornillos",1.5f,tornilloSpawnFlags,false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombietornillos2")) {
                // The second screw uses offsets of 16 and 1 pixels instead of 14 and 5.
                float px = (float)object.getProperties().get("x") + 16.f;
                float py = (float)object.getProperties().get("y") + 1.f;
                px = px/ZombieGame.pixelsPerUnit;
                py = py/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(px,py);
                spawnZombie(world,player,contactListener,spawnPosition,false,0.f,0.f,"izquierda",tornilloFrames,false,"tornillos",1.5f,tornilloSpawnFlags,false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    // -------------------------------------------------------------------------
    // Utility method for spawning zombies in the level's preset positions.
    // -------------------------------------------------------------------------
    private void spawnZombie(World world,Player player, CollisionListener contactListener,Vector2 pos, boolean flipped, float xx, float xxx, String associatedAction,
                             TextureRegion[] spawnRegion, boolean alternativeSpeed, String enemyType, float stateTime,int[] spawnAnimation,boolean preMovement) {
        // The Enemy's name is set to the type string, because clampActors, convertZombies and
        // respawnFreedZombies choose frames and rules by comparing that name.
        currentZombie = new Enemy(assets, stage, world, player, contactListener, pos, xx, xxx,
                associatedAction, spawnRegion, alternativeSpeed, stateTime, spawnAnimation,preMovement, enemyType);
        currentZombie.setName(enemyType);
        // Cerebro and cacerola take their cooldown from brainScore or canScore, so callers set
        // those fields first.
        if (enemyType.equals("cerebro")) currentZombie.setBrainCooldown(brainScore);
        if (enemyType.equals("cacerola")) currentZombie.setPanCooldown(canScore);
        zombies.add(currentZombie);
        stage.addActor(currentZombie);
    }

    // -------------------------------------------------------------------------
    // Handles the player being hurt: once the hurt state is over the level is
    // restarted, or the game ends when no lives are left.
    // -------------------------------------------------------------------------
    private void checkWinLose() {
        // While the listener reports the player as hurt, the player is paused and marked dying on
        // each frame until player.dead becomes true.
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            // A life is lost once the player is dead; then either the game ends or the whole level
            // is rebuilt.
            if (player.dead) {
                player.loseLife();
                // With no lives left the game goes to GameOverScreen; otherwise a new LevelScreen4
                // starts the level again from its constructor.
                if (player.getLives() == 0) {
                    // Player.categoryBits is static, so it is set back to
                    // ZombieGame.initialLives before leaving for the game-over screen.
                    Player.lives = ZombieGame.initialLives;
                    stopLevelMusic();
                    // The screen is disposed before the switch, and render returns right after
                    // this method by checking the disposed flag.
                    dispose();
                    if(zombies.size() > 0) zombies.clear();
                    game.setScreen(new GameOverScreen(game));
                    return;
                }else{
                    if (calabazaMusic.isPlaying()) calabazaMusic.stop();
                    stopLevelMusic();
                    dispose();
                    if(zombies.size() > 0) zombies.clear();
                    // The new instance reloads everything and resets ZombieActor.groupIndex, so no
                    // progress carries into the retry.
                    game.setScreen(new LevelScreen4(game));
                }
            }
        }
    }

    /**
     * Every texture and the bundle must already be in the asset manager, since assets.get fails
     * for assets that are not loaded.
     */
    private void loadTextures() {
        spritesheet = assets.get("gfx/zombisprite/spritesheet.png",Texture.class);
        spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png",Texture.class);
        spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png",Texture.class);
        spritesheet3bis = assets.get("gfx/zombisprite/spritesheet3bis.png",Texture.class);
        spritesheet4 = assets.get("gfx/zombisprite/spritesheet4.png",Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png",Texture.class);
        // Linear filtering smooths the sprites when the StretchViewport scales them.
        spritesheet.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        spritesheet2.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        spritesheet3.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        spritesheet4.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        spritesheet3bis.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);
        // The 128-wide regions and the 256-wide regions that start at the same corner form the
        // per-type pairs that convertZombies hands to each ZombieActor.
        chicaFrame = new TextureRegion(spritesheet,0,533,128,128);
        chicaWideFrame = new TextureRegion(spritesheet,0,533,256,128);
        chicoFrame = new TextureRegion(spritesheet,0,405,128,128);
        chicoWideFrame = new TextureRegion(spritesheet,0,405,256,128);
        tornilloIdleFrame = new TextureRegion(spritesheet2,0,640,128,128);
        tornilloWide = new TextureRegion(spritesheet2,0,640,256,128);
        spriteChicaFrame = new TextureRegion(spritesheet2,256,640,128,128);
        cerebroWideFrame = new TextureRegion(spritesheet2,256,640,256,128);
        cacerolaRegion = new TextureRegion(spritesheet3,0,762,128,128);
        cacerolaWideFrame = new TextureRegion(spritesheet3,0,762,256,128);
        momiaIdleFrame = new TextureRegion(spritesheet3,256,762,128,128);
        momiaWideFrame = new TextureRegion(spritesheet3,256,762,256,128);
        fantasmaIdleFrame = new TextureRegion(spritesheet4,0,785,128,128);
        fantasmaWide = new TextureRegion(spritesheet4,0,785,256,128);
        calabazaCorpseFrame = new TextureRegion(spritesheet4,256,785,128,128);
        calabazaWide = new TextureRegion(spritesheet4,256,785,256,128);
        chicoCorpseFrame = new TextureRegion(spritesheet,0,661,128,128);
        chicaWalkRegion = new TextureRegion(spritesheet,128,661,128,128);
        tornilloCorpseFrame = new TextureRegion(spritesheet2,0,768,128,128);
        cerebroCorpseFrame = new TextureRegion(spritesheet2,128,768,128,128);
        cacerolaCorpseFrame = new TextureRegion(spritesheet3,0,890,128,128);
        momiaCorpseFrame = new TextureRegion(spritesheet3,128,890,128,128);
        fantasmaDeadFrame = new TextureRegion(spritesheet4,512,785,128,128);
        calabazaDeadFrame = new TextureRegion(spritesheet4,640,785,128,128);
    }

    /**
     * The skin is loaded from a file and released in dispose.
     */
    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage receives this screen as well as a fixed 800 by 928 viewport.
        stage = new OptionsBackKeyStage(this, new StretchViewport(800, 928));
    }

    /**
     * Builds the two chica regions and spawns at zombiechica1 and zombiechica2.
     */
    private void spawnChicks() {
        //chica
        TextureRegion spawnAnim = new TextureRegion(spritesheet,0,206,1024,71);
        TextureRegion walkAnim = new TextureRegion(spritesheet,0,277,1024,128);
        chicaFrames[0] = spawnAnim;
        chicaFrames[1] = walkAnim;
        MapLayer zombieLayer = map.getLayers().get("crearzombies");
        for (MapObject object : zombieLayer.getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                float px = (float)object.getProperties().get("x") + 14.f;
                float py = (float)object.getProperties().get("y") + 5.f;
                px = px/ZombieGame.pixelsPerUnit;
                py = py/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(px,py);
                // Uses chicoSpawnFlags, filled by spawnChicos, which runs first.
                spawnZombie(world,player,contactListener,spawnPosition,false,.6f,px,"izquierda",chicaFrames,false,"chica",1.5f,chicoSpawnFlags,false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechica2")) {
                float px = (float)object.getProperties().get("x") + 16.f;
                float py = (float)object.getProperties().get("y") + 1.f;
                px = px/ZombieGame.pixelsPerUnit;
                py = py/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(px,py);
                spawnZombie(world,player,contactListener,spawnPosition,true,7.36f,px,"derecha",chicaFrames,false,"chica",1.5f,chicoSpawnFlags,false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    // Advances the physics world by at most one fixed step per frame.
    private void stepPhysics() {
        // Frame time is capped at 0.25 s. At 60 fps each frame adds about 0.0167 and one step
        // consumes it; at 30 fps each frame adds 0.0333 and still takes one step, so about 0.0167
        // of backlog builds up per frame.
        float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        stepAccumulator += frameTime;
        if (stepAccumulator >= 1 / 60f) {
            stepAccumulator -= 1 / 60f;
            // One fixed 1/60 s step with 6 velocity and 2 position iterations.
            world.step(1 / 60f, 6, 2);
        }
    }

    /**
     * Cuts the player animations from the ninja sheet, along with the boss bar and the two coffin
     * regions, which later methods need.
     */
    private void createPlayer() {
        player = null;
        TextureRegion walkCycle7 = new TextureRegion(ninjaSheet,0,0,768,64);
        TextureRegion extraFrame = new TextureRegion(ninjaSheet,0,64,512,64);
        TextureRegion walkCycle8 = new TextureRegion(ninjaSheet,0,128,512,64);
        TextureRegion walkCycle9 = new TextureRegion(ninjaSheet,0,192,256,64);
        TextureRegion walkCycle10 = new TextureRegion(ninjaSheet,0,576,512,64);
        TextureRegion panelAttack = new TextureRegion(ninjaSheet,0,256,64,64);
        // barFrame, coffinRegion and coffinOpenRegion are set here rather than in loadTextures, so
        // spawnBoss and spawnCoffins depend on createPlayer having run.
        barFrame = new TextureRegion(ninjaSheet,64,256,192,64);
        coffinRegion = new TextureRegion(ninjaSheet,0,448,64,64);
        coffinOpenRegion = new TextureRegion(ninjaSheet,0,512,64,64);
        playerFrames = new TextureRegion[7];
        playerFrames[0] = walkCycle9;
        playerFrames[1] = walkCycle7;
        playerFrames[2] = extraFrame;
        playerFrames[3] = walkCycle8;
        playerFrames[4] = panelAttack;
        playerFrames[6] = walkCycle10;
        // The player's body starts at spawnOffsetX, spawnOffsetY in world units.
        Vector2 playerSpawn = new Vector2(spawnOffsetX,spawnOffsetY);
        player = new Player(world,contactListener,stage,playerFrames,playerSpawn, true, controls,false,assets);
        stage.addActor(player);
    }

    /**
     * Creates the controls, map, renderer, debug renderer, world and contact listener; it must run
     * after createStage and before createPlayer.
     */
    private void loadMap() {
        // The controls start from the stored score and show levelKey.
        controls = new com.elratec.halloweenzombie.control.Hud(stage,assets,levelKey, Hud.loadScore(),ninjaSheet);
        mapLoader = new TmxMapLoader();
        map = mapLoader.load(tmxPath);
        mapRenderer = new OrthogonalTiledMapRenderer(map);
        mapMatrix = new Matrix4(stage.getCamera().combined);
        mapMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.f);
        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1.f, 0.f, 0.f, 1.f);
        // Gravity points down at 10 units/s², and the second argument lets resting bodies sleep.
        world = new World(new Vector2(0,-10), true);
        contactListener = new CollisionListener();
        // The listener is registered before any body exists, so contacts from the first step are
        // reported.
        world.setContactListener(contactListener);
    }

    /**
     * Sets chicoSpawnFlags, which chica spawns and revivals also use, then spawns at zombiechico1
     * and zombiechico2.
     */
    private void spawnChicos() {
        chicoSpawnFlags[0] = 15;
        chicoSpawnFlags[1] = 10;
        TextureRegion spawnAnim = new TextureRegion(spritesheet,0,0,1024,82);
        TextureRegion walkAnim = new TextureRegion(spritesheet,0,82,1024,124);
        chicoFrames[0] = spawnAnim;
        chicoFrames[1] = walkAnim;
        MapLayer zombieLayer = map.getLayers().get("crearzombies");
        for (MapObject object : zombieLayer.getObjects()) {
            if (object.getName().equals("zombiechico1")) {
                float px = (float)object.getProperties().get("x") + 14.f;
                float py = (float)object.getProperties().get("y") + 5.f;
                px = px/ZombieGame.pixelsPerUnit;
                py = py/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(px,py);
                spawnZombie(world,player,contactListener,spawnPosition,false,.6f,px,"izquierda",chicoFrames,false,"chico",1.5f,chicoSpawnFlags,false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico2")) {
                float px = (float)object.getProperties().get("x") + 16.f;
                float py = (float)object.getProperties().get("y") + 16.f;
                px = px/ZombieGame.pixelsPerUnit;
                py = py/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(px,py);
                spawnZombie(world,player,contactListener,spawnPosition,true,7.36f,px,"derecha",chicoFrames,false,"chico",1.5f,chicoSpawnFlags,false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Keeps bodies inside the play area by teleporting them: falling actors reappear near the top,
     * and the player wraps between x = 0 and x = 8.
     */
    private void clampActors() {
        Vector2 v;
        // A player below y = 1.4 moves to y = 8.5 with a downward speed of 0.6, keeping its
        // horizontal speed.
        if(player.getBodyY() < 1.4f) {
            v = player.getBody().getPosition();
            v.y = 8.5f;
            player.getBody().setTransform(v.x,v.y,0);
            v.set(player.getBody().getLinearVelocity());
            v.y = -0.6f;
            player.getBody().setLinearVelocity(v);
        }
        // Wraps around horizontally: x = -0.1 becomes 8, and in the next check x = 8.2 becomes 0;
        // velocity is kept.
        if(player.getBodyX() < 0) {
            v = player.getBody().getPosition();
            v.x = 8;
            player.getBody().setTransform(v.x,v.y,0);
            v.set(player.getBody().getLinearVelocity());
            player.getBody().setLinearVelocity(v);
        }
        if(player.getBodyX() > 8) {
            v = player.getBody().getPosition();
            v.x = 0;
            player.getBody().setTransform(v.x,v.y,0);
            v.set(player.getBody().getLinearVelocity());
            player.getBody().setLinearVelocity(v);
        }
        // Enemies that fall are lifted the same way, with a downward speed of 1.5.
        for (Enemy enemy : zombies) {
            Body body = enemy.getBody();
            v = body.getPosition();
            // Names are compared, so fantasma enemies may go below y = 1.4 without being moved.
            if(v.y < 1.4f && (enemy.getName().compareTo("fantasma")!=0)) {
                v.y = 8.5f;
                body.setTransform(v.x, v.y,0);
                v.set(body.getLinearVelocity());
                v.y = -1.5f;
                body.setLinearVelocity(v);
                // At most one enemy is lifted per frame; any others are handled on later frames.
                break;
            }
        }
    }

    // -------------------------------------------------------------------------
    // This method loads sound resources, and initializes certain sounds objects
    // that will be played in the game's current level.
    // -------------------------------------------------------------------------
    private void loadSounds() {
        // Each asset is loaded synchronously and only when missing, so a restarted level reuses
        // what is already loaded.
        if (!assets.isLoaded("sounds/sfx/shot.ogg")) {
            assets.load("sounds/sfx/shot.ogg", Sound.class);
            assets.finishLoading();
        }
        if (!assets.isLoaded("sounds/sfx/pang.ogg")) {
            assets.load("sounds/sfx/pang.ogg", Sound.class);
            assets.finishLoading();
        }
        if (!assets.isLoaded("sounds/music/level.ogg")){
            assets.load("sounds/music/level.ogg",Music.class);
            assets.finishLoading();
        }
        if(!assets.isLoaded("sounds/music/calabaza.ogg")){
            assets.load("sounds/music/calabaza.ogg",Music.class);
            assets.finishLoading();
        }
        // Both music tracks loop: the level track starts in show, and the calabaza track starts
        // when the boss appears.
        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg",Music.class);
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg",Music.class);
        calabazaMusic.setLooping(true);
    }

    /**
     * Destroys each ProjectileActor that reports a hit and queues its removal, in the same way as
     * removeDeadBlockers.
     */
    private void removeDeadFlyers(){
        for (Actor actor : stage.getActors()){
            if(actor instanceof ProjectileActor){
                if ( ((ProjectileActor) actor).isHit() ){
                    ((ProjectileActor) actor).destroy();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Builds the five cacerola regions and spawns at zombiecacerola1 and zombiecacerola2.
     */
    private void spawnCans(){
        cacerolaSpawnFlags[0] = 6;
        cacerolaSpawnFlags[1] = 14;
        cacerolaSpawnFlags[2] = 8;
        TextureRegion spawnAnim = new TextureRegion(spritesheet3,0,0,1024,171);
        TextureRegion warmupAnim = new TextureRegion(spritesheet3,0,171,1024,73);
        TextureRegion walkAnim = new TextureRegion(spritesheet3,0,244,1024,128);
        TextureRegion shootFrame = new TextureRegion(spritesheet3,512,762,178,128);
        TextureRegion deadFrame = new TextureRegion(spritesheet3,690,762,114,128);
        cacerolaFrames[0] = spawnAnim;
        cacerolaFrames[1] = warmupAnim;
        cacerolaFrames[2] = walkAnim;
        cacerolaFrames[3] = shootFrame;
        cacerolaFrames[4] = deadFrame;
        MapLayer zombieLayer = map.getLayers().get("crearzombies");
        for (MapObject object : zombieLayer.getObjects()) {
            if (object.getName().equals("zombiecacerola1")) {
                float px = (float)object.getProperties().get("x") + 14.f;
                float py = (float)object.getProperties().get("y") + 6.f;
                px = px/ZombieGame.pixelsPerUnit;
                py = py/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(px,py);
                // Set before spawnZombie so that the pan cooldown is 150 for the first object and
                // 250 for the second.
                canScore = 150;
                spawnZombie(world,player,contactListener,spawnPosition,true,0.f,0.f,"izquierda",cacerolaFrames,false,"cacerola",1.5f,cacerolaSpawnFlags,false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecacerola2")) {
                float px = (float)object.getProperties().get("x") + 14.f;
                float py = (float)object.getProperties().get("y") + 6.f;
                px = px/ZombieGame.pixelsPerUnit;
                py = py/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(px,py);
                canScore = 250;
                spawnZombie(world,player,contactListener,spawnPosition,false,px,4.f,"izquierda",cacerolaFrames,false,"cacerola",1.5f,cacerolaSpawnFlags,false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Every hit coffin gets launch() and caught = true on every call; the first one that is also
     * dead is destroyed, counted and queued for removal.
     */
    public void removeFirstDeadCoffin(){
        Coffin found = null;
        for (Coffin c : coffins) {
            if (c.hit) {
                c.launch();
                c.caught = true;
                if(c.dead){
                    c.destroy();
                    found = c;
                    c.addAction(Actions.removeActor());
                    // Counts toward requiredKills, which checkAllDead uses to end the level early.
                    killCount++;
                    break;
                }
            }
        }
        if (found != null) {
            // Removing after the loop keeps the LinkedList from being changed during the for-each,
            // which would throw ConcurrentModificationException.
            coffins.remove(found);
        }
    }

    /**
     * Turns at most one revived ZombieActor per call back into a free-moving Enemy of the same
     * type at its current body position.
     */
    public void respawnFreedZombies(){
        ZombieActor found = null;
        for (ZombieActor actor : flyers){
            // Only revived flyers that are not finished qualify; flyers checked before the match
            // get finished reset to false.
            if (actor.revived && !actor.finished){
                // The position is read before removeBody, because afterwards the body is no longer
                // available.
                Vector2 pos = actor.getBody().getPosition();
                // The flyer's body and actor go away before the Enemy that replaces it is built.
                actor.removeBody();
                actor.remove();
                if(actor.getName().compareTo("chica")==0){
                    currentZombieName = "chica";
                    currentZombie = new Enemy(assets,stage,world,player,contactListener,pos,0.f,0.f,
                            "movimientolibre",chicaFrames,true,0.f,chicoSpawnFlags,true,currentZombieName);
                    currentZombie.setName("chica");
                }else if(actor.getName().compareTo("chico")==0){
                    currentZombieName = "chico";
                    currentZombie = new Enemy(assets,stage,world,player,contactListener,pos,0.f,0.f,
                            "movimientolibre",chicoFrames,true,1.f,chicoSpawnFlags,false,currentZombieName);
                    currentZombie.setName("chico");
                }else if(actor.getName().compareTo("tornillos")==0){
                    currentZombieName = "tornillos";
                    currentZombie = new Enemy(assets,stage,world,player,contactListener,pos,0.f,0.f,
                            "movimientolibre",tornilloFrames,true,1.f,tornilloSpawnFlags,false,currentZombieName);
                    currentZombie.setName("tornillos");
                }else if(actor.getName().compareTo("cerebro")==0){
                    currentZombieName = "cerebro";
                    currentZombie = new Enemy(assets,stage,world,player,contactListener,pos,0.f,0.f,
                            "movimientolibre",cerebroFrames,true,1.f,cerebroSpawnFlags,false,currentZombieName);
                    currentZombie.setName("cerebro");
                    // The new cerebro's cooldown is chosen by randomInt: 1 gives 150, 2 gives 200
                    // and 3 gives 250, and any other value keeps 150.
                    int signo = currentZombie.randomInt(1,3);
                    int score = 150;
                    switch (signo){
                        case 1:
                            score = 150;
                            break;
                        case 2:
                            score = 200;
                            break;
                        case 3:
                            score = 250;
                            break;
                    }
                    currentZombie.setBrainCooldown(score);
                }else if(actor.getName().compareTo("cacerola")==0){
                    currentZombieName = "cacerola";
                    currentZombie = new Enemy(assets,stage,world,player,contactListener,pos,0.f,0.f,
                            "movimientolibre",cacerolaFrames,true,1.f,cacerolaSpawnFlags,false,currentZombieName);
                    currentZombie.setName("cacerola");
                    int signo = currentZombie.randomInt(1,3);
                    int score = 150;
                    switch (signo){
                        case 1:
                            score = 150;
                            break;
                        case 2:
                            score = 200;
                            break;
                        case 3:
                            score = 250;
                            break;
                    }
                    currentZombie.setPanCooldown(score);
                }else if(actor.getName().compareTo("momia")==0){
                    currentZombieName = "momia";
                    currentZombie = new Enemy(assets,stage,world,player,contactListener,pos,0.f,0.f,
                            "movimientolibre",momiaFrames,true,1.5f,momiaSpawnFlags,false,currentZombieName);
                    currentZombie.setName("momia");
                }else if(actor.getName().compareTo("fantasma")==0){
                    currentZombieName = "fantasma";
                    currentZombie = new Enemy(assets,stage,world,player,contactListener,pos,0.f,0.f,
                            "movimientolibre",fantasmaFrames,true,1.5f,fantasmaSpawnFlags,false,currentZombieName);
                    currentZombie.setName("fantasma");
                }else if(actor.getName().compareTo("calabaza")==0){
                    currentZombieName = "calabaza";
                    currentZombie = new Enemy(assets,stage,world,player,contactListener,pos,0.f,0.f,
                            "movimientolibre",calabazaFrames,true,1.5f,calabazaSpawnFlags,false,currentZombieName);
                    currentZombie.setName("calabaza");
                }
                // The revived Enemy joins zombies, so it can be disabled and converted again
                // later.
                zombies.add(currentZombie);
                stage.addActor(currentZombie);
                found = actor;
                break;
            } else {
                // Non-qualifying flyers checked before the match get finished reset to false,
                // which clears the flag checkAllDead set.
                actor.finished = false;
            }
        }
        if(found != null ){
            // Done after the loop to keep the for-each free of structural changes.
            flyers.remove(found);
        }
    }

    /**
     * Polls the controls once per render call; right and left are checked separately, so both can
     * be applied in the same frame.
     */
    public void handleInput() {
        // All input is ignored while the player is hurt.
        if(!contactListener.getPlayerHurt()) {
            if (controls.isRightHeld()) {
                player.moveRight();
            }
            if (controls.isLeftHeld()) {
                player.moveLeft();
            }
            if (controls.isJumpPressed()) {
                player.jump();
            }
            // A shot needs the alt press and a player that is not already shooting; clearing the
            // flag means one press fires once.
            if (controls.isJumpAltPressed() && !player.shooting){
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Bodies are destroyed before world.dispose, since each belongs to the world.
     */
    @Override
    public void dispose() {
        super.dispose();
        mapLoader = null;
        if(map!=null) {
            map.dispose();
        }
        if(mapRenderer!=null) {
            mapRenderer.dispose();
        }
        // Bodies of the player, boss, enemies and coffins go first; flyers are not destroyed here.
        if(player!=null) player.destroyBody();
        if(boss!=null) boss.removeBody();
        if(movingPlatform!=null) movingPlatform.removeBody();
        for (Enemy enemy : zombies) {
            enemy.destroyBody();
        }
        for (Coffin coffin : coffins) {
            coffin.destroy();
        }
        if (hud != null) hud.destroy();
        // removeActor actions are queued; stage.dispose below then clears the stage.
        for (Actor actor : stage.getActors()){
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        // Only after every body above has been destroyed.
        world.dispose();
        debugRenderer.dispose();
        skin.dispose();
        // The score goes to ZombieGame.services only when running on Android.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.submitScore(Hud.getScore());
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
     * Each call runs input, one physics step, act, map drawing then stage drawing, so actors
     * appear over the tiles, and only then the state checks that may end the screen.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        // Counted first so that spawnBoss and checkAllDead see this frame.
        frameCount++;
        handleInput();
        stepPhysics();
        stage.act();
        // The map view follows the stage camera on every frame.
        mapRenderer.setView((OrthographicCamera)stage.getCamera());
        mapRenderer.render();
        stage.draw();
        // May dispose the screen on game over or restart.
        checkWinLose();
        // Nothing below may touch the disposed world or stage.
        if (disposed) return;
        clampActors();
        // While the player is dying, no conversion, revival, coffin handling or boss spawn takes
        // place.
        if(!player.isDying()) {
            convertZombies();
            checkAllDead();
            // checkAllDead may have disposed the screen when it moved on to the next level.
            if (disposed) return;
            respawnFreedZombies();
            spawnBoss();
        }
        // Projectile cleanup runs even while the player is dying.
        removeDeadBlockers();
        removeDeadFlyers();
    }

    /**
     * Only the screen size is passed on; the viewport's world size stays 800 by 928.
     */
    @Override
    public void resize(int width, int height) {
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Removes at most one finished flyer per call, then handles the end of the level once the
     * freed count equals requiredKills.
     */
    public void checkAllDead(){
        ZombieActor found = null;
        for (ZombieActor a : flyers) {
            // Every pending flyer is destroyed and marked finished, but only the first one that is
            // also hitByPang is removed from the stage and the list.
            if (a.pendingRemoval) {
                a.destroy();
                a.finished = true;
                if(a.hitByPang){
                    a.removeBody();
                    found = a;
                    a.addAction(Actions.removeActor());
                    break;
                }
            }
        }
        if(found != null){
            // Removal happens after the loop so the for-each never sees the list change.
            flyers.remove(found);
        }
        // An exact match, checked on every frame from then on.
        if(ZombieActor.groupIndex == requiredKills) {
            // A boss still alive at this point is removed and its music stopped.
            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if (calabazaMusic.isPlaying()) calabazaMusic.stop();
            }
            // The first call places the coffins and zeroes frameCount; later calls remove dead
            // coffins.
            spawnCoffins();
            // The level advances after 1500 more frames, or as soon as killCount reaches
            // requiredKills, whichever comes first.
            if((frameCount>bossDelayFrames || killCount==requiredKills) && !transitioning){
                if (calabazaMusic.isPlaying()) calabazaMusic.stop();
                if (levelMusic.isPlaying()) levelMusic.stop();
                // Disposed before the switch; render then returns on its disposed check.
                dispose();
                if(zombies.size() > 0) zombies.clear();
                game.setScreen(new LoadingScreen(game,nextLevelName));
            }
        }
    }

    /**
     * Called when the screen becomes active; it routes input to the stage and starts the level
     * music.
     */
    @Override
    public void show() {
        super.show();
        // The stage receives input, including the back key that the next line catches.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Converts at most one disabled Enemy per call into a ZombieActor of the same type, at the
     * same position and with the frame pair chosen by name.
     */
    public void convertZombies(){
        for (Enemy enemy : zombies) {
            if (enemy.disabled) {
                // The position is taken before destroyBody removes the body.
                Vector2 pos = enemy.getBody().getPosition();
                enemy.destroyBody();
                enemy.addAction(Actions.removeActor());
                // Each of the eight names maps to its own frame set; ZombieActors of every type
                // share zombieSpeed and hitRadius.
                if(enemy.getName().compareTo("chica")==0){
                    freedActor = new ZombieActor(world,contactListener,pos,chicaFrame,chicaWideFrame,chicaWalkRegion,assets,
                            zombieSpeed,hitRadius);
                    freedActor.setName("chica");
                }else if(enemy.getName().compareTo("chico")==0){
                    freedActor = new ZombieActor(world,contactListener,pos,chicoFrame,chicoWideFrame,chicoCorpseFrame,assets,
                            zombieSpeed,hitRadius);
                    freedActor.setName("chico");
                }else if(enemy.getName().compareTo("tornillos")==0){
                    freedActor = new ZombieActor(world,contactListener,pos,tornilloIdleFrame,tornilloWide,tornilloCorpseFrame,assets,
                            zombieSpeed,hitRadius);
                    freedActor.setName("tornillos");
                }else if(enemy.getName().compareTo("cerebro")==0){
                    freedActor = new ZombieActor(world,contactListener,pos,spriteChicaFrame,cerebroWideFrame,cerebroCorpseFrame,assets,
                            zombieSpeed,hitRadius);
                    freedActor.setName("cerebro");
                }else if(enemy.getName().compareTo("cacerola")==0){
                    freedActor = new ZombieActor(world,contactListener,pos,cacerolaRegion,cacerolaWideFrame,cacerolaCorpseFrame,assets,
                            zombieSpeed,hitRadius);
                    freedActor.setName("cacerola");
                }else if(enemy.getName().compareTo("momia")==0){
                    freedActor = new ZombieActor(world,contactListener,pos,momiaIdleFrame,momiaWideFrame,momiaCorpseFrame,assets,
                            zombieSpeed,hitRadius);
                    freedActor.setName("momia");
                }else if(enemy.getName().compareTo("fantasma")==0){
                    freedActor = new ZombieActor(world,contactListener,pos,fantasmaIdleFrame,fantasmaWide,fantasmaDeadFrame,assets,
                            zombieSpeed,hitRadius);
                    freedActor.setName("fantasma");
                }else if (enemy.getName().compareTo("calabaza")==0){
                    freedActor = new ZombieActor(world,contactListener,pos,calabazaCorpseFrame,calabazaWide,calabazaDeadFrame,assets,
                            zombieSpeed,hitRadius);
                    freedActor.setName("calabaza");
                }
                // The new actor goes into flyers so that respawnFreedZombies and checkAllDead can
                // track it.
                flyers.add(freedActor);
                stage.addActor(freedActor);
                if(enemy != null ){
                    // Removing inside the for-each is followed right away by break, so the loop's
                    // iterator is never used again after the list changes.
                    zombies.remove(enemy);
                }
                // Every other enemy's disabled flag is cleared, so enemies disabled in the same
                // frame are not converted later.
                Iterator<Enemy> itr = zombies.iterator();
                while(itr.hasNext()) {
                    itr.next().disabled = false;
                }
                // Ends the scan after one conversion.
                break;
            }
        }
    }
}
