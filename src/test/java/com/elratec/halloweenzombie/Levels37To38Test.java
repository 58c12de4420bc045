/*
 * Plays the ten parts of levels 37 and 38 through LevelPlay, which opens a part by id, exposes the
 * current screen and its actors, and drives frames, on-screen controls and dialogs through its
 * device. Each test walks PARTS (or LISTS) by index, reopening a part and checking its screen
 * class before acting on it. Screen fields are read and written by name with get and set, and the
 * tests share static state: Player.lives, ZombieActor.groupIndex and the score stored in
 * ZombieGame.services. The kill-goal test follows the game's own chain from part to part, so the
 * order of PARTS must match that chain.
 */
package com.elratec.halloweenzombie;

import static com.elratec.halloweenzombie.LevelPlay.actors;
import static com.elratec.halloweenzombie.LevelPlay.get;
import static com.elratec.halloweenzombie.LevelPlay.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.I18NBundle;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.elratec.halloweenzombie.screens.MenuScreen;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels 37 and 38 (ten parts), opened through LoadingScreen and played with the on-screen controls. */
@RunWith(RobolectricTestRunner.class)
public class Levels37To38Test {
    /** Level id, its screen class, and the screen's frame counter (the time limit counts it after the coffins appear). */
    private static final Object[][] PARTS = {
        {"level37_1", com.elratec.halloweenzombie.levels5.LevelScreen16.class, "elapsedFrames"},
        {"level37_2", com.elratec.halloweenzombie.levels5.HalloweenLevelScreen.class, "frameCount"},
        {"level37_3", com.elratec.halloweenzombie.levels5.ZombieLevelScreen.class, "frameCounter"},
        {"level37_4", com.elratec.halloweenzombie.levels5.ZombieLevelScreen2.class, "frameCount"},
        {"level37_5", com.elratec.halloweenzombie.levels5.Level37Screen.class, "frameCount"},
        {"level38_1", com.elratec.halloweenzombie.levels4.ZombieLevelScreen4.class, "frameCount"},
        {"level38_2", com.elratec.halloweenzombie.levels4.Level38Screen.class, "frameCount"},
        {"level38_3", com.elratec.halloweenzombie.levels4.ZombieLevelScreen2.class, "frameCount"},
        {"level38_4", com.elratec.halloweenzombie.levels4.ZombieLevelScreen.class, "elapsedFrames"},
        {"level38_5", com.elratec.halloweenzombie.levels4.ZombieLevelScreen3.class, "elapsedTicks"},
    };

    /**
     * A fresh LevelPlay for each test, built in start(); every helper below acts through it.
     */
    private LevelPlay play;

    @Before
    public void start() {
        // Player.lives is static, and the dying test lowers it to 2, so it is reset here so that
        // each test starts with the game's full lives.
        Player.lives = ZombieGame.initialLives;
        play = new LevelPlay();
    }

    /**
     * Opens the part and fails, with its id as the message, unless the screen is the class given
     * in PARTS; it returns that screen so callers can read and set its fields.
     */
    private Screen open(int part) {
        play.open((String) PARTS[part][0]);
        assertSame((String) PARTS[part][0], PARTS[part][1], play.screen().getClass());
        return play.screen();
    }

    /**
     * Reads a key from the game's loaded "location/bundle" I18NBundle, so the dialog and story
     * buttons are found by the same text the game shows.
     */
    private String text(String key) {
        return ((ZombieGame) play.game()).getAssets().get("location/bundle", I18NBundle.class).get(key);
    }

    @Test
    public void everyPartOpensFromLoadingScreenAndPlays() {
        // Each part is opened fresh. The player must move more than 0.3 to the right and rise more
        // than 0.1 within three frames of the jump. The enemy's x must change by more than 0.1
        // over the whole sequence.
        for (int i = 0; i < PARTS.length; i++) {
            open(i);
            Player player = play.actor(Player.class);
            Enemy enemy = play.actor(Enemy.class);
            // Both positions are read before any input, so the later checks compare against where
            // each actor started.
            float x = player.getBodyX(), enemyX = enemy.getBody().getPosition().x;
            play.right(0.3);
            assertTrue(PARTS[i][0] + " moves right", player.getBodyX() > x + 0.3f);
            play.shoot();
            assertTrue(PARTS[i][0] + " shoots", player.shooting);
            float y = player.getBodyY();
            play.jump();
            play.device.frames(3);
            assertTrue(PARTS[i][0] + " jumps", player.getBodyY() > y + 0.1f);
            assertTrue(PARTS[i][0] + " enemy moves", Math.abs(enemy.getBody().getPosition().x - enemyX) > 0.1f);
        }
    }

    @Test
    public void coffinsComeAtTheKillGoalAndTheTimeLimitLeadsToTheNextPartOrStory() {
        // 36 is the progress stored before level 37; the end of 37_5 must raise it to 37 and the
        // end of 38_5 to 38.
        ZombieGame.services.setScore(36);
        Screen screen = open(0);
        for (int i = 0; i < PARTS.length; i++) {
            // screen comes from the previous pass through awaitLoaded, so this checks that the
            // game itself chained to the next entry of PARTS.
            assertSame(PARTS[i][0] + " opens from the part before it", PARTS[i][1], screen.getClass());
            play.device.frames(3);
            set(screen, (String) PARTS[i][2], 5000);
            // The counter was set to 5000, far past 1500, yet the part must not end: the limit
            // only counts once the coffins are out.
            play.device.frames(3);
            assertSame(PARTS[i][0] + ": no end before the kill goal", screen, play.screen());
            assertEquals(0, actors(Coffin.class).size());
            // groupIndex is the kill count that all zombies share; 6 is the goal, so the next
            // frames must put one coffin on each of the six spawn points.
            ZombieActor.groupIndex = 6;
            play.device.frames(3);
            assertSame(PARTS[i][0] + ": the coffins' time starts", screen, play.screen());
            assertEquals(PARTS[i][0] + ": a coffin on each spawn point", 6, actors(Coffin.class).size());
            set(screen, (String) PARTS[i][2], 1501);
            // The counter is now 1501, one over the limit, so this single frame must end the part.
            play.device.frame();
            // Only indices 4 and 9, the last part of each level, end in the MenuScreen story. For
            // example, i = 4 leads to "level38_1" and a stored score of 37, and i = 9 leads to
            // "level39_1" and a score of 38.
            if (i % 5 == 4) {
                String next = i == 4 ? "level38_1" : "level39_1";
                assertSame(MenuScreen.class, play.screen().getClass());
                assertEquals(next, get(play.screen(), "levelName"));
                assertEquals("progress stored", i == 4 ? 37 : 38, ZombieGame.services.getScore());
                // Only the level 37 story is advanced, with its "avanzar" button, so that the loop
                // goes on into level 38.
                if (i == 4) play.tapButton(text("avanzar"));
            }
            // The next pass compares the loaded screen with the next entry of PARTS.
            play.awaitLoaded();
            screen = play.screen();
        }
    }

    @Test
    public void aPartPlayedByTheControlsEndsWhenItsSixCoffinsAreOpened() {
        // Part 0 counts time in elapsedFrames, which is read below.
        Screen screen = open(0);
        // At most 1500 steps of play, stopping as soon as the screen changes.
        for (int n = 0; n < 1500 && play.screen() == screen; n++) playStep();
        // Six opened coffins show that the part ended by its goal and not by its time limit, which
        // must not have passed 1500.
        assertEquals("six coffins opened", 6, get(screen, "coffinsDone"));
        assertTrue("before the time limit", (int) get(screen, "elapsedFrames") <= 1500);
        play.awaitLoaded();
        // After loading, part 0 must lead to part 1's screen class.
        assertSame(PARTS[1][1], play.screen().getClass());
    }

    /** One step of plain play: shoots the zombie in reach, else walks to the nearest bubble, coffin or zombie. */
    private void playStep() {
        // The player is left alone while dying or while its vertical speed is above 0.05, that is,
        // while it is in the air.
        Player p = play.actor(Player.class);
        if (p.isDying() || Math.abs(p.getBody().getLinearVelocity().y) > 0.05f) {
            play.device.frames(4);
            return;
        }
        float px = p.getBodyX();
        // The target prefers a bubble that is not within 1.1 of the nearest zombie, then a coffin,
        // then the zombie itself. For example, with the player at 2, a zombie at 5 and bubbles at
        // 5.5 and 8, the bubble at 5.5 is skipped and the target is 8.
        Float enemy = nearest(Enemy.class, px, null), target = nearest(ZombieActor.class, px, enemy);
        if (target == null) target = nearest(Coffin.class, px, null);
        if (target == null) target = enemy;
        // A zombie closer than 1 is faced with a zero-length press toward it, then shot, and four
        // frames let the shot fly.
        if (enemy != null && Math.abs(enemy - px) < 1f) {
            if (enemy > px) play.right(0); else play.left(0);
            play.shoot();
            play.device.frames(4);
        } else if (target != null) {
            if (target > px) play.right(0.1); else play.left(0.1);
        } else {
            // With nothing left to reach, four frames still pass, so the loop in the caller keeps
            // moving time forward.
            play.device.frames(4);
        }
    }

    /**
     * x of the nearest zombie, unpopped bubble (not next to the zombie at avoid) or unopened coffin. An actor with
     * an action queued is leaving the stage: the game destroyed its body (a frozen zombie) and removes it next frame.
     */
    private Float nearest(Class<? extends Actor> type, float px, Float avoid) {
        Float best = null;
        for (Actor a : actors(type)) {
            // Skips actors that are leaving the stage, zombies marked pendingRemoval and coffins
            // already hit, so the player does not chase targets that are already gone.
            if (a.hasActions() || a instanceof ZombieActor && ((ZombieActor) a).pendingRemoval || a instanceof Coffin && ((Coffin) a).hit) continue;
            // Enemy and ZombieActor expose their body through getBody(), while Coffin exposes a
            // public body field; any other actor type would fail the cast to Coffin.
            float x = a instanceof Enemy ? ((Enemy) a).getBody().getPosition().x
                    : a instanceof ZombieActor ? ((ZombieActor) a).getBody().getPosition().x : ((Coffin) a).body.getPosition().x;
            if (avoid != null && Math.abs(x - avoid) < 1.1f) continue;
            // The strict < keeps the first actor found when two are equally near.
            if (best == null || Math.abs(x - px) < Math.abs(best - px)) best = x;
        }
        return best;
    }

    /** The lists of enemies and of trapped zombies of levels 37 and 38_1 to 38_3, by part. */
    private static final String[][] LISTS = {
        {"zombies", "fallingZombies"}, {"zombies", "corpses"}, {"zombies", "corpses"}, {"enemies", "activeZombies"}, {"zombies", "fallingZombies"},
        {"zombies", "deadZombies"}, {"enemies", "zombies"}, {"enemies", "fallingZombies"},
    };

    @Test
    public void twoTrappedZombiesRevivingInOneFrameComeBackOnceEach() {
        // LISTS has eight rows, and row i is paired with PARTS[i], so this loop covers parts 37_1
        // to 38_3.
        for (int i = 0; i < LISTS.length; i++) {
            // The helper receives the opened screen, the id for its messages, and the names of the
            // screen's enemy list and trapped list.
            play.twoTrappedReviveOnce(open(i), (String) PARTS[i][0], LISTS[i][0], LISTS[i][1]);
        }
    }

    @Test
    public void dyingRestartsThePartWhileLivesLastThenEndsTheGame() {
        for (int i = 0; i < PARTS.length; i++) {
            // Two lives: the first death must restart the part with one life left, and the second
            // must end the game.
            Player.lives = 2;
            Screen screen = open(i);
            // The allocated buffer bytes are measured after the part is open; after the restart
            // they must be back at the same count, so the restart frees what the old screen held.
            long buffers = BufferUtils.getAllocatedBytesUnsafe();
            walkIntoTheZombies(screen);
            assertSame(PARTS[i][0] + " restarts", PARTS[i][1], play.screen().getClass());
            assertNotSame(screen, play.screen());
            assertEquals(1, Player.lives);
            assertEquals(PARTS[i][0] + " the old screen's buffers are freed", buffers, BufferUtils.getAllocatedBytesUnsafe());
            walkIntoTheZombies(play.screen());
            assertSame(PARTS[i][0] + " ends the game", GameOverScreen.class, play.screen().getClass());
            // Game over resets the static lives to the starting value.
            assertEquals("lives restored", ZombieGame.initialLives, Player.lives);
        }
    }

    /**
     * Walks right in up to 100 steps until the screen changes, waiting six frames while the player
     * is dying; this relies on zombies being to the player's right.
     */
    private void walkIntoTheZombies(Screen screen) {
        for (int n = 0; n < 100 && play.screen() == screen; n++) {
            if (play.actor(Player.class).isDying()) play.device.frames(6);
            else play.right(0.1);
        }
    }

    @Test
    public void backOpensTheExitDialogNoResumesYesEndsTheGame() {
        for (int i = 0; i < PARTS.length; i++) {
            Screen screen = open(i);
            // BACK opens the exit dialog, and "no", read from the bundle, must close it within 60
            // frames and leave the same screen running.
            play.device.back();
            play.tapButton(text("no"));
            play.awaitNoDialog(60);
            assertSame(screen, play.screen());
            Player player = play.actor(Player.class);
            float x = player.getBodyX();
            play.right(0.2);
            assertTrue(PARTS[i][0] + " resumes", player.getBodyX() > x + 0.2f);
            // A second BACK followed by "si" must switch to GameOverScreen at once.
            play.device.back();
            play.tapButton(text("si"));
            assertSame((String) PARTS[i][0], GameOverScreen.class, play.screen().getClass());
        }
    }
}
