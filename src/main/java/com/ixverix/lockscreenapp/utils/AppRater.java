package com.ixverix.lockscreenapp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ixverix.lockscreenapp.SettingActivity;

/**
 * Asks for a rating once the app has been opened LAUNCHES_UNTIL_PROMPT times; either answer
 * stops the prompt for good.
 */
public class AppRater {
    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String RATE_ANSWERED = "rate_answered";

    public static void app_launched(Context context) {
        PreferenceStore preference = PreferenceStore.getInstance(context);
        // The count goes up on every call and keeps growing after the prompt is answered.
        preference.putInt(LAUNCH_COUNT, preference.getInt(LAUNCH_COUNT, 0) + 1);
    }

    /**
     * Shows the prompt when it is due and returns true, so the caller keeps its screen open behind
     * it; returns false otherwise.
     */
    public static boolean showRateDialogIfNeeded(final Activity activity) {
        final PreferenceStore preference = PreferenceStore.getInstance(activity);
        // An answer wins over the count. Otherwise the prompt is due once the count reaches 3,
        // which is after the third app_launched call.
        if (preference.getBoolean(RATE_ANSWERED, false)
                || preference.getInt(LAUNCH_COUNT, 0) < LAUNCHES_UNTIL_PROMPT) {
            return false;
        }
        // Closing the dialog without pressing a button stores nothing, so the prompt comes back
        // next time.
        new AlertDialog.Builder(activity).setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer is stored before the store page opens, so the prompt never
                        // returns even if leaving the app ends this process.
                        preference.putBoolean(RATE_ANSWERED, true);
                        SettingActivity.callStoreFree(activity);
                    }
                }).setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        preference.putBoolean(RATE_ANSWERED, true);
                    }
                }).show();
        return true;
    }
}
