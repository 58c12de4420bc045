/*
 * Timer task that marks the given zombie as revived when it runs.
 */
package com.elratec.halloweenzombie.actor;

import com.badlogic.gdx.utils.Timer;

class SetRevivedTask extends Timer.Task {
	final ZombieActor zombie;

	SetRevivedTask(ZombieActor zombie) {
		this.zombie = zombie;
	}

	@Override
	public void run() {
		zombie.revived = true;
	}
}
