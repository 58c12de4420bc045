/*
 * Runs one level as a libgdx screen: it builds a Box2D world and a scene2d stage from a Tiled map,
 * spawns enemies at named map objects, and each frame reads input, steps physics, draws, then
 * updates game state. Enemies flagged disabled are swapped for ZombieActor corpses held in
 * fallingZombies; revived corpses come back as free-moving Enemy instances at the corpse position,
 * and corpses flagged for removal are dropped. A Boss is added once after a frame-count threshold.
 * When the static ZombieActor.groupIndex reaches 6, the boss goes, coffins appear at every
 * recorded spawn point, and the screen later moves to a LoadingScreen. On the player's death it
 * either rebuilds itself or shows GameOverScreen.
 */
package com.elratec.halloweenzombie.levels5;

import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ProjectileActor;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.control.CollisionListener;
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
import com.badlogic.gdx.maps.MapLayer;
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
 * Most state is shared between the per-frame methods through fields, so the order of calls in
 * render and in the constructor matters. The disposed flag that render tests is not declared here;
 * it is read after each step that can dispose the screen.
 */
public class LevelScreen16 extends BaseScreen {
    com.elratec.halloweenzombie.ZombieGame game;
    Music levelMusic;
    /**
     * Field initializers run right after super(game) returns, so this reads the game the
     * BaseScreen constructor stored, before the constructor assigns this.game.
     */
    private final AssetManager assets = super.game.getAssets();
    private Sound shotSound;
    private TiledMap tiledMap;
    private TmxMapLoader mapLoader;
    private OrthogonalTiledMapRenderer mapRenderer;
    private World physicsWorld;
    private CollisionListener contactListener;
    private Box2DDebugRenderer debugRenderer;
    private Matrix4 mapTransform;
    /**
     * Public so that actors given this stage, such as Player and Enemy, can add their own actors
     * to it.
     */
    public Stage stage;
    /**
     * Stays null until maybeSpawnBoss creates the boss, and is set back to null when
     * updateFallingZombies removes it in the coffin phase.
     */
    public Boss bonusActor = null;
    /**
     * Once true, maybeSpawnBoss never builds a second boss in this screen instance, even after the
     * first one is removed.
     */
    private boolean bonusSpawned = false;
    private boolean stopped = false;
    public Player player;
    /**
     * Live enemies. spawnZombie and respawnFromCorpses add to it, convertDeadZombies takes enemies
     * out, and dispose destroys the body of each one still here.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * Corpses created by convertDeadZombies. They leave the list either through
     * updateFallingZombies, one per frame, or through respawnFromCorpses when they revive.
     */
    private LinkedList<ZombieActor> fallingZombies = new LinkedList<ZombieActor>();
    /**
     * Every position handed to spawnZombie at start is also stored here, in spawn order;
     * spawnCoffins later puts one coffin on each entry, so the coffin count equals the initial
     * enemy count.
     */
    private LinkedList<Vector2> spawnPositions = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    /**
     * Unstepped time carried between frames by stepPhysics; it stays below 1/60 s plus the frame's
     * delta.
     */
    private float accumulator = 0;
    private TextureRegion[] playerFrames;
    private Texture spritesheet;
    private Texture spritesheet2;
    private Texture spritesheet3;
    private Texture spritesheet3bis;
    private Texture spritesheet4;
    private Texture ninjaSheet;
    private TextureRegion girlFrameA;
    private TextureRegion girlWideFrame;
    private TextureRegion girlWideRegion;
    private TextureRegion chicoFrameA;
    private TextureRegion tornilloFrameA;
    private TextureRegion tornilloFrameB;
    private TextureRegion tornilloWideRegion;
    private TextureRegion cacerolaRegion;
    private TextureRegion cacerolaWideRegion;
    private TextureRegion cacerolaFrameC;
    private TextureRegion momiaFrameA;
    private TextureRegion momiaFrameB;
    private TextureRegion momiaFrameC;
    private TextureRegion fantasmaFrameA;
    private TextureRegion fantasmaWideFrame;
    private TextureRegion fantasmaWideRegion;
    private TextureRegion fantasmaFrameC;
    private TextureRegion calabazaFrameA;
    private TextureRegion calabazaFrameB;
    private TextureRegion brainFrameSmall;
    private TextureRegion cerebroWideRegion;
    private TextureRegion cerebroFrameB;
    private TextureRegion girlFrameB;
    private TextureRegion boyRegion;
    private TextureRegion hudBarRegion;
    private TextureRegion ataudRegion;
    private TextureRegion ataudHalfRegion;
    /**
     * The frame and lives arrays below are filled by the spawn methods and reused by
     * respawnFromCorpses, so those methods must run before any corpse can revive.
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
     * Each lives array is passed by reference to every Enemy of its type, both at start and on
     * revival, so all of them share the same array instance.
     */
    private int[] chicaLives = new int[2];
    private int[] tornilloLives = new int[2];
    private int[] cerebroLives = new int[3];
    private int[] cacerolaLives = new int[3];
    private int[] momiaLives = new int[4];
    private int[] fantasmaLives = new int[2];
    private int[] calabazaLives = new int[3];
    I18NBundle bundle;

    Skin uiSkin;

    private com.elratec.halloweenzombie.control.Hud hud;
    boolean transitioning = false;

    /**
     * Only playerStartX and playerStartY below are read in the shown code; they give the player's
     * start position in world units.
     */
    private final float corpseDelay = 6.0f;
    private final float corpseScale = 1.5f;
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    /**
     * Passed to the Hud as the level label.
     */
    private final String levelCode = "37 1-5";
    private final String mapPath = "gfx/tmx/level37/level37_1.tmx";
    /**
     * Handed to LoadingScreen once the coffin phase ends.
     */
    private final String nextLevel = "level37_2";

    /**
     * The call order is required: sounds and textures first, then the stage, then the Hud, map and
     * world, which need the stage and ninjaSheet, then the player, which needs the world and Hud,
     * then the enemies, which need the player, and finally the static map bodies.
     */
    public LevelScreen16(final com.elratec.halloweenzombie.ZombieGame game) {
        super(game);
        this.game = game;
        // Turns on continuous rendering, so render runs every frame instead of only on request,
        // and asks for one frame right away.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // The counter is static and would otherwise keep its value from an earlier screen;
        // maybeSpawnBoss compares it with maxKills and updateFallingZombies starts the coffin
        // phase when it equals 6.
        ZombieActor.groupIndex = 0;
        loadSounds();
        loadTextures();
        createUi();
        createWorld();
        createPlayer();
        spawnAllZombies();
        loadLevelLayers();
    }

    /**
     * Sets both ghost lives entries to 7, cuts two row strips from spritesheet4 and spawns one
     * enemy per object named zombiefantasma1 or zombiefantasma2 in the crearzombies layer. Objects
     * with other names are left for the other spawn methods.
     */
    private void spawnGhosts() {
        fantasmaLives[0] = 7;
        fantasmaLives[1] = 7;
        TextureRegion reg;
        TextureRegion reg2;
        reg = new TextureRegion(spritesheet4, 0, 0, 1024, 182);
        reg2 = new TextureRegion(spritesheet4, 0, 182, 1024, 188);
        this.fantasmaFrames[0] = reg;
        this.fantasmaFrames[1] = reg2;
        MapLayer crearzombies = tiledMap.getLayers().get("crearzombies");
        for (MapObject mobject : crearzombies.getObjects()) {
            if (mobject.getName().equals("zombiefantasma1")) {
                // Map pixels become world units: an object at x 186 gives (186 + 14) /
                // pixelsPerUnit, which is 200 / pixelsPerUnit. The cast assumes the map stores x
                // and y as Float.
                float px = ((Float) mobject.getProperties().get("x") + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                float py = ((Float) mobject.getProperties().get("y") + 5) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                Vector2 spawnPosition = new Vector2(px, py);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, px, 7, "derecha", fantasmaFrames, false, "fantasma", 1.5f, fantasmaLives, false);
                // Each spawn point is stored after the enemy is created, so spawnPositions follows
                // the same order as the spawn calls.
                spawnPositions.add(spawnPosition);
            }
            if (mobject.getName().equals("zombiefantasma2")) {
                float px = ((Float) mobject.getProperties().get("x") + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                float py = ((Float) mobject.getProperties().get("y") + 5) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                Vector2 spawnPosition = new Vector2(px, py);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 0.7f, px, "derecha", fantasmaFrames, false, "fantasma", 1.5f, fantasmaLives, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Works like spawnGhosts, with three lives entries and three strips from spritesheet4. The
     * second named object gets 0 and 0 as its limits.
     */
    private void spawnCalabazas() {
        calabazaLives[0] = 10;
        calabazaLives[1] = 8;
        calabazaLives[2] = 10;
        TextureRegion reg;
        TextureRegion reg2;
        TextureRegion reg3;
        reg = new TextureRegion(spritesheet4, 0, 370, 1024, 135);
        reg2 = new TextureRegion(spritesheet4, 0, 505, 1024, 169);
        reg3 = new TextureRegion(spritesheet4, 0, 674, 1024, 111);
        this.calabazaFrames[0] = reg;
        this.calabazaFrames[1] = reg2;
        this.calabazaFrames[2] = reg3;
        MapLayer crearzombies = tiledMap.getLayers().get("crearzombies");
        for (MapObject mobject : crearzombies.getObjects()) {
            if (mobject.getName().equals("zombiecalabaza1")) {
                float px = ((Float) mobject.getProperties().get("x") + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                float py = ((Float) mobject.getProperties().get("y") + 5) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                Vector2 spawnPosition = new Vector2(px, py);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, (float) 2.5, px, "izquierda", calabazaFrames, false, "calabaza", 1.5f, calabazaLives, false);
                spawnPositions.add(spawnPosition);
            }
            if (mobject.getName().equals("zombiecalabaza2")) {
                float px = ((Float) mobject.getProperties().get("x") + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                float py = ((Float) mobject.getProperties().get("y") + 5) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                Vector2 spawnPosition = new Vector2(px, py);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 0, 0, "izquierda", calabazaFrames, false, "calabaza", 1.5f, calabazaLives, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Any projectile whose checkBounds returns true loses its physics body at once, while its
     * actor is only queued for removal. The RemoveActorAction runs during the next stage.act(), so
     * the stage's actor array is not changed while this loop walks it.
     */
    private void removeFinishedActors() {
        Array<Actor> actors = stage.getActors();
        for (Actor a : actors) {
            if (a instanceof com.elratec.halloweenzombie.actor.Projectile) {
                if (((com.elratec.halloweenzombie.actor.Projectile) a).checkBounds()) {
                    ((com.elratec.halloweenzombie.actor.Projectile) a).removeBody();
                    a.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Four conditions must all hold: no boss has spawned yet, more than bossSpawnTime frames have
     * passed, groupIndex is not maxKills, and the boss is not already on the stage. At 60 frames a
     * second, 3450 frames is 57.5 seconds.
     */
    private void maybeSpawnBoss() {
        if (bonusSpawned != true) {
            if (elapsedFrames > bossSpawnTime && ZombieActor.groupIndex != maxKills && !stage.getActors().contains(bonusActor, true)) {
                // The spawn point is a tenth of the screen width in world units and 7.8 units up.
                // It is kept in the spawnPos field.
                spawnPos = new Vector2(com.elratec.halloweenzombie.ZombieGame.widthUnit / 10.0f, 7.8f);
                // hudBarRegion is cut in createPlayer, which the constructor runs well before this
                // can be reached.
                bonusActor = new Boss(physicsWorld, contactListener, spawnPos, hudBarRegion, assets, player);
                stage.addActor(bonusActor);
                bonusSpawned = true;
                // The calabaza music loops until updateFallingZombies or a screen change stops it.
                calabazaMusic.play();
            }
        }
    }

    /**
     * Unloads the calabaza music from the shared AssetManager, so the next screen instance finds
     * it missing and loads it again in loadSounds; it then stops whichever track is playing.
     */
    final void stopAllMusic() {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) levelMusic.stop();
        if (calabazaMusic.isPlaying()) calabazaMusic.stop();
    }

    /**
     * Sets three lives entries and cuts five regions from spritesheet2. The last two regions are
     * narrower blocks, not full-width strips.
     */
    private void spawnBrains() {
        cerebroLives[0] = 6;
        cerebroLives[1] = 12;
        cerebroLives[2] = 8;

        TextureRegion reg;
        TextureRegion reg2;
        TextureRegion reg3;
        TextureRegion reg4;
        TextureRegion reg5;

        reg = new TextureRegion(spritesheet2, 0, 256, 1024, 171);
        reg2 = new TextureRegion(spritesheet2, 0, 427, 1024, 85);
        reg3 = new TextureRegion(spritesheet2, 0, 512, 1024, 128);
        reg4 = new TextureRegion(spritesheet2, 512, 640, 150, 128);
        reg5 = new TextureRegion(spritesheet2, 672, 640, 114, 128);

        this.cerebroFrames[0] = reg;
        this.cerebroFrames[1] = reg2;
        this.cerebroFrames[2] = reg3;
        this.cerebroFrames[3] = reg4;
        this.cerebroFrames[4] = reg5;

        MapLayer crearzombies = tiledMap.getLayers().get("crearzombies");

        for (MapObject mobject : crearzombies.getObjects()) {
            if (mobject.getName().equals("zombiecerebro1")) {
                float px = ((Float) mobject.getProperties().get("x") + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                float py = ((Float) mobject.getProperties().get("y") + 6) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;

                Vector2 spawnPosition = new Vector2(px, py);
                // spawnZombie reads brainHp when the type is cerebro and passes it to
                // setBrainCooldown, so this field must be set right before each cerebro spawn: 150
                // for the first object, 250 for the second.
                brainHp = 150;
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, (float) 0.6, px, "izquierda", cerebroFrames, false, "cerebro", 1.5f, cerebroLives, false);
                spawnPositions.add(spawnPosition);
            }
            if (mobject.getName().equals("zombiecerebro2")) {
                float px = ((Float) mobject.getProperties().get("x") + 16) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                float py = ((Float) mobject.getProperties().get("y") + 6) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;

                Vector2 spawnPosition = new Vector2(px, py);
                brainHp = 250;
                // The true argument is autodrop, which only this cerebro object and a few chica,
                // chico, cacerola and momia objects receive.
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, (float) 7.36, px, "derecha", cerebroFrames, false, "cerebro", 1.5f, cerebroLives, false);
                spawnPositions.add(spawnPosition);
            }
        }


    }

    /**
     * The null test makes the coffins appear once. The first call zeroes elapsedFrames, so
     * survivalTime is counted from the moment the coffins appear, and creates one Coffin per
     * stored spawn point. While no coffin has been made, the reset repeats on every call.
     */
    private void spawnCoffins() {
        if (currentCoffin == null) {
            elapsedFrames = 0;
            for (Vector2 spawnPos : spawnPositions) {
                // currentCoffin ends up as the last coffin made; it matters here only as the guard
                // that keeps this loop from running again.
                currentCoffin = new Coffin(coffinName, physicsWorld, spawnPos, ataudRegion, ataudHalfRegion, assets);
                currentCoffin.setName("ataud");
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        // Runs on every call, including the first, so newly placed coffins are checked on the
        // frame they appear.
        updateCoffins();

    }

    /**
     * spawnChicos must run before spawnChicas, because only spawnChicos fills chicaLives, which
     * both types use. The order of calls also sets the order of zombies and spawnPositions.
     */
    private void spawnAllZombies() {
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnBrains();
        spawnCacerolas();
        spawnMomias();
        spawnGhosts();
        spawnCalabazas();
    }

    /**
     * The shared shapes are set up first and released last, and each call in between builds bodies
     * from one tagged map layer. The ground tag is read twice, once for rectangles and once for
     * polylines. Only the moving-platform stops layer passes true as the last argument.
     */
    private void loadLevelLayers() {
        com.elratec.halloweenzombie.control.MapPhysics.initShapes();

        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                com.elratec.halloweenzombie.ZombieGame.leftWallTag, com.elratec.halloweenzombie.ZombieGame.leftWallTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                com.elratec.halloweenzombie.ZombieGame.leftColumnTag, com.elratec.halloweenzombie.ZombieGame.leftColumnTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                com.elratec.halloweenzombie.ZombieGame.platformsTag, com.elratec.halloweenzombie.ZombieGame.platformsTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                com.elratec.halloweenzombie.ZombieGame.columnTopStopTag, com.elratec.halloweenzombie.ZombieGame.columnTopStopTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                com.elratec.halloweenzombie.ZombieGame.groundTag, com.elratec.halloweenzombie.ZombieGame.groundTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                com.elratec.halloweenzombie.ZombieGame.movingPlatformStopsTag, com.elratec.halloweenzombie.ZombieGame.movingPlatformStopsTag, true);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                com.elratec.halloweenzombie.ZombieGame.spikesTag, com.elratec.halloweenzombie.ZombieGame.spikesTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                com.elratec.halloweenzombie.ZombieGame.stopBubblesTag, com.elratec.halloweenzombie.ZombieGame.stopBubblesTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                com.elratec.halloweenzombie.ZombieGame.rightColumnTag, com.elratec.halloweenzombie.ZombieGame.rightColumnTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                com.elratec.halloweenzombie.ZombieGame.rightWallTag, com.elratec.halloweenzombie.ZombieGame.rightWallTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(physicsWorld, tiledMap,
                com.elratec.halloweenzombie.ZombieGame.ceilingTag, com.elratec.halloweenzombie.ZombieGame.ceilingTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createPolylineBodies(physicsWorld, tiledMap,
                com.elratec.halloweenzombie.ZombieGame.groundTag, com.elratec.halloweenzombie.ZombieGame.groundTag, false);

        com.elratec.halloweenzombie.control.MapPhysics.disposeShapes();
    }

    /**
     * Sets two lives entries and cuts two strips from spritesheet2. Both named objects use 0 and 0
     * as limits and start moving left; the second uses offsets of 16 and 1 instead of 14 and 5.
     */
    private void spawnTornillos() {
        tornilloLives[0] = 6;
        tornilloLives[1] = 12;

        TextureRegion reg;
        TextureRegion reg2;

        reg = new TextureRegion(spritesheet2, 0, 0, 1024, 171);
        reg2 = new TextureRegion(spritesheet2, 0, 171, 1024, 85);

        this.tornilloFrames[0] = reg;
        this.tornilloFrames[1] = reg2;

        MapLayer crearzombies = tiledMap.getLayers().get("crearzombies");

        for (MapObject mobject : crearzombies.getObjects()) {
            if (mobject.getName().equals("zombietornillos1")) {
                float px = ((Float) mobject.getProperties().get("x") + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                float py = ((Float) mobject.getProperties().get("y") + 5) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;

                Vector2 spawnPosition = new Vector2(px, py);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 0, 0, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloLives, false);
                spawnPositions.add(spawnPosition);
            }
            if (mobject.getName().equals("zombietornillos2")) {
                float px = ((Float) mobject.getProperties().get("x") + 16) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                float py = ((Float) mobject.getProperties().get("y") + 1) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;

                Vector2 spawnPosition = new Vector2(px, py);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, 0, 0, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloLives, false);
                spawnPositions.add(spawnPosition);
            }
        }


    }

    /**
     * Last enemy built by spawnZombie or respawnFromCorpses; it is overwritten on every build.
     */
    private Enemy currentZombie;
    private Vector2 spawnPos;
    private String lastSpawnType = "";
    /**
     * brainHp and cacerolaHp work as hidden arguments to spawnZombie: a spawn method sets one of
     * them, then calls it.
     */
    private int brainHp;
    private int cacerolaHp;
    /**
     * Counted in render calls, not seconds; maybeSpawnBoss compares elapsedFrames against it.
     */
    private final int bossSpawnTime = 3450;
    private final int maxKills = 6;

    /**
     * Builds one Enemy, names it after its type, adds it to zombies and to the stage. That name is
     * the key that convertDeadZombies, respawnFromCorpses and correctPositions compare against, so
     * it must be one of the eight type names those methods test.
     */
    private void spawnZombie(World world, Player player, CollisionListener contactListener,
                             Vector2 startPosition, boolean autodrop, float leftLimit,
                             float rightLimit, String initialDirection, TextureRegion[] frames, boolean animate,
                             String zombieType, float speedModifier, int[] animationFrames,
                             boolean flipFrames) {
        // Enemy's constructor takes the arguments in a different order from this method:
        // zombieType comes last, after flipFrames.
        currentZombie = new Enemy(assets, stage, world, player, contactListener, startPosition, leftLimit,
                rightLimit, initialDirection, frames, animate,
                speedModifier, animationFrames, flipFrames, zombieType);
        currentZombie.setName(zombieType);
        // Only cerebro and cacerola enemies get a cooldown, taken from the field their spawn
        // method set just before this call.
        if (zombieType.equals("cerebro")) currentZombie.setBrainCooldown(brainHp);
        if (zombieType.equals("cacerola")) currentZombie.setPanCooldown(cacerolaHp);
        zombies.add(currentZombie);
        stage.addActor(currentZombie);
    }

    /**
     * Runs each frame. Once the contact listener reports the player hurt, the player is frozen and
     * set dying; nothing more happens until player.dead is true, and then one life is taken. With
     * no lives left the game moves to GameOverScreen; otherwise a new instance of this screen
     * replaces this one.
     */
    private void checkLevelEnd() {
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // The static lives count is put back before leaving, since a static
                    // value outlives this screen.
                    com.elratec.halloweenzombie.actor.Player.lives = com.elratec.halloweenzombie.ZombieGame.initialLives;
                    // The screen is disposed before setScreen, and render returns as soon as it
                    // sees disposed, so nothing touches the disposed world later in that frame.
                    stopAllMusic();
                    dispose();
                    // dispose has already destroyed the enemy bodies; clearing the list only drops
                    // the references.
                    if (zombies.size() > 0) zombies.clear();
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (calabazaMusic.isPlaying()) calabazaMusic.stop();
                    stopAllMusic();
                    dispose();
                    if (zombies.size() > 0) zombies.clear();
                    // A new instance reruns the whole constructor, including the groupIndex reset,
                    // so the level restarts from its first phase.
                    game.setScreen(new LevelScreen16(game));
                }
            }
        }
    }

    /**
     * Every texture and the bundle are fetched with assets.get, which throws unless the
     * AssetManager has already loaded them, so they must be loaded before this screen is built.
     * Linear filtering smooths the sprites when the stretched viewport scales them.
     */
    private void loadTextures() {
        spritesheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        spritesheet3bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        spritesheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        spritesheet.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        spritesheet2.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        spritesheet3.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        spritesheet4.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        spritesheet3bis.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        ninjaSheet.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        bundle = assets.get("location/bundle", I18NBundle.class);

        // Each wide region starts at the same x and y as its narrow partner and is twice as wide,
        // 256 pixels instead of 128. convertDeadZombies passes these regions in threes to
        // ZombieActor.
        girlFrameA = new TextureRegion(spritesheet, 0, 533, 128, 128);
        girlWideFrame = new TextureRegion(spritesheet, 0, 533, 256, 128);
        chicoFrameA = new TextureRegion(spritesheet, 0, 405, 128, 128);
        girlWideRegion = new TextureRegion(spritesheet, 0, 405, 256, 128);

        tornilloFrameA = new TextureRegion(spritesheet2, 0, 640, 128, 128);
        tornilloWideRegion = new TextureRegion(spritesheet2, 0, 640, 256, 128);
        brainFrameSmall = new TextureRegion(spritesheet2, 256, 640, 128, 128);
        cerebroWideRegion = new TextureRegion(spritesheet2, 256, 640, 256, 128);

        cacerolaRegion = new TextureRegion(spritesheet3, 0, 762, 128, 128);
        cacerolaWideRegion = new TextureRegion(spritesheet3, 0, 762, 256, 128);
        momiaFrameA = new TextureRegion(spritesheet3, 256, 762, 128, 128);
        momiaFrameB = new TextureRegion(spritesheet3, 256, 762, 256, 128);

        fantasmaFrameA = new TextureRegion(spritesheet4, 0, 785, 128, 128);
        fantasmaWideFrame = new TextureRegion(spritesheet4, 0, 785, 256, 128);

        calabazaFrameA = new TextureRegion(spritesheet4, 256, 785, 128, 128);

        fantasmaWideRegion = new TextureRegion(spritesheet4, 256, 785, 256, 128);

        boyRegion = new TextureRegion(spritesheet, 0, 661, 128, 128);
        girlFrameB = new TextureRegion(spritesheet, 128, 661, 128, 128);
        tornilloFrameB = new TextureRegion(spritesheet2, 0, 768, 128, 128);
        cerebroFrameB = new TextureRegion(spritesheet2, 128, 768, 128, 128);

        cacerolaFrameC = new TextureRegion(spritesheet3, 0, 890, 128, 128);
        momiaFrameC = new TextureRegion(spritesheet3, 128, 890, 128, 128);
        fantasmaFrameC = new TextureRegion(spritesheet4, 512, 785, 128, 128);
        calabazaFrameB = new TextureRegion(spritesheet4, 640, 785, 128, 128);

    }

    /**
     * The stage uses a StretchViewport with a fixed 800 by 928 virtual size, stretched to fill the
     * window whatever its aspect ratio.
     */
    private void createUi() {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new BackKeyOverlayDialogStage(this, new StretchViewport(800.0f, 928.0f));
    }

    /**
     * Only frames are set here; the lives entries come from spawnChicos, which spawnAllZombies
     * calls first. Both named objects use their own offsets, and the second one autodrops and
     * starts moving right.
     */
    private void spawnChicas() {
        TextureRegion reg;
        TextureRegion reg2;
        reg = new TextureRegion(spritesheet, 0, 206, 1024, 71);
        reg2 = new TextureRegion(spritesheet, 0, 277, 1024, 128);
        this.chicaFrames[0] = reg;
        this.chicaFrames[1] = reg2;

        MapLayer crearzombies = tiledMap.getLayers().get("crearzombies");

        for (MapObject mobject : crearzombies.getObjects()) {
            if (mobject.getName().equals("zombiechica1")) {
                float px = ((Float) mobject.getProperties().get("x") + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                float py = ((Float) mobject.getProperties().get("y") + 5) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;

                Vector2 spawnPosition = new Vector2(px, py);

                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, (float) 0.6, px, "izquierda", chicaFrames, false, "chica", 1.5f, chicaLives, false);
                spawnPositions.add(spawnPosition);
            }
            if (mobject.getName().equals("zombiechica2")) {
                float px = ((Float) mobject.getProperties().get("x") + 16) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                float py = ((Float) mobject.getProperties().get("y") + 1) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;

                Vector2 spawnPosition = new Vector2(px, py);

                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, (float) 7.36, px, "derecha", chicaFrames, false, "chica", 1.5f, chicaLives, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Fixed-step physics: the frame delta is capped at 0.25 s and added to the accumulator, and at
     * most one 1/60 s step runs per call, with 6 velocity and 2 position iterations. When frames
     * are longer than 1/60 s the leftover grows; at 0.0333 s a frame it rises by about 0.0167 per
     * call.
     */
    private void stepPhysics() {
        float deltaTime = Gdx.graphics.getDeltaTime();
        accumulator += Math.min(deltaTime, 0.25f);

        if (accumulator >= 1 / 60f) {
            accumulator -= 1 / 60f;
            physicsWorld.step(1 / 60f, 6, 2);
        }
    }

    /**
     * Cuts the player's animation strips from ninjaSheet, and also the boss bar region and both
     * coffin regions. maybeSpawnBoss and spawnCoffins depend on those later, so this must run
     * before either of them.
     */
    private void createPlayer() {
        player = null;

        TextureRegion reg;
        TextureRegion reg2;
        TextureRegion reg3;
        TextureRegion reg4;
        TextureRegion reg5;
        TextureRegion reg6;
        reg = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        reg2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        reg3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        reg4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        reg5 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        reg6 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        hudBarRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        ataudRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        ataudHalfRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

        // The frame slots do not follow the order in which the regions are cut; the slot a strip
        // goes into is what Player receives.
        playerFrames = new TextureRegion[7];
        playerFrames[0] = reg4;
        playerFrames[1] = reg;
        playerFrames[2] = reg2;
        playerFrames[3] = reg3;
        playerFrames[4] = reg6;
        playerFrames[6] = reg5;

        Vector2 spawnPosition = new Vector2(playerStartX, playerStartY);

        // hud was created in createWorld, which the constructor runs just before this method.
        player = new Player(physicsWorld, contactListener, stage, playerFrames, spawnPosition, true, hud,
                false, assets);

        stage.addActor(player);
    }

    /**
     * Needs the stage from createUi and ninjaSheet from loadTextures, because the Hud is built
     * first. It then loads the map, sets up the renderer and debug renderer, and creates a world
     * with gravity of 10 units per second squared pointing down.
     */
    private void createWorld() {

        hud = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelCode, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);

        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        // Copies the stage camera's combined matrix, then scales x and y by pixelsPerUnit.
        mapTransform = new Matrix4(stage.getCamera().combined);
        mapTransform.scale(com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, 1f);

        debugRenderer = new Box2DDebugRenderer();
        // Sets the debug color for static bodies to opaque red (RGBA 1, 0, 0, 1).
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        physicsWorld = new World(new Vector2(0, -10), true);

        contactListener = new CollisionListener();
        // The same listener instance is handed to the player, every enemy, corpse and boss;
        // checkLevelEnd and handleInput read the hurt flag from it.
        physicsWorld.setContactListener(contactListener);
    }

    private final String coffinName = "ataud";

    /**
     * Fills chicaLives with 15 and 10; chico enemies and, after this, chica enemies both use that
     * array. The second object is raised by 16 pixels instead of 5.
     */
    private void spawnChicos() {
        chicaLives[0] = 15;
        chicaLives[1] = 10;

        TextureRegion reg;
        TextureRegion reg2;
        reg = new TextureRegion(spritesheet, 0, 0, 1024, 82);
        reg2 = new TextureRegion(spritesheet, 0, 82, 1024, 124);
        this.chicoFrames[0] = reg;
        this.chicoFrames[1] = reg2;

        MapLayer crearzombies = tiledMap.getLayers().get("crearzombies");

        for (MapObject mobject : crearzombies.getObjects()) {
            if (mobject.getName().equals("zombiechico1")) {
                float px = ((Float) mobject.getProperties().get("x") + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                float py = ((Float) mobject.getProperties().get("y") + 5) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                Vector2 spawnPosition = new Vector2(px, py);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, (float) 0.6, px, "izquierda", chicoFrames, false, "chico", 1.5f, chicaLives, false);
                spawnPositions.add(spawnPosition);
            }
            if (mobject.getName().equals("zombiechico2")) {
                float px = ((Float) mobject.getProperties().get("x") + 16) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                float py = ((Float) mobject.getProperties().get("y") + 16) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                Vector2 spawnPosition = new Vector2(px, py);
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, (float) 7.36, px, "derecha", chicoFrames, false, "chico", 1.5f, chicaLives, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Keeps bodies inside the playfield. A player below y 1.4 is moved to y 8.5 and given a
     * downward velocity of 0.6. The x axis wraps: a player at x 8.1 reappears at x 0, and one at x
     * -0.1 reappears at x 8.
     */
    private void correctPositions() {
        Vector2 worldVec = Vector2.Zero;
        // rescue player
        if (player.getBodyY() < 1.4f) {
            worldVec = player.getBody().getPosition();
            worldVec.y = 8.5f;
            player.getBody().setTransform(worldVec.x, worldVec.y, 0);
            player.getBody().setLinearVelocity(
                    player.getBody().getLinearVelocity().x, -0.6f);
        }

        if (player.getBodyX() < 0) {
            worldVec = player.getBody().getPosition();
            worldVec.x = 8f;
            player.getBody().setTransform(worldVec.x, worldVec.y, 0);
            player.getBody().setLinearVelocity(
                    player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        if (player.getBodyX() > 8f) {
            worldVec = player.getBody().getPosition();
            worldVec.x = 0.0f;
            player.getBody().setTransform(worldVec.x, worldVec.y, 0);
            player.getBody().setLinearVelocity(
                    player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        // rescue zombies

        for (Enemy z : this.zombies) {
            worldVec = z.getBody().getPosition();
            if ((worldVec.y < 1.4f) && z.getName().compareTo("fantasma") != 0) {
                worldVec.y = 8.5f;
                z.getBody().setTransform(worldVec.x, worldVec.y, 0);
                z.getBody().setLinearVelocity(
                        z.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }

    }

    /**
     * Each asset is queued and then loaded synchronously with finishLoading, and only if it is not
     * loaded yet, so a screen that reloads itself reuses what is still in the AssetManager. Both
     * music tracks are set to loop before anything plays them.
     */
    private void loadSounds() {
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
     * A ProjectileActor that reports isHit is destroyed at once, and its stage removal is queued
     * the same way as in removeFinishedActors.
     */
    private void removeDeadBoxes() {
        Array<Actor> actors = stage.getActors();
        for (Actor a : actors) {
            if (a instanceof ProjectileActor) {
                if (((ProjectileActor) a).isHit()) {
                    ((ProjectileActor) a).destroy();
                    a.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Sets three lives entries and cuts five regions from spritesheet3. cacerolaHp is set before
     * each spawn, 150 and then 250, because spawnZombie passes it to setPanCooldown.
     */
    private void spawnCacerolas() {
        cacerolaLives[0] = 6;
        cacerolaLives[1] = 14;
        cacerolaLives[2] = 8;

        TextureRegion reg;
        TextureRegion reg2;
        TextureRegion reg3;
        TextureRegion reg4;
        TextureRegion reg5;

        reg = new TextureRegion(spritesheet3, 0, 0, 1024, 171);
        reg2 = new TextureRegion(spritesheet3, 0, 171, 1024, 73);
        reg3 = new TextureRegion(spritesheet3, 0, 244, 1024, 128);
        reg4 = new TextureRegion(spritesheet3, 512, 762, 178, 128);
        reg5 = new TextureRegion(spritesheet3, 690, 762, 114, 128);

        this.cacerolaFrames[0] = reg;
        this.cacerolaFrames[1] = reg2;
        this.cacerolaFrames[2] = reg3;
        this.cacerolaFrames[3] = reg4;
        this.cacerolaFrames[4] = reg5;

        MapLayer crearzombies = tiledMap.getLayers().get("crearzombies");

        for (MapObject mobject : crearzombies.getObjects()) {
            if (mobject.getName().equals("zombiecacerola1")) {
                float px = ((Float) mobject.getProperties().get("x") + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                float py = ((Float) mobject.getProperties().get("y") + 6) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;

                Vector2 spawnPosition = new Vector2(px, py);
                cacerolaHp = 150;
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, 0, 0, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaLives, false);
                spawnPositions.add(spawnPosition);
            }
            if (mobject.getName().equals("zombiecacerola2")) {
                float px = ((Float) mobject.getProperties().get("x") + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                float py = ((Float) mobject.getProperties().get("y") + 6) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                Vector2 spawnPosition = new Vector2(px, py);
                cacerolaHp = 250;
                spawnZombie(physicsWorld, player, contactListener, spawnPosition, false, px, 4, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaLives, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Sets four lives entries. Three strips come from spritesheet3 and one from spritesheet3bis.
     * Both named objects autodrop with 0 and 0 as limits.
     */
    private void spawnMomias() {
        momiaLives[0] = 6;
        momiaLives[1] = 14;
        momiaLives[2] = 8;
        momiaLives[3] = 8;

        TextureRegion reg;
        TextureRegion reg2;
        TextureRegion reg3;
        TextureRegion reg4;

        reg = new TextureRegion(spritesheet3, 0, 372, 1024, 171);
        reg2 = new TextureRegion(spritesheet3, 0, 543, 1024, 73);
        reg3 = new TextureRegion(spritesheet3bis, 0, 0, 1024, 128);
        reg4 = new TextureRegion(spritesheet3, 0, 616, 1024, 128);

        this.momiaFrames[0] = reg;
        this.momiaFrames[1] = reg2;
        this.momiaFrames[2] = reg3;
        this.momiaFrames[3] = reg4;

        MapLayer crearzombies = tiledMap.getLayers().get("crearzombies");

        for (MapObject mobject : crearzombies.getObjects()) {
            if (mobject.getName().equals("zombiemomia1")) {
                float px = ((Float) mobject.getProperties().get("x") + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                float py = ((Float) mobject.getProperties().get("y") + 6) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;

                Vector2 spawnPosition = new Vector2(px, py);

                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, 0, 0, "izquierda", momiaFrames, false, "momia", 1.5f, momiaLives, false);
                spawnPositions.add(spawnPosition);
            }
            if (mobject.getName().equals("zombiemomia2")) {
                float px = ((Float) mobject.getProperties().get("x") + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                float py = ((Float) mobject.getProperties().get("y") + 6) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                Vector2 spawnPosition = new Vector2(px, py);

                spawnZombie(physicsWorld, player, contactListener, spawnPosition, true, 0, 0, "izquierda", momiaFrames, false, "momia", 1.5f, momiaLives, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Counts render calls since the screen was built, and is zeroed again when the coffins appear.
     */
    private int elapsedFrames = 0;
    /**
     * Raised by one for each coffin that updateCoffins removes; six ends the level.
     */
    private int coffinsDone = 0;
    /**
     * 1500 frames after the coffins appear, which is 25 seconds at 60 frames a second, the level
     * ends even if fewer than six coffins are done.
     */
    private final int survivalTime = 1500;
    private Coffin currentCoffin = null;
    private MovingPlatform overlay = null;
    private com.elratec.halloweenzombie.actor.Hud spawnManager;

    /**
     * Every coffin that is hit is launched and marked caught on each call. Once one is also dead,
     * it is destroyed, queued for stage removal and counted. The break removes at most one coffin
     * per call, so the list is never changed while it is being walked; two coffins that die on the
     * same frame leave one frame apart.
     */
    public void updateCoffins() {
        Coffin removeItem = null;

        for (Coffin c : coffins) {
            if (c.hit) {
                c.launch();
                c.caught = true;
                if (c.dead) {
                    c.destroy();
                    c.addAction(Actions.removeActor());
                    removeItem = c;
                    coffinsDone++;
                    break;
                }
            }
        }
        if (removeItem != null) {
            coffins.remove(removeItem);
        }

    }

    /**
     * Turns revived corpses back into enemies. A corpse qualifies when it is revived and not
     * finished; its body and actor are removed, and a free-moving enemy of the same type is built
     * at its position.
     */
    public void respawnFromCorpses() {
        LinkedList<ZombieActor> removeItems = new LinkedList<ZombieActor>();
        for (ZombieActor n : fallingZombies) {
            // updateFallingZombies sets finished on corpses pending removal earlier in the same
            // frame, so those are skipped here, and the else branch clears the flag again.
            if (n.revived && !n.finished) {
                Vector2 pos = n.getBody().getPosition();
                n.removeBody();
                n.remove();
                // The nested comparisons work as a switch on the corpse name. Each unequal test
                // moves on to the next type, and the else of the first matching test builds that
                // type with its own frame and lives arrays.
                if (n.getName().compareTo("chica") != 0) {
                    if (n.getName().compareTo("chico") != 0) {
                        if (n.getName().compareTo("tornillos") != 0) {
                            if (n.getName().compareTo("cerebro") != 0) {
                                if (n.getName().compareTo("cacerola") != 0) {
                                    if (n.getName().compareTo("momia") != 0) {
                                        if (n.getName().compareTo("fantasma") != 0) {
                                            if (n.getName().compareTo("calabaza") == 0) {
                                                lastSpawnType = "calabaza";
                                                currentZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, pos, 0, 0, "movimientolibre", calabazaFrames, true, 1.5f, calabazaLives, false, lastSpawnType);
                                                currentZombie.setName("calabaza");
                                            }
                                        } else {
                                            lastSpawnType = "fantasma";
                                            currentZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, pos, 0, 0, "movimientolibre", fantasmaFrames, true, 1.5f, fantasmaLives, false, lastSpawnType);
                                            currentZombie.setName("fantasma");
                                        }
                                    } else {
                                        lastSpawnType = "momia";
                                        currentZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, pos, 0, 0, "movimientolibre", momiaFrames, true, 1.5f, momiaLives, false, lastSpawnType);
                                        currentZombie.setName("momia");
                                    }
                                } else {
                                    lastSpawnType = "cacerola";
                                    currentZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, pos, 0, 0, "movimientolibre", cacerolaFrames, true, 1.0f, cacerolaLives, false, lastSpawnType);
                                    currentZombie.setName("cacerola");
                                    // randomInt(1, 3) selects the cooldown: 1 gives 150, 2 gives
                                    // 200, 3 gives 250, and any other result keeps the default of
                                    // 150. The cerebro branch below does the same.
                                    int rand = currentZombie.randomInt(1, 3);
                                    int hp = 150;
                                    switch (rand) {
                                        case 1:
                                            hp = 150;
                                            break;
                                        case 2:
                                            hp = 200;
                                            break;
                                        case 3:
                                            hp = 250;
                                            break;
                                    }
                                    currentZombie.setPanCooldown(hp);
                                }
                            } else {
                                lastSpawnType = "cerebro";
                                currentZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, pos, 0, 0, "movimientolibre", cerebroFrames, true, 1.0f, cerebroLives, false, lastSpawnType);
                                currentZombie.setName("cerebro");
                                int rand = currentZombie.randomInt(1, 3);
                                int hp = 150;
                                switch (rand) {
                                    case 1:
                                        hp = 150;
                                        break;
                                    case 2:
                                        hp = 200;
                                        break;
                                    case 3:
                                        hp = 250;
                                        break;
                                }
                                currentZombie.setBrainCooldown(hp);
                            }
                        } else {
                            lastSpawnType = "tornillos";
                            currentZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, pos, 0, 0, "movimientolibre", tornilloFrames, true, 1.0f, tornilloLives, false, lastSpawnType);
                            currentZombie.setName("tornillos");
                        }
                    } else {
                        lastSpawnType = "chico";
                        currentZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, pos, 0, 0, "movimientolibre", chicoFrames, true, 1.0f, chicaLives, false, lastSpawnType);
                        currentZombie.setName("chico");
                    }
                } else {
                    lastSpawnType = "chica";
                    // The revived chica differs from the other types: its speed modifier is 0.0f
                    // and its frames are flipped.
                    currentZombie = new Enemy(assets, stage, physicsWorld, player, contactListener, pos, 0, 0, "movimientolibre", chicaFrames, true, 0.0f, chicaLives, true, lastSpawnType);
                    currentZombie.setName("chica");
                }
                // A revived enemy joins zombies again, so convertDeadZombies can turn it back into
                // a corpse later.
                zombies.add(currentZombie);
                stage.addActor(currentZombie);
                removeItems.add(n);
            } else {
                n.finished = false;
            }
        }
        // Every revived corpse seen in this pass is taken out of fallingZombies.
        fallingZombies.removeAll(removeItems);
    }

    /**
     * Input is ignored while the contact listener reports the player hurt. Movement and jump are
     * applied on every frame the HUD reports them.
     */
    public void handleInput() {
        if (!contactListener.getPlayerHurt()) {
            if (hud.isRightHeld()) player.moveRight();

            if (hud.isLeftHeld()) player.moveLeft();

            if (hud.isJumpPressed()) player.jump();
            // Shooting needs a fresh press and a player that is not already shooting; clearing the
            // flag makes one press fire exactly one shot.
            if (hud.isJumpAltPressed() && !player.shooting) {
                hud.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Reached from checkLevelEnd and updateFallingZombies just before a screen change. Every body
     * is destroyed while the world still exists; the world is disposed only after that.
     */
    @Override
    public void dispose() {
        super.dispose();
        mapLoader = null;

        if (tiledMap != null) tiledMap.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        if (uiSkin != null) uiSkin.dispose();

        if (player != null) {
            player.destroyBody();
        }
        if (bonusActor != null) {
            bonusActor.removeBody();
        }
        if (overlay != null) overlay.removeBody();
        for (Enemy n : zombies) {
            n.destroyBody();
        }
        for (Coffin c : coffins) {
            c.destroy();
        }

        if (spawnManager != null) {
            spawnManager.destroy();
        }
        Array<Actor> actors = stage.getActors();
        for (Actor a : actors) {
            a.addAction(Actions.removeActor());
        }
        stage.dispose();
        physicsWorld.dispose();
        if (debugRenderer != null) debugRenderer.dispose();

        // Only on Android is the current HUD score submitted through the game's services; on other
        // platforms nothing is sent.
        switch (Gdx.app.getType()) {
            case Android:
                com.elratec.halloweenzombie.ZombieGame.services.submitScore(com.elratec.halloweenzombie.control.Hud.getScore());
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
     * Corpses flagged pendingRemoval are destroyed and marked finished on every call; one that was
     * also hit by a pang loses its body and is queued for removal. The break removes at most one
     * such corpse per call.
     */
    public void updateFallingZombies() {
        ZombieActor removeItem = null;
        for (ZombieActor n : fallingZombies) {
            if (n.pendingRemoval) {
                n.destroy();
                n.finished = true;
                if (n.hitByPang) {
                    n.removeBody();
                    n.addAction(Actions.removeActor());
                    removeItem = n;
                    break;
                }
            }
        }
        if (removeItem != null) {
            fallingZombies.remove(removeItem);
        }
        //spawn coffins
        if (ZombieActor.groupIndex == 6) {

            if (bonusActor != null) {
                bonusActor.removeBody();
                bonusActor.addAction(Actions.removeActor());
                bonusActor = null;
                if (calabazaMusic.isPlaying()) calabazaMusic.stop();
            }

            spawnCoffins();
            if (elapsedFrames > survivalTime || coffinsDone == 6) {
                if (!transitioning) {
                    if (calabazaMusic.isPlaying()) calabazaMusic.stop();
                    if (levelMusic.isPlaying()) levelMusic.stop();
                    // The screen is disposed before setScreen; render checks disposed right after
                    // this method returns.
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new LoadingScreen(game, nextLevel));
                }
            }
        }
    }

    //---------------------------------------------------------------------------------------

    @Override
    public void render(float dt) {
        // Each frame runs in this order: input, physics, actor updates, map draw, stage draw, then
        // game rules. Calling stage.act() with no argument lets libgdx take the frame delta,
        // capped at 1/30 s.
        super.render(dt);
        elapsedFrames++;
        handleInput();
        stepPhysics();
        stage.act();

        // The tiles are drawn with the stage camera and before stage.draw, so every actor appears
        // on top of the map.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();

        stage.draw();

        checkLevelEnd();
        // checkLevelEnd may have disposed this screen and set a new one; returning here keeps the
        // rest of the frame off the disposed world and stage.
        if (disposed) return;

        correctPositions();

        // While the player is dying, enemies are not converted, corpses are not updated or revived
        // and no boss is spawned, but projectile cleanup still runs.
        if (!player.isDying()) {
            convertDeadZombies();
            updateFallingZombies();
            // updateFallingZombies can dispose the screen when the level ends, so this second
            // check is needed before respawnFromCorpses.
            if (disposed) return;
            respawnFromCorpses();
            maybeSpawnBoss();
        }

        removeFinishedActors();
        removeDeadBoxes();
    }

    @Override
    public void resize(int width, int height) {
        // Only the screen size is passed on; the viewport keeps its 800 by 928 world size.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    private ZombieActor deadZombie;

    /**
     * Finds the first disabled enemy, removes its body and actor, and puts a ZombieActor corpse of
     * the same type at its position. The corpse is built from that type's narrow, wide and extra
     * regions.
     */
    public void convertDeadZombies() {
        for (Enemy n : zombies) {
            if (n.disabled) {
                Vector2 pos = n.getBody().getPosition();
                n.destroyBody();
                n.addAction(Actions.removeActor());
                // The same name chain as in respawnFromCorpses: each type name is tested in turn,
                // and the matching else picks that type's regions.
                if (n.getName().compareTo("chica") != 0) {
                    if (n.getName().compareTo("chico") != 0) {
                        if (n.getName().compareTo("tornillos") != 0) {
                            if (n.getName().compareTo("cerebro") != 0) {
                                if (n.getName().compareTo("cacerola") != 0) {
                                    if (n.getName().compareTo("momia") != 0) {
                                        if (n.getName().compareTo("fantasma") != 0) {
                                            if (n.getName().compareTo("calabaza") == 0) {
                                                deadZombie = new ZombieActor(physicsWorld, contactListener, pos, calabazaFrameA, fantasmaWideRegion, calabazaFrameB, assets, 6f, 1.5f);
                                                deadZombie.setName("calabaza");
                                            }
                                        } else {
                                            deadZombie = new ZombieActor(physicsWorld, contactListener, pos, fantasmaFrameA, fantasmaWideFrame, fantasmaFrameC, assets, 6f, 1.5f);
                                            deadZombie.setName("fantasma");
                                        }
                                    } else {
                                        deadZombie = new ZombieActor(physicsWorld, contactListener, pos, momiaFrameA, momiaFrameB, momiaFrameC, assets, 6f, 1.5f);
                                        deadZombie.setName("momia");
                                    }
                                } else {
                                    deadZombie = new ZombieActor(physicsWorld, contactListener, pos, cacerolaRegion, cacerolaWideRegion, cacerolaFrameC, assets, 6f, 1.5f);
                                    deadZombie.setName("cacerola");
                                }
                            } else {
                                deadZombie = new ZombieActor(physicsWorld, contactListener, pos, brainFrameSmall, cerebroWideRegion, cerebroFrameB, assets, 6f, 1.5f);
                                deadZombie.setName("cerebro");
                            }
                        } else {
                            deadZombie = new ZombieActor(physicsWorld, contactListener, pos, tornilloFrameA, tornilloWideRegion, tornilloFrameB, assets, 6f, 1.5f);
                            deadZombie.setName("tornillos");
                        }
                    } else {
                        deadZombie = new ZombieActor(physicsWorld, contactListener, pos, chicoFrameA, girlWideRegion, boyRegion, assets, 6f, 1.5f);
                        deadZombie.setName("chico");
                    }
                } else {
                    deadZombie = new ZombieActor(physicsWorld, contactListener, pos, girlFrameA, girlWideFrame, girlFrameB, assets, 6f, 1.5f);
                    deadZombie.setName("chica");
                }

                // Once added to fallingZombies, the corpse is handled by updateFallingZombies and
                // respawnFromCorpses from then on.
                fallingZombies.add(deadZombie);
                stage.addActor(deadZombie);
                if (n != null) zombies.remove(n);
                // All remaining enemies get their disabled flag cleared and the loop stops, so at
                // most one enemy becomes a corpse per frame, and any other enemy flagged on the
                // same frame is unflagged. The break also keeps the for-each loop from running on
                // after zombies was changed.
                for (Enemy enemy : zombies) {
                    enemy.disabled = false;
                }
                break;
            }
        }
    }

    /**
     * Loaded in loadSounds, started when the boss appears, stopped when the boss is removed or the
     * screen ends, and unloaded by stopAllMusic.
     */
    private Music calabazaMusic;

    @Override
    public void show() {
        super.show();
        // The stage gets all input, and the back key is caught, so on Android it reaches the stage
        // instead of closing the app. The level music starts here, not in the constructor.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

}
