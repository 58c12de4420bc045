/*
 * Keeps Hud.rightHeld true while a pointer is over the right button: enter sets it and exit clears
 * it, so it follows hover, not touch down and up.
 */
package com.elratec.halloweenzombie.control;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;

class RightHoverListener extends InputListener {

    final Hud owner;

    RightHoverListener(Hud owner) {
        this.owner = owner;
    }

    @Override
    public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
        owner.rightHeld = true;
    }

    @Override
    public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
        owner.rightHeld = false;
    }

}
