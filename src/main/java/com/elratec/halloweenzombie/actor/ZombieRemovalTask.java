/*
 * Timer task that, when run, marks its zombie actor as trapped by setting the trapped flag.
 */
package com.elratec.halloweenzombie.actor;

import com.badlogic.gdx.utils.Timer;

class ZombieRemovalTask extends Timer.Task {

    final ZombieActor owner;

    ZombieRemovalTask(ZombieActor zombieActor) {
        this.owner = zombieActor;
    }

    @Override
    public void run() {
        this.owner.trapped = true;
    }
}
