/*
 * Runs one playable level: a Box2D world built from a Tiled map, a player, enemies placed from the
 * map, a boss and a final coffin phase, all drawn on a scene2d stage. The constructor loads
 * assets, builds the stage, world and player, spawns the map's enemies and turns its collision
 * layers into bodies, in that order because each step reads what the one before it created. Each
 * render call counts a frame, applies input, steps physics and draws. It then handles death, wraps
 * bodies that leave the play area and moves enemies through a cycle: a disabled Enemy becomes a
 * ZombieActor debris, and revived debris becomes a free-moving Enemy again. When
 * ZombieActor.groupIndex reaches debrisLimit, the boss goes away and coffins appear at every enemy
 * start point. The level ends after 1500 more frames or six destroyed coffins, while losing a life
 * rebuilds the screen.
 */
package com.elratec.halloweenzombie.level;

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
import com.elratec.halloweenzombie.screens.MenuScreen;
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
 * Extends BaseScreen, from which it takes game and the disposed flag that render reads to stop a
 * frame once this screen has been torn down.
 */
public class LevelScreen5 extends BaseScreen {

    /**
     * Compared with elapsedFrames in spawnBoss. It counts render calls, not seconds, so at 60
     * frames per second 3450 frames is about 57.5 seconds.
     */
    private final int spawnDelay = 3450;
    /**
     * ZombieActor.groupIndex value that ends the level. It is also passed to every debris
     * actor.
     */
    private final int debrisLimit = 6;
    private final float spawnSpeed = 6f;
    private final float shotRadius = 1.5f;
    /**
     * Field initialisers run after the super(zombieGame) call, so game is read only once
     * BaseScreen's constructor has finished.
     */
    private final AssetManager assets = game.getAssets();
    /**
     * Player start position in world units, used with launchY in createPlayer; launchX is also
     * passed to one ghost enemy in spawnFantasmas.
     */
    private final float launchX = 0.7f;
    private final float launchY = 1.7f;

    private boolean paused = false;
    private Music calabazaMusic;
    private TextureRegion chicaStand;
    private TextureRegion chicaWalk;
    private Texture zombieSheet;
    private TextureRegion chicoStand;
    private TextureRegion chicoWalk;
    /**
     * Passed to the Hud in createWorld.
     */
    private final String levelKey = "40 7-7";
    private final String tmxPath = "gfx/tmx/level40/level40_7.tmx";
    private final int levelNumber = 40;
    private final String nextScreenKey = "final";
    private final String endKey = "final";
    private final String coffinKey = "ataud";
    private final int levelTimeLimit = 1500;
    /**
     * Incremented once per render call and reset to zero when the coffins first appear, so it
     * times both the boss delay and the coffin phase.
     */
    private int elapsedFrames = 0;
    /**
     * Coffins destroyed in updateCoffins; updateLevelState ends the level when it equals 6.
     */
    private int killCount = 0;
    /**
     * Holds the last coffin built. Its being null is the only thing that lets spawnCoffins create
     * coffins, so they are built once.
     */
    private Coffin coffin = null;
    private MovingPlatform hud = null;
    /**
     * Type string set in updateDebris before each revived Enemy is built and passed to its
     * constructor.
     */
    private String spawnType = "";
    /**
     * Read by spawnZombie as the brain cooldown of the enemy it is creating, so spawnBrains
     * assigns it just before each call.
     */
    private int cerebroScore = 0;
    /**
     * Read by spawnZombie as the pan cooldown of the enemy it is creating, so spawnCacerolas
     * assigns it just before each call.
     */
    private int cacerolaScore = 0;
    private ZombieGame zombieGame;

    boolean levelDone = false;

    /**
     * Null until spawnBoss creates it, and null again after updateLevelState removes it. dispose
     * checks it before freeing its body.
     */
    public Boss boss = null;
    /**
     * Keeps spawnBoss from creating a boss more than once per screen instance; a restarted level
     * is a new instance and can spawn one again.
     */
    private boolean bossSpawned = false;


    public LevelScreen5(ZombieGame zombieGame) {
        super(zombieGame);
        this.zombieGame = zombieGame;

        // Continuous rendering makes render run every frame, which elapsedFrames relies on as its
        // clock.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();


        // groupIndex is static and outlives the screen. Without this reset, a value of debrisLimit
        // left from an earlier instance would send the new level straight into the coffin phase.
        ZombieActor.groupIndex = 0;
        loadAudio();
        loadTextures();

        // createWorld needs the stage and playerSheet, createPlayer needs the world, contact
        // listener and Hud, and the spawn and body methods need tiledMap and world, so this order
        // must hold.
        createStage();
        createWorld();
        createPlayer();
        loadSpawns();
        loadLevelData();

    }

    /**
     * Looping level track; it starts in show, not in the constructor.
     */
    Music levelMusic;

    /**
     * Fills the ghost frames and layout, then creates a ghost enemy for each map object named
     * zombiefantasma1 or zombiefantasma2.
     */
    private void spawnFantasmas() {
        fantasmaLayout[0] = 7;
        fantasmaLayout[1] = 7;

        TextureRegion f1 = new TextureRegion(ghostSheet, 0, 0, 1024, 182);
        TextureRegion f2 = new TextureRegion(ghostSheet, 0, 182, 1024, 188);

        fantasmaFrames[0] = f1;
        fantasmaFrames[1] = f2;

        // Every object in the crearzombies layer is checked. Names matching no branch are ignored,
        // and several objects with the same name each spawn an enemy.
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (object.getName().equals("zombiefantasma1")) {
                // Tiled gives x and y in pixels. The small offset is added first and the sum is
                // divided by ZombieGame.pixelsPerUnit to get Box2D units, so an object at x = 100
                // spawns at 114 / pixelsPerUnit.
                float x = (float) ((float) object.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (float) ((float) object.getProperties().get("y") + 5.0f) / ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2((float)x, (float)y);
                // The two floats after the mirrored flag reach Enemy as groundY and limitX; here
                // they are the spawn x and 7.
                spawnZombie(world, launcher, contactHandler, spawnPoint, false, x, 7f, "derecha", fantasmaFrames, false, "fantasma", 1.5f, fantasmaLayout, false);

                // Recorded so that spawnCoffins can later place a coffin at each enemy start
                // point.
                spawnPoints.add(spawnPoint);
            }

            if (object.getName().equals("zombiefantasma2")) {
                float x = (float) ((float) object.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (float) ((float) object.getProperties().get("y") + 5.0f) / ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2((float)x, (float)y);
                spawnZombie(world, launcher, contactHandler, spawnPoint, false, launchX, x, "derecha", fantasmaFrames, false, "fantasma", 1.5f, fantasmaLayout, false);

                spawnPoints.add(spawnPoint);
            }
        }
    }

    /**
     * Live enemies. convertZombie moves an entry out of this list into debrisList, and
     * updateDebris adds a new Enemy back when debris revives.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * Debris actors made by convertZombie; updateLevelState and updateDebris remove them again.
     */
    private LinkedList<ZombieActor> debrisList = new LinkedList<ZombieActor>();
    /**
     * Every enemy start point, in spawn order. spawnCoffins reads it.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    /**
     * Coffins still in play; updateCoffins takes out one finished coffin per call.
     */
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();

    /**
     * Fills the pumpkin frames and layout from ghostSheet, then spawns a pumpkin enemy for each
     * zombiecalabaza1 or zombiecalabaza2 object.
     */
    private void spawnPumpkins() {
        calabazaLayout[0] = 10;
        calabazaLayout[1] = 8;
        calabazaLayout[2] = 10;


        TextureRegion z1 = new TextureRegion(ghostSheet, 0, 370, 1024, 135);
        TextureRegion z2 = new TextureRegion(ghostSheet, 0, 505, 1024, 169);
        TextureRegion z3 = new TextureRegion(ghostSheet, 0, 674, 1024, 111);

        calabazaFrames[0] = z1;
        calabazaFrames[1] = z2;
        calabazaFrames[2] = z3;

        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (object.getName().equals("zombiecalabaza1")) {
                float x = (float) ((float) object.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (float) ((float) object.getProperties().get("y") + 5.0f) / ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2((float)x, (float)y);
                spawnZombie(world, launcher, contactHandler, spawnPoint, false, 2.5f, x, "izquierda", calabazaFrames, false, "calabaza", 1.5f, calabazaLayout, false);

                spawnPoints.add(spawnPoint);
            }

            if (object.getName().equals("zombiecalabaza2")) {
                float x = (float) ((float) object.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (float) ((float) object.getProperties().get("y") + 5.0f) / ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2((float)x, (float)y);
                // This pumpkin gets 0 and 0 for groupIndex-independent groundY and limitX, unlike
                // zombiecalabaza1, which gets 2.5 and its own x.
                spawnZombie(world, launcher, contactHandler, spawnPoint, false, 0, 0, "izquierda",  calabazaFrames,false, "calabaza", 1.5f, calabazaLayout, false);

                spawnPoints.add(spawnPoint);
            }
        }
    }

    /**
     * Frees every Projectile whose checkBounds returns true.
     */
    private void removeDoneEffects() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile && (((Projectile) actor).checkBounds())) {
                ((Projectile) actor).removeBody();
                // The removeActor action only runs during the next stage.act, so the actor array
                // being iterated here is not changed.
                actor.addAction(Actions.removeActor());
            }
        }
    }

    /**
     * Creates the boss once, after spawnDelay frames, provided the coffin phase has not started
     * and no boss is on the stage.
     */
    private void spawnBoss() {

        if (!bossSpawned) {

            if (elapsedFrames > spawnDelay) {

                if (ZombieActor.groupIndex != debrisLimit) {

                    // Identity check (true). While boss is still null nothing matches, so the
                    // first spawn goes ahead.
                    boolean bossExists = stage.getActors().contains(boss, true);

                    if (!bossExists) {

                        // One tenth of the screen width in world units from the left, at a height
                        // of 7.8.
                        Vector2 spawnPosition = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
                        boss = new Boss(world, contactHandler, spawnPosition, bossRegion, assets, launcher);
                        stage.addActor(boss);

                        bossSpawned = true;

                        // The boss track starts with the boss; updateLevelState stops it when the
                        // boss is removed.
                        calabazaMusic.play();

                    }
                }
            }
        }
    }

    /**
     * Unloads the boss track's asset and stops whichever of the two tracks is playing. Both
     * end-of-life paths in checkLevelEnd call it before disposing the screen.
     */
    final void stopAudio() {
        assets.unload("sounds/music/calabaza.ogg");

        if (levelMusic.isPlaying())
            levelMusic.stop();

        if (calabazaMusic.isPlaying())
            calabazaMusic.stop();
    }

    /**
     * Builds five brain frame regions and a three-entry layout, then spawns a brain enemy for each
     * zombiecerebro1 or zombiecerebro2 object.
     */
    private void spawnBrains() {
        cerebroLayout[0] = 6;
        cerebroLayout[1] = 12;
        cerebroLayout[2] = 8;

        TextureRegion w1 = new TextureRegion(cerebroSheet, 0, 256, 1024, 171);
        TextureRegion w2 = new TextureRegion(cerebroSheet, 0, 427, 1024, 85);
        TextureRegion w3 = new TextureRegion(cerebroSheet, 0, 512, 1024, 128);
        TextureRegion w4 = new TextureRegion(cerebroSheet, 512, 640, 150, 128);
        TextureRegion w5 = new TextureRegion(cerebroSheet, 672, 640, 114, 128);

        cerebroFrames[0] = w1;
        cerebroFrames[1] = w2;
        cerebroFrames[2] = w3;
        cerebroFrames[3] = w4;
        cerebroFrames[4] = w5;

        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (object.getName().equals("zombiecerebro1")) {
                float x = (float) ((float) object.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (float) ((float) object.getProperties().get("y") + 6.0f) / ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2((float) x, (float) y);
                // Must be set before spawnZombie, which passes this field to setBrainCooldown. The
                // first object gets 150 and the second 250.
                cerebroScore = 150;

                spawnZombie(world, launcher, contactHandler, spawnPoint, false, 0.6f, x, "izquierda", cerebroFrames, false, "cerebro", 1.5f, cerebroLayout, false);

                spawnPoints.add(spawnPoint);
            }


            if (object.getName().equals("zombiecerebro2")) {
                float x = (float) ((float) object.getProperties().get("x") + 16.0f) / ZombieGame.pixelsPerUnit;
                float y = (float) ((float) object.getProperties().get("y") + 6.0f) / ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2((float) x, (float) y);
                cerebroScore = 250;

                spawnZombie(world, launcher, contactHandler, spawnPoint, true, 7.36f, x, "derecha", cerebroFrames, false, "cerebro", 1.5f, cerebroLayout, false);

                spawnPoints.add(spawnPoint);
            }
        }
    }

    /**
     * Called each frame of the coffin phase. The first call builds one coffin per recorded spawn
     * point; every call then updates them.
     */
    private void spawnCoffins() {
        if (coffin == null) {
            // Resetting the clock makes updateLevelState's 1500-frame limit count from the moment
            // coffins appear. With no recorded spawn points, coffin stays null and this reset runs
            // on every call.
            this.elapsedFrames = 0;

            for (Vector2 spawnPoint : spawnPoints) {

                coffin = new Coffin(coffinKey, world, spawnPoint, coffinRegion, coffinHit, assets);
                coffin.setName(coffinKey);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        // Runs on every call, not only the first, so hit coffins keep being launched and finished
        // ones removed.
        updateCoffins();
    }

    /**
     * Builds two screw frame regions and their layout, then spawns a screw enemy for each
     * zombietornillos1 or zombietornillos2 object.
     */
    private void spawnScrews() {
        tornillosLayout[0] = 6;
        tornillosLayout[1] = 12;

        TextureRegion t1 = new TextureRegion(cerebroSheet, 0, 0, 1024, 171);
        TextureRegion t2 = new TextureRegion(cerebroSheet, 0, 171, 1024, 85);

        tornillosFrames[0] = t1;
        tornillosFrames[1] = t2;

        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (object.getName().equals("zombietornillos1")) {
                float x = (float) ((float) object.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (float) ((float) object.getProperties().get("y") + 5.0f) / ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2((float) x, (float) y);
                spawnZombie(world, launcher, contactHandler, spawnPoint, false, 0.0f, 0.0f, "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosLayout, false);

                spawnPoints.add(spawnPoint);
            }

            if (object.getName().equals("zombietornillos2")) {
                float x = (float) ((float) object.getProperties().get("x") + 16.0f) / ZombieGame.pixelsPerUnit;
                float y = (float) ((float) object.getProperties().get("y") + 1.0f) / ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2((float) x, (float) y);
                spawnZombie(world, launcher, contactHandler, spawnPoint, false, 0.0f, 0.0f, "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosLayout, false);

                spawnPoints.add(spawnPoint);
            }
        }
    }

    /**
     * spawnChicos must come before spawnChicas, because girl enemies are built with chicoLayout,
     * which only spawnChicos fills. The call order also sets the order of zombies and spawnPoints.
     */
    private void loadSpawns() {
        spawnChicos();
        spawnChicas();
        spawnScrews();
        spawnBrains();
        spawnCacerolas();
        spawnMomias();
        spawnFantasmas();
        spawnPumpkins();
    }

    /**
     * Turns each tagged collision layer of tiledMap into Box2D bodies in world; it needs both to
     * exist, so it runs last in the constructor.
     */
    private void loadLevelData() {
        // initShapes comes before every create call and disposeShapes after all of them, so any
        // new layer must be added between the two.
        MapPhysics.initShapes();

        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        // Only the stops layer is created with the last flag set to true; every other layer passes
        // false.
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ghostStopTag, ZombieGame.ghostStopTag, false);
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);

        MapPhysics.disposeShapes();
    }


    /**
     * Creates one Enemy, names it by type and adds it to zombies and the stage. The name is what
     * convertZombie, updateDebris and clampBodies later use to tell the kinds apart.
     */
    private void spawnZombie(World world, Player player,
                             CollisionListener contactListener,
                             Vector2 spawnPoint, boolean mirrored,
                             float groundY, float limitX,
                             String direction,
                             TextureRegion[] zombieFrames,
                             boolean revived, String zombieType,
                             float speed, int[] zombieLayout, boolean bossAlive) {

        // The float pair groundY and limitX and the other settings go to Enemy in the order shown,
        // with zombieType last.
        lastZombie = new Enemy(assets, stage, world, player, contactListener, spawnPoint, groundY, limitX, direction, zombieFrames, revived, speed, zombieLayout, bossAlive, zombieType);
        lastZombie.setName(zombieType);


        // Only brain and pan enemies get a cooldown, taken from the field the caller set just
        // before.
        if (zombieType.equals("cerebro"))
            lastZombie.setBrainCooldown(cerebroScore);


        if (zombieType.equals("cacerola"))
            lastZombie.setPanCooldown(cacerolaScore);


        zombies.add(lastZombie);
        stage.addActor(lastZombie);
    }

    /**
     * Runs every frame while the contact listener reports the player hurt. The player is paused
     * and set dying each time, but the screen only switches once Player marks itself dead.
     */
    private void checkLevelEnd() {
        if (contactHandler.getPlayerHurt()) {

            launcher.setPaused(true);

            launcher.setDying(true);

            if (launcher.dead) {
                // loseLife runs once per dead state, because the screen is disposed and replaced
                // in the same call.
                launcher.loseLife();

                if (launcher.getLives() == 0) {

                    // Player.lives is static and outlives this screen, so it is reset to
                    // the game's value before the game-over screen.
                    Player.lives = ZombieGame.initialLives;

                    stopAudio();
                    // dispose runs before setScreen, so render returns at its disposed check and
                    // never touches the freed world.
                    this.dispose();

                    if (zombies.size() > 0)
                        zombies.clear();

                    game.setScreen(new GameOverScreen(game));

                } else {

                    if(calabazaMusic.isPlaying())
                        calabazaMusic.stop();

                    stopAudio();

                    this.dispose();

                    if (zombies.size() > 0)
                        zombies.clear();

                    // A new instance reloads the whole level. The constructor resets groupIndex,
                    // while Player.lives keeps the reduced count because it is static.
                    game.setScreen(new LevelScreen5(game));
                }
            }
        }
    }

    private Texture cacerolaSheet;
    private Texture cacerolaSheetBis;
    private Texture ghostSheet;

    private Enemy lastZombie;

    /**
     * AssetManager.get throws if an asset is not yet loaded, so these textures and the string
     * bundle must be loaded before this screen is built.
     */
    private void loadTextures() {
        zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        cerebroSheet = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        cacerolaSheet = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        cacerolaSheetBis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        ghostSheet = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        playerSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        cerebroSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        cacerolaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ghostSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        cacerolaSheetBis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        playerSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        strings = assets.get("location/bundle", I18NBundle.class);

        // Each stand region is one 128-pixel cell. The matching walk region starts at the same
        // corner and is 256 pixels wide, so it covers that cell and the next one.
        chicaStand = new TextureRegion(zombieSheet, 0, 533, 128, 128);
        chicaWalk = new TextureRegion(zombieSheet, 0, 533, 256, 128);
        chicoStand = new TextureRegion(zombieSheet, 0, 405, 128, 128);
        chicoWalk = new TextureRegion(zombieSheet, 0, 405, 256, 128);
        tornillosStand = new TextureRegion(cerebroSheet, 0, 640, 128, 128);
        tornillosWalk = new TextureRegion(cerebroSheet, 0, 640, 256, 128);
        cerebroStand = new TextureRegion(cerebroSheet, 256, 640, 128, 128);
        cerebroWide = new TextureRegion(cerebroSheet, 256, 640, 256, 128);
        cacerolaStand = new TextureRegion(cacerolaSheet, 0, 762, 128, 128);
        cacerolaWide = new TextureRegion(cacerolaSheet, 0, 762, 256, 128);
        momiaStand = new TextureRegion(cacerolaSheet, 256, 762, 128, 128);
        momiaWalk = new TextureRegion(cacerolaSheet, 256, 762, 256, 128);
        ghostStand = new TextureRegion(ghostSheet, 0, 785, 128, 128);
        fantasmaWide = new TextureRegion(ghostSheet, 0, 785, 256, 128);
        calabazaStand = new TextureRegion(ghostSheet, 256, 785, 128, 128);
        calabazaWalk = new TextureRegion(ghostSheet, 256, 785, 256, 128);
        chicoHit = new TextureRegion(zombieSheet, 0, 661, 128, 128);
        chicaHit = new TextureRegion(zombieSheet, 128, 661, 128, 128);
        tornillosHit = new TextureRegion(cerebroSheet, 0, 768, 128, 128);
        cerebroHit = new TextureRegion(cerebroSheet, 128, 768, 128, 128);
        cacerolaHit = new TextureRegion(cacerolaSheet, 0, 890, 128, 128);
        momiaHit = new TextureRegion(cacerolaSheet, 128, 890, 128, 128);
        fantasmaHit = new TextureRegion(ghostSheet, 512, 785, 128, 128);
        calabazaHit = new TextureRegion(ghostSheet, 640, 785, 128, 128);
    }

    private void createStage() {
        // The stage uses an 800 by 928 StretchViewport, which scales to the window without keeping
        // the aspect ratio.
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new CenterBackKeyStage(this, new StretchViewport(800.0f, 928.0f));
    }

    /**
     * Girl enemies reuse chicoLayout together with their own frames, so this must run after
     * spawnChicos.
     */
    private void spawnChicas() {
        TextureRegion d3 = new TextureRegion(zombieSheet, 0, 206, 1024, 71);
        TextureRegion d4 = new TextureRegion(zombieSheet, 0, 277, 1024, 128);

        chicaFrames[0] = d3;
        chicaFrames[1] = d4;

        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (object.getName().equals("zombiechica1")) {
                float x = (float) ((float) object.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (float) ((float) object.getProperties().get("y") + 5.0f) / ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2((float) x, (float) y);
                spawnZombie(world, launcher, contactHandler, spawnPoint, false, 0.6f, x, "izquierda", chicaFrames, false, "chica", 1.5f, chicoLayout, false);

                spawnPoints.add(spawnPoint);
            }

            if (object.getName().equals("zombiechica2")) {
                float x = (float) ((float) object.getProperties().get("x") + 16.0f) / ZombieGame.pixelsPerUnit;
                float y = (float) ((float) object.getProperties().get("y") + 1.0f) / ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2((float) x, (float) y);
                // Only the second girl passes true for mirrored and uses "derecha" with 7.36 as
                // groundY.
                spawnZombie(world, launcher, contactHandler, spawnPoint, true, 7.36f, x, "derecha", chicaFrames, false, "chica", 1.5f, chicoLayout, false);

                spawnPoints.add(spawnPoint);
            }
        }
    }

    /**
     * Unstepped time carried between frames.
     */
    private float stepAccumulator = 0;

    // Fixed 60 Hz physics step, with the frame delta capped at 0.25 s.
    private void stepWorld() {

        float delta = Gdx.graphics.getDeltaTime();

        stepAccumulator += Math.min(delta, 0.25f);

        // At most one step runs per call. At 30 fps (delta about 0.033 s) the world advances only
        // 1/60 s per frame and the rest stays in the accumulator.
        if (stepAccumulator >= 1 / 60f) {
            stepAccumulator -= 1 / 60f;
            // 6 velocity and 2 position iterations per step.
            world.step(1 / 60f, 6, 2);
        }
    }

    /**
     * Per-kind animation strips. The spawn methods fill them, and the same array objects are
     * passed to every Enemy of that kind, including those rebuilt in updateDebris.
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
     * Per-kind layout arrays, filled by the spawn methods beside the frames. Girls use
     * chicoLayout.
     */
    private int[] chicoLayout = new int[2];
    private int[] tornillosLayout = new int[2];
    private int[] cerebroLayout = new int[3];
    private int[] cacerolaLayout = new int[3];
    private int[] momiaLayout = new int[4];
    private int[] fantasmaLayout = new int[2];
    private int[] calabazaLayout = new int[3];
    private TextureRegion chicaHit;
    private TextureRegion chicoHit;
    private TextureRegion tornillosStand;
    private TextureRegion tornillosWalk;
    private TextureRegion tornillosHit;
    private TextureRegion cerebroStand;
    private TextureRegion cerebroWide;
    private TextureRegion cerebroHit;
    private TextureRegion cacerolaStand;
    private TextureRegion cacerolaWide;
    private TextureRegion cacerolaHit;
    private TextureRegion momiaStand;
    private TextureRegion momiaWalk;
    private TextureRegion momiaHit;
    private TextureRegion ghostStand;
    private TextureRegion fantasmaWide;
    private TextureRegion fantasmaHit;
    private TextureRegion calabazaStand;
    private TextureRegion calabazaWalk;
    private TextureRegion calabazaHit;
    private Texture cerebroSheet;


    /**
     * Fills chicoLayout with 15 and 10 and the boy frames, then spawns a boy for each zombiechico1
     * or zombiechico2 object.
     */
    private void spawnChicos() {
        chicoLayout[0] = 15;
        chicoLayout[1] = 10;

        TextureRegion z1 = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion z2 = new TextureRegion(zombieSheet, 0, 82, 1024, 124);

        chicoFrames[0] = z1;
        chicoFrames[1] = z2;

        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (object.getName().equals("zombiechico1")) {
                float x = (float) ((float) object.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (float) ((float) object.getProperties().get("y") + 5.0f) / ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2((float) x, (float) y);
                spawnZombie(world, launcher, contactHandler, spawnPoint, false, 0.6f, x, "izquierda", chicoFrames, false, "chico", 1.5f, chicoLayout, false);

                spawnPoints.add(spawnPoint);
            }

            if (object.getName().equals("zombiechico2")) {
                float x = (float) ((float) object.getProperties().get("x") + 16.0f) / ZombieGame.pixelsPerUnit;
                float y = (float) ((float) object.getProperties().get("y") + 16.0f) / ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2((float) x, (float) y);
                spawnZombie(world, launcher, contactHandler, spawnPoint, true, 7.36f, x, "derecha", chicoFrames, false, "chico", 1.5f, chicoLayout, false);

                spawnPoints.add(spawnPoint);
            }
        }
    }

    /**
     * Cuts the player animation strips from playerSheet and creates the Player at (launchX,
     * launchY). It needs the world, contact listener, stage and Hud from createWorld.
     */
    private void createPlayer() {
        launcher = null;

        TextureRegion s45 = new TextureRegion(playerSheet, 0, 0, 768, 64);
        TextureRegion s22 = new TextureRegion(playerSheet, 0, 64, 512, 64);
        TextureRegion s23 = new TextureRegion(playerSheet, 0, 128, 512, 64);
        TextureRegion s24 = new TextureRegion(playerSheet, 0, 192, 256, 64);
        TextureRegion s25 = new TextureRegion(playerSheet, 0, 576, 512, 64);
        TextureRegion s26 = new TextureRegion(playerSheet, 0, 256, 64, 64);

        // Boss and coffin graphics also come from the player sheet, so they are ready before
        // spawnBoss and spawnCoffins use them.
        bossRegion = new TextureRegion(playerSheet, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(playerSheet, 0, 448, 64, 64);
        coffinHit = new TextureRegion(playerSheet, 0, 512, 64, 64);

        launcherFrames = new TextureRegion[7];
        launcherFrames[0] = s24;
        launcherFrames[1] = s45;
        launcherFrames[2] = s22;
        launcherFrames[3] = s23;
        launcherFrames[4] = s26;
        launcherFrames[6] = s25;

        Vector2 spawnPoint = new Vector2(launchX, launchY);
        launcher = new Player(world, contactHandler, stage, launcherFrames, spawnPoint, true, controls, false, assets);

        stage.addActor(launcher);
    }

    private Hud controls;

    private TiledMap tiledMap;

    private TextureRegion[] launcherFrames;

    public Player launcher;

    private Box2DDebugRenderer debugRenderer;

    private World world;

    private Vector2 spawnPoint;
    private Sound shotSound;
    private TmxMapLoader mapLoader;

    private Matrix4 projectionMatrix;

    private CollisionListener contactHandler;
    public Stage stage;


    private void createWorld() {

        // The Hud gets the stage, the level key, the stored score from Hud.loadScore and
        // playerSheet, so createStage and loadTextures must run first.
        controls = new Hud(stage, assets, levelKey, Hud.loadScore(), playerSheet);

        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(tmxPath);
        // Built with the default unit scale, so the map draws in pixels on the stage camera, while
        // bodies use pixel positions divided by pixelsPerUnit.
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        // A copy of the camera matrix at this moment, scaled by pixelsPerUnit so that Box2D units
        // map to stage pixels.
        projectionMatrix = new Matrix4(stage.getCamera().combined);
        projectionMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

        debugRenderer = new Box2DDebugRenderer();
        // Static bodies are drawn in opaque red by the debug renderer.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        // Gravity of 10 units per second squared downward, with sleeping bodies allowed.
        world = new World(new Vector2(0, -10), true);
        contactHandler = new CollisionListener();
        // The same listener goes to the player, enemies, boss and debris, and checkLevelEnd and
        // handleInput poll it.
        world.setContactListener(contactHandler);
    }

    // Bodies that fall below the floor reappear at the top; the player wraps around horizontally.
    private void clampBodies() {
        // The vector from getPosition is only scratch space; setTransform is what moves a body.
        Vector2 pos = Vector2.Zero;

        float playerY = launcher.getBodyY();

        // Below 1.4 the player reappears at 8.5 with a downward speed of 0.6, keeping its
        // horizontal speed.
        if (playerY < 1.4f) {
            pos = launcher.getBody().getPosition();
            pos.y = 8.5f;
            launcher.getBody().setTransform(pos.x, pos.y, 0);
            launcher.getBody().setLinearVelocity(launcher.getBody().getLinearVelocity().x, -0.6f);


        }

        // Horizontal wrap over an 8-unit-wide area: at x below 0 the player moves to 8, and at x =
        // 8.05 it moves to 0. The velocity is written back unchanged.
        if(launcher.getBodyX() < 0) {
            pos = launcher.getBody().getPosition();
            pos.x = 8;
            launcher.getBody().setTransform(pos.x, pos.y, 0);
            launcher.getBody().setLinearVelocity(launcher.getBody().getLinearVelocity().x, launcher.getBody().getLinearVelocity().y);

        }

        if(launcher.getBodyX() > 8) {
            pos = launcher.getBody().getPosition();
            pos.x = 0;
            launcher.getBody().setTransform(pos.x, pos.y, 0);
            launcher.getBody().setLinearVelocity(launcher.getBody().getLinearVelocity().x, launcher.getBody().getLinearVelocity().y);

        }

        // Only the first non-ghost enemy below 1.4 is moved each frame, to 8.5 with a downward
        // speed of 1.5; others wait for later frames. Ghosts are never moved.
        for (Enemy zombie : zombies) {
            pos = zombie.getBody().getPosition();
            if (pos.y < 1.4f && zombie.getName().compareTo("fantasma") != 0) {
                pos.y = 8.5f;
                zombie.getBody().setTransform(pos.x, pos.y, 0);
                zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    private com.elratec.halloweenzombie.actor.Hud overlay;

    private Texture playerSheet;

    /**
     * Loads each sound and music file synchronously, only if the asset manager does not hold it
     * yet, then keeps the shot sound and both looping tracks.
     */
    private void loadAudio() {

        if (!assets.isLoaded("sounds/sfx/shot.ogg")) {
            assets.load("sounds/sfx/shot.ogg", Sound.class);
            // finishLoading blocks until the queued asset is ready, so the get calls below cannot
            // fail for these files.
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


    private TextureRegion coffinRegion;
    private TextureRegion coffinHit;
    private TextureRegion bossRegion;

    /**
     * Destroys every ProjectileActor that reports a hit and queues its removal from the stage.
     */
    private void removeEffects() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ProjectileActor) {
                boolean hit = ((ProjectileActor) actor).isHit();
                if (hit) {
                    ((ProjectileActor) actor).destroy();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Builds five pan frame regions and a three-entry layout, then spawns a pan enemy for each
     * zombiecacerola1 or zombiecacerola2 object.
     */
    private void spawnCacerolas() {
        cacerolaLayout[0] = 6;
        cacerolaLayout[1] = 14;
        cacerolaLayout[2] = 8;

        TextureRegion r1 = new TextureRegion(cacerolaSheet, 0, 0, 1024, 171);
        TextureRegion r2 = new TextureRegion(cacerolaSheet, 0, 171, 1024, 73);
        TextureRegion r3 = new TextureRegion(cacerolaSheet, 0, 244, 1024, 128);
        TextureRegion r4 = new TextureRegion(cacerolaSheet, 512, 762, 178, 128);
        TextureRegion r5 = new TextureRegion(cacerolaSheet, 690, 762, 114, 128);

        cacerolaFrames[0] = r1;
        cacerolaFrames[1] = r2;
        cacerolaFrames[2] = r3;
        cacerolaFrames[3] = r4;
        cacerolaFrames[4] = r5;

        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (object.getName().equals("zombiecacerola1")) {
                float x = (float) ((float) object.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (float) ((float) object.getProperties().get("y") + 6.0f) / ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2((float) x, (float) y);
                // Set before spawnZombie reads it as the pan cooldown: 150 for the first object
                // and 250 for the second.
                cacerolaScore = 150;

                spawnZombie(world, launcher, contactHandler, spawnPoint, true, 0.0f, 0.0f, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaLayout, false);

                spawnPoints.add(spawnPoint);
            }

            if (object.getName().equals("zombiecacerola2")){
                float x = (float) ((float) object.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (float) ((float) object.getProperties().get("y") + 6.0f) / ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2((float) x, (float) y);

                cacerolaScore = 250;

                // Here the spawn x is passed as groundY and 4 as limitX.
                spawnZombie(world, launcher, contactHandler, spawnPoint, false, x, 4f, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaLayout, false);

                spawnPoints.add(spawnPoint);
            }
        }
    }

    /**
     * The mummy layout has four entries and four frame regions, one of them from cacerolaSheetBis.
     */
    private void spawnMomias() {
        momiaLayout[0] = 6;
        momiaLayout[1] = 14;
        momiaLayout[2] = 8;
        momiaLayout[3] = 8;

        TextureRegion w1 = new TextureRegion(cacerolaSheet, 0, 372, 1024, 171);
        TextureRegion w2 = new TextureRegion(cacerolaSheet, 0, 543, 1024, 73);
        // The third mummy strip is the only one taken from cacerolaSheetBis.
        TextureRegion w3 = new TextureRegion(cacerolaSheetBis, 0, 0, 1024, 128);
        TextureRegion w4 = new TextureRegion(cacerolaSheet, 0, 616, 1024, 128);

        momiaFrames[0] = w1;
        momiaFrames[1] = w2;
        momiaFrames[2] = w3;
        momiaFrames[3] = w4;

        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (object.getName().equals("zombiemomia1")) {
                float x = (float) ((float) object.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (float) ((float) object.getProperties().get("y") + 6.0f) / ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2((float) x, (float) y);
                spawnZombie(world, launcher, contactHandler, spawnPoint, true, 0f, 0f, "izquierda", momiaFrames, false, "momia", 1.5f, momiaLayout, false);

                spawnPoints.add(spawnPoint);
            }

            if (object.getName().equals("zombiemomia2")) {
                float x = (float) ((float) object.getProperties().get("x") + 14.0f) / ZombieGame.pixelsPerUnit;
                float y = (float) ((float) object.getProperties().get("y") + 6.0f) / ZombieGame.pixelsPerUnit;

                spawnPoint = new Vector2((float) x, (float) y);
                spawnZombie(world, launcher, contactHandler, spawnPoint, true, 0f, 0f, "izquierda", momiaFrames, false, "momia", 1.5f, momiaLayout, false);

                spawnPoints.add(spawnPoint);
            }
        }
    }


    private OrthogonalTiledMapRenderer mapRenderer;

    /**
     * Each hit coffin is launched and marked caught on every call. The first one found dead is
     * destroyed, queued for removal and counted in killCount.
     */
    public void updateCoffins() {

        Coffin finishedCoffin = null;

        for(Coffin coffin : coffins) {
            if(!coffin.hit)
                continue;
            coffin.launch();
            coffin.caught = true;
            if(coffin.dead) {
                coffin.destroy();
                coffin.addAction(Actions.removeActor());
                finishedCoffin = coffin;
                killCount++;
                // Stopping at the first dead coffin means at most one is removed and counted per
                // call; any others are handled on later frames.
                break;
            }
        }
        // Removal happens after the loop, because removing from a LinkedList while a for-each runs
        // over it throws ConcurrentModificationException.
        if(finishedCoffin != null)
            coffins.remove(finishedCoffin);
    }

    private ZombieActor debris;

    // Turns revived debris back into free-moving enemies of the same kind.
    public void updateDebris() {
        LinkedList<ZombieActor> finished = new LinkedList<ZombieActor>();
        for(ZombieActor debris : debrisList) {
            // Debris that is not revived, or that updateLevelState marked finished this frame, is
            // skipped, and its finished flag is cleared. Pending-removal debris is marked again
            // each frame, so it never revives.
            if(!debris.revived || debris.finished) {
                debris.finished = false;
                continue;
            }
            // The position is read before removeBody, so the new Enemy starts where the debris
            // was.
            Vector2 position = debris.getBody().getPosition();
            debris.removeBody();
            debris.remove();

            if(debris.getName().compareTo("chica") == 0) {
                spawnType = "chica";
                // Revived enemies use "movimientolibre" with 0 and 0 for groundY and limitX.
                // Speeds differ by kind, and only the girl passes true for bossAlive.
                lastZombie = new Enemy(assets, stage, world, launcher, contactHandler, position, 0, 0, "movimientolibre", chicaFrames, true,0f, chicoLayout, true, spawnType);
                lastZombie.setName("chica");
            } else if(debris.getName().compareTo("chico") == 0) {
                spawnType = "chico";
                lastZombie = new Enemy(assets, stage, world, launcher, contactHandler, position, 0, 0, "movimientolibre", chicoFrames, true,1f, chicoLayout, false, spawnType);
                lastZombie.setName("chico");
            } else if(debris.getName().compareTo("tornillos") == 0) {
                spawnType = "tornillos";
                lastZombie = new Enemy(assets, stage, world, launcher, contactHandler, position, 0, 0, "movimientolibre", tornillosFrames, true,1f, tornillosLayout, false, spawnType);
                lastZombie.setName("tornillos");
            } else if(debris.getName().compareTo("cerebro") == 0) {
                spawnType = "cerebro";
                lastZombie = new Enemy(assets, stage, world, launcher, contactHandler, position, 0, 0, "movimientolibre", cerebroFrames, true,1f, cerebroLayout, false, spawnType);
                lastZombie.setName("cerebro");
                // randomInt(1, 3) picks the cooldown: 1 gives 150, 2 gives 200, 3 gives 250, and
                // any other value keeps 150.
                int dam3 = lastZombie.randomInt(1, 3);


                // A local variable, so the cerebroScore field that spawnZombie reads stays as it
                // was.
                int cerebroScore = 150;

                switch (dam3) {
                    case 1:
                        cerebroScore = 150;
                        break;

                    case 2:
                        cerebroScore = 200;
                        break;

                    case 3:
                        cerebroScore = 250;
                        break;
                }

                lastZombie.setBrainCooldown(cerebroScore);

            } else if(debris.getName().compareTo("cacerola") == 0 ) {
                spawnType = "cacerola";
                lastZombie = new Enemy(assets, stage, world, launcher, contactHandler, position, 0, 0, "movimientolibre", cacerolaFrames, true,1f, cacerolaLayout, false, spawnType);
                lastZombie.setName("cacerola");
                int dam3 = lastZombie.randomInt(1, 3);


                int cacerolaScore = 150;

                switch (dam3) {
                    case 1:
                        cacerolaScore = 150;
                        break;

                    case 2:
                        cacerolaScore = 200;
                        break;

                    case 3:
                        cacerolaScore = 250;
                        break;
                }


                lastZombie.setPanCooldown(cacerolaScore);

            } else if(debris.getName().compareTo("fantasma") == 0) {
                spawnType = "fantasma";
                lastZombie = new Enemy(assets, stage, world, launcher, contactHandler, position, 0, 0, "movimientolibre", fantasmaFrames, true,1.5f, fantasmaLayout, false, spawnType);
                lastZombie.setName("fantasma");
            } else if(debris.getName().compareTo("momia") == 0) {
                spawnType = "momia";
                lastZombie = new Enemy(assets, stage, world, launcher, contactHandler, position, 0, 0, "movimientolibre", momiaFrames, true,1.5f, momiaLayout, false, spawnType);
                lastZombie.setName("momia");
            } else if(debris.getName().compareTo("calabaza") == 0) {
                spawnType = "calabaza";
                lastZombie = new Enemy(assets, stage, world, launcher, contactHandler, position, 0, 0, "movimientolibre", calabazaFrames, true,1.5f, calabazaLayout, false, spawnType);
                lastZombie.setName("calabaza");
            }
            zombies.add(lastZombie);
            stage.addActor(lastZombie);
            finished.add(debris);
        }
        // Removal waits until after the loop so the list is not changed while it is iterated.
        // Every debris revived this frame is removed here.
        debrisList.removeAll(finished);
    }

    Skin skin;

    /**
     * Maps Hud controls to player actions each frame. Left and right can both apply in the same
     * frame.
     */
    public void handleInput() {
        // No input is taken while the player is hurt, so the death sequence runs without movement.
        if (contactHandler.getPlayerHurt())
            return;

        if (controls.isRightHeld())
            launcher.moveRight();

        if (controls.isLeftHeld())
            launcher.moveLeft();

        if (controls.isJumpPressed())
            launcher.jump();

        // The alt-jump flag is cleared once it fires, so one press gives one shot, and only while
        // the player is not already shooting.
        if (controls.isJumpAltPressed() && !launcher.shooting) {
            controls.clearJumpAltPressed();
            launcher.shoot();
            shotSound.play();
        }
    }


    I18NBundle strings;

    /**
     * Frees the map, the renderer and the Box2D bodies of the player, boss, enemies and coffins.
     * Actors are queued for removal and the stage is disposed. On Android the current
     * score is also saved through the game services.
     */
    @Override
    public void dispose() {

        // The bodies of the player, boss, enemies and coffins are freed before world.dispose at
        // the end, while the world that owns them still exists.
        super.dispose();
        controls.dispose();

        mapLoader = null;

        if (tiledMap != null)
            tiledMap.dispose();

        if (mapRenderer != null)
            mapRenderer.dispose();

        if (launcher != null)
            launcher.destroyBody();

        if (boss != null)
            boss.removeBody();

        if(hud != null)
            hud.removeBody();

        for (Enemy zombie : zombies) {
            zombie.destroyBody();
        }

        for (Coffin coffin : coffins) {
            coffin.destroy();
        }

        if (overlay != null)
            overlay.destroy();

        // Only removal actions are queued here; stage.dispose follows right after.
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();

        if (skin != null)
            skin.dispose();

        if (debugRenderer != null)
            debugRenderer.dispose();

        // The world goes last, after every body this class tracks has been released.
        if (world != null)
            world.dispose();


        // Only Android saves the Hud score as coins through ZombieGame.services; other platforms
        // do nothing here.
        switch (Gdx.app.getType()) {
            default:
                break;
            case Android:
                ZombieGame.services.setCoins(Hud.getScore());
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
     * One frame in a fixed order: count, input, physics, actors, map, then stage on top of it.
     * After that come death handling, body wrapping, the enemy cycle, which is skipped while the
     * player is dying, and projectile cleanup.
     */
    @Override
    public void render(float delta) {
        super.render(delta);

        // This counter is the clock for spawnBoss and for the coffin-phase time limit.
        elapsedFrames++;

        handleInput();
        stepWorld();
        stage.act();
        // The map is drawn before stage.draw, so actors appear over the tiles.
        this.mapRenderer.setView((OrthographicCamera) stage.getCamera());
        this.mapRenderer.render();
        stage.draw();
        checkLevelEnd();
        // checkLevelEnd may have disposed this screen and set a new one; returning keeps the rest
        // of the frame away from the freed world and stage.
        if (disposed)
            return;
        clampBodies();

        if(!launcher.isDying()) {
            // convertZombie runs before updateLevelState, and updateLevelState before
            // updateDebris, so finished flags set this frame are seen by updateDebris in the same
            // frame.
            convertZombie();
            updateLevelState();
            // updateLevelState can end the level and dispose the screen, so the frame stops here
            // in that case.
            if (disposed)
                return;
            updateDebris();
            spawnBoss();
        }

        removeDoneEffects();

        removeEffects();

    }

    /**
     * Only the screen size is passed to the viewport here.
     */
    @Override
    public void resize(int width, int height) {
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // The stage gets input so the Hud controls work, and the back key is caught.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);

        // Level music starts when the screen is shown; it keeps looping until an end path stops
        // it.
        levelMusic.play();
    }

    /**
     * Removes at most one debris hit by a pang per call, then runs the coffin phase once
     * groupIndex equals debrisLimit, and ends the level by time or by coffin count.
     */
    public void updateLevelState() {
        ZombieActor rem = null;

        for(ZombieActor zombie : debrisList) {
            if(!zombie.pendingRemoval)
                continue;
            // Each pending debris is destroyed and marked finished on every call, and updateDebris
            // skips it because of that. Only debris also hit by a pang is taken off the stage and
            // the list.
            zombie.destroy();
            zombie.finished = true;
            if(zombie.hitByPang) {
                zombie.removeBody();
                zombie.addAction(Actions.removeActor());
                rem = zombie;
                // As in updateCoffins, only one entry is removed per call, and only after the loop
                // ends.
                break;
            }
        }
        if(rem != null)
            debrisList.remove(rem);

        // With the static group index at 6, the boss, if present, is removed along with its music,
        // and the coffins take over.
        if(ZombieActor.groupIndex == debrisLimit) {
            if(boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;

                if(calabazaMusic.isPlaying())
                    calabazaMusic.stop();
            }

            // The first call here builds the coffins and resets elapsedFrames, so the 1500 below
            // counts from this moment.
            spawnCoffins();

            // 1500 frames is about 25 seconds at 60 fps. Six destroyed coffins end the level
            // sooner.
            if(elapsedFrames > 1500 || killCount == 6) {

                if (!levelDone) {

                    if(calabazaMusic.isPlaying())
                        calabazaMusic.stop();

                    if (levelMusic.isPlaying())
                        levelMusic.stop();

                    this.dispose();

                    if (zombies.size() > 0)
                        zombies.clear();

                    // A stored score of 40 or lower is raised to 40, so 35 becomes 40 while 52
                    // stays. Both branches open the same MenuScreen with the "final" string.
                    if (ZombieGame.services.getScore() <= 40) {
                        ZombieGame.services.setScore(40);
                        game.setScreen(new MenuScreen(game, strings.get("final"), "final"));
                    }
                    else {
                        game.setScreen(new MenuScreen(game, strings.get("final"), "final"));
                    }
                }

            }
        }
    }

    // Replaces the first disabled enemy with a debris actor of the same kind.
    public void convertZombie() {

        Vector2 position;

        for (Enemy zombie : zombies) {

            if (zombie.disabled) {
                // The position is read before destroyBody, so the debris appears where the enemy
                // stood.
                position = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());

                if (zombie.getName().compareTo("chica") == 0) {

                    // Every debris gets debrisLimit and a speed of 1.5, plus the stand, walk and
                    // hit regions of its kind.
                    debris = new ZombieActor(world, contactHandler, position, chicaStand, chicaWalk, chicaHit, assets,debrisLimit, 1.5f);
                    debris.setName("chica");
                } else if (zombie.getName().compareTo("chico") == 0) {

                    debris = new ZombieActor(world, contactHandler, position, chicoStand, chicoWalk, chicoHit, assets, debrisLimit, 1.5f);
                    debris.setName("chico");
                } else if (zombie.getName().compareTo("tornillos") == 0) {

                    debris = new ZombieActor(world, contactHandler, position, tornillosStand, tornillosWalk, tornillosHit, assets, debrisLimit, 1.5f);
                    debris.setName("tornillos");
                } else if (zombie.getName().compareTo("cerebro") == 0) {

                    debris = new ZombieActor(world, contactHandler, position, cerebroStand, cerebroWide, cerebroHit, assets,debrisLimit, 1.5f);
                    debris.setName("cerebro");
                } else if (zombie.getName().compareTo("cacerola") == 0) {

                    debris = new ZombieActor(world, contactHandler, position, cacerolaStand, cacerolaWide, cacerolaHit, assets, debrisLimit, 1.5f);
                    debris.setName("cacerola");

                } else if (zombie.getName().compareTo("momia") == 0) {

                    debris = new ZombieActor(world, contactHandler, position, momiaStand, momiaWalk, momiaHit, assets, debrisLimit, 1.5f);
                    debris.setName("momia");
                } else if (zombie.getName().compareTo("fantasma") == 0) {

                    debris = new ZombieActor(world, contactHandler, position, ghostStand, fantasmaWide, fantasmaHit, assets, debrisLimit,1.5f);
                    debris.setName("fantasma");
                } else if (zombie.getName().compareTo("calabaza") == 0) {
                    debris = new ZombieActor(world, contactHandler, position, calabazaStand, calabazaWalk, calabazaHit, assets, debrisLimit, 1.5f);
                    debris.setName("calabaza");
                }
                // Debris joins debrisList so that updateLevelState and updateDebris can track it.
                debrisList.add(debris);
                stage.addActor(debris);

                if (zombie != null)
                    zombies.remove(zombie);

                // Every other enemy's disabled flag is cleared, so at most one enemy converts per
                // call and the rest must be disabled again to convert.
                for (Enemy zombie2 : zombies)
                    zombie2.disabled = false;

                // Breaking right after the remove stops the iterator before it can detect the
                // change to zombies.
                break;
            }
        }
    }
}
