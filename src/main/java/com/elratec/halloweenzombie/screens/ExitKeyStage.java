/*
 * Stage for the main menu whose Back key handler clears every asset in the menu's AssetManager and
 * asks the application to exit; every key, Back included, is then also passed to the base Stage.
 */
package com.elratec.halloweenzombie.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

class ExitKeyStage extends Stage {

    final MenuScreen2 screen;

    ExitKeyStage(MenuScreen2 screen, Viewport viewport) {
        super(viewport);

        this.screen = screen;

    }

    @Override
    public boolean keyDown(int keyCode) {
        // Back key unloads all assets and quits the game
        if (keyCode == Input.Keys.BACK) {
            screen.assets.clear();

            Gdx.app.exit();

        }

        return super.keyDown(keyCode);
    }

}
