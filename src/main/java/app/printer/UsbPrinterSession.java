/*
 * Bundles an open USB connection with an interface and endpoint used to reach a printer, and
 * releases them as a Closeable. close releases the interface first, passing any error from that to
 * Failures.create, and then closes the connection.
 */
package app.printer;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.Closeable;

import kotlin.jvm.internal.Intrinsics;
import support.Failures;

public final class UsbPrinterSession implements Closeable {
    public final UsbDeviceConnection connection;
    public final UsbInterface usbInterface;
    public final UsbEndpoint endpoint;

    @Override
    public void close() {
        try {
            // The release must run while the connection is still open. A failure here is caught
            // and its Failures.create result discarded, so the connection below still closes.
            connection.releaseInterface(this.usbInterface);
        } catch (Throwable error) {
            Failures.create(error);
        }

        connection.close();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof UsbPrinterSession)) return false;
        UsbPrinterSession that = (UsbPrinterSession) other;
        return
                Intrinsics.areEqual(connection, that.connection) &&
                        Intrinsics.areEqual(usbInterface, that.usbInterface) &&
                        Intrinsics.areEqual(endpoint, that.endpoint);
    }

    @Override
    public int hashCode() {
        // All three fields must be non-null, since each field's hashCode is called directly.
        int result = this.connection.hashCode();
        result = 31 * result + this.usbInterface.hashCode();
        result = 31 * result + this.endpoint.hashCode();
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("UsbPrinterSession(connection=");
        builder.append(this.connection);
        builder.append(", usbInterface=");
        builder.append(this.usbInterface);
        builder.append(", endpoint=");
        builder.append(this.endpoint);
        builder.append(")");

        return builder.toString();
    }

    public UsbPrinterSession(UsbDeviceConnection connection, UsbInterface usbInterface, UsbEndpoint endpoint) {
        this.connection = connection;
        this.usbInterface = usbInterface;
        this.endpoint = endpoint;
    }
}
