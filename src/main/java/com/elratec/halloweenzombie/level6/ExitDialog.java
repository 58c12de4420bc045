/*
 * Confirmation dialog shown when the level's back or escape key is pressed. When the button's
 * result reads "true", it stops the music, switches to the game-over screen and disposes the
 * stage. Any other result leaves the level running.
 */
package com.elratec.halloweenzombie.level6;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitDialog extends Dialog {
    final LevelStage stage;

    ExitDialog(LevelStage stage, String title, Skin skin, String name) {
        super(title, skin, name);
        this.stage = stage;
    }

    @Override
    public void result(Object object) {
        if (object.toString() == "true") {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();

            stage.level.levelMusic.stop();
            stage.level.game
                    .setScreen(new GameOverScreen(stage.level.game));
            stage.level.stopMusic();
            stage.dispose();
        } else {
            // Clearing the flag lets LevelStage.keyDown open a fresh dialog on the next back or
            // escape press.
            stage.level.exitPending = false;
        }
    }
}
