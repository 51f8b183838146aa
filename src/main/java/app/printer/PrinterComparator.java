/*
 * Comparator whose behaviour depends on kind. Kinds 0 and 1 run identical code: they order
 * UsbDevice objects by PrinterBridge.scoreDevice, highest score first, using the PrinterBridge
 * held in reference. Any other kind orders Rational values by how close each is to the Rational
 * held in reference, closest first.
 */
package app.printer;

import android.hardware.usb.UsbDevice;
import android.util.Rational;

import java.util.Comparator;

public final class PrinterComparator implements Comparator {
    public final int kind;
    public final Object reference;

    public PrinterComparator(int kind, Object reference) {
        super();
        this.kind = kind;
        this.reference = reference;
    }

    public int compare(Object first, Object second) {
        switch(this.kind) {
            case 0: {
                // Higher device score sorts first.
                UsbDevice secondDevice = (UsbDevice)second;
                PrinterBridge bridge = (PrinterBridge)this.reference;
                Integer secondScore = PrinterBridge.scoreDevice(bridge, secondDevice);
                UsbDevice firstDevice = (UsbDevice)first;
                Integer firstScore = PrinterBridge.scoreDevice(bridge, firstDevice);
                if (secondScore == firstScore) {
                    return 0;
                }

                // Comparing second against first reverses the natural order, so a device scoring 5
                // sorts before one scoring 3.
                return secondScore.compareTo(firstScore);
            }
            case 1: {
                UsbDevice secondDevice = (UsbDevice)second;
                PrinterBridge bridge = (PrinterBridge)this.reference;
                Integer secondScore = PrinterBridge.scoreDevice(bridge, secondDevice);
                UsbDevice firstDevice = (UsbDevice)first;
                Integer firstScore = PrinterBridge.scoreDevice(bridge, firstDevice);
                if (secondScore == firstScore) {
                    return 0;
                }

                return secondScore.compareTo(firstScore);
            }
            default: {
                // Ratios closest to the reference ratio sort first.
                Rational firstRatio = (Rational)first;
                Rational secondRatio = (Rational)second;
                Rational target = (Rational)this.reference;
                float firstValue = firstRatio.floatValue();
                float targetValue = target.floatValue();
                // For positive values, closeness is the smaller value divided by the larger, so it
                // lies in (0, 1] and equals 1 for an exact match. Example: with target 16/9 ≈
                // 1.778, a first ratio of 4/3 ≈ 1.333 gives 0.75 and a second ratio of 2/1 gives
                // 0.889. Comparing 0.889 with 0.75 is positive, so the second ratio sorts first.
                float firstCloseness = firstValue > targetValue ? targetValue / firstValue : firstValue / targetValue;
                float secondValue = secondRatio.floatValue();
                return Float.compare(secondValue > targetValue ? targetValue / secondValue
                        : secondValue / targetValue, firstCloseness);
            }
        }
    }
}
