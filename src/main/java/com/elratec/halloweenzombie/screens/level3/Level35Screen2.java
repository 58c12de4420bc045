/*
 * Runs one playable level: it loads a Tiled map, builds a Box2D world with collision bodies from
 * the map's layers, and places the player, docks and typed zombies at named map objects. Each
 * frame, render reads input, advances physics in fixed steps, and draws the map and the stage. It
 * then drives a cycle: a disabled Enemy becomes a ZombieActor monster, a revived monster becomes
 * an Enemy again, and a finished monster is removed. When the static ZombieActor.groupIndex
 * reaches killGoal, the bonus boss is cleared and coffins appear at every recorded spawn point;
 * the level then moves on after a frame limit, or once killGoal coffins are opened. When the
 * player dies, this screen either restarts or, with no lives left, hands over to the game over
 * screen.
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

/**
 * State is shared between the setup methods run by the constructor and the per-frame methods run
 * from render, so the constructor's call order matters: later steps read fields that earlier steps
 * set.
 */
public class Level35Screen2 extends BaseScreen  {

    ZombieGame game;
    Skin skin;

	private CollisionListener contactListener;
	private World world;
	public Stage stage;
	private Box2DDebugRenderer debugRenderer;
	private Matrix4 projection;
	private TmxMapLoader mapLoader;
	private TiledMap tiledMap;
	private OrthogonalTiledMapRenderer mapRenderer;

	public Player player;

	private Hud controls;
    private com.elratec.halloweenzombie.actor.Hud extraLayer;

    /**
     * Null until spawnBonus builds the boss, and set back to null when the stage is cleared;
     * dispose removes its body only while it is non-null.
     */
    public Boss bonus = null;
    private boolean bonusSpawned = false;
    /**
     * Scratch reference reused by every add* method; each one assigns a fresh Vector2 before
     * adding it, so the entries in spawnPoints are distinct objects.
     */
    private Vector2 spawnPoint;
	/**
	 * Time left over between frames; after stepPhysics it is always below one 1/60 s step.
	 */
	private float accumulatedTime = 0.0f;
	/**
	 * Field initializers run after super(game) returns, so super.game is already set when
	 * getAssets is called here.
	 */
	private final AssetManager assets = super.game.getAssets();
	private LinkedList<Enemy> zombies = new LinkedList<Enemy>(); // Zombie List
	private LinkedList<ZombieActor> monsters = new LinkedList<ZombieActor>(); // Dying Zombie List
	private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>(); // Spawn points
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>(); // Coffin zombie List

	/**
	 * Animation strips per zombie type, handed to each Enemy. Index 0 is idle and 1 is walk;
	 * cerebro and cacerola add hurt at 2 and two jump pieces at 3 and 4, momia adds hurt at 2 and
	 * jump at 3. The add* methods fill them, and updateMonsters reuses them.
	 */
	private TextureRegion[] chicoFrames = new TextureRegion[2];
	private TextureRegion[] chicaFrames = new TextureRegion[2];
	private TextureRegion[] tornilloFrames = new TextureRegion[2];
	private TextureRegion[] cerebroFrames = new TextureRegion[5];
	private TextureRegion[] cacerolaFrames = new TextureRegion[5];
	private TextureRegion[] momiaFrames = new TextureRegion[4];
	private TextureRegion[] fantasmaFrames = new TextureRegion[2];

	private TextureRegion chicoWideFrame;
	private TextureRegion chicoDeadFrame;
	private TextureRegion chicaWideFrame;
	private TextureRegion chicaDeadFrame;
	/**
	 * Per-type durations passed to Enemy together with the frames; chicoParams is also used for
	 * chica zombies, so it has to be filled before they spawn.
	 */
	private int[] chicoParams = new int[2];
	private int[] tornilloParams = new int[2];
	private int[] cerebroParams = new int[3];
	private int[] cacerolaParams = new int[3];
	private int[] momiaParams = new int[4];
	private int[] fantasmaParams = new int[2];

	/**
	 * Textures come from the AssetManager in loadTextures; this screen cuts regions from them but
	 * never disposes them.
	 */
	private Texture spritesheet1Texture;
	private Texture spritesheet2Texture;
	private Texture spritesheet3Texture;
	private Texture spritesheet3bisTexture;
	private Texture spritesheet4Texture;
	private Texture ninjaSheet;
	/**
	 * Single-frame regions, one normal, one wide and one dead frame per type, used only to build
	 * ZombieActor monsters in convertFallenToMonsters.
	 */
	private TextureRegion chicaFrame;
	private TextureRegion chicoFrame;
	private TextureRegion tornilloFrame;
	private TextureRegion tornilloWideFrame;
	private TextureRegion tornilloDeadFrame;
	private TextureRegion brainSmallFrame;
	private TextureRegion brainWideFrame;
	private TextureRegion brainDeadFrame;
	private TextureRegion cacerolaFrame;
	private TextureRegion cacerolaDeadFrame;
	private TextureRegion cacerolaWideFrame;
	private TextureRegion momiaFrame;
	private TextureRegion momiaDeadFrame;
	private TextureRegion momiaWideFrame;
	private TextureRegion fantasmaFrame;
	private TextureRegion fantasmaWideFrame;
	private TextureRegion fantasmaDeadFrame;
	private TextureRegion[] playerFrames;
	/**
	 * Compared with frameCount in spawnBonus; frameCount is only reset once the coffins appear, so
	 * this counts frames from screen creation.
	 */
	private final int bossSpawnTime = 3450; // frames before the bonus appears
	/**
	 * Used both as the ZombieActor.groupIndex value that clears the stage and as the openedCoffins
	 * count that ends it early.
	 */
	private final int killGoal = 8;
	/**
	 * Holds the most recently built Enemy; spawnZombie and updateMonsters both overwrite it.
	 */
	private Enemy zombie;

	private final float moveSpeed = 6.0f;
	private final float jumpForce = 1.5f;
	private final float playerStartX = 0.7f; // player position X
	private final float playerStartY = 1.7f; // player position Y

    /**
     * Last ZombieActor built by convertFallenToMonsters; it stays set after that monster leaves
     * the list.
     */
    private ZombieActor revivedZombie;
    private final String levelLabel = "35 1-4"; // Label or number of level

	Music levelMusic;
	private Sound shotSound;

	/**
	 * Called before dispose on both outcomes of checkLevelEnd; each track is stopped only if it is
	 * playing.
	 */
	final void releaseAudio() {
		assets.unload("sounds/music/calabaza.ogg");
		// Music cleanup
		if (levelMusic.isPlaying()) levelMusic.stop();
		if (calabazaMusic.isPlaying()) calabazaMusic.stop();
	} // releaseAudio
	
	private final String tmxPath = "gfx/tmx/level35/level35_1.tmx";
	/**
	 * Passed to LoadingScreen when the stage-clear conditions in updateMonsterQueue are met.
	 */
	private final String nextLevelName = "level35_2";

    /**
     * Regions cut from the ninja sheet in createPlayer: dockFrame becomes the boss art in
     * spawnBonus, and the two coffin regions are the closed and open looks of each Coffin.
     */
    private TextureRegion dockFrame;
    private TextureRegion coffinRegion;
    private TextureRegion coffinOpenRegion;
    /**
     * Used both as the key passed to each Coffin and as its actor name.
     */
    private final String coffinKey = "ataud";
    boolean levelDone = false;
    /**
     * Null until spawnCoffins first runs; that null check makes the coffin batch and the
     * frameCount reset happen only once.
     */
    private Coffin coffin=null;
    private MovingPlatform movingPlatform=null;
    /**
     * Set once the boss is created, so spawnBonus builds at most one boss for each screen
     * instance.
     */
    private boolean bonusSpawnedFlag = false;
    private final int timeLimit = 1500; // frames before the level ends once the coffins appear
    /**
     * Incremented at the top of render. It measures the delay before the bonus and, after
     * spawnCoffins resets it, the length of the coffin phase.
     */
    private int frameCount = 0;
    /**
     * Incremented by updateCoffins for each removed coffin; reaching killGoal ends the level
     * before timeLimit.
     */
    private int openedCoffins = 0;
    I18NBundle bundle;

    private String currentType="";
    /**
     * Set by addBrains and addCacerolaZombies right before each spawnZombie call, which reads them
     * for the cooldown, so the assignment has to come first.
     */
    private int cerebroPoints = 0;
    private int cacerolaPoints = 0;
    private Music calabazaMusic;


    /**
     * Order is required: sounds and textures come from the asset manager first; the stage exists
     * before createWorld because the Hud and the projection use it; the world, listener and
     * controls exist before the Player is built; the player exists before docks and enemies, which
     * take it as an argument. Map collision bodies are added last.
     */
    public Level35Screen2(ZombieGame game) {

        super(game);
        this.game = game;

        //Screen type
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        //Counters
        ZombieActor.groupIndex = 0;

        // Load
        loadSounds();
        // Must follow loadSounds only for grouping; it has to precede every method that cuts
        // regions or spawns actors, since those read the textures set here.
        loadTextures();

        createStage(); // Stage
        createWorld(); // start Map

        createPlayer(); // Player
        addDocks();
        loadSpawns();
        loadCollisionLayers();
    } // Constructor
    

	/**
	 * Scans the "crearzombies" layer for the two ghost objects. Each map pixel position is shifted
	 * by (14, 5) and then divided by pixelsPerUnit to get world units.
	 */
	private void addGhosts() {

        fantasmaParams[0] = 7; // Duration IDLE normal
        fantasmaParams[1] = 7; // Duration walk
        TextureRegion fantIdle = new TextureRegion(spritesheet4Texture, 0, 0, 1024, 182);
        TextureRegion fantWalk = new TextureRegion(spritesheet4Texture, 0, 182, 1024, 188);

        fantasmaFrames[0] = fantIdle;
        fantasmaFrames[1] = fantWalk;

        for ( MapObject o: tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (o.getName().equals("zombiefantasma1")) {
                float posX = (Float) o.getProperties().get("x");
                float posY = (Float) o.getProperties().get("y");
                posX += 14;
                posY += 5;

                posX /= ZombieGame.pixelsPerUnit;
                posY /= ZombieGame.pixelsPerUnit;


                spawnPoint = new Vector2(posX, posY);

                spawnZombie(world, player, contactListener, spawnPoint, false, posX, 7, "movimientocircularderecha",
                        fantasmaFrames, false, "fantasma", 1.5f, fantasmaParams, false);

                // Add the spawn point to the list.
                spawnPoints.add(spawnPoint);
            }

            if (o.getName().equals("zombiefantasma2")) {
                float posX = (Float) o.getProperties().get("x");
                float posY = (Float) o.getProperties().get("y");
                posX += 14;
                posY += 5;

                posX /= ZombieGame.pixelsPerUnit;
                posY /= ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2(posX, posY);

                spawnZombie(world, player, contactListener, spawnPoint, false, 0.7f, posX, "movimientocircularizquierda",
                        fantasmaFrames, false, "fantasma", 1.5f, fantasmaParams, false);
                // Add the spawn point to the list.
                spawnPoints.add(spawnPoint);
            }

        }
    } // Ghosts


    /**
     * Cuts the cacerola rows from spritesheet3; the two jump pieces share one row, split at x 512
     * and 690, and are stored at indices 3 and 4.
     */
    private void addCacerolaZombies() {

        cacerolaParams[0] = 6; // IDLE
        cacerolaParams[1] = 14; // Walk
        cacerolaParams[2] = 8; // Duration HURT

        TextureRegion cacerolaIdle = new TextureRegion(spritesheet3Texture, 0, 0, 1024, 171);
        TextureRegion cacerolaWalk = new TextureRegion(spritesheet3Texture, 0, 171, 1024, 73);
        TextureRegion cacerolaHurt = new TextureRegion(spritesheet3Texture, 0, 244, 1024, 128);
        TextureRegion cacerolaJumpA =  new TextureRegion(spritesheet3Texture, 512, 762, 178,128);
        TextureRegion cacerolaJumpB =  new TextureRegion(spritesheet3Texture, 690, 762, 114,128);

        cacerolaFrames[0] = cacerolaIdle;
        cacerolaFrames[1] = cacerolaWalk;
        cacerolaFrames[2] = cacerolaHurt;
        cacerolaFrames[3] = cacerolaJumpA;
        cacerolaFrames[4] = cacerolaJumpB;


        for ( MapObject o: tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (o.getName().equals("zombiecacerola1")) {
                float posX = (Float) o.getProperties().get("x");
                float posY = (Float) o.getProperties().get("y");
                posX += 14;
                posY += 6;

                posX /= ZombieGame.pixelsPerUnit;
                posY /= ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2(posX, posY);

                cacerolaPoints = 150;
                // The first cacerola is random, with a range from its spawn x to 1.6 units further
                // right; the second uses the fixed range 0.6 up to its spawn x.
                spawnZombie(world, player, contactListener, spawnPoint, true, posX, posX+1.6f, "izquierda",
                        cacerolaFrames, false, "cacerola", 1.5f, cacerolaParams, false);
                spawnPoints.add(spawnPoint);

            }

            if (o.getName().equals("zombiecacerola2")) {
                float posX = (Float) o.getProperties().get("x");
                float posY = (Float) o.getProperties().get("y");
                posX += 14;
                posY += 6;

                posX /= ZombieGame.pixelsPerUnit;
                posY /= ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2(posX, posY);

                cacerolaPoints = 250;
                spawnZombie(world, player, contactListener, spawnPoint, false, 0.6f, posX, "izquierda",
                        cacerolaFrames, false, "cacerola", 1.5f, cacerolaParams, false);
                spawnPoints.add(spawnPoint);

            }

        }
    } // SPAWN Cacerolas

    /**
     * Same pattern as the other add* methods, except that the hurt row comes from spritesheet3bis.
     * The mummy params array has a fourth entry alongside the three commented ones.
     */
    private void addMummies() {

        momiaParams[0] = 6; // IDLE
        momiaParams[1] = 14; // Walk
        momiaParams[2] = 8; // Duration HURT
        momiaParams[3] = 8;

        TextureRegion momiaIdle = new TextureRegion(spritesheet3Texture, 0, 372, 1024, 171);
        TextureRegion momiaWalk = new TextureRegion(spritesheet3Texture, 0, 543, 1024, 73);
        TextureRegion momiaHurt = new TextureRegion(spritesheet3bisTexture, 0, 0, 1024, 128);
        TextureRegion momiaJump =  new TextureRegion(spritesheet3Texture, 0, 616, 1024, 128);

        momiaFrames[0] = momiaIdle;
        momiaFrames[1] = momiaWalk;
        momiaFrames[2] = momiaHurt;
        momiaFrames[3] = momiaJump;

        for ( MapObject o: tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (o.getName().equals("zombiemomia1")) {
                float posX = (Float) o.getProperties().get("x");
                float posY = (Float) o.getProperties().get("y");
                posX += 14;
                posY += 6;

                posX /= ZombieGame.pixelsPerUnit;
                posY /= ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2(posX, posY);

                spawnZombie(world, player, contactListener, spawnPoint, true, posX-1.9f, posX, "izquierda",
                        momiaFrames, false, "momia", -1.5f, momiaParams, false);
                spawnPoints.add(spawnPoint);

            }

            if (o.getName().equals("zombiemomia2")) {
                float posX = (Float) o.getProperties().get("x");
                float posY = (Float) o.getProperties().get("y");
                posX += 14;
                posY += 6;

                posX /= ZombieGame.pixelsPerUnit;
                posY /= ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2(posX, posY);

                spawnZombie(world, player, contactListener, spawnPoint, true, posX, posX+1.7f, "izquierda",
                        momiaFrames, false, "momia", 1.5f, momiaParams, false);
                spawnPoints.add(spawnPoint);

            }

        }
    } // SPAWN Momia


    /**
     * For each Projectile whose checkBounds returns true, the body is removed at once, while the
     * actor is detached through a removeActor action that runs on a later stage.act, so the
     * stage's actor array is not changed while it is being iterated.
     */
    private void removeFinishedActors() {
        for(Actor actor: stage.getActors()) {

            if (actor instanceof Projectile) {
                if (((Projectile) actor).checkBounds()) {
                    ((Projectile) actor).removeBody();
                    actor.addAction(Actions.removeActor());
                }
            }

        }
    }
    /**
     * Example: at frameCount 3451, with the flag still false, groupIndex at 5 and no boss on
     * stage, a Boss is created at (widthUnit / 10, 7.8), the flag is set and the looping calabaza
     * track starts. Once groupIndex equals killGoal, no boss can appear.
     */
    private void spawnBonus() {

        if  ( !bonusSpawnedFlag && frameCount > bossSpawnTime && ZombieActor.groupIndex != killGoal && !stage.getActors().contains(bonus, true)) {

            Vector2 spawnPos = new Vector2(( ZombieGame.widthUnit / 10.0f), 7.8f ); // start position
            bonus = new Boss( world, contactListener, spawnPos, dockFrame, assets, player );
            stage.addActor(bonus);
            bonusSpawnedFlag = true;

            calabazaMusic.play(); // Music already loaded

        }
    }

    /**
     * Each "muelle1" object becomes a Platform built from the empty and full dock regions of the
     * ninja sheet. Only x is offset, by 18 pixels, before both coordinates are converted to world
     * units.
     */
    private void addDocks() {

        for (MapObject o : tiledMap.getLayers().get("crearmuelles").getObjects()) {

            if (o.getName().equals("muelle1")) {
                float posX = (Float) o.getProperties().get("x");
                float posY = (Float) o.getProperties().get("y");

                posX += 18;

                posX /= ZombieGame.pixelsPerUnit;
                posY /= ZombieGame.pixelsPerUnit;

                Vector2 spawnPoint2 = new Vector2(posX, posY);
                TextureRegion muelleVacio = new TextureRegion(ninjaSheet, 512, 448, 48 , 64);
                TextureRegion muelleLleno = new TextureRegion(ninjaSheet, 560, 448, 48, 64);

                Platform plat1 = new Platform(assets, world, contactListener, spawnPoint2, muelleVacio, muelleLleno,
                        player,  9.2f);
                stage.addActor(plat1);

            }

        }

    } // Muelles

	/**
	 * Cuts the cerebro rows from spritesheet2, below the tornillos rows that addScrewZombies reads
	 * from the same sheet; the jump pieces are split at x 512 and 672.
	 */
	private void addBrains() {

        cerebroParams[0] = 6; // IDLE
        cerebroParams[1] = 12; // Walk
        cerebroParams[2] = 8; // Duration HURT

        TextureRegion brainIdle = new TextureRegion(spritesheet2Texture, 0, 256, 1024, 171);
        TextureRegion brainWalk = new TextureRegion(spritesheet2Texture, 0, 427, 1024, 85);
        TextureRegion brainHurt = new TextureRegion(spritesheet2Texture, 0, 512, 1024, 128);
        TextureRegion brainJumpA =  new TextureRegion(spritesheet2Texture, 512, 640, 150,128);
        TextureRegion brainJumpB =  new TextureRegion(spritesheet2Texture, 672, 640, 114,128);
        cerebroFrames[0] = brainIdle;
        cerebroFrames[1] = brainWalk;
        cerebroFrames[2] = brainHurt;
        cerebroFrames[3] = brainJumpA;
        cerebroFrames[4] = brainJumpB;


        for ( MapObject o: tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (o.getName().equals("zombiecerebro1")) {
                float posX = (Float) o.getProperties().get("x");
                float posY = (Float) o.getProperties().get("y");
                posX += 14;
                posY += 6;

                posX /= ZombieGame.pixelsPerUnit;
                posY /= ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2(posX, posY);


                cerebroPoints = 150;
                spawnZombie(world, player, contactListener, spawnPoint, false, 0.6f, posX, "izquierda",
                        cerebroFrames, false, "cerebro", 1.5f, cerebroParams, false);

                spawnPoints.add(spawnPoint);

            }

            if (o.getName().equals("zombiecerebro2")) {
                float posX = (Float) o.getProperties().get("x");
                float posY = (Float) o.getProperties().get("y");
                posX += 16;
                posY += 6;

                posX /= ZombieGame.pixelsPerUnit;
                posY /= ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2(posX, posY);

                cerebroPoints = 250;
                spawnZombie(world, player, contactListener, spawnPoint, true, posX, posX + 1.6f, "derecha",
                        cerebroFrames, false, "cerebro", -1.5f, cerebroParams, false);

                spawnPoints.add(spawnPoint);

            }

        }

	} // SPAWN Brains

    /**
     * Runs every frame while the stage is clear. Only on the first call is coffin null: frameCount
     * is then reset so timeLimit counts from here, and one Coffin is placed at each recorded spawn
     * point. After that the method only updates the existing coffins.
     */
    private void spawnCoffins() {
        if (coffin == null) { frameCount = 0;

            for (Vector2 spawn : spawnPoints) {
                coffin = new Coffin(coffinKey, world , spawn, coffinRegion, coffinOpenRegion ,assets);
                coffin.setName(coffinKey);
                coffins.add(coffin);
                stage.addActor(coffin);
            }

        }

        updateCoffins();

    }


    /**
     * Each add* fills its frame array before spawning, so these calls must come after
     * loadTextures. Chico runs before chica because chica reuses chicoParams. Every matched object
     * also appends its position to spawnPoints, which later decides where coffins appear.
     */
    private void loadSpawns() {
        // ZOMBIES GENERATION //
        addChicoZombies(); // All this data is loaded from the tmx tile
        addChicaZombies();
        addScrewZombies();
        addBrains();
        addCacerolaZombies();
        addMummies();
        addGhosts();
    } // Spawn

    /**
     * initShapes and disposeShapes bracket all the MapPhysics create calls. Each tag is passed for
     * both of its name arguments, stopsTag is the only one passed true, and the platforms tag is
     * read twice, once for rectangles and once for polylines.
     */
    private void loadCollisionLayers(){
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world,tiledMap, ZombieGame.groundTag,ZombieGame.groundTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap, ZombieGame.platformsTag,ZombieGame.platformsTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap, ZombieGame.leftWallTag,ZombieGame.leftWallTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap, ZombieGame.ceilingTag,ZombieGame.ceilingTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap, ZombieGame.spikesTag,ZombieGame.spikesTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap, ZombieGame.stopsTag,ZombieGame.stopsTag,true);
        MapPhysics.createRectangleBodies(world,tiledMap, ZombieGame.leftColumnTag,ZombieGame.leftColumnTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap, ZombieGame.rightColumnTag,ZombieGame.rightColumnTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap, ZombieGame.columnTopStopTag,ZombieGame.columnTopStopTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap, ZombieGame.rightWallTag ,ZombieGame.rightWallTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap, ZombieGame.stopBubblesTag ,ZombieGame.stopBubblesTag,false);
        MapPhysics.createPolylineBodies(world,tiledMap, ZombieGame.platformsTag ,ZombieGame.platformsTag,false);
        MapPhysics.disposeShapes();
    } // Load Collision

    /**
     * Both tornillos zombies get the range 0.0 to 0.0; the second uses a spawn offset of (16, 1)
     * instead of (14, 5).
     */
    private void addScrewZombies() {
        tornilloParams[0] = 6; // IDLE
        tornilloParams[1] = 12; // Walk
        TextureRegion screwIdle = new TextureRegion(spritesheet2Texture, 0, 0, 1024, 171);
        TextureRegion screwWalk = new TextureRegion(spritesheet2Texture, 0, 171, 1024, 85);

        tornilloFrames[0] = screwIdle;
        tornilloFrames[1] = screwWalk;


        for ( MapObject o: tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (o.getName().equals("zombietornillos1")) {
                float posX = (Float) o.getProperties().get("x");
                float posY = (Float) o.getProperties().get("y");
                posX += 14;
                posY += 5;

                posX /= ZombieGame.pixelsPerUnit;
                posY /= ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2(posX, posY);


                spawnZombie(world, player, contactListener, spawnPoint, false, 0.0f, 0.0f, "izquierda",
                        tornilloFrames, false, "tornillos", 1.5f, tornilloParams, false);

                spawnPoints.add(spawnPoint);

            }

            if (o.getName().equals("zombietornillos2")) {
                float posX = (Float) o.getProperties().get("x");
                float posY = (Float) o.getProperties().get("y");
                posX += 16;
                posY += 1;

                posX /= ZombieGame.pixelsPerUnit;
                posY /= ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2(posX, posY);

                spawnZombie(world, player, contactListener, spawnPoint, false, 0.0f, 0.0f, "izquierda",
                        tornilloFrames, false, "tornillos", 1.5f, tornilloParams, false);
                spawnPoints.add(spawnPoint);

            }

        }
    } // SPAWN Tornillos

    /**
     * Builds an Enemy; note that its constructor takes the arguments in a different order, with
     * jumpForce before duration and type last. The actor is named after its type, because
     * convertFallenToMonsters, updateMonsters and keepActorsInBounds all branch on that name. The
     * cooldown comes from the cerebroPoints or cacerolaPoints field.
     */
    private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 spawnPoint,
                             boolean random, float minX, float maxX, String direction, TextureRegion[] array,
                             boolean inmune, String type, float jumpForce, int[] duration, boolean permanent) {
        zombie = new Enemy(assets, stage, world, player, contactListener, spawnPoint, minX, maxX, direction, array,
                inmune, jumpForce, duration, permanent, type);
        zombie.setName(type);
        if (type.equals("cerebro")) zombie.setBrainCooldown(cerebroPoints);
        if (type.equals("cacerola")) zombie.setPanCooldown(cacerolaPoints);
        zombies.add(zombie);
        stage.addActor(zombie);
    }


    /**
     * Death takes more than one frame. While the contact listener reports the player as hurt, the
     * player is paused and marked dying; a life is lost only once Player reports dead. Zero lives
     * leads to GameOverScreen. Any other count builds a fresh Level35Screen2, which reloads the
     * map and resets groupIndex.
     */
    private void checkLevelEnd() {

        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);

            if (player.dead) {
                player.loseLife();
                // Example: a player with 1 life left loses it here, reaches 0, and the static
                // lives counter is restored to initialLives before GameOverScreen is shown.
                if (player.getLives() == 0) {

                    // Player.lives is static and is reset to the game default before
                    // leaving for the game over screen.
                    Player.lives  = ZombieGame.initialLives;
                    releaseAudio();
                    dispose();
                    // Cleared after dispose, which has already destroyed each enemy's body through
                    // this same list.
                    if (  zombies.size()>0) {
                        zombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));

                    return;
                } else {
                    if (calabazaMusic.isPlaying()) { calabazaMusic.stop(); }
                    releaseAudio();
                    dispose();
                    if (  zombies.size()>0) {
                        zombies.clear();
                    }
                    // Restart this level
                    game.setScreen(new Level35Screen2(game));

                }

            }

        }

    } // Game Over

    /**
     * AssetManager.get throws if an asset is not loaded. Unlike loadSounds, nothing is queued
     * here, so these sheets and the bundle must be loaded before this screen is built. Linear
     * filtering smooths the sprites when the viewport scales them.
     */
    private void loadTextures() {
        spritesheet1Texture = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spritesheet2Texture = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spritesheet3Texture = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        spritesheet3bisTexture = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        spritesheet4Texture = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        spritesheet1Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet2Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet4Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3bisTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        bundle = assets.get("location/bundle", I18NBundle.class);

        // Rest
        chicaFrame = new TextureRegion(spritesheet1Texture, 0, 533, 128, 128);
        chicaWideFrame = new TextureRegion(spritesheet1Texture, 0, 533, 256, 128);
        chicoFrame = new TextureRegion(spritesheet1Texture, 0, 405, 128, 128);
        chicoWideFrame = new TextureRegion(spritesheet1Texture, 0, 405, 256, 128);
        tornilloFrame = new TextureRegion(spritesheet2Texture, 0, 640, 128, 128);
        tornilloWideFrame = new TextureRegion(spritesheet2Texture, 0, 640, 256, 128);
        brainSmallFrame = new TextureRegion(spritesheet2Texture, 256, 640, 128, 128);
        brainWideFrame = new TextureRegion(spritesheet2Texture, 256, 640, 256, 128);
        cacerolaFrame = new TextureRegion(spritesheet3Texture, 0, 762, 128, 128);
        cacerolaWideFrame = new TextureRegion(spritesheet3Texture, 0, 762, 256, 128);
        momiaFrame = new TextureRegion(spritesheet3Texture, 256, 762, 128, 128);
        momiaWideFrame = new TextureRegion(spritesheet3Texture, 256, 762, 256, 128);
        fantasmaFrame = new TextureRegion(spritesheet4Texture, 0, 785, 128, 128);
        fantasmaWideFrame = new TextureRegion(spritesheet4Texture, 0, 785, 256, 128);
        //injured
        chicoDeadFrame = new TextureRegion(spritesheet1Texture, 0, 661, 128, 128);
        chicaDeadFrame = new TextureRegion(spritesheet1Texture, 128, 661, 128, 128);
        tornilloDeadFrame = new TextureRegion(spritesheet2Texture, 0, 768, 128, 128);
        brainDeadFrame = new TextureRegion(spritesheet2Texture, 128, 768, 128, 128);
        cacerolaDeadFrame = new TextureRegion(spritesheet3Texture, 0, 890, 128, 128);
        momiaDeadFrame = new TextureRegion(spritesheet3Texture, 128, 890, 128, 128);
        fantasmaDeadFrame = new TextureRegion(spritesheet4Texture, 512, 785, 128, 128);

    } // End of Textures

    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage uses a virtual 800 by 928 area that StretchViewport stretches to any window
        // size; the stage also receives this screen.
        stage = new OptionsExitStage(this, new StretchViewport(800.0f, 928.0f));

    } // Stage

    /**
     * Chica zombies have no params array of their own and pass chicoParams, which addChicoZombies
     * has already filled by the time this runs.
     */
    private void addChicaZombies() {

        TextureRegion chicaIdle = new TextureRegion(spritesheet1Texture, 0, 206, 1024, 71);
        TextureRegion chicaWalk = new TextureRegion(spritesheet1Texture, 0, 277, 1024, 128);

        chicaFrames[0] = chicaIdle;
        chicaFrames[1] = chicaWalk;

        for ( MapObject o: tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (o.getName().equals("zombiechica1")) {
                float posX = (Float) o.getProperties().get("x");
                float posY = (Float) o.getProperties().get("y");
                posX += 14;
                posY += 5;

                posX /= ZombieGame.pixelsPerUnit;
                posY /= ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2(posX, posY);


                spawnZombie(world, player, contactListener, spawnPoint, false,posX, posX+1.9f, "izquierda",
                        chicaFrames, false, "chica", 1.5f, chicoParams, false);

                spawnPoints.add(spawnPoint);

            }

            if (o.getName().equals("zombiechica2")) {
                float posX = (Float) o.getProperties().get("x");
                float posY = (Float) o.getProperties().get("y");
                posX += 16;
                posY += 1;

                posX /= ZombieGame.pixelsPerUnit;
                posY /= ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2(posX, posY);

                spawnZombie(world, player, contactListener, spawnPoint, true,  posX-1.9f, posX, "derecha",
                        chicaFrames, false, "chica", -1.5f, chicoParams, false);
                spawnPoints.add(spawnPoint);

            }

        }

    } // SPAWN Chica



	private void stepPhysics () {

        float frameTime = Gdx.graphics.getDeltaTime();
        // Clamping a long frame to 0.25 s caps the catch-up at about 15 steps, so a stall does not
        // trigger a long burst of steps.
        accumulatedTime += Math.min(frameTime, 0.25f);

        // Steps run until less than one step of time remains in accumulatedTime. For example, a
        // 0.05 s frame adds 0.05 and steps three times.
        while (accumulatedTime >= 1 / 60f) {
            accumulatedTime -= 1 / 60f;
            // Fixed 1/60 s step with 6 velocity and 2 position iterations, so the simulation does
            // not depend on frame rate.
            world.step(1 / 60f, 6, 2);
        }


	} // Step Physics
	// -----------------------------------------------------------------------
    // PLAYER UPDATE: STARTS HERE. ------------------------------------------

	private void createPlayer() {
		
		// Player
		player = null;
		TextureRegion playerIdle = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
		TextureRegion playerWalk = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion playerJump = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion playerAttack = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion playerStun = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion playerBullet = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        dockFrame = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinOpenRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

        // Slots follow the indices Player reads: attack, idle, walk, jump and bullet at 0 to 4,
        // and stun at 6.
        playerFrames = new TextureRegion[7];
        playerFrames[0] =   playerAttack;
        playerFrames[1] =   playerIdle;
        playerFrames[2] =   playerWalk;
        playerFrames[3] =   playerJump;
        playerFrames[4] =   playerBullet;
        playerFrames[6] =   playerStun;

		Vector2 playerSpawn = new Vector2(playerStartX, playerStartY); // x y player
		player = new Player(world, contactListener,stage, playerFrames, playerSpawn, true, controls, false, assets);

        stage.addActor(player);
	} // End of Player Create.
    
	/**
	 * The Hud is created first with the saved score from Hud.loadScore. The map and its renderer
	 * follow; then comes a copy of the stage camera's matrix scaled by pixelsPerUnit, so that the
	 * debug renderer can draw in physics units. Last come the world and its shared contact
	 * listener.
	 */
	private void createWorld() {
        // Top layer (HUD)
        controls = new Hud(stage, assets, levelLabel, Hud.loadScore(), ninjaSheet);

        // Tile Map
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(tmxPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        projection = new Matrix4(stage.getCamera().combined);
        // Scaling by pixelsPerUnit maps one physics unit to pixelsPerUnit screen units, matching
        // the divisions applied to every map position.
        projection.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1); // Scale to physics

		// Set up the debug renderer.
        debugRenderer = new Box2DDebugRenderer();
		debugRenderer.SHAPE_STATIC.set(1f, 0f, 0f, 1f);
		
        // Create a new 2D Game World with downward gravity.
        world = new World(new Vector2(0, -10), true);
        // Set up our contact listener
        contactListener = new CollisionListener();
        // The same listener instance is passed to every actor and is polled by handleInput and
        // checkLevelEnd for the player's hurt state.
        world.setContactListener(contactListener);
    } // Create World.

    private void addChicoZombies() {

        // Filled before any chico or chica spawn because chica zombies share this array.
        chicoParams[0] = 15; // IDLE
        chicoParams[1] = 10; // Walk

        TextureRegion chicoIdle = new TextureRegion(spritesheet1Texture, 0, 0, 1024, 82); // chico
        TextureRegion chicoWalk = new TextureRegion(spritesheet1Texture, 0, 82, 1024, 124);

        chicoFrames[0] = chicoIdle;
        chicoFrames[1] = chicoWalk;

        for ( MapObject o: tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (o.getName().equals("zombiechico1")) {
                float posX = (Float) o.getProperties().get("x");
                float posY = (Float) o.getProperties().get("y");
                posX += 14;
                posY += 5;

                posX /= ZombieGame.pixelsPerUnit;
                posY /= ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2(posX, posY);


                spawnZombie(world, player, contactListener, spawnPoint, false, 0.6f, posX, "izquierda",
                        chicoFrames, false, "chico", 1.5f, chicoParams, false);
                spawnPoints.add(spawnPoint);

            }

            if (o.getName().equals("zombiechico2")) {
                float posX = (Float) o.getProperties().get("x");
                float posY = (Float) o.getProperties().get("y");
                posX += 16;
                posY += 16;

                posX /= ZombieGame.pixelsPerUnit;
                posY /= ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2(posX, posY);


                spawnZombie(world, player, contactListener, spawnPoint, true, 7.36f, posX, "derecha",
                        chicoFrames, false, "chico", 1.5f, chicoParams, false);
                spawnPoints.add(spawnPoint);
            }

        }
    } // SPAWN Chico
    private void keepActorsInBounds() {

		// Keep the player in bounds.
		Vector2 currentPosition = Vector2.Zero;

        // Bounds in world units: x wraps between 0 and 8, and any body below 1.4 in y counts as
        // fallen.
        float rightSide = 8, leftSide = 0, dangerous = 1.4f;

		// A fallen player is moved to y 8.5 and given a downward speed of 0.6 while keeping its
		// horizontal speed, so it drops back in from the top.
		if (player.getBodyY() < dangerous) {

            currentPosition = player.getBody().getPosition();
            currentPosition.y = 8.5f;
            player.getBody().setTransform(currentPosition.x, currentPosition.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }

		// Horizontal wrap: for example, a player at x -0.1 reappears at x 8 with the same y and
		// velocity, and one past x 8 reappears at x 0.
		if (player.getBodyX() < leftSide) {
			currentPosition = player.getBody().getPosition();
			currentPosition.x = 8;
			player.getBody().setTransform(currentPosition.x, currentPosition.y, 0);
			player.getBody().setLinearVelocity( player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
		 }

        if (player.getBodyX() > rightSide) {
            currentPosition = player.getBody().getPosition();
            currentPosition.x = 0;
            player.getBody().setTransform(currentPosition.x, currentPosition.y, 0);
            player.getBody().setLinearVelocity( player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }


        // Keep the zombies in bounds
        for(Enemy zombie: zombies) {
            currentPosition = zombie.getBody().getPosition();
            boolean isGhost = false;
            if ( zombie.getName().compareTo("fantasma") ==0 ) isGhost = true;

            if (currentPosition.y < dangerous && !isGhost) {
                currentPosition.y = 8.5f;
                zombie.getBody().setTransform(currentPosition.x, currentPosition.y, 0);
                zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);

                // Only the first fallen enemy found is moved each frame, so several falling
                // together come back one per frame.
                break;// Maximum 1 per loop
            }

        }

	}

    /**
     * Each asset is queued only if it is not loaded yet, and finishLoading blocks until it is, so
     * a restart reuses what is already in memory. Both music tracks loop.
     */
    private void loadSounds() {

        if ( !assets.isLoaded("sounds/sfx/shot.ogg")) {
            assets.load("sounds/sfx/shot.ogg", Sound.class);
            assets.finishLoading();
        }

        if ( !assets.isLoaded("sounds/sfx/pang.ogg")) {
            assets.load("sounds/sfx/pang.ogg", Sound.class);
            assets.finishLoading();
        }


        if ( !assets.isLoaded("sounds/music/level.ogg")) {
            assets.load("sounds/music/level.ogg", Music.class);
            assets.finishLoading();
        }

        if ( !assets.isLoaded("sounds/music/calabaza.ogg")) {
            assets.load("sounds/music/calabaza.ogg", Music.class);
            assets.finishLoading();
        }

        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);

    } // Music loading

    /**
     * Same deferred-removal pattern as removeFinishedActors, applied to ProjectileActor instances
     * that report a hit.
     */
    private void removeBonusActors() {
        for (Actor actor: stage.getActors()) {
            if (actor instanceof ProjectileActor) {

                if (((ProjectileActor) actor).isHit()) {
                    ((ProjectileActor) actor).destroy();
                    actor.addAction(Actions.removeActor());
                }

            }


        }
    } // bonus Actions


    /**
     * Each coffin is looked up only through this list, so a removed coffin must also leave the
     * list, or the next frame would call launch and destroy on it again.
     */
    public void updateCoffins(){

        // Open the touched coffins; at most one finished coffin is removed per frame.
        Coffin coffinRemove = null;
        for(Coffin c: coffins) {
            if (c.hit) {
                // launch runs every frame for as long as the coffin is hit, until the coffin
                // reports dead.
                c.launch();
                c.caught = true;

                if (c.dead) {
                    coffinRemove = c;
                    c.destroy();
                    c.addAction(Actions.removeActor());
                    openedCoffins ++;

                    // Leaving the loop right after marking a coffin keeps the list unchanged
                    // during iteration; it is removed below.
                    break;
                }

            }
        }

        // Now the for loop is not running, we can safely remove this object from the coffin list.
        if (coffinRemove != null)
            coffins.remove(coffinRemove);

    } // Coffins

    /**
     * Takes the first monster that is revived and not finished, removes its body and actor, and
     * builds a free-moving, immune Enemy of the same type at its position; the new Enemy gets no
     * patrol range. Only the chica revival is passed true for the permanent flag.
     */
    public void updateMonsters() {
        // Turn the revived monsters back into zombies.
        ZombieActor monsterRemove = null;
        for(ZombieActor monster: monsters) {

            // finished is set by updateMonsterQueue earlier in the same frame, so a monster that
            // is being removed is not revived in the same pass.
            if (monster.revived && !monster.finished) {

                Vector2 position = monster.getBody().getPosition();
                monster.removeBody();
                monster.remove();

                if (monster.getName().compareTo("chica") == 0) {
                    currentType="chica";
                    zombie = new Enemy(assets, stage, world, player, contactListener, position, 0.0f, 0.0f, "movimientolibre",
                            chicaFrames, true, 0f, chicoParams, true, currentType);
                    zombie.setName("chica");

                }

                if (monster.getName().compareTo("chico") == 0) {
                    currentType="chico";
                    zombie = new Enemy(assets, stage, world, player, contactListener, position, 0.0f, 0.0f, "movimientolibre",
                            chicoFrames, true, 1.0f, chicoParams, false, currentType);
                    zombie.setName("chico");

                }

                if (monster.getName().compareTo("tornillos") == 0) {
                    currentType="tornillos";
                    zombie = new Enemy(assets, stage, world, player, contactListener, position, 0.0f, 0.0f, "movimientolibre",
                            tornilloFrames, true, 1.0f, tornilloParams, false, currentType);
                    zombie.setName("tornillos");

                }

                if (monster.getName().compareTo("cacerola") == 0) {
                    currentType="cacerola";
                    zombie = new Enemy(assets, stage, world, player, contactListener, position, 0f, 0f, "movimientolibre",
                            cacerolaFrames, true, 1f, cacerolaParams, false, currentType);
                    zombie.setName("cacerola");
                    // The cooldown is drawn again for each revival: a draw of 2 gives 200, and any
                    // value outside 1 to 3 keeps the default of 150.
                    int draw = zombie.randomInt(1, 3);
                    int points = 150;
                    switch( draw) {
                        case 1: points = 150; break;
                        case 2: points = 200; break;
                        case 3: points = 250; break;
                    }
                    zombie.setPanCooldown(points);

                }

                if (monster.getName().compareTo("momia") == 0) {
                    currentType="momia";
                    zombie = new Enemy(assets, stage, world, player, contactListener, position, 0f, 0f, "movimientolibre",
                            momiaFrames, true, 1.5f, momiaParams, false, currentType);
                    zombie.setName("momia");

                }

               if (monster.getName().compareTo("cerebro") == 0) {
                   currentType="cerebro";
                    zombie = new Enemy(assets, stage, world, player, contactListener, position, 0f, 0f, "movimientolibre",
                            cerebroFrames, true, 1f, cerebroParams, false, currentType);
                   zombie.setName("cerebro");
                   int draw = zombie.randomInt(1, 3);
                   int points = 150;
                   switch( draw) {
                       case 1: points = 150; break;
                       case 2: points = 200; break;
                       case 3: points = 250; break;
                   }
                   zombie.setBrainCooldown(points);
                }

                if (monster.getName().compareTo("fantasma") == 0) {
                    currentType="fantasma";
                    zombie = new Enemy(assets, stage, world, player, contactListener, position, 0f, 0f, "movimientolibre",
                            fantasmaFrames, true, 1.5f, fantasmaParams, false, currentType);
                    zombie.setName("fantasma");
                }


                zombies.add(zombie);
                stage.addActor(zombie);
                // At most one monster revives per pass, and it is taken off the monsters list.
                monsterRemove = monster;
                // Breaking right after the conversion keeps the monsters list unchanged during
                // iteration; the entry is removed once the loop has ended.
                break;
            }

            // Once we've handled the actions make the object removable by resetting the values.
            monster.finished = false;
        }

        // Remove the monster
        if (monsterRemove != null)
            monsters.remove(monsterRemove);
    } // Monsters

    /**
     * Input is ignored while the listener reports the player as hurt. Movement and jump follow the
     * current control state every frame.
     */
    public void handleInput(){

        if (!contactListener.getPlayerHurt()) {

            if (controls.isRightHeld()) player.moveRight();
            if ( controls.isLeftHeld() ) player.moveLeft();
            if (controls.isJumpPressed()) player.jump();

            // The alt-jump flag is cleared as soon as it is used, so one press fires one shot, and
            // no new shot starts while the player is still shooting.
            if (controls.isJumpAltPressed() && !player.shooting) {
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }

        }


    }
	
    /**
     * Releases the level's resources and removes all actors.
     */
    @Override
    public void dispose () {
    	
    	// Bodies have to be destroyed before world.dispose, since every Box2D body belongs to that
    	// world; that is why the player, boss, moving platform, enemies and coffins are handled
    	// first.
    	super.dispose();
    	controls.dispose();
    	
    	// I need to manually remove all dynamic objects and their associated bodies.
    	
        mapLoader = null;
        if (tiledMap != null)  tiledMap.dispose();
        if (mapRenderer != null)  mapRenderer.dispose();

        if (player != null) player.destroyBody();
        if (bonus != null) bonus.removeBody();
        if (movingPlatform!= null) movingPlatform.removeBody();
        for(Enemy zombie: zombies) {
            zombie.destroyBody();
        }

        for(Coffin coffin: coffins) {
            coffin.destroy();
        }

        if (world != null) world.dispose();
        if (debugRenderer != null) debugRenderer.dispose();
        if (skin != null) skin.dispose();

        if (extraLayer != null) extraLayer.clear();
        // Each actor is queued for removal before the stage itself is disposed.
        for (Actor actor: stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();

        // Only on Android is the current Hud score submitted through ZombieGame.services; other
        // platforms skip it.
        switch(Gdx.app.getType())
        {
            case Android:
                ZombieGame.services.submitScore( Hud.getScore());
                break;
            default:
                break;
        }

	} // Dispose



    @Override
    public void hide () {
    	
        super.hide();

    }

    @Override
    public void pause () {
    	
        super.pause();
        
    }
    
	/**
	 * Per frame: input, fixed physics steps, actor update, map then sprites drawn, then level
	 * and bounds checks. Enemy conversion, the monster queue, revivals and the bonus only run
	 * while the player is alive.
	 */
	@Override
    public void render (float delta) {

    	super.render(delta);

        // Counts rendered frames rather than seconds, so the bonus delay and timeLimit depend on
        // frame rate.
        frameCount++;

        handleInput(); // input control
        stepPhysics();

        // Stage.act without an argument uses the frame delta capped at 1/30 s, separate from the
        // fixed physics step.
        stage.act();
        // The map renderer follows the stage camera, so tiles and sprites share one view.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();

        //Sprites = Actors
        stage.draw();

        // This may dispose the screen and set a new one. The rest of this frame is then skipped.
        checkLevelEnd(); // Checks level
        if (disposed) return;
        //Fix positions (Keep the player in bounds)
        keepActorsInBounds();

        if ( !player.isDying() ) { // If player is alive
            convertFallenToMonsters(); // Turns Actors into Monsters
            updateMonsterQueue();
            // updateMonsterQueue can dispose this screen and switch to LoadingScreen when the
            // level ends, so nothing after it may run in that case.
            if (disposed) return;
            updateMonsters();
           spawnBonus();
        }


        // Projectile cleanup runs even while the player is dying.
        removeFinishedActors();
        removeBonusActors();
        
    }

    @Override
    public void resize (int width, int height) {

        // Only the screen size is passed to the viewport; the virtual 800 by 928 area is
        // unchanged.
        stage.getViewport().setScreenSize(width, height);

    }

    @Override
    public void resume () {

        super.resume();
    	
    }

    @Override
    public void show () {

        super.show();
    	
        
        Gdx.input.setInputProcessor(stage);
        // Catching the back key keeps the Android back button from leaving the app, so the stage
        // can handle it.
        Gdx.input.setCatchBackKey(true);

        // Level music starts only when the screen is shown, not in the constructor.
        levelMusic.play(); // Music only starts showing


    }
    
    /**
     * Every pending monster is destroyed and marked finished, but only the first one hit by a pang
     * is taken off the list, its body and actor removed, each frame. The stage-clear branch below
     * runs on every frame once groupIndex reaches killGoal.
     */
    public void updateMonsterQueue() {
        // Remove any dying monsters.
        ZombieActor actorRemove = null; // The dying monster object
        for (ZombieActor monster : monsters) {
            if (monster.pendingRemoval) {
                monster.destroy();

                monster.finished = true;

                if (monster.hitByPang) {
                    actorRemove = monster;
                    monster.removeBody();
                    monster.addAction(Actions.removeActor());
                    break; // Only 1 per frame
                }
            }
        }

        if (actorRemove != null)
            monsters.remove(actorRemove);

        //Stage Clear, drawing coffins
        if ( ZombieActor.groupIndex == killGoal ) {
            // The boss is removed only once, because bonus is set to null here, and its music is
            // stopped.
            if (bonus != null) {
                bonus.removeBody();
                bonus.addAction(Actions.removeActor());
                bonus = null;

                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }

            }

            spawnCoffins();

            // Example: eight opened coffins end the level at once; otherwise the level ends when
            // frameCount, which spawnCoffins has reset, passes 1500.
            if ((frameCount > timeLimit || openedCoffins == killGoal) && !levelDone) {


                if (calabazaMusic.isPlaying()) { calabazaMusic.stop(); }
                if (levelMusic.isPlaying()) { levelMusic.stop(); }

                dispose();

                if (  zombies.size()>0) { zombies.clear(); }
                // dispose has already run, so this screen does no further work after the switch;
                // render checks disposed and returns.
                game.setScreen(new LoadingScreen( game, nextLevelName));

            }

        }
    } // Remove



    /**
     * Converts at most one disabled Enemy per frame. Its body and actor are removed, and a
     * ZombieActor is built at its position from that type's normal, wide and dead frames, always
     * with the values 6 and 1.5. It is then moved from the zombies list to the monsters list.
     */
    public void convertFallenToMonsters() {
        for(Enemy zombie: zombies) {
            if (zombie.disabled) {
                // This zombie can be converted into a monster, so do it !
                Vector2 position = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());

                // Now create the new monster zombie object and add it to screen.
                if (zombie.getName().compareTo("chica") == 0) {
                    revivedZombie = new ZombieActor(world, contactListener, position, chicaFrame, chicaWideFrame, chicaDeadFrame,
                            assets, 6f, 1.5f);
                    revivedZombie.setName("chica");
                }

                if (zombie.getName().compareTo("chico") == 0) {
                    revivedZombie = new ZombieActor(world, contactListener, position, chicoFrame, chicoWideFrame, chicoDeadFrame,
                            assets, 6f, 1.5f);
                    revivedZombie.setName("chico");
                }

                if (zombie.getName().compareTo("tornillos") == 0) {
                    revivedZombie = new ZombieActor(world, contactListener, position, tornilloFrame, tornilloWideFrame, tornilloDeadFrame,
                            assets, 6f, 1.5f);
                    revivedZombie.setName("tornillos");
                }

                if (zombie.getName().compareTo("cacerola") == 0) {
                    revivedZombie = new ZombieActor(world, contactListener, position, cacerolaFrame, cacerolaWideFrame, cacerolaDeadFrame,
                            assets, 6f, 1.5f);
                    revivedZombie.setName("cacerola");

                }

                if (zombie.getName().compareTo("momia") == 0) {
                    revivedZombie = new ZombieActor(world, contactListener, position, momiaFrame, momiaWideFrame, momiaDeadFrame,
                            assets, 6f, 1.5f);
                    revivedZombie.setName("momia");
                }

                if (zombie.getName().compareTo("cerebro") == 0) {
                    revivedZombie = new ZombieActor(world, contactListener, position, brainSmallFrame, brainWideFrame, brainDeadFrame,
                            assets, 6f, 1.5f);
                    revivedZombie.setName("cerebro");
                }

                if (zombie.getName().compareTo("fantasma") == 0) {
                    revivedZombie = new ZombieActor(world, contactListener, position, fantasmaFrame, fantasmaWideFrame,
                            fantasmaDeadFrame, assets, 6f, 1.5f);
                    revivedZombie.setName("fantasma");
                }


                // If the name matches none of the types, revivedZombie still holds the previous
                // monster, and that monster is added again.
                monsters.add(revivedZombie);
                stage.addActor(revivedZombie);
                // Remove the zombie object as we're finished with it.
                if (zombie != null)
                    zombies.remove(zombie);

                // Only allow this operation on one zombie per loop.
                for (Enemy z : zombies) {
                    // Other enemies disabled in the same frame lose the flag and stay enemies;
                    // only the one handled above becomes a monster.
                    z.disabled = false;
                }

                // Leaving right after zombies.remove stops the loop's iterator from advancing over
                // the changed list, so no ConcurrentModificationException is raised.
                break;
            }
        }
    } // Revive


}
