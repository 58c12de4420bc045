/*
 * Plays the sixteen parts of levels 13 to 20 through the LevelPlay helper, which opens each part
 * the way the game does, via LoadingScreen, and taps the on-screen controls. Each test loops over
 * the PARTS table, and open() resets lives and loads the part first. To force events, tests set
 * static game state (ZombieActor.groupIndex as the kill count, Player.lives, the stored score) and
 * write each screen's private frame counter by reflection. assertLedOn checks where a finished
 * part goes: first parts load the next part, and second parts open the story menu and store
 * progress.
 */
package com.elratec.halloweenzombie;

import static com.elratec.halloweenzombie.LevelPlay.actors;
import static com.elratec.halloweenzombie.LevelPlay.anyMoved;
import static com.elratec.halloweenzombie.LevelPlay.get;
import static com.elratec.halloweenzombie.LevelPlay.inPlay;
import static com.elratec.halloweenzombie.LevelPlay.positions;
import static com.elratec.halloweenzombie.LevelPlay.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.I18NBundle;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.WalkingEnemy;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.elratec.halloweenzombie.screens.LoadingScreen;
import com.elratec.halloweenzombie.screens.MenuScreen;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels 13 to 20 (16 parts) opened through LoadingScreen and played with the on-screen controls. */
@RunWith(RobolectricTestRunner.class)
public class Levels13To20Test {

    /** id, screen class, kill goal, the frame counter that spawnCoffins restarts, its limit, where the end leads. */
    private static final Part[] PARTS = {
        new Part("level13_1", com.elratec.halloweenzombie.dialogs.Level13Screen.class, 6, "frameCount", 1500, "level13_2"),
        new Part("level13_2", com.elratec.halloweenzombie.dialogs.ZombieLevelScreen.class, 4, "delayCounter", 1500, "level14_1"),
        new Part("level14_1", com.elratec.halloweenzombie.level3.Level14Screen.class, 6, "frameCount", 1500, "level14_2"),
        new Part("level14_2", com.elratec.halloweenzombie.level3.LevelScreen.class, 6, "elapsedTicks", 3500, "level15_1"),
        new Part("level15_1", com.elratec.halloweenzombie.c.exitdialog.Level15Screen2.class, 5, "frameCount", 1500, "level15_2"),
        new Part("level15_2", com.elratec.halloweenzombie.c.exitdialog.Level15Screen.class, 5, "frameCount", 1000, "level16_1"),
        new Part("level16_1", com.elratec.halloweenzombie.dialogs2.Level16Screen2.class, 6, "timer", 1500, "level16_2"),
        new Part("level16_2", com.elratec.halloweenzombie.dialogs2.Level16Screen.class, 6, "elapsedFrames", 1500, "level17_1"),
        new Part("level17_1", com.elratec.halloweenzombie.level4.Level17Screen.class, 6, "elapsedFrames", 1500, "level17_2"),
        new Part("level17_2", com.elratec.halloweenzombie.level4.Level17Screen2.class, 4, "elapsedTicks", 1500, "level18_1"),
        new Part("level18_1", com.elratec.halloweenzombie.exit.LevelScreen2.class, 4, "elapsedFrames", 1500, "level18_2"),
        new Part("level18_2", com.elratec.halloweenzombie.exit.LevelScreen.class, 6, "elapsedFrames", 1500, "level19_1"),
        new Part("level19_1", com.elratec.halloweenzombie.level5.Level19Screen2.class, 6, "ticks", 1500, "level19_2"),
        new Part("level19_2", com.elratec.halloweenzombie.level5.Level19Screen.class, 6, "ticks", 1500, "level20_1"),
        new Part("level20_1", com.elratec.halloweenzombie.dialogs3.Level20Screen.class, 5, "elapsedFrames", 1500, "level20_2"),
        new Part("level20_2", com.elratec.halloweenzombie.dialogs3.ZombieLevelScreen.class, 5, "elapsedFrames", 1500, "level21_1"),
    };

    /**
     * One row of PARTS; the counter is the name of the screen's private field that is written and
     * read by reflection.
     */
    private static final class Part {
        final String id, counter, next;
        final Class<?> screen;
        final int goal, limit, level;
        final boolean last;

        Part(String id, Class<?> screen, int goal, String counter, int limit, String next) {
            this.id = id;
            this.screen = screen;
            this.goal = goal;
            this.counter = counter;
            this.limit = limit;
            this.next = next;
            // The level number is cut from the id, so "level13_2" gives 13.
            this.level = Integer.parseInt(id.replaceAll("level(\\d+)_.*", "$1"));
            // Only a level's second part leads to the story screen and stores progress.
            this.last = id.endsWith("_2");
        }
    }

    /**
     * Each test gets a new LevelPlay, which starts the device and runs three frames.
     */
    private LevelPlay p;

    @Before
    public void start() {
        p = new LevelPlay();
    }

    @Test
    public void everyPartOpensFromTheLoadingScreenAndPlays() {
        for (Part part : PARTS) {
            Screen s = open(part);
            assertSame(part.id, part.screen, s.getClass());
            Player player = p.actor(Player.class);
            List<Enemy> zombies = actors(Enemy.class);
            List<Vector2> spawns = positions(zombies);
            p.shoot();
            // A shot counts when the player is shooting and a walking zombie is on the stage.
            assertTrue(part.id + " shoots", player.shooting && p.actor(WalkingEnemy.class) != null);
            // Waits, for at most 40 frames, until the player's vertical speed settles, so the
            // jump's upward speed can be measured.
            for (int n = 0; n < 40 && Math.abs(player.getBody().getLinearVelocity().y) > 0.01f; n++) p.device.frames(1);
            p.jump();
            assertTrue(part.id + " jumps", player.getBody().getLinearVelocity().y > 1f);
            float x = player.getBodyX();
            p.right(0.3);
            assertTrue(part.id + " moves right", player.getBodyX() > x + 0.1f);
            // Zombies must have moved more than 0.3 units from the positions saved before any
            // input.
            assertTrue(part.id + " zombies move", anyMoved(zombies, spawns, 0.3f));
        }
    }

    @Test
    public void theKillGoalBringsCoffinsWhoseTimeLimitLeadsOnAndStoresProgress() {
        for (Part part : PARTS) {
            Screen s = open(part);
                        // The score is set one below the level so that storing can be seen: for
                        // level13_2 it goes from 12 to 13.
                        if (part.last) ZombieGame.services.setScore(part.level - 1);
            // One kill short of the goal brings no coffins and the goal itself does; for
            // level13_1, 5 gives none and 6 gives coffins.
            ZombieActor.groupIndex = (short) (part.goal - 1);
            p.device.frames(2);
            assertTrue(part.id + ": no coffins before the goal", actors(Coffin.class).isEmpty());
            ZombieActor.groupIndex = (short) part.goal;
            p.device.frames(2);
            assertFalse(part.id + ": coffins at the goal", actors(Coffin.class).isEmpty());
            set(s, part.counter, part.limit - 3);
            // With the counter set three short of its limit, the screen still shows after two
            // frames and has led on after four more.
            p.device.frames(2);
            assertSame(part.id + " waits for its time limit", s, p.screen());
            p.device.frames(4);
            assertLedOn(part);
            if (part.last) assertEquals(part.id + " stores the level done", part.level, ZombieGame.services.getScore());
        }
    }

    @Test
    public void storedProgressIsNeverLowered() {
        for (Part part : PARTS) {
            if (!part.last) continue;
            Screen s = open(part);
            // A stored score of 30, above any level here, must survive a second part ending with
            // its counter pushed far past the limit.
            ZombieGame.services.setScore(30);
            ZombieActor.groupIndex = (short) part.goal;
            p.device.frames(2);
            set(s, part.counter, 100000);
            p.device.frames(2);
            assertLedOn(part);
            assertEquals(part.id, 30, ZombieGame.services.getScore());
        }
    }

    @Test
    public void openingEveryCoffinEndsThePartBeforeItsTimeLimit() {
        for (Part part : PARTS) {
            Screen s = open(part);
            ZombieActor.groupIndex = (short) part.goal;
            p.device.frames(2);
            Player player = p.actor(Player.class);
            // Up to 200 frames: each frame the player is pinned at a spot out of the zombies'
            // reach and the first unopened coffin is moved onto him.
            for (int n = 0; n < 200 && p.screen() == s; n++) {
                // The player waits out of the zombies' reach and each closed coffin is brought to
                // him in turn: the contact opens it.
                player.getBody().setTransform(4, 8.6f, 0);
                // Zeroing the velocity keeps gravity from carrying him off the spot between
                // frames.
                player.getBody().setLinearVelocity(0, 0);
                for (Coffin c : actors(Coffin.class)) {
                    if (!c.hit) {
                        c.body.setTransform(4, 8.6f, 0);
                        break;
                    }
                }
                p.device.frames(1);
            }
            // The counter still below its limit shows that the coffins, not the timer, ended the
            // part.
            assertTrue(part.id + " ended within " + part.limit + " frames", (int) get(s, part.counter) < part.limit);
            assertLedOn(part);
        }
    }

    @Test
    public void dyingRestartsThePartWhileLivesLastAndThenEndsTheGame() {
        for (Part part : PARTS) {
            Screen s = open(part);
            // Allocated buffer bytes are recorded before the first death and must match after the
            // restart.
            long buffers = BufferUtils.getAllocatedBytesUnsafe();
            // With two lives, the first death restarts the same screen class with one life left,
            // and the second ends the game and restores the initial lives.
            Player.lives = 2;
            die();
            assertNotSame(part.id + " restarts", s, p.screen());
            assertEquals(part.id + " restarts", s.getClass(), p.screen().getClass());
            assertEquals(1, Player.lives);
            assertEquals(part.id + " the old screen's buffers are freed", buffers, BufferUtils.getAllocatedBytesUnsafe());
            die();
            assertTrue(part.id + " ends the game", p.screen() instanceof GameOverScreen);
            assertEquals(ZombieGame.initialLives, Player.lives);
        }
    }

    @Test
    public void backOpensTheExitDialogWhereNoResumesAndYesEndsTheGame() {
        // The exit dialog's buttons are found by their bundle texts, "no" and "si".
        I18NBundle bundle = ((ZombieGame) p.game()).getAssets().get("location/bundle", I18NBundle.class);
        for (Part part : PARTS) {
            Screen s = open(part);
            p.device.back();
            p.tapButton(bundle.get("no"));
            // Play goes on as soon as the dialog is gone (zombies dropping at the start soon reach where the player waits).
            p.awaitNoDialog(30);
            // The dialog must have faded out within 30 frames.
            assertTrue(part.id + ": the dialog closes", actors(Dialog.class).isEmpty());
            Player player = p.actor(Player.class);
            float x = player.getBodyX();
            p.right(0.3);
            // The message carries the screen and both positions to help diagnose a failure.
            assertTrue(part.id + " goes on " + p.screen() + " " + x + " " + player.getBodyX(), p.screen() == s && player.getBodyX() > x + 0.05f);
            p.device.back();
            p.tapButton(bundle.get("si"));
            assertTrue(part.id + ": yes ends the game", p.screen() instanceof GameOverScreen);
        }
    }

    @Test
    public void kidsRevivingInTheSameFrameComeBackOnceEach() {
        for (Part part : PARTS) {
            open(part);
            // Two zombies are caught, one after the other, while the player waits out of reach.
            for (int k = 0; k < 2; k++) {
                // A zombie counts as caught when the number of ZombieActor kids grows; the first
                // zombie in play is disabled, and up to 10 frames are waited.
                int kids = actors(ZombieActor.class).size();
                for (Enemy e : actors(Enemy.class)) {
                    if (inPlay(e)) {
                        e.disabled = true;
                        break;
                    }
                }
                for (int n = 0; n < 10 && actors(ZombieActor.class).size() == kids; n++) waitOutOfReach(1);
            }
            List<ZombieActor> kids = actors(ZombieActor.class);
            assertEquals(part.id + " catches two", 2, kids.size());
            waitOutOfReach(2);
            int zombies = actors(Enemy.class).size();
            // Both kids are revived in the same frame; the enemy count must rise by exactly two
            // and stay there four frames later.
            for (ZombieActor kid : kids) kid.revived = true;
            waitOutOfReach(2);
            assertEquals(part.id + ": each kid comes back once", zombies + 2, actors(Enemy.class).size());
            waitOutOfReach(4);
            assertEquals(part.id + ": each kid comes back once", zombies + 2, actors(Enemy.class).size());
        }
    }

    /**
     * Holds the player still at the out-of-reach spot for the given number of frames.
     */
    private void waitOutOfReach(int frames) {
        Player player = p.actor(Player.class);
        for (int n = 0; n < frames; n++) {
            player.getBody().setTransform(4, 8.6f, 0);
            player.getBody().setLinearVelocity(0, 0);
            p.device.frames(1);
        }
    }

    private Screen open(Part part) {
        // Lives are reset because earlier parts may have died or ended the game.
        Player.lives = ZombieGame.initialLives;
        p.open(part.id);
        p.device.frames(2);
        return p.screen();
    }

    /**
     * A second part must open MenuScreen for the next part with the next level's story text, for
     * example historialevel14 after level13_2; a first part must set the loading screen's level to
     * the next id and leave its own screen class.
     */
    private void assertLedOn(Part part) {
        Screen next = p.screen();
        if (part.last) {
            assertTrue(part.id + " leads to the story, not " + next, next instanceof MenuScreen);
            assertEquals(part.id, part.next, get(next, "levelName"));
            I18NBundle bundle = ((ZombieGame) p.game()).getAssets().get("location/bundle", I18NBundle.class);
            assertEquals(part.id, bundle.get("historialevel" + (part.level + 1)), get(next, "text"));
        } else {
            assertEquals(part.id + " leads on through the loading screen", part.next, LoadingScreen.getCurrentLevel());
            assertFalse(part.id + " leads on, not " + next, next.getClass() == part.screen);
        }
    }

    /** Puts the player on a zombie: the contact hurts; the death animation's end is not waited for. */
    private void die() {
        // Moves the player onto the first zombie and waits at most 10 frames for him to be hurt.
        Screen s = p.screen();
        Player player = p.actor(Player.class);
        player.getBody().setTransform(actors(Enemy.class).get(0).getBody().getPosition(), 0);
        for (int n = 0; n < 10 && !player.isDying(); n++) p.device.frames(1);
        assertTrue("hurt", player.isDying());
        // Setting dead skips the death animation, and the screen must then change within 10
        // frames.
        player.dead = true;
        for (int n = 0; n < 10 && p.screen() == s; n++) p.device.frames(1);
    }
}
