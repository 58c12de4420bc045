package com.elratec.halloweenzombie.c.exitprompt;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/*
    Exit confirmation popup: "yes" stops the music,
    leaves the level and disposes the stage,
    "no" allows the popup to be shown again.
 */
class ExitDialogTwo extends Dialog {
    final ExitStageOne owner;

    ExitDialogTwo(final ExitStageOne owner, String title,
                  Skin skin, String style) {
        super(title, skin, style);
        this.owner = owner;
    }

    /**
     * ok is the Boolean that ExitStageOne passed to button(): true for "si", false for "no". On
     * "si" the flag stays set, so no second popup can open.
     */
    @Override
    public void result(Object ok) {
        if (ok.toString() == "true") {
            // Rendering becomes on-demand, and one frame is requested so the change is drawn.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            this.owner.owner.levelMusic.stop();
            this.owner.owner.game.setScreen(new GameOverScreen(this.owner.owner.game));
            this.owner.owner.stopLevelMusic();
            this.owner.dispose();
        } else {
            // Clearing the flag lets back or escape open the popup again.
            this.owner.owner.levelEnded = false;
        }
    }
}
