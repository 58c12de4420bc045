/*
 * Runs one level screen built from a Tiled map and a Box2D world, with scene2d actors for the
 * player, enemies, platforms, coffins and a boss. The constructor loads sounds and textures,
 * creates the stage, map and world, places actors from named map objects and builds static bodies
 * from tagged layers; render then advances a frame counter, applies touch input, steps physics,
 * draws, and runs the enemy cycle. A disabled Enemy is swapped for a ZombieActor in
 * fleeingZombies, and a revived ZombieActor is swapped back for a new Enemy of the same name. Once
 * the static ZombieActor.groupIndex equals victoryCount, coffins appear at the recorded spawn
 * points, and opening victoryCount of them or running past the frame limit moves on through a
 * LoadingScreen. A player death either restarts this screen or shows the game-over screen.
 */
package com.elratec.halloweenzombie.levels2;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Platform;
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

import java.util.Iterator;
import java.util.LinkedList;

/**
 * game and disposed, used below without being declared here, are inherited from BaseScreen; render
 * checks disposed after each call that may tear the screen down.
 */
public class Level36Screen extends BaseScreen {

    /**
     * The call order follows dependencies: loadTextures must precede createPlayer and the spawn
     * methods, which cut regions from the sheets; the stage must exist before loadMapAndWorld
     * builds the Hud on it and copies its camera matrix; world, contactListener and touchControls
     * must exist before createPlayer; and the player is created before spawnMuelles and the
     * enemies because both receive it.
     */
    public Level36Screen(final ZombieGame game) {
        super(game);
        this.mainGame = game;
        // Continuous rendering makes render run every frame, and frameCounter counts those frames,
        // so the boss delay and the coffin time limit are measured in frames rather than seconds.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        loadSounds();
        // groupIndex is static, so it carries over from earlier screens, including the restart
        // that checkLevelEnd performs with a new Level36Screen; resetting it here gives
        // updateGhosts and maybeSpawnBoss a fresh count to compare with victoryCount.
        ZombieActor.groupIndex = 0;
        loadTextures();
        createSkinAndStage();
        loadMapAndWorld();
        createPlayer();
        spawnMuelles();
        createPlatforms();
        spawnAllZombies();
        // Every createRectangleBodies and createPolylineBodies call below sits between initShapes
        // and disposeShapes; a new body call added to this constructor belongs inside the same
        // pair.
        MapPhysics.initShapes();
        // Each tagged layer is passed as both string arguments; the last argument is false for
        // every layer except stopsTag.
        String q = ZombieGame.groundTag, rp = ZombieGame.groundTag;
        MapPhysics.createRectangleBodies(world, map, q, rp, false);
        q = ZombieGame.leftWallTag;
        rp = ZombieGame.leftWallTag;
        MapPhysics.createRectangleBodies(world, map, q, rp, false);
        q = ZombieGame.ceilingTag;
        rp = ZombieGame.ceilingTag;
        MapPhysics.createRectangleBodies(world, map, q, rp, false);
        q = ZombieGame.columnTopStopTag;
        rp = ZombieGame.columnTopStopTag;
        MapPhysics.createRectangleBodies(world, map, q, rp, false);
        q = ZombieGame.rightWallTag;
        rp = ZombieGame.rightWallTag;
        MapPhysics.createRectangleBodies(world, map, q, rp, false);
        q = ZombieGame.stopsTag;
        rp = ZombieGame.stopsTag;
        // stopsTag is the one layer built with true as the last argument.
        MapPhysics.createRectangleBodies(world, map, q, rp, true);
        q = ZombieGame.platformsTag;
        rp = ZombieGame.platformsTag;
        MapPhysics.createRectangleBodies(world, map, q, rp, false);
        q = ZombieGame.rightColumnTag;
        rp = ZombieGame.rightColumnTag;
        MapPhysics.createRectangleBodies(world, map, q, rp, false);
        q = ZombieGame.leftColumnTag;
        rp = ZombieGame.leftColumnTag;
        MapPhysics.createRectangleBodies(world, map, q, rp, false);
        q = ZombieGame.stopBubblesTag;
        rp = ZombieGame.stopBubblesTag;
        MapPhysics.createRectangleBodies(world, map, q, rp, false);
        q = ZombieGame.ghostStopTag;
        rp = ZombieGame.ghostStopTag;
        MapPhysics.createRectangleBodies(world, map, q, rp, false);
        q = ZombieGame.groundTag;
        rp = ZombieGame.groundTag;
        // The ground layer is read a second time for its polylines; createRectangleBodies above
        // built only its rectangles.
        MapPhysics.createPolylineBodies(world, map, q, rp, false);
        MapPhysics.disposeShapes();
    }

    private boolean bossDefeated=false;
    /**
     * Compared with frameCounter in maybeSpawnBoss; at a steady 60 frames per second, 3450 frames
     * is 57.5 seconds.
     */
    final private int bossSpawnFrame = 3450;
    private boolean bossSpawned = false;
    /**
     * Null until spawnBoss runs; updateGhosts removes the boss and sets this back to null once the
     * victory count is reached, and dispose removes its body if it is still set.
     */
    public Boss boss = null;
    public Stage stage;
    private OrthogonalTiledMapRenderer mapRenderer;
    private TmxMapLoader mapLoader;
    private TiledMap map;
    private World world;
    private Box2DDebugRenderer debugRenderer;
    private CollisionListener contactListener;
    private Matrix4 projectionMatrix;
    public Player player;
    private Texture spriteSheet, spriteSheet2, spriteSheet3, spriteSheet4, spriteSheet3Bis, ninjaSheet, platformSheet;
    /**
     * The plain, Wide and Alt regions for each enemy kind are cut in loadTextures and are only
     * passed to the ZombieActor constructor in convertZombiesToGhosts; coffinFrame,
     * coffinFrameAlt, bossFrame and platformFrame are cut in createPlayer. spawnTornillos and
     * spawnCerebros declare locals with the same names as some of these fields, so they leave the
     * fields unchanged.
     */
    private TextureRegion platformFrame, chicaFrame, chicaFrameWide, chicaFrameAlt, chicoFrame, chicoFrameWide, chicoFrameAlt, tornillosFrame, tornillosFrameWide, tornillosFrameAlt, cerebroFrame, cerebroFrameWide, cerebroFrameAlt, cacerolaFrame, cacerolaFrameWide, cacerolaFrameAlt, momiaFrame, momiaFrameWide, momiaFrameAlt, fantasmaFrame, fantasmaFrameWide, fantasmaFrameAlt, coffinFrame, coffinFrameAlt, bossFrame;
    /**
     * Animation region arrays for the Enemy actors, filled by the spawn methods and reused when
     * convertGhostsToZombies rebuilds an Enemy, so conversion relies on spawnAllZombies having run
     * in the constructor.
     */
    private TextureRegion[] chicoFrames=new TextureRegion[2], tornillosFrames=new TextureRegion[2], cerebroFrames=new TextureRegion[5], cacerolaFrames=new TextureRegion[5], momiaFrames=new TextureRegion[4], fantasmaFrames=new TextureRegion[2],chicaFrames=new TextureRegion[2];
    /**
     * Per-kind int arrays passed to Enemy as hits. There is no chica array: spawnChicas and
     * convertGhostsToZombies pass chicoHits, which spawnChicos fills, so spawnChicos must run
     * before spawnChicas.
     */
    private int[] chicoHits=new int[2], tornillosHits=new int[2], cerebroHits=new int[3], cacerolaHits=new int[3], momiaHits=new int[4], fantasmaHits=new int[2];
    /**
     * Seven slots filled in createPlayer; index 5 is never set and stays null.
     */
    private TextureRegion[] ninjaFrames;
    private Sound shotSound;
    private Hud touchControls;
    private com.elratec.halloweenzombie.actor.Hud hud;
    /**
     * Holds the last Enemy built by spawnZombie or convertGhostsToZombies; it only carries the new
     * enemy from construction to the list add.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Enemy currentZombie;
    @SuppressWarnings("FieldCanBeLocal")
    private ZombieActor fleeingZombie;
    /**
     * Enemies currently in play. convertZombiesToGhosts moves entries out, convertGhostsToZombies
     * adds new ones, clampPlayerBounds repositions them, and dispose destroys their bodies.
     */
    private LinkedList<Enemy> zombies = new LinkedList<Enemy>();
    /**
     * ZombieActors created from disabled enemies; each leaves the list either by turning back into
     * an Enemy or by removal in updateGhosts.
     */
    private LinkedList <ZombieActor> fleeingZombies = new LinkedList<ZombieActor>();
    /**
     * One entry per enemy spawned from the map, in spawnAllZombies order; resetCoffins later
     * places one coffin at each of these positions, so the coffin count equals the number of
     * matching map objects.
     */
    private LinkedList <Vector2> spawnPoints = new LinkedList<Vector2>();
    private LinkedList <Coffin> coffins = new LinkedList<Coffin>();
    /**
     * Used twice: as the groupIndex value that starts the coffin phase and as the number of opened
     * coffins that ends the level.
     */
    private final int victoryCount = 6;
    /**
     * Used only as the player's starting x coordinate in createPlayer.
     */
    private final float ninjaSpeed = 0.7f;
    private Vector2 spawnPosition;
    @SuppressWarnings("FieldCanBeLocal")
    private final float zombieScale = 1.5f;
    Skin skin;
    I18NBundle bundle;
    /**
     * Incremented once per render; resetCoffins sets it back to 0 when the coffins are first
     * placed, so bossSpawnFrame counts from screen creation and timeLimit counts from coffin
     * placement.
     */
    private int frameCounter = 0;
    /**
     * Counted in removeOneCoffin; reaching victoryCount ends the level in updateGhosts.
     */
    private int openedCoffins = 0;
    boolean levelEnded = false;

    /**
     * Keeps bodies inside the playfield by teleporting them. A player below y 1.4 is moved to y
     * 8.5 with a small downward speed, and x wraps around: a player at x -0.1 goes to 8.0, and
     * because the right-hand test is strictly greater than 8.0 that player is not sent straight
     * back. Enemies not named fantasma that fall below y 1.4 are moved to y 8.5 with a vertical
     * speed of -1.5, but the break means only the first such enemy in list order is moved per
     * frame.
     */
    private void clampPlayerBounds() {
        Vector2 vector = Vector2.Zero;
        if (player.getBodyY() < 1.4f) {
            vector = player.getBody().getPosition();
            vector.y = 8.5f;
            player.getBody().setTransform(vector.x, vector.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }
        if (player.getBodyX() < 0) {
            vector = player.getBody().getPosition();
            vector.x = 8.0f;
            player.getBody().setTransform(vector.x, vector.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        if (player.getBodyX() > 8.0f) {
            vector = player.getBody().getPosition();
            vector.x = 0;
            player.getBody().setTransform(vector.x, vector.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }
        for (Enemy zombie: zombies) {
            vector = zombie.getBody().getPosition();
            if (vector.y < 1.4f){
                if (zombie.getName().compareTo("fantasma")!=0) {
                    vector.y = 8.5f;
                    zombie.getBody().setTransform(vector.x, vector.y, 0);
                    zombie.getBody().setLinearVelocity(zombie.getBody().getLinearVelocity().x, -1.5f);
                    break;
                }
            }

        }
    }

    /**
     * Projectile actors whose isHit is true are destroyed and given a removeActor action; the
     * actor leaves the stage when that action runs in a later stage.act, so the stage's actor
     * array is not changed while this loop walks it.
     */
    private void removeDeadProjectiles(){
        for (Actor actor: stage.getActors()){
            if (actor instanceof ProjectileActor){
                if (((ProjectileActor) actor).isHit()) {
                    ((ProjectileActor)actor).destroy();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Acts on Projectile actors rather than enemies: any whose checkBounds returns true has its
     * body removed and is queued for removal from the stage in the same deferred way as
     * removeDeadProjectiles.
     */
    private void removeDeadZombies(){
        for (Actor actor: stage.getActors()){
            if (actor instanceof Projectile){
                if (((Projectile) actor).checkBounds()) {
                    ((Projectile)actor).removeBody();
                    actor.addAction(Actions.removeActor());
                }
            }
        }
    }

    /**
     * Adds a Platform actor, with two 48 by 64 regions from the ninja sheet, for every object
     * named muelle2 in the crearmuelles layer. The map x gets 18 pixels added before the division
     * by pixelsPerUnit, so an object at x 100 is placed at 118 / pixelsPerUnit world units. Every
     * object in the layer needs a name, since getName() is dereferenced directly, and the player
     * must already exist.
     */
    private void spawnMuelles(){
        MapObject object;
        MapLayer muelles = map.getLayers().get("crearmuelles");
        MapObjects objects = muelles.getObjects();
        Vector2 position;
        for (int i = 0; i < objects.getCount(); i++) {
            object = objects.get(i);
            if (object.getName().equals("muelle2")) {
                float posX = ((float)object.getProperties().get("x") + 18) / ZombieGame.pixelsPerUnit;
                float posY = (float)object.getProperties().get("y") / ZombieGame.pixelsPerUnit;
                position = new Vector2(posX, posY);
                TextureRegion frame = new TextureRegion(ninjaSheet, 512, 448, 48, 64);
                TextureRegion original = new TextureRegion(ninjaSheet, 560, 448, 48, 64);
                Platform jumpPlat = new Platform(assets, world, contactListener, position, frame, original, player, 11);
                stage.addActor(jumpPlat);
            }
        }
    }

    /**
     * Touch input is ignored while the contact listener reports the player hurt. Left and right
     * are tested independently, so holding both calls both moves in the same frame.
     */
    private void handleTouchInput() {
        if (contactListener.getPlayerHurt())
            return;

        if (touchControls.isRightHeld())
            player.moveRight();

        if (touchControls.isLeftHeld())
            player.moveLeft();

        if (touchControls.isJumpPressed())
            player.jump();

        // The alt jump flag is cleared only when a shot actually starts; a press made while
        // player.shooting is true stays latched and fires as soon as the current shot ends.
        if (touchControls.isJumpAltPressed()) {
            if (!player.shooting) {
                touchControls.clearJumpAltPressed();
                player.shoot();
                shotSound.play();
            }
        }
    }

    /**
     * Sets the tornillos hit values, builds the two animation strips into tornillosFrames, and
     * spawns one Enemy per zombietornillos1 or zombietornillos2 object, recording each position in
     * spawnPoints. The two names differ only in their pixel offsets: 14 and 5 for the first, 16
     * and 1 for the second.
     */
    private void spawnTornillos() {
        tornillosHits[0] = 6;
        tornillosHits[1] = 12;
        TextureRegion tornillosFrame = new TextureRegion(spriteSheet2, 0, 0, 1024, 171);
        TextureRegion tornillosFrameWide = new TextureRegion(spriteSheet2, 0, 171, 1024, 85);
        tornillosFrames[0] = tornillosFrame;
        tornillosFrames[1] = tornillosFrameWide;
        MapObject object;
        MapLayer zombies = map.getLayers().get("crearzombies");
        MapObjects objects = zombies.getObjects();
        for (int i = 0; i < objects.getCount(); i++) {
            object = objects.get(i);
            if (object.getName().equals("zombietornillos1")) {
                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0, 0, "izquierda", tornillosFrames, false, "tornillos", zombieScale, tornillosHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombietornillos2")) {
                float posX = ((float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 1f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0, 0, "izquierda", tornillosFrames, false, "tornillos", zombieScale, tornillosHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Same pattern for the cerebro kind, with five regions. cerebroHealth is set just before each
     * spawnZombie call because spawnZombie reads that field for setBrainCooldown, giving 150 to
     * zombiecerebro1 and 250 to zombiecerebro2; moving the assignment after the call would give
     * the enemy the previous value.
     */
    private void spawnCerebros() {
        cerebroHits[0] = 6;
        cerebroHits[1] = 12;
        cerebroHits[2] = 8;
        TextureRegion cerebroFrame = new TextureRegion(spriteSheet2, 0, 256, 1024, 171);
        TextureRegion cerebroFrameWide = new TextureRegion(spriteSheet2, 0, 427, 1024, 85);
        TextureRegion cerebroFrameSword = new TextureRegion(spriteSheet2, 0, 512, 1024, 128);
        TextureRegion cerebroFrameSword2 = new TextureRegion(spriteSheet2, 512, 640, 150, 128);
        TextureRegion cerebroFrameSword3 = new TextureRegion(spriteSheet2, 672, 640, 114, 128);
        cerebroFrames[0] = cerebroFrame;
        cerebroFrames[1] = cerebroFrameWide;
        cerebroFrames[2] = cerebroFrameSword;
        cerebroFrames[3] = cerebroFrameSword2;
        cerebroFrames[4] = cerebroFrameSword3;
        MapObject object;
        MapLayer zombies = map.getLayers().get("crearzombies");
        MapObjects objects = zombies.getObjects();
        for (int i = 0; i < objects.getCount(); i++) {
            object = objects.get(i);
            if (object.getName().equals("zombiecerebro1")) {
                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                cerebroHealth=150;
                spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, spawnPosition.x, "izquierda", cerebroFrames, false, "cerebro", zombieScale, cerebroHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecerebro2")) {
                float posX = ((float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                cerebroHealth=250;
                // The second cerebro is spawned with hidden true, the derecha movement and 7.36 as
                // its left point.
                spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, spawnPosition.x, "derecha", cerebroFrames, false, "cerebro", zombieScale, cerebroHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Same pattern for the cacerola kind; cacerolaHealth is set before each spawn because
     * spawnZombie passes it to setPanCooldown, giving 150 to zombiecacerola1 and 250 to
     * zombiecacerola2.
     */
    private void spawnCacerolas() {
        cacerolaHits[0] = 6;
        cacerolaHits[1] = 14;
        cacerolaHits[2] = 8;
        TextureRegion cacerolaFrameSword = new TextureRegion(spriteSheet3, 0, 0, 1024, 171);
        TextureRegion cacerolaFrameSword2 = new TextureRegion(spriteSheet3, 0, 171, 1024, 73);
        TextureRegion cacerolaFrameSword3 = new TextureRegion(spriteSheet3, 0, 244, 1024, 128);
        TextureRegion cacerolaFrameSword4 = new TextureRegion(spriteSheet3, 512, 762, 178, 128);
        TextureRegion cacerolaFrameSword5 = new TextureRegion(spriteSheet3, 690, 762, 114, 128);
        cacerolaFrames[0] = cacerolaFrameSword;
        cacerolaFrames[1] = cacerolaFrameSword2;
        cacerolaFrames[2] = cacerolaFrameSword3;
        cacerolaFrames[3] = cacerolaFrameSword4;
        cacerolaFrames[4] = cacerolaFrameSword5;
        MapObject object;
        MapLayer zombies = map.getLayers().get("crearzombies");
        MapObjects objects = zombies.getObjects();
        for (int i = 0; i < objects.getCount(); i++) {
            object = objects.get(i);
            if (object.getName().equals("zombiecacerola1")) {
                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                cacerolaHealth=150;
                cacerolaHealth=150;
                spawnZombie(world, player, contactListener, spawnPosition, true, 0, 0, "izquierda", cacerolaFrames, false, "cacerola", zombieScale, cacerolaHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiecacerola2")) {
                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                cacerolaHealth=250;
                spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, spawnPosition.x, "izquierda", cacerolaFrames, false, "cacerola", zombieScale, cacerolaHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Same pattern for the momia kind with four regions, the third cut from spriteSheet3Bis; both
     * names spawn hidden with the same offsets and arguments.
     */
    private void spawnMomias() {
        momiaHits[0] = 6;
        momiaHits[1] = 14;
        momiaHits[2] = 8;
        momiaHits[3] = 8;
        TextureRegion momiaFrameSword1 = new TextureRegion(spriteSheet3, 0, 372, 1024, 171);
        TextureRegion momiaFrameSword2 = new TextureRegion(spriteSheet3, 0, 543, 1024, 73);
        TextureRegion momiaFrameSword3 = new TextureRegion(spriteSheet3Bis, 0, 0, 1024, 128);
        TextureRegion momiaFrameSword4 = new TextureRegion(spriteSheet3, 0, 616, 1024, 128);
        momiaFrames[0] = momiaFrameSword1;
        momiaFrames[1] = momiaFrameSword2;
        momiaFrames[2] = momiaFrameSword3;
        momiaFrames[3] = momiaFrameSword4;
        MapObject object;
        MapLayer zombies = map.getLayers().get("crearzombies");
        MapObjects objects = zombies.getObjects();
        for (int i = 0; i < objects.getCount(); i++) {
            object = objects.get(i);
            if (object.getName().equals("zombiemomia1")) {
                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                spawnZombie(world, player, contactListener, spawnPosition, true, 0, 0, "izquierda", momiaFrames, false, "momia", zombieScale, momiaHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiemomia2")) {
                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 6f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                spawnZombie(world, player, contactListener, spawnPosition, true, 0, 0, "izquierda", momiaFrames, false, "momia", zombieScale, momiaHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Same pattern for the fantasma kind, spawned with the circular movement strings;
     * clampPlayerBounds never teleports enemies with this name.
     */
    private void spawnFantasmas() {
        fantasmaHits[0] = 7;
        fantasmaHits[1] = 7;
        TextureRegion fantasmaFrameSword = new TextureRegion(spriteSheet4, 0, 0, 1024, 182);
        TextureRegion fantasmaFrameSword2 = new TextureRegion(spriteSheet4, 0, 182, 1024, 188);
        fantasmaFrames[0] = fantasmaFrameSword;
        fantasmaFrames[1] = fantasmaFrameSword2;
        MapObject object;
        MapLayer zombies = map.getLayers().get("crearzombies");
        MapObjects objects = zombies.getObjects();
        for (int i = 0; i < objects.getCount(); i++) {
            object = objects.get(i);
            if (object.getName().equals("zombiefantasma1")) {
                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                spawnZombie(world, player, contactListener, spawnPosition, false, spawnPosition.x, 7, "movimientocircularderecha", fantasmaFrames, false, "fantasma", zombieScale, fantasmaHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiefantasma2")) {
                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0.7f, spawnPosition.x, "movimientocircularizquierda", fantasmaFrames, false, "fantasma", zombieScale, fantasmaHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Spawns the chica enemies; their hits array is chicoHits, which is still all zeros unless
     * spawnChicos has already run, as it does in spawnAllZombies.
     */
    private void spawnChicas() {
        TextureRegion chicaFrameSword = new TextureRegion(spriteSheet, 0, 206, 1024, 71);
        TextureRegion chicaFrameSword2 = new TextureRegion(spriteSheet, 0, 277, 1024, 128);
        chicaFrames[0] = chicaFrameSword;
        chicaFrames[1] = chicaFrameSword2;
        MapObject object;
        MapLayer zombies = map.getLayers().get("crearzombies");
        MapObjects objects = zombies.getObjects();
        for (int i = 0; i < objects.getCount(); i++) {
            object = objects.get(i);
            if (object.getName().equals("zombiechica1")) {
                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                spawnZombie(world, player, contactListener, spawnPosition, false, 0.6f, spawnPosition.x, "izquierda", chicaFrames, false, "chica", zombieScale, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechica2")) {
                float posX = ((float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 1f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                spawnZombie(world, player, contactListener, spawnPosition, true, 7.36f, spawnPosition.x, "derecha", chicaFrames, false, "chica", zombieScale, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Spawns the chico enemies. The odd-numbered names are flipped through a negative scale and
     * get a 0.4-unit span ending at their x; the even ones are hidden and get the span starting at
     * their x. For a spawn x of 3.0, chico1 gets points 2.6 and 3.0 and chico2 gets 3.0 and 3.4.
     */
    private void spawnChicos() {
        chicoHits[0] = 15;
        chicoHits[1] = 10;
        TextureRegion chicoFrameSword = new TextureRegion(spriteSheet, 0, 0, 1024, 82);
        TextureRegion chicoFrameSword2 = new TextureRegion(spriteSheet, 0, 82, 1024, 124);
        chicoFrames[0] = chicoFrameSword;
        chicoFrames[1] = chicoFrameSword2;
        MapObject object;
        MapLayer zombies = map.getLayers().get("crearzombies");
        MapObjects objects = zombies.getObjects();
        for (int i = 0; i < objects.getCount(); i++) {
            object = objects.get(i);
            if (object.getName().equals("zombiechico1")) {
                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                spawnZombie(world, player, contactListener, spawnPosition, false, spawnPosition.x-0.4f, spawnPosition.x, "izquierda", chicoFrames, false, "chico", -zombieScale, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico2")) {
                float posX = ((float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 16f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                spawnZombie(world, player, contactListener, spawnPosition, true, spawnPosition.x, spawnPosition.x+0.4f, "derecha", chicoFrames, false, "chico", zombieScale, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico3")) {
                float posX = ((float) object.getProperties().get("x") + 14f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 5f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                spawnZombie(world, player, contactListener, spawnPosition, false, spawnPosition.x-0.4f, spawnPosition.x, "izquierda", chicoFrames, false, "chico", -zombieScale, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
            if (object.getName().equals("zombiechico4")) {
                float posX = ((float) object.getProperties().get("x") + 16f) / ZombieGame.pixelsPerUnit;
                float posY = ((float) object.getProperties().get("y") + 16f) / ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(posX, posY);
                spawnZombie(world, player, contactListener, spawnPosition, true, spawnPosition.x, spawnPosition.x+0.4f, "derecha", chicoFrames, false, "chico", zombieScale, chicoHits, false);
                spawnPoints.add(spawnPosition);
            }
        }
    }

    /**
     * Runs every frame once the victory count is reached. The first call creates one Coffin per
     * spawn point and resets frameCounter so the time limit starts now; each call then tries to
     * remove one opened coffin. If spawnPoints is empty, coffin stays null, so this block repeats
     * on every call and frameCounter is reset each frame.
     */
    private void resetCoffins(){
        // Coffins are only placed once, on the first call.
        if (coffin==null) {
            frameCounter = 0;
            for (Vector2 vector : spawnPoints) {
                // Each new coffin overwrites the coffin field; only its non-null state matters, as
                // the guard above.
                coffin = new Coffin(coffinId, world, vector, coffinFrame, coffinFrameAlt
                        , assets);
                coffin.setName(coffinId);
                coffins.add(coffin);
                stage.addActor(coffin);
            }
        }
        removeOneCoffin();
    }

    /**
     * Each call launches every coffin flagged hit and marks it caught; the first such coffin that
     * is also dead is destroyed, queued for stage removal and counted. At most one coffin is
     * counted per call, so two coffins that die in the same frame are counted over two frames.
     */
    public void removeOneCoffin() {
        Coffin selected = null;
        for (Coffin coffin : coffins) {
            if (!coffin.hit)
                continue;
            coffin.launch();
            coffin.caught = true;
            if (coffin.dead) {
                coffin.destroy();
                coffin.addAction(Actions.removeActor());
                openedCoffins++;
                selected = coffin;
                break;
            }
        }
        // The list is changed only after the loop, since removing inside the for-each would throw
        // ConcurrentModificationException.
        if (selected != null)
            coffins.remove(selected);
    }

    /**
     * Turns at most one revived ZombieActor per call back into a fresh Enemy of the same name at
     * its position, using the movimientolibre movement and the shared frame and hit arrays.
     * Entries that are not revived, or that updateGhosts marked finished earlier in this frame,
     * are skipped and have finished cleared, so finished blocks conversion only in a frame where
     * updateGhosts set it again.
     */
    public void convertGhostsToZombies() {
        ZombieActor selected = null;
        for (ZombieActor fleeingZombie : fleeingZombies) {
            if (!fleeingZombie.revived || fleeingZombie.finished) {
                fleeingZombie.finished = false;
                continue;
            }
            // The position is read before removeBody because the body is gone afterwards.
            Vector2 vector = fleeingZombie.getBody().getPosition();
            fleeingZombie.removeBody();
            fleeingZombie.remove();
            if (fleeingZombie.getName().compareTo("chica")==0){
                spawnType="chica";
                // Compared with spawnZombie, rebuilt enemies pass true as removed, and the scale
                // argument varies by kind: 0 for chica, 1 for chico, tornillos, cerebro and
                // cacerola, 1.5 for momia and fantasma; only chica passes true as lloron.
                currentZombie = new Enemy(assets, stage, world, player, contactListener, vector, 0, 0, "movimientolibre", chicaFrames, true, 0, chicoHits, true, spawnType);
                currentZombie.setName("chica");
            }else if (fleeingZombie.getName().compareTo("chico")==0) {
                spawnType = "chico";
                currentZombie = new Enemy(assets, stage, world, player, contactListener, vector, 0, 0, "movimientolibre", chicoFrames, true, 1, chicoHits, false, spawnType);
                currentZombie.setName("chico");
            }else if (fleeingZombie.getName().compareTo("tornillos")==0) {
                spawnType = "tornillos";
                currentZombie = new Enemy(assets, stage, world, player, contactListener, vector, 0, 0, "movimientolibre", tornillosFrames, true, 1, tornillosHits, false, spawnType);
                currentZombie.setName("tornillos");
            }else if (fleeingZombie.getName().compareTo("cerebro")==0) {
                spawnType = "cerebro";
                currentZombie = new Enemy(assets, stage, world, player, contactListener, vector, 0, 0, "movimientolibre", cerebroFrames, true, 1, cerebroHits, false, spawnType);
                currentZombie.setName("cerebro");
                // randomInt(1, 3) picks the cooldown: 1 gives 150, 2 gives 200, 3 gives 250, and
                // any other result keeps the 150 default.
                int radomCerebroHealth=currentZombie.randomInt(1, 3);
                int cerebroMyHealth=150;
                switch (radomCerebroHealth){
                    case 1:
                        cerebroMyHealth=150;
                        break;
                    case 2:
                        cerebroMyHealth=200;
                        break;
                    case 3:
                        cerebroMyHealth=250;
                        break;
                }
                currentZombie.setBrainCooldown(cerebroMyHealth);
            }else if (fleeingZombie.getName().compareTo("cacerola")==0) {
                spawnType = "cacerola";
                currentZombie = new Enemy(assets, stage, world, player, contactListener, vector, 0, 0, "movimientolibre", cacerolaFrames, true, 1, cacerolaHits, false, spawnType);
                currentZombie.setName("cacerola");
                int radomCacerolaHealth=currentZombie.randomInt(1, 3);
                int cacerolaMyHealth=150;
                switch (radomCacerolaHealth){
                    case 1:
                        cacerolaMyHealth=150;
                        break;
                    case 2:
                        cacerolaMyHealth=200;
                        break;
                    case 3:
                        cacerolaMyHealth=250;
                        break;
                }
                currentZombie.setPanCooldown(cacerolaMyHealth);
            }else if (fleeingZombie.getName().compareTo("momia")==0) {
                spawnType = "momia";
                currentZombie = new Enemy(assets, stage, world, player, contactListener, vector, 0, 0, "movimientolibre", momiaFrames, true, 1.5f, momiaHits, false, spawnType);
                currentZombie.setName("momia");
            }else if (fleeingZombie.getName().compareTo("fantasma")==0) {
                spawnType = "fantasma";
                currentZombie = new Enemy(assets, stage, world, player, contactListener, vector, 0, 0, "movimientolibre", fantasmaFrames, true, 1.5f, fantasmaHits, false, spawnType);
                currentZombie.setName("fantasma");
            }

            // The rebuilt Enemy joins zombies, so it can be disabled and converted again later.
            zombies.add(currentZombie);
            stage.addActor(currentZombie);
            // Take it off the collection of zombies to remove.
            selected = fleeingZombie;
            // Leaving after one conversion keeps the for-each from seeing the list change.
            break;
        }
        if (selected != null)
            fleeingZombies.remove(selected);
    }

    /**
     * Converts the first Enemy whose disabled flag is set: its position is saved, its body
     * destroyed and the actor queued for removal, and a ZombieActor of the same name is built from
     * the plain, Wide and Alt regions and added to fleeingZombies and the stage.
     */
    public void convertZombiesToGhosts() {
        for (Enemy zombie : zombies) {
            if (zombie.disabled) {
                Vector2 vector = zombie.getBody().getPosition();
                zombie.destroyBody();
                zombie.addAction(Actions.removeActor());
                if (zombie.getName().compareTo("chica")==0){
                    fleeingZombie = new ZombieActor(world, contactListener, vector, chicaFrame, chicaFrameWide, chicaFrameAlt, assets, 6, zombieScale);
                    fleeingZombie.setName("chica");
                }else if (zombie.getName().compareTo("chico")==0) {
                    fleeingZombie = new ZombieActor(world, contactListener, vector, chicoFrame, chicoFrameWide, chicoFrameAlt, assets, 6, zombieScale);
                    fleeingZombie.setName("chico");
                }else if (zombie.getName().compareTo("tornillos")==0) {
                    fleeingZombie = new ZombieActor(world, contactListener, vector, tornillosFrame, tornillosFrameWide, tornillosFrameAlt, assets, 6, zombieScale);
                    fleeingZombie.setName("tornillos");
                }else if (zombie.getName().compareTo("cerebro")==0) {
                    fleeingZombie = new ZombieActor(world, contactListener, vector, cerebroFrame, cerebroFrameWide, cerebroFrameAlt, assets, 6, zombieScale);
                    fleeingZombie.setName("cerebro");
                }else if (zombie.getName().compareTo("cacerola")==0) {
                    fleeingZombie = new ZombieActor(world, contactListener, vector, cacerolaFrame, cacerolaFrameWide, cacerolaFrameAlt, assets, 6, zombieScale);
                    fleeingZombie.setName("cacerola");
                }else if (zombie.getName().compareTo("momia")==0) {
                    fleeingZombie = new ZombieActor(world, contactListener, vector, momiaFrame, momiaFrameWide, momiaFrameAlt, assets, 6, zombieScale);
                    fleeingZombie.setName("momia");
                }else if (zombie.getName().compareTo("fantasma")==0) {
                    fleeingZombie = new ZombieActor(world, contactListener, vector, fantasmaFrame, fantasmaFrameWide, fantasmaFrameAlt, assets, 6, zombieScale);
                    fleeingZombie.setName("fantasma");
                }

                fleeingZombies.add(fleeingZombie);
                stage.addActor(fleeingZombie);
                if (zombie != null)
                    zombies.remove(zombie);
                // After one conversion, disabled is cleared on every remaining enemy, so if two
                // enemies were disabled in the same frame only the first becomes a ZombieActor.
                Iterator<Enemy> it = zombies.iterator();

                while (it.hasNext()) {
                    Enemy z = it.next();
                    z.disabled = false;
                }

                // The loop ends here because zombies was just modified; continuing the for-each
                // would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * While the player is hurt it is paused and set dying each frame, and nothing else happens
     * until player.dead is true. Then one life is lost and the screen is torn down: with no lives
     * left the static Player.lives is reset to initialLives and the game-over screen is shown,
     * otherwise a new Level36Screen restarts the level. dispose runs before setScreen, and render
     * checks disposed right after this call.
     */
    private void checkLevelEnd() {
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                if (player.getLives() == 0) {
                    Player.lives = ZombieGame.initialLives;
                    // disposeSounds unloads calabaza.ogg from the asset manager; a restarted
                    // screen's loadSounds finds it missing and loads it again.
                    disposeSounds();
                    dispose();
                    if (zombies.size() > 0)
                        zombies.clear();

                    game.setScreen(new GameOverScreen((game)));
                } else {
                    if (calabazaMusic.isPlaying())
                        calabazaMusic.stop();
                    disposeSounds();
                    dispose();
                    if (zombies.size() > 0)
                        zombies.clear();
                    game.setScreen(new Level36Screen(game));
                }
            }
        }
    }

    private void updateGhosts(){
        ZombieActor eliminarRevivido = null;
        for (ZombieActor fleeingZombie : fleeingZombies) {
            // A ZombieActor with pendingRemoval is destroyed and marked finished on every frame it
            // stays in the list; only one that is also hitByPang loses its body and is taken off
            // the stage and the list, at most one per call.
            if (fleeingZombie.pendingRemoval) {
                fleeingZombie.destroy();
                fleeingZombie.finished = true;
                if (fleeingZombie.hitByPang) {
                    fleeingZombie.removeBody();
                    fleeingZombie.addAction(Actions.removeActor());
                    eliminarRevivido = fleeingZombie;
                    break;
                }
            }
        }

        if (eliminarRevivido != null)
            fleeingZombies.remove(eliminarRevivido);

        // Exact equality: the coffin phase runs only while groupIndex is exactly victoryCount. On
        // entry any boss is removed and its music stopped, and maybeSpawnBoss does not spawn one
        // while groupIndex equals victoryCount.
        if (ZombieActor.groupIndex == victoryCount) {
            if (boss!=null){
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss=null;
                if (calabazaMusic.isPlaying())
                    calabazaMusic.stop();
            }
            resetCoffins();
            // The level ends when frameCounter, reset at coffin placement, passes timeLimit or
            // victoryCount coffins are opened; at 60 frames per second the 1500-frame limit is 25
            // seconds. The screen is disposed before the LoadingScreen is set, and render checks
            // disposed right after this method.
            if ((frameCounter > timeLimit || openedCoffins == victoryCount) && !levelEnded) {
                if (calabazaMusic.isPlaying())
                    calabazaMusic.stop();
                if (levelMusic.isPlaying())
                    levelMusic.stop();
                dispose();
                if (zombies.size() > 0)
                    zombies.clear();
                game.setScreen(new LoadingScreen(game, level37Screen));
            }
        }
    }

    /**
     * Spawn order fixes the order of spawnPoints, and so of the coffins, and spawnChicos must come
     * before spawnChicas because chicas reuse chicoHits.
     */
    private void spawnAllZombies(){
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
        spawnCacerolas();
        spawnMomias();
        spawnFantasmas();
    }

    /**
     * Builds one Enemy, names it with type, applies the cerebro or cacerola cooldown from the
     * matching field, and adds it to zombies and the stage. The name set here is what
     * clampPlayerBounds and both conversion methods compare against. The world, player and
     * contactListener parameters shadow the fields of the same name; every caller passes those
     * fields.
     */
    @SuppressWarnings("SameParameterValue")
    private void spawnZombie(World world, Player player, CollisionListener contactListener, Vector2 position, boolean hidden, float leftpoint, float rightpoint, String movement, TextureRegion[] frames, boolean removed, String type, float scale, int[] hits, boolean lloron) {
        currentZombie = new Enemy(assets, stage, world, player, contactListener, position, leftpoint, rightpoint, movement, frames, removed, scale, hits, lloron, type);
        currentZombie.setName(type);
        if (type.equals("cerebro"))
            currentZombie.setBrainCooldown(cerebroHealth);
        if (type.equals("cacerola"))
            currentZombie.setPanCooldown(cacerolaHealth);
        zombies.add(currentZombie);
        stage.addActor(currentZombie);
    }

    /**
     * Fetches the sheets and the bundle from the asset manager, which must already hold them; only
     * sounds are loaded on demand in this class, and AssetManager.get throws if an asset is not
     * loaded.
     */
    private void loadTextures() {
        spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
        spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        spriteSheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        spriteSheet3Bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        spriteSheet4 = assets.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
        platformSheet = assets.get("gfx/plataformas/spritesheet.png", Texture.class);
        spriteSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet3.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        spriteSheet3Bis.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        platformSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        bundle = assets.get("location/bundle", I18NBundle.class);
        // Each kind's Wide region starts at the same corner as its plain region and is twice as
        // wide, 256 against 128 pixels.
        chicaFrame = new TextureRegion(spriteSheet, 0, 533, 128, 128);
        chicaFrameWide = new TextureRegion(spriteSheet, 0, 533, 256, 128);
        chicoFrame = new TextureRegion(spriteSheet, 0, 405, 128, 128);
        chicoFrameWide = new TextureRegion(spriteSheet, 0, 405, 256, 128);
        tornillosFrame = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
        tornillosFrameWide = new TextureRegion(spriteSheet2, 0, 640, 256, 128);
        cerebroFrame = new TextureRegion(spriteSheet2, 256, 640, 128, 128);
        cerebroFrameWide = new TextureRegion(spriteSheet2, 256, 640, 256, 128);
        cacerolaFrame = new TextureRegion(spriteSheet3, 0, 762, 128, 128);
        cacerolaFrameWide = new TextureRegion(spriteSheet3, 0, 762, 256, 128);
        momiaFrame = new TextureRegion(spriteSheet3, 256, 762, 128, 128);
        momiaFrameWide = new TextureRegion(spriteSheet3, 256, 762, 256, 128);
        fantasmaFrame = new TextureRegion(spriteSheet4, 0, 785, 128, 128);
        fantasmaFrameWide = new TextureRegion(spriteSheet4, 0, 785, 256, 128);
        chicoFrameAlt = new TextureRegion(spriteSheet, 0, 661, 128, 128);
        chicaFrameAlt = new TextureRegion(spriteSheet, 128, 661, 128, 128);
        tornillosFrameAlt = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
        cerebroFrameAlt = new TextureRegion(spriteSheet2, 128, 768, 128, 128);
        cacerolaFrameAlt = new TextureRegion(spriteSheet3, 0, 890, 128, 128);
        momiaFrameAlt = new TextureRegion(spriteSheet3, 128, 890, 128, 128);
        fantasmaFrameAlt = new TextureRegion(spriteSheet4, 512, 785, 128, 128);
    }

    /**
     * Feeds the frame time, capped at 0.25 s, into the accumulator that the step below drains.
     * When frames take longer than 1/60 s the simulation runs slower than real time and the
     * leftover grows: for a 0.05 s frame the accumulator goes from 0 to 0.05, one step runs, and
     * about 0.033 s carries over to the next frame.
     */
    private void updatePhysics() {

        float deltaTime = Gdx.graphics.getDeltaTime();
        accumulator += Math.min(deltaTime, 0.25f);

        // At most one fixed 1/60 s step per frame.
        if (accumulator >= 0.016666668f) {
            accumulator -= 0.016666668f;
            world.step(0.016666668f, 6, 2);
        }
    }

    /**
     * The StretchViewport keeps an 800 by 928 virtual area and stretches it to any window shape;
     * the stage has to exist before loadMapAndWorld, which builds the Hud on it and copies its
     * camera matrix.
     */
    private void createSkinAndStage() {
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        stage = new ExitKeyStage(this, new StretchViewport(800f, 928f));
    }

    /**
     * Cuts the player, coffin, boss and platform regions and creates the player at (ninjaSpeed,
     * ninjaJumpHeight), that is (0.7, 1.7) world units. The Player receives world, contactListener
     * and touchControls, so loadMapAndWorld must have run first.
     */
    private void createPlayer() {
        player = null;

        TextureRegion frame = new TextureRegion(ninjaSheet, 0, 0, 768, 64);
        TextureRegion original = new TextureRegion(ninjaSheet, 0, 64, 512, 64);
        TextureRegion original2 = new TextureRegion(ninjaSheet, 0, 128, 512, 64);
        TextureRegion original3 = new TextureRegion(ninjaSheet, 0, 192, 256, 64);
        TextureRegion original4 = new TextureRegion(ninjaSheet, 0, 576, 512, 64);
        TextureRegion tornillo = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
        bossFrame = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
        coffinFrame = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
        coffinFrameAlt = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
        platformFrame = new TextureRegion(platformSheet, 0, 288, 64, 32);

        ninjaFrames =  new TextureRegion[7];
        ninjaFrames[0] = original3;
        ninjaFrames[1] = frame;
        ninjaFrames[2] = original;
        ninjaFrames[3] = original2;
        ninjaFrames[4] = tornillo;
        ninjaFrames[6] = original4;

        Vector2 initPosition = new Vector2(ninjaSpeed, ninjaJumpHeight);
        player = new Player(world, contactListener, stage, ninjaFrames, initPosition, true, touchControls, false, assets);
        stage.addActor(player);
    }

    /**
     * Each file is queued and loaded synchronously with finishLoading only if the manager does not
     * hold it yet, so a restarted screen reuses what is already loaded; both music tracks are set
     * to loop.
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
     * Unloads only the calabaza track; level.ogg and the sound effects stay in the manager for the
     * next screen.
     */
    final void disposeSounds() {
        assets.unload("sounds/music/calabaza.ogg");
        if (levelMusic.isPlaying())
            levelMusic.stop();
        if (calabazaMusic.isPlaying())
            calabazaMusic.stop();
    }

    /**
     * Places the boss a tenth of widthUnit across at y 7.8, starts its music, and sets bossSpawned
     * so this screen makes no second boss.
     */
    private void spawnBoss() {
        Vector2 bossPosition = new Vector2((ZombieGame.widthUnit / 10f), 7.8f);
        boss = new Boss(world, contactListener, bossPosition, bossFrame, assets, player);
        stage.addActor(boss);
        bossSpawned = true;
        calabazaMusic.play();
    }

    /**
     * A boss appears at most once per screen, on the first frame after bossSpawnFrame while the
     * victory count is not reached; contains with identity comparison also skips the spawn if the
     * current boss object is already on the stage.
     */
    private void maybeSpawnBoss(){
        if(!bossSpawned&&frameCounter>bossSpawnFrame&&ZombieActor.groupIndex!=victoryCount){
            if (!stage.getActors().contains(boss, true))
            spawnBoss();
        }
    }

    /**
     * Adds an upward MovingPlatform for every plataforma1 object. Its two pause values bracket the
     * spawn height: for posY 4.0 they are 6.3 and 1.5. Only the last platform created stays in the
     * platform field.
     */
    private void createPlatforms() {
        for (MapObject obstacle : map.getLayers().get("crearplataformas").getObjects()) {
            if (obstacle.getName().equals("plataforma1")) {
                float posX = (float)obstacle.getProperties().get("x") + 14f;
                float posY = (float) obstacle.getProperties().get("y") + 5f;
                posX = posX / ZombieGame.pixelsPerUnit;
                posY = posY / ZombieGame.pixelsPerUnit;
                platformPosition = new Vector2(posX, posY);
                float widthPlatforms = 0.64f;
                float heightPlatforms = 0.32f;
                float speedPlatforms = -0.5f;
                float pauseTime=2.3f+posY;
                float pauseTime1=posY-2.5f;
                platform = new MovingPlatform(world, platformPosition, pauseTime, pauseTime1, widthPlatforms, heightPlatforms, "arriba", platformFrame, contactListener, speedPlatforms, false);
                stage.addActor(platform);
            }
        }
    }


    /**
     * Creates the touch Hud with the saved score, loads the TMX map and its renderer, and makes
     * the Box2D world with gravity of -10 on y and body sleeping enabled. The contact listener is
     * attached here, before any body exists, and the same instance is passed to the player,
     * enemies, platforms and boss created afterwards.
     */
    private void loadMapAndWorld() {
        touchControls = new Hud(stage, assets, levelString, Hud.loadScore(), ninjaSheet);
        mapLoader = new TmxMapLoader();
        map = mapLoader.load(mapPathLevel36m2);
        mapRenderer = new OrthogonalTiledMapRenderer(map);
        // A copy of the stage camera's combined matrix scaled by pixelsPerUnit, so coordinates in
        // world units map to the stage's pixel space.
        projectionMatrix = new Matrix4(stage.getCamera().combined);
        projectionMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);
        debugRenderer = new Box2DDebugRenderer();
        // Static shapes in the debug renderer are drawn red.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
        world = new World(new Vector2(0, -10f), true);
        contactListener = new CollisionListener();
        world.setContactListener(contactListener);
    }

    /**
     * Last coffin created by resetCoffins; still null means the coffins have not been placed yet.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Coffin coffin=null;


    /**
     * Every coffin gets this same string as both its id argument and its actor name.
     */
    private final String coffinId="ataud";
    private final float ninjaJumpSpeedAlt = 6.0f;
    private final float ninjaJumpHeight = 1.7f;
    private final String levelString = "36 2-5";
    private final String mapPathLevel36m2 = "gfx/tmx/level36/level36_2.tmx";
    /**
     * Passed to LoadingScreen to pick the screen that follows this one.
     */
    private final String level37Screen = "level36_3";
    Music levelMusic;
    Music calabazaMusic;
    /**
     * Measured in frames from coffin placement.
     */
    private final int timeLimit = 1500;
    private String spawnType="";
    @SuppressWarnings("FieldCanBeLocal")
    private MovingPlatform platform=null;
    private float accumulator = 0;
    private Vector2 platformPosition;
    /**
     * Runs as a field initializer right after super(game) returns and before the constructor body,
     * so game must already be set by BaseScreen's constructor when loadSounds uses assets.
     */
    private final AssetManager assets = game.getAssets();
    /**
     * Read by spawnZombie as the cooldown for the next cerebro or cacerola; the spawn methods set
     * them right before each call.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private int cerebroHealth=0, cacerolaHealth=0;
    private ZombieGame mainGame;

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void pause() {
      super.pause();
    }

    @Override
    public void resume() {
      super.resume();
    }

    /**
     * Only the viewport's screen size is set here; the 800 by 928 virtual size stays the same.
     */
    @Override
    public void resize(int width, int height) {
        stage.getViewport().setScreenSize(width, height);
    }

    /**
     * The stage receives all input, and the back key is caught so it reaches the stage rather than
     * being handled by the system; the looping level music starts here.
     */
    @Override
    public void show() {
      super.show();
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);
        levelMusic.play();
    }

    /**
     * Physics steps before stage.act so actors read the new body positions, and drawing follows
     * acting. checkLevelEnd and updateGhosts can dispose this screen and set a new one, so render
     * returns when disposed is set rather than touching the released world. The enemy cycle and
     * boss check pause while the player is dying, while clamping and projectile cleanup keep
     * running.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
        frameCounter++;
        handleTouchInput();
        updatePhysics();
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();
        checkLevelEnd();
        if (disposed) return;
        clampPlayerBounds();
        if (!player.isDying()) {
            convertZombiesToGhosts();
            updateGhosts();
            if (disposed) return;
            convertGhostsToZombies();
            maybeSpawnBoss();
        }
        // Removals queued here take effect during the next frame's stage.act.
        removeDeadZombies();
        removeDeadProjectiles();
    }

    /**
     * Bodies are destroyed before world.dispose, the world they belong to. This runs on every
     * restart, game over and level exit, so on Android the current Hud score is submitted through
     * ZombieGame.services each time. Textures and sounds taken from the asset manager are left
     * loaded.
     */
    @Override
    public void dispose() {
        super.dispose();
        touchControls.dispose();
        mapLoader = null;
        if (map != null)
            map.dispose();
        if (mapRenderer != null)
            mapRenderer.dispose();
        if (player != null){
            player.destroyBody();
        }
        if (boss!=null){
           boss.removeBody();
        }
        if (platform != null){
            platform.removeBody();
        }
        for (Enemy zombie: zombies) {
            zombie.destroyBody();
        }
        for (Coffin coffin: coffins) {
            coffin.destroy();
        }
        if (hud != null)
            hud.destroy();
        for (Actor actor : stage.getActors()) {
            actor.addAction(Actions.removeActor());
        }
        stage.dispose();
        world.dispose();
        if (debugRenderer != null) debugRenderer.dispose();
        if (skin != null) skin.dispose();
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.submitScore(Hud.getScore());
                break;
            default:
                break;
        }
    }
}
