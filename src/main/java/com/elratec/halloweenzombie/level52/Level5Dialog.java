/*
 * Exit confirmation dialog for level 5. The yes button passes true, and the dialog then stops the
 * music, switches to the game-over screen and disposes the stage. The no button only clears the
 * screen's open-dialog flag.
 */
package com.elratec.halloweenzombie.level52;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class Level5Dialog extends Dialog {

    final Level5Stage stage;

    Level5Dialog(Level5Stage stage,String title, Skin skin, String windowStyleName){
        super(title, skin, windowStyleName);
        this.stage = stage;
    }

    @Override
    public void result(Object object) {
        if (object.toString() == "true") {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            stage.level.levelMusic.stop();

            stage.level.game.setScreen(new GameOverScreen(stage.level.game));
            stage.level.releaseMusic();
            stage.dispose();
        }
        else {
            // Lets Level5Stage open the dialog again on the next back key.
            stage.level.exitDialogOpen = false;
        }
    }
}
