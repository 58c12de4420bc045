/*
 * Runs one level as a libGDX screen. The constructor loads assets, builds a Box2D world, a scene2d
 * stage and a Tiled map, then places the player, moving platforms and zombies from named map
 * objects, keeping each zombie's spawn point for later coffins. Each render reads HUD buttons,
 * steps physics, draws the map and stage, then handles death, wraps falling bodies and advances a
 * chain of states. A disabled Enemy becomes a ZombieActor, and a revived ZombieActor becomes an
 * Enemy with the "movimientolibre" direction. When the static ZombieActor.groupIndex reaches
 * killGoal, the boss is dropped and coffins appear; opening killGoal coffins, or passing
 * levelTimeLimit frames after they appear, disposes the screen and opens the next MenuScreen.
 */
package com.elratec.halloweenzombie.levels;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Hud;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ProjectileActor;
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

import java.util.LinkedList;

/**
 * Builds on BaseScreen's render, show, dispose and its disposed flag. Every attempt at the level,
 * including a restart after losing a life, gets a new instance.
 */
public class Level30Screen extends BaseScreen {
    /**
     * Frame budget that only counts once coffins exist. releaseCoffins resets frameCounter to 0
     * when it creates them, so the level ends after more than 1500 further renders even if not
     * every coffin was opened.
     */
    private final int levelTimeLimit = 1500;

    /**
     * Field initializers run after the BaseScreen constructor returns, so game is read only
     * once super(game) has finished.
     */
    private final AssetManager assets = game.getAssets();

    /**
     * Created in createWorldAndMap and set on the world before any body exists. The same instance
     * goes to every actor, and its getPlayerHurt flag both blocks input and starts the death
     * handling in checkLevelEnd.
     */
    private CollisionListener contactListener;

    /**
     * Player animation strips, cut from the ninja sheet in createPlayer and handed to Player by
     * index.
     */
    private TextureRegion[] playerFrames;

    private Hud extraHelper;
    /**
     * Reassigned for every platform createPlatforms builds, so it ends up holding the last one
     * created; that is the platform whose body dispose removes through this field.
     */
    private MovingPlatform movingPlatform = null;

    /**
     * First region of a cerebro ZombieActor in freeZombie, where the other types use their own
     * frame field.
     */
    private TextureRegion headRegion;

    /**
     * Enemy animation strips per type, filled by the matching create method and reused by
     * updateFreedZombies when a zombie is rebuilt; array lengths follow how many strips each type
     * uses.
     */
    private TextureRegion[] chicoRegions = new TextureRegion[2];

    private TextureRegion[] chicaRegions = new TextureRegion[2];

    private TextureRegion[] tornilloRegions = new TextureRegion[2];

    private TextureRegion[] cerebroRegions = new TextureRegion[5];

    private TextureRegion[] cacerolaRegions = new TextureRegion[5];

    private TextureRegion[] momiaRegions = new TextureRegion[4];

    /**
     * Per-type integer lists handed to Enemy along with the strips. chicoSizes is filled by
     * createSmallZombies and also given to chica zombies, so createSmallZombies must run before
     * createChickZombies.
     */
    private int[] chicoSizes = new int[2];

    private int[] tornilloSizes = new int[2];

    private int[] cerebroSizes = new int[3];

    private int[] cacerolaSizes = new int[3];

    private int[] momiaSizes = new int[4];

    /**
     * Per type, a single frame, a double-width strip and a spare region, passed in that order to
     * ZombieActor in freeZombie. All of them are cut in loadTextures.
     */
    private TextureRegion chicaFrame;
    private TextureRegion chicaSpare;
    private TextureRegion chicaWide;
    private TextureRegion chicoFrame;
    private TextureRegion chicoSpare;
    private TextureRegion chicoWide;
    private TextureRegion tornilloFrame;
    private TextureRegion tornilloWide;
    private TextureRegion tornilloSpare;
    private TextureRegion cerebroSpare;
    private TextureRegion cerebroWide;
    private TextureRegion cacerolaSpare;
    private TextureRegion cacerolaWide;
    private TextureRegion momiaSpare;
    private TextureRegion momiaWide;

    private TextureRegion cacerolaFrame;

    private TextureRegion momiaFrame;

    /**
     * Platform skins cut in createPlayer: 128x32 and 160x32 pixels from the same corner, used with
     * the 1.28 and 1.6 widths that createPlatforms passes.
     */
    private TextureRegion platformNarrow;
    private TextureRegion platformWide;

    /**
     * Sheets fetched from the shared AssetManager in loadTextures; dispose here does not dispose
     * them.
     */
    private Texture spriteSheet;
    private Texture spriteSheet2;
    private Texture spriteSheet3;

    private Texture spriteSheet3Bis;
    private Texture ninjaSheet;
    private Texture platformTexture;

    boolean levelEnding = false;
    /**
     * Incremented once for each coffin that releaseCoffin removes. Reaching killGoal ends the
     * level in releaseFreedZombie.
     */
    private int coffinsOpened = 0;

    /**
     * Boss strip, 192x64 pixels beside the player's rotate frame on the ninja sheet.
     */
    private TextureRegion bossRegion;

    /**
     * Holds the last coffin created. While it is null, releaseCoffins builds the coffins, so a
     * non-null value means they already exist.
     */
    private Coffin coffin = null;
    /**
     * Given to each Coffin both through its constructor and through setName.
     */
    private final String coffinName = "ataud";

    /**
     * Two 64x64 regions from the ninja sheet, shared by every Coffin.
     */
    private TextureRegion coffinRegion;
    private TextureRegion coffinSmallRegion;

    private boolean levelStarted = false;

    private Box2DDebugRenderer debugRenderer;

    //map
    private TmxMapLoader tmxLoader;
    /**
     * Loaded synchronously from mapPath. Its "crearzombies" and "crearplataformas" object layers
     * place actors, and MapPhysics turns its tagged layers into bodies.
     */
    private TiledMap tiledMap;
    /**
     * Renders tiledMap through the stage camera, which render sets on it each frame.
     */
    private OrthogonalTiledMapRenderer mapRenderer;
    /**
     * Copy of the stage camera's combined matrix, scaled by pixelsPerUnit so that Box2D
     * coordinates in world units map onto stage pixels.
     */
    private Matrix4 projectionMatrix;

    //Tiledmap objects
    private Vector2 platformPosition;
    /**
     * Scratch field: each map object's converted position is written here before use, so after
     * construction it only holds the last one. platformPosition works the same way.
     */
    private Vector2 spawnPosition;

    /**
     * Null until spawnBoss adds the boss, and set back to null when releaseFreedZombie removes it
     * once killGoal is reached.
     */
    public Boss bossActor = null;

    /**
     * Created in createPlayer. Platforms are not given it, but every zombie is, so it must exist
     * before createAllZombies.
     */
    public Player player; //player object
    /**
     * Most recently built Enemy, overwritten by spawnZombie and updateFreedZombies.
     */
    private Enemy zombie = null; //zombie object

    /**
     * Most recently built ZombieActor in freeZombie.
     */
    private ZombieActor spawnedZombie = null; //zombie object

    /**
     * Live Enemy actors. spawnZombie and updateFreedZombies add to it, freeZombie removes from it,
     * and keepBodiesInBounds and dispose walk it.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>(); //linked list of zombies.
    /**
     * ZombieActor objects made by freeZombie. Each one waits to be rebuilt as an Enemy by
     * updateFreedZombies or to be removed by releaseFreedZombie.
     */
    private LinkedList<ZombieActor> freedZombies = new LinkedList<ZombieActor>(); //linked list of freed zombies.
    /**
     * One entry per zombie spawned at construction. releaseCoffins later places one coffin on each
     * entry, so the number of coffins equals the number of matched zombie map objects.
     */
    private LinkedList<Vector2> spawnPositions = new LinkedList<Vector2>(); //Linked list of spawn points.

    /**
     * Coffins still in play; releaseCoffin removes at most one per call.
     */
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>(); //Linked list of coffins.

    public Stage stage;

    /**
     * Holds every body in the level; dispose disposes it after all the per-actor body removals.
     */
    private World world; //box2d world;
    /**
     * Carries time left below one physics step from one frame to the next for stepPhysics.
     */
    private float accumulator = 0; //frame time accumulator.

    /**
     * Shared target for ZombieActor.groupIndex and coffinsOpened. Reaching it with kills
     * removes the boss and releases coffins; opening this many coffins ends the level.
     */
    private final int killGoal = 5;

    /**
     * Type name of the last Enemy rebuilt by updateFreedZombies, passed into its constructor.
     */
    private String spawnType = "";

    /**
     * Bundle key whose text is handed to MenuScreen when the level is finished.
     */
    private final String historyKey = "historialevel31";
    /**
     * Level id handed to MenuScreen along with that text.
     */
    private final String nextLevel = "level31_1";

    /**
     * Speed given to each ZombieActor built in freeZombie.
     */
    private final float zombieSpeed = 6f;

    /**
     * Scale for every map-spawned Enemy and every ZombieActor. Rebuilt Enemy actors in
     * updateFreedZombies use their own per-type values instead.
     */
    private final float zombieScale = 1.5f;

    /**
     * Player start position in world units, read in createPlayer.
     */
    private final float startX = 0.7f;

    private final float startY = 1.7f;

    /**
     * Side channel into spawnZombie. Each create method sets the value right before calling it,
     * and spawnZombie copies the current value only into cerebro or cacerola actors; for example,
     * zombiecerebro1 gets 450 and zombiecerebro2 gets 300.
     */
    private int brainCooldown = 0;
    private int panCooldown = 0;

    /**
     * Counts render calls. spawnBoss compares it with bossSpawnFrame, and releaseCoffins resets it
     * to 0 so that the levelTimeLimit check counts from the moment coffins appear.
     */
    private int frameCounter = 0;

    /**
     * Set once the boss is added, so spawnBoss never adds a second boss, even after the first has
     * been removed.
     */
    private boolean bossSpawned = false;

    /**
     * 30 * 115 = 3450 render calls must pass before spawnBoss may add the boss.
     */
    private final int bossSpawnFrame = 30 * 115;

    /**
     * HUD built on the stage. Besides drawing, it exposes the button states that handlePlayerInput
     * polls, and Player also receives it.
     */
    private com.elratec.halloweenzombie.control.Hud backgroundHelper;

    /**
     * Title text passed to the HUD.
     */
    private final String levelTitle = "30 3-3";

    /**
     * Localized strings fetched in loadTextures and read for historyKey when the level ends.
     */
    I18NBundle bundle;

    /**
     * Tiled map file loaded by createWorldAndMap.
     */
    private final String mapPath = "gfx/tmx/level30/level30_3.tmx";

    /**
     * Loaded in createSkinAndStage and disposed in dispose.
     */
    Skin uiSkin;

    /**
     * Played for each shot fired in handlePlayerInput.
     */
    private Sound shotSound;

    /**
     * Looping track, started in show and stopped on every exit from the level.
     */
    Music levelMusic;

    /**
     * Looping track started together with the boss. It is stopped when the boss is removed or the
     * screen ends, and its asset is unloaded in unloadLevelAudio.
     */
    private Music bossMusic;

    private final int levelNumber = 30;

    /**
     * The build order matters. The stage must exist before createWorldAndMap builds the HUD and
     * the camera matrix. The world, listener, textures and HUD must exist before createPlayer. The
     * player and platform regions must exist before platforms and zombies, and the map before
     * anything reads its object layers.
     */
    public Level30Screen(ZombieGame game) {
        super(game);
        this.game = game;
        // Continuous rendering keeps render, and with it every frame-count timer here, running
        // without input events.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        // groupIndex is static and would otherwise carry kills over from the previous attempt.
        // Every restart builds a new Level30Screen and passes through here.
        ZombieActor.groupIndex = 0;

        loadSounds();

        loadTextures();

        createSkinAndStage();

        createWorldAndMap();

        createPlayer();

        createPlatforms();

        createAllZombies();

        loadLevelMap();

    }

    /**
     * Clears spent shots: each ProjectileActor that reports isHit is destroyed and given a
     * removeActor action. The action removes it during a later act, so the stage's actor array is
     * not changed while this loop walks it.
     */
    private void spawnZombies() {
        for (Actor a : stage.getActors()) {
            if (a instanceof ProjectileActor) {
                if (((ProjectileActor) a).isHit()) {
                    ((ProjectileActor) a).destroy();
                    a.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Builds the five cacerola strips from spriteSheet3 and spawns an Enemy for zombiecacerola1
     * and for zombiecacerola2. panCooldown is set before each spawnZombie call because that call
     * reads the field: 150 for the first zombie, 250 for the second.
     */
    private void createRingZombies() {
        cacerolaSizes[0] = 6;
        cacerolaSizes[1] = 14;
        cacerolaSizes[2] = 8;

        TextureRegion chicoTop = new TextureRegion(spriteSheet3, 0, 0, 1024, 171);

        TextureRegion chicoMid = new TextureRegion(spriteSheet3, 0, 171, 1024, 73);

        TextureRegion chicoLow = new TextureRegion(spriteSheet3, 0, 244, 1024, 128);

        TextureRegion chicoBot = new TextureRegion(spriteSheet3, 512, 762, 178, 128);
        TextureRegion chicoFin = new TextureRegion(spriteSheet3, 690, 762, 114, 128);

        cacerolaRegions[0] = chicoTop;
        cacerolaRegions[1] = chicoMid;
        cacerolaRegions[2] = chicoLow;
        cacerolaRegions[3] = chicoBot;
        cacerolaRegions[4] = chicoFin;

        for (MapObject o : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (o.getName().equals("zombiecacerola1")) {

                // Map x and y are in pixels, and the offset is added before dividing, so 14 pixels
                // move the spawn by 14 / pixelsPerUnit world units.
                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                panCooldown = 150;
                spawnZombie(world, player, contactListener, spawnPosition, true, 0.0f, 0.0f, "izquierda", cacerolaRegions, false, "cacerola", zombieScale, cacerolaSizes, false);
                spawnPositions.add(spawnPosition);
            }
            if (o.getName().equals("zombiecacerola2")) {
                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                panCooldown = 250;
                // The second pan zombie gets bounds from 0.6 to its own x. Like every spawn, its
                // point is recorded for a coffin.
                spawnZombie(world, player, contactListener, spawnPosition, false, 0.0f + 0.6f, x, "izquierda", cacerolaRegions, false, "cacerola", zombieScale, cacerolaSizes, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Same pattern for the two momia spawns. The four strips mix spriteSheet3 and spriteSheet3Bis,
     * and no cooldown is set because spawnZombie only applies cooldowns to cerebro and cacerola.
     */
    private void createMummies() {

        momiaSizes[0] = 6;
        momiaSizes[1] = 14;
        momiaSizes[2] = 8;
        momiaSizes[3] = 8;

        TextureRegion topSpriteSet = new TextureRegion(spriteSheet3, 0, 372, 1024, 171);

        TextureRegion midSpriteSet = new TextureRegion(spriteSheet3, 0, 543, 1024, 73);

        // The third strip comes from the separate spriteSheet3Bis texture.
        TextureRegion lowSpriteSet = new TextureRegion(spriteSheet3Bis, 0, 0, 1024, 128);

        TextureRegion finSpriteSet = new TextureRegion(spriteSheet3, 0, 616, 1024, 128);

        momiaRegions[0] = topSpriteSet;
        momiaRegions[1] = midSpriteSet;
        momiaRegions[2] = lowSpriteSet;
        momiaRegions[3] = finSpriteSet;


        for (MapObject o : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (o.getName().equals("zombiemomia1")) {

                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, true, 0.0f, 0.0f, "izquierda", momiaRegions, false, "momia", zombieScale, momiaSizes, false);
                spawnPositions.add(spawnPosition);
            }
            if (o.getName().equals("zombiemomia2")) {

                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, true, 0.0f, 0.0f, "izquierda", momiaRegions, false, "momia", zombieScale, momiaSizes, false);
                spawnPositions.add(spawnPosition);


            }
        }
    }

    /**
     * Removes each Projectile whose checkBounds returns true: its body goes first, then a
     * removeActor action takes it off the stage during a later act. The boss is not touched here.
     */
    private void removeFinishedBosses() {

        for (Actor a : stage.getActors()) {
            if (a instanceof Projectile) {
                if (((Projectile) a).checkBounds()) {

                    ((Projectile) a).removeBody();
                    a.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Adds the boss once, only after more than bossSpawnFrame renders and only while the kill
     * count in ZombieActor.groupIndex differs from killGoal. The identity-based contains check
     * also stops the same actor from being added twice. The boss starts at a tenth of
     * ZombieGame.widthUnit across and 7.8 up, and bossMusic starts with it.
     */
    private void spawnBoss() {

        if ((bossSpawned == false) && (frameCounter > bossSpawnFrame) && (ZombieActor.groupIndex != killGoal)) {
            if (!stage.getActors().contains(this.bossActor, true)) {

                Vector2 pos = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
                bossActor = new Boss(world, contactListener, pos, bossRegion, assets, player);
                stage.addActor(bossActor);
                bossSpawned = true;
                bossMusic.play();
            }
        }
    }

    /**
     * Unloads the boss track from the AssetManager and stops both tracks if they are playing. The
     * level track is not unloaded here.
     */
    final void unloadLevelAudio() {

        assets.unload("sounds/music/calabaza.ogg");

        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (bossMusic.isPlaying()) {
            bossMusic.stop();
        }
    }

    /**
     * Builds five cerebro strips from spriteSheet2 and spawns the two cerebro zombies.
     * zombiecerebro1 walks between x and x + 2.14, starting left, with cooldown 450.
     * zombiecerebro2 is offset 16 pixels instead of 14 and walks between x - 2.14 and x, starting
     * right, with cooldown 300.
     */
    private void createBrainZombies() {
        cerebroSizes[0] = 6;
        cerebroSizes[1] = 12;
        cerebroSizes[2] = 8;

        TextureRegion chicoTop = new TextureRegion(spriteSheet2, 0, 256, 1024, 171);

        TextureRegion chicoMid = new TextureRegion(spriteSheet2, 0, 427, 1024, 85);

        TextureRegion chicoLow = new TextureRegion(spriteSheet2, 0, 512, 1024, 128);

        TextureRegion chicoFin = new TextureRegion(spriteSheet2, 512, 640, 150, 128);
        TextureRegion chicoFin2 = new TextureRegion(spriteSheet2, 672, 640, 114, 128);

        cerebroRegions[0] = chicoTop;
        cerebroRegions[1] = chicoMid;
        cerebroRegions[2] = chicoLow;
        cerebroRegions[3] = chicoFin;
        cerebroRegions[4] = chicoFin2;


        for (MapObject o : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (o.getName().equals("zombiecerebro1")) {
                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                brainCooldown = 450;
                spawnZombie(world, player, contactListener, spawnPosition, false, x, x + 2.14f, "izquierda", cerebroRegions, false, "cerebro", zombieScale, cerebroSizes, false);
                spawnPositions.add(spawnPosition);

            }
            if (o.getName().equals("zombiecerebro2")) {
                float x = (((Float) o.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                brainCooldown = 300;
                spawnZombie(world, player, contactListener, spawnPosition, true, x - 2.14f, x, "derecha", cerebroRegions, false, "cerebro", zombieScale, cerebroSizes, false);
                spawnPositions.add(spawnPosition);

            }
        }
    }

    /**
     * Makes one MovingPlatform for each object named plataforma1 to plataforma9 in
     * "crearplataformas"; other names are ignored. Each platform moves 0.32 units either side of
     * its converted x. Numbers 2, 5 and 8 use platformWide with width 1.6, and the rest use
     * platformNarrow with width 1.28. The next-to-last argument is 0.5, 0.7 or 0.9 depending on
     * the platform.
     */
    private void createPlatforms() {

        for (MapObject o : tiledMap.getLayers().get("crearplataformas").getObjects()) {
            if (o.getName().equals("plataforma1")) {
                // Converted like zombie spawns but with a 5-pixel vertical offset. The platform's
                // range is then x - 0.32 to x + 0.32 around (objectX + 14) / pixelsPerUnit.
                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(x, y);
                movingPlatform = new MovingPlatform(world, platformPosition, x - 0.32f, x + 0.32f, 1.28f, 0.32f, "derecha", this.platformNarrow, contactListener, 0.5f, false);
                stage.addActor(movingPlatform);

            }
            if (o.getName().equals("plataforma2")) {
                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(x, y);
                movingPlatform = new MovingPlatform(world, platformPosition, x - 0.32f, x + 0.32f, 1.6f, 0.32f, "derecha", this.platformWide, contactListener, 0.7f, false);
                stage.addActor(movingPlatform);

            }
            if (o.getName().equals("plataforma3")) {
                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(x, y);
                movingPlatform = new MovingPlatform(world, platformPosition, x - 0.32f, x + 0.32f, 1.28f, 0.32f, "derecha", this.platformNarrow, contactListener, 0.7f, false);
                stage.addActor(movingPlatform);

            }
            if (o.getName().equals("plataforma4")) {
                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(x, y);
                movingPlatform = new MovingPlatform(world, platformPosition, x - 0.32f, x + 0.32f, 1.28f, 0.32f, "derecha", this.platformNarrow, contactListener, 0.5f, false);
                stage.addActor(movingPlatform);

            }
            if (o.getName().equals("plataforma5")) {
                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(x, y);
                movingPlatform = new MovingPlatform(world, platformPosition, x - 0.32f, x + 0.32f, 1.6f, 0.32f, "derecha", this.platformWide, contactListener, 0.9f, false);
                stage.addActor(movingPlatform);

            }
            if (o.getName().equals("plataforma6")) {
                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(x, y);
                movingPlatform = new MovingPlatform(world, platformPosition, x - 0.32f, x + 0.32f, 1.28f, 0.32f, "derecha", this.platformNarrow, contactListener, 0.9f, false);
                stage.addActor(movingPlatform);

            }
            if (o.getName().equals("plataforma7")) {
                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(x, y);
                movingPlatform = new MovingPlatform(world, platformPosition, x - 0.32f, x + 0.32f, 1.28f, 0.32f, "derecha", this.platformNarrow, contactListener, 0.7f, false);
                stage.addActor(movingPlatform);

            }
            if (o.getName().equals("plataforma8")) {
                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(x, y);
                movingPlatform = new MovingPlatform(world, platformPosition, x - 0.32f, x + 0.32f, 1.6f, 0.32f, "derecha", this.platformWide, contactListener, 0.9f, false);
                stage.addActor(movingPlatform);

            }
            if (o.getName().equals("plataforma9")) {
                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(x, y);
                movingPlatform = new MovingPlatform(world, platformPosition, x - 0.32f, x + 0.32f, 1.28f, 0.32f, "derecha", this.platformNarrow, contactListener, 0.7f, false);
                stage.addActor(movingPlatform);

            }

        }
    }

    /**
     * Called every frame once the kill goal is reached. The first call builds one Coffin at each
     * recorded spawn position and resets frameCounter; after that, coffin is non-null and later
     * calls skip creation. Each call then lets releaseCoffin advance the coffins that were hit. If
     * no spawn positions were recorded, coffin stays null and frameCounter is reset on every call.
     */
    private void releaseCoffins() {
        if (coffin == null) {
            frameCounter = 0;
            for (Vector2 c : spawnPositions) {
                coffin = new Coffin(coffinName, world, c, coffinRegion, coffinSmallRegion, assets);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);

            }
        }
        releaseCoffin();
    }

    /**
     * Order matters: createSmallZombies fills chicoSizes, which createChickZombies reuses. Each
     * method scans the same layer, so spawnPositions ends up grouped by type in this order.
     */
    private void createAllZombies() {
        createSmallZombies();
        createChickZombies();
        createScrewZombies();
        createBrainZombies();
        createRingZombies();
        createMummies();
    }

    /**
     * Turns the map's tagged layers into Box2D bodies in the world built earlier. initShapes must
     * come before the create calls and disposeShapes after them. Only the stops layer passes true
     * as the last argument. The ground tag is read twice, once for rectangles and once for
     * polylines.
     */
    private void loadLevelMap() {
        com.elratec.halloweenzombie.control.MapPhysics.initShapes();
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        com.elratec.halloweenzombie.control.MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);

        com.elratec.halloweenzombie.control.MapPhysics.disposeShapes();
    }

    /**
     * Two-strip tornillos zombies; both start left with zero bounds. The second spawn uses offsets
     * 16 and 1 instead of 14 and 5.
     */
    private void createScrewZombies() {

        tornilloSizes[0] = 6;
        tornilloSizes[1] = 12;

        TextureRegion chicoTop = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);

        TextureRegion chicoMid = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);

        tornilloRegions[0] = chicoTop;
        tornilloRegions[1] = chicoMid;


        for (MapObject o : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (o.getName().equals("zombietornillos1")) {

                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, false, 0.0f, 0.0f, "izquierda", tornilloRegions, false, "tornillos", zombieScale, tornilloSizes, false);
                spawnPositions.add(spawnPosition);
            }
            if (o.getName().equals("zombietornillos2")) {
                float x = (((Float) o.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0.0f, 0.0f, "izquierda", tornilloRegions, false, "tornillos", zombieScale, tornilloSizes, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Builds one Enemy from the given bounds, direction, strips and sizes, names it after its
     * type, and adds it to zombies and the stage. freeZombie and updateFreedZombies later match on
     * that name, so only their six type strings take part in the conversions. Cooldowns come from
     * the brainCooldown and panCooldown fields, not from parameters.
     */
    private void spawnZombie(World w, Player p, CollisionListener cl, Vector2 pos, boolean isTouched, float bound1, float bound2, String dir, TextureRegion[] regions, boolean jumped, String tipo, float s, int[] sizes, boolean finished) {

       zombie = new Enemy(assets, stage, w, p, cl, pos, bound1, bound2, dir, regions, jumped, s, sizes, finished, tipo);

        zombie.setName(tipo);
        if (tipo.equals("cerebro")) {
            zombie.setBrainCooldown(this.brainCooldown);
        }
        if (tipo.equals("cacerola")) {
            zombie.setPanCooldown(this.panCooldown);
        }


        zombies.add(zombie);
        stage.addActor(zombie);

    }

    /**
     * Acts only while the listener reports the player hurt. Each frame the player is paused and
     * set dying until its dead flag is set; then one life is taken. With no lives left, the static
     * lives count is reset to ZombieGame.initialLives and GameOverScreen opens; otherwise a new
     * Level30Screen restarts the level. In both cases audio stops and this screen is disposed
     * before the switch, which is why render checks disposed afterwards.
     */
    private void checkLevelEnd() {

        if (contactListener.getPlayerHurt()) {

            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();

                if (player.getLives() == 0) {

                    Player.lives = ZombieGame.initialLives;
                    unloadLevelAudio();
                    this.dispose();


                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (bossMusic.isPlaying()) {
                        bossMusic.stop();
                    }
                    unloadLevelAudio();
                    this.dispose();

                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new Level30Screen(game));
                }
            }
        }
    }

    /**
     * Fetches the sheets, which must already be loaded in the shared AssetManager because get does
     * not load them, and gives each one linear filtering for scaling under the stretched viewport.
     * It then cuts each type's ZombieActor regions: a 128x128 frame, a 256x128 strip from the same
     * corner, and a 128x128 spare from a lower row. headRegion and cerebroWide share their
     * top-left corner.
     */
    private void loadTextures() {
        spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spriteSheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        spriteSheet3Bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        platformTexture = assets.get("gfx/plataformas/spritesheet.png", Texture.class);
        spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet3Bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        platformTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        bundle = assets.get("location/bundle", I18NBundle.class);

        chicaFrame = new TextureRegion(spriteSheet, 0, 533, 128, 128);
        chicaWide = new TextureRegion(spriteSheet, 0, 533, 256, 128);
        chicoFrame = new TextureRegion(spriteSheet, 0, 405, 128, 128);
        chicoWide = new TextureRegion(spriteSheet, 0, 405, 256, 128);
        tornilloFrame = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
        tornilloWide = new TextureRegion(spriteSheet2, 0, 640, 256, 128);
        headRegion = new TextureRegion(spriteSheet2, 256, 640, 128, 128);
        cerebroWide = new TextureRegion(spriteSheet2, 256, 640, 256, 128);
        cacerolaFrame = new TextureRegion(spriteSheet3, 0, 762, 128, 128);
        cacerolaWide = new TextureRegion(spriteSheet3, 0, 762, 256, 128);
        momiaFrame = new TextureRegion(spriteSheet3, 256, 762, 128, 128);
        momiaWide = new TextureRegion(spriteSheet3, 256, 762, 256, 128);

        chicoSpare = new TextureRegion(spriteSheet, 0, 661, 128, 128);
        chicaSpare = new TextureRegion(spriteSheet, 128, 661, 128, 128);
        tornilloSpare = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
        cerebroSpare = new TextureRegion(spriteSheet2, 128, 768, 128, 128);
        cacerolaSpare = new TextureRegion(spriteSheet3, 0, 890, 128, 128);
        momiaSpare = new TextureRegion(spriteSheet3, 128, 890, 128, 128);

    }

    /**
     * The stage uses an 800x928 StretchViewport, so the layout fills any screen without keeping
     * its aspect ratio. The stage must exist before createWorldAndMap builds the HUD on it.
     */
    private void createSkinAndStage() {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new BackSceneStage(this, new StretchViewport(800.0f, 928.0f));
    }

    /**
     * chica zombies reuse chicoSizes, so createSmallZombies must already have filled it.
     * zombiechica1 walks between 0.6 and its own x, starting left. zombiechica2, with offsets 16
     * and 1, walks between 7.36 and its x, starting right.
     */
    private void createChickZombies() {

        TextureRegion chicaTop = new TextureRegion(spriteSheet, 0, 206, 1024, 71);

        TextureRegion chicaLow = new TextureRegion(spriteSheet, 0, 277, 1024, 128);

        chicaRegions[0] = chicaTop;
        chicaRegions[1] = chicaLow;


        for (MapObject o : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (o.getName().equals("zombiechica1")) {

                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, x, "izquierda", chicaRegions, false, "chica", zombieScale, chicoSizes, false);
                spawnPositions.add(spawnPosition);
            }
            if (o.getName().equals("zombiechica2")) {
                float x = (((Float) o.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 1) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, x, "derecha", chicaRegions, false, "chica", zombieScale, chicoSizes, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Fills chicoSizes with 15 and 10 and cuts the two chico strips, then spawns zombiechico1 and
     * zombiechico2, each moving 0.4 units either side of its x. The second uses a 16-pixel
     * vertical offset.
     */
    private void createSmallZombies() {
        chicoSizes[0] = 15;
        chicoSizes[1] = 10;

        TextureRegion chicoTop = new TextureRegion(spriteSheet, 0, 0, 1024, 82);

        TextureRegion chicoLow = new TextureRegion(spriteSheet, 0, 82, 1024, 124);

        chicoRegions[0] = chicoTop;
        chicoRegions[1] = chicoLow;


        for (MapObject o : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (o.getName().equals("zombiechico1")) {

                float x = (((Float) o.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, false, x - 0.4f, x + 0.4f, "izquierda", chicoRegions, false, "chico", zombieScale, chicoSizes, false);
                spawnPositions.add(spawnPosition);
            }
            if (o.getName().equals("zombiechico2")) {
                float x = (((Float) o.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit;
                float y = (((Float) o.getProperties().get("y")) + 16) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactListener, spawnPosition, true, x - 0.4f, x + 0.4f, "derecha", chicoRegions, false, "chico", zombieScale, chicoSizes, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    // fixed 60 Hz physics step, frame time capped at 0.25 s
    private void stepPhysics() {
        // Whole 1/60 s steps run until less than one step remains; the rest stays for later
        // frames. The 0.25 s cap limits what one long frame can add.
        float frameTime = Gdx.graphics.getDeltaTime();
        // Example: a 0.05 s frame adds 0.05, which covers about three steps of 0.0167 s and leaves
        // almost nothing over. A 1 s stall adds only 0.25, which is about 15 steps, so a stall
        // cannot make the loop run on.
        accumulator += Math.min(frameTime, 0.25f);
        while (accumulator >= 0.016666668f) {
            accumulator -= 0.016666668f;
            // Each step advances the world by 1/60 s with 6 velocity and 2 position iterations.
            world.step(0.016666668f, 6, 2);
        }
    }

    /**
     * Cuts every region taken from the ninja and platform sheets, including the boss, coffin and
     * platform skins that later methods depend on. It then creates the player at startX, startY
     * and adds it to the stage. contactListener and backgroundHelper must already exist, because
     * Player receives both.
     */
    private void createPlayer() {
        player = null;
        TextureRegion regionPlayerRunShort = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion regionPlayerRunBar = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion regionPlayerJumpBar = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion regionPlayerDeadShort = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion regionPlayerRunLong = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion regionPlayerRotate = new TextureRegion(ninjaSheet, 0, 256, 64, 64);

        bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);

        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinSmallRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

        platformNarrow = new TextureRegion(platformTexture, 0, 0, 128, 32);
        platformWide = new TextureRegion(platformTexture, 0, 0, 160, 32);

        // Player reads frames by index; slots 0 to 4 and slot 6 are filled here.
        playerFrames = new TextureRegion[7];
        playerFrames[0] = regionPlayerDeadShort;
        playerFrames[1] = regionPlayerRunShort;
        playerFrames[2] = regionPlayerRunBar;
        playerFrames[3] = regionPlayerJumpBar;
        playerFrames[4] = regionPlayerRotate;
        playerFrames[6] = regionPlayerRunLong;

        Vector2 pos = new Vector2(startX, startY);

        player = new Player(world, contactListener, stage, playerFrames, pos, true, backgroundHelper, false, assets);

        stage.addActor(player);
    }

    /**
     * Builds the HUD on the existing stage with the stored score, loads the Tiled map, and creates
     * the map renderer, debug renderer, world and collision listener. The listener is set on the
     * world before createPlayer or any other method makes bodies, so every contact reaches it.
     */
    private void createWorldAndMap() {

        backgroundHelper = new com.elratec.halloweenzombie.control.Hud(stage, assets, levelTitle, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);
        tmxLoader = new TmxMapLoader();
        tiledMap = tmxLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        projectionMatrix = new Matrix4(stage.getCamera().combined);
        projectionMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);

        debugRenderer = new Box2DDebugRenderer();
        // Static shapes in the debug view are drawn red (RGBA 1, 0, 0, 1).
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        // Gravity is -10 on y; true lets bodies at rest sleep.
        world = new World(new Vector2(0, -10), true);
        contactListener = new CollisionListener();
        world.setContactListener(contactListener);


    }

    // bodies that fall too low are put back at the top; the player also wraps around horizontally
    private void keepBodiesInBounds() {
        Vector2 v = Vector2.Zero;
        // A player below y 1.4 reappears at y 8.5 in the same column, falling at 0.6 units per
        // second with its horizontal speed kept.
        if (player.getBodyY() < 1.4f) {
            Vector2 pos = player.getBody().getPosition();
            pos.y = 8.5f;
            player.getBody().setTransform(pos.x, pos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // Horizontal wrap over the range 0 to 8: leaving on the left puts the player at x 8.0, and
        // leaving on the right puts it at 0. The velocity is written back unchanged.
        if (player.getBodyX() < 0) {
            Vector2 pos = player.getBody().getPosition();
            pos.x = 8.0f;
            player.getBody().setTransform(pos.x, pos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        if (player.getBodyX() > 8.0f) {
            Vector2 pos = player.getBody().getPosition();
            pos.x = 0;
            player.getBody().setTransform(pos.x, pos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }


        // A zombie below 1.4 reappears at 8.5, moving down at 1.5. The break moves at most one
        // zombie per frame, so several fallen zombies are handled over successive frames.
        for (Enemy z : zombies) {
            Vector2 pos = z.getBody().getPosition();
            if (pos.y < 1.4f) {
                pos.y = 8.5f;
                z.getBody().setTransform(pos.x, pos.y, 0);
                z.getBody().setLinearVelocity(z.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }

    }

    /**
     * Each clip is queued only if it is not already loaded, so a restarted level reuses what the
     * previous attempt loaded. finishLoading blocks until the queued file is ready, so the get
     * calls below succeed. Both music tracks are set to loop.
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

        bossMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        bossMusic.setLooping(true);
    }

    /**
     * Every coffin that has been hit is launched and marked caught on each call. The first hit
     * coffin that is also dead is destroyed, given a removeActor action and counted in
     * coffinsOpened, and then the loop stops. It is taken out of the list after the loop, since
     * changing a LinkedList inside its for-each would break the iterator. At most one coffin is
     * counted per call.
     */
    public void releaseCoffin() {
        Coffin removeObj = null;

        for (Coffin ob : coffins) {
            if (ob.hit) {
                ob.launch();
                ob.caught = true;

                if (ob.dead) {
                    ob.destroy();
                    ob.addAction(Actions.removeActor());
                    removeObj = ob;
                    coffinsOpened++;
                    break;
                }
            }
        }
        if (removeObj != null) {
            coffins.remove(removeObj);
        }
    }

    /**
     * Rebuilds each freed ZombieActor that is revived and not finished as an Enemy at the same
     * position, with direction "movimientolibre" and its type's strips and sizes; the old body and
     * actor are removed first. Any other freed zombie has finished cleared, so a finished flag set
     * by releaseFreedZombie earlier in the frame blocks rebuilding for one pass only. Rebuilt
     * zombies are collected and removed from freedZombies after the loop.
     */
    public void updateFreedZombies() {
        LinkedList<ZombieActor> removeObjs = new LinkedList<ZombieActor>();
        Vector2 pos;
        for (ZombieActor ze : freedZombies) {
            if (ze.revived && !ze.finished) {
                pos = ze.getBody().getPosition();
                ze.removeBody();
                ze.remove();
                if (ze.getName().compareTo("chica") == 0) {
                    spawnType = "chica";
                    // The chica rebuild passes scale 0.0 and true as the finished argument. The
                    // other types pass 1.0 (1.5 for momia) and false.
                    zombie = new Enemy(assets, stage, world, player, contactListener, pos, 0.0f, 0.0f, "movimientolibre", chicaRegions, true, 0.0f, chicoSizes, true, spawnType);
                    zombie.setName("chica");
                } else if (ze.getName().compareTo("chico") == 0) {
                    spawnType = "chico";
                    zombie = new Enemy(assets, stage, world, player, contactListener, pos, 0.0f, 0.0f, "movimientolibre", chicoRegions, true, 1.0f, chicoSizes, false, spawnType);
                    zombie.setName("chico");
                } else if (ze.getName().compareTo("tornillos") == 0) {
                    spawnType = "tornillos";
                    zombie = new Enemy(assets, stage, world, player, contactListener, pos, 0.0f, 0.0f, "movimientolibre", tornilloRegions, true, 1.0f, tornilloSizes, false, spawnType);
                    zombie.setName("tornillos");
                } else if (ze.getName().compareTo("cerebro") == 0) {
                    spawnType = "cerebro";
                    zombie = new Enemy(assets, stage, world, player, contactListener, pos, 0.0f, 0.0f, "movimientolibre", cerebroRegions, true, 1.0f, cerebroSizes, false, spawnType);
                    zombie.setName("cerebro");
                    // randomInt picks the cooldown: 1 gives 150, 2 gives 200, 3 gives 250, and any
                    // other value falls back to 150. The cacerola branch below uses the same table
                    // for the pan cooldown.
                    int seed = zombie.randomInt(1, 3);
                    int cooldown = 150;
                    switch (seed) {
                        case 1:
                            cooldown = 150;
                            break;
                        case 2:
                            cooldown = 200;
                            break;
                        case 3:
                            cooldown = 250;
                            break;
                        default:
                            cooldown = 150;
                            break;
                    }
                    zombie.setBrainCooldown(cooldown);
                } else if (ze.getName().compareTo("cacerola") == 0) {
                    spawnType = "cacerola";
                    zombie = new Enemy(assets, stage, world, player, contactListener, pos, 0.0f, 0.0f, "movimientolibre", cacerolaRegions, true, 1.0f, cacerolaSizes, false, spawnType);
                    zombie.setName("cacerola");
                    int seed = zombie.randomInt(1, 3);
                    int cooldown = 150;
                    switch (seed) {
                        case 1:
                            cooldown = 150;
                            break;
                        case 2:
                            cooldown = 200;
                            break;
                        case 3:
                            cooldown = 250;
                            break;
                        default:
                            cooldown = 150;
                            break;
                    }
                    zombie.setPanCooldown(cooldown);
                } else if (ze.getName().compareTo("momia") == 0) {
                    spawnType = "momia";
                    zombie = new Enemy(assets, stage, world, player, contactListener, pos, 0.0f, 0.0f, "movimientolibre", momiaRegions, true, 1.5f, momiaSizes, false, spawnType);
                    zombie.setName("momia");
                }

                zombies.add(zombie);
                stage.addActor(zombie);
                removeObjs.add(ze);
            } else {
                ze.finished = false;
            }
        }
        freedZombies.removeAll(removeObjs);
    }

    /**
     * Polls the HUD each frame while the player is not hurt; left and right can both apply in the
     * same frame. The alternate jump press fires only when the player is not already shooting, and
     * it is cleared only when a shot starts. A press made during a shot therefore stays pending
     * and fires as soon as that shot ends.
     */
    public void handlePlayerInput() {

        if ((!contactListener.getPlayerHurt())) {
            if (backgroundHelper.isRightHeld()) {
                player.moveRight();
            }

            if (backgroundHelper.isLeftHeld()) {
                player.moveLeft();
            }

            if (backgroundHelper.isJumpPressed()) {
                player.jump();
            }


            if (backgroundHelper.isJumpAltPressed()) {
                if (!player.shooting) {
                    backgroundHelper.clearJumpAltPressed();
                    player.shoot();
                    shotSound.play();
                }
            }
        }
    }

    /**
     * Releases the map, renderer, actor bodies, stage, skin and debug renderer, and disposes the
     * world after the body removals that need it. On Android the current HUD score is submitted to
     * ZombieGame.services; that case falls through to default, which only breaks. Both losing a
     * life and finishing the level call this, so each of them submits a score.
     */
    @Override
    public void dispose() {

        super.dispose();
        tmxLoader = null;
        if (tiledMap != null) {
            tiledMap.dispose();
        }

        if (mapRenderer != null) {
            mapRenderer.dispose();
        }

        if (player != null) {
            player.destroyBody();
        }

        if (bossActor != null) {
            bossActor.removeBody();
        }


        if (movingPlatform != null) {
            movingPlatform.removeBody();
        }


        for (Enemy z : zombies) {
            z.destroyBody();
        }

        for (Coffin c : coffins) {
            c.destroy();
        }

        if (extraHelper != null) {
            extraHelper.destroy();
        }


        for (Actor a : stage.getActors()) {

            a.addAction(Actions.removeActor());

        }
        stage.dispose();
        uiSkin.dispose();
        debugRenderer.dispose();
        world.dispose();

        switch (com.badlogic.gdx.Gdx.app.getType()) {
            case Android: {
                ZombieGame.services.submitScore(com.elratec.halloweenzombie.control.Hud.getScore());
            }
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
     * Each frame runs input, one physics step and actor updates. The map is drawn before the stage
     * so actors appear over it, and lifecycle checks come last. Zombie conversion, coffins and the
     * boss pause while the player is dead; projectile cleanup runs until the screen is disposed.
     */
    @Override
    public void render(float delta) {
        super.render(delta);

        // Incremented once per render; only releaseCoffins resets it.
        frameCounter++;

        handlePlayerInput();

        stepPhysics();

        stage.act();


        // The stage camera is the viewport's OrthographicCamera, so the map renders in the same
        // space as the actors.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();

        stage.draw();


        checkLevelEnd();

        // checkLevelEnd may have disposed this screen and switched screens. Returning here keeps
        // the rest of the frame from using the released world and stage.
        if (disposed) {
            return;
        }

        keepBodiesInBounds();

        if (!player.isDying()) {

            freeZombie();

            releaseFreedZombie();

            // releaseFreedZombie may end the level and dispose the screen, hence the second check.
            if (disposed) {
                return;
            }

            updateFreedZombies();

            spawnBoss();
        }

        // Out-of-bounds Projectile actors are removed here, and hit ProjectileActor objects by
        // spawnZombies next.
        removeFinishedBosses();

        spawnZombies();
    }

    @Override
    public void resize(int width, int height) {
        // Only the viewport's screen size changes; its 800x928 world size and its camera are left
        // as they are.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // The stage takes input so that the HUD buttons on it respond. Catching the back key keeps
        // the Android back button from being handled by the system.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);

        // Level music starts here, using the track that loadSounds fetched in the constructor.
        levelMusic.play();
    }

    /**
     * Each freed zombie marked pendingRemoval is destroyed and marked finished. The first one also
     * hit by a pang loses its body, leaves the stage and is dropped from the list after the loop;
     * the others stay. Once ZombieActor.groupIndex equals killGoal, this method removes the boss,
     * releases coffins every frame, and ends the level when coffinsOpened reaches killGoal or
     * frameCounter passes levelTimeLimit.
     */
    public void releaseFreedZombie() {
        ZombieActor removeObj = null;

        for (ZombieActor ze : freedZombies) {
            if (ze.pendingRemoval) {
                ze.destroy();
                ze.finished = true;
                if (ze.hitByPang) {
                    ze.removeBody();
                    ze.addAction(Actions.removeActor());
                    removeObj = ze;
                    break;
                }
            }
        }
        if (removeObj != null) {
            freedZombies.remove(removeObj);
        }
        // bossActor is null if the boss never spawned or was already removed, so the boss is
        // removed at most once.
        if (ZombieActor.groupIndex == killGoal) {
            if (bossActor != null) {
                bossActor.removeBody();
                bossActor.addAction(Actions.removeActor());
                bossActor = null;
                if (bossMusic.isPlaying()) {
                    bossMusic.stop();
                }
            }

            releaseCoffins();
            if (((frameCounter > levelTimeLimit) || (coffinsOpened == killGoal)) && !levelEnding) {
                if (bossMusic.isPlaying()) {
                    bossMusic.stop();
                }
                if (levelMusic.isPlaying()) {
                    levelMusic.stop();
                }

                this.dispose();


                if (zombies.size() > 0) {
                    zombies.clear();
                }
                // A stored score of 30 or less is raised to 30 before leaving. Both branches then
                // open the same MenuScreen with the bundle text for historyKey and with nextLevel.
                if (ZombieGame.services.getScore() <= 30) {
                    ZombieGame.services.setScore(30);
                    game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevel));
                } else {
                    game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevel));
                }
            }
        }
    }

    /**
     * Converts the first Enemy whose disabled flag is set. Its body is destroyed, a ZombieActor
     * with the same type name is built at its position from that type's frame, wide and spare
     * regions, and it moves from zombies to freedZombies. Every remaining Enemy then has disabled
     * cleared, so another zombie disabled in the same frame is not converted. The break right
     * after zombies changes stops the for-each iterator from advancing over the changed list.
     */
    public void freeZombie() {

        for (Enemy ze : zombies) {
            if (ze.disabled) {
                // The position is read before destroyBody so that the ZombieActor starts at the
                // Enemy's last position.
                Vector2 pos = ze.getBody().getPosition();
                ze.destroyBody();
                ze.addAction(Actions.removeActor());

                if (ze.getName().compareTo("chica") == 0) {
                    spawnedZombie = new ZombieActor(world, contactListener, pos, chicaFrame, chicaWide, chicaSpare, assets, zombieSpeed, zombieScale);
                    spawnedZombie.setName("chica");
                } else if (ze.getName().compareTo("chico") == 0) {
                    spawnedZombie = new ZombieActor(world, contactListener, pos, chicoFrame, chicoWide, chicoSpare, assets, zombieSpeed, zombieScale);
                    spawnedZombie.setName("chico");
                } else if (ze.getName().compareTo("tornillos") == 0) {
                    spawnedZombie = new ZombieActor(world, contactListener, pos, tornilloFrame, tornilloWide, tornilloSpare, assets, zombieSpeed, zombieScale);
                    spawnedZombie.setName("tornillos");
                } else if (ze.getName().compareTo("cerebro") == 0) {
                    spawnedZombie = new ZombieActor(world, contactListener, pos, headRegion, cerebroWide, cerebroSpare, assets, zombieSpeed, zombieScale);
                    spawnedZombie.setName("cerebro");
                } else if (ze.getName().compareTo("cacerola") == 0) {
                    spawnedZombie = new ZombieActor(world, contactListener, pos, cacerolaFrame, cacerolaWide, cacerolaSpare, assets, zombieSpeed, zombieScale);
                    spawnedZombie.setName("cacerola");
                } else if (ze.getName().compareTo("momia") == 0) {
                    spawnedZombie = new ZombieActor(world, contactListener, pos, momiaFrame, momiaWide, momiaSpare, assets, zombieSpeed, zombieScale);
                    spawnedZombie.setName("momia");
                }

                freedZombies.add(spawnedZombie);
                stage.addActor(spawnedZombie);

                if (ze != null) {
                    zombies.remove(ze);
                }
                for (Enemy z : zombies) {
                    z.disabled = false;
                }

                break;
            }

        }

    }
}
