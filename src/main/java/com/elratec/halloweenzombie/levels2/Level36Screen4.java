/*
 * Runs one level screen: builds a Box2D world and its static bodies from a Tiled map, then places
 * the player, rotating hazard platforms and enemies at named map objects. Each frame, render polls
 * the HUD buttons, steps physics at a fixed rate, and draws the map under the stage. It also moves
 * enemies through a cycle: a disabled Enemy becomes a ZombieActor corpse, a revived corpse becomes
 * a free-moving Enemy, and a corpse hit by pang is removed. A boss appears once the frame counter
 * passes timeLimit. When the static ZombieActor.groupIndex reaches targetCount, coffins appear at
 * the enemy spawn points, and the level moves to the loading screen for the next level. Losing a
 * life rebuilds this screen and losing the last one shows the game-over screen; both paths dispose
 * everything and set ended so render stops early.
 */
package com.elratec.halloweenzombie.levels2;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.HazardActor;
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
import com.badlogic.gdx.graphics.Texture.TextureFilter;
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
 * Screen for level code "36 1-5"; all setup runs in the constructor, so a new instance is a full
 * restart of the level.
 */
public class Level36Screen4 extends BaseScreen {

	Skin skin;
	
	public Stage stage;
	
	private World world;
	private Box2DDebugRenderer debugRenderer;
	/**
	 * Copy of the stage camera's combined matrix scaled by pixelsPerUnit, so that one world unit
	 * spans pixelsPerUnit stage units.
	 */
	private Matrix4 cameraMatrix;
	
	public Player player;
	private com.elratec.halloweenzombie.control.Hud hud;
	
	private CollisionListener contactHandler;
	
	private final AssetManager assets;
	
	private TiledMap map;	
	private TmxMapLoader mapLoader;	
	private OrthogonalTiledMapRenderer mapRenderer;
	
	private Texture spritesheet1;
	private Texture spritesheet2;
	private Texture spritesheet3;
	private Texture spritesheet3Bis;
	private Texture spritesheet4;
	private Texture ninjaSheet;
	private Texture platformTexture;

	/**
	 * Guards the switch to the next level in updateCorpses; it starts false and nothing in this
	 * class sets it.
	 */
	boolean finished = false;
	
	private TextureRegion chicoFrame1;
	private TextureRegion chicoFrame2;
	private TextureRegion chicoFrame3;
	private TextureRegion chicaFrame1;
	private TextureRegion chicaFrame2;
	private TextureRegion chicaFrame3;
	private TextureRegion tornillosFrame1;
	private TextureRegion tornillosFrame2;
	private TextureRegion tornillosFrame3;
	private TextureRegion cerebroFrame1;
	private TextureRegion cerebroFrame2;
	private TextureRegion cerebroFrame3;
	private TextureRegion cacerolaFrame1;
	private TextureRegion cacerolaFrame2;
	private TextureRegion cacerolaFrame3;
	private TextureRegion momiaFrame1;
	private TextureRegion momiaFrame2;
	private TextureRegion momiaFrame3;
	private TextureRegion fantasmaFrame1;
	private TextureRegion fantasmaFrame2;
	private TextureRegion fantasmaFrame3;
	private TextureRegion bossFrame;
	private TextureRegion coffinFrame1;
	private TextureRegion coffinFrame2;
	private TextureRegion[] playerFrames;
	/**
	 * Null until spawnBoss creates it, and set back to null when updateCorpses removes it.
	 */
	public Boss boss=null;
	
	/**
	 * Set once the boss has been created, so spawnBoss runs at most once per screen instance.
	 */
	private boolean bossSpawned = false;
	/**
	 * Set by dispose; render checks it after the calls that may dispose the screen, so it stops
	 * before touching the freed world and stage.
	 */
	private boolean ended = false;
	
	/**
	 * Scratch holder for the spawn position of the enemy being created; each spawn method
	 * overwrites it and also stores a copy of the reference in spawnPoints.
	 */
	private Vector2 spawnPosition;
	
	private TextureRegion[] chicoFrames = new TextureRegion[2];
	private TextureRegion[] chicaFrames = new TextureRegion[2];
	private TextureRegion[] tornillosFrames = new TextureRegion[2];
	private TextureRegion[] cerebroFrames = new TextureRegion[5];
	private TextureRegion[] cacerolaFrames = new TextureRegion[5];
	private TextureRegion[] momiaFrames = new TextureRegion[4];
	private TextureRegion[] fantasmaFrames = new TextureRegion[2];
	
	/**
	 * Live enemies; convertZombiesToCorpses removes them and respawnCorpses adds them, and
	 * keepBodiesInBounds and dispose walk this list.
	 */
	private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
	/**
	 * Corpses made from disabled enemies; respawnCorpses and updateCorpses each take at most one
	 * out per frame.
	 */
	private LinkedList<ZombieActor> corpses= new LinkedList<ZombieActor>();
	/**
	 * Positions of every enemy placed at construction; spawnCoffins later puts one coffin on each
	 * of them.
	 */
	private LinkedList<Vector2> spawnPoints=new LinkedList<Vector2>();
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
	
	/**
	 * Frame time not yet consumed by fixed 1/60 s physics steps; stepPhysics carries the remainder
	 * into the next frame.
	 */
	private float physicsAccumulator = 0;		
	
	/**
	 * The chico hit values also go to chica enemies, both at spawn and at respawn.
	 */
	private int[] chicoHits = new int[2];
	private int[] tornillosHits = new int[2];
	private int[] cerebroHits = new int[3];
	private int[] cacerolaHits = new int[3];
	private int[] momiaHits = new int[4];
	private int[] fantasmaHits = new int[2];
	
	/**
	 * Counts rendered frames. spawnBoss compares it with timeLimit, spawnCoffins resets it to zero
	 * when the coffins first appear, and updateCorpses then compares it with endThreshold.
	 */
	private int frameCount=0;
	/**
	 * Counts coffins removed by updateCoffins; the level ends when it equals targetCount.
	 */
	private int coffinsDestroyed=0;
	
	/**
	 * Null until spawnCoffins runs for the first time; after that it holds the last coffin
	 * created, which stops further coffin spawning.
	 */
	private Coffin currentCoffin = null;
	
	/**
	 * Frame count that must be passed before the boss can spawn.
	 */
	private final int timeLimit = 3450;
	/**
	 * Value of ZombieActor.groupIndex that ends combat: the boss is removed and the coffin phase
	 * begins. It is also the number of destroyed coffins that ends the level.
	 */
	private final int targetCount=7;
	/**
	 * Extra vertical pixel offset, added before the unit conversion, for cerebro, cacerola and
	 * momia spawns.
	 */
	private final float spawnOffsetA=6f;
	/**
	 * Base value passed to each Enemy; it is positive for some spawns and negative for others.
	 */
	private final float jumpVelocity=1.5f;
	
	private final float playerSpawnX = 0.7f;
	private final float playerSpawnY = 1.7f;
	
	private final String levelCode="36 1-5";
	private final String mapPath ="gfx/tmx/level36/level36_1.tmx";
	private final String nextLevel ="level36_2";
	private final String coffinName="ataud";
	/**
	 * Frames after the coffins appear before the level ends even if some coffins are still
	 * standing.
	 */
	private final int endThreshold=2000;
	
	private MovingPlatform movingPlatform = null;
	private String lastEnemyName="";
	private ZombieActor lastCorpse;
	private Enemy lastZombie;
	
	/**
	 * Read by spawnZombie for cerebro enemies, so it must be set just before each spawnZombie call
	 * for that kind.
	 */
	private int cerebroPoints=0;
	private int cacerolaPoints=0;
	
	private Hud overlay;
	
	I18NBundle bundle;
	
	private Sound shotSound;

	Music levelMusic;
	
	ZombieGame game;
	
	private Music calabazaMusic;

	/**
	 * Setup order matters. Sounds and textures come first, because createPlayer slices ninjaSheet.
	 * The stage comes before createWorld, because the HUD and camera matrix need it. The world,
	 * listener and HUD must exist before createPlayer. The player must exist before any enemy,
	 * because each Enemy receives it. Map bodies are built last, from the map that createWorld
	 * loaded.
	 */
	public Level36Screen4(ZombieGame game) {
		super(game);	
		this.game=game;
		// Renders every frame instead of only on request, since physics and animation advance each
		// frame.
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();
		
		// groupIndex is static and shared across screens, so it is zeroed here; otherwise a
		// restarted level would start with the previous count.
		ZombieActor.groupIndex = 0;
				
		assets = super.game.getAssets();
		
		loadSounds();
		loadTextures();
		createStageAndSkin();
		createWorld();
		createPlayer();
		spawnRotatingPlatforms();
		spawnEnemies();
		loadObjectLayers();
	}
	
	
	/**
	 * Each asset is loaded synchronously only if the shared manager does not already hold it, so
	 * the get calls below find all four loaded.
	 */
	private void loadSounds() {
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
		// Both tracks loop until stopped; show starts the level track and spawnBoss starts the
		// boss track.
		levelMusic.setLooping(true);
		
		calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
		calabazaMusic.setLooping(true);
	}
	
	/**
	 * Despite the name, it only handles ProjectileActor instances: any that report a hit are
	 * destroyed and queued for removal from the stage.
	 */
	private void removeDeadZombies() {
		
		for (Actor a : stage.getActors()) {
			if (a instanceof ProjectileActor && ((ProjectileActor)a).isHit()) {
				((ProjectileActor)a).destroy();
				// Removal is queued as an action rather than done at once, because the stage's
				// actor array is being iterated here.
				a.addAction(Actions.removeActor());
			}
		}		
	}
	
	/**
	 * Cuts the five cacerola frames from spritesheet3, then spawns an enemy for each
	 * zombiecacerola1 or zombiecacerola2 object in the crearzombies layer.
	 */
	private void spawnCacerolaZombies() {
		
		cacerolaHits[0]=6;
		cacerolaHits[1]=14;
		cacerolaHits[2]=8;
		
		TextureRegion frame1  = new TextureRegion(spritesheet3,0,0,1024,171);
		TextureRegion frame2  = new TextureRegion(spritesheet3,0,171,1024,73);
		TextureRegion frame3  = new TextureRegion(spritesheet3,0,244,1024,128);
		TextureRegion frame4  = new TextureRegion(spritesheet3,512, 762,178, 128);
		TextureRegion frame5  = new TextureRegion(spritesheet3,690, 762,114, 128); 
		
		cacerolaFrames[0]=frame1;
		cacerolaFrames[1]=frame2;
		cacerolaFrames[2]=frame3;
		cacerolaFrames[3]=frame4;
		cacerolaFrames[4]=frame5;	
				
		for(MapObject obj: map.getLayers().get("crearzombies").getObjects()) {
			if(obj.getName().equals("zombiecacerola1") ){
		    		 
				// Map pixels are shifted 14 right and spawnOffsetA up, then divided by
				// pixelsPerUnit to get world units; an object at x=186 gives 200/pixelsPerUnit.
				float newX=((Float)obj.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
				float newY=((Float)obj.getProperties().get("y")+spawnOffsetA) / ZombieGame.pixelsPerUnit;
		    	spawnPosition = new Vector2(newX,newY);
		    		 
		    	// Sets the cooldown that spawnZombie reads: 150 for the first object and 250 for
		    	// the second.
		    	this.cacerolaPoints=150;
		    	// The two bounds passed are newX and newX+0.8, and the second object below uses
		    	// newX-0.8 and newX with the jump velocity negated.
		    	spawnZombie(world, player, contactHandler, spawnPosition,true,newX, newX+0.8f, "izquierda", cacerolaFrames, false, "cacerola", jumpVelocity, cacerolaHits, false);
		    	spawnPoints.add(spawnPosition);

			}
			if(obj.getName().equals("zombiecacerola2") ){
		    		 
				float newX=((Float)obj.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
				float newY=((Float)obj.getProperties().get("y")+spawnOffsetA) / ZombieGame.pixelsPerUnit;
		    	spawnPosition = new Vector2(newX,newY);
		    		 
		    	this.cacerolaPoints=250;
		    	spawnZombie(world, player, contactHandler, spawnPosition,false,newX-0.8f, newX, "izquierda", cacerolaFrames, false, "cacerola", -jumpVelocity, cacerolaHits, false);
		    	spawnPoints.add(spawnPosition);

			}
				    	
		}
		
	}
	
	/**
	 * Puts a HazardActor with the platform sheet at each giratoria1 or giratoria2 object, offset
	 * 14 px right and 19 px up before the unit conversion.
	 */
	private void spawnRotatingPlatforms() {

		for (MapObject obj : map.getLayers().get("crearplataformasgiratorias").getObjects()) {
			
		    if(obj.getName().equals("giratoria1") ){
		    	 
		    	float newX = ((Float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;		        
		    	float newY = ((Float) obj.getProperties().get("y") + 19) / ZombieGame.pixelsPerUnit;		        
		        Vector2 pos = new Vector2(newX, newY);

		        HazardActor platform = new HazardActor(platformTexture, world, pos, "plataformagiratoria", "verdeclarito",1.0f, false);
		        stage.addActor(platform);

		    }
		    if(obj.getName().equals("giratoria2") ){
		    	 
		    	float newX = ((Float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;		        
		    	float newY = ((Float) obj.getProperties().get("y") + 19) / ZombieGame.pixelsPerUnit;		        
		        Vector2 pos = new Vector2(newX, newY);

		        HazardActor platform = new HazardActor(platformTexture, world, pos, "plataformagiratoria", "verdeclarito",1.0f, false);
		        stage.addActor(platform);

		    }
		}
	}
	
	/**
	 * Its third frame comes from spritesheet3Bis while the rest come from spritesheet3; momiaHits
	 * gets four values, where most other kinds get two or three.
	 */
	private void spawnMomiaZombies() {
		
		momiaHits[0]=6;
		momiaHits[1]=14;
		momiaHits[2]=8;
		momiaHits[3]=8;
		
		TextureRegion frame1  = new TextureRegion(spritesheet3,0,372,1024,171);
		TextureRegion frame2  = new TextureRegion(spritesheet3,0,543,1024,73);
		TextureRegion frame3  = new TextureRegion(spritesheet3Bis,0,0,1024,128);
		TextureRegion frame4  = new TextureRegion(spritesheet3,0,616,1024,128);
		
		momiaFrames[0]=frame1;
		momiaFrames[1]=frame2;
		momiaFrames[2]=frame3;
		momiaFrames[3]=frame4;
				
		for(MapObject obj: map.getLayers().get("crearzombies").getObjects()) {
			if(obj.getName().equals("zombiemomia1") ){
		    		 
				float newX=((Float)obj.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
				float newY=((Float)obj.getProperties().get("y")+spawnOffsetA) / ZombieGame.pixelsPerUnit;
		    	spawnPosition = new Vector2(newX,newY);
		  
		    	spawnZombie(world, player, contactHandler, spawnPosition,true,newX -0.8f, newX, "izquierda", momiaFrames, false, "momia", -jumpVelocity, momiaHits, false);
		    	spawnPoints.add(spawnPosition);

			}
			if(obj.getName().equals("zombiemomia2") ){
		    		 
				float newX=((Float)obj.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
				float newY=((Float)obj.getProperties().get("y")+spawnOffsetA) / ZombieGame.pixelsPerUnit;
		    	spawnPosition = new Vector2(newX,newY);
		    		 
		    	spawnZombie(world, player, contactHandler, spawnPosition,true,newX, newX+0.8f, "izquierda", momiaFrames, false, "momia", jumpVelocity, momiaHits, false);
		    	spawnPoints.add(spawnPosition);

			}
					    	
		}
		
	}
	
	/**
	 * Removes each Projectile whose checkBounds returns true, freeing its physics body before
	 * queuing the actor's removal.
	 */
	private void removeDefeatedActors() {
		for (Actor a : stage.getActors()) {
			if (a instanceof Projectile && ((Projectile)a).checkBounds()) {
				((Projectile)a).removeBody();
				a.addAction(Actions.removeActor());
			}
		}
	}
	
	/**
	 * Spawns only when all four hold: no boss spawned yet, frameCount above 3450, groupIndex not
	 * yet at targetCount, and no boss actor on the stage. The boss is placed at a tenth of
	 * widthUnit across and 7.8 up.
	 */
	private void spawnBoss() {
		if (!bossSpawned && frameCount > timeLimit && ZombieActor.groupIndex!=targetCount && !stage.getActors().contains(boss, true)) {
            Vector2 pos = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
            boss  = new Boss(world,contactHandler,pos,bossFrame,assets,player);
            stage.addActor(boss);
            bossSpawned = true;
            // Boss music starts on top of the level music; updateCorpses stops it when the boss is
            // removed.
            calabazaMusic.play();
        }
		
	}
	
	/**
	 * Drops the boss track from the asset manager and stops whichever of the two tracks is
	 * playing; it runs on both death paths before dispose.
	 */
	final void unloadMusic() {
		assets.unload("sounds/music/calabaza.ogg");
		if (levelMusic.isPlaying()) {
	        levelMusic.stop(); 
	    }
	    if (calabazaMusic.isPlaying()) {
            calabazaMusic.stop(); 
        }
	}

	/**
	 * Fantasma spawns patrol between newX-2 and newX+2 in "derecha" mode. keepBodiesInBounds never
	 * teleports this kind.
	 */
	private void spawnFantasmaZombies() {
		
		fantasmaHits[0]=7;
		fantasmaHits[1]=7;
				
		TextureRegion frame1  = new TextureRegion(spritesheet4,0,0,1024,182);
		TextureRegion frame2  = new TextureRegion(spritesheet4,0, 182,1024,188);
		
		fantasmaFrames[0]=frame1;
		fantasmaFrames[1]=frame2;
		
		for(MapObject obj: map.getLayers().get("crearzombies").getObjects()) {
			if(obj.getName().equals("zombiefantasma1") ){
		    		 
				float newX=((Float)obj.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
				float newY=((Float)obj.getProperties().get("y")+5) / ZombieGame.pixelsPerUnit;
		    	spawnPosition = new Vector2(newX,newY);
		    		 
		    	spawnZombie(world, player, contactHandler, spawnPosition,false,newX-2, newX+2, "derecha", fantasmaFrames, false, "fantasma", jumpVelocity, fantasmaHits, false);
		    	spawnPoints.add(spawnPosition);

			}
			if(obj.getName().equals("zombiefantasma2") ){
		    		 
				float newX=((Float)obj.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
				float newY=((Float)obj.getProperties().get("y")+5) / ZombieGame.pixelsPerUnit;
		    	spawnPosition = new Vector2(newX,newY);
		    		 
		    	spawnZombie(world, player, contactHandler, spawnPosition,false,newX-2, newX+2, "derecha", fantasmaFrames, false, "fantasma", -jumpVelocity, fantasmaHits, false);
		    	spawnPoints.add(spawnPosition);

			}
		}
	}
	
	/**
	 * Cerebro spawns pass fixed values, 0.6 and 7.36, as the first bound and their own x as the
	 * second; the second object is offset 16 px in x instead of 14.
	 */
	private void spawnCerebroZombies() {
		
		cerebroHits[0]=6;
		cerebroHits[1]=12;
		cerebroHits[2]=8;
		
		TextureRegion frame1  = new TextureRegion(spritesheet2,0,256,1024,171);
		TextureRegion frame2  = new TextureRegion(spritesheet2, 0,427,1024,85);
		TextureRegion frame3  = new TextureRegion(spritesheet2, 0, 512,1024,128);
		TextureRegion frame4  = new TextureRegion(spritesheet2, 512, 640,150, 128);
		TextureRegion frame5  = new TextureRegion(spritesheet2, 672, 640,114, 128); 
		
		cerebroFrames[0]=frame1;
		cerebroFrames[1]=frame2;
		cerebroFrames[2]=frame3;
		cerebroFrames[3]=frame4;
		cerebroFrames[4]=frame5;	
				
		for(MapObject obj: map.getLayers().get("crearzombies").getObjects()) {
			if(obj.getName().equals("zombiecerebro1") ){
		    		 
				float newX=((Float)obj.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
				float newY=((Float)obj.getProperties().get("y")+spawnOffsetA) / ZombieGame.pixelsPerUnit;
		    	spawnPosition = new Vector2(newX,newY);
		    		 
		    	this.cerebroPoints=150;
		    	spawnZombie(world, player, contactHandler, spawnPosition,false,0.6f, newX, "izquierda", cerebroFrames, false, "cerebro", jumpVelocity, cerebroHits, false);
		    	spawnPoints.add(spawnPosition);

			}
			if(obj.getName().equals("zombiecerebro2") ){
		    		 
				float newX=((Float)obj.getProperties().get("x")+16) / ZombieGame.pixelsPerUnit;
				float newY=((Float)obj.getProperties().get("y")+spawnOffsetA) / ZombieGame.pixelsPerUnit;
		    	spawnPosition = new Vector2(newX,newY);
		    		 
		    	this.cerebroPoints=250;
		    	spawnZombie(world, player, contactHandler, spawnPosition,true,7.36f, newX, "derecha", cerebroFrames, false, "cerebro", jumpVelocity, cerebroHits, false);
		    	spawnPoints.add(spawnPosition);

			}
				    	
		}
	}
		
	/**
	 * The first call resets frameCount so the endThreshold countdown starts when the coffins
	 * appear. It places one coffin on every stored spawn point and leaves currentCoffin non-null,
	 * so later calls only update. With no spawn points, currentCoffin stays null and frameCount is
	 * zeroed on every call.
	 */
	private void spawnCoffins() {
		
		if(currentCoffin ==null) {
			frameCount=0;
			
			for(Vector2 pos : spawnPoints) {
				currentCoffin = new Coffin(coffinName,world,pos,coffinFrame1,coffinFrame2,assets);
				currentCoffin.setName(coffinName);
				coffins.add(currentCoffin);
				stage.addActor(currentCoffin);			
			}			
		}
		updateCoffins();
		
	}
	
	/**
	 * The call order sets the order of the zombies list and of spawnPoints, and so the order of
	 * the coffins too.
	 */
	private void spawnEnemies() {
		spawnChicoZombies();
		spawnChicaZombies();
		spawnTornillosZombies();
		spawnCerebroZombies();
		spawnCacerolaZombies();
		spawnMomiaZombies();
		spawnFantasmaZombies();
		
	}
	
	/**
	 * Builds static bodies for each tagged rectangle layer and for ground polylines; the shared
	 * shapes are set up before the first call and released after the last one. The stops layer is
	 * the only one passed true as the last argument.
	 */
	private void loadObjectLayers() {
        MapPhysics.initShapes();
        
        MapPhysics.createRectangleBodies(world, map, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.rightColumnTag,ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.columnTopStopTag,ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.stopBubblesTag,ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.ghostStopTag,ZombieGame.ghostStopTag, false);
        MapPhysics.createPolylineBodies(world, map, ZombieGame.groundTag,ZombieGame.groundTag, false);

        MapPhysics.disposeShapes();
    }
	
	/**
	 * Tornillos spawns pass 0 for both bounds, and the second object uses offsets of 16 and 1 px.
	 */
	private void spawnTornillosZombies() {
		
		tornillosHits[0]=6;
		tornillosHits[1]=12;
		
		TextureRegion frame1  = new TextureRegion(spritesheet2,0,0,1024,171);
		TextureRegion frame2  = new TextureRegion(spritesheet2, 0,171,1024,85);
		
		tornillosFrames[0]=frame1;
		tornillosFrames[1]=frame2;
				
		for(MapObject obj: map.getLayers().get("crearzombies").getObjects()) {
			if(obj.getName().equals("zombietornillos1") ){
		    		 
				float newX=((Float)obj.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
				float newY=((Float)obj.getProperties().get("y")+5) / ZombieGame.pixelsPerUnit;
		    	spawnPosition = new Vector2(newX,newY);
		    		 
		    	spawnZombie(world, player, contactHandler, spawnPosition,false,0,0, "izquierda", tornillosFrames, false, "tornillos", jumpVelocity, tornillosHits, false);
		    	spawnPoints.add(spawnPosition);

			}
			if(obj.getName().equals("zombietornillos2") ){
		    		 
				float newX=((Float)obj.getProperties().get("x")+16) / ZombieGame.pixelsPerUnit;
				float newY=((Float)obj.getProperties().get("y")+1) / ZombieGame.pixelsPerUnit;
		    	spawnPosition = new Vector2(newX,newY);
		    		 
		    	spawnZombie(world, player, contactHandler, spawnPosition,false,0,0,"izquierda", tornillosFrames, false, "tornillos", jumpVelocity, tornillosHits, false);
		    	spawnPoints.add(spawnPosition);

			}
				    	
		}
		
	}
	
	/**
	 * Creates one Enemy, names it with its kind string, adds it to zombies and to the stage. The
	 * kind name drives all later corpse and respawn switches. The pos, bounds, mode, frames, jump
	 * value and hits arrays are passed straight to the Enemy constructor.
	 */
	private void 	spawnZombie(World world,Player player,CollisionListener contactHandler,Vector2 pos,boolean zfacingRight,float right,float left,String movimiento,TextureRegion[] frames,boolean ignored,String enemigo, float saltofrontal,int[] hits, boolean disabled) {
		
		lastZombie = new Enemy(assets,stage, world, player, contactHandler, pos,right,left,movimiento,frames,ignored,saltofrontal,hits,disabled,enemigo);
		lastZombie.setName(enemigo);
		
		// Only cerebro and cacerola enemies get a cooldown, taken from the field set just before
		// the call.
		if(enemigo.equals("cerebro")) lastZombie.setBrainCooldown(cerebroPoints);
		if(enemigo.equals("cacerola")) lastZombie.setPanCooldown(cacerolaPoints);
		
		zombies.add(lastZombie);
		
		stage.addActor(lastZombie);	
	}
	
	
	/**
	 * Nothing happens until the collision listener reports the player hurt. The player is then
	 * paused and set dying each frame until it reports dead; only then is a life taken.
	 */
	private void checkLevelEnd() {
		 
		if(contactHandler.getPlayerHurt()) {
			player.setPaused(true);			
			player.setDying(true);
			
			if(player.dead) {
				player.loseLife();
				
				if (player.getLives() == 0) {
					// Restores the shared static lives count before leaving for the game over
					// screen.
					Player.lives = ZombieGame.initialLives;
					// Music, world and stage are released before the screen switch; dispose also
					// sets ended, so render returns right after this call.
					unloadMusic();
					dispose();

					if (zombies.size() > 0) {
						zombies.clear();
					}

					super.game.setScreen(new GameOverScreen(super.game));
				} else {
					if (calabazaMusic.isPlaying()) {
						calabazaMusic.stop();
					}
					unloadMusic();
					dispose();

					if (zombies.size() > 0) {
						zombies.clear();
					}

					// A new instance of this class rebuilds the whole level from scratch,
					// including a reset groupIndex.
					super.game.setScreen(new Level36Screen4(super.game));
				}
			}
		
		}						
				
		
	}
	
	/**
	 * Assumes every texture and the location bundle are already loaded in the shared manager;
	 * AssetManager.get throws if one is missing.
	 */
	private void loadTextures() {
		
		spritesheet1 = (Texture) assets.get("gfx/zombisprite/spritesheet.png",
				Texture.class);
		spritesheet2 = (Texture) assets.get("gfx/zombisprite/spritesheet2.png",
				Texture.class);
		spritesheet3 = (Texture) assets.get("gfx/zombisprite/spritesheet3.png",
				Texture.class);
		spritesheet3Bis = (Texture) assets.get("gfx/zombisprite/spritesheet3bis.png",
				Texture.class);
		spritesheet4 = (Texture) assets.get("gfx/zombisprite/spritesheet4.png",
				Texture.class);
		ninjaSheet = (Texture) assets.get("gfx/ninja/spritesheet.png",
				Texture.class);
		
		platformTexture = (Texture) assets.get("gfx/plataformas/spritesheet.png",
				Texture.class);
		
		spritesheet1.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spritesheet2.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spritesheet3.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spritesheet4.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spritesheet3Bis.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		ninjaSheet.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		platformTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		bundle = (I18NBundle) assets.get("location/bundle", I18NBundle.class);
		// Corpse frames: frame1 is 128 px wide and frame2 starts at the same corner but spans 256
		// px; frame3 is a separate 128 px cell.
		chicaFrame1  =new TextureRegion(spritesheet1,0,533,128,128);
		chicaFrame2  =new TextureRegion(spritesheet1,0,533,256,128);
		chicoFrame1  =new TextureRegion(spritesheet1,0,405,128,128);
		chicoFrame2  =new TextureRegion(spritesheet1,0,405,256,128);
		tornillosFrame1 =new TextureRegion(spritesheet2,0,640,128,128);
		tornillosFrame2 =new TextureRegion(spritesheet2,0,640,256,128);
		cerebroFrame1 =new TextureRegion(spritesheet2,256,640,128,128);
		cerebroFrame2 =new TextureRegion(spritesheet2,256,640,256,128);
		cacerolaFrame1 =new TextureRegion(spritesheet3,0,762,128,128);
		cacerolaFrame2 =new TextureRegion(spritesheet3,0,762,256,128);
		momiaFrame1 =new TextureRegion(spritesheet3,256,762,128,128);
		momiaFrame2 =new TextureRegion(spritesheet3,256,762,256,128);
		fantasmaFrame1 =new TextureRegion(spritesheet4,0,785,128,128);
		fantasmaFrame2 =new TextureRegion(spritesheet4,0,785,256,128);
		chicoFrame3 =new TextureRegion(spritesheet1,0,661,128,128);
		chicaFrame3 =new TextureRegion(spritesheet1,128,661,128,128);
		tornillosFrame3 =new TextureRegion(spritesheet2,0,768,128,128);
		cerebroFrame3 = new TextureRegion(spritesheet2, 128,768,128,128);
		cacerolaFrame3 = new TextureRegion(spritesheet3,0,890,128,128);
		momiaFrame3 = new TextureRegion(spritesheet3,128,890,128,128);
		fantasmaFrame3=new TextureRegion(spritesheet4,512,785,128,128);
		
	}

	private void createStageAndSkin() {
		
		skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));		
		// Fixed 800x928 virtual size, stretched to the window; resize only updates the screen
		// size.
		stage = new ExitKeyGuardStage(this, new StretchViewport(800f, 928f));
			
	}
	
	/**
	 * Chica enemies reuse chicoHits, so their hit values come from spawnChicoZombies, which runs
	 * first.
	 */
	private void spawnChicaZombies() {
	
		    TextureRegion frame1 = new TextureRegion(spritesheet1,0,206,1024,71);
		    TextureRegion frame2 = new TextureRegion(spritesheet1,0,277,1024,128);
		 		
		    chicaFrames[0] = frame1;
		    chicaFrames[1] = frame2;
		   
		    
		for(MapObject obj: map.getLayers().get("crearzombies").getObjects()) {
			if(obj.getName().equals("zombiechica1") ){
		    		 
				float newX=((Float)obj.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
				float newY=((Float)obj.getProperties().get("y")+5) / ZombieGame.pixelsPerUnit;
		    	spawnPosition = new Vector2(newX,newY);
		    		 
		    	spawnZombie(world, player, contactHandler, spawnPosition,false,newX,newX+0.9f,"izquierda", chicaFrames, false, "chica", jumpVelocity, chicoHits, false);
		    	spawnPoints.add(spawnPosition);

			}
			if(obj.getName().equals("zombiechica2") ){
		    		 
				float newX=((Float)obj.getProperties().get("x")+16) / ZombieGame.pixelsPerUnit;
				float newY=((Float)obj.getProperties().get("y")+1) / ZombieGame.pixelsPerUnit;
		    	spawnPosition = new Vector2(newX,newY);
		    		 
		    	spawnZombie(world, player, contactHandler, spawnPosition,true,newX -0.9f, newX, "derecha", chicaFrames, false, "chica", -jumpVelocity, chicoHits, false);
		    	spawnPoints.add(spawnPosition);

			}
			
		}
	}
	
	private void stepPhysics() {
		float frameTime = Gdx.graphics.getDeltaTime();		
		physicsAccumulator += Math.min(frameTime, 0.25f);
				
		// Fixed physics step of 1/60 s.
		while(physicsAccumulator >= 1 / 60f) {
			physicsAccumulator -= 1 / 60f;
			// Whole 1/60 s steps run until less than one step remains in the accumulator. A
			// 0.04 s frame steps twice and leaves about 0.0067 s. The 6 and 2 are the Box2D
			// velocity and position iteration counts.
			world.step(1 / 60f, 6, 2);			
		}
	}
	
	/**
	 * Cuts the player strips from ninjaSheet, plus the boss frame and the two coffin frames that
	 * spawnBoss and spawnCoffins use later. This method must therefore run before either of them.
	 */
	private void createPlayer() {
		player = null;
		
		// Defines the position on spritesheet for each player animation frame.
	    TextureRegion rightRunningFrames = new TextureRegion(ninjaSheet,0,0,768,64);
	    TextureRegion rightAttackFrames = new TextureRegion(ninjaSheet,0,64,512,64);	    
	    TextureRegion rightJumpingFrames = new TextureRegion(ninjaSheet,0,128,512,64);	    
	    TextureRegion rightClimbingFrames = new TextureRegion(ninjaSheet,0,192,256,64);	
	    TextureRegion rightDoublejumpFrames = new TextureRegion(ninjaSheet,0,576,512,64);
	    TextureRegion rightThrowFrames = new TextureRegion(ninjaSheet,0,256,64,64);	    
	    bossFrame = new TextureRegion(ninjaSheet,64,256,192,64);
	    coffinFrame1 = new TextureRegion(ninjaSheet,0,448,64,64);
	    coffinFrame2 = new TextureRegion(ninjaSheet,0,512,64,64);
	    
	    //Defines the player animation frames
	    playerFrames = new TextureRegion[7];
	    playerFrames[0] = rightClimbingFrames;
	    playerFrames[1] = rightRunningFrames;	    
	    playerFrames[2] = rightAttackFrames;
	    playerFrames[3] = rightJumpingFrames;	  
	    playerFrames[4] = rightThrowFrames;	   
	    playerFrames[6] = rightDoublejumpFrames;
	    
	    /*
	     * Set the player position to the spawn point in the level.
	     */
	    
	    Vector2 pos=new Vector2(playerSpawnX,playerSpawnY);		
	    // Spawn point (0.7, 1.7) is already in world units, so it is not divided by pixelsPerUnit.
	    player = new Player(world,contactHandler,stage,playerFrames,pos,true,hud,false,assets);
	    
	    // Add player to the stage.
	    stage.addActor(player);		
	}
	
	/**
	 * Despite the name, it also creates the HUD from the saved score and loads the Tiled map. The
	 * world and its contact listener are created last, and the listener must be set before any
	 * body can collide.
	 */
	private void createWorld() {
		
		 hud = new com.elratec.halloweenzombie.control.Hud(stage,assets,
					levelCode,com.elratec.halloweenzombie.control.Hud.loadScore(),ninjaSheet);
			
			mapLoader = new TmxMapLoader();
		    map = mapLoader.load(mapPath);
		    
		    // Prepares the map orthogonal renderer.
	        mapRenderer = new OrthogonalTiledMapRenderer(map);	       
	        
	        cameraMatrix = new Matrix4(stage.getCamera().combined);
	        cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit,1);
	        
	        // Creates the Box2D debug renderer.
	        debugRenderer = new Box2DDebugRenderer();
	        
	        // Sets the color for 'static' bodies.
	        debugRenderer.SHAPE_STATIC.set(1f, 0f, 0f, 1f);
	        
	        // Creates the physics world.
	        world = new World(new Vector2(0, -10), true);
	        
	        /*
	         * Tells the world to call an external
	         * listener (contactHandler) for collision events.
	         */
	        contactHandler = new CollisionListener();
	        world.setContactListener(contactHandler);
	}
	
	/**
	 * Sets the hit values shared with chica enemies; chico patrols span 1.92 units on either side
	 * of the spawn.
	 */
	private void spawnChicoZombies() {
		
		chicoHits[0]=15;
		chicoHits[1]=10;
		
		TextureRegion frame1 = new TextureRegion(spritesheet1,0,0,1024,82);
	    TextureRegion frame2 = new TextureRegion(spritesheet1,0,82,1024,124);
		
		chicoFrames[0] = frame1;
	    chicoFrames[1] = frame2; 
		
		for(MapObject obj: map.getLayers().get("crearzombies").getObjects()) {
			if(obj.getName().equals("zombiechico1") ){
		    		 
				float newX=((Float)obj.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
				float newY=((Float)obj.getProperties().get("y")+5) / ZombieGame.pixelsPerUnit;
		    	spawnPosition = new Vector2(newX,newY);
		    		 
		    	spawnZombie(world, player, contactHandler, spawnPosition,false,newX-1.92f, newX, "izquierda",  chicoFrames, false, "chico", -jumpVelocity, chicoHits, false);
		    	spawnPoints.add(spawnPosition);

			}
			if(obj.getName().equals("zombiechico2") ){
		    		 
				float newX=((Float)obj.getProperties().get("x")+16) / ZombieGame.pixelsPerUnit;
				float newY=((Float)obj.getProperties().get("y")+16) / ZombieGame.pixelsPerUnit;
		    	spawnPosition = new Vector2(newX,newY);
		    		 
		    	spawnZombie(world, player, contactHandler, spawnPosition,true,newX, newX+1.92f, "derecha", chicoFrames, false, "chico", jumpVelocity, chicoHits, false);
		    	spawnPoints.add(spawnPosition);
		    }
						    	
		}
	}
	
	/**
	 * A player who falls below y=1.4 is placed at y=8.5 with a small downward speed. Horizontal
	 * exits wrap around: x below 0 becomes 8 and x above 8 becomes 0. For example, x=-0.1 moves to
	 * 8.0, and since 8.0 is not above 8 the second check does not fire in the same call.
	 */
	private void keepBodiesInBounds() {
		Vector2 pos = Vector2.Zero;
		
		if(player.getBodyY() < 1.4f) {
			pos = player.getBody().getPosition();
			pos.y = 8.5f;
			player.getBody().setTransform(pos.x, pos.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
		}
		
		if(player.getBodyX() < 0) {
			pos = player.getBody().getPosition();
			pos.x = 8.0f;
			player.getBody().setTransform(pos.x, pos.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);			
		}
		
		if(player.getBodyX()  > 8f) {
			pos = player.getBody().getPosition();
			pos.x = 0f;
			player.getBody().setTransform(pos.x, pos.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
		}
		
		// At most one fallen enemy is moved per frame because of the break; fantasma enemies are
		// skipped. The moved enemy drops from y=8.5 at 1.5 units/s.
		for(Enemy z : zombies) {
			pos = z.getBody().getPosition();
			if(pos.y < 1.4f && z.getName().compareTo("fantasma")!=0) {
				pos.y = 8.5f;
				z.getBody().setTransform(pos.x, pos.y, 0);
				z.getBody().setLinearVelocity(z.getBody().getLinearVelocity().x, -1.5f);
				break;
			}
		} 		
	}
	
	/**
	 * Every hit coffin is launched and marked caught on each call. A dead coffin is destroyed and
	 * counted, at most one per call. It is removed after the loop, because removing it during the
	 * for-each would break the iterator.
	 */
	public void updateCoffins() {
		Coffin garbage = null;
		for(Coffin coffin: coffins) {
			
			if(coffin.hit) {
				coffin.launch();
				coffin.caught=true;
			
				if(coffin.dead) {
					coffin.destroy();
					coffin.addAction(Actions.removeActor());
					garbage = coffin;
					coffinsDestroyed++;
					break;						
				}
			}
		}
		
		if(garbage != null) {
			coffins.remove(garbage);
		}	
	}
	
	/**
	 * Revives at most one corpse per call: a corpse that is revived but not finished is swapped
	 * for a free-moving Enemy of the same kind at its position. Every other corpse visited has
	 * finished cleared.
	 */
	public void respawnCorpses() {
		ZombieActor garbage =null;
		
		for(ZombieActor c : corpses) {
			if(c.revived && !c.finished && garbage == null) {
				Vector2 pos = c.getBody().getPosition();
				c.removeBody();
				c.remove();

				if(c.getName().compareTo("chica")==0) {
					lastEnemyName="chica";
					lastZombie = new Enemy(assets,stage, world, player, contactHandler, pos,0,0,"movimientolibre",chicaFrames,true,0.0f,chicoHits,true,lastEnemyName);
					lastZombie.setName("chica");
				}
				else if(c.getName().compareTo("chico")==0) {
					lastEnemyName="chico";
					lastZombie = new Enemy(assets,stage, world, player, contactHandler, pos,0,0,"movimientolibre",chicoFrames,true,1f,chicoHits,false,lastEnemyName);
		    		lastZombie.setName("chico");
				}
				else if(c.getName().compareTo("tornillos")==0) {
					lastEnemyName="tornillos";
					lastZombie = new Enemy(assets,stage, world, player, contactHandler, pos,0,0,"movimientolibre",tornillosFrames,true,1f,tornillosHits,false,lastEnemyName);
		    		lastZombie.setName("tornillos");
				}
				else if(c.getName().compareTo("cerebro")==0) {
					lastEnemyName="cerebro";
					lastZombie = new Enemy(assets,stage, world, player, contactHandler, pos,0,0,"movimientolibre",cerebroFrames,true,1f,cerebroHits,false,lastEnemyName);
		    		lastZombie.setName("cerebro");
		    		// A random value from 1 to 3 picks a cooldown of 150, 200 or 250; any other
		    		// value keeps the default of 150.
		    		int points = lastZombie.randomInt(1,3);
		    		int newPoints=150;
		    		
		    		switch(points) {
		    			case 1: newPoints = 150; break;
		    			case 2: newPoints = 200; break;
		    			case 3: newPoints = 250; break;
		    		}
		    		lastZombie.setBrainCooldown(newPoints);
				}
				else if(c.getName().compareTo("cacerola")==0) {
					lastEnemyName="cacerola";
					lastZombie = new Enemy(assets,stage, world, player, contactHandler, pos,0,0,"movimientolibre",cacerolaFrames,true,1f,cacerolaHits,false,lastEnemyName);
		    		lastZombie.setName("cacerola");
		    		
		    		int points = lastZombie.randomInt(1,3);
		    		int newPoints=150;
		    		
		    		switch(points) {
		    			case 1: newPoints = 150; break;
		    			case 2: newPoints = 200; break;
		    			case 3: newPoints = 250; break;
		    		}
		    		lastZombie.setPanCooldown(newPoints);
				}
				else if(c.getName().compareTo("momia")==0) {
					lastEnemyName="momia";
					lastZombie = new Enemy(assets,stage, world, player, contactHandler, pos,0,0,"movimientolibre",momiaFrames,true,1.5f,momiaHits,false,lastEnemyName);
		    		lastZombie.setName("momia");
				}	
				else if(c.getName().compareTo("fantasma")==0) {
					lastEnemyName="fantasma";
					lastZombie = new Enemy(assets,stage, world, player, contactHandler, pos,0,0,"movimientolibre",fantasmaFrames,true,1.5f,fantasmaHits,false,lastEnemyName);
		    		lastZombie.setName("fantasma");
				}	
				
				// A corpse whose name matches no branch re-adds the previous lastZombie, so every
				// corpse name must be one of the seven kinds.
				zombies.add(lastZombie);
	    		
	    		stage.addActor(lastZombie);
			
				// The garbage null check in the loop condition ensures that only the first
				// eligible corpse is replaced; it is removed after the loop to keep the iterator
				// valid.
				garbage=c;
			} else {
				c.finished = false;
			}
										
		}
		
		if(garbage !=null) {
			corpses.remove(garbage);
		}

	}
	
	/**
	 * All movement and shooting are ignored while the collision listener reports the player hurt.
	 */
	public void handleInput() {
		
		if(!contactHandler.getPlayerHurt()) {
			/*
			 *  Move player according to touch key input.
			 *	Polls the keys defined for each input and
			 *	decides whether to apply motion.
			 */

			if(hud.isRightHeld()) {
				player.moveRight();
				
			}
		
			if(hud.isLeftHeld()) {
				player.moveLeft();
				
			}
			
			if(hud.isJumpPressed()) {
				player.jump();
				
			}
			
			// The alternate jump flag is cleared as soon as it is used, so one press fires one
			// shot; no shot fires while a previous one is active.
			if(hud.isJumpAltPressed() && !player.shooting) {
	    		hud.clearJumpAltPressed();
		    	player.shoot();
		    	shotSound.play();
	    	}
			
		}
		
	}
	
	/**
	 * Bodies are destroyed before world.dispose, because the world owns their memory. Setting
	 * ended here makes render stop after whichever call ran dispose.
	 */
	@Override
	public void dispose() {
		super.dispose();
		mapLoader = null;
		
		if(map!=null) {
			map.dispose();
		}		
		if(mapRenderer != null) {
			mapRenderer.dispose();	
		}
		if(player != null) {
			player.destroyBody();
		}
		
		if(boss != null) {
			boss.removeBody();
		}
		
		if(movingPlatform != null) {
			movingPlatform.removeBody();
		}		
		
		for(Enemy z : zombies) {
			z.destroyBody();			
		}
		
		for(Coffin c: coffins) {
			c.destroy();
		}
		
		if(overlay != null) {
			overlay.destroy();
		}
		
		ended = true;
		world.dispose();
		skin.dispose();
		debugRenderer.dispose();
		
		// Removal is queued on each actor before the stage itself is disposed.
		for(Actor a : stage.getActors()) {
			a.addAction(Actions.removeActor());
		}
		stage.dispose();
			
		// Only on Android, the HUD score is pushed to the game services as coins whenever the
		// screen is disposed.
		switch(Gdx.app.getType()) {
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
	 * Each frame runs input, the physics step and stage act, then draws the map under the stage,
	 * then runs the end and bounds checks. Corpse, coffin and boss logic runs only while the
	 * player is alive. Projectile cleanup runs every frame until the screen is disposed.
	 */
	@Override
	public void render(float delta) {
	   super.render(delta);		

	   // Drives the boss timer before the coffins appear and the coffin end timer after.
	   frameCount++;
       handleInput();
       stepPhysics();
       
       stage.act();	        		 
       mapRenderer.setView((OrthographicCamera) stage.getCamera());
       // The map is drawn before stage.draw so every actor appears over the tiles.
       mapRenderer.render();
       stage.draw();

       checkLevelEnd();
       // checkLevelEnd may have disposed this screen; the world and stage must not be used after
       // that.
       if (ended) return;
       keepBodiesInBounds();
       
       if (!player.isDying()) {
    	   convertZombiesToCorpses();
    	   updateCorpses();
    	   // updateCorpses can dispose the screen when the level ends, so this second check
    	   // prevents respawns and boss spawning on a freed world.
    	   if (ended) return;
           respawnCorpses();
           spawnBoss();
       }
       
       removeDefeatedActors();
       removeDeadZombies();
      
	    
	}

	@Override
	public void resize(int width, int height) {	
		// Only the screen size changes, so the 800x928 virtual area stays fixed and is stretched.
		stage.getViewport().setScreenSize(width, height);
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void show() {
		super.show();
		// The stage receives input, and the back key is caught by the app instead of closing it.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);	
		levelMusic.play();
	}
	
	/**
	 * Each corpse flagged for removal is destroyed and marked finished on each call. Only a corpse
	 * hit by pang is taken off the stage and out of the list, one per call. Once groupIndex equals
	 * targetCount, the boss is cleared and coffins take over.
	 */
	public void updateCorpses() {
		ZombieActor garbage = null;
		
		for(ZombieActor c : corpses) {
		
			if(c.pendingRemoval) {
				c.destroy();
				c.finished=true;
				if (c.hitByPang) {
		            c.removeBody();
		            c.addAction(Actions.removeActor());
		            garbage = c;
		            break;
		        }				
			}				
		}
		
		if (garbage != null) {
		    corpses.remove(garbage);
		}
		
		
		if(ZombieActor.groupIndex == targetCount) {
			if (boss != null) {
				 boss.removeBody();
		         boss.addAction(Actions.removeActor());
		         boss = null;
		         if (calabazaMusic.isPlaying()) {
		             calabazaMusic.stop(); 
		         }
			}			
			
			spawnCoffins();
			// After the coffins reset frameCount, the level ends when 2000 frames pass or when
			// exactly 7 coffins have been destroyed, whichever comes first.
			if(frameCount > endThreshold || coffinsDestroyed==targetCount) {
				if(!finished) {
					if (calabazaMusic.isPlaying()) {
						calabazaMusic.stop(); 
					}
					if (levelMusic.isPlaying()) {
				        levelMusic.stop(); 
				    }
					dispose();
					
					if(zombies.size() > 0) {
						zombies.clear();
					}	
					// dispose ran just before this, so updateCorpses sets ended and render returns
					// before using the freed world.
					super.game.setScreen(new LoadingScreen(super.game,nextLevel));
				}					
			}
			
		}
		
	}
	
	/**
	 * Turns the first disabled enemy found into a ZombieActor corpse of the same kind at its
	 * position, then clears disabled on every remaining enemy. At most one conversion happens per
	 * frame, and any other flagged enemy is left standing.
	 */
	public void convertZombiesToCorpses() {
		Enemy garbage=null;
		
		for(Enemy z : zombies) {
			if(z.disabled) {
				Vector2 pos = z.getBody().getPosition();
				z.destroyBody();
				z.addAction(Actions.removeActor());
	    		garbage = z;
				
				if(z.getName().compareTo("chica")==0) {
		    		lastCorpse = new ZombieActor(world,contactHandler,pos,chicaFrame1,chicaFrame2,chicaFrame3,assets,6,1.5f);	
		    		lastCorpse.setName("chica");
				}
		    	else if(z.getName().compareTo("chico")==0) {
		    		lastCorpse = new ZombieActor(world,contactHandler,pos,chicoFrame1,chicoFrame2,chicoFrame3,assets,6,1.5f);
		    		lastCorpse.setName("chico");
					}					
		    	else if(z.getName().compareTo("tornillos")==0) {
		    		lastCorpse = new ZombieActor(world,contactHandler,pos,tornillosFrame1,tornillosFrame2,tornillosFrame3,assets,6,1.5f);
		    		lastCorpse.setName("tornillos");
		    	}
		    	else if(z.getName().compareTo("cerebro")==0) {
		    		lastCorpse = new ZombieActor(world,contactHandler,pos,cerebroFrame1,cerebroFrame2,cerebroFrame3,assets,6,1.5f);
		    		lastCorpse.setName("cerebro");
		    	}
		    	else if(z.getName().compareTo("cacerola")==0) {
		    		lastCorpse = new ZombieActor(world,contactHandler,pos,cacerolaFrame1,cacerolaFrame2,cacerolaFrame3,assets,6,1.5f);
		    		lastCorpse.setName("cacerola");
		    	}
		    	else if(z.getName().compareTo("momia")==0) {
		    		lastCorpse = new ZombieActor(world,contactHandler,pos,momiaFrame1,momiaFrame2,momiaFrame3,assets,6,1.5f);
		    		lastCorpse.setName("momia");
		 		}	
		    	else if(z.getName().compareTo("fantasma")==0) {
		    		lastCorpse = new ZombieActor(world,contactHandler,pos,fantasmaFrame1,fantasmaFrame2,fantasmaFrame3,assets,6,1.5f);
		    		lastCorpse.setName("fantasma");
		 		}
		    				    	        
		        corpses.add(lastCorpse);
		        stage.addActor(lastCorpse);
		        
		        if(garbage!=null) {
		        	// Removing from zombies inside its own for-each is only valid because the loop
		        	// breaks right after, before the iterator advances.
		        	zombies.remove(garbage);
		        }
		        
		        for(Enemy ex: zombies) {
					ex.disabled=false;
				}

		        break;
				
			}
		}
		
	}

}
