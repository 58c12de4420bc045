package com.elratec.halloweenzombie.level11;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Answer of the exit dialog that LevelStage opens (written when the levels were joined). The buttons
 * pass true (leave for the game-over screen) or false (go back to the level).
 */
class LevelExitDialog extends Dialog {
    final LevelStage owner;

    LevelExitDialog(LevelStage stage, String title, Skin skin, String windowStyle) {
        super(title, skin, windowStyle);
        owner = stage;
    }

    @Override
    public void result(Object obj) {
        if (obj.toString() != "true") {
            owner.owner.coffinSpawned = false;
        } else {
            // With continuous rendering off, one frame is requested so the screen change is drawn.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            owner.owner.levelMusic.stop();
            owner.owner.game.setScreen(new GameOverScreen(owner.owner.game));
            owner.owner.releaseAudio();
            owner.dispose();
        }
    }
}
