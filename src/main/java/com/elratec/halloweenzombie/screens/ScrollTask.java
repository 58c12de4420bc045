/*
 * One-shot timer task that moves MenuScreen's text panel. On even ticks it lowers scrollOffset by
 * 3 while the panel is held, or raises it by 1 otherwise. It clamps the result to the range 0 to
 * getMaxY and applies it with setScrollY.
 */
package com.elratec.halloweenzombie.screens;

import com.badlogic.gdx.utils.Timer;

class ScrollTask extends Timer.Task {
    final MenuScreen menu;

    ScrollTask( MenuScreen menu ) {
        this.menu = menu;
    }

    @Override
    public void run () {
        menu.tick++;
        // Odd ticks do nothing. For runs with tick 1, 2, 3 and 4, only runs 2 and 4 move the
        // panel.
        if (menu.tick % 2 == 0) {
            if (menu.scrolling) {
                menu.scrollOffset = menu.scrollOffset - 3;
                if (menu.scrollOffset <= 0)
                    menu.scrollOffset = 0;
                // layout refreshes the pane's scroll limits before the offset is applied.
                menu.scrollPane.layout();
                menu.scrollPane.setScrollY(menu.scrollOffset);

            } else {
                menu.scrollOffset = menu.scrollOffset + 1;
                if (menu.scrollOffset >= menu.scrollPane.getMaxY()) {
                    menu.scrollOffset = menu.scrollPane.getMaxY();
                }
                menu.scrollPane.layout();
                menu.scrollPane.setScrollY(menu.scrollOffset);

            }
        }

    }
}
