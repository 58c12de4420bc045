/*
 * Stage for the level screen that turns back and escape presses into a modal exit confirmation.
 * The level's exitPending flag allows only one dialog at a time, and ExitDialog clears it if the
 * player stays.
 */
package com.elratec.halloweenzombie.level6;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class LevelStage extends Stage {
    final LevelScreen level;

    LevelStage(LevelScreen level, Viewport viewport) {
        super(viewport);
        this.level = level;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // Ignored while a dialog is already open.
        if (!level.exitPending
                && (keyCode == Keys.BACK || keyCode == Keys.ESCAPE)) {
            level.exitPending = true;
            Dialog dialog = new ExitDialog(this, "", level.skin,
                    "dialog");
            // Placed using the dialog's width before setWidth changes it; the scale, size, padding
            // and button sizes follow.
            dialog.setPosition(dialog.getWidth() * 2.0f - dialog.getWidth() / 7.0f,
                    400.0f);
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200.0f);
            dialog.setHeight(160.0f);
            dialog.getButtonTable().pad(10.0f);
            dialog.getButtonTable().defaults().height(60.0f);
            dialog.getButtonTable().defaults().width(70.0f);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            dialog.text(level.bundle.get("salir"));
            // These button values are what ExitDialog.result receives: true leaves the level,
            // false clears exitPending.
            dialog.button(level.bundle.get("si"), true);
            dialog.button(level.bundle.get("no"), false);
            // level.stage is this LevelStage, since LevelScreen.initUi creates it as the screen's
            // stage.
            level.stage.addActor(dialog);
        }
        // The key still passes to the stage's normal handling, so other listeners see it as well.
        return super.keyDown(keyCode);
    }
}
