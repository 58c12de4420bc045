/*
 * Confirmation dialog that ZombieLevelExitStage opens for a ZombieLevelScreen; its answer either
 * lets play resume or ends the level on GameOverScreen.
 */
package com.elratec.halloweenzombie.exitdialogs;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ZombieLevelExitDialog extends Dialog {

    final ZombieLevelExitStage owner;

    ZombieLevelExitDialog(ZombieLevelExitStage owner,String title,Skin skin,String windowStyleName){
        super(title,skin,windowStyleName);
        this.owner = owner;
    }

    @Override
    public void result(Object object) {
        // On the false answer, transitioning is reset so the exit dialog can be opened again. On
        // true, rendering becomes on-demand with one frame requested, the looped music stops,
        // GameOverScreen is shown, level assets are unloaded and the exit stage is disposed.
        if (object.toString()!= "true")
            owner.owner.transitioning = false;
        else{
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            owner.owner.looped.stop();
            owner.owner.game.setScreen(new GameOverScreen(owner.owner.game));
            owner.owner.unloadLevelAssets();
            owner.dispose();
        }
    }

}
