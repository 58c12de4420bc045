/*
 * Handles the answer from the exit dialog that ExitKeyStage opens: the true answer leaves for the
 * game-over screen, and the false answer allows another prompt.
 */
package com.elratec.halloweenzombie.levels2;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitPromptDialog extends Dialog {
    final ExitKeyStage stage;

    ExitPromptDialog(ExitKeyStage stage, String title, Skin skin, String style) {
        super(title, skin, style);
        this.stage = stage;
    }

    @Override
    public void result(Object object) {
        // The No button's false takes this branch and resets levelEnded, so the key can prompt
        // again.
        if (object.toString() != "true") {
            this.stage.screen.levelEnded = false;
            return;
        }
        // Rendering switches to on-demand with one frame requested, then music stops, the screen
        // changes, and the stage is disposed last.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        this.stage.screen.levelMusic.stop();
        this.stage.screen.game.setScreen(new GameOverScreen(this.stage.screen.game));
        this.stage.screen.disposeSounds();
        this.stage.dispose();
    }
}
