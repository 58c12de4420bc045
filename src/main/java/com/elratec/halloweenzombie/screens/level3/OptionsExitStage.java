package com.elratec.halloweenzombie.screens.level3;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * Observador que se encargará de escuchar los eventos del teclado sobre el stage del juego.
 * Al pulsar una tecla de salida muestra un dialogo preguntando al jugador si realmente desea salir.
 */
class OptionsExitStage extends Stage {

    /**
     * Screen that supplies the levelDone flag, skin, bundle and the stage the dialog is added to.
     */
    final Level35Screen2 screen;

    OptionsExitStage(Level35Screen2 screen, Viewport viewport) {
        super(viewport);
        this.screen = screen;
    }//OptionsExitStage

    @Override
    public boolean keyDown(int keyCode) {

        //Evita abrir otro dialogo mientras se está preguntando al jugador si realmente quiere salir del juego
        if (!screen.levelDone && (keyCode == Input.Keys.BACK || keyCode == 131)) {

            // Set before the dialog exists; only OptionsExitDialog clears it, on the no answer.
            screen.levelDone = true;

            //Se configura el dialogo que pregunta al usuario si quiere realmente salir o continuar en el juego
            Dialog dialog = new OptionsExitDialog(this, "", screen.skin, "dialog");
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
            // si hands true and no hands false to OptionsExitDialog.result.
            dialog.button(screen.bundle.get("si"), true);
            dialog.button(screen.bundle.get("no"), false);
            screen.stage.addActor(dialog);
        }//if
        // The key always reaches Stage too, whether or not a dialog opened.
        return super.keyDown(keyCode);
    }//keyDown

}//OptionsExitStage
