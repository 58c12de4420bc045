/*
 * Stage for a Level32Screen that opens a modal yes/no exit dialog on Back or Escape.
 * host.levelDone is the guard: it is set here when a PauseSceneDialog opens, and that dialog's no
 * answer clears it.
 */
package com.elratec.halloweenzombie.levelscreens;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class PauseKeyStage extends Stage {
    final Level32Screen host;

    PauseKeyStage(Level32Screen host_, Viewport viewport) {
        super(viewport);
        host = host_;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Other keys, and presses while levelDone is true, skip the prompt and go straight on to
        // Stage.keyDown.
        if (!host.levelDone && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {
            host.levelDone = true;
            Dialog dialog = new PauseSceneDialog(this, "", host.uiSkin, "dialog");
            // The x offset uses the dialog's width before the resize to 200; a width of 70 gives
            // 140 - 10 = 130.
            dialog.setPosition(dialog.getWidth() * 2 - dialog.getWidth() / 7, 400);
            // scaleBy is additive, so the default scale of 1 becomes 1.2 on each axis.
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200);
            dialog.setHeight(160);
            dialog.getButtonTable().pad(10);
            dialog.getButtonTable().defaults().height(60);
            dialog.getButtonTable().defaults().width(70);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            dialog.text(host.bundle.get("salir"));
            dialog.button(host.bundle.get("si"), true);
            // These true and false objects are what PauseSceneDialog.result receives to choose
            // between leaving and resuming.
            dialog.button(host.bundle.get("no"), false);
            host.stage.addActor(dialog);
        }
        return super.keyDown(keyCode);
    }
}
