/*
 * Timer task that stops a zombie's sideways motion, keeps its vertical velocity, then clears the
 * zombie's own timer.
 */
package com.elratec.halloweenzombie.actor;

import com.badlogic.gdx.utils.Timer;

class ResetVelocityTask extends Timer.Task {
	final ZombieActor zombie;

	ResetVelocityTask(ZombieActor zombie) {
		this.zombie = zombie;
	}

	@Override
	public void run() {
		zombie.body.setLinearVelocity(0, zombie.verticalVelocity);
		zombie.timer.clear();
	}
}
