/*
 * Handles the reply to LevelScreen2KeyStage's quit dialog. One branch sets finished back to false
 * so the back key works again. The other stops levelMusic, moves the game to GameOverScreen,
 * releases the sounds and disposes the key stage.
 */
package com.elratec.halloweenzombie.screens.level8;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class LevelScreen2QuitDialog extends Dialog {
    final LevelScreen2KeyStage owner;

    LevelScreen2QuitDialog(LevelScreen2KeyStage owner, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.owner = owner;
    }

    @Override
    public void result(Object where) {
        if (where.toString() != "true") {

                owner.owner.finished = false;

        } else {

            // Switches to on-demand rendering, with one frame requested now.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            owner.owner.levelMusic.stop();
            owner.owner.game.setScreen(new GameOverScreen(owner.owner.game));
            owner.owner.releaseSounds();
            owner.dispose();
        }
    }
}
