/*
 * Timer task that sets a projectile's hit flag to the value given at construction.
 */
package com.elratec.halloweenzombie.actor;

import com.badlogic.gdx.utils.Timer;

class SetFlagValueTask extends Timer.Task {
	final Projectile projectile;
	final boolean value;

	SetFlagValueTask(Projectile projectile, boolean value) {
		this.projectile = projectile;
		this.value = value;
	}

	@Override
	public void run() {
		projectile.hit = value;
	}
}
