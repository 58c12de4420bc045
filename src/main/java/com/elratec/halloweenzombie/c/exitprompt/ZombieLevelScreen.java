/*
 * Runs one platform level on a libGDX stage backed by a Box2D world. The constructor loads audio
 * and textures, builds the stage, map, world, player, moving platform and map-placed enemies, then
 * adds static bodies from the map layers. Each render reads the HUD controls, steps physics at a
 * fixed rate and draws the map and stage. It then moves actors between lists: a disabled Enemy
 * becomes a ZombieActor in spawnedEnemies, a revived ZombieActor becomes a free-moving Enemy
 * again, and a ZombieActor hit by pang is removed. Once ZombieActor.groupIndex equals frameCount,
 * the spawn positions recorded at creation become coffin positions, and finishing that phase
 * records progress and opens MenuScreen.
 */
package com.elratec.halloweenzombie.c.exitprompt;

import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.screens.BaseScreen;
import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.elratec.halloweenzombie.screens.MenuScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Fixture;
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
 * One level screen. The constructor builds the map, physics world, player, platform and zombies.
 * Each render runs input, physics, drawing and the spawn/coffin cycle. The level ends once
 * ZombieActor.groupIndex reaches frameCount.
 */
public class ZombieLevelScreen extends BaseScreen {
    /**
     * Frame time in seconds not yet simulated, carried between renders by stepPhysics; after its
     * loop it is always below one 1/60 s step.
     */
    private float accumulator = 0;
    /**
     * Frames, counted by elapsedFrames, that the coffin phase may last. spawnCoffins resets
     * elapsedFrames to 0 when the coffins appear, so the limit counts from then; the check uses >,
     * so it fires at elapsedFrames 1501.
     */
    private final int levelEndTime = 1500;
    /**
     * World-unit position of the last "plataforma1" object read in createPlatforms, used as the
     * start point of the moving platform.
     */
    private Vector2 platformPosition;
    private final String levelTitle = "27 3-3";

    private OrthogonalTiledMapRenderer mapRenderer;
    private Box2DDebugRenderer debugRenderer;

    private Sound shotSound;
    /**
     * Looping track started in show and stopped on death, on restart and at level end.
     */
    Music levelMusic;
    Skin skin;
    I18NBundle bundle;
    /**
     * Looping track started when spawnBoss adds the boss and stopped when the coffin phase removes
     * the boss or the screen ends.
     */
    private Music calabazaMusic;
    boolean levelFinished = false;
    /**
     * Set once spawnBoss adds a boss and never reset in this screen, so a boss removed later is
     * not spawned again.
     */
    private boolean bossSpawned = false;
    /**
     * Null until spawnBoss creates it, and set back to null when the coffin phase removes it;
     * dispose frees its body only when it is not null.
     */
    public com.elratec.halloweenzombie.actor.Boss boss = null;
    private com.elratec.halloweenzombie.actor.Hud hazard;
    private MovingPlatform platform = null;
    /**
     * Created in loadMap and handed to the Player, so it must exist before createPlayer runs;
     * every movement and shooting input in handleInput is read from it.
     */
    private com.elratec.halloweenzombie.control.Hud hudControls;
    /**
     * Passed to every Enemy, ZombieActor respawn and the boss, so createPlayer must run before
     * createZombies.
     */
    public Player player;

    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    /**
     * Installed on the world in loadMap; its getPlayerHurt result blocks input in handleInput and
     * starts the death sequence in checkLevelComplete.
     */
    private CollisionListener contactListener;
    /**
     * Reference to the Enemy most recently built by spawnZombie or spawnQueuedEnemies.
     */
    private Enemy currentEnemy;
    /**
     * Reference to the ZombieActor most recently built by convertEnemyToSprite.
     */
    private ZombieActor spawnedEnemy;
    /**
     * Active Enemy actors. convertEnemyToSprite moves entries out, spawnZombie and
     * spawnQueuedEnemies add them, and dispose destroys the bodies of those still listed.
     */
    private LinkedList<Enemy> enemies = new LinkedList<>();
    /**
     * ZombieActor entries that replaced disabled enemies. Each leaves either through
     * spawnQueuedEnemies when revived or through updateSpawnedEnemies when hit by pang.
     */
    private LinkedList<ZombieActor> spawnedEnemies = new LinkedList<>();
    /**
     * One entry per map-placed zombie, in creation order; spawnCoffins puts one coffin at each
     * entry.
     */
    private LinkedList<Vector2> spawnPositions = new LinkedList<>();
    /**
     * Coffins still on stage; updateCoffins removes at most one per frame and counts it in
     * coffinsOpened.
     */
    private LinkedList<Coffin> coffins = new LinkedList<>();
    /**
     * Minimum value of elapsedFrames before spawnBoss may add the boss; the check uses >, so the
     * earliest frame is 3451.
     */
    private final int bossSpawnTime = 3450;
    private final String coffinName = "ataud";

    /**
     * Shared asset manager taken from the game. loadAudio loads any sound it lacks, but the
     * textures and bundle read in loadTextures must already be loaded in it.
     */
    private final AssetManager assets =game.getAssets();

    /**
     * Target value for both ZombieActor.groupIndex and coffinsOpened. Reaching it in
     * groupIndex starts the coffin phase; reaching it in coffinsOpened ends the level.
     */
    private final int frameCount = 6;
    /**
     * Both speed values are handed unchanged to every ZombieActor created in convertEnemyToSprite.
     */
    private final float scrollSpeed = 6;
    private final float enemyJumpSpeed = 1.5f;

    /**
     * Type name being rebuilt in spawnQueuedEnemies, passed as the Enemy's name argument.
     */
    private String enemyType;
    /**
     * Incremented once per render; compared with bossSpawnTime and, after spawnCoffins resets it,
     * with levelEndTime.
     */
    private int elapsedFrames = 0;
    /**
     * Coffins removed by updateCoffins after reaching dead.
     */
    private int coffinsOpened = 0;
    /**
     * Cooldown that spawnZombie gives to the next cerebro Enemy; createCerebroZombies sets it just
     * before each call.
     */
    private int cerebroPoints = 0;
    /**
     * Cooldown that spawnZombie gives to the next cacerola Enemy; createCacerolaZombies sets it
     * just before each call.
     */
    private int cacerolaPoints = 0;

    /**
     * Last coffin created. Once it is not null, spawnCoffins stops building the coffin set again
     * on later frames.
     */
    private Coffin coffin = null;
    /**
     * Position of the zombie being created, stored into spawnPositions after each spawnZombie
     * call.
     */
    private Vector2 lastSpawnPosition;

    /**
     * Frame arrays per type, filled by the create methods. spawnQueuedEnemies passes them again
     * when it rebuilds a revived enemy, so they must stay intact after creation.
     */
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornillosFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];

    /**
     * Per-type values passed as the hits argument to Enemy. chicoHits also serves both chica
     * spawns and revived chica enemies.
     */
    private int[] chicoHits = new int[2];
    private int[] tornillosHits = new int[2];
    private int[] cerebroHits = new int[3];
    private int[] cacerolaHits = new int[3];

    /**
     * Owned by the asset manager; this screen only cuts regions from them, and its dispose does
     * not touch them.
     */
    private Texture spritesheetTexture;
    private Texture spritesheet2Texture;
    private Texture spritesheet3Texture;
    private Texture ninjaTexture;
    private Texture platformTexture;
    /**
     * Holds every actor. createStage builds it, and loadMap needs it for the HUD and the camera
     * matrix.
     */
    public Stage stage;

    /**
     * Stage camera matrix scaled by pixelsPerUnit, built in loadMap.
     */
    private Matrix4 projectionMatrix;

    /**
     * Regions passed to ZombieActor in convertEnemyToSprite, three per type.
     */
    private TextureRegion chicoIdleRegion;
    private TextureRegion chicoWideRegion;
    private TextureRegion chicoRegion;
    private TextureRegion tornillosRegion;
    private TextureRegion tornillosHitRegion;
    private TextureRegion cerebroWalkRegion;
    private TextureRegion cerebroHitRegion;
    private TextureRegion cacerolaRegion;
    private TextureRegion cacerolaHitRegion;
    private TextureRegion chicaRegion;
    private TextureRegion chicaWideRegion;
    private TextureRegion chicaHitRegion;

    private TextureRegion tornillosDeadRegion;
    private TextureRegion cerebroDeadRegion;
    private TextureRegion cacerolaDeadRegion;
    private final String mapPath = "gfx/tmx/level27/level27_3.tmx";
    /**
     * Value written as the stored progress at level end when the services score is not above it.
     */
    private final int levelNumber = 27;
    /**
     * Player spawn point in world units.
     */
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    /**
     * Passed to MenuScreen together with the bundle text for historyKey when the level ends.
     */
    private final String nextLevelName = "level28_1";
    private final String historyKey = "historialevel28";

    /**
     * Regions cut in createPlayer. spawnBoss, spawnCoffins and createPlatforms use them later, so
     * createPlayer must run before those.
     */
    private TextureRegion bossBarRegion;
    private TextureRegion[] playerFrames;
    private TextureRegion coffinRegion;
    private TextureRegion coffinHitRegion;
    private TextureRegion platformRegion;
    /**
     * Box2D world created in loadMap with gravity (0, -10). Every body in the level belongs to it,
     * and dispose frees it after the actor bodies.
     */
    private World world;
    private com.elratec.halloweenzombie.ZombieGame zombieGame;

    /**
     * Order of the setup steps matters. Textures must be loaded before createPlayer, and
     * createStage before loadMap, which uses the stage. loadMap creates the world and listener
     * used by every later step. createPlayer cuts platformRegion for createPlatforms and sets
     * player for createZombies.
     */
    public ZombieLevelScreen(com.elratec.halloweenzombie.ZombieGame zombieGame) {
        super(zombieGame);
        this.zombieGame=zombieGame;

        // Sets continuous rendering so render runs every frame, and requests one frame straight
        // away.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        // groupIndex is static and is compared with frameCount to end the level. It must start
        // at 0 for every new instance, including the one created when the player loses a life.
        ZombieActor.groupIndex=0;

        loadAudio();
        loadTextures();
        createStage();
        loadMap();
        createPlayer();
        createPlatforms();
        createZombies();
        loadTileLayers();
    }

    /**
     * Removes ProjectileActor instances whose isHit is true. Removal is queued as a removeActor
     * action rather than done directly, so the stage's actor array is not changed during this
     * loop; the actor leaves on a later act.
     */
    private void removeExpiredEffects(){
        for(Actor actor : stage.getActors()){
            if(actor instanceof com.elratec.halloweenzombie.actor.ProjectileActor){
                if(((com.elratec.halloweenzombie.actor.ProjectileActor) actor).isHit()){
                    ((com.elratec.halloweenzombie.actor.ProjectileActor) actor).destroy();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Fills the cacerola hit values and five frames. It then spawns one Enemy for each
     * "zombiecacerola1" or "zombiecacerola2" object on the "crearzombies" layer and records its
     * position for a coffin.
     */
    private void createCacerolaZombies(){
        cacerolaHits[0] = 6;
        cacerolaHits[1] = 14;
        cacerolaHits[2] = 8;

        TextureRegion cacerolaTempNormalRegion = new TextureRegion(spritesheet3Texture, 0, 0, 1024, 171);
        TextureRegion cacerolaTempFastRegion = new TextureRegion(spritesheet3Texture, 0, 171, 1024, 73);
        TextureRegion cacerolaTempPanRegion = new TextureRegion(spritesheet3Texture, 0, 244, 1024, 128);
        TextureRegion cacerolaTempDeadRegion = new TextureRegion(spritesheet3Texture, 512, 762, 178, 128);
        TextureRegion cacerolaHitTempRegion = new TextureRegion(spritesheet3Texture, 690, 762, 114, 128);

        // Enemy receives this array as built, so the index order of the five regions is part of
        // its input.
        cacerolaFrames[0] = cacerolaTempNormalRegion;
        cacerolaFrames[1] = cacerolaTempFastRegion;
        cacerolaFrames[2] = cacerolaTempPanRegion;
        cacerolaFrames[3] = cacerolaTempDeadRegion;
        cacerolaFrames[4] = cacerolaHitTempRegion;

        MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
        for(MapObject object: objects){
            if(object.getName().equals("zombiecacerola1")){
                // Map object x and y are in pixels; an offset is added and the sum is divided by
                // pixelsPerUnit to get world units. For example, x = 186 gives (186 + 14) /
                // pixelsPerUnit, that is 200 / pixelsPerUnit.
                float x = (((Float) object.getProperties().get("x")) + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit ;
                float y = (((Float) object.getProperties().get("y")) + 6) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                lastSpawnPosition  = new Vector2(x, y);

                // Must be set before spawnZombie, which reads this field for the pan cooldown of
                // the new enemy: 150 here and 250 for the second object.
                cacerolaPoints = 150;
                // Range start is x - 3.52 and end is x, so this enemy's bounds end at its spawn x;
                // for x = 5 the range is 1.48 to 5.
                spawnZombie(world, player,
                        contactListener, lastSpawnPosition,
                        false, x - 3.52f, x, "izquierda",
                        cacerolaFrames, false, "cacerola", 1.5f,
                        cacerolaHits, false);
                spawnPositions.add(lastSpawnPosition);
            }

            if(object.getName().equals("zombiecacerola2")){
                float x = (((Float) object.getProperties().get("x")) + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit ;
                float y = (((Float) object.getProperties().get("y")) + 6) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                lastSpawnPosition  = new Vector2(x, y);

                cacerolaPoints = 250;
                // The start here is the fixed world value 0.6 rather than an offset from x.
                spawnZombie(world, player,
                        contactListener, lastSpawnPosition,
                        false, 0.6f, x, "izquierda",
                        cacerolaFrames, false, "cacerola", 1.5f,
                        cacerolaHits, false);
                spawnPositions.add(lastSpawnPosition);
            }
        }
    }

    /**
     * Removes Projectile actors for which checkBounds returns true. The body goes at once, while
     * the actor leaves through a queued action, as in removeExpiredEffects.
     */
    private void removeExpiredExtras(){
        for(Actor actor: stage.getActors()){
            if(actor instanceof Projectile){
                if(((Projectile) actor).checkBounds()){
                    ((Projectile) actor).removeBody();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Creates the boss at x = widthUnit / 10 and y = 7.8 world units, with the boss bar region and
     * the player, and starts its looping music.
     */
    private void spawnBoss(){
        if(!bossSpawned) {
            // Spawns at most once per screen, only after bossSpawnTime frames and only while
            // groupIndex has not yet reached frameCount.
            if(elapsedFrames > bossSpawnTime && ZombieActor.groupIndex != frameCount && !stage.getActors().contains(boss, true)){
                Vector2 bossPosition = new Vector2((com.elratec.halloweenzombie.ZombieGame.widthUnit / 10.0f), 7.8f);
                boss = new com.elratec.halloweenzombie.actor.Boss(world, contactListener, bossPosition, bossBarRegion, assets, player);
                stage.addActor(boss);
                bossSpawned = true;

                calabazaMusic.play();
            }
        }
    }

    /**
     * Unloads the calabaza track and stops whichever music is still playing. The next screen's
     * loadAudio loads the track again, because isLoaded then reports false.
     */
    final void stopMusic () {
        assets.unload("sounds/music/calabaza.ogg");

        if(levelMusic.isPlaying()){
            levelMusic.stop();
        }

        if(calabazaMusic.isPlaying()){
            calabazaMusic.stop();
        }
    }

    /**
     * Same pattern as the cacerola method, on spritesheet2. The first object uses range 0 to 0
     * with axis "izquierda" and speed -1.5. The second is mirrored, with range x to 7.36, axis
     * "derecha" and speed 1.5.
     */
    private void createCerebroZombies(){
        cerebroHits[0] = 6;
        cerebroHits[1] = 12;
        cerebroHits[2] = 8;

        TextureRegion cerebroTempNormalRegion = new TextureRegion(spritesheet2Texture, 0, 256, 1024, 171);
        TextureRegion cerebroTempFastRegion = new TextureRegion(spritesheet2Texture, 0, 427, 1024, 85);
        TextureRegion cerebroTempBrainRegion = new TextureRegion(spritesheet2Texture, 0, 512, 1024, 128);
        TextureRegion cerebroTempDeadRegion = new TextureRegion(spritesheet2Texture, 512, 640, 150, 128);
        TextureRegion cerebroHitTempRegion = new TextureRegion(spritesheet2Texture, 672, 640, 114, 128);

        cerebroFrames[0] = cerebroTempNormalRegion;
        cerebroFrames[1] = cerebroTempFastRegion;
        cerebroFrames[2] = cerebroTempBrainRegion;
        cerebroFrames[3] = cerebroTempDeadRegion;
        cerebroFrames[4] = cerebroHitTempRegion;

        MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
        for(MapObject object: objects){
            if(object.getName().equals("zombiecerebro1")){
                float x = (((Float) object.getProperties().get("x")) + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit ;
                float y = (((Float) object.getProperties().get("y")) + 6) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                lastSpawnPosition  = new Vector2(x, y);

                // Set before spawnZombie so the new enemy gets brain cooldown 150; the second
                // object gets 250.
                cerebroPoints = 150;
                spawnZombie(world, player,
                        contactListener, lastSpawnPosition,
                        false, 0, 0, "izquierda",
                        cerebroFrames, false, "cerebro", -1.5f,
                        cerebroHits, false);
                spawnPositions.add(lastSpawnPosition);
            }

            if(object.getName().equals("zombiecerebro2")){
                // The second cerebro uses an x offset of 16 pixels instead of 14.
                float x = (((Float) object.getProperties().get("x")) + 16) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit ;
                float y = (((Float) object.getProperties().get("y")) + 6) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                lastSpawnPosition  = new Vector2(x, y);

                cerebroPoints = 250;
                spawnZombie(world, player,
                        contactListener, lastSpawnPosition,
                        true, x, 7.36f, "derecha",
                        cerebroFrames, false, "cerebro", 1.5f,
                        cerebroHits, false);
                spawnPositions.add(lastSpawnPosition);
            }
        }
    }

    /**
     * Builds a MovingPlatform for each "plataforma1" object on "crearplataformas". The platform
     * field keeps the last one, which dispose frees. The second bound is y - 1.6, so for y = 4 the
     * bounds are 4 and 2.4.
     */
    private void createPlatforms(){
        MapObjects objects = tiledMap.getLayers().get("crearplataformas").getObjects();
        for(MapObject object: objects){
            if(object.getName().equals("plataforma1")){
                float x = (((Float) object.getProperties().get("x")) + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit ;
                float y = (((Float) object.getProperties().get("y")) + 5) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(x, y);
                platform = new MovingPlatform(world,
                        platformPosition, y, y - 1.6f, 0.64f, 0.32f,
                        "arriba", platformRegion, contactListener, -0.5f, false);
                stage.addActor(platform);
            }
        }
    }

    /**
     * Runs every frame of the coffin phase. The first call, while coffin is null, resets
     * elapsedFrames and puts one coffin at every recorded spawn position; every call then runs
     * updateCoffins. With no spawn positions the field stays null, so elapsedFrames is reset on
     * each call.
     */
    private void spawnCoffins(){
        if(coffin == null){
            elapsedFrames = 0;
            for(Vector2 position: spawnPositions){
                coffin = new Coffin(coffinName, world, position, coffinRegion, coffinHitRegion, assets);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }

        updateCoffins();
    }

    /**
     * chicoHits is filled only in createChicoZombies and createChicaZombies passes it too, so
     * chico must come before chica. Each method appends to spawnPositions in map object order.
     */
    private void createZombies(){
        createChicoZombies();
        createChicaZombies();
        createTornillosZombies();
        createCerebroZombies();
        createCacerolaZombies();
    }

    /**
     * initShapes must run before the body builders and disposeShapes after the last of them. Ten
     * tags become rectangle bodies and the platforms tag becomes polyline bodies, each tag passed
     * as both name arguments.
     */
    private void loadTileLayers(){
        com.elratec.halloweenzombie.control.MapPhysics.initShapes();
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.groundTag, com.elratec.halloweenzombie.ZombieGame.groundTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.leftWallTag, com.elratec.halloweenzombie.ZombieGame.leftWallTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.leftColumnTag, com.elratec.halloweenzombie.ZombieGame.leftColumnTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.rightWallTag, com.elratec.halloweenzombie.ZombieGame.rightWallTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.ceilingTag, com.elratec.halloweenzombie.ZombieGame.ceilingTag, false);
        // The stops layer is the only one built with the last argument set to true.
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.stopsTag, com.elratec.halloweenzombie.ZombieGame.stopsTag, true);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.stopBubblesTag, com.elratec.halloweenzombie.ZombieGame.stopBubblesTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.rightColumnTag, com.elratec.halloweenzombie.ZombieGame.rightColumnTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.lever1Tag, com.elratec.halloweenzombie.ZombieGame.lever1Tag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.columnTopStopTag, com.elratec.halloweenzombie.ZombieGame.columnTopStopTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createPolylineBodies(world, tiledMap, com.elratec.halloweenzombie.ZombieGame.platformsTag, com.elratec.halloweenzombie.ZombieGame.platformsTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.disposeShapes();
    }

    /**
     * Two hit values and two frames on spritesheet2. Both objects use range 0 to 0, axis
     * "izquierda" and speed 1.5; they differ only in pixel offsets, +14 and +5 for the first and
     * +16 and +1 for the second.
     */
    private void createTornillosZombies(){
        tornillosHits[0] = 6;
        tornillosHits[1] = 12;

        TextureRegion chicoTempNormalRegion = new TextureRegion(spritesheet2Texture, 0, 0, 1024, 171);
        TextureRegion chicoTempFastRegion = new TextureRegion(spritesheet2Texture, 0, 171, 1024, 85);

        tornillosFrames[0] = chicoTempNormalRegion;
        tornillosFrames[1] = chicoTempFastRegion;

        MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
        for(MapObject object: objects){
            if(object.getName().equals("zombietornillos1")){
                float x = (((Float) object.getProperties().get("x")) + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit ;
                float y = (((Float) object.getProperties().get("y")) + 5) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                lastSpawnPosition  = new Vector2(x, y);

                spawnZombie(world, player,
                        contactListener, lastSpawnPosition,
                        false, 0, 0, "izquierda",
                        tornillosFrames, false, "tornillos", 1.5f,
                        tornillosHits, false);
                spawnPositions.add(lastSpawnPosition);
            }

            if(object.getName().equals("zombietornillos2")){
                float x = (((Float) object.getProperties().get("x")) + 16) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit ;
                float y = (((Float) object.getProperties().get("y")) + 1) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                lastSpawnPosition  = new Vector2(x, y);

                spawnZombie(world, player,
                        contactListener, lastSpawnPosition,
                        false, 0, 0, "izquierda",
                        tornillosFrames, false, "tornillos", 1.5f,
                        tornillosHits, false);
                spawnPositions.add(lastSpawnPosition);
            }
        }
    }

    /**
     * Builds one Enemy and registers it in enemies and on the stage. The name is also set as the
     * actor name, because convertEnemyToSprite and the cooldown branches below pick behaviour by
     * it. cerebro and cacerola receive cerebroPoints or cacerolaPoints, so callers set those
     * first.
     */
    private void spawnZombie(World world, Player player,
                             CollisionListener listener, Vector2 spawnPosition, boolean mirror,
                             float start, float end, String axis, TextureRegion[] textureRegions,
                             boolean dynamic, String name, float moveSpeed, int[] hits, boolean grow){
        currentEnemy = new Enemy(assets, stage, world,
                player, listener, spawnPosition,
                start, end, axis, textureRegions, dynamic, moveSpeed, hits, grow, name);
        currentEnemy.setName(name);

        if(name.equals("cerebro")) {
            currentEnemy.setBrainCooldown(cerebroPoints);
        }

        if(name.equals("cacerola")) {
            currentEnemy.setPanCooldown(cacerolaPoints);
        }

        enemies.add(currentEnemy);
        stage.addActor(currentEnemy);
    }

    /**
     * On the frame dead becomes true, one life is taken. Zero lives leads to GameOverScreen;
     * otherwise a new ZombieLevelScreen restarts the level, and its constructor resets groupIndex.
     * dispose runs before setScreen, and render checks disposed right after this call.
     */
    private void checkLevelComplete() {
        // Runs every frame while the player is hurt, but acts only once the death animation
        // sets dead.
        if(contactListener.getPlayerHurt()){
            player.setPaused(true);
            player.setDying(true);

            if(player.dead){
                player.loseLife();

                // On the last life the static lives count is reset to the starting lives before
                // going to the game-over screen.
                if(player.getLives() == 0){
                    Player.lives = com.elratec.halloweenzombie.ZombieGame.initialLives;
                    stopMusic();
                    dispose();
                    if(enemies.size() > 0){
                        enemies.clear();
                    }

                    game.setScreen(new GameOverScreen(game));
                } else {

                    // Stops the boss track before stopMusic so the restart begins with it silent.
                    if(calabazaMusic.isPlaying()){
                        calabazaMusic.stop();
                    }

                    stopMusic();
                    dispose();
                    if(enemies.size() > 0){
                        enemies.clear();
                    }
                    game.setScreen(new ZombieLevelScreen(game));
                }
            }
        }

    }

    /**
     * Clears the cells at column 20, rows 22 to 25, on the "tiles" layer, and destroys every body
     * with exactly two fixtures whose second fixture's user data is "borrarplataforma". It is
     * called after world.step has returned, which matters because Box2D does not allow bodies to
     * be destroyed while the world is stepping.
     */
    private void removePlatformBodies(){
        TiledMapTileLayer mapLayer = (TiledMapTileLayer) tiledMap.getLayers().get("tiles");
        for(int j = 22; j < 26; j++){
            mapLayer.setCell(20, j, null);
        }

        Array<Body> bodies = new Array<>();
        world.getBodies(bodies);
        for(Body body: bodies){
            // Checking the fixture count first keeps get(1) within range.
            if(body.getFixtureList().size == 2){
                if(((Fixture) body.getFixtureList().get(1)).getUserData().equals("borrarplataforma")){
                    world.destroyBody(body);
                }
            }
        }
    }

    /**
     * Only reads from the asset manager, so the five spritesheets and the location bundle must be
     * loaded before this screen is built; AssetManager.get throws for an asset that is not loaded.
     * Linear filtering smooths the sprites when the viewport scales them.
     */
    private void loadTextures(){
        spritesheetTexture = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spritesheet2Texture = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spritesheet3Texture = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        ninjaTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        platformTexture = assets.get("gfx/plataformas/spritesheet.png", Texture.class);

        spritesheetTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        spritesheet2Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        spritesheet3Texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        ninjaTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        platformTexture.setFilter(TextureFilter.Linear, TextureFilter.Linear);

        // The bundle supplies the historyKey text shown by MenuScreen at level end.
        bundle = assets.get("location/bundle",
                I18NBundle.class);

        // Each 256-wide region starts at the same origin as its 128-wide partner, so it covers
        // that cell plus the one to its right.
        chicaRegion = new TextureRegion(spritesheetTexture, 0, 533, 128, 128);
        chicaWideRegion = new TextureRegion(spritesheetTexture, 0, 533, 256, 128);
        chicoIdleRegion = new TextureRegion(spritesheetTexture, 0, 405, 128, 128);
        chicoWideRegion = new TextureRegion(spritesheetTexture, 0, 405, 256, 128);
        tornillosRegion = new TextureRegion(spritesheet2Texture, 0, 640, 128, 128);
        tornillosHitRegion = new TextureRegion(spritesheet2Texture, 0, 640, 256, 128);
        cerebroWalkRegion = new TextureRegion(spritesheet2Texture, 256, 640, 128, 128);
        cerebroHitRegion = new TextureRegion(spritesheet2Texture, 256, 640, 256, 128);
        cacerolaRegion = new TextureRegion(spritesheet3Texture, 0, 762, 128, 128);
        cacerolaHitRegion = new TextureRegion(spritesheet3Texture, 0, 762, 256, 128);
        chicoRegion = new TextureRegion(spritesheetTexture, 0, 661, 128, 128);
        chicaHitRegion = new TextureRegion(spritesheetTexture, 128, 661, 128, 128);
        tornillosDeadRegion = new TextureRegion(spritesheet2Texture, 0, 768, 128, 128);
        cerebroDeadRegion = new TextureRegion(spritesheet2Texture, 128, 768, 128, 128);
        cacerolaDeadRegion = new TextureRegion(spritesheet3Texture, 0, 890, 128, 128);
    }

    /**
     * The skin comes from an internal file and is disposed in dispose. The StretchViewport's 800
     * by 928 virtual size is stretched to the window without keeping the aspect ratio.
     */
    private void createStage(){
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new ExitStageTwo(this, new StretchViewport(800.0f, 928.0f));
    }

    /**
     * The first chica object is passed grow true and the second false; the second is also
     * mirrored, with range x to 7.36. Both use chicoHits, which createChicoZombies fills.
     */
    private void createChicaZombies(){
        TextureRegion chicoTempFastRegion = new TextureRegion(spritesheetTexture, 0, 206, 1024, 71);
        TextureRegion chicoTempPanRegion = new TextureRegion(spritesheetTexture, 0, 277, 1024, 128);

        chicaFrames[0] = chicoTempFastRegion;
        chicaFrames[1] = chicoTempPanRegion;

        MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
        for(MapObject object: objects){
            if(object.getName().equals("zombiechica1")){
                float x = (((Float) object.getProperties().get("x")) + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit ;
                float y = (((Float) object.getProperties().get("y")) + 5) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                lastSpawnPosition  = new Vector2(x, y);

                spawnZombie(world, player,
                        contactListener, lastSpawnPosition,
                        false, 0, 0, "izquierda",
                        chicaFrames, false, "chica", 1.5f,
                        chicoHits, true);
                spawnPositions.add(lastSpawnPosition);
            }
            if(object.getName().equals("zombiechica2")){
                float x = (((Float) object.getProperties().get("x")) + 16) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit ;
                float y = (((Float) object.getProperties().get("y")) + 1) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                lastSpawnPosition  = new Vector2(x, y);

                spawnZombie(world, player,
                        contactListener, lastSpawnPosition,
                        true, x, 7.36f, "derecha",
                        chicaFrames, false, "chica", 1.5f,
                        chicoHits, false);
                spawnPositions.add(lastSpawnPosition);
            }
        }
    }

    // Fixed 60 Hz physics step, as many steps per frame as the accumulated time allows.
    private void stepPhysics () {
        float deltaTime = Gdx.graphics.getDeltaTime();
        // Each frame adds at most 0.25 s. Whole 1/60 s steps are taken until less than one is
        // left, which carries over. For example, 0.02 s added gives one step and leaves 0.0033 s.
        accumulator += Math.min(deltaTime, 0.25f);

        while (accumulator >= 0.016666668f) {
            accumulator -= 0.016666668f;
            // Six velocity and two position iterations per step. The 0.25 s cap limits one render
            // to about 15 steps, so a long stall does not trigger a burst of catch-up steps.
            world.step(0.016666668f, 6, 2);
        }
    }

    /**
     * Cuts the player frames, and also the boss bar, coffin and platform regions that later steps
     * use. Player receives playerFrames as built, so the index of each region is part of its
     * input.
     */
    private void createPlayer() {
        player = null;

        TextureRegion ninjaAttackRegion = new TextureRegion(ninjaTexture, 0, 0, 768, 64);
        TextureRegion ninjaJumpRegion = new TextureRegion(ninjaTexture, 0, 64, 512, 64);
        TextureRegion ninjaFallRegion = new TextureRegion(ninjaTexture, 0, 128, 512, 64);
        TextureRegion ninjaIdleRegion = new TextureRegion(ninjaTexture, 0, 192, 256, 64);
        TextureRegion ninjaDeadRegion = new TextureRegion(ninjaTexture, 0, 576, 512, 64);
        TextureRegion bossRegion = new TextureRegion(ninjaTexture, 0, 256, 64, 64);
        bossBarRegion = new TextureRegion(ninjaTexture, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaTexture, 0, 448, 64, 64);
        coffinHitRegion = new TextureRegion(ninjaTexture, 0, 512, 64, 64);
        platformRegion = new TextureRegion(platformTexture, 0, 96, 96, 32);

        playerFrames = new TextureRegion[7];
        playerFrames[0] = ninjaIdleRegion;
        playerFrames[1] = ninjaAttackRegion;
        playerFrames[2] = ninjaJumpRegion;
        playerFrames[3] = ninjaFallRegion;
        playerFrames[4] = bossRegion;
        playerFrames[6] = ninjaDeadRegion;

        Vector2 spawnPosition = new Vector2(playerStartX, playerStartY);
        player = new Player(world,
                contactListener, stage, playerFrames, spawnPosition, true, hudControls, false, assets);
        stage.addActor(player);
    }

    private void loadMap() {
        // The HUD starts from the score returned by Hud.loadScore and shows levelTitle.
        hudControls = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelTitle, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaTexture);

        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        // Copies the stage camera's combined matrix and scales x and y by pixelsPerUnit, so world
        // units map onto stage pixels.
        projectionMatrix = new Matrix4(stage.getCamera().combined);
        projectionMatrix.scale(com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit, 1f);

        debugRenderer = new Box2DDebugRenderer();
        // Static shapes in the debug renderer are drawn red at full alpha.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        // Gravity is -10 on y; the second argument lets resting bodies sleep.
        world = new World(new Vector2(0, -10), true);
        contactListener = new CollisionListener();
        world.setContactListener(contactListener);
    }

    /**
     * Fills chicoHits, which chica enemies also use. The first object is mirrored, with range x to
     * x + 1.6 and axis "derecha". The second is not, with range x - 1.6 to x and axis "izquierda".
     * For x = 3 these are 3 to 4.6 and 1.4 to 3.
     */
    private void createChicoZombies(){
        chicoHits[0] = 15;
        chicoHits[1] = 10;

        TextureRegion chicoTempNormalRegion = new TextureRegion(spritesheetTexture, 0, 0, 1024, 82);
        TextureRegion chicoTempFastRegion = new TextureRegion(spritesheetTexture, 0, 82, 1024, 124);

        chicoFrames[0] = chicoTempNormalRegion;
        chicoFrames[1] = chicoTempFastRegion;

        MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
        for(MapObject object: objects){
            if(object.getName().equals("zombiechico1")){
                float x = (((Float) object.getProperties().get("x")) + 14) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit ;
                float y = (((Float) object.getProperties().get("y")) + 5) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                lastSpawnPosition  = new Vector2(x, y);

                spawnZombie(world, player,
                        contactListener, lastSpawnPosition,
                        true, x, x + 1.6f, "derecha",
                        chicoFrames, false, "chico", 1.5f,
                        chicoHits, false);
                spawnPositions.add(lastSpawnPosition);
            }

            if(object.getName().equals("zombiechico2")){
                float x = (((Float) object.getProperties().get("x")) + 16) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit ;
                // This object's y offset is 16 pixels, larger than the 5 used by the first.
                float y = (((Float) object.getProperties().get("y")) + 16) / com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;
                lastSpawnPosition  = new Vector2(x, y);

                spawnZombie(world, player,
                        contactListener, lastSpawnPosition,
                        false, x - 1.6f, x, "izquierda",
                        chicoFrames, false, "chico", 1.5f,
                        chicoHits, false);
                spawnPositions.add(lastSpawnPosition);
            }
        }

    }

    // Drops fallen bodies back in from the top and wraps the player horizontally.
    private void keepPlayerInBounds () {
        Vector2 velocity = Vector2.Zero;
        // A player below y = 1.4 is moved to y = 8.5 at the same x, with a downward speed of 0.6
        // and its horizontal speed kept; setTransform is what moves the body.
        if (player.getBodyY() < 1.4f){
            Vector2 position = player.getBody().getPosition();
            position.y = 8.5f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }

        // Horizontal wrap over 0 to 8 world units, with velocity kept: x = -0.1 becomes 8 and x =
        // 8.2 becomes 0.
        if((player.getBodyX()) < 0){
            Vector2 position = player.getBody().getPosition();
            position.x = 8;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        if(player.getBodyX() > 8){
            Vector2 position = player.getBody().getPosition();
            position.x = 0;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        // Only the first fallen enemy is moved in one call; the break leaves any others for later
        // frames. It re-enters at y = 8.5 with a downward speed of 1.5.
        for(Enemy enemy : enemies){
            Vector2 position = enemy.getBody().getPosition();
            if(position.y < 1.4f){
                position.y = 8.5f;
                enemy.getBody().setTransform(position.x, position.y, 0);
                enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    /**
     * Each asset is loaded synchronously only when absent, so the get calls below never meet an
     * unloaded asset. The pang sound is loaded but not stored in a field.
     */
    private void loadAudio(){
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

    /**
     * Every hit coffin has launch called and caught set on each frame. The first one found dead is
     * destroyed, removed from the stage and counted, and the loop stops, so at most one is counted
     * per frame. It leaves the list after the loop, because removing from a LinkedList inside its
     * for-each loop throws ConcurrentModificationException.
     */
    public void updateCoffins(){
        Coffin finished = null;
        for(Coffin coffin: coffins){
            if(coffin.hit){
                coffin.launch();
                coffin.caught = true;
                if(coffin.dead){
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    finished = coffin;
                    coffinsOpened++;
                    break;
                }
            }
        }

        if(finished != null){
            coffins.remove(finished);
        }
    }

    /**
     * Turns the first revived, not finished ZombieActor back into an Enemy at the same position,
     * after removing its body and actor. The rebuilt enemy uses axis "movimientolibre", range 0 to
     * 0 and the dynamic flag set. chica gets speed 0 and grow true, every other type speed 1 and
     * grow false. At most one is converted per call.
     */
    public void spawnQueuedEnemies(){
        ZombieActor finished = null;

        for(ZombieActor spawnedEnemy: spawnedEnemies){
            if(spawnedEnemy.revived && !spawnedEnemy.finished){
                // The position is read before removeBody, while the body still exists.
                Vector2 position = spawnedEnemy.getBody().getPosition();
                spawnedEnemy.removeBody();
                spawnedEnemy.remove();

                if(spawnedEnemy.getName().compareTo("chica") == 0){
                    enemyType = "chica";
                    currentEnemy = new Enemy(assets, stage, world,
                            player, contactListener, position,
                            0, 0, "movimientolibre", chicaFrames,
                            true, 0, chicoHits, true, enemyType);
                    currentEnemy.setName("chica");
                } else if(spawnedEnemy.getName().compareTo("chico") == 0){
                    enemyType = "chico";
                    currentEnemy = new Enemy(assets, stage, world,
                            player, contactListener, position,
                            0, 0, "movimientolibre", chicoFrames,
                            true, 1, chicoHits, false, enemyType);
                    currentEnemy.setName("chico");
                } else if(spawnedEnemy.getName().compareTo("tornillos") == 0){
                    enemyType = "tornillos";
                    currentEnemy = new Enemy(assets, stage, world,
                            player, contactListener, position,
                            0, 0, "movimientolibre", tornillosFrames,
                            true, 1, tornillosHits, false, enemyType);
                    currentEnemy.setName("tornillos");
                } else if(spawnedEnemy.getName().compareTo("cerebro") == 0){
                    enemyType = "cerebro";
                    currentEnemy = new Enemy(assets, stage, world,
                            player, contactListener, position,
                            0, 0, "movimientolibre", cerebroFrames,
                            true, 1, cerebroHits, false, enemyType);
                    currentEnemy.setName("cerebro");

                    // randomInt results 1, 2 and 3 give cooldowns 150, 200 and 250; any other
                    // result keeps 150.
                    int rand = currentEnemy.randomInt(1, 3);
                    int time = 150;
                    switch(rand){
                        case 1:
                            time = 150;
                            break;
                        case 2:
                            time = 200;
                            break;
                        case 3:
                            time = 250;
                            break;
                    }
                    currentEnemy.setBrainCooldown(time);
                } else if(spawnedEnemy.getName().compareTo("cacerola") == 0){
                    enemyType = "cacerola";
                    currentEnemy = new Enemy(assets, stage, world,
                            player, contactListener, position,
                            0, 0, "movimientolibre", cacerolaFrames,
                            true, 1, cacerolaHits, false, enemyType);
                    currentEnemy.setName("cacerola");

                    // Same cooldown choice as for cerebro, applied as the pan cooldown.
                    int rand = currentEnemy.randomInt(1, 3);
                    int time = 150;
                    switch(rand){
                        case 1:
                            time = 150;
                            break;
                        case 2:
                            time = 200;
                            break;
                        case 3:
                            time = 250;
                            break;
                    }
                    currentEnemy.setPanCooldown(time);
                }

                enemies.add(currentEnemy);
                stage.addActor(currentEnemy);

                finished = spawnedEnemy;
                break;
            }

            // Every entry passed before a conversion has its finished flag cleared.
            spawnedEnemy.finished = false;
        }

        // Removed after the loop for the same reason as in updateCoffins.
        if(finished != null){
            spawnedEnemies.remove(finished);
        }
    }

    /**
     * Ignores every control while the contact listener reports the player hurt. Right and left are
     * checked separately, so holding both calls moveRight and then moveLeft.
     */
    public void handleInput(){
        if(!contactListener.getPlayerHurt()){
            if (hudControls.isRightHeld()) {
                player.moveRight();
            }

            if (hudControls.isLeftHeld()) {
                player.moveLeft();
            }

            if (hudControls.isJumpPressed()) {
                player.jump();
            }

            // The press is cleared before shooting, so one press fires once, and no new shot
            // starts while player.shooting is true.
            if (hudControls.isJumpAltPressed() && !player.shooting) {

                hudControls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    @Override
    public void dispose() {
        // Bodies of the player, boss, platform, enemies and coffins are destroyed here. Actors are
        // queued for removal and the stage is disposed.
        super.dispose();
        mapLoader = null;
        if(tiledMap != null) tiledMap.dispose();
        if(mapRenderer != null) mapRenderer.dispose();
        if(skin != null) skin.dispose();
        if(player != null){
            player.destroyBody();
        }

        if(boss != null){
            boss.removeBody();
        }

        if(platform != null){
            platform.removeBody();
        }

        for(Enemy enemy: enemies){
            enemy.destroyBody();
        }

        for(Coffin coffin: coffins){
            coffin.destroy();
        }

        if(hazard != null){
            hazard.destroy();
        }
        // The world is freed only after the body cleanup above, which acts on bodies of this
        // world.
        world.dispose();
        debugRenderer.dispose();

        for(Actor actor: stage.getActors()){
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();

        // On Android only, the HUD score is passed to services.setCoins.
        switch (Gdx.app.getType()) {
            case Android:
                com.elratec.halloweenzombie.ZombieGame.services.setCoins(com.elratec.halloweenzombie.control.Hud.getScore());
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
     * Per frame the order is: count the frame, read input, step physics, act, draw the map under
     * the stage, then check for death. checkLevelComplete and updateSpawnedEnemies can dispose
     * this screen and set a new one; the disposed checks end the frame there, before the freed
     * world or stage is used. Enemy conversion, respawn and boss spawning are skipped while the
     * player is dying.
     */
    @Override
    public void render(float delta) {
        super.render(delta);

        elapsedFrames++;

        handleInput();
        stepPhysics();

        stage.act();

        // The map renderer shares the stage camera, so map pixels and stage coordinates use the
        // same space.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();

        checkLevelComplete();
        if(disposed) return;

        keepPlayerInBounds();

        if(!player.isDying()){
            convertEnemyToSprite();
            updateSpawnedEnemies();
            if(disposed) return;
            spawnQueuedEnemies();
            spawnBoss();
        }

        removeExpiredExtras();
        removeExpiredEffects();
    }

    @Override
    public void resize(int width, int height) {
        // Passes the new window size to the stage viewport.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // Sends input to the stage, keeps the back key from being handled by the system, and
        // starts the level music.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);

        levelMusic.play();
    }

    /**
     * Each ZombieActor marked pendingRemoval has destroy called and finished set. The first of
     * those also hit by pang loses its body and actor and leaves the list after the loop. The
     * second half runs the coffin phase.
     */
    public void updateSpawnedEnemies(){
        ZombieActor finished = null;

        for(ZombieActor enemy: spawnedEnemies){
            if(enemy.pendingRemoval){
                enemy.destroy();
                enemy.finished = true;

                if(enemy.hitByPang){
                    enemy.removeBody();
                    enemy.addAction(Actions.removeActor());
                    finished = enemy;
                    break;
                }
            }
        }

        if(finished != null){
            spawnedEnemies.remove(finished);
        }

        // Once groupIndex reaches frameCount, every later frame removes any boss, clears the
        // platform, creates or updates the coffins and checks for level end.
        if(ZombieActor.groupIndex == frameCount){
            if(boss != null){
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;

                if(calabazaMusic.isPlaying()){
                    calabazaMusic.stop();
                }
            }

            removePlatformBodies();
            spawnCoffins();

            // Ends the level once the coffin phase has lasted more than levelEndTime frames or
            // coffinsOpened equals frameCount.
            if(elapsedFrames > levelEndTime || coffinsOpened == frameCount){
                if(!levelFinished){
                    if(calabazaMusic.isPlaying()){
                        calabazaMusic.stop();
                    }

                    if(levelMusic.isPlaying()){
                        levelMusic.stop();
                    }

                    dispose();
                    if(enemies.size() > 0){
                        enemies.clear();
                    }

                    // Progress is raised to levelNumber only when the stored score is not above
                    // it, so 25 becomes 27 while 30 stays 30. Both branches open the same
                    // MenuScreen.
                    if(com.elratec.halloweenzombie.ZombieGame.services.getScore() <= levelNumber){
                        com.elratec.halloweenzombie.ZombieGame.services.setScore(levelNumber);

                        game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevelName));
                    } else {
                        game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevelName));
                    }
                }
            }
        }
    }

    /**
     * Replaces the first disabled Enemy with a ZombieActor of the same name at its body position,
     * using that type's three regions plus scrollSpeed and enemyJumpSpeed. The position is read
     * before destroyBody. At most one enemy converts per call; afterwards disabled is reset on
     * every enemy still listed, so another enemy flagged in the same frame is not converted.
     */
    public void convertEnemyToSprite(){
        Enemy finished = null;

        for(Enemy enemy: enemies){
            if(enemy.disabled){
                Vector2 position = enemy.getBody().getPosition();
                enemy.destroyBody();
                enemy.addAction(Actions.removeActor());

                if(enemy.getName().compareTo("chica") == 0){
                    spawnedEnemy = new ZombieActor(world, contactListener,
                            position, chicaRegion, chicaWideRegion, chicaHitRegion, assets, scrollSpeed, enemyJumpSpeed);
                    spawnedEnemy.setName("chica");
                } else if(enemy.getName().compareTo("chico") == 0){
                    spawnedEnemy = new ZombieActor(world, contactListener,
                            position, chicoIdleRegion, chicoWideRegion, chicoRegion, assets, scrollSpeed, enemyJumpSpeed);
                    spawnedEnemy.setName("chico");
                } else if(enemy.getName().compareTo("tornillos") == 0){
                    spawnedEnemy = new ZombieActor(world, contactListener,
                            position, tornillosRegion, tornillosHitRegion, tornillosDeadRegion, assets, scrollSpeed, enemyJumpSpeed);
                    spawnedEnemy.setName("tornillos");
                } else if(enemy.getName().compareTo("cerebro") == 0){
                    spawnedEnemy = new ZombieActor(world, contactListener,
                            position, cerebroWalkRegion, cerebroHitRegion, cerebroDeadRegion, assets, scrollSpeed, enemyJumpSpeed);
                    spawnedEnemy.setName("cerebro");
                } else if(enemy.getName().compareTo("cacerola") == 0){
                    spawnedEnemy = new ZombieActor(world, contactListener,
                            position, cacerolaRegion, cacerolaHitRegion, cacerolaDeadRegion, assets, scrollSpeed, enemyJumpSpeed);
                    spawnedEnemy.setName("cacerola");
                }

                // The new ZombieActor joins spawnedEnemies, where spawnQueuedEnemies and
                // updateSpawnedEnemies check it on later frames.
                spawnedEnemies.add(spawnedEnemy);
                stage.addActor(spawnedEnemy);

                finished = enemy;
                break;
            }
        }

        if(finished != null){
            enemies.remove(finished);
        }

        for(Enemy enemy: enemies){
            enemy.disabled = false;
        }
    }
}
