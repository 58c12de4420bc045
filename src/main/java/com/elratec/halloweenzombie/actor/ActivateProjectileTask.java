/*
 * Timer task that marks a projectile activated.
 */
package com.elratec.halloweenzombie.actor;

import com.badlogic.gdx.utils.Timer;

class ActivateProjectileTask extends Timer.Task {
    final Projectile projectile;

    ActivateProjectileTask(Projectile projectile) {
        this.projectile = projectile;
    }

    @Override
    public void run() {
        // Projectile.act schedules this every frame while destroyed, so the flag check keeps later
        // runs from replaying the sound.
        if ( !projectile.activated ) {
            projectile.activated = true;
            projectile.playSound();
        }
    }
}
