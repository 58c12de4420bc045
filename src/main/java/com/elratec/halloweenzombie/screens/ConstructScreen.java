/*
 * Full-screen picture with a single menu button. The constructor builds a stretched stage with the
 * background and the localized strings, then loadSkin fills the button style that addMenuButton
 * reads, so those two calls must keep that order. show hands input to the stage, render acts and
 * draws it each frame, and dispose releases what the constructor and loadSkin created.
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

public class ConstructScreen extends BaseScreen {
    public Stage stage;
    private Texture background;
    private Image backgroundImage;
    private I18NBundle bundle;
    private BitmapFont font;
    private TextButton menuButton;
    private TextureAtlas atlas;
    private TextButton.TextButtonStyle buttonStyle;
    private Skin skin;
    /**
     * Field initializers run after super(game) returns, so this relies on game already being set
     * by the base constructor.
     */
    private final AssetManager assets = game.getAssets();
    public ConstructScreen(final ZombieGame game) {
        super(game);
        // Redraws every frame instead of only on request; requestRendering asks for a frame at
        // once in case rendering was on demand before.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        stage = new Stage(new StretchViewport(ZombieGame.worldWidth, ZombieGame.worldHeight));
        background = new Texture("gfx/construct.jpg");

        backgroundImage = new Image(background);
        backgroundImage.setHeight(ZombieGame.worldHeight);
        backgroundImage.setWidth(ZombieGame.worldWidth);
        backgroundImage.setPosition(0, 0);
        stage.addActor(backgroundImage);

        // AssetManager.get does not load anything and throws if the bundle is absent, so it must
        // be loaded before this screen is built.
        bundle = assets.get("location/bundle",I18NBundle.class);

        loadSkin();
        addMenuButton();
    }

    private void loadSkin(){
        atlas = new TextureAtlas("gfx/menuButtons.atlas");
        skin = new Skin();
        skin.addRegions(atlas);
        font = new BitmapFont(Gdx.files.internal("fonts/halloween.fnt"),false);
        // Linear filtering keeps the glyphs smooth when setFontScale enlarges the label below.
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = skin.getDrawable("menuButtonUp");
        buttonStyle.down = skin.getDrawable("menuButtonDown");
        buttonStyle.font = font;
        buttonStyle.fontColor = com.badlogic.gdx.graphics.Color.WHITE;
    }

    private void addMenuButton(){
        menuButton = new TextButton(bundle.get("menu"), buttonStyle);
        menuButton.setHeight(80);
        menuButton.setWidth(266);
        // With width 266 the button spans x 267 to 533, 15 units above the bottom edge.
        menuButton.setPosition(267, 15);
        menuButton.getLabel().setFontScale(1.4f);
        // A negative top pad of one twentieth of the world height moves the label up within the
        // button image.
        menuButton.pad(-ZombieGame.worldHeight / 20f,0,0,0);
        menuButton.addListener(new ReturnToMenuListener(this));
        stage.addActor(menuButton);
    }

    /**
     * Releases the stage, background texture, atlas, skin and font.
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
        // Set in show rather than the constructor so the stage gets touches again each time this
        // screen becomes current.
        Gdx.input.setInputProcessor(stage);
    }

}
