/*
 * Responds to the prompt PauseMenuStage opens for a LevelScreen. Yes stops levelMusic, sets
 * GameOverScreen, calls stopMusic and disposes the stage, after switching rendering to on-demand
 * with one frame requested.
 */
package com.elratec.halloweenzombie.levelscreens;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class PauseMenuDialog extends Dialog {
    final PauseMenuStage stage;

    PauseMenuDialog(PauseMenuStage stage_, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        stage = stage_;
    }

    @Override
    public void result(Object obj) {
        // On no, ended is reset so keyDown may open the prompt again.
        if (obj.toString() != "true") {
            stage.host.ended = false;
        } else {
            // Continuous rendering stops here, and one frame is requested so the display still
            // updates.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            stage.host.levelMusic.stop();
            stage.host.game.setScreen(new GameOverScreen(stage.host.game));
            stage.host.stopMusic();
            stage.dispose();
        }
    }
}
