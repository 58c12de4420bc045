/*
 * Runs one playable level. The constructor loads sounds and sprite sheets, then builds the stage,
 * map, Box2D world, player, enemies and static map bodies in that order, and render drives each
 * frame. Each frame counts a tick in timer, applies input, steps physics and draws, then checks
 * for death, turns disabled enemies into freed zombies, revives those into free-moving enemies and
 * may spawn a boss. Once ZombieActor.groupIndex reaches lives, the boss is removed and coffins
 * appear at the original zombie spawn points; opening them all or waiting out freedGoal ticks
 * loads the next level. Death either restarts this screen or shows GameOverScreen, after dispose
 * has torn down the world and stage.
 */
package com.elratec.halloweenzombie.dialogs2;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Hud;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Player;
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

public class Level16Screen2 extends BaseScreen {
	private final AssetManager assets;
	/**
	 * Active enemies, filled from map spawn points and from revived freed zombies, and drained by
	 * freeCaptive.
	 */
	private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
	/**
	 * Zombies released from disabled enemies; updateCaptives removes hit ones and
	 * releaseFreedZombies turns revived ones back into enemies.
	 */
	private LinkedList<ZombieActor> freedZombies = new LinkedList<ZombieActor>();
	/**
	 * Spawn points of the original map zombies, reused as coffin positions by spawnCoffins.
	 */
	private LinkedList<Vector2> coffinPositions = new LinkedList<Vector2>();
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
	/**
	 * A world is a collection of bodies, fixtures, and constraints that
	 * interact together.
	 */
	private World world;
	private Box2DDebugRenderer debugRenderer;
	Skin uiSkin;

	/**
	 * stage is an Actor container that simplifies living up to the libGdx
	 * motto: "Got games ?".
	 */
	public Stage stage;
	/**
	 * Our player controlled hero
	 */
	public Player player;
	public Boss boss = null;
	/**
	 * Unspent frame time in seconds, carried between frames by stepPhysics.
	 */
	private float accumulator = 0;


	private TextureRegion girlIdleRegion;
	private TextureRegion ninjaRegion;
	private TextureRegion boyIdleRegion;
	private TextureRegion boyRunRegion;
	private TextureRegion boyCrouchRegion;
	private TextureRegion girlCrouchRegion;
	private TextureRegion bossRegion;
	private TextureRegion coffinRegion;
	private TextureRegion coffinOpenRegion;
	private TextureRegion[] chicoFrames=new TextureRegion[2];
	private TextureRegion[] chicaFrames=new TextureRegion[2];
	/**
	 * Shared by reference with every Enemy created here. The values are set in createChicoZombies,
	 * which runs before createChicaZombies, so both kinds see the same counts.
	 */
	private int[] hitCounts =new int[2];
	private TextureRegion[] playerFrames;
	/**
	 * Map
	 */

	private TmxMapLoader mapLoader;
	private TiledMap tiledMap;
	private OrthogonalTiledMapRenderer mapRenderer;
	private Texture zombieSheet;
	private Texture zombieSheet2;
	I18NBundle bundle;
	private CollisionListener contactListener;
	private Hud effect;
	private Enemy lastZombie;
	private ZombieActor freedZombie;
	/**
	 * updateCaptives only advances to the next level while this is false.
	 */
	boolean quitting=false;
	/**
	 * A matrix that will translate the world units into pixel units.
	 */
	private Matrix4 projectionMatrix;
	private Sound shotSound;
	Music levelMusic;
	private Music pumpkinMusic;

	/**
	 * Set by dispose; render checks it so it does nothing more with the disposed world and stage
	 * in that frame.
	 */
	private boolean ended = false;
	/**
	 * Lets spawnBoss create at most one boss per screen instance.
	 */
	private boolean bossSpawned = false;

	private Vector2 spawnPosition;
	private com.elratec.halloweenzombie.control.Hud controls;
	/**
	 * Counts render calls. It is compared against spawnScore for the boss, and against freedGoal
	 * after spawnCoffins resets it.
	 */
	private int timer=0;
	/**
	 * Raised by updateCoffins each time a hit coffin finishes; reaching lives ends the level.
	 */
	private int coffinsOpened = 0;




	/**
	 * Ticks of timer that must pass before spawnBoss may create the boss.
	 */
	private final int spawnScore=3450;
	/**
	 * Compared with ZombieActor.groupIndex and with coffinsOpened; the player's own life count is
	 * kept by Player.
	 */
	private final int lives=6;
	private final float jumpSpeed=6.0f;
	private final float zombieJump=1.5f;
	private final float playerWidth=0.7f;
	private final float playerHeight=1.7f;
	private final String levelName="16 1-2";
	private final String mapPath="gfx/tmx/level16/level16_1.tmx";
	private final int levelNumber=16;
	private final String nextLevel="level16_2";
	private final String storyKey="historialevel16";
	private final String coffinName="ataud";
	private String lastKind="";
	/**
	 * Ticks counted from when the coffins appear; after that many the level ends even if some
	 * coffins are still closed.
	 */
	private final int freedGoal=1500;

	/**
	 * Unloads the pumpkin music asset and stops both music players; checkGameEnd calls it before
	 * leaving the screen on death.
	 */
	final void releaseMusic() {
		assets.unload("sounds/music/calabaza.ogg");
		if (levelMusic.isPlaying()) {
			levelMusic.stop();
		}
		if (pumpkinMusic.isPlaying()) {
			pumpkinMusic.stop();
		}
	}

	public Level16Screen2(ZombieGame game) {
		super(game);

		assets=game.getAssets();
		// Continuous rendering keeps render running every frame; the exit dialog switches it off
		// when leaving.
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();
		// groupIndex is a static shared across screen instances, so it is reset here and a retried
		// level starts its count from zero.
		ZombieActor.groupIndex=0;
		loadSounds();
		loadTextures();
		createStage();
		// loadMap needs the stage and zombieSheet2 and creates the world and contact listener.
		// createPlayer needs those, and enemy creation needs the player and tiledMap, so these
		// calls must keep this order.
		loadMap();
		createPlayer();
		createEnemies();
		setupMapLayers();
	}

	/**
	 * Non-null after the first spawnCoffins call, which stops the coffins from being created again
	 * on later frames.
	 */
	Coffin coffin=null;
	private void spawnCoffins () {
		if (coffin==null) {
			// Restarts the tick count, so freedGoal in updateCaptives is measured from the moment
			// the coffins appear.
			timer = 0;

			for (Vector2 position : coffinPositions) {
				coffin = new Coffin(coffinName, world, position, coffinRegion, coffinOpenRegion, assets);
				coffin.setName(coffinName);
				coffins.add(coffin);
				stage.addActor(coffin);
			}
		}
		// Runs on every call, so coffin hits are processed each frame once groupIndex has reached
		// lives.
		updateCoffins();
	}
	private void createEnemies() {
		createChicoZombies();
		createChicaZombies();
	}




	/**
	 * Builds static Box2D bodies from each named map layer, plus polyline ground bodies; only the
	 * stops layer gets the true flag. initShapes must come before these calls and disposeShapes
	 * after them.
	 */
	private void setupMapLayers() {
		MapPhysics.initShapes();
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);


		// crear poligonos
		MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
		// limpiar el arreglo de recursos
		MapPhysics.disposeShapes();

	}




	/**
	 * Creates an Enemy and registers it both in zombies and on the stage, so it is drawn and also
	 * tracked for freeing and disposal.
	 */
	private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 spawnPosition, boolean turnedLeft, float limitLeft, float limitRight, String zombieType, TextureRegion[] textureRegion, boolean zombieActive, String zombieName, float zombieJump, int[] hitcounts, boolean flagRunning) {
		lastZombie =new Enemy(assets,stage,world,player, contactListener,spawnPosition,limitLeft, limitRight,zombieType,textureRegion, zombieActive,zombieJump,hitcounts, flagRunning,zombieName);
		lastZombie.setName(zombieName);
		zombies.add(lastZombie);
		stage.addActor(lastZombie);
	}



	/**
	 * Polled each frame. Once the collision listener reports a hurt player, the player is frozen
	 * and set dying, and a life is taken only after Player marks it dead.
	 */
	private void checkGameEnd() {
		if (contactListener.getPlayerHurt()) {

			player.setPaused(true);

			player.setDying(true);
			if (player.dead) {
				player.loseLife();
				// With no lives left, the static life count is restored for the next game and
				// GameOverScreen is shown; otherwise a fresh instance of this screen restarts the
				// level.
				if (player.getLives() == 0) {

					Player.lives = ZombieGame.initialLives;


					releaseMusic();

					// dispose sets ended, which makes render return right after this call.
					dispose();
					if (zombies.size() > 0) zombies.clear();
					game.setScreen(new GameOverScreen(game));
				} else {

					if (pumpkinMusic.isPlaying()) {
						pumpkinMusic.stop();
					}
					releaseMusic();

					dispose();
					if (zombies.size() > 0) zombies.clear();
					game.setScreen(new Level16Screen2(game));
				}
			}
		}
	}

	/**
	 * Must run before loadMap and createPlayer, which read the sheets loaded here. The regions are
	 * cut from fixed pixel rectangles of the zombie sheet.
	 */
	private void loadTextures() {
		zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
		zombieSheet2 = assets.get("gfx/ninja/spritesheet.png", Texture.class);
		zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		zombieSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		bundle = assets.get("location/bundle", I18NBundle.class);

		girlIdleRegion=new TextureRegion(zombieSheet,0,533,128,128);
		ninjaRegion=new TextureRegion(zombieSheet,0,533,256,128);

		boyIdleRegion=new TextureRegion(zombieSheet,0,405,128,128);
		boyRunRegion=new TextureRegion(zombieSheet,0,405,256,128);
		boyCrouchRegion=new TextureRegion(zombieSheet,0,661,128,128);
		girlCrouchRegion=new TextureRegion(zombieSheet,128,661,128,128);

	}

	private void createStage () {
		uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
		// Fixed 800 by 928 virtual size, stretched to fit the window.
		stage = new GameBackKeyStage(this,new StretchViewport(800.0f,928.0f));
	}

	private void createChicaZombies() {
		TextureRegion texture1;
		TextureRegion texture2;


		texture1 = new TextureRegion(zombieSheet, 0, 206, 1024, 71);
		texture2 = new TextureRegion(zombieSheet, 0, 277, 1024, 128);

		chicaFrames[0]=texture1;
		chicaFrames[1]=texture2;

		// Every object on the crearzombies layer is scanned, and each matching name spawns one
		// chica zombie. Map pixel coordinates get a small offset and are divided by pixelsPerUnit
		// to give world units; for example x = 100 becomes (100 + 14) / pixelsPerUnit. The same
		// vector is also kept as a coffin position.
		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiechica1")) {
				float X=(Float) object.getProperties().get("x")+14;
				float Y = (Float) object.getProperties().get("y")+5;
				X /= ZombieGame.pixelsPerUnit;
				Y /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(X, Y);
				// Patrol range runs from the spawn x to 2 units to its right.
				spawnZombie(world, player, contactListener, spawnPosition, false, X, X + 2.0f, "izquierda", chicaFrames, false, "chica", 1.5f, hitCounts, false);
				coffinPositions.add(spawnPosition);
			}
			if (object.getName().equals("zombiechica2")) {
				float X=((Float)object.getProperties().get("x"))+16;
				float Y = (Float)object.getProperties().get("y")+1;
				X/= ZombieGame.pixelsPerUnit;
				Y/= ZombieGame.pixelsPerUnit;
				spawnPosition=new Vector2(X,Y);
				// Patrol range is the 2 units to the left of the spawn x.
				spawnZombie(world,player,contactListener,spawnPosition,true,X-2.0f,X,"derecha",chicaFrames,false, "chica",-1.5f,hitCounts,false);
				coffinPositions.add(spawnPosition);

			}
			if (object.getName().equals("zombiechica3")) {
				float X=((Float)object.getProperties().get("x"))+16;
				float Y = (Float)object.getProperties().get("y")+1;
				X/= ZombieGame.pixelsPerUnit;
				Y/= ZombieGame.pixelsPerUnit;
				spawnPosition=new Vector2(X,Y);
				// Zero limits are passed for this spawn point.
				spawnZombie(world,player,contactListener,spawnPosition,true, 0, 0, "derecha",chicaFrames,false, "chica",1.5f,hitCounts,false);
				coffinPositions.add(spawnPosition);

			}
			if (object.getName().equals("zombiechica4")) {
				float X=((Float)object.getProperties().get("x"))+16;
				float Y = (Float)object.getProperties().get("y")+1;
				X/= ZombieGame.pixelsPerUnit;
				Y/= ZombieGame.pixelsPerUnit;
				spawnPosition=new Vector2(X,Y);
				spawnZombie(world,player,contactListener,spawnPosition,true, 0, 0, "derecha",chicaFrames,false, "chica",1.5f,hitCounts,false);
				coffinPositions.add(spawnPosition);

			}
		}
	}

	/**
	 * Fixed-step physics. Frame time is capped at 0.25 s and added to the accumulator, and the
	 * world advances by 1/60 s at most once per call. For example, a 0.05 s frame steps once and
	 * leaves about 0.0333 s for the next call.
	 */
	private void stepPhysics() {
		float dt=Gdx.graphics.getDeltaTime();
		accumulator+=Math.min(dt,0.25f);
		if (accumulator >=1 /60f){
			accumulator-=1 /60f;
			world.step(1 /60f,6,2);
		}
	}

	private void createPlayer() {
		Vector2 playerPos=null;
		player=null;
		TextureRegion idleWalk=new TextureRegion(zombieSheet2,0,0,768,64);
		TextureRegion walk=new TextureRegion(zombieSheet2,0,64,512,64);
		TextureRegion climb=new TextureRegion(zombieSheet2,0,128,512,64);
		TextureRegion jump=new TextureRegion(zombieSheet2,0,192,256,64);
		TextureRegion headFall=new TextureRegion(zombieSheet2,0,576,512,64);
		TextureRegion pang=new TextureRegion(zombieSheet2,0,256,64,64);


		// The boss and coffin regions are cut here too, so spawnBoss and spawnCoffins depend on
		// createPlayer having run.
		bossRegion=new TextureRegion(zombieSheet2,64,256,192,64);
		coffinRegion=new TextureRegion(zombieSheet2,0,448,64,64);
		coffinOpenRegion=new TextureRegion(zombieSheet2,0,512,64,64);

		playerFrames=new TextureRegion[7];
		playerFrames[0]=jump;
		playerFrames[1]=idleWalk;
		playerFrames[2]=walk;
		playerFrames[3]=climb;
		playerFrames[4]=pang;
		// Index 5 is not assigned here and stays null.
		playerFrames[6]=headFall;



		// The width and height constants double as the start position handed to Player.
		playerPos = new Vector2(playerWidth, playerHeight);

		player = new Player(world, contactListener, stage, playerFrames, playerPos, true,  controls, false, assets);
		stage.addActor(player);
	}




	private void loadMap() {
		// Built first because it needs the stage and zombieSheet2.
		controls=new com.elratec.halloweenzombie.control.Hud(stage,assets, levelName, com.elratec.halloweenzombie.control.Hud.loadScore(),zombieSheet2);
		mapLoader=new TmxMapLoader();
		tiledMap=mapLoader.load(mapPath);
		mapRenderer=new OrthogonalTiledMapRenderer(tiledMap);
		// Copies the stage camera matrix and scales it by pixelsPerUnit, so world units map to
		// pixels.
		projectionMatrix = new Matrix4(stage.getCamera().combined);


		projectionMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);
		debugRenderer = new Box2DDebugRenderer();
		// Static bodies are drawn red by the debug renderer.
		debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
		// Downward gravity of 10, with sleeping bodies allowed.
		world = new World(new Vector2(0, -10), true);
		contactListener = new CollisionListener();
		world.setContactListener(contactListener);

	}

	private void createChicoZombies() {


		TextureRegion img, img2;
		// Set here and shared by reference with all enemies, including the chica zombies created
		// afterwards.
		hitCounts[0]=15;
		hitCounts[1]=10;

		img=new TextureRegion(zombieSheet,0,0,1024,82);
		img2=new TextureRegion(zombieSheet,0,82,1024,124);
		chicoFrames[0]=img;
		chicoFrames[1]=img2;
		for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
			if (object.getName().equals("zombiechico1")) {
				float X=(Float) object.getProperties().get("x")+14;
				float Y = (Float) object.getProperties().get("y")+5;
				X /= ZombieGame.pixelsPerUnit;
				Y /= ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(X, Y);
				spawnZombie(world, player, contactListener, spawnPosition, false, X - 2.1f, X, "izquierda", chicoFrames, false, "chico", -1.5f, hitCounts, false);

				coffinPositions.add(spawnPosition);
			}
			if (object.getName().equals("zombiechico2")) {
				float X=((Float)object.getProperties().get("x"))+16;
				float Y = (Float)object.getProperties().get("y")+16;
				X/= ZombieGame.pixelsPerUnit;
				Y/= ZombieGame.pixelsPerUnit;
				spawnPosition=new Vector2(X,Y);
				spawnZombie(world,player,contactListener,spawnPosition,true,X,X+2.1f,"derecha",chicoFrames,false, "chico",1.5f,hitCounts,false);

				coffinPositions.add(spawnPosition);
			}
		}
	}
	/**
	 * Wraps bodies that leave the playfield. A body falling below y 1.4 is put back at y 8.5
	 * moving down, and an x outside 0 to 8 wraps to the opposite edge; for example x = 8.2 becomes
	 * 0.
	 */
	private void keepPlayerInBounds() {
		Vector2 vel=Vector2.Zero;

		//ABAJO
		if (player.getBodyY() <1.4f){
			Vector2 pos=player.getBody().getPosition();

			pos.y=8.5f;


			player.getBody().setTransform(pos.x,pos.y,0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,-0.6f);
		}


		//LEFT
		if (player.getBodyX() <0){
			Vector2 pos=player.getBody().getPosition();
			pos.x=8.0f;
			player.getBody().setTransform(pos.x,pos.y,0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,player.getBody().getLinearVelocity().y);
		}

		//RIGHT
		if (player.getBodyX() >8.0f){
			Vector2 pos=player.getBody().getPosition();
			pos.x=0.0f;
			player.getBody().setTransform(pos.x,pos.y,0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,player.getBody().getLinearVelocity().y);
		}

		Vector2 pos;
		// Because of the break, only the first enemy found below the floor is moved per frame;
		// others follow on later frames.
		for (Enemy zombi:zombies) {
			pos = zombi.getBody().getPosition();

			if (pos.y <1.4f) {
				pos.y=8.5f;
				zombi.getBody().setTransform(pos.x,pos.y,0);
				zombi.getBody().setLinearVelocity(zombi.getBody().getLinearVelocity().x,-1.5f);
				break;
			}
		}
	}

	/**
	 * Each missing asset is queued and loaded synchronously, so the get calls below find all four.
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
		levelMusic.setLooping(true);
		pumpkinMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
		pumpkinMusic.setLooping(true);

	}

	private void spawnBoss() {

		// The boss appears once timer passes spawnScore, while groupIndex differs from lives and
		// no boss is on the stage. Its start x is a tenth of widthUnit.
		if (!bossSpawned && timer>spawnScore && ZombieActor.groupIndex !=lives && !(stage.getActors().contains(boss,true))) {
			Vector2 bossPos = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
			boss = new Boss(world, contactListener, bossPos, bossRegion, assets, player);
			stage.addActor(boss);
			bossSpawned = true;
			pumpkinMusic.play();


		}
	}

	/**
	 * Freed zombies that have revived and are not finished become free-moving enemies at their
	 * body position; every other one gets finished cleared. Replaced actors are collected and
	 * removed after the loop, so freedZombies is not modified while being iterated.
	 */
	public void releaseFreedZombies () {
		LinkedList<ZombieActor> toDestroy=new LinkedList<ZombieActor>();

			for (ZombieActor actor : freedZombies) {

				if (actor.revived && !actor.finished) {

					Vector2 position = actor.getBody().getPosition();
					actor.removeBody();
					actor.remove();
					// Any name other than chica is treated as a chico.
					if (actor.getName().compareTo("chica") != 0) {
						lastKind = "chico";

						lastZombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", chicoFrames, true,1,hitCounts, false,lastKind);
						lastZombie.setName("chico");
					} else {
						lastKind = "chica";
						lastZombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", chicaFrames, true,0,hitCounts, true,lastKind);
						lastZombie.setName("chica");
					}

					zombies.add(lastZombie);
					stage.addActor(lastZombie);
					toDestroy.add(actor);
				} else {
					actor.finished = false;
				}
			}
		freedZombies.removeAll(toDestroy);

	}

	/**
	 * All input is ignored while the player is hurt.
	 */
	public void handleInput(){
		if (!contactListener.getPlayerHurt()) {
			if (controls.isRightHeld())
				player.moveRight();

			if (controls.isLeftHeld())
				player.moveLeft();

			if (controls.isJumpPressed())
				player.jump();

			if (controls.isJumpAltPressed() && !player.shooting) {
				// Clearing the flag makes each press fire one shot, and no new shot starts while
				// one is in progress.
				controls.clearJumpAltPressed();
				player.shoot();
				shotSound.play();
			}
		}
	}

	/**
	 * Tears down the map, bodies, actors, stage, skin, debug renderer and world, then sets ended
	 * so render stops. On Android the Hud score is also submitted.
	 */
	@Override
	public void dispose() {
		super.dispose();

		mapLoader=null;
		if (tiledMap!=null)tiledMap.dispose();
		if (mapRenderer!=null)mapRenderer.dispose();
		if (player!=null)player.destroyBody();
		if (boss!=null)
		boss.removeBody();
		for(Enemy zombi:zombies){
			zombi.destroyBody();
		}
		for(Coffin coffinItem:coffins){
			coffinItem.destroy();
		}

		if(effect!=null)effect.destroy();

		// Removal actions are only queued here; stage.dispose follows.
		for (Actor a : stage.getActors()) {
			a.addAction(Actions.removeActor());
		}
		stage.dispose();
		uiSkin.dispose();
		debugRenderer.dispose();
		world.dispose();
		ended = true;

		switch (Gdx.app.getType()){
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

	/**
	 * Removes at most one freed zombie per frame: the first one flagged for removal that was also
	 * hit by a pang. When groupIndex equals lives, the boss and its music go, and coffins are
	 * spawned or updated. The level then advances once timer exceeds freedGoal or lives coffins
	 * have been opened.
	 */
	public void updateCaptives() {
		ZombieActor captive=null;
		for (ZombieActor c : freedZombies) {

			if (c.pendingRemoval) {
				c.destroy();

				c.finished = true;
				if (c.hitByPang) {
					c.removeBody();
					c.addAction(Actions.removeActor());
					captive=c;

					break;
				}
			}
		}

		if (captive!=null)
			freedZombies.remove(captive);

		if (ZombieActor.groupIndex== lives) {

			if (boss!=null){
				boss.removeBody();
				boss.addAction(Actions.removeActor());
				boss=null;
				if (pumpkinMusic.isPlaying())pumpkinMusic.stop();
			};
			spawnCoffins();
			if ((timer>freedGoal ||coffinsOpened==lives) && !quitting) {

				if (pumpkinMusic.isPlaying())pumpkinMusic.stop();
				if (levelMusic.isPlaying())levelMusic.stop();

				dispose();
				if (zombies.size()>0)zombies.clear();
				game.setScreen(new LoadingScreen(game, nextLevel));
			}


		}

	}
	/**
	 * A hit coffin is launched and marked caught on each call. When it reports dead it is removed
	 * and counted, at most one per call because of the break.
	 */
	public void updateCoffins() {
		Coffin captive=null;
		for (Coffin c : coffins) {

			if (c.hit) {
				c.launch();
				c.caught = true;
				if (c.dead) {
					c.destroy();
					c.addAction(Actions.removeActor());
					captive=c;
					coffinsOpened+=1;

					break;
				}
			}
		}

		if (captive!=null)
			coffins.remove(captive);



	}


	@Override
	public void pause() {
		super.pause();
	}
	/**
	 * Turns the first disabled enemy into a ZombieActor of the same kind at its position, then
	 * clears disabled on all remaining enemies. The break right after removing from zombies ends
	 * the loop before the iterator is used again, which would otherwise throw
	 * ConcurrentModificationException.
	 */
	public void freeCaptive(){
		for (Enemy enemy:zombies) {
			if (enemy.disabled) {
				Vector2 pos = enemy.getBody().getPosition();
				enemy.destroyBody();
				enemy.addAction(Actions.removeActor());
				if (enemy.getName().compareTo("chica") != 0) {
					freedZombie = new ZombieActor(world, contactListener, pos, boyIdleRegion, boyRunRegion, boyCrouchRegion, assets, 6, 1.5f);
					freedZombie.setName("chico");
				} else {
					freedZombie = new ZombieActor(world, contactListener, pos, girlIdleRegion, ninjaRegion, girlCrouchRegion, assets, 6, 1.5f);
					freedZombie.setName("chica");
				}
				freedZombies.add(freedZombie);
				stage.addActor(freedZombie);
				if (enemy!=null)
					zombies.remove(enemy);

				for (Enemy b : zombies) {
					b.disabled = false;
				}
				break;
			}
		}

	}
	/**
	 * Order matters: checkGameEnd and updateCaptives may dispose the screen, and the ended checks
	 * stop later steps from touching the disposed world and stage.
	 */
	@Override
	public void render(float delta) {
		super.render(delta);
		timer++;
		handleInput();
		stepPhysics();
		stage.act();
		// render the level map
		mapRenderer.setView((OrthographicCamera) stage.getCamera());
		mapRenderer.render();
		stage.draw();

		checkGameEnd();
		if (ended) return;
		// make sure the player can't get outside the map
		keepPlayerInBounds();
		if (!player.isDying()) {
			freeCaptive();
			updateCaptives();
			if (ended) return;
			releaseFreedZombies();
			spawnBoss();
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
		// The stage receives input, and the back key is caught rather than handled by the system.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		levelMusic.play();
	}

}
