/*
 * Processes the exit prompt's answer for a LevelScreen2. No clears paused so Back works again; Yes
 * stops and releases music, shows a GameOverScreen and disposes the prompt's stage.
 */
package com.elratec.halloweenzombie.screens.level2;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ConfirmExitDialogA extends Dialog {
    final BackKeyStageA owner;

    ConfirmExitDialogA(BackKeyStageA stage, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.owner = stage;
    }

    @Override
    public void result(Object obj) {
        if (obj.toString() != "true") {
            owner.owner.paused = false;
            return;
        }

        // Rendering turns on-demand, with one frame requested so the change shows.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();

        owner.owner.levelMusic.stop();

        owner.owner.game.setScreen(new GameOverScreen(owner.owner.game));

        owner.owner.releaseMusic();

        owner.dispose();
    }
}
