/*
 * Stage for a ZombieLevelScreen that shows a modal yes/no exit prompt when Back or Escape is
 * pressed. keyDown sets host.finished and adds a PauseDialog to host.stage. That dialog either
 * leaves for GameOverScreen and disposes this stage, or clears finished.
 */
package com.elratec.halloweenzombie.levelscreens;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class PauseStage extends Stage {
    final ZombieLevelScreen host;

    PauseStage(ZombieLevelScreen host_, Viewport viewport) {
        super(viewport);
        host = host_;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // finished guards against a second prompt; only the no branch of PauseDialog clears it.
        if (!host.finished && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {
            host.finished = true;
            Dialog dialog = new PauseDialog(this, "", host.skin, "dialog");
            // Uses the dialog's width from before the resize to 200; at width 140 the x is 280 -
            // 20 = 260, and y is 400.
            dialog.setPosition(dialog.getWidth() * 2 - dialog.getWidth() / 7, 400);
            // scaleBy adds 0.2, so the default scale of 1 becomes 1.2.
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200);
            dialog.setHeight(160);
            dialog.getButtonTable().pad(10);
            dialog.getButtonTable().defaults().height(60);
            dialog.getButtonTable().defaults().width(70);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            // Text and button labels are looked up by key in host.textBundle.
            dialog.text(host.textBundle.get("salir"));
            dialog.button(host.textBundle.get("si"), true);
            dialog.button(host.textBundle.get("no"), false);
            host.stage.addActor(dialog);
        }
        // The key is always forwarded to Stage.keyDown after the prompt check.
        return super.keyDown(keyCode);
    }
}
