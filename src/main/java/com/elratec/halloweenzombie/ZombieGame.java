/*
 * libGDX game object that keeps the program's global state in static fields: world size and unit
 * sizes, the tag strings, achievement identifiers and the PlatformServices handle. create must run
 * before the size fields are used. It sets an 800 by 480 world, queues the menu textures, music
 * and translation bundle, blocks until they load, then opens MenuScreen2. render forwards to the
 * current screen, and dispose frees the batch and every asset the manager loaded.
 */
package com.elratec.halloweenzombie;

import com.elratec.halloweenzombie.screens.MenuScreen2;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.I18NBundle;

public class ZombieGame extends Game {
	//Dimensiones en píxeles del mundo
	public static float worldWidth;
	/**
	 * The size fields stay 0 until create fills them, so code that reads them earlier gets zero.
	 */
	public static float worldHeight;
	//Dimensiones divididas entre 100
	public static float heightUnit;
	public static float widthUnit;
	/**
	 * Set to 100 in create, the same divisor used for the unit sizes.
	 */
	public static float pixelsPerUnit;
	/**
	 * 0x0003 is 3 lives.
	 */
	public static short initialLives = 0x0003;
	//Etiquetas
	public static String nothingTag="nothing";
	public static String playerTag="player";
	public static String playerFootTag="footplayer";
	public static String leftWallTag="paredizquierda";
	public static String rightWallTag="paredderecha";
	public static String zombieFootTag="footzombie";
	public static String ghostAuraTag="aurafantasma";
	public static String zombieJumpSensorTag="sensorsaltozombie";
	public static String groundTag="suelo";
	public static String ceilingTag="techo";
	public static String platformsTag="plataformas";
	public static String zombieTag="zombie";
	public static String bulletTag="bullet";
	public static String zombieBubbleTag="zombieburbuja";
	public static String stopsTag="topes";
	public static String movingPlatformStopsTag="topesplatfmovil";
	public static String pumpkinTag="calabaza";
	public static String leftColumnTag="columnaizquierda";
	public static String rightColumnTag="columnaderecha";
	public static String stopBubblesTag="pararburbujas";
	public static String itemTag="item";
	public static String tagA="a";
	public static String tagB="b";
	//Marcas de los ataúdes extra de los niveles 32 y 36
	public static String tagC="c";
	public static String tagD="d";
	//Identificadores logro calavera
	public static String skullAchievementId="logro_calavera";
	/**
	 * skullAchievementId and the other ...AchievementId fields equal the literals that
	 * AndroidPlatformServices.unlockAchievement compares with equals, so a change on only one side
	 * makes that unlock silently do nothing.
	 */
	public static String tagS="S";
	public static String skullKey="XXXXXXXXXX";
	//Identificadores logro tumba
	public static String tombAchievementId="logro_tumba";
	public static String tagT="T";
	public static String tombKey="XXXXXXXXXXXX";
	//Identificadores logro cristal verde
	public static String greenDiamondAchievementId="logro_d_verde";
	public static String tagQ="Q";
	public static String greenDiamondKey="XXXXXXXXXXXXXX";
	//Identificadores logro cristal rojo
	public static String redDiamondAchievementId="logro_d_rojo";
	public static String tagL="L";
	public static String redDiamondKey="XXXXXXXXXXXXXX";
	//Identificador logro cristal violeta
	public static String violetDiamondAchievementId="logro_d_violeta";
	public static String rocketTag="cohete";
	public static String columnTopStopTag="topesarribacolumna";
	public static String spikesTag="pinchos";
	public static String movingPlatformTag="plataformamovil";
	public static String lever1Tag="palanca1";
	public static String lever2Tag="palanca2";
	public static String brainTag="cerebro";
	public static String potTag="cacerola";
	public static String ghostStopTag="topefantasma";
	public static String axeBladeTag="hojadehacha";
	public static String axeStop1Tag="tope1hacha";
	public static String axeStop2Tag="tope2hacha";
	public static String springTag="muelle";
	//Interfaz con los servicios de la plataforma
	public static PlatformServices services;


	public SpriteBatch batch;
	/**
	 * One manager serves the whole game, and getAssets lets screens reuse what create loaded
	 * instead of loading it again.
	 */
	final private AssetManager assets = new AssetManager();
	public AssetManager getAssets() {
		return assets;
	}


	/**
	 * Leaves services as it is, which is null unless another instance set it.
	 */
	public ZombieGame(){
	}


	/**
	 * Stores ps in the static field, so every screen reaches the platform through
	 * ZombieGame.services; a later instance overwrites it.
	 */
	public ZombieGame(PlatformServices ps){
		services=ps;
	}


	//En esta clase dimensionamos las variables de tamaño de mundo
	@Override
	public void create () {
		worldWidth=800;
		worldHeight=480;
		// With 480 and 800, heightUnit is 4.8 and widthUnit is 8, each one hundredth of that side
		// of the world.
		heightUnit=worldHeight/100.0f;
		widthUnit=worldWidth/100.0f;
		pixelsPerUnit=100.0f;
		// The batch is created here rather than in the constructor because libGDX GL objects need
		// the context that exists once create runs.
		batch = new SpriteBatch();
		assets.load("gfx/bguno.jpg", Texture.class);
		assets.load("gfx/bghistoria.jpg", Texture.class);
		assets.load("gfx/bglevels.jpg", Texture.class);
		assets.load("gfx/vela.png",Texture.class);
		assets.load("sounds/music/menumusic.ogg", Music.class);
		// The I18NBundle loader resolves "location/bundle" to the properties file for the current
		// locale.
		assets.load("location/bundle", I18NBundle.class);//Almacenamos el archivo de traducción
		// finishLoading blocks until every queued asset is loaded, so MenuScreen2 can fetch them
		// at once; a missing file throws here.
		assets.finishLoading();
		setScreen(new MenuScreen2(this));
	}

	@Override
	public void dispose () {
		// The batch and the loaded textures and music hold native resources, so both must be freed
		// here.
		batch.dispose();
		assets.dispose();
	}

	@Override
	public void render () {
		// Game.render draws the current screen, and without this call nothing is shown.
		super.render();
	}
}
