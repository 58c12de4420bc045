/*
 * Runs one playable stage. It builds a Box2D world and a Scene2D stage from a Tiled map, then
 * places the player, rocket crates and the enemies named in the map, and drives them on each
 * render. Every frame, render reads input, steps physics at a fixed 1/60 s, acts and draws the
 * stage, and checks whether the player died. It then runs a chain that turns one disabled Enemy
 * into a ZombieActor, drops removed zombies, and turns revived zombies back into Enemy actors.
 * Shared state lives in fields: the enemy and zombie lists, the per-type frame and count arrays,
 * and frameCounter, which times both the boss and the level end. Once the static
 * ZombieActor.groupIndex equals 4, the boss is removed, a coffin is placed at every recorded enemy
 * start, and the screen moves on after 1500 renders or four destroyed coffins.
 */
package com.elratec.halloweenzombie.screens.level2;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Crate;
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

/**
 * Losing a life or finishing the level builds a new screen instead of resetting this one. As a
 * result, every instance field starts fresh on each attempt, while static state such as
 * ZombieActor.groupIndex and Player.lives carries over unless it is reset explicitly.
 */
public class Level34Part2Screen extends BaseScreen {
    /**
     * Stays null until spawnBoss creates the boss, and is set back to null when updateFreeEnemies
     * removes it. dispose frees its body only while it is non-null.
     */
    public Boss bossActor = null;
    private boolean paused = false;

    /**
     * Read in a field initializer, which Java runs after the BaseScreen constructor has returned.
     */
    private final AssetManager assets = super.game.getAssets();

    /**
     * Enemy actors currently in play. convertEnemies takes out at most one per frame, and
     * updateEnemyConversion appends rebuilt ones.
     */
    private LinkedList<Enemy> enemies = new LinkedList<>();
    /**
     * ZombieActors made by convertEnemies. updateFreeEnemies drops those removed by a pang hit,
     * and updateEnemyConversion drops revived ones.
     */
    private LinkedList<ZombieActor> freeEnemies = new LinkedList<>();
    /**
     * Start position of each map-spawned enemy, in the order spawnAll visits them. spawnCoffins
     * later places one coffin on each entry.
     */
    private LinkedList<Vector2> spawnPositions = new LinkedList<>();
    /**
     * Coffins still in play. updateCoffins removes at most one per call, once that coffin reports
     * dead.
     */
    private LinkedList<Coffin> coffins = new LinkedList<>();
    /**
     * Crates built from the crearcohetes layer. fireRocket removes the first one whose active flag
     * is set.
     */
    private LinkedList<Crate> rockets = new LinkedList<>();

    // accumulador para físicas fijas
    private float physicsAccumulator = 0f;

    /**
     * For each type, the Small, Wide and Large regions are the three images convertEnemies hands
     * to ZombieActor. The matching *Frames arrays hold the strips handed to Enemy.
     */
    private TextureRegion chicoFrameSmall;
    private TextureRegion chicoFrameWide;
    private TextureRegion chicoFrameLarge;
    private TextureRegion[] chicoFrames = new TextureRegion[2];

    private TextureRegion tornilloFrameSmall;
    private TextureRegion tornilloFrameWide;
    private TextureRegion tornilloFrameLarge;
    private TextureRegion[] tornillosFrames = new TextureRegion[2];

    private TextureRegion cerebroFrameSmall;
    private TextureRegion cerebroFrameWide;
    private TextureRegion cerebroFrameLarge;
    private TextureRegion[] cerebroFrames = new TextureRegion[5];

    private TextureRegion cacerolaFrameSmall;
    private TextureRegion cacerolaFrameWide;
    private TextureRegion cacerolaFrameLarge;
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];

    private TextureRegion mummyFrameSmall;
    private TextureRegion mummyFrameWide;
    private TextureRegion mummyFrameLarge;
    private TextureRegion[] mummyFrames = new TextureRegion[4];

    private TextureRegion ghostFrameSmall;
    private TextureRegion ghostFrameWide;
    private TextureRegion ghostFrameLarge;
    private TextureRegion[] ghostFrames = new TextureRegion[2];

    private TextureRegion chicaFrameSmall;
    private TextureRegion chicaFrameWide;
    private TextureRegion chicaFrameLarge;
    private TextureRegion[] chicaFrames = new TextureRegion[2];

    public Stage stage;
    /**
     * Per-type arrays passed to Enemy as coordsAnimation. Each spawn method fills its array before
     * building any Enemy of that type, and updateEnemyConversion passes the same arrays again. The
     * chica type uses chicoCounts, which is why spawnChicos must run before spawnChicas.
     */
    private int[] chicoCounts = new int[2];
    private int[] tornillosCounts = new int[2];
    private int[] cerebroCounts = new int[3];
    private int[] cacerolaCounts = new int[3];
    private int[] mummyCounts = new int[4];
    private int[] ghostCounts = new int[2];
    public Player player; // player
    private World world; // physics
    private TmxMapLoader mapLoader; // tile map
    private TiledMap map; // tile map
    private OrthogonalTiledMapRenderer mapRenderer;
    private TextureRegion[] playerFrames;

    /**
     * Cut in createPlayer together with the coffin and rocket regions, and handed to the Boss
     * constructor in spawnBoss.
     */
    private TextureRegion cleanupRegion;
    private Texture ninjaSheet; // ninja frames
    private TextureRegion coffinRegion; // coffin
    private TextureRegion openCoffinRegion;
    /**
     * Set in createPlayer and read by spawnRockets, so createPlayer has to run first.
     */
    TextureRegion rocketFrame;
    /**
     * Scratch field that each spawn branch overwrites. The same Vector2 instance goes both to the
     * new Enemy and into spawnPositions.
     */
    private Vector2 spawnPosition; // position
    private CollisionListener contactListener; // listener for collisions
    private Box2DDebugRenderer debugRenderer; // debug render
    Skin skin; // skin
    I18NBundle bundle;
    /**
     * Built as the stage camera's matrix scaled by pixelsPerUnit. This lets Box2D shapes, which
     * are in world units, line up with the stage's pixel space.
     */
    private Matrix4 transform; // transformation for debug render
    private Hud controls; // hud
    /**
     * Holds the last Enemy built by spawnEnemy or updateEnemyConversion. The conversion branches
     * assign into it before it is added to enemies.
     */
    private Enemy enemy; // enemy
    /**
     * Holds the last ZombieActor built by convertEnemies. It is added to freeEnemies right after
     * the branch chain.
     */
    private ZombieActor zombie; // enemy
    private com.elratec.halloweenzombie.actor.Hud levelObject;
    boolean levelEnded = false; // if level ended
    /**
     * Counts coffins taken out by updateCoffins. When it reaches 4, updateFreeEnemies ends the
     * level.
     */
    private int destroyedCount = 0;
    /**
     * Compared with frameCounter, which counts render calls rather than physics steps. At 60
     * renders per second, 3450 is 57.5 s.
     */
    private final int levelTime = 3450; // frames before the boss appears
    private boolean bossSpawned = false; // if is spawned

    /**
     * Null until spawnCoffins runs for the first time. Afterwards it holds the last coffin built,
     * which keeps spawnCoffins from building them again.
     */
    private Coffin currentCoffin = null; // coffin
    private Texture spritesheet; // zombie spritesheet
    private Texture spritesheet2; // zombie spritesheet
    private Texture spritesheet3;
    private Texture spritesheet3bis;
    private Texture spritesheet4;
    private final int maxRockets = 4;
    /**
     * Passed as the speed of every ZombieActor that convertEnemies creates, whatever its type.
     */
    private final float ghostSpeed = 6f;
    /**
     * The full value of 1.5 is used for most spawns. For the chico, tornillos, cerebro and
     * cacerola types, updateEnemyConversion divides it by 1.5, giving 1.0.
     */
    private final float zombieScale = 1.5f;
    /**
     * jumpSpeed and gravityDelay are read only in createPlayer, where they form the player's start
     * position (0.7, 5.7) in world units.
     */
    private final float jumpSpeed = 0.7f;
    private final float gravityDelay = 5.7f;
    /**
     * Shown by the Hud, which initWorld creates with this label.
     */
    private final String levelLabel = "34 2-4";

    private final String tmxPath = "gfx/tmx/level34/level34_2.tmx";
    /**
     * Key handed to LoadingScreen when the level is won.
     */
    private final String nextLevel = "level34_3";
    /**
     * Used both as the Coffin constructor argument and as the coffin actor's name.
     */
    private final String coffinName = "ataud";
    /**
     * Number of renders allowed after the coffins appear. At 60 renders per second, 1500 is 25 s.
     */
    private final int levelLimit = 1500;
    /**
     * Incremented once per render. spawnCoffins resets it to 0 the first time it runs, so the same
     * counter first times the boss and then the level end.
     */
    private int frameCounter = 0;
    private MovingPlatform platform = null;

    private Sound shotSound;
    Music levelMusic;
    private Music calabazaMusic;
    private Music rocketMusic;

    /**
     * Type string of the last Enemy rebuilt in updateEnemyConversion, passed as that Enemy's name
     * argument.
     */
    private String currentType = "";
    /**
     * brainValue and canValue are written by spawnBrains and spawnPans just before each spawnEnemy
     * call, which reads them to set that Enemy's cooldown. zombiecerebro objects get 250,
     * zombiecacerola1 gets 150 and zombiecacerola2 gets 250.
     */
    private int brainValue = 0;
    private int canValue = 0;

    private ZombieGame zombieGame;

    public Level34Part2Screen(ZombieGame gam) {
        super(gam);
        this.zombieGame = gam;
        // Continuous rendering makes render run every frame, which is what frameCounter counts.
        // requestRendering asks for the first frame immediately.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        // groupIndex is static and so carries over between screens. It is reset here so every
        // attempt at the level starts counting from 0.
        ZombieActor.groupIndex = 0;

        // The order of these calls matters. loadTextures needs the AssetManager. initWorld needs
        // the stage for the Hud and camera. createPlayer needs the world, the listener, the Hud
        // and ninjaSheet, and it also cuts rocketFrame. spawnRockets and spawnAll need the loaded
        // map and the player. The map's collision bodies are built last.
        loadSounds();
        loadTextures();
        createStageAndSkin();
        initWorld();
        createPlayer();
        spawnRockets();

        spawnAll();

        loadLevelTiles();

    }


    // fantasmas
    private void spawnGhosts() {
        // The counts are written before the loop so that every fantasma Enemy is built with them.
        // Both fantasma objects share the same frames and counts.
        ghostCounts[0] = 7;
        ghostCounts[1] = 7;
        TextureRegion leftGhostRegion = new TextureRegion(spritesheet4, 0, 0, 1024, 182);
        TextureRegion rightGhostRegion = new TextureRegion(spritesheet4, 0, 182, 1024, 188);

        ghostFrames[0] = leftGhostRegion;
        ghostFrames[1] = rightGhostRegion;
        // Walks every object in the crearzombies layer. Each object whose name matches spawns one
        // enemy, so two objects with the same name produce two enemies.
        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {

            // fantasmas flotantes por el escenario
            if (object.getName().equals("zombiefantasma1")) {
                // Tiled x/y properties are in pixels. Adding a small pixel offset and dividing by
                // pixelsPerUnit gives world units; for example, an object at x = 186 becomes 200 /
                // pixelsPerUnit.
                float x = ((Float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                this.spawnEnemy(world, player, contactListener, spawnPosition, false, x, 7f, "movimientocircularderecha", ghostFrames, false, "fantasma", zombieScale, ghostCounts, false);
                spawnPositions.add(spawnPosition);
            }

            if (object.getName().equals("zombiefantasma2")) {
                float x = ((Float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                this.spawnEnemy(world, player, contactListener, spawnPosition, false, 0.7f, x, "derecha", ghostFrames, false, "fantasma", zombieScale, ghostCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    // limpia projectiles hiteados
    private void cleanupEffects() {
        // Removal is queued as an action, so the stage's actor array is not changed while this
        // loop walks it. The actor actually leaves the stage during a later act.
        for (Actor v : this.stage.getActors()) {
            if (v instanceof ProjectileActor) {
                ProjectileActor proj = (ProjectileActor) v;
                if (proj.isHit()) {
                    // The projectile's own cleanup runs right away; the actor stays on the stage
                    // until the queued action runs.
                    proj.destroy();
                    v.addAction(Actions.removeActor());
                }
            }
        }
    }

    // cacerolas
    private void spawnPans() {
        // The cacerola counts must be set before either cacerola branch calls spawnEnemy.
        cacerolaCounts[0] = 6;
        cacerolaCounts[1] = 14;
        cacerolaCounts[2] = 8;

        TextureRegion leftPanWalking = new TextureRegion(spritesheet3, 0, 0, 1024, 171);
        TextureRegion idlePanLeft = new TextureRegion(spritesheet3, 0, 171, 1024, 73);
        TextureRegion idlePanRight = new TextureRegion(spritesheet3, 0, 244, 1024, 128);
        TextureRegion levelrightseq2 = new TextureRegion(spritesheet3, 512, 762, 178, 128);
        TextureRegion levelrightseq3 = new TextureRegion(spritesheet3, 690, 762, 114, 128);

        cacerolaFrames[0] = leftPanWalking;
        cacerolaFrames[1] = idlePanLeft;
        cacerolaFrames[2] = idlePanRight;
        cacerolaFrames[3] = levelrightseq2;
        cacerolaFrames[4] = levelrightseq3;

        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {

            if (object.getName().equals("zombiecacerola1")) {
                float x = ((Float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                // Read by spawnEnemy for this one Enemy, giving a 150 cooldown here and 250 for
                // zombiecacerola2.
                canValue = 150;

                // zombiecacerola1 is built flipped and with both position arguments set to 0.
                // zombiecacerola2 instead passes 0.6 and its own x.
                this.spawnEnemy(world, player, contactListener, spawnPosition, true, 0.f, 0.f, "izquierda", cacerolaFrames, false, "cacerola", zombieScale, cacerolaCounts, false);
                spawnPositions.add(spawnPosition);
            }

            if (object.getName().equals("zombiecacerola2")) {
                float x = ((Float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                canValue = 250;

                this.spawnEnemy(world, player, contactListener, spawnPosition, false, 0.6f, x, "izquierda", cacerolaFrames, false, "cacerola", zombieScale, cacerolaCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    // momias
    private void spawnMummies() {
        // Four counts go with the four mummy strips below.
        mummyCounts[0] = 6;
        mummyCounts[1] = 14;
        mummyCounts[2] = 8;
        mummyCounts[3] = 8;

        TextureRegion levelrighterseq0 = new TextureRegion(spritesheet3, 0, 372, 1024, 171);
        TextureRegion levelrighterseq1 = new TextureRegion(spritesheet3, 0, 543, 1024, 73);
        // Unlike the other three strips, the third strip comes from spritesheet3bis.
        TextureRegion levelrighterseq2 = new TextureRegion(spritesheet3bis, 0, 0, 1024, 128);
        TextureRegion levelrighterseq3 = new TextureRegion(spritesheet3, 0, 616, 1024, 128);

        mummyFrames[0] = levelrighterseq0;
        mummyFrames[1] = levelrighterseq1;
        mummyFrames[2] = levelrighterseq2;
        mummyFrames[3] = levelrighterseq3;

        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {

            // momias
            if (object.getName().equals("zombiemomia1")) {
                float x = ((Float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                this.spawnEnemy(world, player, contactListener, spawnPosition, true, 0.f, 0.f, "izquierda", mummyFrames, false, "momia", zombieScale, mummyCounts, false);
                spawnPositions.add(spawnPosition);
            }

            if (object.getName().equals("zombiemomia2")) {
                float x = ((Float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                this.spawnEnemy(world, player, contactListener, spawnPosition, true, 0.f, 0.f, "izquierda", mummyFrames, false, "momia", zombieScale, mummyCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }


    // limpieza de proyectiles
    private void cleanupActors() {
        // Removes projectiles whose checkBounds returns true, using the same queued removal as
        // cleanupEffects so the actor array stays unchanged during iteration.
        for (Actor a : this.stage.getActors()) {
            if (a instanceof Projectile) {
                Projectile p = (Projectile) a;
                if (p.checkBounds()) {
                    // The Box2D body is freed right away, so the projectile stops colliding during
                    // this frame's remaining logic.
                    p.removeBody();
                    a.addAction(Actions.removeActor());
                }
            }
        }
    }

    // spawn boss
    private void spawnBoss() {
        // Called every frame from render. Once bossSpawned is true this method does nothing, so
        // the boss appears at most once per screen.
        if (!bossSpawned) {
            if (frameCounter > levelTime) {
                // The boss is not spawned once groupIndex is 4. The contains check uses
                // identity, so the first time round it looks for null.
                if (ZombieActor.groupIndex != 4 && !stage.getActors().contains(bossActor, true)) {
                    // The boss starts at one tenth of the screen width in world units, at height
                    // 7.8.
                    Vector2 spawnBossPosition = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
                    bossActor = new Boss(world, contactListener, spawnBossPosition, cleanupRegion, assets, player);
                    stage.addActor(bossActor);
                    bossSpawned = true;
                    // levelMusic is not stopped here, so calabazaMusic plays on top of it until
                    // updateFreeEnemies or a screen change stops it.
                    calabazaMusic.play();
                }
            }
        }
    }

    // spawn rockets
    private void spawnRockets() {
        // Only objects named cohete1 become crates, each placed with the +14/+5 pixel offset.
        for (MapObject object : map.getLayers().get("crearcohetes").getObjects()) {

            if (object.getName().equals("cohete1")) {
                float x = ((Float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit;
                Vector2 spawnCrate = new Vector2(x, y);
                Crate rocket = new Crate(world, spawnCrate, rocketFrame, assets);
                rockets.add(rocket);
                stage.addActor(rocket);
            }
        }
    }

    // unload sounds
    final void disposeSounds() {
        // Only calabaza.ogg is unloaded from the AssetManager; loadSounds on a later screen loads
        // it again when isLoaded reports it missing. The three tracks are stopped only if they are
        // playing.
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (calabazaMusic.isPlaying()) {
            calabazaMusic.stop();
        }
        if (rocketMusic.isPlaying()) {
            rocketMusic.stop();
        }
    }

    // spawn cerebros
    private void spawnBrains() {
        // The three counts go with the five cerebro strips below.
        cerebroCounts[0] = 6;
        cerebroCounts[1] = 12;
        cerebroCounts[2] = 8;
        TextureRegion levelrightseq0 = new TextureRegion(spritesheet2, 0, 256, 1024, 171);
        TextureRegion levelrightseq1 = new TextureRegion(spritesheet2, 0, 427, 1024, 85);
        TextureRegion levelrightseq2 = new TextureRegion(spritesheet2, 0, 512, 1024, 128);
        TextureRegion levelrightseq3 = new TextureRegion(spritesheet2, 512, 640, 150, 128);
        TextureRegion levelrightseq4 = new TextureRegion(spritesheet2, 672, 640, 114, 128);

        cerebroFrames[0] = levelrightseq0;
        cerebroFrames[1] = levelrightseq1;
        cerebroFrames[2] = levelrightseq2;
        cerebroFrames[3] = levelrightseq3;
        cerebroFrames[4] = levelrightseq4;

        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecerebro1")) {
                float x = ((Float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                brainValue = 250;

                // zombiecerebro1 passes a negated zombieScale and the bounds x - 1.2 and x.
                // zombiecerebro2 is flipped and passes 7.36 and x.
                this.spawnEnemy(world, player, contactListener, spawnPosition, false, x - 1.2f, x, "izquierda", cerebroFrames, false, "cerebro", -zombieScale, cerebroCounts, false);
                spawnPositions.add(spawnPosition);
            }

            if (object.getName().equals("zombiecerebro2")) {
                float x = ((Float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                brainValue = 250;

                this.spawnEnemy(world, player, contactListener, spawnPosition, true, 7.36f, x, "derecha", cerebroFrames, false, "cerebro", zombieScale, cerebroCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    // ataud
    private void spawnCoffins() {
        // The null test means the coffins are built only once, even though updateFreeEnemies calls
        // this method every frame after groupIndex reaches 4.
        if (currentCoffin == null) {
            // Resetting here makes frameCounter measure time since the coffins appeared. spawnBoss
            // no longer matters at this point, because it needs groupIndex to be something
            // other than 4.
            frameCounter = 0;
            // One coffin is built per recorded spawn position, so the number of coffins equals the
            // number of enemies spawned from the map.
            for (Vector2 position : this.spawnPositions) {
                currentCoffin = new Coffin(coffinName, world, position, coffinRegion, openCoffinRegion, assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        // Runs on every call, including the first, so hit coffins are handled in the same frame
        // they appear.
        this.updateCoffins();
    }

    private void spawnAll() {
        // spawnChicos must run before spawnChicas, because spawnChicas reuses chicoCounts.
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnBrains();
        spawnPans();
        spawnMummies();
        spawnGhosts();
    }


    // collision bodies from the map layers
    private void loadLevelTiles() {
        // initShapes and disposeShapes bracket the body-creation calls. Each call builds static
        // bodies from the map objects tagged with the given name, and only the stops layer passes
        // true as the last flag.
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, map, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.ghostStopTag, ZombieGame.ghostStopTag, false);
        MapPhysics.createPolylineBodies(world, map, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.disposeShapes();
    }

    // spawn tornillos
    private void spawnTornillos() {
        // Two counts go with the two tornillos strips.
        tornillosCounts[0] = 6;
        tornillosCounts[1] = 12;

        TextureRegion levelrightseq0 = new TextureRegion(spritesheet2, 0, 0, 1024, 171);
        TextureRegion levelrightseq1 = new TextureRegion(spritesheet2, 0, 171, 1024, 85);

        tornillosFrames[0] = levelrightseq0;
        tornillosFrames[1] = levelrightseq1;

        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombietornillos1")) {
                float x = ((Float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                this.spawnEnemy(world, player, contactListener, spawnPosition, false, 0.f, 0.f, "izquierda", tornillosFrames, false, "tornillos", zombieScale, tornillosCounts, false);
                spawnPositions.add(spawnPosition);
            }

            if (object.getName().equals("zombietornillos2")) {
                // zombietornillos2 uses a +16/+1 offset, while zombietornillos1 uses +14/+5.
                float x = ((Float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 1f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                this.spawnEnemy(world, player, contactListener, spawnPosition, false, 0.f, 0.f, "izquierda", tornillosFrames, false, "tornillos", zombieScale, tornillosCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    // disparar cohetes
    private void fireRocket() {
        // Called every frame while the player is not dying, and fires at most one rocket per call:
        // the first with active set. The fired crate is remembered and removed after the loop,
        // because removing it from the LinkedList inside the for-each would make the iterator
        // throw.
        Crate fired = null;
        for (Crate rocket : rockets) {
            if (rocket.active) {
                this.playRocketSound();
                // Firing marks the player grounded and gives it its small body, before the crate
                // is destroyed and queued for removal.
                player.grounded = true;
                player.createSmallBody();
                rocket.destroy();
                rocket.addAction(Actions.removeActor());
                fired = rocket;
                break;
            }
        }
        if (fired != null) {
            rockets.remove(fired);
        }
        // grounded is checked after any firing. On a frame where a rocket fired it was just set
        // true, so the rocket sound keeps playing. On other frames the sound stops whenever the
        // player is airborne.
        if (!player.grounded) {
            rocketMusic.stop();
        }
    }

    // spawn an enemy
    private void spawnEnemy(World world, Player player, CollisionListener collisionListener, Vector2 position, boolean flipped, float at, float of, String type, TextureRegion[] frames1, boolean mario, String name, float distanceWalking, int[] coordsAnimation, boolean teleport) {
        // Adds the new Enemy to both enemies and the stage. Only the cerebro and cacerola types
        // take a cooldown, read from brainValue or canValue, so those fields must be set before
        // the call.
        enemy = new Enemy(assets, stage, world, player, collisionListener, position, at, of, type, frames1, mario, distanceWalking, coordsAnimation, teleport, name);
        enemy.setName(name);
        if (name.equals("cerebro")) {
            enemy.setBrainCooldown(brainValue);
        }
        if (name.equals("cacerola")) {
            enemy.setPanCooldown(canValue);
        }
        enemies.add(enemy);
        stage.addActor(enemy); // add enemy to stage
    }

    // has the player been hit?
    private void checkLevelEnd() {
        // Runs every render. While getPlayerHurt is true, the player is kept paused and dying, and
        // nothing else happens until player.dead is set.
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                // loseLife runs before getLives is read, so a player on their last life sees 0
                // here.
                player.loseLife();
                // With no lives left, the player's lives count is reset for the next game
                // before moving to the game over screen.
                if (player.getLives() == 0) {
                    Player.lives = ZombieGame.initialLives;
                    // dispose
                    this.disposeSounds();
                    // dispose runs before setScreen, and render checks the disposed flag right
                    // after this method so nothing else in the frame uses the freed world.
                    this.dispose();
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else {
                    // dispose
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    this.disposeSounds();
                    this.dispose();
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    // Restarting builds a new Level34Part2Screen, whose constructor sets
                    // ZombieActor.groupIndex back to 0.
                    game.setScreen(new Level34Part2Screen(game));
                }
            }
        }
    }

    // loadTextures
    private void loadTextures() {
        // assets.get requires each texture to be fully loaded already; AssetManager throws if one
        // is missing.
        spritesheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        spritesheet3bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        spritesheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);


        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        // Linear filtering smooths the regions when sprites are scaled, for example by
        // zombieScale.
        spritesheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // The bundle is fetched here but not read anywhere else in this class.
        bundle = assets.get("location/bundle", I18NBundle.class);

        // cada uno un muñeco
        chicaFrameSmall = new TextureRegion(spritesheet, 0, 533, 128, 128);
        // Each wide region starts at the same corner as its small region but is twice as wide, 256
        // px against 128.
        chicaFrameWide = new TextureRegion(spritesheet, 0, 533, 256, 128);
        chicoFrameSmall = new TextureRegion(spritesheet, 0, 405, 128, 128);
        chicoFrameWide = new TextureRegion(spritesheet, 0, 405, 256, 128);
        tornilloFrameSmall = new TextureRegion(spritesheet2, 0, 640, 128, 128);
        tornilloFrameWide = new TextureRegion(spritesheet2, 0, 640, 256, 128);
        cerebroFrameSmall = new TextureRegion(spritesheet2, 256, 640, 128, 128);
        cerebroFrameWide = new TextureRegion(spritesheet2, 256, 640, 256, 128);
        cacerolaFrameSmall = new TextureRegion(spritesheet3, 0, 762, 128, 128);
        cacerolaFrameWide = new TextureRegion(spritesheet3, 0, 762, 256, 128);
        mummyFrameSmall = new TextureRegion(spritesheet3, 256, 762, 128, 128);
        mummyFrameWide = new TextureRegion(spritesheet3, 256, 762, 256, 128);
        ghostFrameSmall = new TextureRegion(spritesheet4, 0, 785, 128, 128);
        ghostFrameWide = new TextureRegion(spritesheet4, 0, 785, 256, 128);
        chicoFrameLarge = new TextureRegion(spritesheet, 0, 661, 128, 128);
        chicaFrameLarge = new TextureRegion(spritesheet, 128, 661, 128, 128);
        tornilloFrameLarge = new TextureRegion(spritesheet2, 0, 768, 128, 128);
        cerebroFrameLarge = new TextureRegion(spritesheet2, 128, 768, 128, 128);
        cacerolaFrameLarge = new TextureRegion(spritesheet3, 0, 890, 128, 128);
        mummyFrameLarge = new TextureRegion(spritesheet3, 128, 890, 128, 128);
        ghostFrameLarge = new TextureRegion(spritesheet4, 512, 785, 128, 128);

    }

    // create stage
    private void createStageAndSkin() {
        // The skin is read straight from an internal file rather than through the AssetManager, so
        // dispose frees it separately.
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // StretchViewport maps an 800 by 928 virtual area onto the whole window, stretching it if
        // the aspect ratio differs.
        stage = new BackKeyStageD(this, new StretchViewport(800f, 928f));
    }

    // spawn chicas
    private void spawnChicas() {

        // Only the chica frames are set here; the counts come from chicoCounts.
        TextureRegion levelrightseq0 = new TextureRegion(spritesheet, 0, 206, 1024, 71);
        TextureRegion levelrightseq1 = new TextureRegion(spritesheet, 0, 277, 1024, 128);

        chicaFrames[0] = levelrightseq0;
        chicaFrames[1] = levelrightseq1;

        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                float x = ((Float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // zombiechica1 passes 0.6 and x. zombiechica2 is flipped and passes 7.36 and x,
                // with its own +16/+1 offset.
                this.spawnEnemy(world, player, contactListener, spawnPosition, false, 0.6f, x, "izquierda", chicaFrames, false, "chica", zombieScale, chicoCounts, false);
                spawnPositions.add(spawnPosition);
            }

            if (object.getName().equals("zombiechica2")) {
                float x = ((Float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 1f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                this.spawnEnemy(world, player, contactListener, spawnPosition, true, 7.36f, x, "derecha", chicaFrames, false, "chica", zombieScale, chicoCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    // Paso de físicas fijo
    private void stepPhysics() {
        float frameTime = Gdx.graphics.getDeltaTime();
        // Clamping to 0.25 s limits catch-up after a stall. A 1 s hitch adds only 0.25 s, which is
        // roughly 15 steps, instead of 60.
        physicsAccumulator += Math.min(frameTime, 0.25f);
        // World steps of 1/60 s run until less than one step is left. That remainder stays in
        // the accumulator for later renders. For example, a 0.02 s frame adds 0.02, one step
        // takes 0.016666668, and about 0.0033 carries over.
        while (physicsAccumulator >= 0.016666668f) {
            physicsAccumulator -= 0.016666668f;
            // Each step uses 6 velocity iterations and 2 position iterations.
            world.step(0.016666668f, 6, 2);
        }
    }

    // player
    private void createPlayer() {
        // Along with the player, this method cuts the boss, coffin and rocket regions, so it must
        // run before spawnRockets, spawnCoffins and spawnBoss use them.
        player = null;

        TextureRegion idle = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion playerleftwalking = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion playerrightwalking = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion climbing = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion projectile = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        TextureRegion collect = new TextureRegion(ninjaSheet, 0, 384, 384, 64);
        TextureRegion dying = new TextureRegion(ninjaSheet, 0, 576, 512, 64);

        cleanupRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        rocketFrame = new TextureRegion(ninjaSheet, 448, 448, 64, 64);
        openCoffinRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

        // Seven regions go to Player in this index order: idle, left walk, right walk, climbing,
        // projectile, collect, dying.
        playerFrames = new TextureRegion[7];
        playerFrames[0] = idle;
        playerFrames[1] = playerleftwalking;
        playerFrames[2] = playerrightwalking;
        playerFrames[3] = climbing;
        playerFrames[4] = projectile;
        playerFrames[5] = collect;
        playerFrames[6] = dying;

        // instantiate player
        Vector2 playerPosition = new Vector2(jumpSpeed, gravityDelay);
        // player
        player = new Player(world, contactListener, stage, playerFrames, playerPosition, true, controls, true, assets);
        stage.addActor(player); // add player to stage
    }

    // initWorld
    private void initWorld() {
        // Hud.loadScore supplies the starting score, and the Hud is built on the stage, so
        // createStageAndSkin must run first.
        controls = new Hud(stage, assets, levelLabel, Hud.loadScore(), ninjaSheet);

        mapLoader = new TmxMapLoader();
        // TmxMapLoader loads the map synchronously, so map layers can be read as soon as this
        // returns.
        map = mapLoader.load(tmxPath);

        mapRenderer = new OrthogonalTiledMapRenderer(map);

        transform = new Matrix4(stage.getCamera().combined);
        transform.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);
        debugRenderer = new Box2DDebugRenderer();

        // Static bodies are drawn in opaque red by the debug renderer.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        // physics instance
        world = new World(new Vector2(0, -10), true);
        // contactListener
        contactListener = new CollisionListener();
        // The listener is registered before any body exists, so contacts from every spawned actor
        // reach it.
        world.setContactListener(contactListener);
    }

    // spawn chicos
    private void spawnChicos() {
        // Both counts are set before either chico branch runs, and spawnChicas later reuses them.
        chicoCounts[0] = 15;
        chicoCounts[1] = 10;

        TextureRegion levelrightseq0 = new TextureRegion(spritesheet, 0, 0, 1024, 82);
        TextureRegion levelrightseq1 = new TextureRegion(spritesheet, 0, 82, 1024, 124);

        chicoFrames[0] = levelrightseq0;
        chicoFrames[1] = levelrightseq1;

        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {

            if (object.getName().equals("zombiechico1")) {
                float x = ((Float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // zombiechico1 and zombiechico2 pass the bounds x and x + 1.2. zombiechico3 passes
                // x - 1.2 and x with a negated scale.
                this.spawnEnemy(world, player, contactListener, spawnPosition, false, x, x + 1.2f, "izquierda", chicoFrames, false, "chico", zombieScale, chicoCounts, false);
                spawnPositions.add(spawnPosition);
            }

            if (object.getName().equals("zombiechico2")) {
                float x = ((Float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 16f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                this.spawnEnemy(world, player, contactListener, spawnPosition, true, x, x + 1.2f, "derecha", chicoFrames, false, "chico", zombieScale, chicoCounts, false);
                spawnPositions.add(spawnPosition);
            }

            if (object.getName().equals("zombiechico3")) {
                float x = ((Float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 16f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                this.spawnEnemy(world, player, contactListener, spawnPosition, true, x - 1.2f, x, "derecha", chicoFrames, false, "chico", -zombieScale, chicoCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Runs each render after physics and after the death check. All thresholds here are in world
     * units.
     */
    private void fixPlayerPosition() {
        // if the player falls, put it back at the top; wrap it around horizontally
        Vector2 position = Vector2.Zero;
        // A player whose body drops below y = 1.4 is moved to y = 8.5 and given a downward speed
        // of 0.6, while keeping its horizontal speed.
        if (player.getBodyY() < 1.4f) {
            position = player.getBody().getPosition();
            position.y = 8.5f;
            player.getBody().setTransform(position.x, position.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }

        // Horizontal wrap: x below 0 jumps to 8, and x above 8 jumps to 0, with the vertical
        // position unchanged.
        if (player.getBodyX() < 0f) {
            position = player.getBody().getPosition();
            position.x = 8f;
            player.getBody().setTransform(position.x, position.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        if (player.getBodyX() > 8f) {
            position = player.getBody().getPosition();
            position.x = 0f;
            player.getBody().setTransform(position.x, position.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        // put back the first fallen enemy that is not a ghost
        ZOMBIES:
        for (Enemy v : enemies) {
            // Only the first fallen enemy in list order is moved per frame, and fantasma enemies
            // are never moved. Any other fallen enemies are handled on later frames.
            position = v.getBody().getPosition();
            if (position.y < 1.4f) {
                if (v.getName().compareTo("fantasma") != 0) {
                    position.y = 8.5f;
                    v.getBody().setTransform(position.x, position.y, 0f);
                    v.getBody().setLinearVelocity(v.getBody().getLinearVelocity().x, -1.5f);
                    break ZOMBIES;
                }
            }
        }
    }

    // load sounds
    private void loadSounds() {

        // Each missing asset is queued, and finishLoading blocks until it is ready, so the gets
        // below succeed for these four files.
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

        // cohete.ogg is not queued in this method, so it must already be in the AssetManager
        // before this screen is built.
        rocketMusic = assets.get("sounds/sfx/cohete.ogg", Music.class);
        rocketMusic.setLooping(true);

    }

    /**
     * Called from spawnCoffins every frame after groupIndex reaches 4. Every hit coffin gets
     * launch and caught on each call. The first dead coffin is destroyed and counted, and the loop
     * stops there, so at most one coffin is removed per call, after the loop, to keep the iterator
     * valid.
     */
    public void updateCoffins() {
        Coffin removedCoffin = null;
        for (Coffin coffin : this.coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) { // an emptied coffin is released, removed from the stage and counted
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor()); // remove
                    removedCoffin = coffin;
                    destroyedCount++;
                    break;
                }
            }
        }
        if (removedCoffin != null) {
            this.coffins.remove(removedCoffin);
        }
    }

    // turn revived zombies back into enemies
    public void updateEnemyConversion() {
        // Converted zombies are collected here and removed after the loop, so freeEnemies is not
        // changed while it is being iterated.
        LinkedList<ZombieActor> dummyEnemies = new LinkedList<>();
        for (ZombieActor v : freeEnemies) {
            // A zombie marked finished by updateFreeEnemies earlier in the same render is skipped
            // here, and the else branch clears its flag for the next frame.
            if (v.revived && !v.finished) {
                Vector2 position = v.getBody().getPosition();
                v.removeBody();
                v.remove();
                if (v.getName().compareTo("chica") != 0) {
                    if (v.getName().compareTo("chico") != 0) {
                        if (v.getName().compareTo("tornillos") != 0) {
                            if (v.getName().compareTo("cerebro") != 0) {
                                if (v.getName().compareTo("cacerola") != 0) {
                                    if (v.getName().compareTo("momia") != 0) {
                                        if (v.getName().compareTo("fantasma") == 0) {
                                            currentType = "fantasma";
                                            enemy = new Enemy(assets, stage, world, player, contactListener, position, 0.f, 0.f, "movimientolibre", ghostFrames, true, zombieScale, ghostCounts, false, currentType);
                                            enemy.setName("fantasma");
                                        }
                                    } else {
                                        currentType = "momia";
                                        enemy = new Enemy(assets, stage, world, player, contactListener, position, 0.f, 0.f, "movimientolibre", mummyFrames, true, zombieScale, mummyCounts, false, currentType);
                                        enemy.setName("momia");
                                    }
                                } else {
                                    currentType = "cacerola";
                                    // The cacerola type is rebuilt at scale 1.0, that is 1.5 /
                                    // 1.5.
                                    enemy = new Enemy(assets, stage, world, player, contactListener, position, 0.f, 0.f, "movimientolibre", cacerolaFrames, true, zombieScale / 1.5f, cacerolaCounts, false, currentType);
                                    enemy.setName("cacerola");
                                    // randomInt(1, 3) picks a cooldown of 150, 200 or 250. Any
                                    // other result keeps the default of 150.
                                    int chance = enemy.randomInt(1, 3);
                                    int r = 150;
                                    switch (chance) {
                                        case 1:
                                            r = 150;
                                            break;
                                        case 2:
                                            r = 200;
                                            break;
                                        case 3:
                                            r = 250;
                                            break;
                                    }
                                    enemy.setPanCooldown(r);
                                }
                            } else {
                                currentType = "cerebro";
                                enemy = new Enemy(assets, stage, world, player, contactListener, position, 0.f, 0.f, "movimientolibre", cerebroFrames, true, zombieScale / 1.5f, cerebroCounts, false, currentType);
                                enemy.setName("cerebro");
                                // The cerebro type gets the same three-way random cooldown as
                                // cacerola, applied through setBrainCooldown.
                                int chance = enemy.randomInt(1, 3);
                                int r = 150;
                                switch (chance) {
                                    case 1:
                                        r = 150;
                                        break;
                                    case 2:
                                        r = 200;
                                        break;
                                    case 3:
                                        r = 250;
                                        break;
                                }
                                enemy.setBrainCooldown(r);
                            }
                        } else {
                            currentType = "tornillos";
                            enemy = new Enemy(assets, stage, world, player, contactListener, position, 0.f, 0.f, "movimientolibre", tornillosFrames, true, zombieScale / 1.5f, tornillosCounts, false, currentType);
                            enemy.setName("tornillos");
                        }
                    } else {
                        currentType = "chico";
                        enemy = new Enemy(assets, stage, world, player, contactListener, position, 0.f, 0.f, "movimientolibre", chicoFrames, true, zombieScale / 1.5f, chicoCounts, false, currentType);
                        enemy.setName("chico");
                    }
                } else {
                    currentType = "chica";
                    // Only the chica type is rebuilt with 0 as its scale argument and teleport set
                    // to true.
                    enemy = new Enemy(assets, stage, world, player, contactListener, position, 0.f, 0.f, "movimientolibre", chicaFrames, true, 0f, chicoCounts, true, currentType);
                    enemy.setName("chica");
                }
                enemies.add(enemy);
                stage.addActor(enemy);
                dummyEnemies.add(v);
            } else {
                // Clearing finished here means a zombie still pending removal is destroyed again
                // by updateFreeEnemies on the next frame.
                v.finished = false;
            }
        }
        // Every converted zombie found in this pass is taken out of freeEnemies.
        if (!dummyEnemies.isEmpty()) {
            freeEnemies.removeAll(dummyEnemies);
        }
    }

    /**
     * Called every render before physics, so movement requested this frame is included in the
     * following world steps.
     */
    public void handleInput() {
        // no control while the player is hurt
        if (!contactListener.getPlayerHurt()) {
            if (controls.isRightHeld()) {
                player.moveRight();
            }
            if (controls.isLeftHeld()) {
                player.moveLeft();
            }
            if (controls.isJumpPressed()) {
                player.jump();
            }
            // shoot
            if (controls.isJumpAltPressed()) {
                if (!player.shooting) {
                    // The shoot flag is cleared only on the frame a shot fires. While
                    // player.shooting is true it is left set.
                    controls.clearJumpAltPressed();
                    this.player.shoot();
                    shotSound.play();
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Bodies held by the player, boss, platform, enemies and coffins are released before
        // world.dispose below, because they belong to that world.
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
        if (bossActor != null) {
            bossActor.removeBody();
        }
        if (platform != null) {
            platform.removeBody();
        }
        for (Enemy toRemove : enemies) {
            toRemove.destroyBody();
        }
        for (Coffin toRemove : this.coffins) {
            toRemove.destroy();
        }
        if (levelObject != null) {
            levelObject.destroy();
        }
        // Actors are removed with an action; stage.dispose below then clears the stage.
        for (Actor v : stage.getActors()) {
            v.addAction(Actions.removeActor());
        }
        stage.dispose();
        if (world != null) {
            world.dispose();
            world = null;
        }
        if (debugRenderer != null) {
            debugRenderer.dispose();
            debugRenderer = null;
        }
        if (skin != null) {
            skin.dispose();
            skin = null;
        }
        // On Android only, the current Hud score is sent to ZombieGame.services as coins.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.setCoins(Hud.getScore());
                break;
            default:
                break;
        }
    }

    public void playRocketSound() {
        // Called from fireRocket. rocketMusic loops, so it plays until fireRocket, disposeSounds
        // or the level end stops it.
        rocketMusic.play();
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
        // frameCounter advances once per render, regardless of how many physics steps stepPhysics
        // takes in that frame.
        super.render(delta);

        frameCounter++;

        // INPUT
        this.handleInput();

        // FIXED PHYSICS STEP
        this.stepPhysics();

        // Update stage
        stage.act();

        // The map renderer takes its view from the stage camera, so the tiles and actors share one
        // projection.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render(); // Render map

        stage.draw(); // Draw stage

        // player hit?
        this.checkLevelEnd();
        // checkLevelEnd may have disposed this screen and switched to another. Returning here
        // keeps the rest of the frame away from the freed world and stage.
        if (disposed) {
            return;
        }

        // Fix player position if needed
        this.fixPlayerPosition();

        // While the player is dying, the enemy and zombie chain, the boss timer and rocket firing
        // are all frozen.
        if (!this.player.isDying()) {
            // convertir los muertos en zombies
            this.convertEnemies();
            // quitar zombies y, al llegar a 4, abrir ataudes y pasar de nivel
            this.updateFreeEnemies();
            // updateFreeEnemies can end the level and dispose the screen, so the remaining steps
            // are skipped in that case.
            if (disposed) {
                return;
            }
            // devolver muñecos a la vida (convertir resucitados en muñecos)
            this.updateEnemyConversion();
            // Runs after the conversion chain, so a groupIndex of 4 reached this frame already
            // blocks the boss.
            this.spawnBoss();
            this.fireRocket();
        }
        // Clean up actors and effects
        this.cleanupActors();
        // Projectile cleanup runs even while the player is dying.
        this.cleanupEffects();

    }

    @Override
    public void resize(int width, int height) {
        // Only the screen size is handed to the viewport; the 800 by 928 virtual size stays fixed.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // The stage becomes the input processor, and the back key is caught instead of closing the
        // app.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);

        levelMusic.play();
    }

    /**
     * Every zombie pending removal gets destroy and finished on each call. Only the first one hit
     * by a pang is removed, one per call and after the loop. The others stay in freeEnemies with
     * finished set until a later frame.
     */
    public void updateFreeEnemies() {
        ZombieActor removedPang = null;
        PANGENEMIES:
        for (ZombieActor v : freeEnemies) {
            if (v.pendingRemoval) {
                v.destroy(); // first destroy;
                v.finished = true;
                if (v.hitByPang) {
                    v.removeBody();
                    v.addAction(Actions.removeActor());
                    removedPang = v;
                    break PANGENEMIES;
                }
            }
        }
        if (removedPang != null) {
            freeEnemies.remove(removedPang);
        }
        // Once groupIndex reaches 4, the boss is taken away and its music stopped. The coffins
        // are spawned and opened every frame from then on.
        if (ZombieActor.groupIndex == 4) {
            if (bossActor != null) {
                bossActor.removeBody();
                bossActor.addAction(Actions.removeActor());
                bossActor = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }
            this.spawnCoffins();
            // frameCounter restarted at 0 when the coffins appeared, so the level ends 1500
            // renders later, or as soon as four coffins are destroyed, whichever comes first.
            if (frameCounter > levelLimit || destroyedCount == 4) {
                if (!levelEnded) {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }
                    if (rocketMusic.isPlaying()) {
                        rocketMusic.stop();
                    }
                    // The screen is disposed before setScreen, and render then returns early
                    // through its disposed check.
                    dispose();
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    game.setScreen(new LoadingScreen(game, nextLevel));
                }
            }
        }
    }

    public void convertEnemies() {
        // Handles only the first disabled Enemy per call. The enemy is swapped for a ZombieActor
        // of the same type at the same body position.
        for (Enemy v : enemies) {
            if (v.disabled) {
                // The position is read before destroyBody, while the body still exists.
                Vector2 destinyPosition = v.getBody().getPosition();
                // remove the enemy
                v.destroyBody();
                v.addAction(Actions.removeActor());
                // add a zombie in its place
                if (v.getName().compareTo("chica") != 0) {
                    if (v.getName().compareTo("chico") != 0) {
                        if (v.getName().compareTo("tornillos") != 0) {
                            if (v.getName().compareTo("cerebro") != 0) {
                                if (v.getName().compareTo("cacerola") != 0) {
                                    if (v.getName().compareTo("momia") != 0) {
                                        if (v.getName().compareTo("fantasma") == 0) {
                                            // Every zombie type gets ghostSpeed and zombieScale,
                                            // so only the three regions differ between types.
                                            zombie = new ZombieActor(world, contactListener, destinyPosition, ghostFrameSmall, ghostFrameWide, ghostFrameLarge, assets, ghostSpeed, zombieScale);
                                            zombie.setName("fantasma");
                                        }
                                    } else {
                                        zombie = new ZombieActor(world, contactListener, destinyPosition, mummyFrameSmall, mummyFrameWide, mummyFrameLarge, assets, ghostSpeed, zombieScale);
                                        zombie.setName("momia");
                                    }
                                } else {
                                    zombie = new ZombieActor(world, contactListener, destinyPosition, cacerolaFrameSmall, cacerolaFrameWide, cacerolaFrameLarge, assets, ghostSpeed, zombieScale);
                                    zombie.setName("cacerola");
                                }
                            } else {
                                zombie = new ZombieActor(world, contactListener, destinyPosition, cerebroFrameSmall, cerebroFrameWide, cerebroFrameLarge, assets, ghostSpeed, zombieScale);
                                zombie.setName("cerebro");
                            }
                        } else {
                            zombie = new ZombieActor(world, contactListener, destinyPosition, tornilloFrameSmall, tornilloFrameWide, tornilloFrameLarge, assets, ghostSpeed, zombieScale);
                            zombie.setName("tornillos");
                        }
                    } else {
                        zombie = new ZombieActor(world, contactListener, destinyPosition, chicoFrameSmall, chicoFrameWide, chicoFrameLarge, assets, ghostSpeed, zombieScale);
                        zombie.setName("chico");
                    }
                } else {
                    zombie = new ZombieActor(world, contactListener, destinyPosition, chicaFrameSmall, chicaFrameWide, chicaFrameLarge, assets, ghostSpeed, zombieScale);
                    zombie.setName("chica");
                }
                freeEnemies.add(zombie);
                stage.addActor(zombie);
                if (v != null) {
                    enemies.remove(v);
                }
                // Clearing disabled on all remaining enemies means only one conversion happens per
                // disabled event. Enemies disabled in the same frame are not converted.
                for (Enemy other : enemies) {
                    other.disabled = false;
                }
                // The break is required because enemies was just modified, and continuing the
                // for-each would make its iterator throw.
                break;
            }
        }
    }
}
