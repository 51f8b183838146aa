/*
 * Records a chosen printer as a backend name plus USB or serial details. It can turn this into a
 * string key or persist it. selectionKey builds a key whose format depends on the backend, and
 * saveToPreferences writes every field under fixed keys. UsbPermissionReceiver builds one after a
 * USB printer initialises, saves it to the bridge preferences and stores it as the bridge's
 * selected printer.
 */
package app.printer;

import android.content.SharedPreferences;

import collections.ArrayLists;
import collections.Joins;
import kotlin.jvm.internal.Intrinsics;
import support.EditorExtensions;

public final class PrinterSelection {
    public final String backend;
    public final String devicePath;
    public final Integer vendorId;
    public final Integer productId;
    public final Integer interfaceIndex;
    public final Integer outEndpointIndex;

    public PrinterSelection(String backend, String devicePath, Integer vendorId, Integer productId, Integer interfaceIndex, Integer outEndpointIndex) {
        this.backend = backend;
        this.devicePath = devicePath;
        this.vendorId = vendorId;
        this.productId = productId;
        this.interfaceIndex = interfaceIndex;
        this.outEndpointIndex = outEndpointIndex;
    }

    public final String selectionKey() {
        // There are only three key shapes: "imin" gives a fixed key, "usb" joins six parts, and
        // every other backend, null included, is treated as serial.
        if (Intrinsics.areEqual(this.backend, "imin")) {
            return "imin:internal";
        } else {
            if (Intrinsics.areEqual(this.backend, "usb")) {
                String vendor = this.vendorId != null ? String.valueOf(this.vendorId.intValue()) : "";
                String product = this.productId != null ? String.valueOf(this.productId.intValue()) : "";
                String path = this.devicePath == null ? "" : this.devicePath;
                String iface = this.interfaceIndex != null ? String.valueOf(this.interfaceIndex.intValue()) : "";
                String endpoint = this.outEndpointIndex != null ? String.valueOf(this.outEndpointIndex.intValue()) : "";

                // Null parts become empty segments, so the join always inserts five colons.
                // Example: vendor 8137, product 8214, path /dev/bus/usb/001/002, interface 0 and
                // endpoint 1 give usb:8137:8214:/dev/bus/usb/001/002:0:1, and with everything null
                // the key is usb:::::.
                return Joins.joinToString(ArrayLists.of(new String[]{"usb", vendor, product, path, iface, endpoint}), ":", null, null, null, 62);
            } else {
                // Example: the path /dev/ttyS0 gives serial:/dev/ttyS0, and a null path gives
                // serial: on its own.
                return "serial:".concat(this.devicePath == null ? "" : this.devicePath);
            }
        }
    }

    public final void saveToPreferences(SharedPreferences prefs) {
        // Writes under the keys backend, devicePath, vendorId, productId, interfaceIndex and
        // outEndpointIndex. apply() changes the in-memory preferences at once but writes to disk
        // asynchronously.
        SharedPreferences.Editor editor = prefs.edit().putString("backend", this.backend).putString("devicePath", this.devicePath);

        EditorExtensions.putNullableInt(EditorExtensions.putNullableInt(EditorExtensions.putNullableInt(EditorExtensions.putNullableInt(editor, "vendorId", this.vendorId), "productId", this.productId), "interfaceIndex", this.interfaceIndex), "outEndpointIndex", this.outEndpointIndex).apply();
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PrinterSelection) {
                PrinterSelection that = (PrinterSelection) other;
                if (!Intrinsics.areEqual(this.backend, that.backend)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.devicePath, that.devicePath)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.vendorId, that.vendorId)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.productId, that.productId)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.interfaceIndex, that.interfaceIndex)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.outEndpointIndex, that.outEndpointIndex)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    public int hashCode() {
        // backend must be non-null. The other five fields count as 0 when null, and each step adds
        // the field hash, then multiplies by 31.
        int result = this.backend.hashCode() * 31;

        String path = this.devicePath;
        result = (result + (path == null ? 0 : path.hashCode())) * 31;

        Integer vendor = this.vendorId;
        result = (result + (vendor == null ? 0 : vendor.hashCode())) * 31;

        Integer product = this.productId;
        result = (result + (product == null ? 0 : product.hashCode())) * 31;

        Integer iface = this.interfaceIndex;
        result = (result + (iface == null ? 0 : iface.hashCode())) * 31;

        Integer endpoint = this.outEndpointIndex;
        return result + (endpoint != null ? endpoint.hashCode() : 0);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("PrinterSelection(backend=");
        builder.append(this.backend);
        builder.append(", devicePath=");
        builder.append(this.devicePath);
        builder.append(", vendorId=");
        builder.append(this.vendorId);
        builder.append(", productId=");
        builder.append(this.productId);
        builder.append(", interfaceIndex=");
        builder.append(this.interfaceIndex);
        builder.append(", outEndpointIndex=");
        builder.append(this.outEndpointIndex);
        builder.append(")");

        return builder.toString();
    }
}
