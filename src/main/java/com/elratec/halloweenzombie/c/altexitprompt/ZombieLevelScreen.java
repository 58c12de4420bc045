/*
 * Runs one playable level on a Box2D world laid over a Tiled map, with enemies, a timed boss, a
 * coffin phase and the exit to the next screen. The constructor has to call its loaders in order:
 * sounds, textures, stage, map with world and contact listener, player, enemies read from the
 * "crearzombies" object layer, then static bodies from the tile layers. Each render call counts a
 * frame, applies input, steps physics and draws. It then checks for death, wraps bodies at the
 * edges, turns a disabled Enemy into a ZombieActor, clears finished zombies, may turn a revived
 * one back into an Enemy and may spawn the boss. The walkers, zombies and coffins lists,
 * frameCounter and the static ZombieActor.groupIndex are the state these steps share. Each exit
 * from the level here goes through dispose, which nulls mapLoader so that render stops early for
 * the rest of that frame.
 */
package com.elratec.halloweenzombie.c.altexitprompt;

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
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Iterator;
import java.util.LinkedList;

//level 26
public class ZombieLevelScreen extends BaseScreen {
    /* ADJUST THE VALUE OF THIS VARIABLE WITH THE NUMBER OF THE FRAME
     * THAT WILL APPEAR THE BOSS ZOMBIE ON THE LEVEL
     */
    private final int bossSpawnFrame = 3450;
    private boolean bossSpawned = false;

    private final int animationFps = 7;
    private final float walkSpeed = 6.0f;
    private final float jumpBoost = 1.5f;
    /**
     * friction and gravityScale are not applied directly here. createPlayer packs them into one
     * Vector2 (x = 0.7, y = 1.7) and passes it to the Player constructor.
     */
    private final float friction = 0.7f;
    private final float gravityScale = 1.7f;

    /**
     * Passed to the Hud built in loadMap.
     */
    private final String levelId = "26 3-3";
    private final String mapPath = "gfx/tmx/level26/level26_3.tmx";
    /**
     * finishLevel compares this with the stored progress. A stored score of 26 or less is set to
     * 26, and a higher one is left alone.
     */
    private final int levelNumber = 26;

    /* REMEMBER TO WRITE THE NAME OF THE NEXT LEVEL */
    private final String nextLevelName = "level27_1";
    /**
     * Bundle key whose text is handed to MenuScreen when the level ends.
     */
    private final String storyKey = "historialevel27";

    /**
     * Used both as the first Coffin constructor argument and as the actor name of each coffin.
     */
    private final String coffinKey = "ataud";
    /**
     * Compared with frameCounter in finishLevel. spawnCoffins resets frameCounter to 0 when the
     * coffins first appear, so the limit counts frames from that moment: 1500 frames, about 25 s
     * at 60 frames per second.
     */
    private final int coffinTimeLimit = 1500;

    private final AssetManager assets = game.getAssets();


    /**
     * Created in loadMap, and every body in this screen belongs to it. dispose disposes it and
     * sets it to null after the actors have released their bodies.
     */
    private World world;
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;

    private Matrix4 cameraMatrix;

    private Box2DDebugRenderer debugRenderer;
    private OrthogonalTiledMapRenderer mapRenderer;

    /**
     * Taken from the AssetManager in loadTextures. dispose here does not dispose them, so the
     * manager keeps owning them.
     */
    private Texture spriteSheet, ninjaSheet, spriteSheet2;

    /**
     * Set to loop in loadSounds and started in show. stopMusic and finishLevel stop it.
     */
    Music levelMusic;
    /**
     * Looping track that starts when the boss spawns. finishLevel stops it once groupIndex reaches
     * 7.
     */
    private Music bossMusic;

    /**
     * Each frames array holds horizontal strips cut from a sheet and is given, with a delays
     * array, to every Enemy of one type. chicaFrames has no delays array of its own and uses
     * chicoDelays.
     */
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    /**
     * Player animation strips, filled in createPlayer. Slot 5 is never assigned there and stays
     * null.
     */
    private TextureRegion[] walkerFrames;

    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    private TextureRegion[] brainFrames = new TextureRegion[5];

    //Delays
    private int[] chicoDelays = new int[2];
    /**
     * Filled at the start of the matching spawn method, before any Enemy is built with it.
     */
    private int[] tornilloDelays = new int[2];
    private int[] cerebroDelays = new int[3];

    /**
     * Played once per shot fired from handleInput.
     */
    private Sound shotSound;

    public Player player;

    /**
     * Last Enemy built by spawnZombie or reviveZombies. Each call overwrites it before adding it
     * to walkers and the stage.
     */
    private Enemy currentWalker;

    /**
     * The single contact listener of the world, given to every actor that makes a body. Its
     * getPlayerHurt flag drives both checkWin and handleInput.
     */
    private CollisionListener contactListener;

    /**
     * Overwritten for each spawned enemy. The same Vector2 instance is passed to the Enemy and
     * also stored in spawnPoints.
     */
    private Vector2 spawnPosition;

    /**
     * Enemy actors that are still active. releaseWalkers takes them out when they turn into
     * ZombieActor objects, and reviveZombies adds new ones.
     */
    private LinkedList<Enemy> walkers = new LinkedList<>();
    /**
     * ZombieActor objects built from disabled walkers. finishLevel and reviveZombies take them
     * out, at most one each per frame.
     */
    private LinkedList<ZombieActor> zombies = new LinkedList<>();
    /**
     * One entry per enemy placed from the map. spawnCoffins later reuses these positions, so there
     * is one coffin per such entry.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<>();
    private LinkedList<Coffin> coffins = new LinkedList<>();

    /**
     * Frame time not yet consumed by fixed physics steps. It carries over between render calls.
     */
    private float accumulator = 0f;

    private TextureRegion cerebroRegion, cerebroRegionLarge, cerebroRegionWide;
    private TextureRegion chicoRegion, chicaWideRegion, shotRegion, chicaRegion;
    private TextureRegion tornilloRegion, tornilloSquareRegion, tornilloWideRegion, brainRegionSmall;
    private TextureRegion trapRegion, coffinRegion, coffinSmallRegion, shieldRegion;
    /**
     * Last ZombieActor built in releaseWalkers.
     */
    private ZombieActor zombieActor;
    /**
     * Stays null until spawnCoffins runs, and then holds the last coffin created. spawnCoffins
     * uses it as its "already created" check.
     */
    private Coffin coffin;
    private MovingPlatform trap;
    /**
     * Null until spawnBoss creates it. finishLevel removes its body and sets it back to null when
     * groupIndex reaches 7.
     */
    public Boss boss = null;

    boolean bossDefeated = false;
    /**
     * Set to true when the boss spawns and never reset in this class, so the boss spawns at most
     * once per screen instance.
     */
    private boolean bossActive = false;

    /**
     * Loaded in createStage and disposed in dispose.
     */
    Skin skin;
    public Stage stage;
    private com.elratec.halloweenzombie.actor.Hud overlay;
    /**
     * Input and score Hud built in loadMap. handleInput polls it each frame, and it must exist
     * before createPlayer passes it to the Player.
     */
    private Hud controls;
    /**
     * Records the type of the last Enemy rebuilt in reviveZombies.
     */
    private String lastSpawnType = "";
    /**
     * Set just before each brain spawn. spawnZombie reads it as that Enemy's brain cooldown: 150
     * for zombiecerebro1 and 250 for zombiecerebro2.
     */
    private int cerebroScore = 0;
    private int panScore = 0;

    I18NBundle bundle;

    /**
     * Incremented once per render call. spawnCoffins resets it to 0, so it first times the boss
     * spawn and then the coffin phase.
     */
    private int frameCounter = 0;
    /**
     * Incremented by updateCoffins for each coffin removed. finishLevel ends the level when it
     * reaches 7.
     */
    private int completedCoffins = 0;

    private ZombieGame zombieGame;


    /**
     * Builds the level in dependency order. loadMap needs the stage for the Hud and camera.
     * createPlayer needs the world, contact listener, controls and ninjaSheet. The enemy spawns
     * need the map, world and player.
     */
    public ZombieLevelScreen(ZombieGame game) {
        super(game);
        this.zombieGame = game;

        // frameCounter counts render calls, so the boss and coffin timers only work with
        // continuous rendering.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        // groupIndex is static and would otherwise keep the count from a previous screen.
        // finishLevel waits for it to reach 7.
        ZombieActor.groupIndex = 0;

        loadSounds();
        loadTextures();
        createStage();
        loadMap();
        createPlayer();
        loadLevelObjects();
        loadTileLayers();


    }

    /**
     * Cuts the brain enemy strips from spriteSheet2 and spawns one Enemy for each object named
     * zombiecerebro1 or zombiecerebro2 in the "crearzombies" layer.
     */
    private void spawnBrainZombies()
    {
        // Three delays are set here while brainFrames has five slots. The Enemy class decides how
        // they pair up.
        cerebroDelays[0] = 6;
        cerebroDelays[1] = 12;
        cerebroDelays[2] = 8;

        TextureRegion crawlingV1 = new TextureRegion(spriteSheet2, 0, 256, 1024, 171);
        TextureRegion crawlingV2 = new TextureRegion(spriteSheet2, 0, 427, 1024, 85);
        TextureRegion walking = new TextureRegion(spriteSheet2, 0, 512, 1024, 128);
        TextureRegion shooting = new TextureRegion(spriteSheet2, 512, 640, 150, 128);
        TextureRegion arson = new TextureRegion(spriteSheet2, 672, 640, 114, 128);


        brainFrames[0] = crawlingV1;
        brainFrames[1] = crawlingV2;
        brainFrames[2] = walking;
        brainFrames[3] = shooting;
        brainFrames[4] = arson;

        /* LETS CREATE THE BRAINZOMBIES */
        //Create walkers
        for(MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {

            // A map position is turned into world units as (x + offset) / pixelsPerUnit. For
            // example, x = 186 with offset 14 gives 200 / pixelsPerUnit.
            if (obj.getName().equals("zombiecerebro1")) {
                float spawnX, spawnY;
                // The Tiled x and y properties are read as boxed floats. A missing property would
                // make this unboxing cast throw.
                spawnX = ((((float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit);
                spawnY = ((((float) obj.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                // This must be set before spawnZombie, because spawnZombie reads it for "cerebro"
                // enemies.
                cerebroScore = 150;
                // The patrol range runs from 1.28 units left of the spawn up to the spawn itself.
                // The two brain spawns differ only in offsets, cooldown and the sign of the speed.
                spawnZombie(world, player, contactListener, spawnPosition, false, (spawnX - 1.28f), spawnX, "izquierda", brainFrames, false, "cerebro", 1.5f, cerebroDelays, false);
                spawnPoints.add(spawnPosition);
            }

            if (obj.getName().equals("zombiecerebro2")) {
                float spawnX, spawnY;
                spawnX = ((((float) obj.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit);
                spawnY = ((((float) obj.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                cerebroScore = 250;
                spawnZombie(world, player, contactListener, spawnPosition, false, (spawnX - 1.28f), spawnX, "izquierda", brainFrames, false, "cerebro", -1.5f, cerebroDelays, false);
                spawnPoints.add(spawnPosition);
            }


        }
    }

    /* THIS METHOD PERFORMS THE SPAWN OF THE BOSS OF THIS LEVEL */
    private void spawnBoss()
    {
        // Skipped once a boss has spawned. bossActive is never cleared, so this check fires at
        // most once.
        if (!bossActive)
        {
            // frameCounter grows by one per render call, so 3450 frames is about 57.5 s at 60
            // frames per second. The boss never spawns once groupIndex has reached 7.
            if (frameCounter > bossSpawnFrame && ZombieActor.groupIndex != 7)
            {
                // An identity check on the stage actors. The first time, boss is null and is not
                // found, so the boss is created.
                if(!stage.getActors().contains(boss, true))
                {
                    // Fixed spawn position in world units: one tenth of the level width, at height
                    // 7.8.
                    Vector2 pos = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
                    boss = new Boss(world, contactListener, pos, shieldRegion, assets, player);
                    stage.addActor(boss);

                    bossActive = true;
                    bossMusic.play();
                }
            }

        }

    }
    /* HERE WE STOP THE MUSIC AND REMOVE UNNUSED ASSETS FROM MEMORY */
    final void stopMusic()
    {
        // The boss track is unloaded from the manager. loadSounds reloads it when the next screen
        // is built, because it checks isLoaded first.
        assets.unload("sounds/music/calabaza.ogg");

        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }

        if(bossMusic.isPlaying())
        {
            bossMusic.stop();
        }
    }

    /* THIS METHOD SPAWN THE OBJECT COFFINS ON THE MAP */
    private void spawnCoffins()
    {
        // coffin is null only before the first call. That first call builds one Coffin per entry
        // in spawnPoints and restarts frameCounter, so the time limit counts from here. If
        // spawnPoints is empty, coffin stays null and the counter is reset on every call.
        if (coffin == null)
        {
            frameCounter = 0;
            for (Vector2 pos : spawnPoints)
            {
                coffin = new Coffin(coffinKey,world, pos, coffinRegion, coffinSmallRegion, assets);
                coffin.setName(coffinKey);
                coffins.add(coffin);
                stage.addActor(coffin);
            }

        }

        // Runs on every call, including the one that created the coffins.
        updateCoffins();

    }


    /* SPAWNS THE ZOMBIES PLACED ON THE MAP'S ZOMBIE LAYER */
    private void loadLevelObjects()
    {
        // The order fixes the order of spawnPoints and so of the coffins. spawnChicoZombies also
        // has to come before spawnChicaZombies, because it fills chicoDelays, which the chica
        // enemies use.
        spawnChicoZombies();
        spawnChicaZombies();
        spawnScrewZombies();
        spawnBrainZombies();
    }

    private void loadTileLayers()
    {
        // The shapes are set up once before all layers are built and released after the last one.
        // Each layer name is passed for both layer arguments. Only the stops layer passes true.
        MapPhysics.initShapes();

        //------------SOLID GROUND
        String layer0, layer1;
        layer0 = ZombieGame.groundTag;
        layer1 = ZombieGame.groundTag;
        // Each layer name is passed as both layer arguments. The comment above each block is only
        // a label.
        MapPhysics.createRectangleBodies(world, tiledMap, layer0, layer1, false);


        //-------------------SOLID WALLS
        layer0 = ZombieGame.leftWallTag;
        layer1 = ZombieGame.leftWallTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layer0, layer1, false);


        //-------------------WOOD PLATAFORM
        layer0 = ZombieGame.platformsTag;
        layer1 = ZombieGame.platformsTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layer0, layer1, false);

        //-------------------ROPE
        layer0 = ZombieGame.rightWallTag;
        layer1 = ZombieGame.rightWallTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layer0, layer1, false);

        //--------------------RAMP
        layer0 = ZombieGame.ceilingTag;
        layer1 = ZombieGame.ceilingTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layer0, layer1, false);

        //---------------------TOP ROOF
        layer0 = ZombieGame.stopsTag;
        layer1 = ZombieGame.stopsTag;
        // The stops layer is the one rectangle layer built with the last argument set to true.
        MapPhysics.createRectangleBodies(world, tiledMap, layer0, layer1, true);

        //---------------------POINT BOX PASSABLE GROUND
        layer0 = ZombieGame.stopBubblesTag;
        layer1 = ZombieGame.stopBubblesTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layer0, layer1, false);

        //---------------------GROUND WALK TO BACKGROUND
        layer0 = ZombieGame.leftColumnTag;
        layer1 = ZombieGame.leftColumnTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layer0, layer1, false);


        //----------------------LADDERS
        layer0 = ZombieGame.rightColumnTag;
        layer1 = ZombieGame.rightColumnTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layer0, layer1, false);


        //----------------------SLOPES
        layer0 = ZombieGame.columnTopStopTag;
        layer1 = ZombieGame.columnTopStopTag;
        MapPhysics.createRectangleBodies(world, tiledMap, layer0, layer1, false);

        String layer10, layer11;
        layer10 = ZombieGame.spikesTag;
        layer11 = ZombieGame.spikesTag;
        // The spikes layer goes through createPolylineBodies instead of the rectangle version. It
        // must still run before disposeShapes.
        MapPhysics.createPolylineBodies(world, tiledMap, layer10, layer11, false);

        MapPhysics.disposeShapes();



    }

    /* THIS METHOD PERFORMS THE SPAWN OF THE SCREWHEADSZOMBIES ON THE MAP */
    private void spawnScrewZombies()
    {
        // Two delays to match the two strips in tornilloFrames.
        tornilloDelays[0] = 6;
        tornilloDelays[1] = 12;

        TextureRegion crawlingV1 = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);
        TextureRegion crawlingV2 = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);

        tornilloFrames[0] = crawlingV1;
        tornilloFrames[1] = crawlingV2;

        /* LETS CREATE THE TORNILLOSZOMBIES */
        //Create walkers
        for(MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()){
            // Both screw spawns get a zero patrol range, speed 1.5 and direction "izquierda". Only
            // the offsets differ: +14/+5 for the first, +16/+1 for the second.
            if(obj.getName().equals("zombietornillos1")){
                float spawnX, spawnY;
                spawnX = ((((float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit);
                spawnY = ((((float) obj.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloDelays, false);
                spawnPoints.add(spawnPosition);
            }

            if(obj.getName().equals("zombietornillos2")){
                float spawnX, spawnY;
                spawnX = ((((float) obj.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit);
                spawnY = ((((float) obj.getProperties().get("y")) + 1f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloDelays, false);
                spawnPoints.add(spawnPosition);
            }

        }


    }

    /**
     * Builds one Enemy, names it after its type and registers it. That name is what releaseWalkers
     * and reviveZombies later switch on to choose the replacement actor. mirror is not passed on
     * to the Enemy.
     */
    private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 spawn, boolean mirror, float initial, float end, String direction, TextureRegion[] frames, boolean freemove, String type, float speed, int[] animDelay, boolean playSound){
        currentWalker = new Enemy(assets, stage, world, player, contactListener, spawn, initial, end, direction, frames, freemove, speed, animDelay, playSound, type);
        currentWalker.setName(type);

        // Only "cerebro" and "cacerola" enemies get a brain cooldown, taken from the field set
        // just before the call.
        if(type.equals("cerebro"))
        {
            currentWalker.setBrainCooldown(cerebroScore);
        }
        if(type.equals("cacerola"))
        {
            currentWalker.setBrainCooldown(panScore);
        }

        // The Enemy has to be in walkers as well as on the stage, because keepInBounds,
        // releaseWalkers and dispose only look at walkers.
        walkers.add(currentWalker);
        stage.addActor(currentWalker);

    }



    /* THIS METHOD CHECKS WHETHER THE PLAYER WAS HIT AND RESTARTS THE LEVEL OR ENDS THE GAME */
    private void checkWin() {
        // While the hurt flag is set, the player is paused and marked dying on every frame. A life
        // is lost only once the player reports dead.
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                // With no lives left, the static life count is restored and the screen switches to
                // GameOverScreen. Otherwise a fresh ZombieLevelScreen rebuilds the whole level,
                // which also resets groupIndex.
                if (player.getLives() == 0) {
                    // This restores the player's starting lives before leaving for the
                    // game over screen.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    // dispose nulls mapLoader, and render checks this right after checkWin so that
                    // no further work touches the disposed world.
                    this.dispose();
                    if (walkers.size() > 0) {
                        // Cleared only after dispose, because dispose walks this list to destroy
                        // the enemy bodies.
                        walkers.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                    return;
                } else {
                    //DETENEMOS EL TEMA DEL JUEGO CAUSA LA VIDA DEL JUGADOR HA SIDO RESTADA
                    if(bossMusic.isPlaying()) {
                        bossMusic.stop();
                    }

                    stopMusic();

                    // The new screen is built after this one is disposed. Its loadSounds reloads
                    // the boss track that stopMusic unloaded.
                    this.dispose();

                    if (walkers.size() > 0){
                        walkers.clear();
                    }

                    /* THE PLAYER STILL HAS LIVES LEFT, SO THE LEVEL IS REBUILT */
                    game.setScreen(new ZombieLevelScreen(game));

                }
            }

        }

    }

    /* THIS METHOD LOAD THE TEXTURES OF THE LEVEL */
    private void loadTextures()
    {
        // assets.get throws if a sheet was not loaded into the manager beforehand. This method
        // loads nothing itself.
        spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        // Linear filtering keeps the scaled sprites smooth.
        spriteSheet.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        spriteSheet2.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);

        // The 256-wide regions share their origin with the 128-wide ones and cover two frames side
        // by side. cerebroRegionWide is cut from spriteSheet at the same origin as chicoRegion and
        // goes to the chico ZombieActor in releaseWalkers.
        chicaRegion = new TextureRegion(spriteSheet, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(spriteSheet, 0, 533, 256, 128);
        chicoRegion = new TextureRegion(spriteSheet, 0, 405, 128, 128);
        cerebroRegionWide = new TextureRegion(spriteSheet, 0, 405, 256, 128);
        tornilloSquareRegion = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
        tornilloWideRegion = new TextureRegion(spriteSheet2, 0, 640, 256, 128);
        cerebroRegion = new TextureRegion(spriteSheet2, 256, 640, 128, 128);
        cerebroRegionLarge = new TextureRegion(spriteSheet2, 256, 640, 256, 128);
        trapRegion = new TextureRegion(spriteSheet, 0, 661, 128, 128);
        shotRegion = new TextureRegion(spriteSheet, 128, 661, 128, 128);
        tornilloRegion = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
        brainRegionSmall = new TextureRegion(spriteSheet2, 128, 768, 128, 128);

    }

    private void createStage()
    {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage works in an 800 x 928 virtual space that StretchViewport stretches to the
        // window. It also receives this screen.
        stage = new AltExitStageOne(this, new StretchViewport(800, 928));

    }

    private void spawnChicaZombies()
    {
        // Unlike the other spawners, this one fills no delays array. It reuses chicoDelays, which
        // spawnChicoZombies filled earlier.
        TextureRegion crawlingV1 = new TextureRegion(spriteSheet, 0, 206, 1024, 71);
        TextureRegion crawlingV2 = new TextureRegion(spriteSheet, 0, 277, 1024, 128);


        chicaFrames[0] = crawlingV1;
        chicaFrames[1] = crawlingV2;

        /* LETS CREATE THE CHICAZOMBIES */
        //Create walkers
        for(MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()){


            if(obj.getName().equals("zombiechica1")){
                float spawnX, spawnY;
                spawnX = ((((float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit);
                spawnY = ((((float) obj.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                // Chica enemies are the only map spawns with direction "derecha", mirror set and
                // sound on. The two differ in the sign of the speed.
                spawnZombie(world, player, contactListener, spawnPosition, true, 0f, 0f, "derecha", chicaFrames, false, "chica", -1.5f, chicoDelays, true);
                spawnPoints.add(spawnPosition);
            }

            if(obj.getName().equals("zombiechica2")){
                float spawnX, spawnY;
                spawnX = ((((float) obj.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit);
                spawnY = ((((float) obj.getProperties().get("y")) + 1f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                spawnZombie(world, player, contactListener, spawnPosition, true, 0f, 0f, "derecha", chicaFrames, false, "chica", 1.5f, chicoDelays, true);
                spawnPoints.add(spawnPosition);
            }




        }


    }

    private void stepPhysics() {
        float deltaTime = Gdx.graphics.getDeltaTime();
        // Frame time is capped at 0.25 s before it is added.
        float frameTime = Math.min(deltaTime, 0.25f);
        accumulator += frameTime;
        // Fixed 1/60 s steps run until less than one step is left, and any leftover time stays
        // in accumulator. A 0.1 s frame adds 0.1 and steps six times. A 0.5 s hitch is first
        // capped to 0.25.
        while(accumulator >= 1/60f){
            accumulator -= 1/60f;
            // Each step uses 6 velocity and 2 position iterations.
            world.step(1/60f, 6, 2);
        }
    }


    private void createPlayer()
    {
        // Slot 5 of walkerFrames is left null. shieldRegion and the coffin regions are cut here
        // because they sit on ninjaSheet, and spawnBoss and spawnCoffins need them later.
        player = null;

        TextureRegion idleRight = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion walkRight = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion punchRight = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion drawRight = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion dieLeft = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion jumpFrontRight = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        shieldRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinSmallRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

        walkerFrames = new TextureRegion[7];
        walkerFrames[0] =  drawRight;
        walkerFrames[1] =  idleRight;
        walkerFrames[2] =  walkRight;
        walkerFrames[3] =  punchRight;
        walkerFrames[4] =  jumpFrontRight;
        walkerFrames[6] =  dieLeft;

        Vector2 initial = new Vector2(friction, gravityScale);
        // controls and contactListener must already exist, so loadMap has to run before this.
        player = new Player(world, contactListener, stage, walkerFrames, initial, true, controls, false, assets);
        stage.addActor(player);


    }


    private void loadMap() {
        // The Hud is built first because it needs the stage and the saved score from
        // Hud.loadScore. The map is loaded synchronously right after.
        controls = new Hud(stage, assets, levelId, Hud.loadScore(), ninjaSheet);
        //cargamos el mapa
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        //ENSURE THE TILE MAP WILL SCALE WITH A CAMERA MATRIX
        cameraMatrix = new Matrix4(stage.getCamera().combined);
        cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

        // Create and set the Box2DDebugRenderer
        debugRenderer = new Box2DDebugRenderer();
        // SHAPE_STATIC is a static colour shared by all Box2DDebugRenderer instances, so this sets
        // static shapes to red everywhere.
        debugRenderer.SHAPE_STATIC.set(1f, 0f, 0f, 1f);

        //GET WORLD
        world = new World(new Vector2(0, -10), true);

        //GET THE CONTACTLISTENER OVER THE CREATED WORLD
        contactListener = new CollisionListener();
        // Must be set before any body exists, so every actor built later reports its contacts
        // here.
        world.setContactListener(contactListener);
    }


    private void spawnChicoZombies(){
        // These delays also serve the chica enemies.
        chicoDelays[0] = 15;
        chicoDelays[1] = 10;

        TextureRegion crawlingV1 = new TextureRegion(spriteSheet, 0, 0, 1024, 82);
        TextureRegion crawlingV2 = new TextureRegion(spriteSheet, 0, 82, 1024, 124);
        chicoFrames[0] = crawlingV1;
        chicoFrames[1] = crawlingV2;

        /* LETS CREATE THE CHICOZOMBIES */
        //Create walkers
        for(MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()){

            if(obj.getName().equals("zombiechico1")){
                float spawnX, spawnY;
                spawnX = ((((float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit);
                spawnY = ((((float) obj.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", chicoFrames, false, "chico", 1.5f, chicoDelays, false);
                spawnPoints.add(spawnPosition);
            }

            // The second chico gets a larger vertical offset (+16) and a negative speed.
            if(obj.getName().equals("zombiechico2")){
                float spawnX, spawnY;
                spawnX = ((((float) obj.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit);
                spawnY = ((((float) obj.getProperties().get("y")) + 16f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(spawnX, spawnY);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", chicoFrames, false, "chico", -1.5f, chicoDelays, false);
                spawnPoints.add(spawnPosition);
            }
        }

    }

    /* WRAPS THE PLAYER AND THE WALKERS AROUND THE EDGES OF THE LEVEL */
    private void keepInBounds() {
        // pos is taken from each body's getPosition before it is changed. Box2D returns a reused
        // vector, so the new values only take effect through setTransform.
        Vector2 pos = Vector2.Zero;

        // Falling below y = 1.4 moves the player up to y = 8.5 with a small downward speed of
        // -0.6. The x wrap swaps the edges: a player at x = 8.2 moves to x = 0 and keeps its
        // height.
        if (player.getBodyY() < 1.4f) {
            pos = player.getBody().getPosition();
            pos.y = 8.5f;
            player.getBody().setTransform(pos.x, pos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }

        if (player.getBodyX() < 0f) {
            pos = player.getBody().getPosition();
            pos.x = 8f;
            player.getBody().setTransform(pos.x, pos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        if (player.getBodyX() > 8f) {
            pos = player.getBody().getPosition();
            pos.x = 0f;
            player.getBody().setTransform(pos.x, pos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }


        // Only the first walker found out of bounds is moved on each frame. The break leaves any
        // others for later frames. Each moved walker gets a downward speed of -1.5.
        for (Enemy z : walkers) {
            pos = z.getBody().getPosition();
            if(pos.y < 1.4f){
                pos.y = 8.5f;
                z.getBody().setTransform(pos.x, pos.y, 0);
                z.getBody().setLinearVelocity(z.getBody().getLinearVelocity().x, -1.5f);
                break;
            } else if(pos.x < 0f) {
                pos.x = 8f;
                z.getBody().setTransform(pos.x, pos.y, 0);
                z.getBody().setLinearVelocity(z.getBody().getLinearVelocity().x, -1.5f);
                break;

            } else if(pos.x > 8f) {
                pos.x = 0f;
                z.getBody().setTransform(pos.x, pos.y, 0);
                z.getBody().setLinearVelocity(z.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }

    }

    private void loadSounds() {
        // Each asset is loaded synchronously only if it is missing. finishLoading blocks until the
        // queue is empty, so the get calls below cannot fail for these four paths.
        if(!assets.isLoaded("sounds/sfx/shot.ogg")){
            assets.load("sounds/sfx/shot.ogg", Sound.class);
            assets.finishLoading();
        }
        if(!assets.isLoaded("sounds/sfx/pang.ogg")){
            assets.load("sounds/sfx/pang.ogg",Sound.class);
            assets.finishLoading();
        }

        if(!assets.isLoaded("sounds/music/level.ogg")){
            assets.load("sounds/music/level.ogg", Music.class);
            assets.finishLoading();
        }

        if(!assets.isLoaded("sounds/music/calabaza.ogg")){
            assets.load("sounds/music/calabaza.ogg", Music.class);
            assets.finishLoading();
        }

        //CARGAMOS LOS SONIDOS...

        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        // Both music tracks loop. Level music starts in show, and boss music starts when the boss
        // spawns.
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        levelMusic.setLooping(true);
        bossMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        bossMusic.setLooping(true);
    }

    /**
     * Removes the projectiles that left the bounds from the stage.
     */
    private void removeDeadActors() {
        for(Actor a : stage.getActors()){
            if(a instanceof Projectile){
                // The body is removed at once, but the actor is only queued for removal. This
                // keeps the stage's actor array from changing during this loop.
                if(((Projectile) a).checkBounds()) {
                    ((Projectile) a).removeBody();
                    a.addAction(Actions.removeActor());		        }
            }
        }
    }

    /**
     * Looks for the first ZombieActor marked revived and not finished. It swaps that zombie for a
     * free-moving Enemy of the same name at its body position, so at most one is revived per
     * frame.
     */
    public void reviveZombies()
    {
        ZombieActor temp = null;
        for(ZombieActor z : zombies){
            if(z.revived && !z.finished)
            {
                // The position is read before removeBody, since the body no longer exists
                // afterwards.
                Vector2 spawn = z.getBody().getPosition();
                z.removeBody();
                z.remove();
                // The name decides the replacement: chica, chico, tornillos or cerebro. Each one
                // uses that type's frames and delays with "movimientolibre" and free movement on.
                if(!(z.getName().compareTo("chica") == 0))
                {
                    if(!(z.getName().compareTo("chico") == 0))
                    {
                        if(!(z.getName().compareTo("tornillos") == 0))
                        {
                            if(z.getName().compareTo("cerebro") == 0)
                            {
                                //pues lanzamos otro cerebro...
                                lastSpawnType = "cerebro";
                                currentWalker = new Enemy(assets, stage, world, player, contactListener, spawn, 0f, 0f, "movimientolibre", brainFrames, true, 1.0f, cerebroDelays, false, lastSpawnType);
                                currentWalker.setName("cerebro");
                                // The roll sets the new brain cooldown: 1 gives 150, 2 gives 200
                                // and 3 gives 250. Any other result keeps 150.
                                int result = currentWalker.randomInt(1, 3);
                                int sendTime = 150;
                                switch (result)
                                {
                                    case 1:
                                        sendTime = 150;
                                        break;
                                    case 2:
                                        sendTime = 200;
                                        break;
                                    case 3:
                                        sendTime = 250;
                                        break;
                                }

                                currentWalker.setBrainCooldown(sendTime);

                            }
                        }
                        else
                        {
                            //pues lanzamos otro de tornillos...
                            lastSpawnType = "tornillos";
                            currentWalker = new Enemy(assets, stage, world, player, contactListener, spawn, 0f, 0f, "movimientolibre", tornilloFrames, true, 1.0f, tornilloDelays, false, lastSpawnType);
                            currentWalker.setName("tornillos");

                        }
                    }
                    else
                    {
                        //pues lanzamos otro de chico...
                        lastSpawnType = "chico";
                        currentWalker = new Enemy(assets, stage, world, player, contactListener, spawn, 0f, 0f, "movimientolibre", chicoFrames, true, 1.0f, chicoDelays, false, lastSpawnType);
                        currentWalker.setName("chico");
                    }
                }
                else
                {
                    //pues lanzamos otro de chica...
                    lastSpawnType = "chica";
                    // The revived chica uses speed 0 and is the only revived type with sound on.
                    currentWalker = new Enemy(assets, stage, world, player, contactListener, spawn, 0f, 0f, "movimientolibre", chicaFrames, true, 0f, chicoDelays, true, lastSpawnType);
                    currentWalker.setName("chica");

                }

                walkers.add(currentWalker);
                stage.addActor(currentWalker);
                temp = z;
                break;

            }
            else
            {
                // Every zombie visited before the match that is not both revived and unfinished
                // has finished cleared. A finished flag set by finishLevel earlier in the same
                // frame therefore holds revival back only until the next call.
                z.finished = false;
            }
        }
        if(temp != null){
            // Removed after the loop, because removing inside the for-each would break the
            // iteration.
            zombies.remove(temp);
        }

    }

    public void handleInput() {
        // All input is ignored while the hurt flag is set.
        if(!contactListener.getPlayerHurt()) {
            if(controls.isLeftHeld()) {
                player.moveLeft();
            }
            if(controls.isRightHeld()){
                player.moveRight();
            }
            if(controls.isJumpPressed()) {
                player.jump();
            }


            if(controls.isJumpAltPressed()){
                // A shot fires only when the player is not already shooting.
                if (!player.shooting) {
                    // Releasing the button means holding it does not fire again. While a shot is
                    // in flight, the press stays pending.
                    controls.clearJumpAltPressed();
                    player.shoot();
                    shotSound.play();
                }
            }

        }
    }

    @Override
    public void dispose() {
        // Bodies are destroyed before world.dispose because they belong to that world. mapLoader
        // is set to null, and render uses that as the sign that this screen is gone.
        super.dispose();
        controls.dispose();
        mapLoader = null;
        if(tiledMap != null) {tiledMap.dispose();}
        if(mapRenderer != null){mapRenderer.dispose();}
        if(player != null){player.destroyBody();}
        if(boss != null){boss.removeBody();}
        if(overlay != null){overlay.destroy();}

        // Enemy bodies are destroyed here but the list is left as it is. The callers clear walkers
        // after dispose returns.
        for(Enemy e : walkers){
            e.destroyBody();
        }
        for(Coffin c : coffins)
        {
            c.destroy();
        }
        if(trap != null){trap.removeBody();}
        if(world != null){world.dispose(); world = null;}
        if(skin != null){skin.dispose(); skin = null;}
        if(debugRenderer != null){debugRenderer.dispose();}
        // Every actor still on the stage is queued for removal, and stage.dispose below
        // then clears the stage.
        for(Actor a : stage.getActors()){
            // Removal is queued as actions so that the actor array is not changed during the loop.
            a.addAction(Actions.removeActor());
        }
        stage.dispose();

        // On Android the current Hud score is saved as coins through the game services. Other
        // platforms save nothing here.
        switch (Gdx.app.getType())
        {
            case Android:
                ZombieGame.services.setCoins(Hud.getScore());
                break;
            default:break;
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

        // This is the only place the counter grows, one per render call.
        this.frameCounter++;

        // Input is applied before the physics step so that movement from this frame is simulated
        // right away.
        handleInput();
        stepPhysics();
        // act() with no argument uses the frame time, which Stage caps at 1/30 s.
        stage.act();

        // The map is drawn before the stage so that actors appear on top of the tiles.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();

        stage.draw();


        checkWin();
        // checkWin may have disposed this screen and set a new one. Stopping here keeps
        // keepInBounds and the rest from using the disposed world.
        if (mapLoader == null) {
            return;
        }

        //wrap actors around the level edges
        keepInBounds();

        // While the player is dying, walkers are not converted, zombies are not cleared or revived
        // and the boss cannot spawn.
        if(!player.isDying()) {
            //Turn disabled walkers into zombie actors
            releaseWalkers();

            //Cleanup the zombies and finish the level when done
            finishLevel();
            // finishLevel may also dispose the screen and move to the menu.
            if (mapLoader == null) {
                return;
            }
            reviveZombies();
            spawnBoss();

        }

        //Remove out of bounds projectiles from the stage
        removeDeadActors();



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
     * A zombie marked pendingRemoval is destroyed and marked finished on every frame. It leaves
     * the stage and the list only once hitByPang is set, and only one such zombie leaves per call.
     */
    public void finishLevel() {
        ZombieActor temp = null;
        for (ZombieActor z : zombies) {
            if (z.pendingRemoval) {
                z.destroy();
                z.finished = true;
                if(z.hitByPang) {
                    z.removeBody();
                    z.addAction(Actions.removeActor());
                    temp = z;
                    break;
                }

            }
        }
        if (temp != null){
            zombies.remove(temp);
        }

        // groupIndex is reset to 0 in the constructor, so 7 means seven zombie actors were
        // dealt with during this screen's life. Once it is reached, the boss is torn down and its
        // music stopped, and from then on coffins are handled every frame.
        if(ZombieActor.groupIndex == 7){
            if(boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if(bossMusic.isPlaying()) {
                    bossMusic.stop();
                }
            }

            // Runs on every frame once the count is reached. The first call creates the coffins,
            // and later calls update them.
            spawnCoffins();

            //LEAVE THE LEVEL AFTER THE COFFIN TIME LIMIT OR ONCE ALL COFFINS ARE DONE
            if((this.frameCounter > coffinTimeLimit || completedCoffins == 7) && !bossDefeated){
                if(bossMusic.isPlaying()){
                    bossMusic.stop();
                }
                if(levelMusic.isPlaying()) {
                    levelMusic.stop();
                }

                // Disposed before switching screens. Because mapLoader is now null, render returns
                // straight after this call.
                this.dispose();

                if (walkers.size() > 0){
                    walkers.clear();
                }

                // Both branches open the same MenuScreen with the story text and the name of the
                // next level. Only the first one also stores the new progress.
                if (ZombieGame.services.getScore() <= levelNumber){
                    ZombieGame.services.setScore(levelNumber);
                    game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelName));
                } else {
                    game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelName));
                }
            }

        }

    }

    @Override
    public void show() {
        super.show();
        // The stage must be the input processor so that its Hud widgets receive touches. Catching
        // the back key keeps Android from closing the app on it.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Finds the first disabled Enemy and replaces it with a ZombieActor at the same position. The
     * name picks which regions the actor gets.
     */
    public void releaseWalkers() {
        Vector2 spawn = null;
        ZombieActor newActor;
        for (Enemy z : walkers) {
            if (z.disabled) {
                // The position is read before destroyBody, since the body is gone after that call.
                spawn = z.getBody().getPosition();
                z.destroyBody();
                z.addAction(Actions.removeActor());
                if(!(z.getName().compareTo("chica") == 0))
                {
                    if(!(z.getName().compareTo("chico") == 0))
                    {
                        if(!(z.getName().compareTo("tornillos") == 0))
                        {
                            if(z.getName().compareTo("cerebro") == 0)
                            {
                                newActor = new ZombieActor(world, contactListener, spawn, cerebroRegion, cerebroRegionLarge, brainRegionSmall, assets, 6f, 1.5f);
                                newActor.setName("cerebro");
                                zombieActor = newActor;

                            }
                        }
                        else
                        {
                            newActor = new ZombieActor(world, contactListener, spawn, tornilloSquareRegion, tornilloWideRegion, tornilloRegion, assets, 6f, 1.5f);
                            newActor.setName("tornillos");
                            zombieActor = newActor;

                        }
                    }
                    else
                    {
                        newActor = new ZombieActor(world, contactListener, spawn, chicoRegion, cerebroRegionWide, trapRegion, assets, 6f, 1.5f);
                        newActor.setName("chico");
                        zombieActor = newActor;

                    }
                }
                else
                {
                    newActor = new ZombieActor(world, contactListener, spawn, chicaRegion,chicaWideRegion, shotRegion, assets, 6f, 1.5f);
                    newActor.setName("chica");
                    zombieActor = newActor;



                }

                zombies.add(zombieActor);
                stage.addActor(zombieActor);
                if(z != null) {
                    // Removing from walkers during this for-each only works because the loop
                    // breaks right after. Without the break, the next iteration would throw.
                    walkers.remove(z);
                }
                // Only one walker converts per frame. Any other walker disabled at the same moment
                // has its flag cleared and stays an Enemy.
                for (Enemy e : walkers){
                    if (e.disabled){
                        e.disabled = false;
                    }
                }
                break;
            }
        }


    }

    /**
     * Coffins that have been hit are launched and marked caught on every frame. The first one that
     * reports dead is destroyed and taken off the stage.
     */
    public void updateCoffins(){
        Coffin temp = null;
        for (Coffin c : coffins)
        {
            // Hit coffins have launch() called on every frame until they finish. Only one finished
            // coffin is removed per call.
            if(c.hit)
            {
                c.launch();
                c.caught = true;
                if(c.dead)
                {
                    c.destroy();
                    c.addAction(Actions.removeActor());
                    temp = c;
                    break;
                }

            }
        }
        // Only coffins removed here count toward the 7 that finishLevel waits for.
        if (temp != null){
            coffins.remove(temp);

            //Incrementamos el numero de zombies presos en cada uno de los ataudes
            completedCoffins++;
        }


    }

}
