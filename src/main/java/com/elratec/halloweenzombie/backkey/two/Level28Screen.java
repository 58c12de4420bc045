/*
 * Runs one level stage: a Box2D world built from a Tiled map, a player, patrolling enemies of five
 * kinds, a timed Boss and a closing coffin phase, all drawn through a scene2d stage. Each render
 * call reads input, steps physics in fixed steps, draws, and then moves enemies through a cycle. A
 * disabled Enemy becomes a dead ZombieActor, a revived one comes back as a free-moving Enemy, and
 * one with hitByPang set is removed. When the static ZombieActor.groupIndex reaches maxCoffinHits,
 * the Boss is removed and coffins appear on every recorded spawn point. Opening enough coffins or
 * outlasting a frame limit ends the level, while a player death restarts this screen or shows the
 * game-over screen, in every case after dispose has freed the world, stage, map and music.
 */
package com.elratec.halloweenzombie.backkey.two;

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
import com.elratec.halloweenzombie.screens.MenuScreen;
import com.elratec.halloweenzombie.ZombieGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Iterator;
import java.util.LinkedList;

public class Level28Screen extends BaseScreen {

	/**
	 * Field initializers run after super(gam) returns, so game is already set here; every asset
	 * lookup in this screen goes through this manager.
	 */
	private final AssetManager assets = game.getAssets();
	Skin uI;

	I18NBundle bundle28;
	private ZombieGame zombieGame;
	public Stage stage;
	private TiledMap tiledMap;
	private TmxMapLoader mapLoader;
	private OrthogonalTiledMapRenderer mapRenderer;
	private Matrix4 cameraMatrix;
	private Box2DDebugRenderer debugRenderer;
	private World world;
	private CollisionListener contactHandler;
	private Sound shotSound;
	// MUSIC
	Music levelMusic;
	private Music calabazaMusic;

	// OBJECTS ON THE STAGE
	public Player player;

	private Texture spritesheet1;
	private Texture spritesheet2;
	private Texture spritesheet3;
	private Texture ninjaTexture;
	private TextureRegion[] playerFrames;
	private TextureRegion [] zombieFrames = new TextureRegion[2];
	private TextureRegion [] chicaFrames = new TextureRegion[2];
	private TextureRegion [] tornilloFrames = new TextureRegion[2];
	private TextureRegion [] cerebroFrames = new TextureRegion[5];
	private TextureRegion [] cacerolaFrames = new TextureRegion[5];
	private TextureRegion chicoFrame;
	private TextureRegion chicoFrameWide;
	private TextureRegion chicoDeadFrame;
	private TextureRegion chicaFrame;
	private TextureRegion chicaFrameWide;
	private TextureRegion chicaDeadFrame;
	private TextureRegion cerebroFrame;
	private TextureRegion cerebroFrameWide;
	private TextureRegion cerebroDeadFrame;
	private TextureRegion cacerolaFrame;
	private TextureRegion cacerolaFrameWide;
	private TextureRegion cacerolaDeadFrame;
	private TextureRegion tornilloFrame;
	private TextureRegion tornilloWideFrame;
	private TextureRegion tornilloDeadFrame;
	private TextureRegion coffinFrame;
	private TextureRegion coffinFrameB;
	private TextureRegion bossFrame;
	private Hud controls;

	/**
	 * Live enemies. convertZombiesToDead moves entries out of this list into deadZombies, and
	 * releaseZombies adds replacements back.
	 */
	private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
	/**
	 * Dead zombies waiting either to be revived by releaseZombies or to be removed by
	 * updateDeadZombies once hit by pang.
	 */
	private LinkedList<ZombieActor> deadZombies = new LinkedList<ZombieActor>();
	private Enemy zombieActor;
	private ZombieActor deadZombie;
	/**
	 * Limits the Boss to one appearance per screen instance; a restart builds a new screen with
	 * this false again.
	 */
	private boolean bossSpawned = false;
	public Boss bonus = null;
	/**
	 * Counted in render calls, not seconds, because levelTicks grows by one per frame.
	 */
	private final int bossSpawnTime = 3450;
	/**
	 * Used both as the ZombieActor.groupIndex value that starts the coffin phase and as the
	 * number of opened coffins that ends the level.
	 */
	private final int maxCoffinHits = 7;
	private final float zombieSpeed = 6f;
	private final float zombieBounce = 1.5f;
	private final float playerStartX = 0.7f;
	private final float playerStartY = 1.7f;
	private final String levelId = "28 3-3";
	private final String mapPath = "gfx/tmx/level28/level28_3.tmx";
	private final int levelNumber = 28;
	private final String nextLevelId = "level29_1";
	private final String historyId = "historialevel29";
	private final String coffinName = "ataud";
	/**
	 * Frames allowed in the coffin phase; since spawnCoffins zeroes levelTicks when that phase
	 * starts, the 1500 frames count from the first coffins.
	 */
	private final int levelTimeLimit = 1500;
	/**
	 * Incremented once per render call and reset once, when the coffins are built.
	 */
	private int levelTicks = 0;
	private int coffinsOpened = 0;

	private Vector2 spawnPosition;
	private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
	private Coffin coffin = null; 
	/**
	 * Real time not yet consumed by fixed physics steps, carried from frame to frame by
	 * stepPhysics.
	 */
	private float physicsAccumulator = 0;
	private MovingPlatform physicsDisposable = null;
	private String lastZombieType = "";
	boolean levelFinished = false;
	private int cerebroScore = 0;
	private int cacerolaScore = 0;
	/**
	 * Filled by the loaders; the same array object is passed to every enemy of that kind, revived
	 * ones included, and chica enemies also use chicoZombieHits.
	 */
	private int [] chicoZombieHits = new int[2];
	private int [] tornilloHits = new int[2];
	private int [] cerebroHits = new int[3];
	private int [] cacerolaHits = new int[3];

	private Timer timer;

	/**
	 * Order matters. Textures come before createPlayer, which cuts its regions from ninjaTexture,
	 * and the stage exists before createWorld builds the Hud and copies the stage camera. The
	 * world and contactHandler exist before the player and enemies that take them, and the map
	 * loaded in createWorld is read by the zombie loaders and loadMapObjects.
	 */
	public Level28Screen(final ZombieGame gam) {
		super(gam);
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();
		// groupIndex is static, so without this reset a restart from checkLevelEnd would begin in
		// the coffin phase if the previous run had reached it.
		ZombieActor.groupIndex = 0;
		loadSounds();
		loadTextures();
		createStage();
		createWorld();
		createPlayer();
		loadZombieGroups();
		loadMapObjects();
		zombieGame = gam;
	}

	/**
	 * Spawns the Boss at most once per screen: only after bossSpawnTime frames, and not once
	 * groupIndex has reached maxCoffinHits. It also starts the second music track.
	 */
	private void spawnBonus() {
		if(!bossSpawned && levelTicks > bossSpawnTime && ZombieActor.groupIndex != maxCoffinHits) {
			// contains with identity comparison; while bonus is still null nothing matches, so the
			// first spawn goes ahead.
			if(!(stage.getActors().contains(bonus, true))) {
				// x is a tenth of ZombieGame.widthUnit and y is 7.8 world units, high in the map.
				Vector2 vector = new Vector2(ZombieGame.widthUnit / 10, 7.8f);
				bonus = new Boss(world, contactHandler, vector, bossFrame, assets, player);
				stage.addActor(bonus);
				bossSpawned = true;
				calabazaMusic.play();
			}
		}
	}

	/**
	 * Used on both death paths of checkLevelEnd. Because the calabaza track is unloaded here,
	 * loadSounds on the next screen finds it missing and loads it again.
	 */
	final void stopAndUnloadMusic() {
		assets.unload("sounds/music/calabaza.ogg");
		if(levelMusic.isPlaying()) {
			levelMusic.stop();
		}
		if(calabazaMusic.isPlaying()) {
			calabazaMusic.stop();
		}
	}

	/**
	 * Fills cerebroHits and the five cerebro regions, then spawns one enemy for each object named
	 * zombiecerebro1 or zombiecerebro2 in the crearzombies layer. Each spawn position is kept in
	 * spawnPoints for the coffin phase.
	 */
	private void loadCerebroZombies() {

		cerebroHits[0] = 6;
		cerebroHits[1] = 12;
		cerebroHits[2] = 8;
		TextureRegion full;
		TextureRegion half;
		TextureRegion quarter;
		TextureRegion fullGray;
		TextureRegion halfGray;

		full = new TextureRegion(spritesheet2, 0, 256, 1024, 171);
		half = new TextureRegion(spritesheet2, 0, 427, 1024, 85);
		quarter = new TextureRegion(spritesheet2, 0, 512, 1024, 128);
		fullGray = new TextureRegion(spritesheet2, 512, 640, 150, 128);
		halfGray = new TextureRegion(spritesheet2, 672, 640, 114, 128);

		cerebroFrames[0] = full;
		cerebroFrames[1] = half;
		cerebroFrames[2] = quarter;
		cerebroFrames[3] = fullGray;
		cerebroFrames[4] = halfGray;

		float spawnX;
		float spawnY;
		MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
		float physicsYPos;
		float physicsXPos;
		float initialX;
		for (MapObject object : objects) {
			if (object.getName().equals("zombiecerebro1")) {				
				// Properties come back as Object and are cast to float; an object lacking x or y
				// fails at this cast.
				physicsYPos = (float) (object.getProperties().get("y"));
				physicsXPos = (float) (object.getProperties().get("x"));

				// Map pixels are offset and then divided by pixelsPerUnit into world units, so an
				// object at x = 186 ends at (186 + 14) / pixelsPerUnit.
				spawnX = (physicsXPos + 14f) / ZombieGame.pixelsPerUnit;
				spawnY = (physicsYPos + 6f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				// Set before spawnZombie because spawnZombie reads cerebroScore for the brain
				// cooldown.
				cerebroScore = 350;					
				// The patrol runs from 3.2 units left of the spawn up to the spawn, starting
				// leftward; spawnX = 5.0 gives 1.8 to 5.0.
				initialX = (spawnX -3.2f);
				spawnZombie(world, player, contactHandler, spawnPosition, false, initialX, spawnX, "izquierda", cerebroFrames, false, "cerebro", zombieBounce, cerebroHits, false);
				spawnPoints.add(spawnPosition);	
			}

			if (object.getName().equals("zombiecerebro2")) {
				physicsYPos = (float) (object.getProperties().get("y"));
				physicsXPos = (float) (object.getProperties().get("x"));
				spawnX = (physicsXPos + 16f) / ZombieGame.pixelsPerUnit;
				spawnY = (physicsYPos + 6f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				cerebroScore = 350;

				// This one patrols from its spawn to the fixed x of 7.36 rather than a distance
				// relative to the spawn.
				spawnZombie(world, player, contactHandler, spawnPosition, true, spawnX, 7.36f, "derecha", cerebroFrames, false, "cerebro", zombieBounce, cerebroHits, false);
				spawnPoints.add(spawnPosition);					
			}
		}

	}

	/**
	 * Called on every frame of the coffin phase. Coffins are built only while coffin is still
	 * null; afterwards the field holds the last coffin built and blocks further rounds. Every call
	 * then runs updateCoffins.
	 */
	private void spawnCoffins() {
		if(coffin == null) {
			// Restarts the frame count so that levelTimeLimit is measured from the coffin phase.
			levelTicks = 0;
			// One coffin on every zombie spawn point
			for(Vector2 coords : spawnPoints) {
				coffin = new Coffin("ataud", world, coords, coffinFrame, coffinFrameB, assets);
				coffin.setName("ataud");
				coffins.add(coffin);
				stage.addActor(coffin);
			}
		}
		updateCoffins();
	}

	/**
	 * loadChicoZombies fills chicoZombieHits before loadChicaZombies passes it on. All loaders
	 * need tiledMap and player, so this runs after createWorld and createPlayer.
	 */
	private void loadZombieGroups() {
		loadChicoZombies();
		loadChicaZombies();
		loadTornilloZombies();
		loadCerebroZombies();
		loadCacerolaZombies();
	}

	/**
	 * Converts at most one revived dead zombie per call into an Enemy at the dead zombie's body
	 * position, keeping its kind by name.
	 */
	public void releaseZombies() {
		ZombieActor deadIterate = null;

		// Revived dead zombies come back as free-moving enemies
		for (ZombieActor deadIterator : deadZombies) {
			// Entries not revived, or marked finished by updateDeadZombies, are skipped, and their
			// finished flag is cleared.
			if(!deadIterator.revived || deadIterator.finished) {
				deadIterator.finished = false;
				continue;
			}
			// Read before removeBody, while the body still exists.
			Vector2 halfway = deadIterator.getBody().getPosition();
			deadIterator.removeBody();
			deadIterator.remove();
			if(deadIterator.getName().compareTo("chica") == 0) {
				lastZombieType = "chica";
				// Mode movimientolibre with both patrol points 0. Chica gets bounce 0 and the
				// ability flag true, while the other kinds get bounce 1.0 and false.
				zombieActor = new Enemy(assets, stage, world, player, contactHandler, halfway, 0, 0, "movimientolibre", chicaFrames, true, 0, chicoZombieHits, true, lastZombieType);
				zombieActor.setName("chica");
			} else if(deadIterator.getName().compareTo("chico") == 0) {
				lastZombieType = "chico";
				zombieActor = new Enemy(assets, stage, world, player, contactHandler, halfway, 0, 0, "movimientolibre", zombieFrames, true, 1.0f, chicoZombieHits, false, lastZombieType);
				zombieActor.setName("chico");
			} else if(deadIterator.getName().compareTo("tornillos") == 0) {
				lastZombieType = "tornillos";
				zombieActor = new Enemy(assets, stage, world, player, contactHandler, halfway, 0, 0, "movimientolibre", tornilloFrames, true, 1.0f, tornilloHits, false, lastZombieType);
				zombieActor.setName("tornillos");
			} else if(deadIterator.getName().compareTo("cerebro") == 0) {
				lastZombieType = "cerebro";
				zombieActor = new Enemy(assets, stage, world, player, contactHandler, halfway, 0, 0, "movimientolibre", cerebroFrames, true, 1.0f, cerebroHits, false, lastZombieType);
				zombieActor.setName("cerebro");
				// randomInt(1, 3) picks the cooldown: 1 gives 150, 2 gives 200, 3 gives 250, and
				// any other value keeps the default 150.
				int randoTheCounter = zombieActor.randomInt(1, 3);
				int score = 150;
				switch(randoTheCounter) {
					case 1:
						score = 150;
						break;
					case 2:
						score = 200;
						break;
					case 3:
						score = 250;
				}
				zombieActor.setBrainCooldown(score);
			} else if(deadIterator.getName().compareTo("cacerola") == 0) {
				lastZombieType = "cacerola";
				zombieActor = new Enemy(assets, stage, world, player, contactHandler, halfway, 0, 0, "movimientolibre", cacerolaFrames, true, 1.0f, cacerolaHits, false, lastZombieType);
				zombieActor.setName("cacerola");
				// Same choice as for cerebro, applied through setPanCooldown.
				int randoTheCounter = zombieActor.randomInt(1, 3);
				int score = 150;
				switch(randoTheCounter) {
					case 1:
						score = 150;
						break;
					case 2:
						score = 200;
						break;
					case 3:
						score = 250;
				}
				zombieActor.setPanCooldown(score);
			}
			// Removal from deadZombies waits until after the loop, since removing inside the
			// for-each would throw ConcurrentModificationException. One revived entry is
			// converted and removed per call.
			zombies.add(zombieActor);
			stage.addActor(zombieActor);
			deadIterate = deadIterator;
			break;
		}

		if(deadIterate != null) {
			deadZombies.remove(deadIterate);
		}
	}

	private void loadMapObjects() {
		// Every body creation sits between initShapes and disposeShapes. Only the stops layer is built
		// with the last flag true, and the spikes layer uses createPolylineBodies.
		MapPhysics.initShapes();
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
		MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
		MapPhysics.disposeShapes();
	}

	/**
	 * Both tornillos enemies start rightward in movement mode true with patrol points 0 and 0. The
	 * second uses a 16-pixel x offset and only a 1-pixel upward offset.
	 */
	private void loadTornilloZombies() {
		tornilloHits[0] = 6;
		tornilloHits[1] = 12;
		TextureRegion full;
		TextureRegion half;

		full = new TextureRegion(spritesheet2, 0, 0, 1024, 171);
		half = new TextureRegion(spritesheet2, 0, 171, 1024, 85);

		tornilloFrames[0] = full;
		tornilloFrames[1] = half;

		float spawnX;
		float spawnY;
		MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
		float physicsYPos;
		float physicsXPos;
		for (MapObject object : objects) {
			if (object.getName().equals("zombietornillos1")) {
				physicsYPos = (float) (object.getProperties().get("y"));
				physicsXPos = (float) (object.getProperties().get("x"));
				spawnX = (physicsXPos + 14f) / ZombieGame.pixelsPerUnit;
				spawnY = (physicsYPos + 5f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				spawnZombie(world, player, contactHandler, spawnPosition, true, 0f, 0f, "derecha", tornilloFrames, false, "tornillos", zombieBounce, tornilloHits, false);
				spawnPoints.add(spawnPosition);
			}
			if (object.getName().equals("zombietornillos2")) {
				physicsYPos = (float) (object.getProperties().get("y"));
				physicsXPos = (float) (object.getProperties().get("x"));
				spawnX = (physicsXPos + 16f) / ZombieGame.pixelsPerUnit;
				spawnY = (physicsYPos + 1f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				spawnZombie(world, player, contactHandler, spawnPosition, true, 0f, 0f, "derecha", tornilloFrames, false, "tornillos", zombieBounce, tornilloHits, false);
				spawnPoints.add(spawnPosition);
			}
		}
	}

	/**
	 * Each clip is queued and loaded synchronously only when the manager lacks it, so a restarted
	 * screen reuses what is still loaded. Both tracks loop until stopped.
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
		// Fetched only after every load above has finished.
		shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
		levelMusic = assets.get("sounds/music/level.ogg", Music.class);
		levelMusic.setLooping(true);
		calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
		calabazaMusic.setLooping(true);
	}

	@Override
	public void hide() {
		super.hide();
	}

	/**
	 * Dead zombies with pendingRemoval are destroyed and marked finished up to the first one also
	 * hit by pang, which loses its body and leaves the list; so at most one leaves per call. The
	 * coffin phase and the level-completion check follow.
	 */
	public void updateDeadZombies() {
		ZombieActor zombie = null;
		Iterator<ZombieActor> iter = deadZombies.iterator();
		while (iter.hasNext()) {
			ZombieActor currentZombie = iter.next();
			if(currentZombie.pendingRemoval) {
				currentZombie.destroy();
				currentZombie.finished = true;
				if(currentZombie.hitByPang) {
					currentZombie.removeBody();
					currentZombie.addAction(Actions.removeActor());
					zombie = currentZombie;
					break;
				}
			}
		}
		// Removing after the loop leaves the iterator undisturbed.
		if(zombie != null) {
			deadZombies.remove(zombie);
		}
		// Reaching maxCoffinHits switches this screen to the coffin phase on this and every later
		// frame.
		if(ZombieActor.groupIndex == maxCoffinHits) {
			if(bonus != null) {
				bonus.removeBody();
				bonus.addAction(Actions.removeActor());
				bonus = null;
				if(calabazaMusic.isPlaying()) {
					calabazaMusic.stop();
				}
			}
			spawnCoffins();
			// Level completion
			if((levelTicks > levelTimeLimit || coffinsOpened == maxCoffinHits) && !levelFinished) {
				if(calabazaMusic.isPlaying()) {
					calabazaMusic.stop();
				}
				if(levelMusic.isPlaying()) {
					levelMusic.stop();
				}
				// After dispose, render stops at its disposed check instead of using the freed
				// world.
				dispose();
				if (zombies.size() > 0) {
					zombies.clear();
				}
				// Saves this level as progress only if the stored value isn't already higher: a
				// stored 27 becomes 28, while a stored 30 stays. Both branches open the same
				// MenuScreen with the history text and the next level id.
				if(ZombieGame.services.getScore() <= levelNumber) {
					ZombieGame.services.setScore(levelNumber);
					game.setScreen(new MenuScreen(game, bundle28.get(historyId), nextLevelId));
				} else {
					game.setScreen(new MenuScreen(game, bundle28.get(historyId), nextLevelId));
				}

			}
		}
	}

	/**
	 * Builds one Enemy and names it with deadZombieName, which convertZombiesToDead and
	 * releaseZombies later match on. It applies the cooldown from cerebroScore or cacerolaScore
	 * for those kinds and adds the enemy to both zombies and the stage.
	 */
	private void spawnZombie(World world, Player player, CollisionListener contactHandler, Vector2 position, boolean movementMode, float initialMovementPoint, float finalMovementPoint, String initialDirection, TextureRegion [] textures, boolean hitByPang, String deadZombieName, float zombieBounce, int [] zombieFrameHits, boolean isHabilityZombie) {
		zombieActor = new Enemy(assets, stage, world, player, contactHandler, position, initialMovementPoint, finalMovementPoint, initialDirection, textures, hitByPang, zombieBounce, zombieFrameHits, isHabilityZombie, deadZombieName);
		zombieActor.setName(deadZombieName);
		if(deadZombieName.equals("cerebro")) {
			zombieActor.setBrainCooldown(cerebroScore);
		}
		if(deadZombieName.equals("cacerola")) {
			zombieActor.setPanCooldown(cacerolaScore);
		}
		zombies.add(zombieActor);
		stage.addActor(zombieActor);
	}

	/**
	 * While contactHandler reports the player hurt, the player is paused and set dying on each
	 * frame until player.dead is set. Then one life is lost: at zero the game-over screen is
	 * shown, otherwise this screen is replaced by a fresh Level28Screen.
	 */
	private void checkLevelEnd() {
		if (contactHandler.getPlayerHurt()) {
			player.setPaused(true);
			player.setDying(true);
			if (player.dead) {
				player.loseLife();
				if (player.getLives() == 0) {
					// Player.lives is a static field, so without this reset the value would
					// outlast this screen.
					Player.lives = ZombieGame.initialLives;
					stopAndUnloadMusic();
					dispose();
					if (zombies.size() > 0) {
						zombies.clear();
					}
					game.setScreen(new GameOverScreen(game));
					return;
				}
				if (calabazaMusic.isPlaying()) {
					calabazaMusic.stop();
				}
				stopAndUnloadMusic();
				dispose();
				if (zombies.size() > 0) {
					zombies.clear();
				}
				// Restart the level with one life less
				game.setScreen(new Level28Screen(game));
			}
		}
	}

	/**
	 * Each coffin with hit set is launched and marked caught on every call. The first one that is
	 * also dead is destroyed, queued for removal, counted in coffinsOpened and dropped from the
	 * list after the loop, so at most one coffin opens per frame.
	 */
	public void updateCoffins() {
		Coffin coffinTick = null;
		Iterator<Coffin> coffinIter = coffins.iterator();
		while (coffinIter.hasNext()) {
			Coffin currentCoffin = coffinIter.next();
			if(currentCoffin.hit) {
				currentCoffin.launch();
				currentCoffin.caught = true;
				if(currentCoffin.dead) {
					currentCoffin.destroy();
					currentCoffin.addAction(Actions.removeActor());
					coffinsOpened++;
					coffinTick = currentCoffin;
					break;
				}
			} 
		}
		if(coffinTick != null) {
			coffins.remove(coffinTick);
		}

	}

	/**
	 * Only fetches assets; AssetManager.get throws for one not yet loaded, so these must be loaded
	 * before this screen. The narrow, wide and dead regions cut here are the three frames each
	 * ZombieActor receives in convertZombiesToDead.
	 */
	private void loadTextures() {
		spritesheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
		spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
		spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
		ninjaTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);
		spritesheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spritesheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spritesheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		ninjaTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		bundle28 = assets.get("location/bundle", I18NBundle.class);
		chicaFrame = new TextureRegion(spritesheet1, 0, 533, 128, 128);
		chicaFrameWide = new TextureRegion(spritesheet1, 0, 533, 256, 128);
		chicoFrame = new TextureRegion(spritesheet1, 0, 405, 128, 128);
		chicoFrameWide = new TextureRegion(spritesheet1, 0, 405, 256, 128);
		tornilloFrame = new TextureRegion(spritesheet2, 0, 640, 128, 128);
		tornilloWideFrame = new TextureRegion(spritesheet2, 0, 640, 256, 128);
		cerebroFrame = new TextureRegion(spritesheet2, 256, 640, 128, 128);
		cerebroFrameWide = new TextureRegion(spritesheet2, 256, 640, 256, 128);
		cacerolaFrame = new TextureRegion(spritesheet3, 0, 762, 128, 128);
		cacerolaFrameWide = new TextureRegion(spritesheet3, 0, 762, 256, 128);
		chicoDeadFrame = new TextureRegion(spritesheet1, 0, 661, 128, 128);
		chicaDeadFrame = new TextureRegion(spritesheet1, 128, 661, 128, 128);
		tornilloDeadFrame = new TextureRegion(spritesheet2, 0, 768, 128, 128);
		cerebroDeadFrame = new TextureRegion(spritesheet2, 128, 768, 128, 128);
		cacerolaDeadFrame = new TextureRegion(spritesheet3, 0, 890, 128, 128);
	}

	/**
	 * The stage works in 800 by 928 virtual units stretched to the window without keeping the
	 * aspect ratio.
	 */
	private void createStage() {
		uI = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
		stage = new BackKeyStageE(this, new StretchViewport(800f, 928f));
	}

	/**
	 * Sets only chicaFrames; chica enemies take their hit counts from chicoZombieHits.
	 */
	private void loadChicaZombies() {
		TextureRegion full;
		TextureRegion half;
		full = new TextureRegion(spritesheet1, 0, 206, 1024, 71);
		half = new TextureRegion(spritesheet1, 0, 277, 1024, 128);

		chicaFrames[0] = full;
		chicaFrames[1] = half;

		float spawnX;
		float spawnY;
		MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
		float physicsYPos;
		float physicsXPos;
		float initialX;
		final float bound = 3.2f;
		for (MapObject object : objects) {
			if (object.getName().equals("zombiechica1")) {
				physicsYPos = (float) (object.getProperties().get("y"));
				physicsXPos = (float) (object.getProperties().get("x"));
				spawnX = (physicsXPos + 14f) / ZombieGame.pixelsPerUnit;
				spawnY = (physicsYPos + 5f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);

				initialX = (spawnX -bound);
				// Patrols from 3.2 units left of the spawn to the spawn, starting leftward.
				spawnZombie(world, player, contactHandler, spawnPosition, false, initialX, spawnX, "izquierda", chicaFrames, false, "chica", zombieBounce, chicoZombieHits, false);
				spawnPoints.add(spawnPosition);	
			}

			if (object.getName().equals("zombiechica2")) {
				physicsYPos = (float) (object.getProperties().get("y"));
				physicsXPos = (float) (object.getProperties().get("x"));
				spawnX = (physicsXPos + 16f) / ZombieGame.pixelsPerUnit;
				spawnY = (physicsYPos + 1f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);

				// Patrols from the spawn to 3.2 units right of it, starting rightward; spawnX =
				// 2.0 gives 2.0 to 5.2.
				spawnZombie(world, player, contactHandler, spawnPosition, true, spawnX, (spawnX + bound), "derecha", chicaFrames, false, "chica", zombieBounce, chicoZombieHits, false);
				spawnPoints.add(spawnPosition);	
			}
		}
					
	}

	/**
	 * Steps the world at a fixed 1/60 s with 6 velocity and 2 position iterations. A 0.04 s frame
	 * gives two steps and carries about 0.0067 s to the next frame.
	 */
	private void stepPhysics() {
		float deltaTime = Gdx.graphics.getDeltaTime();
		// The clamp caps a long stall at 0.25 s, or 15 steps, so one slow frame can't trigger a
		// long run of catch-up steps.
		physicsAccumulator += Math.min(deltaTime, 0.25f);
		// Fixed 1/60 s steps until less than one step is left
		while (physicsAccumulator >= 1 / 60f) {
			physicsAccumulator -= 1 / 60f;
			world.step(1 / 60f, 6, 2);
		}
	}

	/**
	 * Also cuts the Boss and coffin regions from ninjaTexture, so spawnBonus and spawnCoffins
	 * depend on this having run. The player starts at (0.7, 1.7) world units and reads the Hud
	 * from createWorld.
	 */
	private void createPlayer() {
		player = null;

		TextureRegion full;
		TextureRegion half;
		TextureRegion fullGray;
		TextureRegion halfGray;
		TextureRegion quarterGray;
		TextureRegion ninjaLittle;
		full = new TextureRegion(ninjaTexture, 0, 0, 768, 64);
		half = new TextureRegion(ninjaTexture, 0, 64, 512, 64);
		quarterGray = new TextureRegion(ninjaTexture, 0, 128, 512, 64);
		fullGray = new TextureRegion(ninjaTexture, 0, 192, 256, 64);
		halfGray = new TextureRegion(ninjaTexture, 0, 576, 512, 64);
		ninjaLittle = new TextureRegion(ninjaTexture, 0, 256, 64, 64);
		// bossFrame and the two coffin frames are stored in fields for later use rather than going
		// into playerFrames.
		bossFrame = new TextureRegion(ninjaTexture, 64, 256, 192, 64);
		coffinFrame = new TextureRegion(ninjaTexture, 0, 448, 64, 64);
		coffinFrameB = new TextureRegion(ninjaTexture, 0, 512, 64, 64);

		// Index 5 is left empty
		playerFrames = new TextureRegion[7];

		playerFrames[0] = fullGray;
		playerFrames[1] = full;
		playerFrames[2] = half;
		playerFrames[3] = quarterGray;
		playerFrames[4] = ninjaLittle;
		playerFrames[6] = halfGray;

		Vector2 prueba = new Vector2(playerStartX, playerStartY);
		player = new Player(world, contactHandler, stage, playerFrames, prueba, true, controls, false, assets);
		stage.addActor(player);
	}

	/**
	 * Creates the Hud first, which needs the stage. The world has gravity of -10 on y, and
	 * contactHandler is the listener whose getPlayerHurt drives handleInput and checkLevelEnd.
	 */
	private void createWorld() {
		controls = new Hud(stage, assets, levelId, Hud.loadScore(), ninjaTexture);
		mapLoader = new TmxMapLoader();
		tiledMap = mapLoader.load(mapPath);
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
		// Copies the stage camera's combined matrix and scales it by pixelsPerUnit so that world
		// units line up with stage pixels.
		cameraMatrix = new Matrix4(stage.getCamera().combined);
		cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);
		debugRenderer = new Box2DDebugRenderer();
		// Static bodies are outlined in opaque red when debug-drawn.
		debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
		world = new World(new Vector2(0, -10.0f), true);
		contactHandler = new CollisionListener();
		world.setContactListener(contactHandler);
	}

	/**
	 * Fills chicoZombieHits and zombieFrames, then spawns the chico enemies from the crearzombies
	 * layer.
	 */
	private void loadChicoZombies() {
		chicoZombieHits[0] = 15;
		chicoZombieHits[1] = 10;
		TextureRegion full;
		TextureRegion half;

		full = new TextureRegion(spritesheet1, 0, 0, 1024, 82);
		half = new TextureRegion(spritesheet1, 0, 82, 1024, 124);

		zombieFrames[0] = full;
		zombieFrames[1] = half;

		float spawnX;
		float spawnY;
		MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
		float physicsYPos;
		float physicsXPos;
		for (MapObject object : objects) {
			if (object.getName().equals("zombiechico1")) {
				physicsYPos = (float) (object.getProperties().get("y"));
				physicsXPos = (float) (object.getProperties().get("x"));
				spawnX = (physicsXPos + 14f) / ZombieGame.pixelsPerUnit;
				spawnY = (physicsYPos + 5f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				spawnZombie(world, player, contactHandler, spawnPosition, false, 0f, 0f, "izquierda", zombieFrames, false, "chico", zombieBounce, chicoZombieHits, false);
				spawnPoints.add(spawnPosition);	
			}
			if (object.getName().equals("zombiechico2")) {
				physicsYPos = (float) (object.getProperties().get("y"));
				physicsXPos = (float) (object.getProperties().get("x"));
				spawnX = (physicsXPos + 16f) / ZombieGame.pixelsPerUnit;
				// The second chico uses a 16-pixel upward offset rather than the 5 of the first,
				// then patrols from its spawn to 3.2 units right.
				spawnY = (physicsYPos + 16f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);

				spawnZombie(world, player, contactHandler, spawnPosition, true, spawnX, (spawnX + 3.2f), "derecha", zombieFrames, false, "chico", zombieBounce, chicoZombieHits, false);
				spawnPoints.add(spawnPosition);
			}
		}
	}

	/**
	 * cacerolaScore differs per object and is set just before that object's spawnZombie call,
	 * which reads it for the pan cooldown.
	 */
	private void loadCacerolaZombies() {
		cacerolaHits[0] = 6;
		cacerolaHits[1] = 14;
		cacerolaHits[2] = 8;
		TextureRegion full;
		TextureRegion half;
		TextureRegion quarter;
		TextureRegion fullGray;
		TextureRegion halfGray;

		full = new TextureRegion(spritesheet3, 0, 0, 1024, 171);
		half = new TextureRegion(spritesheet3, 0, 171, 1024, 73);
		quarter = new TextureRegion(spritesheet3, 0, 244, 1024, 128);
		fullGray = new TextureRegion(spritesheet3, 512, 762, 178, 128);
		halfGray = new TextureRegion(spritesheet3, 690, 762, 114, 128);

		cacerolaFrames[0] = full;
		cacerolaFrames[1] = half;
		cacerolaFrames[2] = quarter;
		cacerolaFrames[3] = fullGray;
		cacerolaFrames[4] = halfGray;

		float spawnX;
		float spawnY;
		MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
		float physicsYPos;
		float physicsXPos;
		for (MapObject object : objects) {
			if (object.getName().equals("zombiecacerola1")) {
				physicsYPos = (float) (object.getProperties().get("y"));
				physicsXPos = (float) (object.getProperties().get("x"));
				spawnX = (physicsXPos + 14f) / ZombieGame.pixelsPerUnit;
				spawnY = (physicsYPos + 6f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				cacerolaScore = 285;
				spawnZombie(world, player, contactHandler, spawnPosition, true, spawnX, (spawnX + 3.6f), "derecha", cacerolaFrames, false, "cacerola", zombieBounce, cacerolaHits, false);
				spawnPoints.add(spawnPosition);
			}
			if (object.getName().equals("zombiecacerola2")) {
				physicsYPos = (float) (object.getProperties().get("y"));
				physicsXPos = (float) (object.getProperties().get("x"));
				spawnX = (physicsXPos + 14f) / ZombieGame.pixelsPerUnit;
				spawnY = (physicsYPos + 6f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);
				// The second one patrols from 3.8 units left of its spawn to the spawn, starting
				// leftward.
				cacerolaScore = 250;
				spawnZombie(world, player, contactHandler, spawnPosition, false, (spawnX - 3.8f), spawnX, "izquierda", cacerolaFrames, false, "cacerola", zombieBounce, cacerolaHits, false);
				spawnPoints.add(spawnPosition);
			}
		}
	}

	/**
	 * A player below y = 1.4 is moved to y = 8.5 with a small downward speed. Sideways the level
	 * wraps: x below 0 becomes 8.0 and x above 8.0 becomes 0.0, so x = 8.05 lands at 0.0 with its
	 * velocity kept.
	 */
	private void keepPlayerInBounds() {
		// Vector2.Zero is a shared constant; the variable is reassigned to a body position before
		// any write.
		Vector2 position = Vector2.Zero;

		// Fell below the map: put back at the top
		if (player.getBodyY() < 1.4f) {
			position = player.getBody().getPosition();
			position.y = (8.5f);
			player.getBody().setTransform(position.x, position.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
		}
		// Left the screen sideways: wrap around
		if (player.getBodyX() < 0) {
			position = player.getBody().getPosition();
			position.x = (8.0f);
			player.getBody().setTransform(position.x, position.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
		}

		if (player.getBodyX() > 8.0f) {
			position = player.getBody().getPosition();
			position.x = (0.0f);
			player.getBody().setTransform(position.x, position.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
		}
		// Only the first enemy found below 1.4 is moved back up each frame; others wait for later
		// frames.
		for (Enemy p1 : zombies) {
			position = p1.getBody().getPosition();
			if (position.y < 1.4f) {
				position.y = (8.5f);
				p1.getBody().setTransform(position.x, position.y, 0);
				p1.getBody().setLinearVelocity(p1.getBody().getLinearVelocity().x, -1.5f);
				break;
			}
		}
	}

	/**
	 * The enemy cycle runs after drawing, so its actor removals, queued as actions, take effect on
	 * the next stage.act.
	 */
	@Override
	public void render(float delta) {
		super.render(delta);

		// Drives both the Boss timer and the coffin-phase time limit.
		levelTicks++;
		handleInput();
		stepPhysics();
		stage.act();
		mapRenderer.setView((OrthographicCamera)stage.getCamera());
		mapRenderer.render();
		stage.draw();
		// May dispose this screen and set another; the disposed check stops the rest of the frame
		// from touching freed objects.
		checkLevelEnd();
		if (disposed) {
			return;
		}
		keepPlayerInBounds();
		// The enemy cycle and Boss spawning pause while the player is dying.
		if(player.isDying() == false) {
			convertZombiesToDead();
			updateDeadZombies();
			// updateDeadZombies may dispose on level completion, so the same check repeats.
			if (disposed) {
				return;
			}
			releaseZombies();
			spawnBonus();
		}
		removeFinishedZombies();
		removeFinishedEffects();
	}

	/**
	 * All input is ignored while the player is hurt. Right and left are checked separately, so
	 * both can apply in one frame.
	 */
	public void handleInput() {
		if (!contactHandler.getPlayerHurt()) {
			if (controls.isRightHeld()) {
				player.moveRight();
			}

			if (controls.isLeftHeld()) {
				player.moveLeft();
			}
			if (controls.isJumpPressed()) {
				player.jump();
			}

			if (controls.isJumpAltPressed() && !player.shooting) {
				// Clearing the press means a held button fires once; a new shot also waits until
				// player.shooting is false.
				controls.clearJumpAltPressed();
				player.shoot();
				shotSound.play();
			}


		}
	}

	/**
	 * Removes Projectile actors whose checkBounds returns true. Removal is queued as an action so
	 * the stage's actor array isn't changed while it is iterated.
	 */
	private void removeFinishedZombies() {
		for (Actor actor : stage.getActors()) {
			if (actor instanceof Projectile && ((Projectile) actor).checkBounds()) {
				((Projectile) actor).removeBody();
				actor.addAction(Actions.removeActor());
			}
		}
	}

	/**
	 * ProjectileActor instances with isHit set are destroyed and queued for removal, the same way
	 * as projectiles.
	 */
	private void removeFinishedEffects() {
		for (Actor actor : stage.getActors()) {
			if (actor instanceof ProjectileActor && ((ProjectileActor) actor).isHit()) {
				((ProjectileActor) actor).destroy();
				actor.addAction(Actions.removeActor());
			}
		}
	}

	/**
	 * Converts at most one enemy per call. Its name picks the narrow, wide and dead frames for the
	 * new ZombieActor, which is built at the same position.
	 */
	public void convertZombiesToDead() {
		// Turns the first disabled enemy into a dead zombie of the same type
		for (Enemy p1 : zombies) {
			if (!p1.disabled) {
				continue;
			}
			Vector2 position = p1.getBody().getPosition();
			p1.destroyBody();
			p1.addAction(Actions.removeActor());
			if(p1.getName().compareTo("chica") != 0) {
				if(p1.getName().compareTo("chico") != 0) {
					if(p1.getName().compareTo("tornillos") != 0) {
						if(p1.getName().compareTo("cerebro") != 0) {
							if(p1.getName().compareTo("cacerola") == 0) {
								deadZombie = new ZombieActor(world, contactHandler, position, cacerolaFrame, cacerolaFrameWide, cacerolaDeadFrame, assets, zombieSpeed, zombieBounce);
								deadZombie.setName("cacerola");
							}
						} else {
							deadZombie = new ZombieActor(world, contactHandler, position, cerebroFrame, cerebroFrameWide, cerebroDeadFrame, assets, zombieSpeed, zombieBounce);
							deadZombie.setName("cerebro");
						}
					} else {
						deadZombie = new ZombieActor(world, contactHandler, position, tornilloFrame, tornilloWideFrame, tornilloDeadFrame, assets, zombieSpeed, zombieBounce);
						deadZombie.setName("tornillos");
					}
				} else {
					deadZombie = new ZombieActor(world, contactHandler, position, chicoFrame, chicoFrameWide, chicoDeadFrame, assets, zombieSpeed, zombieBounce);
					deadZombie.setName("chico");
				}
			} else {
				deadZombie = new ZombieActor(world, contactHandler, position, chicaFrame, chicaFrameWide, chicaDeadFrame, assets, zombieSpeed, zombieBounce);
				deadZombie.setName("chica");
			}
			deadZombies.add(deadZombie);
			stage.addActor(deadZombie);
			// The break after this removal keeps the outer for-each from advancing over the
			// changed list.
			if(p1 != null) {
				zombies.remove(p1);
			}
			// Clears disabled on every remaining enemy after a conversion.
			for (Enemy other : zombies) {
				other.disabled = false;
			}
			break;
		}

	}

	/**
	 * Called before every setScreen in this class. Bodies are destroyed before world.dispose since
	 * they belong to that world, and actors are queued for removal before the stage itself is
	 * disposed.
	 */
	@Override
	public void dispose() {

		super.dispose();
		controls.dispose();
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
		if (bonus != null) {
			bonus.removeBody();
		}

		if (physicsDisposable != null) {
			physicsDisposable.removeBody();
		}
		for (Enemy p1 : zombies) {
			p1.destroyBody();
		}
		for (Coffin p1 : coffins) {
			p1.destroy();
		}
		// Stopped only if a timer was set.
		if (timer != null) {
			timer.stop();
		}
		for (Actor actor : stage.getActors()) {
			actor.addAction(Actions.removeActor());
		}
		if (stage != null) {
			stage.dispose();
		}
		if (uI != null) {
			uI.dispose();
		}
		if (debugRenderer != null) {
			debugRenderer.dispose();
		}
		if (world != null) {
			world.dispose();
		}

		// On Android the Hud score is saved as coins when the screen is disposed.
		switch (Gdx.app.getType()) {
			case Android:
				ZombieGame.services.setCoins(Hud.getScore());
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
	 * Updates only the viewport's screen size.
	 */
	@Override
	public void resize(int width, int height) {
		stage.getViewport().setScreenSize(width, height);
	}

	@Override
	public void resume() {
		super.resume();
	}

	/**
	 * The stage takes input and the back key is caught so the stage can handle it. Level music
	 * starts here, while the second track starts later in spawnBonus.
	 */
	@Override
	public void show() {
		super.show();
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		levelMusic.play();
	}

}
