/*
 * Decouples camera2 capture callbacks from the thread that reports them. Each override packs its
 * arguments and a code into a CameraCallbackTask and queues it on the executor instead of calling
 * the wrapped callback inline. Codes 1, 2 and 3 mark completed, progressed and failed. The wrapper
 * passes itself so the task can reach the stored callback. Callbacks not overridden here keep
 * CaptureCallback's default behavior and are not forwarded.
 */
package camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import java.util.concurrent.Executor;

import app.printer.CameraCallbackTask;

/**
 * Forwards capture callbacks to the wrapped CaptureCallback on the given executor.
 */
public final class CaptureCallbackWrapper extends CameraCaptureSession.CaptureCallback {
    /**
     * Typed Object; it holds a CaptureCallback only because the constructor accepts nothing else.
     */
    public final Object callback;
    public final Executor executor;

    public CaptureCallbackWrapper(CameraCaptureSession.CaptureCallback callback, Executor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        // Nothing runs inline: with a queueing executor, the inner callback sees no call until the
        // queue is run.
        executor.execute(new CameraCallbackTask(this, session, request, result, 1));
    }

    @Override
    public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
        executor.execute(new CameraCallbackTask(this, session, request, partialResult, 2));
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        executor.execute(new CameraCallbackTask(this, session, request, failure, 3));
    }
}
