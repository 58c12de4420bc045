/*
 * Runs one level as a libGDX screen: a Tiled map made into Box2D bodies, a player, four patrolling
 * enemies and later a boss and coffins, all actors on one stage. Each render counts a frame, reads
 * HUD input, steps physics and draws. It then checks for death, turns disabled enemies into
 * captives and revived captives back into enemies, and spawns the boss after enough frames. Once
 * the static ZombieActor.groupIndex reaches 4, coffins appear, and breaking all of them or
 * outlasting a frame limit opens the menu.
 */
package com.elratec.halloweenzombie.dialogs;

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

public class ZombieLevelScreen extends BaseScreen {
    Skin skin;
    public Stage stage;
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;

    private OrthogonalTiledMapRenderer mapRenderer;
    private Matrix4 hudMatrix;
    private Box2DDebugRenderer debugRenderer;
    private float physicsAccumulator = 0f;

    private TextureRegion boyRegionAlt;
    private TextureRegion kidRegionWide;
    private TextureRegion boyRegion;
    private TextureRegion girlRegion;
    private TextureRegion boyIdleRegion;
    private TextureRegion girlIdleRegion;
    private TextureRegion ninjaRegion;
    private TextureRegion coffinRegion;
    private TextureRegion ninjaFrames[];

    private Texture zombieSheet;
    private Texture ninjaSheet;
    Music levelMusic;
    private Music calabazaMusic;
    private Sound shotSound;
    I18NBundle bundle;
    private CollisionListener contactHandler;
    private World physicsWorld;
    private Hud levelEffects;
    private boolean paused = false;
    private boolean ghostSpawned = false;

    /**
     * Field initializers run after super(game), so game is already usable here.
     */
    private final AssetManager assets = game.getAssets();
    private LinkedList<Enemy> zombies = new LinkedList<>();
    private LinkedList<ZombieActor> captives = new LinkedList<>();

    private LinkedList<Vector2> spawnPositions = new LinkedList<>();
    private LinkedList<Coffin> coffins = new LinkedList<>();

    public Player player;
    public Boss boss = null;

    private TextureRegion boyFrames[] = new TextureRegion[2];
    private TextureRegion girlFrames[] = new TextureRegion[2];
    private int[] frameDelays = new int[2];
    private ZombieActor captive;
    private Vector2 position;
    /**
     * Shared with LevelExitPromptStage and ExitDialog2. It is set while the exit dialog is open,
     * and it also holds back the level-complete transition in updateZombies.
     */
    boolean dialogOpen = false;
    private final int spawnDelay;
    private final int killsGoal;
    private final float worldMoveSpeed;
    private final float jumpHeight;
    private final float hitboxWidthPlayer;
    private final float hitboxHeightPlayer;
    private final String currentStageTitle;
    private final String tmxData;
    private final int currentStageNumber;
    private final String nextScreenName;
    private final String clearedLevelKey;
    private final String levelIntroResId;
    private final int stopWatchSec;
    /**
     * Counts render calls. spawnGhost compares it with spawnDelay, and spawnCoffins resets it to
     * 0, so the stopWatchSec limit counts from the coffins' arrival.
     */
    private int delayCounter;
    /**
     * Number of coffins broken by removeCoffins; reaching killsGoal ends the level.
     */
    private int killer = 0;
    private ZombieGame mainGame;
    private TextureRegion coffinTexture;
    private com.elratec.halloweenzombie.control.Hud levelHud;

    public ZombieLevelScreen(final ZombieGame game) {
        super(game);
        spawnDelay = 3450;
        killsGoal = 4;
        worldMoveSpeed = 6f;
        jumpHeight = 1.5f;
        hitboxWidthPlayer = 0.7f;
        hitboxHeightPlayer = 1.7f;
        currentStageTitle = "13 2-2";
        tmxData = "gfx/tmx/level13/level13_2.tmx";
        currentStageNumber = 13;
        nextScreenName = "level14_1";
        clearedLevelKey = "historialevel14";
        levelIntroResId = "ataud";
        stopWatchSec = 1500;
        delayCounter = 0;
        this.mainGame = game;

        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        // groupIndex is static, so it is reset for every new or restarted level; spawnGhost and
        // updateZombies read it to decide the phase.
        ZombieActor.groupIndex = 0;

        // Order matters: the HUD and matrix in createWorld need the stage, the player needs the
        // world, contact handler and HUD, enemies need the player, and map bodies need the loaded
        // map and the world.
        loadAssets();
        loadTextures();
        createSkinAndStage();
        createWorld();
        createPlayer();
        createSpawners();
        loadMapObjects();
    }

    /**
     * Last coffin created. Once it is non-null, spawnCoffins no longer creates the set.
     */
    Coffin coffinman;

    private void spawnCoffins() {
        // Creates one coffin per stored spawn position, four in all, only on the first call.
        if (coffinman == null) {
            delayCounter = 0;
            for (Vector2 s : spawnPositions) {
                coffinman = new Coffin(levelIntroResId, physicsWorld, s, coffinRegion, coffinTexture, assets);
                coffinman.setName(levelIntroResId);
                coffins.add(coffinman);
                stage.addActor(coffinman);
            }

        }
        // Runs on every call, so hit coffins are processed each frame while groupIndex is 4.
        removeCoffins();
    }

    /**
     * Places four girl enemies at x 2 and 6, y 6.4 and 3.6, walking at −1.5 with frame delays 15
     * and 10. Each position, after a shift, is also recorded as a coffin spawn point.
     */
    private void createSpawners() {
        frameDelays[0] = 15;
        frameDelays[1] = 10;
        TextureRegion zombieRegion = new TextureRegion(zombieSheet, 0, 206, 1024, 71);
        TextureRegion zombieRegion2 = new TextureRegion(zombieSheet, 0, 277, 1024, 128);
        girlFrames[0] = zombieRegion;
        girlFrames[1] = zombieRegion2;

        position = new Vector2(2, 6.4f);
        spawnCaptive(physicsWorld, player, contactHandler, position, false, 0f, 0f, "izquierda", girlFrames, false, "chica", -1.5f, frameDelays, true);
        // The stored point is the upper enemy position moved up 1.35, for example 6.4 + 1.35 =
        // 7.75. Lower rows move down 1.92, to 1.68.
        position.y += 1.35f;
        spawnPositions.add(position);

        position = new Vector2(2, 3.6f);
        spawnCaptive(physicsWorld, player, contactHandler, position, false, 0f, 0f, "izquierda", girlFrames, false, "chica", -1.5f, frameDelays, true);
        position.y -= 1.92f;
        spawnPositions.add(position);

        position = new Vector2(6, 6.4f);
        spawnCaptive(physicsWorld, player, contactHandler, position, false, 0f, 0f, "izquierda", girlFrames, false, "chica", -1.5f, frameDelays, true);
        position.y += 1.35f;
        spawnPositions.add(position);

        position = new Vector2(6, 3.6f);
        spawnCaptive(physicsWorld, player, contactHandler, position, false, 0f, 0f, "izquierda", girlFrames, false, "chica", -1.5f, frameDelays, true);
        position.y -= 1.92f;
        spawnPositions.add(position);
    }

    private void loadMapObjects() {
        // Shapes are set up before and freed after all body creation. Each tag becomes rectangle
        // bodies, only stopsTag with the flag true, and the ground tag also gets polyline bodies.
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.disposeShapes();
    }

    private void spawnCaptive(World world,
                              Player player,
                              CollisionListener contactListener,
                              Vector2 position,
                              boolean spawn,
                              float patrolLeft,
                              float patrolRight,
                              String text,
                              TextureRegion[] frames,
                              boolean spawnable,
                              String name,
                              float speed,
                              int[] delays,
                              boolean flipX) {
        // Stores the new enemy in the shared living field, which releaseCaptives also overwrites.
        living = new Enemy(assets,
                stage,
                world,
                player,
                contactListener,
                position,
                patrolLeft,
                patrolRight,
                text,
                frames,
                spawnable,
                speed,
                delays,
                flipX,
                name);
        living.setName(name);
        zombies.add(living);
        stage.addActor(living);
    }

    private void checkLevelEnd() {
        // Runs every frame. Once the contact handler reports a hurt player, the player is paused
        // and set dying; nothing more happens until the player's dead flag is set.
        if (contactHandler.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);

            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // With no lives left, the static life count is restored to initialLives before
                    // GameOverScreen opens, so a later game starts with full lives.
                    Player.lives = ZombieGame.initialLives;
                    releaseMusic();
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if(calabazaMusic.isPlaying()){
                        calabazaMusic.stop();
                    }
                    releaseMusic();
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    // Otherwise the level restarts as a fresh ZombieLevelScreen after this one is
                    // disposed; render checks disposed right after this method returns.
                    game.setScreen(new ZombieLevelScreen(game));
                }
            }
        }
    }

    private void loadTextures() {
        // The spritesheets and bundle are fetched, not loaded, so the manager must already hold
        // them. The regions are 128-pixel cells, and the 256-wide ones span two cells.
        zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);
        girlRegion = new TextureRegion(zombieSheet, 0, 533, 128, 128);
        kidRegionWide = new TextureRegion(zombieSheet, 0, 533, 256, 128);
        boyRegion = new TextureRegion(zombieSheet, 0, 405, 128, 128);
        boyRegionAlt = new TextureRegion(zombieSheet, 0, 405, 256, 128);
        boyIdleRegion = new TextureRegion(zombieSheet, 0, 661, 128, 128);
        girlIdleRegion = new TextureRegion(zombieSheet, 128, 661, 128, 128);
    }

    private void createSkinAndStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // Fixed 800 by 928 virtual size stretched to the window; show() makes this stage the input
        // processor.
        stage = new LevelExitPromptStage(this, new StretchViewport(800f, 928f));
    }

    // Fixed 60 Hz physics step, with the frame delta capped at 0.25 s
    private void stepPhysics() {
        float dt = Gdx.graphics.getDeltaTime();
        // Steps run while the accumulator holds at least one step's worth; the remainder carries
        // to later frames. With dt 0.05 s the accumulator gains 0.05 and loses about 0.0167 per
        // step, so about three steps run.
        physicsAccumulator += Math.min(dt, 0.25f);
        while (physicsAccumulator >= 0.016666668f) {
            physicsAccumulator -= 0.016666668f;
            physicsWorld.step(0.016666668f, 6, 2);
        }
    }

    private void createPlayer() {
        player = null;
        TextureRegion zombieKillRegion = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion ninjaSheet2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion ninjaSheet3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion ninjaSheet4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion ninjaSheet5 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion ninjaSheet6 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        ninjaRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        // The coffin regions are cut here from the ninja sheet because spawnCoffins uses them
        // later.
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinTexture = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        ninjaFrames = new TextureRegion[7];
        ninjaFrames[0] = ninjaSheet4;
        ninjaFrames[1] = zombieKillRegion;
        ninjaFrames[2] = ninjaSheet2;
        ninjaFrames[3] = ninjaSheet3;
        ninjaFrames[4] = ninjaSheet6;
        ninjaFrames[6] = ninjaSheet5;
        Vector2 hitbox = new Vector2(hitboxWidthPlayer, hitboxHeightPlayer);
        // The player receives the HUD made in createWorld, which is why createWorld runs first.
        player = new Player(physicsWorld, contactHandler, stage, ninjaFrames, hitbox, true, levelHud, false, assets);
        stage.addActor(player);
    }

    private void createWorld() {
        // The HUD is built on the stage with the saved score and the ninja sheet, so the stage and
        // textures must already exist.
        levelHud = new com.elratec.halloweenzombie.control.Hud(stage, assets, currentStageTitle, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(tmxData);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        // Copies the stage camera's combined matrix and scales it by pixelsPerUnit, mapping world
        // units to pixels.
        hudMatrix = new Matrix4(stage.getCamera().combined);
        hudMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);
        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1f, 0f, 0f, 1f);
        // Gravity is −10 on y and bodies may sleep. The single contact handler is passed to the
        // player, enemies, captives and boss, so checkLevelEnd and handleInput can query it.
        physicsWorld = new World(new Vector2(0, -10), true);
        contactHandler = new CollisionListener();
        physicsWorld.setContactListener(contactHandler);
    }

    // Bodies that fell below the bottom of the map re-enter from the top
    private void resetFallenCaptive() {
        Vector2 vec = Vector2.Zero;
        // The player re-enters at y 8.5, keeping its x and horizontal speed, and falls at 0.6.
        if (player.getBodyY() < 1.4f) {
            vec = player.getBody().getPosition();
            vec.y = 8.5f;
            player.getBody().setTransform(vec.x, vec.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // Only the first fallen enemy is moved per call; any others follow on later frames.
        for (Enemy captive : zombies) {
            vec = captive.getBody().getPosition();
            if (vec.y < 1.4f) {
                vec.y = 8.5f;
                captive.getBody().setTransform(vec.x, vec.y, 0);
                captive.getBody().setLinearVelocity(captive.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    private void loadAssets() {
        // Each asset is loaded synchronously only if absent, so a restarted level reuses what the
        // manager already holds.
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
        // Both tracks loop; show() starts the level music and spawnGhost starts the calabaza
        // music.
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    private void spawnGhost() {
        // Fires at most once per screen: only after more than spawnDelay (3450) render calls, and
        // only while groupIndex is not 4.
        if (!ghostSpawned && delayCounter > spawnDelay && ZombieActor.groupIndex != 4) {
            if (!stage.getActors().contains(boss, true)) {
                // The boss starts a tenth of widthUnit across, at y 7.8.
                Vector2 finalPosition = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
                boss = new Boss(physicsWorld, contactHandler, finalPosition, ninjaRegion, assets, player);
                stage.addActor(boss);
                ghostSpawned = true;
                calabazaMusic.play();
            }
        }
    }

    final void releaseMusic() {
        // The calabaza music is unloaded from the manager, so loadAssets loads it again when a
        // level next starts.
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (calabazaMusic.isPlaying()) {
            calabazaMusic.stop();
        }

    }


    public void handleInput() {
        // Input is ignored while the contact handler reports the player hurt.
        if (!contactHandler.getPlayerHurt()) {
            if (levelHud.isRightHeld()) {
                player.moveRight();
            }
            if (levelHud.isLeftHeld()) {
                player.moveLeft();
            }
            if (levelHud.isJumpPressed()) {
                player.jump();
            }
            if (levelHud.isJumpAltPressed()) {
                // The alternate jump press is cleared only when a shot fires, so a press made
                // while shooting stays pending until the lock lifts.
                if (!player.shooting){
                    levelHud.clearJumpAltPressed();
                    player.shoot();
                    shotSound.play();
                }
            }
        }
    }


    /**
     * Actors are queued for removal with actions, then cleared when the stage is disposed.
     */
    @Override
    public void dispose() {
        // Map resources go first. The bodies of the player, boss, enemies and coffins are then
        // destroyed while the world still exists, and the world is disposed only after them.
        super.dispose();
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
        if (boss != null) {
            boss.removeBody();
        }
        for (Enemy en : zombies) {
            en.destroyBody();
        }
        for (Coffin cof : coffins) {
            cof.destroy();
        }
        if (levelEffects != null) {
            levelEffects.clear();
        }
        for (Actor act : stage.getActors()) {
            act.addAction(Actions.removeActor());
        }
        physicsWorld.dispose();
        debugRenderer.dispose();
        stage.dispose();
        skin.dispose();
    }

    @Override
    public void hide() {
        super.hide();
    }

    public void updateZombies() {
        ZombieActor soul = null;
        // Captives flagged pendingRemoval are destroyed and marked finished. Those hit by pang
        // also lose their body and actor, but only the last one found leaves the list in a call.
        for (ZombieActor zombie : captives) {
            if (zombie.pendingRemoval) {
                zombie.destroy();
                zombie.finished = true;
                if (zombie.hitByPang) {
                    zombie.removeBody();
                    zombie.addAction(Actions.removeActor());
                    soul = zombie;
                }
            }
        }
        if (soul != null) {
            captives.remove(soul);
        }
        // A groupIndex of 4 starts the end phase: the boss is removed once, then coffins spawn and
        // are processed every frame.
        if (ZombieActor.groupIndex == 4) {
            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }
            spawnCoffins();
            // The level ends after more than 1500 render calls since the coffins spawned, or when
            // killer equals 4, but not while the exit dialog is open.
            if (delayCounter > stopWatchSec || killer == killsGoal) {
                if (!dialogOpen) {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }
                    // dispose runs before the screen switch; render checks disposed right after
                    // this method returns.
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    // The saved score only rises: at 13 or lower it becomes 13. Both branches open
                    // the same menu with the cleared-level text and the next level name.
                    if (ZombieGame.services.getScore() <= currentStageNumber) {
                        ZombieGame.services.setScore(currentStageNumber);
                        game.setScreen(new MenuScreen(game, bundle.get(clearedLevelKey), nextScreenName));
                    } else {
                        game.setScreen(new MenuScreen(game, bundle.get(clearedLevelKey), nextScreenName));
                    }
                }
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    public void captureZombie() {
        // Turns the first disabled enemy into a captive ZombieActor at its body position, using
        // boy art unless its name is chica. All remaining enemies are then re-enabled.
        for (Enemy zombie : zombies) {
            if (zombie.disabled) {
                Vector2 position = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());
                if (zombie.getName().compareTo("chica") != 0) {
                    captive = new ZombieActor(physicsWorld, contactHandler, position, boyRegion, boyRegionAlt, boyIdleRegion, assets, worldMoveSpeed, jumpHeight);
                    captive.setName("chico");
                } else {
                    captive = new ZombieActor(physicsWorld, contactHandler, position, girlRegion, kidRegionWide, girlIdleRegion, assets, worldMoveSpeed, jumpHeight);
                    captive.setName("chica");
                }
                captives.add(captive);
                stage.addActor(captive);
                if (zombie != null) {
                    zombies.remove(zombie);
                }
                Iterator<Enemy> itr = zombies.iterator();
                while (itr.hasNext()) {
                    Enemy enemy = itr.next();
                    enemy.disabled = false;
                }
                // Leaving the loop right after removing from zombies keeps the for-each iterator
                // from throwing ConcurrentModificationException.
                break;
            }
        }
    }


    @Override
    public void render(float delta) {
        super.render(delta);
        // Counts frames, not seconds, so spawnDelay and stopWatchSec depend on the frame rate.
        delayCounter++;
        handleInput();
        stepPhysics();
        stage.act();
        // The map view follows the stage camera so that tiles and actors line up.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkLevelEnd();
        // checkLevelEnd may have disposed this screen and set another one, so nothing below may
        // touch released resources.
        if (disposed) {
            return;
        }
        resetFallenCaptive();
        // While the player is dying, capturing, end checks, releasing and boss spawning are all
        // held.
        if (!player.isDying()) {
            captureZombie();
            updateZombies();
            if (disposed) {
                return;
            }
            releaseCaptives();
            spawnGhost();
        }
    }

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
        // The stage receives input, so LevelExitPromptStage.keyDown sees BACK and ESCAPE; catching
        // the back key routes it to the game instead of the system.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Opens ready coffins on each call; the first empty one is shattered, adds one to killer and
     * leaves the list after the loop, so each coffin is counted once.
     */
    public void removeCoffins() {
        Coffin broken = null;
        // Every hit coffin is launched and marked caught on each call. Only one dead coffin is
        // removed per call, so a second one waits a frame.
        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    broken = coffin;
                    killer++;
                    break;
                }
            }
        }
        if (broken != null) {
            coffins.remove(broken);
        }
    }

    /**
     * Reused by spawnCaptive and releaseCaptives to hold the latest enemy.
     */
    private Enemy living;
    private String name = "";

    public void releaseCaptives() {
        // Turns the first revived, unfinished captive back into a free-moving enemy at its
        // position. Boys get speed 1 and no flip; girls get speed 0 and are flipped.
        ZombieActor released = null;
        for (ZombieActor actor : captives) {
            if (actor.revived && !actor.finished) {
                Vector2 position = actor.getBody().getPosition();
                actor.removeBody();
                actor.remove();
                if (actor.getName().compareTo("chica") != 0) {
                    name = "chico";
                    living = new Enemy(assets,
                            stage,
                            physicsWorld,
                            player,
                            contactHandler,
                            position,
                            0,
                            0,
                            "movimientolibre",
                            boyFrames,
                            true,
                            1,
                            frameDelays,
                            false,
                            name);
                    living.setName("chico");
                } else {
                    name = "chica";
                    living = new Enemy(assets,
                            stage,
                            physicsWorld,
                            player,
                            contactHandler,
                            position,
                            0,
                            0,
                            "movimientolibre",
                            girlFrames,
                            true,
                            0,
                            frameDelays,
                            true,
                            name);
                    living.setName("chica");
                }
                zombies.add(living);
                stage.addActor(living);
                released = actor;
                // The break keeps the iterator valid; the captive leaves the list after the loop.
                break;
            } else {
                // Every captive scanned before the match has finished reset to false, including
                // ones that updateZombies just marked in the same frame.
                actor.finished = false;
            }
        }
        if (released != null) {
            captives.remove(released);
        }
    }

}
