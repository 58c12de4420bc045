/*
 * Timer task that sets the given projectile's hit flag to true when the timer runs it.
 */
package com.elratec.halloweenzombie.actor;

import com.badlogic.gdx.utils.Timer;

class EnableTrappedTask extends Timer.Task {
	final Projectile projectile;

	EnableTrappedTask(Projectile projectile) {
		this.projectile = projectile;
	}

	@Override
	public void run() {
		projectile.hit = true;
	}
}
