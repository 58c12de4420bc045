/*
 * Stage for a Level19Screen2 that turns Back or Escape into a modal yes/no exit prompt.
 * host.transitioning is the shared guard: keyDown sets it when it opens an ExitConfirmDialog, and
 * that dialog's no answer clears it.
 */
package com.elratec.halloweenzombie.level5;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class ExitStage extends Stage {
    final Level19Screen2 host;

    ExitStage(Level19Screen2 host_, Viewport viewport) {
        super(viewport);
        host = host_;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Only a press made while transitioning is false opens a dialog, and the key is passed on
        // to the stage in every case.
        if (!host.transitioning && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {
            host.transitioning = true;
            Dialog dialog = new ExitConfirmDialog(this, "", host.skin, "dialog");
            // x is computed from the dialog's width before setWidth(200) below; a width of 140
            // would give 280 - 20 = 260.
            dialog.setPosition(dialog.getWidth() * 2 - dialog.getWidth() / 7, 400);
            // scaleBy adds to the current scale, so a scale of 1 becomes 1.2 on both axes.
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
            // The objects true and false given to these buttons are what ExitConfirmDialog.result
            // receives.
            dialog.button(host.bundle.get("si"), true);
            dialog.button(host.bundle.get("no"), false);
            host.stage.addActor(dialog);
        }
        return super.keyDown(keyCode);
    }
}
