/*
 * On Back or Escape, while Level31Screen's roundOver flag is clear, sets that flag and builds a
 * modal yes/no exit dialog, which goes onto the screen's stage field rather than this stage;
 * ExitDialog3 handles the answer.
 */
package com.elratec.halloweenzombie.level7;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class ExitKeyStage4 extends Stage {
    final Level31Screen owner;

    ExitKeyStage4(Level31Screen screen, Viewport viewport) {
        super(viewport);
        owner = screen;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (!owner.roundOver && (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE)) {
            // Setting the flag first keeps repeated presses from stacking dialogs until a no
            // answer clears it.
            owner.roundOver = true;

            Dialog dialog = new ExitDialog3(this, "", owner.uiSkin, "dialog");

            // x is 13/7 of the dialog's width before the resize below: a starting width of 140
            // gives 280 - 20 = 260.
            dialog.setPosition(dialog.getWidth() * 2f - dialog.getWidth() / 7f, 400);

            dialog.scaleBy(0.2f, 0.2f);

            dialog.setWidth(200f);
            dialog.setHeight(160f);

            dialog.getButtonTable().pad(10);
            dialog.getButtonTable().defaults().height(60f);
            dialog.getButtonTable().defaults().width(70f);

            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);

            dialog.text(owner.bundle.get("salir"));
            dialog.button(owner.bundle.get("si"), true);
            dialog.button(owner.bundle.get("no"), false);

            owner.stage.addActor(dialog);
        }
        return super.keyDown(keycode);
    }
}
