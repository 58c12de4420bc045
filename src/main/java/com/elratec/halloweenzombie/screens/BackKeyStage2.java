/*
 * Stage that, on the Back key, switches continuous rendering off, requests one more frame, moves
 * the game to a new LevelSelectScreen and disposes itself, then still passes the key to the base
 * Stage.
 */
package com.elratec.halloweenzombie.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

class BackKeyStage2 extends Stage {

    final MenuScreen screen;

    BackKeyStage2(MenuScreen screen, Viewport viewport) {
        super(viewport);

        this.screen = screen;

    }

    @Override
    public boolean keyDown(int keyCode) {
        if (keyCode == Input.Keys.BACK) {
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();

            screen.game.setScreen(new LevelSelectScreen(screen.game));



            this.dispose();

        }

        return super.keyDown(keyCode);
    }

}
