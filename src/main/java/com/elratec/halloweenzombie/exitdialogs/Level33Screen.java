/*
 * Runs one playable level of a libGDX platform game: a Box2D world built from a Tiled map, a
 * player, zombies placed from the map's object layers, a Boss actor that appears after a delay,
 * and coffins that decide when play moves on. The constructor loads assets and builds everything
 * in a fixed order, because each step uses objects made by the one before it. Each frame, render
 * handles input, steps physics and draws, then runs passes that move zombies between a list of
 * walking Enemy actors and a list of fallen ZombieActor ones, which either revive or are removed.
 * When the static ZombieActor.groupIndex reaches finalKills, coffins appear and the screen later
 * hands over to a LoadingScreen. A player death leads instead to a GameOverScreen or a fresh copy
 * of this screen, and every one of those exits calls dispose first.
 */
package com.elratec.halloweenzombie.exitdialogs;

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
import com.badlogic.gdx.maps.MapLayer;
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
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.LinkedList;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;

/**
 * A BaseScreen that is fully built when its constructor returns; the game drives show, render and
 * resize, and the screen disposes itself before each setScreen call it makes.
 */
public class Level33Screen extends  BaseScreen{

    /**
     * Most recently built Enemy; spawnEnemy and reviveZombies create into it and then add it to
     * enemies and to the stage.
     */
    private Enemy lastEnemy;

    /**
     * Stops both music tracks and unloads the boss track from the shared AssetManager; loadSounds
     * checks isLoaded, so a later screen instance loads it again whenever this unload released it.
     * Only checkPlayerDeath calls it, just before dispose.
     */
    final void stopMusic() {
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (calabazaMusic.isPlaying()) {
            calabazaMusic.stop();
        }
        assets.unload("sounds/music/calabaza.ogg");
    }

    private ZombieGame halloweenGame = null;
    private TmxMapLoader mapLoader;
    private Vector2 spawnPosition;
    private World world;
    public Player player;
    public Stage stage;
    private Box2DDebugRenderer debugRenderer;
    private Hud controls;
    private OrthogonalTiledMapRenderer mapRenderer;
    private CollisionListener contactHandler;
    /**
     * Unspent frame time for stepWorld, in seconds; it carries over between frames and grows
     * whenever a frame lasts longer than one 1/60 s step.
     */
    private float accumulator = 0;

    private Texture sheet1Texture;
    private Texture sheet2Texture;
    private Texture sheet3Texture;
    private Texture sheet3bisTexture;
    private Texture ninjaSheet;

    private TextureRegion shieldRegion;
    /**
     * The Boss once spawnBoss has made it; null before that and again after updateFallenZombies
     * removes it.
     */
    public Boss powerUp = null;
    private Sound shotSound;
    I18NBundle bundle;
    Skin skin;

    /**
     * Set by dispose; render checks it after each step that can dispose the screen and returns at
     * once.
     */
    private boolean finished = false;
    /**
     * Field initialisers run right after super(game) returns, so this reads the inherited game
     * field; loadSounds and loadTextures in the constructor already depend on it.
     */
    private final AssetManager assets = game.getAssets();
    /**
     * Walking zombies. knockDownEnemies takes them out one at a time, spawnEnemy and reviveZombies
     * put new ones in, and wrapPositions and dispose walk over them.
     */
    private LinkedList<Enemy> enemies = new LinkedList<Enemy>();
    /**
     * Knocked-down zombies made by knockDownEnemies; each leaves either through reviveZombies,
     * which turns it back into an Enemy, or through updateFallenZombies.
     */
    private LinkedList<ZombieActor> fallingEnemies = new LinkedList<ZombieActor>();
    /**
     * One coffin position per zombie created from the map, in creation order; spawnCoffins puts a
     * coffin at each.
     */
    private LinkedList<Vector2> spawnPositions = new LinkedList<Vector2>();
    /**
     * Coffins still in play; updateCoffins removes at most one per call.
     */
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    Music levelMusic;

    private TextureRegion chicoSprite;
    private TextureRegion chicoWideSprite;
    private TextureRegion chicoFallSprite;
    private TextureRegion chicaSprite;
    private TextureRegion chicaWideSprite;
    private TextureRegion chicaFallSprite;
    private TextureRegion tornillosSprite;
    private TextureRegion tornillosWideSprite;
    private TextureRegion tornillosFallSprite;
    private TextureRegion cerebroSprite;
    private TextureRegion cerebroWideSprite;
    private TextureRegion cerebroFallSprite;
    private TextureRegion cacerolaSprite;
    private TextureRegion cacerolaWideSprite;
    private TextureRegion cacerolaFallSprite;
    private TextureRegion momiaSprite;
    private TextureRegion momiaWideSprite;
    private TextureRegion momiaFallSprite;


    /**
     * Animation strips per zombie kind, filled by the create methods and handed to each Enemy;
     * reviveZombies passes the same arrays again.
     */
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornillosFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private TextureRegion[] playerFrames;


    private ZombieActor fallingEnemy;
    /**
     * Hit points handed to Enemy. chicoHitPoints serves both chico and chica zombies, including
     * revived ones.
     */
    private int[] chicoHitPoints = new int[2];
    private int[] tornillosHitPoints = new int[2];
    private int[] cerebroHitPoints = new int[3];
    private int[] cacerolaHitPoints = new int[3];
    private int[] momiaHitPoints = new int[4];

    boolean transitioning = false;
    /**
     * Makes spawnBoss a one-time event for each screen instance.
     */
    private boolean powerUpSpawned = false;
    /**
     * Counted in frames, not seconds: render adds one per frame, so at 60 fps the boss can first
     * appear after 3450 / 60 = 57.5 s.
     */
    private final int powerUpDelay = 3450;
    /**
     * Target for ZombieActor.groupIndex, which opens the coffin phase, and for killCount, which
     * ends the level early once that many coffins are destroyed.
     */
    private final int finalKills = 7;
    /**
     * Coffins destroyed through updateCoffins.
     */
    private int killCount = 0;
    private final float maxVelocity = 6f;
    /**
     * Used by the zombie factories both as a patrol width in world units and as a walking speed.
     */
    private final float spawnMargin = 1.5f;


    /**
     * Player start in world units, not pixels.
     */
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    private final String levelTitle = "33 1-4";
    private final String mapPath = "gfx/tmx/level33/level33_1.tmx";

    private final int levelNumber = 33;
    /**
     * Passed to LoadingScreen when the level is cleared.
     */
    private final String nextLevelName = "level33_2";
    private final String storyLevelName = "historialevel31";
    private final String coffinName = "ataud";
    /**
     * Frame count compared with elapsedFrames after the coffins appear; at 60 fps, 1500 frames is
     * 25 s.
     */
    private final int winScore = 1500;

    private Matrix4 cameraMatrix;
    private TiledMap tiledMap;
    /**
     * Counts render calls since construction; spawnCoffins resets it to 0, so from then on it
     * counts frames since the coffins appeared.
     */
    private int elapsedFrames = 0;
    /**
     * Last coffin spawnCoffins created; being non-null marks that the coffins are already out.
     */
    private Coffin coffin = null;
    private com.elratec.halloweenzombie.actor.Hud hud;
    private MovingPlatform hudPanel = null;

    private TextureRegion coffinRegion;
    private TextureRegion coffinOpenRegion;
    /**
     * Used as the enemy name for zombies rebuilt in reviveZombies.
     */
    private String currentEnemyName = "";
    /**
     * Cooldown for the next cerebro zombie; it must be set before spawnEnemy, which reads it.
     * cacerolaValue works the same way for setPanCooldown.
     */
    private int cerebroValue = 0;
    private int cacerolaValue = 0;


    /**
     * Builds the level in dependency order. The stage comes before initWorld, because the Hud and
     * the camera matrix use it. initWorld comes before the player, which needs the world, the
     * contact listener and the controls. The player comes before platforms and zombies, which
     * receive it. createMapBodies needs only the world and the map.
     */
    public Level33Screen(final ZombieGame game) {
        super(game);
        halloweenGame = game;

        // Continuous rendering makes render run every frame rather than only on request.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static and outlives screen instances; resetting it here makes a restarted
        // level count from zero toward finalKills.
        ZombieActor.groupIndex = 0;

        loadSounds();
        loadTextures();
        createStage();
        initWorld();
        createPlayer();
        createPlatforms();
        createZombies();
        createMapBodies();

    }

    /**
     * Fills the five cerebro frames and three hit points, then spawns one zombie for each object
     * on the crearzombies layer whose name matches exactly. A map with no zombiecerebro objects
     * simply spawns none, but a missing crearzombies layer makes getLayers().get return null and
     * getObjects throw.
     */
    private void createCerebroZombies() {

        cerebroHitPoints[0] = 6;
        cerebroHitPoints[1] = 12;
        cerebroHitPoints[2] = 8;
        TextureRegion cerebroWalkRegion = new TextureRegion(sheet2Texture, 0, 256, 1024, 171);
        TextureRegion cerebroTurnRegion = new TextureRegion(sheet2Texture, 0, 427, 1024, 85);
        TextureRegion cerebroAttackRegion = new TextureRegion(sheet2Texture, 0, 512, 1024, 128);
        TextureRegion cerebroFallRegion = new TextureRegion(sheet2Texture, 512, 640, 150, 128);
        TextureRegion cerebroFallenRegion = new TextureRegion(sheet2Texture, 672, 640, 114, 128);
        cerebroFrames[0] = cerebroWalkRegion;
        cerebroFrames[1] = cerebroTurnRegion;
        cerebroFrames[2] = cerebroAttackRegion;
        cerebroFrames[3] = cerebroFallRegion;
        cerebroFrames[4] = cerebroFallenRegion;

        MapLayer layer = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = layer.getObjects();
        float leftBound;
        float rightBound;
        float speed;
        String side;

        for (MapObject object : objects) {

            if (object.getName().equals("zombiecerebro1")) {

                // Tiled positions are in pixels: a 14 px and 6 px nudge is added before dividing
                // by pixelsPerUnit. With pixelsPerUnit of 100, an object at x=286 gives 3.0 world
                // units.
                float x = (((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // Set before spawnEnemy, because spawnEnemy reads this field for setBrainCooldown.
                cerebroValue = 150;
                // Patrols from 1.5 units left of the spawn up to the spawn, moving left: for x=3.0
                // the bounds are 1.5 to 3.0 and the speed is -1.5.
                leftBound = x - spawnMargin;
                rightBound = x;
                speed = -spawnMargin;
                side = "izquierda";
                spawnEnemy(world, player, contactHandler, spawnPosition, false, leftBound, rightBound, side, cerebroFrames, false, "cerebro", speed, cerebroHitPoints, false);
                spawnPositions.add(spawnPosition);
            }

            if (object.getName().equals("zombiecerebro2")) {

                float x = (((Float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float y = (((Float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cerebroValue = 250;
                // Mirror of the first cerebro: bounds x to x+1.5, speed +1.5, and a longer
                // cooldown of 250.
                leftBound = x;
                rightBound = x + spawnMargin;
                speed = spawnMargin;
                side = "derecha";
                spawnEnemy(world, player, contactHandler, spawnPosition, true, leftBound, rightBound, side, cerebroFrames, false, "cerebro", speed, cerebroHitPoints, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }



    /**
     * Removes every Projectile whose checkBounds reports true. Its body is removed at once, and
     * the actor leaves the stage on the next act through a removeActor action. Queuing the removal
     * keeps the stage's actor array unchanged while this loop walks it.
     */
    private void removeProjectiles() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile) {
                if (((Projectile) actor).checkBounds()) {
                    ((Projectile) actor).removeBody();
                    actor.addAction(removeActor());
                }
            }
        }
    }


    /**
     * Spawns the Boss once all of these hold: more than powerUpDelay frames have passed,
     * groupIndex has not reached finalKills, and no Boss is on the stage. The identity check
     * contains(powerUp, true) is false while powerUp is still null. For example, at frame 3451
     * with groupIndex 4 the Boss appears, and the looping boss track starts with it.
     */
    private void spawnBoss() {
        if (!powerUpSpawned) {
            if (elapsedFrames > powerUpDelay) {
                if (ZombieActor.groupIndex != finalKills) {
                    if (!stage.getActors().contains(powerUp, true)) {
                        // x is a tenth of ZombieGame.widthUnit and y a fixed 7.8 world units.
                        float spawnX = (ZombieGame.widthUnit / 10f);
                        float spawnY = 7.8f;
                        Vector2 msPos = new Vector2(spawnX, spawnY);
                        powerUp = new Boss(world, contactHandler, msPos, shieldRegion, assets, player);
                        stage.addActor(powerUp);
                        powerUpSpawned = true;
                        calabazaMusic.play();
                    }
                }
            }
        }
    }

    /**
     * Boss track, set to loop in loadSounds; spawnBoss starts it, and it is stopped when the boss
     * is removed or the screen ends.
     */
    private Music calabazaMusic;


    /**
     * Creates a Platform for each object named muelle1 on the crearmuelles layer, 18 px right of
     * its Tiled x, using two 48x64 cells of the ninja sheet. It passes the player in, so it must
     * run after createPlayer.
     */
    private void createPlatforms() {
        MapLayer layer = tiledMap.getLayers().get("crearmuelles");
        MapObjects objects = layer.getObjects();

        for (MapObject object : objects) {

            if (object.getName().equals("muelle1")) {

                float x = (((Float) object.getProperties().get("x")) + 18) / ZombieGame.pixelsPerUnit;
                float y = ((Float) object.getProperties().get("y")) / ZombieGame.pixelsPerUnit;
                Vector2 pos = new Vector2(x, y);
                TextureRegion builderStandRegion = new TextureRegion(ninjaSheet, 512, 448, 48, 64);
                TextureRegion builderBreakRegion = new TextureRegion(ninjaSheet, 560, 448, 48, 64);
                Platform pl = new Platform(assets, world, contactHandler, pos, builderStandRegion, builderBreakRegion, player, 9.2f);
                stage.addActor(pl);
            }
        }
    }

    /**
     * Called every frame once groupIndex equals finalKills. The first call puts one coffin at
     * every stored spawn position and restarts elapsedFrames; coffin then holds the last one made,
     * so later calls only run updateCoffins. With an empty spawnPositions, coffin stays null and
     * the first branch runs again on every call.
     */
    private void spawnCoffins() {


        if (coffin == null) {
            // From here on elapsedFrames measures the time since the coffins appeared, which
            // updateFallenZombies compares with winScore.
            elapsedFrames = 0;

            for (final Vector2 position : spawnPositions) {

                coffin = new Coffin(coffinName, world, position, coffinRegion, coffinOpenRegion, assets);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }

        updateCoffins();

    }

    /**
     * Order matters: createChicoZombies fills chicoHitPoints before createChicaZombies passes that
     * same array. Each method also appends to spawnPositions, so coffins are laid out in this
     * order of kinds.
     */
    private void createZombies() {
        createChicoZombies();
        createChicaZombies();
        createTornillosZombies();
        createCerebroZombies();
        createCacerolaZombies();
        createMomiaZombies();
    }

    /**
     * Turns each tagged object group in the map into Box2D bodies. initShapes must come before all
     * create calls and disposeShapes after them. Only the stops tag passes true as the last
     * argument, and the moving-platform stops are built from polylines instead of rectangles.
     */
    private void createMapBodies() {
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.movingPlatformStopsTag, ZombieGame.movingPlatformStopsTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Both tornillos zombies get zero left and right bounds and speed +1.5, unlike the patrol
     * ranges given to most other kinds; their y nudges differ, 5 px and 1 px.
     */
    private void createTornillosZombies() {

        tornillosHitPoints[0] = 6;
        tornillosHitPoints[1] = 12;
        TextureRegion tornillosWalkRegion = new TextureRegion(sheet2Texture, 0, 0, 1024, 171);
        TextureRegion tornillosAttackRegion = new TextureRegion(sheet2Texture, 0, 171, 1024, 85);
        tornillosFrames[0] = tornillosWalkRegion;
        tornillosFrames[1] = tornillosAttackRegion;

        MapLayer layer = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = layer.getObjects();
        float leftBound;
        float rightBound;
        float speed;
        String side;

        for (MapObject object : objects) {
            if (object.getName().equals("zombietornillos1")) {
                float x = (((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                leftBound = 0;
                rightBound = 0;
                speed = spawnMargin;
                side = "izquierda";
                spawnEnemy(world, player, contactHandler, spawnPosition, false, leftBound, rightBound, side, tornillosFrames, false, "tornillos", speed, tornillosHitPoints, false);
                spawnPositions.add(spawnPosition);
            }

            if (object.getName().equals("zombietornillos2")) {
                float x = (((Float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float y = (((Float) object.getProperties().get("y")) + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                leftBound = 0;
                rightBound = 0;
                speed = spawnMargin;
                side = "izquierda";
                spawnEnemy(world, player, contactHandler, spawnPosition, false, leftBound, rightBound, side, tornillosFrames, false, "tornillos", speed, tornillosHitPoints, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Builds an Enemy, names it, gives cerebro and cacerola zombies the cooldown currently held in
     * cerebroValue or cacerolaValue, and registers it in enemies and on the stage.
     * knockDownEnemies later compares this name to pick the fallen sprites, so it must be one of
     * the six kind names. Assets and stage come from fields; the world, player and listener come
     * in as parameters.
     */
    private void spawnEnemy(World world, Player player, CollisionListener contactListener, Vector2 position, boolean flipped, float leftBound, float rightBound, String side, TextureRegion[] enemyFrames, boolean followPlayer, String enemyName, float speed, int[] hitPoints, boolean holding) {
        lastEnemy = new Enemy(assets, stage, world, player, contactListener, position, leftBound, rightBound, side, enemyFrames, followPlayer, speed, hitPoints, holding, enemyName);
        lastEnemy.setName(enemyName);
        if (enemyName.equals("cerebro")){
            lastEnemy.setBrainCooldown(cerebroValue);}
        if (enemyName.equals("cacerola")){
            lastEnemy.setPanCooldown(cacerolaValue);}
        enemies.add(lastEnemy);
        stage.addActor(lastEnemy);
    }

    /**
     * Runs every frame after drawing. While the contact handler reports the player hurt, the
     * player is kept paused and dying; a life is taken and the screen replaced only once
     * player.dead becomes true.
     */
    private void checkPlayerDeath(){
        if (contactHandler.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                // Decided on the count read after loseLife: if that is 0, the game-over branch
                // runs; at 2, the level restarts.
                if (player.getLives() == 0) {
                    // With no lives left, the static lives count is reset for the next game
                    // before the game-over screen.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    // The screen is disposed before setScreen replaces it. render skips the rest
                    // of the current frame.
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

                    // Restart the level with a life less
                    game.setScreen(new Level33Screen(game));
                }
            }
        }
    }

    /**
     * Fetches the five sprite sheets and the text bundle from the AssetManager. get does not load,
     * so these must be loaded before this screen is created. Linear filtering smooths the sheets
     * when StretchViewport scales them.
     */
    private void loadTextures() {

        sheet1Texture = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        sheet2Texture = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        sheet3Texture = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        sheet3bisTexture = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        sheet1Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet2Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet3Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet3bisTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);
        // Still, wide and falling cuts, 128x128 or 256x128 px, that knockDownEnemies gives each
        // fallen zombie kind.
        chicaSprite = new TextureRegion(sheet1Texture, 0, 533, 128, 128);
        chicaWideSprite = new TextureRegion(sheet1Texture, 0, 533, 256, 128);
        chicoSprite = new TextureRegion(sheet1Texture, 0, 405, 128, 128);
        chicoWideSprite = new TextureRegion(sheet1Texture, 0, 405, 256, 128);
        tornillosSprite = new TextureRegion(sheet2Texture, 0, 640, 128, 128);
        tornillosWideSprite = new TextureRegion(sheet2Texture, 0, 640, 256, 128);
        cerebroSprite = new TextureRegion(sheet2Texture, 256, 640, 128, 128);
        cerebroWideSprite = new TextureRegion(sheet2Texture, 256, 640, 256, 128);
        cacerolaSprite = new TextureRegion(sheet3Texture, 0, 762, 128, 128);
        cacerolaWideSprite = new TextureRegion(sheet3Texture, 0, 762, 256, 128);
        momiaSprite = new TextureRegion(sheet3Texture, 256, 762, 128, 128);
        momiaWideSprite = new TextureRegion(sheet3Texture, 256, 762, 256, 128);
        chicoFallSprite = new TextureRegion(sheet1Texture, 0, 661, 128, 128);
        chicaFallSprite = new TextureRegion(sheet1Texture, 128, 661, 128, 128);
        tornillosFallSprite = new TextureRegion(sheet2Texture, 0, 768, 128, 128);
        cerebroFallSprite = new TextureRegion(sheet2Texture, 128, 768, 128, 128);
        cacerolaFallSprite = new TextureRegion(sheet3Texture, 0, 890, 128, 128);
        momiaFallSprite = new TextureRegion(sheet3Texture, 128, 890, 128, 128);


    }

    /**
     * Creates the Level33ExitStage with a fixed 800x928 virtual size that StretchViewport
     * stretches to the window, ignoring aspect ratio. The Skin loaded here is freed in dispose.
     */
    private void createStage(){

        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        final float width = 800;
        final float height = 928;
        stage = new Level33ExitStage(this, new StretchViewport(width, height));


    }

    /**
     * Chica zombies use chicoHitPoints, so this must run after createChicoZombies.
     */
    private void createChicaZombies() {

        TextureRegion chicaAttackRegion = new TextureRegion(sheet1Texture, 0, 206, 1024, 71);
        TextureRegion chicaWalkRegion = new TextureRegion(sheet1Texture, 0, 277, 1024, 128);
        chicaFrames[0] = chicaAttackRegion;
        chicaFrames[1] = chicaWalkRegion;

        MapLayer layer = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = layer.getObjects();
        float leftBound;
        float rightBound;
        float speed;
        String side;

        for (MapObject object : objects) {

            if (object.getName().equals("zombiechica1")) {

                float x = (((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                leftBound = x;
                rightBound = x + 1.1f;
                speed = spawnMargin;
                side = "izquierda";
                spawnEnemy(world, player, contactHandler, spawnPosition, false, leftBound, rightBound, side, chicaFrames, false, "chica", speed, chicoHitPoints, false);
                // The stored coffin position is shifted right of the spawn point: for x=3.0 it
                // becomes 4.28.
                spawnPosition.x += 1.28f;
                spawnPositions.add(spawnPosition);

            }
            if (object.getName().equals("zombiechica2")) {

                float x = (((Float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float y = (((Float) object.getProperties().get("y")) + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                // zombiechica2 patrols 1.1 units to the left of its spawn with negative speed, and
                // its coffin goes 1.28 units to the left.
                leftBound = x - 1.1f;
                rightBound = x;
                speed = -spawnMargin;
                side = "derecha";
                spawnEnemy(world, player, contactHandler, spawnPosition, true, leftBound, rightBound, side, chicaFrames, false, "chica", speed, chicoHitPoints, false);
                spawnPosition.x -= 1.28f;
                spawnPositions.add(spawnPosition);
            }
        }
    }

    // Advances the physics world by at most one fixed step per frame
    private void stepWorld() {

        final float timeStep = 1f / 60f;
        // Frames longer than 0.25 s are clamped, so a long pause does not pile up owed physics
        // time.
        final float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        accumulator += frameTime;

        // Only one fixed step runs even when more time is owed, so below 60 fps physics runs
        // slower than real time and the surplus stays in accumulator. At 30 fps, each frame adds
        // 0.0333 and one step spends 0.0167, so the leftover grows by about 0.0167 per frame.
        if (accumulator >= timeStep) {
            accumulator -= timeStep;
            // Box2D step with 6 velocity and 2 position iterations.
            world.step(timeStep, 6, 2);
        }
    }

    /**
     * Cuts the player strips from the ninja sheet into the seven-slot playerFrames, leaving slot 5
     * null. It also cuts the shield and coffin regions that spawnBoss and spawnCoffins use later.
     * The Player receives the world, contact listener, stage and Hud controls, so initWorld must
     * have run first.
     */
    private void createPlayer() {

        player = null;

        TextureRegion ninjaWalkRegion = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion ninjaAttackRegion = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion ninjaShootRegion = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion ninjaSlashRegion = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion ninjaDeathRegion = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion ninjaRopeRegion = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        shieldRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinOpenRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        playerFrames = new TextureRegion[7];
        playerFrames[0] = ninjaSlashRegion;
        playerFrames[1] = ninjaWalkRegion;
        playerFrames[2] = ninjaAttackRegion;
        playerFrames[3] = ninjaShootRegion;
        playerFrames[4] = ninjaRopeRegion;
        playerFrames[6] = ninjaDeathRegion;

        final Vector2 position = new Vector2(playerStartX, playerStartY);
        player = new Player(world, contactHandler, stage, playerFrames, position, true, controls, false, assets);
        stage.addActor(player);
    }

    /**
     * Creates the Hud with the saved score, loads the Tiled map synchronously, and builds the
     * Box2D world with gravity -10 on y and sleeping allowed. The same CollisionListener is
     * attached to the world and handed to each actor created later; handleInput and
     * checkPlayerDeath read their hurt state from it.
     */
    private void initWorld() {
        controls = new Hud(stage, assets, levelTitle, Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        // A copy of the stage camera's combined matrix, scaled by pixelsPerUnit so that world
        // units map to stage pixels; later camera changes are not reflected in this copy.
        cameraMatrix = new Matrix4(stage.getCamera().combined);
        cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);
        debugRenderer = new Box2DDebugRenderer();
        // This debug renderer draws static bodies in opaque red.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        world = new World(new Vector2(0, -10), true);
        contactHandler = new CollisionListener();
        world.setContactListener(contactHandler);
    }

    /**
     * Also fills chicoHitPoints, which the chica zombies share. zombiechico1 patrols from 0.6 up
     * to its spawn x, and zombiechico2 from 7.36 up to its spawn x, with a 16 px y nudge instead
     * of 5.
     */
    private void createChicoZombies() {

        chicoHitPoints[0] = 15;
        chicoHitPoints[1] = 10;
        TextureRegion chicoWalkRegion = new TextureRegion(sheet1Texture, 0, 0, 1024, 82);
        TextureRegion chicoAttackRegion = new TextureRegion(sheet1Texture, 0, 82, 1024, 124);
        chicoFrames[0] = chicoWalkRegion;
        chicoFrames[1] = chicoAttackRegion;

        MapLayer layer = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = layer.getObjects();


        for (MapObject object : objects) {

            if (object.getName().equals("zombiechico1")) {
                float x = (((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                float leftBound = 0.6f;
                float rightBound = x;
                float speed = spawnMargin;
                String side = "izquierda";
                spawnEnemy(world, player, contactHandler, spawnPosition, false, leftBound, rightBound, side, chicoFrames, false, "chico", speed, chicoHitPoints, false);
                spawnPositions.add(spawnPosition);
            }

            if (object.getName().equals("zombiechico2")) {
                float x = (((Float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float y = (((Float) object.getProperties().get("y")) + 16) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                float leftBound = 7.36f;
                float rightBound = x;
                float speed = spawnMargin;
                String side = "derecha";
                spawnEnemy(world, player, contactHandler, spawnPosition, true, leftBound, rightBound, side, chicoFrames, false, "chico", speed, chicoHitPoints, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }


    // Puts actors that fell out of the level back on top and wraps the player horizontally
    private void wrapPositions() {

        Vector2 playerVelocity = Vector2.Zero;

        // A player below y=1.4 is moved to y=8.5, keeping its horizontal speed and falling at 0.6.
        // Position changes take effect only through setTransform.
        if (player.getBodyY() < 1.4f) {
            Vector2 position = player.getBody().getPosition();
            position.y = 8.5f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }

        // Leaving past x=0 puts the player at x=8.0, and passing x=8 puts it at x=0; the velocity
        // is read and set back unchanged. 8.0 does not satisfy > 8f, so the player does not bounce
        // straight back on the next frame.
        if (player.getBodyX() < 0) {
            Vector2 position = player.getBody().getPosition();
            position.x = 8.0f;
            player.getBody().setTransform(position.x, position.y, 0);
            Vector2 newVelocity = player.getBody().getLinearVelocity();
            newVelocity.set(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
            player.getBody().setLinearVelocity(newVelocity.x, newVelocity.y);
        }

        if (player.getBodyX() > 8f) {
            Vector2 position = player.getBody().getPosition();
            position.x = 0f;
            player.getBody().setTransform(position.x, position.y, 0);
            Vector2 newVelocity = player.getBody().getLinearVelocity();
            newVelocity.set(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
            player.getBody().setLinearVelocity(newVelocity.x, newVelocity.y);
        }

        // Only the first enemy found below y=1.4 is lifted per call, because of the break; others
        // wait for later frames. A lifted enemy keeps its horizontal speed and falls at 1.5.
        for (Enemy enemy : enemies) {

            Vector2 enemyVelocity = enemy.getBody().getLinearVelocity();
            Vector2 position = enemy.getBody().getPosition();
            if (position.y < 1.4f) {
                position.y = 8.5f;
                enemy.getBody().setTransform(position.x, position.y, 0);
                enemyVelocity.set(enemy.getBody().getLinearVelocity().x, -1.5f);
                enemy.getBody().setLinearVelocity(enemyVelocity.x, enemyVelocity.y);
                break;
            }
        }
    }

    /**
     * Each asset is queued and loaded synchronously with finishLoading only if it is not loaded
     * yet, so a re-created screen reuses what is already in memory. pang.ogg is only made sure to
     * be loaded; this class keeps no reference to it.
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
     * Same pattern as removeProjectiles, for ProjectileActor instances marked by isHit: destroy
     * first, then a queued removeActor.
     */
    private void removeProjectileActors() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ProjectileActor) {
                if (((ProjectileActor) actor).isHit()) {
                    ((ProjectileActor) actor).destroy();
                    actor.addAction(removeActor());
                }
            }
        }
    }


    /**
     * cacerolaValue is set before each spawnEnemy call, which reads it for setPanCooldown: 150 for
     * the first zombie, 250 for the second. cacerola1 gets zero bounds, cacerola2 a range from 0.6
     * up to its spawn x.
     */
    private void createCacerolaZombies() {

        cacerolaHitPoints[0] = 6;
        cacerolaHitPoints[1] = 14;
        cacerolaHitPoints[2] = 8;
        TextureRegion cacerolaWalkRegion = new TextureRegion(sheet3Texture, 0, 0, 1024, 171);
        TextureRegion cacerolaTurnRegion = new TextureRegion(sheet3Texture, 0, 171, 1024, 73);
        TextureRegion cacerolaAttackRegion = new TextureRegion(sheet3Texture, 0, 244, 1024, 128);
        TextureRegion cacerolaFallRegion = new TextureRegion(sheet3Texture, 512, 762, 178, 128);
        TextureRegion cacerolaFallenRegion = new TextureRegion(sheet3Texture, 690, 762, 114, 128);
        cacerolaFrames[0] = cacerolaWalkRegion;
        cacerolaFrames[1] = cacerolaTurnRegion;
        cacerolaFrames[2] = cacerolaAttackRegion;
        cacerolaFrames[3] = cacerolaFallRegion;
        cacerolaFrames[4] = cacerolaFallenRegion;

        MapLayer layer = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = layer.getObjects();
        float leftBound;
        float rightBound;
        float speed;
        String side;

        for (MapObject object : objects) {

            if (object.getName().equals("zombiecacerola1")) {

                float x = (((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cacerolaValue = 150;
                leftBound = 0;
                rightBound = 0;
                speed = spawnMargin;
                side = "izquierda";
                spawnEnemy(world, player, contactHandler, spawnPosition, true, leftBound, rightBound, side, cacerolaFrames, false, "cacerola", speed, cacerolaHitPoints, false);
                spawnPositions.add(spawnPosition);
            }

            if (object.getName().equals("zombiecacerola2")) {

                float x = (((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cacerolaValue = 250;
                leftBound = 0.6f;
                rightBound = x;
                speed = spawnMargin;
                side = "izquierda";
                spawnEnemy(world, player, contactHandler, spawnPosition, false, leftBound, rightBound, side, cacerolaFrames, false, "cacerola", speed, cacerolaHitPoints, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }


    /**
     * Momia frames come from two sheets; the attack strip is taken from spritesheet3bis.
     */
    private void createMomiaZombies() {

        momiaHitPoints[0] = 6;
        momiaHitPoints[1] = 14;
        momiaHitPoints[2] = 8;
        momiaHitPoints[3] = 8;
        TextureRegion momiaWalkRegion = new TextureRegion(sheet3Texture, 0, 372, 1024, 171);
        TextureRegion momiaTurnRegion = new TextureRegion(sheet3Texture, 0, 543, 1024, 73);
        TextureRegion momiaAttackRegion = new TextureRegion(sheet3bisTexture, 0, 0, 1024, 128);
        TextureRegion momiaFallRegion = new TextureRegion(sheet3Texture, 0, 616, 1024, 128);
        momiaFrames[0] = momiaWalkRegion;
        momiaFrames[1] = momiaTurnRegion;
        momiaFrames[2] = momiaAttackRegion;
        momiaFrames[3] = momiaFallRegion;

        MapLayer layer = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = layer.getObjects();
        float leftBound;
        float rightBound;
        float speed;
        String side;

        for (MapObject object : objects) {

            if (object.getName().equals("zombiemomia1")) {

                float x = (((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                leftBound = x;
                rightBound = x + spawnMargin;
                speed = spawnMargin;
                side = "derecha";
                // momia1 patrols from x to x+1.5. momia2 patrols from x-1.5 to x, and the speed is
                // negated in the call, giving -1.5.
                spawnEnemy(world, player, contactHandler, spawnPosition, true, leftBound, rightBound, side, momiaFrames, false, "momia", speed, momiaHitPoints, false);
                spawnPositions.add(spawnPosition);
            }

            if (object.getName().equals("zombiemomia2")) {

                float x = (((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                leftBound = x - spawnMargin;
                rightBound = x;
                speed = spawnMargin;
                side = "derecha";
                spawnEnemy(world, player, contactHandler, spawnPosition, false, leftBound, rightBound, side, momiaFrames, false, "momia", -speed, momiaHitPoints, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Every coffin with hit set is launched and marked caught on each call. The first one found
     * dead is destroyed, queued off the stage and counted in killCount, and the loop stops; it is
     * removed from coffins after the loop, so at most one coffin leaves per frame.
     */
    public void updateCoffins() {

        Coffin touchedCoffin = null;

        for (Coffin item : coffins) {
            if (item.hit) {
                item.launch();
                item.caught = true;
                if (item.dead) {
                    item.destroy();
                    item.addAction(removeActor());
                    killCount++;
                    touchedCoffin = item;
                    break;
                }
            }

        }

        if (touchedCoffin != null) {
            coffins.remove(touchedCoffin);
        }
    }

    // Turns revived fallen zombies back into walking enemies
    public void reviveZombies() {

        // Matched zombies are collected here and removed after the loop, so fallingEnemies is not
        // changed while it is iterated.
        LinkedList<ZombieActor> olditems = new LinkedList<ZombieActor>();

        // Each revived, unfinished zombie is replaced by a free-moving enemy that follows the
        // player, with bounds 0. Every one matched in this pass is taken out of
        // fallingEnemies.
        for (ZombieActor item : fallingEnemies) {

            // updateFallenZombies runs earlier in the same frame and sets finished on zombies
            // pending removal, so such a zombie is not revived in that frame.
            if (item.revived && !item.finished) {

                // The position is read before removeBody, and the new Enemy is placed there.
                Vector2 pos = item.getBody().getPosition();
                item.removeBody();
                item.remove();

                if (item.getName().compareTo("chica") == 0) {

                    currentEnemyName = "chica";
                    // Revived chica zombies get speed 0 and holding true; the other kinds get
                    // speed 1, or 1.5 for momia, and holding false.
                    lastEnemy = new Enemy(assets, stage, world, player, contactHandler, pos, 0, 0, "movimientolibre", chicaFrames, true, 0f, chicoHitPoints, true, currentEnemyName);
                    lastEnemy.setName("chica");

                } else if (item.getName().compareTo("chico") == 0) {

                    currentEnemyName = "chico";
                    lastEnemy = new Enemy(assets, stage, world, player, contactHandler, pos, 0, 0, "movimientolibre", chicoFrames, true, 1, chicoHitPoints, false, currentEnemyName);
                    lastEnemy.setName("chico");

                } else if (item.getName().compareTo("tornillos") == 0) {

                    currentEnemyName = "tornillos";
                    lastEnemy = new Enemy(assets, stage, world, player, contactHandler, pos, 0, 0, "movimientolibre", tornillosFrames, true, 1, tornillosHitPoints, false, currentEnemyName);
                    lastEnemy.setName("tornillos");

                } else if (item.getName().compareTo("cerebro") == 0) {

                    currentEnemyName = "cerebro";
                    lastEnemy = new Enemy(assets, stage, world, player, contactHandler, pos, 0, 0, "movimientolibre", cerebroFrames, true, 1, cerebroHitPoints, false, currentEnemyName);
                    lastEnemy.setName("cerebro");

                    // The cooldown comes from randomInt(1, 3): 1 gives 150, 2 gives 200, 3 gives
                    // 250, and any other result keeps 150. cacerola below uses the same mapping.
                    int valora = lastEnemy.randomInt(1, 3);

                    int Value = 150;

                    switch (valora) {
                        case 1:
                            Value = 150;
                            break;
                        case 2:
                            Value = 200;
                            break;
                        case 3:
                            Value = 250;
                            break;
                    }

                    lastEnemy.setBrainCooldown(Value);

                } else if (item.getName().compareTo("cacerola") == 0) {

                    currentEnemyName = "cacerola";
                    lastEnemy = new Enemy(assets, stage, world, player, contactHandler, pos, 0, 0, "movimientolibre", cacerolaFrames, true, 1, cacerolaHitPoints, false, currentEnemyName);
                    lastEnemy.setName("cacerola");

                    int valora = lastEnemy.randomInt(1, 3);

                    int Value = 150;

                    switch (valora) {
                        case 1:
                            Value = 150;
                            break;
                        case 2:
                            Value = 200;
                            break;
                        case 3:
                            Value = 250;
                            break;
                    }

                    lastEnemy.setPanCooldown(Value);


                } else if (item.getName().compareTo("momia") == 0) {
                    currentEnemyName = "momia";
                    lastEnemy = new Enemy(assets, stage, world, player, contactHandler, pos, 0, 0, "movimientolibre", momiaFrames, true, 1.5f, momiaHitPoints, false, currentEnemyName);
                    lastEnemy.setName("momia");
                }

                // Every name fallingEnemies can hold comes from the six branches of
                // knockDownEnemies, so lastEnemy here is always the enemy just built.
                enemies.add(lastEnemy);
                stage.addActor(lastEnemy);

                olditems.add(item);
                continue;
            }

            // Every zombie not revived has finished cleared, so finished blocks revival only in
            // the frame in which updateFallenZombies set it.
            item.finished = false;
        }

        fallingEnemies.removeAll(olditems);
    }


    /**
     * Reads the Hud controls only while the player is not hurt. Left and right are checked
     * separately, so both can apply in one frame. The alternate jump fires a shot only when the
     * player is not already shooting, and clearJumpAltPressed consumes the press so it is handled
     * once.
     */
    public void handleInput() {
        if (!contactHandler.getPlayerHurt()) {

            if (controls.isRightHeld()) {
                player.moveRight();
            }
            if (controls.isLeftHeld()) {
                player.moveLeft();
            }

            if (controls.isJumpPressed()) {
                player.jump();
            }

            if (controls.isJumpAltPressed() && !player.shooting) {
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }

        }

    }


    /**
     * Frees what this screen built. checkPlayerDeath and updateFallenZombies call it themselves
     * before setScreen, and the finished flag set here makes render return straight away.
     */
    @Override
    public void dispose() {

        super.dispose();
        controls.dispose();

        mapLoader = null;
        finished = true;

        if (tiledMap != null) {
            tiledMap.dispose();
        }

        if (mapRenderer != null) {
            mapRenderer.dispose();
        }

        if (player != null) {
            player.destroyBody();
        }

        if (powerUp != null) {
            powerUp.removeBody();
        }

        if (hudPanel != null) {
            hudPanel.removeBody();
        }

        for (Enemy enemy : enemies) {
            enemy.destroyBody();
        }

        for (Coffin item : coffins) {
            item.destroy();
        }

        if (hud != null) {
            hud.destroy();
        }

        // Actors are queued for removal; disposing the stage afterwards clears them.
        for (Actor actor : stage.getActors()) {
            // Every body removal above touches the world, so world.dispose comes after all of
            // them.
            actor.addAction(removeActor());
        }

        world.dispose();
        debugRenderer.dispose();
        skin.dispose();
        stage.dispose();

        // On Android the current Hud score is handed to ZombieGame.services as coins; other
        // platforms skip this.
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

    // Removes finished fallen zombies; once all are down, spawns coffins and moves on to the next level
    public void updateFallenZombies() {

        // Only one finished zombie leaves the list per call; it is kept in oldItem and removed
        // after the loop.
        ZombieActor oldItem = null;

        for (ZombieActor item : fallingEnemies) {

            // A pending zombie is destroyed and marked finished on every frame it stays pending.
            // It is taken off the stage and out of the list only when hitByPang is also true.
            if (item.pendingRemoval) {

                item.destroy();
                item.finished = true;

                if (item.hitByPang) {
                    item.removeBody();
                    item.addAction(removeActor());
                    oldItem = item;
                    break;
                }
            }

        }

        if (oldItem != null) {
            fallingEnemies.remove(oldItem);
        }

        // Reaching finalKills removes the Boss and stops its track, then starts the coffin phase,
        // which runs again on every following frame.
        if (ZombieActor.groupIndex == finalKills) {

            if (powerUp != null) {
                powerUp.removeBody();
                powerUp.addAction(removeActor());
                powerUp = null;

                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }

            spawnCoffins();

            // Leaves when more than winScore frames have passed since the coffins appeared, or
            // when killCount reaches finalKills. For example, 7 coffins destroyed by frame 900 end
            // the level early.
            if (elapsedFrames > winScore || killCount == finalKills) {

                if (!transitioning) {

                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }

                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }

                    // dispose sets finished, which render checks right after this method returns.
                    dispose();
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }

                    game.setScreen(new LoadingScreen(game, nextLevelName));
                }
            }
        }

    }

    /**
     * One frame in order: input, a physics step, stage actions, the map and then the actors drawn,
     * the death check, and the zombie and coffin passes. elapsedFrames counts calls, so every
     * frame-based limit in this screen depends on the frame rate.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        elapsedFrames += 1;
        handleInput();
        stepWorld();
        // Runs after the step, so removeActor actions queued on the previous frame take effect
        // here.
        stage.act();
        // The map is drawn before stage.draw, so actors appear on top of the tiles.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkPlayerDeath();
        if (finished) {
            return;
        }
        wrapPositions();

        // While the player is dying, zombies are not knocked down, revived or counted, and the
        // boss does not spawn; projectiles are still cleaned up.
        if (!player.isDying()) {
            knockDownEnemies();
            updateFallenZombies();
            // updateFallenZombies may have disposed the screen to load the next level.
            if (finished) {
                return;
            }
            reviveZombies();
            spawnBoss();
        }

        removeProjectiles();
        removeProjectileActors();
    }

    /**
     * Only the screen size of the StretchViewport changes; the 800x928 world size set in
     * createStage stays.
     */
    @Override
    public void resize(int width, int height) {
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    // Replaces the first disabled enemy with a fallen zombie of the same kind
    public void knockDownEnemies() {

        Enemy olditem = null;

        for (Enemy item : enemies) {

            // The body position is read before destroyBody, and the fallen zombie is built there
            // with the still, wide and falling sprites of the same kind. It also gets the same
            // name, which reviveZombies later uses.
            if (item.disabled) {

                Vector2 pos = item.getBody().getPosition();
                item.destroyBody();
                item.addAction(removeActor());

                if (item.getName().compareTo("chica") == 0) {
                    fallingEnemy = new ZombieActor(world, contactHandler, pos, chicaSprite, chicaWideSprite, chicaFallSprite, assets, 6f, 1.5f);
                    fallingEnemy.setName("chica");
                } else if (item.getName().compareTo("chico") == 0) {
                    fallingEnemy = new ZombieActor(world, contactHandler, pos, chicoSprite, chicoWideSprite, chicoFallSprite, assets, 6f, 1.5f);
                    fallingEnemy.setName("chico");
                } else if (item.getName().compareTo("tornillos") == 0) {
                    fallingEnemy = new ZombieActor(world, contactHandler, pos, tornillosSprite, tornillosWideSprite, tornillosFallSprite, assets, 6f, 1.5f);
                    fallingEnemy.setName("tornillos");
                } else if (item.getName().compareTo("cerebro") == 0) {
                    fallingEnemy = new ZombieActor(world, contactHandler, pos, cerebroSprite, cerebroWideSprite, cerebroFallSprite, assets, 6f, 1.5f);
                    fallingEnemy.setName("cerebro");
                } else if (item.getName().compareTo("cacerola") == 0) {
                    fallingEnemy = new ZombieActor(world, contactHandler, pos, cacerolaSprite, cacerolaWideSprite, cacerolaFallSprite, assets, 6f, 1.5f);
                    fallingEnemy.setName("cacerola");
                } else if (item.getName().compareTo("momia") == 0) {
                    fallingEnemy = new ZombieActor(world, contactHandler, pos, momiaSprite, momiaWideSprite, momiaFallSprite, assets, 6f, 1.5f);
                    fallingEnemy.setName("momia");
                }


                fallingEnemies.add(fallingEnemy);
                stage.addActor(fallingEnemy);
                olditem = item;
                break;
            }
        }

        // After a swap, disabled is cleared on every remaining enemy, so any other enemy disabled
        // in the same frame stays walking; only one swap happens per call.
        if (olditem != null) {
            enemies.remove(olditem);
            for (Enemy tmp : enemies) {
                tmp.disabled = false;
            }
        }
    }


    /**
     * Input goes to the stage, the back key is caught by the app instead of the system, and the
     * looping level track starts.
     */
    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }





}
