/*
 * Stage that opens a modal exit dialog on the level screen when back or escape is pressed, built
 * from the screen's skin and bundle texts; the screen's exitDialogOpen flag stops repeated presses
 * from stacking dialogs.
 */
package com.elratec.halloweenzombie.exitdialogs3;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.viewport.Viewport;

/** Al presionar el botón "back", se muestra el diálogo de salida del nivel. */
class GameStage extends Stage {

	final Level21Screen2 levelScreen;

	GameStage(Level21Screen2 levelScreen, final Viewport viewport) {

		super(viewport);

		this.levelScreen = levelScreen;
	}

	@Override
	public boolean keyDown(int keyCode) {

		if (!levelScreen.exitDialogOpen && (keyCode == Keys.BACK || keyCode == Keys.ESCAPE)) {

			levelScreen.exitDialogOpen = true;
			Dialog dialog = new LevelExitDialog(this, "", levelScreen.uiSkin, "dialog");
			float w = dialog.getWidth();
			// The position comes from the dialog's width before resizing; a width of 70 gives x =
			// 140 - 10 = 130.
			dialog.setPosition(w * 2 - w / 7, 400);
			dialog.scaleBy(0.2f, 0.2f);
			dialog.setWidth(200f);
			dialog.setHeight(160);
			dialog.getButtonTable().pad(10);
			dialog.getButtonTable().defaults().height(60f);
			dialog.getButtonTable().defaults().width(70f);
			dialog.setModal(true);
			dialog.setMovable(false);
			dialog.setResizable(false);
			dialog.text(levelScreen.bundle.get("salir"));
			// True or false is the result object that the pressed button hands to the dialog.
			dialog.button(levelScreen.bundle.get("si"), true);
			dialog.button(levelScreen.bundle.get("no"), false);
			levelScreen.stage.addActor(dialog);
		}

		// Every key, handled here or not, still goes through normal stage dispatch.
		return super.keyDown(keyCode);
	}
}
