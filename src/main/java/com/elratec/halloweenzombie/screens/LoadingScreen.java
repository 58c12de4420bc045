/*
 * Shows a full-screen loading image while the shared AssetManager loads what a chosen level needs,
 * then hands control to that level's screen. The constructor stores the level id in a static
 * field, builds the stage and calls configure, which sets per-level flags and calls loadAssets to
 * queue the textures, sounds, music and text bundle that are not already loaded. Each render call
 * draws the stage and advances the manager by one step. Once nothing is left in the queue, render
 * builds the level screen that matches the same id, passes it to setScreen and disposes this
 * screen. The id stays readable through getCurrentLevel after this screen is gone.
 */
package com.elratec.halloweenzombie.screens;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.pause.LevelTwoScreen;
import com.elratec.halloweenzombie.levels3.Level4Screen;
import com.elratec.halloweenzombie.level52.Level5Screen;
import com.elratec.halloweenzombie.c.level.Level6Screen;
import com.elratec.halloweenzombie.exitdialogs2.Level7Screen;
import com.elratec.halloweenzombie.exitprompts.Level9Screen;
import com.elratec.halloweenzombie.level10.Level10Screen;
import com.elratec.halloweenzombie.screens.level.Level12Screen;
import com.elratec.halloweenzombie.dialogs.Level13Screen;
import com.elratec.halloweenzombie.level3.Level14Screen;
import com.elratec.halloweenzombie.c.exitdialog.Level15Screen2;
import com.elratec.halloweenzombie.c.exitdialog.Level15Screen;
import com.elratec.halloweenzombie.dialogs2.Level16Screen2;
import com.elratec.halloweenzombie.dialogs2.Level16Screen;
import com.elratec.halloweenzombie.level4.Level17Screen;
import com.elratec.halloweenzombie.level4.Level17Screen2;
import com.elratec.halloweenzombie.level5.Level19Screen2;
import com.elratec.halloweenzombie.level5.Level19Screen;
import com.elratec.halloweenzombie.dialogs3.Level20Screen;
import com.elratec.halloweenzombie.exitdialogs3.Level21Screen2;
import com.elratec.halloweenzombie.exitdialogs3.Level21Screen;
import com.elratec.halloweenzombie.levels6.Level22Screen;
import com.elratec.halloweenzombie.levels6.ZombieLevel22Screen;
import com.elratec.halloweenzombie.screens3.Level23Screen;
import com.elratec.halloweenzombie.screens3.Level23Screen2;
import com.elratec.halloweenzombie.level11.Level24Screen;
import com.elratec.halloweenzombie.levels7.Level25Screen;
import com.elratec.halloweenzombie.c.altexitprompt.Level26Screen2;
import com.elratec.halloweenzombie.c.altexitprompt.Level26Screen;
import com.elratec.halloweenzombie.c.exitprompt.Level27Screen2;
import com.elratec.halloweenzombie.c.exitprompt.Level27Screen;
import com.elratec.halloweenzombie.backkey.two.Level28Screen3;
import com.elratec.halloweenzombie.backkey.two.Level28Screen2;
import com.elratec.halloweenzombie.backkey.two.Level28Screen;
import com.elratec.halloweenzombie.level2.Level29Screen;
import com.elratec.halloweenzombie.levels.Level30Screen2;
import com.elratec.halloweenzombie.levels.Level30Screen;
import com.elratec.halloweenzombie.level7.ZombieLevel31Screen;
import com.elratec.halloweenzombie.level7.Level31Screen;
import com.elratec.halloweenzombie.level7.Level31Screen2;
import com.elratec.halloweenzombie.levelscreens.Level32Screen2;
import com.elratec.halloweenzombie.levelscreens.Level32Screen;
import com.elratec.halloweenzombie.exitdialogs.Level33Screen;
import com.elratec.halloweenzombie.exitdialogs.CoffinLevelScreen;
import com.elratec.halloweenzombie.screens.level2.Level34Screen;
import com.elratec.halloweenzombie.screens.level2.Level34Part2Screen;
import com.elratec.halloweenzombie.screens.level2.Level34Screen2;
import com.elratec.halloweenzombie.screens.level3.Level35Screen2;
import com.elratec.halloweenzombie.screens.level3.Level35Screen;
import com.elratec.halloweenzombie.levels2.Level36Screen4;
import com.elratec.halloweenzombie.levels2.Level36Screen;
import com.elratec.halloweenzombie.levels2.Level36Screen2;
import com.elratec.halloweenzombie.levels5.LevelScreen16;
import com.elratec.halloweenzombie.levels5.HalloweenLevelScreen;
import com.elratec.halloweenzombie.levels5.Level37Screen;
import com.elratec.halloweenzombie.levels4.ZombieLevelScreen4;
import com.elratec.halloweenzombie.levels4.Level38Screen;
import com.elratec.halloweenzombie.levels4.ZombieLevelScreen3;
import com.elratec.halloweenzombie.level8.Level39Screen;
import com.elratec.halloweenzombie.level8.Level39Part4Screen;
import com.elratec.halloweenzombie.level.Level40Screen;
import com.elratec.halloweenzombie.level.ZombieLevel40Screen;
import com.elratec.halloweenzombie.level.LevelScreen4;
import com.elratec.halloweenzombie.level.LevelScreen3;
import com.elratec.halloweenzombie.level.LevelScreen5;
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
 * Lives only for one level change. It is built with a level id, does its work in the constructor
 * and in render, and disposes itself in render once the switch to the level screen is made.
 * Drawing and input during loading go through its own stage.
 */
public class LoadingScreen extends BaseScreen {

    /**
     * Hides the game field inherited from BaseScreen. The constructor sets it to the same object
     * that was passed to super(game), and render uses it both to build the level screen and to
     * call setScreen.
     */
    private ZombieGame game;
    /**
     * Holds only the loading image. It becomes the input processor in show and is freed in
     * dispose.
     */
    public Stage stage;
    /**
     * Static, so every LoadingScreen instance shares it and it outlives them. Each constructor
     * overwrites it, and loadAssets and render read this shared value rather than the constructor
     * parameter. It stays null until the first LoadingScreen is built.
     */
    private static String currentLevel;
    private boolean ready = false;
    /**
     * Created directly from a file and not through the AssetManager. This screen therefore owns it
     * and frees it itself in dispose, while the manager's assets are left alone.
     */
    private Texture background;
    /**
     * Field initializers run after super(game) returns, so game must already be set by the
     * superclass constructor when this line reads it. The manager is shared with the rest of the
     * game, and assets queued here stay loaded after this screen is gone.
     */
    private final AssetManager assets = super.game.getAssets();
    /**
     * Sized to the full virtual world in the constructor, so it covers the whole StretchViewport
     * whatever the window size.
     */
    private Image backgroundImage;
    /**
     * These four flags are read by loadAssets. All start false and only configure sets them, once
     * per instance, so each LoadingScreen carries the flags of one level only. needsSheet2 adds
     * spritesheet2, needsSheet3 adds spritesheet3 and spritesheet3bis, needsSheet4 adds
     * spritesheet4, and needsExplosion adds the cerebroexplosion sound.
     */
    private boolean needsSheet2 = false;
    private boolean needsSheet3 = false;
    private boolean needsSheet4 = false;
    private boolean needsExplosion = false;

    /**
     * Expects level to be one of the exact ids listed in configure, such as level12_1 or
     * level40_7. A null id reaches the String switch in configure, which throws a
     * NullPointerException. An id with no case queues nothing.
     */
    public LoadingScreen(ZombieGame game, String level) {
        super(game);
        this.game = game;
        // Continuous rendering makes the backend call render every frame, and that is what drives
        // assets.update() forward. Without it, loading would advance only when something asked for
        // a frame. requestRendering asks for at least one frame straight away.
        Gdx.graphics.setContinuousRendering(true);
        Gdx.graphics.requestRendering();
        // Set before configure runs, because loadAssets reads currentLevel for its two sound lists
        // and not the level parameter; reversing these lines would test the previous level's id.
        currentLevel = level;
        // A StretchViewport scales the ZombieGame.worldWidth x ZombieGame.worldHeight virtual area
        // to fill the window, ignoring aspect ratio. Because the image below is sized to that same area, it
        // always covers the whole screen.
        stage = new Stage(new StretchViewport(ZombieGame.worldWidth, ZombieGame.worldHeight));
        // The Texture constructor loads the file synchronously. The loading image is therefore
        // ready before the first frame, unlike the level assets, which arrive over several frames
        // through the manager.
        background = new Texture("gfx/loading.jpg");
        // Image wraps the texture as a scene2d actor, so it can be sized and placed in world units
        // like the viewport.
        backgroundImage = new Image(background);
        // Height and width match the viewport's virtual size. Under the StretchViewport the image
        // fills the window and may be stretched on screens with a different shape.
        backgroundImage.setHeight(ZombieGame.worldHeight);
        backgroundImage.setWidth(ZombieGame.worldWidth);
        backgroundImage.setPosition(0, 0);
        // The stage's only actor, so act and draw in render have just this one image to handle.
        stage.addActor(backgroundImage);
        // Called last, after the stage is built and currentLevel is set. The flags it sets are
        // read by loadAssets within the same call, so no loads are queued before the flags are
        // decided.
        configure(currentLevel);
    }

    // Sets the extra sprite sheets and sounds each level needs, then queues the assets.
    private void configure(String level) {
        // Matching is exact and case sensitive on the whole id. The cases fall into five bands by
        // level number, and each band keeps the flags of the one before and adds more before
        // calling loadAssets. An id that matches no case leaves every flag false and never calls
        // loadAssets, so nothing is queued and render finds an empty queue on its first frame.
        switch (level) {
            // Levels 1 to 16 (level1_1 through level16_2) set no flags. They get only the platform
            // sheet and the common sprites, sounds, music and bundle.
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
            // Levels 17 to 21 set needsSheet2 only.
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
            // Levels 22 to 26 add needsExplosion on top of needsSheet2.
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
            // Levels 27 to 33 add needsSheet3. For example, level27_1 queues spritesheet2,
            // spritesheet3, spritesheet3bis and the explosion sound on top of the common set.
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
            // Levels 34 to 40 set every flag. For level34_2 that means spritesheet2, spritesheet3,
            // spritesheet3bis, spritesheet4 and the explosion sound, plus the cohete music from
            // the first id list in loadAssets.
            case "level34_1":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level34_2":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level34_3":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level34_4":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level35_1":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level35_2":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level35_3":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
            case "level35_4":
                needsExplosion = true;
                needsSheet2 = true;
                needsSheet3 = true;
                needsSheet4 = true;
                loadAssets();
                break;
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
     * Returns the id last passed to any LoadingScreen constructor, or null before the first one.
     * It stays set after the screen is disposed, so other code can read which level was loaded
     * last.
     */
    public static String getCurrentLevel(){
        return currentLevel;
    }


    /**
     * Queues each asset only if the manager does not already hold it as loaded. In libGDX, calling
     * load on an asset that is already loaded raises its reference count, so the isLoaded guards
     * keep repeat visits from stacking references. No loading happens here; assets.update() in
     * render does it over several frames. For level1_1 at most nine assets are queued: the
     * platform sheet, the ninja and zombie sheets, the bundle, three sound effects and two music
     * tracks. level34_2 adds six more, for fifteen in all.
     */
    private void loadAssets(){

        // The platform sheet is requested for every level, before any flag is checked.
        if(!assets.isLoaded("gfx/plataformas/spritesheet.png")) assets.load("gfx/plataformas/spritesheet.png", Texture.class);
        // The flags tested here were set by configure just before this call, for this instance's
        // level only.
        if(needsSheet2) {
            if(!assets.isLoaded("gfx/zombisprite/spritesheet2.png")) assets.load("gfx/zombisprite/spritesheet2.png", Texture.class);
        }
        // needsSheet3 always brings two textures, spritesheet3 and spritesheet3bis, each with its
        // own isLoaded guard.
        if(needsSheet3) {
            if(!assets.isLoaded("gfx/zombisprite/spritesheet3.png")) assets.load("gfx/zombisprite/spritesheet3.png", Texture.class);
            if(!assets.isLoaded("gfx/zombisprite/spritesheet3bis.png")) assets.load("gfx/zombisprite/spritesheet3bis.png", Texture.class);
        }
        // Only the cases for levels 34 to 40 set this flag.
        if(needsSheet4) {
            if(!assets.isLoaded("gfx/zombisprite/spritesheet4.png")) assets.load("gfx/zombisprite/spritesheet4.png", Texture.class);
        }
        // Result unused.
        currentLevel.equals("lskdj");
        // These six ids get sounds/sfx/cohete.ogg as Music, which libGDX streams when played
        // instead of holding it in memory as Sound does. The list does not follow the flag bands:
        // level20_1 and level20_2 come from the 17 to 21 band, level31_1 and level31_4 from 27 to
        // 33, and level34_1 and level34_2 from 34 to 40. A new level that needs this file must
        // have its id added here.
        if(currentLevel.equals("level20_1") ||
                currentLevel.equals("level31_1") ||
                currentLevel.equals("level20_2") ||
                currentLevel.equals("level31_4") ||
                currentLevel.equals("level34_2") ||
                currentLevel.equals("level34_1")) {
            if(!assets.isLoaded("sounds/sfx/cohete.ogg")) assets.load("sounds/sfx/cohete.ogg", Music.class);
        }
        // These seven ids get sounds/sfx/palanca.ogg as a Sound. Like the list above, it cuts
        // across the bands: level21_2 is from 17 to 21, level23_1 from 22 to 26, and the rest from
        // 27 to 33.
        if(currentLevel.equals("level21_2") ||
                currentLevel.equals("level23_1") ||
                currentLevel.equals("level27_2") ||
                currentLevel.equals("level28_1") ||
                currentLevel.equals("level29_1") ||
                currentLevel.equals("level29_2") ||
                currentLevel.equals("level29_3")) {
            if(!assets.isLoaded("sounds/sfx/palanca.ogg")) assets.load("sounds/sfx/palanca.ogg", Sound.class);
        }
        // Queued for every level from 22 on, since only those cases set needsExplosion.
        if(needsExplosion) if(!assets.isLoaded("sounds/sfx/cerebroexplosion.ogg")) assets.load("sounds/sfx/cerebroexplosion.ogg", Sound.class);
        // From here on, each asset is requested for every level, whatever the flags say.
        if(!assets.isLoaded("gfx/ninja/spritesheet.png")) assets.load("gfx/ninja/spritesheet.png", Texture.class);
        if(!assets.isLoaded("gfx/zombisprite/spritesheet.png")) assets.load("gfx/zombisprite/spritesheet.png", Texture.class);
        // The I18NBundle is requested by its base path with no extension, and the libGDX bundle
        // loader finds the properties file that suits the current locale.
        if(!assets.isLoaded("location/bundle")) assets.load("location/bundle", I18NBundle.class);
        // The three sound effects load as Sound, so each is decoded into memory when loaded and
        // can play with little delay.
        if(!assets.isLoaded("sounds/sfx/shot.ogg")) assets.load("sounds/sfx/shot.ogg", Sound.class);
        if(!assets.isLoaded("sounds/sfx/pang.ogg")) assets.load("sounds/sfx/pang.ogg", Sound.class);
        if(!assets.isLoaded("sounds/sfx/die.ogg")) assets.load("sounds/sfx/die.ogg", Sound.class);
        // Both tracks load as Music, so they are streamed when played rather than decoded in full
        // at load time.
        if(!assets.isLoaded("sounds/music/level.ogg")) assets.load("sounds/music/level.ogg", Music.class);
        if(!assets.isLoaded("sounds/music/calabaza.ogg")) assets.load("sounds/music/calabaza.ogg", Music.class);
    }


    @Override
    public void dispose() {
        // BaseScreen's cleanup runs first. render calls this method itself right after setScreen,
        // so it runs even if the game never calls dispose on this screen.
        super.dispose();
        // Only the stage and background texture this screen created are freed here. The queued
        // level assets stay in the shared manager for the level screen that follows.
        background.dispose();
        // A Stage built with only a viewport creates its own SpriteBatch, and Stage.dispose frees
        // that batch along with the stage.
        stage.dispose();
    }

    @Override
    public void hide() {
        // Adds nothing to BaseScreen's hide. The queued loads live in the shared manager, so
        // nothing here needs saving.
        super.hide();
    }

    @Override
    public void pause() {
        // Adds nothing to BaseScreen's pause. Queued loads stay in the shared manager and go on
        // when render is next called.
        super.pause();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        // The no-argument act takes the frame time libGDX reports. With a single still image on
        // the stage, this has no visible effect.
        stage.act();
        stage.draw();
        // AssetManager.update() loads part of the queue on each call and returns true only when
        // everything queued is finished. The switch therefore waits until every asset that
        // loadAssets asked for is ready. An empty queue, such as after an unmatched id or a visit
        // where every asset was already loaded, returns true on the first frame.
        if(assets.update()){
            stage.addActor(backgroundImage);
            // Picks the screen for the id by exact match, in the same order as the cases in
            // configure. Class names do not follow the ids: level15_1 opens Level15Screen2 and
            // level15_2 opens Level15Screen. Several ids use fully qualified names because many
            // packages have a class named LevelScreen or ZombieLevelScreen. Each id in configure
            // has a branch here, so a new level must be added in both places. For level29_2,
            // loading ends with the explosion sound, the palanca sound and sheets 2 and 3 in the
            // manager, and this chain builds Level29Screen.
            if (currentLevel.equals("level1_1")) game.setScreen(new com.elratec.halloweenzombie.level9.LevelScreen(game));
            else if (currentLevel.equals("level2_1")) game.setScreen(new LevelTwoScreen(game));
            else if (currentLevel.equals("level3_1")) game.setScreen(new com.elratec.halloweenzombie.screens2.LevelScreen(game));
            else if (currentLevel.equals("level4_1")) game.setScreen(new Level4Screen(game));
            else if (currentLevel.equals("level5_1")) game.setScreen(new Level5Screen(game));
            else if (currentLevel.equals("level6_1")) game.setScreen(new Level6Screen(game));
            else if (currentLevel.equals("level7_1")) game.setScreen(new Level7Screen(game));
            else if (currentLevel.equals("level8_1")) game.setScreen(new com.elratec.halloweenzombie.level6.LevelScreen(game));
            else if (currentLevel.equals("level9_1")) game.setScreen(new Level9Screen(game));
            else if (currentLevel.equals("level10_1")) game.setScreen(new Level10Screen(game));
            else if (currentLevel.equals("level11_1")) game.setScreen(new com.elratec.halloweenzombie.screens.level4.LevelScreen(game));
            else if (currentLevel.equals("level12_1")) game.setScreen(new Level12Screen(game));
            else if (currentLevel.equals("level13_1")) game.setScreen(new Level13Screen(game));
            else if (currentLevel.equals("level13_2")) game.setScreen(new com.elratec.halloweenzombie.dialogs.ZombieLevelScreen(game));
            else if (currentLevel.equals("level14_1")) game.setScreen(new Level14Screen(game));
            else if (currentLevel.equals("level14_2")) game.setScreen(new com.elratec.halloweenzombie.level3.LevelScreen(game));
            else if (currentLevel.equals("level15_1")) game.setScreen(new Level15Screen2(game));
            else if (currentLevel.equals("level15_2")) game.setScreen(new Level15Screen(game));
            else if (currentLevel.equals("level16_1")) game.setScreen(new Level16Screen2(game));
            else if (currentLevel.equals("level16_2")) game.setScreen(new Level16Screen(game));
            else if (currentLevel.equals("level17_1")) game.setScreen(new Level17Screen(game));
            else if (currentLevel.equals("level17_2")) game.setScreen(new Level17Screen2(game));
            else if (currentLevel.equals("level18_1")) game.setScreen(new com.elratec.halloweenzombie.exit.LevelScreen2(game));
            else if (currentLevel.equals("level18_2")) game.setScreen(new com.elratec.halloweenzombie.exit.LevelScreen(game));
            else if (currentLevel.equals("level19_1")) game.setScreen(new Level19Screen2(game));
            else if (currentLevel.equals("level19_2")) game.setScreen(new Level19Screen(game));
            else if (currentLevel.equals("level20_1")) game.setScreen(new Level20Screen(game));
            else if (currentLevel.equals("level20_2")) game.setScreen(new com.elratec.halloweenzombie.dialogs3.ZombieLevelScreen(game));
            else if (currentLevel.equals("level21_1")) game.setScreen(new Level21Screen2(game));
            else if (currentLevel.equals("level21_2")) game.setScreen(new Level21Screen(game));
            else if (currentLevel.equals("level22_1")) game.setScreen(new Level22Screen(game));
            else if (currentLevel.equals("level22_2")) game.setScreen(new ZombieLevel22Screen(game));
            else if (currentLevel.equals("level23_1")) game.setScreen(new Level23Screen(game));
            else if (currentLevel.equals("level23_2")) game.setScreen(new Level23Screen2(game));
            else if (currentLevel.equals("level24_1")) game.setScreen(new Level24Screen(game));
            else if (currentLevel.equals("level24_2")) game.setScreen(new com.elratec.halloweenzombie.level11.LevelScreen(game));
            else if (currentLevel.equals("level25_1")) game.setScreen(new Level25Screen(game));
            else if (currentLevel.equals("level25_2")) game.setScreen(new com.elratec.halloweenzombie.levels7.ZombieLevelScreen(game));
            else if (currentLevel.equals("level26_1")) game.setScreen(new Level26Screen2(game));
            else if (currentLevel.equals("level26_2")) game.setScreen(new Level26Screen(game));
            else if (currentLevel.equals("level26_3")) game.setScreen(new com.elratec.halloweenzombie.c.altexitprompt.ZombieLevelScreen(game));
            else if (currentLevel.equals("level27_1")) game.setScreen(new Level27Screen2(game));
            else if (currentLevel.equals("level27_2")) game.setScreen(new Level27Screen(game));
            else if (currentLevel.equals("level27_3")) game.setScreen(new com.elratec.halloweenzombie.c.exitprompt.ZombieLevelScreen(game));
            else if (currentLevel.equals("level28_1")) game.setScreen(new Level28Screen3(game));
            else if (currentLevel.equals("level28_2")) game.setScreen(new Level28Screen2(game));
            else if (currentLevel.equals("level28_3")) game.setScreen(new Level28Screen(game));
            else if (currentLevel.equals("level29_1")) game.setScreen(new com.elratec.halloweenzombie.screens.level2.LevelScreen2(game));
            else if (currentLevel.equals("level29_2")) game.setScreen(new Level29Screen(game));
            else if (currentLevel.equals("level29_3")) game.setScreen(new com.elratec.halloweenzombie.level2.LevelScreen(game));
            else if (currentLevel.equals("level30_1")) game.setScreen(new Level30Screen2(game));
            else if (currentLevel.equals("level30_2")) game.setScreen(new com.elratec.halloweenzombie.levels.ZombieLevelScreen(game));
            else if (currentLevel.equals("level30_3")) game.setScreen(new Level30Screen(game));
            else if (currentLevel.equals("level31_1")) game.setScreen(new com.elratec.halloweenzombie.screens.level7.LevelScreen(game));
            else if (currentLevel.equals("level31_2")) game.setScreen(new ZombieLevel31Screen(game));
            else if (currentLevel.equals("level31_3")) game.setScreen(new Level31Screen(game));
            else if (currentLevel.equals("level31_4")) game.setScreen(new Level31Screen2(game));
            else if (currentLevel.equals("level32_1")) game.setScreen(new com.elratec.halloweenzombie.levelscreens.ZombieLevelScreen(game));
            else if (currentLevel.equals("level32_2")) game.setScreen(new Level32Screen2(game));
            else if (currentLevel.equals("level32_3")) game.setScreen(new com.elratec.halloweenzombie.levelscreens.LevelScreen(game));
            else if (currentLevel.equals("level32_4")) game.setScreen(new Level32Screen(game));
            else if (currentLevel.equals("level33_1")) game.setScreen(new Level33Screen(game));
            else if (currentLevel.equals("level33_2")) game.setScreen(new com.elratec.halloweenzombie.exitdialogs.ZombieLevelScreen2(game));
            else if (currentLevel.equals("level33_3")) game.setScreen(new com.elratec.halloweenzombie.exitdialogs.ZombieLevelScreen(game));
            else if (currentLevel.equals("level33_4")) game.setScreen(new CoffinLevelScreen(game));
            else if (currentLevel.equals("level34_1")) game.setScreen(new Level34Screen(game));
            else if (currentLevel.equals("level34_2")) game.setScreen(new Level34Part2Screen(game));
            else if (currentLevel.equals("level34_3")) game.setScreen(new Level34Screen2(game));
            else if (currentLevel.equals("level34_4")) game.setScreen(new com.elratec.halloweenzombie.screens.level2.LevelScreen(game));
            else if (currentLevel.equals("level35_1")) game.setScreen(new Level35Screen2(game));
            else if (currentLevel.equals("level35_2")) game.setScreen(new com.elratec.halloweenzombie.screens.level3.GameScreen(game));
            else if (currentLevel.equals("level35_3")) game.setScreen(new Level35Screen(game));
            else if (currentLevel.equals("level35_4")) game.setScreen(new com.elratec.halloweenzombie.screens.level3.LevelScreen(game));
            else if (currentLevel.equals("level36_1")) game.setScreen(new Level36Screen4(game));
            else if (currentLevel.equals("level36_2")) game.setScreen(new Level36Screen(game));
            else if (currentLevel.equals("level36_3")) game.setScreen(new com.elratec.halloweenzombie.levels2.ZombieLevelScreen(game));
            else if (currentLevel.equals("level36_4")) game.setScreen(new Level36Screen2(game));
            else if (currentLevel.equals("level36_5")) game.setScreen(new com.elratec.halloweenzombie.screens.levels2.GameScreen(game));
            else if (currentLevel.equals("level37_1")) game.setScreen(new LevelScreen16(game));
            else if (currentLevel.equals("level37_2")) game.setScreen(new HalloweenLevelScreen(game));
            else if (currentLevel.equals("level37_3")) game.setScreen(new com.elratec.halloweenzombie.levels5.ZombieLevelScreen(game));
            else if (currentLevel.equals("level37_4")) game.setScreen(new com.elratec.halloweenzombie.levels5.ZombieLevelScreen2(game));
            else if (currentLevel.equals("level37_5")) game.setScreen(new Level37Screen(game));
            else if (currentLevel.equals("level38_1")) game.setScreen(new ZombieLevelScreen4(game));
            else if (currentLevel.equals("level38_2")) game.setScreen(new Level38Screen(game));
            else if (currentLevel.equals("level38_3")) game.setScreen(new com.elratec.halloweenzombie.levels4.ZombieLevelScreen2(game));
            else if (currentLevel.equals("level38_4")) game.setScreen(new com.elratec.halloweenzombie.levels4.ZombieLevelScreen(game));
            else if (currentLevel.equals("level38_5")) game.setScreen(new ZombieLevelScreen3(game));
            else if (currentLevel.equals("level39_1")) game.setScreen(new com.elratec.halloweenzombie.level8.LevelScreen(game));
            else if (currentLevel.equals("level39_2")) game.setScreen(new com.elratec.halloweenzombie.screens.level8.LevelScreen2(game));
            else if (currentLevel.equals("level39_3")) game.setScreen(new Level39Screen(game));
            else if (currentLevel.equals("level39_4")) game.setScreen(new Level39Part4Screen(game));
            else if (currentLevel.equals("level39_5")) game.setScreen(new com.elratec.halloweenzombie.level8.ZombieLevelScreen(game));
            else if (currentLevel.equals("level40_1")) game.setScreen(new Level40Screen(game));
            else if (currentLevel.equals("level40_2")) game.setScreen(new com.elratec.halloweenzombie.screens.level.LevelScreen2(game));
            else if (currentLevel.equals("level40_3")) game.setScreen(new ZombieLevel40Screen(game));
            else if (currentLevel.equals("level40_4")) game.setScreen(new LevelScreen4(game));
            else if (currentLevel.equals("level40_5")) game.setScreen(new LevelScreen3(game));
            else if (currentLevel.equals("level40_6")) game.setScreen(new com.elratec.halloweenzombie.level.LevelScreen(game));
            else if (currentLevel.equals("level40_7")) game.setScreen(new LevelScreen5(game));
            // Disposal comes after setScreen, so this screen is no longer the current one when its
            // texture and stage are released. Nothing in this method reads them after this call.
            this.dispose();
        }
    }

    @Override
    public void resume() {
        // Adds nothing to BaseScreen's resume. Because continuous rendering is on, render is
        // called again and loading picks up where it stopped.
        super.resume();
    }

    @Override
    public void show() {
        // Runs when the game makes this the current screen, after the constructor has already
        // built the stage.
        super.show();
        // Sends input to the loading stage and replaces whatever processor was set before, so
        // touches during loading do not reach the previous screen's listeners.
        Gdx.input.setInputProcessor(stage);
    }
}
