/*
 * Acts on the answer to the prompt PauseSceneStage opens for a Level32Screen2. Yes stops
 * levelMusic, shows GameOverScreen, calls releaseAudio and disposes the stage. No clears finished
 * so Back or Escape can prompt again.
 */
package com.elratec.halloweenzombie.levelscreens;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class PauseConfirmDialog extends Dialog {
    final PauseSceneStage stage;

    PauseConfirmDialog(PauseSceneStage stage_, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        stage = stage_;
    }

    @Override
    public void result(Object obj) {
        if (obj.toString() != "true") {
            stage.host.finished = false;
        } else {
            // Drawing becomes on-demand, with one frame requested so the display refreshes after
            // the switch.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            stage.host.levelMusic.stop();
            stage.host.game.setScreen(new GameOverScreen(stage.host.game));
            stage.host.releaseAudio();
            stage.dispose();
        }
    }
}
