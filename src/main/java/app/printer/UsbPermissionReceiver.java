/*
 * Handles the broadcast that answers a USB permission request for a printer. It ignores other
 * actions, then reads the device and the granted flag from the intent. It either initialises the
 * device's printable interface, saves that interface as the selected printer and retries queued
 * jobs, or sets a failure status and fails those jobs. Every handled broadcast ends in exactly one
 * call to retryPendingJobs or failPendingJobs, and always clears the bridge's
 * pendingPermissionDevice.
 */
package app.printer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Build;

import app.printing.StringParts;
import kotlin.jvm.internal.Intrinsics;

public final class UsbPermissionReceiver extends BroadcastReceiver {
    public final PrinterBridge bridge;

    public UsbPermissionReceiver(PrinterBridge bridge) {
        super();
        this.bridge = bridge;
    }

    public void onReceive(Context receiverContext, Intent intent) {
        if (!Intrinsics.areEqual(intent.getAction(), "com.pandapos.pandapos_app.USB_PRINTER_PERMISSION")) {
            return;
        }
        UsbDevice device;

        // From TIRAMISU on, the typed getParcelableExtra overload is reached through
        // AndroidCompat; older releases use the untyped one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            device = (UsbDevice)AndroidCompat.getUsbDeviceExtra(intent);
        } else {
            device = intent.getParcelableExtra("device");
        }

        boolean granted = intent.getBooleanExtra("permission", false);
        String deviceName = null;
        if (device != null) {
            deviceName = device.getDeviceName();
        }
        if (deviceName == null) {
            // Falls back to the name stored on the bridge, which must be read here before it is
            // cleared below.
            deviceName = bridge.pendingPermissionDevice;
            if (deviceName == null) {
                deviceName = "desconocido";
            }
        }

        bridge.log("Respuesta de permiso USB recibida. device=" + deviceName + " granted=" + granted);
        bridge.pendingPermissionDevice = null;
        String label;
        // A refusal, or a grant that arrives without a device object, falls through to the denial
        // message at the end.
        if (granted && device != null) {
            UsbChannel channel = bridge.findPrintableInterface(device);
            if (channel == null) {
                bridge.setStatus(false, "usb", "Android concedio permiso, pero no se encontro un canal de impresion USB compatible.", deviceName);
                PrinterBridge.failPendingJobs(bridge, "Android concedio permiso, pero no se encontro un canal de impresion USB compatible.");
                return;
            }

            label = channel.label;
            if (bridge.initUsbPrinter(channel)) {
                // The target is stored only after initUsbPrinter succeeds, and the selection is
                // saved before the queued jobs are retried.
                bridge.activeUsbTarget = channel;
                PrinterSelection printerSelection = new PrinterSelection("usb", device.getDeviceName(), device.getVendorId(), device.getProductId(), channel.interfaceIndex, channel.outEndpointIndex);

                printerSelection.saveToPreferences(bridge.prefs);
                bridge.selectedPrinter = printerSelection;
                bridge.setStatus(true, "usb", StringParts.join("Impresora USB lista para usar en ", label, "."), label);
                PrinterBridge.retryPendingJobs(bridge);
                return;
            }

            bridge.setStatus(false, "usb", "No fue posible inicializar la impresora USB detectada.", label);
            PrinterBridge.failPendingJobs(bridge, "No fue posible inicializar la impresora USB detectada.");
            return;
        }

        bridge.setStatus(false, "usb", "Se detecto una impresora USB, pero Android no concedio permiso para usarla.", deviceName);
        PrinterBridge.failPendingJobs(bridge, "Se detecto una impresora USB, pero Android no concedio permiso para usarla.");
    }
}
