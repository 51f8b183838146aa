// Stand-in for CameraX's SurfaceRequest: provideSurface gives the camera a surface of the
// resolution asked for, and reportResult (the camera's side) tells the result listener, on its
// executor, that the camera is done with it.
package androidx.camera.core;

import android.util.Size;
import android.view.Surface;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class SurfaceRequest {
    private final Size resolution;
    public Surface surface;
    public boolean invalidated;
    private Executor executor;
    private Consumer listener;

    public SurfaceRequest(Size resolution) {
        this.resolution = resolution;
    }

    public Size getResolution() {
        return resolution;
    }

    /**
     * A second call here replaces the first surface and listener, whereas CameraX keeps the first
     * and answers later calls with an already-provided result.
     */
    public void provideSurface(Surface surface, Executor executor, Consumer listener) {
        this.surface = surface;
        this.executor = executor;
        this.listener = listener;
    }

    public void reportResult(int resultCode) {
        executor.execute(() -> listener.accept(resultCode));
    }

    public void invalidate() {
        invalidated = true;
    }
}
