/*
 * Checks ten parts of levels 21 to 25, each opened by id through LevelPlay and compared to an
 * expected screen Class. Tests force kill goals, coffin hits, frame counters and hurt flags
 * through static fields and LevelPlay.get and set. They then run frames with leave until the
 * screen changes, and check where play leads with assertLeadsOn. One test wins level 23 by feeding
 * touch events: choose picks a button each frame from the physics bodies, and press turns the
 * change into MotionEvents.
 */
package com.elratec.halloweenzombie;

import static com.elratec.halloweenzombie.LevelPlay.actors;
import static com.elratec.halloweenzombie.LevelPlay.anyMoved;
import static com.elratec.halloweenzombie.LevelPlay.get;
import static com.elratec.halloweenzombie.LevelPlay.positions;
import static com.elratec.halloweenzombie.LevelPlay.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.BufferUtils;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.WalkingEnemy;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.elratec.halloweenzombie.screens.LoadingScreen;
import com.elratec.halloweenzombie.screens.MenuScreen;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels 21 to 25 (ten parts), opened through LoadingScreen and played with the on-screen controls. */
@RunWith(RobolectricTestRunner.class)
public class Levels21To25Test {
    /** Part, its screen, popped bubbles that end the zombie phase, the screen's opened-coffin and frame counters, where it leads. */
    static final Object[][] PARTS = {
        {"level21_1", com.elratec.halloweenzombie.exitdialogs3.Level21Screen2.class, 6, "hitCount", "ticks", "level21_2"},
        {"level21_2", com.elratec.halloweenzombie.exitdialogs3.Level21Screen.class, 6, "coffinsOpened", "frameCounter", "level22_1"},
        {"level22_1", com.elratec.halloweenzombie.levels6.Level22Screen.class, 6, "releasedCounter", "tickCount", "level22_2"},
        {"level22_2", com.elratec.halloweenzombie.levels6.ZombieLevel22Screen.class, 5, "coffinsFreed", "elapsedFrames", "level23_1"},
        {"level23_1", com.elratec.halloweenzombie.screens3.Level23Screen.class, 6, "coffinsBroken", "frameCount", "level23_2"},
        {"level23_2", com.elratec.halloweenzombie.screens3.Level23Screen2.class, 6, "coffinsFreed", "elapsedTicks", "level24_1"},
        {"level24_1", com.elratec.halloweenzombie.level11.Level24Screen.class, 6, "openedCoffins", "elapsedFrames", "level24_2"},
        {"level24_2", com.elratec.halloweenzombie.level11.LevelScreen.class, 5, "destroyedCoffins", "elapsedFrames", "level25_1"},
        {"level25_1", com.elratec.halloweenzombie.levels7.Level25Screen.class, 6, "coffinsCollected", "elapsedFrames", "level25_2"},
        {"level25_2", com.elratec.halloweenzombie.levels7.ZombieLevelScreen.class, 7, "killCount", "elapsedFrames", "level26_1"},
    };

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own LevelPlay.
     */
    final LevelPlay play = new LevelPlay();

    Screen open(Object[] part) {
        Screen s = play.open((String) part[0]);
        // Compares Class objects by identity, with the part id as the message.
        assertSame((String) part[0], part[1], s.getClass());
        return s;
    }

    /** Runs frames until the screen is no longer this one (at most the given seconds). */
    Screen leave(Screen s, double seconds) {
        // Caps the wait at seconds times 60 frames, e.g. 3 s is 180 frames, and stops as soon as
        // the screen changes.
        for (int n = 0; n < seconds * 60 && play.screen() == s; n++) play.device.frames(1);
        return play.screen();
    }

    /** A level's last part stores the level as done and leads to the next level's story; other parts load the next part. */
    void assertLeadsOn(Object[] part, Screen next) {
        String to = (String) part[5];
        // A target ending in _1 is the next level's first part, so this part ends the level.
        if (to.endsWith("_1")) {
            assertTrue(part[0] + " -> " + next, next instanceof MenuScreen);
            assertEquals(to, get(next, "levelName"));
            // Characters 5 and 6 of the id are the level number, e.g. level23_2 gives 23; every id
            // here has two digits.
            assertEquals(Integer.parseInt(((String) part[0]).substring(5, 7)), ZombieGame.services.getScore());
        } else {
            assertTrue(part[0] + " -> " + next, next instanceof LoadingScreen);
            assertEquals(to, LoadingScreen.getCurrentLevel());
        }
    }

    @Test
    public void everyPartOpensFromTheLoadingScreenAndPlays() {
        for (Object[] part : PARTS) {
            open(part);
            Player player = play.actor(Player.class);
            List<Enemy> enemies = actors(Enemy.class);
            List<Vector2> enemiesAt = positions(enemies);
            // Three frames pass before the shot is fired.
            play.device.frames(3);
            play.shoot();
            assertTrue(part[0] + " shoots", play.actor(WalkingEnemy.class) != null);
            float x = player.getBodyX();
            play.right(0.3);
            assertTrue(part[0] + " moves right", player.getBodyX() > x + 0.3f);
            // Each enemy turns at its own bounds and the shot may trap one: any enemy still in play may show it.
            assertTrue(part[0] + " an enemy moves", anyMoved(enemies, enemiesAt, 0.2f));
            play.device.waitSeconds(0.2);
            float y = player.getBodyY();
            play.jump();
            play.device.frames(10);
            // Ten frames after the jump the player must be more than 0.5 higher.
            assertTrue(part[0] + " jumps", player.getBodyY() > y + 0.5f);
        }
    }

    @Test
    public void theKillGoalBringsTheCoffinsAndOpeningThemAllLeadsOn() {
        for (Object[] part : PARTS) {
            Screen s = open(part);
            int goal = (Integer) part[2];
            // Stores one below this level, e.g. 24 for level25_2, so a level's end must raise it
            // to 25; parts that load another part do not check the score.
            ZombieGame.services.setScore(Integer.parseInt(((String) part[0]).substring(5, 7)) - 1);
            ZombieActor.groupIndex = (short) (goal - 1);
            play.device.frames(2);
            assertTrue(part[0] + " no coffins before the goal", actors(Coffin.class).isEmpty());
            ZombieActor.groupIndex = (short) goal;
            play.device.frames(2);
            List<Coffin> coffins = actors(Coffin.class);
            assertEquals(part[0] + " a coffin per zombie", goal, coffins.size());
            // Marks every coffin hit at once; the part must then lead on within 3 seconds.
            for (Coffin c : coffins) c.hit = true;
            assertLeadsOn(part, leave(s, 3));
        }
    }

    @Test
    public void theFrameLimitAfterTheCoffinsAppearLeadsOn() {
        for (Object[] part : PARTS) {
            Screen s = open(part);
            ZombieGame.services.setScore(Integer.parseInt(((String) part[0]).substring(5, 7)) - 1);
            // Unboxes the Integer goal to int, then narrows it to the short the field holds.
            ZombieActor.groupIndex = (short) (int) (Integer) part[2];
            play.device.frames(2);
            // In this table the fourth column is the opened-coffins counter and the fifth the
            // frame counter.
            assertEquals(0, get(s, (String) part[3]));
            set(s, (String) part[4], 1498);
            play.device.frames(1);
            assertSame(part[0] + " waits for the limit", s, play.screen());
            set(s, (String) part[4], 1500);
            assertLeadsOn(part, leave(s, 1));
        }
    }

    @Test
    public void dyingRestartsThePartUntilTheLastLifeEndsTheGame() {
        for (Object[] part : PARTS) {
            Screen s = open(part);
            // Taken before any death, so the restart must free what the first screen allocated.
            long buffers = BufferUtils.getAllocatedBytesUnsafe();
            Player.lives = 2;
            hurt();
            Screen again = leave(s, 3);
            assertSame(part[0] + " restarts", part[1], again.getClass());
            assertNotSame(s, again);
            // The first death leaves one of the two lives.
            assertEquals(1, Player.lives);
            assertEquals(part[0] + " the old screen's buffers are freed", buffers, BufferUtils.getAllocatedBytesUnsafe());
            hurt();
            assertTrue(part[0] + " game over", leave(again, 3) instanceof GameOverScreen);
            assertEquals(ZombieGame.initialLives, Player.lives);
        }
    }

    void hurt() {
        set(get(play.actor(Player.class), "controller"), "playerHurt", true);
    }

    /** Where each part keeps its risen zombies before they walk again (null: none to check here). */
    static final String[] RISING = {"enemies", "survivors", "debris", "releasedList", "freeZombies", "ghosts", "fallingZombies", "spawnedZombies", "flyingZombies", "freedEnemies"};

    @Test
    public void twoZombiesRisingInTheSameFrameWalkAgainOnceEach() {
        for (int i = 0; i < PARTS.length; i++) {
            if (RISING[i] == null) continue;
            Screen s = open(PARTS[i]);
            List<Enemy> zombies = actors(Enemy.class);
            List<?> risen = (List<?>) get(s, RISING[i]);
            for (int k = 0; k < 2; k++) {
                // zombies is a list fetched once, so k picks two different zombies; each gets two
                // frames to become a bubble.
                zombies.get(k).disabled = true;
                play.device.frames(2);
            }
            assertEquals(PARTS[i][0] + " two zombies down", 2, risen.size());
            for (Object z : risen) ((ZombieActor) z).revived = true;
            play.device.frames(3);
            assertTrue(PARTS[i][0] + " both walk again", risen.isEmpty());
            // The enemy count must match the count before: none duplicated.
            assertEquals(PARTS[i][0] + " no zombie twice", zombies.size(), actors(Enemy.class).size());
        }
    }

    @Test
    public void backOpensTheExitDialogWhereNoResumesAndYesEndsTheGame() {
        for (Object[] part : PARTS) {
            Screen s = open(part);
            play.device.back();
            // Button 1 answers no; 30 frames later the same screen must be running with no dialog.
            play.tapDialogButton(1);
            play.device.frames(30);
            assertSame(part[0] + " resumes", s, play.screen());
            assertTrue(actors(Dialog.class).isEmpty());
            play.device.back();
            // Button 0 answers yes and must reach GameOverScreen within one second.
            play.tapDialogButton(0);
            assertTrue(part[0] + " yes", leave(s, 1) instanceof GameOverScreen);
        }
    }

    @Test
    public void level23IsWonByPlayWithTheOnScreenControls() {
        // PARTS[4] is level23_1; the stored score 22 must become 23 once level 23 ends.
        open(PARTS[4]);
        ZombieGame.services.setScore(22);
        // At most 5400 frames (90 s). While the next part loads, every button is released.
        for (int n = 0; n < 90 * 60 && !(play.screen() instanceof MenuScreen); n++) {
            press(play.screen() instanceof LoadingScreen ? null : choose());
            play.device.frames(1);
        }
        // Releases any held button before checking the result.
        press(null);
        assertTrue(play.screen() instanceof MenuScreen);
        assertEquals(23, ZombieGame.services.getScore());
    }

    /**
     * The button now held down, or null; press compares against it.
     */
    String held;

    /** Holds one on-screen button (L, R, J jump, S shoot) or none, as a finger would. */
    void press(String button) {
        // A repeat of the held button sends nothing, so one press lasts across frames.
        if (java.util.Objects.equals(button, held)) return;
        // Lifts the old button first, then presses the new one; a null slot is skipped.
        for (String b : new String[] {held, button}) {
            if (b == null) continue;
            // Screen x of each button: L 63, R 167, J 648, and any other letter, i.e. S, 745; y is
            // 24 above the bottom edge.
            float x = "LRJS".indexOf(b) == 0 ? 63 : "LRJS".indexOf(b) == 1 ? 167 : "LRJS".indexOf(b) == 2 ? 648 : 745;
            // Reference comparison: the first pass handles held itself, so it is lifted; the
            // second handles the new button.
            int action = b == held ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_DOWN;
            long t = android.os.SystemClock.uptimeMillis();
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, x, Device.HEIGHT - 24, 0);
            play.device.activity.dispatchTouchEvent(e);
            // Returns the event to Android's pool once dispatched.
            e.recycle();
        }
        held = button;
    }

    /** Shoots the zombie that comes nearest on the player's row, jumps under the waiting bubbles, walks into the coffins. */
    String choose() {
        // Jump and shoot last one frame: returning null releases them.
        if ("J".equals(held) || "S".equals(held)) return null;
        Player p = play.actor(Player.class);
        if (p == null || p.isDying()) return null;
        com.badlogic.gdx.utils.Array<com.badlogic.gdx.physics.box2d.Body> live = new com.badlogic.gdx.utils.Array<>();
        // Only bodies still in the world count; an actor whose body is gone is skipped by the
        // identity contains checks.
        p.world.getBodies(live);
        float px = p.getBodyX(), py = p.getBodyY();
        Vector2 zombie = null, bubble = null, coffin = null;
        float soonest = 99, zvx = 0;
        for (Enemy z : actors(Enemy.class)) {
            // Ignores zombies more than 1.2 above or below the player.
            if (!live.contains(z.body, true) || Math.abs(z.body.getPosition().y - py) > 1.2f) continue;
            Vector2 at = z.body.getPosition();
            // Time to contact: gap less 0.25 over closing speed, floored at 0.4. Zombie at 3,
            // player at 1, moving left at 1: 1.75; moving right at 1: 4.375.
            float t = (Math.abs(at.x - px) - 0.25f) / Math.max(-Math.signum(at.x - px) * z.body.getLinearVelocity().x, 0.4f);
            if (t < soonest) { soonest = t; zombie = at; zvx = z.body.getLinearVelocity().x; }
        }
        for (ZombieActor b : actors(ZombieActor.class)) {
            // A bubble is a body whose first fixture carries that tag, above 2.5 and nearly still
            // vertically; the last match is kept.
            if (live.contains(b.body, true) && "zombieburbuja".equals(b.body.getFixtureList().get(0).getUserData())
                    && b.body.getPosition().y > 2.5f && Math.abs(b.body.getLinearVelocity().y) < 0.3f) bubble = b.body.getPosition();
        }
        for (Coffin c : actors(Coffin.class)) {
            // A coffin counts once at rest vertically and below 2.3.
            if (live.contains(c.body, true) && "item".equals(c.body.getFixtureList().get(0).getUserData())
                    && c.body.getLinearVelocity().y == 0 && c.body.getPosition().y < 2.3f) coffin = c.body.getPosition();
        }
        if (zombie != null) {
            float dx = zombie.x - px, dist = Math.abs(dx), approach = -Math.signum(dx) * zvx;
            // Range grows 0.27 per unit of approach speed: approach 2 gives 1.69.
            float range = 1.15f + Math.max(approach, 0) * 0.27f;
            String toward = dx > 0 ? "R" : "L";
            // Engages when within range plus 0.5 and either closing faster than 0.3 or already
            // inside range.
            if (dist < range + 0.5f && (approach > 0.3f || dist < range)) {
                // A zombie above the shot's height (a hopping one) is not turned to: turning and stepping
                // away in turn would keep the player under it.
                boolean inShot = Math.abs(py - 0.1f - zombie.y) < 0.5f;
                if (inShot && (dx > 0) != p.isFacingLeft()) return toward;
                // Fires only inside range, with the zombie at shot height and no shot under way.
                if (dist < range && inShot && !p.shooting) return "S";
                // Closer than 0.8 steps away from the zombie; otherwise stands still.
                return dist < 0.8f ? (dx > 0 ? "L" : "R") : null;
            }
            // With no bubble, a zombie due within 1.3, or one within 1.1, the player closes in to
            // 1 and waits; otherwise it goes for the bubble.
            if (bubble == null || soonest < 1.3f || dist < 1.1f) return dist > 1 ? toward : null;
        }
        // A bubble is chosen over a coffin.
        Vector2 goal = bubble != null ? bubble : coffin;
        if (goal == null) return null;
        // Walks until within 0.1 of the goal horizontally.
        if (Math.abs(goal.x - px) > 0.1f) return goal.x > px ? "R" : "L";
        // Jumps only under a bubble and when barely moving vertically; at a coffin it stands,
        // having walked into it.
        return bubble != null && Math.abs(p.getBody().getLinearVelocity().y) < 0.05f ? "J" : null;
    }
}
