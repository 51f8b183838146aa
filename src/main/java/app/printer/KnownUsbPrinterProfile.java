/*
 * Value object that pairs a USB vendor id and product id with a display label, such as the
 * PrinterConfig default profile 0x1fc9/0x2016.
 */
package app.printer;

import app.printing.StringParts;
import kotlin.jvm.internal.Intrinsics;

public final class KnownUsbPrinterProfile {
    public final int vendorId;
    public final int productId;
    public final String label;

    public KnownUsbPrinterProfile(int vendorId, int productId, String label) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.label = label;
    }

    /**
     * Two profiles are equal only when vendor id, product id and label all match; the label
     * comparison tolerates null.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof KnownUsbPrinterProfile) {
                KnownUsbPrinterProfile that = (KnownUsbPrinterProfile) other;
                if (this.vendorId == that.vendorId) {
                    if (this.productId == that.productId) {
                        if (Intrinsics.areEqual(this.label, that.label)) {
                            return true;
                        }
                    }
                }
            }

        } else {
            return true;
        }
        return false;
    }

    public int hashCode() {
        int vendorHash = Integer.hashCode(this.vendorId);
        int productHash = Integer.hashCode(this.productId);
        // Combines the three fields with multiplier 31, and label must be non-null because its
        // hashCode is called directly. Example: vendor 1 and product 2 give (1*31+2)*31 = 1023,
        // plus the label hash.
        return (vendorHash * 31 + productHash) * 31 + this.label.hashCode();
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("KnownUsbPrinterProfile(vendorId=");
        builder.append(this.vendorId);
        builder.append(", productId=");
        builder.append(this.productId);
        builder.append(", label=");
        return StringParts.appendAll(builder, this.label, ")");
    }
}
