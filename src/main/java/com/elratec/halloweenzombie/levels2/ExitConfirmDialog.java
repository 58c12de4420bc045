/*
 * Answers the modal exit prompt that ExitKeyGuardStage opens: the true answer leaves for the
 * game-over screen, and the false answer lets the key prompt again.
 */
package com.elratec.halloweenzombie.levels2;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitConfirmDialog extends Dialog {
    final ExitKeyGuardStage stage;

    ExitConfirmDialog(ExitKeyGuardStage stage, String title, Skin skin, String style) {
        super(title, skin, style);
        this.stage = stage;
    }

    @Override
    public void result(Object object) {
        // The No button passes false, which takes this branch and resets the finished flag that
        // the stage set before showing the dialog.
        if (object.toString() != "true") {
            this.stage.screen.finished = false;
            return;
        }
        // Rendering switches to on-demand with one frame requested; music stops before the screen
        // change, and the stage is disposed last.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        this.stage.screen.levelMusic.stop();
        this.stage.screen.game.setScreen(new GameOverScreen(this.stage.screen.game));
        this.stage.screen.unloadMusic();
        this.stage.dispose();
    }
}
