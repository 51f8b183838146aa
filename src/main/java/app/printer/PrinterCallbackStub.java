/*
 * Implements by hand the Binder side of the "com.imin.printer.IPrinterCallback" interface, so the
 * iMin service can report back on a sendRAWData print. onTransact decodes transaction codes 1 to 4
 * and logs each one through the bridge. For run results, errors and print results it completes the
 * job by calling PrinterBridge.finishOnce with the flag, handler, bridge and sink given at
 * construction. The timeout task in CameraCallbackTask (kind 0) passes these same objects, so both
 * paths share one finished flag. Code 2 only logs and never completes the job.
 */
package app.printer;

import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicBoolean;

import callback.ResultSink;
import text.TextChecks;

public final class PrinterCallbackStub extends Binder implements IInterface {
    public final PrinterBridge bridge;
    public final AtomicBoolean finished;
    public final Handler handler;
    public final ResultSink result;

    public PrinterCallbackStub(PrinterBridge bridge, AtomicBoolean finished, Handler handler, ResultSink result) {
        super();
        this.bridge = bridge;
        this.finished = finished;
        this.handler = handler;
        this.result = result;
        // Registers this object under the descriptor, so a local queryLocalInterface lookup
        // returns it directly.
        this.attachInterface(this, "com.imin.printer.IPrinterCallback");
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    if (code != 4) {
                        if (code != IBinder.INTERFACE_TRANSACTION) {
                            return super.onTransact(code, data, reply, flags);
                        }

                        // Answers the standard interface query with the same descriptor that the
                        // other codes enforce.
                        reply.writeString("com.imin.printer.IPrinterCallback");
                        return true;
                    }

                    // Each branch checks the descriptor token first, then reads the arguments in
                    // the order the sender wrote them: here an int code, then a string.
                    data.enforceInterface("com.imin.printer.IPrinterCallback");
                    int resultCode = data.readInt();
                    String message = data.readString();
                    bridge.log("iMin sendRAWData onPrintResult code=" + resultCode + " msg=" + (message == null ? "" : message));
                    // Codes 0 and 1 count as success and negative codes as failure. Any positive
                    // code above 1 returns without finishing, which leaves the job to a later
                    // callback or the timeout. Example: code -3 with a blank message finishes with
                    // "La impresora iMin informo error -3: sin detalle".
                    if (resultCode == 0 || resultCode == 1) {
                        PrinterBridge.finishOnce(this.finished, this.handler, bridge, this.result, true, "Orden de impresion enviada automaticamente por iMin.");
                        return true;
                    } else if (resultCode < 0) {
                        String detail = message;
                        if (detail == null) {
                            detail = "";
                        }

                        PrinterBridge.finishOnce(this.finished, this.handler, bridge, this.result, false, "La impresora iMin informo error " + resultCode + ": " + (!TextChecks.isBlank(detail) ? detail : "sin detalle"));
                        return true;
                    } else {
                        return true;
                    }
                } else {
                    data.enforceInterface("com.imin.printer.IPrinterCallback");
                    int errorCode = data.readInt();
                    String message = data.readString();
                    if (message == null) {
                        message = "";
                    }

                    // A null or blank message becomes "sin detalle", so code 5 with no text yields
                    // "Error iMin 5: sin detalle".
                    String errorText = "Error iMin " + errorCode + ": " + (!TextChecks.isBlank(message) ? message : "sin detalle");
                    bridge.log(errorText);
                    PrinterBridge.finishOnce(this.finished, this.handler, bridge, this.result, false, errorText);
                    return true;
                }
            } else {
                data.enforceInterface("com.imin.printer.IPrinterCallback");
                String returned = data.readString();
                String logLine = "iMin sendRAWData onReturnString=".concat(returned != null ? returned : "");
                this.bridge.log(logLine);
                return true;
            }
        } else {
            data.enforceInterface("com.imin.printer.IPrinterCallback");
            boolean accepted;
            // Any nonzero int reads as accepted, and that flag is also the success value passed to
            // finishOnce.
            if (data.readInt() != 0) {
                accepted = true;
            } else {
                accepted = false;
            }

            String logLine = "iMin sendRAWData onRunResult=" + accepted;
            bridge.log(logLine);
            String message;
            if (accepted) {
                message = "Orden de impresion enviada automaticamente por iMin.";
            } else {
                message = "La impresora iMin rechazo la orden de impresion.";
            }

            PrinterBridge.finishOnce(this.finished, this.handler, bridge, this.result, accepted, message);
            return true;
        }
    }
}
