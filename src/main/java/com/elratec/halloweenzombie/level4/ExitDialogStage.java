/*
 * Adds a modal quit dialog to the owning level's stage when one of two keycodes arrives and the
 * level's exitDialogOpen flag is still false. The dialog is sized and positioned by hand, with
 * texts taken from the level's bundle and styling from its skin. Every key event then goes on to
 * the base Stage handling.
 */
package com.elratec.halloweenzombie.level4;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Subclass de Stage que muestra el diálogo de salida cuando se presiona Escape/Atrás.
 */
class ExitDialogStage extends Stage {

    final Level17Screen2 level;

    ExitDialogStage(Level17Screen2 level, Viewport viewport) {
        super(viewport);
        this.level = level;
    }

    @Override
    public boolean keyDown(int keycode) {
        // The level's flag is set before the dialog is built, so repeated presses don't stack
        // further dialogs while one is shown.
        if (!level.exitDialogOpen) {
            if (keycode == 4 || keycode == 131) {
                level.exitDialogOpen = true;
                Dialog dialog = new QuitDialog(this, "", level.skin, "dialog");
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
                dialog.text(level.bundle.get("salir"));
                dialog.button(level.bundle.get("si"), true);
                dialog.button(level.bundle.get("no"), false);
                // The dialog goes onto level.stage, the same object as this stage, since the level
                // builds this class as its stage.
                level.stage.addActor(dialog);
            }
        }
        // Forwarded in every case, so actors with keyboard focus still receive the key.
        return super.keyDown(keycode);
    }
}
