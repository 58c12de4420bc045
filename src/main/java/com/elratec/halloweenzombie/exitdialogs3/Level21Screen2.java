package com.elratec.halloweenzombie.exitdialogs3;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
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
 * Este nivel tiene los siguientes personajes: jugador, chico, chica, tornillos,
 * ninja y los ataúdes.
 */
public class Level21Screen2 extends BaseScreen {

	private TextureRegion chicaFrames[] = new TextureRegion[2],
			tornillosFrames[] = new TextureRegion[2], coffinRegion,
			coffinOpenRegion;
	private TextureRegion chicaWideRegion, tornillosWideRegion,
			chicaWideRegion2, chicaHitRegion, tornillosHitRegion;
	private TextureRegion chicaRegion, chicoRegion, chicoWideRegion;
	private int[] tornillosHits = new int[2];
	private final AssetManager assets;
	Music levelMusic;
	private Music calabazaMusic;
	private Sound shotSound;
	Skin uiSkin;
	I18NBundle bundle;
	private ZombieActor releasedEnemy;
	private Texture spriteSheet, spriteSheet2, ninjaTexture;
	public Stage stage;
	private TmxMapLoader mapLoader;
	private TiledMap tiledMap;
	private OrthogonalTiledMapRenderer mapRenderer;
	private LinkedList<Enemy> spawns = new LinkedList<Enemy>();
	private LinkedList<ZombieActor> enemies = new LinkedList<ZombieActor>();
	private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
	private World world;
	private Box2DDebugRenderer debugRenderer;
	private Matrix4 cameraMatrix;
	private Vector2 spawnPosition;
	private TextureRegion ninjaRegion;
	private TextureRegion[] playerFrames;
	public Boss ninja = null;
	private Enemy lastSpawn;
	private CollisionListener contactListener;
	public Player player;
	private com.elratec.halloweenzombie.actor.Hud hud;
	/** Controladores para teléfonos/tablets */
	private com.elratec.halloweenzombie.control.Hud controls;
	private boolean levelEnded = false;
	/** Tiempo acumulado para el paso fijo de la simulación física */
	private float stepAccumulator = 0;
	/** Frames de los enemigos tipo chico */
	private TextureRegion chicoFrames[] = new TextureRegion[2],
			tornillosRegion;
	private int[] chicoHits = new int[2];
	boolean exitDialogOpen = false;
	/** Valor del contador compartido que habilita los ataúdes */
	private final int winCount;
	/** Indica si ya apareció el ninja y sonó la música especial */
	private boolean ninjaSpawned = false;
	/** Frames que deben pasar para que aparezca el ninja */
	private final int ninjaDelay;
	private final float enemyMaxSpeed;
	private final float enemyInterval;
	private final float playerStartX;
	private final float playerStartY;
	private final String levelName, mapPath, nextLevelName;
	private final String coffinName;
	private final int maxTicks;
	private int ticks = 0;
	private int hitCount = 0;
	private Coffin activeCoffin = null;
	private String lastSpawnName = "";
	private ZombieGame zombieGame;

	public Level21Screen2(ZombieGame g) {

		super(g);

		// Six, the same as the number of createSpawn calls in createSpawns.
		winCount = 6;
		// Counted in rendered frames, since ticks grows once per render: 3450 frames is about 57.5
		// s at 60 fps.
		ninjaDelay = 3450;
		enemyMaxSpeed = 6f;
		enemyInterval = 1.5f;
		playerStartX = 0.7f;
		playerStartY = 1.7f;
		levelName = "21 1-2";
		mapPath = "gfx/tmx/level21/level21_1.tmx";
		nextLevelName = "level21_2";
		coffinName = "ataud";
		maxTicks = 1500;
		zombieGame = g;
		assets = game.getAssets();
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();
		// The shared counter is static, so it is reset here. A restarted level (checkLevelEnd
		// builds a new instance) therefore starts counting from zero.
		ZombieActor.groupIndex = 0;
		// Order matters. Textures must exist before the player and spawns use them. The stage must
		// exist before createWorld, whose Hud and camera matrix use it. The world, listener and
		// controls must exist before createPlayer, and the player before createSpawns.
		loadSounds();
		loadTextures();
		createStage();
		createWorld();
		createPlayer();
		createSpawns();
		placeObjects();
	}
	
	/** Crea los ataúdes en los puntos de aparición de los enemigos. */
	private void spawnCoffins() {
		// The activeCoffin check means coffins are created only once, one per spawn point. Later
		// calls only run updateCoffins.
		if (activeCoffin == null) {
			// Resetting ticks here restarts the count that maxTicks is compared against in
			// updateEnemies.
			ticks = 0;
			for (Vector2 v : spawnPoints) {
				activeCoffin = new Coffin(coffinName, world, v, coffinRegion,
						coffinOpenRegion, assets);
				activeCoffin.setName(coffinName);
				coffins.add(activeCoffin);
				stage.addActor(activeCoffin);
			}
		}
		updateCoffins();
	}
	
	/**
	 * Los únicos frames para los enemigos que se usan son dos, cada uno ocupa
	 * todo el ancho del sprite sheet*/
	private void createSpawns() {
		chicoHits[0] = 15;
		chicoHits[1] = 10;
		final TextureRegion chico0 = new TextureRegion(spriteSheet, 0, 0, 1024,
				82);
		// The strips are stacked vertically, each 1024 wide: 0+82 = 82, 82+124 = 206, 206+71 =
		// 277, 277+128 = 405. The next row, 405, is where chicoRegion starts in loadTextures.
		final TextureRegion chico1 = new TextureRegion(spriteSheet, 0, 82,
				1024, 124);
		chicoFrames[0] = chico0;
		chicoFrames[1] = chico1;
		spawnPosition = new Vector2(2.4f, 2.88f);
		createSpawn(world, player, contactListener, spawnPosition, false,
				0.7f, 2.4f, "izquierda",
				chicoFrames, false, "chico", enemyInterval, chicoHits, false);
		spawnPoints.add(spawnPosition);
		spawnPosition = new Vector2(5.6f, 2.88f);
		createSpawn(world, player, contactListener, spawnPosition, true,
				5.6f, 7.3f, "derecha",
				chicoFrames, false, "chico", enemyInterval, chicoHits, false);
		spawnPoints.add(spawnPosition);
		final TextureRegion chica0 = new TextureRegion(spriteSheet, 0, 206,
				1024, 71);
		final TextureRegion chica1 = new TextureRegion(spriteSheet, 0, 277,
				1024, 128);
		chicaFrames[0] = chica0;
		chicaFrames[1] = chica1;
		spawnPosition = new Vector2(1.46f, 5.49f);
		createSpawn(world, player, contactListener, spawnPosition, false, 0, 0f,
				"izquierda", chicaFrames, false, "chica", enemyInterval,
				chicoHits, true);
		// The point recorded for this spawn's coffin uses x = 3, not the 1.46 the enemy was
		// created with. The field is set after createSpawn has run.
		spawnPosition.x = 3;
		spawnPoints.add(spawnPosition);
		spawnPosition = new Vector2(6.6f, 5.49f);
		// Right-hand spawns receive the interval negated as their movementSpeed.
		createSpawn(world, player, contactListener, spawnPosition, false, 0, 0f,
				"derecha", chicaFrames, false, "chica", -enemyInterval,
				chicoHits, true);
		// Likewise, this coffin point uses x = 5 instead of 6.6.
		spawnPosition.x = 5;
		spawnPoints.add(spawnPosition);
		tornillosHits[0] = 6;
		tornillosHits[1] = 12;
		final TextureRegion expl0 = new TextureRegion(spriteSheet2, 0, 0, 1024,
				171);
		final TextureRegion expl1 = new TextureRegion(spriteSheet2, 0, 171,
				1024, 85);
		tornillosFrames[0] = expl0;
		tornillosFrames[1] = expl1;
		spawnPosition = new Vector2(1.9f, 6.76f);
		createSpawn(world, player, contactListener, spawnPosition, false,
				0, 0f, "izquierda", tornillosFrames,
				false, "tornillos", enemyInterval, tornillosHits, false);
		spawnPoints.add(spawnPosition);
		spawnPosition = new Vector2(6.1f, 6.76f);
		createSpawn(world, player, contactListener, spawnPosition, true,
				0, 0f, "derecha", tornillosFrames, false,
				"tornillos", -enemyInterval, tornillosHits, false);
		spawnPoints.add(spawnPosition);
	}
	
	
	/** Crea las superficies sobre las que el ninja se mueve, cada muro, techo,
	 * puerta y suelo en el nivel. */
	private void placeObjects() {
		// Shapes are initialised before the bodies are built and released after them. This needs
		// the world and tiledMap from createWorld.
		MapPhysics.initShapes();
		MapPhysics.createRectangleBodies(
				world,
				tiledMap,
				ZombieGame.groundTag,
				ZombieGame.groundTag,
				false);
		MapPhysics.createRectangleBodies(
				world,
				tiledMap,
				ZombieGame.leftWallTag,
				ZombieGame.leftWallTag,
				false);
		MapPhysics.createRectangleBodies(
				world,
				tiledMap,
				ZombieGame.ceilingTag,
				ZombieGame.ceilingTag,
				false);
		MapPhysics.createRectangleBodies(
				world,
				tiledMap,
				ZombieGame.platformsTag,
				ZombieGame.platformsTag,
				false);
		MapPhysics.createRectangleBodies(
				world,
				tiledMap,
				ZombieGame.rightWallTag,
				ZombieGame.rightWallTag,
				false);
		// Only the door and exit layers pass true as the last argument.
		MapPhysics.createRectangleBodies(
				world,
				tiledMap,
				ZombieGame.stopsTag,
				ZombieGame.stopsTag,
				true);
		MapPhysics.createRectangleBodies(
				world,
				tiledMap,
				ZombieGame.leftColumnTag,
				ZombieGame.leftColumnTag,
				false);
		MapPhysics.createRectangleBodies(
				world,
				tiledMap,
				ZombieGame.rightColumnTag,
				ZombieGame.rightColumnTag,
				false);
		MapPhysics.createRectangleBodies(
				world,
				tiledMap,
				ZombieGame.columnTopStopTag,
				ZombieGame.columnTopStopTag,
				false);
		MapPhysics.createRectangleBodies(
				world,
				tiledMap,
				ZombieGame.movingPlatformStopsTag,
				ZombieGame.movingPlatformStopsTag,
				true);
		MapPhysics.createPolylineBodies(
				world,
				tiledMap,
				ZombieGame.spikesTag,
				ZombieGame.spikesTag,
				false);
		MapPhysics.disposeShapes();
	}
	
	/** Crea un enemigo y lo agrega al escenario. */
	private void createSpawn(World w, Player p, CollisionListener c,
			Vector2 spawnPosition, boolean shouldFlip, float rangeStart, float rangeEnd,
			String direction, TextureRegion[] frames, boolean shouldRotate,
			String name, float movementSpeed, int[] hits, boolean onePiece) {
		lastSpawn = new Enemy(assets, stage, w, p, c, spawnPosition, rangeStart,
				rangeEnd, direction, frames, shouldRotate, movementSpeed, hits, onePiece, name);
		lastSpawn.setName(name);
		spawns.add(lastSpawn);
		stage.addActor(lastSpawn);
	}
	
	
	/** Si un enemigo alcanza al jugador significa que este ha muerto y entonces
	 * tendrá que reiniciar el nivel si le quedan vidas o ir a la pantalla de
	 * fin de juego si no le queda ninguna. */
	private void checkLevelEnd() {
		if (contactListener.getPlayerHurt()) {
			player.setPaused(true);
			player.setDying(true);
			// While hurt, the player is flagged dead and dying on every frame. A life is lost only
			// once the death animation reports it has finished.
			if (player.dead) {
				
				player.loseLife();
				if (player.getLives() == 0) {
					// The player's lives count is put back to the game default before leaving
					// for the game-over screen.
					Player.lives = ZombieGame.initialLives;
					levelEnded = true;
					stopLevelMusic();
					dispose();
					if (spawns.size() > 0)
						spawns.clear();
					game.setScreen(new GameOverScreen(game));
					// The return keeps the game-over path from falling through to the restart
					// below.
					return;
				}
				if (calabazaMusic.isPlaying())
					calabazaMusic.stop();
				levelEnded = true;
				stopLevelMusic();
				dispose();
				if (spawns.size() > 0)
					spawns.clear();
				// A restart builds a fresh screen, reloading the map, world and actors from
				// scratch.
				game.setScreen(new Level21Screen2(game)); 
			}
		}
	}
	
	/** Carga las texturas y los textos del nivel, y guarda cada frame de los
	 * actores en un TextureRegion para simplificar el trabajo al renderizar. */
	private void loadTextures() {
		//Todas las texturas de personajes se encuentran en los sprite sheets
		spriteSheet = assets.get("gfx/zombisprite/spritesheet.png",
				Texture.class);
		spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png",
				Texture.class);
		ninjaTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);
		spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		ninjaTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		bundle = assets.get("location/bundle", I18NBundle.class);
		chicaRegion = new TextureRegion(spriteSheet, 0, 533, 128, 128);
		chicaWideRegion2 = new TextureRegion(spriteSheet, 0, 533, 256, 128);
		chicoRegion = new TextureRegion(spriteSheet, 0, 405, 128, 128);
		chicoWideRegion = new TextureRegion(spriteSheet, 0, 405, 256, 128);
		tornillosRegion = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
		tornillosWideRegion = new TextureRegion(spriteSheet2, 0, 640, 256, 128);
		chicaWideRegion = new TextureRegion(spriteSheet, 0, 661, 128, 128);
		chicaHitRegion = new TextureRegion(spriteSheet, 128, 661, 128, 128);
		tornillosHitRegion = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
	}
	
	/** Este escenario contiene al diseño del nivel y a los personajes, se
	 * ajusta mediante un StretchViewport para que el juego sea visible en
	 * cualquier tipo de pantalla. */
	private void createStage() {
		uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
		final float screenWidth = 800f;
		final float screenHeight = 928f;
		// The virtual size is 800 x 928, stretched to any screen size.
		stage = new GameStage(this, new StretchViewport(screenWidth,
				screenHeight));
	}
	
	/** Realiza los cálculos de la simulación física en intervalos constantes
	 * de tiempo, para que no varíe según los ciclos del dispositivo. */
	private void stepPhysics() {
		float frameTime = Gdx.graphics.getDeltaTime();
		float maxFPS = 60;
		// Frame time is capped at 0.25 s so that a long stall adds a bounded amount to the
		// accumulator.
		stepAccumulator += Math.min(frameTime, 0.25f);
		// Fixed steps of 1/60 s run until the accumulated time is used up, and leftover time
		// carries over.
		while (stepAccumulator >= 1 / maxFPS) {
			stepAccumulator -= 1 / maxFPS;
			world.step(1 / maxFPS, 6, 2);
		}
	}
	
	/** El jugador también tiene asignadas las frames necesarias para cada
	 * vista. */
	private void createPlayer() {
		player = null;
		// Crear al actor y sus frames correspondientes
		final TextureRegion shurikenThrow = new TextureRegion(ninjaTexture,
				0, 0, 768, 64);
		final TextureRegion shurikenReady0 = new TextureRegion(ninjaTexture,
				0, 64, 512, 64);
		final TextureRegion shurikenReady1 = new TextureRegion(ninjaTexture,
				0, 128, 512, 64);
		final TextureRegion forward = new TextureRegion(ninjaTexture, 0, 192,
				256, 64);
		final TextureRegion resting = new TextureRegion(ninjaTexture, 0, 576,
				512, 64);
		final TextureRegion wideFiringRegion = new TextureRegion(ninjaTexture,
				0, 256, 64, 64);
		ninjaRegion = new TextureRegion(
				ninjaTexture, 64, 256, 192, 64);
		// The coffin regions come from the ninja texture. They must be built before spawnCoffins
		// can run.
		coffinRegion = new TextureRegion(ninjaTexture, 0, 448, 64, 64);
		coffinOpenRegion = new TextureRegion(ninjaTexture, 0, 512, 64, 64);

		// Cada textura añadida se representa con una posición
		playerFrames = new TextureRegion[7];
		playerFrames[0] = forward;
		playerFrames[1] = shurikenThrow;
		playerFrames[2] = shurikenReady0;
		playerFrames[3] = shurikenReady1;
		playerFrames[4] = wideFiringRegion;
		playerFrames[6] = resting;

		// Posición inicial del jugador
		final Vector2 playerPosition = new Vector2(playerStartX, playerStartY);
		player = new Player(world, contactListener, stage, playerFrames,
				playerPosition, true, controls, false, assets);
		stage.addActor(player);
	}
	
	/** Crea los controles, el tile map, el mundo, el render del tile map, el
	 * de debug del mundo y el escucha de contacto. */
	private void createWorld() {
		//Crear la interfaz con opciones de movimiento
		controls = new com.elratec.halloweenzombie.control.Hud(stage,
				assets, levelName, com.elratec.halloweenzombie.control.Hud.loadScore(),
				ninjaTexture);
		mapLoader = new TmxMapLoader();
		tiledMap = mapLoader.load(mapPath);
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
		cameraMatrix = new Matrix4(stage.getCamera().combined);
		// The camera matrix is a copy taken at creation, scaled by pixelsPerUnit so that world
		// units map to pixels.
		cameraMatrix.scale(ZombieGame.pixelsPerUnit,
				ZombieGame.pixelsPerUnit, 1.0f);
		debugRenderer = new Box2DDebugRenderer();
		debugRenderer.SHAPE_STATIC.set(1, 0f, 0, 1);
		// Gravity is -10 on y, and bodies are allowed to sleep.
		world = new World(new Vector2(0, -10), true);
		contactListener = new CollisionListener();
		world.setContactListener(contactListener);
	}

	/** Verifica la posición de los cuerpos físicos del jugador y enemigos y si
	 * alguno sale de los límites lo reposiciona. Ya que en algunos movimientos
	 * los cuerpos salen de la pantalla se reposicionan manualmente, una vez
	 * salen del lado derecho se aparecen por el izquierdo y vice versa.*/
	private void keepBodiesInBounds() {
		Vector2 origin = Vector2.Zero;
		// Below y = 1.4 the player is moved to the top (8.5) with a small downward speed. x wraps
		// between 0 and 8.
		if (player.getBodyY() < 1.4f) {
			Vector2 pos = player.getBody().getPosition();
			pos.y = 8.5f;
			player.getBody().setTransform(pos.x, pos.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,
					-0.6f);
		}
		if (player.getBodyX() < 0) {
			Vector2 pos = player.getBody().getPosition();
			pos.x = 8.0f;
			player.getBody().setTransform(pos.x, pos.y, 0);
			player.getBody().setLinearVelocity(
					player.getBody().getLinearVelocity().x,
					player.getBody().getLinearVelocity().y);
		}
		if (player.getBodyX() > 8.0f) {
			Vector2 pos = player.getBody().getPosition();
			pos.x = 0f;
			player.getBody().setTransform(pos.x, pos.y, 0);
			player.getBody().setLinearVelocity(
					player.getBody().getLinearVelocity().x,
					player.getBody().getLinearVelocity().y);
		}
		Iterator<Enemy> itSpawns = spawns.iterator();
		while (itSpawns.hasNext()) {
			Enemy s = itSpawns.next();
			Vector2 pos = s.getBody().getPosition();
			// Only the first enemy found below the floor limit is moved on each frame; the others
			// wait for later frames.
			if (pos.y < 1.4f) {
				pos.y = 8.5f;
				s.getBody().setTransform(pos.x, pos.y, 0);
				s.getBody().setLinearVelocity(
						s.getBody().getLinearVelocity().x, -1.5f);
				break;
			}
		}
	}

	/** Carga los sonidos del héroe y de los enemigos. */
	private void loadSounds() {
		// Each asset is loaded synchronously, and only if the manager does not already hold it.
		// This lets a restarted level reuse what is still loaded.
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
		calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
		calabazaMusic.setLooping(true);
	}

	/** Después de cierto tiempo aparece el ninja y suena la música especial. */
	private void spawnNinja() {
		// The ninja appears at most once per screen instance. It does not appear once the counter
		// has already reached winCount.
		if (ninjaSpawned) {
			return;
		}
		if (ticks > ninjaDelay
				&& ZombieActor.groupIndex != winCount) {
			// contains with identity set compares by reference, not equals.
			if (!this.stage.getActors().contains(ninja, true)) {
				float initialWidth = ZombieGame.widthUnit
						/ 10f;
				Vector2 spawn = new Vector2(initialWidth, 7.8f);
				ninja = new Boss(
						world,
						contactListener,
						spawn,
						ninjaRegion,
						assets,
						player);
				stage.addActor(ninja);
				ninjaSpawned = true;
				calabazaMusic.play();
			}
		}
	}

	/** Descarga la música especial y detiene la música del nivel. */
	final void stopLevelMusic() {
		// The special music asset is unloaded here. A later instance reloads it in loadSounds
		// because isLoaded is checked there.
		assets.unload("sounds/music/calabaza.ogg");
		if (levelMusic.isPlaying())
			levelMusic.stop();
		if (calabazaMusic.isPlaying())
			calabazaMusic.stop();
	}
	
	/** El efecto de estar manteniendo sostenidos los controles en la interfaz
	 * se marca en el héroe. */
	public void handleControls() {
		// Controls are ignored while the player is hurt.
		if (contactListener.getPlayerHurt())
			return;
		if (controls.isRightHeld()) {
			player.moveRight();
		}
		if (controls.isLeftHeld()) {
			player.moveLeft();
		}
		if (controls.isJumpPressed()) {
			player.jump();
		}
		// The alternate press is cleared only when a shot is actually taken. A press made while
		// shooting is kept until the current shot ends.
		if (controls.isJumpAltPressed() && !player.shooting) {
			controls.clearJumpAltPressed();
			// Disparo por parte del jugador
			player.shoot();
			shotSound.play();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		mapLoader = null;
		if (tiledMap != null)
			tiledMap.dispose();
		if (mapRenderer != null)
			mapRenderer.dispose();
		if (player != null)
			player.destroyBody();
		if (ninja != null)
			ninja.removeBody();
		for (Enemy s : spawns) {
			s.destroyBody();
		}
		for (Coffin c : coffins) {
			c.destroy();
		}
		if (hud != null)
			hud.destroy();
		if (world != null)
			world.dispose();
		if (debugRenderer != null)
			debugRenderer.dispose();
		if (uiSkin != null)
			uiSkin.dispose();
		// A removal action is queued on each actor, and stage.dispose below then clears the
		// stage.
		for (Actor actor : stage.getActors()) {
			actor.addAction(Actions.removeActor());
		}
		stage.dispose();
		// En Android se envía la puntuación al servicio del juego
		switch (Gdx.app.getType()) {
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
	
	/** Elimina el primer zombie marcado para quitarse. Cuando el contador
	 * compartido llega a winCount se quita al ninja, se crean los ataúdes y,
	 * pasado cierto tiempo o rotos todos, se pasa al siguiente nivel. */
	public void updateEnemies() {
		Iterator<ZombieActor> itEnemies = enemies.iterator();
		ZombieActor r = null;
		while (itEnemies.hasNext()) {
			ZombieActor e = itEnemies.next();
			// At most one enemy hit by the pang is removed per frame. Other marked enemies are
			// still destroyed and flagged finished each frame.
			if (!e.pendingRemoval) {
				continue;
			}
			e.destroy();
			e.finished = true;
			if (e.hitByPang) {
				e.removeBody();
				e.addAction(Actions.removeActor());
				r = e;
				break;
			}
		}
		if (r != null)
			enemies.remove(r);
		if (ZombieActor.groupIndex == winCount) {
			// The ninja is removed once and set to null, so this block runs only on the first
			// frame the counter matches.
			if (ninja != null) {
				ninja.removeBody();
				ninja.addAction(Actions.removeActor());
				ninja = null;
				if (calabazaMusic.isPlaying())
					calabazaMusic.stop();
			}
			spawnCoffins();
			// Cambiar automáticamente al siguiente nivel
			if (ticks > maxTicks || hitCount == winCount) {
				if (!exitDialogOpen) {
					if (calabazaMusic.isPlaying())
						calabazaMusic.stop();
					if (levelMusic.isPlaying())
						levelMusic.stop();
					levelEnded = true;
					dispose();
					if (spawns.size() > 0)
						spawns.clear();
					game.setScreen(new LoadingScreen(game, nextLevelName));
				}
			}
		}
	}
	
	@Override
	public void render(float delta) {
		super.render(delta);
		// ticks drives both ninjaDelay and maxTicks, so their real-time length depends on the
		// frame rate.
		ticks++;
		handleControls();
		// Physics steps before the stage acts and draws, so actors read body positions after the
		// step.
		stepPhysics();
		stage.act();
		mapRenderer.setView((OrthographicCamera) stage.getCamera());
		mapRenderer.render();
		stage.draw();
		checkLevelEnd();
		if (levelEnded)
			return;
		keepBodiesInBounds();
		// Spawning, removal and level-change logic pause while the player is dead.
		if (!player.isDying()) {
			releaseSpawn();
			updateEnemies();
			if (levelEnded)
				return;
			respawnEnemies();
			spawnNinja();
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
	
	/** Cuando un enemigo queda marcado se elimina y en su lugar se libera un
	 * ZombieActor del mismo tipo en su posición. */
	public void releaseSpawn() {
		Iterator<Enemy> itSpawns;
		itSpawns = spawns.iterator();
		Enemy n = null;
		while (itSpawns.hasNext()) {
			Enemy e0 = itSpawns.next();
			if (e0.disabled) {
				Vector2 pos = e0.getBody().getPosition();
				n = e0;
				n.destroyBody();
				n.addAction(Actions.removeActor());
				if (e0.getName().compareTo("chica") == 0) {
					releasedEnemy = new ZombieActor(
							world,
							contactListener,
							pos,
							chicaRegion,
							chicaWideRegion2,
							chicaHitRegion,
							assets,
							enemyMaxSpeed,
							enemyInterval);
					releasedEnemy.setName("chica");
				} else if (e0.getName().compareTo("chico") == 0) {
					releasedEnemy = new ZombieActor(
							world,
							contactListener,
							pos,
							chicoRegion,
							chicoWideRegion,
							chicaWideRegion,
							assets,
							enemyMaxSpeed,
							enemyInterval);
					releasedEnemy.setName("chico");
				} else if (e0.getName().compareTo("tornillos") == 0) {
					releasedEnemy = new ZombieActor(
							world,
							contactListener,
							pos,
							tornillosRegion,
							tornillosWideRegion,
							tornillosHitRegion,
							assets,
							enemyMaxSpeed,
							enemyInterval);
					releasedEnemy.setName("tornillos");
				}
				enemies.add(releasedEnemy);
				stage.addActor(releasedEnemy);
				if (n != null)
					spawns.remove(n);
				// Removing from spawns invalidates the old iterator, so a new one is taken. Every
				// remaining spawn's disabled flag is then cleared, so at most one spawn is
				// released per frame and other flags raised in the same frame are dropped.
				itSpawns = spawns.iterator();
				while (itSpawns.hasNext()) {
					itSpawns.next().disabled = false;
				}
				break;
			}
		}
	}

	@Override
	public void show() {
		super.show();
		Gdx.input.setInputProcessor(stage);
		// Catching Back lets the key reach GameStage.keyDown, which opens the exit dialog.
		Gdx.input.setCatchBackKey(true);
		levelMusic.play();
	}

	/** Quita el primer ataúd marcado que ya esté roto y cuenta el impacto. */
	public void updateCoffins() {
		Iterator<Coffin> itCoffins = coffins.iterator();
		Coffin r = null;
		while (itCoffins.hasNext()) {
			Coffin c = itCoffins.next();
			if (!c.hit) {
				continue;
			}
			c.launch();
			c.caught = true;
			if (c.dead) {
				c.destroy();
				c.addAction(Actions.removeActor());
				// hitCount grows once per broken coffin removed. updateEnemies compares it with
				// winCount to advance the level.
				hitCount++;
				r = c;
				break;
			}
		}
		if (r != null)
			coffins.remove(r);
	}
	
	/** Los zombies liberados que reviven se vuelven a crear como enemigos de
	 * movimiento libre en su posición. */
	public void respawnEnemies() {
		ZombieActor r = null;
		Iterator<ZombieActor> itEnemies = enemies.iterator();
		while (itEnemies.hasNext()) {
			ZombieActor e = itEnemies.next();
			// Actors that are not revived, or already finished, have their finished flag cleared
			// and stay in the list.
			if (!e.revived || e.finished) {
				e.finished = false;
				continue;
			}
			Vector2 pos = e.getBody().getPosition();
			// Removal from enemies goes through the iterator, since removing inside a for-each
			// would throw ConcurrentModificationException.
			r = e;
			itEnemies.remove();
			e.removeBody();
			e.remove();
			if (e.getName().compareTo("chica") == 0) {
				lastSpawnName = "chica";
				lastSpawn = new Enemy(
						assets,
						stage,
						world,
						player,
						contactListener,
						pos,
						0,
						0f,
						"movimientolibre",
						chicaFrames,
						true,
						0f,
						chicoHits,
						true,
						lastSpawnName);
				lastSpawn.setName("chica");
			} else if (e.getName().compareTo("chico") == 0) {
				lastSpawnName = "chico";
				lastSpawn = new Enemy(
						assets,
						stage,
						world,
						player,
						contactListener,
						pos,
						0,
						0f,
						"movimientolibre",
						chicoFrames,
						true,
						1f,
						chicoHits,
						false,
						lastSpawnName);
				lastSpawn.setName("chico");
			} else if (e.getName().compareTo("tornillos") == 0) {
				lastSpawnName = "tornillos";
				lastSpawn = new Enemy(
						assets,
						stage,
						world,
						player,
						contactListener,
						pos,
						0,
						0f,
						"movimientolibre",
						tornillosFrames,
						true,
						1f,
						tornillosHits,
						false,
						lastSpawnName);
				lastSpawn.setName("tornillos");
			}
			spawns.add(lastSpawn);
			stage.addActor(lastSpawn);
		}
		if (r != null)
			enemies.remove(r);
	}
}
