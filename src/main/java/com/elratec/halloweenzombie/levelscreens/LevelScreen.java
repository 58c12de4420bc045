/*
 * Runs one platformer level on a Box2D world, drawn through a scene2d stage over a Tiled map. The
 * constructor loads sounds and sprite sheets, then builds the stage, map, world, player, hazards
 * and the zombies placed by named map objects, and finally the map's collision bodies. Each render
 * frame reads input, advances physics by at most one fixed step, draws, handles death, wraps
 * bodies that leave the play area, and cycles enemies: a disabled Enemy becomes a ZombieActor in
 * humains, and a revived one becomes an Enemy again. When ZombieActor.groupIndex reaches 6, the
 * boss is removed and coffin parts appear at the spawn points. Dying or finishing disposes this
 * screen from inside render, so render checks levelEnded after each such call.
 */
package com.elratec.halloweenzombie.levelscreens;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ProjectileActor;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.HazardActor;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Hud;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.control.MapPhysics;
import com.elratec.halloweenzombie.screens.BaseScreen;
import com.elratec.halloweenzombie.screens.LoadingScreen;
import com.elratec.halloweenzombie.screens.GameOverScreen;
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

public class LevelScreen extends BaseScreen {

    private ZombieGame zombieGame;
	boolean ended = false;
	   Skin skin;
	  public Player player;
	   /**
	    * dispose sets levelEnded, and render ends its frame when it sees it; bossSpawned makes
	    * spawnBoss succeed at most once per screen.
	    */
	   private boolean levelEnded = false,bossSpawned = false;
	  private MovingPlatform platform = null;
	private Coffin currentCoffin = null;
	   /**
	    * This is counted in render frames, not seconds. spawnCoffin resets elapsedTicks to 0, so
	    * at 60 frames per second the level moves on 25 seconds after the coffin parts appear.
	    */
	   private final int nextLevelTime = 1500;
	   /**
	    * spawnBoss compares this with elapsedTicks; at 60 frames per second the boss can appear
	    * after 3450 / 60 = 57.5 seconds, unless the group count has already reached
	    * requiredCoffinParts.
	    */
	   private final int bossSpawnTime = 3450;
	   /**
	    * This is the target for removedCoffinParts in updateZombies, and also the group count at
	    * which spawnBoss stops trying.
	    */
	   private final int requiredCoffinParts = 6;
	   private int removedCoffinParts = 0;
	   private final float coffinDelay = 6f;
	   private final float chaseSpeed = 1.5f;
	   /**
	    * The player starts here in world units; y 1.7 is above the 1.4 floor in
	    * keepPlayerInBounds, so the player is not sent to the top on the first frame.
	    */
	   private final float playerSpawnX =0.7f;
	   private final float playerSpawnY =1.7f;
	   private final String levelName = "32 3-4";
	   private final String mapPath = "gfx/tmx/level32/level32_3.tmx";
	   private final int levelNumber = 32;
	   public Stage stage;
	 /**
	  * This key is passed to LoadingScreen when the level is finished.
	  */
	 private final String nextLevelKey = "level32_4";
	   private final String storyKey = "historialevel33";
	   private final String coffinName = "ataud";
	   /**
	    * Counts render calls; spawnBoss and the level-end check in updateZombies both read it, and
	    * spawnCoffin sets it back to 0.
	    */
	   private int elapsedTicks = 0;
	   private Texture spritesheetTexture,spritesheet2Texture,spritesheet3Texture,spritesheet3bisTexture, ninjaSheet, platformSheet;
	  
	   private TextureRegion[] chicoFrames = new TextureRegion[2], chicaFrames = new TextureRegion[2], momiaFrames =  new TextureRegion[4], cacerolaFrames=  new TextureRegion[5], playerFrames;
	   private int[] chicoFrameCounts = new int[2], cerebroFrameCounts = new int[3],   cacerolaFrameCounts= new int[3],  momiaFrameCounts = new int[4];
	   private TextureRegion  chicoStandRegion , cacerolaStandRegion,  chicoWalkRegion, chicaStandRegion, chicaWalkRegion, tornilloStandRegion , tornilloWalkRegion, cerebroStandRegion , cerebroWalkRegion, cacerolaWalkRegion, momiaStandRegion, momiaWalkRegion;
	   private TextureRegion chicoJumpRegion, chicaJumpRegion, tornilloJumpRegion, cerebroJumpRegion, cacerolaJumpRegion, momiaJumpRegion, bossRegion, platformRegion;
	   private TextureRegion[] cerebroFrames = new TextureRegion[5];
	   private TextureRegion[] tornilloFrames = new TextureRegion[2];
	   private int[] tornilloFrameCounts = new int[2];
	   /**
	    * Field initializers run after super(zombieGame) returns and before the constructor body,
	    * so game is read once the base constructor has finished.
	    */
	   private final AssetManager assets = game.getAssets();
	   Music levelMusic;
	   private Music calabazaMusic;
	   I18NBundle bundle;
	   /**
	    * createMap builds these controls; createPlayer hands them to the Player, and handleInput
	    * polls them.
	    */
	   private com.elratec.halloweenzombie.control.Hud controls;
	   private TmxMapLoader mapLoader;
	   private TiledMap tiledMap;
	   private OrthogonalTiledMapRenderer mapRenderer;
	
	   private Sound shotSound;
	   private World world;
	   private CollisionListener contactListener;
	   private Matrix4 mapMatrix;
	   private Box2DDebugRenderer debugRenderer;
	   private Enemy enemy;
	   public Boss boss = null;
	   /**
	    * Live Enemy actors. spawnZombie and spawnPendingZombies add to it, reviveZombies removes
	    * the one it swaps out, and keepPlayerInBounds moves them.
	    */
	   private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
	   /**
	    * Holds the ZombieActors that reviveZombies puts in place of disabled enemies;
	    * spawnPendingZombies turns revived ones back into enemies, and updateZombies drops those
	    * hit by pang.
	    */
	   private LinkedList<ZombieActor> humains = new LinkedList<ZombieActor>();
	   /**
	    * Every zombie spawn position from the map, in load order; spawnCoffin places one coffin
	    * part on each.
	    */
	   private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
	   private ZombieActor zombie;
	   /**
	    * Scratch field for the spawn loops. Each match stores a fresh Vector2, so the instance
	    * kept in spawnPoints is not overwritten by the next spawn.
	    */
	   private Vector2 spawnPosition;
	   /**
	    * Coffin parts still in play; removeFirstCoffinPart takes out at most one per call.
	    */
	   private LinkedList<Coffin> coffinParts = new LinkedList<Coffin>();
	   /**
	    * Frame time in seconds that stepPhysics has not yet spent on a world step.
	    */
	   private float accumulator = 0;
	   private Hud hud;
	   
	   private TextureRegion  coffinRegion2,altCoffinRegion2, coffinRegion, altCoffinRegion;
	  private  String spawnType = "";
	   private int cerebroValue = 0, cacerolaValue = 0;

	public LevelScreen(ZombieGame zombieGame) {
		super(zombieGame);
		this.zombieGame = zombieGame;
	
		// Continuous rendering makes render run every frame, which elapsedTicks relies on as a
		// frame count.
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();

		// ZombieActor.groupIndex is static, so it is reset here. A restarted level then counts
		// from zero again for spawnBoss and updateZombies.
		ZombieActor.groupIndex = 0;
	
		// Sounds are loaded synchronously here, so show can start levelMusic at once.
		loadSounds();
		loadTextures();

		// The order is required. The Hud and the map matrix need the stage. The player needs the
		// world, contactListener and controls from createMap. Zombie spawns need the player and
		// the textures. createPlayer also cuts the boss and coffin regions used later.
		createStage();
		createMap();
		createPlayer();
		spawnAxes();
		spawnRotatingPlatforms();
		loadLevelObjects();
		createWorldBodies();
	
	
	}

	/**
	 * Fills the four mummy strips (three from spritesheet3, one from spritesheet3bis) and their
	 * frame counts, then spawns one enemy per "zombiemomia1" or "zombiemomia2" object. The first
	 * takes bounds x−2 and x with "izquierda"; the second is flipped and takes x and x+2 with
	 * "derecha".
	 */
	private void  spawnMummies(){
	
		momiaFrameCounts[0] = 6;
		momiaFrameCounts[1] = 14;
		momiaFrameCounts[2] = 8;
		momiaFrameCounts[3] = 8;
		
		TextureRegion momia1 = new TextureRegion(spritesheet3Texture, 0, 372, 1024, 171);
		TextureRegion momia2 = new TextureRegion(spritesheet3Texture, 0, 543, 1024, 73);
		TextureRegion momia3 = new TextureRegion(spritesheet3bisTexture, 0, 0, 1024, 128);
		TextureRegion momia4 = new TextureRegion(spritesheet3Texture, 0, 616, 1024, 128);
	
		momiaFrames[0] = momia1;
		momiaFrames[1] = momia2;
		momiaFrames[2] = momia3;
		momiaFrames[3] = momia4;

		// MapLayers.get returns null for an unknown name, so the map must have a "crearzombies"
		// layer. Every object in it needs a name, because getName() is compared directly.
		for(MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {

			if (object.getName().equals("zombiemomia1")) {

				// Map object positions are in pixels; the offset is added, then the sum is divided
				// by pixelsPerUnit to get Box2D units. An object at (300, 150) spawns at (314,
				// 156) / pixelsPerUnit.
				float x = (float) object.getProperties().get("x") + 14; // Offset from layout
				float y = (float) object.getProperties().get("y") + 6;  // Offset from layout

				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnZombie(world, player, contactListener, spawnPosition, false, x - 2, x, "izquierda", momiaFrames, false, "momia", 1.5f, momiaFrameCounts, false);
				spawnPoints.add(spawnPosition);
			}
			if (object.getName().equals("zombiemomia2")) {


				float x = (float) object.getProperties().get("x") + 14; // Offset from layout
				float y = (float) object.getProperties().get("y") + 6;  // Offset from layout

				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnZombie(world, player, contactListener, spawnPosition, true, x, x + 2, "derecha", momiaFrames, false, "momia", 1.5f, momiaFrameCounts, false);
				spawnPoints.add(spawnPosition);
			}

		}



	}

	/**
	 * Places a HazardActor of kind "hacha" for each "hacha1" object in the "crearhachas" layer,
	 * shifted by (14, 19) pixels before conversion to world units; it needs the world and tiledMap
	 * from createMap.
	 */
	private void spawnAxes(){
		for(MapObject object : tiledMap.getLayers().get("crearhachas").getObjects()) {

			if (object.getName().equals("hacha1")) {


				float x = (float) object.getProperties().get("x") + 14; // Offset from layout
				float y = (float) object.getProperties().get("y") + 19;  // Offset from layout

				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;

				Vector2 vec = new Vector2(x, y);
				HazardActor hazardActor = new HazardActor(platformSheet, world, vec, "hacha", "nada", 0f, false);
				stage.addActor(hazardActor);
			}
		}


	}



	
	//Elimina hijo
private void removeDeadActors() {
		
		// A Projectile outside its bounds loses its body at once, but the actor leaves through a
		// removeActor action that runs on the next stage.act rather than while the actor array is
		// being iterated. render calls this after stage.act, so the action has run before the next
		// check, and removeBody is called once per projectile.
		for (Actor actor : this.stage.getActors()) {

          if (actor instanceof Projectile){

              if (((Projectile) actor).checkBounds()){
              	
            	  ((Projectile) actor).removeBody();
                  actor.addAction(Actions.removeActor());
            	 
              }

		   }
	        
		}
	
	}

/**
 * Spawns the boss once, at (widthUnit / 10, 7.8), and starts calabazaMusic. It waits until
 * elapsedTicks passes bossSpawnTime, and is skipped once groupIndex equals requiredCoffinParts or
 * while the boss is still on the stage. Example: at tick 3450 nothing happens; at 3451 with
 * groupIndex 4 the boss appears, and bossSpawned blocks every later call.
 */
private void spawnBoss() {

	if (bossSpawned || elapsedTicks <= bossSpawnTime || ZombieActor.groupIndex == requiredCoffinParts || stage.getActors().contains(boss, true)) {
		return;
	}

	Vector2 boss1 = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f); // spawn arriba

	boss =  new Boss(world, contactListener, boss1, bossRegion ,assets, player);

	stage.addActor(boss);

	bossSpawned = true;
	calabazaMusic.play();
}


	
	/**
	 * Stops both tracks and unloads calabaza.ogg from the AssetManager; loadSounds loads it again
	 * when the next LevelScreen is built, while levelMusic stays loaded.
	 */
	final void stopMusic(){
		if(levelMusic.isPlaying()) levelMusic.stop();
		if(calabazaMusic.isPlaying()) calabazaMusic.stop();
		assets.unload("sounds/music/calabaza.ogg");
	}

	/**
	 * Cuts five brain strips and three frame counts, then spawns one enemy per "zombiecerebro1" or
	 * "zombiecerebro2" object. They use fixed bounds 0.6 and 7.36 with their own x as the other
	 * bound, and pixel offsets (14, 6) and (16, 6).
	 */
	private void spawnBrains(){

		

		cerebroFrameCounts[0] = 6;
		cerebroFrameCounts[1] = 12;
		cerebroFrameCounts[2] = 8;

		TextureRegion cerebro1 = new TextureRegion(spritesheet2Texture, 0, 256, 1024, 171);
		TextureRegion cerebro2 = new TextureRegion(spritesheet2Texture, 0, 427, 1024, 85);
		TextureRegion cerebro3 = new TextureRegion(spritesheet2Texture, 0, 512, 1024, 128);
		TextureRegion cerebro4 = new TextureRegion(spritesheet2Texture, 512, 640, 150, 128);
		TextureRegion cerebro5 = new TextureRegion(spritesheet2Texture, 672, 640, 114, 128);

		cerebroFrames[0] = cerebro1;
		cerebroFrames[1] = cerebro2;
		cerebroFrames[2] = cerebro3;
		cerebroFrames[3] = cerebro4;
		cerebroFrames[4] = cerebro5;




		for(MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {

			if (object.getName().equals("zombiecerebro1")) {


				float x = (float) object.getProperties().get("x") + 14; // Offset from layout
				float y = (float) object.getProperties().get("y") + 6;  // Offset from layout

				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				// This must come before spawnZombie, which reads cerebroValue for the brain
				// cooldown; the second brain gets 250.
				cerebroValue = 150;
				spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, x, "izquierda", cerebroFrames, false, "cerebro", 1.5f, cerebroFrameCounts, false);
				spawnPoints.add(spawnPosition);
			}
			if (object.getName().equals("zombiecerebro2")) {


				float x = (float) object.getProperties().get("x") + 16; // Offset from layout
				float y = (float) object.getProperties().get("y") + 6;  // Offset from layout

				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				cerebroValue = 250;
				spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, x, "derecha", cerebroFrames, false, "cerebro", 1.5f, cerebroFrameCounts, false);
				spawnPoints.add(spawnPosition);
			}

		}


	}




	/**
	 * Runs every frame once the group count reaches 6. currentCoffin acts as a once-only guard:
	 * the first call puts a part on every spawn point and resets elapsedTicks, so nextLevelTime
	 * counts from that moment. Later calls only run removeFirstCoffinPart. If spawnPoints is empty
	 * and no extra part is added, currentCoffin stays null and each call resets elapsedTicks
	 * again.
	 */
	private void spawnCoffin(){

		if(currentCoffin == null){

			elapsedTicks = 0;

			for(Vector2 spawnPosition : spawnPoints) {
			

				// All these parts share coffinName and the same two regions; currentCoffin ends up
				// holding the last one made.
				currentCoffin = new Coffin(coffinName, world, spawnPosition, coffinRegion, coffinRegion2, assets);
				currentCoffin.setName(coffinName);
				coffinParts.add(currentCoffin);
				stage.addActor(currentCoffin);
				
			}
			
			// When the stored tagC value does not match "c", one more part at (4, 1.7) uses the
			// alternate regions and is named after greenDiamondAchievementId.
			if(!ZombieGame.services.matchesStoredValue(ZombieGame.tagC, "c")) {


				currentCoffin = new Coffin(ZombieGame.greenDiamondAchievementId, world, new Vector2(4f, 1.7f), altCoffinRegion, altCoffinRegion2, assets);
				currentCoffin.setName(ZombieGame.greenDiamondAchievementId);
				coffinParts.add(currentCoffin);
				stage.addActor(currentCoffin);
			}
		
	
		}
		removeFirstCoffinPart();	
}
/**
 * The call order sets the order of spawnPoints, and so of the coffin parts. spawnKids must come
 * before spawnGirls, which reuses chicoFrameCounts.
 */
private void loadLevelObjects(){

	
	spawnKids();// cargar mapObjects niños
	spawnGirls(); // cargar mapObjects niñas
	spawnScrews(); // cargar mapObjects tornillos
	spawnBrains();
	spawnPots();
	spawnMummies();



}
	
	/**
	 * Creates bodies for each ZombieGame tag, passing the tag twice. Only the stops layer gets
	 * true as the last argument, and the ceiling uses polylines instead of rectangles. Every
	 * create call must stay between initShapes and disposeShapes.
	 */
	private void createWorldBodies(){

		MapPhysics.initShapes();//inicializar
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
		
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
		MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
		MapPhysics.disposeShapes();


	}

/**
 * Both screw objects spawn with bounds 0 and 0 and direction "izquierda"; they differ only in
 * their pixel offsets, (14, 5) and (16, 1).
 */
private void spawnScrews(){

	

	tornilloFrameCounts[0] = 6;
	tornilloFrameCounts[1] = 12;


	TextureRegion tornillo1 = new TextureRegion(spritesheet2Texture, 0, 0, 1024, 171);
	TextureRegion tornillo2 = new TextureRegion(spritesheet2Texture, 0, 171, 1024, 85);

	tornilloFrames[0] = tornillo1;
	tornilloFrames[1] = tornillo2;



	for(MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {

		if (object.getName().equals("zombietornillos1")) {

			float x = (float) object.getProperties().get("x") + 14; // Offset from layout
			float y = (float) object.getProperties().get("y") + 5;  // Offset from layout

			x /= ZombieGame.pixelsPerUnit;
			y /= ZombieGame.pixelsPerUnit;
			spawnPosition = new Vector2(x, y);
			spawnZombie(world, player, contactListener, spawnPosition, false, 0.0f, 0.0f, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloFrameCounts, false);
			spawnPoints.add(spawnPosition);
		}
		if (object.getName().equals("zombietornillos2")) {

			float x = (float) object.getProperties().get("x") + 16; // Offset from layout
			float y = (float) object.getProperties().get("y") + 1;  // Offset from layout

			x /= ZombieGame.pixelsPerUnit;
			y /= ZombieGame.pixelsPerUnit;
			spawnPosition = new Vector2(x, y);
			spawnZombie(world, player, contactListener, spawnPosition, false, 0.0f, 0.0f, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloFrameCounts, false);
			spawnPoints.add(spawnPosition);
		}

	}


}

/**
 * Creates one Enemy and names it. For "cerebro" and "cacerola" kinds it sets the cooldown from
 * cerebroValue or cacerolaValue. The enemy is then added to zombies and to the stage; the enemy
 * field keeps only the latest one.
 */
private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 spawnPosition, boolean flipX, float minX, float maxX, String direction, TextureRegion[] frameRegions, boolean hasSword, String name, float chaseAccel, int[] frameCounts, boolean chase){
	//Zombie, le paso stage, para obtener de paso la camara, y mundo, para que cree su propio cuerpo en el mundo compartido
	enemy = new Enemy(assets, stage, world, player, contactListener, spawnPosition, minX, maxX,direction, frameRegions,hasSword, chaseAccel, frameCounts, chase, name);
	enemy.setName(name);
	if(name.equals("cerebro")) enemy.setBrainCooldown(cerebroValue);
	if(name.equals("cacerola")) enemy.setPanCooldown(cacerolaValue);
	zombies.add(enemy);
	stage.addActor(enemy);
		
		
	}


/**
 * While the listener reports the player hurt, the player is set dying and paused every frame, and
 * nothing more happens until player.dead is set. Then one life is lost. At zero lives, the static
 * life count is reset and the game over screen opens; otherwise a fresh LevelScreen restarts the
 * level. Both paths dispose this screen first, which sets levelEnded so render stops that frame.
 */
private void checkLevelEnd(){

	if (contactListener.getPlayerHurt()){

		player.setDying(true);
		player.setPaused(true);

		if(player.dead) {
			player.loseLife();

			if (player.getLives() == 0) {

				// Player.lives is static, so it is restored to initialLives before going to the game
				// over screen.
				Player.lives = ZombieGame.initialLives;
				stopMusic();
				this.dispose();

				if(zombies.size() > 0){

					zombies.clear();

				}
				game.setScreen(new GameOverScreen(game));
				return;

			} else{

				if(calabazaMusic.isPlaying()) calabazaMusic.stop();
				stopMusic();
				this.dispose();
				if(zombies.size() > 0){

					zombies.clear();

				}

				// The new screen resets ZombieActor.groupIndex in its constructor, but
				// Player.lives is not reset on this path.
				game.setScreen(new LevelScreen(game));
			}

		}

	}
}


	/**
	 * Reads the sprite sheets and the I18N bundle from the AssetManager, which must already hold
	 * them, because get throws for an asset that is not loaded. Linear filtering smooths the
	 * sheets when sprites are scaled. Each stand region is the left 128 pixels of its 256-wide
	 * walk strip; for example, chicaStandRegion (0, 533, 128, 128) lies inside chicaWalkRegion (0,
	 * 533, 256, 128).
	 */
	private void loadTextures() {
		this.spritesheetTexture = assets.get ("gfx/zombisprite/spritesheet.png", Texture.class);
		this.spritesheet2Texture = assets.get ("gfx/zombisprite/spritesheet2.png", Texture.class);
		spritesheet3Texture = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
		spritesheet3bisTexture =  assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
		ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
		platformSheet = assets.get("gfx/plataformas/spritesheet.png", Texture.class);

		spritesheetTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spritesheet2Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spritesheet3Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spritesheet3bisTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		platformSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		bundle = assets.get ("location/bundle", I18NBundle.class );


			  this.chicaStandRegion = new TextureRegion(spritesheetTexture, 0, 533, 128, 128);
			  this.chicaWalkRegion = new TextureRegion(spritesheetTexture,0, 533, 256, 128);
			  chicoStandRegion = new TextureRegion(spritesheetTexture,0, 405, 128, 128);
			  this.chicoWalkRegion = new TextureRegion(spritesheetTexture,0, 405, 256, 128);
			  
			  tornilloStandRegion = new TextureRegion(spritesheet2Texture, 0, 640, 128, 128);
			  tornilloWalkRegion = new TextureRegion(spritesheet2Texture, 0, 640, 256, 128);
		  
		      cerebroStandRegion = new TextureRegion(spritesheet2Texture,256, 640,128,128);
		      cerebroWalkRegion = new  TextureRegion(spritesheet2Texture, 256, 640, 256, 128);
		      
		      
		      cacerolaStandRegion = new  TextureRegion(spritesheet3Texture, 0, 762, 128, 128);
		      cacerolaWalkRegion = new  TextureRegion(spritesheet3Texture, 0, 762, 256, 128);
		      
		      momiaStandRegion = new  TextureRegion(spritesheet3Texture, 256, 762, 128, 128);



		momiaWalkRegion = new  TextureRegion(spritesheet3Texture, 256, 762, 256, 128);


			  chicoJumpRegion = new TextureRegion(spritesheetTexture, 0, 661, 128, 128);
			  chicaJumpRegion = new TextureRegion(spritesheetTexture, 128, 661, 128, 128);
			  tornilloJumpRegion = new TextureRegion(spritesheet2Texture, 0, 768, 128, 128);
			  cerebroJumpRegion = new  TextureRegion(spritesheet2Texture, 128, 768, 128, 128);
			  cacerolaJumpRegion = new  TextureRegion(spritesheet3Texture, 0, 890, 128, 128);
			  momiaJumpRegion = new  TextureRegion(spritesheet3Texture, 128, 890, 128, 128);
	}
	
	/**
	 * The Skin is owned here and released in dispose. The 800 by 928 StretchViewport fills any
	 * window by stretching, without keeping the aspect ratio.
	 */
	private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new PauseMenuStage(this, new StretchViewport(800.0f, 928.0f));

	}
	
	
	/**
	 * Girls are the only kind spawned with true as the last spawnZombie argument. The first takes
	 * bounds x to x+1.4 with "derecha", and the second x−1.4 to x with "izquierda". Their frame
	 * counts come from spawnKids.
	 */
	private void spawnGirls() {

		
		TextureRegion girl1 = new TextureRegion(spritesheetTexture, 0, 206, 1024, 71);
		TextureRegion girl2 = new TextureRegion(spritesheetTexture, 0, 277, 1024, 128);
	
		chicaFrames[0] = girl1;
		chicaFrames[1] = girl2;

		for(MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {

			if (object.getName().equals("zombiechica1")) {

				float x = (float) object.getProperties().get("x") + 14; // Offset from layout
				float y = (float) object.getProperties().get("y") + 5;  // Offset from layout

				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnZombie(world, player, contactListener, spawnPosition, true, x, x + 1.4f, "derecha", chicaFrames, false, "chica", 1.5f,chicoFrameCounts,  true );
				spawnPoints.add(spawnPosition);
			}
			if (object.getName().equals("zombiechica2")) {

				float x = (float) object.getProperties().get("x") + 16; // Offset from layout
				float y = (float) object.getProperties().get("y") + 1;  // Offset from layout

				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnZombie(world, player, contactListener, spawnPosition, false, x - 1.4f, x, "izquierda", chicaFrames, false, "chica", 1.5f, chicoFrameCounts, true);
				spawnPoints.add(spawnPosition);
			}

		}


	}

	@Override public void hide() {

		super.hide();
	}

	/**
	 * Advances the world by at most one 1/60 s step per frame, with 6 velocity and 2 position
	 * iterations. Frame time is capped at 0.25 s so a long stall adds only that much, and what is
	 * left after a step carries over. At 100 frames per second, 0.01 is below 1/60 ≈ 0.0167, so no
	 * step happens; the next frame reaches 0.02, steps once and keeps about 0.0033.
	 */
	private void stepPhysics(){

		float delta = Gdx.graphics.getDeltaTime();
		accumulator += Math.min(delta, 0.25f);
		if(accumulator >= 1/60f){
			accumulator -= 1/60f;
			world.step(1/60f, 6, 2);}
	}


	/**
	 * Cuts the player strips from ninjaSheet into playerFrames, plus the boss, coffin and platform
	 * regions that spawnBoss and spawnCoffin use later. The player is added before any zombie,
	 * because every Enemy is given this player.
	 */
	private void createPlayer(){
		TextureRegion tornillaWalkRegion;
		player = null;
        tornillaWalkRegion =  new TextureRegion(ninjaSheet,0, 0, 768, 64);
		TextureRegion tornillaJumpRegion = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
		TextureRegion tornillaClimbRegion = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
		TextureRegion tornillaStandRegion = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
		TextureRegion tornillaFallRegion = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
		TextureRegion tornillaDyingRegion = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
		bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
		coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
		coffinRegion2 = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
		platformRegion = new TextureRegion(platformSheet, 0, 32, 192, 32);
		altCoffinRegion = new TextureRegion(ninjaSheet, 320, 448, 64, 64);
		altCoffinRegion2 = new TextureRegion(ninjaSheet, 448, 512, 64, 64);

        playerFrames = new TextureRegion[7];
		playerFrames[0] = tornillaStandRegion;
		playerFrames[1] = tornillaWalkRegion;
		playerFrames[2] = tornillaJumpRegion;
		playerFrames[3] = tornillaClimbRegion;
		playerFrames[4] = tornillaDyingRegion;
		playerFrames[6] = tornillaFallRegion;

		Vector2 pos = new  Vector2(playerSpawnX, playerSpawnY);
		player = new Player(world, contactListener, stage, playerFrames, pos, true, controls, false, assets);
		stage.addActor(player);


	}
	
	

	/**
	 * Builds the control Hud from the stage and Hud.loadScore. The map renderer uses unit scale 1,
	 * so the map draws in pixels, and mapMatrix is the stage camera matrix scaled by
	 * pixelsPerUnit. The world has −10 gravity on y with sleeping allowed, and the contact
	 * listener is set before any body exists.
	 */
	private void createMap() { 

		controls = new com.elratec.halloweenzombie.control.Hud(stage, assets,levelName, com.elratec.halloweenzombie.control.Hud.loadScore(),ninjaSheet);

		mapLoader = new TmxMapLoader();
		tiledMap = mapLoader.load(mapPath);
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
	
		mapMatrix = new Matrix4(stage.getCamera().combined);
		mapMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);
		debugRenderer = new Box2DDebugRenderer();
		// Draws static shapes in opaque red when the debug renderer is used.
		debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
		
		world = new World(new Vector2(0, -10), true);
		contactListener = new CollisionListener();
		world.setContactListener(contactListener);

	}
	
	/**
	 * Fills chicoFrameCounts, which spawnGirls and the "chica" and "chico" conversions in
	 * spawnPendingZombies also use. "zombiechico1" takes bounds 0.6 and x; "zombiechico2" is
	 * offset 16 pixels up as well as right, takes 7.36 and x, and is flipped with "derecha".
	 */
	private void spawnKids() {



		chicoFrameCounts[0] = 15;
		chicoFrameCounts[1] = 10;

		TextureRegion chico1 = new TextureRegion(spritesheetTexture, 0, 0, 1024, 82);
		TextureRegion chico2 = new TextureRegion(spritesheetTexture, 0, 82, 1024, 124);

		chicoFrames[0] = chico1;
		chicoFrames[1] = chico2;
		//posicionar al zombie
		for(MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {

			if (object.getName().equals("zombiechico1")) {
				float x = (float) object.getProperties().get("x") + 14; // Offset from layout
				float y = (float) object.getProperties().get("y") + 5;  // Offset from layout

				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f,x, "izquierda", chicoFrames, false, "chico", 1.5f,chicoFrameCounts, false );
				spawnPoints.add(spawnPosition);
			}
			if (object.getName().equals("zombiechico2")) {
				float x = (float) object.getProperties().get("x") + 16; // Offset from layout
				float y = (float) object.getProperties().get("y") + 16;  // Offset from layout

				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;

				spawnPosition = new Vector2(x, y);


				spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, x, "derecha", chicoFrames, false, "chico", 1.5f, chicoFrameCounts, false);
				spawnPoints.add(spawnPosition);
			}

		}






	}

	/**
	 * Moves the player back into the play area. Below y 1.4 it is placed at y 8.5 with a downward
	 * speed of 0.6, so a player at (3.2, 1.3) goes to (3.2, 8.5). Editing the vector from
	 * getPosition does not move a body; setTransform does.
	 */
	private void keepPlayerInBounds(){
		Vector2 impulse = Vector2.Zero;
		float  boundY =  1.4f;

	
		if(player.getBodyY()  < boundY){
		
			Vector2 playerPos = player.getBody().getPosition();
			playerPos.y = 8.5f;

			player.getBody().setTransform(playerPos.x,playerPos.y, 0);
			Vector2 vel = player.getBody().getLinearVelocity();
			player.getBody().setLinearVelocity(vel.x, -0.6f);


		}

		// wrap the player around the horizontal edges
		if(player.getBodyX()  <  0.0f){
		
			Vector2 playerPos = player.getBody().getPosition();
			playerPos.x = 8.0f;

			player.getBody().setTransform(playerPos.x,playerPos.y, 0);
			Vector2 vel = player.getBody().getLinearVelocity();
			player.getBody().setLinearVelocity(vel.x, vel.y);


		}
		
		// Past the right edge the player goes to x 0, and below 0 to x 8, keeping the same
		// velocity; for example, x −0.1 becomes 8.0.
		if(player.getBodyX()  >  8.0f){
			
			Vector2 playerPos = player.getBody().getPosition();
			playerPos.x = 0f;

			player.getBody().setTransform(playerPos.x,playerPos.y, 0);
			Vector2 vel = player.getBody().getLinearVelocity();
			player.getBody().setLinearVelocity(vel.x, vel.y);

		}
		
		Vector2 enemyVec = Vector2.Zero;
		// Only the first enemy found below 1.4 is moved each frame, to y 8.5 with a downward speed
		// of 1.5; the break leaves any others for later frames.
		for( Enemy zombie: zombies) {
			enemyVec = zombie.getBody().getPosition();
			
				//ZOMBIE EN EL LIMITE INFERIOR DEL MUNDO? REPOSICIONAR Y TRASLADAR A LA PALTAFORMA SUPERIOR
			if(enemyVec.y  < boundY){

				enemyVec.y = 8.5f;
				zombie.getBody().setTransform(enemyVec,0);
				zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
				break;

			}
		}
	
	}
	/**
	 * Make sound effects and background music playable
	 */
	private void loadSounds(){
		// Each missing file is queued, and finishLoading blocks until it is ready, so the get
		// calls below find every asset. calabaza.ogg is loaded again here after stopMusic unloaded
		// it on the previous screen; pang.ogg is only put into the manager.
		if(!assets.isLoaded("sounds/sfx/shot.ogg")) {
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

			// Both tracks loop; levelMusic starts in show and calabazaMusic in spawnBoss.
			this.shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
		this.levelMusic = assets.get("sounds/music/level.ogg", Music.class);
		this.levelMusic.setLooping(true);
		this.calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
		this.calabazaMusic.setLooping(true);
	


	}


	
	private void removeFinishedActors(){
		

		
		// Uses the same deferred removal as removeDeadActors, for ProjectileActors whose isHit is
		// true: destroy runs now, and the actor leaves the stage on the next stage.act.
		for (Actor actor : this.stage.getActors()) {

			  if (actor instanceof ProjectileActor){


              if (((ProjectileActor) actor).isHit()){

				  ((ProjectileActor) actor).destroy();
				  actor.addAction(Actions.removeActor());

			  }

		}
		}
		}
	
	/**
	 * Cuts five pot strips and three frame counts. cacerolaValue is set before each spawnZombie
	 * call: 150 for "zombiecacerola1" with bounds x to x+3.52, and 250 for "zombiecacerola2" with
	 * bounds x−3.52 to x.
	 */
	private void spawnPots(){
		
	
	
	
		
		cacerolaFrameCounts[ 0] = 6;
		cacerolaFrameCounts[ 1] = 14;
		cacerolaFrameCounts[ 2] = 8;

		TextureRegion pot1 = new TextureRegion(spritesheet3Texture, 0, 0, 1024, 171);
		TextureRegion pot2 = new TextureRegion(spritesheet3Texture, 0, 171, 1024, 73);
		TextureRegion pot3 = new TextureRegion(spritesheet3Texture, 0, 244, 1024, 128);
		TextureRegion pot4 = new TextureRegion(spritesheet3Texture, 512, 762, 178, 128);
		TextureRegion pot5 = new TextureRegion(spritesheet3Texture, 690, 762, 114, 128);



		cacerolaFrames[0] = pot1;
		cacerolaFrames[1] = pot2;
		cacerolaFrames[2] = pot3;
		cacerolaFrames[3] = pot4;
		cacerolaFrames[4] = pot5;



		for(MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {

			if (object.getName().equals("zombiecacerola1")) {

				float x = (float) object.getProperties().get("x") + 14; // Offset from layout
				float y = (float) object.getProperties().get("y") + 6;  // Offset from layout

				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				cacerolaValue = 150;
				spawnZombie(world, player, contactListener, spawnPosition, true, x, x + 3.52f, "derecha", cacerolaFrames, false, "cacerola", 1.5f, cacerolaFrameCounts, false);
				spawnPoints.add(spawnPosition);
			}
			if (object.getName().equals("zombiecacerola2")) {

				float x = (float) object.getProperties().get("x") + 14; // Offset from layout
				float y = (float) object.getProperties().get("y") + 6;  // Offset from layout

				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x, y);
				cacerolaValue = 250;
				spawnZombie(world, player, contactListener, spawnPosition, false, x - 3.52f, x, "izquierda", cacerolaFrames, false, "cacerola", 1.5f,cacerolaFrameCounts, false);
				spawnPoints.add(spawnPosition);
			}

		}


	}
	
// **************** PLATAFORMAS ROTATORIAS
	
	
	private void spawnRotatingPlatforms(){
		

 
	  // Each "giratoria1" object in "crearplataformasgiratorias" becomes a HazardActor of kind
	  // "plataformagiratoria" with "azulcuadritos" and 3.0, offset by (14, 19) pixels.
	  for(MapObject object : tiledMap.getLayers().get("crearplataformasgiratorias").getObjects()) {

		if (object.getName().equals("giratoria1")) {

			float x = (float) object.getProperties().get("x") +14; // Offset from layout
			float y = (float) object.getProperties().get("y") + 19;  // Offset from layout
			x /= ZombieGame.pixelsPerUnit;
			y /= ZombieGame.pixelsPerUnit;
			Vector2 vec = new Vector2(x, y);

			HazardActor hazardActor = new HazardActor(platformSheet, world, vec, "plataformagiratoria", "azulcuadritos", 3.0f, false);
			stage.addActor(hazardActor);
  
			  
				}
			}
}

	/**
	 * Each part whose hit flag is set gets launch called and caught set, on every call until the
	 * loop stops. The first hit part that is also dead is destroyed, sent off the stage and
	 * counted in removedCoffinParts, and the break skips the parts after it. At most one part is
	 * counted per call, so reaching requiredCoffinParts takes at least six calls.
	 */
	public void removeFirstCoffinPart(){

		Coffin firstCoffinPart = null;

		for(Coffin coffinPart : coffinParts){

			if(coffinPart.hit){

				coffinPart.launch();
				coffinPart.caught= true;
					
			if(coffinPart.dead){
				
				coffinPart.destroy();
				coffinPart.addAction(Actions.removeActor());
				firstCoffinPart = coffinPart;
				removedCoffinParts++;
				break;
				
			}
				
		}

		}

		
		// Removal from coffinParts waits until the loop has ended.
		if(firstCoffinPart != null)
			coffinParts.remove(firstCoffinPart);
	
	}


	
	
/**
 * Turns at most one revived ZombieActor per call back into an Enemy in "movimientolibre" mode, at
 * its body position and with its kind's frames, then adds it to zombies and the stage. Entries not
 * revived, or marked finished by updateZombies, are skipped, and their finished flag is cleared,
 * so a finished entry is passed over only once.
 */
public void spawnPendingZombies(){
	ZombieActor zombieActorLocal = null;

	for (ZombieActor humain : humains) {
		
		if (!humain.revived || humain.finished) {

			humain.finished = false;
		
			continue;
		}
		//Obtener posicion del humano
		Vector2 vec = humain.getBody().getPosition();
		

		//Eliminar cuerpo de humano para crear zombie luego
		humain.removeBody();
		// vec is read before removeBody, while the body still exists.
		humain.remove();
		
		
		
	if (humain.getName().compareTo("chica") == 0) {
		
		spawnType = "chica";

	
			// The "chica" enemy gets 0.0 where the other kinds pass 1.0 or 1.5, and true where
			// they pass false.
			enemy = new Enemy(assets, stage, world, player, contactListener, vec, 
					0.0f, 0.0f, "movimientolibre",
					chicaFrames, true, 0.0f,  chicoFrameCounts, true, spawnType);
			
	
		enemy.setName("chica");
	
		
	}
	else if (humain.getName().compareTo("chico") == 0) {
		
		spawnType = "chico";

		//Nuevo enemigo modo persecución:
	
			enemy = new Enemy(assets, stage, world, player, contactListener, vec, 
					0.0f, 0.0f, "movimientolibre",
					chicoFrames, true, 1.0f,  chicoFrameCounts, false, spawnType);

	
		enemy.setName("chico");
		
	}
	
				
	else if (humain.getName().compareTo("tornillos") == 0) {
		
		spawnType = "tornillos";

		//Nuevo enemigo modo persecución:
	
			enemy = new Enemy(assets, stage, world, player, contactListener, vec, 
					0.0f, 0.0f, "movimientolibre",
					tornilloFrames, true, 1.0f,  tornilloFrameCounts, false, spawnType);
			
		
		enemy.setName("tornillos");
		
		
	}
	
	else if (humain.getName().compareTo("cerebro") == 0) {
		
		spawnType = "cerebro";

		//Nuevo enemigo modo persecución:
	
			enemy = new Enemy(assets, stage, world, player, contactListener, vec, 
					0.0f, 0.0f, "movimientolibre",
					cerebroFrames, true, 1.0f,  cerebroFrameCounts, false, spawnType);
			
	
		enemy.setName("cerebro");
		// randomInt picks the cooldown: 1 gives 150, 2 gives 200, 3 gives 250, and any other
		// result keeps 150.
		int randoml = enemy.randomInt(1,3);
		int val = 150;
		switch (randoml){
			case  1:
				 val  = 150;break;
			case  2:
				 val  = 200;break;
			case  3:
				 val  = 250;break;
		}
		
		
		enemy.setBrainCooldown(val);
		
	}
	
	else if (humain.getName().compareTo("cacerola") == 0) {
		
		spawnType = "cacerola";


			enemy = new Enemy(assets, stage, world, player, contactListener, vec, 
					0.0f, 0.0f, "movimientolibre",
					cacerolaFrames, true, 1.0f,  cacerolaFrameCounts, false, spawnType);
			

		enemy.setName("cacerola");
		int randoml = enemy.randomInt(1,3);
		int val = 150;
		switch (randoml){
			case  1:
				val  = 150;break;
			case  2:
				val  = 200;break;
			case  3:
				val  = 250;break;
		}
		enemy.setPanCooldown(val);
		
		
	}
	
	else if (humain.getName().compareTo("momia") == 0) {
		
		spawnType = "momia";


		enemy = new Enemy(assets, stage, world, player, contactListener, vec,
				0.0f, 0.0f, "movimientolibre",
				momiaFrames, true, 1.5f,  momiaFrameCounts, false, spawnType);
	
		enemy.setName("momia");
		
		
	}
		
	
	// The break after this leaves any other revived entries for later frames.
	zombies.add(enemy);
	stage.addActor(enemy);
	zombieActorLocal = humain;
	break;

	}
	// zombieActorLocal holds the one entry converted in this pass, and it is removed only after
	// the loop.
	if (zombieActorLocal != null) {

		humains.remove(zombieActorLocal);
	}
	
}

	/**
	 * Input is ignored while the player is hurt. Left, right and jump are polled every frame. A
	 * shot also needs player.shooting to be false, and clearJumpAltPressed consumes the press so
	 * one press fires once.
	 */
	public void handleInput() {

		if (contactListener.getPlayerHurt() == false) {


		//Moving rigth
		if( controls.isRightHeld() ) {
			player.moveRight();
		}

		//Moving left
		if(controls.isLeftHeld() ) {
			player.moveLeft();
		}

		//Saltar jugador
		if( controls.isJumpPressed() ) {
			player.jump();
		}


			//Disparar
			if (controls.isJumpAltPressed() && !player.shooting) {
				controls.clearJumpAltPressed();
				player.shoot();
				shotSound.play();
			}

		}
	}


	/**
	 * checkLevelEnd and updateZombies call this from inside render, so levelEnded is set right
	 * after super.dispose, telling render to stop that frame. The bodies of the player, boss,
	 * platform, zombies and coffin parts are removed before world.dispose. Actors get removeActor
	 * actions before the stage is disposed.
	 */
	@Override
	public void dispose() {
		super.dispose();
		levelEnded = true;

		mapLoader = null;
		if (tiledMap != null) tiledMap.dispose();
		if (mapRenderer != null) mapRenderer.dispose();
		if (player != null) player.destroyBody();
		if(boss != null) boss.removeBody();
		if(platform != null) platform.removeBody();

		for(Enemy zombie : zombies){
	
			zombie.destroyBody();

		}

		for(Coffin coffinParte : coffinParts){

			coffinParte.destroy();
		}

		if (hud != null) hud.destroy();
		if (debugRenderer != null) debugRenderer.dispose();
		if (world != null) world.dispose();
		if (skin != null) skin.dispose();

		for (Actor actor : this.stage.getActors()) {

			actor.addAction(Actions.removeActor());

		}
		this.stage.dispose();
		
		// Only on Android is the Hud score saved through ZombieGame.services.setCoins.
		switch (Gdx.app.getType()) {

			case Android: ZombieGame.services.setCoins(com.elratec.halloweenzombie.control.Hud.getScore());
				break;
			default:
				break;
		}
	}
	
	@Override
	public void pause() {
		super.pause();
	}
	
	
	/**
	 * Each frame counts one tick, handles input and one physics step, acts the stage, then draws
	 * the map under the stage. checkLevelEnd and updateZombies can dispose the screen, so
	 * levelEnded is checked after each. While the player is dying, the enemy cycle and boss spawn
	 * wait, but projectile cleanup still runs.
	 */
	@Override
	public void render(float delta){
		super.render(delta);
		elapsedTicks++;
		 handleInput();
		 stepPhysics();
		 stage.act();
	
		 mapRenderer.setView((OrthographicCamera)stage.getCamera());
	   	 mapRenderer.render();
	 
	   	 stage.draw();

		checkLevelEnd();
		if (levelEnded) return;
		
		
		keepPlayerInBounds();

	

		if (!player.isDying()){
			reviveZombies();
			updateZombies();
			if (levelEnded) return;
			spawnPendingZombies();
			spawnBoss();

		}
		removeDeadActors();
		removeFinishedActors();
		}

	
	
	@Override
	public void resize(int w, int h) {
		// Only the viewport's screen size is set from the new window size.
		this.stage.getViewport().setScreenSize(w, h);
	}
	
	@Override
	public void resume() {
		super.resume();
	}
	
	
	/**
	 * Routes input to the stage, catches the Android back key so it is not handed to the system,
	 * and starts the looping level track.
	 */
	@Override
	public void show() {

		super.show();
		Gdx.input.setInputProcessor(this.stage);
		Gdx.input.setCatchBackKey(true);
		levelMusic.play();
	}
	

	/**
	 * Each pendingRemoval entry has destroy called and finished set on every call. The first of
	 * them that was hit by pang also loses its body and actor, and it leaves humains after the
	 * loop. While groupIndex is 6, the boss is removed and spawnCoffin runs each frame. The level
	 * ends once elapsedTicks passes nextLevelTime or removedCoffinParts reaches
	 * requiredCoffinParts.
	 */
	public void updateZombies(){
		 
		 ZombieActor zombieActor = null;
		  for (ZombieActor  humain : humains) {
		  	 if(humain.pendingRemoval){

				 humain.destroy();
		    	 humain.finished = true;

		        		// Supprimer du stage
		    if (humain.hitByPang) {
			 humain.removeBody();
			 humain.addAction(Actions.removeActor());
			 zombieActor = humain;

			 break;   // sortir de la boucle pour modifier la liste
		      }


		   }  
		  
				    
		  } 
		  
		  if (zombieActor != null) {
		  humains.remove(zombieActor);
	}
		  
	  	  // The literal 6 is the same count as requiredCoffinParts.
	  	  if(ZombieActor.groupIndex == 6){
	 
			if(boss != null) {
				boss.removeBody();
				boss.addAction(Actions.removeActor());
				boss = null;
				if(calabazaMusic.isPlaying()) calabazaMusic.stop();
			}
			
			spawnCoffin();
			
					if((elapsedTicks > nextLevelTime || removedCoffinParts == requiredCoffinParts) && !ended) {

					if(calabazaMusic.isPlaying()) calabazaMusic.stop();
                    if(levelMusic.isPlaying()) levelMusic.stop();
	                this.dispose();


	                if(zombies.size() > 0){
		                     //Limpiar zombies
		                  zombies.clear();
	                    }
	                    // dispose has set levelEnded, so render returns before spawnPendingZombies
	                    // and spawnBoss run on this disposed screen.
	                    game.setScreen(new LoadingScreen(game, nextLevelKey));

			            }
	
		  		} 
	  }
	
	/**
	 * Swaps the first disabled Enemy for a ZombieActor of the same kind at its body position,
	 * using its stand, walk and jump regions, and adds it to humains and the stage. It then clears
	 * disabled on every remaining enemy, so one enemy is swapped per disable event. zombies.remove
	 * inside this for-each works only because the break follows before the iterator moves on.
	 */
	public void reviveZombies(){
	
		for(Enemy deadEnemy : zombies){
	
			if(deadEnemy.disabled){
			
				// The position is taken before destroyBody removes the body.
				Vector2 vec =  deadEnemy.getBody().getPosition();
				deadEnemy.destroyBody();
				
				deadEnemy.addAction(Actions.removeActor());
				
		  if (deadEnemy.getName().compareTo("chica") == 0) {
			  zombie = new ZombieActor(world, contactListener, vec, chicaStandRegion, chicaWalkRegion, chicaJumpRegion, assets, 6f, 1.5f);
			  zombie.setName("chica");
		  }
		   else if (deadEnemy.getName().compareTo("chico") == 0) {
			   zombie = new ZombieActor(world, contactListener, vec, chicoStandRegion, chicoWalkRegion, chicoJumpRegion, assets, 6f, 1.5f);
			   zombie.setName("chico");
		   }
		   else if (deadEnemy.getName().compareTo("tornillos") == 0) {
			   zombie = new ZombieActor(world, contactListener, vec, tornilloStandRegion, tornilloWalkRegion, tornilloJumpRegion, assets, 6f, 1.5f);
			   zombie.setName("tornillos");
		   }
		   else if (deadEnemy.getName().compareTo("cerebro") == 0) {
			   zombie = new ZombieActor(world, contactListener, vec,cerebroStandRegion, cerebroWalkRegion, cerebroJumpRegion, assets, 6f, 1.5f);
			   zombie.setName("cerebro");
		   }
		   else if (deadEnemy.getName().compareTo("cacerola") == 0) {
			   zombie = new ZombieActor(world, contactListener, vec, cacerolaStandRegion, cacerolaWalkRegion, cacerolaJumpRegion, assets, 6f, 1.5f);
			   zombie.setName("cacerola");
		   }
		   else if (deadEnemy.getName().compareTo("momia") == 0) {
			   zombie = new ZombieActor(world, contactListener, vec, momiaStandRegion, momiaWalkRegion, momiaJumpRegion, assets, 6f, 1.5f);
			   zombie.setName("momia");
		   }

		
			humains.add(zombie);
			stage.addActor(zombie);
		
			if (deadEnemy != null) {
			
				zombies.remove(deadEnemy);
		   }
			
			for (Enemy otherZombie: zombies)
				otherZombie.disabled = false;

				break;
					
		}
	}
	

		
	} 
	
}
