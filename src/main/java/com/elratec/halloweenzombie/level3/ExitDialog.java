/*
 * Handles the answer chosen in the exit dialog that Level14Stage opens.
 */
package com.elratec.halloweenzombie.level3;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitDialog extends Dialog {

    final Level14Stage stage;

    ExitDialog(Level14Stage stage, String title, Skin skin, String dialog) {

        super(title, skin, dialog);
        this.stage = stage;
    }

    @Override
    public void result(Object obj) {
        // A result whose string is not the "true" reference, which is the "no" button, only clears
        // exitDialogOpen so the back key can open a new dialog.
        if (obj.toString() != "true") stage.screen.exitDialogOpen = false;
        else {
            // On "yes", the music is stopped and unloaded and GameOverScreen is shown; the stage
            // is disposed last, after the screen switch.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            stage.screen.levelMusic.stop();
            stage.screen.game.setScreen(new GameOverScreen(stage.screen.game));
            stage.screen.stopAndUnloadMusic();
            stage.dispose();
        }
    }

}
