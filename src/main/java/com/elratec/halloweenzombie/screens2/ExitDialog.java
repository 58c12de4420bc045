package com.elratec.halloweenzombie.screens2;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

// Dialog de confirmacion que decide el desenlace del usuario:
// "si" termina en GameOverScreen; "no" cierra el dialog y sigue el juego.
class ExitDialog extends Dialog {
    final ExitStage stage;

    ExitDialog(ExitStage stage, String title, Skin skin, String windowStyle) {
        super(title, skin, windowStyle);
        this.stage = stage;
    }

    // La clave de retorno llega desde los botones: si es "true" el usuario
    // acepto salir, cualquier otro valor se trata como cancelar.
    @Override
    public void result(Object object) {
        // The buttons pass Boolean true or false. Clearing the flag on "no" lets the next Back
        // press open a new dialog.
        if (object.toString() != "true") {
            stage.screen.exitDialogOpen = false;
        } else {
            // Apagar render continuo y pedir un ultimo frame.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();

            // Level music stops before the screen switch. stopMusic then also unloads the boss
            // track from the shared AssetManager.
            stage.screen.levelMusic.stop();
            stage.screen.game.setScreen(new GameOverScreen(stage.screen.game));
            stage.screen.stopMusic();
            stage.dispose();
        }
    }
}
