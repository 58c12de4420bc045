package com.elratec.halloweenzombie.dialogs3;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class SettingsExitDialog extends Dialog {
    final MenuBackKeyStage settingsScreen;

    SettingsExitDialog(MenuBackKeyStage settingsScreen, String title, Skin skin, String windowStyle) {
        super(title, skin, windowStyle);
        this.settingsScreen = settingsScreen;
    }

    // "true" leaves the screen, anything else just closes the dialog
    @Override
    public void result(Object object) {
        if (object.toString() != "true") {
            // Closing without leaving resets advancing, so the screen no longer counts a dialog
            // as open.
            settingsScreen.screen.advancing = false;
        } else {
            // Continuous rendering stops, and one frame is requested so the screen change still
            // gets drawn.
            Gdx.graphics.setContinuousRendering(false);
            Gdx.graphics.requestRendering();
            settingsScreen.screen.levelMusic.stop();
            settingsScreen.screen.game.setScreen(new GameOverScreen(settingsScreen.screen.game));
            // Music stops before the switch, and resources are released only after GameOverScreen
            // is set.
            settingsScreen.screen.disposeAudio();
            settingsScreen.dispose();
        }
    }
}
