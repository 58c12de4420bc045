/*
 * Confirmation dialog that ZombieLevel2ExitStage opens for a ZombieLevelScreen2; its answer either
 * lets play resume or ends the level on GameOverScreen.
 */
package com.elratec.halloweenzombie.exitdialogs;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ZombieLevel2ExitDialog extends Dialog {

    final ZombieLevel2ExitStage owner;

    ZombieLevel2ExitDialog(ZombieLevel2ExitStage owner, String title, Skin skin, String windowStyleName) {
        super(title, skin, windowStyleName);
        this.owner = owner;
    }

    @Override
    public void result(Object object) {
        // The "no" button passes false; that path clears levelDone so a later Back or Escape can
        // open a new dialog. On "si", the music stops, the screen changes, unloadLevel runs, and
        // the exit stage is disposed last.
        if (object.toString() != "true")
            owner.owner.levelDone = false;
        else {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            owner.owner.levelMusic.stop();
            owner.owner.game.setScreen(new GameOverScreen(owner.owner.game));
            owner.owner.unloadLevel();
            owner.dispose();
        }
    }

}
