/*
 * Intercepts Back and Escape on a ZombieLevelScreen stage and shows a modal Yes/No exit dialog,
 * ExitQueryDialog. The screen's exitTriggered flag is shared with that dialog: this stage sets it
 * when the prompt opens, and the dialog clears it on the false answer, so only one prompt is up at
 * a time.
 */
package com.elratec.halloweenzombie.levels2;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

class ExitKeyHandlerStage extends Stage {
    final ZombieLevelScreen screen;

    ExitKeyHandlerStage(ZombieLevelScreen screen, Viewport viewport) {
        super(viewport);
        this.screen = screen;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back (4) or Escape (131) opens the exit prompt once
        if (!this.screen.exitTriggered && (keycode == 4 || keycode == 131)) {
            // The flag is set first so repeated key events cannot open several dialogs.
            this.screen.exitTriggered = true;
            ExitQueryDialog dialog = new ExitQueryDialog(this, "", this.screen.uiSkin, "dialog");
            // The x position is computed from the width before setWidth(200) runs; for a width of
            // 70 it gives 140 − 10 = 130.
            dialog.setPosition(dialog.getWidth() * 2.0f - dialog.getWidth() / 7.0f, 400.0f);
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200.0f);
            dialog.setHeight(160.0f);
            dialog.getButtonTable().pad(10.0f);
            dialog.getButtonTable().defaults().height(60.0f);
            dialog.getButtonTable().defaults().width(70.0f);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            dialog.text(this.screen.textBundle.get("salir"));
            // The first button sends true and the second false to ExitQueryDialog.result.
            dialog.button(this.screen.textBundle.get("si"), true);
            dialog.button(this.screen.textBundle.get("no"), false);
            this.screen.stage.addActor(dialog);
        }
        // The event still goes to the base Stage handling after any prompt.
        return super.keyDown(keycode);
    }
}
