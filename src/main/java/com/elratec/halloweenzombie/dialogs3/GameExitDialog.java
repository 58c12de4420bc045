/*
 * Acts on the exit confirmation's answer. A no reopens the back-key latch. A yes switches to
 * on-demand rendering, stops the level music, shows the game-over screen, releases the music and
 * then disposes of the back-key stage.
 */
package com.elratec.halloweenzombie.dialogs3;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class GameExitDialog extends Dialog {

    final GameBackKeyStage stage;

    /* package */ GameExitDialog(GameBackKeyStage gameBackKeyStage, String title, Skin skin, String dialog) {
        super(title, skin, dialog);
        this.stage = gameBackKeyStage;
    }

    @Override
    public void result(Object obj) {
        if (obj.toString() != "true") {
            // Exit declined: allow the dialog to be opened again
            stage.game.transitioning = false;
        } else {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();

            stage.game.levelMusic.stop();
            stage.game.game.setScreen(new GameOverScreen(stage.game.game));
            stage.game.releaseMusic();
            // Disposal comes after the screen switch, once nothing else in this method uses the
            // stage.
            stage.dispose();
        }
    }
}
