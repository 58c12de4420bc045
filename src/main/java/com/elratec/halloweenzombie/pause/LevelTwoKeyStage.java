/*
 * Builds the back-key quit prompt for LevelTwoScreen. When BACK or ESCAPE arrives while
 * transitioning is false, it sets that flag and adds a modal 200 by 160 dialog to the screen's
 * stage. The flag stops a second press from opening another dialog, and LevelTwoQuitDialog clears
 * it in one of its two branches.
 */
package com.elratec.halloweenzombie.pause;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class LevelTwoKeyStage extends Stage {
    final LevelTwoScreen owner;

    LevelTwoKeyStage(LevelTwoScreen owner, Viewport viewport) {
        super(viewport);
        this.owner = owner;
    }
    @Override
    public boolean keyDown(int keyCode) {
        if(!owner.transitioning) {
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                owner.transitioning = true;
                Dialog frame = new LevelTwoQuitDialog(this, "", owner.uiSkin, "dialog");
                // Uses the width from before setWidth(200): for w = 140, x = 280 - 20 = 260.
                frame.setPosition(frame.getWidth() * 2 - frame.getWidth() / 7, 400);
                frame.scaleBy(.2F, .2F);
                frame.setWidth(200);
                frame.setHeight(160);
                frame.getButtonTable().pad(10);
                frame.getButtonTable().defaults().height(60);
                frame.getButtonTable().defaults().width(70);
                // The dialog is modal, so actors behind it get no input while it is shown.
                frame.setModal(true);
                frame.setMovable(false);
                frame.setResizable(false);
                frame.text(owner.bundle.get("salir"));
                frame.button(owner.bundle.get("si"), true);
                frame.button(owner.bundle.get("no"), false);

                owner.stage.addActor(frame);
            }
        }
        return super.keyDown(keyCode);
    }

}
