package com.elratec.halloweenzombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.screens.LoadingScreen;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: opens levels the way the game does (through LoadingScreen) on the device stand-in,
 * and plays them with the on-screen controls of control.Hud.
 */
class LevelPlay {
    final Device device = Device.start(AndroidLauncher.class);

    LevelPlay() {
        device.frames(3);
    }

    Game game() {
        return (Game) Gdx.app.getApplicationListener();
    }

    Screen screen() {
        return game().getScreen();
    }

    /** Waits, at the device's pace, for at most that many frames while a dialog shows on the stage (it fades out). */
    void awaitNoDialog(int frames) {
        for (int n = 0; n < frames && !actors(Dialog.class).isEmpty(); n++) device.frames(1);
    }

    /** Opens the level part the way the story screen does, and waits until it shows. */
    Screen open(String levelId) {
        game().setScreen(new LoadingScreen((ZombieGame) game(), levelId));
        return awaitLoaded();
    }

    /** Waits, at the device's pace, while the loading screen shows; returns the screen that follows it. */
    Screen awaitLoaded() {
        for (int n = 0; n < 600 && screen() instanceof LoadingScreen; n++) device.frames(1);
        return screen();
    }

    void left(double seconds) {
        device.hold(63, 24, seconds);
    }

    void right(double seconds) {
        device.hold(167, 24, seconds);
    }

    void jump() {
        device.tap(648, 24);
    }

    void shoot() {
        device.tap(745, 24);
    }

    /** The first actor of the type on the stage that takes input, or null. */
    <T extends Actor> T actor(Class<T> type) {
        for (Actor a : ((Stage) Gdx.input.getInputProcessor()).getActors()) {
            if (type.isInstance(a)) return type.cast(a);
        }
        return null;
    }

    private static float x(Enemy e) {
        return e.body.getPosition().x;
    }

    /** A bubble still in play: not popping, and its body not destroyed by the game (which clears the body's user data). */
    private static boolean floating(ZombieActor z) {
        if (z.pendingRemoval || z.getBody().getUserData() != z) return false;
        for (Fixture f : z.getBody().getFixtureList()) if (ZombieGame.zombieBubbleTag.equals(f.getUserData())) return true;
        return false;
    }

    private void step(float dx) {
        if (dx > 0) right(Math.min(dx / 2, 0.15f)); else left(Math.min(-dx / 2, 0.15f));
    }

    /**
     * One decision of a player using the Hud: shoot the nearest zombie on the player's level when it
     * comes within reach (turning to it first), step away from one dropping from above, jump into the
     * nearest bubble, walk to the nearest zombie, then to the coffins (a bonus coffin first) and jump on them.
     */
    void playOnce() {
        Player pl = actor(Player.class);
        if (pl == null || pl.isDying()) { device.frames(10); return; }
        float px = pl.getBodyX(), py = pl.getBodyY();
        Enemy near = null, nearest = null;
        for (Enemy e : actors(Enemy.class)) {
            if (!inPlay(e)) continue;
            float dx = Math.abs(x(e) - px), dy = e.body.getPosition().y - py;
            if (nearest == null || dx < Math.abs(x(nearest) - px)) nearest = e;
            if (dx < 1f && dy > -0.5f && dy < 1.4f && (near == null || dx < Math.abs(x(near) - px))) near = e;
        }
        if (near != null) {
            float dx = x(near) - px, dy = near.body.getPosition().y - py;
            if (Math.abs(dy) < 0.35f) {
                if ((dx > 0) != pl.isFacingLeft()) step(dx > 0 ? 0.02f : -0.02f);
                if (!pl.shooting) shoot(); else device.frames(2);
            } else if (Math.abs(dx) < 0.8f && !(dx > 0 ? px < 0.5f : px > 7.5f)) step(-dx);
            else device.frames(2);
            return;
        }
        float target = Float.NaN;
        for (ZombieActor z : actors(ZombieActor.class)) {
            float zx = z.getBody().getPosition().x;
            if (floating(z) && (Float.isNaN(target) || Math.abs(zx - px) < Math.abs(target - px))) target = zx;
        }
        if (Float.isNaN(target) && nearest != null) { step(x(nearest) - px); return; }
        boolean noBubble = Float.isNaN(target);
        for (Coffin c : actors(Coffin.class)) {
            if (noBubble && (Float.isNaN(target) || !"ataud".equals(c.getName()))) target = c.getX() / ZombieGame.pixelsPerUnit + 0.32f;
        }
        if (Float.isNaN(target)) device.frames(5);
        else if (Math.abs(target - px) > 0.12f) step(target - px);
        else { jump(); device.frames(20); }
    }

    /** Every actor of the type on the stage that takes input. */
    static <T> List<T> actors(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Actor a : ((Stage) Gdx.input.getInputProcessor()).getActors()) if (type.isInstance(a)) found.add(type.cast(a));
        return found;
    }

    /**
     * The zombie is on the stage that takes input and the game has not destroyed its body (World.destroyBody clears
     * the user data that the game sets to the zombie; a trapped zombie leaves the stage on the next frame).
     */
    static boolean inPlay(Enemy z) {
        return actors(Enemy.class).contains(z) && z.getBody().getUserData() == z;
    }

    /** Where each zombie's body is now. */
    static List<Vector2> positions(List<Enemy> zombies) {
        List<Vector2> at = new ArrayList<>();
        for (Enemy z : zombies) at.add(z.getBody().getPosition().cpy());
        return at;
    }

    /** Whether one of the zombies saved at these positions that is still in play has moved more than the distance. */
    static boolean anyMoved(List<Enemy> zombies, List<Vector2> at, float distance) {
        for (int i = 0; i < zombies.size(); i++) {
            if (inPlay(zombies.get(i)) && zombies.get(i).getBody().getPosition().dst(at.get(i)) > distance) return true;
        }
        return false;
    }

    /**
     * Two shots, one a frame, trap two zombies of the part's enemy list in its trapped list; both revive
     * in the same frame, and each comes back once (no listed zombie keeps a body the game destroyed).
     */
    void twoTrappedReviveOnce(Screen s, String id, String enemyList, String trappedList) {
        List<?> enemies = (List<?>) get(s, enemyList), trapped = (List<?>) get(s, trappedList);
        int count = enemies.size();
        // Two shots, one a frame: each hit zombie turns into a trapped one.
        for (int n = 0; n < 2; n++) {
            ((Enemy) enemies.get(0)).disabled = true;
            device.frames(1);
        }
        assertEquals(id, 2, trapped.size());
        for (Object z : trapped) ((ZombieActor) z).revived = true;
        for (int n = 0; n < 4; n++) {
            device.frames(1);
            // A zombie still listed must keep its body: the game destroys the body of each one it revives.
            for (Object z : trapped) assertSame(id + " revived zombie left in the list", z, ((ZombieActor) z).getBody().getUserData());
        }
        assertEquals(id, 0, trapped.size());
        assertEquals(id + " each comes back once", count, enemies.size());
    }

    /** Taps the actor where it shows on the screen, as a finger would. */
    void tap(Actor a) {
        Vector2 c = a.localToScreenCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
        device.tap(c.x, Device.HEIGHT - c.y);
    }

    /** Taps a button of the one dialog on the stage: 0 is "yes", 1 is "no". */
    void tapDialogButton(int index) {
        List<Dialog> dialogs = actors(Dialog.class);
        if (dialogs.size() != 1) throw new AssertionError(dialogs.size() + " dialogs in " + device.describe());
        tap((TextButton) dialogs.get(0).getButtonTable().getChildren().get(index));
    }

    /** Taps the visible text button that reads this text (null: the first one) on the stage that takes input. */
    void tapButton(String text) {
        TextButton b = find(((Stage) Gdx.input.getInputProcessor()).getRoot(), text);
        if (b == null) throw new AssertionError("no button " + text + " in " + device.describe());
        tap(b);
    }

    private static TextButton find(Group g, String text) {
        for (Actor a : g.getChildren()) {
            if (a instanceof TextButton && a.isVisible() && (text == null || text.contentEquals(((TextButton) a).getText()))) return (TextButton) a;
            TextButton b = a instanceof Group ? find((Group) a, text) : null;
            if (b != null) return b;
        }
        return null;
    }

    /** The field of this name (or, with a null name, the first of this type), in the object's class or its superclasses. */
    private static Field field(Object o, String name, Class<?> type) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (name != null ? f.getName().equals(name) : f.getType() == type) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new AssertionError("no field " + (name != null ? name : type.getSimpleName()) + " in " + o.getClass());
    }

    static Object get(Object o, String name) {
        try {
            return field(o, name, null).get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static <T> T get(Object o, Class<T> type) {
        try {
            return type.cast(field(o, null, type).get(o));
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object o, String name, Object value) {
        try {
            field(o, name, null).set(o, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
