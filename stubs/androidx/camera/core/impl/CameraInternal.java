// Stand-in for CameraX's CameraInternal: release finishes on the camera's executor.
package androidx.camera.core.impl;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public class CameraInternal {
    public final Executor executor;

    public CameraInternal(Executor executor) {
        this.executor = executor;
    }

    /**
     * Only completes with null on the executor, closing no camera.
     */
    public ListenableFuture release() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            executor.execute(() -> completer.set(null));
            return "Release[" + this + "]";
        });
    }
}
