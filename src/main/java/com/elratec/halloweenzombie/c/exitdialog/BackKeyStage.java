/*
 * Opens a confirmation dialog the first time the back key or Escape is pressed on a Level15Screen
 * stage. The screen's exitDialogShown flag is set before the dialog is built, so further presses
 * add no second dialog. Text and buttons come from the screen's bundle: yes carries true and no
 * carries false.
 */
package com.elratec.halloweenzombie.c.exitdialog;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class BackKeyStage extends Stage {
    final Level15Screen screen;

    BackKeyStage(Level15Screen screen, Viewport viewport) {
        super(viewport);
        this.screen = screen;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (!screen.exitDialogShown && (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE)) {
            screen.exitDialogShown = true;
            Dialog dialog = new PauseExitDialog(this, "", screen.skin, "dialog");
            // The x position uses the dialog's width before setWidth(200) below; with a width of
            // 140 it lands at 2*140 - 140/7 = 260.
            dialog.setPosition(2 * dialog.getWidth() - dialog.getWidth() / 7, 400);
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200);
            dialog.setHeight(160);
            dialog.getButtonTable().pad(10);
            dialog.getButtonTable().defaults().height(60);
            dialog.getButtonTable().defaults().width(70);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            dialog.text(screen.bundle.get("salir"));
            dialog.button(screen.bundle.get("si"), true);
            dialog.button(screen.bundle.get("no"), false);
            screen.stage.addActor(dialog);
        }
        // The key still goes through normal Stage handling, so the focused actor sees it whether
        // or not a dialog opened.
        return super.keyDown(keycode);
    }
}
