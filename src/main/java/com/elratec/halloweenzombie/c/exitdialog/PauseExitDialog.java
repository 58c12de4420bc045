/*
 * Exit dialog bound to a BackKeyStage: its result either clears the screen's exitDialogShown flag
 * or leaves the level for the game over screen.
 */
package com.elratec.halloweenzombie.c.exitdialog;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class PauseExitDialog extends Dialog{

    final BackKeyStage stage;

    PauseExitDialog(BackKeyStage stage, String title, Skin skin, String windowStyleName){
        super(title, skin, windowStyleName);
        this.stage = stage;
    }

    @Override
    public void result(Object salir){
        if (salir.toString() != "true"){
            stage.screen.exitDialogShown = false;
        }
        else{
            // Rendering drops to on-demand with one frame requested, the level music stops, the
            // game over screen opens, then music is released and the stage disposed.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            stage.screen.levelMusic.stop();
            stage.screen.game.setScreen(new GameOverScreen(stage.screen.game));
            stage.screen.releaseMusic();
            stage.dispose();
        }
    }
}
