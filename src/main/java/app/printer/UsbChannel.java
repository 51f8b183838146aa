/*
 * Holds what findPrintableInterface chose: initUsbPrinter claims interfaceIndex and writes through
 * outEndpointIndex within it, and label names the device in logs.
 */
package app.printer;

import android.hardware.usb.UsbDevice;

/**
 * A USB device's interface and bulk OUT endpoint that take ESC/POS bytes.
 */
public final class UsbChannel {
    public final UsbDevice device;
    public final String label;
    public final int interfaceIndex;
    public final int outEndpointIndex;

    public UsbChannel(UsbDevice device, String label, int interfaceIndex, int outEndpointIndex) {
        this.device = device;
        this.label = label;
        this.interfaceIndex = interfaceIndex;
        this.outEndpointIndex = outEndpointIndex;
    }
}
