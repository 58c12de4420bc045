/*
 * Story screen shown before a level. It puts a background, a scrolling text panel, a vela image
 * and an advance button on a stretched stage, and plays looping menu music. The constructor
 * fetches assets and then calls loadStyles, which builds the fonts and, through createButton, the
 * button. It then calls createTextPanel. Each render draws the stage and schedules a ScrollTask
 * that moves the panel using the scrolling, scrollOffset and tick fields, while
 * ScrollPressListener sets scrolling. StartLevelListener disposes this screen and opens a
 * LoadingScreen for levelName.
 */
package com.elratec.halloweenzombie.screens;

import com.elratec.halloweenzombie.ZombieGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class MenuScreen extends BaseScreen {
	private Music              music = null;
	public static Stage        stage;

	private final AssetManager assets = game.getAssets();
	private TextButton button;

	private Skin                    skin;
	private TextButton.TextButtonStyle buttonStyle;
	private BitmapFont                 halloweenFont;

	private TextureAtlas buttonAtlas;
	private String       text;
	ScrollPane           scrollPane;
	boolean              scrolling = false;
	float scrollOffset = 0;
	int tick = 0;
	private Texture backgroundTexture, velaTexture;

	private Image backgroundImage, velaImage;

	private I18NBundle bundle;
	private Matrix4 projection;
	private BitmapFont historyFont;
	ZombieGame zombieGame;
	String levelName;

	public MenuScreen (ZombieGame zombieGame, String text, String levelName) {
		super(zombieGame);
		this.zombieGame = zombieGame;
		// Continuous rendering keeps render running every frame, and render is what schedules the
		// ScrollTasks that move the text.
		Gdx.graphics.setContinuousRendering(true);
		Gdx.graphics.requestRendering();
		this.levelName= levelName;
		this.text = text;
		stage = new BackKeyStage2(this,new StretchViewport(ZombieGame.worldWidth, ZombieGame.worldHeight));
		// This holds a copy of the camera's combined matrix, scaled by pixelsPerUnit on x and y
		// with z left at 1. The stage camera itself is not changed.
		projection = new Matrix4(stage.getCamera().combined);
		projection.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

		// The track is loaded synchronously only when it is missing, and finishLoading blocks
		// until it is ready so the get below can find it.
		if (!assets.isLoaded("sounds/music/menumusic.ogg")) {
			assets.load("sounds/music/menumusic.ogg", Music.class);
			assets.finishLoading();
		}

		music = assets.get("sounds/music/menumusic.ogg", Music.class);
		// The bundle and the two textures are fetched without any load call, so they must already
		// be in the AssetManager before this screen is built. The bundle must also be set before
		// loadStyles, because createButton reads the button text from it.
		bundle = assets.get("location/bundle", I18NBundle.class);

		music.setLooping(true);
		music.setVolume(1f);
		music.play();

		backgroundTexture = assets.get("gfx/bghistoria.jpg", Texture.class);
		velaTexture = assets.get("gfx/vela.png", Texture.class);

		backgroundImage = new Image(backgroundTexture);
		backgroundImage.setHeight(ZombieGame.worldHeight);
		backgroundImage.setWidth(ZombieGame.worldWidth);
		backgroundImage.setPosition(0, 0);

		// The background is added first because scene2d draws actors in the order they were added,
		// so every later actor appears on top of it.
		stage.addActor(backgroundImage);

		// loadStyles must run before createTextPanel because the label uses historyFont, which is
		// created there.
		loadStyles();
		createTextPanel();

	}

	//Styles Skin
	private void loadStyles () {
		buttonAtlas = new TextureAtlas("gfx/menuButtons.atlas");
		skin = new Skin();
		skin.addRegions(buttonAtlas);
		historyFont = new BitmapFont(Gdx.files.internal("fonts/history.fnt"), false);
		historyFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		halloweenFont = new BitmapFont(Gdx.files.internal("fonts/halloween.fnt"), false);
		halloweenFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		buttonStyle = new TextButton.TextButtonStyle();
		buttonStyle.up = skin.getDrawable("menuButtonUp");
		buttonStyle.down = skin.getDrawable("menuButtonDown");
		buttonStyle.font = halloweenFont;
		buttonStyle.fontColor = Color.WHITE;
		createButton();
	}

	private void createButton () {
		// Example with worldWidth 18: the button is 6 wide and x = 9 + 6/3 = 11, so it spans 11 to
		// 17. Its height is worldHeight/6, with its bottom at worldHeight minus worldHeight/3.3,
		// about 0.70 of worldHeight.
		button = new TextButton(bundle.get("avanzar") ,buttonStyle);
		button.setHeight(ZombieGame.worldHeight / 6f);
		button.setWidth(ZombieGame.worldWidth / 3f);
		button.setPosition(ZombieGame.worldWidth / 2f + button.getWidth() / 3f, ZombieGame.worldHeight - ZombieGame.worldHeight / 3.3f);
		button.getLabel().setFontScale(1.4f);
		button.pad(-ZombieGame.worldHeight / 20f ,0,0,0);

		button.addListener(new StartLevelListener(this));
		stage.addActor(button);
	}

	private void createTextPanel () {
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = historyFont;
		labelStyle.fontColor = Color.BLACK;
		Label label = new Label(text, labelStyle);
		label.setFontScale(1.2f);
		label.setWrap(true);
		label.setAlignment(Align.top);
		// Wrapping is on, so the label's final height depends on the width the scroll pane gives
		// it.
		label.pack();
		scrollPane = new ScrollPane(label);
		// The panel is worldWidth/2.1 wide and worldWidth/2.8 tall. Calling layout here computes
		// the scroll range that ScrollTask later reads through getMaxY.
		scrollPane.setBounds(ZombieGame.worldHeight / 10f,ZombieGame.worldHeight / 3.8f ,ZombieGame.worldWidth / 2.1f,ZombieGame.worldWidth / 2.8f);
		scrollPane.layout();
		scrollPane.setFadeScrollBars(false);
		// The panel must be touchable for ScrollPressListener to receive presses and flip the
		// scrolling flag.
		scrollPane.setTouchable(Touchable.enabled);
		scrollPane.addListener(new ScrollPressListener(this));
		stage.addActor(scrollPane);
		velaImage = new Image(velaTexture);
		velaImage.setHeight(ZombieGame.worldHeight / 3f);
		velaImage.setWidth(ZombieGame.worldWidth / 4f);
		velaImage.setPosition(0, ZombieGame.worldHeight / 20f);
		stage.addActor(velaImage);
	}

	@Override
	public void dispose () {
		super.dispose();
		stage.dispose();
		// Once the AssetManager drops the track, a later MenuScreen constructor finds it missing
		// and loads it again.
		assets.unload("sounds/music/menumusic.ogg");
		music.stop();
		buttonAtlas.dispose();
		skin.dispose();
		halloweenFont.dispose();
		historyFont.dispose();
	}

	@Override
	public void hide () {
		super.hide();
	}

	@Override
	public void render (float delta) {
		super.render(delta);
		stage.act();
		stage.draw();
		// Each frame schedules a new one-shot ScrollTask one second ahead. Every run increments
		// tick, and ScrollTask moves the panel only on even ticks.
		Timer.schedule(new ScrollTask(this), 1);
	}

	@Override
	public void show () {
		super.show();
		// Input is routed to the stage when the screen is shown. Catching the back key stops
		// Android from handling it, so the stage receives it instead.
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
	}

}
