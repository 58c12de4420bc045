/*
 * Builds one scene2d Table on the given Stage that holds the level's on-screen controls and score
 * line. The top row has the zero-padded score, the localized level name and a progress image cut
 * from the passed texture. An expanding empty middle row pushes the bottom row, with left, right
 * and two jump buttons, to the bottom. The package's listener classes write the boolean input
 * flags, and the game reads them through the getters. Score and its label are static, so addScore
 * needs a Hud to have been built first.
 */
package com.elratec.halloweenzombie.control;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Player;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;

public class Hud {

    /**
     * Package-private so the listener classes can set them: true while a jump button is touched,
     * or while a pointer is over left or right.
     */
    boolean jumpPressed;
    boolean jumpAltPressed;
    boolean rightHeld;
    boolean leftHeld;
    private final AssetManager assets;
    private Texture texture;
    private String levelName;
    private Stage stage;
    private I18NBundle bundle;
    private Table hudTable;
    private Label levelLabel;
    private Texture jumpTexture, jumpAltTexture, rightTexture, leftTexture;
    private BitmapFont scoreFont;
    /**
     * Shared by every Hud and by the static methods; each constructor overwrites it with the score
     * passed in.
     */
    private static int score = 0;
    /**
     * Static so addScore can refresh it without an instance; it points at the label of the most
     * recently built Hud.
     */
    private static Label scoreLabel;

    public Hud(Stage stage, AssetManager assets, String levelName, int score, Texture texture) {
        this.stage = stage;
        this.assets = assets;
        this.levelName = levelName;
        Hud.score = score;
        // AssetManager.get throws if the bundle is not loaded, so loading must finish before a Hud
        // is built.
        this.bundle = assets.get("location/bundle", I18NBundle.class);
        this.texture = texture;

        // Each texture is kept in a field so dispose can free it; the listener gets the Image so
        // it can swap its drawable.
        Image jumpButtonMobile = new Image(jumpTexture = new Texture("gfx/controller/saltarNoPulsado.png"));
        jumpButtonMobile.setSize(80, 80);
        jumpButtonMobile.addListener(new JumpButtonListener(this, jumpButtonMobile));

        Image jumpAltButtonMobile = new Image(jumpAltTexture = new Texture("gfx/controller/saltarNoPulsado.png"));
        jumpAltButtonMobile.setSize(80, 80);
        jumpAltButtonMobile.addListener(new SecondJumpButtonListener(this, jumpAltButtonMobile));

        Image rightButton = new Image(rightTexture = new Texture("gfx/controller/der.png"));
        rightButton.setSize(80, 80);
        rightButton.addListener(new RightHoverListener(this));

        Image leftButton = new Image(leftTexture = new Texture("gfx/controller/izq.png"));
        leftButton.setSize(80, 80);
        leftButton.addListener(new LeftHoverListener(this));

        scoreFont = new BitmapFont(Gdx.files.internal("fonts/score.fnt"), false);
        scoreFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // %08d zero-pads to eight digits, so 1234 shows as 00001234.
        scoreLabel = new Label(String.format("%08d", score), new Label.LabelStyle(scoreFont, Color.WHITE));
        scoreLabel.setFontScale(1.6f);
        levelLabel = new Label(bundle.format("nivel", levelName), new Label.LabelStyle(scoreFont, Color.WHITE));
        levelLabel.setFontScale(1.6f);

        TextureRegion progressBarRegion;
        int progressBarSize;

        // The region width and cell width grow with the level number
        if (Player.levelNumber == 10) {
            // The region is 64 px wide per level and the cell 30 per level, capped at 210 from
            // level 7 up; level 4 gives a 256 px slice shown 120 wide.
            progressBarRegion = new TextureRegion(texture, 0, 320, 640, 64);
            progressBarSize = 210;
        } else if (Player.levelNumber == 9) {
            progressBarRegion = new TextureRegion(texture, 0, 320, 576, 64);
            progressBarSize = 210;
        } else if (Player.levelNumber == 8) {
            progressBarRegion = new TextureRegion(texture, 0, 320, 512, 64);
            progressBarSize = 210;
        } else if (Player.levelNumber == 7) {
            progressBarRegion = new TextureRegion(texture, 0, 320, 448, 64);
            progressBarSize = 210;
        } else if (Player.levelNumber == 6) {
            progressBarRegion = new TextureRegion(texture, 0, 320, 384, 64);
            progressBarSize = 180;
        } else if (Player.levelNumber == 5) {
            progressBarRegion = new TextureRegion(texture, 0, 320, 320, 64);
            progressBarSize = 150;
        } else if (Player.levelNumber == 4) {
            progressBarRegion = new TextureRegion(texture, 0, 320, 256, 64);
            progressBarSize = 120;
        } else if (Player.levelNumber == 3) {
            progressBarRegion = new TextureRegion(texture, 0, 320, 192, 64);
            progressBarSize = 90;
        } else if (Player.levelNumber == 2) {
            progressBarRegion = new TextureRegion(texture, 0, 320, 128, 64);
            progressBarSize = 60;
        } else if (Player.levelNumber == 1) {
            progressBarRegion = new TextureRegion(texture, 0, 320, 64, 64);
            progressBarSize = 30;
        } else {
            // Any other level number, such as 0 or 11, falls back to the level 3 slice and width.
            progressBarRegion = new TextureRegion(texture, 0, 320, 192, 64);
            progressBarSize = 90;
        }

        Image levelProgressImage = new Image(progressBarRegion);
        levelProgressImage.setSize(20, 20);

        hudTable = new Table();
        // Contents align to the table's bottom edge, and the fixed 799 by 927 size is used instead
        // of filling the stage.
        hudTable.bottom();
        hudTable.setWidth(799);
        hudTable.setHeight(927);

        hudTable.row();
        // Colspans 2, 3 and 3 make the top row span eight columns, matching the bottom row's eight
        // cells.
        hudTable.add(scoreLabel).expandX().colspan(2);
        hudTable.add(levelLabel).expandX().colspan(3).padLeft(85);
        hudTable.add(levelProgressImage).width(progressBarSize).height(55).expandX().align(Align.right).colspan(3).padRight(30);


        // The expanded row and cell absorb the leftover height, keeping the score row at the top
        // and the buttons at the bottom.
        hudTable.row().expand();
        hudTable.add().expand();

        hudTable.row();
        hudTable.add(leftButton).width(100).height(92).padLeft(10);
        hudTable.add(rightButton).width(100).height(92).padLeft(0);
        hudTable.add().width(90).height(92);
        hudTable.add().width(90).height(92);
        hudTable.add().width(90).height(92);
        hudTable.add().width(90).height(92);
        hudTable.add(jumpButtonMobile).width(80).height(92).padRight(10);
        hudTable.add(jumpAltButtonMobile).width(80).height(92).padRight(10);
        stage.addActor(hudTable);

    }

    // On Android the score is read from the platform services
    public static int loadScore() {
        // Other platforms return the static score unchanged; on Android the value replaces score,
        // but the label keeps its old text until addScore runs.
        switch (Gdx.app.getType()) {
            case Android:
                score = ZombieGame.services.getCoins();

                break;
            default:
                break;
        }
        return score;
    }

    public static int getScore() {
        return score;
    }

    /**
     * The compound assignment narrows the long to int, so totals past the int range wrap; with
     * score 1200, addScore(50) gives 1250 and the label 00001250.
     */
    public static void addScore(long score) {
        Hud.score += score;
        scoreLabel.setText(String.format("%08d", Hud.score));
    }

    public boolean isJumpPressed() {
        return jumpPressed;
    }

    public boolean isRightHeld() {
        return rightHeld;
    }

    public boolean isLeftHeld() {
        return leftHeld;
    }

    /**
     * Lets the game clear the alternate jump press while the button is still held; the listener's
     * touchUp clears it as well.
     */
    public void clearJumpAltPressed() {
        jumpAltPressed = false;
    }

    public boolean isJumpAltPressed() {
        return jumpAltPressed;
    }

    /**
     * Takes the controls and score line off the stage when the level screen is disposed.
     */
    public void dispose() {
        hudTable.remove();
        jumpTexture.dispose();
        jumpAltTexture.dispose();
        rightTexture.dispose();
        leftTexture.dispose();
        scoreFont.dispose();
    }

}
