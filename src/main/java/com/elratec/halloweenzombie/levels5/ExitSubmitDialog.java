/*
 * Result handler for one level screen's exit dialog. Depending on the clicked button's object, it
 * either clears levelFinished or stops the music, shows the game-over screen, unloads the level
 * music and disposes the stage that built the dialog.
 */
package com.elratec.halloweenzombie.levels5;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitSubmitDialog extends Dialog {
    final BackKeyPopupDialogStage outer;

    ExitSubmitDialog(BackKeyPopupDialogStage ownerStage, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.outer = ownerStage;
    }

    @Override
    public void result(Object object) {
        if ((object.toString() != "true")) {
            // Clearing the flag re-enables the back-key prompt and leaves the level running.
            this.outer.outer.levelFinished = false;
        } else {
            // Turning off continuous rendering and requesting one frame draws a single frame on
            // demand.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            this.outer.outer.levelMusic.stop();
            this.outer.outer.game.setScreen(new GameOverScreen(this.outer.outer.game));
            this.outer.outer.unloadLevelMusic();
            this.outer.dispose();
        }
    }
}
