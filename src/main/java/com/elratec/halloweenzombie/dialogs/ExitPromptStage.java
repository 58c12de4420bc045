/*
 * Input stage for Level13Screen that opens a modal yes/no exit dialog when BACK or ESCAPE is
 * pressed. The level's dialogOpen flag is set before the dialog is built and blocks further
 * dialogs for as long as it stays set. The texts come from the level's bundle, and the dialog is
 * added to the level's own stage rather than to this one.
 */
package com.elratec.halloweenzombie.dialogs;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

 class ExitPromptStage extends Stage {
    final Level13Screen level;

    ExitPromptStage(Level13Screen level, Viewport viewport) {
        super(viewport);
        this.level = level;
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (!level.dialogOpen && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {
            level.dialogOpen = true;
            Dialog exitDialog = new ExitDialog(this, "", level.skin, "dialog");
            // The x position uses the dialog's width before setWidth(200) below. A width of 140
            // would give 280 − 20 = 260.
            exitDialog.setPosition((exitDialog.getWidth() * 2) - (exitDialog.getWidth() / 7), 400);
            exitDialog.scaleBy(0.2f);
            exitDialog.setWidth(200);
            exitDialog.setHeight(160);
            exitDialog.getButtonTable().pad(10);
            exitDialog.getButtonTable().defaults().height(60f);
            exitDialog.getButtonTable().defaults().width(70f);
            exitDialog.setModal(true);
            exitDialog.setMovable(false);
            exitDialog.setResizable(false);
            exitDialog.text(level.bundle.get("salir"));
            exitDialog.button(level.bundle.get("si"), true);
            exitDialog.button(level.bundle.get("no"), false);
            level.stage.addActor(exitDialog);
        }
        // Every key, including the one that opened the dialog, still goes on to the stage's normal
        // handling.
        return super.keyDown(keyCode);
    }
}
