package com.elratec.halloweenzombie.levels4;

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

import java.util.Iterator;
import java.util.LinkedList;

public class ZombieLevelScreen2 extends BaseScreen {

    /**
     * Touch-control overlay from the control package: handleInput reads its left, right, jump and
     * fire states each frame. It is built in createWorld with the level label and current score
     * and is passed to the Player, so it must exist before createHero runs.
     */
    private Hud touchControls;

    private Box2DDebugRenderer debugRenderer;

    I18NBundle textBundle;

    boolean finished = false;

    // Assets
    private Texture sheet1Texture,  sheet3Texture,  ninjaSheetTexture,  sheet3bisTexture;

    /**
     * Holds every actor of the level, including enemies, zombies, coffins, projectiles and the
     * boss; set in initStage and passed to the Hud, Player and each Enemy, so initStage must run
     * before createWorld and createHero.
     */
    public Stage stage;

    private Texture sheet4Texture;

    private Texture sheet2Texture;

    private Sound shotSound;

    /**
     * A field initializer runs right after super(game) returns, so the superclass's game field is
     * read here before the constructor body assigns this class's own game field.
     */
    private final AssetManager manager = super.game.getAssets();

    Skin uiSkin;

    Music levelMusic;

    private CollisionListener collisionListener;

    private Matrix4 mapMatrix;

    private TextureRegion chicoRegionA,
            chicoRegionB,
            chicoRegionC,
            chicaRegionA,
            chicaRegionB,
            chicaRegionC,
            cacerolaRegionA,
            cacerolaRegionB,
            cacerolaRegionC,
            cerebroRegionA,
            cerebroRegionB,
            cerebroRegionC,
            tornillosRegionA,
            tornillosRegionB,
            tornillosRegionC,
            calabazaRegionA,
            calabazaRegionB,
            calabazaRegionC,
            fantasmaRegionA,
            fantasmaRegionB,
            fantasmaRegionC,
            momiaRegionA,
            momiaRegionB,
            momiaRegionC,
            coffinRegion,
            coffinAltRegion,
            bonusRegion;

    /**
     * Animation strips per enemy type, filled by the create*Zombies methods and reused by
     * respawnZombies, so every enemy of one type, first-spawned or revived, shares the same array
     * objects.
     */
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornillosFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private TextureRegion[] fantasmaFrames = new TextureRegion[2];
    private TextureRegion[] calabazaFrames = new TextureRegion[3];
    /**
     * Per-type hit values passed to each Enemy; chica enemies are also given chicoHits, which
     * createChicoZombies fills, so loadEntities calls it before createChicaZombies.
     */
    private int[] chicoHits = new int[2];
    private int[] tornillosHits = new int[2];
    private int[] cerebroHits = new int[3];
    private int[] cacerolaHits = new int[3];
    private int[] momiaHits = new int[4];
    private int[] fantasmaHits = new int[2];
    private int[] calabazaHits = new int[3];

    /**
     * Counted in render calls, not seconds: at 60 frames a second, 3450 frames is 57.5 s.
     */
    private final int BOSS_SPAWN_TIME = 3450;
    /**
     * Target for two counters: when the static ZombieActor.groupIndex equals it, the coffin phase
     * starts; when openedCoffins equals it, the level ends without waiting for TIME.
     */
    private final int REQUERIDOS = 6;
    /**
     * Speed and scale given to every ZombieActor that updateEnemies creates from a disabled enemy.
     */
    private final float ZOMBIE_SPEED = 6f;
    private final float ZOMBIE_SCALE = 1.5f;
    /**
     * Together these form the Vector2 passed to the Player constructor in createHero.
     */
    private final float HERO_W = 0.7f;
    private final float HERO_H = 1.7f;
    /**
     * Label handed to the Hud when createWorld builds it.
     */
    private final String LEVEL_LABEL = "38 3-5";
    private final String MAP_PATH = "gfx/tmx/level38/level38_3.tmx";
    /**
     * Name passed to LoadingScreen when the level is finished.
     */
    private final String NEXT_LEVEL_NAME = "level38_4";
    /**
     * Name given to each coffin, both in its constructor and as its actor name.
     */
    private final String ATAUD_OBJ = "ataud";
    /**
     * Frames allowed in the coffin phase before the level ends anyway; at 60 frames a second, 1500
     * is 25 s, measured from the frame coffins were placed, because spawnCoffins resets
     * frameCount.
     */
    private final int TIME = 1500;

    /**
     * Increased once per render; compared with BOSS_SPAWN_TIME before the coffin phase and with
     * TIME during it, after spawnCoffins resets it to 0.
     */
    private int frameCount = 0;
    /**
     * Increased by updateCoffins each time a coffin is found dead and removed.
     */
    private int openedCoffins = 0;

    // Entidades del nivel
    private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
    /**
     * Zombies made from disabled enemies; updateFallingZombies removes those hit by a pang, and
     * respawnZombies turns revived ones back into free-moving enemies.
     */
    private LinkedList<ZombieActor> fallingZombies = new LinkedList<ZombieActor>();

    /**
     * Start positions of every enemy made from the map, in creation order; spawnCoffins puts one
     * coffin on each, so there are as many coffins as map enemies.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    private ZombieActor fallingZombie;

    private Enemy currentEnemy;

    /**
     * Coffins still in play; updateCoffins takes out at most one dead coffin per call.
     */
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();

    /**
     * Unspent frame time carried between stepPhysics calls, always below one 1/60 s step after the
     * loop.
     */
    private float accumulator = 0f;

    // Mundo y rendering
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private TmxMapLoader mapLoader;
    private World world;

    // Actores principales
    public Player hero;
    private com.elratec.halloweenzombie.actor.Hud effects;
    /**
     * Boss actor, null until spawnBoss creates it and again after updateFallingZombies removes it
     * at the start of the coffin phase; dispose removes its body only when non-null.
     */
    public Boss bonus=null;

    ZombieGame game;
    private boolean pausedFlag = false;

    private Music pumpkinMusic;

    private TextureRegion[] heroFrames;

    /**
     * Keeps spawnBoss to one boss per screen instance, even after the boss has been removed.
     */
    private boolean bossSpawned = false;

    private Vector2 spawnPosition;

    /**
     * Last coffin created; as long as it is null, spawnCoffins treats the coffins as not yet
     * placed.
     */
    private Coffin coffin = null;

    private MovingPlatform movingPlatform = null;

    private String currentName = "";

    /**
     * Read by createEnemy when the enemy name is cerebro or cacerola, so each create method sets
     * the value just before calling it; map slot 1 gets 150 and slot 2 gets 250.
     */
    private int cerebroPoints=0,
                cacerolaPoints=0;

    /**
     * Builds the whole level: loadTextures supplies ninjaSheetTexture before createWorld hands it
     * to the Hud, initStage makes the stage before createWorld reads its camera, createWorld makes
     * the world and collision listener before createHero uses them, and the hero must exist before
     * loadEntities passes it to every Enemy.
     */
    public ZombieLevelScreen2(ZombieGame game) {
        super(game);
        this.game = game;

        // Continuous rendering keeps render running every frame, which the frame counters and
        // physics stepping depend on.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // Reseteamos los contadores
        ZombieActor.groupIndex=0;
        loadSounds();
        loadTextures();
        initStage();
        createWorld();
        createHero();
        loadEntities();
        loadMapLayers();
    }

    /**
     * Sets the ghost hit values and two frame strips, then scans the "crearzombies" layer once;
     * each object named zombiefantasma1 or zombiefantasma2 creates one enemy, a name appearing
     * twice creates two, and a missing name creates none.
     */
    private void createFantasmaZombies() {
        fantasmaHits[0] = 7;
        fantasmaHits[1] = 7;
        fantasmaFrames[0] = new TextureRegion(sheet4Texture, 0, 0, 1024, 182);
        fantasmaFrames[1] = new TextureRegion(sheet4Texture, 0, 182, 1024, 188);
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiefantasma1")) {
                // Map x and y are in pixels; an offset is added and the sum divided by
                // ZombieGame.pixelsPerUnit to get world units. If pixelsPerUnit were 32, an object
                // at x 50 would give (50 + 14) / 32 = 2.0. The cast relies on TmxMapLoader storing
                // x and y as Float properties.
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, hero, collisionListener, spawnPosition, false, x, 7.0F, "derecha", fantasmaFrames,
                        false, "fantasma", 1.5F, fantasmaHits, false);
                // The same Vector2 object is passed to the enemy and stored for spawnCoffins, so
                // every enemy start becomes a coffin position.
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiefantasma2")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, hero, collisionListener, spawnPosition, false, 0.7F, x, "derecha", fantasmaFrames,
                        false, "fantasma", 1.5F, fantasmaHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Builds five pot-zombie frames, the last two from small regions on the same sheet, and three
     * hit values, then creates an enemy for each object named zombiecacerola1 or zombiecacerola2.
     */
    private void createCacerolaZombies() {
        cacerolaHits[0] = 6;
        cacerolaHits[1] = 14;
        cacerolaHits[2] = 8;
        cacerolaFrames[0] = new TextureRegion(sheet3Texture, 0, 0, 1024, 171);
        cacerolaFrames[1] = new TextureRegion(sheet3Texture, 0, 171, 1024, 73);
        cacerolaFrames[2] = new TextureRegion(sheet3Texture, 0, 244, 1024, 128);
        cacerolaFrames[3] = new TextureRegion(sheet3Texture, 512, 762, 178, 128);
        cacerolaFrames[4] = new TextureRegion(sheet3Texture, 690, 762, 114, 128);
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecacerola1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // Set before createEnemy because createEnemy reads cacerolaPoints to call
                // setPanCooldown; the slot 2 branch overwrites it with 250.
                cacerolaPoints = 150;
                createEnemy(world, hero, collisionListener, spawnPosition, true, 0.0F, 0.0F, "izquierda",
                        cacerolaFrames, false, "cacerola", 1.5F, cacerolaHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecacerola2")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cacerolaPoints = 250;
                createEnemy(world, hero, collisionListener, spawnPosition, false, x, 4.0F, "izquierda",
                        cacerolaFrames, false, "cacerola", 1.5F, cacerolaHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Mummy frames come from two sheets, with the third strip taken from sheet3bisTexture; both
     * map slots create enemies with identical arguments apart from position.
     */
    private void createMomiaZombies() {
        momiaHits[0] = 6;
        momiaHits[1] = 14;
        momiaHits[2] = 8;
        momiaHits[3] = 8;
        momiaFrames[0] = new TextureRegion(sheet3Texture, 0, 372, 1024, 171);
        momiaFrames[1] = new TextureRegion(sheet3Texture, 0, 543, 1024, 73);
        momiaFrames[2] = new TextureRegion(sheet3bisTexture, 0, 0, 1024, 128);
        momiaFrames[3] = new TextureRegion(sheet3Texture, 0, 616, 1024, 128);
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiemomia1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, hero, collisionListener, spawnPosition, true, 0.0F, 0.0F, "izquierda",
                        momiaFrames, false, "momia", 1.5F, momiaHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiemomia2")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, hero, collisionListener, spawnPosition, true, 0.0F, 0.0F, "izquierda",
                        momiaFrames, false, "momia", 1.5F, momiaHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Pumpkin enemies use three strips from sheet4Texture and three hit values; slot 1 and slot 2
     * differ only in the two range floats passed to createEnemy.
     */
    private void createCalabazaZombies() {
        calabazaHits[0] = 10;
        calabazaHits[1] = 8;
        calabazaHits[2] = 10;
        calabazaFrames[0] = new TextureRegion(sheet4Texture, 0, 370, 1024, 135);
        calabazaFrames[1] = new TextureRegion(sheet4Texture, 0, 505, 1024, 169);
        calabazaFrames[2] = new TextureRegion(sheet4Texture, 0, 674, 1024, 111);
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecalabaza1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, hero, collisionListener, spawnPosition, false, 2.5F, x, "izquierda",
                        calabazaFrames, false, "calabaza", 1.5F, calabazaHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecalabaza2")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, hero, collisionListener, spawnPosition, false, 0.0F, 0.0F, "izquierda",
                        calabazaFrames, false, "calabaza", 1.5F, calabazaHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Each frame, projectiles whose checkBounds returns true lose their physics body at once and
     * are queued for removal from the stage.
     */
    private void removeFinishedProjectiles() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile && ((Projectile) actor).checkBounds()) {
                ((Projectile) actor).removeBody();
                // A removeActor action removes the actor on a later act call instead of now, so
                // the stage's actor array is not changed during this for-each loop.
                actor.addAction(Actions.removeActor());
            }
        }
    }

    /**
     * Adds the boss once, after enough frames, when the coffin phase has not started and no boss
     * actor is already on the stage.
     */
    private void spawnBoss() {
        if (!bossSpawned && frameCount > BOSS_SPAWN_TIME && ZombieActor.groupIndex != REQUERIDOS
                && !stage.getActors().contains(bonus, true)) {
            // The boss starts a tenth of the screen width from the left at height 7.8 world units.
            Vector2 vector = new Vector2(ZombieGame.widthUnit / 10.0F, 7.8F);
            bonus = new Boss(world, collisionListener, vector, bonusRegion, manager, hero);
            stage.addActor(bonus);
            bossSpawned = true;
            // The pumpkin track plays only while the boss is around; updateFallingZombies stops it
            // when it removes the boss.
            pumpkinMusic.play();
        }
    }

    /**
     * Called before leaving the screen from both death branches of checkHeroDeath.
     */
    final void stopMusic() {
        // Unloads the pumpkin track from the asset manager so loadSounds loads it again when the
        // screen is rebuilt; the level track stays loaded.
        manager.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (pumpkinMusic.isPlaying()) {
            pumpkinMusic.stop();
        }
    }

    /**
     * Brain-zombie frames and hit values come from sheet2Texture; slot 1 gets cerebroPoints 150
     * and slot 2 gets 250, set just before createEnemy reads the field.
     */
    private void createCerebroZombies() {
        cerebroHits[0] = 6;
        cerebroHits[1] = 12;
        cerebroHits[2] = 8;
        cerebroFrames[0] = new TextureRegion(sheet2Texture, 0, 256, 1024, 171);
        cerebroFrames[1] = new TextureRegion(sheet2Texture, 0, 427, 1024, 85);
        cerebroFrames[2] = new TextureRegion(sheet2Texture, 0, 512, 1024, 128);
        cerebroFrames[3] = new TextureRegion(sheet2Texture, 512, 640, 150, 128);
        cerebroFrames[4] = new TextureRegion(sheet2Texture, 672, 640, 114, 128);
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecerebro1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cerebroPoints = 150;
                createEnemy(world, hero, collisionListener, spawnPosition, false, 0.6F, x, "izquierda",
                        cerebroFrames, false, "cerebro", 1.5F, cerebroHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecerebro2")) {
                float x = ((Float) object.getProperties().get("x") + 16.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cerebroPoints = 250;
                createEnemy(world, hero, collisionListener, spawnPosition, true, 7.36F, x, "derecha",
                        cerebroFrames, false, "cerebro", 1.5F, cerebroHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    // Crea los ataudes una sola vez en los puntos de aparicion de los zombis
    private void spawnCoffins() {
        // Places coffins only on the first call; later calls skip straight to updateCoffins. If
        // spawnPoints is empty, coffin stays null and frameCount is reset on every call.
        if (coffin == null) {
            // Restarts the frame counter so the TIME limit in updateFallingZombies counts from the
            // moment coffins appear.
            frameCount = 0;
            for (Vector2 vector : spawnPoints) {
                coffin = new Coffin(ATAUD_OBJ, world, vector, coffinRegion, coffinAltRegion, manager);
                coffin.setName(ATAUD_OBJ);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        // Runs on every call, so coffins are checked only while the coffin phase is active,
        // because updateFallingZombies calls spawnCoffins only then.
        updateCoffins();
    }

    /**
     * Order matters: chicoHits is filled by createChicoZombies and reused for chica enemies, and
     * the order sets the order of enemies in the list and of spawnPoints.
     */
    private void loadEntities() {
        createChicoZombies();
        createChicaZombies();
        createTornillosZombies();
        createCerebroZombies();
        createCacerolaZombies();
        createMomiaZombies();
        createFantasmaZombies();
        createCalabazaZombies();
    }

    /**
     * Turns map layers, named by the ZombieGame tag constants, into static Box2D bodies in the
     * world created by createWorld; only stopsTag is called with true as the last argument.
     */
    private void loadMapLayers() {
        // The shared shapes must be prepared before any createRectangleBodies or
        // createPolylineBodies call and are released only after the last one.
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        // Ground can also be drawn as polylines, which get their own bodies besides the rectangles
        // created above.
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Bolt-zombie frames and hit values come from sheet2Texture; slot 2 uses a larger x offset and
     * a smaller y offset than slot 1.
     */
    private void createTornillosZombies() {
        tornillosHits[0] = 6;
        tornillosHits[1] = 12;
        tornillosFrames[0] = new TextureRegion(sheet2Texture, 0, 0, 1024, 171);
        tornillosFrames[1] = new TextureRegion(sheet2Texture, 0, 171, 1024, 85);
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombietornillos1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, hero, collisionListener, spawnPosition, false, 0.0F, 0.0F, "izquierda",
                        tornillosFrames, false, "tornillos", 1.5F, tornillosHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombietornillos2")) {
                float x = ((Float) object.getProperties().get("x") + 16.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 1.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, hero, collisionListener, spawnPosition, false, 0.0F, 0.0F, "izquierda",
                        tornillosFrames, false, "tornillos", 1.5F, tornillosHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Builds an enemy and gives its actor the type name, because updateEnemies and respawnZombies
     * choose frames and regions by comparing that name. It is added both to enemies, for the game
     * rules, and to the stage, for acting and drawing.
     */
    private void createEnemy(World world, Player player, CollisionListener listener, Vector2 position,
            boolean mirrored, float rangeStart, float rangeEnd, String direction, TextureRegion[] frames,
            boolean freeMovement, String name, float scale, int[] hits, boolean alternate) {
        currentEnemy = new Enemy(manager, stage, world, player, listener, position, rangeStart, rangeEnd, direction,
                frames, freeMovement, scale, hits, alternate, name);
        currentEnemy.setName(name);
        if (name.equals("cerebro")) {
            // Brain and pot enemies get a cooldown from the matching field, so callers set
            // cerebroPoints or cacerolaPoints before calling.
            currentEnemy.setBrainCooldown(cerebroPoints);
        }
        if (name.equals("cacerola")) {
            currentEnemy.setPanCooldown(cacerolaPoints);
        }
        enemies.add(currentEnemy);
        stage.addActor(currentEnemy);
    }

    /**
     * Runs every frame after drawing; once the collision listener reports the hero hurt, the hero
     * is frozen in its dying state until its dead flag becomes true.
     */
    private void checkHeroDeath() {
        if (collisionListener.getPlayerHurt()) {
            // Set on every frame while hurt; render also skips the enemy and zombie updates while
            // the hero is dying.
            hero.setDying(true);
            hero.setPaused(true);
            if (hero.dead) {
                hero.loseLife();
                // With no lives left, leaves for the game-over screen; the return keeps the
                // restart branch below from running on a disposed screen.
                if (hero.getLives() == 0) {
                    // Player.lives is static, so it is reset here to give the next game the full
                    // count.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    // Disposed before setScreen, so this screen's world and stage are freed before
                    // the next screen is built.
                    dispose();
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                    return;
                }
                if (pumpkinMusic.isPlaying()) {
                    pumpkinMusic.stop();
                }
                stopMusic();
                dispose();
                if (enemies.size() > 0) {
                    enemies.clear();
                }
                // Losing a life rebuilds the level as a new instance, which reloads the map,
                // enemies and hero from scratch; the lives count carries over.
                game.setScreen(new ZombieLevelScreen2(game));
            }
        }
    }

    /**
     * AssetManager.get throws if an asset is not loaded, so these sheets and the text bundle must
     * already be in the manager. Linear filtering smooths the sheets when the stretched viewport
     * scales them. The A, B and C regions are the three images updateEnemies gives each falling
     * zombie.
     */
    private void loadTextures() {
        sheet1Texture = manager.get("gfx/zombisprite/spritesheet.png", Texture.class);
        sheet2Texture = manager.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        sheet3Texture = manager.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        sheet3bisTexture = manager.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        sheet4Texture = manager.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheetTexture = manager.get("gfx/ninja/spritesheet.png", Texture.class);
        sheet1Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet2Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet3Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet4Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet3bisTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheetTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        textBundle = manager.get("location/bundle", I18NBundle.class);
        chicaRegionA = new TextureRegion(sheet1Texture, 0, 533, 128, 128);
        chicaRegionB = new TextureRegion(sheet1Texture, 0, 533, 256, 128);
        chicoRegionA = new TextureRegion(sheet1Texture, 0, 405, 128, 128);
        chicoRegionB = new TextureRegion(sheet1Texture, 0, 405, 256, 128);
        tornillosRegionA = new TextureRegion(sheet2Texture, 0, 640, 128, 128);
        tornillosRegionB = new TextureRegion(sheet2Texture, 0, 640, 256, 128);
        cerebroRegionA = new TextureRegion(sheet2Texture, 256, 640, 128, 128);
        cerebroRegionB = new TextureRegion(sheet2Texture, 256, 640, 256, 128);
        cacerolaRegionA = new TextureRegion(sheet3Texture, 0, 762, 128, 128);
        cacerolaRegionB = new TextureRegion(sheet3Texture, 0, 762, 256, 128);
        momiaRegionA = new TextureRegion(sheet3Texture, 256, 762, 128, 128);
        momiaRegionB = new TextureRegion(sheet3Texture, 256, 762, 256, 128);
        fantasmaRegionA = new TextureRegion(sheet4Texture, 0, 785, 128, 128);
        fantasmaRegionB = new TextureRegion(sheet4Texture, 0, 785, 256, 128);
        calabazaRegionA = new TextureRegion(sheet4Texture, 256, 785, 128, 128);
        calabazaRegionB = new TextureRegion(sheet4Texture, 256, 785, 256, 128);
        chicoRegionC = new TextureRegion(sheet1Texture, 0, 661, 128, 128);
        chicaRegionC = new TextureRegion(sheet1Texture, 128, 661, 128, 128);
        tornillosRegionC = new TextureRegion(sheet2Texture, 0, 768, 128, 128);
        cerebroRegionC = new TextureRegion(sheet2Texture, 128, 768, 128, 128);
        cacerolaRegionC = new TextureRegion(sheet3Texture, 0, 890, 128, 128);
        momiaRegionC = new TextureRegion(sheet3Texture, 128, 890, 128, 128);
        fantasmaRegionC = new TextureRegion(sheet4Texture, 512, 785, 128, 128);
        calabazaRegionC = new TextureRegion(sheet4Texture, 640, 785, 128, 128);
    }

    /**
     * Loads the UI skin from internal files and creates the stage that receives input in show.
     */
    private void initStage() {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage works in an 800 by 928 virtual space that StretchViewport stretches to fill
        // the window, ignoring the aspect ratio.
        stage = new BackKeyPopupStage(this, new StretchViewport(800.0F, 928.0F));
    }

    /**
     * Uses chicoHits rather than filling a chica array, so it depends on createChicoZombies having
     * run first.
     */
    private void createChicaZombies() {
        chicaFrames[0] = new TextureRegion(sheet1Texture, 0, 206, 1024, 71);
        chicaFrames[1] = new TextureRegion(sheet1Texture, 0, 277, 1024, 128);
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, hero, collisionListener, spawnPosition, false, 0.6F, x, "izquierda", chicaFrames,
                        false, "chica", 1.5F, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechica2")) {
                float x = ((Float) object.getProperties().get("x") + 16.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 1.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, hero, collisionListener, spawnPosition, true, 7.36F, x, "derecha", chicaFrames,
                        false, "chica", 1.5F, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    // Paso fijo de la fisica a 60 por segundo
    private void stepPhysics() {
        // Physics runs on a fixed 1/60 s step until less than one step remains; the leftover time
        // stays in accumulator for the next frame. A frame delta above 0.25 s counts as 0.25 s.
        // For example, a 0.02 s frame leaves 0.02 - 0.016666668 = 0.0033 s carried over.
        float deltaTime = Gdx.graphics.getDeltaTime();
        accumulator = Math.min(deltaTime, 0.25F) + accumulator;
        while (accumulator >= 0.016666668F) {
            accumulator -= 0.016666668F;
            // Box2D steps with the fixed time, 6 velocity iterations and 2 position iterations.
            world.step(0.016666668F, 6, 2);
        }
    }

    /**
     * Besides the hero, cuts the boss and both coffin regions from the ninja sheet, so spawnBoss
     * and spawnCoffins depend on this method having run. Slots 0 to 4 and 6 of heroFrames are
     * filled here.
     */
    private void createHero() {
        hero = null;
        heroFrames = new TextureRegion[7];
        heroFrames[1] = new TextureRegion(ninjaSheetTexture, 0, 0, 768, 64);
        heroFrames[2] = new TextureRegion(ninjaSheetTexture, 0, 64, 512, 64);
        heroFrames[3] = new TextureRegion(ninjaSheetTexture, 0, 128, 512, 64);
        heroFrames[0] = new TextureRegion(ninjaSheetTexture, 0, 192, 256, 64);
        heroFrames[6] = new TextureRegion(ninjaSheetTexture, 0, 576, 512, 64);
        heroFrames[4] = new TextureRegion(ninjaSheetTexture, 0, 256, 64, 64);
        bonusRegion = new TextureRegion(ninjaSheetTexture, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaSheetTexture, 0, 448, 64, 64);
        coffinAltRegion = new TextureRegion(ninjaSheetTexture, 0, 512, 64, 64);
        Vector2 vector = new Vector2(HERO_W, HERO_H);
        // The Player receives the touch controls and the stage so it can react to input and add
        // actors of its own.
        hero = new Player(world, collisionListener, stage, heroFrames, vector, true, touchControls, false, manager);
        stage.addActor(hero);
    }

    /**
     * Must run after initStage because the Hud and the map matrix use the stage, and before
     * createHero because the hero needs the world and the collision listener.
     */
    private void createWorld() {
        touchControls = new Hud(stage, manager, LEVEL_LABEL, Hud.getScore(), ninjaSheetTexture);
        mapLoader = new TmxMapLoader();
        // Loads the level map synchronously from MAP_PATH; the create*Zombies methods and
        // loadMapLayers read its layers.
        tiledMap = mapLoader.load(MAP_PATH);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        mapMatrix = new Matrix4(stage.getCamera().combined);
        mapMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0F);
        debugRenderer = new Box2DDebugRenderer();
        // Static bodies are drawn red by the Box2D debug renderer.
        debugRenderer.SHAPE_STATIC.set(1.0F, 0.0F, 0.0F, 1.0F);
        // Gravity of 10 units per second squared pulls down; the second argument lets idle bodies
        // sleep.
        world = new World(new Vector2(0.0F, -10.0F), true);
        collisionListener = new CollisionListener();
        // The same listener is passed to the hero, enemies and zombies, and checkHeroDeath and
        // handleInput read its hurt flag.
        world.setContactListener(collisionListener);
    }

    /**
     * Boy-zombie frames and both hit values are set here; chico slot 2 uses offsets of 16 in both
     * x and y.
     */
    private void createChicoZombies() {
        chicoHits[0] = 15;
        chicoHits[1] = 10;
        chicoFrames[0] = new TextureRegion(sheet1Texture, 0, 0, 1024, 82);
        chicoFrames[1] = new TextureRegion(sheet1Texture, 0, 82, 1024, 124);
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechico1")) {
                float x = ((Float) object.getProperties().get("x") + 14.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, hero, collisionListener, spawnPosition, false, 0.6F, x, "izquierda", chicoFrames,
                        false, "chico", 1.5F, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico2")) {
                float x = ((Float) object.getProperties().get("x") + 16.0F) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 16.0F) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, hero, collisionListener, spawnPosition, true, 7.36F, x, "derecha", chicoFrames,
                        false, "chico", 1.5F, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    // Devuelve arriba a quien cae por el fondo y hace dar la vuelta al heroe por los lados
    private void wrapPositions() {
        Vector2 vector = Vector2.Zero;
        // Below y 1.4 the hero is moved to y 8.5 with x kept, and its vertical speed is set to
        // -0.6 so it keeps falling from the top.
        if (hero.getBodyY() < 1.4F) {
            Vector2 position = hero.getBody().getPosition();
            position.y = 8.5F;
            hero.getBody().setTransform(position.x, position.y, 0.0F);
            hero.getBody().setLinearVelocity(hero.getBody().getLinearVelocity().x, -0.6F);
        }
        // Horizontal wrap: at x -0.1 the hero jumps to 8.0, and at 8.1 to 0.0; both tests are
        // strict, so 8.0 and 0.0 do not trigger the opposite test on the next frame.
        if (hero.getBodyX() < 0.0F) {
            Vector2 position = hero.getBody().getPosition();
            position.x = 8.0F;
            hero.getBody().setTransform(position.x, position.y, 0.0F);
            hero.getBody().setLinearVelocity(hero.getBody().getLinearVelocity().x,
                    hero.getBody().getLinearVelocity().y);
        }
        if (hero.getBodyX() > 8.0F) {
            Vector2 position = hero.getBody().getPosition();
            position.x = 0.0F;
            hero.getBody().setTransform(position.x, position.y, 0.0F);
            hero.getBody().setLinearVelocity(hero.getBody().getLinearVelocity().x,
                    hero.getBody().getLinearVelocity().y);
        }
        // Only the first enemy found below y 1.4 is moved per frame because of the break; others
        // wait for later frames. Ghosts are never moved this way.
        for (Enemy enemy : enemies) {
            Vector2 position = enemy.getBody().getPosition();
            if (position.y < 1.4F && enemy.getName().compareTo("fantasma") != 0) {
                position.y = 8.5F;
                enemy.getBody().setTransform(position.x, position.y, 0.0F);
                // Moved enemies restart at y 8.5 falling at 1.5 units per second, faster than the
                // hero.
                enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5F);
                break;
            }
        }
    }

    /**
     * Each sound and track is loaded synchronously only when missing, so a rebuilt screen reuses
     * what the manager already holds. Both music tracks loop until stopped.
     */
    private void loadSounds() {
        if (!manager.isLoaded("sounds/sfx/shot.ogg")) {
            manager.load("sounds/sfx/shot.ogg", Sound.class);
            manager.finishLoading();
        }
        if (!manager.isLoaded("sounds/sfx/pang.ogg")) {
            manager.load("sounds/sfx/pang.ogg", Sound.class);
            manager.finishLoading();
        }
        if (!manager.isLoaded("sounds/music/level.ogg")) {
            manager.load("sounds/music/level.ogg", Music.class);
            manager.finishLoading();
        }
        if (!manager.isLoaded("sounds/music/calabaza.ogg")) {
            manager.load("sounds/music/calabaza.ogg", Music.class);
            manager.finishLoading();
        }
        shotSound = manager.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = manager.get("sounds/music/level.ogg", Music.class);
        levelMusic.setLooping(true);
        pumpkinMusic = manager.get("sounds/music/calabaza.ogg", Music.class);
        pumpkinMusic.setLooping(true);
    }

    /**
     * Projectile actors that report isHit are destroyed and queued for stage removal; as in
     * removeFinishedProjectiles, the action defers changing the actor array.
     */
    private void removeFinishedProjectileActors() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ProjectileActor && ((ProjectileActor) actor).isHit()) {
                ((ProjectileActor) actor).destroy();
                actor.addAction(Actions.removeActor());
            }
        }
    }

    /**
     * Coffins that have been hit are launched and marked caught on every call; the first hit
     * coffin found dead is destroyed, queued off the stage and counted, and the loop stops there.
     */
    public void updateCoffins() {
        Iterator<Coffin> iterator = coffins.iterator();
        Coffin current;
        while (true) {
            if (!iterator.hasNext()) {
                // Reaching the end without a dead coffin leaves current null, so nothing is
                // removed from the list.
                current = null;
                break;
            }
            current = iterator.next();
            if (!current.hit) {
                continue;
            }
            current.launch();
            current.caught = true;
            if (current.dead) {
                current.destroy();
                current.addAction(Actions.removeActor());
                openedCoffins++;
                break;
            }
        }
        if (current != null) {
            // Removing after the loop avoids changing the list during iteration; at most one
            // coffin leaves the list per call.
            coffins.remove(current);
        }
    }

    // Los zombis caidos que no se recogen a tiempo vuelven a la vida
    public void respawnZombies() {
        ZombieActor revived = null;
        for (ZombieActor zombie : fallingZombies) {
            // A zombie with finished set is skipped for one call and its flag cleared;
            // updateFallingZombies sets it earlier in the same frame, so a zombie handled there is
            // not revived in the same frame.
            if (!zombie.revived || zombie.finished) {
                zombie.finished = false;
                continue;
            }
            Vector2 position = zombie.getBody().getPosition();
            // The zombie's body and actor go before the new enemy is built, so the two never
            // coexist on the stage.
            zombie.removeBody();
            zombie.remove();
            String name = zombie.getName();
            if (name.compareTo("chica") == 0) {
                currentName = "chica";
                currentEnemy = new Enemy(manager, stage, world, hero, collisionListener, position, 0.0F, 0.0F,
                        "movimientolibre", chicaFrames, true, 0.0F, chicoHits, true, currentName);
                currentEnemy.setName("chica");
            } else if (name.compareTo("chico") == 0) {
                currentName = "chico";
                currentEnemy = new Enemy(manager, stage, world, hero, collisionListener, position, 0.0F, 0.0F,
                        "movimientolibre", chicoFrames, true, 1.0F, chicoHits, false, currentName);
                currentEnemy.setName("chico");
            } else if (name.compareTo("tornillos") == 0) {
                currentName = "tornillos";
                currentEnemy = new Enemy(manager, stage, world, hero, collisionListener, position, 0.0F, 0.0F,
                        "movimientolibre", tornillosFrames, true, 1.0F, tornillosHits, false, currentName);
                currentEnemy.setName("tornillos");
            } else if (name.compareTo("cerebro") == 0) {
                currentName = "cerebro";
                currentEnemy = new Enemy(manager, stage, world, hero, collisionListener, position, 0.0F, 0.0F,
                        "movimientolibre", cerebroFrames, true, 1.0F, cerebroHits, false, currentName);
                currentEnemy.setName("cerebro");
                // Picks a cooldown from the roll: 2 gives 200, 3 gives 250, and any other value
                // 150.
                int roll = currentEnemy.randomInt(1, 3);
                int points = 150;
                if (roll == 2) {
                    points = 200;
                } else if (roll == 3) {
                    points = 250;
                }
                currentEnemy.setBrainCooldown(points);
            } else if (name.compareTo("cacerola") == 0) {
                currentName = "cacerola";
                currentEnemy = new Enemy(manager, stage, world, hero, collisionListener, position, 0.0F, 0.0F,
                        "movimientolibre", cacerolaFrames, true, 1.0F, cacerolaHits, false, currentName);
                currentEnemy.setName("cacerola");
                int roll = currentEnemy.randomInt(1, 3);
                int points = 150;
                if (roll == 2) {
                    points = 200;
                } else if (roll == 3) {
                    points = 250;
                }
                currentEnemy.setPanCooldown(points);
            } else if (name.compareTo("momia") == 0) {
                currentName = "momia";
                currentEnemy = new Enemy(manager, stage, world, hero, collisionListener, position, 0.0F, 0.0F,
                        "movimientolibre", momiaFrames, true, 1.5F, momiaHits, false, currentName);
                currentEnemy.setName("momia");
            } else if (name.compareTo("fantasma") == 0) {
                currentName = "fantasma";
                currentEnemy = new Enemy(manager, stage, world, hero, collisionListener, position, 0.0F, 0.0F,
                        "movimientolibre", fantasmaFrames, true, 1.5F, fantasmaHits, false, currentName);
                currentEnemy.setName("fantasma");
            } else if (name.compareTo("calabaza") == 0) {
                currentName = "calabaza";
                currentEnemy = new Enemy(manager, stage, world, hero, collisionListener, position, 0.0F, 0.0F,
                        "movimientolibre", calabazaFrames, true, 1.5F, calabazaHits, false, currentName);
                currentEnemy.setName("calabaza");
            }
            // Added to both the list and the stage, like enemies made by createEnemy.
            enemies.add(currentEnemy);
            stage.addActor(currentEnemy);
            revived = zombie;
            break;
        }
        // The list is changed only after the loop, because removing inside the for-each would
        // throw ConcurrentModificationException. The loop stops at the first zombie revived, so
        // at most one is revived and taken out of the list per call.
        if (revived != null) {
            fallingZombies.remove(revived);
        }
    }

    /**
     * Input is ignored while the collision listener reports the hero hurt.
     */
    public void handleInput() {
        if (!collisionListener.getPlayerHurt()) {
            if (touchControls.isLeftHeld()) {
                hero.moveLeft();
            }
            if (touchControls.isRightHeld()) {
                hero.moveRight();
            }
            if (touchControls.isJumpPressed()) {
                hero.jump();
            }
            // A fire press is consumed only when the hero is not already shooting; otherwise it
            // stays pending and fires on a later frame once shooting ends.
            if (touchControls.isJumpAltPressed() && !hero.shooting) {
                touchControls.clearJumpAltPressed();
                hero.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Called by this screen itself before switching screens. Bodies of the hero, boss, platform,
     * enemies and coffins are destroyed before world.dispose, since they belong to that world.
     */
    @Override
    public void dispose() {
        super.dispose();
        touchControls.dispose();
        mapLoader = null;
        if (tiledMap != null) {
            tiledMap.dispose();
        }
        if (mapRenderer != null) {
            mapRenderer.dispose();
        }
        if (hero != null) {
            hero.destroyBody();
        }
        if (bonus != null) {
            bonus.removeBody();
        }
        if (movingPlatform != null) {
            movingPlatform.removeBody();
        }
        for (Enemy enemy : enemies) {
            enemy.destroyBody();
        }
        for (Coffin coffinActor : coffins) {
            coffinActor.destroy();
        }
        if (effects != null) {
            effects.destroy();
        }
        // All remaining actors are queued for removal; stage.dispose below then clears the stage.
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        world.dispose();
        if (debugRenderer != null) {
            debugRenderer.dispose();
        }
        if (uiSkin != null) {
            uiSkin.dispose();
        }
        // On Android the current score is submitted to the game services when the screen is
        // disposed; other platforms skip it.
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
     * Order per frame: input, fixed physics steps, actor updates, map then stage drawing, and only
     * then the game rules, so rules see this frame's physics results.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        frameCount++;
        handleInput();
        stepPhysics();
        stage.act();
        // The map renderer uses the stage camera, so map and actors are drawn in the same view,
        // with actors on top.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkHeroDeath();
        // checkHeroDeath may already have disposed this screen and switched to another; the
        // inherited flag stops the rest of the frame from touching freed objects.
        if (disposed) {
            return;
        }
        wrapPositions();
        // While the hero is dying, enemies, zombies, revival and the boss are all frozen.
        if (!hero.isDying()) {
            updateEnemies();
            updateFallingZombies();
            // updateFallingZombies may end the level and dispose the screen, so the check repeats
            // before revival and boss spawning.
            if (disposed) {
                return;
            }
            respawnZombies();
            spawnBoss();
        }
        removeFinishedProjectiles();
        removeFinishedProjectileActors();
    }

    /**
     * Only the viewport's screen size is set to the new window size.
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
     * Routes input to the stage and catches the Android back key so the stage can handle it
     * instead of the system; the level music starts each time the screen is shown.
     */
    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Falling zombies marked pendingRemoval are destroyed and marked finished; the first one also
     * hit by a pang loses its body and actor and is the only one taken out of the list this call.
     */
    public void updateFallingZombies() {
        Iterator<ZombieActor> iterator = fallingZombies.iterator();
        ZombieActor current;
        while (true) {
            if (!iterator.hasNext()) {
                current = null;
                break;
            }
            current = iterator.next();
            if (!current.pendingRemoval) {
                // Zombies not pending removal are left for respawnZombies and later frames.
                continue;
            }
            current.destroy();
            current.finished = true;
            if (current.hitByPang) {
                current.removeBody();
                current.addAction(Actions.removeActor());
                break;
            }
        }
        if (current != null) {
            fallingZombies.remove(current);
        }
        // Todos los zombis recogidos: aparecen los ataudes y se pasa al siguiente nivel
        if (ZombieActor.groupIndex == REQUERIDOS) {
            // Entering the coffin phase removes any boss and stops its music, since the boss
            // cannot spawn once groupIndex equals REQUERIDOS.
            if (bonus != null) {
                bonus.removeBody();
                bonus.addAction(Actions.removeActor());
                bonus = null;
                if (pumpkinMusic.isPlaying()) {
                    pumpkinMusic.stop();
                }
            }
            // Called every frame of the coffin phase; only its first call places coffins.
            spawnCoffins();
            // The level ends when TIME frames pass after the coffins appear, or as soon as all
            // REQUERIDOS coffins have been opened.
            if ((frameCount > TIME || openedCoffins == REQUERIDOS) && !finished) {
                if (pumpkinMusic.isPlaying()) {
                    pumpkinMusic.stop();
                }
                if (levelMusic.isPlaying()) {
                    levelMusic.stop();
                }
                // Music is stopped and the screen disposed before the loading screen for the next
                // level takes over.
                dispose();
                if (enemies.size() > 0) {
                    enemies.clear();
                }
                game.setScreen(new LoadingScreen(game, NEXT_LEVEL_NAME));
            }
        }
    }

    // Convierte el primer zombi abatido en un zombi caido que se puede recoger
    public void updateEnemies() {
        for (Enemy enemy : enemies) {
            if (!enemy.disabled) {
                continue;
            }
            // The position is read before destroyBody so the zombie appears where the enemy was.
            Vector2 position = enemy.getBody().getPosition();
            enemy.destroyBody();
            enemy.addAction(Actions.removeActor());
            String name = enemy.getName();
            if (name.compareTo("chica") == 0) {
                fallingZombie = new ZombieActor(world, collisionListener, position, chicaRegionA, chicaRegionB,
                        chicaRegionC, manager, ZOMBIE_SPEED, ZOMBIE_SCALE);
                fallingZombie.setName("chica");
            } else if (name.compareTo("chico") == 0) {
                fallingZombie = new ZombieActor(world, collisionListener, position, chicoRegionA, chicoRegionB,
                        chicoRegionC, manager, ZOMBIE_SPEED, ZOMBIE_SCALE);
                fallingZombie.setName("chico");
            } else if (name.compareTo("tornillos") == 0) {
                fallingZombie = new ZombieActor(world, collisionListener, position, tornillosRegionA,
                        tornillosRegionB, tornillosRegionC, manager, ZOMBIE_SPEED, ZOMBIE_SCALE);
                fallingZombie.setName("tornillos");
            } else if (name.compareTo("cerebro") == 0) {
                fallingZombie = new ZombieActor(world, collisionListener, position, cerebroRegionA, cerebroRegionB,
                        cerebroRegionC, manager, ZOMBIE_SPEED, ZOMBIE_SCALE);
                fallingZombie.setName("cerebro");
            } else if (name.compareTo("cacerola") == 0) {
                fallingZombie = new ZombieActor(world, collisionListener, position, cacerolaRegionA,
                        cacerolaRegionB, cacerolaRegionC, manager, ZOMBIE_SPEED, ZOMBIE_SCALE);
                fallingZombie.setName("cacerola");
            } else if (name.compareTo("momia") == 0) {
                fallingZombie = new ZombieActor(world, collisionListener, position, momiaRegionA, momiaRegionB,
                        momiaRegionC, manager, ZOMBIE_SPEED, ZOMBIE_SCALE);
                fallingZombie.setName("momia");
            } else if (name.compareTo("fantasma") == 0) {
                fallingZombie = new ZombieActor(world, collisionListener, position, fantasmaRegionA,
                        fantasmaRegionB, fantasmaRegionC, manager, ZOMBIE_SPEED, ZOMBIE_SCALE);
                fallingZombie.setName("fantasma");
            } else if (name.compareTo("calabaza") == 0) {
                fallingZombie = new ZombieActor(world, collisionListener, position, calabazaRegionA,
                        calabazaRegionB, calabazaRegionC, manager, ZOMBIE_SPEED, ZOMBIE_SCALE);
                fallingZombie.setName("calabaza");
            }
            fallingZombies.add(fallingZombie);
            stage.addActor(fallingZombie);
            if (enemy != null) {
                // Removing from enemies inside the for-each is followed by break, so the iterator
                // is never advanced after the change.
                enemies.remove(enemy);
            }
            // Any other enemy disabled in the same frame is enabled again, so it is not converted
            // on a later frame unless disabled anew.
            for (Enemy other : enemies) {
                other.disabled = false;
            }
            break;
        }
    }

}
