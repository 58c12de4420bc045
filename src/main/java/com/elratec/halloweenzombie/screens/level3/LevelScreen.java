/*
 * Runs one playable level as a libGDX screen. The constructor loads sounds and textures, builds
 * the stage, HUD, Tiled map and Box2D world, then places the player, Platform actors and every
 * enemy named in the map's "crearzombies" layer. Each render reads input, takes one fixed physics
 * step, acts and draws the stage, then moves enemies through shared lists: disabled enemies in
 * zombies become ZombieActor corpses in corpses, revived corpses come back as new enemies, and
 * flagged corpses are destroyed. A Boss appears after BOSS_TIME frames unless the static
 * ZombieActor.groupIndex already equals GOAL. Once it does, coffins go to every recorded spawn
 * point, and the level ends after TIME more frames or GOAL coffin kills, leading to MenuScreen.
 * Losing the last life leads to GameOverScreen, and losing any other life restarts this screen.
 */
package com.elratec.halloweenzombie.screens.level3;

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

/**
 * Extends BaseScreen, whose inherited game field and disposed flag this class reads. All setup
 * happens in the constructor, so show only starts input and music.
 */
public class LevelScreen extends BaseScreen{
	/**
	 * Created in createPlayer and passed to every Enemy, Platform and Boss built afterwards, so it
	 * must exist before any of them.
	 */
	public Player player ;

    /**
     * Corpse sprites. Each kind has a 128-pixel-wide region, a 256-pixel-wide region starting at
     * the same corner, and one more region, handed to ZombieActor in that order by
     * convertDeadZombie.
     */
    private TextureRegion chicoRegion,chicoWideRegion,chicoAltRegion,chicaNarrowRegion,chicaWideRegion,chicaAltRegion;
	private TextureRegion tornilloRegion,tornilloWideRegion, tornilloAltRegion,cerebroRegion,cerebroWideRegion,cerebroAltRegion;
	private TextureRegion cacerolaRegion,cacerolaWideRegion,cacerolaAltRegion,momiaRegion,momiaWideRegion,momiaNarrowRegion;
	private TextureRegion fantasmaRegion,fantasmaWideRegion,ghostRegion,shotRegion,coffinRegion,coffinOpenRegion;
	
	private ZombieGame zombieGame;
    private Texture sheet1, sheet2,sheet3,sheet3bis,ghostSheet,ninjaSheet;
    
    /**
     * Field initializers run after super(game) returns, so this reads the game field held by
     * BaseScreen. Every asset below comes from this one shared manager.
     */
    private final AssetManager assets = game.getAssets();

    /**
     * Live Enemy actors. spawnZombie and respawnCorpses add to it, convertDeadZombie removes from
     * it, and clampBodies and dispose walk it.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * Corpses waiting to be revived by respawnCorpses or removed by checkLevelGoal.
     */
    private LinkedList<ZombieActor> corpses = new LinkedList<ZombieActor>();
    /**
     * One entry per enemy placed from the map, in creation order; placeCoffins puts one coffin at
     * each.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    /**
     * Coffins still in play; updateCoffins drops one each time a coffin dies.
     */
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    /**
     * Scratch reference reused by spawnZombie and respawnCorpses for the enemy being built.
     */
    private Enemy currentZombie;
    private ZombieActor corpseActor;
    /**
     * Unspent frame time for stepPhysics, in seconds.
     */
    private float accumulator = 0;
    /**
     * Filled by the add methods and reused when corpses revive, so revived enemies share the same
     * regions as the originals.
     */
    private TextureRegion [] chicoFrames=new TextureRegion[2];
    private TextureRegion [] chicaFrames=new TextureRegion[2];
    private TextureRegion [] tornilloFrames=new TextureRegion[2];
    private TextureRegion [] cerebroFrames=new TextureRegion[5];
    private TextureRegion [] cacerolaFrames=new TextureRegion[5];
    private TextureRegion [] momiaFrames=new TextureRegion[4];
    private TextureRegion [] fantasmaFrames=new TextureRegion[2];
    private TextureRegion [] platformRegions;
    /**
     * Passed to each Enemy of a kind. The lengths differ by kind, and chica enemies use
     * chicoHealth.
     */
    private int [] chicoHealth=new int[2];
    private int [] tornilloHealth=new int[2];
    private int [] cerebroHealth=new int[3];
    private int [] cacerolaHealth=new int[3];
    private int [] momiaHealth=new int[4];
    private int [] fantasmaHealth=new int[2];
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer; 
    private TmxMapLoader mapLoader;
    private Matrix4 mapTransform;
	private Hud controls;
	public Stage stage;
	private Sound shotSound;
	Music levelMusic;
	private Music calabazaMusic;
    private CollisionListener contactHandler;
    private World world;
    private Box2DDebugRenderer debugRenderer;
	Skin skin;
	boolean levelEnded=false;
	private Vector2 spawnPosition;
	public Boss boss=null;
	/**
	 * Never reset once true, so at most one boss is spawned per screen, even after checkLevelGoal
	 * removes it.
	 */
	private boolean bossSpawned=false;
	private boolean cleared=false;
	/**
	 * Counted in frames, not seconds: at 60 frames per second, 3450 frames is 57.5 seconds of
	 * play.
	 */
	private final int BOSS_TIME=3450;
	/**
	 * Target for ZombieActor.groupIndex and also for kills in checkLevelGoal.
	 */
	private final int GOAL=8;
	private final float MIN_SPEED=6.0f;
    private final float SPEED_FAST=1.5f;
    /**
     * Player spawn point in world units, used by createPlayer.
     */
    private final float PLAYER_START_X=0.7f,PLAYER_START_Y=1.7f;
    private final String LEVEL_NAME="35 4-4";
    private final String LEVEL_FILE="gfx/tmx/level35/level35_4.tmx";
    /**
     * Stored as progress in checkLevelGoal when the saved score is not already higher.
     */
    private final int LEVEL_NUMBER=35;
    /**
     * Passed to MenuScreen as the next level key.
     */
    private final String LEVEL_GOAL="level36_1";
    /**
     * Bundle key for the text MenuScreen shows after this level.
     */
    private final String HISTORY_TEXT="historialevel36";
    /**
     * Given to each coffin both as a constructor argument and as its actor name.
     */
    private final String COFFIN_NAME="ataud";

    //timer
    private final int TIME=1500;
    /**
     * Incremented once per render. It is compared with BOSS_TIME, then reset by placeCoffins and
     * compared with TIME.
     */
    private int frameCount=0;
    /**
     * Counts dead coffins; only updateCoffins increments it.
     */
    private int kills=0;
    
    /**
     * Becomes non-null once placeCoffins has created a coffin, which stops it placing more.
     * updateCoffins declares a local with the same name.
     */
    private Coffin coffin=null;
    private MovingPlatform overlay=null;
    /**
     * Name of the last kind revived by respawnCorpses, passed to the Enemy constructor.
     */
    private String spawnName="";
    I18NBundle bundle;
    /**
     * Cooldowns for the next cerebro or cacerola built by spawnZombie. Each add method sets them
     * just before its spawnZombie call.
     */
    private int cerebroPoints=0,cacerolaPoints=0;
    
    private com.elratec.halloweenzombie.actor.Hud eff;
    
    public LevelScreen(ZombieGame game) {
        super(game);
        this.zombieGame = game;

            // Continuous rendering makes render run every frame rather than only on events.
            Gdx.graphics.setContinuousRendering(true);
            Gdx.graphics.requestRendering();
            // groupIndex is static, so it carries over from an earlier screen. It is reset here
            // before checkLevelGoal and spawnBoss compare it with GOAL.
            ZombieActor.groupIndex=0;
                // Order matters. loadTextures provides ninjaSheet for the Hud. createStage must
                // precede createWorld, which uses the stage and its camera. createWorld must
                // precede createPlayer, which needs world, contactHandler and controls. Platforms
                // and enemies take the player as a target.
                loadSounds();
                loadTextures();
                createStage();
                createWorld();
                createPlayer();
                addPlatforms();
    		    //zombie
    	        addAllZombies();
    	        // Map collision bodies are built last, after every actor exists.
    	        loadLevelAssets();
    }
    private void addGhosts(){

		  // Both ghost variants share fantasmaHealth and fantasmaFrames, and ghosts revived by
		  // respawnCorpses reuse them too.
		  fantasmaHealth[0]=7;
	      fantasmaHealth[1]=7;
  	    TextureRegion region1 = new TextureRegion(ghostSheet, 0, 0, 1024,182);
  	    TextureRegion region2 = new TextureRegion(ghostSheet, 0,182, 1024, 188);
           //frame container

  	      fantasmaFrames[0]=region1;
  	      fantasmaFrames[1]=region2;
  	      
  		//zombie
          for(MapObject object:tiledMap.getLayers().get("crearzombies").getObjects())
  	         {

  		 		// The object name picks the variant; objects with any other name are ignored by
  		 		// this method.
  		 		if(object.getName().equals("zombiefantasma1"))
  			 	{
  		     		 // Map coordinates are in pixels. Adding the offsets and dividing by
  		     		 // pixelsPerUnit gives the spawn point in world units.
  		     		 float x = ((Float) object.getProperties().get("x")+14.0f)/ZombieGame.pixelsPerUnit;
  		        	 float y = ((Float) object.getProperties().get("y")+5.0f)/ZombieGame.pixelsPerUnit;
  		        	 spawnPosition = new Vector2(x,y);
  		        	      
  		        	 // This ghost gets startX x-5.12, finalX x and the negated SPEED_FAST. The
  		        	 // parameter named startY carries the speed in every spawnZombie call.
  		        	 spawnZombie(world, player, contactHandler,spawnPosition,false,x-5.12f,x,"derecha",fantasmaFrames,false,"fantasma",-SPEED_FAST,fantasmaHealth,false);
  		       	 	 // Recorded so placeCoffins later puts a coffin here.
  		       	 	 spawnPoints.add(spawnPosition);
  			 	 }
  		 		if(object.getName().equals("zombiefantasma2"))
   			 	{
   		     		 float x = ((Float) object.getProperties().get("x")+14.0f)/ZombieGame.pixelsPerUnit;
   		        	 float y = ((Float) object.getProperties().get("y")+5.0f)/ZombieGame.pixelsPerUnit;
   		        	 spawnPosition = new Vector2(x,y);
   		        	   	        	      
   		        	 // Unlike the first ghost, startX is the fixed 0.7 rather than an offset from
   		        	 // x, and the speed is positive.
   		        	 spawnZombie(world, player, contactHandler,spawnPosition,false,0.7f,x,"movimientocircularderecha",fantasmaFrames,false,"fantasma",SPEED_FAST,fantasmaHealth,false);
   		       	 	 spawnPoints.add(spawnPosition);
   			 	 }

  	         }   	     
  }
	  
        private void removeFinishedEffects(){
        	  for (Actor actor : stage.getActors()) {
        		  if (actor instanceof ProjectileActor && ((ProjectileActor)actor).isHit()) {
        			  ((ProjectileActor)actor).destroy();
        			  // Actions.removeActor defers the removal until the stage next acts, so the
        			  // actor array is not changed while this loop walks it. By the next call
        			  // stage.act has already removed the actor, so destroy runs once per hit
        			  // effect.
        			  actor.addAction(Actions.removeActor());
        			
        		  }
        	  }
          }
      private void addCacerolas(){

  	  	  // These arrays are shared by both variants and by cacerolas revived in respawnCorpses.
  	  	  cacerolaHealth[0]=6;
  	      cacerolaHealth[1]=14;
  	      cacerolaHealth[2]=8;
  		  TextureRegion region1 = new TextureRegion(sheet3, 0, 0, 1024, 171);
  	   	  TextureRegion region2 = new TextureRegion(sheet3, 0, 171, 1024, 73);

  	   	  TextureRegion region3 = new TextureRegion(sheet3, 0, 244, 1024, 128);
  	      TextureRegion region4 = new TextureRegion(sheet3, 512, 762, 178, 128);
  	      TextureRegion region5 = new TextureRegion(sheet3, 690, 762, 114, 128);

            //frame container
  	      cacerolaFrames[0]=region1;
  	      cacerolaFrames[1]=region2;
  	      cacerolaFrames[2]=region3;
  	      cacerolaFrames[3]=region4;
  	      cacerolaFrames[4]=region5;

  		  //zombie
           for(MapObject object:tiledMap.getLayers().get("crearzombies").getObjects())
  	         {

  		 		if(object.getName().equals("zombiecacerola1"))
  			 	{
  		     		 float x = ((Float) object.getProperties().get("x")+14.0f)/ZombieGame.pixelsPerUnit;
  		        	 float y = ((Float) object.getProperties().get("y")+6.0f)/ZombieGame.pixelsPerUnit;
  		        	 spawnPosition = new Vector2(x,y);

  		        	 // Read by spawnZombie as the pan cooldown: 150 for this variant, 250 for the
  		        	 // second.
  		        	 cacerolaPoints=150;
  		        	 // Range x-0.64 to x with the negated speed.
  		        	 spawnZombie(world, player, contactHandler,spawnPosition,true,x-0.64f,x,"izquierda",cacerolaFrames,false,"cacerola",-SPEED_FAST,cacerolaHealth,false);
  		       	 	 spawnPoints.add(spawnPosition);
  			 	 }
  		 		if(object.getName().equals("zombiecacerola2"))
  			 	{
  		     		 float x = ((Float) object.getProperties().get("x")+14.0f)/ZombieGame.pixelsPerUnit;
  		        	 float y = ((Float) object.getProperties().get("y")+6.0f)/ZombieGame.pixelsPerUnit;
  		        	 spawnPosition = new Vector2(x,y);

  		        	 cacerolaPoints=250;
  		        	 // startX is the fixed 0.6 while finalX is the spawn x.
  		        	 spawnZombie(world, player, contactHandler,spawnPosition,false,0.6f,x,"izquierda",cacerolaFrames,false,"cacerola",SPEED_FAST,cacerolaHealth,false);
  		       	 	 spawnPoints.add(spawnPosition);
  			 	 }

  	         }
  	     
        }
      private void removeFinishedHazards(){
    	  for (Actor actor : stage.getActors()) {
    		  if (actor instanceof Projectile && ((Projectile)actor).checkBounds()) {
    			  ((Projectile)actor).removeBody();
    			  // Same deferred removal as removeFinishedEffects, applied to Projectile actors
    			  // whose checkBounds returns true; the body is removed at once.
    			  actor.addAction(Actions.removeActor());
    			
    		  }
    	  }
       	
           }
      private void spawnBoss()     
      {
		// All four conditions must hold: no boss yet on this screen, more than BOSS_TIME frames
		// elapsed, the group goal not yet reached, and this boss not already on the stage.
		if (bossSpawned == false && frameCount>BOSS_TIME &&  ZombieActor.groupIndex!=GOAL&& !stage.getActors().contains(boss,true))
		{
			// Starts a tenth of the level width from the left, at a height of 7.8 world units.
			Vector2 startPoint = new Vector2(ZombieGame.widthUnit / 10, 7.8f);
			boss = new Boss(world, contactHandler, startPoint, shotRegion, assets, player);
			stage.addActor(boss);
			bossSpawned = true;

			// Looping boss music; checkLevelGoal, checkPlayerDeath and releaseAudio stop it.
			calabazaMusic.play();
		}
    	  
      }
      private void addPlatforms(){
          //platforms
	        for(MapObject object:tiledMap.getLayers().get("crearmuelles").getObjects())
	         {                                      
            	 // Every object named muelle1 gets its own Platform; other objects in the layer
            	 // are ignored.
            	 if(object.getName().equals("muelle1")) {
            		 
            		 // x gets an 18-pixel offset and y none before conversion to world units.
            		 float x = ((Float) object.getProperties().get("x")+18.0f)/ZombieGame.pixelsPerUnit;
                	 float y = ((Float) object.getProperties().get("y"))/ZombieGame.pixelsPerUnit;
            		 Vector2 spawnPos=new Vector2(x, y);
            		 // Two 48 by 64 regions side by side on ninjaSheet, passed as the plain and
            		 // covered looks.
            		 TextureRegion platformRegion = new TextureRegion(ninjaSheet, 512,448, 48, 64);
                	 TextureRegion coveredPlatRegion = new TextureRegion(ninjaSheet, 560,448, 48, 64);
            		 // Needs the player, so createPlayer must run first.
            		 Platform platform=new Platform(assets, world, contactHandler, spawnPos, platformRegion, coveredPlatRegion, player, 7.8f);
                     stage.addActor(platform);
                    
            	 }
           }
      }
  	  
	  final void releaseAudio(){
		  // Unloading makes isLoaded false for this file, so the next LevelScreen's loadSounds
		  // loads it again. level.ogg stays loaded and is reused.
		  assets.unload("sounds/music/calabaza.ogg");
		  
		  if (levelMusic.isPlaying()) {
			  levelMusic.stop();
		  }
		  if (calabazaMusic.isPlaying()) {
			  calabazaMusic.stop();
		  }
	  }
      private void addCerebros(){
    
    	  cerebroHealth[0]=6;
   	      cerebroHealth[1]=12;
   	      cerebroHealth[2]=8;
    	  TextureRegion region1 = new TextureRegion(sheet2, 0, 256, 1024, 171);
    	  TextureRegion region2 = new TextureRegion(sheet2, 0, 427, 1024, 85);

    	  TextureRegion region3 = new TextureRegion(sheet2, 0, 512, 1024, 128);
    	  TextureRegion region4 = new TextureRegion(sheet2, 512, 640, 150, 128);
    	  TextureRegion region5 = new TextureRegion(sheet2, 672, 640, 114, 128);

             //frame container
    	      cerebroFrames[0]=region1;
    	      cerebroFrames[1]=region2;
    	      cerebroFrames[2]=region3;
    	      cerebroFrames[3]=region4;
    	      cerebroFrames[4]=region5;
    	
    	  //zombie
    	         for(MapObject object:tiledMap.getLayers().get("crearzombies").getObjects())
    	         {

    	     		if(object.getName().equals("zombiecerebro1"))
    	     	 	{
 			     		 float x = ((Float) object.getProperties().get("x")+14.0f)/ZombieGame.pixelsPerUnit;
 			        	 float y = ((Float) object.getProperties().get("y")+6.0f)/ZombieGame.pixelsPerUnit;
 			        	 spawnPosition = new Vector2(x,y);

 			        	 // Read by spawnZombie as the brain cooldown: 150 for this variant, 250
 			        	 // for the second.
 			        	 cerebroPoints=150;
 						 // startX and finalX are both 0 for this variant.
 						 spawnZombie(world, player, contactHandler,spawnPosition,false,0,0,"izquierda",cerebroFrames,false,"cerebro",SPEED_FAST,cerebroHealth,false);
 			       	 	 spawnPoints.add(spawnPosition);
     	     	 	 }
     	     		if(object.getName().equals("zombiecerebro2"))
     	    	 	{
     		     		 float x = ((Float) object.getProperties().get("x")+16.0f)/ZombieGame.pixelsPerUnit;
     		        	 float y = ((Float) object.getProperties().get("y")+6.0f)/ZombieGame.pixelsPerUnit;
     		        	 spawnPosition = new Vector2(x,y);

     		        	 cerebroPoints=250;
     		        	 // The second variant uses a 16-pixel x offset and startX 7.36.
     		        	 spawnZombie(world, player, contactHandler,spawnPosition,true,7.36f,x,"derecha",cerebroFrames,false,"cerebro",SPEED_FAST,cerebroHealth,false);
     		       	 	 spawnPoints.add(spawnPosition);
         	     	 	 }
    	       	 
    	         }
      }
      private void placeCoffins() {

    	  // coffin is assigned inside the loop, so after one pass it holds the last coffin created
    	  // and later calls skip placement. With no spawn points it stays null, and frameCount is
    	  // reset on every call.
    	  if (coffin == null) {
    		  // TIME in checkLevelGoal is measured from this reset: 1500 frames, or 25 seconds at
    		  // 60 frames per second.
    		  frameCount=0;
    		  for(Vector2 spawnPos:spawnPoints)
    		  {
    		  coffin=new Coffin(COFFIN_NAME,world,spawnPos,coffinRegion,coffinOpenRegion,assets);
    		  coffin.setName(COFFIN_NAME);
    		  coffins.add(coffin);
    		  stage.addActor(coffin);
    		  
    	   	  }
    	      
    	  }
    	  // Runs on every call, including the one that places the coffins.
    	  updateCoffins();
      }
      private void addAllZombies()
      {
    	  // addChicos must run before addChicas, because chica enemies are built with chicoHealth
    	  // and only addChicos fills it.
    	  addChicos();
    	  addChicas();
    	  addTornillos();
    	  addCerebros();
    	  addCacerolas();
    	  addMomias();
    	  addGhosts();
      }
      private void loadLevelAssets()
      {
    	  // initShapes and disposeShapes bracket all body creation. Each call passes the same tag
    	  // twice, and only the stops layer passes true as the last argument.
    	  MapPhysics.initShapes();
    	//carga mapas de fisicas
          MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag,false);
          MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag,false);  
          MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag,false);
          MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag,false);
          MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag,false);
          MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag,true);
          MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag,false);
          MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag,false);
          MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag,false);
          MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag,false);
          MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ghostStopTag, ZombieGame.ghostStopTag,false);  

          // The ground tag gets polyline bodies in addition to its rectangles.
          MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.groundTag,ZombieGame.groundTag,false);

          MapPhysics.disposeShapes();
      }
    private void addChicos(){

	  // Also used by every chica enemy, including revived ones.
	  chicoHealth[0]=15;
      chicoHealth[1]=10;
  	  TextureRegion region1 = new TextureRegion(sheet1, 0, 0, 1024, 82);
  	  TextureRegion region2 = new TextureRegion(sheet1, 0, 82, 1024, 124);

            //frame container
  	      chicoFrames[0]=region1;
  	      chicoFrames[1]=region2;
  	     
  	     	//zombie
          for(MapObject object:tiledMap.getLayers().get("crearzombies").getObjects())
  	         {

  		 		if(object.getName().equals("zombiechico1"))
  			 	{
  		     		 float x = ((Float) object.getProperties().get("x")+14.0f)/ZombieGame.pixelsPerUnit;
  		        	 float y = ((Float) object.getProperties().get("y")+5.0f)/ZombieGame.pixelsPerUnit;
  		        	 spawnPosition = new Vector2(x,y);
  		        	     
  		        	 // The range runs from x to x+0.64.
  		        	 spawnZombie(world, player, contactHandler,spawnPosition,false,x,x+0.64f,"izquierda",chicoFrames,false,"chico",SPEED_FAST,chicoHealth,false);
  		       	 	 spawnPoints.add(spawnPosition);
  			 	 }
  		 		if(object.getName().equals("zombiechico2"))
   			 	{
   		     		 // The second variant uses 16-pixel offsets on both axes, range x-0.64 to x
   		     		 // and the negated speed.
   		     		 float x = ((Float) object.getProperties().get("x")+16.0f)/ZombieGame.pixelsPerUnit;
   		        	 float y = ((Float) object.getProperties().get("y")+16.0f)/ZombieGame.pixelsPerUnit;
   		        	 spawnPosition = new Vector2(x,y);
   		        	      
   		        	 spawnZombie(world, player, contactHandler,spawnPosition,true,x-0.64f,x,"derecha",chicoFrames,false,"chico",-SPEED_FAST,chicoHealth,false);
   		       	 	 spawnPoints.add(spawnPosition);
   			 	 }

  	         }
    } 
    private void addTornillos(){

	  	  tornilloHealth[0]=6;
	      tornilloHealth[1]=12;
     
  	  TextureRegion region1 = new TextureRegion(sheet2, 0, 0, 1024, 171);
  	  TextureRegion region2 = new TextureRegion(sheet2, 0, 171, 1024, 85);

            //frame container
  	      tornilloFrames[0]=region1;
  	      tornilloFrames[1]=region2;
  	  //zombie
           for(MapObject object:tiledMap.getLayers().get("crearzombies").getObjects())
          {

      		// Both variants spawn with startX and finalX at 0 and differ only in their pixel
      		// offsets.
      		if(object.getName().equals("zombietornillos1"))
      	 	{
		     		 float x = ((Float) object.getProperties().get("x")+14.0f)/ZombieGame.pixelsPerUnit;
		        	 float y = ((Float) object.getProperties().get("y")+5.0f)/ZombieGame.pixelsPerUnit;
		        	 spawnPosition = new Vector2(x,y);
		        	  
		        	 spawnZombie(world, player, contactHandler,spawnPosition,false,0,0,"izquierda",tornilloFrames,false,"tornillos",SPEED_FAST,tornilloHealth,false);
		       	 	 spawnPoints.add(spawnPosition);
       	 	 }
       		if(object.getName().equals("zombietornillos2"))
   		 	{
		     		 float x = ((Float) object.getProperties().get("x")+16.0f)/ZombieGame.pixelsPerUnit;
		        	 // Only 1 pixel of vertical offset here, against 5 for the first variant.
		        	 float y = ((Float) object.getProperties().get("y")+1.0f)/ZombieGame.pixelsPerUnit;
		        	 spawnPosition = new Vector2(x,y);
		        	 
		        	 spawnZombie(world, player, contactHandler,spawnPosition,false,0,0,"izquierda",tornilloFrames,false,"tornillos",SPEED_FAST,tornilloHealth,false);
		       	 	 spawnPoints.add(spawnPosition);
		 	 }

          }
    } 
	/**
	 * Builds one Enemy and names it. It applies a cooldown to cerebro and cacerola from the
	 * matching points field, then registers the enemy in zombies and on the stage.
	 */
	private void spawnZombie(World world, Player player,CollisionListener contactHandler,Vector2 spawnPosition,boolean state,float startX,float finalX,String moveType, TextureRegion[] zombieFrames,boolean disposable,String name,float startY,int [] health,boolean override){

        // Arguments are reordered for Enemy: startY comes after disposable, name goes last, and
        // state is not passed.
        currentZombie = new Enemy(assets, stage, world, player, contactHandler, spawnPosition, startX,finalX, moveType, zombieFrames, disposable,startY,health,override,name);
        currentZombie.setName(name);
        // cerebroPoints and cacerolaPoints hold whatever the last add method set, so they must be
        // set before this call.
        if (name.equals("cerebro")) {
          	 currentZombie.setBrainCooldown(cerebroPoints); 
        }
        if (name.equals("cacerola")) {
          	 currentZombie.setPanCooldown(cacerolaPoints); 
        }
        
        zombies.add(currentZombie);
        stage.addActor(currentZombie);
	}

	// fixed 1/60 s physics step, at most one per frame
	private void stepPhysics(){
 	   float frameTime = Gdx.graphics.getDeltaTime();
       // Capping at 0.25 s keeps one long stall from piling up time.
       accumulator += Math.min(frameTime, 0.25f);
       // Only one step per frame. At 30 frames per second each frame adds about 0.033 s and
       // removes 0.0167 s, so the remainder grows while the world still advances 1/60 s per frame.
       if (accumulator >= 1/60f) {
           accumulator -= 1/60f;
           // 6 velocity and 2 position iterations per step.
           world.step(1/60f, 6, 2);
       }
   }

    private void createPlayer() {

    	       player = null;
    		   TextureRegion region1 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
    		   TextureRegion region2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
     	       TextureRegion region3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
     	       TextureRegion region4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
     	       TextureRegion region5 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);

     	       TextureRegion pegador = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
               // shotRegion and both coffin regions are set here, so spawnBoss and placeCoffins
               // depend on createPlayer having run.
               shotRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
               
               coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
               coffinOpenRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
               platformRegions = new TextureRegion[7];
            
                platformRegions[0] = region4;
                platformRegions[1] = region1;
                platformRegions[2] = region2;
                platformRegions[3] = region3;
                platformRegions[4] = pegador;
                platformRegions[6] = region5;
               
               Vector2 spawnPosition=new Vector2(PLAYER_START_X,PLAYER_START_Y);
               // Needs world and contactHandler from createWorld, and controls from the Hud built
               // there.
               player = new Player(world, contactHandler, stage, platformRegions, spawnPosition, true, controls,false,assets);
               stage.addActor(player);
    }
    
	private void createWorld() {
		// Built first because Player takes it as its controls. It receives the stage, the level
		// name and the score from Hud.loadScore.
		controls=new Hud(stage,assets,LEVEL_NAME,Hud.loadScore(),ninjaSheet);
        //Set the tiled map file for the LibGDX tiling map API to use.
        mapLoader = new TmxMapLoader();
        // Loads synchronously from LEVEL_FILE; the add methods read its object layers by name.
        tiledMap = mapLoader.load(LEVEL_FILE);
        //create a map renderer object to display the tiled map on the screen
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        //Game camera matrix
        mapTransform = new Matrix4(stage.getCamera().combined);
        // A copy of the stage camera matrix, scaled from world units to pixels.
        mapTransform.scale(ZombieGame.pixelsPerUnit,ZombieGame.pixelsPerUnit, 1);
		debugRenderer = new Box2DDebugRenderer();
		// This debug renderer draws static shapes in red.
		debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        //world physics
     world = new World(new Vector2(0, -10), true);  
    
     //collision handler
     contactHandler=new CollisionListener();
     // Bodies created later report contacts to this listener. Its getPlayerHurt blocks input and
     // triggers the death handling.
     world.setContactListener(contactHandler);
        }    

    private void addChicas(){

        // No health array is set here; both variants reuse chicoHealth.
        TextureRegion region1 = new TextureRegion(sheet1, 0, 206, 1024, 71);
        TextureRegion region2 = new TextureRegion(sheet1, 0, 277, 1024, 128);

                //frame container
        chicaFrames[0]=region1;
        chicaFrames[1]=region2;
        
      	 for(MapObject object:tiledMap.getLayers().get("crearzombies").getObjects())
    	 {

    		if(object.getName().equals("zombiechica1"))
    	 	{
	     		 float x = ((Float) object.getProperties().get("x")+14.0f)/ZombieGame.pixelsPerUnit;
	        	 float y = ((Float) object.getProperties().get("y")+5.0f)/ZombieGame.pixelsPerUnit;
	        	 spawnPosition = new Vector2(x,y);
	        	 // startX is the fixed 0.6 and finalX the spawn x.
	        	 spawnZombie(world, player, contactHandler,spawnPosition,false,0.6f,x,"izquierda",chicaFrames,false,"chica",SPEED_FAST,chicoHealth,false);
	        	 spawnPoints.add(spawnPosition);
    	 	 }

    		if(object.getName().equals("zombiechica2"))
    	 	{
		     		 float x = ((Float) object.getProperties().get("x")+16.0f)/ZombieGame.pixelsPerUnit;
		        	 float y = ((Float) object.getProperties().get("y")+1.0f)/ZombieGame.pixelsPerUnit;
		        	 spawnPosition = new Vector2(x,y);
		 			 // Uses startX 7.36 and finalX x, with 16 and 1 pixel offsets.
		 			 spawnZombie(world, player, contactHandler,spawnPosition,true,7.36f,x,"derecha",chicaFrames,false,"chica",SPEED_FAST,chicoHealth,false);
		        	 spawnPoints.add(spawnPosition);
    	 	 }

	         }
    }
    private void addMomias()
    {
  		  momiaHealth[0]=6;
  	      momiaHealth[1]=14;
  	      momiaHealth[2]=8;
  	      momiaHealth[3]=8;
  	      // momiaFrames mixes sheets: the third frame comes from sheet3bis, the others from
  	      // sheet3.
  	      TextureRegion region1 = new TextureRegion(sheet3,0, 372, 1024, 171);
  	      TextureRegion region2 = new TextureRegion(sheet3,0, 543, 1024, 73);
  	      TextureRegion region3 = new TextureRegion(sheet3bis,0, 0, 1024, 128);
  	      TextureRegion region4 = new TextureRegion(sheet3,0, 616, 1024, 128);

  	      momiaFrames[0]=region1;
  	      momiaFrames[1]=region2;
  	      momiaFrames[2]=region3;
  	      momiaFrames[3]=region4;

  		  //zombie
           for(MapObject object:tiledMap.getLayers().get("crearzombies").getObjects())
  	         {
  		 		if(object.getName().equals("zombiemomia1"))
  			 	{
  		     		 float x = ((Float) object.getProperties().get("x")+14.0f)/ZombieGame.pixelsPerUnit;
  		        	 float y = ((Float) object.getProperties().get("y")+6.0f)/ZombieGame.pixelsPerUnit;
  		        	 spawnPosition = new Vector2(x,y);
  		        	    
  		        	 // The first variant gets range x to x+0.64; the second gets 0 for both ends.
  		        	 spawnZombie(world, player, contactHandler,spawnPosition,true,x,x+0.64f,"izquierda",momiaFrames,false,"momia",SPEED_FAST,momiaHealth,false);
  		       	 	 spawnPoints.add(spawnPosition);
  			 	 }
  		 		if(object.getName().equals("zombiemomia2"))
  			 	{
  		     		 float x = ((Float) object.getProperties().get("x")+14.0f)/ZombieGame.pixelsPerUnit;
  		        	 float y = ((Float) object.getProperties().get("y")+6.0f)/ZombieGame.pixelsPerUnit;
  		        	 spawnPosition = new Vector2(x,y);
  		        	    
  		        	 spawnZombie(world, player, contactHandler,spawnPosition,true,0,0,"izquierda",momiaFrames,false,"momia",SPEED_FAST,momiaHealth,false);
  		       	 	 spawnPoints.add(spawnPosition);
  			 	 }

  	         }
    }
    // keeps the player inside the map horizontally and returns fallen bodies to the top
    private void clampBodies(){
    	Vector2 zero = Vector2.Zero;
    	// Below 1.4 world units the player is lifted to 8.5 and given a slow fall of 0.6 units per
    	// second, keeping its horizontal speed.
    	if(player.getBodyY()<1.4f)
    	{
    		Vector2 loc=player.getBody().getPosition();
    		loc.y=8.5f;
    		player.getBody().setTransform(loc.x,loc.y,0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
    	}
    	// Leaving the left edge wraps to x 8.0 and going past 8.0 wraps to x 0, so the player
    	// reappears on the opposite side.
    	if(player.getBodyX()<0)
    	{
    		Vector2 loc=player.getBody().getPosition();
    		loc.x=8.0f;
    		player.getBody().setTransform(loc.x,loc.y,0);
    	    player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
    	}
    	if(player.getBodyX()>8.0)
    	{
    		Vector2 loc=player.getBody().getPosition();
    		loc.x=0.0f;
    		player.getBody().setTransform(loc.x,loc.y,0);
    	    player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
    	}
    	// Ghosts are exempt. Any other enemy below 1.4 is lifted to 8.5 and falls at SPEED_FAST.
    	for(Enemy zombie:zombies)
    	{
    		Vector2 loc=zombie.getBody().getPosition();
    		//todos los enemigos terrestres
    		if(loc.y<1.4f && zombie.getName().compareTo("fantasma")!=0)
    		{
    			loc.y=8.5f;
    			zombie.getBody().setTransform(loc.x,loc.y,0);
    			zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -SPEED_FAST);
    			// Returns after the first enemy moved, so at most one enemy is lifted per frame. A
    			// second fallen enemy waits for the next render.
    			return;
    		}
    	}
    }
    private void loadSounds(){
        // Each file loads synchronously only when absent, so a screen restarted by
        // checkPlayerDeath reuses what is still loaded.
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
        // Both tracks loop; show starts levelMusic and spawnBoss starts calabazaMusic.
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }
    private void loadTextures(){
        // AssetManager.get throws when an asset is not loaded, so these sheets and the bundle must
        // be loaded before this screen is built.
        sheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        sheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        sheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        sheet3bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        ghostSheet = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        // Linear filtering smooths the sprites when the stretched viewport scales them.
        sheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ghostSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet3bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);
        // Each narrow and wide pair shares a top-left corner; the wide one is 256 pixels across
        // instead of 128.
        chicaNarrowRegion = new TextureRegion(sheet1, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(sheet1, 0, 533, 256, 128);
        chicoRegion = new TextureRegion(sheet1, 0, 405, 128, 128);
        chicoWideRegion = new TextureRegion(sheet1, 0, 405, 256, 128);
        tornilloRegion = new TextureRegion(sheet2, 0, 640, 128, 128);
        tornilloWideRegion = new TextureRegion(sheet2, 0, 640, 256, 128);
        cerebroRegion = new TextureRegion(sheet2, 256, 640, 128, 128);
        cerebroWideRegion = new TextureRegion(sheet2, 256, 640, 256, 128);
        cacerolaRegion = new TextureRegion(sheet3, 0, 762, 128, 128);
        cacerolaWideRegion = new TextureRegion(sheet3, 0, 762, 256, 128);
        momiaNarrowRegion = new TextureRegion(sheet3, 256, 762, 128, 128);
        momiaWideRegion = new TextureRegion(sheet3, 256, 762, 256, 128);
        fantasmaRegion = new TextureRegion(ghostSheet, 0, 785, 128, 128);
        fantasmaWideRegion = new TextureRegion(ghostSheet, 0, 785, 256, 128);
        chicoAltRegion = new TextureRegion(sheet1, 0, 661, 128, 128);
        chicaAltRegion = new TextureRegion(sheet1, 128, 661, 128, 128);
        tornilloAltRegion = new TextureRegion(sheet2, 0, 768, 128, 128);
        cerebroAltRegion = new TextureRegion(sheet2, 128, 768, 128, 128);
        cacerolaAltRegion = new TextureRegion(sheet3, 0, 890, 128, 128);
        momiaRegion = new TextureRegion(sheet3, 128, 890, 128, 128);
        ghostRegion = new TextureRegion(ghostSheet, 512, 785, 128, 128);
    }
    private void createStage() {
        // Loaded here and disposed in dispose.
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // A fixed virtual size of 800 by 928 that StretchViewport stretches to the window,
        // ignoring aspect ratio.
        stage = new PlayExitStage(this, new StretchViewport(800, 928));
    }
   
    public void updateCoffins()
     {
 	   {
             // The local coffin shadows the field used by placeCoffins, so this method never
             // changes that field.
             Iterator<Coffin> it = coffins.iterator();
             Coffin coffin;
             while (true) {
                 if (!it.hasNext()) {
                     coffin = null;
                     break;
                 }
                 coffin = it.next();

                 // Coffins not hit are skipped. Hit ones are launched and marked caught on every
                 // call until they die.
                 if (!coffin.hit) {
                     continue;
                 }

                 coffin.launch();
                 coffin.caught=true;
                 // Only the first dead coffin is removed per call. The break ends the iteration,
                 // so the list changes only after the iterator is done.
                 if (coffin.dead) {
                     coffin.destroy();
                     coffin.addAction(Actions.removeActor());
                     kills++;
                     break;
                 }
             }
             // coffin is null when the loop finished without a dead coffin, so nothing is removed.
             if (coffin != null) {
                 coffins.remove(coffin);
             }
         }
    }
    public void respawnCorpses()
    {
 	   {
             LinkedList<ZombieActor> revivedCorpses = new LinkedList<ZombieActor>();

             for (ZombieActor zombie : corpses) {
            	
            	 // Corpses not revived are skipped, and their finished flag is cleared.
            	 // checkLevelGoal runs earlier in the same render, so a corpse it just finished is
            	 // skipped here once.
            	 if(zombie.finished || !zombie.revived)
            	 {
            		 zombie.finished=false;
            		 continue;
            	 }
                
                 // The position is read before the body is removed, so the new enemy appears where
                 // the corpse lay.
                 Vector2 pos=zombie.getBody().getPosition();
                 zombie.removeBody();
                 zombie.remove();
        		 // Nested comparisons test the name against each kind in turn. Every revived enemy
        		 // uses movimientolibre, 0 for both range ends, and true as disposable.
        		 if(zombie.getName().compareTo("chica")!=0)
        		 {
	            	 if(zombie.getName().compareTo("chico")!=0)
	            	 {
		            	 if(zombie.getName().compareTo("tornillos")!=0)
		            	 {
			            	 if(zombie.getName().compareTo("cerebro")!=0)
			            	 {
				            	 if(zombie.getName().compareTo("cacerola")!=0)
				            	 {
					            	 if(zombie.getName().compareTo("momia")!=0)
					            	 {	            	 	 
						            	 if(zombie.getName().compareTo("fantasma")==0)
						            	 {
						            		spawnName="fantasma";
						                 	 currentZombie = new Enemy(assets, stage, world, player, contactHandler, pos, 0,0,"movimientolibre", fantasmaFrames,true,SPEED_FAST,fantasmaHealth,false,spawnName);
						                 	 currentZombie.setName("fantasma");
						        		 }
					            	 }
					            	 else
					            	 {
					                	 spawnName="momia";
					                 	 currentZombie = new Enemy(assets, stage, world, player, contactHandler, pos, 0,0,"movimientolibre", momiaFrames,true,SPEED_FAST,momiaHealth,false,spawnName);
					                 	 currentZombie.setName("momia");
					            	 }
					            	   }
			            	 		else {
			            		 		spawnName="cacerola";

			            	 			 // Revived cacerolas, cerebros, tornillos and chicos take
			            	 			 // 1 as speed instead of SPEED_FAST.
			            	 			 currentZombie = new Enemy(assets, stage, world, player, contactHandler, pos, 0,0,"movimientolibre", cacerolaFrames, true, 1f,cacerolaHealth,false,spawnName);
										 currentZombie.setName("cacerola");
										 // randomInt(1, 3) picks the cooldown: 1 gives 150, 2
										 // gives 200, 3 gives 250, and any other value keeps 150.
										 int rand = currentZombie.randomInt(1, 3);
			            				 int ra=150;
										 switch(rand)
										 {
							      	    	case 1:
							      	    		ra=150;
							      	    		break;
							      	    	case 2:
							      	    		ra=200;
							      	    		break;
							      	    	case 3:
							      	    		ra=250;
							      	    		break;
							      	    }
			            				 currentZombie.setPanCooldown(ra); 
			            	 	   	}		
			            	 }
			            	 else
			            	 {
			            		 spawnName="cerebro";

			            		currentZombie = new Enemy(assets, stage, world, player, contactHandler, pos, 0,0, "movimientolibre", cerebroFrames, true, 1f,cerebroHealth,false,spawnName);
			       				 currentZombie.setName("cerebro");
			       			 	 // Same random cooldown mapping as for cacerola, applied through
			       			 	 // setBrainCooldown.
			       			 	 int rand = currentZombie.randomInt(1, 3);
			       			 	 int ra=150;
			       			 	switch(rand)
			       			 	{
					      	    	case 1:
					      	    		ra=150;
					      	    		break;
					      	    	case 2:
					      	    		ra=200;
					      	    		break;
					      	    	case 3:
					      	    		ra=250;
					      	    		break;
					      	    }
			       			 	 currentZombie.setBrainCooldown(ra); 
			            	 }
		            	 }
		            	 else
		            	 {
		            		 spawnName="tornillos";
		            		 currentZombie = new Enemy(assets, stage, world, player, contactHandler, pos, 0,0, "movimientolibre", tornilloFrames, true, 1f,tornilloHealth,false,spawnName);
		       				 currentZombie.setName("tornillos");
		            	 }
	            	 }
	            	 else
	            	 {
	            		 spawnName="chico";
	            		 currentZombie = new Enemy(assets, stage, world, player, contactHandler, pos, 0,0, "movimientolibre", chicoFrames, true, 1f,chicoHealth,false,spawnName);
	       				 currentZombie.setName("chico");
	            	 }
        		 }
        		 else
        		 {
        			 spawnName="chica";
        			 // Chica is the only kind revived with speed 0 and override true, and it still
        			 // uses chicoHealth.
        			 currentZombie = new Enemy(assets, stage, world, player, contactHandler, pos, 0,0, "movimientolibre", chicaFrames,true,0,chicoHealth,true,spawnName);
           			 currentZombie.setName("chica");
        		 }

                 // Registered like any spawned enemy, so convertDeadZombie can turn it into a
                 // corpse again.
                 zombies.add(currentZombie);
                 stage.addActor(currentZombie);
                 revivedCorpses.add(zombie);
             }
             if (!revivedCorpses.isEmpty()) {
                 // Every corpse revived in this pass is removed from corpses. The removal
                 // is done after the loop to avoid modifying the list while iterating it.
                 corpses.removeAll(revivedCorpses);
             }
         }
    }
   public void handleInput(){
	   // While the contact listener reports the player hurt, all input is ignored.
	   if(!contactHandler.getPlayerHurt())
	   {
	        if(controls.isRightHeld()){
	            player.moveRight();
	        }
	        if(controls.isLeftHeld()){
	            player.moveLeft();
	        }
	        if(controls.isJumpPressed()){
	        	player.jump();
	        }
	        // Firing requires that the player is not already shooting. Clearing the flag makes
	        // each press fire at most one shot.
	        if(controls.isJumpAltPressed() &&  !player.shooting)
	        {
			 controls.clearJumpAltPressed();
        	 player.shoot();
        	shotSound.play();
	        }
	   }
    }

        @Override
        public void dispose() {
            super.dispose();
            controls.dispose();
            //dispose all objects
      	    mapLoader = null;
        	if(tiledMap!=null)
              tiledMap.dispose();
            if(mapRenderer!=null)
              mapRenderer.dispose();
            // Bodies are destroyed here, before world.dispose below.
            if(player!=null)
            	player.destroyBody();
            if(boss!=null)
            	boss.removeBody();
            if (overlay!=null) {
            	overlay.removeBody();
            }
             for(Enemy zombie:zombies)
	       	 {
	            zombie.destroyBody();
	       	 } 
            for(Coffin coffin:coffins)
	       	 {
            	coffin.destroy();
	       	 }
            
            if(eff!=null)
            	eff.destroy();
    		// The removal actions are only queued; stage.dispose follows immediately.
    		for (Actor actor : stage.getActors()) {
					  actor.addAction(Actions.removeActor());
    		}
            stage.dispose();
            world.dispose();
            skin.dispose();
            debugRenderer.dispose();
            // On Android the current Hud score is submitted through ZombieGame.services.
            switch(Gdx.app.getType())
            {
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

		@Override
		public void render(float delta) {
			super.render(delta);
			// Counts every frame, including those where the player is dying.
			frameCount++;
        // Game logic such as corpse conversion, the goal check, revival and boss spawning runs
        // only while the player is not dying. Cleanup of finished projectiles and effects runs
        // last unless the screen was disposed during this frame.
        handleInput();
        stepPhysics();
        // Stage.act without an argument uses the frame delta capped at 1/30 s.
        stage.act();

        // The map view follows the stage camera, and the map is drawn before the stage so actors
        // appear over the tiles.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        
        mapRenderer.render();
        stage.draw();
        checkPlayerDeath();
        // checkPlayerDeath may have disposed this screen and set a new one; the inherited disposed
        // flag stops further work on freed objects.
        if(disposed)
        	return;
        clampBodies();
        if(!player.isDying())
        {
        	convertDeadZombie();
            checkLevelGoal();
            // checkLevelGoal may have disposed this screen the same way.
            if(disposed)
            	return;
            respawnCorpses();
            spawnBoss();
        }
        removeFinishedHazards();
        removeFinishedEffects();
		}

		    private void checkPlayerDeath() {
		        if (contactHandler.getPlayerHurt()) {
		        	// Once hurt, the player is paused and marked dying; this repeats each frame
		        	// until the player's dead flag is set.
		        	player.setPaused(true);
		        	player.setDying(true);
            	   if(player.dead)
            	   {
		            	// Player.lives is a static field that is reset to initialLives only in the
		            	// game-over branch below.
		            	player.loseLife();
		            	
		            	if(player.getLives()==0)
		            	{
		    				Player.lives=ZombieGame.initialLives;
		    				releaseAudio();	                	
		                	// dispose frees the world and stage before the next screen is set; the
		                	// return skips the restart branch.
		                	dispose();
		                	if(zombies.size()>0)
		                		zombies.clear();
		                      game.setScreen(new GameOverScreen(game));
		                      return;
		                  }
			              	 if(calabazaMusic.isPlaying())
			              		 calabazaMusic.stop();
			              	 releaseAudio();
			              	 dispose();
			              	 if(zombies.size()>0)
			              		 zombies.clear();
			                 // Restarts the level with a new screen, which rebuilds everything in
			                 // its constructor.
			                 game.setScreen(new LevelScreen(game));
		               }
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

		@Override
		public void show() {
			super.show();
			// The stage receives input, and the back key is caught.
			Gdx.input.setInputProcessor(stage);
      		Gdx.input.setCatchBackKey(true);
      		levelMusic.play();	
		}
        
        public void checkLevelGoal() {
	   	 	Iterator<ZombieActor> it = corpses.iterator();
	   	 	ZombieActor zombie;
	   	 	while (true) {
	   	 		if (!it.hasNext()) {
	   	 			zombie = null;
	   	 			break;
	   	 		}
	   	 		zombie = it.next();
          	     // Only corpses flagged pendingRemoval are handled; each is destroyed and marked
          	     // finished.
          	     if (!zombie.pendingRemoval) {
          	    	 continue;
          	     }
          	     zombie.destroy();
          	     zombie.finished = true;
          	     // Only a corpse with hitByPang set loses its body and actor and leaves the list,
          	     // and only the first one per call. Others stay listed and are handled again on
          	     // later calls.
          	     if(zombie.hitByPang)
          	     {
          	    	 zombie.removeBody();
          	         zombie.addAction(Actions.removeActor());
          	         break;
          	     }
          	 }
	   	 	if (zombie != null) {
	   	 		corpses.remove(zombie);
	   	 	}
        		// Once groupIndex reaches GOAL, the boss is removed and coffins are placed.
        		if(ZombieActor.groupIndex==GOAL)
        		{
	        	         if(boss!=null)
	                	 {
	                		 boss.removeBody();
	                		 boss.addAction(Actions.removeActor());
	                		 boss=null;
	                		 if (calabazaMusic.isPlaying()) {
	                			 calabazaMusic.stop();
	                		 }
	                	 }   

	                	 //coffin
	                	 placeCoffins();

	        				// The level ends once more than TIME frames have passed since
	        				// placeCoffins reset frameCount, or once kills reaches GOAL.
	        				if((frameCount>TIME || kills==GOAL)  && levelEnded==false)
	        	            {
	                        	 if (calabazaMusic.isPlaying()) {
	                        		 calabazaMusic.stop();
	     							}
	    						if (levelMusic.isPlaying()) {
	    							levelMusic.stop();
	    						}
		    	              	 // dispose runs before setScreen, and render checks disposed right
		    	              	 // after this method returns.
		    	              	 dispose();
		    	              	 if(!zombies.isEmpty())
		    	              	 zombies.clear();
	                                 // Progress only rises: a saved score of 34 becomes 35, while
	                                 // 40 stays 40. Either way, MenuScreen shows the HISTORY_TEXT
	                                 // bundle string with LEVEL_GOAL.
	                                 if(ZombieGame.services.getScore()<=LEVEL_NUMBER)
	                                 {
		                            	ZombieGame.services.setScore(LEVEL_NUMBER);
	                                	game.setScreen(new MenuScreen(game,bundle.get(HISTORY_TEXT),LEVEL_GOAL));
	                            	}
	                                 else
	                                 {
	                                	game.setScreen(new MenuScreen(game,bundle.get(HISTORY_TEXT),LEVEL_GOAL));
	                                 }
	        	            }
        		}
        }
        
        public void convertDeadZombie()
        {
        	// Converts at most one disabled enemy per call.
        	for (Enemy zombie : zombies) {
        		
	        	 if (zombie.disabled) {
	        	        // The position is read before destroyBody, so the corpse appears where the
	        	        // enemy stood.
	        	        Vector2 pos=zombie.getBody().getPosition();
	        	        
	        	        zombie.destroyBody();
	        	        zombie.addAction(Actions.removeActor());
	        	 		// Each kind maps to its three corpse regions from loadTextures, and every
	        	 		// corpse gets 6 and SPEED_FAST.
	        	 		if(zombie.getName().compareTo("chica")!=0)
	        	 		{
	 	            		 if(zombie.getName().compareTo("chico")!=0)
	 	            		 {
		        	            	 if(zombie.getName().compareTo("tornillos")!=0)
		        	            	 {
				        	            	 if(zombie.getName().compareTo("cerebro")!=0)
				        	            	 {
							            	 if(zombie.getName().compareTo("cacerola")!=0)
							            	 {
									            	 if(zombie.getName().compareTo("momia")!=0)
									            	 {                    	                	 	 
										            	 if(zombie.getName().compareTo("fantasma")==0)
										            	 {
										    				corpseActor=new ZombieActor(world,contactHandler,pos,fantasmaRegion,fantasmaWideRegion,ghostRegion,assets,6,SPEED_FAST);
										                	corpseActor.setName("fantasma");
								        		 	 }                    	 
									            	 }
									            	 else
									            	 {
									    				corpseActor=new ZombieActor(world,contactHandler,pos,momiaNarrowRegion,momiaWideRegion,momiaRegion,assets,6,SPEED_FAST);
									                	corpseActor.setName("momia");
									            	 }
									            	   }
								            	 else
								            	 {
								    				corpseActor=new ZombieActor(world,contactHandler,pos,cacerolaRegion,cacerolaWideRegion,cacerolaAltRegion,assets,6,SPEED_FAST);
								                	corpseActor.setName("cacerola");
								            	 }
				        	            	 }
				        	            	 else
				        	            	 {
				        	            		 corpseActor=new ZombieActor(world,contactHandler,pos,cerebroRegion,cerebroWideRegion,cerebroAltRegion,assets,6,SPEED_FAST);
				        	                 	corpseActor.setName("cerebro");
				        	            	 }
		        	            	 }
		        	            	 else
		        	            	 {
			        	            		 corpseActor=new ZombieActor(world,contactHandler,pos,tornilloRegion,tornilloWideRegion,tornilloAltRegion,assets,6,SPEED_FAST);
			        	                	corpseActor.setName("tornillos");
		        	            	 }
	 	            		 }
	 	            		 else
	 	 	        	     {                    	                	 	 
 	            		        corpseActor=new ZombieActor(world,contactHandler,pos,chicoRegion,chicoWideRegion,chicoAltRegion,assets,6,SPEED_FAST);
 	            	        	corpseActor.setName("chico");
 	 	        	         }                    	 
	        	 		}
	        	 		else
	        	 		{
	    		            corpseActor=new ZombieActor(world,contactHandler,pos,chicaNarrowRegion,chicaWideRegion,chicaAltRegion,assets,6,SPEED_FAST);
		                	corpseActor.setName("chica");               		 
	        	 		}
	                	// Added to corpses for checkLevelGoal and respawnCorpses to process.
	                	corpses.add(corpseActor);
	                	stage.addActor(corpseActor);

	                    if (zombie != null) {
	                    zombies.remove(zombie);
	                    }
	        	        // Every remaining enemy has disabled cleared, so another enemy disabled in
	        	        // the same frame stays in play and is not converted.
	        	        Iterator<Enemy> it=zombies.iterator();
	        	        while(it.hasNext())
	        	        {
	        	        	it.next().disabled=false;
	        	        }
	                    // The break is required because zombies was just modified; continuing the
	                    // for-each would throw ConcurrentModificationException.
	                    break;
	            }
	        }
        }
}
