/*
 * Runs one level as a libGDX screen with a Box2D world built from a TMX tile map. The
 * constructor's steps depend on each other: the stage exists before the world and HUD, the world
 * and HUD exist before the player, the player exists before the enemies, and the map bodies need
 * both world and map. Each render frame reads HUD input, steps physics, draws the map under the
 * stage and checks whether the player died. It then swaps disabled enemies for kid actors and
 * turns revived kids back into enemies. Once ZombieActor.groupIndex reaches six, it removes the
 * boss, spawns coffins and finally leaves for the menu.
 */
package com.elratec.halloweenzombie.exit;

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

/**
 * Constants below fix this level's layout, timing and follow-up screen; the lists hold the live
 * actors that the per-frame passes scan and prune.
 */
public class LevelScreen extends BaseScreen {

    public Stage stage;
    public com.elratec.halloweenzombie.actor.Player player;
    private World world;
    private Hud obstacle;
    private CollisionListener contactListener;
    private boolean paused = false;
    Music levelMusic;
    /**
     * Java runs field initializers after super(game) returns, so this reads whatever `game` the
     * BaseScreen constructor left in place.
     */
    private final AssetManager assets = game.getAssets();
    /**
     * Enemies currently in play; entries are removed when converted into kids and added back when
     * kids revive.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    private LinkedList<ZombieActor> kids = new LinkedList<ZombieActor>();
    /**
     * Receives one distinct Vector2 per enemy in spawnZombies, six in all, and is reused later as
     * the coffin positions.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    private Enemy currentZombie;
    /**
     * Leftover frame time carried between stepPhysics calls so fixed steps keep pace with real
     * time.
     */
    private float accumulator = 0;
    private Texture spriteSheet, spriteSheet2;
    private Texture ninjaSheet;
    private TextureRegion[] boyFrames = new TextureRegion[2]; // 2 regions
    private TextureRegion[] girlFrames = new TextureRegion[2]; // 2 regions
    private TextureRegion[] screwFrames = new TextureRegion[2]; // 2 regions
    /**
     * Also passed to the girl enemies, so both kinds animate with 15 and 10.
     */
    private int[] boyFrameDurations = new int[2];
    private int[] screwFrameDurations = new int[2];
    private TmxMapLoader mapLoader;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Matrix4 debugMatrix;
    private TiledMap tiledMap;
    private Box2DDebugRenderer debugRenderer;
    boolean levelOver = false;
    private Sound shotSound;
    private Music calabazaMusic;
    private boolean ninjaSpawned = false;
    public Boss ninjaActor = null;
    /**
     * Compared against elapsedFrames, which counts render calls rather than seconds.
     */
    private final int ninjaSpawnTime = 3450;
    private final int requiredKills = 6;
    private final float kidSpeed = 6f;
    private final float zombieSpeed = 1.5f;
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    private final String levelName = "18 2-2";
    private final String mapPath = "gfx/tmx/level18/level18_2.tmx";
    private final int levelNumber = 18;
    private final String nextLevelName = "level19_1";
    private final String storyKey = "historialevel19";
    private final String coffinKey = "ataud";
    private TextureRegion girlSmallRegion;
    private TextureRegion screwSmallRegion;
    private TextureRegion boySpriteRegion;
    private TextureRegion screwRegion;
    private TextureRegion boyRegion;
    private TextureRegion screwWideRegion;
    private Vector2 spawnPosition;
    private ZombieActor releasedKid;
    private TextureRegion girlRegion;
    private TextureRegion boyWideRegion;
    private TextureRegion ninjaWideRegion;
    private TextureRegion ninjaRegion;
    private TextureRegion ninjaSmallRegion;
    private TextureRegion[] playerFrames;
    private TextureRegion girlWideRegion;
    private com.elratec.halloweenzombie.control.Hud controls;
    /**
     * Frames allowed after the coffins appear; elapsedFrames is reset to 0 at that moment, so this
     * counts from the coffin spawn, not from level start.
     */
    private final int scoreLimit = 1500;
    private int elapsedFrames = 0;
    private int openedCoffins = 0;
    private Coffin currentCoffin = null;
    private String lastKind = "";
    private ZombieGame mainGame;
    Skin skin;
    I18NBundle bundle;

    public LevelScreen( ZombieGame game ) {
        super( game );
        this.mainGame = game;
        Gdx.graphics.setContinuousRendering( true );
        Gdx.graphics.requestRendering();
        // The counter is static and outlives screens, so a retry via a new LevelScreen would
        // otherwise start with the previous attempt's count.
        ZombieActor.groupIndex = 0;
        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        spawnZombies();
        loadLevelObjects();
    }

    /**
     * The first call creates one coffin at each of the six spawn points and restarts
     * elapsedFrames. Because currentCoffin then stays non-null, later calls only run
     * updateCoffins. updateKids calls this every frame once the required count is reached.
     */
    private void spawnCoffins() {
        if(currentCoffin == null) {
            elapsedFrames = 0;
            for( Vector2 spawnPos : spawnPoints ) {
                currentCoffin = new Coffin( coffinKey, world, spawnPos, ninjaSmallRegion, ninjaRegion, assets );
                currentCoffin.setName( coffinKey );
                coffins.add( currentCoffin );
                stage.addActor( currentCoffin );
            }
        }
        updateCoffins();
    }

    /**
     * Cuts animation strips from the two sprite sheets and places two enemies of each kind. Each
     * position is a new Vector2, so spawnPoints holds six separate entries. Boy frames are rows
     * 0–82 and 82–206 of the first sheet. Girl frames are rows 206–277 and 277–405. Screw frames
     * are rows 0–171 and 171–256 of the second sheet.
     */
    private void spawnZombies() {
        boyFrameDurations[0] = 15;
        boyFrameDurations[1] = 10;
        TextureRegion boyFrame1 = new TextureRegion( spriteSheet, 0, 0, 1024, 82 );
        TextureRegion boyFrame2 = new TextureRegion( spriteSheet, 0, 82, 1024, 124 );
        boyFrames[0] = boyFrame1;
        boyFrames[1] = boyFrame2;
        spawnPosition = new Vector2( 1.66f, 6.4f );
        spawnPoints.add( spawnPosition );
        spawnZombie( world, player , contactListener , spawnPosition, true , 0.0f, 0.0f, "derecha" , boyFrames , false , "chico", -1.5f, boyFrameDurations, false );
        spawnPosition = new Vector2( 6.34f, 6.43f );
        spawnPoints.add( spawnPosition );
        spawnZombie( world, player , contactListener , spawnPosition, false, 0.0f, 0.0f, "izquierda" , boyFrames , false , "chico", 1.5f, boyFrameDurations, false );
        TextureRegion girlFrame1 = new TextureRegion( spriteSheet, 0, 206, 1024, 71 );
        TextureRegion girlFrame2 = new TextureRegion( spriteSheet, 0, 277, 1024, 128 );
        girlFrames[0] = girlFrame1;
        girlFrames[1] = girlFrame2;
        spawnPosition = new Vector2( 2.8f, 3.84f );
        spawnPoints.add( spawnPosition );
        // Both girls are created as trackers and get the 2.8 to 5.36 bounds; every other enemy
        // gets 0 and 0.
        spawnZombie( world, player , contactListener , spawnPosition, true, 2.8f, 5.36f, "derecha" , girlFrames , false , "chica", 1.5f, boyFrameDurations, true );
        spawnPosition = new Vector2( 5.36f, 7.04f );
        spawnPoints.add( spawnPosition );
        spawnZombie( world, player , contactListener , spawnPosition, false, 2.8f, 5.36f, "izquierda" , girlFrames , false , "chica", 1.5f, boyFrameDurations, true );
        screwFrameDurations[0] = 6;
        screwFrameDurations[1] = 12;
        TextureRegion screwFrame1 = new TextureRegion( spriteSheet2, 0, 0, 1024, 171 );
        TextureRegion screwFrame2 = new TextureRegion( spriteSheet2, 0, 171, 1024, 85 );
        screwFrames[0] = screwFrame1;
        screwFrames[1] = screwFrame2;
        spawnPosition = new Vector2( 0.7f, 2.87f );
        spawnPoints.add( spawnPosition );
        spawnZombie( world, player , contactListener , spawnPosition, false, 0.0f, 0.0f, "izquierda" , screwFrames , false , "tornillos", 1.5f, screwFrameDurations, false );
        spawnPosition = new Vector2( 7.3f, 2.87f );
        spawnPoints.add( spawnPosition );
        spawnZombie( world, player , contactListener , spawnPosition, false, 0.0f, 0.0f, "izquierda" , screwFrames , false , "tornillos", 1.5f, screwFrameDurations, false );
    }

    /**
     * Turns each tagged object layer of the map into static bodies; the shared shapes must be
     * initialised before the first call and disposed after the last. Only the stops layer passes
     * true, and the ground layer is read twice, once for rectangles and once for polylines. Needs
     * world and tiledMap, so it runs last in the constructor.
     */
    private void loadLevelObjects() {
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies( world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false );
        MapPhysics.createRectangleBodies( world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false );
        MapPhysics.createRectangleBodies( world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false );
        MapPhysics.createRectangleBodies( world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false );
        MapPhysics.createRectangleBodies( world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false );
        MapPhysics.createRectangleBodies( world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true );
        MapPhysics.createRectangleBodies( world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false );
        MapPhysics.createRectangleBodies( world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false );
        MapPhysics.createRectangleBodies( world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false );
        MapPhysics.createRectangleBodies( world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false );
        MapPhysics.createPolylineBodies( world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false );
        MapPhysics.disposeShapes();
    }

    /**
     * Wraps Enemy creation and names the actor by its kind; convertZombieToKid later matches on
     * that name to pick kid art.
     */
    private void spawnZombie( World world, Player player, CollisionListener contactListener, Vector2 spawnArea, boolean flipX, float leftBound, float rightBound, String direction, TextureRegion[] textureFrames, boolean makeKid, String zombieName, float moveSpeed, int[] frameDurations, boolean tracker ) {
        currentZombie = new Enemy( assets, stage, world, player, contactListener, spawnArea, leftBound, rightBound, direction, textureFrames, makeKid, moveSpeed, frameDurations, tracker, zombieName );
        currentZombie.setName( zombieName );
        zombies.add( currentZombie );
        stage.addActor( currentZombie );
    }

    /**
     * Once the listener reports a hit, the player is frozen and marked dying every frame until
     * player.dead becomes true. Then one life is lost. At zero lives the static lives count goes
     * back to ZombieGame.initialLives and the game-over screen opens. Otherwise a fresh
     * LevelScreen restarts the level. Either branch disposes this screen first, and render stops
     * its frame when `disposed` is set.
     */
    private void checkLevelEnd() {
        if ( contactListener.getPlayerHurt() ) {
            player.setPaused( true );
            player.setDying( true );
            if ( player.dead == true) {
                player.loseLife();
                if (player.getLives() == 0 ) {
                    Player.lives = ZombieGame.initialLives;
                    releaseAudio();
                    dispose();
                    if ( zombies.size() > 0 ) {
                        zombies.clear();
                    }
                    game.setScreen( new GameOverScreen( game ) );
                } else {
                    if( calabazaMusic.isPlaying() ) {
                        calabazaMusic.stop();
                    }
                    releaseAudio();
                    dispose();
                    if( zombies.size() > 0 ) {
                        zombies.clear();
                    }
                    game.setScreen( new LevelScreen( game ) );
                }
            }
        }
    }

    /**
     * AssetManager.get needs these textures and the bundle to be loaded already. Each kid has a
     * 128×128 cell plus a 256-wide strip starting at the same origin, for example girl at (0, 533)
     * and (0, 533, 256 wide). Must run before createWorld and createPlayer, which slice
     * ninjaSheet.
     */
    private void loadTextures() {
        spriteSheet = assets.get( "gfx/zombisprite/spritesheet.png", Texture.class );
        spriteSheet2 = assets.get( "gfx/zombisprite/spritesheet2.png", Texture.class );
        ninjaSheet = assets.get( "gfx/ninja/spritesheet.png", Texture.class );
        spriteSheet.setFilter( Texture.TextureFilter.Linear, Texture.TextureFilter.Linear );
        spriteSheet2.setFilter( Texture.TextureFilter.Linear, Texture.TextureFilter.Linear );
        ninjaSheet.setFilter( Texture.TextureFilter.Linear, Texture.TextureFilter.Linear );
        bundle = assets.get( "location/bundle", I18NBundle.class );
        girlRegion = new TextureRegion( spriteSheet, 0, 533, 128, 128 );
        girlWideRegion = new TextureRegion( spriteSheet, 0, 533, 256, 128 );
        boyRegion = new TextureRegion( spriteSheet, 0, 405, 128, 128 );
        boyWideRegion = new TextureRegion( spriteSheet, 0, 405, 256, 128 );
        screwSmallRegion = new TextureRegion( spriteSheet2, 0, 640, 128, 128 );
        screwWideRegion = new TextureRegion( spriteSheet2, 0, 640, 256, 128 );
        boySpriteRegion = new TextureRegion( spriteSheet, 0, 661, 128, 128 );
        girlSmallRegion = new TextureRegion( spriteSheet, 128, 661, 128, 128 );
        screwRegion = new TextureRegion( spriteSheet2, 0, 768, 128, 128 );
    }

    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // StretchViewport keeps an 800×928 virtual area and stretches it to any window size, so
        // the aspect ratio is not preserved.
        stage = new ExitStage2( this, new StretchViewport( 800.0f, 928.0f ) );
    }

    /**
     * Clamping to 0.25 s keeps one long stall from piling up debt. Example: a 0.05 s frame takes
     * one 1/60 s step and leaves about 0.033 s queued. Since each frame takes at most one step,
     * that debt drains only while frames stay shorter than 1/60 s.
     */
    private void stepPhysics() {
        float frameTime = Gdx.graphics.getDeltaTime();
        accumulator += Math.min( frameTime, 0.25f );
        // at most one fixed 1/60 s step per frame
        if ( accumulator >= 1 / 60f ) {
            accumulator -= 1 / 60f;
            // 6 velocity and 2 position iterations per step.
            world.step( 1 / 60f, 6, 2 );
        }
    }

    /**
     * Slices the ninja sheet into the player's animation strips in fixed slots of playerFrames. It
     * also stores ninjaWideRegion for the Boss and ninjaSmallRegion and ninjaRegion for the
     * coffins, so it must run before maybeSpawnNinja or spawnCoffins.
     */
    private void createPlayer() {
        player = null;
        TextureRegion playerJumpRegion = new TextureRegion( ninjaSheet, 0, 0, 768, 64 );
        TextureRegion playerMoveRegion = new TextureRegion( ninjaSheet, 0, 64, 512, 64 );
        TextureRegion playerShotRegion = new TextureRegion( ninjaSheet, 0, 128, 512, 64 );
        TextureRegion playerShotProned = new TextureRegion( ninjaSheet, 0, 192, 256, 64 );
        TextureRegion playerMotionLying = new TextureRegion( ninjaSheet, 0, 576, 512, 64 );
        TextureRegion playerCrouchRegion = new TextureRegion( ninjaSheet, 0, 256, 64, 64 );
        ninjaWideRegion = new TextureRegion( ninjaSheet, 64, 256, 192, 64 );
        ninjaSmallRegion = new TextureRegion( ninjaSheet, 0, 448, 64, 64 );
        ninjaRegion = new TextureRegion( ninjaSheet, 0, 512, 64, 64 );

        playerFrames = new TextureRegion[7];
        playerFrames[0] = playerShotProned;
        playerFrames[1] = playerJumpRegion;
        playerFrames[2] = playerMoveRegion;
        playerFrames[3] = playerShotRegion;
        playerFrames[4] = playerCrouchRegion;
        playerFrames[6] = playerMotionLying;

        Vector2 playerSpawn = new Vector2( playerStartX, playerStartY );
        player = new com.elratec.halloweenzombie.actor.Player( world, contactListener, stage, playerFrames, playerSpawn, true, controls, false, this.assets);
        stage.addActor( player );
    }

    private void createWorld() {
        // The HUD needs the stage from createStage and starts from the score Hud.loadScore
        // returns.
        controls = new com.elratec.halloweenzombie.control.Hud( stage, assets, levelName, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet );
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load( mapPath );
        mapRenderer = new OrthogonalTiledMapRenderer( tiledMap );
        // The debug matrix copies the camera's current projection and scales it by pixelsPerUnit
        // so world units map onto screen pixels.
        debugMatrix = new Matrix4( stage.getCamera().combined );
        debugMatrix.scale( ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f );
        debugRenderer = new Box2DDebugRenderer();
        // Static bodies draw in opaque red when the debug renderer is used.
        debugRenderer.SHAPE_STATIC.set( 1.0f, 0, 0, 1.0f );
        // Gravity of 10 units per second squared pulls down the y axis; the contact listener is
        // installed before any body is created.
        world = new World( new Vector2( 0, -10 ), true );
        contactListener = new CollisionListener();
        world.setContactListener( contactListener );
    }

    // falling below the map drops back in from the top; leaving a side wraps to the other side
    private void keepPlayerInBounds() {
        Vector2 velocity = com.badlogic.gdx.math.Vector2.Zero;
        // Example: a body at y 1.3 is moved to y 8.5 and keeps its horizontal speed while falling
        // at 0.6.
        if ( player.getBodyY() < 1.4f ) {
            Vector2 pos = player.getBody().getPosition();
            pos.y = 8.5f;
            player.getBody().setTransform( pos.x, pos.y, 0 );
            player.getBody().setLinearVelocity( player.getBody().getLinearVelocity().x, -0.6f );
        }
        // Wraps across the 0 to 8 width: x −0.1 becomes 8, and x 8.1 becomes 0.
        if ( player.getBodyX() < 0 ) {
            Vector2 pos = player.getBody().getPosition();
            pos.x = 8;
            player.getBody().setTransform( pos.x, pos.y, 0 );
            player.getBody().setLinearVelocity( player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y );
        }
        if ( player.getBodyX() > 8 ) {
            Vector2 pos = player.getBody().getPosition();
            pos.x = 0;
            player.getBody().setTransform( pos.x, pos.y, 0 );
            player.getBody().setLinearVelocity( player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y );
        }
        // Because of the break, at most one fallen enemy is moved back to the top per frame;
        // others wait for later frames.
        for ( Enemy zombie : zombies ) {
            Vector2 pos = zombie.getBody().getPosition();
            if ( pos.y < 1.4f ) {
                pos.y = 8.5f;
                zombie.getBody().setTransform( pos.x, pos.y, 0 );
                zombie.getBody().setLinearVelocity( zombie.getBody().getLinearVelocity().x, -1.5f );
                break;
            }
        }
    }

    /**
     * Each missing file is queued and finishLoading blocks until it is ready. A retry after
     * releaseAudio unloaded the pumpkin track reloads it here. Both music tracks loop.
     */
    private void loadSounds() {
        if( !assets.isLoaded( "sounds/sfx/shot.ogg" ) ) {
            assets.load( "sounds/sfx/shot.ogg", Sound.class );
            assets.finishLoading();
        }
        if( !assets.isLoaded( "sounds/sfx/pang.ogg" ) ) {
            assets.load( "sounds/sfx/pang.ogg", Sound.class );
            assets.finishLoading();
        }
        if( !assets.isLoaded( "sounds/music/level.ogg" ) ) {
            assets.load( "sounds/music/level.ogg", Music.class );
            assets.finishLoading();
        }
        if( !assets.isLoaded( "sounds/music/calabaza.ogg" ) ) {
            assets.load( "sounds/music/calabaza.ogg", Music.class );
            assets.finishLoading();
        }
        shotSound = assets.get( "sounds/sfx/shot.ogg", Sound.class );
        levelMusic = assets.get( "sounds/music/level.ogg", Music.class );
        levelMusic.setLooping( true );
        calabazaMusic = assets.get( "sounds/music/calabaza.ogg", Music.class );
        calabazaMusic.setLooping( true );
    }

    /**
     * Adds the boss once per screen, only after 3450 frames and only while the count is still
     * below six. If six are reached first, the boss never appears. It enters at a tenth of the map
     * width, height 7.8, and starts its looping track.
     */
    private void maybeSpawnNinja() {
        if ( ninjaSpawned == false && elapsedFrames > ninjaSpawnTime && ZombieActor.groupIndex != requiredKills && !stage.getActors().contains( ninjaActor, true ) ) {
            Vector2 ninjaSpawn = new Vector2( ZombieGame.widthUnit / 10.0f, 7.8f );
            ninjaActor = new Boss( world, contactListener, ninjaSpawn, ninjaWideRegion, assets, player );
            stage.addActor( ninjaActor );
            ninjaSpawned = true;
            calabazaMusic.play();
        }
    }

    final void releaseAudio() {
        // Unloading here is why loadSounds must check isLoaded again on the next screen.
        assets.unload( "sounds/music/calabaza.ogg" );
        if( levelMusic.isPlaying() ) {
            levelMusic.stop();
        }
        if( calabazaMusic.isPlaying() ) {
            calabazaMusic.stop();
        }
    }

    /**
     * Destroys all player, boss, enemy and coffin bodies before the World that owns them is
     * disposed. On Android only, the current HUD score is submitted to the game services.
     */
    @Override
    public void dispose() {
        super.dispose();
        mapLoader = null;
        if ( tiledMap != null ) tiledMap.dispose();
        if ( mapRenderer != null ) mapRenderer.dispose();
        if ( player != null ) { player.destroyBody(); }
        if ( ninjaActor != null ) { ninjaActor.removeBody(); }
        // Bodies are destroyed right away; actors are queued for removal and the stage is
        // disposed.
        for ( Enemy zombie : zombies ) {
            zombie.destroyBody();
        }
        for ( Coffin coffin : coffins ) {
            coffin.destroy();
        }
        if ( obstacle != null ) { obstacle.destroy(); }
        for ( Actor actor : stage.getActors() ) {
            actor.addAction( Actions.removeActor() );
        }
        stage.dispose();
        switch( Gdx.app.getType() ) {
            case Android:
                ZombieGame.services.submitScore( com.elratec.halloweenzombie.control.Hud.getScore() );
                break;
        }
        if ( world != null ) { world.dispose(); }
        if ( debugRenderer != null ) { debugRenderer.dispose(); }
        if ( skin != null ) { skin.dispose(); }
    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Each frame, every kid flagged pendingRemoval is destroyed and marked finished. The scan
     * stops at the first of them hit by the pang shot, which alone leaves the stage and the list.
     * The finished mark makes convertKidsToZombies skip that kid once.
     */
    public void updateKids() {
        ZombieActor kidToRemove = null;
        Iterator<ZombieActor> kidIterator = kids.iterator();
        while( kidIterator.hasNext() ) {
            ZombieActor kid = kidIterator.next();
            if( kid.pendingRemoval == true ) {
                kid.destroy();
                kid.finished = true;
                if( kid.hitByPang == true ) {
                    kid.removeBody();
                    kid.addAction( Actions.removeActor() );
                    kidToRemove = kid;
                    break;
                }
            }
        }
        if( kidToRemove != null ) {
            kids.remove( kidToRemove );
        }
        // From the moment the count hits six, the boss is removed once and spawnCoffins runs every
        // frame.
        if( ZombieActor.groupIndex == requiredKills ) {
            if( ninjaActor != null) {
                ninjaActor.removeBody();
                ninjaActor.addAction( Actions.removeActor() );
                ninjaActor = null;
                if( calabazaMusic.isPlaying() ) {
                    calabazaMusic.stop();
                }
            }
            spawnCoffins();
            // Example: if coffins appeared and only four are opened, the level still ends on the
            // 1501st frame after the spawn; opening all six ends it sooner.
            if( ( elapsedFrames > scoreLimit || openedCoffins == requiredKills ) && levelOver == false ) {
                if( calabazaMusic.isPlaying() ) {
                    calabazaMusic.stop();
                }
                if( levelMusic.isPlaying() ) {
                    levelMusic.stop();
                }
                // Disposes before switching screens; render checks `disposed` right after this
                // call and skips the remaining steps.
                dispose();
                if( zombies.size() > 0 ) { zombies.clear(); }
                // Progress is raised to 18 only when the stored score is at most 18. Both branches
                // open the same menu with the story text and the next level name.
                if (ZombieGame.services.getScore() <= levelNumber )
                {
                    ZombieGame.services.setScore( levelNumber );
                    game.setScreen( new MenuScreen( game, bundle.get( storyKey ), nextLevelName ) );
                } else {
                    game.setScreen( new MenuScreen( game, bundle.get( storyKey ), nextLevelName ) );
                }
            }
        }
    }

    public void convertZombieToKid() {
        // Only the first zombie with its disabled flag set is swapped for a kid of the same name, at
        // its position. All other flags are then cleared, so at most one conversion happens per
        // frame.
        Iterator<Enemy> zombieIterator = zombies.iterator();
        while( zombieIterator.hasNext() ) {
            Enemy zombie = zombieIterator.next();
            if( zombie.disabled == true ) {
                // The position is read before the body is destroyed, because the kid spawns where
                // the enemy stood.
                Vector2 zombiePos = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());
                // The enemy's name picks the kid art: "chica" uses the girl regions, "chico" the
                // boy regions, "tornillos" the screw regions. Every kid moves at speed 6.
                if ( zombie.getName().compareTo( "chica" ) == 0 ) {
                    releasedKid = new ZombieActor(world, contactListener, zombiePos, girlRegion, girlWideRegion, girlSmallRegion, assets, kidSpeed, 1.5f);
                    releasedKid.setName( "chica" );
                } else if ( zombie.getName().compareTo( "chico" ) == 0 ) {
                    releasedKid = new ZombieActor(world, contactListener, zombiePos, boyRegion, boyWideRegion, boySpriteRegion, assets, kidSpeed, 1.5f);
                    releasedKid.setName("chico");
                } else if ( zombie.getName().compareTo( "tornillos" ) == 0 ) {
                    releasedKid = new ZombieActor(world, contactListener, zombiePos, screwSmallRegion, screwWideRegion, screwRegion, assets, kidSpeed, 1.5f);
                    releasedKid.setName("tornillos");
                }
                kids.add(releasedKid);
                stage.addActor(releasedKid);
                if (zombie != null) {
                    zombies.remove(zombie);
                }
                // The outer loop stops after this, since zombies was just modified and advancing
                // its old iterator would throw ConcurrentModificationException.
                Iterator<Enemy> i = zombies.iterator();
                while (i.hasNext()) {
                    Enemy z = i.next();
                    z.disabled = false;
                }
                break;
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void render( float delta ) {
        super.render( delta );
        // Drives the boss delay, the coffin time limit and the frame-based timers above.
        elapsedFrames++;
        handleInput();
        stepPhysics();
        stage.act();
        mapRenderer.setView( (OrthographicCamera)stage.getCamera() );
        mapRenderer.render();
        stage.draw();
        // Physics and drawing come first. Then checkLevelEnd may dispose the screen, and the
        // return stops the frame before it touches the freed world or stage.
        checkLevelEnd();
        if( disposed ) { return; }
        keepPlayerInBounds();
        // While the player is dying, no kids are converted, no coffins spawn and no boss appears.
        if( player.isDying() == false ) {
            convertZombieToKid();
            updateKids();
            if( disposed ) { return; }
            convertKidsToZombies();
            maybeSpawnNinja();
        }
    }

    @Override
    public void resize( int width, int height ) {
        // Passes the new window size in pixels to the viewport.
        stage.getViewport().setScreenSize( width, height );
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // The stage gets input so its HUD and dialogs receive touches. The back key is caught so
        // it does not close the app.
        Gdx.input.setInputProcessor( stage );
        Gdx.input.setCatchBackKey( true );
        levelMusic.play();
    }

    /**
     * Every hit coffin is launched and marked caught each frame. Of those, only the first one
     * found dead is destroyed, removed and counted, so at most one coffin is opened per frame
     * toward the total of six.
     */
    public void updateCoffins() {
        Coffin coffinToRemove = null;

        Iterator<Coffin> coffinIterator = coffins.iterator();
        while( coffinIterator.hasNext() ) {

            Coffin coffin = coffinIterator.next();
            if( coffin.hit == true ) {
                coffin.launch();
                coffin.caught = true;
                if( coffin.dead == true ) {
                    coffin.destroy();
                    coffin.addAction( Actions.removeActor() );
                    coffinToRemove = coffin;
                    openedCoffins++;
                    break;
                }
            }
        }
        if( coffinToRemove != null ) {
            coffins.remove( coffinToRemove );
        }
    }

    /**
     * Kids flagged revived become free-moving enemies again at their current spot. The girl comes
     * back as a tracker with speed 0, and the boy and screw as non-trackers with speed 1. Removal
     * goes through the iterator, so the list can shrink during the loop.
     */
    public void convertKidsToZombies() {
        Iterator<ZombieActor> kidIterator = kids.iterator();
        while( kidIterator.hasNext() ) {

            ZombieActor kid = kidIterator.next();
            // A kid that updateKids marked finished this frame is skipped and its mark cleared, so
            // it can still revive on a later frame.
            if( kid.revived == false || kid.finished ) {
                kid.finished = false;
                continue;
            }
            Vector2 kidPos = kid.getBody().getPosition();

            kid.removeBody();
            kid.remove();

            if( kid.getName().compareTo( "chica" ) == 0 ) {
                lastKind = "chica";
                currentZombie = new Enemy( assets, stage, world, player, contactListener, kidPos, 0.0f, 0.0f, "movimientolibre" , girlFrames , true , 0f, boyFrameDurations, true, lastKind );
                currentZombie.setName( "chica" );
            } else if( kid.getName().compareTo( "chico" ) == 0 ) {
                lastKind = "chico";
                currentZombie = new Enemy( assets, stage, world, player, contactListener, kidPos, 0.0f, 0.0f, "movimientolibre" , boyFrames , true , 1f, boyFrameDurations, false, lastKind );
                currentZombie.setName( "chico" );
            } else if( kid.getName().compareTo( "tornillos" ) == 0 ) {
                lastKind = "tornillos";
                currentZombie = new Enemy( assets, stage, world, player, contactListener, kidPos, 0.0f, 0.0f, "movimientolibre" , screwFrames , true , 1f, screwFrameDurations, false, lastKind );
                currentZombie.setName( "tornillos" );
            }

            zombies.add( currentZombie );
            stage.addActor( currentZombie );

            kidIterator.remove();
        }
    }

    public void handleInput() {
        // While the hurt flag is set, every control is ignored.
        if( contactListener.getPlayerHurt() == true ) { return; }
        if ( controls.isLeftHeld() ) {
            player.moveLeft();
        }
        if ( controls.isRightHeld() ) {
            player.moveRight();
        }
        // Left and right are checked separately, so both can apply in one frame, and a jump can
        // come with either.
        if ( controls.isJumpPressed() ) {
            player.jump();
        }
        if( controls.isJumpAltPressed() ) {
            // The press is cleared only when a shot is fired, so one press gives one shot and
            // sound. A press during an ongoing shot stays pending until shooting ends.
            if( player.shooting == false ) {
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }
}
