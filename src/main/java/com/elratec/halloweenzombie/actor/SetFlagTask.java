package com.elratec.halloweenzombie.actor;

import com.badlogic.gdx.utils.Timer;

/**
 * Delayed setter for the platform's launched flag, run by a libGDX Timer.
 */
class SetFlagTask extends Timer.Task {
    final Platform target;
    final boolean value;

    SetFlagTask(Platform target, boolean value) {
        this.target = target;
        this.value = value;
    }

    @Override
    public void run() {
        target.launched = this.value;
    }
}
