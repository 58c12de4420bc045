/*
 * Runs one level: it builds a Box2D world and a Scene2D stage from a Tiled map, places the player
 * and patrolling enemies at named map objects, and then each frame reads the HUD controls, steps
 * physics, draws, and moves entities through their states. A disabled Enemy is swapped for a
 * ZombieActor by releaseZombies, and a revived ZombieActor comes back as a free-moving Enemy
 * through respawnFreeZombies. Once the static ZombieActor.groupIndex reaches requiredKills, the
 * boss is removed and one coffin appears at each recorded spawn point. Finishing requiredKills
 * coffins, or passing timeLimit frames after the coffins appear, loads the next level; a player
 * who dies either restarts this screen or reaches the game-over screen. The constructor's setup
 * calls depend on one another in order, and render checks the inherited disposed flag after each
 * step that can dispose the screen.
 */
package com.elratec.halloweenzombie.screens.level3;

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
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Iterator;
import java.util.LinkedList;

/** 
The main game screen
*/
public class GameScreen extends BaseScreen {
    // Reference to the game
    ZombieGame game;

    // Bundle for translations
    I18NBundle bundle;

    // Stage for actors and actions
    public Stage stage;

    // Player actor
    public Player player;

    /**
     * Null until spawnBoss creates it, and null again after updateFreeZombies removes it; both
     * that removal block and dispose check for null before touching it.
     */
    public Boss boss = null;

    /**
     * Created in createWorld with gravity (0, -10). Enemies, coffins, the player, the boss and the
     * map shapes all get their bodies in this world, and dispose releases it only after destroying
     * those bodies.
     */
    private World physicsWorld;
    /**
     * Copy of the stage camera's combined matrix scaled by pixelsPerUnit, so Box2D world units map
     * onto the camera's pixel space; it is captured once in createWorld and is not refreshed
     * afterwards.
     */
    private Matrix4 projectionMatrix; 

    /**
     * Accumulator for stepPhysics: real time, in seconds, not yet used up by fixed 1/60 s physics
     * steps.
     */
    private float physicsElapsedTime = 0;

    // Box2DDebugRenderer
    private Box2DDebugRenderer debugRenderer;      

    /**
     * Registered on physicsWorld in createWorld and handed to every actor built here; its
     * getPlayerHurt flag blocks input in handleInput and starts the death handling in
     * checkLevelEnd.
     */
    private CollisionListener contactHandler;

	/**
	 * Scratch field that each spawn method reassigns; the same Vector2 instance is passed to the
	 * new Enemy and appended to spawnPoints.
	 */
	private Vector2 spawnPoint;

    /**
     * Stays null until coffins are first created; createCoffins uses that null to build coffins
     * only once, and afterwards the field holds the last coffin built.
     */
    private Coffin activeCoffin;

    // The different zombies actors
    private ZombieActor deadZombie;
    /**
     * Most recently created Enemy, reassigned by spawnZombie and respawnFreeZombies just before it
     * is added to zombies and to the stage.
     */
    private Enemy currentZombie;

    // All the zombies on the screen
    private LinkedList<Enemy> zombies;
    /**
     * Freed ZombieActor instances created by releaseZombies; updateFreeZombies drops finished ones
     * and respawnFreeZombies turns revived ones back into enemies.
     */
    private LinkedList<ZombieActor> monsters;

    /**
     * Gets one entry for each map object matched by the spawn methods; createCoffins places one
     * coffin on each entry, so the coffin count equals the number of enemies placed from the map.
     */
    private LinkedList<Vector2> spawnPoints;
    private LinkedList<Coffin> coffins;
    
    // UI skin
    Skin skin;

    private boolean levelDone = false; 

	/**
	 * Fetched in loadSounds and played by handleInput each time a shot is actually fired.
	 */
	private Sound shotSound;

    /**
     * The game's shared asset manager; sounds, textures and the translation bundle are all fetched
     * from it, so their lifetime is not tied to this screen.
     */
    private final AssetManager assetManager;
    
    // Array of regions for the player animations
    private TextureRegion[] hudRegions;
    /**
     * Regions for the freed form of each enemy kind, built in loadTextures and passed to
     * ZombieActor by releaseZombies: a 128x128 region, a 256x128 region from the same corner, and
     * a separate Dead region.
     */
    private TextureRegion chicoRegion, chicoWideRegion, chicoDeadRegion;
    private TextureRegion chicaRegion, chicaWideRegion, chicaDeadRegion;
    private TextureRegion tornillosRegion, tornillosWideRegion, tornillosDeadRegion;
    private TextureRegion cerebroRegion, cerebroWideRegion, cerebroDeadRegion;
    private TextureRegion cacerolaRegion, cacerolaWideRegion, cacerolaDeadRegion;
    private TextureRegion momiaRegion, momiaWideRegion, momiaDeadRegion;
    private TextureRegion fantasmaRegion, fantasmaWideRegion, fantasmaDeadRegion;
    /**
     * Cut from ninjaSheet in createPlayer, so createPlayer must have run before spawnBoss can use
     * it.
     */
    private TextureRegion bossRegion;
   
    // Array of zombies animation frames   
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    /**
     * These walk-frame arrays are filled by the spawn methods and reused by respawnFreeZombies, so
     * a respawned enemy draws the same strips as the original; the spawn methods must therefore
     * run before any respawn.
     */
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornillosFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private TextureRegion[] fantasmaFrames = new TextureRegion[2];

    // Animations params for zombies actors
    private int[] chicoParams = new int [2];
    /**
     * Per-kind integers forwarded to Enemy; each spawn method fills its own array before spawning,
     * while chica enemies reuse chicoParams.
     */
    private int[] tornillosParams = new int [2];
    private int[] cerebroParams = new int [3];
    private int[] cacerolaParams = new int [3];
    private int[] momiaParams = new int [4];
    private int[] fantasmaParams = new int [2];
    
    // Textures for zombie and player sprites
    private Texture spritesheet1Texture;
    private Texture spritesheet2Texture;
    private Texture spritesheet3Texture;
    private Texture spritesheet3bisTexture;
    private Texture spritesheet4Texture; 
    private Texture ninjaSheet;

    /**
     * Also cut from ninjaSheet inside createPlayer; createCoffins hands both regions to every
     * Coffin.
     */
    private TextureRegion coffinRegion, coffinDeadRegion;
    /**
     * On-screen controls built in createWorld; createPlayer passes them to Player and handleInput
     * polls them, so createWorld must run before both.
     */
    private Hud touchControls;

 	/**
 	 * Loaded in createWorld from tmxPath; the spawn methods read its crearzombies object layer and
 	 * loadMapLayers builds collision bodies from its other layers.
 	 */
 	private TiledMap tiledMap;
    private TmxMapLoader mapLoader;
    private OrthogonalTiledMapRenderer mapRenderer; 

    boolean finishing = false;

    /**
     * Set when the boss appears and never cleared, so at most one boss appears per screen instance
     * even after it has been removed.
     */
    private boolean bossSpawned = false;
    private com.elratec.halloweenzombie.actor.Hud levelHud;
    private MovingPlatform effect;
    Music levelMusic;
    private Music calabazaMusic;
    
    /**
     * spawnBoss fires on the first frame where elapsedFrames exceeds this, that is frame 3451,
     * provided groupIndex has not yet reached requiredKills.
     */
    private final int bossSpawnTime = 3450; // 57.5s at 60fps, frame-rate dependent
    /**
     * Checked in two places: against the static ZombieActor.groupIndex to remove the boss and
     * bring out the coffins, and against killCount to finish the level.
     */
    private final int requiredKills = 7; // Freed zombies needed before the coffins appear
    private final float initialSpeed = 6f;
    /**
     * Speed used for the chico and chica patrol spawns; the other kinds pass 1.5f directly.
     */
    private final float zombieSpeed = 1.5f;

    /**
     * Player start position in world units, not map pixels.
     */
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    /**
     * Passed to the Hud constructor in createWorld.
     */
    private final String levelTag = "35 2-4";
    private final String tmxPath = "gfx/tmx/level35/level35_2.tmx";
    private final int levelIndex = 34;
    /**
     * Level id handed to LoadingScreen when the level is completed.
     */
    private final String nextLevelId = "level35_3";
    private final String storyKey = "historialevel35";
    /**
     * Used both as the key passed to each Coffin and as the coffin's actor name.
     */
    private final String coffinKey = "ataud";
    /**
     * elapsedFrames is reset to zero when the coffins are first created, so this limit counts
     * frames from their appearance: the level ends on frame 1501 after that unless killCount
     * reaches requiredKills first.
     */
    private final int timeLimit = 1500; // 25s at 60fps

    /**
     * Incremented once per render call; read by spawnBoss and by the end check, and reset by
     * createCoffins.
     */
    private int elapsedFrames = 0;
    /**
     * Incremented once for each coffin that updateCoffins removes.
     */
    private int killCount = 0;
    /**
     * Scratch name reused by respawnFreeZombies for the Enemy it creates.
     */
    private String spawnType = "";
    /**
     * Cooldown values read inside spawnZombie by setBrainCooldown and setPanCooldown; the spawn
     * methods set them just before each call, so a value applies to the next cerebro or cacerola
     * spawned.
     */
    private int brainPoints = 0;
    private int panPoints = 0;

    /** 
    * Creates the level screen
    * @param game
    */
    public GameScreen(ZombieGame game) {

        super(game);
        this.game = game;

        // Taken before the setup calls below, because every loader among them reads from it.
        this.assetManager = game.getAssets();

        // Continuous rendering keeps render running every frame, which the frame counters and
        // physics stepping rely on.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        zombies = new LinkedList<Enemy>();
        monsters = new LinkedList<ZombieActor>();
        coffins = new LinkedList<Coffin>();
        
        spawnPoints = new LinkedList<Vector2>();

		// groupIndex is static and would otherwise carry its count over from a previous screen,
		// including the restart that checkLevelEnd makes after a lost life.
		ZombieActor.groupIndex = 0;
		activeCoffin = null;

        // Level preparation
		loadSounds();
        // Setup order: loadTextures needs the sound-independent assets already loaded; createStage
        // must come before createWorld because Hud and the projection matrix read the stage;
        // createWorld must precede createPlayer, which needs the world, contactHandler and
        // touchControls; spawnAllEntities needs tiledMap, the player and the textures;
        // loadMapLayers adds the map's collision bodies last.
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        spawnAllEntities();
        loadMapLayers();

    }

    // Removes completed actor animations
    private void removeExpiredEffects() {
        // Removal goes through Actions.removeActor, which takes effect on the next stage.act, so
        // the actor array is not changed while this loop iterates over it.
        Array<Actor> actors = stage.getActors();
        for (Actor actor : actors) {
            if (actor instanceof ProjectileActor) {
                if (((ProjectileActor) actor).isHit()) {
                    ((ProjectileActor) actor).destroy();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Updates touched coffins and removes the first one whose disappearance animation has finished.
     */
	public void updateCoffins() {

        Coffin finishedCoffin = null;
        for (Coffin coffin : coffins) {
            // Each touched coffin is launched and marked caught on every call until its own dead
            // flag comes up.
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    finishedCoffin = coffin;
                    // Each removed coffin adds one to killCount; updateFreeZombies ends the level
                    // once this equals requiredKills.
                    killCount++;
                    // Only the first finished coffin is handled per call; it is removed from the
                    // list after the loop, because removing from a LinkedList inside its for-each
                    // throws ConcurrentModificationException.
                    break;
                }
            }
        }
        if (finishedCoffin != null) {
            coffins.remove(finishedCoffin);
        }
    }

    // Updates all the free zombies
    public void updateFreeZombies() {

        ZombieActor finishedMonster = null;
        for (ZombieActor monster : monsters) {
            // Monsters marked pendingRemoval are destroyed and flagged finished on every frame,
            // but only those also hitByPang lose their body and actor, at most one per call, with
            // the list removal done after the loop.
            if (monster.pendingRemoval) {
                monster.destroy();
                // Setting finished here, before respawnFreeZombies runs in the same frame, keeps a
                // pendingRemoval monster from being respawned; respawnFreeZombies then clears the
                // flag, and this loop sets it again on the next frame.
                monster.finished = true;
                if (monster.hitByPang) {
                    monster.removeBody();
                    monster.addAction(Actions.removeActor());
                    finishedMonster = monster;
                    break;
                }
            }
        }
        
        if (finishedMonster != null) {
            monsters.remove(finishedMonster);
        }

        // Controls if the screen must be done
        if (ZombieActor.groupIndex == requiredKills) {

            // Remove the boss once the required kills are met
            if (boss != null) {
                // Once the static counter reaches requiredKills the boss body and actor go;
                // nulling boss makes this block, spawnBoss's stage check and dispose skip it on
                // later frames.
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if (calabazaMusic.isPlaying()) calabazaMusic.stop();
            }

            // Create coffins at the start points
            createCoffins();            

            // End the level after the time limit or when all the coffins are collected
            if ((elapsedFrames > timeLimit) || (killCount == requiredKills)) {
                // This check runs on every frame after the threshold. For example, if coffins
                // appeared on frame 2000, the level ends on frame 3501 unless the seventh coffin
                // finishes sooner; then both tracks stop, the screen is disposed, and nextLevelId
                // is loaded.
                if (!finishing) {
                    if (calabazaMusic.isPlaying()) calabazaMusic.stop();
					if (levelMusic.isPlaying()) levelMusic.stop();
                    // dispose destroys the remaining bodies and the stage before the switch, and
                    // render returns on its next disposed check so nothing uses them afterwards.
                    dispose();
                    if (zombies.size()>0) zombies.clear();
                    game.setScreen(new LoadingScreen(game, nextLevelId));
                }
            }
        }        
    }

    // Create collectible coffins at all start points
    private void createCoffins() {
        // The null check makes creation happen only on the first call; later calls just forward to
        // updateCoffins. A map with seven matched spawn objects yields seven coffins; with an
        // empty spawnPoints list none is built, activeCoffin stays null, and elapsedFrames is
        // reset on every call.
        if(activeCoffin == null) {
            elapsedFrames = 0;
            for (Vector2 point : spawnPoints) {
                activeCoffin = new Coffin(coffinKey, physicsWorld, point, coffinRegion, coffinDeadRegion, assetManager);
                activeCoffin.setName(coffinKey);
                coffins.add(activeCoffin);
                stage.addActor(activeCoffin);
            }
        }
        // Because updateFreeZombies calls this every frame after the threshold, coffin updates run
        // once per frame from here.
        updateCoffins();
    }

    // Spawn all the zombies in the level
    private void spawnAllEntities() {
        // Order matters for shared state: spawnChicos fills chicoParams before spawnChicas reuses
        // it, and spawnPoints, and therefore the coffins, follow this order. Each method scans the
        // whole crearzombies layer and ignores objects with other names.
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnBrains();
        spawnCacerolas();
        spawnMummies();
        spawnGhosts();
    }

    // Spawn the zombies
	private void spawnChicos () {
		// Shared spawn values
        chicoParams[0] = 15; 	// number of columns
        chicoParams[1] = 10;	// speedRate
       
		// Frame rects
		TextureRegion chico1Frame = new TextureRegion(spritesheet1Texture, 0, 0, 1024, 82);
		// Both frames are full 1024-pixel-wide strips stacked vertically on the sheet; the second
		// starts at y 82, where the 82-pixel-high first strip ends.
		TextureRegion chico2Frame = new TextureRegion(spritesheet1Texture, 0, 82, 1024, 124);

		// Frame insertion
		chicoFrames[0] = chico1Frame;
		chicoFrames[1] = chico2Frame;

		// getLayers().get returns null when the map has no layer of that name, so a map without
		// crearzombies fails here with a NullPointerException.
		for (MapObject tileObject : tiledMap.getLayers().get("crearzombies").getObjects()) {

			if (tileObject.getName().equals("zombiechico1")) {
            	// Tiled stores object x and y in map pixels as Float, which this cast requires;
            	// the offset is added before dividing by pixelsPerUnit, so a map x of 100 becomes
            	// 114 / pixelsPerUnit world units.
            	float x = (Float) tileObject.getProperties().get("x");
            	x = (x + 14.0f) / ZombieGame.pixelsPerUnit;
            	float y = (Float) tileObject.getProperties().get("y");
            	y = (y + 5.0f) / ZombieGame.pixelsPerUnit;

				// zombiechico1 patrols from its spawn x to 4.48 units to its right, while
				// zombiechico2 instead patrols from the fixed x 7.36 to its own spawn x.
				float range = 4.48f;
				spawnPoint = new Vector2(x, y);
				spawnZombie(physicsWorld, player, contactHandler, spawnPoint, false, x, x + range, "izquierda", chicoFrames, false, "chico", zombieSpeed, chicoParams, false);
				spawnPoints.add(spawnPoint); 
			}

			if (tileObject.getName().equals("zombiechico2")) {
            	float x = (Float) tileObject.getProperties().get("x");
            	x = (x + 16.0f) / ZombieGame.pixelsPerUnit;
            	float y = (Float) tileObject.getProperties().get("y");
            	y = (y + 16.0f) / ZombieGame.pixelsPerUnit;

            	float startX = 7.36f;
				spawnPoint = new Vector2(x, y);
				spawnZombie(physicsWorld, player, contactHandler, spawnPoint, true, startX, x, "derecha", chicoFrames, false, "chico", zombieSpeed, chicoParams, false);
				spawnPoints.add(spawnPoint); 
			}
		}
    } 

	/**
	 * Builds one patrol Enemy, applies the stored cooldown if the name is cerebro or cacerola, and
	 * registers it; being in zombies is what lets releaseZombies, keepPlayerInBounds and dispose
	 * reach it.
	 */
	private void spawnZombie (World contactWorld, Player player, CollisionListener contactListener, Vector2 spawnPoint, boolean facingLeft, float startX, float endX,
        String movementType, TextureRegion[] walkFrames, boolean shooting, String zombieName, float zombieSpeed, int[] zombieParams, boolean flying) {
		currentZombie = new Enemy(assetManager, stage, contactWorld, player, contactListener, spawnPoint, startX, endX, movementType, walkFrames, shooting, zombieSpeed, zombieParams, flying, zombieName);
		currentZombie.setName(zombieName);
    
        // brainPoints and panPoints persist between calls, so a caller must set them immediately
        // before spawning a cerebro or cacerola, as spawnBrains and spawnCacerolas do.
        if (zombieName.equals("cerebro")) currentZombie.setBrainCooldown(brainPoints);
    	if (zombieName.equals("cacerola")) currentZombie.setPanCooldown(panPoints);
    			
		zombies.add(currentZombie);
		stage.addActor(currentZombie);
	}    

	private void spawnChicas() {
        // Frame rects
        TextureRegion chica1Frame = new TextureRegion(spritesheet1Texture, 0, 206, 1024, 71);
        TextureRegion chica2Frame = new TextureRegion(spritesheet1Texture, 0, 277, 1024, 128);

          // Frame insertion
        chicaFrames[0] = chica1Frame;
        chicaFrames[1] = chica2Frame;

        for (MapObject tileObject : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (tileObject.getName().equals("zombiechica1")) {
                float x = (Float) tileObject.getProperties().get("x");
                x = (x + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (Float) tileObject.getProperties().get("y");
                y = (y + 5.0f) / ZombieGame.pixelsPerUnit;

                // zombiechica1 patrols from 4.4 units left of its spawn x up to that x;
                // zombiechica2 below uses 3.8 units.
                float len = 4.4f;
                float maxX = x;
                float minX = x - len;
                spawnPoint = new Vector2(x,y);
                // chica spawns pass chicoParams and flying true; chicoParams is filled by
                // spawnChicos, which spawnAllEntities calls first.
                spawnZombie(physicsWorld, player, contactHandler, spawnPoint, false, minX, maxX, "izquierda", chicaFrames, false, "chica", zombieSpeed, chicoParams, true);
                spawnPoints.add(spawnPoint);
            }

            if (tileObject.getName().equals("zombiechica2")) {
                float x = (Float) tileObject.getProperties().get("x");
                x = (x + 16.0f) / ZombieGame.pixelsPerUnit;
                float y = (Float) tileObject.getProperties().get("y");
                y = (y + 1.0f) / ZombieGame.pixelsPerUnit;

                float len = 3.8f;
                float startX = x - len;
                spawnPoint = new Vector2(x, y);
                spawnZombie(physicsWorld, player, contactHandler, spawnPoint, true, startX, x, "derecha", chicaFrames, false, "chica", zombieSpeed, chicoParams, true);
                spawnPoints.add(spawnPoint);
            }
        }
    }

	private void spawnCacerolas() {
        // Shared spawn values
        cacerolaParams[0] = 6;  // number of columns
        cacerolaParams[1] = 14; // speedRate1 (idle)
        cacerolaParams[2] = 8;  // speedRate1 (attack)

        // Frame rects
        TextureRegion cacerola1Frame = new TextureRegion(spritesheet3Texture, 0, 0, 1024, 171);
        TextureRegion cacerola2Frame = new TextureRegion(spritesheet3Texture, 0, 171, 1024, 73);
        TextureRegion cacerola3Frame = new TextureRegion(spritesheet3Texture, 0, 244, 1024, 128);
        TextureRegion cacerola4Frame = new TextureRegion(spritesheet3Texture, 512, 762, 178, 128);
        TextureRegion cacerola5Frame = new TextureRegion(spritesheet3Texture, 690, 762, 114, 128);

        // Frame insertion
        cacerolaFrames[0] = cacerola1Frame;
        cacerolaFrames[1] = cacerola2Frame;
        cacerolaFrames[2] = cacerola3Frame;
        cacerolaFrames[3] = cacerola4Frame;
        cacerolaFrames[4] = cacerola5Frame;

        for (MapObject tileObject : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (tileObject.getName().equals("zombiecacerola1")) {
                float x = (Float) tileObject.getProperties().get("x");
                x = (x + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (Float) tileObject.getProperties().get("y");
                y = (y + 6.0f) / ZombieGame.pixelsPerUnit;

                // Both cacerola spawns pass 0 and 0 as patrol bounds; they differ only in the
                // facing flag and in the pan cooldown, 150 for the first and 250 for the second.
                float minX = 0, maxX = 0;
                spawnPoint = new Vector2(x, y);
                panPoints = 150;
                spawnZombie(physicsWorld, player, contactHandler, spawnPoint, true, minX, maxX, "izquierda", cacerolaFrames, false, "cacerola", zombieSpeed, cacerolaParams, false);
                spawnPoints.add(spawnPoint);
            }

            if (tileObject.getName().equals("zombiecacerola2")) {
                float x = (Float) tileObject.getProperties().get("x");
                x = (x + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (Float) tileObject.getProperties().get("y");
                y = (y + 6.0f) / ZombieGame.pixelsPerUnit;

                float minX = 0, maxX = 0;
                spawnPoint = new Vector2(x, y);
                panPoints = 250;
                spawnZombie(physicsWorld, player, contactHandler, spawnPoint, false, minX, maxX, "izquierda", cacerolaFrames, false, "cacerola", zombieSpeed, cacerolaParams, false);
                spawnPoints.add(spawnPoint);
            }
        }
    }

	private void spawnMummies() {
        // Shared spawn values
        momiaParams[0] = 6;  // number of columns
        momiaParams[1] = 14; // speedRate1 (idle)
        momiaParams[2] = 8;  // speedRate1 (attack)
        momiaParams[3] = 8;  // speedRate1 (attack)

        // Frame rects
        TextureRegion momiaAttackFrame = new TextureRegion(spritesheet3Texture, 0, 372, 1024, 171);
        TextureRegion momia1Frame = new TextureRegion(spritesheet3Texture, 0, 543, 1024, 73);
        TextureRegion momia2Frame = new TextureRegion(spritesheet3bisTexture, 0, 0, 1024, 128);
        TextureRegion momia3Frame = new TextureRegion(spritesheet3Texture, 0, 616, 1024, 128);

        // Frame insertion
        momiaFrames[0] = momiaAttackFrame;
        momiaFrames[1] = momia1Frame;
        momiaFrames[2] = momia2Frame;
        momiaFrames[3] = momia3Frame;

        for (MapObject tileObject : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (tileObject.getName().equals("zombiemomia1")) {
                float x = (Float) tileObject.getProperties().get("x");
                x = (x + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (Float) tileObject.getProperties().get("y");
                y = (y + 6.0f) / ZombieGame.pixelsPerUnit;

                // zombiemomia1 patrols from its spawn x to 3.84 units to the right, while
                // zombiemomia2 passes zero bounds.
                float moveRange = 3.84f;
                float maxX = x + moveRange;
                float minX = x;
                spawnPoint = new Vector2(x, y);
                spawnZombie(physicsWorld, player, contactHandler, spawnPoint, true, minX, maxX, "izquierda", momiaFrames, false, "momia", 1.5f, momiaParams, false);
                spawnPoints.add(spawnPoint);
            }

            if (tileObject.getName().equals("zombiemomia2")) {
                float x = (Float) tileObject.getProperties().get("x");
                x = (x + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (Float) tileObject.getProperties().get("y");
                y = (y + 6.0f) / ZombieGame.pixelsPerUnit;

                float maxX = 0, minX = 0;
                spawnPoint = new Vector2(x, y);
                spawnZombie(physicsWorld, player, contactHandler, spawnPoint, true, minX, maxX, "izquierda", momiaFrames, false, "momia", 1.5f, momiaParams, false);
                spawnPoints.add(spawnPoint);
            }
        }
    }

	private void spawnTornillos() {
        // Shared spawn values
        tornillosParams[0] = 6;  // number of columns
        tornillosParams[1] = 12; // speedRate1 (idle)

        // Frame rects
        TextureRegion tornillos1Frame = new TextureRegion(spritesheet2Texture, 0, 0, 1024, 171);
        TextureRegion tornillos2Frame = new TextureRegion(spritesheet2Texture, 0, 171, 1024, 85);

        // Frame insertion
        tornillosFrames[0] = tornillos1Frame;
        tornillosFrames[1] = tornillos2Frame;

        for (MapObject tileObject : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (tileObject.getName().equals("zombietornillos1")) {
                float x = (Float) tileObject.getProperties().get("x");
                x = (x + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (Float) tileObject.getProperties().get("y");
                y = (y + 5.0f) / ZombieGame.pixelsPerUnit;

                // Both tornillos spawns pass zero patrol bounds and face the same way; they differ
                // only in the pixel offsets applied to their map coordinates.
                float minX = 0, maxX = 0;
                spawnPoint = new Vector2(x, y);
                spawnZombie(physicsWorld, player, contactHandler, spawnPoint, false, minX, maxX, "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosParams, false);
                spawnPoints.add(spawnPoint);
            }

            if (tileObject.getName().equals("zombietornillos2")) {
                float x = (Float) tileObject.getProperties().get("x");
                x = (x + 16.0f) / ZombieGame.pixelsPerUnit;
                float y = (Float) tileObject.getProperties().get("y");
                y = (y + 1.0f) / ZombieGame.pixelsPerUnit;

                float minX = 0, maxX = 0;
                spawnPoint = new Vector2(x, y);
                spawnZombie(physicsWorld, player, contactHandler, spawnPoint, false, minX, maxX, "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosParams, false);
                spawnPoints.add(spawnPoint);
            }
        }
    }

	private void spawnGhosts() {
        // Shared spawn values
        fantasmaParams[0] = 7; // number of columns
        fantasmaParams[1] = 7; // speedRate1

        // Frame rects
        TextureRegion fantasma1Frame = new TextureRegion(spritesheet4Texture, 0, 0, 1024, 182);
        TextureRegion fantasma2Frame = new TextureRegion(spritesheet4Texture, 0, 182, 1024, 188);

        // Frame insertion
        fantasmaFrames[0] = fantasma1Frame;
        fantasmaFrames[1] = fantasma2Frame;

        for (MapObject tileObject : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (tileObject.getName().equals("zombiefantasma1")) {
                float x = (Float) tileObject.getProperties().get("x");
                x = (x + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (Float) tileObject.getProperties().get("y");
                y = (y + 5.0f) / ZombieGame.pixelsPerUnit;

                // zombiefantasma1 passes its spawn x as the start bound and 7.0 as the end bound,
                // in movimientocircular mode; zombiefantasma2 patrols from 0.7 to its spawn x in
                // derecha mode.
                float maxY = 7.0f;
                float minY = x;
                spawnPoint = new Vector2(x, y);
                spawnZombie(physicsWorld, player, contactHandler, spawnPoint, false, minY, maxY, "movimientocircular", fantasmaFrames, false, "fantasma", 1.5f, fantasmaParams, false);
                spawnPoints.add(spawnPoint);
            }

            if (tileObject.getName().equals("zombiefantasma2")) {
                float x = (Float) tileObject.getProperties().get("x");
                x = (x + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (Float) tileObject.getProperties().get("y");
                y = (y + 5.0f) / ZombieGame.pixelsPerUnit;

                float minX = .7f;
                spawnPoint = new Vector2(x, y);
                spawnZombie(physicsWorld, player, contactHandler, spawnPoint, false, minX, x, "derecha", fantasmaFrames, false, "fantasma", 1.5f, fantasmaParams, false);
                spawnPoints.add(spawnPoint);
            }
        }
    }

	private void spawnBrains() {
        // Shared spawn values
        cerebroParams[0] = 6;  // number of columns
        cerebroParams[1] = 12; // speedRate1 (idle)
        cerebroParams[2] = 8;  // speedRate1 (attack)

        // Frame rects
        TextureRegion cerebroAttackFrame = new TextureRegion(spritesheet2Texture, 0, 256, 1024, 171);
        TextureRegion cerebro1Frame = new TextureRegion(spritesheet2Texture, 0, 427, 1024, 85);
        TextureRegion cerebro2Frame = new TextureRegion(spritesheet2Texture, 0, 512, 1024, 128);
        TextureRegion cerebro3Frame = new TextureRegion(spritesheet2Texture, 512, 640, 150, 128);
        TextureRegion cerebro4Frame = new TextureRegion(spritesheet2Texture, 672, 640, 114, 128);

        // Frame insertion
        cerebroFrames[0] = cerebroAttackFrame;
        cerebroFrames[1] = cerebro1Frame;
        cerebroFrames[2] = cerebro2Frame;
        cerebroFrames[3] = cerebro3Frame;
        cerebroFrames[4] = cerebro4Frame;

        for (MapObject tileObject : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (tileObject.getName().equals("zombiecerebro1")) {
                float x = (Float) tileObject.getProperties().get("x");
                x = (x + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (Float) tileObject.getProperties().get("y");
                y = (y + 6.0f) / ZombieGame.pixelsPerUnit;

                // zombiecerebro1 patrols from its spawn x to 2.4 units to the right,
                // zombiecerebro2 from the fixed x 7.36 to its spawn x, and both get a brain
                // cooldown of 250.
                float moveRange = 2.4f;
                float maxX = x + moveRange;
                float minX = x;

                spawnPoint = new Vector2(x, y);
                brainPoints = 250;
                spawnZombie(physicsWorld, player, contactHandler, spawnPoint, false, minX, maxX, "izquierda", cerebroFrames, false, "cerebro", 1.5f, cerebroParams, false);
                spawnPoints.add(spawnPoint);
            }

            if (tileObject.getName().equals("zombiecerebro2")) {
                float x = (Float) tileObject.getProperties().get("x");
                x = (x + 16.0f) / ZombieGame.pixelsPerUnit;
                float y = (Float) tileObject.getProperties().get("y");
                y = (y + 6.0f) / ZombieGame.pixelsPerUnit;

                float maxX = x;
                float minX = 7.36f;

                spawnPoint = new Vector2(x, y);
                brainPoints = 250;
                spawnZombie(physicsWorld, player, contactHandler, spawnPoint, true, minX, maxX, "derecha", cerebroFrames, false, "cerebro", 1.5f, cerebroParams, false);
                spawnPoints.add(spawnPoint);
            }
        }
    }
   
    // Configure the diverse sound effects
    private void loadSounds() {
        // Each asset is queued only when missing, and finishLoading blocks until it is ready, so
        // after a successful load the get calls below find it. pang.ogg is only ensured here and
        // not fetched by this screen. stopMusic unloads calabaza.ogg, so the next GameScreen loads
        // it again here.
        if (!assetManager.isLoaded("sounds/sfx/shot.ogg")) {
            assetManager.load("sounds/sfx/shot.ogg", Sound.class);
            assetManager.finishLoading();
        }        

        if (!assetManager.isLoaded("sounds/sfx/pang.ogg")) {
            assetManager.load("sounds/sfx/pang.ogg", Sound.class);
            assetManager.finishLoading();
        }        

        if (!assetManager.isLoaded("sounds/music/level.ogg")) {
            assetManager.load("sounds/music/level.ogg", Music.class);
            assetManager.finishLoading();
        }
        
        if (!assetManager.isLoaded("sounds/music/calabaza.ogg")) {
            assetManager.load("sounds/music/calabaza.ogg", Music.class);
            assetManager.finishLoading();
        }

        shotSound = assetManager.get("sounds/sfx/shot.ogg", Sound.class);

        levelMusic = assetManager.get("sounds/music/level.ogg", Music.class);
        // Both tracks loop until stopped explicitly, by updateFreeZombies, checkLevelEnd or
        // stopMusic.
        levelMusic.setLooping(true);
        
        calabazaMusic = assetManager.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
        
    }

   // Spawn the boss actor once the time is met, while the required kills are not yet reached
   private void spawnBoss() {
       // All three conditions must hold: no boss yet on this screen, more than bossSpawnTime
       // frames counted, and groupIndex not at requiredKills. The coffin reset of elapsedFrames
       // happens only once that last condition already fails, so it cannot bring the boss back.
       if (!bossSpawned && (elapsedFrames > bossSpawnTime) && (ZombieActor.groupIndex != requiredKills)) {
           // Identity lookup in the stage's actor array; a null boss matches no actor.
           if (!stage.getActors().contains(boss, true)) {
               // Spawn point one tenth of the map width from the left edge, at height 7.8 world
               // units.
               Vector2 spawnPoint = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
               boss = new Boss(physicsWorld, contactHandler, spawnPoint, bossRegion, assetManager, player);
               stage.addActor(boss);
               bossSpawned = true;
               calabazaMusic.play();
           }
       }
   }

    // Create the physics bodies from the tile map layers
    private void loadMapLayers() {

        // Cargamos las figuras de fisicas
        MapPhysics.initShapes();

        // Creamos colisiones para las capas del mapa
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false); 
        // Each call builds bodies from the map layer named by the tag, passing the tag again as
        // the second argument; only stopsTag passes true as the last flag. MapPhysics.initShapes
        // must precede all these calls and disposeShapes must follow them.
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false); 
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false); 
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true); 
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false); 
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false); 
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false); 
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false); 

        // Poligono de exterior
        MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false); 

        // Eliminamos las formas de las fisicas
        MapPhysics.disposeShapes();

    }

	private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // Fixed virtual size of 800 by 928 units, stretched to whatever window size is set; the
        // ExitKeyStage also receives this screen.
        stage = new ExitKeyStage(this, new StretchViewport(800.0f, 928.0f));  
    } 

	private void stepPhysics() {
        float dt = Gdx.graphics.getDeltaTime();

        final float timeStep = 1.0f / 60.0f; // 60 steps/s
        // dt is capped at 0.25 s, so one long stall adds at most that much to the accumulator.
        physicsElapsedTime += Math.min(dt, 0.25f);
        // At most one fixed step per frame: at 60 fps each frame steps once, but at 30 fps (dt
        // 0.0333) each frame still advances only 1/60 s, so physics runs at half speed and the
        // accumulator grows by about 1/60 each frame.
        if (physicsElapsedTime >= timeStep) { 
            physicsElapsedTime -= timeStep; 
            // Box2D step with 6 velocity iterations and 2 position iterations.
            physicsWorld.step(timeStep, 6, 2); 
        }
    }

	private void createPlayer() {

        player = null;

        // Every region is cut from the single ninjaSheet texture in 64-pixel-high rows; the boss
        // and coffin regions come from the same sheet.
        TextureRegion playerAttack2 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion playerRun = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion playerJump = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion playerAttack1 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion playerIdle = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion playerDead = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinDeadRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

        // Seven slots are allocated but slot 5 is never assigned and stays null; Player receives
        // the array as it is.
        hudRegions = new TextureRegion[7];
        hudRegions[0] = playerAttack1;
        hudRegions[1] = playerAttack2;
        hudRegions[2] = playerRun;
        hudRegions[3] = playerJump;
        hudRegions[4] = playerDead;
        hudRegions[6] = playerIdle;

        final Vector2 playerSpawnPoint = new Vector2(playerStartX, playerStartY);      
        // The player needs physicsWorld, contactHandler, stage and touchControls, which is why
        // createStage and createWorld run before this in the constructor.
        player = new Player(physicsWorld, contactHandler, stage, hudRegions, playerSpawnPoint, true, touchControls, false, assetManager);
        stage.addActor(player);
    }

	// Load the textures for zombies and players
	private void loadTextures() {
    	// AssetManager.get does not load anything and throws if the asset is not already loaded,
    	// so these sheets and the bundle must have been loaded before this screen is built.
    	spritesheet1Texture = assetManager.get("gfx/zombisprite/spritesheet.png", Texture.class);
    	spritesheet2Texture = assetManager.get("gfx/zombisprite/spritesheet2.png", Texture.class);
    	spritesheet3Texture = assetManager.get("gfx/zombisprite/spritesheet3.png", Texture.class);
    	spritesheet3bisTexture = assetManager.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
    	spritesheet4Texture = assetManager.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet = assetManager.get("gfx/ninja/spritesheet.png", Texture.class);

        spritesheet1Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet2Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet4Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3bisTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        bundle = assetManager.get("location/bundle", I18NBundle.class);

    	// Each normal and wide pair starts at the same corner; the wide region is just twice as
    	// wide, 256 pixels instead of 128.
    	chicaRegion = new TextureRegion(spritesheet1Texture, 0, 533, 128, 128);
    	chicaWideRegion = new TextureRegion(spritesheet1Texture, 0, 533, 256, 128);

    	chicoRegion = new TextureRegion(spritesheet1Texture, 0, 405, 128, 128);
    	chicoWideRegion = new TextureRegion(spritesheet1Texture, 0, 405, 256, 128);

    	tornillosRegion = new TextureRegion(spritesheet2Texture, 0, 640, 128, 128);
    	tornillosWideRegion = new TextureRegion(spritesheet2Texture, 0, 640, 256, 128);

    	cerebroRegion = new TextureRegion(spritesheet2Texture, 256, 640, 128, 128);
    	cerebroWideRegion = new TextureRegion(spritesheet2Texture, 256, 640, 256, 128);

	    cacerolaRegion = new TextureRegion(spritesheet3Texture, 0, 762, 128, 128);
	    cacerolaWideRegion = new TextureRegion(spritesheet3Texture, 0, 762, 256, 128);

	    momiaRegion = new TextureRegion(spritesheet3Texture, 256, 762, 128, 128);
	    momiaWideRegion = new TextureRegion(spritesheet3Texture, 256, 762, 256, 128);

	    fantasmaRegion = new TextureRegion(spritesheet4Texture, 0, 785, 128, 128);
	    fantasmaWideRegion = new TextureRegion(spritesheet4Texture, 0, 785, 256, 128);


        // Final regions
        chicoDeadRegion = new TextureRegion(spritesheet1Texture, 0, 661, 128, 128);
        chicaDeadRegion = new TextureRegion(spritesheet1Texture, 128, 661, 128, 128);
        tornillosDeadRegion = new TextureRegion(spritesheet2Texture, 0, 768, 128, 128);
        cerebroDeadRegion = new TextureRegion(spritesheet2Texture, 128, 768, 128, 128);
        cacerolaDeadRegion = new TextureRegion(spritesheet3Texture, 0, 890, 128, 128);
        momiaDeadRegion = new TextureRegion(spritesheet3Texture, 128, 890, 128, 128);
        fantasmaDeadRegion = new TextureRegion(spritesheet4Texture, 512, 785, 128, 128);
    }

    // Recreate the zombies that have been freed
    public void respawnFreeZombies() {

        // Every respawned monster is remembered here for removal after the loop.
        LinkedList<ZombieActor> respawned = new LinkedList<ZombieActor>();

        // Respawned monsters are collected and removed after the loop, since removing from
        // monsters inside this for-each would throw ConcurrentModificationException.
        for (ZombieActor monster : monsters) {

            // Only revived monsters not flagged finished respawn; updateFreeZombies flags
            // pendingRemoval monsters as finished earlier in the same frame, which keeps them out
            // of this branch.
            if (monster.revived && !monster.finished) {

                // Get the final position of the monster
                Vector2 freePosition = monster.getBody().getPosition();

                // Destroy the monster actor and sprite
                monster.removeBody();
                monster.remove();

                // Respawning zombies take the same properties as old ones

                final int patXMin = 0;
                final int patXMax = 0;

                // Every respawned Enemy uses movimientolibre mode, shooting true and zero patrol
                // bounds; speed is 0 for chica, 1.0 for chico, tornillos, cerebro and cacerola,
                // and 1.5 for momia and fantasma.
                if (monster.getName().compareTo("chica") == 0) {

                    spawnType = "chica";
                    currentZombie = new Enemy(assetManager, stage, physicsWorld, player, contactHandler, freePosition, 0.0f, 0.0f, "movimientolibre", chicaFrames, true, 0.0f, chicoParams, true, spawnType);
                    currentZombie.setName("chica");

                } else if (monster.getName().compareTo("chico") == 0) {

                    spawnType = "chico";
                    currentZombie = new Enemy(assetManager, stage, physicsWorld, player, contactHandler, freePosition, patXMin, patXMax, "movimientolibre", chicoFrames, true, 1.0f, chicoParams, false, spawnType);
                    currentZombie.setName("chico");

                } else if (monster.getName().compareTo("tornillos") == 0) {

                    spawnType = "tornillos";
                    currentZombie = new Enemy(assetManager, stage, physicsWorld, player, contactHandler, freePosition, patXMin, patXMax, "movimientolibre", tornillosFrames, true, 1.0f, tornillosParams, false, spawnType);
                    currentZombie.setName("tornillos");

                } else if (monster.getName().compareTo("cerebro") == 0) {

                    spawnType = "cerebro";
                    currentZombie = new Enemy(assetManager, stage, physicsWorld, player, contactHandler, freePosition, patXMin, patXMax, "movimientolibre", cerebroFrames, true, 1.0f, cerebroParams, false, spawnType);
					currentZombie.setName("cerebro");

					// A random roll picks the cooldown: 1 gives 150, 2 gives 200, 3 gives 250, and
					// any other value falls back to 150.
					int intProb = currentZombie.randomInt(1, 3);

					int coolDown;
					switch (intProb) {

					    case 1: coolDown = 150; break;

					    case 2: coolDown = 200; break;

					    case 3:	coolDown = 250; break;

					    default: coolDown = 150; break;
					}

					currentZombie.setBrainCooldown(coolDown);

                } else if (monster.getName().compareTo("cacerola") == 0) {

                    spawnType = "cacerola";
                    currentZombie = new Enemy(assetManager, stage, physicsWorld, player, contactHandler, freePosition, patXMin, patXMax, "movimientolibre", cacerolaFrames, true, 1.0f, cacerolaParams, false, spawnType);
					currentZombie.setName("cacerola");
					int intProb = currentZombie.randomInt(1, 3);

					int coolDown;
					switch (intProb) {
					
					    case 1: coolDown = 150; break;

					    case 2: coolDown = 200; break;

                        case 3:	coolDown = 250; break;

					    default: coolDown = 150; break;
					}

					currentZombie.setPanCooldown(coolDown);

                } else if (monster.getName().compareTo("momia") == 0) {

                    spawnType = "momia";
                    currentZombie = new Enemy(assetManager, stage, physicsWorld, player, contactHandler, freePosition, patXMin, patXMax, "movimientolibre", momiaFrames, true, 1.5f, momiaParams, false, spawnType);
					currentZombie.setName("momia");

                } else if (monster.getName().compareTo("fantasma") == 0) {
					
                    spawnType = "fantasma";
                    currentZombie = new Enemy(assetManager, stage, physicsWorld, player, contactHandler, freePosition, 0.0f, 0.0f, "movimientolibre", fantasmaFrames, true, 1.5f, fantasmaParams, false, spawnType);
					currentZombie.setName("fantasma");
                }            

                respawned.add(monster);

                // Add a new actor on the stage
				zombies.add(currentZombie);
                stage.addActor(currentZombie);
            } else {
                // Monsters not ready to respawn lose their finished state
                monster.finished = false;
            }
        }
        // Each respawned monster leaves the list, so it cannot respawn twice.
        monsters.removeAll(respawned);
    }  

	// Create HUD, tile map, physics world and debug renderer
    private void createWorld() {
        // Built here because it needs the stage, and it starts from the score returned by
        // Hud.loadScore.
        touchControls = new Hud(stage, assetManager, levelTag, Hud.loadScore(), ninjaSheet);
    	mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(tmxPath);
        // The renderer uses the default unit scale of 1, so the map is drawn in pixel units under
        // the stage camera.
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        projectionMatrix = new Matrix4(stage.getCamera().combined);
        projectionMatrix = projectionMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);

        debugRenderer = new Box2DDebugRenderer();
        // Static shapes are drawn in opaque red by the debug renderer.
        debugRenderer.SHAPE_STATIC.set(1.0f, 0.0f, 0.0f, 1.0f);

        // Gravity points down the y axis at 10 units per second squared; true lets resting bodies
        // sleep.
        physicsWorld = new World(new Vector2(0, -10), true);

        contactHandler = new CollisionListener();
        physicsWorld.setContactListener(contactHandler);
    }
    
    @Override
    public void show() {
        super.show();
        // The stage receives all input, so the HUD widgets on it get the touches.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true); // Evitamos la salida del juego desde los botones andoid
        // Level music starts when the screen is shown, not when it is built.
        levelMusic.play();
    }

   @Override
   public void render(float delta) {
   	super.render(delta);

    // Counts render calls, not seconds; spawnBoss and the coffin time limit both read it.
    elapsedFrames += 1;
   	
   	  // Read user input into the player
   	  handleInput();

		// Avanzar motor fisico como maximo 1/60s por frame
    	stepPhysics();
   	  
   	  // Advance Scene2D stage and its actors
   	  stage.act();
   	  
   	  // Pintamos elementos en pantalla
   	  mapRenderer.setView((OrthographicCamera)stage.getCamera());
   	  // The map is drawn first and the stage second, so actors always appear over the tiles.
   	  mapRenderer.render();
   	  stage.draw();
   	  
   	  // Use player contact collision to decide how level ends
      checkLevelEnd();
      // checkLevelEnd may have disposed this screen and switched to another one, so the rest of
      // the frame is skipped once the inherited disposed flag is set.
      if (disposed) return;
      
      // Keep player and zombies inside the map
      keepPlayerInBounds();
      
      // Actualizamos los zombies mientras el player no esta herido
      if (!player.isDying()) {   	  
   	      // Handle released zombies and free monsters
          releaseZombies();
          // releaseZombies must run before updateFreeZombies, and both before respawnFreeZombies,
          // so the same-frame finished flags steer which monsters respawn; the disposed check
          // after it covers the level switch made inside updateFreeZombies.
          updateFreeZombies();
          if (disposed) return;
          respawnFreeZombies();

          // Like the zombie updates, the boss can only appear while the player is not dying.
          spawnBoss();

      }

      // Eliminamos actores fuera de los limites del mundo
      removeFinishedActors();
      
      // Removemos actores que han cumplido su animacion destructiva al realizar una accion
      removeExpiredEffects();
   }

    private void keepPlayerInBounds() {
    	Vector2 playerPosition = Vector2.Zero;

        // Fuera del mapa por abajo
        if (player.getBodyY() < 1.4f) {
            // Falling below y 1.4 puts the player back at y 8.5 with a downward speed of 0.6;
            // setTransform is what moves the body, since editing the returned vector alone does
            // not.
            playerPosition = player.getBody().getPosition();
            playerPosition.y = 8.5f;
            player.getBody().setTransform(playerPosition.x, playerPosition.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }

        // Si sale por la izquierda, reaparece por la derecha
		if (player.getBodyX() < 0.0f) {
            playerPosition = player.getBody().getPosition();
            // Horizontal wrap: x below 0 jumps to 8, and x above 8 jumps to 0, on the same frame's
            // checks.
            playerPosition.x = 8.0f;
            player.getBody().setTransform(playerPosition.x, playerPosition.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        // Si sale por la derecha, reaparece por la izquierda
		if (player.getBodyX() > 8.0f) {
            playerPosition = player.getBody().getPosition();
            playerPosition.x = 0.0f;
            player.getBody().setTransform(playerPosition.x, playerPosition.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

		// Same checking for zombies, except ghosts
        for(Enemy zombie : zombies){
        	// Non-ghost zombies below y 1.4 are moved to y 8.5 with a downward speed of 1.5; the
        	// break limits this to one zombie per frame, so others are handled on later frames.
        	playerPosition = zombie.getBody().getPosition();
        	if (playerPosition.y < 1.4f && zombie.getName().compareTo("fantasma") != 0) {
                playerPosition.y = 8.5f;
                zombie.getBody().setTransform(playerPosition.x, playerPosition.y, 0);
                zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f); 
                break;
            }
        }
    }
	
	private void checkLevelEnd() {
		// While the contact flag stays set, the player is paused and marked dying on each frame; a
		// life is lost only once the player reports dead.
		if (contactHandler.getPlayerHurt()) {
			player.setPaused(true);
			player.setDying(true);

			// Suffering injury
			if (player.dead) {
				player.loseLife();

				// At zero lives the static Player.lives is reset to initialLives for the next game
				// before the game-over screen is shown.
				if (player.getLives() == 0) {
					Player.lives = ZombieGame.initialLives;

					// Stop music in player defeated
                    stopMusic();

                    // Free assets
                    dispose();
                    // Clear the list of zombies
                    if (zombies.size()>0) zombies.clear();

					game.setScreen(new GameOverScreen(game));
				} else {
                    if (calabazaMusic.isPlaying()) calabazaMusic.stop();
                    // Stop music in player defeated
                    stopMusic();
					dispose();
                    if (zombies.size()>0) zombies.clear();
					// A fresh GameScreen rebuilds the whole level and resets groupIndex,
					// elapsedFrames and killCount, because they belong to the new instance.
					game.setScreen(new GameScreen(game));
				}	
			}
		}
	}

	// Remove finished projectiles
	private void removeFinishedActors () {
		// Projectiles whose checkBounds returns true lose their body at once, while the actor
		// leaves on the next stage.act through the removeActor action.
		Array<Actor> actors = stage.getActors();
		for (Actor actor : actors) {
			if (actor instanceof Projectile) {
                Projectile p = (Projectile) actor;
				if (p.checkBounds()) {
                    p.removeBody();
                    actor.addAction(Actions.removeActor()); 
                }				
            }
		}
	}

    // Turn the first disabled enemy into a free zombie
    public void releaseZombies() {
    
        Enemy releasedZombie = null;

        for(Enemy zombie : zombies){
        	if (zombie.disabled) {      
				// The position is read before destroyBody, while the body still exists.
				Vector2 monsterPosition = zombie.getBody().getPosition();
				zombie.destroyBody();
				zombie.addAction(Actions.removeActor());
	
				// Create the monster actor
				if (zombie.getName().compareTo("chica") == 0) {
					// The ZombieActor is built with the kind's normal, wide and dead regions and
					// the fixed values 6.0f and 1.5f; its name decides how respawnFreeZombies
					// rebuilds it later.
					deadZombie = new ZombieActor(physicsWorld, contactHandler, monsterPosition, chicaRegion, chicaWideRegion,
													chicaDeadRegion, assetManager, 6.0f, 1.5f);
					deadZombie.setName("chica");
	
				} else if (zombie.getName().compareTo("chico") == 0) {
					deadZombie = new ZombieActor(physicsWorld, contactHandler, monsterPosition, chicoRegion, chicoWideRegion,
													chicoDeadRegion, assetManager, 6.0f, 1.5f);
					deadZombie.setName("chico");
	
				} else if (zombie.getName().compareTo("tornillos") == 0) {
					deadZombie = new ZombieActor(physicsWorld, contactHandler, monsterPosition, tornillosRegion, tornillosWideRegion,
													tornillosDeadRegion, assetManager, 6.0f, 1.5f);
					deadZombie.setName("tornillos");
	
				} else if (zombie.getName().compareTo("cerebro") == 0) {
					deadZombie = new ZombieActor(physicsWorld, contactHandler, monsterPosition, cerebroRegion, cerebroWideRegion,
													cerebroDeadRegion, assetManager, 6.0f, 1.5f);
					deadZombie.setName("cerebro");
	
				} else if (zombie.getName().compareTo("cacerola") == 0) {
					deadZombie = new ZombieActor(physicsWorld, contactHandler, monsterPosition, cacerolaRegion, cacerolaWideRegion,
													cacerolaDeadRegion, assetManager, 6.0f, 1.5f);
					deadZombie.setName("cacerola");
				
				} else if (zombie.getName().compareTo("momia") == 0) {
					deadZombie = new ZombieActor(physicsWorld, contactHandler, monsterPosition, momiaRegion, momiaWideRegion,
													momiaDeadRegion, assetManager, 6.0f, 1.5f);
					deadZombie.setName("momia");
					
				} else if (zombie.getName().compareTo("fantasma") == 0) {
					deadZombie = new ZombieActor(physicsWorld, contactHandler, monsterPosition, fantasmaRegion, fantasmaWideRegion,
													fantasmaDeadRegion, assetManager, 6.0f, 1.5f);
					deadZombie.setName("fantasma");
                }            
	
                releasedZombie = zombie;
	
                // Add a new actor on the stage
                monsters.add(deadZombie);
                stage.addActor(deadZombie);
                // Only the first disabled enemy is released per call; the list removal waits until
                // after the loop.
                break;
            }
            
        }
        // After a release, the disabled flag is cleared on every remaining enemy, so other enemies
        // disabled on the same frame are not released.
        if (releasedZombie != null) {
            zombies.remove(releasedZombie);

            // Reset the enemy disabled status
            for(Enemy zombie : zombies) zombie.disabled = false;
        }
    }

	// Read the HUD controls
	public void handleInput() {

        // No control has any effect while the contact handler reports the player hurt.
        if (!contactHandler.getPlayerHurt()) {
            // Turn right
            if (touchControls.isRightHeld()) {
                player.moveRight();
            }
            
            // Turn left
            if (touchControls.isLeftHeld()) {
                player.moveLeft();
            }

            // Jump
            if (touchControls.isJumpPressed()) {
                player.jump();
            }        

			// Shot
			if (touchControls.isJumpAltPressed()) {
				// A shot fires only when the player is not already shooting; clearing the pressed
				// flag consumes the press, so one press gives at most one shot.
				if (!player.shooting) {
                    touchControls.clearJumpAltPressed();
                    player.shoot();
					shotSound.play();
                }
            }

        }
    }
    
    // Stop music
    final void stopMusic() {
        // Unloading calabaza.ogg makes loadSounds load it again on the next GameScreen, while
        // level.ogg stays loaded in the shared asset manager.
        assetManager.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) levelMusic.stop();
        if (calabazaMusic.isPlaying()) calabazaMusic.stop();
    }

    @Override
    public void dispose() {
        // Bodies and the boss are destroyed before physicsWorld.dispose, and removeActor actions
        // are queued for every actor before the stage itself is disposed.
        super.dispose();
        touchControls.dispose();
    	mapLoader = null;
        if (tiledMap != null) tiledMap.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        if (player != null) player.destroyBody();

        if (boss != null) boss.removeBody();
        if (effect != null) effect.removeBody();

        // Only enemies still in zombies and coffins still in coffins are released here; callers
        // clear zombies afterwards.
        for (Enemy zombie : zombies) zombie.destroyBody();
        for (Coffin coffin : coffins) coffin.destroy();
        if (levelHud != null) levelHud.destroy();

        Array<Actor> actors = stage.getActors();
        for (Actor actor : actors) actor.addAction(Actions.removeActor());
        stage.dispose();
        skin.dispose();
        physicsWorld.dispose();
        debugRenderer.dispose();
        
        // On Android the final score is submitted through ZombieGame.services when the screen is
        // disposed; other platforms skip this.
        switch (Gdx.app.getType()) {
            case Android: ZombieGame.services.submitScore(Hud.getScore()); break;
            default: break;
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
   
   	@Override
   	public void resize (int width, int height) {
   		// Only passes the new window size to the viewport; it does not call the viewport's update.
   		stage.getViewport().setScreenSize(width, height);
   	}
   
   	@Override
   	public void resume() {
   		super.resume();
   	}

}
