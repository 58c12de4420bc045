/*
 * Opens a modal quit prompt when BACK or ESCAPE reaches this stage, with localized text and yes/no
 * buttons whose result objects are true and false. The owner's ended flag is the guard: once it is
 * set, keys fall through with no new dialog until Level39Part4QuitDialog resets it.
 */
package com.elratec.halloweenzombie.level8;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class Level39Part4KeyStage extends Stage {
    final Level39Part4Screen owner;

    Level39Part4KeyStage(Level39Part4Screen owner, Viewport viewport) {
        super(viewport);
        this.owner = owner;
    }
    @Override
    public boolean keyDown(int keyCode) {
        if(!owner.ended) {
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.ESCAPE) {
                owner.ended = true;
                Dialog frame = new Level39Part4QuitDialog(this, "", owner.skin, "dialog");
                frame.setPosition(frame.getWidth() * 2 - frame.getWidth() / 7, 400);
                // Adds 0.2 to each scale axis, so the default scale of 1 becomes 1.2.
                frame.scaleBy(.2F, .2F);
                frame.setWidth(200);
                frame.setHeight(160);
                frame.getButtonTable().pad(10);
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
        // Every key, whether or not it opened the dialog, still goes to the base Stage for its
        // usual dispatch.
        return super.keyDown(keyCode);
    }
}
