package com.elratec.halloweenzombie.c.altexitprompt;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Hud;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.control.CollisionListener;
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

import java.util.LinkedList;

public class Level26Screen extends BaseScreen {
    // === Atlas y Mapa ===
    private Texture zombieSheet;
    private Texture ninjaSheet;
    private TextureRegion ninjaSpriteRegion; // sprite del boss
    private TextureRegion chicoIdleRegion, chicoWalkRegion, chicoDeadRegion; // chicos (zombis)
    private TextureRegion chicaWalkRegion, chicaDeadRegion, chicaIdleRegion; // chicas (zombis)
    private TextureRegion tornilloWalkRegion, tornilloDeadRegion, tornilloIdleRegion; // tornillo (zombis) 128x128;
    private TextureRegion[] chicoFrames = new TextureRegion[2], chicaFrames = new TextureRegion[2],
            tornilloFrames = new TextureRegion[2], cerebroFrames = new TextureRegion[5];
    private TextureRegion cerebroWalkRegion, cerebroDeadRegion, cerebroRegion; // cerebro (zombis) 128x128;
    private TiledMap tiledMap;
    private OrthogonalTiledMapRenderer mapRenderer;
    private TmxMapLoader mapLoader;
    private World world;
    private Box2DDebugRenderer debugRenderer;
    private Matrix4 hudMatrix;
    private CollisionListener contactHandler;
    // === Entidades ===
    public Player player;
    // === Sonido ===
    private Sound shotSound;
    Music levelMusic;
    private Music calabazaMusic;
    // === HUD ===
    private Hud hud;
    // === Controles Jugador ===
    private com.elratec.halloweenzombie.control.Hud controls;
    private TextureRegion[] playerFrames;
    // === Textura Ataúd ===
    private TextureRegion coffinRegion, coffinSideRegion; // sprites de ataúd
    // === Textura Tumba ===
    private TextureRegion tombstoneRegion;
    private TextureRegion extraCoffinRegion; // ataúd opcional
    // === Textura Plataforma
    private TextureRegion platformRegion;
    /**
     * Counted in rendered frames, because levelTimer goes up by one per render call. At 60 frames
     * per second, 3450 frames is about 57.5 s.
     */
    private final int ninjaSpawnTime = 3450;
    /**
     * Compared by equality with ZombieActor.groupIndex, both to start the ending and to block
     * the boss. It is also compared with coffinsClosed as the other way to advance.
     */
    private final int levelGoal = 6;
    private final float spawnOffsetX = 6f;
    public Stage stage;
    public Boss ninja = null;
    private boolean levelFinished=false;
    private final AssetManager assets = super.game.getAssets();
    private final float zombieSpeed = 1.5f;
    private final float startX = 0.7f;
    private final float startY = 2.7f;
    private final String levelId = "26 2-3";
    private final String mapPath = "gfx/tmx/level26/level26_2.tmx";
    private final int maxHits = 25;
    private final String nextLevelName = "level26_3";
    private final String storySceneId = "historialevel27";
    private LinkedList<Enemy> zombies=new LinkedList<Enemy>();
    private LinkedList<ZombieActor> fallingZombies=new LinkedList<ZombieActor>();
    private LinkedList<Vector2> spawnPoints=new LinkedList<Vector2>();
    private LinkedList<Coffin> coffins=new LinkedList<Coffin>();
    private float accumulator=0;
	private Enemy currentZombie;
	private ZombieActor currentFallingZombie;
	private int[] chicoFrameDelays=new int[2];
	private int [] tornilloFrameDelays=new int[2];
	private int[] cerebroFrameDelays=new int[3];
	private Texture platformSheet;
	Skin skin;
	I18NBundle bundle;
	private final String coffinName = "ataud";
	private Texture zombieSheet2;
	/**
	 * Frames counted from the moment the coffins are created, because spawnCoffins resets
	 * levelTimer to 0. At 60 frames per second, 1500 frames is about 25 s.
	 */
	private final int coffinSpawnTime = 1500;
    private int levelTimer=0;
    private int coffinsClosed=0;
    private Coffin currentCoffin=null;
    private MovingPlatform platform=null;
    private Vector2 spawnPosition;
    private String lastSpawnType="";
    private int cerebroPoints = 0;
    private int cacerolaPoints = 0;
    private Vector2 platformPosition;
    boolean gameEnded=false;
	ZombieGame game;
    private boolean ninjaSpawned = false;
	public Level26Screen(ZombieGame callback) {
        super(callback);
        game=callback;
        // 1. Activar render continuo.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // 2. Resetear contador estático de zombis.
        ZombieActor.groupIndex = 0;
        // 3. Cargar sonidos.
        loadSounds();
        // 4. Cargar todas las texturas en memoria.
        loadTextures();
        // 5. Crear el escenario (Stage).
        createStage();
        // 6. Crear el mundo Box2D y cargar assets (mapa).
        createWorld();
        // 7. Crear el jugador.
        createPlayer();
        // Must run after createPlayer, because platformRegion is created there. It also needs
        // tiledMap and world from createWorld.
        createPlatforms();
        // Runs after createPlayer because every Enemy receives player. It also fills spawnPoints,
        // which spawnCoffins later uses to place one coffin per spawn position.
        spawnEnemies();
    	// Static map bodies are built last, once all actors exist.
    	loadMapBodies();
    }
	/**
	 * Creación de los zombis cerebro a partir de la capa del mapa.
	 */
    private void spawnCerebros() {

       cerebroFrameDelays[0] = 6;   // duración para  TextureRegion bueno
        cerebroFrameDelays[1] = 12;   // duración triste
        cerebroFrameDelays[2]=8;    // cerebro enojado
        TextureRegion cerebro_idle_region = new TextureRegion(zombieSheet2,0,256, 1024,171);
        TextureRegion cerebro_sad_region =  new TextureRegion(zombieSheet2,0,427, 1024,85);
        TextureRegion cerebro_angry_region =  new TextureRegion(zombieSheet2,0,512, 1024,128);
         TextureRegion cerebro_left_region =  new TextureRegion(zombieSheet2,512,640, 150,128);
        TextureRegion cerebro_right_region =  new TextureRegion(zombieSheet2,672,640, 114,128);
        cerebroFrames[0] = cerebro_idle_region;
        cerebroFrames[1] = cerebro_sad_region;
        cerebroFrames[2] = cerebro_angry_region;
        cerebroFrames[3] = cerebro_left_region;
        cerebroFrames[4] = cerebro_right_region;
        // realizar escaneo que buscar cerebro zombi
        for(MapObject cerebro:tiledMap.getLayers().get("crearzombies").getObjects()){
            if(cerebro.getName().equals("zombiecerebro1")){
                // Obtener la posición x e y, Y CALCULAR POSICIÓN ENEMIGOS (+14 MITAD ANCHO, +6 GROSOR)
                float x = ((float) cerebro.getProperties().get("x") + 14)/ZombieGame.pixelsPerUnit;
                float y = ((float) cerebro.getProperties().get("y") + 6)/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x,y);
                // spawnZombie reads cerebroPoints as the brain cooldown, so the value must be set
                // just before each call: 250 for the first cerebro, 450 for the second.
                cerebroPoints = 250;
                spawnZombie(world, player, contactHandler,spawnPosition,false,0f,0f, "izquierda", cerebroFrames,false, "cerebro", zombieSpeed, cerebroFrameDelays, false);
                // Each spawn position is kept so that a coffin can be placed there when the level
                // ends.
                spawnPoints.add(spawnPosition);
            }
            if(cerebro.getName().equals("zombiecerebro2")){
                // Obtener la posición x e y, Y CALCULAR POSICIÓN ENEMIGOS (+16 MITAD ANCHO, +6 GROSOR)
                float x = ((float) cerebro.getProperties().get("x") + 16)/ZombieGame.pixelsPerUnit;
                float y = ((float) cerebro.getProperties().get("y") + 6)/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x,y);
                cerebroPoints = 450;
                spawnZombie(world, player, contactHandler,spawnPosition,true,0f,0f, "derecha", cerebroFrames,false, "cerebro", zombieSpeed, cerebroFrameDelays, false);
                    spawnPoints.add(spawnPosition);
            }
        }
    }
    /**
     * Called before every screen change on death. loadSounds loads calabaza.ogg again if it is not
     * loaded, so a restarted level gets it back.
     */
    final void releaseAudio() {
        assets.unload("sounds/music/calabaza.ogg");
        if(levelMusic.isPlaying()) levelMusic.stop();
        if(calabazaMusic.isPlaying()) calabazaMusic.stop();
    }
    /**
     * The platform field keeps only the last platform created here. Both platforms are added to
     * the stage.
     */
    private void createPlatforms(){
         for(MapObject plataform:tiledMap.getLayers().get("crearplataformas").getObjects()){
            if(plataform.getName().equals("plataforma1")){
                // Obtener la posición x e y, Y CALCULAR POSICIÓN PLATAFORMA (+14 MITAD ANCHO, +5 GROSOR)
                float x = ((float) plataform.getProperties().get("x") + 14)/ZombieGame.pixelsPerUnit;
                float y = ((float) plataform.getProperties().get("y") + 5)/ZombieGame.pixelsPerUnit;
                // representa el centro de la plataforma
                platformPosition = new Vector2(x+0.18f,y);
                float xStart = 6.64f;
                float yHeight = y;
                platform = new MovingPlatform(world,platformPosition, xStart, yHeight, 0.64f,0.32f, "arriba", platformRegion, contactHandler, 1f, false);
                stage.addActor(platform);
            }
            if(plataform.getName().equals("plataforma2")){
                // Obtener la posición x e y, Y CALCULAR POSICIÓN PLATAFORMA (+14 MITAD ANCHO, +5 GROSOR)
                float x = ((float) plataform.getProperties().get("x") + 14)/ZombieGame.pixelsPerUnit;
                float y = ((float) plataform.getProperties().get("y") + 5)/ZombieGame.pixelsPerUnit;
                // representa el centro de la plataforma
                platformPosition = new Vector2(x-0.16f,y);
                float xStart = 6.64f;
                float yHeight = y;
                platform = new MovingPlatform(world, platformPosition, xStart, yHeight, 0.64f,0.32f, "arriba", platformRegion, contactHandler, 1f, false);
                stage.addActor(platform);
            }
        }
    }
    /**
     * Coffins are built only while currentCoffin is null. levelTimer is reset here so
     * coffinSpawnTime is measured from this moment. With no spawn points and the extra coffin
     * already unlocked, currentCoffin stays null, so this block runs again every frame and keeps
     * levelTimer at 0.
     */
    private void spawnCoffins() {
    	if(currentCoffin==null){
			levelTimer=0;
			for(Vector2 spawnPosition:spawnPoints){
                    currentCoffin = new Coffin(coffinName,world, spawnPosition, coffinRegion, coffinSideRegion, assets);
					currentCoffin.setName(coffinName);
					coffins.add(currentCoffin);
					stage.addActor(currentCoffin);
			}
			// ataúd opcional si aún no está desbloqueado
			if(!ZombieGame.services.matchesStoredValue(ZombieGame.tagB, "b")) {
                currentCoffin = new Coffin(ZombieGame.tombAchievementId, world, new Vector2(4, 1.76f), extraCoffinRegion, tombstoneRegion, assets);
				currentCoffin.setName(ZombieGame.tombAchievementId);
				coffins.add(currentCoffin);
				stage.addActor(currentCoffin);
			}
    	}
    	// Called on every frame after the goal is reached, whether or not coffins were just
    	// created.
    	updateCoffins();
    }
    private void spawnEnemies(){
        spawnChicos();
        spawnChicas();
        spawnTornillos();
        spawnCerebros();
    }
	/**
	 * initShapes must come before every create call and disposeShapes after all of them. Only
	 * the stops layer (stopsTag) passes true.
	 */
	private void loadMapBodies() {
		MapPhysics.initShapes();
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false );
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true );
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false );
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
		MapPhysics.createRectangleBodies(world, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
		MapPhysics.createPolylineBodies(world, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false );
		MapPhysics.disposeShapes();
	}
	/**
	 * Creación de los zombis tornillo a partir de la capa del mapa.
	 */
    private void spawnTornillos() {
       tornilloFrameDelays[0] = 6;   // duración para  TextureRegion bueno
        tornilloFrameDelays[1] = 12;   // duración triste
        TextureRegion tornillo_idle_region = new TextureRegion(zombieSheet2,0,0, 1024,171);
        TextureRegion tornillo_sad_region =  new TextureRegion(zombieSheet2,0,171, 1024,85);
        tornilloFrames[0] = tornillo_idle_region;
        tornilloFrames[1] = tornillo_sad_region;
        // realizar escaneo que buscar cualquier enemigo por tipo
        for(MapObject tornillo:tiledMap.getLayers().get("crearzombies").getObjects()){
            if(tornillo.getName().equals("zombietornillos1")){
                // Obtener la posición x e y, Y CALCULAR POSICIÓN ENEMIGOS (+14 MITAD ANCHO, +5 GROSOR)
                float x = ((float) tornillo.getProperties().get("x") + 14)/ZombieGame.pixelsPerUnit;
                float y = ((float) tornillo.getProperties().get("y") + 5)/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x,y);
                spawnZombie(world, player, contactHandler,spawnPosition,false,0f,0f, "izquierda", tornilloFrames,false, "tornillos", zombieSpeed, tornilloFrameDelays, false);
                spawnPoints.add(spawnPosition);
            }
            if(tornillo.getName().equals("zombietornillos2")){
                // Obtener la posición x e y, Y CALCULAR POSICIÓN ENEMIGOS (+16 MITAD ANCHO, +1 GROSOR)
                float x = ((float) tornillo.getProperties().get("x") + 16)/ZombieGame.pixelsPerUnit;
                float y = ((float) tornillo.getProperties().get("y") + 1)/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x,y);
                spawnZombie(world, player, contactHandler,spawnPosition,false,0f,0f, "izquierda", tornilloFrames,false, "tornillos", zombieSpeed, tornilloFrameDelays, false);
                        spawnPoints.add(spawnPosition);
            }
        }
    }
	/**
	 * zombieName becomes the actor name. spawnFallingZombie and convertFallingZombies branch on
	 * that exact string.
	 */
	private void spawnZombie(World world, Player player, CollisionListener contactHandler,
			Vector2 position, boolean movingRight, float xMin, float xMax, String mode, TextureRegion[] frames,
			boolean useLook, String zombieName, float speed, int[] frameDurations, boolean derecha) {
		currentZombie = new Enemy(assets,stage,world,player,contactHandler,position, xMin,xMax,mode,frames,useLook, speed,frameDurations, derecha, zombieName);
		currentZombie.setName(zombieName);
		// cacerolaPoints is 0 throughout this class, so a "cacerola" zombie would get a cooldown
		// of 0.
		if(zombieName.equals("cerebro")) currentZombie.setBrainCooldown(cerebroPoints); // si es zombi cerebro, aplica tiempos
		if(zombieName.equals("cacerola")) currentZombie.setBrainCooldown(cacerolaPoints); // si es zombi cacerola, aplica tiempos
		zombies.add(currentZombie);
		stage.addActor(currentZombie);
	}
	/**
	 * Nothing happens until the player is hurt. From then on the player is frozen and suspended
	 * every frame, and only once player.dead is set is the level restarted or ended.
	 */
	private void checkLevelEnd() {
		if (contactHandler.getPlayerHurt()) {
	    	    player.setPaused(true);
	    	    player.setDying(true);
		    if(player.dead){
		    	player.loseLife();
		    	// With no lives left, the game-over state is recorded, audio and resources are
		    	// released, and the method returns so no second screen is set.
		    	if(player.getLives()==0){
                    Player.lives = ZombieGame.initialLives;
		    		releaseAudio();
		    		dispose();
					if(zombies.size()>0) zombies.clear();
					game.setScreen(new GameOverScreen(game));
					return;
		    	}
				if(calabazaMusic.isPlaying()) calabazaMusic.stop();
                releaseAudio();
                dispose();
	    		if(zombies.size()>0) zombies.clear();
	    		// A new screen rebuilds the level from its constructor, which resets groupIndex
	    		// and reloads the map and audio.
	    		game.setScreen(new Level26Screen(game));
	    	  }
	    }
    }
	/**
	 * Obtiene las texturas de zombis, ninja y plataformas del AssetManager,
	 * el bundle de textos, y crea las regiones de los zombis.
	 */
	private void loadTextures() {
    	// AssetManager.get throws if these assets were not loaded before this screen was built.
    	zombieSheet= assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
    	zombieSheet2=assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
		ninjaSheet=assets.get("gfx/ninja/spritesheet.png", Texture.class);
		platformSheet=assets.get("gfx/plataformas/spritesheet.png", Texture.class);
    	// Filtro Linear para suavizar escalado:
		zombieSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		zombieSheet2.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		ninjaSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		platformSheet.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// BUNDLE
		bundle= assets.get("location/bundle", I18NBundle.class);
		// 0. chicas
		chicaIdleRegion=new TextureRegion(zombieSheet, 0,533,128,128);
		// Walk regions are 256 wide, two 128-pixel frames, and start at the same origin as the
		// matching idle region.
		chicaWalkRegion=new TextureRegion(zombieSheet, 0,533,256,128);
		// 1. chicos
		chicoIdleRegion=new TextureRegion(zombieSheet, 0,405,128,128);
		chicoWalkRegion=new TextureRegion(zombieSheet, 0,405,256,128);
		// 4. tornillos
		tornilloIdleRegion= new TextureRegion(zombieSheet2, 0,640,128,128);
		tornilloWalkRegion= new TextureRegion(zombieSheet2, 0,640,256,128);
		// 3. cerebro
		cerebroRegion= new TextureRegion(zombieSheet2, 256,640,128,128);
		cerebroWalkRegion= new TextureRegion(zombieSheet2, 256,640,256,128);
		//2. chico muerto
	    chicoDeadRegion=new TextureRegion(zombieSheet,0,661,128,128);
	    //5. chica muerta
	    chicaDeadRegion=new TextureRegion(zombieSheet,128,661,128,128);
		//6. tornillo muerto
	    tornilloDeadRegion=new TextureRegion(zombieSheet2,0,768,128,128);
	 	//7. cerebro muerto
	    cerebroDeadRegion=new TextureRegion(zombieSheet2,128,768,128,128);
	}
    private void createStage() {
		// Cargar skin de UI (textures, fuentes, estilos).
		skin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));
    	// The stage works in an 800 x 928 space that is stretched to the screen without keeping
    	// aspect ratio.
    	stage=new AltExitStageThree(this,new StretchViewport(800,928));
	}
	private void spawnChicas() {
    	TextureRegion sprite_chica= new TextureRegion(zombieSheet, 0,206,1024,71);
		TextureRegion sprite_chica2= new TextureRegion(zombieSheet, 0,277,1024,128);
		chicaFrames[0]=sprite_chica;
		chicaFrames[1]=sprite_chica2;
		// realizar escaneo que buscar cualquier enemigo por tipo
        for(MapObject chica:tiledMap.getLayers().get("crearzombies").getObjects()){
			if(chica.getName().equals("zombiechica1")){
				// Obtener la posición x e y, Y CALCULAR POSICIÓN ENEMIGOS (+14 MITAD ANCHO, +5 GROSOR)
				float x = ((float) chica.getProperties().get("x") + 14)/ZombieGame.pixelsPerUnit;
				float y = ((float) chica.getProperties().get("y") + 5)/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x,y);
                // The patrol range runs from x - 1.28 up to x. Example: x 3.0 gives 1.72 to 3.0.
                spawnZombie(world, player, contactHandler,spawnPosition,false,x-2*0.64f,x, "izquierda", chicaFrames,false, "chica", zombieSpeed, chicoFrameDelays, false);
                spawnPoints.add(spawnPosition);
            }
            if(chica.getName().equals("zombiechica2")){
                // Obtener la posición x e y, Y CALCULAR POSICIÓN ENEMIGOS (+16 MITAD ANCHO, +1 GROSOR)
                float x = ((float) chica.getProperties().get("x") + 16)/ZombieGame.pixelsPerUnit;
                float y = ((float) chica.getProperties().get("y") + 1)/ZombieGame.pixelsPerUnit;
                spawnPosition = new Vector2(x,y);
				spawnZombie(world, player, contactHandler,spawnPosition,true,x,x+2*0.64f, "derecha", chicaFrames,false, "chica", zombieSpeed, chicoFrameDelays, false);
				spawnPoints.add(spawnPosition);
			}
		}
    }
	/**
	 * Crea los controles, carga el mapa Tiled y crea el mundo Box2D con su CollisionListener.
	 */
	private void createWorld() {
		// Inicializar HUD / Controles.
		controls=new com.elratec.halloweenzombie.control.Hud(stage, assets, levelId, com.elratec.halloweenzombie.control.Hud.loadScore(), ninjaSheet);
		mapLoader= new TmxMapLoader();
		tiledMap = mapLoader.load(mapPath);
        mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
        // This copies the stage camera matrix as it is at creation time, scaled by pixelsPerUnit.
        hudMatrix= new Matrix4(stage.getCamera().combined);
        hudMatrix.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);
		// Debug Renderer (para visualizar cuerpos Box2D).
		debugRenderer= new Box2DDebugRenderer();
        // Static bodies are drawn in opaque red by the debug renderer.
        debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
		// Instanciar mundo Box2D con gravedad -10 m/s².
		world= new World(new Vector2(0,-10), true);
		// Crear y registrar ContactListener personalizado.
        contactHandler = new CollisionListener();
        // The listener is registered before any body exists, so every entity created afterwards
        // shares it.
        world.setContactListener(contactHandler);
	}
	/**
	 * Creación de los zombis chico a partir de la capa del mapa.
	 */
	private void spawnChicos() {
		chicoFrameDelays[0] = 15;
		chicoFrameDelays[1] = 10;
		TextureRegion sprite_chico = new TextureRegion(zombieSheet, 0,0,1024,82);
		TextureRegion sprite_chico2 = new TextureRegion(zombieSheet, 0,82,1024,124);
		chicoFrames[0]=sprite_chico;
		chicoFrames[1]=sprite_chico2;
		// realizar escaneo que buscar cualquier enemigo por tipo
		for(MapObject chico:tiledMap.getLayers().get("crearzombies").getObjects()){
			if(chico.getName().equals("zombiechico1")){
				// Obtener la posición x e y, Y CALCULAR POSICIÓN ENEMIGOS (+14 MITAD ANCHO, +5 GROSOR)
				float x = ((float) chico.getProperties().get("x") + 14)/ZombieGame.pixelsPerUnit;
				float y = ((float) chico.getProperties().get("y") + 5)/ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x,y);
				// The patrol range runs from x up to x + 3.84.
				spawnZombie(world, player, contactHandler,spawnPosition,true,x,x+3.84f, "derecha", chicoFrames,false, "chico", zombieSpeed, chicoFrameDelays, false);
				spawnPoints.add(spawnPosition);
			}
			if(chico.getName().equals("zombiechico2")){
				// Obtener la posición x e y, Y CALCULAR POSICIÓN ENEMIGOS (+16 MITAD ANCHO, +16 GROSOR)
				float x = ((float) chico.getProperties().get("x") + 16)/ZombieGame.pixelsPerUnit;
				float y = ((float) chico.getProperties().get("y") + 16)/ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x,y);
				spawnZombie(world, player, contactHandler,spawnPosition,false,x-3.84f,x, "izquierda", chicoFrames,false, "chico", zombieSpeed, chicoFrameDelays, false);
				spawnPoints.add(spawnPosition);
			}
			if(chico.getName().equals("zombiechico3")){
				// Obtener la posición x e y, Y CALCULAR POSICIÓN ENEMIGOS (+16 MITAD ANCHO, +16 GROSOR)
				float x = ((float) chico.getProperties().get("x") + 16)/ZombieGame.pixelsPerUnit;
				float y = ((float) chico.getProperties().get("y") + 16)/ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(x,y);
				spawnZombie(world, player, contactHandler,spawnPosition,false,0f,0f, "izquierda", chicoFrames,false, "chico", zombieSpeed, chicoFrameDelays, false);
				spawnPoints.add(spawnPosition);
			}
		}
	}

	/**
	 * The frame time is capped at 0.25 s so one long stall cannot pile up a large backlog. Fixed
	 * 1/60 s steps run until less than one step remains in accumulator. Example: delta 0.02 gives
	 * one step with about 0.0033 s left over.
	 */
	private void stepPhysics() {
        float deltaTime = Gdx.graphics.getDeltaTime();
        float frameTime = Math.min(deltaTime, 0.25f);
        accumulator += frameTime;
        // Paso fijo de 1/60 s.
        while(accumulator>=0.016666668f){
            accumulator-=0.016666668f;
            // Box2D step with 6 velocity iterations and 2 position iterations.
            world.step(0.016666668f, 6,2);
        }
    }

	/**
	 * Crea las regiones del ninja, ataúdes y plataforma, y el jugador.
	 */
    private void createPlayer() {
    	// Reset referencia previa.
        player=null;
        TextureRegion bullet = new TextureRegion(ninjaSheet, 0, 0, 768,64);
        TextureRegion laser_bullet = new TextureRegion(ninjaSheet, 0, 64, 512,64);
        TextureRegion fireball_bullet = new TextureRegion(ninjaSheet, 0, 128, 512,64);
        TextureRegion white_star = new TextureRegion(ninjaSheet, 0, 192, 256,64);
        TextureRegion japonic_sword = new TextureRegion(ninjaSheet, 0, 576, 512,64);
        TextureRegion cannon_bullet = new TextureRegion(ninjaSheet, 0, 256, 64,64);
        // Sprite del boss
        ninjaSpriteRegion = new TextureRegion(ninjaSheet, 64, 256, 192,64);
        // 1. Ataúd
        coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64,64);
        // 2. Ataúd (segunda región)
        coffinSideRegion = new TextureRegion(ninjaSheet, 0, 512, 64,64);
        // 3. Plataforma
        platformRegion = new TextureRegion(platformSheet, 0, 64, 64,32);
        // 4. Ataúd Opcional
        extraCoffinRegion = new TextureRegion(ninjaSheet, 192, 448, 64,64);
        // 5. Tumba
        tombstoneRegion = new TextureRegion(ninjaSheet, 384, 512, 64,64);
		// Regiones del jugador
        playerFrames= new TextureRegion[7];
        playerFrames[0]=white_star;
        playerFrames[1]=bullet;
        playerFrames[2]=laser_bullet;
        playerFrames[3]=fireball_bullet;
        playerFrames[4]=cannon_bullet;
        playerFrames[6]=japonic_sword;
        // Instanciar jugador en la posición inicial.
        Vector2 start=new Vector2(startX,startY);
        // Needs controls, world and contactHandler, so createWorld must run first.
        player = new Player(world, contactHandler, stage, playerFrames, start, true, controls, false, assets);
        // Registrar actor en la escena.
        stage.addActor(player);
    }
    /**
     * Wraps the player horizontally across x 0 to 8. Falling below y 1.4 sends the player back to
     * y 8.5 with a downward speed of 0.6.
     */
    private void clampPlayerPosition(){
        Vector2 velocity=Vector2.Zero;
        if(player.getBodyY()<1.4f){
            Vector2 playerPos=player.getBody().getPosition();
            playerPos.y=8.5f;
            player.getBody().setTransform(playerPos.x, playerPos.y, 0);
            velocity=player.getBody().getLinearVelocity();
            velocity.x=player.getBody().getLinearVelocity().x;
            velocity.y=-0.6f;
            player.getBody().setLinearVelocity(velocity);
        }
        if(player.getBodyX()<0){
            Vector2 playerPos=player.getBody().getPosition();
            playerPos.x=8f;
            player.getBody().setTransform(playerPos.x, playerPos.y, 0);
            velocity=player.getBody().getLinearVelocity();
            velocity.x=player.getBody().getLinearVelocity().x;
            velocity.y=player.getBody().getLinearVelocity().y;
            player.getBody().setLinearVelocity(velocity);
        }
        if(player.getBodyX()>8f){
            Vector2 playerPos=player.getBody().getPosition();
            playerPos.x=0;
            player.getBody().setTransform(playerPos.x, playerPos.y, 0);
            velocity=player.getBody().getLinearVelocity();
            velocity.x=player.getBody().getLinearVelocity().x;
            velocity.y=player.getBody().getLinearVelocity().y;
            player.getBody().setLinearVelocity(velocity);
        }
        // Only bodies in zombies are moved back up, with a downward speed of 1.5. The break limits
        // this to one enemy per frame.
        for(Enemy enemy:zombies){
            Vector2 enemyPos=enemy.getBody().getPosition();
            if(enemyPos.y<1.4f){
                enemyPos.y=8.5f;
                enemy.getBody().setTransform(enemyPos.x, enemyPos.y, 0);
                velocity=enemy.getBody().getLinearVelocity();
                velocity.x=enemy.getBody().getLinearVelocity().x;
                velocity.y=-1.5f;
                enemy.getBody().setLinearVelocity(velocity);
                break;
            }
        }
    }
	/**
	 * Each asset is loaded synchronously, and only if it is not already in the AssetManager cache.
	 */
	private void loadSounds() {
		// Cargar shot.ogg y music si no estaban en cache.
		if(!assets.isLoaded("sounds/sfx/shot.ogg")) {
            assets.load("sounds/sfx/shot.ogg", Sound.class);
			// Bloquear hasta completar el load.
            assets.finishLoading();
        }
		if(!assets.isLoaded("sounds/sfx/pang.ogg")) {
            assets.load("sounds/sfx/pang.ogg", Sound.class);
			// Bloquear hasta completar el load.
            assets.finishLoading();
        }
		if(!assets.isLoaded("sounds/music/level.ogg")) {
            assets.load("sounds/music/level.ogg", Music.class);
			// Bloquear hasta completar el load.
            assets.finishLoading();
        }
		if(!assets.isLoaded("sounds/music/calabaza.ogg")) {
            assets.load("sounds/music/calabaza.ogg", Music.class);
			// Bloquear hasta completar el load.
            assets.finishLoading();
        }
		// The get calls come after finishLoading, so every asset they read is present.
		shotSound=assets.get("sounds/sfx/shot.ogg", Sound.class);
		levelMusic= assets.get("sounds/music/level.ogg", Music.class);
        levelMusic.setLooping(true);
		calabazaMusic=assets.get("sounds/music/calabaza.ogg", Music.class);
        calabazaMusic.setLooping(true);
	}
	 /**
	  * Actions.removeActor takes effect during a later stage.act, so iterating stage.getActors
	  * here is not disturbed.
	  */
	 private void removeFinishedActors() {
	    for(Actor actor:stage.getActors()){
	    	if(actor instanceof Projectile){
	    		if(((Projectile)actor).checkBounds()){
				   ((Projectile)actor).removeBody();
				   actor.addAction(Actions.removeActor());
	    		}
	    	}
	    }
	}
	/**
	 * The boss appears at most once per screen, after ninjaSpawnTime frames, and only if the goal
	 * has not been reached yet. Its music starts with it.
	 */
	private void spawnNinja() {
		if (!ninjaSpawned && levelTimer > ninjaSpawnTime && ZombieActor.groupIndex != levelGoal && !stage.getActors().contains(ninja, true)) {
			// The x position is one tenth of ZombieGame.widthUnit; y is fixed at 7.8.
			Vector2 position = new Vector2(ZombieGame.widthUnit/10f, 7.8f);
			ninja = new Boss(world, contactHandler, position, ninjaSpriteRegion, assets, player);
			stage.addActor(ninja);
			ninjaSpawned = true;
			calabazaMusic.play();
		}
	}
	/**
	 * Convierte el actor de GDX {@link ZombieActor} en un {@link Enemy}. El cuerpo del actor se destruye y se reemplaza con uno nuevo.
	 * El propósito es activar el comportamiento del zombi enemigo.
	 */
	public void convertFallingZombies() {
        ZombieActor actorToRemove=null;
        for(ZombieActor currentActor:fallingZombies) {
        	// no hacer nada si no son revividos o ya fueron procesados para remover.
			if(!currentActor.revived || currentActor.finished) {
				 currentActor.finished=false;
				continue;
        	} 
        	// Obtener su posición en coordenadas del mundo.
			Vector2 position=currentActor.getBody().getPosition();
			// Destruir el cuerpo y receptor de contactos del actor.
			currentActor.removeBody();
			currentActor.remove();
        	if(currentActor.getName().compareTo("chica")==0) {
        		lastSpawnType="chica";
        		currentZombie = new Enemy(assets,stage,world,player,contactHandler,position, 0f,0f,"movimientolibre", chicaFrames,true, 0f,chicoFrameDelays, true, lastSpawnType);
				currentZombie.setName("chica");
        	}else if(currentActor.getName().compareTo("chico")==0) {
				lastSpawnType="chico";
        		currentZombie = new Enemy(assets,stage,world,player,contactHandler,position, 0f,0f,"movimientolibre", chicoFrames,true, 1f,chicoFrameDelays, false, lastSpawnType);
				currentZombie.setName("chico");
        	}else if(currentActor.getName().compareTo("tornillos")==0) {
				lastSpawnType="tornillos";
			   currentZombie = new Enemy(assets,stage,world,player,contactHandler,position, 0f,0f,"movimientolibre", tornilloFrames,true, 1f,tornilloFrameDelays, false, lastSpawnType);
				currentZombie.setName("tornillos");

			}else if(currentActor.getName().compareTo("cerebro")==0) {
				lastSpawnType = "cerebro";
				currentZombie = new Enemy(assets,stage,world,player,contactHandler,position, 0f,0f,"movimientolibre", cerebroFrames,true, 1f,cerebroFrameDelays, false, lastSpawnType);
				currentZombie.setName("cerebro");
				// Gives a random brain cooldown: 1 maps to 150, 2 to 200, 3 to 250. Any other
				// value falls back to 150.
				int rand = currentZombie.randomInt(1,3);
                int cooldown;
                cooldown = switch (rand) {
                    case 1 -> 150;
                    case 2 -> 200;
                    case 3 -> 250;
                    default -> 150;
                };
                currentZombie.setBrainCooldown(cooldown);
            }
        	zombies.add(currentZombie);
			stage.addActor(currentZombie);
			actorToRemove=currentActor;
			break;
        }
		// Removal waits until after the loop, because removing from a LinkedList during a for-each
		// throws ConcurrentModificationException.
		if(actorToRemove!=null) fallingZombies.remove(actorToRemove);
	}
	/**
	 * Input is ignored while the player is hurt. The alternate jump is the shot: it is cleared
	 * after use so one press fires once, and it is refused while a shot is in flight.
	 */
	public void handleControls() {
		// Mientras no esté “hurt”, atender inputs de movimiento y disparo.
		if(!contactHandler.getPlayerHurt()) {
			if(controls.isRightHeld()) player.moveRight();
			if(controls.isLeftHeld()) player.moveLeft();
			if(controls.isJumpPressed()) player.jump();
			if(controls.isJumpAltPressed() && !player.shooting) {
				controls.clearJumpAltPressed();
				player.shoot();
                shotSound.play();
			}
		}
	}
  	@Override
    public void dispose() {
		 super.dispose();
		// Liberar loader (Tiled).
		  mapLoader=null;
		// Dispose del mapa Tiled.
		  if(tiledMap!=null) tiledMap.dispose();
		// Dispose del renderer Tiled.
		  if(mapRenderer!=null) mapRenderer.dispose();
		// Liberar jugador, boss y plataforma.
		  if(player!=null) player.destroyBody();
		  if(ninja!=null) ninja.removeBody();
		  if(platform!=null) platform.removeBody();
		// Destruir cuerpos de zombis y ataúdes.
		for(Enemy currentZombie:zombies) currentZombie.destroyBody();
		for(Coffin currentCoffin:coffins) currentCoffin.destroy();
		  if(hud!=null) hud.destroy();
		// Remover todos los actores (preparar Stage para otra pantalla).
		for(Actor actor:stage.getActors()) actor.addAction(Actions.removeActor());
		stage.dispose();
		  world.dispose();
		  if(debugRenderer!=null) debugRenderer.dispose();
		  if(skin!=null) skin.dispose();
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
	 * Bucle principal de render: atiende input, avanza físicas y actores,
	 * dibuja mapa y actores, comprueba la muerte del jugador, limita su
	 * posición y gestiona zombis, ataúdes y el boss.
	 */
	@Override
	public void render(float delta) {
		// Order: input, the physics steps, actor logic, map drawn before actors so they appear on
		// top, death check, position wrap, then zombie and boss bookkeeping only while the player
		// is alive.
		super.render(delta);
		levelTimer++;
		handleControls();
    	stepPhysics();
        // Actualizar lógica de Stage (actores animaciones, acciones, etc.).
        stage.act();
        // Sincronizar cameraTiled con cameraStage.
        mapRenderer.setView((OrthographicCamera) stage.getCamera());
        // Renderizar capas del mapa Tiled.
        mapRenderer.render();
        // Dibujar actores sobre el mapa.
        stage.draw();
    	// Comprobar muerte del jugador (reinicia el nivel o pasa a GameOverScreen).
        checkLevelEnd();
		if(disposed) return;
		clampPlayerPosition();
        if(!player.isDying()) {
			// lista de zombies cayendo que son potencial zombies a mostrar
			spawnFallingZombie();
			tryEndLevel();
			if(disposed) return;
			// lista de zombies que caen convertidos para convertir a zombies en juego
			convertFallingZombies();
			spawnNinja();
        }
        // remover proyectiles que terminaron
        removeFinishedActors();
	}
	@Override
	public void resize(int width, int height) {
		// Only the screen size is passed to the viewport.
		stage.getViewport().setScreenSize(width, height);
	}
	@Override
	public void resume() {
		super.resume();
	}
	/**
	 * Each frame, every falling zombie marked pendingRemoval is destroyed and flagged finished.
	 * Only the first one also marked hitByPang is removed from the stage and the list in that
	 * frame.
	 */
	public void tryEndLevel() {
		// Buscar zombis en pendingRemoval.
		ZombieActor foundZombie = null;
		for (ZombieActor currentActor : fallingZombies) {
			if (currentActor.pendingRemoval) {
				currentActor.destroy();
				currentActor.finished = true;
				// Si además fue marcado como hitByPang, removemos el cuerpo y el actor visual.
				if (currentActor.hitByPang) {
					currentActor.removeBody();
					currentActor.addAction(Actions.removeActor());
					foundZombie = currentActor;
					// Solo se retira uno por frame.
					break;
				}
			}
		}
		// Si hallamos uno que eliminar, lo sacamos de la lista "fallingZombies".
		if (foundZombie != null) {
			fallingZombies.remove(foundZombie);
		}
		// Cuando groupIndex alcanza el objetivo, empezamos la secuencia final.
		if (ZombieActor.groupIndex == levelGoal) {
			if (ninja != null) {
				ninja.removeBody();
				ninja.addAction(Actions.removeActor());
				ninja = null;
				if(calabazaMusic.isPlaying()) calabazaMusic.stop();
			}
			spawnCoffins();
			// Solo si no ha terminado el nivel, comprobamos si debemos avanzar.
			if ((levelTimer > coffinSpawnTime || coffinsClosed==levelGoal) && !gameEnded) {
				if(calabazaMusic.isPlaying()) calabazaMusic.stop();
				if(levelMusic.isPlaying()) levelMusic.stop();
				// Audio is stopped and the screen is disposed before switching, so nothing from
				// this level keeps playing.
				dispose();
				if(zombies.size()>0) zombies.clear();
				game.setScreen(new LoadingScreen(game,nextLevelName));
			}
		}
	}

	@Override
	public void show() {
		super.show();
		// Asignar el InputProcessor a Stage (para que reciba Touch/Teclado).
		Gdx.input.setInputProcessor(stage);
		// Capturar el botón “Back” en Android para que no cierre la Activity.
		Gdx.input.setCatchBackKey(true);
		// Comenzar reproducción de música de nivel.
		levelMusic.play();
	}
	/**
	 * Turns at most one disabled Enemy per frame into a falling ZombieActor at the same position.
	 * The name must be chica, chico, tornillos or cerebro. Any other name leaves
	 * currentFallingZombie holding its previous value.
	 */
	public void spawnFallingZombie() {
		Enemy enemyRemoved = null; // Almacenará el enemigo eliminado
		// 1. Buscar un solo zombi con disabled == true
		for (Enemy currentZombie : zombies) {
			if (currentZombie.disabled) {
				// 2. Obtener la posición antes de destruir el cuerpo
				Vector2 pos = currentZombie.getBody().getPosition();
				// 3. Destruir el cuerpo y eliminar el actor
				currentZombie.destroyBody();
				currentZombie.addAction(Actions.removeActor());
				// 4. Elegir el tipo de ZombieActor a crear según el tipo de enemigo
				if (currentZombie.getName().compareTo("chica") == 0) {
					// "chica": usa chicaIdleRegion y chicaWalkRegion
					currentFallingZombie = new ZombieActor(
							world,
							contactHandler,
							pos,
							chicaIdleRegion,
							chicaWalkRegion,
							chicaDeadRegion,
							assets,
							6f,
							1.5f
					);
					currentFallingZombie.setName("chica");
				} else if (currentZombie.getName().compareTo("chico") == 0) {
					// "chico": usa chicoIdleRegion y chicoWalkRegion
					currentFallingZombie = new ZombieActor(
							world,
							contactHandler,
							pos,
							chicoIdleRegion,
							chicoWalkRegion,
							chicoDeadRegion,
							assets,
							6f,
							1.5f
					);
					currentFallingZombie.setName("chico");
				} else if (currentZombie.getName().compareTo("tornillos") == 0) {
					// "tornillos": usa tornilloIdleRegion y tornilloWalkRegion
					currentFallingZombie = new ZombieActor(
							world,
							contactHandler,
							pos,
							tornilloIdleRegion,
							tornilloWalkRegion,
							tornilloDeadRegion,
							assets,
							6f,
							1.5f
					);
					currentFallingZombie.setName("tornillos");
				} else if (currentZombie.getName().compareTo("cerebro") == 0) {
					// "cerebro": usa cerebroRegion y cerebroWalkRegion
					currentFallingZombie = new ZombieActor(
							world,
							contactHandler,
							pos,
							cerebroRegion,
							cerebroWalkRegion,
							cerebroDeadRegion,
							assets,
							6f,
							1.5f
					);
					currentFallingZombie.setName("cerebro");
				}
				// 5. Guardar la referencia al enemigo removido (para luego borrarlo de la lista)
				enemyRemoved = currentZombie;
				// 6. Agregar el nuevo ZombieActor a la colección y al Stage
				fallingZombies.add(currentFallingZombie);
				stage.addActor(currentFallingZombie);
				break; // Salir del bucle tras procesar el primer disabled encontrado
			}
		}
		// 7. Si encontramos un enemigo removido, removerlo de la lista "zombies"
		if (enemyRemoved != null) {
			// The list removal is done after the loop to avoid ConcurrentModificationException.
			// Every other enemy is then re-enabled, so a second enemy disabled in the same frame
			// is cleared and does not fall.
			zombies.remove(enemyRemoved);
			// 8. Habilitar nuevamente a todos los demás enemigos
			for (Enemy currentZombie : zombies) {
				currentZombie.disabled = false;
			}
		}
	}
	
	/**
	 * Every active coffin is opened on each call. At most one finished coffin is destroyed and
	 * counted in coffinsClosed per call. Its removal from the list happens after the loop.
	 */
	public void updateCoffins() {
		Coffin coffinRemoved=null;
		for(Coffin currentCoffin:coffins){
			if(currentCoffin.hit) {
				currentCoffin.launch();
				currentCoffin.caught=true;
				if(currentCoffin.dead) {
					currentCoffin.destroy();
					currentCoffin.addAction(Actions.removeActor());
					coffinRemoved = currentCoffin;
					coffinsClosed+=1;
					break;
				}
			}
		}
		if(coffinRemoved!=null) coffins.remove(coffinRemoved);
	}
}
