/*
 * Turns the Back or Escape key into a modal yes/no exit prompt over the running level. keyDown
 * builds an ExitDialog and sets the LevelScreen's shared exitDialogOpen flag, so further presses
 * open no second dialog until ExitDialog clears the flag on cancel.
 */
package com.elratec.halloweenzombie.screens2;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

// Stage que detecta la tecla BACK/ESCAPE durante la partida del nivel actual.
// Al presionarla abre un dialog de confirmacion.
class ExitStage extends Stage {
    final LevelScreen screen;

    ExitStage(LevelScreen screen, Viewport viewport) {
        super(viewport);
        this.screen = screen;
    }

    // Intercepta Back y Escape para preguntar antes de salir.
    @Override
    public boolean keyDown(int keyCode) {
        if (!screen.exitDialogOpen && (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE)) {
            screen.exitDialogOpen = true;
            Dialog dialog = new ExitDialog(this, "", screen.skin, "dialog");

            // The x position uses the dialog's width before setWidth below changes it to 200.
            dialog.setPosition(dialog.getWidth() * 2f - dialog.getWidth() / 7f, 400f);
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200.f);
            dialog.setHeight(160.f);

            dialog.getButtonTable().pad(10f);
            dialog.getButtonTable().defaults().height(60f);
            dialog.getButtonTable().defaults().width(70f);

            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);

            dialog.text(screen.bundle.get("salir"));
            // These boolean objects are what ExitDialog.result receives, and true means leave.
            dialog.button(screen.bundle.get("si"), true);
            dialog.button(screen.bundle.get("no"), false);
            screen.stage.addActor(dialog);
        }
        // Passing the key on to Stage.keyDown lets actors with keyboard focus still receive it.
        return super.keyDown(keyCode);
    }
}
