// Stand-in for CameraX's scheduler: cancelAll cancels what it has scheduled.
package androidx.camera.core.impl;

import android.os.Handler;

public class Scheduler {
    public final Handler handler;

    public Scheduler(Handler handler) {
        this.handler = handler;
    }

    public void cancelAll() {
        handler.removeCallbacksAndMessages(null);
    }
}
