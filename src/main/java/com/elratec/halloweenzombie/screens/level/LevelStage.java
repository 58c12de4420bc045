/*
 * Stage for the level that opens a modal quit dialog on back or escape. It sets the screen's
 * exitDialogOpen first, so repeated presses do not stack dialogs, and it always passes the key on
 * to Stage.keyDown.
 */
package com.elratec.halloweenzombie.screens.level;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class LevelStage extends Stage {

    final Level12Screen screen;

    LevelStage(Level12Screen screen, Viewport viewport) {
        super(viewport);
        this.screen = screen;
    }

    // Shows the exit dialog on back or escape
    @Override
    public boolean keyDown(int keyCode) {
        if (!screen.exitDialogOpen) {
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                screen.exitDialogOpen = true;
                Dialog exitDialog = new QuitDialog(this, "", screen.skin, "dialog");

                // The dialog is placed using its size before setWidth changes it, then scaled by a
                // further 0.2.
                exitDialog.setPosition(exitDialog.getWidth() * 2 - (exitDialog.getWidth() / 7), 400);
                exitDialog.scaleBy(0.2f, 0.2f);

                exitDialog.setWidth(200);
                exitDialog.setHeight(160);

                exitDialog.getButtonTable().pad(10);
                exitDialog.getButtonTable().defaults().height(60);
                exitDialog.getButtonTable().defaults().width(70);

                exitDialog.setModal(true);
                exitDialog.setMovable(false);
                exitDialog.setResizable(false);
                exitDialog.text(screen.bundle.get("salir"));
                // The objects true and false given to the buttons are what QuitDialog.result
                // receives.
                exitDialog.button(screen.bundle.get("si"), true);
                exitDialog.button(screen.bundle.get("no"), false);
                screen.stage.addActor(exitDialog);
            }
        }
        return super.keyDown(keyCode);
    }

}
