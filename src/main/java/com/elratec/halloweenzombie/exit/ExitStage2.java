/*
 * Watches key input during a level and opens a modal yes/no exit dialog on the level's own stage
 * when the back key or keycode 131 is pressed. The levelOver flag blocks further dialogs until
 * ExitDialog's answer resets it or the level ends.
 */
package com.elratec.halloweenzombie.exit;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class ExitStage2 extends Stage {

    final LevelScreen game;

    ExitStage2(LevelScreen levelScreen, Viewport viewport) {
        super(viewport);
        this.game = levelScreen;
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (!game.levelOver && (keyCode == Input.Keys.BACK || keyCode == 131)) {

            game.levelOver = true;

            final Dialog dialog = new ExitDialog(this, "", game.skin, "dialog");
            // Uses the dialog's width before it is set to 200 below; a width of 70 gives x = 140 -
            // 10 = 130.
            dialog.setPosition(dialog.getWidth() * 2 - (dialog.getWidth() / 7), 400);
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200f);
            dialog.setHeight(160f);
            dialog.getButtonTable().pad(10);
            dialog.getButtonTable().defaults().height(60).width(70);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            dialog.text(game.bundle.get("salir"));
            // The true and false values are the objects ExitDialog.result later receives.
            dialog.button(game.bundle.get("si"), true);
            dialog.button(game.bundle.get("no"), false);
            game.stage.addActor(dialog);


        }
        // Forwards every key to Stage, including the one that opened the dialog.
        return super.keyDown(keyCode);
    }
}
