/*
 * Opens the exit dialog for Level14Screen on the back key or key code 131, only while
 * screen.exitDialogOpen is false. The flag is set before the dialog exists and ExitDialog clears
 * it on "no", so only one dialog is open at a time.
 */
package com.elratec.halloweenzombie.level3;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

class Level14Stage extends Stage {

	final Level14Screen screen;

	Level14Stage(Level14Screen LightsUpScreen, Viewport viewport) {
		super(viewport);
		this.screen = LightsUpScreen;
	}

	@Override
	public boolean keyDown(int keyCode) {

		if ((!screen.exitDialogOpen) && (keyCode == Input.Keys.BACK || keyCode == 131)) {
			screen.exitDialogOpen = true;
			final Dialog dialog = new ExitDialog(this, "", screen.visUISkin, "dialog");
			// The position uses the dialog's width from before setWidth(200f) below.
			dialog.setPosition(dialog.getWidth() * 2 - (dialog.getWidth() / 7), 400);
			dialog.scaleBy(0.2f,0.2f);
			dialog.setWidth(200f);
			dialog.setHeight(160f);
			dialog.getButtonTable().pad(10);
			dialog.getButtonTable().defaults().height(60);
			dialog.getButtonTable().defaults().width(70);
			dialog.setModal(true);
			dialog.setMovable(false);
			dialog.setResizable(false);
			dialog.text(screen.set.get("salir"));
			// true and false reach ExitDialog.result as the chosen object.
			dialog.button(screen.set.get("si"), true);
			dialog.button(screen.set.get("no"), false);
			screen.stage.addActor(dialog);
		}
		return super.keyDown(keyCode);
	}
}
