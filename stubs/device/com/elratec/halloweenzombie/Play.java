// The start command on the device stand-in: launches AndroidLauncher under Robolectric, follows a
// script of user actions and prints after each step what the phone shows (Device.describe).
//   mvn -q test -Dtest=Play -Dscript="frames 5; tap 400 240; back"     or     -Dscript.file=FILE
// Steps, one a line or separated by ';': the Device steps (tap X Y, hold X Y SECONDS, back,
// wait SECONDS, frames N, dialog BUTTON), plus
//   signin NAME    answers the sign-in screen that the game started, signed in as NAME
//   signin cancel  answers it with a failure
//   relaunch       starts the activity again (what is stored persists)
package com.elratec.halloweenzombie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class Play {
    private Device device;

    @Test
    public void play() throws Exception {
        String file = System.getProperty("script.file");
        String script = file != null ? new String(Files.readAllBytes(Paths.get(file))) : System.getProperty("script", "frames 5");
        device = Device.start(AndroidLauncher.class);
        device.frames(5);
        System.out.println("> start\n" + device.describe());
        for (String step : script.split("[;\n]")) {
            if (step.trim().isEmpty()) continue;
            run(step.trim());
            System.out.println("> " + step.trim() + "\n" + device.describe());
        }
    }

    private void run(String step) {
        if (step.equals("relaunch")) {
            device = Device.start(AndroidLauncher.class);
            device.frames(5);
        } else if (step.startsWith("signin ")) {
            ShadowActivity.IntentForResult request = shadowOf(device.activity).getNextStartedActivityForResult();
            String name = step.substring(7).trim();
            Intent answer = new Intent();
            if (!name.equals("cancel")) answer.putExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME, name);
            shadowOf(device.activity).receiveResult(request.intent, name.equals("cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
            device.frame();
        } else {
            device.step(step);
        }
    }
}
