/*
 * Yes/no dialog opened by BackKeyStage. result gets the object of the clicked button: true for the
 * "si" button, false for "no". One branch clears levelFinished so Back can ask again. The other
 * stops the music, opens GameOverScreen and disposes the stage.
 */
package com.elratec.halloweenzombie.levels6;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitDialog extends Dialog {
    final BackKeyStage owner;
    ExitDialog(BackKeyStage backKeyStage, String title, Skin skin, String dialog) {
        super(title, skin, dialog);
        owner=backKeyStage;
    }
    @Override
    public void result(Object obj) {
        if (obj.toString()!="true") {
            //GO BACK TO GAME
            owner.owner.levelFinished = false;
        } else {
            //LEAVE LEVEL
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            owner.owner.levelMusic.stop();
            owner.owner.game.setScreen(new GameOverScreen(owner.owner.game));
            owner.owner.stopMusic();
            owner.dispose();
        }
    }
}
