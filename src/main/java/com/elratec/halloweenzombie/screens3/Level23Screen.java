/*
 * Builds a level screen from a Tiled map and runs it each frame. The constructor loads audio and
 * textures, then creates the stage, the physics world and HUD, the player, the enemies placed from
 * the map's "crearzombies" objects, and the static map bodies, in that order because each step
 * uses what earlier steps created. render reads HUD input, advances the world in fixed steps and
 * draws the map and stage. It then handles the player's death and converts disabled enemies into
 * ZombieActors and revived ones back into enemies; each list-updating pass handles at most one
 * entry per call. Once the static ZombieActor.groupIndex equals 6, the boss and a row of platform
 * tiles are removed, coffins appear at every enemy spawn point, and the screen moves to the next
 * map after a frame limit or six broken coffins; a lost life rebuilds this screen, and the last
 * one leads to a game-over screen.
 */
package com.elratec.halloweenzombie.screens3;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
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

import java.util.Iterator;
import java.util.LinkedList;

public class Level23Screen extends BaseScreen
{
	private final AssetManager assets = super.game.getAssets();
	/**
	 * Enemies currently alive as Enemy actors; transformDeadEnemies moves them out and
	 * spawnFreeZombies adds rebuilt ones back.
	 */
	private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
	/**
	 * ZombieActors left where an enemy was disabled; updateFreeZombies drops those finished off
	 * and spawnFreeZombies turns revived ones back into enemies.
	 */
	private LinkedList<ZombieActor> freeZombies = new LinkedList<ZombieActor>();
	/**
	 * Every enemy's starting position, collected by the spawn methods; spawnCoffins later places
	 * one coffin on each entry.
	 */
	private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
	/**
	 * Unspent frame time carried between stepPhysics calls; after each call it is below one 1/60 s
	 * step.
	 */
	private float physicsAccumulator = 0;
	private TextureRegion chicoIdle, chicoWide;
	private TextureRegion chicaIdle, chicaWide;
	private TextureRegion tornillosIdle, tornillosWide;
	private TextureRegion cerebroFrame, cerebroWide;
	private TextureRegion chicoDead, chicaDead, tornillosDead, cerebroDead;
	private TextureRegion[] chicoFrames = new TextureRegion[2];
	private TextureRegion[] chicaFrames = new TextureRegion[2];
	private TextureRegion[] tornillosFrames = new TextureRegion[2];
	private TextureRegion[] cerebroFrames = new TextureRegion[5];
	/**
	 * chicoFrameCounts is also passed for chica enemies, so spawnChicoZombies must fill it before
	 * spawnChicaZombies runs, which the call order in loadEntities provides.
	 */
	private int[] chicoFrameCounts = new int[2];
	private int[] tornillosFrameCounts = new int[2];
	private int[] cerebroFrameCounts = new int[3];
	boolean transitioning = false;
	/**
	 * Set once the boss is added and not cleared in this class, so the boss appears at most once
	 * per screen, even after updateFreeZombies removes it.
	 */
	private boolean bossSpawned = false;
	/**
	 * Compared against frameCount, so it counts render calls rather than seconds.
	 */
	private final int bossSpawnTicks = 3450;
	private final int requiredCoffins = 6;
	private final float actorSpeed = 6f, actorScale = 1.5f;
	private final float playerSpawnX = 0.7f, playerSpawnY = 1.7f;
	private final String levelKey = "23 1-2";
	private final String mapPath = "gfx/tmx/level23/level23_1.tmx";
	private final int levelNumber = 23;
	private final String nextLevelName = "level23_2";
	private final String storyKey = "historialevel24";
	private final String coffinName = "ataud";
	/**
	 * Render calls allowed after the coffins appear: spawnCoffins resets frameCount to 0 when it
	 * creates them, and updateFreeZombies ends the level once frameCount passes this value.
	 */
	private final int levelTimeLimit = 1500;
	/**
	 * Incremented once per render call and shared by the boss timer and the level-end timer.
	 */
	private int frameCount = 0;
	/**
	 * Incremented by updateCoffins for each dead coffin it removes; a count of six ends the level.
	 */
	private int coffinsBroken = 0;
	/**
	 * Non-null after the first coffins are created, which stops spawnCoffins from creating them
	 * again.
	 */
	private Coffin currentCoffin = null;
	private MovingPlatform movingPlatform = null;
	private Box2DDebugRenderer debugRenderer;
	private Enemy enemy;
	private Texture spriteSheet, spriteSheet2, ninjaSheet;
	public Player player;
	private ZombieActor zombie;
	private CollisionListener contactListener;
	public Stage stage;
	private com.elratec.halloweenzombie.actor.Hud hudActor;
	public Boss pumpkinBoss = null;
	private World world;
	Skin skin;
	private TextureRegion[] playerFrames;
	public com.elratec.halloweenzombie.control.Hud hud;
	private Matrix4 cameraMatrix;
	private TmxMapLoader mapLoader;
	private TiledMap tiledMap;
	private OrthogonalTiledMapRenderer mapRenderer;
	I18NBundle bundle;
	private Vector2 spawnPoint;
	private boolean finished = false;
	private TextureRegion coffinRegion;
	private TextureRegion coffinIcon;
	private TextureRegion bossRegion;
	Music levelMusic;
	private Sound shotSound;
	private Music bossMusic;
	private String spawnType = "";
	ZombieGame game;
	/**
	 * Read by spawnEnemy for enemies named "cerebro", so each caller sets it just before spawning.
	 */
	private int cerebroCooldown = 0;
	private int cacerolaValue = 0;

	public Level23Screen(final ZombieGame game)
	{
		// Field initialisers such as assets run after super(game), so super.game must already be set
		// by then.
		super(game);
		this.game = game;
		// Continuous rendering makes libGDX call render every frame rather than only on events.
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();
		// Resets the static group counter that spawnBoss and updateFreeZombies test against 6, so
		// a rebuilt level starts counting from zero.
		ZombieActor.groupIndex = 0;
		// Loads sounds and music.
		loadSounds();
		// The order below matters: createWorld attaches the HUD to the stage from createStage,
		// createPlayer needs the world, listener, HUD and ninjaSheet, the enemies need the player
		// and stage, and loadSpriteSets needs the map loaded in createWorld.
		loadTextures();
		createStage();
		createWorld();
		createPlayer();
		loadEntities();
		loadSpriteSets();
	}

	/**
	 * Cuts five frame regions from spriteSheet2 and creates one enemy for each object named
	 * "zombiecerebro1" or "zombiecerebro2" on the "crearzombies" layer.
	 */
	private void spawnCerebroZombies()
	{
		cerebroFrameCounts[0] = 6;
		cerebroFrameCounts[1] = 12;
		cerebroFrameCounts[2] = 8;
		int cellWidth1 = 1024;
		int cellHeight1 = 171;
		int cellWidth2 = 1024;
		int cellHeight2 = 85;
		int cellWidth3 = 1024;
		int cellHeight3 = 128;
		int sizeposeWidth = 150;
		int sizeposeHeight = 128;
		int sizeposeAttackWidth = 114;
		int sizeposeAttackHeight = 128;
		int offsetY1 = 256, offsetY2 = 256 + cellHeight1, offsetY3 = 512, offsetY4 = 640, offsetY5 = 640;
		int offsetX1 = 0, offsetX2 = 0, offsetX3 = 0, offsetX4 = 512, offsetX5 = 672;
		TextureRegion cerebroFramePose1 = new TextureRegion(spriteSheet2, offsetX1, offsetY1, cellWidth1, cellHeight1);
		TextureRegion cerebroFramePose2 = new TextureRegion(spriteSheet2, offsetX2, offsetY2, cellWidth2, cellHeight2);
		TextureRegion cerebroFramePose3 = new TextureRegion(spriteSheet2, offsetX3, offsetY3, cellWidth3, cellHeight3);
		TextureRegion cerebroFramePose4 = new TextureRegion(spriteSheet2, offsetX4, offsetY4, sizeposeWidth, sizeposeHeight);
		TextureRegion cerebroFramePose5 = new TextureRegion(spriteSheet2, offsetX5, offsetY5, sizeposeAttackWidth, sizeposeAttackHeight);
		cerebroFrames[0] = cerebroFramePose1;
		cerebroFrames[1] = cerebroFramePose2;
		cerebroFrames[2] = cerebroFramePose3;
		cerebroFrames[3] = cerebroFramePose4;
		cerebroFrames[4] = cerebroFramePose5;
		MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
		for (MapObject obj : objects)
		{
			if (obj.getName().equals("zombiecerebro1"))
			{
				// Map pixel coordinates are shifted, then divided into world units; for example,
				// an object at x = 186 gives (186 + 14) / pixelsPerUnit, the world-unit size of
				// 200 pixels.
				float posX =
						(((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit);
				float posY =
						(((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit);
				spawnPoint = new Vector2(posX, posY);
				// The cooldown must be set before spawnEnemy, which reads the field: the first
				// group gets 150 and the second 200.
				cerebroCooldown = 150;
				// The first group moves "izquierda" with the range 0.6 to its own x; the second
				// group moves "derecha" with the range from its own x to 7.36.
				spawnEnemy(world, player, contactListener, spawnPoint, false, 0.6f, posX, "izquierda", cerebroFrames, false, "cerebro",
						1.5f, cerebroFrameCounts, false);
				spawnPoints.add(spawnPoint);
			}
			if (obj.getName().equals("zombiecerebro2"))
			{
				float posX =
						(((float) obj.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit);
				float posY =
						(((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit);
				spawnPoint = new Vector2(posX, posY);
				cerebroCooldown = 200;
				spawnEnemy(world, player, contactListener, spawnPoint, true, posX, 7.36f, "derecha", cerebroFrames, false, "cerebro",
						1.5f, cerebroFrameCounts, false);
				spawnPoints.add(spawnPoint);
			}
		}
	}

	/**
	 * Drops projectiles whose checkBounds reports true: the body goes at once, while the actor
	 * leaves through an action, so the stage's actor array is not changed while this loop walks
	 * it.
	 */
	private void removeFinishedActors()
	{
		//Remove actors projectiles that are finished
		for (Actor actor : stage.getActors())
		{
			if (actor instanceof Projectile)
			{
				Projectile projectile = (Projectile) actor;
				if (projectile.checkBounds())
				{
					projectile.removeBody();
					projectile.addAction(Actions.removeActor());
				}
			}
		}
	}

	/**
	 * Adds the boss only after more than bossSpawnTicks render calls and only while groupIndex is
	 * not 6. The contains check compares by identity, and while pumpkinBoss is still null it finds
	 * nothing.
	 */
	private void spawnBoss()
	{
		if (!bossSpawned)
		{
			if (frameCount > bossSpawnTicks)
			{
				if (ZombieActor.groupIndex != 6)
				{
					if (!stage.getActors().contains(pumpkinBoss, true))
					{
						// The boss starts at one tenth of the world width and 7.8 units up, and
						// its looping track starts with it.
						Vector2 boss01SpawnPoint = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
						pumpkinBoss = new Boss(world, contactListener, boss01SpawnPoint, bossRegion, assets, player);
						stage.addActor(pumpkinBoss);
						bossSpawned = true;
						bossMusic.play();
					}
				}
			}
		}
	}

	/**
	 * Unloads the boss track from the shared AssetManager and stops both tracks. It is called
	 * before game over and before a restart, and loadSounds loads the track again when the next
	 * screen is built.
	 */
	final void releaseAudio()
	{
		assets.unload("sounds/music/calabaza.ogg");
		if (levelMusic.isPlaying())
		{
			levelMusic.stop();
		}
		if (bossMusic.isPlaying())
		{
			bossMusic.stop();
		}
	}

	/**
	 * Creates the coffins on the first call only, then updates them on every call;
	 * updateFreeZombies calls it each frame once groupIndex is 6.
	 */
	private void spawnCoffins()
	{
		if (currentCoffin == null)
		{
			// Resetting the frame count makes levelTimeLimit count from the moment the coffins
			// appear.
			frameCount = 0;
			for (Vector2 spawnpoint : spawnPoints)
			{
				// Each coffin uses one spawn point, and currentCoffin ends on the last one. With
				// no spawn points it stays null, so this branch runs again on every call.
				currentCoffin = new Coffin(coffinName, world, spawnpoint, coffinRegion, coffinIcon, assets);
				currentCoffin.setName(coffinName);
				coffins.add(currentCoffin);
				stage.addActor(currentCoffin);
			}
		}
		updateCoffins();
	}

	private void loadEntities()
	{
		// chico must come first because it fills chicoFrameCounts, which the chica enemies also
		// use.
		spawnChicoZombies();
		spawnChicaZombies();
		spawnScrewZombies();
		spawnCerebroZombies();
	}

	private void loadSpriteSets()
	{
		// Builds static bodies for each tagged map layer, with initShapes called before all
		// creation calls and disposeShapes after them.
		MapPhysics.initShapes();
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.lever1Tag, ZombieGame.lever1Tag, true);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
		MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
		MapPhysics.disposeShapes();
	}

	/**
	 * Both tornillos groups are created with "izquierda" movement and 0 for both range values;
	 * they differ only in the x offset from their map object, +14 or +16 pixels.
	 */
	private void spawnScrewZombies()
	{
		tornillosFrameCounts[0] = 6;
		tornillosFrameCounts[1] = 12;
		int cellWidth = 1024;
		int cellHeight = 171;
		int cellWidth2 = 1024;
		int cellHeight2 = 85;
		int offsetY1 = 0;
		int offsetY2 = 171;
		int offsetX1 = 0;
		int offsetX2 = 0;
		TextureRegion tornillosFramePose1 = new TextureRegion(spriteSheet2, offsetX1, offsetY1, cellWidth, cellHeight);
		TextureRegion tornillosFramePose2 = new TextureRegion(spriteSheet2, offsetX2, offsetY2, cellWidth2, cellHeight2);
		tornillosFrames[0] = tornillosFramePose1;
		tornillosFrames[1] = tornillosFramePose2;
		MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
		for (MapObject obj : objects)
		{
			if (obj.getName().equals("zombietornillos1"))
			{
				float posX =
						(((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit);
				float posY =
						(((float) obj.getProperties().get("y") + 3) / ZombieGame.pixelsPerUnit);
				spawnPoint = new Vector2(posX, posY);
				spawnEnemy(world, player, contactListener, spawnPoint, false, 0, 0, "izquierda", tornillosFrames, false,
						"tornillos", 1.5f, tornillosFrameCounts, false);
				spawnPoints.add(spawnPoint);
			}
			if (obj.getName().equals("zombietornillos2"))
			{
				float posX =
						(((float) obj.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit);
				float posY =
						(((float) obj.getProperties().get("y") + 3) / ZombieGame.pixelsPerUnit);
				spawnPoint = new Vector2(posX, posY);
				spawnEnemy(world, player, contactListener, spawnPoint, false, 0, 0, "izquierda", tornillosFrames, false,
						"tornillos", 1.5f, tornillosFrameCounts, false);
				spawnPoints.add(spawnPoint);
			}
		}
	}

	/**
	 * Creates one Enemy and names it so later passes can match its kind by name. It applies the
	 * matching cooldown field for "cerebro" or "cacerola" names and registers the enemy in both
	 * the list and the stage; the enemy field keeps the last one created.
	 */
	private void spawnEnemy(World world, Player player, CollisionListener contactListener, Vector2 spawn,
	                        boolean wider, float borderMin, float borderMax, String movementType, TextureRegion[] frames,
	                        boolean randomizeMovements, String name, float scaleActor, int[] numColFrames, boolean enableJump)
	{
		enemy = new Enemy(assets, stage, world, player, contactListener, spawn, borderMin, borderMax,
				movementType, frames, randomizeMovements, scaleActor, numColFrames, enableJump, name);
		enemy.setName(name);
		if (name.equals("cerebro")) enemy.setBrainCooldown(cerebroCooldown);
		if (name.equals("cacerola")) enemy.setBrainCooldown(cacerolaValue);
		enemies.add(enemy);
		stage.addActor(enemy);
	}

	/**
	 * Runs after drawing. While the contact listener reports the player hurt, it keeps the player
	 * dying and paused; once the player is dead, it either goes to game over or rebuilds this
	 * level.
	 */
	private void checkLevelEnd()
	{
		if (contactListener.getPlayerHurt())
		{
			player.setDying(true);
			player.setPaused(true);
			// Until the death animation ends, the player is held dying and stopped each frame. A
			// life is lost only once dead is true.
			if (player.dead)
			{
				player.loseLife();
				if (player.getLives() == 0)
				{
					// lives is static, so it is reset here or the next game would start with none.
					Player.lives = ZombieGame.initialLives;
					releaseAudio();
					// dispose runs before setScreen, and the return keeps this path from falling
					// into the restart below.
					dispose();
					if (enemies.size() > 0)
					{
						enemies.clear();
					}
					game.setScreen(new GameOverScreen(game));
					return;
				}
				if (bossMusic.isPlaying())
				{
					bossMusic.stop();
				}
				releaseAudio();
				dispose();
				if (enemies.size() > 0)
				{
					enemies.clear();
				}
				// Restart this level.
				game.setScreen(new Level23Screen(game));
			}
		}
	}

	/**
	 * Called on every frame once groupIndex is 6. After the first call the cells are already empty
	 * and the tagged bodies are gone, so later calls change nothing.
	 */
	private void removeTemporaryPlatforms()
	{
		// Removes the temporary platform: its tiles and the bodies tagged "borrarplataforma".
		// Get tile layer
		TiledMapTileLayer tileLayer = (TiledMapTileLayer) tiledMap.getLayers().get("tiles");
		// Remove the tile
		for (int i = 5; i < 20; i++)
		{
			// Clears row 19 from column 5 through column 19, fifteen cells in all.
			tileLayer.setCell(i, 19, null);
		}
		// Kill the physics bodies
		Array<Body> bodies = new Array<Body>();
		// getBodies copies the world's bodies into this array, so destroying bodies inside the
		// loop leaves the iteration intact; this runs from render after stepPhysics, outside any
		// world step.
		world.getBodies(bodies);
		for (Body body : bodies)
		{//Only bodies with exactly two fixtures are checked
			if (body.getFixtureList().size == 2)
			{// Check the user data of the second fixture
				if (body.getFixtureList().get(1).getUserData().equals("borrarplataforma"))
				{
					// Finally remove the physics body
					world.destroyBody(body);
				}
			}
		}
	}

	private void loadTextures()
	{
		// AssetManager.get throws if an asset is not loaded, so these textures and the bundle must
		// be loaded before this screen is built, unlike the audio, which loadSounds loads on
		// demand.
		spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
		spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
		ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
		// Linear filtering smooths the sprites when the viewport scales them.
		spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		bundle = assets.get("location/bundle", I18NBundle.class);
		//Zombie sprites
		chicaIdle = new TextureRegion(spriteSheet, 0, 533, 128, 128);
		chicaWide = new TextureRegion(spriteSheet, 0, 533, 256, 128);
		chicoIdle = new TextureRegion(spriteSheet, 0, 405, 128, 128);
		chicoWide = new TextureRegion(spriteSheet, 0, 405, 256, 128);
		tornillosIdle = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
		tornillosWide = new TextureRegion(spriteSheet2, 0, 640, 256, 128);
		cerebroFrame = new TextureRegion(spriteSheet2, 256, 640, 128, 128);
		cerebroWide = new TextureRegion(spriteSheet2, 256, 640, 256, 128);
		chicoDead = new TextureRegion(spriteSheet, 0, 661, 128, 128);
		chicaDead = new TextureRegion(spriteSheet, 128, 661, 128, 128);
		tornillosDead = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
		cerebroDead = new TextureRegion(spriteSheet2, 128, 768, 128, 128);
	}

	private void createStage()
	{
		skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
		// The stage draws into a fixed 800 by 928 virtual area that StretchViewport scales to the
		// window without keeping the aspect ratio.
		stage = new BackKeyStage(this, new StretchViewport(800, 928));
	}

	/**
	 * Chica enemies reuse chicoFrameCounts and are the only kind here created with jumping
	 * enabled.
	 */
	private void spawnChicaZombies()
	{
		TextureRegion chicaPose1 = new TextureRegion(spriteSheet, 0, 206, 1024, 71);
		TextureRegion chicaPose2 = new TextureRegion(spriteSheet, 0, 277, 1024, 128);
		chicaFrames[0] = chicaPose1;
		chicaFrames[1] = chicaPose2;
		MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
		for (MapObject obj : objects)
		{
			if (obj.getName().equals("zombiechica1"))
			{
				float posX =
						(((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit);
				float posY =
						(((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit);
				spawnPoint = new Vector2(posX, posY);
				spawnEnemy(world, player, contactListener, spawnPoint, false, 0.6f, posX, "izquierda", chicaFrames, false, "chica",
						1.5f, chicoFrameCounts, true);
				spawnPoints.add(spawnPoint);
			}
			if (obj.getName().equals("zombiechica2"))
			{
				float posX =
						(((float) obj.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit);
				float posY =
						(((float) obj.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit);
				spawnPoint = new Vector2(posX, posY);
				spawnEnemy(world, player, contactListener, spawnPoint, true, posX, 7.36f, "derecha", chicaFrames, false, "chica",
						1.5f, chicoFrameCounts, true);
				spawnPoints.add(spawnPoint);
			}
		}
	}

	private void stepPhysics()
	{
		float deltaTime = Gdx.graphics.getDeltaTime();
		// Fixed timestep
		physicsAccumulator += Math.min(deltaTime, 0.25f);
		// Physics advances in fixed 1/60 s steps, as many per render call as the accumulator
		// holds. The frame delta is capped at 0.25 s before it is added. For example, a 0.05 s
		// frame runs three steps, and any remainder carries into later frames.
		while (physicsAccumulator >= 0.016666668f)
		{
			physicsAccumulator -= 0.016666668f;
			// Each Box2D step runs 6 velocity and 2 position iterations.
			world.step(0.016666668f, 6, 2);
		}
	}

	/**
	 * Cuts the player's animation regions, plus the boss and coffin regions used later, from
	 * ninjaSheet, then creates the player at (0.7, 1.7) in world units.
	 */
	private void createPlayer()
	{
		player = null;
		TextureRegion atrasIdle = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
		TextureRegion derechaWalk = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
		TextureRegion izquierdaWalk = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
		TextureRegion centerJump = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
		TextureRegion RTheTown = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
		TextureRegion firstSpawn = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
		bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
		coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
		coffinIcon = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
		playerFrames = new TextureRegion[7];
		playerFrames[0] = centerJump;
		playerFrames[1] = atrasIdle;
		playerFrames[2] = derechaWalk;
		playerFrames[3] = izquierdaWalk;
		playerFrames[4] = firstSpawn;
		playerFrames[6] = RTheTown;
		Vector2 spawnPoint = new Vector2(playerSpawnX, playerSpawnY);
		player = new Player(world, contactListener, stage, playerFrames, spawnPoint, true, hud, false, assets);
		stage.addActor(player);
	}

	private void createWorld()
	{
		// The HUD starts from the score returned by Hud.loadScore and is attached to the stage, so
		// createStage must already have run.
		hud = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelKey, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);
		mapLoader = new TmxMapLoader();
		tiledMap = mapLoader.load(mapPath);
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
		// A copy of the stage camera's combined matrix, scaled by pixelsPerUnit so that world-unit
		// coordinates land on the stage's pixel grid.
		cameraMatrix = new Matrix4(stage.getCamera().combined);
		cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);
		debugRenderer = new Box2DDebugRenderer();
		debugRenderer.SHAPE_STATIC.set(1f, 0f, 0f, 1f);
		// Gravity pulls downward at 10 units per second squared, and bodies are allowed to sleep.
		world = new World(new Vector2(0, -10f), true);
		contactListener = new CollisionListener();
		// The listener records contacts such as the player getting hurt, which checkLevelEnd and
		// handleInput poll.
		world.setContactListener(contactListener);
	}

	private void spawnChicoZombies()
	{
		chicoFrameCounts[0] = 15;
		chicoFrameCounts[1] = 10;
		int cellWidth1 = 1024;
		int cellHeight1 = 82;
		int cellWidth2 = 1024;
		int cellHeight2 = 124;
		int offsetY1 = 0;
		int offsetY2 = 82;
		int offsetX1 = 0;
		int offsetX2 = 0;
		TextureRegion chicoFramePose1 = new TextureRegion(spriteSheet, offsetX1, offsetY1, cellWidth1, cellHeight1);
		TextureRegion chicoFramePose2 = new TextureRegion(spriteSheet, offsetX2, offsetY2, cellWidth2, cellHeight2);
		chicoFrames[0] = chicoFramePose1;
		chicoFrames[1] = chicoFramePose2;
		MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
		for (MapObject obj : objects)
		{
			if (obj.getName().equals("zombiechico1"))
			{
				float posX =
						(((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit);
				float posY =
						(((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit);
				spawnPoint = new Vector2(posX, posY);
				spawnEnemy(world, player, contactListener, spawnPoint, false, 0.6f, posX, "izquierda", chicoFrames, false, "chico",
						1.5f, chicoFrameCounts, false);
				spawnPoints.add(spawnPoint);
			}
			if (obj.getName().equals("zombiechico2"))
			{
				float posX =
						(((float) obj.getProperties().get("x") - 13) / ZombieGame.pixelsPerUnit);
				float posY =
						(((float) obj.getProperties().get("y")) / ZombieGame.pixelsPerUnit);
				spawnPoint = new Vector2(posX, posY);
				spawnEnemy(world, player, contactListener, spawnPoint, true, posX, 7.36f, "derecha", chicoFrames, false, "chico",
						1.5f, chicoFrameCounts, false);
				spawnPoints.add(spawnPoint);
			}
		}
	}

	private void clampPlayerPosition()
	{
		// Bodies falling out of the bottom reappear at the top; the player wraps around horizontally.
		Vector2 position = Vector2.Zero;
		// A player below 1.4 keeps its x, jumps to y = 8.5, and its vertical speed is replaced by
		// a slow -0.6 fall.
		if (player.getBodyY() < 1.4f)
		{
			position = player.getBody().getPosition();
			position.y = 8.5f;
			player.getBody().setTransform(position.x, position.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
		}
		// Horizontal wrap keeps the velocity: x below 0 moves to 8.0 and x above 8.0 moves to 0,
		// so x = -0.1 becomes 8.0.
		if (player.getBodyX() < 0f)
		{
			position = player.getBody().getPosition();
			position.x = 8.0f;
			player.getBody().setTransform(position.x, position.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,
					player.getBody().getLinearVelocity().y);
		}
		if (player.getBodyX() > 8.0f)
		{
			position = player.getBody().getPosition();
			position.x = 0f;
			player.getBody().setTransform(position.x, position.y, 0);
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,
					player.getBody().getLinearVelocity().y);
		}
		// Only the first enemy found below 1.4 is moved on a frame; others wait for later frames.
		for (Enemy enemy : enemies)
		{
			position = enemy.getBody().getPosition();
			if (position.y < 1.4f)
			{
				position.y = 8.5f;
				enemy.getBody().setTransform(position.x, position.y, 0);
				enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5f);
				break;
			}
		}
	}

	private void loadSounds()
	{
		// Each asset is loaded synchronously only when missing, so a rebuilt screen reuses what
		// the AssetManager already holds; finishLoading blocks until the queue is done.
		if (!assets.isLoaded("sounds/sfx/shot.ogg"))
		{
			assets.load("sounds/sfx/shot.ogg", Sound.class);
			assets.finishLoading();
		}
		if (!assets.isLoaded("sounds/sfx/pang.ogg"))
		{
			assets.load("sounds/sfx/pang.ogg", Sound.class);
			assets.finishLoading();
		}
		if (!assets.isLoaded("sounds/music/level.ogg"))
		{
			assets.load("sounds/music/level.ogg", Music.class);
			assets.finishLoading();
		}
		if (!assets.isLoaded("sounds/music/calabaza.ogg"))
		{
			assets.load("sounds/music/calabaza.ogg", Music.class);
			assets.finishLoading();
		}
		shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
		levelMusic = assets.get("sounds/music/level.ogg", Music.class);
		levelMusic.setLooping(true);
		bossMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
		bossMusic.setLooping(true);
	}

	/**
	 * While a coffin is hit, it is launched and marked caught on every frame; once it reports
	 * dead, it is destroyed, queued for stage removal and counted. At most one coffin is removed
	 * per call, and the list removal waits until after the loop so the iteration is undisturbed.
	 */
	public void updateCoffins()
	{
		Coffin coffinToRemove = null;
		//Remove the coffins that have been broken open
		for (Coffin coffin : coffins)
		{
			if (coffin.hit) //if the coffin has been triggered
			{
				coffin.launch();
				coffin.caught = true;
				if (coffin.dead)
				{
					coffin.destroy();
					coffin.addAction(Actions.removeActor());
					coffinToRemove = coffin;
					coffinsBroken += 1;
					break;
				}
			}
		}
		if (coffinToRemove != null)
		{
			// Remove coffin from Coffin list
			coffins.remove(coffinToRemove);
		}
	}

	/**
	 * Turns the first revived, unfinished free zombie back into an Enemy of the same kind at its
	 * position, with "movimientolibre" movement and randomized moves, then stops, so at most one
	 * converts per call.
	 */
	public void spawnFreeZombies()
	{
		ZombieActor zombieToRemove = null;
		for (ZombieActor zombia : freeZombies)
		{
			if (zombia.revived && !zombia.finished)
			{
				// Old body position.
				Vector2 position = zombia.getBody().getPosition();
				// Destroy the physics body.
				zombia.removeBody();
				// Remove the actor from the ground.
				zombia.remove();
				if (zombia.getName().compareTo("chica") == 0)
				{
					spawnType = "chica";
					enemy = new Enemy(assets, stage, world, player, contactListener, position, 0, 0,
							"movimientolibre",
							chicaFrames, true, 0, chicoFrameCounts, true, spawnType);
					enemy.setName(spawnType);
				}
				else if (zombia.getName().compareTo("chico") == 0)
				{
					spawnType = "chico";
					enemy = new Enemy(assets, stage, world, player, contactListener, position, 0, 0,
							"movimientolibre",
							chicoFrames, true, 1f, chicoFrameCounts, false, spawnType);
					enemy.setName(spawnType);
				}
				else if (zombia.getName().compareTo("tornillos") == 0)
				{
					spawnType = "tornillos";
					enemy = new Enemy(assets, stage, world, player, contactListener, position, 0, 0,
							"movimientolibre",
							tornillosFrames, true, 1f, tornillosFrameCounts, false, spawnType);
					enemy.setName(spawnType);
				}
				else if (zombia.getName().compareTo("cerebro") == 0)
				{
					spawnType = "cerebro";
					enemy = new Enemy(assets, stage, world, player, contactListener, position, 0, 0,
							"movimientolibre",
							cerebroFrames, true, 1f, cerebroFrameCounts, false, spawnType);
					enemy.setName(spawnType);
					// Maps randomInt's result to a cooldown: 1 gives 150, 2 gives 200, 3 gives
					// 250, and any other value keeps 150.
					int cerebroRandomValue = enemy.randomInt(1, 3);
					int cooldown = 150;
					switch (cerebroRandomValue)
					{
						case 1:
							cooldown = 150;
							break;
						case 2:
							cooldown = 200;
							break;
						case 3:
							cooldown = 250;
							break;
					}
					enemy.setBrainCooldown(cooldown);
				}
				enemies.add(enemy);
				stage.addActor(enemy);
				zombieToRemove = zombia;
				break;
			}
			else
			{
				// A zombie passed over has finished cleared, so a revived one that was marked
				// finished can convert on a later call.
				zombia.finished = false;
			}
		}
		if (zombieToRemove != null)
		{
			freeZombies.remove(zombieToRemove);
		}
	}

	public void handleInput()
	{
		// Input is ignored while the listener reports the player hurt. Right and left are checked
		// independently, so holding both calls both moves in one frame.
		if (!contactListener.getPlayerHurt())
		{
			if (hud.isRightHeld())
				player.moveRight();
			if (hud.isLeftHeld())
				player.moveLeft();
			if (hud.isJumpPressed())
				player.jump();
			if (hud.isJumpAltPressed())
			{
				// shooting blocks a second shot until the current one is resolved. Clearing the
				// press consumes it, so one press fires at most once.
				if (!player.shooting)
				{
					hud.clearJumpAltPressed();
					player.shoot();
					shotSound.play();
				}
			}
		}
	}

	/**
	 * Releases the map resources, destroys every tracked physics body before world.dispose, queues
	 * all actors for removal and disposes the stage; on Android the current score is also sent to
	 * the platform services. Callers clear enemies and switch screens afterwards.
	 */
	@Override
	public void dispose()
	{
		super.dispose();
		mapLoader = null;
		if (tiledMap != null)
			tiledMap.dispose();
		if (mapRenderer != null)
			mapRenderer.dispose();
		if (player != null)
		{
			player.destroyBody();
		}
		if (pumpkinBoss != null)
		{
			pumpkinBoss.removeBody();
		}
		if (movingPlatform != null)
		{
			movingPlatform.removeBody();
		}
		for (Enemy enemy : enemies)
		{
			enemy.destroyBody();
		}
		for (Coffin coffin : coffins)
		{
			coffin.destroy();
		}
		if (hudActor != null)
			hudActor.destroy();
		for (Actor a : stage.getActors())
		{
			a.addAction(Actions.removeActor());
		}
		world.dispose();
		debugRenderer.dispose();
		skin.dispose();
		stage.dispose();
		switch (Gdx.app.getType())
		{
			case Android:
				// Save the score through the platform services.
				ZombieGame.services.setCoins(com.elratec.halloweenzombie.control.Hud.getScore());
				break;
			default:
				break;
		}

	}

	@Override
	public void hide()
	{
		super.hide();
	}

	@Override
	public void pause()
	{
		super.pause();
	}

	/**
	 * Per frame: count, input, fixed physics steps, actor updates, then the map drawn before the
	 * stage so actors appear over the tiles, then death handling.
	 */
	@Override
	public void render(float delta)
	{
		super.render(delta);
		frameCount++;
		handleInput();
		stepPhysics();
		stage.act();
		mapRenderer.setView((OrthographicCamera) stage.getCamera());
		mapRenderer.render();
		stage.draw();
		checkLevelEnd();
		// checkLevelEnd may have disposed this screen and set another; the rest of the frame would
		// touch the disposed world and stage, so the frame ends here.
		if (disposed) return;
		clampPlayerPosition();
		// Enemy and zombie conversion and the boss timer pause while the player is dying.
		if (!player.isDying())
		{
			//After Zombies are killed revived as free zombies
			transformDeadEnemies();
			//Update free zombies
			updateFreeZombies();
			// updateFreeZombies can also dispose the screen when the level ends.
			if (disposed) return;
			//Turn revived free zombies back into enemies.
			spawnFreeZombies();
			spawnBoss();
		}
		removeFinishedActors();
	}

	@Override
	public void resize(int width, int height)
	{
		// Passes the new window size to the stage's viewport.
		stage.getViewport().setScreenSize(width, height);
	}

	@Override
	public void resume()
	{
		super.resume();
	}

	@Override
	public void show()
	{
		super.show();
		// The stage takes input, and the back key is caught so it reaches the stage instead of
		// closing the app; level music starts here rather than in the constructor.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		levelMusic.play();
	}

	/**
	 * A zombie marked pendingRemoval is destroyed and flagged finished. Only when hitByPang is
	 * also set is its body removed and the zombie taken off the stage and out of the list, one per
	 * call.
	 */
	public void updateFreeZombies()
	{
		ZombieActor zombieToRemove = null;
		//Remove the free zombies that have been finished off
		for (ZombieActor zombia : freeZombies)
		{
			if (zombia.pendingRemoval)
			{
				zombia.destroy();
				zombia.finished = true;
				if (zombia.hitByPang)
				{
					zombia.removeBody();
					zombia.addAction(Actions.removeActor());
					zombieToRemove = zombia;
					break;
				}
			}
		}
		if (zombieToRemove != null)
		{
			freeZombies.remove(zombieToRemove);
		}
		// Once groupIndex is 6, this block runs on every frame: it removes the boss and stops its
		// music, clears the temporary platforms, then creates or updates the coffins.
		if (ZombieActor.groupIndex == 6)
		{
			if (pumpkinBoss != null)
			{
				pumpkinBoss.removeBody();
				pumpkinBoss.addAction(Actions.removeActor());
				pumpkinBoss = null;
				if (bossMusic.isPlaying())
				{
					bossMusic.stop();
				}
			}
			removeTemporaryPlatforms();
			spawnCoffins();
			// Trigger on level end.
			if ((frameCount > levelTimeLimit || coffinsBroken == 6) && !transitioning)
			{
				if (bossMusic.isPlaying())
				{
					bossMusic.stop();
				}
				if (levelMusic.isPlaying())
				{
					levelMusic.stop();
				}
				dispose();
				if (enemies.size() > 0)
				{
					enemies.clear();
				}
				// The screen is disposed before the LoadingScreen for the next map takes over.
				game.setScreen(new LoadingScreen(game, nextLevelName));
			}
		}
	}

	/**
	 * Converts the first disabled enemy into a ZombieActor of the same kind at its position, adds
	 * it to freeZombies and the stage, and drops the enemy.
	 */
	public void transformDeadEnemies()
	{
		Enemy enemyToRemove = null;
		for (Enemy enemy : enemies)
		{
			if (enemy.disabled)
			{
				// Old body position.
				Vector2 position = enemy.getBody().getPosition();
				// Destroy the physics body.
				enemy.destroyBody();
				// Remove the actor from the ground.
				enemy.addAction(Actions.removeActor());
				if (enemy.getName().compareTo("chica") == 0)
				{
					zombie = new ZombieActor(world, contactListener, position, chicaIdle, chicaWide,
							chicaDead, assets, 6, 1.5f);
					zombie.setName("chica");
				}
				else if (enemy.getName().compareTo("chico") == 0)
				{
					zombie = new ZombieActor(world, contactListener, position, chicoIdle, chicoWide,
							chicoDead, assets, 6, 1.5f);
					zombie.setName("chico");
				}
				else if (enemy.getName().compareTo("tornillos") == 0)
				{
					zombie = new ZombieActor(world, contactListener, position, tornillosIdle, tornillosWide,
							tornillosDead, assets, 6f, 1.5f);
					zombie.setName("tornillos");
				}
				else if (enemy.getName().compareTo("cerebro") == 0)
				{
					zombie = new ZombieActor(world, contactListener, position, cerebroFrame, cerebroWide,
							cerebroDead, assets, 6, 1.5f);
					zombie.setName("cerebro");
				}
				freeZombies.add(zombie);
				stage.addActor(zombie);
				enemyToRemove = enemy;
				// The enemy is removed from the list inside the for-each, which works only because
				// the loop breaks right after.
				if (enemyToRemove != null)
				{
					enemies.remove(enemyToRemove);
				}
				// Clears disabled on every remaining enemy, so any other enemy disabled in the
				// same frame is not converted.
				for (Iterator<Enemy> iterator = enemies.iterator(); iterator.hasNext(); )
				{
					Enemy iteratorEnemy = iterator.next();
					iteratorEnemy.disabled = false;
				}
				break;
			}
		}
	}
}
