/*
 * Handles the answer of the exit dialog that LevelExitPromptStage opens. The first branch only
 * clears the level's dialogOpen flag, so the prompt can open again. The second branch stops
 * continuous rendering and the level music, switches to GameOverScreen, releases the music and
 * disposes the prompt stage.
 */
package com.elratec.halloweenzombie.dialogs;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

 class ExitDialog2 extends Dialog {
    final LevelExitPromptStage promptStage;

    ExitDialog2(final LevelExitPromptStage promptStage, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.promptStage = promptStage;
    }

    @Override
    public void result(Object object) {
        if (object.toString() != "true") {
            promptStage.level.dialogOpen = false;
        } else {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            promptStage.level.levelMusic.stop();
            promptStage.level.game.setScreen(new GameOverScreen(promptStage.level.game));
            promptStage.level.releaseMusic();
            promptStage.dispose();
        }
    }
}
