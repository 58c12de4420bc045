/*
 * Runs one playable level: it loads sounds and textures, builds a scene2d stage, a Box2D world,
 * the player and the enemies named in the Tiled map's "crearzombies" layer, plus static bodies
 * from the map's tagged layers. On each render call it counts a tick, reads input, steps physics
 * at a fixed rate, draws, and then moves each enemy through its lifecycle: a disabled Enemy
 * becomes a ZombieActor in freedZombies, which is then retired or, once revived, becomes an Enemy
 * again. When the static ZombieActor.groupIndex reaches requiredKills, the boss is cleared and
 * coffins appear at every spawn point. The level then ends on a tick limit or when enough coffins
 * are opened. The world, stage and lists are shared by all methods, and the constructor's call
 * order matters.
 */
package com.elratec.halloweenzombie.screens.level;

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
     * Field initializers run after super(game) returns, so game must already be set by
     * BaseScreen's constructor.
     */
    private final AssetManager assets = super.game.getAssets();
    /**
     * Loaded from mapPath in createWorld; every spawn loader and loadLayerObjects read its layers,
     * so it must exist before either runs.
     */
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    /**
     * Set to loop in loadSounds and started in show; the restart, game-over and level-exit paths
     * each stop it.
     */
    Music levelMusic;
    /**
     * A copy of the stage camera's combined matrix taken once in createWorld, scaled so that one
     * world unit covers pixelsPerUnit pixels on x and y.
     */
    private Matrix4 projectionMatrix;
    private Texture spriteSheet4;
    private World world;
    private CollisionListener contactListener;
    private Hud hudController;
    public Stage stage;
    public Player player;
    private Sound shotSound;
    /**
     * Live enemies. spawnZombie and convertToFreedZombies append to it, releaseZombie removes one
     * per call, and keepBodiesInBounds and dispose walk it.
     */
    private LinkedList<Enemy> enemies = new LinkedList<>();
    /**
     * Scratch reference overwritten by every spawnZombie and convertToFreedZombies call; it points
     * at the most recently built Enemy.
     */
    private Enemy zombieActor;
    private TmxMapLoader mapLoader;
    /**
     * Freed zombies made by releaseZombie; updateFreedZombies and convertToFreedZombies each take
     * at most one out per call.
     */
    private LinkedList<ZombieActor> freedZombies = new LinkedList<>();
    private ZombieActor freedZombie;
    /**
     * Holds one entry per matched map spawn object, in loadSpawns order; spawnCoffins later places
     * a coffin at each entry.
     */
    private LinkedList<Vector2> spawnPositions = new LinkedList<>();
    /**
     * Coffins still in play; removeOneCoffin drops one dead coffin per call.
     */
    private LinkedList<Coffin> coffins = new LinkedList<>();
    private com.elratec.halloweenzombie.actor.Hud cannon;
    private Music calabazaMusic;
    private TextureRegion coffinRegion;
    private TextureRegion coffinHitRegion;
    private TextureRegion platformRegion;
    private TextureRegion tornillosRegion;
    private TextureRegion tornillosHitRegion;
    private TextureRegion cerebroFallRegion;
    private TextureRegion cacerolaRegion;
    private TextureRegion cacerolaHitRegion;
    private TextureRegion momiaRegion;
    private TextureRegion momiaHitRegion;
    private TextureRegion tornillosRegion2;
    private TextureRegion cabezaRegion;
    private TextureRegion hornsRegion;
    private TextureRegion chicoRegion;
    private TextureRegion ghostRegion2;
    private TextureRegion ghostHitRegion2;
    private TextureRegion tornillosWideRegion;
    private TextureRegion cerebroWideRegion;
    private TextureRegion cacerolaWideRegion;
    private TextureRegion momiaWideRegion;
    private TextureRegion ghostWideRegion;
    private TextureRegion chicoRunRegion;
    private TextureRegion handRegion;
    private TextureRegion ghostHitRegion;
    private TextureRegion ghostRegion;
    private TextureRegion chicaRegion;
    private TextureRegion chicaWideRegion;
    private Texture spriteSheet3;
    private Texture spriteSheet3bis;
    private Texture spriteSheet;
    private Texture spriteSheet2;
    /**
     * Index positions are the order Player reads: 0 jump, 1 idle, 2 walk, 3 run, 4 shoot, 6 lever.
     */
    private TextureRegion[] playerFrames;
    /**
     * The per-type frame arrays are filled by the spawn loaders and reused by
     * convertToFreedZombies, so loadSpawns must run before any conversion.
     */
    private TextureRegion[] chicoFrames= new TextureRegion[2];
    private TextureRegion[] chicaFrames= new TextureRegion[2];
    private TextureRegion[] tornillosFrames= new TextureRegion[2];
    private TextureRegion[] cerebroFrames= new TextureRegion[5];
    private TextureRegion[] cacerolaFrames= new TextureRegion[5];
    private TextureRegion[] momiaFrames= new TextureRegion[4];
    private TextureRegion[] fantasmaFrames= new TextureRegion[2];
    private TextureRegion[] calabazaFrames= new TextureRegion[3];
    /**
     * Each counts array is handed to Enemy alongside the frame array of the same type and filled
     * in by that type's loader.
     */
    private int[] chicoFrameCounts = new int[2];
    private int[] tornillosFrameCounts = new int[2];
    private int[] cerebroFrameCounts = new int[3];
    private int[] cacerolaFrameCounts = new int[3];
    private int[] momiaFrameCounts = new int[4];
    private int[] fantasmaFrameCounts = new int[2];
    private int[] calabazaFrameCounts = new int[3];
    boolean levelEnded = false;
    /**
     * Set once the boss is placed, so spawnBoss adds at most one boss per screen instance.
     */
    private boolean bossSpawned = false;
    /**
     * Compared with ticks, which grows by one per render call, so the boss comes after 3450 frames
     * rather than after a fixed time.
     */
    private final int bossTime = 3450;
    /**
     * Public and nulled by updateFreedZombies once the kill count is reached, which lets dispose
     * skip removing its body again.
     */
    public Boss boss = null;
    /**
     * This field is assigned only in the constructor body, which runs after field initializers, so
     * it is still null when assets is initialized.
     */
    ZombieGame game;
    private boolean finished = false;
    Skin skin;
    I18NBundle bundle;
    private Box2DDebugRenderer debugRenderer;
    private Vector2 spawnPosition;
    private Texture ninjaSheet;
    /**
     * Frame time not yet consumed by a physics step; stepPhysics keeps it below one 1/60 s step
     * between calls.
     */
    private float accumulator = 0;
    /**
     * Compared with ZombieActor.groupIndex. At this count the boss is removed, coffins open and
     * the level can end.
     */
    private final int requiredKills = 6;
    private final float zombieSpeed = 6;
    private final float frameDuration = 1.5f;
    /**
     * Player start position in world units, used by createPlayer; spawnX is also passed as the
     * lower bound for the zombiefantasma2 spawn.
     */
    private final float spawnX = 0.7f;
    private final float spawnY = 1.7f;
    /**
     * Passed to the Hud on creation.
     */
    private final String levelKey = "40 2-7";
    private final String mapPath = "gfx/tmx/level40/level40_2.tmx";
    /**
     * Key handed to LoadingScreen when this level is left.
     */
    private final String nextLevel = "level40_3";
    private final String coffinName = "ataud";
    /**
     * Compared with ticks only after spawnCoffins has reset ticks to 0, so it counts render calls
     * since the coffins appeared.
     */
    private final int timeLimit = 1500;
    /**
     * Incremented at the top of render; spawnBoss and the level-exit check in updateFreedZombies
     * both read it.
     */
    private int ticks = 0;
    /**
     * Raised by removeOneCoffin; reaching requiredKills ends the level without waiting for
     * timeLimit.
     */
    private int coffinsOpened = 0;
    /**
     * Null until spawnCoffins first runs; afterwards it holds the last coffin built, which keeps
     * later calls from creating coffins again.
     */
    private Coffin coffin;
    private MovingPlatform movingPlatform = null;
    /**
     * Set to the type name in convertToFreedZombies and passed as the last argument of the new
     * Enemy.
     */
    private String zombieName = "";
    /**
     * panPoints is read by spawnZombie for "cerebro" and hornPoints for "cacerola", so each loader
     * sets the field just before its spawnZombie call.
     */
    private int panPoints;
    private int hornPoints;

    public LevelScreen2(ZombieGame game) {
        // Initialization order matters: sounds and textures come first because ninjaSheet is
        // needed by the Hud and the player. The stage comes before the world because the Hud and
        // projection matrix use it. The world and contact listener come before the player, the
        // player before enemies that receive it, and the map before the spawn and body loaders.
        super(game);
        this.game = game;
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static, so it is set back to 0 for every new instance, including the fresh
        // screen made after a lost life.
        ZombieActor.groupIndex = 0;
        loadSounds();
        loadTextures();
        createUi();
        createWorld();
        createPlayer();
        loadSpawns();
        loadLayerObjects();
    }

    /**
     * Cuts two frame rows from spriteSheet4 and places one ghost Enemy for each matching map
     * object, recording each position for later coffins.
     */
    private void loadFantasmaSpawns() {
        fantasmaFrameCounts[0] = 7;
        fantasmaFrameCounts[1] = 7;
        TextureRegion ghostaIdle = new TextureRegion(spriteSheet4, 0, 0, 1024, 182);
        TextureRegion ghostaWalk = new TextureRegion(spriteSheet4, 0, 182, 1024, 188);
        fantasmaFrames[0] = ghostaIdle;
        fantasmaFrames[1] = ghostaWalk;
        // Every object in this layer needs a name, since getName().equals is called on each one,
        // and its x and y properties must be boxed Floats for the (float) casts to succeed.
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiefantasma1")) {
                // Map pixels are shifted by a fixed offset and converted to world units. For
                // example, an object with x = 100 gives (100 + 14) / pixelsPerUnit, which is 114
                // pixels expressed in units.
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // The same Vector2 is passed to the Enemy and stored in spawnPositions. The
                // horizontal bounds here are the spawn x and 7.
                spawnZombie(world, player, contactListener, spawnPosition, false, x, 7, "derecha", fantasmaFrames, false, "fantasma", frameDuration, fantasmaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiefantasma2")) {
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, false, spawnX, x, "derecha", fantasmaFrames, false, "fantasma", frameDuration, fantasmaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Cuts three pumpkin frame rows from spriteSheet4 and spawns one Enemy for each matching
     * object, both facing "izquierda".
     */
    private void loadCalabazaSpawns() {
        calabazaFrameCounts[0] = 10;
        calabazaFrameCounts[1] = 8;
        calabazaFrameCounts[2] = 10;
        TextureRegion calabazaIdle = new TextureRegion(spriteSheet4, 0, 370, 1024, 135);
        TextureRegion calabazaWalk = new TextureRegion(spriteSheet4, 0, 505, 1024, 169);
        TextureRegion calabazaJump = new TextureRegion(spriteSheet4, 0, 674, 1024, 111);
        calabazaFrames[0] = calabazaIdle;
        calabazaFrames[1] = calabazaWalk;
        calabazaFrames[2] = calabazaJump;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecalabaza1")) {
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, false, 2.5f, x, "izquierda", calabazaFrames, false, "calabaza", frameDuration, calabazaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiecalabaza2")) {
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // Passes 0 for both horizontal bounds, unlike zombiecalabaza1, which uses 2.5 and
                // its own x.
                spawnZombie(world, player, contactListener, spawnPosition, false, 0f, 0, "izquierda", calabazaFrames, false, "calabaza", frameDuration, calabazaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Frees projectiles whose checkBounds returns true: the body goes first, and the actor leaves
     * the stage through a queued action.
     */
    private void removeFinishedActors() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile) {
                if (((Projectile) actor).checkBounds()) {
                    ((Projectile) actor).removeBody();
                    // The removeActor action runs on a later stage.act, so the stage's actor array
                    // is not changed while it is being iterated here.
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    // The boss appears once after enough ticks, unless all zombies are already freed
    private void spawnBoss() {
        if (!bossSpawned) {
            if (ticks > bossTime) {
                if (ZombieActor.groupIndex != requiredKills) {
                    // Checked by identity; on the first call boss is null.
                    if (!stage.getActors().contains(boss, true)) {
                        // Placed at one tenth of the screen width in units and y = 7.8. The boss
                        // music starts with it and keeps looping until a later stop.
                        Vector2 position = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
                        boss = new Boss(world, contactListener, position, platformRegion, assets, player);
                        stage.addActor(boss);
                        bossSpawned = true;
                        calabazaMusic.play();
                    }
                }
            }
        }
    }

    /**
     * Stops both tracks. It also unloads the boss track from the AssetManager, so the next
     * screen's loadSounds finds it unloaded and loads it again; the level track stays loaded.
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
     * Cuts five cerebro regions from spriteSheet2. Three are full rows; the attack and death
     * regions are smaller cells of a lower row.
     */
    private void loadCerebroSpawns() {
        cerebroFrameCounts[0] = 6;
        cerebroFrameCounts[1] = 12;
        cerebroFrameCounts[2] = 8;
        TextureRegion cerebroIdle = new TextureRegion(spriteSheet2, 0, 256, 1024, 171);
        TextureRegion cerebroWalk = new TextureRegion(spriteSheet2, 0, 427, 1024, 85);
        TextureRegion cerebroJump = new TextureRegion(spriteSheet2, 0, 512, 1024, 128);
        TextureRegion cerebroAttack = new TextureRegion(spriteSheet2, 512, 640, 150, 128);
        TextureRegion cerebroDeath = new TextureRegion(spriteSheet2, 672, 640, 114, 128);
        cerebroFrames[0] = cerebroIdle;
        cerebroFrames[1] = cerebroWalk;
        cerebroFrames[2] = cerebroJump;
        cerebroFrames[3] = cerebroAttack;
        cerebroFrames[4] = cerebroDeath;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecerebro1")) {
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // Read by spawnZombie and passed to setBrainCooldown, so the two cerebro spawns
                // get 150 and 250.
                panPoints = 150;
                spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, x, "izquierda", cerebroFrames, false, "cerebro", frameDuration, cerebroFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiecerebro2")) {
                float x = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                panPoints = 250;
                // The true flag marks this one flying. Its bounds are 7.36 and its spawn x, and it
                // faces "derecha".
                spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, x, "derecha", cerebroFrames, false, "cerebro", frameDuration, cerebroFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Called on every frame once the kill count is reached. Only the first call builds coffins,
     * one per spawn position named coffinName. That call resets ticks, so timeLimit counts from
     * the moment the coffins appear. Every call then processes at most one coffin. If
     * spawnPositions is empty, coffin stays null and ticks is set to 0 on each call.
     */
    private void spawnCoffins() {
        if (coffin == null) {
            ticks = 0;
            for (Vector2 v : spawnPositions) {
                coffin = new Coffin(coffinName, world, v, coffinRegion, coffinHitRegion, assets);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        removeOneCoffin();
    }

    /**
     * The call order sets the order of entries in enemies and spawnPositions, and so the order of
     * the coffins.
     */
    private void loadSpawns() {
        loadChicoSpawns();
        loadChicaSpawns();
        loadTornillosSpawns();
        loadCerebroSpawns();
        loadCacerolaSpawns();
        loadMomiaSpawns();
        loadFantasmaSpawns();
        loadCalabazaSpawns();
    }

    /**
     * initShapes and disposeShapes bracket all body creation. Static bodies are built for each
     * tagged map layer; only the stops layer is created with the flag set to true.
     */
    private void loadLayerObjects() {
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Cuts two rows from spriteSheet2 and spawns both tornillos enemies with bounds 0 and 0,
     * facing "izquierda".
     */
    private void loadTornillosSpawns() {
        tornillosFrameCounts[0] = 6;
        tornillosFrameCounts[1] = 12;
        TextureRegion tornillosIdle = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);
        TextureRegion tornillosWalk = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);
        tornillosFrames[0] = tornillosIdle;
        tornillosFrames[1] = tornillosWalk;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombietornillos1")) {
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0, 0, "izquierda", tornillosFrames, false, "tornillos", frameDuration, tornillosFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombietornillos2")) {
                // The second object is shifted by 16 and 1 pixels instead of 14 and 5.
                float x = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0, 0, "izquierda", tornillosFrames, false, "tornillos", frameDuration, tornillosFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Builds one Enemy, names it with its type string and adds it to both enemies and the stage.
     * Later code picks the freed and converted forms by that name.
     */
    private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 position, boolean flying, float minX, float maxX, String direction, TextureRegion[] textureRegion, boolean invert, String zombie, float frameDuration, int[] frameCounts, boolean enabled) {
        zombieActor = new Enemy(assets, stage, world, player, contactListener, position, minX, maxX, direction, textureRegion, invert, frameDuration, frameCounts, enabled, zombie);
        zombieActor.setName(zombie);
        if (zombie.equals("cerebro")) {
            // Reads the panPoints field, so the caller must set it first.
            zombieActor.setBrainCooldown(panPoints);
        }
        if (zombie.equals("cacerola")) {
            // Reads the hornPoints field under the same rule.
            zombieActor.setPanCooldown(hornPoints);
        }
        enemies.add(zombieActor);
        stage.addActor(zombieActor);
    }

    /**
     * Once the contact listener reports the player hurt, the player is marked hurt and dying on
     * every frame until Player sets dead.
     */
    private void checkLevelEnd() {
        if (contactListener.getPlayerHurt()) {
            // Pausing stops the player's own movement while the dying state plays out.
            player.setPaused(true);
            player.setDying(true);
            // Once dead, having no lives left leads to GameOverScreen. Otherwise the level
            // restarts from a fresh LevelScreen2.
            if (player.dead) {
                // loseLife runs once, on the frame dead is seen, because this screen is disposed
                // and replaced in the same branch.
                player.loseLife();
                if (player.getLives() == 0) {
                    // Player.lives is static, so it is set back before leaving for the
                    // game-over screen.
                    Player.lives = ZombieGame.initialLives;
                    // After dispose, render sees the disposed flag and returns before touching the
                    // world again.
                    stopMusic();
                    dispose();
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    stopMusic();
                    dispose();
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    game.setScreen(new LevelScreen2(game));
                }
            }
        }
    }

    /**
     * Every path must already be loaded in the shared AssetManager, since AssetManager.get throws
     * for an asset that is not loaded; this method loads nothing itself.
     */
    private void loadTextures() {
        spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spriteSheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        spriteSheet3bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        spriteSheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        // Linear filtering smooths the sprites when the stretch viewport scales them.
        spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet3bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);
        // Each 128-pixel cell is cut at 128×128, with a 256-wide twin that starts at the same
        // corner. These regions become the three images of each freed ZombieActor in
        // releaseZombie.
        chicaRegion = new TextureRegion(spriteSheet, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(spriteSheet, 0, 533, 256, 128);
        chicoRegion = new TextureRegion(spriteSheet, 0, 405, 128, 128);
        ghostRegion = new TextureRegion(spriteSheet, 0, 405, 256, 128);
        tornillosRegion2 = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
        tornillosWideRegion = new TextureRegion(spriteSheet2, 0, 640, 256, 128);
        hornsRegion = new TextureRegion(spriteSheet2, 256, 640, 128, 128);
        cerebroWideRegion = new TextureRegion(spriteSheet2, 256, 640, 256, 128);
        cacerolaRegion = new TextureRegion(spriteSheet3, 0, 762, 128, 128);
        cacerolaWideRegion = new TextureRegion(spriteSheet3, 0, 762, 256, 128);
        cabezaRegion = new TextureRegion(spriteSheet3, 256, 762, 128, 128);
        momiaWideRegion = new TextureRegion(spriteSheet3, 256, 762, 256, 128);
        ghostWideRegion = new TextureRegion(spriteSheet4, 0, 785, 128, 128);
        ghostRegion2 = new TextureRegion(spriteSheet4, 0, 785, 256, 128);
        ghostHitRegion2 = new TextureRegion(spriteSheet4, 256, 785, 128, 128);
        ghostHitRegion = new TextureRegion(spriteSheet4, 256, 785, 256, 128);
        chicoRunRegion = new TextureRegion(spriteSheet, 0, 661, 128, 128);
        handRegion = new TextureRegion(spriteSheet, 128, 661, 128, 128);
        tornillosRegion = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
        cerebroFallRegion = new TextureRegion(spriteSheet2, 128, 768, 128, 128);
        momiaRegion = new TextureRegion(spriteSheet3, 0, 890, 128, 128);
        momiaHitRegion = new TextureRegion(spriteSheet3, 128, 890, 128, 128);
        cacerolaHitRegion = new TextureRegion(spriteSheet4, 512, 785, 128, 128);
        tornillosHitRegion = new TextureRegion(spriteSheet4, 640, 785, 128, 128);
    }

    /**
     * The stage uses an 800×928 virtual area stretched to the window. LevelBackKeyStage is given
     * this screen.
     */
    private void createUi() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new LevelBackKeyStage(this, new StretchViewport(800.0f, 928.0f));
    }

    /**
     * Uses chicoFrameCounts, which loadChicoSpawns fills before this runs, because loadSpawns
     * calls the chico loader first.
     */
    private void loadChicaSpawns() {
        TextureRegion chicaIdle = new TextureRegion(spriteSheet, 0, 206, 1024, 71);
        TextureRegion chicaWalk = new TextureRegion(spriteSheet, 0, 277, 1024, 128);
        chicaFrames[0] = chicaIdle;
        chicaFrames[1] = chicaWalk;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, x, "izquierda", chicaFrames, false, "chica", frameDuration, chicoFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiechica2")) {
                float x = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, x, "derecha", chicaFrames, false, "chica", frameDuration, chicoFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    // Fixed 60 Hz physics step, with the frame time capped at 0.25 s
    private void stepPhysics() {
        // The cap limits one call to at most 15 steps (0.25 × 60), so a long stall cannot cause a
        // long catch-up loop.
        float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        accumulator += frameTime;
        // As many 1/60 s steps run per call as the accumulator holds, and the remainder carries
        // to the next frame. For example, a 0.02 s frame adds 0.02, one step consumes about
        // 0.0167, and about 0.0033 is left.
        while (accumulator >= 1f / 60f) {
            // 6 velocity and 2 position iterations per step.
            world.step(1f / 60f, 6, 2);
            accumulator -= 1f / 60f;
        }
    }

    /**
     * Cuts the player animations from the ninja sheet, together with the platform and coffin
     * regions later used by the boss and coffins. It then places the player at (spawnX, spawnY)
     * and adds it to the stage.
     */
    private void createPlayer() {
        player = null;
        TextureRegion playerIdle = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion playerWalk = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion playerRun = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion playerJump = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion playerLever = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion playerShoot = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        platformRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinHitRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        playerFrames = new TextureRegion[7];
        playerFrames[0] = playerJump;
        playerFrames[1] = playerIdle;
        playerFrames[2] = playerWalk;
        playerFrames[3] = playerRun;
        playerFrames[4] = playerShoot;
        playerFrames[6] = playerLever;
        Vector2 position = new Vector2(spawnX, spawnY);
        // hudController is passed in, so createWorld must already have run.
        player = new Player(world, contactListener, stage, playerFrames, position, true, hudController, false, assets);
        stage.addActor(player);
    }

    /**
     * Builds the Hud from the saved score, the map and its renderer, the scaled projection matrix
     * and the debug renderer. It then creates a world with gravity −10 on y and sleeping allowed,
     * and attaches one contact listener that the player, enemies and coffins share.
     */
    private void createWorld() {
        hudController = new Hud(stage, assets, levelKey, Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        projectionMatrix = new Matrix4(stage.getCamera().combined);
        projectionMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);
        debugRenderer = new Box2DDebugRenderer();
        // Static shapes are drawn red (RGBA 1, 0, 0, 1) by the debug renderer.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        world = new World(new Vector2(0, -10), true);
        contactListener = new CollisionListener();
        world.setContactListener(contactListener);
    }

    /**
     * Cuts two rows from spriteSheet and sets chicoFrameCounts. The chica enemies use these counts
     * as well.
     */
    private void loadChicoSpawns() {
        chicoFrameCounts[0] = 15;
        chicoFrameCounts[1] = 10;
        TextureRegion chicoIdle = new TextureRegion(spriteSheet, 0, 0, 1024, 82);
        TextureRegion chicoWalk = new TextureRegion(spriteSheet, 0, 82, 1024, 124);
        chicoFrames[0] = chicoIdle;
        chicoFrames[1] = chicoWalk;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechico1")) {
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, x, "izquierda", chicoFrames, false, "chico", frameDuration, chicoFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico2")) {
                float x = ((float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                // zombiechico2 is raised by 16 pixels on y as well as x.
                float y = ((float) object.getProperties().get("y") + 16) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, x, "derecha", chicoFrames, false, "chico", frameDuration, chicoFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    // Bodies that fall off the bottom drop back in from the top; the player wraps horizontally
    private void keepBodiesInBounds() {
        Vector2 vector = Vector2.Zero;
        if (player.getBodyY() < 1.4f) {
            // Body.getPosition returns a vector the body reuses, so it is edited and then written
            // back with setTransform rather than changed in place.
            vector = player.getBody().getPosition();
            vector.y = 8.5f;
            player.getBody().setTransform(vector.x, vector.y, 0);
            // Keeps the horizontal speed and sets a small downward speed. For example, a player at
            // y = 1.3 reappears at y = 8.5 moving down at 0.6.
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        if (player.getBodyX() < 0) {
            vector = player.getBody().getPosition();
            // Leaving past x = 0 puts the player at x = 8, and leaving past x = 8 puts it at x =
            // 0, so the 0–8 unit band wraps around.
            vector.x = 8f;
            player.getBody().setTransform(vector.x, vector.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > 8) {
            vector = player.getBody().getPosition();
            vector.x = 0f;
            player.getBody().setTransform(vector.x, vector.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        for (Enemy e : enemies) {
            vector = e.getBody().getPosition();
            if (vector.y < 1.4f) {
                // Ghosts are skipped, so a ghost below 1.4 stays there. The break means that when
                // several enemies are low, only the first non-ghost is moved this frame and the
                // rest follow on later frames.
                if (e.getName().compareTo("fantasma") != 0) {
                    vector.y = 8.5f;
                    e.getBody().setTransform(vector.x, vector.y, 0);
                    e.getBody().setLinearVelocity(e.getBody().getLinearVelocity().x, -1.5f);
                    break;
                }
            }
        }
    }

    /**
     * Loads each clip only if it is missing, blocking on finishLoading after each one, then takes
     * the handles and sets both tracks to loop.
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
     * A ProjectileActor whose isHit is true is destroyed at once and leaves the stage on a later
     * act.
     */
    private void removeDeadPowerups() {
        for(Actor a: stage.getActors()){
            if(a instanceof ProjectileActor) {
                if(((ProjectileActor) a).isHit()){
                    ((ProjectileActor) a).destroy();
                    a.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Cuts five cacerola regions from spriteSheet3. The hornPoints value set before each spawn
     * becomes that enemy's pan cooldown, 150 or 250.
     */
    private void loadCacerolaSpawns() {
        cacerolaFrameCounts[0] = 6;
        cacerolaFrameCounts[1] = 14;
        cacerolaFrameCounts[2] = 8;
        TextureRegion cacerolaIdle = new TextureRegion(spriteSheet3, 0, 0, 1024, 171);
        TextureRegion cacerolaWalk = new TextureRegion(spriteSheet3, 0, 171, 1024, 73);
        TextureRegion cacerolaJump = new TextureRegion(spriteSheet3, 0, 244, 1024, 128);
        TextureRegion cacerolaAttack = new TextureRegion(spriteSheet3, 512, 762, 178, 128);
        TextureRegion cacerolaDeath = new TextureRegion(spriteSheet3, 690, 762, 114, 128);
        cacerolaFrames[0] = cacerolaIdle;
        cacerolaFrames[1] = cacerolaWalk;
        cacerolaFrames[2] = cacerolaJump;
        cacerolaFrames[3] = cacerolaAttack;
        cacerolaFrames[4] = cacerolaDeath;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecacerola1")) {
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                hornPoints = 150;
                spawnZombie(world, player, contactListener, spawnPosition, true, 0, 0, "izquierda", cacerolaFrames, false, "cacerola", frameDuration, cacerolaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiecacerola2")) {
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                hornPoints = 250;
                // The bounds here are the spawn x and 4.
                spawnZombie(world, player, contactListener, spawnPosition, false, x, 4, "izquierda", cacerolaFrames, false, "cacerola", frameDuration, cacerolaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Four momia regions are cut; the jump row comes from spriteSheet3bis. Both momia spawns are
     * flagged true and use bounds 0 and 0.
     */
    private void loadMomiaSpawns() {
        momiaFrameCounts[0] = 6;
        momiaFrameCounts[1] = 14;
        momiaFrameCounts[2] = 8;
        momiaFrameCounts[3] = 8;
        TextureRegion momiaIdle = new TextureRegion(spriteSheet3, 0, 372, 1024, 171);
        TextureRegion momiaWalk = new TextureRegion(spriteSheet3, 0, 543, 1024, 73);
        TextureRegion momiaJump = new TextureRegion(spriteSheet3bis, 0, 0, 1024, 128);
        TextureRegion momiaAttack = new TextureRegion(spriteSheet3, 0, 616, 1024, 128);
        momiaFrames[0] = momiaIdle;
        momiaFrames[1] = momiaWalk;
        momiaFrames[2] = momiaJump;
        momiaFrames[3] = momiaAttack;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiemomia1")) {
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, true, 0, 0, "izquierda", momiaFrames, false, "momia", frameDuration, momiaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiemomia2")) {
                float x = ((float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, true, 0, 0, "izquierda", momiaFrames, false, "momia", frameDuration, momiaFrameCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Every hit coffin reached gets launch() and caught = true on each call. The first hit coffin
     * that is also dead is destroyed, counted and leaves the loop. It is removed from the list
     * only after the loop, because removing it during the for-each would throw
     * ConcurrentModificationException, so at most one coffin goes per call.
     */
    public void removeOneCoffin() {
        Coffin c = null;
        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    coffinsOpened++;
                    c = coffin;
                    break;
                }
            }
        }
        if (c != null) {
            coffins.remove(c);
        }
    }

    /**
     * Turns the first revived freed zombie not flagged finished into a new Enemy at the same
     * position. The new Enemy has direction "movimientolibre", bounds 0 and 0, and the type's
     * frames chosen by name. The zombie's body and actor are removed first. The list is changed
     * after the loop, and at most one zombie converts per call.
     */
    public void convertToFreedZombies() {
        ZombieActor zz = null;
        for (ZombieActor z : freedZombies) {
            if (z.revived) {
                if (!z.finished) {
                    Vector2 v = z.getBody().getPosition();
                    z.removeBody();
                    z.remove();
                    if (z.getName().compareTo("chica") == 0) {
                        zombieName = "chica";
                        zombieActor = new Enemy(assets, stage, world, player, contactListener, v, 0, 0, "movimientolibre", chicaFrames, true, 0, chicoFrameCounts, true, zombieName);
                        zombieActor.setName("chica");
                    } else if (z.getName().compareTo("chico") == 0) {
                        zombieName = "chico";
                        zombieActor = new Enemy(assets, stage, world, player, contactListener, v, 0, 0, "movimientolibre", chicoFrames, true, 1.0f, chicoFrameCounts, false, zombieName);
                        zombieActor.setName("chico");
                    } else if (z.getName().compareTo("tornillos") == 0) {
                        zombieName = "tornillos";
                        zombieActor = new Enemy(assets, stage, world, player, contactListener, v, 0, 0, "movimientolibre", tornillosFrames, true, 1.0f, tornillosFrameCounts, false, zombieName);
                        zombieActor.setName("tornillos");
                    } else if (z.getName().compareTo("cerebro") == 0) {
                        zombieName = "cerebro";
                        zombieActor = new Enemy(assets, stage, world, player, contactListener, v, 0, 0, "movimientolibre", cerebroFrames, true, 1.0f, cerebroFrameCounts, false, zombieName);
                        zombieActor.setName("cerebro");
                        // randomInt(1, 3) selects 150, 200 or 250; a value outside those cases
                        // keeps the default 150.
                        int num = zombieActor.randomInt(1, 3);
                        int value = 150;
                        switch (num) {
                            case 1:
                                value = 150;
                                break;
                            case 2:
                                value = 200;
                                break;
                            case 3:
                                value = 250;
                                break;
                        }
                        zombieActor.setBrainCooldown(value);
                    } else if (z.getName().compareTo("cacerola") == 0) {
                        zombieName = "cacerola";
                        zombieActor = new Enemy(assets, stage, world, player, contactListener, v, 0, 0, "movimientolibre", cacerolaFrames, true, 1.0f, cacerolaFrameCounts, false, zombieName);
                        zombieActor.setName("cacerola");
                        int num = zombieActor.randomInt(1, 3);
                        int value = 150;
                        switch (num) {
                            case 1:
                                value = 150;
                                break;
                            case 2:
                                value = 200;
                                break;
                            case 3:
                                value = 250;
                                break;
                        }
                        zombieActor.setPanCooldown(value);
                    } else if (z.getName().compareTo("momia") == 0) {
                        zombieName = "momia";
                        zombieActor = new Enemy(assets, stage, world, player, contactListener, v, 0, 0, "movimientolibre", momiaFrames, true, 1.5f, momiaFrameCounts, false, zombieName);
                        zombieActor.setName("momia");
                    } else if (z.getName().compareTo("fantasma") == 0) {
                        zombieName = "fantasma";
                        zombieActor = new Enemy(assets, stage, world, player, contactListener, v, 0, 0, "movimientolibre", fantasmaFrames, true, 1.5f, fantasmaFrameCounts, false, zombieName);
                        zombieActor.setName("fantasma");
                    } else if (z.getName().compareTo("calabaza") == 0) {
                        zombieName = "calabaza";
                        zombieActor = new Enemy(assets, stage, world, player, contactListener, v, 0, 0, "movimientolibre", calabazaFrames, true, 1.5f, calabazaFrameCounts, false, zombieName);
                        zombieActor.setName("calabaza");
                    }
                    // Joins enemies like a map spawn, so it can be disabled and freed again.
                    enemies.add(zombieActor);
                    stage.addActor(zombieActor);
                    zz = z;
                    break;
                }
            }
            // finished is cleared for every zombie reached on each call. A flag set by
            // updateFreedZombies therefore holds only for the rest of the frame it was set in.
            z.finished = false;
        }
        if (zz != null) {
            freedZombies.remove(zz);
        }
    }

    /**
     * Ignored entirely while the contact listener reports the player hurt. Movement follows held
     * buttons, and jump follows a press.
     */
    public void handleInput() {
        if (!contactListener.getPlayerHurt()) {
            if (hudController.isRightHeld()) {
                player.moveRight();
            }
            if (hudController.isLeftHeld()) {
                player.moveLeft();
            }
            if (hudController.isJumpPressed()) {
                player.jump();
            }
            if (hudController.isJumpAltPressed()) {
                // A press made while a shot is still running is kept. Clearing it before shooting
                // makes one press give one shot and one sound.
                if (!player.shooting) {
                    hudController.clearJumpAltPressed();
                    player.shoot();
                    shotSound.play();
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Physics bodies are destroyed before world.dispose, since they belong to that world.
        super.dispose();
        hudController.dispose();
        mapLoader = null;
        if (tiledMap != null) {
            tiledMap.dispose();
        }
        if (mapRenderer != null) {
            mapRenderer.dispose();
        }
        if (skin != null) {
            skin.dispose();
        }
        if (debugRenderer != null) {
            debugRenderer.dispose();
        }
        if (player != null) {
            player.destroyBody();
        }
        if (boss != null) {
            boss.removeBody();
        }
        if (movingPlatform != null) {
            movingPlatform.removeBody();
        }
        for (Enemy e : enemies) {
            e.destroyBody();
        }
        for (Coffin c : coffins) {
            c.destroy();
        }
        if (cannon != null) {
            cannon.destroy();
        }
        // Actors are only scheduled for removal here; stage.dispose below then clears the stage.
        for (Actor a : stage.getActors()) {
            a.addAction(Actions.removeActor());
        }
        stage.dispose();
        world.dispose();
        // On Android only, the current Hud score is passed to ZombieGame.services as coins.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.setCoins(Hud.getScore());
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
     * Retires at most one freed zombie per call. Once groupIndex reaches requiredKills, it also
     * clears the boss, opens coffins and ends the level.
     */
    public void updateFreedZombies() {
        ZombieActor za = null;
        for (ZombieActor z : freedZombies) {
            if (z.pendingRemoval) {
                z.destroy();
                z.finished = true;
                if (z.hitByPang) {
                    z.removeBody();
                    z.addAction(Actions.removeActor());
                    za = z;
                    break;
                }
            }
        }
        if (za != null) {
            freedZombies.remove(za);
        }
        // An exact match is needed: the boss, coffins and exit are handled only while groupIndex
        // equals requiredKills.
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
            // Either the ticks since the coffins appeared pass timeLimit, or all required coffins
            // are opened. For example, with coffins in place, ticks = 1501 ends the level even if
            // coffinsOpened is 3.
            if (ticks > timeLimit || coffinsOpened == requiredKills) {
                if (!levelEnded) {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }
                    // render checks the disposed flag right after this call and returns before the
                    // next lifecycle step.
                    dispose();
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    game.setScreen(new LoadingScreen(game, nextLevel));
                }
            }
        }
    }

    /**
     * Takes the first disabled Enemy and swaps it for a ZombieActor at the same position, built
     * from the three regions for its type name. The enemy's body goes at once and its actor on a
     * later act.
     */
    public void releaseZombie() {
        Enemy remove_enemy = null;
        Vector2 v;
        for (Enemy e : enemies) {
            if (e.disabled) {
                v = e.getBody().getPosition();
                e.destroyBody();
                e.addAction(Actions.removeActor());
                if (e.getName().compareTo("chica") == 0) {
                    freedZombie = new ZombieActor(world, contactListener, v, chicaRegion, chicaWideRegion, handRegion, assets, 6, frameDuration);
                    freedZombie.setName("chica");
                } else if (e.getName().compareTo("chico") == 0) {
                    freedZombie = new ZombieActor(world, contactListener, v, chicoRegion, ghostRegion, chicoRunRegion, assets, 6, frameDuration);
                    freedZombie.setName("chico");
                } else if (e.getName().compareTo("tornillos") == 0) {
                    freedZombie = new ZombieActor(world, contactListener, v, tornillosRegion2, tornillosWideRegion, tornillosRegion, assets, 6, frameDuration);
                    freedZombie.setName("tornillos");
                } else if (e.getName().compareTo("cerebro") == 0) {
                    freedZombie = new ZombieActor(world, contactListener, v, hornsRegion, cerebroWideRegion, cerebroFallRegion, assets, 6, frameDuration);
                    freedZombie.setName("cerebro");
                } else if (e.getName().compareTo("cacerola") == 0) {
                    freedZombie = new ZombieActor(world, contactListener, v, cacerolaRegion, cacerolaWideRegion, momiaRegion, assets, 6, frameDuration);
                    freedZombie.setName("cacerola");
                } else if (e.getName().compareTo("momia") == 0) {
                    freedZombie = new ZombieActor(world, contactListener, v, cabezaRegion, momiaWideRegion, momiaHitRegion, assets, 6, frameDuration);
                    freedZombie.setName("momia");
                } else if (e.getName().compareTo("fantasma") == 0) {
                    freedZombie = new ZombieActor(world, contactListener, v, ghostWideRegion, ghostRegion2, cacerolaHitRegion, assets, 6, frameDuration);
                    freedZombie.setName("fantasma");
                } else if (e.getName().compareTo("calabaza") == 0) {
                    freedZombie = new ZombieActor(world, contactListener, v, ghostHitRegion2, ghostHitRegion, tornillosHitRegion, assets, 6, frameDuration);
                    freedZombie.setName("calabaza");
                }
                // The ZombieActor is stored in freedZombies and added to the stage, where
                // updateFreedZombies and convertToFreedZombies later handle it.
                freedZombies.add(freedZombie);
                stage.addActor(freedZombie);
                remove_enemy = e;
                if (remove_enemy != null) {
                    enemies.remove(remove_enemy);
                }
                // The remaining enemies have disabled cleared, so a flag set on another enemy in
                // the same frame is dropped rather than handled on the next call.
                for (Enemy ene : enemies) {
                    ene.disabled = false;
                }
                // The loop stops right after enemies was changed, which avoids a
                // ConcurrentModificationException from the for-each iterator.
                break;
            }
        }
    }

    @Override
    public void render(float delta) {
        // Order matters: input is read before physics so this frame's step applies it. Stage
        // actors act after the step so they see the new body positions. The map is drawn before
        // the stage so actors appear on top.
        super.render(delta);
        ticks++;
        handleInput();
        stepPhysics();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        // This may dispose the screen and switch away, so the early return keeps the rest of the
        // frame from using the freed world.
        checkLevelEnd();
        if (disposed) return;
        keepBodiesInBounds();
        // The release, retire, convert and boss steps pause while the player is dying, so no enemy
        // changes state during the death sequence.
        if (!player.isDying()) {
            releaseZombie();
            updateFreedZombies();
            if (disposed) return;
            convertToFreedZombies();
            spawnBoss();
        }
        removeFinishedActors();
        removeDeadPowerups();
    }

    @Override
    public void resize(int width, int height) {
        // Only the viewport's screen size is set here; the virtual 800×928 size stays the same.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
        // Back-key events are caught and sent to the stage's input handling instead of the system.
        // The looping level track starts each time the screen is shown.
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

}
