/*
 * Opens a modal exit confirmation on the second-part level screen when Back is pressed, filled
 * from the screen's skin and bundle. The screen's levelEnded flag blocks repeat dialogs until
 * ExitDialogD resets it on a no answer.
 */
package com.elratec.halloweenzombie.screens.level2;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class BackKeyStageD extends Stage {

    final Level34Part2Screen owner;


    BackKeyStageD(Level34Part2Screen owner, Viewport viewport) {
        super(viewport);
        this.owner = owner;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Key code 131 is treated like Back, and once levelEnded is true, presses skip the dialog
        // and reach only the base stage.
        if (!owner.levelEnded && (keyCode == Input.Keys.BACK || keyCode == 131)) {
            owner.levelEnded = true;
            Dialog exitDialog = new ExitDialogD(this, "", owner.skin, "dialog");
            // Computed from the width before the resize to 200 below, so a width of 70 would place
            // it at 140 - 10 = 130.
            exitDialog.setPosition(exitDialog.getWidth() * 2 - exitDialog.getWidth() / 7, 400);
            exitDialog.scaleBy(0.2f, 0.2f);
            exitDialog.setWidth(200);
            exitDialog.setHeight(160);
            exitDialog.getButtonTable().pad(10);
            exitDialog.getButtonTable().defaults().height(60);
            exitDialog.getButtonTable().defaults().width(70);
            exitDialog.setModal(true);
            exitDialog.setMovable(false);
            exitDialog.setResizable(false);
            exitDialog.text(owner.bundle.get("salir"));
            // The button objects true and false are what ExitDialogD.result gets back when the
            // player picks yes or no.
            exitDialog.button(owner.bundle.get("si"), true);
            exitDialog.button(owner.bundle.get("no"), false);
            owner.stage.addActor(exitDialog);
        }
        return super.keyDown(keyCode);
    }
}
