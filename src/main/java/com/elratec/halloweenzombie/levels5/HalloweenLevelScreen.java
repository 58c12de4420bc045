/*
 * Runs one playable level. It loads sounds and sprite sheets from the shared AssetManager, builds
 * a scene2d Stage, a Box2D World with a contact listener and a Tiled map, then places the player,
 * the enemies named in the map's "crearzombies" layer and static bodies for the map's tagged
 * layers. Each render call reads HUD input, advances physics by a fixed step, and acts and draws
 * the stage over the map. It then moves enemies through a cycle kept in lists: a disabled Enemy
 * becomes a ZombieActor corpse, a revived corpse becomes a new Enemy, and corpses flagged for
 * removal are dropped. When the static ZombieActor.groupIndex reaches targetKills, the boss is
 * removed and coffins appear at every enemy spawn point. Catching enough coffins or outlasting
 * timeLimit frames loads the next level, while losing a life rebuilds this screen or shows the
 * game-over screen.
 */
package com.elratec.halloweenzombie.levels5;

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

public class HalloweenLevelScreen extends BaseScreen {
    public Player player;
    /**
     * Stays null until showBossIfReady creates the boss. updateCorpses sets it back to null after
     * removing the boss, and dispose checks it before removing its body.
     */
    public Boss boss = null;

    public Stage stage;

    private World world;

    private Enemy currentZombie;
    private ZombieActor corpse;

    private Matrix4 projectionMatrix;

    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;

    private Box2DDebugRenderer debugRenderer;
    private Hud hud;

    private com.elratec.halloweenzombie.actor.Hud levelCounter;

    private Vector2 spawnPosition;

    private CollisionListener contactListener;
    /**
     * This field initializer runs after super(game) returns, so super.game is already set. Assets
     * fetched here live in the game's shared manager, so they outlast this screen unless unloaded
     * explicitly, as releaseLevelMusic does for one track.
     */
    private final AssetManager assets = super.game.getAssets();

    private Sound shotSound;
    Music levelMusic;
    private Music calabazaMusic;

    private Texture sheet1;
    private Texture sheet2;
    private Texture sheet3;
    private Texture sheet3bis;
    private Texture sheet4;
    private Texture ninjaSheet;

    /**
     * Live enemies. spawnZombie and reviveCorpses add to this list, convertDeadZombies takes one
     * out per frame, and dispose destroys the body of every enemy still in it.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * Corpses waiting to be revived by reviveCorpses or dropped by updateCorpses. Both methods
     * remove at most one entry per call, after their loop ends.
     */
    private LinkedList<ZombieActor> corpses = new LinkedList<ZombieActor>();
    /**
     * Holds the position of every enemy placed at level start, in spawn order. spawnCoffins later
     * puts one coffin on each entry.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();

    /**
     * Frame time not yet consumed by a physics step, carried between stepWorld calls.
     */
    private float accumulator = 0;

    /**
     * Filled by the spawn methods and reused by reviveCorpses, so a revived enemy of a kind uses
     * the same frames as the original one.
     */
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private TextureRegion[] fantasmaFrames = new TextureRegion[2];
    private TextureRegion[] calabazaFrames = new TextureRegion[3];

    /**
     * Passed to each Enemy of the matching kind. chica enemies are given chicoHits as well, and no
     * array exists for them.
     */
    private int[] chicoHits = new int[2];
    private int[] tornilloHits = new int[2];
    private int[] cerebroHits = new int[3];
    private int[] cacerolaHits = new int[3];
    private int[] momiaHits = new int[4];
    private int[] fantasmaHits = new int[2];
    private int[] calabazaHits = new int[3];

    private TextureRegion coffinRegion;
    private TextureRegion pickupRegion;

    /**
     * Idle, wide and dead regions cut in loadTextures. convertDeadZombies hands one set of three
     * to each new corpse, picked by the enemy's name.
     */
    private TextureRegion chicoRegion;
    private TextureRegion chicaRegion;
    private TextureRegion tornilloRegion;
    private TextureRegion brainIdleRegion;
    private TextureRegion cacerolaRegion;
    private TextureRegion momiaRegion;
    private TextureRegion fantasmaRegion;
    private TextureRegion calabazaRegion;

    private TextureRegion chicoWideRegion;
    private TextureRegion chicaWideRegion;
    private TextureRegion tornilloWideRegion;
    private TextureRegion cerebroWideRegion;
    private TextureRegion cacerolaWideRegion;
    private TextureRegion momiaWideRegion;
    private TextureRegion fantasmaWideRegion;
    private TextureRegion calabazaWideRegion;

    private TextureRegion chicoDeadRegion;
    private TextureRegion chicaDeadRegion;
    private TextureRegion tornilloDeadRegion;
    private TextureRegion cerebroDeadRegion;
    private TextureRegion cacerolaDeadRegion;
    private TextureRegion momiaDeadRegion;
    private TextureRegion fantasmaDeadRegion;
    private TextureRegion calabazaDeadRegion;

    private TextureRegion[] platformRegions;
    private TextureRegion bossRegion;

    /**
     * dispose sets this to true. render checks it after checkLevelEnd and again after
     * updateCorpses, because either call can dispose this screen mid-frame, and the rest of the
     * frame would then work on a disposed world and stage.
     */
    boolean levelEnding = false;

    Skin skin;
    I18NBundle bundle;

    private boolean bossSpawned = false;
    /**
     * Measured in render calls since the screen was built. At 60 frames per second, 3450 frames
     * are 57.5 seconds.
     */
    private final int bossSpawnTime = 3450;
    /**
     * Compared with the static ZombieActor.groupIndex to start the coffin phase, and with
     * killCount to finish the level.
     */
    private final int targetKills = 6;
    private final float spawnOffset = 6f;
    private final float zombieSpeed = 1.5f;
    private final float zombieScale = 0.7f;
    private final float playerRadius = 1.7f;
    private final String levelId = "37 2-5";
    private final String tmxPath = "gfx/tmx/level37/level37_2.tmx";
    private final String nextLevelId = "level37_3";
    private final String coffinName = "ataud";
    /**
     * Counted from the moment coffins first appear, because spawnCoffins resets frameCount then.
     * At 60 frames per second, 1500 frames are 25 seconds.
     */
    private final int timeLimit = 1500;

    /**
     * Incremented once per render call. It drives both the boss timer and, after its reset in
     * spawnCoffins, the coffin time limit.
     */
    private int frameCount = 0;
    /**
     * Counts coffins destroyed in removeOneCoffin. It is never reset inside this screen.
     */
    private int killCount = 0;

    /**
     * Holds the last coffin created. Once it is non-null, spawnCoffins no longer creates coffins
     * or resets frameCount.
     */
    private Coffin coffin = null;

    private MovingPlatform platform = null;

    /**
     * Records the kind of the last revived enemy. It is also passed as the name argument to that
     * enemy's constructor.
     */
    private String lastSpawnName = "";

    /**
     * spawnBrains and spawnPans set these just before each matching spawnZombie call, which copies
     * the value into that enemy's cooldown. Example: the first cerebro enemy gets 150 and the
     * second gets 250.
     */
    private int brainBonus = 0;
    private int panBonus = 0;

    /**
     * Kept here for the setScreen calls that replace this screen.
     */
    ZombieGame game;

    public HalloweenLevelScreen(ZombieGame game) {
        super(game);
        this.game = game;

        // Continuous rendering makes render run every frame, so frameCount advances steadily as a
        // timer.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        // groupIndex is static and survives across screens. It is reset here so a restarted or new
        // level begins the kill check at 0 instead of inheriting the last count.
        ZombieActor.groupIndex = 0;

        // Sounds and textures come first because later steps read shotSound, the sprite sheets and
        // the regions cut from them.
        loadSounds();
        loadTextures();

        // The order is required: createWorld reads the stage camera; createPlayer needs the world,
        // the contact listener and the hud; the spawn methods need the tiled map, the world and
        // the player; and loadLevelObjects builds bodies from the map into the world.
        createStage();
        createWorld();
        createPlayer();
        spawnAllZombies();
        loadLevelObjects();
    }

    /**
     * Cuts four frame strips, one from sheet3bis and three from sheet3, sets the four hit values,
     * and spawns one mummy for each map object named zombiemomia1 or zombiemomia2. Objects with
     * any other name are skipped, and each matching object adds one spawn point.
     */
    private void spawnMummies() {
        momiaHits[0] = 6;
        momiaHits[1] = 14;
        momiaHits[2] = 8;
        momiaHits[3] = 8;

        TextureRegion frame0 = new TextureRegion(sheet3, 0, 372, 1024, 171);
        TextureRegion frame1 = new TextureRegion(sheet3, 0, 543, 1024, 73);
        TextureRegion frame2 = new TextureRegion(sheet3bis, 0, 0, 1024, 128);
        TextureRegion frame3 = new TextureRegion(sheet3, 0, 616, 1024, 128);

        momiaFrames[0] = frame0;
        momiaFrames[1] = frame1;
        momiaFrames[2] = frame2;
        momiaFrames[3] = frame3;

        // The layer is looked up by name on every call. Each spawn method loops over the whole
        // object layer and reacts only to its own two names.
        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (obj.getName().equals("zombiemomia1")) {
                // Map coordinates are in pixels. An offset is added before dividing by
                // pixelsPerUnit to get physics units. Example: an object at x = 186 becomes (186 +
                // 14) / pixelsPerUnit, that is 200 / pixelsPerUnit.
                float x = (((Float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) obj.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit;

                // spawnPosition is overwritten for each enemy, but each call creates a new
                // Vector2, so every entry stored in spawnPoints keeps its own coordinates.
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, true, 0f, 0f, "izquierda", momiaFrames, false, "momia", zombieSpeed, momiaHits, false);

                spawnPoints.add(spawnPosition);
            }

            if (obj.getName().equals("zombiemomia2")) {
                float x = (((Float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) obj.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, true, 0f, 0f, "izquierda", momiaFrames, false, "momia", zombieSpeed, momiaHits, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Works like spawnMummies with three frame strips from sheet4. The two calabaza objects
     * receive different timer and position arguments: 2.5 and x for the first, zeros for the
     * second.
     */
    private void spawnPumpkins() {
        calabazaHits[0] = 10;
        calabazaHits[1] = 8;
        calabazaHits[2] = 10;

        TextureRegion frame0 = new TextureRegion(sheet4, 0, 370, 1024, 135);
        TextureRegion frame1 = new TextureRegion(sheet4, 0, 505, 1024, 169);
        TextureRegion frame2 = new TextureRegion(sheet4, 0, 674, 1024, 111);

        calabazaFrames[0] = frame0;
        calabazaFrames[1] = frame1;
        calabazaFrames[2] = frame2;

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (obj.getName().equals("zombiecalabaza1")) {
                float x = (((Float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) obj.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, false, 2.5f, x, "izquierda", calabazaFrames, false, "calabaza", zombieSpeed, calabazaHits, false);

                spawnPoints.add(spawnPosition);
            }

            if (obj.getName().equals("zombiecalabaza2")) {
                float x = (((Float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) obj.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", calabazaFrames, false, "calabaza", zombieSpeed, calabazaHits, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Looks for Projectile actors whose checkBounds returns true, removes their bodies, and queues
     * their removal from the stage. The removal runs on the next stage.act, so the actor list is
     * not changed while this loop walks it.
     */
    private void removeDeadEnemies() {
        for (Actor a : stage.getActors()) {
            if (a instanceof Projectile) {
                if (((Projectile) a).checkBounds()) {
                    ((Projectile)a).removeBody();
                    a.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Spawns the boss at most once. All four conditions must hold: no boss spawned yet, more than
     * bossSpawnTime frames elapsed, the kill goal not yet reached, and no boss already on the
     * stage. Once the goal is reached before the timer, the boss never appears.
     */
    private void showBossIfReady() {
        if (!bossSpawned && frameCount > bossSpawnTime && ZombieActor.groupIndex != targetKills &&
                !stage.getActors().contains(boss, true)) {

            // The x coordinate is a tenth of the world width in units, and the y coordinate is
            // fixed at 7.8. Example: with widthUnit 8, the boss appears at (0.8, 7.8).
            Vector2 coordenadas = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);

            boss = new Boss(world, contactListener, coordenadas, bossRegion, assets, player);

            stage.addActor(boss);

            bossSpawned = true;

            // Starts the boss track. Level music is not stopped here, so both tracks play until
            // updateCorpses or an ending stops them.
            calabazaMusic.play();
        }
    }

    /**
     * Called before this screen is disposed after a lost life. It unloads the calabaza track from
     * the shared manager, so the next screen's loadSounds loads it again, and it stops whichever
     * track is playing.
     */
    final void releaseLevelMusic() {
        // --- DISPOSE SOUNDS AND MUSIC ---
        assets.unload("sounds/music/calabaza.ogg");

        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }

        if (calabazaMusic.isPlaying()) {
            calabazaMusic.stop();
        }
    }

    /**
     * Spawns the two fantasma enemies facing "derecha". Enemies with this name are the only ones
     * keepPlayerInBounds leaves alone when they drop below y 1.4.
     */
    private void spawnGhosts() {
        fantasmaHits[0] = 7;
        fantasmaHits[1] = 7;

        TextureRegion frame0 = new TextureRegion(sheet4, 0, 0, 1024, 182);
        TextureRegion frame1 = new TextureRegion(sheet4, 0, 182, 1024, 188);

        fantasmaFrames[0] = frame0;
        fantasmaFrames[1] = frame1;

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (obj.getName().equals("zombiefantasma1")) {
                float x = (((Float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) obj.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);

                // The first ghost passes x and 7 as the timer and position arguments, where the
                // other spawn methods mostly pass a small timer value first.
                spawnZombie(world, player, contactListener, spawnPosition, false, x, 7f, "derecha", fantasmaFrames, false, "fantasma", zombieSpeed, fantasmaHits, false);

                spawnPoints.add(spawnPosition);
            }

            if (obj.getName().equals("zombiefantasma2")) {
                float x = (((Float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) obj.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, false, 0.7f, x, "derecha", fantasmaFrames, false, "fantasma", zombieSpeed, fantasmaHits, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Besides three full-width strips, frames 3 and 4 are narrower cells side by side on one row
     * of sheet2. One spans x 512 to 662 and the next starts at 672 and is 114 pixels wide.
     */
    private void spawnBrains() {
        cerebroHits[0] = 6;
        cerebroHits[1] = 12;
        cerebroHits[2] = 8;

        TextureRegion frame0 = new TextureRegion(sheet2, 0, 256, 1024, 171);
        TextureRegion frame1 = new TextureRegion(sheet2, 0, 427, 1024, 85);
        TextureRegion frame2 = new TextureRegion(sheet2, 0, 512, 1024, 128);
        TextureRegion frame3 = new TextureRegion(sheet2, 512, 640, 150, 128);
        TextureRegion frame4 = new TextureRegion(sheet2, (512+160), 640, 114, 128);

        cerebroFrames[0] = frame0;
        cerebroFrames[1] = frame1;
        cerebroFrames[2] = frame2;
        cerebroFrames[3] = frame3;
        cerebroFrames[4] = frame4;

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (obj.getName().equals("zombiecerebro1")) {
                float x = (((Float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) obj.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);

                // Read by spawnZombie in the very next call, so the assignment must come before
                // it.
                brainBonus = 150;

                spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, x, "izquierda", cerebroFrames, false, "cerebro", zombieSpeed, cerebroHits, false);

                spawnPoints.add(spawnPosition);
            }

            if (obj.getName().equals("zombiecerebro2")) {
                float x = (((Float) obj.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) obj.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);

                brainBonus = 250;

                spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, x, "derecha", cerebroFrames, false, "cerebro", zombieSpeed, cerebroHits, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * On the first call, it puts one coffin on every entry of spawnPoints and resets frameCount,
     * so timeLimit counts from this moment. Because coffin then stays non-null, later calls only
     * run removeOneCoffin. updateCorpses calls this every frame once the kill goal is met.
     */
    private void spawnCoffins() {
        if (coffin == null) {
            frameCount = 0;

            for (Vector2 v : spawnPoints) {
                coffin = new Coffin(coffinName, world, v, coffinRegion, pickupRegion, assets);

                // The coffin gets the same name through setName that it receives as a constructor
                // argument.
                coffin.setName(coffinName);

                coffins.add(coffin);

                stage.addActor(coffin);
            }
        }

        removeOneCoffin();
    }

    /**
     * spawnChicos must run before spawnChicas, because the chicas use chicoHits, which only
     * spawnChicos fills. The call order also fixes the order of spawnPoints and therefore the
     * order in which coffins are created.
     */
    private void spawnAllZombies() {
        spawnChicos();
        spawnChicas();
        spawnScrews();
        spawnBrains();
        spawnPans();
        spawnMummies();
        spawnGhosts();
        spawnPumpkins();
    }

    /**
     * initShapes must run before any body creation and disposeShapes after the last one. Each call
     * builds static bodies from the map layer named by the tag. Only the stops layer passes true
     * as the last argument, and the ground layer gets both rectangle and polyline bodies.
     */
    private void loadLevelObjects() {
        MapPhysics.initShapes();

        MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(this.world, this.tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);

        MapPhysics.createPolylineBodies(this.world, this.tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);

        MapPhysics.disposeShapes();
    }

    /**
     * Spawns two tornillos enemies. The second one uses its own offsets, 16 on x and 1 on y,
     * instead of 14 and 5.
     */
    private void spawnScrews() {
        tornilloHits[0] = 6;
        tornilloHits[1] = 12;

        TextureRegion frame0 = new TextureRegion(sheet2, 0, 0, 1024, 171);
        TextureRegion frame1 = new TextureRegion(sheet2, 0, 171, 1024, 85);

        tornilloFrames[0] = frame0;
        tornilloFrames[1] = frame1;

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (obj.getName().equals("zombietornillos1")) {
                float x = (((Float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) obj.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", tornilloFrames, false, "tornillos", zombieSpeed, tornilloHits, false);

                spawnPoints.add(spawnPosition);
            }

            if (obj.getName().equals("zombietornillos2")) {
                float x = (((Float) obj.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) obj.getProperties().get("y")) + 1f) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", tornilloFrames, false, "tornillos", zombieSpeed, tornilloHits, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Builds one Enemy, names it so that later string checks can tell its kind, copies the pending
     * bonus value into the cooldown for cerebro and cacerola enemies, and registers it both in
     * zombies and on the stage. currentZombie points at the most recently created enemy
     * afterwards.
     */
    private void spawnZombie(World world, Player player, CollisionListener listener, Vector2 spawn,
                             boolean dead, float limitTimer, float newSpawnY, String facing,
                             TextureRegion[] textures, boolean spawnBig, String name, float speed, int[] hits, boolean onlyRun) {
        currentZombie = new Enemy(assets, stage, world, player, listener, spawn, limitTimer, newSpawnY, facing, textures, spawnBig, speed, hits, onlyRun, name);

        currentZombie.setName(name);

        if(name.equals("cerebro")) {
            currentZombie.setBrainCooldown(brainBonus);
        }

        if(name.equals("cacerola")) {
            currentZombie.setPanCooldown(panBonus);
        }

        // Adding to both places matters: the stage draws and updates the enemy, while the list is
        // what convertDeadZombies, keepPlayerInBounds and dispose walk.
        zombies.add(currentZombie);

        stage.addActor(currentZombie);
    }

    /**
     * Runs every frame after drawing. While the listener reports the player hurt, it freezes and
     * marks the player dying. Once the player is dead, it takes one life and either ends the game
     * at zero lives or rebuilds this level as a fresh screen.
     */
    private void checkLevelEnd() {
        if ((contactListener.getPlayerHurt())) {
            player.setPaused(true);
            player.setDying(true);

            if (player.dead) {
                player.loseLife();

                if (player.getLives() == 0) {
                    // Player.lives is static, so it is restored here to give the next game full
                    // lives. The game-over screen itself does not see a count of zero.
                    Player.lives = ZombieGame.initialLives;

                    releaseLevelMusic();

                    // dispose sets levelEnding, so render returns right after this call instead of
                    // touching the disposed world.
                    this.dispose();

                    if (zombies.size() > 0) zombies.clear();

                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (calabazaMusic.isPlaying()) calabazaMusic.stop();

                    releaseLevelMusic();

                    this.dispose();

                    if (zombies.size() > 0) zombies.clear();

                    // A new instance repeats the full constructor, including the groupIndex reset,
                    // so the level restarts from scratch with the lives left.
                    game.setScreen(new HalloweenLevelScreen(game));
                }
            }
        }
    }

    /**
     * assets.get only returns already loaded assets and throws for missing ones, so every sheet
     * and the bundle here must have been loaded earlier by the asset manager. Each kind gets a
     * 128x128 idle region and a 256x128 wide region starting at the same corner, plus a 128x128
     * dead region.
     */
    private void loadTextures() {
        sheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        sheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        sheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        sheet3bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        sheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        // --- TEXTURE FILTERS ---
        sheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet3bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        bundle = assets.get("location/bundle", I18NBundle.class);

        // --- LOAD GFX ---
        chicaRegion = new TextureRegion(sheet1, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(sheet1, 0, 533, 256, 128);

        chicoRegion = new TextureRegion(sheet1, 0, 405, 128, 128);
        chicoWideRegion = new TextureRegion(sheet1, 0, 405, 256, 128);

        tornilloRegion = new TextureRegion(sheet2, 0, 640, 128, 128);
        tornilloWideRegion = new TextureRegion(sheet2, 0, 640, 256, 128);

        brainIdleRegion = new TextureRegion(sheet2, 256, 640, 128, 128);
        cerebroWideRegion = new TextureRegion(sheet2, 256, 640, 256, 128);

        cacerolaRegion = new TextureRegion(sheet3, 0, 762, 128, 128);
        cacerolaWideRegion = new TextureRegion(sheet3, 0, 762, 256, 128);

        momiaRegion = new TextureRegion(sheet3, 256, 762, 128, 128);
        momiaWideRegion = new TextureRegion(sheet3, 256, 762, 256, 128);

        fantasmaRegion = new TextureRegion(sheet4, 0, 785, 128, 128);
        fantasmaWideRegion = new TextureRegion(sheet4, 0, 785, 256, 128);

        calabazaRegion = new TextureRegion(sheet4, 256, 785, 128, 128);
        calabazaWideRegion = new TextureRegion(sheet4, 256, 785, 256, 128);

        chicoDeadRegion = new TextureRegion(sheet1, 0, 661, 128, 128);
        chicaDeadRegion = new TextureRegion(sheet1, 128, 661, 128, 128);
        tornilloDeadRegion = new TextureRegion(sheet2, 0, 768, 128, 128);
        cerebroDeadRegion = new TextureRegion(sheet2, 128, 768, 128, 128);
        cacerolaDeadRegion = new TextureRegion(sheet3, 0, 890, 128, 128);
        momiaDeadRegion = new TextureRegion(sheet3, 128, 890, 128, 128);
        fantasmaDeadRegion = new TextureRegion(sheet4, 512, 785, 128, 128);
        calabazaDeadRegion = new TextureRegion(sheet4, 640, 785, 128, 128);
    }

    private void createStage() {
        // The skin is disposed in dispose along with the stage.
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));

        // The stage works in an 800x928 virtual space that StretchViewport stretches to any screen
        // shape. It receives this screen so it can reach the level.
        stage = new BackKeyPromptStage(this, new StretchViewport(800f, 928f));
    }

    /**
     * Sets no hit values of its own and passes chicoHits, which spawnChicos has already filled
     * with 15 and 10 because it runs first.
     */
    private void spawnChicas() {
        TextureRegion frame0 = new TextureRegion(sheet1, 0, 206, 1024, 71);
        TextureRegion frame1 = new TextureRegion(sheet1, 0, 277, 1024, 128);

        chicaFrames[0] = frame0;
        chicaFrames[1] = frame1;

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (obj.getName().equals("zombiechica1")) {
                float x = (((Float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) obj.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, x, "izquierda", chicaFrames, false, "chica", zombieSpeed, chicoHits, false);

                spawnPoints.add(spawnPosition);
            }

            if (obj.getName().equals("zombiechica2")) {
                float x = (((Float) obj.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) obj.getProperties().get("y")) + 1f) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, x, "derecha", chicaFrames, false, "chica", zombieSpeed, chicoHits, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Uses a fixed-timestep accumulator: the frame delta is capped at 0.25 seconds, and each call
     * runs at most one 1/60-second step. Example: with a delta of 0.02, the accumulator reaches
     * 0.02, one step runs, and about 0.00333 carries to the next frame.
     */
    private void stepWorld(){
        float delta = Gdx.graphics.getDeltaTime();

        accumulator += Math.min(delta, 0.25f);

        if (accumulator >= 0.016666668f) {
            accumulator -= 0.016666668f;
            // Box2D uses 6 velocity iterations and 2 position iterations per step.
            world.step(0.016666668f, 6, 2);
        }
    }

    /**
     * Cuts the player's animation strips and three other regions from the ninja sheet. bossRegion,
     * coffinRegion and pickupRegion are set here, so this must run before showBossIfReady or
     * spawnCoffins can use them.
     */
    private void createPlayer() {
        player = null;

        TextureRegion frame1 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion frame2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion frame3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion frame4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion frame5 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion frame6 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);

        bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);

        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        pickupRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

        // Seven slots are handed to Player, which fixes which strip sits at each index.
        platformRegions = new TextureRegion[7];

        // index 5 is left empty
        platformRegions[0] = frame4;
        platformRegions[1] = frame1;
        platformRegions[2] = frame2;
        platformRegions[3] = frame3;
        platformRegions[4] = frame6;
        platformRegions[6] = frame5;

        // The player starts at (0.7, 1.7) in physics units, near the lower left.
        Vector2 coordenadas = new Vector2(0.7f, 1.7f);

        // hud must already exist, which is why createWorld runs before this method in the
        // constructor.
        player = new Player(world, contactListener, stage, platformRegions, coordenadas, true, hud, false, assets);

        stage.addActor(player);
    }

    /**
     * Creates the HUD with the level label and the stored score, loads the tiled map and its
     * renderer, and then creates the physics world with its contact listener.
     */
    private void createWorld() {
        hud = new Hud(stage, assets, levelId, Hud.loadScore(), ninjaSheet);

        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(tmxPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        // A copy of the stage camera's matrix, scaled so that one physics unit spans pixelsPerUnit
        // stage units.
        projectionMatrix = new Matrix4(stage.getCamera().combined);
        projectionMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

        debugRenderer = new Box2DDebugRenderer();
        // Static shapes in the debug renderer are set to draw in opaque red.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        // The world uses gravity of -10 on y, and sleeping bodies are allowed.
        world = new World(new Vector2(0, -10), true);

        contactListener = new CollisionListener();

        world.setContactListener(contactListener);
    }

    /**
     * Sets chicoHits, which spawnChicas also relies on. The second chico object is offset by 16
     * pixels on both axes, and both objects face opposite ways.
     */
    private void spawnChicos() {
        chicoHits[0] = 15;
        chicoHits[1] = 10;

        TextureRegion frame0 = new TextureRegion(sheet1, 0, 0, 1024, 82);
        TextureRegion frame1 = new TextureRegion(sheet1, 0, 82, 1024, 124);

        chicoFrames[0] = frame0;
        chicoFrames[1] = frame1;

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (obj.getName().equals("zombiechico1")) {
                float x = (((Float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) obj.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, x, "izquierda", chicoFrames, false, "chico", zombieSpeed, chicoHits, false);

                spawnPoints.add(spawnPosition);
            }

            if (obj.getName().equals("zombiechico2")) {
                float x = (((Float) obj.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) obj.getProperties().get("y")) + 16f) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, x, "derecha", chicoFrames, false, "chico", zombieSpeed, chicoHits, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Handles leaving the play area. A player below y 1.4 is moved to y 8.5 with a small downward
     * speed, and x wraps around the 0 to 8 range. Example: at x -0.1 the player reappears at 8,
     * and at 8.2 at 0.
     */
    private void keepPlayerInBounds() {
        Vector2 velocity = Vector2.Zero;

        if (player.getBodyY() < 1.4f) {
            Vector2 pos = player.getBody().getPosition();
            // Only y is replaced, and the horizontal velocity is kept. The player drops back in
            // from the top at the same x.
            pos.y = 8.5f;
            player.getBody().setTransform(pos, 0f);
            player.getBody().setLinearVelocity(new Vector2(player.getBody().getLinearVelocity().x, -0.6f));
        }

        if (player.getBodyX() < 0) {
            Vector2 pos = player.getBody().getPosition();
            pos.x = 8f;
            player.getBody().setTransform(pos, 0f);
            player.getBody().setLinearVelocity(new Vector2(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y));
        }

        if (player.getBodyX() > 8f) { //x
            Vector2 pos = player.getBody().getPosition();
            pos.x = 0;
            player.getBody().setTransform(pos, 0f);
            player.getBody().setLinearVelocity(new Vector2(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y));
        }

        // Applies the same fall reset to enemies, except those named fantasma, using a faster fall
        // of -1.5. The break limits it to one enemy per frame, so several fallen enemies are
        // lifted over consecutive frames.
        for (Enemy enemy : zombies) {
            Vector2 pos = enemy.getBody().getPosition();

            if (pos.y < 1.4f && enemy.getName().compareTo("fantasma") != 0) { //y
                pos.y = 8.5f;
                enemy.getBody().setTransform(pos, 0f);
                enemy.getBody().setLinearVelocity(new Vector2(enemy.getBody().getLinearVelocity().x, -1.5f));

                break;
            }
        }
    }

    /**
     * Each file is queued and loaded synchronously only if the shared manager does not already
     * hold it, so a restarted level reuses what is loaded. Both music tracks loop once fetched.
     */
    private void loadSounds() {
        // --- LOAD SOUNDS ---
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
     * Finds ProjectileActor instances that report a hit, destroys them, and queues their removal
     * from the stage for the next act, instead of removing them during the loop.
     */
    private void removeFinishedEffects() {
        for (Actor a : stage.getActors()) {
            if (a instanceof ProjectileActor) {
                if (((ProjectileActor) a).isHit()) {
                    ((ProjectileActor)a).destroy();
                    a.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Same pattern as spawnBrains: five frames, including two narrow cells at x 512 and 690 on one
     * row of sheet3. panBonus is set to 150 or 250 just before each cacerola spawns.
     */
    private void spawnPans() {
        cacerolaHits[0] = 6;
        cacerolaHits[1] = 14;
        cacerolaHits[2] = 8;

        TextureRegion frame0 = new TextureRegion(sheet3, 0, 0, 1024, 171);
        TextureRegion frame1 = new TextureRegion(sheet3, 0, 171, 1024, 73);
        TextureRegion frame2 = new TextureRegion(sheet3, 0, 244, 1024, 128);
        TextureRegion frame3 = new TextureRegion(sheet3, 512, 762, 178, 128);
        TextureRegion frame4 = new TextureRegion(sheet3, (512+178), 762, 114, 128);

        cacerolaFrames[0] = frame0;
        cacerolaFrames[1] = frame1;
        cacerolaFrames[2] = frame2;
        cacerolaFrames[3] = frame3;
        cacerolaFrames[4] = frame4;

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (obj.getName().equals("zombiecacerola1")) {
                float x = (((Float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) obj.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);

                panBonus = 150;

                spawnZombie(world, player, contactListener, spawnPosition, true, 0f, 0f, "izquierda", cacerolaFrames, false, "cacerola", zombieSpeed, cacerolaHits, false);

                spawnPoints.add(spawnPosition);
            }

            if (obj.getName().equals("zombiecacerola2")) {
                float x = (((Float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((Float) obj.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(x, y);

                panBonus = 250;

                spawnZombie(world, player, contactListener, spawnPosition, false, x, 4f, "izquierda", cacerolaFrames, false, "cacerola", zombieSpeed, cacerolaHits, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Walks the coffins. Every coffin marked hit is launched and marked caught. The first such
     * coffin that is also dead is destroyed, counted in killCount and removed from the list after
     * the loop, which avoids changing the LinkedList while iterating it. At most one coffin is
     * removed per call.
     */
    public void removeOneCoffin() {
        Coffin temporal = null;

        for (Coffin death : coffins) {
            if (!death.hit) continue;

            death.launch();

            death.caught = true;

            if (death.dead) {
                death.destroy() ;

                death.addAction(Actions.removeActor());

                temporal = death;

                killCount++;

                break;
            }
        }

        if (temporal != null) {
            coffins.remove(temporal);
        }
    }

    /**
     * Turns the first corpse that is revived and not finished back into an Enemy at the corpse's
     * position. The new enemy uses the "movimientolibre" mode, the big-spawn flag and a per-kind
     * speed. Every other corpse visited before it has its finished flag cleared.
     */
    public void reviveCorpses() {
        ZombieActor removeCorpse = null;

        for (ZombieActor corpse : corpses) {
            if (corpse.revived && !corpse.finished) {
                // The position is read before removeBody so that the new enemy appears where the
                // corpse lay.
                Vector2 coordenadas = corpse.getBody().getPosition();

                corpse.removeBody();

                corpse.remove();

                if (corpse.getName().compareTo("chica") == 0) {
                    lastSpawnName = "chica";

                    // Revived chica enemies get speed 0 and true for the last flag, while the
                    // other kinds pass false there and speeds of 1 or 1.5.
                    currentZombie = new Enemy(assets, stage, world, player, contactListener, coordenadas, 0f, 0f, "movimientolibre", chicaFrames, true, 0f, chicoHits, true, lastSpawnName);

                    currentZombie.setName("chica");

                } else if (corpse.getName().compareTo("chico") == 0) {
                    lastSpawnName = "chico";

                    currentZombie = new Enemy(assets, stage, world, player, contactListener, coordenadas, 0f, 0f, "movimientolibre", chicoFrames, true, 1f, chicoHits, false, lastSpawnName);

                    currentZombie.setName("chico");

                } else if (corpse.getName().compareTo("tornillos") == 0) {
                    lastSpawnName = "tornillos";

                    currentZombie = new Enemy(assets, stage, world, player, contactListener, coordenadas, 0f, 0f, "movimientolibre", tornilloFrames, true, 1f, tornilloHits, false, lastSpawnName);

                    currentZombie.setName("tornillos");

                } else if (corpse.getName().compareTo("cerebro") == 0) {
                    lastSpawnName = "cerebro";

                    currentZombie = new Enemy(assets, stage, world, player, contactListener, coordenadas, 0f, 0f, "movimientolibre", cerebroFrames, true, 1f, cerebroHits, false, lastSpawnName);

                    currentZombie.setName("cerebro");

                    // A random value from 1 to 3 picks a cooldown of 150, 200 or 250. The initial
                    // 150 also covers any value outside that range.
                    int ale = currentZombie.randomInt(1, 3);
                    int temporal = 150;
                    switch (ale) {
                        case 1:
                            temporal = 150;
                            break;

                        case 2:
                            temporal = 200;
                            break;

                        case 3:
                            temporal = 250;
                            break;
                    }

                    currentZombie.setBrainCooldown(temporal);

                } else if (corpse.getName().compareTo("cacerola") == 0) {
                    lastSpawnName = "cacerola";

                    currentZombie = new Enemy(assets, stage, world, player, contactListener, coordenadas, 0f, 0f, "movimientolibre", cacerolaFrames, true, 1f, cacerolaHits, false, lastSpawnName);

                    currentZombie.setName("cacerola");

                    int ale = currentZombie.randomInt(1, 3);
                    int temporal = 150;
                    switch (ale) {
                        case 1:
                            temporal = 150;
                            break;

                        case 2:
                            temporal = 200;
                            break;

                        case 3:
                            temporal = 250;
                            break;
                    }

                    currentZombie.setPanCooldown(temporal);

                } else if (corpse.getName().compareTo("momia") == 0) {
                    lastSpawnName = "momia";

                    currentZombie = new Enemy(assets, stage, world, player, contactListener, coordenadas, 0f, 0f, "movimientolibre", momiaFrames, true, 1.5f, momiaHits, false, lastSpawnName);

                    currentZombie.setName("momia");
                } else if (corpse.getName().compareTo("fantasma") == 0) {
                    lastSpawnName = "fantasma";

                    currentZombie = new Enemy(assets, stage, world, player, contactListener, coordenadas, 0f, 0f, "movimientolibre", fantasmaFrames, true, 1.5f, fantasmaHits, false, lastSpawnName);

                    currentZombie.setName("fantasma");
                } else if (corpse.getName().compareTo("calabaza") == 0) {
                    lastSpawnName = "calabaza";

                    currentZombie = new Enemy(assets, stage, world, player, contactListener, coordenadas, 0f, 0f, "movimientolibre", calabazaFrames, true, 1.5f, calabazaHits, false, lastSpawnName);

                    currentZombie.setName("calabaza");
                }

                // A revived enemy is registered like a spawned one, so it can be disabled and
                // turned into a corpse again.
                zombies.add(currentZombie);
                stage.addActor(currentZombie);

                removeCorpse = corpse;

                break;
            } else {
                // updateCorpses runs earlier in the same frame and sets finished on corpses marked
                // pendingRemoval. Clearing it here means a revived corpse is blocked for this
                // frame only, unless it is marked again next frame.
                corpse.finished = false;
            }
        }

        if (removeCorpse != null) {
            corpses.remove(removeCorpse);
        }
    }

    /**
     * Reads the HUD buttons only while the player is not hurt. Right, left and jump are checked
     * separately, so holding several at once applies each.
     */
    public void handleInput(){
        if(!contactListener.getPlayerHurt()) {
            if (hud.isRightHeld()) {
                player.moveRight();
            }

            if (hud.isLeftHeld()) {
                player.moveLeft();
            }

            if (hud.isJumpPressed()) {
                player.jump();
            }

            if (hud.isJumpAltPressed() && !player.shooting) {
                // The alternate press is cleared before shooting, so one press fires one shot. The
                // shooting check blocks another shot while one is active.
                hud.clearJumpAltPressed();

                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Tears down the level: levelEnding is set first, then map resources, all tracked bodies, the
     * world, the renderers, the skin and the stage are released. Bodies are destroyed before
     * world.dispose because they belong to that world. Every caller replaces the screen right
     * after this call.
     */
    @Override
    public void dispose() {
        super.dispose();
        hud.dispose();

        levelEnding = true;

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

        if(boss != null) {
            boss.removeBody();
        }

        if (platform != null) {
            platform.removeBody();
        }

        for (Enemy enemy : zombies) {
            enemy.destroyBody();
        }

        for (Coffin shit : coffins) {
            shit.destroy();
        }

        if (levelCounter != null) {
            levelCounter.destroy();
        }

        world.dispose();
        debugRenderer.dispose();
        skin.dispose();

        // Removal actions are only queued here, and the stage is disposed right after.
        for (Actor a : stage.getActors()) {
            a.addAction(Actions.removeActor());
        }
        stage.dispose();

        // The score is submitted through the game's services object only on Android.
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
     * The order matters: input and one physics step come before stage.act, and the map is rendered
     * before stage.draw so actors appear on top. The end checks come after drawing. Enemy
     * conversion, corpse handling, revival and the boss check run only while the player is not
     * dying.
     */
    @Override
    public void render(float d) {
        super.render(d);

        frameCount++;

        handleInput();
        stepWorld();

        stage.act();

        // The map renderer follows the stage camera, so map and actors share one view.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();

        stage.draw();

        checkLevelEnd();

        if (levelEnding) return;

        keepPlayerInBounds();

        if (!player.isDying()) {
            convertDeadZombies();

            updateCorpses();

            if (levelEnding) return;

            reviveCorpses();

            showBossIfReady();
        }

        removeDeadEnemies();

        removeFinishedEffects();
    }

    @Override
    public void resize(int width, int height) {
        // Only the screen size is stored in the viewport.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();

        // The stage gets input so the HUD controls on it receive touches, and the back key is
        // caught instead of leaving the app.
        Gdx.input.setInputProcessor(stage);

        Gdx.input.setCatchBackKey(true);

        levelMusic.play();
    }

    /**
     * Destroys and marks finished every corpse flagged pendingRemoval. The first of those that was
     * also hit by a pang loses its body and leaves the stage and the list, at most one per call.
     * Once groupIndex equals targetKills, it removes the boss, runs the coffin phase, and ends the
     * level when time runs out or every coffin is caught.
     */
    public void updateCorpses() {
        ZombieActor removeCorpse = null;

        for (ZombieActor corpse : corpses) {
            if (corpse.pendingRemoval){
                corpse.destroy();

                corpse.finished = true;

                if (corpse.hitByPang) {
                    corpse.removeBody();
                    corpse.addAction(Actions.removeActor());
                    removeCorpse = corpse;
                    break;
                }
            }
        }

        if (removeCorpse != null) {
            corpses.remove(removeCorpse);
        }

        if (ZombieActor.groupIndex == targetKills) {
            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;

                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }

            spawnCoffins();

            // frameCount was reset when the coffins appeared, so this is 1500 frames into the
            // coffin phase or six caught coffins. The levelEnding check keeps the screen from
            // being disposed twice.
            if ((frameCount > timeLimit || killCount == targetKills) && !levelEnding) {
                if (calabazaMusic.isPlaying()) calabazaMusic.stop();
                if (levelMusic.isPlaying()) levelMusic.stop();

                this.dispose();

                if (zombies.size() > 0) zombies.clear();

                // The loading screen receives the next level's id to load.
                game.setScreen(new LoadingScreen(game, nextLevelId));
            }
        }
    }

    /**
     * Handles the first disabled enemy in the list: its position is captured, its body destroyed
     * and its actor removed, and a ZombieActor corpse of the same name takes its place. The break
     * also ends the loop right after zombies is modified, which a for-each over a LinkedList
     * cannot survive.
     */
    public void convertDeadZombies() {
        for (Enemy zombie : zombies) {
            if (zombie.disabled) {
                Vector2 coordenadas = zombie.getBody().getPosition();

                zombie.destroyBody();

                zombie.addAction(Actions.removeActor());

                if (zombie.getName().compareTo("chica") == 0) {
                    // Each corpse receives the kind's idle, wide and dead regions, along with 6
                    // and zombieSpeed.
                    corpse = new ZombieActor(world, contactListener, coordenadas, chicaRegion, chicaWideRegion, chicaDeadRegion, assets, 6f, zombieSpeed);
                    corpse.setName("chica");
                } else if (zombie.getName().compareTo("chico") == 0) {
                    corpse = new ZombieActor(world, contactListener, coordenadas, chicoRegion, chicoWideRegion, chicoDeadRegion, assets, 6f, zombieSpeed);
                    corpse.setName("chico");
                } else if (zombie.getName().compareTo("tornillos") == 0) {
                    corpse = new ZombieActor(world, contactListener, coordenadas, tornilloRegion, tornilloWideRegion, tornilloDeadRegion, assets, 6f, zombieSpeed);
                    corpse.setName("tornillos");
                } else if (zombie.getName().compareTo("cerebro") == 0) {
                    corpse = new ZombieActor(world, contactListener, coordenadas, brainIdleRegion, cerebroWideRegion, cerebroDeadRegion, assets, 6f, zombieSpeed);
                    corpse.setName("cerebro");
                } else if (zombie.getName().compareTo("cacerola") == 0) {
                    corpse = new ZombieActor(world, contactListener, coordenadas, cacerolaRegion, cacerolaWideRegion, cacerolaDeadRegion, assets, 6f, zombieSpeed);
                    corpse.setName("cacerola");
                } else if (zombie.getName().compareTo("momia") == 0) {
                    corpse = new ZombieActor(world, contactListener, coordenadas, momiaRegion, momiaWideRegion, momiaDeadRegion, assets, 6f, zombieSpeed);
                    corpse.setName("momia");
                } else if (zombie.getName().compareTo("fantasma") == 0) {
                    corpse = new ZombieActor(world, contactListener, coordenadas, fantasmaRegion, fantasmaWideRegion, fantasmaDeadRegion, assets, 6f, zombieSpeed);
                    corpse.setName("fantasma");
                } else if (zombie.getName().compareTo("calabaza") == 0) {
                    corpse = new ZombieActor(world, contactListener, coordenadas, calabazaRegion, calabazaWideRegion, calabazaDeadRegion, assets, 6f, zombieSpeed);
                    corpse.setName("calabaza");
                }

                corpses.add(corpse);
                stage.addActor(corpse);

                Enemy remove = zombie;
                if (remove != null) {
                    zombies.remove(remove);
                }

                // After one conversion, the disabled flag is cleared on every remaining enemy, so
                // only one enemy becomes a corpse per frame.
                for (Enemy whore : zombies) {
                    whore.disabled = false;
                }

                break;
            }
        }
    }
}
