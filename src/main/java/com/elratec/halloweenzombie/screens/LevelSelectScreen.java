/*
 * Shows a grid of level buttons over a full-screen background while the menu music loops, and
 * startLevel turns a level name into a starting life count and a switch to MenuScreen. The
 * constructor works in a fixed order: it switches to on-demand rendering, creates the static
 * stage, loads and starts the music, adds the background, then builds the atlas, fonts and button
 * styles in loadAssets, and only after that adds the buttons, because they need those styles. The
 * value returned by ZombieGame.services.getScore() decides which slots get playable buttons and
 * which get locked ones. Three parallel arrays describe the slots, and position, label and level
 * name share one index. show gives input to the stage, render acts and draws it, and dispose
 * releases what the constructor acquired.
 */
package com.elratec.halloweenzombie.screens;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Player;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

/**
 * Each override below (hide, render, show, dispose) calls the BaseScreen version first and then
 * adds this screen's own steps.
 */
public class LevelSelectScreen extends BaseScreen {

    /**
     * Static and public, so it always refers to the stage of the most recently constructed
     * LevelSelectScreen; show, render, addLockedLevel, addLevelButton and dispose all reach the
     * stage through this one shared reference.
     */
    public static Stage stage;
    /**
     * Field initializers run only after super(game) returns, so the BaseScreen constructor must
     * already have set game when this reads the asset manager.
     */
    private final AssetManager assets = super.game.getAssets();
    /**
     * Owned by the asset manager, so it is only read here and never disposed directly.
     */
    private Texture background;
    private Image backgroundImage;
    private TextButton.TextButtonStyle buttonStyle;
    /**
     * Each call to addLevelButton overwrites this, so it ends up holding only the last playable
     * button made; the earlier buttons stay reachable only through the stage.
     */
    private TextButton levelButton;
    private ImageButton.ImageButtonStyle lockedButtonStyle;
    /**
     * Like levelButton, this is overwritten per call and keeps only the last locked button
     * created.
     */
    private ImageButton lockedLevelButton;
    /**
     * Created with new, not through the asset manager, so dispose has to free it here.
     */
    private TextureAtlas atlas;
    private Skin skin;
    /**
     * Both fonts are built from files in loadAssets, and each owns its page texture, which is why
     * dispose frees them itself.
     */
    private BitmapFont historyFont, titleFont;
    /**
     * Stays null until the constructor fetches the track from the asset manager, which happens
     * before play is called.
     */
    private Music music = null;
    /**
     * Fetched with get, which does not load, so location/bundle must already be loaded in the
     * manager when this screen is built; startLevel reads the story text from it.
     */
    private I18NBundle bundle;
    /**
     * Set on every addLevelButton call, so it ends up holding the level name of the last playable
     * button placed.
     */
    private String levelId;
    /**
     * Hides the BaseScreen field of the same name. The constructor sets it, and startLevel uses it
     * for setScreen and for each MenuScreen.
     */
    private ZombieGame game;
    private Matrix4 projection;

    /**
     * Slot i sits in column i % 8 and row i / 8, counting from the top. Columns are 100 apart
     * starting at x = 10, and rows are 90 apart from y = 380 down to 20. With 80-unit buttons this
     * leaves 20-unit gaps across and 10-unit gaps down; for example, index 9 is at (110, 290), the
     * second slot of the second row.
     */
    Vector2[] levelPositions = {new Vector2(10, 380), new Vector2(110, 380), new Vector2(210, 380), new Vector2(310, 380), new Vector2(410, 380), new Vector2(510, 380), new Vector2(610, 380), new Vector2(710, 380),
            new Vector2(10, 290), new Vector2(110, 290), new Vector2(210, 290), new Vector2(310, 290), new Vector2(410, 290), new Vector2(510, 290), new Vector2(610, 290), new Vector2(710, 290),
            new Vector2(10, 200), new Vector2(110, 200), new Vector2(210, 200), new Vector2(310, 200), new Vector2(410, 200), new Vector2(510, 200), new Vector2(610, 200), new Vector2(710, 200),
            new Vector2(10, 110), new Vector2(110, 110), new Vector2(210, 110), new Vector2(310, 110), new Vector2(410, 110), new Vector2(510, 110), new Vector2(610, 110), new Vector2(710, 110),
            new Vector2(10, 20), new Vector2(110, 20), new Vector2(210, 20), new Vector2(310, 20), new Vector2(410, 20), new Vector2(510, 20), new Vector2(610, 20), new Vector2(710, 20)};

    /**
     * Button text for each slot; addLevelButtons also compares against these strings to leave out
     * labels 37 to 40.
     */
    String[] levelNumbers = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
            "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30",
            "31", "32", "33", "34", "35", "36", "37", "38", "39", "40"};

    /**
     * Level names passed to SelectLevelListener; each one also matches a case in startLevel. Index
     * i here, in levelNumbers and in levelPositions always describes the same slot.
     */
    String[] levelNames = {"level1_1", "level2_1", "level3_1", "level4_1", "level5_1", "level6_1", "level7_1", "level8_1", "level9_1", "level10_1",
            "level11_1", "level12_1", "level13_1", "level14_1", "level15_1", "level16_1", "level17_1", "level18_1", "level19_1", "level20_1",
            "level21_1", "level22_1", "level23_1", "level24_1", "level25_1", "level26_1", "level27_1", "level28_1", "level29_1", "level30_1",
            "level31_1", "level32_1", "level33_1", "level34_1", "level35_1", "level36_1", "level37_1", "level38_1", "level39_1", "level40_1"};

    /**
     * Builds everything the screen shows, so by the time show runs the stage already holds the
     * background and every button.
     */
    public LevelSelectScreen(ZombieGame game) {
        super(game);
        // Stored in this class's own field so startLevel can hand the same game to setScreen and
        // to MenuScreen.
        this.game = game;

        //tells libGDX not to render continuously
        Gdx.graphics.setContinuousRendering(false);
        // With continuous rendering off, frames come only from input events or explicit requests,
        // so this asks for one frame to make sure the screen is drawn before the first touch.
        Gdx.graphics.requestRendering();

        // Creates the stage
        stage = new BackKeyStage(this, new StretchViewport(ZombieGame.worldWidth, ZombieGame.worldHeight), game);

        projection = new Matrix4(stage.getCamera().combined);
        projection.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1);

        //Si no está cargada la música del menu, cargarla en este momento
        if (!assets.isLoaded("sounds/music/menumusic.ogg")) {
            // Only queues the load; nothing is available through get until the manager finishes.
            assets.load("sounds/music/menumusic.ogg", Music.class);
            // Blocks until every queued asset, not only the music, is loaded, so the get call that
            // follows can succeed.
            assets.finishLoading();
        }

        //Captura la música cargada
        music = assets.get("sounds/music/menumusic.ogg", Music.class);

        //Cargar bundle
        bundle = assets.get("location/bundle", I18NBundle.class);

        // Looping keeps the menu track going for as long as the screen stays up; a volume of 1 is
        // full volume.
        music.setLooping(true);
        music.setVolume(1f);
        music.play();

        //load background
        background = assets.get("gfx/bglevels.jpg", Texture.class);
        // The texture above came from get, so gfx/bglevels.jpg must already be loaded in the
        // manager; the Image wraps that shared texture.
        backgroundImage = new Image(background);
        // Setting height and width to the world size stretches the texture to fill the view,
        // whatever its own aspect ratio.
        backgroundImage.setHeight(ZombieGame.worldHeight);
        backgroundImage.setWidth(ZombieGame.worldWidth);
        backgroundImage.setPosition(0, 0);
        // Added before any button, and the stage draws actors in the order they were added, so the
        // background always sits beneath the grid.
        stage.addActor(backgroundImage);

        //Cargar assets
        loadAssets();

        //Agregar botones al escenario
        addLevelButtons();

    }

    /**
     * Places a non-playable square at p using lockedButtonStyle, so loadAssets must already have
     * run. It takes no label and no level name.
     */
    private void addLockedLevel(Vector2 p, float size) {
        // Every locked button shares the one lockedButtonStyle, so changing that style changes all
        // of them.
        lockedLevelButton = new ImageButton(lockedButtonStyle);
        lockedLevelButton.setHeight(size);
        lockedLevelButton.setWidth(size);
        lockedLevelButton.setPosition(p.x, p.y);
        // A negative top pad stretches the layout area above the button's top edge by worldHeight
        // / 20, so the centered content sits higher than the middle by half that amount.
        // addLevelButton uses the same pad, so locked and playable buttons line up.
        lockedLevelButton.pad(-ZombieGame.worldHeight / 20f, 0, 0, 0);
        // The listener receives this screen but no level name, unlike the one attached to playable
        // buttons.
        lockedLevelButton.addListener(new LevelSelectNoopListener(this));
        stage.addActor(lockedLevelButton);
    }

    /**
     * Must run before addLevelButtons, because both button styles are created here and stay null
     * until then.
     */
    private void loadAssets() {
        //Cargar texturas
        atlas = new TextureAtlas("gfx/menuButtons.atlas");
        // The skin exposes each atlas region by name as a drawable; getDrawable throws if a name
        // below is not a region in gfx/menuButtons.atlas.
        skin = new Skin();
        skin.addRegions(atlas);
        //Cargar fuentes
        historyFont = new BitmapFont(Gdx.files.internal("fonts/history.fnt"), false);
        // Linear filtering smooths the glyphs when they are scaled, as the 1.4 font scale on the
        // level buttons does.
        historyFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        titleFont = new BitmapFont(Gdx.files.internal("fonts/halloween.fnt"), false);
        // titleFont draws the numbers on the level buttons.
        titleFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        //Crear estilo de los botones
        buttonStyle = new TextButton.TextButtonStyle();
        // Up and down use different regions, so a playable button visibly changes while it is
        // pressed.
        buttonStyle.up = skin.getDrawable("nivelesUp");
        buttonStyle.down = skin.getDrawable("nivelesDown");
        buttonStyle.font = titleFont;
        // White text drawn over the button graphics; every playable button shares this style
        // object.
        buttonStyle.fontColor = Color.WHITE;

        lockedButtonStyle = new ImageButton.ImageButtonStyle();
        // Up and down both use the lock region, so pressing a locked button shows no visual
        // change.
        lockedButtonStyle.up = skin.getDrawable("nivelesUpLock");
        lockedButtonStyle.down = skin.getDrawable("nivelesUpLock");
    }

    /**
     * Places one playable button at position showing text, and ties it to the level name level. It
     * reads buttonStyle, so loadAssets has to come first.
     */
    private void addLevelButton(String text, Vector2 position, String level, float size) {
        //Crear un botón de nivel e ingresarlo a stage
        levelButton = new TextButton(text, buttonStyle);
        // Overwritten on every call, so after the loop this holds the name of the last playable
        // slot placed.
        this.levelId = level;
        levelButton.setHeight(size);
        levelButton.setWidth(size);
        levelButton.setPosition(position.x, position.y);
        // Scales only this label's drawing; the shared titleFont is left unchanged.
        levelButton.getLabel().setFontScale(1.4f);
        // Same negative top pad as locked buttons, so the number sits higher than the center,
        // matching the locked graphics.
        levelButton.pad(-ZombieGame.worldHeight / 20f, 0, 0, 0);
        // The listener gets both this screen and the level name from the same index as the label,
        // so pressing button "7" is tied to "level7_1".
        levelButton.addListener(new SelectLevelListener(this, level));
        // Added after the background, so the button is drawn on top of it.
        stage.addActor(levelButton);
    }

    //Metodo para agregar los botones de nivel
    private void addLevelButtons() {
        // For a stored value n from 1 to 36, the matching branch makes levels 1 to n+1 playable
        // and shows the rest up to 36 as locked. For example, a value of 5 gives playable buttons
        // "1" to "6" and locked buttons "7" to "36". The value 1240 makes only level 1 playable.
        // Any other value adds no level buttons at all, including 0, negative numbers and anything
        // above 36 other than 1240. getScore() is called again for each comparison, up to
        // 37 times.
        if (ZombieGame.services.getScore() == 1240) {
            // Each branch visits all 40 slots. The label check below drops indices 36 to 39, which
            // carry labels 37 to 40, so at most 36 buttons are placed and the last four places of
            // the bottom row stay empty.
            for (int i = 0; i < levelNumbers.length; i++) {
                // The test is on the label text, not the index. Indices 36 to 39 are the only ones
                // with those labels.
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    // i is zero-based, so a threshold of 1 leaves only index 0, label "1", as a
                    // playable button, and indices 1 to 35 become locked.
                    if (i >= 1) {
                        // Locked slots pass only the position and the fixed size of 80.
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        // Playable slots pass the label, position and level name found at the same
                        // index of the three arrays.
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 1) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    // Stored value 1 gives a threshold of 2, so indices 0 and 1 (labels "1" and
                    // "2") are playable and indices 2 to 35 are locked. In every branch below, the
                    // threshold is the stored value plus one.
                    if (i >= 2) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 2) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 3) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 3) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 4) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 4) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    // Stored value 4: labels "1" to "5" are playable from (10, 380) to (410, 380),
                    // and label "6" at (510, 380) is the first locked slot.
                    if (i >= 5) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 5) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 6) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 6) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 7) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 7) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 8) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 8) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    // Stored value 8: the whole first row plus label "9" at (10, 290) are
                    // playable, and label "10" at (110, 290) is the first locked slot.
                    if (i >= 9) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 9) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 10) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 10) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 11) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 11) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 12) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 12) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 13) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 13) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 14) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 14) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 15) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 15) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 16) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 16) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    // Stored value 16: the first two rows plus label "17" at (10, 200) are
                    // playable, and the locked slots start at (110, 200).
                    if (i >= 17) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 17) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 18) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 18) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 19) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 19) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 20) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 20) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 21) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 21) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 22) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 22) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 23) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 23) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 24) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 24) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 25) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 25) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 26) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 26) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 27) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 27) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 28) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 28) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 29) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 29) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 30) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 30) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 31) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 31) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 32) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 32) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 33) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 33) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    if (i >= 34) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 34) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    // Stored value 34: only index 35, label "36" at (510, 20), is locked, and the
                    // other 35 buttons are playable.
                    if (i >= 35) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 35) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    // Stored value 35: the threshold 36 is above index 35, the largest index that
                    // passes the label check, so all 36 placed buttons are playable.
                    if (i >= 36) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        } else if (ZombieGame.services.getScore() == 36) {
            for (int i = 0; i < levelNumbers.length; i++) {
                if (!levelNumbers[i].equals("37") && !levelNumbers[i].equals("38") && !levelNumbers[i].equals("39") && !levelNumbers[i].equals("40")) {
                    // Stored value 36 leads to the same layout as 35: no placed index reaches 37,
                    // so the locked branch never runs.
                    if (i >= 37) {
                        addLockedLevel(levelPositions[i], 80);
                    } else {
                        addLevelButton(levelNumbers[i], levelPositions[i], levelNames[i], 80);
                    }
                }
            }
        }
    }

    //Metodo utilizado para cargar un nivel
    final void startLevel(String s) {

        // A string that matches no case falls through without changing Player.lives or the
        // screen. Before each screen change, Player.lives is set by level range: 3 for
        // levels 1 to 25, 4 for 26 to 30, 5 for 31 to 35, 6 for 36 to 39 and 8 for 40. The story
        // text key follows the pattern "historialevelN", with N the level number. The same level
        // name is passed on to MenuScreen.
        switch (s) {
            // Each case sets the static Player.lives before setScreen, so the value is already in
            // place when the new MenuScreen is constructed and shown.
            case "level1_1":
                Player.lives = 3;
                // Game.setScreen hides this screen and shows the new one, but it does not dispose
                // this screen.
                game.setScreen(new MenuScreen(game, bundle.get("historialevel1"), "level1_1"));
                // break stops a match from running into the next case, which would overwrite lives
                // and set a second screen.
                break;
            case "level2_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel2"), "level2_1"));
                break;
            case "level3_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel3"), "level3_1"));
                break;
            case "level4_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel4"), "level4_1"));
                break;
            case "level5_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel5"), "level5_1"));
                break;
            case "level6_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel6"), "level6_1"));
                break;
            case "level7_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel7"), "level7_1"));
                break;
            case "level8_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel8"), "level8_1"));
                break;
            case "level9_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel9"), "level9_1"));
                break;
            case "level10_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel10"), "level10_1"));
                break;
            case "level11_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel11"), "level11_1"));
                break;
            case "level12_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel12"), "level12_1"));
                break;
            case "level13_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel13"), "level13_1"));
                break;
            case "level14_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel14"), "level14_1"));
                break;
            case "level15_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel15"), "level15_1"));
                break;
            case "level16_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel16"), "level16_1"));
                break;
            case "level17_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel17"), "level17_1"));
                break;
            case "level18_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel18"), "level18_1"));
                break;
            case "level19_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel19"), "level19_1"));
                break;
            case "level20_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel20"), "level20_1"));
                break;
            case "level21_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel21"), "level21_1"));
                break;
            case "level22_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel22"), "level22_1"));
                break;
            case "level23_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel23"), "level23_1"));
                break;
            case "level24_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel24"), "level24_1"));
                break;
            case "level25_1":
                Player.lives = 3;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel25"), "level25_1"));
                break;
            case "level26_1":
                // The first case that starts with more than three lives.
                Player.lives = 4;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel26"), "level26_1"));
                break;
            case "level27_1":
                Player.lives = 4;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel27"), "level27_1"));
                break;
            case "level28_1":
                Player.lives = 4;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel28"), "level28_1"));
                break;
            case "level29_1":
                Player.lives = 4;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel29"), "level29_1"));
                break;
            case "level30_1":
                Player.lives = 4;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel30"), "level30_1"));
                break;
            case "level31_1":
                Player.lives = 5;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel31"), "level31_1"));
                break;
            case "level32_1":
                Player.lives = 5;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel32"), "level32_1"));
                break;
            case "level33_1":
                Player.lives = 5;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel33"), "level33_1"));
                break;
            case "level34_1":
                Player.lives = 5;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel34"), "level34_1"));
                break;
            case "level35_1":
                Player.lives = 5;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel35"), "level35_1"));
                break;
            case "level36_1":
                Player.lives = 6;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel36"), "level36_1"));
                break;
            case "level37_1":
                Player.lives = 6;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel37"), "level37_1"));
                break;
            case "level38_1":
                Player.lives = 6;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel38"), "level38_1"));
                break;
            case "level39_1":
                Player.lives = 6;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel39"), "level39_1"));
                break;
            case "level40_1":
                // The only case that sets 8 lives.
                Player.lives = 8;
                game.setScreen(new MenuScreen(game, bundle.get("historialevel40"), "level40_1"));
                break;
        }

    }

    /**
     * The music is released through the asset manager because it was obtained there. The stage,
     * atlas, skin and both fonts were created with new in this screen and are disposed directly.
     */
    @Override
    public void dispose() {
        // The base cleanup runs first, then this screen's own resources are released.
        super.dispose();
        stage.dispose();
        // unload lowers the manager's reference count for this file, and the manager disposes the
        // music once that count reaches zero.
        assets.unload("sounds/music/menumusic.ogg");
        music.stop();
        // skin.addRegions only registered the atlas regions, and a skin disposes only the
        // disposable resources it holds, so the atlas has to be freed on its own.
        atlas.dispose();
        skin.dispose();
        // Each font was created from a file and owns its page texture, so disposing it also frees
        // that texture.
        titleFont.dispose();
        historyFont.dispose();
    }

    /**
     * This override only delegates, so leaving the screen through setScreen runs just the base
     * hide; nothing here stops the music.
     */
    @Override
    public void hide() {
        super.hide();
    }

    /**
     * Because continuous rendering was turned off in the constructor, this runs only for requested
     * frames or input events, not on every display refresh.
     */
    @Override
    public void render(float delta) {

        // The base render runs before the stage, so anything it draws ends up beneath the stage's
        // actors.
        super.render(delta);

        // The no-argument act uses the frame's delta time capped at 1/30 of a second, so a long
        // gap between on-demand frames does not make actions jump forward.
        stage.act();
        // Drawn after act, so the frame shows the actors as they are after this update.
        stage.draw();

    }

    /**
     * Input is set up here rather than in the constructor, so it is set up again each time the
     * game switches back to this screen.
     */
    @Override
    public void show() {

        // The base show runs before the stage takes over input.
        super.show();
// set the stage as the InputProcessor so that it can receive input events
        Gdx.input.setInputProcessor(stage);
        // Catching the back key stops Android from handling it by default and delivers it as a key
        // event to the stage set as input processor just above.
        Gdx.input.setCatchBackKey(true);
    }
}
