// Stand-in for CameraX's scheduler: e cancels what it has scheduled.
package u;

import android.os.Handler;

public class t_2 {
    public final Handler handler;

    public t_2(Handler handler) {
        this.handler = handler;
    }

    public void e() {
        handler.removeCallbacksAndMessages(null);
    }
}
