/*
 * Runs one boss-and-coffin stage of the game as a libGDX screen. The constructor loads audio and
 * sprite sheets, builds a scene2d stage, a Box2D world and a Tiled map, places the player, and
 * creates one Enemy for each named object in the map's "crearzombies" layer, recording each
 * position as a later coffin spot. Each render call counts a tick, reads the on-screen controls,
 * steps physics at a fixed rate, draws the map and stage, and then applies the level rules.
 * Enemies flagged disabled become ZombieActor instances, revived ZombieActor instances become
 * Enemy instances again, and after enough ticks a Boss appears. Once the static
 * ZombieActor.groupIndex equals killGoal, the boss is removed, coffins are placed, and the screen
 * switches to a LoadingScreen when enough coffins are gone or the tick limit passes.
 */
package com.elratec.halloweenzombie.level8;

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
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Level state lives in fields shared by the helper methods, so the constructor's call order
 * matters. Enemies move between two lists: zombies holds Enemy actors on their paths, and
 * movingZombies holds the ZombieActor instances they have been turned into. Each conversion drops
 * the old actor from its list and adds its replacement to the other.
 */
public class Level39Part4Screen extends BaseScreen {
    /**
     * Null until spawnBoss creates the boss, and null again after updateLevelState removes it;
     * dispose checks for null before touching its body.
     */
    public Boss bossActor;
    private final AssetManager assets;
    Music levelMusic;
    private Music calabazaMusic;
    private TextureRegion chicoFrame1;
    private TextureRegion chicoFrame2;
    private TextureRegion chicoFrame3;
    private TextureRegion chicaFrame1;
    private TextureRegion chicaFrame2;
    private TextureRegion chicaFrame3;
    private TextureRegion tornillosFrame1;
    private TextureRegion tornillosFrame2;
    private TextureRegion tornillosFrame3;
    private TextureRegion cerebroFrame1;
    private TextureRegion cerebroFrame2;
    private TextureRegion cerebroFrame3;
    private TextureRegion cacerolaFrame1;
    private TextureRegion cacerolaFrame2;
    private TextureRegion cacerolaFrame3;
    private TextureRegion momiaFrame1;
    private TextureRegion momiaFrame2;
    private TextureRegion momiaFrame3;
    private TextureRegion fantasmaFrame1;
    private TextureRegion fantasmaFrame2;
    private TextureRegion fantasmaFrame3;
    private TextureRegion calabazaFrame1;
    private TextureRegion calabazaFrame2;
    private TextureRegion calabazaFrame3;
    private TextureRegion coffinRegion;
    private TextureRegion coffinTop;
    /**
     * Enemy actors currently on stage; releaseZombies removes entries, and respawnMovingZombies
     * and spawnZombie add them.
     */
    private LinkedList<Enemy> zombies;
    private LinkedList<ZombieActor> movingZombies;
    /**
     * Filled by the spawn helpers with one entry per created Enemy, in the order the helpers run
     * and the map lists its objects; spawnCoffins later puts one coffin on each entry.
     */
    private LinkedList<Vector2> spawnPoints;
    private LinkedList<Coffin> coffins;
    private TextureRegion[] platformRegions;
    /**
     * Seconds of frame time not yet simulated; stepPhysics adds each clamped delta and subtracts
     * one fixed step whenever it steps the world.
     */
    private float stateTime;
    private CollisionListener contactHandler;
    public Stage stage;
    private Vector2 spawnPosition;
    /**
     * An Orthogonal renderer that will render the tiled map.
     */
    private OrthogonalTiledMapRenderer mapRenderer;
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    /**
     * Box2D world
     */
    private World physicsWorld;
    private TextureRegion ninjaBarRegion;
    private Texture spriteSheet1;
    private Texture ninjaSheet;
    /**
     * On-screen controls read by handleInput; they are built on the stage, so the stage must exist
     * first.
     */
    private com.elratec.halloweenzombie.control.Hud hudControls;
    private Hud effects;
    private MovingPlatform movingPlatform;
    private Matrix4 cameraMatrix;
    private Box2DDebugRenderer debugRenderer;
    private Sound shotSound;
    public Player ninja;
    /**
     * Scratch reference to the Enemy most recently built, shared by spawnZombie and
     * respawnMovingZombies.
     */
    private Enemy currentZombie;
    private ZombieActor movingZombie;
    /**
     * Stays null until the first coffin batch; spawnCoffins treats a non-null value as meaning
     * coffins are already placed, so coffins are created once per screen instance.
     */
    private Coffin currentCoffin;
    private Texture spriteSheet2;
    private Texture spriteSheet3;
    private Texture spriteSheet3bis;
    private Texture spriteSheet4;
    private TextureRegion[] chicoRegions;
    private TextureRegion[] chicaRegions;
    private TextureRegion[] tornillosRegions;
    private TextureRegion[] cerebroRegions;
    private TextureRegion[] cacerolaRegions;
    private TextureRegion[] momiaRegions;
    private TextureRegion[] fantasmaRegions;
    private TextureRegion[] calabazaRegions;
    private int[] chicoFrameCounts;
    private int[] tornillosFrameCounts;
    private int[] cerebroFrameCounts;
    private int[] cacerolaFrameCounts;
    private int[] momiaFrameCounts;
    private int[] fantasmaFrameCounts;
    private int[] calabazaFrameCounts;
    private boolean finished = false;
    boolean ended = false;
    /**
     * Set once the boss is created and never cleared, which limits this screen instance to a
     * single boss.
     */
    private boolean bossSpawned = false;
    /**
     * Compared with elapsedTicks, which grows by one per render call; at 60 frames a second, 3450
     * ticks is 57.5 seconds.
     */
    private final int bossSpawnTicks = 3450;
    /**
     * Incremented by render and zeroed by spawnCoffins when coffins appear, so after that point it
     * measures the time since coffin placement and is compared with timeLimit.
     */
    private int elapsedTicks = 0;
    /**
     * Incremented once for each coffin that updateCoffins removes; updateLevelState compares it
     * with killGoal.
     */
    private int killCount = 0;
    /**
     * Compared both with ZombieActor.groupIndex and with killCount from completed coffins.
     */
    private final int killGoal = 6;
    /**
     * Speed handed to every ZombieActor built in releaseZombies.
     */
    private final float defaultSpeed = 6.0f;
    private final float zombieScale = 1.5f;
    /**
     * Together with playerHeight, this also gives the player's start position (0.7, 1.7) in world
     * units in createNinja; spawnGhosts passes it as a platform bound for zombiefantasma2.
     */
    private final float playerWidth = 0.7f;
    private final float playerHeight = 1.7f;
    /**
     * Level label passed to the control Hud.
     */
    private final String levelKey = "39 4-5";
    private final String tmxPath = "gfx/tmx/level39/level39_4.tmx";
    private final String nextLevelName = "level39_5";
    private final String coffinName = "ataud";
    /**
     * Tick limit counted from coffin placement; at 60 frames a second, 1500 ticks is 25 seconds
     * before the next level loads even if coffins remain.
     */
    private final int timeLimit = 1500;
    /**
     * Name of the type most recently rebuilt by respawnMovingZombies, passed as the Enemy's own
     * name argument.
     */
    private String currentName = "";
    Skin skin;
    I18NBundle bundle;

    /**
     * Set by spawnBrains just before each spawnZombie call, so spawnZombie hands that Enemy the
     * value stored for its map object: 150 for zombiecerebro1 and 250 for zombiecerebro2.
     */
    private int brainBonus = 0;
    /**
     * Same hand-off as brainBonus, set by spawnCacerolas and read by spawnZombie through
     * setPanCooldown.
     */
    private int cacerolaBonus = 0;
    private ZombieGame mainGame;

    /**
     * Fills the ghost frame counts and the two regions cut as full-width strips of spriteSheet4,
     * then creates an Enemy for each zombiefantasma1 or zombiefantasma2 object found in the map.
     */
    private void spawnGhosts() {
        fantasmaFrameCounts[0] = 7;
        fantasmaFrameCounts[1] = 7;

        TextureRegion region0 = new TextureRegion(spriteSheet4, 0, 0, 1024, 182);
        TextureRegion region1 = new TextureRegion(spriteSheet4, 0, 182, 1024, 188);

        fantasmaRegions[0] = region0;
        fantasmaRegions[1] = region1;

        // The layer must exist in the tmx file; MapLayers.get returns null for an unknown name,
        // and getObjects would then throw.
        MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
        for (MapObject object : objects) {
            if (object.getName().equals("zombiefantasma1")){
                // The 14 and 5 pixel offsets move the spawn point away from the object's map
                // corner before the division by pixelsPerUnit converts pixels to Box2D units; for
                // example, an object at x = 300 gives 314 / pixelsPerUnit. The "* 1" leaves each
                // offset unchanged.
                float x = object.getProperties().get("x", Float.class) + 14f * 1;
                float y = object.getProperties().get("y", Float.class) + 5f * 1;
                // A fresh Vector2 is made for each object, so the entries stored in spawnPoints
                // stay distinct objects even though the field is reassigned.
                spawnPosition = new Vector2(x / ((float) ZombieGame.pixelsPerUnit), y / ((float) ZombieGame.pixelsPerUnit));
                // This ghost gets platform bounds of its own x in units and 7.0, while
                // zombiefantasma2 below gets playerWidth and its x; the Enemy class decides how
                // those bounds are used.
                spawnZombie(physicsWorld, ninja, contactHandler, spawnPosition,
                        false, x / ZombieGame.pixelsPerUnit, 7.0f, "derecha", fantasmaRegions, false, "fantasma", zombieScale, fantasmaFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiefantasma2")){
                float x = object.getProperties().get("x", Float.class) + 14f * 1;
                float y = object.getProperties().get("y", Float.class) + 5f * 1;
                spawnPosition = new Vector2(x / ((float) ZombieGame.pixelsPerUnit), y / ((float) ZombieGame.pixelsPerUnit));
                spawnZombie(physicsWorld, ninja, contactHandler, spawnPosition,
                        false, playerWidth, x / ZombieGame.pixelsPerUnit, "derecha", fantasmaRegions, false, "fantasma", zombieScale, fantasmaFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Builds four mummy animation strips, the third taken from spriteSheet3bis instead of
     * spriteSheet3, and spawns each mummy found with zero platform bounds and the "izquierda"
     * state.
     */
    private void spawnMummies() {

        momiaFrameCounts[0] = 6;
        momiaFrameCounts[1] = 14;
        momiaFrameCounts[2] = 8;
        momiaFrameCounts[3] = 8;

        TextureRegion region0 = new TextureRegion(spriteSheet3, 0, 372, 1024, 171);
        TextureRegion region1 = new TextureRegion(spriteSheet3, 0, 543, 1024, 73);
        TextureRegion region2 = new TextureRegion(spriteSheet3bis, 0, 0, 1024, 128);
        TextureRegion region3 = new TextureRegion(spriteSheet3, 0, 616, 1024, 128);

        momiaRegions[0] = region0;
        momiaRegions[1] = region1;
        momiaRegions[2] = region2;
        momiaRegions[3] = region3;

        MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
        for (MapObject object : objects) {
            if (object.getName().equals("zombiemomia1")){
                float x = object.getProperties().get("x", Float.class) + 14f * 1;
                // Mummies use a 6 pixel upward offset, where most other types use 5.
                float y = object.getProperties().get("y", Float.class) + 6f * 1;
                spawnPosition = new Vector2(x / ((float) ZombieGame.pixelsPerUnit), y / ((float) ZombieGame.pixelsPerUnit));
                spawnZombie(physicsWorld, ninja, contactHandler, spawnPosition,
                        true, 0f, 0f, "izquierda", momiaRegions, false, "momia", zombieScale, momiaFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiemomia2")){
                float x = object.getProperties().get("x", Float.class) + 14f * 1;
                float y = object.getProperties().get("y", Float.class) + 6f * 1;
                spawnPosition = new Vector2(x / ((float) ZombieGame.pixelsPerUnit), y / ((float) ZombieGame.pixelsPerUnit));
                spawnZombie(physicsWorld, ninja, contactHandler, spawnPosition,
                        true, 0f, 0f, "izquierda", momiaRegions, false, "momia", zombieScale, momiaFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Cuts three pumpkin strips from spriteSheet4 below the ghost strips (y = 370, 505, 674) and
     * spawns zombiecalabaza1 with bounds 2.5 and its own x, and zombiecalabaza2 with zero bounds.
     */
    private void spawnPumpkins() {
        calabazaFrameCounts[0] = 10;
        calabazaFrameCounts[1] = 8;
        calabazaFrameCounts[2] = 10;

        TextureRegion region0 = new TextureRegion(spriteSheet4, 0, 370, 1024, 135);
        TextureRegion region1 = new TextureRegion(spriteSheet4, 0, 505, 1024, 169);
        TextureRegion region2 = new TextureRegion(spriteSheet4, 0, 674, 1024, 111);

        calabazaRegions[0] = region0;
        calabazaRegions[1] = region1;
        calabazaRegions[2] = region2;

        MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
        for (MapObject object : objects) {
            if (object.getName().equals("zombiecalabaza1")){
                float x = object.getProperties().get("x", Float.class) + 14f * 1;
                float y = object.getProperties().get("y", Float.class) + 5f * 1;
                spawnPosition = new Vector2(x / ZombieGame.pixelsPerUnit, y / ZombieGame.pixelsPerUnit);
                spawnZombie(physicsWorld, ninja, contactHandler, spawnPosition,
                        false, 2.5f, x / ZombieGame.pixelsPerUnit, "izquierda", calabazaRegions, false, "calabaza", zombieScale, calabazaFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecalabaza2")){
                float x = object.getProperties().get("x", Float.class) + 14f * 1;
                float y = object.getProperties().get("y", Float.class) + 5f * 1;
                spawnPosition = new Vector2(x / ZombieGame.pixelsPerUnit, y / ZombieGame.pixelsPerUnit);
                spawnZombie(physicsWorld, ninja, contactHandler, spawnPosition,
                        false, 0f, 0f, "izquierda", calabazaRegions, false, "calabaza", zombieScale, calabazaFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * The call order below is required: the stage must exist before createWorldAndMap hands it to
     * the control Hud. The world, contact handler and map must exist before createNinja and the
     * spawn helpers use them, and ninja must exist before any Enemy receives it as its hero.
     * loadTextures runs first because createNinja and the Hud cut regions from the ninja sheet it
     * fetches.
     */
    public Level39Part4Screen(final ZombieGame game) {
        super(game);
        this.assets = this.game.getAssets();
        this.zombies = new LinkedList<Enemy>();
        this.movingZombies = new LinkedList<ZombieActor>();
        this.spawnPoints = new LinkedList<Vector2>();
        bossActor = null;
        this.coffins = new LinkedList<Coffin>();
        this.stateTime = 0.f;
        this.chicoRegions = new TextureRegion[2];
        this.chicaRegions = new TextureRegion[2];
        this.tornillosRegions = new TextureRegion[2];
        this.cerebroRegions = new TextureRegion[5];
        this.cacerolaRegions = new TextureRegion[5];
        this.momiaRegions = new TextureRegion[4];
        this.fantasmaRegions = new TextureRegion[2];
        // Array sizes must match the indices the spawn helpers fill: two slots each for the chico,
        // chica, tornillos and fantasma types, five for cerebro and cacerola, four for momia, and
        // three for calabaza.
        this.calabazaRegions = new TextureRegion[3];
        this.chicoFrameCounts = new int[2];
        this.tornillosFrameCounts = new int[2];
        this.cerebroFrameCounts = new int[3];
        this.cacerolaFrameCounts = new int[3];
        this.momiaFrameCounts = new int[4];
        this.fantasmaFrameCounts = new int[2];
        this.calabazaFrameCounts = new int[3];
        this.mainGame = game;
        // Continuous rendering makes render run every frame, and all level timing here counts
        // render calls.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static and keeps its value across screen instances; resetting it here
        // restarts the kill goal for every new or restarted level.
        ZombieActor.groupIndex = 0;
        this.loadSounds();
        this.loadTextures();
        this.createStageAndSkin();
        this.createWorldAndMap();
        this.createNinja();
        this.spawnAllZombies();
        this.loadLevelObjects();
    }

    /**
     * Sets the chico frame counts, cuts two strips from spriteSheet1, and spawns the chico
     * objects; spawnChicas relies on the counts set here.
     */
    private void spawnChicos(){
        chicoFrameCounts[0] = 15;
        chicoFrameCounts[1] = 10;

        TextureRegion region0 = new TextureRegion(spriteSheet1, 0, 0, 1024, 82);
        TextureRegion region1 = new TextureRegion(spriteSheet1, 0, 82, 1024, 124);

        chicoRegions[0] = region0;
        chicoRegions[1] = region1;

        MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
        for (MapObject object : objects) {
            if (object.getName().equals("zombiechico1")){
                float x = object.getProperties().get("x", Float.class) + 14f * 1;
                float y = object.getProperties().get("y", Float.class) + 5f * 1;
                spawnPosition = new Vector2(x / ZombieGame.pixelsPerUnit, y / ZombieGame.pixelsPerUnit);
                spawnZombie(physicsWorld, ninja, contactHandler, spawnPosition,
                        false, 0.6f, x / ZombieGame.pixelsPerUnit, "izquierda", chicoRegions, false, "chico", zombieScale, chicoFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico2")){
                // zombiechico2 uses a 16 pixel offset on both axes, left = true, bounds 7.36 and
                // its own x, and the "derecha" state, unlike zombiechico1.
                float x = object.getProperties().get("x", Float.class) + 16f * 1;
                float y = object.getProperties().get("y", Float.class) + 16f * 1;
                spawnPosition = new Vector2(x / ZombieGame.pixelsPerUnit, y / ZombieGame.pixelsPerUnit);
                spawnZombie(physicsWorld, ninja, contactHandler, spawnPosition,
                        true, 7.36f, x / ZombieGame.pixelsPerUnit, "derecha", chicoRegions, false, "chico", zombieScale, chicoFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Cuts two strips from the top of spriteSheet2 and spawns both tornillos objects with zero
     * bounds; the second one uses offsets of 16 and 1 pixels.
     */
    private void spawnScrews(){
        tornillosFrameCounts[0] = 6;
        tornillosFrameCounts[1] = 12;

        TextureRegion region0 = new TextureRegion(spriteSheet2, 0,0,1024,171);
        TextureRegion region1 = new TextureRegion(spriteSheet2,0,171,1024,85);

        tornillosRegions[0] = region0;
        tornillosRegions[1] = region1;

        MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
        for (MapObject object : objects) {
            if (object.getName().equals("zombietornillos1")){
                float x = object.getProperties().get("x", Float.class) + 14f * 1;
                float y = object.getProperties().get("y", Float.class) + 5f * 1;
                spawnPosition = new Vector2(x / ZombieGame.pixelsPerUnit, y / ZombieGame.pixelsPerUnit);
                spawnZombie(physicsWorld, ninja, contactHandler, spawnPosition,
                        false, 0f, 0f, "izquierda", tornillosRegions, false, "tornillos", zombieScale, tornillosFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombietornillos2")){
                float x = object.getProperties().get("x", Float.class) + 16f * 1;
                float y = object.getProperties().get("y", Float.class) + 1f * 1;
                spawnPosition = new Vector2(x / ZombieGame.pixelsPerUnit, y / ZombieGame.pixelsPerUnit);
                spawnZombie(physicsWorld, ninja, contactHandler, spawnPosition,
                        false, 0f, 0f, "izquierda", tornillosRegions, false, "tornillos", zombieScale, tornillosFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * cerebroRegions receives five regions: three full-width strips and two narrower cut-outs
     * starting at y = 640. cerebroFrameCounts holds three counts.
     */
    private void spawnBrains(){
        cerebroFrameCounts[0] = 6;
        cerebroFrameCounts[1] = 12;
        cerebroFrameCounts[2] = 8;

        TextureRegion region0 = new TextureRegion(spriteSheet2, 0,256,1024,171);
        TextureRegion region1 = new TextureRegion(spriteSheet2,0,427,1024,85);
        TextureRegion region2 = new TextureRegion(spriteSheet2,0,512,1024,128);
        TextureRegion region3 = new TextureRegion(spriteSheet2,512,640,150,128);
        TextureRegion region4 = new TextureRegion(spriteSheet2,672,640,114,128);

        cerebroRegions[0] = region0;
        cerebroRegions[1] = region1;
        cerebroRegions[2] = region2;
        cerebroRegions[3] = region3;
        cerebroRegions[4] = region4;

        MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
        for (MapObject object : objects) {
            if (object.getName().equals("zombiecerebro1")){
                float x = object.getProperties().get("x", Float.class) + 14f * 1;
                float y = object.getProperties().get("y", Float.class) + 6f * 1;
                spawnPosition = new Vector2(x / ZombieGame.pixelsPerUnit, y / ZombieGame.pixelsPerUnit);
                // Stored before spawnZombie, which reads it; see brainBonus.
                brainBonus = 150;
                spawnZombie(physicsWorld, ninja, contactHandler, spawnPosition,
                        false, 0.6f, x / ZombieGame.pixelsPerUnit, "izquierda", cerebroRegions, false, "cerebro", zombieScale, cerebroFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecerebro2")){
                float x = object.getProperties().get("x", Float.class) + 16f * 1;
                float y = object.getProperties().get("y", Float.class) + 6f * 1;
                spawnPosition = new Vector2(x / ZombieGame.pixelsPerUnit, y / ZombieGame.pixelsPerUnit);
                brainBonus = 250;
                spawnZombie(physicsWorld, ninja, contactHandler, spawnPosition,
                        true, 7.36f, x / ZombieGame.pixelsPerUnit, "derecha", cerebroRegions, false, "cerebro", zombieScale, cerebroFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Mirrors spawnBrains on spriteSheet3: three full-width strips plus two narrower cut-outs at y
     * = 762, with cacerolaBonus set just before each spawn.
     */
    private void spawnCacerolas(){
        cacerolaFrameCounts[0] = 6;
        cacerolaFrameCounts[1] = 14;
        cacerolaFrameCounts[2] = 8;

        TextureRegion region0 = new TextureRegion(spriteSheet3, 0, 0, 1024, 171);
        TextureRegion region1 = new TextureRegion(spriteSheet3, 0, 171, 1024, 73);
        TextureRegion region2 = new TextureRegion(spriteSheet3, 0, 244, 1024, 128);
        TextureRegion region3 = new TextureRegion(spriteSheet3, 512, 762, 178, 128);
        TextureRegion region4 = new TextureRegion(spriteSheet3,690,762,114,128);

        cacerolaRegions[0] = region0;
        cacerolaRegions[1] = region1;
        cacerolaRegions[2] = region2;
        cacerolaRegions[3] = region3;
        cacerolaRegions[4] = region4;

        MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
        for (MapObject object : objects) {
            if (object.getName().equals("zombiecacerola1")){
                float x = object.getProperties().get("x", Float.class) + 14f * 1;
                float y = object.getProperties().get("y", Float.class) + 6f * 1;
                spawnPosition = new Vector2(x / ZombieGame.pixelsPerUnit, y / ZombieGame.pixelsPerUnit);
                cacerolaBonus = 150;
                spawnZombie(physicsWorld, ninja, contactHandler, spawnPosition,
                        true, 0f, 0f, "izquierda", cacerolaRegions, false, "cacerola", zombieScale, cacerolaFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecacerola2")){
                float x = object.getProperties().get("x", Float.class) + 14f * 1;
                float y = object.getProperties().get("y", Float.class) + 6f * 1;
                spawnPosition = new Vector2(x / ZombieGame.pixelsPerUnit, y / ZombieGame.pixelsPerUnit);
                cacerolaBonus = 250;
                spawnZombie(physicsWorld, ninja, contactHandler, spawnPosition,
                        false, x / ZombieGame.pixelsPerUnit, 4f, "izquierda", cacerolaRegions, false, "cacerola", zombieScale, cacerolaFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Sets no frame counts of its own and passes chicoFrameCounts, so it depends on spawnChicos
     * having run first, as spawnAllZombies ensures.
     */
    private void spawnChicas(){
        TextureRegion region0 = new TextureRegion(spriteSheet1, 0, 206, 1024, 71);
        TextureRegion region1 = new TextureRegion(spriteSheet1, 0,277,1024,128);

        chicaRegions[0] = region0;
        chicaRegions[1] = region1;

        MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
        for (MapObject object : objects) {
            if (object.getName().equals("zombiechica1")){
                float x = object.getProperties().get("x", Float.class) + 14f * 1;
                float y = object.getProperties().get("y", Float.class) + 5f * 1;
                spawnPosition = new Vector2(x / ZombieGame.pixelsPerUnit, y / ZombieGame.pixelsPerUnit);
                spawnZombie(physicsWorld, ninja, contactHandler, spawnPosition,
                        false, 0.6f, x / ZombieGame.pixelsPerUnit, "izquierda", chicaRegions, false, "chica", zombieScale, chicoFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechica2")){
                float x = object.getProperties().get("x", Float.class) + 16f * 1;
                float y = object.getProperties().get("y", Float.class) + 1f * 1;
                spawnPosition = new Vector2(x / ZombieGame.pixelsPerUnit, y / ZombieGame.pixelsPerUnit);
                spawnZombie(physicsWorld, ninja, contactHandler, spawnPosition,
                        true, 7.36f, x / ZombieGame.pixelsPerUnit, "derecha", chicaRegions, false, "chica", zombieScale, chicoFrameCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Called on every frame in which groupIndex equals killGoal. The first such call creates one
     * coffin at every recorded spawn point and zeroes elapsedTicks, which restarts the count that
     * timeLimit is checked against. Later calls only update the existing coffins.
     */
    private void spawnCoffins() {
        if (currentCoffin == null){
            elapsedTicks = 0;
            for (Iterator iterator1 = this.spawnPoints.iterator(); iterator1.hasNext(); ) {
                Vector2 spawn = (Vector2) iterator1.next();
                // Each loop pass overwrites currentCoffin, so after the loop it points at the last
                // coffin, which is enough to mark the batch as created.
                currentCoffin = new Coffin(coffinName, physicsWorld, spawn, coffinRegion,
                        coffinTop, assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        // Runs on every call, including the creating one.
        updateCoffins();
    }

    /**
     * Launches each coffin that has been hit and marks it caught, on every call until that coffin
     * reports dead. At most one dead coffin is destroyed and counted per call, because the loop
     * stops at the first one. The list removal waits until after the loop so the iterator is never
     * invalidated.
     */
    public void updateCoffins(){
        Coffin toDestroy = null;
        for (Iterator iterator1 = this.coffins.iterator(); iterator1.hasNext(); ) {
            Coffin coffin = (Coffin) iterator1.next();
            if(coffin.hit == true){
                coffin.launch();
                coffin.caught = true;
                if(coffin.dead){
                    toDestroy = coffin;
                    coffin.destroy();
                    // removeActor takes effect on the stage's next act, so the stage's actor list
                    // is not changed by this call itself.
                    coffin.addAction(Actions.removeActor());
                    this.killCount++;
                    break;
                }
            }
        }
        if (toDestroy != null) {
            coffins.remove(toDestroy);
        }
    }

    /**
     * Spawns a zombie(enemy) on the level.
     *
     * @param physicsWorld    Box2D world.
     * @param contactListener Collision handler.
     * @param spawnPoint      Zombie spawn point.
     * @param state           Movement state "derecha" or "izquierda"
     * @param animFrames      Animation cycle frames
     */
    private void spawnZombie(World physicsWorld, Player hero, CollisionListener contactListener, Vector2 spawnPoint,
                             boolean left, float platLeft, float platRight, String state, TextureRegion[] animFrames, boolean vertical, String zName, float zombieSize, int[] frameCounters, boolean gravity) {
        // The Enemy constructor takes its arguments in a different order from this method's
        // parameters, with the name last.
        currentZombie = new Enemy(assets, this.stage, physicsWorld, hero, contactListener, spawnPoint,
                platLeft, platRight, state, animFrames, vertical, zombieSize, frameCounters, gravity, zName);
        currentZombie.setName(zName);
        // The cooldown comes from the bonus field that the calling helper set just before this
        // call.
        if (zName.equals("cerebro")){
            ((Enemy) currentZombie).setBrainCooldown(brainBonus);
        }
        if (zName.equals("cacerola")){
            ((Enemy) currentZombie).setPanCooldown(cacerolaBonus);
        }
        zombies.add(currentZombie);
        this.stage.addActor(currentZombie);
    }

    /**
     * Order matters: spawnChicos must run before spawnChicas, which reuses its frame counts. The
     * order also fixes the order of spawnPoints and thus of the coffins.
     */
    private void spawnAllZombies() {
        spawnChicos();
        spawnChicas();
        spawnScrews();
        spawnBrains();
        spawnCacerolas();
        spawnMummies();
        spawnGhosts();
        spawnPumpkins();
    }

    /**
     * Goes by the code rather than the name: only Projectile actors are handled, and each one
     * whose checkBounds returns true loses its body at once. The actor is queued for removal,
     * which leaves the stage's actor array unchanged while this loop walks it.
     */
    private void removeDeadEnemies() {
        for(Actor actor : this.stage.getActors())
        {
            if(actor instanceof Projectile) {
                if(((Projectile) actor).checkBounds()) {
                    ((Projectile) actor).removeBody();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Spawns the boss after bossSpawnTicks frames, but not once ZombieActor.groupIndex has
     * reached killGoal. The identity check keeps a second boss off the stage. bossSpawned is never
     * set back to false in this class, so a removed boss is not recreated on this screen instance.
     */
    private void spawnBoss() {
        if (bossSpawned == false && elapsedTicks > bossSpawnTicks && ZombieActor.groupIndex != killGoal && stage.getActors().contains(bossActor, true) == false) {
            // Places the boss at one tenth of the world width, 7.8 units up.
            Vector2 bossPosition = new Vector2((ZombieGame.widthUnit / 10f), 7.8f);
            bossActor = new Boss(physicsWorld, contactHandler,bossPosition,ninjaBarRegion, assets,ninja);
            stage.addActor(bossActor);
            bossSpawned = true;
            // The boss music loops, as set in loadSounds, until updateLevelState or an end path
            // stops it.
            calabazaMusic.play();
        }
    }

    /**
     * Unloads the boss music and stops the music.
     */
    final void releaseAudio()
    {
        // Unloading the boss music means a restarted screen's loadSounds finds it missing and
        // loads it again.
        this.assets.unload("sounds/music/calabaza.ogg");
        if (this.levelMusic.isPlaying())
            this.levelMusic.stop();
        if (this.calabazaMusic.isPlaying())
            this.calabazaMusic.stop();
    }

    /**
     * Removes finished zombie actors and, once the kill goal is reached,
     * removes the boss, spawns the coffins and moves on to the next level.
     */
    public void updateLevelState()
    {
        // Each pending-removal zombie is destroyed and marked finished on every call. Only one
        // that was also hit by a pang leaves the list, at most one per call, and it is removed
        // after the loop so the iterator stays valid.
        ZombieActor remove1 = null;
        for (Iterator iterator1 = this.movingZombies.iterator(); iterator1.hasNext(); )
        {
            ZombieActor zombie = (ZombieActor)iterator1.next();
            if(zombie.pendingRemoval)
            {
                zombie.destroy();
                zombie.finished = true;
                if(zombie.hitByPang)
                {
                    remove1 = zombie;
                    zombie.removeBody();
                    zombie.addAction(Actions.removeActor());
                    break;
                }
            }
        }
        if (remove1 != null) {
            movingZombies.remove(remove1);
        }

        // The test is an equality, so this block runs only while the static counter is exactly
        // killGoal.
        if (ZombieActor.groupIndex == killGoal)
        {
            // Clearing bossActor lets dispose skip it. spawnBoss will not make another boss,
            // because bossSpawned is already set and groupIndex equals killGoal.
            if(this.bossActor != null) {
                this.bossActor.removeBody();
                this.bossActor.addAction(Actions.removeActor());
                this.bossActor = null;
                if (this.calabazaMusic.isPlaying())
                    this.calabazaMusic.stop();
            }

            // Places the coffins once and then updates them on every frame of this phase.
            spawnCoffins();
            //Switch to next screen.
            if(elapsedTicks > timeLimit || killCount == killGoal)
            {
                if (this.ended == false)
                {
                    if (this.calabazaMusic.isPlaying())
                        this.calabazaMusic.stop();
                    if (this.levelMusic.isPlaying())
                        this.levelMusic.stop();
                    // dispose runs before the screen switch; render checks disposed right after
                    // this method and returns, so the world is not used afterwards.
                    dispose();
                    if (this.zombies.size() > 0)
                        this.zombies.clear();
                    // The next level is loaded through a LoadingScreen that is given
                    // nextLevelName.
                    this.game.setScreen(new LoadingScreen(this.game, nextLevelName));
                }
            }
        }
    }

    /**
     * Turns the first disabled Enemy into a ZombieActor.
     */

    public void releaseZombies()
    {
        // Converts at most one Enemy per call: the first one flagged disabled is swapped for a
        // ZombieActor built from that type's three frames at the same spot.
        for(Enemy zombie : this.zombies)
        {
            if (zombie.disabled == true)
            {
                // The position is read before destroyBody, because the body is gone afterwards.
                Vector2 enemyPosition = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());
                //Release zombie under a new ZombieActor.
                if(zombie.getName().compareTo("chica") == 0)
                {
                    movingZombie = new ZombieActor(this.physicsWorld, this.contactHandler, enemyPosition, this.chicaFrame1, this.chicaFrame2, this.chicaFrame3, this.assets, this.defaultSpeed, this.zombieScale);
                    movingZombie.setName("chica");
                }
                else if(zombie.getName().compareTo("chico") == 0)
                {
                    movingZombie = new ZombieActor(this.physicsWorld, this.contactHandler, enemyPosition, this.chicoFrame1, this.chicoFrame2, this.chicoFrame3, this.assets, this.defaultSpeed, this.zombieScale);
                    movingZombie.setName("chico");
                }
                else if(zombie.getName().compareTo("tornillos") == 0)
                {
                    movingZombie = new ZombieActor(this.physicsWorld, this.contactHandler, enemyPosition, this.tornillosFrame1, this.tornillosFrame2, this.tornillosFrame3, this.assets, this.defaultSpeed, this.zombieScale);
                    movingZombie.setName("tornillos");
                }
                else if(zombie.getName().compareTo("cerebro") == 0)
                {
                    movingZombie = new ZombieActor(this.physicsWorld, this.contactHandler, enemyPosition, this.cerebroFrame1, this.cerebroFrame2, this.cerebroFrame3, this.assets, this.defaultSpeed, this.zombieScale);
                    movingZombie.setName("cerebro");
                }
                else if(zombie.getName().compareTo("cacerola") == 0)
                {
                    movingZombie = new ZombieActor(this.physicsWorld, this.contactHandler, enemyPosition, this.cacerolaFrame1, this.cacerolaFrame2, this.cacerolaFrame3, this.assets, this.defaultSpeed, this.zombieScale);
                    movingZombie.setName("cacerola");
                }
                else if(zombie.getName().compareTo("momia") == 0)
                {
                    movingZombie = new ZombieActor(this.physicsWorld, this.contactHandler, enemyPosition, this.momiaFrame1, this.momiaFrame2, this.momiaFrame3, this.assets, this.defaultSpeed, this.zombieScale);
                    movingZombie.setName("momia");
                }
                else if(zombie.getName().compareTo("fantasma") == 0)
                {
                    movingZombie = new ZombieActor(this.physicsWorld, this.contactHandler, enemyPosition, this.fantasmaFrame1, this.fantasmaFrame2, this.fantasmaFrame3, this.assets, this.defaultSpeed, this.zombieScale);
                    movingZombie.setName("fantasma");
                }
                else if(zombie.getName().compareTo("calabaza") == 0)
                {
                    movingZombie = new ZombieActor(this.physicsWorld, this.contactHandler, enemyPosition, this.calabazaFrame1, this.calabazaFrame2, this.calabazaFrame3, this.assets, this.defaultSpeed, this.zombieScale);
                    movingZombie.setName("calabaza");
                }
                this.movingZombies.add(movingZombie);
                this.stage.addActor(movingZombie);
                if(zombie != null) {
                    this.zombies.remove(zombie);
                }
                // Every remaining Enemy has its disabled flag cleared, so other enemies flagged in
                // the same frame stay Enemy actors.
                for(Enemy z2 : this.zombies)
                {
                    z2.disabled = false;
                }
                // Ends the for-each right after zombies was changed; advancing its iterator again
                // would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Reverses releaseZombies for the first ZombieActor that is revived and not finished. It
     * rebuilds an Enemy of the same type in the "movimientolibre" state at that body's position,
     * with zero bounds and vertical set to true, and moves it from movingZombies to zombies.
     */
    public void respawnMovingZombies()
    {
        ZombieActor remove = null;
        for(ZombieActor zombie : this.movingZombies)
        {
            if (zombie.revived == true && zombie.finished == false)
            {
                // The position is read before removeBody, as in releaseZombies.
                Vector2 platPosition = zombie.getBody().getPosition();
                zombie.removeBody();
                zombie.remove();
                //Release zombie under a new Enemy.
                if(zombie.getName().compareTo("chica") == 0)
                {
                    currentName = "chica";
                    // The scale differs by type: 0 for chica; 1 for chico, tornillos, cerebro and
                    // cacerola; 1.5 for momia, fantasma and calabaza. Only chica is built with
                    // gravity set to true.
                    currentZombie = new Enemy(this.assets, this.stage, this.physicsWorld, this.ninja, this.contactHandler, platPosition, 0f, 0f,"movimientolibre", this.chicaRegions, true, 0f, this.chicoFrameCounts, true, currentName);
                    currentZombie.setName("chica");
                }
                else if(zombie.getName().compareTo("chico") == 0)
                {
                    currentName = "chico";
                    currentZombie = new Enemy(this.assets, this.stage, this.physicsWorld, this.ninja, this.contactHandler, platPosition, 0f, 0f,"movimientolibre", this.chicoRegions, true, 1f, this.chicoFrameCounts, false, currentName);
                    currentZombie.setName("chico");
                }
                else if(zombie.getName().compareTo("tornillos") == 0)
                {
                    currentName = "tornillos";
                    currentZombie = new Enemy(this.assets, this.stage, this.physicsWorld, this.ninja, this.contactHandler, platPosition, 0f, 0f,"movimientolibre", this.tornillosRegions, true, 1f, this.tornillosFrameCounts, false, currentName);
                    currentZombie.setName("tornillos");
                }
                else if(zombie.getName().compareTo("cerebro") == 0)
                {
                    currentName = "cerebro";
                    currentZombie = new Enemy(this.assets, this.stage, this.physicsWorld, this.ninja, this.contactHandler, platPosition, 0f, 0f,"movimientolibre", this.cerebroRegions, true, 1f, this.cerebroFrameCounts, false, currentName);
                    currentZombie.setName("cerebro");
                    // Picks the cooldown from randomInt(1,3): 1 gives 150, 2 gives 200 and 3 gives
                    // 250; any other value keeps the initial 150.
                    int ran = currentZombie.randomInt(1,3);
                    int speedBonus = 150;
                    switch (ran) {
                        case 1:
                            speedBonus = 150;
                            break;
                        case 2:
                            speedBonus = 200;
                            break;
                        case 3:
                            speedBonus = 250;
                            break;
                    }
                    currentZombie.setBrainCooldown(speedBonus);
                }
                else if(zombie.getName().compareTo("cacerola") == 0)
                {
                    currentName = "cacerola";
                    currentZombie = new Enemy(this.assets, this.stage, this.physicsWorld, this.ninja, this.contactHandler, platPosition, 0f, 0f,"movimientolibre", this.cacerolaRegions, true, 1f, this.cacerolaFrameCounts, false, currentName);
                    currentZombie.setName("cacerola");
                    int ran = currentZombie.randomInt(1,3);
                    int speedBonus = 150;
                    switch (ran) {
                        case 1:
                            speedBonus = 150;
                            break;
                        case 2:
                            speedBonus = 200;
                            break;
                        case 3:
                            speedBonus = 250;
                            break;
                    }
                    currentZombie.setPanCooldown(speedBonus);
                }
                else if(zombie.getName().compareTo("momia") == 0)
                {
                    currentName = "momia";
                    currentZombie = new Enemy(this.assets, this.stage, this.physicsWorld, this.ninja, this.contactHandler, platPosition, 0f, 0f,"movimientolibre", this.momiaRegions, true, 1.5f, this.momiaFrameCounts, false, currentName);
                    currentZombie.setName("momia");
                }
                else if(zombie.getName().compareTo("fantasma") == 0)
                {
                    currentName = "fantasma";
                    currentZombie = new Enemy(this.assets, this.stage, this.physicsWorld, this.ninja, this.contactHandler, platPosition, 0f, 0f,"movimientolibre", this.fantasmaRegions, true, 1.5f, this.fantasmaFrameCounts, false, currentName);
                    currentZombie.setName("fantasma");
                }
                else if(zombie.getName().compareTo("calabaza") == 0)
                {
                    currentName = "calabaza";
                    currentZombie = new Enemy(this.assets, this.stage, this.physicsWorld, this.ninja, this.contactHandler, platPosition, 0f, 0f,"movimientolibre", this.calabazaRegions, true, 1.5f, this.calabazaFrameCounts, false, currentName);
                    currentZombie.setName("calabaza");
                }
                this.zombies.add(currentZombie);
                this.stage.addActor(currentZombie);
                remove = zombie;
                break;
            }
            else{
                // Clears finished on each zombie passed over. updateLevelState sets the flag again
                // earlier in every render for zombies still pending removal, so the flag only
                // blocks conversion within the frame in which it was set.
                zombie.finished = false;
            }
        }
        if(remove != null) {
            // The removal comes after the loop, which has already broken out, so the for-each
            // iterator is not disturbed.
            movingZombies.remove(remove);
        }
    }

    /**
     * Loads the sounds and music.
     */
    private void loadSounds()
    {
        // Each asset is loaded synchronously with finishLoading, and only if the manager does not
        // already hold it, so sounds kept from an earlier screen are reused.
        if (!this.assets.isLoaded("sounds/sfx/shot.ogg")) {
            this.assets.load("sounds/sfx/shot.ogg", Sound.class);
            this.assets.finishLoading();
        }
        if (!this.assets.isLoaded("sounds/sfx/pang.ogg")) {
            this.assets.load("sounds/sfx/pang.ogg", Sound.class);
            this.assets.finishLoading();
        }
        if (!this.assets.isLoaded("sounds/music/level.ogg")) {
            this.assets.load("sounds/music/level.ogg", Music.class);
            this.assets.finishLoading();
        }
        if (!this.assets.isLoaded("sounds/music/calabaza.ogg")) {
            this.assets.load("sounds/music/calabaza.ogg", Music.class);
            this.assets.finishLoading();
        }
        // get needs every asset above to be loaded; the guarded loads ensure that.
        this.shotSound = this.assets.get("sounds/sfx/shot.ogg", Sound.class);
        this.levelMusic = this.assets.get("sounds/music/level.ogg", Music.class);
        // Both music tracks loop; show starts the level track and spawnBoss starts the boss track.
        this.levelMusic.setLooping(true);
        this.calabazaMusic = this.assets.get("sounds/music/calabaza.ogg", Music.class);
        this.calabazaMusic.setLooping(true);
    }

    /**
     * Creates the controls, loads the map created with Tiled and creates the Box2D world.
     */
    private void createWorldAndMap()
    {
        // Needs the stage from createStageAndSkin and ninjaSheet from loadTextures; the starting
        // score comes from the saved value that Hud.loadScore returns.
        hudControls = new com.elratec.halloweenzombie.control.Hud(this.stage, this.assets, levelKey, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);
        //Map
        this.mapLoader = new TmxMapLoader();
        this.tiledMap = this.mapLoader.load(this.tmxPath);
        this.mapRenderer = new OrthogonalTiledMapRenderer(this.tiledMap);
        // Copies the stage camera's combined matrix as it is now and scales it by pixelsPerUnit,
        // so Box2D units map to stage pixels; later camera changes do not update this copy.
        this.cameraMatrix = new Matrix4(this.stage.getCamera().combined);
        this.cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);
        this.debugRenderer = new Box2DDebugRenderer();
        // Colours static bodies red when the debug renderer draws them.
        this.debugRenderer.SHAPE_STATIC.set(1.0f, 0.0f, 0.0f, 1.0f);
        // Gravity of 10 units per second squared pointing down, with sleeping bodies allowed.
        this.physicsWorld = new World( new Vector2(0, -10f), true);
        this.contactHandler =	new CollisionListener();
        // The same CollisionListener is passed to the player, enemies, coffins and boss, and
        // handleInput and checkEndOfLevel read its player-hurt flag.
        this.physicsWorld.setContactListener(this.contactHandler);
    }

    /**
     * Loads the sprite sheets and creates the TextureRegions used.
     */
    private void loadTextures()
    {
        // AssetManager.get throws for assets that are not loaded, so these sheets and the bundle
        // must already be loaded before this screen is built.
        spriteSheet1 = this.assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spriteSheet2 = this.assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spriteSheet3 = this.assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        spriteSheet3bis = this.assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        spriteSheet4 = this.assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet = this.assets.get("gfx/ninja/spritesheet.png", Texture.class);
        spriteSheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet3bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = this.assets.get("location/bundle", I18NBundle.class);

        // Frame1 and Frame2 of each type start at the same corner: Frame1 is 128 pixels wide and
        // Frame2 is 256 pixels wide. Frame3 comes from the next row down.
        chicaFrame1 = new TextureRegion(spriteSheet1,0,533,128,128);
        chicaFrame2 = new TextureRegion(spriteSheet1,0,533,256,128);
        chicoFrame1 = new TextureRegion(spriteSheet1,0,405,128,128);
        chicoFrame2 = new TextureRegion(spriteSheet1,0,405,256,128);
        tornillosFrame1 = new TextureRegion(spriteSheet2,0,640,128,128);
        tornillosFrame2 = new TextureRegion(spriteSheet2,0,640,256,128);
        cerebroFrame1 = new TextureRegion(spriteSheet2,256,640,128,128);
        cerebroFrame2 = new TextureRegion(spriteSheet2,256,640,256,128);
        cacerolaFrame1 = new TextureRegion(spriteSheet3,0,762,128,128);
        cacerolaFrame2 = new TextureRegion(spriteSheet3,0,762,256,128);
        momiaFrame1 = new TextureRegion(spriteSheet3,256,762,128,128);
        momiaFrame2 = new TextureRegion(spriteSheet3,256,762,256,128);
        fantasmaFrame1 = new TextureRegion(spriteSheet4,0,785,128,128);
        fantasmaFrame2 = new TextureRegion(spriteSheet4,0,785,256,128);
        calabazaFrame1 = new TextureRegion(spriteSheet4,256,785,128,128);
        calabazaFrame2 = new TextureRegion(spriteSheet4,256,785,256,128);

        chicoFrame3 = new TextureRegion(spriteSheet1,0,661,128,128);
        chicaFrame3 = new TextureRegion(spriteSheet1,128,661,128,128);
        tornillosFrame3 = new TextureRegion(spriteSheet2,0,768,128,128);
        cerebroFrame3 = new TextureRegion(spriteSheet2,128,768,128,128);
        cacerolaFrame3 = new TextureRegion(spriteSheet3,0,890,128,128);
        momiaFrame3 = new TextureRegion(spriteSheet3,128,890,128,128);
        fantasmaFrame3 = new TextureRegion(spriteSheet4,512,785,128,128);
        calabazaFrame3 = new TextureRegion(spriteSheet4,640,785,128,128);
    }

    /**
     * Cuts the player's platform, bar and coffin regions from the ninja sheet, then creates the
     * Player. ninjaBarRegion, coffinRegion and coffinTop are kept in fields because spawnBoss and
     * spawnCoffins use them later.
     */
    private void createNinja()
    {
        ninja = null;
        TextureRegion platformL3  = new TextureRegion(this.ninjaSheet, 0, 0, 768, 64);
        TextureRegion platformL2  = new TextureRegion(this.ninjaSheet, 0, 64, 512, 64);
        TextureRegion platformL1  = new TextureRegion(this.ninjaSheet, 0, 128, 512, 64);
        TextureRegion platformS1  = new TextureRegion(this.ninjaSheet, 0, 192, 256, 64);
        TextureRegion platformS2  = new TextureRegion(this.ninjaSheet, 0, 576, 512, 64);
        TextureRegion jutsuSB = new TextureRegion(this.ninjaSheet, 0, 256, 64, 64);
        ninjaBarRegion = new TextureRegion(this.ninjaSheet, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(this.ninjaSheet, 0, 448, 64, 64);
        coffinTop = new TextureRegion(this.ninjaSheet, 0, 512, 64, 64);
        // Slots 0 to 4 and 6 are filled here; slot 5 is not assigned in this method.
        platformRegions = new TextureRegion[7];
        platformRegions[0] = platformS1;
        platformRegions[1] = platformL3;
        platformRegions[2] = platformL2;
        platformRegions[3] = platformL1;
        platformRegions[4] = jutsuSB;
        platformRegions[6] = platformS2;
        Vector2 ninjaPosition = new Vector2(playerWidth,playerHeight);
        //Starts new player
        ninja = new Player(physicsWorld, contactHandler, stage, platformRegions, ninjaPosition,true, hudControls, false, assets);
        // The player joins the stage before any Enemy, so it is ahead of them in the stage's actor
        // order.
        this.stage.addActor(ninja);
    }

    /**
     * Loads the UI skin and creates the level's stage with a reference back to this screen. A
     * StretchViewport of 800 by 928 fills any window size with a fixed virtual area.
     */
    private void createStageAndSkin()
    {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new Level39Part4KeyStage(this, new StretchViewport(800.0f, 928.0f));
    }

    /**
     * Loads the level tmx data.
     */
    private void loadLevelObjects(){
        //Map physics
        MapPhysics.initShapes();
        // All rectangle and polyline bodies must be created between initShapes and disposeShapes.
        // Only the stops layer is created with the last argument set to true; what that flag does
        // is decided inside MapPhysics.
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(this.physicsWorld, tiledMap, ZombieGame.ghostStopTag, ZombieGame.ghostStopTag, false);
        MapPhysics.createPolylineBodies(this.physicsWorld, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Cleanly destroys level data.
     */
    @Override
    public void dispose() {
        // Frees the map, renderer, physics bodies, stage, skin and debug renderer, and disposes
        // the world last, after every body removal. On Android it then submits the current score
        // through the game services.
        super.dispose();
        this.mapLoader = null;
        if (this.tiledMap != null)
            this.tiledMap.dispose();
        if (this.mapRenderer != null)
            this.mapRenderer.dispose();
        if (this.ninja != null)
            this.ninja.destroyBody();
        if (this.bossActor != null)
            this.bossActor.removeBody();
        if (this.effects != null)
            this.effects.destroy();
        // Enemies still in the list lose their bodies here; checkEndOfLevel and updateLevelState
        // clear the list only after this call.
        for(Enemy zombie : this.zombies)
        {
            zombie.destroyBody();
        }
        for(Coffin coffin : this.coffins)
        {
            coffin.destroy();
        }
        if (this.movingPlatform != null)
            this.movingPlatform.removeBody();
        for(Actor actor : this.stage.getActors())
        {
            actor.addAction(Actions.removeActor());
        }
        this.stage.dispose();
        this.skin.dispose();
        this.debugRenderer.dispose();
        this.physicsWorld.dispose();
        // Only Android builds submit the score; every other platform skips it.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.submitScore(com.elratec.halloweenzombie.control.Hud.getScore());
                break;
            default:
                break;
        }
    }

    /**
     * When the player is hurt, restarts the level, or shows the game over
     * screen once no lives are left.
     */
    private void checkEndOfLevel()
    {
        // Acts only while the contact handler reports the player as hurt. The player is paused and
        // put in a dying state, and once it reports dead a life is lost. With no lives left, the
        // game shows GameOverScreen; otherwise it restarts this level on a new screen instance.
        if (this.contactHandler.getPlayerHurt())
        {
            this.ninja.setPaused(true);
            this.ninja.setDying(true);
            if(this.ninja.dead) {
                this.ninja.loseLife();
                if (this.ninja.getLives() == 0) {
                    // Player.lives is static, so it is reset here so the next game starts with the
                    // full count.
                    Player.lives = ZombieGame.initialLives;
                    releaseAudio();
                    dispose();
                    if (this.zombies.size() > 0)
                        this.zombies.clear();
                    this.game.setScreen(new GameOverScreen(this.game));
                } else {
                    if (this.calabazaMusic.isPlaying())
                        this.calabazaMusic.stop();
                    releaseAudio();
                    dispose();
                    if (this.zombies.size() > 0)
                        this.zombies.clear();
                    // A fresh instance rebuilds everything, and its constructor resets
                    // ZombieActor.groupIndex.
                    this.game.setScreen(new Level39Part4Screen(this.game));
                }
            }
        }
    }

    /**
     * Wraps the player around the horizontal screen edges and drops
     * characters that fell too low back in from the top.
     */
    private void keepPlayerInBounds()
    {
        // A player whose body drops below y = 1.4 is moved to y = 8.5 with a downward speed of
        // 0.6, keeping its horizontal speed. Leaving past x = 0 or x = 8 moves it to the opposite
        // edge.
        Vector2 brainLinearVelocity = Vector2.Zero;
        if(this.ninja.getBodyY() < 1.4f)
        {
            Vector2 newPlayerPosition = this.ninja.getBody().getPosition();
            newPlayerPosition.y = 8.5f;
            this.ninja.getBody().setTransform(newPlayerPosition.x, newPlayerPosition.y, 0.0f);
            this.ninja.getBody().setLinearVelocity(this.ninja.getBody().getLinearVelocity().x, -0.6f);
        }
        // For example, a player at x = -0.1 reappears at x = 8.0, and one at x = 8.2 reappears at
        // x = 0.0; both keep their velocity.
        if(this.ninja.getBodyX() < 0.0f)
        {
            Vector2 newPlayerPosition = this.ninja.getBody().getPosition();
            newPlayerPosition.x = 8.0f;
            this.ninja.getBody().setTransform(newPlayerPosition.x, newPlayerPosition.y, 0.0f);
            this.ninja.getBody().setLinearVelocity(this.ninja.getBody().getLinearVelocity().x, this.ninja.getBody().getLinearVelocity().y);
        }
        if(this.ninja.getBodyX() > 8.0f)
        {
            Vector2 newPlayerPosition = this.ninja.getBody().getPosition();
            newPlayerPosition.x = 0.0f;
            this.ninja.getBody().setTransform(newPlayerPosition.x, newPlayerPosition.y, 0.0f);
            this.ninja.getBody().setLinearVelocity(this.ninja.getBody().getLinearVelocity().x, this.ninja.getBody().getLinearVelocity().y);
        }
        for(Enemy zombie : this.zombies)
        {
            Vector2 zombiePosition = zombie.getBody().getPosition();
            // Ghosts are never moved back up. Any other Enemy below 1.4 returns to y = 8.5 falling
            // at 1.5.
            if(zombiePosition.y < 1.4f && zombie.getName().compareTo("fantasma") != 0)
            {
                zombiePosition.y = 8.5f;
                zombie.getBody().setTransform(zombiePosition.x, zombiePosition.y, 0.0f);
                zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
                // Only the first low enemy found is moved per call; any others are handled on
                // later frames.
                break;
            }
        }
    }

    /**
     * Hides the level.
     */
    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Fully paused level.
     */
    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Renders the game level.
     */
    @Override
    public void render(float delta) {
        // The order below matters: physics and stage.act move everything before drawing, and the
        // map is drawn before stage.draw so tiles sit behind the sprites.
        super.render(delta);
        //game tick
        this.elapsedTicks++;

        // Reads the on-screen controls
        this.handleInput();
        // Steps the Box2D world
        this.stepPhysics();
        // Advances Stage. Moves Bodies
        this.stage.act();
        // Renders map background tiles
        this.mapRenderer.setView((OrthographicCamera)this.stage.getCamera());
        // The map renderer follows the stage camera, set just before this call.
        this.mapRenderer.render();
        // Renders Stage.  Draws Sprites
        this.stage.draw();
        // checkEndOfLevel may dispose this screen and switch to another; the disposed check right
        // after it stops the rest of the frame from touching the freed world.
        this.checkEndOfLevel();
        if (this.disposed)
            return;
        // Wraps characters that leave the screen
        this.keepPlayerInBounds();
        // The level rules pause while the player is dying, so no conversions, coffin logic or boss
        // spawn happen during the death.
        if (this.ninja.isDying() == false)
        {
            // Turns disabled enemies into zombie actors
            this.releaseZombies();
            // Removes finished zombies and checks the level goal
            this.updateLevelState();
            // updateLevelState can also dispose the screen when it moves to the next level.
            if (this.disposed)
                return;
            // Turns revived zombie actors back into enemies
            this.respawnMovingZombies();
            // Spawns the boss
            this.spawnBoss();
        }
        // Projectile cleanup still runs while the player is dying.
        removeDeadEnemies();
        removeFinishedActors();
    }

    /**
     * Updates the screen.
     * @param width the new width
     * @param height the new height
     */
    @Override
    public void resize(int width, int height) {
        // Passes the new window size to the viewport as its screen size.
        this.stage.getViewport().setScreenSize(width, height);
    }

    /**
     * Resumes the current level from pause.
     */
    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Fully shows the current level. Gets the input processors ready.
     */
    @Override
    public void show() {
        // Routes input to the stage, keeps the back key from closing the app, and starts the
        // looping level music.
        super.show();
        Gdx.input.setInputProcessor(this.stage);
        Gdx.input.setCatchBackKey(true);
        this.levelMusic.play();
    }

    /**
     * Ignores all controls while the player is hurt. Right, left and jump are checked every frame
     * while held or pressed.
     */
    public void handleInput() {
        if(this.contactHandler.getPlayerHurt() == false)
        {
            if(this.hudControls.isRightHeld()) {
                ninja.moveRight();
            }
            if (this.hudControls.isLeftHeld()) {
                ninja.moveLeft();
            }
            if (this.hudControls.isJumpPressed()) {
                ninja.jump();
            }
            if (this.hudControls.isJumpAltPressed()) {
                // The alternate press is cleared and a shot fired only when the player is not
                // jumping, so a press made mid-jump stays pending and fires on landing.
                if (ninja.isJumping() == false) {
                    hudControls.clearJumpAltPressed();
                    ninja.shoot();
                    this.shotSound.play();
                }
            }
        }
    }

    /**
     * Steps the world by a fixed 1/60 second at most once per render. The delta is capped at 0.25
     * so one long stall cannot add a large debt.
     */
    private void stepPhysics() {
        float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        this.stateTime += frameTime;
        // Example: deltas of 0.02 give 0.02 after one frame, so one step runs and about 0.0033
        // remains; after the next frame the total is about 0.0233, so another step runs. Slow
        // frames leave the surplus for later frames.
        if (this.stateTime >= 0.016666668f) {
            this.stateTime -= 0.016666668f;
            this.physicsWorld.step(0.016666668f, 6, 2);
        }
    }

    /**
     * Destroys each ProjectileActor that reports a hit and queues it for removal on the next act,
     * so the actor array is not changed during this loop.
     */
    private void removeFinishedActors() {
        for (Actor actor : this.stage.getActors())
        {
            if ((actor instanceof ProjectileActor) && (((ProjectileActor)actor).isHit()))
            {
                ((ProjectileActor)actor).destroy();
                actor.addAction(Actions.removeActor());
            }
        }
    }
}
