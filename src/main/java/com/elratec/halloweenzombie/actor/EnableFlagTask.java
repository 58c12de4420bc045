/*
 * Timer task that sets the given coffin's dead flag to true when it runs.
 */
package com.elratec.halloweenzombie.actor;

import com.badlogic.gdx.utils.Timer;

class EnableFlagTask extends Timer.Task {
	final Coffin coffin;

	EnableFlagTask(Coffin coffin) {
		this.coffin = coffin;
	}

	@Override
	public void run() {
		coffin.dead = true;
	}
}
