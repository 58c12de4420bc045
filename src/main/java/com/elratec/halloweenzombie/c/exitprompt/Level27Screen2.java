package com.elratec.halloweenzombie.c.exitprompt;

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
import com.elratec.halloweenzombie.screens.LoadingScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.LinkedList;

/**
 * Keeps all level state in fields because the helpers called from the constructor and from render
 * read and write the same world, stage, player and lists instead of passing them as arguments.
 */
public class Level27Screen2 extends BaseScreen {
    private final float playerGravityScale;
    private final float playerJumpScale;
    Skin uiSkin;
    public Player player;
    public Stage stage;
    /**
     * Stays null until spawnNinjaBoss creates it; spawnEjectedZombies sets it back to null after
     * removing it, and dispose only touches it when non-null.
     */
    public Boss ninjaBoss = null;
    private Box2DDebugRenderer debugRenderer;
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Matrix4 mapMatrix;
    private World world;
    private Vector2 spawnPosition;
    private Enemy zombie;
    private CollisionListener contactListener;
    private TextureRegion tornilloIdleRegion;
    private TextureRegion tornilloRegion;
    private TextureRegion chicaIdleRegion;
    private TextureRegion chicaWalkRegion;
    private TextureRegion chicaWideRegion;
    private TextureRegion chicoIdleRegion;
    private TextureRegion chicoSpriteRegion;
    private TextureRegion chicoWideRegion;
    private TextureRegion tornilloWideRegion;
    private TextureRegion cerebroIdleRegion;
    private TextureRegion cerebroSpriteRegion;
    private TextureRegion cerebroWideRegion;
    private TextureRegion cacerolaRegion;
    private TextureRegion cacerolaWideRegion;
    private TextureRegion cacerolaSpriteRegion;
    private TextureRegion ninjaBarRegion;
    private TextureRegion ninjaCoffinRegion;
    private TextureRegion ninjaSmallRegion;
    private ZombieActor ejectedZombie;
    private Hud controls;
    private Texture spritesheet;
    private Texture spritesheet2;
    private Texture spritesheet3;
    private Texture ninjaTexture;
    private Sound shotSound;
    private TextureRegion[] playerRegions;
    private TextureRegion[] chicoRegions = new TextureRegion[2];
    private TextureRegion[] chicaRegions = new TextureRegion[2];
    private TextureRegion[] tornilloRegions = new TextureRegion[2];
    private TextureRegion[] cerebroRegions = new TextureRegion[5];
    private TextureRegion[] cacerolaRegions = new TextureRegion[5];
    private int[] chicoHitboxes = new int[2];
    private int[] tornilloHitboxes = new int[2];
    private int[] cerebroHitboxes = new int[3];
    private int[] cacerolaHitboxes = new int[3];
    /**
     * Set only by dispose; render checks it right after checkWin and after spawnEjectedZombies,
     * the two calls that can dispose this screen, so nothing later in that frame uses the disposed
     * world or stage.
     */
    private boolean levelEnded = false;
    /**
     * Field initializers run after super(game) returns, so this reads the game reference as the
     * superclass constructor left it, and the same manager serves every asset lookup in this
     * screen.
     */
    private final AssetManager assets = super.game.getAssets();
    /**
     * Live enemies: ejectZombie moves an entry out to ejectedZombies, updateEjectedZombies adds a
     * new Enemy back, keepPlayerInBounds scans it, and dispose destroys the bodies still listed.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    private LinkedList<ZombieActor> ejectedZombies = new LinkedList<ZombieActor>();
    /**
     * Filled by the five load methods in the order loadZombieSprites calls them, and in map object
     * order within each; spawnCoffins and createCoffinBodies each build one item per entry, and
     * createCoffinBodies treats the first entry differently.
     */
    private LinkedList<Vector2> spawnPositions = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    /**
     * Carries simulation time that has not yet been used up by a whole fixed step from one render
     * call to the next.
     */
    private float stepAccumulator = 0f;

    private com.elratec.halloweenzombie.actor.Hud hud;
    Music levelMusic;
    private Music calabazaMusic;
    boolean won = false;
    private boolean bossSpawned = false;
    /**
     * Compared with elapsedFrames, which counts render calls rather than seconds; at 60 calls a
     * second, 3450 frames is 57.5 seconds.
     */
    private final int bossSpawnTime = 3450;
    private final int playerStartTime = 7;
    private final float playerSpeedFactor;
    private final float playerSpeed;
    private final String levelName = "27 1-3";
    private final String mapPath = "gfx/tmx/level27/level27_1.tmx";
    private final int winTime = 25;
    private final String nextLevel = "level27_2";
    private final String historyKey = "historialevel28";
    private final String coffinKey = "ataud";
    /**
     * Checked against elapsedFrames after spawnCoffins has zeroed it, so the count runs from the
     * moment coffins appear; at 60 calls a second, 1500 frames is 25 seconds.
     */
    private final int timeLimit = 1500;
    private int elapsedFrames = 0;
    private int coffinsOpened = 0;
    /**
     * Null until spawnCoffins first runs with at least one spawn position; after that it is
     * non-null and keeps spawnCoffins from building the coffin set again. updateCoffins declares
     * its own local of the same name.
     */
    private Coffin coffin = null;
    private MovingPlatform pickup = null;
    I18NBundle bundle;
    private String lastKind = "";
    /**
     * spawnZombie reads these two fields rather than taking a parameter, so each load method must
     * assign the delay before calling it.
     */
    private int cerebroDelay = 0;
    private int cacerolaDelay = 0;
    /**
     * Guards removeTiles so the tile and body changes happen once, on the first frame of the
     * coffin phase.
     */
    private boolean started = false;
    ZombieGame game;
    /**
     * The call order is a dependency chain: textures before createPlayer (ninja regions), the
     * stage before createWorld (its Hud and camera), createWorld before createPlayer (world and
     * contact listener), and the player before the zombies, which take it as an argument.
     * loadLevelObjects adds the static map bodies last.
     */
    public Level27Screen2(final ZombieGame game) {
        super(game);
        this.game = game;
        playerGravityScale = 6f;
        playerJumpScale = 1.5f;
        playerSpeedFactor = 0.7f;
        playerSpeed = 1.7f;
        // Continuous rendering keeps render running every frame, which elapsedFrames and the
        // physics accumulator both depend on.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // ZombieActor.groupIndex is static and survives screen changes; zeroing it here makes a
        // retry, which builds a new screen, start the groupIndex == 7 trigger from scratch.
        ZombieActor.groupIndex = 0;
        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        loadZombieSprites();
        loadLevelObjects();

    }


    /**
     * Fills the five cerebro regions from spritesheet2, then spawns one cerebro Enemy for each
     * matching object on the crearzombies layer. The three named points differ in movement string,
     * mirror flag and cooldown: 150, 200 and 250.
     */
    private void loadCerebroZombies() {

        cerebroHitboxes[0] = 6;
        cerebroHitboxes[1] = 12;
        cerebroHitboxes[2] = 8;
        // The first three regions are 1024-pixel-wide strips of spritesheet2; the last two are
        // single regions 150 and 114 pixels wide on the row at y 640.
        TextureRegion cerebroIR = new TextureRegion(spritesheet2, 0, 256, 1024, 171);
        TextureRegion cerebroIWR = new TextureRegion(spritesheet2, 0, 427, 1024, 85);
        TextureRegion cerebroWR = new TextureRegion(spritesheet2, 0, 512, 1024, 128);
        TextureRegion cerebroDR = new TextureRegion(spritesheet2, 512, 640, 150, 128);
        TextureRegion cerebroDWR = new TextureRegion(spritesheet2, 672, 640, 114, 128);
        cerebroRegions[0] = cerebroIR;
        cerebroRegions[1] = cerebroIWR;
        cerebroRegions[2] = cerebroWR;
        cerebroRegions[3] = cerebroDR;
        cerebroRegions[4] = cerebroDWR;

        // Every object on this layer needs a name, since getName() is dereferenced before each
        // comparison; objects whose names match none of the checks are skipped.
        MapLayer brainMapLayer = tiledMap.getLayers().get("crearzombies");
        MapObjects brainObjects = brainMapLayer.getObjects();

        for (MapObject brainObject : brainObjects) {
            // we check the tag of the object, if it's a zombie spawn point, we add the matching position to the list
            if (brainObject.getName().equals("zombiecerebro1")) {

                // Adds an offset in map pixels, then divides by ZombieGame.pixelsPerUnit to get
                // Box2D units; x gets 14 here and 16 for the other two points, and y gets 6 for
                // all three.
                float brainX = (((Float) brainObject.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float brainY = (((Float) brainObject.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(brainX, brainY);
                cerebroDelay = 150;
                spawnZombie(world, player, contactListener, spawnPosition,
                        false, 0f, 0f, "izquierda", cerebroRegions, false, "cerebro", 1.5f, cerebroHitboxes, false);
                // Each spawn point also becomes a coffin location later, so the coffin set always
                // matches the zombies that were actually placed from the map.
                spawnPositions.add(spawnPosition);
            }
            if (brainObject.getName().equals("zombiecerebro2")) {
                float brainX = (((Float) brainObject.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float brainY = (((Float) brainObject.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(brainX, brainY);
                cerebroDelay = 200;
                spawnZombie(world, player, contactListener, spawnPosition,
                        true, 0f, 0f, "derecha", cerebroRegions, false, "cerebro", 1.5f, cerebroHitboxes, false);
                spawnPositions.add(spawnPosition);

            }
            if (brainObject.getName().equals("zombiecerebro3")) {
                float brainX = (((Float) brainObject.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float brainY = (((Float) brainObject.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(brainX, brainY);
                cerebroDelay = 250;
                spawnZombie(world, player, contactListener, spawnPosition,
                        false, 0f, 0f, "izquierda", cerebroRegions, false, "cerebro", 1.5f, cerebroHitboxes, false);
                spawnPositions.add(spawnPosition);

            }
        }
    }

    /**
     * Flagging with a removeActor action instead of calling remove() leaves getActors unchanged
     * during this loop; the flagged actor leaves the stage on the next stage.act, one frame later
     * since this runs after act.
     */
    private void removeCorpses() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ProjectileActor) {
                if (((ProjectileActor) actor).isHit()) {
                    // destroy the body
                    ((ProjectileActor) actor).destroy();
                    // flag the actor for removal by the stage
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Same pattern as loadCerebroZombies on spritesheet3 with two points: zombiecacerola1 uses
     * "derecha", mirrored, cooldown 150; zombiecacerola2 uses "izquierda", unmirrored, cooldown
     * 250.
     */
    private void loadCacerolaZombies() {
        // Same three-slot layout as cerebroHitboxes; only the middle value differs (14 instead of
        // 12).
        cacerolaHitboxes[0] = 6;
        cacerolaHitboxes[1] = 14;
        cacerolaHitboxes[2] = 8;
        TextureRegion cacerolaIR = new TextureRegion(spritesheet3, 0, 0, 1024, 171);
        TextureRegion cacerolaIWR = new TextureRegion(spritesheet3, 0, 171, 1024, 73);
        TextureRegion cacerolaWR = new TextureRegion(spritesheet3, 0, 244, 1024, 128);
        TextureRegion cacerolaDR = new TextureRegion(spritesheet3, 512, 762, 178, 128);
        TextureRegion cacerolaDWR = new TextureRegion(spritesheet3, 690, 762, 114, 128);
        cacerolaRegions[0] = cacerolaIR;
        cacerolaRegions[1] = cacerolaIWR;
        cacerolaRegions[2] = cacerolaWR;
        cacerolaRegions[3] = cacerolaDR;
        cacerolaRegions[4] = cacerolaDWR;


        MapLayer cacerolaMapLayer = tiledMap.getLayers().get("crearzombies");
        MapObjects cacerolaObjects = cacerolaMapLayer.getObjects();

        for (MapObject cacerolaObject : cacerolaObjects) {
            // we check the tag of the object, if it's a zombie spawn point, we add the matching position to the list
            if (cacerolaObject.getName().equals("zombiecacerola1")) {
                float cacerolaX = (((Float) cacerolaObject.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float cacerolaY = (((Float) cacerolaObject.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(cacerolaX, cacerolaY);
                cacerolaDelay = 150;
                spawnZombie(world, player, contactListener, spawnPosition,
                        true, 0f, 0f, "derecha", cacerolaRegions, false, "cacerola", 1.5f, cacerolaHitboxes, false);
                spawnPositions.add(spawnPosition);
            }
            if (cacerolaObject.getName().equals("zombiecacerola2")) {
                float cacerolaX = (((Float) cacerolaObject.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float cacerolaY = (((Float) cacerolaObject.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(cacerolaX, cacerolaY);
                cacerolaDelay = 250;
                spawnZombie(world, player, contactListener, spawnPosition,
                        false, 0f, 0f, "izquierda", cacerolaRegions, false, "cacerola", 1.5f, cacerolaHitboxes, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Projectiles whose checkBounds() returns true lose their body now and leave the stage on the
     * next act, using the same deferred removal as removeCorpses.
     */
    private void removeDoneActors() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile) {
                if (((Projectile) actor).checkBounds()) {
                    // destroy the body
                    ((Projectile) actor).removeBody();
                    // flag the actor for removal by the stage
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * All three conditions must hold: more than bossSpawnTime frames, groupIndex not yet 7, and no
     * boss already on the stage. bossSpawned then blocks any later spawn, even after
     * spawnEjectedZombies has removed the boss.
     */
    private void spawnNinjaBoss() {
        if (!bossSpawned) {
            if (elapsedFrames > bossSpawnTime && (ZombieActor.groupIndex != 7) && !stage.getActors().contains(ninjaBoss, true)) {

                // Starts the boss one tenth of the level width across (ZombieGame.widthUnit / 10)
                // at height 7.8 world units; its bar uses the region cut in createPlayer.
                Vector2 initalPosition = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
                ninjaBoss = new Boss(world, contactListener, initalPosition,
                        ninjaBarRegion, assets, player);
                stage.addActor(ninjaBoss);
                bossSpawned = true;
                // calabazaMusic loops, as set in loadSounds, and plays over levelMusic until
                // spawnEjectedZombies, checkWin or stopMusicAndUnload stops it.
                calabazaMusic.play();

            }
        }
    }

    /**
     * Unloads only calabaza.ogg from the shared AssetManager; level.ogg stays loaded, and
     * loadSounds loads calabaza.ogg again when a new copy of this screen starts.
     */
    final void stopMusicAndUnload() {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (calabazaMusic.isPlaying()) {
            calabazaMusic.stop();
        }

    }

    /**
     * Called every frame of the coffin phase. The first call builds one Coffin per spawn position
     * and zeroes elapsedFrames, so timeLimit counts from that point; with no spawn positions the
     * guard stays open and the counter is zeroed on every call. Every call then runs
     * updateCoffins.
     */
    private void spawnCoffins() {
        if (coffin == null) {
            elapsedFrames = 0;
            for (Vector2 position : spawnPositions) {
                coffin = new Coffin(coffinKey, world, position, ninjaCoffinRegion, ninjaSmallRegion, assets);
                coffin.setName(coffinKey);
                coffins.add(coffin); // we keep a reference to the coffin in the list, we'll iterate over it in updateCoffins()
                stage.addActor(coffin);

            }

        }
        updateCoffins();
    }

    /**
     * loadChicoZombies must run before loadChicaZombies because chica enemies reuse chicoHitboxes;
     * this order also decides which point ends up as spawnPositions.get(0).
     */
    private void loadZombieSprites() {
        loadChicoZombies();
        loadChicaZombies();
        loadTornillos();
        loadCerebroZombies();
        loadCacerolaZombies();
    }

    /**
     * MapPhysics.initShapes and disposeShapes bracket the body creation calls, so any new layer
     * must be added between them; stopsTag is the one layer passed true as the last flag.
     */
    private void loadLevelObjects() {
        // create solid objects in the level
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.movingPlatformTag, ZombieGame.movingPlatformTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Two-region variant of the loaders for spritesheet2 with two hitbox values; both points use
     * "izquierda" unmirrored and differ only in their offsets, (14, 5) and (16, 1).
     */
    private void loadTornillos() {
        tornilloHitboxes[0] = 6;
        tornilloHitboxes[1] = 12;
        TextureRegion tornillosIR = new TextureRegion(spritesheet2, 0, 0, 1024, 171);
        TextureRegion tornillosWR = new TextureRegion(spritesheet2, 0, 171, 1024, 85);
        tornilloRegions[0] = tornillosIR;
        tornilloRegions[1] = tornillosWR;

        MapLayer tornilloMapLayer = tiledMap.getLayers().get("crearzombies");
        MapObjects tornilloObjects = tornilloMapLayer.getObjects();
        for (MapObject tornilloObject : tornilloObjects) {
            // we check the tag of the object, if it is a zombie spawn point, we add the matching position to the list
            if (tornilloObject.getName().equals("zombietornillos1")) {
                float spawnX = (((Float) tornilloObject.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float spawnY = (((Float) tornilloObject.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(spawnX, spawnY);
                spawnZombie(world, player, contactListener, spawnPosition,
                        false, 0f, 0f, "izquierda", tornilloRegions, false, "tornillos", 1.5f, tornilloHitboxes, false);
                spawnPositions.add(spawnPosition);
            }
            if (tornilloObject.getName().equals("zombietornillos2")) {
                float spawnX = (((Float) tornilloObject.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float spawnY = (((Float) tornilloObject.getProperties().get("y")) + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(spawnX, spawnY);
                spawnZombie(world, player, contactListener, spawnPosition,
                        false, 0f, 0f, "izquierda", tornilloRegions, false, "tornillos", 1.5f, tornilloHitboxes, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Overwrites the zombie field on each call, names the Enemy after kind, and applies the
     * matching cooldown field for cerebro or cacerola; other kinds get no cooldown. Enemy takes
     * kind as its last argument, after invulnerable.
     */
    private void spawnZombie(World world, Player player, CollisionListener contactListener,
                             Vector2 position, boolean mirror, float destinationX, float destinationY,
                             String movement, TextureRegion[] regions, boolean inheritVelocity, String kind,
                             float playerWeight, int[] hitboxes, boolean invulnerable) {

        zombie = new Enemy(assets, stage, world, player, contactListener, position,
                destinationX, destinationY, movement, regions, inheritVelocity, playerWeight, hitboxes, invulnerable, kind);
        zombie.setName(kind);
        if (kind.equals("cerebro")) {
           zombie.setBrainCooldown(cerebroDelay);
        }
        if (kind.equals("cacerola")) {
            zombie.setPanCooldown(cacerolaDelay);
        }
        zombies.add(zombie); // add to zombie list for collision checking
        stage.addActor(zombie);

    }

    /**
     * While the player is hurt, this keeps the death state set. Nothing further happens until the
     * player's dead flag becomes true. With 0 lives it goes to GameOverScreen; otherwise a
     * fresh copy of this level replaces this screen.
     */
    private void checkWin() {
        if (contactListener.getPlayerHurt()) {
            player.setDying(true);

            player.setPaused(true);

            if (player.dead) { // when the death has played, lose a life and retry
                player.loseLife();
                if (player.getLives() == 0) { // no more lives, game over
                    // Restores the static lives on Player to the game-wide starting value before
                    // leaving for the game-over screen.
                    Player.lives = ZombieGame.initialLives;
                    stopMusicAndUnload();
                    // dispose runs before setScreen and sets levelEnded, so render returns right
                    // after this call instead of using the disposed world.
                    this.dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else { // more lives left, retry
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    stopMusicAndUnload();
                    this.dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    // A fresh Level27Screen2 runs the whole constructor again, reloading the map
                    // and loading calabaza.ogg again after stopMusicAndUnload just unloaded it.
                    game.setScreen(new Level27Screen2(game));
                }
            }
        }
    }

    /**
     * Opens up the layout for the coffin phase: it clears cells of the tiles layer, destroys
     * marked platform bodies, then adds the coffin bodies. It runs from render after stepPhysics,
     * outside world.step, which Box2D needs for destroying bodies.
     */
    private void removeTiles() {
        TiledMapTileLayer gap = ((TiledMapTileLayer) tiledMap.getLayers().get("tiles"));
        // Row 19 loses columns 1 to 23; column 0 is never cleared.
        for (int j = 1; j < 24; j++) {
            gap.setCell(j, 19, null);
        }
        // Rows 15, 11 and 7 keep three-column blocks; for example, row 15 keeps columns 1-3 and
        // 11-13 and loses 4-10 and 14-23.
        for (int k = 1; k < 24; k++) {
            // clear every cell of these rows except the listed columns
            if (k != 1 && k != 2 && k != 3 && k != 11 && k != 12 && k != 13) {
                gap.setCell(k, 15, null);
            }
            if (k != 5 && k != 6 && k != 7 && k != 11 && k != 12 && k != 13 && k != 17 && k != 18 && k != 19) {
                gap.setCell(k, 11, null);
            }
            if (k != 11 && k != 12 && k != 13 && k != 21 && k != 22 && k != 23) {
                gap.setCell(k, 7, null);
            }
        }

        // getBodies copies the body list into this Array, so destroying bodies inside the loop
        // does not disturb the iteration.
        Array<Body> bodies = new Array<Body>();
        world.getBodies(bodies);

        for (Body body : bodies) {

            // Matches only bodies with exactly two fixtures whose second fixture's user data
            // equals "borrarplataforma"; for such bodies that user data must be non-null, because
            // equals is called on it.
            if (((body.getFixtureList().size) == 2)
                    && (((Fixture) body.getFixtureList().get(1)).getUserData().equals("borrarplataforma"))) {

                world.destroyBody(body);
            }
        }
        createCoffinBodies();

    }

    /**
     * AssetManager.get does not load anything, so these textures and the bundle must already be
     * loaded before this screen is built. Linear filtering smooths the sprites when the stretch
     * viewport scales them.
     */
    private void loadTextures() {
        spritesheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        ninjaTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        spritesheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);
        // Each wide region starts at the same corner as its idle region but is 256 pixels wide,
        // twice the idle width.
        chicaIdleRegion = new TextureRegion(spritesheet, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(spritesheet, 0, 533, 256, 128);

        chicoIdleRegion = new TextureRegion(spritesheet, 0, 405, 128, 128);
        chicoWideRegion = new TextureRegion(spritesheet, 0, 405, 256, 128);

        tornilloIdleRegion = new TextureRegion(spritesheet2, 0, 640, 128, 128);
        tornilloWideRegion = new TextureRegion(spritesheet2, 0, 640, 256, 128);

        cerebroIdleRegion = new TextureRegion(spritesheet2, 256, 640, 128, 128);
        cerebroWideRegion = new TextureRegion(spritesheet2, 256, 640, 256, 128);

        cacerolaRegion = new TextureRegion(spritesheet3, 0, 762, 128, 128);
        cacerolaWideRegion = new TextureRegion(spritesheet3, 0, 762, 256, 128);

        chicoSpriteRegion = new TextureRegion(spritesheet, 0, 661, 128, 128);
        chicaWalkRegion = new TextureRegion(spritesheet, 128, 661, 128, 128);

        tornilloRegion = new TextureRegion(spritesheet2, 0, 768, 128, 128);
        cerebroSpriteRegion = new TextureRegion(spritesheet2, 128, 768, 128, 128);

        cacerolaSpriteRegion = new TextureRegion(spritesheet3, 0, 890, 128, 128);
    }

    /**
     * Builds a static body under each spawn position: a 0.96 by 0.32 solid box tagged
     * platformsTag, plus two thin sensor strips at its left and right edges tagged stopsTag. One
     * PolygonShape is reused because createFixture copies the shape into the fixture; it is
     * disposed once per body.
     */
    private void createCoffinBodies() {
        BodyDef bodyDef;
        for (Vector2 position : spawnPositions) {
            bodyDef = new BodyDef();
            // equals compares coordinates, so the first position, and any later one with the same
            // coordinates, sits 0.48 below the spawn point and the rest sit 0.52 below; a spawn at
            // y = 5.0 gives 4.52 for the first and 4.48 for the others.
            if (position.equals(spawnPositions.get(0))) {
                bodyDef.position.set(position.x, position.y - 0.48f);
            } else {
                bodyDef.position.set(position.x, position.y - 0.52f);
            }
            bodyDef.type = BodyDef.BodyType.StaticBody;
            Body body = world.createBody(bodyDef);

            PolygonShape shape = new PolygonShape();
            shape.setAsBox(0.48f, 0.16f);
            FixtureDef fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.isSensor = false;
            body.createFixture(fixtureDef).setUserData(ZombieGame.platformsTag);

            // Half extents of 0.02 by 0.14 centred 0.48 left of the body centre make a 0.04 by
            // 0.28 strip on the box's left edge; the next one mirrors it on the right.
            shape.setAsBox(0.02f, 0.14f, new Vector2(-0.48f, 0f), 0);
            fixtureDef.shape = shape;
            fixtureDef.isSensor = true;
            body.createFixture(fixtureDef).setUserData(ZombieGame.stopsTag);

            shape.setAsBox(0.02f, 0.14f, new Vector2(0.48f, 0f), 0);
            fixtureDef.shape = shape;
            fixtureDef.isSensor = true;
            body.createFixture(fixtureDef).setUserData(ZombieGame.stopsTag);
            shape.dispose();
        }

    }

    /**
     * StretchViewport keeps an 800 by 928 virtual area and stretches it to fill the window, so the
     * layout does not change with aspect ratio; ExitStageThree receives this screen.
     */
    private void createStage() {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new ExitStageThree(this, new StretchViewport(800.0f, 928.0f));

    }

    /**
     * Two regions only; both points use chicoHitboxes, so loadChicoZombies must have filled it
     * first.
     */
    private void loadChicaZombies() {
        // Chica
        TextureRegion chicaIR = new TextureRegion(spritesheet, 0, 206, 1024, 71);
        TextureRegion chicaWR = new TextureRegion(spritesheet, 0, 277, 1024, 128);
        chicaRegions[0] = chicaIR;
        chicaRegions[1] = chicaWR;


        MapLayer chicaMapLayer = tiledMap.getLayers().get("crearzombies");
        MapObjects chicaObjects = chicaMapLayer.getObjects();

        for (MapObject chicaObject : chicaObjects) {
            // we check the tag of the object, if it's a zombie spawn point, we add the matching position to the list
            if (chicaObject.getName().equals("zombiechica1")) {
                float chicaX = (((Float) chicaObject.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float chicaY = (((Float) chicaObject.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(chicaX, chicaY);
                spawnZombie(world, player, contactListener, spawnPosition,
                        false, 0f, 0f, "izquierda", chicaRegions, false, "chica", 1.5f, chicoHitboxes, false);
                spawnPositions.add(spawnPosition);
            }
            if (chicaObject.getName().equals("zombiechica2")) {
                float chicaX = (((Float) chicaObject.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float chicaY = (((Float) chicaObject.getProperties().get("y")) + 1) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(chicaX, chicaY);
                spawnZombie(world, player, contactListener, spawnPosition,
                        true, 0f, 0f, "derecha", chicaRegions, false, "chica", 1.5f, chicoHitboxes, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Frame time is capped at 0.25 s, and fixed 1/60 s steps run until less than one step is
     * left. The remainder carries over; for example, a 0.020 s frame leaves about 0.0033 s for the
     * next frame. Each step uses 6 velocity and 2 position iterations.
     */
    private void stepPhysics() {
        float frameTime = Gdx.graphics.getDeltaTime();
        // The 0.25 s cap limits the catch-up after a stall to about fifteen steps in one call.
        stepAccumulator += Math.min(frameTime, 0.25f);

        // fixed 1/60 s steps
        while (stepAccumulator >= 0.016666668f) {
            stepAccumulator -= 0.016666668f;
            // Each step advances the world by exactly one sixtieth of a second, so simulation
            // speed does not depend on the frame rate.
            world.step(0.016666668f, 6, 2);
        }

    }

    /**
     * Cuts the ninja spritesheet into player strips and also into the boss bar and the two coffin
     * regions, so it must run before spawnNinjaBoss or spawnCoffins use those regions.
     */
    private void createPlayer() {
        player = null;
        TextureRegion player1 = new TextureRegion(ninjaTexture, 0, 0, 768, 64);
        TextureRegion player2 = new TextureRegion(ninjaTexture, 0, 64, 512, 64);
        TextureRegion player3 = new TextureRegion(ninjaTexture, 0, 128, 512, 64);
        TextureRegion player4 = new TextureRegion(ninjaTexture, 0, 192, 256, 64);
        TextureRegion player5 = new TextureRegion(ninjaTexture, 0, 576, 512, 64);
        TextureRegion shot = new TextureRegion(ninjaTexture, 0, 256, 64, 64);
        ninjaBarRegion = new TextureRegion(ninjaTexture, 64, 256, 192, 64);
        ninjaCoffinRegion = new TextureRegion(ninjaTexture, 0, 448, 64, 64);
        ninjaSmallRegion = new TextureRegion(ninjaTexture, 0, 512, 64, 64);
        playerRegions = new TextureRegion[7];
        playerRegions[0] = player4;
        playerRegions[1] = player1;
        playerRegions[2] = player2;
        playerRegions[3] = player3;
        playerRegions[4] = shot;
        playerRegions[6] = player5;
        Vector2 screenPosition = new Vector2(playerSpeedFactor, playerSpeed);

        // controls is the control Hud built in createWorld, so Player gets the same object that
        // handleInput reads.
        player = new Player(world, contactListener, stage, playerRegions, screenPosition, true,
                controls, false, assets);
        stage.addActor(player);

    }

    /**
     * Creates the control Hud with the score from Hud.loadScore(), loads the map and its renderer,
     * and builds the Box2D world with the contact listener that every actor later receives.
     */
    private void createWorld() {

        controls = new Hud(stage, assets, levelName, Hud.loadScore(), ninjaTexture);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        mapMatrix = new Matrix4(stage.getCamera().combined);
        // mapMatrix is a copy of the camera's combined matrix scaled by pixelsPerUnit in x and y,
        // so one world unit spans pixelsPerUnit map pixels.
        mapMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

        //debug drawer
        debugRenderer = new Box2DDebugRenderer();
        // SHAPE_STATIC is a static colour on Box2DDebugRenderer; this setting draws static bodies
        // in opaque red.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        // Gravity of 10 units per second squared points down the y axis, and true lets resting
        // bodies sleep.
        world = new World(new Vector2(0, -10), true);
        contactListener = new CollisionListener();
        world.setContactListener(contactListener);

    }

    /**
     * Fills chicoHitboxes, which loadChicaZombies also uses. zombiechico2 differs from
     * zombiechico1: its y offset is 16, and it receives the destination (its own x, 7.36) instead
     * of (0, 0).
     */
    private void loadChicoZombies() {
        // Chico
        chicoHitboxes[0] = 15;
        chicoHitboxes[1] = 10;
        TextureRegion chicoIR = new TextureRegion(spritesheet, 0, 0, 1024, 82);
        TextureRegion chicoWR = new TextureRegion(spritesheet, 0, 82, 1024, 124);
        chicoRegions[0] = chicoIR;
        chicoRegions[1] = chicoWR;


        MapLayer chicoMapLayer = tiledMap.getLayers().get("crearzombies");
        MapObjects chicoObjects = chicoMapLayer.getObjects();

        for (MapObject chicoObject : chicoObjects) {
            // we check the tag of the object, if it's a zombie spawn point, we add the matching position to the list
            if (chicoObject.getName().equals("zombiechico1")) {
                float chicoX = (((Float) chicoObject.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float chicoY = (((Float) chicoObject.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(chicoX, chicoY);
                spawnZombie(world, player, contactListener, spawnPosition,
                        false, 0f, 0f, "izquierda", chicoRegions, false, "chico", 1.5f, chicoHitboxes, false);
                spawnPositions.add(spawnPosition);
            }
            if (chicoObject.getName().equals("zombiechico2")) {
                float chicoX = (((Float) chicoObject.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float chicoY = (((Float) chicoObject.getProperties().get("y")) + 16) / ZombieGame.pixelsPerUnit;

                spawnPosition = new Vector2(chicoX, chicoY);
                spawnZombie(world, player, contactListener, spawnPosition,
                        true, chicoX, 7.36f, "derecha", chicoRegions, false, "chico", 1.5f, chicoHitboxes, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Wraps bodies that leave the play area. Falling below y 1.4 sends the player to y 8.5 with a
     * downward speed of 0.6, and leaving past x 0 or 8.0 moves it to the opposite edge with its
     * velocity kept.
     */
    private void keepPlayerInBounds() {
        Vector2 playerLimit = Vector2.Zero;
        // If our player falls below 1.4, we move him back to the top
        if (player.getBodyY() < 1.4f) {
            // get our player's body
            Body eBody = player.getBody();
            // set the desired position
            Vector2 invertedPosition = eBody.getPosition();
            // getPosition returns the body's position vector; editing it does not move the body,
            // so setTransform applies the change. Example: a player at (3.2, 1.3) moves to (3.2,
            // 8.5), keeping its x speed while its y speed becomes -0.6.
            invertedPosition.y = 8.5f;
            // apply the new transform
            player.getBody().setTransform(invertedPosition.x, invertedPosition.y, 0);
            // set the new velocity
            player.getBody().setLinearVelocity(eBody.getLinearVelocity().x, -0.6f);
        }
        // leaving on the left side wraps to the right side
        if (player.getBodyX() < 0) {
            // get our player's body
            Body eBody = player.getBody();
            // set the desired position
            Vector2 invertedPosition = eBody.getPosition();
            // Placing the body at exactly 8.0 keeps the next check, which needs x greater than
            // 8.0, from sending it straight back in the same call.
            invertedPosition.x = 8.0f;
            // apply the new transform
            player.getBody().setTransform(invertedPosition.x, invertedPosition.y, 0);
            // set the new velocity
            player.getBody().setLinearVelocity(eBody.getLinearVelocity().x, eBody.getLinearVelocity().y);
        }
        // leaving on the right side wraps to the left side
        if (player.getBodyX() > 8.0f) {
            // get our player's body
            Body eBody = player.getBody();
            // set the desired position
            Vector2 invertedPosition = eBody.getPosition();
            invertedPosition.x = 0f;
            // apply the new transform
            player.getBody().setTransform(invertedPosition.x, invertedPosition.y, 0);
            // set the new velocity
            player.getBody().setLinearVelocity(eBody.getLinearVelocity().x, eBody.getLinearVelocity().y);
        }
        // Zombies only wrap vertically and land with a y speed of -1.5; the break lets at most one
        // zombie wrap per call, so others below 1.4 wait for later frames.
        for (Enemy iZombie : zombies) {
            Body eBody = iZombie.getBody();
            Vector2 invertedPosition = eBody.getPosition();
            if (invertedPosition.y < 1.4f) {
                // set the desired position
                invertedPosition.y = 8.5f;
                // apply the new transform
                iZombie.getBody().setTransform(invertedPosition.x, invertedPosition.y, 0);
                // set the new velocity
                iZombie.getBody().setLinearVelocity(iZombie.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    /**
     * Loads each file synchronously, and only if the shared AssetManager does not have it yet, so
     * repeated visits reuse loaded assets; pang.ogg is loaded here but not fetched by this screen.
     */
    private void loadSounds() {
        // Sounds
        if (!assets.isLoaded("sounds/sfx/shot.ogg")) {
            assets.load("sounds/sfx/shot.ogg", Sound.class);
            assets.finishLoading();
        }
        if (!assets.isLoaded("sounds/sfx/pang.ogg")) {
            assets.load("sounds/sfx/pang.ogg", Sound.class);
            assets.finishLoading();
        }

        // Music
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
        // Both tracks loop; show starts levelMusic and spawnNinjaBoss starts calabazaMusic.
        levelMusic.setLooping(true);

        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);


    }

    /**
     * launch() is called on every frame while a coffin is hit. Only one opened coffin is
     * destroyed per frame, and it leaves the list after the loop to avoid modifying the LinkedList
     * during iteration.
     */
    public void updateCoffins() {

        // Holds the opened coffin to remove after the loop; it shadows the coffin field, which
        // this method never changes.
        Coffin coffin = null;
        for (Coffin ataud : coffins) {

            // we must open the coffin only if the zombie is ready
            if (ataud.hit) {
                ataud.launch();
                // caught is set on every coffin that has been hit, whether or not it has finished
                // opening.
                ataud.caught = true;
                if (ataud.dead) {
                    coffin = ataud;
                    // destroy the models
                    ataud.destroy();
                    // flag the actor for removal by the stage
                    ataud.addAction(Actions.removeActor());
                    // spawnEjectedZombies ends the level when this count reaches 7.
                    coffinsOpened++;
                    break;
                }
            }
        }
        if (coffin != null) {
            // remove the coffin from the list
            coffins.remove(coffin);
        }

    }

    /**
     * Turns at most one revived ZombieActor per call back into an Enemy at the same spot, moving
     * with "movimientolibre" and inheriting velocity. Its body and actor are removed first, and
     * the list entry is dropped after the loop.
     */
    public void updateEjectedZombies() {
        ZombieActor zombieShot = null;
        for (ZombieActor ejected : ejectedZombies) {
            // spawnEjectedZombies runs earlier in the same frame and marks pendingRemoval entries
            // finished; this check clears that mark and skips them, so an entry marked there is
            // not revived in this call.
            if (!ejected.revived || ejected.finished) {
                ejected.finished = false; // reset the flag
                continue;
            }
            // get the current position to start from
            Vector2 position = ejected.getBody().getPosition();
            // remove the body from the world
            ejected.removeBody();
            // remove from the actors list
            ejected.remove();
            // create an actor of the matching zombie's class


            if (ejected.getName().compareTo("chica") != 0) {
                // Kinds are matched as a chain starting with chica; chica comes back with weight 0
                // and invulnerable true, and the other kinds with weight 1 and not invulnerable.
                if (ejected.getName().compareTo("chico") != 0) {
                    if (ejected.getName().compareTo("tornillos") != 0) {
                        if (ejected.getName().compareTo("cerebro") != 0) {
                            if (ejected.getName().compareTo("cacerola") == 0) {
                                lastKind = "cacerola";
                                zombie = new Enemy(assets, stage, world, player, contactListener,
                                        position, 0f, 0f, "movimientolibre", cacerolaRegions, true, 1f, cacerolaHitboxes,
                                        false, lastKind);
                                zombie.setName("cacerola");
                                // get a random number between 1 and 3
                                int delay = zombie.randomInt(1, 3);
                                // update the pan cooldown
                                int cooldown = 150;
                                // The roll maps 1 to 150, 2 to 200 and 3 to 250; any other value
                                // keeps the default of 150, so the cooldown always falls between
                                // 150 and 250.
                                switch (delay) {
                                    case 1:
                                        cooldown = 150;
                                        break;
                                    case 2:
                                        cooldown = 200;
                                        break;
                                    case 3:
                                        cooldown = 250;
                                }

                                zombie.setPanCooldown(cooldown);
                            }
                        } else { //cerebro
                            lastKind = "cerebro";
                            zombie = new Enemy(assets, stage, world, player, contactListener,
                                    position, 0f, 0f, "movimientolibre", cerebroRegions, true, 1f, cerebroHitboxes,
                                    false, lastKind);
                            zombie.setName("cerebro");
                            // get a random number between 1 and 3
                            int delay = zombie.randomInt(1, 3);
                            // update the brain cooldown
                            int cooldown = 150;
                            switch (delay) {
                                case 1:
                                    cooldown = 150;
                                    break;
                                case 2:
                                    cooldown = 200;
                                    break;
                                case 3:
                                    cooldown = 250;
                            }

                            zombie.setBrainCooldown(cooldown);

                        }
                    } else {
                        lastKind = "tornillos";
                        zombie = new Enemy(assets, stage, world, player, contactListener,
                                position, 0f, 0f, "movimientolibre", tornilloRegions, true, 1f, tornilloHitboxes,
                                false, lastKind);
                        zombie.setName("tornillos");
                    }
                } else {
                    lastKind = "chico";
                    zombie = new Enemy(assets, stage, world, player, contactListener,
                            position, 0f, 0f, "movimientolibre", chicoRegions, true, 1f, chicoHitboxes,
                            false, lastKind);
                    zombie.setName("chico");
                }
            } else {
                lastKind = "chica";
                zombie = new Enemy(assets, stage, world, player, contactListener,
                        position, 0f, 0f, "movimientolibre", chicaRegions, true, 0f, chicoHitboxes,
                        true, lastKind);
                zombie.setName("chica");
            }

            // add to zombie list for collision checking
            zombies.add(zombie);

            // add as an actor to the stage, so the update loop is automatically called (act method)
            stage.addActor(zombie);
            // we store this zombie to remove it from the list
            zombieShot = ejected;
            break;
        }

        // we check whether a zombie must be removed
        if (zombieShot != null) {
            // Removing after the loop keeps the list unchanged while it is being iterated.
            ejectedZombies.remove(zombieShot);
        }

    }

    /**
     * Reads the control Hud each frame and ignores all input while the contact listener reports
     * the player hurt.
     */
    public void handleInput() {

        if (!contactListener.getPlayerHurt()) {
            if (controls.isRightHeld()) {
                player.moveRight();

            }
            if (controls.isLeftHeld()) {
                player.moveLeft();
            }
            if (controls.isJumpPressed()) {
                player.jump();

            }
            // A shot needs the alternate jump flag and the player not mid-jump; clearing the flag
            // first makes one press fire once, and shotSound plays with each shot.
            if ((controls.isJumpAltPressed() && (!player.isJumping()))) {
                controls.clearJumpAltPressed();
                player.shoot();

                shotSound.play();

            }
        }
    }

    /**
     * Removal actions are added here and the stage is disposed. The score is saved
     * through ZombieGame.services only when running on Android.
     */
    @Override
    public void dispose() {
        // The player, boss, pickup, listed zombie and coffin bodies are destroyed before
        // world.dispose, since they all belong to that world.
        super.dispose();
        controls.dispose();
        mapLoader = null;
        if (tiledMap != null) {
            tiledMap.dispose();
        }
        if (mapRenderer != null) mapRenderer.dispose();
        if (player != null) player.destroyBody();
        if (ninjaBoss != null) ninjaBoss.removeBody();
        if (pickup != null) pickup.removeBody();

        for (Enemy zombie : zombies) {
            zombie.destroyBody();
        }

        for (Coffin coffin : coffins) {
            coffin.destroy();
        }

        if (hud != null) hud.destroy();
        world.dispose();
        debugRenderer.dispose();
        uiSkin.dispose();
        // Setting this makes render skip the rest of the frame rather than use the disposed
        // objects.
        levelEnded = true;

        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();


        // save the score on Android
        switch (Gdx.app.getType()) {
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

    @Override
    public void render(float delta) {
        super.render(delta);
        // Counted once per render call; bossSpawnTime and timeLimit are in these units.
        elapsedFrames++;

        handleInput();
        // Advance The World
        stepPhysics();
        // Advance the stage and draw it
        stage.act();

        // Render The Map
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();

        checkWin();
        // checkWin may have disposed this screen and set a new one.
        if (levelEnded) return;

        keepPlayerInBounds();  // keep our player inside the level
        // While the player is dying, no ejections, revivals or boss spawns happen, but
        // out-of-bounds and hit projectiles are still cleared.
        if (!player.isDying()) {
            ejectZombie();       // eject zombies if shot by the player
            spawnEjectedZombies();
            // spawnEjectedZombies can dispose this screen and start LoadingScreen when the level
            // ends.
            if (levelEnded) return;
            updateEjectedZombies(); // spawn new zombies if revived
            spawnNinjaBoss();
        }
        removeDoneActors();
        removeCorpses();

    }

    @Override
    public void resize(int width, int height) {
        // Passes the new window size to the viewport as its screen size.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();


    }

    @Override
    public void show() {
        super.show();
        // The stage receives all input events; catching the back key keeps Android's back button
        // from going straight to the system.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Has two jobs: cleaning up ejected zombies and running the coffin phase. The loop calls
     * destroy on pendingRemoval entries and marks them finished, stopping at the first one also
     * hitByPang, which loses its body and leaves both the stage and the list.
     */
    public void spawnEjectedZombies() {
        ZombieActor ejectedZombie = null;
        for (ZombieActor ejected : ejectedZombies) {
            if (ejected.pendingRemoval) {
                ejected.destroy();
                ejected.finished = true;
                if (ejected.hitByPang) {
                    ejected.removeBody();
                    // flag the actor for removal by the stage
                    ejected.addAction(Actions.removeActor());
                    // we store this zombie for removal from the list
                    ejectedZombie = ejected;
                    break;
                }
            }
        }
        // we check whether a zombie was destroyed and must be removed
        if (ejectedZombie != null) {
            ejectedZombies.remove(ejectedZombie);
        }
        // From the frame groupIndex equals 7 on, this block runs on every call: the boss is
        // removed once, spawnCoffins runs each time, and removeTiles runs once through started.
        if (ZombieActor.groupIndex == 7) {
            if (ninjaBoss != null) {
                ninjaBoss.removeBody();
                ninjaBoss.addAction(Actions.removeActor());
                ninjaBoss = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }
            spawnCoffins();
            if(!started){
                started = true;
                removeTiles();
            }
            // Either limit ends the level: more than 1500 frames since the coffins appeared, or
            // exactly 7 coffins opened through updateCoffins.
            if ((elapsedFrames > timeLimit) || (coffinsOpened == 7)) {
                if (!won) {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }
                    // dispose runs before setScreen; levelEnded then makes render return right
                    // after this call.
                    this.dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new LoadingScreen(game,nextLevel));
                }
            }
        }
    }

    /**
     * Turns the first enemy with disabled set into a ZombieActor of the same kind at its position,
     * built from that kind's idle, wide and sprite regions plus the values 6 and 1.5, and
     * registers it in ejectedZombies and on the stage.
     */
    public void ejectZombie() {
        Enemy iZombie = null;
        for (Enemy eZombie : zombies) {
            // The enemy's body is destroyed at once; its removal from zombies waits until after
            // the loop.
            if (eZombie.disabled) { // detect a hit
                // get the zombie's position (the location at which it will spawn)
                Vector2 position = eZombie.getBody().getPosition();
                // remove the body from the world
                eZombie.destroyBody();
                // remove the actor from the stage
                eZombie.addAction(Actions.removeActor());
                // create an actor of the matching zombie's class
                if (eZombie.getName().compareTo("chica") != 0) {
                    if (eZombie.getName().compareTo("chico") != 0) {
                        if (eZombie.getName().compareTo("tornillos") != 0) {
                            if (eZombie.getName().compareTo("cerebro") != 0) {
                                if (eZombie.getName().compareTo("cacerola") == 0) {
                                    ejectedZombie = new ZombieActor(world, contactListener, position,
                                            cacerolaRegion, cacerolaWideRegion, cacerolaSpriteRegion, assets, 6f, 1.5f);
                                    ejectedZombie.setName("cacerola");
                                }
                            } else {
                                ejectedZombie = new ZombieActor(world, contactListener, position,
                                        cerebroIdleRegion, cerebroWideRegion, cerebroSpriteRegion, assets, 6f, 1.5f);
                                ejectedZombie.setName("cerebro");
                            }
                        } else {
                            ejectedZombie = new ZombieActor(world, contactListener, position,
                                    tornilloIdleRegion, tornilloWideRegion, tornilloRegion, assets, 6f, 1.5f);
                            ejectedZombie.setName("tornillos");
                        }
                    } else {
                        ejectedZombie = new ZombieActor(world, contactListener, position,
                                chicoIdleRegion, chicoWideRegion, chicoSpriteRegion, assets, 6f, 1.5f);
                        ejectedZombie.setName("chico");

                    }
                } else {
                    ejectedZombie = new ZombieActor(world, contactListener, position,
                            chicaIdleRegion, chicaWideRegion, chicaWalkRegion, assets, 6f, 1.5f);
                    ejectedZombie.setName("chica");
                }

                // add to actors list
                ejectedZombies.add(ejectedZombie);
                // add as an actor to the stage, so the update loop is automatically called (act method)
                stage.addActor(ejectedZombie);
                // we store this zombie for removal from the list
                iZombie = eZombie;
                break;

            }
        }
        // we check whether a hit was made and a zombie must be removed from the list
        if (iZombie != null) {
            zombies.remove(iZombie);
        }

        // reset the hit flags for the rest of the zombies
        for (Enemy zombie : zombies) {
            // Clearing every remaining flag means only one hit zombie is turned per call; any
            // other enemy flagged in the same frame stays active.
            zombie.disabled = false;
        }
    }
}
