/*
 * Opens a yes/no exit dialog for a Level27Screen when BACK or ESCAPE is pressed. The owner's
 * levelEnded flag is shared with ExitDialogTwo, which resets it on "no". On "yes", ExitDialogTwo
 * stops the level music, shows GameOverScreen and disposes this stage.
 */
package com.elratec.halloweenzombie.c.exitprompt;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

/*
	Stage that shows an exit confirmation
	 * dialog when back or escape is pressed.
 */
class ExitStageOne extends Stage {
    final Level27Screen owner;

    ExitStageOne(final Level27Screen level, Viewport view) {
        super(view);
        this.owner = level;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (!this.owner.levelEnded) {
            //back button pressed or ESC button pressed
            if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                // Raising the flag first blocks further popups until the dialog answers "no".
                this.owner.levelEnded = true;
                Dialog dialog = new ExitDialogTwo(this, "", this.owner.skin, "dialog");
                dialog.setPosition(dialog.getWidth() * 2 - dialog.getWidth()
                        / 7, 400);
                dialog.scaleBy(.2f, .2f);
                dialog.setWidth(200f);
                dialog.setHeight(160f);
                dialog.getButtonTable().pad(10.0f);
                dialog.getButtonTable().defaults().height(60f);
                dialog.getButtonTable().defaults().width(70f);
                // Modal, so actors behind it get no input while it is open, and it can be neither
                // dragged nor resized.
                dialog.setModal(true);
                dialog.setMovable(false);
                dialog.setResizable(false);
                dialog.text(this.owner.bundle.get("salir"));
                dialog.button(this.owner.bundle.get("si"), true);
                dialog.button(this.owner.bundle.get("no"), false);
                this.owner.stage.addActor(dialog);
            }
        }
        // Called on every path, so the key still reaches the focused actor.
        return super.keyDown(keycode);
    }

}
