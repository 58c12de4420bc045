/*
 * Builds and runs one playable level on a libGDX stage with a Box2D world. The constructor fetches
 * sounds and textures from the shared AssetManager, then creates the stage, the tiled map and
 * physics world, the player, the enemies placed by the map's "crearzombies" objects, and static
 * bodies from the map layers. Each frame reads input, steps physics, draws, and then handles
 * death, screen wrapping, enemies turning into corpses and back, and a one-time boss. Once
 * ZombieActor.groupIndex reaches killTarget, the boss is removed and one coffin is placed at each
 * recorded spawn point. The screen then switches to a LoadingScreen when all coffins are collected
 * or a frame limit runs out. The lists zombies, deadZombies, spawnPositions and coffins, and the
 * counter frameCount, are shared by these steps.
 */
package com.elratec.halloweenzombie.levels4;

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
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Instance fields are initialized in textual order right after super(game) returns and before the
 * constructor body runs, wherever they are declared in the class, so every array and list below
 * already exists when the constructor calls its setup methods.
 */
public class ZombieLevelScreen4 extends BaseScreen {

    /**
     * Placed first among the fields so that its initializer has run before any setup method reads
     * assets. It reads the game held by BaseScreen once super(game) has returned.
     */
    private final AssetManager assets = super.game.getAssets();

    /**
     * Passed to the Hud in createWorld.
     */
    private final String levelId = "38 1-5";
    /**
     * Loaded synchronously by TmxMapLoader in createWorld. All spawn and collision data come from
     * this map.
     */
    private final String mapPath = "gfx/tmx/level38/level38_1.tmx";
    /**
     * Handed to LoadingScreen in releaseDeadZombies once the coffin phase ends.
     */
    private final String nextLevelName = "level38_2";

    public ZombieLevelScreen4(ZombieGame game) {
        super(game);

        // Sets this class's own game field, which hides the one in BaseScreen. render uses it for
        // every screen switch.
        this.game = game;

        // With continuous rendering on, render is called every frame, which frameCount-based
        // timers depend on.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        // inicializo los contadores/flags estaticos de ZombieActor
        // para una ejecucion limpia
        ZombieActor.groupIndex = 0;

        // The order matters. Textures must be fetched before createWorld (the Hud takes
        // ninjaTexture) and before createPlayer. createUi builds the stage that createWorld and
        // later steps use. createWorld builds the physics world, contact handler, map and hud
        // needed by createPlayer, spawnZombies and loadTileLayers. spawnZombies also needs player,
        // because each Enemy receives it.
        loadSounds();
        loadTextures();
        createUi();
        createWorld();
        createPlayer();
        spawnZombies();
        loadTileLayers();
    }

    /**
     * Each asset is loaded and waited for with finishLoading only when the manager does not hold
     * it yet, so a second instance of this screen reuses the earlier ones. stopMusic unloads the
     * boss track, so after a restart it is loaded again here.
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
        // Only shot, level and boss music are fetched into fields. The pang sound is only ensured
        // to be in the manager.
        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);

        // Both tracks loop until stopped explicitly by render paths or stopMusic.
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    /**
     * Unlike loadSounds, textures and the bundle are fetched with get and never loaded here. They
     * must already be loaded in the AssetManager, or libGDX's get throws.
     */
    private void loadTextures() {
        // The six sheets are read in the order used below.
        sheet1Texture = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        sheet2Texture = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        sheet3Texture = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        sheet3bisTexture = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        sheet4Texture = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaTexture = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        // Configurar filtrado de texturas
        sheet1Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // Linear filtering smooths the regions when the StretchViewport scales them.
        sheet2Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet3Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet4Texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sheet3bisTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        bundle = assets.get("location/bundle", I18NBundle.class);

        //chica
        chicaWideRegion = new TextureRegion(sheet1Texture, 0, 533, 128, 128);
        // Same origin as the region above but 256 px wide. killZombie passes this pair for the
        // chica corpse in the places where other kinds pass their Region and WideRegion.
        chicaWideRegion2 = new TextureRegion(sheet1Texture, 0, 533, 256, 128);

        //chico
        chicoRegion = new TextureRegion(sheet1Texture, 0, 405, 128, 128);
        // The usual corpse pair: a 128 x 128 region and a 256 x 128 region starting at the same
        // corner.
        chicoWideRegion = new TextureRegion(sheet1Texture, 0, 405, 256, 128);

        //tornillos
        tornillosRegion = new TextureRegion(sheet2Texture, 0, 640, 128, 128);
        // Each kind of corpse has its own row on one of the sheets. Tornillos and cerebro share
        // row 640 on sheet 2.
        tornillosWideRegion = new TextureRegion(sheet2Texture, 0, 640, 256, 128);


        //cerebro
        cerebroRegion = new TextureRegion(sheet2Texture, 512 / 2, 640, 128, 128);
        // 512 / 2 is 256, so the cerebro corpse starts right after the 256-px-wide tornillos strip
        // on the same row.
        cerebroWideRegion = new TextureRegion(sheet2Texture, 512 / 2, 640, 256, 128);

        //cacerola
        cacerolaRegion = new TextureRegion(sheet3Texture, 0, 762, 128, 128);
        // Cacerola and momia share row 762 on sheet 3, side by side at x 0 and x 256.
        cacerolaWideRegion = new TextureRegion(sheet3Texture, 0, 762, 256, 128);

        //momia
        momiaRegion = new TextureRegion(sheet3Texture, 256, 762, 128, 128);
        momiaWideRegion = new TextureRegion(sheet3Texture, 256, 762, 256, 128);

        //fantasma
        fantasmaRegion = new TextureRegion(sheet4Texture, 0, 785, 128, 128);
        // Fantasma and calabaza share row 785 on sheet 4. Their alt regions below sit at x 512 and
        // x 640 on the same row.
        fantasmaWideRegion = new TextureRegion(sheet4Texture, 0, 785, 256, 128);

        //calabaza
        calabazaRegion = new TextureRegion(sheet4Texture, 512 / 2, 785, 128, 128);
        calabazaWideRegion = new TextureRegion(sheet4Texture, 512 / 2, 785, 256, 128);


        // The alt regions are single 128 x 128 cells. They form the third region for each corpse
        // in killZombie.
        chicoAltRegion = new TextureRegion(sheet1Texture, 0, 661, 128, 128);
        chicaAltRegion = new TextureRegion(sheet1Texture, 128, 661, 128, 128);

        tornillosAltRegion = new TextureRegion(sheet2Texture, 0, 768, 128, 128);
        cerebroAltRegion = new TextureRegion(sheet2Texture, 128, 768, 128, 128);

        //cacerola
        cacerolaAltRegion = new TextureRegion(sheet3Texture, 0, 890, 128, 128);
        //momia
        momiaAltRegion = new TextureRegion(sheet3Texture, 128, 890, 128, 128);
        //fantasma
        fantasmaAltRegion = new TextureRegion(sheet4Texture, 512, 785, 128, 128);
        //calabaza
        calabazaAltRegion = new TextureRegion(sheet4Texture, 640, 785, 128, 128);


    }


    /**
     * Runs last in the constructor because it needs physicsWorld and tiledMap. Every
     * createRectangleBodies and createPolylineBodies call must stay between initShapes and
     * disposeShapes.
     */
    private void loadTileLayers() {
        MapPhysics.initShapes();

        // Each call passes the same tag for both string arguments. One layer name is read per
        // call.
        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.leftWallTag,
                ZombieGame.leftWallTag, false);

        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.rightWallTag,
                ZombieGame.rightWallTag, false);

        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.leftColumnTag,
                ZombieGame.leftColumnTag, false);

        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.ceilingTag,
                ZombieGame.ceilingTag, false);


        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.groundTag,
                ZombieGame.groundTag, false);

        // This is the only call in the method whose final flag is true.
        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.stopsTag,
                ZombieGame.stopsTag, true);


        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.rightColumnTag,
                ZombieGame.rightColumnTag, false);

        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.spikesTag,
                ZombieGame.spikesTag, false);

        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.columnTopStopTag,
                ZombieGame.columnTopStopTag, false);

        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.stopBubblesTag,
                ZombieGame.stopBubblesTag, false);

        MapPhysics.createRectangleBodies(
                physicsWorld, tiledMap, ZombieGame.platformsTag,
                ZombieGame.platformsTag, false);


        // The spikes tag is processed twice, once for rectangle objects above and once here for
        // polylines.
        MapPhysics.createPolylineBodies(
                physicsWorld, tiledMap, ZombieGame.spikesTag,
                ZombieGame.spikesTag, false);


        MapPhysics.disposeShapes();
    }

    /**
     * The call order sets the order of the zombies list and of spawnPositions. Coffins are later
     * created in that order. spawnChicos must run before spawnChicas, because chicas use
     * chicoHits, which spawnChicos fills.
     */
    private void spawnZombies() {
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
     * Builds one Enemy, names it by type, adds it to zombies and to the stage, and leaves it in
     * the zombieActor field. killZombie and updateDeadZombies later branch on that name, so type
     * must be one of the eight kinds handled there.
     */
    private void spawnZombie(World world, Player player, CollisionListener contactHandler, Vector2 position,
                             boolean spawnFlag, float rangeStart, float rangeEnd, String direction,
                             TextureRegion[] frames, boolean freeMovement, String type, float speed,
                             int[] hits, boolean alternate) {
        zombieActor = new Enemy(assets, stage, world, player, contactHandler, position, rangeStart, rangeEnd,
                direction, frames, freeMovement, speed, hits, alternate, type);
        zombieActor.setName(type);
        // The brain and pan cooldowns come from the cerebroHp and cacerolaHp fields. The caller
        // must set the field just before calling. Both fields start at 0.
        if (type.equals("cerebro")) {
            zombieActor.setBrainCooldown(cerebroHp);
        }
        if (type.equals("cacerola")) {
            zombieActor.setPanCooldown(cacerolaHp);
        }
        // Added to the tracking list first, so killZombie and keepInBounds see the enemy from the
        // next frame on.
        zombies.add(zombieActor);
        stage.addActor(zombieActor);
    }

    //tornillo

    private TextureRegion tornillosFrames[] = new TextureRegion[2];
    /**
     * Hit values per tornillos enemy. The same array object is handed to every tornillos Enemy,
     * including ones revived in updateDeadZombies.
     */
    private int tornillosHits[] = new int[2];
    /**
     * Scratch field overwritten for each spawn. Each new Vector2 is both handed to the Enemy and
     * appended to spawnPositions, where spawnCoffins later places one coffin per entry.
     */
    private Vector2 spawnPosition;

    /**
     * Every object in the "crearzombies" layer is tested against both names. Each matching object
     * spawns one enemy. With no match, nothing spawns and no coffin position is recorded.
     */
    private void spawnTornillos() {
        tornillosHits[0] = 6;
        tornillosHits[1] = 12;

        // Two full-width 1024 px animation strips, 171 and 85 px tall, stacked on sheet 2.
        TextureRegion tornillo1 = new TextureRegion(sheet2Texture, 0, 0, 1024, 171);
        TextureRegion tornillo2 = new TextureRegion(sheet2Texture, 0, 171, 1024, 85);

        tornillosFrames[0] = tornillo1;
        tornillosFrames[1] = tornillo2;

        for (MapObject objeto1 : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (objeto1.getName().equals("zombietornillos1")) {
                // The map's pixel coordinates plus a small offset are turned into world units. For
                // example, an object at x = 186 px gives (186 + 14) / pixelsPerUnit = 200 /
                // pixelsPerUnit.
                float x = (((float) objeto1.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float y = (((float) objeto1.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                // A range of 0 to 0 with direction "izquierda" and speed 1.5.
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition
                        , false, 0f, 0f,
                        "izquierda", tornillosFrames,
                        false, "tornillos",
                        1.5f, tornillosHits, false);
                spawnPositions.add(spawnPosition);

            }
            if (objeto1.getName().equals("zombietornillos2")) {
                // The second variant uses offsets of 16 and 1 px instead of 14 and 5.
                float x = (((float) objeto1.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit);
                float y = (((float) objeto1.getProperties().get("y") + 1f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition
                        , false, 0f, 0f,
                        "izquierda", tornillosFrames,
                        false, "tornillos",
                        1.5f, tornillosHits, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }


    private TextureRegion chicaFrames[] = new TextureRegion[2];

    /**
     * Uses chicoHits, which spawnChicos has filled because it runs earlier in spawnZombies.
     */
    private void spawnChicas() {

        TextureRegion chica1 = new TextureRegion(sheet1Texture, 0, 206, 1024, 71);
        TextureRegion chica2 = new TextureRegion(sheet1Texture, 0, 277, 1024, 128);

        chicaFrames[0] = chica1;
        chicaFrames[1] = chica2;

        for (MapObject objeto : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (objeto.getName().equals("zombiechica1")) {
                float x = (((float) objeto.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float y = (((float) objeto.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                // The first range bound is 0.6 and the second is the enemy's own x, facing
                // "izquierda".
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, false, 0.6f, x, "izquierda", chicaFrames, false, "chica", 1.5f, chicoHits, false);
                spawnPositions.add(spawnPosition);

            }
            if (objeto.getName().equals("zombiechica2")) {
                float x = (((float) objeto.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit);
                float y = (((float) objeto.getProperties().get("y") + 1f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                // The second chica faces "derecha" with range 7.36 to its own x.
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, true, 7.36f, x, "derecha", chicaFrames, false, "chica", 1.5f, chicoHits, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    private TextureRegion chicoFrames[] = new TextureRegion[2];
    /**
     * Shared by chico and chica enemies, both when they are spawned and when they are revived.
     */
    private int[] chicoHits = new int[2];

    private void spawnChicos() {

        // Filled here, before spawnChicas passes the same array.
        chicoHits[0] = 15;
        chicoHits[1] = 10;
        TextureRegion chico1 = new TextureRegion(sheet1Texture, 0, 0, 1024, 82);
        TextureRegion chico2 = new TextureRegion(sheet1Texture, 0, 82, 1024, 124);

        chicoFrames[0] = chico1;
        chicoFrames[1] = chico2;

        for (MapObject objeto : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (objeto.getName().equals("zombiechico1")) {
                float x = (((float) objeto.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float y = (((float) objeto.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);

                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, false, 0.6f, x, "izquierda", chicoFrames, false, "chico", 1.5f, chicoHits, false);
                spawnPositions.add(spawnPosition);


            }
            if (objeto.getName().equals("zombiechico2")) {
                float x = (((float) objeto.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit);
                // Unlike the other kinds, zombiechico2 adds 16 px to y.
                float y = (((float) objeto.getProperties().get("y") + 16f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);

                spawnZombie(physicsWorld, player, contactHandler, spawnPosition, true, 7.36f, x, "derecha", chicoFrames, false, "chico", 1.5f, chicoHits, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Five frames: three full-width strips and two narrower cells of 150 and 114 px from row 640
     * of sheet 2.
     */
    private TextureRegion cerebroFrames[] = new TextureRegion[5];
    private int cerebroHits[] = new int[3];
    /**
     * Hands the per-spawn brain cooldown to spawnZombie. It keeps the last value assigned, 150 or
     * 250, after spawning.
     */
    private int cerebroHp = 0;

    private void spawnCerebros() {
        cerebroHits[0] = 6;
        cerebroHits[1] = 12;
        cerebroHits[2] = 8;

        //cerebro
        TextureRegion cerebro1 = new TextureRegion(sheet2Texture, 0, 256, 1024, 171);
        TextureRegion cerebro2 = new TextureRegion(sheet2Texture, 0, 427, 1024, 85);
        TextureRegion cerebro3 = new TextureRegion(sheet2Texture, 0, 512, 1024, 128);

        TextureRegion cerebro4 = new TextureRegion(sheet2Texture, 512, 640, 150, 128);

        TextureRegion cerebro5 = new TextureRegion(sheet2Texture, 672, 640, 114, 128);


        cerebroFrames[0] = cerebro1;
        cerebroFrames[1] = cerebro2;
        cerebroFrames[2] = cerebro3;
        cerebroFrames[3] = cerebro4;
        cerebroFrames[4] = cerebro5;


        for (MapObject objeto : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (objeto.getName().equals("zombiecerebro1")) {
                float x = (((float) objeto.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float y = (((float) objeto.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                // zombiecerebro1 gets a cooldown of 150 and zombiecerebro2 gets 250. The value
                // must be set before spawnZombie reads it.
                cerebroHp = 150;
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition
                        , false, 0.6f, x,
                        "izquierda", cerebroFrames,
                        false, "cerebro",
                        1.5f, cerebroHits, false);
                spawnPositions.add(spawnPosition);

            }
            if (objeto.getName().equals("zombiecerebro2")) {
                float x = (((float) objeto.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit);
                float y = (((float) objeto.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                cerebroHp = 250;
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition
                        , true, 7.36f, x,
                        "derecha", cerebroFrames,
                        false, "cerebro",
                        1.5f, cerebroHits, false);
                spawnPositions.add(spawnPosition);

            }
        }
    }

    private TextureRegion momiaFrames[] = new TextureRegion[4];
    private int momiaHits[] = new int[4];

    private void spawnMomias() {

        momiaHits[0] = 6;
        momiaHits[1] = 14;
        momiaHits[2] = 8;
        momiaHits[3] = 8;

        //momia
        TextureRegion momia1 = new TextureRegion(sheet3Texture, 0, 372, 1024, 171);
        TextureRegion momia2 = new TextureRegion(sheet3Texture, 0, 543, 1024, 73);
        // The third momia frame comes from sheet3bis, not sheet3.
        TextureRegion momia3 = new TextureRegion(sheet3bisTexture, 0, 0, 1024, 128);
        TextureRegion momia4 = new TextureRegion(sheet3Texture, 0, 616, 1024, 128);


        momiaFrames[0] = momia1;
        momiaFrames[1] = momia2;
        momiaFrames[2] = momia3;
        momiaFrames[3] = momia4;


        for (MapObject objeto : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (objeto.getName().equals("zombiemomia1")) {
                float x = (((float) objeto.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float y = (((float) objeto.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                // Both momia variants use identical arguments and differ only in the map object
                // name.
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition
                        , true, 0f, 0f,
                        "izquierda", momiaFrames,
                        false, "momia",
                        1.5f, momiaHits, false);
                spawnPositions.add(spawnPosition);

            }
            if (objeto.getName().equals("zombiemomia2")) {
                float x = (((float) objeto.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float y = (((float) objeto.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition
                        , true, 0f, 0f,
                        "izquierda", momiaFrames,
                        false, "momia",
                        1.5f, momiaHits, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    private TextureRegion cacerolaFrames[] = new TextureRegion[5];
    private int[] cacerolaHits = new int[3];
    /**
     * Works like cerebroHp. spawnZombie passes its current value to setPanCooldown.
     */
    private int cacerolaHp = 0;

    private void spawnCacerolas() {

        cacerolaHits[0] = 6;
        cacerolaHits[1] = 14;
        cacerolaHits[2] = 8;

        //cacerola
        TextureRegion cacerola1 = new TextureRegion(sheet3Texture, 0, 0, 1024, 171);
        TextureRegion cacerola2 = new TextureRegion(sheet3Texture, 0, 171, 1024, 73);
        TextureRegion cacerola3 = new TextureRegion(sheet3Texture, 0, 244, 1024, 128);

        TextureRegion cacerola4 = new TextureRegion(sheet3Texture, 512, 762, 178, 128);

        TextureRegion cacerola5 = new TextureRegion(sheet3Texture, 690, 762, 114, 128);


        cacerolaFrames[0] = cacerola1;
        cacerolaFrames[1] = cacerola2;
        cacerolaFrames[2] = cacerola3;
        cacerolaFrames[3] = cacerola4;
        cacerolaFrames[4] = cacerola5;


        for (MapObject objeto : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (objeto.getName().equals("zombiecacerola1")) {

                float x = (((float) objeto.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float y = (((float) objeto.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                // zombiecacerola1 gets 150 and zombiecacerola2 gets 250, set just before each
                // spawnZombie call.
                cacerolaHp = 150;
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition
                        , true, 0f, 0f,
                        "izquierda", cacerolaFrames,
                        false, "cacerola",
                        1.5f, cacerolaHits, false);
                spawnPositions.add(spawnPosition);

            }
            if (objeto.getName().equals("zombiecacerola2")) {
                float x = (((float) objeto.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float y = (((float) objeto.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                cacerolaHp = 250;
                // Here the range bounds are reversed compared with chica: the enemy's own x comes
                // first and 4 second.
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition
                        , false, x, 4f,
                        "izquierda", cacerolaFrames,
                        false, "cacerola",
                        1.5f, cacerolaHits, false);
                spawnPositions.add(spawnPosition);

            }
        }
    }

    private TextureRegion fantasmaFrames[] = new TextureRegion[2];
    private int fantasmaHits[] = new int[2];

    private void spawnFantasmas() {
        // Both fantasma hit values are 7.
        fantasmaHits[0] = 7;
        fantasmaHits[1] = 7;

        // fantasma
        TextureRegion fantasmaTexture1 = new TextureRegion(sheet4Texture, 0, 0, 1024, 182);
        TextureRegion fantasmaTexture2 = new TextureRegion(sheet4Texture, 0, 182, 1024, 188);

        fantasmaFrames[0] = fantasmaTexture1;
        fantasmaFrames[1] = fantasmaTexture2;

        for (MapObject objeto : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (objeto.getName().equals("zombiefantasma1")) {
                float x = (((float) objeto.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float y = (((float) objeto.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                // fantasma1 uses the range x to 7 and fantasma2 uses 0.7 to x. Both face
                // "derecha".
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition
                        , false, x, 7f,
                        "derecha", fantasmaFrames,
                        false, "fantasma",
                        1.5f, fantasmaHits, false);
                spawnPositions.add(spawnPosition);
            }
            if (objeto.getName().equals("zombiefantasma2")) {
                float x = (((float) objeto.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float y = (((float) objeto.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition
                        , false, 0.7f, x,
                        "derecha", fantasmaFrames,
                        false, "fantasma",
                        1.5f, fantasmaHits, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    private TextureRegion calabazaFrames[] = new TextureRegion[3];
    private TextureRegion calabazaAltRegion;
    /**
     * Hit values shared by every calabaza enemy, spawned or revived.
     */
    private int calabazaHits[] = new int[3];


    private void spawnCalabazas() {
        calabazaHits[0] = 10;
        calabazaHits[1] = 8;
        calabazaHits[2] = 10;

        // calabaza
        TextureRegion calabaza1 = new TextureRegion(sheet4Texture, 0, 370, 1024, 135);
        TextureRegion calabaza2 = new TextureRegion(sheet4Texture, 0, 505, 1024, 169);
        TextureRegion calabaza3 = new TextureRegion(sheet4Texture, 0, 674, 1024, 111);
        calabazaFrames[0] = calabaza1;
        calabazaFrames[1] = calabaza2;
        calabazaFrames[2] = calabaza3;

        for (MapObject objeto : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (objeto.getName().equals("zombiecalabaza1")) {
                float x = (((float) objeto.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float y = (((float) objeto.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                // calabaza1 uses the range 2.5 to x. calabaza2 below uses 0 to 0.
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition
                        , false, 2.5f, x,
                        "izquierda", calabazaFrames,
                        false, "calabaza",
                        1.5f, calabazaHits, false);
                spawnPositions.add(spawnPosition);

            }
            if (objeto.getName().equals("zombiecalabaza2")) {
                float x = (((float) objeto.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit);
                float y = (((float) objeto.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit);
                spawnPosition = new Vector2(x, y);
                spawnZombie(physicsWorld, player, contactHandler, spawnPosition
                        , false, 0f, 0f,
                        "izquierda", calabazaFrames,
                        false, "calabaza",
                        1.5f, calabazaHits, false);
                spawnPositions.add(spawnPosition);
            }
        }
    }

    /**
     * Cut from the ninja sheet in createPlayer and used by spawnBoss, so createPlayer must have
     * run before a boss can appear.
     */
    private TextureRegion cannonRegion;

    //------------------------- Actores que usaremos en nuetro mundo
    private ZombieActor deadZombie;
    public Player player;

    /**
     * Created in createUi. It owns every actor and supplies the camera used for drawing the map.
     */
    public Stage stage;
    private Enemy zombieActor;
    //---------------------------- Fisica
    private World physicsWorld;
    private CollisionListener contactHandler;

    /**
     * Null until spawnBoss creates the boss. Set back to null when releaseDeadZombies removes it.
     */
    public Boss bossActor = null;
    private MovingPlatform hazard = null;
    private boolean paused = false;
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    /**
     * Accumulator for stepPhysics. It carries leftover time below one 1/60 s step between frames.
     */
    private float elapsedTime = 0f;
    /**
     * A copy of the stage camera's combined matrix, scaled by pixelsPerUnit in createWorld.
     */
    private Matrix4 projectionMatrix;
    private Box2DDebugRenderer debugRenderer;
    //------------------------ Interfaz de usuario
    Skin uiSkin;

    I18NBundle bundle;
    private com.elratec.halloweenzombie.actor.Hud overlay;
    /**
     * Live enemies. Entries are added by spawnZombie and updateDeadZombies and removed by
     * killZombie.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * Corpses waiting to be released or revived. killZombie adds them, and releaseDeadZombies or
     * updateDeadZombies removes them one per frame.
     */
    private LinkedList<ZombieActor> deadZombies = new LinkedList<ZombieActor>();
    /**
     * One entry per spawned map enemy, in spawn order. spawnCoffins places one coffin on each.
     */
    private LinkedList<Vector2> spawnPositions = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    /**
     * Stays null until spawnCoffins first runs. It ends as the last coffin created, which keeps
     * coffins from being created again.
     */
    private Coffin currentCoffin = null;
    /**
     * Counts coffins removed by collectCoffin. Compared with killTarget to end the level.
     */
    private int coffinsCollected = 0;
    /**
     * Latches after the first boss, so at most one boss appears per screen instance.
     */
    private boolean bossSpawned = false;
    /**
     * Measured in render calls, not seconds. At 60 frames per second, 3450 frames is 57.5 s.
     */
    private final int bossSpawnTime = 3450;
    /**
     * Compared both with ZombieActor.groupIndex, to enter the coffin phase, and with
     * coffinsCollected, to end the level.
     */
    private final int killTarget = 6;
    boolean levelEnding = false;
    /**
     * Frames allowed once the coffins appear. spawnCoffins resets frameCount to 0, so at 60 frames
     * per second the level ends about 25 s later.
     */
    private final int timeLimit = 1500;
    /**
     * Incremented once per render call. It drives the boss timer and, after the reset in
     * spawnCoffins, the coffin time limit.
     */
    private int frameCount = 0;

    private TextureRegion chicaWideRegion;
    private TextureRegion chicaWideRegion2;
    private TextureRegion chicaAltRegion;
    private TextureRegion chicoRegion;
    private TextureRegion chicoWideRegion;
    private TextureRegion chicoAltRegion;
    private TextureRegion tornillosRegion;
    private TextureRegion tornillosWideRegion;
    private TextureRegion tornillosAltRegion;
    private TextureRegion cacerolaRegion;
    private TextureRegion cacerolaWideRegion;
    private TextureRegion cacerolaAltRegion;
    private TextureRegion cerebroRegion;
    private TextureRegion cerebroWideRegion;
    private TextureRegion cerebroAltRegion;
    private TextureRegion momiaRegion;
    private TextureRegion momiaWideRegion;
    private TextureRegion momiaAltRegion;
    private TextureRegion fantasmaRegion;
    private TextureRegion fantasmaWideRegion;
    private TextureRegion fantasmaAltRegion;
    private TextureRegion calabazaRegion;
    private TextureRegion calabazaWideRegion;
    private TextureRegion ataudRegion;
    private TextureRegion ataudAltRegion;

    private final float maxSpeed = 6f;
    private final float spawnScale2 = 1.5f;
    /**
     * offsetX and offsetY are the player's spawn point in world units, (0.7, 1.7).
     */
    private final float offsetX = .7f;
    private final float offsetY = 1.7f;
    /**
     * Used both as the Coffin constructor argument and as the actor name.
     */
    private final String coffinName = "ataud";
    private TextureRegion[] playerFrames;

    //texturas sub public
    private Texture sheet1Texture;
    private Texture sheet2Texture;
    private Texture sheet3Texture;
    private Texture sheet3bisTexture;
    private Texture sheet4Texture;
    private Texture ninjaTexture;


    /**
     * Played once per shot fired in handleInput.
     */
    private Sound shotSound;
    Music calabazaMusic;

    Music levelMusic;
    ZombieGame game;


    /**
     * Frees the map, renderer, player, boss, hazard, enemy bodies and coffins. The stage actors are
     * queued for removal and the stage is disposed. The score is saved through
     * platformServices only on Android.
     */
    @Override
    public void dispose() {
        // The hud is disposed right after BaseScreen's own cleanup.
        super.dispose();
        hud.dispose();
        // Libero recursos
        mapLoader = null;
        // The null checks let dispose run on a screen whose setup stopped partway.
        if (tiledMap != null) tiledMap.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        if (player != null) player.destroyBody();
        if (bossActor != null) bossActor.removeBody();
        if (hazard != null) {
            hazard.removeBody();
        }
        // Bodies of live enemies and coffins are destroyed while physicsWorld still exists.
        // World.dispose comes last, after all body removal.
        for (Enemy enemy : zombies) {
            enemy.destroyBody();
        }
        for (Coffin co : coffins) {
            co.destroy();
        }
        if (overlay != null) overlay.destroy();

        // Actors only get removal actions here. The stage is disposed on the next line.
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        physicsWorld.dispose();
        if (debugRenderer != null) debugRenderer.dispose();
        if (uiSkin != null) uiSkin.dispose();
        // The Hud score is sent to ZombieGame.services on the Android backend. Every other backend
        // falls to the empty default branch.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.setCoins(Hud.getScore());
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
     * Per-frame order: input, the physics steps, actor updates, then map and stage drawing.
     * Level-end and bounds checks run after drawing. Killing, corpse handling and boss spawning
     * pause while the player is dying, and the rest of the frame is skipped once a check has
     * disposed the screen. Otherwise projectile cleanup always runs.
     */
    @Override
    public void render(float delta) {
        super.render(delta);

        // Counted before any check, so the boss and coffin timers advance even while the player is
        // dying.
        frameCount++;

        handleInput();
        stepPhysics();

        // libGDX's no-argument Stage.act uses the graphics delta capped at 1/30 s, not the fixed
        // physics step.
        stage.act();

        // Renderer del Mundo
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        // The map is drawn before the stage, so actors appear over the tiles. The stage camera
        // must be an OrthographicCamera, which the StretchViewport created in createUi provides.
        mapRenderer.render();

        stage.draw();


        // checkLevelEnd can dispose this screen and switch to another. The inherited disposed flag
        // is tested right after, so the disposed stage and world are not touched again.
        checkLevelEnd();
        if (disposed) return;
        // Runs only on a live screen, after the death check.
        keepInBounds();


        if (!player.isDying()) {
            killZombie();
            releaseDeadZombies();
            // releaseDeadZombies can also dispose the screen when the coffin phase ends.
            if (disposed) return;
            updateDeadZombies();
            spawnBoss();

        }
        removeSpentProjectiles();
        removeFinishedEffects();
    }

    /**
     * Projectile actors whose checkBounds returns true lose their body, and their removal is
     * queued as an action. Removing them only on a later stage.act keeps the stage's actor array
     * unchanged while this loop walks it.
     */
    private void removeFinishedEffects() {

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
     * Only the viewport's screen size in pixels is set. The world size stays 800 x 928 as set in
     * createUi.
     */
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
        // The stage receives touch and key input. Catching the back key stops the system from
        // handling it directly.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        // The level track starts here and loops because loadSounds set looping.
        levelMusic.play();

    }

    /**
     * For each corpse with pendingRemoval set, destroy runs and finished is set, whether or not it
     * was hit by a pang. Only a corpse that was also hit by a pang loses its body and leaves the
     * list, and the break limits this to one per frame. The list is changed after the loop,
     * because removing from a LinkedList during iteration would throw
     * ConcurrentModificationException on the next call to next().
     */
    public void releaseDeadZombies() {
        Iterator<ZombieActor> deadZom = deadZombies.iterator();
        ZombieActor removeZom = null;
        while (deadZom.hasNext()) {
            ZombieActor dz = deadZom.next();
            if (dz.pendingRemoval) {
                dz.destroy();
                dz.finished = true;
                if (dz.hitByPang) {
                    dz.removeBody();
                    dz.addAction(Actions.removeActor());
                    removeZom = dz;
                    break;
                }

            }
        }
        if (removeZom != null) deadZombies.remove(removeZom);

        // once every zombie is down, the boss leaves and the coffins decide the level end
        if (ZombieActor.groupIndex == killTarget) {
            // The boss body goes and the boss music stops at once, so spawnBoss cannot bring the
            // boss back while the count stays at killTarget.
            if (bossActor != null) {
                bossActor.removeBody();
                bossActor.addAction(Actions.removeActor());
                bossActor = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }
            // Runs every frame in this phase. Coffins are created only on the first call, and
            // collection is checked each time.
            spawnCoffins();
            // For example, if 6 coffins are collected before frame 1500, the level ends on that
            // frame. Otherwise it ends at frame 1501 after the coffins appeared.
            if ((frameCount > timeLimit || coffinsCollected == killTarget) && !levelEnding) {
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
                if (levelMusic.isPlaying()) {
                    levelMusic.stop();
                }
                // The screen is disposed before the next one is set. render's disposed check then
                // skips the rest of this frame.
                dispose();
                if (zombies.size() > 0) zombies.clear();
                game.setScreen(new LoadingScreen(game, nextLevelName));
            }
        }

    }

    /**
     * On the first call, one coffin is created per spawnPositions entry and frameCount is reset to
     * 0, which starts the timeLimit window. currentCoffin stays non-null afterwards, so the
     * creation loop runs only once. If spawnPositions is empty, no coffin exists and frameCount is
     * reset on every call.
     */
    private void spawnCoffins() {
        if (currentCoffin == null) {
            frameCount = 0;
            for (Vector2 position : spawnPositions) {
                currentCoffin = new Coffin(coffinName, physicsWorld, position, ataudRegion, ataudAltRegion, assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }
        collectCoffin();
    }

    /**
     * Only the first enemy with disabled set is handled per frame. Its position is read before
     * destroyBody, so the corpse appears where the enemy stood. The name picks the corpse regions,
     * and every kind uses the same 6 and 1.5 arguments. After the enemy leaves the list, disabled
     * is cleared on every remaining enemy, so any other enemy flagged in the same frame is not
     * turned into a corpse. The break is needed because the list has just been changed during the
     * loop.
     */
    public void killZombie() {

        for (Enemy zombie2 : zombies) {
            if (zombie2.disabled) {
                Vector2 position = zombie2.getBody().getPosition();

                zombie2.destroyBody();
                zombie2.addAction(Actions.removeActor());

                // A name match gives 0 from compareTo, so each branch matches exactly one kind.
                if (zombie2.getName().compareTo("chica") == 0) {
                    deadZombie = new ZombieActor(physicsWorld, contactHandler, position,
                            chicaWideRegion, chicaWideRegion2, chicaAltRegion, assets, 6f, 1.5f);
                    deadZombie.setName("chica");
                } else if (zombie2.getName().compareTo("chico") == 0) {
                    deadZombie = new ZombieActor(physicsWorld, contactHandler, position, chicoRegion,
                            chicoWideRegion, chicoAltRegion, assets, 6f, 1.5f);
                    deadZombie.setName("chico");
                } else if (zombie2.getName().compareTo("tornillos") == 0) {
                    deadZombie = new ZombieActor(physicsWorld, contactHandler, position, tornillosRegion,
                            tornillosWideRegion, tornillosAltRegion, assets, 6f, 1.5f);
                    deadZombie.setName("tornillos");
                } else if (zombie2.getName().compareTo("cerebro") == 0) {
                    deadZombie = new ZombieActor(physicsWorld, contactHandler, position, cerebroRegion,
                            cerebroWideRegion, cerebroAltRegion, assets, 6f, 1.5f);
                    deadZombie.setName("cerebro");
                } else if (zombie2.getName().compareTo("cacerola") == 0) {
                    deadZombie = new ZombieActor(physicsWorld, contactHandler, position, cacerolaRegion,
                            cacerolaWideRegion, cacerolaAltRegion, assets, 6f, 1.5f);
                    deadZombie.setName("cacerola");
                } else if (zombie2.getName().compareTo("momia") == 0) {
                    deadZombie = new ZombieActor(physicsWorld, contactHandler, position, momiaRegion,
                            momiaWideRegion, momiaAltRegion, assets, 6f, 1.5f);
                    deadZombie.setName("momia");
                } else if (zombie2.getName().compareTo("fantasma") == 0) {
                    deadZombie = new ZombieActor(physicsWorld, contactHandler, position, fantasmaRegion,
                            fantasmaWideRegion, fantasmaAltRegion, assets, 6f, 1.5f);
                    deadZombie.setName("fantasma");
                } else if (zombie2.getName().compareTo("calabaza") == 0) {
                    deadZombie = new ZombieActor(physicsWorld, contactHandler, position,
                            calabazaRegion, calabazaWideRegion, calabazaAltRegion, assets, 6f, 1.5f);
                    deadZombie.setName("calabaza");
                }

                // The corpse becomes an actor at once, so releaseDeadZombies and updateDeadZombies
                // see it in the same render call.
                deadZombies.add(deadZombie);
                stage.addActor(deadZombie);

                if (zombie2 != null) zombies.remove(zombie2);
                for (Iterator<Enemy> zombiesIterator = zombies.iterator(); zombiesIterator.hasNext(); ) {
                    Enemy z = zombiesIterator.next();
                    z.disabled = false;
                }
                break;
            }
        }
    }


    /**
     * Spawns the boss once, on the first frame after frame 3450 (for example, frame 3451) while
     * the kill target has not been reached and no boss is on the stage. The boss appears at
     * (widthUnit / 10, 7.8) in world units, and the boss track starts.
     */
    private void spawnBoss() {

        if (bossSpawned) return;
        if (frameCount > bossSpawnTime) {

            if (ZombieActor.groupIndex == killTarget) return;
            // The identity comparison (true) checks whether this exact boss instance is still a
            // stage actor.
            if (stage.getActors().contains(bossActor, true)) return;


            Vector2 spawnPos = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
            bossActor = new Boss(physicsWorld, contactHandler, spawnPos, cannonRegion, assets, player);
            stage.addActor(bossActor);
            bossSpawned = true;

            calabazaMusic.play();
        }
    }

    /**
     * Called from checkLevelEnd before leaving after a death. Unloading the boss track makes
     * loadSounds load it again for the next screen.
     */
    final void stopMusic() {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (calabazaMusic.isPlaying()) {
            calabazaMusic.stop();
        }
    }

    /**
     * Replaces the first revived corpse with a free-moving Enemy of the same kind at the corpse's
     * position; the loop stops there, so at most one corpse is replaced per frame. Corpses that
     * are not revived, or were marked finished this frame by releaseDeadZombies, are skipped, and
     * their finished flag is cleared. releaseDeadZombies
     * therefore runs first in render, so a corpse finished in a frame is not revived in that same
     * frame.
     */
    public void updateDeadZombies() {
        ZombieActor revivedZombie = null;
        for (ZombieActor cp2 : deadZombies) {
            if (!cp2.revived || cp2.finished) {
                cp2.finished = false;
                continue;
            }
            // The position is read before removeBody, so the revived enemy starts where the corpse
            // lay.
            Vector2 position = cp2.getBody().getPosition();
            cp2.removeBody();
            cp2.remove();

            if (cp2.getName().compareTo("chica") == 0) {
                type = "chica";
                // Revived enemies use "movimientolibre", free movement set to true and a range of
                // 0 to 0. Chica differs from the others with speed 0 and the alternate flag set to
                // true.
                zombieActor = new Enemy(assets, stage, physicsWorld, player,
                        contactHandler,
                        position, 0, 0, "movimientolibre",
                        chicaFrames, true,
                        0f, chicoHits, true, type);
                zombieActor.setName("chica");
            } else if (cp2.getName().compareTo("chico") == 0) {
                type = "chico";
                zombieActor = new Enemy(assets, stage, physicsWorld, player,
                        contactHandler,
                        position, 0, 0, "movimientolibre",
                        chicoFrames, true,
                        1f, chicoHits, false, type);
                zombieActor.setName("chico");
            } else if (cp2.getName().compareTo("tornillos") == 0) {
                type = "tornillos";
                zombieActor = new Enemy(assets, stage, physicsWorld, player,
                        contactHandler,
                        position, 0, 0, "movimientolibre",
                        tornillosFrames, true,
                        1f, tornillosHits, false, type);
                zombieActor.setName("tornillos");
            } else if (cp2.getName().compareTo("cerebro") == 0) {
                type = "cerebro";
                zombieActor = new Enemy(assets, stage, physicsWorld, player,
                        contactHandler,
                        position, 0, 0, "movimientolibre",
                        cerebroFrames, true,
                        1f, cerebroHits, false, type);
                zombieActor.setName("cerebro");
                // A roll of 2 gives 200 and a roll of 3 gives 250. Any other roll keeps the
                // default of 150.
                int cooldown = 150;
                int roll = zombieActor.randomInt(1, 3);
                switch (roll) {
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
                zombieActor.setBrainCooldown(cooldown);
            } else if (cp2.getName().compareTo("cacerola") == 0) {
                type = "cacerola";
                zombieActor = new Enemy(assets, stage, physicsWorld, player,
                        contactHandler,
                        position, 0, 0, "movimientolibre",
                        cacerolaFrames, true,
                        1f, cacerolaHits, false, type);
                zombieActor.setName("cacerola");
                // Same roll-to-cooldown mapping as cerebro, applied through setPanCooldown.
                int cooldown = 150;
                int roll = zombieActor.randomInt(1, 3);
                switch (roll) {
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
                zombieActor.setPanCooldown(cooldown);
            } else if (cp2.getName().compareTo("momia") == 0) {
                type = "momia";
                zombieActor = new Enemy(assets, stage, physicsWorld, player,
                        contactHandler,
                        position, 0, 0, "movimientolibre",
                        momiaFrames, true,
                        1.5f, momiaHits, false, type);
                zombieActor.setName("momia");
            } else if (cp2.getName().compareTo("fantasma") == 0) {
                type = "fantasma";
                zombieActor = new Enemy(assets, stage, physicsWorld, player,
                        contactHandler,
                        position, 0, 0, "movimientolibre",
                        fantasmaFrames, true,
                        1.5f, fantasmaHits, false, type);
                zombieActor.setName("fantasma");
            } else if (cp2.getName().compareTo("calabaza") == 0) {
                type = "calabaza";
                zombieActor = new Enemy(assets, stage, physicsWorld, player,
                        contactHandler,
                        position, 0, 0, "movimientolibre",
                        calabazaFrames, true,
                        1.5f, calabazaHits, false, type);
                zombieActor.setName("calabaza");
            }

            // The revived enemy joins zombies, so killZombie can turn it back into a corpse.
            zombies.add(zombieActor);
            stage.addActor(zombieActor);
            revivedZombie = cp2;
            break;
        }
        // Removed after the loop for the same ConcurrentModificationException reason as in
        // releaseDeadZombies.
        if (revivedZombie != null) deadZombies.remove(revivedZombie);
    } //end updateDeadZombies

    /**
     * Every coffin flagged as hit is launched and marked caught on each call until the first one
     * that is also dead. That one is destroyed, counted in coffinsCollected and taken out of the
     * list after the loop. At most one coffin is collected per frame.
     */
    public void collectCoffin() {
        Coffin collectedCoffin = null;
        for (Iterator<Coffin> cf = coffins.iterator(); cf.hasNext(); ) {
            Coffin c = cf.next();
            if (c.hit) {
                c.launch();
                c.caught = true;
                if (c.dead) {
                    c.destroy();
                    c.addAction(Actions.removeActor());
                    coffinsCollected++;
                    collectedCoffin = c;
                    break;
                }
            }
        }
        if (collectedCoffin != null) coffins.remove(collectedCoffin);
    }

    /**
     * Holds the kind of the last enemy revived by updateDeadZombies.
     */
    private String type = "";

    /**
     * A player who falls below y = 1.4 is moved to y = 8.5 with a downward speed of 0.6.
     * Horizontally the player wraps: x below 0 becomes 8.0, and x above 8.0 becomes 0. The left
     * check runs first and the right test is strict, so a player moved to 8.0 stays there. For
     * example, x = 8.05 becomes 0.
     */
    private void keepInBounds() {
        Vector2 cpos = Vector2.Zero;
        if (player.getBodyY() < 1.4f) {
            cpos = player.getBody().getPosition();
            cpos.y = 8.5f;
            player.getBody().setTransform(cpos.x, cpos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        if (player.getBodyX() < 0) {
            cpos = player.getBody().getPosition();
            cpos.x = 8.0f;
            player.getBody().setTransform(cpos.x, cpos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > 8.0f) {
            cpos = player.getBody().getPosition();
            cpos.x = 0;
            player.getBody().setTransform(cpos.x, cpos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        // Any enemy except fantasma that falls below 1.4 is moved back to y = 8.5 with a downward
        // speed of 1.5. The break limits this to one enemy per frame.
        for (Enemy c : zombies) {
            cpos = c.getBody().getPosition();
            if (cpos.y < 1.4f) {
                if (c.getName().compareTo("fantasma") != 0) {
                    cpos.y = 8.5f;
                    c.getBody().setTransform(cpos.x, cpos.y, 0);
                    c.getBody().setLinearVelocity(c.getBody().getLinearVelocity().x, -1.5f);
                    break;
                }
            }
        }
    }

    /**
     * Works like removeFinishedEffects, but for ProjectileActor instances whose isHit is true. The
     * removal actions again keep the stage's actor array unchanged during the loop.
     */
    private void removeSpentProjectiles() {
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
     * Fixed 1/60 s physics step. The frame delta is capped at 0.25 s, and leftover time carries
     * over. Steps run until less than one step remains. For example, with a delta of 0.03 s, one
     * step runs and about 0.0133 s is kept for the next frame.
     */
    private void stepPhysics() {
        // The cap limits one long frame, such as after a pause, to at most 15 steps (0.25 × 60).
        float frameTime = Math.min(Gdx.graphics.getDeltaTime(), 0.25f);
        elapsedTime += frameTime;

        while (elapsedTime >= 1f / 60f) {

            elapsedTime -= 1f / 60f;
            // Box2D's step takes the time step followed by 6 velocity iterations and 2 position
            // iterations.
            physicsWorld.step(1f / 60f, 6, 2);

        }
    }

    /**
     * Requires the stage from createUi and ninjaTexture from loadTextures, because the Hud
     * receives both.
     */
    private void createWorld() {
        //------------------------- HUD
        hud = new Hud(stage, assets, levelId, Hud.loadScore(), ninjaTexture);
        //-------------------------

        // Tiled map
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        // The renderer's unit scale is 1, so tiles are drawn in map pixels against the 800 x 928
        // stage camera.
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        projectionMatrix = new Matrix4(stage.getCamera().combined);

        // Scales the copied matrix so that one world unit covers pixelsPerUnit stage pixels.
        projectionMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);

        debugRenderer = new Box2DDebugRenderer();
        // Static shapes are drawn in opaque red (r 1, g 0, b 0, a 1).
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        // Gravity pulls down at 10 units per second squared, and the second argument lets resting
        // bodies sleep.
        physicsWorld = new World(new Vector2(0, -10), true);
        // Atender colisiones

        contactHandler = new CollisionListener();
        // The listener is registered before the player and enemies are created, because each of
        // them receives this contactHandler.
        physicsWorld.setContactListener(contactHandler);
    }

    private Hud hud;

    /**
     * While the contact handler reports the player hurt, no movement, jump or shot is accepted.
     */
    public void handleInput() {

        if (!contactHandler.getPlayerHurt()) {

            if (hud.isRightHeld()) {
                player.moveRight();
            }
            if (hud.isLeftHeld()) {
                player.moveLeft();
            }
            if (hud.isJumpPressed()) {
                player.jump();
            }
            if (hud.isJumpAltPressed()) {
                // A shot fires only when the player is not already shooting. The pressed flag is
                // cleared at that point, so one press gives one shot. A press made while shooting
                // stays pending and fires on a later frame.
                if (!player.shooting) {
                    hud.clearJumpAltPressed();
                    player.shoot();
                    shotSound.play();
                }
            }
        }

    }

    /**
     * Runs every frame while the player is hurt. The player is paused and marked dying until the
     * dead flag appears, and then one life is lost. With lives at 0, the static Player.lives is
     * reset and GameOverScreen follows. Otherwise a new ZombieLevelScreen4 restarts the level, and
     * the static lives value carries over. Both paths stop the music, dispose this screen and
     * clear the enemy list first.
     */
    private void checkLevelEnd() {
        if (contactHandler.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // Assigned through the class, so the reset lasts into later screens.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    dispose();
                    if (zombies.size() > 0) zombies.clear();
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (calabazaMusic.isPlaying()) {
                        calabazaMusic.stop();
                    }
                    stopMusic();
                    dispose();
                    if (zombies.size() > 0) zombies.clear();
                    game.setScreen(new ZombieLevelScreen4(game));
                }
            }
        }
    }

    /**
     * Cuts the player frames from the ninja sheet. It also sets cannonRegion for spawnBoss and the
     * two coffin regions for spawnCoffins. Index 5 of the frame array is not assigned and stays
     * null. The Player receives hud, so createWorld must have run first.
     */
    private void createPlayer() {
        player = null;
        TextureRegion[] ninjaFrames;

        TextureRegion forearmRegion;
        TextureRegion ninjaRegion;
        TextureRegion pangRegion;
        TextureRegion pieRegion;
        TextureRegion manoRegion;
        TextureRegion ver;

        ninjaRegion = new TextureRegion(ninjaTexture, 0, 0, 768, 64);
        forearmRegion = new TextureRegion(ninjaTexture, 0, 64, 512, 64);
        pangRegion = new TextureRegion(ninjaTexture, 0, 128, 512, 64);
        manoRegion = new TextureRegion(ninjaTexture, 0, 192, 256, 64);
        pieRegion = new TextureRegion(ninjaTexture, 0, 576, 512, 64);
        ver = new TextureRegion(ninjaTexture, 0, 256, 64, 64);
        cannonRegion = new TextureRegion(ninjaTexture, 64, 256, 192, 64);
        ataudRegion = new TextureRegion(ninjaTexture, 0, 448, 64, 64);

        ataudAltRegion = new TextureRegion(ninjaTexture, 0, 512, 64, 64);

        ninjaFrames = new TextureRegion[7];
        ninjaFrames[0] = manoRegion;
        ninjaFrames[1] = ninjaRegion;
        ninjaFrames[2] = forearmRegion;
        ninjaFrames[3] = pangRegion;
        ninjaFrames[4] = ver;
        ninjaFrames[6] = pieRegion;

        playerFrames = ninjaFrames;

        Vector2 spawnPoint = new Vector2(offsetX, offsetY);

        // The player starts at (offsetX, offsetY) = (0.7, 1.7) in world units.
        player = new Player(physicsWorld, contactHandler, stage,
                playerFrames, spawnPoint, true, hud, false, assets);

        stage.addActor(player);
    }

    private void createUi() {
        // Runs before createWorld, because the stage created here supplies the Hud and the camera
        // that later setup reads. The StretchViewport below scales an 800 x 928 world to any
        // screen without keeping the aspect ratio.
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));

        // Instancia de viewport, stretch estira la imagen a la pantalla
        Viewport viewport = new StretchViewport(800f, 928f);

        // Instancia de stage, contiene los datos de los actores
        // en el mundo, consistentes de un SpriteBatch y Camera
        stage = new BackKeyOverlayStage(this, viewport);


    }
}
