/*
 * Stage for the menu screen that opens the same quit dialog as the level stage, but builds an
 * ExitDialog2. It uses the screen's levelEnded flag as its guard. It takes the skin, bundle and
 * target stage from that screen.
 */
package com.elratec.halloweenzombie.dialogs2;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class MenuBackKeyStage extends Stage {
    final Level16Screen screen;

    MenuBackKeyStage(Level16Screen screen, Viewport viewport) {
        super(viewport);
        this.screen = screen;
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (!screen.levelEnded) {
            // Back key or key code 131 opens the quit confirmation dialog.
            if (keyCode == Input.Keys.BACK || keyCode == 131) {
                // Setting levelEnded first blocks a second dialog on repeated presses; nothing in
                // this class clears it.
                screen.levelEnded = true;
                Dialog dialog = new ExitDialog2(this, "", screen.skin, "dialog");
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
                dialog.text(screen.bundle.get("salir"));
                // The yes button carries Boolean true and the no button carries false, and these
                // values are handed to the dialog's result method.
                dialog.button(screen.bundle.get("si"), true);
                dialog.button(screen.bundle.get("no"), false);
                screen.stage.addActor(dialog);
            }
        }
        // Other keys and repeat presses still reach the base stage.
        return super.keyDown(keyCode);
    }
}
