/*
 * Timer task that, when fired, sets hitByPang to true on its target ZombieActor.
 */
package com.elratec.halloweenzombie.actor;

import com.badlogic.gdx.utils.Timer;

class EnableZombieTask extends Timer.Task {
    final ZombieActor target;

    EnableZombieTask(ZombieActor target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.hitByPang = true;
    }
}
