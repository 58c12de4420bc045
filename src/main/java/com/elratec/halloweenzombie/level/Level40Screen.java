/*
 * Runs one playable level. The constructor loads audio and sprite regions, then builds the stage,
 * a Box2D world with its contact listener, and the tiled map. It then creates the player and every
 * enemy placed on the map's "crearzombies" layer, and turns the map's tagged layers into static
 * collision bodies. Each render call counts a frame, applies HUD input, steps physics and draws
 * the map and stage, then runs the game rules in order: death check, position wrapping, turning
 * disabled enemies into ZombieActor bodies, clearing or reviving those bodies, and a one-time
 * boss. Enemies move between the zombies and deadZombies lists, one entry per step per frame. Once
 * the static ZombieActor.groupIndex equals requiredKills, coffins appear at the recorded spawn
 * points, and the screen hands over to a loading screen when enough coffins are opened or enough
 * frames pass.
 */
package com.elratec.halloweenzombie.level;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Crate;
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
 * The constructor calls its setup helpers in a fixed order because later helpers read fields set
 * by earlier ones: the sprite sheets, the stage, the Hud, the map, the world and the player.
 */
public class Level40Screen extends BaseScreen {
    /**
     * Taken from the game, so it is shared with other screens. Textures and the bundle must
     * already be loaded in it, because loadTextures only calls get, and get throws for assets that
     * are not loaded. Audio is loaded on demand by loadSounds.
     */
    final private AssetManager assetManager;
    /**
     * Every actor lives on this stage. show makes it the input processor, and render reuses its
     * camera as the map renderer's view.
     */
    public Stage stage;
    /**
     * Fetched in loadTextures. spriteSheet3bis supplies only the momia large frame, and ninjaSheet
     * supplies the player, HUD, boss panel and coffin regions.
     */
    private Texture spriteSheet, spriteSheet2, spriteSheet3, calabazaSheet, spriteSheet3bis, ninjaSheet;
    /**
     * Single regions used by convertZombiesToDead. For each enemy type there is a 128x128 region,
     * a 256-wide region at the same origin and a walk region. sidePanelRegion goes to the Boss,
     * and coffinRegion and coffinFrame go to each Coffin.
     */
    private TextureRegion chicoFrame, chicoFrameRight, tornilloFrame, chicaFrame, cerebroFrameLarge,
            cacerolaFrame, momiaFrame, fantasmaFrameSmall, calabazaFrame, chicaWalkFrame, sidePanelRegion,
            tornilloWide, cerebroFrameWide, cacerolaWide, momiaFrameSmall, fantasmaWide, calabazaWide,
            chicoWalkLeft, chicaWalkRight, tornilloFrameWalk, cerebroWalk, cacerolaWalk, momiaWalk,
            fantasmaFrame, calabazaWalk, coffinRegion, coffinFrame;
    /**
     * Null until spawnBonusItem creates the boss. checkWinCondition sets it back to null after
     * removing the boss's body and actor.
     */
    public Boss bonus = null;
    /**
     * Only dispose reads it, and only when it is non-null.
     */
    private MovingPlatform hud = null;
    private Crate pickup;
    private TmxMapLoader tmxLoader;
    /**
     * Loaded in initWorld. Every spawn method reads this map's "crearzombies" object layer, so
     * initWorld must run before spawnAllZombies.
     */
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    /**
     * A copy of the stage camera's combined matrix, scaled by pixelsPerUnit on x and y, built once
     * in initWorld.
     */
    private Matrix4 hudMatrix;
    /**
     * Gravity is (0, -10). Player, enemy, boss, coffin and map bodies all live in this world, and
     * dispose destroys it only after the actors' bodies.
     */
    private World physicsWorld;
    /**
     * The same listener is handed to the player, enemies, boss and dead bodies. Its getPlayerHurt
     * flag blocks input and triggers checkLevelEnd.
     */
    private CollisionListener contactHandler;
    private Box2DDebugRenderer debugRenderer;
    /**
     * Set true only at the end of dispose. render returns as soon as it sees true, so nothing
     * touches the disposed world or stage afterwards.
     */
    private boolean finished = false;
    /**
     * Live Enemy actors. spawnZombie and respawnFromDeadZombies add to it, convertZombiesToDead
     * removes from it, and it is cleared right after dispose on every screen change.
     */
    private LinkedList<Enemy> zombies = new LinkedList<>();
    /**
     * ZombieActor bodies left by disabled enemies. checkWinCondition clears them out, or
     * respawnFromDeadZombies turns them back into enemies.
     */
    private LinkedList<ZombieActor> deadZombies = new LinkedList<ZombieActor>();
    /**
     * One entry per enemy placed from the map, in spawn order. These become the coffin positions
     * in spawnCoffins. Revived enemies add nothing here.
     */
    private LinkedList<Vector2> spawnPositions = new LinkedList<>();
    /**
     * Coffins still on the stage. updateCoffins drops at most one per call, and dispose destroys
     * whatever remains.
     */
    private LinkedList<Coffin> coffins = new LinkedList<>();
    /**
     * Seconds of frame time not yet simulated, consumed 1/60 s at a time by stepPhysics.
     */
    private float physicsAccumulator = 0;
    /**
     * Each array is sized to the number of regions its spawn method fills. The same array is
     * passed to every Enemy of that type, including revived ones, so respawnFromDeadZombies
     * depends on the spawn methods having run in the constructor.
     */
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private TextureRegion[] fantasmaFrames = new TextureRegion[2];
    private TextureRegion[] calabazaFrames = new TextureRegion[3];
    /**
     * Passed to Enemy as randomFlags and filled with fixed values by the spawn methods before
     * their first spawn. There is no chica array; chica enemies receive chicoSpawnFlags.
     */
    private int[] chicoSpawnFlags = new int[2], tornilloSpawnFlags = new int[2],
            cerebroSpawnFlags = new int[3], cacerolaSpawnFlags = new int[3],
            momiaSpawnFlags = new int[4], fantasmaSpawnFlags = new int[2], calabazaSpawnFlags = new int[3];
    /**
     * Built in createPlayer. Enemies, the boss and the Hud-driven input all act on this instance.
     */
    public Player player;
    /**
     * Stays false in this class, and checkWinCondition only changes screen while it is false.
     */
    boolean levelEnding = false;
    private TextureRegion[] playerFrames;
    /**
     * Scratch field overwritten by every spawn loop. Each loop builds a new Vector2 before storing
     * it, so the entries in spawnPositions stay distinct.
     */
    private Vector2 spawnPosition;
    /**
     * The Hud created in initWorld. It is given to the Player and supplies the held and pressed
     * flags read by handleInput.
     */
    private Hud levelController;
    /**
     * The last ZombieActor built by convertZombiesToDead.
     */
    private ZombieActor deadZombie;
    /**
     * The last Enemy built by spawnZombie or respawnFromDeadZombies, used there to set its name
     * and cooldown.
     */
    private Enemy zombieTemp;
    /**
     * Once true, spawnBonusItem does nothing for the rest of this screen instance. A restart
     * builds a new screen, which starts at false.
     */
    private boolean bossSpawned = false;
    /**
     * 23 * 150 = 3450 rendered frames, compared against elapsedFrames in spawnBonusItem.
     */
    private final int bossSpawnTime = 23 * 150;
    /**
     * The value 6 is compared both with ZombieActor.groupIndex, which starts the coffin phase, and
     * with openedCoffins, which ends the level.
     */
    private final int requiredKills = 6;
    /**
     * Inside spawnZombie the parameters with the same names shadow this field and hitRadius, so
     * the per-enemy values passed by the spawn methods are the ones used there.
     */
    private final float zombieSpeed = 6f;
    private final float hitRadius = 1.5f;
    /**
     * Loaded from uiskin.json in createStageAndSkin and disposed in dispose.
     */
    Skin uiSkin;
    /**
     * Read in loadTextures, so the "location/bundle" asset must already be loaded.
     */
    I18NBundle bundle;

    //Music and sounds effects
    private Sound shotSound;
    /**
     * Looping track started in show. releaseAudio stops it, and so does checkWinCondition just
     * before the next level.
     */
    Music levelMusic;
    /**
     * Looping track that starts with the boss. It is stopped when the boss is removed, on death,
     * or at level change, and releaseAudio also unloads it.
     */
    private Music calabazaMusic;

    //set ups for each level
    private final float minSpawnX = 0.7f;
    /**
     * Together with minSpawnX this gives the player's start point (0.7, 1.7) in world units.
     */
    private final float playerSpawnHeight = 1.7f;
    /**
     * Shown through the Hud, which receives it in initWorld.
     */
    private final String levelName = "40 1-7";
    /**
     * Loaded with TmxMapLoader in initWorld. It must contain the "crearzombies" layer and the
     * tagged collision layers.
     */
    private final String mapPath = "gfx/tmx/level40/level40_1.tmx";
    /**
     * Passed to LoadingScreen when the level is won.
     */
    private final String nextLevelName = "level40_2";
    /**
     * Used both as a Coffin constructor argument and as each coffin actor's name.
     */
    private final String coffinName = "ataud";
    /**
     * 10 * 150 = 1500 frames. Because spawnCoffins resets elapsedFrames when the coffins appear,
     * this limit counts from that moment rather than from level start.
     */
    private final int timeLimit = 10 * 150;
    /**
     * Incremented once per render call. It drives both the boss delay and the coffin-phase limit.
     */
    private int elapsedFrames = 0;
    /**
     * Incremented in updateCoffins each time a coffin is destroyed. Reaching requiredKills ends
     * the level.
     */
    private int openedCoffins = 0;

    //POSIBILITIES AFTER IT IS KILLED ZOMBIES ASSETS
    private Coffin currentCoffin = null;
    /**
     * Type name of the most recently revived enemy, passed to Enemy as its type.
     */
    private String lastSpawnTypeName = "";
    /**
     * spawnZombie reads these when it is called, so the spawn methods set them just before each
     * call. For example, zombiecerebro1 gets a brain cooldown of 150 and zombiecerebro2 gets 250.
     */
    private int cerebroScore = 0, cacerolaScore = 0;

    /**
     * Kept alongside super.game; both refer to the game passed to the constructor.
     */
    ZombieGame game;

    /**
     * The order of the calls matters. loadTextures supplies ninjaSheet to initWorld's Hud, and
     * createStageAndSkin must precede initWorld because the Hud and hudMatrix use the stage.
     * initWorld creates the map, world and Hud needed by createPlayer, and the player must exist
     * before the enemies, which receive it.
     */
    public Level40Screen(ZombieGame game) {
        super(game);
        this.game = game;
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // The counter is static and so survives across screens. Resetting it here means a retry or
        // a new level starts counting from zero instead of inheriting the previous value.
        ZombieActor.groupIndex = 0;
        this.assetManager = super.game.getAssets();
        loadSounds();
        loadTextures();
        createStageAndSkin();
        initWorld();
        createPlayer();
        spawnAllZombies();
        loadMapLayers();
    }

    /**
     * Fills cacerolaFrames and spawns "cacerola" enemies for the map objects zombiecacerola1 and
     * zombiecacerola2.
     */
    private void spawnFantasmaZombies() {
        cacerolaSpawnFlags[0] = 6;
        cacerolaSpawnFlags[1] = 14;
        cacerolaSpawnFlags[2] = 8;
        // The three full-width strips stack on the sheet: y 0 with height 171 ends at 171, the
        // next strip has height 73 and ends at 244, and the third starts there.
        TextureRegion cacerolaFullFrame = new TextureRegion(spriteSheet3, 0, 0, 1024, 171);
        TextureRegion cacerolaWideFrame = new TextureRegion(spriteSheet3, 0, 171, 1024, 73);
        TextureRegion cacerolaLargeFrame = new TextureRegion(spriteSheet3, 0, 244, 1024, 128);
        // Both walk regions start at y = 64*12 - 6 = 762. The right one spans x 512 to 690 and the
        // left one spans x 690 to 804.
        TextureRegion cacerolaWalkRightFrame = new TextureRegion(spriteSheet3, 512, (64) * 12 - 6, 178, (64) * 2);
        TextureRegion cacerolaWalkLeftFrame = new TextureRegion(spriteSheet3, (512) + 178, (64) * 12 - 6, 114, (64) * 2);
        cacerolaFrames[0] = cacerolaFullFrame;
        cacerolaFrames[1] = cacerolaWideFrame;
        cacerolaFrames[2] = cacerolaLargeFrame;
        cacerolaFrames[3] = cacerolaWalkRightFrame;
        cacerolaFrames[4] = cacerolaWalkLeftFrame;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecacerola1")) {
                // Object coordinates are shifted by 14 px in x and 6 px in y before the division.
                // An object at x 86 yields (86 + 14) / pixelsPerUnit = 100 / pixelsPerUnit world
                // units.
                float x = ((((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float y = ((((Float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                int movementRange = 0;
                cacerolaScore = 150;
                // The arguments follow spawnZombie's parameter order. Here shouldRandomize is
                // true, and zombieSpeed and hitRadius are both 0.
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, true,
                        0, movementRange, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaSpawnFlags, false);
                // Recording the position here is what later puts a coffin at this spot.
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiecacerola2")) {
                float x = ((((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float y = ((((Float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                int movementRange = 4;
                cacerolaScore = 250;
                // shouldRandomize is false, zombieSpeed receives the object's x, and hitRadius
                // receives 4.
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, false,
                        x, movementRange, "izquierda", cacerolaFrames, false, "cacerola", 1.5f, cacerolaSpawnFlags, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Spawns two "momia" enemies with identical settings at the zombiemomia1 and zombiemomia2
     * objects.
     */
    private void spawnMomiaZombies() {
        momiaSpawnFlags[0] = 6;
        momiaSpawnFlags[1] = 14;
        momiaSpawnFlags[2] = 8;
        momiaSpawnFlags[3] = 8;
        // The strips chain down the sheet: y 372 with height 171 ends at 543, the next strip with
        // height 73 ends at 616, and the walk strip starts there. The large frame comes from
        // spriteSheet3bis instead.
        TextureRegion momiaFullFrame = new TextureRegion(spriteSheet3, 0, 372, 1024, 171);
        TextureRegion momiaWideFrame = new TextureRegion(spriteSheet3, 0, 543, 1024, 73);
        TextureRegion momiaLargeFrame = new TextureRegion(spriteSheet3bis, 0, 0, 1024, 128);
        TextureRegion momiaWalkLeftFrame = new TextureRegion(spriteSheet3, 0, 616, 1024, (64) * 2);
        momiaFrames[0] = momiaFullFrame;
        momiaFrames[1] = momiaWideFrame;
        momiaFrames[2] = momiaLargeFrame;
        momiaFrames[3] = momiaWalkLeftFrame;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiemomia1")) {
                float x = ((((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float y = ((((Float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                int movementRange = 0;
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, true,
                        0, movementRange, "izquierda", momiaFrames, false, "momia", 1.5f, momiaSpawnFlags, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiemomia2")) {
                float x = ((((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float y = ((((Float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                int movementRange = 0;
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, true,
                        0, movementRange, "izquierda", momiaFrames, false, "momia", 1.5f, momiaSpawnFlags, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Spawns "calabaza" enemies. Their y offset is 5 px rather than the 6 px used for cacerola and
     * momia.
     */
    private void spawnCalabazaZombies() {
        calabazaSpawnFlags[0] = 10;
        calabazaSpawnFlags[1] = 8;
        calabazaSpawnFlags[2] = 10;
        // The regions abut: y 370 with height 135 ends at 505, and y 505 with height 169 ends at
        // 674, where the walk strip begins.
        TextureRegion calabazaStandRightFrame = new TextureRegion(calabazaSheet, 0, 370, 1024, (64) * 2 + 7);
        TextureRegion calabazaStandLeftFrame = new TextureRegion(calabazaSheet, 0, 505, 1024, (64) * 2 + 41);
        TextureRegion calabazaWalkLeftFrame = new TextureRegion(calabazaSheet, 0, 674, 1024, 111);
        calabazaFrames[0] = calabazaStandRightFrame;
        calabazaFrames[1] = calabazaStandLeftFrame;
        calabazaFrames[2] = calabazaWalkLeftFrame;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecalabaza1")) {
                float x = ((((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float y = ((((Float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                float movementSpeed = 2.5f;
                // calabaza1 gets zombieSpeed 2.5 and its own x as hitRadius. calabaza2 below gets
                // 0 for both.
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, false,
                        movementSpeed, x, "izquierda", calabazaFrames, false, "calabaza", 1.5f, calabazaSpawnFlags, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiecalabaza2")) {
                float x = ((((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float y = ((((Float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                float movementSpeed = 0;
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, false,
                        movementSpeed, movementSpeed, "izquierda", calabazaFrames, false, "calabaza", 1.5f, calabazaSpawnFlags, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Goes over the stage's actors and removes each Projectile whose checkBounds reports true.
     */
    private void removeExpiredPickups() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile) {
                boolean shouldExpire = ((Projectile) actor).checkBounds();
                if (shouldExpire) {
                    ((Projectile) actor).removeBody();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * The boss appears at most once per screen instance, and only after more than 3450 frames. It
     * does not appear if the kill counter has already reached requiredKills or if a boss is
     * already on the stage.
     */
    private void spawnBonusItem() {
        if (!bossSpawned && ((elapsedFrames > bossSpawnTime) && (ZombieActor.groupIndex != requiredKills)) && !stage.getActors().contains(bonus, true)) {
            bossSpawned = true;
            // Placed at one tenth of the world width horizontally and 7.8 units up.
            Vector2 bossPos = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
            bonus = new Boss(physicsWorld, this.contactHandler, bossPos, sidePanelRegion, this.assetManager, this.player);
            stage.addActor(bonus);
            // Level music is not stopped here, so both tracks play together until the boss is
            // removed or the level changes.
            calabazaMusic.play();
        }
    }

    /**
     * Used on the death paths before dispose. Unloading calabaza.ogg means the next constructor's
     * loadSounds finds it missing and loads it again.
     */
    final void releaseAudio() {
        assetManager.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (calabazaMusic.isPlaying()) {
            calabazaMusic.stop();
        }
    }

    /**
     * Fills fantasmaFrames and spawns two "fantasma" enemies facing "derecha". clampPlayerBounds
     * never moves this type back up when it falls below the floor.
     */
    private void spawnFantasmaZombies2() {
        fantasmaSpawnFlags[0] = 7;
        fantasmaSpawnFlags[1] = 7;
        // The first strip spans y 0 to 182 (64*3 - 10). The second, with height 188, ends at 370,
        // which is where the calabaza standing frame begins on the same sheet.
        TextureRegion fantasmaFullFrame = new TextureRegion(calabazaSheet, 0, 0, 1024, (64) * 3 - 10);
        TextureRegion fantasmaLargeFrame = new TextureRegion(calabazaSheet, 0, (64) * 3 - 10, 1024, (64) * 3 - 4);
        fantasmaFrames[0] = fantasmaFullFrame;
        fantasmaFrames[1] = fantasmaLargeFrame;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiefantasma1")) {
                float x = ((((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float y = ((((Float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                float movement = 7f;
                // fantasma1 gets its x as zombieSpeed and 7 as hitRadius. fantasma2 below swaps
                // the roles, with 0.7 as speed and x as hitRadius.
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, false,
                        x, movement, "derecha", fantasmaFrames, false, "fantasma", 1.5f, fantasmaSpawnFlags, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiefantasma2")) {
                float x = ((((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float y = ((((Float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                float movement = 0.7f;
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, false,
                        movement, x, "derecha", fantasmaFrames, false, "fantasma", 1.5f, fantasmaSpawnFlags, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Fills cerebroFrames and spawns two "cerebro" enemies. cerebroScore is set before each call
     * so the brain cooldown differs: 150 for the first and 250 for the second.
     */
    private void spawnCerebroZombies() {
        cerebroSpawnFlags[0] = 6;
        cerebroSpawnFlags[1] = 12;
        cerebroSpawnFlags[2] = 8;
        // The strips run y 256 to 427, then 427 to 512, then 512 to 640. Both walk regions start
        // at y 640, with the right one at x 512 (150 wide) and the left one at x 672 (114 wide).
        TextureRegion cerebroFullFrame = new TextureRegion(spriteSheet2, 0, (64) * 4, 1024, (64) * 2 + 43);
        TextureRegion cerebroWideFrame = new TextureRegion(spriteSheet2, 0, (64) * 6 + 43, 1024, 85);
        TextureRegion cerebroLargeFrame = new TextureRegion(spriteSheet2, 0, (64) * 8, 1024, (64) * 2);
        TextureRegion cerebroWalkRightFrame = new TextureRegion(spriteSheet2, (64) * 8, (64) * 10, 64 * 2 + 22, (64) * 2);
        TextureRegion cerebroWalkLeftFrame = new TextureRegion(spriteSheet2, (64) * 8 + 160, (64) * 10, 114, (64) * 2);
        cerebroFrames[0] = cerebroFullFrame;
        cerebroFrames[1] = cerebroWideFrame;
        cerebroFrames[2] = cerebroLargeFrame;
        cerebroFrames[3] = cerebroWalkRightFrame;
        cerebroFrames[4] = cerebroWalkLeftFrame;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecerebro1")) {
                float x = ((((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float y = ((((Float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                cerebroScore = 150;
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition,
                        false, 0.6f, x, "izquierda", cerebroFrames, false, "cerebro", 1.5f, cerebroSpawnFlags, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiecerebro2")) {
                // This object uses a 16 px x offset, unlike the 14 px used for zombiecerebro1.
                float x = ((((Float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit);
                float y = ((((Float) object.getProperties().get("y")) + 6) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                cerebroScore = 250;
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition,
                        true, 7.36f, x, "derecha", cerebroFrames, false, "cerebro", 1.5f, cerebroSpawnFlags, false);

                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Called every frame once the kill counter equals requiredKills. currentCoffin is null only
     * before the first call, so coffins are created just once, one per entry in spawnPositions.
     */
    private void spawnCoffins() {
        if (currentCoffin == null) {
            // Resetting the counter here makes timeLimit in checkWinCondition measure frames since
            // the coffins appeared.
            elapsedFrames = 0;
            for (Vector2 position : this.spawnPositions) {
                currentCoffin = new Coffin(this.coffinName, physicsWorld, position, coffinRegion, coffinFrame, this.assetManager);
                currentCoffin.setName(this.coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        // Runs on every call, including the first, so hits on coffins are processed each frame.
        updateCoffins();
    }

    /**
     * This order fixes the order of spawnPositions, and therefore the order in which coffins are
     * created.
     */
    private void spawnAllZombies() {
        spawnChicoZombies();
        spawnChicaZombies();
        spawnTornilloZombies();
        spawnCerebroZombies();
        spawnFantasmaZombies();
        spawnMomiaZombies();
        spawnFantasmaZombies2();
        spawnCalabazaZombies();
    }

    /**
     * initShapes and disposeShapes bracket the body creation. Each tagged map layer becomes static
     * bodies, and the ghost-stop layer is built from polylines rather than rectangles.
     */
    private void loadMapLayers() {
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        // This is the only layer created with the last flag set to true.
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.ghostStopTag, ZombieGame.ghostStopTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Spawns two "tornillos" enemies with zero speed and range. The second uses offsets of 16 px
     * in x and 1 px in y.
     */
    private void spawnTornilloZombies() {
        tornilloSpawnFlags[0] = 6;
        tornilloSpawnFlags[1] = 12;
        TextureRegion tornilloFullFrame = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);
        TextureRegion tornilloLargeFrame = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);
        tornilloFrames[0] = tornilloFullFrame;
        tornilloFrames[1] = tornilloLargeFrame;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombietornillos1")) {
                float x = ((((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float y = ((((Float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, false,
                        0, 0, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloSpawnFlags, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombietornillos2")) {
                float x = ((((Float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit);
                float y = ((((Float) object.getProperties().get("y")) + 1) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, false,
                        0, 0, "izquierda", tornilloFrames, false, "tornillos", 1.5f, tornilloSpawnFlags, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Builds an Enemy on the stage and world and names it by type. convertZombiesToDead,
     * clampPlayerBounds and respawnFromDeadZombies later select behaviour by that name, so the
     * type strings here must match theirs.
     */
    private void spawnZombie(World physicsWorld, Player player, CollisionListener contactHandler, Vector2 spawnPosition, boolean shouldRandomize,
                             float zombieSpeed, float hitRadius, String startDirection, TextureRegion[] zombieFrames, boolean attackPlayer,
                             String type, float scale, int[] randomFlags, boolean shouldFollow) {
        zombieTemp = new Enemy(assetManager, stage, physicsWorld, player, contactHandler, spawnPosition, zombieSpeed, hitRadius, startDirection, zombieFrames, attackPlayer, scale, randomFlags, shouldFollow, type);
        zombieTemp.setName(type);
        // Uses whatever value cerebroScore or cacerolaScore holds at the time of the call, so
        // callers set those fields first.
        if(type.equals("cerebro")) zombieTemp.setBrainCooldown(cerebroScore);
        if(type.equals("cacerola")) zombieTemp.setPanCooldown(cacerolaScore);
        zombies.add(zombieTemp);
        stage.addActor(zombieTemp);
    }

    /**
     * Nothing happens until the contact listener reports the player hurt. After that, the player
     * is frozen and set dying every frame until Player.dead becomes true.
     */
    private void checkLevelEnd() {
        if (!contactHandler.getPlayerHurt()) return;
        player.setPaused(true);
        player.setDying(true);
        // A life is taken away each time dead is seen. At zero lives the static lives count is
        // reset for the next game and game over is shown. Otherwise a fresh Level40Screen restarts
        // this level.
        if (player.dead) {
            player.loseLife();
            if (player.getLives() == 0) {
                Player.lives = ZombieGame.initialLives;
                releaseAudio();
                // dispose sets finished, which makes render return right after this call.
                dispose();
                if(zombies.size() > 0) zombies.clear();
                super.game.setScreen(new GameOverScreen(super.game));
            } else {
                if (this.calabazaMusic.isPlaying()) {
                    this.calabazaMusic.stop();
                }
                releaseAudio();
                dispose();
                if(zombies.size() > 0) zombies.clear();
                super.game.setScreen(new Level40Screen(super.game));
            }
        }
    }

    /**
     * Fetches the sheets and bundle from the asset manager and sets linear filtering on every
     * sheet. It then cuts the single dead-body regions, each 128 tall, used by
     * convertZombiesToDead.
     */
    private void loadTextures() {
        spriteSheet = assetManager.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spriteSheet2 = assetManager.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spriteSheet3 = assetManager.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        spriteSheet3bis = assetManager.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        calabazaSheet = assetManager.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet = assetManager.get("gfx/ninja/spritesheet.png", Texture.class);
        spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        calabazaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet3bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assetManager.get("location/bundle", I18NBundle.class);
        // For each type the narrow region is 128 wide and the wide one is 256 wide at the same
        // origin. Here both chica regions start at y = 8*64 + 21 = 533.
        chicaFrame = new TextureRegion(spriteSheet, 0, 8 * 64 + 21, 128, 128);
        chicaWalkFrame = new TextureRegion(spriteSheet, 0, 8 * 64 + 21, 128 * 2, 128);
        chicoFrame = new TextureRegion(spriteSheet, 0, 6 * 64 + 21, 128, 128);
        chicoFrameRight = new TextureRegion(spriteSheet, 0, 6 * 64 + 21, 128 * 2, 128);
        tornilloFrame = new TextureRegion(spriteSheet2, 0, 10 * 64, 128, 128);
        tornilloWide = new TextureRegion(spriteSheet2, 0, 10 * 64, 128 * 2, 128);
        cerebroFrameLarge = new TextureRegion(spriteSheet2, 128 * 2, 10 * 64, 128, 128);
        cerebroFrameWide = new TextureRegion(spriteSheet2, 128 * 2, 10 * 64, 128 * 2, 128);
        cacerolaFrame = new TextureRegion(spriteSheet3, 0, (64 * 12) - 6, 128, 128);
        cacerolaWide = new TextureRegion(spriteSheet3, 0, (64 * 12) - 6, 128 * 2, 128);
        momiaFrameSmall = new TextureRegion(spriteSheet3, (128) * 2, (64) * 12 - 6, 128, 128);
        momiaFrame = new TextureRegion(spriteSheet3, (128) * 2, (64) * 12 - 6, (128) * 2, 128);
        fantasmaFrameSmall = new TextureRegion(calabazaSheet, (128) * 0, (64) * 12 + 17, 128, 128);
        fantasmaWide = new TextureRegion(calabazaSheet, (128) * 0, (64) * 12 + 17, (128) * 2, 128);
        calabazaFrame = new TextureRegion(calabazaSheet, (128) * 2, (64) * 12 + 17, 128, 128);
        calabazaWide = new TextureRegion(calabazaSheet, (128) * 2, (64) * 12 + 17, (128) * 2, 128);
        chicoWalkLeft = new TextureRegion(spriteSheet, 0, ((64) * 10) + 21, 128, 128);
        chicaWalkRight = new TextureRegion(spriteSheet, 0 + 128, ((64) * 10) + 21, 128, 128);
        tornilloFrameWalk = new TextureRegion(spriteSheet2, 0, ((64) * 12), 128, 128);
        cerebroWalk = new TextureRegion(spriteSheet2, 128, ((64) * 12), 128, 128);
        cacerolaWalk = new TextureRegion(spriteSheet3, 0, (128) * 7 - 6, 128, 128);
        momiaWalk = new TextureRegion(spriteSheet3, 0 + 128, (128) * 7 - 6, 128, 128);
        fantasmaFrame = new TextureRegion(calabazaSheet, 128 * 4, 128 * 6 + 17, 128, 128);
        calabazaWalk = new TextureRegion(calabazaSheet, 128 * 5, 128 * 6 + 17, 128, 128);
    }

    /**
     * The stage uses an 800 by 928 virtual size stretched to the window.
     */
    private void createStageAndSkin() {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new MenuBackKeyStage(this, new StretchViewport(800f, 928f));
    }

    /**
     * Spawns two "chica" enemies. chica2 gets shouldRandomize true, speed 7.36 and direction
     * "derecha".
     */
    private void spawnChicaZombies() {
        // The chica enemies share the chico flags array, so changes to either one affect both
        // types.
        int[] randomCounts = chicoSpawnFlags;
        TextureRegion chicaFullFrame = new TextureRegion(spriteSheet, 0, (64) * 3 + 14, 1024, (64) + 7);
        TextureRegion chicaLargeFrame = new TextureRegion(spriteSheet, 0, (64) * 4 + 21, 1024, (64) * 2);
        chicaFrames[0] = chicaFullFrame;
        chicaFrames[1] = chicaLargeFrame;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                float x = ((((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float y = ((((Float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                float movementSpeed = 0.6f;
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, false,
                        movementSpeed, x, "izquierda", chicaFrames, false, "chica", 1.5f, randomCounts, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiechica2")) {
                float x = ((((Float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit);
                float y = ((((Float) object.getProperties().get("y")) + 1) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                float movementSpeed = 7.36f;
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, true,
                        movementSpeed, x, "derecha", chicaFrames, false, "chica", 1.5f, randomCounts, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    // Fixed 60 Hz physics step, at most one step per frame
    private void stepPhysics() {
        float frameTime = Gdx.graphics.getDeltaTime();
        // A long pause adds at most 0.25 s. At 30 fps the accumulator gains about 0.033 each frame
        // but only 0.0167 is taken, so the world advances 1/60 s per frame and the remainder
        // accumulates.
        physicsAccumulator += Math.min(frameTime, 0.25f);
        if (physicsAccumulator >= 1 / 60f) {
            physicsAccumulator -= 1 / 60f;
            // Uses 6 velocity iterations and 2 position iterations.
            physicsWorld.step(1 / 60f, 6, 2);
        }
    }

    /**
     * Cuts the player's animation regions from ninjaSheet and places the player at (0.7, 1.7). It
     * also stores the regions used later by the boss and the coffins, so it must run before either
     * of those appears.
     */
    private void createPlayer() {
        player = null;
        TextureRegion chanIdle = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion chanWalk = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion chanDash = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion chanSlide = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion chanHit = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion hud = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        sidePanelRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinFrame = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        // Slots 0 to 4 and slot 6 are filled below.
        playerFrames = new TextureRegion[7];
        playerFrames[0] = chanSlide;
        playerFrames[1] = chanIdle;
        playerFrames[2] = chanWalk;
        playerFrames[3] = chanDash;
        playerFrames[4] = hud;
        playerFrames[6] = chanHit;
        Vector2 spawnPoint = new Vector2(minSpawnX, playerSpawnHeight);
        // levelController must already exist, which is why initWorld runs before this method.
        player = new Player(physicsWorld, contactHandler, stage, playerFrames, spawnPoint, true, levelController, false, assetManager);
        stage.addActor(player);
    }

    /**
     * Creates the Hud, map, map renderer, debug renderer and world. The Hud and hudMatrix both
     * read the stage, so createStageAndSkin must have run first.
     */
    private void initWorld() {
        levelController = new Hud(stage, assetManager, levelName, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);
        this.tmxLoader = new TmxMapLoader();
        tiledMap = this.tmxLoader.load(mapPath);
        this.mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        hudMatrix = new Matrix4(stage.getCamera().combined);
        hudMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);
        debugRenderer = new Box2DDebugRenderer();
        // Sets the colour used for static bodies to opaque red.
        debugRenderer.SHAPE_STATIC.set(1, 0f, 0f, 1);
        // Gravity pulls downward at 10 units per second squared, and bodies are allowed to sleep.
        physicsWorld = new World(new Vector2(0, -10), true);
        contactHandler = new CollisionListener();
        // Registering the listener before any body exists means every contact from the first step
        // is reported.
        physicsWorld.setContactListener(contactHandler);
    }

    /**
     * Sets chico's flags and spawns two "chico" enemies. chico2 uses a 16 px offset in both x and
     * y and gets shouldRandomize true.
     */
    private void spawnChicoZombies() {
        chicoSpawnFlags[0] = 15;
        chicoSpawnFlags[1] = 10;
        // The first strip is 82 px tall (32*2 + 18), and the second starts directly below it.
        TextureRegion chicoFullFrame = new TextureRegion(spriteSheet, 0, 0, 1024, (32 * 2) + 18);
        TextureRegion chicoLargeFrame = new TextureRegion(spriteSheet, 0, (32 * 2) + 18, 1024, 124);
        chicoFrames[0] = chicoFullFrame;
        chicoFrames[1] = chicoLargeFrame;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechico1")) {
                float x = ((((Float) object.getProperties().get("x")) + 14) / ZombieGame.pixelsPerUnit);
                float y = ((((Float) object.getProperties().get("y")) + 5) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                float movementSpeed = 0.6f;
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, false,
                        movementSpeed, x, "izquierda", chicoFrames, false, "chico", 1.5f, chicoSpawnFlags, false);
                spawnPositions.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico2")) {
                float x = ((((Float) object.getProperties().get("x")) + 16) / ZombieGame.pixelsPerUnit);
                float y = ((((Float) object.getProperties().get("y")) + 16) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, true,
                        7.36f, x, "derecha", chicoFrames, false, "chico", 1.5f, chicoSpawnFlags, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    // Wraps the player horizontally and drops fallen bodies back in from the top
    private void clampPlayerBounds() {
        Vector2 spawnPosition = Vector2.Zero;
        // A player below y 1.4 is moved to y 8.5 at the same x and given a downward velocity of
        // 0.6.
        if (player.getBodyY() < 1.4f) {
            spawnPosition = player.getBody().getPosition();
            spawnPosition.y = 8.5f;
            player.getBody().setTransform(spawnPosition.x, spawnPosition.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // Horizontal wrap: x below 0 jumps to 8, and x above 8 jumps to 0. For example, a body at
        // x 8.1 is moved to x 0, and both velocity components are kept.
        if (player.getBodyX() < 0) {
            spawnPosition = player.getBody().getPosition();
            spawnPosition.x = 8f;
            player.getBody().setTransform(spawnPosition.x, spawnPosition.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > 8f) {
            spawnPosition = player.getBody().getPosition();
            spawnPosition.x = 0f;
            player.getBody().setTransform(spawnPosition.x, spawnPosition.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        // At most one fallen enemy is moved back up per frame because of the break. Enemies named
        // "fantasma" are skipped.
        for (Enemy zombie : zombies) {
            spawnPosition = zombie.getBody().getPosition();
            if (spawnPosition.y < 1.4f && zombie.getName().compareTo("fantasma") != 0) {
                spawnPosition.y = 8.5f;
                zombie.getBody().setTransform(spawnPosition.x, spawnPosition.y, 0);
                zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    /**
     * Each asset is queued only if it is not already loaded, and finishLoading blocks until it is
     * ready, so the get calls below succeed. Both music tracks are set to loop.
     */
    private void loadSounds() {
        if (!assetManager.isLoaded("sounds/sfx/shot.ogg")) {
            assetManager.load("sounds/sfx/shot.ogg", Sound.class);
            assetManager.finishLoading();
        }
        if (!assetManager.isLoaded("sounds/sfx/pang.ogg")) {
            assetManager.load("sounds/sfx/pang.ogg", Sound.class);
            assetManager.finishLoading();
        }
        if (!assetManager.isLoaded("sounds/music/level.ogg")) {
            assetManager.load("sounds/music/level.ogg", Music.class);
            assetManager.finishLoading();
        }
        if (!assetManager.isLoaded("sounds/music/calabaza.ogg")) {
            assetManager.load("sounds/music/calabaza.ogg", Music.class);
            assetManager.finishLoading();
        }
        shotSound = assetManager.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = assetManager.get("sounds/music/level.ogg", Music.class);
        levelMusic.setLooping(true);
        calabazaMusic = assetManager.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    /**
     * Destroys and queues removal of each ProjectileActor that reports a hit.
     */
    private void removeFinishedEffects() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ProjectileActor) {
                if (((ProjectileActor) actor).isHit()) {
                    ((ProjectileActor) actor).destroy();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Every hit coffin is launched and marked caught. The first one that is also dead is
     * destroyed, counted in openedCoffins and dropped from the list.
     */
    public void updateCoffins() {
        Coffin coffinToSpawn = null;
        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    openedCoffins++;
                    coffinToSpawn = coffin;
                    // Stopping at the first destroyed coffin limits the count to one per call.
                    // Removing it after the loop keeps the for-each from failing on a list changed
                    // during iteration.
                    break;
                }
            }
        }
        if (coffinToSpawn != null)
            coffins.remove(coffinToSpawn);

    }

    /**
     * Finds the first dead body marked revived and not finished, removes its body and actor, and
     * puts a new Enemy of the same type at its position. The new enemy uses "movimientolibre",
     * speed 0, range 0 and attackPlayer true.
     */
    public void respawnFromDeadZombies() {
        ZombieActor deadActor = null;
        for (ZombieActor deadZombie : deadZombies) {
            if (deadZombie.revived && !deadZombie.finished) {
                // The position is read before removeBody, because the body is gone after that
                // call.
                Vector2 position = deadZombie.getBody().getPosition();
                deadZombie.removeBody();
                deadZombie.remove();
                if (deadZombie.getName().compareTo("chica") == 0) {
                    lastSpawnTypeName = "chica";
                    this.zombieTemp = new Enemy(this.assetManager, stage, physicsWorld, player,
                            contactHandler, position, 0, 0, "movimientolibre", chicaFrames, true, 0f, chicoSpawnFlags, true, lastSpawnTypeName);
                    zombieTemp.setName("chica");
                } else if (deadZombie.getName().compareTo("chico") == 0) {
                    lastSpawnTypeName = "chico";
                    this.zombieTemp = new Enemy(this.assetManager, stage, physicsWorld, player,
                            contactHandler, position, 0, 0, "movimientolibre", chicoFrames, true, 1f, chicoSpawnFlags, false, lastSpawnTypeName);
                    zombieTemp.setName("chico");
                } else if (deadZombie.getName().compareTo("tornillos") == 0) {
                    lastSpawnTypeName = "tornillos";
                    this.zombieTemp = new Enemy(this.assetManager, stage, physicsWorld, player,
                            contactHandler, position, 0, 0, "movimientolibre", tornilloFrames, true, 1f, tornilloSpawnFlags, false, lastSpawnTypeName);
                    zombieTemp.setName("tornillos");
                } else if (deadZombie.getName().compareTo("cerebro") == 0) {
                    lastSpawnTypeName = "cerebro";
                    this.zombieTemp = new Enemy(this.assetManager, stage, physicsWorld, player,
                            contactHandler, position, 0, 0, "movimientolibre", cerebroFrames, true, 1f, cerebroSpawnFlags, false, lastSpawnTypeName);
                    zombieTemp.setName("cerebro");
                    // The random draw maps 1 to 150, 2 to 200 and 3 to 250, and any other value
                    // falls back to 150. For example, a draw of 2 gives a brain cooldown of 200.
                    int points = zombieTemp.randomInt(1,3);
                    switch(points){
                        case 1:
                            points = 150;
                            break;
                        case 2:
                            points = 200;
                            break;
                        case 3:
                            points = 250;
                            break;
                        default:
                            points = 150;
                            break;
                    }
                    zombieTemp.setBrainCooldown(points);
                } else if (deadZombie.getName().compareTo("cacerola") == 0) {
                    lastSpawnTypeName = "cacerola";
                    this.zombieTemp = new Enemy(this.assetManager, stage, physicsWorld, player,
                            contactHandler, position, 0, 0, "movimientolibre", cacerolaFrames, true, 1f, cacerolaSpawnFlags, false, lastSpawnTypeName);
                    zombieTemp.setName("cacerola");
                    int points = zombieTemp.randomInt(1,3);
                    switch(points){
                        case 1:
                            points = 150;
                            break;
                        case 2:
                            points = 200;
                            break;
                        case 3:
                            points = 250;
                            break;
                        default:
                            points = 150;
                            break;
                    }
                    zombieTemp.setPanCooldown(points);
                } else if (deadZombie.getName().compareTo("momia") == 0) {
                    lastSpawnTypeName = "momia";
                    this.zombieTemp = new Enemy(this.assetManager, stage, physicsWorld, player,
                            contactHandler, position, 0, 0, "movimientolibre", momiaFrames, true, 1.5f, momiaSpawnFlags, false, lastSpawnTypeName);
                    zombieTemp.setName("momia");
                } else if (deadZombie.getName().compareTo("fantasma") == 0) {
                    lastSpawnTypeName = "fantasma";
                    this.zombieTemp = new Enemy(this.assetManager, stage, physicsWorld, player,
                            contactHandler, position, 0, 0, "movimientolibre", fantasmaFrames, true, 1.5f, fantasmaSpawnFlags, false, lastSpawnTypeName);
                    zombieTemp.setName("fantasma");
                } else if (deadZombie.getName().compareTo("calabaza") == 0) {
                    lastSpawnTypeName = "calabaza";
                    this.zombieTemp = new Enemy(this.assetManager, stage, physicsWorld, player,
                            contactHandler, position, 0, 0, "movimientolibre", calabazaFrames, true, 1.5f, calabazaSpawnFlags, false, lastSpawnTypeName);
                    zombieTemp.setName("calabaza");
                }
                zombies.add(this.zombieTemp);
                stage.addActor(this.zombieTemp);
                deadActor = deadZombie;
                break;
            } else {
                // Every body passed over before a match has finished reset to false. A flag set by
                // checkWinCondition earlier in the same frame therefore lasts only until this loop
                // reaches it.
                deadZombie.finished = false;
            }
        }
        // The list is changed only after the loop, for the same reason as in updateCoffins.
        if (deadActor != null) {
            deadZombies.remove(deadActor);
        }
    }

    /**
     * Input is ignored while the player is hurt. Right and left can both apply in one frame.
     */
    public void handleInput() {
        if (contactHandler.getPlayerHurt()) {
            return;
        }
        if (levelController.isRightHeld()) {
            player.moveRight();
        }
        if (levelController.isLeftHeld()) {
            player.moveLeft();
        }
        if (levelController.isJumpPressed()) {
            player.jump();
        }
        // Clearing the flag makes one press fire one shot. A press made while a shot is already in
        // progress is left pending until shooting ends.
        if (levelController.isJumpAltPressed() && !player.shooting) {
            levelController.clearJumpAltPressed();
            player.shoot();
            shotSound.play();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        levelController.dispose();
        tmxLoader = null;
        if (tiledMap != null) tiledMap.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        if (player != null) player.destroyBody();
        if (bonus != null) {
            bonus.removeBody();
        }
        if (hud != null) hud.removeBody();

        for (Enemy zombie : zombies) {
            zombie.destroyBody();
        }
        for (Coffin coffin : coffins) {
            coffin.destroy();
        }
        if (pickup != null) pickup.destroy();
        // Removal is queued as actions; stage.dispose below then clears the stage.
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        // On Android only, the current Hud score is submitted through the game's services before
        // teardown finishes.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.submitScore(com.elratec.halloweenzombie.control.Hud.getScore());
                break;
            default:
                break;
        }
        if (debugRenderer != null) debugRenderer.dispose();
        if (uiSkin != null) uiSkin.dispose();
        if (physicsWorld != null) physicsWorld.dispose();
        finished = true;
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
    public void render(float deltaTime) {
        super.render(deltaTime);
        elapsedFrames++;
        handleInput();
        stepPhysics();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkLevelEnd();
        if (finished) return;
        clampPlayerBounds();
        // While the player is dying, no enemies are converted, counted, revived or added as a
        // boss. Projectile cleanup still runs.
        if (!player.isDying()) {
            convertZombiesToDead();
            checkWinCondition();
            if (finished) return;
            respawnFromDeadZombies();
            spawnBonusItem();
        }
        removeExpiredPickups();
        removeFinishedEffects();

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
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Clears the first dead body flagged pendingRemoval that was also hit by pang, and removes it
     * from the list. When the kill counter equals requiredKills, it removes the boss, runs the
     * coffin phase, and moves to the next level after more than 1500 frames or once six coffins
     * are opened.
     */
    public void checkWinCondition() {
        ZombieActor deadActor = null;
        for (ZombieActor deadZombie : deadZombies) {
            if (deadZombie.pendingRemoval) {
                deadZombie.destroy();
                // Every flagged body seen before the break is marked finished, so
                // respawnFromDeadZombies, which runs later in the same frame, skips it.
                deadZombie.finished = true;
                if (deadZombie.hitByPang) {
                    deadZombie.removeBody();
                    deadZombie.addAction(Actions.removeActor());
                    deadActor = deadZombie;
                    break;
                }
            }
        }
        if (deadActor != null) {
            deadZombies.remove(deadActor);
        }
        if (ZombieActor.groupIndex == requiredKills) {
            if (bonus != null) {
                bonus.removeBody();
                bonus.addAction(Actions.removeActor());
                bonus = null;
                if(this.calabazaMusic.isPlaying()) this.calabazaMusic.stop();
            }
            spawnCoffins();
            // Because spawnCoffins reset elapsedFrames on its first call, the time check counts
            // frames since the coffins appeared.
            if ((elapsedFrames > timeLimit || openedCoffins == requiredKills) && !levelEnding) {
                if(this.calabazaMusic.isPlaying()) this.calabazaMusic.stop();
                if(levelMusic.isPlaying()) levelMusic.stop();
                dispose();
                if (zombies.size() > 0) zombies.clear();
                // dispose has already set finished, so render returns right after this method.
                super.game.setScreen(new LoadingScreen(super.game, nextLevelName));
            }
        }
    }

    /**
     * Replaces the first disabled enemy with a ZombieActor of the same name, built from that
     * type's three dead-body regions at the enemy's position, and adds it to deadZombies.
     */
    public void convertZombiesToDead() {
        for (Enemy zombie : this.zombies) {
            if (zombie.disabled) {
                // The position is taken before destroyBody, because the body is needed to read it.
                final Vector2 spawnPosition = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());
                if (zombie.getName().compareTo("chica") == 0) {
                    deadZombie = new ZombieActor(physicsWorld, contactHandler, spawnPosition, chicaFrame, chicaWalkFrame, chicaWalkRight, this.assetManager, 6f, 1.5f);
                    deadZombie.setName("chica");
                } else if (zombie.getName().compareTo("chico") == 0) {
                    deadZombie = new ZombieActor(physicsWorld, contactHandler, spawnPosition, chicoFrame, chicoFrameRight, chicoWalkLeft, this.assetManager, 6f, 1.5f);
                    deadZombie.setName("chico");
                } else if (zombie.getName().compareTo("tornillos") == 0) {
                    deadZombie = new ZombieActor(physicsWorld, contactHandler, spawnPosition, tornilloFrame, tornilloWide, tornilloFrameWalk, this.assetManager, 6f, 1.5f);
                    deadZombie.setName("tornillos");
                } else if (zombie.getName().compareTo("cerebro") == 0) {
                    deadZombie = new ZombieActor(physicsWorld, contactHandler, spawnPosition, cerebroFrameLarge, cerebroFrameWide, cerebroWalk, this.assetManager, 6f, 1.5f);
                    deadZombie.setName("cerebro");
                } else if (zombie.getName().compareTo("cacerola") == 0) {
                    deadZombie = new ZombieActor(physicsWorld, contactHandler, spawnPosition, cacerolaFrame, cacerolaWide, cacerolaWalk, this.assetManager, 6f, 1.5f);
                    deadZombie.setName("cacerola");
                } else if (zombie.getName().compareTo("momia") == 0) {
                    deadZombie = new ZombieActor(physicsWorld, contactHandler, spawnPosition, momiaFrameSmall, momiaFrame, momiaWalk, this.assetManager, 6f, 1.5f);
                    deadZombie.setName("momia");
                } else if (zombie.getName().compareTo("fantasma") == 0) {
                    deadZombie = new ZombieActor(physicsWorld, contactHandler, spawnPosition, fantasmaFrameSmall, fantasmaWide, fantasmaFrame, this.assetManager, 6f, 1.5f);
                    deadZombie.setName("fantasma");
                } else if (zombie.getName().compareTo("calabaza") == 0) {
                    deadZombie = new ZombieActor(physicsWorld, contactHandler, spawnPosition, calabazaFrame, calabazaWide, calabazaWalk, this.assetManager, 6f, 1.5f);
                    deadZombie.setName("calabaza");
                }
                deadZombies.add(deadZombie);
                stage.addActor(deadZombie);
                if (zombie != null) {
                    // Removing from the list being iterated is only possible because the loop
                    // breaks right after.
                    zombies.remove(zombie);
                }
                // After one conversion, every remaining enemy's disabled flag is cleared, so only
                // one enemy is converted per frame even if several were disabled.
                for (Enemy z : zombies) {
                    z.disabled = false;
                }
                break;
            }
        }
    }
}
