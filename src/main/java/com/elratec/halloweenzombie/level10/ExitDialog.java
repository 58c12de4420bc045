/*
 * Confirmation dialog built by ExitStage; on a yes result it stops the level's music, switches the
 * game to GameOverScreen and disposes the stage.
 */
package com.elratec.halloweenzombie.level10;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Dialogo modal de salida del nivel: al confirmar abandona el juego y muestra la
 * pantalla de game over.
 */
class ExitDialog extends Dialog{
    final ExitStage stage;

   ExitDialog(ExitStage stage, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.stage=stage;
    }

        @Override
        public void result (Object resultObject) {
            // ExitStage binds the yes button to true and no to false; any other result just clears
            // exitDialogOpen, so the back key can open a new dialog.
            if(resultObject.toString()!="true"){
                stage.screen.exitDialogOpen = false;
                return;
            }
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            stage.screen.levelMusic.stop();
            stage.screen.game.setScreen(new GameOverScreen(stage.screen.game));
            stage.screen.stopMusic();
            stage.dispose();
        }

}
