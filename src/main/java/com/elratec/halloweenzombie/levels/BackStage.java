/*
 * Stage for a ZombieLevelScreen that opens a modal exit dialog when Back or Escape is pressed.
 * keyDown raises host.levelDone and shows a BackPromptDialog. That dialog either leaves for
 * GameOverScreen or clears levelDone, so the flag is shared state between the two classes.
 */
package com.elratec.halloweenzombie.levels;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class BackStage extends Stage {
    final ZombieLevelScreen host;

    BackStage(ZombieLevelScreen host_, Viewport viewport) {
        super(viewport);
        host = host_;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // levelDone is raised first, so a second Back or Escape press before answering opens no
        // new prompt.
        if (!host.levelDone && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {
            host.levelDone = true;
            Dialog dialog = new BackPromptDialog(this, "", host.uiSkin, "dialog");
            // x comes from the dialog's width before the resize to 200; a width of 140 yields 280
            // - 20 = 260, while y stays at 400.
            dialog.setPosition(dialog.getWidth() * 2 - dialog.getWidth() / 7, 400);
            // Each axis gains 0.2, so a scale of 1 becomes 1.2.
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
            // The button objects true and false are passed to BackPromptDialog.result when a
            // button is pressed.
            dialog.button(host.bundle.get("no"), false);
            host.stage.addActor(dialog);
        }
        // The key is always handed to Stage.keyDown, whether or not a prompt was opened.
        return super.keyDown(keyCode);
    }
}
