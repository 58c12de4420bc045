/*
 * Receives the object passed by the pressed button of LevelScreenKeyStage's quit prompt. One
 * branch hands control back by clearing transitioning. The other ends the level: the music stops,
 * GameOverScreen replaces the screen, stopMusic runs and the key stage is disposed.
 */
package com.elratec.halloweenzombie.level8;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class LevelScreenQuitDialog extends Dialog {
    final LevelScreenKeyStage owner;

    LevelScreenQuitDialog(LevelScreenKeyStage owner, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.owner = owner;
    }

    @Override
    public void result(Object where) {
        if (where.toString() != "true") {
            owner.owner.transitioning = false;
        } else {

            // Renders on demand from now on, with one frame requested right away.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            owner.owner.levelMusic.stop();
            owner.owner.game.setScreen(new GameOverScreen(owner.owner.game));
            owner.owner.stopMusic();
            owner.dispose();

        }
    }
}
