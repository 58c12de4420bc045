/*
 * Applies the same pressed and released image swap as the first jump button, but drives
 * Hud.jumpAltPressed. The game can also clear that flag through clearJumpAltPressed while the
 * touch is still down. Each drawable is built on its first use and then reused.
 */
package com.elratec.halloweenzombie.control;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

class SecondJumpButtonListener extends InputListener {

    final Hud owner;
    final Image button;
    private SpriteDrawable pressedDrawable;
    private SpriteDrawable releasedDrawable;

    SecondJumpButtonListener(Hud owner, Image button) {
        this.owner = owner;
        this.button = button;
    }

    /**
     * Returning true makes scene2d deliver the later touchUp here, which restores the released
     * image and clears the flag.
     */
    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (pressedDrawable == null) {
            final Texture texturePressed = new Texture("gfx/controller/saltarPulsado.png");
            pressedDrawable = new SpriteDrawable(new Sprite(texturePressed));
        }
        this.button.setDrawable(pressedDrawable);
        owner.jumpAltPressed = true;
        return true;
    }

    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        if (releasedDrawable == null) {
            final Texture texturePressed = new Texture("gfx/controller/saltarNoPulsado.png");
            releasedDrawable = new SpriteDrawable(new Sprite(texturePressed));
        }
        this.button.setDrawable(releasedDrawable);
        owner.jumpAltPressed = false;
    }
}
