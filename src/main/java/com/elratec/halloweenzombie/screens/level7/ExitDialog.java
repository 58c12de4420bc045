/*
 * Answers the exit prompt built by ExitKeyStage3 for LevelScreen: yes stops the music, shows the
 * game-over screen and disposes the key stage.
 */
package com.elratec.halloweenzombie.screens.level7;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitDialog extends Dialog {
    final ExitKeyStage3 owner;

    ExitDialog(ExitKeyStage3 exitStage, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        owner = exitStage;
    }

    @Override
    public void result(Object object) {
        // Button objects are true for yes and false for no; no clears transitionLocked so the next
        // Back or Escape opens a new prompt.
        if (object.toString() != "true") {
            owner.owner.transitionLocked = false;
        } else {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            owner.owner.levelMusic.stop();
            owner.owner.game.setScreen(new GameOverScreen(owner.owner.game));
            owner.owner.stopMusic();
            owner.dispose();
        }
    }
}
