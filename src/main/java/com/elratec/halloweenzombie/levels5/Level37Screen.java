/*
 * Runs one playable level. The constructor loads sounds and textures, builds the stage, tiled map,
 * Box2D world and player, spawns enemies at named objects of the map's "crearzombies" layer, and
 * creates static bodies from tagged map layers. Each render call counts a frame, reads input,
 * steps physics at a fixed step, acts and draws the stage, then checks for player death. While the
 * player is not dying, a disabled Enemy is swapped for a falling ZombieActor; updateLevelState may
 * retire that actor, or reviveFallenZombies may turn it back into a free-moving Enemy. When
 * ZombieActor.groupIndex reaches requiredKills, a coffin appears at each recorded spawn point, and
 * opening enough coffins or running out the frame limit disposes the screen and moves to a
 * MenuScreen.
 */
package com.elratec.halloweenzombie.levels5;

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
import com.elratec.halloweenzombie.screens.MenuScreen;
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
 * Render, dispose and the disposed flag read in render come from BaseScreen. Each restart after a
 * lost life builds a fresh instance of this class, so all per-level counters start again from
 * their initial values.
 */
public class Level37Screen extends BaseScreen {

    // ---- Constantes de identidad / configuración del nivel ----
    private final int   bossTime             = 3450;
    /**
     * This value is checked in two places. ZombieActor.groupIndex equal to it marks the level as
     * cleared and blocks the boss. killCount equal to it, counted from opened coffins, ends the
     * level.
     */
    private final int   requiredKills        = 6;
    private final float fallSpeed            = 6f;
    /**
     * Every initial spawn passes this as the enemy radius. Revived enemies get their own per-type
     * radius instead.
     */
    private final float defaultRadius        = 1.5f;
    /**
     * This is the player's starting Box2D position in world units, used by createPlayer. The
     * spawnZombie parameter of the same name hides this field inside that method.
     */
    private final float startX               = .7f;
    private final float startY               = 1.7f;
    /**
     * The title is handed to the control Hud in setupMap.
     */
    private final String levelTitle          = "37 5-5";
    /**
     * setupMap loads this map with TmxMapLoader. Every spawn method and loadLevelObjects read
     * layers from it.
     */
    private final String mapPath             = "gfx/tmx/level37/level37_5.tmx";
    /**
     * When the stored score is at most this value, updateLevelState saves this value as the new
     * score when the level is won.
     */
    private final int    levelNumber         = 37;
    /**
     * nextLevel and storyKey both go to the MenuScreen opened on victory, storyKey after lookup in
     * the I18N bundle.
     */
    private final String nextLevel           = "level38_1";
    private final String storyKey            = "historialevel38";
    /**
     * Each Coffin gets this string both as a constructor argument and as its actor name.
     */
    private final String coffinName          = "ataud";
    /**
     * spawnCoffins resets frameCount to 0 when the coffins are created, so this limit counts
     * frames from coffin creation, not from level start.
     */
    private final int    timeLimit           = 25 * 60;   // 1500 frames
    /**
     * render increments this once per call. spawnBoss compares it with bossTime, and
     * updateLevelState compares it with timeLimit after spawnCoffins resets it.
     */
    private int frameCount = 0;
    /**
     * updateCoffins increments this once for each coffin it removes after that coffin reports
     * dead.
     */
    private int killCount = 0;

    /**
     * Field initializers run after BaseScreen's constructor returns, so super.game is already set
     * here. The game field declared below is still null at this point.
     */
    private final AssetManager assets = super.game.getAssets();

    /**
     * setupStage creates the stage. It holds every actor: player, enemies, dead sprites, coffins,
     * boss and projectiles.
     */
    public Stage stage;

    /**
     * This field hides the inherited game field. The constructor sets it, and every setScreen call
     * in this class goes through it.
     */
    ZombieGame game;
    /**
     * setupMap creates the world with gravity (0, -10). It must exist before createPlayer,
     * spawnEnemies and loadLevelObjects, because all of them create bodies in it.
     */
    private World physicsWorld;
    /**
     * This listener is installed on physicsWorld. handleInput and checkGameOver poll its
     * getPlayerHurt flag every frame.
     */
    private CollisionListener contactListener;

    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;

    private Box2DDebugRenderer debugRenderer;

    /**
     * spawnChicos fills this array. Chica enemies also receive it, both from spawnChicas and on
     * revive, so spawnChicos must run first.
     */
    private int[] chicoLimits = new int[2];

    private Texture sheet1;
    private Texture sheet2;
    private Texture sheet3;
    private Texture sheet3bis;
    private Texture sheet4;
    private Texture ninjaSheet;

    /**
     * These three regions are the tornillos dead sprite that spawnDeadSprite passes to
     * ZombieActor. They are cut in loadTextures.
     */
    private TextureRegion tornillosFrame;
    private TextureRegion tornillosWide;
    private TextureRegion tornillosIdle;
    /**
     * spawnTornillos fills the frames and limits. reviveFallenZombies reuses the same arrays for
     * revived tornillos.
     */
    private TextureRegion[] tornillosFrames = new TextureRegion[2];
    private int[] tornillosLimits = new int[2];

    /**
     * In loadTextures, each type's first two dead-sprite regions start at the same origin, one 128
     * px wide and one 256 px wide. The third region comes from a different spot on the sheet.
     */
    private TextureRegion chicoRegion;
    private TextureRegion chicoIdle;
    private TextureRegion chicoWide;

    private TextureRegion fantasmaIdle;
    private TextureRegion fantasmaWide;
    private TextureRegion fantasmaDead;

    private TextureRegion calabazaIdle;
    private TextureRegion calabazaWide;
    private TextureRegion calabazaDead;

    /**
     * spawnCalabazas fills this array. The revive path reuses it, so initial and revived calabazas
     * share these regions.
     */
    private TextureRegion[] calabazaFrames = new TextureRegion[3];

    private TextureRegion cerebroIdle;
    private TextureRegion cerebroFrame;
    private TextureRegion cerebroWide;

    private TextureRegion cacerolaIdle;
    private TextureRegion cacerolaFrame;
    private TextureRegion cacerolaWide;

    /**
     * For momia, loadTextures stores the 256-wide region in momiaIdle and the 128-wide one in
     * momiaFrame. spawnDeadSprite passes them in the order momiaFrame, momiaIdle, momiaWide.
     */
    private TextureRegion momiaIdle;
    private TextureRegion momiaFrame;
    private TextureRegion momiaWide;

    /**
     * Each spawn method fills its frame array once, before its first spawnZombie call.
     * reviveFallenZombies hands the same arrays to new enemies, so every enemy of one type shares
     * one array.
     */
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private TextureRegion[] fantasmaFrames = new TextureRegion[2];

    /**
     * These int arrays go straight to the Enemy constructor. Each spawn method writes its values
     * before spawning, so their contents hold from the first spawn of that type onward.
     */
    private int[] cerebroLimits = new int[3];
    private int[] cacerolaLimits = new int[3];
    private int[] momiaLimits = new int[4];
    private int[] fantasmaLimits = new int[2];
    private int[] calabazaLimits = new int[3];

    private TextureRegion chicaIdle;
    private TextureRegion chicaWalk;
    private TextureRegion chicaWide;

    private TextureRegion[] chicaFrames = new TextureRegion[2];

    /**
     * spawnChicos fills this array. It is also the frame array for revived chico enemies.
     */
    private TextureRegion chicoFrames[] = new TextureRegion[2];
    /**
     * This field is overwritten for every spawned enemy with a new Vector2. Because each position
     * is a new vector, every entry in spawnPoints is a distinct object.
     */
    private Vector2 spawnPos;

    /**
     * These are the live Enemy actors. spawnDeadSprite takes one out per frame,
     * reviveFallenZombies adds revived ones, keepBodiesInBounds wraps them, and dispose destroys
     * their bodies.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * These are ZombieActor dead sprites created by spawnDeadSprite. They stay here until
     * updateLevelState retires one after a pang hit, or reviveFallenZombies replaces it with a new
     * Enemy.
     */
    private LinkedList<ZombieActor> fallingZombies = new LinkedList<ZombieActor>();
    /**
     * Every initial spawn adds its position here. spawnCoffins later places one coffin at each
     * stored position.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    /**
     * These are the coffins created by spawnCoffins. updateCoffins removes at most one per call,
     * and dispose destroys any that remain.
     */
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();

    /**
     * createPlayer fills slots 0 to 4 and slot 6 of this seven-slot array. Slot 5 stays null.
     */
    private TextureRegion[] playerFrames;

    /**
     * This holds the seconds of frame time that stepPhysics has not yet simulated. Each physics
     * step consumes 1/60 s of it.
     */
    private float accumulator = 0;

    /**
     * setupStage loads the skin and dispose releases it.
     */
    Skin uiSkin;
    /**
     * This is fully qualified because the simple name Hud refers to the imported control Hud.
     * dispose destroys it when it is non-null.
     */
    private com.elratec.halloweenzombie.actor.Hud extraHud;

    /**
     * setupMap builds this as a copy of the stage camera's combined matrix, scaled up by
     * pixelsPerUnit on x and y.
     */
    private Matrix4 hudMatrix;

    public Player player;
    /**
     * createPlayer cuts both coffin regions from the ninja sheet. Every Coffin receives them, so
     * createPlayer must run before spawnCoffins.
     */
    private TextureRegion coffinRegion;
    private TextureRegion coffinOpen;

    /**
     * setupMap creates the controls, which are passed into Player, so setupMap must run before
     * createPlayer. handleInput reads the button state from them every frame.
     */
    private Hud controls;
    /**
     * Both tracks come from loadSounds and are set to loop. levelMusic starts in show.
     * calabazaMusic starts with the boss and stops when the level is cleared or the screen is
     * left.
     */
    Music levelMusic;
    private Music calabazaMusic;
    private Sound shotSound;

    private TextureRegion bossRegion;
    /**
     * bossActor stays null until spawnBoss creates it. updateLevelState removes it and sets it
     * back to null once groupIndex reaches requiredKills.
     */
    public Boss bossActor = null;

    I18NBundle bundle;

    /**
     * This holds the last ZombieActor built by spawnDeadSprite. It is added to fallingZombies and
     * the stage right after construction.
     */
    private ZombieActor deadZombie;

    /**
     * updateLevelState disposes and leaves the level only while this is false.
     */
    boolean finishing = false;


    public Level37Screen(ZombieGame game) {
        super(game);
        this.game = game;
        // Continuous rendering makes render run every frame. frameCount, and with it the boss and
        // time limits, count render calls, not seconds.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is a static counter shared by all ZombieActors, and the level-clear test
        // compares it with requiredKills. It is reset here because a restart after a lost life
        // builds a new screen while the static value would otherwise carry over.
        ZombieActor.groupIndex = 0;

        // The order matters. The stage must exist before setupMap builds the control Hud on it.
        // setupMap creates the world, listener and controls that createPlayer needs. The player
        // must exist before spawnEnemies, since every Enemy receives it. Static map bodies are
        // added last.
        this.loadSounds();
        this.loadTextures();
        this.setupStage();
        this.setupMap();
        this.createPlayer();
        this.spawnEnemies();
        this.loadLevelObjects();
    }

    private void spawnCacerolas() {
        // The three limit values are written before any cacerola is spawned, because Enemy
        // receives this array.
        cacerolaLimits[0] = 6;
        cacerolaLimits[1] = 14;
        cacerolaLimits[2] = 8;

        // The five frames are cut from sheet3. Three are full-width strips and two are smaller
        // regions at y 762.
        TextureRegion cacerola1 = new TextureRegion(sheet3, 0, 0, 1024, 171);
        TextureRegion cacerola2 = new TextureRegion(sheet3, 0, 171, 1024, 73);
        TextureRegion cacerola3 = new TextureRegion(sheet3, 0, 244, 1024, 128);
        TextureRegion cacerola4 = new TextureRegion(sheet3, 512, 762, 178, 128);
        TextureRegion cacerola5 = new TextureRegion(sheet3, 690, 762, 114, 128);

        cacerolaFrames[0] = cacerola1;
        cacerolaFrames[1] = cacerola2;
        cacerolaFrames[2] = cacerola3;
        cacerolaFrames[3] = cacerola4;
        cacerolaFrames[4] = cacerola5;

        // MapLayers.get returns null for an unknown name, so the map must contain a layer called
        // crearzombies or the next line fails.
        MapLayer mapLayer = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = mapLayer.getObjects();
        // Objects are matched by exact name. Each matching object spawns one enemy, and its
        // position is remembered for a later coffin.
        for (MapObject obj : objects) {
            if (obj.getName().equals("zombiecacerola1")) {
                // The map property is in pixels. The offset is added before converting to world
                // units: an object at x = 100 gives (100 + 14) / pixelsPerUnit. Casting the Object
                // to float requires the property to be a boxed Float.
                float spawnX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float spawnY = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPos = new Vector2(spawnX, spawnY);
                // spawnZombie reads cacerolaPoints to call setPanCooldown, so it is set just
                // before the call. The first cacerola gets 150 and the second gets 250.
                cacerolaPoints = 150;
                spawnZombie(physicsWorld, player, contactListener, spawnPos, true, 0f, 0, "izquierda", cacerolaFrames, false, "cacerola", defaultRadius, cacerolaLimits, false);

                // The same position later becomes a coffin location in spawnCoffins.
                spawnPoints.add(spawnPos);
            }
            if (obj.getName().equals("zombiecacerola2")) {
                float spawnX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float spawnY = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPos = new Vector2(spawnX, spawnY);
                cacerolaPoints = 250;
                spawnZombie(physicsWorld, player, contactListener, spawnPos, false, spawnX, 4f, "izquierda", cacerolaFrames, false, "cacerola", defaultRadius, cacerolaLimits, false);

                spawnPoints.add(spawnPos);
            }
        }
    }

    private void spawnMomias() {
        momiaLimits[0] = 6;
        momiaLimits[1] = 14;
        momiaLimits[2] = 8;
        momiaLimits[3] = 8;

        TextureRegion momia1 = new TextureRegion(sheet3, 0, 372, 1024, 171);
        TextureRegion momia2 = new TextureRegion(sheet3, 0, 543, 1024, 73);
        // This one frame comes from sheet3bis, not sheet3. loadTextures loads and filters that
        // extra sheet.
        TextureRegion momia3 = new TextureRegion(sheet3bis, 0, 0, 1024, 128);
        TextureRegion momia4 = new TextureRegion(sheet3, 0, 616, 1024, 128);

        momiaFrames[0] = momia1;
        momiaFrames[1] = momia2;
        momiaFrames[2] = momia3;
        momiaFrames[3] = momia4;
        MapLayer mapLayer = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = mapLayer.getObjects();
        for (MapObject obj : objects) {
            if (obj.getName().equals("zombiemomia1")) {
                float spawnX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float spawnY = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPos = new Vector2(spawnX, spawnY);
                // Both momia objects are spawned with identical arguments. Only their map
                // positions differ.
                spawnZombie(physicsWorld, player, contactListener, spawnPos, true, 0f, 0, "izquierda", momiaFrames, false, "momia", defaultRadius, momiaLimits, false);
                spawnPoints.add(spawnPos);
            }
            if (obj.getName().equals("zombiemomia2")) {
                float spawnX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float spawnY = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPos = new Vector2(spawnX, spawnY);
                spawnZombie(physicsWorld, player, contactListener, spawnPos, true, 0f, 0, "izquierda", momiaFrames, false, "momia", defaultRadius, momiaLimits, false);
                spawnPoints.add(spawnPos);
            }
        }
    }

    private void spawnCalabazas() {
        // The calabaza limits are written here before the first calabaza is spawned.
        calabazaLimits[0] = 10;
        calabazaLimits[1] = 8;
        calabazaLimits[2] = 10;

        TextureRegion calabaza1 = new TextureRegion(sheet4, 0, 370, 1024, 135);
        TextureRegion calabaza2 = new TextureRegion(sheet4, 0, 505, 1024, 169);
        TextureRegion calabaza3 = new TextureRegion(sheet4, 0, 674, 1024, 111);

        calabazaFrames[0] = calabaza1;
        calabazaFrames[1] = calabaza2;
        calabazaFrames[2] = calabaza3;
        MapLayer mapLayer = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = mapLayer.getObjects();
        for (MapObject obj : objects) {
            if (obj.getName().equals("zombiecalabaza1")) {
                float spawnX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                // Calabazas use a vertical offset of 5 px, where cacerolas and momias use 6.
                float spawnY = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPos = new Vector2(spawnX, spawnY);
                spawnZombie(physicsWorld, player, contactListener, spawnPos, false, 2.5f, spawnX, "izquierda", calabazaFrames, false, "calabaza", defaultRadius, calabazaLimits, false);

                spawnPoints.add(spawnPos);
            }
            if (obj.getName().equals("zombiecalabaza2")) {
                float spawnX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float spawnY = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPos = new Vector2(spawnX, spawnY);
                spawnZombie(physicsWorld, player, contactListener, spawnPos, false, 0f, 0f, "izquierda", calabazaFrames, false, "calabaza", defaultRadius, calabazaLimits, false);
                spawnPoints.add(spawnPos);
            }
        }
    }

    /**
     * Removes each Projectile actor whose checkBounds returns true. Its body is removed at once,
     * while the actor is only queued with a removeActor action. That action runs during the next
     * stage.act, so the actor array being iterated here is not changed during the loop.
     */
    private void removeDoneZombies() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile) {
                if (((Projectile) actor).checkBounds()) {
                    ((Projectile) actor).removeBody();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * This flag limits the boss to one appearance per screen instance, even after updateLevelState
     * removes it.
     */
    private boolean bossSpawned = false;
    private void spawnBoss() {
        // All four conditions must hold. For example, at frameCount 3451 with groupIndex 2 and no
        // boss yet, the boss spawns. Once groupIndex equals requiredKills, no boss appears.
        if(!bossSpawned && frameCount > bossTime && ZombieActor.groupIndex != requiredKills && !stage.getActors().contains(bossActor, true)) {
            // The boss is placed at one tenth of the world width and a height of 7.8 world units.
            Vector2 trappedSpawnPos = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
            bossActor = new Boss(physicsWorld, contactListener, trappedSpawnPos, bossRegion, assets, player);
            stage.addActor(bossActor);
            bossSpawned = true;
            // calabazaMusic starts with the boss. updateLevelState stops it when the level is
            // cleared, and releaseMusic stops it when the player loses.
            calabazaMusic.play();
        }
    }

    /**
     * checkGameOver calls this before dispose on both loss paths. It unloads the boss track from
     * the AssetManager, then stops whichever track is playing, so the new screen's loadSounds
     * finds the track missing and loads it again.
     */
    final void releaseMusic() {
        assets.unload("sounds/music/calabaza.ogg");
        if(levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if(calabazaMusic.isPlaying()) {
            calabazaMusic.stop();
        }
    }

    private void spawnFantasmas() {
        // Both fantasma limit values are 7.
        fantasmaLimits[0] = 7;
        fantasmaLimits[1] = 7;

        TextureRegion fantasma1 = new TextureRegion(sheet4, 0, 0, 1024, 182);
        TextureRegion fantasma2 = new TextureRegion(sheet4, 0, 182, 1024, 188);
        fantasmaFrames[0] = fantasma1;
        fantasmaFrames[1] = fantasma2;
        MapLayer mapLayer = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = mapLayer.getObjects();
        for (MapObject obj : objects) {
            if (obj.getName().equals("zombiefantasma1")) {
                float spawnX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float spawnY = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPos = new Vector2(spawnX, spawnY);
                // Fantasmas start facing "derecha", while most other types start "izquierda".
                spawnZombie(physicsWorld, player, contactListener, spawnPos, false, spawnX, 7f, "derecha", fantasmaFrames, false, "fantasma", defaultRadius, fantasmaLimits, false);

                spawnPoints.add(spawnPos);
            }
            if (obj.getName().equals("zombiefantasma2")) {
                float spawnX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float spawnY = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPos = new Vector2(spawnX, spawnY);
                spawnZombie(physicsWorld, player, contactListener, spawnPos, false, 0.7f, spawnX, "derecha", fantasmaFrames, false, "fantasma", defaultRadius, fantasmaLimits, false);
                spawnPoints.add(spawnPos);
            }
        }
    }

    /**
     * spawnZombie reads these fields for cerebro and cacerola cooldowns. reviveFallenZombies
     * declares local variables with the same names, which hide these fields there.
     */
    private int cerebroPoints = 0, cacerolaPoints = 0;
    private void spawnCerebros() {
        cerebroLimits[0] = 6;
        cerebroLimits[1] = 12;
        cerebroLimits[2] = 8;

        TextureRegion cerebro1 = new TextureRegion(sheet2, 0, 256, 1024, 171);
        TextureRegion cerebro2 = new TextureRegion(sheet2, 0, 427, 1024, 85);
        TextureRegion cerebro3 = new TextureRegion(sheet2, 0, 512, 1024, 128);
        TextureRegion cerebro4 = new TextureRegion(sheet2, 512, 640, 150, 128);
        TextureRegion cerebro5 = new TextureRegion(sheet2, 672, 640, 114, 128);

        cerebroFrames[0] = cerebro1;
        cerebroFrames[1] = cerebro2;
        cerebroFrames[2] = cerebro3;
        cerebroFrames[3] = cerebro4;
        cerebroFrames[4] = cerebro5;

        MapLayer mapLayer = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = mapLayer.getObjects();
        for (MapObject obj : objects) {
            if (obj.getName().equals("zombiecerebro1")) {
                float spawnX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float spawnY = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPos = new Vector2(spawnX, spawnY);
                // This is set before the call so that spawnZombie passes 150 to setBrainCooldown.
                // zombiecerebro2 gets 250.
                cerebroPoints = 150;
                spawnZombie(physicsWorld, player, contactListener, spawnPos, false, 0.6f, spawnX, "izquierda", cerebroFrames, false, "cerebro", defaultRadius, cerebroLimits, false);
                spawnPoints.add(spawnPos);
            }
            if (obj.getName().equals("zombiecerebro2")) {
                // zombiecerebro2 uses a 16 px horizontal offset, where zombiecerebro1 uses 14.
                float spawnX = ((float) obj.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float spawnY = ((float) obj.getProperties().get("y") + 6) / ZombieGame.pixelsPerUnit;
                spawnPos = new Vector2(spawnX, spawnY);
                cerebroPoints = 250;
                spawnZombie(physicsWorld, player, contactListener, spawnPos, true, 7.36f, spawnX, "derecha", cerebroFrames, false, "cerebro", defaultRadius, cerebroLimits, false);
                spawnPoints.add(spawnPos);
            }
        }
    }

    /**
     * Only the first call that finds currentCoffin null creates coffins. It resets frameCount and
     * places one coffin per spawn point, leaving currentCoffin pointing at the last one, so later
     * calls only run updateCoffins. With no spawn points, currentCoffin stays null and frameCount
     * is reset on every call.
     */
    private void spawnCoffins() {
        if (currentCoffin == null){
            frameCount = 0;
            for (Vector2 pos : spawnPoints) {
                currentCoffin = new Coffin(coffinName, physicsWorld, pos, coffinRegion, coffinOpen, assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        updateCoffins();
    }

    /**
     * Spawns enemies in the game.
     */
    private void spawnEnemies() {
        // spawnChicos must run before spawnChicas, because chicas use chicoLimits, which
        // spawnChicos fills. The call order also sets the order of spawnPoints and therefore of
        // the coffins.
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
        spawnCacerolas();
        spawnMomias();
        spawnFantasmas();
        spawnCalabazas();
    }

    private void loadLevelObjects() {
        // Shapes are initialized before any body is built and disposed after the last one. Each
        // call turns one tagged map layer into static bodies. Only the stops layer passes true as
        // the last argument.
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.lever1Tag, ZombieGame.lever1Tag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        // The moving-platform layer is read as polylines, where every other layer is read as
        // rectangles.
        MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.movingPlatformTag, ZombieGame.movingPlatformTag, false);
        MapPhysics.disposeShapes();
    }

    private void spawnTornillos() {
        // tornillosLimits has two entries. Revived tornillos receive the same array.
        tornillosLimits[0] = 6;
        tornillosLimits[1] = 12;

        TextureRegion tornillos1 = new TextureRegion(sheet2, 0, 0, 1024, 171);
        TextureRegion tornillos2 = new TextureRegion(sheet2, 0, 171, 1024, 85);
        tornillosFrames[0] = tornillos1;
        tornillosFrames[1] = tornillos2;
        MapLayer mapLayer = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = mapLayer.getObjects();
        for (MapObject obj : objects) {
            if (obj.getName().equals("zombietornillos1")) {
                float spawnX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float spawnY = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPos = new Vector2(spawnX, spawnY);
                spawnZombie(physicsWorld, player, contactListener, spawnPos, false, 0, 0, "izquierda", tornillosFrames, false, "tornillos", defaultRadius, tornillosLimits, false);
                spawnPoints.add(spawnPos);
            }
            if (obj.getName().equals("zombietornillos2")) {
                // zombietornillos2 uses offsets of 16 and 1 px, where zombietornillos1 uses 14 and
                // 5.
                float spawnX = ((float) obj.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float spawnY = ((float) obj.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                spawnPos = new Vector2(spawnX, spawnY);
                spawnZombie(physicsWorld, player, contactListener, spawnPos, false, 0, 0, "izquierda", tornillosFrames, false, "tornillos", defaultRadius, tornillosLimits, false);
                spawnPoints.add(spawnPos);
            }
        }
    }

    /**
     * This is the most recently built Enemy. spawnZombie and reviveFallenZombies both overwrite it
     * right before adding it to zombies and the stage.
     */
    private Enemy lastZombie;

    /**
     * Crea un nuevo zombi, lo guarda en la lista de zombis y lo añade al escenario.
     */
    private void spawnZombie(World physicsWorld,
                             Player player,
                             CollisionListener contactListener,
                             Vector2 position,
                             boolean waitingZombie,
                             float distance,
                             float startX,
                             String direction,
                             TextureRegion[] frames,
                             boolean collidedWithBall,
                             String name,
                             float radius,
                             int[] limits,
                             boolean immortal) {
        // The world, player and listener parameters hide the fields of the same name, but every
        // caller passes those fields. The Enemy constructor takes distance, startX, direction,
        // frames, collision flag, radius, limits, immortal flag and name, in that order.
        lastZombie = new Enemy(
                assets,
                stage,
                physicsWorld,
                player,
                contactListener,
                position,
                distance,
                startX,
                direction,
                frames,
                collidedWithBall,
                radius,
                limits,
                immortal,
                name
        );

        // The name is both an Enemy constructor argument and the actor name. spawnDeadSprite and
        // reviveFallenZombies later compare against this actor name.
        lastZombie.setName(name);
        // The cooldown uses whatever cerebroPoints or cacerolaPoints holds at the moment of the
        // call, which the spawn methods set just before calling.
        if(name.equals("cerebro"))
            lastZombie.setBrainCooldown(cerebroPoints);
        if(name.equals("cacerola"))
            lastZombie.setPanCooldown(cacerolaPoints);

        // The enemy goes into the zombies list, so the per-frame checks see it, and onto the
        // stage, so it acts and draws.
        zombies.add(lastZombie);
        stage.addActor(lastZombie);
    }

    /**
     * While the listener reports the player as hurt, this runs every frame and keeps the player
     * dying and paused. A life is taken only once player.dead becomes true, and the screen is then
     * replaced.
     */
    private void checkGameOver() {
        if (contactListener.getPlayerHurt()) {
            player.setDying(true);
            player.setPaused(true);
            if(player.dead) {
                player.loseLife();
                // With no lives left, the lives count is restored and the game-over screen is
                // shown. Otherwise a fresh Level37Screen restarts the level from its constructor.
                if (player.getLives() == 0){
                    // Player.lives is static, so it is restored here before the game-over screen.
                    // Otherwise the next run would start with no lives.
                    Player.lives = ZombieGame.initialLives;
                    releaseMusic();
                    // dispose runs before setScreen. render then sees the disposed flag and
                    // returns without touching the destroyed world.
                    dispose();
                    // The list is emptied after dispose has destroyed each enemy's body, so this
                    // screen keeps no references to them.
                    if(zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else {
                    // calabazaMusic is stopped here. releaseMusic then unloads it and checks both
                    // tracks again.
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    releaseMusic();
                    dispose();
                    if(zombies.size() > 0) {
                        zombies.clear();
                    }
                    // A fresh instance repeats the whole constructor sequence: textures, map,
                    // world, player and enemies are all built again.
                    game.setScreen(new Level37Screen(game));
                }
            }
        }
    }

    /**
     * Carga las texturas necesarias para el nivel, y crea las subimagenes
     * necesarias para los zombis y jugadores.
     */
    private void loadTextures() {
        // AssetManager.get throws when an asset is not loaded. These textures and the bundle are
        // not loaded by this class, so they must already be in the manager.
        sheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        sheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        sheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        sheet3bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        sheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        // Linear filtering smooths the sprites when the StretchViewport scales them.
        sheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet3bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);

        // These regions are the dead-sprite images that spawnDeadSprite passes to ZombieActor,
        // three per type.
        chicaIdle = new TextureRegion(sheet1, 0, 533, 128, 128);
        chicaWide = new TextureRegion(sheet1, 0, 533, 256, 128);
        chicoRegion = new TextureRegion(sheet1, 0, 405, 128, 128);
        chicoWide = new TextureRegion(sheet1, 0, 405, 256, 128);
        tornillosFrame = new TextureRegion(sheet2, 0, 640, 128, 128);
        tornillosWide = new TextureRegion(sheet2, 0, 640, 256, 128);
        cerebroIdle = new TextureRegion(sheet2, 256, 640, 128, 128);
        cerebroFrame = new TextureRegion(sheet2, 256, 640, 256, 128);
        cacerolaIdle = new TextureRegion(sheet3, 0, 762, 128, 128);
        cacerolaFrame = new TextureRegion(sheet3, 0, 762, 256, 128);
        momiaFrame = new TextureRegion(sheet3, 256, 762, 128, 128);
        momiaIdle = new TextureRegion(sheet3, 256, 762, 256, 128);
        fantasmaIdle = new TextureRegion(sheet4, 0, 785, 128, 128);
        fantasmaWide = new TextureRegion(sheet4, 0, 785, 256, 128);
        calabazaIdle = new TextureRegion(sheet4, 256, 785, 128, 128);
        calabazaWide = new TextureRegion(sheet4, 256, 785, 256, 128);

        // This third group holds 128-wide regions from other rows of the same sheets. Each type's
        // dead sprite uses one of them as its third region.
        chicoIdle = new TextureRegion(sheet1, 0, 661, 128, 128);
        chicaWalk = new TextureRegion(sheet1, 128, 661, 128, 128);
        tornillosIdle = new TextureRegion(sheet2, 0, 768, 128, 128);
        cerebroWide = new TextureRegion(sheet2, 128, 768, 128, 128);
        cacerolaWide = new TextureRegion(sheet3, 0, 890, 128, 128);
        momiaWide = new TextureRegion(sheet3, 128, 890, 128, 128);
        fantasmaDead = new TextureRegion(sheet4, 512, 785, 128, 128);
        calabazaDead = new TextureRegion(sheet4, 640, 785, 128, 128);
    }

    /**
     * Carga la skin de la interfaz de usuario y crea el escenario del nivel.
     */
    private void setupStage() {
        // The skin is read from an internal file here. dispose releases it.
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));

        // The stage uses a fixed 800 x 928 virtual area that is stretched to the window. The stage
        // also receives this screen as its first argument.
        stage = new BackKeyMenuDialogStage(this, new StretchViewport(800f, 928f));
    }

    /**
     * Crea las zombis chica definidas en el mapa.
     */
    private void spawnChicas() {
        // Both chica frames are full-width strips from sheet1.
        TextureRegion chica1 = new TextureRegion(sheet1, 0, 206, 1024, 71);
        TextureRegion chica2 = new TextureRegion(sheet1, 0, 277, 1024, 128);

        chicaFrames[0] = chica1;
        chicaFrames[1] = chica2;
        MapLayer mapLayer = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = mapLayer.getObjects();
        for (MapObject obj : objects) {
            if (obj.getName().equals("zombiechica1")) {
                float spawnX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float spawnY = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPos = new Vector2(spawnX, spawnY);
                // Chicas receive chicoLimits, not an array of their own.
                spawnZombie(physicsWorld, player, contactListener, spawnPos, false, 0.6f, spawnX, "izquierda", chicaFrames, false, "chica", defaultRadius, chicoLimits, false);
                spawnPoints.add(spawnPos);
            }
            if (obj.getName().equals("zombiechica2")) {
                float spawnX = ((float) obj.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                float spawnY = ((float) obj.getProperties().get("y") + 1) / ZombieGame.pixelsPerUnit;
                spawnPos = new Vector2(spawnX, spawnY);
                // zombiechica2 starts facing "derecha", with offsets of 16 and 1 px.
                spawnZombie(physicsWorld, player, contactListener, spawnPos, true, 7.36f, spawnX, "derecha", chicaFrames, false, "chica", defaultRadius, chicoLimits, false);
                spawnPoints.add(spawnPos);
            }
        }
    }

    /**
     * Physics runs on a fixed 1/60 s step, and frame time is capped at 0.25 s. Each call runs at
     * most one step. For example, a 0.02 s frame raises the accumulator to 0.02, one step runs,
     * and about 0.0033 s carries over to the next call.
     */
    private void stepPhysics() {
        float frameTime = Gdx.graphics.getDeltaTime();
        accumulator += Math.min(frameTime, 0.25f);
        if (accumulator >= 0.016666668f) {
            accumulator -= 0.016666668f;
            physicsWorld.step(0.016666668f, 6, 2);
        }
    }

    /**
     * Crea un nuevo jugador en el juego.
     */
    private void createPlayer() {
        // All player regions come from the ninja sheet, along with the boss and coffin regions
        // that later methods use.
        player = null;
        TextureRegion idle = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion walk = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion shoot = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion jump = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion dead = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion inside = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinOpen = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

        // The index decides the animation each region is used for inside Player: 0 jump, 1 idle, 2
        // walk, 3 shoot, 4 inside, 6 dead.
        playerFrames = new TextureRegion[7];
        playerFrames[0] = jump;
        playerFrames[1] = idle;
        playerFrames[2] = walk;
        playerFrames[3] = shoot;
        playerFrames[4] = inside;
        playerFrames[6] = dead;

        Vector2 physicsPlayerPos = new Vector2(startX, startY);
        // The player receives the stage, the controls and the listener built in setupMap, so this
        // must run after setupMap.
        player = new Player(physicsWorld, contactListener, stage, playerFrames, physicsPlayerPos, true, controls, false, assets);
        stage.addActor(player);
    }

    /**
     * Carga el mapa del juego en memoria desde un archivo.
     */
    private void setupMap() {
        // The control Hud is built first because createPlayer needs it. It starts from the score
        // that Hud.loadScore returns.
        controls = new Hud(stage, assets, levelTitle, Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        // The matrix is copied from the camera as it is at this moment. Scaling by pixelsPerUnit
        // lets it draw in world units.
        hudMatrix = new Matrix4(stage.getCamera().combined);
        hudMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

        debugRenderer = new Box2DDebugRenderer();
        // SHAPE_STATIC is a Color. Setting it to (1, 0, 0, 1) makes the debug renderer draw static
        // bodies in red.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        // The world has gravity of -10 on y. The second argument lets idle bodies sleep.
        physicsWorld = new World(new Vector2(0, -10), true);
        contactListener = new CollisionListener();
        physicsWorld.setContactListener(contactListener);
    }

    private void spawnChicos() {
        // These values are written before any chico or chica spawns, since both types use this
        // array.
        chicoLimits[0] = 15;
        chicoLimits[1] = 10;

        TextureRegion chico1 = new TextureRegion(sheet1, 0, 0, 1024, 82);
        TextureRegion chico2 = new TextureRegion(sheet1, 0, 82, 1024, 124);

        chicoFrames[0] = chico1;
        chicoFrames[1] = chico2;
        MapLayer mapLayer = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = mapLayer.getObjects();
        for (MapObject obj : objects) {
            if (obj.getName().equals("zombiechico1")) {
                float spawnX = ((float) obj.getProperties().get("x") + 14) / ZombieGame.pixelsPerUnit;
                float spawnY = ((float) obj.getProperties().get("y") + 5) / ZombieGame.pixelsPerUnit;
                spawnPos = new Vector2(spawnX, spawnY);
                spawnZombie(physicsWorld, player, contactListener, spawnPos, false, 0.6f, spawnX, "izquierda", chicoFrames, false, "chico", defaultRadius, chicoLimits, false);
                spawnPoints.add(spawnPos);
            }
            if (obj.getName().equals("zombiechico2")) {
                float spawnX = ((float) obj.getProperties().get("x") + 16) / ZombieGame.pixelsPerUnit;
                // zombiechico2 uses 16 px offsets on both axes, where zombiechico1 uses 14 and 5.
                float spawnY = ((float) obj.getProperties().get("y") + 16) / ZombieGame.pixelsPerUnit;
                spawnPos = new Vector2(spawnX, spawnY);
                spawnZombie(physicsWorld, player, contactListener, spawnPos, true, 7.36f, spawnX, "derecha", chicoFrames, false, "chico", defaultRadius, chicoLimits, false);
                spawnPoints.add(spawnPos);
            }
        }
    }

    private void keepBodiesInBounds() {
        Vector2 velocity = Vector2.Zero;
        // A player who falls below y 1.4 is put back at y 8.5 with a small downward speed, so it
        // drops in from the top while keeping its horizontal speed.
        if (player.getBodyY() < 1.4f) {
            // Changing the vector that getPosition returns does not move the body by itself.
            // setTransform applies the new position.
            Vector2 physicsPos = player.getBody().getPosition();
            physicsPos.y = 8.5f;
            player.getBody().setTransform(physicsPos.x, physicsPos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // The x axis wraps: below 0 the player moves to x 8, and above 8 it moves to x 0. For
        // example, a player at x 8.1 reappears at x 0 with the same velocity.
        if (player.getBodyX() < 0) {
            Vector2 physicsPos = player.getBody().getPosition();
            physicsPos.x = 8;
            player.getBody().setTransform(physicsPos.x, physicsPos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > 8f) {
            Vector2 physicsPos = player.getBody().getPosition();
            physicsPos.x = 0;
            player.getBody().setTransform(physicsPos.x, physicsPos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        // los zombis que caen por debajo del nivel reaparecen arriba, salvo los fantasmas
        for (Enemy zombie : zombies) {
            Vector2 physicsPos = zombie.getBody().getPosition();
            if (physicsPos.y < 1.4f) {
                if (zombie.getName().compareTo("fantasma") != 0) {
                    physicsPos.y = 8.5f;
                    zombie.getBody().setTransform(physicsPos.x, physicsPos.y, 0);
                    zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
                    // The break means at most one non-fantasma zombie is moved per frame. Others
                    // still below y 1.4 wait for later frames.
                    break;
                }
            }
        }
    }

    /**
     * Carga todos los recursos de sonido necesarios para el nivel.
     */
    private void loadSounds() {
        // Each missing asset is queued and then loaded at once with finishLoading, which blocks
        // until it is ready. Assets already loaded are left as they are.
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
        // Both tracks loop, so they play until something stops them.
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    /**
     * Each ProjectileActor whose isHit returns true is destroyed and queued for removal. As in
     * removeDoneZombies, the actor leaves the stage during the next stage.act.
     */
    private void removeExpiredEffects() {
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
     * currentCoffin is null until spawnCoffins creates the coffins, and stays non-null for the
     * rest of the screen's life.
     */
    private Coffin currentCoffin = null;

    /**
     * Abre los ataúdes activados. El primero que haya terminado se libera,
     * se quita del escenario y de la lista, y suma una muerte.
     */
    public void updateCoffins() {
        Coffin removedCoffin = null;
        // Every hit coffin gets launch() and caught = true on each call, not just once. Only the
        // first one that reports dead is removed per call, so six finished coffins take six frames
        // to count.
        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    removedCoffin = coffin;
                    killCount++;
                    break;
                }
            }
        }
        if (removedCoffin != null) {
            // Removal happens after the loop, because removing from a LinkedList inside its
            // for-each would throw.
            coffins.remove(removedCoffin);
        }
    }

    /**
     * This holds the type name of the enemy most recently built by reviveFallenZombies. It is also
     * passed to the Enemy constructor.
     */
    private String lastType = "";

    /**
     * Revive los zombis caídos: se elimina su cuerpo y se crea en su lugar
     * un nuevo zombi del mismo tipo, que se añade a la lista de zombis y a la escena.
     */
    public void reviveFallenZombies() {
        LinkedList<ZombieActor> remZombies = new LinkedList<ZombieActor>();
        for (ZombieActor fallenZombie : fallingZombies) {
            // Entries not yet revived, or marked finished by updateLevelState, are skipped.
            // finished is reset to false here, so a finished entry is skipped once and checked
            // again next frame.
            if (!fallenZombie.revived || fallenZombie.finished) {
                fallenZombie.finished = false;
                continue;
            }
            // The position is read before removeBody, because the body goes away on the next line.
            Vector2 zompos = fallenZombie.getBody().getPosition();
            fallenZombie.removeBody();
            fallenZombie.remove();
            if (fallenZombie.getName().compareTo("chica") == 0) {
                lastType  = "chica";
                // Revived enemies use direction "movimientolibre", zero distance and start, and
                // true for the collision flag. Chica is the only type revived with immortal true
                // and radius 0.
                lastZombie = new Enemy(
                        assets,
                        stage,
                        physicsWorld,
                        player,
                        contactListener,
                        zompos,
                        0f,
                        0f,
                        "movimientolibre",
                        chicaFrames,
                        true,
                        0f,
                        chicoLimits,
                        true,
                        lastType
                );
                lastZombie.setName("chica");
            } else {
                if (fallenZombie.getName().compareTo("chico") == 0) {
                    lastType = "chico";
                    // Chico, tornillos and cerebro are revived with radius 1. The types after
                    // cacerola use 1.5.
                    lastZombie = new Enemy(
                            assets,
                            stage,
                            physicsWorld,
                            player,
                            contactListener,
                            zompos,
                            0f,
                            0f,
                            "movimientolibre",
                            chicoFrames,
                            true,
                            1f,
                            chicoLimits,
                            false,
                            lastType
                    );
                    lastZombie.setName("chico");

                } else {
                    if (fallenZombie.getName().compareTo("tornillos") == 0) {
                        lastType = "tornillos";
                        lastZombie = new Enemy(
                                assets,
                                stage,
                                physicsWorld,
                                player,
                                contactListener,
                                zompos,
                                0f,
                                0f,
                                "movimientolibre",
                                tornillosFrames,
                                true,
                                1f,
                                tornillosLimits,
                                false,
                                lastType
                        );
                        lastZombie.setName("tornillos");
                    } else {
                        if (fallenZombie.getName().compareTo("cerebro") == 0) {
                            lastType = "cerebro";
                            lastZombie = new Enemy(
                                    assets,
                                    stage,
                                    physicsWorld,
                                    player,
                                    contactListener,
                                    zompos,
                                    0f,
                                    0f,
                                    "movimientolibre",
                                    cerebroFrames,
                                    true,
                                    1f,
                                    cerebroLimits,
                                    false,
                                    lastType
                            );
                            lastZombie.setName("cerebro");
                            // The cooldown is chosen at random: 1 gives 150, 2 gives 200 and 3
                            // gives 250. If randomInt returns anything else, the default of 150
                            // applies.
                            int rand = lastZombie.randomInt(1,3);
                            // This local variable hides the cerebroPoints field, so the
                            // initial-spawn value is not changed.
                            int cerebroPoints = 150;
                            switch (rand){
                                case 1: cerebroPoints = 150; break;
                                case 2: cerebroPoints = 200; break;
                                case 3: cerebroPoints = 250; break;
                            }
                            lastZombie.setBrainCooldown(cerebroPoints);
                        } else {
                            if (fallenZombie.getName().compareTo("cacerola") == 0) {
                                lastType = "cacerola";
                                lastZombie = new Enemy(
                                        assets,
                                        stage,
                                        physicsWorld,
                                        player,
                                        contactListener,
                                        zompos,
                                        0f,
                                        0f,
                                        "movimientolibre",
                                        cacerolaFrames,
                                        true,
                                        1f,
                                        cacerolaLimits,
                                        false,
                                        lastType
                                );
                                lastZombie.setName("cacerola");
                                int rand = lastZombie.randomInt(1, 3);
                                // This local variable hides the cacerolaPoints field. The switch
                                // picks 150, 200 or 250 just like the cerebro branch.
                                int cacerolaPoints = 150;
                                switch (rand) {
                                    case 1:
                                        cacerolaPoints = 150;
                                        break;
                                    case 2:
                                        cacerolaPoints = 200;
                                        break;
                                    case 3:
                                        cacerolaPoints = 250;
                                        break;
                                }
                                lastZombie.setPanCooldown(cacerolaPoints);
                            } else {
                                if (fallenZombie.getName().compareTo("momia") == 0) {
                                    lastType = "momia";
                                    lastZombie = new Enemy(
                                            assets,
                                            stage,
                                            physicsWorld,
                                            player,
                                            contactListener,
                                            zompos,
                                            0f,
                                            0f,
                                            "movimientolibre",
                                            momiaFrames,
                                            true,
                                            1.5f,
                                            momiaLimits,
                                            false,
                                            lastType
                                    );
                                    lastZombie.setName("momia");
                                } else {
                                    if (fallenZombie.getName().compareTo("fantasma") == 0) {
                                        lastType = "fantasma";
                                        lastZombie = new Enemy(
                                                assets,
                                                stage,
                                                physicsWorld,
                                                player,
                                                contactListener,
                                                zompos,
                                                0f,
                                                0f,
                                                "movimientolibre",
                                                fantasmaFrames,
                                                true,
                                                1.5f,
                                                fantasmaLimits,
                                                false,
                                                lastType
                                        );
                                        lastZombie.setName("fantasma");
                                    } else {
                                        if (fallenZombie.getName().compareTo("calabaza") == 0) {
                                            lastType = "calabaza";
                                            lastZombie = new Enemy(
                                                    assets,
                                                    stage,
                                                    physicsWorld,
                                                    player,
                                                    contactListener,
                                                    zompos,
                                                    0f,
                                                    0f,
                                                    "movimientolibre",
                                                    calabazaFrames,
                                                    true,
                                                    1.5f,
                                                    calabazaLimits,
                                                    false,
                                                    lastType
                                            );
                                            lastZombie.setName("calabaza");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Every revived enemy joins the live list and the stage, and its dead sprite is marked
            // for removal from fallingZombies.
            zombies.add(lastZombie);
            stage.addActor(lastZombie);
            remZombies.add(fallenZombie);
        }
        // Removal waits until after the loop because removing from the list during for-each would
        // throw. Every zombie revived in this pass is taken off fallingZombies.
        if (!remZombies.isEmpty()) {
            fallingZombies.removeAll(remZombies);
        }
    }

    /**
     * Maneja la entrada del usuario para el control del personaje del jugador.
     */
    public void handleInput() {
        // Input is ignored while the listener reports the player as hurt, so a dying player cannot
        // move or shoot.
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
            // A shot needs the alternate button pressed while the player is not already shooting.
            // Clearing the flag consumes the press, so one press gives one shot and one sound.
            if (controls.isJumpAltPressed() && !player.shooting) {
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Libera todos los recursos utilizados por el nivel.
     */
    @Override
    public void dispose() {
        // Bodies are destroyed here. The actors are only scheduled for removal and leave the stage
        // when stage.dispose clears it.
        super.dispose();
        // The controls are disposed first, then the map and renderer, then every body this screen
        // created. The world is disposed only after its bodies are destroyed.
        controls.dispose();
        mapLoader = null;
        if (tiledMap != null) tiledMap.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        if (player != null) player.destroyBody();
        if (bossActor != null) bossActor.removeBody();
        if (helper != null) helper.removeBody();
        for (Enemy zombie : zombies) {
            zombie.destroyBody();
        }
        for (Coffin coffin : coffins) {
            coffin.destroy();
        }
        if (extraHud != null) extraHud.destroy();
        // The world goes after player, boss, helper, enemy and coffin bodies, because those bodies
        // belong to it.
        if (physicsWorld != null) physicsWorld.dispose();
        if (debugRenderer != null) debugRenderer.dispose();
        if (uiSkin != null) uiSkin.dispose();

        // Each actor is queued for removal before stage.dispose releases the stage.
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();

        // Only on Android is the current Hud score handed to the services as coins.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.setCoins(Hud.getScore());
                break;
            default:
                break;
        }
    }

    /**
     * Método sobreescrito de hide(). Este metodo es invocado cada vez que el juego
     * es ocultado
     */
    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Método sobreescrito de pause(). Este método es invocado cada vez que el juego
     * es pausado
     */
    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Representa el nivel de juego actual y actualiza el estado del jugador y los zombis.
     * @param delta El tiempo transcurrido desde el último frame.
     */
    @Override
    public void render(float delta) {
        // Each frame runs in this order: input, physics step, actor updates, map draw, then stage
        // draw on top. Actions queued in the previous frame, such as removeActor, run inside
        // stage.act.
        super.render(delta);

        frameCount++;
        handleInput();
        stepPhysics();
        stage.act();

        // The map renderer follows the stage camera, so the map and the actors stay aligned.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();

        stage.draw();

        // checkGameOver may dispose this screen and switch to another. The disposed check stops
        // the rest of the frame from using the destroyed world.
        checkGameOver();
        if (disposed) return;

        keepBodiesInBounds();
        // The dead-sprite, level-state, revive and boss steps run only while player.isDying()
        // returns false.
        if (!player.isDying()) {
            spawnDeadSprite();
            updateLevelState();
            // updateLevelState can also dispose the screen on victory, so the same check follows
            // it.
            if (disposed) return;
            reviveFallenZombies();
            spawnBoss();
        }
        // Projectile and effect cleanup runs on every frame, even while the player is dying.
        removeDoneZombies();
        removeExpiredEffects();
    }

    /**
     * Método que se invoca cuando la ventana del juego cambia de tamaño.
     * @param width el nuevo ancho de la ventana en píxeles.
     * @param height la nueva altura de la ventana en píxeles.
     */
    @Override
    public void resize(int width, int height) {
        stage.getViewport().setScreenSize(width, height);
    }

    /**
     * Método sobreescrito de resume(). Este método es invocado cada vez que el juego
     * es nuevamente ejecutado.
     */
    @Override
    public void resume() {
        super.resume();
    }

    /**
     * dispose removes this platform's body when the field is non-null.
     */
    private MovingPlatform helper = null;
    /**
     * Muestra la pantalla del juego, inicializa los controles del usuario y reproduce la música del nivel.
     */
    @Override
    public void show() {
        super.show();
        // The stage receives all input. Catching the back key stops the system from handling it,
        // so the stage can react instead.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);

        // Level music starts when the screen is shown, not when it is constructed.
        levelMusic.play();
    }

    /**
     * Actualiza el estado del nivel: retira los zombis caídos ya terminados y,
     * cuando se alcanzan las muertes necesarias, abre los ataúdes y pasa al siguiente nivel.
     */
    public void updateLevelState() {
        ZombieActor removeZombie = null;
        // handle removal of falling objects
        for (ZombieActor zombie : fallingZombies) {
            if (zombie.pendingRemoval) {
                zombie.destroy();
                zombie.finished = true;
                if (zombie.hitByPang) {
                    zombie.removeBody();
                    zombie.addAction(Actions.removeActor());
                    removeZombie = zombie;
                    break;
                }
            }
        }
        if (removeZombie != null) {
            fallingZombies.remove(removeZombie);

        }
        // nivel superado: se retira el jefe y se pasa al siguiente nivel
        if (ZombieActor.groupIndex == requiredKills) {
            // The boss is removed once. The field is set to null so later frames skip this block.
            if (bossActor != null) {
                bossActor.removeBody();
                bossActor.addAction(Actions.removeActor());
                bossActor = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }
            // spawnCoffins runs every frame after the level is cleared. The first call creates the
            // coffins, and later calls only update them.
            spawnCoffins();
            // After coffin creation resets frameCount, the level ends once frameCount passes 1500
            // or killCount reaches 6, whichever comes first.
            if (frameCount > timeLimit || killCount == requiredKills) {
                if (!finishing) {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }
                    // The screen is disposed before the switch, and render returns right after
                    // this call because disposed is then set.
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    // The saved score only grows. It becomes 37 when the stored value is 37 or
                    // lower. Both branches open the same MenuScreen.
                    if (ZombieGame.services.getScore() <= levelNumber) {
                        ZombieGame.services.setScore(levelNumber);
                        game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevel));
                    } else {
                        game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevel));
                    }
                }
            }
        }
    }

    /**
     * Turns the first disabled Enemy into a falling ZombieActor at the same position. The enemy is
     * taken out of zombies, every other enemy's disabled flag is cleared, and the loop stops. The
     * break is needed because zombies was just changed inside its own for-each.
     */
    public void spawnDeadSprite() {
        for (Enemy zombie : zombies) {
            if (zombie.disabled) {
                // The position is read before destroyBody, so the dead sprite appears where the
                // enemy was.
                Vector2 zompos = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());
                if (zombie.getName().compareTo("chica") == 0) {
                    // Every type is built with the same two trailing values, 6 and 1.5. Only the
                    // regions and the name differ.
                    deadZombie = new ZombieActor(
                            physicsWorld,
                            contactListener,
                            zompos,
                            chicaIdle,
                            chicaWide,
                            chicaWalk,
                            assets,
                            6f,
                            1.5f
                    );
                    deadZombie.setName("chica");
                } else {
                    if (zombie.getName().compareTo("chico") == 0) {
                        deadZombie = new ZombieActor(
                                physicsWorld,
                                contactListener,
                                zompos,
                                chicoRegion,
                                chicoWide,
                                chicoIdle,
                                assets,
                                6f,
                                1.5f
                        );
                        deadZombie.setName("chico");
                    } else {
                        if (zombie.getName().compareTo("tornillos") == 0) {
                            deadZombie = new ZombieActor(
                                    physicsWorld,
                                    contactListener,
                                    zompos,
                                    tornillosFrame,
                                    tornillosWide,
                                    tornillosIdle,
                                    assets,
                                    6f,
                                    1.5f
                            );
                            deadZombie.setName("tornillos");
                        } else {
                            if (zombie.getName().compareTo("cerebro") == 0) {
                                deadZombie = new ZombieActor(
                                        physicsWorld,
                                        contactListener,
                                        zompos,
                                        cerebroIdle,
                                        cerebroFrame,
                                        cerebroWide,
                                        assets,
                                        6f,
                                        1.5f
                                );
                                deadZombie.setName("cerebro");
                            } else {
                                if (zombie.getName().compareTo("cacerola") == 0) {
                                    deadZombie = new ZombieActor(
                                            physicsWorld,
                                            contactListener,
                                            zompos,
                                            cacerolaIdle,
                                            cacerolaFrame,
                                            cacerolaWide,
                                            assets,
                                            6f,
                                            1.5f
                                    );
                                    deadZombie.setName("cacerola");
                                } else {
                                    if (zombie.getName().compareTo("momia") == 0) {
                                        deadZombie = new ZombieActor(
                                                physicsWorld,
                                                contactListener,
                                                zompos,
                                                momiaFrame,
                                                momiaIdle,
                                                momiaWide,
                                                assets,
                                                6f,
                                                1.5f
                                        );
                                        deadZombie.setName("momia");
                                    } else {
                                        if (zombie.getName().compareTo("fantasma") == 0) {
                                            deadZombie = new ZombieActor(
                                                    physicsWorld,
                                                    contactListener,
                                                    zompos,
                                                    fantasmaIdle,
                                                    fantasmaWide,
                                                    fantasmaDead,
                                                    assets,
                                                    6f,
                                                    1.5f
                                            );
                                            deadZombie.setName("fantasma");
                                        } else {
                                            if (zombie.getName().compareTo("calabaza") == 0) {
                                                deadZombie = new ZombieActor(
                                                        physicsWorld,
                                                        contactListener,
                                                        zompos,
                                                        calabazaIdle,
                                                        calabazaWide,
                                                        calabazaDead,
                                                        assets,
                                                        6f,
                                                        1.5f
                                                );
                                                deadZombie.setName("calabaza");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The dead sprite joins fallingZombies, where updateLevelState may retire it or
                // reviveFallenZombies may bring it back.
                fallingZombies.add(deadZombie);
                stage.addActor(deadZombie);
                if (zombie != null) {
                    zombies.remove(zombie);
                }
                // Clearing disabled on every remaining enemy means that others disabled in the
                // same frame are not turned into dead sprites later.
                Iterator<Enemy> iter = zombies.iterator();
                while (iter.hasNext()) {
                    iter.next().disabled = false;
                }
                break;
            }
        }
    }
}
