/*
 * Handles the answer to the exit prompt PauseStage shows for a ZombieLevelScreen. Yes stops
 * levelMusic, moves to a GameOverScreen built on host.host.game, calls stopMusic and disposes the
 * PauseStage. Rendering is made on-demand first.
 */
package com.elratec.halloweenzombie.levelscreens;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class PauseDialog extends Dialog {
    final PauseStage host;

    PauseDialog(PauseStage host_, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        host = host_;
    }

    @Override
    public void result(Object obj) {
        // Choosing no clears finished so the prompt can open again.
        if (obj.toString() != "true") {
            host.host.finished = false;
        } else {
            // With continuous rendering off, requestRendering asks for one more frame so the
            // screen change is drawn.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            host.host.levelMusic.stop();
            host.host.game.setScreen(new GameOverScreen(host.host.game));
            host.host.stopMusic();
            host.dispose();
        }
    }
}
