/*
 * Confirmation dialog for an ExitStage: declining clears the level's dialog flag, while confirming
 * stops music, opens the game-over screen and disposes the stage.
 */
package com.elratec.halloweenzombie.exit;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class QuitDialog extends Dialog {
    final ExitStage screen;
    QuitDialog(ExitStage screen, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.screen = screen;

    }

    @Override
    public void result(Object obj) {
        if(obj.toString() != "true") {
            screen.level.exitDialogShown = false;
        } else {
            // the player confirmed leaving the level
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            screen.level.levelMusic.stop();
            screen.level.game.setScreen( new GameOverScreen( screen.level.game ) );
            screen.level.stopMusic();
            screen.dispose();
        }
    }
}
