package com.elratec.halloweenzombie.screens;

import com.elratec.halloweenzombie.MainGame;
import com.elratec.halloweenzombie.screens.level1.Level1_1Screen;
import com.elratec.halloweenzombie.screens.level2.Level2_1Screen;
import com.elratec.halloweenzombie.screens.level3.Level3_1Screen;
import com.elratec.halloweenzombie.screens.level4.Level4_1Screen;
import com.elratec.halloweenzombie.screens.level5.Level5_1Screen;
import com.elratec.halloweenzombie.screens.level6.Level6_1Screen;
import com.elratec.halloweenzombie.screens.level7.Level7_1Screen;
import com.elratec.halloweenzombie.screens.level8.Level8_1Screen;
import com.elratec.halloweenzombie.screens.level9.Level9_1Screen;
import com.elratec.halloweenzombie.screens.level10.Level10_1Screen;
import com.elratec.halloweenzombie.screens.level11.Level11_1Screen;
import com.elratec.halloweenzombie.screens.level12.Level12_1Screen;
import com.elratec.halloweenzombie.screens.level13.Level13_1Screen;
import com.elratec.halloweenzombie.screens.level13.Level13_2Screen;
import com.elratec.halloweenzombie.screens.level14.Level14_1Screen;
import com.elratec.halloweenzombie.screens.level14.Level14_2Screen;
import com.elratec.halloweenzombie.screens.level15.Level15_1Screen;
import com.elratec.halloweenzombie.screens.level15.Level15_2Screen;
import com.elratec.halloweenzombie.screens.level16.Level16_1Screen;
import com.elratec.halloweenzombie.screens.level16.Level16_2Screen;
import com.elratec.halloweenzombie.screens.level17.Level17_1Screen;
import com.elratec.halloweenzombie.screens.level17.Level17_2Screen;
import com.elratec.halloweenzombie.screens.level18.Level18_1Screen;
import com.elratec.halloweenzombie.screens.level18.Level18_2Screen;
import com.elratec.halloweenzombie.screens.level19.Level19_1Screen;
import com.elratec.halloweenzombie.screens.level19.Level19_2Screen;
import com.elratec.halloweenzombie.screens.level20.Level20_1Screen;
import com.elratec.halloweenzombie.screens.level20.Level20_2Screen;
import com.elratec.halloweenzombie.screens.level21.Level21_1Screen;
import com.elratec.halloweenzombie.screens.level21.Level21_2Screen;
import com.elratec.halloweenzombie.screens.level22.Level22_1Screen;
import com.elratec.halloweenzombie.screens.level22.Level22_2Screen;
import com.elratec.halloweenzombie.screens.level23.Level23_1Screen;
import com.elratec.halloweenzombie.screens.level23.Level23_2Screen;
import com.elratec.halloweenzombie.screens.level24.Level24_1Screen;
import com.elratec.halloweenzombie.screens.level24.Level24_2Screen;
import com.elratec.halloweenzombie.screens.level25.Level25_1Screen;
import com.elratec.halloweenzombie.screens.level25.Level25_2Screen;
import com.elratec.halloweenzombie.screens.level26.Level26_1Screen;
import com.elratec.halloweenzombie.screens.level26.Level26_2Screen;
import com.elratec.halloweenzombie.screens.level26.Level26_3Screen;
import com.elratec.halloweenzombie.screens.level27.Level27_1Screen;
import com.elratec.halloweenzombie.screens.level27.Level27_2Screen;
import com.elratec.halloweenzombie.screens.level27.Level27_3Screen;
import com.elratec.halloweenzombie.screens.level28.Level28_1Screen;
import com.elratec.halloweenzombie.screens.level28.Level28_2Screen;
import com.elratec.halloweenzombie.screens.level28.Level28_3Screen;
import com.elratec.halloweenzombie.screens.level29.Level29_1Screen;
import com.elratec.halloweenzombie.screens.level29.Level29_2Screen;
import com.elratec.halloweenzombie.screens.level29.Level29_3Screen;
import com.elratec.halloweenzombie.screens.level30.Level30_1Screen;
import com.elratec.halloweenzombie.screens.level30.Level30_2Screen;
import com.elratec.halloweenzombie.screens.level30.Level30_3Screen;
import com.elratec.halloweenzombie.screens.level31.Level31_1Screen;
import com.elratec.halloweenzombie.screens.level31.Level31_2Screen;
import com.elratec.halloweenzombie.screens.level31.Level31_3Screen;
import com.elratec.halloweenzombie.screens.level31.Level31_4Screen;
import com.elratec.halloweenzombie.screens.level32.Level32_1Screen;
import com.elratec.halloweenzombie.screens.level32.Level32_2Screen;
import com.elratec.halloweenzombie.screens.level32.Level32_3Screen;
import com.elratec.halloweenzombie.screens.level32.Level32_4Screen;
import com.elratec.halloweenzombie.screens.level33.Level33_1Screen;
import com.elratec.halloweenzombie.screens.level33.Level33_2Screen;
import com.elratec.halloweenzombie.screens.level33.Level33_3Screen;
import com.elratec.halloweenzombie.screens.level33.Level33_4Screen;
import com.elratec.halloweenzombie.screens.level34.Level34_1Screen;
import com.elratec.halloweenzombie.screens.level34.Level34_2Screen;
import com.elratec.halloweenzombie.screens.level34.Level34_3Screen;
import com.elratec.halloweenzombie.screens.level34.Level34_4Screen;
import com.elratec.halloweenzombie.screens.level35.Level35_1Screen;
import com.elratec.halloweenzombie.screens.level35.Level35_2Screen;
import com.elratec.halloweenzombie.screens.level35.Level35_3Screen;
import com.elratec.halloweenzombie.screens.level35.Level35_4Screen;
import com.elratec.halloweenzombie.screens.level36.Level36_1Screen;
import com.elratec.halloweenzombie.screens.level36.Level36_2Screen;
import com.elratec.halloweenzombie.screens.level36.Level36_3Screen;
import com.elratec.halloweenzombie.screens.level36.Level36_4Screen;
import com.elratec.halloweenzombie.screens.level36.Level36_5Screen;
import com.elratec.halloweenzombie.screens.level37.Level37_1Screen;
import com.elratec.halloweenzombie.screens.level37.Level37_2Screen;
import com.elratec.halloweenzombie.screens.level37.Level37_3Screen;
import com.elratec.halloweenzombie.screens.level37.Level37_4Screen;
import com.elratec.halloweenzombie.screens.level37.Level37_5Screen;
import com.elratec.halloweenzombie.screens.level38.Level38_1Screen;
import com.elratec.halloweenzombie.screens.level38.Level38_2Screen;
import com.elratec.halloweenzombie.screens.level38.Level38_3Screen;
import com.elratec.halloweenzombie.screens.level38.Level38_4Screen;
import com.elratec.halloweenzombie.screens.level38.Level38_5Screen;
import com.elratec.halloweenzombie.screens.level39.Level39_1Screen;
import com.elratec.halloweenzombie.screens.level39.Level39_2Screen;
import com.elratec.halloweenzombie.screens.level39.Level39_3Screen;
import com.elratec.halloweenzombie.screens.level39.Level39_4Screen;
import com.elratec.halloweenzombie.screens.level39.Level39_5Screen;
import com.elratec.halloweenzombie.screens.level40.Level40_1Screen;
import com.elratec.halloweenzombie.screens.level40.Level40_2Screen;
import com.elratec.halloweenzombie.screens.level40.Level40_3Screen;
import com.elratec.halloweenzombie.screens.level40.Level40_4Screen;
import com.elratec.halloweenzombie.screens.level40.Level40_5Screen;
import com.elratec.halloweenzombie.screens.level40.Level40_6Screen;
import com.elratec.halloweenzombie.screens.level40.Level40_7Screen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Loading screen shown before each level. It queues that level's textures, sounds and text bundle
 * on the shared AssetManager, draws a full-screen background while they load, and then switches to
 * the matching level screen.
 */
public class LoadingScreen extends BaseScreen {

    private MainGame game;
    public Stage stage;
    /**
     * This field is static, so it keeps the level of the most recently created LoadingScreen even
     * after that screen is disposed. It is null until the first one is constructed.
     */
    private static String currentLevel;
    private boolean ready = false;
    private Texture background;
    /**
     * Field initializers run after super(game) returns, so mainGame must already be set by the
     * superclass constructor when this line reads it. The manager is shared with the rest of the
     * game, and assets queued here stay loaded after this screen is gone.
     */
    private final AssetManager assets = mainGame.getAssetManager();
    private Image backgroundImage;
    /**
     * These flags are cumulative tiers set by configure. A later tier always sets every earlier
     * flag as well, so levels 36 and up load sheets 2, 3 and 4 plus the explosion sound.
     */
    private boolean needsSheet2 = false;
    private boolean needsSheet3 = false;
    private boolean needsSheet4 = false;
    private boolean needsExplosion = false;

    /**
     * The level argument must be non-null, because both the switch in configure and the equals
     * calls in render would throw NullPointerException on null. A string that matches no case
     * queues nothing here, and it matches no branch in render either.
     */
    public LoadingScreen(MainGame game, String level) {
        super(game);
        this.game = game;
        // Continuous rendering keeps render() running every frame. Only render() advances
        // assets.update(), so if rendering were left non-continuous, loading would stall until
        // something else requested a frame.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        currentLevel = level;
        // A StretchViewport scales the MainGame.WIDTH x MainGame.HEIGHT virtual area to fill the
        // window, ignoring aspect ratio. Because the image below is sized to that same area, it
        // always covers the whole screen.
        stage = new Stage(new StretchViewport(MainGame.WIDTH, MainGame.HEIGHT));
        // This texture is created directly rather than through the AssetManager, so this screen
        // owns it and releases it in dispose().
        background = new Texture("gfx/loading.jpg");
        backgroundImage = new Image(background);
        backgroundImage.setHeight(MainGame.HEIGHT);
        backgroundImage.setWidth(MainGame.WIDTH);
        backgroundImage.setPosition(0, 0);
        stage.addActor(backgroundImage);
        // This must run after currentLevel is assigned, because loadAssets reads the static field
        // rather than the argument to choose the sound files.
        configure(currentLevel);
    }

    // Sets the extra sprite sheets and sounds each level needs, then queues the assets.
    private void configure(String level) {
        // Every case sets its flags before calling loadAssets, because loadAssets reads them. A
        // level added in this switch also needs a branch in render, and it must be added to the
        // sound lists in loadAssets if it uses those sounds. Matching is exact and case-sensitive,
        // with names in the form "levelN_M".
        switch (level) {
            case "level1_1":
                loadAssets();
                break;
            case "level2_1":
                loadAssets();
                break;
            case "level3_1":
                loadAssets();
                break;
            case "level4_1":
                loadAssets();
                break;
            case "level5_1":
                loadAssets();
                break;
            case "level6_1":
                loadAssets();
                break;
            case "level7_1":
                loadAssets();
                break;
            case "level8_1":
                loadAssets();
                break;
            case "level9_1":
                loadAssets();
                break;
            case "level10_1":
                loadAssets();
                break;
            case "level11_1":
                loadAssets();
                break;
            case "level12_1":
                loadAssets();
                break;
            case "level13_1":
                loadAssets();
                break;
            case "level13_2":
                loadAssets();
                break;
            case "level14_1":
                loadAssets();
                break;
            case "level14_2":
                loadAssets();
                break;
            case "level15_1":
                loadAssets();
                break;
            case "level15_2":
                loadAssets();
                break;
            case "level16_1":
                loadAssets();
                break;
            case "level16_2":
                loadAssets();
                break;
            // The second zombie sheet is required from level 17 onward.
            case "level17_1":
                needsSheet2 = true;
                loadAssets();
                break;
            case "level17_2":
                needsSheet2 = true;
                loadAssets();
                break;
            case "level18_1":
                needsSheet2 = true;
                loadAssets();
                break;
            case "level18_2":
                needsSheet2 = true;
                loadAssets();
                break;
            case "level19_1":
                needsSheet2 = true;
                loadAssets();
                break;
            case "level19_2":
                needsSheet2 = true;
                loadAssets();
                break;
            case "level20_1":
                needsSheet2 = true;
                loadAssets();
                break;
            case "level20_2":
                needsSheet2 = true;
                loadAssets();
                break;
            case "level21_1":
                needsSheet2 = true;
                loadAssets();
                break;
            case "level21_2":
                needsSheet2 = true;
                loadAssets();
                break;
            // The explosion sound is added from level 22 onward, in addition to sheet 2.
            case "level22_1":
                needsExplosion = true;
                needsSheet2 = true;
                loadAssets();
                break;
            case "level22_2":
                needsExplosion = true;
                needsSheet2 = true;
                loadAssets();
                break;
            case "level23_1":
                needsExplosion = true;
                needsSheet2 = true;
                loadAssets();
                break;
            case "level23_2":
                needsExplosion = true;
                needsSheet2 = true;
                loadAssets();
                break;
            case "level24_1":
                needsExplosion = true;
                needsSheet2 = true;
                loadAssets();
                break;
            case "level24_2":
                needsExplosion = true;
                needsSheet2 = true;
                loadAssets();
                break;
            case "level25_1":
                needsExplosion = true;
                needsSheet2 = true;
                loadAssets();
                break;
            case "level25_2":
                needsExplosion = true;
                needsSheet2 = true;
                loadAssets();
                break;
            case "level26_1":
                needsExplosion = true;
                needsSheet2 = true;
                loadAssets();
                break;
            case "level26_2":
                needsExplosion = true;
                needsSheet2 = true;
                loadAssets();
                break;
            case "level26_3":
                needsExplosion = true;
                needsSheet2 = true;
                loadAssets();
                break;
            // Sheet 3 is added from level 27 onward. It loads two files: spritesheet3 and
            // spritesheet3bis.
            case "level27_1":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level27_2":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level27_3":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level28_1":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level28_2":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level28_3":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level29_1":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level29_2":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level29_3":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level30_1":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level30_2":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level30_3":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level31_1":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level31_2":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level31_3":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level31_4":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level32_1":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level32_2":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level32_3":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level32_4":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level33_1":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level33_2":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level33_3":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level33_4":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level34_1":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level34_2":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level34_3":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level34_4":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level35_1":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level35_2":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level35_3":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            case "level35_4":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                loadAssets();
                break;
            // Sheet 4 is added from level 36 onward, so every flag is set through level 40.
            case "level36_1":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level36_2":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level36_3":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level36_4":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level36_5":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level37_1":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level37_2":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level37_3":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level37_4":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level37_5":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level38_1":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level38_2":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level38_3":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level38_4":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level38_5":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level39_1":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level39_2":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level39_3":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level39_4":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level39_5":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level40_1":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level40_2":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level40_3":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level40_4":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level40_5":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level40_6":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level40_7":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
        }
    }

    /**
     * Returns the level string of the last LoadingScreen constructed, or null if none has been
     * created yet.
     */
    public static String getCurrentLevel(){
        return currentLevel;
    }


    /**
     * Queues the assets the level needs but does not block. Loading happens step by step in
     * render() through assets.update(). The platform sheet and the common set at the end are
     * queued for every level, and the flag-guarded and name-listed files are queued only for the
     * levels that need them.
     */
    private void loadAssets(){

        // Each isLoaded check skips files already held by the shared manager from an earlier
        // level. In libGDX, calling load again on a loaded asset raises its reference count, so an
        // asset loaded this way would need more than one unload to free.
        if(!assets.isLoaded("gfx/plataformas/spritesheet.png")) assets.load("gfx/plataformas/spritesheet.png", Texture.class);
        if(needsSheet2) {
            if(!assets.isLoaded("gfx/zombisprite/spritesheet2.png")) assets.load("gfx/zombisprite/spritesheet2.png", Texture.class);
        }
        // Both files are gated by the one flag, so a level that needs either sheet gets both.
        if(needsSheet3) {
            if(!assets.isLoaded("gfx/zombisprite/spritesheet3.png")) assets.load("gfx/zombisprite/spritesheet3.png", Texture.class);
            if(!assets.isLoaded("gfx/zombisprite/spritesheet3bis.png")) assets.load("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        }
        if(needsSheet4) {
            if(!assets.isLoaded("gfx/zombisprite/spritesheet4.png")) assets.load("gfx/zombisprite/spritesheet4.png", Texture.class);
        }
        // Result unused.
        currentLevel.equals("lskdj");
        // cohete.ogg is loaded as Music, not Sound. Level screens must fetch it with Music.class,
        // because the manager looks assets up by both file name and type. Only the six levels
        // listed here get it.
        if(currentLevel.equals("level20_1") ||
                currentLevel.equals("level31_1") ||
                currentLevel.equals("level20_2") ||
                currentLevel.equals("level31_4") ||
                currentLevel.equals("level34_2") ||
                currentLevel.equals("level34_1")) {
            if(!assets.isLoaded("sounds/sfx/cohete.ogg")) assets.load("sounds/sfx/cohete.ogg", Music.class);
        }
        // palanca.ogg is loaded as a Sound and only for the seven levels listed. Any other level
        // that asks the manager for it will fail unless an earlier level already loaded it.
        if(currentLevel.equals("level21_2") ||
                currentLevel.equals("level23_1") ||
                currentLevel.equals("level27_2") ||
                currentLevel.equals("level28_1") ||
                currentLevel.equals("level29_1") ||
                currentLevel.equals("level29_2") ||
                currentLevel.equals("level29_3")) {
            if(!assets.isLoaded("sounds/sfx/palanca.ogg")) assets.load("sounds/sfx/palanca.ogg", Sound.class);
        }
        // The explosion sound is gated by the flag set for levels 22 and up, not by a name list.
        if(needsExplosion) if(!assets.isLoaded("sounds/sfx/cerebroexplosion.ogg")) assets.load("sounds/sfx/cerebroexplosion.ogg", Sound.class);
        // The assets from here on are queued for every level, so level screens may always fetch
        // them.
        if(!assets.isLoaded("gfx/ninja/spritesheet.png")) assets.load("gfx/ninja/spritesheet.png", Texture.class);
        if(!assets.isLoaded("gfx/zombisprite/spritesheet.png")) assets.load("gfx/zombisprite/spritesheet.png", Texture.class);
        // The bundle is loaded by base name, and the libGDX loader picks the properties file that
        // matches the default locale.
        if(!assets.isLoaded("location/bundle")) assets.load("location/bundle", I18NBundle.class);
        if(!assets.isLoaded("sounds/sfx/shot.ogg")) assets.load("sounds/sfx/shot.ogg", Sound.class);
        if(!assets.isLoaded("sounds/sfx/pang.ogg")) assets.load("sounds/sfx/pang.ogg", Sound.class);
        if(!assets.isLoaded("sounds/sfx/die.ogg")) assets.load("sounds/sfx/die.ogg", Sound.class);
        // Both music tracks are loaded as Music, so they are streamed when played rather than
        // decoded into memory up front.
        if(!assets.isLoaded("sounds/music/level.ogg")) assets.load("sounds/music/level.ogg", Music.class);
        if(!assets.isLoaded("sounds/music/calabaza.ogg")) assets.load("sounds/music/calabaza.ogg", Music.class);
    }


    @Override
    public void dispose() {
        super.dispose();
        // Only the background texture this screen created is freed here. The queued level assets
        // stay in the shared manager for the level screen that follows.
        background.dispose();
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
        // The stage is drawn before the loading step, so the background is on screen for every
        // frame while assets are still loading.
        super.render(delta);
        stage.act();
        stage.draw();
        // update() loads a bit more of the queue on each call and returns true only once
        // everything queued has finished loading. Because of that, the level screen built below
        // can fetch its assets in its own constructor.
        if(assets.update()){
            // In scene2d, addActor first removes the actor from its current parent, so this moves
            // the background to the top of the stage instead of adding a second copy.
            stage.addActor(backgroundImage);
            // This chain must list the same level strings as the switch in configure. A level that
            // is queued there but missing here is never opened.
            if (currentLevel.equals("level1_1")) mainGame.setScreen(new Level1_1Screen(mainGame));
            else if (currentLevel.equals("level2_1")) mainGame.setScreen(new Level2_1Screen(mainGame));
            else if (currentLevel.equals("level3_1")) mainGame.setScreen(new Level3_1Screen(mainGame));
            else if (currentLevel.equals("level4_1")) mainGame.setScreen(new Level4_1Screen(mainGame));
            else if (currentLevel.equals("level5_1")) mainGame.setScreen(new Level5_1Screen(mainGame));
            else if (currentLevel.equals("level6_1")) mainGame.setScreen(new Level6_1Screen(mainGame));
            else if (currentLevel.equals("level7_1")) mainGame.setScreen(new Level7_1Screen(mainGame));
            else if (currentLevel.equals("level8_1")) mainGame.setScreen(new Level8_1Screen(mainGame));
            else if (currentLevel.equals("level9_1")) mainGame.setScreen(new Level9_1Screen(mainGame));
            else if (currentLevel.equals("level10_1")) mainGame.setScreen(new Level10_1Screen(mainGame));
            else if (currentLevel.equals("level11_1")) mainGame.setScreen(new Level11_1Screen(mainGame));
            else if (currentLevel.equals("level12_1")) mainGame.setScreen(new Level12_1Screen(mainGame));
            else if (currentLevel.equals("level13_1")) mainGame.setScreen(new Level13_1Screen(mainGame));
            else if (currentLevel.equals("level13_2")) mainGame.setScreen(new Level13_2Screen(mainGame));
            else if (currentLevel.equals("level14_1")) mainGame.setScreen(new Level14_1Screen(mainGame));
            else if (currentLevel.equals("level14_2")) mainGame.setScreen(new Level14_2Screen(mainGame));
            else if (currentLevel.equals("level15_1")) mainGame.setScreen(new Level15_1Screen(mainGame));
            else if (currentLevel.equals("level15_2")) mainGame.setScreen(new Level15_2Screen(mainGame));
            else if (currentLevel.equals("level16_1")) mainGame.setScreen(new Level16_1Screen(mainGame));
            else if (currentLevel.equals("level16_2")) mainGame.setScreen(new Level16_2Screen(mainGame));
            else if (currentLevel.equals("level17_1")) mainGame.setScreen(new Level17_1Screen(mainGame));
            else if (currentLevel.equals("level17_2")) mainGame.setScreen(new Level17_2Screen(mainGame));
            else if (currentLevel.equals("level18_1")) mainGame.setScreen(new Level18_1Screen(mainGame));
            else if (currentLevel.equals("level18_2")) mainGame.setScreen(new Level18_2Screen(mainGame));
            else if (currentLevel.equals("level19_1")) mainGame.setScreen(new Level19_1Screen(mainGame));
            else if (currentLevel.equals("level19_2")) mainGame.setScreen(new Level19_2Screen(mainGame));
            else if (currentLevel.equals("level20_1")) mainGame.setScreen(new Level20_1Screen(mainGame));
            else if (currentLevel.equals("level20_2")) mainGame.setScreen(new Level20_2Screen(mainGame));
            else if (currentLevel.equals("level21_1")) mainGame.setScreen(new Level21_1Screen(mainGame));
            else if (currentLevel.equals("level21_2")) mainGame.setScreen(new Level21_2Screen(mainGame));
            else if (currentLevel.equals("level22_1")) mainGame.setScreen(new Level22_1Screen(mainGame));
            else if (currentLevel.equals("level22_2")) mainGame.setScreen(new Level22_2Screen(mainGame));
            else if (currentLevel.equals("level23_1")) mainGame.setScreen(new Level23_1Screen(mainGame));
            else if (currentLevel.equals("level23_2")) mainGame.setScreen(new Level23_2Screen(mainGame));
            else if (currentLevel.equals("level24_1")) mainGame.setScreen(new Level24_1Screen(mainGame));
            else if (currentLevel.equals("level24_2")) mainGame.setScreen(new Level24_2Screen(mainGame));
            else if (currentLevel.equals("level25_1")) mainGame.setScreen(new Level25_1Screen(mainGame));
            else if (currentLevel.equals("level25_2")) mainGame.setScreen(new Level25_2Screen(mainGame));
            else if (currentLevel.equals("level26_1")) mainGame.setScreen(new Level26_1Screen(mainGame));
            else if (currentLevel.equals("level26_2")) mainGame.setScreen(new Level26_2Screen(mainGame));
            else if (currentLevel.equals("level26_3")) mainGame.setScreen(new Level26_3Screen(mainGame));
            else if (currentLevel.equals("level27_1")) mainGame.setScreen(new Level27_1Screen(mainGame));
            else if (currentLevel.equals("level27_2")) mainGame.setScreen(new Level27_2Screen(mainGame));
            else if (currentLevel.equals("level27_3")) mainGame.setScreen(new Level27_3Screen(mainGame));
            else if (currentLevel.equals("level28_1")) mainGame.setScreen(new Level28_1Screen(mainGame));
            else if (currentLevel.equals("level28_2")) mainGame.setScreen(new Level28_2Screen(mainGame));
            else if (currentLevel.equals("level28_3")) mainGame.setScreen(new Level28_3Screen(mainGame));
            else if (currentLevel.equals("level29_1")) mainGame.setScreen(new Level29_1Screen(mainGame));
            else if (currentLevel.equals("level29_2")) mainGame.setScreen(new Level29_2Screen(mainGame));
            else if (currentLevel.equals("level29_3")) mainGame.setScreen(new Level29_3Screen(mainGame));
            else if (currentLevel.equals("level30_1")) mainGame.setScreen(new Level30_1Screen(mainGame));
            else if (currentLevel.equals("level30_2")) mainGame.setScreen(new Level30_2Screen(mainGame));
            else if (currentLevel.equals("level30_3")) mainGame.setScreen(new Level30_3Screen(mainGame));
            else if (currentLevel.equals("level31_1")) mainGame.setScreen(new Level31_1Screen(mainGame));
            else if (currentLevel.equals("level31_2")) mainGame.setScreen(new Level31_2Screen(mainGame));
            else if (currentLevel.equals("level31_3")) mainGame.setScreen(new Level31_3Screen(mainGame));
            else if (currentLevel.equals("level31_4")) mainGame.setScreen(new Level31_4Screen(mainGame));
            else if (currentLevel.equals("level32_1")) mainGame.setScreen(new Level32_1Screen(mainGame));
            else if (currentLevel.equals("level32_2")) mainGame.setScreen(new Level32_2Screen(mainGame));
            else if (currentLevel.equals("level32_3")) mainGame.setScreen(new Level32_3Screen(mainGame));
            else if (currentLevel.equals("level32_4")) mainGame.setScreen(new Level32_4Screen(mainGame));
            else if (currentLevel.equals("level33_1")) mainGame.setScreen(new Level33_1Screen(mainGame));
            else if (currentLevel.equals("level33_2")) mainGame.setScreen(new Level33_2Screen(mainGame));
            else if (currentLevel.equals("level33_3")) mainGame.setScreen(new Level33_3Screen(mainGame));
            else if (currentLevel.equals("level33_4")) mainGame.setScreen(new Level33_4Screen(mainGame));
            else if (currentLevel.equals("level34_1")) mainGame.setScreen(new Level34_1Screen(mainGame));
            else if (currentLevel.equals("level34_2")) mainGame.setScreen(new Level34_2Screen(mainGame));
            else if (currentLevel.equals("level34_3")) mainGame.setScreen(new Level34_3Screen(mainGame));
            else if (currentLevel.equals("level34_4")) mainGame.setScreen(new Level34_4Screen(mainGame));
            else if (currentLevel.equals("level35_1")) mainGame.setScreen(new Level35_1Screen(mainGame));
            else if (currentLevel.equals("level35_2")) mainGame.setScreen(new Level35_2Screen(mainGame));
            else if (currentLevel.equals("level35_3")) mainGame.setScreen(new Level35_3Screen(mainGame));
            else if (currentLevel.equals("level35_4")) mainGame.setScreen(new Level35_4Screen(mainGame));
            else if (currentLevel.equals("level36_1")) mainGame.setScreen(new Level36_1Screen(mainGame));
            else if (currentLevel.equals("level36_2")) mainGame.setScreen(new Level36_2Screen(mainGame));
            else if (currentLevel.equals("level36_3")) mainGame.setScreen(new Level36_3Screen(mainGame));
            else if (currentLevel.equals("level36_4")) mainGame.setScreen(new Level36_4Screen(mainGame));
            else if (currentLevel.equals("level36_5")) mainGame.setScreen(new Level36_5Screen(mainGame));
            else if (currentLevel.equals("level37_1")) mainGame.setScreen(new Level37_1Screen(mainGame));
            else if (currentLevel.equals("level37_2")) mainGame.setScreen(new Level37_2Screen(mainGame));
            else if (currentLevel.equals("level37_3")) mainGame.setScreen(new Level37_3Screen(mainGame));
            else if (currentLevel.equals("level37_4")) mainGame.setScreen(new Level37_4Screen(mainGame));
            else if (currentLevel.equals("level37_5")) mainGame.setScreen(new Level37_5Screen(mainGame));
            else if (currentLevel.equals("level38_1")) mainGame.setScreen(new Level38_1Screen(mainGame));
            else if (currentLevel.equals("level38_2")) mainGame.setScreen(new Level38_2Screen(mainGame));
            else if (currentLevel.equals("level38_3")) mainGame.setScreen(new Level38_3Screen(mainGame));
            else if (currentLevel.equals("level38_4")) mainGame.setScreen(new Level38_4Screen(mainGame));
            else if (currentLevel.equals("level38_5")) mainGame.setScreen(new Level38_5Screen(mainGame));
            else if (currentLevel.equals("level39_1")) mainGame.setScreen(new Level39_1Screen(mainGame));
            else if (currentLevel.equals("level39_2")) mainGame.setScreen(new Level39_2Screen(mainGame));
            else if (currentLevel.equals("level39_3")) mainGame.setScreen(new Level39_3Screen(mainGame));
            else if (currentLevel.equals("level39_4")) mainGame.setScreen(new Level39_4Screen(mainGame));
            else if (currentLevel.equals("level39_5")) mainGame.setScreen(new Level39_5Screen(mainGame));
            else if (currentLevel.equals("level40_1")) mainGame.setScreen(new Level40_1Screen(mainGame));
            else if (currentLevel.equals("level40_2")) mainGame.setScreen(new Level40_2Screen(mainGame));
            else if (currentLevel.equals("level40_3")) mainGame.setScreen(new Level40_3Screen(mainGame));
            else if (currentLevel.equals("level40_4")) mainGame.setScreen(new Level40_4Screen(mainGame));
            else if (currentLevel.equals("level40_5")) mainGame.setScreen(new Level40_5Screen(mainGame));
            else if (currentLevel.equals("level40_6")) mainGame.setScreen(new Level40_6Screen(mainGame));
            else if (currentLevel.equals("level40_7")) mainGame.setScreen(new Level40_7Screen(mainGame));
            // Disposal comes after setScreen, so this screen is no longer the current one when its
            // texture is released. Nothing in this method reads the background after this call.
            this.dispose();
        }
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();
        // The stage takes input only while loading. The level screen's own show() is expected to
        // set its own input processor.
        Gdx.input.setInputProcessor(stage);
    }
}
