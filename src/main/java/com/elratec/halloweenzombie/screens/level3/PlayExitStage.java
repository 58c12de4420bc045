package com.elratec.halloweenzombie.screens.level3;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Observador que se encargará de escuchar los eventos del teclado sobre el stage del juego.
 * Al pulsar una tecla de salida muestra un dialogo preguntando al jugador si realmente desea salir.
 */

class PlayExitStage extends Stage {

    /**
     * Screen that supplies the levelEnded flag, skin, bundle and target stage.
     */
    final LevelScreen screen;

    PlayExitStage(LevelScreen screen, Viewport viewport) {
        super(viewport);
        this.screen = screen;
    }//PlayExitStage

    @Override
    public boolean keyDown(int keyCode) {
        // BACK or key code 131 opens the dialog, but only while levelEnded is false.
        if (!screen.levelEnded && (keyCode == Input.Keys.BACK || keyCode == 131)) {
            // Set before the dialog is built, so repeated presses cannot stack a second one.
            screen.levelEnded = true;

            Dialog dialog = new PlayExitDialog(this, "", screen.skin, "dialog");
            // Uses the width from before setWidth(200); a width of 140 gives x = 280 - 20 = 260.
            dialog.setPosition(dialog.getWidth() * 2 - dialog.getWidth() / 7, 400); // hardcoded
            // scaleBy adds to the scale, so a scale of 1 becomes 1.2.
            dialog.scaleBy(0.2f, 0.2f);
            dialog.setWidth(200);
            dialog.setHeight(160);
            dialog.getButtonTable().pad(10);
            dialog.getButtonTable().defaults().height(60);
            dialog.getButtonTable().defaults().width(70);
            dialog.setModal(true);
            dialog.setMovable(false);
            dialog.setResizable(false);
            dialog.text(screen.bundle.get("salir"));
            dialog.button(screen.bundle.get("si"), true);
            dialog.button(screen.bundle.get("no"), false);
            screen.stage.addActor(dialog);
        }
        // The key always reaches Stage too, whether or not a dialog opened.
        return super.keyDown(keyCode);
    }//keyDown

}
