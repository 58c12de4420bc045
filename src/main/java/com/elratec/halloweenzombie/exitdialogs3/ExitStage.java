/*
 * Shows a modal yes/no dialog asking the player to leave the level when Back or Escape is pressed.
 * The play screen's switched flag blocks a second dialog until StageExitDialog clears it. The
 * dialog is added to the play screen's stage, not to this one.
 */
package com.elratec.halloweenzombie.exitdialogs3;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class ExitStage extends Stage {

    final Level21Screen playScreen;

    ExitStage(Level21Screen playScreen, Viewport viewport) {
        super(viewport);
        this.playScreen = playScreen;
    }

    // Back or Escape opens the exit confirmation dialog once
    @Override
    public boolean keyDown(int keycode) {
        // Once switched is set, later Back or Escape presses do nothing until the dialog is
        // answered with no.
        if (!playScreen.switched) {
            if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                playScreen.switched = true;
                Dialog dialog = new StageExitDialog(this, "", playScreen.uiSkin, "dialog");
                // This runs before setWidth below, so x comes from the dialog's default packed
                // width, not from 200.
                dialog.setPosition(dialog.getWidth() * 2 - dialog.getWidth() / 7, 400);
                dialog.scaleBy(0.2f, 0.2f);
                dialog.setWidth(200);
                dialog.setHeight(160);
                dialog.getButtonTable().pad(10);
                dialog.getButtonTable().defaults().height(60).width(70);
                dialog.setModal(true);
                dialog.setMovable(false);
                dialog.setResizable(false);
                dialog.text(playScreen.bundle.get("salir"));
                // These true and false objects are what StageExitDialog.result receives; there,
                // only the string "true" leaves the level.
                dialog.button(playScreen.bundle.get("si"), true);
                dialog.button(playScreen.bundle.get("no"), false);
                playScreen.stage.addActor(dialog);

            }
        }

        // The key is still passed to the stage's normal handling.
        return super.keyDown(keycode);
    }
}
