// Stand-in for CameraX's SettableFuture: completer sets it.
package androidx.camera.core.impl.utils.futures;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class SettableFuture {
    public CallbackToFutureAdapter.Completer completer;
}
