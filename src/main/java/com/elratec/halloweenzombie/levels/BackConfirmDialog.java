/*
 * Reacts to the answer from the prompt that BackSceneStage opens for a Level30Screen. Yes leaves
 * the level for GameOverScreen: it stops levelMusic, sets the new screen, calls unloadLevelAudio
 * and disposes the stage.
 */
package com.elratec.halloweenzombie.levels;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class BackConfirmDialog extends Dialog {
    final BackSceneStage stage;

    BackConfirmDialog(BackSceneStage stage_, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        stage = stage_;
    }

    @Override
    public void result(Object obj) {
        // On no, levelEnding is cleared and the level stays.
        if (obj.toString() != "true") {
            stage.host.levelEnding = false;
        } else {
            // Rendering turns on-demand here, and requestRendering keeps one more frame coming so
            // the new screen can appear.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            stage.host.levelMusic.stop();
            stage.host.game.setScreen(new GameOverScreen(stage.host.game));
            stage.host.unloadLevelAudio();
            stage.dispose();
        }
    }
}
