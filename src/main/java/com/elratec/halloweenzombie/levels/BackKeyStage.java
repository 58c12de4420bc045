/*
 * Input stage for a Level30Screen2 that answers Back or Escape by opening a modal BackDialog with
 * yes and no buttons. host.levelEnded is set on opening and is cleared only by the dialog's no
 * answer, so at most one prompt is shown at a time.
 */
package com.elratec.halloweenzombie.levels;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class BackKeyStage extends Stage {
    final Level30Screen2 host;

    BackKeyStage(Level30Screen2 host_, Viewport viewport) {
        super(viewport);
        host = host_;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Other keys, and Back while levelEnded is already true, skip the prompt but still reach
        // Stage.keyDown below.
        if (!host.levelEnded && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {
            host.levelEnded = true;
            Dialog dialog = new BackDialog(this, "", host.skin, "dialog");
            // Position uses the width the dialog has before it is resized to 200; at width 70 the
            // x would be 140 - 10 = 130.
            dialog.setPosition(dialog.getWidth() * 2 - dialog.getWidth() / 7, 400);
            // Adds 0.2 to each scale axis, so the default scale of 1 becomes 1.2.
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
            dialog.button(host.bundle.get("no"), false);
            // The dialog is added to host.stage, and BackDialog.result later decides between
            // leaving and resuming.
            host.stage.addActor(dialog);
        }
        return super.keyDown(keyCode);
    }
}
