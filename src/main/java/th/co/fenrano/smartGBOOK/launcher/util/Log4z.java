/*
 * Thin wrappers over Android's Log under the one tag Log4z: trace logs at verbose level, fatal at
 * error level, optionally with a stack trace.
 */
package th.co.fenrano.smartGBOOK.launcher.util;

import android.util.Log;

/** The launcher's log. */
public final class Log4z {
    private static final String TAG = "Log4z";

    private Log4z() {}

    public static void trace(String message) {
        Log.v(TAG, message);
    }

    public static void fatal(String message) {
        Log.e(TAG, message);
    }

    public static void fatal(Exception e, String message) {
        Log.e(TAG, message, e);
    }
}
