/*
 * Builds one level and runs it frame by frame. The constructor's setup order matters: the stage
 * comes before the Hud and camera, and the world and listener come before the player. Textures
 * load before the player, and the player's setup creates the sprites that the platform, boss and
 * coffins use later. Each render advances a frame counter, steps physics and draws, then runs the
 * level rules. A disabled Enemy becomes ZombieActor debris, and revived debris becomes a
 * free-moving Enemy again, with the zombies, debris and coffins lists as shared state. The static
 * ZombieActor.groupIndex, which this class only resets and reads, decides when coffins appear and
 * the level can end.
 */
package com.elratec.halloweenzombie.levels6;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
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
 * Level 22, first part. The player fights zombies on a screen that wraps at its edges. Once
 * ZombieActor.groupIndex reaches maxKills, coffins appear and the game moves on to nextLevel
 * through a LoadingScreen.
 */
public class Level22Screen extends BaseScreen {

    /**
     * Field initializers run after the super constructor returns, so super.game is already set
     * when the shared AssetManager is fetched here.
     */
    private final AssetManager assets = super.game.getAssets();

    //STAGE
    public Stage stage;
    Skin uiSkin;
    I18NBundle textBundle;
    /**
     * Holds the on-screen controls; handleInput polls it each frame and the Player receives it at
     * creation.
     */
    private Hud controller;

    //GRAPHICS
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    /**
     * Combined stage camera matrix scaled by pixelsPerUnit so that world units map to pixels.
     */
    private Matrix4 cameraMatrix;

    //PLAYER
    public Player player;
    private TextureRegion[] playerFrames;

    //TRIGGERS && OBJECTS
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * ZombieActors released from disabled enemies by ejectZombie; releaseDebris and updateDebris
     * take them out again, at most one each per frame.
     */
    private LinkedList<ZombieActor> debris = new LinkedList<ZombieActor>();
    /**
     * One entry per zombie placed from the map, in the order chicos, chicas, cerebros;
     * spawnCoffins later puts one coffin at each.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();

    /**
     * Most recently created Enemy; both spawnZombie and releaseDebris overwrite it before adding
     * it to zombies.
     */
    private Enemy currentZombie;
    /**
     * Set by the first coffin placed, so spawnCoffins places coffins only once.
     */
    private Coffin activeCoffin;
    private ZombieActor releasedActor;

    public Boss pumpkin = null;
    private boolean pumpkinSpawned = false;

    private MovingPlatform platform;
    private Vector2 platformPosition;

    private com.elratec.halloweenzombie.actor.Hud bonusItem;


    //PHYSICS
    private float accumulator = 0;
    private World world;
    private Box2DDebugRenderer debugRenderer;
    private CollisionListener contactListener;

    //GFX
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];

    //STATS
    private int[] chicoStats = new int[2];
    private int[] tornilloStats = new int[2];
    private int[] cerebroStats = new int[3];

    //AUDIO
    Music levelMusic;
    private Music calabazaMusic;
    private Sound shotSound;

    boolean levelEnding = false;
    private boolean finished = false;

    //CONSTANTS
    private final int bossSpawnScore = 3450;
    /**
     * Compared both with ZombieActor.groupIndex, to start the coffin phase, and with
     * releasedCounter, to end the level early.
     */
    private final int maxKills = 6;
    /**
     * Frame budget for the coffin phase, counted from the frame the coffins are placed, since
     * spawnCoffins resets tickCount then; 1500 frames is about 25 s at 60 fps.
     */
    private final int coffinTimeLimit = 1500;
    private final float spawnRate = 6;
    private final float debrisSpeed = 1.5f;
    /**
     * Player spawn in world units, not map pixels.
     */
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    /**
     * Label handed to the Hud.
     */
    private final String levelName = "22 1-2";
    private final String mapPath = "gfx/tmx/level22/level22_1.tmx";
    /**
     * Name handed to LoadingScreen when the level is finished.
     */
    private final String nextLevel = "level22_2";
    private final String coffinName = "ataud";

    /**
     * Incremented once per render call. It is reset only when the coffins are first placed.
     */
    private int tickCount = 0;
    /**
     * Number of coffins that have died and been removed by updateCoffins.
     */
    private int releasedCounter = 0;

    private TextureRegion chicaSprite, chicaRunSprite, chicoBodySprite, chicoWideSprite,
            chicoRunSprite, chicaWalkSprite, cerebroSprite, cerebroBodySprite, cerebroWideSprite,
            cerebroWideRunSprite, cerebroRunSprite, tornilloSprite, platformSprite,
            bonusSprite, coffinSprite, coffinLidSprite;

    private Texture zombieSheet, zombieSheet2, ninjaSheet, platformSheet;

    private Vector2 spawnPosition;

    private String lastSpawnType = "";

    /**
     * Set just before each spawnZombie call; spawnZombie reads it to set the cooldown of a
     * "cerebro" or "cacerola" enemy.
     */
    private int cerebroLife = 0, cacerolaLife = 0;

    ZombieGame game;

    /**
     * The setup calls must keep this order: createStage before createWorld, createWorld before
     * createPlayer, createPlayer before spawnPlatform, and the map loaded in createWorld before
     * the zombies are spawned.
     */
    public Level22Screen(ZombieGame game) {
        super(game);
        this.game = game;

        // Continuous rendering makes render run every frame, and both the physics stepping and the
        // tickCount timers depend on that.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        // The counter is static and outlives a screen, so it is zeroed here; a retry, which builds
        // a new Level22Screen, starts its count over.
        ZombieActor.groupIndex = 0;
        loadAudio();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        spawnPlatform();
        spawnAllZombies();
        loadMapLayers();

    }

    /**
     * Called every frame. The boss appears once, after bossSpawnScore frames, and only if the
     * coffin phase has not begun; the identity check on stage actors keeps it from being added
     * twice.
     */
    private void spawnPumpkin() {
        if (!pumpkinSpawned && tickCount > bossSpawnScore && ZombieActor.groupIndex != maxKills) {
            if (!stage.getActors().contains(pumpkin, true)) {
                Vector2 calabazaPos = new Vector2((ZombieGame.widthUnit / 10.0f), 7.8f);
                pumpkin = new Boss(world, contactListener, calabazaPos, bonusSprite, assets, player);
                stage.addActor(pumpkin);
                pumpkinSpawned = true;
                // Boss music loops, since loadAudio set looping, until stopAudio or the coffin
                // phase stops it.
                calabazaMusic.play();
            }
        }
    }

    //STOP LEVEL AUDIO
    final void stopAudio() {
        assets.unload("sounds/music/calabaza.ogg");

        if (levelMusic.isPlaying())
            levelMusic.stop();

        if (calabazaMusic.isPlaying())
            calabazaMusic.stop();
    }

    /**
     * Each cerebro uses three stat values and five frame regions. The spawn point comes from the
     * object's map pixels plus a small offset, divided by pixelsPerUnit. For example, with
     * pixelsPerUnit 100 and x 200, 214 / 100 gives 2.14.
     */
    private void spawnCerebros() {
        cerebroStats[0] = 6;
        cerebroStats[1] = 12;
        cerebroStats[2] = 8;

        TextureRegion cerebroHeadSprite = new TextureRegion(zombieSheet2, 0, 256, 1024, 171);
        TextureRegion cerebroHeadMaskSprite = new TextureRegion(zombieSheet2, 0, 427, 1024, 85);
        TextureRegion cerebroFeetSprite = new TextureRegion(zombieSheet2, 0, 512, 1024, 128);
        TextureRegion sillaSprite = new TextureRegion(zombieSheet2, 512, 640, 150, 128);
        TextureRegion rejaSprite = new TextureRegion(zombieSheet2, 672, 640, 114, 128);

        cerebroFrames[0] = cerebroHeadSprite;
        cerebroFrames[1] = cerebroHeadMaskSprite;
        cerebroFrames[2] = cerebroFeetSprite;
        cerebroFrames[3] = sillaSprite;
        cerebroFrames[4] = rejaSprite;

        for (MapObject mapObject : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (mapObject.getName().equals("zombiecerebro1")) {

                float xPos = ((float) mapObject.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float yPos = ((float) mapObject.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(xPos, yPos);
                cerebroLife = 150;
                // The first cerebro patrols between 0.6 and its own spawn x, facing "izquierda".
                spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, xPos, "izquierda", cerebroFrames, false, "cerebro", 1.5f, cerebroStats, false);
                spawnPoints.add(spawnPosition);
            }

            if (mapObject.getName().equals("zombiecerebro2")) {

                float xPos = ((float) mapObject.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float yPos = ((float) mapObject.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(xPos, yPos);
                cerebroLife = 200;
                // The second cerebro patrols from its spawn x to 7.36, facing "derecha";
                // cerebroLife was set to 200 just above, so this one gets the longer cooldown.
                spawnZombie(world, player, contactListener, spawnPosition, true, xPos, 7.36f, "derecha", cerebroFrames, false, "cerebro", 1.5f, cerebroStats, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Needs platformSprite, which createPlayer creates, so it must run after createPlayer.
     */
    private void spawnPlatform() {
        platformPosition = new Vector2(4, 2.32f);
        platform = new MovingPlatform(world, platformPosition, 7.1f, 2.32f, 1.6f, 0.32f, "arriba", platformSprite, contactListener, 1.0f, false);
        stage.addActor(platform);
    }

    /**
     * Called every frame once the kill target is reached. The null check on activeCoffin means
     * coffins are placed only on the first call, one per spawn point, and tickCount is zeroed so
     * coffinTimeLimit counts from that moment. With no spawn points, activeCoffin stays null and
     * the reset repeats each call. updateCoffins runs on every call.
     */
    private void spawnCoffins() {
        if (activeCoffin == null) {
            tickCount = 0;
            for (Vector2 cofrePos : spawnPoints) {
                activeCoffin = new Coffin(coffinName, world, cofrePos, coffinSprite, coffinLidSprite, assets);
                activeCoffin.setName(coffinName);
                coffins.add(activeCoffin);
                stage.addActor(activeCoffin);
            }
        }
        updateCoffins();
    }

    /**
     * Each spawner scans the "crearzombies" layer separately, and this order fixes the order of
     * spawnPoints.
     */
    private void spawnAllZombies() {
        spawnChicos();
        spawnChicas();
        spawnCerebros();
    }

    //LOAD MAP LAYERS
    private void loadMapLayers() {
        // Shared shapes are set up before the body builders and released after them, so every
        // createRectangleBodies and createPolylineBodies call must stay between these two lines.
        MapPhysics.initShapes();

        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        // The last flag is true only for the moving-platform stops and for stopsTag.
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.movingPlatformStopsTag, ZombieGame.movingPlatformStopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        // Spikes get bodies from both the rectangle and the polyline objects of their layer.
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);

        MapPhysics.disposeShapes();
    }

    //ZOMBIE SPAWN PROCEDURE
    private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 spawn, boolean side, float minTx, float maxTx, String type, TextureRegion[] frames, boolean isDebris, String name, float bodySize, int[] stats, boolean isFlying) {

        currentZombie = new Enemy(assets, stage, world, player, contactListener, spawn, minTx, maxTx, type, frames, isDebris, bodySize, stats, isFlying, name);
        currentZombie.setName(name);

        // The cooldown comes from whatever cerebroLife or cacerolaLife holds at call time, so
        // callers set it first.
        if (name.equals("cerebro"))
            currentZombie.setBrainCooldown(cerebroLife);

        if (name.equals("cacerola"))
            currentZombie.setBrainCooldown(cacerolaLife);

        zombies.add(currentZombie);
        stage.addActor(currentZombie);
    }

    //PLAYER DEATH PROCEDURE
    private void checkLevelEnd() {

        // While hurt, the player is held stunned and dead every frame until dead is reported.
        // Only then is a life taken.
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);

            // A life is taken only once player.dead turns true. While it is false, the player
            // simply stays paused and dying each frame.
            if (player.dead) {
                player.loseLife();
                // No lives left leads to game over. Lives are reset for the next game before
                // leaving.
                if (player.getLives() == 0) {
                    // The player lives count is restored to the game default before leaving
                    // the level.
                    Player.lives = ZombieGame.initialLives;

                    //STOP AUDIO
                    stopAudio();

                    // dispose sets finished, which makes the rest of this render call return
                    // before it touches the freed world and stage.
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    super.game.setScreen(new GameOverScreen(super.game));
                    return;
                }

                if (calabazaMusic.isPlaying())
                    calabazaMusic.stop();

                stopAudio();
                dispose();
                if (zombies.size() > 0) {
                    zombies.clear();
                }
                // Losing a life with some left rebuilds this level from scratch: a new screen
                // resets groupIndex, the zombies and the map.
                super.game.setScreen(new Level22Screen(super.game));
            }
        }
    }

    //LOAD TEXTURES
    private void loadTextures() {
        zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        zombieSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        platformSheet = assets.get("gfx/plataformas/spritesheet.png", Texture.class);

        // Linear filtering smooths the sprites when the stretch viewport scales them.
        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        zombieSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        platformSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        textBundle = assets.get("location/bundle", I18NBundle.class);

        // Regions are given as x, y, width, height in sheet pixels. The 256-wide regions hold two
        // 128-pixel frames side by side.
        chicaSprite = new TextureRegion(zombieSheet, 0, 533, 128, 128);
        chicaRunSprite = new TextureRegion(zombieSheet, 0, 533, 256, 128);
        chicoBodySprite = new TextureRegion(zombieSheet, 0, 405, 128, 128);
        chicoWideSprite = new TextureRegion(zombieSheet, 0, 405, 256, 128);
        cerebroSprite = new TextureRegion(zombieSheet2, 0, 640, 128, 128);
        cerebroWideSprite = new TextureRegion(zombieSheet2, 0, 640, 256, 128);
        cerebroBodySprite = new TextureRegion(zombieSheet2, 256, 640, 128, 128);
        cerebroWideRunSprite = new TextureRegion(zombieSheet2, 256, 640, 256, 128);
        chicoRunSprite = new TextureRegion(zombieSheet, 0, 661, 128, 128);
        chicaWalkSprite = new TextureRegion(zombieSheet, 128, 661, 128, 128);
        tornilloSprite = new TextureRegion(zombieSheet2, 0, 768, 128, 128);
        cerebroRunSprite = new TextureRegion(zombieSheet2, 128, 768, 128, 128);
    }

    //CREATE STAGE
    private void createStage() {
        // The skin is owned by this screen and released in dispose.
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // Virtual 800x928 area stretched to any window size. The stage must exist before
        // createWorld, which uses its camera and gives it to the Hud.
        stage = new BackKeyStageAlt(this, new StretchViewport(800, 928));
    }

    //SPAWN CHICA ZOMBIES
    private void spawnChicas() {
        // Chicas use two frame strips and share chicoStats with the chicos, so spawnChicas must
        // run after spawnChicos fills those stats.
        TextureRegion chicaTopFrame = new TextureRegion(zombieSheet, 0, 206, 1024, 71);
        TextureRegion chicaBottomFrame = new TextureRegion(zombieSheet, 0, 277, 1024, 128);

        chicaFrames[0] = chicaTopFrame;
        chicaFrames[1] = chicaBottomFrame;

        for (MapObject mapObject : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (mapObject.getName().equals("zombiechica1")) {

                float xPos = ((float) mapObject.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float yPos = ((float) mapObject.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(xPos, yPos);
                // Same patrol rule as the other types: the first object walks left from its spawn
                // x down to 0.6, and the second walks right from its spawn x up to 7.36.
                spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, xPos, "izquierda", chicaFrames, false, "chica", 1.5f, chicoStats, false);
                spawnPoints.add(spawnPosition);
            }

            if (mapObject.getName().equals("zombiechica2")) {

                float xPos = ((float) mapObject.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float yPos = ((float) mapObject.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(xPos, yPos);
                spawnZombie(world, player, contactListener, spawnPosition, true, xPos, 7.36f, "derecha", chicaFrames, false, "chica", 1.5f, chicoStats, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    //STEP PHYSICS (FIXED STEPS UNTIL THE ACCUMULATED TIME IS USED UP)
    private void stepPhysics() {
        float STEP_TIME = 1f / 60f;
        float VELOCITY_ITER = 6;
        float POSITION_ITER = 2;

        // Capping the frame time stops a long stall from running a burst of steps: after a 1 s
        // pause only 0.25 s, that is 15 steps, is simulated.
        float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        accumulator += frameTime;

        // Steps are taken until less than one step is left. At 30 fps each frame adds about
        // 0.033 s and two steps of 0.0167 s run, so world time keeps up with real time.
        while (accumulator >= STEP_TIME) {
            accumulator -= STEP_TIME;
            // Any remainder smaller than one step stays in accumulator and is used in the next
            // frame.
            world.step(STEP_TIME, (int) VELOCITY_ITER, (int) POSITION_ITER);
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // This counter drives the boss timer and the coffin time limit.
        tickCount++;

        handleInput();
        stepPhysics();
        stage.act();

        // Map and actors are drawn with the same stage camera, the map first so that actors appear
        // over it.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();

        // checkLevelEnd may dispose this screen and switch away; finished tells the rest of the
        // frame to stop.
        checkLevelEnd();
        if (finished)
            return;

        clampPlayer();
        // While the player dies, ejection, debris, boss spawning and projectile cleanup all pause.
        if (!player.isDying()) {
            ejectZombie();
            updateDebris();
            // updateDebris may end the level and dispose the world, so this second check must come
            // before any further world access.
            if (finished)
                return;
            releaseDebris();
            spawnPumpkin();

            removeDeadActors();
        }
    }

    //CREATE PLAYER
    private void createPlayer() {
        player = null;

        TextureRegion tBar768 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion tBar512 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion tBar512Sm = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion tBar256Sm = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion tBar512Bg = new TextureRegion(ninjaSheet, 0, 576, 512, 64);

        TextureRegion calabazaImg = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        bonusSprite = new TextureRegion(ninjaSheet, 64, 256, 192, 64);

        coffinSprite = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinLidSprite = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        platformSprite = new TextureRegion(platformSheet, 0, 32, 160, 32);

        // Seven slots, but slot 5 is never assigned and stays null.
        playerFrames = new TextureRegion[7];

        playerFrames[0] = tBar256Sm;
        playerFrames[1] = tBar768;
        playerFrames[2] = tBar512;
        playerFrames[3] = tBar512Sm;
        playerFrames[4] = calabazaImg;
        playerFrames[6] = tBar512Bg;

        Vector2 spawn = new Vector2(playerStartX, playerStartY);

        // Needs the world, contactListener and controller from createWorld, and the stage from
        // createStage.
        player = new Player(world, contactListener, stage, playerFrames, spawn, true, controller, false, assets);
        stage.addActor(player);
    }

    //CREATE WORLD
    private void createWorld() {
        // The Hud starts from the saved score, so points carry over between levels.
        controller = new Hud(stage, assets, levelName, Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        // The map loads here, before the zombie spawners read its "crearzombies" layer and
        // loadMapLayers builds bodies from it.
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        cameraMatrix = new Matrix4(stage.getCamera().combined);
        cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);
        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        // Gravity pulls down at 10 units/s² and bodies are allowed to sleep.
        world = new World(new Vector2(0, -10), true);
        // One listener for every body in the world. checkLevelEnd and handleInput read the
        // player-hurt state from it.
        contactListener = new CollisionListener();
        world.setContactListener(contactListener);
    }

    //SPAWN CHICO ZOMBIES
    private void spawnChicos() {
        chicoStats[0] = 15;
        chicoStats[1] = 10;
        TextureRegion chicoHeadSprite = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion chicoFeetSprite = new TextureRegion(zombieSheet, 0, 82, 1024, 124);

        chicoFrames[0] = chicoHeadSprite;
        chicoFrames[1] = chicoFeetSprite;

        for (MapObject mapObject : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (mapObject.getName().equals("zombiechico1")) {

                float xPos = ((float) mapObject.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float yPos = ((float) mapObject.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(xPos, yPos);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, xPos, "izquierda", chicoFrames, false, "chico", 1.5f, chicoStats, false);

                // After creation the stored spawn point's x becomes 3.0, so the coffin later
                // placed from spawnPoints sits at x 3.0 instead of the map position.
                spawnPosition.x = 3.0f;

                spawnPoints.add(spawnPosition);
            }

            if (mapObject.getName().equals("zombiechico2")) {

                float xPos = ((float) mapObject.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                // This object's y offset is 16 pixels, where the other spawners use 1 to 6.
                float yPos = ((float) mapObject.getProperties().get("y") + 16) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(xPos, yPos);
                spawnZombie(world, player, contactListener, spawnPosition, true, xPos, 7.36f, "derecha", chicoFrames, false, "chico", 1.5f, chicoStats, false);

                // The second chico's coffin position becomes x 5.0 in the same way.
                spawnPosition.x = 5.0f;

                spawnPoints.add(spawnPosition);
            }
        }
    }

    //WRAP PLAYER AND ZOMBIES AROUND THE LEVEL BOUNDS
    private void clampPlayer() {
        Vector2 velocity = Vector2.Zero;

        if (player.getBodyY() < 1.4f) {
            velocity = player.getBody().getPosition();
            velocity.y = 8.5f;
            player.getBody().setTransform(velocity.x, velocity.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }

        if (player.getBodyX() < 0) {
            velocity = player.getBody().getPosition();
            velocity.x = 8;
            player.getBody().setTransform(velocity.x, velocity.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        if (player.getBodyX() > 8) {
            velocity = player.getBody().getPosition();
            velocity.x = 0;
            player.getBody().setTransform(velocity.x, velocity.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        // Zombies wrap only from the bottom, and the break limits this to the first low zombie
        // each frame; any others wrap on later frames.
        for (Enemy zombie : zombies) {
            velocity = zombie.getBody().getPosition();
            if (velocity.y < 1.4f) {
                velocity.y = 8.5f;
                zombie.getBody().setTransform(velocity.x, velocity.y, 0);
                zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    //LOAD AUDIO
    private void loadAudio() {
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

    //REMOVE DEAD ACTORS
    private void removeDeadActors() {
        for (Actor projectileActor : stage.getActors()) {
            if (projectileActor instanceof Projectile) {
                if (((Projectile) projectileActor).checkBounds()) {
                    ((Projectile) projectileActor).removeBody();
                    projectileActor.addAction(Actions.removeActor());
                }
            }
        }
    }

    //UPDATE COFFINS
    public void updateCoffins() {
        Coffin releasedCoffin = null;
        for (Coffin coffin : coffins) {
            if (!coffin.hit)
                continue;

            coffin.launch();
            coffin.caught = true;
            if (coffin.dead) {
                coffin.destroy();
                coffin.addAction(Actions.removeActor());
                releasedCoffin = coffin;
                releasedCounter++;
                break;
            }
        }
        if (releasedCoffin != null) {
            coffins.remove(releasedCoffin);
        }
    }

    //RELEASE DEBRIS
    public void releaseDebris() {
        ZombieActor gibShards = null;
        for (ZombieActor debrisItem : debris) {
            if (debrisItem.revived && !debrisItem.finished) {
                Vector2 spawnPos = debrisItem.getBody().getPosition();
                debrisItem.removeBody();
                debrisItem.remove();

                if (debrisItem.getName().compareTo("chica") == 0) {
                    lastSpawnType = "chica";
                    // Chicas come back flying with body size 0. The other types come back walking
                    // with size 1.0.
                    currentZombie = new Enemy(assets, stage, world, player, contactListener, spawnPos, 0, 0, "movimientolibre", chicaFrames, true, 0.0f, chicoStats, true, lastSpawnType);
                    currentZombie.setName("chica");
                }
                if (debrisItem.getName().compareTo("chico") == 0) {
                    lastSpawnType = "chico";
                    currentZombie = new Enemy(assets, stage, world, player, contactListener, spawnPos, 0, 0, "movimientolibre", chicoFrames, true, 1.0f, chicoStats, false, lastSpawnType);
                    currentZombie.setName("chico");
                }
                if (debrisItem.getName().compareTo("tornillos") == 0) {
                    lastSpawnType = "tornillos";
                    currentZombie = new Enemy(assets, stage, world, player, contactListener, spawnPos, 0, 0, "movimientolibre", tornilloFrames, true, 1.0f, tornilloStats, false, lastSpawnType);
                    currentZombie.setName("tornillos");
                }
                if (debrisItem.getName().compareTo("cerebro") == 0) {
                    lastSpawnType = "cerebro";
                    currentZombie = new Enemy(assets, stage, world, player, contactListener, spawnPos, 0, 0, "movimientolibre", cerebroFrames, true, 1.0f, cerebroStats, false, lastSpawnType);
                    currentZombie.setName("cerebro");
                    // A revived cerebro's cooldown is picked by a roll: 1 gives 150, 2 gives 200
                    // and 3 gives 250, and any other value keeps 150.
                    int cerebroLifeRand = currentZombie.randomInt(1, 3);
                    int calculatedLife = 150;
                    switch (cerebroLifeRand) {
                        case 1:
                            calculatedLife = 150;
                            break;
                        case 2:
                            calculatedLife = 200;
                            break;
                        case 3:
                            calculatedLife = 250;
                            break;
                    }
                    currentZombie.setBrainCooldown(calculatedLife);
                }

                zombies.add(currentZombie);
                stage.addActor(currentZombie);
                gibShards = debrisItem;
                break;
            } else {
                // Items that did not qualify have finished cleared, so one marked finished by
                // updateDebris can still be released on a later frame once it is revived.
                debrisItem.finished = false;
            }
        }
        if (gibShards != null) {
            debris.remove(gibShards);
        }
    }

    //HANDLE INPUT
    public void handleInput() {

        if (!contactListener.getPlayerHurt()) {
            if (controller.isRightHeld()) {
                player.moveRight();
            }

            if (controller.isLeftHeld()) {
                player.moveLeft();
            }

            if (controller.isJumpPressed()) {
                player.jump();
            }

            // Clearing the flag makes one press fire one shot, and no new shot starts while
            // player.shooting is set.
            if (controller.isJumpAltPressed() && !player.shooting) {
                controller.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    //DISPOSE RESOURCES
    @Override
    public void dispose() {
        super.dispose();
        controller.dispose();
        finished = true;

        mapLoader = null;

        if (tiledMap != null)
            tiledMap.dispose();
        if (mapRenderer != null)
            mapRenderer.dispose();
        if (player != null)
            player.destroyBody();
        if (pumpkin != null)
            pumpkin.removeBody();

        if (platform != null)
            platform.removeBody();

        for (Enemy zombie : zombies)
            zombie.destroyBody();

        for (Coffin coffin : coffins)
            coffin.destroy();

        if (bonusItem != null)
            bonusItem.destroy();

        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }

        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.setCoins(Hud.getScore());
                break;
            default:
                //DOES NOT SAVE SCORES
                break;
        }

        if (stage != null)
            stage.dispose();
        if (uiSkin != null)
            uiSkin.dispose();
        if (debugRenderer != null)
            debugRenderer.dispose();
        if (world != null)
            world.dispose();
    }

    @Override
    public void hide() {
        super.hide();
    }

    //PAUSE GAME
    @Override
    public void pause() {
        super.pause();
    }

    //RESIZE SCREEN
    @Override
    public void resize(int width, int height) {
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Every debris item flagged pendingRemoval is destroyed and marked finished each frame. The
     * first one that was also hit by a pang loses its body and actor and leaves the list. Once
     * groupIndex equals maxKills, the boss is removed and the coffins take over.
     */
    public void updateDebris() {
        ZombieActor gibsReleased = null;
        for (ZombieActor debrisItem : debris) {
            if (debrisItem.pendingRemoval) {
                debrisItem.destroy();
                debrisItem.finished = true;
                if (debrisItem.hitByPang) {
                    debrisItem.removeBody();
                    debrisItem.addAction(Actions.removeActor());
                    gibsReleased = debrisItem;
                    break;
                }
            }
        }
        if (gibsReleased != null) {
            debris.remove(gibsReleased);
        }
        if (ZombieActor.groupIndex == maxKills) {
            if (pumpkin != null) {
                pumpkin.removeBody();
                pumpkin.addAction(Actions.removeActor());
                pumpkin = null;
                if (calabazaMusic.isPlaying())
                    calabazaMusic.stop();
            }
            spawnCoffins();
            // Example: with groupIndex at 6, the level ends 1500 frames after the coffins appear,
            // or sooner once all 6 coffins are released.
            if (tickCount > coffinTimeLimit || releasedCounter == maxKills) {
                if (!levelEnding) {
                    //STOP CALABAZA SONG
                    if (calabazaMusic.isPlaying())
                        calabazaMusic.stop();

                    //STOP LEVEL SONG
                    if (levelMusic.isPlaying())
                        levelMusic.stop();

                    // Disposing before the switch sets finished, so render returns before touching
                    // the freed world.
                    dispose();

                    if (zombies.size() > 0)
                        zombies.clear();
                    super.game.setScreen(new LoadingScreen(super.game, nextLevel));
                }
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // The stage gets input and the back key is caught, so a back press reaches BackKeyStageAlt
        // instead of closing the app.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);

        levelMusic.play();

    }

    //EJECT ZOMBIE
    public void ejectZombie() {
        for (Enemy activeZombie : zombies) {
            if (activeZombie.disabled) {
                Vector2 spawnPos = activeZombie.getBody().getPosition();
                activeZombie.destroyBody();
                activeZombie.addAction(Actions.removeActor());

                if (activeZombie.getName().compareTo("chica") == 0) {
                    releasedActor = new ZombieActor(world, contactListener, spawnPos, chicaSprite, chicaRunSprite, chicaWalkSprite, assets, 6.0f, 1.5f);
                    releasedActor.setName("chica");
                }
                if (activeZombie.getName().compareTo("chico") == 0) {
                    releasedActor = new ZombieActor(world, contactListener, spawnPos, chicoBodySprite, chicoWideSprite, chicoRunSprite, assets, 6.0f, 1.5f);
                    releasedActor.setName("chico");
                }
                if (activeZombie.getName().compareTo("tornillos") == 0) {
                    // A "tornillos" zombie is released with the cerebro body and wide regions plus
                    // its own tornillo sprite.
                    releasedActor = new ZombieActor(world, contactListener, spawnPos, cerebroSprite, cerebroWideSprite, tornilloSprite, assets, 6.0f, 1.5f);
                    releasedActor.setName("tornillos");
                }
                if (activeZombie.getName().compareTo("cerebro") == 0) {
                    releasedActor = new ZombieActor(world, contactListener, spawnPos, cerebroBodySprite, cerebroWideRunSprite, cerebroRunSprite, assets, 6.0f, 1.5f);
                    releasedActor.setName("cerebro");
                }

                debris.add(releasedActor);
                stage.addActor(releasedActor);

                if (activeZombie != null) {
                    zombies.remove(activeZombie);
                }

                for (Enemy zombie : zombies) {
                    zombie.disabled = false;
                }
                break;
            }
        }
    }
}
