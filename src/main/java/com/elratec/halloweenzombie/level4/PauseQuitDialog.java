/*
 * Yes or no dialog for the exit stage: any result other than "true" only clears dialogOpen on
 * level.menuScreen, while "true" stops the music, opens the game-over screen, releases the
 * screen's audio and disposes the stage.
 */
package com.elratec.halloweenzombie.level4;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class PauseQuitDialog extends Dialog {
    final ExitStage level;

    PauseQuitDialog(ExitStage level, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.level = level;
    }

    @Override
    public void result(Object result) {

        if (result.toString() != "true") {
            level.menuScreen.dialogOpen = false;
        } else {
            // Level17Screen's constructor turns continuous rendering back on.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            level.menuScreen.levelMusic.stop();
            level.menuScreen.game.setScreen(new GameOverScreen(level.menuScreen.game));
            level.menuScreen.releaseAudio();
            level.dispose();
        }

    }
}
