/*
 * Resolves the quit prompt raised by ZombieLevelKeyStage. One branch resets levelDone so the
 * screen's back-key handler is live again. The other stops levelMusic, sets a fresh GameOverScreen
 * on the shared game, calls stopMusic and disposes the key stage.
 */
package com.elratec.halloweenzombie.level8;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ZombieLevelQuitDialog extends Dialog {
    final ZombieLevelKeyStage owner;

    ZombieLevelQuitDialog(ZombieLevelKeyStage owner, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.owner = owner;
    }

    @Override
    public void result(Object where) {
        if (where.toString() != "true") {

                owner.owner.levelDone = false;

        } else {

            // Switches to on-demand rendering and requests one frame.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            owner.owner.levelMusic.stop();
            owner.owner.game.setScreen(new GameOverScreen(owner.owner.game));
            owner.owner.stopMusic();
            owner.dispose();
        }
    }
}
