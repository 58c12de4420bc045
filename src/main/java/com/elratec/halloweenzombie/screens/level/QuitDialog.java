/*
 * Dialog answer handler: "no" just clears the screen's exitDialogOpen flag.
 */
package com.elratec.halloweenzombie.screens.level;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class QuitDialog extends Dialog {

    final LevelStage levelStage;

    QuitDialog(LevelStage levelStage, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.levelStage = levelStage;
    }

    @Override
    public void result(Object object) {
        // "yes" stops continuous rendering and the music, opens GameOverScreen and disposes the
        // stage.
        if (object.toString() != "true") {
            levelStage.screen.exitDialogOpen = false;
        } else {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            levelStage.screen.levelMusic.stop();
            levelStage.screen.game.setScreen(new GameOverScreen(levelStage.screen.game));

            levelStage.screen.stopMusic();
            levelStage.dispose();
        }
    }
}
