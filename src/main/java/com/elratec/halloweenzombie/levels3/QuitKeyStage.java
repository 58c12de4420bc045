/*
 * Watches keys on a Level4Screen stage and opens a modal Yes/No exit dialog, QuitConfirmDialog,
 * when Back or Escape is pressed. The screen's levelEnded flag is shared with that dialog: it is
 * raised here and cleared by the false answer, so only one prompt exists at a time.
 */
package com.elratec.halloweenzombie.levels3;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

class QuitKeyStage extends Stage {
    final Level4Screen screen;

    QuitKeyStage(Level4Screen screen, Viewport viewport) {
        super(viewport);
        this.screen = screen;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back (4) or Escape (131) opens the exit prompt once
        if (!this.screen.levelEnded && (keycode == 4 || keycode == 131)) {
            // The flag is set before the dialog is created so key repeats are ignored while it
            // shows.
            this.screen.levelEnded = true;
            QuitConfirmDialog dialog = new QuitConfirmDialog(this, "", this.screen.skin, "dialog");
            // The x position uses the dialog's width before setWidth(200); for a width of 70 it
            // gives 140 − 10 = 130.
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
            dialog.text(this.screen.bundle.get("salir"));
            // The first button sends true and the second false to QuitConfirmDialog.result.
            dialog.button(this.screen.bundle.get("si"), true);
            dialog.button(this.screen.bundle.get("no"), false);
            this.screen.stage.addActor(dialog);
        }
        // The key event still reaches the base Stage handling.
        return super.keyDown(keycode);
    }
}
