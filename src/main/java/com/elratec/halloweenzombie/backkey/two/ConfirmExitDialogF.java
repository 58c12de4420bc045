/*
 * Acts on the answer from BackKeyStageD's dialog: No restores back-key handling for the
 * Level28Screen3, while Yes tears the level down and shows a GameOverScreen.
 */
package com.elratec.halloweenzombie.backkey.two;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ConfirmExitDialogF extends Dialog {
    final BackKeyStageD owner;

    ConfirmExitDialogF(BackKeyStageD stage, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.owner = stage;
    }

    @Override
    public void result(Object obj) {
        if (obj.toString() != "true") {
            owner.owner.levelEnded = false;
            return;
        }

        // Rendering becomes on-demand; requestRendering asks for one frame so the switch is still
        // drawn.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();

        owner.owner.levelMusic.stop();

        owner.owner.game.setScreen(new GameOverScreen(owner.owner.game));

        owner.owner.disposeAudio();

        owner.dispose();
    }
}
