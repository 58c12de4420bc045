/*
 * Runs one level as a libGDX screen. It loads a Tiled map, builds Box2D bodies from its layers,
 * and spawns enemies at the named objects of the "crearzombies" layer. Each render call handles
 * input, steps physics, draws, and moves actors through a cycle: a disabled Enemy becomes a
 * ZombieActor, which either revives as a free-moving Enemy or is removed when hit by a pang. When
 * the static ZombieActor.groupIndex reaches killTarget, coffins appear at every spawn point, and
 * the screen hands over to a LoadingScreen once enough coffins open or time runs out. Player death
 * either rebuilds this screen or shows GameOverScreen, and dispose() sets transitioning so that
 * render stops touching freed objects.
 */
package com.elratec.halloweenzombie.levels5;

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

public class ZombieLevelScreen2 extends BaseScreen {
	
	
	
	/**
	 * Shared manager from the game. loadSounds adds sounds to it on demand, but textures and the
	 * i18n bundle are fetched with get() only, so they must already be loaded when this screen is
	 * built.
	 */
	private final AssetManager assets;
	
    ZombieGame game; 
    /**
     * Created by spawnBonus and null until then. checkCompletion sets it back to null when the
     * kill target is reached, and dispose removes its body only when it is non-null.
     */
    public Boss bonus = null;
    private TmxMapLoader mapLoader;
    private TiledMap map;
    private OrthogonalTiledMapRenderer mapRenderer;
    public  Stage stage;
    public  Player player;
    private World world;
    private Box2DDebugRenderer debugRenderer;
    /**
     * On-screen controls, a different class from the actor Hud held in levelResources. handleInput
     * reads them and createPlayer hands them to the Player.
     */
    private com.elratec.halloweenzombie.control.Hud controls;
    /**
     * Registered on the world in createMap. Its getPlayerHurt flag blocks input and starts the
     * death handling in handleLevelResult.
     */
    private CollisionListener contacts;
    Music levelMusic;
    private Music calabazaMusic;
    private Sound shotSound;
    /**
     * Overwritten by every spawn. Each vector is also stored in spawnPoints, so coffins later
     * appear where the enemies started.
     */
    private Vector2 spawnPosition;
    /**
     * Scratch reference to the Enemy most recently built by spawnZombie or updateZombies.
     * Ownership lies with the enemies list and the stage.
     */
    private Enemy currentEnemy;
    /**
     * Live Enemy actors. An entry leaves when spawnZombieFromEnemy turns it into a zombie, and
     * revived zombies add fresh entries.
     */
    private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
    /**
     * Zombies made from disabled enemies. An entry leaves when updateZombies revives it or when
     * checkCompletion removes it after a pang hit.
     */
    private LinkedList<ZombieActor> activeZombies = new LinkedList<ZombieActor>();
    /**
     * One entry per matched map object, in spawn order; spawnCoffins places one coffin on each.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    private Matrix4 cameraMatrix;
    private Hud levelResources;
    private boolean levelDone = false;
    /**
     * Frame time in seconds not yet consumed by a physics step, carried from one render call to
     * the next.
     */
    private float stepAccumulator = 0;
    private Texture sheet1;
    private Texture ninjaSheet;
    private Texture sheet2;
    private Texture sheet3;
    private Texture sheet3Bis;
    private Texture sheet4;
    private TextureRegion bonusRegion;
    private TextureRegion tornillosFrame1;
    private TextureRegion tornillosFrame2;
    private TextureRegion tornillosFrame3;
    private TextureRegion chicaFrame1;
    private TextureRegion chicaFrame2;
    private TextureRegion chicaFrame3;
    private TextureRegion calabazaFrame1;
    private TextureRegion calabazaFrame2;
    private TextureRegion calabazaFrame3;
    private TextureRegion fantasmaFrame1;
    private TextureRegion fantasmaFrame2;
    private TextureRegion fantasmaFrame3;
    private TextureRegion chicoFrame1;
    private TextureRegion chicoFrame2;
    private TextureRegion chicoFrame3;
    private TextureRegion cacerolaFrame1;
    private TextureRegion cacerolaFrame2;
    private TextureRegion cacerolaFrame3;
    private TextureRegion cerebroFrame1;
    private TextureRegion cerebroFrame2;
    private TextureRegion cerebroFrame3;
    private TextureRegion momiaFrame1;
    private TextureRegion momiaFrame2;
    private TextureRegion momiaFrame3;
    private TextureRegion[] chicoFrames = new TextureRegion [2];
    private TextureRegion[] chicaFrames = new TextureRegion [2];
    private TextureRegion[] tornillosFrames = new TextureRegion [2];
    private TextureRegion[] cerebroFrames = new TextureRegion [5];
    private TextureRegion[] cacerolaFrames = new TextureRegion [5];
    private TextureRegion[] momiaFrames = new TextureRegion [4];
    private TextureRegion[] fantasmaFrames = new TextureRegion[2];
    private TextureRegion[] calabazaFrames = new TextureRegion[3];
    /**
     * frameCount must be above this before spawnBonus creates the Boss. It is counted in render
     * calls, not in seconds.
     */
    private final int bonusTime = 3450;
    /**
     * Each array goes to the Enemy constructor for its type, and the sizes vary from 2 to 4
     * entries. The matching spawn method fills each one, except that chicas use chicoHealth.
     */
    private int[] chicoHealth       = new int[2];
    private int[] tornillosHealth = new int[2];
    private int[] cerebroHealth = new int[3];
    private int[] cacerolaHealth = new int[3];
    private int[] momiaHealth = new int[4];
    private int[] fantasmaHealth = new int[2];
    private int[] calabazaHealth = new int[3];
    private TextureRegion[] platformFrames;
    private TextureRegion coffinRegion;
    private TextureRegion coffinOpen;
    /**
     * Set true inside dispose(). render checks it after each call that may dispose, so no more
     * work is done on the freed stage and world.
     */
    boolean transitioning = false;
    private LinkedList<Coffin>  coffins = new LinkedList<Coffin>();
    private ZombieActor newZombie;
    /**
     * Value that ZombieActor.groupIndex must reach to end the fight. It is also the number of
     * opened coffins that ends the level before timeLimit.
     */
    private final int killTarget = 6;
    private boolean bonusSpawned =  false;
    private final float startDelay = 6.0f;
    private final float spawnDelay = 1.5f;
    private final float  spawnOffset =  0.7f;
    private final float spawnHeight = 1.7f;
    private final String levelCode = "37 4-5";
    private final String mapPath = "gfx/tmx/level37/level37_4.tmx";
    private final String nextLevel = "level37_5";
    private final String coffinName = "ataud";
    /**
     * Render calls allowed after the coffins appear; spawnCoffins resets frameCount to 0 at that
     * moment. Once frameCount reaches 1501, the level advances even if fewer than six coffins have
     * opened.
     */
    private final int timeLimit = 1500;
    /**
     * Incremented once per render. spawnBonus compares it with bonusTime and checkCompletion
     * compares it with timeLimit.
     */
    private int frameCount = 0;
    /**
     * Incremented by updateCoffins for each coffin that reaches its dead state, and compared with
     * killTarget in checkCompletion.
     */
    private int openedCoffins = 0;
    Skin skin;
    /**
     * Null until spawnCoffins builds the coffins and non-null after that, which stops the coffins
     * from being built again.
     */
    private Coffin currentCoffin = null;
    private MovingPlatform overlay = null;
    /**
     * Type name of the enemy most recently rebuilt by updateZombies, also passed to the Enemy
     * constructor as its name.
     */
    private String lastSpawnName = "";
    /**
     * spawnZombie reads these when it builds a "cerebro" or "cacerola" enemy, so the spawn methods
     * assign them just before each call: 150 for the first object, 250 for the second.
     */
    private int cerebroPoints = 0;
    private int cacerolaPoints = 0;
    I18NBundle bundle; //i18n bundle.
	 
	/**
	 * The build order matters. Sounds load before show() plays levelMusic. Textures load before
	 * createPlayer and the spawns cut regions from them. The stage exists before createMap,
	 * because the control Hud and camera matrix use it. createMap makes the world, contacts and
	 * controls that createPlayer needs, and the player exists before enemies are spawned against
	 * it.
	 */
	public ZombieLevelScreen2 (ZombieGame g) {
			super(g);		
			this.game = g;
			this.assets = game.getAssets();
			 //always draw
			Gdx.graphics.setContinuousRendering(true);
			Gdx.graphics.requestRendering();
			// groupIndex is static and outlives screens, so a restarted or new level would
			// otherwise start with the old count and meet killTarget early.
			ZombieActor.groupIndex = 0;
			loadSounds();
			loadTextures();
			createStage();
			createMap();
			createPlayer();
			spawnZombies();
			loadMapLayers();
			
		}
	
	/**
	 * Fills the two ghost health values and frame strips, then spawns a ghost for each matching
	 * map object. Ghosts are the only enemies that keepInBounds never lifts back up after a fall.
	 */
	private void spawnGhosts() {
		
		
		fantasmaHealth[0] = 7;
		fantasmaHealth[1] = 7;
		
		// Ghost strips cover rows 0–182 and 182–370 of sheet4. The pumpkin strips continue
		// directly below, from 370 to 785.
		TextureRegion fantasmaStrip1 = new TextureRegion(sheet4, 0, 0, 1024, 182);
		TextureRegion fantasmaStrip2 = new TextureRegion(sheet4, 0, 182, 1024, 188);
		
		fantasmaFrames[0] =  fantasmaStrip1;
		fantasmaFrames[1] =  fantasmaStrip2;
		
		// The layer must exist, and every object in it must have a name, because getName().equals
		// is called on each object.
		MapLayer obstacleLayer = map.getLayers().get("crearzombies");
		MapObjects objects = obstacleLayer.getObjects();
		for (MapObject mapObject : objects) {
			if(mapObject.getName().equals("zombiefantasma1")) {
				// Pixel coordinates get a small nudge and are divided by pixelsPerUnit to give
				// Box2D units. With pixelsPerUnit P, an object at (100, 40) becomes (114/P, 45/P).
				float zombiex = (Float )mapObject.getProperties().get("x")+14;
				float zombiey = (Float )mapObject.getProperties().get("y")+5;
				zombiex /= ZombieGame.pixelsPerUnit;
				zombiey /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(zombiex, zombiey);
				// Arguments after the flag are xoffset then initialx. The first ghost passes its
				// own x as xoffset and 7.0 as initialx, while the second passes 0.7 and its x.
				spawnZombie(world, player, contacts, spawnPosition, false, zombiex, 7.0f, "derecha", fantasmaFrames,false,"fantasma",1.5f, fantasmaHealth,false);
				spawnPoints.add(spawnPosition);
			}
			if(mapObject.getName().equals("zombiefantasma2")) {
				float zombiex = (Float )mapObject.getProperties().get("x")+14;
				float zombiey = (Float )mapObject.getProperties().get("y")+5;
				zombiex /= ZombieGame.pixelsPerUnit;
				zombiey /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(zombiex, zombiey);
				spawnZombie(world, player, contacts, spawnPosition, false, 0.7f, zombiex, "derecha", fantasmaFrames,false,"fantasma",1.5f, fantasmaHealth,false);
				spawnPoints.add(spawnPosition);
			}
		}
	}
	
	/**
	 * Same scan as spawnGhosts, with three health values and three strips taken from sheet4 below
	 * the ghost rows.
	 */
	private void spawnPumpkins() {
		
		
		calabazaHealth[0] = 10;
		calabazaHealth[1] = 8;
		calabazaHealth[2] = 10;
		
		TextureRegion calabazaStrip1 = new TextureRegion(sheet4, 0, 370, 1024, 135);
		TextureRegion calabazaStrip2 = new TextureRegion(sheet4, 0, 505, 1024, 169);
		TextureRegion calabazaStrip3 = new TextureRegion(sheet4, 0, 674, 1024, 111);
		
		calabazaFrames[0] =  calabazaStrip1;
		calabazaFrames[1] =  calabazaStrip2;
		calabazaFrames[2] =  calabazaStrip3;
		
		MapLayer obstacleLayer = map.getLayers().get("crearzombies");
		MapObjects objects = obstacleLayer.getObjects();
		for (MapObject mapObject : objects) {
			if(mapObject.getName().equals("zombiecalabaza1")) {
				float zombiex = (Float )mapObject.getProperties().get("x")+14;
				float zombiey = (Float )mapObject.getProperties().get("y")+5;
				zombiex /= ZombieGame.pixelsPerUnit;
				zombiey /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(zombiex, zombiey);
				spawnZombie(world, player, contacts, spawnPosition, false, 2.5f, zombiex, "izquierda", calabazaFrames,false,"calabaza",1.5f, calabazaHealth, false);
				spawnPoints.add(spawnPosition);
			}
			if(mapObject.getName().equals("zombiecalabaza2")) {
				float zombiex = (Float )mapObject.getProperties().get("x")+14;
				float zombiey = (Float )mapObject.getProperties().get("y")+5;
				zombiex /= ZombieGame.pixelsPerUnit;
				zombiey /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(zombiex, zombiey);
				// The second pumpkin passes 0 for both xoffset and initialx.
				spawnZombie(world, player, contacts, spawnPosition, false, 0.0f, 0.0f, "izquierda", calabazaFrames,false,"calabaza",1.5f, calabazaHealth, false);
				spawnPoints.add(spawnPosition);
			}
		}
	}
	
	/**
	 * Projectiles whose checkBounds() returns true have their bodies removed at once. The actor
	 * itself leaves through a removeActor action that runs on the next stage.act(), so the stage's
	 * actor array is not changed while it is being iterated here.
	 */
	private void removeDeadActors() {
		for (Iterator<Actor> iterator = stage.getActors().iterator(); iterator.hasNext(); ) {
			   
		    Actor actor = iterator.next();
		    if(actor instanceof Projectile){		
		    	 if(((Projectile)actor).checkBounds()) {
		    		 ((Projectile)actor).removeBody();
			    	 actor.addAction(Actions.removeActor());
		    	 }
		    }
		}
	}
	
	
	private void spawnBonus() {
		// Any one of these cases skips spawning: already spawned once, too early, kill target
		// already met, or a bonus still on the stage. The Boss can therefore appear at most once
		// per screen.
		if(bonusSpawned || frameCount<=bonusTime || ZombieActor.groupIndex == killTarget|| stage.getActors().contains(bonus, true) == true) return;
		// x is one tenth of the world width in units, and y is 7.8 units.
		Vector2 position = new Vector2((ZombieGame.widthUnit/10.0f),7.8f);
		bonus = new Boss(world, contacts, position, bonusRegion,assets, player);
		stage.addActor(bonus);
		bonusSpawned = true;
		// loadSounds set this track to loop, so it plays until checkCompletion, handleLevelResult
		// or releaseAudio stops it.
		calabazaMusic.play();
	}
	
	/**
	 * Unloads the boss track from the manager and stops both tracks. loadSounds checks isLoaded,
	 * so the next screen built loads the track again.
	 */
	final void releaseAudio() {
		assets.unload("sounds/music/calabaza.ogg");
		if(levelMusic.isPlaying()){
			levelMusic.stop(); //never ending song
		}
		if(calabazaMusic.isPlaying()){
			calabazaMusic.stop(); //never ending song
		}
	}
	
	
	/**
	 * Five frames: three full-width strips of sheet2 plus two narrower cells at y 640, at x 512
	 * and x 672.
	 */
	private void spawnCerebros() {
		
        cerebroHealth[0] = 6;
        cerebroHealth[1] = 12;
        cerebroHealth[2] = 8;
		
		TextureRegion cerebroStrip1 = new TextureRegion(sheet2, 0, 256, 1024, 171);
		TextureRegion cerebroStrip2 = new TextureRegion(sheet2, 0, 427, 1024, 85);
		TextureRegion cerebroStrip3 = new TextureRegion(sheet2, 0, 512, 1024, 128);
		TextureRegion cerebroStrip4 = new TextureRegion(sheet2, 512, 640, 150, 128);
		TextureRegion cerebroStrip5 = new TextureRegion(sheet2, 672, 640, 114, 128);
		
		cerebroFrames[0] = cerebroStrip1;
		cerebroFrames[1] = cerebroStrip2;
		cerebroFrames[2] = cerebroStrip3;
		cerebroFrames[3] = cerebroStrip4;
		cerebroFrames[4] = cerebroStrip5;
		
		MapLayer obstacleLayer = map.getLayers().get("crearzombies");
		MapObjects objects = obstacleLayer.getObjects();
		for (MapObject mapObject : objects) {
			if(mapObject.getName().equals("zombiecerebro1")) {
				float zombiex = (Float )mapObject.getProperties().get("x")+14;
				float zombiey = (Float )mapObject.getProperties().get("y")+6;
				zombiex /= ZombieGame.pixelsPerUnit;
				zombiey /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(zombiex, zombiey);
				// Assigned before spawnZombie because that method reads the field when it sets the
				// brain cooldown.
				cerebroPoints = 150;
				spawnZombie(world, player, contacts, spawnPosition, false, 0.6f, zombiex, "izquierda", cerebroFrames,false,"cerebro",1.5f,cerebroHealth,false);
				spawnPoints.add(spawnPosition);
			}
			if(mapObject.getName().equals("zombiecerebro2")) {
				float zombiex = (Float )mapObject.getProperties().get("x")+16;
				float zombiey = (Float )mapObject.getProperties().get("y")+6;
				zombiex /= ZombieGame.pixelsPerUnit;
				zombiey /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(zombiex, zombiey);
				cerebroPoints = 250;
				spawnZombie(world, player, contacts, spawnPosition, true, 7.36f, zombiex,  "derecha", cerebroFrames,false,"cerebro",1.5f,cerebroHealth,false);
				spawnPoints.add(spawnPosition);
			}
		}
	}
	
	/**
	 * Called on every frame once the kill target is met. frameCount is reset only when the coffins
	 * are first built, which starts the timeLimit countdown; updateCoffins then runs on every
	 * call.
	 */
	private void spawnCoffins() {
		if(currentCoffin == null) {
			frameCount = 0;
			for(Vector2 position : spawnPoints) {
				currentCoffin = new Coffin(coffinName,world,position,coffinRegion,coffinOpen, assets );
				currentCoffin.setName(coffinName);
				coffins.add(currentCoffin);
				stage.addActor(currentCoffin);
			}
		}
		updateCoffins();
	}
	
	/**
	 * chicos spawn before chicas because spawnChicas relies on chicoHealth, which only spawnChicos
	 * fills. This order also sets the order of spawnPoints and so of the coffins.
	 */
	private void spawnZombies() {
		spawnChicos();
		spawnChicas();
		spawnTornillos();
		spawnCerebros();
		spawnCacerolas();
		spawnMomias();
		spawnGhosts();
		spawnPumpkins();
	}
	
	private void loadMapLayers() {
		// Shape setup and disposal bracket all the body creation calls below.
		MapPhysics.initShapes();
		
		MapPhysics.createRectangleBodies(world, map, ZombieGame.groundTag, ZombieGame.groundTag,false);
		
		MapPhysics.createRectangleBodies(world, map, ZombieGame.platformsTag, ZombieGame.platformsTag,false); 
		
		MapPhysics.createRectangleBodies(world, map, ZombieGame.leftWallTag, ZombieGame.leftWallTag,false);
		
		MapPhysics.createRectangleBodies(world, map, ZombieGame.spikesTag, ZombieGame.spikesTag,false);
		
		MapPhysics.createRectangleBodies(world, map, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag,false);
		
		// Only the stops layer passes true as the last argument; every other layer passes false.
		MapPhysics.createRectangleBodies(world, map, ZombieGame.stopsTag, ZombieGame.stopsTag,true);
    	
		MapPhysics.createRectangleBodies(world, map, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
		
		MapPhysics.createRectangleBodies(world, map, ZombieGame.rightWallTag, ZombieGame.rightWallTag,false);
		
		MapPhysics.createRectangleBodies(world, map, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag,false);
		
		MapPhysics.createRectangleBodies(world, map, ZombieGame.ceilingTag, ZombieGame.ceilingTag,false);
		
		MapPhysics.createRectangleBodies(world, map, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag,false);
		
		// The right-wall layer gets polyline bodies as well as the rectangle bodies created above.
		MapPhysics.createPolylineBodies(world, map, ZombieGame.rightWallTag, ZombieGame.rightWallTag,false);
		
		MapPhysics.disposeShapes();
		
	}
	
	/**
	 * Same map scan as the other spawn methods. Both objects pass 0 offsets; the second uses a
	 * +16/+1 pixel nudge instead of +14/+5.
	 */
	private void spawnTornillos() {
		tornillosHealth[0] = 6;
		tornillosHealth[1] = 12;
		
		 TextureRegion tornillosStrip1 = new TextureRegion(sheet2, 0, 0, 1024, 171);
		 TextureRegion tornillosStrip2 = new TextureRegion(sheet2, 0, 171, 1024, 85);
		 tornillosFrames[0] = tornillosStrip1;
		 tornillosFrames[1] = tornillosStrip2;
		 MapLayer obstacleLayer = map.getLayers().get("crearzombies");
			MapObjects objects = obstacleLayer.getObjects();
			for (MapObject mapObject : objects) {
			    if(mapObject.getName().equals("zombietornillos1")) {
			    	float zombiex = (Float )mapObject.getProperties().get("x")+14;
					float zombiey = (Float )mapObject.getProperties().get("y")+5;
					zombiex /= ZombieGame.pixelsPerUnit;
					zombiey /= ZombieGame.pixelsPerUnit;
					spawnPosition = new Vector2(zombiex, zombiey);
					spawnZombie(world, player, contacts, spawnPosition, false, 0, 0, "izquierda", tornillosFrames,false,"tornillos",1.5f,tornillosHealth,false );
					spawnPoints.add(spawnPosition);
			    }
			    if(mapObject.getName().equals("zombietornillos2")) {
			    	float zombiex = (Float )mapObject.getProperties().get("x")+16;
					float zombiey = (Float )mapObject.getProperties().get("y")+1;
					zombiex /= ZombieGame.pixelsPerUnit;
					zombiey /= ZombieGame.pixelsPerUnit;
					spawnPosition = new Vector2(zombiex, zombiey);
					spawnZombie(world, player, contacts, spawnPosition, false, 0, 0, "izquierda", tornillosFrames,false,"tornillos",1.5f,tornillosHealth,false );
					spawnPoints.add(spawnPosition);
			    }
			}
	}
	
	/**
	 * Builds an Enemy, names it so later code can match it by getName(), and applies the cerebro
	 * or cacerola cooldown from the matching field. It then registers the enemy with both the list
	 * and the stage.
	 */
	private void spawnZombie(World world, Player player, CollisionListener contacts, Vector2 position, boolean spawnFlag, float xoffset, float initialx, String hdirection, TextureRegion[] frames, boolean fly, String name, float speed, int[] health,  boolean dropflag)  {
		 currentEnemy = new Enemy(  assets,  stage,  world,  player,  contacts,  position,  xoffset,  initialx,  hdirection, frames ,  fly,  speed,  health, dropflag,  name);
		currentEnemy.setName(name);
		if(name.equals("cerebro") == true) {
			currentEnemy.setBrainCooldown(cerebroPoints);
		}
		if(name.equals("cacerola") == true) {
			currentEnemy.setPanCooldown(cacerolaPoints);
		}
		enemies.add(currentEnemy);
		stage.addActor(currentEnemy);
	}
	
	/**
	 * Runs every frame after drawing. While the player is hurt, it keeps the player paused and
	 * dying until player.dead is set. It then either ends the game or rebuilds this level, and
	 * either branch calls dispose(), which sets transitioning.
	 */
	private void handleLevelResult() {
		if (contacts.getPlayerHurt()) {
			
			player.setPaused(true);
			player.setDying(true);
			if(player.dead){
				player.loseLife();
				if(player.getLives() == 0) {
					// Player.lives is static, so it is put back to the game-wide value
					// before the game-over screen.
					Player.lives = ZombieGame.initialLives;
					 releaseAudio();
					this.dispose();
					if(enemies.size()>0) {
						enemies.clear();
					}
					game.setScreen(new GameOverScreen(game));
				}
				else {
					 if(calabazaMusic.isPlaying()){
						 calabazaMusic.stop(); //never ending song
					 }
					releaseAudio();
					this.dispose();
					if(enemies.size()>0) {
						enemies.clear();
					}
					// A fresh instance reloads the map, respawns all enemies and resets
					// groupIndex. Player.lives is static and is not reset on this path, so the
					// lost life carries over.
					game.setScreen(new ZombieLevelScreen2(game));
				}
			}
		}
	}
	
	
	/** load textures **/
    private void loadTextures() {
    	// AssetManager.get throws if the asset has not been loaded, so these files must be loaded
    	// before this screen exists.
    	sheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
    	sheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
    	sheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
    	sheet3Bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
    	sheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
    	ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
    	
    	// Linear filtering smooths the sprites when the StretchViewport scales them.
    	sheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    	sheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    	sheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    	sheet4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    	sheet3Bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    	ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    	
        bundle = assets.get("location/bundle", I18NBundle.class);//locale
    	
    	// Zombie-form regions for each type: a 128×128 cell, a 256×128 region from the same
    	// origin, and a separate third cell. spawnZombieFromEnemy passes all three to ZombieActor.
    	chicaFrame1 = new TextureRegion(sheet1, 0, 533, 128, 128);
    	chicaFrame2 = new TextureRegion(sheet1, 0, 533, 256, 128);
    	
    	chicoFrame1 = new TextureRegion(sheet1, 0, 405, 128, 128);
    	chicoFrame2 = new TextureRegion(sheet1, 0, 405, 256, 128);
    	
    	tornillosFrame1 = new TextureRegion(sheet2, 0, 640, 128, 128);
    	tornillosFrame2 = new TextureRegion(sheet2, 0, 640, 256, 128);
    	
    	cerebroFrame1 = new TextureRegion(sheet2, 256, 640, 128, 128);
    	cerebroFrame2 = new TextureRegion(sheet2, 256, 640, 256, 128);
    	
    	cacerolaFrame1 = new TextureRegion(sheet3, 0, 762, 128, 128);
    	cacerolaFrame2 = new TextureRegion(sheet3, 0, 762, 256, 128);
    	
    	momiaFrame1 = new TextureRegion(sheet3, 256, 762, 128, 128);
    	momiaFrame2 = new TextureRegion(sheet3, 256, 762, 256, 128);
    	
    	fantasmaFrame1 = new TextureRegion(sheet4, 0, 785, 128, 128);
    	fantasmaFrame2 = new TextureRegion(sheet4, 0, 785, 256, 128);
    	
    	calabazaFrame1 = new TextureRegion(sheet4, 256, 785, 128, 128);
    	calabazaFrame2 = new TextureRegion(sheet4, 256, 785, 256, 128);
    	
    	chicoFrame3 = new TextureRegion(sheet1, 0, 661, 128, 128);
    	chicaFrame3 = new TextureRegion(sheet1, 128, 661, 128, 128);
    	
    	tornillosFrame3 = new TextureRegion(sheet2, 0, 768, 128, 128);
    	cerebroFrame3 = new TextureRegion(sheet2, 128, 768, 128, 128);
    	
    	cacerolaFrame3 = new TextureRegion(sheet3, 0, 890, 128, 128);
    	momiaFrame3 = new TextureRegion(sheet3, 128, 890, 128, 128);
    	
    	fantasmaFrame3 = new TextureRegion(sheet4, 512, 785, 128, 128);
    	calabazaFrame3 = new TextureRegion(sheet4, 640, 785, 128, 128);
    }
    
    /** load stage **/
    private void createStage(){
    	skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
		// The 800×928 virtual area is stretched to fill the window whatever its aspect ratio.
		stage = new BackKeyListenerStage(this, new StretchViewport(800.0f, 928.0f));
	}
    
    /** spawn chicas **/
    private void spawnChicas(){
      
		// The chica strips span rows 206–405 of sheet1, between the chico strips (0–206) and the
		// zombie-form cells starting at 405.
		TextureRegion chicaStrip1 = new TextureRegion(sheet1, 0, 206, 1024, 71);
		TextureRegion chicaStrip2 = new TextureRegion(sheet1, 0, 277, 1024, 128);
		
		chicaFrames[0] = chicaStrip1;
		chicaFrames[1] = chicaStrip2;
		
		MapLayer obstacleLayer = map.getLayers().get("crearzombies");
		MapObjects objects = obstacleLayer.getObjects();
		for (MapObject mapObject : objects) {
		    if(mapObject.getName().equals("zombiechica1")) {
		    	float zombiex = (Float )mapObject.getProperties().get("x")+14;
				float zombiey = (Float )mapObject.getProperties().get("y")+5;
				zombiex /= ZombieGame.pixelsPerUnit;
				zombiey /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(zombiex, zombiey);
				// Chicas reuse chicoHealth, the array the chicos use.
				spawnZombie(world, player, contacts, spawnPosition, false,0.6f, zombiex, "izquierda", chicaFrames,false,"chica",1.5f,chicoHealth, false);
				spawnPoints.add(spawnPosition);
		    }
		    if(mapObject.getName().equals("zombiechica2")) {
		    	float zombiex = (Float )mapObject.getProperties().get("x")+16;
				float zombiey = (Float )mapObject.getProperties().get("y")+1;
				zombiex /= ZombieGame.pixelsPerUnit;
				zombiey /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(zombiex, zombiey);
				spawnZombie(world, player, contacts, spawnPosition, true, 7.36f, zombiex, "derecha", chicaFrames,false,"chica",1.5f,chicoHealth, false);
				spawnPoints.add(spawnPosition);
		    }
		}
		
		
		
    }
    
    /** step physics **/
    private void stepPhysics() {
		// Fixed 1/60 s physics step. Delta is capped at 0.25 s, and at most one step runs per
		// call, with the leftover carried over. With delta 0.02 the accumulator reaches 0.02, one
		// step runs and 0.00333 remains; a following delta of 0.01 gives 0.01333, so no step runs
		// that frame.
		final float elapsedTime = Gdx.graphics.getDeltaTime();
		stepAccumulator += Math.min(elapsedTime, 0.25f);
		if (stepAccumulator >= 0.016666668f) {
			// process the game logic in constant time increments
			stepAccumulator -= 0.016666668f;
			// 6 velocity and 2 position iterations per step.
			world.step(0.016666668f, 6, 2);
			
		}
		
	}
    
    /** create player **/
    private void createPlayer(){
    	player = null;
    	// Player animation regions come from the ninja sheet and are collected into platformFrames
    	// for the Player constructor.
    	TextureRegion frame1 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
    	TextureRegion frame2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
    	TextureRegion frame3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
    	TextureRegion frame4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
    	TextureRegion frame5 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
    	TextureRegion frame6 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
    	// The Boss and coffin regions are cut here as well, so spawnBonus and spawnCoffins depend
    	// on createPlayer having run.
    	bonusRegion   = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
    	coffinRegion  = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
    	coffinOpen  = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
		platformFrames = new TextureRegion[7];
		platformFrames[0] = frame4;
		platformFrames[1] = frame1;
		platformFrames[2] = frame2;
		platformFrames[3] = frame3;
		platformFrames[4] = frame6;
		platformFrames[6] = frame5;
		// Start position in world units.
		Vector2 position = new Vector2(0.7f, 1.7f);
    	player = new Player(world,contacts, stage, platformFrames ,position,true, controls, false, assets);
		stage.addActor(player);
    }
    
    /** create controls, map, renderers & physics world **/
    private void createMap(){
    	
    	// The Hud starts from the saved score returned by loadScore.
    	controls = new com.elratec.halloweenzombie.control.Hud(stage,  assets, levelCode,com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);
		mapLoader = new TmxMapLoader();
		map = mapLoader.load(mapPath);
		mapRenderer = new OrthogonalTiledMapRenderer(map);
		// Copy of the stage camera's combined matrix, scaled by pixelsPerUnit on x and y.
		cameraMatrix = new Matrix4(stage.getCamera().combined);
		cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);
		debugRenderer = new Box2DDebugRenderer();
		// SHAPE_STATIC is a static Color of Box2DDebugRenderer, so this sets opaque red for static
		// shapes in every debug renderer instance.
		debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
		// Gravity pulls 10 units/s² downward, and bodies may sleep.
		world = new World(new Vector2(0, -10.0f), true);
    	contacts = new CollisionListener();
    	// The listener is set before any body exists, so contacts from the very first step are
    	// reported.
    	world.setContactListener(contacts);
    }
    
    /** spawn chicos **/
    private void spawnChicos(){
    	
    	// These values serve both chicos and chicas.
    	chicoHealth[0] = 15;
    	chicoHealth[1] = 10;
    	
		TextureRegion chicoStrip1 = new TextureRegion(sheet1, 0, 0, 1024, 82);
		TextureRegion chicoStrip2 = new TextureRegion(sheet1, 0, 82, 1024, 124);
		
		chicoFrames[0] = chicoStrip1;
		chicoFrames[1] = chicoStrip2;
		
		MapLayer obstacleLayer = map.getLayers().get("crearzombies");
		MapObjects objects = obstacleLayer.getObjects();
		for (MapObject mapObject : objects) {
		    if(mapObject.getName().equals("zombiechico1")) {
		    	float zombiex = (Float )mapObject.getProperties().get("x")+14;
				float zombiey = (Float )mapObject.getProperties().get("y")+5;
				zombiex /= ZombieGame.pixelsPerUnit;
				zombiey /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(zombiex, zombiey);
				spawnZombie(world, player, contacts, spawnPosition, false, 0.6f, zombiex, "izquierda", chicoFrames,false,"chico",1.5f,chicoHealth ,false);
				spawnPoints.add(spawnPosition);
		    }
		    if(mapObject.getName().equals("zombiechico2")) {
		    	float zombiex = (Float )mapObject.getProperties().get("x")+16;
				// The second chico is nudged 16 pixels on both axes.
				float zombiey = (Float )mapObject.getProperties().get("y")+16;
				zombiex /= ZombieGame.pixelsPerUnit;
				zombiey /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(zombiex, zombiey);
				spawnZombie(world, player, contacts, spawnPosition, true, 7.36f, zombiex, "derecha", chicoFrames,false,"chico",1.5f,chicoHealth,false);
				spawnPoints.add(spawnPosition);
		    }
		}
		
		
		
    }
    
    /** keep everything within bounds **/
    private void keepInBounds(){
    	// The player respawns from the top after falling below y 1.4, at y 8.5 moving down at 0.6.
    	// Horizontally the player wraps: x below 0 jumps to 8.0, and x above 8.0 jumps to 0 with
    	// velocity kept, so a body at x 8.2 reappears at x 0.
    	Vector2 vec = Vector2.Zero;
    	if(player.getBodyY() < 1.4f){
    		vec = player.getBody().getPosition();
    		vec.y = 8.5f;
    		player.getBody().setTransform(vec.x,vec.y, 0);
    		player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
    	}
    	if(player.getBodyX() < 0){
    		vec = player.getBody().getPosition();
    		vec.x = 8.0f;
    		player.getBody().setTransform(vec.x,vec.y, 0);
    		player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
    	}
    	if(player.getBodyX() >8.0f){
    		vec = player.getBody().getPosition();
    		vec.x = 0;
    		player.getBody().setTransform(vec.x,vec.y, 0);
    		player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,player.getBody().getLinearVelocity().y);
    	}
    	// Only the first non-ghost enemy found below y 1.4 is lifted to y 8.5 each frame, because
    	// of the break. Others that fell wait for later frames.
    	for (Enemy ds : enemies) {
    		vec = ds.getBody().getPosition();
    		if(vec.y < 1.4f &&  ds.getName().compareTo("fantasma")!=0){
        		vec.y = 8.5f;
        		ds.getBody().setTransform(vec.x,vec.y, 0);
        		ds.getBody().setLinearVelocity(ds.getBody().getLinearVelocity().x, -1.5f);
        		break;
        	}
    	};
    	
    	
    }
    
    /** start sounds **/
    private void loadSounds(){
    	
		// Each asset is loaded synchronously only if missing, so rebuilding the screen reuses
		// sounds that are already loaded.
		if (!assets.isLoaded("sounds/sfx/shot.ogg")) {
			assets.load("sounds/sfx/shot.ogg", Sound.class);
    		assets.finishLoading();
		}
		
		if (!assets.isLoaded("sounds/sfx/pang.ogg")) {
			assets.load("sounds/sfx/pang.ogg", Sound.class);
    		assets.finishLoading();
		}
		
		/** level music **/
		if (!assets.isLoaded("sounds/music/level.ogg")) {
			assets.load("sounds/music/level.ogg", Music.class);
    		assets.finishLoading();
		}
		
		if (!assets.isLoaded("sounds/music/calabaza.ogg")) {
			assets.load("sounds/music/calabaza.ogg", Music.class);
    		assets.finishLoading();
		}
		
		
		shotSound = (Sound) assets.get("sounds/sfx/shot.ogg", Sound.class);	
		levelMusic = (Music) assets.get("sounds/music/level.ogg", Music.class);
		// Both tracks loop until they are stopped explicitly.
		levelMusic.setLooping(true);
		
		calabazaMusic = (Music) assets.get("sounds/music/calabaza.ogg", Music.class);
		calabazaMusic.setLooping(true);
	}
    
    /**
     * Projectile actors reporting isHit() are destroyed and queued for removal, deferred like in
     * removeDeadActors.
     */
    private void removeFinishedHazards(){
		for (Iterator<Actor> iterator = stage.getActors().iterator(); iterator.hasNext(); ) {
			   
		    Actor actor = iterator.next();
		    if(actor instanceof ProjectileActor){		
		    	if(((ProjectileActor)actor).isHit()){
		    		((ProjectileActor)actor).destroy();
			    	actor.addAction(Actions.removeActor());
		    	}
		    }
		}
	}

    
    
    /** spawn cacerolas **/
    private void spawnCacerolas(){
    	
    	// Six, fourteen and eight points for the three cacerola health entries.
    	cacerolaHealth[0] = 6;
    	cacerolaHealth[1] = 14;
    	cacerolaHealth[2] = 8;
    	
		TextureRegion cacerolaStrip1 = new TextureRegion(sheet3, 0, 0, 1024, 171);
		TextureRegion cacerolaStrip2 = new TextureRegion(sheet3, 0, 171, 1024, 73);
		TextureRegion cacerolaStrip3 = new TextureRegion(sheet3, 0, 244, 1024, 128);
		// The last two strips sit at y 762, beside the zombie-form cells at (0, 762) and (256,
		// 762).
		TextureRegion cacerolaStrip4 = new TextureRegion(sheet3, 512, 762, 178, 128);
		TextureRegion cacerolaStrip5 = new TextureRegion(sheet3, 690, 762, 114, 128);
		
		cacerolaFrames[0] = cacerolaStrip1;
		cacerolaFrames[1] = cacerolaStrip2;
		cacerolaFrames[2] = cacerolaStrip3;
		cacerolaFrames[3] = cacerolaStrip4;
		cacerolaFrames[4] = cacerolaStrip5;
		
		MapLayer obstacleLayer = map.getLayers().get("crearzombies");
		MapObjects objects = obstacleLayer.getObjects();
		for (MapObject mapObject : objects) {
		    if(mapObject.getName().equals("zombiecacerola1")) {
		    	float zombiex = (Float )mapObject.getProperties().get("x")+14;
				float zombiey = (Float )mapObject.getProperties().get("y")+6;
				zombiex /= ZombieGame.pixelsPerUnit;
				zombiey /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(zombiex, zombiey);
				cacerolaPoints = 150;
				spawnZombie(world, player, contacts, spawnPosition, true, 0, 0, "izquierda", cacerolaFrames,false,"cacerola",1.5f, cacerolaHealth,false);
				spawnPoints.add(spawnPosition);
		    }
		    if(mapObject.getName().equals("zombiecacerola2")) {
		    	float zombiex = (Float )mapObject.getProperties().get("x")+14;
				float zombiey = (Float )mapObject.getProperties().get("y")+6;
				zombiex /= ZombieGame.pixelsPerUnit;
				zombiey /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(zombiex, zombiey);
				cacerolaPoints = 250;
				spawnZombie(world, player, contacts, spawnPosition, false, zombiex, 4.0f, "izquierda", cacerolaFrames,false,"cacerola",1.5f, cacerolaHealth,false);
				spawnPoints.add(spawnPosition);
		    }
		}
		
		
		
    }
    
    /** spawn momias **/
    private void spawnMomias(){
    	
    	momiaHealth[0] = 6;
    	momiaHealth[1] = 14;
    	momiaHealth[2] = 8;
    	momiaHealth[3] = 8;
    	
		TextureRegion momiaStrip1 = new TextureRegion(sheet3, 0, 372, 1024, 171);
		TextureRegion momiaStrip2 = new TextureRegion(sheet3, 0, 543, 1024, 73);
		// The third mummy strip comes from sheet3Bis rather than sheet3.
		TextureRegion momiaStrip3 = new TextureRegion(sheet3Bis, 0, 0, 1024, 128);
		TextureRegion momiaStrip4 = new TextureRegion(sheet3, 0, 616, 1024, 128);
		
		momiaFrames[0] = momiaStrip1;
		momiaFrames[1] = momiaStrip2;
		momiaFrames[2] = momiaStrip3;
		momiaFrames[3] = momiaStrip4;
		

		MapLayer obstacleLayer = map.getLayers().get("crearzombies");
		MapObjects objects = obstacleLayer.getObjects();
		for (MapObject mapObject : objects) {
		    if(mapObject.getName().equals("zombiemomia1")) {
		    	float zombiex = (Float )mapObject.getProperties().get("x")+14;
				float zombiey = (Float )mapObject.getProperties().get("y")+6;
				zombiex /= ZombieGame.pixelsPerUnit;
				zombiey /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(zombiex, zombiey);
				spawnZombie(world, player, contacts, spawnPosition, true, 0, 0, "izquierda", momiaFrames,false,"momia",1.5f, momiaHealth,false);
				spawnPoints.add(spawnPosition);
		    }
		    if(mapObject.getName().equals("zombiemomia2")) {
		    	float zombiex = (Float )mapObject.getProperties().get("x")+14;
				float zombiey = (Float )mapObject.getProperties().get("y")+6;
				zombiex /= ZombieGame.pixelsPerUnit;
				zombiey /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(zombiex, zombiey);
				spawnZombie(world, player, contacts, spawnPosition, true, 0, 0, "izquierda", momiaFrames,false,"momia",1.5f, momiaHealth,false);
				spawnPoints.add(spawnPosition);
		    }
		}
		
		
		
    }
    
    
	/** update coffins **/
	public void updateCoffins() {
		// Hit coffins are launched and marked caught on every call until they report dead. At most
		// one dead coffin is removed per call; it is removed after the loop because changing a
		// LinkedList during a for-each makes its iterator throw ConcurrentModificationException.
		Coffin finishedCoffin = null;
		for (Coffin ds :  coffins) {
			if(!ds.hit) {
				continue;
			}
			ds.launch();
			ds.caught = true;
			if(ds.dead) {
				ds.destroy();
				ds.addAction(Actions.removeActor());
				openedCoffins++;
				finishedCoffin = ds;
				break;
			}
		}
		if(finishedCoffin != null) {
			coffins.remove(finishedCoffin);
		}
	}
	
    /** update zombies **/
    public void updateZombies() {
		// Turns at most one revived zombie per frame back into a flying Enemy with
		// "movimientolibre" at the zombie's position.
		ZombieActor revivedZombie = null;
		for (ZombieActor ds : activeZombies) {
			// checkCompletion runs just before this in render and sets finished on zombies pending
			// removal. Here that flag is cleared and the zombie skipped, so a zombie cannot revive
			// while pendingRemoval stays set.
			if(!ds.revived || ds.finished){
				ds.finished = false;
				continue;
			}
			Vector2 vec = ds.getBody().getPosition();
			ds.removeBody();
			ds.remove();
			if(ds.getName().compareTo("chica")==0) {
				lastSpawnName = "chica";
				// The revived chica gets speed 0 and dropflag true; other revived types pass
				// false.
				currentEnemy =  new Enemy(  assets,  stage,  world,  player,  contacts,  vec,  0,  0,  "movimientolibre" , chicaFrames , true ,  0  ,  chicoHealth, true, lastSpawnName);
				currentEnemy.setName("chica");
			}
			else if(ds.getName().compareTo("chico")==0) {
				lastSpawnName = "chico";
				currentEnemy =  new Enemy(  assets,  stage,  world,  player,  contacts,  vec,  0,  0,  "movimientolibre" , chicoFrames , true ,  1.0f  ,  chicoHealth, false, lastSpawnName);
				currentEnemy.setName("chico");
			}
			else if(ds.getName().compareTo("tornillos")==0) {
				lastSpawnName = "tornillos";
				currentEnemy =  new Enemy(  assets,  stage,  world,  player,  contacts,  vec,  0,  0,  "movimientolibre" , tornillosFrames , true ,  1.0f  ,  tornillosHealth,false, lastSpawnName);
				currentEnemy.setName("tornillos");
			}
			else if(ds.getName().compareTo("cerebro")==0) {
				lastSpawnName = "cerebro"; 
				currentEnemy =  new Enemy(  assets,  stage,  world,  player,  contacts,  vec,  0,  0,  "movimientolibre" , cerebroFrames , true ,  1.0f  ,  cerebroHealth,false, lastSpawnName);
				currentEnemy.setName("cerebro");
				int cooldownreset;
				// randomInt(1,3) picks the new cooldown: 1 gives 150, 2 gives 200, 3 gives 250,
				// and any other value falls back to 150.
				int flagg = currentEnemy.randomInt(1,3);
				switch(flagg){
					case 1:
						cooldownreset = 150;
						break;
					case 2:
						cooldownreset = 200;
						break;
					case 3:
						cooldownreset = 250;
						break;
					default:
						cooldownreset = 150;
				}
				currentEnemy.setBrainCooldown(cooldownreset);
			}
			else if(ds.getName().compareTo("cacerola")==0) {
				lastSpawnName = "cacerola";
				currentEnemy =  new Enemy(  assets,  stage,  world,  player,  contacts,  vec,  0,  0,  "movimientolibre" , cacerolaFrames , true ,  1.0f , cacerolaHealth,false, lastSpawnName);
				currentEnemy.setName("cacerola");
				int cooldownreset;
				int flagg = currentEnemy.randomInt(1,3);
				switch(flagg){
					case 1:
						cooldownreset = 150;
						break;
					case 2:
						cooldownreset = 200;
						break;
					case 3:
						cooldownreset = 250;
						break;
					default:
						cooldownreset = 150;
				}
				currentEnemy.setPanCooldown(cooldownreset);
			}
			else if(ds.getName().compareTo("momia")==0) {
				lastSpawnName = "momia";
				currentEnemy =  new Enemy(  assets,  stage,  world,  player,  contacts,  vec,  0,  0,  "movimientolibre" , momiaFrames , true ,  1.5f  ,  momiaHealth,false, lastSpawnName);
				currentEnemy.setName("momia");
			}
			else if(ds.getName().compareTo("fantasma")==0) {
				lastSpawnName = "fantasma";
				currentEnemy =  new Enemy(  assets,  stage,  world,  player,  contacts,  vec,  0,  0,  "movimientolibre" , fantasmaFrames , true ,  1.5f  ,  fantasmaHealth,false, lastSpawnName);
				currentEnemy.setName("fantasma");
			}
			else if(ds.getName().compareTo("calabaza")==0) {
				lastSpawnName = "calabaza";
				currentEnemy =  new Enemy(  assets,  stage,  world,  player,  contacts,  vec,  0,  0,  "movimientolibre" , calabazaFrames , true ,  1.5f  ,  calabazaHealth,false, lastSpawnName);
				currentEnemy.setName("calabaza");
			}
			
			enemies.add(currentEnemy);
			stage.addActor(currentEnemy);
			revivedZombie = ds;
			// Breaking here keeps the list unchanged during iteration; the zombie is removed after
			// the loop.
			break;
		}
		if(revivedZombie != null) {
			activeZombies.remove(revivedZombie);
		}
    }
	
	/**
	 * Movement, jumping and shooting are read only while the player is not hurt.
	 */
	public void handleInput() {
		if(!contacts.getPlayerHurt()) {
			if (controls.isRightHeld()){
				player.moveRight();
			}
			if (controls.isLeftHeld()){
				player.moveLeft();
			}
			if(controls.isJumpPressed()) {
				player.jump();
			}
			if(controls.isJumpAltPressed()) {
				// The press is cleared only when a shot fires, so a press made while the player is
				// shooting stays pending until shooting ends.
				if(!player.shooting){
					controls.clearJumpAltPressed();
					player.shoot();
					shotSound.play();
				}
			}
		}
	}
	
	/** dispose **/
	@Override
	public void dispose() {
		// Called from handleLevelResult and checkCompletion just before a screen switch.
		super.dispose();
		mapLoader = null;
		if(map != null) {
			map.dispose();
		}
		if(mapRenderer != null) {
			mapRenderer.dispose();
		}
		if(player != null) {
			// Every body is destroyed before world.dispose() below, because Box2D bodies belong to
			// the world.
			player.destroyBody();
		}
		if(bonus != null) {
			bonus.removeBody();
		}
		if(overlay != null) {
			overlay.removeBody();
		}
		
		for (Enemy ds : enemies) {
			ds.destroyBody();
		};
		
		for (Coffin ds :  coffins) {
			ds.destroy();
		};
		
		if(levelResources != null) {
			levelResources.destroy();
		}
		// Each actor gets a removeActor action.
		for (Iterator<Actor> iterator = stage.getActors().iterator(); iterator.hasNext(); ) {
			   
		    Actor actor = iterator.next();	
	    	actor.addAction(Actions.removeActor());
		}
		
		// Set before the stage and world are freed, so the rest of the current render call returns
		// early.
		transitioning = true;
		stage.dispose();
		skin.dispose();
		world.dispose();
		debugRenderer.dispose();
		
		// The current score is submitted only on Android.
		switch(Gdx.app.getType())
		{
		case Android:
			ZombieGame.services.submitScore(com.elratec.halloweenzombie.control.Hud.getScore());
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
		// Per-frame order: input, physics step, actor updates, map, actors drawn over the tiles,
		// then death handling.
		super.render(delta);
		frameCount++;
		handleInput();
		stepPhysics();
		stage.act();
	    // The map renderer follows the stage camera, so tiles and actors scroll together.
	    mapRenderer.setView((OrthographicCamera) stage.getCamera());
		mapRenderer.render();
		stage.draw();
		// May dispose this screen and switch to another, so the transitioning check must come
		// right after it.
		handleLevelResult();
		if(transitioning) {
			return;
		}
		keepInBounds();
		// While the player is dying, no enemies turn into zombies, no revivals happen, completion
		// is not checked and the bonus does not spawn.
		if(!player.isDying()){
			spawnZombieFromEnemy();
			checkCompletion();
			// checkCompletion may also have disposed the screen.
			if(transitioning) {
				return;
			}
			updateZombies();
			spawnBonus();
		}
		removeDeadActors();
		removeFinishedHazards();
	}
	
	@Override
	public void resize(int width, int height) {
		// Only the screen size is set; the viewport is not updated here.
		stage.getViewport().setScreenSize(width, height);
	}
	

	@Override
	public void resume() {
		super.resume();
	}

	/**
	 * removes a hit zombie; once all six are down, opens the coffins and moves on to the next level
	 **/
	public void checkCompletion(){
		// Zombies pending removal are destroyed and marked finished. The first one also hit by a
		// pang loses its body and leaves the stage and list; others stay in the list until a later
		// frame.
		ZombieActor hitZombie = null;
		for (ZombieActor ds : activeZombies) {
			if(!ds.pendingRemoval){
				continue;
			}
			ds.destroy();
			ds.finished = true;
			
			if(ds.hitByPang){
				ds.removeBody();
				ds.addAction(Actions.removeActor());
				hitZombie = ds;
				break;
			}
		}
		if(hitZombie != null) {
			activeZombies.remove(hitZombie);
		}
		
		// groupIndex is reset to 0 in the constructor. Once it equals killTarget, the bonus is
		// removed, its music stopped, and coffins are managed every frame.
		if(ZombieActor.groupIndex == killTarget){
			if(bonus != null ) {
				bonus.removeBody();
				bonus.addAction(Actions.removeActor());
				bonus = null;
				if(calabazaMusic.isPlaying()){
					calabazaMusic.stop(); //never ending song
				}
				
			}
			spawnCoffins();
			// The level ends after timeLimit frames counted from coffin creation, or once six
			// coffins are opened. The transitioning guard stops a second dispose and screen
			// switch.
			if(frameCount> timeLimit || openedCoffins == killTarget ) {
				if(transitioning == false){
					if(calabazaMusic.isPlaying()){
						calabazaMusic.stop(); //never ending song
					}
					if(levelMusic.isPlaying()){
						levelMusic.stop(); //never ending song
					}
					this.dispose();
					if(enemies.size()>0) {
						enemies.clear();
					}
					game.setScreen(new LoadingScreen(game,nextLevel));
				}
			}
		}	
	}
	
	@Override
	public void show() {
		super.show();
		// The stage receives input. Catching the back key keeps Android from handling it by
		// default.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		// levelMusic loops from here until checkCompletion or releaseAudio stops it.
		levelMusic.play();
	}
	
	/** turns the first disabled enemy into a zombie **/
	public void spawnZombieFromEnemy(){
		// Only the first disabled enemy is turned into a ZombieActor of the same type, at its
		// body's position, each frame.
		for (Enemy ds : enemies) {
			if(ds.disabled){
				Vector2 vector = ds.getBody().getPosition();
				ds.destroyBody();
				ds.addAction(Actions.removeActor());
				if(ds.getName().compareTo("chica")==0) {
					newZombie = new ZombieActor(world, contacts, vector, chicaFrame1, chicaFrame2, chicaFrame3, assets, 6, 1.5f);
					newZombie.setName("chica");
				}
				else if(ds.getName().compareTo("chico")==0) {
					newZombie = new ZombieActor(world, contacts, vector, chicoFrame1, chicoFrame2, chicoFrame3, assets, 6, 1.5f);
					newZombie.setName("chico");
				}
				else if(ds.getName().compareTo("tornillos")==0) {
					newZombie = new ZombieActor(world, contacts, vector, tornillosFrame1, tornillosFrame2, tornillosFrame3, assets, 6, 1.5f);
					newZombie.setName("tornillos");
				}
				else if(ds.getName().compareTo("cerebro")==0) {
					newZombie = new ZombieActor(world, contacts, vector, cerebroFrame1, cerebroFrame2, cerebroFrame3, assets, 6, 1.5f);
					newZombie.setName("cerebro");
				}
				else if(ds.getName().compareTo("cacerola")==0) {
					newZombie = new ZombieActor(world, contacts, vector, cacerolaFrame1, cacerolaFrame2, cacerolaFrame3, assets, 6, 1.5f);
					newZombie.setName("cacerola");
				}
				else if(ds.getName().compareTo("momia")==0) {
					newZombie = new ZombieActor(world, contacts, vector, momiaFrame1, momiaFrame2, momiaFrame3, assets, 6, 1.5f);
					newZombie.setName("momia");
				}
				else if(ds.getName().compareTo("fantasma")==0) {
					newZombie = new ZombieActor(world, contacts, vector, fantasmaFrame1, fantasmaFrame2, fantasmaFrame3, assets, 6, 1.5f);
					newZombie.setName("fantasma");
				}
				else if(ds.getName().compareTo("calabaza")==0) {
					newZombie = new ZombieActor(world, contacts, vector, calabazaFrame1, calabazaFrame2, calabazaFrame3, assets, 6, 1.5f);
					newZombie.setName("calabaza");
				}
				// The new zombie joins activeZombies, where checkCompletion and updateZombies
				// decide its fate.
				activeZombies.add(newZombie);
				stage.addActor(newZombie);
				
				if(ds != null) {
					enemies.remove(ds);
				}	
				
				// Any other enemy disabled in the same frame is re-enabled rather than converted.
				for (Enemy ds2 : enemies) {
					if(ds2.disabled){
						ds2.disabled = false;
					}
				}
				// The break must follow enemies.remove, because continuing the for-each after that
				// change would throw ConcurrentModificationException.
				break;	
			}
		}
	}
	
}
