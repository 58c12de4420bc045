/*
 * Shows a localized yes/no exit confirmation on the screen's stage when the back key reaches this
 * stage. The screen's advancing flag is set first, so further presses open no second dialog while
 * the flag stays set.
 */
package com.elratec.halloweenzombie.dialogs3;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class MenuBackKeyStage extends Stage {

    final ZombieLevelScreen screen;
    /* package */ MenuBackKeyStage(ZombieLevelScreen optionsScreen2, Viewport vp) {
        super(vp);
        this.screen = optionsScreen2;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Back key (or key code 131) opens the exit confirmation once
        if(!screen.advancing && (keyCode == Input.Keys.BACK || keyCode == 131)) {
            // The flag is set before the dialog is built, so any back press that arrives while it
            // is true skips this whole block.
            screen.advancing = true;
            Dialog dialog = new SettingsExitDialog(this,"",screen.skin,"dialog");
            // The x position comes from the skin's width before setWidth(200) below, so changing
            // the call order moves the dialog.
            dialog.setPosition(2*dialog.getWidth()-dialog.getWidth()/7,400);
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200);
            dialog.setHeight(160);

            dialog.getButtonTable().pad(10);
            dialog.getButtonTable().defaults().height(60);
            dialog.getButtonTable().defaults().width(70);


            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);

            dialog.text(screen.bundle.get("salir"));
            // SettingsExitDialog receives these true/false objects as the chosen result.
            dialog.button(screen.bundle.get("si"), true);
            dialog.button(screen.bundle.get("no"), false);

            screen.stage.addActor(dialog);

        }

        // The parent's result is always returned, so other actors still see the key.
        return super.keyDown(keyCode);
    }

}
