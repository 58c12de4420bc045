/*
 * Runs one zombie level as a libGDX screen. The constructor loads sounds and textures, builds the
 * stage, Box2D world and Tiled map, places the player and one enemy per named map object, then
 * adds static collision bodies from the map layers. Each render call reads the touch HUD, takes at
 * most one physics step, draws the map and stage, then cycles enemies: a disabled Enemy becomes a
 * walking ZombieActor, a revived walker becomes an Enemy again, and hit walkers are removed. When
 * the static ZombieActor.groupIndex reaches 6, the boss goes, coffins appear at the spawn points,
 * and the level hands over to the menu.
 */
package com.elratec.halloweenzombie.level8;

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
import com.elratec.halloweenzombie.screens.MenuScreen;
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

/**
 * Pantalla del mapa de juego.
 */
public class ZombieLevelScreen extends BaseScreen {

	//AUDIO DE LOS DISPAROS
		private Sound shotSound;
		/**
		 * Touch HUD whose button state handleInput reads; it is also handed to the Player and
		 * disposed in dispose.
		 */
		private Hud touchControls;
		/**
		 * Render calls counted since the screen was built, or since the coffins were placed;
		 * spawnBoss compares it with bossTriggerTime and updateWalkers with 1500.
		 */
		private int elapsedFrames = 0;
		/**
		 * Coffins removed by collectCoffins; reaching 6 ends the level even before the 1500-frame
		 * timeout.
		 */
		private int killCount = 0;
		/**
		 * Type of the last walker turned back into an Enemy by reviveZombies, passed as that
		 * Enemy's type argument.
		 */
		private String lastZombieName = "";
		/**
		 * Cooldown that spawnZombie hands to the next brain Enemy; spawnBrains writes it just
		 * before each spawnZombie call, so that write must stay ahead of the call.
		 */
		private int cerebroBonus = 0;
		/**
		 * Cooldown that spawnZombie hands to the next pan Enemy; set just before each pan spawn
		 * for the same reason as cerebroBonus.
		 */
		private int cacerolaBonus = 0;
		/**
		 * Single contact listener registered on the world and passed to every body-owning actor;
		 * its getPlayerHurt flag gates input and drives gameOver.
		 */
		private CollisionListener contactListener;
		/**
		 * Looping level track, started in show and stopped when the level ends or a life is lost.
		 */
		Music levelMusic;
		/**
		 * Looping track started when the boss appears and stopped when the boss is removed or the
		 * screen is left.
		 */
		private Music calabazaMusic;
		private com.elratec.halloweenzombie.actor.Hud hudActor;
		ZombieGame game;

	/**
	 * Accumulator for the fixed physics step.
	 */
	private float accumulator = 0;

	/**
	 * Tiled map of the level.
	 */
	private TiledMap tiledMap;

	/**
	 * Render calls that must pass before spawnBoss may add the boss.
	 */
	private final int bossTriggerTime = 3450;
	private final int zombieCount = 6;
	private final float walkerDuration = 6.0f;
	private final float walkerSpeed = 1.5f;
	/**
	 * Player start position in world units, read by createPlayer.
	 */
	private final float playerStartX = 0.7f;
	private final float playerStartY = 1.7f;
	/**
	 * Level label handed to the Hud in createWorld.
	 */
	private final String levelId = "39 5-5";
	private final String mapPath = "gfx/tmx/level39/level39_5.tmx";
	/**
	 * Written as the saved score by updateWalkers when the saved score is not above it.
	 */
	private final int levelNumber = 39;
	/**
	 * Next level name and bundle key for the story text, both passed to MenuScreen when the level
	 * ends.
	 */
	private final String nextLevelName = "level40_1";
	private final String storyKey = "historialevel40";
	private final String coffinName = "ataud";
	private final int timeLimit = 1500;

	/**
	 * Draws the Tiled map each frame, with the stage camera set as its view.
	 */
	private OrthogonalTiledMapRenderer mapRenderer;
	private Box2DDebugRenderer debugRenderer;
	/**
	 * Copy of the stage camera matrix scaled by pixelsPerUnit, so shapes given in world units land
	 * on pixels.
	 */
	private Matrix4 worldMatrix;
	public Player player;
	/**
	 * Scratch spawn point; each spawn branch assigns a new Vector2 before storing it in
	 * spawnPoints, so the stored entries are separate objects.
	 */
	private Vector2 spawnPosition;
	public Stage stage;
	private TmxMapLoader tmxLoader;
	/**
	 * Box2D world holding the player, enemies, boss, coffins and static map bodies; dispose
	 * destroys those bodies before disposing the world.
	 */
	private World world;
	/**
	 * Assets for this screen.
	 */
	private final AssetManager assets = super.game.getAssets();
	/**
	 * Sprite sheets fetched from the asset manager in loadTextures; every zombie frame and sprite
	 * region below is cut from them.
	 */
	private Texture spriteSheet, spriteSheet2, spriteSheet3, spriteSheet4, spriteSheet3bis;
	private Texture ninjaSheet;
	/**
	 * Regions used when an Enemy turns into a walking ZombieActor, plus the boss and coffin
	 * regions cut from ninjaSheet in createPlayer.
	 */
	private TextureRegion chicaSprite, chicaSpriteWide, chicaRegion,
			chicoSprite, chicoSpriteRight, chicoRegion,
			tornilloSprite, tornilloWide, tornilloRegion,
			brainSpriteRight, cerebroSpriteWide, tornilloRegionB,
			cacerolaSpriteLeft, cacerolaSpriteWide, cacerolaRegion,
			momiaSprite, momiaSpriteWide, momiaRegion,
			ghostSpriteLeft, fantasmaWide, fantasmaRegion,
			calabazaSpriteLeft, calabazaWide, calabazaRegion,
			bossRegion, coffinRegion, coffinBody;
	/**
	 * Animation strips handed to the Player, filled in createPlayer.
	 */
	private TextureRegion[] playerFrames;

	Skin uiSkin;
	I18NBundle bundle;
	private ZombieActor walkingZombie;
	/**
	 * Walkers created from disabled enemies; updateWalkers and reviveZombies each take at most one
	 * walker out of it per call.
	 */
	private LinkedList<ZombieActor> walkingZombies = new LinkedList<ZombieActor>();
	/**
	 * Most recent Enemy built by spawnZombie or reviveZombies.
	 */
	private Enemy currentZombie;
	private boolean gameOver = false;
	private MovingPlatform currentHazard;
	/**
	 * Live Enemy actors; keepBodiesInBounds, convertZombies and dispose walk it, and it is cleared
	 * after dispose whenever this screen is left.
	 */
	private LinkedList<Enemy> zombieBodies = new LinkedList<Enemy>();
    /**
     * One entry per map enemy, in spawnAllZombies order; spawnCoffins puts a coffin on each entry.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();

	/**
	 * Null until spawnBoss runs, and null again after updateWalkers removes the boss.
	 */
	public Boss boss = null;
	/**
	 * Last coffin created; once it is non-null spawnCoffins stops placing coffins.
	 */
	private Coffin currentCoffin;
	/**
	 * Spawned coffins.
	 */
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();

	public ZombieLevelScreen(ZombieGame game) {
		super(game);
		this.game = game;
		// Continuous rendering makes render run every frame, which the frame counters depend on.
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();
		// groupIndex is static, so it is zeroed here; a rebuilt level would otherwise start with
		// the count that ends the level at 6.
		ZombieActor.groupIndex = 0;
		// Order matters: textures are needed by every later step, createStage must precede
		// createWorld because the Hud and matrix use the stage, createWorld supplies the world,
		// listener and map that createPlayer and spawnAllZombies use, and static map bodies come
		// last.
		loadSounds();
		loadTextures();
		createStage();
		createWorld();
		createPlayer();
		spawnAllZombies();
		loadLevelAssets();
	}

	/**
	 * Cuts two ghost strips from spriteSheet4 and spawns a ghost Enemy for each map object named
	 * zombiefantasma1 or zombiefantasma2 in the crearzombies layer.
	 */
	private void spawnGhosts() {

		// Values passed to each ghost Enemy together with the frames.
		fantasmaCounts[0] = 7;
		fantasmaCounts[1] = 7;

		TextureRegion ghM = new TextureRegion(spriteSheet4, 0, 0, 1024, 182);
		TextureRegion ghK = new TextureRegion(spriteSheet4, 0, 182, 1024, 188);

		fantasmaFrames[0] = ghM;
		fantasmaFrames[1] = ghK;

		for (MapObject object : tiledMap.getLayers().get("crearzombies")
				.getObjects()) {
			if (object.getName().equals("zombiefantasma1")) {

				// Tiled object positions are in pixels; adding the offset and dividing by
				// pixelsPerUnit gives world units, e.g. an object at x = 100 becomes (100 + 14) /
				// pixelsPerUnit.
				float x = ((Float) object.getProperties().get("x") + 14)
						/ ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 5)
						/ ZombieGame.pixelsPerUnit;

				spawnPosition = new Vector2(x, y);

				// The first ghost gets its own x as left limit and 7 as right limit, starting
				// towards the right.
				float leftBoundary = x;
				float rightBoundary = 7;
				String direction = "derecha";
				boolean massive = false;

				spawnZombie(world, player, contactListener, spawnPosition,
						massive, leftBoundary, rightBoundary, direction, fantasmaFrames,
						false, "fantasma", 1.5f, fantasmaCounts,false);
				// Recorded so a coffin is placed here once the level is cleared.
				spawnPoints.add(spawnPosition);
			}

			if (object.getName().equals("zombiefantasma2")) {

				float x = ((Float) object.getProperties().get("x") + 14)
						/ ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 5)
						/ ZombieGame.pixelsPerUnit;

				spawnPosition = new Vector2(x, y);

				// The second ghost is limited between 0.7 and its own x.
				float leftBoundary = 0.7f;
				float rightBoundary = x;
				String direction = "derecha";
				boolean massive = false;
				
				spawnZombie(world, player, contactListener, spawnPosition,
						massive, leftBoundary, rightBoundary, direction, fantasmaFrames,
						false, "fantasma", 1.5f, fantasmaCounts,false);
				spawnPoints.add(spawnPosition);
			}

		}
	}

	/**
	 * Cuts three pumpkin strips from spriteSheet4 and spawns a pumpkin Enemy for each
	 * zombiecalabaza1 or zombiecalabaza2 object, both starting to the left.
	 */
	private void spawnPumpkins() {

		calabazaCounts[0] = 10;
		calabazaCounts[1] = 8;
		calabazaCounts[2] = 10;

		TextureRegion pmM = new TextureRegion(spriteSheet4, 0, 370, 1024, 135);
		TextureRegion pmK = new TextureRegion(spriteSheet4, 0, 505, 1024, 169);
		TextureRegion pmT = new TextureRegion(spriteSheet4, 0, 674, 1024, 111);

		calabazaFrames[0] = pmM;
		calabazaFrames[1] = pmK;
		calabazaFrames[2] = pmT;

		for (MapObject object : tiledMap.getLayers().get("crearzombies")
				.getObjects()) {
			if (object.getName().equals("zombiecalabaza1")) {

				float x = ((Float) object.getProperties().get("x") + 14)
						/ ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 5)
						/ ZombieGame.pixelsPerUnit;

				spawnPosition = new Vector2(x, y);

				// First pumpkin is limited between 2.5 and its own x; the second gets 0 for both
				// limits.
				float leftBoundary = 2.5f;
				float rightBoundary = x;
				String direction = "izquierda";
				boolean massive = false;

				spawnZombie(world, player, contactListener, spawnPosition,
						massive, leftBoundary, rightBoundary, direction, calabazaFrames,
						false, "calabaza", 1.5f, calabazaCounts,false);
				spawnPoints.add(spawnPosition);
			}

			if (object.getName().equals("zombiecalabaza2")) {

				float x = ((Float) object.getProperties().get("x") + 14)
						/ ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 5)
						/ ZombieGame.pixelsPerUnit;

				spawnPosition = new Vector2(x, y);

				float leftBoundary = 0;
				float rightBoundary = 0;
				String direction = "izquierda";
				boolean massive = false;

				spawnZombie(world, player, contactListener, spawnPosition,
						massive, leftBoundary, rightBoundary, direction, calabazaFrames,
						false, "calabaza", 1.5f, calabazaCounts,false);

				spawnPoints.add(spawnPosition);
			}

		}
	}

	/**
	 * Cuts five brain regions from spriteSheet2 and spawns a brain Enemy for each zombiecerebro1
	 * or zombiecerebro2 object, each with its own cooldown.
	 */
	private void spawnBrains() {

		cerebroCounts[0] = 6;
		cerebroCounts[1] = 12;
		cerebroCounts[2] = 8;

		TextureRegion bM = new TextureRegion(spriteSheet2, 0, 256, 1024, 171);
		TextureRegion bK = new TextureRegion(spriteSheet2, 0, 427, 1024, 85);
		TextureRegion bT = new TextureRegion(spriteSheet2, 0, 512, 1024, 128);
		TextureRegion bT1 = new TextureRegion(spriteSheet2, 512, 640, 150, 128);
		TextureRegion bT2 = new TextureRegion(spriteSheet2, 672, 640, 114, 128);

		cerebroFrames[0] = bM;
		cerebroFrames[1] = bK;
		cerebroFrames[2] = bT;
		cerebroFrames[3] = bT1;
		cerebroFrames[4] = bT2;
		
		for (MapObject object : tiledMap.getLayers().get("crearzombies")
				.getObjects()) {

			if (object.getName().equals("zombiecerebro1")) {

				float x = ((Float) object.getProperties().get("x") + 14)
						/ ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 6)
						/ ZombieGame.pixelsPerUnit;

				spawnPosition = new Vector2(x, y);
				float leftBoundary = 0.6f;
				float rightBoundary = x;
				String direction = "izquierda";
				boolean massive = false;
				int minDelayFrames = 150;

				// spawnZombie reads cerebroBonus, so this brain gets cooldown 150 and the second
				// one 250.
				cerebroBonus = minDelayFrames;
				spawnZombie(world, player, contactListener, spawnPosition,
						massive, leftBoundary, rightBoundary, direction, cerebroFrames,
						false, "cerebro", 1.5f, cerebroCounts,false);
				spawnPoints.add(spawnPosition);
			}

			if (object.getName().equals("zombiecerebro2")) {

				// This object uses an offset of 16 on x instead of 14.
				float x = ((Float) object.getProperties().get("x") + 16)
						/ ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 6)
						/ ZombieGame.pixelsPerUnit;

				spawnPosition = new Vector2(x, y);
				float leftBoundary = 7.36f;
				float rightBoundary = x;
				String direction = "derecha";
				// The second brain is the only massive one of the pair and starts to the right.
				boolean massive = true;
				int minDelayFrames = 250;

				cerebroBonus = minDelayFrames;
				spawnZombie(world, player, contactListener, spawnPosition,
						massive, leftBoundary, rightBoundary, direction, cerebroFrames,
						false, "cerebro", 1.5f, cerebroCounts,false);
				spawnPoints.add(spawnPosition);
			}

		}
	}

	/**
	 * Cuts two boy strips from spriteSheet and spawns a boy Enemy for each zombiechico1 or
	 * zombiechico2 object.
	 */
	private void spawnChicos() {

		chicoCounts[0] = 15;
		chicoCounts[1] = 10;

		TextureRegion zzA = new TextureRegion(spriteSheet, 0, 0, 1024, 82);
		TextureRegion zzK = new TextureRegion(spriteSheet, 0, 82, 1024, 124);
		chicoFrames[0] = zzA;
		chicoFrames[1] = zzK;

		for (MapObject object : tiledMap.getLayers().get("crearzombies")
				.getObjects()) {

			if (object.getName().equals("zombiechico1")) {

				float x = ((Float) object.getProperties().get("x") + 14)
						/ ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 5)
						/ ZombieGame.pixelsPerUnit;

				spawnPosition = new Vector2(x, y);
				float leftBoundary = 0.6f;
				float rightBoundary = x;
				String direction = "izquierda";
				boolean massive = false;
				spawnZombie(world, player, contactListener, spawnPosition,
						massive, leftBoundary, rightBoundary, direction,
						chicoFrames, false, "chico", 1.5f, chicoCounts,false);
				spawnPoints.add(spawnPosition);
			}

			if (object.getName().equals("zombiechico2")) {

				float x = ((Float) object.getProperties().get("x") + 16)
						/ ZombieGame.pixelsPerUnit;
				// The second boy uses an offset of 16 on both axes.
				float y = ((Float) object.getProperties().get("y") + 16)
						/ ZombieGame.pixelsPerUnit;

				spawnPosition = new Vector2(x, y);
				float leftBoundary = 7.36f;
				float rightBoundary = x;
				String direction = "derecha";
				boolean massive = true;

				spawnZombie(world, player, contactListener, spawnPosition,
						massive, leftBoundary, rightBoundary, direction,
						chicoFrames, false, "chico", 1.5f, chicoCounts,false);
				spawnPoints.add(spawnPosition);
			}

		}
	}

	/**
	 * Spawns girl enemies for zombiechica1 and zombiechica2; it sets no counts of its own and
	 * passes chicoCounts, which spawnChicos fills first.
	 */
	private void spawnChicas() {

		TextureRegion chica1 = new TextureRegion(spriteSheet, 0, 206, 1024, 71);
		TextureRegion chica2 = new TextureRegion(spriteSheet, 0, 277, 1024, 128);
		chicaFrames[0] = chica1;
		chicaFrames[1] = chica2;

		for (MapObject object : tiledMap.getLayers().get("crearzombies")
				.getObjects()) {

            if (object.getName().equals("zombiechica1")) {

                float x = ((Float) object.getProperties().get("x") + 14)
                        / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5)
                        / ZombieGame.pixelsPerUnit;

				spawnPosition = new Vector2(x, y);
                float leftBoundary = 0.6f;
                float rightBoundary = x;
                String direction = "izquierda";
                boolean massive = false;
                spawnZombie(world, player, contactListener, spawnPosition,
                        massive, leftBoundary, rightBoundary, direction,
                        chicaFrames, false, "chica", 1.5f, chicoCounts,false);
                spawnPoints.add(spawnPosition);
            }

			if (object.getName().equals("zombiechica2")) {

				float x = ((Float) object.getProperties().get("x") + 16)
						/ ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 1)
						/ ZombieGame.pixelsPerUnit;

				spawnPosition = new Vector2(x, y);
				float leftBoundary = 7.36f;
				float rightBoundary = x;
				String direction = "derecha";

				boolean massive = true;
				spawnZombie(world, player, contactListener, spawnPosition,
						massive, leftBoundary, rightBoundary, direction,
						chicaFrames, false, "chica", 1.5f, chicoCounts,false);
				spawnPoints.add(spawnPosition);
			}

		}
	}

	/**
	 * Cuts two screw strips from spriteSheet2 and spawns a screw Enemy for each zombietornillos1
	 * or zombietornillos2 object, both with zero limits.
	 */
	private void spawnScrews() {

		tornilloCounts[0] = 6;
		tornilloCounts[1] = 12;

		TextureRegion tM = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);
		TextureRegion tK = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);

		tornilloFrames[0] = tM;
		tornilloFrames[1] = tK;

		for (MapObject object : tiledMap.getLayers().get("crearzombies")
				.getObjects()) {

			if (object.getName().equals("zombietornillos1")) {

				float x = ((Float) object.getProperties().get("x") + 14)
						/ ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 5)
						/ ZombieGame.pixelsPerUnit;

				spawnPosition = new Vector2(x, y);
				float leftBoundary = 0;
				float rightBoundary = 0;
				String direction = "izquierda";
				boolean massive = false;
				spawnZombie(world, player, contactListener, spawnPosition,
						massive, leftBoundary, rightBoundary, direction, tornilloFrames,
						false, "tornillos", 1.5f, tornilloCounts,false);
				spawnPoints.add(spawnPosition);
			}

			if (object.getName().equals("zombietornillos2")) {

				float x = ((Float) object.getProperties().get("x") + 16)
						/ ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 1)
						/ ZombieGame.pixelsPerUnit;

				spawnPosition = new Vector2(x, y);
				float leftBoundary = 0;
				float rightBoundary = 0;
				String direction = "izquierda";
				boolean massive = false;
				spawnZombie(world, player, contactListener, spawnPosition,
						massive, leftBoundary, rightBoundary, direction, tornilloFrames,
						false, "tornillos", 1.5f, tornilloCounts,false);
				spawnPoints.add(spawnPosition);
			}

		}
	}

	/**
	 * Only pan enemies are spawned here: five pan regions come from spriteSheet3, and the
	 * cacerolaBonus written before each call becomes that enemy's pan cooldown, 150 for the first
	 * and 250 for the second.
	 */
	private void spawnTornillosAndCacerolas() {

		cacerolaCounts[0] = 6;
		cacerolaCounts[1] = 14;
		cacerolaCounts[2] = 8;

		TextureRegion toM = new TextureRegion(spriteSheet3, 0, 0, 1024, 171);
		TextureRegion toK = new TextureRegion(spriteSheet3, 0, 171, 1024, 73);
		TextureRegion toT = new TextureRegion(spriteSheet3, 0, 244, 1024, 128);
		TextureRegion cacerolaT1 = new TextureRegion(spriteSheet3, 512, 762,
				178, 128);
		TextureRegion cacerolaT2 = new TextureRegion(spriteSheet3, 690, 762,
				114, 128);

		cacerolaFrames[0] = toM;
		cacerolaFrames[1] = toK;
		cacerolaFrames[2] = toT;
		cacerolaFrames[3] = cacerolaT1;
		cacerolaFrames[4] = cacerolaT2;

		for (MapObject object : tiledMap.getLayers().get("crearzombies")
				.getObjects()) {
			if (object.getName().equals("zombiecacerola1")) {

				float x = ((Float) object.getProperties().get("x") + 14)
						/ ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 6)
						/ ZombieGame.pixelsPerUnit;

				spawnPosition = new Vector2(x, y);
				cacerolaBonus = 150;
				float leftBoundary = 0;
				float rightBoundary = 0;
				String direction = "izquierda";
				boolean massive = true;
				spawnZombie(world, player, contactListener, spawnPosition,
						massive, leftBoundary, rightBoundary, direction,
						cacerolaFrames, false, "cacerola", 1.5f, cacerolaCounts,false);
				spawnPoints.add(spawnPosition);
			}

			if (object.getName().equals("zombiecacerola2")) {

				float x = ((Float) object.getProperties().get("x") + 14)
						/ ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 6)
						/ ZombieGame.pixelsPerUnit;

				spawnPosition = new Vector2(x, y);
				cacerolaBonus = 250;
				float leftBoundary = x;
				float rightBoundary = 4;
				String direction = "izquierda";
				boolean massive = false;
				spawnZombie(world, player, contactListener, spawnPosition,
						massive, leftBoundary, rightBoundary, direction,
						cacerolaFrames, false, "cacerola", 1.5f, cacerolaCounts,false);
				spawnPoints.add(spawnPosition);
			}

		}
	}

	/**
	 * Spawns mummy enemies for zombiemomia1 and zombiemomia2; the third frame comes from
	 * spriteSheet3bis and the rest from spriteSheet3.
	 */
	private void spawnMummies() {

		momiaCounts[0] = 6;
		momiaCounts[1] = 14;
		momiaCounts[2] = 8;
		momiaCounts[3] = 8;

		TextureRegion moM = new TextureRegion(spriteSheet3, 0, 372, 1024, 171);
		TextureRegion moK = new TextureRegion(spriteSheet3, 0, 543, 1024, 73);
		TextureRegion moT = new TextureRegion(spriteSheet3bis, 0, 0, 1024, 128);
		TextureRegion moT2 = new TextureRegion(spriteSheet3, 0, 616, 1024, 128);
		momiaFrames[0] = moM;
		momiaFrames[1] = moK;
		momiaFrames[2] = moT;
		momiaFrames[3] = moT2;

		for (MapObject object : tiledMap.getLayers().get("crearzombies")
				.getObjects()) {
			if (object.getName().equals("zombiemomia1")) {

				float x = ((Float) object.getProperties().get("x") + 14)
						/ ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 6)
						/ ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);
                float leftBoundary = 0;
                float rightBoundary = 0;
                String direction = "izquierda";
                boolean massive = true;
                spawnZombie(world, player, contactListener, spawnPosition,
                        massive, leftBoundary, rightBoundary, direction,
                        momiaFrames, false, "momia", 1.5f, momiaCounts,false);
                spawnPoints.add(spawnPosition);
            }

			if (object.getName().equals("zombiemomia2")) {

				float x = ((Float) object.getProperties().get("x") + 14)
						/ ZombieGame.pixelsPerUnit;
				float y = ((Float) object.getProperties().get("y") + 6)
						/ ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);
                float leftBoundary = 0;
                float rightBoundary = 0;
                String direction = "izquierda";
                boolean massive = true;
                spawnZombie(world, player, contactListener, spawnPosition,
                        massive, leftBoundary, rightBoundary, direction,
                        momiaFrames, false, "momia", 1.5f, momiaCounts,false);
                spawnPoints.add(spawnPosition);
			}

		}
	}

	/**
	 * Called every frame once groupIndex is 6; the first call puts one coffin at each spawn point
	 * and zeroes elapsedFrames so the 1500-frame timeout counts from there, and collectCoffins
	 * runs on every call.
	 */
	private void spawnCoffins() {

		// Ataudes
		if (currentCoffin == null) {

			elapsedFrames = 0;

            for (Vector2 pos : spawnPoints) {

                currentCoffin = new Coffin("ataud", world, pos,
                        coffinRegion, coffinBody, assets);
                currentCoffin.setName("ataud");
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
		}
		collectCoffins();
	}

	/**
	 * Spawn order fixes the order of zombieBodies and spawnPoints, and so the order in which
	 * coffins are created.
	 */
	private void spawnAllZombies() {

		spawnChicos();
		spawnChicas();
		spawnScrews();
		spawnBrains();
		spawnTornillosAndCacerolas();
		spawnMummies();
		spawnGhosts();
		spawnPumpkins();
	}

	/**
	 * Needs the stage and ninjaSheet; creates the Hud with the stored score, loads the map, and
	 * builds the world and its contact listener.
	 */
	private void createWorld() {
		
		touchControls = new Hud(stage, assets, levelId,
				Hud.loadScore(), ninjaSheet);
		tmxLoader = new TmxMapLoader();
		tiledMap = tmxLoader.load("gfx/tmx/level39/level39_5.tmx");
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
		worldMatrix = new Matrix4(stage.getCamera().combined);
		worldMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit,
				1f);
		debugRenderer = new Box2DDebugRenderer();
		// SHAPE_STATIC is a shared colour; setting it to (1, 0, 0, 1) draws static bodies in
		// opaque red.
		debugRenderer.SHAPE_STATIC.set(1, 0f, 0f, 1f);

		// Definir mundo
		world = new World(new Vector2(0, -10), true);
		contactListener = new CollisionListener();
		world.setContactListener(contactListener);
	}

	/**
	 * Cuts the player strips from ninjaSheet and adds the Player at the start position, wired to
	 * the world, listener, stage and touch controls.
	 */
	private void createPlayer() {
		player = null;

		TextureRegion ninjaRow0 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
		TextureRegion ninjaRow64 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
		TextureRegion ninjaRow128 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
		TextureRegion ninjaRow192 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
		TextureRegion ninjaRow576 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
		TextureRegion ninjaCell256 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);

		// Boss and coffin regions also come from the ninja sheet, so spawnBoss and spawnCoffins
		// rely on this method having run.
		bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
		coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
		coffinBody = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

		// index 5 is left empty
		playerFrames = new TextureRegion[7];
		playerFrames[0] = ninjaRow192;
		playerFrames[1] = ninjaRow0;
		playerFrames[2] = ninjaRow64;
		playerFrames[3] = ninjaRow128;
		playerFrames[4] = ninjaCell256;
		playerFrames[6] = ninjaRow576;

		Vector2 startPosition = new Vector2(playerStartX, playerStartY);
		player = new Player(world, contactListener, stage, playerFrames,
				startPosition, true, touchControls, false, assets);
		stage.addActor(player);
	}

	/**
	 * Frames for spawning zombies.
	 */

	private TextureRegion[] chicoFrames = new TextureRegion[2];
	/**
	 * These arrays are instance field initializers, so they exist before the constructor body runs
	 * the spawn methods that fill them.
	 */
	private TextureRegion[] chicaFrames = new TextureRegion[2];
	private TextureRegion[] tornilloFrames = new TextureRegion[2];

	private TextureRegion[] cerebroFrames = new TextureRegion[5];
	private TextureRegion[] cacerolaFrames = new TextureRegion[5];
	private TextureRegion[] momiaFrames = new TextureRegion[4];
	private TextureRegion[] fantasmaFrames = new TextureRegion[2];
	private TextureRegion[] calabazaFrames = new TextureRegion[3];

	private int[] chicoCounts = new int[2];
	private int[] tornilloCounts = new int[2];

	private int[] cerebroCounts = new int[3];
	private int[] cacerolaCounts = new int[3];
	private int[] momiaCounts = new int[4];
	private int[] fantasmaCounts = new int[2];
	private int[] calabazaCounts = new int[3];

	boolean levelDone = false;

	/**
	 * Builds an Enemy, names it by type, applies the pending cooldown to brains and pans, then
	 * tracks and stages it; convertZombies, reviveZombies and keepBodiesInBounds all branch on
	 * that name.
	 */
	private void spawnZombie(World world, Player player,
			CollisionListener contactListener, Vector2 spawnPosition,
			boolean massive, float leftBoundary, float rightBoundary,
			String direction, TextureRegion[] frames, boolean horde,
			String type, float speed, int[] counts,boolean useSpawnX) {

		currentZombie = new Enemy(assets, stage, world, player,
				contactListener, spawnPosition, leftBoundary, rightBoundary,
				direction, frames, horde, speed, counts, useSpawnX, type);
		currentZombie.setName(type);

		if (type.equals("cerebro")) {
			currentZombie.setBrainCooldown(cerebroBonus);
		}
		if (type.equals("cacerola")) {
			currentZombie.setPanCooldown(cacerolaBonus);
		}

		zombieBodies.add(currentZombie);
		stage.addActor(currentZombie);
	}

	/**
	 * Lets spawnBoss add at most one boss per screen instance.
	 */
	private boolean bossSpawned = false;

	/**
	 * Virtual 800 by 928 viewport stretched to fill the window; the stage keeps a reference to
	 * this screen.
	 */
	private void createStage() {
		uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
		stage = new ZombieLevelKeyStage(this, new StretchViewport(800, 928));
	}

	/**
	 * The boss appears once more than 3450 frames have passed, while the level is not yet cleared
	 * and no boss is on the stage; its track starts with it.
	 */
	private void spawnBoss() {

		if (!bossSpawned && (elapsedFrames > bossTriggerTime)
				&& (ZombieActor.groupIndex != 6) && !stage.getActors().contains(boss, true)) { 

			// Starts a tenth of the level width from the left, at height 7.8.
			float x = ZombieGame.widthUnit / 10f; 
			Vector2 initialPosition = new Vector2(x, 7.8f);

			boss = new Boss(world, contactListener, initialPosition, bossRegion,
					assets, player);
			stage.addActor(boss);

			bossSpawned = true;
			calabazaMusic.play();
		}
	}

	/**
	 * Unloads the boss track from the asset manager, so the next screen's loadSounds loads it
	 * again, and stops whichever track is playing.
	 */
	final void stopMusic() {
		assets.unload("sounds/music/calabaza.ogg");
		if (levelMusic.isPlaying()) {
			levelMusic.stop();
		}

		if (calabazaMusic.isPlaying()) {
			calabazaMusic.stop();
		}
	}

	/**
	 * Turns each tagged map layer into static bodies; the shared shapes are set up before and
	 * disposed after the builders, only the stops layer passes true, and column-top stops are
	 * built from polylines.
	 */
	private void loadLevelAssets() {
		MapPhysics.initShapes();
		MapPhysics.createRectangleBodies(world, tiledMap,
				ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap,
				ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap,
				ZombieGame.platformsTag, ZombieGame.platformsTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap,
				ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
		
		MapPhysics.createRectangleBodies(world, tiledMap,
				ZombieGame.groundTag, ZombieGame.groundTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap,
				ZombieGame.stopsTag, ZombieGame.stopsTag, true);
		MapPhysics.createRectangleBodies(world, tiledMap,
				ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap,
				ZombieGame.spikesTag, ZombieGame.spikesTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap,
				ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap,
				ZombieGame.springTag, ZombieGame.springTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap,
				ZombieGame.ghostStopTag, ZombieGame.ghostStopTag, false);
		MapPhysics.createPolylineBodies(world, tiledMap,
				ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
		MapPhysics.disposeShapes();
	}

	/**
	 * If the player was hurt, restarts the level or shows the game over
	 * screen when no lives are left.
	 */
	private void gameOver() {

		// While hurt, the player is paused and marked dying; nothing else happens until
		// player.dead is true, when one life is lost.
		if (contactListener.getPlayerHurt()) {
			player.setPaused(true);
			player.setDying(true);

			if (player.dead) {
				player.loseLife();

				// With no lives left, the static lives count is reset and the game-over screen
				// is shown. The return keeps the restart below from running.
				if (player.getLives() == 0) {
					Player.lives = ZombieGame.initialLives;

					stopMusic();
					dispose();
					
					//BORRAR LISTA DE ZOMBIES
					if (zombieBodies.size() > 0) {
						zombieBodies.clear();
					}

					game.setScreen(new GameOverScreen(game));
					return;
				}

				if (calabazaMusic.isPlaying()) {
					calabazaMusic.stop();
				}
				stopMusic();
				dispose();

				//BORRAR LISTA DE ZOMBIES
				if (zombieBodies.size() > 0) {
					zombieBodies.clear();
				}

				// Lives remain, so a fresh copy of this screen replaces the disposed one.
				game.setScreen(new ZombieLevelScreen(game));
			}
		}
	}

	/**
	 * Fetches sheets and the bundle that must already be loaded in the asset manager, then cuts
	 * the regions convertZombies gives to walkers.
	 */
	private void loadTextures() {

		spriteSheet = assets.get("gfx/zombisprite/spritesheet.png",
				Texture.class);
		spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png",
				Texture.class);
		spriteSheet3 = assets.get("gfx/zombisprite/spritesheet3.png",
				Texture.class);
		spriteSheet3bis = assets.get("gfx/zombisprite/spritesheet3bis.png",
				Texture.class);
		spriteSheet4 = assets.get("gfx/zombisprite/spritesheet4.png",
				Texture.class);
		ninjaSheet = assets.get("gfx/ninja/spritesheet.png",
				Texture.class);
		
		// Linear filtering smooths sprites as the stretched viewport scales them.
		spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet3bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		
		ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		bundle = assets.get("location/bundle", I18NBundle.class);

		// Each type has a 128-wide single frame and a 256-wide strip from the same spot, passed as
		// a pair to ZombieActor.
		chicaSprite = new TextureRegion(spriteSheet, 0, 533, 128, 128);
		chicaSpriteWide = new TextureRegion(spriteSheet, 0, 533, 256, 128);

		chicoSprite = new TextureRegion(spriteSheet, 0, 405, 128, 128);
		chicoSpriteRight = new TextureRegion(spriteSheet, 0, 405, 256, 128);

		tornilloSprite = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
		tornilloWide = new TextureRegion(spriteSheet2, 0, 640, 256, 128);

		brainSpriteRight = new TextureRegion(spriteSheet2, 256, 640, 128, 128);
		cerebroSpriteWide = new TextureRegion(spriteSheet2, 256, 640, 256, 128);

		cacerolaSpriteLeft = new TextureRegion(spriteSheet3, 0, 762, 128, 128);
		cacerolaSpriteWide = new TextureRegion(spriteSheet3, 0, 762, 256, 128);

		momiaSprite = new TextureRegion(spriteSheet3, 256, 762, 128, 128);
		momiaSpriteWide = new TextureRegion(spriteSheet3, 256, 762, 256, 128);

		ghostSpriteLeft = new TextureRegion(spriteSheet4, 0, 785, 128, 128);
		fantasmaWide = new TextureRegion(spriteSheet4, 0, 785, 256, 128);

        calabazaSpriteLeft = new TextureRegion(spriteSheet4, 256, 785, 128, 128);
        calabazaWide = new TextureRegion(spriteSheet4, 256, 785, 256, 128);

		// Third region per type for ZombieActor; brains use tornilloRegionB.
		chicoRegion = new TextureRegion(spriteSheet, 0, 661, 128, 128);
		chicaRegion = new TextureRegion(spriteSheet, 128, 661, 128, 128);

		tornilloRegion = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
		tornilloRegionB = new TextureRegion(spriteSheet2, 128, 768, 128, 128);

		cacerolaRegion = new TextureRegion(spriteSheet3, 0, 890, 128, 128);
		momiaRegion = new TextureRegion(spriteSheet3, 128, 890, 128, 128);

		fantasmaRegion = new TextureRegion(spriteSheet4, 512, 785, 128, 128);

		calabazaRegion = new TextureRegion(spriteSheet4, 640, 785, 128, 128);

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

		// Order per frame: count, input, one physics step, act, draw map then stage, then game
		// logic on the new state.
		super.render(delta);

		elapsedFrames++;
		handleInput();
		stepPhysics();
		stage.act();

		mapRenderer.setView((OrthographicCamera) stage.getCamera());
		mapRenderer.render();
		stage.draw();

		// gameOver may dispose this screen and switch to another.
		gameOver();
		// Stops here once the screen is marked disposed, so the steps below do not touch released
		// bodies.
		if (disposed) return;
		keepBodiesInBounds();

		// Enemy conversion, revival and boss spawning pause while the player is dying.
		if (!player.isDying()) {
			convertZombies();
			updateWalkers();
			// updateWalkers can also dispose the screen when the level ends.
			if (disposed) return;
			reviveZombies();
			spawnBoss();
		}

		// Spent shots and finished blasts are removed every frame, even while the player is dying.
		removeSpentActors();
		removeFinishedBlasts();
	}
	
	@Override
	public void resize(int width, int height) {
		// Only the viewport's screen size changes; its virtual 800 by 928 size is kept.
		stage.getViewport().setScreenSize(width, height);
	}

	@Override
	public void resume() {
		super.resume();
	}

    /**
     * Removes hit walkers; once {@link ZombieActor#sharedCounter} reaches 6,
     * spawns the coffins and ends the level.
     */
    public void updateWalkers() {
        // Only the first walker that is pending removal and hit by a blast leaves the list per
        // call; walkers pending but not hit are destroyed and marked finished and stay in the
        // list.
        ZombieActor toRemoveWalker = null;
        for (ZombieActor zw : walkingZombies) {
            if (zw.pendingRemoval) {
                // remove physics body
                zw.destroy();
                zw.finished = true;

                // remove sprite
                if (zw.hitByPang) {
                    zw.removeBody();
                    zw.addAction(Actions.removeActor());
                    toRemoveWalker = zw;
                    break;
                }
            }
        }

        if (toRemoveWalker != null) {
            walkingZombies.remove(toRemoveWalker);
        }

        // groupIndex is a static ZombieActor counter; once it is 6 this block runs every frame
        // until the screen changes.
        if (ZombieActor.groupIndex == 6) {

            if (boss != null) {
                // borrar cuerpo del boss
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }

            // Places coffins on the first pass and collects hit coffins on each pass.
            spawnCoffins();
            // normal level end
            if (((elapsedFrames > 1500) || killCount == 6) && !levelDone) {

                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
                // AL FINALIZAR UN NIVEL
                if (levelMusic.isPlaying()) {
                    levelMusic.stop();
                }

                dispose();
                // BORRAR LISTA DE ZOMBIES
                if (zombieBodies.size() > 0) {
                    zombieBodies.clear();
                }

                // The saved score holds the highest level reached and is raised to 39 only when
                // not already higher; both branches open the same menu with the story text and
                // next level name.
                if (ZombieGame.services.getScore() <= levelNumber) {
                    ZombieGame.services.setScore(levelNumber);
                    game.setScreen(new MenuScreen(game,
                            (String) bundle.get(storyKey), nextLevelName));

                } else {
                    game.setScreen(new MenuScreen(game,
                            (String) bundle.get(storyKey), nextLevelName));
                }
            }
        }
    }


	@Override
	public void show() {
		super.show();
		// Set the stage as the input processor, so that it can be
		// notified of mouse and touch interaction.
		Gdx.input.setInputProcessor(stage);
		// Back presses are caught and reported to the input processor instead of leaving the app
		// on Android.
		Gdx.input.setCatchBackKey(true);

		levelMusic.play();
	}

	/**
	 * Adds the frame time, capped at 0.25 s, and takes at most one 1/60 s step per call, leaving
	 * any surplus in the accumulator. At 30 fps each call adds 0.0333 and removes 0.0167, so the
	 * accumulator grows by about 0.0167 a frame while the world still steps once.
	 */
	private void stepPhysics() {
		float delta = Gdx.graphics.getDeltaTime();
		accumulator += Math.min(delta, 0.25f);

		if (accumulator >= 1f / 60f) {
			accumulator -= 1f / 60f;
			// 6 velocity and 2 position iterations per step.
			world.step(1f / 60f, 6, 2);
		}
	}

	/**
	 * Input handling. This is where the touch buttons from
	 * {@link com.elratec.halloweenzombie.control.Hud} come into play.
	 */
	public void handleInput() {
		// Controls are ignored while the contact listener reports the player hurt.
		if (!contactListener.getPlayerHurt()) {
			
			if (touchControls.isRightHeld()) {
				player.moveRight();
			}

			if (touchControls.isLeftHeld()) {
				player.moveLeft();
			}

			if (touchControls.isJumpPressed()) {
				player.jump();
			}

			// A shot needs the button pressed and no shot already in progress; clearing the flag
			// limits it to one shot per press.
			if (touchControls.isJumpAltPressed() && !player.shooting) {

				touchControls.clearJumpAltPressed();

				player.shoot();

				shotSound.play();
			}
		}
	}

	/**
	 * Each missing asset is queued and loaded synchronously, finishLoading blocking until it is
	 * ready, so the get calls below can fetch it.
	 */
	private void loadSounds() {
		// SHOT
		if (!assets.isLoaded("sounds/sfx/shot.ogg")) {
			assets.load("sounds/sfx/shot.ogg", Sound.class);
			assets.finishLoading();
		}
		
		// EXPLOSION
		if (!assets.isLoaded("sounds/sfx/pang.ogg")) {
			assets.load("sounds/sfx/pang.ogg", Sound.class);
			assets.finishLoading();
		}

		// music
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
		// Both tracks loop until stopped.
		levelMusic.setLooping(true);
		calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
		calabazaMusic.setLooping(true);
	}

	/**
	 * Releases the map, renderer, player, boss, enemy bodies, coffins and the moving platform,
	 * then the physics world, debug renderer and skin. Actors are queued for removal and the
	 * stage is disposed.
	 */
	@Override
	public void dispose() {
		// Releases the HUD, map and renderer, then the bodies of player, boss, enemies, coffins
		// and moving platform before the world itself is disposed.
		super.dispose();
		touchControls.dispose();
		
		tmxLoader = null;

		if (tiledMap != null)
			tiledMap.dispose();
		if (mapRenderer != null)
			mapRenderer.dispose();
		
		//RELEASE CARACTER
		if (player != null)
			player.destroyBody();
		//RELEASE BOSS
		if (boss != null)
			boss.removeBody();

		if (hudActor != null)
			hudActor.destroy();

        //DESTROY ZOMBIES
        for (Enemy eb : zombieBodies)
            eb.destroyBody();

		// remove all coffins from level
		for (Coffin c : coffins) c.destroy();

		// release moving platform body if any
		if (currentHazard != null)
			currentHazard.removeBody();

        // remove all actors from the stage
        for (Actor actor : stage.getActors())
            actor.addAction(Actions.removeActor());
        // Removal actions are only queued above; the stage is then disposed and the world after
        // it.
        stage.dispose();
        world.dispose();
        if (debugRenderer != null) debugRenderer.dispose();
        if (uiSkin != null) uiSkin.dispose();

        // save score on Android
		switch (Gdx.app.getType()) {
		// On Android the current Hud score is stored as coins.
		case Android:
			ZombieGame.services.setCoins(Hud.getScore());
			break;
		default:
			break;
		}

	}

    /**
     * Converts the first disabled Enemy into a walking ZombieActor at the enemy's body position,
     * using the sprite set that matches its name.
     */
    private void convertZombies(){
        Enemy toRemoveZombie = null;
        for (Enemy sb : zombieBodies) {
            if (sb.disabled) {
                // Position is read before destroyBody, since it comes from the body.
                Vector2 spawnPosition = sb.getBody().getPosition();
                sb.destroyBody();
                sb.addAction(Actions.removeActor());
                toRemoveZombie = sb;

                if (sb.getName().compareTo("chica") == 0) {
                    walkingZombie = new ZombieActor(world, contactListener,
                            spawnPosition, chicaSprite, chicaSpriteWide, chicaRegion, assets, 6.0f, 1.5f);
                    walkingZombie.setName("chica");
                } else if (sb.getName().compareTo("chico") == 0) {
                    walkingZombie = new ZombieActor(world, contactListener,
                            spawnPosition, chicoSprite,
                            chicoSpriteRight, chicoRegion, assets, 6.0f, 1.5f);
                    walkingZombie.setName("chico");
                } else if (sb.getName().compareTo("tornillos") == 0) {
                    walkingZombie = new ZombieActor(world, contactListener,
                            spawnPosition, tornilloSprite, tornilloWide,
                            tornilloRegion, assets, 6.0f, 1.5f);
                    walkingZombie.setName("tornillos");
                } else if (sb.getName().compareTo("cerebro") == 0) {
                    walkingZombie = new ZombieActor(world, contactListener,
                            spawnPosition, brainSpriteRight, cerebroSpriteWide,
                            tornilloRegionB, assets, 6.0f, 1.5f);
                    walkingZombie.setName("cerebro");
                } else if (sb.getName().compareTo("cacerola") == 0) {
                    walkingZombie = new ZombieActor(world, contactListener,
                            spawnPosition, cacerolaSpriteLeft,
                            cacerolaSpriteWide, cacerolaRegion, assets, 6.0f, 1.5f);
                    walkingZombie.setName("cacerola");
                } else if (sb.getName().compareTo("momia") == 0) {
                    walkingZombie = new ZombieActor(world, contactListener,
                            spawnPosition, momiaSprite,
                            momiaSpriteWide, momiaRegion, assets, 6.0f, 1.5f);
                    walkingZombie.setName("momia");
                } else if (sb.getName().compareTo("fantasma") == 0) {
                    walkingZombie = new ZombieActor(world, contactListener,
                            spawnPosition, ghostSpriteLeft, fantasmaWide,
                            fantasmaRegion, assets, 6.0f, 1.5f);
                    walkingZombie.setName("fantasma");
                } else if (sb.getName().compareTo("calabaza") == 0) {
                    walkingZombie = new ZombieActor(world, contactListener,
                            spawnPosition, calabazaSpriteLeft, calabazaWide,
                            calabazaRegion, assets, 6.0f, 1.5f);
                    walkingZombie.setName("calabaza");
                }

                // visual update
                walkingZombies.add(walkingZombie);
                stage.addActor(walkingZombie);
                // The converted Enemy leaves the list and every remaining enemy has disabled
                // cleared, so others disabled in the same frame are not converted; only one enemy
                // changes per call.
                if (toRemoveZombie != null) {
                    zombieBodies.remove(toRemoveZombie);
                }
                for (Enemy sb2 : zombieBodies) {
                    sb2.disabled = false;
                }
                break;
            }
        }
    }

	/**
	 * Hit coffins are launched and marked caught on each call; the first that reports dead is
	 * destroyed, removed and counted toward the six needed to end the level.
	 */
	public void collectCoffins() {

		Coffin toRemoveCoffin = null;

		for (Coffin couc : coffins) {
			if (couc.hit) {
				couc.launch();
				couc.caught = true;

				if (couc.dead) {
					couc.destroy();
					couc.addAction(Actions.removeActor());

					killCount++;
					toRemoveCoffin = couc;
					break;
				}
			}
		}

		if (toRemoveCoffin != null) {
			coffins.remove(toRemoveCoffin);
		}
	}

	/** Revive zombie from {@link ZombieLevelScreen#walkingZombies}. */
	public void reviveZombies() {
		// The first walker that is revived and not finished becomes an Enemy again at the walker's
		// position, with free movement, horde set and zero limits.
		ZombieActor toRemoveWalker = null;
		for (ZombieActor sb : walkingZombies) {
			if (sb.revived && !sb.finished) {
				Vector2 spawnPosition = sb.getBody().getPosition();
				sb.removeBody();
				sb.remove();

				if (sb.getName().compareTo("chica") == 0) {
					lastZombieName = "chica";
					currentZombie = new Enemy(assets, stage, world, player,
							contactListener, spawnPosition, 0, 0,
							"movimientolibre", chicaFrames, true, 0, chicoCounts,true,lastZombieName);
					currentZombie.setName("chica");
				} else if (sb.getName().compareTo("chico") == 0) {
					lastZombieName = "chico";
					currentZombie = new Enemy(assets, stage, world, player,
							contactListener, spawnPosition, 0, 0,
							"movimientolibre", chicoFrames, true, 1f, chicoCounts,false,lastZombieName);
					currentZombie.setName("chico");
				} else if (sb.getName().compareTo("tornillos") == 0) {
					lastZombieName = "tornillos";
					currentZombie = new Enemy(assets, stage, world, player,
							contactListener, spawnPosition, 0, 0,
							"movimientolibre", tornilloFrames, true, 1f, tornilloCounts,false,lastZombieName);
					currentZombie.setName("tornillos");
				} else if (sb.getName().compareTo("cerebro") == 0) {
					lastZombieName = "cerebro";
					currentZombie = new Enemy(assets, stage, world, player,
							contactListener, spawnPosition, 0, 0,
							"movimientolibre", cerebroFrames, true, 1f, cerebroCounts,false,lastZombieName);
					currentZombie.setName("cerebro");
					
					// randomInt results 1, 2 and 3 map to cooldowns 150, 200 and 250; any other
					// result keeps 150.
					int randomCooldown = currentZombie.randomInt(1, 3);
					int delayFrames = 150;

					switch (randomCooldown) {
					case 1:
						delayFrames = 150;
						break;
					case 2:
						delayFrames = 200;
						break;
					case 3:
						delayFrames = 250;
						break;
					}
					// SPAWN ALEATORIO ENTRE 3 TIEMPOS DE ESPERA
					currentZombie.setBrainCooldown(delayFrames);
					
				} else if (sb.getName().compareTo("cacerola") == 0) {
					lastZombieName = "cacerola";
					currentZombie = new Enemy(assets, stage, world, player,
							contactListener, spawnPosition, 0, 0,
							"movimientolibre", cacerolaFrames, true, 1f, cacerolaCounts,false,lastZombieName);
					currentZombie.setName("cacerola");
					
					int randomCooldown = currentZombie.randomInt(1, 3);
					int delayFrames = 150;

					switch (randomCooldown) {
					case 1:
						delayFrames = 150;
						break;
					case 2:
						delayFrames = 200;
						break;
					case 3:
						delayFrames = 250;
						break;
					}
					// SPAWN ALEATORIO ENTRE 3 TIEMPOS DE ESPERA
					currentZombie.setPanCooldown(delayFrames);
					
				} else if (sb.getName().compareTo("momia") == 0) {
					lastZombieName = "momia";
					currentZombie = new Enemy(assets, stage, world, player,
							contactListener, spawnPosition, 0, 0,
							"movimientolibre", momiaFrames, true, 1.5f, momiaCounts,false,lastZombieName);
					currentZombie.setName("momia");
				} else if (sb.getName().compareTo("fantasma") == 0) {
					lastZombieName = "fantasma";
					currentZombie = new Enemy(assets, stage, world, player,
							contactListener, spawnPosition, 0, 0,
							"movimientolibre", fantasmaFrames, true, 1.5f, fantasmaCounts,false,lastZombieName);
					currentZombie.setName("fantasma");
				} else if (sb.getName().compareTo("calabaza") == 0) {
					lastZombieName = "calabaza";
					currentZombie = new Enemy(assets, stage, world, player,
							contactListener, spawnPosition, 0, 0,
							"movimientolibre", calabazaFrames, true, 1.5f, calabazaCounts,false,lastZombieName);
					currentZombie.setName("calabaza");
				}

				// visual update
				
				zombieBodies.add(currentZombie);
				stage.addActor(currentZombie);
				toRemoveWalker = sb;
				break;
			} else {
				// Walkers passed over get finished cleared, so one marked finished by
				// updateWalkers can be revived on a later call.
				sb.finished = false;
			}
		}
		if (toRemoveWalker != null) {
			walkingZombies.remove(toRemoveWalker);
		}
	}

    /**
     * Wraps the player horizontally and lifts the player or a fallen zombie
     * back to the top when it drops below the floor.
     */
    private void keepBodiesInBounds() {
        Vector2 frizIniPos = Vector2.Zero;
        // PLAYER
        if (player.getBodyY() < 1.4f) {
            // Below y 1.4 the player is put back at y 8.5 with a slow fall of -0.6, keeping
            // horizontal speed.
            frizIniPos = player.getBody().getPosition();
            frizIniPos.y = 8.5f;
            player.getBody().setTransform(frizIniPos.x, frizIniPos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);

        }

        // Horizontal wrap: x below 0 moves to 8 and x above 8 moves to 0, keeping velocity.
        if (player.getBodyX() < 0) {
            frizIniPos = player.getBody().getPosition();
            frizIniPos.x = 8;
            player.getBody().setTransform(frizIniPos.x, frizIniPos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);

        }

        if (player.getBodyX() > 8) {
            frizIniPos = player.getBody().getPosition();
            frizIniPos.x = 0;
            player.getBody().setTransform(frizIniPos.x, frizIniPos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);

        }

        // ZOMBIES
        for (Enemy e : zombieBodies) {
            // Only the first non-ghost enemy below y 1.4 is lifted per frame, to y 8.5 falling at
            // 1.5; ghosts are never lifted.
            frizIniPos = e.getBody().getPosition();
            if ((frizIniPos.y < 1.4f) && (e.getName().compareTo("fantasma") != 0)) {
                frizIniPos.y = 8.5f;
                e.getBody().setTransform(frizIniPos.x, frizIniPos.y, 0);
                e.getBody().setLinearVelocity(
                        e.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    /**
     * Shots whose checkBounds returns true lose their body and are queued for removal; the
     * removeActor action runs on a later act, so the actor array is not changed during this loop.
     */
    private void removeSpentActors() {
		// remover actores (player shots)
		for (Actor ac1 : stage.getActors()) {
			if (ac1 instanceof Projectile) {
				if (((Projectile) ac1).checkBounds()) {
					((Projectile) ac1).removeBody();
					ac1.addAction(Actions.removeActor());
				}
			}
		}
	}

	/**
	 * Blasts reporting isHit are destroyed and queued for removal the same way as spent shots.
	 */
	private void removeFinishedBlasts() {
		// remover actores (blasts)
		for (Actor ac : stage.getActors()) {
			if (ac instanceof ProjectileActor) {
				if (((ProjectileActor) ac).isHit()) {
					((ProjectileActor) ac).destroy();
					ac.addAction(Actions.removeActor());
				}
			}

		}
	}
}
