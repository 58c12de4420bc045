/*
 * Runs on the UI thread to build the ads-policy text and, on a first run, show it in a dialog. The
 * text is the adspolicy string followed by the link string, parsed as HTML and stored in
 * owner.policyText on every run, even when no dialog appears. The dialog shows only while
 * "isFirstRun" in "localPreferences" is missing or true, and FirstRunDismissListener sets it false
 * when OK is tapped.
 */
package com.elratec.halloweenzombie;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

final class AdsPolicyDialogTask implements Runnable {
    final AndroidPlatformServices owner;

    AdsPolicyDialogTask(AndroidPlatformServices owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        String link=owner.activity.getString(R.string.link);
        String apLink=owner.activity.getString(R.string.adspolicy)+link;
        // The flags overload of Html.fromHtml exists only from API 24 (N), so older devices use
        // the one-argument form.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            owner.policyText = Html.fromHtml(apLink,Html.FROM_HTML_MODE_LEGACY);
        }else{
            owner.policyText= Html.fromHtml(apLink);
        }
        //get preferences
        SharedPreferences settings = owner.activity.getSharedPreferences("localPreferences", 0);

        //check if this is the first run
        if (settings.getBoolean("isFirstRun", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
            builder.setTitle(owner.activity.getString(R.string.adspolicyTitle));
            builder.setMessage(owner.policyText);
            builder.setNeutralButton("OK", new FirstRunDismissListener(this,settings));
            // Cancelling with back or an outside touch does not run the OK listener, so the flag
            // stays true and the dialog returns on the next run.
            builder.setCancelable(true);

            AlertDialog alert = builder.create();
            alert.show();

            // The message TextView exists only after show(), and the LinkMovementMethod makes the
            // parsed links clickable.
            TextView textView = (TextView) alert.findViewById(android.R.id.message);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
