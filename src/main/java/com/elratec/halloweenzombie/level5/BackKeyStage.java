/*
 * A Stage that, on Back or Escape, opens one modal prompt built from the owning Level19Screen's
 * skin and bundle and adds it to that screen's stage. The game.switched flag keeps further presses
 * from opening another prompt.
 */
package com.elratec.halloweenzombie.level5;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class BackKeyStage extends Stage {

    final Level19Screen game;

    BackKeyStage(Level19Screen game, Viewport viewport) {
        super(viewport);
        this.game = game;
    }

    /** Opens the exit dialog when Back or Escape is pressed. */
    @Override
    public boolean keyDown(int keyCode) {
        // Check for back key or Escape ('Back' on Desktop)
        if (!game.switched && (keyCode == Keys.BACK || keyCode == Keys.ESCAPE)) {
            // The flag is set before the dialog is built, so a second press finds it true and
            // opens nothing more while it stays set.
            game.switched = true;
            Dialog dialog = new ExitPromptDialog(this, "", game.skin, "dialog");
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
            dialog.text(game.bundle.get("salir"));
            // The true and false objects are the results the dialog receives for these two
            // buttons.
            dialog.button(game.bundle.get("si"), true);
            dialog.button(game.bundle.get("no"), false);
            game.stage.addActor(dialog);
        }
        // The key still goes through normal Stage handling, so focused actors receive it too.
        return super.keyDown(keyCode);
    }
}
