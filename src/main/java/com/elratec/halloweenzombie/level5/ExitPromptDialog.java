/*
 * Answers an exit prompt owned by a BackKeyStage whose game field holds the level state. Yes stops
 * levelMusic, shows a GameOverScreen built from host.game.game, calls stopMusic and disposes the
 * stage. No only resets the switched flag.
 */
package com.elratec.halloweenzombie.level5;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitPromptDialog extends Dialog {
    final BackKeyStage host;

    ExitPromptDialog(BackKeyStage host_, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        host = host_;
    }

    @Override
    public void result(Object obj) {
        // A no answer resets host.game.switched so the prompt can reopen.
        if (obj.toString() != "true") {
            host.game.switched = false;
        } else {
            // Switches to on-demand rendering and asks for a single frame, so the screen change is
            // still drawn without continuous rendering.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            host.game.levelMusic.stop();
            host.game.game.setScreen(new GameOverScreen(host.game.game));
            host.game.stopMusic();
            host.dispose();
        }
    }
}
