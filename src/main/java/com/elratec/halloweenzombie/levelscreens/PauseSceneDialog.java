/*
 * Handles the reply to the exit prompt PauseKeyStage opens for a Level32Screen. Yes stops
 * levelMusic, shows a GameOverScreen built on host.host.game, calls stopMusic and disposes the
 * PauseKeyStage. No clears levelDone.
 */
package com.elratec.halloweenzombie.levelscreens;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class PauseSceneDialog extends Dialog {
    final PauseKeyStage host;

    PauseSceneDialog(PauseKeyStage host_, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        host = host_;
    }

    @Override
    public void result(Object obj) {
        // A result whose text is not "true", such as the no button's false, resets levelDone so
        // PauseKeyStage can open a new prompt.
        if (obj.toString() != "true") {
            host.host.levelDone = false;
        } else {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            host.host.levelMusic.stop();
            host.host.game.setScreen(new GameOverScreen(host.host.game));
            host.host.stopMusic();
            host.dispose();
        }
    }
}
