/*
 * Handles the answer from the exit dialog that ExitKeyHandlerStage opens: the true answer goes to
 * the game-over screen, and the false answer re-arms the key prompt.
 */
package com.elratec.halloweenzombie.levels2;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitQueryDialog extends Dialog {
    final ExitKeyHandlerStage stage;

    ExitQueryDialog(ExitKeyHandlerStage stage, String title, Skin skin, String style) {
        super(title, skin, style);
        this.stage = stage;
    }

    @Override
    public void result(Object object) {
        // The No button passes false, landing here to clear exitTriggered, which the stage set
        // before opening this dialog.
        if (object.toString() != "true") {
            this.stage.screen.exitTriggered = false;
            return;
        }
        // Rendering switches to on-demand with a single frame requested; music stops before the
        // screen change, and the stage is disposed at the end.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        this.stage.screen.levelMusic.stop();
        this.stage.screen.game.setScreen(new GameOverScreen(this.stage.screen.game));
        this.stage.screen.disposeSounds();
        this.stage.dispose();
    }
}
