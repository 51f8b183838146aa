/*
 * Immutable printer settings: the known USB printer profiles, a list of serial port paths, and the
 * USB chunk size and timeout. Equality and hashing use all four fields, with the lists compared
 * through their own equals. The static block builds the defaults once, when the class is
 * initialised: a single KnownUsbPrinterProfile and 26 device paths covering the ttyS, ttyUSB,
 * ttyACM, ttyHSL, ttyMSM, ttyAMA, ttyMT and usb/lp nodes.
 */
package app.printer;

import java.util.List;

import collections.ArrayLists;
import kotlin.jvm.internal.Intrinsics;
import support.SingletonLists;

public final class PrinterConfig {
    public final List usbPrinterProfiles;
    public final List serialPorts;
    public final int usbChunkSize;
    public final int usbTimeoutMs;
    public static final List defaultUsbProfiles;
    public static final List defaultSerialPorts;

    public PrinterConfig(List usbPrinterProfiles, List serialPorts, int usbChunkSize, int usbTimeoutMs) {
        this.usbPrinterProfiles = usbPrinterProfiles;
        this.serialPorts = serialPorts;
        this.usbChunkSize = usbChunkSize;
        this.usbTimeoutMs = usbTimeoutMs;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof PrinterConfig)) {
                return false;
            }

            PrinterConfig that = (PrinterConfig) other;
            if (!Intrinsics.areEqual(this.usbPrinterProfiles, that.usbPrinterProfiles) || !Intrinsics.areEqual(this.serialPorts, that.serialPorts) || this.usbChunkSize != that.usbChunkSize || this.usbTimeoutMs != that.usbTimeoutMs) {
                return false;
            }
        }

        return true;
    }

    public int hashCode() {
        int result = this.usbPrinterProfiles.hashCode();
        int part = this.serialPorts.hashCode();
        // Follows the usual multiplier-31 chain: ((profiles*31 + ports)*31 + chunk)*31 + timeout.
        // Example: hashes 1, 2, 3 and 4 give ((31+2)*31+3)*31+4 = 31810.
        result = (result * 31 + part) * 31;
        part = Integer.hashCode(this.usbChunkSize);
        result = (result + part) * 31;
        part = Integer.hashCode(this.usbTimeoutMs);
        return result + part;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("PrinterConfig(usbPrinterProfiles=");
        builder.append(this.usbPrinterProfiles);
        builder.append(", serialPorts=");
        builder.append(this.serialPorts);
        builder.append(", usbChunkSize=");
        builder.append(this.usbChunkSize);
        builder.append(", usbTimeoutMs=");
        builder.append(this.usbTimeoutMs);
        builder.append(")");
        return builder.toString();
    }

    static {
        // Vendor 0x1fc9 and product 0x2016 are 8137 and 8214 in decimal, which is the form
        // PrinterSelection.selectionKey writes them in.
        defaultUsbProfiles = SingletonLists.of(new KnownUsbPrinterProfile(0x1fc9, 0x2016, "POS Receipt Printer / Sewoo CB125"));
        String[] ports = new String[]{
            "/dev/ttyS0",
            "/dev/ttyS1",
            "/dev/ttyS2",
            "/dev/ttyS3",
            "/dev/ttyS4",
            "/dev/ttyS5",
            "/dev/ttyS6",
            "/dev/ttyS7",
            "/dev/ttyUSB0",
            "/dev/ttyUSB1",
            "/dev/ttyUSB2",
            "/dev/ttyUSB3",
            "/dev/ttyACM0",
            "/dev/ttyACM1",
            "/dev/ttyHSL0",
            "/dev/ttyHSL1",
            "/dev/ttyMSM0",
            "/dev/ttyMSM1",
            "/dev/ttyAMA0",
            "/dev/ttyAMA1",
            "/dev/ttyMT0",
            "/dev/ttyMT1",
            "/dev/ttyMT2",
            "/dev/ttyMT3",
            "/dev/usb/lp0",
            "/dev/usb/lp1"
        };

        defaultSerialPorts = ArrayLists.of(ports);
    }
}
