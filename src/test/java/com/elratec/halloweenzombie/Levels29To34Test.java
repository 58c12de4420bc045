/*
 * Plays levels 29, 30 and 34 through LevelPlay, which opens a part by its id, runs frames and
 * turns touches into Hud presses. The PARTS table drives every test: for each part it gives the
 * screen class expected, the kill goal, the name of that screen's frame-counter field with its
 * limit, and what the part leads to. playToEnd is a small bot that presses the on-screen buttons
 * at fixed coordinates. leadsOn checks each transition and reaches the next part, so the chained
 * tests visit parts in table order. Player.lives, ZombieActor.groupIndex and the score in
 * ZombieGame.services are static and shared, so tests set them before relying on them.
 */
package com.elratec.halloweenzombie;

import static com.elratec.halloweenzombie.LevelPlay.actors;
import static com.elratec.halloweenzombie.LevelPlay.get;
import static com.elratec.halloweenzombie.LevelPlay.inPlay;
import static com.elratec.halloweenzombie.LevelPlay.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.BufferUtils;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.elratec.halloweenzombie.screens.MenuScreen;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels 29, 30 and 34 (ten parts) on the device stand-in, opened and played as the game does. */
@RunWith(RobolectricTestRunner.class)
public class Levels29To34Test {
    /** Part, its screen, kill goal, the screen's frame counter after the coffins appear and its limit, what follows the end. */
    private static final Object[][] PARTS = {
        {"level29_1", "screens.level2.LevelScreen2", 7, "elapsedTime", 1500, "level29_2"},
        {"level29_2", "level2.Level29Screen", 5, "elapsedFrames", 1500, "level29_3"},
        {"level29_3", "level2.LevelScreen", 6, "elapsedFrames", 1500, "story level30_1"},
        {"level30_1", "levels.Level30Screen2", 6, "elapsedFrames", 2500, "level30_2"},
        {"level30_2", "levels.ZombieLevelScreen", 7, "elapsedFrames", 1500, "level30_3"},
        {"level30_3", "levels.Level30Screen", 5, "frameCounter", 1500, "story level31_1"},
        {"level34_1", "screens.level2.Level34Screen", 7, "elapsedFrames", 1500, "level34_2"},
        {"level34_2", "screens.level2.Level34Part2Screen", 4, "frameCounter", 1500, "level34_3"},
        {"level34_3", "screens.level2.Level34Screen2", 5, "ticks", 1500, "level34_4"},
        {"level34_4", "screens.level2.LevelScreen", 6, "timeSinceCreated", 1500, "story level35_1"},
    };
    /**
     * Screen coordinates of the Hud's left, right, jump and shoot buttons, all on the row at
     * BUTTON_Y; press hands them to play.device.hold.
     */
    private static final float LEFT_X = 63, RIGHT_X = 167, JUMP_X = 648, SHOOT_X = 745, BUTTON_Y = 24;

    /**
     * Made anew in start, so no screen or actor carries over from an earlier test.
     */
    private LevelPlay play;

    @Before
    public void start() {
        play = new LevelPlay();
        // Player.lives is static and the death tests lower it, so each test begins at the game's
        // starting count.
        Player.lives = ZombieGame.initialLives;
    }

    // ---- helpers: screens, actors, the touchscreen ----

    /** The player, once on the ground (levels 30_2 and 34_2 drop it from above). */
    private Player landed() {
        Player p = play.actor(Player.class);
        // Waits in steps of 6 frames while the vertical speed is above 0.01, for at most 30 steps
        // (180 frames); a player still falling after that is returned anyway.
        for (int n = 0; n < 30 && Math.abs(p.getBody().getLinearVelocity().y) > 0.01f; n++) play.device.frames(6);
        return p;
    }

    /**
     * Resolves a part id to its full class name by prefixing the package to column 1; an id not in
     * the table, such as a "story ..." entry, throws.
     */
    private static String className(Object part) {
        for (Object[] p : PARTS) if (p[0].equals(part)) return "com.elratec.halloweenzombie." + p[1];
        throw new IllegalArgumentException(String.valueOf(part));
    }

    /** Holds the on-screen control at x, y for about n frames. */
    private void press(float x, float y, int frames) {
        // Converts frames to seconds at 60 per second: 20 frames hold the control for a third of a
        // second.
        play.device.hold(x, y, frames / 60.0);
    }

    // ---- a player that uses the on-screen controls only ----

    /** Plays the current part with the Hud's buttons until another screen shows (for up to that many seconds of the phone's time); returns it. */
    private Screen playToEnd(double seconds) {
        Screen part = play.screen();
        // The deadline counts drawn frames, not host time: 40 seconds allow 2400 frames past the
        // current count.
        long end = play.device.drawn() + Math.round(seconds * 60);
        // A new screen of the same class, as after a death restart, keeps the bot playing; only a
        // screen of another class or the deadline ends the loop.
        while ((play.screen() == part || play.screen().getClass() == part.getClass()) && play.device.drawn() < end) {
            Player p = play.actor(Player.class);
            float px = p.getBodyX(), py = p.getBodyY();
            // While the player is dying or airborne (vertical speed above 0.05) no button is
            // pressed and 3 frames pass.
            if (p.isDying() || Math.abs(p.getBody().getLinearVelocity().y) > 0.05f) {
                play.device.frames(3);
                continue;
            }
            // Finds the enemy nearest in x among those within 1.2 units of the player's height.
            Enemy near = null;
            for (Enemy e : actors(Enemy.class)) {
                if (Math.abs(e.getBody().getPosition().y - py) < 1.2f
                        && (near == null || Math.abs(e.getBody().getPosition().x - px) < Math.abs(near.getBody().getPosition().x - px))) near = e;
            }
            // For an enemy closer than 1 unit the steps go in order: a one-frame direction press
            // when `right` differs from isFacingLeft on a level enemy (heights within 0.3), else a
            // shot if not already shooting, else a 5-frame press away when closer than 0.7 or not
            // level, else 2 idle frames.
            if (near != null && Math.abs(near.getBody().getPosition().x - px) < 1f) {
                float dx = near.getBody().getPosition().x - px;
                boolean right = dx > 0, level = Math.abs(near.getBody().getPosition().y - py) < 0.3f;
                if (level && right != p.isFacingLeft()) press(right ? RIGHT_X : LEFT_X, BUTTON_Y, 1);
                else if (level && !p.shooting) press(SHOOT_X, BUTTON_Y, 1);
                else if (Math.abs(dx) < 0.7f || !level) press(right ? LEFT_X : RIGHT_X, BUTTON_Y, 5);
                else play.device.frames(2);
                // One action per pass, so the player state is read again before the next choice.
                continue;
            }
            // then the bubbles (walk into them), the enemies further away, the coffins (jump to the high ones)
            float target = Float.NaN;
            boolean high = false;
            // Nearest bubble in x that is not pending removal; it counts as high when it sits more
            // than 0.5 above the player.
            for (ZombieActor z : actors(ZombieActor.class)) {
                if (!z.pendingRemoval && (Float.isNaN(target) || Math.abs(z.getBody().getPosition().x - px) < Math.abs(target - px))) {
                    target = z.getBody().getPosition().x;
                    high = z.getBody().getPosition().y > py + 0.5f;
                }
            }
            // With no bubble, aims 0.8 units short of the nearer enemy on the player's side of it.
            if (Float.isNaN(target) && near != null) target = near.getBody().getPosition().x + (near.getBody().getPosition().x > px ? -0.8f : 0.8f);
            // Coffins are taken only when nothing else is targeted, and the first unhit one in
            // list order wins, not the nearest.
            for (Coffin c : actors(Coffin.class)) {
                if (Float.isNaN(target) && !c.hit) {
                    target = c.body.getPosition().x;
                    high = c.body.getPosition().y > py + 0.5f;
                }
            }
            // The walk press lasts distance × 30 frames, clamped to 1..8: 0.2 units gives 6
            // frames, 1 unit gives 8; within 0.12 a high target gets a 20-frame jump.
            if (Float.isNaN(target)) play.device.frames(3);
            else if (Math.abs(target - px) > 0.12f) press(target > px ? RIGHT_X : LEFT_X, BUTTON_Y, Math.min(8, Math.max(1, (int) (Math.abs(target - px) * 30))));
            else if (high) press(JUMP_X, BUTTON_Y, 20);
            else play.device.frames(3);
        }
        // Returns the screen that shows once any loading has finished.
        return play.awaitLoaded();
    }

    // ---- the tests ----

    @Test
    public void everyPartOpensThroughLoadingScreenAndPlays() {
        for (Object[] part : PARTS) {
            Screen s = play.open((String) part[0]);
            // The opened screen must be exactly the class from the table, not a subclass.
            assertEquals(part[0] + " opens", className(part[0]), s.getClass().getName());
            Player p = landed();
            float x = p.getBodyX();
            List<Enemy> enemies = actors(Enemy.class);
            List<Float> enemyX = new ArrayList<>();
            // Enemy x positions are saved before the player acts so movement can be compared
            // afterwards.
            for (Enemy e : enemies) enemyX.add(e.getBody().getPosition().x);
            play.right(0.3);
            assertTrue(part[0] + ": the player moves right", p.getBodyX() > x + 0.3f);
            play.shoot();
            assertTrue(part[0] + ": the player shoots", p.shooting);
            // The enemies saved before that are still in play (the shot may have trapped one).
            boolean moved = false;
            // Only enemies still in play count, so one trapped by the shot cannot fail the check;
            // at least one must have moved over 0.1 units.
            for (int i = 0; i < enemies.size(); i++) moved |= inPlay(enemies.get(i)) && Math.abs(enemies.get(i).getBody().getPosition().x - enemyX.get(i)) > 0.1f;
            assertTrue(part[0] + ": the enemies move", moved);
            assertSame(part[0] + " still runs", s, play.screen());
        }
    }

    /** Checks where part i led (the next part, or the next level's story with the level stored) and returns the next part's screen. */
    private Screen leadsOn(int i, Screen next, boolean progress) {
        String then = (String) PARTS[i][5];
        // A plain next part only needs its screen class checked.
        if (!then.startsWith("story ")) {
            assertEquals(PARTS[i][0] + " leads to " + then, className(then), next.getClass().getName());
            return next;
        }
        assertTrue(PARTS[i][0] + " ends in the next level's story: " + next, next instanceof MenuScreen);
        // The story screen must carry the level id after "story ", such as "level30_1".
        assertEquals(then.substring(6), get(next, "levelName"));
        // For "story level30_1" characters 11 to 13 are "30", so the stored score must be 29, the
        // level just done.
        if (progress) assertEquals(Integer.parseInt(then.substring(11, 13)) - 1, ZombieGame.services.getScore());
        // Returning null after the last part ends the caller's loop.
        if (i + 1 == PARTS.length) return null;
        // When the story is not for the next table entry ("story level31_1" before level34_1) that
        // part is opened directly; otherwise Continue leads into it.
        if (!then.endsWith((String) PARTS[i + 1][0])) return play.open((String) PARTS[i + 1][0]);
        play.tapButton("Continue");
        return play.awaitLoaded();
    }

    @Test
    public void playingEachPartToItsEndLeadsOnAndStoresTheLevelDone() {
        // Starts the score at 28 so each story check can compare the stored level.
        ZombieGame.services.setScore(28);
        Screen s = play.open("level29_1");
        for (int i = 0; s != null; i++) {
            assertEquals(className(PARTS[i][0]), s.getClass().getName());
            // Each part gets at most 40 seconds of phone time.
            s = leadsOn(i, playToEnd(40), true);
        }
    }

    @Test
    public void theKillGoalBringsTheCoffinsAndTheirFrameLimitEndsThePart() {
        Screen s = play.open("level29_1");
        for (int i = 0; s != null; i++) {
            int goal = (Integer) PARTS[i][2];
            // Setting groupIndex one short of the goal must bring no coffins within 5 frames.
            ZombieActor.groupIndex = (short) (goal - 1);
            play.device.frames(5);
            assertTrue(PARTS[i][0] + ": no coffins before the goal", actors(Coffin.class).isEmpty());
            ZombieActor.groupIndex = (short) goal;
            play.device.frames(5);
            // At the goal there is one coffin per zombie, so the count equals the goal.
            assertEquals(PARTS[i][0] + ": a coffin for each zombie", goal, actors(Coffin.class).size());
            assertSame(s, play.screen());
            int limit = (Integer) PARTS[i][4];
            set(s, (String) PARTS[i][3], limit - 1);
            play.device.frame();
            assertSame(PARTS[i][0] + " lasts up to " + limit + " frames after the coffins", s, play.screen());
            // Up to 5 more frames for the switch; progress is not checked here since the score was
            // not set.
            for (int n = 0; n < 5 && play.screen() == s; n++) play.device.frame();
            s = leadsOn(i, play.awaitLoaded(), false);
        }
    }

    /** Bubbles whose zombies come back in the same frame turn back into one zombie each. */
    @Test
    public void bubblesRevivingTogetherEachBecomeOneZombieAgain() {
        for (Object[] part : PARTS) {
            play.open((String) part[0]);
            List<Enemy> zombies = actors(Enemy.class);
            for (Enemy e : zombies) {
                // Enemies are disabled one at a time with 2 frames between, so each becomes its
                // own bubble.
                e.disabled = true; // as the player's shot does; the part turns it into a bubble
                play.device.frames(2);
            }
            List<ZombieActor> bubbles = actors(ZombieActor.class);
            assertEquals(part[0] + " bubbles", zombies.size(), bubbles.size());
            for (ZombieActor b : bubbles) b.revived = true; // as their revive timer does
            // Frames enough for each bubble plus 3 spare, after all revived in one frame.
            play.device.frames(bubbles.size() + 3);
            assertTrue(part[0] + " bubbles left", actors(ZombieActor.class).isEmpty());
            // An identity set catches two enemies that share one Body, since add then returns
            // false.
            Set<Body> bodies = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Enemy e : actors(Enemy.class)) assertTrue(part[0] + " one body each", bodies.add(e.getBody()));
            assertEquals(part[0] + " zombies", zombies.size(), bodies.size());
        }
    }

    /** A zombie's touch, 1.6 s on: the screen's contact listener reports the player hurt and the death animation is over. */
    private void dies(Screen s) {
        set(get(s, CollisionListener.class), "playerHurt", true);
        // Marks the death animation finished; up to 10 frames are then allowed for the screen to
        // change.
        play.actor(Player.class).dead = true;
        for (int n = 0; n < 10 && play.screen() == s; n++) play.device.frame();
    }

    @Test
    public void dyingRestartsThePartWhileLivesAreLeftThenEndsTheGame() {
        for (Object[] part : PARTS) {
            Screen s = play.open((String) part[0]);
            // Buffer bytes are read after opening; after a restart the total must be back to this
            // value.
            long buffers = BufferUtils.getAllocatedBytesUnsafe();
            // Two lives: the first death restarts the part with 1 left, the second ends in game
            // over and resets lives to the starting count.
            Player.lives = 2;
            dies(s);
            assertNotSame(part[0] + " restarts", s, play.screen());
            assertEquals(part[0] + " restarts", s.getClass(), play.screen().getClass());
            assertEquals(1, Player.lives);
            assertEquals(part[0] + " the old screen's buffers are freed", buffers, BufferUtils.getAllocatedBytesUnsafe());
            dies(play.screen());
            assertTrue(part[0] + ": game over", play.screen() instanceof GameOverScreen);
            assertEquals(ZombieGame.initialLives, Player.lives);
        }
    }

    @Test
    public void backOpensTheExitDialogWhereNoResumesAndYesEndsTheGame() {
        for (Object[] part : PARTS) {
            Screen s = play.open((String) part[0]);
            play.device.back();
            play.tapButton("No");
            // Half a second for the dialog to close before movement proves play resumed.
            play.device.waitSeconds(0.5);
            Player p = landed();
            float x = p.getBodyX();
            play.right(0.3);
            assertTrue(part[0] + " resumes", p.getBodyX() > x + 0.3f);
            assertSame(s, play.screen());
            play.device.back();
            play.tapButton("Yes");
            // With Yes the game-over screen must show right after the tap.
            assertTrue(part[0] + ": yes ends the game", play.screen() instanceof GameOverScreen);
        }
    }
}
