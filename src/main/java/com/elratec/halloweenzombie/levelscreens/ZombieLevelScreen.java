/*
 * Runs one level as a libGDX screen. It draws a Tiled map and a scene2d stage over a Box2D world,
 * and keeps all of them in step. The constructor builds everything in a fixed order: sounds and
 * textures, then the stage, then the map, world and contact listener, then the player, the
 * platforms, the enemies read from named map objects, and finally static bodies from the map
 * layers. Each step reads fields set by an earlier one. Each render frame takes input and advances
 * physics by a fixed step, then acts and draws. It then runs the level rules: defeated enemies
 * become corpses, corpses revive or are removed, the boss may appear, and projectiles are cleaned
 * up. When the static ZombieActor.groupIndex equals killTarget, coffins appear at every enemy
 * spawn point. The level then goes to a LoadingScreen after a tick limit or after killTarget
 * coffins are destroyed. A lost life rebuilds this screen; the last life goes to GameOverScreen.
 */
package com.elratec.halloweenzombie.levelscreens;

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
 * The screen owns every stage actor and physics body it creates, and releases them in dispose().
 * After that the ended flag stops the rest of the current render pass.
 */
public class ZombieLevelScreen extends BaseScreen {   

    public Player player;
    private com.elratec.halloweenzombie.actor.Hud actorHud;
    private Hud hud;
    public Stage stage;
    Skin skin;
    I18NBundle textBundle;
    public Boss boss = null;
    private boolean ended = false;
    /**
     * This field initializer runs after BaseScreen's constructor returns, so it reads the game
     * reference set there.
     */
    private final AssetManager assets = game.getAssets();
    /**
     * Live enemies. An enemy leaves this list when convertDeadToCorpses turns it into a corpse,
     * and returns as a new Enemy when reviveZombies brings that corpse back.
     */
    private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
    /**
     * Corpse actors waiting to be revived or removed. convertDeadToCorpses appends to it, and
     * reviveZombies and updateLevelState take entries out.
     */
    private LinkedList<ZombieActor> revivingZombies = new LinkedList<ZombieActor>();
    /**
     * Scratch reference to the most recently built Enemy, shared by addEnemy and reviveZombies.
     */
    private Enemy enemy;
    /**
     * Unspent frame time carried between frames by stepPhysics, which uses it to advance the world
     * in fixed 1/60 s steps.
     */
    private float accumulator = 0;
    private Texture spritesheetTexture;
    private Texture spritesheet2Texture;
    private Texture spritesheet3Texture;
    private Texture spritesheet3bisTexture;
    private Texture ninjaTexture;
    private TextureRegion chicoStandRegion;
    private TextureRegion chicoJumpRegion;
    private TextureRegion chicaStandRegion;
    private TextureRegion chicaJumpRegion;
    private TextureRegion tornilloStandRegion;
    private TextureRegion tornilloCorpseRegion;
    private TextureRegion cerebroStandRegion;
    private TextureRegion cerebroCorpseRegion;
    private TextureRegion cacerolaStandRegion;
    private TextureRegion cacerolaCorpseRegion;
    private TextureRegion momiaStandRegion;
    private TextureRegion momiaCorpseRegion;
    private TextureRegion chicoWalkRegion;
    /**
     * Each frames array holds the sprite-sheet strips for one enemy type. The matching spawn
     * method fills it, and the same array is later passed to revived enemies of that type.
     */
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion chicaWalkRegion;
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion tornilloWalkRegion;
    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    private TextureRegion cerebroWalkRegion;
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion cacerolaWalkRegion;
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion momiaWalkRegion;
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    /**
     * Shared by chico and chica enemies. Only spawnChicos fills it, so spawnChicos must run before
     * spawnChicas.
     */
    private int[] humanFrameCounts = new int[2];
    private int[] tornilloFrameCounts = new int[2];
    private int[] cerebroFrameCounts = new int[3];
    private int[] cacerolaFrameCounts = new int[3];
    private int[] momiaFrameCounts = new int[4];
    boolean finished = false;
    private boolean bossSpawned = false;
    /**
     * Measured in render frames (elapsedTicks), not seconds. At 60 frames per second, 4450 ticks
     * is about 74 seconds after the screen starts.
     */
    private final int bossSpawnTime = 4450;
    /**
     * Compared both with ZombieActor.groupIndex, to start the coffin phase, and with
     * destroyedCount, to finish the level.
     */
    private final int killTarget = 6;
    private int destroyedCount = 0;
    /**
     * Passed unchanged to every corpse ZombieActor built in convertDeadToCorpses.
     */
    private final float reviveDelay = 6f;
    private final float defaultScale = 1.5f;
       
    /**
     * Player start position in physics world units, not map pixels.
     */
    private final float playerSpawnX = 1.7f;     
    private final float playerSpawnY = 2.56f;
    private MovingPlatform platform;
    private TextureRegion bossRegion;
    private TextureRegion coffinRegion;
    private TextureRegion coffinRegion2;
    /**
     * Collects every enemy spawn position in spawn order. spawnCoffins later places one coffin on
     * each.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    private Box2DDebugRenderer debugRenderer;
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private World physicsWorld;
    Music levelMusic;
    private Music calabazaMusic;
    private Sound shotSound;
    private Matrix4 mapMatrix;
    private CollisionListener contactListener;
    private TextureRegion[] playerFrames;
    private Texture platformTexture;
    private TextureRegion platformRegion;
    /**
     * The HUD receives this string at creation. The map path and next-level key below decide which
     * map loads and which screen follows.
     */
    private final String levelKey = "32 1-4";
    private final String mapPath = "gfx/tmx/level32/level32_1.tmx";
    private final int levelNumber = 32;
    private final String nextLevelKey = "level32_2";
    private final String storyKey = "historialevel33";
    private final String coffinName = "ataud";
    /**
     * Counted in ticks from the moment the coffins appear, because spawnCoffins zeroes
     * elapsedTicks then. At 60 frames per second this is about 58 seconds.
     */
    private final int nextLevelTime = 3500;
    
   	/**
   	 * Increases once per render call and is reset to 0 when the coffins are created. spawnBoss
   	 * compares it with bossSpawnTime and updateLevelState with nextLevelTime.
   	 */
   	private int elapsedTicks = 0;
   	/**
   	 * Stays null until the coffins are created. After that it is non-null, which stops
   	 * spawnCoffins from creating them again every frame.
   	 */
   	private Coffin currentCoffin = null;
   	private Vector2 platformPosition;
   	private Vector2 spawnPosition;
   	private ZombieActor corpseActor;
   	private String lastSpawnedType = "";
   	
   	/**
   	 * Working values written by the spawn methods just before each addEnemy call, which copies
   	 * them into the enemy's cooldown.
   	 */
   	private int cerebroValue = 0;
   	private int cacerolaValue = 0;
   	private ZombieGame zombieGame;
    
    /**
     * The call order matters. createMapAndWorld needs the stage, and createPlayer needs the world,
     * the contact listener and the hud. createPlayer also builds the platform, boss and coffin
     * regions, so it must come before spawnPlatforms. The enemies need the player, and the map
     * bodies come last.
     */
    public ZombieLevelScreen(ZombieGame zombiegame) {
        super(zombiegame);
        this.zombieGame = zombiegame;
   
        // Continuous rendering keeps render() running every frame, and the game clock elapsedTicks
        // depends on that.
        Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();
		// The static counter is reset for every new level screen, including the one rebuilt after
		// a lost life. Without this, a restart could start already at killTarget.
		ZombieActor.groupIndex =0;
		loadSounds();
        loadTextures();     
        createStage();       
        createMapAndWorld();
        createPlayer();   
        spawnPlatforms();      
        spawnAllEnemies();
        createWorldBodies();
    }  
    
    /**
     * Fills the cacerola frame strips and counts, then scans the crearzombies layer for the two
     * cacerola object names; any other name is ignored here. Each match is converted from map
     * pixels to world units with a small offset: an object at x = 186 becomes (186 + 14) /
     * pixelsPerUnit.
     */
    private void spawnCacerolas()
    {
      	
    	cacerolaFrameCounts[0]= 6;
    	cacerolaFrameCounts[1]= 14;
    	cacerolaFrameCounts[2]= 8;
    	
    	TextureRegion cacerolaWalkRegion= new TextureRegion(spritesheet3Texture, 0, 0, 1024, 171);
    	TextureRegion cacerolaWalkRegion1= new TextureRegion(spritesheet3Texture, 0, 171, 1024, 73);
    	TextureRegion cacerolaWalkRegion2= new TextureRegion(spritesheet3Texture, 0, 244, 1024, 128);
    	TextureRegion cacerolaWalkRegion3= new TextureRegion(spritesheet3Texture, 512, 762, 178, 128);        
        TextureRegion cacerolaWalkRegion4= new TextureRegion(spritesheet3Texture, 690, 762, 114, 128);        
        cacerolaFrames[0] = cacerolaWalkRegion;
        cacerolaFrames[1] = cacerolaWalkRegion1;
        cacerolaFrames[2] = cacerolaWalkRegion2;
        cacerolaFrames[3] = cacerolaWalkRegion3;
        cacerolaFrames[4] = cacerolaWalkRegion4;
        
        MapObjects mapObjects = tiledMap.getLayers().get("crearzombies").getObjects();
    	
        for (MapObject mapObject : mapObjects)
        {
        	if (mapObject.getName().equals("zombiecacerola1"))
        	{
        		float ax1 = mapObject.getProperties().get("x", Float.class);
        		float ay1 = mapObject.getProperties().get("y", Float.class);
        		ax1 = (ax1+14)/ZombieGame.pixelsPerUnit;
        		ay1 = (ay1+6)/ZombieGame.pixelsPerUnit;
        		spawnPosition = new Vector2(ax1, ay1);  
        		// Must be set before addEnemy, which reads this field to set the pan cooldown. The
        		// first cacerola gets 150 and the second 250.
        		cacerolaValue = 150;
            	addEnemy(physicsWorld, player, contactListener, spawnPosition, true, 0, 0, "izquierda",  cacerolaFrames, false, "cacerola", 1.5f, cacerolaFrameCounts, false);
            	spawnPoints.add(spawnPosition);   
        	}
        	if (mapObject.getName().equals("zombiecacerola2"))
        	{
        		float ax1 = mapObject.getProperties().get("x", Float.class);
        		float ay1 = mapObject.getProperties().get("y", Float.class);
        		ax1 = (ax1+14)/ZombieGame.pixelsPerUnit;
        		ay1 = (ay1+6)/ZombieGame.pixelsPerUnit;
        		spawnPosition = new Vector2(ax1, ay1);  
        		cacerolaValue = 250;
        		// The second cacerola gets a movement range from 0.6 to its own x, unlike the
        		// first, which uses 0 and 0.
        		addEnemy(physicsWorld, player, contactListener, spawnPosition, false, 0.6f, ax1, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaFrameCounts, false);
            	spawnPoints.add(spawnPosition);   
        	}
        }
    }
    
    /**
     * Works like spawnCacerolas for the two momia object names, with four frame strips. The third
     * strip comes from the separate spritesheet3bis texture.
     */
    private void spawnMomias()
    {
      	
    	momiaFrameCounts[0]= 6;
    	momiaFrameCounts[1]= 14;
    	momiaFrameCounts[2]= 8;
    	momiaFrameCounts[3]= 8;
    	
    	TextureRegion momiaWalkRegion= new TextureRegion(spritesheet3Texture, 0, 372, 1024, 171);
    	TextureRegion momiaWalkRegion1= new TextureRegion(spritesheet3Texture, 0, 543, 1024, 73);
    	TextureRegion momiaWalkRegion2= new TextureRegion(spritesheet3bisTexture, 0, 0, 1024, 128);
    	TextureRegion momiaWalkRegion3= new TextureRegion(spritesheet3Texture, 0, 616, 1024, 128);        
        momiaFrames[0] = momiaWalkRegion;
        momiaFrames[1] = momiaWalkRegion1;
        momiaFrames[2] = momiaWalkRegion2;
        momiaFrames[3] = momiaWalkRegion3;
        
        MapObjects mapObjects = tiledMap.getLayers().get("crearzombies").getObjects();
        
        for (MapObject mapObject : mapObjects)
        {
        	if (mapObject.getName().equals("zombiemomia1"))
        	{
        		float ax1 = mapObject.getProperties().get("x", Float.class);
        		float ay1 = mapObject.getProperties().get("y", Float.class);
        		ax1 = (ax1+14)/ZombieGame.pixelsPerUnit;
        		ay1 = (ay1+6)/ZombieGame.pixelsPerUnit;
        		spawnPosition = new Vector2(ax1, ay1);  
            	addEnemy(physicsWorld, player, contactListener, spawnPosition, true, 0, 0, "izquierda", momiaFrames, false, "momia", 1.5f, momiaFrameCounts, false);
            	spawnPoints.add(spawnPosition);   
        	}
        	if (mapObject.getName().equals("zombiemomia2"))
        	{
        		float ax1 = mapObject.getProperties().get("x", Float.class);
        		float ay1 = mapObject.getProperties().get("y", Float.class);
        		ax1 = (ax1+14)/ZombieGame.pixelsPerUnit;
        		ay1 = (ay1+6)/ZombieGame.pixelsPerUnit;
        		spawnPosition = new Vector2(ax1, ay1);  
        		addEnemy(physicsWorld, player, contactListener, spawnPosition, true, 0, 0, "izquierda", momiaFrames, false, "momia", 1.5f, momiaFrameCounts, false);
            	spawnPoints.add(spawnPosition);   
        	}
        }
    }
          
    /**
     * Runs every frame, even while the player is dying. Each Projectile whose checkBounds()
     * returns true loses its body at once. Its actor is queued for removal, so it leaves the stage
     * during a later act() rather than while getActors() is being iterated.
     */
    private void removeOffscreenProjectiles() 
    {        
    	for (Actor actor : stage.getActors()) 
    	{
    		if (actor instanceof Projectile)
    		{
    			if (((Projectile) actor).checkBounds()) 
    			{
    				((Projectile) actor).removeBody(); 
    				actor.addAction(Actions.removeActor());
    			}
        	}
    	}
    }    
    
    /**
     * Spawns the boss at most once per screen. It needs all four checks to pass: no boss spawned
     * yet, more than bossSpawnTime ticks elapsed, groupIndex not yet at killTarget, and no boss
     * already on the stage. The boss music then starts without stopping the level music.
     */
    private void spawnBoss()
    {
    	
    	if (bossSpawned == false)
    	{
    		if ((elapsedTicks > bossSpawnTime))  
    		{
    			if (ZombieActor.groupIndex !=killTarget)
    			{
    				if (!stage.getActors().contains(boss, true))
    				{
    					Vector2 bossPos = new Vector2(ZombieGame.widthUnit/10f, 7.8f);
    					boss = new Boss(physicsWorld, contactListener, bossPos, bossRegion, assets, player);
    					stage.addActor(boss);
    					bossSpawned = true;  
    					calabazaMusic.play();
    				}
    			} 
    		}
    	}
    
    }   
    
    /**
     * Stops both tracks and unloads the boss track from the shared AssetManager. The next screen's
     * loadSounds therefore loads it again, while the level track stays loaded.
     */
    final void stopMusic()
    {
		if (levelMusic.isPlaying()) {
		levelMusic.stop();
		}
		if (calabazaMusic.isPlaying()) {
		calabazaMusic.stop();
		}
		assets.unload("sounds/music/calabaza.ogg");
    }
    
    /**
     * Works like the other spawn methods for the two cerebro names. The first cerebro patrols from
     * 0.96 left to 0.12 right of its x, with offset -1.5 and cooldown 300. The second uses a +16
     * pixel x offset, a 1.28-unit range to the right, direction "derecha" and cooldown 350.
     */
    private void spawnCerebros()
    {
      	
    	cerebroFrameCounts[0]= 6;
    	cerebroFrameCounts[1]= 12;
    	cerebroFrameCounts[2]= 8;
    	
    	TextureRegion cerebroWalkRegion= new TextureRegion(spritesheet2Texture, 0, 256, 1024, 171);
    	TextureRegion cerebroWalkRegion1= new TextureRegion(spritesheet2Texture, 0, 427, 1024, 85);
    	TextureRegion cerebroWalkRegion2= new TextureRegion(spritesheet2Texture, 0, 512, 1024, 128);
    	TextureRegion cerebroWalkRegion3= new TextureRegion(spritesheet2Texture, 512, 640, 150, 128);        
        TextureRegion cerebroWalkRegion4= new TextureRegion(spritesheet2Texture, 672, 640, 114, 128);        
        cerebroFrames[0] = cerebroWalkRegion;
        cerebroFrames[1] = cerebroWalkRegion1;
        cerebroFrames[2] = cerebroWalkRegion2;
        cerebroFrames[3] = cerebroWalkRegion3;
        cerebroFrames[4] = cerebroWalkRegion4;
        
        MapObjects mapObjects = tiledMap.getLayers().get("crearzombies").getObjects();
    	
        for (MapObject mapObject : mapObjects)
        {
        	if (mapObject.getName().equals("zombiecerebro1"))
        	{
        		float ax1 = mapObject.getProperties().get("x", Float.class);
        		float ay1 = mapObject.getProperties().get("y", Float.class);
        		ax1 = (ax1+14)/ZombieGame.pixelsPerUnit;
        		ay1 = (ay1+6)/ZombieGame.pixelsPerUnit;
        		spawnPosition = new Vector2(ax1, ay1);  
        		cerebroValue = 300;
        		addEnemy(physicsWorld, player, contactListener, spawnPosition, false, ax1-0.96f, ax1+0.12f, "izquierda", cerebroFrames, false, "cerebro", -1.5f, cerebroFrameCounts, false);
            	spawnPoints.add(spawnPosition);   
        	}
        	if (mapObject.getName().equals("zombiecerebro2"))
        	{
        		float ax1 = mapObject.getProperties().get("x", Float.class);
        		float ay1 = mapObject.getProperties().get("y", Float.class);
        		ax1 = (ax1+16)/ZombieGame.pixelsPerUnit;
        		ay1 = (ay1+6)/ZombieGame.pixelsPerUnit;
        		spawnPosition = new Vector2(ax1, ay1);  
        		cerebroValue = 350;
        		addEnemy(physicsWorld, player, contactListener, spawnPosition, true, ax1, ax1+1.28f, "derecha", cerebroFrames, false, "cerebro", 1.5f, cerebroFrameCounts, false);
            	spawnPoints.add(spawnPosition);   
        	}
        }
    }
    
    /**
     * Creates a MovingPlatform for each of the two platform object names and adds it to the stage.
     * The platform field ends up holding the last one created.
     */
    private void spawnPlatforms()
    {
    	MapObjects mapObjects = tiledMap.getLayers().get("crearplataformas").getObjects();
    	
        for (MapObject mapObject : mapObjects) 
        {
        	if (mapObject.getName().equals("plataforma1"))
        	{
        		float ax = mapObject.getProperties().get("x", Float.class);
        		float ay = mapObject.getProperties().get("y", Float.class);
        		// convert to physics world coordinates
        		ax = (ax+14)/ZombieGame.pixelsPerUnit;
        		ay = (ay+5)/ZombieGame.pixelsPerUnit;
        		platformPosition = new Vector2(ax, ay);  
        		// Its two limits are ax and ax + 4.6, both x values, with direction "derecha".
        		platform = new MovingPlatform(physicsWorld, platformPosition, ax, ax+4.6f, 0.96f, 0.32f, "derecha", platformRegion, contactListener, 0.5f, false);
        		stage.addActor(platform);
        	}
        	
        	if (mapObject.getName().equals("plataforma2"))
        	{
        		float ax = mapObject.getProperties().get("x", Float.class);
        		float ay = mapObject.getProperties().get("y", Float.class);
        		// convert to physics world coordinates
        		ax = (ax+14)/ZombieGame.pixelsPerUnit;
        		ay = (ay+5)/ZombieGame.pixelsPerUnit;
        		platformPosition = new Vector2(ax, ay);  
        		// Its limits are y values, 0.96 above and 0.32 below its start, with direction
        		// "arriba".
        		platform = new MovingPlatform(physicsWorld, platformPosition, ay+0.96f, ay-0.32f, 0.96f, 0.32f, "arriba", platformRegion, contactListener, 0.5f, false);
        		stage.addActor(platform);    		        		
        	}
        }
    }
    
    /**
     * Called every frame once groupIndex equals killTarget. The first call zeroes elapsedTicks,
     * which starts the nextLevelTime count, and places one coffin on each stored spawn point.
     * Later calls only check for finished coffins. If spawnPoints is empty, currentCoffin stays
     * null, so elapsedTicks is zeroed on every call.
     */
    private void spawnCoffins()
    {   
    	if (currentCoffin == null)
    	{
			elapsedTicks = 0;
			for (Vector2 spawnVector : spawnPoints)
			{
		    	currentCoffin = new Coffin(coffinName, physicsWorld, spawnVector, coffinRegion, coffinRegion2, assets);
		    	currentCoffin.setName(coffinName);
		    	coffins.add(currentCoffin);
		    	stage.addActor(currentCoffin);
			}
    	}
    	removeFinishedCoffin();    	
    }
    
    /**
     * The order fixes the order of spawnPoints and of the enemies list. spawnChicos must also run
     * before spawnChicas, which reuses humanFrameCounts.
     */
    private void spawnAllEnemies()
    {
    	spawnChicos();
    	spawnChicas();
    	spawnTornillos();    	      
        spawnCerebros();
        spawnCacerolas();
        spawnMomias();
    }
    
    private void createWorldBodies()
    {
    	// The shared shapes have to be created before any body is built and released after the
    	// last one. Only the stopsTag layer is passed true.
    	MapPhysics.initShapes();
    	// Each layer tag is passed as both the second and third argument. Every call runs between
    	// initShapes and disposeShapes.
    	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
    	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
    	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
    	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
    	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
    	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
    	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.movingPlatformStopsTag, ZombieGame.movingPlatformStopsTag, false);
    	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
    	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
    	MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
    	// The platforms layer is built from polylines, not rectangles.
    	MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
    	MapPhysics.disposeShapes();
    }
    
    /**
     * Works like the other spawn methods for the two tornillos names, with two frame strips. The
     * second object uses +16 and +1 pixel offsets instead of +14 and +5.
     */
    private void spawnTornillos()
    {
      	
    	tornilloFrameCounts[0]= 6;
    	tornilloFrameCounts[1]= 12;
    	
    	TextureRegion tornilloWalkRegion= new TextureRegion(spritesheet2Texture, 0, 0, 1024, 171);
    	TextureRegion tornilloWalkRegion1= new TextureRegion(spritesheet2Texture, 0, 171, 1024, 85);     
        tornilloFrames[0] = tornilloWalkRegion;
        tornilloFrames[1] = tornilloWalkRegion1;
        
        MapObjects mapObjects = tiledMap.getLayers().get("crearzombies").getObjects();
    	
        for (MapObject mapObject : mapObjects)
        {
        	if (mapObject.getName().equals("zombietornillos1"))
        	{
        		float ax1 = mapObject.getProperties().get("x", Float.class);
        		float ay1 = mapObject.getProperties().get("y", Float.class);
        		ax1 = (ax1+14)/ZombieGame.pixelsPerUnit;
        		ay1 = (ay1+5)/ZombieGame.pixelsPerUnit;
        		spawnPosition = new Vector2(ax1, ay1);  
            	addEnemy(physicsWorld, player, contactListener, spawnPosition, false, 0, 0, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloFrameCounts, false);
            	spawnPoints.add(spawnPosition);   
        	}
        	if (mapObject.getName().equals("zombietornillos2"))
        	{
        		float ax1 = mapObject.getProperties().get("x", Float.class);
        		float ay1 = mapObject.getProperties().get("y", Float.class);
        		ax1 = (ax1+16)/ZombieGame.pixelsPerUnit;
        		ay1 = (ay1+1)/ZombieGame.pixelsPerUnit;
        		spawnPosition = new Vector2(ax1, ay1);  
        		addEnemy(physicsWorld, player, contactListener, spawnPosition, false, 0, 0, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloFrameCounts, false);
            	spawnPoints.add(spawnPosition);   
        	}
        }
    }
    
    /**
     * Builds an Enemy and names it after its mode. That name is the key that convertDeadToCorpses
     * and reviveZombies match on to choose the corpse and the revived form. The cooldown comes
     * from cerebroValue or cacerolaValue, so callers set those fields first. The new enemy joins
     * both the enemies list and the stage.
     */
    private void addEnemy(World world, Player controlledEnemy, CollisionListener contactListener, Vector2 position, boolean animate,
   			float positionA, float positionB,String direction, TextureRegion[] frames, boolean follow, String mode, float offset, int[] counts, boolean flipped)
    {
   		enemy = new Enemy(assets, stage, world, controlledEnemy, contactListener, position, positionA, positionB, direction, frames, follow, offset, counts, flipped, mode);        
   		enemy.setName(mode);
   		if (mode.equals("cerebro")) {enemy.setBrainCooldown(cerebroValue);}
   		if (mode.equals("cacerola")) {enemy.setPanCooldown(cacerolaValue);}
   		enemies.add(enemy); 
   		stage.addActor(enemy); 		
   	}
    
    /**
     * While the contact listener reports the player hurt, each frame marks the player dying and
     * paused. The life is lost once player.dead is set. The last life leads to GameOverScreen; any
     * other loss builds a fresh ZombieLevelScreen. dispose() sets ended, so render returns right
     * after this call.
     */
    private void checkPlayerDeath()
    {
        if (contactListener.getPlayerHurt()) {
            // Player gets hurt
            player.setDying(true);
            player.setPaused(true);

            if (player.dead) {
                player.loseLife();

                if (player.getLives() == 0) {
                    // The player lives count is static, so it is set back to the game default
                    // before leaving this screen.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    dispose();
                    if(enemies.size() > 0) {
                        enemies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else {
                	if (calabazaMusic.isPlaying()) {
            		calabazaMusic.stop();
            		}                	
                    stopMusic();
                    dispose();
                    if(enemies.size() > 0) {
                        enemies.clear();
                    }
                    // The new screen's constructor rebuilds the map, world and actors and resets
                    // groupIndex, so the level restarts from the beginning.
                    game.setScreen(new ZombieLevelScreen(game));
                }
            }
        }
    }
    
    /**
     * The textures and the I18N bundle must already be loaded in the AssetManager, because get
     * throws if an asset is missing. Linear filtering smooths the sprites when the stretched
     * viewport scales them. The stand, walk, jump and corpse regions built here are the ones
     * convertDeadToCorpses passes to ZombieActor.
     */
    private void loadTextures()
    {
    	spritesheetTexture = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
    	spritesheet2Texture = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
    	spritesheet3Texture = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
    	spritesheet3bisTexture = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
    	ninjaTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);
    	platformTexture = assets.get("gfx/plataformas/spritesheet.png", Texture.class);
    	spritesheetTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    	spritesheet2Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    	spritesheet3Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    	spritesheet3bisTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    	ninjaTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    	platformTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        textBundle = assets.get("location/bundle", I18NBundle.class);  
        // These fields are distinct from the same-named local variables in the spawn methods,
        // which shadow them. The corpse code uses these field values.
        chicoStandRegion = new TextureRegion(spritesheetTexture, 0, 533, 128, 128);
        chicaStandRegion = new TextureRegion(spritesheetTexture, 0, 533, 256, 128);
        chicoWalkRegion= new TextureRegion(spritesheetTexture, 0, 405, 128, 128);
        chicaWalkRegion= new TextureRegion(spritesheetTexture, 0, 405, 256, 128);
        tornilloStandRegion = new TextureRegion(spritesheet2Texture, 0, 640, 128, 128);
        tornilloWalkRegion= new TextureRegion(spritesheet2Texture, 0, 640, 256, 128);
        cerebroStandRegion = new TextureRegion(spritesheet2Texture, 256, 640, 128, 128);
        cerebroWalkRegion= new TextureRegion(spritesheet2Texture, 256, 640, 256, 128);
        cacerolaStandRegion = new TextureRegion(spritesheet3Texture, 0, 762, 128, 128);
        cacerolaWalkRegion= new TextureRegion(spritesheet3Texture, 0, 762, 256, 128);
        momiaStandRegion = new TextureRegion(spritesheet3Texture, 256, 762, 128, 128);
        momiaWalkRegion= new TextureRegion(spritesheet3Texture, 256, 762, 256, 128);
        chicoJumpRegion = new TextureRegion(spritesheetTexture, 0, 661, 128, 128);
        chicaJumpRegion = new TextureRegion(spritesheetTexture, 128, 661, 128, 128);  
        tornilloCorpseRegion = new TextureRegion(spritesheet2Texture, 0, 768, 128, 128);
        cerebroCorpseRegion = new TextureRegion(spritesheet2Texture, 128, 768, 128, 128);
        cacerolaCorpseRegion = new TextureRegion(spritesheet3Texture, 0, 890, 128, 128);
        momiaCorpseRegion = new TextureRegion(spritesheet3Texture, 128, 890, 128, 128);        
    }
    
    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage works in an 800 × 928 virtual space that the StretchViewport stretches to any
        // window shape.
        stage = new PauseStage(this, new StretchViewport(800, 928));        
    }
   
    /**
     * Sets no frame counts of its own and reuses humanFrameCounts from spawnChicos. The second
     * chica moves between 7.36 and its own x, facing "derecha".
     */
    private void spawnChicas()
    {     	    	
    	TextureRegion chicaWalkRegion= new TextureRegion(spritesheetTexture, 0, 206, 1024, 71);
    	TextureRegion chicaWalkRegion1= new TextureRegion(spritesheetTexture, 0, 277, 1024, 128);           
        chicaFrames[0] = chicaWalkRegion;
        chicaFrames[1] = chicaWalkRegion1;
        
        MapObjects mapObjects = tiledMap.getLayers().get("crearzombies").getObjects();
    	
        for (MapObject mapObject : mapObjects)
        {
        	if (mapObject.getName().equals("zombiechica1"))
        	{
        		float ax1 = mapObject.getProperties().get("x", Float.class);
        		float ay1 = mapObject.getProperties().get("y", Float.class);
        		ax1 = (ax1+14)/ZombieGame.pixelsPerUnit;
        		ay1 = (ay1+5)/ZombieGame.pixelsPerUnit;
        		spawnPosition = new Vector2(ax1, ay1);
        		addEnemy(physicsWorld, player, contactListener, spawnPosition, false, 0.6f, ax1, "izquierda", chicaFrames, false, "chica", 1.5f, humanFrameCounts, false);
            	spawnPoints.add(spawnPosition);   
        	}
        	if (mapObject.getName().equals("zombiechica2"))
        	{
        		float ax1 = mapObject.getProperties().get("x", Float.class);
        		float ay1 = mapObject.getProperties().get("y", Float.class);
        		ax1 = (ax1+16)/ZombieGame.pixelsPerUnit;
        		ay1 = (ay1+1)/ZombieGame.pixelsPerUnit;
        		spawnPosition = new Vector2(ax1, ay1);
            	addEnemy(physicsWorld, player, contactListener, spawnPosition, true, 7.36f, ax1, "derecha", chicaFrames, false, "chica", 1.5f, humanFrameCounts, false);
            	spawnPoints.add(spawnPosition);  
        	}
        }   
    }
    
    /**
     * Advances the world by at most one fixed 1/60 s step per frame. Frame time is capped at 0.25
     * s, and any excess stays in the accumulator. Example: a 0.05 s frame leaves 0.05 − 0.0167 ≈
     * 0.033, so the next frames keep stepping while the accumulator stays at 1/60 or more. Six
     * velocity and two position iterations are used.
     */
    private void stepPhysics() {
        float frameTime = Gdx.graphics.getDeltaTime();

        accumulator += Math.min(frameTime, 0.25f);

        if (accumulator >= 1 / 60f) {
            accumulator -= 1 / 60f;
            physicsWorld.step(1 / 60f, 6, 2);
        }
    }
    
    /**
     * Cuts every player animation strip from the ninja sheet. It also cuts the boss, coffin and
     * platform regions that spawnPlatforms, spawnBoss and spawnCoffins use later.
     */
    private void createPlayer()
    {
    	player = null;	
    	TextureRegion playerRegion = new TextureRegion(ninjaTexture, 0, 0, 768, 64);
        TextureRegion shootRegion = new TextureRegion(ninjaTexture, 0, 64, 512, 64);
        TextureRegion swordRegion = new TextureRegion(ninjaTexture, 0, 128, 512, 64);
        TextureRegion throwRegion = new TextureRegion(ninjaTexture, 0, 192, 256, 64);                
        TextureRegion shadowRegion = new TextureRegion(ninjaTexture, 0, 256, 64, 64);
        TextureRegion coffinDescendRegion = new TextureRegion(ninjaTexture, 0, 576, 512, 64);    
        bossRegion = new TextureRegion(ninjaTexture, 64, 256, 192, 64);            
        coffinRegion = new TextureRegion(ninjaTexture, 0, 448, 64, 64);        
        coffinRegion2 = new TextureRegion(ninjaTexture, 0, 512, 64, 64);
        platformRegion = new TextureRegion(platformTexture, 0, 288, 96, 32);
        
        // Player receives the strips by slot position, so the slots must keep this assignment.
        // Slot 5 is left null.
        playerFrames = new TextureRegion[7];
        playerFrames[0] = throwRegion;
        playerFrames[1] = playerRegion;
        playerFrames[2] = shootRegion;
        playerFrames[3] = swordRegion;
        playerFrames[4] = shadowRegion;
        playerFrames[6] = coffinDescendRegion;
        
        Vector2 playerSpawnVector = new Vector2(playerSpawnX, playerSpawnY);
                
        // Needs the world, the contact listener and the hud, all created in createMapAndWorld.
        player = new Player(physicsWorld, contactListener, stage, playerFrames, playerSpawnVector, true, hud, false, assets);
        stage.addActor(player);        
    }
            
    private void createMapAndWorld() {

    	// The HUD starts from the stored score and draws on the stage created just before.
    	hud = new Hud(stage, assets, levelKey, Hud.loadScore(), ninjaTexture);
    	
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        mapMatrix = new Matrix4(stage.getCamera().combined);
        mapMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

        debugRenderer = new Box2DDebugRenderer();
        // Static bodies are drawn in red by the debug renderer.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        // Gravity pulls 10 units/s² downward, and resting bodies may sleep. The contact listener
        // is attached before any body exists.
        physicsWorld = new World(new Vector2(0, -10), true);
        contactListener = new CollisionListener();
        physicsWorld.setContactListener(contactListener);
    }
    
    /**
     * Sets humanFrameCounts to 15 and 10 for both human types, then spawns the two chico objects.
     * The second uses +16/+16 pixel offsets and patrols from one unit left of its x to its x.
     */
    private void spawnChicos() {
    	humanFrameCounts[0] = 15;
    	humanFrameCounts[1] = 10;
    	
    	TextureRegion chicoWalkRegion= new TextureRegion(spritesheetTexture, 0, 0, 1024, 82); 
    	TextureRegion chicoWalkRegion1= new TextureRegion(spritesheetTexture, 0, 82, 1024, 124);            
        chicoFrames[0] = chicoWalkRegion;
        chicoFrames[1] = chicoWalkRegion1;
        
        MapObjects mapObjects = tiledMap.getLayers().get("crearzombies").getObjects();
    	
        for (MapObject mapObject : mapObjects)
        {
        	if (mapObject.getName().equals("zombiechico1"))
        	{
        		float ax1 = mapObject.getProperties().get("x", Float.class);
        		float ay1 = mapObject.getProperties().get("y", Float.class);
        		ax1 = (ax1+14)/ZombieGame.pixelsPerUnit;
        		ay1 = (ay1+5)/ZombieGame.pixelsPerUnit;
        		spawnPosition = new Vector2(ax1, ay1);
        		addEnemy(physicsWorld, player, contactListener, spawnPosition, false, ax1, ax1+1, "izquierda", chicoFrames, false, "chico", 1.5f, humanFrameCounts, false);
            	spawnPoints.add(spawnPosition);   
        	}
        	if (mapObject.getName().equals("zombiechico2"))
        	{
        		float ax1 = mapObject.getProperties().get("x", Float.class);
        		float ay1 = mapObject.getProperties().get("y", Float.class);
        		ax1 = (ax1+16)/ZombieGame.pixelsPerUnit;
        		ay1 = (ay1+16)/ZombieGame.pixelsPerUnit;
        		spawnPosition = new Vector2(ax1, ay1);
            	addEnemy(physicsWorld, player, contactListener, spawnPosition, true, ax1-1, ax1, "derecha", chicoFrames, false, "chico", 1.5f, humanFrameCounts, false);
            	spawnPoints.add(spawnPosition);  
        	}
        } 
    }    
    
    /**
     * Keeps the player inside the level. Falling below y 1.4 drops the player again from y 8.5
     * with a slow fall, keeping the horizontal speed. Leaving the sides wraps across between x 0
     * and 8. Example: at x = -0.1 the player moves to 8.0, and since 8.0 is not above 8.0, it is
     * not sent back on the next frame.
     */
    private void keepPlayerInBounds()
    {
    	// chequeo de limites //
    	Vector2 pos = Vector2.Zero;
    	if (player.getBodyY() < 1.4f)
    	{
    		pos = player.getBody().getPosition();
    		pos.y = 8.5f;
    		player.getBody().setTransform(pos.x, pos.y, 0);
            // vuelve a caer desde arriba
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f); 
    	}
    	
    	if (player.getBodyX() < 0)
    	{
    		pos = player.getBody().getPosition();
    		pos.x = 8.0f;
    		//resetear posición
    		player.getBody().setTransform(pos.x, pos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
    	}
    	
    	if (player.getBodyX() > 8.0f)
    	{
    		pos = player.getBody().getPosition();
    		pos.x = 0.0f;
    		//resetear posición
    		player.getBody().setTransform(pos.x, pos.y, 0);           
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
    	}
    	
        // Only the first enemy found below 1.4 is lifted each frame, because of the break. Any
        // others are handled on later frames.
        for (Enemy enemy : enemies) {
            Vector2 position = enemy.getBody().getPosition();
            
            if (position.y < 1.4f)
            {
            	position.y = 8.5f;
        		enemy.getBody().setTransform(position.x, position.y, 0);
        		enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5f); 
        	break;  
        	}
        }        
    }    
    
    /**
     * Loads each audio file only if it is not already loaded, blocking until it finishes. The boss
     * track is unloaded by stopMusic, so a rebuilt screen reloads it here. Both music tracks are
     * set to loop.
     */
    private void loadSounds()
    {     // assets //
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
    	levelMusic = assets.get("sounds/music/level.ogg", Music.class);
    	levelMusic.setLooping(true);
    	calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
    	calabazaMusic.setLooping(true);    
    }
    
    /**
     * Each ProjectileActor that reports a hit is destroyed and queued for removal from the stage,
     * in the same deferred way as removeOffscreenProjectiles.
     */
    private void removeHitProjectiles()
    {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ProjectileActor) {
                if (((ProjectileActor) actor).isHit()) {
                    ((ProjectileActor) actor).destroy();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }
    
    
    /**
     * Every coffin already hit is launched and marked caught on each call. The first one that is
     * also dead is destroyed, queued for removal and counted. The break limits removal to one
     * coffin per call. If the map holds all twelve spawn objects, twelve coffins appear, but six
     * destroyed ones are enough to finish the level.
     */
    public void removeFinishedCoffin()
    {    	
    	Coffin find = null;
    	for (Iterator<Coffin> i = coffins.iterator(); i.hasNext(); /* nothing */) 
    	{
    		Coffin tempcoffin = i.next();
    		if (tempcoffin.hit == true)
    		{
    			tempcoffin.launch();    			
    			tempcoffin.caught = true;
    			if (tempcoffin.dead == true)
    			{    				
    				tempcoffin.destroy();
    				tempcoffin.addAction(Actions.removeActor()); 
    				destroyedCount ++;
    				find = tempcoffin;
    				break;
    			}
    		}
    	}   
    	if (find != null)
    		{
    			// Removed after the loop ends, so the list is not changed while the iterator is
    			// still in use.
    			coffins.remove(find);    			
    		}    	
    }
    
    /**
     * Each corpse flagged revived and not finished is replaced by a new Enemy of the same name at
     * the corpse's body position. The new enemy is free-moving ("movimientolibre") with follow set
     * to true. The corpse loses its body and actor and leaves the list through z.remove(). Every
     * other corpse has finished cleared, so one marked finished by updateLevelState can still
     * revive on a later frame.
     */
    public void reviveZombies()
    {
    	ZombieActor findZombie = null;
    	for (Iterator<ZombieActor> z = revivingZombies.iterator(); z.hasNext(); /* nothing */) 
    	{ 
    		ZombieActor tempZombie = z.next();
    		if (tempZombie.revived == true)
    		{
    			if (tempZombie.finished != true)
    			{
    				Vector2 sendPosition = tempZombie.getBody().getPosition(); 
    				tempZombie.removeBody();
    				tempZombie.remove();  
    				if (tempZombie.getName().compareTo("chica")==0)
    				{
    					lastSpawnedType = "chica";
    					enemy = new Enemy(assets, stage, physicsWorld, player, contactListener, sendPosition, 
    							0, 0, "movimientolibre", chicaFrames, true, 0f, humanFrameCounts, true, lastSpawnedType);
    					enemy.setName("chica");    					
    				}
    				else 
    				{
    					if (tempZombie.getName().compareTo("chico")==0)
    					{
    						lastSpawnedType = "chico";
    						enemy = new Enemy(assets, stage, physicsWorld, player, contactListener, sendPosition, 
    								0, 0, "movimientolibre", chicoFrames, true, 1f, humanFrameCounts, false, lastSpawnedType);
    						enemy.setName("chico");    						
    					}
    					else 
        				{
        					if (tempZombie.getName().compareTo("tornillos")==0)
        					{
        						lastSpawnedType = "tornillos";
        						enemy = new Enemy(assets, stage, physicsWorld, player, contactListener, sendPosition, 
        								0, 0, "movimientolibre", tornilloFrames, true, 1f, tornilloFrameCounts, false, lastSpawnedType);       
        						enemy.setName("tornillos");    						
        					}
        					else
        					{
            					if (tempZombie.getName().compareTo("cerebro")==0)
            					{
            						lastSpawnedType = "cerebro";
            						enemy = new Enemy(assets, stage, physicsWorld, player, contactListener, sendPosition, 
            								0, 0, "movimientolibre", cerebroFrames, true, 1f, cerebroFrameCounts, false, lastSpawnedType);
            						// Picks the brain cooldown: 1 gives 150, 2 gives 200 and 3
            						// gives 250. Any other value keeps the default of 150.
            						int random = enemy.randomInt(1, 3);
            						int cooldown = 150;
            						
            						switch(random) {
        				    		case 1:
        				    			cooldown = 150;
        				    		break;
        				    		case 2:
        				    			cooldown = 200;
        				    			break;
        				    		case 3:
        				    			cooldown = 250;
        				    			break;
        				    		}
            						enemy.setName("cerebro");
            						enemy.setBrainCooldown(cooldown);
            					}
            					else
            					{
            						if (tempZombie.getName().compareTo("cacerola")==0)
                					{
            							lastSpawnedType = "cacerola";
            							enemy = new Enemy(assets, stage, physicsWorld, player, contactListener, sendPosition, 
                							0, 0, "movimientolibre", cacerolaFrames, true, 1f, cacerolaFrameCounts, false, lastSpawnedType);
            							// Uses the same mapping of 1, 2 or 3 to 150, 200 or 250
            							// for the pan cooldown.
            							int random = enemy.randomInt(1, 3);
                						int cooldown = 150;      
                						switch(random) {
            				    		case 1:
            				    			cooldown = 150;
            				    		break;
            				    		case 2:
            				    			cooldown = 200;
            				    			break;
            				    		case 3:
            				    			cooldown = 250;
            				    			break;
            				    		}
                						enemy.setName("cacerola");
                						enemy.setPanCooldown(cooldown);
                					}
            						else
                					{
                						if (tempZombie.getName().compareTo("momia")==0)
                    					{
                							lastSpawnedType = "momia";
                							enemy = new Enemy(assets, stage, physicsWorld, player, contactListener, sendPosition, 
                    							0, 0, "movimientolibre", momiaFrames, true, 1.5f, momiaFrameCounts, false, lastSpawnedType);
                    						enemy.setName("momia");
                    					}
                					}                					
            					}
            				}
        					
        				}  						
    				}    				    		
    				// The revived enemy rejoins the live list, so it can be defeated and turned
    				// into a corpse again.
    				enemies.add(enemy); 
    				stage.addActor(enemy);   
    				findZombie = tempZombie;
    				z.remove();
    			}
    			else
    			{
    				tempZombie.finished = false;
    			}
    		}
    		else
    		{
    			tempZombie.finished = false;
    		}
    	}   
    	// Each revived corpse is taken out of revivingZombies through the iterator as it is
    	// handled, so none of them is revived a second time.
    	if (findZombie != null)
		{
    		revivingZombies.remove(findZombie);			
		}    	
    }

	
    //Teclas de Juego
    
    public void handleInput() {
        // player controls
        if (!contactListener.getPlayerHurt())
        {
	        // Movement and shooting are ignored while the contact listener reports the player
	        // hurt. Left and right are checked separately, so both can apply in one frame.
	        if (hud.isRightHeld()) {
	            // Right-button is being pressed   
	            player.moveRight();	           
	        }
	
	        if (hud.isLeftHeld()) {
	            // Left-button is being pressed
	        	player.moveLeft();
	        }                  	
	
	        if (hud.isJumpPressed()) {
	            player.jump();
	        }
	        // The flag is cleared before shooting, so one press gives one shot. No shot is fired
	        // while the player is already shooting. Each shot plays the shot sound.
	        if (hud.isJumpAltPressed() && player.shooting == false) {
	        	hud.clearJumpAltPressed();
	            player.shoot();
	            shotSound.play();
	        }
        }
        
    }
    
    @Override
    public void dispose() {
        // Bodies are destroyed while physicsWorld is still alive; the world itself is disposed
        // last.
        super.dispose();
        hud.dispose();

        mapLoader = null;
        if (tiledMap != null) {
            tiledMap.dispose();
        }
        if (mapRenderer != null) {
            mapRenderer.dispose();
        }
        if (player != null) {
            player.destroyBody();
        }
        if (boss != null) {
            boss.removeBody();
        }

        if (platform != null) {
            platform.removeBody();
        }

        for (Enemy enemy : enemies) {
            enemy.destroyBody();
        }
        
        for (Coffin coffin : coffins) {
            coffin.destroy();
        }

        if (actorHud != null) {
            actorHud.destroy();
        }

        // Every remaining actor is queued for removal, and stage.dispose below then clears the
        // stage.
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();

        if (skin != null) {
            skin.dispose();
        }
        if (debugRenderer != null) {
            debugRenderer.dispose();
        }
        if (physicsWorld != null) {
            physicsWorld.dispose();
        }
        // render() and updateLevelState check this flag and return at once, so nothing touches the
        // disposed objects in the same frame.
        ended = true;

        // On Android only, the HUD's current score is passed to the platform services as coins.
        switch (Gdx.app.getType()) {
	        case Android:
	        ZombieGame.services.setCoins(Hud.getScore());
	        break;
	        
	        default: break;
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
        
        // Counts frames, not time, so every tick limit here depends on the frame rate.
        elapsedTicks++;

        handleInput();
       
        // Physics steps before stage.act(), so actors read body positions that are already
        // updated. stage.act() with no argument uses the graphics delta time, capped at 1/30 s.
        stepPhysics();
        
        stage.act();

        // The map is drawn with the stage's camera before stage.draw(), so the actors appear over
        // the tiles.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
		
        stage.draw();
        
        // May dispose this screen and switch to another. The ended check prevents any further work
        // on freed objects.
        checkPlayerDeath();
        if (ended) {
            return;
        }
        
        keepPlayerInBounds();
        
        // While the player is dying, corpse conversion, level progress, revival and boss spawning
        // all pause. Projectile cleanup below still runs.
        if (player.isDying() == false) 
        {
            convertDeadToCorpses();
            updateLevelState();         
            // updateLevelState can dispose the screen when the level is complete.
            if (ended) {
                return;
            }
            reviveZombies();
            spawnBoss();
        }
                        
        removeOffscreenProjectiles();
        removeHitProjectiles();        
  }
    

    @Override
    public void resize(int width, int height) {
        // Only the viewport's screen size is set; update() is not called.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // The stage receives input, and the back key is caught rather than passed to the system.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }



    /**
     * This first clears at most one pending corpse, and only if it was hit by a pang. It then
     * checks the level exit once ZombieActor.groupIndex reaches killTarget.
     */
    public void updateLevelState()
    {
    	ZombieActor findZombie = null; 
    	for (Iterator<ZombieActor> z = revivingZombies.iterator(); z.hasNext(); /* nothing */) 
    	{
    		ZombieActor tempZombie = z.next(); 
    		
    		// A corpse flagged for removal is destroyed and marked finished on each pass. Only one
    		// that was also hit by a pang has its body and actor removed. The break limits that to
    		// one per call.
    		if (tempZombie.pendingRemoval == true)
    		{
    			tempZombie.destroy();
    			tempZombie.finished = true;
    			if(tempZombie.hitByPang == true)
    			{
    				tempZombie.removeBody();
        			tempZombie.addAction(Actions.removeActor()); 
        			    			
    				findZombie = tempZombie;
    				break;
    			}
    		}    		
    	} 
    	if (findZombie != null)
		{
    		revivingZombies.remove(findZombie);	
		}
    	
    	// Checked every frame. The first pass removes the boss, if any, and stops its music;
    	// setting boss to null keeps this from repeating. spawnCoffins then creates the coffins
    	// once and keeps checking them afterwards.
    	if (ZombieActor.groupIndex ==killTarget)
    	{
    		//  dispose de jefe //
    		if ( boss != null)
    		{    		
    			boss.removeBody();
    			boss.addAction(Actions.removeActor());
    			boss = null;
    			if (calabazaMusic.isPlaying()) {
    			calabazaMusic.stop();
    			}      			
    		}
    		// un ataud en cada punto de aparicion
    		spawnCoffins();
    		
			// The level ends once more than nextLevelTime ticks have passed since the coffins
			// appeared, or killTarget coffins have been destroyed, whichever comes first.
			if ((elapsedTicks > nextLevelTime || destroyedCount == killTarget ) && finished == false)  		
    		{
    			if (calabazaMusic.isPlaying()) {
    				calabazaMusic.stop();
    			}
    			if (levelMusic.isPlaying()) {
    				levelMusic.stop();
    			}  				
				// dispose() sets ended, which stops render() after this returns, before the new
				// screen takes over.
				dispose();
				if(enemies.size() > 0) {
                    enemies.clear();
                }
				
                game.setScreen(new LoadingScreen(game, nextLevelKey));
    		}    		
    	}    	
    }
    
    // convertir el primer enemigo muerto que se presente en la lista
    public void convertDeadToCorpses()
    {
    	// Handles at most one defeated enemy per call. The first enemy flagged disabled loses its
    	// body and actor, and a corpse ZombieActor of the same name takes its place. The break is
    	// required because the enemy is removed from the list directly, and iterating further
    	// would then fail.
    	for (Iterator<Enemy> i = enemies.iterator(); i.hasNext(); /* nothing */) 
    	{
    		Enemy tempEnemy = i.next();
    		Vector2 sendPosition;
    		if (tempEnemy.disabled == true)
    		{
    			sendPosition = tempEnemy.getBody().getPosition();    			
    			tempEnemy.destroyBody();
    			tempEnemy.addAction(Actions.removeActor());
    			// The three regions passed for each type come from loadTextures. The chico corpse
    			// is built with the walk regions instead of the stand regions.
    			if (tempEnemy.getName().compareTo("chica")==0)
    			{
    				corpseActor = new ZombieActor(physicsWorld, contactListener, sendPosition, chicoStandRegion, chicaStandRegion, chicaJumpRegion, assets, reviveDelay, defaultScale);
    				corpseActor.setName("chica");  				
    			}
    			else 
    			{
    				if (tempEnemy.getName().compareTo("chico")==0)
    				{
    					corpseActor = new ZombieActor(physicsWorld, contactListener, sendPosition, chicoWalkRegion, chicaWalkRegion, chicoJumpRegion, assets, reviveDelay, defaultScale);
    					corpseActor.setName("chico");    					
    				}
    				else 
    				{
    					if (tempEnemy.getName().compareTo("tornillos")==0)
    					{
    						corpseActor = new ZombieActor(physicsWorld, contactListener, sendPosition, tornilloStandRegion, tornilloWalkRegion, tornilloCorpseRegion, assets, reviveDelay, defaultScale); 
    						corpseActor.setName("tornillos");    						
    					}
    					else
    					{
        					if (tempEnemy.getName().compareTo("cerebro")==0)
        					{
        						corpseActor = new ZombieActor(physicsWorld, contactListener, sendPosition, cerebroStandRegion, cerebroWalkRegion, cerebroCorpseRegion, assets, reviveDelay, defaultScale);
        						corpseActor.setName("cerebro");
        					}
        					else
        					{
        						if (tempEnemy.getName().compareTo("cacerola")==0)
            					{
        							corpseActor = new ZombieActor(physicsWorld, contactListener, sendPosition, cacerolaStandRegion, cacerolaWalkRegion, cacerolaCorpseRegion, assets, reviveDelay, defaultScale);
            						corpseActor.setName("cacerola");
            					}
        						else
            					{
            						if (tempEnemy.getName().compareTo("momia")==0)
                					{
                						corpseActor = new ZombieActor(physicsWorld, contactListener, sendPosition, momiaStandRegion, momiaWalkRegion, momiaCorpseRegion, assets, reviveDelay, defaultScale);
                						corpseActor.setName("momia");
                					}
            					}
            				}
        				}
    				}    				
    			}    	
    			revivingZombies.add(corpseActor);   			
    			stage.addActor(corpseActor);
    				if (tempEnemy != null)
    				{
    					enemies.remove(tempEnemy);  					
    				}
    				// Clears the flag on every remaining enemy, so another enemy disabled in the
    				// same frame is not turned into a corpse by this call.
    				for (Iterator<Enemy> n = enemies.iterator(); n.hasNext(); /* nothing */) 
    				{
    					Enemy otherEnemy = n.next();
    					otherEnemy.disabled = false;
    				}
    			break;
    		}    		
    	}     		    	
    }         
}
