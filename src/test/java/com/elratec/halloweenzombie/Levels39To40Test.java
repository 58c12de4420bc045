/*
 * Plays the eleven parts of levels 39 and 40 that PARTS lists by class name, checking each screen
 * with getName(). finish() is the path that leads from part to part: it opens a part, sets
 * ZombieActor.groupIndex to just under and then at GOAL, counts the coffins, moves the part's
 * frame counter up to LIMIT and returns the next loaded screen. Level40_2 is reached only as the
 * screen that follows 40_1, and by id in TRAPPED. Deaths are caused through the
 * CollisionListener's playerHurt flag rather than by walking. The tests share the static lives,
 * kill count and stored score.
 */
package com.elratec.halloweenzombie;

import static com.elratec.halloweenzombie.LevelPlay.actors;
import static com.elratec.halloweenzombie.LevelPlay.get;
import static com.elratec.halloweenzombie.LevelPlay.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.elratec.halloweenzombie.screens.MenuScreen;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels 39 and 40 (eleven parts of this group) on the device stand-in, opened through LoadingScreen and played with the Hud. */
@RunWith(RobolectricTestRunner.class)
public class Levels39To40Test {
    /**
     * Package prefix, so that the class names in PARTS can be compared with Class.getName().
     */
    private static final String P = "com.elratec.halloweenzombie.";
    /** id, screen class, the screen's frame counter after the coffins (each part: 6 kills bring 6 coffins, 1500 frames end it). */
    private static final String[][] PARTS = {
        {"level39_1", P + "level8.LevelScreen", "frameCount"},
        {"level39_2", P + "screens.level8.LevelScreen2", "frameCount"},
        {"level39_3", P + "level8.Level39Screen", "frameCount"},
        {"level39_4", P + "level8.Level39Part4Screen", "elapsedTicks"},
        {"level39_5", P + "level8.ZombieLevelScreen", "elapsedFrames"},
        {"level40_1", P + "level.Level40Screen", "elapsedFrames"},
        {"level40_3", P + "level.ZombieLevel40Screen", "elapsedTicks"},
        {"level40_4", P + "level.LevelScreen4", "frameCount"},
        {"level40_5", P + "level.LevelScreen3", "elapsedFrames"},
        {"level40_6", P + "level.LevelScreen", "ticks"},
        {"level40_7", P + "level.LevelScreen5", "elapsedFrames"},
    };
    /** level40_2 stands between level40_1 and level40_3; these tests only see that 40_1 leads to it. */
    private static final String LEVEL40_2 = P + "screens.level.LevelScreen2";
    /**
     * The kill goal and the frame limit; finish() tries GOAL - 1 and then GOAL, and LIMIT - 20 and
     * then LIMIT, to show each is the exact threshold.
     */
    private static final int GOAL = 6, LIMIT = 1500;

    private LevelPlay play;

    @Before
    public void start() {
        play = new LevelPlay();
        Player.lives = ZombieGame.initialLives;
    }

    @Test
    public void everyPartOpensFromLoadingScreenAndPlaysWithTheControls() {
        for (String[] part : PARTS) {
            // The class is compared by name because PARTS holds strings, not Class objects.
            Screen s = play.open(part[0]);
            assertEquals(part[0], part[1], s.getClass().getName());
            Player player = play.actor(Player.class);
            Enemy enemy = play.actor(Enemy.class);
            // This test reads the enemy's public body field, where the 37-38 tests call getBody().
            float x = player.getBodyX(), ex = enemy.body.getPosition().x;
            play.right(0.25);
            assertTrue(part[0] + " moves right", player.getBodyX() > x + 0.2f);
            float y = player.getBodyY();
            play.jump();
            play.device.frames(8);
            // The jump must gain more than 0.3 within eight frames.
            assertTrue(part[0] + " jumps", player.getBodyY() > y + 0.3f);
            // Waits up to 90 frames until the player has landed before the enemy check and the
            // shot.
            for (int n = 0; n < 90 && player.isJumping(); n++) play.device.frames(1);
            // Read before the shot: a zombie the shot traps turns into a bubble, and the game destroys its body.
            assertNotEquals(part[0] + " enemy moves", ex, enemy.body.getPosition().x, 0.05f);
            play.shoot();
            boolean shot = false;
            // Each pass checks and then draws one frame, for up to 60 frames; a WalkingEnemy or
            // ZombieActor appearing on the stage counts as the shot.
            for (int n = 0; n < 60 && !shot; n++, play.device.frames(1)) shot = play.actor(WalkingEnemy.class) != null || play.actor(ZombieActor.class) != null;
            assertTrue(part[0] + " shoots (a shot flies or a zombie is hit)", shot);
            // Shooting must not change the screen.
            assertSame(s, play.screen());
        }
    }

    /**
     * The story menu's levelName field names where the story goes on, and "final" after the last
     * part.
     */
    private String storyLeadsTo(Screen menu) {
        return (String) get(menu, "levelName");
    }

    @Test
    public void theLastPartPlayedToItsEndShowsTheGamesEndAndStoresLevel40() {
        // 39 is the progress before level 40; playing 40_7 through must store 40.
        ZombieGame.services.setScore(39);
        play.open("level40_7");
        // At most 90 s of the phone's time (5400 frames): a run takes about 850.
        long end = play.device.drawn() + 5400;
        while (play.screen().getClass().getName().equals(PARTS[10][1]) && play.device.drawn() < end) play.playOnce();
        // describe() is the failure message, so a run that ends elsewhere reports what the screen
        // shows.
        assertTrue(play.device.describe(), play.screen() instanceof MenuScreen);
        assertEquals("final", storyLeadsTo(play.screen()));
        assertEquals(40, ZombieGame.services.getScore());
    }

    /** Brings the part to its kill goal through the shared counter, checks the coffins, then lets its frame limit pass. */
    private Screen finish(String[] part) {
        Screen s = play.open(part[0]);
        // GOAL - 1 = 5 kills must bring no coffins; the step to 6 must bring exactly six.
        ZombieActor.groupIndex = GOAL - 1;
        play.device.frames(3);
        assertTrue(part[0] + " no coffins before the goal", actors(Coffin.class).isEmpty());
        ZombieActor.groupIndex = GOAL;
        play.device.frames(3);
        int coffins = 0;
        // Only coffins named "ataud" are counted.
        for (Coffin c : actors(Coffin.class)) if ("ataud".equals(c.getName())) coffins++;
        assertEquals(part[0] + " a coffin on each spawn point", GOAL, coffins);
        set(s, part[2], LIMIT - 20);
        // The counter is at 1480 here, so ten frames leave it short of 1500 if it gains one per
        // frame, and the part must stay.
        play.device.frames(10);
        assertSame(part[0] + " stays until the frame limit", s, play.screen());
        set(s, part[2], LIMIT);
        // Up to five frames for the part to end once the counter reaches 1500; the screen loaded
        // after it is returned.
        for (int n = 0; n < 5 && play.screen() == s; n++) play.device.frames(1);
        return play.awaitLoaded();
    }

    @Test
    public void eachPartLeadsOnOnlyOnceItsKillGoalBringsTheCoffinsAndTheFrameLimitPasses() {
        // 38 is the progress before level 39.
        ZombieGame.services.setScore(38);
        for (int i = 0; i < PARTS.length; i++) {
            Screen next = finish(PARTS[i]);
            // i = 4 is 39_5, the last part of level 39: it must end in the story leading to
            // level40_1 with 39 stored. tapButton(null) moves on, and the next screen is loaded.
            if (i == 4) {
                assertTrue(next instanceof MenuScreen);
                assertEquals("level40_1", storyLeadsTo(next));
                assertEquals(39, ZombieGame.services.getScore());
                play.tapButton(null);
                next = play.awaitLoaded();
            }
            // 40_1 leads to level40_2, which is not in PARTS, so only its class is checked; the
            // next pass opens 40_3 directly.
            if (i == 5) assertEquals(LEVEL40_2, next.getClass().getName());
            else if (i + 1 < PARTS.length) assertEquals(PARTS[i][0] + " leads to", PARTS[i + 1][1], next.getClass().getName());
            else assertEquals("final", storyLeadsTo(next));
        }
        assertEquals(40, ZombieGame.services.getScore());
        // 39_5 is replayed with 40 already stored, and the score must stay at 40.
        assertEquals("level40_1", storyLeadsTo(finish(PARTS[4])));
        assertEquals("stored progress is never lowered", 40, ZombieGame.services.getScore());
    }

    /** id, the part's list of enemies and its list of trapped zombies. */
    private static final String[][] TRAPPED = {
        {"level39_1", "zombies", "wanderers"}, {"level39_2", "zombies", "freedZombies"}, {"level39_3", "enemies", "zombieActors"},
        {"level39_4", "zombies", "movingZombies"}, {"level39_5", "zombieBodies", "walkingZombies"}, {"level40_1", "zombies", "deadZombies"},
        {"level40_2", "enemies", "freedZombies"}, {"level40_3", "zombiesInLevel", "freeZombies"}, {"level40_4", "zombies", "flyers"},
        {"level40_5", "activeZombies", "deadZombies"}, {"level40_6", "zombies", "corpses"}, {"level40_7", "zombies", "debrisList"},
    };

    @Test
    public void twoTrappedZombiesRevivingInOneFrameComeBackOnceEach() {
        for (String[] part : TRAPPED) {
            // Each row of TRAPPED is opened by id, level40_2 included, and its two list names go
            // to the shared revive check.
            play.twoTrappedReviveOnce(play.open(part[0]), part[0], part[1], part[2]);
        }
    }

    @Test
    public void dyingRestartsThePartWhileLivesAreLeftAndEndsTheGameWithoutThem() {
        for (String[] part : PARTS) {
            // Two lives again: one restart, then game over.
            Player.lives = 2;
            Screen s = play.open(part[0]);
            long buffers = BufferUtils.getAllocatedBytesUnsafe();
            set(get(s, CollisionListener.class), "playerHurt", true);
            // Setting the listener's playerHurt flag costs a life without walking into a zombie;
            // up to 200 frames are allowed for the restart.
            for (int n = 0; n < 200 && play.screen() == s; n++) play.device.frames(1);
            assertNotSame(s, play.screen());
            assertEquals(part[0] + " restarts", s.getClass(), play.screen().getClass());
            assertEquals(1, Player.lives);
            assertEquals(part[0] + " the old screen's buffers are freed", buffers, BufferUtils.getAllocatedBytesUnsafe());
            // The restarted screen has its own listener, so the flag is set again on that one.
            s = play.screen();
            set(get(s, CollisionListener.class), "playerHurt", true);
            for (int n = 0; n < 200 && play.screen() == s; n++) play.device.frames(1);
            assertTrue(part[0] + " game over", play.screen() instanceof GameOverScreen);
            assertEquals(ZombieGame.initialLives, Player.lives);
        }
    }

    @Test
    public void backOpensTheExitDialogWhereNoResumesAndYesEndsTheGame() {
        for (String[] part : PARTS) {
            Screen s = play.open(part[0]);
            play.device.back();
            // The buttons are tapped by their literal texts "No" and "Yes" here, where the 37-38
            // tests read them from the bundle; 0.5 s is 30 frames for the dialog to close.
            play.tapButton("No");
            play.device.waitSeconds(0.5);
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
