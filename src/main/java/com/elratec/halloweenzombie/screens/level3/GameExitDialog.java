package com.elratec.halloweenzombie.screens.level3;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Dialogo que pregunta al usuario si realmente quiere salir del juego.
 */
class GameExitDialog extends Dialog {

    /**
     * Stage that opened this dialog; its game field holds the finishing flag.
     */
    final ExitKeyStage stage;

    GameExitDialog(ExitKeyStage stage, String title, Skin skin, String styleName) {
        super(title, skin, styleName);
        this.stage = stage;
    }//GameExitDialog

    @Override
    public void result(Object value) {

        // value is the object given to button(): true for si, false for no.
        if (value.toString() != "true")
            //Si value no es true quiere decir que pulso el botón no. De esta manera cancelo el estado de saliendo del juego
        {
            // Clearing the flag lets the exit key open the dialog again.
            stage.game.finishing = false;
        } else {

            //Se desactiva el renderizado continuo y se pide un último fotograma
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            // finishing stays true on this path, so the old stage never opens another dialog.
            stage.game.levelMusic.stop();
            stage.game.game.setScreen(new GameOverScreen(stage.game.game));
            stage.game.stopMusic();

            //Eliminamos todos los recursos del observador
            stage.dispose();
        }

    }//result

}//GameExitDialog
