package com.elratec.halloweenzombie.screens.level3;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class PlayExitDialog extends Dialog{

    /**
     * Stage that opened this dialog; screen.screen holds the levelEnded flag.
     */
    final PlayExitStage screen;

    PlayExitDialog(PlayExitStage screen, String title, Skin skin, String styleName) {
        super(title, skin, styleName);
        this.screen = screen;
    }//PlayExitDialog

    @Override
    public void result(Object value) {

        // value is the object given to button(): true for si, false for no.
        if (value.toString() != "true")
            //Si value no es true quiere decir que pulso el botón no. De esta manera cancelo el estado de saliendo del juego
        {
            // Clearing levelEnded lets the exit key open the dialog again.
            screen.screen.levelEnded = false;
        } else {

            //Se desactiva el renderizado continuo y se pide un último fotograma
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            // levelEnded stays true here, so the old stage never opens another dialog.
            screen.screen.levelMusic.stop();
            screen.screen.game.setScreen(new GameOverScreen(screen.screen.game));
            screen.screen.releaseAudio();

            //Eliminamos todos los recursos del observador
            screen.dispose();
        }

    }//result

}//PlayExitDialog
