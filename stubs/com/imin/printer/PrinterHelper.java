// Stand-in for the iMin printer SDK and the device's printer service (a device). The host sets
// the printer's state; a print job's bytes are kept in received, and the answer comes back
// through the IPrinterCallback binder it is given.
package com.imin.printer;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.ByteArrayOutputStream;

public final class PrinterHelper {
    private static final PrinterHelper INSTANCE = new PrinterHelper();

    /** 0 prints; above 0 the printer reports it through onError, below 0 through onPrintResult. */
    public int state;
    public String stateMessage = "";
    /** How long the printer takes to answer a job; below 0 it never answers. */
    public long answerDelayMs;
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public static PrinterHelper getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return "2.0";
    }

    public int getPrinterStatus() {
        return state;
    }

    public void sendRAWData(byte[] data, IBinder callback) {
        received.writeBytes(data);
        if (answerDelayMs < 0) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (state == 0) {
                call(callback, 1, 1, null);
                call(callback, 2, null, "OK");
                call(callback, 4, 0, "");
            } else {
                call(callback, state > 0 ? 3 : 4, state, stateMessage);
            }
        }, answerDelayMs);
    }

    private static void call(IBinder callback, int code, Integer number, String text) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.imin.printer.IPrinterCallback");
            if (number != null) {
                data.writeInt(number);
            }
            if (text != null) {
                data.writeString(text);
            }
            callback.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException error) {
            throw new IllegalStateException(error);
        } finally {
            data.recycle();
        }
    }
}
