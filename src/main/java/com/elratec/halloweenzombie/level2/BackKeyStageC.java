/*
 * Confirms exit for a LevelScreen when Back or Escape arrives: the exiting flag goes true and a
 * modal dialog asks yes or no, with ConfirmExitDialogB deciding the outcome.
 */
package com.elratec.halloweenzombie.level2;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class BackKeyStageC extends Stage {
    final LevelScreen owner;

    BackKeyStageC(LevelScreen owner, Viewport viewport) {
        super(viewport);
        this.owner = owner;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // While exiting is true these keys open nothing, which prevents stacked dialogs.
        if (!owner.exiting && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {
            owner.exiting = true;

            final Dialog dialogo = new ConfirmExitDialogB(this, "", owner.uiSkin, "dialog");

            dialogo.setPosition(dialogo.getWidth() * 2 - dialogo.getWidth() / 7f, 400f);

            // Scale rises by 0.2 from its current value, for example from 1.0 to 1.2, while the
            // base size is set to 200 by 160.
            dialogo.scaleBy(.20f, .20f);
            dialogo.setWidth(200f);
            dialogo.setHeight(160f);
            dialogo.getButtonTable().pad(10f);

            dialogo.getButtonTable().defaults().height(60f);
            dialogo.getButtonTable().defaults().width(70f);

            dialogo.setModal(true);
            dialogo.setMovable(false);
            dialogo.setResizable(false);

            dialogo.text(owner.bundle.get("salir"));
            dialogo.button(owner.bundle.get("si"), true);
            dialogo.button(owner.bundle.get("no"), false);

            owner.stage.addActor(dialogo);
        }

        return super.keyDown(keyCode);
    }
}
