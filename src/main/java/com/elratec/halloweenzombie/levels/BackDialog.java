/*
 * Closes out the Back prompt that BackKeyStage raises for a Level30Screen2. Yes stops the music,
 * sets GameOverScreen, calls releaseAudio and disposes the stage. Any other answer re-arms the
 * prompt.
 */
package com.elratec.halloweenzombie.levels;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class BackDialog extends Dialog {
    final BackKeyStage stage;

    BackDialog(BackKeyStage stage_, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        stage = stage_;
    }

    @Override
    public void result(Object obj) {
        // The no button's false, and any result whose text is not "true", lands here and clears
        // levelEnded so BackKeyStage can prompt again.
        if (obj.toString() != "true") {
            stage.host.levelEnded = false;
        } else {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            stage.host.levelMusic.stop();
            stage.host.game.setScreen(new GameOverScreen(stage.host.game));
            stage.host.releaseAudio();
            stage.dispose();
        }
    }
}
