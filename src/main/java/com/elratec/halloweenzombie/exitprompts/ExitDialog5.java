/*
 * Answers the exit prompt built by ExitKeyStage5, reaching the level screen through that stage's
 * owner field.
 */
package com.elratec.halloweenzombie.exitprompts;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitDialog5 extends Dialog {
    final ExitKeyStage5 owner;

    ExitDialog5(ExitKeyStage5 exitStage, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        owner = exitStage;
    }

    @Override
    public void result(Object object) {
        // The object is the one given with the clicked button, true for yes and false for no; no
        // clears levelFinished so Back or Escape can open a fresh prompt.
        if (object.toString() != "true") {
            owner.owner.levelFinished = false;
        } else {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            owner.owner.levelMusic.stop();
            owner.owner.game.setScreen(new GameOverScreen(owner.owner.game));
            owner.owner.releaseMusic();
            owner.dispose();
        }
    }
}
