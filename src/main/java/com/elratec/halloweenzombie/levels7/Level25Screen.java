/*
 * Runs one playable screen: the constructor loads sounds and sprite regions, builds the stage, the
 * Box2D world and the TMX map, creates the player, spawns enemies from named map objects and then
 * adds collision bodies from the map layers. Each rendered frame counts a frame, reads the control
 * pad, steps physics in fixed steps, acts and draws the stage over the tiled map, and then handles
 * the player's death. While the player is not dying, a disabled enemy becomes a flying
 * ZombieActor, flying zombies hit by a pang are removed, a revived one becomes an enemy again, and
 * the boss may appear. The zombies, flyingZombies, coffins and spawnPositions lists carry state
 * between these steps. Once ZombieActor.groupIndex equals maxMoves, coffins appear at the recorded
 * spawn positions and the screen hands over to the loading screen.
 */
package com.elratec.halloweenzombie.levels7;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Hud;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.control.MapPhysics;
import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.elratec.halloweenzombie.screens.LoadingScreen;
import com.badlogic.gdx.Gdx;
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

/**
 * Screen for one part of level 25. It builds the Box2D world from the TMX map, spawns zombies from
 * the "crearzombies" object layer and spawns the boss after a frame-count delay. Once
 * ZombieActor.groupIndex reaches maxMoves it places coffins and moves on to nextLevelName.
 */
public class Level25Screen extends com.elratec.halloweenzombie.screens.BaseScreen
{
    /**
     * Counted in rendered frames through elapsedFrames, and compared with >, so the boss can first
     * appear on frame 3451.
     */
    private final int bossSpawnTime = 3450;
    /**
     * Created in initStage and disposed in dispose.
     */
    Skin skin;
    I18NBundle bundle;
    /**
     * Stays null until spawnBoss creates it. updateLevelProgress sets it back to null once
     * groupIndex reaches maxMoves, and dispose removes its body only when it is non-null.
     */
    public Boss boss = null;
    private boolean bossSpawned = false;
    private Texture ninjaSheet;
    /**
     * This initializer runs after super(game) returns, so super.game is already set when it is read.
     */
    private final com.badlogic.gdx.assets.AssetManager assets = super.game.getAssets();
    /**
     * All three are set in createPlayer, so createPlayer must run before spawnBoss, which passes
     * playerDeadSprite to Boss, and before placeCoffins.
     */
    private TextureRegion playerDeadSprite, coffinSprite, coffinDeadSprite;
    /**
     * Holds the ZombieActor instances that launchDeadZombies creates from disabled enemies. An
     * entry leaves this list when updateLevelProgress removes it after a pang hit, or when
     * restoreZombies turns it back into an enemy.
     */
    private LinkedList<ZombieActor> flyingZombies = new LinkedList<ZombieActor>();
    /**
     * Each spawn method appends one position for each map object it matches. placeCoffins later
     * puts one coffin on every entry.
     */
    private LinkedList<Vector2> spawnPositions = new LinkedList<Vector2>();
    /**
     * Coffins still in play. updateCoffins removes each coffin once it is dead, and dispose
     * destroys whatever is left.
     */
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    /**
     * Carries the leftover time, always under one 1/60 s step, from one frame to the next.
     */
    private float physicsAccumulator = 0.0f;
    /**
     * These arrays are filled by the spawn methods and reused by restoreZombies, so they must be
     * filled before any enemy can be revived.
     */
    private TextureRegion[] chicoSprites = new TextureRegion[2];
    private TextureRegion[] chicaSprites = new TextureRegion[2];
    private TextureRegion[] screwSprites = new TextureRegion[2];
    private TextureRegion[] cerebroSprites = new TextureRegion[5];
    /**
     * chicoHits is passed to both chico and chica enemies. spawnChicoZombies fills it, and it runs
     * before spawnChicaZombies.
     */
    private int[] chicoHits = new int[2];
    private int[] screwHits = new int[2];
    private int[] cerebroHits = new int[3];
    private TextureRegion chicaSprite, chicoSprite, screwSprite, screwDeadSprite, cerebroSprite, cerebroDeadSprite,
            chicoIdleSprite, chicaIdleSprite, cerebroSpriteWide, cerebroSpriteWideAlt, cerebroIdleSprite, chicaSpriteWide;

    /**
     * The ZombieActor most recently created by launchDeadZombies.
     */
    private ZombieActor flyingZombie;
    /**
     * Both ZombieActor.groupIndex and coffinsCollected are compared to this with ==, so a count
     * that skips past 6 never matches.
     */
    private final int maxMoves = 6;
    /**
     * Both speeds are passed to every ZombieActor that launchDeadZombies creates, whatever the
     * enemy type.
     */
    private final float chicoSpeed = 6.0f, chicaSpeed = 1.5f;


    private final float playerSpeedX = 0.7f;
    private final float playerSpeedY = 2.7f;
    Music levelMusic;
    /**
     * Passed to the control Hud built in createWorld.
     */
    private final String levelKey = "25 1-2";
    public Stage stage;
    private Texture spritesheet;
    private Texture spritesheet2;
    private TextureRegion[] playerFrames;
    // map related fields

    private final String mapPath = "gfx/tmx/level25/level25_1.tmx";
    private TiledMap tiledMap;
    private TmxMapLoader mapLoader;
    private OrthogonalTiledMapRenderer mapRenderer;
    private final int levelNumber = 25;
    /**
     * The level that the LoadingScreen opens after the coffin phase ends.
     */
    private final String nextLevelName = "level25_2";
    private final String historyLevelName = "historialevel26";
    /**
     * Passed to each Coffin constructor in placeCoffins.
     */
    private final String coffinName = "ataud";

    // box2D related fields
    private World world;
    /**
     * Shared by the world, the player, every enemy, the boss and every flying zombie. Its
     * getPlayerHurt result gates input and starts the death handling in checkLevelEnd.
     */
    private CollisionListener contactListener;
    private Box2DDebugRenderer debugRenderer;

    // screens related fields
    private Matrix4 cameraMatrix;

    public Player player;
    private Vector2 spawnPosition;
    private Sound shotSound;
    private Music calabazaMusic;


    // the amount of time before the end of the level
    private final int levelTimeLimit = 1500;
    /**
     * Incremented once per render call, so every timing here depends on frame rate. placeCoffins
     * sets it to zero when it creates the coffins, so levelTimeLimit counts from that moment,
     * while bossSpawnTime counts from the start of the screen.
     */
    private int elapsedFrames = 0;
    /**
     * Incremented in updateCoffins once for each coffin that dies. The level ends when it equals
     * maxMoves.
     */
    private int coffinsCollected = 0;
    /**
     * Holds the last coffin created. Once it is non-null, placeCoffins no longer creates coffins
     * or resets elapsedFrames.
     */
    private Coffin activeCoffin = null;
    private MovingPlatform hudOverlay = null;
    /**
     * Records the type of the enemy that restoreZombies rebuilt last. It is also passed as the
     * type argument to the new Enemy.
     */
    private String spawnKind = "";
    /**
     * cerebroPoints must be set before each spawnZombie call for a cerebro enemy, because
     * spawnZombie reads it for setBrainCooldown.
     */
    private int cerebroPoints = 0, cacerolaPoints = 0;
    ZombieGame game;


    public Level25Screen(ZombieGame game)
    {
        super(game);
        this.game = game;
        // Rendering stays continuous so that render runs every frame, which the frame counters
        // rely on.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        
        // groupIndex is static, so a restart through checkLevelEnd would otherwise keep the count
        // from the previous attempt.
        ZombieActor.groupIndex = 0;
        // The order below matters: loadTextures provides ninjaSheet for the control Hud in
        // createWorld, initStage provides the stage that createWorld reads, createWorld provides
        // the world, listener and controlPad that createPlayer needs, and the spawn methods read
        // tiledMap and player.
        loadSounds();
        loadTextures();
        initStage();
        createWorld();
        createPlayer();
        spawnAllZombies();
        loadMapLayers();

    }


    /**
     * Spawns the boss at most once per screen instance, and only after bossSpawnTime frames. It
     * never spawns once groupIndex has reached maxMoves.
     */
    private void spawnBoss()
    {
        // bossWasSpawned is declared below this method, which Java allows for fields.
        if (!bossWasSpawned && elapsedFrames > bossSpawnTime && ZombieActor.groupIndex != maxMoves)
        {
            // The check compares by identity. While boss is still null, no stage actor matches, so
            // the boss is created.
            if (!stage.getActors().contains(boss, true))
            {
                // Starts the boss at one tenth of widthUnit on x, at a height of 7.8 world units.
                final Vector2 bossStart = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
                boss = new Boss(world, contactListener, bossStart, playerDeadSprite, assets, player);
                stage.addActor(boss);
                bossWasSpawned = true;
                calabazaMusic.play();
            }

        }
    }

    /**
     * Never reset inside this screen. A restart builds a new screen, so that screen starts with
     * false again.
     */
    private boolean bossWasSpawned = false;

    /**
     * Unloads the boss track from the asset manager and stops whichever of the two tracks is still
     * playing. loadSounds loads the boss track again the next time a screen is built.
     */
    final void stopMusic()
    {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying())
        {
            levelMusic.stop();
        }
        if (calabazaMusic.isPlaying())
        {
            calabazaMusic.stop();
        }
    }

    private void spawnCerebros()
    {
        // Three hit values for cerebro enemies. The other types use two.
        cerebroHits[0] = 6;
        cerebroHits[1] = 12;
        cerebroHits[2] = 8;

        // Five regions of spritesheet2, stored in cerebroSprites in this order. restoreZombies
        // reuses the same array for revived cerebro enemies.
        final TextureRegion cerebroSprite1 = new TextureRegion(spritesheet2, 0, 256, 1024, 171);
        final TextureRegion cerebroSprite2 = new TextureRegion(spritesheet2, 0, 427, 1024, 85);
        final TextureRegion cerebroSprite3to4 = new TextureRegion(spritesheet2, 0, 512, 1024, 128);
        final TextureRegion cerebroSprite5 = new TextureRegion(spritesheet2, 512, 640, 150, 128);
        final TextureRegion cerebroSprite6 = new TextureRegion(spritesheet2, 672, 640, 114, 128);
        cerebroSprites[0] = cerebroSprite1;
        cerebroSprites[1] = cerebroSprite2;
        cerebroSprites[2] = cerebroSprite3to4;
        cerebroSprites[3] = cerebroSprite5;
        cerebroSprites[4] = cerebroSprite6;

        // All four spawn methods walk the same "crearzombies" layer. Each one reacts only to its
        // own object names, so every object is handled by at most one method.
        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects())
        {
            if (obj.getName().equals("zombiecerebro1"))
            {
                // Converts the Tiled pixel position plus a small offset into world units. For
                // example, an object at x = 186 gives (186 + 14) = 200 pixels, which is then
                // divided by pixelsPerUnit.
                final float posX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                final float posY = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(posX, posY);
                // Set just before spawnZombie reads it: the first cerebro gets 150 and the second
                // gets 250.
                cerebroPoints = 150;

                spawnZombie(world, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", cerebroSprites, false, "cerebro", -1.5f, cerebroHits, false);
                // Recorded so that a coffin later appears where this enemy started.
                spawnPositions.add(spawnPosition);
            }
            if (obj.getName().equals("zombiecerebro2"))
            {
                final float posX = ((float) obj.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                final float posY = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                cerebroPoints = 250;
                spawnZombie(world, player, contactListener, spawnPosition, true, 0f, 0f, "derecha", cerebroSprites, false, "cerebro", 1.5f, cerebroHits, false);
                spawnPositions.add(spawnPosition);
            }

        }

    }

    /**
     * Runs every frame once groupIndex equals maxMoves. The first call creates one coffin for each
     * recorded spawn position and restarts the frame counter. Every call, the first included, then
     * updates the coffins.
     */
    private void placeCoffins()
    {
        if (activeCoffin == null)
        {
            elapsedFrames = 0;
            for (Vector2 position : spawnPositions)
            {
                activeCoffin = new Coffin(coffinName, world, position, coffinSprite, coffinDeadSprite, assets);
                activeCoffin.setName("ataud");
                coffins.add(activeCoffin);
                stage.addActor(activeCoffin);
            }
        }
        updateCoffins();
    }

    private void spawnAllZombies()
    {
        // spawnChicoZombies must come before spawnChicaZombies, because it fills chicoHits, which
        // the chica enemies also use.
        spawnChicoZombies();
        spawnChicaZombies();
        spawnScrewZombies();
        spawnCerebros();
    }

    private void loadMapLayers()
    {
        // initShapes and disposeShapes wrap all the body creation calls, so any new layer must be
        // added between them.
        MapPhysics.initShapes();

        // creates the collisions
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        // The stops layer is the only one that passes true as the last argument.
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        // The spikes layer is built from polylines, while every other layer is built from
        // rectangles.
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.disposeShapes();
    }

    private void spawnScrewZombies()
    {
        // Two hit values, 6 and 12, shared by both screw enemies.
        screwHits[0] = 6;
        screwHits[1] = 12;

        // Two strips of spritesheet2, stored in screwSprites and reused by restoreZombies.
        final TextureRegion screwSprite1 = new TextureRegion(spritesheet2, 0, 0, 1024, 171);
        final TextureRegion screwSprite2 = new TextureRegion(spritesheet2, 0, 171, 1024, 85);
        screwSprites[0] = screwSprite1;
        screwSprites[1] = screwSprite2;

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects())
        {

            if (obj.getName().equals("zombietornillos1"))
            {
                final float posX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                final float posY = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                // Both screw enemies are created with the "izquierda" direction and an initial x
                // velocity of 1.5.
                spawnZombie(world, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", screwSprites, false, "tornillos", 1.5f, screwHits, false);
                spawnPositions.add(spawnPosition);

            }
            if (obj.getName().equals("zombietornillos2"))
            {
                final float posX = ((float) obj.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                final float posY = ((float) obj.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);


                spawnZombie(world, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", screwSprites, false, "tornillos", 1.5f, screwHits, false);
                spawnPositions.add(spawnPosition);
            }

        }

    }

    /**
     * The most recent Enemy created by spawnZombie or restoreZombies.
     */
    private Enemy currentZombie;
    /**
     * The active ground enemies. clampBodies, launchDeadZombies and dispose walk this list, and it
     * is cleared before each screen change.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();

    /**
     * Builds one Enemy and names it after its type. launchDeadZombies and restoreZombies pick
     * sprites by that name, so the type strings must match theirs. The cerebro and cacerola types
     * also get a brain cooldown from the matching points field.
     */
    private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 spawnPosition,
                             boolean isFacingRight, float xStart, float xEnd, String z, TextureRegion[] spriteSheet, boolean isRandomStart, String zombieTipo, float velXInicial, int hitsAmount[], boolean firstKick)
    {
        currentZombie = new Enemy(assets, stage, world, player, contactListener, spawnPosition,
                xStart, xEnd, z, spriteSheet, isRandomStart, velXInicial, hitsAmount, firstKick, zombieTipo);
        currentZombie.setName(zombieTipo);

        if (zombieTipo.equals("cerebro"))
        {
            currentZombie.setBrainCooldown(cerebroPoints);
        }
        if (zombieTipo.equals("cacerola"))
        {
            currentZombie.setBrainCooldown(cacerolaPoints);
        }
        // The enemy goes into both the zombies list and the stage, so later removal must handle
        // both.
        zombies.add(currentZombie);
        stage.addActor(currentZombie);

    }

    /**
     * While the listener reports the player as hurt, this pauses the player and marks them as
     * dying on every frame until the player reports dead. Once dead, one life is lost: with none
     * left, the screen goes to game over; otherwise the level restarts.
     */
    private void checkLevelEnd()
    {

        if (contactListener.getPlayerHurt())
        {
            player.setPaused(true);
            player.setDying(true);

            if (player.dead)
            {
                player.loseLife();
                if (player.getLives() == 0)
                {
                    // Resets the static lives count before leaving, so the next Player does
                    // not inherit this level's value.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    // dispose runs before setScreen. render then sees the disposed flag and stops
                    // the frame, so nothing touches the freed world or stage.
                    dispose();
                    if (zombies.size() > 0) zombies.clear();
                    game.setScreen(new GameOverScreen(game));
                }
                else
                {
                    if (calabazaMusic.isPlaying())
                        calabazaMusic.stop();
                    stopMusic();
                    dispose();
                    if (zombies.size() > 0) zombies.clear();
                    // With lives remaining, the level restarts as a fresh screen. Its constructor
                    // resets groupIndex.
                    game.setScreen(new Level25Screen(game));
                }

            }
        }

    }

    /**
     * AssetManager.get throws if an asset is not loaded. The three sheets and the bundle must
     * therefore be loaded before this screen is built, unlike the sounds, which loadSounds loads
     * on demand.
     */
    private void loadTextures()
    {
        spritesheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        // Linear filtering smooths the regions when the stretch viewport scales them.
        spritesheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);


        bundle = assets.get("location/bundle", I18NBundle.class);

        // se cargan las regiones

        chicaIdleSprite = new TextureRegion(spritesheet, 0, 533, 128, 128);
        // These single regions are passed to ZombieActor in launchDeadZombies. The chica, chico
        // and screw regions come from the first sheet, while the cerebro and dead regions come
        // from the second.
        chicaSpriteWide = new TextureRegion(spritesheet, 0, 533, 256, 128);
        chicoIdleSprite = new TextureRegion(spritesheet, 0, 405, 128, 128);
        chicaSprite = new TextureRegion(spritesheet, 0, 405, 256, 128);
        cerebroSprite = new TextureRegion(spritesheet2, 0, 640, 128, 128);
        cerebroSpriteWideAlt = new TextureRegion(spritesheet2, 0, 640, 256, 128);
        cerebroIdleSprite = new TextureRegion(spritesheet2, 256, 640, 128, 128);
        cerebroSpriteWide = new TextureRegion(spritesheet2, 256, 640, 256, 128);
        chicoSprite = new TextureRegion(spritesheet, 0, 661, 128, 128);
        screwSprite = new TextureRegion(spritesheet, 128, 661, 128, 128);
        screwDeadSprite = new TextureRegion(spritesheet2, 0, 768, 128, 128);
        cerebroDeadSprite = new TextureRegion(spritesheet2, 128, 768, 128, 128);
    }


    private void initStage()
    {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // A fixed 800 by 928 virtual area stretched to the window. The stage must exist before
        // createWorld, which reads its camera and passes it to the control Hud.
        stage = new BackKeyStageAlt(this,new StretchViewport(800.0f,928.0f));
    }

    private void spawnChicaZombies()
    {
        // Two strips of the first sheet, stored in chicaSprites.
        final TextureRegion chicaSprite1 = new TextureRegion(spritesheet, 0, 206, 1024, 71);
        final TextureRegion chicaSprite2 = new TextureRegion(spritesheet, 0, 277, 1024, 128);
        chicaSprites[0] = chicaSprite1;
        chicaSprites[1] = chicaSprite2;


        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects())
        {

            if (obj.getName().equals("zombiechica1"))
            {
                final float posX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                final float posY = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(posX, posY);

                // The first chica faces left with an initial x velocity of -1.5. The second faces
                // right with +1.5.
                spawnZombie(world, player, contactListener, spawnPosition, false, 0f, 0f, "izquierda", chicaSprites, false, "chica", -1.5f, chicoHits, false);
                spawnPositions.add(spawnPosition);
            }
            if (obj.getName().equals("zombiechica2"))
            {
                final float posX = ((float) obj.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                final float posY = ((float) obj.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);

                spawnZombie(world, player, contactListener, spawnPosition, true, 0f, 0f, "derecha", chicaSprites, false, "chica", 1.5f, chicoHits, false);
                spawnPositions.add(spawnPosition);
            }

        }
    }


    private void updatePhysics()
    {
        // Caps a single frame at 0.25 s, so after a long stall at most 15 steps of 1/60 s run at
        // once.
        final float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        physicsAccumulator += frameTime;
        // 1/60 s steps run until less than one step is left, so below 60 fps the simulation
        // keeps up with real time. For example, at 20 fps 0.05 s is added per frame and three
        // steps of 0.0167 s run.
        while (physicsAccumulator >= 0.016666668f)
        {
            physicsAccumulator -= 0.016666668f;
            // Each step uses 6 velocity and 2 position iterations.
            world.step(0.016666668f, 6, 2);
        }
    }


    private void createPlayer()
    {
        player = null;
        // Regions of the ninja sheet for the player's animations. Their indices in playerFrames
        // are what Player receives.
        final TextureRegion ninjaMove2 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        final TextureRegion ninjaIdle = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        final TextureRegion ninjaWave = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        final TextureRegion ninjaLayDown = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        final TextureRegion ninjaMove = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        final TextureRegion ninjaMove2stand = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        // These three regions are not player frames: the dead sprite goes to the boss, and the
        // coffin regions go to placeCoffins.
        playerDeadSprite = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinSprite = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinDeadSprite = new TextureRegion(ninjaSheet, 0, 512, 64, 64);


        // Create an array for the player element
        playerFrames = new TextureRegion[7];
        playerFrames[0] = ninjaLayDown;
        playerFrames[1] = ninjaMove2;
        playerFrames[2] = ninjaIdle;
        playerFrames[3] = ninjaWave;
        playerFrames[4] = ninjaMove2stand;
        playerFrames[6] = ninjaMove;


        // The player starts at (0.70, 2.70) in world units.
        final Vector2 playerPos = new Vector2(0.70f, 2.70f);
        player = new Player(world, contactListener, stage, playerFrames, playerPos, true, controlPad, false, assets);
        stage.addActor(player);
    }

    /**
     * The on-screen control pad, built in createWorld and polled in handleInput. It is a different
     * class from the actor Hud held in the hud field.
     */
    private com.elratec.halloweenzombie.control.Hud controlPad;


    private void createWorld()
    {
        // The control pad starts from the score returned by Hud.loadScore and is shown on this
        // screen's stage.
        controlPad = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelKey, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        // Copies the stage camera's combined matrix as it is now and scales it by pixelsPerUnit,
        // so Box2D world units map to stage pixels. Later camera moves do not update this copy.
        cameraMatrix = new Matrix4(stage.getCamera().combined);
        cameraMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);

        debugRenderer = new Box2DDebugRenderer();
        // Static bodies are drawn in red by the debug renderer.
        debugRenderer.SHAPE_STATIC.set(1.0f, 0.0f, 0.0f, 1.0f);

        // Gravity pulls down at 10 units per second squared, and bodies may sleep.
        world = new World(new Vector2(0, -10), true);
        contactListener = new CollisionListener();
        world.setContactListener(contactListener);
    }


    private void spawnChicoZombies()
    {

        // Two hit values, 15 and 10, shared by the chico and chica enemies.
        chicoHits[0] = 15;
        chicoHits[1] = 10;

        final TextureRegion chicoSprite1 = new TextureRegion(spritesheet, 0, 0, 1024, 82);
        final TextureRegion chicoSprite2 = new TextureRegion(spritesheet, 0, 82, 1024, 124);
        chicoSprites[0] = chicoSprite1;
        chicoSprites[1] = chicoSprite2;

        for (MapObject obj : tiledMap.getLayers().get("crearzombies").getObjects())
        {

            if (obj.getName().equals("zombiechico1"))
            {
                final float posX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                final float posY = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                // Only the chico enemies get non-zero x bounds: 0.6 for the first and 7.36 for the
                // second, each with its own spawn x as the other bound.
                spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, posX, "izquierda", chicoSprites, false, "chico", 1.5f, chicoHits, false);
                spawnPositions.add(spawnPosition);
            }
            if (obj.getName().equals("zombiechico2"))
            {
                final float posX = ((float) obj.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                // The second chico is offset 16 pixels on both axes, while the others are offset 1
                // to 6 pixels vertically.
                final float posY = ((float) obj.getProperties().get("y") + 16) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);

                spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, posX, "derecha", chicoSprites, false, "chico", 1.5f, chicoHits, false);
                spawnPositions.add(spawnPosition);
            }

        }
    }

    /**
     * Moves bodies that leave the level bounds to the opposite side
     */
    private void clampBodies()
    {

        final Vector2 currentVelPlayer = Vector2.Zero;
        // A player who falls below y = 1.4 is moved to y = 8.5 and given a downward speed of 0.6,
        // keeping their horizontal speed.
        if (player.getBodyY() < 1.4f)
        {
            final Vector2 currentPosPlayer = player.getBody().getPosition();
            currentPosPlayer.y = 8.5f;
            player.getBody().setTransform(currentPosPlayer.x, currentPosPlayer.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        //------------------------------------------------------------------------------------------
        if (player.getBodyX() < 0)
        {
            final Vector2 currentPosPlayer = player.getBody().getPosition();
            currentPosPlayer.x = 8.0f;
            player.getBody().setTransform(currentPosPlayer.x, currentPosPlayer.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        //------------------------------------------------------------------------------------------
        if (player.getBodyX() > 8.0f)
        {
            final Vector2 currentPosPlayer = player.getBody().getPosition();
            currentPosPlayer.x = 0f;
            player.getBody().setTransform(currentPosPlayer.x, currentPosPlayer.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        //------------------------------------------------------------------------------------------
        for (Enemy current : zombies)
        {
            final Vector2 currentPos = current.getBody().getPosition();
            // Only the first fallen enemy is moved in each frame because of the break. Another
            // enemy below 1.4 is handled on a later frame.
            if (currentPos.y < 1.4f)
            {
                currentPos.y = 8.5f;
                current.getBody().setTransform(currentPos.x, currentPos.y, 0f);
                // A respawned enemy falls at 1.5, faster than the player's 0.6, and keeps its
                // horizontal speed.
                current.getBody().setLinearVelocity(current.getBody().getLinearVelocity().x, -1.5f);
                break;
            }

        }

    }

    private void loadSounds()
    {

        // Each file is loaded synchronously, only if it is missing. A restarted screen therefore
        // reuses what is already loaded, except the boss track, which stopMusic unloads.
        if (!assets.isLoaded("sounds/sfx/shot.ogg"))
        {
            assets.load("sounds/sfx/shot.ogg", Sound.class);
            assets.finishLoading();
        }
        if (!assets.isLoaded("sounds/sfx/pang.ogg"))
        {
            assets.load("sounds/sfx/pang.ogg", Sound.class);
            assets.finishLoading();
        }
        if (!assets.isLoaded("sounds/music/level.ogg"))
        {
            assets.load("sounds/music/level.ogg", Music.class);
            assets.finishLoading();
        }
        if (!assets.isLoaded("sounds/music/calabaza.ogg"))
        {
            assets.load("sounds/music/calabaza.ogg", Music.class);
            assets.finishLoading();
        }
        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        // Both tracks loop until stopMusic, checkLevelEnd or updateLevelProgress stops them.
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);


    }


    /**
     * Removes projectiles that report checkBounds. Each body goes at once, but the actor is
     * removed through an action during the next act, so the stage's actor array does not change
     * while this loop reads it.
     */
    private void removeDeadActors()
    {
        for (Actor actor : stage.getActors())
        {
            if (actor instanceof Projectile && ((Projectile) actor).checkBounds())
            {
                ((Projectile) actor).removeBody();
                actor.addAction(Actions.removeActor());
            }
        }

    }

    /**
     * Revive dead zombies inside flyingZombies list
     */
    public void restoreZombies()
    {
        ZombieActor currentzombieActor = null;
        for (ZombieActor zombieActor : flyingZombies)
        {
            // An entry that is revived but not yet finished is turned back into a ground enemy at
            // its current position. Every entry checked before it has finished set to false, which
            // clears the flag that updateLevelProgress set.
            if (zombieActor.revived && !zombieActor.finished)
            {
                final Vector2 currentPosition = zombieActor.getBody().getPosition();
                zombieActor.removeBody();
                zombieActor.remove();
                if (zombieActor.getName().compareTo("chica") == 0)
                {
                    spawnKind = "chica";
                    // Revived enemies use the "movimientolibre" mode with a random start. Only a
                    // revived chica starts with zero velocity and firstKick set to true.
                    currentZombie = new Enemy(assets, stage, world, player, contactListener, currentPosition, 0, 0, "movimientolibre", chicaSprites, true, 0f, chicoHits, true, spawnKind);
                    currentZombie.setName("chica");
                }
                else if (zombieActor.getName().compareTo("chico") == 0)
                {
                    spawnKind = "chico";
                    currentZombie = new Enemy(assets, stage, world, player, contactListener, currentPosition, 0, 0, "movimientolibre", chicoSprites, true, 1f, chicoHits, false, spawnKind);
                    currentZombie.setName("chico");
                }
                else if (zombieActor.getName().compareTo("tornillos") == 0)
                {
                    spawnKind = "tornillos";
                    currentZombie = new Enemy(assets, stage, world, player, contactListener, currentPosition, 0, 0, "movimientolibre", screwSprites, true, 1f, screwHits, false, spawnKind);
                    currentZombie.setName("tornillos");
                }
                else if (zombieActor.getName().compareTo("cerebro") == 0)
                {
                    spawnKind = "cerebro";
                    currentZombie = new Enemy(assets, stage, world, player, contactListener, currentPosition, 0, 0, "movimientolibre", cerebroSprites, true, 1f, cerebroHits, false, spawnKind);
                    currentZombie.setName("cerebro");
                    // A roll of 1, 2 or 3 gives 150, 200 or 250 points. Any other value keeps the
                    // default of 150.
                    final int suerte = currentZombie.randomInt(1, 3);
                    int points = 150;
                    switch (suerte)
                    {
                        case 1:
                            points = 150;
                            break;
                        case 2:
                            points = 200;
                            break;
                        case 3:
                            points = 250;
                            break;
                    }
                    currentZombie.setBrainCooldown(points);
                }
                zombies.add(currentZombie);
                stage.addActor(currentZombie);
                currentzombieActor = zombieActor;
                break;
            }
            else
            {
                zombieActor.finished = false;
            }
        }
        if (currentzombieActor != null)
        {
            // Removed after the loop to avoid a ConcurrentModificationException on the LinkedList.
            // At most one actor is restored and removed per call.
            flyingZombies.remove(currentzombieActor);
        }
    }


    public void handleInput()
    {
        // Input is ignored while the listener reports the player as hurt, which is also when
        // checkLevelEnd starts the dying sequence.
        if (!contactListener.getPlayerHurt())
        {
            if (controlPad.isRightHeld())
            {
                player.moveRight();
            }
            if (controlPad.isLeftHeld())
            {
                player.moveLeft();
            }
            if (controlPad.isJumpPressed())
            {
                player.jump();
            }
            if (controlPad.isJumpAltPressed())
            {
                // A press is consumed only when a shot is fired. If the player is still shooting,
                // the press stays set and fires once the current shot ends.
                if (!player.shooting)
                {
                    controlPad.clearJumpAltPressed();
                    player.shoot();
                    shotSound.play();
                }
            }
        }
    }


    @Override
    public void dispose()
    {
        // Map resources, then bodies, then stage and world. world.dispose comes after every body
        // removal, because those calls still need the world.
        super.dispose();
        mapLoader = null;
        if (tiledMap != null)
        {
            tiledMap.dispose();
        }

        if (mapRenderer != null)
        {
            mapRenderer.dispose();
        }
        if (player != null)
        {
            player.destroyBody();
        }
        if (boss != null)
        {
            boss.removeBody();
        }
        if (hudOverlay != null)
        {
            hudOverlay.removeBody();
        }
        // Only enemies still in the list are released here. Callers clear the list after dispose
        // returns.
        for (Enemy zombie : zombies)
        {
            zombie.destroyBody();
        }
        for (Coffin coffin : coffins)
        {
            coffin.destroy();
        }
        if (hud != null)
        {
            hud.destroy();
        }

        for (Actor st : stage.getActors())
        {
            st.addAction(Actions.removeActor());
        }
        skin.dispose();
        stage.dispose();
        debugRenderer.dispose();
        world.dispose();

        // The score is submitted on every dispose on Android, which includes restarts and game
        // over.
        switch (Gdx.app.getType())
        {
            case Android:
            {
                ZombieGame.services.submitScore(com.elratec.halloweenzombie.control.Hud.getScore());
                break;
            }
            default:
            {
                break;
            }
        }
    }

    @Override
    public void hide()
    {

        super.hide();
    }

    @Override
    public void pause()
    {
        super.pause();
    }

    private Hud hud;

    /**
     * Removes at most one flying zombie per frame: each entry pending removal is destroyed and
     * marked finished, and the first one hit by a pang also loses its body and actor. In the
     * coffin phase, the boss goes away and the level ends either when elapsedFrames passes
     * levelTimeLimit, about 25 s at 60 fps after the coffins appear, or when six coffins have been
     * collected.
     */
    public void updateLevelProgress()
    {
        final Iterator<ZombieActor> zombieActorIterator = flyingZombies.iterator();
        ZombieActor currentFlyingZombie = null;
        while (zombieActorIterator.hasNext())
        {
            final ZombieActor flyingZombieActor = zombieActorIterator.next();
            if (flyingZombieActor.pendingRemoval)
            {
                flyingZombieActor.destroy();
                flyingZombieActor.finished = true;
                if (flyingZombieActor.hitByPang)
                {
                    flyingZombieActor.removeBody();
                    flyingZombieActor.addAction(Actions.removeActor());
                    currentFlyingZombie = flyingZombieActor;
                    break;
                }
            }
        }
        if (currentFlyingZombie != null)
        {
            // Removed after the loop, so the list is not changed while its iterator is in use.
            flyingZombies.remove(currentFlyingZombie);
        }

        if (ZombieActor.groupIndex == maxMoves)
        {
            // The boss is removed only once, since boss is set to null straight after.
            if (boss != null)
            {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if (calabazaMusic.isPlaying())
                {
                    calabazaMusic.stop();
                }
            }
            // With eight recorded positions, eight coffins appear, and the level ends as soon as
            // the sixth is collected, unless the timer runs out first.
            placeCoffins();

            if ((elapsedFrames > levelTimeLimit || coffinsCollected == maxMoves) && !levelEnding)
            {
                if (calabazaMusic.isPlaying())
                    calabazaMusic.stop();
                if (levelMusic.isPlaying())
                    levelMusic.stop();

                // Both tracks are stopped before dispose. The disposed check in render then ends
                // the frame.
                dispose();
                if (zombies.size() > 0) zombies.clear();
                game.setScreen(new LoadingScreen(game, nextLevelName));
            }
        }
    }

    boolean levelEnding = false;

    @Override
    public void render(float delta)
    {
        super.render(delta);
        // One frame counted per call, whatever its delta.
        elapsedFrames++;
        handleInput();
        updatePhysics();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());

        mapRenderer.render();
        stage.draw();
        checkLevelEnd();
        // checkLevelEnd may have disposed this screen and set a new one, so the rest of the frame
        // is skipped.
        if (disposed) return;
        // Runs after physics and drawing, so a wrapped body appears at its new place on the next
        // frame.
        clampBodies();

        // Enemy conversion, coffins and the boss all pause while the player is dying.
        if (!player.isDying())
        {
            launchDeadZombies();
            updateLevelProgress();
            // updateLevelProgress may also dispose this screen when the level ends.
            if (disposed) return;
            restoreZombies();
            spawnBoss();
        }
        removeDeadActors();

    }

    @Override
    public void resize(int width, int height)
    {
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume()
    {
        super.resume();
    }

    public void launchDeadZombies()
    {
        // Converts only the first disabled enemy each frame. The break is needed because the list
        // is changed inside the loop, and the next iteration would otherwise fail.
        for (Enemy current : zombies)
        {
            if (current.disabled)
            {
                final Vector2 currentPosition = current.getBody().getPosition();
                current.destroyBody();
                current.addAction(Actions.removeActor());

                if (current.getName().compareTo("chica") == 0)
                {
                    // Each type gets its own idle, wide and third region for its flying form, and
                    // keeps its type name so restoreZombies can rebuild the matching enemy.
                    flyingZombie = new ZombieActor(world, contactListener, currentPosition, chicaIdleSprite, chicaSpriteWide, screwSprite, assets, chicoSpeed, chicaSpeed);
                    flyingZombie.setName("chica");
                }
                else if (current.getName().compareTo("chico") == 0)
                {
                    flyingZombie = new ZombieActor(world, contactListener, currentPosition, chicoIdleSprite, chicaSprite, chicoSprite, assets, chicoSpeed, chicaSpeed);
                    flyingZombie.setName("chico");
                }
                else if (current.getName().compareTo("tornillos") == 0)
                {
                    flyingZombie = new ZombieActor(world, contactListener, currentPosition, cerebroSprite, cerebroSpriteWideAlt, screwDeadSprite, assets, chicoSpeed, chicaSpeed);
                    flyingZombie.setName("tornillos");
                }
                else if (current.getName().compareTo("cerebro") == 0)
                {
                    flyingZombie = new ZombieActor(world, contactListener, currentPosition, cerebroIdleSprite, cerebroSpriteWide, cerebroDeadSprite, assets, chicoSpeed, chicaSpeed);
                    flyingZombie.setName("cerebro");
                }
                flyingZombies.add(flyingZombie);
                stage.addActor(flyingZombie);
                if (current != null)
                {
                    zombies.remove(current);
                }
                // Clears the disabled flag on every remaining enemy, so any other enemy disabled
                // in the same frame is not converted.
                final Iterator<Enemy> zombieIterator = zombies.iterator();
                while (zombieIterator.hasNext())
                {
                    final Enemy zombie = zombieIterator.next();
                    zombie.disabled = false;
                }
                break;
            }
        }

    }

    @Override
    public void show()
    {
        super.show();
        // The stage receives input so its actors and back-key handling work, and the back key is
        // captured rather than closing the app.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        // The level track starts when the screen is shown, not when it is built.
        levelMusic.play();
    }

    /**
     * Each coffin marked hit is launched and marked caught on every frame. The first one found
     * dead is destroyed, removed and counted, so at most one coffin is counted per frame.
     */
    public void updateCoffins()
    {
        final Iterator<Coffin> coffinIterator = coffins.iterator();
        Coffin currentCoffin = null;
        while (coffinIterator.hasNext())
        {
            final Coffin current = coffinIterator.next();
            if (current.hit)
            {
                current.launch();
                current.caught = true;
                if (current.dead)
                {
                    current.destroy();
                    current.addAction(Actions.removeActor());
                    currentCoffin = current;
                    coffinsCollected++;
                    break;

                }
            }
        }
        if (currentCoffin != null)
        {
            // Removed after the loop, so the list is not changed while its iterator is in use.
            coffins.remove(currentCoffin);
        }
    }
}
