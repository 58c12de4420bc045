/*
 * Answers the modal exit prompt that ExitKeyWatchStage opens: the true answer switches to the
 * game-over screen, and the false answer lets the key prompt again.
 */
package com.elratec.halloweenzombie.levels2;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitChoiceDialog extends Dialog {
    final ExitKeyWatchStage stage;

    ExitChoiceDialog(ExitKeyWatchStage stage, String title, Skin skin, String style) {
        super(title, skin, style);
        this.stage = stage;
    }

    @Override
    public void result(Object object) {
        // The No button passes false, which takes this branch and clears the ended flag the stage
        // set, so another Back or Escape reopens the prompt.
        if (object.toString() != "true") {
            this.stage.screen.ended = false;
            return;
        }
        // Rendering becomes on-demand with one frame requested, then music stops, the game-over
        // screen is shown, and the stage is disposed last.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        this.stage.screen.levelMusic.stop();
        this.stage.screen.game.setScreen(new GameOverScreen(this.stage.screen.game));
        this.stage.screen.stopMusic();
        this.stage.dispose();
    }
}
