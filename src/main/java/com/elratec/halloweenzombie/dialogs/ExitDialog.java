/*
 * Confirmation dialog over a level: when the chosen button's object prints as "true", it switches
 * to on-demand rendering, stops the level music, opens the game-over screen and disposes the
 * prompt stage; any other choice returns control to the level.
 */
package com.elratec.halloweenzombie.dialogs;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitDialog extends Dialog {

    final ExitPromptStage stage;

    ExitDialog(ExitPromptStage stage, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.stage = stage;
    }

    @Override
    public void result(Object option) {
        // option is the object given to the clicked button
        if (option.toString() == "true") {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            stage.level.levelMusic.stop();
            stage.level.game.setScreen(new GameOverScreen(stage.level.game));
            stage.level.stopMusic();
            stage.dispose();
        } else {
            // Clearing the flag lets the level's switch to the next level in updateKids run again.
            stage.level.dialogOpen = false;
        }
    }
}
