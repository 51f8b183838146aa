/*
 * Holds a receipt image as a byte array with its width and height. Equality and hashing cover all
 * three fields. toString prints every byte, so its output grows with the image.
 */
package app.printer;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class ReceiptRaster {
    public final int width;
    public final int height;
    public final byte[] bytes;

    /**
     * The arguments come in the order bytes, width, height, which differs from the field order.
     */
    public ReceiptRaster(byte[] bytes, int width, int height) {
        this.width = width;
        this.height=height;
        this.bytes=bytes;
    }

    public boolean equals(Object other)
    {
        if (this == other) return true;
        if (!(other instanceof ReceiptRaster)) return false;
        ReceiptRaster that = (ReceiptRaster) other;
        return
                this.width == that.width &&
                        this.height == that.height &&
                        Intrinsics.areEqual(this.bytes, that.bytes);
    }

    @Override
    public int hashCode() {
        int result = Integer.hashCode(this.width);
        result = 31 * result + Integer.hashCode(this.height);
        // Arrays.hashCode hashes the array content, not its identity.
        result = 31 * result + java.util.Arrays.hashCode(this.bytes);
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("ReceiptRaster(width=");
        builder.append(this.width);
        builder.append(", height=");
        builder.append(this.height);
        builder.append(", bytes=");
        builder.append(Arrays.toString(bytes));
        builder.append(")");

        return builder.toString();
    }
}
