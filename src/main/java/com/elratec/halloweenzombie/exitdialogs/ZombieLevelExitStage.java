/*
 * Stage that opens a modal yes/no ZombieLevelExitDialog when Back or Escape is pressed on a
 * ZombieLevelScreen. Its text comes from the screen's levelStrings, and the dialog goes onto the
 * screen's stage. The screen's transitioning flag blocks further dialogs until the "no" answer
 * clears it.
 */
package com.elratec.halloweenzombie.exitdialogs;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class ZombieLevelExitStage extends Stage {

    final ZombieLevelScreen owner;

    ZombieLevelExitStage(ZombieLevelScreen owner, Viewport viewport){
        super(viewport);
        this.owner = owner;
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (!owner.transitioning) {
        if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
            owner.transitioning = true;
            Dialog dialog = new ZombieLevelExitDialog(this,"",owner.uiSkin,"dialog");

            // The width read here is the one before setWidth(200); a width of 140 gives x = 260.
            dialog.setPosition(dialog.getWidth()*2-(dialog.getWidth()/7),400);
            dialog.scaleBy(0.2f,0.2f);
            dialog.setWidth(200);
            dialog.setHeight(160);
            dialog.getButtonTable().pad(10.0f);
            // These defaults apply only to cells added after them, so they precede the button
            // calls.
            dialog.getButtonTable().defaults().height(60.0f);
            dialog.getButtonTable().defaults().width(70.0f);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            dialog.text(owner.levelStrings.get("salir"));
            dialog.button(owner.levelStrings.get("si"), true);
            dialog.button(owner.levelStrings.get("no"), false);

            owner.stage.addActor(dialog);
        }
        }

        // Every key still reaches the base Stage.
        return super.keyDown(keyCode);

    }


}
