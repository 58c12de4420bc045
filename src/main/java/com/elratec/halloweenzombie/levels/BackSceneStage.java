/*
 * Stage for a Level30Screen that shows a modal quit prompt on Back or Escape. host.levelEnding is
 * set when BackConfirmDialog opens and is reset by its no answer. The dialog text comes from
 * host.bundle and the skin from host.uiSkin.
 */
package com.elratec.halloweenzombie.levels;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class BackSceneStage extends Stage {
    final Level30Screen host;

    BackSceneStage(Level30Screen host_, Viewport viewport) {
        super(viewport);
        host = host_;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Setting levelEnding before building the dialog stops a repeated Back or Escape from
        // adding a second prompt.
        if (!host.levelEnding && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {
            host.levelEnding = true;
            Dialog dialog = new BackConfirmDialog(this, "", host.uiSkin, "dialog");
            // The dialog's width before setWidth(200) feeds this x; with width 210 it is 420 - 30
            // = 390, and y is fixed at 400.
            dialog.setPosition(dialog.getWidth() * 2 - dialog.getWidth() / 7, 400);
            // scaleBy adds to the existing scale, giving 1.2 on both axes from a scale of 1.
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
            // true marks the yes button and false the no button, and these are the values
            // BackConfirmDialog.result tests.
            dialog.button(host.bundle.get("si"), true);
            dialog.button(host.bundle.get("no"), false);
            host.stage.addActor(dialog);
        }
        return super.keyDown(keyCode);
    }
}
