// Stand-in for Camera2's request-complete listener: completer completes when its request does.
package androidx.camera.camera2.internal;

import androidx.concurrent.futures.CallbackToFutureAdapter;

public class RequestCompleteListener {
    public CallbackToFutureAdapter.Completer completer;
}
