/*
 * Runs one playable level: it loads sounds and textures, builds the scene2d stage, the Box2D world
 * and the player, spawns enemies from the "crearzombies" object layer of the TMX map, and turns
 * static map layers into collision bodies. The constructor's call order matters: textures exist
 * before frames are cut, the stage exists before createWorld reads its camera, and the world,
 * listener and input controller exist before createPlayer. Each render frame reads input, steps
 * physics, draws, and then checks death or restart. It then wraps bodies back into the play area
 * and moves enemies through a cycle: a disabled Enemy becomes a ZombieActor, which is then either
 * revived as a free-moving Enemy or removed. Once the static ZombieActor.groupIndex reaches
 * targetKills, coffins appear at the spawn points and the level hands over to a LoadingScreen
 * after a time limit or enough coffin kills.
 */
package com.elratec.halloweenzombie.level7;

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
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.LinkedList;

public class Level31Screen extends BaseScreen {
/**
 * Nivel 31-3
 *
 */
/////////// AUDIO ////////////////////
private Sound shotSound;
/**
 * Looping background track; show starts it, and it is stopped before the screen is disposed on
 * death, restart or level end.
 */
Music levelMusic;
/**
 * Looping track that spawnBonus starts when the Boss appears; it is stopped when the wave ends, on
 * death and when the level ends.
 */
private Music calabazaMusic;

/////////// STAGE Y PERSONAJE //////////////
public Stage stage;
public Player player;
/**
 * On-screen controls created in createWorld and handed to the Player; handleInput polls its held
 * and pressed flags each frame.
 */
private com.elratec.halloweenzombie.control.Hud inputController;

/////////// MAPA //////////////////
private TiledMap tiledMap;
private OrthogonalTiledMapRenderer mapRenderer;
private TmxMapLoader mapLoader;
private Matrix4 mapProjection;

private Hud gameHud;
private Vector2 spawnPosition;
/**
 * Holds the last ZombieActor built by convertDeadZombies, which has already been added to
 * fallingZombies and the stage.
 */
private ZombieActor walkingZombie;
/**
 * Holds the last Enemy built by spawnZombie or convertFallenZombies; it is only a working
 * reference, because the lists own the enemies.
 */
private Enemy currentZombie;
/**
 * Stays null until createCoffins runs for the first time, so it guards that block and the coffins
 * are created only once.
 */
private Coffin currentCoffin;
private MovingPlatform platform;

/////////////SPRITES //////////////////// */
private TextureRegion[] playerFrames;
private TextureRegion[] chicoFrames = new TextureRegion[2];
private TextureRegion[] chicaFrames = new TextureRegion[2];
private TextureRegion[] tornillosFrames = new TextureRegion[2];

private TextureRegion chicaDeadFrame, chicaDeadAnim, chicaDeadAltFrame;
private TextureRegion chicoDeadFrame, chicoDeadAnim, chicoDeadAltFrame;
private TextureRegion tornillosDeadFrame, tornillosDeadAnim, tornillosDeadAltFrame;
private TextureRegion cerebroDeadFrame, cerebroDeadAnim, cerebroDeadAltFrame;
private TextureRegion cacerolaDeadFrame, cacerolaDeadAnim, cacerolaDeadAltFrame;
private TextureRegion momiaDeadFrame, momiaDeadAnim, momiaDeadAltFrame;
private TextureRegion hudRegion;
private TextureRegion coffinRegion;
private TextureRegion coffinRegionB;
private Texture spritesheet, spritesheet2, spritesheet3, spritesheet3Bis, ninjaSheet, platformSheet;

private TextureRegion[] cerebroFrames = new TextureRegion[5];
private TextureRegion[] cacerolaFrames = new TextureRegion[5];
private TextureRegion[] momiaFrames = new TextureRegion[4];
private TextureRegion platformRegion;


/////////////////////CONTROL DE OBJETOS ////////////////////////////
private final AssetManager assets = game.getAssets();
I18NBundle bundle;
Skin uiSkin;

/**
 * Live Enemy actors; convertDeadZombies takes disabled ones out, and convertFallenZombies adds
 * revived ones back.
 */
private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
/**
 * ZombieActors made from disabled enemies; each one waits here until it is revived
 * (convertFallenZombies) or removed (updateRound).
 */
private LinkedList<ZombieActor> fallingZombies = new LinkedList<ZombieActor>();
/**
 * Every map spawn position is added here during spawning, and createCoffins later places one
 * coffin on each of them.
 */
private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
/**
 * Coffins still on stage; updateCoffins removes one when it is dead and counts it in kills.
 */
private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
/**
 * Real time not yet consumed by fixed physics steps; it carries over between frames.
 */
private float frameAccumulator = 0;
private boolean paused = false;


/////////////////////////// BOX2D ///////////////////////////
private World physicsWorld;
private CollisionListener contactListener;
private Box2DDebugRenderer debugRenderer;

/////////////ENEMIGOS SPAWN ////////////////////////
public Boss bonusActor = null;

/**
 * Each array is filled in its spawn method and then passed by reference, so every Enemy of that
 * kind, including those rebuilt in convertFallenZombies, shares the same instance.
 */
private int chicoSpawnData[] = new int[2];
private int tornillosSpawnData[] = new int[2];
private int cerebroSpawnData[] = new int[3];
private int cacerolaSpawnData[] = new int[3];
private int momiaSpawnData[] = new int[4];

/////////////// CONTROL ////////////////////////////////////
boolean roundOver = false;
/**
 * Set once the Boss has been created; it is never cleared, so at most one Boss appears per screen
 * instance.
 */
private boolean bonusSpawned = false;

/**
 * Measured in rendered frames, not seconds: at 60 frames per second, 3450 frames is 57.5 seconds.
 */
private final int bonusSpawnFrames = 3450;
/**
 * Compared both with ZombieActor.groupIndex, to detect the end of the wave, and with kills, to
 * detect that all coffins are destroyed.
 */
private final int targetKills = 7;
/**
 * Incremented by updateCoffins, at most once per call, each time a dead coffin is removed.
 */
private int kills = 0;
/**
 * This value and bonusSpeedX are passed unchanged to every ZombieActor that convertDeadZombies
 * creates.
 */
private final float bonusCooldownX = 6;
private final float bonusSpeedX = 1.5f;
private final float playerStartX = 0.7f;
private final float playerStartY = 1.7f;
private final String levelTitle = "31 3-4";
private final String levelMapPath = "gfx/tmx/level31/level31_3.tmx";
private final int levelNumber = 31;
private final String nextLevelName = "level31_4";
private final String storyScreenName = "historialevel32";
private final String coffinName = "ataud";
/**
 * Checked against frameCounter only after createCoffins has reset it, so it counts frames since
 * the coffins appeared; 1500 frames is 25 seconds at 60 frames per second.
 */
private final int timeLimit = 1500;
/**
 * Incremented once per render call; spawnBonus and updateRound read it, and createCoffins resets
 * it.
 */
private int frameCounter = 0;
/**
 * Set in convertFallenZombies to the kind being rebuilt, and passed as the type of the new Enemy.
 */
private String currentType = "";
/**
 * Shared state that spawnCerebros sets just before each spawnZombie call, because spawnZombie
 * reads it for setBrainCooldown; cacerolaScore works the same way with setPanCooldown.
 */
private int cerebroScore = 0;
private int cacerolaScore = 0;
private ZombieGame zombieGame;
	/**
	 * Builds the whole level eagerly, so the screen is ready to render as soon as show is called.
	 */
	public Level31Screen(ZombieGame game) {
		super(game);
		this.zombieGame = game;

		// Makes the screen render every frame, since the frame counters and physics advance only
		// inside render.
		Gdx.graphics.setContinuousRendering(true);
	    Gdx.graphics.requestRendering();
	    // groupIndex is static and survives across screens, so it is reset here; otherwise a
	    // restart could begin with the wave already counted as over.
	    ZombieActor.groupIndex = 0;
		loadSounds();
		loadTextures();
		createStage();
		createWorld();
		createPlayer();
		spawnAllZombies();
		loadMapLayers();
	}
	
	/**
	 * Cuts five cerebro frames from spritesheet2, then creates an Enemy for each map object named
	 * "zombiecerebro1" or "zombiecerebro2" in the spawn layer.
	 */
	private void spawnCerebros(){
		cerebroSpawnData[0]=6;
		cerebroSpawnData[1]=12;
		cerebroSpawnData[2]=8;
		// The regions are given as x, y, width and height in texel coordinates within the sheet;
		// the second region starts at 256+171, directly below the first.
		TextureRegion cerebroFrameA = new TextureRegion(spritesheet2, 0, 256, 1024, 171);
		TextureRegion cerebroFrameB = new TextureRegion(spritesheet2, 0, 256+171, 1024, 85);
		TextureRegion cerebroFrameC = new TextureRegion(spritesheet2, 0, 512, 1024, 128);
		TextureRegion cerebroFrameD = new TextureRegion(spritesheet2, 512, 640, 150, 128);
		TextureRegion cerebroFrameE = new TextureRegion(spritesheet2, 512+160, 640, 114, 128);

		cerebroFrames[0] = cerebroFrameA;
		cerebroFrames[1] = cerebroFrameB;
		cerebroFrames[2] = cerebroFrameC;
		cerebroFrames[3] = cerebroFrameD;
		cerebroFrames[4] = cerebroFrameE;
		// The map must contain a layer called "crearzombies", otherwise get returns null and this
		// call fails.
		MapObjects layerObjects = tiledMap.getLayers().get("crearzombies").getObjects();
		for (MapObject zombieSpawnObject : layerObjects) {
			
			if(zombieSpawnObject.getName().equals("zombiecerebro1")){
				
				// Tiled gives object positions in map pixels. The offset moves the spawn point
				// within the object, and dividing by ZombieGame.pixelsPerUnit converts the result
				// to world units; for example, an object at x 186 becomes (186+14)/pixelsPerUnit.
				float x = (((Float) zombieSpawnObject.getProperties().get(
						"x")+14) / ZombieGame.pixelsPerUnit);
				float y = (((Float) zombieSpawnObject.getProperties().get(
						"y")+6) / ZombieGame.pixelsPerUnit);
				spawnPosition = new Vector2(x, y);
				// This must be set before spawnZombie, which passes cerebroScore to
				// setBrainCooldown; this one gets 150, the second cerebro 250.
				cerebroScore = 150;
				spawnZombie(physicsWorld, player, contactListener, spawnPosition, /* moveRight */ false, /* posX */ 0.6f,/* posXB */ x, /* label */
						"izquierda", cerebroFrames, /* phantom */false, "cerebro", 1.5f, cerebroSpawnData, false);

				// The same position later receives a coffin in createCoffins.
				spawnPoints.add(spawnPosition);
			}
			if(zombieSpawnObject.getName().equals("zombiecerebro2")){
				
				float x = (((Float) zombieSpawnObject.getProperties().get(
						"x")+16) / ZombieGame.pixelsPerUnit);
				float y = (((Float) zombieSpawnObject.getProperties().get(
						"y")+6) / ZombieGame.pixelsPerUnit);
				spawnPosition = new Vector2(x, y);
				cerebroScore = 250;
				spawnZombie(physicsWorld, player, contactListener, spawnPosition, /* moveRight */ true, /* posX */ 7.36f,/* posXB */x, /* label */
						"derecha", cerebroFrames, /* phantom */false, "cerebro", 1.5f, cerebroSpawnData, false);

				spawnPoints.add(spawnPosition);
			}


		}
	}
		
	/**
	 * Same pattern as spawnCerebros, using spritesheet3 frames and the "zombiecacerola" objects;
	 * cacerolaScore is set to 150 or 250 before each spawn so that spawnZombie can apply it as the
	 * pan cooldown.
	 */
	private void spawnCacerolas(){
		cacerolaSpawnData[0]=6;
		cacerolaSpawnData[1]=14;
		cacerolaSpawnData[2]=8;
		TextureRegion cacerolaFrameA = new TextureRegion(spritesheet3, 0, 0, 1024, 171);
		TextureRegion cacerolaFrameB = new TextureRegion(spritesheet3, 0, 171, 1024, 73);
		TextureRegion cacerolaFrameC = new TextureRegion(spritesheet3, 0, 244, 1024, 128);
		TextureRegion cacerolaFrameD = new TextureRegion(spritesheet3, 512, 762, 178, 128);
		TextureRegion cacerolaFrameE = new TextureRegion(spritesheet3, 512+178, 762, 114, 128);

		cacerolaFrames[0] = cacerolaFrameA;
		cacerolaFrames[1] = cacerolaFrameB;
		cacerolaFrames[2] = cacerolaFrameC;
		cacerolaFrames[3] = cacerolaFrameD;
		cacerolaFrames[4] = cacerolaFrameE;
		MapObjects layerObjects = tiledMap.getLayers().get("crearzombies").getObjects();
		for (MapObject zombieSpawnObject : layerObjects) {
			
			if(zombieSpawnObject.getName().equals("zombiecacerola1")){
				
				float x = (((Float) zombieSpawnObject.getProperties().get(
						"x")+14) / ZombieGame.pixelsPerUnit);
				float y = (((Float) zombieSpawnObject.getProperties().get(
						"y")+6) / ZombieGame.pixelsPerUnit);
				spawnPosition = new Vector2(x, y);
				cacerolaScore = 150;
				spawnZombie(physicsWorld, player, contactListener, spawnPosition, /* moveRight */ true, /* posX */ x,/* posXB */x+1.28f, /* label */
						"izquierda", cacerolaFrames, /* phantom */false, "cacerola", 1.5f, cacerolaSpawnData, false);

				spawnPoints.add(spawnPosition);
			}
			if(zombieSpawnObject.getName().equals("zombiecacerola2")){
				
				float x = (((Float) zombieSpawnObject.getProperties().get(
						"x")+14) / ZombieGame.pixelsPerUnit);
				float y = (((Float) zombieSpawnObject.getProperties().get(
						"y")+6) / ZombieGame.pixelsPerUnit);
				spawnPosition = new Vector2(x, y);
				cacerolaScore = 250;
				spawnZombie(physicsWorld, player, contactListener, spawnPosition, /* moveRight */ false, /* posX */ x-1.28f,/* posXB */x, /* label */
						"izquierda", cacerolaFrames, /* phantom */false, "cacerola", 1.5f, cacerolaSpawnData, false);

				spawnPoints.add(spawnPosition);
			}


		}
	}
	
	/**
	 * Builds four momia frames, one of them from spritesheet3Bis, then spawns an Enemy for each
	 * "zombiemomia1" or "zombiemomia2" object; momia enemies get no cooldown in spawnZombie.
	 */
	private void spawnMomias() {
		momiaSpawnData[0]=6;
		momiaSpawnData[1]=14;
		momiaSpawnData[2]=8;
		momiaSpawnData[3]=8;
		TextureRegion momiaFrameA = new TextureRegion(spritesheet3, 0, 372, 1024, 171);
		TextureRegion momiaFrameB = new TextureRegion(spritesheet3, 0, 543, 1024, 73);
		TextureRegion momiaFrameC = new TextureRegion(spritesheet3Bis, 0, 0, 1024, 128);
		TextureRegion momiaFrameD = new TextureRegion(spritesheet3, 0, 616, 1024, 128);
		
		momiaFrames[0] = momiaFrameA;
		momiaFrames[1] = momiaFrameB;
		momiaFrames[2] = momiaFrameC;
		momiaFrames[3] = momiaFrameD;
		
		MapObjects layerObjects = tiledMap.getLayers().get("crearzombies").getObjects();
		for (MapObject zombieSpawnObject : layerObjects) {
			
			if(zombieSpawnObject.getName().equals("zombiemomia1")){
				
				float x = (((Float) zombieSpawnObject.getProperties().get(
						"x")+14) / ZombieGame.pixelsPerUnit);
				float y = (((Float) zombieSpawnObject.getProperties().get(
						"y")+6) / ZombieGame.pixelsPerUnit);
				spawnPosition = new Vector2(x, y);
				spawnZombie(physicsWorld, player, contactListener, spawnPosition, /* moveRight */ true, /* posX */ x-1.6f,/* posXB */ x, /* label */
						"izquierda", momiaFrames, /* phantom */false, "momia", 1.5f, momiaSpawnData, false);

				spawnPoints.add(spawnPosition);
			}
			if(zombieSpawnObject.getName().equals("zombiemomia2")){
				
				float x = (((Float) zombieSpawnObject.getProperties().get(
						"x")+14) / ZombieGame.pixelsPerUnit);
				float y = (((Float) zombieSpawnObject.getProperties().get(
						"y")+6) / ZombieGame.pixelsPerUnit);
				spawnPosition = new Vector2(x, y);
				spawnZombie(physicsWorld, player, contactListener, spawnPosition, /* moveRight */ true, /* posX */ x,/* posXB */x+1.6f, /* label */
						"izquierda", momiaFrames, /* phantom */false, "momia", 1.5f, momiaSpawnData, false);

				spawnPoints.add(spawnPosition);
			}
	

		}
	}
	
	/**
	 * Handles Projectile actors that checkBounds reports as out of bounds: their body is removed
	 * and the actor is queued for removal.
	 */
	private void removeFinishedActors() {
		for (Actor actor : stage.getActors()) {
			if (actor instanceof Projectile) {
				if (((Projectile) actor).checkBounds()) {
					((Projectile) actor).removeBody();
					// Removal is queued as an action, so the stage's actor array is not changed
					// while this loop is still iterating over it.
					actor.addAction(Actions.removeActor());
				}
			}
		}

	}
	
	/**
	 * The Boss appears only once, only after bonusSpawnFrames rendered frames, and only while the
	 * wave is still running.
	 */
	private void spawnBonus() {
		if (!bonusSpawned && frameCounter > bonusSpawnFrames 
				&& ZombieActor.groupIndex != targetKills) {
			// The identity check stops a second Boss being added while one is still on stage.
			if (!stage.getActors().contains(bonusActor, true)) {
				// The Boss starts near the top of the screen, one tenth of the world width from
				// the left edge.
				Vector2 bonusSpawnPos = new Vector2(ZombieGame.widthUnit/10f,7.8f);
				bonusActor = new Boss(physicsWorld, contactListener, bonusSpawnPos, hudRegion, assets, player);
				stage.addActor(bonusActor);
				bonusSpawned = true;
				calabazaMusic.play();
			}
			
		}
	}
	/**
	 * Stops whichever tracks are playing and unloads the boss track; loadSounds on the next screen
	 * loads it again, because it checks isLoaded first.
	 */
	final void stopMusic(){
		if (levelMusic.isPlaying()) {
			levelMusic.stop();
		}
		if(calabazaMusic.isPlaying()){
			calabazaMusic.stop();
		}
		assets.unload("sounds/music/calabaza.ogg");
	}

	
	
	
	/**
	 * Called every frame once the wave has ended. The null check means coffins are built only on
	 * the first call, and that call also resets frameCounter so the time limit starts counting
	 * then; if spawnPoints were empty, currentCoffin would stay null and the reset would repeat.
	 */
	private void createCoffins() {
		if(currentCoffin == null){
			frameCounter=0;
			for (Vector2 spawnPosition : spawnPoints) {

					currentCoffin = new Coffin(coffinName, physicsWorld, spawnPosition, coffinRegion, coffinRegionB, assets);
					currentCoffin.setName(coffinName);
					coffins.add(currentCoffin);
					stage.addActor(currentCoffin);

			}

		}

		// Runs on every call, so coffin hits and deaths are processed every frame after the wave
		// ends.
		updateCoffins();

	}
	
	
		
	/**
	 * spawnChicos must run before spawnChicas, because chica enemies receive chicoSpawnData, which
	 * only spawnChicos fills in.
	 */
	private void spawnAllZombies(){
		spawnChicos();
		spawnChicas();
		spawnTornillos();
		spawnCerebros();
		spawnCacerolas();
		spawnMomias();
		
	}

	/**
	 * Builds a static body for each object in the tagged layers; initShapes and disposeShapes must
	 * bracket all the create calls.
	 */
	private void loadMapLayers() {
		MapPhysics.initShapes();
			// LAYERTAG - OBJECTNAME
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag,false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag,false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
		// The moving-platform stops come from polylines, not rectangles, so they use the polyline
		// builder.
		MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.movingPlatformStopsTag, ZombieGame.movingPlatformStopsTag, false);
			MapPhysics.disposeShapes();
	
	}
	
	

	/**
	 * Creates tornillos enemies from two map objects; it passes 0 for both posX and posXB and uses
	 * slightly different pixel offsets for each object.
	 */
	private void spawnTornillos() {
		tornillosSpawnData[0]=6;
		tornillosSpawnData[1]=12;
		TextureRegion tornillosFrameA = new TextureRegion(spritesheet2, 0, 0, 1024, 171);
		TextureRegion tornillosFrameB = new TextureRegion(spritesheet2, 0, 171, 1024, 85);
		tornillosFrames[0] = tornillosFrameA;
		tornillosFrames[1] = tornillosFrameB;
		MapObjects layerObjects = tiledMap.getLayers().get("crearzombies").getObjects();
		for (MapObject zombieSpawnObject : layerObjects) {
			
			if(zombieSpawnObject.getName().equals("zombietornillos1")){
				
				float x = (((Float) zombieSpawnObject.getProperties().get(
						"x")+14) / ZombieGame.pixelsPerUnit);
				float y = (((Float) zombieSpawnObject.getProperties().get(
						"y")+5) / ZombieGame.pixelsPerUnit);
				spawnPosition = new Vector2(x, y);
				spawnZombie(physicsWorld, player, contactListener, spawnPosition, /* moveRight */ false, /* posX */ 0,/* posXB */ 0, /* label */
						"izquierda", tornillosFrames, /* phantom */false, "tornillos", 1.5f, tornillosSpawnData, false);

				spawnPoints.add(spawnPosition);
			}
			if(zombieSpawnObject.getName().equals("zombietornillos2")){
				
				float x = (((Float) zombieSpawnObject.getProperties().get(
						"x")+16) / ZombieGame.pixelsPerUnit);
				float y = (((Float) zombieSpawnObject.getProperties().get(
						"y")+1) / ZombieGame.pixelsPerUnit);
				spawnPosition = new Vector2(x, y);
				spawnZombie(physicsWorld, player, contactListener, spawnPosition, /* moveRight */ false, /* posX */ 0,/* posXB */ 0, /* label */
						"izquierda", tornillosFrames, /* phantom */false, "tornillos", 1.5f, tornillosSpawnData, false);

				spawnPoints.add(spawnPosition);
			}
	

		}
	}

	/**
	 * Builds an Enemy, names it after its type, and registers it both in zombies and on the stage;
	 * the name is what convertDeadZombies and convertFallenZombies later compare against.
	 */
	private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 spawnPosition,
			boolean moveRight, float posX, float posXB, String label, TextureRegion[] frame, boolean phantom, String type, float vel, int[] data, boolean isDead) {
		
		currentZombie = new Enemy(assets, stage, world, player, contactListener, spawnPosition, posX, posXB, label, frame, phantom, vel, data, isDead, type);
		currentZombie.setName(type);
		
		// Only cerebro and cacerola get a cooldown, taken from cerebroScore or cacerolaScore as
		// they are at the moment of the call.
		if(type.equals("cerebro"))
			currentZombie.setBrainCooldown(cerebroScore);
		if(type.equals("cacerola"))
			currentZombie.setPanCooldown(cacerolaScore);
		zombies.add(currentZombie);
		stage.addActor(currentZombie);

	}
	
	/**
	 * When the listener reports that the player was hurt, the player is frozen and set dying;
	 * nothing further happens until player.dead turns true on a later frame.
	 */
	private void handleRoundEnd() {
		if (contactListener.getPlayerHurt()) {
				player.setPaused(true);
				player.setDying(true);
				if (player.dead) {
					// At this point the screen either ends the game, if no lives remain, or
					// rebuilds the same level with the remaining lives.
					player.loseLife();
					if (player.getLives() == 0) {
						// Lives are static, so they are reset here for the next game before the
						// Game Over screen is shown.
						Player.lives = ZombieGame.initialLives;
						this.stopMusic();
						// dispose runs before setScreen, and render checks disposed right after
						// this method so that it does not touch the freed world.
						dispose();
						if(zombies.size() > 0){
							zombies.clear();
						}
						game.setScreen(new GameOverScreen(game));
					} else {
						if(calabazaMusic.isPlaying()){
							calabazaMusic.stop();
						}
						this.stopMusic();
						dispose();
						if(zombies.size() > 0){
							zombies.clear();
						}
						// A restart builds a brand-new instance of this level; the old one has
						// already been disposed.
						game.setScreen(new Level31Screen(game));
					}
				}
			}
		
	}
	
	/**
	 * Opens the border after the wave: clears the tiles at x 5 to 19 in row 17 of the "tiles"
	 * layer and destroys the matching physics bodies.
	 */
	private void clearBorderPlatforms() {
		TiledMapTileLayer layer = (TiledMapTileLayer) tiledMap.getLayers().get("tiles");
		
		for(int i=5;i<20;i++) {
			// Setting a cell to null removes that tile from drawing; it does not touch the physics
			// bodies.
			layer.setCell(i, 17, null);
		}

		Array<Body> bodies = new Array<Body>();
		physicsWorld.getBodies(bodies);
		// A body is destroyed only if it has exactly two fixtures and the second one carries the
		// user data "borrarplataforma".
		for(Body body: bodies) {
			if(body.getFixtureList().size == 2 && 
					body.getFixtureList().get(1).getUserData().equals("borrarplataforma")) {
				physicsWorld.destroyBody(body);
			}
		}
		
	}
	
/**
 * Takes already loaded textures from the AssetManager, turns on linear filtering for smooth
 * scaling, and cuts the regions used when an enemy turns into a ZombieActor.
 */
private void loadTextures(){
	spritesheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
	spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
	spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
	spritesheet3Bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
	ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
	platformSheet = assets.get("gfx/plataformas/spritesheet.png", Texture.class);
	
	
	
	spritesheet.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	spritesheet2.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	spritesheet3.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	spritesheet3Bis.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	ninjaSheet.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	platformSheet.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	
	
	
	// Fetches the localisation bundle from the manager; it must already have been loaded.
	bundle = assets.get("location/bundle", I18NBundle.class);
	
	// For each kind, the "Frame" region is a single 128 by 128 cell, and the "Anim" region covers
	// two cells (256 wide) starting at the same spot.
	chicaDeadFrame = new TextureRegion(spritesheet, 0, 533, 128, 128);
	chicaDeadAnim = new TextureRegion(spritesheet, 0, 533, 256, 128);
	chicoDeadFrame = new TextureRegion(spritesheet, 0, 405, 128, 128);
	chicoDeadAnim = new TextureRegion(spritesheet, 0, 405, 256, 128);
	
	tornillosDeadFrame = new TextureRegion(spritesheet2, 0, 640, 128, 128);
	tornillosDeadAnim = new TextureRegion(spritesheet2, 0, 640, 256, 128);
	
	
	cerebroDeadFrame = new TextureRegion(spritesheet2, 256, 640, 128, 128);

	cerebroDeadAnim = new TextureRegion(spritesheet2, 256, 640, 256, 128);
	
	cacerolaDeadFrame = new TextureRegion(spritesheet3, 0, 762, 128, 128);
	cacerolaDeadAnim = new TextureRegion(spritesheet3, 0, 762, 256, 128);
	momiaDeadFrame = new TextureRegion(spritesheet3, 256, 762, 128, 128);
	momiaDeadAnim = new TextureRegion(spritesheet3, 256, 762, 256, 128);
	
	
	chicoDeadAltFrame = new TextureRegion(spritesheet, 0, 661, 128, 128);
	chicaDeadAltFrame = new TextureRegion(spritesheet, 128, 661, 128, 128);

	tornillosDeadAltFrame = new TextureRegion(spritesheet2, 0, 768, 128, 128);
	cerebroDeadAltFrame = new TextureRegion(spritesheet2, 128, 768, 128, 128);
	
	cacerolaDeadAltFrame = new TextureRegion(spritesheet3, 0, 890, 128, 128);
	momiaDeadAltFrame = new TextureRegion(spritesheet3, 128, 890, 128, 128);

	
}
/**
 * The stage uses a fixed 800 by 928 virtual size that is stretched to fill any window;
 * ExitKeyStage4 receives this screen.
 */
private void createStage(){
	uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
	stage = new ExitKeyStage4(this, new StretchViewport(800f,
			928f));
}

/**
 * Spawns up to three chica enemies, all passing true as isDead and all sharing chicoSpawnData.
 */
private void spawnChicas(){
	TextureRegion chicaFrameA = new TextureRegion(spritesheet, 0, 206, 1024, 71);
	TextureRegion chicaFrameB = new TextureRegion(spritesheet, 0, 277, 1024, 128);
	chicaFrames[0] = chicaFrameA;
	chicaFrames[1] = chicaFrameB;
	MapObjects layerObjects = tiledMap.getLayers().get("crearzombies").getObjects();
	for (MapObject zombieSpawnObject : layerObjects) {
		
		if(zombieSpawnObject.getName().equals("zombiechica1")){
			
			float x = (((Float) zombieSpawnObject.getProperties().get(
					"x")+14) / ZombieGame.pixelsPerUnit);
			float y = (((Float) zombieSpawnObject.getProperties().get(
					"y")+5) / ZombieGame.pixelsPerUnit);
			spawnPosition = new Vector2(x, y);
			spawnZombie(physicsWorld, player, contactListener, spawnPosition, /* moveRight */ false, /* posX */ x-1.6f,/* posXB */ x, /* label */
					"izquierda", chicaFrames, /* phantom */false, "chica", 1.5f, chicoSpawnData, true);

			spawnPoints.add(spawnPosition);
		}
		if(zombieSpawnObject.getName().equals("zombiechica2")){
			
			float x = (((Float) zombieSpawnObject.getProperties().get(
					"x")+16) / ZombieGame.pixelsPerUnit);
			float y = (((Float) zombieSpawnObject.getProperties().get(
					"y")+1) / ZombieGame.pixelsPerUnit);
			spawnPosition = new Vector2(x, y);
			spawnZombie(physicsWorld, player, contactListener, spawnPosition, /* moveRight */ true, /* posX */ x,/* posXB */x+1.6f, /* label */
					"derecha", chicaFrames, /* phantom */false, "chica", 1.5f, chicoSpawnData, true);

			spawnPoints.add(spawnPosition);
		}
		if(zombieSpawnObject.getName().equals("zombiechica3")){
			
			float x = (((Float) zombieSpawnObject.getProperties().get(
					"x")+16) / ZombieGame.pixelsPerUnit);
			float y = (((Float) zombieSpawnObject.getProperties().get(
					"y")+1) / ZombieGame.pixelsPerUnit);
			spawnPosition = new Vector2(x, y);
			spawnZombie(physicsWorld, player, contactListener, spawnPosition, /* moveRight */ true, /* posX */ 0,/* posXB */ 0, /* label */
					"derecha", chicaFrames, /* phantom */false, "chica", 1.5f, chicoSpawnData, true);

			spawnPoints.add(spawnPosition);
		}

	}

}

/**
 * Advances the Box2D world with a fixed time step that does not depend on the render rate.
 */
private void stepPhysics() {
	float deltaTime = Gdx.graphics.getDeltaTime();
	// The clamp to 0.25 seconds limits catch-up after a long stall to 15 steps (0.25 × 60), so the
	// loop cannot run without end.
	frameAccumulator += Math.min(deltaTime, 0.25f);
	// Fixed 1/60 s steps run until less than one step is left in the accumulator, so physics
	// keeps pace with real time at lower frame rates.
	while (frameAccumulator >= 1 / 60f) {
		frameAccumulator -= 1 / 60f;
		// Box2D steps with 6 velocity iterations and 2 position iterations.
		physicsWorld.step(1 / 60f, 6, 2);
	}

}

/**
 * Cuts the player frames, and the HUD, coffin and platform regions, from the ninja and platform
 * sheets, then creates the player at (0.7, 1.7) in world units.
 */
private void createPlayer(){
	player = null;
	

	TextureRegion idleFrame = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
	TextureRegion walkA = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
	TextureRegion walkB = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
	TextureRegion walkC = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
	TextureRegion attackFrame = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
	TextureRegion hurtFrame = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
	// hudRegion is later given to the Boss, and the two coffin regions to each Coffin, so this
	// method must run before spawnBonus or createCoffins.
	hudRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
	coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
	coffinRegionB = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
	platformRegion = new TextureRegion(platformSheet, 160, 0, 32, 32);
	
	playerFrames = new TextureRegion[7];
	playerFrames[0] = walkC;
	playerFrames[1] = idleFrame; 
	playerFrames[2] = walkA; 
	playerFrames[3] = walkB; 
	playerFrames[4] = hurtFrame; 
	playerFrames[6] = attackFrame; 
	
	Vector2 playerSpawn = new Vector2(playerStartX, playerStartY);
	// Needs physicsWorld, contactListener and inputController, which createWorld sets up.
	player = new Player(physicsWorld, contactListener, stage, playerFrames,
			playerSpawn, true, inputController, false, assets);
	stage.addActor(player);


}

/**
 * Creates the input HUD, loads the TMX map and its renderer, and creates the world with downward
 * gravity and the collision listener that the actors share.
 */
private void createWorld() {
	// The HUD starts from the saved score, so the score carries over between levels.
	inputController = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelTitle, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);
	mapLoader = new TmxMapLoader();
	tiledMap = mapLoader.load(levelMapPath);
	mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
	// Copies the camera matrix and scales it from world units to map pixels; the map itself is
	// drawn with the stage camera in render.
	mapProjection = new Matrix4(stage.getCamera().combined);
	mapProjection.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);
	debugRenderer = new Box2DDebugRenderer();
	// Static bodies are drawn in opaque red by the debug renderer.
	debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
	// Gravity is 10 units per second squared downward, and the true flag allows bodies to sleep.
	physicsWorld = new World(new Vector2(0, -10), true);
	contactListener = new CollisionListener();
	physicsWorld.setContactListener(contactListener);
}

/**
 * Fills chicoSpawnData, which spawnChicas also reads, then spawns the two chico enemies.
 */
private void spawnChicos(){
	
	chicoSpawnData[0]=15;
	chicoSpawnData[1]=10;
	TextureRegion chicoFrameA = new TextureRegion(spritesheet, 0, 0, 1024, 82);
	TextureRegion chicoFrameB = new TextureRegion(spritesheet, 0, 82, 1024, 124);
	chicoFrames[0] = chicoFrameA;
	chicoFrames[1] = chicoFrameB;
	MapObjects layerObjects = tiledMap.getLayers().get("crearzombies").getObjects();
	for (MapObject zombieSpawnObject : layerObjects) {
		
		
		if(zombieSpawnObject.getName().equals("zombiechico1")){
			
			float x = (((Float) zombieSpawnObject.getProperties().get(
					"x")+14) / ZombieGame.pixelsPerUnit);
			float y = (((Float) zombieSpawnObject.getProperties().get(
					"y")+5) / ZombieGame.pixelsPerUnit);
			spawnPosition = new Vector2(x, y);
			spawnZombie(physicsWorld, player, contactListener, spawnPosition, /* moveRight */ false, /* posX */ 0.6f,/* posXB */ x, /* label */
					"izquierda", chicoFrames, /* phantom */false, "chico", 1.5f, chicoSpawnData, false);

			spawnPoints.add(spawnPosition);
		}
		if(zombieSpawnObject.getName().equals("zombiechico2")){
			
			float x = (((Float) zombieSpawnObject.getProperties().get(
					"x")+16) / ZombieGame.pixelsPerUnit);
			float y = (((Float) zombieSpawnObject.getProperties().get(
					"y")+16) / ZombieGame.pixelsPerUnit);
			spawnPosition = new Vector2(x, y);
			spawnZombie(physicsWorld, player, contactListener, spawnPosition, /* moveRight */ true, /* posX */ 7.36f,/* posXB */x, /* label */
					"derecha", chicoFrames, /* phantom */false, "chico", 1.5f, chicoSpawnData, false);

			spawnPoints.add(spawnPosition);
		}
	

	}
}
/**
 * Wraps bodies back into the play area. Falling below y 1.4 moves the player to y 8.5 with a small
 * downward speed; leaving past x 0 or x 8 moves it to the opposite side and keeps its velocity.
 */
private void keepInBounds(){
	Vector2 v = Vector2.Zero;
	if(player.getBodyY() < 1.4f){ 
		v =player.getBody().getPosition();
		v.y = 8.5f;
		player.getBody().setTransform(v.x, v.y, 0);
		player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
	}
	if(player.getBodyX() < 0){
		v =player.getBody().getPosition();
		v.x = 8f;
		player.getBody().setTransform(v.x, v.y, 0);
		player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
	}
	if(player.getBodyX() > 8){
		v =player.getBody().getPosition();
		v.x = 0;
		player.getBody().setTransform(v.x, v.y, 0);
		player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
	}
	
	// Enemies that fall are sent to the top in the same way, but only the first one found each
	// frame, because of the break.
	for(Enemy z : zombies){
		v= z.getBody().getPosition();
		if(v.y < 1.4f){
			v.y = 8.5f;
			z.getBody().setTransform(v.x, v.y, 0);
			z.getBody().setLinearVelocity(z.getBody().getLinearVelocity().x, -1.5f);
			break;
		}

	}
}

/**
 * Loads synchronously only the sounds that are missing, blocking on finishLoading after each one,
 * then keeps references and sets both music tracks to loop.
 */
private void loadSounds(){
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
	calabazaMusic  = assets.get("sounds/music/calabaza.ogg", Music.class);
	calabazaMusic.setLooping(true);

}

/**
 * Handles ProjectileActor instances that report a hit: they are destroyed and queued for removal,
 * so the stage array is not changed during the loop.
 */
private void removeDoneActors() {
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
 * A hit coffin is launched and marked caught; a dead coffin is destroyed and counted. The loop
 * stops at the first dead coffin, so at most one is removed per call, outside the loop.
 */
public void updateCoffins() {
	Coffin toRemove = null;
	for (Coffin coffin : coffins) {
		if (coffin.hit) {
			coffin.launch();
			coffin.caught = true;
			if (coffin.dead) {
				toRemove = coffin;
				coffin.destroy();
				coffin.addAction(Actions.removeActor());
				kills++;
				// The break keeps the coffins list from being changed while it is being iterated;
				// the removal happens after the loop.
				break;
			}

		}
	}
	if (toRemove != null) {
		coffins.remove(toRemove);
	}

}

/**
 * Turns each revived ZombieActor back into an Enemy at the same position with the
 * "movimientolibre" movement and the phantom flag set to true, and gives cerebro and cacerola a
 * new cooldown.
 */
public void convertFallenZombies() {
	LinkedList<ZombieActor> toRemove = new LinkedList<ZombieActor>();
	for (ZombieActor zombie : fallingZombies) {
		// updateRound sets finished in the same frame it destroys a zombie, so this check skips
		// that zombie once. Resetting the flag here allows the zombie to be checked again on a
		// later frame.
		if (!zombie.revived || zombie.finished) {
			zombie.finished = false;
			continue;
		}
				// The position is read before removeBody, because it becomes the spawn point of
				// the new Enemy.
				Vector2 v = zombie.getBody().getPosition();
				zombie.removeBody();
				zombie.remove();

				if (zombie.getName().compareTo("chica") == 0) {
					currentType = "chica";
					currentZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, v, 0, 0, "movimientolibre", chicaFrames, true, 0f, chicoSpawnData, true, currentType);
					currentZombie.setName("chica");
					
				} else
				if (zombie.getName().compareTo("chico") == 0) {
					currentType = "chico";
					currentZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, v, 0, 0, "movimientolibre", chicoFrames, true, 1f, chicoSpawnData, false, currentType);
					currentZombie.setName("chico");
					
				} else
					if (zombie.getName().compareTo("tornillos") == 0) {
					currentType = "tornillos";
					currentZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, v, 0, 0, "movimientolibre", tornillosFrames, true, 1f, tornillosSpawnData, false, currentType);
					currentZombie.setName("tornillos");
					
				} else
					if (zombie.getName().compareTo("cerebro") == 0) {
					currentType = "cerebro";
					currentZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, v, 0, 0, "movimientolibre", cerebroFrames, true, 1f, cerebroSpawnData, false, currentType);
					currentZombie.setName("cerebro");
					// A result of 1, 2 or 3 gives a cooldown of 150, 200 or 250; any other value
					// keeps the default of 150.
					int random = currentZombie.randomInt(1, 3);
					int cd = 150;
					switch(random){
					case(1):
						cd = 150;
						break;
					case(2):
						cd = 200;
						break;
					case(3):
						cd = 250;
						break;
					}
					currentZombie.setBrainCooldown(cd);
					
				} else
					if (zombie.getName().compareTo("cacerola") == 0) {
					currentType = "cacerola";
					currentZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, v, 0, 0, "movimientolibre", cacerolaFrames, true, 1f, cacerolaSpawnData, false, currentType);
					currentZombie.setName("cacerola");
					int random = currentZombie.randomInt(1, 3);
					int cd = 150;
					switch(random){
					case(1):
						cd = 150;
						break;
					case(2):
						cd = 200;
						break;
					case(3):
						cd = 250;
						break;
					}
					currentZombie.setPanCooldown(cd);
				
				} else
					if (zombie.getName().compareTo("momia") == 0) {
					currentType = "momia";
					currentZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, v, 0, 0, "movimientolibre", momiaFrames, true, 1.5f, momiaSpawnData, false, currentType);
					currentZombie.setName("momia");
					
				}

				zombies.add(currentZombie);
				stage.addActor(currentZombie);
				toRemove.add(zombie);
	}
	// Every revived zombie found in the loop is taken out of fallingZombies.
	if (!toRemove.isEmpty()) {
		fallingZombies.removeAll(toRemove);
	}
}

/**
 * Input is ignored while the player is hurt. Shooting happens only when no shot is already in
 * progress, and the pressed flag is cleared first, so it has to be set again before the next shot.
 */
public void handleInput() {
	if (!contactListener.getPlayerHurt()) {
		if (inputController.isRightHeld()) {
			player.moveRight();
		}
		if (inputController.isLeftHeld()) {
			player.moveLeft();
		}
		if (inputController.isJumpPressed()) {
			player.jump();
		}
		if (inputController.isJumpAltPressed()) {
			if(!player.shooting){
				inputController.clearJumpAltPressed();
				player.shoot();
				shotSound.play();
			}
			
		}

	}
}
	
	/**
	 * Bodies are destroyed before physicsWorld is disposed, and actors are queued for removal
	 * before the stage is disposed.
	 */
	@Override
	public void dispose() {
		super.dispose();
		mapLoader = null;
		if(tiledMap!=null){
			tiledMap.dispose();
		}
		if(mapRenderer != null){
			mapRenderer.dispose();
		}
		if(player!=null){
			// Each actor body must be destroyed while the world still exists, which is why this
			// block comes before physicsWorld.dispose.
			player.destroyBody();
		}
		if(bonusActor!=null){
			bonusActor.removeBody();
		}
		if(platform!=null){
			platform.removeBody();
		}
		for(Enemy z : zombies){
			z.destroyBody();
		}
		for(Coffin c : coffins){
			c.destroy();
		}
		
		if(gameHud!=null){
			gameHud.destroy();
		}
		if(uiSkin!=null){
			uiSkin.dispose();
		}
		if(physicsWorld!=null){
			physicsWorld.dispose();
		}
		debugRenderer.dispose();
		// Removal is queued as actions; stage.dispose below then clears the stage.
		for (Actor actor : stage.getActors()) {
			actor.addAction(Actions.removeActor());

		}
		stage.dispose();

		// Only on Android is the current score submitted to the game services when the screen
		// closes; other platforms do nothing.
		switch (Gdx.app.getType()) {
		case Android:
			ZombieGame.services.submitScore(com.elratec.halloweenzombie.control.Hud.getScore());
			break;
		case Desktop:
			break;
		case iOS:
			break;
		case WebGL:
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
	 * Each frame runs input, physics, stage update, map and stage drawing, then game logic;
	 * handleRoundEnd and updateRound may dispose the screen, so the method returns right after
	 * each of them when that happens.
	 */
	@Override
	public void render(float delta) {
		super.render(delta);
		// Counts rendered frames, not time, so the bonus spawn and the time limit depend on the
		// frame rate.
		frameCounter+=1;
		handleInput();
		
		// Physics runs before stage.act, so actors update from positions that are already stepped.
		stepPhysics();
		stage.act();
		mapRenderer.setView((OrthographicCamera) stage.getCamera());
		mapRenderer.render();
		stage.draw();
		
		
		/////////////////////// GAMEOVER ///////////////////////
		handleRoundEnd();
		// Returns once the screen has been disposed, so later steps do not use the freed world or
		// stage.
		if (disposed) {
			return;
		}
		keepInBounds();

		 // While the player is dying, enemies are not converted, the wave is not checked and the
		 // Boss does not spawn.
		 if(!player.isDying()) {
			 // Order matters here: updateRound sets finished on a zombie it destroys, and
			 // convertFallenZombies then skips that zombie in the same frame.
			 convertDeadZombies();
		 	updateRound();
		 	if (disposed) {
		 		return;
		 	}
		 	convertFallenZombies();
		 	spawnBonus();
		 }

	
		// Projectile cleanup runs every frame, even while the player is dying.
		removeFinishedActors();

		removeDoneActors();

	}
	
	@Override
	public void resize(int width, int height) {
		// Only the screen size is updated; the 800 by 928 virtual size stays fixed.
		stage.getViewport().setScreenSize(width, height);
	}
	
	@Override
	public void resume() {
		super.resume();
	}
	
	@Override
	public void show() {
		super.show();
		// The stage receives input, and the back key is caught so that it does not close the app.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		levelMusic.play();
	}
	
	
	
	/**
	 * Removes at most one ZombieActor per frame that is both pending removal and hit by the pang.
	 * Once groupIndex reaches targetKills, it clears the Boss, opens the coffins and the border,
	 * and moves on after the time limit or all kills.
	 */
	public void updateRound(){
		ZombieActor toRemove = null;
		
		for (ZombieActor zombie : fallingZombies) {
			// Any pending zombie is destroyed and marked finished, but only one that was hit by
			// the pang also loses its body and leaves the list.
			if (zombie.pendingRemoval) {
				zombie.destroy();
				zombie.finished = true;
				if (zombie.hitByPang) {
					zombie.removeBody();
					zombie.addAction(Actions.removeActor());
					toRemove = zombie;
					// The break avoids changing fallingZombies while iterating over it; the
					// removal happens after the loop.
					break;
				}
			}
		}
		if (toRemove != null) {
			fallingZombies.remove(toRemove);
		}
		// Reaching 7 means the enemy wave is over; the Boss is removed at once and its music is
		// stopped.
		if (ZombieActor.groupIndex == targetKills) { // termina la oleada
			if (bonusActor != null) {
				bonusActor.removeBody();
				bonusActor.addAction(Actions.removeActor());
				bonusActor = null;
				if(calabazaMusic.isPlaying()){
					calabazaMusic.stop();
				}
			}
				
				// Both calls run on every frame after the wave ends; the coffins are created only
				// once, and the cells and bodies already cleared are simply not found again.
				createCoffins();
				clearBorderPlatforms();
				// roundOver is never set to true here, so the switch happens on the first frame
				// that meets either condition; dispose runs before the next screen is set.
				if(  !roundOver && (frameCounter > timeLimit || kills == targetKills) ){
					if(calabazaMusic.isPlaying()){
						calabazaMusic.stop();
					}
					if(levelMusic.isPlaying()){
						levelMusic.stop();
					}
						dispose();
						if(zombies.size() > 0){
							zombies.clear();
						}
						game.setScreen(new LoadingScreen(game, nextLevelName));
					}

			
		}
	}
	
	/**
	 * Replaces the first disabled Enemy with a ZombieActor of the matching kind at the same
	 * position, and moves it from zombies to fallingZombies.
	 */
	public void convertDeadZombies() {
		for (Enemy zombie : zombies) {
			if (zombie.disabled) {
				Vector2 v = zombie.getBody().getPosition();
				zombie.destroyBody();
				zombie.addAction(Actions.removeActor());
				
				
				// The kind is taken from the actor name that spawnZombie or convertFallenZombies
				// gave it.
				if (zombie.getName().compareTo("chica") == 0) {
					walkingZombie = new ZombieActor(physicsWorld, contactListener, v, chicaDeadFrame, chicaDeadAnim, chicaDeadAltFrame, assets, bonusCooldownX, bonusSpeedX);
					walkingZombie.setName("chica");
					
				} else if (zombie.getName().compareTo("chico") == 0) {
					walkingZombie = new ZombieActor(physicsWorld, contactListener, v, chicoDeadFrame, chicoDeadAnim, chicoDeadAltFrame, assets, bonusCooldownX, bonusSpeedX);
					walkingZombie.setName("chico");
					
				} else if (zombie.getName().compareTo("tornillos") == 0) {
					walkingZombie = new ZombieActor(physicsWorld, contactListener, v, tornillosDeadFrame, tornillosDeadAnim, tornillosDeadAltFrame, assets, bonusCooldownX, bonusSpeedX);
					walkingZombie.setName("tornillos");
					
				} else if (zombie.getName().compareTo("cerebro") == 0) {
					walkingZombie = new ZombieActor(physicsWorld, contactListener, v, cerebroDeadFrame, cerebroDeadAnim, cerebroDeadAltFrame, assets, bonusCooldownX, bonusSpeedX);
					walkingZombie.setName("cerebro");
					
				} else if (zombie.getName().compareTo("cacerola") == 0) {
					walkingZombie = new ZombieActor(physicsWorld, contactListener, v, cacerolaDeadFrame, cacerolaDeadAnim, cacerolaDeadAltFrame, assets, bonusCooldownX, bonusSpeedX);
					walkingZombie.setName("cacerola");
					
				} else if (zombie.getName().compareTo("momia") == 0) {
					walkingZombie = new ZombieActor(physicsWorld, contactListener, v, momiaDeadFrame, momiaDeadAnim, momiaDeadAltFrame, assets, bonusCooldownX, bonusSpeedX);
					walkingZombie.setName("momia");
					
				}
				
				
				fallingZombies.add(walkingZombie);
				stage.addActor(walkingZombie);
				
				if (zombie != null) {
					zombies.remove(zombie);
				}
				
				// Clears the disabled flag on all remaining enemies, so any other enemy flagged in
				// the same frame stays active and is not converted.
				for(Enemy e: zombies){
					e.disabled = false;
				}
				// Stopping here prevents further iteration after zombies.remove, which would fail
				// with a ConcurrentModificationException.
				break;
			}
		}

	}

}
