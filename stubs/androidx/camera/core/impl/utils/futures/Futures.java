// Stand-in for CameraX's Futures: immediateFuture is already done with the value.
package androidx.camera.core.impl.utils.futures;

import androidx.concurrent.futures.ResolvableFuture;

import com.google.common.util.concurrent.ListenableFuture;

public class Futures {
    public static ListenableFuture immediateFuture(Object value) {
        ResolvableFuture future = ResolvableFuture.create();
        future.set(value);
        return future;
    }
}
