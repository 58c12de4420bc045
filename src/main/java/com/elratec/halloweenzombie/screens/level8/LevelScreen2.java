/*
 * Runs one level as a libGDX screen. The constructor loads sounds and sprite sheets, builds the
 * Box2D world, the Tiled map and the player, and places enemies from the map; render then drives
 * input, physics, drawing and the game rules on each frame. freeZombie turns disabled Enemy
 * objects into ZombieActor entries, which updateFreed clears or releaseCaptured turns back into
 * Enemy objects. The static ZombieActor.groupIndex tracks progress: a Boss appears late while it
 * is below requiredKills, and once it reaches requiredKills coffins spawn and the level moves on.
 * Each exit disposes the screen and sets transitioning, which stops render's remaining steps.
 */
package com.elratec.halloweenzombie.screens.level8;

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

public class LevelScreen2 extends BaseScreen {

	/**
	 * Read when the field initializers run, after super(game), so every load and get in this
	 * screen goes through the game's AssetManager.
	 */
	private final AssetManager assets = game.getAssets();
	private Texture spriteSheet1;
	private Matrix4 camMatrix;
	/**
	 * Box2D world created in createWorld and disposed near the end of dispose, so no body may be
	 * touched after dispose has run.
	 */
	private World world;
	/**
	 * Installed as the world's contact listener and handed to the player, every Enemy, ZombieActor
	 * and Coffin; its getPlayerHurt flag gates both input and the death sequence.
	 */
	private CollisionListener contacts;
	public Player player;
	/**
	 * Reassigned for each matched map object by every spawn method; that same Vector2 goes to
	 * spawnEnemy and into spawnPositions, which later decides where coffins appear.
	 */
	private Vector2 spawnPos;
	private Hud controls;
	private TiledMap map;
	private TmxMapLoader mapLoader;
	private OrthogonalTiledMapRenderer mapRenderer;
	private Box2DDebugRenderer debugRenderer;
	
	/**
	 * Stays null until maybeSpawnBonus creates it; updateFreed removes its body and sets it back
	 * to null once the kill target is met.
	 */
	public Boss boss = null;
	
	/**
	 * Set at the end of dispose; render checks it after each call that can dispose this screen and
	 * returns at once, so no later step touches the freed world or stage.
	 */
	private boolean transitioning = false;

	public Stage stage;
	private Enemy zombie;
	/**
	 * Live Enemy actors. freeZombie takes entries out, releaseCaptured adds new ones, keepInBounds
	 * scans them and dispose destroys their bodies.
	 */
	private LinkedList<Enemy> zombies = new LinkedList<Enemy>();// Lista enlazada para almacenar enemigos/zombis
	
	/**
	 * ZombieActor entries created by freeZombie; updateFreed and releaseCaptured each remove at
	 * most one per call.
	 */
	private LinkedList<ZombieActor> freedZombies = new LinkedList<ZombieActor>();// Lista enlazada
	/**
	 * One entry per enemy placed at load time, in spawnAll order; spawnCoffins puts one coffin on
	 * each.
	 */
	private LinkedList<Vector2> spawnPositions = new LinkedList<Vector2>();// Posiciones donde aparecen zombis

	/**
	 * Coffins still in play; collectCoffin drops a coffin from here once it is dead and counts it.
	 */
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();// Lista de enlazada de ataudes
	/**
	 * Frame time not yet consumed by the fixed 1/60 s physics step in stepWorld.
	 */
	private float stepAccumulator = 0f;
	/**
	 * Most recent ZombieActor built by freeZombie; the value is kept between calls.
	 */
	private ZombieActor freedZombie;// Zombi volviendo a la vida

	private Texture spriteSheet3bis;
	private Texture spriteSheet4;
	private Texture spriteSheet2;
	private TextureRegion regionChica;
	private TextureRegion regionTornillos;
	private TextureRegion regionRedBrain;
	private TextureRegion regionCacerola;
	private TextureRegion regionMomia;
	private TextureRegion regionFantasma;
	private TextureRegion regionCalabaza;
	private TextureRegion regionChico;

	private TextureRegion regionChicaAlt;
	private TextureRegion regionChicoAlt;
	private TextureRegion regionTornillosAlt;
	private TextureRegion regionRedBrainAlt;
	private TextureRegion regionCacerolaAlt;
	private TextureRegion regionMomiaAlt;
	private TextureRegion regionFantasmaAlt;
	private TextureRegion regionCalabazaAlt;

	private TextureRegion regionChicoWide;
	private TextureRegion regionChicaWide;
	private TextureRegion regionTornillosWide;
	private TextureRegion regionRedBrainWide;
	private TextureRegion regionCacerolaWide;
	private TextureRegion regionMomiaWide;
	private TextureRegion regionFantasmaWide;
	private TextureRegion regionCalabazaWide;

	private TextureRegion[] chicoFrames = new TextureRegion[2];//Frames de zombis chicos
	private TextureRegion[] chicaFrames = new TextureRegion[2];//Frames de zombis chicas
	private TextureRegion[] tornillosFrames = new TextureRegion[2];//Frames de zombis tornillos
	private TextureRegion[] cerebroFrames = new TextureRegion[5];//Frames de zombis cerebros
	private TextureRegion[] cacerolaFrames = new TextureRegion[5];//Frames de zombis con cacerolas
	private TextureRegion[] momiaFrames = new TextureRegion[4];//Frames de zombis momias
	private TextureRegion[] fantasmaFrames = new TextureRegion[2];// Frames de zombis fantasmas
	private TextureRegion[] calabazaFrames = new TextureRegion[3];// Frames de zombis calabaza
	private TextureRegion regionCoffin;
	private TextureRegion coffinTop;// Tapa de ataud
	private TextureRegion[] playerFrames;// Frams del jugador
	private Texture spriteSheet3;
	private Texture ninjaSheet;
	private TextureRegion regionBonus;
	/**
	 * Created in createUi from uiskin.json and disposed in dispose.
	 */
	Skin skin;
	I18NBundle bundle;
	private int[] chicoCounts = new int[2];
	private int[] tornillosCounts = new int[2];
	private int[] cerebroCounts = new int[3];
	private int[] cacerolaCounts = new int[3];
	private int[] momiaCounts = new int[4];
	private int[] fantasmaCounts = new int[2];
	private int[] calabazaCounts = new int[3];
	boolean finished = false;
	private Sound shotSound;
	Music levelMusic;
	private Music calabazaMusic;
	
	/**
	 * Latches after the first Boss is created, so maybeSpawnBonus never makes a second one, even
	 * after updateFreed sets boss back to null.
	 */
	private boolean bossSpawned = false;
	
	/**
	 * bonusThreshold and timeLimit count rendered frames; requiredKills is compared with the
	 * static ZombieActor.groupIndex.
	 */
	private final int bonusThreshold = 3450;
	private final int requiredKills = 6;
	private final float walkSpeed = 6f;
	private final float zombieScale = 1.5f;
	private final float playerWidth = 0.7f;
	private final float playerHeight = 1.7f;

	// Identificadores de nivel - cambiar en cada nivel
	private final String levelId    = "39 2-5";
	private final String tmxPath    = "gfx/tmx/level39/level39_2.tmx";
	private final String nextLevelName = "level39_3";
	private final String coffinName = "ataud";
	private final int timeLimit = 1500;
	/**
	 * Incremented once per render. spawnCoffins resets it to 0 when the coffins first appear, so
	 * timeLimit is measured from that moment, while bonusThreshold is measured from the start of
	 * the screen.
	 */
	private int frameCount = 0;
	/**
	 * Compared with 6 in updateFreed as the second way to finish the level.
	 */
	private int collectedCoffins = 0;
	/**
	 * Null until spawnCoffins runs for the first time; after that it holds the last coffin created
	 * and blocks any further coffin creation.
	 */
	private Coffin currentCoffin = null;
	private MovingPlatform movingPlatform = null;
	/**
	 * Overwritten by releaseCaptured with the kind being recreated, and passed to the new Enemy as
	 * its name argument.
	 */
	private String lastSpawnName = "";
	/**
	 * Read by spawnEnemy for the next "cerebro" enemy, so spawnBrains sets it just before each
	 * spawnEnemy call: 150 for the first map object and 250 for the second.
	 */
	private int brainBonus = 0;
	/**
	 * Read by spawnEnemy for the next "cacerola" enemy, so spawnPots sets it before each
	 * spawnEnemy call.
	 */
	private int cacerolaBonus = 0;
	private com.elratec.halloweenzombie.actor.Hud hud;
	private ZombieGame zombieGame;
	
	/**
	 * The order of calls matters. Textures must exist before the UI and the player. The stage must
	 * exist before createWorld builds the Hud on it. The world, contacts and controls must exist
	 * before createPlayer, and the player before the enemies that receive it. The map must be
	 * loaded before spawnAll and loadLevelAssets read its layers.
	 */
	public LevelScreen2(ZombieGame game) {
		super(game);
		this.zombieGame = game;
		// Continuous rendering keeps render, and with it frameCount and the physics step, running
		// on every frame without input.
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();
		// groupIndex is static and carries over from earlier screens and from a restart after a
		// lost life, so it is zeroed before any ZombieActor is made.
		ZombieActor.groupIndex = 0;
		loadSounds();
		loadTextures();
		createUi();
		createWorld();
		createPlayer();
		spawnAll();
		loadLevelAssets();
	}

	/**
	 * Cuts two 1024-wide rows from spriteSheet4 for the "fantasma" animation and places one Enemy
	 * for each object named "zombiefantasma1" or "zombiefantasma2" in the "crearzombies" map
	 * layer.
	 */
	private void spawnPhantoms() {

		fantasmaCounts[0] = 7;
		fantasmaCounts[1] = 7;

		TextureRegion reg1 = new TextureRegion(spriteSheet4, 0, 0, 1024, 182);
		TextureRegion reg2 = new TextureRegion(spriteSheet4, 0, 182, 1024, 188);

		fantasmaFrames[0] = reg1;
		fantasmaFrames[1] = reg2;

		for (MapObject obj : map.getLayers().get("crearzombies").getObjects()) {
			if (obj.getName().equals("zombiefantasma1")) {
				// Tiled gives the object's position in map pixels; a fixed pixel offset is added
				// before dividing by pixelsPerUnit to get Box2D units, so an x of 320 becomes (320
				// + 14) / pixelsPerUnit.
				float x = (Float) obj.getProperties().get("x") + 14f;
				float y = (Float) obj.getProperties().get("y") + 5f;
				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				// The first phantom gets its own x as minX and 7 as maxX. The second gets 0.7 as
				// minX and its own x as maxX.
				spawnEnemy(world, player, contacts, spawnPos, false, x, 7f, "derecha", fantasmaFrames, false, "fantasma", zombieScale, fantasmaCounts, false);
				spawnPositions.add(spawnPos);
			}

			if (obj.getName().equals("zombiefantasma2")) {
				float x = (Float) obj.getProperties().get("x") + 14f;
				float y = (Float) obj.getProperties().get("y") + 5f;
				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnEnemy(world, player, contacts, spawnPos, false, 0.7f, x, "derecha", fantasmaFrames, false, "fantasma", zombieScale, fantasmaCounts, false);
				spawnPositions.add(spawnPos);
			}
		}
	}

	/**
	 * Builds cacerolaFrames from three full-width rows and two shorter pieces of spriteSheet3. The
	 * two map objects differ in facingRight, in minX and maxX, and in cooldown.
	 */
	private void spawnPots() {

		cacerolaCounts[0] = 6;
		cacerolaCounts[1] = 14;
		cacerolaCounts[2] = 8;

		TextureRegion reg1 = new TextureRegion(spriteSheet3, 0, 0, 1024, 171);
		TextureRegion reg2 = new TextureRegion(spriteSheet3, 0, 171, 1024, 73);
		TextureRegion reg3 = new TextureRegion(spriteSheet3, 0, 244, 1024, 128);
		TextureRegion reg4 = new TextureRegion(spriteSheet3, 512, 762, 178, 128);
		TextureRegion reg5 = new TextureRegion(spriteSheet3, 690, 762, 114, 128);

		cacerolaFrames[0] = reg1;
		cacerolaFrames[1] = reg2;
		cacerolaFrames[2] = reg3;
		cacerolaFrames[3] = reg4;
		cacerolaFrames[4] = reg5;

		for (MapObject obj : map.getLayers().get("crearzombies").getObjects()) {
			if (obj.getName().equals("zombiecacerola1")) {
				float x = (Float) obj.getProperties().get("x") + 14f;
				float y = (Float) obj.getProperties().get("y") + 6f;
				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				// Must be set before spawnEnemy, because spawnEnemy reads cacerolaBonus for
				// "cacerola" enemies; the first object gets 150 and the second 250.
				cacerolaBonus = 150;
				spawnEnemy(world, player, contacts, spawnPos, true, 0f, 0f, "izquierda", cacerolaFrames, false, "cacerola", zombieScale, cacerolaCounts, false);
				spawnPositions.add(spawnPos);
			}

			if (obj.getName().equals("zombiecacerola2")) {
				float x = (Float) obj.getProperties().get("x") + 14f;
				float y = (Float) obj.getProperties().get("y") + 6f;
				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				cacerolaBonus = 250;
				spawnEnemy(world, player, contacts, spawnPos, false, x, 4f, "izquierda", cacerolaFrames, false, "cacerola", zombieScale, cacerolaCounts, false);
				spawnPositions.add(spawnPos);
			}
		}
	}

	/**
	 * Mummy frames mix rows of spriteSheet3 with one row of spriteSheet3bis; both map objects
	 * spawn with identical arguments, facingRight true and 0 for minX and maxX.
	 */
	private void spawnMummies() {

		momiaCounts[0] = 6;
		momiaCounts[1] = 14;
		momiaCounts[2] = 8;
		momiaCounts[3] = 8;

		TextureRegion reg1 = new TextureRegion(spriteSheet3, 0, 372, 1024, 171);
		TextureRegion reg2 = new TextureRegion(spriteSheet3, 0, 543, 1024, 73);
		TextureRegion reg3 = new TextureRegion(spriteSheet3bis, 0, 0, 1024, 128);
		TextureRegion reg4 = new TextureRegion(spriteSheet3, 0, 616, 1024, 128);

		momiaFrames[0] = reg1;
		momiaFrames[1] = reg2;
		momiaFrames[2] = reg3;
		momiaFrames[3] = reg4;

		for (MapObject obj : map.getLayers().get("crearzombies").getObjects()) {
			if (obj.getName().equals("zombiemomia1")) {
				float x = (Float) obj.getProperties().get("x") + 14f;
				float y = (Float) obj.getProperties().get("y") + 6f;
				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnEnemy(world, player, contacts, spawnPos, true, 0f, 0f, "izquierda", momiaFrames, false, "momia", zombieScale, momiaCounts, false);
				spawnPositions.add(spawnPos);
			}

			if (obj.getName().equals("zombiemomia2")) {
				float x = (Float) obj.getProperties().get("x") + 14f;
				float y = (Float) obj.getProperties().get("y") + 6f;
				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnEnemy(world, player, contacts, spawnPos, true, 0f, 0f, "izquierda", momiaFrames, false, "momia", zombieScale, momiaCounts, false);
				spawnPositions.add(spawnPos);
			}
		}
	}

	/**
	 * Uses three rows of spriteSheet4 below the phantom rows for calabazaFrames; only the first
	 * map object gets a range, minX 2.5 and its own x as maxX.
	 */
	private void spawnPumpkins() {

		calabazaCounts[0] = 10;
		calabazaCounts[1] = 8;
		calabazaCounts[2] = 10;

		TextureRegion reg1 = new TextureRegion(spriteSheet4, 0, 370, 1024, 135);
		TextureRegion reg2 = new TextureRegion(spriteSheet4, 0, 505, 1024, 169);
		TextureRegion reg3 = new TextureRegion(spriteSheet4, 0, 674, 1024, 111);

		calabazaFrames[0] = reg1;
		calabazaFrames[1] = reg2;
		calabazaFrames[2] = reg3;

		for (MapObject obj : map.getLayers().get("crearzombies").getObjects()) {
			if (obj.getName().equals("zombiecalabaza1")) {
				float x = (Float) obj.getProperties().get("x") + 14f;
				float y = (Float) obj.getProperties().get("y") + 5f;
				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnEnemy(world, player, contacts, spawnPos, false, 2.5f, x, "izquierda", calabazaFrames, false, "calabaza", zombieScale, calabazaCounts, false);
				spawnPositions.add(spawnPos);
			}

			if (obj.getName().equals("zombiecalabaza2")) {
				float x = (Float) obj.getProperties().get("x") + 14f;
				float y = (Float) obj.getProperties().get("y") + 5f;
				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnEnemy(world, player, contacts, spawnPos, false, 0f, 0f, "izquierda", calabazaFrames, false, "calabaza", zombieScale, calabazaCounts, false);
				spawnPositions.add(spawnPos);
			}
		}
	}

	/**
	 * For each Projectile whose checkBounds returns true, the body is removed at once, but removal
	 * of the actor is queued as an action. The actor list is therefore not changed during the
	 * walk, and the actor leaves on the next stage.act.
	 */
	private void removeFinishedActors() {
		for (Actor actor : stage.getActors()) {
			if (actor instanceof Projectile) {
				if (((Projectile) actor).checkBounds()) {
					((Projectile) actor).removeBody();
					actor.addAction(Actions.removeActor());
				}
			}
		}
	}
	
	/**
	 * Creates the Boss at most once: after more than 3450 rendered frames (57.5 s at 60 frames per
	 * second), while groupIndex still differs from 6 and no boss is on the stage.
	 */
	private void maybeSpawnBonus() {

	    if (bossSpawned) return;

	    if (frameCount > bonusThreshold) {
	        if (ZombieActor.groupIndex != requiredKills) {
	            if (!stage.getActors().contains(boss, true)) {

	                // Placed a tenth of the way across widthUnit, at a height of 7.8 world units.
	                Vector2 pos = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);

	                boss = new Boss(
	                    world,
	                    contacts,
	                    pos,
	                    regionBonus,
	                    assets,
	                    player
	                );

	                stage.addActor(boss);
	                bossSpawned = true;
	                // The looping boss track plays on top of levelMusic; updateFreed,
	                // checkLevelEnd and releaseSounds stop it.
	                calabazaMusic.play();
	            }
	        }
	    }
	}
	
	/**
	 * Called on the death paths of checkLevelEnd. The boss track is also unloaded from the
	 * AssetManager, so loadSounds has to load it again for the next screen.
	 */
	final void releaseSounds() {
		assets.unload("sounds/music/calabaza.ogg");
		if (levelMusic.isPlaying()) {
			levelMusic.stop();
		}
		if (calabazaMusic.isPlaying()) {
			calabazaMusic.stop();
		}
	}
	
	/**
	 * Brain frames are three full-width rows and two pieces at y 640 of spriteSheet2. The second
	 * map object uses a 16-pixel x offset, facingRight true and minX 7.36.
	 */
	private void spawnBrains() {

		cerebroCounts[0] = 6;
		cerebroCounts[1] = 12;
		cerebroCounts[2] = 8;

		TextureRegion reg1 = new TextureRegion(spriteSheet2, 0, 256, 1024, 171);
		TextureRegion reg2 = new TextureRegion(spriteSheet2, 0, 427, 1024, 85);
		TextureRegion reg3 = new TextureRegion(spriteSheet2, 0, 512, 1024, 128);
		TextureRegion reg4 = new TextureRegion(spriteSheet2, 512, 640, 150, 128);
		TextureRegion reg5 = new TextureRegion(spriteSheet2, 672, 640, 114, 128);

		cerebroFrames[0] = reg1;
		cerebroFrames[1] = reg2;
		cerebroFrames[2] = reg3;
		cerebroFrames[3] = reg4;
		cerebroFrames[4] = reg5;

		for (MapObject obj : map.getLayers().get("crearzombies").getObjects()) {
			if (obj.getName().equals("zombiecerebro1")) {
				float x = (Float) obj.getProperties().get("x") + 14f;
				float y = (Float) obj.getProperties().get("y") + 6f;
				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				brainBonus = 150;
				spawnEnemy(world, player, contacts, spawnPos, false, 0.6f, x, "izquierda", cerebroFrames, false, "cerebro", zombieScale, cerebroCounts, false);
				spawnPositions.add(spawnPos);
			}

			if (obj.getName().equals("zombiecerebro2")) {
				float x = (Float) obj.getProperties().get("x") + 16f;
				float y = (Float) obj.getProperties().get("y") + 6f;
				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				brainBonus = 250;
				spawnEnemy(world, player, contacts, spawnPos, true, 7.36f, x, "derecha", cerebroFrames, false, "cerebro", zombieScale, cerebroCounts, false);
				spawnPositions.add(spawnPos);
			}
		}
	}

	/**
	 * updateFreed calls this on every frame once the kill target is reached. The first call, while
	 * currentCoffin is still null, resets frameCount and creates one Coffin at each entry of
	 * spawnPositions; later calls only run collectCoffin. If spawnPositions is empty, no coffin is
	 * made and currentCoffin stays null.
	 */
	private void spawnCoffins() {

		if (currentCoffin == null) {
			frameCount = 0;
			for (Vector2 pos : spawnPositions) {
				currentCoffin = new Coffin(coffinName, world, pos, regionCoffin, coffinTop, assets);
				currentCoffin.setName(coffinName);
				coffins.add(currentCoffin);
				stage.addActor(currentCoffin);
			}
		}
		collectCoffin();
	}

	/**
	 * This order sets the order of zombies and spawnPositions; each call reads the same map layer
	 * on its own.
	 */
	private void spawnAll() {

		spawnChildren();
		spawnGirls();
		spawnScrews();
		spawnBrains();
		spawnPots();
		spawnMummies();
		spawnPhantoms();
		spawnPumpkins();
	}
	
	/**
	 * initShapes must come before the body-building calls and disposeShapes after them. Each call
	 * builds bodies from the map layer named by one ZombieGame tag: rectangles for all layers
	 * except the ghost stops, which use polylines. Only the stops layer passes true as the last
	 * argument.
	 */
	private void loadLevelAssets() {
		MapPhysics.initShapes();
		MapPhysics.createRectangleBodies(world, map, ZombieGame.groundTag, ZombieGame.groundTag, false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.ceilingTag,  ZombieGame.ceilingTag,  false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.stopsTag,  ZombieGame.stopsTag,  true);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.leftColumnTag,  ZombieGame.leftColumnTag,  false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.spikesTag,  ZombieGame.spikesTag,  false);
		MapPhysics.createPolylineBodies(world, map, ZombieGame.ghostStopTag,  ZombieGame.ghostStopTag,     false);
		MapPhysics.disposeShapes();
	}

	/**
	 * Uses the two top rows of spriteSheet2. The second object uses pixel offsets of 16 and 1
	 * instead of 14 and 5.
	 */
	private void spawnScrews() {

		tornillosCounts[0] = 6;
		tornillosCounts[1] = 12;

		TextureRegion reg1 = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);
		TextureRegion reg2 = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);

		tornillosFrames[0] = reg1;
		tornillosFrames[1] = reg2;

		for (MapObject obj : map.getLayers().get("crearzombies").getObjects()) {
			if (obj.getName().equals("zombietornillos1")) {
				float x = (Float) obj.getProperties().get("x") + 14f;
				float y = (Float) obj.getProperties().get("y") + 5f;
				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnEnemy(world, player, contacts, spawnPos, false, 0f, 0f, "izquierda", tornillosFrames, false, "tornillos", zombieScale, tornillosCounts, false);
				spawnPositions.add(spawnPos);
			}

			if (obj.getName().equals("zombietornillos2")) {
				float x = (Float) obj.getProperties().get("x") + 16f;
				float y = (Float) obj.getProperties().get("y") + 1f;
				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnEnemy(world, player, contacts, spawnPos, false, 0f, 0f, "izquierda", tornillosFrames, false, "tornillos", zombieScale, tornillosCounts, false);
				spawnPositions.add(spawnPos);
			}
		}
	}
	

	/** Coloca enemigos(Zombis) en el nivel */
	private void spawnEnemy(World world, Player player, CollisionListener contacts , Vector2 position, boolean facingRight, float minX, float maxX, String direction, TextureRegion[] frames, boolean positionFix, String name, float zombieScale,int[] zombieCounts, boolean fix) {
		// Each Enemy receives the stage and the player. brainBonus or cacerolaBonus is applied
		// only when the name matches, which is why the callers set those fields first.
		zombie = new Enemy(assets, stage, world, player, contacts, position, minX, maxX, direction, frames, positionFix, zombieScale, zombieCounts, fix, name);
		zombie.setName(name);
		if (name.equals("cerebro")) {
			zombie.setBrainCooldown(brainBonus);
		}
		if (name.equals("cacerola")) {
			zombie.setPanCooldown(cacerolaBonus);
		}
		zombies.add(zombie);
		stage.addActor(zombie);
	}
	
	/** Si el jugador fue lastimado, termina el juego o reinicia el nivel */
	private void checkLevelEnd() {
		// While getPlayerHurt returns true, the player is paused and marked dying on each frame;
		// nothing more happens until player.dead turns true.
		if (contacts.getPlayerHurt()) {
			player.setPaused(true);
			player.setDying(true);
			if (player.dead) {
				// The life is lost exactly once, because dispose and setScreen follow in the same
				// call.
				player.loseLife();
				// With no lives left, the static Player.lives is reset to initialLives so the next
				// game starts full, and the game-over screen is shown.
				if (player.getLives() == 0) {
					Player.lives = ZombieGame.initialLives;
					releaseSounds();
					dispose();
					if (zombies.size() > 0) {
						zombies.clear();//Se limpia lista de zombis
					}
					game.setScreen(new GameOverScreen(game));
				} else {
					if (calabazaMusic.isPlaying()) {
						calabazaMusic.stop();
					}
					releaseSounds();
					dispose();//Se llama al final de cada nivel en cada iteracion o sea se libera el nivel actual
					if (zombies.size() > 0) {
						zombies.clear();//Se limpia lista de zombis
					}
					// Restarting builds a fresh LevelScreen2, which reloads the map and zeroes
					// groupIndex. The disposed screen's render then returns early because dispose
					// set transitioning.
					game.setScreen(new LevelScreen2(game));
				}
			}
		}
	}


	/**
	 * assets.get throws if an asset is not already loaded, so these sheets and the bundle must be
	 * loaded before this screen is built. Linear filtering smooths sprites drawn at sizes other
	 * than their own.
	 */
	private void loadTextures() {
		spriteSheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
		spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
		spriteSheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
		spriteSheet3bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
		spriteSheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
		ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
		spriteSheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		spriteSheet3bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		//Carga los textos en distintos idiomas
		bundle = assets.get("location/bundle", I18NBundle.class);

		// Each kind gets a 128x128 region, a 256x128 wide region from the same corner and a
		// 128x128 alternate region; freeZombie passes all three to ZombieActor.
		regionChica = new TextureRegion(spriteSheet1, 0, 533, 128, 128);// Textura de zombi chica
		regionChicaWide = new TextureRegion(spriteSheet1, 0, 533, 256, 128);//Textura de zombi chica escalada
		regionChico = new TextureRegion(spriteSheet1, 0, 405, 128, 128);// Textura de zombi chico
		regionChicoWide = new TextureRegion(spriteSheet1, 0, 405, 256, 128);// Textura de zombi chico escalada

		regionTornillos = new TextureRegion(spriteSheet2, 0, 640, 128, 128);// Textura de zombi tornillos
		regionTornillosWide = new TextureRegion(spriteSheet2, 0, 640, 256, 128);// Textura de zombi tornillos escalada
		regionRedBrain = new TextureRegion(spriteSheet2, 256, 640, 128, 128);// Textura de zombi cerebro
		regionRedBrainWide = new TextureRegion(spriteSheet2, 256, 640, 256, 128);// Textura de zombi cerebro escalada
		regionCacerola = new TextureRegion(spriteSheet3, 0, 762, 128, 128);// Textura de zombi con cacerola
		regionCacerolaWide = new TextureRegion(spriteSheet3, 0, 762, 256, 128);// Textura de zombi con cacerola escalada
		regionMomia = new TextureRegion(spriteSheet3, 256, 762, 128, 128);// Textura de zombi momia
		regionMomiaWide = new TextureRegion(spriteSheet3, 256, 762, 256, 128);// Textura de zombi momia escalada
		regionFantasma = new TextureRegion(spriteSheet4, 0, 785, 128, 128);// Textura de zombi fantasma
		regionFantasmaWide = new TextureRegion(spriteSheet4, 0, 785, 256, 128);// Textura de zombi fantasma escalada
		regionCalabaza = new TextureRegion(spriteSheet4, 256, 785, 128, 128);// Textura de zombi calabaza
		regionCalabazaWide	= new TextureRegion(spriteSheet4, 256, 785, 256, 128);// Textura de zombi calabaza escalada

		regionChicoAlt = new TextureRegion(spriteSheet1, 0, 661, 128, 128);// Textura alternativa de zombi chico
		regionChicaAlt = new TextureRegion(spriteSheet1, 128, 661, 128, 128);// Textura alternativa de zombi chica
		regionTornillosAlt = new TextureRegion(spriteSheet2, 0, 768, 128, 128);// Textura alternativa de zombi tornillos
		regionRedBrainAlt = new TextureRegion(spriteSheet2, 128, 768, 128, 128);// Textura alternativa de zombi cerebro
		regionCacerolaAlt = new TextureRegion(spriteSheet3, 0, 890, 128, 128);// Textura alternativa de zombi con cacerola
		regionMomiaAlt = new TextureRegion(spriteSheet3, 128, 890, 128, 128);// Textura alternativa de zombi momia
		regionFantasmaAlt = new TextureRegion(spriteSheet4, 512, 785, 128, 128);// Textura alternativa de zombi fantasma
		regionCalabazaAlt = new TextureRegion(spriteSheet4, 640, 785, 128, 128);// Textura alternativa de zombi calabaza

	}
	

	/**
	 * StretchViewport fixes the stage's world at 800x928 and stretches it to fill the window, so
	 * the aspect ratio is not kept.
	 */
	private void createUi() {
		// Crea la variable de CONTROLES UI
		skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));// SKIN = toda ventana, boton, textfield, etiqueta, etc.
		// Crea el escenario
		stage = new LevelScreen2KeyStage(this, new StretchViewport(800f, 928f));//StageViewPort=Es como funciona la camara del stage
	}

	/**
	 * Takes rows at y 206 and 277 of spriteSheet1. As in spawnChildren, the second object uses a
	 * 16-pixel x offset, facingRight true, minX 7.36 and its own x as maxX.
	 */
	private void spawnGirls() {
		TextureRegion reg1 = new TextureRegion(spriteSheet1, 0, 206, 1024, 71);
		TextureRegion reg2 = new TextureRegion(spriteSheet1, 0, 277, 1024, 128);

		chicaFrames[0] = reg1;
		chicaFrames[1] = reg2;

		for (MapObject obj : map.getLayers().get("crearzombies").getObjects()) {
			if (obj.getName().equals("zombiechica1")) {
				float x = (Float) obj.getProperties().get("x") + 14f;
				float y = (Float) obj.getProperties().get("y") + 5f;
				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnEnemy(world, player, contacts, spawnPos, false, 0.6f, x, "izquierda", chicaFrames, false, "chica", zombieScale, chicoCounts, false);
				spawnPositions.add(spawnPos);
			}

			if (obj.getName().equals("zombiechica2")) {
				float x = (Float) obj.getProperties().get("x") + 16f;
				float y = (Float) obj.getProperties().get("y") + 1f;
				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnEnemy(world, player, contacts, spawnPos, true, 7.36f, x, "derecha", chicaFrames, false, "chica", zombieScale, chicoCounts, false);
				spawnPositions.add(spawnPos);
			}
		}
	}

	/**
	 * Adds the frame time, capped at 0.25 s so a long stall cannot build a large backlog, and
	 * performs at most one 1/60 s step per call with 6 velocity and 2 position iterations.
	 * Leftover time stays in stepAccumulator: a delta of 0.02 on an empty accumulator steps once
	 * and leaves about 0.0033.
	 */
	private void stepWorld() {
		//La logica del mundo Box2d se actualiza dentro del metodo step
		float delta = Gdx.graphics.getDeltaTime();
		stepAccumulator += Math.min(delta, 0.25f);

		if (stepAccumulator >= 0.016666668f) {
			stepAccumulator -= 0.016666668f;
			world.step(0.016666668f, 6, 2);
		}
	}

	/**
	 * Besides the player's frames, this cuts regionBonus, regionCoffin and coffinTop from
	 * ninjaSheet, so it must run before maybeSpawnBonus or spawnCoffins use them.
	 */
	private void createPlayer() {
		player = null;
		TextureRegion reg1 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
		TextureRegion reg2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
		TextureRegion reg3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
	    TextureRegion reg4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
	    TextureRegion reg7 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
	    TextureRegion reg5 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
	    regionBonus = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
	    regionCoffin = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
	    coffinTop = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
	    
		playerFrames = new TextureRegion[7];
		playerFrames[0] = reg4;
		playerFrames[1] = reg1;
		playerFrames[2] = reg2;
		playerFrames[3] = reg3;
		playerFrames[4] = reg5;
		playerFrames[6] = reg7;
		
		// The player's body size in world units: 0.7 wide and 1.7 tall.
		Vector2 dim = new Vector2(playerWidth, playerHeight);
		player = new Player(world, contacts, stage, playerFrames, dim, true, controls, false, assets);
		stage.addActor(player);
	}

	private void createWorld() {
		// Crea el elemento HUD
		controls = new Hud(stage, assets, levelId, Hud.loadScore(), ninjaSheet);
		mapLoader = new TmxMapLoader();//Herramienta para leer archivos Tmx
		map = mapLoader.load(tmxPath);//Se carga un archivo en formato Tmx(Usa un archvio externo de texto donde se declara el mapa)
		// Crea el mapa
		mapRenderer = new OrthogonalTiledMapRenderer(map); // Se dibuja el mapa
		// Funciona como una matriz
		camMatrix = new Matrix4(stage.getCamera().combined);// Permite multiplicar y escalar la matriz
		// Escala a la matriz
		camMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);// scale, es la escala del mapa
		// Escala para dibujar elementos del debug
		debugRenderer = new Box2DDebugRenderer();
		// Static shapes in the debug view are drawn in opaque red.
		debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
		// Crea el mundo
		world = new World(new Vector2(0, -10), true);
		// Crea el lugar donde suceden los contactos de los cuerpos
		contacts = new CollisionListener();
		// Setea el mundo
		world.setContactListener(contacts);
	}

	/**
	 * Uses counts 15 and 10 and the two top rows of spriteSheet1. The second object uses pixel
	 * offsets of 16 and 16.
	 */
	private void spawnChildren() {

		chicoCounts[0] = 15;
		chicoCounts[1] = 10;

		TextureRegion reg1 = new TextureRegion(spriteSheet1, 0, 0, 1024, 82);
		TextureRegion reg2 = new TextureRegion(spriteSheet1, 0, 82, 1024, 124);

		chicoFrames[0] = reg1;
		chicoFrames[1] = reg2;

		for (MapObject obj : map.getLayers().get("crearzombies").getObjects()) {
			if (obj.getName().equals("zombiechico1")) {
				float x = (Float) obj.getProperties().get("x") + 14f;
				float y = (Float) obj.getProperties().get("y") + 5f;
				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnEnemy(world, player, contacts, spawnPos, false, 0.6f, x, "izquierda", chicoFrames, false, "chico", zombieScale, chicoCounts, false);
				spawnPositions.add(spawnPos);
			}

			if (obj.getName().equals("zombiechico2")) {
				float x = (Float) obj.getProperties().get("x") + 16f;
				float y = (Float) obj.getProperties().get("y") + 16f;
				x /= ZombieGame.pixelsPerUnit;
				y /= ZombieGame.pixelsPerUnit;
				spawnPos = new Vector2(x, y);
				spawnEnemy(world, player, contacts, spawnPos, true, 7.36f, x, "derecha", chicoFrames, false, "chico", zombieScale, chicoCounts, false);

				spawnPositions.add(spawnPos);
			}
		}
	}
	
	/** Recoloca al jugador y a los zombis que salen de los limites del mapa */
	private void keepInBounds() {
		
		Vector2 zero = Vector2.Zero;
		
		// A player who falls below y 1.4 is put back at y 8.5, keeping x, with a downward speed of
		// 0.6.
		if (player.getBodyY() < 1.4f) {
			zero = player.getBody().getPosition();// Capturar posicion
			zero.y = 8.5f;// Y = 8.5
			player.getBody().setTransform(zero.x, zero.y, 0);// Cambiar a posicion
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
		}
		
		// Crossing x 0 or x 8 wraps the player to the opposite edge; the velocity is set again to
		// the values it already had.
		if (player.getBodyX() < 0f) {
			zero = player.getBody().getPosition();// Capturar posicion
			zero.x = 8f;// X = 8.0
			player.getBody().setTransform(zero.x, zero.y, 0);// Cambiar a posicion
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
		}
		
		if (player.getBodyX() > 8f) {
			zero = player.getBody().getPosition();// Capturar posicion
			zero.x = 0.0f;// X = 0.0
			player.getBody().setTransform(zero.x, zero.y, 0);// Cambiar a posicion
			player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,player.getBody().getLinearVelocity().y);
		}
		
		// Because of the break, only the first non-"fantasma" enemy found below y 1.4 is moved per
		// frame, and the rest wait for later frames. Phantoms are never moved.
		for(Enemy enemy : zombies) {
			
			zero = enemy.getBody().getPosition();
			if (zero.y < 1.4f) {
			
				if (enemy.getName().compareTo("fantasma") != 0) {
					zero.y = 8.5f;
					enemy.getBody().setTransform(zero.x, zero.y, 0);// Cambiar a posicion
					enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5f);
					break;
				}
			}
		}
	}
	
	private void loadSounds() {

		// Each missing file is queued, and finishLoading blocks until it is ready, so the gets
		// below always find their assets.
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

	/**
	 * Same queued-removal pattern as removeFinishedActors, applied to each ProjectileActor whose
	 * isHit returns true.
	 */
	private void removeFinishedOverlays() {
		for (Actor actor : stage.getActors()) {
			if (actor instanceof ProjectileActor) {

				if (((ProjectileActor) actor).isHit()) {
					((ProjectileActor) actor).destroy();
					actor.addAction(Actions.removeActor());
				}
			}
		}
	}

	/** Recoge un ataud, destruye su cuerpo y remueve el ataud */
	public void collectCoffin() {
		// At most one coffin, the first that is both hit and dead, is removed per call. Hit
		// coffins that are not yet dead are launched and marked caught again on every call. The
		// list is changed only after the loop.
		Coffin coffinToRemove = null;
		for (Coffin coffin : coffins) {
			if (coffin.hit) {
				coffin.launch();
				coffin.caught = true;
				if (coffin.dead) {
					coffin.destroy();
					coffin.addAction(Actions.removeActor());// Se remueve el ataud
					coffinToRemove = coffin;
					collectedCoffins++;
					break;
				}
			}
		}
		if (coffinToRemove != null) {
			coffins.remove(coffinToRemove);// Se remueve del arreglo de
		}
	}

	/** Revive un zombi */
	public void releaseCaptured() {
		// A revived, unfinished ZombieActor is replaced by a free-moving Enemy of the same kind at
		// its body's position, at most one per call, and every other entry reached has finished cleared. The list is changed
		// only after the loop, not while it is being walked.
		ZombieActor freedZombieToRemove = null;
		for (ZombieActor freedZombie : freedZombies) {
			if (freedZombie.revived && !freedZombie.finished) {
				Vector2 pos = freedZombie.getBody().getPosition();
				freedZombie.removeBody();
				freedZombie.remove();

				if (freedZombie.getName().compareTo("chica") == 0) {
					lastSpawnName = "chica";
					// The "chica" replacement passes 0 as zombieScale and true as the last flag;
					// the other kinds pass 1 or 1.5 and false.
					zombie = new Enemy(assets, stage, world, player, contacts, pos, 0f, 0f, "movimientolibre", chicaFrames, true, 0f, chicoCounts, true, lastSpawnName);
					zombie.setName("chica");
				} else {
					if (freedZombie.getName().compareTo("chico") == 0) {
						lastSpawnName = "chico";
						zombie = new Enemy(assets, stage, world, player, contacts, pos, 0f, 0f, "movimientolibre", chicoFrames, true, 1f, chicoCounts, false, lastSpawnName);
						zombie.setName("chico");
					} else {
						if (freedZombie.getName().compareTo("tornillos") == 0) {
							lastSpawnName = "tornillos";
							zombie = new Enemy(assets, stage, world, player, contacts, pos, 0f, 0f,"movimientolibre", tornillosFrames, true, 1f, tornillosCounts, false,lastSpawnName);
							zombie.setName("tornillos");
						} else {
							if (freedZombie.getName().compareTo("cerebro") == 0) {
								lastSpawnName = "cerebro";
								zombie = new Enemy(assets, stage, world, player, contacts, pos, 0f, 0f,
										"movimientolibre", cerebroFrames, true, 1f, cerebroCounts, false,lastSpawnName);
								zombie.setName("cerebro");
								int stunDuration;
								// randomInt(1, 3) picks the cooldown: 1 gives 150, 2 gives 200 and
								// 3 gives 250; any other value falls back to 150.
								int randomNumber = zombie.randomInt(1, 3);
								
								switch (randomNumber) {
									case 1:
										stunDuration = 150;
										break;
									case 2:
										stunDuration = 200;
										break;
									case 3:
										stunDuration = 250;
										break;
									default:
										stunDuration = 150;
										break;
								}
								zombie.setBrainCooldown(stunDuration);
							} else {
								if (freedZombie.getName().compareTo("cacerola") == 0) {
									lastSpawnName = "cacerola";
									zombie = new Enemy(assets, stage, world, player, contacts, pos, 0f, 0f,
											"movimientolibre", cacerolaFrames, true, 1f, cacerolaCounts, false,lastSpawnName);
									zombie.setName("cacerola");
									int stunDuration;
									// Same mapping from 1, 2 or 3 to 150, 200 or 250 as for
									// "cerebro", applied through setPanCooldown.
									int randomNumber = zombie.randomInt(1, 3);
									
									switch (randomNumber) {
										case 1:
											stunDuration = 150;
											break;
										case 2:
											stunDuration = 200;
											break;
										case 3:
											stunDuration = 250;
											break;
										default:
											stunDuration = 150;
											break;
									}
									zombie.setPanCooldown(stunDuration);
								} else {
									if (freedZombie.getName().compareTo("momia") == 0) {
										lastSpawnName = "momia";
										zombie = new Enemy(assets, stage, world, player, contacts, pos, 0f, 0f,
												"movimientolibre", momiaFrames, true, 1.5f, momiaCounts, false,lastSpawnName);
										zombie.setName("momia");
									} else {
										if (freedZombie.getName().compareTo("fantasma") == 0) {
											lastSpawnName = "fantasma";
											zombie = new Enemy(assets, stage, world, player, contacts, pos, 0f,
													0f, "movimientolibre", fantasmaFrames, true, 1.5f,fantasmaCounts, false,lastSpawnName);
											zombie.setName("fantasma");
										} else {
											if (freedZombie.getName().compareTo("calabaza") == 0) {
												lastSpawnName = "calabaza";
												zombie = new Enemy(assets, stage, world, player, contacts, pos,0f, 0f, "movimientolibre", calabazaFrames, true, 1.5f,calabazaCounts, false, lastSpawnName);
												zombie.setName("calabaza");
											} 
										}
									}
								}
							}
						}
					}
				}

				// zombie holds the Enemy just built by whichever branch of the name chain matched.
				zombies.add(zombie);// Se agrega el zombi a la lita de new Zombis
				stage.addActor(zombie);
				freedZombieToRemove = freedZombie;
				break;
			} else {
				freedZombie.finished = false;
			}
		}
		if (freedZombieToRemove != null) {
			freedZombies.remove(freedZombieToRemove);// Se remueve del arreglo de
													// zombis/enemigos
		}
	}
	
	/** Evento para mover al jugador */
	public void handleInput() {
		// All movement is ignored while getPlayerHurt is true. Left and right are checked
		// separately, so holding both calls both moves in that order.
		if (!contacts.getPlayerHurt()) {// Si el jugador no fue lastimado
			if (controls.isRightHeld()) {// Si el boton derecha esta sostenido
				player.moveRight();// Mover al jugador a la derecha
			}
			if (controls.isLeftHeld()) { // Si el boton izquierda esta sostenido
				player.moveLeft();// Mover al jugador a la izquierda
			}
			if (controls.isJumpPressed()) {// Si el boton saltar esta sostenido
				player.jump();
			}
			// clearJumpAltPressed consumes the press, so one press fires one shot; no shot starts
			// while player.shooting is true, and the shot sound plays with each shot.
			if (controls.isJumpAltPressed() && !player.shooting) {// Si el boton saltar alterno esta sostenido
				controls.clearJumpAltPressed();
				player.shoot();// Disparo
				shotSound.play(); //Sonido de disparo
			}
		}
	}

	/**
	 * Teardown runs map and renderer first, then player, boss, platform, enemy bodies and coffins,
	 * then all stage actors. Actor removal is queued as an action and the stage is
	 * disposed. On Android the Hud score is saved through ZombieGame.services.
	 */
	@Override
	public void dispose() {
		super.dispose();
		controls.dispose();

		mapLoader = null;
		
		if (map != null) {
			map.dispose();
		}
		
		if (mapRenderer != null) {
			mapRenderer.dispose();
		}
		
		if (player != null) {
			player.destroyBody();
		}
		
		// The boss may already be null if updateFreed removed it.
		if (boss != null) {
		    boss.removeBody();
		}
		
		if (movingPlatform != null) {
			movingPlatform.removeBody();
		}
		
		// Only bodies of enemies still in zombies are destroyed here; converted and released
		// zombies were handled by freeZombie and releaseCaptured.
		for (Enemy z : zombies) {
			z.destroyBody();
		}

		for (Coffin co : coffins) {
			co.destroy();
		}

		if (hud != null) {
			hud.destroy();
		}

		for (Actor actor : stage.getActors()) {
			actor.addAction(Actions.removeActor());
		}
		stage.dispose();

		// Saves the player's progress.
		switch (Gdx.app.getType()) {
		case Android:
			// The score is saved through ZombieGame.services only on Android; other platforms skip
			// the save.
			ZombieGame.services.setCoins(Hud.getScore());
			break;
		default:
			break;
		}
		skin.dispose();
		// The world is disposed after the bodies above have been taken out of it.
		world.dispose();
		debugRenderer.dispose();
		// Set last; render relies on it to stop work on this screen once any caller has disposed
		// it.
		transitioning = true;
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
		super.render(delta);
		
		// Counts rendered frames for bonusThreshold and timeLimit.
		frameCount++;
		
	    // Input is read before the physics step, so this frame's moves apply in it; stage.act then
	    // runs actor logic and queued actions, including earlier removeActor actions.
	    handleInput();
	    stepWorld();
	    stage.act();

	    // The map uses the stage camera, and the stage is drawn after the map so that actors
	    // appear on top.
	    mapRenderer.setView((OrthographicCamera) stage.getCamera());
	    mapRenderer.render();

	    stage.draw();

	    // checkLevelEnd may dispose this screen; the transitioning check keeps the rest of the
	    // frame away from the disposed world.
	    checkLevelEnd();
	    if (transitioning) return;
	    keepInBounds();
	    // While the player is dying, zombie conversion, release and the boss check are all
	    // skipped.
	    if (!player.isDying()) {
	        freeZombie();
	        updateFreed();
	        // updateFreed may also have disposed the screen when the level is complete.
	        if (transitioning) return;
	        releaseCaptured();
	        maybeSpawnBonus();
	    }
	    // Cleanup of projectiles and overlays runs last in the frame.
	    removeFinishedActors();
	    removeFinishedOverlays();
	}

	@Override
	public void resize(int width, int height) {
		// The StretchViewport keeps its 800x928 world; only its screen size follows the window.
		stage.getViewport().setScreenSize(width, height);
	}

	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void show() {
		super.show();
		// The stage receives input so the on-screen controls react; the back key is caught so it
		// does not close the app, and the looping level music starts.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		levelMusic.play();
	}

	/** Retrive el ataud, activa los zombis atrapados(Captured) y revive los zombis capturados */
	public void updateFreed() {
		// Every pendingRemoval entry reached is destroyed and marked finished, but only the first
		// that was also hitByPang is removed from the stage and the list. The list is changed only
		// after the loop.
		ZombieActor freedZombieToRemove = null;
		for (ZombieActor freedZombie : freedZombies) {
			if (freedZombie.pendingRemoval) {
				freedZombie.destroy();
				freedZombie.finished = true;
				if (freedZombie.hitByPang) {
					freedZombie.removeBody();
					freedZombie.addAction(Actions.removeActor());// Se remueve el actor
					freedZombieToRemove = freedZombie;
					break;
				}
			}
		}

		if (freedZombieToRemove != null) {
			freedZombies.remove(freedZombieToRemove);// Se remueve del arreglo de
													// zombis/enemigos
		}

		// Once groupIndex equals requiredKills (6), any boss is removed and its music stopped, and
		// then the coffins appear.
		if (ZombieActor.groupIndex == requiredKills) {
		       if (boss != null) {
		    	   boss.removeBody();
		    	   boss.addAction(Actions.removeActor());
		    	   boss = null;
		    	   if (calabazaMusic.isPlaying()) {
		    	        calabazaMusic.stop();
		    	    }
		       }
		       spawnCoffins();
			//Chequea si se completo el nivel
			if (frameCount > timeLimit || collectedCoffins == 6) {
				if (!finished) {
					if (calabazaMusic.isPlaying()) {
						calabazaMusic.stop();
					}
					if(levelMusic.isPlaying()) {
						levelMusic.stop();
					}
					dispose();
					if (zombies.size() > 0) {
						zombies.clear();
					}
					
					// LoadingScreen receives nextLevelName, "level39_3".
					game.setScreen(new LoadingScreen(game, nextLevelName));
				}
			}
		}
	}

	/**Libera el zombi de su ataud y lo vivifica */
	public void freeZombie() {
		// Handles only the first disabled Enemy per call. Its position is read before destroyBody,
		// and a ZombieActor of the same kind is built there with that kind's plain, wide and
		// alternate regions.
		for (Enemy enemy : zombies) {
			if (enemy.disabled) {
				Vector2 pos = enemy.getBody().getPosition();
				enemy.destroyBody();
				enemy.addAction(Actions.removeActor());
				if (enemy.getName().compareTo("chica") == 0) {
					freedZombie = new ZombieActor(world, contacts, pos, regionChica, regionChicaWide, regionChicaAlt, assets, 6f, 1.5f);
					freedZombie.setName("chica");
				} else {
					if (enemy.getName().compareTo("chico") == 0) {
						freedZombie = new ZombieActor(world, contacts, pos, regionChico, regionChicoWide, regionChicoAlt, assets, 6f, 1.5f);
						freedZombie.setName("chico");
					} else {
						if (enemy.getName().compareTo("tornillos") == 0) {
							freedZombie = new ZombieActor(world, contacts, pos, regionTornillos, regionTornillosWide, regionTornillosAlt, assets, 6f, 1.5f);
							freedZombie.setName("tornillos");
						} else {
							if (enemy.getName().compareTo("cerebro") == 0) {
								freedZombie = new ZombieActor(world, contacts, pos, regionRedBrain, regionRedBrainWide, regionRedBrainAlt, assets, 6f, 1.5f);
								freedZombie.setName("cerebro");
							} else {
								if (enemy.getName().compareTo("cacerola") == 0) {
										freedZombie = new ZombieActor(world, contacts, pos, regionCacerola, regionCacerolaWide, regionCacerolaAlt, assets, 6f, 1.5f);
										freedZombie.setName("cacerola");
								} else {
									if (enemy.getName().compareTo("momia") == 0) {
										freedZombie = new ZombieActor(world, contacts, pos, regionMomia, regionMomiaWide, regionMomiaAlt, assets, 6f, 1.5f);
										freedZombie.setName("momia");
									} else {
										if (enemy.getName().compareTo("fantasma") == 0) {
											freedZombie = new ZombieActor(world, contacts, pos, regionFantasma, regionFantasmaWide, regionFantasmaAlt, assets, 6f, 1.5f);
											freedZombie.setName("fantasma");
										} else {
											if (enemy.getName().compareTo("calabaza") == 0) {
												freedZombie = new ZombieActor(world, contacts, pos, regionCalabaza, regionCalabazaWide, regionCalabazaAlt, assets, 6f, 1.5f);
												freedZombie.setName("calabaza");
											}
										}
									}
								}
							}
						}
					}
				}
				freedZombies.add(freedZombie);
				stage.addActor(freedZombie);
				// Removing from zombies inside this for-each works only because the break follows
				// right after; going on with the loop would make the iterator throw
				// ConcurrentModificationException.
				if (enemy != null) {
					zombies.remove(enemy);
				}
				// The disabled flag is cleared on every remaining enemy, so others disabled in the
				// same frame are not converted.
				for (Enemy monster : zombies) {
					monster.disabled = false;
				}
				break;
			}
		}
	}
}
