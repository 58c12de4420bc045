/*
 * Public stage for the levels2 GameScreen that turns Back or Escape into a modal Yes/No exit
 * dialog, ExitChoiceDialog. The screen's ended flag is raised here when the prompt opens and
 * lowered by the dialog's false answer, so at most one prompt is shown.
 */
package com.elratec.halloweenzombie.levels2;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

public class ExitKeyWatchStage extends Stage {
    final com.elratec.halloweenzombie.screens.levels2.GameScreen screen;

    public ExitKeyWatchStage(com.elratec.halloweenzombie.screens.levels2.GameScreen screen, Viewport viewport) {
        super(viewport);
        this.screen = screen;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back (4) or Escape (131) opens the exit prompt once
        if (!this.screen.ended && (keycode == 4 || keycode == 131)) {
            // The flag goes up before the dialog exists, so repeated presses do nothing until it
            // is cleared.
            this.screen.ended = true;
            ExitChoiceDialog ask = new ExitChoiceDialog(this, "", this.screen.skin, "dialog");
            // The x position is taken from the dialog's width before setWidth(200); for a width of
            // 70 it gives 140 − 10 = 130.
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
            // The first button reports true and the second false to ExitChoiceDialog.result.
            ask.button(this.screen.bundle.get("si"), true);
            ask.button(this.screen.bundle.get("no"), false);
            this.screen.stage.addActor(ask);
        }
        // The key also continues to the base Stage dispatch.
        return super.keyDown(keycode);
    }
}
