/*
 * Runs one playable level. It loads audio and textures, builds the stage, Box2D world, map bodies,
 * player and four kids, then each frame steps physics, draws the map and stage, and checks for the
 * player's death. Kids that become disabled turn into zombies and revived zombies turn back into
 * kids; after enough frames a boss appears once. When the static ZombieActor.groupIndex reaches
 * spawnDelay, the boss is removed and coffins are placed on the kids' spawn points. Destroying
 * those coffins or running out of frames disposes the screen and moves on to the next screen. The
 * constructor's call order matters, because each step uses objects built by the steps before it.
 */
package com.elratec.halloweenzombie.level9;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.control.Hud;
import com.elratec.halloweenzombie.control.MapPhysics;
import com.elratec.halloweenzombie.screens.BaseScreen;
import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.elratec.halloweenzombie.screens.MenuScreen;
import com.elratec.halloweenzombie.pause.LevelTwoScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Iterator;
import java.util.LinkedList;

public class LevelScreen extends BaseScreen {

    /**
     * Unstepped time, in seconds, carried between frames by stepPhysics; it stays below one 1/60 s
     * step after each call.
     */
    private float frameAccumulator = 0f;
    public Player player;

    private Hud input;
    private CollisionListener contactListener;

    private World world;
    private TiledMap map;
    private TmxMapLoader mapLoader;

    private Matrix4 viewMatrix;
    private OrthogonalTiledMapRenderer mapRenderer;
    public Stage stage;
    Skin uiSkin;
    public Boss pumpkin = null;
    private boolean finished = false;
    private final AssetManager assets = game.getAssets();
    private com.elratec.halloweenzombie.actor.Hud hud;
    private Texture zombieSheet;
    private Texture ninjaSheet;
    I18NBundle bundle;

    private Enemy currentKid;
    /**
     * Live kids. Entries are added by addKid and convertZombiesToKids and removed by
     * convertKidToZombie, at most one per frame.
     */
    private LinkedList<Enemy> kids = new LinkedList<Enemy>();
    private LinkedList<ZombieActor> zombies = new LinkedList<ZombieActor>();
    /**
     * One spot per starting kid, filled in initSpawnPoints; spawnCoffins later places one coffin
     * on each spot.
     */
    private LinkedList<Vector2> coffinSpots = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();


    Music levelMusic;
    private Music pumpkinMusic;
    private Box2DDebugRenderer debugRenderer;

    private Vector2 spawnPoint;
    private TextureRegion pumpkinRegion;
    private TextureRegion[] kidFrames = new TextureRegion[2];
    private TextureRegion[] girlFrames = new TextureRegion[2];
    private TextureRegion boyRegion;
    private TextureRegion wideBoyRegion;

    private TextureRegion girlRegion;
    private TextureRegion wideGirlRegion;
    private TextureRegion deadBoyRegion;
    private TextureRegion deadGirlRegion;
    private int[] frameCounts = new int[2];

    private Sound shotSound;
    boolean dialogOpen = false;

    private ZombieActor currentZombie;
    private boolean pumpkinSpawned = false;


    /**
     * The boss can appear only once frameCount is above this value, counted in rendered frames.
     */
    private final int pumpkinSpawnFrame = 3450;
    /**
     * Compared against the static ZombieActor.groupIndex; when the two are equal, the boss is
     * removed and coffins start.
     */
    private final int spawnDelay = 4;
    /**
     * Passed to every ZombieActor built in convertKidToZombie.
     */
    private final float zombieSpeed = 4.5f;
    private final float zombieJumpForce = 2f;

    private final float playerStartX = 0.7f;
    private final float playerStartY = 1.7f;
    private final String levelId = "1";

    private final String tmxPath = "gfx/tmx/level1/level1_1.tmx";
    private final int initialLevel = 1;
    private final String nextLevelId = "level2_1";
    private final String storyKey = "historialevel2";
    private final String coffinName = "ataud";
    /**
     * Once coffins are placed, frameCount restarts at 0; the level ends when it passes this value,
     * for example after 1501 more frames, unless all coffins are cleared first.
     */
    private final int frameLimit = 1500;

    private TextureRegion coffinRegion;
    private TextureRegion coffinCornerRegion;
    private int frameCount = 0;
    /**
     * Coffins destroyed so far. The level ends when it equals spawnDelay, which matches the four
     * coffin spots.
     */
    private int clearedCount = 0;
    private String kidType = "";

    private ZombieGame zombieGame;

    public LevelScreen(ZombieGame game) {
        super(game);
        this.zombieGame = game;
        // Continuous rendering is turned back on here because ExitDialog switches it off when
        // leaving a level.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static and would otherwise keep its value from a previous LevelScreen, for
        // example after a restart on losing a life.
        ZombieActor.groupIndex = 0;

        // loadTextures needs the assets that are loaded first; createUi builds the stage that
        // initWorld uses for the Hud and camera; createPlayer needs the world, listener and Hud;
        // the kids need the player; the map bodies need the world and map.
        loadAudio();
        loadTextures();
        createUi();
        initWorld();
        createPlayer();
        initSpawnPoints();
        loadLevelObjects();
    }

    /**
     * Stays null until spawnCoffins first runs; once it is set, later calls skip placing coffins
     * again.
     */
    Coffin currentCoffin = null;

    /**
     * Called on every frame after groupIndex reaches spawnDelay. The first call places one coffin
     * per spot and resets frameCount so frameLimit counts from that moment; every call then
     * updates the coffins.
     */
    private void spawnCoffins() {
        if (currentCoffin == null) {
            frameCount = 0;
            for (Vector2 vector : coffinSpots) {
                currentCoffin = new Coffin(coffinName, world, vector, coffinRegion, coffinCornerRegion, assets);
                currentCoffin.setName(coffinName);
                coffins.add(currentCoffin);
                stage.addActor(currentCoffin);
            }
        }

        updateCoffins();
    }

    /**
     * Cuts the kid animation strips, with 15 and 10 frames, and places four kids. Each new spot is
     * also stored as a coffin spot, and a fresh Vector2 is made for each one so the four spots
     * stay distinct.
     */
    private void initSpawnPoints() {
        TextureRegion chicoRegion = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion chicoDerribadoRegion = new TextureRegion(zombieSheet, 0, 82, 1024, 124);
        frameCounts[0] = 15;
        frameCounts[1] = 10;

        kidFrames[0] = chicoRegion;
        kidFrames[1] = chicoDerribadoRegion;

        spawnPoint = new Vector2(3f, 6.7f);
        addKid(world, player, contactListener, spawnPoint, true, 3.f, 5.f, "derecha", kidFrames, false, "chico", 1.f, frameCounts, false);
        coffinSpots.add(spawnPoint);

        spawnPoint = new Vector2(5.3f, 5.4f);
        addKid(world, player, contactListener, spawnPoint, true, 2.7f, 5.3f, "izquierda", kidFrames, false, "chico", 1.f, frameCounts, false);
        coffinSpots.add(spawnPoint);

        spawnPoint = new Vector2(2.3f, 4.2f);
        addKid(world, player, contactListener, spawnPoint, true, 2.3f, 5.6f, "derecha", kidFrames, false, "chico", 1.f, frameCounts, false);
        coffinSpots.add(spawnPoint);

        spawnPoint = new Vector2(6.2f, 2.95f);
        addKid(world, player, contactListener, spawnPoint, true, 1.7f, 6.2f, "izquierda", kidFrames, false, "chico", 1.f, frameCounts, false);
        coffinSpots.add(spawnPoint);

    }

    /**
     * Creates static rectangle bodies from six map layers between initShapes and disposeShapes.
     * Only the stops layer uses exact type matching.
     */
    private void loadLevelObjects() {
        MapPhysics.initShapes();

        String layer = ZombieGame.groundTag;
        String type = ZombieGame.groundTag;
        boolean exactMatch = false;
        MapPhysics.createRectangleBodies(world, map, layer, type, exactMatch);

        layer = ZombieGame.platformsTag;
        type = ZombieGame.platformsTag;
        exactMatch = false;
        MapPhysics.createRectangleBodies(world, map, layer, type, exactMatch);

        layer = ZombieGame.leftWallTag;
        type = ZombieGame.leftWallTag;
        exactMatch = false;
        MapPhysics.createRectangleBodies(world, map, layer, type, exactMatch);

        layer = ZombieGame.ceilingTag;
        type = ZombieGame.ceilingTag;
        exactMatch = false;
        MapPhysics.createRectangleBodies(world, map, layer, type, exactMatch);

        layer = ZombieGame.rightWallTag;
        type = ZombieGame.rightWallTag;
        exactMatch = false;
        MapPhysics.createRectangleBodies(world, map, layer, type, exactMatch);

        layer = ZombieGame.stopsTag;
        type = ZombieGame.stopsTag;
        exactMatch = true;
        MapPhysics.createRectangleBodies(world, map, layer, type, exactMatch);

        MapPhysics.disposeShapes();
    }

    /**
     * Builds one Enemy and registers it both in kids, for the conversion checks, and on the stage,
     * for acting and drawing.
     */
    private void addKid(World world, Player player, CollisionListener contactListener, Vector2 spawnPosition, boolean spawn,
                        float mind, float maxd, String sound, TextureRegion[] frames, boolean grown, String name, float velx, int[] frameCounts, boolean direction) {
        currentKid = new Enemy(assets, stage, world, player, contactListener,
                spawnPosition,
                mind,
                maxd,
                sound,
                frames,
                grown,
                velx,
                frameCounts,
                direction,
                name);
        currentKid.setName(name);
        kids.add(currentKid);
        stage.addActor(currentKid);
    }

    /**
     * Once the listener reports the player hurt, the player is paused and marked dying on every
     * frame until it is dead. Losing the last life resets the static life count and shows
     * GameOverScreen; otherwise a fresh LevelScreen restarts the level. In both cases the music is
     * released and this screen is disposed before the switch.
     */
    private void checkLevelEnd(){

        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                if(player.getLives() == 0){
                    Player.lives = ZombieGame.initialLives;
                    releaseMusic();
                    dispose();

                    if(kids.size()>0){
                        kids.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (pumpkinMusic.isPlaying()) pumpkinMusic.stop();
                    releaseMusic();
                    dispose();

                    if(kids.size()>0){
                        kids.clear();
                    }
                    game.setScreen(new LevelScreen(game));
                }
            }
        }

    }

    /**
     * Uses textures already held by the asset manager and cuts zombie regions from the zombie
     * sheet. The wide 256-pixel regions start at the same point as their 128-pixel versions and
     * cover two frames.
     */
    private void loadTextures(){

        zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        zombieSheet.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);

        bundle = assets.get("location/bundle", I18NBundle.class);

        boyRegion       = new TextureRegion(zombieSheet, 0, 533, 128, 128);
        wideBoyRegion   = new TextureRegion(zombieSheet, 0, 533, 256, 128);
        girlRegion      = new TextureRegion(zombieSheet, 0, 405, 128, 128);
        wideGirlRegion  = new TextureRegion(zombieSheet, 0, 405, 256, 128);
        deadBoyRegion   = new TextureRegion(zombieSheet, 0, 661, 128, 128);
        deadGirlRegion  = new TextureRegion(zombieSheet, 128, 661, 128, 128);
    }

    /**
     * The stage is a LevelStage so back and escape keys open the quit dialog. It uses an 800 by
     * 928 world that is stretched to the window.
     */
    private void createUi(){
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new LevelStage(this, new StretchViewport(800f, 928f));
    }

    // Advances the physics world in fixed 60 Hz steps
    private void stepPhysics() {
        float frameTime = Gdx.graphics.getDeltaTime();
        // Clamping the delta to 0.25 s stops a long stall from piling up time. As many 1/60 s
        // steps run per call as the accumulated time allows, and the rest carries over. For
        // example, a 0.04 s frame steps twice and leaves about 0.0067 s.
        frameAccumulator += Math.min(frameTime, 0.25f);
        while (frameAccumulator >= 0.016666668f) {
            frameAccumulator -= 0.016666668f;
            world.step(0.016666668f, 6, 2);
        }
    }

    /**
     * Also cuts the boss region and the two coffin regions from the ninja sheet, so this must run
     * before spawnPumpkin or spawnCoffins.
     */
    private void createPlayer(){
        player = null;

        TextureRegion[] frames = new TextureRegion[7];

        TextureRegion playerCaminarRegion = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion playerCamarSaltarRegion = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion playerReposoRegion = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion playerAgacharRegion = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion playerDisparoRegion = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion playerMuerteRegion = new TextureRegion(ninjaSheet, 0, 256, 64, 64);

        pumpkinRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);

        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinCornerRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

        frames[0] = playerAgacharRegion;
        frames[1] = playerCaminarRegion;
        frames[2] = playerCamarSaltarRegion;
        frames[3] = playerReposoRegion;
        frames[4] = playerMuerteRegion;
        frames[6] = playerDisparoRegion;

        Vector2 startPosition = new Vector2(playerStartX, playerStartY);

        // The player shares the world, listener, stage and Hud built earlier.
        player = new Player(world, contactListener, stage, frames, startPosition, true, input, false, assets);
        stage.addActor(player);
    }

    /**
     * Also creates the Hud, map and renderer, a copy of the camera matrix scaled by pixelsPerUnit,
     * and a world with gravity of -10 on y and sleeping bodies allowed. The single
     * CollisionListener is shared with every actor that gets it.
     */
    private void initWorld() {

        input = new Hud(stage, assets, levelId, Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();

        map = mapLoader.load(tmxPath);
        mapRenderer = new OrthogonalTiledMapRenderer(map);
        viewMatrix = new Matrix4(stage.getCamera().combined);
        viewMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1f, 0f, 0f, 1f);
        world = new World(new Vector2(0, -10f), true);
        contactListener = new CollisionListener();
        world.setContactListener(contactListener);
    }

    /**
     * Each clip is loaded synchronously, and only if it is not already loaded. Because
     * releaseMusic unloads the boss music, a restarted level loads it again here.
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

        pumpkinMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        pumpkinMusic.setLooping(true);
    }

    /**
     * Spawns the boss at most once per screen: only after pumpkinSpawnFrame, only before
     * groupIndex reaches spawnDelay, and only while it is not on the stage. Its music starts with
     * it.
     */
    private void spawnPumpkin() {
        if (!pumpkinSpawned && frameCount > pumpkinSpawnFrame && ZombieActor.groupIndex != spawnDelay && !stage.getActors().contains(pumpkin, true)) {
            Vector2 spawnPoint = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);
            pumpkin = new Boss(world, contactListener, spawnPoint, pumpkinRegion, assets, player);
            stage.addActor(pumpkin);
            pumpkinSpawned = true;
            pumpkinMusic.play();
        }
    }

    /**
     * Unloads the boss music from the shared asset manager and stops any track that is still
     * playing.
     */
    final void releaseMusic() {
        assets.unload("sounds/music/calabaza.ogg");

        if (levelMusic.isPlaying()) levelMusic.stop();
        if (pumpkinMusic.isPlaying()) pumpkinMusic.stop();
    }

    @Override
    public void dispose() {

        // Bodies are destroyed immediately, and actors leave the stage when stage.dispose
        // clears it.
        super.dispose();
        input.dispose();
        mapLoader = null;

        // Each body is destroyed before world.dispose further down, while the world still exists.
        if (map != null) map.dispose();
        if (mapRenderer != null) mapRenderer.dispose();
        if (uiSkin != null) uiSkin.dispose();
        if (player != null) player.destroyBody();
        if (pumpkin != null) pumpkin.removeBody();

        for(Enemy t : kids){
            t.destroyBody();
        }

        for(Coffin c : coffins){
            c.destroy();
        }

        if(hud != null) hud.destroy();

        if (debugRenderer != null) debugRenderer.dispose();
        if (world != null) world.dispose();

        // Each actor gets a removal action before the stage is disposed.
        Array<Actor> listActor = stage.getActors();
        for (Actor action : listActor) {
            action.addAction(Actions.removeActor());
        }
        stage.dispose();

        // The score is submitted only on Android; other platform types match no case.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.submitScore(com.elratec.halloweenzombie.control.Hud.getScore());
                break;
        }

    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Removes at most one zombie per call, after the loop ends, so the list is never changed while
     * it is being iterated. A zombie pending removal is always destroyed and marked finished, but
     * it leaves the stage only if hitByPang is set.
     */
    public void updateZombies() {
        ZombieActor del = null;

        for (ZombieActor t : zombies) {
            if (t.pendingRemoval) {
                t.destroy();
                t.finished = true;
                if (t.hitByPang) {
                    t.removeBody();
                    t.addAction(Actions.removeActor());
                    del = t;
                    break;
                }
            }
        }

        if (del != null) zombies.remove(del);

        // At spawnDelay the boss is removed once, since pumpkin is then null, and coffins take
        // over; this block runs on every later frame.
        if (ZombieActor.groupIndex == spawnDelay) {
            if (pumpkin != null) {
                pumpkin.removeBody();
                pumpkin.addAction(Actions.removeActor());
                pumpkin = null;
                if (pumpkinMusic.isPlaying()) pumpkinMusic.stop();
            }
            spawnCoffins();

            // dialogOpen holds back the level's end while the quit prompt is shown.
            if ((frameCount > frameLimit || clearedCount == spawnDelay) && !dialogOpen) {
                if (pumpkinMusic.isPlaying()) pumpkinMusic.stop();
                if (levelMusic.isPlaying()) levelMusic.stop();
                // The screen is disposed before the switch, and the lists are emptied afterwards.
                dispose();

                if (kids.size() > 0) kids.clear();
                zombies.clear();

                // Desktop goes to LevelTwoScreen. Android shows a MenuScreen with the story text
                // and next level id, and first sets the stored score to initialLevel when the
                // service reports exactly 1240.
                switch (Gdx.app.getType()) {
                    case Desktop:
                        game.setScreen(new LevelTwoScreen(game));
                        break;

                    case Android:


                        if(ZombieGame.services.getScore() != 1240){
                            game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelId));
                        } else {
                            ZombieGame.services.setScore(initialLevel);
                            game.setScreen(new MenuScreen(game, bundle.get(storyKey), nextLevelId));
                        }

                        break;
                }
            }
        }
    }

    /**
     * Replaces the first disabled kid with a zombie at that kid's body position. A kid whose name
     * is not "chica" becomes a zombie named "chico" built from the girl regions and deadBoyRegion;
     * a "chica" kid gets the boy regions and deadGirlRegion.
     */
    public void convertKidToZombie() {

        for (Enemy t : kids) {

            if (t.disabled) {

                // The position is read before destroyBody, while the body still exists.
                Vector2 bodyPos = t.getBody().getPosition();
                t.destroyBody();
                t.addAction(Actions.removeActor());

                if (t.getName().compareTo("chica") != 0) {
                    currentZombie = new ZombieActor(world, contactListener, bodyPos,
                            girlRegion, wideGirlRegion, deadBoyRegion, assets, zombieSpeed, zombieJumpForce);
                    currentZombie.setName("chico");
                } else {
                    currentZombie = new ZombieActor(world, contactListener, bodyPos, boyRegion,
                            wideBoyRegion, deadGirlRegion, assets, zombieSpeed, zombieJumpForce);
                    currentZombie.setName("chica");
                }

                zombies.add(currentZombie);
                stage.addActor(currentZombie);

                Enemy delKid = null;

                if (t != null) {
                    delKid = t;
                }

                if (delKid != null) {
                    kids.remove(delKid);

                    // After a conversion, every remaining kid has its disabled flag cleared. The
                    // break then ends the loop, which had just removed an element, so only one kid
                    // converts per frame.
                    Iterator<Enemy> it = kids.iterator();

                    while (it.hasNext()) {
                        Enemy p = it.next();
                        p.disabled = false;
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Each coffin that is hit gets launch and caught on every call. Once it is dead it is
     * destroyed, counted in clearedCount and removed; only one is removed per call, after the loop
     * ends.
     */
    public void updateCoffins() {
        Coffin del = null;

        for (Coffin t : coffins) {
            if (t.hit) {
                t.launch();
                t.caught = true;
                if (t.dead) {
                    t.destroy();
                    t.addAction(Actions.removeActor());
                    del = t;
                    clearedCount++;
                    break;
                }
            }
        }

        if (del != null) {
            coffins.remove(del);
        }
    }

    /**
     * The order within a frame is: count, input, physics, actor updates, map drawing, stage
     * drawing, death check. The kid, zombie and boss updates run only while the player is not
     * dying.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        frameCount++;
        handleInput();
        stepPhysics();
        stage.act();
        // The map renderer follows the stage camera so tiles and actors line up.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkLevelEnd();

        if (!player.isDying()) {
            convertKidToZombie();
            updateZombies();
            convertZombiesToKids();
            spawnPumpkin();
        }
    }

    @Override
    public void resize(int width, int height) {
        // Only the viewport's screen size changes; its 800 by 928 world size stays the same.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // The stage receives input so LevelStage.keyDown sees back and escape. Catching the back
        // key keeps Android from handling it itself.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Turns the first revived, unfinished zombie back into a free-moving kid at its body position,
     * with a range of 0 to 0. Non-"chica" zombies use kidFrames, speed 1 and direction false;
     * "chica" zombies use girlFrames, speed 0 and direction true. Any zombie that is skipped has
     * finished cleared, so one marked finished this frame can convert on the next frame.
     */
    public void convertZombiesToKids() {

        ZombieActor delZombie = null;

        for (ZombieActor t : zombies) {

            if (!t.revived || t.finished) {
                t.finished = false;
            } else {

                Vector2 bodyPos = t.getBody().getPosition();
                t.removeBody();
                t.remove();
                if (t.getName().compareTo("chica") != 0) {
                    kidType = "chico";
                    currentKid = new Enemy(assets, stage, world, player, contactListener, bodyPos, 0, 0, "movimientolibre", kidFrames, true, 1, frameCounts, false, kidType);
                    currentKid.setName("chico");
                } else {
                    kidType = "chica";
                    currentKid = new Enemy(assets, stage, world, player, contactListener, bodyPos, 0, 0, "movimientolibre", girlFrames, true, 0, frameCounts, true, kidType);
                    currentKid.setName("chica");
                }

                kids.add(currentKid);
                stage.addActor(currentKid);
                delZombie = t;
                break;
            }
        }

        if (delZombie != null) {
            zombies.remove(delZombie);
        }
    }

    public void handleInput() {

        // All movement and shooting are ignored while the listener reports the player hurt.
        if (!contactListener.getPlayerHurt()) {
            if (input.isRightHeld()) {
                player.moveRight();
            }
            if (input.isLeftHeld()) {
                player.moveLeft();
            }
            if (input.isJumpPressed()) {
                player.jump();
            }

            if (input.isJumpAltPressed()) {
                // A shot fires only when the player is not already shooting. Clearing the press
                // flag makes one press give one shot.
                if (!player.shooting) {
                    input.clearJumpAltPressed();
                    player.shoot();
                    shotSound.play();
                }
            }

        }
    }
}
