/*
 * Exercises AndroidPlatformServices under Robolectric on a real Activity: encrypted score and coin
 * storage, first-value-wins keys, the daily ad counter, the share chooser, sign-in gating of
 * achievements and leaderboard, and the first-run ads policy. setUp builds a fresh services object
 * with its preferences initialised before each test. The After method signs out after each one.
 * Dialogs are read through ShadowAlertDialog's latest dialog, which is reset wherever a test must
 * prove that no new dialog appeared.
 */
package com.elratec.halloweenzombie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AndroidPlatformServicesTest {
    private Activity activity;
    private AndroidPlatformServices services;

    @Before
    public void setUp() {
        // setup() runs the activity through its start-up lifecycle, so it can show dialogs and
        // record the activities it starts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        services = new AndroidPlatformServices(activity);
        // Every test starts with preferences initialised; the score test repeats this call for its
        // second instance.
        services.initPreferences();
    }

    @After
    public void signOut() {
        // Undoes any sign-in so that sign-in state made by one test cannot carry into the next.
        services.signOut();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click handler posted to the main looper, so the click's effects can be
        // checked as soon as click returns.
        ShadowLooper.idleMainLooper();
    }

    private String message() {
        // Message of the most recent dialog; this throws if no dialog has been shown since the
        // last reset.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Starts sign-in and checks the activity it launched for a result, then builds a result intent
     * carrying the account name and asserts that the Play Games API reads it as a success.
     */
    private void signIn(String account) {
        services.startSignIn();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, started.requestCode);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started.intent.getAction());
        Intent result = new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, account);
        assertTrue(Auth.GoogleSignInApi.getSignInResultFromIntent(result).isSuccess());
    }

    @Test
    public void scoreAndCoinsAreStoredEncrypted() {
        // With fresh preferences the score reads 1240 before anything is set.
        assertEquals(1240, services.getScore());
        services.setScore(4321);
        services.setCoins(17);
        assertEquals(4321, services.getScore());
        assertEquals(17, services.getCoins());
        // A second instance reads the same preferences, so the values must have been persisted,
        // not only held in the first object.
        AndroidPlatformServices again = new AndroidPlatformServices(activity);
        again.initPreferences();
        assertEquals(4321, again.getScore());
        // No raw stored value may equal the plain decimal text of the score or the coins.
        for (Object raw : activity.getSharedPreferences("halloween_prefs", 0).getAll().values()) {
            assertFalse(raw.equals("4321") || raw.equals("17"));
        }
    }

    @Test
    public void putIfAbsentKeepsTheFirstValue() {
        // putIfAbsent returns false when it stores the value and true when the key already holds
        // one, which it keeps.
        assertFalse(services.putIfAbsent("hash", "first"));
        assertTrue(services.putIfAbsent("hash", "second"));
        assertTrue(services.matchesStoredValue("hash", "first"));
        assertFalse(services.matchesStoredValue("hash", "second"));
    }

    @Test
    public void sixthAdClickStopsTheDailyAdForToday() {
        services.initCounter();
        services.initDate();
        // Six accepted ads in one day: after two positive clicks the level reads 2, and on the
        // third showing the negative button leaves it unchanged, so the ad is prepared and shown
        // again before it is accepted.
        for (int click = 1; click <= 6; click++) {
            services.prepareInterstitial();
            ShadowLooper.idleMainLooper();
            services.showDailyAd();
            AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
            if (click == 3) {
                click(ad, DialogInterface.BUTTON_NEGATIVE);
                assertEquals(2, services.getLevel());
                services.prepareInterstitial();
                services.showDailyAd();
                ad = ShadowAlertDialog.getLatestAlertDialog();
            }
            click(ad, DialogInterface.BUTTON_POSITIVE);
        }
        // After the sixth acceptance the level reads 0 and the last date is today.
        assertEquals(0, services.getLevel());
        assertEquals(services.todayDate(), services.getLastDate());
        // Reset so the null check below proves that showDailyAd opened no dialog.
        ShadowAlertDialog.reset();
        services.prepareInterstitial();
        services.showDailyAd();
        assertFalse(AndroidPlatformServices.interstitialAd.isLoaded());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void shareOpensAChooserWithTheShareText() {
        services.shareGame();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.sharevia), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.downloadfromgoogle), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void achievementsAndLeaderboardNeedSignIn() {
        // Without sign-in, both screens only show the sign-in message and start no activity.
        services.openAchievements();
        assertEquals(activity.getString(R.string.signgoogle), message());
        ShadowAlertDialog.reset();
        services.openLeaderboard();
        assertEquals(activity.getString(R.string.signgoogle), message());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        signIn("player@example.com");
        // After sign-in, the unlocked achievement and the submitted score show up in the intents
        // started with their own request codes.
        services.unlockAchievement("logro_tumba");
        services.submitScore(900);
        services.openAchievements();
        IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3654, achievements.requestCode);
        assertEquals(activity.getString(R.string.achievement_tumba),
                achievements.intent.getStringArrayListExtra(AchievementsClient.EXTRA_UNLOCKED).get(0));
        services.openLeaderboard();
        IntentForResult leaderboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1234, leaderboard.requestCode);
        assertEquals(900, leaderboard.intent.getLongExtra(LeaderboardsClient.EXTRA_SCORE, 0));
    }

    @Test
    public void signInKeepsTheAccountUntilSignOut() {
        assertFalse(services.isSignedIn());
        signIn("player@example.com");
        assertTrue(services.isSignedIn());
        services.signOut();
        assertFalse(services.isSignedIn());
    }

    @Test
    public void adsPolicyShowsOnlyOnFirstRun() {
        services.showAdsPolicy();
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(policy);
        assertEquals(activity.getString(R.string.adspolicyTitle), shadowOf(policy).getTitle().toString());
        click(policy, DialogInterface.BUTTON_NEUTRAL);
        ShadowAlertDialog.reset();
        services.showAdsPolicy();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
