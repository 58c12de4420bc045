/*
 * Listens for Back and Escape on a Level36Screen stage and opens a modal Yes/No exit dialog,
 * ExitPromptDialog. The screen's levelEnded flag blocks a second prompt until the dialog's false
 * answer resets it, and the true answer leaves the level.
 */
package com.elratec.halloweenzombie.levels2;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

class ExitKeyStage extends Stage {
    final Level36Screen screen;

    ExitKeyStage(Level36Screen screen, Viewport viewport) {
        super(viewport);
        this.screen = screen;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back (4) or Escape (131) opens the exit prompt once
        if (!this.screen.levelEnded && (keycode == 4 || keycode == 131)) {
            // Setting the flag before building the dialog stops key repeats from stacking prompts.
            this.screen.levelEnded = true;
            ExitPromptDialog ask = new ExitPromptDialog(this, "", this.screen.skin, "dialog");
            // The x position uses the width from before setWidth below; for a width of 70 it gives
            // 140 − 10 = 130.
            ask.setPosition(ask.getWidth() * 2.0f - ask.getWidth() / 7.0f, 400.0f);
            ask.scaleBy(0.2f, 0.2f);
            ask.setWidth(200.0f);
            ask.setHeight(160.0f);
            ask.getButtonTable().pad(10.0f);
            ask.getButtonTable().defaults().height(60.0f);
            ask.getButtonTable().defaults().width(70.0f);
            ask.setModal(true);
            ask.setMovable(false);
            ask.setResizable(false);
            ask.text(this.screen.bundle.get("salir"));
            // The first button passes true and the second false to ExitPromptDialog.result.
            ask.button(this.screen.bundle.get("si"), true);
            ask.button(this.screen.bundle.get("no"), false);
            this.screen.stage.addActor(ask);
        }
        // The key is forwarded to normal Stage handling either way.
        return super.keyDown(keycode);
    }
}
