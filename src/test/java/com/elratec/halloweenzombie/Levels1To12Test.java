/*
 * Exercises thirteen level parts, each opened by id through LevelPlay and checked against the
 * screen class it should produce. Each test loops over PARTS and drives the game frame by frame.
 * It reads and writes the screen's private fields by name through LevelPlay.get and set, and finds
 * actor lists by element type through list. It also forces static game state
 * (ZombieActor.groupIndex, Player.lives, the stored score) to reach each ending, and asserts on
 * the screen that follows.
 */
package com.elratec.halloweenzombie;

import static com.elratec.halloweenzombie.LevelPlay.get;
import static com.elratec.halloweenzombie.LevelPlay.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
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
import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.elratec.halloweenzombie.screens.LoadingScreen;
import com.elratec.halloweenzombie.screens.MenuScreen;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels 1 to 12 and level40_2, opened through LoadingScreen and played on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Levels1To12Test {
    /**
     * Package prefix; joined with the second column of PARTS it gives the full class name the
     * opened screen must have.
     */
    private static final String P = "com.elratec.halloweenzombie.";
    // level id, screen class, kill goal, the screen's frame counter, its opened-coffins counter, where it leads
    private static final String[][] PARTS = {
        {"level1_1", "level9.LevelScreen", "4", "frameCount", "clearedCount", "level2_1"},
        {"level2_1", "pause.LevelTwoScreen", "4", "tickCount", "freedCount", "level3_1"},
        {"level3_1", "screens2.LevelScreen", "4", "elapsedTicks", "coffinsCollected", "level4_1"},
        {"level4_1", "levels3.Level4Screen", "4", "frameCount", "coffinsRemoved", "level5_1"},
        {"level5_1", "level52.Level5Screen", "5", "elapsedFrames", "coffinsDestroyed", "level6_1"},
        {"level6_1", "c.level.Level6Screen", "5", "frameCount", "filledCoffins", "level7_1"},
        {"level7_1", "exitdialogs2.Level7Screen", "6", "elapsedTicks", "rescuedCount", "level8_1"},
        {"level8_1", "level6.LevelScreen", "6", "frameCount", "coffinsOpened", "level9_1"},
        {"level9_1", "exitprompts.Level9Screen", "6", "elapsedTicks", "killCount", "level10_1"},
        {"level10_1", "level10.Level10Screen", "6", "tick", "coffinsBroken", "level11_1"},
        {"level11_1", "screens.level4.LevelScreen", "5", "elapsedFrames", "killCount", "level12_1"},
        {"level12_1", "screens.level.Level12Screen", "6", "elapsedFrames", "rescued", "level13_1"},
        {"level40_2", "screens.level.LevelScreen2", "6", "ticks", "coffinsOpened", "level40_3"},
    };
    /**
     * Replaced before every test by start, so no test sees input or screens left by another.
     */
    private LevelPlay play;

    @Before
    public void start() {
        // A test that drops lives to 2, or one that fails before game over resets them, would
        // otherwise start the next test short of lives.
        Player.lives = ZombieGame.initialLives; // static: it outlives a test
        play = new LevelPlay();
    }

    private Screen open(String[] part) {
        Screen s = play.open(part[0]);
        // The level id is the message, so a failure names the part whose screen class differs.
        assertEquals(part[0], P + part[1], s.getClass().getName());
        return s;
    }

    /** The screen's list of these actors. */
    private static List<?> list(Object o, Class<?> type) {
        // Walks the class and its superclasses and returns the first declared List field whose
        // type argument is exactly type. A List<WalkingEnemy> does not match Enemy.class, and raw
        // or non-generic lists are skipped.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (List.class.isAssignableFrom(f.getType()) && f.getGenericType() instanceof ParameterizedType
                        && ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0] == type) {
                    // The screens' lists are private; opening the field lets the test read it.
                    f.setAccessible(true);
                    try {
                        // Returns the screen's own list object, so later size and contains checks
                        // see what each frame adds or removes.
                        return (List<?>) f.get(o);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        // Fails the test when the screen keeps no list of this exact element type.
        throw new AssertionError("no list of " + type + " in " + o.getClass());
    }

    @Test
    public void everyPartOpensFromTheLoadingScreenAndPlays() {
        for (String[] part : PARTS) {
            Screen s = open(part);
            Player player = get(s, Player.class);
            List<?> enemies = list(s, Enemy.class);
            // Takes the first enemy in the screen's list; a part with no enemies fails here.
            Enemy first = (Enemy) enemies.get(0);
            // Copied because Box2D hands back the body's own position vector, which moves with the
            // body.
            Vector2 enemyAt = new Vector2(first.getBody().getPosition());
            float x = player.getBodyX(), y = player.getBodyY();
            play.right(0.3);
            assertTrue(part[0] + " player moves right", player.getBodyX() > x + 0.2f);
            play.shoot();
            // Passes when a WalkingEnemy actor exists or a kid is already trapped in the
            // ZombieActor list.
            assertTrue(part[0] + " a shot flies or hits", play.actor(WalkingEnemy.class) != null || !list(s, ZombieActor.class).isEmpty());
            play.device.frames(20); // the shooting pose ends first: a jump in it does not pass through platforms
            float top = y;
            play.jump();
            // Samples the height after each of 30 frames and keeps the highest, since a single
            // late sample could land after the peak.
            for (int n = 0; n < 30; n++, play.device.frames(1)) top = Math.max(top, player.getBodyY());
            assertTrue(part[0] + " player jumps", top > y + 0.3f);
            // Counts as moved when the enemy left the list, its body now carries other user data,
            // or it moved more than 0.05 from its start.
            assertTrue(part[0] + " an enemy moves", !enemies.contains(first) || first.getBody().getUserData() != first || first.getBody().getPosition().dst(enemyAt) > 0.05f);
        }
    }

    @Test
    public void theKillGoalBringsTheCoffinsWhoseEndLeadsOnAndStoresProgress() {
        for (int i = 0; i < PARTS.length; i++) {
            String[] part = PARTS[i];
            Screen s = open(part);
            // level is i + 1, so the last row, level40_2, counts as level 13 and does not end a
            // level.
            int goal = Integer.parseInt(part[2]), level = i + 1;
            boolean levelEnds = level <= 12;
            // progress: level 1 stores 1 over "none yet" (1240); others raise a lower stored level, keep a higher one
            int before = level == 1 ? 1240 : i % 2 == 0 ? level - 1 : 40;
            ZombieGame.services.setScore(before);
            // One short of the goal: no coffin may appear yet.
            ZombieActor.groupIndex = (short) (goal - 1);
            play.device.frames(2);
            assertEquals(part[0], 0, list(s, Coffin.class).size());
            ZombieActor.groupIndex = (short) goal;
            play.device.frames(2);
            assertEquals(part[0] + " one coffin per spawn", goal, list(s, Coffin.class).size());
            assertSame(part[0] + " coffins out, part goes on", s, play.screen());
            // the part ends 1500 frames after the coffins appear, or once every coffin is open
            if (i % 2 == 0) set(s, part[3], 1500); else set(s, part[4], goal);
            play.device.frame();
            Screen next = play.screen();
            if (levelEnds) {
                assertEquals(part[0], MenuScreen.class, next.getClass());
                assertEquals(part[0], part[5], get(next, "levelName"));
                // Level 1 and even rows expect the level itself; odd rows expect the higher 40
                // they stored.
                assertEquals(part[0] + " progress", level == 1 || i % 2 == 0 ? level : before, ZombieGame.services.getScore());
            } else {
                assertEquals(part[0], LoadingScreen.class, next.getClass());
                // level40_2 does not end a level: it loads its next part and leaves the score as
                // stored.
                assertEquals(part[5], LoadingScreen.getCurrentLevel());
                assertEquals(part[0] + " progress kept", before, ZombieGame.services.getScore());
            }
        }
    }

    @Test
    public void losingALifeRestartsThePartAndTheLastLifeEndsTheGame() {
        for (String[] part : PARTS) {
            Screen s = open(part);
            // Two lives make the loop see one restart, then game over.
            Player.lives = 2;
            // Measured after opening, so a restart must free the old screen's native buffers to
            // get back to this figure.
            long buffers = BufferUtils.getAllocatedBytesUnsafe();
            for (int life = 1; life >= 0; life--) {
                // hurt as a zombie's touch does; the death animation's end is marked at once
                set(get(s, CollisionListener.class), "playerHurt", true);
                (get(s, Player.class)).dead = true;
                play.device.frames(2);
                Screen now = play.screen();
                if (life > 0) {
                    assertEquals(part[0] + " restarts", s.getClass(), now.getClass());
                    assertNotSame(part[0], s, now);
                    // Each death takes one life: 2 becomes 1.
                    assertEquals(life, Player.lives);
                    assertEquals(part[0] + " the old screen's buffers are freed", buffers, BufferUtils.getAllocatedBytesUnsafe());
                    // The next death is forced on the new screen.
                    s = now;
                } else {
                    assertEquals(part[0], GameOverScreen.class, now.getClass());
                    // Game over puts lives back to the starting count.
                    assertEquals(ZombieGame.initialLives, Player.lives);
                }
            }
        }
    }

    @Test
    public void twoTrappedKidsFreedInOneFrameComeBackOnceEach() {
        // Rows 2, 8 and 12 are left out of this check.
        for (int i : new int[] {0, 1, 3, 4, 5, 6, 7, 9, 10, 11}) {
            String[] part = PARTS[i];
            Screen s = open(part);
            List<?> enemies = list(s, Enemy.class), trapped = list(s, ZombieActor.class);
            int count = enemies.size();
            // as a shot does: the kid hit is trapped in a bubble on the next frame
            for (int k = 0; k < 2; k++) {
                ((Enemy) enemies.get(0)).disabled = true;
                play.device.frames(1);
            }
            assertEquals(part[0] + " two kids trapped", 2, trapped.size());
            // both bubbles run out in the same frame, as their timers do
            for (Object z : trapped) ((ZombieActor) z).revived = true;
            play.device.frames(3);
            assertEquals(part[0] + " both freed", 0, trapped.size());
            // The enemy count must return to what it was: none lost and none added twice.
            assertEquals(part[0] + " each comes back once", count, enemies.size());
        }
    }

    @Test
    public void backOpensTheExitDialogNoResumesYesEndsTheGame() {
        for (String[] part : PARTS) {
            Screen s = open(part);
            play.device.back();
            assertNotNull(part[0] + " dialog", play.actor(Dialog.class));
            // Button 1 answers no.
            play.tapDialogButton(1);
            // play goes on as soon as the dialog is gone (zombies soon reach where the player waits)
            play.awaitNoDialog(40);
            assertNull(part[0] + " no closes", play.actor(Dialog.class));
            assertSame(s, play.screen());
            Player player = get(s, Player.class);
            float x = player.getBodyX();
            play.right(0.3);
            assertTrue(part[0] + " play resumes", player.getBodyX() > x + 0.2f);
            play.device.back();
            assertNotNull(part[0] + " dialog again", play.actor(Dialog.class));
            // Button 0 answers yes; 40 frames later the game must be on GameOverScreen.
            play.tapDialogButton(0);
            play.device.frames(40);
            assertEquals(part[0], GameOverScreen.class, play.screen().getClass());
        }
    }
}
