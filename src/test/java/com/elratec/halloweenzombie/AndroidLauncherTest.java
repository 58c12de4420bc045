/*
 * Robolectric tests that start AndroidLauncher through Device, render frames, tap screen
 * coordinates, press Back and answer Android dialogs, then check the result. The current screen is
 * read from the Game that Gdx.app runs, shown dialogs through ShadowAlertDialog, and started
 * intents through the activity's shadow. Each test gets a freshly started launcher with three
 * frames drawn, and a sign-out afterwards. Some tests change shared static state directly, such as
 * ZombieGame.services and LevelSelectScreen.stage, to reach a case without playing through it.
 */
package com.elratec.halloweenzombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.elratec.halloweenzombie.screens.LevelSelectScreen;
import com.elratec.halloweenzombie.screens.LoadingScreen;
import com.elratec.halloweenzombie.screens.MenuScreen;
import com.elratec.halloweenzombie.screens.MenuScreen2;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The jobs around the levels, from AndroidLauncher's start on the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    /**
     * Not final: exitAndBackOnTheMenuQuit replaces it with a second launcher, so signOut then acts
     * on that newer activity.
     */
    private Device device;

    @Before
    public void start() {
        device = Device.start(AndroidLauncher.class);
        device.frames(3);
    }

    @After
    public void signOut() {
        // Clears any account signed in by signIn, so the next test starts signed out.
        GoogleSignIn.getClient(device.activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }

    private Object screen() {
        // Casts the listener to Game, so this fails with ClassCastException if the running
        // listener is not a Game.
        return ((Game) Gdx.app.getApplicationListener()).getScreen();
    }

    private String dialogMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private Intent nextStarted() {
        // Robolectric removes the intent it returns, so each call yields the next started
        // activity, or null when none is queued.
        return shadowOf(device.activity).getNextStartedActivity();
    }

    private void tapMenu(String label) {
        // The x is fixed at 675 for every menu entry; only the y varies with the label.
        device.tap(565 + 110, findY(label));
    }

    private float findY(String label) {
        // Assumes the input processor is a Stage, and matches the first TextButton whose text
        // equals the label exactly. A button at y = 200 gives a tap at y = 235.
        for (Actor a : ((Stage) Gdx.input.getInputProcessor()).getActors()) {
            if (a instanceof TextButton && ((TextButton) a).getText().toString().equals(label)) return a.getY() + 35;
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void opensOnTheMenuWithTheAdsPolicyOnFirstRun() {
        assertTrue(screen() instanceof MenuScreen2);
        assertEquals(device.activity.getString(R.string.adspolicyTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The preferences are open: the stored progress reads its default.
        assertEquals(1240, ZombieGame.services.getScore());
        device.dialog("OK");
        ShadowAlertDialog.reset();
        // With the policy accepted and the dialog record reset, a second start must show no dialog
        // at all.
        device.start(AndroidLauncher.class).frames(3);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void playOpensTheLevelSelectWithTheStoredLevelsUnlocked() {
        tapMenu("Play");
        assertTrue(screen() instanceof LevelSelectScreen);
        assertEquals(1, count(TextButton.class));
        assertEquals(35, count(ImageButton.class));

        ZombieGame.services.setScore(4);
        // Back returns to the menu, so Play builds the level list again from the newly stored
        // score.
        device.back();
        assertTrue(screen() instanceof MenuScreen2);
        tapMenu("Play");
        assertEquals(5, count(TextButton.class));
    }

    private int count(Class<? extends Actor> type) {
        int n = 0;
        // Compares exact classes, so subclasses of TextButton or ImageButton are not counted. The
        // list comes from the static stage, not from the input processor.
        for (Actor a : LevelSelectScreen.stage.getActors()) if (a.getClass() == type) n++;
        return n;
    }

    @Test
    public void aLevelButtonOpensItsStoryWhichOpensTheLevel() {
        tapMenu("Play");
        // This point first opens the story screen. After Back, the same tap plus a tap at (622,
        // 374) starts loading.
        device.tap(50, 420);
        assertTrue(screen() instanceof MenuScreen);
        device.back();
        assertTrue(screen() instanceof LevelSelectScreen);
        device.tap(50, 420);
        device.tap(622, 374);
        assertTrue(screen() instanceof LoadingScreen);
        // The assets load on a background thread: wait, at the device's pace, while the loading screen shows.
        for (int n = 0; n < 600 && screen() instanceof LoadingScreen; n++) device.frame();
        assertTrue(screen() instanceof com.elratec.halloweenzombie.level9.LevelScreen);
    }

    @Test
    public void scoreAndAchievementsAskToSignInUntilSignedIn() {
        tapMenu("Scores");
        assertEquals(device.activity.getString(R.string.signgoogle), dialogMessage());
        assertNull(nextStarted());

        signIn("ana");
        tapMenu("Scores");
        // 1234 is the request code the launcher uses for the scores screen, and 3654 the one it
        // uses for achievements.
        assertEquals(1234, shadowOf(device.activity).getNextStartedActivityForResult().requestCode);
        tapMenu("Achievements");
        ShadowActivity.IntentForResult achievements = shadowOf(device.activity).getNextStartedActivityForResult();
        assertEquals(3654, achievements.requestCode);
        // The Play Games screen answers 10001 when the player signed out there.
        shadowOf(device.activity).receiveResult(achievements.intent, 10001, new Intent());
        assertNull(GoogleSignIn.getLastSignedInAccount(device.activity));
    }

    private void signIn(String name) {
        device.tap(95, 40);
        ShadowActivity.IntentForResult request = shadowOf(device.activity).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        Intent answer = new Intent();
        // With no account name in the answer, the launcher treats the sign-in as failed, as the
        // signinfailed message checked in signInAndOutSwapTheirButtons shows.
        if (name != null) answer.putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, name);
        shadowOf(device.activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        device.frame();
    }

    @Test
    public void signInAndOutSwapTheirButtons() {
        signIn(null);
        assertEquals(device.activity.getString(R.string.signinfailed), dialogMessage());
        assertNull(GoogleSignIn.getLastSignedInAccount(device.activity));

        signIn("ana");
        assertNotNull(GoogleSignIn.getLastSignedInAccount(device.activity));
        // The same spot that started sign-in now signs out, because the buttons have swapped.
        device.tap(95, 40);
        assertNull(GoogleSignIn.getLastSignedInAccount(device.activity));
    }

    @Test
    public void theShareIconOpensTheChooser() {
        device.tap(45, 430);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT, so the text is read from
        // that inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(device.activity.getString(R.string.downloadfromgoogle), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitAndBackOnTheMenuQuit() {
        tapMenu("Quit game");
        device.frame();
        assertTrue(device.activity.isFinishing());

        // A new launcher is needed because the first activity is already finishing.
        device = Device.start(AndroidLauncher.class);
        device.frames(3);
        device.back();
        device.frame();
        assertTrue(device.activity.isFinishing());
    }

    @Test
    public void theGameOverButtonsLeadToTheMenuAndTheLevels() throws Exception {
        // Stores tagA under its own name before the game-over screen appears. The achievements
        // opened later must then list the calavera achievement as unlocked.
        ZombieGame.services.putIfAbsent(ZombieGame.tagA, ZombieGame.tagA);
        signIn("ben");
        Game game = (Game) Gdx.app.getApplicationListener();
        game.setScreen(new GameOverScreen((ZombieGame) game));
        awaitGameOverButtons();
        // The right-hand button at (607, 390) leads to the level list, and the left-hand one at
        // (193, 390) leads to the menu.
        device.tap(607, 390);
        assertTrue(screen() instanceof LevelSelectScreen);
        ZombieGame.services.openAchievements();
        device.frame();
        assertTrue(shadowOf(device.activity).getNextStartedActivityForResult().intent
                .getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED).contains(device.activity.getString(R.string.achievement_calavera)));

        game.setScreen(new GameOverScreen((ZombieGame) game));
        awaitGameOverButtons();
        device.tap(193, 390);
        assertTrue(screen() instanceof MenuScreen2);
    }

    /**
     * Waits until the game-over screen has added its two buttons to its background: a java.util.Timer adds them
     * on its own thread after 2 s of real time (not of the phone's clock), so no frame is drawn meanwhile.
     */
    private void awaitGameOverButtons() throws InterruptedException {
        Stage stage = ((GameOverScreen) screen()).stage;
        // Polls every 10 ms for at most 1000 rounds, about 10 s. On timeout it returns without
        // error, and the following tap then fails its assertion.
        for (int n = 0; n < 1000 && stage.getActors().size < 3; n++) Thread.sleep(10);
    }
}
