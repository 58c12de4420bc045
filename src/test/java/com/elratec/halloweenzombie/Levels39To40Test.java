package com.elratec.halloweenzombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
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
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels 39 and 40 (eleven parts of this group) on the device stand-in, opened through LoadingScreen and played with the Hud. */
@RunWith(RobolectricTestRunner.class)
public class Levels39To40Test {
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
    /** level40_2 (issue 5's screen) stands between level40_1 and level40_3; these tests only see that 40_1 leads to it. */
    private static final String LEVEL40_2 = P + "screens.level.LevelScreen2";
    private static final int GOAL = 6, LIMIT = 1500;

    private LevelPlay play;

    @Before
    public void start() {
        play = new LevelPlay();
        Player.lives = (short) ZombieGame.collisionGroup;
    }

    /** Opens the part as the story screen does and waits (at the device's pace) until it shows. */
    private Screen open(String id) {
        play.open(id);
        return awaitLoaded();
    }

    private Screen awaitLoaded() {
        for (int n = 0; n < 600 && play.screen() instanceof LoadingScreen; n++) play.device.frames(1);
        return play.screen();
    }

    private static <T> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Actor a : ((Stage) Gdx.input.getInputProcessor()).getActors()) if (type.isInstance(a)) found.add(type.cast(a));
        return found;
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The screen's own contact listener reports the player hurt, as a zombie's touch makes it do. */
    private static void hurt(Screen s) throws Exception {
        for (Field f : s.getClass().getDeclaredFields()) {
            if (f.getType() == CollisionListener.class) {
                f.setAccessible(true);
                field(CollisionListener.class, "playerHurt").setBoolean(f.get(s), true);
            }
        }
    }

    private void tapButton(String text) {
        TextButton b = find(((Stage) Gdx.input.getInputProcessor()).getRoot(), text);
        assertNotNull("button " + text, b);
        Vector2 c = b.localToScreenCoordinates(new Vector2(b.getWidth() / 2, b.getHeight() / 2));
        play.device.tap(c.x, Device.HEIGHT - c.y);
    }

    private static TextButton find(Group g, String text) {
        for (Actor a : g.getChildren()) {
            if (a instanceof TextButton && (text == null || text.equals(((TextButton) a).getText().toString()))) return (TextButton) a;
            TextButton b = a instanceof Group ? find((Group) a, text) : null;
            if (b != null) return b;
        }
        return null;
    }

    private static float x(Enemy e) {
        return e.body.getPosition().x;
    }

    private static boolean floating(ZombieActor z) {
        for (Fixture f : z.getBody().getFixtureList()) if (ZombieGame.zombieBubbleTag.equals(f.getUserData())) return !z.pendingRemoval;
        return false;
    }

    private void step(float dx) {
        if (dx > 0) play.right(Math.min(dx / 2, 0.15f)); else play.left(Math.min(-dx / 2, 0.15f));
    }

    /**
     * One decision of a player using the Hud: shoot the nearest zombie on the player's level when it
     * comes within reach (turning to it first), step away from one dropping from above, jump into the
     * nearest bubble, walk to the nearest zombie, then to the coffins and jump on them.
     */
    private void playOnce() {
        Player pl = play.actor(Player.class);
        if (pl == null || pl.isDying()) { play.device.frames(10); return; }
        float px = pl.getBodyX(), py = pl.getBodyY();
        Enemy near = null, nearest = null;
        for (Enemy e : all(Enemy.class)) {
            float dx = Math.abs(x(e) - px), dy = e.body.getPosition().y - py;
            if (nearest == null || dx < Math.abs(x(nearest) - px)) nearest = e;
            if (dx < 1f && dy > -0.5f && dy < 1.4f && (near == null || dx < Math.abs(x(near) - px))) near = e;
        }
        if (near != null) {
            float dx = x(near) - px, dy = near.body.getPosition().y - py;
            if (Math.abs(dy) < 0.35f) {
                if ((dx > 0) != pl.isFacingLeft()) step(dx > 0 ? 0.02f : -0.02f);
                if (!pl.shooting) play.shoot(); else play.device.frames(2);
            } else if (Math.abs(dx) < 0.8f && !(dx > 0 ? px < 0.5f : px > 7.5f)) step(-dx);
            else play.device.frames(2);
            return;
        }
        float target = Float.NaN;
        for (ZombieActor z : all(ZombieActor.class)) {
            float zx = z.getBody().getPosition().x;
            if (floating(z) && (Float.isNaN(target) || Math.abs(zx - px) < Math.abs(target - px))) target = zx;
        }
        if (Float.isNaN(target) && nearest != null) { step(x(nearest) - px); return; }
        if (Float.isNaN(target)) for (Coffin c : all(Coffin.class)) target = c.getX() / ZombieGame.pixelsPerUnit + 0.32f;
        if (Float.isNaN(target)) play.device.frames(5);
        else if (Math.abs(target - px) > 0.12f) step(target - px);
        else { play.jump(); play.device.frames(20); }
    }

    @Test
    public void everyPartOpensFromLoadingScreenAndPlaysWithTheControls() {
        for (String[] part : PARTS) {
            Screen s = open(part[0]);
            assertEquals(part[0], part[1], s.getClass().getName());
            Player player = play.actor(Player.class);
            Enemy enemy = play.actor(Enemy.class);
            float x = player.getBodyX(), ex = x(enemy);
            play.right(0.25);
            assertTrue(part[0] + " moves right", player.getBodyX() > x + 0.2f);
            float y = player.getBodyY();
            play.jump();
            play.device.frames(8);
            assertTrue(part[0] + " jumps", player.getBodyY() > y + 0.3f);
            for (int n = 0; n < 90 && player.isJumping(); n++) play.device.frames(1);
            play.shoot();
            boolean shot = false;
            for (int n = 0; n < 60 && !shot; n++, play.device.frames(1)) shot = play.actor(WalkingEnemy.class) != null || play.actor(ZombieActor.class) != null;
            assertTrue(part[0] + " shoots (a shot flies or a zombie is hit)", shot);
            assertNotEquals(part[0] + " enemy moves", ex, x(enemy), 0.05f);
            assertSame(s, play.screen());
        }
    }

    private String storyLeadsTo(Screen menu) throws Exception {
        return (String) field(MenuScreen.class, "levelName").get(menu);
    }

    @Test
    public void theLastPartPlayedToItsEndShowsTheGamesEndAndStoresLevel40() throws Exception {
        ZombieGame.services.setScore(39);
        open("level40_7");
        long end = System.nanoTime() + 90_000_000_000L;
        while (play.screen().getClass().getName().equals(PARTS[10][1]) && System.nanoTime() < end) playOnce();
        assertTrue(play.device.describe(), play.screen() instanceof MenuScreen);
        assertEquals("final", storyLeadsTo(play.screen()));
        assertEquals(40, ZombieGame.services.getScore());
    }

    /** Brings the part to its kill goal through the shared counter, checks the coffins, then lets its frame limit pass. */
    private Screen finish(String[] part) throws Exception {
        Screen s = open(part[0]);
        ZombieActor.groupIndex = GOAL - 1;
        play.device.frames(3);
        assertTrue(part[0] + " no coffins before the goal", all(Coffin.class).isEmpty());
        ZombieActor.groupIndex = GOAL;
        play.device.frames(3);
        int coffins = 0;
        for (Coffin c : all(Coffin.class)) if ("ataud".equals(c.getName())) coffins++;
        assertEquals(part[0] + " a coffin on each spawn point", GOAL, coffins);
        field(s.getClass(), part[2]).setInt(s, LIMIT - 20);
        play.device.frames(10);
        assertSame(part[0] + " stays until the frame limit", s, play.screen());
        field(s.getClass(), part[2]).setInt(s, LIMIT);
        for (int n = 0; n < 5 && play.screen() == s; n++) play.device.frames(1);
        return awaitLoaded();
    }

    @Test
    public void eachPartLeadsOnOnlyOnceItsKillGoalBringsTheCoffinsAndTheFrameLimitPasses() throws Exception {
        ZombieGame.services.setScore(38);
        for (int i = 0; i < PARTS.length; i++) {
            Screen next = finish(PARTS[i]);
            if (i == 4) {
                assertTrue(next instanceof MenuScreen);
                assertEquals("level40_1", storyLeadsTo(next));
                assertEquals(39, ZombieGame.services.getScore());
                tapButton(null);
                next = awaitLoaded();
            }
            if (i == 5) assertEquals(LEVEL40_2, next.getClass().getName());
            else if (i + 1 < PARTS.length) assertEquals(PARTS[i][0] + " leads to", PARTS[i + 1][1], next.getClass().getName());
            else assertEquals("final", storyLeadsTo(next));
        }
        assertEquals(40, ZombieGame.services.getScore());
        assertEquals("level40_1", storyLeadsTo(finish(PARTS[4])));
        assertEquals("stored progress is never lowered", 40, ZombieGame.services.getScore());
    }

    @Test
    public void dyingRestartsThePartWhileLivesAreLeftAndEndsTheGameWithoutThem() throws Exception {
        for (String[] part : PARTS) {
            Player.lives = 2;
            Screen s = open(part[0]);
            hurt(s);
            for (int n = 0; n < 200 && play.screen() == s; n++) play.device.frames(1);
            assertNotSame(s, play.screen());
            assertEquals(part[0] + " restarts", s.getClass(), play.screen().getClass());
            assertEquals(1, Player.lives);
            s = play.screen();
            hurt(s);
            for (int n = 0; n < 200 && play.screen() == s; n++) play.device.frames(1);
            assertTrue(part[0] + " game over", play.screen() instanceof GameOverScreen);
            assertEquals(ZombieGame.collisionGroup, Player.lives);
        }
    }

    @Test
    public void backOpensTheExitDialogWhereNoResumesAndYesEndsTheGame() {
        for (String[] part : PARTS) {
            Screen s = open(part[0]);
            play.device.back();
            tapButton("No");
            play.device.waitSeconds(0.5);
            Player player = play.actor(Player.class);
            float x = player.getBodyX();
            play.right(0.25);
            assertTrue(part[0] + " resumes", player.getBodyX() > x + 0.2f);
            assertSame(s, play.screen());
            play.device.back();
            tapButton("Yes");
            assertTrue(part[0] + " yes", play.screen() instanceof GameOverScreen);
        }
    }
}
