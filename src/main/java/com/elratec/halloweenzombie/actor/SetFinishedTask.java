/*
 * Timer task that sets the given enemy's panDone flag to true when run.
 */
package com.elratec.halloweenzombie.actor;

import com.badlogic.gdx.utils.Timer;

class SetFinishedTask extends Timer.Task {
	final Enemy enemy;

	SetFinishedTask(Enemy enemy) {
		this.enemy = enemy;
	}

	@Override
	public void run() {
		enemy.panDone = true;
	}
}
