// Stands in for the phone around the game and the person holding it: the display (a GL surface
// of 800x480 whose frames are drawn from the test thread, 60 a second), the phone's clock (each
// frame is 1/60 s of it, for libGDX's frame time, its Timers and Android's clock, however slowly
// the host draws; a host that keeps up draws at 60 a second of real time), the touchscreen
// and the BACK key (events through the activity), and the media player's knowledge of a track
// (every track lasts MUSIC_MS). describe() tells what the screen shows.
// World coordinates are the display's pixels with y up: screen y = 480 - world y.
package com.elratec.halloweenzombie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import java.lang.reflect.Field;
import java.time.Duration;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Device {
    public static final int WIDTH = 800, HEIGHT = 480;
    static final int MUSIC_MS = 60_000;
    /** 1/60 s rounded up, so that libGDX's frame time in float is never under 1/60f. */
    private static final long FRAME_NANOS = (1_000_000_000L + 59) / 60;

    public final Activity activity;
    private final AndroidGraphics graphics;
    private final GL10 gl10;
    private final Field lastFrameTime, timerThread, timerThreadTimers;
    private final Object timerLock;
    private final long androidStart = SystemClock.uptimeMillis();
    private long drawn, due = System.nanoTime(), late, downTime;

    /** Builds the activity (create, start, resume, visible) and gives it its GL surface: create() runs. */
    public static Device start(Class<? extends Activity> activityClass) {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(MUSIC_MS, 0));
        return new Device(Robolectric.buildActivity(activityClass).setup().get());
    }

    private Device(Activity activity) {
        this.activity = activity;
        Object gpu = Gpu.create();
        gl10 = (GL10) gpu;
        graphics = (AndroidGraphics) Gdx.graphics;
        graphics.onSurfaceCreated(gl10, null);
        graphics.setGL20((GL20) gpu);
        graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
        try {
            lastFrameTime = declared(AndroidGraphics.class, "lastFrameTime");
            timerLock = declared(Timer.class, "threadLock").get(null);
            timerThread = declared(Timer.class, "thread");
            timerThreadTimers = declared(timerThread.getType(), "instances");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The next frame, 1/60 s after the last one: it waits for that moment of real time, or, where the host is
     * late, holds every libGDX Timer back by as much. Android's clock moves on by the frame (its due messages run),
     * then libGDX draws with a frame time of 1/60 s.
     */
    public void frame() {
        long now = System.nanoTime();
        due += FRAME_NANOS;
        if (now < due) {
            try {
                Thread.sleep((due - now) / 1_000_000, (int) ((due - now) % 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } else {
            late += now - due;
            due = now;
            holdTimersBack(late / 1_000_000);
            late %= 1_000_000;
        }
        drawn++;
        long behind = androidStart + drawn * FRAME_NANOS / 1_000_000 - SystemClock.uptimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, behind)));
        try {
            lastFrameTime.setLong(graphics, System.nanoTime() - FRAME_NANOS);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        graphics.onDrawFrame(gl10);
    }

    /** Delays every libGDX Timer (Timer.instance() and those the game makes itself, all run by one thread). */
    @SuppressWarnings("unchecked")
    private void holdTimersBack(long millis) {
        try {
            synchronized (timerLock) { // as the timer thread holds it while it runs the timers
                Object thread = timerThread.get(null);
                if (thread == null) return; // no timer has been used yet
                Array<Timer> timers = (Array<Timer>) timerThreadTimers.get(thread);
                for (int i = 0; i < timers.size; i++) timers.get(i).delay(millis);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field declared(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The frames drawn since the start. */
    public long drawn() {
        return drawn;
    }

    /** n frames, 1/60 s of the phone's time each. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    public void waitSeconds(double seconds) {
        frames((int) Math.round(seconds * 60));
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    public void hold(float x, float y, double seconds) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        frame();
        waitSeconds(seconds);
        touch(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    public void back() {
        key(KeyEvent.ACTION_DOWN);
        key(KeyEvent.ACTION_UP);
        frame();
    }

    /** Taps the button of the latest Android dialog that shows this text. */
    public void dialog(String buttonText) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            android.widget.Button b = d == null ? null : d.getButton(which);
            if (b != null && b.getText().toString().equals(buttonText)) {
                b.performClick();
                frame();
                return;
            }
        }
        throw new IllegalArgumentException("no dialog button " + buttonText);
    }

    /** One step of a script: tap X Y | hold X Y SECONDS | back | wait SECONDS | frames N | dialog TEXT. */
    public void step(String line) {
        String[] w = line.trim().split("\\s+", 2);
        String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
        switch (w[0]) {
            case "tap": tap(Float.parseFloat(a[0]), Float.parseFloat(a[1])); break;
            case "hold": hold(Float.parseFloat(a[0]), Float.parseFloat(a[1]), Double.parseDouble(a[2])); break;
            case "back": back(); break;
            case "wait": waitSeconds(Double.parseDouble(a[0])); break;
            case "frames": frames(Integer.parseInt(a[0])); break;
            case "dialog": dialog(w[1]); break;
            default: throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, HEIGHT - y, 0);
        activity.dispatchTouchEvent(e);
        e.recycle();
    }

    private void key(int action) {
        activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }

    /** The screen, the visible actors of the stages that take input, the latest dialog, the last started Intent. */
    public String describe() {
        StringBuilder s = new StringBuilder();
        ApplicationListener app = Gdx.app.getApplicationListener();
        Object screen = app instanceof Game ? ((Game) app).getScreen() : app;
        s.append("screen: ").append(screen == null ? "none" : screen.getClass().getName()).append('\n');
        describeInput(Gdx.input.getInputProcessor(), s);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d != null) {
            s.append("dialog").append(d.isShowing() ? "" : " (closed)").append(": ");
            s.append(shadowOf(d).getTitle()).append(" | ").append(shadowOf(d).getMessage());
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                android.widget.Button b = d.getButton(which);
                if (b != null && b.getVisibility() == android.view.View.VISIBLE) s.append(" [").append(b.getText()).append(']');
            }
            s.append('\n');
        }
        Intent i = shadowOf(activity).peekNextStartedActivity();
        if (i != null) s.append("intent: ").append(i).append(i.getExtras() == null ? "" : " " + i.getExtras()).append('\n');
        return s.toString();
    }

    private void describeInput(InputProcessor p, StringBuilder s) {
        if (p instanceof Stage) describeActors(((Stage) p).getRoot(), s);
        if (p instanceof InputMultiplexer) {
            for (InputProcessor q : ((InputMultiplexer) p).getProcessors()) describeInput(q, s);
        }
    }

    private void describeActors(Group group, StringBuilder s) {
        for (Actor a : group.getChildren()) {
            if (!a.isVisible()) continue;
            if (a instanceof Group && !(a instanceof Button)) {
                describeActors((Group) a, s);
                continue;
            }
            Vector2 low = a.localToScreenCoordinates(new Vector2(0, 0));
            Vector2 high = a.localToScreenCoordinates(new Vector2(a.getWidth(), a.getHeight()));
            String name = a.getClass().getSimpleName().isEmpty() ? a.getClass().getName() : a.getClass().getSimpleName();
            s.append("  ").append(name);
            CharSequence text = a instanceof Label ? ((Label) a).getText() : a instanceof TextButton ? ((TextButton) a).getText() : null;
            if (text != null) s.append(" \"").append(text).append('"');
            s.append(String.format(" %d,%d %dx%d%n", Math.round(low.x), Math.round(HEIGHT - low.y),
                    Math.round(high.x - low.x), Math.round(low.y - high.y)));
        }
    }
}
