/*
 * Handles the answer to the exit prompt that ExitStage.keyDown opens for a Level19Screen2 on Back
 * or Escape. Yes ends the level by moving to GameOverScreen and then releasing the level's audio
 * and stage. No clears host.transitioning so the key can open the prompt again.
 */
package com.elratec.halloweenzombie.level5;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitConfirmDialog extends Dialog {
    final ExitStage stage;

    ExitConfirmDialog(ExitStage stage_, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        stage = stage_;
    }

    @Override
    public void result(Object obj) {
        if (obj.toString() != "true") {
            stage.host.transitioning = false;
        } else {
            // Rendering becomes on-demand, and one frame is requested so the display still
            // refreshes once after continuous drawing stops.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            stage.host.levelMusic.stop();
            stage.host.game.setScreen(new GameOverScreen(stage.host.game));
            stage.host.stopAudio();
            stage.dispose();
        }
    }
}
