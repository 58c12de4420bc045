/*
 * Runs one playable level as a libGDX screen on a Box2D world. The constructor loads sounds and
 * textures, then builds the stage, world, player, every enemy named in the "crearzombies" map
 * layer, and the static bodies from the map layers, in that order, because each step uses fields
 * set by the ones before it. Each render call steps physics, draws, checks for death, then moves
 * enemies through a cycle: an Enemy marked disabled becomes a ZombieActor flyer, a flyer hit by a
 * pang is removed, and a revived flyer becomes an Enemy again. When the static
 * ZombieActor.groupIndex reaches requiredKills, the boss is removed and one coffin appears at each
 * recorded spawn point. The level then advances after a frame limit or once enough coffins are
 * opened. The enemies, flyers and coffins lists, the elapsedFrames counter and the static counters
 * are shared by all these steps.
 */
package com.elratec.halloweenzombie.screens.level2;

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

import java.util.LinkedList;

/**
 * Screen lifecycle calls (show, render, resize, dispose) come from libGDX through BaseScreen;
 * every per-frame step of the level is driven from render.
 */
public class Level34Screen extends BaseScreen {

	/**
	 * HUD whose button state handleInput polls each frame; it is also passed to the Player and
	 * loads the stored score shown for this level.
	 */
	private Hud controls;

	public Stage stage;

	/**
	 * Copy of the stage camera's combined matrix, scaled by pixelsPerUnit on x and y so that world
	 * units map to map pixels; built once in createWorld.
	 */
	private Matrix4 mapMatrix;

	private TmxMapLoader mapLoader;
	private TiledMap tiledMap;
	private OrthogonalTiledMapRenderer mapRenderer;	
	private Box2DDebugRenderer debugRenderer;

	private TextureRegion chicoRegion;
    private TextureRegion chicoRegion2;
	private TextureRegion chicoFlyRegion;
    
	private TextureRegion chicaRegion;
	private TextureRegion chicaRegion2;
	private TextureRegion chicaFlyRegion;

	private TextureRegion tornillosRegion;
	private TextureRegion tornillosRegion2;
	private TextureRegion tornillosFlyRegion;

	private TextureRegion cerebroRegion;
	private TextureRegion cerebroRegion2;
	private TextureRegion cerebroFlyRegion;
	
	private TextureRegion cacerolaRegion;
	private TextureRegion cacerolaRegion2;
	private TextureRegion cacerolaFlyRegion;

	private TextureRegion momiaRegion;
	private TextureRegion momiaRegion2;
	private TextureRegion momiaFlyRegion;
	
	private TextureRegion fantasmaRegion;
	private TextureRegion fantasmaRegion2;
	private TextureRegion fantasmaFlyRegion;

	private TextureRegion bossRegion;
	/**
	 * Sheets fetched from the AssetManager in loadTextures; every region field and frame strip in
	 * this class is cut from one of them.
	 */
	private Texture spriteSheet, spriteSheet2, spriteSheet3,spriteSheet3bis, spriteSheet4, ninjaSheet;
	private TextureRegion coffinRegion, coffinRegion2;

	private World world;
	private CollisionListener contactListener;
	private Enemy enemy;
	private TextureRegion[] playerFrames;
	public Player player;
	private com.elratec.halloweenzombie.actor.Hud potion;
	/**
	 * Field initializers run after super(game) returns and before the assignment in the
	 * constructor body, so this relies on BaseScreen's constructor having already set game.
	 */
	private final AssetManager assets = game.getAssets();	
	/**
	 * Ground enemies currently alive. spawnEnemy and spawnFromQueue append to it, activateFlyers
	 * takes one out per frame when it turns into a flyer, and keepPlayerInBounds and dispose walk
	 * it.
	 */
	private LinkedList<Enemy> enemies = new LinkedList<Enemy>();	
	
	/**
	 * Flyers created by activateFlyers; updateFlyers drops the ones hit by a pang and
	 * spawnFromQueue drops the ones turned back into enemies.
	 */
	private LinkedList<ZombieActor> flyers = new LinkedList<ZombieActor>();
	/**
	 * One entry per map spawn object that matched a name; spawnCoffins later places exactly one
	 * coffin on each entry.
	 */
	private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
	/**
	 * Coffins still on stage; updateCoffins removes each one as it is opened.
	 */
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
	/**
	 * Time not yet consumed by fixed physics steps; carried from one frame to the next by
	 * stepPhysics.
	 */
	private float physicsAccumulator = 0;
    /**
     * Frame strips for each enemy type. The spawn methods fill them, and the same arrays are
     * reused when a flyer turns back into an Enemy in spawnFromQueue.
     */
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private TextureRegion[] fantasmaFrames = new TextureRegion[2];
	/**
	 * Per-strip frame counts that the spawn methods fill in before any Enemy is built;
	 * chicoFrameCounts is also handed to the chica enemies.
	 */
	private int[] chicoFrameCounts = new int[2];
	private int[] tornilloFrameCounts = new int[2];
	private int[] cerebroFrameCounts = new int[3];
	private int[] cacerolaFrameCounts = new int[3]; 
	private int[] momiaFrameCounts = new int[4]; 
	private int[] fantasmaFrameCounts = new int[2];

	
	
    /**
     * Looping background track, started in show and stopped when the level ends or the player
     * dies.
     */
    Music levelMusic;
    private Sound shotSound;
	
    /**
     * Set once the boss has been created and never cleared, so spawnBoss creates at most one boss
     * per screen instance.
     */
    private boolean bossSpawned = false;
	/**
	 * Compared with elapsedFrames, which counts render calls; at 60 calls per second the boss
	 * becomes eligible after 57.5 s.
	 */
	private final int bossSpawnTick = 3450;

	/**
	 * Set at the end of dispose; render checks it right after the calls that may dispose the
	 * screen and stops using the world and stage.
	 */
	private boolean exitRequested = false;

	/**
	 * Null until spawnBoss runs, and set back to null when updateFlyers removes the boss.
	 */
	public Boss boss = null;
	/**
	 * This value is compared against both groupIndex and openedCoffins.
	 */
	private final int requiredKills = 7;
	private final float baseSpeed = 6f;
	private final float releaseSpeed = 1.5f;
	/**
	 * Player start position in world units, used by createPlayer.
	 */
	private final float playerStartX = 0.7f;
	private final float playerStartY = 1.7f;
	/**
	 * Level label handed to the Hud.
	 */
	private final String levelName = "34 1-4";
	private final String tmxPath = "gfx/tmx/level34/level34_1.tmx";
	/**
	 * Name passed to LoadingScreen when the level is finished.
	 */
	private final String nextLevelName = "level34_2";
	/**
	 * Name given to every Coffin and set as its actor name.
	 */
	private final String coffinName = "ataud";
	private final int levelTimeLimit = 25 * 60;
	/**
	 * Render calls counted since the screen was built. spawnCoffins resets it to 0, so spawnBoss
	 * and the level time limit read the same counter from different starting points.
	 */
	private int elapsedFrames = 0;	
	/**
	 * Null until coffins exist; once non-null it stops spawnCoffins from creating them again. Only
	 * the last coffin created is kept here.
	 */
	private Coffin currentCoffin = null;
	private MovingPlatform currentPanel = null;
	private String enemyType = "";
	/**
	 * Cooldowns for the cerebro and cacerola enemies built from the map. Each spawn method sets
	 * them just before calling spawnEnemy, which reads them.
	 */
	private int cerebroPoints = 0;
	private int cacerolaPoints = 0;

    
    boolean levelComplete = false;
    /**
     * Coffins opened and removed so far; checked against requiredKills in updateFlyers.
     */
    private int openedCoffins = 0;
    /**
     * Most recent flyer built by activateFlyers.
     */
    private ZombieActor flyer;
    
    I18NBundle bundle;	
    Skin skin;
    


	
	/**
	 * The call order matters: textures must be loaded before the player and enemy regions are cut,
	 * the stage must exist before the Hud and map matrix are made in createWorld, and the world,
	 * listener and player must exist before loadObjects creates enemies that take them.
	 */
	public Level34Screen(ZombieGame game) {
	    super(game);
		this.game=game;
	
		// Continuous rendering keeps render firing every frame, which elapsedFrames relies on as
		// its clock.
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();
		//Reiniciar contador
    	ZombieActor.groupIndex=0; 

    	//SPRITES Y CONTROLES
		loadSounds(); 
		// Runs before createPlayer and loadObjects, since both cut regions from the sheets fetched
		// here.
		loadTextures(); 


		
		//OBJETOS Y MUNDO		
		createUi(); 
		// Creates the Hud, loads the tiled map and builds the world and contact listener; the next
		// three calls all depend on these.
		createWorld(); 
		// Must follow createWorld, since the Player needs the world, the contact listener and the
		// Hud controls.
		createPlayer(); 
		// Needs tiledMap and player, so it runs after both exist.
		loadObjects();
		// Adds the static map bodies to the world last, after every actor has its body.
		loadTileMaps();

	} //Fin constructor
	
    /**
     * Shared scratch field overwritten by each spawn; a new Vector2 is made each time, so the
     * entries stored in spawnPoints stay distinct.
     */
    private Vector2 spawnPosition;



	/**
	 * Fills the cacerola strips from spriteSheet3, then spawns one enemy for each object named
	 * zombiecacerola1 or zombiecacerola2 in the map's "crearzombies" layer.
	 */
	private void spawnPotZombies() {

		
	   // Three counts match the first three strips; the two idle regions at indices 3 and 4 have
	   // no count entry.
	   cacerolaFrameCounts[0] = 6; //izq
	   //Con cacerola
	   cacerolaFrameCounts[1] = 14;       //der
	   
	   cacerolaFrameCounts[2] = 8;       //ataque
	   TextureRegion cacerolaFrameIzq = new TextureRegion(spriteSheet3, 0, 0, 1024, 171);
	   TextureRegion cacerolaFrameDer = new TextureRegion(spriteSheet3, 0, 171, 1024, 73);
	   TextureRegion cacerolaFrameAtaque = new TextureRegion(spriteSheet3, 0, 244, 1024, 128);
	   TextureRegion cacerolaFrameIdleRight = new TextureRegion(spriteSheet3, 512, 762, 178, 128);
	   TextureRegion cacerolaFrameIdleLeft = new TextureRegion(spriteSheet3, 690, 762, 114, 128);
	   
	   cacerolaFrames[0] = cacerolaFrameIzq;
	   cacerolaFrames[1] = cacerolaFrameDer;
	   cacerolaFrames[2] = cacerolaFrameAtaque;
	   cacerolaFrames[3] = cacerolaFrameIdleRight;
	   cacerolaFrames[4] = cacerolaFrameIdleLeft;
	   
            
     	
     	   
        // Map object positions are in pixels. The code adds a small offset, then divides by
        // pixelsPerUnit to get world units; for example x = 86 becomes (86 + 14) / pixelsPerUnit,
        // which is 100 pixels in world units.
        for(MapObject object: tiledMap.getLayers().get("crearzombies").getObjects()) {
      		
 			if(object.getName().equals("zombiecacerola1")) {
 	      	float x =  ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
 	      	float y =  ((float) object.getProperties().get("y") +   6)/ ZombieGame.pixelsPerUnit;
 	      	
 	      	spawnPosition=new Vector2(x, y);
 	      	// Set before spawnEnemy because spawnEnemy copies this value into the new enemy's pan
 	      	// cooldown; the two cacerola enemies get 150 and 250.
 	      	cacerolaPoints=150 ;
			spawnEnemy(world, player, contactListener, spawnPosition, true, 0, 0, "izquierda",  cacerolaFrames, false, "cacerola", 1.5f, cacerolaFrameCounts, false) ; 
			spawnPoints.add(spawnPosition);
 			}

 			if(object.getName().equals("zombiecacerola2")) {
 	      	float x =  ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
 	      	float y =  ((float) object.getProperties().get("y") +   6)/ ZombieGame.pixelsPerUnit;
 	      	
 	      	spawnPosition=new Vector2(x, y);
 	      	cacerolaPoints=250 ;
			// The second cacerola is given a range of 0.6 to its own x instead of 0 to 0.
			spawnEnemy(world, player, contactListener, spawnPosition, false, 0.6f, x, "izquierda",  cacerolaFrames, false, "cacerola", 1.5f, cacerolaFrameCounts, false) ; 
			spawnPoints.add(spawnPosition);
 			}
	      	
        }
		
	}
	
	/**
	 * Fills the momia strips, taking index 2 from spriteSheet3bis and the others from
	 * spriteSheet3, then spawns the two momia enemies found in the map.
	 */
	private void spawnMummies() {
		
		
	   momiaFrameCounts[0] = 6; //mld
	   momiaFrameCounts[1] = 14;       //mrd
	   
	   momiaFrameCounts[2] = 8;       //mlr
	   momiaFrameCounts[3] = 8;       //mri
	   TextureRegion momiaFrameMLD = new TextureRegion(spriteSheet3, 0, 372, 1024, 171);
	   TextureRegion momiaFrameMRD = new TextureRegion(spriteSheet3, 0, 543, 1024, 73);
	   TextureRegion momiaFrameMLR = new TextureRegion(spriteSheet3bis, 0, 0, 1024, 128);
	   TextureRegion momiaFrameUR = new TextureRegion(spriteSheet3, 0, 616, 1024, 128);
	   
	   momiaFrames[0] = momiaFrameMLD;
	   momiaFrames[1] = momiaFrameMRD;
	   momiaFrames[2] = momiaFrameMLR;
	   momiaFrames[3] = momiaFrameUR;

            
     	
     	   
       for(MapObject object: tiledMap.getLayers().get("crearzombies").getObjects()) {
     		
			if(object.getName().equals("zombiemomia1")) {
	      	float x =  ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
        	float y =  ((float) object.getProperties().get("y") +   6)/ ZombieGame.pixelsPerUnit;
        	
        	spawnPosition=new Vector2(x, y);
			// The patrol range is 1.8 units to the left of the spawn point with a negative speed;
			// a spawn at x = 3 gives the range 1.2 to 3. The second momia mirrors this to the
			// right with a positive speed.
			spawnEnemy(world, player, contactListener, spawnPosition, true, x-1.8f, x, "izquierda",  momiaFrames, false, "momia", -1.5f,momiaFrameCounts,false) ;
			spawnPoints.add(spawnPosition);
			}
						
			if(object.getName().equals("zombiemomia2")) {
	      	float x =  ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
        	float y =  ((float) object.getProperties().get("y") +   6)/ ZombieGame.pixelsPerUnit;
        	 
        	spawnPosition=new Vector2(x, y);
			spawnEnemy(world, player, contactListener, spawnPosition,true, x, x+1.8f, "izquierda",  momiaFrames, false, "momia", 1.5f, momiaFrameCounts, false) ;
			spawnPoints.add(spawnPosition);
			}
	      	
        }

	}
	
	/**
	 * Finds each Projectile whose checkBounds returns true, destroys its body, and queues its
	 * removal from the stage. The removal only takes effect on the next stage.act, so the actor
	 * array is not changed while this loop runs.
	 */
	private void removeDeadZombies() {
		for (Actor a : stage.getActors()) {
			if (a instanceof Projectile) {
				if(((Projectile) a).checkBounds()) {
					((Projectile) a).removeBody();
					a.addAction(Actions.removeActor());
				}				
			}
		}
	}	
	/**
	 * Five guards must all pass: no boss yet, more than bossSpawnTick frames elapsed, groupIndex
	 * not yet at requiredKills, and the boss not already on stage. For example, at frame 3451 with
	 * groupIndex 3 the boss is created.
	 */
	private void spawnBoss() {
		if (bossSpawned || elapsedFrames <= bossSpawnTick || ZombieActor.groupIndex == requiredKills || stage.getActors().contains(boss, true) ) {
			return;
		}
		// Lugar donde el jugador lo vea (parte superior)
		Vector2 spawnPos = new Vector2(ZombieGame.widthUnit/10f, 7.8f);
		boss = new Boss(world, contactListener, spawnPos, bossRegion, assets, player);
		stage.addActor(boss);
		bossSpawned = true;
		// The boss track starts on top of levelMusic, which keeps playing.
		calabazaMusic.play();
		}	
		
		/**
		 * Assigned in loadSounds, which the constructor runs first, so it is non-null by the time
		 * spawnBoss or unloadLevelSounds use it.
		 */
		private Music calabazaMusic;
		/**
		 * Only calabaza.ogg is unloaded from the AssetManager; the other sounds stay loaded. A new
		 * Level34Screen loads it again in loadSounds because isLoaded then returns false.
		 */
		final void unloadLevelSounds() {
			assets.unload("sounds/music/calabaza.ogg");

			if (levelMusic.isPlaying()) {
					levelMusic.stop();
			}
			
			if (calabazaMusic.isPlaying()) {
				calabazaMusic.stop();
			}
					    	
		}	
	
	/**
	 * Fills the two fantasma strips from spriteSheet4 and spawns the two fantasma enemies. The
	 * first gets a circular movement type with no range, and the second gets a range of 5.7 units
	 * to the left of its spawn point.
	 */
	private void spawnGhosts() {
			
		
	   fantasmaFrameCounts[0] = 7; //izq fantasma
	   fantasmaFrameCounts[1] = 7;       //der fantasma
	   
	   TextureRegion fantasmaFrameIzq = new TextureRegion(spriteSheet4, 0, 0, 1024, 182);	   
	   TextureRegion fantasmaFrameDer = new TextureRegion(spriteSheet4, 0, 182, 1024, 188); 

	   
	   fantasmaFrames[0] = fantasmaFrameIzq;
	   fantasmaFrames[1] = fantasmaFrameDer;

            
     	
     	   
        for(MapObject object: tiledMap.getLayers().get("crearzombies").getObjects()) {
      		
 			if(object.getName().equals("zombiefantasma1")) {
 	      	float x =  ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
 	      	float y =  ((float) object.getProperties().get("y") +   5)/ ZombieGame.pixelsPerUnit;
 	      	
 	      	spawnPosition=new Vector2(x, y);
 
			// Ghost spawns use a y offset of 5 instead of the 6 used by the cerebro, cacerola and
			// momia spawns.
			spawnEnemy(world, player, contactListener, spawnPosition, false, 0, 0, "movimientocircularderecha",  fantasmaFrames, false, "fantasma", 1.5f,fantasmaFrameCounts,false) ;
			spawnPoints.add(spawnPosition);
 			}
						
 			if(object.getName().equals("zombiefantasma2")) {
 	      	float x =  ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
 	      	float y =  ((float) object.getProperties().get("y") +   5)/ ZombieGame.pixelsPerUnit;
 	      	 
 	      	spawnPosition=new Vector2(x, y);

			spawnEnemy(world, player, contactListener, spawnPosition,false, x-5.7f, x, "derecha",  fantasmaFrames, false, "fantasma", -1.5f, fantasmaFrameCounts, false) ;
			spawnPoints.add(spawnPosition);
 			}
	      	
        }

	}	
	
	
	/**
	 * Cuts the cerebro strips from spriteSheet2, below the tornillos strips, and spawns the two
	 * cerebro enemies, each with a cooldown of 250.
	 */
	private void spawnBrains() {
		
		   cerebroFrameCounts[0] = 6; //izq
		   cerebroFrameCounts[1] = 12;       //der
		   
		   cerebroFrameCounts[2] = 8;       //ataque
		   TextureRegion cerebroFrameIzq = new TextureRegion(spriteSheet2, 0, 256, 1024, 171);
		   TextureRegion cerebroFrameDer = new TextureRegion(spriteSheet2, 0, 427, 1024, 85);
		   TextureRegion cerebroFrameAtaque = new TextureRegion(spriteSheet2, 0, 512, 1024, 128);
		   TextureRegion cerebroFrameIdleRight = new TextureRegion(spriteSheet2, 512, 640, 150, 128);
		   TextureRegion cerebroFrameIdleLeft = new TextureRegion(spriteSheet2, 672, 640, 114, 128);
		   
		   cerebroFrames[0] = cerebroFrameIzq;
		   cerebroFrames[1] = cerebroFrameDer;
		   cerebroFrames[2] = cerebroFrameAtaque;
		   cerebroFrames[3] = cerebroFrameIdleRight;
		   cerebroFrames[4] = cerebroFrameIdleLeft;
		   
	            
	     	
	     	   
	        for(MapObject object: tiledMap.getLayers().get("crearzombies").getObjects()) {
	      		
	 			if(object.getName().equals("zombiecerebro1")) {
	 	      	float x =  ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
	 	      	float y =  ((float) object.getProperties().get("y") +   6)/ ZombieGame.pixelsPerUnit;
				   
				spawnPosition=new Vector2(x, y);
				cerebroPoints=250 ;
				spawnEnemy(world, player, contactListener, spawnPosition, false, x, x+2.56f, "izquierda",  cerebroFrames, false, "cerebro", 1.5f, cerebroFrameCounts, false) ;
				spawnPoints.add(spawnPosition);

	 			}
	 			if(object.getName().equals("zombiecerebro2")) {
	 	      	float x =  ((float) object.getProperties().get("x") + 16)/ ZombieGame.pixelsPerUnit;
	 	      	float y =  ((float) object.getProperties().get("y") +   6)/ ZombieGame.pixelsPerUnit;
	 	      	
	 	      	spawnPosition=new Vector2(x, y);
	 	      	cerebroPoints=250 ;
				// The second cerebro uses a fixed range start of 7.36 rather than one computed
				// from its spawn x.
				spawnEnemy(world, player, contactListener, spawnPosition, true, 7.36f , x, "derecha",  cerebroFrames, false, "cerebro", 1.5f, cerebroFrameCounts, false) ;
				spawnPoints.add(spawnPosition);

	 			}
	      	
	        }
    	   
       
		
	}
	/**
	 * Called every frame from updateFlyers once groupIndex reaches requiredKills. On the first
	 * call it resets elapsedFrames and places one coffin at each spawn point; after that it only
	 * updates the coffins. With an empty spawnPoints list currentCoffin stays null, so
	 * elapsedFrames is reset on every call.
	 */
	private void spawnCoffins() {
		if(currentCoffin == null) {
			
			elapsedFrames=0;
			for (Vector2 spawnPoint : spawnPoints) {
				currentCoffin = new Coffin(coffinName, world, spawnPoint, coffinRegion, coffinRegion2, assets);
				currentCoffin.setName(coffinName);
				coffins.add(currentCoffin);			
				stage.addActor(currentCoffin);
			}

		
		}	
		updateCoffins();
	}

	/**
	 * The spawn order fixes the order of the enemies and spawnPoints lists. spawnKids must run
	 * before spawnChildren, because it fills chicoFrameCounts, which the chica enemies share.
	 */
	private void loadObjects() {
		spawnKids();
		spawnChildren();
	    spawnScrewZombies();
	    spawnBrains();
	    spawnPotZombies();
	    spawnMummies();
	    spawnGhosts();
	}

	/**
	 * The shared shapes are created before the body passes and released after them. Each pass
	 * builds bodies from one map layer, tagged with that layer's name; only the stops layer is
	 * passed true as the final flag.
	 */
	private void loadTileMaps() {
		MapPhysics.initShapes();
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);

		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ghostStopTag, ZombieGame.ghostStopTag, false);
		// Ground also gets polyline bodies in addition to its rectangles.
		MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);		
		MapPhysics.disposeShapes();
	}

	/**
	 * Only two strips and two counts are used for tornillos. Both spawns move "izquierda" with a 0
	 * to 0 range and a speed of 1.5.
	 */
	private void spawnScrewZombies() {
		  tornilloFrameCounts[0] = 6;
		  tornilloFrameCounts[1] = 12;
		   TextureRegion tornilloFrameIzq = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);
		   TextureRegion tornilloFrameDer = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);

		   tornilloFrames[0] = tornilloFrameIzq;
		   tornilloFrames[1] = tornilloFrameDer;
	        for(MapObject object: tiledMap.getLayers().get("crearzombies").getObjects()) {
	      		
	 			if(object.getName().equals("zombietornillos1")) {
	 	      	float x =  ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
	 	      	float y =  ((float) object.getProperties().get("y") +   5)/ ZombieGame.pixelsPerUnit;
	 	      	
	 	      	spawnPosition=new Vector2(x, y);
	 			spawnEnemy(world, player, contactListener, spawnPosition, false, 0, 0, "izquierda",  tornilloFrames, false, "tornillos", 1.5f, tornilloFrameCounts, false) ;
	 			spawnPoints.add(spawnPosition);

	 			}
	 			if(object.getName().equals("zombietornillos2")) {
	 	      	float x =  ((float) object.getProperties().get("x") + 16)/ ZombieGame.pixelsPerUnit;
	 	      	float y =  ((float) object.getProperties().get("y") +   1)/ ZombieGame.pixelsPerUnit;
	 	      	 
	 	      	spawnPosition=new Vector2(x, y);
	 			spawnEnemy(world, player, contactListener, spawnPosition, false, 0, 0, "izquierda",  tornilloFrames, false, "tornillos", 1.5f, tornilloFrameCounts, false) ;
	 			spawnPoints.add(spawnPosition);
	 			}
	        }    
	    
	}
	/**
	 * Builds one Enemy and names it by tipo. Later steps match on that name: activateFlyers picks
	 * the flyer art by it, spawnFromQueue picks the frames, and keepPlayerInBounds excludes
	 * "fantasma". The enemy is then added to the list and the stage.
	 */
	private void spawnEnemy(World world, Player player, CollisionListener contactListener,	Vector2 spawnPosition,
			boolean rangeRight, float rangeL, float rangeR,
			String type, TextureRegion[] zombieFrames, boolean isSpecial,
			String tipo, float velocity, int[] frameCounts, boolean beSpawnedCenter) {
				enemy = new Enemy(assets,stage, world, player, contactListener,	spawnPosition,
				rangeL, rangeR, type, zombieFrames,isSpecial,  velocity,  frameCounts, beSpawnedCenter,tipo);
				enemy.setName(tipo);
				// Cooldowns come from the fields the caller set just before this call, not from
				// parameters.
				if(tipo.equals("cerebro")) {enemy.setBrainCooldown(cerebroPoints);}
				if(tipo.equals("cacerola")) {enemy.setPanCooldown(cacerolaPoints);}
				
				enemies.add(enemy);
			    stage.addActor(enemy);
	}

	/**
	 * Runs every frame. While the listener reports the player hurt, the player is marked dying and
	 * paused. Lives and screens only change once player.dead becomes true, so the death animation
	 * can finish before the level is disposed.
	 */
	private void checkEndOfLevel() {
		
		 	  // Handle player death scenarios
        if (contactListener.getPlayerHurt()) {
            player.setDying(true);
            player.setPaused(true);
            if (player.dead) {
                player.loseLife();
							
				// With no lives left, the player's lives count is reset and the game moves to
				// GameOverScreen. Otherwise this level restarts as a new screen, which reloads the
				// sounds that unloadLevelSounds removed.
				if (player.getLives() == 0) {
					// Player.lives is static and would otherwise carry the zero count into the
					// next game.
					Player.lives = ZombieGame.initialLives;
					// Unload level sounds
					unloadLevelSounds();
					// Dispose of level resources
					dispose();
					// Clear enemies list
					if (enemies.size() > 0) enemies.clear();
					// Show game over screen
					game.setScreen(new GameOverScreen(game));
				} else {
					// Stopped before unloadLevelSounds unloads the asset.
					if (calabazaMusic.isPlaying()) calabazaMusic.stop();
					// Unload level sounds
					unloadLevelSounds();
					// Dispose of level resources
					dispose();
					// Clear enemies list
					if (enemies.size() > 0) enemies.clear();
					// Restart the level
					game.setScreen(new Level34Screen(game));
				}
            }
        }
	}
	
	/**
	 * Reads textures that the AssetManager must already have loaded, since get does not load them.
	 * Each enemy type gets a 128-wide region, a 256-wide region from the same origin and a
	 * separate fly region; activateFlyers passes these three to ZombieActor.
	 */
	private void loadTextures() {
		spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
		spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
		spriteSheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
		spriteSheet3bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);		
		spriteSheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);		
		ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
	
		// Linear filtering for minification and magnification smooths the sprites when the
		// viewport scales them.
		spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);	
		spriteSheet4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet3bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);	

		// Localized text bundle, also expected to be loaded by the AssetManager already.
		bundle = assets.get("location/bundle", I18NBundle.class);
		

		chicaRegion = new TextureRegion(spriteSheet,0, 533, 128, 128);
		chicaRegion2 = new TextureRegion(spriteSheet,0, 533, 256, 128);

		chicoRegion = new TextureRegion(spriteSheet,0, 405, 128, 128);
		chicoRegion2 = new TextureRegion(spriteSheet,0, 405, 256, 128);
		
		tornillosRegion = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
		tornillosRegion2 = new TextureRegion(spriteSheet2, 0, 640, 256, 128);
		
		cerebroRegion = new TextureRegion(spriteSheet2, 256, 640, 128, 128);
		cerebroRegion2 = new TextureRegion(spriteSheet2, 256, 640, 256, 128);

	

		cacerolaRegion = new TextureRegion(spriteSheet3,0, 762, 128, 128);
		cacerolaRegion2 = new TextureRegion(spriteSheet3,0, 762, 256, 128);

		momiaRegion = new TextureRegion(spriteSheet3,256, 762, 128, 128);
		momiaRegion2 = new TextureRegion(spriteSheet3,256, 762, 256, 128);
		

		
		fantasmaRegion = new TextureRegion(spriteSheet4, 0, 785, 128, 128);
		fantasmaRegion2 = new TextureRegion(spriteSheet4, 0, 785, 256, 128);

		chicoFlyRegion = new TextureRegion(spriteSheet,0, 661, 128, 128);
		chicaFlyRegion = new TextureRegion(spriteSheet,128, 661, 128, 128);

		
		tornillosFlyRegion = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
		cerebroFlyRegion = new TextureRegion(spriteSheet2, 128, 768, 128, 128);
		
		cacerolaFlyRegion = new TextureRegion(spriteSheet3,0, 890, 128, 128);
		momiaFlyRegion = new TextureRegion(spriteSheet3,128, 890, 128, 128);

		fantasmaFlyRegion = new TextureRegion(spriteSheet4,512, 785, 128, 128);


	}

    /**
     * Inicializa la interfaz de usuario: carga el skin y crea el stage
     * con un StretchViewport de 800x928.
     */
    private void createUi() {
        // Carga el skin desde un archivo JSON
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        
        // Crea un StretchViewport con una resolución de referencia de 800x928
        stage = new BackKeyStageJ(this, new StretchViewport(800, 928));
    }

   
	
	/**
	 * Cuts the chica strips and spawns the two chica enemies, reusing chicoFrameCounts, which
	 * spawnKids filled first.
	 */
	private void spawnChildren() {
		

        
   	   TextureRegion chicaFrameIzq = new TextureRegion(spriteSheet, 0, 206, 1024, 71);
   	   TextureRegion chicaFrameDer = new TextureRegion(spriteSheet, 0, 277, 1024, 128);
 
   	   chicaFrames[0] = chicaFrameIzq;
   	   chicaFrames[1] = chicaFrameDer;
   	   
        for(MapObject object: tiledMap.getLayers().get("crearzombies").getObjects()) {
          		
     			if(object.getName().equals("zombiechica1")) {
     	      	float x =  ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
     	      	float y =  ((float) object.getProperties().get("y") +   5)/ ZombieGame.pixelsPerUnit;
     	      	
     	      	spawnPosition=new Vector2(x, y);
     			spawnEnemy(world, player, contactListener, spawnPosition, false, x-2.56f, x, "izquierda",  chicaFrames, false, "chica", -1.5f, chicoFrameCounts , false) ;
     			spawnPoints.add(spawnPosition);

     			}
     			if(object.getName().equals("zombiechica2")) {
     	      	float x =  ((float) object.getProperties().get("x") + 16)/ ZombieGame.pixelsPerUnit;
     	      	float y =  ((float) object.getProperties().get("y") +   1)/ ZombieGame.pixelsPerUnit;
     	      	 
     	      	spawnPosition=new Vector2(x, y);
     			// The second chica starts its range at the fixed value 7.36 and moves "derecha".
     			spawnEnemy(world, player, contactListener, spawnPosition, true, 7.36f, x, "derecha",  chicaFrames, false, "chica", 1.5f, chicoFrameCounts, false) ;
     			spawnPoints.add(spawnPosition);
     			}
          }
		
	}
	
    /**
     * Frame time is capped at 0.25 s, so a long stall adds at most 15 steps instead of a burst.
     * For example, a 0.04 s frame runs 2 steps and carries about 0.0067 s to the next frame.
     */
    private void stepPhysics() {
		float deltaTimeGlobal = Gdx.graphics.getDeltaTime();       	        

        float frameTime = deltaTimeGlobal;
        physicsAccumulator += Math.min(frameTime, 0.25f);

        // Fixed steps of 1/60 s (0.016666668) run until less than one step is left. The remainder
        // stays in the accumulator for the next frame. Each step uses 6 velocity and 2 position iterations.
        while (physicsAccumulator >= 0.016666668f) {
            physicsAccumulator -= 0.016666668f;                
            world.step(0.016666668f, 6, 2);
        }		
	}


	/**
	 * Cuts the player frames from the ninja sheet, along with bossRegion and both coffin regions,
	 * which spawnBoss and spawnCoffins use later. The Player receives the Hud controls, so
	 * createWorld must run first.
	 */
	private void createPlayer() {
		player = null;
		
		TextureRegion playerIdleFrame = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
		TextureRegion playerJumpFrame = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
		TextureRegion playerDeadFrame = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
		TextureRegion playerHurtFrame = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
		TextureRegion playerShootFrame = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
		TextureRegion playerReloadLeft = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
		bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
		coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
		coffinRegion2 = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
		// Seven slots, of which indices 0 to 4 and 6 are filled here.
		playerFrames = new TextureRegion[7];

		playerFrames[0] = playerHurtFrame;
		playerFrames[1] = playerIdleFrame;
		playerFrames[2] = playerJumpFrame;
		playerFrames[3] = playerDeadFrame;
		playerFrames[4] = playerReloadLeft;
		playerFrames[6] = playerShootFrame;


		// Start position in world units from playerStartX and playerStartY.
		Vector2 startPosition = new Vector2(playerStartX, playerStartY);
		player = new Player(world, contactListener, stage, playerFrames, startPosition, true, controls, false, assets);
		
		stage.addActor(player);
	}

	/**
	 * Creates the Hud on the existing stage, loads the tmx map synchronously, builds the renderer
	 * and map matrix from the stage camera, then creates the Box2D world with gravity of -10 on y
	 * and sleeping enabled, and installs the contact listener.
	 */
	private void createWorld() {
		controls = new Hud(stage, assets, levelName, Hud.loadScore(), ninjaSheet);
		mapLoader = new TmxMapLoader();
		tiledMap = mapLoader.load(tmxPath);
	    mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);	

	    mapMatrix = new Matrix4(stage.getCamera().combined);
		mapMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

		debugRenderer = new Box2DDebugRenderer();
		// Draws static shapes in opaque red in the debug renderer.
		debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

		world = new World(new Vector2(0, -10), true);
		contactListener = new CollisionListener();
		world.setContactListener(contactListener);
		
	}


	/**
	 * Fills chicoFrameCounts and the chico strips, then spawns the two chico enemies. The counts
	 * array set here is also used by the chica enemies.
	 */
	private void spawnKids() {
		

        
   	   chicoFrameCounts[0] = 15; //izq
   	   chicoFrameCounts[1] = 10;       //der
   	   
   	   TextureRegion chicoFrameIzq = new TextureRegion(spriteSheet, 0, 0, 1024, 82);
   	   TextureRegion chicoFrameDer = new TextureRegion(spriteSheet, 0, 82, 1024, 124);
 
   	   chicoFrames[0] = chicoFrameIzq;
   	   chicoFrames[1] = chicoFrameDer;
   	   
        for(MapObject object: tiledMap.getLayers().get("crearzombies").getObjects()) {
          		
     			if(object.getName().equals("zombiechico1")) {
     	      	float x =  ((float) object.getProperties().get("x") + 14)/ ZombieGame.pixelsPerUnit;
     	      	float y =  ((float) object.getProperties().get("y") +   5)/ ZombieGame.pixelsPerUnit;
     	      	
     	      	spawnPosition=new Vector2(x, y);
     			spawnEnemy(world, player, contactListener, spawnPosition, false, x-1.89f, x, "izquierda",  chicoFrames, false, "chico", -1.5f, chicoFrameCounts , false) ;
     			spawnPoints.add(spawnPosition);

     			}
     			if(object.getName().equals("zombiechico2")) {
     	      	float x =  ((float) object.getProperties().get("x") + 16)/ ZombieGame.pixelsPerUnit;
     	      	// The second chico uses a y offset of 16, larger than the other spawns.
     	      	float y =  ((float) object.getProperties().get("y") +   16)/ ZombieGame.pixelsPerUnit;
     	      	 
     	      	spawnPosition=new Vector2(x, y);
     			spawnEnemy(world, player, contactListener, spawnPosition, true, x, x+1.8f, "derecha",  chicoFrames, false, "chico", 1.5f, chicoFrameCounts, false) ;
     			spawnPoints.add(spawnPosition);
     			}
          }
		
	}
	
	/**
	 * Brings the player back to the top after falling below y = 1.4, placing it at y = 8.5 with a
	 * small downward speed. The player also wraps horizontally between 0 and 8. An x below 0 moves
	 * to exactly 8, which the following strict test (greater than 8) leaves alone.
	 */
	private void keepPlayerInBounds() {
        //Limitar caja de jugador		

		
		
        Vector2 tempPlayer = Vector2.Zero;
        
        //Saltar abismo
        if(player.getBodyY() < 1.4f) {

			tempPlayer = player.getBody().getPosition(); 
			tempPlayer.y= 8.5f;
			player.getBody().setTransform(tempPlayer.x, tempPlayer.y, 0);  
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
		

		}

        if (player.getBodyX() < 0) {
        	 tempPlayer = player.getBody().getPosition();
            tempPlayer.x = 8f; // Teletransportar al jugador al borde derecho extremo
            player.getBody().setTransform(tempPlayer.x, tempPlayer.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        
        if (player.getBodyX() > (8f)) {
            tempPlayer = player.getBody().getPosition(); 
            tempPlayer.x=0; 
            player.getBody().setTransform(tempPlayer.x, tempPlayer.y, 0);  
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        
        for (Enemy enemy : enemies) {
        	Vector2 v = enemy.getBody().getPosition();
            
            // Fantasma enemies are exempt from the fall reset. The break means at most one enemy
            // is moved per frame; any others are handled on later frames.
            if(v.y < 1.4f && enemy.getName().compareTo("fantasma") !=0 ) {
                v.y = 8.5f;
                enemy.getBody().setTransform(v.x, v.y, 0);
                enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
            
            
        }
        
	}
	
    /**
     * Loads each sound only if the AssetManager lacks it, blocking until it is ready, then keeps
     * references. This must run before show plays levelMusic and before spawnBoss plays
     * calabazaMusic.
     */
    private void loadSounds() {
        
		if (!assets.isLoaded("sounds/sfx/shot.ogg")) {
		    assets.load("sounds/sfx/shot.ogg", Sound.class);
		    assets.finishLoading(); // Blocking
		}
		if (!assets.isLoaded("sounds/sfx/pang.ogg")) {
		    assets.load("sounds/sfx/pang.ogg", Sound.class);
		    assets.finishLoading(); // Blocking
		}
		
		if (!assets.isLoaded("sounds/music/level.ogg")) {
		    assets.load("sounds/music/level.ogg", Music.class);
		    assets.finishLoading(); // Blocking
		}

		if (!assets.isLoaded("sounds/music/calabaza.ogg")) {
		    assets.load("sounds/music/calabaza.ogg", Music.class);
		    assets.finishLoading(); // Blocking
		}		
		
		shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
		
		levelMusic = assets.get("sounds/music/level.ogg", Music.class);
		levelMusic.setLooping(true); // Música en bucle
		
		calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
		calabazaMusic.setLooping(true); // Música en bucle

    }
    

	
	/**
	 * Destroys each ProjectileActor whose isHit returns true and queues its removal from the stage
	 * for the next act.
	 */
	private void removeFinishedFlyers() {
		for (Actor a : stage.getActors()) {
			if (a instanceof ProjectileActor) {
				if(((ProjectileActor) a).isHit()) {
					((ProjectileActor) a).destroy();
					a.addAction(Actions.removeActor());
				}				
			}
		}
	}	
	
	
	/**
	 * Every hit coffin is launched and marked caught on each call. Only the first one found dead
	 * is destroyed and counted, so at most one coffin is opened per frame. It is taken out of the
	 * list after the loop, because removing from a LinkedList during a for-each would throw.
	 */
	public void updateCoffins() {
        Coffin removeCoffin = null;
        for (Coffin coffin : coffins) {
           if (coffin.hit) {
              coffin.launch();
              coffin.caught=true;
     	      if (coffin.dead) {
     	    	  coffin.destroy();
     	    	 coffin.addAction(Actions.removeActor());
     	    	 removeCoffin = coffin;
     	    	openedCoffins++;
     	    	break;     	    	 
     	      }
           }
       }  
     if (removeCoffin != null) {
         coffins.remove(removeCoffin);
     }		
	}
	

	/**
	 * Turns the first flyer that is revived and not finished back into a ground Enemy of the same
	 * name, at the flyer's position, with free movement ("movimientolibre") and the special flag
	 * set.
	 */
	public void spawnFromQueue() {
        ZombieActor removeFlyer = null;
        for (ZombieActor f : flyers) {
          	if (f.revived && !f.finished) {
	            // The position is read before removeBody, so the new Enemy appears where the flyer
	            // was.
	            Vector2 tempPosition = f.getBody().getPosition();
	            f.removeBody();
	            f.remove();
	            
	            if(f.getName().compareTo("chica") == 0) {
	            	 enemyType = "chica";
	  				 enemy = new Enemy(assets, stage, world, player, contactListener,tempPosition,
	                            0, 0, "movimientolibre",  chicaFrames, true, 0,chicoFrameCounts,true, enemyType);
	            	 enemy.setName("chica");
	            
	            }	            
	            
	            if(f.getName().compareTo("chico") == 0) {
	            	  enemyType = "chico";
		  				 enemy = new Enemy(assets, stage, world, player, contactListener,tempPosition,
		                            0, 0, "movimientolibre",  chicoFrames, true, 1,chicoFrameCounts,false, enemyType);
		            	 enemy.setName("chico");

		            }		            
	            
	            if(f.getName().compareTo("tornillos") == 0) {
	            	  enemyType = "tornillos";
		  				 enemy = new Enemy(assets, stage, world, player, contactListener,tempPosition,
		                            0, 0, "movimientolibre",  tornilloFrames, true, 1,tornilloFrameCounts,false, enemyType);
		            	 enemy.setName("tornillos");

		            }		            
	            
	            if(f.getName().compareTo("cerebro") == 0) {
	            	  enemyType = "cerebro";
		  				 enemy = new Enemy(assets, stage, world, player, contactListener, tempPosition,
		                            0, 0, "movimientolibre",  cerebroFrames, true, 1,cerebroFrameCounts,false, enemyType);
		            	 enemy.setName("cerebro");
		            	 // The random value 1, 2 or 3 maps to a cooldown of 150, 200 or 250; any
		            	 // other value keeps the default of 150. The cacerola branch below does
		            	 // the same for the pan cooldown.
		            	 int valor = enemy.randomInt(1, 3);
		            	 int nuevoValor =150;
		            	 
		            	 	switch (valor) {
		            	    case 1:
		            	        nuevoValor = 150;
		            	        break;
		            	    case 2:
		            	        nuevoValor = 200;
		            	        break;
		            	    case 3:
		            	        nuevoValor = 250;
		            	        break;
		            		}

		            	 	 enemy.setBrainCooldown(nuevoValor);
		            	

		            }		            
	            
	            if(f.getName().compareTo("cacerola") == 0) {
	            	  enemyType = "cacerola";
		  				 enemy = new Enemy(assets, stage, world, player, contactListener,  tempPosition,
		                            0, 0, "movimientolibre",  cacerolaFrames, true, 1,cacerolaFrameCounts,false, enemyType);
		            	 enemy.setName("cacerola");
		            	 int valor = enemy.randomInt(1, 3);
		            	 int nuevoValor =150;	
		            	 
		            	 	switch (valor) {
		            	    case 1:
		            	        nuevoValor = 150;
		            	        break;
		            	    case 2:
		            	        nuevoValor = 200;
		            	        break;
		            	    case 3:
		            	        nuevoValor = 250;
		            	        break;
		            		}
		            	 enemy.setPanCooldown(nuevoValor);
		            } 	 	            
	            
	            
	            if(f.getName().compareTo("momia") == 0) {
	            	  enemyType = "momia";
		  				 enemy = new Enemy(assets, stage, world, player, contactListener,  tempPosition,
		                            0, 0, "movimientolibre",  momiaFrames, true, 1.5f,momiaFrameCounts,false, enemyType);
		            	 enemy.setName("momia");
		            } 	 
	            
	            if(f.getName().compareTo("fantasma") == 0) {
	            	  enemyType = "fantasma";
		  				 enemy = new Enemy(assets, stage, world, player, contactListener,  tempPosition,
		                            0, 0, "movimientolibre",  fantasmaFrames, true, 1.5f,fantasmaFrameCounts,false, enemyType);
		            	 enemy.setName("fantasma");
		            } 		            
		            
		            // The Enemy goes back into enemies, so it can be disabled and turned into a
		            // flyer again later.
		            enemies.add(enemy);
		            stage.addActor(enemy);
	            	removeFlyer = f;
	            	// One flyer per frame: only this one leaves flyers below, so another revived
	            	// one waits for the next frame instead of being converted twice.
	            	break;
            } else {
            	// Any flyer reached here that is not converted has finished cleared. A finished
            	// flag set by updateFlyers earlier in the same frame therefore blocks conversion
            	// for that frame only.
            	f.finished = false;
            }
        }


        if (removeFlyer != null) {
            flyers.remove(removeFlyer);
        }
	    
	  
		
	} 
	
    /**
     * Input is ignored while the player is hurt. The alternate button fires only when the player
     * is not already shooting, and its pressed flag is cleared first so that one press gives one
     * shot and one sound.
     */
    public void handleInput() {
        if (!contactListener.getPlayerHurt()) {
            if (controls.isRightHeld()) player.moveRight();
			if (controls.isLeftHeld()) player.moveLeft();
			if (controls.isJumpPressed()) player.jump();
			if (controls.isJumpAltPressed()) {
				if (!player.shooting) {
					controls.clearJumpAltPressed();
					player.shoot();
					shotSound.play();
				}
			}
        }           
              
    };	
    
	/**
	 * Releases the map, the physics bodies of the player, boss, enemies and coffins, then the
	 * stage, skin, debug renderer and world, in that order so that bodies are destroyed before
	 * their world. It ends by setting exitRequested for render.
	 */
	@Override
    public void dispose() {
       super.dispose();
       controls.dispose();

            mapLoader = null;        
        if (tiledMap != null) tiledMap.dispose();
        if (mapRenderer != null) mapRenderer.dispose();	
 
       if (player != null) player.destroyBody();
       if (boss != null) {
    	   boss.removeBody();
       }
       if (currentPanel != null) currentPanel.removeBody();

       for (Enemy enemy : enemies) {
    	   enemy.destroyBody();
       }
       for (Coffin coffin : coffins) {
    	   coffin.destroy();
       }	           		

        
        if (potion != null) potion.destroy();
        

        // Removal actions are queued just before the stage itself is disposed.
        for (Actor a : stage.getActors()) {
            a.addAction(Actions.removeActor());
        }
        stage.dispose();
        skin.dispose();
        debugRenderer.dispose();
        world.dispose();
        exitRequested = true;
        
        // Only on Android is the current Hud score sent to the game services.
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
	 * The order within a frame matters. Physics steps before stage.act so actors read fresh body
	 * positions, and the map is drawn before the stage so actors appear on top. The two
	 * exitRequested checks follow the calls that may dispose the screen and switch away from it.
	 */
	@Override
	public void render(float dt) {
		super.render(dt);
		elapsedFrames++;
		handleInput();

		stepPhysics();
		
		stage.act();


		// The cast requires the stage camera to be an OrthographicCamera.
		mapRenderer.setView((OrthographicCamera) stage.getCamera());
		mapRenderer.render();
		stage.draw();

		checkEndOfLevel();			
		if (exitRequested) return;

	    keepPlayerInBounds();

	    
		 // While the death sequence plays, enemies are neither converted nor revived, and the boss
		 // is not spawned.
		 if (!player.isDying()) {
			 activateFlyers();
			 updateFlyers();
			 if (exitRequested) return;
			 spawnFromQueue();	
			 spawnBoss();
		 }
		 
		 
		// Projectile cleanup runs on every frame, including while dying.
		removeDeadZombies();

		removeFinishedFlyers();
		
		
		
	}

	
	
	@Override
	public void resize(int width, int height) {
		// Passes the new window size to the stage's viewport.
		stage.getViewport().setScreenSize(width, height);		
	}
	
	@Override
	public void resume() {
       super.resume();
		
	}
	
	/**
	 * Routes input, including the back key, to the stage and starts the level music each time the
	 * screen is shown.
	 */
	@Override
	public void show() {
       super.show();
      Gdx.input.setInputProcessor(stage);
	  Gdx.input.setCatchBackKey(true);
	  levelMusic.play();		
	}

    /**
     * Retira el primer zombi volador alcanzado y, cuando se han liberado todos los zombis,
     * quita al jefe, abre los ataúdes y pasa al siguiente nivel si se agota el tiempo
     * o se han abierto todos los ataúdes.
     */
    public void updateFlyers() {
        ZombieActor removeFlyer = null;
        for (ZombieActor f : flyers) {
            // Each flyer flagged for removal is destroyed and marked finished on every frame. Only
            // the first one that was also hit by a pang loses its body and leaves the stage and
            // list.
            if (f.pendingRemoval) {
            	f.destroy();
            	f.finished=true;
                if (f.hitByPang) {
                	f.removeBody();
                	f.addAction(Actions.removeActor());
                    removeFlyer = f;
                    break;
                }
            }
        }
        if (removeFlyer != null) {
            flyers.remove(removeFlyer);
        }
        
        // groupIndex is a static counter kept by ZombieActor; once it equals requiredKills, the
        // flyer phase of the level is over.
        if(ZombieActor.groupIndex==requiredKills) {
     	     
       		 if (boss != null) {
       			    boss.removeBody();
         		    boss.addAction(Actions.removeActor());
           		    boss = null;
       		        if (calabazaMusic.isPlaying()) calabazaMusic.stop();
    		     }    		
       		 
			spawnCoffins();	  
		
			// The level ends once the frame counter passes levelTimeLimit or openedCoffins reaches
			// requiredKills. Both checks only run after groupIndex has hit requiredKills. The
			// counter was reset to 0 by spawnCoffins, so the 1500 frames (25 s at 60 frames per
			// second) are counted from the moment the coffins appear.
			if (elapsedFrames>levelTimeLimit || openedCoffins == requiredKills ) {
				// levelComplete is checked before switching, so the switch happens only while it
				// is false.
				if (!levelComplete) {
					if (calabazaMusic.isPlaying()) calabazaMusic.stop();
					if (levelMusic.isPlaying()) levelMusic.stop();
		    		// Disposes this screen before switching; render then sees exitRequested and
		    		// returns.
		    		dispose();
		    		if (enemies.size() > 0) enemies.clear();
		    		game.setScreen(new LoadingScreen(game, nextLevelName));
				}

			}
			
		}        
        
    }

    /**
     * Convierte el primer enemigo desactivado en un zombi volador del mismo tipo
     * y vuelve a activar a los demás enemigos.
     */
    public void activateFlyers() {
        // Only the first disabled enemy in list order is converted, using its name to pick the
        // flyer art and 6 and 1.5 as the flyer's fixed arguments. Afterwards every remaining enemy
        // is re-enabled, so if two are disabled on the same frame, the second one is simply
        // enabled again.
        Enemy disabledRemove = null;
        for (Enemy disabledEnemy : enemies) {
            if (disabledEnemy.disabled) {
                // The position is read before destroyBody so the flyer starts at the enemy's last
                // spot.
                Vector2 flyerPosition = disabledEnemy.getBody().getPosition();
                disabledEnemy.destroyBody();
                disabledEnemy.addAction(Actions.removeActor());
                disabledRemove = disabledEnemy;

	            if(disabledEnemy.getName().compareTo("chica") == 0) {
	            	 flyer = new ZombieActor(world, contactListener, flyerPosition, chicaRegion, chicaRegion2, chicaFlyRegion, assets, 6, 1.5f);
	            	 flyer.setName("chica");
	            	
	            }	            
	            
	            if(disabledEnemy.getName().compareTo("chico") == 0) {
		            	 flyer = new ZombieActor(world, contactListener, flyerPosition, chicoRegion, chicoRegion2, chicoFlyRegion, assets, 6, 1.5f);
		            	 flyer.setName("chico");
		            
		            }	          
	            
	            if(disabledEnemy.getName().compareTo("tornillos") == 0) {
		            	 flyer = new ZombieActor(world, contactListener, flyerPosition, tornillosRegion, tornillosRegion2, tornillosFlyRegion, assets, 6, 1.5f);
		            	 flyer.setName("tornillos");
		            
		            }	     
	            
	            if(disabledEnemy.getName().compareTo("cerebro") == 0) {
		            	 flyer = new ZombieActor(world, contactListener, flyerPosition, cerebroRegion, cerebroRegion2, cerebroFlyRegion, assets, 6, 1.5f);
		            	 flyer.setName("cerebro");
		            
		            }	 
	            
	            if(disabledEnemy.getName().compareTo("cacerola") == 0) {
		            	 flyer = new ZombieActor(world, contactListener, flyerPosition, cacerolaRegion, cacerolaRegion2, cacerolaFlyRegion, assets, 6, 1.5f);
		            	 flyer.setName("cacerola");
		            
		            }	            
                
	            if(disabledEnemy.getName().compareTo("momia") == 0) {
	            	 flyer = new ZombieActor(world, contactListener, flyerPosition, momiaRegion, momiaRegion2, momiaFlyRegion, assets, 6, 1.5f);
	            	 flyer.setName("momia");
	            
	            }	 
	            
	            if(disabledEnemy.getName().compareTo("fantasma") == 0) {
	            	 flyer = new ZombieActor(world, contactListener, flyerPosition, fantasmaRegion, fantasmaRegion2, fantasmaFlyRegion, assets, 6, 1.5f);
	            	 flyer.setName("fantasma");
	            
	            }	            
	            
                flyers.add(flyer);
                stage.addActor(flyer);
                break;
            }
        }

        // Quitar de la lista al enemigo convertido en volador.
        if (disabledRemove != null) {
            // Removed after the loop so the list is not changed during iteration.
            enemies.remove(disabledRemove);
        }

        // Reactivar a los zombis que quedan.
        for (Enemy enemy : enemies) {
            enemy.disabled = false;
        }
    }	
	
	
	
	
	  }
