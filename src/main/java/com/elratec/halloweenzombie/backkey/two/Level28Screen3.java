/*
 * Runs one level of a Box2D platformer. It builds a Tiled map with physics bodies, a player and
 * five kinds of patrolling zombies, adds a boss on a timer, and drives everything frame by frame
 * from render. Each frame reads HUD input, advances physics at a fixed step and draws the map and
 * stage. It then runs a pipeline: a disabled Enemy becomes a fallen ZombieActor, a revived
 * ZombieActor becomes a free-moving Enemy, and a ZombieActor hit by a pang is removed. When the
 * shared static ZombieActor.groupIndex reaches maxCoffinHits, the boss is removed and coffins
 * appear at the recorded spawn points; seven destroyed coffins or a frame limit moves on to
 * Level28Screen2, and losing a life restarts this screen or shows the game-over screen.
 */
package com.elratec.halloweenzombie.backkey.two;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ProjectileActor;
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

import java.util.Iterator;
import java.util.LinkedList;

public class Level28Screen3 extends BaseScreen {

    //Boss
    public Boss boss = null;
    /**
     * Set once the boss is created, so spawnBoss never creates a second one, even after the boss
     * is later removed and set to null.
     */
    private boolean bossSpawned = false;
    private TextureRegion bossFrame;
    /**
     * Counted in render frames, since levelTimer goes up by one per render call; the boss can
     * appear only after 3450 frames.
     */
    private final int bossSpawnTime = 3450;
    /**
     * Used twice: as the value of the shared ZombieActor.groupIndex that switches the level into
     * its coffin phase, and as the number of destroyed coffins that ends the level.
     */
    private final int maxCoffinHits = 7;
    /**
     * Passed together with spawnSpeed to every ZombieActor built in replaceDeadZombies.
     */
    private final float transformDelay = 6.0f;
    private final float spawnSpeed = 1.5f;
    public Stage stage;
    public Player player;
    private final AssetManager assets;
    //Textures
    private TextureRegion chicaWideFrame;
    private TextureRegion chicaFrame;
    private TextureRegion chicoWideFrame;
    private TextureRegion chicoFrame;
    private TextureRegion tornilloFrame;
    private TextureRegion tornilloWideFrame;
    private TextureRegion cerebroRegion;
    private TextureRegion cerebroWideFrame;
    private TextureRegion cacerolaWideFrame;
    private TextureRegion chicoFrameB;
    private TextureRegion chicaFrameB;
    private TextureRegion tornilloFrameB;
    private TextureRegion cerebroFrameB;
    private TextureRegion cacerolaFrameB;
    private TextureRegion coffinFrame;
    private TextureRegion coffinFrameB;
    //Zombie list
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * Fallen ZombieActor bodies waiting to revive or be removed; only replaceDeadZombies adds to
     * this list.
     */
    private LinkedList<ZombieActor> enemies = new LinkedList<ZombieActor>();
    /**
     * Filled by the spawn methods while the level loads; spawnCoffins later places one coffin at
     * each entry.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    /**
     * Frame time not yet used up by fixed physics steps; stepPhysics carries it across frames.
     */
    private float physicsAccumulator = 0;
    //Zombie frames
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornilloFrames = new TextureRegion[2];

    private TextureRegion cacerolaFrame;

    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    //Zombie frames counter
    private int[] chicoCounts = new int[2];
    private int[] tornilloCounts = new int[2];
    private int[] cerebroCounts = new int[3];
    private int[] cacerolaCounts = new int[3];
    //Player frames
    private TextureRegion[] playerFrames;
    Music levelMusic;
    private Music halloweenMusic;
    private Sound shotSound;
    private Sound leverSound;
    //Texture atlases and regions
    private Texture spriteSheet;
    private Texture spriteSheet2;
    private Texture spriteSheet3;
    private Texture ninjaSheet;
    //I18N bundle
    I18NBundle bundle;
    Skin uiSkin;
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    private final String levelId = "28 1-3";
    private final String mapPath = "gfx/tmx/level28/level28_1.tmx";
    private final int levelNumber = 28;
    private final String nextLevelId = "level28_2";
    private final String historyId = "historialevel29";
    private final String coffinName = "ataud";
    private final int levelTimeLimit = 1500;
    /**
     * Frames since the screen began; it is reset to zero when the coffins first appear, so from
     * then on it measures the coffin phase against levelTimeLimit.
     */
    private int levelTimer;
    /**
     * Coffins destroyed so far; the level ends when this reaches maxCoffinHits.
     */
    private int defeatedCount;
    /**
     * Holds the last coffin created; while it is null, spawnCoffins still has to create the
     * coffins, so it also serves as the created-yet flag.
     */
    private Coffin coffin = null;
    private MovingPlatform movingPlatform = null;
    private Hud hud;
    private com.elratec.halloweenzombie.actor.Hud overlay;
    private String currentZombieType = "";
    /**
     * Scratch reference reused by spawnZombie and convertFallenZombies for the Enemy being built.
     */
    private Enemy currentZombie;
    /**
     * Read by spawnZombie for cerebro zombies, so it must be set before each such call;
     * cacerolaValue below works the same way for cacerola zombies.
     */
    private int brainsValue;
    private int cacerolaValue;
    private Vector2 spawnPosition;
    /**
     * Makes the lever sequence in triggerTrapSequence run only once per screen.
     */
    private boolean trapTriggered;
    private TiledMapTileLayer.Cell tileCell = new TiledMapTileLayer.Cell();
    private World world;
    /**
     * Last ZombieActor made by replaceDeadZombies.
     */
    private ZombieActor transformedEnemy;
    private Box2DDebugRenderer debugRenderer;
    //Collision listener
    private CollisionListener contactListener;
    //Maps
    private TmxMapLoader mapLoader;
    private TiledMap map;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Matrix4 mapMatrix;

    boolean levelEnded = false;

    ZombieGame game;

    /**
     * The order of these calls matters. Textures come before createPlayer because it cuts regions
     * from ninjaSheet. createUi builds the stage that createMapAndWorld hands to the Hud. The
     * world, contact listener and Hud must exist before the player, and the player must exist
     * before loadLevelObjects, since every Enemy is given it.
     */
    public Level28Screen3(ZombieGame game) {
        super(game);
        //Assets
        this.assets = game.getAssets();
        this.game = game;

        //Set rendering to continuous
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        // Clears the static counter shared by all ZombieActors, so a restart of this screen begins
        // counting from zero; this screen compares it against maxCoffinHits.
        ZombieActor.groupIndex = 0;

        loadAudio();
        loadTextures();
        createUi();
        createMapAndWorld();
        createPlayer();
        loadLevelObjects();
        loadMapSounds();
    }

    /**
     * Removes projectiles whose checkBounds returns true. The physics body is freed at once, but
     * the actor leaves the stage through an action on a later act, so the actor list is not
     * changed while it is being iterated.
     */
    private void removeDoneActors() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile) {
                Projectile projectile = (Projectile) actor;
                if (projectile.checkBounds()) {
                    projectile.removeBody();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Creates the boss only once, after 3450 frames, and only if the coffin phase has not begun;
     * the identity check against the stage guards against adding the same actor twice. Example: at
     * frame 3451 with groupIndex 3, the boss appears at x = widthUnit / 10, y = 7.8 and the boss
     * music starts.
     */
    private void spawnBoss() {
        if (!bossSpawned && levelTimer > bossSpawnTime && ZombieActor.groupIndex != maxCoffinHits) {
            if (!stage.getActors().contains(boss, true)) {
                Vector2 spawnPoint = new Vector2((ZombieGame.widthUnit / 10.0f), 7.8f);
                this.boss = new Boss(world, contactListener, spawnPoint, bossFrame, assets, this.player);
                stage.addActor(boss);
                bossSpawned = true;
                halloweenMusic.play();
            }
        }
    }

    /**
     * Unloads the boss music asset and stops whichever tracks are still playing. It is called
     * before the game-over and retry screen changes; the move to the next level stops the music
     * itself instead.
     */
    final void disposeAudio() {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (halloweenMusic.isPlaying()) {
            halloweenMusic.stop();
        }
    }

    /**
     * Cuts five cerebro frame regions from spriteSheet2 with frame counts 6, 12 and 8. It then
     * spawns a zombie at each object named zombiecerebro1 or zombiecerebro2 in the crearzombies
     * layer.
     */
    private void spawnCerebros() {
        cerebroCounts[0] = 6;
        cerebroCounts[1] = 12;
        cerebroCounts[2] = 8;
        TextureRegion t1 = new TextureRegion(spriteSheet2, 0, 256, 1024, 171);
        TextureRegion t2 = new TextureRegion(spriteSheet2, 0, 427, 1024, 85);
        TextureRegion t3 = new TextureRegion(spriteSheet2, 0, 512, 1024, 128);
        TextureRegion t4 = new TextureRegion(spriteSheet2, 512, 640, 150, 128);
        TextureRegion t5 = new TextureRegion(spriteSheet2, 672, 640, 114, 128);
        cerebroFrames[0] = t1;
        cerebroFrames[1] = t2;
        cerebroFrames[2] = t3;
        cerebroFrames[3] = t4;
        cerebroFrames[4] = t5;

        //Create zombie spawn points at specified locations. Those points will be used to spawn coffins
        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {

            if (object.getName().equals("zombiecerebro1")) {

                // Tiled object pixels plus a small offset, divided by pixelsPerUnit to get world
                // units.
                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);

                // Set before spawnZombie, which applies it as the new zombie's brain cooldown.
                brainsValue = 150;

                // Patrols from 3.5 units left of its spawn x up to the spawn x, starting to the
                // left. Example: a spawn x of 5.0 gives bounds 1.5 to 5.0.
                spawnZombie(world, this.player, contactListener, spawnPosition, false, posX - 3.5f, posX, "izquierda", cerebroFrames, false, "cerebro", 1.5f, cerebroCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecerebro2")) {

                float posX = ((float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                brainsValue = 250;

                // Bounds run from the spawn x to a fixed 7.36, starting to the right.
                spawnZombie(world, this.player, contactListener, spawnPosition, true, posX, 7.36f, "derecha", cerebroFrames, false, "cerebro", 1.5f, cerebroCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * On the first call, creates one coffin per recorded spawn point and restarts levelTimer so
     * the coffin phase is timed from zero. Every call then updates coffin state. It is called each
     * frame from updateEnemies once the coffin phase is active.
     */
    private void spawnCoffins() {
        //Spawn coffins at the zombie spawn points
        if (this.coffin == null) {
            levelTimer = 0;
            for (Vector2 coffinPos : spawnPoints) {
                this.coffin = new Coffin(coffinName, world, coffinPos, coffinFrame, coffinFrameB, assets);
                this.coffin.setName(coffinName);
                coffins.add(this.coffin);
                stage.addActor(this.coffin);
            }
        }
        updateCoffins();
    }

    /**
     * Chicos must be spawned before chicas, because spawnChicas reuses the chicoCounts that
     * spawnChicos fills.
     */
    private void loadLevelObjects() {

        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
        spawnCacerolas();
    }

    /**
     * Builds static Box2D bodies from each tagged map layer. The last flag is true only for the
     * stops and bubble-stop layers and is passed through to MapPhysics. Shapes are set up before
     * the create calls and released after them.
     */
    private void loadMapSounds() {

        //Create physics bodies from the map layers
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, this.map, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, this.map, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, this.map, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, this.map, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, this.map, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, this.map, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, this.map, ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
        MapPhysics.createRectangleBodies(world, this.map, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, this.map, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, this.map, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createPolylineBodies(world, this.map, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(world, this.map, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, true);

        MapPhysics.disposeShapes();
    }

    /**
     * Two tornillos frame strips with counts 6 and 12; spawns zombies at objects zombietornillos1
     * and zombietornillos2.
     */
    private void spawnTornillos() {
        tornilloCounts[0] = 6;
        tornilloCounts[1] = 12;

        TextureRegion t1 = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);
        TextureRegion t2 = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);

        tornilloFrames[0] = t1;
        tornilloFrames[1] = t2;

        //Create zombie spawn points at specified locations. Those points will be used to spawn coffins
        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {

            if (object.getName().equals("zombietornillos1")) {

                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);

                spawnZombie(world, this.player, contactListener, spawnPosition, true, 0, 0, "derecha", tornilloFrames, false, "tornillos", 1.5f, tornilloCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombietornillos2")) {

                float posX = ((float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 1f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);

                // Patrols a 3.2-unit span to the right of its spawn x.
                spawnZombie(world, this.player, contactListener, spawnPosition, true, posX, (posX + 3.2f), "derecha", tornilloFrames, false, "tornillos", 1.5f, tornilloCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Builds an Enemy and names it after its type, so later code can pick matching frames by name.
     * It applies the pending brain or pan cooldown for cerebro and cacerola types, then registers
     * the zombie in both the zombies list and the stage.
     */
    private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 spawnPosition, boolean isOnRightSensor, float XPosLeft, float XPosRight, String movement, TextureRegion[] spriteFrames, boolean fast, String zombieType, float timer, int[] counts, boolean pauses) {

        currentZombie = new Enemy(assets, stage, world, player, contactListener, spawnPosition, XPosLeft, XPosRight, movement, spriteFrames, fast, timer, counts, pauses, zombieType);
        currentZombie.setName(zombieType);
        if (zombieType.equals("cerebro")) {
            currentZombie.setBrainCooldown(brainsValue);
        }
        if (zombieType.equals("cacerola")) {
            currentZombie.setPanCooldown(cacerolaValue);
        }

        zombies.add(currentZombie);
        stage.addActor(currentZombie);
    }

    /**
     * Runs after drawing each frame. While the contact listener reports the player hurt, the
     * player is put into a dying, paused state; once the player reports dead, a life is taken.
     * With no lives left, the static life count is reset for the next game and the game-over
     * screen is shown; otherwise this level is rebuilt as a fresh Level28Screen3. Both branches
     * dispose this screen before switching, which is why render checks disposed right after this
     * call.
     */
    private void checkLevelEnd() {
        //Check if game ended
        if (contactListener.getPlayerHurt()) {

            player.setDying(true);
            player.setPaused(true);
            if (player.dead) {
                player.loseLife();

                if (player.getLives() == 0) {
                    Player.lives = ZombieGame.initialLives;
                    disposeAudio();
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                    return;
                } else {

                    //Level retry
                    if (halloweenMusic.isPlaying()) {
                        halloweenMusic.stop();
                    }
                    disposeAudio();
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new Level28Screen3(game));
                    return;
                }

            }
        }

    }

    /**
     * Opens the level border by clearing cells in column 6, rows 19 to 25. It then destroys each
     * body with exactly two fixtures whose second fixture carries the user data borrarplataforma.
     * The bodies are first collected into a separate Array, so destroying them does not disturb
     * the iteration.
     */
    private void removeBorderTiles() {
        TiledMapTileLayer walls = (TiledMapTileLayer) map.getLayers().get("tiles");
        //Remove border tiles
        for (int i = 19; i < 26; i++) {
            walls.setCell(6, i, null);
        }

        Array<Body> bodies = new Array<Body>();
        world.getBodies(bodies);
        Body tempPlatform = null;
        for (Body body : bodies) {
            if (body.getFixtureList().size == 2) {
                Fixture fixB = body.getFixtureList().get(1);
                if (fixB.getUserData().equals("borrarplataforma")) {
                    tempPlatform = body;
                    world.destroyBody(tempPlatform);
                }
            }
        }

    }

    /**
     * Fetches the sprite sheets and the i18n bundle from the AssetManager, which throws if they
     * are not already loaded. It then cuts the single, wide and B frames that replaceDeadZombies
     * uses for fallen zombies.
     */
    private void loadTextures() {
        //Textures
        spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spriteSheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        //Apply linear texture filter
        spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        //i18n strings
        bundle = assets.get("location/bundle", I18NBundle.class);

        chicaFrame = new TextureRegion(spriteSheet, 0, 533, 128, 128);
        chicaWideFrame = new TextureRegion(spriteSheet, 0, 533, 256, 128);

        chicoFrame = new TextureRegion(spriteSheet, 0, 405, 128, 128);
        chicoWideFrame = new TextureRegion(spriteSheet, 0, 405, 256, 128);

        tornilloFrame = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
        tornilloWideFrame = new TextureRegion(spriteSheet2, 0, 640, 256, 128);

        cerebroRegion = new TextureRegion(spriteSheet2, 256, 640, 128, 128);
        cerebroWideFrame = new TextureRegion(spriteSheet2, 256, 640, 256, 128);

        cacerolaFrame = new TextureRegion(spriteSheet3, 0, 762, 128, 128);
        cacerolaWideFrame = new TextureRegion(spriteSheet3, 0, 762, 256, 128);

        chicoFrameB = new TextureRegion(spriteSheet, 0, 661, 128, 128);
        chicaFrameB = new TextureRegion(spriteSheet, 128, 661, 128, 128);
        tornilloFrameB = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
        cerebroFrameB = new TextureRegion(spriteSheet2, 128, 768, 128, 128);
        cacerolaFrameB = new TextureRegion(spriteSheet3, 0, 890, 128, 128);

    }

    /**
     * The stage works in an 800 by 928 virtual space stretched to the window, and must exist
     * before createMapAndWorld passes it to the Hud.
     */
    private void createUi() {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new BackKeyStageD(this, new StretchViewport(800, 928));
    }

    /**
     * Spawns chica zombies at objects zombiechica1 and zombiechica2, using chicoCounts for their
     * frame counts.
     */
    private void spawnChicas() {

        final TextureRegion t1 = new TextureRegion(spriteSheet, 0, 206, 1024, 71);
        final TextureRegion t2 = new TextureRegion(spriteSheet, 0, 277, 1024, 128);

        chicaFrames[0] = t1;
        chicaFrames[1] = t2;

        //Create zombie spawn points at specified locations
        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);

                //Enemy
                spawnZombie(world, this.player, contactListener, spawnPosition, false, 0, 0, "izquierda", chicaFrames, false, "chica", 1.5f, chicoCounts, false);
                // After the zombie is spawned, the point is moved to a fixed spot (5.5, 6.7)
                // before being recorded, so the coffin for this entry appears there.
                spawnPosition.y = 6.7f;
                spawnPosition.x = 5.5f;
                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiechica2")) {
                float posX = ((float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 1f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);

                //Enemy
                spawnZombie(world, this.player, contactListener, spawnPosition, true, posX, 7.36f, "derecha", chicaFrames, false, "chica", 1.5f, chicoCounts, false);
                spawnPoints.add(spawnPosition);
            }

        }
    }

    /**
     * Fixed-timestep loop: frame time is capped at 0.25 s and the world is stepped in slices of
     * 1/60 s, with 6 velocity and 2 position iterations. Example: a 0.04 s frame gives two steps
     * and carries about 0.0067 s over. A 1 s stall is capped to 0.25 s, which is 15 steps.
     */
    private void stepPhysics() {
        float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        physicsAccumulator += frameTime;
        while (physicsAccumulator >= 1 / 60f) {
            physicsAccumulator -= 1 / 60f;
            world.step(1 / 60f, 6, 2);
        }
    }

    /**
     * Builds the player's frame table from ninjaSheet and also cuts the boss and coffin frames
     * from the same sheet, so spawnBoss and spawnCoffins rely on this method having run.
     */
    private void createPlayer() {
        player = null;

        //player sprites
        TextureRegion p1 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion p2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion p3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion p4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion p5 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion p6 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        bossFrame = new TextureRegion(ninjaSheet, 64, 256, 192, 64);


        coffinFrame = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinFrameB = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

        playerFrames = new TextureRegion[7];
        playerFrames[0] = p4;
        playerFrames[1] = p1;
        playerFrames[2] = p2;
        playerFrames[3] = p3;
        playerFrames[4] = p6;

        playerFrames[6] = p5;

        Vector2 spawnPosition = new Vector2(playerStartX, playerStartY);

        // Starts at (0.7, 1.7) in world units; hud must already exist, because it is passed in
        // here.
        player = new Player(world, contactListener, stage, playerFrames, spawnPosition, true, hud, false, assets);

        stage.addActor(player);
    }

    /**
     * Runs the lever event once. When the contact listener reports lever 1 pressed, it plays the
     * lever sound and opens the border. It then swaps a 2 by 2 block of cells at columns 22–23,
     * rows 20–21 for tiles from the first tileset, and clears row 25 from column 2 to column 10.
     */
    private void triggerTrapSequence() {

        if (!trapTriggered) {
            //Handle level sequence
            if (contactListener.getLever1Pressed()) {
                leverSound.play();

                removeBorderTiles();

                trapTriggered = true;
                TiledMapTileLayer walls = (TiledMapTileLayer) map.getLayers().get("tiles");

                tileCell = new TiledMapTileLayer.Cell();
                tileCell.setTile(map.getTileSets().getTileSet(0).getTile(285));
                walls.setCell(22, 20, tileCell);

                tileCell = new TiledMapTileLayer.Cell();
                tileCell.setTile(map.getTileSets().getTileSet(0).getTile(286));
                walls.setCell(23, 20, tileCell);

                tileCell = new TiledMapTileLayer.Cell();
                tileCell.setTile(map.getTileSets().getTileSet(0).getTile(265));
                walls.setCell(22, 21, tileCell);

                tileCell = new TiledMapTileLayer.Cell();
                tileCell.setTile(map.getTileSets().getTileSet(0).getTile(266));
                walls.setCell(23, 21, tileCell);


                //Remove tiles of row 25
                for (int i = 2; i < 11; i++) {
                    walls.setCell(i, 25, null);
                }
            }
        }
    }

    /**
     * Needs the stage from createUi. Builds the Hud with the saved score, loads the Tiled map, and
     * prepares a matrix that is the stage camera's projection scaled by pixelsPerUnit. The world
     * has gravity of 10 pointing down and lets bodies sleep; one CollisionListener is shared by
     * the world and every actor that receives it.
     */
    private void createMapAndWorld() {
        hud = new Hud(stage, assets, levelId, Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();

        map = mapLoader.load(mapPath);

        mapRenderer = new OrthogonalTiledMapRenderer(map);
        mapMatrix = new Matrix4(stage.getCamera().combined);
        mapMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

        //box2D debug renderer
        debugRenderer = new Box2DDebugRenderer();
        // Draws static shapes in red whenever the debug renderer is used.
        debugRenderer.SHAPE_STATIC.set(1.0f, 0.0f, 0.0f, 1.0f);

        //World
        world = new World(new Vector2(0, -10), true);

        //Collision listener
        contactListener = new CollisionListener();
        world.setContactListener(contactListener);
    }

    /**
     * Fills chicoCounts with 15 and 10, which chica zombies reuse, then spawns chicos at
     * zombiechico1 and zombiechico2.
     */
    private void spawnChicos() {

        chicoCounts[0] = 15;
        chicoCounts[1] = 10;

        TextureRegion t1 = new TextureRegion(spriteSheet, 0, 0, 1024, 82);
        TextureRegion t2 = new TextureRegion(spriteSheet, 0, 82, 1024, 124);

        chicoFrames[0] = t1;
        chicoFrames[1] = t2;

        //Create zombie spawn points at specified locations
        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechico1")) {
                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);

                //Enemy
                spawnZombie(world, this.player, contactListener, spawnPosition, false, 0, 0, "izquierda", chicoFrames, false, "chico", 1.5f, chicoCounts, false);
                // The point is raised to y 6.7 before being recorded, so the coffin appears there.
                spawnPosition.y = 6.7f;
                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiechico2")) {
                float posX = ((float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 16f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);

                //Enemy
                spawnZombie(world, this.player, contactListener, spawnPosition, true, 0, 0, "derecha", chicoFrames, false, "chico", 1.5f, chicoCounts, false);
                spawnPoints.add(spawnPosition);
            }

        }
    }

    /**
     * Recovers bodies that leave the playfield. A player below y 1.4 is dropped back in from y 8.5
     * with a slow fall, and a player leaving past x 0 or x 8 wraps to the other side; for example,
     * x -0.1 moves the player to x 8.0. A zombie below y 1.4 is also put back at y 8.5, falling at
     * 1.5, but only the first one found each frame.
     */
    private void fixStuckBodies() {

        //Fix stuck player
        Vector2 bodyVelocity = Vector2.Zero;
        if (player.getBodyY() < 1.4f) {
            Vector2 fixPosition = player.getBody().getPosition();
            fixPosition.y = 8.5f;
            player.getBody().setTransform(fixPosition.x, fixPosition.y, 0.0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }

        if (player.getBodyX() < 0.0f) {
            Vector2 fixPosition = player.getBody().getPosition();
            fixPosition.x = 8.0f;
            player.getBody().setTransform(fixPosition.x, fixPosition.y, 0.0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > 8.0f) {
            Vector2 fixPosition = player.getBody().getPosition();
            fixPosition.x = (0.0f);
            player.getBody().setTransform(fixPosition.x, fixPosition.y, 0.0f);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        //Fix stuck zombies 1 per loop
        for (Enemy zombie : zombies) {
            Vector2 fixPosition = zombie.getBody().getPosition();
            if (fixPosition.y < 1.4f) {
                fixPosition.y = 8.5f;
                zombie.getBody().setTransform(fixPosition.x, fixPosition.y, 0.0f);
                zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    /**
     * Loads each audio file synchronously only when the AssetManager does not already hold it, so
     * a restart of this screen reuses assets that are already loaded. Both music tracks loop.
     */
    private void loadAudio() {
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
        leverSound = assets.get("sounds/sfx/palanca.ogg", Sound.class);

        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        levelMusic.setLooping(true);

        halloweenMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        halloweenMusic.setLooping(true);
    }

    /**
     * The same deferred removal as removeDoneActors, applied to ProjectileActors that report a
     * hit.
     */
    private void removeFinishedEffects() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ProjectileActor) {
                ProjectileActor projectileActor = (ProjectileActor) actor;
                if (projectileActor.isHit()) {
                    projectileActor.destroy();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Cuts five cacerola frame regions from spriteSheet3 with counts 6, 14 and 8. It spawns
     * zombies at zombiecacerola1 and zombiecacerola2, setting cacerolaValue to 150 or 250 before
     * each spawn.
     */
    private void spawnCacerolas() {

        cacerolaCounts[0] = 6;
        cacerolaCounts[1] = 14;
        cacerolaCounts[2] = 8;

        TextureRegion t1 = new TextureRegion(spriteSheet3, 0, 0, 1024, 171);
        TextureRegion t2 = new TextureRegion(spriteSheet3, 0, 171, 1024, 73);
        TextureRegion t3 = new TextureRegion(spriteSheet3, 0, 244, 1024, 128);
        TextureRegion t4 = new TextureRegion(spriteSheet3, 512, 762, 178, 128);
        TextureRegion t5 = new TextureRegion(spriteSheet3, 690, 762, 114, 128);

        cacerolaFrames[0] = t1;
        cacerolaFrames[1] = t2;
        cacerolaFrames[2] = t3;
        cacerolaFrames[3] = t4;
        cacerolaFrames[4] = t5;
        //Create zombie spawn points at specified locations
        for (MapObject object : map.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecacerola1")) {
                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);

                cacerolaValue = 150;

                //Enemy
                spawnZombie(world, this.player, contactListener, spawnPosition, true, 0, 0, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaCounts, false);
                // The recorded coffin point is moved to (6.0, 6.7).
                spawnPosition.y = 6.7f;
                spawnPosition.x = 6.0f;
                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiecacerola2")) {
                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);

                cacerolaValue = 250;

                //Enemy
                spawnZombie(world, this.player, contactListener, spawnPosition, false, 0.6f, posX, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaCounts, false);
                spawnPoints.add(spawnPosition);
            }

        }

    }

    /**
     * Launches each coffin flagged hit and marks it caught. The first one that is also dead is
     * destroyed, counted in defeatedCount and dropped from the list. The loop breaks before the
     * removal so the list is not changed during iteration, which means at most one coffin is
     * removed per frame.
     */
    public void updateCoffins() {
        Coffin coffinToRemove = null;
        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;

                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    defeatedCount++;
                    coffinToRemove = coffin;
                    break;
                }
            }
        }

        //Remove from coffin list if done
        if (coffinToRemove != null) {
            coffins.remove(coffinToRemove);
        }
    }

    /**
     * Turns the first revived ZombieActor into a fast Enemy that moves freely from the fallen
     * body's last position, picking frames by the actor's name. Cerebro and cacerola replacements
     * get a random cooldown of 150, 200 or 250 for the values 1, 2 and 3, and 150 for any other
     * value. At most one conversion happens per call.
     */
    public void convertFallenZombies() {

        ZombieActor toRemove = null;
        //Replace revived zombies with new enemies
        for (ZombieActor zombie : enemies) {

            if (zombie.revived && !zombie.finished) {
                // Read before removeBody, while the body still exists.
                Vector2 lastPosition = zombie.getBody().getPosition();
                zombie.removeBody();
                zombie.remove();

                //Create new zombie
                if (zombie.getName().compareTo("chica") == 0) {
                    currentZombieType = "chica";
                    currentZombie = new Enemy(assets, stage, world, this.player, contactListener, lastPosition, 0, 0, "movimientolibre", chicaFrames, true, 0, chicoCounts, true, currentZombieType);
                    currentZombie.setName("chica");
                } else if (zombie.getName().compareTo("chico") == 0) {
                    currentZombieType = "chico";
                    currentZombie = new Enemy(assets, stage, world, this.player, contactListener, lastPosition, 0, 0, "movimientolibre", chicoFrames, true, 1.0f, chicoCounts, false, currentZombieType);
                    currentZombie.setName("chico");
                } else if (zombie.getName().compareTo("tornillos") == 0) {
                    currentZombieType = "tornillos";
                    currentZombie = new Enemy(assets, stage, world, this.player, contactListener, lastPosition, 0, 0, "movimientolibre", tornilloFrames, true, 1.0f, tornilloCounts, false, currentZombieType);
                    currentZombie.setName("tornillos");
                } else if (zombie.getName().compareTo("cerebro") == 0) {
                    currentZombieType = "cerebro";
                    currentZombie = new Enemy(assets, stage, world, this.player, contactListener, lastPosition, 0, 0, "movimientolibre", cerebroFrames, true, 1.0f, cerebroCounts, false, currentZombieType);
                    currentZombie.setName("cerebro");
                    int v = currentZombie.randomInt(1, 3);
                    int cooldown = 150;
                    switch (v) {
                        case 1:
                            cooldown = 150;
                            break;
                        case 2:
                            cooldown = 200;
                            break;
                        case 3:
                            cooldown = 250;
                            break;
                    }

                    currentZombie.setBrainCooldown(cooldown);
                } else if (zombie.getName().compareTo("cacerola") == 0) {
                    currentZombieType = "cacerola";
                    currentZombie = new Enemy(assets, stage, world, this.player, contactListener, lastPosition, 0, 0, "movimientolibre", cacerolaFrames, true, 1.0f, cacerolaCounts, false, currentZombieType);
                    currentZombie.setName("cacerola");
                    int v = currentZombie.randomInt(1, 3);
                    int cooldown = 150;
                    switch (v) {
                        case 1:
                            cooldown = 150;
                            break;
                        case 2:
                            cooldown = 200;
                            break;
                        case 3:
                            cooldown = 250;
                            break;
                    }

                    currentZombie.setPanCooldown(cooldown);
                }

                //Add back to zombie list
                zombies.add(currentZombie);
                stage.addActor(currentZombie);

                //Remove from zombie list
                toRemove = zombie;
                break;
            } else {
                // Clears the finished mark on actors that are not converted; updateEnemies sets it
                // again each frame for actors pending removal.
                zombie.finished = false;
            }
        }

        //If one finished remove it from enemies
        if (toRemove != null) {
            enemies.remove(toRemove);
        }
    }

    /**
     * Ignored while the player is hurt. Left and right act while held and jump acts on press. The
     * alternate jump is cleared with clearJumpAltPressed, so one press fires one shot, and only
     * when the player is not already shooting.
     */
    public void handleInput() {

        //Handle user input
        if (!contactListener.getPlayerHurt()) {
            if (hud.isLeftHeld()) {
                player.moveLeft();
            }
            if (hud.isRightHeld()) {
                player.moveRight();
            }
            if (hud.isJumpPressed()) {
                player.jump();
            }

            if (hud.isJumpAltPressed() && !player.shooting) {
                hud.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Frees the Hud, map and renderer, then the bodies of the player, boss, platform, zombies and
     * coffins, before disposing the world that owns them. After that it disposes the stage, skin
     * and debug renderer. On Android the current score is submitted through the game services.
     */
    @Override
    public void dispose() {
        super.dispose();
        hud.dispose();


        mapLoader = null;

        if (map != null) {
            map.dispose();
        }
        if (mapRenderer != null) {
            mapRenderer.dispose();
        }

        if (this.player != null) {
            this.player.destroyBody();
        }
        if (this.boss != null) {
            this.boss.removeBody();
        }
        if (this.movingPlatform != null) {
            movingPlatform.removeBody();
        }

        for (Enemy zombie : zombies) {
            zombie.destroyBody();
        }

        for (Coffin coffin : coffins) {
            coffin.destroy();
        }

        if (overlay != null) {
            overlay.destroy();
        }

        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();

        if (uiSkin != null) {
            uiSkin.dispose();
            uiSkin = null;
        }
        if (world != null) {
            world.dispose();
            world = null;
        }
        if (debugRenderer != null) {
            debugRenderer.dispose();
        }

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
     * Each frame counts itself, reads input, steps physics, then acts and draws. The level-end
     * checks can dispose this screen, so the inherited disposed flag is tested after checkLevelEnd
     * and after updateEnemies before the world is touched again. The zombie pipeline, boss and
     * lever logic run only while the player is not dying.
     */
    @Override
    public void render(float delta) {

        super.render(delta);

        levelTimer++;

        handleInput();

        stepPhysics();

        stage.act();

        // The map is drawn with the stage camera before the stage, so actors appear on top of it.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();

        stage.draw();

        checkLevelEnd();
        if (disposed) {
            return;
        }

        fixStuckBodies();

        if (!player.isDying()) {
            replaceDeadZombies();
            updateEnemies();
            if (disposed) {
                return;
            }
            convertFallenZombies();
            spawnBoss();
            triggerTrapSequence();
        }

        removeDoneActors();
        removeFinishedEffects();
    }

    @Override
    public void resize(int width, int height) {
        // Update stage coordinate system when display size changes
        stage.getViewport().setScreenSize(width, height);

    }

    @Override
    public void resume() {
        super.resume();

    }

    /**
     * Handles the first ZombieActor that is pending removal and was hit by a pang: it is
     * destroyed, its body removed and it is dropped from the list. Others pending removal are
     * destroyed and marked finished but kept. Once groupIndex reaches maxCoffinHits, the boss is
     * removed and coffins are spawned and updated. After levelTimeLimit frames of the coffin
     * phase, or seven destroyed coffins, the screen disposes itself and moves to Level28Screen2.
     */
    public void updateEnemies() {
        ZombieActor enemyToRemove = null;

        for (ZombieActor enemy : enemies) {
            //Check if enemy is dead
            if (enemy.pendingRemoval) {

                enemy.destroy();

                enemy.finished = true;

                if (enemy.hitByPang) {
                    enemy.removeBody();
                    enemy.addAction(Actions.removeActor());

                    //Remove from list
                    enemyToRemove = enemy;

                    break;
                }
            }
        }

        //If one is done remove it from enemies
        if (enemyToRemove != null) {
            enemies.remove(enemyToRemove);
        }

        if (ZombieActor.groupIndex == maxCoffinHits) {
            if (this.boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if (halloweenMusic.isPlaying()) {
                    halloweenMusic.stop();
                }
            }
            spawnCoffins();

            if ((levelTimer > levelTimeLimit || defeatedCount == maxCoffinHits) && !levelEnded) {
                if (halloweenMusic.isPlaying()) {
                    halloweenMusic.stop();
                }
                if (levelMusic.isPlaying()) {
                    levelMusic.stop();
                }

                dispose();

                if (zombies.size() > 0) {
                    zombies.clear();
                }

                //nextLevel
                game.setScreen(new Level28Screen2(game));
            }
        }
    }

    /**
     * Gives the stage the input and catches the back key, so pressing it does not leave the app by
     * default; the level music starts here rather than in the constructor.
     */
    @Override
    public void show() {
        super.show();

        Gdx.input.setInputProcessor(stage);
        //Handle back button
        Gdx.input.setCatchBackKey(true);

        levelMusic.play();
    }

    /**
     * Replaces the first disabled Enemy with a fallen ZombieActor at the same position, chosen by
     * name and built from the still, wide and B frames plus transformDelay and spawnSpeed. The
     * Enemy's body is destroyed and it leaves both the stage and the zombies list. The disabled
     * flag is then cleared on every remaining zombie, so at most one zombie is replaced per frame
     * and any others flagged in the same frame are not.
     */
    public void replaceDeadZombies() {
        //Replace the first disabled zombie with a splattered one
        for (Enemy zombie : zombies) {
            if (zombie.disabled) {
                // Position taken before destroyBody, while the body still exists.
                Vector2 fixPosition = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());

                //Create new zombie splattered
                if (zombie.getName().compareTo("chica") == 0) {
                    transformedEnemy = new ZombieActor(world, contactListener, fixPosition, chicaFrame, chicaWideFrame, chicaFrameB, assets, transformDelay, spawnSpeed);
                    transformedEnemy.setName("chica");
                } else if (zombie.getName().compareTo("chico") == 0) {
                    transformedEnemy = new ZombieActor(world, contactListener, fixPosition, chicoFrame, chicoWideFrame, chicoFrameB, assets, transformDelay, spawnSpeed);
                    transformedEnemy.setName("chico");
                } else if (zombie.getName().compareTo("tornillos") == 0) {
                    transformedEnemy = new ZombieActor(world, contactListener, fixPosition, tornilloFrame, tornilloWideFrame, tornilloFrameB, assets, transformDelay, spawnSpeed);
                    transformedEnemy.setName("tornillos");
                } else if (zombie.getName().compareTo("cerebro") == 0) {
                    transformedEnemy = new ZombieActor(world, contactListener, fixPosition, cerebroRegion, cerebroWideFrame, cerebroFrameB, assets, transformDelay, spawnSpeed);
                    transformedEnemy.setName("cerebro");
                } else if (zombie.getName().compareTo("cacerola") == 0) {
                    transformedEnemy = new ZombieActor(world, contactListener, fixPosition, cacerolaFrame, cacerolaWideFrame, cacerolaFrameB, assets, transformDelay, spawnSpeed);
                    transformedEnemy.setName("cacerola");
                }

                //Add to zombie list
                enemies.add(transformedEnemy);
                stage.addActor(transformedEnemy);

                //Remove from list
                if (zombie != null) {
                    zombies.remove(zombie);
                }

                //Marks all enemies as enabled
                for (Enemy zombieb : zombies) {
                    zombieb.disabled = false;
                }
                break;
            }
        }
    }
}
