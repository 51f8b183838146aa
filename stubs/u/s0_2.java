// Stand-in for CameraX's SurfaceRequest: b is the size asked for; a provides the surface, and
// d tells the result listener, on its executor, that the camera is done with it.
package u;

import android.util.Size;
import android.view.Surface;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class s0_2 {
    public final Size b;
    public Surface surface;
    public boolean invalidated;
    private Executor executor;
    private Consumer listener;

    public s0_2(Size size) {
        this.b = size;
    }

    public void a(Surface surface, Executor executor, Consumer listener) {
        this.surface = surface;
        this.executor = executor;
        this.listener = listener;
    }

    public void d(int resultCode) {
        executor.execute(() -> listener.accept(resultCode));
    }

    public void g() {
        invalidated = true;
    }
}
