/*
 * Handles the answer to the quit prompt. A yes answer stops the level music, switches rendering to
 * on-demand and shows GameOverScreen. It then releases the level's music and disposes the stage.
 * Any other answer only clears the screen's dialogOpen flag so the prompt can open again.
 */
package com.elratec.halloweenzombie.level9;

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
    public void result(Object obj) {

        // LevelStage adds the yes button with value true and the no button with value false, so
        // obj is the Boolean of the pressed button.
        if (obj.toString() != "true") {
            stage.levelScreen.dialogOpen = false;
        } else {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            stage.levelScreen.levelMusic.stop();
            stage.levelScreen.game.setScreen(new GameOverScreen(stage.levelScreen.game));
            stage.levelScreen.releaseMusic();
            // Only the stage is disposed here; the LevelScreen's own dispose is not called on this
            // path.
            stage.dispose();
        }
    }
}
