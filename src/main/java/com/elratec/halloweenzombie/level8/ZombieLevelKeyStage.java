/*
 * Gives ZombieLevelScreen a BACK/ESCAPE quit prompt: a modal Dialog that can't be moved or
 * resized, styled with uiSkin and filled from the bundle. levelDone is set as the dialog opens, so
 * later presses skip the dialog until ZombieLevelQuitDialog clears the flag.
 */
package com.elratec.halloweenzombie.level8;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class ZombieLevelKeyStage extends Stage {
    final ZombieLevelScreen owner;

    ZombieLevelKeyStage(ZombieLevelScreen owner, Viewport viewport) {
        super(viewport);
        this.owner = owner;
    }
    @Override
    public boolean keyDown(int keyCode) {
        if(!owner.levelDone) {
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                // Set before the dialog is built, so the guard above holds while the dialog is
                // open.
                owner.levelDone = true;
                Dialog frame = new ZombieLevelQuitDialog(this, "", owner.uiSkin, "dialog");
                frame.setPosition(frame.getWidth() * 2 - frame.getWidth() / 7, 400);
                frame.scaleBy(.2F, .2F);
                frame.setWidth(200);
                frame.setHeight(160);
                frame.getButtonTable().pad(10);
                frame.getButtonTable().defaults().height(60);
                frame.getButtonTable().defaults().width(70);
                frame.setModal(true);
                frame.setMovable(false);
                frame.setResizable(false);
                frame.text(owner.bundle.get("salir"));
                // The true and false objects given here are what ZombieLevelQuitDialog.result
                // receives.
                frame.button(owner.bundle.get("si"), true);
                frame.button(owner.bundle.get("no"), false);

                owner.stage.addActor(frame);
            }
        }
        return super.keyDown(keyCode);
    }

}
