/*
 * Runs one level of a libGDX platform game: a Tiled map with Box2D collision bodies, a player, six
 * enemies at fixed points, and a Stage that updates and draws them. Each render call counts a
 * tick, applies input, steps physics at a fixed rate and draws, then handles death, wraps bodies
 * around the edges and cycles enemies: a disabled enemy becomes a rescued actor, and a revived
 * rescued actor becomes an enemy again. When ZombieActor.groupIndex reaches six, marked blocks are
 * cleared and coffins appear at the enemies' start points. The level ends on a tick limit or once
 * six coffins are freed, and a boss appears after a tick threshold if that point hasn't been
 * reached.
 */
package com.elratec.halloweenzombie.level5;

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
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Iterator;
import java.util.LinkedList;

public class Level19Screen extends BaseScreen {
    private final AssetManager assets;
    public Stage stage;
    private TmxMapLoader mapLoader;
    private TiledMap map;
    private Hud controls;
    private Matrix4 scaledProjection;
    private OrthogonalTiledMapRenderer mapRenderer;
    private World world;
    private Box2DDebugRenderer debugRenderer;
    public Player player;
    Music levelMusic;
    private Music calabazaMusic;
    private CollisionListener contactListener;
    private Enemy zombie;
    private LinkedList<Enemy> zombies = new LinkedList<>();
    /**
     * Simulation time carried from one frame to the next by stepPhysics, always less than one 1/60
     * s step after the loop.
     */
    private float accumulator = 0;
    private Sound shotSound;
    /**
     * Null until spawnNinja creates the boss, and set back to null when updateRescues removes it,
     * so dispose must check for null.
     */
    public Boss ninja = null;
    /**
     * Actors made from disabled enemies by freeZombie. updateRescues removes those hit by a pang,
     * and releaseRescued turns revived ones back into enemies.
     */
    private LinkedList<ZombieActor> rescuedList = new LinkedList<>();
    /**
     * The six start positions stored by spawnInitialZombies, reused later by spawnCoffins as
     * coffin positions.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<>();
    private LinkedList<Coffin> coffins = new LinkedList<>();
    private TextureRegion[] playerFrames;
    private TextureRegion chicaRegion;
    private TextureRegion chicaWideRegion;
    private TextureRegion chicoRegion;
    private TextureRegion chicoWideRegion;
    private TextureRegion tornilloIdleRegion;
    private TextureRegion tornilloWideRegion;
    private TextureRegion chicoIconRegion;
    private TextureRegion chicaIconRegion;
    private TextureRegion tornilloRegion;
    private ZombieActor rescued;
    private Vector2 spawnPosition;
    private Texture spriteSheet, spriteSheet2, ninjaSheet;
    Skin skin;
    private com.elratec.halloweenzombie.actor.Hud hud;
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    private int[] chicoAnimDelays = new int[2];
    private int[] tornilloAnimDelays = new int[2];
    boolean switched = false;
    I18NBundle bundle;
    private TextureRegion ninjaRegion;
    private TextureRegion coffinRegion;
    private TextureRegion coffinSideRegion;
    private boolean ninjaSpawned = false;
    /**
     * Counted in render calls, not seconds, since ticks goes up once per render.
     */
    private final int ninjaSpawnTicks = 3450;
    /**
     * Used twice: as the ZombieActor.groupIndex value that starts the coffin phase, and as the
     * number of freed coffins that ends the level.
     */
    private final int coffinLimit = 6;
    private final float rescueSpeed = 6f;
    private final float rescueJump = 1.5f;
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    private final String levelName = "19 2-2";
    private final String mapPath = "gfx/tmx/level19/level19_2.tmx";
    private final int levelNumber = 19;
    private final String nextLevelId = "level20_1";
    private final String historyKey = "historialevel20";
    private final String coffinName = "ataud";
    /**
     * Compared with ticks after spawnCoffins has reset it, so it counts frames since the coffins
     * appeared.
     */
    private final int coffinTimeLimit = 1500;
    private int ticks = 0;
    private int freedCoffins = 0;
    ZombieGame game;
    /**
     * Null until the first spawnCoffins call, then the last coffin created. Being non-null stops
     * later calls from spawning again or resetting ticks.
     */
    private Coffin currentCoffin = null;
    private String lastRescuedName = "";
    public Level19Screen(ZombieGame g) {
        super(g);
        this.game = g;
        // Rendering every frame matters because ticks, and with it the boss and coffin timers,
        // advance once per render call.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // Static counter shared across screen instances. It is reset here so a restarted level
        // starts again from zero before updateRescues compares it with coffinLimit.
        ZombieActor.groupIndex = 0;
        assets = game.getAssets();
        loadSounds();
        loadTextures();
        // Order matters: the stage must exist before createMap builds the Hud and reads the
        // camera. createMap creates the world and contact listener that createPlayer and
        // spawnInitialZombies need, and the map must be loaded before loadLevelObjects builds
        // bodies from it.
        createStage();
        createMap();
        createPlayer();
        spawnInitialZombies();
        loadLevelObjects();

    }

    /**
     * On the first call it puts one coffin at each of the six spawn points and resets ticks. Every
     * call then processes coffin hits through updateCoffins. It is reached each frame from
     * updateRescues once the group index hits the limit.
     */
    private void spawnCoffins() {
        if (currentCoffin == null) {
            ticks =  0;
            for (Vector2 v : spawnPoints) {
                currentCoffin = new Coffin(coffinName, world, v, coffinRegion, coffinSideRegion, assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);

            }
        }
        updateCoffins();
    }

    /**
     * Cuts two animation strips per enemy type from the sprite sheets and places two enemies of
     * each of the three types. Each position is also kept in spawnPoints.
     */
    private void spawnInitialZombies() {
        chicoAnimDelays[0] = 15;
        chicoAnimDelays[1] = 10;

        TextureRegion lh1 = new TextureRegion(spriteSheet, 0, 0, 1024, 82);
        TextureRegion lh2 = new TextureRegion(spriteSheet, 0, 82, 1024, 124);

        chicoFrames[0] = lh1;
        chicoFrames[1] = lh2;

        // A new Vector2 for each spawn keeps the six spawnPoints entries as distinct objects.
        spawnPosition = new Vector2(4f, 4.16f);
        addZombie(world, player, contactListener, spawnPosition, false,0,0,  "izquierda", chicoFrames, false, "chico", 1.5f, chicoAnimDelays, false);
        spawnPoints.add(spawnPosition);

        spawnPosition = new Vector2(4f, 2.88f);
        addZombie(world, player, contactListener, spawnPosition, false, 0,0, "izquierda", chicoFrames, false, "chico", 1.5f, chicoAnimDelays, false);
        spawnPoints.add(spawnPosition);

        TextureRegion zj1 = new TextureRegion(spriteSheet, 0, 206, 1024, 71);
        TextureRegion zj2 = new TextureRegion(spriteSheet, 0, 277, 1024, 128);

        chicaFrames[0] = zj1;
        chicaFrames[1] = zj2;


        spawnPosition = new Vector2(2.3f, 5.49f);
        // This chica differs from its twin below only in the fifth argument and the negative
        // speed. Both chica enemies pass true as the last argument and reuse chicoAnimDelays (15
        // and 10).
        addZombie(world, player, contactListener, spawnPosition, true, 0,0, "izquierda", chicaFrames, false, "chica", -1.5f, chicoAnimDelays, true);
        spawnPoints.add(spawnPosition);

        spawnPosition = new Vector2(6.8f, 5.49f);
        addZombie(world, player, contactListener, spawnPosition, false, 0,0, "izquierda", chicaFrames, false, "chica", 1.5f, chicoAnimDelays, true);
        spawnPoints.add(spawnPosition);

        tornilloAnimDelays[0] = 6;
        tornilloAnimDelays[1] = 12;

        TextureRegion zjl1 = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);
        TextureRegion zjl2 = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);

        tornilloFrames[0] = zjl1;
        tornilloFrames[1] = zjl2;
        spawnPosition = new Vector2(1.92f, 6.76f);
        addZombie(world, player, contactListener, spawnPosition, false, 0,0, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloAnimDelays, false);
        spawnPoints.add(spawnPosition);

        spawnPosition = new Vector2(6.08f, 6.76f);
        addZombie(world, player, contactListener, spawnPosition, false,0,0,  "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloAnimDelays, false);
        spawnPoints.add(spawnPosition);

    }

    /**
     * Builds static bodies from the map's object layers, one call per tag. initShapes must run
     * before and disposeShapes after the creation calls. Only the stops layer is passed true, and
     * ground gets both rectangle and polyline bodies.
     */
    private void loadLevelObjects() {
        MapPhysics.initShapes();

        MapPhysics.createRectangleBodies(world, map, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);

        MapPhysics.createRectangleBodies(world, map, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, map, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createPolylineBodies(world, map, ZombieGame.groundTag, ZombieGame.groundTag, false);


        MapPhysics.disposeShapes();
    }

    /**
     * Names the enemy so freeZombie and releaseRescued can match it by name, then registers it
     * both in zombies and on the stage. The zombie field is left holding the last one created.
     */
    private void addZombie(World world, Player player, CollisionListener collisionListener, Vector2 vector2, boolean ac, float offsetx, float offsety, String zombiePosition, TextureRegion[] textureRegions, boolean sc, String name, float speed, int[] animationDelays, boolean coffinSpawn) {
        zombie = new Enemy(assets, stage, world, player, collisionListener, vector2, offsetx, offsety, zombiePosition, textureRegions, sc, speed, animationDelays, coffinSpawn, name);
        zombie.setName(name);
        zombies.add(zombie);
        stage.addActor(zombie);
    }

    /**
     * While the listener reports the player hurt, the player is paused and marked dying on every
     * frame, and a life is lost only once player.dead becomes true. With no lives left, the static
     * life count returns to initialLives and the game-over screen opens. Otherwise the level
     * restarts as a fresh Level19Screen. Both paths dispose this screen first, which is why render
     * checks disposed right after this call.
     */
    private void checkPlayerState() {
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                    return;
                }

                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
                stopMusic();
                dispose();
                if (zombies.size() > 0) {
                    zombies.clear();
                }
                game.setScreen(new Level19Screen(game));
            }

        }
    }

    /**
     * Empties tile cells in the "tiles" layer: row 19, columns 4 to 20, and columns 10 to 14 of
     * rows 15, 11 and 7. It then destroys every body with exactly two fixtures whose second
     * fixture carries the user data "borrarplataforma". It runs every frame of the coffin phase,
     * but after the first call there is nothing left to remove.
     */
    private void clearBlocks() {
        TiledMapTileLayer tiledLayer = (TiledMapTileLayer) map.getLayers().get("tiles");

        for (int i = 4; i < 21; i++) {
            tiledLayer.setCell(i, 19, null);
        }
        for (int i = 10; i < 15; i++) {
            tiledLayer.setCell(i, 15, null);
            tiledLayer.setCell(i, 11, null);
            tiledLayer.setCell(i, 7, null);
        }

        // getBodies fills a separate array, so destroying bodies inside the loop does not disturb
        // the iteration.
        Array<Body> bodies = new Array<>();
        world.getBodies(bodies);

        for (Body body: bodies) {
            if (body.getFixtureList().size == 2) {
                if (body.getFixtureList().get(1).getUserData().equals("borrarplataforma")) {
                    world.destroyBody(body);
                }
            }
        }
    }

    /**
     * Unlike loadSounds, this only calls get, so the three sheets and the bundle must already be
     * loaded in the AssetManager. Linear filtering smooths sprites drawn at scaled sizes.
     */
    private void loadTextures() {

        spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);
        chicaRegion = new TextureRegion(spriteSheet, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(spriteSheet, 0, 533, 256, 128);
        chicoRegion = new TextureRegion(spriteSheet, 0, 405, 128, 128);
        chicoWideRegion = new TextureRegion(spriteSheet, 0, 405, 256, 128);
        tornilloIdleRegion = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
        tornilloWideRegion = new TextureRegion(spriteSheet2, 0, 640, 256, 128);
        chicoIconRegion = new TextureRegion(spriteSheet, 0, 661, 128, 128);
        chicaIconRegion = new TextureRegion(spriteSheet, 128, 661, 128, 128);
        tornilloRegion = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
    }

    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));

        // The 800 by 928 virtual area is stretched to fill the window whatever its aspect ratio.
        stage = new BackKeyStage(this, new StretchViewport(800.0f, 928.0f));
    }

    private void stepPhysics() {
        float frameTime = Gdx.graphics.getDeltaTime();
        // The clamp caps one frame at 0.25 s, which is at most 15 steps of 1/60 s after a stall.
        accumulator += Math.min(frameTime, 0.25f);
        // Fixed 1/60 s steps run until less than one step is left. For example, a 0.05 s frame
        // adds 0.05, three steps take 0.05, and nothing is carried over.
        while (accumulator >= 1/60f) {
            accumulator -= 1/60f;
            // Six velocity and two position iterations per step.
            world.step(1/60f, 6, 2);
        }
    }

    /**
     * Cuts the player's animation strips from the ninja sheet. It also cuts the boss and coffin
     * regions, so spawnNinja and spawnCoffins depend on this having run.
     */
    private void createPlayer() {
        player = null;
        TextureRegion walkImage = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion jumpImage = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion fallImage = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion fallCrossImage = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion hurtImage = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion crossKick = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        ninjaRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinSideRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        playerFrames = new TextureRegion[7];
        playerFrames[0] = fallCrossImage;
        playerFrames[1] = walkImage;
        playerFrames[2] = jumpImage;
        playerFrames[3] = fallImage;
        playerFrames[4] = crossKick;
        playerFrames[6] = hurtImage;
        Vector2 playerPosition = new Vector2(playerStartX, playerStartY);
        player = new Player(world, contactListener, stage, playerFrames, playerPosition, true, controls, false, assets);
        stage.addActor(player);
    }

    private void createMap() {
        // The Hud is created here and then handed to Player, so createMap must run before
        // createPlayer.
        controls = new Hud(stage, assets, levelName, Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        map = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(map);
        scaledProjection = new Matrix4(stage.getCamera().combined);
        // Scaling the camera matrix by pixelsPerUnit maps Box2D metres onto stage pixels.
        scaledProjection.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);

        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1,0,0,1);
        // Gravity of 10 pulls straight down, and the true flag lets resting bodies sleep.
        world = new World(new Vector2(0,-10), true);

        contactListener = new CollisionListener();
        // The listener is installed before any body exists, so every contact reaches it.
        world.setContactListener(contactListener);
    }



    /**
     * A player below y 1.4 is moved to y 8.5 and falls at 0.6. Leaving past x 0 puts it at x 8,
     * and passing x 8 puts it at x 0, with velocity unchanged.
     */
    private void wrapPlayer() {
        Vector2 mapWrap = Vector2.Zero;

        if(player.getBodyY() < 1.4f) {
            Vector2 position = player.getBody().getPosition();
            position.y = 8.5f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -.6f);
        }

        if(player.getBodyX() < 0) {
            Vector2 position = player.getBody().getPosition();
            position.x = 8.0f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if(player.getBodyX() > 8.0f) {
            Vector2 position = player.getBody().getPosition();
            position.x = 0;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        // Only the first enemy found below 1.4 is moved in a frame, given a downward speed of 1.5.
        // Others wait for later frames.
        for (Enemy z: zombies) {
            Vector2 position = z.getBody().getPosition();

            if(position.y < 1.4f) {
                position.y = 8.5f;
                z.getBody().setTransform(position.x, position.y, 0);
                z.getBody().setLinearVelocity(z.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    /**
     * Each file is loaded synchronously only if the manager lacks it, so a restarted screen reuses
     * what is already there. Both music tracks are set to loop.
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

    private void spawnNinja() {
        // All three conditions must hold: no boss spawned yet, more than 3450 ticks, and the
        // coffin phase not started. ninjaSpawned stays true after updateRescues clears ninja, so
        // the boss comes only once per screen.
        if (!ninjaSpawned && ticks > ninjaSpawnTicks && ZombieActor.groupIndex != coffinLimit) {
            if (stage.getActors().contains(ninja, true)) return;

            Vector2 ninjaPosition = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
            ninja = new Boss(world, contactListener, ninjaPosition, ninjaRegion, assets, player);
            stage.addActor(ninja);
            ninjaSpawned = true;
            calabazaMusic.play();
        }
    }

    /**
     * Stops whichever track is playing and unloads the boss music from the manager, so loadSounds
     * loads it again for the next screen built.
     */
    final void stopMusic() {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (calabazaMusic.isPlaying()) {
            calabazaMusic.stop();
        }
    }

    /**
     * All input is ignored while the player is hurt. Left and right are checked independently, so
     * holding both calls both moves.
     */
    public void handleInput() {

        if (!contactListener.getPlayerHurt()) {

            if (controls.isRightHeld()) player.moveRight();

            if (controls.isLeftHeld()) player.moveLeft();

            if (controls.isJumpPressed()) player.jump();

            if (controls.isJumpAltPressed() && !player.shooting) {
                // The flag is cleared straight away so one press fires one shot, and no shot
                // starts while one is still in progress.
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Can run in the middle of render, from checkPlayerState or updateRescues. Bodies of the
     * player, boss, enemies and coffins are destroyed before world.dispose, then every actor is
     * queued for removal and the stage is disposed. On Android the current score is also
     * submitted.
     */
    @Override
    public void dispose() {
        super.dispose();
        controls.dispose();
        mapLoader = null;
        if (map != null) map.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        if (player != null) player.destroyBody();
        if (ninja != null) ninja.removeBody();
        for (Enemy z: zombies) {
            z.destroyBody();
        }
        for (Coffin c: coffins) {
            c.destroy();
        }
        if (hud != null) hud.destroy();
        if (skin != null) skin.dispose();
        if (debugRenderer != null) debugRenderer.dispose();
        if (world != null) world.dispose();
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        switch(Gdx.app.getType()) {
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

    /**
     * At most one rescued actor leaves per frame: a pendingRemoval actor is destroyed and marked
     * finished, and only if it was also hit by a pang is it taken off the world, the stage and the
     * list.
     */
    public void updateRescues() {
        ZombieActor rescue = null;
        for (ZombieActor r: rescuedList) {
            if (r.pendingRemoval) {
                r.destroy();
                r.finished = true;
                if (r.hitByPang) {
                    r.removeBody();
                    r.addAction(Actions.removeActor());
                    rescue = r;
                    break;
                }
            }
        }
        if (rescue != null) {
            rescuedList.remove(rescue);
        }

        // The coffin phase: the boss and its music are removed, marked blocks are cleared, and
        // coffins spawn or update. The level ends when more than 1500 ticks have passed since the
        // coffins appeared, or when all six are freed.
        if (ZombieActor.groupIndex == coffinLimit) {
            if (ninja != null) {
                ninja.removeBody();
                ninja.addAction(Actions.removeActor());
                ninja = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }
            clearBlocks();
            spawnCoffins();
            if (ticks > coffinTimeLimit || freedCoffins == coffinLimit) {
                if(!switched) {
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

                    // Stored progress is raised to 19 only when it isn't already higher. Both
                    // branches open the same menu, showing the bundle text for historyKey and
                    // pointing to the next level.
                    if (ZombieGame.services.getScore() <= levelNumber) {
                        ZombieGame.services.setScore(levelNumber);
                        game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevelId));
                    } else {
                        game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevelId));
                    }
                }
            }
        }
    }

    /**
     * Converts the first disabled enemy found into a rescued actor of the same kind at its
     * position, with still, wide and icon regions. Every remaining enemy then has disabled
     * cleared, so at most one enemy converts per frame, and any others disabled in the same frame
     * are reset.
     */
    public void freeZombie() {
        for (Iterator<Enemy> iterator = zombies.iterator(); iterator.hasNext();) {
            Enemy enemy = iterator.next();
            if (enemy.disabled) {
                // Read before the body is destroyed on the next line.
                Vector2 zombiePosition = enemy.getBody().getPosition();
                enemy.destroyBody();
                enemy.addAction(Actions.removeActor());
                if (enemy.getName().compareTo("chica") == 0) {
                    rescued = new ZombieActor(world, contactListener, zombiePosition, chicaRegion, chicaWideRegion, chicaIconRegion, assets, rescueSpeed, rescueJump);
                    rescued.setName("chica");
                } else if (enemy.getName().compareTo("chico") == 0){
                    rescued = new ZombieActor(world, contactListener, zombiePosition, chicoRegion, chicoWideRegion, chicoIconRegion, assets, rescueSpeed, rescueJump);
                    rescued.setName("chico");
                } else if (enemy.getName().compareTo("tornillos") == 0){
                    rescued = new ZombieActor(world, contactListener, zombiePosition, tornilloIdleRegion, tornilloWideRegion, tornilloRegion, assets, rescueSpeed, rescueJump);
                    rescued.setName("tornillos");
                }
                rescuedList.add(rescued);
                stage.addActor(rescued);
                if (enemy != null) {
                    zombies.remove(enemy);
                }
                for (Iterator<Enemy> zombsIterator = zombies.iterator(); zombsIterator.hasNext();) {
                    Enemy zombie = zombsIterator.next();
                    zombie.disabled = false;
                }

                // The loop must stop here because zombies was changed outside this iterator, and
                // the next call to next() would throw.
                break;
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // One tick per render call. It drives both the boss threshold and the coffin time limit.
        ticks++;
        

        //update
        handleInput();
        stepPhysics();
        stage.act();

        //draw
        mapRenderer.setView((OrthographicCamera)stage.getCamera());
        mapRenderer.render();

        stage.draw();

        checkPlayerState();
        // Once the screen has been disposed its bodies are gone, so nothing below may run.
        if (disposed) return;
        wrapPlayer();
        // While the player is dying, no enemy converts, no rescue is processed and the boss can't
        // appear.
        if (!player.isDying()) {
            freeZombie();
            updateRescues();
            if (disposed) return;
            // Runs after updateRescues in the same frame, so the finished flag set there keeps a
            // just-removed actor from being converted.
            releaseRescued();
            spawnNinja();
        }
    }

    @Override
    public void resize(int width, int height) {
        // Only the viewport's screen size changes; its virtual size stays at 800 by 928.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // The stage takes input, and the back key is caught so the system doesn't close the app.
        // Music starts here rather than in the constructor.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    public void updateCoffins() {
        Coffin coffin = null;
        for (Iterator<Coffin> iterator = coffins.iterator(); iterator.hasNext();) {
            Coffin c = iterator.next();
            // launch() is called every frame while the coffin is touched. The coffin is removed only
            // after its animation ends, one per frame.
            if (c.hit) {
                c.launch();
                c.caught = true;
                if (c.dead) {
                    c.destroy();
                    coffin = c;
                    c.addAction(Actions.removeActor());
                    // updateRescues compares this count with coffinLimit. With six spawn points,
                    // freeing all six ends the level.
                    freedCoffins += 1;
                    break;
                }
            }
        }

        if (coffin != null) {
            coffins.remove(coffin);
        }
    }

    /**
     * A rescued actor that has revived and isn't marked finished is taken off the world and stage
     * and replaced at its position by a free-moving enemy of the same kind. The new chica gets
     * speed 0 and a true last argument, while chico and tornillos get speed 1 and false.
     */
    public void releaseRescued() {
        ZombieActor zombieA = null;
        for (Iterator<ZombieActor> iterator = rescuedList.iterator(); iterator.hasNext();) {
            ZombieActor z = iterator.next();

            if (z.revived && !z.finished) {
                Vector2 position = z.getBody().getPosition();
                z.removeBody();
                z.remove();
                if (z.getName().compareTo("chica") == 0) {
                    lastRescuedName = "chica";
                    zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", chicaFrames, true, 0, chicoAnimDelays, true, lastRescuedName);
                    zombie.setName("chica");
                } else if (z.getName().compareTo("chico") == 0){
                    lastRescuedName = "chico";
                    zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", chicoFrames, true, 1, chicoAnimDelays, false, lastRescuedName);
                    zombie.setName("chico");
                } else if (z.getName().compareTo("tornillos") == 0){
                    lastRescuedName = "tornillos";
                    zombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", tornilloFrames, true, 1, tornilloAnimDelays, false, lastRescuedName);
                    zombie.setName("tornillos");
                }
                zombies.add(zombie);
                stage.addActor(zombie);
                zombieA = z;
                iterator.remove();
            } else {
                // This clears the mark that updateRescues set earlier in the frame, so an actor it
                // marked finished can still convert on a later frame.
                z.finished = false;
            }
        }
        // Converted actors are removed through the iterator, because removing during a for-each
        // would throw ConcurrentModificationException.
        if (zombieA != null) {
            rescuedList.remove(zombieA);
        }
    }
}
