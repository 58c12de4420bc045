package com.elratec.halloweenzombie.screens.level3;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Actor Especial utilizado para mostrar el dialogo con dos botones: SI - NO.
 */
class OptionsExitDialog extends Dialog {

    /**
     * Stage that opened this dialog; screen.screen holds the levelDone flag.
     */
    final OptionsExitStage screen;

    OptionsExitDialog(OptionsExitStage screen, String title, Skin skin, String dialog) {
        super(title, skin, dialog);
        this.screen = screen;
    }

    @Override
    public void result(Object value) {

        // value is the object given to button(): true for si, false for no.
        if (value.toString() != "true")
            //Si value no es true quiere decir que pulso el botón no. De esta manera cancelo el estado de saliendo del juego
            {
            // Clearing levelDone lets the exit key open the dialog again.
            screen.screen.levelDone = false;
        } else {

            //Se desactiva el renderizado continuo y se pide un último fotograma
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            // levelDone stays true on this path, so the old stage never opens another dialog.
            screen.screen.levelMusic.stop();
            screen.screen.game.setScreen(new GameOverScreen(screen.screen.game));
            screen.screen.releaseAudio();

            //Eliminamos todos los recursos del observador
            screen.dispose();
        }

    }//result

}//OptionsExitDialog
