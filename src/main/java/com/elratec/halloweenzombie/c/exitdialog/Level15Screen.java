/*
 * Runs a level as a libGDX screen: MapPhysics turns map layers into bodies in a Box2D world, and a
 * CollisionListener, the HUD controls and a BackKeyStage tie the player, zombie enemies, a late
 * boss and coffins together. Each render frame reads input, steps physics at a fixed rate, draws
 * map and stage, then applies the rules in order: death, falling-body respawn, enemy-to-corpse
 * conversion, corpse removal and level clearing, revival and boss spawn. Actors move between the
 * zombies, corpses and coffins lists, and ZombieActor.groupIndex reaching requiredCount clears the
 * level. A lost life or a finished level disposes this screen and sets a new one.
 */
package com.elratec.halloweenzombie.c.exitdialog;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Hud;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.control.CollisionListener;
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

public class Level15Screen extends BaseScreen {
    private Hud hud;
    private TmxMapLoader mapLoader;
    private TiledMap map;
    private OrthogonalTiledMapRenderer mapRenderer;
    /**
     * Copy of the stage camera's combined matrix, scaled by ZombieGame.pixelsPerUnit once in
     * createMap.
     */
    private Matrix4 scaledCamera;
    private Box2DDebugRenderer debugRenderer;
    private Texture ninjaSheet;
    public Player player;
    private Texture zombieSheet;
    private ZombieActor spawnedZombie;
    private TextureRegion boyRegion;
    private TextureRegion boyWideRegion;
    private TextureRegion girlRegion;
    private TextureRegion girlWideRegion;
    private TextureRegion boyDestroyedRegion;
    private TextureRegion girlDestroyedRegion;
    private CollisionListener contactListener;
    public Stage stage;
    private World world;
    public Boss boss = null;
    private boolean unusedFlag = false;
    private com.elratec.halloweenzombie.control.Hud hudControls;
    /**
     * Field initializers run after super(game) returns, so the game's AssetManager is ready for
     * every load step in the constructor.
     */
    private final AssetManager assets = this.game.getAssets();
    private Sound shotSound;
    Music levelMusic;
    private Music calabazaMusic;
    /**
     * zombies holds live Enemy actors, corpses holds ZombieActor replacements for disabled
     * enemies, coffinSpawns holds the five starting points where coffins appear later, and coffins
     * holds coffins still on the map.
     */
    private LinkedList<Enemy> zombies = new LinkedList<>();
    private LinkedList<ZombieActor> corpses = new LinkedList<>();
    private LinkedList<Vector2> coffinSpawns = new LinkedList<>();
    private LinkedList<Coffin> coffins = new LinkedList<>();
    /**
     * Time not yet stepped, carried between frames by stepPhysics; it is below 1/60 s after each
     * call.
     */
    private float physicsAccumulator = 0;
    private TextureRegion[] boyRegions = new TextureRegion[2];
    private TextureRegion[] girlRegions = new TextureRegion[2];
    private TextureRegion[] ninjaRegions;
    /**
     * Filled with 15 and 10 in spawnZombies and handed to every Enemy, including revived ones.
     */
    private int[] frameCounts = new int[2];
    Skin skin;
    I18NBundle bundle;
    /**
     * Set by BackKeyStage when the exit dialog opens; while it is true advanceLevel does not leave
     * the level.
     */
    boolean exitDialogShown = false;
    private boolean bossSpawned = false;
    /**
     * At 60 frames a second this is about 57.5 s into the level.
     */
    private final int bossSpawnFrame = 3450;
    /**
     * Compared with ZombieActor.groupIndex, which the constructor resets to 0.
     */
    private final int requiredCount = 5;
    private final float zombieSpeed = 6.0f;
    private final float zombieJump = 1.5f;
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    private final String levelName = "15 2-2";
    private final String mapPath = "gfx/tmx/level15/level15_2.tmx";
    private final int levelNumber = 15;
    private final String nextLevelName = "level16_1";
    private final String historyKey = "historialevel16";
    private final String coffinName = "ataud";
    private final int bonusScore = 1000;
    /**
     * Counts render calls; spawnCoffins resets it to 0 when the coffins appear, so the exit
     * timeout in advanceLevel counts from that moment.
     */
    private int frameCount = 0;
    /**
     * Coffins destroyed after being hit; five of them, one per spawn point, end the level early.
     */
    private int coffinsOpened = 0;
    private TextureRegion bossRegion;
    private TextureRegion coffinRegion;
    private TextureRegion coffinDestroyedRegion;
    private String spawnName = "";
    /**
     * Null until spawnCoffins places the coffins; afterwards it holds the last one created and
     * stops them being placed again.
     */
    Coffin currentCoffin = null;
    private Enemy currentEnemy;
    private ZombieGame zombieGame;

    private Vector2 spawnPoint;

    public Level15Screen(ZombieGame game) {
        super(game);
        this.zombieGame = game;
        // Continuous rendering makes render run every frame, which frameCount and the boss and
        // exit timers rely on.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // Reset so each new instance, including the one created after a lost life, counts freed
        // zombies from zero.
        ZombieActor.groupIndex = 0;
        // The order matters: textures must exist before createMap builds the HUD with ninjaSheet,
        // the stage from createUi must exist before createMap reads its camera, createMap makes
        // the world and contactListener that createPlayer needs, and spawnZombies passes the
        // player to every enemy.
        loadSounds();
        loadTextures();
        createUi();
        createMap();
        Gdx.input.setInputProcessor(stage);
        createPlayer();
        spawnZombies();
        loadMapLayers();
    }

    private void createUi() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // Virtual size 800 by 928 stretched to the window; the stage gets this screen so it can
        // read skin and bundle, which loadTextures has already set.
        stage = new BackKeyStage(this, new StretchViewport(800, 928));
    }

    private void createPlayer() {
        player = null;
        // Each region is a 64-pixel-high strip of the ninja sheet; the boss strip and the two
        // coffin regions are cut here too and used later by spawnBoss and spawnCoffins.
        TextureRegion idleSquat = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion attack = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion jump = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion celebrate = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion death = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion sprint = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinDestroyedRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        ninjaRegions = new TextureRegion[7];
        ninjaRegions[0] = celebrate;
        ninjaRegions[1] = idleSquat;
        ninjaRegions[2] = attack;
        ninjaRegions[3] = jump;
        ninjaRegions[4] = sprint;
        ninjaRegions[6] = death;
        Vector2 spawn = new Vector2(playerStartX, playerStartY);
        boolean fromRight = true;
        // Starts at (0.7, 1.7) in world units with fromRight true; hudControls already exists
        // because createMap ran first.
        player = new Player(world, contactListener, stage, ninjaRegions, spawn, fromRight, hudControls, false, assets);
        stage.addActor(player);
    }

    private void createMap() {
        // The HUD starts from the score returned by Hud.loadScore and draws on the shared stage.
        hudControls = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelName, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        map = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(map);
        // Correct size
        scaledCamera = new Matrix4(stage.getCamera().combined);
        // Scaling by pixelsPerUnit relates world units to the stage's pixel coordinates.
        scaledCamera.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);
        debugRenderer = new Box2DDebugRenderer();
        // Static shapes are drawn in opaque red by the debug renderer.
        debugRenderer.SHAPE_STATIC.set(1f, 0.f, 0f, 1f);
        // Que empiece el juego
        world = new World(new Vector2(0, -10), true);
        contactListener = new CollisionListener();
        world.setContactListener(contactListener);
    }

    private void respawnFallenBodies() {
        Vector2 playerPosition = Vector2.Zero;
        // A player whose body drops below y 1.4 is moved back up to y 8.5 at the same x, keeping
        // its horizontal velocity and falling at -0.6.
        if (player.getBodyY() < 1.4f) {
            playerPosition = player.getBody().getPosition();
            playerPosition.y = 8.50f;
            player.getBody().setTransform(playerPosition.x, playerPosition.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // Only the first fallen enemy is moved each frame because of the break; any other fallen
        // enemy waits for a later frame and is given -1.5 vertically.
        for (Enemy zombie : zombies) {
            playerPosition = zombie.getBody().getPosition();
            if (playerPosition.y < 1.4f) {
                playerPosition.y = 8.50f;
                zombie.getBody().setTransform(playerPosition.x, playerPosition.y, 0);
                zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        frameCount++;
        // Read player's input
        handleControls();
        stepPhysics();
        // Draw the scaled map
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        // Render sprites
        stage.draw();
        // Terminar nivel
        checkLevelEnd();
        // checkLevelEnd can dispose this screen and switch to another; returning here keeps the
        // rules below from touching the released world.
        if (disposed) {
            return;
        }
        // Respawns para las criaturas que caen
        respawnFallenBodies();
        // While the player is dying, corpse conversion, level progress, revival and the boss spawn
        // all wait.
        if (!player.isDying()) {
            // Si un zombie fue liberado por el PANG
            spawnCorpse();
            // Comprobar si un zombie fue destruido con el PANG y comprobar si hay que avanzar de nivel
            advanceLevel();
            // advanceLevel can dispose this screen when the level ends, so the frame stops here in
            // that case.
            if (disposed) {
                return;
            }
            // Si un zombie muerto se acerco, respawnear uno vivo
            reviveCorpses();
            spawnBoss();
        }
    }

    private void checkLevelEnd() {
        // Acts only when the listener reports the player hurt and the player has dead
        // set (death animation over).
        if (contactListener.getPlayerHurt()) {
            // Pausing and marking dying repeat every frame until the player's dead flag turns
            // true.
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                // A life is taken once per death, because the screen is replaced within the same
                // call.
                player.loseLife();
                if (player.getLives() == 0) {
                    // Player.lives is restored to the game-wide value before leaving for
                    // the game over screen.
                    Player.lives = ZombieGame.initialLives;
                    releaseMusic();
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    this.game.setScreen(new GameOverScreen(this.game));
                    return;
                }
                // With lives left, the boss music is stopped, resources are released and a fresh
                // Level15Screen restarts the level from its start.
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
                releaseMusic();
                dispose();
                if (zombies.size() > 0)
                    zombies.clear();
                this.game.setScreen(new Level15Screen(this.game));
            }
        }
    }

    // Replaces the first flagged zombie with a corpse actor at its position
    public void spawnCorpse() {
        for (Enemy zombie : zombies) {
            // Only the first disabled enemy is converted per frame; the break after removing it
            // from zombies is needed because the for-each loop must not continue over a modified
            // list.
            if (zombie.disabled) {
                Vector2 currentPosition = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());
                // Any name other than chica, including chico, gets the boy regions.
                if (zombie.getName().compareTo("chica") != 0) {
                    spawnedZombie = new ZombieActor(world, contactListener, currentPosition, boyRegion, boyWideRegion, boyDestroyedRegion, assets, zombieSpeed, zombieJump);
                    spawnedZombie.setName("chico");
                } else {
                    spawnedZombie = new ZombieActor(world, contactListener, currentPosition, girlRegion, girlWideRegion, girlDestroyedRegion, assets, zombieSpeed, zombieJump);
                    spawnedZombie.setName("chica");
                }
                corpses.add(spawnedZombie);
                stage.addActor(spawnedZombie);
                if (zombie != null) {
                    zombies.remove(zombie);
                }
                // Every remaining enemy has disabled cleared, so others flagged in the same frame
                // are not converted.
                Iterator<Enemy> iterator = zombies.iterator();
                while (iterator.hasNext()) {
                    Enemy currentZombie = iterator.next();
                    currentZombie.disabled = false;
                }
                break;
            }
        }
    }

    private void spawnZombies() {
        // Both sprite strips are 1024 pixels wide; boy strips sit at y 0 and 82, girl strips at y
        // 206 and 277.
        frameCounts[0] = 15;
        frameCounts[1] = 10;
        TextureRegion regionTriggerChico1 = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion regionConstantChico = new TextureRegion(zombieSheet, 0, 82, 1024, 124);
        boyRegions[0] = regionTriggerChico1;
        boyRegions[1] = regionConstantChico;

        // Each enemy gets a new Vector2 that is also stored in coffinSpawns, so the five coffins
        // later appear at the five starting points.
        spawnPoint = new Vector2(2.75f, 2.56f);
        spawnZombie(world, player, contactListener, spawnPoint, true, 0, 0, "derecha", boyRegions, false, "chico", 1.5f, frameCounts, false);
        coffinSpawns.add(spawnPoint);
        spawnPoint = new Vector2(5.37f, 2.56f);
        spawnZombie(world, player, contactListener, spawnPoint, false, 0, 0, "izquierda", boyRegions, false, "chico", 1.5f, frameCounts, false);
        coffinSpawns.add(spawnPoint);

        TextureRegion regionTriggerChica1 = new TextureRegion(zombieSheet, 0, 206, 1024, 71);
        TextureRegion regionConstantChica = new TextureRegion(zombieSheet, 0, 277, 1024, 128);
        girlRegions[0] = regionTriggerChica1;
        girlRegions[1] = regionConstantChica;
        spawnPoint = new Vector2(1.20f, 7.70f);
        // The two upper girls get limits 1.20 and 6.76; the other three enemies pass 0 and 0.
        spawnZombie(world, player, contactListener, spawnPoint, true, 1.20f, 6.76f, "derecha", girlRegions, false, "chica", 1.5f, frameCounts, true);
        coffinSpawns.add(spawnPoint);

        spawnPoint = new Vector2(6.76f, 7.70f);
        spawnZombie(world, player, contactListener, spawnPoint, false, 1.20f, 6.76f, "izquierda", girlRegions, false, "chica", 1.5f, frameCounts, true);
        coffinSpawns.add(spawnPoint);

        spawnPoint = new Vector2(4.00f, 5.50f);
        // This enemy alone starts with a negative speed, -1.5.
        spawnZombie(world, player, contactListener, spawnPoint, false, 0, 0, "izquierda", girlRegions, false, "chica", -1.5f, frameCounts, true);
        coffinSpawns.add(spawnPoint);
    }

    private void loadMapLayers() {
        // initShapes and disposeShapes must bracket all the createRectangleBodies calls. Only
        // stopsTag passes true.
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, map, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.ghostStopTag, ZombieGame.ghostStopTag, false);
        MapPhysics.disposeShapes();
    }

    private void loadTextures() {
        // Load spritesheets
        zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);
        // Base texture region for a zombie sprite
        girlRegion = new TextureRegion(zombieSheet, 0, 533, 128, 128);
        girlWideRegion = new TextureRegion(zombieSheet, 0, 533, 256, 128);
        boyRegion = new TextureRegion(zombieSheet, 0, 405, 128, 128);
        boyWideRegion = new TextureRegion(zombieSheet, 0, 405, 256, 128);
        boyDestroyedRegion = new TextureRegion(zombieSheet, 0, 661, 128, 128);
        girlDestroyedRegion = new TextureRegion(zombieSheet, 128, 661, 128, 128);
    }

    private void loadSounds() {
        // Each asset is queued only when absent and finishLoading blocks until it is ready, so
        // calabaza.ogg, which releaseMusic unloads, is loaded again when the level restarts.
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
        // Both tracks loop; level music starts in show and boss music in spawnBoss.
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    @Override
    public void show() {
        super.show();
        // Input is pointed at the stage again each time the screen is shown, and catching the back
        // key lets BackKeyStage receive BACK on Android instead of the system handling it.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    private void spawnBoss() {
        // Runs once: only after frame 3450, only while groupIndex has not reached requiredCount,
        // and only if the stage does not already hold this boss by identity.
        if (!bossSpawned && frameCount > bossSpawnFrame) {
            if (ZombieActor.groupIndex != requiredCount) {
                if (!stage.getActors().contains(boss, true)) {
                    // x is a tenth of ZombieGame.widthUnit and y is 7.8 world units.
                    Vector2 bossCoordinates = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
                    boss = new Boss(world, contactListener, bossCoordinates, bossRegion, assets, player);
                    stage.addActor(boss);
                    bossSpawned = true;
                    calabazaMusic.play();
                }
            }
        }
    }

    private void spawnZombie(World world, Player player, CollisionListener collisionListener,
                             Vector2 coordinates, boolean takesPang, float limit1, float limit2,
                             String direction, TextureRegion[] textures, boolean paused,
                             String name, float speed, int[] currentFrames, boolean girl) {
        // The enemy is named for the region choice in spawnCorpse and reviveCorpses and registered
        // in both zombies and stage; currentEnemy keeps the last one made.
        currentEnemy = new Enemy(assets, stage, world, player, collisionListener, coordinates,
                limit1, limit2, direction, textures, paused, speed, currentFrames, girl, name);
        currentEnemy.setName(name);
        zombies.add(currentEnemy);
        stage.addActor(currentEnemy);
    }

    public void advanceLevel() {
        ZombieActor targetZombie = null;
        Iterator<ZombieActor> iterator = corpses.iterator();
        while (iterator.hasNext()) {
            ZombieActor zombie = iterator.next();
            // A corpse marked pendingRemoval is destroyed and marked finished, which makes
            // reviveCorpses skip it this frame; only one also hit by the pang leaves corpses, at
            // most one per frame.
            if (zombie.pendingRemoval) {
                zombie.destroy();
                zombie.finished = true;
                if (zombie.hitByPang) {
                    zombie.removeBody();
                    zombie.addAction(Actions.removeActor());
                    targetZombie = zombie;
                    break;
                }
            }
        }
        if (targetZombie != null) {
            // Removal waits until after the loop so the iterator is not used over a changed list.
            corpses.remove(targetZombie);
        }
        if (ZombieActor.groupIndex == requiredCount) {// Liberaron a todos los enemigos
            // Once all are freed, the boss, if present, loses its body and actor and its music
            // stops.
            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }
            // Called every frame while cleared; spawnCoffins places coffins once and then only
            // updates them.
            spawnCoffins();
            // Leaves after 1000 frames counted from the coffins' appearance, about 16.7 s at 60
            // frames a second, or once all five coffins are opened, unless the exit dialog is up.
            if ((frameCount > 1000 || coffinsOpened == 5) && !exitDialogShown) {
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
                if (levelMusic.isPlaying()) {
                    levelMusic.stop();
                }
                dispose();
                if (zombies.size() > 0) {
                    zombies.clear();
                }
                // A stored score of 15 or less is raised to 15; either way the menu screen shows
                // the historyKey text and names level16_1 as next.
                if (ZombieGame.services.getScore() <= 15) {
                    ZombieGame.services.setScore(15);
                    this.game.setScreen(
                            new MenuScreen(this.game, bundle.get(historyKey), nextLevelName));
                } else {
                    this.game.setScreen(
                            new MenuScreen(this.game, bundle.get(historyKey), nextLevelName));
                }
            }
        }
    }

    private void spawnCoffins() {
        if (currentCoffin == null) {
            // frameCount restarts here so the exit timeout counts from the coffins' appearance;
            // one coffin is made per point in coffinSpawns.
            frameCount = 0;
            for (Vector2 vector2 : coffinSpawns) {
                currentCoffin = new Coffin(coffinName, world, vector2, coffinRegion, coffinDestroyedRegion, assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        updateCoffins();
    }

    public void updateCoffins() {
        Coffin targetCoffin = null;
        Iterator<Coffin> iterator = coffins.iterator();
        while (iterator.hasNext()) {
            Coffin coffin = iterator.next();
            // A hit coffin is launched and marked caught every frame until its dead flag turns
            // true; then it is destroyed, counted and removed, one per frame.
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    coffinsOpened++;
                    targetCoffin = coffin;
                    break;
                }
            }
        }
        if (targetCoffin != null) {
            coffins.remove(targetCoffin);
        }
    }

    public void reviveCorpses() {
        Iterator<ZombieActor> corpseIterator = corpses.iterator();
        while (corpseIterator.hasNext()) {
            ZombieActor zombie = corpseIterator.next();
            // finished lasts one frame: a corpse not revived, or marked finished by advanceLevel,
            // has it cleared and is skipped.
            if (!zombie.revived || zombie.finished) {
                zombie.finished = false;
                continue;
            }
            // A revived corpse becomes an Enemy at its position in movimientolibre mode with
            // paused true, boys at speed 1 and girls at speed 0.
            Vector2 currentPosition = zombie.getBody().getPosition();
            zombie.removeBody();
            zombie.remove();
            if (zombie.getName().compareTo("chica") != 0) {
                spawnName = "chico";
                currentEnemy = new Enemy(assets, stage, world, player, contactListener, currentPosition, 0, 0, "movimientolibre", boyRegions, true, 1f, frameCounts, false, spawnName);
                currentEnemy.setName("chico");
            } else {
                spawnName = "chica";
                currentEnemy = new Enemy(assets, stage, world, player, contactListener, currentPosition, 0, 0, "movimientolibre", girlRegions, true, 0f, frameCounts, true, spawnName);
                currentEnemy.setName("chica");
            }
            zombies.add(currentEnemy);
            stage.addActor(currentEnemy);
            // Removal goes through the iterator, so the loop can keep walking corpses after it.
            corpseIterator.remove();
        }
    }

    // Fixed 60 Hz physics step
    private void stepPhysics() {
        // The frame time is clamped to 0.25 s, so a long stall adds at most that much. Each call
        // steps as many times as the accumulated time needs, with a fixed 1/60 s step.
        float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        physicsAccumulator += frameTime;
        // Example: a 0.0333 s frame at 30 frames a second runs two steps and carries the rest; a
        // stall clamped to 0.25 s runs about 15 steps.
        while (physicsAccumulator >= 1 / 60f) {
            physicsAccumulator -= 1 / 60f;
            float timeStep = 1 / 60f;
            int velIterations = 6;
            int posIterations = 2;
            world.step(timeStep, velIterations, posIterations);
        }
    }

    public void handleControls() {
        // No input is read while the listener reports the player hurt; if right and left are both
        // held, both moves are applied.
        if (!contactListener.getPlayerHurt()) {
            if (hudControls.isRightHeld()) {
                player.moveRight();
            }
            if (hudControls.isLeftHeld()) {
                player.moveLeft();
            }
            if (hudControls.isJumpPressed()) {
                player.jump();
            }
            // clearJumpAltPressed consumes the press, so each press fires at most one shot, and
            // none while shooting is set.
            if (hudControls.isJumpAltPressed() &&
                    !player.shooting) {
                hudControls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    final void releaseMusic() {
        // Only the boss track is unloaded from the AssetManager, so loadSounds loads it again for
        // the next Level15Screen while the level track stays loaded.
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (calabazaMusic.isPlaying()) {
            calabazaMusic.stop();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        mapLoader = null;
        if (map != null) {
            map.dispose();
        }
        if (mapRenderer != null) {
            mapRenderer.dispose();
        }
        // Bodies of player, boss, enemies and coffins are released before world.dispose below
        // frees the world they belong to.
        if (player != null) {
            player.destroyBody();
        }
        if (boss != null) {
            boss.removeBody();
        }
        for (Enemy enemy : zombies) {
            enemy.destroyBody();
        }
        for (Coffin coffin : coffins) {
            coffin.destroy();
        }
        if (hud != null) {
            hud.destroy();
        }
        // Every actor left on the stage is given a removal action before the stage itself is
        // disposed.
        Iterator<Actor> actors = stage.getActors().iterator();
        while (actors.hasNext()) {
            Actor actor = actors.next();
            actor.addAction(Actions.removeActor());
        }
        world.dispose();
        debugRenderer.dispose();
        skin.dispose();
        stage.dispose();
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
    public void resume() {
        super.resume();
    }

    @Override
    public void resize(int width, int height) {
        // Only the screen size changes; the viewport's world size stays 800 by 928.
        stage.getViewport().setScreenSize(width, height);
    }
}
