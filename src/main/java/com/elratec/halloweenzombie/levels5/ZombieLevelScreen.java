/*
 * Runs one zombie level on a Box2D world with a scene2d stage on top. The constructor loads sounds
 * and textures, then builds the stage, HUD, tiled map and physics world, then the player, then the
 * enemies placed on the map's "crearzombies" layer, and finally static bodies from the map's
 * tagged layers; each step needs objects made by an earlier one. Each render frame reads touch
 * input, advances physics in fixed steps, acts and draws the stage over the map, and then applies
 * the game rules. Disabled enemies become ZombieActor corpses, and revived corpses come back as
 * free-moving enemies. Once the static ZombieActor.groupIndex reaches targetKills, the boss is
 * removed and a coffin appears at every enemy spawn point. Collecting targetKills coffins or
 * reaching the frame limit loads the next level, while a fatal hit restarts this level or shows
 * game over; both paths dispose the screen mid-frame.
 */
package com.elratec.halloweenzombie.levels5;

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
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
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
 * Screen for the level named by levelId, loaded from mapPath and followed by nextLevel. Its state
 * lives in fields shared by the constructor helpers and by the per-frame steps called from render.
 */
public class ZombieLevelScreen 
extends 
BaseScreen{
	/**
	 * Created in createPlayer and handed to every enemy and to the boss, so it must exist before
	 * loadSpawns runs.
	 */
	public com.elratec.halloweenzombie.actor.Player							player;
	/**
	 * Stays null until maybeSpawnBoss creates it; checkWin and dispose both test for null before
	 * touching it, and checkWin sets it back to null after removing it.
	 */
	public com.elratec.halloweenzombie.actor.Boss 							boss=null;
	/**
	 * Guard that checkWin reads before stopping the music, disposing and loading nextLevel.
	 */
	boolean 																	levelFinished=false;
	private Texture 															spritesheetTexture;
	private Texture 															spritesheet2Texture;
	private Texture 															spritesheet3Texture;
	private Texture 															spritesheet3bisTexture;
	private Texture 															spritesheet4Texture;
	private Texture 															ninjaSheetTexture;
	/**
	 * Created in createMap. Every body of the level lives here, and dispose frees it only after
	 * the actors' bodies have been destroyed.
	 */
	private World 																physicsWorld;
	/**
	 * HUD object that also reports the held and pressed button states read by handleInput.
	 */
	private com.elratec.halloweenzombie.control.Hud 							touchControls;
	private boolean  															unusedFlag=false;
	public 	Stage 																stage;
	/**
	 * Scratch reference to the most recently built enemy, overwritten by spawnZombie and
	 * reviveCorpses.
	 */
	private com.elratec.halloweenzombie.actor.Enemy 						currentZombie;
	private com.elratec.halloweenzombie.control.CollisionListener 			contactListener;
	/**
	 * Scratch reference to the most recently built corpse in killMarkedZombies.
	 */
	private ZombieActor  														corpse;
	private TiledMap 															tiledMap;
	private OrthogonalTiledMapRenderer 											mapRenderer;
	private TextureRegion 														chicoFrameA,chicoFrameB,chicoWideFrame;
	private Box2DDebugRenderer 													debugRenderer;
	private final 	AssetManager 												assetManager=super.game.getAssets();
	private TmxMapLoader 														mapLoader;
	private Matrix4 															cameraMatrix;
	private Vector2 															spawnPosition;
	/**
	 * Live enemies. spawnZombie and reviveCorpses add to it, killMarkedZombies removes from it,
	 * and keepBodiesInBounds and dispose walk it.
	 */
	private LinkedList<com.elratec.halloweenzombie.actor.Enemy> 			zombies;
	/**
	 * Corpses waiting to be revived or removed; filled by killMarkedZombies and drained by
	 * reviveCorpses and checkWin.
	 */
	private LinkedList<ZombieActor>												corpses;
	/**
	 * World positions of every enemy spawned from the map, in spawn order; placeCoffins later puts
	 * one coffin on each.
	 */
	private LinkedList<Vector2> 												spawnPoints;
	/**
	 * Coffins placed by placeCoffins; collectCoffin removes at most one per call.
	 */
	private LinkedList<Coffin> 													coffins;
	private TextureRegion[] 													playerFrames;
	Music 																		levelMusic;
	private Music 																pumpkinMusic;
	private Sound 																shotSound;
	// Frames comptats des de l'inici del nivell (o des que surten els tauds)
	private int 																frameCounter=0;
	/**
	 * Number of coffins that collectCoffin has removed; reaching targetKills lets checkWin end the
	 * level.
	 */
	private int 																killCount=0;
	/**
	 * Single-frame regions from loadTextures; killMarkedZombies passes three of them for each
	 * enemy type when it builds a corpse.
	 */
	private TextureRegion 														chicaFrameB,chicaFrameC,chicaWideFrameA;private TextureRegion 				tornillosFrame,tornillosFrameA,tornillosWideFrame;
	private TextureRegion 														cerebroFrameA,cerebroFrameB,cerebroWideFrame;
	private TextureRegion 														cacerolaFrameA,cacerolaFrameB,cacerolaWideFrame;
	private TextureRegion 														momiaFrameA,momiaFrameC,momiaWideFrame;
	private TextureRegion 														fantasmaFrameA,fantasmaFrameC,fantasmaWideFrame;
	private TextureRegion 														calabazaFrameA,calabazaFrameB,calabazaWideFrame;
	/**
	 * Animation strips per enemy type, filled by the matching spawn method and reused by
	 * reviveCorpses; each array length equals the number of strips that method stores.
	 */
	private TextureRegion[] 													chicoFrames = new TextureRegion[2];
	private TextureRegion[] 													chicaFrames = new TextureRegion[2];
	private TextureRegion[] 													tornillosFrames = new TextureRegion[2];
	private TextureRegion[] 													cerebroFrames = new TextureRegion[5];
	private TextureRegion[] 													cacerolaFrames = new TextureRegion[5];
	private TextureRegion[] 													momiaFrames = new TextureRegion[4];
	private TextureRegion[] 													fantasmaFrames = new TextureRegion[2];
	private TextureRegion[] 													calabazaFrames = new TextureRegion[3];
	/**
	 * Frame counts per strip, passed to Enemy as spriteSize. Chica enemies are given chicoCounts,
	 * so there is no separate array for them.
	 */
	private int[] 																chicoCounts=new int[2];
	private int[] 																tornillosCounts=new int[2];
	private int[] 																cerebroCounts=new int[3];
	private int[] 																cacerolaCounts=new int[3];
	private int[] 																momiaCounts=new int[4];
	private int[] 																fantasmaCounts=new int[2];
	private int[] 																calabazaCounts=new int[3];
	private TextureRegion 														ninjaBarRegion;
	private TextureRegion 														coffinRegion;
	private TextureRegion 														hudIconFrame;
	Skin 																		uiSkin;
	I18NBundle 																	bundle;
	/**
	 * Simulation time carried between frames; stepPhysics keeps it below one 1/60 s step.
	 */
	private float 																physicsAccumulator;
	private boolean 															bossSpawned=false;
	/**
	 * Frame count after which maybeSpawnBoss may create the boss; at 60 frames per second, 3450
	 * frames is 57.5 s.
	 */
	private final int 															bossSpawnTime = 3450;
	/**
	 * Used in two ways: as the threshold for the shared group counter in checkWin and
	 * maybeSpawnBoss, and as the number of collected coffins (killCount) that ends the level.
	 */
	private final int 															targetKills = 6;
	private final float 														bossSpeed = 6;
	/**
	 * Speed given to every enemy spawned from the map and to every corpse.
	 */
	private final float 														zombieSpeed = 1.5f;
	private final float 														playerWidth = 0.7f;
	private final float 														playerHeight = 1.7f;
	private final String 														levelId = "37 3-5";
	private final String 														mapPath = "gfx/tmx/level37/level37_3.tmx";
	private final String 														nextLevel = "level37_4";
	private final String 														coffinName = "ataud";
	/**
	 * Frame limit checked in checkWin. Because placeCoffins resets frameCounter, it counts from
	 * the moment the coffins appear, which is 25 s at 60 frames per second.
	 */
	private final int 															timeLimit = 1500;
	/**
	 * Stays null until placeCoffins first runs. After that it holds the last coffin created, which
	 * stops placeCoffins from creating the set again.
	 */
	private Coffin 																currentCoffin=null;
	private MovingPlatform 			 											overlayHud=null;
	/**
	 * Type key of the last revived enemy, passed as the last argument of the Enemy constructor.
	 */
	private String 																spawnType="";
	/**
	 * Cooldowns that spawnZombie hands to setBrainCooldown and setPanCooldown. Each spawn branch
	 * sets its value just before calling spawnZombie, because the field is read inside it.
	 */
	private int 																cerebroPoints,cacerolaPoints;
	private com.elratec.halloweenzombie.actor.Hud 														effectActor;
	/**
	 * Hides the inherited game field. The assetManager initializer above runs after the super
	 * constructor and before this field is assigned.
	 */
	com.elratec.halloweenzombie.ZombieGame 							game;
 // ----------------------------------------------------------------------
	public ZombieLevelScreen(com.elratec.halloweenzombie.ZombieGame game) {
		super(game);
		this.game=game;
		// Continuous rendering makes render run every frame, which the frame counters and physics
		// stepping depend on.
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();
		// Cleared before any enemy exists, so counting starts from zero for this level.
		ZombieActor.groupIndex=0;
		zombies = new LinkedList<com.elratec.halloweenzombie.actor.Enemy>();
		corpses=new LinkedList<ZombieActor>();
		spawnPoints=new LinkedList<Vector2>();
		coffins=new LinkedList<Coffin>();
		// Carregar els sons i les musiques
		loadSounds();		
		loadTextures();
		// createStage must come before createMap, because the Hud and the camera matrix built
		// there use the stage.
		createStage();
		physicsAccumulator=0;
		// createMap builds physicsWorld and contactListener, which createPlayer and every spawn
		// need.
		createMap();
		// The player must exist before loadSpawns, since each enemy receives it as an argument.
		createPlayer();
		loadSpawns();
		// Static map bodies are added last, into the world created by createMap.
		loadStrings();
	}

	// crea els cossos fisics de les capes del mapa
	private void loadStrings() {
		// The shared shapes are prepared here and released at the end, so every body-creation call
		// must stay between initShapes and disposeShapes.
		MapPhysics.initShapes();
		MapPhysics.createRectangleBodies(physicsWorld,tiledMap,ZombieGame.groundTag,ZombieGame.groundTag, false);
		MapPhysics.createRectangleBodies(physicsWorld,tiledMap,ZombieGame.platformsTag,ZombieGame.platformsTag, false);
		MapPhysics.createRectangleBodies(physicsWorld,tiledMap,ZombieGame.leftWallTag,ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(physicsWorld,tiledMap,ZombieGame.ceilingTag,ZombieGame.ceilingTag, false);
		MapPhysics.createRectangleBodies(physicsWorld,tiledMap,ZombieGame.leftColumnTag,ZombieGame.leftColumnTag, false);
		// The stops layer is the only one that passes true for the last flag; all other layers
		// pass false.
		MapPhysics.createRectangleBodies(physicsWorld,tiledMap,ZombieGame.stopsTag,ZombieGame.stopsTag, true);
		MapPhysics.createRectangleBodies(physicsWorld,tiledMap,ZombieGame.rightColumnTag,ZombieGame.rightColumnTag, false);
		MapPhysics.createRectangleBodies(physicsWorld,tiledMap,ZombieGame.rightWallTag,ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(physicsWorld,tiledMap,ZombieGame.columnTopStopTag,ZombieGame.columnTopStopTag, false);
		MapPhysics.createRectangleBodies(physicsWorld,tiledMap,ZombieGame.lever1Tag,ZombieGame.lever1Tag, false);
		MapPhysics.createRectangleBodies(physicsWorld,tiledMap,ZombieGame.stopBubblesTag,ZombieGame.stopBubblesTag, false);
		// The moving-platform layer is read as polylines instead of rectangles.
		MapPhysics.createPolylineBodies(physicsWorld,tiledMap,ZombieGame.movingPlatformTag,ZombieGame.movingPlatformTag, false);
		MapPhysics.disposeShapes();		
	}

	/**
	 * Each spawn method scans the same "crearzombies" layer for its own two object names. The call
	 * order sets the order of zombies and spawnPoints, and therefore the order in which coffins
	 * are created.
	 */
	private void loadSpawns() {
		spawnChicos();
		spawnChicas();
		spawnTornillos();
		spawnCerebros();
		spawnCacerolas();
		spawnMomias();
		spawnFantasmas();
		spawnCalabazas();
	}
	/**
	 * AssetManager.get throws when an asset is not loaded, so every texture and the bundle below
	 * must already be loaded when this screen is built.
	 */
	private void loadTextures() {
		
		spritesheetTexture = assetManager.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spritesheet2Texture = assetManager.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spritesheet3Texture = assetManager.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        spritesheet3bisTexture = assetManager.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        spritesheet4Texture = assetManager.get("gfx/zombisprite/spritesheet4.png", Texture.class);

        ninjaSheetTexture = assetManager.get("gfx/ninja/spritesheet.png", Texture.class);

        // filtratge
        spritesheetTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        spritesheet2Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        spritesheet3Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        spritesheet4Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        spritesheet3bisTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

        ninjaSheetTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);


		// traduccions
		bundle=assetManager.get("location/bundle", I18NBundle.class);
		
		// Represenements grafics enemics
		chicaFrameC=new TextureRegion(spritesheetTexture, 0, 533, 128, 128); 		 
		// Each enemy type gets a 128x128 frame and a 256x128 frame starting at the same corner;
		// killMarkedZombies combines them with a third frame from the block below.
		chicaWideFrameA=new TextureRegion(spritesheetTexture, 0, 533, 256, 128); 
		chicoFrameB=new TextureRegion(spritesheetTexture, 0, 405, 128, 128);
		chicoWideFrame=new TextureRegion(spritesheetTexture, 0, 405, 256, 128);
		tornillosFrame=new TextureRegion(spritesheet2Texture, 0, 640, 128, 128);
		tornillosWideFrame=new TextureRegion(spritesheet2Texture, 0, 640, 256, 128);
		cerebroFrameA=new TextureRegion(spritesheet2Texture, 256, 640, 128, 128);
		cerebroWideFrame=new TextureRegion(spritesheet2Texture, 256, 640, 256, 128);
		cacerolaFrameA=new TextureRegion(spritesheet3Texture, 0, 762, 128, 128);
		cacerolaWideFrame=new TextureRegion(spritesheet3Texture, 0, 762, 256, 128);
		momiaFrameA=new TextureRegion(spritesheet3Texture, 256, 762, 128, 128);
		momiaWideFrame=new TextureRegion(spritesheet3Texture, 256, 762, 256, 128);
		fantasmaFrameA=new TextureRegion(spritesheet4Texture, 0, 785, 128, 128);
		fantasmaWideFrame=new TextureRegion(spritesheet4Texture, 0, 785, 256, 128);
		calabazaFrameA=new TextureRegion(spritesheet4Texture, 256, 785, 128, 128);
		calabazaWideFrame=new TextureRegion(spritesheet4Texture, 256, 785, 256, 128);
		
		// Represenements grafics enemics
		chicoFrameA=new TextureRegion(spritesheetTexture, 0, 661, 128, 128); 
		// This assigns the chicaFrameB field. spawnChicas declares a local variable with the same
		// name for its animation strip, which hides this field there.
		chicaFrameB=new TextureRegion(spritesheetTexture, 128, 661, 128, 128);
		tornillosFrameA=new TextureRegion(spritesheet2Texture, 0, 768, 128, 128);
		cerebroFrameB=new TextureRegion(spritesheet2Texture, 128, 768, 128, 128);
		cacerolaFrameB=new TextureRegion(spritesheet3Texture, 0, 890, 128, 128);
		momiaFrameC=new TextureRegion(spritesheet3Texture, 128, 890, 128, 128);
		fantasmaFrameC=new TextureRegion(spritesheet4Texture, 512, 785, 128, 128);
		calabazaFrameB=new TextureRegion(spritesheet4Texture, 640, 785, 128, 128);
	}

	private void createStage() {
		// Disposed in dispose together with the stage.
		uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
		// The stage uses an 800 by 928 virtual space stretched to the window, and the back-key
		// stage is given this screen.
		stage = new BackKeyPopupDialogStage(this, new StretchViewport(800f, 928f));
	}

	private void createPlayer() {
		player = null;

		// Each jump strip is one 64-pixel row of the ninja sheet, with its width set by how many
		// frames the row holds.
		TextureRegion rightDiagonalJumpFrame = new TextureRegion(ninjaSheetTexture, 0, 0, 768, 64);
		TextureRegion jumpFrame = new TextureRegion(ninjaSheetTexture, 0, 64, 512, 64); 
		TextureRegion leftDiagonalJumpFrame = new TextureRegion(ninjaSheetTexture,0, 128, 512, 64); 
		TextureRegion frontJumpFrame = new TextureRegion(ninjaSheetTexture, 0, 192, 256, 64);
		TextureRegion dyingFrame = new TextureRegion(ninjaSheetTexture, 0, 576, 512, 64);
		TextureRegion diyingFrame2=new TextureRegion(ninjaSheetTexture,0, 256, 64, 64); 
		// The boss bar, coffin and coffin-icon regions come from the same sheet and are kept in
		// fields for maybeSpawnBoss and placeCoffins.
		ninjaBarRegion=new TextureRegion(ninjaSheetTexture, 64, 256, 192, 64); 
		coffinRegion=new TextureRegion(ninjaSheetTexture, 0,448,64,64);
		hudIconFrame=new TextureRegion(ninjaSheetTexture, 0,512,64,64);
		// Index 5 is never assigned here and stays null.
		playerFrames=new TextureRegion[7];
		playerFrames[0]=frontJumpFrame;
		playerFrames[1]=rightDiagonalJumpFrame;
		playerFrames[2]=jumpFrame;
		playerFrames[3]=leftDiagonalJumpFrame;
		playerFrames[4]=diyingFrame2;
		playerFrames[6]=dyingFrame;
		// Body size of the player in world units.
		Vector2 imageSize=new Vector2(0.7f,1.7f);
		// Uses physicsWorld, contactListener, touchControls and stage, all created earlier in the
		// constructor.
		player = new Player(physicsWorld, contactListener,stage, playerFrames, imageSize,true, touchControls,false,assetManager);
		stage.addActor(player);
	}

	private void spawnChicas() {
	    TextureRegion chicaFrameA = new TextureRegion(spritesheetTexture, 0, 206, 1024, 71);
	    TextureRegion chicaFrameB = new TextureRegion(spritesheetTexture, 0, 277, 1024, 128);
	    chicaFrames[0]=chicaFrameA;
	    chicaFrames[1]=chicaFrameB;
	    // The map must contain this layer, since getObjects is called on the result without a null
	    // check.
	    MapLayer mapLayer = tiledMap.getLayers().get("crearzombies");
	    MapObjects zombieEntities = mapLayer.getObjects();
	    for (int i=0;i<zombieEntities.getCount();i++){
		 	MapObject obj = zombieEntities.get(i);
		 	// equals is called on each object's name, so every object on this layer must be named.
		 	if(obj.getName().equals("zombiechica1")){
				// Map coordinates are in pixels. The offset is added in pixels before dividing by
				// pixelsPerUnit; for example, an object at x 100 spawns at (100 + 14) /
				// pixelsPerUnit.
				float x = (Float)obj.getProperties().get("x")+14;
				float y = ((Float)obj.getProperties().get("y")+5)/ZombieGame.pixelsPerUnit;                    
			 	x= (x/ZombieGame.pixelsPerUnit);
			 	spawnPosition=new Vector2(x,y);
			    // Chica enemies receive chicoCounts as their frame counts, so changing chicoCounts
			    // affects both types.
			    spawnZombie(physicsWorld,player,contactListener,spawnPosition, false,0.6f,x,"izquierda",chicaFrames,false,"chica",zombieSpeed,chicoCounts,false); // actor
			    // spawnPosition is a new vector on every match, so each list entry stays a
			    // separate object even though the field is overwritten.
			    spawnPoints.add(spawnPosition);
		 	}
		 	if(obj.getName().equals("zombiechica2")){
				float x = (Float)obj.getProperties().get("x")+16;
				float y = ((Float)obj.getProperties().get("y")+1)/ZombieGame.pixelsPerUnit;                    
			 	x= (x/ZombieGame.pixelsPerUnit);
			 	spawnPosition=new Vector2(x,y);
			    spawnZombie(physicsWorld,player,contactListener,spawnPosition, true,7.36f,x,"derecha",chicaFrames,false,"chica",zombieSpeed,chicoCounts,false); // actor
			    spawnPoints.add(spawnPosition);
		 	}
	    }
	}
	
	private void spawnTornillos() {
		// Frame counts for the two strips below: 6 in the first and 12 in the second.
		tornillosCounts[0]=6;
		tornillosCounts[1]=12;
		
		TextureRegion frameA = new TextureRegion(spritesheet2Texture, 0, 0, 1024, 171);
	    TextureRegion frameB = new TextureRegion(spritesheet2Texture, 0, 171, 1024, 85);
	    tornillosFrames[0]=frameA;
	    tornillosFrames[1]=frameB;
	    MapLayer mapLayer = tiledMap.getLayers().get("crearzombies");
	    MapObjects zombieEntities = mapLayer.getObjects();
	    for (int i=0;i<zombieEntities.getCount();i++){
		 	MapObject obj = zombieEntities.get(i);
		 	if(obj.getName().equals("zombietornillos1")){
				float x = (Float)obj.getProperties().get("x")+14;
				float y = ((Float)obj.getProperties().get("y")+5)/ZombieGame.pixelsPerUnit;                    
			 	x= (x/ZombieGame.pixelsPerUnit);
			 	spawnPosition=new Vector2(x,y);
			    // Both tornillos objects pass 0 and 0 for the two range values and move
			    // "izquierda".
			    spawnZombie(physicsWorld,player,contactListener,spawnPosition, false,0,0,"izquierda",tornillosFrames,false,"tornillos",zombieSpeed,tornillosCounts,false); // actor
			    spawnPoints.add(spawnPosition);
		 	}
		 	if(obj.getName().equals("zombietornillos2")){
				float x = (Float)obj.getProperties().get("x")+16;
				float y = ((Float)obj.getProperties().get("y")+1)/ZombieGame.pixelsPerUnit;                    
			 	x= (x/ZombieGame.pixelsPerUnit);
			 	spawnPosition=new Vector2(x,y);
			    spawnZombie(physicsWorld,player,contactListener,spawnPosition, false,0,0,"izquierda",tornillosFrames,false,"tornillos",zombieSpeed,tornillosCounts,false); // actor
			    spawnPoints.add(spawnPosition);
		 	}
	    }
	
	}

	private void spawnCerebros() {
		cerebroCounts[0]=6;
		cerebroCounts[1]=12;
		cerebroCounts[2]=8;
		
	    TextureRegion frameA = new TextureRegion(spritesheet2Texture, 0, 256, 1024, 171);
	    TextureRegion frameB = new TextureRegion(spritesheet2Texture, 0, 427, 1024, 85);
	    TextureRegion frameC = new TextureRegion(spritesheet2Texture, 0, 512, 1024, 128);
	    TextureRegion frameD = new TextureRegion(spritesheet2Texture, 512, 640, 150, 128);
	    TextureRegion frameE = new TextureRegion(spritesheet2Texture, 672, 640, 114, 128);
	    cerebroFrames[0]=frameA;
	    cerebroFrames[1]=frameB;
	    cerebroFrames[2]=frameC;
	    cerebroFrames[3]=frameD;
	    cerebroFrames[4]=frameE;
	    MapLayer mapLayer = tiledMap.getLayers().get("crearzombies");
	    MapObjects zombieEntities = mapLayer.getObjects();
	    for (int i=0;i<zombieEntities.getCount();i++){
		 	MapObject obj = zombieEntities.get(i);
		 	if(obj.getName().equals("zombiecerebro1")){
				float x = (Float)obj.getProperties().get("x")+14;
				float y = ((Float)obj.getProperties().get("y")+6)/ZombieGame.pixelsPerUnit;                    
			 	x= (x/ZombieGame.pixelsPerUnit);
			 	spawnPosition=new Vector2(x,y);
		    	// Set before spawnZombie, which reads this field for setBrainCooldown: 150 for
		    	// zombiecerebro1 and 250 for zombiecerebro2.
		    	cerebroPoints=150;
			    spawnZombie(physicsWorld,player,contactListener,spawnPosition, false,0.6f,x,"izquierda",cerebroFrames,false,"cerebro",zombieSpeed,cerebroCounts,false); // actor
			    spawnPoints.add(spawnPosition);
		 	}
		 	if(obj.getName().equals("zombiecerebro2")){
				float x = (Float)obj.getProperties().get("x")+16;
				float y = ((Float)obj.getProperties().get("y")+6)/ZombieGame.pixelsPerUnit;                    
			 	x= (x/ZombieGame.pixelsPerUnit);
			 	spawnPosition=new Vector2(x,y);
		    	cerebroPoints=250;
			    // The second brain enemy gets the true flag, the range 7.36 to its x, and the
			    // "derecha" direction, matching the second chico and chica.
			    spawnZombie(physicsWorld,player,contactListener,spawnPosition, true,7.36f,x,"derecha",cerebroFrames,false,"cerebro",zombieSpeed,cerebroCounts,false); // actor
			    spawnPoints.add(spawnPosition);
		 	}
	    }		
		
	}

	private void spawnCacerolas() {
		cacerolaCounts[0]=6;
		cacerolaCounts[1]=14;
		cacerolaCounts[2]=8;
		
	    TextureRegion frameA = new TextureRegion(spritesheet3Texture, 0, 0, 1024, 171);
	    TextureRegion frameB = new TextureRegion(spritesheet3Texture, 0, 171, 1024, 73);
	    TextureRegion frameC = new TextureRegion(spritesheet3Texture, 0, 244, 1024, 128);
	    TextureRegion frameD = new TextureRegion(spritesheet3Texture, 512, 762, 178, 128);
	    TextureRegion frameE = new TextureRegion(spritesheet3Texture, 690, 762, 114, 128);
	    cacerolaFrames[0]=frameA;
	    cacerolaFrames[1]=frameB;
	    cacerolaFrames[2]=frameC;
	    cacerolaFrames[3]=frameD;
	    cacerolaFrames[4]=frameE;
	    MapLayer mapLayer = tiledMap.getLayers().get("crearzombies");
	    MapObjects zombieEntities = mapLayer.getObjects();
	    for (int i=0;i<zombieEntities.getCount();i++){
		 	MapObject obj = zombieEntities.get(i);
		 	if(obj.getName().equals("zombiecacerola1")){
				float x = (Float)obj.getProperties().get("x")+14;
				float y = ((Float)obj.getProperties().get("y")+6)/ZombieGame.pixelsPerUnit;                    
			 	x= (x/ZombieGame.pixelsPerUnit);
			 	spawnPosition=new Vector2(x,y);
		    	// Read inside spawnZombie for setPanCooldown: 150 for the first pan enemy and 250
		    	// for the second.
		    	cacerolaPoints=150;
			    spawnZombie(physicsWorld,player,contactListener,spawnPosition, true,0,0,"izquierda",cacerolaFrames,false,"cacerola",zombieSpeed,cacerolaCounts,false); // actor
			    spawnPoints.add(spawnPosition);
		 	}
		 	if(obj.getName().equals("zombiecacerola2")){
				float x = (Float)obj.getProperties().get("x")+14;
				float y = ((Float)obj.getProperties().get("y")+6)/ZombieGame.pixelsPerUnit;                    
			 	x= (x/ZombieGame.pixelsPerUnit);
			 	spawnPosition=new Vector2(x,y);
		    	cacerolaPoints=250;
			    spawnZombie(physicsWorld,player,contactListener,spawnPosition, false,x,4,"izquierda",cacerolaFrames,false,"cacerola",zombieSpeed,cacerolaCounts,false); // actor
			    spawnPoints.add(spawnPosition);
		 	}
	    }		
	
	}

	private void spawnMomias() {
		momiaCounts[0]=6;
		momiaCounts[1]=14;
		momiaCounts[2]=8;
		momiaCounts[3]=8;
		
	    TextureRegion frameA = new TextureRegion(spritesheet3Texture, 0, 372, 1024, 171);
	    TextureRegion frameB = new TextureRegion(spritesheet3Texture, 0, 543, 1024, 73);
	    // The third strip comes from spritesheet3bis, and the other three come from spritesheet3.
	    TextureRegion frameC = new TextureRegion(spritesheet3bisTexture, 0, 0, 1024, 128);
	    TextureRegion frameD = new TextureRegion(spritesheet3Texture, 0, 616, 1024, 128);
	    momiaFrames[0]=frameA;
	    momiaFrames[1]=frameB;
	    momiaFrames[2]=frameC;
	    momiaFrames[3]=frameD;
	    MapLayer mapLayer = tiledMap.getLayers().get("crearzombies");
	    MapObjects zombieEntities = mapLayer.getObjects();
	    for (int i=0;i<zombieEntities.getCount();i++){
		 	MapObject obj = zombieEntities.get(i);
		 	if(obj.getName().equals("zombiemomia1")){
				float x = (Float)obj.getProperties().get("x")+14;
				float y = ((Float)obj.getProperties().get("y")+6)/ZombieGame.pixelsPerUnit;                    
			 	x= (x/ZombieGame.pixelsPerUnit);
			 	spawnPosition=new Vector2(x,y);
			    spawnZombie(physicsWorld,player,contactListener,spawnPosition, true,0,0,"izquierda",momiaFrames,false,"momia",zombieSpeed,momiaCounts,false); // actor
			    spawnPoints.add(spawnPosition);
		 	}
		 	if(obj.getName().equals("zombiemomia2")){
				float x = (Float)obj.getProperties().get("x")+14;
				float y = ((Float)obj.getProperties().get("y")+6)/ZombieGame.pixelsPerUnit;                    
			 	x= (x/ZombieGame.pixelsPerUnit);
			 	spawnPosition=new Vector2(x,y);
			    spawnZombie(physicsWorld,player,contactListener,spawnPosition, true,0,0,"izquierda",momiaFrames,false,"momia",zombieSpeed,momiaCounts,false); // actor
			    spawnPoints.add(spawnPosition);
		 	}
	    }		
		
	}

	private void spawnFantasmas() {
		// Both ghost strips hold 7 frames.
		fantasmaCounts[0]=7;
		fantasmaCounts[1]=7;
		
	    TextureRegion frameA = new TextureRegion(spritesheet4Texture, 0, 0, 1024, 182);
	    TextureRegion frameB = new TextureRegion(spritesheet4Texture, 0, 182, 1024, 188);
	    fantasmaFrames[0]=frameA;
	    fantasmaFrames[1]=frameB;
	    MapLayer mapLayer = tiledMap.getLayers().get("crearzombies");
	    MapObjects zombieEntities = mapLayer.getObjects();
	    for (int i=0;i<zombieEntities.getCount();i++){
		 	MapObject obj = zombieEntities.get(i);
		 	if(obj.getName().equals("zombiefantasma1")){
				float x = (Float)obj.getProperties().get("x")+14;
				float y = ((Float)obj.getProperties().get("y")+5)/ZombieGame.pixelsPerUnit;                    
			 	x= (x/ZombieGame.pixelsPerUnit);
			 	spawnPosition=new Vector2(x,y);
			    // Both ghost objects move "derecha"; keepBodiesInBounds never lifts enemies with
			    // this type's name.
			    spawnZombie(physicsWorld,player,contactListener,spawnPosition, false,x,7,"derecha",fantasmaFrames,false,"fantasma",zombieSpeed,fantasmaCounts,false); // actor
			    spawnPoints.add(spawnPosition);
		 	}
		 	if(obj.getName().equals("zombiefantasma2")){
				float x = (Float)obj.getProperties().get("x")+14;
				float y = ((Float)obj.getProperties().get("y")+5)/ZombieGame.pixelsPerUnit;                    
			 	x= (x/ZombieGame.pixelsPerUnit);
			 	spawnPosition=new Vector2(x,y);
			    spawnZombie(physicsWorld,player,contactListener,spawnPosition, false,0.7f,x,"derecha",fantasmaFrames,false,"fantasma",zombieSpeed,fantasmaCounts,false); // actor
			    spawnPoints.add(spawnPosition);
		 	}
	    }		
		
	}

	private void spawnCalabazas() {
		// Frame counts for the three pumpkin strips: 10, 8 and 10.
		calabazaCounts[0]=10;
		calabazaCounts[1]=8;
		calabazaCounts[2]=10;
		
	    TextureRegion frameA = new TextureRegion(spritesheet4Texture, 0, 370, 1024, 135);
	    TextureRegion frameB = new TextureRegion(spritesheet4Texture, 0, 505, 1024, 169);
	    TextureRegion frameC = new TextureRegion(spritesheet4Texture, 0, 674, 1024, 111);
	    calabazaFrames[0]=frameA;
	    calabazaFrames[1]=frameB;
	    calabazaFrames[2]=frameC;
	    MapLayer mapLayer = tiledMap.getLayers().get("crearzombies");
	    MapObjects zombieEntities = mapLayer.getObjects();
	    for (int i=0;i<zombieEntities.getCount();i++){
		 	MapObject obj = zombieEntities.get(i);
		 	if(obj.getName().equals("zombiecalabaza1")){
				float x = (Float)obj.getProperties().get("x")+14;
				float y = ((Float)obj.getProperties().get("y")+5)/ZombieGame.pixelsPerUnit;                    
			 	x= (x/ZombieGame.pixelsPerUnit);
			 	spawnPosition=new Vector2(x,y);
			    spawnZombie(physicsWorld,player,contactListener,spawnPosition, false,2.5f,x,"izquierda",calabazaFrames,false,"calabaza",zombieSpeed,calabazaCounts,false); // actor
			    spawnPoints.add(spawnPosition);
		 	}
		 	if(obj.getName().equals("zombiecalabaza2")){
				float x = (Float)obj.getProperties().get("x")+14;
				float y = ((Float)obj.getProperties().get("y")+5)/ZombieGame.pixelsPerUnit;                    
			 	x= (x/ZombieGame.pixelsPerUnit);
			 	spawnPosition=new Vector2(x,y);
			    spawnZombie(physicsWorld,player,contactListener,spawnPosition, false,0,0,"izquierda",calabazaFrames,false,"calabaza",zombieSpeed,calabazaCounts,false); // actor
			    spawnPoints.add(spawnPosition);
		 	}
	    }		
		
	}

	private void removeDeadActors() {
		  // Actors leave the stage through a removeActor action, which runs on a later act, so the
		  // stage's actor array is not changed while this loop walks it.
		  for (Actor actor : this.stage.getActors()){
			  if (actor instanceof Projectile){  
				  // A projectile's body is destroyed here only when its checkBounds returns true.
				  if(((Projectile)actor).checkBounds()){
					   ((Projectile)actor).removeBody();
					   actor.addAction(Actions.removeActor());
				  }				 
			 }
	    }
	}


	// ---------------------------------------------------------------------------------------------------
	//    actualitzo el mon (pas fix de 1/60 s)
	// ---------------------------------------------------------------------------------------------------
	private void stepPhysics() {
		// Clamping the frame time to 0.25 s limits the work to 15 steps per frame (0.25 × 60), so
		// a long stall does not start a long run of catch-up steps.
		float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
		physicsAccumulator += frameTime;
		// Fixed 1/60 s steps run until less than one step of time remains, and leftover time
		// stays in the accumulator. For example, a 0.04 s frame adds 0.04, two steps run, and
		// about 0.007 s carries over to the next frame.
		while (physicsAccumulator >= 1 / 60f) {
			physicsAccumulator -= 1 / 60f;
			// Each step uses 6 velocity iterations and 2 position iterations.
			physicsWorld.step(1 / 60f, 6, 2);
		}
	}

	private void keepBodiesInBounds() {

		  Vector2 newpos = Vector2.Zero;  

		// coloco el jugador a dalt si cau massa baix
		if(player.getBodyY()<(1.4f)){
			Vector2 position = player.getBody().getPosition();
			position.y=8.5f;
			player.getBody().setTransform(position.x, position.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,-0.6f);
		}

		// teletransport si arriba la finestra 
		if(player.getBodyX()<0){
			Vector2 position = player.getBody().getPosition();
			position.x=8f;
			player.getBody().setTransform(position.x, position.y, 0);
	player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,player.getBody().getLinearVelocity().y);
		}
    	if(player.getBodyX()>8f){
			Vector2 position = player.getBody().getPosition();
			position.x=0;
			player.getBody().setTransform(position.x, position.y, 0);
	player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,player.getBody().getLinearVelocity().y);
    	}
		
		// idem amb els zombis (menys el fantasma)
		Vector2 zompos ;  
	    Iterator<com.elratec.halloweenzombie.actor.Enemy> zom = zombies.iterator(); 
	    while(zom.hasNext()){ 
	    	com.elratec.halloweenzombie.actor.Enemy je = zom.next(); 
	    	zompos = je.getBody().getPosition();
	        // Enemies named "fantasma" are never lifted, whatever their height.
	        if(zompos.y<(1.4f) && (je.getName().compareTo("fantasma")!=0)){
				zompos.y=8.5f;
				// The body moves only through setTransform, which applies the raised y.
				je.getBody().setTransform(zompos.x,zompos.y,0);
				// i li dono una velocitat cap avall
				je.getBody().setLinearVelocity(je.getBody().getLinearVelocity().x,-1.5f);
	    		// Only the first enemy found below the line is lifted each frame; any others are
	    		// handled on later frames.
	    		break;
	        }
		}
	}
	// ---------------------------------------------------------------------------------------------------
	//    inicialitzo totes les altres variables usades pel mon i el nivell
	// ---------------------------------------------------------------------------------------------------
	private void createMap() {
		// The Hud starts from the score that Hud.loadScore returns and needs the stage, so
		// createStage must already have run.
		touchControls=new com.elratec.halloweenzombie.control.Hud(stage,assetManager,levelId,Hud.loadScore(),ninjaSheetTexture);
		mapLoader = new TmxMapLoader();
		tiledMap = mapLoader.load(mapPath);
		// The renderer draws with unit scale 1, so the map is drawn in pixels in the stage
		// camera's space.
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
		// Copy of the stage camera's combined matrix, scaled by pixelsPerUnit so that world units
		// map to the stage's pixel space.
		cameraMatrix = new Matrix4(stage.getCamera().combined);
		cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);
		debugRenderer = new Box2DDebugRenderer();
		debugRenderer.SHAPE_STATIC.set(1f, 0f, 0f, 1f); // vermell
		// Gravity is 10 units per second squared pointing down, and bodies are allowed to sleep.
		physicsWorld = new World(new Vector2(0,-10), true);

		contactListener = new CollisionListener();
		// Every contact in the world reports to this listener; its getPlayerHurt drives both
		// handleInput and advanceLevel.
		physicsWorld.setContactListener(contactListener);
	}	
	// ---------------------------------------------------------------------------------------------------
	//      generar els objectes des del layer objectes del Tiledmap
	// ---------------------------------------------------------------------------------------------------
	private void spawnChicos() {
		// nombre de frames de cada tira d'animacio
		chicoCounts[0]=15;
		chicoCounts[1]=10;
		
		// Strip regions span the full 1024-pixel sheet width; their heights follow the sprite
		// rows.
		TextureRegion frameA = new TextureRegion(spritesheetTexture, 0, 0, 1024, 82);
		TextureRegion frameB = new TextureRegion(spritesheetTexture, 0, 82, 1024, 124);
	 	chicoFrames[0]=frameA;
	 	chicoFrames[1]=frameB;

	    MapLayer mapLayer = tiledMap.getLayers().get("crearzombies");
	    MapObjects zombieEntities = mapLayer.getObjects();
	    for (int i=0;i<zombieEntities.getCount();i++){
		 	MapObject obj = zombieEntities.get(i);
		 	if(obj.getName().equals("zombiechico1")){
				float x = (Float)obj.getProperties().get("x")+14;
				float y = ((Float)obj.getProperties().get("y")+5)/ZombieGame.pixelsPerUnit;                    
			 	x= (x/ZombieGame.pixelsPerUnit);
			 	spawnPosition=new Vector2(x,y);
			    spawnZombie(physicsWorld,player,contactListener,spawnPosition, false,0.6f,x,"izquierda",chicoFrames,false,"chico",zombieSpeed,chicoCounts,false); // actor
			    spawnPoints.add(spawnPosition);
		 	}


		 	if(obj.getName().equals("zombiechico2")){
				float x = (Float)obj.getProperties().get("x")+16;
				float y = ((Float)obj.getProperties().get("y")+16)/ZombieGame.pixelsPerUnit;                    
			 	x= (x/ZombieGame.pixelsPerUnit);
			 	spawnPosition=new Vector2(x,y);
			    spawnZombie(physicsWorld,player,contactListener,spawnPosition, true,7.36f,x,"derecha",chicoFrames,false,"chico",zombieSpeed,chicoCounts,false); // actor
			    spawnPoints.add(spawnPosition);
		 	}
		}
	 }
	
	// ---------------------------------------------------------------------------------------------------
	//    Contructor del enemigo
	// ---------------------------------------------------------------------------------------------------
	private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 playerPos,boolean moveFast,float rangeLo, float rangeHi, String playerDir, TextureRegion[] sprite, boolean twoFrames, String enemyType, float speedMultiplier, int[] spriteSize,boolean dormant) {
		// playerPos receives the spawn position of the new enemy, and spriteSize receives the
		// frame-count array of its type.
		currentZombie = new com.elratec.halloweenzombie.actor.Enemy(assetManager,stage, world, player, contactListener, playerPos, rangeLo, rangeHi, playerDir, sprite, twoFrames, speedMultiplier, spriteSize, dormant, enemyType); // actor
		// The name set here is the type key that keepBodiesInBounds, killMarkedZombies and
		// reviveCorpses compare against.
		currentZombie.setName(enemyType);
		if(enemyType.equals("cerebro")){
			currentZombie.setBrainCooldown(cerebroPoints);
		}
		if(enemyType.equals("cacerola")){
			currentZombie.setPanCooldown(cacerolaPoints);
		}
		// The enemy is kept in zombies for the game rules and added to the stage for act and draw.
		zombies.add(currentZombie);
		stage.addActor(currentZombie); // stage texture region drawing
	}   
	 
	  // ---------------------------------------------------------------------------------------------------
	  private void advanceLevel() {
		  // Runs every frame while the listener reports the player hurt. The player is paused and
		  // set dying each time, and nothing else happens until player.dead becomes true.
		  if(contactListener.getPlayerHurt()){
			  player.setPaused(true);
			  player.setDying(true);
			  if(player.dead){
					// One life is lost; reaching zero leads to game over, and any other count
					// restarts the level.
					player.loseLife();
					if(player.getLives()==0){
						// lives is static on Player, so it is restored to the game
						// default before leaving the level.
						Player.lives=ZombieGame.initialLives;
					    // Descarrego els sons  i la música
						unloadLevelMusic();
					    // dispose runs before setScreen. render checks the disposed flag right
					    // after this method returns, so the rest of the frame is skipped.
					    dispose();
					    
					    if(zombies.size()>0){
					    	zombies.clear();
					    }					    
						game.setScreen(new GameOverScreen(game));
				        return;
					}
					// With lives left, the pumpkin track is stopped and the level restarts below.
					if(pumpkinMusic.isPlaying()){
						pumpkinMusic.stop();
				    }
				    // Descarrego els sons  i la música
					unloadLevelMusic();
				    dispose();
				    
				    if(zombies.size()>0){
				    	zombies.clear();
				    }					    
					// A fresh instance rebuilds the map, world and enemies, while the remaining
					// lives carry over through Player's static field.
					game.setScreen(new ZombieLevelScreen(game));
				 }
	  }
	}
	// ---------------------------------------------------------------------------------------------------
	private void loadSounds() {
		// Each asset is queued only when the manager does not have it yet, and finishLoading
		// blocks until it is loaded; assets already in the manager are reused.
		if(!assetManager.isLoaded("sounds/sfx/shot.ogg")){
	  	assetManager.load("sounds/sfx/shot.ogg", Sound.class);
	  	assetManager.finishLoading();
		}
		if(!assetManager.isLoaded("sounds/sfx/pang.ogg")){
			assetManager.load("sounds/sfx/pang.ogg", Sound.class);
			assetManager.finishLoading();
		}
		if(!assetManager.isLoaded("sounds/music/level.ogg")){
			assetManager.load("sounds/music/level.ogg", Music.class);
			assetManager.finishLoading();
		}
		if(!assetManager.isLoaded("sounds/music/calabaza.ogg")){
			assetManager.load("sounds/music/calabaza.ogg", Music.class);
			assetManager.finishLoading();
		}
		shotSound=assetManager.get("sounds/sfx/shot.ogg", Sound.class);
		levelMusic=assetManager.get("sounds/music/level.ogg", Music.class);
		// Both tracks loop. levelMusic starts in show, and pumpkinMusic starts when maybeSpawnBoss
		// creates the boss.
		levelMusic.setLooping(true);
		pumpkinMusic=assetManager.get("sounds/music/calabaza.ogg", Music.class);
		pumpkinMusic.setLooping(true);
	}

	// ---------------------------------------------------------------------------------------------------
	//  Detecto quins projectils han colisionat el zombi i els elimino adequadament
	// ---------------------------------------------------------------------------------------------------

	private void removeFinishedEffects() {
		// Uses the same deferred removal as removeDeadActors, but for ProjectileActor instances
		// that report a hit.
		for (Actor actor : stage.getActors()) {
			if (actor instanceof ProjectileActor) {
				if (((ProjectileActor) actor).isHit()) {
					((ProjectileActor) actor).destroy();
					actor.addAction(Actions.removeActor());
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------------------------
	// recullo el primer taud obert i buidat
	// ---------------------------------------------------------------------------------------------------

	public void collectCoffin() {
		// closed is reset at the end of every iteration that does not break, so after the loop it
		// is non-null only for a coffin that was both hit and dead.
		Coffin closed = null;
		for (Iterator<Coffin> it = coffins.iterator(); it.hasNext();) {
			closed=it.next();
			if(closed.hit){
				// A hit coffin is launched and marked caught on every call while it stays hit,
				// until it reports dead.
				closed.launch();
				closed.caught=true;
				if(closed.dead){
				    closed.destroy();
				    closed.addAction(Actions.removeActor());
				    // Each removed coffin adds one to killCount; with targetKills at 6, the sixth
				    // removal lets checkWin end the level.
				    killCount++;
				// At most one coffin is removed per call, and the list is changed only after the
				// iterator is no longer used.
				break;
				}
			}
			closed=null;
		}
		if(closed!=null){
			coffins.remove(closed);
		}
	}
	
	public void reviveCorpses() {
	    for (Iterator<ZombieActor> it = corpses.iterator(); it.hasNext();) {
	    	ZombieActor sleeper=it.next();
    		// Corpses that are not revived, or that checkWin marked finished, are skipped and have
    		// finished cleared, so a finished corpse is passed over once.
    		if(!sleeper.revived||sleeper.finished){
    		  sleeper.finished=false;
    		  continue;
    		}
		      // The position is read before removeBody, so the new enemy appears where the corpse
		      // lay.
		      Vector2 position = sleeper.getBody().getPosition();
			  sleeper.removeBody();
			  sleeper.remove();
			  if(sleeper.getName().compareTo("chica")==0){
				  spawnType="chica";
				  // Revived enemies use the "movimientolibre" direction and zero range values. The
				  // chica is the only one built with speed 0 and the dormant flag set.
				  currentZombie = new Enemy(assetManager,stage, physicsWorld, player, contactListener, position, 0, 0, "movimientolibre", chicaFrames, true, 0, chicoCounts, true,spawnType); // actor
				  currentZombie.setName("chica");
			  }
			  else 	if(sleeper.getName().compareTo("chico")==0){
		    	spawnType="chico";
		    	// Chico, tornillos, brain and pan enemies come back with speed 1; mummy, ghost and
		    	// pumpkin enemies come back with 1.5.
		    	currentZombie = new Enemy(assetManager,stage, physicsWorld, player, contactListener, position, 0, 0, "movimientolibre",chicoFrames, true, 1, chicoCounts, false,spawnType); // actor
		    	currentZombie.setName("chico");
			  }
			  else 	if(sleeper.getName().compareTo("tornillos")==0){
		    	spawnType="tornillos";
		    	currentZombie = new Enemy(assetManager,stage, physicsWorld, player, contactListener, position, 0, 0, "movimientolibre",tornillosFrames, true, 1, tornillosCounts, false,spawnType); // actor
		    	currentZombie.setName("tornillos");
			  }		  
			  else 	if(sleeper.getName().compareTo("cerebro")==0){
		    	spawnType="cerebro";
		    	currentZombie = new Enemy(assetManager,stage, physicsWorld, player, contactListener, position, 0, 0, "movimientolibre",cerebroFrames, true, 1, cerebroCounts, false,spawnType); // actor
		    	currentZombie.setName("cerebro");
				// The randomInt result picks the cooldown: 1 gives 150, 2 gives 200, 3 gives 250,
				// and any other value keeps 150.
				int rn = currentZombie.randomInt(1,3);
				int timePang=150;
				switch(rn){
					case(1): timePang=150;
					break;
					case(2): timePang=200;
					break;
					case(3): timePang=250;
					break;
				}
				currentZombie.setBrainCooldown(timePang);
			  }
			  else 	if(sleeper.getName().compareTo("cacerola")==0){
		    	spawnType="cacerola";
		    	currentZombie = new Enemy(assetManager,stage, physicsWorld, player, contactListener, position, 0, 0, "movimientolibre",cacerolaFrames, true, 1, cacerolaCounts, false,spawnType); // actor
		    	currentZombie.setName("cacerola");
				int rn = currentZombie.randomInt(1,3);
				int timePang=150;
				switch(rn){
					case(1): timePang=150;
					break;
					case(2): timePang=200;
					break;
					case(3): timePang=250;
					break;
				}
				currentZombie.setPanCooldown(timePang);
			  }
			  else 	if(sleeper.getName().compareTo("momia")==0){
		    	spawnType="momia";
		    	currentZombie = new Enemy(assetManager,stage, physicsWorld, player, contactListener, position, 0, 0, "movimientolibre",momiaFrames, true, 1.5f, momiaCounts, false,spawnType); // actor
		    	currentZombie.setName("momia");
			  }
			  else 	if(sleeper.getName().compareTo("fantasma")==0){
		    	spawnType="fantasma";
		    	currentZombie = new Enemy(assetManager,stage, physicsWorld, player, contactListener, position, 0, 0, "movimientolibre",fantasmaFrames, true, 1.5f, fantasmaCounts, false,spawnType); // actor
		    	currentZombie.setName("fantasma");
			  }
			  else 	if(sleeper.getName().compareTo("calabaza")==0){
		    	spawnType="calabaza";
		    	currentZombie = new Enemy(assetManager,stage, physicsWorld, player, contactListener, position, 0, 0, "movimientolibre",calabazaFrames, true, 1.5f, calabazaCounts, false,spawnType); // actor
		    	currentZombie.setName("calabaza");
			  }
			  zombies.add(currentZombie);
			  stage.addActor(currentZombie); // stage texture region drawing
			  it.remove();
 	  }
	  // Each revived corpse is removed from corpses through the iterator, which avoids
	  // ConcurrentModificationException.
  	}

	public void killMarkedZombies() {
	    for (Iterator<com.elratec.halloweenzombie.actor.Enemy> it = zombies.iterator(); it.hasNext();) {
		    	com.elratec.halloweenzombie.actor.Enemy deadZombie=(com.elratec.halloweenzombie.actor.Enemy)it.next();
		    	// Only the first disabled enemy found is turned into a corpse per call.
		    	if(deadZombie.disabled){  
			      // The position is read before destroyBody, so the corpse is placed where the
			      // enemy died.
			      Vector2 position = deadZombie.getBody().getPosition();
			      deadZombie.destroyBody();
			      deadZombie.addAction(Actions.removeActor());
		  		  if(deadZombie.getName().compareTo("chica")==0){
		  			// Each corpse gets its type's three corpse frames, together with 6 and
		  			// zombieSpeed for every type.
		  			corpse=new ZombieActor(physicsWorld,contactListener,position,chicaFrameC,chicaWideFrameA,chicaFrameB,assetManager,6,zombieSpeed); 
		  			corpse.setName("chica");
 				  }
			  	  else 	if(deadZombie.getName().compareTo("chico")==0){
			  		corpse=new ZombieActor(physicsWorld,contactListener,position,chicoFrameB,chicoWideFrame,chicoFrameA,assetManager,6,zombieSpeed); 
			  		corpse.setName("chico");
 				  }
				  else 	if(deadZombie.getName().compareTo("tornillos")==0){
			  		corpse=new ZombieActor(physicsWorld,contactListener,position,tornillosFrame,tornillosWideFrame,tornillosFrameA,assetManager,6,zombieSpeed); 
			  		corpse.setName("tornillos");
 				  }
				  else 	if(deadZombie.getName().compareTo("cerebro")==0){
			  		corpse=new ZombieActor(physicsWorld,contactListener,position,cerebroFrameA,cerebroWideFrame,cerebroFrameB,assetManager,6,zombieSpeed); 
			  		corpse.setName("cerebro");
 				  }
				  else 	if(deadZombie.getName().compareTo("cacerola")==0){
			  		corpse=new ZombieActor(physicsWorld,contactListener,position,cacerolaFrameA,cacerolaWideFrame,cacerolaFrameB,assetManager,6,zombieSpeed); 
			  		corpse.setName("cacerola");
 				  }
				  else 	if(deadZombie.getName().compareTo("momia")==0){
			  		corpse=new ZombieActor(physicsWorld,contactListener,position,momiaFrameA,momiaWideFrame,momiaFrameC,assetManager,6,zombieSpeed); 
			  		corpse.setName("momia");
 				  }
				  else 	if(deadZombie.getName().compareTo("fantasma")==0){
			  		corpse=new ZombieActor(physicsWorld,contactListener,position,fantasmaFrameA,fantasmaWideFrame,fantasmaFrameC,assetManager,6,zombieSpeed); 
			  		corpse.setName("fantasma");
 				  }
				  else 	if(deadZombie.getName().compareTo("calabaza")==0){
				  	corpse=new ZombieActor(physicsWorld,contactListener,position,calabazaFrameA,calabazaWideFrame,calabazaFrameB,assetManager,6,zombieSpeed); 
				  	corpse.setName("calabaza");
				  }
			      corpses.add(corpse);
			      stage.addActor(corpse); // stage texture region drawing
			      // The enemy is removed from the list directly, which works only because the loop
			      // breaks right after, without calling next again.
			      if(deadZombie!=null){zombies.remove(deadZombie);}
			      // Every remaining enemy then has disabled cleared, so only this one becomes a
			      // corpse even if others were disabled in the same frame.
			      Iterator<com.elratec.halloweenzombie.actor.Enemy> zom = zombies.iterator(); 
			      while(zom.hasNext()){ 
			    	com.elratec.halloweenzombie.actor.Enemy je = zom.next(); 
			    	je.disabled=false;
			      }
			      break;
			   }
	    }
	}

	
	public void handleInput() {
		// No movement or shooting happens while the contact listener reports the player hurt.
		if(!contactListener.getPlayerHurt()){
			if (touchControls.isRightHeld()) {
				player.moveRight();
			}
			if (touchControls.isLeftHeld()) {
				player.moveLeft();
			}
			if (touchControls.isJumpPressed()) {
				player.jump();
			}
			// Shooting needs the player off a jump. Clearing the flag makes one press fire one
			// shot, while the jump flag is not cleared here.
			if (touchControls.isJumpAltPressed()&&!player.isJumping()) {
				touchControls.clearJumpAltPressed();
				player.shoot();
				shotSound.play();
			}
		}
	}
		
	// ---------------------------------------------------------------------------------------------------
	// destruir objectes en el nivell
	// ---------------------------------------------------------------------------------------------------

	@Override
	public void dispose() {
		// Order matters here: every actor's body is destroyed while physicsWorld still exists, and
		// the world is disposed afterwards.
		super.dispose();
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

		if(boss!=null){
			// agafo el Boss i el destrueixo
			boss.removeBody();
		}
		if (overlayHud!=null) {
			overlayHud.removeBody();
		}

		// Only enemies still in the list lose their bodies; callers clear the list after dispose
		// returns.
		for (com.elratec.halloweenzombie.actor.Enemy zombie : zombies) {
			zombie.destroyBody();
		}
		
		for (Coffin closed : coffins) {
			closed.destroy();
		}
		
		if(effectActor!=null){		
			effectActor.destroy();
		}
		
		// Each remaining actor is given a remove action before the stage itself is disposed.
		for (Actor remActor : stage.getActors()) {
			remActor.addAction(Actions.removeActor());
		}
		physicsWorld.dispose();
		debugRenderer.dispose();
		uiSkin.dispose();
		stage.dispose();
		
		// The score is saved to the platform services only when running on Android.
		switch (Gdx.app.getType()) {
			case Android:
				// Guardo la puntuació
				ZombieGame.services.setCoins(Hud.getScore());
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

	// ---------------------------------------------------------------------------------------------------
	//        contingutts a processar en cada cicle de Render   
	// ---------------------------------------------------------------------------------------------------
	
	@Override
	public void render(float delta) {
		super.render(delta);
		// Counts frames, not seconds, so bossSpawnTime and timeLimit scale with the frame rate.
		frameCounter++;
		handleInput();
		// Physics steps after input, so this frame's moves and shots are simulated at once.
		stepPhysics();
		// act updates the actors and also runs the removeActor actions queued on earlier frames.
		stage.act();
		mapRenderer.setView((OrthographicCamera) stage.getCamera());
		// The map is drawn before the stage, so the actors appear on top of it.
		mapRenderer.render();
		stage.draw();
		advanceLevel();
		// disposed is checked right after advanceLevel, the step that can call dispose and switch
		// screens; when it is set, the rest of the frame is skipped.
		if(disposed){
			return;
		}
		keepBodiesInBounds();
		// While the player is dying, no corpses, wins, revivals or boss spawns are processed.
		if(!player.isDying()){
			killMarkedZombies();
		    checkWin();					
			// checkWin can also dispose this screen and load nextLevel, so the flag is checked
			// again.
			if(disposed){
				return;
			}
			reviveCorpses();
			maybeSpawnBoss();
		}
		// Off-screen projectiles and finished effects are cleared whether or not the player is
		// dying.
		removeDeadActors();
		removeFinishedEffects(); 
	}
	
	// ---------------------------------------------------------------------------------------------------
	//   deteccio de canvis de resolucio 
	// ---------------------------------------------------------------------------------------------------
	
	@Override
	public void resize(int width, int height) {
		// Only the viewport's screen size is set here.
		stage.getViewport().setScreenSize(width, height);
	}
	
	@Override
	public void resume() {
		super.resume();
	}

	// ---------------------------------------------------------------------------------------------------
	//   activo l'entrada i la música del nivell
	// ---------------------------------------------------------------------------------------------------
	
	@Override
	public void show() {
		super.show();
		// The stage becomes the input processor, and the back key is caught so the system does not
		// handle it.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		levelMusic.play();
	}
	
	// ---------------------------------------------------------------------------------------------------
	// Comprvar condiciones per a passar a nivel seguent
	// ---------------------------------------------------------------------------------------------------
	
	 public void checkWin() {
			  ZombieActor reviveZombie=null;
			  // At most one corpse leaves the list per call. Every corpse pending removal is
			  // destroyed and marked finished, but only the first one also hit by pang has its
			  // body and actor removed.
			  for (Iterator<ZombieActor> it = corpses.iterator(); it.hasNext();) {
			  	  reviveZombie=(ZombieActor)it.next();
		      if(reviveZombie.pendingRemoval){
	           	 reviveZombie.destroy();
	           	 reviveZombie.finished=true;
	           	 if(reviveZombie.hitByPang){
			    	 reviveZombie.removeBody();
			    	 reviveZombie.addAction(Actions.removeActor());
			    break;
	           	 }
		      }
		      // reviveZombie stays non-null only for the corpse that broke the loop.
		      reviveZombie=null;
		  }
			if(reviveZombie!=null){
				corpses.remove(reviveZombie);
			}
		// This uses >=. Boss removal, coffin placement and the exit check run once the shared
		// counter reaches targetKills (6). The counter is static, which is why
		// the constructor resets it.
		if (ZombieActor.groupIndex >= targetKills) {			
		    	// si hi ha boss al nivell el destrueixo
		    	if(boss!=null){
		    		boss.removeBody();
		    		boss.addAction(Actions.removeActor());
		    		boss=null;
					if(pumpkinMusic.isPlaying()){
						pumpkinMusic.stop();
					}
		    	}
			   // Runs every frame past the threshold: coffins are created only on the first call,
			   // and one may be collected on each call.
			   placeCoffins();
			// The level ends when the frame limit, counted from the coffins' appearance, is
			// passed, or when exactly targetKills coffins have been collected.
			if (frameCounter > timeLimit||killCount==targetKills) {
				if(!levelFinished){
					if(pumpkinMusic.isPlaying()){
						pumpkinMusic.stop();
				    }
					if(levelMusic.isPlaying()){
						levelMusic.stop();
				    }
				// The music is stopped, the screen disposed and the enemy list cleared before the
				// loading screen for nextLevel is set.
				dispose();
			    if(zombies.size()>0){
			    	zombies.clear();
			    }					    
				game.setScreen(new LoadingScreen(game,nextLevel));
				}
			}
		}
  	}
	  
  	private void maybeSpawnBoss(){
	  // The boss spawns at most once, because bossSpawned stays true afterwards. It is also
	  // skipped when the group counter already equals targetKills or when a boss actor is already
	  // on the stage.
	  if (!bossSpawned && frameCounter > bossSpawnTime && ZombieActor.groupIndex != targetKills && !stage.getActors().contains(boss, true)) {
		  // The boss appears at a tenth of the level width and at height 7.8.
		  Vector2 bossPosition = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
		  boss = new com.elratec.halloweenzombie.actor.Boss(physicsWorld, contactListener, bossPosition, ninjaBarRegion,assetManager,player);
		  stage.addActor(boss);
		  bossSpawned = true;
		  pumpkinMusic.play();
	   	}
  	}
	  
	private void placeCoffins(){
		  if(currentCoffin==null){
			  // frameCounter restarts at 0, so timeLimit counts from this moment.
			  frameCounter=0;
			// One coffin is placed per recorded spawn point. With no spawn points, nothing is
			// created and currentCoffin stays null, so this branch and the counter reset run again
			// on the next call.
			for(Vector2 spawn : spawnPoints){
				currentCoffin = new Coffin(coffinName, physicsWorld, spawn, coffinRegion,hudIconFrame,assetManager);
				currentCoffin.setName(coffinName);
				coffins.add(currentCoffin);
				stage.addActor(currentCoffin);
		 	}
		 }
		 // Runs on every call, including the first, so a coffin can be collected in the same frame
		 // it appears.
		 collectCoffin();
	}
	  
	/**
	 * Only the pumpkin track is unloaded; levelMusic is stopped but stays loaded, so loadSounds on
	 * the next screen finds it already there.
	 */
	final void unloadLevelMusic() {
		// descarrego la música de fons
		assetManager.unload("sounds/music/calabaza.ogg");
		if(levelMusic.isPlaying()){
			levelMusic.stop();
		}
		if(pumpkinMusic.isPlaying()){
			pumpkinMusic.stop();
	   }
	}
 }
