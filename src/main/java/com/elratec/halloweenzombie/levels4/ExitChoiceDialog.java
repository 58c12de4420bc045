/*
 * Exit dialog created by the back-key stage of one level screen. Its result method either clears
 * that screen's finished flag or stops music, switches to the game-over screen and disposes the
 * stage that made the dialog.
 */
package com.elratec.halloweenzombie.levels4;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitChoiceDialog extends Dialog {
    final BackKeyPopupStage outer;

    ExitChoiceDialog(BackKeyPopupStage ownerStage, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.outer = ownerStage;
    }

    @Override
    public void result(Object object) {
        if (object.toString() != "true") {
            // Without this reset the guard in keyDown would block every later back press.
            this.outer.outer.finished = false;
        } else {
            // On-demand rendering is set, then a single frame is requested.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            this.outer.outer.levelMusic.stop();
            this.outer.outer.game.setScreen(new GameOverScreen(this.outer.outer.game));
            this.outer.outer.stopMusic();
            this.outer.dispose();
        }
    }

}
