/*
 * Acts on the answer to the exit dialog that ExitStage opens. Answering yes stops rendering
 * continuously and stops the music. It then moves the game to a GameOverScreen and disposes the
 * exit stage.
 */
package com.elratec.halloweenzombie.exitdialogs3;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class StageExitDialog extends Dialog {
    final ExitStage exitStage;

    StageExitDialog(ExitStage exitStage, String title, Skin skin, String windowStyle) {
        super(title, skin, windowStyle);
        this.exitStage = exitStage;
    }

    // "true" leaves the level, anything else just closes the dialog
    @Override
    public void result(Object object) {
        if (object.toString() != "true") {
            // Clearing switched lets Back or Escape open the dialog again.
            exitStage.playScreen.switched = false;
        } else {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            exitStage.playScreen.levelMusic.stop();
            exitStage.playScreen.game.setScreen(new GameOverScreen(exitStage.playScreen.game));
            exitStage.playScreen.stopLevelMusic();
            exitStage.dispose();
        }

    }
}
