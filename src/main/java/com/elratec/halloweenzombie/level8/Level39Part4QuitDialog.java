/*
 * Handles the answer from Level39Part4KeyStage's quit prompt and reaches the screen through that
 * stage's owner field. One branch clears ended so the key can open the prompt again. The other
 * stops the music, shows GameOverScreen, frees the audio and disposes the key stage.
 */
package com.elratec.halloweenzombie.level8;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class Level39Part4QuitDialog extends Dialog {
    final Level39Part4KeyStage owner;

    Level39Part4QuitDialog(Level39Part4KeyStage owner, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.owner = owner;
    }

    @Override
    public void result(Object where) {
        if (where.toString() != "true") {

                owner.owner.ended = false;

        } else {

            // Switches to on-demand rendering and asks for one frame so the screen change still
            // gets drawn.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            owner.owner.levelMusic.stop();
            owner.owner.game.setScreen(new GameOverScreen(owner.owner.game));
            owner.owner.releaseAudio();
            owner.dispose();
        }
    }
}
