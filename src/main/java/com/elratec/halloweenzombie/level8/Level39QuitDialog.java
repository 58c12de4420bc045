/*
 * Acts on the quit prompt's answer for Level39KeyStage's screen. Clearing gameOver re-arms the
 * BACK/ESCAPE handler. The other branch stops levelMusic, swaps to a new GameOverScreen, calls
 * stopMusic and disposes the key stage.
 */
package com.elratec.halloweenzombie.level8;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class Level39QuitDialog extends Dialog {
    final Level39KeyStage owner;

    Level39QuitDialog(Level39KeyStage owner, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.owner = owner;
    }

    @Override
    public void result(Object where) {
        if (where.toString() != "true") {

                owner.owner.gameOver = false;

        } else {

            // Rendering becomes on-demand here, and requestRendering queues one frame so the
            // switch is drawn.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            owner.owner.levelMusic.stop();
            owner.owner.game.setScreen(new GameOverScreen(owner.owner.game));
            owner.owner.stopMusic();
            owner.dispose();
        }
    }
}
