/*
 * Runs one level of the game as a libGDX screen: the constructor loads sounds and sprite sheets,
 * then builds the stage, the Box2D world and Tiled map, the player, one enemy per named object in
 * the map's "crearzombies" layer, and static bodies for the map's collision layers, each step
 * using what earlier steps made. Each render call reads input, steps physics and draws, then moves
 * enemies through a cycle held in lists: a disabled Enemy becomes a ZombieActor corpse, and a
 * revived corpse becomes a new free-moving Enemy of the same kind. Kinds are told apart only by
 * actor names. Once ZombieActor.groupIndex equals requiredKills, coffins appear at the recorded
 * spawn points and the level ends by disposing the screen and switching to the next one, while
 * losing all lives leads to the game-over screen.
 */
package com.elratec.halloweenzombie.level;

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
 * The level is fixed by the constant fields below together with the Tiled file at mapPath; all
 * screen state lives in instance fields, so checkWin restarts a level by building a new instance.
 */
public class LevelScreen extends BaseScreen {
    /**
     * Passed to the Hud constructor in createWorld together with the saved score.
     */
    private final String levelKey = "40 6-7";
    /**
     * Level name handed to LoadingScreen by updateCorpses when the level is completed.
     */
    private final String nextLevel = "level40_7";
    /**
     * Frame time given to every enemy spawned from the map and to revived calabaza, fantasma and
     * momia enemies; revived chico, tornillos, cerebro and cacerola enemies use 1f and chica uses
     * 0f.
     */
    private final float frameDuration = 1.5f;
    /**
     * Starting x of the player in world units; (offsetX, offsetY) is the position handed to Player
     * in createPlayer.
     */
    private final float offsetX = 0.7f;
    private final float offsetY = 1.7f;
    private final float zombieSpeed = 6.0f;
    /**
     * Name handed to every Coffin constructor in spawnCoffins.
     */
    private final String coffinName = "ataud";
    /**
     * Loaded by TmxMapLoader in createWorld; its "crearzombies" object layer and its collision
     * layers drive spawning and static bodies.
     */
    private final String mapPath = "gfx/tmx/level40/level40_6.tmx";

    /**
     * Stays null until spawnBoss creates it; updateCorpses removes it and sets it back to null
     * once the kill target is reached, and dispose only removes its body when it is non-null.
     */
    public Boss boss = null;
    public Stage stage;
    public Player player;

    /**
     * Supplies the held and pressed flags read by handleInput and is also given to Player;
     * disposed in dispose.
     */
    private Hud controls;
    private TmxMapLoader mapLoader;
    Skin skin;
    I18NBundle bundle;
    /**
     * Loaded in createWorld and read by every spawn method and by loadLevelMaps, so createWorld
     * must run before any of them.
     */
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    /**
     * Created in createWorld with gravity (0, -10); the bodies made by this screen belong to it,
     * so dispose destroys them before calling world.dispose.
     */
    private World world;
    private Box2DDebugRenderer debugRenderer;
    /**
     * Installed as the world's contact listener; its getPlayerHurt flag gates both handleInput and
     * checkWin.
     */
    private CollisionListener contactHandler;
    private boolean finished = false;
    private com.elratec.halloweenzombie.actor.Hud decoration;
    /**
     * A copy of the camera's combined matrix taken at construction, scaled by pixelsPerUnit on x
     * and y so world units map to pixels.
     */
    private Matrix4 mapMatrix;
    /**
     * Scratch position reused by the spawn methods; each spawn assigns a new Vector2, so the
     * entries stored in spawnPoints stay distinct objects.
     */
    private Vector2 spawnPosition;
    /**
     * Unstepped time carried between frames by stepWorld; a step is only taken when it holds at
     * least one time step, so it never goes negative.
     */
    private float accumulator = 0;
    /**
     * Cooldown read by spawnZombie for the next cacerola enemy; spawnCacerolas sets it to 150 or
     * 250 right before each call, and it starts at 0.
     */
    private int panPoints;
    Music levelMusic;
    private Music calabazaMusic;
    private Sound shotSound;
    /**
     * Field initializers run after the super constructor, so this reads game as BaseScreen has set
     * it; all textures, sounds and music in this screen come from this manager.
     */
    private final AssetManager assets = game.getAssets();
    /**
     * Live enemies; releaseZombies moves at most one disabled enemy per frame out of this list and
     * spawnFreeZombies adds revived ones.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * Corpses created by releaseZombies; updateCorpses and spawnFreeZombies take entries out of
     * it.
     */
    private LinkedList<ZombieActor> corpses = new LinkedList<ZombieActor>();
    /**
     * Position of every enemy spawned from the map, in spawn order; spawnCoffins later places one
     * coffin at each.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    /**
     * Coffins still in play; removeFirstCoffin takes out one dead coffin per call and counts it in
     * killCount.
     */
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();

    /**
     * Most recently built Enemy, shared as scratch by spawnZombie and spawnFreeZombies; both add
     * it to zombies and to the stage right after setting it.
     */
    private Enemy lastZombie;
    /**
     * Scratch corpse built by releaseZombies before it is added to corpses.
     */
    private ZombieActor corpse;
    /**
     * Last coffin created; once it is non-null, spawnCoffins no longer creates coffins or resets
     * ticks.
     */
    private Coffin coffin;
    private MovingPlatform overlay;


    private ZombieGame zombieGame;
    // sprites
    private Texture sheet1, sheet2, sheet3, sheet3bis, sheet4, ninjaSheet;
    /**
     * Each enemy kind has three single regions used for its corpse actor in releaseZombies: a
     * 128-pixel-wide region, a 256-pixel-wide region from the same origin, and a separate corpse
     * region, all 128 high and set in loadTextures.
     */
    private TextureRegion chicaFrame, chicaWideFrame;
    private TextureRegion chicaCorpseFrame;
    private TextureRegion chicoFrame, chicoWideFrame;
    private TextureRegion chicoCorpseFrame;
    private TextureRegion tornilloWideFrame;
    private TextureRegion tornilloFrame;
    private TextureRegion tornilloCorpseFrame;
    private TextureRegion brainSmallFrame;
    private TextureRegion cerebroWideFrame;
    private TextureRegion cerebroCorpseFrame;
    private TextureRegion cacerolaWideFrame;
    private TextureRegion cacerolaFrame;
    private TextureRegion cacerolaCorpseFrame;
    /**
     * For momia the names differ from that pattern: momiaIdleFrame is the narrow region,
     * momiaCorpseFrame the wide one and momiaFrame the corpse region, and releaseZombies passes
     * them in that order.
     */
    private TextureRegion momiaIdleFrame;
    private TextureRegion momiaFrame;
    private TextureRegion momiaCorpseFrame;
    private TextureRegion fantasmaFrame;
    private TextureRegion fantasmaFrame2;
    private TextureRegion fantasmaCorpseFrame;
    private TextureRegion calabazaFrame;
    private TextureRegion calabazaFrame2;
    private TextureRegion calabazaCorpseFrame;

    /**
     * Boss and coffin regions come from the ninja sheet and are set in createPlayer, not
     * loadTextures, so createPlayer must have run before spawnBoss or spawnCoffins use them.
     */
    private TextureRegion bossFrame;
    private TextureRegion ataudFrame;
    private TextureRegion ataudFrame2;

    /**
     * Player animation strips built in createPlayer; the array has seven slots and slot 5 is not
     * assigned, so it holds null.
     */
    private TextureRegion[] platformRegions;
    /**
     * Frame strips per enemy kind, filled by the matching spawn method and reused when
     * spawnFreeZombies revives a corpse of that kind.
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
     * Integer settings passed to Enemy as rows alongside the matching strip array; they are filled
     * in the spawn methods, and chica enemies use chicoRows.
     */
    private int[] chicoRows = new int[2];
    private int[] tornilloRows = new int[2];
    private int[] cerebroRows = new int[3];
    private int[] cacerolaRows = new int[3];
    private int[] momiaRows = new int[4];
    private int[] fantasmaRows = new int[2];
    private int[] calabazaRows = new int[3];

    // level status
    boolean levelEnded = false;
    /**
     * ticks must be strictly greater than this before spawnBoss creates the boss.
     */
    private final int bossTime = 3450;
    /**
     * Target compared with ZombieActor.groupIndex to start the coffin phase and with killCount to
     * end the level.
     */
    private final int requiredKills = 6;
    private boolean bossSpawned = false;
    /**
     * Once the coffin phase has reset ticks to 0, ticks above this value end the level even if
     * coffins remain.
     */
    private final int timeLimit = 1500;
    /**
     * Incremented once per render call; reset to 0 by the first spawnCoffins call.
     */
    private int ticks = 0;
    /**
     * Number of coffins destroyed by removeFirstCoffin.
     */
    private int killCount = 0;
    private String currentKind = "";
    /**
     * Cooldown read by spawnZombie for the next cerebro enemy; spawnCerebros sets it right before
     * each call.
     */
    private int brainPoints2;

    /**
     * The calls below depend on one another in order: textures before the stage, the stage before
     * createWorld (the Hud and the camera matrix use it), the world, listener and Hud before
     * createPlayer, the player and the map before spawnAllZombies, and the world and map before
     * loadLevelMaps.
     */
    public LevelScreen(ZombieGame g) {
        super(g);
        brainPoints2 = 0;
        zombieGame = g;
        // Continuous rendering makes render run every frame, which is what ticks counts.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static, so it is reset here; without this, a level restarted by checkWin
        // would start with the previous instance's count.
        ZombieActor.groupIndex = 0;
        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        spawnAllZombies();
        loadLevelMaps();
    }

    /**
     * Spawns one fantasma enemy for each "crearzombies" object named "zombiefantasma1" or
     * "zombiefantasma2". Map coordinates are pixels: x gets 14 and y gets 5 added before dividing
     * by pixelsPerUnit, so an object at (100, 40) spawns at (114, 45) / pixelsPerUnit in world
     * units. A missing layer, an object without a name, or x or y not stored as a Float makes this
     * throw.
     */
    private void spawnFantasmas() {
        fantasmaRows[0] = 7;
        fantasmaRows[1] = 7;

        // Two full-width strips stacked on sheet4, covering rows 0 to 181 and 182 to 369.
        TextureRegion ghost1 = new TextureRegion(sheet4, 0, 0, 1024, 182);
        TextureRegion ghost2 = new TextureRegion(sheet4, 0, 182, 1024, 188);

        fantasmaFrames[0] = ghost1;
        fantasmaFrames[1] = ghost2;

        // get returns null when the layer is absent, which makes getObjects throw.
        MapLayer zombieCoords = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = zombieCoords.getObjects();


        // The name tests are separate ifs, but the names differ, so each object spawns at most one
        // enemy; several objects with the same name each spawn their own.
        for (MapObject object : objects) {
            if (object.getName().equals("zombiefantasma1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14f) / ZombieGame.pixelsPerUnit;
                y = (y + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                // For "zombiefantasma1" the computed x goes in as limiteMin and 7f as limiteMax;
                // spawnZombie forwards both to Enemy unchanged.
                spawnZombie(world, player, contactHandler, spawnPosition, false, x, 7f,
                        "derecha", fantasmaFrames, false, "fantasma", frameDuration, fantasmaRows, false);

                // Recorded so spawnCoffins can later place a coffin here.
                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiefantasma2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14f) / ZombieGame.pixelsPerUnit;
                y = (y + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                // Here limiteMin is 0.7f and limiteMax is the computed x.
                spawnZombie(world, player, contactHandler, spawnPosition, false, 0.7f, x,
                        "derecha", fantasmaFrames, false, "fantasma", frameDuration, fantasmaRows, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Spawns momia enemies for "zombiemomia1" and "zombiemomia2" objects, using a y offset of 6
     * instead of 5; both start in direction "izquierda" with limits 0.
     */
    private void spawnMomias() {
        // zombies

        momiaRows[0] = 6;
        momiaRows[1] = 14;
        momiaRows[2] = 8;
        momiaRows[3] = 8;

        // Three strips come from sheet3 and the one at index 2 from sheet3bis, so both sheets must
        // be loaded.
        TextureRegion mum1 = new TextureRegion(sheet3, 0, 372, 1024, 171);
        TextureRegion mum2 = new TextureRegion(sheet3, 0, 543, 1024, 73);

        TextureRegion mum3 = new TextureRegion(sheet3bis, 0, 0, 1024, 128);
        TextureRegion mum4 = new TextureRegion(sheet3, 0, 616, 1024, 128);

        momiaFrames[0] = mum1;
        momiaFrames[1] = mum2;
        momiaFrames[2] = mum3;
        momiaFrames[3] = mum4;

        MapLayer zombieCoords = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = zombieCoords.getObjects();


        for (MapObject object : objects) {
            if (object.getName().equals("zombiemomia1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14f) / ZombieGame.pixelsPerUnit;
                y = (y + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactHandler, spawnPosition, true, 0.0f, 0.0f,
                        "izquierda", momiaFrames, false, "momia", frameDuration, momiaRows, false);

                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiemomia2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14f) / ZombieGame.pixelsPerUnit;
                y = (y + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactHandler, spawnPosition, true, 0.0f, 0.0f, "izquierda", momiaFrames,
                        false, "momia", frameDuration, momiaRows, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Spawns calabaza enemies for "zombiecalabaza1" and "zombiecalabaza2" objects with the same 14
     * and 5 pixel offsets as fantasma; the first gets limits 2.5f and its x, the second limits 0.
     */
    private void spawnCalabazas() {
        calabazaRows[0] = 10;
        calabazaRows[1] = 8;
        calabazaRows[2] = 10;

        // Three stacked strips on sheet4, starting at row 370 right below the fantasma strips.
        TextureRegion calabaza1 = new TextureRegion(sheet4, 0, 370, 1024, 135);
        TextureRegion calabaza2 = new TextureRegion(sheet4, 0, 505, 1024, 169);
        TextureRegion calabaza3 = new TextureRegion(sheet4, 0, 674, 1024, 111);

        calabazaFrames[0] = calabaza1;
        calabazaFrames[1] = calabaza2;
        calabazaFrames[2] = calabaza3;

        MapLayer zombieCoords = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = zombieCoords.getObjects();


        for (MapObject object : objects) {
            if (object.getName().equals("zombiecalabaza1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14f) / ZombieGame.pixelsPerUnit;
                y = (y + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactHandler, spawnPosition, false, 2.5f, x, "izquierda", calabazaFrames,
                        false, "calabaza", frameDuration, calabazaRows, false);

                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiecalabaza2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14f) / ZombieGame.pixelsPerUnit;
                y = (y + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactHandler, spawnPosition, false, 0.0f, 0.0f, "izquierda", calabazaFrames,
                        false, "calabaza", frameDuration, calabazaRows, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Drops Projectile actors whose checkBounds returns true. The body is removed at once so it
     * leaves the physics world, while the actor is removed through a removeActor action that runs
     * on a later stage.act, which keeps the actor array unchanged while this loop walks it.
     */
    private void removeFinishedActors() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile) {
                boolean finished = ((Projectile) actor).checkBounds();
                if (finished) {
                    ((Projectile) actor).removeBody();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Creates the boss at most once per screen: it returns early if one was already spawned, if
     * ticks has not passed bossTime, if the kill target is already met, or if the boss is already
     * on the stage. The boss appears at (widthUnit / 10, 7.8) in world units and the calabaza
     * track starts with it.
     */
    private void spawnBoss() {
        if (bossSpawned || ticks <= bossTime || ZombieActor.groupIndex == requiredKills || stage.getActors().contains(boss, true)) {
            return;
        }

        Vector2 bossPos = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
        boss = new Boss(world, contactHandler, bossPos, bossFrame, assets, player);

        stage.addActor(boss);
        bossSpawned = true;
        // loadSounds set this track to loop, so it plays until updateCorpses, checkWin or
        // releaseMusic stops it.
        calabazaMusic.play();
    }

    /**
     * Unloads the calabaza track from the asset manager, so loadSounds in the next LevelScreen
     * loads it again, then stops whichever tracks are still playing; the level track stays loaded.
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
     * Spawns cerebro enemies; brainPoints2 is set before each spawnZombie call because spawnZombie
     * reads it for cerebro enemies, giving 150 to "zombiecerebro1" and 250 to "zombiecerebro2".
     */
    private void spawnCerebros() {
        cerebroRows[0] = 6;
        cerebroRows[1] = 12;
        cerebroRows[2] = 8;

        TextureRegion brain1 = new TextureRegion(sheet2, 0, 256, 1024, 171);
        TextureRegion brain2 = new TextureRegion(sheet2, 0, 427, 1024, 85);
        TextureRegion brain3 = new TextureRegion(sheet2, 0, 512, 1024, 128);
        // The last two regions are narrower pieces from the strip at y 640, to the right of the
        // 512 pixels loadTextures uses for tornillos and cerebro.
        TextureRegion brain4 = new TextureRegion(sheet2, 512, 640, 150, 128);
        TextureRegion brain5 = new TextureRegion(sheet2, 672, 640, 114, 128);

        cerebroFrames[0] = brain1;
        cerebroFrames[1] = brain2;
        cerebroFrames[2] = brain3;
        cerebroFrames[3] = brain4;
        cerebroFrames[4] = brain5;


        MapLayer zombieCoords = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = zombieCoords.getObjects();


        for (MapObject object : objects) {
            if (object.getName().equals("zombiecerebro1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14f) / ZombieGame.pixelsPerUnit;
                y = (y + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                brainPoints2 = 150;
                spawnZombie(world, player, contactHandler, spawnPosition, false, 0.6f,
                        x, "izquierda", cerebroFrames, false, "cerebro", frameDuration, cerebroRows, false);

                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiecerebro2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");

                // The second object uses an x offset of 16, so its spawn point sits 2 pixels
                // further right than the first object's formula would give.
                x = (x + 16f) / ZombieGame.pixelsPerUnit;
                y = (y + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                brainPoints2 = 250;
                spawnZombie(world, player, contactHandler, spawnPosition, true, 7.36f,
                        x, "derecha", cerebroFrames, false, "cerebro", frameDuration, cerebroRows, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Called on every frame of the coffin phase from updateCorpses. The first call, while coffin
     * is null, resets ticks so timeLimit is counted from here and puts one coffin named "ataud" at
     * every recorded spawn point; later calls only run removeFirstCoffin. If spawnPoints is empty,
     * coffin stays null and ticks is reset again on every call.
     */
    private void spawnCoffins() {
        if (coffin == null) {
            ticks = 0;

            for (Vector2 spawnPoint : spawnPoints) {
                coffin = new Coffin(coffinName, world, spawnPoint, ataudFrame, ataudFrame2, assets);
                coffin.setName("ataud");
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        // Runs on every call, including the one that creates the coffins.
        removeFirstCoffin();
    }

    /**
     * The call order fixes the order of zombies and spawnPoints, and spawnChicos must come before
     * spawnChicas because chica enemies use the chicoRows it fills.
     */
    private void spawnAllZombies() {
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
        spawnCacerolas();
        spawnMomias();
        spawnFantasmas();
        spawnCalabazas();
    }

    /**
     * Builds static bodies for each collision layer named by a ZombieGame tag, passing the tag
     * twice. initShapes is called before and disposeShapes after the batch, so any new body
     * creation must stay between them. Only the stops layer passes true as the last argument, and
     * spikes are built as polylines rather than rectangles.
     */
    private void loadLevelMaps() {
        MapPhysics.initShapes();

        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ghostStopTag, ZombieGame.ghostStopTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);

        MapPhysics.disposeShapes();
    }

    /**
     * Spawns tornillos enemies with limits 0 and direction "izquierda"; the second object uses
     * pixel offsets 16 and 1 instead of 14 and 5.
     */
    private void spawnTornillos() {
        tornilloRows[0] = 6;
        tornilloRows[1] = 12;

        TextureRegion screwsWalking = new TextureRegion(sheet2, 0, 0, 1024, 171);
        TextureRegion screwsAttacking = new TextureRegion(sheet2, 0, 171, 1024, 85);

        tornilloFrames[0] = screwsWalking;
        tornilloFrames[1] = screwsAttacking;

        MapLayer zombieCoords = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = zombieCoords.getObjects();


        for (MapObject object : objects) {
            if (object.getName().equals("zombietornillos1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14f) / ZombieGame.pixelsPerUnit;
                y = (y + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactHandler, spawnPosition, false, 0.0f, 0.0f,
                        "izquierda", tornilloFrames, false, "tornillos", frameDuration, tornilloRows,
                        false);

                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombietornillos2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");

                x = (x + 16f) / ZombieGame.pixelsPerUnit;
                y = (y + 1f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactHandler, spawnPosition, false, 0.0f, 0.0f,
                        "izquierda", tornilloFrames, false, "tornillos", frameDuration, tornilloRows,
                        false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Builds one Enemy, names it with tipo and adds it to both zombies and the stage. The name
     * matters later, because releaseZombies, spawnFreeZombies and keepPlayerInBounds choose
     * sprites and handling by it. Cerebro and cacerola enemies take their cooldown from
     * brainPoints2 and panPoints, so callers set those fields first.
     */
    private void spawnZombie(World world, Player player, CollisionListener contactHandler, Vector2 spawnPosition,
                             boolean invertido, float limiteMin, float limiteMax, String direccionInicial,
                             TextureRegion[] texturas, boolean movimientolibre, String tipo, float duration, int[] rows, boolean randomStart) {
        lastZombie = new Enemy(assets, stage, world, player, contactHandler, spawnPosition, limiteMin, limiteMax,
                direccionInicial, texturas, movimientolibre, duration, rows, randomStart, tipo);
        lastZombie.setName(tipo);
        if (tipo.equals("cerebro")) {
            lastZombie.setBrainCooldown(brainPoints2);
        }
        if (tipo.equals("cacerola")) {
            lastZombie.setPanCooldown(panPoints);
        }
        zombies.add(lastZombie);
        stage.addActor(lastZombie);
    }

    /**
     * Handles player death. While the listener reports the player hurt, it pauses the player and
     * marks it dying on every frame, and nothing more happens until player.dead is set. Then one
     * life is taken: at zero the shared lives are reset and the game-over screen follows,
     * otherwise a fresh LevelScreen restarts this level. Both paths release music and dispose this
     * screen first, so render stops right after this call through its disposed check.
     */
    private void checkWin() {
        if (contactHandler.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);

            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // Resets the player's shared lives count before leaving for the game-over
                    // screen.
                    Player.lives = ZombieGame.initialLives;
                    releaseMusic();
                    dispose();

                    // The list is emptied after dispose has destroyed the enemies' bodies.
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                    return;
                } else {
                    // The calabaza track is stopped here before releaseMusic unloads it.
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    releaseMusic();
                    dispose();

                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    // The new screen builds map, enemies and bodies from scratch; only static
                    // state such as Player.lives carries over.
                    game.setScreen(new LevelScreen(game));
                }
            }
        }
    }

    /**
     * Takes the sprite sheets and the string bundle from the asset manager, which must already
     * hold them, since AssetManager.get throws for assets that are not loaded. Linear filtering
     * smooths the sheets when they are scaled. The regions set below are the single frames used
     * for corpse actors.
     */
    private void loadTextures() {
        sheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        sheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        sheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        sheet3bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        sheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        sheet1.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        sheet2.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        sheet3.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        sheet4.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        sheet3bis.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        ninjaSheet.setFilter(Texture.TextureFilter.Linear,
                Texture.TextureFilter.Linear);

        bundle = assets.get("location/bundle", I18NBundle.class);

        // Each kind's narrow and wide regions share one origin, so the wide region contains the
        // narrow one plus the next 128 pixels to its right.
        chicaFrame = new TextureRegion(sheet1, 0, 533, 128, 128); // short sprite
        chicaWideFrame = new TextureRegion(sheet1, 0, 533, 256, 128); // wide sprite
        chicoFrame = new TextureRegion(sheet1, 0, 405, 128, 128); // short sprite
        chicoWideFrame = new TextureRegion(sheet1, 0, 405, 256, 128); // wide sprite
        tornilloFrame = new TextureRegion(sheet2, 0, 640, 128, 128); // short sprite
        tornilloWideFrame = new TextureRegion(sheet2, 0, 640, 256, 128); // wide sprite
        brainSmallFrame = new TextureRegion(sheet2, 256, 640, 128, 128); // short sprite
        cerebroWideFrame = new TextureRegion(sheet2, 256, 640, 256, 128); // wide sprite
        cacerolaFrame = new TextureRegion(sheet3, 0, 762, 128, 128); // short sprite
        cacerolaWideFrame = new TextureRegion(sheet3, 0, 762, 256, 128); // wide sprite
        momiaIdleFrame = new TextureRegion(sheet3, 256, 762, 128, 128); // short sprite
        momiaCorpseFrame = new TextureRegion(sheet3, 256, 762, 256, 128); // wide sprite
        fantasmaFrame = new TextureRegion(sheet4, 0, 785, 128, 128); // short sprite
        fantasmaFrame2 = new TextureRegion(sheet4, 0, 785, 256, 128); // wide sprite
        calabazaFrame = new TextureRegion(sheet4, 256, 785, 128, 128); // short sprite
        calabazaFrame2 = new TextureRegion(sheet4, 256, 785, 256, 128); // wide sprite

        chicoCorpseFrame = new TextureRegion(sheet1, 0, 661, 128, 128); // corpse sprite
        chicaCorpseFrame = new TextureRegion(sheet1, 128, 661, 128, 128); // corpse sprite
        tornilloCorpseFrame = new TextureRegion(sheet2, 0, 768, 128, 128); // corpse sprite
        cerebroCorpseFrame = new TextureRegion(sheet2, 128, 768, 128, 128); // corpse sprite
        cacerolaCorpseFrame = new TextureRegion(sheet3, 0, 890, 128, 128); // corpse sprite
        momiaFrame = new TextureRegion(sheet3, 128, 890, 128, 128); // corpse sprite
        fantasmaCorpseFrame = new TextureRegion(sheet4, 512, 785, 128, 128); // corpse sprite
        calabazaCorpseFrame = new TextureRegion(sheet4, 640, 785, 128, 128); // corpse sprite
    }

    /**
     * The stage is a PlayBackKeyStage given this screen, with an 800 by 928 virtual size stretched
     * to fill the window whatever its aspect ratio; the skin is disposed in dispose.
     */
    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new PlayBackKeyStage(this, new StretchViewport(800, 928));
    }

    /**
     * Spawns chica enemies; the second object uses pixel offsets 16 and 1 and starts in direction
     * "derecha" with limits 7.36f and its x.
     */
    private void spawnChicas() {
        TextureRegion girlWalking = new TextureRegion(sheet1, 0, 206, 1024, 71);
        TextureRegion girlAttacking = new TextureRegion(sheet1, 0, 277, 1024, 128);

        chicaFrames[0] = girlWalking;
        chicaFrames[1] = girlAttacking;

        MapLayer zombieCoords = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = zombieCoords.getObjects();


        for (MapObject object : objects) {
            if (object.getName().equals("zombiechica1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14f) / ZombieGame.pixelsPerUnit;
                y = (y + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                // chicoRows is used rather than a chica array; spawnChicos has already filled it
                // because spawnAllZombies calls it first.
                spawnZombie(world, player, contactHandler, spawnPosition, false, 0.6f,
                        x, "izquierda", chicaFrames, false, "chica", frameDuration, chicoRows, false);

                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiechica2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");

                x = (x + 16f) / ZombieGame.pixelsPerUnit;
                y = (y + 1f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactHandler, spawnPosition, true, 7.36f, x,
                        "derecha", chicaFrames, false, "chica", frameDuration, chicoRows, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Advances physics by at most one fixed 1/60 s step per frame. Frame time is capped at 0.25 s
     * before it is added, and whatever is not consumed stays in accumulator. Example: with delta
     * 0.02, accumulator goes from 0 to 0.02, one step runs and about 0.00333 remains for the next
     * frame.
     */
    private void stepWorld() {
        float delta = Gdx.graphics.getDeltaTime();
        float timeStep = 1 / 60f;

        accumulator += Math.min(delta, 0.25f);

        if (accumulator >= timeStep) {
            accumulator -= timeStep;
            // 6 velocity iterations and 2 position iterations per step.
            world.step(timeStep, 6, 2);
        }
    }

    /**
     * Builds the player's animation regions from the ninja sheet and creates the player at
     * (offsetX, offsetY). It also sets bossFrame and the two coffin regions, which come from the
     * same sheet. The player needs world, contactHandler, stage and controls, so createStage and
     * createWorld must run first.
     */
    private void createPlayer() {
        player = null;
        TextureRegion ninjaRunning = new TextureRegion(ninjaSheet, 0, 0, 768, 64); // row 0
        TextureRegion ninjaShooting = new TextureRegion(ninjaSheet, 0, 64, 512, 64); // row 1
        TextureRegion ninjaJumping = new TextureRegion(ninjaSheet, 0, 128, 512, 64); // row 2
        TextureRegion ninjaPunching = new TextureRegion(ninjaSheet, 0, 192, 256, 64); // row 3
        TextureRegion ninjaSliding = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion ninjaHolding = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        bossFrame = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        ataudFrame = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        ataudFrame2 = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

        platformRegions = new TextureRegion[7];

        // The slot order is what Player receives; slot 5 is skipped.
        platformRegions[0] = ninjaPunching;
        platformRegions[1] = ninjaRunning;
        platformRegions[2] = ninjaShooting;
        platformRegions[3] = ninjaJumping;
        platformRegions[4] = ninjaHolding;
        platformRegions[6] = ninjaSliding;

        Vector2 playerPos = new Vector2(offsetX, offsetY);
        player = new Player(world, contactHandler, stage, platformRegions, playerPos, true, controls, false, assets);
        stage.addActor(player);
    }

    /**
     * Creates the Hud, loads the Tiled map and its renderer, prepares the scaled camera matrix and
     * the debug renderer, and finally the physics world with the collision listener. The map must
     * be loaded here because the spawn methods read it before loadLevelMaps runs.
     */
    private void createWorld() {
        controls = new Hud(stage, assets, levelKey, Hud
                .loadScore(), ninjaSheet);

        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        // Copying the matrix keeps later camera changes out of mapMatrix.
        mapMatrix = new Matrix4(stage.getCamera().combined);
        mapMatrix.scale(ZombieGame.pixelsPerUnit,
                ZombieGame.pixelsPerUnit, 1.0f);

        debugRenderer = new Box2DDebugRenderer();
        // SHAPE_STATIC is a static color of Box2DDebugRenderer, so this sets it for every debug
        // renderer, not only this one.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1); // red

        // The second argument true lets resting bodies sleep.
        world = new World(new Vector2(0, -10), true);
        contactHandler = new CollisionListener();
        world.setContactListener(contactHandler);
    }

    /**
     * Spawns chico enemies and fills chicoRows, which spawnChicas reuses; the second object uses
     * pixel offsets 16 and 16.
     */
    private void spawnChicos() {
        chicoRows[0] = 15;
        chicoRows[1] = 10;

        TextureRegion boyWalking = new TextureRegion(sheet1, 0, 0, 1024, 82);
        TextureRegion boyAttacking = new TextureRegion(sheet1, 0, 82, 1024, 124);

        chicoFrames[0] = boyWalking;
        chicoFrames[1] = boyAttacking;

        MapLayer zombieCoords = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = zombieCoords.getObjects();


        for (MapObject object : objects) {
            if (object.getName().equals("zombiechico1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14f) / ZombieGame.pixelsPerUnit;
                y = (y + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactHandler, spawnPosition, false, 0.6f,
                        x, "izquierda", chicoFrames, false, "chico", frameDuration, chicoRows, false);

                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiechico2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");

                x = (x + 16f) / ZombieGame.pixelsPerUnit;
                y = (y + 16f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);

                spawnZombie(world, player, contactHandler, spawnPosition, true, 7.36f,
                        x, "derecha", chicoFrames, false, "chico", frameDuration, chicoRows, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Keeps the player and enemies in the play area by teleporting them. A player below y 1.4 is
     * moved up to y 8.5 with vertical speed -0.6, keeping its horizontal speed; x below 0 becomes
     * 8 and x above 8 becomes 0, so leaving one side puts the player on the other. Example: x -0.1
     * becomes 8, and the next test, 8 > 8, is false, so it stays there.
     */
    private void keepPlayerInBounds() {
        Vector2 velocity = Vector2.Zero;
        // bottom
        if (player.getBodyY() < 1.4f) {
            Vector2 position = player.getBody().getPosition();
            position.y = 8.5f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(
                    player.getBody().getLinearVelocity().x,
                    -0.6f);
        }

        // left
        if (player.getBodyX() < 0) {
            Vector2 position = player.getBody().getPosition();
            position.x = 8f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(
                    player.getBody().getLinearVelocity().x,
                    player.getBody().getLinearVelocity().y);
        }

        // right edge
        if (player.getBodyX() > 8f) {
            Vector2 position = player.getBody().getPosition();
            position.x = 0;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(
                    player.getBody().getLinearVelocity().x,
                    player.getBody().getLinearVelocity().y);
        }

        // zombies
        for (Enemy zombie : zombies) {
            Vector2 zombiePosition = zombie.getBody().getPosition();
            if (zombiePosition.y < 1.4f) {
                // Fantasma enemies are left where they are even below y 1.4.
                if (zombie.getName().compareTo("fantasma") != 0) {
                    zombiePosition.y = 8.5f;
                    zombie.getBody().setTransform(zombiePosition.x, zombiePosition.y, 0);
                    zombie.getBody().setLinearVelocity(
                            zombie.getBody().getLinearVelocity().x,
                            -1.5f);
                    // The break limits the move to the first enemy found below the line in each
                    // frame; any others are handled on later frames.
                    break;
                }
            }
        }
    }

    /**
     * Loads the two sound effects and two music tracks only if the asset manager lacks them,
     * blocking on finishLoading for each, then fetches the shot sound and both tracks and sets
     * both tracks to loop. The calabaza track is loaded again here after releaseMusic has unloaded
     * it.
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

    /**
     * Destroys ProjectileActor actors that report a hit and removes them through a deferred
     * removeActor action, so the stage's actor array is not changed during the loop.
     */
    private void removeFinishedEffects() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof ProjectileActor && ((ProjectileActor) actor).isHit()) {
                ((ProjectileActor) actor).destroy();
                actor.addAction(Actions.removeActor());
            }
        }
    }

    /**
     * Spawns cacerola enemies; panPoints is set before each spawnZombie call because spawnZombie
     * reads it for cacerola enemies, giving 150 to "zombiecacerola1" and 250 to "zombiecacerola2".
     */
    private void spawnCacerolas() {
        cacerolaRows[0] = 6;
        cacerolaRows[1] = 14;
        cacerolaRows[2] = 8;

        TextureRegion pot1 = new TextureRegion(sheet3, 0, 0, 1024, 171);
        TextureRegion pot2 = new TextureRegion(sheet3, 0, 171, 1024, 73);
        TextureRegion pot3 = new TextureRegion(sheet3, 0, 244, 1024, 128);
        // pot4 and pot5 are narrower pieces from the strip at y 762, to the right of the 512
        // pixels loadTextures uses for cacerola and momia.
        TextureRegion pot4 = new TextureRegion(sheet3, 512, 762, 178, 128);
        TextureRegion pot5 = new TextureRegion(sheet3, 690, 762, 114, 128);

        cacerolaFrames[0] = pot1;
        cacerolaFrames[1] = pot2;
        cacerolaFrames[2] = pot3;
        cacerolaFrames[3] = pot4;
        cacerolaFrames[4] = pot5;

        MapLayer zombieCoords = tiledMap.getLayers().get("crearzombies");
        MapObjects objects = zombieCoords.getObjects();

        for (MapObject object : objects) {
            if (object.getName().equals("zombiecacerola1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x = (x + 14f) / ZombieGame.pixelsPerUnit;
                y = (y + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                panPoints = 150;
                spawnZombie(world, player, contactHandler, spawnPosition, true, 0.0f,
                        0.0f, "izquierda", cacerolaFrames, false, "cacerola", frameDuration, cacerolaRows, false);

                spawnPoints.add(spawnPosition);
            }

            if (object.getName().equals("zombiecacerola2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");

                x = (x + 14f) / ZombieGame.pixelsPerUnit;
                y = (y + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                panPoints = 250;
                spawnZombie(world, player, contactHandler, spawnPosition, false, x, 4f, "izquierda",
                        cacerolaFrames, false, "cacerola", frameDuration, cacerolaRows, false);

                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Every coffin marked hit is launched and marked caught on each call; the first one that is
     * also dead is destroyed, scheduled for removal, counted in killCount and taken out of
     * coffins. The break means at most one coffin is counted per call, and the list is changed
     * only after the loop.
     */
    public void removeFirstCoffin() {
        Coffin toRemove = null;

        for (Coffin coffin : coffins) {
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    killCount++;
                    toRemove = coffin;
                    break;
                }
            }
        }

        if (toRemove != null) {
            coffins.remove(toRemove);
        }
    }

    /**
     * Turns revived corpses back into enemies. A corpse that is not revived, or that updateCorpses
     * marked finished, is skipped and its finished flag cleared, so a marked corpse is passed over
     * once and checked again next frame. A revived one gives up its body and actor, and a new
     * Enemy of the same kind is created at its body position with limits 0, direction
     * "movimientolibre" and free movement on. Corpses go into toRemove and leave the list after
     * the loop, because removing during the for-each loop would throw
     * ConcurrentModificationException.
     */
    public void spawnFreeZombies() {
        LinkedList<ZombieActor> toRemove = new LinkedList<ZombieActor>();

        for (ZombieActor corpse : corpses) {
            if (!corpse.revived || corpse.finished) {
                corpse.finished = false;
                continue;
            }

            // The position is read before removeBody, while the body still exists.
            Vector2 pos = corpse.getBody().getPosition();
            corpse.removeBody();
            corpse.remove();

            // The nested name tests pick the kind, with calabaza in the innermost branch.
            if (corpse.getName().compareTo("chica") != 0) {
                if (corpse.getName().compareTo("chico") != 0) {
                    if (corpse.getName().compareTo("tornillos") != 0) {
                        if (corpse.getName().compareTo("cerebro") != 0) {
                            if (corpse.getName().compareTo("cacerola") != 0) {
                                if (corpse.getName().compareTo("momia") != 0) {
                                    if (corpse.getName().compareTo("fantasma") != 0) {
                                        if (corpse.getName().compareTo("calabaza") == 0) {
                                            currentKind = "calabaza";
                                            lastZombie = new Enemy(assets, stage, world, player, contactHandler, pos, 0.0f,
                                                    0.0f, "movimientolibre", calabazaFrames,
                                                    true, frameDuration, calabazaRows, false, currentKind);
                                            lastZombie.setName("calabaza");
                                        }
                                    } else {
                                        currentKind = "fantasma";
                                        lastZombie = new Enemy(assets, stage, world, player, contactHandler, pos, 0.0f,
                                                0.0f, "movimientolibre", fantasmaFrames,
                                                true, frameDuration, fantasmaRows, false, currentKind);
                                        lastZombie.setName("fantasma");
                                    }
                                } else {
                                    currentKind = "momia";
                                    lastZombie = new Enemy(assets, stage, world, player, contactHandler, pos, 0.0f,
                                            0.0f, "movimientolibre", momiaFrames,
                                            true, frameDuration, momiaRows, false, currentKind);
                                    lastZombie.setName("momia");
                                }
                            } else {
                                currentKind = "cacerola";
                                lastZombie = new Enemy(assets, stage, world, player, contactHandler, pos, 0.0f,
                                        0.0f, "movimientolibre", cacerolaFrames,
                                        true, 1f, cacerolaRows, false, currentKind);
                                lastZombie.setName("cacerola");
                                // randomInt(1, 3) picks the cooldown: 1 gives 150, 2 gives 200, 3
                                // gives 250, and any other value falls through default to 150.
                                int value = lastZombie.randomInt(1, 3);
                                int pp;
                                switch (value) {
                                    default:
                                    case 1:
                                        pp = 150;
                                        break;
                                    case 2:
                                        pp = 200;
                                        break;
                                    case 3:
                                        pp = 250;
                                        break;
                                }
                                lastZombie.setPanCooldown(pp);
                            }
                        } else {
                            currentKind = "cerebro";
                            lastZombie = new Enemy(assets, stage, world, player, contactHandler, pos, 0.0f, 0.0f,
                                    "movimientolibre", cerebroFrames, true, 1f,
                                    cerebroRows, false, currentKind);
                            lastZombie.setName("cerebro");
                            int value = lastZombie.randomInt(1, 3);
                            int pp;
                            switch (value) {
                                default:
                                case 1:
                                    pp = 150;
                                    break;
                                case 2:
                                    pp = 200;
                                    break;
                                case 3:
                                    pp = 250;
                                    break;
                            }
                            lastZombie.setBrainCooldown(pp);
                        }
                    } else {
                        currentKind = "tornillos";
                        lastZombie = new Enemy(assets, stage, world, player, contactHandler, pos, 0.0f, 0.0f,
                                "movimientolibre", tornilloFrames, true, 1f, tornilloRows,
                                false, currentKind);
                        lastZombie.setName("tornillos");
                    }
                } else {
                    currentKind = "chico";
                    lastZombie = new Enemy(assets, stage, world, player, contactHandler, pos, 0.0f, 0.0f,
                            "movimientolibre", chicoFrames, true, 1f, chicoRows, false,
                            currentKind);
                    lastZombie.setName("chico");
                }
            } else {
                currentKind = "chica";
                // Revived chica enemies use frame duration 0f and randomStart true, unlike the
                // other kinds.
                lastZombie = new Enemy(assets, stage, world, player, contactHandler, pos, 0.0f, 0.0f,
                        "movimientolibre", chicaFrames, true, 0f, chicoRows, true, currentKind);
                lastZombie.setName("chica");
            }

            zombies.add(lastZombie);
            stage.addActor(lastZombie);
            toRemove.add(corpse);
        }

        if (!toRemove.isEmpty()) {
            corpses.removeAll(toRemove);
        }
    }

    /**
     * Maps Hud controls to player actions and ignores them while the player is hurt. Right and
     * left are checked separately, so both may apply in the same frame.
     */
    public void handleInput() {
        if (contactHandler.getPlayerHurt()) {
            return;
        }

        if (controls.isRightHeld()) {
            player.moveRight();
        }

        if (controls.isLeftHeld()) {
            player.moveLeft();
        }

        if (controls.isJumpPressed()) {
            player.jump();
        }

        if (controls.isJumpAltPressed()) {
            // A shot fires only when the player is not already shooting; clearing the flag
            // consumes the press, so one press gives one shot unless the Hud sets the flag again,
            // and the shot sound plays with each shot.
            if (!player.shooting) {
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Frees what the screen owns: the Hud, map, renderer, skin and debug renderer, then the
     * physics bodies of the player, boss, overlay, enemies, coffins and decoration, each only when
     * present. Bodies are destroyed before world.dispose, after which they can no longer be
     * destroyed. On Android the Hud score is submitted to the game services.
     */
    @Override
    public void dispose() {
        super.dispose();
        controls.dispose();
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

        if (debugRenderer != null) {
            debugRenderer.dispose();
        }


        if (player != null) {
            player.destroyBody();
        }

        if (boss != null) {
            boss.removeBody();
        }

        if (overlay != null) {
            overlay.removeBody();
        }

        for (Enemy zombie : zombies) {
            zombie.destroyBody();
        }

        for (Coffin deadCoffin : coffins) {
            deadCoffin.destroy();
        }

        if (decoration != null) {
            decoration.destroy();
        }

        // Removal actions are queued on every actor before the stage itself is disposed.
        for (Actor a : stage.getActors()) {
            a.addAction(Actions.removeActor());
        }
        stage.dispose();
        world.dispose();

        // Only Android submits the score; every other application type does nothing here.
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
     * Runs one frame in a fixed order: input, one physics step, stage update, map then stage
     * drawing so actors appear over the tiles, then the game rules. checkWin and updateCorpses may
     * dispose this screen and set a new one, so render returns after each of them once disposed is
     * set. While the player is dying, the enemy and corpse cycle, revival and boss spawning pause,
     * but finished projectiles and effects are still cleaned up.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        ticks++;

        // Input is applied before the step so movement set this frame takes part in it.
        handleInput();
        stepWorld();
        stage.act();

        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();

        checkWin();
        if (disposed) return;
        keepPlayerInBounds();

        if (!player.isDying()) {
            releaseZombies();
            updateCorpses();
            if (disposed) return;
            spawnFreeZombies();
            spawnBoss();
        }

        removeFinishedActors();
        removeFinishedEffects();
    }

    /**
     * Only the viewport's screen size is updated here.
     */
    @Override
    public void resize(int width, int height) {
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Each frame, every corpse pending removal is destroyed and marked finished, and the first of
     * those also hit by a pang loses its body and actor and leaves the list; the break keeps that
     * to one per frame. When groupIndex equals requiredKills, the boss and its music are removed,
     * spawnCoffins runs, and the level ends once ticks exceeds timeLimit or killCount equals
     * requiredKills. Example: with requiredKills 6 the level ends at the sixth destroyed coffin,
     * or when ticks reaches 1501 after spawnCoffins reset it.
     */
    public void updateCorpses() {
        ZombieActor corpseToRemove = null;

        for (ZombieActor corpse : corpses) {
            if (corpse.pendingRemoval) {
                corpse.destroy();
                corpse.finished = true;
                if (corpse.hitByPang) {
                    corpse.removeBody();
                    corpse.addAction(Actions.removeActor());
                    corpseToRemove = corpse;
                    break;
                }
            }
        }

        if (corpseToRemove != null) {
            corpses.remove(corpseToRemove);
        }

        if (ZombieActor.groupIndex == requiredKills) {
            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                // spawnBoss also refuses to create a boss while groupIndex equals requiredKills,
                // so the boss does not return in this phase.
                boss = null;

                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }

            spawnCoffins();

            if (ticks > timeLimit || killCount == requiredKills) {
                if (!levelEnded) {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }

                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }

                    // dispose runs before setScreen, and render checks disposed right after this
                    // method returns.
                    dispose();

                    if (zombies.size() > 0) {
                        zombies.clear();
                    }

                    game.setScreen(new LoadingScreen(game, nextLevel));
                }
            }
        }
    }

    /**
     * Routes input to the stage, catches the Android back key so it reaches the stage instead of
     * closing the app, and starts the looping level track.
     */
    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Turns the first disabled enemy into a corpse: its position is read, its body destroyed and
     * its actor scheduled for removal, and a ZombieActor of the same kind is created there with
     * that kind's three regions. Only one enemy is handled per frame, and the list changes only
     * after the loop.
     */
    public void releaseZombies() {
        Enemy zombieToRemove = null;

        for (Enemy zombie : zombies) {
            if (zombie.disabled) {
                Vector2 pos = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());

                if (zombie.getName().compareTo("chica") != 0) {
                    if (zombie.getName().compareTo("chico") != 0) {
                        if (zombie.getName().compareTo("tornillos") != 0) {
                            if (zombie.getName().compareTo("cerebro") != 0) {
                                if (zombie.getName().compareTo("cacerola") != 0) {
                                    if (zombie.getName().compareTo("momia") != 0) {
                                        if (zombie.getName().compareTo("fantasma") != 0) {
                                            if (zombie.getName().compareTo("calabaza") == 0) {
                                                // Every kind gets the same 6.0f and 1.5f arguments.
                                                corpse = new ZombieActor(world, contactHandler, pos,
                                                        calabazaFrame, calabazaFrame2, calabazaCorpseFrame, assets, 6.0f, 1.5f);
                                                corpse.setName("calabaza");
                                            }
                                        } else {
                                            corpse = new ZombieActor(world, contactHandler, pos,
                                                    fantasmaFrame, fantasmaFrame2, fantasmaCorpseFrame, assets, 6.0f, 1.5f);
                                            corpse.setName("fantasma");
                                        }
                                    } else {
                                        corpse = new ZombieActor(world, contactHandler, pos,
                                                momiaIdleFrame, momiaCorpseFrame, momiaFrame, assets, 6.0f, 1.5f);
                                        corpse.setName("momia");
                                    }
                                } else {
                                    corpse = new ZombieActor(world, contactHandler, pos,
                                            cacerolaFrame, cacerolaWideFrame, cacerolaCorpseFrame, assets, 6.0f, 1.5f);
                                    corpse.setName("cacerola");
                                }
                            } else {
                                corpse = new ZombieActor(world, contactHandler, pos,
                                        brainSmallFrame, cerebroWideFrame, cerebroCorpseFrame, assets, 6.0f, 1.5f);
                                corpse.setName("cerebro");
                            }
                        } else {
                            corpse = new ZombieActor(world, contactHandler, pos,
                                    tornilloFrame, tornilloWideFrame, tornilloCorpseFrame, assets, 6.0f, 1.5f);
                            corpse.setName("tornillos");
                        }
                    } else {
                        corpse = new ZombieActor(world, contactHandler, pos,
                                chicoFrame, chicoWideFrame, chicoCorpseFrame, assets, 6.0f, 1.5f);
                        corpse.setName("chico");
                    }
                } else {
                    corpse = new ZombieActor(world, contactHandler, pos,
                            chicaFrame, chicaWideFrame, chicaCorpseFrame, assets, 6.0f, 1.5f);
                    corpse.setName("chica");
                }

                corpses.add(corpse);
                stage.addActor(corpse);
                zombieToRemove = zombie;
                break;
            }
        }

        if (zombieToRemove != null) {
            zombies.remove(zombieToRemove);

            // reset disabled zombies
            for (Enemy zombie : zombies) {
                // The disabled flag of every remaining enemy is cleared, so others disabled in the
                // same frame become active again instead of waiting their turn.
                zombie.disabled = false;
            }
        }
    }
}
