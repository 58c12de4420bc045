/*
 * Runs one part of a zombie platformer level: it builds a libGDX stage, a Box2D world and a tiled
 * map, spawns enemies from named map objects, and advances everything once per render call. Each
 * frame reads input, steps physics at a fixed rate, draws, and then checks for death and level
 * completion. Enemies flagged disabled become ZombieActor objects. A ZombieActor is then either
 * removed when flagged hitByPang or rebuilt as an enemy with the movimientolibre direction when
 * revived. Once the static ZombieActor.groupIndex counter reaches six, coffins appear at every
 * recorded enemy spawn point. The level then moves on after a time limit or once six coffins are
 * opened.
 */
package com.elratec.halloweenzombie.levels4;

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
 * Screen for this level part. All setup happens in the constructor, and after the player loses a
 * life a brand-new instance is built to restart the part.
 */
public class Level38Screen extends BaseScreen {

	// game reference
	private ZombieGame zombieGame;

	//tilemap related
	private TiledMap tiledMap; //reference to the tilemap
	/**
	 * Created in createWorld from tiledMap; render points it at the stage camera every frame
	 * before drawing.
	 */
	private OrthogonalTiledMapRenderer mapRenderer = null; //the renderer for the tilemap

	//screen's widgets
	public Stage stage;
	/**
	 * On-screen controls built in createWorld and handed to the Player in createPlayer, so they
	 * must exist before the player is created.
	 */
	private Hud controls;
	public Player player;

	//bad guy
	private Enemy currentEnemy;
	private ZombieActor spawnedZombie;
	private Coffin currentCoffin;	
    public Boss bonus = null;
    private MovingPlatform movingPlatform = null;
	
	/**
	 * Live Enemy instances; convertDeadEnemies moves disabled ones out, reviveZombies adds rebuilt
	 * ones back, and keepInBounds and dispose walk this list.
	 */
	private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
	/**
	 * ZombieActor objects produced from disabled enemies, each waiting to be removed by
	 * updateZombies or rebuilt by reviveZombies.
	 */
	private LinkedList<ZombieActor> zombies = new LinkedList<ZombieActor>();
	/**
	 * Every spawn position recorded by the spawn methods, one per enemy created from the map;
	 * spawnCoffins places one coffin on each.
	 */
	private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
	/**
	 * Coffins still on stage; updateCoffins removes at most one opened coffin per call.
	 */
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
	
	//physics step accumulator
	private float accumulator = 0;

	//world related
	private World physicsWorld = null;
	/**
	 * Collision listener registered on physicsWorld and passed to every actor with a body;
	 * checkLevelEnd and handleInput read its player-hurt flag.
	 */
	private CollisionListener contactListener = null;
	private Box2DDebugRenderer debugRenderer = null;
	private Matrix4 debugMatrix = null;

	//tilemap loading
	private String levelLabel = "38 2-5";
	private TmxMapLoader mapLoader = null;

	// textures
	private TextureRegion[] playerRegions;
	/**
	 * Player, boss and coffin regions are cut from this sheet, and it is also passed to the Hud.
	 */
	private Texture sheetTexture;
	private Texture sheet1Texture;
	private Texture sheet2Texture;
	private Texture sheet3Texture;
	private Texture sheet3bisTexture;
	private Texture sheet4Texture;
	
	// enemy animation regions
	private TextureRegion[] chicoRegions = new TextureRegion[2];
	private TextureRegion[] chicaRegions = new TextureRegion[2];
	private TextureRegion[] tornillosRegions = new TextureRegion[2];
	private TextureRegion[] cerebroRegions = new TextureRegion[5];
	private TextureRegion[] cacerolaRegions = new TextureRegion[5];
	private TextureRegion[] momiaRegions = new TextureRegion[4];
	private TextureRegion[] fantasmaRegions = new TextureRegion[2];
	private TextureRegion[] calabazaRegions = new TextureRegion[3];
	
	// enemy lives
	private int walkLives[] = new int[2];
	/**
	 * These arrays hold hit counts per enemy kind. Each is written by the matching spawn method
	 * before its first createEnemy call and reused when reviveZombies rebuilds that kind.
	 */
	private int screwLives[] = new int[2];
	private int brainLives[] = new int[3];
	private int panLives[] = new int[3];
	private int mummyLives[] = new int[4];
	private int ghostLives[] = new int[2];
	private int pumpkinLives[] = new int[3];
	
	/**
	 * Overwritten by every spawn branch; each branch adds the new vector to spawnPoints, so
	 * earlier positions are kept there.
	 */
	private Vector2 spawnPosition;
	
    /**
     * Single-frame regions for ZombieActor objects, cut in loadTextures: a 128-wide frame, a
     * region twice that width from the same corner, and a hit frame per kind.
     */
    private TextureRegion chicoWideRegion;
    private TextureRegion chicaWideRegion;
    private TextureRegion tornillosWideRegion;
    private TextureRegion cerebroWideRegion;
    private TextureRegion fantasmaWideRegion;
    private TextureRegion cacerolaWideRegion;
    private TextureRegion momiaHitRegion;
    private TextureRegion calabazaWideRegion;
    
    private TextureRegion chicoRegion;
    private TextureRegion chicaRegion;
    private TextureRegion tornillosRegion;
    private TextureRegion cerebroRegion;
    private TextureRegion cacerolaRegion;
    private TextureRegion momiaRegion;
    private TextureRegion calabazaRegion;
    private TextureRegion fantasmaRegion;
    
    private TextureRegion chicoHitRegion;
    private TextureRegion chicaHitRegion;
    private TextureRegion tornillosHitRegion;
    private TextureRegion cerebroHitRegion;
    private TextureRegion cacerolaHitRegion;
    private TextureRegion momiaDeadRegion;
    private TextureRegion fantasmaHitRegion;
    private TextureRegion calabazaHitRegion;
    
    private TextureRegion bonusRegion;
    private TextureRegion coffinRegion;
    private TextureRegion coffinHitRegion;
    
    //level timer
    private com.elratec.halloweenzombie.actor.Hud timer;

    //level duration in frames
    private final int levelTimeLimit = 1500;
    /**
     * Compared with frameCount in spawnBoss, so the boss can only appear after more than 3450
     * render calls.
     */
    private final int bossSpawnTime = 3450;
    /**
     * Target for both the static ZombieActor.groupIndex and coffinsOpened; reaching it in
     * groupIndex starts the coffin phase, and reaching it in coffinsOpened ends the level.
     */
    private final int zombiesNeeded = 6;
    
    //level sounds
    private Sound shotSound;
    Music levelMusic;
    /**
     * Looping boss track, started in spawnBoss and stopped when the boss is removed, on death or
     * on level exit.
     */
    private Music calabazaMusic;     

    //characters's setup
    private final String coffinName = "ataud";
    /**
     * Last kind rebuilt in reviveZombies, passed to the Enemy constructor as its name.
     */
    private String currentEnemyType = "";
    
    private final float startSpeed = 6.0f;
    private final float enemyDensity = 1.5f;
    /**
     * Together with startY, the player's spawn point in world units; spawnGhosts also passes
     * startX as a jump point value.
     */
    private final float startX = 0.7f;
    private final float startY = 1.7f;
    /**
     * Incremented once per render call. spawnCoffins sets it back to zero when the coffins first
     * appear, so the level time limit counts from then.
     */
    private int frameCount = 0;
    /**
     * Counts coffins that reached their dead state in updateCoffins.
     */
    private int coffinsOpened = 0;
    Skin skin;
    I18NBundle bundle;

    /**
     * Map name handed to LoadingScreen when this part ends.
     */
    private String nextLevelName = "level38_3";
    
    /**
     * Cooldown that createEnemy gives each brain enemy; spawnBrains sets it right before each
     * call, so each map object gets its own value.
     */
    private int cerebroPoints = 0;
    private int cacerolaPoints = 0;
    
    /**
     * Set when the boss is created and never cleared, so spawnBoss creates at most one boss per
     * screen instance.
     */
    private boolean bossSpawned = false;
    boolean levelFinished = false;
    
	/**
	 * Taken from the inherited game reference during field initialization, which Java runs after
	 * super(game) returns.
	 */
	private final AssetManager assets = game.getAssets();

	/**
	 * Setup order matters. Textures must be loaded before the spawn methods cut regions, and the
	 * stage must exist before createWorld builds the Hud on it. The world, listener and player
	 * must exist before any enemy is created with them.
	 */
	public Level38Screen(final ZombieGame game) {
		super(game);
		this.zombieGame = game;
		// Continuous rendering makes render run every frame, and the frame counters depend on
		// that.
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();
		// Resets the static counter shared by all ZombieActor objects, so a restarted part counts
		// from zero.
		ZombieActor.groupIndex=0;
		loadSounds();
		loadTextures();
		createStage();
		createWorld();
		createPlayer();
		
		// Besides creating the enemies, this fills spawnPoints, which the coffins use later.
		spawnEnemies();
		
		loadCollisionObjects();

	}

	/**
	 * Creates a ghost enemy for each crearzombies object named zombiefantasma1 or zombiefantasma2;
	 * like every spawn method here, it needs that layer to exist in the map.
	 */
	private void spawnGhosts()
	{		
        TextureRegion topGhost;
        TextureRegion bottomGhost;
		
		//set lives
		ghostLives[0]=7;
		ghostLives[1]=7;
		
		//animation setup 
	    topGhost = new TextureRegion(sheet4Texture,0,0,1024,182);
	    bottomGhost = new TextureRegion(sheet4Texture,0,182,1024,188);
		
		//set ghost textures
		fantasmaRegions[0] = topGhost;
		fantasmaRegions[1] = bottomGhost;
	    
		boolean golden = false;

	    // position the ghost on every created ghost position
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects())
        {            
        	//instantiate tilemap ghosts
        	
        	if (object.getName().equals("zombiefantasma1"))
        	{
                // Tiled gives x and y in pixels; adding a small pixel offset and dividing by
                // pixelsPerUnit converts them to world units. For example, a map x of 100 places
                // the body at 114 / pixelsPerUnit.
                float x = (((float) (Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((float) (Float) object.getProperties().get("y"))  + 5)/ ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
            	// This ghost gets its own x as the jump point X and 7.0 as the jump point Y,
            	// walking derecha.
            	createEnemy(physicsWorld, player, contactListener,
            			     spawnPosition, false, x,7.0f,"derecha", fantasmaRegions, golden, "fantasma", enemyDensity, ghostLives, false);
                spawnPoints.add(spawnPosition);
        	}      
        	
        	if (object.getName().equals("zombiefantasma2"))
        	{
                float x = (((float) (Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((float) (Float) object.getProperties().get("y"))  + 5)/ ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
            	// The second ghost passes startX and its own x as jump point values instead.
            	createEnemy(physicsWorld, player, contactListener,
            			     spawnPosition, false, startX, x, "derecha", fantasmaRegions, golden,"fantasma", enemyDensity, ghostLives, false);
                spawnPoints.add(spawnPosition);
        	}
        }                
	}
	
	/**
	 * Creates pan enemies for zombiecacerola1 and zombiecacerola2. Each branch first sets
	 * cacerolaPoints, which createEnemy passes on as the pan cooldown.
	 */
	private void spawnPans()
	{		
        TextureRegion topPan;
        TextureRegion bottomPan;
        TextureRegion leftPan;
        TextureRegion rightPan;
        TextureRegion verticalPan;       
		
		//set lives
		panLives[0]=6;
		panLives[1]=14;
		panLives[2]=8;

		//animation setup 
    	topPan =  new TextureRegion(sheet3Texture,0,0,1024,171);
    	bottomPan =  new TextureRegion(sheet3Texture,0,171,1024,73);
    	leftPan =  new TextureRegion(sheet3Texture,0,244,1024,128);
    	rightPan = new TextureRegion(sheet3Texture,512,762,178,128);
    	verticalPan = new TextureRegion(sheet3Texture,690,762,114,128);

		//set pan textures
		cacerolaRegions[0] = topPan;
		cacerolaRegions[1] = bottomPan;
		cacerolaRegions[2] = leftPan;
		cacerolaRegions[3] = rightPan;
		cacerolaRegions[4] = verticalPan;
	    
		boolean golden = false;

	    // position the pan on every created pan position
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects())
        {
        	if (object.getName().equals("zombiecacerola1"))
        	{
        		// get tiled object position
                float x = (((float) (Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((float) (Float) object.getProperties().get("y"))  + 6)/ ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                //set pan points
                cacerolaPoints = 150;
            	createEnemy(physicsWorld, player, contactListener, spawnPosition, true, 0.0f, 0.0f,"izquierda", cacerolaRegions,
            			     golden, "cacerola",enemyDensity,panLives,  false);
                spawnPoints.add(spawnPosition);
        	}
        	
        	if (object.getName().equals("zombiecacerola2"))
        	{
        		// get tiled object position
                float x = (((float) (Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((float) (Float) object.getProperties().get("y"))  + 6)/ ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                //set pan points
                cacerolaPoints = 250;
            	// The second pan passes its own x and 4.0 as jump point values.
            	createEnemy(physicsWorld, player, contactListener, spawnPosition, false, x, 4.0f,"izquierda", cacerolaRegions,
            			     golden, "cacerola",enemyDensity,panLives,  false);
                spawnPoints.add(spawnPosition);
        	}           	
        	
        }
	}
	
	/**
	 * Creates mummy enemies for zombiemomia1 and zombiemomia2; both pass true for jumping, zero
	 * jump points and izquierda.
	 */
	private void spawnMummies()
	{		
        TextureRegion topMummy;
        TextureRegion bottomMummy;
        TextureRegion leftMummy;
        TextureRegion rightMummy;
        
		//set lives
		mummyLives[0]=6;
		mummyLives[1]=14;
		mummyLives[2]=8;
		mummyLives[3]=8;
		
		//animation setup 
	    topMummy = new TextureRegion(sheet3Texture,0,372,1024,171);
	    bottomMummy = new TextureRegion(sheet3Texture,0,543,1024,73);
	    // Unlike the other mummy strips, the left one comes from the separate sheet3bis texture.
	    leftMummy = new TextureRegion(sheet3bisTexture,0,0,1024,128);
	    rightMummy = new TextureRegion(sheet3Texture,0,616,1024,128);
		
		//set mummy textures
	    momiaRegions[0] = topMummy;
	    momiaRegions[1] = bottomMummy;
	    momiaRegions[2] = leftMummy;
	    momiaRegions[3] = rightMummy;
	    
		boolean golden = false;

	    // position the mummy on every created mummy position
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects())
        {
        	if (object.getName().equals("zombiemomia1"))
        	{
                float x = (((float) (Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((float) (Float) object.getProperties().get("y"))  + 6)/ ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
            	createEnemy(physicsWorld, player, contactListener,
            			     spawnPosition, true, 0.0f, 0.0f,"izquierda", momiaRegions, golden,"momia", enemyDensity, mummyLives, false);
                spawnPoints.add(spawnPosition);                
        	}
        	
        	if (object.getName().equals("zombiemomia2"))
        	{
                float x = (((float) (Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((float) (Float) object.getProperties().get("y"))  + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
            	createEnemy(physicsWorld, player, contactListener,
            			     spawnPosition, true,0.0f,0.0f, "izquierda", momiaRegions, golden, "momia", enemyDensity, mummyLives, false);
                spawnPoints.add(spawnPosition);                
        	} 	
        	
        }
	}
	
	/**
	 * Creates pumpkin enemies for zombiecalabaza1 and zombiecalabaza2; the first passes 2.5 and
	 * its own x as jump point values, the second passes zeros.
	 */
	private void spawnPumpkins()
	{		
        TextureRegion topPumpkin;
        TextureRegion laughingPumpkin;
        TextureRegion badPumpkin; 
        
		//set lives
		pumpkinLives[0]=10;
		pumpkinLives[1]=8;
		pumpkinLives[2]=10;

		
		//animation setup 
    	topPumpkin =  new TextureRegion(sheet4Texture,0,370,1024,135);
    	laughingPumpkin =  new TextureRegion(sheet4Texture,0,505,1024,169);
    	badPumpkin =  new TextureRegion(sheet4Texture,0,674,1024,111);
		
		//set pumpkins textures
		calabazaRegions[0] = topPumpkin;
		calabazaRegions[1] = laughingPumpkin;
		calabazaRegions[2] = badPumpkin;
	    
		boolean golden = false;

	    // position the pumpkin on every created pumpkin position
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects())
        {
        	if (object.getName().equals("zombiecalabaza1"))
        	{
                float x = (((float) (Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((float) (Float) object.getProperties().get("y"))  + 5)/ ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
            	createEnemy(physicsWorld, player, contactListener,
            			     spawnPosition, false, 2.5f, x,"izquierda", calabazaRegions, golden, "calabaza",enemyDensity,pumpkinLives, false);
                spawnPoints.add(spawnPosition);
        	}
        	
        	if (object.getName().equals("zombiecalabaza2"))
        	{
                float x = (((float) (Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((float) (Float) object.getProperties().get("y"))  + 5)/ ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
            	createEnemy(physicsWorld, player, contactListener,
            			     spawnPosition, false, 0.0f, 0.0f,"izquierda", calabazaRegions, golden, "calabaza",enemyDensity,pumpkinLives, false);
                spawnPoints.add(spawnPosition);
        	}    	
        }
        
	}
	
	/**
	 * Removes projectiles whose checkBounds reports true. The body goes at once, while the actor
	 * is removed by an action on the next stage.act, so the actor array is not changed while this
	 * loop walks it.
	 */
	private void removeDeadActors() {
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
	 * Creates the boss once, only after more than bossSpawnTime render calls and only while
	 * groupIndex is not yet six. For example, at frameCount 3451 with no boss yet, the boss is
	 * placed at a tenth of widthUnit and y 7.8 and the boss track starts.
	 */
	private void spawnBoss()
	{
		if (bossSpawned==false && frameCount>bossSpawnTime && ZombieActor.groupIndex != zombiesNeeded)
		{
			// Prevents a second boss actor from being added while one is already on the stage.
			if (!stage.getActors().contains(bonus, true))	
	        {
                Vector2 bonusPosition = new Vector2(ZombieGame.widthUnit/10.0f, 7.8f);
                bonus = new Boss(physicsWorld, contactListener, bonusPosition, bonusRegion, assets, player);
                stage.addActor(bonus);
                bossSpawned=true;
                
                calabazaMusic.play();

	        }
		}
	}
	
	/**
	 * Called before dispose on both death outcomes; it unloads the boss track from the asset
	 * manager and stops whichever music is playing.
	 */
	final void releaseAudio()
	{
		assets.unload("sounds/music/calabaza.ogg");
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
	 * Creates brain enemies. Like spawnPans, each branch sets cerebroPoints before createEnemy, so
	 * the first brain gets a cooldown of 150 and the second 250.
	 */
	private void spawnBrains()
	{		
        TextureRegion topBrain;
        TextureRegion bottomBrain;
        TextureRegion leftBrain;
        TextureRegion rightBrain;
        TextureRegion verticalBrain;       
		
		//set lives
		brainLives[0]=6;
		brainLives[1]=12;
		brainLives[2]=8;
		
		//animation setup 
    	topBrain =  new TextureRegion(sheet2Texture,0,256,1024,171);
    	bottomBrain =  new TextureRegion(sheet2Texture,0,427,1024,85);
    	leftBrain =  new TextureRegion(sheet2Texture,0,512,1024,128);
    	rightBrain = new TextureRegion(sheet2Texture,512,640,150,128);
    	verticalBrain = new TextureRegion(sheet2Texture,672,640,114,128);
		
		//set brain textures
	    cerebroRegions[0] = topBrain;
	    cerebroRegions[1] = bottomBrain;
	    cerebroRegions[2] = leftBrain;
	    cerebroRegions[3] = rightBrain;
	    cerebroRegions[4] = verticalBrain;
	    
		boolean golden = false;

	    // position the brain on every created brain position
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects())
        {
        	//instantiate tilemap brains
        	
        	if (object.getName().equals("zombiecerebro1"))
        	{
        		// get tiled object position
                float x = (((float) (Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((float) (Float) object.getProperties().get("y"))  + 6)/ ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                //set brain points
                cerebroPoints = 150;
            	createEnemy(physicsWorld, player, contactListener, spawnPosition, false, 0.6f, x,"izquierda", cerebroRegions,
            			     golden, "cerebro",enemyDensity,brainLives, false);
                spawnPoints.add(spawnPosition);
        	}
        	
        	if (object.getName().equals("zombiecerebro2"))
        	{
        		// get tiled object position
                float x = (((float) (Float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float y = (((float) (Float) object.getProperties().get("y"))  + 6)/ ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                //set brain points
                cerebroPoints = 250;
            	// This brain passes true for jumping, 7.36 and its own x as jump point values, and
            	// walks derecha.
            	createEnemy(physicsWorld, player, contactListener, spawnPosition, true, 7.36f,x,"derecha",cerebroRegions,
            			     golden,"cerebro",enemyDensity,brainLives, false);
                spawnPoints.add(spawnPosition);
        	} 	
        }        
	}
	
	/**
	 * Called every frame of the coffin phase. The coffins are built only on the first call, while
	 * currentCoffin is still null, and later calls only update them.
	 */
	private void spawnCoffins()
	{
		// create the coffins only once
		if (currentCoffin==null) {
	         
	        // Restarting frameCount here makes levelTimeLimit count from the moment the coffins
	        // appear rather than from level start.
	        frameCount=0;

	        //spawn the coffins
	        for (Vector2 coffinSpawnPoints : spawnPoints) 
	        {
		        // One coffin per recorded spawn point, so the number of coffins equals the number
		        // of enemies created from the map.
		        currentCoffin = new Coffin(coffinName,physicsWorld,coffinSpawnPoints, coffinRegion, coffinHitRegion, assets);
		        currentCoffin.setName(coffinName);   
		        coffins.add(currentCoffin);
		        stage.addActor(currentCoffin);
	        }
	        
		}		
		// Runs on every call, including the first.
		updateCoffins();
	}
	
	//instantiate all enemies on screen
	private void spawnEnemies() {
		// The kinds are created in this fixed order. spawnChicos must come before spawnChicas
		// because it fills walkLives, which both use.
		spawnChicos();
		spawnChicas();
		spawnScrews();
		spawnBrains();
		spawnPans();
		spawnMummies();
		spawnGhosts();
		spawnPumpkins();
	}

	/**
	 * Builds static collision bodies from the map's tagged layers; the shared shapes are prepared
	 * before the first body and released after the last.
	 */
	private void loadCollisionObjects()
	{		
		MapPhysics.initShapes();
		
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag,ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag,ZombieGame.leftColumnTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.groundTag,ZombieGame.groundTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ceilingTag,ZombieGame.ceilingTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag,ZombieGame.stopBubblesTag, false);
		// Only the stops layer is passed true as the last flag.
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopsTag,ZombieGame.stopsTag, true);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag,ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightColumnTag,ZombieGame.rightColumnTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.platformsTag,ZombieGame.platformsTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.spikesTag,ZombieGame.spikesTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.columnTopStopTag,ZombieGame.columnTopStopTag, false);
		// The ground layer gets polyline bodies in addition to its rectangles.
		MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.groundTag,ZombieGame.groundTag, false);
		
		MapPhysics.disposeShapes();
	}

	/**
	 * Creates screw enemies for zombietornillos1 and zombietornillos2; both walk izquierda with
	 * jumping off and zero jump points.
	 */
	private void spawnScrews()
	{		
        TextureRegion topScrew;
        TextureRegion bottomScrew;
		screwLives[0]=6;
		screwLives[1]=12;

	    // get the screw top and bottom region images from their tilesheet
	    topScrew=new TextureRegion(sheet2Texture, 0, 0, 1024, 171);
	    bottomScrew=new TextureRegion(sheet2Texture, 0, 171, 1024, 85);
		tornillosRegions[0] = topScrew;
		tornillosRegions[1] = bottomScrew;
	   
		boolean golden = false;
		
        // position the screw on every spawn position
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects())
        {       
        	if (object.getName().equals("zombietornillos1"))
        	{
                float x = (((float) (Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((float) (Float) object.getProperties().get("y"))  + 5)/ ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
            	createEnemy(physicsWorld, player, contactListener, spawnPosition, false, 0.0f,  0.0f,"izquierda", tornillosRegions, golden,"tornillos", enemyDensity,screwLives, false);
                spawnPoints.add(spawnPosition);
        	}
        	
        	if (object.getName().equals("zombietornillos2"))
        	{
                // The second screw uses offsets of 16 and 1 pixels instead of 14 and 5.
                float x = (((float) (Float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float y = (((float) (Float) object.getProperties().get("y"))  + 1)/ ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
            	createEnemy(physicsWorld, player, contactListener, spawnPosition, false, 0.0f, 0.0f,"izquierda", 
            			     tornillosRegions, golden, "tornillos",enemyDensity,screwLives, false);
                spawnPoints.add(spawnPosition);
        	}  
        	
        }
	}
	
	/**
	 * Builds an Enemy, names it after its kind, applies the brain or pan cooldown from the
	 * matching points field, and registers it in both enemies and the stage. convertDeadEnemies
	 * and reviveZombies later branch on this name, so it must be one of the kinds they test.
	 */
	private void createEnemy(final World world, Player player, CollisionListener contactListener,
						Vector2 pos,boolean jump, float jumpPointX,float jumpPointY, String walkingDirection, TextureRegion[] textureRegions, boolean golden, String name, float density, int[] enemyLives, boolean defaultRoof) {
		currentEnemy = new Enemy(assets, stage, world, player, contactListener, pos,
				jumpPointX,jumpPointY, walkingDirection, textureRegions, golden,density, enemyLives, defaultRoof, name);
		currentEnemy.setName(name);
		
		if (name.equals("cerebro"))
		{			
			currentEnemy.setBrainCooldown(cerebroPoints);		
		}
		
		if (name.equals("cacerola"))
		{			
			currentEnemy.setPanCooldown(cacerolaPoints);		
		}
		
		enemies.add(currentEnemy);
		stage.addActor(currentEnemy);
	}
	
	/**
	 * While the listener reports the player hurt, the player is paused and marked dying on every
	 * call. A life is taken only once the player's dead flag is set.
	 */
	private void checkLevelEnd()
	{		
		if (contactListener.getPlayerHurt() == true)
		{
			player.setPaused(true);
			player.setDying(true);				
			//check player lives
			if (player.dead==true)
			{
				//substract player life
				player.loseLife();
				// With no lives left, the lives count is reset and the game-over screen is
				// shown. Otherwise a fresh Level38Screen restarts this part, which also resets the
				// shared zombie counter.
				if (player.getLives()==0)
				{
					//reset lives count
					Player.lives = ZombieGame.initialLives;
					releaseAudio();
					dispose();
        			if (enemies.size() > 0) {
        				enemies.clear();
        			}
					game.setScreen(new GameOverScreen(game));
				}
				else
				{
	    	        // Stops the boss track first; releaseAudio then unloads it.
	    	        if(calabazaMusic.isPlaying())
	    	        {
	    	        	calabazaMusic.stop();
	    	        }
					releaseAudio();
					dispose();
        			if (enemies.size() > 0) {
        				enemies.clear();
        			}
					game.setScreen(new Level38Screen(game));
				}
			}
		}		
	}
	
	/**
	 * Fetches the sprite sheets and text bundle from the asset manager, which must already hold
	 * them, because only sounds are loaded on demand in this class. It then cuts the single-frame
	 * regions used for ZombieActor objects.
	 */
	private void loadTextures() {
		
	    //Load the spritesheet	    
	    sheet1Texture = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
	    sheet2Texture = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
	    sheet3Texture = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
	    sheet3bisTexture = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
	    sheet4Texture = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
	    
	    sheetTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);	    
	    // Linear filtering smooths the sheets when the stretched viewport scales them.
	    sheet1Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	    sheet2Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	    sheet3Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	    sheet4Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	    sheet3bisTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	    sheetTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	    
		bundle = assets.get("location/bundle", I18NBundle.class);
	    
		//Setup the regions for zombie 1
	    chicaRegion = new TextureRegion(sheet1Texture, 0, 533, 128, 128);
	    chicaWideRegion = new TextureRegion(sheet1Texture, 0, 533, 256, 128);
		chicoRegion = new TextureRegion(sheet1Texture, 0, 405, 128, 128);
		chicoWideRegion = new TextureRegion(sheet1Texture, 0, 405, 256, 128);
		
		//Setup the regions for zombie 2
		 tornillosRegion = new TextureRegion(sheet2Texture, 0, 640, 128, 128);
		 tornillosWideRegion = new TextureRegion(sheet2Texture, 0, 640, 256, 128);
		 cerebroRegion = new TextureRegion(sheet2Texture, 256, 640, 128, 128);
	    cerebroWideRegion = new TextureRegion(sheet2Texture, 256, 640, 256, 128);	     
	    //setup regions for zombie3
	    cacerolaRegion = new TextureRegion(sheet3Texture, 0, 762, 128, 128);
	    cacerolaWideRegion = new TextureRegion(sheet3Texture, 0, 762, 256, 128);
	    momiaRegion = new TextureRegion(sheet3Texture, 256, 762, 128, 128);
	    // The mummy's second region is named as a hit region but is cut like the other kinds' wide
	    // regions, and convertDeadEnemies passes it in that position.
	    momiaHitRegion = new TextureRegion(sheet3Texture, 256, 762, 256, 128);
	    //setup regions for zombie4
	    fantasmaRegion = new TextureRegion(sheet4Texture, 0, 785, 128, 128);
	    fantasmaWideRegion = new TextureRegion(sheet4Texture, 0, 785, 256, 128);
	    calabazaRegion = new TextureRegion(sheet4Texture, 256, 785, 128, 128);
	    calabazaWideRegion = new TextureRegion(sheet4Texture, 256, 785, 256, 128);

        //setup hit regions
		chicoHitRegion = new TextureRegion(sheet1Texture, 0, 661, 128, 128);
	    chicaHitRegion = new TextureRegion(sheet1Texture, 128, 661, 128, 128);
	    tornillosHitRegion = new TextureRegion(sheet2Texture, 0, 768, 128, 128);
	    cerebroHitRegion = new TextureRegion(sheet2Texture, 128, 768, 128, 128);
	    cacerolaHitRegion = new TextureRegion(sheet3Texture, 0, 890, 128, 128);
	    momiaDeadRegion = new TextureRegion(sheet3Texture, 128, 890, 128, 128);
	    fantasmaHitRegion = new TextureRegion(sheet4Texture, 512, 785, 128, 128);
	    calabazaHitRegion = new TextureRegion(sheet4Texture, 640, 785, 128, 128);
	}


	/**
	 * Builds the UI skin and a stage with a fixed 800 by 928 virtual size stretched to fill the
	 * window.
	 */
	private void createStage() {
	    skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
		stage = new BackKeyStage(this, new StretchViewport(800, 928));
	}			

	private void spawnChicas()
	{
	    // get the walking chica region images from his tilesheet
		TextureRegion whiteChica = new TextureRegion(sheet1Texture, 0, 206, 1024, 71);
		TextureRegion blackChica =  new TextureRegion(sheet1Texture, 0, 277, 1024, 128);
		chicaRegions[0] = whiteChica;
		chicaRegions[1] = blackChica;
		// Passed as the golden flag, so chicas created from the map start with it false, while
		// revived enemies get true.
		boolean walking = false;
	
        // position the walking chica on every spawn position
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects())
        {         
        	if (object.getName().equals("zombiechica1"))
        	{
                float x = (((float) (Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((float) (Float) object.getProperties().get("y"))  + 5)/ ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
            	createEnemy(physicsWorld, player, contactListener, spawnPosition, false, 0.6f, x, "izquierda", chicaRegions, walking, "chica",enemyDensity,walkLives, false);

                spawnPoints.add(spawnPosition);	          
        	}
        	
        	if (object.getName().equals("zombiechica2"))
        	{
                float x = (((float) (Float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float y = (((float) (Float) object.getProperties().get("y"))  + 1)/ ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
            	createEnemy(physicsWorld, player, contactListener, spawnPosition, true, 7.36f, x, "derecha", chicaRegions, walking,"chica",enemyDensity,walkLives, false);
                spawnPoints.add(spawnPosition);
        	}
        }
	}

	private void stepPhysics() {
		float deltaTime = Gdx.graphics.getDeltaTime();
		// A long frame is clamped to 0.25 s. Fixed 1/60 s steps run until less than one step is
		// left, and that remainder carries to later frames. Example: a 0.05 s frame adds 0.05 and
		// runs about three steps.
		accumulator += Math.min(deltaTime, 0.25f);

		while (accumulator >= 1 / 60f) {
			accumulator -= 1 / 60f;
			// One Box2D step with 6 velocity and 2 position iterations.
			physicsWorld.step(1 / 60f, 6, 2);
		}
	}

	/**
	 * Cuts the player's animation regions from the ninja sheet, along with the boss and coffin
	 * regions used later, and places the player at startX, startY.
	 */
	private void createPlayer() {
		player = null;
		TextureRegion tempRegion = new TextureRegion(sheetTexture, 0, 0, 768, 64);
		TextureRegion runRegion = new TextureRegion(sheetTexture, 0, 64, 512, 64);
		TextureRegion vortexRegion = new TextureRegion(sheetTexture, 0, 128, 512, 64);
		TextureRegion vortexDownRegion = new TextureRegion(sheetTexture, 0, 192, 256, 64);
		TextureRegion hitRegion = new TextureRegion(sheetTexture, 0, 576, 512, 64);
		TextureRegion shieldRegion = new TextureRegion(sheetTexture, 0, 256, 64, 64);
		// The boss and coffin regions are cut here, so spawnBoss and spawnCoffins depend on
		// createPlayer having run.
		bonusRegion = new TextureRegion(sheetTexture, 64, 256, 192, 64);
	    coffinRegion = new TextureRegion(sheetTexture, 0, 448, 64, 64);
	    coffinHitRegion = new TextureRegion(sheetTexture, 0, 512, 64, 64);
	    playerRegions = new TextureRegion[7];
		playerRegions[0] = vortexDownRegion;
		playerRegions[1] = tempRegion;
		playerRegions[2] = runRegion;
		playerRegions[3] = vortexRegion;
		playerRegions[4] = shieldRegion;
		playerRegions[6] = hitRegion;
		Vector2 spawnPosition = new Vector2(startX, startY);
		// Create player actor
		player = new Player(physicsWorld, contactListener, stage, playerRegions, spawnPosition, true, controls,false, assets);
		stage.addActor(player);
	}

	/**
	 * Builds the Hud, loads the map and creates the Box2D world with its collision listener. The
	 * Hud needs the stage, so createStage must run first.
	 */
	private void createWorld() {
		this.controls = new Hud(stage,assets,levelLabel,Hud.loadScore(), sheetTexture);
		mapLoader = new TmxMapLoader();
		tiledMap = mapLoader.load("gfx/tmx/level38/level38_2.tmx");
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
		// Copies the camera's combined matrix and scales it by pixelsPerUnit so world units line
		// up with the pixel-based camera.
		debugMatrix = new Matrix4(stage.getCamera().combined);
		debugMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);
		debugRenderer = new Box2DDebugRenderer();
		debugRenderer.SHAPE_STATIC.set(1.0f, 0.0f, 0.0f, 1.0f);

		// Gravity pulls down at 10 units per second squared, and the second argument lets resting
		// bodies sleep.
		physicsWorld = new World(new Vector2(0, -10), true);
		contactListener = new CollisionListener();
		physicsWorld.setContactListener(contactListener);	
		
	}
	
	//load and instantiate zombies chicos

	private void spawnChicos() {
		// walkLives is set here and reused by spawnChicas, so chicos must be spawned first.
		walkLives[0]=15;
		walkLives[1]=10;
			
	    // get the walking chico region images from his tilesheet
		TextureRegion whiteChico = new TextureRegion(sheet1Texture, 0, 0, 1024, 82);
		TextureRegion blackChico =  new TextureRegion(sheet1Texture, 0, 82, 1024, 124);
		chicoRegions[0] = whiteChico;
		chicoRegions[1] = blackChico;
		boolean walking = false;
	
        // position the walking chico on every spawn position
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects())
        {         
        	if (object.getName().equals("zombiechico1"))
        	{
                float x = (((float) (Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((float) (Float) object.getProperties().get("y"))  + 5)/ ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
            	createEnemy(physicsWorld, player, contactListener, spawnPosition, false, 0.6f, x, "izquierda", chicoRegions, walking, "chico",enemyDensity,walkLives, false);

                spawnPoints.add(spawnPosition);	          
        	}
        	
        	if (object.getName().equals("zombiechico2"))
        	{
                float x = (((float) (Float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                // The second chico uses a 16-pixel y offset where the first uses 5.
                float y = (((float) (Float) object.getProperties().get("y"))  + 16)/ ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
            	createEnemy(physicsWorld, player, contactListener, spawnPosition, true, 7.36f, x, "derecha", chicoRegions, walking,"chico",enemyDensity,walkLives, false);
                spawnPoints.add(spawnPosition);
        	}
        }
 
	}

	/**
	 * Wraps the player across the 0 to 8 unit horizontal range and lifts bodies that fall below y
	 * 1.4 back to y 8.5. A player at x -0.1 moves to 8.0, and because the next test is strictly
	 * greater than 8.0, it is not sent straight back to 0.
	 */
	private void keepInBounds() {
		Vector2 bodyPos = Vector2.Zero;
		if (player.getBodyY() < 1.4f) {
			bodyPos = player.getBody().getPosition();
			bodyPos.y = 8.5f;
			player.getBody().setTransform(bodyPos.x, bodyPos.y, 0);
			// After the lift, horizontal speed is kept and a small downward speed is set.
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
		} 
		
		if (player.getBodyX() < 0) {
			bodyPos = player.getBody().getPosition();
			bodyPos.x = 8.0f;
			player.getBody().setTransform(bodyPos.x, bodyPos.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
		}
		
		if (player.getBodyX() > 8.0f) {
			bodyPos = player.getBody().getPosition();
			bodyPos.x = 0.0f;
			player.getBody().setTransform(bodyPos.x, bodyPos.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
		}
		
		// Ghosts are never lifted, and the break means at most one other enemy is lifted per call.
		for (Enemy enemy : enemies) {
			bodyPos = enemy.getBody().getPosition();
			if (bodyPos.y < 1.4f) {
				if (enemy.getName().compareTo("fantasma")!=0)
				{
					bodyPos.y = 8.5f;
					enemy.getBody().setTransform(bodyPos.x, bodyPos.y, 0);
					enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5f);					
					break;
				}
			} 
		}				
	}
	
	/**
	 * Loads each missing audio file synchronously, with finishLoading blocking until it is ready.
	 * It then fetches the shot sound and both music tracks and sets both tracks to loop.
	 */
	private void loadSounds() {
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
 
        //get music files
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        levelMusic.setLooping(true);
        
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);	      
	}
	
	/**
	 * Destroys ProjectileActor effects that report a hit and queues their removal through an
	 * action, like removeDeadActors.
	 */
	private void removeDeadEffects() {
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
	 * Launches each hit coffin and marks it caught on every call. The first dead coffin found is
	 * destroyed, counted in coffinsOpened and taken out of the list after the loop, so at most one
	 * coffin is removed per call.
	 */
	public void updateCoffins() {
	
		//update coffin
		Coffin bye = null;
		for (Coffin str : coffins) {
			if (str.hit == true) {
				str.launch();
				str.caught= true;
				
				if(str.dead)
				{			
			        str.destroy();
			        str.addAction(Actions.removeActor());
				    coffinsOpened++;
					if (str != null) {
						bye = str;
						break;
					} 
				}
			}
		}
		if (bye != null)
		{
			coffins.remove(bye);			
		}
	}

	/**
	 * Turns each revived, unfinished ZombieActor back into an Enemy at the zombie's position,
	 * using the movimientolibre direction, golden set to true, and the kind's regions and lives.
	 * Revived zombies are gathered in str2 and removed after the loop, so zombies is not changed
	 * while it is being iterated.
	 */
	public void reviveZombies()
	{	
		//revive zombies
		LinkedList<ZombieActor> str2 = new LinkedList<ZombieActor>();
		for (ZombieActor str : zombies) {
			if (str.revived == true && str.finished == false) {
				Vector2 zombiePos = str.getBody().getPosition();
				str.removeBody();
				str.remove();
				// The kind comes from the actor name set in convertDeadEnemies. Density depends on
				// it: 0 for chicas, 1 for chicos, screws, brains and pans, and 1.5 for the rest.
				if (str.getName().compareTo("chica") == 0) {
					currentEnemyType = "chica";
					currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactListener, zombiePos, 0, 0,
							"movimientolibre", chicaRegions, true, 0.0f, walkLives,true, currentEnemyType);
					currentEnemy.setName("chica");
				} else if (str.getName().compareTo("chico") == 0) {
					currentEnemyType = "chico";
					currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactListener, zombiePos, 0, 0,
							"movimientolibre", chicoRegions, true, 1, walkLives, false,currentEnemyType);
					currentEnemy.setName("chico");
				} else if (str.getName().compareTo("tornillos") == 0) {
					currentEnemyType = "tornillos";
					currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactListener, zombiePos, 0, 0,
							"movimientolibre", tornillosRegions, true, 1,screwLives,false, currentEnemyType);
					currentEnemy.setName("tornillos");
				} else if (str.getName().compareTo("cerebro") == 0) {
					currentEnemyType = "cerebro";
					currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactListener, zombiePos, 0, 0,
							"movimientolibre", cerebroRegions, true, 1, brainLives, false, currentEnemyType);
					currentEnemy.setName("cerebro");
					
			    	//controls brain spawn points
			        int levelPositions = currentEnemy.randomInt(1, 3);
			        int axePoints = 150;
			        switch(levelPositions) 
			        {
			            case 1 :
			            	axePoints = 150;
			               break;
			            case 2 :
			            	axePoints = 200;
			               break;			   
			            case 3 :
			            	axePoints = 250;
			               break;   	               		               
			         }			        
			        currentEnemy.setBrainCooldown(axePoints);
					
				} else if (str.getName().compareTo("cacerola") == 0) {
					currentEnemyType = "cacerola";
					currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactListener, zombiePos, 0, 0,
							"movimientolibre", cacerolaRegions, true, 1, panLives, false, currentEnemyType);
					currentEnemy.setName("cacerola");
					
			    	//controls pan spawn points
			        int levelPositions = currentEnemy.randomInt(1, 3);
			        int axePoints = 150;
			        switch(levelPositions) 
			        {
			            case 1 :
			            	axePoints = 150;
			               break;
			            case 2 :
			            	axePoints = 200;
			               break;			   
			            case 3 :
			            	axePoints = 250;
			               break;   	               		               
			         }			        
			        currentEnemy.setPanCooldown(axePoints);					
					
				} else if (str.getName().compareTo("momia") == 0) {
					currentEnemyType = "momia";
					currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactListener, zombiePos, 0, 0,
							"movimientolibre", momiaRegions, true, 1.5f,mummyLives,false, currentEnemyType);
					currentEnemy.setName("momia");
				} else if (str.getName().compareTo("fantasma") == 0)
				{
					currentEnemyType = "fantasma";
					currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactListener, zombiePos, 0, 0,
							"movimientolibre", fantasmaRegions, true, 1.5f,ghostLives,false, currentEnemyType);
					currentEnemy.setName("fantasma");
				} else if (str.getName().compareTo("calabaza") == 0) {
					currentEnemyType = "calabaza";
					currentEnemy = new Enemy(assets, stage, physicsWorld, player, contactListener, zombiePos, 0, 0,
							"movimientolibre", calabazaRegions, true, 1.5f, pumpkinLives,false, currentEnemyType);
					currentEnemy.setName("calabaza");
				}
				enemies.add(currentEnemy);
				stage.addActor(currentEnemy);				
				str2.add(str);
			} else {
				// Every zombie that is not both revived and unfinished has finished cleared,
				// including zombies that updateZombies marked finished.
				str.finished= false;
				continue;
			}
		}
		// Every zombie revived in this pass is taken out of the list.
		if (str2 != null)
		{
			zombies.removeAll(str2);
		}
	}
	
	//check input

	public void handleInput() {
		// Input is ignored while the listener reports the player hurt.
		if (contactListener.getPlayerHurt() == false) {
			if (controls.isRightHeld()) {
				player.moveRight();
			} 
			if (controls.isLeftHeld()) {
				player.moveLeft();
			} 
			if (controls.isJumpPressed()) {
				player.jump();
			} 
			// Shooting requires the player not to be shooting already; clearing the press first
			// means one press fires one shot.
			if (controls.isJumpAltPressed()) {
				if (player.shooting == false)
				{
					controls.clearJumpAltPressed();					
					player.shoot();
					shotSound.play();
				}
			}
		}
	}

	@Override
	public void dispose() {
		// Releases the Hud, map and renderer, then removes the bodies of the player, boss,
		// platform, enemies and coffins before disposing physicsWorld, which those bodies belong
		// to.
		super.dispose();
		controls.dispose();
		
        mapLoader = null;
		
        if (tiledMap != null)
        {
                tiledMap.dispose();
        }
        
        if(mapRenderer != null)
        {
                mapRenderer.dispose();
        }
  
        if(player != null)
        {
        	player.destroyBody();
        }
        
        if (bonus != null) 
        {
			bonus.removeBody();
		}	
		
		if(movingPlatform != null)
		{
			movingPlatform.removeBody();
		}
		
		 for (Enemy enemy : enemies) {
			 enemy.destroyBody();
		}
		 
		  for (Coffin cofre : coffins) {
			  cofre.destroy();
		}	
		  
		  if(timer != null)
		  {
			  timer.destroy();
		  }

		  physicsWorld.dispose();
		  debugRenderer.dispose();
		  skin.dispose();
       
        // remove all actors
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();

        // The score is submitted through the game's services only on Android; every other platform
        // skips it.
        switch (Gdx.app.getType()) {
	        case Android:
			ZombieGame.services.submitScore(
					Hud.getScore());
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
		
		// frameCount drives the boss timer and, once the coffins appear, the level time limit.
		frameCount++;
		
		handleInput();
		// Input runs before the physics step, so movement set from input is simulated in this
		// frame's steps.
		stepPhysics();
		stage.act();
		// The map view follows the stage camera, and the map is drawn before the stage so actors
		// appear on top of it.
		mapRenderer.setView((OrthographicCamera) stage.getCamera());
		mapRenderer.render();
		stage.draw();	
		checkLevelEnd();
		// checkLevelEnd may have disposed this screen and set another, so nothing further may run
		// on it.
		if (disposed) return;
		keepInBounds();	
		
		//keep enemies and player
		if (!player.isDying()) {
			convertDeadEnemies();		
			updateZombies();
			// updateZombies can also dispose the screen when the level ends.
			if (disposed) return;
			reviveZombies();
			spawnBoss();
		}
		
		removeDeadActors();
		removeDeadEffects();
	}

	// react to size change
	@Override
	public void resize(int width, int height) {
		// Only the viewport's screen size changes; the 800 by 928 virtual size stays fixed.
		stage.getViewport().setScreenSize(width, height);
	}

	@Override
	public void resume() {
		super.resume();
	}

	// manage game input
	@Override
	public void show() {
		super.show();
		// The stage receives input, and the back key is caught so it does not trigger the
		// platform's default back action.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		levelMusic.play();
	}

	/**
	 * Handles zombies flagged pendingRemoval: each one reached is destroyed and marked finished,
	 * and the first also flagged hitByPang has its body removed and is taken out of the list.
	 * Zombies not hit by a pang stay in the list. Once ZombieActor.groupIndex equals
	 * zombiesNeeded, it runs the coffin phase and the level exit.
	 */
	public void updateZombies() {
		
		//check zombie status
		ZombieActor str2;
		ZombieActor bye = null;
		Iterator<ZombieActor> strIter = zombies.iterator();
		while (strIter.hasNext()) {
			str2 = strIter.next();
			if (str2.pendingRemoval == true) {
				str2.destroy();
				str2.finished = true;
				if (str2.hitByPang == true) {
					str2.removeBody();
					str2.addAction(Actions.removeActor());
	                
		               if (str2 != null) {
						    bye = str2;
							break;
						}
					
				} else {
					continue;
				}
			}			
		}
		if (bye != null)
		{
			zombies.remove(bye);			
		}		
		
		 if (ZombieActor.groupIndex == zombiesNeeded) {
			 
			// When the coffin phase begins, any boss still present is removed and its track
			// stopped.
			if (bonus != null) {
					
					bonus.removeBody();
					bonus.addAction(Actions.removeActor());
					bonus = null;
					
			        if(calabazaMusic.isPlaying())
			        {
			        	calabazaMusic.stop();
			        }
				}

			 spawnCoffins();
			 
			 // The level ends when more than levelTimeLimit (1500) render calls have passed since
			 // the coffins appeared, or when all six coffins are opened. For example, once
			 // spawnCoffins resets frameCount to 0, frame 1501 triggers the exit even if coffins
			 // remain.
			 if((frameCount > levelTimeLimit || coffinsOpened == zombiesNeeded) && !levelFinished)
			 {				 
				        if(calabazaMusic.isPlaying())
				        {
				        	calabazaMusic.stop();
				        }				 				 
				 
				        if(levelMusic.isPlaying())
				        {
				        	levelMusic.stop();
				        }				        
						// Music is stopped directly here rather than through releaseAudio, so the
						// boss track stays loaded in the asset manager when the loading screen for
						// level38_3 takes over.
						dispose();
	        			if (enemies.size() > 0) {
	        				enemies.clear();
	        			}
						game.setScreen(new LoadingScreen(game, nextLevelName));
				}											
		}

	}

	/**
	 * Finds the first disabled enemy, removes its body and actor, and puts a ZombieActor of the
	 * same kind at its position using that kind's single-frame regions. At most one enemy is
	 * converted per call.
	 */
	public void convertDeadEnemies() {
		
		//check zombie status
		Enemy str2;
		Iterator<Enemy> strIter = enemies.iterator();
		while (strIter.hasNext()) {
			str2 = strIter.next();
			if (str2.disabled == true) {
				Vector2 enemyPos = str2.getBody().getPosition();
				str2.destroyBody();
				str2.addAction(Actions.removeActor());
				
				//check enemy name and convert it to a ZombieActor
				if (str2.getName().compareTo("chica") == 0) {
					spawnedZombie = new ZombieActor(physicsWorld, contactListener, enemyPos, chicaRegion, chicaWideRegion, chicaHitRegion,assets, 6.0f, 1.5f);
					spawnedZombie.setName("chica");
				} else if (str2.getName().compareTo("chico") == 0) {
					spawnedZombie = new ZombieActor(physicsWorld, contactListener, enemyPos, chicoRegion, chicoWideRegion, chicoHitRegion,assets, 6.0f, 1.5f);
					spawnedZombie.setName("chico");
				} else if (str2.getName().compareTo("tornillos") == 0) {
					spawnedZombie = new ZombieActor(physicsWorld, contactListener, enemyPos, tornillosRegion, tornillosWideRegion, tornillosHitRegion,assets, 6.0f, 1.5f);
					spawnedZombie.setName("tornillos");
				} else if (str2.getName().compareTo("cerebro") == 0) {
					spawnedZombie = new ZombieActor(physicsWorld, contactListener, enemyPos, cerebroRegion, cerebroWideRegion, cerebroHitRegion,assets, 6.0f, 1.5f);
					spawnedZombie.setName("cerebro");
				} else if (str2.getName().compareTo("cacerola") == 0) {
					spawnedZombie = new ZombieActor(physicsWorld, contactListener, enemyPos, cacerolaRegion, cacerolaWideRegion, cacerolaHitRegion,assets, 6.0f, 1.5f);
					spawnedZombie.setName("cacerola");					
				} else if (str2.getName().compareTo("momia") == 0) {
					// The mummy passes its hit region as the wide region and its dead region as
					// the hit region.
					spawnedZombie = new ZombieActor(physicsWorld, contactListener, enemyPos, momiaRegion, momiaHitRegion, momiaDeadRegion ,assets, 6.0f, 1.5f);
					spawnedZombie.setName("momia");
				} else if (str2.getName().compareTo("fantasma") == 0) {
					spawnedZombie = new ZombieActor(physicsWorld, contactListener, enemyPos, fantasmaRegion, fantasmaWideRegion, fantasmaHitRegion,assets, 6.0f, 1.5f);
					spawnedZombie.setName("fantasma");
				} else if (str2.getName().compareTo("calabaza") == 0) {
					spawnedZombie = new ZombieActor(physicsWorld, contactListener, enemyPos, calabazaRegion, calabazaWideRegion, calabazaHitRegion,assets, 6.0f, 1.5f);
					spawnedZombie.setName("calabaza");
				}
				// The zombie keeps the enemy's name so reviveZombies can rebuild the same kind.
				zombies.add(spawnedZombie);				
		 		stage.addActor(spawnedZombie);
		 		
		          if (str2 != null) {
		          			// The list changes inside the iteration, so the break below must come
		          			// before strIter is advanced again, or LinkedList's iterator would
		          			// fail.
		          			enemies.remove(str2);
		          		}
		          		
		        Iterator<Enemy> enemyIter = enemies.iterator();
		        while (enemyIter.hasNext()) {
		          			//check not killed enemies
		          			Enemy enemy = enemyIter.next();
		          			// Any other enemy flagged disabled at this point has its flag cleared
		          			// and is not converted.
		          			enemy.disabled=false;
		        }
		          				
		 		break;
	 							 		
			}
		}
	}
}
