/*
 * Stage for a LevelScreen that turns Back or Escape into a modal exit prompt. keyDown sets
 * host.ended and shows a PauseMenuDialog. A no answer in that dialog resets ended, and a yes
 * answer ends the level and disposes this stage.
 */
package com.elratec.halloweenzombie.levelscreens;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class PauseMenuStage extends Stage {
    final LevelScreen host;

    PauseMenuStage(LevelScreen host_, Viewport viewport) {
        super(viewport);
        host = host_;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Raising ended first keeps repeated Back or Escape presses from stacking prompts
        // before an answer.
        if (!host.ended && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {
            host.ended = true;
            Dialog dialog = new PauseMenuDialog(this, "", host.skin, "dialog");
            // x depends on the dialog's width before the resize to 200; with width 140 it is 280 -
            // 20 = 260.
            dialog.setPosition(dialog.getWidth() * 2 - dialog.getWidth() / 7, 400);
            // Adds 0.2 to both scale axes, so a scale of 1 becomes 1.2.
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200);
            dialog.setHeight(160);
            dialog.getButtonTable().pad(10);
            dialog.getButtonTable().defaults().height(60);
            dialog.getButtonTable().defaults().width(70);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            // Message and button labels are read from host.bundle by key, and the skin is
            // host.skin.
            dialog.text(host.bundle.get("salir"));
            dialog.button(host.bundle.get("si"), true);
            // true and false become the result objects passed to PauseMenuDialog.result.
            dialog.button(host.bundle.get("no"), false);
            host.stage.addActor(dialog);
        }
        // Stage.keyDown still runs for every key, including the ones that opened the prompt.
        return super.keyDown(keyCode);
    }
}
