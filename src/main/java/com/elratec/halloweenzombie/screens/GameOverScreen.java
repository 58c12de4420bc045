/*
 * Game-over picture that offers its two buttons only after a delay. The constructor shows a daily
 * ad on Android, builds a stretched stage holding just the background, loads the localized strings
 * and the button style, then schedules ShowButtonsTask, which calls addButtons two seconds later.
 * The buttons carry SaveAndMenuListener and StartGameListener, each given this screen. dispose
 * releases what the constructor and loadSkin created.
 */
package com.elratec.halloweenzombie.screens;

import com.elratec.halloweenzombie.ZombieGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.Timer;

public class GameOverScreen extends BaseScreen {

    public Stage stage;
    private Texture background;
    private Image backgroundImage;
    private I18NBundle bundle;
    private BitmapFont font;
    private TextButton menuButton;
    private TextButton levelsButton;
    private TextureAtlas atlas;
    private TextButton.TextButtonStyle buttonStyle;
    private Skin skin;
    private final AssetManager assets = game.getAssets();
    public GameOverScreen(final ZombieGame game) {
        super(game);

        // Only the Android case acts; on every other application type the switch does nothing and
        // no ad is shown.
        switch (Gdx.app.getType()) {
            case Android:
                ZombieGame.services.showDailyAd();
                break;
        }

        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        stage = new Stage(new StretchViewport(ZombieGame.worldWidth, ZombieGame.worldHeight));
        background = new Texture("gfx/gameover.jpg");

        backgroundImage = new Image(background);
        backgroundImage.setHeight(ZombieGame.worldHeight);
        backgroundImage.setWidth(ZombieGame.worldWidth);
        backgroundImage.setPosition(0, 0);
        stage.addActor(backgroundImage);

        // get does not load the bundle and throws if it is absent, so it must be loaded before
        // this screen is built.
        bundle = assets.get("location/bundle",I18NBundle.class);

        loadSkin();
        // The buttons appear after a two second delay
        Timer timer = new Timer();
        // java.util.Timer runs ShowButtonsTask on its own background thread after 2000 ms, so
        // addButtons executes outside the render loop; loadSkin must already have set buttonStyle
        // by then.
        timer.schedule(new ShowButtonsTask(this), 2000);
    }

    private void loadSkin(){
        atlas = new TextureAtlas("gfx/menuButtons.atlas");
        skin = new Skin();
        skin.addRegions(atlas);
        font = new BitmapFont(Gdx.files.internal("fonts/halloween.fnt"),false);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = skin.getDrawable("menuButtonUp");
        buttonStyle.down = skin.getDrawable("menuButtonDown");
        buttonStyle.font = font;
        buttonStyle.fontColor = com.badlogic.gdx.graphics.Color.WHITE;
    }

    /**
     * Package-private and final so ShowButtonsTask can call it; it reads bundle and buttonStyle,
     * so it may only run after the constructor has set both.
     */
    final void addButtons(){
        menuButton = new TextButton(bundle.get("menu"), buttonStyle);
        menuButton.setHeight(80);
        menuButton.setWidth(266);
        // With width 266 the menu button spans x 60 to 326 and the levels button, placed at 474,
        // spans 474 to 740, both at height 350.
        menuButton.setPosition(60, 350);
        menuButton.getLabel().setFontScale(1.4f);
        menuButton.pad(-ZombieGame.worldHeight / 20f,0,0,0);
        menuButton.addListener(new SaveAndMenuListener(this));
        stage.addActor(menuButton);

        levelsButton = new TextButton(bundle.get("niveles"), buttonStyle);
        levelsButton.setHeight(80);
        levelsButton.setWidth(266);
        levelsButton.setPosition(474, 350);
        levelsButton.getLabel().setFontScale(1.4f);
        levelsButton.pad(-ZombieGame.worldHeight / 20f,0,0,0);
        // Labelled with the "niveles" key but handled by StartGameListener.
        levelsButton.addListener(new StartGameListener(this));
        stage.addActor(levelsButton);
    }

    /**
     * Releases the stage, background texture, atlas, skin and font owned by this screen.
     */
    @Override
    public void dispose() {
        super.dispose();
        background.dispose();
        stage.dispose();
        skin.dispose();
        atlas.dispose();
        font.dispose();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        stage.act();
        stage.draw();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // The stage, including the delayed buttons, receives input only while this screen is
        // shown.
        Gdx.input.setInputProcessor(stage);
    }

}
