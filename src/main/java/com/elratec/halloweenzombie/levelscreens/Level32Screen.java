/*
 * Runs one libGDX level screen. The constructor loads sounds and textures, then builds the stage,
 * Tiled map, Box2D world, player, rotating platforms, enemies placed from named map objects, and
 * the map's collision bodies, with each step using what the earlier ones made. Each render steps
 * physics and draws the frame. It then turns one disabled Enemy into a ZombieActor, turns revived
 * ZombieActors back into free-moving Enemies, and removes finished ones. When the static
 * ZombieActor.groupIndex reaches 6, the boss is removed, coffins appear at the recorded spawn
 * points, and the level exits to MenuScreen. Player death restarts the screen or shows
 * GameOverScreen.
 */
package com.elratec.halloweenzombie.levelscreens;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.HazardActor;
import com.elratec.halloweenzombie.actor.Hud;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ProjectileActor;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.control.CollisionListener;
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

/**
 * The game field below shadows BaseScreen's own game field, and the class relies on the inherited
 * render, dispose and disposed members.
 */
public class Level32Screen extends BaseScreen {
    ZombieGame game;
    public Player player;
    public Boss boss=null;
    public Stage stage;
    Skin uiSkin;
    private boolean bossSpawned = false;
    /**
     * Field initializers run after super(game) returns, so the inherited game field is already set
     * here, while this class's own game field is still null until the constructor body assigns it.
     */
    private final AssetManager assets = super.game.getAssets();
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private World world;
    private Box2DDebugRenderer debugRenderer;
    private Matrix4 debugMatrix;
    private CollisionListener contactListener;
    private Hud hud;
    private TmxMapLoader mapLoader;
    private MovingPlatform platformAtlas;
    private com.elratec.halloweenzombie.control.Hud levelLoader;
    private Texture zombieSheet,zombieSheet2,zombieSheet3,momiaSheet;
    /**
     * Active Enemy actors. Entries are added at spawn and on revival, and removed when converted
     * to a zombie. keepPlayerInBounds, convertEnemiesToZombies and dispose walk this list.
     */
    private LinkedList<Enemy> enemies = new LinkedList<>();
    /**
     * ZombieActors made from disabled enemies. They wait here until checkLevelEnd removes them or
     * reviveZombies turns them back into enemies.
     */
    private LinkedList<ZombieActor> pendingZombies = new LinkedList<>();
    /**
     * One position per spawned map enemy, in loadEnemies order; spawnCoffins later puts a coffin
     * on each.
     */
    private LinkedList<Vector2> spawnPoints = new LinkedList<>();
    private LinkedList<Coffin> coffins = new LinkedList<>();
    /**
     * Physics time in seconds not yet stepped, carried from frame to frame by stepPhysics.
     */
    private float frameTimer = 0f;
    private TextureRegion coffinFrame, coffinRunFrame, chicoFrame, chicoWideFrame, chicoRunFrame, chicaFrame, chicaWideFrame, chicaRunFrame, tornilloFrame, tornilloWideFrame, tornilloRunFrame;
    private TextureRegion cerebroSprite,cerebroWideFrame,cerebroRunFrame,cacerolaFrame,cacerolaWideFrame,cacerolaRunFrame,momiaFrame,momiaWideFrame,momiaRunFrame;
    private TextureRegion bossFrame;
    private Vector2 spawnPosition;
    private TextureRegion[] chicoFrames = new TextureRegion[2];
    private TextureRegion[] chicaFrames = new TextureRegion[2];
    private TextureRegion[] tornilloFrames = new TextureRegion[2];
    private TextureRegion[] cerebroFrames = new TextureRegion[5];
    private TextureRegion[] cacerolaFrames = new TextureRegion[5];
    private TextureRegion[] momiaFrames = new TextureRegion[4];
    private int[] chicoSpawnData = new int[2];
    private int[] tornilloSpawnData = new int[2];
    private int[] cerebroSpawnData = new int[3];
    private int[] cacerolaSpawnData = new int[3];
    private int[] momiaSpawnData = new int[4];
    boolean levelDone = false;  
    private boolean bossLaunched = false;
    /**
     * Compared in spawnBoss with elapsedFrames, so the boss can appear only after more than 3450
     * rendered frames.
     */
    private final int levelScoreTarget = 3450;
    /**
     * The ZombieActor.groupIndex value that ends the boss phase and starts the coffin phase in
     * checkLevelEnd; it also blocks spawnBoss.
     */
    private final int bossIndex = 6;
    private final float zombieJumpUpImpulse = 6f;
    private final float zombieGravity = 1.5f;
    private final float playerStartX = 4f;
    private final float playerStartY = 2.7f;
    /**
     * Passed to the control.Hud constructor in createMapAndWorld.
     */
    private final String mapKey ="32 4-4";
    private final String mapPath="gfx/tmx/level32/level32_4.tmx";
    /**
     * Progress value written through ZombieGame.services when the level ends, but only if the
     * stored score is not already higher.
     */
    private final int levelNumber = 32;
    /**
     * On exit, MenuScreen receives this name together with the bundle text found under historyKey.
     */
    private final String levelName = "level33_1";
    private final String historyKey = "historialevel33";
    private final String coffinKey = "ataud";
    /**
     * Frames after the coffins appear before the level exits on its own. elapsedFrames is zeroed
     * when they spawn, so at 60 frames per second this is 25 seconds.
     */
    private final int exitDelayFrames =1500;
    /**
     * Incremented once per render call and reset to 0 by spawnCoffins. Before the coffin phase it
     * measures frames since the screen started; after that, frames since the coffins appeared.
     */
    private int elapsedFrames = 0;
    /**
     * Counts coffins removed by updateCoffins; reaching six ends the level early.
     */
    private int openedCoffins = 0;
    /**
     * Stays null until spawnCoffins runs with at least one spawn point, so it doubles as the
     * spawned-once flag. Afterwards it holds the last coffin made.
     */
    private Coffin currentCoffin = null;
    private Texture ninjaSprite,plataformasSprite;
    private TextureRegion[] platformFrames;
    I18NBundle bundle;
    Music levelMusic;
    private Music bossMusic;
    private Sound shotSound;
    private String spawnLabel = "";
    /**
     * Cooldowns read by addEnemy for the next cerebro or cacerola it builds, so each spawn sets
     * its value before calling addEnemy.
     */
    private int cerebroBonus = 0;
    private int cacerolaBonus = 0;
    /**
     * Most recently built Enemy, written by both addEnemy and reviveZombies.
     */
    private Enemy enemySprite;
    private ZombieActor currentZombie;
    public Level32Screen(ZombieGame game) {
        super(game);
        this.game = game;
        // Continuous rendering keeps render, and with it the frame counter and physics stepping,
        // running every frame instead of only on request.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // ZombieActor.groupIndex is static, so it outlives a screen. It is zeroed here because
        // a restart builds a new Level32Screen, and spawnBoss and checkLevelEnd both compare it
        // with bossIndex (6).
        ZombieActor.groupIndex = 0;
        // Order matters. createMapAndWorld needs the stage for control.Hud and the camera,
        // createPlayer needs the world, the listener and control.Hud, the spawners need the player
        // and the map, and the map bodies come last.
        loadSounds();
        loadTextures();
        createStage();
        createMapAndWorld();
        createPlayer();
        spawnRotatingPlatforms();
        loadEnemies();
        createWorldBodies();
    }
/**
 * Builds the five cerebro frames from spritesheet2 and spawns a cerebro for each zombiecerebro1 or
 * zombiecerebro2 object in the crearzombies layer. Map pixels become world units by adding a small
 * offset and dividing by ZombieGame.pixelsPerUnit, so an object at x 100 lands at 114 /
 * pixelsPerUnit. The first kind faces derecha at speed 1.5 with cooldown 150; the second faces
 * izquierda at -1.5 with cooldown 250. Both have limits of 0.
 */
private void spawnCerebros(){
    cerebroSpawnData[0] = 6;
    cerebroSpawnData[1] = 12;
    cerebroSpawnData[2] = 8;
    TextureRegion cerebroFly1   = new TextureRegion(zombieSheet2, 0 ,256,1024,171);
    TextureRegion cerebroFly2   = new TextureRegion(zombieSheet2, 0 ,427,1024,85);
    TextureRegion cerebroRun = new TextureRegion(zombieSheet2, 0 ,512,1024,128);
    TextureRegion cerebroWide = new TextureRegion(zombieSheet2, 512 ,640,150,128);
    TextureRegion cerebroAttack = new TextureRegion(zombieSheet2, 672 ,640,114,128);
    cerebroFrames[0] = cerebroFly1;
    cerebroFrames[1] = cerebroFly2;
    cerebroFrames[2] = cerebroRun;
    cerebroFrames[3] = cerebroWide;
    cerebroFrames[4] = cerebroAttack;
    for(MapObject font: tiledMap.getLayers().get("crearzombies").getObjects()) {
    if(font.getName().equals("zombiecerebro1")) {
        float with = ((float)font.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
        float height = ((float)font.getProperties().get("y")+6) / ZombieGame.pixelsPerUnit;
        spawnPosition = new Vector2(with,height);
        // Must be set before addEnemy, which reads it when the label is cerebro.
        cerebroBonus =150;
        addEnemy(world, player,contactListener,spawnPosition, true, 0, 0 , "derecha", cerebroFrames, false,"cerebro",1.5f,cerebroSpawnData, false);
        spawnPoints.add(spawnPosition);
    }
    if(font.getName().equals("zombiecerebro2")) {
        float with = ((float)font.getProperties().get("x")+16) / ZombieGame.pixelsPerUnit;
        float height = ((float)font.getProperties().get("y")+6) / ZombieGame.pixelsPerUnit;
        spawnPosition = new Vector2(with,height);
        cerebroBonus = 250;
        addEnemy(world, player,contactListener,spawnPosition, false, 0, 0 , "izquierda", cerebroFrames, false,"cerebro",-1.5f,cerebroSpawnData, false);
        spawnPoints.add(spawnPosition);
    }
     }
}
    /**
     * For each Projectile whose checkBounds reports true, the body is removed at once, but the
     * actor is removed through a queued action that runs on a later stage.act. This way the actor
     * array is not changed while it is being iterated here.
     */
    private void removeFinishedProjectiles() {
        for (Actor actor : stage.getActors()) {
            if (actor instanceof Projectile) {
                if (((Projectile) actor).checkBounds()) {
                    ((Projectile) actor).removeBody();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }
    private void spawnBoss() {
        // Spawns the boss at most once per screen: only after more than 3450 frames, while
        // groupIndex is not yet 6, and when no boss is on the stage. contains(boss, true) compares
        // by identity and is false while boss is still null.
        if (!bossLaunched && elapsedFrames > levelScoreTarget && ZombieActor.groupIndex != bossIndex && !stage.getActors().contains(boss,true)) {
            // The boss starts a tenth of the level width across, at height 7.8, and the boss music
            // starts with it.
            Vector2 initialPos =  new Vector2(ZombieGame.widthUnit/10.0f,7.8f);
            boss = new Boss(world,contactListener,initialPos,bossFrame,assets,player);
            stage.addActor(boss);
            bossLaunched = true;
            bossMusic.play();
        }
    }
/**
 * Stops both tracks and unloads the boss track from the AssetManager. A new Level32Screen's
 * loadSounds finds it unloaded and loads it again, while level.ogg stays loaded.
 */
final void stopMusic(){
    if(levelMusic.isPlaying()){
        levelMusic.stop();
    }
    if(bossMusic.isPlaying()) {
        bossMusic.stop();
    }
    assets.unload("sounds/music/calabaza.ogg");
}
/**
 * Called on each frame of the coffin phase. The first call zeroes elapsedFrames, so
 * exitDelayFrames counts from here, and puts one coffin per spawn point on the stage. Every call
 * then lets updateCoffins handle hits.
 */
private void spawnCoffins(){
    if(currentCoffin == null) {  // only spawn the coffin(s) once, when currentCoffin has not been created yet
        elapsedFrames = 0;
        for(Vector2 position:spawnPoints) {
            currentCoffin = new Coffin(coffinKey, world, position, coffinFrame, coffinRunFrame,assets);
            currentCoffin.setName(coffinKey);
            coffins.add(currentCoffin);
            stage.addActor(currentCoffin);
        }
    }
    updateCoffins();
}
/**
 * spawnChicos runs first because it fills chicoSpawnData, which spawnChicas also passes. Each
 * spawner appends to spawnPoints, so the coffins later follow this order.
 */
private void loadEnemies(){
    spawnChicos();
    spawnChicas();
    spawnTornillos();
    spawnCerebros();
    spawnCacerolas();
    spawnMomias();
}
private void createWorldBodies(){
        // initShapes and disposeShapes bracket all body creation. Only the stopsTag layer passes
        // true.
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(world,tiledMap, ZombieGame.groundTag, ZombieGame.groundTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap,ZombieGame.leftWallTag,ZombieGame.leftWallTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap,ZombieGame.ceilingTag,ZombieGame.ceilingTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap,ZombieGame.rightWallTag,ZombieGame.rightWallTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap,ZombieGame.leftColumnTag,ZombieGame.leftColumnTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap,ZombieGame.stopsTag,ZombieGame.stopsTag,true);
        MapPhysics.createRectangleBodies(world,tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap,ZombieGame.columnTopStopTag,ZombieGame.columnTopStopTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap,ZombieGame.stopBubblesTag,ZombieGame.stopBubblesTag,false);
        MapPhysics.createRectangleBodies(world,tiledMap,ZombieGame.movingPlatformStopsTag,ZombieGame.movingPlatformStopsTag,false);
        MapPhysics.createPolylineBodies(world,tiledMap,ZombieGame.platformsTag,ZombieGame.platformsTag,false);
        MapPhysics.disposeShapes();
    }
/**
 * Spawns a tornillos enemy facing izquierda at speed 1.5 for each zombietornillos1 or
 * zombietornillos2 object. The two differ only in their pixel offsets, 14,5 and 16,1. Only two
 * frames are built, and only the two entries of tornilloSpawnData are set.
 */
private void spawnTornillos(){
    tornilloSpawnData[0] = 6;
    tornilloSpawnData[1] = 12;
    TextureRegion tornillosFly1   = new TextureRegion(zombieSheet2, 0 ,0,1024,171);
    TextureRegion tornillosFly2   = new TextureRegion(zombieSheet2, 0 ,171,1024,85);
    tornilloFrames[0] = tornillosFly1;
    tornilloFrames[1] = tornillosFly2;
    for(MapObject font: tiledMap.getLayers().get("crearzombies").getObjects()) {
        if(font.getName().equals("zombietornillos1")) {
            float with = ((float)font.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
            float height = ((float)font.getProperties().get("y")+5) / ZombieGame.pixelsPerUnit;
            spawnPosition = new Vector2(with,height);
            addEnemy(world, player,contactListener,spawnPosition, false, 0, 0 , "izquierda", tornilloFrames, false,"tornillos",1.5f,tornilloSpawnData, false);
            spawnPoints.add(spawnPosition);
        }
        if(font.getName().equals("zombietornillos2")) {
            float with = ((float)font.getProperties().get("x")+16) / ZombieGame.pixelsPerUnit;
            float height = ((float)font.getProperties().get("y")+1) / ZombieGame.pixelsPerUnit;
            spawnPosition = new Vector2(with,height);
            addEnemy(world, player,contactListener,spawnPosition, false, 0, 0 , "izquierda", tornilloFrames, false,"tornillos",1.5f,tornilloSpawnData, false);
            spawnPoints.add(spawnPosition);
        }
    }
}
/**
 * Builds an Enemy and names it with label, so the conversion and revival chains can match it by
 * name. It applies the current cerebroBonus or cacerolaBonus for those labels, then registers the
 * enemy in enemies and on the stage.
 */
private void addEnemy(World world, Player player, CollisionListener contactListener,
                     Vector2 position, boolean right, float limitLeft,
                     float limitRight, String zombiePath, TextureRegion[] frames,boolean zombie,String label,
                     float walkSpeed, int[] cropData,boolean jump) {
    enemySprite = new Enemy(assets, stage, world, player, contactListener, position,
            limitLeft, limitRight, zombiePath, frames, zombie,
             walkSpeed, cropData, jump,label);
    enemySprite.setName(label);
    if(label.equals("cerebro")) {
        enemySprite.setBrainCooldown(cerebroBonus);
    }
    if(label.equals("cacerola")){
        enemySprite.setPanCooldown(cacerolaBonus);
    }
    enemies.add(enemySprite);
    stage.addActor(enemySprite);
}
/**
 * While the listener reports the player hurt, the player is set dying and paused on each frame
 * until player.dead turns true; then one life is lost. With no lives left, the static Player.lives
 * goes back to ZombieGame.initialLives and GameOverScreen follows. Otherwise the screen is
 * disposed and a fresh Level32Screen restarts the level.
 */
private void checkPlayerDeath(){
    if(contactListener.getPlayerHurt() == true ){
        player.setDying(true);
        player.setPaused(true);
        if(player.dead){
            player.loseLife();
            if(player.getLives() == 0){
                Player.lives = ZombieGame.initialLives;
                stopMusic();
                // After this method, render checks disposed and returns, so the freed world and
                // stage are not touched again this frame.
                dispose();
                if(enemies.size() > 0){
                    enemies.clear();
                }
                game.setScreen(new GameOverScreen(game));
                return;
            }
            if(bossMusic.isPlaying()) {
                bossMusic.stop();
            }
            stopMusic();
            dispose();
            if(enemies.size() > 0){
                enemies.clear();
            }
            game.setScreen(new Level32Screen(game));
        }
    }
}
    /**
     * Fetches textures that are already loaded from the AssetManager; assets.get throws for any
     * asset not loaded before this screen. Linear filtering smooths the scaled sprites. The
     * single, wide and run regions cut here are used by convertEnemiesToZombies for each zombie
     * kind, and each wide region is its single region doubled in width from the same origin.
     */
    private void loadTextures() {
        zombieSheet   = assets.get("gfx/zombisprite/spritesheet.png",Texture.class);
       zombieSheet2   = assets.get("gfx/zombisprite/spritesheet2.png",Texture.class);
       zombieSheet3   = assets.get("gfx/zombisprite/spritesheet3.png",Texture.class);
        momiaSheet   = assets.get("gfx/zombisprite/spritesheet3bis.png",Texture.class);
        ninjaSprite =  assets.get("gfx/ninja/spritesheet.png", Texture.class);
        plataformasSprite =  assets.get("gfx/plataformas/spritesheet.png", Texture.class);
        zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        zombieSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        zombieSheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        momiaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSprite.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        plataformasSprite.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);
        chicaFrame = new TextureRegion(zombieSheet, 0 ,533,128,128);
        chicaWideFrame = new TextureRegion(zombieSheet, 0 ,533,256,128);
       chicoFrame = new TextureRegion(zombieSheet, 0 ,405,128,128);
        chicoWideFrame = new TextureRegion(zombieSheet, 0 ,405,256,128);
        tornilloFrame = new TextureRegion(zombieSheet2, 0 ,640,128,128);
        tornilloWideFrame =   new TextureRegion(zombieSheet2, 0 ,640,256,128);
        cerebroSprite = new TextureRegion(zombieSheet2, 256 ,640,128,128);
        cerebroWideFrame = new TextureRegion(zombieSheet2, 256 ,640,256,128);
        cacerolaFrame =  new TextureRegion(zombieSheet3, 0 ,762,128,128);
        cacerolaWideFrame = new TextureRegion(zombieSheet3, 0 ,762,256,128);
        momiaFrame = new TextureRegion(zombieSheet3, 256 ,762,128,128);
        momiaWideFrame = new TextureRegion(zombieSheet3, 256 ,762,256,128);
         chicoRunFrame =  new TextureRegion(zombieSheet, 0 ,661,128,128);
         chicaRunFrame = new TextureRegion(zombieSheet, 128 ,661,128,128);
        tornilloRunFrame = new TextureRegion(zombieSheet2, 0,768,128,128);
        cerebroRunFrame = new TextureRegion(zombieSheet2, 128 ,768,128,128);
        cacerolaRunFrame =   new TextureRegion(zombieSheet3, 0 ,890,128,128);
       momiaRunFrame = new TextureRegion(zombieSheet3, 128 ,890,128,128);
    }
    /**
     * The StretchViewport keeps an 800 by 928 world size and stretches it to the window without
     * keeping the aspect ratio.
     */
    private void createStage() {
        uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new PauseKeyStage(this,new StretchViewport(800.0f, 928.0f));
    }
/**
 * Spawns chica enemies for zombiechica1 and zombiechica2. The first has x limits from 1.6 units
 * left of its spawn x up to that x, faces izquierda at -1.5, and is the only initial spawn with
 * jumping on. The second has limits from x 7.36 to its spawn x and faces derecha at 1.5. Both pass
 * chicoSpawnData.
 */
private void spawnChicas(){
    // TOP
    TextureRegion chicaTopFrame = new TextureRegion(zombieSheet, 0 ,206,1024,71);
    // BOTTOM
    TextureRegion chicaDownFrame =  new TextureRegion(zombieSheet, 0 ,277,1024,128);
    chicaFrames[0] = chicaTopFrame;
    chicaFrames[1] = chicaDownFrame;

    for(MapObject font: tiledMap.getLayers().get("crearzombies").getObjects()) {
        if(font.getName().equals("zombiechica1")) {
            float with = ((float)font.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
            float height = ((float)font.getProperties().get("y")+5) / ZombieGame.pixelsPerUnit;
            spawnPosition = new Vector2(with,height);
            float backY=with-1.6f;
            float forwardY=with;
            addEnemy(world, player,contactListener,spawnPosition, false, backY, forwardY , "izquierda", chicaFrames, false,"chica",-1.5f,chicoSpawnData, true);
            spawnPoints.add(spawnPosition);
        }
        if(font.getName().equals("zombiechica2")) {
            float with = ((float)font.getProperties().get("x")+16) / ZombieGame.pixelsPerUnit;
            float height = ((float)font.getProperties().get("y")+1) / ZombieGame.pixelsPerUnit;
            spawnPosition = new Vector2(with,height);
            float backY=7.36f;
            float forwardY=with;
            addEnemy(world, player,contactListener,spawnPosition, true, backY, forwardY , "derecha", chicaFrames, false,"chica",1.5f,chicoSpawnData, false);
            spawnPoints.add(spawnPosition);
        }
    }
}
    // advances the physics by at most one fixed 1/60 s step per frame
    private void stepPhysics() {
        float passedTime = Gdx.graphics.getDeltaTime();
        // Capping the delta at 0.25 s stops one long stall from piling up time. Since only one
        // step runs per frame, simulated time moves at most 1/60 s per rendered frame. At 30 fps
        // it advances half as fast as real time while frameTimer keeps growing, and at 120 fps a
        // step runs about every other frame.
        frameTimer += Math.min(passedTime,0.25f);
        if (frameTimer >= 1 / 60f) {
            frameTimer -= 1 / 60f;
            // Each step uses 6 velocity iterations and 2 position iterations.
            world.step(1 / 60f, 6, 2);
        }
    }
    /**
     * Cuts the ninja sheet into the player's animation regions. It also sets bossFrame,
     * coffinFrame and coffinRunFrame, which spawnBoss and spawnCoffins use later. platformFrames
     * has seven slots and slot 5 is left null, so Player receives slots 0 to 4 and 6. The player
     * starts at (4, 2.7) and must exist before loadEnemies, which hands it to each Enemy.
     */
    private void createPlayer() {
        player = null;
    TextureRegion immortal = new TextureRegion(ninjaSprite, 0 ,0,768,64);
    TextureRegion jump = new TextureRegion(ninjaSprite, 0 ,64,512,64);
    TextureRegion shoot = new TextureRegion(ninjaSprite, 0 ,128,512,64);
    TextureRegion pang = new TextureRegion(ninjaSprite, 0 ,192,256,64);
    TextureRegion dying =  new TextureRegion(ninjaSprite, 0 ,576,512,64);
    TextureRegion stand =  new TextureRegion(ninjaSprite, 0 ,256,64,64);
     bossFrame =  new TextureRegion(ninjaSprite, 64,256,192,64);
     coffinFrame =  new TextureRegion(ninjaSprite, 0,448,64,64);
     coffinRunFrame =  new TextureRegion(ninjaSprite, 0,512,64,64);
      platformFrames =  new TextureRegion[7];
    platformFrames[0] = pang;
    platformFrames[1] = immortal;
    platformFrames[2] = jump;
    platformFrames[3] = shoot;
    platformFrames[4] = stand;
    platformFrames[6] = dying;
    Vector2 position = new Vector2(playerStartX,playerStartY);
    player = new Player(world, contactListener, stage, platformFrames, position, true, levelLoader, false,assets);
    stage.addActor(player);
}
/**
 * Needs the stage from createStage for control.Hud and for the camera. debugMatrix copies the
 * camera's combined matrix at this moment and scales it by pixelsPerUnit, mapping world units to
 * pixels.
 */
private void createMapAndWorld(){
    levelLoader =  new com.elratec.halloweenzombie.control.Hud(stage, assets, mapKey, com.elratec.halloweenzombie.control.Hud.loadScore(),ninjaSprite);
    mapLoader = new TmxMapLoader();
    tiledMap = mapLoader.load(mapPath);
    mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
    debugMatrix = new Matrix4(stage.getCamera().combined);
    debugMatrix.scale(ZombieGame.pixelsPerUnit,ZombieGame.pixelsPerUnit, 1f);
    debugRenderer = new Box2DDebugRenderer();
    debugRenderer.SHAPE_STATIC.set(1,0,0,1);
    // The world has a gravity of -10 on y with sleeping allowed. The CollisionListener is
    // registered before any body exists and is then shared with the player, the enemies and
    // handleInput.
    world = new World(new Vector2(0, -10), true);
    contactListener = new CollisionListener();
    world.setContactListener(contactListener);
}
/**
 * Sets the two chicoSpawnData values shared with chicas, builds the two chico frames, and spawns a
 * chico facing derecha at 1.5 for zombiechico1 and zombiechico2. The first has x limits from its
 * spawn x to 1.6 units right. The second has limits from 1.6 units left up to its spawn x and uses
 * a 16-pixel offset on both axes.
 */
private void spawnChicos(){
    chicoSpawnData[0] = 15;
    chicoSpawnData[1] = 10;
    // TOP
TextureRegion chicoTopFrame = new TextureRegion(zombieSheet, 0 ,0,1024,82);
    // BOTTOM
TextureRegion chicoDownFrame =  new TextureRegion(zombieSheet, 0 ,82,1024,124);
   chicoFrames[0] = chicoTopFrame;
   chicoFrames[1] = chicoDownFrame;
    for(MapObject font: tiledMap.getLayers().get("crearzombies").getObjects()) {
        if(font.getName().equals("zombiechico1")) {
            float with = ((float)font.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
            float height = ((float)font.getProperties().get("y")+5) / ZombieGame.pixelsPerUnit;
            spawnPosition = new Vector2(with,height);
            float backY=with;
            float forwardY=with+1.6f;
            addEnemy(world, player,contactListener,spawnPosition, true, backY, forwardY , "derecha", chicoFrames, false,"chico",1.5f, chicoSpawnData, false);
            spawnPoints.add(spawnPosition);
        }
        if(font.getName().equals("zombiechico2")) {
           float with = ((float)font.getProperties().get("x")+16) / ZombieGame.pixelsPerUnit;
            float height = ((float)font.getProperties().get("y")+16) / ZombieGame.pixelsPerUnit;
            spawnPosition = new Vector2(with,height);
            float backY=with-1.6f;
            float forwardY=with;
            addEnemy(world, player,contactListener,spawnPosition, true, backY, forwardY , "derecha", chicoFrames, false,"chico",1.5f, chicoSpawnData, false);
            spawnPoints.add(spawnPosition);
        }
    }
}
    // wraps the player around the level edges and drops a fallen enemy back in from the top
    private void keepPlayerInBounds() {
        Vector2 vector=Vector2.Zero;
        // Below y 1.4 the player reappears at y 8.5 with the same x, falling slowly at -0.6.
        if (player.getBodyY() < 1.4f) {
            vector = player.getBody().getPosition();
            vector.y = 8.5f;
            player.getBody().setTransform(vector.x,vector.y,0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        // Horizontal wrap: an x below 0 jumps to 8.0 and an x above 8.0 jumps to 0, with velocity
        // kept. A player at x 8.05 reappears at x 0.
        if (player.getBodyX() < 0) {
            vector = player.getBody().getPosition();
            vector.x = 8.0f;
            player.getBody().setTransform(vector.x,vector.y,0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > 8.0f) {
            vector = player.getBody().getPosition();
            vector.x = 0;
            player.getBody().setTransform(vector.x,vector.y,0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x,player.getBody().getLinearVelocity().y);
        }
        // The break moves only the first fallen enemy found each frame; any others wait for later
        // frames. The moved enemy re-enters at y 8.5 falling at 1.5.
        for(Enemy enemy : enemies) {
            vector = enemy.getBody().getPosition();
            if (vector.y < 1.4f) {
                vector.y = 8.5f;
                enemy.getBody().setTransform(vector.x, vector.y, 0);
                enemy.getBody().setLinearVelocity(enemy.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }
 /**
  * Each asset is loaded synchronously with finishLoading only if missing. A restarted screen
  * reuses what is still loaded and reloads the boss track that stopMusic unloaded. Both music
  * tracks loop.
  */
 private void loadSounds(){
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
     shotSound =  assets.get("sounds/sfx/shot.ogg",Sound.class);
     levelMusic = assets.get("sounds/music/level.ogg",Music.class);
     levelMusic.setLooping(true);
     bossMusic = assets.get("sounds/music/calabaza.ogg",Music.class);
     bossMusic.setLooping(true);
}
/**
 * Uses the same queued-removal pattern as removeFinishedProjectiles, here for ProjectileActor
 * instances whose isHit reports true.
 */
private void removeHitProjectiles() {
    for(Actor actor : stage.getActors()) {
        if(actor instanceof ProjectileActor) {
            if(((ProjectileActor)actor).isHit() == true){
                ((ProjectileActor)actor).destroy();
                actor.addAction(Actions.removeActor());
            }
        }
    }
}
/**
 * Spawns cacerola enemies for zombiecacerola1 (derecha, 1.5, cooldown 150) and zombiecacerola2
 * (izquierda, -1.5, cooldown 250). The first frame's texture comes from cacerolaWideFrame, which
 * loadTextures built on spritesheet3, so loadTextures must run first.
 */
private void spawnCacerolas(){
    cacerolaSpawnData[0] = 6;
    cacerolaSpawnData[1] = 14;
    cacerolaSpawnData[2] = 8;
    TextureRegion cacerolaFly1   = new TextureRegion(cacerolaWideFrame.getTexture(), 0 ,0,1024,171);
    TextureRegion cacerolaFly2   = new TextureRegion(zombieSheet3, 0 ,171,1024,73);
    TextureRegion cacerolaRun = new TextureRegion(zombieSheet3, 0 ,244,1024,128);
    TextureRegion cacerolaWide = new TextureRegion(zombieSheet3, 512 ,762,178,128);
    TextureRegion cacerolaAttack = new TextureRegion(zombieSheet3, 690 ,762,114,128);
    cacerolaFrames[0] = cacerolaFly1;
    cacerolaFrames[1] = cacerolaFly2;
    cacerolaFrames[2] = cacerolaRun;
    cacerolaFrames[3] = cacerolaWide;
    cacerolaFrames[4] = cacerolaAttack;
    for(MapObject font: tiledMap.getLayers().get("crearzombies").getObjects()) {
        if(font.getName().equals("zombiecacerola1")) {
            float with = ((float)font.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
            float height = ((float)font.getProperties().get("y")+6) / ZombieGame.pixelsPerUnit;
            spawnPosition = new Vector2(with,height);
            cacerolaBonus=150;
            addEnemy(world, player,contactListener,spawnPosition, true, 0, 0 , "derecha", cacerolaFrames, false,"cacerola",1.5f,cacerolaSpawnData, false);
            // After the enemy is made, the stored point is raised 1.28 units, so the coffin for
            // this cacerola appears above where it spawned.
            spawnPosition.y=spawnPosition.y+1.28f;
            spawnPoints.add(spawnPosition);
        }
        if(font.getName().equals("zombiecacerola2")) {
            float with = ((float)font.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
            float height = ((float)font.getProperties().get("y")+6) / ZombieGame.pixelsPerUnit;
            spawnPosition = new Vector2(with,height);
            cacerolaBonus=250;
            addEnemy(world, player,contactListener,spawnPosition, false, 0, 0 , "izquierda", cacerolaFrames, false,"cacerola",-1.5f,cacerolaSpawnData, false);
            spawnPosition.y=spawnPosition.y+1.28f;
            spawnPoints.add(spawnPosition);
        }
    }
}
/**
 * Places a HazardActor from the plataformas sheet for each giratoria1 object in the
 * crearplataformasgiratorias layer; the y offset here is 19 pixels.
 */
private void spawnRotatingPlatforms() {
    for (MapObject object : tiledMap.getLayers().get("crearplataformasgiratorias").getObjects()) {
        if(object.getName().equals("giratoria1")) {
            float x = ((float)object.getProperties().get("x") + 14)/ZombieGame.pixelsPerUnit;
            float y = ((float)object.getProperties().get("y") + 19)/ZombieGame.pixelsPerUnit;
            Vector2 position = new Vector2(x, y);
            HazardActor giratoria = new HazardActor(plataformasSprite, world, position, "plataformagiratoria","verdeclarito",1.5f,false);
            stage.addActor(giratoria);
        }
    }
}
/**
 * Spawns momia enemies for zombiemomia1 and zombiemomia2 with identical settings. The run frames
 * come from spritesheet3bis and the rest from spritesheet3, and all four momiaSpawnData entries
 * are set.
 */
private void spawnMomias(){
    momiaSpawnData[0] = 6;
    momiaSpawnData[1] = 14;
    momiaSpawnData[2] = 8;
    momiaSpawnData[3] = 8;
    TextureRegion momiaFly1   = new TextureRegion(zombieSheet3, 0 ,372,1024,171);
    TextureRegion momiaFly2  = new TextureRegion(zombieSheet3, 0 ,543,1024,73);
    TextureRegion momiaRun  = new TextureRegion(momiaSheet, 0 ,0,1024,128);
    TextureRegion momiaWide = new TextureRegion(zombieSheet3, 0 ,616,1024,128);
    momiaFrames[0] = momiaFly1;
    momiaFrames[1] = momiaFly2;
    momiaFrames[2] = momiaRun;
    momiaFrames[3] = momiaWide;
    for(MapObject font: tiledMap.getLayers().get("crearzombies").getObjects()) {
        if(font.getName().equals("zombiemomia1")) {
            float with = ((float)font.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
            float height = ((float)font.getProperties().get("y")+6) / ZombieGame.pixelsPerUnit;
            spawnPosition = new Vector2(with,height);
            addEnemy(world, player,contactListener,spawnPosition, true, 0, 0 , "izquierda", momiaFrames, false,"momia",1.5f,momiaSpawnData, false);
            spawnPoints.add(spawnPosition);
        }
        if(font.getName().equals("zombiemomia2")) {
            float with = ((float)font.getProperties().get("x")+14) / ZombieGame.pixelsPerUnit;
            float height = ((float)font.getProperties().get("y")+6) / ZombieGame.pixelsPerUnit;
            spawnPosition = new Vector2(with,height);
            addEnemy(world, player,contactListener,spawnPosition, true, 0, 0 , "izquierda", momiaFrames, false,"momia",1.5f,momiaSpawnData, false);
            spawnPoints.add(spawnPosition);
        }
    }
}
/**
 * Each hit coffin is launched and marked caught on every call while it stays hit. The first one
 * found dead is destroyed, queued for removal and counted. Removal from the list waits until after
 * the loop, so at most one coffin leaves per call and the iteration is not disturbed.
 */
public void updateCoffins(){
    Coffin coffin = null;
    for (Iterator<Coffin> it = coffins.iterator(); it.hasNext();) {
        Coffin candidate = it.next();
        if (candidate.hit) {
            candidate.launch();
            candidate.caught = true;
            if (candidate.dead) {
                candidate.destroy();
                candidate.addAction(Actions.removeActor());
                openedCoffins++;
                coffin = candidate;
                break;
            }
        }
    }
    if (coffin != null) {
        coffins.remove(coffin);
    }
}
/**
 * Runs after checkLevelEnd in the same frame. A pending zombie with revived set and finished clear
 * is replaced by a free-moving Enemy of the same name at its body's last position, then dropped
 * from pendingZombies through the iterator. checkLevelEnd sets finished on zombies awaiting
 * removal, which stops them reviving. The else branch clears it again, so the flag lasts only one
 * frame.
 */
public void reviveZombies(){
    for(Iterator<ZombieActor> iterator = pendingZombies.iterator();iterator.hasNext();)
    {
        ZombieActor zombie = iterator.next();
        if(zombie.revived && !zombie.finished) {
            Vector2 vector2 = zombie.getBody().getPosition();
            zombie.removeBody();
            zombie.remove();
            // Speeds differ by kind: 0 for chica, 1 for chico, tornillos, cerebro and cacerola,
            // and 1.5 for momia. Only chica jumps.
            if(zombie.getName().compareTo("chica") == 0){
                spawnLabel = "chica";
                enemySprite = new Enemy(assets,stage, world, player, contactListener, vector2, 0, 0, "movimientolibre", chicaFrames, true, 0,chicoSpawnData, true,spawnLabel);
                enemySprite.setName("chica");
            }
            else {
                if(zombie.getName().compareTo("chico") == 0){
                    spawnLabel = "chico";
                    enemySprite = new Enemy(assets,stage, world, player, contactListener, vector2, 0, 0, "movimientolibre",chicoFrames, true, 1,chicoSpawnData, false,spawnLabel);
                    enemySprite.setName("chico");
                }
                else {
                    if(zombie.getName().compareTo("tornillos") == 0){
                        spawnLabel = "tornillos";
                        enemySprite = new Enemy(assets,stage, world, player, contactListener, vector2, 0, 0, "movimientolibre",tornilloFrames, true, 1,tornilloSpawnData, false,spawnLabel);
                        enemySprite.setName("tornillos");
                    }
                    else {
                        if(zombie.getName().compareTo("cerebro") == 0){
                            spawnLabel = "cerebro";
                            enemySprite = new Enemy(assets,stage, world, player, contactListener, vector2, 0, 0, "movimientolibre",cerebroFrames, true, 1,cerebroSpawnData, false,spawnLabel);
                            enemySprite.setName("cerebro");
                            // randomInt(1, 3) results of 1, 2 or 3 give cooldowns of 150, 200 or
                            // 250, and any other result keeps the 150 default. For example, a 2
                            // gives a cooldown of 200.
                            int with = enemySprite.randomInt(1,3);
                            int cooldown = 150;
                            if (with==1){
                                cooldown = 150;
                            }
                            else
                            if (with==2){
                                    cooldown = 200;
                            }
                            else if (with==3){
                                cooldown = 250;
                            }
                            enemySprite.setBrainCooldown(cooldown);
                        }
                        else {
                            if(zombie.getName().compareTo("cacerola") == 0){
                                spawnLabel = "cacerola";
                                enemySprite = new Enemy(assets,stage, world, player, contactListener, vector2, 0, 0, "movimientolibre",cacerolaFrames, true,1,cacerolaSpawnData, false,spawnLabel);
                                enemySprite.setName("cacerola");
                                int with = enemySprite.randomInt(1,3);
                                int cooldown = 150;
                                if (with==1){
                                    cooldown = 150;
                                }
                                else
                                if (with==2){
                                    cooldown = 200;
                                }
                                else if (with==3){
                                    cooldown = 250;
                                }
                                enemySprite.setPanCooldown(cooldown);
                            }
                            else {
                                if(zombie.getName().compareTo("momia") == 0){
                                    spawnLabel = "momia";
                                    enemySprite = new Enemy(assets,stage, world, player, contactListener, vector2, 0, 0, "movimientolibre",momiaFrames, true, 1.5f,momiaSpawnData, false,spawnLabel);
                                    enemySprite.setName("momia");
                                }
                            }
                        }
                    }
                }
            }
            enemies.add(enemySprite);
            stage.addActor(enemySprite);
            iterator.remove();
        }
        else {
            zombie.finished = false;
        }
    }
    // Revived zombies leave the list through the iterator, so every zombie revived in this pass is
    // removed.
}
/**
 * Input is ignored while the listener reports the player hurt. Movement and jump follow
 * control.Hud's held or pressed state each frame. The alternate jump fires a shot only when the
 * player is not already shooting, and clears its flag so one press fires once.
 */
public void handleInput() {
    if(contactListener.getPlayerHurt() == false ) {
        if (levelLoader.isRightHeld()) {
            player.moveRight();
        }
        if (levelLoader.isLeftHeld()) {
            player.moveLeft();
        }
        if (levelLoader.isJumpPressed()) {
            player.jump();
        }
        if (levelLoader.isJumpAltPressed() && player.shooting == false) {
            levelLoader.clearJumpAltPressed();
            player.shoot();
            shotSound.play();
        }
    }
}
/**
 * Called from checkPlayerDeath and checkLevelEnd before setScreen. Bodies of the player, boss,
 * platformAtlas, enemies and coffins are destroyed before world.dispose frees the world they
 * belong to. Null checks cover parts that may not exist, but stage, uiSkin, debugRenderer and
 * world are used directly, so this expects a fully built screen.
 */
@Override
public void dispose() {
        super.dispose();
        mapLoader = null;
        if(tiledMap != null) {
            tiledMap.dispose();
        }
        if(mapRenderer != null) {
            mapRenderer.dispose();
        }
    if(player != null) {
        player.destroyBody();
    }
    if(boss != null) {
        boss.removeBody();
    }
    if(platformAtlas != null) {
        platformAtlas.removeBody();
    }
    for(Enemy enemy : enemies) {
        enemy.destroyBody();
    }
    for(Coffin coffin : coffins) {
        coffin.destroy();
    }
        if(hud != null) {
            hud.clear();
        }
    for(Actor actor : stage.getActors()) {
        actor.addAction(Actions.removeActor());
    }
    stage.dispose();
    uiSkin.dispose();
    debugRenderer.dispose();
    world.dispose();
    // On Android the current score is also pushed to the platform services as coins.
    switch(Gdx.app.getType()) {
        case Android:
                    ZombieGame.services.setCoins(com.elratec.halloweenzombie.control.Hud.getScore());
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
 * Removes at most one zombie per frame: the first one flagged pendingRemoval that was also hit by
 * pang. Zombies flagged pendingRemoval but not hit are destroyed and marked finished on each pass
 * without leaving the list.
 */
public void checkLevelEnd(){
    ZombieActor towRemove = null;
    for(Iterator<ZombieActor> iterator = pendingZombies.iterator(); iterator.hasNext();)
    {
        ZombieActor zombie = iterator.next();
        if (zombie.pendingRemoval) {
            zombie.destroy();
            zombie.finished = true;
            if(zombie.hitByPang) {
                zombie.removeBody();
                zombie.addAction(Actions.removeActor());
                towRemove =zombie;
                break;
            }
        }
    }
    if(towRemove != null) {
        pendingZombies.remove(towRemove);
    }
    // Once groupIndex is 6, the boss and its music go and the coffin phase starts.
    if (ZombieActor.groupIndex == bossIndex) {
        if (boss != null) {
            boss.removeBody();
            boss.addAction(Actions.removeActor());
            boss = null;
            if(bossMusic.isPlaying()) {
                bossMusic.stop();
            }
        }
        spawnCoffins();
        // The level ends when more than 1500 frames have passed since the coffins appeared, or
        // when six have been opened. Since elapsedFrames is zeroed at spawn, the 1501st frame
        // after exits even if no coffin was opened.
        if((elapsedFrames > exitDelayFrames || openedCoffins == 6) && levelDone == false){
                if (bossMusic.isPlaying()) {
                    bossMusic.stop();
                }
                if (levelMusic.isPlaying()) {
                    levelMusic.stop();
                }
                dispose();
                if (enemies.size() > 0) {
                    enemies.clear();
                }
            // Progress is raised to 32 only when the stored value is not higher, and both branches
            // open the same MenuScreen.
            if(ZombieGame.services.getScore() <= levelNumber) {
                ZombieGame.services.setScore(levelNumber);
                game.setScreen(new MenuScreen(game, bundle.get(historyKey),levelName));
            }
            else {
                game.setScreen(new MenuScreen(game, bundle.get(historyKey),levelName));
            }
        }
    }
}
    @Override
    public void render(float passedTime) {
        super.render(passedTime);
        // Counts frames, not seconds, so the boss and exit timings depend on the frame rate.
        elapsedFrames++;
        handleInput();
        stepPhysics();
        stage.act();
        // The map renderer follows the stage camera each frame, so the map and the actors share
        // one view.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkPlayerDeath();
        if (disposed) {
            return;
        }
        keepPlayerInBounds();
        if(player.isDying() == false ) {
            convertEnemiesToZombies();
            checkLevelEnd();
            if (disposed) {
                return;
            }
            reviveZombies();
            spawnBoss();
        }
        removeFinishedProjectiles();
        removeHitProjectiles();
}
    @Override
    public void resize(int width, int height) {
        // Only the screen size is set; the 800 by 928 world size stays as created.
        stage.getViewport().setScreenSize(width, height);
}
    @Override
    public void resume() {
        super.resume();
}
    /**
     * Turns the first disabled enemy into a ZombieActor of the same name at the enemy's position,
     * using the single, wide and run frames from loadTextures, a jump impulse of 6 and a gravity
     * of 1.5.
     */
    public void convertEnemiesToZombies(){
        for(Enemy enemy : enemies) {
            if(enemy.disabled) {
                 Vector2 position = enemy.getBody().getPosition();
                    enemy.destroyBody();
                    enemy.addAction(Actions.removeActor());
                if(enemy.getName().compareTo("chica") == 0){
                    currentZombie = new ZombieActor(world, contactListener,  position, chicaFrame, chicaWideFrame, chicaRunFrame,assets, zombieJumpUpImpulse, zombieGravity);
                    currentZombie.setName("chica");
                }
                else {
                    if(enemy.getName().compareTo("chico") == 0){
                        currentZombie = new ZombieActor(world, contactListener,  position, chicoFrame, chicoWideFrame, chicoRunFrame,assets, zombieJumpUpImpulse, zombieGravity);
                        currentZombie.setName("chico");
                    }
                    else {
                        if(enemy.getName().compareTo("tornillos") == 0){
                            currentZombie = new ZombieActor(world, contactListener,  position, tornilloFrame, tornilloWideFrame, tornilloRunFrame,assets, zombieJumpUpImpulse, zombieGravity);
                            currentZombie.setName("tornillos");
                        }
                        else {
                            if(enemy.getName().compareTo("cerebro") == 0){
                                currentZombie = new ZombieActor(world, contactListener,  position, cerebroSprite, cerebroWideFrame, cerebroRunFrame,assets, zombieJumpUpImpulse, zombieGravity);
                                currentZombie.setName("cerebro");
                            }
                            else {
                                if(enemy.getName().compareTo("cacerola") == 0){
                                    currentZombie = new ZombieActor(world, contactListener,  position, cacerolaFrame, cacerolaWideFrame, cacerolaRunFrame,assets, zombieJumpUpImpulse, zombieGravity);
                                    currentZombie.setName("cacerola");
                                }
                                else {
                                    if(enemy.getName().compareTo("momia") == 0){
                                        currentZombie = new ZombieActor(world, contactListener,  position, momiaFrame, momiaWideFrame, momiaRunFrame,assets, zombieJumpUpImpulse, zombieGravity);
                                        currentZombie.setName("momia");
                                    }
                                }
                            }
                        }
                    }
                }
                // The loop breaks right after the enemy leaves the list, because continuing a
                // for-each over a modified LinkedList throws ConcurrentModificationException. Each
                // remaining enemy has disabled cleared, so other enemies disabled in the same
                // frame are not converted.
                pendingZombies.add(currentZombie);
                stage.addActor(currentZombie);
                if(enemy != null) {
                    enemies.remove(enemy);
                }
                for(Enemy other : enemies) {
                    other.disabled = false;
                }
                break;
            }
        }
    }
    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
}
}
