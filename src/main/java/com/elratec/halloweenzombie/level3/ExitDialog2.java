/*
 * Handles the dialog's answer: any result other than "true" clears the owner's exiting flag, while
 * "true" stops music and audio, shows the game-over screen and disposes the owning stage.
 */
package com.elratec.halloweenzombie.level3;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitDialog2 extends Dialog {

    final BackKeyStage owner;

    ExitDialog2(BackKeyStage owner, String title, Skin skin, String windowStyleName) {

        super(title, skin, windowStyleName);
        this.owner = owner;
    }

    @Override
    public void result(Object obj) {

        if (obj.toString() != "true") {

            this.owner.game.exiting = false;
        } else {

            // With continuous rendering off, libGDX draws frames only on request, so one frame is
            // requested here to let the screen change show.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            this.owner.game.levelMusic.stop();
            this.owner.game.game.setScreen(new GameOverScreen(this.owner.game.game));
            this.owner.game.stopAudio();
            this.owner.dispose();

        }

    }

}
