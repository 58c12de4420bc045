/*
 * Turns a BACK or ESCAPE press on a level screen into a modal yes/no quit dialog, using the
 * screen's skin and bundle text. The screen's gameOver flag is set first, so repeat presses open
 * no new dialog until Level39QuitDialog answers.
 */
package com.elratec.halloweenzombie.level8;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class Level39KeyStage extends Stage {
    final Level39Screen owner;

    Level39KeyStage(Level39Screen owner, Viewport viewport) {
        super(viewport);
        this.owner = owner;
    }

    @Override
    public boolean keyDown(int keyCode) {
        if (!owner.gameOver) {
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                owner.gameOver = true;
                Dialog frame = new Level39QuitDialog(this, "", owner.skin, "dialog");
                // x is read before setWidth(200), so it comes from the earlier width w as 2w -
                // w/7; w = 70 gives 140 - 10 = 130.
                frame.setPosition(frame.getWidth() * 2 - frame.getWidth() / 7, 400);
                frame.scaleBy(.2F, .2F);
                frame.setWidth(200);
                frame.setHeight(160);
                frame.getButtonTable().pad(10);
                // Defaults set here apply to the two buttons added below, so each button is 70
                // wide and 60 high.
                frame.getButtonTable().defaults().height(60);
                frame.getButtonTable().defaults().width(70);
                frame.setModal(true);
                frame.setMovable(false);
                frame.setResizable(false);
                frame.text(owner.bundle.get("salir"));
                frame.button(owner.bundle.get("si"), true);
                frame.button(owner.bundle.get("no"), false);

                owner.stage.addActor(frame);
            }
        }
        return super.keyDown(keyCode);
    }

}
