/*
 * Stage for the level screen that turns a back-key press into a modal quit dialog. The shared
 * quitting flag on the screen lets only one dialog open at a time. ExitDialog clears the flag when
 * it is answered the other way.
 */
package com.elratec.halloweenzombie.dialogs2;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class GameBackKeyStage extends Stage {
    final Level16Screen2 game;

    GameBackKeyStage(Level16Screen2 game, Viewport viewport) {
        super(viewport);
        this.game = game;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // The flag is set before the dialog is built, so repeated presses while it is open add no
        // second dialog.
        if (!game.quitting) {
            // Back key or key code 131 opens the quit confirmation dialog.
            if (keyCode == Input.Keys.BACK || keyCode == 131) {
                game.quitting = true;
                Dialog dialog = new ExitDialog(this, "", game.uiSkin, "dialog");
                // Position uses the dialog's starting width, because setWidth(200) runs only
                // afterwards; a width of 70 gives x = 140 - 10 = 130.
                dialog.setPosition(dialog.getWidth() * 2f - dialog.getWidth() / 7, 400f);
                dialog.scaleBy(.2f, .2f);
                dialog.setWidth(200f);
                dialog.setHeight(160f);
                dialog.getButtonTable().pad(10);
                dialog.getButtonTable().defaults().height(60f);
                dialog.getButtonTable().defaults().width(70f);
                dialog.setModal(true);
                dialog.setMovable(false);
                dialog.setResizable(false);
                dialog.text(game.bundle.get("salir"));
                dialog.button(game.bundle.get("si"), true);
                dialog.button(game.bundle.get("no"), false);
                // The dialog goes onto the screen's stage field, not necessarily this stage.
                game.stage.addActor(dialog);
            }
        }
        // The key event is passed on whether or not a dialog was opened.
        return super.keyDown(keyCode);
    }
}
