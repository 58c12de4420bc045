/*
 * Runs one playable level: it builds a Box2D world from a Tiled map, places the player and zombie
 * enemies at spawn objects in the map, and each frame reads HUD input, steps physics, draws the
 * map and stage, then applies the game rules. Disabled enemies are swapped for captive
 * ZombieActors, and a captive with revived set and finished clear becomes a free-moving enemy at
 * its position. Once the static ZombieActor.groupIndex reaches requiredRescues, coffins appear at
 * the enemy spawn points, and the level moves to the menu after enough frames or six opened
 * coffins. The constructor's setup order matters: textures before the stage and HUD, the world
 * before the player and enemies, and the map before collision bodies.
 */
package com.elratec.halloweenzombie.dialogs2;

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

public class Level16Screen extends BaseScreen {
    /**
     * Field initialisers run after super(game) returns, so this reads the game reference held by
     * BaseScreen; the local game field below is only assigned later, in the constructor body.
     */
    private final AssetManager assets = super.game.getAssets();
    public Player player;
    public Stage stage;
    public Boss bonusItem = null;
    private TextureRegion ninjaRegion;
    private TextureRegion coffinRegion;
    private TextureRegion punchRegion;
    private TextureRegion enemyRegion;
    private World world;
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Matrix4 combinedMatrix;
    private String lastSpawnName = "";
    private Box2DDebugRenderer debugRenderer;
    Skin skin;
    /**
     * Counts render calls, not seconds, so bonusSpawnTime and scoreThreshold depend on frame rate.
     * spawnCoffins resets it to 0, so the exit timer counts from the moment coffins appear.
     */
    private int elapsedFrames = 0;
    /**
     * Incremented by updateCoffins as each coffin is destroyed; a value of 6 ends the level in
     * checkCaptiveRemoval.
     */
    private int openedCoffins = 0;
    Music levelMusic;
    /**
     * A non-null value marks that coffins were already created, so spawnCoffins builds them only
     * on its first call.
     */
    Coffin currentCoffin = null;
    private final LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    private boolean finished = false;

    ZombieGame game;

    public Level16Screen(ZombieGame game) {
        super(game);

        this.game = game;

        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static and survives between screen instances, including the rebuilt
        // Level16Screen after a lost life, so it is zeroed before any actor is created.
        ZombieActor.groupIndex = 0;

        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        createSpawns();
        loadCollisionLayers();

    }

    /**
     * Used when leaving through checkLevelEnd; each track is stopped only if it is currently
     * playing.
     */
    final void stopMusic(){
        assets.unload("sounds/music/calabaza.ogg");
        if(levelMusic.isPlaying()){
            levelMusic.stop();
        }
        if(calabazaMusic.isPlaying()){
            calabazaMusic.stop();
        }


    }

    /**
     * Called every frame from checkCaptiveRemoval once the rescue target is reached. The coffins
     * are created on the first call only, with one coffin per recorded enemy spawn point. Every
     * call, including the first, then updates the coffins.
     */
    private void spawnCoffins() {
        if (currentCoffin == null) {
            elapsedFrames = 0;
            for (Vector2 vector2 : spawnPoints) {
                currentCoffin = new Coffin(coffinName, world, vector2, coffinRegion, punchRegion, assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
            // Only the Android case exists, so other platforms never get the extra coffin at (1.7,
            // 3.02).
            switch (Gdx.app.getType()) {
                case Android:
                    if (!ZombieGame.services.matchesStoredValue(ZombieGame.tagA, "a")) {
                        currentCoffin = new Coffin(ZombieGame.skullAchievementId, world, new Vector2(1.7f, 3.02f), ninjaRegion, enemyRegion, assets);
                        currentCoffin.setName(ZombieGame.skullAchievementId);
                        coffins.add(currentCoffin);
                        stage.addActor(currentCoffin);
                    }
                break;
          }
        }


        updateCoffins();
    }

    /**
     * Boys must come first: spawnBoys fills the spawnTimers array that spawnGirls also passes to
     * each girl enemy.
     */
    private void createSpawns() {
        spawnBoys();
        spawnGirls();
    }

    private void loadCollisionLayers() {
        // Body creation is wrapped between initShapes and disposeShapes, so every create call must
        // stay inside this pair.
        MapPhysics.initShapes();
            MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag,ZombieGame.leftWallTag, false);
            MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
            MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
            MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag,ZombieGame.leftColumnTag, false);
            MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
            // The stops layer is the only one that passes true as the final flag; every other
            // layer passes false.
            MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag,ZombieGame.stopsTag, true);
            MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag,ZombieGame.ceilingTag, false);
            MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag,ZombieGame.stopBubblesTag, false);
            MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.lever1Tag,ZombieGame.lever1Tag, false);
            MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag,ZombieGame.rightColumnTag, false);
            // groundTag is read twice: once for rectangle objects and once more for polyline
            // objects on the same layer.
            MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.groundTag,ZombieGame.groundTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Builds one patrolling Enemy and overwrites currentEnemy with it. The enemy is added to
     * enemies so convertEnemyToCaptive checks it each frame, and to the stage so it acts and
     * draws.
     */
    private void spawnEnemy(World world, Player player, CollisionListener contactHandler, Vector2 spawnPoint, boolean b, float leftBound, float rightBound, String direction, TextureRegion[] boyFrames, boolean b2, String name, float speed, int[] ints, boolean freeMove) {
        currentEnemy = new Enemy(assets, stage, world, player, contactHandler, spawnPoint, leftBound, rightBound, direction, boyFrames, b2, speed, ints, freeMove, name);
        currentEnemy.setName(name);
        enemies.add(currentEnemy);
        stage.addActor(currentEnemy);
    }

    /**
     * Live enemies; convertEnemyToCaptive removes at most one per frame, and releaseCaptives
     * appends the ones revived from captives.
     */
    private final LinkedList<Enemy> enemies = new LinkedList<Enemy>();
    /**
     * Captive actors that came from disabled enemies. checkCaptiveRemoval and releaseCaptives take
     * entries out of this list.
     */
    private final LinkedList<ZombieActor> captives = new LinkedList<ZombieActor>();
    private CollisionListener contactHandler;
    private float accumulator = 0f;
    /**
     * Filled with every enemy spawn position in map order; spawnCoffins later places one coffin at
     * each.
     */
    private final LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();

    /**
     * Frame count that elapsedFrames must pass before spawnBonus may create the bonus.
     */
    private final int bonusSpawnTime = 3450;
    private boolean bonusSpawned = false;
    private TextureRegion boyRegion;
    private TextureRegion girlFallRegion;
    private TextureRegion boyFallRegion;
    private TextureRegion girlRegion;
    private TextureRegion girlWalkRegion;
    private TextureRegion boyWalkRegion;
    private Texture ninjaTexture;
    private Texture zombieTexture;
    private Enemy currentEnemy;
    private TextureRegion bonusRegion;

    private com.elratec.halloweenzombie.control.Hud hudControls;
    private Sound shotSound;
    private TextureRegion[] playerFrames;
    /**
     * Value of the static ZombieActor.groupIndex that switches the level from rescuing to the
     * coffin phase.
     */
    private final int requiredRescues = 6;
    private Hud hud;

    private Vector2 spawnPoint;
    private TextureRegion[] boyFrames = new TextureRegion[2];
    private TextureRegion[] girlFrames = new TextureRegion[2];
    /**
     * The same array instance is handed to every Enemy; spawnBoys sets its two values to 15 and
     * 10.
     */
    private int[] spawnTimers = new int[2];
    private final float captiveSpeed = 6.0f;
    private final float captiveJump = 1.5f;
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    private ZombieActor capturedActor;
    private final String levelKey = "16 2-2";
    private final String tmxPath = "gfx/tmx/level16/level16_2.tmx";
    private final int levelNumber = 16;
    private final String nextLevelName = "level17_1";
    private final String historyKey = "historialevel17";
    private Music calabazaMusic;
    boolean levelEnded = false;
    private final String coffinName = "ataud";
    /**
     * Compared against elapsedFrames, not against a score. At 60 frames per second, 1500 frames
     * after the coffins appear is about 25 seconds.
     */
    private final int scoreThreshold = 1500;
    I18NBundle bundle;

    // Fixed-timestep physics update, at most one step per frame
    private void stepPhysics() {
        // Delta is clamped to 0.25 s so a long stall does not pile up a large backlog.
        float deltaTime = Gdx.graphics.getDeltaTime();
        accumulator += Math.min(deltaTime, 0.25f);

        // At most one 1/60 s step runs per frame, with 6 velocity and 2 position iterations. Any
        // leftover stays in the accumulator, so below 60 fps the simulation advances more slowly
        // than wall time.
        if (accumulator >= 1f / 60f) {
            float frameTime = 1f / 60f;
            accumulator -= frameTime;
            world.step(1f / 60f, 6, 2);
        }
    }

    private void createPlayer() {
        player = null;

        // Regions are pixel rectangles on the ninja sheet; the 768-px run strip spans twelve 64-px
        // cells and the 512-px strips span eight.
        TextureRegion fullRunStrip = new TextureRegion(ninjaTexture, 0, 0, 768, 64);
        TextureRegion jumpStrip = new TextureRegion(ninjaTexture, 0, 64, 512, 64);
        TextureRegion fallStrip = new TextureRegion(ninjaTexture, 0, 128, 512, 64);
        TextureRegion climbStrip = new TextureRegion(ninjaTexture, 0, 192, 256, 64);
        TextureRegion hitStrip = new TextureRegion(ninjaTexture, 0, 576, 512, 64);

        TextureRegion idleFrame = new TextureRegion(ninjaTexture, 0, 256, 64, 64);

        // The bonus, coffin, punch and enemy regions are also cut here, so spawnCoffins and
        // spawnBonus depend on createPlayer having run.
        bonusRegion = new TextureRegion(ninjaTexture, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaTexture, 0, 448, 64, 64);
        punchRegion = new TextureRegion(ninjaTexture, 0, 512, 64, 64);
        ninjaRegion = new TextureRegion(ninjaTexture, 64, 448, 64, 64);
        enemyRegion = new TextureRegion(ninjaTexture, 320, 512, 64, 64);

        playerFrames = new TextureRegion[7];

        playerFrames[0] = climbStrip;
        playerFrames[1] = fullRunStrip;
        playerFrames[2] = jumpStrip;
        playerFrames[3] = fallStrip;
        playerFrames[4] = idleFrame;
        playerFrames[6] = hitStrip;

        Vector2 pos = new Vector2(playerStartX, playerStartY);

        // Needs contactHandler and hudControls from createWorld, which is why createWorld runs
        // before createPlayer.
        player = new Player(world, contactHandler, stage, playerFrames, pos, true, hudControls, false, assets);
        stage.addActor(player);
    }

    private void createWorld() {
        // Uses stage and ninjaTexture, so createStage and loadTextures must run before this.
        hudControls = new com.elratec.halloweenzombie.control.Hud(stage,assets,levelKey,com.elratec.halloweenzombie.control.Hud.loadScore(),ninjaTexture);

        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(tmxPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        // Matrix4 copies the camera matrix, so the scaling below leaves the camera's own matrix
        // untouched.
        combinedMatrix = new Matrix4(stage.getCamera().combined);

        combinedMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0F);

        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1f, 0f, 0f, 1f);

        // Gravity is -10 on y, and bodies are allowed to sleep.
        world = new World(new Vector2(0, -10), true);
        contactHandler = new CollisionListener();
        // The collision listener records contacts; its getPlayerHurt flag drives handleInput and
        // checkLevelEnd.
        world.setContactListener(contactHandler);
    }

    private void spawnBoys() {
        spawnTimers[0] = 15;
        spawnTimers[1] = 10;

        TextureRegion boyFullRunStrip = new TextureRegion(zombieTexture, 0, 0, 1024, 82);

        TextureRegion boyJumpStrip = new TextureRegion(zombieTexture, 0, 82, 1024, 124);

        boyFrames[0] = boyFullRunStrip;
        boyFrames[1] = boyJumpStrip;

        // The map must contain a "crearzombies" object layer. Pixel positions are offset and
        // converted to world units; for example, with x = 50 and a scale of 100, x2 = (50 + 14) /
        // 100 = 0.64.
        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (obj.getName().equals("zombiechico1")) {
                float x2 = (((float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y2 = (((float) obj.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x2, y2);
                // Patrols between 0.6 and its own spawn x, heading "izquierda" at speed 1.5.
                spawnEnemy(world, player, contactHandler, spawnPoint, false, 0.6f, x2, "izquierda", boyFrames, false, "chico", 1.5f, spawnTimers, false);

                spawnPoints.add(spawnPoint);
            }
            if (obj.getName().equals("zombiechico2")) {
                float x2 = (((float) obj.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit;
                float y2 = (((float) obj.getProperties().get("y")) + 16f) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x2, y2);
                // Patrols from its spawn x to 7.36, heading "derecha".
                spawnEnemy(world, player, contactHandler, spawnPoint, true, x2, 7.36f, "derecha", boyFrames, false, "chico", 1.5f, spawnTimers,false);

                spawnPoints.add(spawnPoint);
            }

        }
    }

    // Respawns bodies that fell out of the level and wraps the player horizontally
    private void keepInBounds() {
        Vector2 vec = Vector2.Zero;
        // A player below y = 1.4 reappears at y = 8.5 with the same x and a downward velocity of
        // 0.6.
        if (player.getBodyY() < 1.4f) {
            vec = player.getBody().getPosition();
            vec.y = 8.5f;
            player.getBody().setTransform(vec.x, vec.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // The two checks wrap the player across the 0–8 width. A player at x = -0.1 is moved to 8,
        // and the next check (8 > 8) is false, so the player does not bounce back in the same
        // call.
        if (player.getBodyX() < 0) {
            vec = player.getBody().getPosition();
            vec.x = 8f;
            player.getBody().setTransform(vec.x, vec.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);

        }
        if (player.getBodyX() > 8f) {
            vec = player.getBody().getPosition();
            vec.x = 0;
            player.getBody().setTransform(vec.x, vec.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        // Only the first fallen enemy is moved per call because of the break; any others are
        // handled on later frames.
        for (Enemy e : enemies) {
            Vector2 epos = e.getBody().getPosition();
            if (epos.y < 1.4f) {
                epos.y = 8.5f;
                e.getBody().setTransform(epos.x, epos.y, 0f);
                e.getBody().setLinearVelocity(e.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }

    }

    /**
     * Each asset loads synchronously only if the manager does not already hold it, so a rebuilt
     * screen reuses what is already loaded.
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

    private void spawnBonus() {
        // The bonus spawns at most once per screen. It needs more than bonusSpawnTime frames, an
        // unfinished rescue count, and no bonus already on the stage.
        if (bonusSpawned || elapsedFrames <= bonusSpawnTime || ZombieActor.groupIndex == requiredRescues || stage.getActors().contains(bonusItem, true)) {
            return;
        }
        Vector2 position = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
        bonusItem = new Boss(world, contactHandler, position, bonusRegion, assets, player);
        stage.addActor(bonusItem);
        bonusSpawned = true;
        // The pumpkin track plays only while the bonus exists; checkCaptiveRemoval stops it when
        // the rescue target is reached.
        calabazaMusic.play();
    }

    /**
     * Turns revived captives back into free-moving enemies at their current body position. Boys
     * get speed 1 and girls speed 0 with the last flag true.
     */
    public void releaseCaptives() {
        LinkedList<ZombieActor> toRemove = new LinkedList<ZombieActor>();
        for (ZombieActor actor : captives) {
            // finished works as a one-frame hold. checkCaptiveRemoval sets it earlier in the same
            // render, so a pending captive is skipped here, and the else branch clears it for the
            // next frame.
            if (actor.revived && !actor.finished) {
                Vector2 spawnVec = actor.getBody().getPosition();
                actor.removeBody();
                actor.remove();
                if (actor.getName().compareTo("chica") != 0) {
                    lastSpawnName = "chico";
                    currentEnemy = new Enemy(assets, stage, world, player, contactHandler, spawnVec, 0, 0, "movimientolibre", boyFrames, true, 1, spawnTimers, false,lastSpawnName);
                    currentEnemy.setName("chico");
                } else {
                    lastSpawnName = "chica";
                    currentEnemy = new Enemy(assets, stage, world, player, contactHandler, spawnVec, 0, 0, "movimientolibre", girlFrames, true, 0, spawnTimers, true,lastSpawnName);
                    currentEnemy.setName("chica");
                }

                enemies.add(currentEnemy);
                stage.addActor(currentEnemy);
                toRemove.add(actor);
            } else {
                actor.finished = false;
            }
        }

        // Removal happens after the loop because removing from a LinkedList during a for-each loop
        // would throw ConcurrentModificationException.
        if (toRemove != null) {
            captives.removeAll(toRemove);
        }
    }

    public void handleInput() {
        // All control is ignored while the contact listener reports the player hurt.
        if (!contactHandler.getPlayerHurt()) {
            if (hudControls.isRightHeld()) {
                player.moveRight();
            }
            if (hudControls.isLeftHeld()) {
                player.moveLeft();
            }
            if (hudControls.isJumpPressed()) {
                player.jump();
            }
            // The alt-jump flag is cleared before shooting, so one press fires once, and only when
            // the player is not already shooting.
            if (hudControls.isJumpAltPressed() && !player.shooting) {
                hudControls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }

        }
    }

    @Override
    public void dispose() {
        // Bodies are destroyed before world.dispose, which must come last among the physics calls.
        // This is called mid-frame by checkLevelEnd and checkCaptiveRemoval just before they
        // switch screens.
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
        if (bonusItem != null) {
            bonusItem.removeBody();
        }
        for (Enemy enemy : enemies) {
            enemy.destroyBody();
        }
        for(Coffin coffin: coffins){
            coffin.destroy();
        }

        if (hud != null) {
            hud.destroy();
        }
        // Removal actions are only queued; the stage is disposed right afterwards.
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        skin.dispose();
        debugRenderer.dispose();
        world.dispose();
        switch (Gdx.app.getType()) {
            case Android:
                // On Android, the HUD score is pushed to the game services as coins each time the
                // screen is disposed.
                ZombieGame.services.setCoins(com.elratec.halloweenzombie.control.Hud.getScore());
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
     * At most one captive leaves the list per call, and only when it is pending and hitByPang. A
     * pending captive without hitByPang is destroyed and marked finished but stays listed.
     */
    public void checkCaptiveRemoval() {
        ZombieActor toRemove = null;
        for (ZombieActor actor : captives) {
            if (actor.pendingRemoval) {
                actor.destroy();
                actor.finished = true;
                if (actor.hitByPang) {
                    actor.removeBody();
                    actor.addAction(Actions.removeActor());
                    toRemove = actor;
                    break;
                }
            }
        }

        if (toRemove != null) {
            captives.remove(toRemove);
        }

        // Reaching the rescue target removes the bonus and silences its music, then hands over to
        // the coffin phase.
        if (ZombieActor.groupIndex == requiredRescues) {
            if (bonusItem != null) {
                bonusItem.removeBody();
                bonusItem.addAction(Actions.removeActor());
                bonusItem = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }

            }
            spawnCoffins();
            // Because spawnCoffins reset elapsedFrames, this waits 1500 frames from the coffins'
            // appearance, unless all six coffins are opened sooner.
            if (elapsedFrames > scoreThreshold || openedCoffins == 6) {
                if (!levelEnded) {
                    if(calabazaMusic.isPlaying()){
                        calabazaMusic.stop();
                    }
                    if(levelMusic.isPlaying()){
                        levelMusic.stop();
                    }
                    dispose();
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    // The stored progress value is raised to 16 only if it is not already higher.
                    // Both branches open the same menu with the story text and the next level
                    // name.
                    if (ZombieGame.services.getScore() <= levelNumber) {
                        ZombieGame.services.setScore(levelNumber);
                        game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevelName));
                    } else {
                        game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevelName));
                    }
                }
            }
        }
    }

    @Override
    public void render(float delta) {
        // Order per frame: input, physics, actor updates, map then stage drawing, and finally the
        // rules that may end the screen.
        super.render(delta);
        elapsedFrames++;

        handleInput();

        stepPhysics();

        stage.act();

        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();

        stage.draw();

        checkLevelEnd();
        // checkLevelEnd may already have disposed this screen and set a new one, so nothing below
        // may touch the freed world or stage.
        if (disposed) {
            return;
        }

        keepInBounds();

        // Conversion, removal, release and bonus logic pause while the death sequence plays.
        if (!player.isDying()) {
            convertEnemyToCaptive();
            checkCaptiveRemoval();
            // checkCaptiveRemoval can end the level the same way, so the flag is checked again.
            if (disposed) {
                return;
            }
            releaseCaptives();
            spawnBonus();
        }
    }

    /**
     * While hurt, the player is paused and marked dying on every frame until Player reports dead.
     */
    private void checkLevelEnd() {
        if (contactHandler.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            // The ending plays first; lives are resolved only once the player reports dead.
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // The static lives count is reset before leaving so later screens start
                    // from the game's default.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    dispose();
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if(calabazaMusic.isPlaying()){
                        calabazaMusic.stop();
                    }
                    stopMusic();
                    dispose();
                    if (enemies.size() > 0) {
                        enemies.clear();
                    }
                    // A fresh instance restarts the level. Its constructor zeroes groupIndex,
                    // while the already-decremented static lives count carries over.
                    game.setScreen(new Level16Screen(game));
                }
            }

        }
    }

    @Override
    public void resize(int width, int height) {
        // The StretchViewport keeps its 800×928 world size; only the screen size is passed on.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // The stage receives input, and the Android back key is caught rather than passed to the
        // system.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    private void loadTextures() {
        // These textures and the bundle must already be loaded by the AssetManager, because get
        // throws for an asset that is not loaded.
        zombieTexture = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        ninjaTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        zombieTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);

        // Captive sprites: a 128-px idle frame, a 256-px walk strip of two cells, and a fall
        // frame. Boys and girls come from different rows.
        girlRegion = new TextureRegion(zombieTexture, 0, 533, 128, 128);
        girlWalkRegion = new TextureRegion(zombieTexture, 0, 533, 256, 128);
        girlFallRegion = new TextureRegion(zombieTexture, 128, 661, 128, 128);

        boyRegion = new TextureRegion(zombieTexture, 0, 405, 128, 128);
        boyWalkRegion = new TextureRegion(zombieTexture, 0, 405, 256, 128);
        boyFallRegion = new TextureRegion(zombieTexture, 0, 661, 128, 128);
    }

    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));

        // The stage gets this screen and a fixed 800×928 virtual area, stretched to the window.
        stage = new MenuBackKeyStage(this, new StretchViewport(800.0f, 928.0f));

    }

    private void spawnGirls() {
        TextureRegion girlFullRunStrip = new TextureRegion(zombieTexture, 0, 206, 1024, 71);

        TextureRegion girlJumpStrip = new TextureRegion(zombieTexture, 0, 277, 1024, 128);

        girlFrames[0] = girlFullRunStrip;
        girlFrames[1] = girlJumpStrip;

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects()) {

            if (obj.getName().equals("zombiechica1")) {
                float x2 = (((float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y2 = (((float) obj.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x2, y2);
                // Patrols one unit left of its spawn at speed -1.5.
                spawnEnemy(world, player, contactHandler, spawnPoint, false, x2 - 1f, x2, "izquierda", girlFrames, false, "chica", -1.5f, spawnTimers, false);
                spawnPoints.add(spawnPoint);
            }
            if (obj.getName().equals("zombiechica2")) {
                float x2 = (((float) obj.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit;
                float y2 = (((float) obj.getProperties().get("y")) + 1f) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x2, y2);
                spawnEnemy(world, player, contactHandler, spawnPoint, true, x2, x2 + 0.64f, "derecha", girlFrames, false, "chica", 1.5f, spawnTimers, false);
                spawnPoints.add(spawnPoint);
            }
            if (obj.getName().equals("zombiechica3")) {
                float x2 = (((float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y2 = (((float) obj.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x2, y2);
                // Bounds are 0 and 0. The spawn y is then set to 7.68, so the coffin for this
                // point sits at 7.68 rather than the map value.
                spawnEnemy(world, player, contactHandler, spawnPoint, false, 0, 0, "izquierda", girlFrames, false, "chica", 1.5f, spawnTimers, false);
                spawnPoint.y = 7.68f;
                spawnPoints.add(spawnPoint);
            }
            if (obj.getName().equals("zombiechica4")) {
                float x2 = (((float) obj.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit;
                float y2 = (((float) obj.getProperties().get("y")) + 1f) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x2, y2);
                // Patrols from one unit left of its spawn, facing "derecha" at speed -1.5.
                spawnEnemy(world, player, contactHandler, spawnPoint, true, x2 - 1.0f, x2, "derecha", girlFrames, false, "chica", -1.5f, spawnTimers, false);
                spawnPoints.add(spawnPoint);
            }
            if (obj.getName().equals("zombiechica5")) {
                float x2 = (((float) obj.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                float y2 = (((float) obj.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x2, y2);
                spawnEnemy(world, player, contactHandler, spawnPoint, false, x2 - 0.8f, x2, "izquierda", girlFrames, false, "chica", -1.5f, spawnTimers, false);
                spawnPoints.add(spawnPoint);
            }
            if (obj.getName().equals("zombiechica6")) {
                float x2 = (((float) obj.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit;
                float y2 = (((float) obj.getProperties().get("y")) + 1f) / ZombieGame.pixelsPerUnit;
                spawnPoint = new Vector2(x2, y2);
                spawnEnemy(world, player, contactHandler, spawnPoint, true, x2, x2 + 0.8f, "derecha", girlFrames, false, "chica", 1.5f, spawnTimers, false);
                spawnPoints.add(spawnPoint);
            }

        }
    }

    /**
     * Converts the first disabled enemy into a captive of the matching kind at its position. The
     * break is needed because enemies is changed inside the for-each loop.
     */
    public void convertEnemyToCaptive() {
        for (Enemy enemy : enemies) {
            if (enemy.disabled) {

                Vector2 vec = enemy.getBody().getPosition();
                enemy.destroyBody();
                enemy.addAction(Actions.removeActor());
                if (enemy.getName().compareTo("chica") != 0) {
                    capturedActor = new ZombieActor(world, contactHandler, vec, boyRegion, boyWalkRegion, boyFallRegion, assets, captiveSpeed, captiveJump);
                    capturedActor.setName("chico");
                } else {
                    capturedActor = new ZombieActor(world, contactHandler, vec, girlRegion, girlWalkRegion, girlFallRegion, assets, captiveSpeed, captiveJump);
                    capturedActor.setName("chica");
                }

                captives.add(capturedActor);
                stage.addActor(capturedActor);
                if (enemy != null) {
                    enemies.remove(enemy);
                }
                // Every remaining enemy has disabled cleared, so any other enemy disabled in the
                // same frame is re-enabled instead of converted.
                Iterator<Enemy> it = enemies.iterator();
                while (it.hasNext()) {
                    Enemy e = it.next();
                    e.disabled = false;
                }
                break;
            }

        }
    }

    /**
     * Every hit coffin is launched and marked caught on each call. Once a coffin reports dead, it
     * is destroyed, removed and counted, at most one per call.
     */
    public void updateCoffins() {
            Coffin toRemove = null;
            for (Coffin coffin : coffins) {
                if (coffin.hit) {
                    coffin.launch();
                    coffin.caught = true;
                    if (coffin.dead) {
                        coffin.destroy();
                        coffin.addAction(Actions.removeActor());
                        toRemove = coffin;
                        openedCoffins++;
                        break;
                    }
                }

            }

            if (toRemove != null) {
                coffins.remove(toRemove);
            }
        }
    }
