/*
 * Answers the exit dialog that QuitKeyStage opens: the true answer leaves for the game-over
 * screen, and the false answer clears the flag so the prompt can reopen.
 */
package com.elratec.halloweenzombie.levels3;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class QuitConfirmDialog extends Dialog {
    final QuitKeyStage stage;

    QuitConfirmDialog(QuitKeyStage stage, String title, Skin skin, String style) {
        super(title, skin, style);
        this.stage = stage;
    }

    @Override
    public void result(Object object) {
        // The No button's false takes this branch and resets levelEnded, which was raised when the
        // dialog opened.
        if (object.toString() != "true") {
            this.stage.screen.levelEnded = false;
            return;
        }
        // Rendering becomes on-demand with one frame requested, then music stops, the game-over
        // screen is shown, and the stage is disposed last.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        this.stage.screen.levelMusic.stop();
        this.stage.screen.game.setScreen(new GameOverScreen(this.stage.screen.game));
        this.stage.screen.releaseMusic();
        this.stage.dispose();
    }
}
