/*
 * Checks levels 35 and 36 through LevelPlay, using a PARTS table of part id, screen class name,
 * kill goal, the screen's frame-counter field and its limit. start builds a fresh LevelPlay and
 * restores lives; tests that check progress set the stored score first. The tests cover opening
 * and controls, a full bot play of level36_5 up to the bonus coffin screen, the chain of parts led
 * by kill goal and frame limit with the level 35 story between, two bubbles reviving together,
 * restarts on death, and the exit dialog.
 */
package com.elratec.halloweenzombie;

import static com.elratec.halloweenzombie.LevelPlay.actors;
import static com.elratec.halloweenzombie.LevelPlay.get;
import static com.elratec.halloweenzombie.LevelPlay.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.BufferUtils;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.WalkingEnemy;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.screens.ConstructScreen;
import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.elratec.halloweenzombie.screens.MenuScreen;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels 35 and 36 (nine parts) on the device stand-in, opened through LoadingScreen and played with the Hud. */
@RunWith(RobolectricTestRunner.class)
public class Levels35To36Test {
    /**
     * Package prefix so the table holds full class names that compare with getClass().getName().
     */
    private static final String P = "com.elratec.halloweenzombie.";
    /** id, screen class, kills that bring the coffins, the screen's frame counter after the coffins, its frame limit. */
    private static final Object[][] PARTS = {
        {"level35_1", P + "screens.level3.Level35Screen2", 8, "frameCount", 1500},
        {"level35_2", P + "screens.level3.GameScreen", 7, "elapsedFrames", 1500},
        {"level35_3", P + "screens.level3.Level35Screen", 9, "frameCount", 1500},
        {"level35_4", P + "screens.level3.LevelScreen", 8, "frameCount", 1500},
        {"level36_1", P + "levels2.Level36Screen4", 7, "frameCount", 2000},
        {"level36_2", P + "levels2.Level36Screen", 6, "frameCounter", 1500},
        {"level36_3", P + "levels2.ZombieLevelScreen", 6, "elapsedTicks", 1500},
        {"level36_4", P + "levels2.Level36Screen2", 8, "elapsedFrames", 2000},
        {"level36_5", P + "screens.levels2.GameScreen", 8, "elapsedFrames", 1500},
    };

    /**
     * Made anew in start, so no screen carries over between tests.
     */
    private LevelPlay play;

    @Before
    public void start() {
        play = new LevelPlay();
        Player.lives = ZombieGame.initialLives;
    }

    @Test
    public void everyPartOpensFromLoadingScreenAndPlaysWithTheControls() {
        for (Object[] part : PARTS) {
            Screen s = play.open((String) part[0]);
            assertEquals((String) part[0], part[1], s.getClass().getName());
            Player player = play.actor(Player.class);
            Enemy enemy = play.actor(Enemy.class);
            // The enemy's x is saved before the player acts, so its movement can be checked at the
            // end.
            float x = player.getBodyX(), ex = enemy.body.getPosition().x;
            play.right(0.25);
            assertTrue(part[0] + " moves right", player.getBodyX() > x + 0.2f);
            float y = player.getBodyY();
            play.jump();
            play.device.frames(8);
            assertTrue(part[0] + " jumps", player.getBodyY() > y + 0.3f);
            play.shoot();
            // After the shot a walking enemy must exist.
            assertNotNull(part[0] + " shoots", play.actor(WalkingEnemy.class));
            // The enemy must be more than 0.05 units from where it started.
            assertNotEquals(part[0] + " enemy moves", ex, enemy.body.getPosition().x, 0.05f);
            assertSame(s, play.screen());
        }
    }

    @Test
    public void level36PlayedToItsEndOpensTheBonusCoffinOnceAndStoresProgress() {
        // Score 35 means level 35 is done, so finishing level36_5 should store 36.
        ZombieGame.services.setScore(35);
        play.open("level36_5");
        // At most 90 s of the phone's time (5400 frames), however fast the host draws them.
        long end = play.device.drawn() + 5400;
        while (play.screen().getClass().getName().equals(PARTS[8][1]) && play.device.drawn() < end) play.playOnce();
        assertTrue(play.device.describe(), play.screen() instanceof ConstructScreen);
        assertEquals(36, ZombieGame.services.getScore());
        // Finishing also stores the value "d" under ZombieGame.tagD.
        assertTrue(ZombieGame.services.matchesStoredValue(ZombieGame.tagD, "d"));
        play.open("level36_5");
        // Reopened at a group index of 8, the part shows 8 coffins, each named "ataud".
        ZombieActor.groupIndex = 8;
        play.device.frames(3);
        assertEquals(8, actors(Coffin.class).size());
        for (Coffin c : actors(Coffin.class)) assertEquals("ataud", c.getName());
    }

    @Test
    public void eachPartLeadsOnOnlyOnceItsKillGoalBringsTheCoffinsAndTheFrameLimitPasses() {
        // Starts the score at 34 so the level 35 story and the end of level 36 can be checked.
        ZombieGame.services.setScore(34);
        for (int i = 0; i < PARTS.length; i++) {
            Object[] part = PARTS[i];
            Screen s = play.open((String) part[0]);
            int goal = (Integer) part[2];
            ZombieActor.groupIndex = (short) (goal - 1);
            play.device.frames(3);
            assertTrue(part[0] + " no coffins before the goal", actors(Coffin.class).isEmpty());
            ZombieActor.groupIndex = (short) goal;
            play.device.frames(3);
            int coffins = 0;
            // Only coffins named "ataud" count, one per spawn point, matching the goal.
            for (Coffin c : actors(Coffin.class)) if ("ataud".equals(c.getName())) coffins++;
            assertEquals(part[0] + " a coffin on each spawn point", goal, coffins);
            assertSame(s, play.screen());
            set(s, (String) part[3], part[4]);
            for (int n = 0; n < 5 && play.screen() == s; n++) play.device.frames(1);
            Screen next = play.awaitLoaded();
            // Index 3 is level35_4, the last part of level 35: its story must store 35, and a tap
            // leads on.
            if (i == 3) {
                assertTrue(next instanceof MenuScreen);
                assertEquals(35, ZombieGame.services.getScore());
                play.tapButton(null);
                next = play.awaitLoaded();
            }
            // Each part leads to the next table entry's class; the last one leads to
            // ConstructScreen.
            String expected = i + 1 < PARTS.length ? (String) PARTS[i + 1][1] : ConstructScreen.class.getName();
            assertEquals(part[0] + " leads to", expected, next.getClass().getName());
        }
        assertEquals(36, ZombieGame.services.getScore());
    }

    @Test
    public void twoZombiesRevivedInTheSameFrameComeBackAsTwoEnemies() {
        for (Object[] part : PARTS) {
            play.open((String) part[0]);
            List<ZombieActor> freed = new ArrayList<>();
            for (int k = 0; k < 2; k++) {
                // Disables the first enemy in play that is not yet disabled, then waits up to 10
                // frames for the bubble count to rise above k.
                for (Enemy e : actors(Enemy.class)) if (LevelPlay.inPlay(e) && !e.disabled) { e.disabled = true; break; }
                for (int n = 0; n < 10 && actors(ZombieActor.class).size() == k; n++) play.device.frames(1);
                // contains keeps each bubble only once across both rounds.
                for (ZombieActor z : actors(ZombieActor.class)) if (!freed.contains(z)) freed.add(z);
            }
            assertEquals(part[0] + " two zombies freed", 2, freed.size());
            play.device.frames(1);
            // The enemy count is taken after a frame, so both revived zombies must add exactly 2.
            int enemies = actors(Enemy.class).size();
            for (ZombieActor z : freed) z.revived = true;
            play.device.frames(3);
            assertEquals(part[0] + " each revived zombie comes back once", enemies + 2, actors(Enemy.class).size());
        }
    }

    @Test
    public void dyingRestartsThePartWhileLivesAreLeftAndEndsTheGameWithoutThem() {
        for (Object[] part : PARTS) {
            // Lives are set before opening, so this screen starts with 2.
            Player.lives = 2;
            Screen s = play.open((String) part[0]);
            long buffers = BufferUtils.getAllocatedBytesUnsafe();
            set(get(s, CollisionListener.class), "playerHurt", true);
            // No dead flag is set, so up to 200 frames let the death run its course before the
            // screen changes.
            for (int n = 0; n < 200 && play.screen() == s; n++) play.device.frames(1);
            assertNotSame(s, play.screen());
            assertEquals(part[0] + " restarts", s.getClass(), play.screen().getClass());
            assertEquals(1, Player.lives);
            assertEquals(part[0] + " the old screen's buffers are freed", buffers, BufferUtils.getAllocatedBytesUnsafe());
            s = play.screen();
            set(get(s, CollisionListener.class), "playerHurt", true);
            for (int n = 0; n < 200 && play.screen() == s; n++) play.device.frames(1);
            assertTrue(part[0] + " game over", play.screen() instanceof GameOverScreen);
            assertEquals(ZombieGame.initialLives, Player.lives);
        }
    }

    @Test
    public void backOpensTheExitDialogWhereNoResumesAndYesEndsTheGame() {
        for (Object[] part : PARTS) {
            Screen s = play.open((String) part[0]);
            play.device.back();
            play.tapButton("No");
            // Waits up to 60 frames for the dialog to close before checking movement.
            play.awaitNoDialog(60);
            Player player = play.actor(Player.class);
            float x = player.getBodyX();
            play.right(0.25);
            assertTrue(part[0] + " resumes", player.getBodyX() > x + 0.2f);
            assertSame(s, play.screen());
            play.device.back();
            play.tapButton("Yes");
            assertTrue(part[0] + " yes", play.screen() instanceof GameOverScreen);
        }
    }
}
