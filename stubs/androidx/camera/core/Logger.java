// Stand-in for CameraX's Logger.
package androidx.camera.core;

import android.util.Log;

/**
 * Skips CameraX's tag truncation and log-level check.
 */
public class Logger {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
