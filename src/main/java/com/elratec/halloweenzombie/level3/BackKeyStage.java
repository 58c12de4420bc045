/*
 * Opens a yes/no exit dialog when the back key or key code 131 is pressed, but only while
 * game.exiting is false. The flag is set before the dialog is built, so repeated presses do
 * nothing until something clears it. The key event still goes on to the normal Stage handling.
 */
package com.elratec.halloweenzombie.level3;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class BackKeyStage extends Stage {


    final LevelScreen game;

    BackKeyStage(LevelScreen game, Viewport viewport) {

        super(viewport);
        this.game = game;

    }
    @Override
    public boolean keyDown(int keyCode) {
        if (!game.exiting && (keyCode == Input.Keys.BACK || keyCode == 131)) {

            game.exiting = true;
            Dialog dialog = new ExitDialog2(this, "", game.skin, "dialog");
            // The position uses the dialog's width from before setWidth(200f) below, so it depends
            // on the skin's initial size.
            dialog.setPosition(dialog.getWidth() * 2 - (dialog.getWidth() / 7), 400);
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200f);
            dialog.setHeight(160f);
            dialog.getButtonTable().pad(10);
            dialog.getButtonTable().defaults().height(60);
            dialog.getButtonTable().defaults().width(70);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            dialog.text(game.bundle.get("salir"));
            dialog.button(game.bundle.get("si"), true);
            dialog.button(game.bundle.get("no"), false);
            game.stage.addActor(dialog);
        }
        return super.keyDown(keyCode);
    }
}
