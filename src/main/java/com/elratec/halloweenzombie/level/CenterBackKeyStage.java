/*
 * Turns Escape or Back on a LevelScreen5 into a single modal yes/no exit dialog. keyDown sets the
 * screen's levelDone flag and builds an ExitConfirmDialog, and that dialog's no answer clears the
 * flag, so the flag gates the next key press.
 */
package com.elratec.halloweenzombie.level;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;

class CenterBackKeyStage extends Stage {

     final LevelScreen5 owner;

     CenterBackKeyStage(LevelScreen5 owner, Viewport viewport) {
          super(viewport);
          this.owner = owner;
     }

     @Override
     public boolean keyDown(int keyCode) {
          // Back or Escape opens the exit confirmation once
          if (!owner.levelDone && (keyCode == Input.Keys.ESCAPE ||
                  keyCode == Input.Keys.BACK)) {

               // Set first, so repeated presses add no second dialog until a no answer clears it.
               owner.levelDone = true;
               final ExitConfirmDialog dialog = new ExitConfirmDialog(
                       this, "", owner.skin, "dialog");

               // Uses the width from before setWidth(200): a width of 140 would give x = 280 - 20
               // = 260.
               dialog.setPosition(dialog.getWidth() * 2 - (dialog.getWidth() / 7), 400);
               dialog.scaleBy(.2f, .2f);
               dialog.setWidth(200);
               dialog.setHeight(160);

               dialog.getButtonTable().pad(10);
               dialog.getButtonTable().defaults().height(60);
               dialog.getButtonTable().defaults().width(70);

               dialog.setModal(true);
               dialog.setMovable(false);
               dialog.setResizable(false);

               dialog.text(owner.strings.get("salir"));
               dialog.button(owner.strings.get("si"), true);
               dialog.button(owner.strings.get("no"), false);

               owner.stage.addActor(dialog);
          }
          return super.keyDown(keyCode);
     }
}
