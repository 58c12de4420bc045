/*
 * Main menu. The constructor installs an ExitKeyStage so Back quits the app, loads the menu music
 * if needed, resets the player's lives, starts the music, then builds three skins and the buttons
 * on a stretched stage. Order matters: loadMenuSkin creates the font that the Google styles reuse,
 * and each add method needs its style first. The sign-in and sign-out buttons share one spot and
 * start hidden; on Android, show and every render pick the visible one from the sign-in state, and
 * show also initializes the platform services. Every button listener receives this screen.
 */
package com.elratec.halloweenzombie.screens;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Player;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

public class MenuScreen2 extends BaseScreen {

    public Stage stage;
    /**
     * Package-private so ExitKeyStage can clear it; initialized after super(game), so game must
     * already be set by the base constructor.
     */
    final AssetManager assets = game.getAssets();
    /**
     * Shared size for the four text buttons in the right-hand column.
     */
    private final short buttonHeight = 70;
    private final short buttonWidth = 220;
    private final float fontScale = 1.2f;
    /**
     * Reused by each add method, so after construction it refers only to the last button added,
     * the one from addLevelsButton.
     */
    private TextButton button;
    private TextureAtlas menuAtlas;
    private Texture background;
    private Image backgroundImage;
    private BitmapFont font;
    private TextButton.TextButtonStyle menuButtonStyle;
    private Skin menuSkin;
    private I18NBundle bundle;
    /**
     * Holds the constructor's argument, the same object passed to super.
     */
    private ZombieGame zombieGame;
    private Music music;
    private TextButton signInButton;
    private TextButton signOutButton;
    private Skin googleSkin;
    private TextureAtlas googleAtlas;
    private TextButton.TextButtonStyle googleButtonStyle;
    private TextButton.TextButtonStyle googleOutButtonStyle;
    private TextButton.TextButtonStyle shareButtonStyle;
    private TextureAtlas shareAtlas;
    private Skin shareSkin;
    private BitmapFont shareFont;

    public MenuScreen2(final ZombieGame game) {
        super(game);

        this.zombieGame = game;

        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();

        stage = new ExitKeyStage(this,new StretchViewport(ZombieGame.worldWidth, ZombieGame.worldHeight));

        // Loads the music synchronously on first construction only; finishLoading blocks until
        // every queued asset, not just this one, is loaded.
        if(!assets.isLoaded("sounds/music/menumusic.ogg")) {
            assets.load("sounds/music/menumusic.ogg", Music.class);
            assets.finishLoading();
        }
        // Each time the menu is built the player's lives go back to the initial count.
        Player.lives = ZombieGame.initialLives;

        // The background and bundle are read without loading, so they must already be in the
        // AssetManager or get throws.
        background = assets.get("gfx/bguno.jpg", Texture.class);
        music = assets.get("sounds/music/menumusic.ogg",Music.class);
        bundle = assets.get("location/bundle", I18NBundle.class);

        music.setLooping(true);
        music.setVolume(1f);
        music.play();

        backgroundImage = new Image(background);
        backgroundImage.setHeight(ZombieGame.worldHeight);
        backgroundImage.setWidth(ZombieGame.worldWidth);
        backgroundImage.setPosition(0, 0);
        stage.addActor(backgroundImage);

        // The font from loadMenuSkin is reused by both Google styles, and every add call below
        // reads a style created by these three loads.
        loadMenuSkin();
        loadGoogleSkin();
        loadShareSkin();
        addGoogleSignInButton();
        addGoogleSignOutButton();
        // Visibility of the sign-in/out buttons is decided on Android in show() and render()
        signInButton.setVisible(false);
        signOutButton.setVisible(false);
        addExitButton();
        addAchievementsButton();
        addScoreButton();
        addPlayButton();

        addLevelsButton();
    }

    /**
     * Square 60 by 60 button with empty text near the top left, wired to ThirdActionListener.
     */
    private void addLevelsButton() {
        button = new TextButton("", shareButtonStyle);
        button.setHeight(60);
        button.setWidth(60);
        button.getLabel().setFontScale(fontScale);
        button.setPosition(15, 400);
        button.pad(-24,0,0,0);
        button.addListener(new ThirdActionListener(this));
        stage.addActor(button);
    }

    private void addGoogleSignInButton() {
        signInButton = new TextButton("", googleButtonStyle);
        signInButton.setHeight(50);
        signInButton.setWidth(150);
        // Sign-in and sign-out buttons occupy the same 150 by 50 rectangle at (20, 15); render and
        // show keep exactly one of them visible on Android.
        signInButton.setPosition(20, 15);
        signInButton.getLabel().setFontScale(1.4f);
        signInButton.pad(-ZombieGame.worldHeight / 20f, 0, 0, 0);
        // Tapping sign-in goes through OptionToggleListener.
        signInButton.addListener(new OptionToggleListener(this));
        stage.addActor(signInButton);
    }

    private void addGoogleSignOutButton() {
        signOutButton = new TextButton("", googleOutButtonStyle);
        signOutButton.setHeight(50);
        signOutButton.setWidth(150);
        signOutButton.setPosition(20, 15);
        signOutButton.getLabel().setFontScale(1.4f);
        signOutButton.pad(-ZombieGame.worldHeight / 20f, 0, 0, 0);
        // Signs out only when a session exists; the next render then swaps the two buttons.
        signOutButton.addListener(new GoogleSignOutListener(this));
        stage.addActor(signOutButton);
    }

    private void addExitButton() {
        button = new TextButton(bundle.get("finalizarjuego"), menuButtonStyle);
        button.setHeight(buttonHeight);
        button.setWidth(buttonWidth);
        button.getLabel().setFontScale(fontScale);
        // Right column at x 565: exit at y 36, achievements at 150, score at 235, play at 320, so
        // with height 70 the gaps between neighbours are 44, 15 and 15 units.
        button.setPosition(565, 36);
        // Fixed pad of -24 here, while the play button uses one twentieth of the world height.
        button.pad(-24,0,0,0);
        button.addListener(new ExitGameListener(this));
        stage.addActor(button);
    }

    private void loadMenuSkin() {
        menuAtlas = new TextureAtlas("gfx/menuButtons.atlas");
        menuSkin = new Skin();
        menuSkin.addRegions(menuAtlas);
        font = new BitmapFont(Gdx.files.internal("fonts/halloween.fnt"),false);
        // Linear filtering smooths the glyphs when labels are scaled by fontScale (1.2) or 1.4.
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        menuButtonStyle = new TextButton.TextButtonStyle();
        menuButtonStyle.up = menuSkin.getDrawable("menuButtonUp");
        menuButtonStyle.down = menuSkin.getDrawable("menuButtonDown");
        menuButtonStyle.font = font;
        menuButtonStyle.fontColor = com.badlogic.gdx.graphics.Color.WHITE;
    }

    private void loadGoogleSkin() {
        googleAtlas = new TextureAtlas("gfx/googleButton.atlas");
        googleSkin = new Skin();
        googleSkin.addRegions(googleAtlas);

        googleButtonStyle = new TextButton.TextButtonStyle();
        googleButtonStyle.up = googleSkin.getDrawable("btn_google_inp");
        googleButtonStyle.down = googleSkin.getDrawable("btn_google_in");
        // Reuses the menu font instead of loading one, so loadMenuSkin must run first.
        googleButtonStyle.font = font;
        googleButtonStyle.fontColor = com.badlogic.gdx.graphics.Color.WHITE;

        googleOutButtonStyle = new TextButton.TextButtonStyle();
        googleOutButtonStyle.up = googleSkin.getDrawable("btn_google_outp");
        googleOutButtonStyle.down = googleSkin.getDrawable("btn_google_out");
        googleOutButtonStyle.font = font;
        googleOutButtonStyle.fontColor = com.badlogic.gdx.graphics.Color.WHITE;
    }

    private void loadShareSkin() {
        shareAtlas = new TextureAtlas("gfx/menuShare.atlas");
        shareSkin = new Skin();
        shareSkin.addRegions(shareAtlas);
        // A second BitmapFont from the same file, used only by the share style and disposed
        // separately.
        shareFont = new BitmapFont(Gdx.files.internal("fonts/halloween.fnt"),false);
        shareFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        shareButtonStyle = new TextButton.TextButtonStyle();
        shareButtonStyle.up = shareSkin.getDrawable("nivelesUp");
        shareButtonStyle.down = shareSkin.getDrawable("nivelesDown");
        shareButtonStyle.font = shareFont;
        shareButtonStyle.fontColor = com.badlogic.gdx.graphics.Color.WHITE;
    }

    private void addPlayButton() {
        button = new TextButton(bundle.get("jugar"), menuButtonStyle);
        button.setHeight(buttonHeight);
        button.setWidth(buttonWidth);
        button.getLabel().setFontScale(fontScale);
        button.setPosition(565, 320);
        button.pad(-ZombieGame.worldHeight / 20f,0,0,0);
        // PlayButtonListener disposes this screen and switches to level selection.
        button.addListener(new PlayButtonListener(this));
        stage.addActor(button);
    }

    private void addScoreButton() {
        button = new TextButton(bundle.get("puntuacion"), menuButtonStyle);
        button.setHeight(buttonHeight);
        button.setWidth(buttonWidth);
        button.getLabel().setFontScale(fontScale);
        button.setPosition(565, 235);
        button.pad(-24,0,0,0);
        button.addListener(new SecondActionListener(this));
        stage.addActor(button);
    }

    private void addAchievementsButton() {
        button = new TextButton(bundle.get("logros"), menuButtonStyle);
        button.setHeight(buttonHeight);
        button.setWidth(buttonWidth);
        button.getLabel().setFontScale(fontScale);
        button.setPosition(565, 150);
        button.pad(-24,0,0,0);
        button.addListener(new ButtonActionListener(this));
        stage.addActor(button);
    }

    /**
     * Releases the stage and every atlas, skin and font this screen created; the background, music
     * and bundle come from the AssetManager and are left to it.
     */
    @Override
    public void dispose() {
        super.dispose();
        stage.dispose();
        menuAtlas.dispose();
        menuSkin.dispose();
        googleAtlas.dispose();
        googleSkin.dispose();
        font.dispose();
        shareAtlas.dispose();
        shareSkin.dispose();
        shareFont.dispose();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void render(float delta) {
        super.render(delta);

        stage.act();
        stage.draw();

        // Checked every frame so the buttons follow a sign-in or sign-out that completes while the
        // menu is open; on other platforms both buttons stay hidden.
        switch (Gdx.app.getType()) {
            case Android:
                if(ZombieGame.services.isSignedIn()){
                    signInButton.setVisible(false);
                    signOutButton.setVisible(true);
                }else{
                    signInButton.setVisible(true);
                    signOutButton.setVisible(false);
                }
                break;
        }
    }

    @Override
    public void resize(int width, int height) {
        // Changes only the viewport's screen size; the world size of worldWidth by worldHeight
        // stays as set in the constructor.
        stage.getViewport().setScreenSize(width, height);
    }

    @Override
    public void show() {
        super.show();
        Gdx.input.setInputProcessor(stage);
        // Catching Back stops Android from handling it itself, so the key reaches ExitKeyStage.
        Gdx.input.setCatchBackKey(true);

        switch (Gdx.app.getType()) {
            case Android:
                // Android only: initializes the platform services' preferences, counter, date and
                // ads and shows the ads policy each time the menu is shown, then sets the button
                // visibility before the first render.
                ZombieGame.services.initPreferences();
                ZombieGame.services.initCounter();
                ZombieGame.services.initDate();
                ZombieGame.services.initializeAds();
                ZombieGame.services.showAdsPolicy();
                if(ZombieGame.services.isSignedIn()){
                    signInButton.setVisible(false);
                    signOutButton.setVisible(true);
                }else{
                    signInButton.setVisible(true);
                    signOutButton.setVisible(false);
                }
                break;
        }
    }
}
