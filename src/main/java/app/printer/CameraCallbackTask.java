/*
 * Packs one deferred callback into a Runnable with four untyped slots and a kind selector, so the
 * callback can run later. Kind 0 ends a pending iMin print with the timeout failure through
 * PrinterBridge.finishOnce. Kinds 1 and 2, and any other value, forward a camera capture event to
 * the CaptureCallback held by a CaptureCallbackWrapper. What each slot must hold depends on kind,
 * and run casts the slots without checks, so a mismatch throws ClassCastException only when the
 * task runs.
 */
package app.printer;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;

import java.util.concurrent.atomic.AtomicBoolean;

import callback.ResultSink;
import camera.CaptureCallbackWrapper;

public final class CameraCallbackTask implements Runnable {
    /**
     * Selects the branch in run: 0 is the print timeout, 1 is completed, 2 is progressed, and any
     * other value is failed.
     */
    public final int kind;
    public final Object target;
    public final Object session;
    public final Object request;
    public final Object result;

    public CameraCallbackTask(Object target, Object session, Object request, Object result, int kind) {
        super();
        this.kind = kind;
        this.target = target;
        this.session = session;
        this.request = request;
        this.result = result;
    }

    public void run() {
        switch(this.kind) {
            case 0:
                // Print timeout: the slots hold the finish flag, handler, bridge and pending result.
                PrinterBridge.finishOnce((AtomicBoolean)this.target, (Handler)this.session, (PrinterBridge)this.request, (ResultSink)this.result, false, "La impresora iMin no respondio dentro de 6 segundos. Revisa papel, tapa y servicio de impresion.");
                break;
            case 1: {
                CaptureCallbackWrapper wrapper = (CaptureCallbackWrapper)this.target;
                ((CameraCaptureSession.CaptureCallback)wrapper.callback).onCaptureCompleted((CameraCaptureSession)this.session, (CaptureRequest)this.request, (TotalCaptureResult)this.result);
                break;
            }
            case 2: {
                CaptureCallbackWrapper wrapper = (CaptureCallbackWrapper)this.target;
                ((CameraCaptureSession.CaptureCallback)wrapper.callback).onCaptureProgressed((CameraCaptureSession)this.session, (CaptureRequest)this.request, (CaptureResult)this.result);
                break;
            }
            // Every kind other than 0, 1 and 2 lands here, so the result slot must then hold a
            // CaptureFailure.
            default: {
                CaptureCallbackWrapper wrapper = (CaptureCallbackWrapper)this.target;
                ((CameraCaptureSession.CaptureCallback)wrapper.callback).onCaptureFailed((CameraCaptureSession)this.session, (CaptureRequest)this.request, (CaptureFailure)this.result);
            }
        }

    }
}
