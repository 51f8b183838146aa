// Stand-in for CameraX's Logger.
package u1;

import android.util.Log;

public class n6 {
    public static void c(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        Log.w(tag, message);
    }
}
