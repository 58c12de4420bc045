/*
 * When the libGDX Timer runs it, this only sets the owning CollisionListener's playerHurt flag to
 * true.
 */
package com.elratec.halloweenzombie.control;

import com.badlogic.gdx.utils.Timer;

class ShieldResetTask extends Timer.Task {

    final CollisionListener owner;

    ShieldResetTask(CollisionListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.playerHurt = true;
    }
}
