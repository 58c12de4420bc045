/*
 * Handles the reply to the Back prompt that BackStage opens for a ZombieLevelScreen. Yes stops
 * levelMusic, switches to GameOverScreen, calls unloadLevelAudio and disposes the stage. Rendering
 * is made on-demand with one frame requested before the screen swap.
 */
package com.elratec.halloweenzombie.levels;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class BackPromptDialog extends Dialog {
    final BackStage stage;

    BackPromptDialog(BackStage stage_, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        stage = stage_;
    }

    @Override
    public void result(Object obj) {
        // Choosing no resets levelDone so the Back key can show the prompt again.
        if (obj.toString() != "true") {
            stage.host.levelDone = false;
        } else {
            // Stops continuous rendering, then requests one frame so the display is redrawn at
            // least once afterwards.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            stage.host.levelMusic.stop();
            stage.host.game.setScreen(new GameOverScreen(stage.host.game));
            stage.host.unloadLevelAudio();
            stage.dispose();
        }
    }
}
