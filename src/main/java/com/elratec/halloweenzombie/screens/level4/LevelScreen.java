/*
 * Runs one platform level. The constructor loads sounds and textures, then builds the stage, the
 * Box2D world, the HUD, the player and five starting enemies, and finally creates static bodies
 * from the tiled map. Each render call reads the controls, steps physics at a fixed rate and draws
 * the map and actors. It then moves enemies through a cycle: a disabled Enemy becomes a
 * ZombieActor, which is either removed or revives as a free-moving Enemy. When the static
 * ZombieActor.groupIndex reaches killGoal, coffins appear, and enough coffin kills or frames lead
 * to the menu. Losing a life restarts the level, and losing the last one opens the game-over
 * screen.
 */
package com.elratec.halloweenzombie.screens.level4;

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
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.LinkedList;

/**
 * Owns the level's map, world, stage, HUD and actors. dispose() releases them, and both the
 * level-complete path and the life-lost path call it before switching screens.
 */
public class LevelScreen extends BaseScreen {

    private final AssetManager assets;
    private World world;
    /**
     * Simulated time carried between frames by stepPhysics. After each call it is below one 1/60 s
     * step.
     */
    private float physicsAccumulator = 0f;
    private Vector2 spawnPos;
    private CollisionListener collisionListener;

    private TmxMapLoader mapLoader;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Matrix4 viewMatrix;
    private Box2DDebugRenderer debugRenderer;
    private Sound shotSound;
    public Stage stage;
    Skin skin;
    I18NBundle bundle;
    private Hud controls;
    public Player player;
    private Enemy currentZombie;
    private ZombieActor hitZombie;
    private com.elratec.halloweenzombie.actor.Hud overlay;
    private Texture zombieSheet;
    private Texture ninjaSheet;
    private TextureRegion barRegion;
    private TextureRegion tombRegion;
    private TextureRegion tombIcon;
    private TextureRegion chicaIdleRegion;
    private TextureRegion chicaWideRegion;
    private TextureRegion chicoIdleRegion;
    private TextureRegion chicoWideRegion;
    private TextureRegion chicoHitRegion;
    private TextureRegion chicaHitRegion;
    private Music calabazaMusic;
    Music levelMusic;
    public Boss bonusItem = null;
    /**
     * Set at the end of dispose(). render checks it so that no game logic touches the disposed
     * world after a screen switch started inside render.
     */
    private boolean isFinished = false;
    private TextureRegion[] playerFrames;

    /**
     * Live Enemy actors. spawnHitZombie moves a disabled one out into hitZombies as a ZombieActor,
     * and reviveCaptured moves a revived ZombieActor back in as a new Enemy.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    private LinkedList<ZombieActor> hitZombies = new LinkedList<ZombieActor>();
    /**
     * Start positions of the five initial enemies, filled by spawnZombies and later used to place
     * one coffin each.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins = new LinkedList<Coffin>();


    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    /**
     * Shared by every Enemy created here: slot 0 is 15 and slot 1 is 10, both set in spawnZombies.
     */
    private int[] animationDelays = new int[2];

    /**
     * Set by LevelStage when the exit dialog opens and cleared by ExitDialog on a negative answer.
     * While it is set, a completed level waits instead of switching to the menu.
     */
    boolean exitDialogOpen = false;

    /**
     * Limits the bonus Boss to one appearance per screen instance.
     */
    private boolean bonusSpawned = false;

    /**
     * bonusTimeThreshold and scoreGoal count render calls (elapsedFrames), not seconds. killGoal
     * is compared both with ZombieActor.groupIndex and with killCount.
     */
    private final int bonusTimeThreshold = 3450;
    private final int killGoal = 5;
    private final float spawnSpeed = 6.0f;
    private final float hitRange = 1.5f;
    private final float playerSpawnX = 0.7f;
    private final float playerSpawnY = 1.7f;

    private final String levelCode = "11";
    private final String mapPath = "gfx/tmx/level11/level11_1.tmx";
    private final int levelNumber = 11;

    private final String nextLevel = "level12_1";
    private final String historyKey = "historialevel12";
    private final String coffinName = "ataud";
    private final int scoreGoal = 1500;

    /**
     * Incremented once per render. spawnCoffins resets it to zero when the coffins first appear,
     * so scoreGoal is measured from that moment.
     */
    private int elapsedFrames = 0;
    private int killCount = 0;
    private String spawnedName = "";
    /**
     * Null until the coffins are created. spawnCoffins uses it as its run-once guard, and
     * afterwards it holds the last coffin made.
     */
    Coffin coffin = null;
    ZombieGame game;


    public LevelScreen(ZombieGame game) {
        super(game);
        this.game = game;
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        assets = game.getAssets();

        // groupIndex is static and is compared with killGoal to finish the level, so each new
        // screen starts it at zero, including the restart after a lost life.
        ZombieActor.groupIndex = 0;

        // Order matters here. Textures come before createWorld because the HUD takes ninjaSheet,
        // and the stage must exist before the HUD and the view matrix. The world, listener and
        // controls must exist before the player and enemies, and createPlayer also fills
        // tombRegion and barRegion for the coffins and the bonus.
        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        spawnZombies();
        loadLevelObjects();
    }

    private void spawnCoffins() {

        // Coffins are created only on the first call. Later calls from updateHitZombies just
        // update the existing ones.
        if(coffin == null){
            elapsedFrames=0;
            // One coffin per spawn point, so five in all, each kept in coffins and added to the
            // stage.
            for (Vector2 spawnPoint : spawnPoints) {
                coffin = new Coffin(coffinName, world, spawnPoint, tombRegion, tombIcon, assets);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        updateCoffins();
    }

    private void spawnZombies() {
        this.animationDelays[0] = 15;
        this.animationDelays[1] = 10;

        // These two frame rows and the delays above are shared by all five starting enemies and by
        // revived chica enemies.
        TextureRegion lowFrame = new TextureRegion(zombieSheet, 0, 206, 1024, 71);
        TextureRegion highFrame = new TextureRegion(zombieSheet, 0, 277, 1024, 128);
        this.chicaFrames[0] = lowFrame;
        this.chicaFrames[1] = highFrame;

        // spawnPos is replaced by a new Vector2 before each enemy, so every spawnPoints entry is a
        // distinct object.
        spawnPos = new Vector2(1.35f, 4.86f);
        spawnZombie(this.world, this.player, this.collisionListener, this.spawnPos, false, 0, 0, "izquierda", this.chicaFrames, false, "chica", -1.5f, this.animationDelays, true);
        spawnPoints.add(spawnPos);

        spawnPos = new Vector2(6.76f, 4.86f);
        spawnZombie(this.world, this.player, this.collisionListener, this.spawnPos, false, 0, 0, "derecha", this.chicaFrames, false, "chica", 1.5f, this.animationDelays, true);
        spawnPoints.add(spawnPos);


        spawnPos = new Vector2(1, 7.70f);
        spawnZombie(this.world, this.player, this.collisionListener, this.spawnPos, true, 1f, 3f, "derecha", this.chicaFrames, false, "chica", 1.5f, this.animationDelays, true);
        spawnPoints.add(spawnPos);

        spawnPos = new Vector2(7, 7.70f);
        spawnZombie(this.world, this.player, this.collisionListener, this.spawnPos, false, 5f, 7f, "izquierda", this.chicaFrames, false, "chica", 1.5f, this.animationDelays, true);
        spawnPoints.add(spawnPos);

        spawnPos = new Vector2(3, 5.5f);
        spawnZombie(this.world, this.player, this.collisionListener, this.spawnPos, true, 3f, 5f, "derecha", this.chicaFrames, false, "chica", 1.5f, this.animationDelays, true);
        spawnPoints.add(spawnPos);



    }

    private void loadLevelObjects() {
        // initShapes must run before the six createRectangleBodies calls and disposeShapes after
        // them. Those calls turn the ground, platform, wall, ceiling and stops layers into bodies.
        MapPhysics.initShapes();

        MapPhysics.createRectangleBodies(this.world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(this.world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(this.world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(this.world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(this.world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(this.world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);

        MapPhysics.disposeShapes();
    }

    private void spawnZombie(World world, Player player, CollisionListener listener, Vector2 position, boolean unusedFlag, float rangeStart, float rangeEnd, String direction, TextureRegion[] frames, boolean freeMove, String name, float speed, int[] delays, boolean female) {
        // The enemy is named so spawnHitZombie can choose chico or chica regions. It is listed in
        // zombies so respawnFallen, spawnHitZombie and dispose reach it, and it is added to the
        // stage to be acted and drawn.
        this.currentZombie = new Enemy(this.assets, this.stage, world, player, listener, position, rangeStart, rangeEnd, direction, frames, freeMove, speed, delays, female, name);
        this.currentZombie.setName(name);
        this.zombies.add(this.currentZombie);
        this.stage.addActor(this.currentZombie);

    }

    private void checkLevelEnd() {
        // Once the contact listener reports the player hurt, the player is frozen and set dying.
        // Each frame repeats this until Player reports dead, and only then is a life lost.
        if (this.collisionListener.getPlayerHurt()) {

            this.player.setPaused(true);
            this.player.setDying(true);
            if (this.player.dead) {
                this.player.loseLife();
                // With zero lives the game-over screen opens; otherwise the screen is rebuilt as a
                // new LevelScreen. Both paths stop audio and dispose first, which sets isFinished
                // so render returns right after this call.
                if (this.player.getLives() == 0) {
                    // Player.lives is static, so it is reset before leaving for the
                    // game-over screen.
                    Player.lives = ZombieGame.initialLives;
                    this.stopLevelAudio();
                    dispose();
                    if (zombies.size() > 0) {
                        zombies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                    return;
                }
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
                this.stopLevelAudio();
                dispose();
                if (zombies.size() > 0) {
                    zombies.clear();
                }
                game.setScreen(new LevelScreen(game));
            }
        }

    }


    private void loadTextures() {
        // AssetManager.get throws if a sheet is not loaded yet. Linear filtering smooths the
        // sprites when the stretch viewport scales them.
        this.zombieSheet = this.assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        this.ninjaSheet = this.assets.get("gfx/ninja/spritesheet.png", Texture.class);
        this.zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        bundle = this.assets.get("location/bundle", I18NBundle.class);

        // The chico and chica regions are 128 px idle, 256 px wide and 128 px hit frames. They are
        // used when a disabled enemy becomes a ZombieActor.
        this.chicaIdleRegion = new TextureRegion(this.zombieSheet, 0, 533, 128, 128);
        this.chicaWideRegion = new TextureRegion(this.zombieSheet, 0, 533, 256, 128);
        this.chicoIdleRegion = new TextureRegion(this.zombieSheet, 0, 405, 128, 128);
        this.chicoWideRegion = new TextureRegion(this.zombieSheet, 0, 405, 256, 128);
        this.chicoHitRegion = new TextureRegion(this.zombieSheet, 0, 661, 128, 128);
        this.chicaHitRegion = new TextureRegion(this.zombieSheet, 128, 661, 128, 128);

    }

    private void createStage() {

        this.skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // LevelStage adds the Back/Escape exit dialog. StretchViewport fits the 800 by 928 world
        // to any screen size without keeping the aspect ratio.
        this.stage = new LevelStage(this, new StretchViewport(800.0F, 928.0F));

    }


    // Fixed 60 Hz physics step, frame time capped at 0.25 s
    private void stepPhysics() {
        float deltaTime = Gdx.graphics.getDeltaTime();
        // A 1 s hitch adds only 0.25 s, about 15 steps, so a long stall is not caught up in one
        // frame.
        physicsAccumulator += Math.min(deltaTime, 0.25F);
        // Steps run until less than one step remains; any remainder carries over. For example, a
        // 0.05 s frame adds 0.05, and three steps remove about 0.05.
        while (physicsAccumulator >= 0.016666668F) {
            physicsAccumulator -= 0.016666668F;
            // Each step uses 6 velocity iterations and 2 position iterations.
            world.step(0.016666668F, 6, 2);
        }

    }

    private void createPlayer() {
        this.player = null;


        TextureRegion runRegion = new TextureRegion(this.ninjaSheet, 0, 0, 768, 64);
        TextureRegion row64Region = new TextureRegion(this.ninjaSheet, 0, 64, 512, 64);
        TextureRegion row128Region = new TextureRegion(this.ninjaSheet, 0, 128, 512, 64);
        TextureRegion idleRegion = new TextureRegion(this.ninjaSheet, 0, 192, 256, 64);
        TextureRegion row576Region = new TextureRegion(this.ninjaSheet, 0, 576, 512, 64);
        TextureRegion singleRegion = new TextureRegion(this.ninjaSheet, 0, 256, 64, 64);
        // barRegion, tombRegion and tombIcon are kept in fields because the bonus Boss and the
        // coffins are created later from them.
        this.barRegion = new TextureRegion(this.ninjaSheet, 64, 256, 192, 64);
        this.tombRegion = new TextureRegion(this.ninjaSheet, 0, 448, 64, 64);
        this.tombIcon = new TextureRegion(this.ninjaSheet, 0, 512, 64, 64);

        this.playerFrames = new TextureRegion[7];
        this.playerFrames[0] = idleRegion;
        this.playerFrames[1] = runRegion;
        this.playerFrames[2] = row64Region;
        this.playerFrames[3] = row128Region;
        this.playerFrames[4] = singleRegion;
        this.playerFrames[6] = row576Region;


        // Same values as playerSpawnX and playerSpawnY, in world units.
        Vector2 startPosition = new Vector2(0.7F, 1.7F);
        this.player = new Player(this.world, this.collisionListener, this.stage, this.playerFrames, startPosition, true, this.controls, false, this.assets);
        this.stage.addActor(this.player);


    }

    private void createWorld() {

        // The HUD gets the stage, level code "11" and the score from Hud.loadScore. createPlayer
        // later hands it to Player, and handleControls polls it each frame.
        controls = new Hud(this.stage, this.assets, levelCode, Hud.loadScore(), this.ninjaSheet);

        this.mapLoader = new TmxMapLoader();
        this.tiledMap = this.mapLoader.load(mapPath);
        this.mapRenderer = new OrthogonalTiledMapRenderer(this.tiledMap);
        this.viewMatrix = new Matrix4(this.stage.getCamera().combined);
        this.viewMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0F);
        this.debugRenderer = new Box2DDebugRenderer();
        this.debugRenderer.SHAPE_STATIC.set(1.0F, 0.0F, 0.0F, 1.0F);


        // Gravity points down at 10 units/s² and resting bodies may sleep. This listener is the
        // one that handleControls and checkLevelEnd query for player damage.
        this.world = new World(new Vector2(0.0F, -10.0F), true);
        this.collisionListener = new CollisionListener();
        this.world.setContactListener(this.collisionListener);


    }

    // Puts the player and one fallen zombie back at the top of the map
    private void respawnFallen() {
        // A body below y 1.4 is moved to y 8.5, keeping its x and its horizontal speed. It gets a
        // small downward speed: -0.6 for the player and -1.5 for a zombie.
        Vector2 position = Vector2.Zero;
        if (this.player.getBodyY() < 1.4F) {
            position = this.player.getBody().getPosition();
            position.y = 8.5F;
            this.player.getBody().setTransform(position.x, position.y, 0.0F);
            this.player.getBody().setLinearVelocity(this.player.getBody().getLinearVelocity().x, -0.6F);
        }

        for (Enemy zombie : this.zombies) {
            position = zombie.getBody().getPosition();
            if (position.y < 1.4F) {
                position.y = 8.5F;
                zombie.getBody().setTransform(position.x, position.y, 0.0F);
                zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5F);
                // Only the first fallen zombie is moved per call; others are handled on later
                // frames.
                break;

            }
        }


    }

    private void loadSounds() {

        // Each asset is loaded synchronously only if absent. stopLevelAudio unloads calabaza.ogg,
        // so a restarted LevelScreen must load it again here.
        if (!this.assets.isLoaded("sounds/sfx/shot.ogg")) {
            this.assets.load("sounds/sfx/shot.ogg", Sound.class);
            this.assets.finishLoading();
        }

        if (!this.assets.isLoaded("sounds/sfx/pang.ogg")) {
            this.assets.load("sounds/sfx/pang.ogg", Sound.class);
            this.assets.finishLoading();

        }


        if (!this.assets.isLoaded("sounds/music/level.ogg")) {
            this.assets.load("sounds/music/level.ogg", Music.class);
            this.assets.finishLoading();
        }

        if (!this.assets.isLoaded("sounds/music/calabaza.ogg")) {
            this.assets.load("sounds/music/calabaza.ogg", Music.class);
            this.assets.finishLoading();
        }

        this.shotSound = this.assets.get("sounds/sfx/shot.ogg", Sound.class);

        this.levelMusic = this.assets.get("sounds/music/level.ogg", Music.class);
        // Both tracks loop until stopped. Level music starts in show and calabaza music in
        // spawnBonus.
        this.levelMusic.setLooping(true);

        this.calabazaMusic = this.assets.get("sounds/music/calabaza.ogg", Music.class);
        this.calabazaMusic.setLooping(true);

    }

    private void spawnBonus() {
        // The bonus needs more than 3450 render calls, an unmet kill goal and no bonus already on
        // the stage. It appears at a tenth of ZombieGame.widthUnit, y 7.8.
        if (!bonusSpawned && elapsedFrames > bonusTimeThreshold && ZombieActor.groupIndex != killGoal && !this.stage.getActors().contains(bonusItem, true)) {
            Vector2 bonusPosition = new Vector2(ZombieGame.widthUnit / 10.0F, 7.8F);
            this.bonusItem = new Boss(this.world, this.collisionListener, bonusPosition, this.barRegion, this.assets, this.player);
            this.stage.addActor(this.bonusItem);
            bonusSpawned = true;
            calabazaMusic.play();
        }

    }

    final void stopLevelAudio() {

        // Used on the life-lost paths and by ExitDialog. Besides stopping both tracks, it unloads
        // calabaza.ogg from the shared AssetManager.
        this.assets.unload("sounds/music/calabaza.ogg");
        if (this.levelMusic.isPlaying()) {
            this.levelMusic.stop();
        }
        if (this.calabazaMusic.isPlaying()) {
            this.calabazaMusic.stop();
        }
    }

    @Override
    public void dispose() {
        // Actor bodies are destroyed before world.dispose, and removal actions are queued on every
        // actor before the stage is disposed. isFinished is set last because this often runs from
        // within render, which checks it right after.
        super.dispose();
        controls.dispose();
        this.mapLoader = null;
        if (this.tiledMap != null) {
            this.tiledMap.dispose();
        }

        if (this.mapRenderer != null) {
            this.mapRenderer.dispose();
        }

        if (this.player != null) {
            this.player.destroyBody();
        }

        if (this.bonusItem != null) {
            this.bonusItem.removeBody();
        }

        for(Enemy zombie:zombies){
            zombie.destroyBody();
        }

        for(Coffin c:coffins){
            c.destroy();
        }
        if (this.overlay != null) {
            this.overlay.destroy();
        }

        for (Actor actor : this.stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        this.skin.dispose();
        this.debugRenderer.dispose();
        this.world.dispose();
        isFinished = true;

    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Every ZombieActor pending removal is destroyed and marked finished. Only the first one hit
     * by the pang is taken off the stage and list, and the loop stops there; the list changes only
     * after the loop.
     */
    public void updateHitZombies() {
        ZombieActor toRemove = null;
        for (ZombieActor zombie : hitZombies) {
            if (!zombie.pendingRemoval) continue;
            zombie.destroy();
            zombie.finished = true;
            if (zombie.hitByPang) {
                zombie.removeBody();
                zombie.addAction(Actions.removeActor());
                toRemove = zombie;
                break;
            }
        }
        if (toRemove != null) {
            hitZombies.remove(toRemove);
        }

        // Level completion starts when groupIndex equals killGoal (5). Any bonus is removed with
        // its music, and coffins are created or updated. The screen switches once more than 1500
        // frames have passed since the coffins appeared, or once all five coffins are killed.
        if (ZombieActor.groupIndex == killGoal) {

            if (this.bonusItem != null) {
                this.bonusItem.removeBody();


                this.bonusItem.addAction(Actions.removeActor());
                this.bonusItem = null;
                if (calabazaMusic.isPlaying()) {
                    calabazaMusic.stop();
                }
            }

            spawnCoffins();

            // While the exit dialog is open the switch waits, so the level is not disposed under
            // an open dialog.
            if ((elapsedFrames > scoreGoal || killCount==killGoal) && !exitDialogOpen) {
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

                // Saved progress is raised to levelNumber 11 only when it is not already higher.
                // Both branches open the menu with the historialevel12 text and level12_1 as the
                // next level.
                if (ZombieGame.services.getScore() <= levelNumber) {
                    ZombieGame.services.setScore(levelNumber);
                    this.game.setScreen(new MenuScreen(this.game, bundle.get(historyKey), nextLevel));

                } else {
                    this.game.setScreen(new MenuScreen(this.game, bundle.get(historyKey), nextLevel));
                }


            }
        }


    }

    /**
     * Replaces the first disabled Enemy with a ZombieActor at its body position, using chico
     * regions for any name other than chica. At most one enemy is replaced per call.
     */
    public void spawnHitZombie() {
        for (Enemy zombie : zombies) {
            if (!zombie.disabled) continue;
            Vector2 position = zombie.getBody().getPosition();
            zombie.destroyBody();
            zombie.addAction(Actions.removeActor());
            if (zombie.getName().compareTo("chica") != 0) {
                hitZombie = new ZombieActor(world, collisionListener, position, chicoIdleRegion, chicoWideRegion, chicoHitRegion, assets, spawnSpeed, hitRange);
                hitZombie.setName("chico");


            } else {
                hitZombie = new ZombieActor(world, collisionListener, position, chicaIdleRegion, chicaWideRegion, chicaHitRegion, assets, spawnSpeed, hitRange);
                hitZombie.setName("chica");


            }

            hitZombies.add(hitZombie);
            stage.addActor(hitZombie);
            if (zombie != null) {
                zombies.remove(zombie);
            }
            // After a swap, every remaining enemy's disabled flag is cleared.
            for (Enemy zombie2 : zombies) {
                zombie2.disabled = false;
            }
            // This break must follow zombies.remove, because continuing the for-each over the
            // changed LinkedList would throw ConcurrentModificationException.
            break;


        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // elapsedFrames counts render calls, so the bonus and exit timings depend on frame rate.
        ++elapsedFrames;
        handleControls();
        stepPhysics();
        this.stage.act();
        this.mapRenderer.setView((OrthographicCamera) this.stage.getCamera());
        // The map is drawn before stage.draw, so actors appear over the tiles.
        this.mapRenderer.render();
        this.stage.draw();
        // checkLevelEnd and updateHitZombies may dispose this screen; the isFinished checks keep
        // the rest of render off the disposed world.
        checkLevelEnd();
        if (isFinished) return;
        respawnFallen();
        // While the player is dying, enemy swaps, revivals and the bonus are all held back.
        if (!this.player.isDying()) {
            spawnHitZombie();
            updateHitZombies();
            if (isFinished) return;
            reviveCaptured();
            spawnBonus();

        }

    }

    @Override
    public void resize(int width, int height) {
        this.stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();

        Gdx.input.setInputProcessor(this.stage);
        // Catching Back lets the Android back key reach LevelStage.keyDown instead of leaving the
        // app.
        Gdx.input.setCatchBackKey(true);

        levelMusic.play();

    }

    /**
     * Each hit coffin, up to the first dead one, is launched and marked caught. The first dead
     * coffin is removed and counted in killCount, so at most one dies per call.
     */
    public void updateCoffins() {

        Coffin toRemove = null;
        for (Coffin coffin : coffins) {
            if (!coffin.hit) continue;
            coffin.launch();
            coffin.caught = true;
            if (coffin.dead) {
                coffin.destroy();
                coffin.addAction(Actions.removeActor());
                toRemove = coffin;
                killCount+=1;
                break;
            }
        }
        if (toRemove != null) {
            coffins.remove(toRemove);
        }

    }

    /**
     * Turns the first revived ZombieActor back into a free-moving Enemy at its position. A
     * ZombieActor that is not revived, or that updateHitZombies marked finished this frame, is
     * skipped and has finished cleared.
     */
    public void reviveCaptured() {
        ZombieActor toRemove = null;
        for (ZombieActor zombie : hitZombies) {
            if (!zombie.revived || zombie.finished) {
                zombie.finished = false;
                continue;
            }
            Vector2 position = zombie.getBody().getPosition();
            zombie.removeBody();
            zombie.remove();
            if (zombie.getName().compareTo("chica") != 0) {
                spawnedName = "chico";
                // Revived enemies move with direction movimientolibre and freeMove true. A chico
                // gets speed 1 with chicoFrames; a chica gets speed 0 with chicaFrames and the
                // female flag.
                currentZombie = new Enemy(this.assets, this.stage, this.world, this.player, this.collisionListener, position, 0, 0, "movimientolibre", this.chicoFrames, true, 1, this.animationDelays, false, spawnedName);
                currentZombie.setName("chico");

            } else {
                spawnedName = "chica";
                currentZombie = new Enemy(this.assets, this.stage, this.world, this.player, this.collisionListener, position, 0, 0, "movimientolibre", this.chicaFrames, true, 0, this.animationDelays, true, spawnedName);
                currentZombie.setName("chica");

            }

            zombies.add(currentZombie);
            stage.addActor(currentZombie);
            toRemove = zombie;
            break;

        }
        // Removal waits until after the loop, so the for-each never sees the list change.
        if (toRemove != null) {
            hitZombies.remove(toRemove);
        }
    }

    public void handleControls() {

        // Input is ignored once the player is hurt, matching checkLevelEnd freezing the player.
        if (!this.collisionListener.getPlayerHurt()) {
            if (this.controls.isRightHeld()) {
                this.player.moveRight();
            }

            if (this.controls.isLeftHeld()) {
                this.player.moveLeft();
            }

            if (this.controls.isJumpPressed()) {
                this.player.jump();
            }

            // A shot fires only while the player is not jumping. Clearing the flag makes one press
            // fire one shot.
            if (this.controls.isJumpAltPressed() && !this.player.isJumping()) {
                this.controls.clearJumpAltPressed();
                this.player.shoot();
                this.shotSound.play();
            }
        }

    }
}
