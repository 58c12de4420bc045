/*
 * Timer task that sets its Projectile's hit field to true when it fires.
 */
package com.elratec.halloweenzombie.actor;

import com.badlogic.gdx.utils.Timer;

class StopTask extends Timer.Task {
    final Projectile owner;

    StopTask(Projectile owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.hit = true;
    }
}
