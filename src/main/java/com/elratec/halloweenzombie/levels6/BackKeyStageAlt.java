/*
 * Same leave-level prompt as BackKeyStage, but for a Level22Screen, using its levelEnding flag,
 * uiSkin and textBundle. keyDown sets the flag and builds an ExitDialogAlt with true and false
 * buttons. ExitDialogAlt.result resets the flag or leaves the level.
 */
package com.elratec.halloweenzombie.levels6;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class BackKeyStageAlt extends Stage {
    final Level22Screen owner;
    BackKeyStageAlt(Level22Screen levelScreen, Viewport viewport) {
        super(viewport);
        owner = levelScreen;
    }
    @Override
    public boolean keyDown(int keyCode) {
        if (!owner.levelEnding && (keyCode==Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {
            //ASK BEFORE LEAVING THE LEVEL
            owner.levelEnding = true;
            final Dialog dialog = new ExitDialogAlt(this, "",  owner.uiSkin, "dialog");
            // x uses the dialog's width before setWidth(200) below changes it. A width of 140
            // gives 280 - 20 = 260, and y is fixed at 400.
            dialog.setPosition((dialog.getWidth()*2) - (dialog.getWidth()/7),400);
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200);
            dialog.setHeight(160);
            dialog.getButtonTable().pad(10);
            dialog.getButtonTable().defaults().height(60);
            dialog.getButtonTable().defaults().width(70);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            dialog.text(owner.textBundle.get("salir"));
            dialog.button(owner.textBundle.get("si"),true);
            dialog.button(owner.textBundle.get("no"),false);
            owner.stage.addActor(dialog);
        }
        return super.keyDown(keyCode);
    }
}
