/*
 * Stage for level 5 that opens an exit confirmation dialog on the back key or key code 131, using
 * the screen's skin and text bundle. It sets the screen's exitDialogOpen flag, so only one dialog
 * exists until Level5Dialog clears it.
 */
package com.elratec.halloweenzombie.level52;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class Level5Stage extends Stage {

    final Level5Screen level;

    Level5Stage(Level5Screen level, Viewport viewport){
        super(viewport);
        this.level = level;
    }

    @Override
    public boolean keyDown(int keycode) {
        // back key or key code 131 opens the exit dialog
        if (!level.exitDialogOpen && (keycode == Input.Keys.BACK || keycode == 131)) {
            level.exitDialogOpen = true;

            Dialog dialog = new Level5Dialog(this,"", level.skin, "dialog");
            // x is computed from the dialog's size before setWidth(200) changes it.
            dialog.setPosition(dialog.getWidth() * 2 - dialog.getWidth() / 7, 400);
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200);
            dialog.setHeight(160);
            dialog.getButtonTable().pad(10);
            dialog.getButtonTable().defaults().height(60);
            dialog.getButtonTable().defaults().width(70);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            dialog.text(level.textBundle.get("salir"));
            dialog.button(level.textBundle.get("si"), true);
            dialog.button(level.textBundle.get("no"), false);

            level.stage.addActor(dialog);
        }

        // The key still goes to the base stage after the dialog handling.
        return super.keyDown(keycode);
    }
}
