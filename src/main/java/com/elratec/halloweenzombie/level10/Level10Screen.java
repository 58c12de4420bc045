/*
 * Builds and runs one playable level: the constructor loads sounds and sprite regions, then
 * creates the ExitStage, a Box2D world with HUD and contact listener, the player, six villagers
 * and collision bodies read from the tiled map. Each render counts a tick, applies HUD controls,
 * steps physics in fixed 1/60 s steps, draws the map and then the actors, and runs the game rules.
 * Disabled villagers become zombies, zombies may be removed or released back as villagers, and a
 * boss can appear after bossSpawnTick ticks. When ZombieActor.groupIndex equals levelGoal, coffins
 * appear at the villager spawn points and the level ends in a MenuScreen after 1500 ticks or six
 * broken coffins; a player death restarts the level or, with no lives left, shows GameOverScreen.
 * ExitStage and ExitDialog reach exitDialogOpen, skin, bundle, game and the music through
 * package-private fields.
 */
package com.elratec.halloweenzombie.level10;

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

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Nivel 10 del juego. Implementa la pantalla con la logica:
 * controles, hitbox del cuerpo, sprites, escenario fisico,
 * colisiones, musica, etc.
 */
public class Level10Screen extends BaseScreen {
    // Jugador y Boss
    public Player player;
    /**
     * Null until spawnBoss creates it, and null again after updateZombies removes it once
     * levelGoal is reached.
     */
    public Boss boss = null;
    // Hud
    private com.elratec.halloweenzombie.actor.Hud hud;
    // Identificadores
    private boolean finished = false;
    // Fisica
    private CollisionListener collisionListener;
    private World world;
    /**
     * Unsimulated time carried between stepPhysics calls; after each call it is below one 1/60 s
     * step.
     */
    private float accumulator = 0f;
    // Todas las texturas utilizadas en este nivel
    private final AssetManager assets = super.game.getAssets();
    private LinkedList<Enemy> villagers = new LinkedList<>();
    private LinkedList<ZombieActor> zombies = new LinkedList<>();
    /**
     * Filled by createVillagers with each villager start point; spawnCoffins later places one
     * coffin on each.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<>();
    private LinkedList<Coffin> coffins = new LinkedList<>();

    private TiledMap tiledMap;
    private TmxMapLoader mapLoader;
    private OrthogonalTiledMapRenderer mapRenderer;
    private TextureRegion[] ninjaFrames;
    /**
     * Holds the two strips cut in createVillagers; the same array is reused by every boy villager,
     * including those released in releaseZombies.
     */
    private TextureRegion[] boyFrames = new TextureRegion[2];
    private TextureRegion[] girlFrames = new TextureRegion[2];
    /**
     * Delays of 15 and 10, set in createVillagers and shared by all villagers.
     */
    private int[] animationDelays = new int[2];

    private TextureRegion girlFrame;
    private TextureRegion boyFrame;
    private TextureRegion boyWideFrame;
    private TextureRegion girlWideFrame;
    private TextureRegion boyAltFrame;
    private TextureRegion girlAltFrame;

    private Vector2 spawnPoint;
    /**
     * Counts render calls; spawnBoss compares it with bossSpawnTick, and spawnCoffins resets it to
     * 0 so the exit timeout in updateZombies counts from when the coffins appear.
     */
    private int tick;
    /**
     * Raised by updateCoffins for each destroyed coffin; reaching 6, one per spawn point, ends the
     * level.
     */
    private int coffinsBroken = 0;
    private String spawnedName = "";
    private Enemy currentVillager;
    private TextureRegion bossFrame;
    private ZombieActor newZombie;
    private TextureRegion coffinFrame;
    private TextureRegion coffinDeadFrame;
    /**
     * Non-null once spawnCoffins has placed the coffins, which keeps them from being placed twice;
     * it holds the last coffin created.
     */
    Coffin activeCoffin=null;
    private Hud controls;
    // Musica -> estos audios deben coincidir con el nivel
    Music levelMusic;
    private Music calabazaMusic;
    // Sonidos asociados al nivel
    private Sound shotSound;
    // Const
    private final int bossSpawnTick= 3450;
    /**
     * Compared with ZombieActor.groupIndex, which the constructor resets to 0.
     */
    private final int levelGoal = 6;
    private final float spawnSpeed = 6f;
    private final float walkSpeed = 1.5f;
    private final float startX = 0.7f;
    private final float startY = 1.7f;
    private final String levelId = "10";
    private final String mapPath="gfx/tmx/level10/level10_1.tmx";
    private final int levelNumber = 10;
    private final String nextLevelId="level11_1";
    private final String historyKey="historialevel11";
    private final String coffinName="ataud";
    private final int coffinScoreLimit=1500;
    // Helpers
    private Texture zombieSheet;
    private Texture ninjaSheet;
    // Misc
    private Matrix4 viewMatrix;
    private Box2DDebugRenderer debugRenderer;
    /**
     * Shared with ExitStage and ExitDialog; while it is true no second dialog opens and
     * updateZombies holds back the level exit.
     */
    boolean exitDialogOpen = false;
    /**
     * Set when the boss appears and never cleared, so each Level10Screen spawns at most one boss.
     */
    private boolean bossSpawned = false;

    ZombieGame game;
    // UserInterface input
    public Stage stage;
    Skin skin;
    I18NBundle bundle;

    public Level10Screen(ZombieGame game) {
        super(game);
        this.game=game;

        // Continuous rendering is switched on for play; ExitDialog switches it off when leaving.
        Gdx.graphics.setContinuousRendering(true);
	    Gdx.graphics.requestRendering();

	    // groupIndex is static, so it is reset for every new screen, including the restart after a
	    // death.
	    ZombieActor.groupIndex=0;

        // The order matters: loadTextures provides ninjaSheet to the HUD in createWorld and to
        // createPlayer, the stage must exist before the HUD and camera matrix, the world and
        // collision listener before the player, the player before the villagers that take it, and
        // buildLevel needs the map and the world.
        loadAudio();
        loadTextures();
        createStage();
        createWorld();
        createPlayer();
        createVillagers();
        buildLevel();
    }

    private void spawnCoffins() {
        // Coffins are placed only once per screen because activeCoffin stays non-null afterwards,
        // while updateCoffins still runs on every call.
        if(activeCoffin==null){
            // Restarts the frame counter so the 1500-tick exit in updateZombies counts from here.
            tick=0;
            for (Vector2 position : spawnPoints) {
                activeCoffin = new Coffin(coffinName, world, position, coffinFrame, coffinDeadFrame,assets);
                activeCoffin.setName(coffinName);
                coffins.add(activeCoffin);
                stage.addActor(activeCoffin);
            }
        }
        updateCoffins();
    }

    private void createVillagers() {
        // boy normal
        TextureRegion boySprite = new TextureRegion(zombieSheet, 0, 0, 1024, 82);
        TextureRegion boyHeadSprite = new TextureRegion(zombieSheet, 0, 82, 1024, 124);
        animationDelays[0] = 15;
        animationDelays[1] = 10;

        // boy sprite
        boyFrames[0] = boySprite;
        boyFrames[1] = boyHeadSprite;

        // Each spawnPoint is a new Vector2, so the six entries added to spawnPoints are distinct
        // and each later receives one coffin.
        spawnPoint = new Vector2(2.55f, 6.43f);
        spawnVillager(world, player, collisionListener, spawnPoint, true, 0, 0, "izquierda", boyFrames, false, "chico", -walkSpeed, animationDelays,false);
        spawnPoints.add(spawnPoint);

        spawnPoint = new Vector2(5.55f, 6.43f);
        spawnVillager(world, player, collisionListener, spawnPoint, true, 0, 0, "derecha", boyFrames, false, "chico", walkSpeed, animationDelays,false);
        spawnPoints.add(spawnPoint);

        // Girl
        TextureRegion girlSprite = new TextureRegion(zombieSheet, 0, 206, 1024, 71);
        TextureRegion girlHeadSprite = new TextureRegion(zombieSheet, 0, 277, 1024, 128);

        // girl sprite
        girlFrames[0] = girlSprite;
        girlFrames[1] = girlHeadSprite;

        spawnPoint = new Vector2(3.7f, 5.2f);
        // Girls pass true as the last argument, the small hitbox, and boys pass false.
        spawnVillager(world, player, collisionListener, spawnPoint, false, 0, 0, "izquierda", girlFrames, false, "chica", -walkSpeed, animationDelays,true);
        spawnPoints.add(spawnPoint);

        spawnPoint = new Vector2(4.3f, 5.2f);
        spawnVillager(world, player, collisionListener, spawnPoint, false, 0, 0, "derecha", girlFrames, false, "chica", walkSpeed, animationDelays,true);
        spawnPoints.add(spawnPoint);

        // Girl
        spawnPoint = new Vector2(startX+3.3f, startY);
        spawnVillager(world, player, collisionListener, spawnPoint, false, 0, 0, "derecha", girlFrames, false, "chica", -walkSpeed, animationDelays,true);
        spawnPoints.add(spawnPoint);

        spawnPoint = new Vector2(startX+6.3f, startY);
        spawnVillager(world, player, collisionListener, spawnPoint, false, 0, 0, "derecha", girlFrames, false, "chica", -walkSpeed, animationDelays,true);
        spawnPoints.add(spawnPoint);

    }

    /**
     * MapPhysics.initShapes must come before all body creation and disposeShapes after it; each
     * tag is passed twice.
     */
    private void buildLevel() {
        // Map physics
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        // stopsTag and stopBubblesTag are the only layers built with true as the last argument.
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, true);
        MapPhysics.disposeShapes();

    }

    /**
     * The name chosen here decides which zombie frames convertVillager uses; currentVillager keeps
     * only the latest Enemy created.
     */
    private void spawnVillager(World world, Player player, CollisionListener crash, Vector2 position,
                               boolean physicsMovement, float dx, float dy, String direction,
                               TextureRegion[] frames, boolean flipX, String name, float walkSpeed,
                               int[] animationDelays, boolean smallHitbox) {
        currentVillager = new Enemy(assets, stage, world, player, crash, position, dx, dy, direction, frames, flipX, walkSpeed,animationDelays,smallHitbox,name);
        currentVillager.setName(name);
        villagers.add(currentVillager);
        stage.addActor(currentVillager);
    }

    /**
     * While the player is hurt, it is marked hit and frozen. Once player.dead is set, a
     * life is lost. At zero lives the game-over screen follows; otherwise the level restarts on a
     * fresh Level10Screen.
     */
    private void checkLevelEnd() {

        // Checked every frame: once hurt, the player is paused and set dying on each call until
        // player.dead becomes true.
        if(collisionListener.getPlayerHurt()){

            player.setPaused(true);
            player.setDying(true);

            if(player.dead) {
                player.loseLife();
                // 0 es game over
                if(player.getLives()==0) {
                    // Player.lives is static, so it is reset for the next game before leaving.
                    Player.lives = ZombieGame.initialLives;
                    stopMusic();
                    // dispose runs before the villager list is cleared because it walks that list
                    // to destroy bodies; render checks disposed right after this call.
                    dispose();
                    if (villagers.size() > 0)
                        villagers.clear();
                    game.setScreen(new GameOverScreen(game));
                    return;
                }

                if(calabazaMusic.isPlaying()){
                    calabazaMusic.stop();
                }
                stopMusic();
                dispose();
                if (villagers.size() > 0)
                    villagers.clear();
                // A restart builds a fresh screen, which resets groupIndex and reloads the boss
                // music that stopMusic unloaded.
                game.setScreen(new Level10Screen(game));
            }

        }
    }


    private void loadTextures() {
        zombieSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);

        // These textures come from the game's AssetManager, so the filter change applies to every
        // user of them.
        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        bundle = assets.get("location/bundle", I18NBundle.class);

        // Normal frames are 128x128 and the wide ones 256x128 from the same corner; boy frames
        // start at y 405, girl frames at y 533, and both alternates at y 661.
        girlFrame = new TextureRegion(zombieSheet, 0, 533, 128, 128);
        girlWideFrame = new TextureRegion(zombieSheet, 0, 533, 256, 128);
        boyFrame = new TextureRegion(zombieSheet, 0, 405, 128, 128);
        boyWideFrame = new TextureRegion(zombieSheet, 0, 405, 256, 128);
        boyAltFrame = new TextureRegion(zombieSheet, 0, 661, 128, 128);
        girlAltFrame = new TextureRegion(zombieSheet, 128, 661, 128, 128);
    }

    private void createStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // Viewport: Resolucion logica
        // StretchViewport: Escala sin cuidar relacion de aspecto
        // Stage: Componentes de UserInterfaz
        // Create the Stage to work with, and set it to use our newly created Viewport
        stage = new ExitStage(this, new StretchViewport(800, 928));
    }

    /**
     * Frame time is capped at 0.25 s, so a long stall adds at most 0.25 s. Whole 1/60 s steps run
     * until less than one step remains, and leftover time stays in accumulator for later calls.
     */
    private void stepPhysics() {
        float frameTime = Gdx.graphics.getDeltaTime();

        // Example: a 0.04 s frame runs two steps and leaves about 0.0067 s for the next call.
        accumulator += Math.min(frameTime, 0.25f);

        // Paso fijo de 1/60 s
        while (accumulator >= 0.016666668f) {
            accumulator -= 0.016666668f;
            // Each step uses 6 velocity and 2 position iterations.
            world.step(0.016666668f, 6, 2);
        }
    }

    private void createPlayer() {
        player = null;

        TextureRegion ninjaSprite = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion ninjaSprite2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion ninjaSprite3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion ninjaSprite4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion ninjaSprite5 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion ninjaSprite6 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        // The boss and coffin regions are cut here, so spawnBoss and spawnCoffins depend on
        // createPlayer having run.
        bossFrame = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinFrame = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinDeadFrame = new TextureRegion(ninjaSheet, 0, 512, 64, 64);

        ninjaFrames = new TextureRegion[7];
        ninjaFrames[0] = ninjaSprite4;
        ninjaFrames[1] = ninjaSprite;
        ninjaFrames[2] = ninjaSprite2;
        ninjaFrames[3] = ninjaSprite3;
        ninjaFrames[4] = ninjaSprite6;
        ninjaFrames[6] = ninjaSprite5;

        Vector2 vecPos = new Vector2(0.7f, 1.7f);
        player = new Player(
                world,
                collisionListener,
                stage,
                ninjaFrames,
                vecPos,
                true,
                controls,
                false,
                assets
        );
        stage.addActor(player);
    }

    private void createWorld() {
        // The HUD needs the stage and ninjaSheet, so createStage and loadTextures must run first;
        // it starts from Hud.loadScore().
        controls = new Hud(stage, assets,this.levelId,Hud.loadScore(),ninjaSheet);
        mapLoader = new TmxMapLoader();
        tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

        // Matrix4 copies the combined matrix, so the scaling does not change the camera itself.
        viewMatrix = new Matrix4(stage.getCamera().combined);
        viewMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);

        debugRenderer = new Box2DDebugRenderer();
        // SHAPE_STATIC is a shared Box2DDebugRenderer color; it is set here to opaque red for
        // static bodies.
        debugRenderer.SHAPE_STATIC.set(1.0f, 0.0f, 0.0f, 1.0f);

        // Gravity is 10 units per second squared downward, and sleeping bodies are allowed.
        world = new World(new Vector2(0, -10), true);

        collisionListener = new CollisionListener();

        // The listener's getPlayerHurt result drives handleInput and checkLevelEnd.
        world.setContactListener(collisionListener);

    }

    private void keepVillagersInBounds() {
        Vector2 boyDiff = Vector2.Zero;

        // Si el jugador cae fuera del mapa, devolverlo arriba
        if(player.getBodyY()<1.4f){
            Vector2 pos = player.getBody().getPosition();
            pos.y=8.5f;
            player.getBody().setTransform(pos.x,pos.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // Devolver arriba al primer aldeano que haya caido
        for (Enemy villager : villagers) {
            Vector2 pos = villager.getBody().getPosition();
            // Fall below the screen
            if (pos.y < 1.4f) {
                pos.y=8.5f;
                villager.getBody().setTransform(pos.x,pos.y, 0);
                villager.getBody().setLinearVelocity(villager.getBody().getLinearVelocity().x, -walkSpeed);
                // Only one villager is moved per frame, given a downward speed of walkSpeed (1.5);
                // other fallen villagers wait for later frames.
                break;
            }
        }

    }

    private void loadAudio() {
        // ShotSound
        if(!assets.isLoaded("sounds/sfx/shot.ogg")) {
            // finishLoading blocks until the queued file is ready, so the get calls below find it;
            // files already loaded are skipped.
            assets.load("sounds/sfx/shot.ogg", Sound.class);
            assets.finishLoading();
        }
        // PangSound
        if(!assets.isLoaded("sounds/sfx/pang.ogg")) {
            assets.load("sounds/sfx/pang.ogg", Sound.class);
            assets.finishLoading();
        }
        // Music
        if(!assets.isLoaded("sounds/music/level.ogg")) {
            assets.load("sounds/music/level.ogg", Music.class);
            assets.finishLoading();
        }

        // MusicBoss
        if(!assets.isLoaded("sounds/music/calabaza.ogg")) {
            assets.load("sounds/music/calabaza.ogg", Music.class);
            assets.finishLoading();
        }
        // Instancia
        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        // Both tracks loop until stopMusic or an explicit stop halts them.
        levelMusic.setLooping(true);
    
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    /**
     * Returns early if the boss was already spawned, tick is at or below 3450, the goal is
     * reached, or the boss is on the stage, so the boss appears at tick 3451 at the earliest.
     */
    private void spawnBoss(){

        // Triggers boss battle
        if(bossSpawned || tick<=bossSpawnTick || ZombieActor.groupIndex==levelGoal
                || stage.getActors().contains(boss,true) ){
            return;
        }

        Vector2 vecPos2 = new Vector2(ZombieGame.widthUnit / 10f, 7.8f);

        boss = new Boss(world, collisionListener, vecPos2, bossFrame, assets, player);

        stage.addActor(boss);
        bossSpawned=true;
        // Boss music starts while the level music, which is not stopped here, keeps playing.
        calabazaMusic.play();
    }

    /**
     * Unloading the boss track makes loadAudio load it again on the next Level10Screen; ExitDialog
     * calls this too.
     */
    final void stopMusic(){
        assets.unload("sounds/music/calabaza.ogg");
        if(levelMusic.isPlaying()){
            levelMusic.stop();
        }
        if(calabazaMusic.isPlaying()){
            calabazaMusic.stop();
        }
    }

    public void handleInput() {

        // MUST NOT MOVE OR SHOOT
        if(collisionListener.getPlayerHurt()){
            return;
        }
        // Each control is checked on its own, so right and left held together both apply in the
        // same frame.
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
            if (!player.shooting) { // Can't shoot now
                // The press is cleared only when a shot fires, so while player.shooting is true
                // the press is left for later frames.
                controls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Actors are queued for removal and the stage is disposed.
     */
    @Override
    public void dispose() {
        super.dispose();
        controls.dispose();
        mapLoader = null;
        if (tiledMap != null)
            tiledMap.dispose();

        if (mapRenderer != null)
            mapRenderer.dispose();;

        if (player != null)
            player.destroyBody();

        if (boss!=null) {
            boss.removeBody();
        }

        for (Enemy villager : villagers) {
            villager.destroyBody();
        }
        for (Coffin coffin : coffins) {
            coffin.destroy();
        }
        if (hud != null)
            hud.destroy();
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        // The world is disposed only after every body removal above, since those need it alive.
        world.dispose();
        if (debugRenderer != null) debugRenderer.dispose();
        if (skin != null) skin.dispose();
    }

    @Override
    public void hide() {
        super.hide();
    }

    public void updateZombies() {

        ZombieActor markedForDeletion=null;

        // A zombie with pendingRemoval is destroyed and marked finished on each call; only one
        // that was also hit by pang per call loses its body and leaves the stage, and it is taken
        // from the list after the loop rather than while iterating.
        for (ZombieActor zombie : zombies) {
            if (zombie.pendingRemoval) {

                zombie.destroy();

                zombie.finished=true;

                if (zombie.hitByPang) {

                    zombie.removeBody();
                    zombie.addAction(Actions.removeActor());
                    markedForDeletion = zombie;
                    break;
                }

            }
        }
        // Quitar de la lista el zombie eliminado
        if (markedForDeletion != null) {
            zombies.remove(markedForDeletion);
        }

        // Once the goal is reached this block runs every frame: the boss is removed, the coffins
        // are placed once and then updated, and the level ends on the first frame with more than
        // 1500 ticks since the coffins appeared or six broken coffins, while no exit dialog is
        // open.
        if (ZombieActor.groupIndex == levelGoal) {
            if (boss!=null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss=null;
                if(calabazaMusic.isPlaying()){
                    calabazaMusic.stop();
                }
            }
            spawnCoffins();

            if ((tick>1500 || coffinsBroken==6) && !exitDialogOpen) {
                if(calabazaMusic.isPlaying()){
                    calabazaMusic.stop();
                }
                if(levelMusic.isPlaying()){
                    levelMusic.stop();
                }
                // dispose runs before the villagers are cleared because it walks that list; render
                // checks disposed after this method returns.
                dispose();
                if (villagers.size() > 0)
                    villagers.clear();
                // The stored score is raised to levelNumber only when it is not already higher;
                // both branches open the same menu with the next-level history text and id.
                if(ZombieGame.services.getScore()<=levelNumber) {
                    ZombieGame.services.setScore(levelNumber);
                    game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevelId));
                } else {
                    game.setScreen(new MenuScreen(game, bundle.get(historyKey), nextLevelId));
                }
            }
        }
    }

    public void convertVillager() {

        // Villager is hit by PANG and turned to zombie
        for (Enemy villager:villagers) {
            // Only the first disabled villager converts per call; the break after villagers is
            // modified keeps the for-each iterator from running on the changed list.
            if (villager.disabled) {
                Vector2 position = villager.getBody().getPosition();
                villager.destroyBody();
                villager.addAction(Actions.removeActor());

                // Any name other than chica gets the boy zombie frames.
                if (villager.getName().compareTo("chica") != 0) {
                    newZombie = new ZombieActor(
                            world,
                            collisionListener,
                            position,
                            boyFrame, boyWideFrame, boyAltFrame,assets, spawnSpeed, walkSpeed);
                    newZombie.setName("chico");
                } else {
                    newZombie = new ZombieActor(
                            world,
                            collisionListener,
                            position,
                            girlFrame, girlWideFrame, girlAltFrame,assets, spawnSpeed, walkSpeed);
                    newZombie.setName("chica");
                }

                zombies.add(newZombie);
                stage.addActor(newZombie);
                if (villager != null) {
                    villagers.remove(villager);
                }
                // Limpiar la marca de los demas aldeanos
                Iterator<Enemy> iterator = villagers.iterator();
                while (iterator.hasNext()) {
                    iterator.next().disabled=false;
                }

                break;
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // tick drives the boss timer and the level-exit timeout.
        tick++;

        handleInput();
        stepPhysics();
        stage.act();//actualiza estados de objetos actores

        // The map is drawn with the stage camera before stage.draw, so actors appear on top of it.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();

        stage.draw();


        // checkLevelEnd and updateZombies can dispose this screen, so render stops there instead
        // of using disposed objects.
        checkLevelEnd();
        if (disposed) return;
        keepVillagersInBounds();

        // Conversion, zombie handling and the boss are held back while the player is dying.
        if(!player.isDying()){
            convertVillager();
            updateZombies();
            if (disposed) return;
            releaseZombies();
            spawnBoss();
        }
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
        // ExitStage receives the input so Back and Escape open the exit dialog; catching the back
        // key keeps Android from handling it itself.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        // Level music starts when the screen is shown, not when it is constructed.
        levelMusic.play();
    }

    public void updateCoffins() {

        Coffin deadCoffin = null;

        for (Coffin coffin : coffins) {
            // A hit coffin is launched and marked caught on every call while hit; only a dead one
            // is destroyed and counted, and it is removed from the list after the loop, one per
            // call.
            if (coffin.hit) {
                coffin.launch();
                coffin.caught = true;
                if (coffin.dead) {
                    coffin.destroy();
                    coffin.addAction(Actions.removeActor());
                    coffinsBroken = coffinsBroken+1;
                    deadCoffin=coffin;
                    break;
                }
            }
        }

        // Quitar de la lista el ataud roto
        if (deadCoffin != null) {
            coffins.remove(deadCoffin);
        }
    }

    /**
     * A revived zombie that is not finished becomes a free-moving villager of the same name at its
     * position. At most one is released per call: the loop stops at it, and it is removed from the
     * list. Every zombie checked before it has finished cleared, so the mark set by updateZombies
     * lasts only one frame.
     */
    public void releaseZombies() {

        ZombieActor releasedZombie=null;

        // Release cada zombie al ser liberado
        for (ZombieActor zombie : zombies) {
            if (zombie.revived && !zombie.finished) {

                Vector2 position = zombie.getBody().getPosition();
                zombie.removeBody();
                // remove() takes the zombie off the stage at once, rather than queuing a
                // removeActor action as the other removals here do.
                zombie.remove();

                // Released boys come back with flipX true, walkSpeed 1 and the normal hitbox;
                // girls come back with walkSpeed 0 and the small hitbox.
                if (zombie.getName().compareTo("chica") != 0) {
                    spawnedName="chico";
                    currentVillager = new Enemy(assets, stage, world, player, collisionListener,
                            position, 0, 0, "movimientolibre", boyFrames, true, 1, animationDelays,false,spawnedName);
                    currentVillager.setName("chico");
                } else {
                    spawnedName="chica";
                    currentVillager = new Enemy(assets, stage, world, player, collisionListener,
                            position, 0, 0, "movimientolibre", girlFrames, true, 0, animationDelays,true,spawnedName);
                    currentVillager.setName("chica");
                }

                villagers.add(currentVillager);
                stage.addActor(currentVillager);

                releasedZombie=zombie;
                break;
            } else {
                zombie.finished =false;
            }
        }
        // Quitar de la lista el zombie liberado
        if (releasedZombie != null) {
            zombies.remove(releasedZombie);
        }
    }
}
