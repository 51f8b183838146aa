// Stand-in for CameraX's Threads.checkMainThread.
package u1;

import android.os.Looper;

public class y0_2 {
    public static void a() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}
