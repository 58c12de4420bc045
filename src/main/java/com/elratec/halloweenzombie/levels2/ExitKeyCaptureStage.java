/*
 * Watches key presses on a Level36Screen2 stage and opens a modal Yes/No exit dialog,
 * ExitAskDialog, whose answer either leaves the level or clears the screen's levelWon flag. That
 * shared flag keeps a second prompt from opening while one is showing.
 */
package com.elratec.halloweenzombie.levels2;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

class ExitKeyCaptureStage extends Stage {
    final Level36Screen2 screen;

    ExitKeyCaptureStage(Level36Screen2 screen, Viewport viewport) {
        super(viewport);
        this.screen = screen;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back (4) or Escape (131) opens the exit prompt once
        if (!this.screen.levelWon && (keycode == 4 || keycode == 131)) {
            // The flag is set before the dialog is built, so repeated presses are ignored until
            // the dialog's false answer clears it.
            this.screen.levelWon = true;
            ExitAskDialog warn = new ExitAskDialog(this, "", this.screen.uiSkin, "dialog");
            // The x position uses the width the dialog has before setWidth below; for a width of
            // 70 it gives 140 − 10 = 130.
            warn.setPosition(warn.getWidth() * 2.0f - warn.getWidth() / 7.0f, 400.0f);
            warn.scaleBy(0.2f, 0.2f);
            warn.setWidth(200.0f);
            warn.setHeight(160.0f);
            warn.getButtonTable().pad(10.0f);
            warn.getButtonTable().defaults().height(60.0f);
            warn.getButtonTable().defaults().width(70.0f);
            warn.setModal(true);
            warn.setMovable(false);
            warn.setResizable(false);
            warn.text(this.screen.textBundle.get("salir"));
            // The first button reports true and the second false to ExitAskDialog.result.
            warn.button(this.screen.textBundle.get("si"), true);
            warn.button(this.screen.textBundle.get("no"), false);
            this.screen.stage.addActor(warn);
        }
        // The key still reaches the normal stage handling whether or not a prompt opened.
        return super.keyDown(keycode);
    }
}
