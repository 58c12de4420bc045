/*
 * Runs one platform level as a libGDX screen: it loads a Tiled map, builds Box2D bodies from the
 * map's layers, and places the player, axes and seven kinds of Enemy at named map objects. The
 * constructor runs its setup steps in a fixed order, because later steps use the stage, world,
 * contact listener, map and player that earlier ones create. Each render steps physics at a fixed
 * rate, draws, checks whether the player has died, and then moves enemies through a cycle. A
 * disabled Enemy becomes a ZombieActor in mostrarvueltos, a revived ZombieActor turns back into a
 * free-moving Enemy in updateLiveFigures, and a pang-hit one is dropped in updateLevelState. A
 * boss can join after a delay. Once ZombieActor.groupIndex equals 6, coffins appear at every
 * recorded spawn point, and the level ends either after 1500 frames or after 6 coffins are saved,
 * opening a story MenuScreen; running out of lives opens GameOverScreen instead.
 */
package com.elratec.halloweenzombie.screens.level2;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.HazardActor;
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
 * Setup methods and field initializers read the game field inherited from BaseScreen. All
 * per-frame work starts from render.
 */
public class LevelScreen extends BaseScreen {
    // ----------------------------- TERMINOS CONSTANTES --------------------------
    private final int tiempoJefe = 4450;
    /**
     * Holds the same value, 6, that updateLevelState compares against ZombieActor.groupIndex and
     * savedCount as literals, so editing this field alone changes neither check.
     */
    private final int cantidadNivel = 6;
    private final float zoomCamara = 6f;
    private final float delayAnimacion = 1.50f;
    /**
     * velAtaud and velHacha become the x and y of the velocity vector given to Player in jugador,
     * that is (0.70, 1.70).
     */
    private final float velAtaud = 0.70f;
    private final float velHacha = 1.70f;
    /**
     * Level label passed to the Hud constructor in mapas.
     */
    private final String nivelCompleto = "34 4-4";
    /**
     * Map loaded by mapas. It must contain the crearzombies and crearhachas object layers and the
     * tag layers read in bordes, because the spawn loops dereference the layers without a null
     * check.
     */
    private final String mapa = "gfx/tmx/level34/level34_4.tmx";
    /**
     * Same number as the score threshold that updateLevelState checks and stores when the level is
     * finished.
     */
    private final int nivelNumero = 34;
    /**
     * nombreFinal and historia hold the same strings that updateLevelState passes as literals to
     * MenuScreen.
     */
    private final String nombreFinal = "level35_1";
    private final String historia = "historialevel35";
    private final String nombreAtaud = "ataud";
    /**
     * Same value as the 1500-frame end timer checked in updateLevelState.
     */
    private final int tiempoFinal = 1500;
    /**
     * Field initializers run after super(game) returns, so the inherited game field is already set
     * when the asset manager is fetched here. All textures, sounds and the bundle below come from
     * this manager.
     */
    private final AssetManager manager = game.getAssets();
    /**
     * Enemies that are currently hostile. mostrarvueltos removes one when it is converted,
     * updateLiveFigures adds new ones, and it is cleared when the screen is left.
     */
    LinkedList<Enemy> zombies = new LinkedList<Enemy>(); // todos los zombies del nivel
    /**
     * Figures created by mostrarvueltos. An entry leaves when it is revived (updateLiveFigures) or
     * when it is pang-hit and removed (updateLevelState).
     */
    LinkedList<ZombieActor> zombicliv = new LinkedList<ZombieActor>();
    /**
     * One spawn point per enemy created during setup, in the order contexto calls the spawn
     * methods. esconatusa places one coffin on each entry.
     */
    LinkedList<Vector2> posiciones = new LinkedList<Vector2>(); // posiciones de los zombies para los ataudes
    /**
     * Coffins placed by esconatusa. An entry is removed once its coffin is destroyed in
     * updateAtauds, so dispose only destroys coffins that are still live.
     */
    LinkedList<Coffin> ataudes = new LinkedList<Coffin>(); // ataudes
    // ----------------------------- INSTANCIAS NIVEL ACTUAL  ---------------------------------------
    public Player player;
    public Stage stage;
    /**
     * Stays null until jefillo spawns the boss, and becomes null again when updateLevelState
     * removes it. dispose checks for null before removing the body.
     */
    public Boss boss = null;
    // -- Fisica y mundo --
    private World box2DWorld;
    /**
     * Registered on the world in mapas and shared with the player, enemies, figures and boss. Its
     * getPlayerHurt result gates input in checkInput and starts the death sequence in
     * checkLevelComplete.
     */
    private CollisionListener contactListener;
    /**
     * Frame time not yet used up by fixed physics steps. After step returns it is always less than
     * one 1/60 s step.
     */
    private float accumatedTiempo = 0;
    /**
     * Render calls counted since construction, reset to 0 when the coffins are placed. Before the
     * reset it drives the boss delay; after it, the 1500-frame end timer.
     */
    private int timeSinceCreated = 0;
    // --Texturas -- Dibujables --
    private Texture zombithdeserto;
    private Texture promethuscamina;
    private Texture momiasheet;
    private Texture momiasheet2;
    private Texture zombipollosheet;
    private Texture ninjasheet;
    private Texture platformSheet;
    private TextureRegion regionchica1;
    private TextureRegion regionchica2;
    private TextureRegion regionchica3;
    private TextureRegion regionchico1;
    private TextureRegion regionchico2;
    private TextureRegion regionchico3;
    private TextureRegion regiontornillos1;
    private TextureRegion regiontornillos2;
    private TextureRegion regiontornillos3;
    private TextureRegion regioncerebro1;
    private TextureRegion regioncerebro2;
    private TextureRegion regioncerebro3;
    private TextureRegion regioncacerola1;
    private TextureRegion regioncacerola2;
    private TextureRegion regioncacerola3;
    private TextureRegion regionmomia1;
    private TextureRegion regionmomia2;
    private TextureRegion regionmomia3;
    private TextureRegion regionfantasma1;
    private TextureRegion regionfantasma2;
    private TextureRegion regionfantasma3;
    private TextureRegion hachitas;
    private TextureRegion regionataud1;
    private TextureRegion regionataud2;
    /**
     * Player animation regions built in jugador and passed to the Player constructor.
     */
    private TextureRegion[] regionataud;
    private TextureRegion[] chegrupado = new TextureRegion[2];
    private TextureRegion[] chagrupada = new TextureRegion[2];
    private TextureRegion[] aataud = new TextureRegion[2];
    private TextureRegion[] celulosagrupados = new TextureRegion[5];
    private TextureRegion[] cacerolagrupado = new TextureRegion[5];
    private TextureRegion[] momiagrup = new TextureRegion[4];
    private TextureRegion[] fangrup = new TextureRegion[2];
    /**
     * Filled with two values by chos, then also passed by chas and by updateLiveFigures, so chico
     * and chica enemies share the same array.
     */
    private int[] cabeagrup = new int[2];
    /**
     * Filled by chicas, which spawns the tornillos enemies; updateLiveFigures reuses it for
     * revived tornillos.
     */
    private int[] achad = new int[2];
    private int[] celulascant = new int[3];
    private int[] cacerolacnt = new int[3];
    private int[] momiat = new int[4];
    private int[] fantas = new int[2];
    // -- Sonidos --
    private Sound sound;
    /**
     * Level music. It is set to loop in cargarsonido and started in show.
     */
    Music musica;
    /**
     * Boss music. It loops from the moment jefillo spawns the boss until the boss is removed or
     * the screen is left.
     */
    private Music caliveos3;
    // --Herramientas y Atributos----------------------------------
    private boolean levelOver = false;
    /**
     * Checked before leaving the level in updateLevelState.
     */
    boolean gameOver = false;
    /**
     * Counts coffins destroyed in updateAtauds; a value of 6 ends the level early.
     */
    private int savedCount = 0;
    private boolean spawnealo = false;
    private Hud hud;
    private TiledMap map;
    private TmxMapLoader mapLoader;
    private OrthogonalTiledMapRenderer mapRenderer;
    /**
     * Copy of the stage camera's combined matrix taken once in mapas and scaled by pixelsPerUnit,
     * so a world-unit body is drawn at its pixel size. Later camera changes do not reach this
     * copy.
     */
    private Matrix4 cameraProjection;
    /**
     * Box2D debug renderer; mapas sets its static-shape colour to opaque red.
     */
    private Box2DDebugRenderer canvas;
    Skin skin;
    I18NBundle bundle;
    private Enemy currentZombie;
    private ZombieActor liveZombie;
    /**
     * Null means the coffins have not yet been placed. After esconatusa runs it holds the last
     * coffin created.
     */
    private Coffin ataudCargado = null;
    /**
     * dispose removes its body when it is not null.
     */
    private MovingPlatform bonusplataform = null;
    private HazardActor hazard;
    /**
     * Each spawn assigns a new Vector2 here before adding it to posiciones, so the list entries
     * never share one vector.
     */
    private Vector2 posiciondezombiesito;
    /**
     * Type name last set by updateLiveFigures when it rebuilds a revived figure.
     */
    private String type = "";
    /**
     * puntos and puntillos are read by createEnemy for the cerebro and cacerola cooldowns, so they
     * must be set just before each such call.
     */
    private int puntos = 0;
    private int puntillos = 0;
    /**
     * Same object as the inherited game field.
     */
    private ZombieGame juego;

    public LevelScreen(ZombieGame game) {
        super(game);
        juego = game;
        // Renders every frame, not on request. The counters timeSinceCreated and the boss and end
        // timers are measured in frames, so they depend on this.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // groupIndex is static and outlives screens. Resetting it here means a restarted level
        // counts from 0 instead of keeping the previous attempt's value.
        ZombieActor.groupIndex = 0;
        // Order matters: stages creates the stage that mapas needs for the Hud and camera matrix;
        // mapas creates the world and listener that jugador needs; jugador creates the player that
        // every enemy in contexto targets; bordes builds the level geometry last.
        cargarsonido();
        initTextures();
        stages();
        mapas();
        jugador(); // crear jugador
        hachat();
        contexto();
        bordes();
    }

    /**
     * Spawns the ghost enemies from the crearzombies layer. Each ghost is recorded in posiciones
     * so it later gets a coffin.
     */
    private void FantasmasFree() {
        // Both entries go to Enemy as its cantidad argument, together with the two ghost regions
        // cut from spritesheet4.
        fantas[0] = 7;
        fantas[1] = 7;
        TextureRegion fant = new TextureRegion(zombipollosheet, 0, 0, 1024, 182);
        TextureRegion fantob = new TextureRegion(zombipollosheet, 0, 182, 1024, 188);
        fangrup[0] = fant;
        fangrup[1] = fantob;
        MapLayer crearzombiess = map.getLayers().get("crearzombies");
        for (MapObject object : crearzombiess.getObjects()) {
            if (object.getName().equals("zombiefantasma1")) {
                // TmxMapLoader stores object x and y as Float properties, so the cast unboxes
                // them. With x = 100 the spawn x becomes 114 divided by ZombieGame.pixelsPerUnit.
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x += 14;
                y += 5;
                x /= ZombieGame.pixelsPerUnit;
                y /= ZombieGame.pixelsPerUnit;
                posiciondezombiesito = new Vector2(x, y);
                // The first ghost gets lmin = its own x and lmax = 7; the second below gets lmin =
                // 0.7 and lmax = its own x. Both use the named circular movement modes, with
                // gravity off.
                createEnemy(box2DWorld, player, contactListener, posiciondezombiesito, false, x, 7, "movimientocircularderecha", fangrup,
                        false, "fantasma", 1.5f, fantas, false);
                posiciones.add(posiciondezombiesito);

            }

            if (object.getName().equals("zombiefantasma2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x += 14;
                y += 5;
                x /= ZombieGame.pixelsPerUnit;
                y /= ZombieGame.pixelsPerUnit;
                posiciondezombiesito = new Vector2(x, y);
                createEnemy(box2DWorld, player, contactListener, posiciondezombiesito, false, 0.7f, x, "movimientocircularizquierda",
                        fangrup, false, "fantasma", 1.5f, fantas, false);
                posiciones.add(posiciondezombiesito);

            }
        }
    }

    /**
     * Spawns the two momia enemies. Three of the four regions come from spritesheet3 and the third
     * comes from spritesheet3bis.
     */
    private void momios() {
        momiat[0] = 6;
        momiat[1] = 14;
        momiat[2] = 8;
        momiat[3] = 8;
        TextureRegion momiiagrup = new TextureRegion(momiasheet, 0, 372, 1024, 171);
        TextureRegion momiiagr2up = new TextureRegion(momiasheet, 0, 543, 1024, 73);
        TextureRegion momiiaagruup = new TextureRegion(momiasheet2, 0, 0, 1024, 128);
        TextureRegion momiiatr = new TextureRegion(momiasheet, 0, 616, 1024, 128);
        momiagrup[0] = momiiagrup;
        momiagrup[1] = momiiagr2up;
        momiagrup[2] = momiiaagruup;
        momiagrup[3] = momiiatr;
        MapLayer crearzombiess = map.getLayers().get("crearzombies");
        for (MapObject object : crearzombiess.getObjects()) {
            if (object.getName().equals("zombiemomia1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x += 14;
                y += 6;
                x /= ZombieGame.pixelsPerUnit;
                y /= ZombieGame.pixelsPerUnit;
                posiciondezombiesito = new Vector2(x, y);
                // right is true and lmin and lmax are both 0, with the "izquierda" mode; both
                // momias get the same arguments.
                createEnemy(box2DWorld, player, contactListener, posiciondezombiesito, true, 0, 0, "izquierda", momiagrup, false,
                        "momia", 1.5f, momiat, false);
                posiciones.add(posiciondezombiesito);

            }

            if (object.getName().equals("zombiemomia2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x += 14;
                y += 6;
                x /= ZombieGame.pixelsPerUnit;
                y /= ZombieGame.pixelsPerUnit;
                posiciondezombiesito = new Vector2(x, y);
                createEnemy(box2DWorld, player, contactListener, posiciondezombiesito, true, 0, 0, "izquierda", momiagrup, false,
                        "momia", 1.5f, momiat, false);
                posiciones.add(posiciondezombiesito);

            }
        }
    }

    /**
     * Builds axes from the crearhachas layer. Only objects named hacha1 or hacha3 create an actor;
     * any other object name in the layer is ignored.
     */
    private void hachat() {
        MapLayer crearzombiess = map.getLayers().get("crearhachas");
        for (MapObject object : crearzombiess.getObjects()) {
            if (object.getName().equals("hacha1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x += 14;
                y += 19;
                x /= ZombieGame.pixelsPerUnit;
                y /= ZombieGame.pixelsPerUnit;
                Vector2 position = new Vector2(x, y);

                HazardActor hacha = new HazardActor(platformSheet, box2DWorld, position, "hacha", "nada", 0f, false);
                // Only hacha1 is given spin(5). hacha3 passes true as the last constructor flag
                // instead and is not spun.
                hacha.spin(5);
                // The axe is referenced only by the stage, so it is removed when the stage clears
                // its actors.
                stage.addActor(hacha);
            }
            if (object.getName().equals("hacha3")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x += 14;
                y += 19;
                x /= ZombieGame.pixelsPerUnit;
                y /= ZombieGame.pixelsPerUnit;
                Vector2 position = new Vector2(x, y);

                HazardActor hacha = new HazardActor(platformSheet, box2DWorld, position, "hacha", "nada", 0f, true);
                stage.addActor(hacha);
            }

        }

    }

    /**
     * Removes Projectile actors whose checkBounds returns true. Removal is queued as an action
     * rather than done directly, so the stage's actor array is not changed while this loop walks
     * it.
     */
    private void proyectiles() {
        for (Actor objetos : stage.getActors()) {
            if (objetos instanceof Projectile) {
                if (((Projectile) objetos).checkBounds() == true) {
                    ((Projectile) objetos).removeBody();
                    objetos.addAction(Actions.removeActor());
                }
            }
        }

    }

    // aparece el jefe cuando ha pasado el tiempo y quedan zombies
    private void jefillo() {
        // The boss appears after 4450 render calls, about 74 s at 60 fps and the same value as
        // tiempoJefe, and only while ZombieActor.groupIndex is not 6. spawnealo stays true for this
        // screen, so no second boss appears even after the first is removed.
        if (spawnealo == false && timeSinceCreated > 4450 && ZombieActor.groupIndex != 6 && !stage.getActors().contains(boss, true)) {

            // The boss starts at one tenth of ZombieGame.widthUnit on x and at 7.8 units on y.
            Vector2 paraconfundirse = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
            boss = new Boss(box2DWorld, contactListener, paraconfundirse, hachitas, manager, player);
            stage.addActor(boss);
            spawnealo = true;
            // caliveos3 loops until updateLevelState or an exit path stops it.
            caliveos3.play();
        }

    }

    // ---------------------------------------------------------------------
    // ---------- SALIR DEL MUNDO ----------------------------------------------------------------
    final void releaseAudio() {
        // Unloads the boss music from the manager. cargarsonido loads it again when the next
        // LevelScreen is built, because it checks isLoaded first.
        manager.unload("sounds/music/calabaza.ogg");
        if (musica.isPlaying())
            musica.stop();
        if (caliveos3.isPlaying())
            caliveos3.stop();
    }

    /**
     * Spawns the cerebro enemies from five regions of spritesheet2.
     */
    private void colitas() {
        celulascant[0] = 6;
        celulascant[1] = 12;
        celulascant[2] = 8;
        TextureRegion red = new TextureRegion(promethuscamina, 0, 256, 1024, 171);
        TextureRegion red2 = new TextureRegion(promethuscamina, 0, 427, 1024, 85);
        TextureRegion red3 = new TextureRegion(promethuscamina, 0, 512, 1024, 128);
        TextureRegion red4 = new TextureRegion(promethuscamina, 512, 640, 150, 128);
        TextureRegion red5 = new TextureRegion(promethuscamina, 672, 640, 114, 128);
        celulosagrupados[0] = red;
        celulosagrupados[1] = red2;
        celulosagrupados[2] = red3;
        celulosagrupados[3] = red4;
        celulosagrupados[4] = red5;
        MapLayer crearzombiess = map.getLayers().get("crearzombies");
        for (MapObject object : crearzombiess.getObjects()) {
            if (object.getName().equals("zombiecerebro1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x += 14;
                y += 6;
                x /= ZombieGame.pixelsPerUnit;
                y /= ZombieGame.pixelsPerUnit;
                posiciondezombiesito = new Vector2(x, y);
                // The first cerebro gets a brain cooldown of 150 and the second one 250, because
                // createEnemy reads this field during the call.
                puntos = 150;
                createEnemy(box2DWorld, player, contactListener, posiciondezombiesito, false, 0.6f, x, "izquierda", celulosagrupados,
                        false, "cerebro", 1.5f, celulascant, false);
                posiciones.add(posiciondezombiesito);

            }
            if (object.getName().equals("zombiecerebro2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x += 16;
                y += 6;
                x /= ZombieGame.pixelsPerUnit;
                y /= ZombieGame.pixelsPerUnit;
                posiciondezombiesito = new Vector2(x, y);
                puntos = 250;
                // right is true, lmin is 7.36 and lmax is the spawn x, with the "derecha" mode.
                createEnemy(box2DWorld, player, contactListener, posiciondezombiesito, true, 7.36f, x, "derecha", celulosagrupados,
                        false, "cerebro", 1.5f, celulascant, false);
                posiciones.add(posiciondezombiesito);

            }
        }
    }

    // coloca un ataud en cada posicion de zombie y revisa los ataudes
    private void esconatusa() {
        // Places the coffins only once, on the first call after groupIndex reaches 6; after that
        // ataudCargado is non-null. With no recorded positions it stays null, so this branch and
        // the timer reset run again on every call.
        if (ataudCargado == null) {
            // Restarts the frame counter so that the 1500-frame end timer starts when the coffins
            // appear; at 60 fps that is about 25 s.
            timeSinceCreated = 0;
            Iterator<Vector2> next = posiciones.iterator();
            while (next.hasNext()) {
                Vector2 posicionfinaldelzombie = next.next();
                ataudCargado = new Coffin("ataud", box2DWorld, posicionfinaldelzombie, regionataud1, regionataud2, manager);
                ataudCargado.setName("ataud");
                ataudes.add(ataudCargado);
                stage.addActor(ataudCargado);
            }

        }

        // Runs on every call, including the first, so a coffin that is hit is handled in the same
        // frame.
        updateAtauds();
    }

    // crea todos los zombies del nivel
    private void contexto() {
        chos();
        chas();
        chicas();
        colitas();
        cacerolas();
        momios();
        FantasmasFree();
    }

    /**
     * MapPhysics.initShapes() before and disposeShapes() after bracket all body creation. Only
     * movingTopLayer passes true for the last flag, and movingLayer is built from polylines.
     */
    private void bordes() {
        MapPhysics.initShapes();
        MapPhysics.createRectangleBodies(this.box2DWorld, map, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.createRectangleBodies(this.box2DWorld, map, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
        MapPhysics.createRectangleBodies(this.box2DWorld, map, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
        MapPhysics.createRectangleBodies(this.box2DWorld, map, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
        MapPhysics.createRectangleBodies(this.box2DWorld, map, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
        MapPhysics.createRectangleBodies(this.box2DWorld, map, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
        MapPhysics.createRectangleBodies(this.box2DWorld, map, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
        MapPhysics.createRectangleBodies(this.box2DWorld, map, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
        MapPhysics.createRectangleBodies(this.box2DWorld, map, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
        MapPhysics.createRectangleBodies(this.box2DWorld, map, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
        MapPhysics.createRectangleBodies(this.box2DWorld, map, ZombieGame.ghostStopTag, ZombieGame.ghostStopTag, false);
        MapPhysics.createPolylineBodies(this.box2DWorld, map, ZombieGame.groundTag, ZombieGame.groundTag, false);
        MapPhysics.disposeShapes();
    }

    /**
     * Spawns the tornillos enemies, using the top two rows of spritesheet2 and the achad array.
     */
    private void chicas() {
        achad[0] = 6;
        achad[1] = 12;
        TextureRegion achadd = new TextureRegion(promethuscamina, 0, 0, 1024, 171);
        TextureRegion achadd2 = new TextureRegion(promethuscamina, 0, 171, 1024, 85);
        aataud[0] = achadd;
        aataud[1] = achadd2;
        MapLayer crearzombiess = map.getLayers().get("crearzombies");
        for (MapObject object : crearzombiess.getObjects()) {
            if (object.getName().equals("zombietornillos1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x += 14;
                y += 5;
                x /= ZombieGame.pixelsPerUnit;
                y /= ZombieGame.pixelsPerUnit;
                posiciondezombiesito = new Vector2(x, y);
                createEnemy(box2DWorld, player, contactListener, posiciondezombiesito, false, 0, 0, "izquierda", aataud, false,
                        "tornillos", 1.5f, achad, false);
                posiciones.add(posiciondezombiesito);

            }
            if (object.getName().equals("zombietornillos2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x += 16;
                // The second tornillos uses offsets of 16 and 1 instead of 14 and 5, so it is
                // placed differently relative to its map object.
                y += 1;
                x /= ZombieGame.pixelsPerUnit;
                y /= ZombieGame.pixelsPerUnit;
                posiciondezombiesito = new Vector2(x, y);
                createEnemy(box2DWorld, player, contactListener, posiciondezombiesito, false, 0, 0, "izquierda", aataud, false,
                        "tornillos", 1.5f, achad, false);
                posiciones.add(posiciondezombiesito);

            }
        }
    }

    /**
     * Builds one Enemy, names it after its type, adds it to zombies and the stage, and is used by
     * every spawn method.
     */
    private void createEnemy(World world, Player player, CollisionListener contactListener,
                             Vector2 spawnPoint, boolean right, float lmin, float lmax, String leftright, TextureRegion[] animations,
                             boolean gravity, String type, float speed, int[] cantidad, boolean mario) {
        // The Enemy constructor takes manager and stage first and type last, so the argument order
        // differs from this method's parameter list.
        currentZombie = new Enemy(manager, stage, world, player, contactListener, spawnPoint, lmin, lmax, leftright, animations,
                gravity, speed, cantidad, mario, type);
        currentZombie.setName(type);
        // The cooldown comes from the puntos or puntillos field, not from a parameter, so callers
        // set that field before calling.
        if (type.equals("cerebro")) {
            currentZombie.setBrainCooldown(puntos);
        }
        if (type.equals("cacerola")) {
            currentZombie.setPanCooldown(puntillos);
        }
        zombies.add(currentZombie);
        stage.addActor(currentZombie);

    }

    // -----------------------Comprobaciones literal-------------
    private void checkLevelComplete() {
        // Runs each frame while the listener reports a hurt player: the player is paused and set
        // to dying every time, and a life is taken only once player.dead becomes true.
        if (contactListener.getPlayerHurt()) {
            player.setPaused(true);
            player.setDying(true);
            if (player.dead) {
                player.loseLife();
                // Both branches dispose this screen before switching. dispose sets levelOver, so
                // render returns right after this method.
                if (player.getLives() == 0) {
                    // Player.lives is static and outlives this screen; it is set before
                    // switching to game over.
                    Player.lives = ZombieGame.initialLives;
                    releaseAudio();
                    dispose();
                    if (zombies.size() > 0)
                        zombies.clear();
                    // GameOverScreen is built after the lives reset above, so it already sees the
                    // fresh count.
                    game.setScreen(new GameOverScreen(game));
                } else {
                    if (caliveos3.isPlaying())
                        caliveos3.stop();
                    releaseAudio();
                    dispose();
                    if (zombies.size() > 0)
                        zombies.clear();
                    // With lives left the level restarts as a fresh LevelScreen, which reloads the
                    // map and resets ZombieActor.groupIndex.
                    game.setScreen(new LevelScreen(game));

                }

            }
        }

    }

    // ------------------ CARGAR TEXTURAS ------------------------------
    private void initTextures() {
        // AssetManager.get throws if an asset is not loaded, so these textures and the bundle must
        // be loaded before this screen is built; only sounds are loaded here.
        zombithdeserto = manager.get("gfx/zombisprite/spritesheet.png", Texture.class);
        promethuscamina = manager.get("gfx/zombisprite/spritesheet2.png", Texture.class);
        momiasheet = manager.get("gfx/zombisprite/spritesheet3.png", Texture.class);
        momiasheet2 = manager.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        zombipollosheet = manager.get("gfx/zombisprite/spritesheet4.png", Texture.class);
        ninjasheet = manager.get("gfx/ninja/spritesheet.png", Texture.class);
        platformSheet = manager.get("gfx/plataformas/spritesheet.png", Texture.class);

        // Linear filtering smooths the sprites when the StretchViewport scales them.
        zombithdeserto.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        promethuscamina.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        momiasheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        zombipollosheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        momiasheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        ninjasheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        platformSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Bundle used at the end of the level to look up the story text for MenuScreen.
        bundle = manager.get("location/bundle", I18NBundle.class);
        // Each type's first two regions start at the same corner, one 128 wide and one 256 wide.
        // The third comes from another spot, and the three are handed together to ZombieActor in
        // mostrarvueltos.
        regionchica1 = new TextureRegion(zombithdeserto, 0, 533, 128, 128);
        regionchica2 = new TextureRegion(zombithdeserto, 0, 533, 256, 128);
        regionchico1 = new TextureRegion(zombithdeserto, 0, 405, 128, 128);
        regionchico2 = new TextureRegion(zombithdeserto, 0, 405, 256, 128);

        regiontornillos1 = new TextureRegion(promethuscamina, 0, 640, 128, 128);
        regiontornillos2 = new TextureRegion(promethuscamina, 0, 640, 256, 128);
        regioncerebro1 = new TextureRegion(promethuscamina, 256, 640, 128, 128);
        regioncerebro2 = new TextureRegion(promethuscamina, 256, 640, 256, 128);

        regioncacerola1 = new TextureRegion(momiasheet, 0, 762, 128, 128);
        regioncacerola2 = new TextureRegion(momiasheet, 0, 762, 256, 128);
        regionmomia1 = new TextureRegion(momiasheet, 256, 762, 128, 128);
        regionmomia2 = new TextureRegion(momiasheet, 256, 762, 256, 128);

        regionfantasma1 = new TextureRegion(zombipollosheet, 0, 785, 128, 128);
        regionfantasma2 = new TextureRegion(zombipollosheet, 0, 785, 256, 128);

        regionchico3 = new TextureRegion(zombithdeserto, 0, 661, 128, 128);
        regionchica3 = new TextureRegion(zombithdeserto, 128, 661, 128, 128);

        regiontornillos3 = new TextureRegion(promethuscamina, 0, 768, 128, 128);
        regioncerebro3 = new TextureRegion(promethuscamina, 128, 768, 128, 128);

        regioncacerola3 = new TextureRegion(momiasheet, 0, 890, 128, 128);
        regionmomia3 = new TextureRegion(momiasheet, 128, 890, 128, 128);

        regionfantasma3 = new TextureRegion(zombipollosheet, 512, 785, 128, 128);
    }

    private void stages() {
        // The skin is owned by this screen and disposed in dispose.
        skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
        // The stage uses an 800 by 928 virtual area stretched to fill the window, so the aspect
        // ratio is not preserved.
        stage = new BackKeyStageC(this, new StretchViewport(800.0f, 928.0f));
    }

    /**
     * Spawns the chica enemies from two rows of spritesheet. It relies on cabeagrup, which chos
     * has already filled.
     */
    private void chas() {
        TextureRegion chagru = new TextureRegion(zombithdeserto, 0, 206, 1024, 71);
        TextureRegion chagru2 = new TextureRegion(zombithdeserto, 0, 277, 1024, 128);
        chagrupada[0] = chagru;
        chagrupada[1] = chagru2;
        MapLayer crearzombiess = map.getLayers().get("crearzombies");
        for (MapObject object : crearzombiess.getObjects()) {

            if (object.getName().equals("zombiechica2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x += 14;
                y += 5;
                x /= ZombieGame.pixelsPerUnit;
                y /= ZombieGame.pixelsPerUnit;
                posiciondezombiesito = new Vector2(x, y);
                // lmin is the spawn x and lmax is 2.16 units beyond it. For a spawn at x = 3 that
                // gives the range 3 to 5.16, with the "izquierda" mode.
                createEnemy(box2DWorld, player, contactListener, posiciondezombiesito, false, x, x + 2.16f, "izquierda", chagrupada,
                        false, "chica", 1.5f, cabeagrup, false);
                posiciones.add(posiciondezombiesito);

            }
            if (object.getName().equals("zombiechica1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x += 16;
                y += 1;
                x /= ZombieGame.pixelsPerUnit;
                y /= ZombieGame.pixelsPerUnit;
                posiciondezombiesito = new Vector2(x, y);
                // lmin is 1.7 units below the spawn x and lmax is the spawn x, with right set to
                // true, the "derecha" mode and a negative speed of -1.5.
                createEnemy(box2DWorld, player, contactListener, posiciondezombiesito, true, x - 1.7f, x, "derecha", chagrupada, false,
                        "chica", -1.5f, cabeagrup, false);
                posiciones.add(posiciondezombiesito);

            }
        }
    }

    // sincronizar las fisicas con pasos fijos de 1/60
    private void step() {
        final float delta = Gdx.graphics.getDeltaTime();
        // Clamping each frame to 0.25 s limits catch-up after a stall. A 1 s frame adds only 0.25
        // s and runs 15 steps instead of 60.
        accumatedTiempo += Math.min(delta, 0.25f);
        // Fixed 1/60 s steps run until less than one step remains, and the remainder carries over.
        // At 30 fps each frame adds about 0.033 and runs two steps, so physics keeps real time.
        while (accumatedTiempo >= 0.016666668f) {
            accumatedTiempo -= 0.016666668f;
            // Each step uses 6 velocity and 2 position iterations.
            box2DWorld.step(0.016666668f, 6, 2);
        }

    }

    /**
     * Builds the player's regions from the ninja sheet, plus the axe and coffin regions used later
     * by the boss and by esconatusa.
     */
    private void jugador() {
        player = null;
        TextureRegion HERO_IDLE = new TextureRegion(ninjasheet, 0, 0, 768, 64);
        TextureRegion CHICA_IDLE = new TextureRegion(ninjasheet, 0, 64, 512, 64);
        TextureRegion FARROMPE_IDLE = new TextureRegion(ninjasheet, 0, 128, 512, 64);
        TextureRegion player_crouch = new TextureRegion(ninjasheet, 0, 192, 256, 64);
        TextureRegion CASTRONEGRO_IDLE = new TextureRegion(ninjasheet, 0, 576, 512, 64);
        TextureRegion PROMETHUS = new TextureRegion(ninjasheet, 0, 256, 64, 64);
        hachitas = new TextureRegion(ninjasheet, 64, 256, 192, 64);
        regionataud1 = new TextureRegion(ninjasheet, 0, 448, 64, 64);
        regionataud2 = new TextureRegion(ninjasheet, 0, 512, 64, 64);
        // The array has seven slots; index 5 is never assigned and stays null.
        regionataud = new TextureRegion[7];
        regionataud[0] = player_crouch;
        regionataud[1] = HERO_IDLE;
        regionataud[2] = CHICA_IDLE;
        regionataud[3] = FARROMPE_IDLE;
        regionataud[4] = PROMETHUS;
        regionataud[6] = CASTRONEGRO_IDLE;
        // Crear el jugador en su posicion inicial
        Vector2 velocidad = new Vector2(velAtaud, velHacha);
        // hud already exists here, because mapas runs before jugador in the constructor.
        player = new Player(box2DWorld, contactListener, stage, regionataud, velocidad, true, hud, false, manager);
        stage.addActor(player);

    }

    // ------------------------------------- MAPA ---------------------------
    private void mapas() {
        // The Hud is attached to the stage and starts from the score returned by Hud.loadScore.
        hud = new Hud(stage, manager, nivelCompleto, Hud.loadScore(), ninjasheet); // pantalla
        mapLoader = new TmxMapLoader();
        // The map loads synchronously. It is disposed in dispose together with the renderer.
        map = mapLoader.load(mapa); // cargar el mapa en objeto Tiled
        // The default unit scale of 1 draws the map in map pixels, so it lines up with the stage
        // camera that render passes to setView.
        mapRenderer = new OrthogonalTiledMapRenderer(map); // renderizador del mapa
        cameraProjection = new Matrix4(stage.getCamera().combined);
        cameraProjection.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);
        canvas = new Box2DDebugRenderer();
        canvas.SHAPE_STATIC.set(1.0f, 0, 0, 1);
        // Gravity is 10 units per second squared downward, and the true flag lets bodies at rest
        // sleep.
        box2DWorld = new World(new Vector2(0, -10.0f), true);
        contactListener = new CollisionListener();
        // The listener has to be registered before any bodies are created, so every body's
        // contacts are reported to it.
        box2DWorld.setContactListener(contactListener);

    }

    /**
     * Spawns the chico enemies and fills cabeagrup, which chas and updateLiveFigures reuse for
     * chica enemies.
     */
    private void chos() {
        cabeagrup[0] = 15;
        cabeagrup[1] = 10;
        TextureRegion chagru = new TextureRegion(zombithdeserto, 0, 0, 1024, 82);
        TextureRegion chagru2 = new TextureRegion(zombithdeserto, 0, 82, 1024, 124);
        chegrupado[0] = chagru;
        chegrupado[1] = chagru2;
        MapLayer crearzombiess = map.getLayers().get("crearzombies");
        for (MapObject object : crearzombiess.getObjects()) {
            if (object.getName().equals("zombiechico1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x += 14;
                y += 5;
                x /= ZombieGame.pixelsPerUnit;
                y /= ZombieGame.pixelsPerUnit;
                posiciondezombiesito = new Vector2(x, y);
                createEnemy(box2DWorld, player, contactListener, posiciondezombiesito, false, x, x + 1.7f, "izquierda", chegrupado, false,
                        "chico", 1.5f, cabeagrup, false);
                posiciones.add(posiciondezombiesito);

            }
            if (object.getName().equals("zombiechico2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x += 16;
                y += 16;
                x /= ZombieGame.pixelsPerUnit;
                y /= ZombieGame.pixelsPerUnit;
                posiciondezombiesito = new Vector2(x, y);

                // The range runs from 2.16 units below the spawn x up to the spawn x, with right
                // true and a negative speed of -1.5.
                createEnemy(box2DWorld, player, contactListener, posiciondezombiesito, true, x - 2.16f, x, "derecha", chegrupado, false,
                        "chico", -1.5f, cabeagrup, false);
                posiciones.add(posiciondezombiesito);

            }
        }
    }

    // recoloca al jugador y a los zombies que salen de los limites del mapa
    private void DetectarLimites() {
        // Each branch below assigns the body's own position before editing it, then writes the
        // edited values back with setTransform.
        Vector2 posicion = Vector2.Zero;
        // A player below y 1.4 goes back to y 8.5 at the same x, falling at 0.6 units per second
        // but keeping its horizontal speed.
        if (player.getBodyY() < 1.4f) {
            posicion = player.getBody().getPosition();
            posicion.y = 8.5f;
            player.getBody().setTransform(posicion.x, posicion.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, -0.6f);
        }

        // Horizontal wrap: at x = -0.1 the player is moved to 8.0. That is not greater than 8.0,
        // so the next branch does not send it straight back.
        if (player.getBodyX() < 0) {
            posicion = player.getBody().getPosition();
            posicion.x = 8.0f;
            player.getBody().setTransform(posicion.x, posicion.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        if (player.getBodyX() > 8.0f) {
            posicion = player.getBody().getPosition();
            posicion.x = 0;
            player.getBody().setTransform(posicion.x, posicion.y, 0);
            player.getBody().setLinearVelocity(player.getBody().getLinearVelocity().x, player.getBody().getLinearVelocity().y);
        }

        // teleportar el zombi que cae, salvo los fantasmas
        for (Enemy monstruos : zombies) {
            posicion = monstruos.getBody().getPosition();
            if (posicion.y < 1.4f && monstruos.getName().compareTo("fantasma") != 0) {
                posicion.y = 8.5f;
                monstruos.getBody().setTransform(posicion.x, posicion.y, 0);
                monstruos.getBody().setLinearVelocity(monstruos.getBody().getLinearVelocity().x, -1.5f);
                break;
            }
        }
    }

    // audio receptor
    private void cargarsonido() {
        // Each asset is loaded with a blocking finishLoading only when it is missing, so a
        // restarted level reuses sounds that are already loaded.
        if (!manager.isLoaded("sounds/sfx/shot.ogg")) {
            manager.load("sounds/sfx/shot.ogg", Sound.class);
            manager.finishLoading();
        }
        if (!manager.isLoaded("sounds/sfx/pang.ogg")) {
            manager.load("sounds/sfx/pang.ogg", Sound.class);
            manager.finishLoading();
        }
        if (!manager.isLoaded("sounds/music/level.ogg")) {
            manager.load("sounds/music/level.ogg", Music.class);
            manager.finishLoading();
        }
        if (!manager.isLoaded("sounds/music/calabaza.ogg")) {
            manager.load("sounds/music/calabaza.ogg", Music.class);
            manager.finishLoading();
        }
        sound = manager.get("sounds/sfx/shot.ogg", Sound.class);
        musica = manager.get("sounds/music/level.ogg", Music.class);
        // Both music tracks loop until stopped.
        musica.setLooping(true);
        caliveos3 = manager.get("sounds/music/calabaza.ogg", Music.class);
        caliveos3.setLooping(true);
    }

    /**
     * Destroys each ProjectileActor whose isHit is true and queues its removal, instead of
     * removing it during the iteration.
     */
    private void revisarpreyectilnobajeporahi() {
        for (Actor p : stage.getActors()) {
            if (p instanceof ProjectileActor) {
                if (((ProjectileActor) p).isHit() == true) {
                    ((ProjectileActor) p).destroy();
                    p.addAction(Actions.removeActor());
                }
            }
        }

    }

    /**
     * Spawns the cacerola enemies. The cooldown comes from puntillos, set just before each
     * createEnemy call.
     */
    private void cacerolas() {
        cacerolacnt[0] = 6;
        cacerolacnt[1] = 14;
        cacerolacnt[2] = 8;
        TextureRegion cacerolita = new TextureRegion(momiasheet, 0, 0, 1024, 171);
        TextureRegion cacerolitados = new TextureRegion(momiasheet, 0, 171, 1024, 73);
        TextureRegion cacerolitad3 = new TextureRegion(momiasheet, 0, 244, 1024, 128);
        TextureRegion cacerolita4 = new TextureRegion(momiasheet, 512, 762, 178, 128);
        TextureRegion cacerolit5 = new TextureRegion(momiasheet, 690, 762, 114, 128);
        cacerolagrupado[0] = cacerolita;
        cacerolagrupado[1] = cacerolitados;
        cacerolagrupado[2] = cacerolitad3;
        cacerolagrupado[3] = cacerolita4;
        cacerolagrupado[4] = cacerolit5;
        MapLayer crearzombiess = map.getLayers().get("crearzombies");
        for (MapObject object : crearzombiess.getObjects()) {
            if (object.getName().equals("zombiecacerola1")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x += 14;
                y += 6;
                x /= ZombieGame.pixelsPerUnit;
                y /= ZombieGame.pixelsPerUnit;
                posiciondezombiesito = new Vector2(x, y);
                // The first cacerola gets a pan cooldown of 150 and the second one 250.
                puntillos = 150;
                createEnemy(box2DWorld, player, contactListener, posiciondezombiesito, true, 0, 0, "izquierda", cacerolagrupado, false,
                        "cacerola", 1.5f, cacerolacnt, false);
                posiciones.add(posiciondezombiesito);

            }

            if (object.getName().equals("zombiecacerola2")) {
                float x = (float) object.getProperties().get("x");
                float y = (float) object.getProperties().get("y");
                x += 14;
                y += 6;
                x /= ZombieGame.pixelsPerUnit;
                y /= ZombieGame.pixelsPerUnit;
                posiciondezombiesito = new Vector2(x, y);
                puntillos = 250;
                createEnemy(box2DWorld, player, contactListener, posiciondezombiesito, false, 0.6f, x, "izquierda", cacerolagrupado, false,
                        "cacerola", 1.5f, cacerolacnt, false);
                posiciones.add(posiciondezombiesito);

            }
        }
    }

    /**
     * Handles coffins that have been hit: launch and caught run on every frame while hit is true,
     * and a dead coffin is destroyed and counted.
     */
    public void updateAtauds() {
        Coffin zoms = null;
        for (Coffin zomb : ataudes) {
            if (zomb.hit == true) {
                zomb.launch();
                zomb.caught = true;
                if (zomb.dead == true) {
                    zomb.destroy();
                    zomb.addAction(Actions.removeActor());
                    savedCount++;
                    zoms = zomb;
                    // Only one dead coffin is removed per frame. It is taken out of the list after
                    // the loop, so the list is not changed while the loop walks it.
                    break;
                }
            }
        }
        if (zoms != null) {
            ataudes.remove(zoms);
        }
    }

    // los zombies vivos que se han recogido vuelven a ser enemigos
    public void updateLiveFigures() {
        // Collects the converted figures so they can be removed from zombicliv after the loop.
        LinkedList<ZombieActor> zoms = new LinkedList<ZombieActor>();
        for (ZombieActor zomb : zombicliv) {
            // Figures that are not revived, or that were marked finished, are skipped. The
            // finished flag is cleared here, so such a figure is checked again on the next frame.
            if (!zomb.revived || zomb.finished) {
                zomb.finished = false;
                continue;
            }
            // The position is read before removeBody, because the body is gone after that call.
            Vector2 posicionfinaldelzombie = zomb.getBody().getPosition();
            zomb.removeBody();
            zomb.remove();
            if (zomb.getName().compareTo("chica") == 0) {
                type = "chica";
                // Revived chica enemies get speed 0 and true for the last flag, unlike the other
                // revived types.
                currentZombie = new Enemy(manager, stage, box2DWorld, player, contactListener, posicionfinaldelzombie, 0, 0,
                        "movimientolibre", chagrupada, true, 0.0f, cabeagrup, true, type);
                currentZombie.setName("chica");
            } else if (zomb.getName().compareTo("chico") == 0) {
                type = "chico";
                currentZombie = new Enemy(manager, stage, box2DWorld, player, contactListener, posicionfinaldelzombie, 0, 0,
                        "movimientolibre", chegrupado, true, 1.0f, cabeagrup, false, type);
                currentZombie.setName("chico");
            } else if (zomb.getName().compareTo("tornillos") == 0) {
                type = "tornillos";
                currentZombie = new Enemy(manager, stage, box2DWorld, player, contactListener, posicionfinaldelzombie, 0, 0,
                        "movimientolibre", aataud, true, 1.0f, achad, false, type);
                currentZombie.setName("tornillos");
            } else if (zomb.getName().compareTo("cerebro") == 0) {
                type = "cerebro";
                currentZombie = new Enemy(manager, stage, box2DWorld, player, contactListener, posicionfinaldelzombie, 0, 0,
                        "movimientolibre", celulosagrupados, true, 1.0f, celulascant, false, type);
                currentZombie.setName("cerebro");
                // The cooldown is picked by a random value: 1 gives 150, 2 gives 200 and 3 gives
                // 250. Any other value keeps the default of 150.
                int milipuntos = currentZombie.randomInt(1, 3);
                int segundos = 150;
                switch (milipuntos) {
                    case 1:
                        segundos = 150;
                        break;
                    case 2:
                        segundos = 200;
                        break;
                    case 3:
                        segundos = 250;
                        break;
                }
                currentZombie.setBrainCooldown(segundos);
            } else if (zomb.getName().compareTo("cacerola") == 0) {
                type = "cacerola";
                currentZombie = new Enemy(manager, stage, box2DWorld, player, contactListener, posicionfinaldelzombie, 0, 0,
                        "movimientolibre", cacerolagrupado, true, 1.0f, cacerolacnt, false, type);
                currentZombie.setName("cacerola");
                int milipuntos = currentZombie.randomInt(1, 3);
                int segundos = 150;
                switch (milipuntos) {
                    case 1:
                        segundos = 150;
                        break;
                    case 2:
                        segundos = 200;
                        break;
                    case 3:
                        segundos = 250;
                        break;
                }
                currentZombie.setPanCooldown(segundos);
            } else if (zomb.getName().compareTo("momia") == 0) {
                type = "momia";
                currentZombie = new Enemy(manager, stage, box2DWorld, player, contactListener, posicionfinaldelzombie, 0, 0,
                        "movimientolibre", momiagrup, true, 1.5f, momiat, false, type);
                currentZombie.setName("momia");

            } else if (zomb.getName().compareTo("fantasma") == 0) {
                type = "fantasma";
                currentZombie = new Enemy(manager, stage, box2DWorld, player, contactListener, posicionfinaldelzombie, 0, 0,
                        "movimientolibre", fangrup, true, 1.5f, fantas, false, type);
                currentZombie.setName("fantasma");
            }
            // Every revived type becomes a free-moving, gravity-enabled Enemy, and is added to the
            // stage and to zombies.
            zombies.add(currentZombie);
            stage.addActor(currentZombie);
            // There is no break here, so zoms collects every figure converted in this pass. They
            // are removed from zombicliv after the loop so the list is not changed while it is
            // being iterated.
            zoms.add(zomb);
        }
        if (zoms != null) {
            zombicliv.removeAll(zoms);
        }
    }

    // ------------------ DISPOSITIVO DETECTOR ------------------------
    // interaccion con botones, entradas del hud
    public void checkInput() {
        // si no está atontado
        if (contactListener.getPlayerHurt() == false) {
            // Left and right are checked separately, so if both are held, both moves are applied
            // in the same frame.
            if (hud.isRightHeld())
                this.player.moveRight();
            if (hud.isLeftHeld())
                this.player.moveLeft();
            if (hud.isJumpPressed())
                this.player.jump();

            // A shot fires only when the player is not already shooting. The pressed flag is
            // cleared only then, so a press made during a shot is not cleared here.
            if (hud.isJumpAltPressed()) {
                if (!player.shooting) {
                    hud.clearJumpAltPressed();
                    player.shoot();
                    sound.play();
                }

            }
        }

    }

    @Override
    public void dispose() {
        super.dispose();
        hud.dispose();

        mapLoader = null;
        if (map != null) {
            map.dispose();
        }
        if (mapRenderer != null) {
            mapRenderer.dispose();
        }
        // Bodies are destroyed before the world is disposed below, because they belong to that
        // world.
        if (player != null) {
            player.destroyBody();
        }
        if (boss != null) {
            boss.removeBody();
        }
        if (bonusplataform != null) {
            bonusplataform.removeBody();
        }
        for (Enemy enemies : zombies) {
            enemies.destroyBody();
        }
        for (Coffin ataud : ataudes) {
            ataud.destroy();
        }
        if (hazard != null)
            hazard.destroy();
        // Disposing the world comes after every body removal above that uses it.
        if (box2DWorld != null)
            box2DWorld.dispose();
        if (canvas != null)
            canvas.dispose();
        if (skin != null)
            skin.dispose();
        // Tells render to stop work for the rest of the frame in which this ran.
        levelOver = true;

        // Actor removal is queued as actions; stage.dispose below then clears the stage.
        for (Actor nin : stage.getActors()) {
            nin.addAction(Actions.removeActor());
        }
        stage.dispose();
        // On Android only, the Hud's score is passed to the game services as coins.
        switch (Gdx.app.getType()) {
            case Android:
                // Guardar puntaje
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
     * Removes one pang-hit figure per frame, and once ZombieActor.groupIndex equals 6 runs the end
     * sequence: boss removal, coffins, then the switch to MenuScreen.
     */
    public void updateLevelState() {
        ZombieActor zoms = null;
        for (ZombieActor zomb : zombicliv) {
            // Each figure pending removal is destroyed and marked finished. Only one that was also
            // hitByPang loses its body and leaves the list.
            if (zomb.pendingRemoval == true) {
                zomb.destroy();
                zomb.finished = true;
                if (zomb.hitByPang) {
                    zomb.removeBody();
                    zomb.addAction(Actions.removeActor());
                    zoms = zomb;
                    // The break limits removal to one figure per frame. The removal itself happens
                    // after the loop, so the list is not changed during iteration.
                    break;
                }
            }
        }
        if (zoms != null) {
            zombicliv.remove(zoms);
        }

        // todos los zombies convertidos: fin del nivel
        if (ZombieActor.groupIndex == 6) {
            // The boss is removed and its music stopped as soon as the level's figure count is
            // reached.
            if (boss != null) {
                boss.removeBody();
                boss.addAction(Actions.removeActor());
                boss = null;
                if (caliveos3.isPlaying())
                    caliveos3.stop();

            }
            esconatusa();
            // The level ends 1500 frames after the coffins appear, or earlier once 6 coffins are
            // saved.
            if (timeSinceCreated > 1500 || savedCount == 6) {
                if (gameOver == false) {
                    if (caliveos3.isPlaying())
                        caliveos3.stop();
                    if (musica.isPlaying())
                        musica.stop();
                    // dispose sets levelOver, so render returns right after this method.
                    dispose();
                    if (zombies.size() > 0)
                        zombies.clear();

                    // A stored score of 34 or less is raised to 34, and a higher one is left
                    // unchanged. Both branches open the same story screen for level35_1.
                    if (ZombieGame.services.getScore() <= 34) {
                        ZombieGame.services.setScore(34);
                        game.setScreen(new MenuScreen(game, bundle.get("historialevel35"), "level35_1"));
                    } else {
                        game.setScreen(new MenuScreen(game, bundle.get("historialevel35"), "level35_1"));
                    }
                }
            }
        }
    }

    @Override
    public void render(float delta) {
        // Per frame: count, read input, step physics, act and draw, then run the game-state
        // checks.
        super.render(delta);
        timeSinceCreated++;
        checkInput(); // monitorea entradas del hud
        step();

        // stage.act runs queued removeActor actions and actor updates before the map and the stage
        // are drawn.
        stage.act();
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        mapRenderer.render();
        stage.draw();

        // Runs before the rest of the frame, because it may dispose the screen; the levelOver
        // check stops anything that follows.
        checkLevelComplete();
        if (levelOver)
            return;
        // Runs every frame until the screen is disposed, including while the player is dying.
        DetectarLimites();

        // Figure, coffin and boss updates pause once the player is dead; projectile cleanup runs
        // until the screen is disposed.
        if (!player.isDying()) {
            mostrarvueltos();
            updateLevelState();
            if (levelOver)
                return;
            updateLiveFigures();
            jefillo();
        }
        proyectiles();
        revisarpreyectilnobajeporahi();
    }

    @Override
    public void resize(int arg0, int arg1) {
        // Passes the new window size to the stage viewport.
        stage.getViewport().setScreenSize(arg0, arg1);
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();

        // The stage receives input, and the back key is caught instead of going to the system.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);

        // Level music starts when the screen is shown.
        musica.play();

    }

    // el enemigo deshabilitado se convierte en zombie vivo
    public void mostrarvueltos() {
        // Turns the first disabled Enemy into a ZombieActor at the same position, using that
        // type's three regions.
        for (Enemy itero : zombies) {

            if (itero.disabled == true) {
                // The position is read before destroyBody, because the body is gone after that
                // call.
                Vector2 posicion = itero.getBody().getPosition();
                itero.destroyBody();
                itero.addAction(Actions.removeActor());
                if (itero.getName().compareTo("chica") == 0) {
                    liveZombie = new ZombieActor(box2DWorld, contactListener, posicion, regionchica1, regionchica2,
                            regionchica3, manager, 6.0f, 1.5f);
                    liveZombie.setName("chica");
                } else if (itero.getName().compareTo("chico") == 0) {
                    liveZombie = new ZombieActor(box2DWorld, contactListener, posicion, regionchico1, regionchico2,
                            regionchico3, manager, 6.0f, 1.5f);
                    liveZombie.setName("chico");
                } else if (itero.getName().compareTo("tornillos") == 0) {
                    liveZombie = new ZombieActor(box2DWorld, contactListener, posicion, regiontornillos1, regiontornillos2,
                            regiontornillos3, manager, 6.0f, 1.5f);
                    liveZombie.setName("tornillos");
                } else if (itero.getName().compareTo("cerebro") == 0) {
                    liveZombie = new ZombieActor(box2DWorld, contactListener, posicion, regioncerebro1, regioncerebro2,
                            regioncerebro3, manager, 6.0f, 1.5f);
                    liveZombie.setName("cerebro");
                } else if (itero.getName().compareTo("cacerola") == 0) {
                    liveZombie = new ZombieActor(box2DWorld, contactListener, posicion, regioncacerola1, regioncacerola2,
                            regioncacerola3, manager, 6.0f, 1.5f);
                    liveZombie.setName("cacerola");
                } else if (itero.getName().compareTo("momia") == 0) {
                    liveZombie = new ZombieActor(box2DWorld, contactListener, posicion, regionmomia1, regionmomia2,
                            regionmomia3, manager, 6.0f, 1.5f);
                    liveZombie.setName("momia");
                } else if (itero.getName().compareTo("fantasma") == 0) {
                    liveZombie = new ZombieActor(box2DWorld, contactListener, posicion, regionfantasma1, regionfantasma2,
                            regionfantasma3, manager, 6.0f, 1.5f);
                    liveZombie.setName("fantasma");
                }

                zombicliv.add(liveZombie);
                stage.addActor(liveZombie);
                if (itero != null)
                    zombies.remove(itero);
                // The disabled flag is cleared on every remaining enemy, so other enemies disabled
                // in the same frame are not converted.
                for (Enemy killemall : zombies) {
                    killemall.disabled = false;
                }
                // The break is needed because zombies was just changed, and continuing the
                // for-each loop would throw a ConcurrentModificationException.
                break;

            }
        }
    }

}
