// Stand-in for CameraX's SurfaceOutputImpl: closeFutureCompleter completes its close future.
package androidx.camera.core.processing;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class SurfaceOutputImpl {
    public CallbackToFutureAdapter.Completer closeFutureCompleter;
}
