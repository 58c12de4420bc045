/*
 * Runs one libGDX platform level built from a Tiled map and a Box2D world. The constructor loads
 * sounds and textures, builds the stage and HUD, reads the map, and adds the player, Platform
 * actors and zombies from named map objects before turning map layers into static collision
 * bodies. Each render call reads HUD input, advances physics by at most one fixed step, and acts
 * and draws the stage. It then runs checks that turn disabled enemies into corpse actors, retire
 * or revive those corpses, spawn a boss after a frame limit, and start a coffin phase once the
 * static ZombieActor.groupIndex counter reaches MAX_CHARGES. The screen is left through a restart
 * of itself, a game-over screen or a loading screen for the next level, and each exit calls
 * dispose, which sets finished so render stops using freed objects.
 */
package com.elratec.halloweenzombie.levels2;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Platform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ProjectileActor;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.actor.Hud;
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
import com.badlogic.gdx.maps.MapObjects;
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
 * Fields below are shared between the construction helpers and the per-frame methods; most are
 * filled once in the constructor and afterwards only read by render and its helpers.
 */
public class Level36Screen2 extends BaseScreen 
{
    /**
     * Looping background track, started in show and stopped before any screen change.
     */
    Music levelMusic;
    public Stage stage;
    I18NBundle textBundle;
    public Player player;
    public Boss boss = null;
    private final float maxSpeed = 6.0f;
    /**
     * Horizontal speed for patrolling zombies; spawn methods negate it for objects whose range
     * ends at their spawn x, and corpse actors also receive it.
     */
    private final float zombieSpeed = 1.5f;
    /**
     * Together with jumpVelocity this forms the move vector (0.7, 1.7) handed to the Player in
     * createPlayer.
     */
    private final float baseSpeed = 0.7f;
    private final float jumpVelocity = 1.7f;    
    /**
     * Counts render calls rather than seconds. spawnBossIfReady compares it with LEVEL_TIME_LIMIT,
     * and spawnCoffins resets it to zero when it creates coffins, so the 2000-frame timeout in
     * updateDeadZombies counts from coffin creation. At 60 renders per second, 2000 frames is
     * about 33 seconds.
     */
    private int elapsedFrames;
    /**
     * Raised once per coffin destroyed in removeDeadCoffins; reaching MAX_CHARGES lets
     * updateDeadZombies end the level before the timeout.
     */
    private int killCount = 0;
    private World physicsWorld;   
    /**
     * Allows at most one boss per screen instance, even after updateDeadZombies removes the boss
     * and sets boss back to null.
     */
    private boolean bossSpawned = false;
    /**
     * Set by dispose. render checks it after each call that may dispose the screen and returns at
     * once, so the freed stage, map and world are not touched again.
     */
    private boolean finished = false; 
    
    // ##########################################
    // Asset Management and Map data
    // ##########################################
    private final AssetManager assets = super.game.getAssets();
    private TiledMap tiledMap;    
    private TmxMapLoader mapLoader;
    // ##########################################
    private TextureRegion[] playerFrames;    
        
    /**
     * Still, wide and dead regions for each zombie type, cut in loadTextures, plus the two coffin
     * frames, which createPlayer cuts.
     */
    private TextureRegion chicaRegion, chicoDeadRegion, cerebroRegion,
            tornillosRegion, fantasmaRegion, momiaRegion, cacerolaRegion,
            chicoRegion, chicaWideRegion, chicoWideRegion,
                    fantasmaWideRegion, momiaWideRegion, cacerolaWideRegion,
                    cacerolaDeadRegion, momiaDeadRegion, chicaDeadRegion,
                    tornillosWideRegion, cerebroWideRegion, tornillosDeadRegion,
                    fantasmaDeadRegion, cerebroDeadRegion,
                    coffinFrame1, coffinFrame2;
    
    /**
     * Frame count after which the boss may appear, about 67 seconds at 60 renders per second.
     */
    private final int LEVEL_TIME_LIMIT = 4000;
    /**
     * Value of the static ZombieActor.groupIndex that switches the level into its coffin phase,
     * and also the number of destroyed coffins that ends the level early.
     */
    private final int MAX_CHARGES = 8;
    
    private TextureRegion bossRegion;    
    // Contiene todos los zombies en el mapa de tiles
    private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
    /**
     * Corpse actors made by createCorpses; updateDeadZombies retires those flagged for removal and
     * respawnZombies turns revived ones back into enemies.
     */
    private LinkedList<ZombieActor> deadZombies = new  LinkedList<ZombieActor>();
    /**
     * Every zombie spawn position read from the map, in spawn order; spawnCoffins later places one
     * coffin on each.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    /**
     * Live coffins. removeDeadCoffins drops them one at a time as they die, and dispose destroys
     * the rest.
     */
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>(); 
    
    // Controller HUD for Touch controls
    private com.elratec.halloweenzombie.control.Hud hud;
    private Hud hudActor;    
    /**
     * Copy of the stage camera's combined matrix, scaled by pixelsPerUnit in loadMapAndWorld.
     */
    private Matrix4 cameraMatrix;
    /**
     * Scratch field overwritten by every spawn branch; each branch stores its own new Vector2 in
     * spawnPoints, so the list entries stay distinct objects.
     */
    private Vector2 spawnPosition;
        
    /**
     * Created in loadMapAndWorld and handed to the world, player, enemies, platforms and boss;
     * handleInput and checkLevelEnd poll its getPlayerHurt.
     */
    private CollisionListener contactListener;
    
    private OrthogonalTiledMapRenderer mapRenderer;
    private Box2DDebugRenderer debugRenderer;
    
    /**
     * Sheet for the player, boss, coffin and platform regions; the numbered sheets hold the zombie
     * frames.
     */
    private Texture ninjaSheet;
    private Texture spritesheet1;
    private Texture spritesheet3;
    private Texture spritesheet4;
    private Texture spritesheet3bis;
    private Texture spritesheet2;
    private Sound shotSound;
    
    /**
     * Frame time in seconds not yet consumed by a physics step, carried between render calls by
     * stepPhysics.
     */
    private float accumulator = 0.0f;
    private MovingPlatform movingPlatform;
    /**
     * Type of the most recent enemy built by respawnZombies, passed to that enemy's constructor as
     * its type.
     */
    private String lastSpawnedType = "";
    
    /**
     * Animation frame arrays per zombie type. The matching spawn method fills each one, and
     * respawnZombies reuses them, so their lengths must equal the number of regions each spawn
     * method assigns.
     */
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornillosFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private TextureRegion[] fantasmaFrames = new TextureRegion[2];
    
    /**
     * Hit values per type, passed to every Enemy of that type; the "chica" enemies are given
     * chicoHits.
     */
    private int[] chicoHits = new int[2];
    private int[] tornillosHits = new int[2];
    private int[] cerebroHits = new int[3];
    private int[] cacerolaHits = new int[3];
    private int[] momiaHits = new int[4];
    private int[] fantasmaHits = new int[2];
    
    /**
     * Title passed to the HUD. TMX_PATH is the map read in loadMapAndWorld, and nextLevelName goes
     * to LoadingScreen when the level is won.
     */
    private final String levelTitle = "36 4-5";
    private final String TMX_PATH = "gfx/tmx/level36/level36_4.tmx";
    private final String nextLevelName = "level36_5";
    /**
     * Name given to each coffin actor and passed to its constructor.
     */
    private final String coffinName = "ataud";
    private final int PLAYER_SCORE_TARGET = 2000; 
    /**
     * Null until spawnCoffins runs with at least one spawn point; afterwards it holds the last
     * coffin created and keeps spawnCoffins from creating a second set.
     */
    private Coffin coffin = null;
    ZombieGame game;
    boolean levelWon = false;
    private Enemy currentEnemy;
    private ZombieActor deadZombie;
    Skin uiSkin;
    /**
     * Helper order matters. Textures and the stage must exist before loadMapAndWorld builds the
     * HUD from ninjaSheet, the world and collision listener must exist before createPlayer, and
     * the player must exist before the platforms and zombies that receive it. The assets field
     * initializer runs after super(zombieGame) returns, so BaseScreen's constructor must already
     * have set game. Resetting the static ZombieActor.groupIndex gives a restarted level a fresh
     * count.
     */
    public Level36Screen2(ZombieGame zombieGame) 
    {
        super(zombieGame);
        game = zombieGame;    
        // Continuous rendering makes render run every frame, which the frame counters rely on.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        ZombieActor.groupIndex = 0;
        loadSounds();
        loadTextures();        
        createStage();        
        loadMapAndWorld();
        createPlayer();
        spawnPiers();
        spawnAllZombies();
        loadCollisionLayers();
    }
    
    /**
     * Fills momiaHits and the four momiaFrames regions, then spawns a patrolling enemy for each
     * "zombiemomia1" or "zombiemomia2" object in the "crearzombies" layer. Map x and y are shifted
     * by 14 and 6 pixels and divided by pixelsPerUnit to give world units.
     */
    private void spawnMummies()
    {
        momiaHits[0] = 6;
        momiaHits[1] = 14;
        momiaHits[2] = 8;
        momiaHits[3] = 8;
        
        // Regions are pixel rectangles given as x, y, width, height; the third frame comes from
        // spritesheet3bis and the others from spritesheet3.
        TextureRegion momiaFrame1 = new TextureRegion(spritesheet3, 0, 372, 1024, 171);
        TextureRegion momiaFrame2 = new TextureRegion(spritesheet3, 0, 543, 1024, 73);
        TextureRegion momiaFrame3 = new TextureRegion(spritesheet3bis, 0, 0, 1024, 128);
        TextureRegion momiaFrame4 = new TextureRegion(spritesheet3, 0, 616, 1024, 128);        
        
        momiaFrames[0] = momiaFrame1;
        momiaFrames[1] = momiaFrame2;
        momiaFrames[2] = momiaFrame3;
        momiaFrames[3] = momiaFrame4;

        // Mummy guys
        MapObjects zombieObjects = tiledMap.getLayers().get("crearzombies").getObjects();
        // Every object in the layer is visited, so several objects with the same name each spawn
        // their own enemy.
        for (MapObject object : zombieObjects) 
        {
            if(object.getName().equals("zombiemomia1"))
            {
                float theBottom1 = 14;
                float xcoord1 = ((float)object.getProperties().get("x") +  theBottom1)/ZombieGame.pixelsPerUnit;
                float ycoord1 = ((float)object.getProperties().get("y") +  0f + 6)/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(xcoord1, ycoord1);
                // The range runs from the spawn x to 2 units past it, with a positive speed; the
                // second branch mirrors this, with the range ending at the spawn x and a negated
                // speed.
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, 
                xcoord1, xcoord1 + 2.0f, "izquierda", momiaFrames, false, "momia", zombieSpeed, momiaHits, false);
                spawnPoints.add(spawnPosition);
            }
            if(object.getName().equals("zombiemomia2"))
            {
                float theBottom1 = 14;
                float xcoord1 = ((float)object.getProperties().get("x") +  theBottom1)/ZombieGame.pixelsPerUnit;
                float ycoord1 = ((float)object.getProperties().get("y") +  0f + 6)/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(xcoord1, ycoord1);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true,
                        xcoord1 - 2.0f, xcoord1, "izquierda", momiaFrames, false, "momia", -zombieSpeed, momiaHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }
    
    /**
     * Retires projectiles whose checkBounds returns true. The physics body is removed at once,
     * while the actor leaves on a later stage.act through a queued action, so the stage's actor
     * array is not changed inside this loop.
     */
    private void removeDoneActors()
    {
        for(Actor a : stage.getActors())
        {
            if(a instanceof Projectile)
            {
                if(((Projectile)a).checkBounds())
                {
                    ((Projectile)a).removeBody();
                    a.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Spawns the boss once, only after LEVEL_TIME_LIMIT render calls and only while the coffin
     * phase has not begun. For example, at elapsedFrames 4001 with groupIndex 3 the boss appears,
     * but with groupIndex 8 it never does.
     */
    private void spawnBossIfReady()
    {
        if(!bossSpawned && elapsedFrames > LEVEL_TIME_LIMIT && ZombieActor.groupIndex != MAX_CHARGES)        
        {
            // Extra guard so the same boss actor is never added to the stage twice; contains with
            // true compares by identity.
            if(!stage.getActors().contains(boss, true))
            {
                // The spawn point lies a tenth of the level width across and 7.8 units up.
                final Vector2 bossPosition = new Vector2((ZombieGame.widthUnit / 10.0f), 7.8f);
                boss = new Boss(physicsWorld, contactListener, bossPosition, bossRegion, assets, player);
                stage.addActor(boss);
                bossSpawned = true;
                // The boss track starts with the boss; updateDeadZombies, checkLevelEnd and
                // unloadLevelMusic stop it.
                calabazaMusic.play();
            }
        }
    }
    
    /**
     * Adds a Platform actor for each "muelle1" object in the "crearmuelles" layer, shifted 18
     * pixels right and converted to world units. The two side-by-side 48 by 64 regions of
     * ninjaSheet are passed as its pair of images.
     */
    private void spawnPiers()
    {
        // Spawning piers
        MapObjects platformObjects = tiledMap.getLayers().get("crearmuelles").getObjects();
        for (MapObject object : platformObjects) 
        {
            if(object.getName().equals("muelle1"))
            {        
                float theBottom1 = 18;        
                float x1 = ((float)object.getProperties().get("x") + theBottom1) / ZombieGame.pixelsPerUnit;                
                float y1 = ((float)object.getProperties().get("y") + 0f) / ZombieGame.pixelsPerUnit;                                
                Vector2 position1 = new Vector2(x1, y1);

                TextureRegion pierRegion = new TextureRegion(ninjaSheet, 512, 448, 48, 64);
                TextureRegion pierRegion2 = new TextureRegion(ninjaSheet, 560, 448, 48, 64);
                Platform platform = new Platform(assets, physicsWorld, contactListener, position1, pierRegion, pierRegion2, player, 4.0f);                
                
                stage.addActor(platform);                
            }
        }        
    }
    
    /**
     * Unloads the boss track from the asset manager and stops whichever looping track is still
     * playing. The exits through checkLevelEnd call this, while the next-level exit in
     * updateDeadZombies stops the tracks itself.
     */
    final void unloadLevelMusic()
    {
        assets.unload( "sounds/music/calabaza.ogg");        
        if(levelMusic.isPlaying())     
        {
            levelMusic.stop();
        }
        if(calabazaMusic.isPlaying())
        {
            calabazaMusic.stop();
        }
    }
    
    /**
     * Same pattern as spawnMummies for "zombiefantasma1" and "zombiefantasma2", with a 5-pixel
     * vertical offset and 2.4-unit ranges on either side of the spawn x. keepPlayerInBounds never
     * lifts enemies named "fantasma" when they fall below the floor limit.
     */
    private void spawnGhosts()
    {
        fantasmaHits[0] = 7;
        fantasmaHits[1] = 7;
        
        
        TextureRegion fantasmaFrame1 = new TextureRegion(spritesheet4, 0, 0, 1024, 182);
		TextureRegion fantasmaFrame2 = new TextureRegion(spritesheet4, 0, 182, 1024, 188);
        
        
        fantasmaFrames[0] = fantasmaFrame1;
        fantasmaFrames[1] = fantasmaFrame2;
        
        MapObjects zombieObjects = tiledMap.getLayers().get("crearzombies").getObjects();
        for (MapObject object : zombieObjects) 
        {
            if(object.getName().equals("zombiefantasma1"))
            {
                float theBottom1 = 14;
                float xcoord1 = ((float)object.getProperties().get("x") +  theBottom1)/ZombieGame.pixelsPerUnit;
                float ycoord1 = ((float)object.getProperties().get("y") +  0f + 5)/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(xcoord1, ycoord1);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition,  false, xcoord1, xcoord1
                + 2.4f , "derecha", fantasmaFrames, false, "fantasma", zombieSpeed, fantasmaHits, false);
                spawnPoints.add(spawnPosition);
            }
            if(object.getName().equals("zombiefantasma2"))
            {
                float theBottom2 = 14;
                float xcoord2 = ((float)object.getProperties().get("x") + theBottom2)/ZombieGame.pixelsPerUnit;
                float ycoord2 = ((float)object.getProperties().get("y") + 0f + 5)/ZombieGame.pixelsPerUnit;    
                spawnPosition = new Vector2(xcoord2, ycoord2);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, xcoord2 - 2.4f, xcoord2, "derecha",
                        fantasmaFrames, false, "fantasma",  -zombieSpeed, fantasmaHits, false);
                spawnPoints.add(spawnPosition);
            }            
        }        
    }
    
    /**
     * Fills cerebroHits and the five cerebroFrames, then spawns "cerebro" enemies. brainScore is
     * set just before each spawnZombie call, because spawnZombie reads it to set the brain
     * cooldown.
     */
    private void spawnBrains()
    {
        cerebroHits[0] = 6;
        cerebroHits[1] = 12;
        cerebroHits[2] = 8;
        
        TextureRegion cerebroFrame1 = new TextureRegion(spritesheet2, 0, 256, 1024, 171);
        TextureRegion cerebroFrame2 = new TextureRegion(spritesheet2, 0, 427, 1024, 85);
        TextureRegion cerebroFrame3 = new TextureRegion(spritesheet2, 0, 512, 1024, 128);
        TextureRegion cerebroFrame4 = new TextureRegion(spritesheet2, 512, 640, 150, 128);
        TextureRegion cerebroFrame5 = new TextureRegion(spritesheet2, 672, 640, 114, 128);
        
        
        cerebroFrames[0] = cerebroFrame1;
        cerebroFrames[1] = cerebroFrame2;
        cerebroFrames[2] = cerebroFrame3;
        cerebroFrames[3] = cerebroFrame4;
        cerebroFrames[4] = cerebroFrame5;

        
        
         MapObjects zombieObjects = tiledMap.getLayers().get("crearzombies").getObjects();
        for (MapObject object : zombieObjects) 
        {
            if(object.getName().equals("zombiecerebro1"))
            {
                float theBottom1 = 14;
                float xcoord1 = ((float)object.getProperties().get("x") +  theBottom1)/ZombieGame.pixelsPerUnit;
                float ycoord1 = ((float)object.getProperties().get("y") +  0f + 6)/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(xcoord1, ycoord1);
                brainScore = 250;
                spawnZombie(physicsWorld, player, contactListener, spawnPosition,  false, 0, 0, "izquierda",
                        cerebroFrames, false, "cerebro",  zombieSpeed, cerebroHits, false);
                spawnPoints.add(spawnPosition);
            }
            if(object.getName().equals("zombiecerebro2"))
            {
                float theBottom2 = 16;
                float xcoord2 = ((float)object.getProperties().get("x") + theBottom2)/ZombieGame.pixelsPerUnit;
                float ycoord2 = ((float)object.getProperties().get("y") + 0f + 6)/ZombieGame.pixelsPerUnit;    
                spawnPosition = new Vector2(xcoord2, ycoord2);
                brainScore = 250;
                // 7.36f is a fixed world-unit start for the range, not taken from the map object.
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, 7.36f,
                          xcoord2,  "derecha", cerebroFrames, false, "cerebro",  zombieSpeed, cerebroHits, false);
                spawnPoints.add(spawnPosition);
            }            
        }        
    }
    
    /**
     * Called every frame of the coffin phase. The first call with at least one spawn point puts a
     * coffin on every recorded zombie spawn position and resets elapsedFrames. Later calls skip
     * creation because coffin is no longer null. With no spawn points nothing is created, and
     * elapsedFrames is reset on every call. Every call then lets removeDeadCoffins retire at most
     * one dead coffin.
     */
    private void spawnCoffins()
    {
        if(coffin == null)
        {
            elapsedFrames = 0;
            for(final Vector2 position : spawnPoints)
            {
                coffin = new Coffin(coffinName, physicsWorld, position, coffinFrame1, coffinFrame2, assets);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        removeDeadCoffins();
    }
    
    /**
     * Order matters: spawnGirls hands out chicoHits, which only spawnKids fills. Every spawn also
     * appends to spawnPoints, so this order is also the order in which coffins are placed.
     */
    private void spawnAllZombies()
    {
        spawnKids();
        spawnGirls();
        spawnScrews();
        spawnBrains();
        spawnPans();
        spawnMummies();
        spawnGhosts();
    }
    
    /**
     * Builds static bodies from the map. Shapes are prepared once, rectangle bodies are created
     * for each tag, the ground tag also gets polyline bodies, and disposeShapes ends the sequence.
     * Only the stops tag passes true as the last flag.
     */
    private void loadCollisionLayers()
    {
        MapPhysics.initShapes();        
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);        
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.disposeShapes();
    }
    
    
    private void spawnKids()
    {        
        // Spawning zombie kids
        chicoHits[0] = 15;
        // Fills chicoHits and chicoFrames and spawns "chico" enemies with zero ranges. The second
        // and third objects are shifted 16 pixels on both axes instead of 14 and 5.
        chicoHits[1] = 10;
        
        
        
        TextureRegion chicoFrame1 = new TextureRegion(spritesheet1, 0, 0, 1024, 82);
        TextureRegion chicoFrame2 = new TextureRegion(spritesheet1, 0, 82, 1024, 124);
        
        
        chicoFrames[0] = chicoFrame1;
        chicoFrames[1] = chicoFrame2;

        
        

        MapObjects zombieObjects = tiledMap.getLayers().get("crearzombies").getObjects();
        for (MapObject object : zombieObjects) 
        {
            if(object.getName().equals("zombiechico1"))
            {
                float theBottom1 = 14;
                float xcoord1 = ((float)object.getProperties().get("x") +  theBottom1)/ZombieGame.pixelsPerUnit;
                float ycoord1 = ((float)object.getProperties().get("y") +  0f + 5)/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(xcoord1, ycoord1);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition,  false, 0, 0, "izquierda",
                        chicoFrames, false, "chico",  zombieSpeed, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
            if(object.getName().equals("zombiechico2"))
            {
                float theBottom2 = 16;
                float xcoord2 = ((float)object.getProperties().get("x") + theBottom2)/ZombieGame.pixelsPerUnit;
                float ycoord2 = ((float)object.getProperties().get("y") + 16 + 0)/ZombieGame.pixelsPerUnit;    
                spawnPosition = new Vector2(xcoord2, ycoord2);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, 0, 0,
                                "derecha", chicoFrames, false, "chico",  zombieSpeed, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
            if(object.getName().equals("zombiechico3"))
            {
                float theBottom2 = 16;
                float xcoord3 = ((float)object.getProperties().get("x") + theBottom2)/ZombieGame.pixelsPerUnit;
                float ycoord3 = ((float)object.getProperties().get("y") + 16 + 0)/ZombieGame.pixelsPerUnit;    
                spawnPosition = new Vector2(xcoord3, ycoord3);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, 0,
                        0, "derecha", chicoFrames, false, "chico",  zombieSpeed, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
        
    }
    
    /**
     * Builds the two "chica" frames and spawns "chica" enemies. The first object's range starts at
     * a fixed 0.6 units and the second's at 7.36, and both end at the spawn x.
     */
    private void spawnGirls()
    {
        TextureRegion chicaFrame1 = new TextureRegion(spritesheet1, 0, 206, 1024, 71);
        TextureRegion chicaFrame2 = new TextureRegion(spritesheet1, 0, 277, 1024, 128);
        chicaFrames[0] = chicaFrame1;
        chicaFrames[1] = chicaFrame2;
        
        MapObjects zombieObjects = tiledMap.getLayers().get("crearzombies").getObjects();
        for (MapObject object : zombieObjects) 
        {
            if(object.getName().equals("zombiechica1"))
            {
                float theBottom1 = 14;
                float xcoord1 = ((float)object.getProperties().get("x") +  theBottom1)/ZombieGame.pixelsPerUnit;
                float ycoord1 = ((float)object.getProperties().get("y") +  0f + 5)/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(xcoord1, ycoord1);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition,  false, 0.6f, xcoord1, "izquierda",
                chicaFrames, false, "chica",  zombieSpeed, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
            if(object.getName().equals("zombiechica2"))
            {
                float theBottom2 = 16;
                float xcoord2 = ((float)object.getProperties().get("x") + theBottom2)/ZombieGame.pixelsPerUnit;
                float ycoord2 = ((float)object.getProperties().get("y") + 1f)/ZombieGame.pixelsPerUnit;    
                spawnPosition = new Vector2(xcoord2, ycoord2);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, 7.36f, xcoord2, 
                "derecha", chicaFrames, false, "chica",  zombieSpeed, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }            
        }        
    }
    
    /**
     * Brain cooldown that spawnZombie reads for "cerebro" enemies; spawnBrains sets it before each
     * call.
     */
    private int brainScore = 0; 
    
    /**
     * Fills cacerolaHits and cacerolaFrames, then spawns "cacerola" enemies. cacerolaPoints is set
     * per object before spawnZombie, so the first object gets a pan cooldown of 150 and the second
     * 250.
     */
    private void spawnPans()
    {
        cacerolaHits[0] = 6;
        cacerolaHits[1] = 14;
        cacerolaHits[2] = 8;
        
        TextureRegion cacerolaFrame1 = new TextureRegion(spritesheet3, 0, 0, 1024, 171);
        TextureRegion cacerolaFrame2 = new TextureRegion(spritesheet3, 0, 171, 1024, 73);
        TextureRegion cacerolaFrame3 = new TextureRegion(spritesheet3, 0, 244, 1024, 128);
        TextureRegion cacerolaFrame4 = new TextureRegion(spritesheet3, 512, 762, 178, 128);
        TextureRegion cacerolaFrame5 = new TextureRegion(spritesheet3, 690, 762, 114, 128);
        
        
        cacerolaFrames[0] = cacerolaFrame1;
        cacerolaFrames[1] = cacerolaFrame2;
        cacerolaFrames[2] = cacerolaFrame3;
        cacerolaFrames[3] = cacerolaFrame4;
        cacerolaFrames[4] = cacerolaFrame5;
        
        MapObjects zombieObjects = tiledMap.getLayers().get("crearzombies").getObjects();
        for (MapObject object : zombieObjects) 
        {
            if(object.getName().equals("zombiecacerola1"))
            {
                float theBottom1 = 14;
                float xcoord1 = ((float)object.getProperties().get("x") +  theBottom1)/ZombieGame.pixelsPerUnit;
                float ycoord1 = ((float)object.getProperties().get("y") +  0f + 6)/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(xcoord1, ycoord1);
                cacerolaPoints = 150;
                // The range ends at the spawn x and starts 0.64 units before it, with a negated
                // speed.
                spawnZombie(physicsWorld, player, contactListener, spawnPosition,  true, xcoord1 - 0.64f, xcoord1,
                 "izquierda", cacerolaFrames, false, "cacerola",  -zombieSpeed, cacerolaHits, false);
                spawnPoints.add(spawnPosition);
            }
            if(object.getName().equals("zombiecacerola2"))
            {
                float theBottom2 = 14;
                float xcoord2 = ((float)object.getProperties().get("x") + theBottom2)/ZombieGame.pixelsPerUnit;
                float ycoord2 = ((float)object.getProperties().get("y") + 0f + 6)/ZombieGame.pixelsPerUnit;    
                spawnPosition = new Vector2(xcoord2, ycoord2);
                cacerolaPoints = 250;
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 0.6f,
                        xcoord2,  "izquierda", cacerolaFrames, false, "cacerola",  zombieSpeed, cacerolaHits, false);
                spawnPoints.add(spawnPosition);
            }            
        }        
    }
    
    /**
     * Pan cooldown that spawnZombie reads for "cacerola" enemies. It is declared after the methods
     * that use it, which Java allows for fields.
     */
    private int cacerolaPoints = 0;
    
    /**
     * Fills tornillosHits and tornillosFrames and spawns "tornillos" enemies with zero ranges. The
     * second object is shifted 16 pixels across and 1 pixel up.
     */
    private void spawnScrews()
    {
        tornillosHits[0] = 6;
        tornillosHits[1] = 12;
        
        TextureRegion tornillosFrame1 = new TextureRegion(spritesheet2, 0, 0, 1024, 171);
        TextureRegion tornillosFrame2 = new TextureRegion(spritesheet2, 0, 171, 1024, 85);
        
        
        tornillosFrames[0] = tornillosFrame1;
        tornillosFrames[1] = tornillosFrame2;
        
        
        MapObjects zombieObjects = tiledMap.getLayers().get("crearzombies").getObjects();
        for (MapObject object : zombieObjects) 
        {
            if(object.getName().equals("zombietornillos1"))
            {
                float theBottom1 = 14;
                float xcoord1 = ((float)object.getProperties().get("x") +  theBottom1)/ZombieGame.pixelsPerUnit;
                float ycoord1 = ((float)object.getProperties().get("y") +  0f + 5)/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(xcoord1, ycoord1);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition,  false, 0.0f, 0.0f, "izquierda", 
                        tornillosFrames, false, "tornillos",  zombieSpeed, tornillosHits, false);
                spawnPoints.add(spawnPosition);
            }
            if(object.getName().equals("zombietornillos2"))
            {
                float theBottom2 = 16;
                float xcoord2 = ((float)object.getProperties().get("x") + theBottom2)/ZombieGame.pixelsPerUnit;
                float ycoord2 = ((float)object.getProperties().get("y") + 1)/ZombieGame.pixelsPerUnit;    
                spawnPosition = new Vector2(xcoord2, ycoord2);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 0.0f, 0.0f, "izquierda",
                        tornillosFrames, false, "tornillos",  zombieSpeed, tornillosHits, false);                
                spawnPoints.add(spawnPosition);
            }            
        }
    }
    
    
    /**
     * Builds an Enemy, names it after its type, and registers it in both the enemies list and the
     * stage. createCorpses, respawnZombies and keepPlayerInBounds all branch on that name, so type
     * must be one of the seven type strings they test.
     */
    private void spawnZombie(World world, Player player, CollisionListener contactListener, 
            Vector2 position, boolean jumper, float startFloor, float endFloor, String direction, TextureRegion[] frames,
            boolean gravityDisabled, String type, float xVel, int[] hitPoints, boolean isPlayer) 
    {
        currentEnemy = new Enemy(assets, stage, world, player, contactListener, position, startFloor, 
                endFloor, direction, frames, gravityDisabled, xVel, hitPoints, isPlayer, type);
        currentEnemy.setName(type);        
        // The cooldowns come from the brainScore and cacerolaPoints fields, so callers set those
        // first.
        if (type.equals("cerebro"))
        {
            currentEnemy.setBrainCooldown(brainScore);
        }
        if (type.equals("cacerola"))
        {
            currentEnemy.setPanCooldown(cacerolaPoints);
        }
        enemies.add(currentEnemy);
        stage.addActor(currentEnemy);    
    }
    
    /**
     * Polled every frame. Once the collision listener reports the player hurt, input stops and the
     * dying state is set, and nothing more happens until player.dead becomes true. One life is
     * then lost. With no lives left a game-over screen follows; otherwise a fresh Level36Screen2
     * replaces this one and rebuilds everything from the map.
     */
    private void checkLevelEnd() 
    {
        if(contactListener.getPlayerHurt())
        {
            player.setPaused(true);
            player.setDying(true);
            if(player.dead)
            {
               player.loseLife();
               if(player.getLives() == 0) // Gameover Man
               {
                    // Player.lives is static, so it is reset here for the next game to start with
                    // the initial count.
                    Player.lives = ZombieGame.initialLives;
                    unloadLevelMusic();
                    // dispose sets finished, which makes render return right after this method.
                    this.dispose();
                    if(enemies.size() > 0)
                    {
                        enemies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                    return;
               }
               else // Changes screen to Level again
               {                   
                    if(calabazaMusic.isPlaying())
                    {
                        calabazaMusic.stop();
                    }
                    unloadLevelMusic();
                    this.dispose();
                    if(enemies.size() > 0)
                    {
                        enemies.clear();
                    }
                    game.setScreen(new Level36Screen2 (game));
               }
            }
        }        
    }
    
    private Music calabazaMusic;        
    /**
     * Every texture and the text bundle must already be loaded in the shared AssetManager, because
     * get throws if they are not. Linear filtering smooths the sprites when the stretch viewport
     * scales them.
     */
    private void loadTextures()
    {
        spritesheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        spritesheet3bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        spritesheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        spritesheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        textBundle = assets.get("location/bundle", I18NBundle.class);        
        
        // Zombie Kids Textures
        chicaRegion = new TextureRegion (spritesheet1,    0, 533, 128, 128);
        // Each zombie type gets a 128 by 128 region, a 256-wide region starting at the same corner
        // and a separate dead region; createCorpses hands all three to the corpse actor.
        chicaWideRegion = new TextureRegion (spritesheet1,    0, 533, 256, 128);
        chicoRegion = new TextureRegion (spritesheet1,    0, 405, 128, 128);
        chicoWideRegion = new TextureRegion (spritesheet1,    0, 405, 256, 128);
        tornillosRegion = new TextureRegion (spritesheet2,    0, 640, 128, 128);
        tornillosWideRegion = new TextureRegion (spritesheet2,    0, 640, 256, 128);
        cerebroRegion = new TextureRegion (spritesheet2,    256, 640, 128, 128);    
        cerebroWideRegion = new TextureRegion (spritesheet2,    256, 640, 256, 128);
        cacerolaRegion = new TextureRegion (spritesheet3, 0, 762, 128, 128);
        cacerolaWideRegion = new TextureRegion (spritesheet3, 0, 762, 256, 128);
        momiaRegion = new TextureRegion (spritesheet3, 256, 762, 128, 128);
        momiaWideRegion = new TextureRegion (spritesheet3, 256, 762, 256, 128);
        fantasmaRegion = new TextureRegion (spritesheet4,   0, 785, 128, 128);        
        fantasmaWideRegion = new TextureRegion (spritesheet4,   0, 785, 256, 128);
        chicoDeadRegion = new TextureRegion (spritesheet1, 0, 661, 128, 128);
        chicaDeadRegion = new TextureRegion (spritesheet1, 128, 661, 128, 128);
        tornillosDeadRegion = new TextureRegion (spritesheet2, 0, 768, 128, 128);
        cerebroDeadRegion = new TextureRegion (spritesheet2, 128, 768, 128, 128);
        cacerolaDeadRegion = new TextureRegion (spritesheet3, 0, 890, 128, 128);
        momiaDeadRegion = new TextureRegion (spritesheet3, 128, 890, 128, 128);
        fantasmaDeadRegion = new TextureRegion (spritesheet4, 512, 785, 128, 128);        
    }
    
    /**
     * Loads the UI skin and creates the stage on a fixed 800 by 928 virtual area, which
     * StretchViewport stretches to fill the window.
     */
    private void createStage()
    {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new ExitKeyCaptureStage(this, new StretchViewport(800, 928));
    }
    
    /**
     * Fixed-step physics at 1/60 s. Frame time is capped at 0.25 s and added to the accumulator,
     * and at most one step runs per render call, with the rest carried over. For a 0.02 s frame
     * starting from an empty accumulator, one step runs and about 0.0033 s remains. Box2D gets 6
     * velocity and 2 position iterations.
     */
    private void stepPhysics () 
    {
        float frameTime = Gdx.graphics.getDeltaTime();        
        accumulator += Math.min(frameTime, 0.25f);
        if(accumulator >= 0.016666668f)
        {
            accumulator -= 0.016666668f;
            physicsWorld.step(0.016666668f, 6, 2);            
        }
    }
    
    /**
     * Cuts the player's frames from ninjaSheet, along with the boss and coffin regions, so
     * spawnBossIfReady and spawnCoffins depend on this having run. The player receives the world,
     * collision listener and HUD built in loadMapAndWorld.
     */
    private void createPlayer()
    {
        player = null;
        TextureRegion playerFrame1 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion playerFrame2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion playerFrame3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion playerFrame4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion playerFrame5 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        TextureRegion playerFrame6 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        bossRegion =  new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinFrame1 = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinFrame2 = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        playerFrames = new TextureRegion[7];
        playerFrames[0] = playerFrame4;
        playerFrames[1] = playerFrame1;
        playerFrames[2] = playerFrame2;
        playerFrames[3] = playerFrame3;
        playerFrames[4] = playerFrame5;
        playerFrames[6] = playerFrame6;              
        Vector2 moveVector = new Vector2(baseSpeed, jumpVelocity);            
        player = new Player(physicsWorld, contactListener, stage, playerFrames, moveVector, true, hud, false, assets);            
        stage.addActor(player);  
    }
    
    /**
     * Builds the HUD with the saved score, loads the tiled map and its renderer and creates the
     * debug renderer. It then creates a Box2D world with gravity of -10 in y and sleeping bodies
     * allowed, and installs the collision listener as the world's contact listener.
     */
    private void loadMapAndWorld()
    {
        hud = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelTitle, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(TMX_PATH);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);        
        cameraMatrix = new Matrix4(stage.getCamera().combined);
        // Scales the copied camera matrix so one world unit covers pixelsPerUnit pixels, matching
        // physics units to the pixel-space map.
        cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);        
        debugRenderer = new Box2DDebugRenderer();
        // SHAPE_STATIC is a static colour shared by every debug renderer; static bodies are drawn
        // in opaque red.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        physicsWorld = new World(new Vector2 (0f, -10f),true);
        contactListener = new CollisionListener();
        physicsWorld.setContactListener(contactListener);        
    }
    
    /**
     * Moves the player instead of clamping. A player below y 1.4 reappears at y 8.5 moving down at
     * 0.6, and leaving the x range 0 to 8 wraps to the opposite edge: a body at x 8.2 goes to x 0,
     * and one at x -0.1 goes to x 8.0, with its velocity kept.
     */
    private void keepPlayerInBounds () 
    {               
        Vector2 vel = Vector2.Zero;        
        // bottom border
        if(player.getBodyY() < 1.4f)
        {
            Vector2 pos = player.getBody().getPosition();
            pos.y = 8.5f;
            player.getBody().setTransform(pos.x, pos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // Left border
        if(player.getBodyX() < 0f)
        {
            Vector2 pos = player.getBody().getPosition();
            pos.x = 8.0f;
            player.getBody().setTransform(pos.x, pos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if(player.getBodyX() > 8.0f)
        {
            Vector2 pos = player.getBody().getPosition();
            pos.x = 0f;
            player.getBody().setTransform(pos.x, pos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        
        // The break lifts at most one fallen enemy per frame. Enemies named "fantasma" are exempt,
        // and a lifted enemy starts falling at 1.5 units per second.
        for(Enemy e : enemies)
        {
            Vector2 pos = e.getBody().getPosition();
            if(pos.y < 1.4f && e.getName().compareTo("fantasma") != 0)
            {
                pos.y = 8.5f;
                e.getBody().setTransform(pos.x, pos.y, 0);
                e.getBody().setLinearVelocity(e.getBody().getLinearVelocity().x, -1.5f);
                break; 
            }
        }                
    }
    
    /**
     * Each audio asset is queued and loaded synchronously with finishLoading only if it is not
     * already loaded, so a restarted screen reuses them. Both music tracks loop until stopped.
     */
    private void loadSounds()
    {
        if(!assets.isLoaded("sounds/sfx/shot.ogg"))
        {
            assets.load("sounds/sfx/shot.ogg", Sound.class);
            assets.finishLoading();
        }
        if(!assets.isLoaded("sounds/sfx/pang.ogg"))
        {
            assets.load("sounds/sfx/pang.ogg", Sound.class);
            assets.finishLoading();
        }
        if(!assets.isLoaded("sounds/music/level.ogg"))
        {
            assets.load("sounds/music/level.ogg", Music.class);
            assets.finishLoading();
        }
        if(!assets.isLoaded("sounds/music/calabaza.ogg"))
        {
            assets.load("sounds/music/calabaza.ogg", Music.class);
            assets.finishLoading();
        }
        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }
    
    /**
     * Same deferred removal as removeDoneActors, for ProjectileActor effects that report a hit:
     * destroy first, then queue removal of the actor.
     */
    private void removeFinishedEffects()
    {
        for (Actor a : stage.getActors()) 
        {
            if(a instanceof ProjectileActor)
            {
                if(((ProjectileActor)a).isHit())
                {
                    ((ProjectileActor)a).destroy();
                    a.addAction(Actions.removeActor());                
                }
            }
        }
    }
    
    /**
     * A hit coffin is launched and marked caught on every call until it reports dead; it is then
     * destroyed, its removal is queued and killCount rises. The break, and the removal after the
     * loop, keep the LinkedList from being changed during iteration, which would throw
     * ConcurrentModificationException, so at most one coffin leaves per call.
     */
    public void removeDeadCoffins() 
    {
        Coffin coffinAux = null;
        for (Coffin c : coffins) 
        {
            if(c.hit)
            {
                c.launch();
                c.caught = true;
                if(c.dead)
                {
                    c.destroy();
                    c.addAction(Actions.removeActor());                    
                    coffinAux = c;
                    killCount++;
                    break;
                }
            }
        }
        if(null != coffinAux) 
        {
            coffins.remove(coffinAux);
        }
    }
    
    /**
     * Turns at most one revived corpse per call back into a free-moving enemy of the same type at
     * the corpse's position. It removes the corpse's body and actor, and drops the corpse from the
     * list after the loop. The new enemies ignore gravity, use the "movimientolibre" direction and
     * zero ranges, and share the frame and hit arrays built by the spawn methods.
     */
    public void respawnZombies() 
    {
        ZombieActor zombieAux = null;
        // Revoca los muertos
        for (ZombieActor z : deadZombies) 
        {
            // updateDeadZombies runs earlier in the same render call and sets finished on the
            // corpses it processes, which blocks their respawn this frame; the else branch clears
            // that flag on every corpse visited before a match.
            if(z.revived && !z.finished)
            {
                // The position is read before removeBody because it comes from the body being
                // removed.
                final Vector2 lastPos = z.getBody().getPosition();
                z.removeBody();
                z.remove();                
                if(z.getName().compareTo("chica") == 0)
                {
                    lastSpawnedType = "chica";
                    currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactListener, lastPos, 0, 0, "movimientolibre",
                            chicaFrames, true, 0, chicoHits, true, lastSpawnedType);
                    currentEnemy.setName("chica");
                }
                else if(z.getName().compareTo("chico") == 0) 
                {
                    lastSpawnedType = "chico";
                    currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactListener, lastPos, 0, 0, "movimientolibre",
                            chicoFrames, true, 1.0f, chicoHits, false, lastSpawnedType);
                    currentEnemy.setName("chico");
                }
                else if(z.getName().compareTo("tornillos") == 0) 
                {
                    lastSpawnedType = "tornillos";
                    currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactListener, lastPos, 0, 0, "movimientolibre",
                            tornillosFrames, true, 1.0f, tornillosHits, false, lastSpawnedType);
                    currentEnemy.setName("tornillos");
                }
                else if(z.getName().compareTo("cerebro") == 0) 
                {
                    lastSpawnedType = "cerebro";
                    currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactListener, lastPos, 0, 0, "movimientolibre",
                            cerebroFrames, true, 1.0f, cerebroHits, false, lastSpawnedType);
                    currentEnemy.setName("cerebro");
                    // randomInt(1, 3) picks the cooldown: 1 gives 150, 2 gives 200 and 3 gives
                    // 250, and any other value keeps the default of 150.
                    int random = currentEnemy.randomInt(1, 3);
                    int score = 150;
                    if(random == 1)
                    {
                        score = 150;
                    }
                    else if(random == 2)
                    {
                        score = 200;
                    }
                    else if(random == 3)
                    {
                        score = 250;
                    }                
                    currentEnemy.setBrainCooldown(score);
                }
                else if(z.getName().compareTo("cacerola") == 0) 
                {
                    lastSpawnedType = "cacerola";
                    currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactListener, lastPos, 0, 0, "movimientolibre",
                            cacerolaFrames, true, 1.0f, cacerolaHits, false, lastSpawnedType);
                    currentEnemy.setName("cacerola");
                    int random = currentEnemy.randomInt(1, 3);
                    int score = 150;
                    if(random == 1)
                    {
                        score = 150;
                    }
                    else if(random == 2)
                    {
                        score = 200;
                    }
                    else if(random == 3)
                    {
                        score = 250;
                    }                
                    currentEnemy.setPanCooldown(score);
                }
                else if(z.getName().compareTo("momia") == 0) 
                {
                    lastSpawnedType = "momia";
                    currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactListener, lastPos, 0, 0, "movimientolibre",
                            momiaFrames, true, zombieSpeed, momiaHits, false, lastSpawnedType);
                    currentEnemy.setName("momia");
                }
                else if(z.getName().compareTo("fantasma") == 0) 
                {
                    lastSpawnedType = "fantasma";
                    currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactListener, lastPos, 0, 0, "movimientolibre",
                            fantasmaFrames, true, zombieSpeed, fantasmaHits, false, lastSpawnedType);
                    currentEnemy.setName("fantasma");
                }
                enemies.add(currentEnemy);
                stage.addActor(currentEnemy);
                zombieAux = z;
                break;
            }
            else
            {
                z.finished = false;
            }            
        }
        if(null != zombieAux) 
        {
            deadZombies.remove(zombieAux);
        }                
    }
    
    /**
     * Skipped entirely while the player is hurt. Left, right and jump act on every frame they are
     * held, so holding both directions calls both moves in the same frame. The alternate button
     * fires one shot per press, because its flag is cleared before shooting, and it is ignored
     * while a shot is in progress.
     */
    private void handleInput()
    {
        if(contactListener.getPlayerHurt())
        {
            return;
        }
        if(hud.isRightHeld()){player.moveRight();}
        if(hud.isLeftHeld()){player.moveLeft();}
        if(hud.isJumpPressed()){player.jump();}
        if(hud.isJumpAltPressed() && !player.shooting)
        {
            hud.clearJumpAltPressed();
            player.shoot();
            shotSound.play();            
        }        
    }
    
    
    
    
    
    
    
    /**
     * Frees the map and its renderer, then the bodies held by the player, boss, platform, enemies
     * and coffins, then the stage, and disposes the Box2D world after all of them. It also sets
     * finished so render stops.
     */
    @Override
    public void dispose() 
    {
        super.dispose();
        mapLoader = null;
        if (tiledMap != null) tiledMap.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        if(player != null)
        {
            player.destroyBody();
        }
        if(boss != null)
        {
            boss.removeBody();
        }
        if(movingPlatform != null)
        {
            movingPlatform.removeBody();
        }
        for(Enemy e : enemies)
        {
            e.destroyBody();
        }
        for(Coffin c : coffins)
        {
            c.destroy();
        }        
        if(hudActor != null)
        {
            hudActor.destroy();
        }
        // Removal is queued as actions; stage.dispose below then clears the stage.
        for (Actor a : stage.getActors()) {a.addAction(Actions.removeActor());}        
        stage.dispose();
        finished = true;
        if (debugRenderer != null) debugRenderer.dispose();
        if (uiSkin != null) uiSkin.dispose();
        if (physicsWorld != null) physicsWorld.dispose();
        // Only Android passes the HUD score to ZombieGame.services.setCoins; other platforms skip
        // it.
        switch (Gdx.app.getType()) 
        {
            case Android:                
                ZombieGame.services.setCoins(com.elratec.halloweenzombie.control.Hud.getScore());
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
     * Per-frame order: input, at most one fixed physics step, actor updates, map then stage
     * drawing, then the level-end check. Corpse, respawn and boss handling run only while the
     * player is not dying, and projectile and effect cleanup runs on every frame that is not cut
     * short. Each early return follows a call that may have disposed the screen.
     */
    @Override
    public void render(float delta) 
    {
        super.render(delta);
        elapsedFrames++;
        handleInput();
        stepPhysics();
        stage.act();
        // The map renderer follows the stage camera every frame so tiles and actors scroll
        // together.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkLevelEnd();
        if(finished)
        {
            return;
        }
        keepPlayerInBounds();
        if(!player.isDying())
        {
            createCorpses();
            updateDeadZombies();
            if(finished)
            {
                return;
            }
            respawnZombies();
            spawnBossIfReady();
        }
        removeDoneActors();
        removeFinishedEffects();
    }
    
    /**
     * Passes the new window size to the stage's viewport.
     */
    @Override
    public void resize(int width, int height) 
    {
        stage.getViewport().setScreenSize(width, height);
    }
    
    @Override
    public void resume() {
        super.resume();
    }
    
    /**
     * The stage receives input, including the back key it is told to catch, and the level track
     * starts; the boss track starts later in spawnBossIfReady.
     */
    @Override
    public void show() 
    {
        super.show();
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }
    
    /**
     * First retires at most one corpse per call. Every corpse visited that has pendingRemoval set
     * is destroyed and marked finished, and the first one with hitByPang set also loses its body
     * and actor and leaves the list. Once groupIndex equals MAX_CHARGES, the boss and its music go
     * and coffins appear. The level ends when 2000 frames have passed since coffin creation or
     * MAX_CHARGES coffins are destroyed.
     */
    public void updateDeadZombies() 
    {
        ZombieActor zombieAux = null;
        for (ZombieActor z : deadZombies) 
        {
            if(z.pendingRemoval)
            {
                z.destroy();
                z.finished = true;
                if(z.hitByPang)
                {
                    z.removeBody();
                    z.addAction(Actions.removeActor());
                    zombieAux = z;
                    break;
                }
            }            
        }
        
        if(null != zombieAux) 
        {
            deadZombies.remove(zombieAux);
        }
        
        // For example, with groupIndex at 8, the call in which the eighth coffin dies raises
        // killCount to 8 inside spawnCoffins, and the check below switches to the loading screen
        // in that same call.
        if(ZombieActor.groupIndex == MAX_CHARGES)
        {
            if(boss != null)
            {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if(calabazaMusic.isPlaying())
                {
                    calabazaMusic.stop();
                }
            }
            spawnCoffins();
            if((elapsedFrames > 2000 || killCount == MAX_CHARGES) && !levelWon)
            {                
                if(calabazaMusic.isPlaying())
                {
                    calabazaMusic.stop();
                }
                if(levelMusic.isPlaying())
                {
                    levelMusic.stop();
                }
                // dispose runs before setScreen, and render checks finished as soon as this method
                // returns.
                dispose();
                if(enemies.size() > 0)
                {
                    enemies.clear();
                }
                game.setScreen(new LoadingScreen(game, nextLevelName));
            }
        }         
    }    
    
    /**
     * Converts the first disabled enemy found into a corpse. Its position is read before its body
     * goes, its removal is queued, and a ZombieActor with that type's regions is created at the
     * same spot and added to deadZombies and the stage. The enemy is then removed from the list,
     * so the loop must stop at once; before it does, the disabled flag of every remaining enemy is
     * cleared.
     */
    public void createCorpses()
    {
        for (Enemy z : enemies) 
        {
            if(z.disabled)
            {
               final Vector2 lastPos = z.getBody().getPosition();
                z.destroyBody(); // Palmante
                z.addAction(Actions.removeActor());
                if(z.getName().compareTo("chica") == 0)
                {
                    deadZombie = new ZombieActor(physicsWorld, contactListener, lastPos, chicaRegion, chicaWideRegion, chicaDeadRegion, assets, 6, zombieSpeed);
                    deadZombie.setName("chica");  
                }
                else if(z.getName().compareTo("chico") == 0) 
                {
                    deadZombie = new ZombieActor(physicsWorld, contactListener, lastPos, chicoRegion, chicoWideRegion, chicoDeadRegion, assets, 6, zombieSpeed);
                    deadZombie.setName("chico");
                }
                else if(z.getName().compareTo("tornillos") == 0) 
                {
                    deadZombie = new ZombieActor(physicsWorld, contactListener, lastPos, tornillosRegion, tornillosWideRegion, tornillosDeadRegion, assets, 6, zombieSpeed); 
                    deadZombie.setName("tornillos");
                }
                else if(z.getName().compareTo("cerebro") == 0) 
                {
                    deadZombie = new ZombieActor(physicsWorld, contactListener, lastPos, cerebroRegion, cerebroWideRegion, cerebroDeadRegion, assets, 6, zombieSpeed);
                    deadZombie.setName("cerebro" );
                }
                else if(z.getName().compareTo("cacerola") == 0) 
                {
                    deadZombie = new ZombieActor(physicsWorld, contactListener, lastPos, cacerolaRegion, cacerolaWideRegion, cacerolaDeadRegion, assets, 6, zombieSpeed);
                    deadZombie.setName("cacerola");
                }
                else if(z.getName().compareTo("momia") == 0) 
                {
                    deadZombie = new ZombieActor(physicsWorld, contactListener, lastPos, momiaRegion, momiaWideRegion, momiaDeadRegion, assets, 6, zombieSpeed);
                    deadZombie.setName("momia");
                }
                else if(z.getName().compareTo("fantasma") == 0) 
                {
                    deadZombie = new ZombieActor(physicsWorld, contactListener, lastPos, fantasmaRegion, fantasmaWideRegion, fantasmaDeadRegion, assets, 6, zombieSpeed);
                    deadZombie.setName("fantasma");
                }
                deadZombies.add(deadZombie);
                stage.addActor(deadZombie);
                if(null != z) {enemies.remove(z);}
                for(Enemy a : enemies)
                {
                    a.disabled = false;
                }
                break;
            }
        }        
    }

}
