/*
 * Timer task that, when it fires, writes its stored flag into the owning ProjectileActor's hit
 * field.
 */
package com.elratec.halloweenzombie.actor;

import com.badlogic.gdx.utils.Timer;

class ProjectileDestroyTask extends Timer.Task {
    final ProjectileActor owner;
    final boolean flag;

    ProjectileDestroyTask(ProjectileActor owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public void run() {
        owner.hit = flag;
    }
}
