/*
 * Acts on the answer chosen in the Back-key exit dialog of the second-part level screen.
 */
package com.elratec.halloweenzombie.screens.level2;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitDialogD extends Dialog {

    final BackKeyStageD owner;

    ExitDialogD(BackKeyStageD owner, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.owner = owner;
    }

    @Override
    public void result(Object obj) {

        String resulString = obj.toString();
        if (resulString != "true") {
            // Declining resets levelEnded, so that a later Back press opens a new dialog.
            this.owner.owner.levelEnded = false;
        } else {
            // Confirming stops continuous rendering, requests one frame, halts the level music,
            // moves to the game-over screen and disposes the level sounds.
            Gdx.graphics.setContinuousRendering(false);

            Gdx.graphics.requestRendering();
            owner.owner.levelMusic.stop();
            owner.owner.game.setScreen(new GameOverScreen(this.owner.owner.game));
            this.owner.owner.disposeSounds();
            // disposes the owning stage
            owner.dispose();

        }
    }
}
