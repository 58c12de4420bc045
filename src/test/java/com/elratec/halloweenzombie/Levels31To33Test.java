/*
 * Checks levels 31 to 33 through LevelPlay, using a PARTS table of part id, expected screen Class,
 * kill goal and following part. open resets lives, opens the part, checks its class and lets the
 * player land, and every test starts each part that way. The tests cover play with the controls,
 * the kill goal and coffin frame limit that lead on, restarts on death, the exit dialog, and two
 * bubbles reviving in one frame. Player.lives, ZombieActor.groupIndex and the stored score are
 * static, so each test sets them before relying on them. listed reads the screen's collection
 * fields by reflection to see which zombies it keeps.
 */
package com.elratec.halloweenzombie;

import static com.elratec.halloweenzombie.LevelPlay.actors;
import static com.elratec.halloweenzombie.LevelPlay.anyMoved;
import static com.elratec.halloweenzombie.LevelPlay.get;
import static com.elratec.halloweenzombie.LevelPlay.positions;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels 31 to 33 (12 parts), opened through LoadingScreen as the game opens them. */
@RunWith(RobolectricTestRunner.class)
public class Levels31To33Test {
    /** Part id, its screen class, the bubbles to pop (kill goal), the part that follows. */
    private static final Object[][] PARTS = {
        {"level31_1", com.elratec.halloweenzombie.screens.level7.LevelScreen.class, 6, "level31_2"},
        {"level31_2", com.elratec.halloweenzombie.level7.ZombieLevel31Screen.class, 6, "level31_3"},
        {"level31_3", com.elratec.halloweenzombie.level7.Level31Screen.class, 7, "level31_4"},
        {"level31_4", com.elratec.halloweenzombie.level7.Level31Screen2.class, 7, "level32_1"},
        {"level32_1", com.elratec.halloweenzombie.levelscreens.ZombieLevelScreen.class, 6, "level32_2"},
        {"level32_2", com.elratec.halloweenzombie.levelscreens.Level32Screen2.class, 7, "level32_3"},
        {"level32_3", com.elratec.halloweenzombie.levelscreens.LevelScreen.class, 6, "level32_4"},
        {"level32_4", com.elratec.halloweenzombie.levelscreens.Level32Screen.class, 6, "level33_1"},
        {"level33_1", com.elratec.halloweenzombie.exitdialogs.Level33Screen.class, 7, "level33_2"},
        {"level33_2", com.elratec.halloweenzombie.exitdialogs.ZombieLevelScreen2.class, 7, "level33_3"},
        {"level33_3", com.elratec.halloweenzombie.exitdialogs.ZombieLevelScreen.class, 7, "level33_4"},
        {"level33_4", com.elratec.halloweenzombie.exitdialogs.CoffinLevelScreen.class, 4, "level34_1"},
    };

    /**
     * JUnit 4 builds a new test object for each test method, so each test has its own LevelPlay.
     */
    private final LevelPlay play = new LevelPlay();

    /** Opens the part with full lives, as the story screen does, and asserts its screen class. */
    private Screen open(Object[] part) {
        // Lives are restored on every open because the death test lowers them.
        Player.lives = ZombieGame.initialLives;
        play.open((String) part[0]);
        // assertSame on the Class demands the exact screen class.
        assertSame(part[0] + " opens its screen", part[1], play.screen().getClass());
        play.device.frames(40); // the player lands
        return play.screen();
    }

    @Test
    public void everyPartOpensAndPlaysWithTheOnScreenControls() {
        for (Object[] part : PARTS) {
            open(part);
            Player player = play.actor(Player.class);
            List<Enemy> enemies = actors(Enemy.class);
            List<Vector2> enemiesAt = positions(enemies);
            float x = player.getBodyX();
            play.right(0.3);
            assertTrue(part[0] + ": the player moves right", player.getBodyX() > x + 0.3f);
            play.shoot();
            // The shot passes if the player is still shooting or a walking enemy or a bubble
            // exists after it.
            assertTrue(part[0] + ": a shot is fired (or has hit)", player.shooting || actors(WalkingEnemy.class).size() + actors(ZombieActor.class).size() > 0);
            play.jump();
            play.device.frames(6);
            // Six frames after the jump press the upward speed must exceed 1.
            assertTrue(part[0] + ": the player jumps", player.getBody().getLinearVelocity().y > 1f);
            // The enemies saved before that are still in play (the shot may have trapped one).
            assertTrue(part[0] + ": an enemy moves", anyMoved(enemies, enemiesAt, 0.05f));
        }
    }

    @Test
    public void eachPartEndsOnlyAfterItsKillGoalAndLeadsToTheNextPart() {
        for (Object[] part : PARTS) {
            Screen screen = open(part);
            // The zombies are taken out of the physics (they neither touch nor block anything) and stop their
            // throws: over the frames of the coffins' limit they would otherwise reach the player.
            for (Enemy e : actors(Enemy.class)) {
                e.getBody().setActive(false);
                e.setBrainCooldown(0);
                e.setPanCooldown(0);
            }
            int goal = (Integer) part[2];
            String next = (String) part[3];
            // A next part ending in "_1" is the next level's first part, such as level31_4 leading
            // to level32_1.
            boolean lastPart = next.endsWith("_1");
            // Characters 5 to 7 of "level31_2" are "31"; the score is set to 30 so a finished
            // level would store 31.
            int level = Integer.parseInt(((String) part[0]).substring(5, 7));
            ZombieGame.services.setScore(level - 1);
            // groupIndex one short of the goal must bring no coffins within 5 frames.
            ZombieActor.groupIndex = (short) (goal - 1);
            play.device.frames(5);
            assertEquals(part[0] + ": no coffins before the kill goal", 0, actors(Coffin.class).size());
            ZombieActor.groupIndex = (short) goal;
            play.device.frame();
            // One coffin per zombie (level32_3 adds one for an achievement not yet stored).
            assertTrue(part[0] + ": the coffins appear at the kill goal", actors(Coffin.class).size() >= goal);
            // The screen's own frame limit after the coffins appear ends the part.
            int frames = 0;
            // Counts frames until the screen changes, stopping at 4000 so a part that never ends
            // fails the next check.
            while (play.screen() == screen && frames < 4000) {
                play.device.frame();
                frames++;
            }
            // More than 600 frames must pass, so the part waits out its limit and does not end as
            // the coffins appear.
            assertTrue(part[0] + ": it waits for the coffins' frame limit (" + frames + ")", frames > 600);
            if (lastPart) {
                // A level's last part goes to the story menu, which names the next level and
                // stores this one.
                assertSame(part[0] + " leads to the next level's story", MenuScreen.class, play.screen().getClass());
                assertEquals(part[0] + " story's level", next, get(play.screen(), "levelName"));
                assertEquals(part[0] + " stores the level done", level, ZombieGame.services.getScore());
            } else {
                // Other parts go through the loading screen for the next part and leave the score
                // at level - 1.
                assertSame(part[0] + " leads through the loading screen", LoadingScreen.class, play.screen().getClass());
                assertEquals(part[0] + " loads the next part", next, LoadingScreen.getCurrentLevel());
                assertEquals(part[0] + " leaves the stored progress", level - 1, ZombieGame.services.getScore());
            }
        }
    }

    @Test
    public void dyingRestartsThePartWhileLivesLastThenEndsInGameOver() {
        for (Object[] part : PARTS) {
            Screen screen = open(part);
            long buffers = BufferUtils.getAllocatedBytesUnsafe();
            Player.lives = 2;
            // Two deaths with 2 lives: the first restarts, the second ends the game.
            for (int death = 1; death <= 2; death++) {
                set(get(play.screen(), CollisionListener.class), "playerHurt", true);
                // One frame after the hurt flag the player must be dying.
                play.device.frame();
                Player player = play.actor(Player.class);
                assertTrue(part[0] + ": the hurt player is dying", player.isDying());
                player.dead = true; // the death animation's end
                play.device.frames(2);
                if (death == 1) {
                    assertSame(part[0] + " restarts", part[1], play.screen().getClass());
                    assertNotSame(part[0] + " restarts as a new screen", screen, play.screen());
                    assertEquals(1, Player.lives);
                    // Buffers counted before the first death must be back at the same total once
                    // the old screen is gone.
                    assertEquals(part[0] + " the old screen's buffers are freed", buffers, BufferUtils.getAllocatedBytesUnsafe());
                    // A few frames for the new screen before the second hurt.
                    play.device.frames(5);
                } else {
                    assertSame(part[0] + " ends in game over", GameOverScreen.class, play.screen().getClass());
                    assertEquals("lives are restored for the next game", ZombieGame.initialLives, Player.lives);
                }
            }
        }
    }

    @Test
    public void backOpensTheExitDialogNoResumesYesEndsInGameOver() {
        for (Object[] part : PARTS) {
            Screen screen = open(part);
            play.device.back();
            Dialog dialog = play.actor(Dialog.class);
            assertNotNull(part[0] + ": BACK opens the exit dialog", dialog);
            play.tap(dialog.getButtonTable().getChildren().get(1)); // "no"
            play.device.frames(30); // the dialog fades out
            assertNull(part[0] + ": no closes the dialog", play.actor(Dialog.class));
            assertSame(part[0] + ": no resumes the part", screen, play.screen());
            Player player = play.actor(Player.class);
            float x = player.getBodyX();
            // Moving left this time proves the controls work after No.
            play.left(0.2);
            assertTrue(part[0] + ": play goes on after no", player.getBodyX() < x);
            play.device.back();
            play.tap(play.actor(Dialog.class).getButtonTable().getChildren().get(0)); // "yes"
            assertSame(part[0] + ": yes leaves for game over", GameOverScreen.class, play.screen().getClass());
        }
    }

    @Test
    public void twoZombiesRevivingInOneFrameComeBackOnceEach() throws IllegalAccessException {
        for (Object[] part : PARTS) {
            Screen screen = open(part);
            List<Enemy> enemies = actors(Enemy.class);
            // Bubbles that exist at open are removed from each count, so only the two made here
            // are counted.
            List<ZombieActor> before = actors(ZombieActor.class);
            List<ZombieActor> bubbles = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                enemies.get(i).disabled = true; // trapped: it becomes a zombie bubble
                // Waits up to 30 frames for bubble i to appear before disabling the next enemy.
                for (int n = 0; n < 30 && bubbles.size() <= i; n++) {
                    play.device.frame();
                    bubbles = actors(ZombieActor.class);
                    bubbles.removeAll(before);
                }
            }
            assertEquals(part[0] + ": two bubbles", 2, bubbles.size());
            for (ZombieActor z : bubbles) z.revived = true; // both revive in the same frame
            play.device.frame();
            // The screen keeps no zombie whose body the game has destroyed (World.destroyBody clears its user data).
            for (ZombieActor z : listed(screen)) assertSame(part[0] + ": a listed zombie keeps its body", z, z.getBody().getUserData());
            // After 3 more frames every original enemy must be in play once, neither lost nor
            // doubled.
            play.device.frames(3);
            int inPlay = 0;
            for (Enemy e : actors(Enemy.class)) if (LevelPlay.inPlay(e)) inPlay++;
            assertEquals(part[0] + ": each revived zombie comes back once", enemies.size(), inPlay);
        }
    }

    /** The zombies that the screen keeps in its lists. */
    private static List<ZombieActor> listed(Screen screen) throws IllegalAccessException {
        List<ZombieActor> found = new ArrayList<>();
        // getDeclaredFields gives only fields of the screen's own class, not of superclasses.
        for (Field f : screen.getClass().getDeclaredFields()) {
            // Fields that are not collections are skipped, and a null collection adds nothing.
            if (!Collection.class.isAssignableFrom(f.getType())) continue;
            f.setAccessible(true);
            Collection<?> c = (Collection<?>) f.get(screen);
            if (c != null) for (Object o : c) if (o instanceof ZombieActor) found.add((ZombieActor) o);
        }
        return found;
    }
}
