/*
 * A yes/no dialog for leaving the level. A negative answer clears the level's exitDialogOpen flag
 * so Back or Escape can open the dialog again. A positive answer stops the music, opens the
 * game-over screen and disposes the stage.
 */
package com.elratec.halloweenzombie.screens.level4;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitDialog extends Dialog {
    final LevelStage stage;

    ExitDialog(LevelStage stage, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.stage = stage;
    }

    @Override
    public void result(Object object) {
        if (object.toString() != "true") {
            this.stage.level.exitDialogOpen = false;
        } else {
            // Rendering goes back to on-demand mode, and requestRendering makes sure the next
            // screen still draws at least one frame.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            this.stage.level.levelMusic.stop();
            this.stage.level.game.setScreen(new GameOverScreen(this.stage.level.game));
            this.stage.level.stopLevelAudio();
            this.stage.dispose();
        }

    }
}
