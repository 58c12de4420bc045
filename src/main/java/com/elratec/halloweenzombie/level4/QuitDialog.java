package com.elratec.halloweenzombie.level4;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Confirm dialog for ExitDialogStage. Any result other than "true" only clears the screen's
 * exitDialogOpen; "true" stops the level music, opens the game-over screen and stops the audio.
 */
class QuitDialog extends Dialog {
    final ExitDialogStage level;

    QuitDialog(ExitDialogStage level, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.level = level;
    }

    @Override
    public void result(Object result) {

        if (result.toString() != "true") {
            level.level.exitDialogOpen = false;
        } else {
            // Continuous rendering is turned off, and requestRendering still asks for one more
            // frame.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            level.level.levelMusic.stop();
            level.level.game.setScreen(new GameOverScreen(level.level.game));
            level.level.stopLevelAudio();
            level.dispose();
        }
    }
}
