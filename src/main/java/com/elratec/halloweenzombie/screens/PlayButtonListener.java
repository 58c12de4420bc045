/*
 * Touch listener for the menu's play button: touchDown returns true so touchUp is delivered, and
 * touchUp disposes the menu screen before asking the game to show a new LevelSelectScreen.
 */
package com.elratec.halloweenzombie.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

class PlayButtonListener extends InputListener {

    final MenuScreen2 screen;

    PlayButtonListener(MenuScreen2 screen) {
        this.screen = screen;
    }

    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        screen.dispose();

        screen.game.setScreen(new LevelSelectScreen(screen.game));

    }

}
