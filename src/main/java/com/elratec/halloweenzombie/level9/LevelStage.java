/*
 * Level stage that also opens a modal quit prompt when back or escape is pressed. The prompt is an
 * ExitDialog whose answer closes the level or clears the screen's dialogOpen flag.
 */
package com.elratec.halloweenzombie.level9;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class LevelStage extends Stage {

    final LevelScreen levelScreen;

    LevelStage(final LevelScreen levelScreen, Viewport viewport) {
        super(viewport);
        this.levelScreen = levelScreen;
    }

    @Override
    public boolean keyDown(int keyCode) {
        // dialogOpen stops a second prompt from opening while one is shown; ExitDialog clears it
        // on a no answer.
        if ((keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) && !levelScreen.dialogOpen) {
            levelScreen.dialogOpen = true;
            Dialog dialog = new ExitDialog(this, "", levelScreen.uiSkin, "dialog");
            dialog.setPosition((dialog.getWidth() * 2) - dialog.getWidth() / 7, 400);
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200);
            dialog.setHeight(160);
            dialog.getButtonTable().pad(10);
            dialog.getButtonTable().defaults().height(60);
            dialog.getButtonTable().defaults().width(70);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            dialog.text(levelScreen.bundle.get("salir"));
            // The true and false values become the object that ExitDialog.result receives.
            dialog.button(levelScreen.bundle.get("si"), true);
            dialog.button(levelScreen.bundle.get("no"), false);
            levelScreen.stage.addActor(dialog);
        }
        // The key is still passed on to the Stage, so other input handling on the stage continues.
        return super.keyDown(keyCode);
    }
}
