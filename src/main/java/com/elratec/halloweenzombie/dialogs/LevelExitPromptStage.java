/*
 * Input stage of ZombieLevelScreen: pressing BACK or ESCAPE while no dialog is open builds a
 * fixed-size, modal, unmovable yes/no ExitDialog2 and adds it to the level's stage. The level's
 * dialogOpen flag is set first, so repeated presses do not stack dialogs until ExitDialog2 clears
 * it. The yes button carries true and the no button carries false as the result objects that
 * ExitDialog2.result receives.
 */
package com.elratec.halloweenzombie.dialogs;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

 class LevelExitPromptStage extends Stage {
    final ZombieLevelScreen level;

    LevelExitPromptStage(ZombieLevelScreen level, Viewport viewport) {
        super(viewport);
        this.level = level;
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (!level.dialogOpen && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {
            level.dialogOpen = true;
            Dialog exitDialog = new ExitDialog2(this, "", level.skin, "dialog");
            // The x position is computed from the dialog's width before setWidth(200) below. A
            // width of 140 would give 280 − 20 = 260.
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
        // Every key, including the one that opened the dialog, is still passed to the stage's
        // normal handling.
        return super.keyDown(keyCode);
    }
}
