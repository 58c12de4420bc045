/*
 * Opens a modal yes/no quit dialog when Back or Escape is pressed, using the screen's shared
 * dialogOpen flag so that only one dialog opens at a time.
 */
package com.elratec.halloweenzombie.level4;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class ExitStage extends Stage {

    final Level17Screen menuScreen;

    ExitStage(Level17Screen tScr, Viewport viewport) {
        super(viewport);
        this.menuScreen = tScr;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (!menuScreen.dialogOpen && (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE)) {
            menuScreen.dialogOpen = true;
            Dialog dialog = new PauseQuitDialog(this, "", menuScreen.skin, "dialog");
            // The position uses the dialog's starting width, before it is set to 200; a width of
            // 140 gives an x of 280 - 20 = 260.
            dialog.setPosition(dialog.getWidth() * 2 -
                     (dialog.getWidth() / 7), 400);
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200f);
            dialog.setHeight(160f);
            dialog.getButtonTable().pad(10);
            dialog.getButtonTable().defaults().height(60);
            dialog.getButtonTable().defaults().width(70);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            dialog.text(menuScreen.bundle.get("salir"));
            // Dialog passes true or false to the dialog's result handler, depending on which
            // button is chosen.
            dialog.button(menuScreen.bundle.get("si"), true);
            dialog.button(menuScreen.bundle.get("no"), false);
            menuScreen.stage.addActor(dialog);
        }
        // Every key, including Back and Escape, still goes through the normal Stage dispatch.
        return super.keyDown(keycode);

    }
}
