/*
 * Runs one level as a screen. The constructor loads sounds and textures, then builds the stage,
 * then the HUD, tiled map and Box2D world, then the player, the five enemies and the map's static
 * bodies, in that order because each step uses objects made by the one before. Each render counts
 * a frame, applies HUD input, steps physics in fixed slices, draws the map under the stage and
 * then runs the game rules. Disabled enemies become zombie actors held in girls, revived actors
 * turn back into free-moving enemies, and a boss appears after a frame threshold. Once the static
 * ZombieActor.groupIndex reaches targetCount, coffins spawn at the enemies' start points, a row of
 * blocks is cleared, and the level moves on after a time limit or when all five coffins are freed.
 */
package com.elratec.halloweenzombie.c.exitdialog;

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
import com.elratec.halloweenzombie.screens.LoadingScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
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

public class Level15Screen2 extends BaseScreen {
    private Texture spriteSheet, ninjaSheet;
    private TextureRegion girlRegion, girlWideRegion, girlAltRegion, arrowRegion;
    private TextureRegion boyRegion, boyWideRegion, bossRegion, coffinClosedRegion, coffinOpenRegion;
    private TextureRegion[] playerRegions;
    /**
     * Field initializers run after super(game) returns, so game can be read here; every texture,
     * sound and music lookup in this screen goes through this manager.
     */
    private final AssetManager assets = game.getAssets();

    //Box2D * CollisionListener
    private World world;
    private Box2DDebugRenderer debugRenderer;
    private CollisionListener contactListener;
    /**
     * Seconds of frame time not yet consumed by physics steps; stepPhysics adds to it and drains
     * it in 1/60 s slices.
     */
    private float accumulator = 0;

    //Objetos
    private ZombieActor rescuedZombie;
    private Enemy enemy;
    /**
     * Stays null until the first spawnCoffins call, which uses that as its one-time guard;
     * afterwards it holds the last coffin created.
     */
    Coffin coffin;
    public Player player;
    public Boss boss = null;



    //Agrupar zombies
    private LinkedList<Enemy> enemies = new LinkedList<>();

    //Agrupar zombies recatados
    private LinkedList<ZombieActor> girls = new LinkedList<>();
    //Agrupar posiciones de los ataudes
    private LinkedList<Vector2> coffinSpawns = new LinkedList<>();
    //Agrupar ataudes
    private LinkedList<Coffin> coffins = new LinkedList<>();

    //HUD y panel de puntaje.
    private com.elratec.halloweenzombie.actor.Hud hudActor;
    private Hud hud; //control.HUD

    //Tiledmap
    private TmxMapLoader mapLoader;
    private TiledMap map;
    private OrthogonalTiledMapRenderer mapRenderer;
    private Matrix4 projectionMatrix;

    //Stage
    public Stage stage;
    private boolean levelStarted = false;

    //Sonidos y música
    private Sound shotSound;
    Music levelMusic;
    private Music calabazaMusic;

    //Skin
    Skin skin;

    //Cadenas
    I18NBundle bundle;

    //Enemigos
    private TextureRegion[] boyFrames = new TextureRegion[2];
    private TextureRegion[] girlFrames = new TextureRegion[2];
    /**
     * Every enemy receives this same array, including those made later in releaseGirls;
     * createEnemies fills it with 15 and 10 before the first enemy is made.
     */
    private int[] frameCounts = new int[2];

    /**
     * While true, updateGirls holds back the end of the level; PauseMenuDialog's result clears a
     * paused flag on its stage's screen.
     */
    boolean paused = false;

    //constantes
    private boolean bossSpawned = false;
    /**
     * bossSpawnFrame is compared to frameCount, so the boss can appear only after 3450 rendered
     * frames, about 57 s at 60 frames per second; targetCount is the ZombieActor.groupIndex value
     * that starts the coffin phase.
     */
    private final int bossSpawnFrame = 3450, targetCount = 5;
    private final float maxSpeed = 6, jumpImpulse = 1.5f;
    private final float playerStartX = .7f, playerStartY = 1.7f;
    /**
     * Each enemy start gets a fresh Vector2 that is also appended to coffinSpawns, so coffins
     * later appear where the enemies started.
     */
    private Vector2 spawnPosition;
    private final String levelName = "15 1-2";
    private final String mapPath = "gfx/tmx/level15/level15_1.tmx";
    private final int levelNumber = 15;
    private final String nextLevelName = "level15_2";
    private final String historyKey = "historialevel15";
    private final String coffinName = "ataud";
    /**
     * Compared to frameCount after spawnCoffins resets it, so the level ends 1500 frames after the
     * coffins appear, about 25 s at 60 frames per second.
     */
    private final int timeLimitFrames = 1500;
    /**
     * Goes up once per render and is reset to 0 only when the coffins are first spawned.
     */
    private int frameCount = 0;
    /**
     * Counts coffins removed after dying; reaching 5, one per enemy start point, ends the level
     * before the time limit.
     */
    private int coffinsFreed = 0;

    //Variables auxiliares
    private String currentName = "";
    /**
     * Lets removeBlockTiles run only on the first frame of the coffin phase.
     */
    private boolean blocksRemoved = false;

    private ZombieGame zombieGame;

    public Level15Screen2(ZombieGame game) {
        super(game);
        zombieGame = game;
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static, so it is reset here; otherwise a restarted level would begin with
        // the count left by the previous instance.
        ZombieActor.groupIndex = 0;

        loadSounds();
        loadTextures();
        createStage();
        createWorld();
        Gdx.input.setInputProcessor(stage);
        // createPlayer needs world, contactListener and hud from createWorld, and createEnemies
        // passes the player to each enemy, so these calls cannot be reordered.
        createPlayer();
        createEnemies();
        // Needs both world and map, which createWorld made.
        loadMapObjects();
    }

    /**
     * Called every frame of the coffin phase from updateGirls. Only the first call creates one
     * coffin per entry in coffinSpawns and resets frameCount, so the time limit counts from here;
     * every call then updates the coffins.
     */
    private void spawnCoffins(){
        if (coffin == null){
            frameCount = 0;
            for(Vector2 spawnPosition : coffinSpawns){
                coffin = new Coffin(coffinName, world, spawnPosition, coffinClosedRegion, coffinOpenRegion, assets);
                coffin.setName(coffinName);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }

        //Actualizar ataudes
        updateCoffins();
    }

    //creación de enemigos
    private void createEnemies(){

        frameCounts[0] = 15;
        frameCounts[1] = 10;
        // The boy animation uses two full-width strips of spriteSheet, rows 0 to 81 and rows 82 to
        // 205; the girl strips follow at 206 and 277.
        TextureRegion boyRegion1 = new TextureRegion(spriteSheet, 0, 0, 1024, 82);
        TextureRegion boyRegion2 = new TextureRegion(spriteSheet, 0, 82, 1024, 124);
        boyFrames[0] = boyRegion1;
        boyFrames[1] = boyRegion2;

        // The first two boys get a range of 0 to 0, while the third and fourth pass patrol bounds;
        // the first is the only one with a negative animation speed.
        spawnPosition = new Vector2(2.3f, 7.05f);
        //enemigo chico 1
        addEnemy(world, player, contactListener, spawnPosition,  true, 0, 0,"izquierda", boyFrames, false, "chico", -1.5f, frameCounts, false);
        coffinSpawns.add(spawnPosition);

        //enemigo chico 2
        spawnPosition = new Vector2(5.55f, 7.05f);
        addEnemy(world, player, contactListener,  spawnPosition, true, 0,0,"derecha", boyFrames, false, "chico", 1.5f, frameCounts, false);
        coffinSpawns.add(spawnPosition);

        //enemigo chico 3
        spawnPosition = new Vector2(1.9f, 3.2f);
        addEnemy(world, player, contactListener,  spawnPosition, true, 1.9f, 3.2f, "derecha", boyFrames, false, "chico", 1.5f, frameCounts, false);
        coffinSpawns.add(spawnPosition);

        //enemigo chico 4
        spawnPosition = new Vector2(6.12f, 3.2f);
        // The fourth boy starts at the right end of its 4.58 to 6.12 range with direction
        // izquierda.
        addEnemy(world, player, contactListener, spawnPosition, false, 4.58f, 6.12f, "izquierda", boyFrames, false, "chico", 1.5f, frameCounts, false);
        coffinSpawns.add(spawnPosition);


        TextureRegion girlRegion1 = new TextureRegion(spriteSheet, 0, 206, 1024, 71);
        TextureRegion girlRegion2 = new TextureRegion(spriteSheet, 0, 277, 1024, 128);
        girlFrames[0] = girlRegion1;
        girlFrames[1] = girlRegion2;

        //enemigo chica
        spawnPosition = new Vector2(3.15f, 4.48f);
        // The girl is the only starting enemy with skipVerticalCollisionCheck true, and its range
        // 3.15 to 4.96 begins at its spawn x.
        addEnemy(world, player, contactListener, spawnPosition, true, 3.15f, 4.96f, "derecha", girlFrames, false, "chica", 1.5f, frameCounts, true);
        coffinSpawns.add(spawnPosition);
    }

    //Definición de objetos del mapa para implementar su región en el mundo Box2D
    private void loadMapObjects(){
        // Shapes are prepared before and released after all the body creation; only stopsTag is
        // passed true.
        MapPhysics.initShapes();
        {
            MapPhysics.createRectangleBodies(world, map, ZombieGame.groundTag, ZombieGame.groundTag,false);
            MapPhysics.createRectangleBodies(world, map, ZombieGame.platformsTag, ZombieGame.platformsTag,false);
            MapPhysics.createRectangleBodies(world, map, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
            MapPhysics.createRectangleBodies(world, map, ZombieGame.rightWallTag, ZombieGame.rightWallTag,false);
            MapPhysics.createRectangleBodies(world, map, ZombieGame.ceilingTag, ZombieGame.ceilingTag,false);
            MapPhysics.createRectangleBodies(world, map, ZombieGame.stopsTag, ZombieGame.stopsTag,true);
            MapPhysics.createRectangleBodies(world, map, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag,false);
            MapPhysics.createRectangleBodies(world, map, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag,false);
            MapPhysics.createRectangleBodies(world, map, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag,false);
            MapPhysics.createRectangleBodies(world, map, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag,false);
            MapPhysics.createRectangleBodies(world, map, ZombieGame.ghostStopTag, ZombieGame.ghostStopTag,false);
        }
        MapPhysics.disposeShapes();
    }

    //Agregar enemigo
    private void addEnemy(World world, Player player, CollisionListener contactListener, Vector2 initialPos,  boolean ghost, float rangeStart, float rangeEnd, String initialDirection, TextureRegion[] frames, boolean rotate, String zombieName, float animationSpeed, int[] frameCounts, boolean skipVerticalCollisionCheck){
        // The enemy field is overwritten on each call and ends up holding the last enemy made; the
        // name set here is what transformEnemy reads to choose boy or girl regions.
        enemy = new Enemy(assets, stage, world, player, contactListener, initialPos, rangeStart, rangeEnd, initialDirection, frames, rotate, animationSpeed, frameCounts, skipVerticalCollisionCheck, zombieName);
        enemy.setName(zombieName);
        enemies.add(enemy);
        stage.addActor(enemy);

    }

    //Estado del jugador
    private void checkPlayerState(){
        // The hurt flag from the contact listener freezes the player and starts its dying state
        // every frame; a life is taken only once the player reports dead.
        if(contactListener.getPlayerHurt()){
            player.setPaused(true);
            player.setDying(true);

            if(player.dead){

               player.loseLife();

                if(player.getLives() == 0){
                    // Player.lives is static and carries across screens, so it is set back to the
                    // starting count before the game over screen.
                    Player.lives = ZombieGame.initialLives ;
                    stopMusic();
                    // dispose runs before setScreen; render then sees disposed and returns without
                    // touching the released world.
                    dispose();
                    if(enemies.size() > 0 ){
                        enemies.clear();
                    }
                    game.setScreen(new GameOverScreen(game));
                }
                else{
                    if(calabazaMusic.isPlaying()){
                        calabazaMusic.stop();
                    }
                    stopMusic();
                    dispose();
                    if(enemies.size() > 0 ){
                        enemies.clear();
                    }
                    // A fresh instance of this screen restarts the level from its constructor,
                    // with a new world, map and enemies.
                    game.setScreen(new Level15Screen2(game));
                }
            }
        }
    }

    /**
     * Clears the blocks for the coffin phase: seven cells, x 14 through 20, on row 20 of the tiles
     * layer, then every body with exactly two fixtures whose second fixture's user data is
     * "borrarplataforma". It runs from render after stepPhysics, outside world.step, where Box2D
     * allows destroying bodies; the bodies are first copied into an Array so the world's own list
     * is not walked while it shrinks.
     */
    private void removeBlockTiles(){
        //Remover bloques
        TiledMapTileLayer removeBlocks =  (TiledMapTileLayer) map.getLayers().get("tiles");

        for (int i = 14; i < 21; i++) {
            removeBlocks.setCell(i, 20, null);
        }

        //Remover body
        Array<Body> bodies = new Array<Body>();
        this.world.getBodies(bodies);

        for( Body body : bodies){
            if (body.getFixtureList().size == 2 && body.getFixtureList().get(1).getUserData().equals("borrarplataforma")){
                world.destroyBody(body);
            }
        }
    }

    private void loadTextures(){
        // AssetManager.get throws if an asset is not loaded, so these sheets and the bundle must
        // be loaded before this screen is built.
        spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);

        ninjaSheet = assets.get( "gfx/ninja/spritesheet.png", Texture.class);

        // Linear filtering smooths the sheets when the stretch viewport scales them.
        spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        bundle = assets.get("location/bundle", I18NBundle.class);

        // The wide regions share the square regions' origin but span two 128-pixel cells.
        girlRegion = new TextureRegion(spriteSheet, 0, 533, 128, 128);
        girlWideRegion = new TextureRegion(spriteSheet, 0, 533, 256, 128);

        boyRegion =  new TextureRegion(spriteSheet, 0, 405, 128, 128);
        boyWideRegion = new TextureRegion(spriteSheet, 0, 405, 256, 128);

        arrowRegion = new TextureRegion(spriteSheet, 0, 661, 128, 128);
        girlAltRegion = new TextureRegion(spriteSheet, 128, 661, 128, 128);
    }

    //Creación del escenario.
    private void createStage(){
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage is given this screen; the 800 by 928 virtual size is stretched to the window,
        // so the aspect ratio is not kept.
        stage = new SecondBackKeyStage(this, new StretchViewport(800f, 928f));


    }

    //Para el movimiento  de los objetos con sus parámetros.
    private void stepPhysics(){
        // The delta is capped at 0.25 s. Fixed 1/60 s steps run until the built-up time is used.
        float deltatime = Gdx.graphics.getDeltaTime();
        // Example: a 0.04 s frame gives two steps and carries about 0.0067 s; a 1 s hitch adds
        // only 0.25, so at most 15 steps run.
        accumulator += Math.min(deltatime, 0.25f);

        while(accumulator >= 1/60f){
            accumulator -= 1/60f;
            // Uses 6 velocity and 2 position iterations per step; contact callbacks to the
            // registered listener fire inside this call.
            world.step(1/60f, 6, 2);
        }
    }

    //creación de jugador
    private void createPlayer(){
        // Besides the player's regions, this also cuts the boss and coffin regions from
        // ninjaSheet, which maybeSpawnBoss and spawnCoffins use later.
        player = null;

        //Cargar reagiones
        TextureRegion playerRegion1 = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion playerRegion2 = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion playerRegion3 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion playerRegion4 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion playerRegion5 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion playerRegion6 = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        bossRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinClosedRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinOpenRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);



        //Regiones del jugador; la posición 5 queda vacía.
        playerRegions = new TextureRegion[7];
        // Slots do not follow sheet order: slot 0 is the 256-wide row at y 192, slot 1 the
        // 768-wide row at y 0, and slot 6 the row at y 576.
        playerRegions[0] = playerRegion4;
        playerRegions[1] = playerRegion1;
        playerRegions[2] = playerRegion2;
        playerRegions[3] = playerRegion3;
        playerRegions[4] = playerRegion6;
        playerRegions[6] = playerRegion5;

        //Crear posición inicial
        Vector2 playerPos = new Vector2(playerStartX, playerStartY);

        //Crear jugador
        player = new Player(world, contactListener, stage, playerRegions, playerPos, true, hud, false, assets);
        stage.addActor(player);
    }

    //Crear HUD, mapa y mundo Box2D.
    private void createWorld(){
        // The HUD is built on the stage with the saved score, before the map and world, so
        // createPlayer can pass it to the player.
        hud = new Hud(stage,  assets, levelName, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        map = mapLoader.load( mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(map);
        projectionMatrix = new Matrix4(stage.getCamera().combined);
        projectionMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1.0f);

        debugRenderer = new Box2DDebugRenderer();
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);

        // Gravity pulls downward at 10 units per second squared and idle bodies may sleep; the
        // collision listener is attached before any body exists.
        world = new World(new Vector2(0, -10), true);
        contactListener = new CollisionListener();
        world.setContactListener(contactListener);
    }

    private void bounceEnemies(){
        // Wraps anything that falls below y 1.4 to y 8.5, keeping x and horizontal speed but
        // setting a small downward speed, -0.6 for the player and -1.5 for an enemy. For example,
        // a player at (3, 1.2) moves to (3, 8.5).
        Vector2 newPos = Vector2.Zero;

        if (player.getBodyY()<1.4f){
            newPos = player.getBody().getPosition();
            newPos.y = 8.5f;
            player.getBody().setTransform(newPos.x, newPos.y, 0);
            Vector2 impulse = new Vector2(player.getBody().getLinearVelocity().x, -.6f);
            player.getBody().setLinearVelocity(impulse);
        }
        // Because of the break, only the first enemy found below the line moves each frame; others
        // follow on later frames.
        for (Enemy enemy : enemies) {
            newPos = enemy.getBody().getPosition();
            if (newPos.y < 1.4f){
                newPos.y = 8.5f;
                enemy.getBody().setTransform(newPos.x, newPos.y, 0);
                Vector2 impulse = new Vector2(enemy.getBody().getLinearVelocity().x, -1.5f);
                enemy.getBody().setLinearVelocity(impulse);
                break;
            }
        }
    }

    private void loadSounds() {
        // Each asset is loaded synchronously only when not yet loaded, so a restart reuses what
        // the manager already holds; finishLoading blocks until the queue is empty.
        if(!assets.isLoaded("sounds/sfx/shot.ogg")) {
            assets.load("sounds/sfx/shot.ogg", Sound.class);
            assets.finishLoading();
        }
        if(!assets.isLoaded("sounds/sfx/pang.ogg")) {
            assets.load("sounds/sfx/pang.ogg", Sound.class);
            assets.finishLoading();
        }
        if (!assets.isLoaded("sounds/music/level.ogg")) {
            assets.load("sounds/music/level.ogg", Music.class);
            assets.finishLoading();
        }
        if (!assets.isLoaded("sounds/music/calabaza.ogg")) {
            assets.load("sounds/music/calabaza.ogg",Music.class);
            assets.finishLoading();
        }
        shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
        levelMusic = assets.get("sounds/music/level.ogg", Music.class);
        // Both tracks loop until stopMusic or the end of the level stops them.
        levelMusic.setLooping(true);
        calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
    }

    private void maybeSpawnBoss(){
        // All four conditions must hold: no boss yet in this instance, more than 3450 frames
        // rendered, the coffin phase not reached, and the boss not already on the stage.
        // bossSpawned is never cleared, so each screen instance spawns at most one boss.
        if (!bossSpawned
                && frameCount > bossSpawnFrame
                && ZombieActor.groupIndex != targetCount
                && !stage.getActors().contains(boss,true )){
            // x is a tenth of ZombieGame.widthUnit.
            Vector2 bossPos = new Vector2 (ZombieGame.widthUnit / 10f, 7.8f);
            boss = new Boss(world, contactListener, bossPos, bossRegion, assets, player);
            stage.addActor(boss);
            bossSpawned = true;
            calabazaMusic.play();
        }
    }

    final void stopMusic(){
        // The boss track is unloaded from the manager here; loadSounds loads it again when the
        // next instance of this screen is built.
        assets.unload("sounds/music/calabaza.ogg");

        if (levelMusic.isPlaying()){
            levelMusic.stop();
        }
        if (calabazaMusic.isPlaying()){
            calabazaMusic.stop();
        }
    }

    public void handleInput(){
        // No movement, jump or shot is accepted while the contact listener reports the player
        // hurt.
        if (!contactListener.getPlayerHurt()){
            // Left and right read held state, so movement repeats on every frame the button stays
            // down.
            if (hud.isRightHeld())
                player.moveRight();
            if (hud.isLeftHeld())
                player.moveLeft();
            if (hud.isJumpPressed())
                player.jump();
            // A shot needs no earlier shot in flight. Clearing the flag makes one press
            // give one shot.
            if (hud.isJumpAltPressed() && !player.shooting){
                hud.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    @Override
    public void dispose(){
        // The bodies of the player, boss, enemies and coffins are destroyed before world.dispose,
        // which frees the world they belong to.
        super.dispose();
        hud.dispose();

        mapLoader = null;

        if (map != null){
            map.dispose();
        }
        if (mapRenderer != null){
            mapRenderer.dispose();
        }
        if (player != null){
            player.destroyBody();
        }
        if (boss != null){
            boss.removeBody();
        }
        for (Enemy enemy : enemies) {
            enemy.destroyBody();
        }
        for (Coffin coffin : coffins){
            coffin.destroy();
        }
        if (hudActor != null){
            hudActor.destroy();
        }
        world.dispose();
        debugRenderer.dispose();
        skin.dispose();

        //Removemos los actores
        for(Actor actor : stage.getActors()){
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();

        // Only on Android is the current score passed to the services as coins.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.setCoins(com.elratec.halloweenzombie.control.Hud.getScore());
                break;

        }

    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Walks the rescued zombie actors. One flagged pendingRemoval is destroyed and marked finished
     * each frame; if it was also hitByPang it leaves the stage and the list. The list changes only
     * after the loop, and the break limits this to one removal per frame.
     */
    public void updateGirls(){
        ZombieActor removeFlaggedGirl = null;

        for (ZombieActor zombieActor : girls){
            if (zombieActor.pendingRemoval){
                zombieActor.destroy();
                // finished lasts only until releaseGirls later in the same render, which clears it
                // on every actor it passes; it stops a pending actor from being turned back into
                // an enemy that frame.
                zombieActor.finished = true;

                if (zombieActor.hitByPang){
                    zombieActor.removeBody();
                    zombieActor.addAction(Actions.removeActor());
                    removeFlaggedGirl = zombieActor;
                    break;
                }
            }
        }

        if (removeFlaggedGirl != null){
            girls.remove(removeFlaggedGirl);
        }

        // From here on, every frame is in the coffin phase: the boss is removed, coffins spawn
        // once, the blocks are cleared once, and the end condition is checked.
        if (ZombieActor.groupIndex == targetCount){

            if (boss != null){
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if (calabazaMusic.isPlaying()){
                    calabazaMusic.stop();
                }
            }
            spawnCoffins();
            if (!blocksRemoved) {
                blocksRemoved = true;
                removeBlockTiles();
            }


            // Example: once the coffins have spawned, the level ends on the 1501st frame after the
            // reset, or as soon as the fifth coffin is freed, but not while paused is true.
            if ((frameCount > timeLimitFrames || coffinsFreed == 5) && !paused){
                if (calabazaMusic.isPlaying()){
                    calabazaMusic.stop();
                }
                if (levelMusic.isPlaying()){
                    levelMusic.stop();
                }
                // dispose runs before the screen switch; render checks disposed right after this
                // method and returns.
                dispose();
                if(enemies.size() > 0 ){
                    enemies.clear();
                }
                game.setScreen(new LoadingScreen(game, nextLevelName));
            }
        }
    }

    /**
     * Turns the first disabled enemy into a zombie actor. Its position is read before its body is
     * destroyed, a boy or girl actor is made from its name, and the enemy leaves the list. Every
     * other enemy then has disabled cleared, and the break ends the loop right after the list
     * changes, so the iterator is not used again.
     */
    public void transformEnemy(){
        //El enemigo desactivado se convierte en zombie
        for (Enemy enemy : enemies){
            if (enemy.disabled){
                Vector2 zombiePos = enemy.getBody().getPosition();
                //Destruir body
                enemy.destroyBody();
                //Remover antes de instanciar
                enemy.addAction(Actions.removeActor());

                // Any name other than "chica" gets boy regions.
                if (enemy.getName().compareTo("chica") != 0){
                    rescuedZombie = new ZombieActor(world, contactListener, zombiePos, boyRegion, boyWideRegion, arrowRegion, assets, maxSpeed, jumpImpulse);
                    rescuedZombie.setName("chico");
                }
                else {
                    rescuedZombie = new ZombieActor(world, contactListener, zombiePos, girlRegion, girlWideRegion, girlAltRegion, assets, maxSpeed, jumpImpulse);
                    rescuedZombie.setName("chica");
                }

                girls.add(rescuedZombie);
                stage.addActor(rescuedZombie);
                if(enemy != null){
                    enemies.remove(enemy);
                }
                Iterator<Enemy> i = enemies.iterator();
                while(i.hasNext()){
                    Enemy n = i.next();
                    n.disabled  = false;
                }
                break;
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Order matters: input comes before physics, the map is drawn before the stage so actors sit
     * on top, and the game rules run after drawing. checkPlayerState and updateGirls can dispose
     * the screen, so disposed is checked after each; while the player is dying, transforms,
     * releases and the boss spawn are all held.
     */
    @Override
    public void render(float delta){
        super.render(delta);
        frameCount++;
        handleInput();
        stepPhysics();
        stage.act();

        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();

        stage.draw();


        checkPlayerState();
        if (disposed){
            return;
        }
        bounceEnemies();

        if (!player.isDying()){
            transformEnemy();
            updateGirls();
            if (disposed){
                return;
            }
            releaseGirls();
            maybeSpawnBoss();
        }
    }

    //resize
    @Override
    public void resize(int width, int height){
        //Reposicionar la imagen activa en el stage
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        // The back key is caught so the stage handles it rather than the system; the level music
        // starts each time the screen is shown.
        super.show();
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * A hit coffin is launched and marked caught each frame until it reports dead. It is then
     * destroyed, removed from the stage and counted in coffinsFreed; at most one coffin leaves the
     * list per call, after the loop.
     */
    public void updateCoffins(){
        Coffin removeFlaggedCoffin = null;

        for(Coffin zombieActor : coffins){

            if (zombieActor.hit){
                zombieActor.launch();
                zombieActor.caught = true;

                if (zombieActor.dead){
                    zombieActor.destroy();
                    zombieActor.addAction(Actions.removeActor());
                    removeFlaggedCoffin = zombieActor;
                    coffinsFreed++;
                    break;
                }
            }
        }

        if (removeFlaggedCoffin != null){
            coffins.remove(removeFlaggedCoffin);
        }
    }

    /**
     * Turns the first revived actor not marked finished back into a freely moving enemy at the
     * same position, with rotate true. Boys animate at speed 1, while girls animate at 0 and skip
     * the vertical collision check. Actors passed over get finished cleared, and the position is
     * read before the body is removed.
     */
    public void releaseGirls(){

        ZombieActor removeReleasedGirl = null;
        for (ZombieActor zombieActor : girls){
            if (zombieActor.revived && !zombieActor.finished){
                Vector2 zombiePos = zombieActor.getBody().getPosition();
                //Destruir body
                zombieActor.removeBody();
                //Remover actor
                zombieActor.remove();

                // The name set here is the one transformEnemy reads if this enemy is disabled
                // again.
                if (zombieActor.getName().compareTo("chica") != 0){
                    currentName = "chico";
                    enemy = new Enemy(assets, stage,  world, player, contactListener, zombiePos, 0, 0, "movimientolibre", boyFrames, true, 1f, frameCounts, false, currentName);
                    enemy.setName("chico");

                }
                else{
                    currentName = "chica";
                    enemy = new Enemy(assets,stage,  world, player, contactListener, zombiePos, 0, 0, "movimientolibre", girlFrames, true, 0, frameCounts, true, currentName);
                    enemy.setName("chica");

                }
                enemies.add(enemy);
                stage.addActor(enemy);
                removeReleasedGirl = zombieActor;
                break;
            }
            else{
                zombieActor.finished = false;

            }
        }
        if (removeReleasedGirl != null){
            girls.remove(removeReleasedGirl);
        }
    }
}
