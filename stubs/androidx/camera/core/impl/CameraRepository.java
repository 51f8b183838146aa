// Stand-in for CameraX's CameraRepository: lock guards the open cameras, those being released,
// the shared deinit future and its completer.
package androidx.camera.core.impl;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CameraRepository {
    public final Object lock = new Object();
    public final Map<String, CameraInternal> cameras = new LinkedHashMap<>();
    public final Set<CameraInternal> releasingCameras = new HashSet<>();
    public ListenableFuture deinitFuture;
    public CallbackToFutureAdapter.Completer deinitCompleter;
}
