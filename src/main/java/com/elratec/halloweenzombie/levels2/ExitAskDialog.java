/*
 * Answers the modal exit prompt that ExitKeyCaptureStage opens: the true answer leaves the level
 * for the game-over screen, and the false answer lets the key prompt again.
 */
package com.elratec.halloweenzombie.levels2;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitAskDialog extends Dialog {
    final ExitKeyCaptureStage stage;

    ExitAskDialog(ExitKeyCaptureStage stage, String title, Skin skin, String style) {
        super(title, skin, style);
        this.stage = stage;
    }

    @Override
    public void result(Object object) {
        // The No button passes false, which takes this branch and clears the levelWon flag the
        // stage set before opening the dialog.
        if (object.toString() != "true") {
            this.stage.screen.levelWon = false;
            return;
        }
        // Rendering switches to on-demand with one frame requested; music stops before the screen
        // change, and the stage is disposed last.
        Gdx.graphics.setContinuousRendering(false);
        Gdx.graphics.requestRendering();
        this.stage.screen.levelMusic.stop();
        this.stage.screen.game.setScreen(new GameOverScreen(this.stage.screen.game));
        this.stage.screen.unloadLevelMusic();
        this.stage.dispose();
    }
}
