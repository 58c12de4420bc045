/*
 * Answers the dialog opened by MenuBackKeyStage, whose buttons pass true or false to result. No
 * clears the Level40Screen levelEnding flag so Back works again; yes stops music, shows
 * GameOverScreen, then disposes the stage.
 */
package com.elratec.halloweenzombie.level;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class MenuExitConfirmDialog extends Dialog {

     final MenuBackKeyStage owner;

     MenuExitConfirmDialog(MenuBackKeyStage owner, String title, Skin skin, String windowStyleName) {
          super(title, skin, windowStyleName);
          this.owner = owner;
     }

     @Override
     public void result(Object obj) {
          if (obj.toString() != "true") {
               owner.owner.levelEnding = false;
          } else {
               // Drawing switches to on-demand and one frame is requested before the screen
               // changes.
               Gdx.graphics.setContinuousRendering(false);
               Gdx.graphics.requestRendering();
               owner.owner.levelMusic.stop();
               owner.owner.game.setScreen(new GameOverScreen(owner.owner.game));
               owner.owner.releaseAudio();
               owner.dispose();
          }
     }
}
