// Stand-in for CameraX's Threads.checkMainThread.
package androidx.camera.core.impl.utils;

import android.os.Looper;

public class Threads {
    public static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }
}
