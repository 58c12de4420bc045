/*
 * Runs one platform level in libGDX: it builds a Box2D world from a Tiled map, places a player,
 * four crates and five walking enemies, and on every render handles input, steps physics at a
 * fixed rate, updates and draws the stage over the map, then checks game state. An enemy flagged
 * disabled is swapped for a rescued actor at the same spot, and a rescued actor flagged revived is
 * swapped back into a free-moving enemy. When the static ZombieActor.groupIndex reaches 5, the
 * boss is removed and one coffin appears at each enemy spawn point. The level then ends after a
 * frame count or after five opened coffins, and opens the menu with the next level's name. Player
 * contact damage, read from the shared CollisionListener, either restarts the level with a fresh
 * screen or leads to game over.
 */
package com.elratec.halloweenzombie.dialogs3;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Crate;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Player;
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
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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

public class ZombieLevelScreen extends BaseScreen {
	/**
	 * Shared asset manager. Textures must already be loaded in it, and the constructor loads any
	 * sounds that are missing.
	 */
	private final AssetManager assets = game.getAssets();
		
	/*El contenedor principal*/
	public Stage stage;
	
	/*Control conectado a la interfaz*/
	private Hud controls;
	
	/*Caja2D*/
	private World world;
	
	/*Contacto*/
	private CollisionListener contactHandler;
	
	/*Tiempo espera física*/
	private float stepAccumulator = 0f;
	/**
	 * Incremented in updateCoffins each time a coffin is removed; a value of 5 is one of the two
	 * conditions in updateVictims that ends the level.
	 */
	private int coffinsOpened = 0;
	
	/*Mapa*/
	private TiledMap tiledMap;
	/**
	 * Used once in createWorld to load tmxPath; the renderer below draws that map through the
	 * stage camera on each frame.
	 */
	private TmxMapLoader mapLoader;
	private OrthogonalTiledMapRenderer mapRenderer;
	
	/*Depuración*/
	private Box2DDebugRenderer debugRenderer;
	/**
	 * Copy of the stage camera's combined matrix, scaled by pixelsPerUnit so Box2D world units map
	 * onto stage pixels.
	 */
	private Matrix4 projection;
	
	/*Hojas*/
	private Texture spriteSheet;
	
	private Texture sheet2;
	
	private Texture ninjaSheet;
	
	/*Skin*/
	Skin skin;
	
	/*Textos traducidos*/
	I18NBundle bundle;
	
	/*Enemigos*/
	private Enemy zombie;
	/**
	 * Live enemies. rescueVictim removes them, convertVictims adds them, keepPlayerInBounds wraps
	 * their fall and dispose destroys their bodies.
	 */
	private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
	
	/*Rehén*/
	private ZombieActor rescuedVictim;
	/**
	 * Rescued actors created by rescueVictim; each one leaves the list through updateVictims
	 * (after a pang hit) or through convertVictims (after revival).
	 */
	private LinkedList<ZombieActor> victims = new LinkedList<ZombieActor>();
	
	/**
	 * The five enemy start positions recorded by spawnZombies; spawnCoffins later places one
	 * coffin on each of them.
	 */
	private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
	
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
	
	/**
	 * Filled with four crates by spawnCrates; updateCrates removes at most one active crate per
	 * frame.
	 */
	private LinkedList<Crate> crates = new LinkedList<Crate>();
	
	/*Fx*/
	private com.elratec.halloweenzombie.actor.Hud effects;
	
	/*Heroe*/
	public Player player;
	
	/*Boss*/
	public Boss pumpkin = null;
	
	private TextureRegion girlRegion, girlRegionAlt, boyRegion, chicoRegion, screwRegion, pumpkinRegion, coffinRegion, crateRegion;
	private TextureRegion boyWideRegion,girlWideRegion, chicoWideRegion;
	private TextureRegion rivetRegion;
	private TextureRegion girlAltRegion;
	
	/**
	 * Seven animation strips, stored in the order Player receives them in createPlayer.
	 */
	private TextureRegion[] playerFrames;
	
	private boolean ended = false;
	
	/**
	 * Limits the boss to a single appearance for this screen instance, even after it is removed.
	 */
	private boolean pumpkinSpawned = false;
	
	/**
	 * Counted in render calls through elapsedFrames; if render runs 60 times a second, 4500 frames
	 * is 75 seconds.
	 */
	private final int spawnDelay = 4500;
	
	/**
	 * Value of ZombieActor.groupIndex that closes the rescue phase, removes the boss and starts
	 * the coffin phase.
	 */
	private final int victimTarget = 5;
	
	/**
	 * Two-row animation strips; spawnZombies fills boyFrames from the top of spriteSheet.
	 */
	private TextureRegion[] boyFrames = new TextureRegion[2];
	private TextureRegion[] girlFrames = new TextureRegion[2];
	private TextureRegion[] screwFrames = new TextureRegion[2];
	
	/**
	 * Per-strip speeds paired with boyFrames, set to 15 and 10 in spawnZombies.
	 */
	private int[] boyFrameSpeeds = new int[2];
	private int[] screwFrameSpeeds = new int[2];
		
	/**
	 * Replaced with a new Vector2 for every enemy, so each entry in spawnPoints is a distinct
	 * object rather than one shared, mutated vector.
	 */
	private Vector2 spawnPosition;
	
	/*Velocidad al rescatar*/
	private final float rescueSpeed = 6.0f;
	
	/*Posición inicial*/
	private final float startX = 0.7f;
	/**
	 * Player start position in world units, used by createPlayer.
	 */
	private final float startY = 2.7f;
	
	/*Posición de las cajas*/
	private Vector2 coffinPosition;
	/*Nombre del ataúd*/
	private final String coffinName = "ataud";
	
	/*Impulso del salto*/
	private final float jumpImpulse = 1.5f;
	
	/**
	 * Incremented once per render. spawnCoffins resets it to 0 when the coffins first appear, so
	 * from then on bonusThreshold counts frames since that moment.
	 */
	private	int elapsedFrames = 0;
	
	/**
	 * Frames after coffins appear before the level ends without opening all five; at 60 renders a
	 * second that is 25 seconds.
	 */
	private final int bonusThreshold = 1500;
	
	/**
	 * Null until the coffins are created; once set, spawnCoffins never creates them again. It
	 * holds the last coffin built.
	 */
	private Coffin currentCoffin = null;
	
	private Crate lastCrate = null;
	
	
	
	/*Niveles*/
	private final String nextLevelName = "level21_1";
	/**
	 * Saved as the progress score when the level ends, unless the stored score is already higher.
	 */
	private final int levelNumber = 20;
	
	/**
	 * Bundle key whose translated text is passed to MenuScreen together with nextLevelName.
	 */
	private final String historyKey = "historialevel21";
	
	/**
	 * Título del nivel
	 */
	private final String levelTitle = "20 2-2";
	
	/**
	 * Ruta del mapa
	 */
	private final String tmxPath = "gfx/tmx/level20/level20_2.tmx";
	/*Música*/
	Music levelMusic;
	/**
	 * Looping boss track, started in spawnPumpkin and stopped when the boss is removed or the
	 * level ends.
	 */
	private Music halloweenMusic;
	
	/**
	 * Looping rocket track, started when a crate is consumed and stopped by updateCrates once the
	 * player is no longer grounded.
	 */
	private Music rocketMusic;
	
	/*SFX*/
	private Sound shotSound;
	
	/*Juego principal*/
    private ZombieGame zombieGame;
    
    private String lastRescuedName = "";
    
    boolean advancing = false;
    
    /**
     * Setup order matters. createStage must come before createWorld, because the Hud and the
     * projection use the stage. createWorld must come before createPlayer, because the player
     * needs the world, the contact handler and controls. createPlayer cuts the crate region that
     * spawnCrates uses, so it must come first too.
     */
    public ZombieLevelScreen(ZombieGame zombieGame) {
    	super(zombieGame);
    	
    	this.zombieGame = zombieGame;
    	
    	// Continuous rendering keeps render called every frame, which elapsedFrames and the
    	// fixed-step physics rely on.
    	Gdx.graphics.setContinuousRendering(true);
    	Gdx.graphics.requestRendering();
    	
    	// groupIndex is static and survives across screens, so it is reset here; a restarted level
    	// therefore counts rescues from zero again.
    	ZombieActor.groupIndex = 0;
    	
    	loadSounds();
    	loadTextures();
    	createStage();
    	createWorld();
    	createPlayer();
    	spawnCrates();
    	spawnZombies();
    	loadMapLayers();
    }
    
    /**
     * Called every frame by updateVictims once the rescue target is reached. Only the first call
     * builds coffins and resets elapsedFrames; every call then processes coffin hits through
     * updateCoffins.
     */
    private void spawnCoffins(){
    	
    	if (currentCoffin == null) {
    		
    		elapsedFrames = 0;
    		
    		for(Vector2 sp: spawnPoints){
    			// Each iteration overwrites currentCoffin. With the five spawn points it ends
    			// non-null, so the creation block runs only once.
    			currentCoffin = new Coffin(coffinName, world, sp, coffinRegion, rivetRegion, assets);
        		
        		currentCoffin.setName(coffinName);
        		
        		coffins.add(currentCoffin);
        		
        		stage.addActor(currentCoffin);
    		}
    		
		}
    	
    	updateCoffins();
		
    }
    
    /**
     * Unloads the boss and rocket tracks from the asset manager and stops any of the three music
     * tracks still playing. checkLevelEnd calls it before disposing this screen.
     */
    final void disposeAudio(){
    	
    	assets.unload("sounds/music/calabaza.ogg");
    	assets.unload("sounds/sfx/cohete.ogg");
    	
    	if (levelMusic.isPlaying()) {
			levelMusic.stop();
		}
		if (halloweenMusic.isPlaying()) {
			halloweenMusic.stop();
		}
		
		if (rocketMusic.isPlaying()) {
			rocketMusic.stop();
		}
    	
    }
    
    /**
     * Creates five identical enemies that use the boy strips and speed 1.5. Each passes its own
     * spawn x as patchX, and each position is also kept in spawnPoints for the coffins.
     */
    private void spawnZombies(){
    	/*Tipos de zombies*/
		/*Muchacho*/
		boyFrameSpeeds[0] = 15;
		boyFrameSpeeds[1] = 10;
		// Two strips from the top of spriteSheet: rows 0 to 81 and rows 82 to 205.
		TextureRegion boyRegion1 = new TextureRegion (this.spriteSheet, 0, 0, 1024, 82);
		TextureRegion boyRegion2 = new TextureRegion (this.spriteSheet, 0, 82, 1024, 124);
		boyFrames[0] = boyRegion1;
		boyFrames[1] = boyRegion2;
		spawnPosition = new Vector2(1.6f,5.49f);
		
		this.spawnZombie(this.world, player, contactHandler, spawnPosition,true, 1.6f, 6.72f, "derecha", boyFrames, false, "chico", 1.5f, boyFrameSpeeds, false);
		
		spawnPoints.add(spawnPosition);
		
		spawnPosition = new Vector2(2.2f,5.49f);
			
		this.spawnZombie(this.world, player, contactHandler, spawnPosition,true, 2.2f, 6.72f, "derecha", boyFrames, false, "chico", 1.5f, boyFrameSpeeds, false);
		
		spawnPoints.add(spawnPosition);
		
		spawnPosition = new Vector2(5.66f,7.36f);
		
		this.spawnZombie(this.world, player, contactHandler, spawnPosition,true, 5.66f, 6.52f, "derecha", boyFrames, false, "chico", 1.5f, boyFrameSpeeds, false);

		spawnPoints.add(spawnPosition);
		
		spawnPosition = new Vector2(3.42f,7.36f);
		
		this.spawnZombie(this.world, player, contactHandler, spawnPosition,true, 3.42f, 4.28f, "derecha", boyFrames, false, "chico", 1.5f, boyFrameSpeeds, false);
		
		spawnPoints.add(spawnPosition);
		
		spawnPosition = new Vector2(1.18f,7.36f);
		
		this.spawnZombie(this.world, player, contactHandler, spawnPosition,true, 1.18f, 2.04f, "derecha", boyFrames, false, "chico", 1.5f, boyFrameSpeeds, false);
		
		spawnPoints.add(spawnPosition);
		
		
    	
    }

    /**
     * Turns map layers into static Box2D bodies, one layer per tag. initShapes and disposeShapes
     * must bracket all the create calls. The final flag is true only for the stops and
     * moving-platform-stops layers, and the ground layer is read both as rectangles and as
     * polylines.
     */
    private void loadMapLayers() {
		/*Bloques base*/
		MapPhysics.initShapes();
		MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
		MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
		
		MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
		MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		
		/*Capa de movimiento*/
		MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
		/*Picos*/
		
		MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
		/*Cajas*/
		MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		/*Puertas*/
		MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
		/*Rodadura*/
		MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.movingPlatformStopsTag, ZombieGame.movingPlatformStopsTag, true);
		/*Cadena*/
		MapPhysics.createPolylineBodies(this.world, this.tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
		
		
		MapPhysics.disposeShapes();
		
		
	}
    
    /**
     * When a crate becomes active, this plays the rocket sound, marks the player grounded, gives
     * it a small body, destroys the crate and queues its removal from the stage. It handles one
     * crate per frame and removes it from the list after the loop, so the iteration is never
     * disturbed.
     */
    private void updateCrates() {

		Crate nextCrate = null;

		for (Crate crate : crates) {
			if (crate.active) {
				nextCrate = crate;
				playRocketSound();
				player.grounded = true;
				player.createSmallBody();
				crate.destroy();
				
				crate.addAction(Actions.removeActor());
				
				break;
			}
		}

		if (nextCrate != null) {
			crates.remove(nextCrate);
		}
		
		// Because grounded was just set to true, the rocket track is stopped on a later frame
		// only, once the player itself clears grounded.
		if (!player.grounded) {
			this.rocketMusic.stop();
		}

	}
    
    /**
     * Builds one enemy, names it so rescueVictim can pick the matching rescued sprites, adds it to
     * the list and the stage, and keeps it in the zombie field.
     */
    private void spawnZombie(World world, Player player, CollisionListener colHandler, Vector2 spawnPos, boolean isGrounded, float patchX, float patchY, String direction, TextureRegion[] frames, 
    		boolean power, String name, float speed, int[] speeds, boolean changeDir){
    	
		
    	zombie = new Enemy(assets,this.stage,world,player,colHandler,spawnPos,patchX,patchY,direction,frames,power,speed,speeds, changeDir, name);
		
    	zombie.setName(name);
    	
		zombies.add(zombie);
		
		stage.addActor(zombie);
    	
    }
    
    /**
     * While the contact handler reports a hurt player, the player is paused and set dying on every
     * frame until it reports dead.
     */
    private void checkLevelEnd(){
    	
    	/*Si el jugador fue alcanzado*/
		if(contactHandler.getPlayerHurt()){
			player.setPaused(true);
			player.setDying(true);
			// The screen is reset only once the player reports dead. With no lives left
			// it goes to game over; otherwise a fresh copy of this screen restarts the level.
			if (player.dead) {
				
				player.loseLife();
				 
				if (player.getLives() == 0) {
					
					// Lives are static, so they are restored here; the next game started after
					// game over then begins with the full count.
					Player.lives = ZombieGame.initialLives;
					
					this.disposeAudio();
					
					// Bodies are destroyed in dispose while zombies is still populated, which is
					// why the list is cleared only afterwards.
					this.dispose();
					
					if(zombies.size() > 0){
            			zombies.clear();
					}
					
					this.game.setScreen(new GameOverScreen(game));
					
					return;
					
				}
				
				if (halloweenMusic.isPlaying()) {
					halloweenMusic.stop();
				}
				
				this.disposeAudio();
				
				this.dispose();
				
				if(zombies.size() > 0){
        			zombies.clear();
				}
				
				/*Reiniciar el nivel*/
				game.setScreen(new ZombieLevelScreen(game));
			}
			
		}
    }
    
    /**
     * Fetches the three sprite sheets with linear filtering and cuts the rescued-actor regions.
     * The 256-pixel-wide regions span two 128-pixel frames from the same row. AssetManager.get
     * throws if a sheet was not loaded beforehand.
     */
    private void loadTextures(){
		
    	this.spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
    	this.sheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
    	this.ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
    	
    	this.spriteSheet.setFilter(TextureFilter.Linear,TextureFilter.Linear);
    	this.sheet2.setFilter(TextureFilter.Linear,TextureFilter.Linear);
    	this.ninjaSheet.setFilter(TextureFilter.Linear,TextureFilter.Linear);
	    
	    bundle = assets.get("location/bundle",I18NBundle.class);
	    
	  //Recortar la hoja de sprites de la chica
	    this.girlRegion = new TextureRegion(this.spriteSheet, 0, 533, 128, 128);
  	
	    this.girlWideRegion = new TextureRegion(this.spriteSheet, 0, 533, 256, 128);
	    
	    this.chicoRegion = new TextureRegion(this.spriteSheet, 0, 533+128, 128, 128);
  	    
	  	this.boyRegion = new TextureRegion(this.spriteSheet, 0, 405, 128, 128);
	  	
	  	this.chicoWideRegion = new TextureRegion(this.spriteSheet, 0, 405, 256, 128);
	  	
	  	/*Sprites alternativos*/
	  	this.girlRegionAlt = new TextureRegion(this.sheet2, 0, 640, 128, 128);
	  	
	  	this.boyWideRegion = new TextureRegion(this.sheet2, 0, 640, 256, 128);
	  	
	  	this.screwRegion = new TextureRegion(this.sheet2, 0, 768, 128, 128);
	    
	    this.girlAltRegion = new TextureRegion(this.spriteSheet, 128, 661, 128, 128);
    }
    
    /**
     * The stage works in a fixed 800 by 928 virtual area that StretchViewport stretches to fill
     * any window size.
     */
    private void createStage(){
    	
    	/*Cargar hoja para los objetos de la UI*/
	    this.skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
		
		/*Escenario*/
		this.stage = new MenuBackKeyStage(this, new StretchViewport(800.0f, 928.0f));

    }
    
    /**
     * Fixed-timestep accumulator: time is added each frame and consumed in 1/60 s world steps,
     * using 6 velocity and 2 position iterations. For example, a 0.04 s frame runs two steps and
     * carries about 0.0067 s forward. The 0.25 s cap limits a long stall to 15 steps.
     */
    private void stepPhysics() {
    	
    	float deltaTime = Gdx.graphics.getDeltaTime();

		stepAccumulator += Math.min(deltaTime, 0.25f);
		
		/*Paso fijo de 1/60 s*/
		while(stepAccumulator >= 0.016666668f){
			
			stepAccumulator -= 0.016666668f;
			
			world.step(0.016666668f, 6, 2);
			
		}
		
    	
    }
    


    /**
     * Cuts the player strips, plus the boss, coffin, crate and rivet regions used later, from the
     * ninja sheet. The player needs the world, the contact handler, the stage and controls, so
     * createWorld must already have run.
     */
    private void createPlayer(){
    	
    	this.player = null;
		
		/*Reconocer la hoja de corte*/
		TextureRegion ninjaRegion1 = new TextureRegion (this.ninjaSheet, 0, 0, 768, 64);
		TextureRegion ninjaRegion2 = new TextureRegion (this.ninjaSheet, 0, 64, 512, 64);
		TextureRegion ninjaRegion3 = new TextureRegion (this.ninjaSheet, 0, 128, 512, 64);
		TextureRegion ninjaRegion4 = new TextureRegion (this.ninjaSheet, 0, 192, 256, 64);
		TextureRegion ninjaRegion5 = new TextureRegion (this.ninjaSheet, 0, 384, 384, 64);
		TextureRegion ninjaRegion6 = new TextureRegion (this.ninjaSheet, 0, 576, 512, 64);
		TextureRegion ninjaRegion8 = new TextureRegion (this.ninjaSheet, 0, 256, 64, 64);
		this.pumpkinRegion = new TextureRegion (this.ninjaSheet, 64, 256, 192, 64);
		this.coffinRegion = new TextureRegion(this.ninjaSheet, 0,  448, 64, 64);
		this.crateRegion = new TextureRegion(this.ninjaSheet, 448,  448, 64, 64);
		this.rivetRegion = new TextureRegion(this.ninjaSheet, 0,  512, 64, 64);
		
		this.playerFrames = new TextureRegion[7];
		 
		 /*Añadir los fotogramas de animación*/
		 playerFrames[0] = ninjaRegion4;
		 playerFrames[1] = ninjaRegion1;
		 playerFrames[2] = ninjaRegion2;
		 playerFrames[3] = ninjaRegion3;
		 playerFrames[4] = ninjaRegion8;
		 playerFrames[5] = ninjaRegion5;
		 playerFrames[6] = ninjaRegion6;
		 		 
		 /*Posición*/
		 Vector2 playerPos = new Vector2(startX,startY);
		 
		 
		 this.player = new Player(this.world, this.contactHandler, this.stage, playerFrames, playerPos, true, this.controls, true, assets);
		 
		 this.stage.addActor(this.player);
    }
	
	
	
	/**
	 * Creates the Hud on the stage with the saved score, loads the map and its renderer, and
	 * prepares the debug renderer with red static shapes. It then creates a world with gravity of
	 * -10 on y and sleeping allowed, and registers the contact listener that checkLevelEnd
	 * queries.
	 */
	private void createWorld(){
		
		/*Control enganchado al escenario*/
		controls = new Hud(this.stage, assets, levelTitle, Hud.loadScore(), this.ninjaSheet);
		
		/*Cargar el mapa*/
		this.mapLoader = new TmxMapLoader();
		
		this.tiledMap = mapLoader.load(tmxPath);
	    this.mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
	    
	    this.projection = new Matrix4(this.stage.getCamera().combined);
	    this.projection.scale(ZombieGame.pixelsPerUnit,ZombieGame.pixelsPerUnit,1.0f);
	    
	    this.debugRenderer = new Box2DDebugRenderer();
	    this.debugRenderer.SHAPE_STATIC.set(1,0,0,1.0f);
	    
	    /*Definir el mundo vectorial*/
	    this.world = new World(new Vector2(0.0f, -10.0f), true);
	    
	    /*Crear el detector de contacto*/
	    this.contactHandler = new CollisionListener();
	    
	    world.setContactListener(this.contactHandler);
		
	}
	
	

	
	/**
	 * A body that falls below y 1.4 is moved to y 8.5 and given a downward speed. The player also
	 * wraps horizontally: at x -0.1 it is moved to exactly 8.0, which does not trigger the x > 8.0
	 * check, so it does not bounce straight back.
	 */
	private void keepPlayerInBounds(){
		
		Vector2 gravity = Vector2.Zero;
		
		if(player.getBodyY() < 1.4f){
			Vector2 pos = player.getBody().getPosition();
			pos.y = 8.5f;
			player.getBody().setTransform(pos.x, pos.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
		}
		
		if(player.getBodyX() < 0.0f){
			
			Vector2 pos = player.getBody().getPosition();
			
			pos.x = 8.0f;
			
			player.getBody().setTransform(pos.x, pos.y, 0);
			
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
			
			

		}
		
		if(player.getBodyX() > 8.0f){
			
			Vector2 pos = player.getBody().getPosition();
			
			pos.x = 0.0f;
			
			player.getBody().setTransform(pos.x, pos.y, 0);
			
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);

		}
		
		
		// Only the first fallen enemy is relocated on each frame; any other fallen enemy is
		// handled on later frames.
		for(Enemy z: this.zombies){
			
			Vector2 pos = z.getBody().getPosition();
			
			if(pos.y < 1.4f){
				
				pos.y = 8.5f;
				z.getBody().setTransform(pos.x, pos.y, 0);
				z.getBody().setLinearVelocity(z.getBody().getLinearVelocity().x, -1.5f);
			
				break;
			}
		}
		
		
	}
	

	
	/**
	 * Loads each missing audio asset synchronously, because finishLoading blocks. The rocket
	 * effect is loaded as Music so that it can loop. All three tracks are set to loop before show
	 * starts the level music.
	 */
	private void loadSounds(){
		
		if (!assets.isLoaded("sounds/sfx/cohete.ogg")) {
			assets.load("sounds/sfx/cohete.ogg", Music.class);
			assets.finishLoading();
		}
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
    	 
		levelMusic = assets.get("sounds/music/level.ogg",Music.class);
    	
		levelMusic.setLooping(true);
		
		halloweenMusic = assets.get("sounds/music/calabaza.ogg",Music.class);
		halloweenMusic.setLooping(true);
		
		rocketMusic = assets.get("sounds/sfx/cohete.ogg",Music.class);
		rocketMusic.setLooping(true);
		
	}
	
	
	/**
	 * The boss appears only when all four checks hold: it has not yet spawned, more than 4500
	 * frames have passed, the rescue target is not yet reached, and no boss actor is on the stage.
	 * It appears a tenth of the world width from the left.
	 */
	private void spawnPumpkin(){
		
		if (pumpkinSpawned == false && 
				elapsedFrames > spawnDelay &&
				ZombieActor.groupIndex != victimTarget && 
				stage.getActors().contains(pumpkin, true) == false) {
			
			
			// Calabaza
			Vector2 position = new Vector2(ZombieGame.widthUnit / 10.0f,7.8f);
			
			pumpkin = new Boss(world, contactHandler, position, pumpkinRegion, assets, player);
			
			this.stage.addActor(pumpkin);
			
			pumpkinSpawned = true;
			
			/*Música*/
			halloweenMusic.play();
			
		}
		
	}
	
	/**
	 * Places four crates at fixed world positions. crateRegion is cut in createPlayer, so this
	 * must run after it.
	 */
	private void spawnCrates(){
		
		/*Caja 1*/
		/*Posición inicial*/
		coffinPosition = new Vector2(1.36f,2.56f);
		
		lastCrate = new Crate(world, coffinPosition, crateRegion, assets);
		
		crates.add(lastCrate);
		
		stage.addActor(lastCrate);
		
		/*Caja 2*/
		coffinPosition = new Vector2(3.92f,2.56f);
		
		lastCrate = new Crate(world, coffinPosition, crateRegion, assets);
		
		crates.add(lastCrate);
		
		stage.addActor(lastCrate);
		
		/*Caja 3*/
		coffinPosition = new Vector2(3.92f,5.49f);
		
		lastCrate = new Crate(world, coffinPosition, crateRegion, assets);
		
		crates.add(lastCrate);
		
		stage.addActor(lastCrate);
		
		/*Caja 4*/
		coffinPosition = new Vector2(6.48f,2.56f);
		
		lastCrate = new Crate(world, coffinPosition, crateRegion, assets);
		
		crates.add(lastCrate);
		
		stage.addActor(lastCrate);
		
	}
	
	/**
	 * Input is ignored once the player is hurt. Right and left can both apply in the same frame.
	 */
	public void handleInput(){
		
		if(contactHandler.getPlayerHurt() == false){
			
			 /*Dir*/
			 if(controls.isRightHeld()){
				 
				 player.moveRight();
				 
		      }
			 /*Esq*/
			 if(controls.isLeftHeld()){
				 
				 player.moveLeft();

		      }
			 
			 /*Jump*/
			 if(controls.isJumpPressed()){
				 player.jump();
			 }
			 
			 /*Pang*/
			 if (controls.isJumpAltPressed() && !player.shooting) {
				 			
				 controls.clearJumpAltPressed();
				 
				 player.shoot();
				 
				 shotSound.play();
				 
			 }
			 
		}
	}
	
	public void playRocketSound(){
		rocketMusic.play();
	}
	
	
	
	/**
	 * Box2D bodies of the player, boss, enemies and coffins are destroyed before world.dispose,
	 * because they belong to that world. Actors are queued for removal before the stage is
	 * disposed. On Android the current Hud score is pushed to the game services.
	 */
	@Override
	public void dispose() {
		super.dispose();
		controls.dispose();
		
		
		this.mapLoader = null;
		
		if(this.tiledMap != null){
			this.tiledMap.dispose();
		}
		
		if(this.mapRenderer != null){
			this.mapRenderer.dispose();
		}
		
		if(player != null){
			player.destroyBody();
		}
		
		if(pumpkin != null){
			pumpkin.removeBody();
		}
		
		for(Enemy z: this.zombies){
			z.destroyBody();
		}
		
		
		for(Coffin c: this.coffins){
			c.destroy();
		}
		
		if(effects != null){
			effects.destroy();
		}
		
		if(world != null){
			world.dispose();
		}
		if(debugRenderer != null){
			debugRenderer.dispose();
		}
		
		if(skin != null){
			skin.dispose();
		}
		
		for(Actor a: stage.getActors()){

			a.addAction(Actions.removeActor());
			
		}
		stage.dispose();
		
        switch (Gdx.app.getType()) {
            case Android:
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
	
	/**
	 * Destroys each victim flagged for removal and marks it finished. Of those, the first one hit
	 * by a pang also loses its body, leaves the stage and is dropped from the list; only one is
	 * dropped per frame.
	 */
	public void updateVictims(){

		ZombieActor nextVictim = null;

		for (ZombieActor victim : victims) {
			if (victim.pendingRemoval) {

				victim.destroy();
				
				// finished makes convertVictims skip this victim on the current frame and clear
				// the flag, so a victim is never destroyed and converted in the same frame.
				victim.finished = true;
				
				if(victim.hitByPang){
					nextVictim = victim;
					
					victim.removeBody();
					
					victim.addAction(Actions.removeActor());
					
					break;
				}
				
			}
		}

		if (nextVictim != null) {
			victims.remove(nextVictim);
		}
		
		// Once the target is reached this block runs every frame. It removes the boss at most
		// once, then keeps calling spawnCoffins until the end condition holds.
		if (ZombieActor.groupIndex == victimTarget) {

			if (pumpkin != null) {

				pumpkin.removeBody();

				pumpkin.addAction(Actions.removeActor());

				pumpkin = null;

				if (this.halloweenMusic.isPlaying()) {
					this.halloweenMusic.stop();
				}

			}
			
			spawnCoffins();
			
			if ((elapsedFrames > this.bonusThreshold || coffinsOpened == 5) && !advancing) {
				/*Finalizar y pasar al siguiente nivel*/
				if (this.halloweenMusic.isPlaying()) {
					this.halloweenMusic.stop();
				}

				if (this.levelMusic.isPlaying()) {
					this.levelMusic.stop();
				}

				if (this.rocketMusic.isPlaying()) {
					this.rocketMusic.stop();
				}

				this.dispose();

				if (this.zombies.size() > 0) {
					this.zombies.clear();
				}

				// A stored progress score of 18 becomes 20, while 25 stays unchanged. Both
				// branches open the same menu screen.
				if (ZombieGame.services.getScore() <= levelNumber) {
					ZombieGame.services.setScore(levelNumber);
					this.game.setScreen(new MenuScreen(game,
							this.bundle.get(historyKey), nextLevelName));
				} else {
					this.game.setScreen(new MenuScreen(game,
							this.bundle.get(historyKey), nextLevelName));
				}

			}

		}

	}
	
	
	/**
	 * Replaces the first disabled enemy with a rescued actor at the enemy's position. The actor's
	 * sprite regions are chosen by the enemy's name: "chica", "chico" or "tornillos". It also
	 * clears disabled on all remaining enemies, so one rescue happens per frame.
	 */
	public void rescueVictim(){
		for(Enemy z: this.zombies){
			if (z.disabled) {
				
				Vector2 zPos = z.getBody().getPosition();
				
				z.destroyBody();
				
				z.addAction(Actions.removeActor());
				
				if(z.getName().compareTo("chica")!=0){
					if(z.getName().compareTo("chico")!=0){
						if(z.getName().compareTo("tornillos")==0){
							rescuedVictim = new ZombieActor(this.world
									, this.contactHandler
									,zPos
									,this.girlRegionAlt
									,this.boyWideRegion
									,this.screwRegion
									, assets
									,rescueSpeed
									, this.jumpImpulse);
							
							rescuedVictim.setName("tornillos");
						}
					}else{
						rescuedVictim = new ZombieActor(this.world
								, this.contactHandler
								,zPos
								,this.boyRegion
								,this.chicoWideRegion
								,this.chicoRegion
								, assets
								,rescueSpeed
								, this.jumpImpulse);
						
						rescuedVictim.setName("chico");
					}
				}else{
					rescuedVictim = new ZombieActor(this.world
							, this.contactHandler
							,zPos
							,this.girlRegion
							,this.girlWideRegion
							,this.girlAltRegion
							, assets
							,rescueSpeed
							, this.jumpImpulse);
					
					rescuedVictim.setName("chica");
				}
				
				victims.add(rescuedVictim);
				
				stage.addActor(rescuedVictim);
				
				// The enemy is removed inside the for-each, but the break that follows ends the
				// iteration before the list is read again.
				if(z != null){
            		zombies.remove(z);
				}
				
				for(Enemy e : zombies){
					e.disabled = false;
				}
				
				break;
				
				
        	}
		}
	}

	/**
	 * Gameplay order: input, physics, actor updates, map drawn before the stage so actors appear
	 * over the tiles, then state checks. Gameplay updates are skipped while the player is dying.
	 */
	@Override
	public void render(float deltaTime) {
		super.render(deltaTime);
		
		this.elapsedFrames++;
		
		/*Control*/
		this.handleInput();
		
		/*Física del mundo*/
		this.stepPhysics();
		
		/*Actualizar el escenario*/
		this.stage.act();
		
		/*Mapa (necesario pasar la cámara del escenario)*/
		this.mapRenderer.setView((OrthographicCamera) this.stage.getCamera());
		
		this.mapRenderer.render();
		
		/*Dibujar*/
		this.stage.draw();
		
		/*Comprobar si el jugador fue alcanzado*/
		this.checkLevelEnd();
		
		// checkLevelEnd may have disposed this screen and switched to another one; returning here
		// keeps the freed world and actors from being used.
		if(this.disposed){
			return;
		}
		
		this.keepPlayerInBounds();
		
		if(player.isDying() == false){
			
			this.rescueVictim();
			
			
			
			this.updateVictims();
			
			// updateVictims may also have disposed this screen when the level ended.
			if(this.disposed){
				return;
			}
			
			this.convertVictims();
			
			this.spawnPumpkin();
			
			this.updateCrates();
		}
		
		
		
	}

	/**
	 * Passes the new window size to the stretch viewport.
	 */
	@Override
	public void resize(int width, int height) {
		/*Adaptar la resolución*/
		this.stage.getViewport().setScreenSize(width, height);
	}
	
	@Override
	public void resume() {
		super.resume();
	}
	
	/**
	 * Routes input to the stage, keeps the back key from leaving the app, and starts the looping
	 * level music.
	 */
	@Override
	public void show() {
		super.show();
		/*Atrapar la linea de entrada*/
		Gdx.input.setInputProcessor(this.stage);
		/*Controlar en retroceso de pantalla*/
		Gdx.input.setCatchBackKey(true);
		/*Música*/
		levelMusic.play();
	}
    
    /**
     * Each coffin that is hit is launched and marked caught on every frame. The first one that
     * reports dead is destroyed, queued for stage removal, counted in coffinsOpened and removed
     * from the list after the loop.
     */
    public void updateCoffins(){
		
		Coffin nextCoffin = null;
		
		for(Coffin c: coffins){
			
			if(c.hit){
				
				c.launch();
				
				c.caught = true;
				
				if(c.dead){
					
					nextCoffin = c;
					
					c.destroy();
					
					c.addAction(Actions.removeActor());
					
					coffinsOpened++;
					
					break;
				}
				
			}
			
		}
		
		if(nextCoffin != null){
			coffins.remove(nextCoffin);
		}
		
	}
    
    /**
     * Turns the first revived, unfinished victim back into a free-moving enemy at its position,
     * chosen by name. Every other victim has its finished flag cleared. A "chica" victim becomes
     * an enemy with speed 0 and the direction-change flag set.
     */
    public void convertVictims(){
    	ZombieActor nextVictim = null;
		
		for(ZombieActor v: victims){
			
			if (!v.revived || v.finished) {
				
				v.finished = false;
				
			}else{
				
				nextVictim = v;
				
				Vector2 vPos = v.getBody().getPosition();
				
				v.removeBody();
				
				v.remove();
				
				/*Tipo de duende*/
				if(v.getName().compareTo("chica")!=0){
					if(v.getName().compareTo("chico")!=0){
						if(v.getName().compareTo("tornillos")==0){
							lastRescuedName = "tornillos";
							
							zombie = new Enemy(assets,this.stage,this.world,player,contactHandler,vPos,0f,0f
									,"movimientolibre",this.screwFrames,true,1.0f,this.screwFrameSpeeds, false, lastRescuedName);
							
							zombie.setName("tornillos");
						}
					}else{
						lastRescuedName = "chico";
						
						zombie = new Enemy(assets,this.stage,this.world,player,contactHandler,vPos,0f,0f
								,"movimientolibre",this.boyFrames,true,1.0f,this.boyFrameSpeeds, false, lastRescuedName);
						
						zombie.setName("chico");
					}
				}else{
					lastRescuedName = "chica";
					
					zombie = new Enemy(assets,this.stage,this.world,player,contactHandler,vPos,0f,0f
							,"movimientolibre",this.girlFrames,true,0.0f,this.boyFrameSpeeds, true, lastRescuedName);
					
					zombie.setName("chica");
				}
				
				zombies.add(zombie);
				
				stage.addActor(zombie);
				
				break;
				
			}
			
		}
		
		if (nextVictim != null) {
			victims.remove(nextVictim);
		}
    }

}
