package com.elratec.halloweenzombie.exitdialogs3;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class LevelExitDialog extends Dialog {

    final GameStage levelScreen;

    LevelExitDialog(GameStage levelScreen, String title, Skin skin, String windowStyle) {
        super(title, skin, windowStyle);
        this.levelScreen = levelScreen;
    }

    // "true" leaves the level, anything else just closes the dialog
    @Override
    public void result(Object object) {

        if (object.toString() != "true") {
            // Closing without leaving clears the level's exitDialogOpen flag.
            levelScreen.levelScreen.exitDialogOpen = false;
        } else {
            // Continuous rendering stops, and one frame is requested so the screen change still
            // gets drawn.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            levelScreen.levelScreen.levelMusic.stop();
            levelScreen.levelScreen.game.setScreen(new GameOverScreen(levelScreen.levelScreen.game));
            levelScreen.levelScreen.stopLevelMusic();
            // The stage is disposed last, after the screen switch and the music are handled.
            levelScreen.dispose();
        }

    }
}
