/*
 * Stage for a Level32Screen2 that opens a modal exit prompt on Back or Escape. host.finished is
 * set when PauseConfirmDialog is shown and is cleared by that dialog's no answer. Its text comes
 * from host.textBundle and its skin from host.uiSkin.
 */
package com.elratec.halloweenzombie.levelscreens;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class PauseSceneStage extends Stage {
    final Level32Screen2 host;

    PauseSceneStage(Level32Screen2 host_, Viewport viewport) {
        super(viewport);
        host = host_;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // The finished check blocks a second dialog while one is still waiting for an answer, but
        // the key still reaches Stage.keyDown.
        if (!host.finished && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {
            host.finished = true;
            Dialog dialog = new PauseConfirmDialog(this, "", host.uiSkin, "dialog");
            // x is computed from the dialog's width before setWidth(200); a width of 210 gives 420
            // - 30 = 390.
            dialog.setPosition(dialog.getWidth() * 2 - dialog.getWidth() / 7, 400);
            // Additive scaling takes a scale of 1 to 1.2 on each axis.
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200);
            dialog.setHeight(160);
            dialog.getButtonTable().pad(10);
            dialog.getButtonTable().defaults().height(60);
            dialog.getButtonTable().defaults().width(70);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            dialog.text(host.textBundle.get("salir"));
            dialog.button(host.textBundle.get("si"), true);
            // The button values true and false are what PauseConfirmDialog.result checks.
            dialog.button(host.textBundle.get("no"), false);
            host.stage.addActor(dialog);
        }
        return super.keyDown(keyCode);
    }
}
