/*
 * Runs one Box2D level screen built from a Tiled map. The constructor loads sounds and textures,
 * creates the stage, map, world and player, spawns enemies at named map objects and builds static
 * bodies, in that order because each step uses what the earlier ones created. Each render steps
 * physics and draws, then moves enemies through a cycle held in two lists: a disabled Enemy
 * becomes a ZombieActor in chasers, which is later either removed or revived as a free-moving
 * Enemy. Once ZombieActor.groupIndex reaches 5, coffins appear at every spawn point. The level
 * ends after a frame limit or five destroyed coffins, and losing a life rebuilds this screen.
 */
package com.elratec.halloweenzombie.backkey.two;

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

public class Level28Screen2 extends BaseScreen {

    /**
     * Shared AssetManager from the game. Sounds, textures and the string bundle are all fetched
     * from it, and stopMusic unloads one of its entries.
     */
    private final AssetManager assets = super.game.getAssets();
    /**
     * Frame count compared with elapsedFrames in spawnBoss. If render runs 60 times per second,
     * the boss can appear after about 57.5 s.
     */
    private final int bossSpawnTime = 3450;
    private final int maxCoffinHits = 5;
    /**
     * Both are passed to every ZombieActor built in captureZombie. zombieBounce is also handed to
     * each Enemy spawned from the map, negated for the second chico and the second cacerola
     * objects.
     */
    private final float zombieSpeed = 6;
    private final float zombieBounce = 1.5f;
    /**
     * Player start position in world units, used by createPlayer.
     */
    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    /**
     * Level label passed to the Hud in loadMap.
     */
    private final String levelId= "28 2-3";
    private final String mapPath = "gfx/tmx/level28/level28_2.tmx";
    private final int levelNumber = 28;
    private final String nextLevelId = "level28_3";
    private final String historyId = "historialevel29";
    /**
     * Name given to each Coffin, both through its constructor and through setName.
     */
    private final String coffinName = "ataud";
    /**
     * Frame limit checked in updateLevelState. elapsedFrames is reset to 0 when the coffins first
     * spawn, so this counts frames from that moment, about 25 s at 60 frames per second.
     */
    private final int levelTimeLimit = 1500;
    public Player player;
    Skin uiSkin;
    public Stage stage;
    boolean levelFinished = false;
    // Boss...
    public Boss boss = null;
    /**
     * Last Enemy created, reused by spawnZombie and releaseZombies to configure a new enemy before
     * it is added.
     */
    private Enemy currentZombie;
    private com.elratec.halloweenzombie.actor.Hud effects;
    private boolean paused = false;
    /**
     * Limits spawnBoss to one boss per screen instance. A rebuilt screen starts with false again.
     */
    private boolean bossSpawned = false;
    // Cosas de libgdx.
    private Box2DDebugRenderer debugRenderer;
    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Matrix4 levelTransform;
    private Sound shotSound;
    private World world;
    private CollisionListener contactListener;
    /**
     * Leftover frame time, always below one 1/60 s step after each stepPhysics call.
     */
    private float physicsAccumulator = 0;
    // Controles táctiles...
    private Hud controls;
    /**
     * Active Enemy actors. captureZombie takes disabled ones out, releaseZombies adds revived ones
     * back, and keepPlayerInBounds and dispose walk the list.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    // Lista de zombies capturados...
    private LinkedList<ZombieActor> chasers = new LinkedList<ZombieActor>();
    // Zombie actual...
    private ZombieActor spawnedZombie;
    // Punto de spawn de los zombies...
    private Vector2 spawnPosition;
    // Puntos spawn...
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    /**
     * Coffins...
     */
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();
    private Texture spritesheet1; // Principal
    private Texture spritesheet2; // Zombies
    private Texture spritesheet3; // Zombies
    private Texture ninjaSheet; // Ninja.
    private TextureRegion bossFrame;
    private TextureRegion coffinFrame;
    private TextureRegion coffinFrameB;
    private TextureRegion[] playerFrames;
    /**
     * Animation sheets per enemy kind, filled by the matching spawn method and reused by
     * releaseZombies when it revives an enemy.
     */
    private TextureRegion[] chicoSheet = new TextureRegion[2];
    private TextureRegion[] chicaSheet = new TextureRegion[2];
    private TextureRegion[] tornilloSheet = new TextureRegion[2];
    private TextureRegion[] cerebroSheet = new TextureRegion[5];
    private TextureRegion[] cacerolaSheet = new TextureRegion[5];
    /**
     * Per-row frame counts paired with the sheets above, set at the start of each spawn method.
     * chicoCounts also serves the chica enemies.
     */
    private int[] chicoCounts = new int[2];
    private int[] tornilloCounts = new int[2];
    private int[] cerebroCounts = new int[3];
    private int[] cacerolaCounts = new int[3];
    private TextureRegion chicoFrame;
    private TextureRegion tornilloFrame;
    private TextureRegion cerebroFrameB;
    private TextureRegion cacerolaFrame;
    private TextureRegion cacerolaFrameA;
    private TextureRegion cacerolaWideFrame;
    private TextureRegion cerebroFrameA;
    private TextureRegion cerebroWideFrame;
    private TextureRegion tornilloFrameA;
    private TextureRegion tornilloWideFrame;
    private TextureRegion chicoFrameA;
    private TextureRegion chicoWideFrame;
    private TextureRegion chicaFrame;
    private TextureRegion chicaWideFrame;
    private TextureRegion chicaHitFrame;
    /**
     * Incremented once per render. spawnBoss compares it with bossSpawnTime, and spawnCoffins
     * resets it so the same counter then measures levelTimeLimit.
     */
    private int elapsedFrames = 0;
    /**
     * Destroyed coffins, incremented in handleCoffinHits. Reaching 5 ends the level.
     */
    private int defeatedCount = 0;
    Music levelMusic;
    private Music bonusMusic;
    // Ataud activo...
    private Coffin activeCoffin = null;
    I18NBundle bundle;
    // Objetos...
    private MovingPlatform bossSpawner = null;
    // Tipo de zombie...
    private String currentZombieType = "";
    /**
     * Cooldowns handed to the next cerebro or cacerola enemy by spawnZombie. Each map object sets
     * its value just before its spawnZombie call.
     */
    private int brainsValue = 0;
    private int cacerolaValue = 0;

    ZombieGame game;
    public Level28Screen2(ZombieGame game) {
        super(game);
        this.game = game;
        // Continuous rendering makes render run every frame, and elapsedFrames counts those calls.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // ZombieActor.groupIndex is static, so it is reset for every new instance, including
        // the rebuild after a lost life. updateLevelState treats a value of 5 as the level's goal
        // being reached.
        ZombieActor.groupIndex = 0;
        // Order matters: textures need the assets loaded, loadMap needs the stage from createUi,
        // createPlayer needs the world, contact listener and controls from loadMap, and the spawns
        // need the player and the map.
        loadSounds();
        loadTextures();
        createUi();
        loadMap();
        createPlayer();
        spawnAllZombies();
        createMapBodies();
    }

    /**
     * Handles only Projectile actors. Each one whose checkBounds returns true has its body removed
     * now, and the actor is queued to leave the stage on its next act, so the stage's actor list
     * is not changed while it is being iterated.
     */
    private void removeDeadZombies() {
        Iterator<Actor> iterator = stage.getActors().iterator();
        while (iterator.hasNext()) {
            Actor actor = iterator.next();
            if (actor instanceof Projectile) {
                if (((Projectile) actor).checkBounds()) {
                    ((Projectile) actor).removeBody();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Spawns the boss once, after bossSpawnTime frames, unless groupIndex has already reached 5 or
     * this boss object is already on the stage, checked by identity. It appears at x = widthUnit /
     * 10, y = 7.8 world units with the player as target, and the looping bonus music starts.
     */
    private void spawnBoss() {
        if (!bossSpawned) {
            if (elapsedFrames > bossSpawnTime) {
                if (ZombieActor.groupIndex != 5 && !stage.getActors().contains(boss, true)) {
                    Vector2 position = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
                    boss = new Boss(world, contactListener, position, bossFrame, assets, player);
                    stage.addActor(boss);
                    bossSpawned = true;
                    bonusMusic.play();
                }
            }
        }
    }

    /**
     * Unloads the bonus track from the AssetManager first, so the next screen's loadSounds finds
     * it missing and loads it again. Then each track that is playing is stopped.
     */
    final void stopMusic() {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying()) {
            levelMusic.stop();
        }
        if (bonusMusic.isPlaying()) {
            bonusMusic.stop();
        }
    }

    /**
     * Fills the five-entry cerebro sheet and its three row counts, then spawns an enemy for each
     * cerebro object in the crearzombies layer. Map pixel coordinates get a small offset and are
     * divided by pixelsPerUnit: an object at x 320 starts at (320 + 14) / pixelsPerUnit.
     */
    private void spawnBrains() {
        cerebroCounts[0] = 6;
        cerebroCounts[1] = 12;
        cerebroCounts[2] = 8;
        TextureRegion a = new TextureRegion(spritesheet2, 0, 256, 1024, 171);
        TextureRegion c = new TextureRegion(spritesheet2, 0, 427, 1024, 85);
        TextureRegion d = new TextureRegion(spritesheet2, 0, 512, 1024, 128);
        TextureRegion e = new TextureRegion(spritesheet2, 512, 640, 150, 128);
        TextureRegion f = new TextureRegion(spritesheet2, 672, 640, 114, 128);
        cerebroSheet[0] = a;
        cerebroSheet[1] = c;
        cerebroSheet[2] = d;
        cerebroSheet[3] = e;
        cerebroSheet[4] = f;
        float x, y;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            // The first kind faces izquierda and patrols from 1.6 units left of its spawn x up to
            // that x with cooldown 150. brainsValue must be set before spawnZombie, which reads it
            // for cerebro enemies.
            if (object.getName().equals("zombiecerebro1")) {
                x = (((Float) object.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                y = (((Float) object.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                brainsValue = 150;
                spawnZombie(world, player, contactListener, spawnPosition, false, x - 1.6f, x, "izquierda", cerebroSheet, false, "cerebro", zombieBounce, cerebroCounts, false);
                spawnPoints.add(spawnPosition);
            }
            // The second kind faces derecha, patrols from its spawn x to x + 1.6, and gets
            // cooldown 250.
            if (object.getName().equals("zombiecerebro2")) {
                x = (((Float) object.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit;
                y = (((Float) object.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                brainsValue = 250;
                spawnZombie(world, player, contactListener, spawnPosition, true, x, x + 1.6f, "derecha", cerebroSheet, false, "cerebro", zombieBounce, cerebroCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Called every frame once groupIndex is 5. Only the first call creates coffins, one per spawn
     * point, and resets elapsedFrames so the level time limit counts from then. Every call then
     * processes hits.
     */
    private void spawnCoffins() {
        if (activeCoffin == null) {
            elapsedFrames = 0;
            for (Vector2 position : spawnPoints) {
                activeCoffin = new Coffin(coffinName, world, position, coffinFrame, coffinFrameB, assets);
                activeCoffin.setName(coffinName);
                coffins.add(activeCoffin);
                stage.addActor(activeCoffin);
            }
        }
        handleCoffinHits();
    }

    /**
     * chicoCounts is filled by spawnChicos and reused by spawnChicas, so chicos must spawn first.
     */
    private void spawnAllZombies() {
        spawnChicos();
        spawnChicas();
        spawnScrews();
        spawnBrains();
        spawnCacerolas();
    }

    /**
     * Builds static map bodies for each tagged object group between initShapes and disposeShapes,
     * which bracket all eleven create calls. Only the lever1 group passes true as the last
     * argument. Platforms use polylines and every other group uses rectangles.
     */
    private void createMapBodies() {
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.lever1Tag, ZombieGame.lever1Tag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.movingPlatformStopsTag, ZombieGame.movingPlatformStopsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Same pattern as spawnBrains with a two-row sheet. Both tornillos objects face izquierda with
     * zero patrol bounds, and the second uses a 1-pixel y offset instead of 5.
     */
    private void spawnScrews() {
        tornilloCounts[0] = 6;
        tornilloCounts[1] = 12;
        TextureRegion a = new TextureRegion(spritesheet2, 0, 0, 1024, 171);
        TextureRegion c = new TextureRegion(spritesheet2, 0, 171, 1024, 85);
        tornilloSheet[0] = a;
        tornilloSheet[1] = c;
        float x, y;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombietornillos1")) {
                x = (((Float) object.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                y = (((Float) object.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0, 0, "izquierda", tornilloSheet, false, "tornillos", zombieBounce, tornilloCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombietornillos2")) {
                x = (((Float) object.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit;
                y = (((Float) object.getProperties().get("y")) + 1f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0, 0, "izquierda", tornilloSheet, false, "tornillos", zombieBounce, tornilloCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Builds an Enemy and names it. For cerebro or cacerola it applies the brainsValue or
     * cacerolaValue set by the caller, then registers the enemy in zombies and on the stage. The
     * value passed as speed is what callers supply as zombieBounce.
     */
    private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 position, boolean flip, float leftBound, float rightBound, String type, TextureRegion[] sheet, boolean isMale, String name, float speed, int[] counts, boolean yellow) {
        currentZombie = new Enemy(assets, stage, world, player, contactListener, position, leftBound, rightBound, type, sheet, isMale, speed, counts, yellow, name);
        currentZombie.setName(name);
        if (name.equals("cerebro")) {
            currentZombie.setBrainCooldown(brainsValue);
        }
        if (name.equals("cacerola")) {
            currentZombie.setPanCooldown(cacerolaValue);
        }
        zombies.add(currentZombie);
        stage.addActor(currentZombie);
    }

    // Si el jugador pierde una vida, reinicia el nivel o termina la partida...
    private void checkWinCondition() {
        // Runs every frame while the player is hurt, freezing the player and marking it as dying
        // each time until it reports dead.
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            // A life is lost only once the player reports dead, so the hurt sequence plays
            // out first. With lives left, this same screen is rebuilt from scratch. At zero lives
            // the game-over screen follows.
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    // Player.lives is static and outlives this screen, so it is
                    // reset before leaving for game over.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    dispose();
                    // zombies is cleared only after dispose, because dispose walks that list to
                    // destroy the bodies.
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (bonusMusic.isPlaying()) {
                        bonusMusic.stop();
                    }
                    stopMusic();
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new Level28Screen2(game));
                }
            }
        }
    }

    /**
     * All four sheets get linear filtering for smooth scaling. For each enemy kind, a 128-pixel
     * frame, a 256-pixel strip at the same origin and a third frame from another row are cut;
     * captureZombie passes them to ZombieActor in that order.
     */
    private void loadTextures() {
        spritesheet1 = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spritesheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spritesheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        spritesheet1.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spritesheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);
        chicaFrame = new TextureRegion(spritesheet1, 0, 533, 128, 128);
        chicaWideFrame = new TextureRegion(spritesheet1, 0, 533, 256, 128);
        chicoFrameA = new TextureRegion(spritesheet1, 0, 405, 128, 128);
        chicoWideFrame = new TextureRegion(spritesheet1, 0, 405, 256, 128);
        tornilloFrameA = new TextureRegion(spritesheet2, 0, 640, 128, 128);
        tornilloWideFrame = new TextureRegion(spritesheet2, 0, 640, 256, 128);
        cerebroFrameA = new TextureRegion(spritesheet2, 256, 640, 128, 128);
        cerebroWideFrame = new TextureRegion(spritesheet2, 256, 640, 256, 128);
        cacerolaFrameA = new TextureRegion(spritesheet3, 0, 762, 128, 128);
        cacerolaWideFrame = new TextureRegion(spritesheet3, 0, 762, 256, 128);
        chicoFrame = new TextureRegion(spritesheet1, 0, 661, 128, 128);
        chicaHitFrame = new TextureRegion(spritesheet1, 128, 661, 128, 128);
        tornilloFrame = new TextureRegion(spritesheet2, 0, 768, 128, 128);
        cerebroFrameB = new TextureRegion(spritesheet2, 128, 768, 128, 128);
        cacerolaFrame = new TextureRegion(spritesheet3, 0, 890, 128, 128);
    }

    /**
     * The stage uses a fixed 800 by 928 virtual size stretched to the window, and the back-key
     * stage receives this screen.
     */
    private void createUi() {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new BackKeyStageF(this, new StretchViewport(800f, 928f));
    }

    /**
     * Spawns chica enemies using chicoCounts, so spawnChicos must have filled it first. The first
     * object gets yellow set to true. The second faces derecha and patrols from its spawn x to
     * 7.36 units.
     */
    private void spawnChicas() {
        TextureRegion a = new TextureRegion(spritesheet1, 0, 206, 1024, 71);
        TextureRegion c = new TextureRegion(spritesheet1, 0, 277, 1024, 128);
        chicaSheet[0] = a;
        chicaSheet[1] = c;
        float x, y;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechica1")) {
                x = (((Float) object.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                y = (((Float) object.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0, 0, "izquierda", chicaSheet, false, "chica", zombieBounce, chicoCounts, true);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechica2")) {
                x = (((Float) object.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit;
                y = (((Float) object.getProperties().get("y")) + 1f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, true, x, 7.36f, "derecha", chicaSheet, false, "chica", zombieBounce, chicoCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    // Paso fijo de física de 1/60 s...
    private void stepPhysics() {
        float delta = Gdx.graphics.getDeltaTime();
        physicsAccumulator += Math.min(delta, 0.25f);
        // Fixed 1/60 s steps run until less than one step is left, which stays in the accumulator
        // for later frames. Delta is capped at 0.25 s so a long stall cannot pile up. E.g. delta
        // 0.02 leaves 0.02 - 0.0167 = 0.0033 after the step.
        while (physicsAccumulator >= 0.016666668f) {
            physicsAccumulator -= 0.016666668f;
            world.step(0.016666668f, 6, 2);
        }
    }

    /**
     * Also cuts the boss frame and the two coffin frames from the ninja sheet, so spawnBoss and
     * spawnCoffins depend on this having run. Player frames are placed by index into a seven-slot
     * array.
     */
    private void createPlayer() {
        player = null;
        TextureRegion b = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion c = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion d = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion e = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion g = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion h = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        bossFrame = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinFrame = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinFrameB = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        playerFrames = new TextureRegion[7];
        playerFrames[0] = e;
        playerFrames[1] = b;
        playerFrames[2] = c;
        playerFrames[3] = d;
        playerFrames[4] = h;
        playerFrames[6] = g;
        Vector2 position = new Vector2(playerStartX, playerStartY);
        player = new Player(world, contactListener, stage, playerFrames, position, true, controls, false, assets);
        stage.addActor(player);
    }

    /* Cargar el mapa...*/
    private void loadMap() {
        // The Hud needs the stage, so createUi must run first. It starts from the stored score.
        controls = new Hud(stage, assets, levelId, Hud.loadScore(), ninjaSheet);
        // Cargar mapa de zombies...
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        // Copies the camera matrix as it is at this moment and scales it by pixelsPerUnit, so that
        // world units map to map pixels.
        levelTransform = new Matrix4(stage.getCamera().combined);
        levelTransform.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);
        debugRenderer = new Box2DDebugRenderer();
        // Static debug shapes are drawn opaque red.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        // Gravity is 10 units per second squared downward, and bodies may sleep. The contact
        // listener set here is passed to every actor created later and is read by handleInput and
        // checkWinCondition.
        world = new World(new Vector2(0, -10), true);
        contactListener = new CollisionListener();
        world.setContactListener(contactListener);
    }

    /**
     * Sets the shared chicoCounts rows to 15 and 10 frames. The first chico faces derecha. The
     * second faces izquierda, has a 16-pixel y offset instead of 5, and gets a negated bounce.
     */
    private void spawnChicos() {
        chicoCounts[0] = 15;
        chicoCounts[1] = 10;
        TextureRegion a = new TextureRegion(spritesheet1, 0, 0, 1024, 82);
        TextureRegion c = new TextureRegion(spritesheet1, 0, 82, 1024, 124);
        chicoSheet[0] = a;
        chicoSheet[1] = c;
        float x, y;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiechico1")) {
                x = (((Float) object.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                y = (((Float) object.getProperties().get("y")) + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, true, 0, 0, "derecha", chicoSheet, false, "chico", zombieBounce, chicoCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico2")) {
                x = (((Float) object.getProperties().get("x")) + 16f) / ZombieGame.pixelsPerUnit;
                y = (((Float) object.getProperties().get("y")) + 16f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0, 0, "izquierda", chicoSheet, false, "chico", -zombieBounce, chicoCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Wraps the player around the level. Falling below y 1.4 moves it to y 8.5 with a downward
     * speed of 0.6, and x wraps between 0 and 8 in both directions while keeping velocity.
     * Example: at x -0.1 the player reappears at x 8, and since 8 is not greater than 8 the
     * right-side test does not send it straight back.
     */
    private void keepPlayerInBounds() {
        Vector2 position1 = Vector2.Zero;
        Vector2 position;

        // Si se sale de la pantalla por debajo, reaparece arriba...
        if (player.getBodyY() < 1.4f) {
            // The vector from getPosition is edited and passed back through setTransform, which
            // also resets the angle to 0.
            position = player.getBody().getPosition();
            position.y = 8.5f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }

        // Si se sale por el lado izquierdo...
        if (player.getBodyX() < 0f) {
            position = player.getBody().getPosition();
            position.x = 8f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        // Si se sale por el lado derecho...
        if (player.getBodyX() > 8f) {
            position = player.getBody().getPosition();
            position.x = 0f;
            player.getBody().setTransform(position.x, position.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        // Si sale por debajo zombies.
        for (Enemy enemy : zombies) {
            position = enemy.getBody().getPosition();
            if (position.y < 1.4f) {
                position.y = 8.5f;
                enemy.getBody().setTransform(position.x, position.y, 0);
                enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    /**
     * Each file is queued and loaded synchronously only when it is missing, so a rebuilt screen
     * reuses what is already loaded. Both music tracks loop.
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
        bonusMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        bonusMusic.setLooping(true);
    }

    /**
     * Handles ProjectileActor instances. Those reporting isHit are destroyed and queued for
     * removal on their next act.
     */
    private void removeFinishedPowerUps() {
        Iterator<Actor> iterator = stage.getActors().iterator();
        while (iterator.hasNext()) {
            Actor actor = iterator.next();
            if (actor instanceof ProjectileActor) {
                if (((ProjectileActor) actor).isHit()) {
                    ((ProjectileActor) actor).destroy();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Same pattern as spawnBrains on the third sheet. The first object faces derecha with cooldown
     * 150; the second faces izquierda with cooldown 250 and a negated bounce.
     */
    private void spawnCacerolas() {
        cacerolaCounts[0] = 6;
        cacerolaCounts[1] = 14;
        cacerolaCounts[2] = 8;
        TextureRegion a = new TextureRegion(spritesheet3, 0, 0, 1024, 171);
        TextureRegion c = new TextureRegion(spritesheet3, 0, 171, 1024, 73);
        TextureRegion d = new TextureRegion(spritesheet3, 0, 244, 1024, 128);
        TextureRegion e = new TextureRegion(spritesheet3, 512, 762, 178, 128);
        TextureRegion f = new TextureRegion(spritesheet3, 690, 762, 114, 128);
        cacerolaSheet[0] = a;
        cacerolaSheet[1] = c;
        cacerolaSheet[2] = d;
        cacerolaSheet[3] = e;
        cacerolaSheet[4] = f;
        float x, y;
        for (MapObject object : tiledMap.getLayers().get("crearzombies").getObjects()) {
            if (object.getName().equals("zombiecacerola1")) {
                x = (((Float) object.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                y = (((Float) object.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cacerolaValue = 150;
                spawnZombie(world, player, contactListener, spawnPosition, true, 0, 0, "derecha", cacerolaSheet, false, "cacerola", zombieBounce, cacerolaCounts, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecacerola2")) {
                x = (((Float) object.getProperties().get("x")) + 14f) / ZombieGame.pixelsPerUnit;
                y = (((Float) object.getProperties().get("y")) + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x, y);
                cacerolaValue = 250;
                spawnZombie(world, player, contactListener, spawnPosition, false, 0, 0, "izquierda", cacerolaSheet, false, "cacerola", -zombieBounce, cacerolaCounts, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Every hit coffin is launched and marked caught each frame. The first one that is also dead
     * is destroyed, queued off the stage and counted. At most one coffin leaves the list per call,
     * and it is removed after the loop so the list is not changed while it is iterated.
     */
    public void handleCoffinHits() {
        Coffin coffin = null;
        for (Coffin c : coffins) {
            if (c.hit) {
                c.launch();
                c.caught = true;
                if (c.dead) {
                    coffin = c;
                    c.destroy();
                    c.addAction(Actions.removeActor());
                    ++defeatedCount;
                    break;
                }
            }
        }
        if (coffin != null) {
            coffins.remove(coffin);
        }
    }

    /**
     * Looks for the first chaser that is revived and not finished, removes its body and actor, and
     * builds a free-moving Enemy with the same name at its position. Chasers passed over before
     * that one get finished cleared. The match is removed from chasers after the loop, so at most
     * one enemy returns per frame.
     */
    public void releaseZombies() {
        ZombieActor selZombie = null;
        for (ZombieActor enemy : chasers) {
            if (enemy.revived && !enemy.finished) {
                Vector2 position = enemy.getBody().getPosition();
                enemy.removeBody();
                enemy.remove();
                if (enemy.getName().compareTo("chica") != 0) {
                    if (enemy.getName().compareTo("chico") != 0) {
                        if (enemy.getName().compareTo("tornillos") != 0) {
                            if (enemy.getName().compareTo("cerebro") != 0) {
                                if (enemy.getName().compareTo("cacerola") == 0) {
                                    currentZombieType = "cacerola";
                                    currentZombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", cacerolaSheet, true, 1, cacerolaCounts, false, currentZombieType);
                                    currentZombie.setName("cacerola");
                                    // randomInt picks a cooldown: 1 gives 150, 2 gives 200 and 3
                                    // gives 250; any other value keeps 150.
                                    int amount = 150;
                                    switch (currentZombie.randomInt(1, 3)) {
                                        case 1:
                                            amount = 150;
                                            break;
                                        case 2:
                                            amount = 200;
                                            break;
                                        case 3:
                                            amount = 250;
                                            break;
                                    }
                                    currentZombie.setPanCooldown(amount);
                                }
                            } else {
                                currentZombieType = "cerebro";
                                currentZombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", cerebroSheet, true, 1, cerebroCounts, false, currentZombieType);
                                currentZombie.setName("cerebro");
                                // Same cooldown pick as for cacerola, applied through
                                // setBrainCooldown.
                                int amount = 150;
                                switch (currentZombie.randomInt(1, 3)) {
                                    case 1:
                                        amount = 150;
                                        break;
                                    case 2:
                                        amount = 200;
                                        break;
                                    case 3:
                                        amount = 250;
                                        break;
                                }
                                currentZombie.setBrainCooldown(amount);
                            }
                        } else {
                            currentZombieType = "tornillos";
                            currentZombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", tornilloSheet, true, 1, tornilloCounts, false, currentZombieType);
                            currentZombie.setName("tornillos");
                        }
                    } else {
                        currentZombieType = "chico";
                        currentZombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", chicoSheet, true, 1, chicoCounts, false, currentZombieType);
                        currentZombie.setName("chico");
                    }
                } else {
                    currentZombieType = "chica";
                    // chica is revived with speed 0, yellow set and chicoCounts, while the other
                    // kinds use speed 1 and their own counts.
                    currentZombie = new Enemy(assets, stage, world, player, contactListener, position, 0, 0, "movimientolibre", chicaSheet, true, 0, chicoCounts, true, currentZombieType);
                    currentZombie.setName("chica");
                }
                zombies.add(currentZombie);
                stage.addActor(currentZombie);
                selZombie = enemy;
                break;
            } else {
                enemy.finished = false;
            }
        }
        if (selZombie != null) {
            chasers.remove(selZombie);
        }
    }

    /**
     * Reads the touch controls only while the player is not hurt. Right and left are checked
     * independently, so holding both calls both moves.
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
            // A shot fires only when the player is not already shooting. Clearing the press makes
            // one press fire one shot.
            if (controls.isJumpAltPressed()) {
                if (player.shooting == false) {
                    controls.clearJumpAltPressed();
                    player.shoot();
                    shotSound.play();
                }
            }
        }
    }

    /**
     * Frees physics bodies before world.dispose, since the bodies belong to the world. Callers
     * dispose first and clear zombies afterwards, because this method walks that list. On Android
     * the Hud score is sent to the game services.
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
        if (player != null) {
            player.destroyBody();
        }
        if (boss != null) {
            boss.removeBody();
        }
        if (bossSpawner != null) {
            bossSpawner.removeBody();
        }

        for (Enemy zombie : zombies) {
            zombie.destroyBody();
        }
        for (Coffin coffin : coffins) {
            coffin.destroy();
        }
        if (effects != null) {
            effects.destroy();
        }
        if (uiSkin != null) {
            uiSkin.dispose();
        }
        world.dispose();
        debugRenderer.dispose();
        // Actors are queued for removal; stage.dispose below then clears the stage.
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();

        // Si es Android, guardar la puntuación en los servicios de juego.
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

    @Override
    public void render(float delta) {
        super.render(delta);
        ++elapsedFrames;
        handleInput();
        stepPhysics();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();

        checkWinCondition();
        // checkWinCondition may have disposed this screen and switched to another one. The rest of
        // the frame would use the freed world and stage, so it stops here.
        if (disposed) return;
        keepPlayerInBounds();
        // While the player is dying, captures, releases, level state and the boss are frozen, but
        // projectile cleanup still runs.
        if (!player.isDying()) {
            captureZombie();
            updateLevelState();
            // updateLevelState can also end the level and dispose this screen.
            if (disposed) return;
            releaseZombies();
            spawnBoss();
        }
        removeDeadZombies();
        removeFinishedPowerUps();
    }

    @Override
    public void resize(int width, int height) {
        // Only the screen size in pixels is passed to the viewport; its 800 by 928 world size
        // stays the same.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    //Actualizar estado de entidades en el nivel...
    public void updateLevelState() {
        ZombieActor spawnedZombie = null;
        for (ZombieActor zombie : chasers) {
            if (zombie.pendingRemoval) {
                zombie.destroy();
                zombie.finished = true;
                if (zombie.hitByPang) {
                    zombie.removeBody();
                    zombie.addAction(Actions.removeActor());
                    spawnedZombie = zombie;
                    break;
                }
            }
        }
        if (spawnedZombie != null) {
            chasers.remove(spawnedZombie);
        }
        if (ZombieActor.groupIndex == 5) {
            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if (bonusMusic.isPlaying()) {
                    bonusMusic.stop();
                }
            }
            spawnCoffins();
            // Example: with defeatedCount at 4 and elapsedFrames at 900, a coffin destroyed inside
            // spawnCoffins makes the count 5, and the handover happens in that same frame.
            if (elapsedFrames > levelTimeLimit || defeatedCount == 5) {
                if (!levelFinished) {
                    if (bonusMusic.isPlaying()) {
                        bonusMusic.stop();
                    }
                    if (levelMusic.isPlaying()) {
                        levelMusic.stop();
                    }
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new Level28Screen(game));
                }
            }
        }
    }

    @Override
    public void show() {
        // The stage receives input and catches the back key. Level music starts here rather than
        // in the constructor.
        super.show();
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Converts the first disabled Enemy into a ZombieActor at the same position, using its kind's
     * three frames plus zombieSpeed and zombieBounce, then moves it from zombies to chasers. Every
     * remaining enemy then has disabled cleared, so an enemy disabled in the same frame as another
     * is re-enabled rather than captured later. The loop stops right after the list changes.
     */
    public void captureZombie() {
        Enemy selectedZombie = null;
        for (Enemy zombie : zombies) {
            if (zombie.disabled) {
                Vector2 position = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());
                if (zombie.getName().compareTo("chica") != 0) {
                    if (zombie.getName().compareTo("chico") != 0) {
                        if (zombie.getName().compareTo("tornillos") != 0) {
                            if (zombie.getName().compareTo("cerebro") != 0) {
                                if (zombie.getName().compareTo("cacerola") == 0) {
                                    spawnedZombie = new ZombieActor(world, contactListener, position, cacerolaFrameA, cacerolaWideFrame, cacerolaFrame, assets, zombieSpeed, zombieBounce);
                                    spawnedZombie.setName("cacerola");
                                }
                            } else {
                                spawnedZombie = new ZombieActor(world, contactListener, position, cerebroFrameA, cerebroWideFrame, cerebroFrameB, assets, zombieSpeed, zombieBounce);
                                spawnedZombie.setName("cerebro");
                            }
                        } else {
                            spawnedZombie = new ZombieActor(world, contactListener, position, tornilloFrameA, tornilloWideFrame, tornilloFrame, assets, zombieSpeed, zombieBounce);
                            spawnedZombie.setName("tornillos");
                        }
                    } else {
                        spawnedZombie = new ZombieActor(world, contactListener, position, chicoFrameA, chicoWideFrame, chicoFrame, assets, zombieSpeed, zombieBounce);
                        spawnedZombie.setName("chico");
                    }
                } else {
                    spawnedZombie = new ZombieActor(world, contactListener, position, chicaFrame, chicaWideFrame, chicaHitFrame, assets, zombieSpeed, zombieBounce);
                    spawnedZombie.setName("chica");
                }
                chasers.add(spawnedZombie);
                stage.addActor(spawnedZombie);
                selectedZombie = zombie;
                if (selectedZombie != null) {
                    zombies.remove(selectedZombie);
                }
                for (Enemy remzombie : zombies) {
                    remzombie.disabled = false;
                }
                break;
            }
        }
    }
}
