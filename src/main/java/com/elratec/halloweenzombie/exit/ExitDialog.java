/*
 * Handles the answer to the exit prompt. A true answer stops the level music, shows the game-over
 * screen, releases audio and disposes the exit stage. Any other answer clears levelOver so the
 * prompt can open again.
 */
package com.elratec.halloweenzombie.exit;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitDialog extends Dialog {
    private final ExitStage2 stage;

    ExitDialog(ExitStage2 exitStage, String title, Skin skin, String styleName) {
        super(title, skin, styleName);
        this.stage = exitStage;
    }

    @Override
    public void result(final Object object) {
        if (object.toString() == "true") {
            // Switches to on-demand rendering and asks for one frame before the screen change.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            stage.game.levelMusic.stop();
            stage.game.game.setScreen(new GameOverScreen(stage.game.game));
            stage.game.releaseAudio();
            stage.dispose();
        } else {
            stage.game.levelOver = false;
        }
    }
}
