/*
 * Confirmation dialog for leaving a level: its result callback either stops the level and shows
 * the game-over screen, or clears the quitting flag so the back key can open it again.
 */
package com.elratec.halloweenzombie.dialogs2;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitDialog extends Dialog {
    final GameBackKeyStage stage;

    ExitDialog(GameBackKeyStage stage, String title, Skin uiSkin, String dialog) {
        super(title, uiSkin, dialog);
        this.stage = stage;
    }

    @Override
    public void result(Object obj) {
        if (obj.toString() == "true") {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            // Music stops before the screen change and is released after it; the stage is disposed
            // last because the lines before it still reach the game through it.
            stage.game.levelMusic.stop();
            stage.game.game.setScreen(new GameOverScreen(stage.game.game));
            stage.game.releaseMusic();
            stage.dispose();
        } else if (obj.toString() != "true") {
            stage.game.quitting = false;
        }
    }
}
