/*
 * Shows a localized yes/no exit confirmation when the back key reaches this stage. It uses the
 * level screen's transitioning flag as a latch so that only one dialog opens at a time.
 * GameExitDialog clears that flag when the answer is no.
 */
package com.elratec.halloweenzombie.dialogs3;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class GameBackKeyStage extends Stage {

    final Level20Screen game;
    /* package */ GameBackKeyStage(Level20Screen levelScreen, Viewport vp) {
        super(vp);
        this.game = levelScreen;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Back key (or key code 131) opens the exit confirmation once
        if(!game.transitioning && (keyCode == Input.Keys.BACK || keyCode == 131)) {
            game.transitioning = true;
            Dialog dialog = new GameExitDialog(this,"",game.skin,"dialog");
            // The x position is taken from the skin's width before setWidth(200) runs, so changing
            // the order of these calls moves the dialog.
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

            dialog.text(game.bundle.get("salir"));
            // GameExitDialog.result receives these true/false objects and compares their string
            // form with "true".
            dialog.button(game.bundle.get("si"), true);
            dialog.button(game.bundle.get("no"), false);

            game.stage.addActor(dialog);

        }

        // The parent's result is returned even when a dialog opens, so the key event still reaches
        // this stage's actors.
        return super.keyDown(keyCode);
    }
}
