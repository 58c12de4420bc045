/*
 * Runs level 5. The constructor loads sounds and textures, then builds the stage, the physics
 * world with the HUD, the player, five villagers and the map's collision bodies; each step uses
 * objects made by an earlier one. Each render call counts a frame, applies touch input, steps
 * Box2D at a fixed rate and draws the tiled map and stage. It then handles death, bodies falling
 * out of the map, villager-to-zombie and zombie-to-villager swaps, and the boss. When the static
 * ZombieActor.groupIndex equals 5, the boss is removed and one coffin appears at each villager
 * start spot. The level ends on the menu once more than 1500 frames pass after that, or once all
 * five coffins are destroyed.
 */
package com.elratec.halloweenzombie.level52;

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

public class Level5Screen extends BaseScreen {

    public Stage stage;

    public Player player;
    Skin skin;
    Music levelMusic;
    private Music pumpkinMusic;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
     I18NBundle textBundle;
    ZombieGame game;

    private World physicsWorld;
    private CollisionListener collisionListener;
    private Sound shotSound;

    private float physicsAccumulator = 0;

    private final int levelNumber = 5;
    private final String levelId = "5";
    /**
     * Frame limit measured from coffin spawn, since elapsedFrames is reset to 0 then; once
     * exceeded, finishLevel ends the level even if coffins remain.
     */
    private final int levelEndFrames = 1500;
    /**
     * Incremented once per render call rather than by elapsed time, so every frame threshold
     * depends on the frame rate; spawnCoffins resets it to 0.
     */
    private int elapsedFrames = 0;
    /**
     * Counted in updateCoffins; reaching 5, the number of coffin spots, ends the level.
     */
    private int coffinsDestroyed = 0;
    /**
     * Progress value written to the game services score on finishing when the stored score is at
     * most this.
     */
    private final int unlockLevel = 5;
    private final float playerStartX = 0.7f;
    private final float playerStartY= 1.7f;

    private final String mapPath="gfx/tmx/level5/level5_1.tmx";
    private final String nextLevelName="level6_1";
    private final String historyKey="historialevel6";
    private final String coffinName="ataud";

    private final float zombieSpeed = 6.0f;
    private final float spawnSpeed=1.5f;


    private TmxMapLoader mapLoader;
    private Matrix4 pixelMatrix;
    private Box2DDebugRenderer debugRenderer;

    /**
     * Set by Level5Stage when the exit dialog opens and cleared by Level5Dialog on no. While it is
     * true, finishLevel does not leave the level and the stage opens no second dialog.
     */
    boolean exitDialogOpen = false;
    private Texture ninjaSheet;
    private Texture zombieSheet;
    private TextureRegion zombieRegion;
    private TextureRegion chicaRegion;
    private TextureRegion chicoRegion;
    private TextureRegion coffinRegion;
    private TextureRegion coffinIconRegion;
    private TextureRegion ninjaRegion;
    private TextureRegion ninjaWideRegion;
    private TextureRegion chicaIconRegion;
    private TextureRegion chicoIconRegion;
    public Boss ninja = null;

    /**
     * Villagers still walking. turnVillagerIntoZombie moves one at a time out of this list, and
     * convertZombiesToVillagers adds newly built ones back.
     */
    private LinkedList <Enemy> villagers = new LinkedList<Enemy>();
    private LinkedList <ZombieActor> zombies = new LinkedList<ZombieActor>();
    /**
     * Start positions of the five initial villagers, reused as the coffin positions.
     */
    private LinkedList <Vector2> coffinSpots = new LinkedList<Vector2>();
    private LinkedList <Coffin> coffins = new LinkedList<Coffin>();
    private TextureRegion[] villagerFrames = new TextureRegion[2];
    private TextureRegion[] playerFrames;
    private TextureRegion[] chicaFrames =new TextureRegion[2];
    private int[]villagerFrameDelays = new int[2];
    private ZombieActor spawnedZombie;
    private Vector2 spawnPosition;
    private Enemy lastVillager;
    private Hud touchControls;
    private String lastSpawnType = "";
    /**
     * Last coffin created. It stays null until spawnCoffins first runs, so coffins are created
     * only once per screen instance.
     */
    Coffin coffin= null;
    private boolean levelDone = false;
    /**
     * Keeps the boss to at most one appearance per screen instance, even after finishLevel sets
     * ninja back to null.
     */
    private boolean ninjaSpawned=false;

    private com.elratec.halloweenzombie.actor.Hud levelProp;

    private final AssetManager assets;

    /**
     * Value elapsedFrames must exceed before the boss appears.
     */
    private final int bossSpawnFrames=3450;

    public Level5Screen(ZombieGame game) {
        super(game);
        assets = game.getAssets();
        this.game = game;

        // Level5Dialog switches to non-continuous rendering on exit, so this screen turns
        // continuous rendering back on.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static and is checked against 5 by finishLevel and spawnNinjaIfReady;
        // resetting it makes a restarted level start from zero.
        ZombieActor.groupIndex = 0;

        // Order matters. Textures come before the HUD and player, which use ninjaSheet. The stage
        // comes before the world, whose HUD and pixel matrix need it. The world comes before the
        // player and villagers, which need physicsWorld, collisionListener and touchControls.
        // Villagers come after the player, which they receive, and the map bodies need tiledMap
        // from createWorld.
        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        createVillagers();
        loadMapObjects();
    }

    private void spawnCoffins()
    {
        // Runs every frame while groupIndex is 5. The creation block runs only on the first call,
        // making one coffin per entry in coffinSpots; after that only hits are processed.
        if (coffin==null)
        {
            // Restarts the frame counter so that levelEndFrames is measured from the moment the
            // coffins appear.
            elapsedFrames=0;
            Iterator<Vector2> iter = coffinSpots.iterator();
            while (iter.hasNext())
            {
                Vector2 coffinSpot=iter.next();
                coffin = new Coffin("ataud", physicsWorld, coffinSpot, coffinRegion, coffinIconRegion,assets);
                coffin.setName("ataud");
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        updateCoffins();
    }

    private void createVillagers() {
        // Two horizontal strips of the zombie sheet, 1024 wide and 82 or 124 high, form the
        // villager frame sets; their delays are 15 and 10.
        TextureRegion chicoManRegion = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion chicoWomanRegion = new TextureRegion(zombieSheet, 0, 82, 1024, 124);
        villagerFrameDelays[0] = 15;
        villagerFrameDelays[1] = 10;
        villagerFrames[0] = chicoManRegion;
        villagerFrames[1] = chicoWomanRegion;

        // A fresh Vector2 for each villager keeps the five entries of coffinSpots as separate
        // objects.
        spawnPosition = new Vector2(4.0f, 6.7f);
        spawnVillager(
                physicsWorld,
                player,
                collisionListener,
                spawnPosition,
                true,
                0.0f, 0.0f,
                "derecha",
                villagerFrames,
                false,
                "chico",
                spawnSpeed,
                villagerFrameDelays,
                false
        );

        coffinSpots.add(spawnPosition);

        spawnPosition = new Vector2(2.0f, 4.85f);
        spawnVillager(
                physicsWorld,
                player,
                collisionListener,
                spawnPosition,
                true,
                0.0f, 0.0f,
                "derecha",
                villagerFrames,
                false,
                "chico",
                spawnSpeed,
                villagerFrameDelays,
                false
        );

        coffinSpots.add(spawnPosition);

        spawnPosition = new Vector2(6.0f, 4.85f);
        spawnVillager(
                physicsWorld,
                player,
                collisionListener,
                spawnPosition,
                false,
                0.0f, 0.0f,
                "izquierda",
                villagerFrames,
                false,
                "chico",
                -spawnSpeed,
                villagerFrameDelays,
                false
        );

        coffinSpots.add(spawnPosition);

        spawnPosition = new Vector2(3.2f, 2.7f);
        spawnVillager(
                physicsWorld,
                player,
                collisionListener,
                spawnPosition,
                false,
                0.0f, 0.0f,
                "izquierda",
                villagerFrames,
                false,
                "chico",
                spawnSpeed,
                villagerFrameDelays,
                false
        );
        coffinSpots.add(spawnPosition);

        spawnPosition = new Vector2(4.8f, 2.7f);
        spawnVillager(
                physicsWorld,
                player,
                collisionListener,
                spawnPosition,
                false,
                0.0f, 0.0f,
                "derecha",
                villagerFrames,
                false,
                "chico",
                -spawnSpeed,
                villagerFrameDelays,
                false
        );
        coffinSpots.add(spawnPosition);
    }

    private void loadMapObjects() {
        // initShapes must run before the rectangle-body calls and disposeShapes after them; each
        // call builds bodies in physicsWorld from the map objects under one tag.
        MapPhysics.initShapes();

        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false
        );

        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false
        );

        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false
        );

        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false
        );

        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false
        );

        // Only the stops layer passes true as the last argument; every other layer passes false.
        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true
        );

        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false
        );

        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false
        );

        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false
        );

        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false
        );

        MapPhysics.disposeShapes();
    }

    private void spawnVillager(World physicsWorld, Player player, CollisionListener collisionListener, Vector2 spawnPosition, boolean startsMovingRight, float rangeMin, float rangeMax, String movementStyle, TextureRegion[] villagerFrames, boolean flipFrames, String villagerName, float moveSpeed, int[] frameDurations, boolean isChica) {
        // The new enemy is kept in lastVillager, listed in villagers and added to the stage, so it
        // acts and draws with the other actors.
        lastVillager = new Enemy(assets, stage, physicsWorld, player, collisionListener, spawnPosition, rangeMin, rangeMax, movementStyle, villagerFrames, flipFrames, moveSpeed, frameDurations, isChica, villagerName);
        lastVillager.setName(villagerName);
        villagers.add(lastVillager);
        stage.addActor(lastVillager);
    }

    private void checkEndOfRound() {
        // Hurt comes from the contact listener. The player is frozen and marked dying at once, but
        // a life is only taken once player.dead turns true, so this check repeats each frame until
        // then.
        if (collisionListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                // With no lives left the game goes to game over. Otherwise a new Level5Screen
                // rebuilds the whole level from the start, including the villagers and the reset
                // groupIndex.
                if (player.getLives() == 0) {
                    // Resets the shared player lives count before leaving the level.
                    Player.lives = ZombieGame.initialLives;
                    releaseMusic();
                    dispose();
                    if (villagers.size() > 0) villagers.clear();
                    game.setScreen(new GameOverScreen(game));
                } else {
                    // Pumpkin music is stopped here before releaseMusic unloads it.
                    if (pumpkinMusic.isPlaying()) pumpkinMusic.stop();
                    releaseMusic();
                    dispose();
                    if (villagers.size() > 0) villagers.clear();
                    // The current screen is disposed before the replacement is set, and render
                    // checks disposed right after this method returns.
                    game.setScreen(new Level5Screen(game));
                }
            }
        }
    }

    private void loadTextures() {
        // Both sheets are fetched from the shared AssetManager, so they must already be loaded
        // there; only sounds are loaded on demand in this class.
        zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        textBundle = assets.get("location/bundle", I18NBundle.class);

        // Regions are pixel rectangles given as x, y, width and height in the zombie sheet.
        // chicaRegion and ninjaWideRegion start at the same corner and differ only in width.
        chicaRegion=  new TextureRegion(zombieSheet, 0, 533, 128, 128);
        ninjaWideRegion =  new TextureRegion(zombieSheet, 0, 533, 256, 128);
        chicoRegion=  new TextureRegion(zombieSheet, 0, 405, 128, 128);
        chicoIconRegion=  new TextureRegion(zombieSheet, 0, 405, 256, 128);
        zombieRegion=  new TextureRegion(zombieSheet, 0, 661, 128, 128);
        chicaIconRegion=  new TextureRegion(zombieSheet, 128, 661, 128, 128);


    }

    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // StretchViewport keeps an 800 by 928 world size and stretches it to any window shape.
        stage = new Level5Stage(this, new StretchViewport(800.0f, 928.0f));

    }

    // fixed 60 Hz physics step, frame time capped at 0.25 s
    private void stepPhysics() {
        float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        physicsAccumulator += frameTime;
        // Whole steps run until less than one step remains. Leftover time carries over. Example:
        // a 0.04 s frame leaves 0.0067 s after two steps. Box2D gets 6 velocity and 2 position
        // iterations.
        while (physicsAccumulator >= 0.016666668f) {
            physicsAccumulator -= 0.016666668f;
            physicsWorld.step(0.016666668f, 6, 2);
        }
    }

    private void createPlayer() {
        player = null;
        TextureRegion playerWalkFrame = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion playerAnimatedFrames = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion playerJumpFrame = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion playerFallFrame = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion playerStompFrame = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion playerShotFrame = new TextureRegion(ninjaSheet, 0, 256, 64, 64);

         ninjaRegion =  new TextureRegion(ninjaSheet, 64, 256, 192, 64);
         coffinRegion =  new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinIconRegion=  new TextureRegion(ninjaSheet, 0, 512, 64, 64);


        playerFrames = new TextureRegion[7];
        playerFrames[0] = playerFallFrame;
        playerFrames[1] = playerWalkFrame;
        playerFrames[2] = playerAnimatedFrames;
        playerFrames[3] = playerJumpFrame;
        playerFrames[4] = playerShotFrame;
        playerFrames[6] = playerStompFrame;

        Vector2 playerSpawn = new Vector2(playerStartX, playerStartY);
        // touchControls, created in createWorld, must exist before this constructor call.
        player = new Player(physicsWorld, collisionListener, stage, playerFrames, playerSpawn, true, touchControls, false,assets);
        stage.addActor(player);
    }

    private void createWorld() {
        // The HUD starts with the stored score from Hud.loadScore and the level id "5".
        touchControls = new Hud(stage, assets, levelId, Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        // Copy of the camera's combined matrix scaled by pixelsPerUnit, which maps physics units
        // to pixel coordinates.
        pixelMatrix = new Matrix4(stage.getCamera().combined);
        pixelMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);

        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1.0f, 0.0f, 0.0f, 1.0f);

        // Gravity pulls down at 10 units per second squared; true lets resting bodies sleep.
        physicsWorld = new World(new Vector2(0, -10f), true);

        collisionListener = new CollisionListener();
        // The listener records contacts, and checkEndOfRound and handleInput read its player-hurt
        // flag.
        physicsWorld.setContactListener(collisionListener);

    }

    // bodies that fell below the map reappear at the top
    private void respawnFallenBodies() {
        Vector2 newPosition = Vector2.Zero;
        // Example: a player at y 1.2 moves to (x, 8.5). Its horizontal speed is kept and it gets a
        // small downward speed of 0.6, so it drops back in from the top.
        if (player.getBodyY() < 1.4f) {
            newPosition = player.getBody().getPosition();
            newPosition.y = 8.5f;
            player.getBody().setTransform(
                    newPosition.x, newPosition.y,
                    0
            );
            player.getBody().setLinearVelocity(
                    player.getBody().getLinearVelocity().x,
                    -0.6f
            );
        }

        Iterator<Enemy> iter = villagers.iterator();
        while (iter.hasNext()) {
            Enemy villager = iter.next();
            newPosition = villager.getBody().getPosition();
            if (newPosition.y < 1.4f) {
                newPosition.y = 8.5f;
                villager.getBody().setTransform(
                        newPosition.x, newPosition.y,
                        0
                );
                villager.getBody().setLinearVelocity(
                        villager.getBody().getLinearVelocity().x,
                        -1.5f
                );
                // Only the first fallen villager is moved per frame; any others wait for later
                // frames.
                break;
            }
        }
    }

    private void loadSounds() {
        // Each asset is loaded synchronously only if it is missing. A restarted level reuses what
        // is already loaded, and the pumpkin music that releaseMusic unloads is loaded again.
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
        // Both tracks loop until they are stopped by releaseMusic, finishLevel or the dialog.
        levelMusic.setLooping(true);
        pumpkinMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        pumpkinMusic.setLooping(true);
    }

    private void spawnNinjaIfReady() {
        // The boss appears once more than 3450 frames have passed, unless the coffin phase
        // (groupIndex 5) is active or the same boss object is already on the stage; the true
        // argument makes contains compare by identity.
        if (!ninjaSpawned && elapsedFrames > bossSpawnFrames && ZombieActor.groupIndex!=5 && !stage.getActors().contains(ninja, true)) {
            // The boss starts a tenth of the world width from the left at height 7.8, and its
            // arrival starts the pumpkin music.
            Vector2 startPosition = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
            ninja =  new Boss(physicsWorld, collisionListener, startPosition, ninjaRegion, assets, player);
            stage.addActor(ninja);
            ninjaSpawned=true;
            pumpkinMusic.play();
        }
    }

    final void releaseMusic() {
        // The pumpkin track is unloaded from the shared manager so the next loadSounds reloads it;
        // both tracks are then stopped if playing.
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) levelMusic.stop();
        if (pumpkinMusic.isPlaying()) pumpkinMusic.stop();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Teardown runs the HUD and map first, then each physics body through its owner, then the
        // stage, with the physics world last after its bodies are destroyed.
        touchControls.dispose();
        mapLoader = null;
        if (tiledMap != null) tiledMap.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        if (player != null) player.destroyBody();
        if (ninja != null) ninja.removeBody();
        // Bodies are destroyed here. Actors are queued for removal below and the stage is disposed.
        Iterator<Enemy> iter = villagers.iterator();
        while (iter.hasNext()) {
            Enemy villager = iter.next();
            villager.destroyBody();
        }

        Iterator<Coffin> iter1 = coffins.iterator();
        while (iter1.hasNext()) {
            Coffin co = iter1.next();
            co.destroy();

        }
        if (levelProp != null) levelProp.destroy();

        Iterator<Actor> iter2 = stage.getActors().iterator();
        while (iter2.hasNext()) {
            Actor actor = iter2.next();
            actor.addAction(Actions.removeActor());

        }
        stage.dispose();
        physicsWorld.dispose();
        if (debugRenderer != null) debugRenderer.dispose();
        if (skin != null) skin.dispose();
        // The final score goes to the game services only on Android; other platforms skip it.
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
    public void finishLevel()
    {
        // Zombies marked pendingRemoval are destroyed and marked finished. The first of them also
        // hit by a pang loses its body and stage entry, and the break limits this to one per call.
        Iterator<ZombieActor> iter = zombies.iterator();
        ZombieActor remove=null;
        while (iter.hasNext()) {
            ZombieActor zombie = iter.next();
            if (zombie.pendingRemoval) {
                zombie.destroy();
                zombie.finished=true;
                if (zombie.hitByPang)
                {
                    remove=zombie;
                    zombie.removeBody();
                    zombie.addAction(Actions.removeActor());
                    break;
                }
            }
        }

        // The removal waits until after the loop so the list is not changed while the iterator
        // walks it.
        if (remove!=null) zombies.remove(remove);

        // Coffin phase: the boss is cleared once, then coffins spawn or update every frame.
        if (ZombieActor.groupIndex==5)
        {
            if (ninja!=null)
            {
                ninja.removeBody();
                ninja.addAction(Actions.removeActor());
                ninja=null;
                if (pumpkinMusic.isPlaying()) pumpkinMusic.stop();
            }

            spawnCoffins();

            // Example: coffins appear with elapsedFrames at 0, so the level ends when
            // elapsedFrames reaches 1501, unless all five coffins are destroyed sooner.
            if (elapsedFrames>levelEndFrames || coffinsDestroyed==5){

                // While the exit dialog is open the ending is postponed, and the check repeats
                // next frame.
                if (!exitDialogOpen) {
                    if (pumpkinMusic.isPlaying()) pumpkinMusic.stop();
                    if (levelMusic.isPlaying()) levelMusic.stop();
                    dispose();
                    if (villagers.size() > 0) villagers.clear();
                    // Raises the saved progress to at least 5. Both branches open the menu with
                    // the bundle text for historyKey and the next level name.
                    if ( ZombieGame.services.getScore() <=unlockLevel){
                        ZombieGame.services.setScore(unlockLevel);
                       game.setScreen(new MenuScreen(game,textBundle.get(historyKey),nextLevelName));
                    }

                    else {
                        game.setScreen(new MenuScreen(game,textBundle.get(historyKey),nextLevelName));
                    }

                }
            }
        }
    }

    public void turnVillagerIntoZombie() {

        boolean revived=false;
        Vector2 spawnVelocity;

        // Only the first disabled villager is converted per call. It is removed from the list
        // inside the loop, and the break stops the iterator from being used after that change.
        Iterator<Enemy> iter = villagers.iterator();
        while (iter.hasNext()) {
            Enemy villager = iter.next();
            if (villager.disabled) {
                // The body's position is read before destroyBody and becomes the zombie's spawn
                // point.
                spawnVelocity = villager.getBody().getPosition();

                villager.destroyBody();
                revived=true;
                villager.addAction(Actions.removeActor());

                // Any name other than "chica" yields a chico zombie; all five initial villagers
                // are named "chico".
                if (villager.getName().compareTo("chica") !=0) {
                    spawnedZombie = new ZombieActor(
                            physicsWorld,
                            collisionListener,
                       spawnVelocity,
                            chicoRegion,
                            chicoIconRegion,
                            zombieRegion,
                            assets,
                            zombieSpeed,
                            spawnSpeed
                    );
                    spawnedZombie.setName("chico");
                }
                else {
                    spawnedZombie = new ZombieActor(
                            physicsWorld,
                            collisionListener,
                            spawnVelocity,
                            chicaRegion,
                            ninjaWideRegion,
                            chicaIconRegion,
                            assets,
                            zombieSpeed,
                            spawnSpeed
                    );
                    spawnedZombie.setName("chica");
                }
                zombies.add(spawnedZombie);
                stage.addActor(spawnedZombie);
                if (villager != null) villagers.remove(villager);
                break;
            }
        }

        // After a conversion every remaining villager's disabled flag is cleared, so each of them
        // must be disabled again before it converts.
        if (revived) {
            Iterator<Enemy> iter2 = villagers.iterator();
            while (iter2.hasNext()) {
                Enemy villager2 = iter2.next();
                villager2.disabled=false;

            }
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void render(float deltaTime) {
        super.render(deltaTime);

        // Counted before anything else, so the first frame sees 1.
        elapsedFrames++;

        // Input is applied before stepPhysics, so its effects enter this frame's physics steps.
        handleInput();
        stepPhysics();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        // checkEndOfRound and finishLevel can dispose this screen and set another; the disposed
        // checks stop the rest of render from touching freed objects.
        checkEndOfRound();
        if (disposed) return;
        respawnFallenBodies();

        // While the player is dying, no conversions, level ending or boss spawn happen.
        if (!player.isDying()) {
            turnVillagerIntoZombie();
            finishLevel();
            if (disposed) return;
            // Runs after finishLevel, so zombies it marked finished this frame are skipped by the
            // conversion.
            convertZombiesToVillagers();
            spawnNinjaIfReady();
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
        // The stage receives key events, which is how Level5Stage opens the exit dialog. Catching
        // the back key keeps Android from handling it itself.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);

        levelMusic.play();
    }

    public void updateCoffins() {
        Coffin coffinRemove=null;
        Iterator<Coffin> iter = coffins.iterator();
        while (iter.hasNext()) {
            Coffin co= iter.next();
            // A hit coffin is launched and marked caught on every frame until it reports dead.
            // Then it is destroyed, removed and counted toward the five.
            if (co.hit)
            {
                co.launch();
                co.caught=true;

                if (co.dead)
                {
                    co.destroy();
                    co.addAction(Actions.removeActor());
                    coffinsDestroyed++;
                    coffinRemove=co;
                    break;
                }
            }
        }

        // At most one coffin leaves the list per call, and only after iteration ends.
        if (coffinRemove!=null)coffins.remove(coffinRemove);
    }

    /**
     * A zombie marked revived becomes a free-moving villager at its position; the loop stops
     * there, so at most one is converted and removed per call. Zombies checked before it that are
     * not marked get finished cleared, so only this frame's finishLevel mark blocks a conversion.
     */
    public void convertZombiesToVillagers() {
        ZombieActor zombieTurned = null;
        Vector2 spawnVelocity;
        Iterator<ZombieActor> iter = zombies.iterator();
        while (iter.hasNext()) {
            ZombieActor zombie = iter.next();
            if (zombie.revived && !zombie.finished) {
                // The position is read before removeBody and becomes the villager's spawn point.
                spawnVelocity = zombie.getBody().getPosition();

                zombie.removeBody();
                zombie.remove();

                // The zombie's name picks the villager type. Both come back with style
                // "movimientolibre", a zero range and flipped frames. A chico gets speed 1.0 and
                // villagerFrames, and a chica gets speed 0.0 and chicaFrames.
                if (zombie.getName().compareTo("chica")!=0) {
                    lastSpawnType="chico";
                    lastVillager = new Enemy(assets, stage, physicsWorld,
                            player, collisionListener, spawnVelocity,
                            0.0f, 0.0f, "movimientolibre", villagerFrames,
                            true, 1.0f, villagerFrameDelays,
                            false, lastSpawnType);
                    lastVillager.setName("chico");

                }
                else {
                    lastSpawnType="chica";
                    lastVillager = new Enemy(assets, stage, physicsWorld,
                            player, collisionListener, spawnVelocity,
                            0.0f, 0.0f, "movimientolibre", chicaFrames,
                            true, 0.0f, villagerFrameDelays,
                            true, lastSpawnType);
                    lastVillager.setName("chica");
                }
                villagers.add(lastVillager);
                stage.addActor(lastVillager);
                zombieTurned = zombie;
                break;

            } else zombie.finished=false;

        }

        if (zombieTurned != null) zombies.remove(zombieTurned);
    }

    public void handleInput() {
        // Controls are ignored while the player is hurt.
        if (!collisionListener.getPlayerHurt()) {
            if (touchControls.isRightHeld()) player.moveRight();
            if (touchControls.isLeftHeld()) player.moveLeft();
            if (touchControls.isJumpPressed()) player.jump();
            // The alt-jump press is cleared before shooting, so one press fires one shot. If the
            // player is already shooting, the press stays pending and fires later. The shot sound
            // plays with each shot.
            if (touchControls.isJumpAltPressed() && !player.shooting) {
                touchControls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();

            }
        }
    }
}
