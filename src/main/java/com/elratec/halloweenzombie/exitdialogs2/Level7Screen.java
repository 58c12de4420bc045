/*
 * Runs one level of the game: it builds a Box2D world from a Tiled map, a player and six starting
 * zombies, and on each frame it steps physics, draws the map and stage, and applies the level
 * rules. A disabled enemy is turned into a rescued character, and a revived one is turned back
 * into an enemy. When the static ZombieActor.groupIndex equals survivorLimit, the boss is removed,
 * coffins appear on the original zombie spots, and the level exits to the menu after a frame limit
 * or six counted coffins. A player death either builds a fresh Level7Screen or, on the last life,
 * opens GameOverScreen. The enemy, survivor and coffin lists, plus the static counters on
 * ZombieActor and Player, are the shared state that the per-frame methods read and change in a
 * fixed order inside render.
 */
package com.elratec.halloweenzombie.exitdialogs2;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Player;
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

/**
 * All screen state is built once in the constructor; a restart creates a new instance rather than
 * resetting these fields.
 */
public class Level7Screen extends BaseScreen {

    private Box2DDebugRenderer debugRenderer;
    private com.elratec.halloweenzombie.actor.Hud effects;
    private Hud hud;
    private Sound shotSound;
    public Player player;
    /**
     * The initializer runs after super(game) has returned, so every setup method the constructor
     * calls can use it.
     */
    private final AssetManager assets = game.getAssets();
    /**
     * Active enemies: captureZombie takes one out per frame, and releaseCapturedZombies adds
     * revived ones back.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * Rescued characters made from disabled enemies; they leave the list when a pending one hit by
     * pang is removed or when one revives into an enemy.
     */
    private LinkedList<ZombieActor> survivors = new LinkedList<ZombieActor>();
    /**
     * Positions of the six starting zombies; spawnCoffins places one coffin on each of them.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins= new LinkedList<Coffin>();
    /**
     * Frame time in seconds that has not yet been stepped; stepPhysics carries it between calls
     * and leaves less than one 1/60 s step after each call.
     */
    private float physicsAccumulator = 0;
    private Texture ninjaSheet;
    public Boss boss = null;
    /**
     * Set when the boss appears, so maybeSpawnBoss fires at most once per screen instance.
     */
    private boolean bossSpawned = false;
    public Stage stage;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Matrix4 mapTransform;
    private Vector2 spawnPosition;
    private CollisionListener contactHandler;
    I18NBundle bundle;
    Music levelMusic;
    private Enemy spawnedEnemy;
    private TextureRegion[] playerFrames;
    private Texture zombieSheet;
    private TextureRegion boyFrameA;
    private TextureRegion boyFrameB;
    private TextureRegion survivorFrameA;
    private TextureRegion boyFrameC;
    private TextureRegion survivorFrameB;
    private TextureRegion survivorFrameC;
    private TextureRegion[] adultFrames = new TextureRegion[2];
    private TextureRegion[] childFrames = new TextureRegion[2];
    private int[] childFrameSizes = new int[2];
    private World world;
    private TextureRegion bossFrame;
    boolean levelDone = false;
    private TextureRegion coffinFrameA;
    private TextureRegion coffinFrameB;
    private Music calabazaMusic;
    private boolean started = false;

    /**
     * Counted in frames, not seconds: elapsedTicks grows by one per render, so 3450 is about 57.5
     * s at 60 frames per second.
     */
    private final int bossSpawnTime = 3450;
    /**
     * Target value for both ZombieActor.groupIndex and rescuedCount; reaching it on groupIndex
     * starts the coffin phase, and reaching it on rescuedCount can end the level.
     */
    private final int survivorLimit = 6;
    private final float spawnSpeed = 6f;
    private final float jumpBoost = 1.5f;
    private final float startX = 0.7f;
    private final float startY = 1.7f;
    private final String levelId = "7";
    private final String mapPath = "gfx/tmx/level7/level7_1.tmx";
    private final int levelNumber = 7;
    private final String nextLevel = "level8_1";
    private final String historyKey = "historialevel8";
    private final String coffinName = "ataud";
    /**
     * Frames allowed in the coffin phase; elapsedTicks is reset to zero when the coffins appear,
     * so 1500 frames is about 25 s at 60 frames per second.
     */
    private final int timeLimit = 1500;
    private int elapsedTicks = 0;
    /**
     * Counts coffins removed by updateCoffins after their dead flag was set; reaching six ends the
     * level early.
     */
    private int rescuedCount = 0;
    private String lastSpawnType = "";
    private TmxMapLoader mapLoader;
    Skin skin;
    /**
     * Null until spawnCoffins runs; afterwards it holds the last coffin created and only serves to
     * stop the coffins from being built twice.
     */
    Coffin currentCoffin = null;
    private ZombieGame zombieGame;
    private ZombieActor survivor;

    /**
     * The setup order matters: the textures must exist before createWorld builds the Hud from
     * ninjaSheet, the world and contact listener before the player, and the player before the
     * zombies that target it.
     */
    public Level7Screen(ZombieGame game) {
        super(game);
        this.zombieGame=game;
        // Continuous rendering makes render run every frame, which the frame-based timers depend
        // on.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static, so it is zeroed here; otherwise a restarted or new level would
        // inherit the previous count.
        ZombieActor.groupIndex = 0;
        loadAudio();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        createSpawners();
        loadLevelObjects();
    }

    /**
     * Called on every updateSurvivors pass once the group count is reached; the coffins are built
     * only on the first call, while updateCoffins runs on every call.
     */
    private void spawnCoffins(){
        if(currentCoffin==null){
            // Resetting the frame count here makes the timeLimit check in updateSurvivors measure
            // time since the coffins appeared.
            elapsedTicks = 0;
            // With the six recorded spawn points this creates six coffins, which matches the count
            // rescuedCount must reach.
            for (Vector2 coordinates : spawnPoints) {
                currentCoffin = new Coffin(coffinName,world,coordinates,coffinFrameA,coffinFrameB,assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        updateCoffins();
    }

    private void createSpawners(){
        // Adult rows of the zombie sheet: 82 px tall from y 0 and 124 px tall from y 82, both 1024
        // px wide.
        TextureRegion zombieFrameA = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion zombieFrameB = new TextureRegion(zombieSheet, 0, 82, 1024, 124);
        // The same two frame sizes are passed to all six enemies, adults and girls alike.
        childFrameSizes[0] = 15;
        childFrameSizes[1] = 10;
        adultFrames[0] = zombieFrameA;
        adultFrames[1] = zombieFrameB;
        // A new Vector2 is made for each spawn because the same object goes both to the Enemy and
        // into spawnPoints; reusing and mutating one would move the earlier entries too.
        spawnPosition = new Vector2(1, 7.3f);

        // The sign of the step follows the facing string: -1.5 with izquierda and 1.5 with
        // derecha.
        spawnZombie(world, player, contactHandler, spawnPosition, true, 0, 0,
                "izquierda", adultFrames,false,"chico",-1.5f,childFrameSizes,false);
        spawnPoints.add(spawnPosition);
        spawnPosition = new Vector2(2, 7.3f);

        spawnZombie(world, player, contactHandler, spawnPosition, true, 0, 0,
                "derecha", adultFrames,false,"chico",1.5f,childFrameSizes,false);
        spawnPoints.add(spawnPosition);
        spawnPosition = new Vector2(3, 7.3f);

        spawnZombie(world, player, contactHandler, spawnPosition, true, 0, 0,
                "derecha", adultFrames,false,"chico",1.5f,childFrameSizes,false);
        spawnPoints.add(spawnPosition);

        // The girl rows sit below the adult ones, at y 206 (71 px tall) and y 277 (128 px tall).
        TextureRegion zombieGirlFrameA = new TextureRegion(zombieSheet, 0, 206, 1024, 71);
        TextureRegion zombieGirlFrameB = new TextureRegion(zombieSheet, 0, 277, 1024, 128);
        childFrames[0] = zombieGirlFrameA;
        childFrames[1] = zombieGirlFrameB;
        spawnPosition = new Vector2(1, 4.8f);

        // The three lower spawns at y 4.8 pass walkFront false and flipTexture true, unlike the
        // upper three at y 7.3.
        spawnZombie(world, player, contactHandler, spawnPosition, false, 0, 0,
                "izquierda", childFrames,false,"chica",-1.5f,childFrameSizes,true);
        spawnPoints.add(spawnPosition);

        spawnPosition = new Vector2(2, 4.8f);

        spawnZombie(world, player, contactHandler, spawnPosition, false, 0, 0,
                "izquierda", childFrames,false,"chica",-1.5f,childFrameSizes,true);
        spawnPoints.add(spawnPosition);

        spawnPosition = new Vector2(3, 4.8f);

        spawnZombie(world, player, contactHandler, spawnPosition, false, 0, 0,
                "derecha", childFrames,false,"chica",1.5f,childFrameSizes,true);
        spawnPoints.add(spawnPosition);
    }

    private void loadLevelObjects(){
        // Shape creation is bracketed by initShapes and disposeShapes, so every
        // createRectangleBodies call must sit between them.
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world,tiledMap,ZombieGame.groundTag, ZombieGame.groundTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap,ZombieGame.platformsTag, ZombieGame.platformsTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap,ZombieGame.ceilingTag, ZombieGame.ceilingTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap,ZombieGame.rightWallTag, ZombieGame.rightWallTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap,ZombieGame.leftWallTag, ZombieGame.leftWallTag,false);
        // The stops layer is the only one passed true as the last argument.
        MapPhysics.createRectangleBodies(world,tiledMap,ZombieGame.stopsTag, ZombieGame.stopsTag,true);
        MapPhysics.disposeShapes();
    }

    /**
     * Builds one enemy and names it so captureZombie can tell chica from other names; it is
     * tracked in zombies and added to the stage so it acts and is drawn.
     */
    private void spawnZombie(World world, Player target, CollisionListener contactListener,
                             Vector2 coordinates, boolean walkFront, float width, float height,
                             String flip, TextureRegion[] textures, boolean jumps, String name,
                             float step, int[] frameSize, boolean flipTexture) {
        spawnedEnemy = new Enemy(assets, stage, world, target, contactListener, coordinates,
                width, height, flip, textures,jumps, step, frameSize,flipTexture,name);
        spawnedEnemy.setName(name);
        zombies.add(spawnedEnemy);
        stage.addActor(spawnedEnemy);
    }

    private void checkLevelEnd() {
        // Does nothing until the contact listener reports the player hurt; from then on the player
        // is frozen and set dying on each frame until its dead flag is set.
        if (contactHandler.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                // A life is lost at most once per screen, because both branches below dispose this
                // screen and switch away.
                player.loseLife();
                if (player.getLives() == 0) {
                    // On the last life the lives count is reset and the return skips the level
                    // restart below.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    this.dispose();
                    // The list is cleared only after dispose, which walks it to destroy each enemy
                    // body.
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                    return;
                }
                // The boss track is stopped here before stopMusic unloads it from the asset
                // manager.
                if(calabazaMusic.isPlaying()){
                    calabazaMusic.stop();
                }
                stopMusic();
                this.dispose();
                if (zombies.size() > 0) {
                    zombies.clear();
                }
                // restart the level with one life less
                game.setScreen(new Level7Screen(game));
            }
        }
    }

    private void loadTextures() {
        // get only fetches, so both sheets and the bundle must already be loaded before this
        // screen is built.
        zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);

        // Each rescued character uses one 128 px cell, a 256 px strip of two cells and a final
        // cell: boys take the row at y 405 and the left cell at y 661, and girls take the row at y
        // 533 and the right cell at y 661.
        TextureRegion survivorFrameA = new TextureRegion(zombieSheet, 0, 533, 128, 128);
        TextureRegion survivorFrameA2 = new TextureRegion(zombieSheet, 0, 533, 256, 128);
        TextureRegion survivorFrameB = new TextureRegion(zombieSheet, 0, 405, 128, 128);
        TextureRegion survivorFrameB2 = new TextureRegion(zombieSheet, 0, 405, 256, 128);
        TextureRegion survivorFrameC = new TextureRegion(zombieSheet, 0, 661, 128, 128);
        TextureRegion survivorFrameC2 = new TextureRegion(zombieSheet, 128, 661, 128, 128);

        boyFrameA = survivorFrameB;
        boyFrameB = survivorFrameB2;
        boyFrameC = survivorFrameC;
        this.survivorFrameA = survivorFrameA;
        this.survivorFrameB = survivorFrameA2;
        this.survivorFrameC = survivorFrameC2;
    }

    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage works in an 800 by 928 virtual area that is stretched to fill the window, with
        // no bars and no kept aspect ratio.
        StretchViewport viewport = new StretchViewport(800, 928);
        stage = new Level7ExitStage(this, viewport);
    }

    // fixed time step of 1/60 s, frame time capped at 0.25 s
    private void stepPhysics() {
        // Example: a one-second stall is capped to 0.25 s and yields 15 steps instead of 60, while
        // a 0.05 s frame yields three steps.
        float frameTime = Gdx.graphics.getDeltaTime();
        physicsAccumulator+=Math.min(frameTime, 0.25f);
        // Steps run while a whole step fits in the accumulator; any remainder below one step is
        // carried over to the next call.
        while (physicsAccumulator >= 1/60f) {
            physicsAccumulator-=1/60f;
            // Each step uses six velocity iterations and two position iterations.
            world.step(1/60f, 6, 2);
        }
    }

    private void createPlayer() {
        player = null;
        TextureRegion textureFrameA = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion textureFrameB = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion textureFrameC = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion textureFrameD = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion textureFrameE = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion textureFrameF = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        // The boss and coffin regions also come from the ninja sheet and are kept in fields for
        // maybeSpawnBoss and spawnCoffins.
        bossFrame = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinFrameA = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinFrameB = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        playerFrames = new TextureRegion[7];
        playerFrames[0] = textureFrameD;
        playerFrames[1] = textureFrameA;
        playerFrames[2] = textureFrameB;
        playerFrames[3] = textureFrameC;
        playerFrames[4] = textureFrameF;
        playerFrames[6] = textureFrameE;
        Vector2 playerPos = new Vector2(startX, startY);
        // The player receives the hud built in createWorld, so createWorld must run first.
        player = new Player(world, contactHandler, stage, playerFrames,
                playerPos, true,hud,false,assets);
        stage.addActor(player);
    }

    private void createWorld() {
        // The Hud uses ninjaSheet, the saved score and the stage, so loadTextures and createStage
        // must already have run.
        hud = new Hud(stage, assets, levelId, Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        // Copies the camera's combined matrix as it is at this moment and scales it by
        // pixelsPerUnit; later camera moves do not change this copy.
        mapTransform = new Matrix4(stage.getCamera().combined);
        mapTransform.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);
        debugRenderer = new Box2DDebugRenderer();
        // Static shapes in debug drawing are set to opaque red.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        // Gravity is 10 units per second squared down the y axis, and the true argument lets
        // resting bodies sleep.
        world = new World(new Vector2(0, -10), true);
        contactHandler = new CollisionListener();
        // One listener serves the whole world; the player, enemies, survivors, coffins and boss
        // all receive it, and checkLevelEnd and handleInput read getPlayerHurt from it.
        world.setContactListener(contactHandler);
    }

    // bodies that fall below the floor are moved back to the top of the level
    private void keepBodiesAboveFloor() {
        Vector2 correctPosition = Vector2.Zero;
        // A body below y 1.4 is lifted to y 8.5 with its x position and horizontal speed kept, and
        // it gets a small downward speed so it drops back into the level.
        if (player.getBodyY() < 1.4f) {
            correctPosition = player.getBody().getPosition();
            correctPosition.y = 8.5f;
            player.getBody().setTransform(correctPosition.x, correctPosition.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // Because of the break, at most one enemy is moved per call, so several fallen enemies are
        // returned over successive frames.
        for (Enemy enemy : zombies) {
            correctPosition = enemy.getBody().getPosition();
            if (correctPosition.y < 1.4f) {
                correctPosition.y = 8.5f;
                enemy.getBody().setTransform(correctPosition.x, correctPosition.y, 0);
                enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    private void loadAudio() {
        // Each missing asset is queued and loaded synchronously; stopMusic unloads calabaza.ogg,
        // so a restarted screen loads it again here.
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
        // Both tracks loop until they are stopped in stopMusic, checkLevelEnd or updateSurvivors.
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    private void maybeSpawnBoss() {
        // All four conditions must hold: the boss is not yet spawned, more than 3450 frames have
        // passed, groupIndex is not at survivorLimit, and the boss is not already on the stage
        // (compared by identity).
        if (!bossSpawned
                && elapsedTicks > bossSpawnTime
                && ZombieActor.groupIndex != survivorLimit
                && !stage.getActors().contains(boss, true)) {
            // The boss appears at one tenth of the level width in x and at height 7.8.
            Vector2 bossPos = new Vector2((ZombieGame.widthUnit / 10f), 7.8f);
            boss = new Boss(world, contactHandler, bossPos, bossFrame, assets, player);
            stage.addActor(boss);
            bossSpawned = true;
            // This is the track that checkLevelEnd and updateSurvivors later stop when they find
            // it playing.
            calabazaMusic.play();
        }
    }

    final void stopMusic() {
        // Called before the screen switches on death; unloading here makes loadAudio load
        // calabaza.ogg again for the next screen.
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (calabazaMusic.isPlaying()) {
            calabazaMusic.stop();
        }
    }

    public void handleInput() {
        // All controls are ignored once the player has been hurt, which matches the pause that
        // checkLevelEnd sets.
        if (!contactHandler.getPlayerHurt()) {
            // Right and left are checked separately, so holding both calls both moves in the same
            // frame.
            if (hud.isRightHeld()) {
                player.moveRight();
            }
            if(hud.isLeftHeld()){
                player.moveLeft();
            }
            if (hud.isJumpPressed()) {
                player.jump();
            }
            if(hud.isJumpAltPressed()){
                // The press is cleared only when a shot actually starts, so a press made during a
                // shot stays pending and fires as soon as player.shooting is false.
                if (!player.shooting) {
                    hud.clearJumpAltPressed();
                    player.shoot();
                    shotSound.play();
                }
            }
        }
    }

    /**
     * Bodies are destroyed at once; actor removal is queued as actions and the stage is
     * disposed.
     */
    @Override
    public void dispose() {
        super.dispose();
        hud.dispose();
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
        for (Enemy enemy : zombies) {
            enemy.destroyBody();
        }
        for (Coffin coffin : coffins) {
            coffin.destroy();
        }
        if (effects != null) {
            effects.destroy();
        }
        // The world is disposed only after the player, boss, enemy and coffin bodies above have
        // been released, since they belong to it.
        if (world != null) {
            world.dispose();
        }
        if (debugRenderer != null) {
            debugRenderer.dispose();
        }
        if (skin != null) {
            skin.dispose();
        }

        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        // On Android the current Hud score is submitted whenever the screen is disposed, which
        // includes death restarts.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.submitScore(Hud.getScore());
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
     * Removes at most one survivor per call; then, once groupIndex equals survivorLimit, it runs
     * the coffin phase and the level exit on every frame.
     */
    public void updateSurvivors() {
        ZombieActor marked = null;
        for (ZombieActor zombie : survivors) {
            // Each pending survivor is destroyed and marked finished, but only one hit by pang
            // leaves the list; finished holds for this frame only, because releaseCapturedZombies
            // resets it on its next pass.
            if (zombie.pendingRemoval) {
                zombie.destroy();
                zombie.finished = true;
                if (zombie.hitByPang) {
                    marked = zombie;
                    marked.removeBody();
                    marked.addAction(Actions.removeActor());
                    // The break also keeps the list from changing during iteration, and the
                    // removal is done after the loop.
                    break;
                }
            }
        }
        if (marked != null) {
            survivors.remove(marked);
        }
        // Once the count is reached, this branch runs on every frame: it clears the boss if
        // present, then calls spawnCoffins and runs the exit test.
        if(ZombieActor.groupIndex==survivorLimit){
            if(boss!=null){
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if(calabazaMusic.isPlaying()){
                    calabazaMusic.stop();
                }
            }
            spawnCoffins();
            // Example: the coffins appear at a count of 0, and the level ends when elapsedTicks
            // passes 1500 or when the sixth coffin is counted, whichever comes first.
            if((elapsedTicks>timeLimit || rescuedCount==survivorLimit)&& !levelDone){
                if(calabazaMusic.isPlaying()){
                    calabazaMusic.stop();
                }
                if(levelMusic.isPlaying()){
                    levelMusic.stop();
                }
                // render checks disposed right after updateSurvivors returns, so
                // releaseCapturedZombies and maybeSpawnBoss do not run on the disposed world.
                this.dispose();
                if (zombies.size() > 0) {
                    zombies.clear();
                }
                // The stored progress is raised to 7 only if it is not already higher, and both
                // branches open the menu with the level-8 history text and the next map.
                if(ZombieGame.services.getScore()<=levelNumber){
                    ZombieGame.services.setScore(levelNumber);
                    game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevel));
                }else{
                    game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevel));
                }
            }
        }
    }

    /**
     * Turns the first disabled enemy into a rescued character at the same spot, at most one per
     * frame; the position is read before the body is destroyed.
     */
    public void captureZombie() {
        for (Enemy trappedEnemy : zombies) {
            if(trappedEnemy.disabled){
                Vector2 coordinates = trappedEnemy.getBody().getPosition();
                trappedEnemy.destroyBody();
                trappedEnemy.addAction(Actions.removeActor());
                // Any name other than chica gets the boy frames.
                if(trappedEnemy.getName().compareTo("chica")!=0){
                    survivor =
                            new ZombieActor(world, contactHandler,coordinates,boyFrameA,boyFrameB,boyFrameC,assets,spawnSpeed,jumpBoost);
                    survivor.setName("chico");
                }else{
                    survivor =
                            new ZombieActor(world, contactHandler,coordinates,survivorFrameA,survivorFrameB,survivorFrameC,assets,spawnSpeed,jumpBoost);
                    survivor.setName("chica");
                }
                survivors.add(survivor);
                stage.addActor(survivor);
                if (trappedEnemy != null) {
                    zombies.remove(trappedEnemy);
                }
                // Clearing disabled on the remaining enemies means each disabling yields only one
                // capture.
                for(Enemy enemy: zombies){
                    enemy.disabled = false;
                }
                // The break is also required because zombies was just modified; continuing the
                // for-each would throw ConcurrentModificationException.
                break;
            }
        }
    }

    @Override
    public void render(float delta) {
        // Each frame runs in this order: count, input, physics, actor updates, drawing, then rule
        // checks on the new state.
        super.render(delta);
        // elapsedTicks counts rendered frames, so every timer in this class is frame-based.
        elapsedTicks++;
        handleInput();
        stepPhysics();
        stage.act();

        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        // The floor correction runs after drawing, so a fallen body is drawn once at its low
        // position before it is moved.
        keepBodiesAboveFloor();
        checkLevelEnd();
        // Capture, survivor handling, reviving and the boss check run only while player.isDying()
        // returns false.
        if(!player.isDying()){
            captureZombie();
            updateSurvivors();
            if (disposed) {
                return;
            }
            releaseCapturedZombies();
            maybeSpawnBoss();
        }
    }

    @Override
    public void resize(int width, int height) {
        // The stretch viewport keeps its 800 by 928 world size; only its screen size follows the
        // window.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // Catching the back key keeps the Android back button from leaving through its default
        // handling.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Coffins marked hit are launched on every call, and the first one whose dead flag is set is
     * removed and counted, one per call.
     */
    public void updateCoffins() {
        Coffin marked = null;
        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    marked = coffin;
                    rescuedCount++;
                    break;
                }
            }
        }
        if (marked != null) {
            coffins.remove(marked);
        }
    }

    /**
     * Each revived survivor that is not finished is swapped for a free-moving enemy at its
     * position, which captureZombie can capture again.
     */
    public void releaseCapturedZombies() {
        LinkedList<ZombieActor> marked = new LinkedList<ZombieActor>();
        for (ZombieActor zombie : survivors) {
            if (zombie.revived && !zombie.finished) {
                Vector2 coordinates = zombie.getBody().getPosition();
                zombie.removeBody();
                zombie.remove();
                // The boy form uses the adult frames and step 1, and the girl form uses the child
                // frames, step 0 and a flipped texture.
                if(zombie.getName().compareTo("chica")!=0){
                    lastSpawnType="chico";
                    spawnedEnemy = new Enemy(assets, stage, world, player, contactHandler, coordinates,
                            0, 0, "movimientolibre", adultFrames, true, 1f, childFrameSizes,false,lastSpawnType);
                    spawnedEnemy.setName("chico");
                }else{
                    lastSpawnType="chica";
                    spawnedEnemy = new Enemy(assets, stage, world, player, contactHandler, coordinates,
                            0, 0, "movimientolibre", childFrames, true, 0f, childFrameSizes,true,lastSpawnType);
                    spawnedEnemy.setName("chica");
                }
                zombies.add(spawnedEnemy);
                stage.addActor(spawnedEnemy);
                marked.add(zombie);
            } else {
                // Clearing finished here lets a survivor marked in updateSurvivors revive on a
                // later frame.
                zombie.finished = false;
            }
        }
        if (marked != null) {
            survivors.removeAll(marked);
        }
    }
}
