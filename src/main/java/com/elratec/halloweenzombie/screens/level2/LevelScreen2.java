package com.elratec.halloweenzombie.screens.level2;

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
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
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

public class LevelScreen2 extends BaseScreen {

    /**
     * Looping music that spawnBoss starts. It is stopped when the boss is removed or the screen is
     * left, and releaseMusic unloads it from the asset manager.
     */
    private Music calabazaMusic;
    /**
     * Counts render calls, not seconds. spawnBoss compares it against timeLimit and updateCorpses
     * against bossTimer, and spawnCoffins sets it back to zero when the coffins first appear.
     */
    private int elapsedTime;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Matrix4 levelMatrix;
    /**
     * Frame time not yet used up by whole physics steps; stepPhysics carries it from one frame to
     * the next.
     */
    private float frameAccumulator = 0f;
    private Box2DDebugRenderer debugRenderer;
    /**
     * Java runs instance field initializers after the BaseScreen constructor returns, so this
     * reads game as that constructor left it.
     */
    private final AssetManager assets = game.getAssets();
    private final String levelName = "29 2-3";
    private ZombieGame zombieGame;
    private ZombieActor deadZombie;
    Skin skin;
    I18NBundle bundle;
    private final String mapPath = "gfx/tmx/level29/level29_1.tmx";
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private World world;
    private Texture spritesheet1;
    private Texture spritesheet2;
    private Texture spritesheet3;
    private Texture ninjaTexture;
    private final float cacerolaSpeed = 1.5f;
    private final float chicoSpeed = 0.70f;
    private final float jumpSpeed = 1.7f;
    private final float zombieSpeed = 6f;
    private TextureRegion[] playerFrames;
    private CollisionListener contactListener;
    public Player player;
    /**
     * Animation strips for each enemy type. Chicos, chicas and tornillos use two entries, while
     * cerebros and cacerolas use five.
     */
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornillosFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    /**
     * Per-type values handed to Enemy. chicoHitFrames also serves the chica enemies, so it has to
     * be filled before they are built.
     */
    private int[] chicoHitFrames = new int[2];
    private int[] tornillosHitFrames = new int[2];
    private int[] cerebroHitFrames = new int[3];
    private int[] cacerolaHitFrames = new int[3];
    private TextureRegion chicoCorpseFirstRegion;
    private TextureRegion chicoCorpseRegion;
    private TextureRegion chicaCorpseFirstRegion;
    private TextureRegion chicoRegion;
    private TextureRegion chicaRegion;
    private TextureRegion tornillosRegion;
    private TextureRegion tornillosCorpseRegion;
    private TextureRegion tornillosCorpseSecondRegion;
    private TextureRegion cerebroRegion;
    private TextureRegion cerebroCorpseRegion;
    private TextureRegion cerebroCorpseSecondRegion;
    private TextureRegion cacerolaRegion;
    private TextureRegion cacerolaCorpseRegion;
    private TextureRegion chicaCorpseRegion;
    private TextureRegion playerDeadRegion;
    private TextureRegion coffinRegion;

    boolean paused = false;

    /**
     * Holds the last coffin created. spawnCoffins uses its being non-null as the sign that the
     * coffins already exist.
     */
    private Coffin coffin;
    private TextureRegion coffinCorpseRegion;
    private TextureRegion coffinCorpseSecondRegion;
    private TextureRegion platformRegion;
    private final String coffinName = "ataud";
    private MovingPlatform platform;
    private Texture platformTexture;
    boolean levelFinished = false;
    /**
     * Counts coffins whose dead flag removeCoffin has seen. Reaching requiredKills ends the level.
     */
    private int coffinsFilled = 0;
    private Sound shotSound;
    private Sound palancaSound;
    private String currentZombieType = "";
    /**
     * Live enemies. spawnZombie and convertToCorpses add to it, and spawnCorpseFromZombie takes
     * out one disabled enemy per call.
     */
    private LinkedList<Enemy> zombies = new LinkedList<>();
    /**
     * Corpse actors waiting to be revived by convertToCorpses or removed by updateCorpses.
     */
    private LinkedList<ZombieActor> deadZombies = new LinkedList<>();
    /**
     * Every enemy start position read from the map, in world units. spawnCoffins later reuses
     * these as the coffin positions.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<>();
    private LinkedList<Coffin> coffins = new LinkedList<>();
    /**
     * The most recent Enemy built by spawnZombie or convertToCorpses.
     */
    private Enemy zombie;
    private Vector2 spawnPosition;
    /**
     * Stays null until spawnBoss creates the boss, and updateCorpses sets it back to null when it
     * removes the boss.
     */
    public Boss drone = null;
    /**
     * Measured in render calls, counted from the moment the coffins appear. At 60 frames a second,
     * 1500 is 25 seconds.
     */
    private final int bossTimer = 1500;
    private boolean bossSpawned = false;
    Music levelMusic;
    private com.elratec.halloweenzombie.actor.Hud turret;
    /**
     * Measured in render calls since the screen was built. At 60 frames a second, 5000 is about 83
     * seconds before the boss can appear.
     */
    private final int timeLimit = 5000;
    public Stage stage;
    private Hud controlPad;
    /**
     * spawnZombie reads these when the next cerebro or cacerola enemy is built, so they must be
     * set before each such call.
     */
    private int cerebroTimer = 0;
    private int cacerolaTimer = 0;
    /**
     * The level goal. ZombieActor.groupIndex is compared against this value.
     */
    private final int requiredKills = 7;
    private boolean gateOpened = false;
    private Vector2 platformPosition;

    /**
     * The call order here matters. The stage has to exist before createWorld, which passes it to
     * the Hud and reads its camera. The world, map and contact listener have to exist before the
     * player, platform and enemies. createPlayer also builds platformRegion, which spawnPlatforms
     * uses, and the player has to exist before any enemy that is given a reference to it.
     */
    public LevelScreen2(ZombieGame g) {
        super(g);
        zombieGame = g;
        // With continuous rendering, render runs every frame, which elapsedTime depends on to
        // count frames.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static, so it keeps its value across screens. Resetting it here starts the
        // count fresh, including when this screen is rebuilt after a lost life.
        ZombieActor.groupIndex = 0;
        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        spawnPlatforms();
        spawnEnemies();
        loadLevelLayers();
    }

    /**
     * Handles Projectile actors only: any whose checkBounds returns true loses its body, and its
     * removal is queued as an action. The queued action runs during a later stage.act, so the
     * actor array is not changed while this loop walks it.
     */
    private void removeDoneEnemies() {
        Array<Actor> actors = stage.getActors();
        for (Actor actor : actors) {
            if (actor instanceof Projectile) {
                if (((Projectile) actor).checkBounds()) {
                    ((Projectile) actor).removeBody();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }
    private TiledMapTileLayer.Cell tielcell = new TiledMapTileLayer.Cell();
    /**
     * Acts once only, on the first frame the lever contact is reported. The gateOpened flag blocks
     * any later pass, so the sound, the spike clearing and the tile swap each happen a single
     * time.
     */
    private void openGate() {

        if (!gateOpened && contactListener.getLever1Pressed()) {
            palancaSound.play();
            clearSpikes();
            gateOpened = true;
            // Four cells of the "tiles" layer, a 2 by 2 block at columns 22 to 23 and rows 4 to 5,
            // get new tiles from the first tile set.
            TiledMapTileLayer tiles = (TiledMapTileLayer) tiledMap.getLayers().get("tiles");

                // A fresh Cell is built for each position because setCell keeps the Cell object
                // itself. Sharing one cell would leave all four positions showing the last tile
                // set on it.
                tielcell = new TiledMapTileLayer.Cell();
                tielcell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(285));
                tiles.setCell(22, 4, tielcell);

                tielcell = new TiledMapTileLayer.Cell();
                tielcell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(286));
                tiles.setCell(23, 4, tielcell);

                tielcell = new TiledMapTileLayer.Cell();
                tielcell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(265));
                tiles.setCell(22, 5, tielcell);

                tielcell = new TiledMapTileLayer.Cell();
                tielcell.setTile(tiledMap.getTileSets().getTileSet(0).getTile(266));
                tiles.setCell(23, 5, tielcell);



        }
    }

    /**
     * Builds the cacerola animation regions, then places one enemy for each map object named
     * zombiecacerola1 or zombiecacerola2 in the "crearzombies" layer.
     */
    private void spawnCacerolas() {
        cacerolaHitFrames[0] = 6;
        cacerolaHitFrames[1] = 14;
        cacerolaHitFrames[2] = 8;

        // The rectangles are pixel coordinates in spritesheet3: x, y, width and height.
        TextureRegion idle = new TextureRegion(spritesheet3, 0, 0, 1024,
                171);
        TextureRegion walk = new TextureRegion(spritesheet3, 0, 171, 1024, 73);
        TextureRegion dead = new TextureRegion(spritesheet3, 0, 244, 1024,
                128);
        TextureRegion attack = new TextureRegion(spritesheet3, 512,
                762, 178, 128);
        TextureRegion hit = new TextureRegion(spritesheet3, 690, 762,
                114, 128);
        cacerolaFrames[0] = idle;
        cacerolaFrames[1] = walk;
        cacerolaFrames[2] = dead;
        cacerolaFrames[3] = attack;
        cacerolaFrames[4] = hit;

        MapObjects objects = tiledMap.getLayers()
                .get("crearzombies").getObjects();
        for (MapObject object : objects) {
            if (object.getName().equals("zombiecacerola1")) {
                // Map pixels are converted to world units after a small pixel offset. For example,
                // if pixelsPerUnit were 100, an object at x 114 would spawn at 1.28 and patrol
                // from 1.28 up to 2.56.
                float x = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                // This must be set before spawnZombie, which passes it to setPanCooldown. The
                // first cacerola gets 150 and the second 250.
                cacerolaTimer = 150;
                spawnZombie(world, player, contactListener,
                        spawnPosition, true, x, x + 1.28f,
                        "derecha", cacerolaFrames, false, "cacerola", cacerolaSpeed, cacerolaHitFrames, false);
                // Every spawn position is also recorded here, so each enemy placed from the map
                // later gets a coffin at the same spot.
                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiecacerola2")) {
                float x = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                cacerolaTimer = 250;
                spawnZombie(world, player, contactListener,
                        spawnPosition, true, x, x + 1.6f,
                        "derecha", cacerolaFrames, false, "cacerola", cacerolaSpeed,cacerolaHitFrames, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * spawnChicos has to run before spawnChicas, because it fills chicoHitFrames, which the chica
     * enemies also use.
     */
    private void spawnEnemies() {
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
        spawnCacerolas();
    }

    /**
     * Builds the five cerebro regions from spritesheet2 and places the zombiecerebro1 and
     * zombiecerebro2 objects. cerebroTimer is set to 150 or 250 just before each spawn, so each
     * enemy gets its own brain cooldown.
     */
    private void spawnCerebros() {
        cerebroHitFrames[0] = 6;
        cerebroHitFrames[1] = 12;
        cerebroHitFrames[2] = 8;

        TextureRegion idle = new TextureRegion(spritesheet2, 0, 256, 1024,
                171);
        TextureRegion walk = new TextureRegion(spritesheet2, 0, 427, 1024, 85);
        TextureRegion dead = new TextureRegion(spritesheet2, 0, 512, 1024,
                128);
        TextureRegion attack = new TextureRegion(spritesheet2, 512,
                640, 150, 128);
        TextureRegion hit = new TextureRegion(spritesheet2, 672, 640,
                114, 128);
        cerebroFrames[0] = idle;
        cerebroFrames[1] = walk;
        cerebroFrames[2] = dead;
        cerebroFrames[3] = attack;
        cerebroFrames[4] = hit;
        MapObjects objects = tiledMap.getLayers()
                .get("crearzombies").getObjects();
        for (MapObject object : objects) {
            if (object.getName().equals("zombiecerebro1")) {
                float x = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                cerebroTimer = 150;
                spawnZombie(world, player, contactListener,
                        spawnPosition, false, 0f, 0.0f,
                        "izquierda", cerebroFrames, false, "cerebro", 1.5f, cerebroHitFrames, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecerebro2")) {
                float x = ((float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float y = (((float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                cerebroTimer = 250;
                spawnZombie(world, player, contactListener,
                        spawnPosition, true, x,
                        7.36f,
                        "derecha", cerebroFrames, false, "cerebro",
                        1.5f, cerebroHitFrames, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Removes the blocking platform once the goal is met. Since updateCorpses calls this on every
     * frame after that, later calls clear cells that are already empty and find no tagged bodies.
     */
    private void clearPlatforms() {
        TiledMapTileLayer tiles = (TiledMapTileLayer) tiledMap.getLayers().get("tiles");
        // setCell takes x and then y, so this empties column 20 from row 20 up to row 25.
        for (int i = 20; i < 26; i++) {
            tiles.setCell(20, i, null);
        }

        // The bodies are first copied into a separate Array, so destroying one does not disturb
        // the loop. This runs outside world.step, where Box2D allows bodies to be destroyed.
        Array<Body> bodies = new Array<Body>();
        world.getBodies(bodies);
        for (Body currentbody : bodies) {
            // Only bodies with exactly two fixtures are checked, and the tag is read from the
            // second fixture's user data.
            if (currentbody.getFixtureList().size == 2) {
                if (currentbody.getFixtureList().get(1).getUserData().equals("borrarplataforma")) {
                    world.destroyBody(currentbody);
                }
            }
        }

    }

    /**
     * Empties row 25 from column 5 up to column 19 in the tile layer, then destroys the bodies
     * tagged "borrarpincho1" in the same way clearPlatforms does.
     */
    private void clearSpikes() {
        TiledMapTileLayer tiles = (TiledMapTileLayer) tiledMap.getLayers().get("tiles");
        for (int i = 5; i < 20; i++) {
            tiles.setCell(i, 25, null);
        }

        Array<Body> bodies = new Array<Body>();
        world.getBodies(bodies);
        for (Body currentbody : bodies) {
            if (currentbody.getFixtureList().size == 2) {
                if (currentbody.getFixtureList().get(1).getUserData().equals("borrarpincho1")) {
                    world.destroyBody(currentbody);
                }
            }
        }
    }

    /**
     * Tornillo enemies get only the idle and walk strips and two hit-frame values. Both map
     * objects spawn with a range from 0 to 0, facing "izquierda".
     */
    private void spawnTornillos() {
        tornillosHitFrames[0] = 6;
        tornillosHitFrames[1] = 12;

        TextureRegion idle = new TextureRegion(spritesheet2, 0, 0, 1024,
                171);
        TextureRegion walk = new TextureRegion(spritesheet2, 0, 171, 1024, 85);
        tornillosFrames[0] = idle;
        tornillosFrames[1] = walk;
        MapObjects objects = tiledMap.getLayers()
                .get("crearzombies").getObjects();
        for (MapObject object : objects) {
            if (object.getName().equals("zombietornillos1")) {
                float x = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener,
                        spawnPosition, false, 0f, 0.0f,
                        "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosHitFrames, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombietornillos2")) {
                float x = ((float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float y = (((float) object.getProperties().get("y") + 1f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener,
                        spawnPosition, false, 0f, 0.0f,
                        "izquierda", tornillosFrames, false, "tornillos", 1.5f, tornillosHitFrames, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Builds one Enemy, names it after its type, and adds it to both the zombies list and the
     * stage. The name matters later: spawnCorpseFromZombie and convertToCorpses choose the corpse
     * and revived forms by comparing it. Cooldowns come from the cerebroTimer and cacerolaTimer
     * fields as they stand at the time of the call.
     */
    private void spawnZombie(World world, Player player, CollisionListener listener, Vector2 position,
            boolean facingRight, float minX, float maxX, String direction, TextureRegion[] frames,
            boolean freeMovement, String type, float speed, int[] hitFrames, boolean stationary) {
        zombie = new Enemy(assets, stage, world, player, listener, position, minX, maxX, direction, frames,
                freeMovement, speed, hitFrames, stationary, type);
        zombie.setName(type);
        if (type.equals("cerebro")) {
            zombie.setBrainCooldown(cerebroTimer);
        }
        if (type.equals("cacerola")) {
            zombie.setPanCooldown(cacerolaTimer);
        }
        zombies.add(zombie);
        stage.addActor(zombie);
    }

    /**
     * initShapes and disposeShapes bracket all the body building, so every create call must come
     * between them.
     */
    private void loadLevelLayers() {
        // rectangular bodies
        MapPhysics.initShapes();



        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        // The last argument is true only for the lever1 and stops tags. Every other tag passes
        // false.
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.lever1Tag, ZombieGame.lever1Tag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.lever2Tag, ZombieGame.lever2Tag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        // polyline bodies
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);

        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);

        MapPhysics.disposeShapes();


    }

    /**
     * Any ProjectileActor reporting isHit is destroyed and queued for removal from the stage. The
     * queued removal keeps the actor array unchanged while it is being iterated.
     */
    private void removeExpiredEffects() {
        Array<Actor> actors = stage.getActors();
        for (Actor actor : actors) {
            if (actor instanceof ProjectileActor) {
                if (((ProjectileActor) actor).isHit()) {
                    ((ProjectileActor) actor).destroy();
                    actor.addAction(Actions.removeActor());
                }

            }
        }
    }

    /**
     * Only the object named plataforma1 in the "crearplataformas" layer becomes a platform. This
     * needs platformRegion from createPlayer and the contact listener from createWorld.
     */
    private void spawnPlatforms() {
        MapObjects objects = tiledMap.getLayers()
                .get("crearplataformas").getObjects();
        for (MapObject object : objects) {
            if (object.getName().equals("plataforma1")) {
                float x = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                platformPosition = new Vector2(x, y);
                // The two heights passed are y + 2.6 (4 × 0.65) and y itself. The platform is 1.28
                // (4 × 0.32) by 0.32 world units.
                platform = new MovingPlatform(world, platformPosition, y + 4f * 0.65f, y, 4f * 0.32f, 0.32f, "arriba", platformRegion, contactListener, 0.5f, false);
                stage.addActor(platform);
            }
        }
    }

    /**
     * On the first call, places one coffin on every recorded spawn point and zeroes elapsedTime,
     * so bossTimer counts from that moment. If spawnPoints is empty, coffin stays null and
     * elapsedTime is zeroed again on every call.
     */
    private void spawnCoffins() {

        if (coffin == null) {
            elapsedTime = 0;
            for (Vector2 spawnPoint : spawnPoints) {
                coffin = new Coffin(coffinName, world, spawnPoint, coffinCorpseRegion, coffinCorpseSecondRegion, assets);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);

            }
        }
        // This runs on every call, whether or not coffins were just created, so hit coffins are
        // processed each frame.
        removeCoffin();


    }

    /**
     * AssetManager.get throws if an asset is not loaded, so these textures and the bundle must
     * already be loaded before this screen is built. Linear filtering smooths the sprites when the
     * stretched viewport scales them.
     */
    private void loadTextures() {
        spritesheet1 = assets.get("gfx/zombisprite/spritesheet.png",
                com.badlogic.gdx.graphics.Texture.class);
        spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png",
                com.badlogic.gdx.graphics.Texture.class);
        spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png",
                com.badlogic.gdx.graphics.Texture.class);
        ninjaTexture = assets.get("gfx/ninja/spritesheet.png",
                com.badlogic.gdx.graphics.Texture.class);
        platformTexture = assets.get("gfx/plataformas/spritesheet.png", com.badlogic.gdx.graphics.Texture.class);
        spritesheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaTexture.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);
        platformTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);
        // Several regions start at the same corner but differ in width. chicaCorpseFirstRegion,
        // for example, is the left 128 pixels of the 256-wide chicaRegion.
        chicaCorpseFirstRegion = new TextureRegion(spritesheet1, 0, 533, 128, 128);
        chicaRegion = new TextureRegion(spritesheet1, 0, 533, 256, 128);
        chicoCorpseFirstRegion = new TextureRegion(spritesheet1, 0, 405, 128, 128);
        chicoRegion = new TextureRegion(spritesheet1, 0, 405, 256, 128);
        tornillosRegion = new TextureRegion(spritesheet2, 0, 640, 128, 128);
        tornillosCorpseSecondRegion = new TextureRegion(spritesheet2, 0, 640, 256, 128);
        tornillosCorpseRegion = new TextureRegion(spritesheet2, 256, 640, 128, 128);
        cerebroRegion = new TextureRegion(spritesheet2, 256, 640, 256, 128);
        cacerolaCorpseRegion = new TextureRegion(spritesheet3, 0, 762, 128, 128);
        cacerolaRegion = new TextureRegion(spritesheet3, 0, 762, 256, 128);
        chicoCorpseRegion = new TextureRegion(spritesheet1, 0, 661, 128, 128);
        chicaCorpseRegion = new TextureRegion(spritesheet1, 128, 661, 128, 128);
        cerebroCorpseRegion = new TextureRegion(spritesheet2, 0, 768, 128, 128);
        cerebroCorpseSecondRegion = new TextureRegion(spritesheet2, 128, 768, 128, 128);
        coffinRegion = new TextureRegion(spritesheet3, 0, 890, 128, 128);
    }

    /**
     * Each asset is loaded only if it is missing, and finishLoading blocks until it is ready.
     * pang.ogg is loaded here, but only the shot and palanca sounds and the two music tracks are
     * kept in fields.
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
        if (!assets.isLoaded("sounds/sfx/palanca.ogg")) {
            assets.load("sounds/sfx/palanca.ogg", Sound.class);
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
        palancaSound = assets.get("sounds/sfx/palanca.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    /**
     * stage has to exist before this runs, since the Hud is built on it and levelMatrix copies its
     * camera.
     */
    private void createWorld() {

        controlPad = new Hud(stage, assets, levelName, Hud.loadScore(), ninjaTexture);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        // This copies the camera's combined matrix as it is at creation time and scales it so one
        // world unit covers pixelsPerUnit pixels.
        levelMatrix = new Matrix4(stage.getCamera().combined);
        levelMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);
        debugRenderer = new Box2DDebugRenderer();
        // SHAPE_STATIC is a static Color on Box2DDebugRenderer, so this makes static bodies draw
        // opaque red for every debug renderer.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        // Gravity pulls at 10 units per second squared along negative y, and the true flag lets
        // resting bodies sleep.
        world = new World(new Vector2(0f, -10f), true);
        contactListener = new CollisionListener();
        // The same listener goes to the player, enemies and platform. Its flags drive
        // checkLevelEnd, openGate and handleInput.
        world.setContactListener(contactListener);

    }

    // Fixed 60 Hz physics step with a capped frame time.
    private void stepPhysics() {
        float frameTime = Gdx.graphics.getDeltaTime();
        // The cap limits catch-up after a stall. A 1-second frame adds only 0.25, which means at
        // most 15 steps instead of 60.
        frameAccumulator += Math.min(frameTime, 0.25f);

        // Whole 1/60 s steps run until less than one step's worth remains; the rest carries to
        // later frames. For example, a 0.05 s frame adds 0.05, two steps take away about 0.0333,
        // and about 0.0167 is left over.
        while (frameAccumulator >= 0.016666668f) {
            frameAccumulator -= 0.016666668f;
            // In each step, Box2D runs 6 velocity iterations and 2 position iterations.
            world.step(0.016666668f, 6, 2);
        }
    }

    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage works in an 800 by 928 virtual space that is stretched to fill the window, so
        // the aspect ratio is not kept.
        stage = new BackKeyStageA(this, new StretchViewport(800f, 928f));
    }

    /**
     * Places the zombiechica1 and zombiechica2 objects. The chica hit timing is the shared
     * chicoHitFrames array, which spawnChicos has already filled.
     */
    private void spawnChicas() {
        TextureRegion idle = new TextureRegion(spritesheet1, 0, 206, 1024,
                71);
        TextureRegion walk = new TextureRegion(spritesheet1, 0, 277, 1024,
                128);
        chicaFrames[0] = idle;
        chicaFrames[1] = walk;
        MapObjects objects = tiledMap.getLayers()
                .get("crearzombies").getObjects();
        for (MapObject object : objects) {
            if (object.getName().equals("zombiechica1")) {
                float x = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener,
                        spawnPosition, false,
                        x, x + 1.28f
                        , "izquierda", chicaFrames, false, "chica", 1.5f, chicoHitFrames, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechica2")) {
                float x = ((float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float y = (((float) object.getProperties().get("y") + 1f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener,
                        spawnPosition, true, x, 7.36f,
                        "derecha", chicaFrames, false, "chica", 1.5f, chicoHitFrames, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Sets the hit frames shared with the chicas, then places up to four chico enemies. Their y
     * offsets differ: 5 pixels for the first and 16 for the rest.
     */
    private void spawnChicos() {
        chicoHitFrames[0] = 15;
        chicoHitFrames[1] = 10;

        TextureRegion idle = new TextureRegion(spritesheet1, 0, 0, 1024, 82);
        TextureRegion walk = new TextureRegion(spritesheet1, 0, 82, 1024, 124);

        chicoFrames[0] = idle;
        chicoFrames[1] = walk;
        MapObjects objects = tiledMap.getLayers().get("crearzombies").getObjects();
        for (MapObject object : objects) {
            if (object.getName().equals("zombiechico1")) {
                float x = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float y = (((float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener,
                        spawnPosition, true, x, (x + 1.28f),
                        "derecha", chicoFrames, false, "chico", 1.5f, chicoHitFrames, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico2")) {
                float x = ((float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float y = (((float) object.getProperties().get("y") + 16f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener,
                        spawnPosition, false, x - 1.28f, x,
                        "izquierda", chicoFrames, false, "chico", 1.5f, chicoHitFrames, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico3")) {
                float x = ((float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float y = (((float) object.getProperties().get("y") + 16f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener,
                        spawnPosition, false, 0f, 0f,
                        "izquierda", chicoFrames, false, "chico", 1.5f, chicoHitFrames, false);
                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiechico4")) {
                float x = ((float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float y = (((float) object.getProperties().get("y") + 16f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener,
                        spawnPosition, false, x, x + 1.28f,
                        "izquierda", chicoFrames, false, "chico", 1.5f, chicoHitFrames, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Besides the player, this builds playerDeadRegion, the two coffin regions and platformRegion.
     * spawnBoss, spawnCoffins and spawnPlatforms use these later, so this must run before them.
     */
    private void createPlayer() {
        player = null;

        TextureRegion idle = new TextureRegion(ninjaTexture, 0, 0, 768, 64);
        TextureRegion walk = new TextureRegion(ninjaTexture, 0, 64, 512, 64);
        TextureRegion attack = new TextureRegion(ninjaTexture, 0, 128, 512,
                64);
        TextureRegion jump = new TextureRegion(ninjaTexture, 0, 192, 256, 64);
        TextureRegion hit = new TextureRegion(ninjaTexture, 0, 576, 512, 64);
        TextureRegion bullet = new TextureRegion(ninjaTexture, 0, 256, 64, 64);
        playerDeadRegion = new TextureRegion(ninjaTexture, 64, 256, 192, 64);
        coffinCorpseRegion = new TextureRegion(ninjaTexture, 0, 448, 64, 64);
        coffinCorpseSecondRegion = new TextureRegion(ninjaTexture, 0, 512, 64, 64);
        platformRegion = new TextureRegion(platformTexture, 0, 256, 128, 32);
        // There are seven slots, but index 5 is never filled and stays null.
        playerFrames = new TextureRegion[7];
        playerFrames[0] = jump;
        playerFrames[1] = idle;
        playerFrames[2] = walk;
        playerFrames[3] = attack;
        playerFrames[4] = bullet;
        playerFrames[6] = hit;
        // The start position is in world units, near the left edge and just above the lowest
        // floor.
        Vector2 position = new Vector2(0.7f, 1.7f);
        player = new Player(world, contactListener, stage, playerFrames,
                position, true, controlPad, false, assets);
        stage.addActor(player);
    }

    // Drops fallen bodies back in from the top and wraps the player horizontally.
    private void keepPlayerInBounds() {
        final Vector2 ZERO = Vector2.Zero;
        // A player below y 1.4 is moved up to y 8.5 with x unchanged, and given a downward speed
        // of 0.6 while keeping its horizontal speed.
        if (player.getBodyY() < 1.4f) {
            Vector2 startPosition = player.getBody().getPosition();
            startPosition.y = 8.5f;
            player.getBody().setTransform(startPosition.x, startPosition.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // Horizontal wrap: an x of −0.1 becomes 8 and an x of 8.1 becomes 0. The y position and
        // the velocity stay the same.
        if (player.getBodyX() < 0f) {
            Vector2 startPosition = player.getBody().getPosition();
            startPosition.x = 8f;
            player.getBody().setTransform(startPosition.x, startPosition.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > 8f) {
            Vector2 startPosition = player.getBody().getPosition();
            startPosition.x = 0f;
            player.getBody().setTransform(startPosition.x, startPosition.y, 0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        // Only the first fallen enemy found is moved, because of the break. Any other fallen enemy
        // waits for a later frame. Each moved enemy enters at y 8.5 falling at 1.5.
        for (Enemy zombie : zombies) {
            Vector2 zombiePosition = zombie.getBody().getPosition();
            if (zombiePosition.y < 1.4f) {
                zombiePosition.y = 8.5f;
                zombie.getBody().setTransform(zombiePosition.x, zombiePosition.y, 0f);
                zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    /**
     * Every coffin flagged hit gets launch called and caught set on each call, until it reports
     * dead. At most one dead coffin is destroyed, counted and taken out of the list per call.
     */
    public void removeCoffin() {
        Coffin removeWithCorpse = null;
        for (Coffin coffinInList : coffins) {
            if (coffinInList.hit) {
                coffinInList.launch();
                coffinInList.caught = true;
                if (coffinInList.dead) {
                    coffinInList.destroy();
                    coffinInList.addAction(Actions.removeActor());
                    removeWithCorpse = coffinInList;
                    coffinsFilled += 1;
                    break;
                }
            }

        }
        if (removeWithCorpse != null) {
            // Taking the coffin out after the loop keeps the LinkedList from throwing
            // ConcurrentModificationException during iteration.
            coffins.remove(removeWithCorpse);
        }
    }

    public void convertToCorpses() {
        LinkedList<ZombieActor> removeZombie = new LinkedList<>();
        for (ZombieActor deadZombie : deadZombies) {
            // updateCorpses runs just before this in render and sets finished on corpses pending
            // removal. Such a corpse is therefore skipped here in that frame, and the else branch
            // then clears its finished flag.
            if (deadZombie.revived && !deadZombie.finished) {
                Vector2 deadPosition = deadZombie.getBody().getPosition();
                // The corpse's body is removed before the revived Enemy is built, so the new body
                // takes over the same position.
                deadZombie.removeBody();
                deadZombie.remove();
                if (deadZombie.getName().compareTo("chica") == 0) {
                    currentZombieType = "chica";
                    // A revived chica is built with speed 0 and stationary true. The other types
                    // get speed 1.0 and stationary false.
                    zombie = new Enemy(assets, stage, world, player,
                            contactListener, deadPosition, 0f, 0f,
                            "movimientolibre", chicaFrames, true, 0f, chicoHitFrames, true, currentZombieType);
                    zombie.setName("chica");

                } else if (deadZombie.getName().compareTo("chico") == 0) {
                    currentZombieType = "chico";
                    zombie = new Enemy(assets, stage, world,
                            player, contactListener, deadPosition,
                            0.0f, 0.0f, "movimientolibre",
                            chicoFrames, true, 1.0f, chicoHitFrames, false, currentZombieType);
                    zombie.setName("chico");
                } else if (deadZombie.getName().compareTo("tornillos") == 0) {
                    currentZombieType = "tornillos";
                    zombie = new Enemy(assets, stage, world,
                            player, contactListener, deadPosition,
                            0.0f, 0.0f, "movimientolibre",
                            tornillosFrames, true, 1.0f, tornillosHitFrames, false, currentZombieType);
                    zombie.setName("tornillos");
                } else if (deadZombie.getName().compareTo("cerebro") == 0) {
                    currentZombieType = "cerebro";
                    zombie = new Enemy(assets, stage, world,
                            player, contactListener, deadPosition,
                            0.0f, 0.0f, "movimientolibre",
                            cerebroFrames, true, 1.0f, cerebroHitFrames, false, currentZombieType);
                    zombie.setName("cerebro");
                    // The cooldown is picked at random from 150, 200 and 250. Any index outside 1
                    // to 3 keeps the default of 150.
                    int index = zombie.randomInt(1, 3);
                    int secs = 150;
                    switch (index) {
                        case 1:
                            secs = 150;
                            break;
                        case 2:
                            secs = 200;
                            break;
                        case 3:
                            secs = 250;
                            break;
                    }
                    zombie.setBrainCooldown(secs);
                } else if (deadZombie.getName().compareTo("cacerola") == 0) {
                    currentZombieType = "cacerola";
                    zombie = new Enemy(assets, stage, world,
                            player, contactListener, deadPosition,
                            0.0f, 0.0f, "movimientolibre",
                            cacerolaFrames, true, 1.0f, cacerolaHitFrames, false, currentZombieType);
                    zombie.setName("cacerola");
                    int index = zombie.randomInt(1, 3);
                    int secs = 150;
                    switch (index) {
                        case 1:
                            secs = 150;
                            break;
                        case 2:
                            secs = 200;
                            break;
                        case 3:
                            secs = 250;
                            break;
                    }
                    zombie.setPanCooldown(secs);
                }
                zombies.add(zombie);
                stage.addActor(zombie);
                removeZombie.add(deadZombie);
            } else {
                // Corpses that are not converted have finished cleared. updateCorpses sets it
                // again in the next frame if the corpse is still pending removal.
                deadZombie.finished = false;
            }
        }
        // Removal waits until after the loop. Every corpse revived in this pass is taken out of
        // the list.
        if (!removeZombie.isEmpty()) {
            deadZombies.removeAll(removeZombie);
        }
    }

    /**
     * Once the listener reports the player hurt, this keeps the player paused and dying on each
     * frame until player.dead is set. Then exactly one life is lost and a screen switch follows.
     */
    private void checkLevelEnd() {
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // The static lives count on Player is restored before leaving, since it
                    // outlives this screen.
                    Player.lives = ZombieGame.initialLives;
                    releaseMusic();
                    // dispose releases this screen's map, bodies and stage before the next screen
                    // is built and set. render then sees the disposed flag and returns early.
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    releaseMusic();
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    // A fresh instance restarts the stage. Its constructor also resets
                    // ZombieActor.groupIndex, so the kill count starts over as well.
                    game.setScreen(new LevelScreen2(game));
                }
            }
        }
    }

    /**
     * Unloads only the calabaza track, so the next loadSounds call loads it again. level.ogg stays
     * in the asset manager and is only stopped.
     */
    final void releaseMusic() {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (calabazaMusic.isPlaying()) {
            calabazaMusic.stop();
        }
    }

    /**
     * Spawns the boss at most once per screen: only after timeLimit frames and only while the goal
     * is unmet. It also starts the calabaza music.
     */
    private void spawnBoss() {
        if (!bossSpawned && elapsedTime > timeLimit && ZombieActor.groupIndex != requiredKills) {
            // contains with true compares by identity, so the check asks whether this exact drone
            // object is on the stage.
            if (!stage.getActors().contains(drone, true)) {
                // The boss starts at a tenth of the world width across and at a height of 7.8 (4 ×
                // 1.95).
                Vector2 dronePosition = new Vector2(ZombieGame.widthUnit / 10f, 4f * 1.95f);
                drone = new Boss(world, contactListener, dronePosition, playerDeadRegion, assets, player);
                stage.addActor(drone);
                bossSpawned = true;
                calabazaMusic.play();
            }
        }
    }

    /**
     * Movement and shooting are ignored while the listener reports the player hurt. Holding right
     * and left together calls both move methods in the same frame.
     */
    public void handleInput() {
        if (contactListener.getPlayerHurt() == false) {
            if (controlPad.isRightHeld()) {
                player.moveRight();
            }
            if (controlPad.isLeftHeld()) {
                player.moveLeft();
            }
            if (controlPad.isJumpPressed()) {
                player.jump();
            }
            // A press made while player.shooting is true is not cleared, so it acts once shooting
            // turns false.
            if (controlPad.isJumpAltPressed() && !player.shooting) {
                controlPad.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    @Override
    public void dispose() {
        // Bodies are destroyed before world.dispose further down, because disposing the world
        // frees every body it owns.
        super.dispose();
        controlPad.dispose();
        mapLoader = null;
        if (tiledMap != null) {
            tiledMap.dispose();
        }
        if (mapRenderer != null) {
            mapRenderer.dispose();
        }
        if (skin != null) {
            skin.dispose();
        }
        if (player != null) {
            player.destroyBody();
        }
        if (drone != null) {
            drone.removeBody();
        }
        if (platform != null) {
            platform.removeBody();
        }
        for (Enemy zombie : zombies) {
            zombie.destroyBody();
        }
        for (Coffin coffinInList : coffins) {
            coffinInList.destroy();
        }

        if (turret != null) {
            turret.destroy();
        }
        // Removal is queued as actions; stage.dispose below then clears the stage.
        Array<Actor> actors = stage.getActors();
        for (Actor actor : actors) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        world.dispose();
        if (debugRenderer != null) {
            debugRenderer.dispose();
        }

        // Only on Android is the Hud score submitted to the game services. Every other platform
        // skips it.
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
     * The per-frame order matters. Input is read before physics so it acts in this frame's steps,
     * the map is drawn before the stage so actors appear on top, and the level-end check runs
     * before anything that needs a live world.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        // This is a frame count. elapsedTime is never scaled by delta.
        elapsedTime++;
        handleInput();
        stepPhysics();

        stage.act();
        // The map renderer follows the stage camera, so the tiles scroll and scale with the
        // actors.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();

        stage.draw();
        checkLevelEnd();
        if (disposed) return;
        keepPlayerInBounds();
        // Spawning, corpse handling, the boss and the gate pause while the player is dying. Cleanup
        // of projectiles and effects still runs.
        if (!player.isDying()) {
            spawnCorpseFromZombie();
            updateCorpses();
            // updateCorpses can dispose this screen when the level ends, so render has to stop
            // before the corpse and gate code reaches the released world.
            if (disposed) return;
            convertToCorpses();
            spawnBoss();
            openGate();

        }
        removeDoneEnemies();
        removeExpiredEffects();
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
        // The stage gets the input, and the back key is caught rather than passed on to the
        // system.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();

    }

    /**
     * Each corpse pending removal is destroyed and marked finished. The first one also hit by pang
     * loses its body and is queued for removal, and at most one is taken out of the list per call.
     * The rest runs on every frame once the goal is met.
     */
    public void updateCorpses() {
        ZombieActor removeZombie = null;
        for (ZombieActor deadZombie : deadZombies) {
            if (deadZombie.pendingRemoval) {
                deadZombie.destroy();
                deadZombie.finished = true;
                if (deadZombie.hitByPang) {
                    deadZombie.removeBody();
                    deadZombie.addAction(Actions.removeActor());
                    removeZombie = deadZombie;
                    break;
                }
            }
        }
        if (removeZombie != null) {
            deadZombies.remove(removeZombie);
        }
        // The goal is met when ZombieActor.groupIndex equals requiredKills, which is 7 here.
        if (ZombieActor.groupIndex == requiredKills) {
            if (drone != null) {
                drone.removeBody();
                drone.addAction(Actions.removeActor());
                drone = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }
            // After the goal, clearPlatforms and spawnCoffins run on every frame. The clearing
            // work is done on the first call only, and the coffin placement is guarded by the
            // coffin field.
            clearPlatforms();
            spawnCoffins();
            // The level moves on to Level29Screen (level29_2) once bossTimer frames have passed since the
            // coffins appeared, or once coffinsFilled reaches requiredKills. dispose runs before
            // setScreen so this screen's map and bodies are released first.
            if ((elapsedTime > bossTimer || coffinsFilled == requiredKills) && !levelFinished) {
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
                game.setScreen(new com.elratec.halloweenzombie.level2.Level29Screen(game));
            }
        }
    }

    /**
     * At most one disabled enemy per call is swapped for a corpse actor of matching type, placed
     * where the enemy's body was. The corpse takes the enemy's name, which convertToCorpses later
     * uses to rebuild the right kind of enemy.
     */
    public void spawnCorpseFromZombie() {
        Enemy removeZombie = null;
        for (Enemy zombie : zombies) {
            if (zombie.disabled) {
                // The position is read before destroyBody, while the enemy's body still exists.
                Vector2 deadPosition = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());
                if (zombie.getName().compareTo("chica") == 0) {
                    deadZombie = new ZombieActor(world, contactListener, deadPosition, chicaCorpseFirstRegion, chicaRegion, chicaCorpseRegion, assets, 6f, 1.5f);
                    deadZombie.setName("chica");
                } else if (zombie.getName().compareTo("chico") == 0) {
                    deadZombie = new ZombieActor(world, contactListener, deadPosition, chicoCorpseFirstRegion, chicoRegion, chicoCorpseRegion, assets, 6f, 1.5f);
                    deadZombie.setName("chico");
                } else if (zombie.getName().compareTo("tornillos") == 0) {
                    deadZombie = new ZombieActor(world, contactListener, deadPosition, tornillosRegion, tornillosCorpseSecondRegion, cerebroCorpseRegion, assets, 6f, 1.5f);
                    deadZombie.setName("tornillos");
                } else if (zombie.getName().compareTo("cerebro") == 0) {
                    deadZombie = new ZombieActor(world, contactListener, deadPosition, tornillosCorpseRegion, cerebroRegion, cerebroCorpseSecondRegion, assets, 6f, 1.5f);
                    deadZombie.setName("cerebro");
                } else if (zombie.getName().compareTo("cacerola") == 0) {
                    deadZombie = new ZombieActor(world, contactListener, deadPosition, cacerolaCorpseRegion, cacerolaRegion, coffinRegion, assets, 6f, 1.5f);
                    deadZombie.setName("cacerola");
                }
                deadZombies.add(deadZombie);
                stage.addActor(deadZombie);
                removeZombie = zombie;
                break;
            }
        }
        if (removeZombie != null) {
            zombies.remove(removeZombie);
            // After a swap, the disabled flag is cleared on every remaining enemy. Another enemy
            // flagged in the same frame is therefore not turned into a corpse unless it is flagged
            // again.
            Iterator<Enemy> iterator = zombies.iterator();
            while (iterator.hasNext()) {
                Enemy lastZombie = iterator.next();
                lastZombie.disabled = false;
            }

        }
    }

}
