/*
 * Runs one level of the zombie platformer as a libGDX screen that owns a Box2D world, a scene2d
 * stage, a tiled map and the level's actor lists. The constructor loads sounds and textures,
 * builds the stage, world and player, then spawns enemies from the map's "crearzombies" layer and
 * static bodies from its other layers. Each render handles input, steps physics at a fixed rate,
 * draws the map and stage, checks for death, wraps bodies back into bounds, and moves enemies
 * through their life cycle: a disabled Enemy becomes a captive ZombieActor, and a revived captive
 * becomes a free-moving Enemy. Once the static ZombieActor.groupIndex reaches requiredKills, the
 * boss is removed, coffins appear at the recorded spawn points, and the level ends on a timer or
 * when enough coffins are collected.
 */
package com.elratec.halloweenzombie.levels7;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.control.Hud;
import com.elratec.halloweenzombie.control.MapPhysics;
import com.elratec.halloweenzombie.screens.BaseScreen;
import com.elratec.halloweenzombie.screens.MenuScreen;
import com.elratec.halloweenzombie.screens.GameOverScreen;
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

public class ZombieLevelScreen extends BaseScreen {
    /**
     * Field initializers run after the BaseScreen constructor returns but before the body assigns
     * this.game, so this reads the base class's game field, not this class's own.
     */
    private final AssetManager assets = super.game.getAssets();
    private Texture spriteSheet;
    private Texture spriteSheet2;
    /**
     * Working vector reused by every spawn method; each match makes a new Vector2, so each enemy
     * and each spawn point gets its own instance.
     */
    private Vector2 spawnPosition;
    /**
     * Enemies currently on the stage; releaseCaptives takes from it, createEnemy and
     * convertEnemies add to it, and keepBodiesInBounds wraps those that fall.
     */
    private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
    /**
     * Captive zombies made by releaseCaptives; convertEnemies and advanceLevel each remove at most
     * one per frame.
     */
    private LinkedList<ZombieActor> freedEnemies = new LinkedList<ZombieActor>();
    /**
     * One point per enemy spawned from the map; spawnCoffins places one coffin at each when the
     * coffin phase starts.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    /**
     * Holds only the enemy most recently built by createEnemy or convertEnemies, just long enough
     * for it to be added to enemies and the stage.
     */
    private Enemy currentEnemy;
    private ZombieActor freedEnemy;
    private Box2DDebugRenderer debugRenderer;
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private World world;
    private CollisionListener collisions;
    private Hud controls;
    public Stage stage;
    public Player player;
    private com.elratec.halloweenzombie.actor.Hud effects;
    ZombieGame game;
    /**
     * Unstepped frame time carried between frames by stepPhysics; it stays below one 1/60 s step
     * after each call.
     */
    private float stepAccumulator = 0;
    private TextureRegion chicoRegion, chicoWideRegion, chicoAltRegion;
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion chicaRegion, chicaWideRegion, chicaAltRegion;
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion tornilloRegion, tornilloWideRegion, tornilloAltRegion;
    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    private TextureRegion cerebroRegion, cerebroWideRegion, cerebroAltRegion;
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    /**
     * Holds two entries and is filled by spawnChicos; spawnChicas and convertEnemies reuse it for
     * chica enemies.
     */
    private int[] chicoFrameLengths = new int[2];
    private int[] tornilloFrameLengths = new int[2];
    private int[] cerebroFrameLengths = new int[3];
    private Matrix4 mapMatrix;
    I18NBundle bundle;
    Skin skin;
    Music levelMusic;
    private boolean bossSpawned=false;

    /**
     * Used on each exit path. Unloading the bonus track from the asset manager makes loadSounds
     * load it again when a new screen is built.
     */
    final void releaseAudio() {
        assets.unload("sounds/music/calabaza.ogg");

        if (levelMusic.isPlaying())

            levelMusic.stop();

        if (bonusMusic.isPlaying()) {

            bonusMusic.stop();
        }
    }
    private Sound shotSound;
    private Music bonusMusic;
    private TextureRegion coffinRegion, coffinAltRegion;
    private Texture ninjaSheet;
    /**
     * bossSpawnTime counts render calls, so at 60 frames per second the boss can appear after
     * about 57.5 s. requiredKills is compared both with ZombieActor.groupIndex and with killCount.
     */
    private final int bossSpawnTime = 3450, requiredKills = 7;
    private final float enemySpeed = 6, enemyScale = 1.5f;
    /**
     * Player spawn point in world units, passed to Player in createPlayer.
     */
    private final float playerStartX = 0.7f, playerStartY = 1.7f;
    /**
     * levelId goes to the Hud, mapPath to the map loader, and nextLevelId with storyKey's bundle
     * text to the MenuScreen shown when the level is won.
     */
    private final String levelId = "25 2-2", mapPath = "gfx/tmx/level25/level25_2.tmx",
                         nextLevelId = "level26_1", storyKey = "historialevel26",
                         coffinName = "ataud";
    /**
     * coffinTimeLimit is 25 * 60 = 1500 render calls, about 25 s at 60 fps, counted from when
     * spawnCoffins resets elapsedFrames.
     */
    private final int levelNumber = 25, coffinTimeLimit = 25 * 60;
    boolean levelOver = false;
    /**
     * Incremented once per render and reset to 0 when the coffins appear, so it serves both as the
     * boss timer and as the coffin timer.
     */
    private int elapsedFrames = 0;
    /**
     * Counts coffins that reached dead and were removed in collectCoffin; reaching requiredKills
     * ends the level.
     */
    private int killCount = 0;
    private TextureRegion bossRegion;
    private TextureRegion[] playerRegions;
    /**
     * Stays null until the coffin phase starts, so spawnCoffins builds the coffins only once.
     */
    private Coffin currentCoffin = null;
    private MovingPlatform hud = null;
    private boolean finished = false;
    public Boss boss = null;
    private String pendingType = "";
    /**
     * createEnemy reads these when it builds a "cerebro" or "cacerola" enemy, so a spawn method
     * must set them before calling it.
     */
    private int cerebroPoints = 0, cacerolaPoints = 0;

    /**
     * The build order is required: createWorld needs the stage for the Hud and camera,
     * createPlayer needs the world, collision listener and Hud, and initLevel needs the map and
     * player.
     */
    public ZombieLevelScreen(ZombieGame game) {
        super(game);
        this.game = game;
        // Continuous rendering makes render run every frame, which elapsedFrames relies on as its
        // clock.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static and is compared with requiredKills, and a new screen is built after
        // each lost life, so it is zeroed here to keep the count from carrying over.
        ZombieActor.groupIndex = 0;
        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        initLevel();
        loadMapObjects();
    }

    private void spawnBoss() {
        // The boss comes at most once per screen, only after bossSpawnTime frames and only while
        // groupIndex has not reached requiredKills. For example, at frame 3451 with groupIndex 4
        // it spawns; with groupIndex 7 it does not.
        if (!bossSpawned && elapsedFrames > bossSpawnTime && ZombieActor.groupIndex != requiredKills) {
            if(!stage.getActors().contains(boss,true)) {
                // Spawn point at a tenth of ZombieGame.widthUnit across and 7.8 units up.
                Vector2 pos = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);

                boss = new Boss(ZombieLevelScreen.this.world, ZombieLevelScreen.this.collisions,
                        pos, bossRegion, assets, ZombieLevelScreen.this.player);
                stage.addActor(boss);
                bossSpawned = true;
                // The bonus track loops until advanceLevel or an exit path stops it.
                bonusMusic.play();
            }
        }
    }

    /**
     * Builds five cerebro regions (three wide strips and two single regions) with three frame
     * lengths, then spawns one enemy per matching map object.
     */
    private void spawnCerebros() {
        cerebroFrameLengths[0] = 6;
        cerebroFrameLengths[1] = 12;
        cerebroFrameLengths[2] = 8;
        TextureRegion cw1 = new TextureRegion(spriteSheet2, 0, 256, 1024, 171);
        TextureRegion cw2 = new TextureRegion(spriteSheet2, 0, 427, 1024, 85);
        TextureRegion cw3 = new TextureRegion(spriteSheet2, 0, 512, 1024, 128);
        TextureRegion cf1 = new TextureRegion(spriteSheet2, 512, 640, 150, 128);
        TextureRegion cf2 = new TextureRegion(spriteSheet2, 672, 640, 114, 128);
        cerebroFrames[0] = cw1;
        cerebroFrames[1] = cw2;
        cerebroFrames[2] = cw3;
        cerebroFrames[3] = cf1;
        cerebroFrames[4] = cf2;

        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecerebro1")) {
                // Map object coordinates are in pixels; a small pixel offset is added before
                // dividing by pixelsPerUnit to get world units.
                float x = ((Float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // Set before createEnemy because createEnemy reads this field for the enemy's
                // brain cooldown; the second cerebro gets 250.
                cerebroPoints = 150;
                createEnemy(world, player, collisions, spawnPosition, false, 0, 0, "izquierda", cerebroFrames, false, "cerebro", enemyScale, cerebroFrameLengths, false);
                // The spawn point recorded for this enemy's coffin sits 1.3 units above where the
                // enemy was created.
                spawnPosition.y += 1.3f;
                spawnPoints.add(spawnPosition);

            }
            if (object.getName().equals("zombiecerebro2")) {
                float x = ((Float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cerebroPoints = 250;
                // This cerebro gets its own x and a fixed 7.36 as its two position bounds.
                createEnemy(world, player, collisions, spawnPosition, true, x, 7.36f, "derecha", cerebroFrames, false, "cerebro", enemyScale, cerebroFrameLengths, false);
                spawnPoints.add(spawnPosition);

            }
        }
    }


    /**
     * Called every frame once groupIndex reaches requiredKills. The first call builds one coffin
     * per spawn point and restarts elapsedFrames for the coffin timer; every call then lets
     * collectCoffin process hits.
     */
    private void spawnCoffins() {
        if (currentCoffin == null) {
            elapsedFrames = 0;
            for (Vector2 pt : ZombieLevelScreen.this.spawnPoints) {
                currentCoffin = new Coffin(coffinName, world, pt,
                        coffinRegion, coffinAltRegion, assets);
                currentCoffin.setName("ataud");
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        collectCoffin();
    }

    /**
     * spawnChicos must run before spawnChicas because the chicas reuse the frame lengths it fills
     * in.
     */
    private void initLevel() {
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
    }


    /**
     * Builds static bodies for each named map layer; MapPhysics.initShapes must come before the
     * body calls and disposeShapes after them.
     */
    private void loadMapObjects() {
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag,ZombieGame.groundTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag,ZombieGame.rightWallTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag,ZombieGame.stopBubblesTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag,ZombieGame.leftColumnTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag,false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag,true);
        // The spikes layer is read as polylines, not rectangles.
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag,false);
        MapPhysics.disposeShapes();

    }

    /**
     * Two tornillo strips with lengths 6 and 12, and one enemy per matching map object in
     * "crearzombies".
     */
    private void spawnTornillos() {

        tornilloFrameLengths[0] = 6;
        tornilloFrameLengths[1] = 12;
        TextureRegion tw1 = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);
        TextureRegion tw2 = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);
        tornilloFrames[0] = tw1;
        tornilloFrames[1] = tw2;

        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombietornillos1")) {
                float x = ((Float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, player, collisions, spawnPosition, false, 0, 0, "izquierda", tornilloFrames, false, "tornillos", enemyScale, tornilloFrameLengths, false);
                spawnPoints.add(spawnPosition);

            }
            if (object.getName().equals("zombietornillos2")) {
                float x = ((Float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, player, collisions, spawnPosition, true, 0, 0, "derecha", tornilloFrames, false, "tornillos", enemyScale, tornilloFrameLengths, false);
                spawnPoints.add(spawnPosition);

            }
        }
    }


    /**
     * The destination flag is taken but not passed on; the Enemy constructor takes name last. The
     * name set here is the type string that releaseCaptives and convertEnemies compare to pick
     * matching regions.
     */
    private void createEnemy(World world, Player player, CollisionListener collisions, Vector2 position, boolean destination,
                             float posx, float posy, String side, TextureRegion[] enemyRegions, boolean flying,
                             String name, float scale, int[] frames, boolean ghost) {
        currentEnemy = new Enemy(assets, stage, world, player, collisions, position, posx, posy, side, enemyRegions, flying, scale, frames, ghost, name);
        currentEnemy.setName(name);
        // Only cerebro and cacerola enemies get a brain cooldown, taken from the points field
        // their spawn method set beforehand.
        if (name.equals("cerebro")) {
            currentEnemy.setBrainCooldown(cerebroPoints);
        }
        if (name.equals("cacerola")) {
            currentEnemy.setBrainCooldown(cacerolaPoints);
        }
        enemies.add(currentEnemy);
        stage.addActor(currentEnemy);
    }

    /**
     * Runs after drawing each frame. A hurt player is frozen and put into its dying state; only
     * once player.dead is set is a life taken, then the game goes to GameOverScreen at zero lives
     * or else a fresh copy of this level is built.
     */
    private void checkLevelEnd() {
        if (this.collisions.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // Resets the static lives count to the lives a game starts with before leaving.
                    Player.lives = ZombieGame.initialLives;

                    releaseAudio();
                    // The screen is disposed before switching, and render returns on the disposed
                    // flag right after this call.
                    dispose();
                    if (enemies.size() > 0)
                        enemies.clear();

                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (bonusMusic.isPlaying()) bonusMusic.stop();
                    releaseAudio();
                    dispose();
                    if (enemies.size() > 0)
                        enemies.clear();
                    game.setScreen(new ZombieLevelScreen(game));
                }
            }
        }
    }

    private void loadTextures() {
        // Obtener la referencia a la hoja de sprites
        spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);

        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        // Linear filtering smooths the sheets when the stretched viewport scales them.
        spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);

        // Definir las regiones de textura de los zombis liberados
        chicaRegion = new TextureRegion(spriteSheet, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(spriteSheet, 0, 533, 256, 128);
        chicoRegion = new TextureRegion(spriteSheet, 0, 405, 128, 128);
        chicoWideRegion = new TextureRegion(spriteSheet, 0, 405, 256, 128);
        tornilloRegion = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
        tornilloWideRegion = new TextureRegion(spriteSheet2, 0, 640, 256, 128);
        cerebroRegion = new TextureRegion(spriteSheet2, 256, 640, 128, 128);
        cerebroWideRegion = new TextureRegion(spriteSheet2, 256, 640, 256, 128);
        chicoAltRegion = new TextureRegion(spriteSheet, 0, 661, 128, 128);
        chicaAltRegion = new TextureRegion(spriteSheet, 128, 661, 128, 128);
        tornilloAltRegion = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
        cerebroAltRegion = new TextureRegion(spriteSheet2, 128, 768, 128, 128);

    }

    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));


        // The stage works in an 800x928 virtual area that StretchViewport stretches to fill the
        // window.
        stage = new BackKeyStage(this, new StretchViewport(800, 928));


    }

    /**
     * Two chica strips reusing chicoFrameLengths; each chica patrols a 1.28-unit span, to the
     * right of its spawn for the first and to the left for the second.
     */
    private void spawnChicas() {
        TextureRegion cw1 = new TextureRegion(spriteSheet, 0, 206, 1024, 71);
        TextureRegion cw2 = new TextureRegion(spriteSheet, 0, 277, 1024, 128);

        chicaFrames[0] = cw1;
        chicaFrames[1] = cw2;

        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                float x = ((Float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, player, collisions, spawnPosition, true, x, x + 1.28f, "derecha", chicaFrames, false, "chica", enemyScale, chicoFrameLengths, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechica2")) {
                float x = ((Float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, player, collisions, spawnPosition, false, x - 1.28f, x, "izquierda", chicaFrames, false, "chica", enemyScale, chicoFrameLengths, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Box2D is stepped at a fixed 1/60 s with 6 velocity and 2 position iterations. Frame time is
     * capped at 0.25 s and steps run until less than one step remains, so only that leftover time
     * carries to the next frame. For example, a 0.02 s frame steps once and keeps about 0.0033 s.
     */
    private void stepPhysics() {
        float frameTime = Gdx.graphics.getDeltaTime();
        stepAccumulator += Math.min(frameTime, 0.25f);

        while (stepAccumulator >= 1 / 60f) {
            stepAccumulator -= 1 / 60f;
            world.step(1 / 60f, 6, 2);
        }
    }

    /**
     * Cuts the player's animation rows and also the boss and coffin regions from the ninja sheet,
     * so it must run before spawnBoss or spawnCoffins use them.
     */
    private void createPlayer() {
        player = null;
        TextureRegion row0Region = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion row1Region = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion row2Region = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion row3Region = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion row9Region = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion row4Region = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinAltRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        playerRegions = new TextureRegion[7];
        playerRegions[0] = row3Region;
        playerRegions[1] = row0Region;
        playerRegions[2] = row1Region;
        playerRegions[3] = row2Region;
        playerRegions[4] = row4Region;
        // Index 5 is not assigned, so that entry of playerRegions stays null.
        playerRegions[6] = row9Region;

        Vector2 position = new Vector2(playerStartX, playerStartY);
        player = new Player(world, collisions, stage, playerRegions, position, true, controls, false, assets);
        stage.addActor(player);


    }

    /**
     * Builds the Hud before the world because createStage already made the stage it needs; the
     * collision listener made here is the one handleInput and checkLevelEnd query.
     */
    private void createWorld() {

        controls = new Hud(stage, assets, levelId, Hud.loadScore(), ninjaSheet);

        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        mapMatrix = new Matrix4(stage.getCamera().combined);

        // Scaling by pixelsPerUnit turns the camera's world-unit matrix into one in map pixels.
        mapMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        // Configurar la gravedad y el mundo físico
        world = new World(new Vector2(0, -10), true);
        collisions = new CollisionListener();
        world.setContactListener(collisions);

    }


    /**
     * Chicos use frame lengths 15 and 10. The casts force float division: 8 / (float) 5 is 1.6
     * where integer 8 / 5 would be 1, so the first chico patrols from x - 0.04 to x + 1.6.
     */
    private void spawnChicos() {
        chicoFrameLengths[0] = 15;
        chicoFrameLengths[1] = 10;
        TextureRegion cw1 = new TextureRegion(spriteSheet, 0, 0, 1024, 82);
        TextureRegion cw2 = new TextureRegion(spriteSheet, 0, 82, 1024, 124);
        chicoFrames[0] = cw1;
        chicoFrames[1] = cw2;

        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechico1")) {
                float x = ((Float) object.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, player, collisions, spawnPosition, true, x - 1 / 25f, x + 8 / (float) 5, "derecha", chicoFrames, false, "chico", enemyScale, chicoFrameLengths, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico2")) {
                float x = ((Float) object.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                // The second chico's y offset is 16 pixels, larger than the 5 used for the first.
                float y = ((Float) object.getProperties().get("y") + 16) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                createEnemy(world, player, collisions, spawnPosition, false, x - 8 / (float) 5, x, "izquierda", chicoFrames, false, "chico", enemyScale, chicoFrameLengths, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    // Devuelve arriba lo que cae fuera del mapa y pasa al jugador de un borde lateral al otro
    private void keepBodiesInBounds() {
        Vector2 position = Vector2.Zero;

        // A player below y = 1.4 reappears at y = 8.5 falling at 0.6 units/s, keeping its
        // horizontal speed.
        if (player.getBodyY() < 1.4f) {
            Vector2 ppos = player.getBody().getPosition();
            ppos.y = 8.5f;
            player.getBody().setTransform(ppos.x, ppos.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // The sides wrap: x below 0 jumps to 8 and x above 8 jumps to 0, keeping y.
        if (player.getBodyX() < 0f) {
            Vector2 ppos = player.getBody().getPosition();
            ppos.x = 8f;
            player.getBody().setTransform(ppos.x, ppos.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > 8f) {
            Vector2 ppos = player.getBody().getPosition();
            ppos.x = (0f);
            player.getBody().setTransform(ppos.x, ppos.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }


        // Only the first fallen enemy found is moved each frame because of the break; any other
        // fallen enemy is handled on later frames.
        for (Enemy enemy : enemies) {
            Vector2 position2 = enemy.getBody().getPosition();
            if (position2.y < 1.4f) {
                position2.y = 8.5f;
                enemy.getBody().setTransform(position2.x, position2.y, 0f);
                enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }

    }

    /**
     * Each asset is loaded only if the manager lacks it, and finishLoading blocks until it is
     * ready, so the get calls below have their assets.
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

        bonusMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        bonusMusic.setLooping(true);

    }


    /**
     * Projectiles that fail checkBounds lose their body at once, while the actor is removed by an
     * action on the next stage.act, which keeps the stage's actor array unchanged during this
     * loop.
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
     * Each hit coffin is launched and marked caught on every call; the first one found dead is
     * destroyed, queued for removal from the stage and counted. Removing it from the list after
     * the loop avoids changing the list while it is being iterated.
     */
    public void collectCoffin() {

        Coffin collected = null;
        for (Coffin coffin : coffins) {

            if (coffin.hit == false)
                continue;

            coffin.launch();
            coffin.caught = true;
            if (coffin.dead) {
                coffin.destroy();
                collected = coffin;
                coffin.addAction(Actions.removeActor());

                killCount++;
                break;
            }

        }
        if (collected != null) {
            coffins.remove(collected);
        }

    }


    /**
     * Turns at most one revived captive per frame back into a free-moving Enemy at the captive's
     * body position. A captive that advanceLevel marked finished is skipped for this frame and its
     * flag cleared.
     */
    public void convertEnemies() {
        ZombieActor remove = null;
        for (ZombieActor e : freedEnemies) {
            if (!e.revived || e.finished) {
                e.finished=false;
                continue;
            }
            Vector2 position = e.getBody().getPosition();
            e.removeBody();
            e.remove();

            if (e.getName().compareTo("chica") == 0) {
                pendingType = "chica";
                currentEnemy = new Enemy(assets, stage, world, player, collisions, position, 0, 0, "movimientolibre",
                        chicaFrames, true,0, chicoFrameLengths, true, pendingType);
                currentEnemy.setName("chica");

            } else if (e.getName().compareTo("chico") == 0) {
                pendingType = "chico";
                currentEnemy = new Enemy(assets, stage, world, player, collisions, position, 0, 0, "movimientolibre",
                        chicoFrames, true,1, chicoFrameLengths, false, pendingType);
                currentEnemy.setName("chico");
            } else if (e.getName().compareTo("tornillos") == 0) {
                pendingType = "tornillos";
                currentEnemy = new Enemy(assets, stage, world, player, collisions, position, 0, 0, "movimientolibre",
                        tornilloFrames, true,1, tornilloFrameLengths, false, pendingType);
                currentEnemy.setName("tornillos");
            } else if (e.getName().compareTo("cerebro") == 0) {
                pendingType = "cerebro";
                currentEnemy = new Enemy(assets, stage, world, player, collisions, position, 0, 0, "movimientolibre",
                        cerebroFrames, true,1, cerebroFrameLengths, false, pendingType);
                currentEnemy.setName("cerebro");
                // A roll of 2 gives 200 points, 3 gives 250, and any other value keeps 150.
                int roll = currentEnemy.randomInt(1, 3);
                int points = 150;
                if (roll == 2) {
                    points = 200;
                } else if (roll == 3) {
                    points = 250;
                }
                currentEnemy.setBrainCooldown(points);
            }

            enemies.add(currentEnemy);

            stage.addActor(currentEnemy);
            remove=e;
            break;
        }
        if (remove!=null) {
            freedEnemies.remove(remove);
        }
    }

    /**
     * Input is ignored while the collision listener reports the player hurt.
     */
    public void handleInput() {
        if (!this.collisions.getPlayerHurt()) {
            if (controls.isRightHeld()) {
                player.moveRight();
            }

            if (controls.isLeftHeld()) {
                player.moveLeft();
            }

            if (controls.isJumpPressed()) {
                player.jump();
            }

            // The press is cleared only when a shot is actually fired, so each press fires once
            // and a press made while already shooting stays pending.
            if (controls.isJumpAltPressed()) {
                if (!player.shooting) {
                    controls.clearJumpAltPressed();
                    player.shoot();
                    shotSound.play();
                }
            }
        }
    }

    /**
     * Actor bodies are destroyed before world.dispose because they belong to that world. Called by
     * checkLevelEnd and advanceLevel before they switch screens.
     */
    @Override
    public void dispose() {
        super.dispose();
        controls.dispose();
        mapLoader=null;
        if (this.tiledMap!=null) {

            tiledMap.dispose();
        }
        if (this.mapRenderer!=null) {
            mapRenderer.dispose();
        }
        if (player!=null) {
            player.destroyBody();
        }
        if (this.boss!=null) this.boss.removeBody();

        if (this.hud!=null) this.hud.removeBody();

        for (Enemy e:this.enemies) {
            e.destroyBody();
        }
        for (Coffin c:this.coffins) {
            c.destroy();
        }
        if (effects!=null) {
            effects.clear();
        }
        // Each actor is queued for removal; stage.dispose below then clears the stage.
        for (Actor actor: stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        world.dispose();
        if (debugRenderer!=null) debugRenderer.dispose();
        if (skin!=null) skin.dispose();
        // Only on Android is the Hud score passed to ZombieGame.services as coins.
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
     * Input runs before the physics step so movement applies this frame, and stage.act runs after
     * it so actors read the new body positions. The map is drawn before the stage so actors appear
     * over the tiles.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        elapsedFrames++;
        handleInput();
        stepPhysics();


        stage.act();

        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();

        stage.draw();

        checkLevelEnd();
        // checkLevelEnd may have disposed this screen and switched to another, so nothing below
        // may touch the disposed world or stage.
        if (disposed) return;
        keepBodiesInBounds();

        // While the player is dying, captives, conversions, the level end and the boss are all on
        // hold.
        if (!player.isDying())
        {
            releaseCaptives();
            advanceLevel();
            // advanceLevel may also have disposed this screen on a win.
            if (disposed) return;
            convertEnemies();
            spawnBoss();
        }
        removeFinishedActors();

    }

    @Override
    public void resize(int width, int height) {
        // Passes the new window size to the viewport.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * First handles captives marked pendingRemoval: each is destroyed and marked finished, and the
     * first one also hit by pang is removed from the stage and list. Then, once groupIndex equals
     * requiredKills, it removes the boss, runs the coffin phase and ends the level.
     */
    public void advanceLevel() {

        ZombieActor who = null;
        for (ZombieActor zombieActor : freedEnemies) {
            if (zombieActor.pendingRemoval) {
                zombieActor.destroy();
                zombieActor.finished=true;
                if (zombieActor.hitByPang) {
                    zombieActor.removeBody();
                    zombieActor.addAction(Actions.removeActor());
                    who = zombieActor;
                    break;
                }
            }
        }
        if (who != null) {
            freedEnemies.remove(who);
        }
        if (ZombieActor.groupIndex == requiredKills) {

            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss=null;
                if(bonusMusic.isPlaying())
                    bonusMusic.stop(); // Detener música si es necesario
            }

            spawnCoffins();
            // The level is won when more than coffinTimeLimit frames have passed since the coffins
            // appeared or killCount reaches requiredKills.
            if ((elapsedFrames > coffinTimeLimit || killCount == requiredKills) && !levelOver) {
                if(bonusMusic.isPlaying())
                    bonusMusic.stop(); // Detener música si es necesario
                if(levelMusic.isPlaying())
                    levelMusic.stop();
                dispose();

                if (enemies.size() > 0)
                    enemies.clear();

                // Stored progress only ever rises to this level's number; both branches then show
                // the same MenuScreen with the story text and the next level id.
                if(ZombieGame.services.getScore()<=levelNumber) {
                    ZombieGame.services.setScore(levelNumber);
                    game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelId));
                } else{
                    game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelId));
                }
            }

        }

    }

    @Override
    public void show() {
        super.show();
        // The stage receives input, and catching the back key keeps the system back button from
        // leaving the app.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Replaces at most one disabled enemy per frame with a captive ZombieActor of the same type at
     * its body position. When one is replaced, every remaining enemy's disabled flag is cleared.
     */
    public void releaseCaptives() {
        Enemy remove= null;
        for (Enemy enemy : enemies) {
            if (!enemy.disabled)
                continue;
            Vector2 position = enemy.getBody().getPosition();

            enemy.destroyBody();

            enemy.addAction(Actions.removeActor());

            if (enemy.getName().compareTo("chica") == 0) {
                freedEnemy = new ZombieActor(world, collisions, position, chicaRegion, chicaWideRegion, chicaAltRegion, assets, 6, 1.5f);
                freedEnemy.setName("chica");
            } else if (enemy.getName().compareTo("chico") == 0) {
                freedEnemy = new ZombieActor(world, collisions, position, chicoRegion, chicoWideRegion, chicoAltRegion, assets, 6, 1.5f);
                freedEnemy.setName("chico");
            } else if (enemy.getName().compareTo("tornillos") == 0) {
                freedEnemy = new ZombieActor(world, collisions, position, tornilloRegion, tornilloWideRegion, tornilloAltRegion, assets, 6, 1.5f);
                freedEnemy.setName("tornillos");
            } else if (enemy.getName().compareTo("cerebro") == 0) {
                freedEnemy = new ZombieActor(world, collisions, position, cerebroRegion, cerebroWideRegion, cerebroAltRegion, assets, 6, 1.5f);
                freedEnemy.setName("cerebro");
            }

            freedEnemies.add(freedEnemy);

            stage.addActor(freedEnemy);
            remove = enemy;
            break;
        }
        if (remove != null) {
            enemies.remove(remove);
            for (Enemy enemy : enemies) {
                enemy.disabled=false;
            }
        }

    }
}
