/*
 * Timer task that plays a projectile's explosion sound once, using the soundPlayed flag to silence
 * any repeat schedules.
 */
package com.elratec.halloweenzombie.actor;

import com.badlogic.gdx.utils.Timer;

class ProjectileSoundTask extends Timer.Task {
	final ProjectileActor projectile;

	ProjectileSoundTask(ProjectileActor projectile) {
		this.projectile = projectile;
	}

	@Override
	public void run() {
		if (!projectile.soundPlayed) {
			projectile.soundPlayed = true; 
			projectile.playSound();
		}
	}
}
