/*
 * Runs one level screen of the game. It loads sounds and textures, builds a stage, a Box2D world
 * and a tiled map, then places the player, dock platforms, a moving platform and zombies of seven
 * kinds, each read from named objects in the map's layers. Each render frame reads input, steps
 * physics and draws, then moves enemies through a cycle: an Enemy flagged disabled is swapped for
 * a ZombieActor at the same spot, a revived ZombieActor is swapped back for a freely moving Enemy,
 * and a ZombieActor that is pending removal and hit by a pang is removed. Once the static
 * ZombieActor.groupIndex equals 9, a coffin appears at every original spawn point, and the level
 * hands over to a LoadingScreen after more than 1500 further frames or 9 destroyed coffins. A hurt
 * player who ends up dead loses a life and either restarts this screen or goes to GameOverScreen.
 * Every screen switch is preceded by a manual dispose(), whose levelDone flag stops the rest of
 * that frame.
 */
package com.elratec.halloweenzombie.screens.level3;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Platform;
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
import com.badlogic.gdx.graphics.Texture.TextureFilter;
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

/**
 * Keeps the whole level state in fields because the spawn helpers, the per-frame update methods
 * and dispose all share the same world, stage, player and actor lists.
 */
public class Level35Screen extends BaseScreen {
	//region constantes varias
	Skin skin;
	/**
	 * Same number as the frame count that spawnBonus compares against before adding the bonus
	 * actor.
	 */
	private final int spawnDelayFrames = 4450;
	private TextureRegion fantasmaRegionWide;
	private TextureRegion fantasmaRegionA;
	private TextureRegion momiaRegionA;
	private TextureRegion momiaRegionB;
	private TextureRegion cacerolaRegionB;
	private TextureRegion cacerolaRegionWide;
	private TextureRegion cacerolaRegionA;
	private TextureRegion cerebroRegionA;
	private TextureRegion cerebroRegionWide;
	private TextureRegion cerebroRegionB;
	private TextureRegion chicaRegionWide;
	private TextureRegion chicoRegionA;
	private TextureRegion hudRegionWide;
	private TextureRegion coffinRegionA;
	private TextureRegion chicaRegionA;
	private TextureRegion tornilloRegionA;
	private TextureRegion coffinRegionWide;
	private TextureRegion tornilloRegionWide;
	/**
	 * Matches the number of destroyed coffins that updateZombiesAndAdvance accepts as a reason to
	 * leave the level.
	 */
	private final int targetKills = 9;
	private Coffin coffin = null;
	private MovingPlatform movingPlatform = null;
	private final float playerHeight = 6.0f;
	private final float playerWidth = 1.5f;
	private final float jumpSpeed = 0.7f;
	private final float gravityScale = 1.7f;
	/**
	 * Passed to the control Hud as its label in createWorld.
	 */
	private final String levelLabel = "35 3-4";
	/**
	 * Loaded synchronously by TmxMapLoader in createWorld; every spawn helper looks up named
	 * object layers in this map.
	 */
	private final String mapPath = "gfx/tmx/level35/level35_3.tmx";
	private final int previousLevelNumber = 34;
	/**
	 * Name handed to LoadingScreen when the level is finished.
	 */
	private final String nextLevelName = "level35_4";
	private final String historyKey = "historialevel35";
	/**
	 * Used both as the Coffin constructor argument and as the actor name of each coffin.
	 */
	private final String coffinName = "ataud";
	/**
	 * Frames allowed after the coffins appear, because spawnCoffins resets frameCount to 0 at that
	 * moment; the same number is checked in updateZombiesAndAdvance.
	 */
	private final int timeLimitFrames = 1500;
	/**
	 * Incremented once per render call. It is compared against 4450 for the bonus actor and, after
	 * the reset in spawnCoffins, against 1500 for leaving the level.
	 */
	private int frameCount = 0;
	/**
	 * Counts coffins removed in updateCoffins, at most one per call.
	 */
	private int killCount = 0;
	private TextureRegion platformRegion;
	public Stage stage;
	public Player player;
	ZombieGame game;
	private Vector2 platformPosition;
	/**
	 * Public and nullable: set in spawnBonus, set back to null once the group index reaches 9, and
	 * checked by dispose before its body is removed.
	 */
	public Boss bonusActor = null;
	private Enemy enemy;
	private Texture spritesheet1;
	private Texture spritesheet2;
	private Texture spritesheet3;
	private Texture spritesheet4;
	private Texture spritesheet3b;
	//endregion
	//region assets
	private TiledMap map;
	private OrthogonalTiledMapRenderer mapRenderer;
	private com.elratec.halloweenzombie.actor.Hud overlay;
	private com.elratec.halloweenzombie.control.Hud hud;
	private TmxMapLoader mapLoader;
	/**
	 * Set true only by dispose; render checks it so it stops working on a screen whose world and
	 * stage were already torn down.
	 */
	private boolean levelDone = false;
	/**
	 * Field initializers run after the BaseScreen constructor returns, so this reads the game
	 * reference that constructor stored, before this class assigns its own game field.
	 */
	private final AssetManager assets = super.game.getAssets();
	/**
	 * Live Enemy actors. respawnAsMoving takes them out one at a time when they become disabled,
	 * and recreateZombies adds replacements.
	 */
	private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
	/**
	 * ZombieActors created from disabled enemies; recreateZombies and updateZombiesAndAdvance each
	 * remove at most one of them per frame.
	 */
	private LinkedList<ZombieActor> zombies = new LinkedList<ZombieActor>();
	/**
	 * One position per zombie placed from the map at construction. spawnCoffins later puts one
	 * coffin on each entry, so the size of this list sets how many coffins appear.
	 */
	private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
	/**
	 * Coffins still in play; updateCoffins drops one after it is destroyed.
	 */
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
	private ZombieActor escapedZombie;
	Music levelMusic;
	private Music calabazaMusic;
	private Sound shotSound;
	I18NBundle bundle;
	/**
	 * Unused frame time that stepPhysics carries from one render call to the next.
	 */
	private float physicsAccumulator = 0f;
	//endregion
	//region sprites
	private TextureRegion[] cerebroFrames = new TextureRegion[2];
	private TextureRegion[] chicaFrames = new TextureRegion[2];
	private TextureRegion[] tornilloFrames = new TextureRegion[2];
	private TextureRegion[] cerebroFramesB = new TextureRegion[5];
	private TextureRegion[] cacerolaFrames = new TextureRegion[5];
	private TextureRegion[] momiaFrames = new TextureRegion[4];
	private TextureRegion[] fantasmaFrames = new TextureRegion[2];
	//endregion
	//region frameHits
	private int[] chicoFrameHits= new int[2];
	private int[] tornilloFrameHits= new int[2];
	private int[] cerebroFrameHits= new int[3];
	private int[] cacerolaFrameHits= new int[3];
	private int[] momiaFrameHits= new int[4];
	private int[] fantasmaFrameHits= new int[2];
	//endregion
	boolean finishing = false;
	/**
	 * Latches after the first bonus spawn, so spawnBonus adds the bonus actor at most once per
	 * screen instance, even after bonusActor is cleared.
	 */
	private boolean bonusSpawned = false;
	//region utiles
	private Matrix4 projectionMatrix;
	private Box2DDebugRenderer debugRenderer;
	private World world;
	private CollisionListener contactListener;
	private Texture ninjaTexture;
	private Texture platformTexture;
	//endregion
	private Vector2 spawnPosition;
	private TextureRegion playerStillRegion;
	private TextureRegion fantasmaRegion;
	private TextureRegion[] playerFrames;
	private String spawnType = "";
	/**
	 * Read by spawnZombie for the cerebro and cacerola types, so each spawn helper sets the
	 * matching value right before it calls spawnZombie.
	 */
	private int brainPoints =0, cacerolaPoints = 0;
	private TextureRegion cacerolaRegionC;
	private TextureRegion bossRegion;
	private TextureRegion zombieRegionA;
	private TextureRegion screwRegion;

	/**
	 * Order matters. Sounds and textures must be in the asset manager before regions are cut. The
	 * stage must exist before the control Hud and camera matrix in createWorld. The world and Hud
	 * must exist before the player. The player, the map and the regions from createPlayer must
	 * exist before docks, platforms and zombies.
	 */
	public Level35Screen(final ZombieGame game) {
		super(game);
		this.game = game;
		// Keeps the render loop running every frame instead of waiting for events.
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();
		// Resets the static group counter that updateZombiesAndAdvance and spawnBonus compare to
		// 9. This class only resets and reads it, so a restarted level starts from zero.
		ZombieActor.groupIndex =0;
		loadSounds();
		loadTextures();
		createStage();
		createWorld();
		createPlayer();
		spawnDocks();
		spawnPlatforms();
		spawnAllZombies();
		// Static map bodies are built last, after all actors already exist in the world.
		loadLevelLayers();
	}
	/**
	 * Cuts the two ghost strips and places a ghost Enemy for each object named zombiefantasma1 or
	 * zombiefantasma2 in the crearzombies layer, recording each position for a later coffin.
	 */
	private void spawnGhosts() {
		// The map must contain a layer with this name; MapLayers.get returns null otherwise, and
		// the next line would throw.
		MapLayer objectCreation = map.getLayers().get("crearzombies");
		MapObjects creationZombies = objectCreation.getObjects();
		MapObject obj;
		fantasmaFrameHits[0] = 7;
		fantasmaFrameHits[1] = 7;
		// Two full-width strips stacked vertically: rows 0 to 181 and rows 182 to 369 of
		// spritesheet4 (0+182=182, 182+188=370).
		TextureRegion fantasma = new TextureRegion(spritesheet4, 0, 0, 1024, 182); // frames zombie fantasma
		TextureRegion fantasma2 = new TextureRegion(spritesheet4, 0, 182, 1024, 188); // frames zombie fantasma
		fantasmaFrames[0] = fantasma;
		fantasmaFrames[1] = fantasma2;
		for (Iterator<MapObject> iterator = creationZombies.iterator(); iterator.hasNext();) {
			obj = iterator.next();
			//spawn por x e y
			if (obj.getName().equals("zombiefantasma1")) {
				// Tiled pixel coordinates plus a small offset are converted to world units; an
				// object at x=100 gives (100+14)/pixelsPerUnit.
				float xpos = ((float) obj.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
				float ypos = ((float) obj.getProperties().get("y") + 5.0f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(xpos, ypos);
				// The first ghost uses the movimientocircular type, with xpos and 7 as its two
				// limit values and revive false.
				spawnZombie(world, player, contactListener, spawnPosition, false, xpos, 7f, "movimientocircular", fantasmaFrames, false, "fantasma",1.5f, fantasmaFrameHits, false);
				spawnPoints.add(spawnPosition);
			}
			if (obj.getName().equals("zombiefantasma2")) {
				float xpos = ((float) obj.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
				float ypos = ((float) obj.getProperties().get("y") + 5.0f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(xpos, ypos);
				// The second ghost passes 0.7 and xpos as limits and uses the direction string
				// derecha.
				spawnZombie(world, player, contactListener, spawnPosition, false, 0.7f, xpos, "derecha", fantasmaFrames, false, "fantasma", 1.5f, fantasmaFrameHits, false);
				spawnPoints.add(spawnPosition);
			}
		}
	}
	/**
	 * Cuts five pan-zombie frames and places an Enemy for each zombiecacerola1 and zombiecacerola2
	 * object, giving each a different pan cooldown.
	 */
	private void spawnCacerolas() {
		MapLayer objectCreation = map.getLayers().get("crearzombies");
		MapObjects creationZombies = objectCreation.getObjects();
		MapObject obj;
		cacerolaFrameHits[0] = 6;
		cacerolaFrameHits[1] = 14;
		cacerolaFrameHits[2] = 8;
		TextureRegion cacerola = new TextureRegion(spritesheet3, 0, 0, 1024, 171); // frames zombie cacerola
		// The first three strips are contiguous, since 0+171=171 and 171+73=244, so they cover
		// rows 0 to 371 of spritesheet3.
		TextureRegion cacerola2 = new TextureRegion(spritesheet3, 0, 171, 1024, 73);
		TextureRegion cacerola3 = new TextureRegion(spritesheet3, 0, 244, 1024, 128);
		// The last two frames are small tiles side by side at row 762; 512+178=690 is where the
		// next one starts.
		TextureRegion cacerola4 = new TextureRegion(spritesheet3, 512, 762, 178, 128);
		TextureRegion cacerola5 = new TextureRegion(spritesheet3, 690, 762, 114, 128);
		cacerolaFrames[0] = cacerola;
		cacerolaFrames[1] = cacerola2;
		cacerolaFrames[2] = cacerola3;
		cacerolaFrames[3] = cacerola4;
		cacerolaFrames[4] = cacerola5;
		for (Iterator<MapObject> iterator = creationZombies.iterator(); iterator.hasNext();) {
			obj = iterator.next();
			//spawn por x e y
			if (obj.getName().equals("zombiecacerola1")) {
				float xpos = ((float) obj.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
				float ypos = ((float) obj.getProperties().get("y") + 6.0f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(xpos, ypos);
				 // Must be set before spawnZombie, which copies it into the enemy's pan cooldown.
				 // The first pan zombie gets 150 and the second gets 250.
				 cacerolaPoints = 150;
				// Revive true, limits xpos and xpos+3.2, positive speed 1.5.
				spawnZombie(world, player, contactListener, spawnPosition, true, xpos, xpos + 3.2f, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaFrameHits, false);
				spawnPoints.add(spawnPosition);
			}
			if (obj.getName().equals("zombiecacerola2")) {
				float xpos = ((float) obj.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
				float ypos = ((float) obj.getProperties().get("y") + 6.0f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(xpos, ypos);
				cacerolaPoints = 250;
				// Mirror of the first pan zombie: limits xpos-3.2 and xpos, negative speed, revive
				// false.
				spawnZombie(world, player, contactListener, spawnPosition, false, xpos - 3.2f, xpos, "izquierda", cacerolaFrames, false, "cacerola", -1.5f, cacerolaFrameHits, false);
				spawnPoints.add(spawnPosition);
			}
		}
	}
	/**
	 * Cuts four mummy frames and places an Enemy for each zombiemomia1 and zombiemomia2 object,
	 * both with revive true.
	 */
	private void spawnMummies() {
		MapLayer objectCreation = map.getLayers().get("crearzombies");
		MapObjects creationZombies = objectCreation.getObjects();
		MapObject obj;
		momiaFrameHits[0] = 6;
		momiaFrameHits[1] = 14;
		momiaFrameHits[2] = 8;
		momiaFrameHits[3] = 8;
		TextureRegion momia = new TextureRegion(spritesheet3, 0, 372, 1024, 171); // frames zombie momia
		TextureRegion momia2 = new TextureRegion(spritesheet3, 0, 543, 1024, 73);
		// The third mummy frame comes from spritesheet3bis. The others continue down the
		// spritesheet3 column: 372+171=543 and 543+73=616.
		TextureRegion momia3 = new TextureRegion(spritesheet3b, 0, 0, 1024, 128);
		TextureRegion momia4 = new TextureRegion(spritesheet3, 0, 616, 1024, 128);
		momiaFrames[0] = momia;
		momiaFrames[1] = momia2;
		momiaFrames[2] = momia3;
		momiaFrames[3] = momia4;
		for (Iterator<MapObject> iterator = creationZombies.iterator(); iterator.hasNext();) {
			obj = iterator.next();
			//spawn por x e y
			if (obj.getName().equals("zombiemomia1")) {
				float xpos = ((float) obj.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
				float ypos = ((float) obj.getProperties().get("y") + 6.0f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(xpos, ypos);
				spawnZombie(world, player, contactListener, spawnPosition, true, xpos - 2.9f, xpos, "izquierda", momiaFrames, false, "momia", 1.5f, momiaFrameHits, false);
				spawnPoints.add(spawnPosition);
			}
			if (obj.getName().equals("zombiemomia2")) {
				float xpos = ((float) obj.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
				float ypos = ((float) obj.getProperties().get("y") + 6.0f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(xpos, ypos);
				spawnZombie(world, player, contactListener, spawnPosition, true, xpos, xpos + 3.2f, "izquierda", momiaFrames, false, "momia", 1.5f, momiaFrameHits, false);
				spawnPoints.add(spawnPosition);
			}
		}
	}
	/**
	 * Removal is queued as an action, so the stage's actor array is not changed while this loop
	 * iterates it; the actor leaves the stage during a later act. The body is removed immediately.
	 */
	private void removeFinishedActors() {
		for (Actor actor : stage.getActors()) {
			if (actor instanceof Projectile) {
				final Projectile projectile = (Projectile) actor;
				if (projectile.checkBounds()) {
					projectile.removeBody();
					actor.addAction(Actions.removeActor());
				}
			}
		}
	}
	/**
	 * Adds the bonus actor once, and only after more than 4450 frames while the group index is not
	 * yet 9. At 60 frames a second, 4450 frames is just over 74 seconds.
	 */
	private void spawnBonus() {
		if(!bonusSpawned)
			if ((frameCount > 4450)&&(ZombieActor.groupIndex !=9))
				if (!stage.getActors().contains(bonusActor, true)) {
					float xpos = ZombieGame.widthUnit / 10f;
					float ypos = 7.8f;
					Vector2 spawnPlace = new Vector2(xpos, ypos);
					// Placed at a tenth of the screen width in world units and 7.8 units up, drawn
					// with the player's still region.
					bonusActor = new Boss(world, contactListener, spawnPlace, playerStillRegion, assets, player);
					stage.addActor(bonusActor);
					bonusSpawned = true;
					// This track loops (set in loadSounds) until updateZombiesAndAdvance or a
					// screen change stops it.
					calabazaMusic.play();
				}
	}
	/**
	 * Turns each muelle1 object in the crearmuelles layer into a Platform actor built from two
	 * adjacent 48x64 ninja-sheet tiles. These positions are not added to spawnPoints, so no coffin
	 * appears there.
	 */
	private void spawnDocks() {
		MapLayer objectCreation = map.getLayers().get("crearmuelles");
		MapObjects creationZombies = objectCreation.getObjects();
		MapObject obj;
		TextureRegion dock = new TextureRegion(ninjaTexture, 512, 448, 48, 64); // frames muelle
		TextureRegion dock2 = new TextureRegion(ninjaTexture, 560, 448, 48, 64);
		for (Iterator<MapObject> iterator = creationZombies.iterator(); iterator.hasNext();) {
			obj = iterator.next();
			//spawn por x e y
			if (obj.getName().equals("muelle1")) {
				// Docks use an 18-pixel x offset and no y offset, unlike the zombie helpers.
				float xpos = ((float) obj.getProperties().get("x") + 18.0f) / ZombieGame.pixelsPerUnit;
				float ypos = ((float) obj.getProperties().get("y") + 0.0f) / ZombieGame.pixelsPerUnit;
				Vector2 spawnPosition = new Vector2(xpos, ypos);
				Platform platform = new Platform(assets, world, contactListener, spawnPosition, dock, dock2, player,10.8f);
				stage.addActor(platform);
			}
		}
	}
	/**
	 * Unloads the bonus track from the shared asset manager before stopping playback, so
	 * loadSounds in the next screen instance loads it again.
	 */
	final void stopLevelMusic() {
		assets.unload("sounds/music/calabaza.ogg");
		if (levelMusic.isPlaying())
			levelMusic.stop();
		if (calabazaMusic.isPlaying())
			calabazaMusic.stop();
	}
	/**
	 * Cuts five brain-zombie frames and places an Enemy for each zombiecerebro1 and zombiecerebro2
	 * object, each with its own brain cooldown.
	 */
	private void spawnBrains() {
		MapLayer objectCreation = map.getLayers().get("crearzombies");
		MapObjects creationZombies = objectCreation.getObjects();
		MapObject obj;
		cerebroFrameHits[0] = 6;
		cerebroFrameHits[1] = 12;
		cerebroFrameHits[2] = 8;
		TextureRegion cerebro = new TextureRegion(spritesheet2, 0, 256, 1024, 171); // frames zombie cerebro
		TextureRegion cerebro2 = new TextureRegion(spritesheet2, 0, 427, 1024, 85);
		TextureRegion cerebro3 = new TextureRegion(spritesheet2, 0, 512, 1024, 128);
		TextureRegion cerebro4 = new TextureRegion(spritesheet2, 512, 640, 150, 128);
		TextureRegion cerebro5 = new TextureRegion(spritesheet2, 672, 640, 114, 128);
		cerebroFramesB[0] = cerebro;
		cerebroFramesB[1] = cerebro2;
		cerebroFramesB[2] = cerebro3;
		cerebroFramesB[3] = cerebro4;
		cerebroFramesB[4] = cerebro5;
		for (Iterator<MapObject> iterator = creationZombies.iterator(); iterator.hasNext();) {
			obj = iterator.next();
			if (obj.getName().equals("zombiecerebro1")) {
				float xpos = ((float) obj.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
				float ypos = ((float) obj.getProperties().get("y") + 6.0f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(xpos, ypos);
				// Cooldown for the first brain zombie; the second one below gets 250.
				brainPoints = 150;
				spawnZombie(world, player, contactListener, spawnPosition, false, xpos - 3.2f, xpos, "izquierda", cerebroFramesB, false, "cerebro", -1.5f, cerebroFrameHits, false);
				spawnPoints.add(spawnPosition);
			}
			if (obj.getName().equals("zombiecerebro2")) {
				// Uses a 16-pixel x offset instead of 14.
				float xpos = ((float) obj.getProperties().get("x") + 16.0f) / ZombieGame.pixelsPerUnit;
				float ypos = ((float) obj.getProperties().get("y") + 6.0f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(xpos, ypos);
				brainPoints = 250;
				// The limits are the fixed value 7.36 and xpos, the direction string is derecha,
				// and revive is true.
				spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, xpos, "derecha", cerebroFramesB, false, "cerebro", 1.5f, cerebroFrameHits, false);
				spawnPoints.add(spawnPosition);
			}
		}
	}
	/**
	 * Creates a MovingPlatform for each plataforma1 object. The field keeps only the last one
	 * created, and that is the one dispose removes.
	 */
	private void spawnPlatforms() {
		MapLayer objectCreation = map.getLayers().get("crearplataformas");
		MapObjects creationZombies = objectCreation.getObjects();
		MapObject obj;
		for (Iterator<MapObject> iterator = creationZombies.iterator(); iterator.hasNext();) {
			obj = iterator.next();
			//spawn por x e y
			if (obj.getName().equals("plataforma1")) {
				float xpos = ((float) obj.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
				float ypos = ((float) obj.getProperties().get("y") + 5.0f) / ZombieGame.pixelsPerUnit;
				platformPosition = new Vector2(xpos, ypos);
				// The two values after the position are derived from ypos: for ypos=2 they are 5
				// and 0.5.
				movingPlatform = new MovingPlatform(world, platformPosition, 3f + ypos, ypos - 1.5f, 0.96f, 0.32f, "arriba", platformRegion, contactListener, -0.5f, false);
				stage.addActor(movingPlatform);
			}
		}
	}
	/**
	 * Called every frame once the group index reaches 9. The coffin field acts as a one-time
	 * latch: the first call resets frameCount and puts a coffin on every spawn point, and later
	 * calls only update the coffins. If spawnPoints is empty, the field stays null and frameCount
	 * is reset on every call.
	 */
	private void spawnCoffins() {
		// Si no hay ningún ataud aun entonces...
		if (coffin == null) {
			frameCount = 0;
			for (Vector2 pos : spawnPoints) {
				coffin = new Coffin(coffinName, world, pos,coffinRegionA, coffinRegionWide, assets);
				coffin.setName(coffinName);
				// Y agregarlo al escenario y a la matriz de ataudes.
				coffins.add(coffin);
				stage.addActor(coffin);
			}
		}
		// Runs on every call, including the call that created the coffins.
		updateCoffins();
	}
	/**
	 * This order fixes the order of entries in enemies and spawnPoints. spawnChicos must run
	 * before spawnChicas because chica enemies reuse the chicoFrameHits filled there.
	 */
	private void spawnAllZombies() {
		spawnChicos();
		spawnChicas();
		spawnTornillos();
		spawnBrains();
		spawnCacerolas();
		spawnMummies();
		spawnGhosts();
	}
	/**
	 * Builds static Box2D bodies from the map's tagged rectangle objects and ground polylines.
	 * initShapes and disposeShapes bracket the calls and must stay around them. Only the stops tag
	 * passes true as the last argument.
	 */
	private void loadLevelLayers() {
		MapPhysics.initShapes();
		MapPhysics.createRectangleBodies(world, map, ZombieGame.groundTag, ZombieGame.groundTag, false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		MapPhysics.createRectangleBodies(world, map, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
		MapPhysics.createPolylineBodies(world, map, ZombieGame.groundTag, ZombieGame.groundTag, false);
		MapPhysics.disposeShapes();
	}
	/**
	 * Cuts the two screw-zombie strips and places an Enemy for each zombietornillos1 and
	 * zombietornillos2 object, both with limits 0 and 0 and revive false.
	 */
	private void spawnTornillos() {
		MapLayer objectCreation =null;
		MapObject obj = null;
		objectCreation = map.getLayers().get("crearzombies");
		MapObjects creationZombies = objectCreation.getObjects();
		tornilloFrameHits[0] = 6;
		tornilloFrameHits[1] = 12;
		TextureRegion tornillo = new TextureRegion(spritesheet2, 0, 0, 1024, 171); // frames zombie tornillos
		TextureRegion tornillo2 = new TextureRegion(spritesheet2, 0, 171, 1024, 85);
		tornilloFrames[0] = tornillo;
		tornilloFrames[1] = tornillo2;
		for (Iterator<MapObject> iterator = creationZombies.iterator(); iterator.hasNext();) {
			obj = iterator.next();
			//spawn por x e y
			if (obj.getName().equals("zombietornillos1")) {
				float xpos = ((float) obj.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
				float ypos = ((float) obj.getProperties().get("y") + 5.0f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(xpos, ypos);
				spawnZombie(world, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", tornilloFrames, false, "tornillos",1.5f, tornilloFrameHits, false);
				spawnPoints.add(spawnPosition);
			}
			if (obj.getName().equals("zombietornillos2")) {
				// The second screw zombie uses offsets 16 and 1 instead of 14 and 5.
				float xpos = ((float) obj.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
				float ypos = ((float) obj.getProperties().get("y") + 1.0f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(xpos, ypos);
				spawnZombie(world, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloFrameHits, false);
				spawnPoints.add(spawnPosition);
			}
		}
	}
	/**
	 * Shared builder for the initial enemies. It overwrites the enemy field, names the Enemy after
	 * its type, applies the cooldown from the brainPoints or cacerolaPoints field for those two
	 * types, and registers the Enemy in both the enemies list and the stage.
	 */
	private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 spawnPosition, boolean revive, float leftLimit, float rightLimit, String type, TextureRegion[] frames, boolean freeze, String zombieType, float speed, int[] hits, boolean inertia) {
		enemy = new Enemy(assets, stage, world, player, contactListener, spawnPosition, leftLimit, rightLimit, type, frames, freeze, speed, hits,inertia,zombieType);
		// The name is what respawnAsMoving, recreateZombies and keepInBounds branch on.
		enemy.setName(zombieType);
		if (zombieType.equals("cerebro")) {
			enemy.setBrainCooldown(brainPoints);
		}
		if (zombieType.equals("cacerola")) {
			enemy.setPanCooldown(cacerolaPoints);
		}
		enemies.add(enemy);
		stage.addActor(enemy);
	}
	/**
	 * Runs every frame. While the listener reports a hurt player, the player stays paused and
	 * dying. A life is taken and the screen replaced only once player.dead is true; render returns
	 * right after this call because dispose sets levelDone.
	 */
	private void checkLevelState() {
		if (contactListener.getPlayerHurt()) {
			player.setPaused(true);
			player.setDying(true);
			//Comprobar si no hay mas lives...
			if (player.dead) {
				player.loseLife();
				if (player.getLives() == 0) {
					// Restores the static lives counter so that a new game starts with the initial
					// count.
					Player.lives = ZombieGame.initialLives;
					stopLevelMusic();
					// dispose runs before the list is cleared because it destroys the body of each
					// enemy still in the list.
					dispose();
					if(enemies.size()>0)
						enemies.clear();
					game.setScreen(new GameOverScreen(game));	
				} else {
					if(calabazaMusic.isPlaying())
						calabazaMusic.stop();
					stopLevelMusic();
					dispose();
					if(enemies.size()>0)
						enemies.clear();						
					// A fresh instance rebuilds everything, including resetting
					// ZombieActor.groupIndex and frameCount, so the level restarts from the
					// beginning.
					game.setScreen(new Level35Screen(game));
				}
			}
		}
	}
	/**
	 * Only reads textures that must already be in the asset manager; AssetManager.get throws if a
	 * file was not loaded beforehand. Linear filtering smooths scaled sprites. The 128x128 regions
	 * are single poses, and the 256-wide ones start at the same corner and span two tiles;
	 * respawnAsMoving uses them when enemies turn into ZombieActors.
	 */
	private void loadTextures() {
		spritesheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
		spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
		spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
		spritesheet3b = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
		spritesheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
		ninjaTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);
		platformTexture = assets.get("gfx/plataformas/spritesheet.png", Texture.class);
		spritesheet1.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spritesheet2.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spritesheet3.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spritesheet4.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spritesheet3b.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		ninjaTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		platformTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		bundle = assets.get("location/bundle", I18NBundle.class);
		chicaRegionA = new TextureRegion(spritesheet1, 0, 533, 128, 128);
		chicaRegionWide = new TextureRegion(spritesheet1, 0, 533, 256, 128);
		chicoRegionA = new TextureRegion(spritesheet1, 0, 405, 128, 128);
		hudRegionWide = new TextureRegion(spritesheet1, 0, 405, 256, 128);
		tornilloRegionA = new TextureRegion(spritesheet2, 0, 640, 128, 128);
		tornilloRegionWide = new TextureRegion(spritesheet2, 0, 640, 256, 128);
		cerebroRegionA = new TextureRegion(spritesheet2, 256, 640, 128, 128);
		cerebroRegionWide = new TextureRegion(spritesheet2, 256, 640, 256, 128);
		cacerolaRegionA = new TextureRegion(spritesheet3, 0, 762, 128, 128);
		cacerolaRegionWide = new TextureRegion(spritesheet3, 0, 762, 256, 128);
		momiaRegionA = new TextureRegion(spritesheet3, 256, 762, 128, 128);
		momiaRegionB = new TextureRegion(spritesheet3, 256, 762, 256, 128);
		fantasmaRegionA = new TextureRegion(spritesheet4, 0, 785, 128, 128);
		fantasmaRegionWide = new TextureRegion(spritesheet4, 0, 785, 256, 128);
		zombieRegionA = new TextureRegion(spritesheet1, 0, 661, 128, 128);
		bossRegion = new TextureRegion(spritesheet1, 128, 661, 128, 128);
		screwRegion = new TextureRegion(spritesheet2, 0, 768, 128, 128);
		cerebroRegionB = new TextureRegion(spritesheet2, 128, 768, 128, 128);
		cacerolaRegionC = new TextureRegion(spritesheet3, 0, 890, 128, 128);
		cacerolaRegionB = new TextureRegion(spritesheet3, 128, 890, 128, 128);
		fantasmaRegion = new TextureRegion(spritesheet4, 512, 785, 128, 128);
	}
	/**
	 * The stage has a fixed 800x928 virtual size stretched to the window. createWorld builds its
	 * camera matrix from this stage, so this must run first.
	 */
	private void createStage() {
		skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
		stage = new LevelExitStage(this, new StretchViewport(800f, 928f));
	}
	/**
	 * Cuts the two chica strips from spritesheet1 and places an Enemy for each zombiechica1 and
	 * zombiechica2 object.
	 */
	private void spawnChicas() {
		MapLayer objectCreation = null;
		MapObject obj = null;
		objectCreation= map.getLayers().get("crearzombies");
		MapObjects creationZombies= objectCreation.getObjects();
		TextureRegion chica = new TextureRegion(spritesheet1, 0, 206, 1024, 71); // frames zombie chica
		TextureRegion chica2 = new TextureRegion(spritesheet1, 0, 277, 1024, 128);
		chicaFrames[0] = chica;
		chicaFrames[1] = chica2;
		for (Iterator<MapObject> iterator = creationZombies.iterator(); iterator.hasNext();) {
			obj = iterator.next();
			//spawn por x e y
			if (obj.getName().equals("zombiechica1")) {
				float xpos = ((float) obj.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
				float ypos = ((float) obj.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(xpos, ypos);
				// Chica enemies use chicoFrameHits, which spawnChicos filled earlier.
				spawnZombie(world, player, contactListener, spawnPosition, false, xpos - 2.9f, xpos, "izquierda", chicaFrames, false, "chica",-1.5f, chicoFrameHits, false);
				spawnPoints.add(spawnPosition);
			}
			if (obj.getName().equals("zombiechica2")) {
				float xpos = ((float) obj.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
				float ypos = ((float) obj.getProperties().get("y") + 1.0f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(xpos, ypos);
				spawnZombie(world, player, contactListener, spawnPosition, true, xpos, xpos + 3.2f, "derecha", chicaFrames, false, "chica",1.5f, chicoFrameHits, false);
				spawnPoints.add(spawnPosition);
			}
		}	
		
	}
	/**
	 * Fixed-step integration at 1/60 s with 6 velocity and 2 position iterations. Each frame's
	 * delta is capped at 0.25 s, and at most one step runs per call, so surplus time stays in the
	 * accumulator. With a 0.05 s delta, one step uses 0.0167 and 0.0333 carries over to the next
	 * frame.
	 */
	private void stepPhysics() {
		float deltaTime = Gdx.graphics.getDeltaTime();
		physicsAccumulator += Math.min(deltaTime, 0.25f);
		if (physicsAccumulator >= 0.016666668f) {
			physicsAccumulator -= 0.016666668f;
			world.step(0.016666668f, 6, 2);
		}
	}
	/**
	 * Besides the player, this also cuts the coffin and platform regions used by later spawn
	 * steps, so it must run before spawnDocks, spawnPlatforms and spawnCoffins.
	 */
	private void createPlayer() {
		player = null;
		TextureRegion lostLifeFrame = new TextureRegion(ninjaTexture, 0, 0, 768, 64);
		TextureRegion suddenDeathFrame = new TextureRegion(ninjaTexture, 0, 64, 512, 64);
		TextureRegion climbFrameA = new TextureRegion(ninjaTexture, 0, 128, 512, 64);
		TextureRegion screenFrame = new TextureRegion(ninjaTexture, 0, 192, 256, 64);
		TextureRegion climbFrameB = new TextureRegion(ninjaTexture, 0, 576, 512, 64);
		TextureRegion normalFrame = new TextureRegion(ninjaTexture, 0, 256, 64, 64);
		playerStillRegion = new TextureRegion(ninjaTexture, 64, 256, 192, 64);
		coffinRegionA = new TextureRegion(ninjaTexture, 0, 448, 64, 64);
		coffinRegionWide = new TextureRegion(ninjaTexture, 0, 512, 64, 64);
		platformRegion = new TextureRegion(platformTexture, 160, 64, 96, 32);
		
		playerFrames = new TextureRegion[7];
		playerFrames[0] = screenFrame;
		playerFrames[1] = lostLifeFrame;
		playerFrames[2] = suddenDeathFrame;
		playerFrames[3] = climbFrameA;
		playerFrames[4] = normalFrame;
		playerFrames[6] = climbFrameB;
		// The player's starting vector is built from jumpSpeed and gravityScale, giving (0.7,
		// 1.7).
		Vector2 startTransform = new Vector2(jumpSpeed, gravityScale);
		// Needs the hud created in createWorld, so createWorld must come first.
		player = new Player(world, contactListener, stage, playerFrames, startTransform, true, hud, false, assets);
		stage.addActor(player);
	}
	/**
	 * Creates the control Hud with the saved score, loads the tiled map and its renderer, and
	 * builds the Box2D world with a downward gravity of 10 and its collision listener.
	 */
	private void createWorld() {
		hud = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelLabel, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaTexture);
		mapLoader = new TmxMapLoader();
		map = mapLoader.load(mapPath);
		mapRenderer = new OrthogonalTiledMapRenderer(map);
		// Copies the stage camera's combined matrix and scales it by pixelsPerUnit so that
		// world-unit shapes line up with the stage's pixel coordinates.
		projectionMatrix = new Matrix4(stage.getCamera().combined);
		projectionMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);
		debugRenderer = new Box2DDebugRenderer();
		// The debug renderer draws static shapes in opaque red.
		debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
		// The second argument lets idle bodies sleep.
		world = new World(new Vector2(0, -10f), true);
		contactListener = new CollisionListener();
		world.setContactListener(contactListener);
	}
	/**
	 * Cuts the two chico strips, fills chicoFrameHits, and places an Enemy for each zombiechico1
	 * and zombiechico2 object.
	 */
	private void spawnChicos() {
		MapLayer objectCreation = null;
		MapObject obj = null;
		objectCreation = map.getLayers().get("crearzombies");
		MapObjects creationZombies = objectCreation.getObjects();
		chicoFrameHits[0] = 15;
		chicoFrameHits[1] = 10;
		TextureRegion chico = new TextureRegion(spritesheet1, 0, 0, 1024, 82); // frames zombie chico
		TextureRegion chico2 = new TextureRegion(spritesheet1, 0, 82, 1024, 124);
		cerebroFrames[0] = chico;
		cerebroFrames[1] = chico2;
		for (Iterator<MapObject> iterator = creationZombies.iterator(); iterator.hasNext();) {
			obj = iterator.next();
			//spawn por x e y
			if (obj.getName().equals("zombiechico1")) {
				float xpos = ((float) obj.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
				float ypos = ((float) obj.getProperties().get("y") + 5.0f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(xpos, ypos);
				spawnZombie(world, player, contactListener, spawnPosition, false, xpos, xpos + 3.84f, "izquierda", cerebroFrames, false, "chico",1.5f, chicoFrameHits, false);
				spawnPoints.add(spawnPosition);
			}
			if (obj.getName().equals("zombiechico2")) {
				float xpos = ((float) obj.getProperties().get("x") + 16.0f) / ZombieGame.pixelsPerUnit;
				// Uses offsets 16 and 16 instead of 14 and 5.
				float ypos = ((float) obj.getProperties().get("y") + 16.0f) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(xpos, ypos);
				// Revive true, limits xpos-3.84 and xpos, negative speed.
				spawnZombie(world, player, contactListener, spawnPosition, true, xpos - 3.84f, xpos, "derecha", cerebroFrames, false,"chico",-1.5f, chicoFrameHits, false);
				spawnPoints.add(spawnPosition);
			}
		}
	}
	/**
	 * Wraps the player horizontally between 0 and 8 units and lifts anything that falls below 1.4
	 * back to 8.5 with a downward speed. Ghosts are exempt from the fall check.
	 */
	private void keepInBounds() {
		Vector2 pos;
        Vector2 vel = Vector2.Zero;
		// Falling player: a y below 1.4 is moved to 8.5 and the vertical speed set to -0.6,
		// keeping the horizontal speed.
		if(player.getBodyY() < 1.4f){
        	pos = player.getBody().getPosition();
			pos.y = 8.5f;
			player.getBody().setTransform(pos.x, pos.y, 0f);
			vel = player.getBody().getLinearVelocity();
			vel.y = -0.6f;
			player.getBody().setLinearVelocity(vel.x, vel.y);	
        }
		// Horizontal wrap: x=-0.1 becomes 8.0, and on the next frame 8.0 is not greater than 8.0,
		// so the body does not bounce back to 0.
		if(player.getBodyX()<0f){
			pos = player.getBody().getPosition();
			pos.x = 8.0f;
			player.getBody().setTransform(pos.x, pos.y, 0f);
			vel = player.getBody().getLinearVelocity();
			vel.x = player.getBody().getLinearVelocity().x;
			vel.y = player.getBody().getLinearVelocity().y;
			player.getBody().setLinearVelocity(vel.x, vel.y);	
        }
		if(player.getBodyX()>8.0f){
			pos = player.getBody().getPosition();
			pos.x = 0;
			player.getBody().setTransform(pos.x, pos.y, 0f);
			vel = player.getBody().getLinearVelocity();
			vel.x = player.getBody().getLinearVelocity().x;
			vel.y = player.getBody().getLinearVelocity().y;
			player.getBody().setLinearVelocity(vel.x, vel.y);	
        }
        for (Enemy zombie : enemies) {
        	pos = zombie.getBody().getPosition();
    		// A non-ghost enemy that falls below 1.4 is put back at 8.5 moving down at 1.5.
    		// Because of the break, only the first such enemy is handled per frame.
    		if(pos.y < 1.4f && zombie.getName().compareTo("fantasma") != 0) {
	        	pos.y = 8.5f;
			    zombie.getBody().setTransform(pos.x, pos.y, 0f);
			    vel = zombie.getBody().getLinearVelocity();
			    vel.y = -1.5f;
			    zombie.getBody().setLinearVelocity(vel.x, vel.y);	
    			break;
    		}
		}
	}
	/**
	 * Loads each sound or music file synchronously only when it is missing, which covers the bonus
	 * track that stopLevelMusic unloaded on the previous screen.
	 */
	private void loadSounds() {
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
		// Both tracks loop until they are stopped explicitly.
		levelMusic.setLooping(true);
		calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
		calabazaMusic.setLooping(true);
	}
	/**
	 * Same queued-removal pattern as removeFinishedActors, applied to ProjectileActor instances
	 * that report a hit.
	 */
	private void removeFinishedShots() {
		for (Actor actor : stage.getActors()) {
			if (actor instanceof ProjectileActor) {
				final ProjectileActor projectile = (ProjectileActor) actor;
				if (projectile.isHit()) {
					projectile.destroy();
					actor.addAction(Actions.removeActor());
				}
			}
		}
	}
	/**
	 * On each call, every coffin flagged hit is launched and marked caught. The first one that is
	 * also dead is destroyed, queued off the stage and counted. It is removed from the list after
	 * the loop, because removing from a LinkedList during for-each iteration throws
	 * ConcurrentModificationException.
	 */
	public void updateCoffins() {
		Coffin dead = null;
	    	for (Coffin cof : coffins) {
				if (!cof.hit)
					continue;
				cof.launch();
				cof.caught = true;
				if (cof.dead) {
					// Remover el cuerpo y luego todo el actor.
					cof.destroy();
					cof.addAction(Actions.removeActor());
					dead = cof;
					killCount++;
					break;
				}
			}
			// Destruir el ataud.
			if (dead != null) {
				coffins.remove(dead);
			}
	
	}
	/**
	 * Turns one revived ZombieActor per frame back into a freely moving Enemy of the same type at
	 * its current position. A zombie that is not revived, or that updateZombiesAndAdvance marked
	 * finished earlier in the same frame, is skipped and has its finished flag cleared.
	 */
	public void recreateZombies() {
		ZombieActor dead = null;
		for (ZombieActor zombie : zombies) {
			if (!zombie.revived || zombie.finished) {
				zombie.finished = false;
				continue;
			}
			// The position is read before the body is removed so the new enemy appears where the
			// old one stood.
			Vector2 position = zombie.getBody().getPosition();
			zombie.removeBody();
			zombie.remove();
			if (zombie.getName().compareTo("chica") == 0) {
				spawnType = "chica";
				enemy = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", chicaFrames, true, 0, chicoFrameHits, true, spawnType);
				enemy.setName("chica");
			}
			else if (zombie.getName().compareTo("chico") == 0) {
				spawnType = "chico";
				enemy = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", cerebroFrames, true, 1, chicoFrameHits, false, spawnType);
				enemy.setName("chico");
			}
			else if (zombie.getName().compareTo("tornillos") == 0) {
				spawnType = "tornillos";
				enemy = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", tornilloFrames, true, 1, tornilloFrameHits, false, spawnType);
				enemy.setName("tornillos");
			}
			else if (zombie.getName().compareTo("cerebro") == 0) {
				spawnType = "cerebro";
				enemy = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", cerebroFramesB, true, 1, cerebroFrameHits, false, spawnType);
				enemy.setName("cerebro");
				// Picks the brain cooldown: randomInt results 1, 2 and 3 give 150, 200 and 250,
				// and any other value keeps 150. The local variable shadows the field used by
				// spawnZombie.
				int probabilidad = enemy.randomInt(1, 3);
				 int brainPoints = 150;
				switch (probabilidad) {
				case 1:
					brainPoints =  150;
					break;
				case 2:
					brainPoints =  200;
					break;
				case 3:
					brainPoints =  250;
					break;
				}
				 enemy.setBrainCooldown(brainPoints);
			}
			else if (zombie.getName().compareTo("cacerola") == 0) {
				spawnType = "cacerola";
				enemy = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", cacerolaFrames, true, 1, cacerolaFrameHits, false, spawnType);
				enemy.setName("cacerola");
				// Same mapping for the pan cooldown: 1, 2 and 3 give 150, 200 and 250.
				int probabilidad = enemy.randomInt(1, 3);
				 int cacerolaPoints = 150;
				switch (probabilidad) {
				case 1:
					cacerolaPoints =  150;
					break;
				case 2:
					cacerolaPoints =  200;
					break;
				case 3:
					cacerolaPoints =  250;
					break;
				}
				 enemy.setPanCooldown(cacerolaPoints);
			}
			else if (zombie.getName().compareTo("momia") == 0) {
				spawnType = "momia";
				enemy = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", momiaFrames, true, 1.5f, momiaFrameHits, false, spawnType);
				enemy.setName("momia");
			}
			else if (zombie.getName().compareTo("fantasma") == 0) {
				spawnType = "fantasma";
				enemy = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", fantasmaFrames, true, 1.5f, fantasmaFrameHits, false, spawnType);
				enemy.setName("fantasma");
			}
			enemies.add(enemy);
			stage.addActor(enemy);
			dead = zombie;
			// Only one zombie is converted per frame; the list is changed after the loop to avoid
			// modifying it during iteration.
			break;
		}
		if (dead != null) {
			zombies.remove(dead);
		}
	}
    /**
     * Reads hold and press states from the control Hud and ignores all of them while the listener
     * reports the player as hurt.
     */
    public void handleInput() {

        if (!contactListener.getPlayerHurt()) {

            if (hud.isRightHeld()) {
                player.moveRight();
            }

            if (hud.isLeftHeld()) {
                player.moveLeft();
            }

            if (hud.isJumpPressed()) {
                player.jump();
            }

            // The press is cleared before shooting so that one press fires once, and no new shot
            // starts while the player is still shooting.
            if (hud.isJumpAltPressed() && !player.shooting) {
                hud.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

	@Override
	public void dispose() {
		
		// This is called by hand before every screen switch. It destroys the bodies of all tracked
		// actors, queues every stage actor for removal and disposes the stage. On Android the score
		// is also submitted through ZombieGame.services.
		super.dispose();
		// Bodies of the player, bonus actor, platform, enemies and coffins are destroyed before
		// world.dispose further down.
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
		if (bonusActor != null) {
			bonusActor.removeBody();
		}
		if (movingPlatform != null) {
			movingPlatform.removeBody();
		}
		for (Enemy zombie : enemies) {
			zombie.destroyBody();
		}
		for (Coffin cof : coffins) {
			cof.destroy();
		}
		if (overlay != null) {
			overlay.destroy();
		}
		for (Actor actor : stage.getActors()) {
			actor.addAction(Actions.removeActor());
		}
		stage.dispose();
		if (skin != null) {
			skin.dispose();
		}
		if (debugRenderer != null) {
			debugRenderer.dispose();
		}
		if (world != null) {
			world.dispose();
			world = null;
		}
		// render checks this right after checkLevelState and updateZombiesAndAdvance, so no more
		// work is done on the disposed world and stage.
		levelDone = true;
		switch (Gdx.app.getType()) {
		case Android:
			ZombieGame.services.submitScore(Hud.getScore());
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
	 * Per-frame order: input, one physics step, actor update, map drawing then stage drawing, the
	 * death check, bounds, and then the enemy cycle. respawnAsMoving, updateZombiesAndAdvance and
	 * recreateZombies run only while the player is not dying, so conversions pause during a death.
	 */
	@Override
	public void render(float deltaTime) {
		super.render(deltaTime);
		frameCount++;
        handleInput();
		stepPhysics();
		stage.act();

        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
		stage.draw();
		checkLevelState();
		// dispose sets levelDone when the screen was replaced, so the frame stops before touching
		// freed objects.
		if (levelDone)
			return;
		keepInBounds();
		if(!player.isDying()) {
			respawnAsMoving();
			updateZombiesAndAdvance();
			// updateZombiesAndAdvance may have disposed this screen to load the next level.
			if (levelDone)
				return;
			recreateZombies();
			spawnBonus();
		}
		removeFinishedActors();
		removeFinishedShots();
	}
	@Override
	public void resize(int width, int height) {
		// Only the screen size is passed to the viewport; the 800x928 world size stays as created.
		stage.getViewport().setScreenSize(width, height);
	}
	@Override
	public void resume() {
		super.resume();
	}
	@Override
	public void show() {
		super.show();
		// Routes input to the stage, keeps the back key from closing the app, and starts the
		// looping level music.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		levelMusic.play();
	}
	/**
	 * Removes at most one ZombieActor per frame, one that is pending removal and hit by a pang.
	 * Every pending one is destroyed and marked finished, a flag that recreateZombies reads later
	 * in the same frame.
	 */
	public void updateZombiesAndAdvance() {
		ZombieActor dead = null;
		for (ZombieActor zombie : zombies) {
			if (zombie.pendingRemoval) {
				zombie.destroy();
				zombie.finished = true;
				if (zombie.hitByPang) {
					zombie.removeBody();
					zombie.addAction(Actions.removeActor());
					dead = zombie;
					 break;
				}
			}
		}
		if (dead != null) {
			zombies.remove(dead);
		}
		// Final phase: once the group index is 9, the bonus actor and its music are removed and
		// coffins are spawned or updated. The level ends after more than 1500 frames since the
		// coffins appeared, or at exactly 9 coffin kills.
		if (ZombieActor.groupIndex == 9) {
			if (bonusActor != null) {
					bonusActor.removeBody();
					bonusActor.addAction(Actions.removeActor());
					bonusActor = null;
					if (calabazaMusic.isPlaying())
						calabazaMusic.stop();
			}
			spawnCoffins();
			if ((frameCount > 1500 || killCount == 9) && !finishing) {
				if (calabazaMusic.isPlaying())
					calabazaMusic.stop();
				if (levelMusic.isPlaying())
					levelMusic.stop();
					// dispose runs before the list is cleared and before setScreen, and render
					// returns right afterward because dispose sets levelDone.
					dispose();
			    if(enemies.size()>0)
			    	enemies.clear();
					game.setScreen(new LoadingScreen(game, nextLevelName));						
		}
		}
	}
	/**
	 * Converts the first disabled Enemy into a ZombieActor of the same type at its position, using
	 * that type's single, wide and third regions, and takes the Enemy out of the list after the
	 * loop. Every remaining enemy then has disabled cleared, so an enemy flagged in the same frame
	 * as another is not converted later.
	 */
	public void respawnAsMoving() {
		Enemy dead = null;
			for (Enemy enemy : enemies) {
				if (enemy.disabled) {
					Vector2 position =enemy.getBody().getPosition();
					enemy.destroyBody();
					enemy.addAction(Actions.removeActor());
					if (enemy.getName().compareTo("chica") == 0) {
						escapedZombie = new ZombieActor(world, contactListener, position, chicaRegionA, chicaRegionWide, bossRegion, assets,6f,1.5f);
						escapedZombie.setName("chica");
					}
					else if (enemy.getName().compareTo("chico") == 0) {
						escapedZombie = new ZombieActor(world, contactListener,  position, chicoRegionA, hudRegionWide,zombieRegionA, assets, 6f, 1.5f);
						escapedZombie.setName("chico");
					}
					else if (enemy.getName().compareTo("tornillos") == 0) {
						escapedZombie = new ZombieActor(world, contactListener, position, tornilloRegionA, tornilloRegionWide, screwRegion, assets, 6f, 1.5f);
						escapedZombie.setName("tornillos");
					}
					else if (enemy.getName().compareTo("cerebro") == 0) {
						escapedZombie = new ZombieActor(world, contactListener, position, cerebroRegionA, cerebroRegionWide, cerebroRegionB, assets,6f, 1.5f );
						escapedZombie.setName("cerebro");
					}
					else if (enemy.getName().compareTo("cacerola") == 0) {
						escapedZombie = new ZombieActor(world, contactListener, position, cacerolaRegionA, cacerolaRegionWide, cacerolaRegionC, assets,6f, 1.5f);
						escapedZombie.setName("cacerola");
					}
					else if (enemy.getName().compareTo("momia") == 0) {
						escapedZombie = new ZombieActor(world, contactListener, position, momiaRegionA,momiaRegionB, cacerolaRegionB, assets,6f, 1.5f);
						escapedZombie.setName("momia");
					}else if (enemy.getName().compareTo("fantasma") == 0) {
						escapedZombie = new ZombieActor(world, contactListener, position, fantasmaRegionA,fantasmaRegionWide, fantasmaRegion, assets,6f, 1.5f);
						escapedZombie.setName("fantasma");
					}
					zombies.add(escapedZombie);
					stage.addActor(escapedZombie);
					dead = enemy;
					break;
				}
			}
		if (dead != null) {
			enemies.remove(dead);
		}
		// Runs on every call, even when nothing was converted.
		for (Enemy enemy : enemies) {
			enemy.disabled = false;
		}
	
	}

}
