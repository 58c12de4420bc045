/*
 * Confirmation dialog owned by a MenuBackKeyStage. Its result handler either clears the owning
 * screen's levelEnded flag, or stops continuous rendering and the level music, switches the game
 * to GameOverScreen and disposes the owning stage.
 */
package com.elratec.halloweenzombie.dialogs2;

import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

class ExitDialog2 extends Dialog {
	final MenuBackKeyStage owner;


	ExitDialog2(MenuBackKeyStage owner, String title, Skin skin, String windowStyle) {
		super(title, skin, windowStyle);
		this.owner = owner;
	}
	@Override
	public void result(Object obj) {
		if (obj.toString() != "true") {
			owner.screen.levelEnded=false;


		}else{
			Gdx.graphics.setContinuousRendering(false);
			Gdx.graphics.requestRendering();
			owner.screen.levelMusic.stop();
			owner.screen.game.setScreen(new GameOverScreen(owner.screen.game));
			owner.screen.stopMusic();
			owner.dispose();

		}
	}
}
