/*
 * Carries out the answer from LevelTwoKeyStage's quit prompt on its LevelTwoScreen. Clearing
 * transitioning lets the key handler prompt again. Otherwise the music stops, GameOverScreen takes
 * over, stopMusic runs and the key stage is disposed.
 */
package com.elratec.halloweenzombie.pause;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class LevelTwoQuitDialog extends Dialog {
    final LevelTwoKeyStage owner;

    LevelTwoQuitDialog(LevelTwoKeyStage owner, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.owner = owner;
    }

    @Override
    public void result(Object where) {
        if (where.toString() != "true") {
                owner.owner.transitioning = false;
        } else {

            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            owner.owner.levelMusic.stop();
            owner.owner.game.setScreen(new GameOverScreen(owner.owner.game));
            owner.owner.stopMusic();
            // Disposed last, once the screen has switched away.
            owner.dispose();

        }
    }

}
