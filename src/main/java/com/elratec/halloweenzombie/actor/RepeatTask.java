/*
 * Timer task that aims the given Boss at the player's body position, counts its lifespan down
 * without letting it stay at zero, then clears its timer.
 */
package com.elratec.halloweenzombie.actor;

import com.badlogic.gdx.utils.Timer;

class RepeatTask extends Timer.Task {

    final Boss spawner;

    RepeatTask(Boss spawner) {
        this.spawner = spawner;
    }

    @Override
    public void run() {
        // Each run aims at the player's body.
        spawner.aimAt(spawner.player.getBody().getPosition());
        spawner.lifespan--;
        if (spawner.lifespan == 0) {
            spawner.lifespan = 1;
        }
        spawner.timer.clear();
    }
}
