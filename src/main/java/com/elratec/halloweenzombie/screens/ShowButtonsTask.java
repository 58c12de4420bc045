/*
 * Timer task that, when run, adds the game-over screen's two buttons by calling addButtons.
 */
package com.elratec.halloweenzombie.screens;

import java.util.TimerTask;

class ShowButtonsTask extends TimerTask {

    final GameOverScreen screen;

    ShowButtonsTask(GameOverScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.addButtons();
    }

}
