package com.example.launcher;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands control from a local function back to the launcher (the host app): an Intent addressed by
 * the launcher's package and an action, carrying the arguments as extras; the local screen then
 * finishes.
 */
public final class Launcher {
    public static final String ACTION_FROM_LOCAL = "com.example.launcher.action.FROM_LOCAL";
    public static final String ACTION_DRIVING_HISTORY_FROM_LOCAL = "com.example.launcher.action.DRIVING_HISTORY_FROM_LOCAL";

    private Launcher() {}

    /** Opens launcher screen screenId with its two parameters for the country. */
    public static void startLauncherFromLocal(Activity activity, String screenId, String param1, String param2, String countryCode) {
        start(activity, new Intent(ACTION_FROM_LOCAL)
                .putExtra("screenId", screenId)
                .putExtra("param1", param1)
                .putExtra("param2", param2)
                .putExtra("country", countryCode));
    }

    /** Opens the launcher's driving history of local function functionId; backMode "1": back from the trip history. */
    public static void startLauncherDrivingHistoryFromLocal(Activity activity, String functionId, String countryCode, String backMode) {
        start(activity, new Intent(ACTION_DRIVING_HISTORY_FROM_LOCAL)
                .putExtra("functionId", functionId)
                .putExtra("country", countryCode)
                .putExtra("backMode", backMode));
    }

    private static void start(Activity activity, Intent intent) {
        activity.startActivity(intent.setPackage(activity.getPackageName()));
        activity.finish();
    }
}
