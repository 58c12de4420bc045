/*
 * Runs one level: it builds a Box2D world from a Tiled map, then adds the player, a HUD and six
 * Enemy children, and each render steps physics, acts and draws the stage, and applies the level
 * rules. releaseChild turns one disabled child per frame into a fleeing ZombieActor.
 * reclaimFleeingKids turns a revived zombie back into a free-moving Enemy, and advanceLevel drops
 * zombies flagged pendingRemoval and hitByPang. When the static ZombieActor.groupIndex equals
 * targetCount, the boss is removed and one coffin appears per recorded spawn point. The screen
 * then opens the menu after enough frames or rescues. Player death either opens the game-over
 * screen or restarts the level as a new instance.
 */
package com.elratec.halloweenzombie.screens.level;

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

import java.util.LinkedList;

/**
 * Level 12: six children move around the map. Each child that becomes disabled turns into a
 * fleeing ZombieActor. Once ZombieActor.groupIndex reaches targetCount, the boss is removed,
 * one coffin appears per spawn point, and the level can end.
 */
public class Level12Screen extends BaseScreen {

    /**
     * Compared with elapsedFrames, which counts render calls rather than seconds; at 60 renders
     * per second, 3450 is about 57.5 seconds before the boss may appear.
     */
    private final int bossSpawnTime = 3450;
    /**
     * Also compared with rescued, so six coffins caught ends the level early.
     */
    private final int targetCount = 6; // Counter value that ends the level
    /**
     * Speed and jump values handed to every ZombieActor that releaseChild creates.
     */
    private final float fleeSpeed = 6;
    private final float fleeJump = 1.5f;

    public Stage stage;

    public Player player;

    // Localized texts
    I18NBundle bundle;

    // Music and sounds
    Music levelMusic;
    private Music calabazaMusic;
    private Sound shotSound;

    // Physics
    private World world;
    /**
     * Holds frame time not yet consumed by a fixed physics step, carried from one render to the
     * next.
     */
    private float accumulator = 0;
    private CollisionListener contactListener;
    Skin skin;
    private boolean hasWon = false;
    /**
     * Set by LevelStage when the quit dialog opens and cleared by QuitDialog on a negative answer;
     * advanceLevel will not leave the level while it is true.
     */
    boolean exitDialogOpen = false;

    // HUD, assets and textures
    private Hud hud;
    private Matrix4 mapMatrix;

    private Box2DDebugRenderer debugRenderer;

    // Assets Parameters
    private final AssetManager assets = super.game.getAssets();

    // Zombies and children textures
    private TextureRegion girlRegion;
    private TextureRegion girlWideRegion;
    private TextureRegion boyRegion;
    private TextureRegion boyWideRegion;
    private TextureRegion boyDeadRegion;
    private TextureRegion girlDeadRegion;

    // Enemies textures and Boss
    private TextureRegion rockRegion;
    private TextureRegion coffinRegion;
    private TextureRegion coffinBackRegion;
    /**
     * Stays null until spawnBoss runs, and advanceLevel sets it back to null once the target count
     * is reached.
     */
    public Boss boss = null;
    /**
     * Keeps spawnBoss to one boss per screen instance, even after advanceLevel has removed it.
     */
    private boolean bossSpawned = false;

    /**
     * Enemy children currently on the stage; releaseChild removes from it and reclaimFleeingKids
     * adds to it.
     */
    private LinkedList<Enemy> children = new LinkedList<>();
    /**
     * Zombies made from disabled children, waiting to be reclaimed or removed.
     */
    private LinkedList<ZombieActor> fleeingKids = new LinkedList<>();
    /**
     * One point per child, filled in spawnChildren; spawnCoffins places a coffin at each.
     */
    private LinkedList<Vector2> coffinSpawns = new LinkedList<>();
    /**
     * Coffins still in play; updateCoffins removes each one once it reports dead.
     */
    private LinkedList<Coffin> coffins = new LinkedList<>();

    // Player textures
    private TextureRegion[] playerFrames;

    private com.elratec.halloweenzombie.actor.Hud levelItem;

    // Level configuration
    private final float startX = 0.7f;
    private final float startY = 1.7f;

    //Children parameters
    private Enemy currentChild;
    /**
     * Name given to the Enemy that reclaimFleeingKids rebuilds from a zombie.
     */
    private String currentChildName = "";

    /**
     * Filled in spawnChildren and reused by reclaimFleeingKids, so spawnChildren must run first.
     */
    private TextureRegion[] boyFrames = new TextureRegion[2]; // 2 frames
    private TextureRegion[] girlFrames = new TextureRegion[2]; // 2 frames
    private Vector2 spawnPosition;
    /**
     * Shared by every child; index 0 is used with frame 0 and index 1 with frame 1.
     */
    private int[] frameDurations = new int[2]; // 2 durations
    private ZombieActor newZombie;
    /**
     * Becomes non-null on the first spawnCoffins call, which stops later calls from creating the
     * coffins again.
     */
    Coffin currentCoffin = null;

    private final String levelId = "12";
    // Map data
    private final String mapPath = "gfx/tmx/level12/level12_1.tmx";
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;

    /**
     * Stored as progress in advanceLevel when the saved value is not higher.
     */
    private final int levelIndex = 12;
    private final String nextLevel = "level13_1";
    private final String storyKey = "historialevel13";
    private final String coffinName = "ataud";
    /**
     * Compared with elapsedFrames, not with the HUD score: it is the number of renders to wait
     * after the coffins appear.
     */
    private final int scoreGoal = 1500;

    // Ninja player textures and assets
    private Texture ninjaSheet;
    private Texture zombieSheet;

    /**
     * Incremented once per render and reset to 0 when the coffins spawn, so after that it counts
     * renders since the coffins appeared.
     */
    private int elapsedFrames = 0;
    /**
     * Incremented in updateCoffins, once for each coffin that reports dead.
     */
    private int rescued = 0;

    ZombieGame game;

    /**
     * Order matters: createWorld needs the stage camera and ninjaSheet, and createPlayer needs
     * world, contactListener and hud. spawnChildren needs player and zombieSheet, and
     * loadMapObjects needs world and tiledMap.
     */
    public Level12Screen(ZombieGame zombieGame) {
        super(zombieGame);
        this.game = zombieGame;

        // Continuous rendering is switched on here; QuitDialog switches it off when the player
        // quits.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static, so it survives a restart and must be reset for each new instance.
        ZombieActor.groupIndex = 0;

        loadSounds();
        loadTextures();

        createStage();
        createWorld();
        createPlayer();

        spawnChildren();
        loadMapObjects();
    }

    /**
     * Called every frame by advanceLevel once the target count is reached. The first call creates
     * one coffin per coffinSpawns entry and restarts the frame counter; every call then runs
     * updateCoffins.
     */
    private void spawnCoffins() {
        if (currentCoffin == null) {
            // From here on, elapsedFrames measures the time since the coffins appeared, which the
            // scoreGoal check in advanceLevel relies on.
            elapsedFrames = 0;
            for (Vector2 entry : coffinSpawns) {
                currentCoffin = new Coffin(coffinName,
                        world, entry, coffinRegion, coffinBackRegion, assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        updateCoffins();
    }

    /**
     * Adds six children in three rows: two boys at y 7.7, two girls at y 5.13 and two girls at y
     * 1.7. After each child it records a coffin spawn point. The two floats after the facing flag
     * are passed on as Xstart and Xend.
     */
    private void spawnChildren() {

        frameDurations[0] = 15; // Longer for the first frame
        frameDurations[1] = 10;
        // Spawn a boy with a specific animation
        TextureRegion boyBackFrame = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion boyLegsFrame = new TextureRegion(zombieSheet, 0, 82, 1024, 124);
        boyFrames[0] = boyBackFrame;
        boyFrames[1] = boyLegsFrame;

        // Spawn the boy using the configured base sprites
        spawnPosition = new Vector2(1.4F, 7.7F);
        addChild(world,
                player,
                contactListener,
                spawnPosition,
                true,
                1.25F,
                2.8F,
                "derecha",
                boyFrames,
                false,
                "chico",
                1.5f,
                frameDurations,
                false);
        // The coffin point for this boy is the same position he starts at.
        coffinSpawns.add(spawnPosition);

        spawnPosition = new Vector2(6.7F, 7.7F);
        addChild(world,
                player,
                contactListener,
                spawnPosition,
                false,
                5.2F,
                6.7F,
                "izquierda",
                boyFrames,
                false,
                "chico",
                1.5f,
                frameDurations,
                false);
        coffinSpawns.add(spawnPosition);

        TextureRegion girlFrontFrame = new TextureRegion(zombieSheet, 0, 206, 1024, 71);
        TextureRegion girlLegsFrame = new TextureRegion(zombieSheet, 0, 277, 1024, 128);
        girlFrames[0] = girlFrontFrame;
        girlFrames[1] = girlLegsFrame;
        // Animated Girl
        spawnPosition = new Vector2(1.8f, 5.13f);
        addChild(world,
                player,
                contactListener,
                spawnPosition,
                true,
                1.55F,
                2.7F,
                "derecha",
                girlFrames,
                false,
                "chica",
                1.5f,
                frameDurations,
                true);
        // Moves this coffin point to x = 3 while the girl started at x = 1.8; this is the same
        // Vector2 instance passed to addChild just above.
        spawnPosition.x = 3f;
        coffinSpawns.add(spawnPosition);

        spawnPosition = new Vector2(6.5f, 5.13f);
        addChild(world,
                player,
                contactListener,
                spawnPosition,
                false,
                5.3F,
                6.5F,
                "izquierda",
                girlFrames,
                false,
                "chica",
                1.5f,
                frameDurations,
                true);
        // As above, the coffin point becomes x = 5 for a girl that started at x = 6.5.
        spawnPosition.x = 5f;
        coffinSpawns.add(spawnPosition);

        // The bottom pair gets 0 and 0 for Xstart and Xend, and this girl alone gets rotation
        // -1.5.
        spawnPosition = new Vector2(3.5f, 1.7f);
        addChild(world,
                player,
                contactListener,
                spawnPosition,
                false,
                0,
                0,
                "izquierda",
                girlFrames,
                false,
                "chica",
                -1.5f,
                frameDurations,
                false);
        coffinSpawns.add(spawnPosition);
        spawnPosition = new Vector2(4.5f, 1.7f);
        addChild(world,
                player,
                contactListener,
                spawnPosition,
                true,
                0,
                0,
                "derecha",
                girlFrames,
                false,
                "chica",
                1.5f,
                frameDurations,
                false);
        coffinSpawns.add(spawnPosition);

    }

    /**
     * Creates rectangle bodies for each tagged map layer, with the tag used for both the layer and
     * the name. initShapes before the calls and disposeShapes after them bracket the work. Only
     * the stops layer passes true as the last argument.
     */
    private void loadMapObjects() {
        MapPhysics.initShapes();


        String imagenes = ZombieGame.groundTag;
        MapPhysics.createRectangleBodies(world, tiledMap, imagenes, imagenes, false);

        imagenes = ZombieGame.platformsTag;
        MapPhysics.createRectangleBodies(world, tiledMap, imagenes, imagenes, false);

        imagenes = ZombieGame.leftWallTag;
        MapPhysics.createRectangleBodies(world, tiledMap, imagenes, imagenes, false);

        imagenes = ZombieGame.rightWallTag;
        MapPhysics.createRectangleBodies(world, tiledMap, imagenes, imagenes, false);

        imagenes = ZombieGame.ceilingTag;
        MapPhysics.createRectangleBodies(world, tiledMap, imagenes, imagenes, false);

        imagenes = ZombieGame.stopsTag;
        MapPhysics.createRectangleBodies(world, tiledMap, imagenes, imagenes, true);

        imagenes = ZombieGame.leftColumnTag;
        MapPhysics.createRectangleBodies(world, tiledMap, imagenes, imagenes, false);

        imagenes = ZombieGame.rightColumnTag;
        MapPhysics.createRectangleBodies(world, tiledMap, imagenes, imagenes, false);

        imagenes = ZombieGame.stopBubblesTag;
        MapPhysics.createRectangleBodies(world, tiledMap, imagenes, imagenes, false);

        MapPhysics.disposeShapes();
    }

    /**
     * Builds one Enemy, names it and registers it both in children and on the stage. The name is
     * what releaseChild later checks against "chica" to pick boy or girl zombie textures.
     */
    private void addChild(World world,
                          Player player,
                          CollisionListener contactListener,
                          Vector2 spawnPosition,
                          boolean facingRight,
                          float Xstart,
                          float Xend,
                          String mode,
                          TextureRegion[] frames,
                          boolean dead,
                          String name,
                          float rotation,
                          int[] frameDurations,
                          boolean launch) {

        currentChild = new Enemy(assets,
                stage,
                world,
                player,
                contactListener,
                spawnPosition,
                Xstart,
                Xend,
                mode,
                frames,
                dead,
                rotation,
                frameDurations,
                launch,
                name);
        currentChild.setName(name);
        children.add(currentChild);
        stage.addActor(currentChild);
    }

    // Update level data
    private void updateGameState() {
        // Hurt the player
        if (contactListener.getPlayerHurt()) {
            // This runs every frame while the contact flag is set; nothing more happens until the
            // death animation reports dead.
            player.setPaused(true);
            // The hurt flag keeps input blocked through handleInput, and the player is paused and
            // set dying on every frame until the death animation sets dead.
            player.setDying(true);

            // Check if the player is dead
            if (player.dead) {
                // Lives are decremented first, so reaching zero here means the last life was just
                // lost.
                player.loseLife();
                if (player.getLives() == 0) {
                    // Player.lives is static, so it is restored for the next game before leaving.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    // dispose runs before setScreen. render then sees disposed and returns without
                    // touching freed objects.
                    dispose();
                    if (children.size() > 0) children.clear();
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (calabazaMusic.isPlaying()) calabazaMusic.stop();
                    stopMusic();
                    dispose();
                    if (children.size() > 0) children.clear();
                    // Restarts the level as a new instance, which resets groupIndex, coffins
                    // and boss. The remaining lives are kept in the static Player.lives.
                    game.setScreen(new Level12Screen(game));
                }
            }
        }
    }

    // Load textures and assets
    private void loadTextures() {

        // Load the zombie sprite sheet, frames and texture
        zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);

        // Load the ninja sprite sheet
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        // Linear filtering smooths the sheets when the StretchViewport scales them; both sheets
        // must already be loaded in the AssetManager, or assets.get throws.
        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        bundle = assets.get("location/bundle", I18NBundle.class);

        // The wide regions start at the same origin as the narrow ones with twice the width.
        girlRegion = new TextureRegion(zombieSheet, 0, 533, 128, 128);
        girlWideRegion = new TextureRegion(zombieSheet, 0, 533, 256, 128);

        boyRegion = new TextureRegion(zombieSheet, 0, 405, 128, 128);
        boyWideRegion = new TextureRegion(zombieSheet, 0, 405, 256, 128);

        boyDeadRegion = new TextureRegion(zombieSheet, 0, 661, 128, 128);
        girlDeadRegion = new TextureRegion(zombieSheet, 128, 661, 128, 128);

    }

    // Create stage
    private void createStage() {
        // The skin is loaded from the file rather than through assets, so this screen owns it and
        // frees it in dispose.
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // LevelStage receives this screen so its key handler can open the quit dialog; the 800 by
        // 928 virtual area is stretched to the window.
        stage = new LevelStage(this, new StretchViewport(800.0F, 928.0F));
    }

    // Update physics in the level
    private void stepPhysics() {
        // Frame time is capped at 0.25 s, and at most one 1/60 s step runs per render. For
        // example, with a delta of 0.05 one step runs and about 0.033 s stays in the accumulator,
        // so the physics runs slower than real time below 60 renders per second.
        float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        accumulator += frameTime;
        if (accumulator >= 0.016666668F) {
            accumulator -= 0.016666668F;
            // Six velocity and two position iterations per step.
            world.step(0.016666668F, 6, 2);
        }
    }

    // Create the player sprite
    private void createPlayer() {
        // Also collects the rock and coffin regions used later by spawnBoss and spawnCoffins.
        player = null;

        // Create the animation for the player
        TextureRegion attackExplosionFrame = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion leftRunFrame = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion rightRunFrame = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion jumpFrame = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion strayCatRegion = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion badMusicRegion = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        rockRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);

        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinBackRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        // Seven slots, but index 5 is never assigned here and stays null.
        playerFrames = new TextureRegion[7];

        // Store the frames for the player
        playerFrames[0] = jumpFrame;
        playerFrames[1] = attackExplosionFrame;
        playerFrames[2] = leftRunFrame;
        playerFrames[3] = rightRunFrame;
        playerFrames[4] = badMusicRegion;
        playerFrames[6] = strayCatRegion;

        Vector2 spawn = new Vector2(startX, startY);

        // hud, world and contactListener must already exist, so createWorld runs before this.
        player = new Player(world,
                contactListener,
                stage,
                playerFrames,
                spawn,
                true,
                hud,
                false,
                assets);

        // Add the player to the stage
        stage.addActor(player);

    }

    // Create the world
    private void createWorld() {
        // The HUD starts from the static Hud.getScore(), so the score carries over from earlier
        // levels.
        hud = new Hud(stage, assets, levelId, Hud.getScore(), ninjaSheet);
        //Load the map and set the map renderer
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        // Create the map matrix
        mapMatrix = new Matrix4(stage.getCamera().combined);
        mapMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

        // Create the debug renderer
        debugRenderer = new Box2DDebugRenderer();
        // SHAPE_STATIC is a static colour; this sets static bodies to opaque red for the debug
        // renderer.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        // Gravity is 10 units per second squared downward, and bodies are allowed to sleep.
        world = new World(new Vector2(0, -10), true);
        contactListener = new CollisionListener();
        world.setContactListener(contactListener);
    }

    /**
     * At most one child is moved per frame because of the break; a second fallen child waits for
     * the next frame.
     */
    private void respawnFallen() {
        Vector2 newPosition = Vector2.Zero;

        // Anything below y = 1.4 counts as fallen and is put back at y = 8.5 with the same x. The
        // player check uses getBodyY, while children use their body position.
        if (player.getBodyY() < 1.4f) {
            newPosition = player.getBody().getPosition();
            newPosition.y = 8.5f;
            // Angle is reset to 0, and the small downward speed keeps the horizontal motion while
            // the body drops back in.
            player.getBody().setTransform(newPosition.x, newPosition.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }


        // Put the first fallen child back at the top
        for (Enemy mummy : children) {
            newPosition = mummy.getBody().getPosition();
            if (newPosition.y < 1.4f) {
                newPosition.y = 8.5f;
                mummy.getBody().setTransform(newPosition.x, newPosition.y, 0);
                mummy.getBody().setLinearVelocity(mummy.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    /**
     * Each asset is loaded only if the AssetManager lacks it, blocking with finishLoading. The
     * pang sound is only loaded here, never fetched into a field. Both music tracks loop.
     */
    private void loadSounds() {

        String soundPath = "sounds/sfx/shot.ogg";
        if (!assets.isLoaded(soundPath)) {
            assets.load(soundPath, Sound.class);
            assets.finishLoading();
        }

        String pangPath = "sounds/sfx/pang.ogg";
        if (!assets.isLoaded(pangPath)) {
            assets.load(pangPath, Sound.class);
            assets.finishLoading();
        }

        String levelMusicPath = "sounds/music/level.ogg";
        if (!assets.isLoaded(levelMusicPath)) {
            assets.load(levelMusicPath, Music.class);
            assets.finishLoading();
        }

        String calabazaMusicPath = "sounds/music/calabaza.ogg";
        if (!assets.isLoaded(calabazaMusicPath)) {
            assets.load(calabazaMusicPath, Music.class);
            assets.finishLoading();
        }

        shotSound = assets.get(soundPath, Sound.class);
        levelMusic = assets.get(levelMusicPath, Music.class);
        levelMusic.setLooping(true);

        calabazaMusic = assets.get(calabazaMusicPath, Music.class);
        calabazaMusic.setLooping(true);
    }

    /**
     * Needs all four conditions at once: no boss spawned yet, more than 3450 renders, the target
     * count not reached, and the boss not already on the stage.
     */
    private void spawnBoss() {
        if (!bossSpawned &&
                elapsedFrames > bossSpawnTime &&
                ZombieActor.groupIndex != targetCount &&
                !stage.getActors().contains(boss, true)) {

            // The boss appears one tenth of the map width from the left, at height 7.8.
            Vector2 bossSpawn = new Vector2(ZombieGame.widthUnit / 10.0F, 7.8f);
            boss = new Boss(world,
                    contactListener,
                    bossSpawn,
                    rockRegion,
                    assets, player);

            stage.addActor(boss);
            bossSpawned = true;
            // Boss music starts with the boss and is stopped in advanceLevel when the boss is
            // removed.
            calabazaMusic.play();
        }
    }

    /**
     * Unloads the boss track from the AssetManager, so the next instance's loadSounds loads it
     * again. It also stops whichever track is playing.
     */
    final void stopMusic() {
        String calabazaMusicPath = "sounds/music/calabaza.ogg";
        assets.unload(calabazaMusicPath);

        if (levelMusic.isPlaying()) levelMusic.stop();
        if (calabazaMusic.isPlaying()) calabazaMusic.stop();
    }

    // Handle player input
    public void handleInput() {
        // All input is ignored while the player is hurt.
        if (contactListener.getPlayerHurt()) {
            return;
        }

        if (hud.isRightHeld()) player.moveRight();
        if (hud.isLeftHeld()) player.moveLeft();
        if (hud.isJumpPressed()) player.jump();

        // The alternate press is cleared before shooting, so one press gives one shot, and no shot
        // starts while the player is still shooting.
        if (hud.isJumpAltPressed() && !player.shooting) {
            hud.clearJumpAltPressed();
            player.shoot();
            shotSound.play();
        }
    }

    // Dispose/Recycle resources
    @Override
    public void dispose() {
        // Bodies are destroyed before world.dispose, since they belong to that world.
        super.dispose();
        hud.dispose();

        mapLoader = null;

        if (tiledMap != null) tiledMap.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        // Bodies are destroyed explicitly first. Every actor is then only queued for removal,
        // and stage.dispose clears the stage.
        if (player != null) player.destroyBody();
        if (boss != null) boss.removeBody();

        for (Enemy actor : children) {
            actor.destroyBody();
        }
        for (Coffin actor : coffins) {
            actor.destroy();
        }

        if (levelItem != null) levelItem.destroy();

        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();

        if (world != null) world.dispose();
        if (debugRenderer != null) debugRenderer.dispose();
        if (skin != null) skin.dispose();

        // Only on Android is the current score submitted to the game services.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.submitScore(Hud.getScore());
                break;
            default:
                break;
        }
    }

    // Triggered when the screen is hidden
    @Override
    public void hide() {
        super.hide();
    }

    // Advance to the next level
    public void advanceLevel() {

        // Each frame at most one fleeing zombie is dropped from the list: the first that is both
        // pendingRemoval and hitByPang. Other pendingRemoval zombies are destroyed and marked
        // finished but stay listed. reclaimFleeingKids runs after this in the same frame, so
        // finished keeps them from being reclaimed.
        ZombieActor zombieToRemove = null;

        for (ZombieActor rejoined : fleeingKids) {

            if (rejoined.pendingRemoval) {
                rejoined.destroy();
                rejoined.finished = true;
                if (rejoined.hitByPang) {
                    zombieToRemove = rejoined;
                    rejoined.removeBody();
                    rejoined.addAction(Actions.removeActor());
                    break;
                }
            }
        }
        if (zombieToRemove != null) fleeingKids.remove(zombieToRemove);


        // Once the count matches, this block runs every frame: the boss goes on the first pass and
        // spawnCoffins runs on every pass.
        if (ZombieActor.groupIndex == targetCount) {

            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;

                if (calabazaMusic.isPlaying()) calabazaMusic.stop();
            }

            spawnCoffins();

            // The level ends after more than 1500 renders since the coffins appeared, about 25
            // seconds at 60 per second, or once all six coffins are rescued, and only while no
            // quit dialog is open.
            if ((elapsedFrames > scoreGoal || rescued == targetCount) && !exitDialogOpen) {

                if (calabazaMusic.isPlaying()) calabazaMusic.stop();
                if (levelMusic.isPlaying()) levelMusic.stop();

                // dispose comes before setScreen, and render returns right after this because
                // disposed is checked.
                dispose();
                if (children.size() > 0) children.clear();


                // Progress is raised to 12 only when the stored value is not higher; the same menu
                // with the next story text opens either way.
                if (ZombieGame.services.getScore() <= levelIndex) {
                    ZombieGame.services.setScore(levelIndex);
                    game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevel));
                } else {
                    game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevel));
                }
            }

        }
    }

    // Triggered when the screen is paused
    @Override
    public void pause() {
        super.pause();
    }

    // Render the level
    @Override
    public void render(float delta) {
        // elapsedFrames counts render calls, so every timing in this level depends on the frame
        // rate.
        super.render(delta);
        elapsedFrames++;
        // Handle user input
        handleInput();
        // Update the physics
        stepPhysics();
        // Act all stage objects
        stage.act();

        // Render the map and stage
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();

        updateGameState();
        // updateGameState may have disposed this screen, so nothing after it may run.
        if (disposed) return;

        respawnFallen();

        // Level rules pause while the death animation plays, so no child is released and no boss
        // spawns then.
        if (!player.isDying()) {
            releaseChild();
            advanceLevel();
            // advanceLevel may also have disposed the screen.
            if (disposed) return;
            reclaimFleeingKids();
            spawnBoss();
        }
    }

    // Triggered when the screen is resized
    @Override
    public void resize(int width, int height) {
        stage.getViewport().setScreenSize(width, height);
    }

    // Triggered when the screen is resumed after being paused
    @Override
    public void resume() {
        super.resume();
    }

    // Triggered when the screen is shown
    @Override
    public void show() {
        super.show();
        // The stage must receive input so that LevelStage.keyDown can catch back and escape;
        // catching the back key stops Android from handling it itself.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        // Music starts on show, not in the constructor.
        levelMusic.play();
    }

    /**
     * Every hit coffin is launched and marked caught each frame. Only the first one that reports
     * dead is destroyed, removed and counted, so rescued rises by at most one per frame.
     */
    public void updateCoffins() {
        Coffin removedElement = null;
        for (Coffin jumpingOver : coffins) {
            if (jumpingOver.hit) {
                jumpingOver.launch();
                jumpingOver.caught = true;
                if (jumpingOver.dead) {
                    removedElement = jumpingOver;
                    jumpingOver.destroy();
                    jumpingOver.addAction(Actions.removeActor());
                    rescued++;
                    break;
                }
            }
        }
        if (removedElement != null) coffins.remove(removedElement);
    }

    /**
     * Converts only the first disabled child per frame. The body position is read before the body
     * is destroyed, and the name picks boy or girl zombie textures; any name other than "chica"
     * gives a boy.
     */
    public void releaseChild() {
        for (Enemy hitEnemy : children) {
            if (hitEnemy.disabled) {
                Vector2 enemyPos = hitEnemy.getBody().getPosition();
                hitEnemy.destroyBody();
                hitEnemy.addAction(Actions.removeActor());

                if (hitEnemy.getName().compareTo("chica") != 0) {
                    newZombie = new ZombieActor(world,
                            contactListener,
                            enemyPos,
                            boyRegion,
                            boyWideRegion,
                            boyDeadRegion,
                            assets,
                            fleeSpeed,
                            fleeJump);

                    newZombie.setName("chico");
                } else {
                    newZombie = new ZombieActor(world,
                            contactListener,
                            enemyPos,
                            girlRegion,
                            girlWideRegion,
                            girlDeadRegion,
                            assets,
                            fleeSpeed,
                            fleeJump);

                    newZombie.setName("chica");
                }

                fleeingKids.add(newZombie);
                stage.addActor(newZombie);
                // Removing from the list inside the for-each is fine only because the loop breaks
                // right after, so the iterator is never advanced again.
                if (hitEnemy != null) children.remove(hitEnemy);
                // Every remaining child is re-enabled, so a disable flag set on another child
                // during this frame is cleared.
                for (Enemy activeMummy : children) activeMummy.disabled = false;
                break;
            }
        }

    }

    /**
     * Rebuilds the first zombie that is revived and not finished into an Enemy at its position,
     * with mode "movimientolibre", dead set to true and no patrol bounds. Zombies checked before
     * the match get finished reset to false, and advanceLevel sets it again each frame for
     * pendingRemoval ones.
     */
    public void reclaimFleeingKids() {
        ZombieActor zombieToRemove = null;
        for (ZombieActor rejoined : fleeingKids) {
            if (rejoined.revived && !rejoined.finished) {
                Vector2 enemyPos = rejoined.getBody().getPosition();
                rejoined.removeBody();
                rejoined.remove();

                // The boy version uses rotation 1 and launch false, the girl version rotation 0
                // and launch true.
                if (rejoined.getName().compareTo("chica") != 0) {
                    currentChildName = "chico";
                    currentChild = new Enemy(assets,
                            stage,
                            world,
                            player,
                            contactListener,
                            enemyPos,
                            0,
                            0,
                            "movimientolibre",
                            boyFrames,
                            true,
                            1,
                            frameDurations,
                            false,
                            currentChildName);
                    currentChild.setName("chico");
                } else {
                    currentChildName = "chica";

                    currentChild = new Enemy(assets,
                            stage,
                            world,
                            player,
                            contactListener,
                            enemyPos,
                            0,
                            0,
                            "movimientolibre",
                            girlFrames,
                            true,
                            0,
                            frameDurations,
                            true,
                            currentChildName);
                    currentChild.setName("chica");
                }

                children.add(currentChild);
                stage.addActor(currentChild);
                // The zombie is removed after the loop, and the break makes sure the list is not
                // changed during iteration.
                zombieToRemove = rejoined;
                break;
            }

            rejoined.finished = false;

        }
        if (zombieToRemove != null) fleeingKids.remove(zombieToRemove);
    }

}
