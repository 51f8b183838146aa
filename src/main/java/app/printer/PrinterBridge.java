/*
 * Answers printer calls from the method channel by choosing a backend and turning each ticket into
 * ESC/POS bytes. runDiagnostic searches for a printer and records the outcome in status through
 * setStatus. submitPrint runs runDiagnostic, then writes through the open USB session, appends to
 * the serial path, or hands the bytes to the iMin SDK. The fields activeUsbTarget, usbSession,
 * serialPath, pendingPermissionDevice and pendingJobs are state that preparation sets and printing
 * reads. USB permission arrives later: requestUsbPermission marks the device, submitPrint queues
 * jobs meanwhile, and the PERMISSION_ACTION broadcast leads to retryPendingJobs or
 * failPendingJobs.
 */
package app.printer;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.imin.printer.PrinterHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.printing.ArgumentReader;
import app.printing.StringParts;
import callback.ResultSink;
import collections.Maps;
import kotlin.collections.CollectionsKt;
import text.TextChecks;
import tuples.KeyValue;

/**
 * The printer side of the method channel: finds and prepares a printer (iMin built-in, USB or
 * serial), keeps the chosen one in preferences, and sends print jobs to it as ESC/POS bytes.
 */
public final class PrinterBridge {
    /**
     * The request PendingIntent and the receiver's filter both use this action, so they must stay
     * equal.
     */
    public static final String PERMISSION_ACTION = "com.pandapos.pandapos_app.USB_PRINTER_PERMISSION";

    public final Context context;
    public final SharedPreferences prefs;
    public final UsbManager usbManager;
    /**
     * Outcomes of iMin jobs and their 6000 ms timeout task are posted here, on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    /**
     * Every log line is kept, and each status made by setStatus or snapshotStatus copies the whole
     * list so far.
     */
    public final List<String> logs = new ArrayList<>();
    /**
     * Jobs submitted while USB permission was pending, each with the sink that still owes an
     * answer.
     */
    public final List<PendingPrintJob> pendingJobs = new ArrayList<>();
    /**
     * writeUsb takes its chunk size and transfer timeout from config, listSerialPorts its ports
     * and findKnownProfile its profiles.
     */
    public PrinterConfig config = new PrinterConfig(PrinterConfig.defaultUsbProfiles, PrinterConfig.defaultSerialPorts, 4096, 5000);
    /**
     * It starts not ready, so the first runDiagnostic(false) always searches.
     */
    public PrinterPreparationResult status = new PrinterPreparationResult(false, "none", "Impresora sin preparar.", null, new ArrayList());
    /**
     * Null until a backend was saved; the constructor loads it from preferences.
     */
    public PrinterSelection selectedPrinter;
    public UsbChannel activeUsbTarget;
    public UsbPrinterSession usbSession;
    public String serialPath;
    /**
     * Name of the device whose permission was last requested; usable and submitPrint treat
     * non-null as waiting.
     */
    public String pendingPermissionDevice;

    public PrinterBridge(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("printer_bridge", Context.MODE_PRIVATE);
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The keys are the ones PrinterSelection.saveToPreferences writes.
        String backend = prefs.getString("backend", null);
        if (backend != null) {
            // savedInt keeps missing ids as null rather than 0, and findPreferredUsbDevice matches
            // by ids only when both are present.
            selectedPrinter = new PrinterSelection(backend, prefs.getString("devicePath", null), savedInt("vendorId"), savedInt("productId"), savedInt("interfaceIndex"), savedInt("outEndpointIndex"));
        }
        // Not exported, so the receiver hears only this app's broadcasts, which is why
        // requestUsbPermission pins its intent to the package.
        context.registerReceiver(new UsbPermissionReceiver(this), new IntentFilter(PERMISSION_ACTION), Context.RECEIVER_NOT_EXPORTED);
    }

    private Integer savedInt(String key) {
        return prefs.contains(key) ? prefs.getInt(key, 0) : null;
    }

    public void log(String message) {
        Log.i("PrinterBridge", message);
        logs.add(message);
    }

    public PrinterPreparationResult setStatus(boolean ready, String backend, String message, String devicePath) {
        // Each new status copies the log as it stands, so callers see the steps that led to it.
        status = new PrinterPreparationResult(ready, backend, message, devicePath, new ArrayList(logs));
        return status;
    }

    public PrinterPreparationResult snapshotStatus() {
        // A fresh copy with the current logs; status itself is left unchanged.
        return new PrinterPreparationResult(status.ready, status.backend, status.message, status.devicePath, new ArrayList(logs));
    }

    public Map buildResult(String message, boolean success) {
        return Maps.of(new KeyValue[]{new KeyValue("success", success), new KeyValue("message", message)});
    }

    /**
     * A ready status is kept unless forceRefresh. Otherwise the saved choice is tried first, then
     * the iMin printer, the attached USB devices best first, and the serial ports that exist.
     */
    public PrinterPreparationResult runDiagnostic(boolean forceRefresh) {
        // A ready status found earlier is reused without touching any device.
        if (!forceRefresh && status.ready) {
            return status;
        }
        log("Diagnostico de impresora iniciado.");
        PrinterSelection saved = selectedPrinter;
        if (saved != null) {
            log("Probando impresora guardada " + saved.selectionKey() + ".");
            PrinterPreparationResult found;
            // Any saved backend other than imin or usb is taken as a serial path.
            if ("imin".equals(saved.backend)) {
                found = checkIminPrinter(true);
            } else if ("usb".equals(saved.backend)) {
                UsbDevice device = findPreferredUsbDevice(saved);
                found = device == null ? null : prepareUsb(device);
            } else {
                found = prepareSerial(saved.devicePath);
            }
            // usable also accepts waiting for permission, so a saved USB device still asking stops
            // the search instead of falling through to other printers.
            if (usable(found)) {
                return found;
            }
            log("La impresora guardada no esta disponible.");
        }
        if (hasIminPrinter()) {
            PrinterPreparationResult imin = checkIminPrinter(true);
            if (imin.ready) {
                // checkIminPrinter records its result only when iMin is the saved choice, so
                // setStatus here makes the found printer the status in every case.
                return setStatus(true, "imin", imin.message, imin.devicePath);
            }
        }
        // The attached devices are copied into a new list ordered by PrinterComparator; the search
        // stops at the first device that usable accepts.
        for (UsbDevice device : (List<UsbDevice>) CollectionsKt.sortedWith(usbManager.getDeviceList().values(), new PrinterComparator(0, this))) {
            if (shouldSkipUsbDevice(device)) {
                log("USB " + device.getDeviceName() + " omitido: no es una impresora.");
                continue;
            }
            PrinterPreparationResult usb = prepareUsb(device);
            if (usable(usb)) {
                return usb;
            }
        }
        for (String path : (List<String>) listSerialPorts()) {
            PrinterPreparationResult serial = prepareSerial(path);
            // prepareSerial returns null only for a missing path and is otherwise ready, so the
            // first existing port wins without any write being tried.
            if (serial != null) {
                return serial;
            }
        }
        log("No se encontro ninguna impresora.");
        return setStatus(false, "none", "No se encontro ninguna impresora disponible.", null);
    }

    /** Ready, or waiting for Android's USB permission. */
    private boolean usable(PrinterPreparationResult result) {
        // Null means the device was skipped, for example with no bulk OUT endpoint.
        return result != null && (result.ready || pendingPermissionDevice != null);
    }

    private PrinterPreparationResult prepareUsb(UsbDevice device) {
        String name = device.getDeviceName();
        UsbChannel channel = findPrintableInterface(device);
        if (channel == null) {
            log("USB " + name + " sin endpoint ESC/POS.");
            return null;
        }
        // The target and the cleared serial path are set before the permission check, so a device
        // awaiting permission is already the active one.
        activeUsbTarget = channel;
        serialPath = null;
        if (!usbManager.hasPermission(device)) {
            requestUsbPermission(device);
            return setStatus(false, "usb", "Impresora USB detectada. Esperando permiso de Android.", name);
        }
        if (initUsbPrinter(channel)) {
            return setStatus(true, "usb", StringParts.join("Impresora USB lista para usar en ", name, "."), name);
        }
        // A device whose open or claim failed stops being the target, and the status says so.
        activeUsbTarget = null;
        return setStatus(false, "usb", "No fue posible inicializar la impresora USB detectada.", name);
    }

    private PrinterPreparationResult prepareSerial(String path) {
        // Only existence is checked; nothing is opened until writeSerial.
        if (path == null || !new File(path).exists()) {
            return null;
        }
        log("Puerto serial disponible en " + path + ".");
        serialPath = path;
        activeUsbTarget = null;
        return setStatus(true, "serial", StringParts.join("Impresora serial lista en ", path, "."), path);
    }

    public boolean hasIminPrinter() {
        // Both "iMin" and "IMIN" match.
        return "imin".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String iminSdkVersion() {
        return PrinterHelper.getInstance().getSdkVersion();
    }

    /**
     * Only the chosen printer's check becomes the bridge's status, so listing printers leaves the
     * active backend alone. forceRefresh false keeps a ready iMin status.
     */
    public PrinterPreparationResult checkIminPrinter(boolean forceRefresh) {
        // Without forceRefresh, a ready iMin status is returned as it is.
        if (!forceRefresh && status.ready && "imin".equals(status.backend)) {
            return status;
        }
        PrinterPreparationResult result;
        if (!hasIminPrinter()) {
            result = new PrinterPreparationResult(false, "none", "Este equipo no tiene impresora iMin integrada.", null, new ArrayList(logs));
        } else {
            // The state is only logged and put in the message; the result is ready whenever the
            // manufacturer matches, so state 3 gives a ready result reading "(estado 3)".
            int state = PrinterHelper.getInstance().getPrinterStatus();
            log("iMin getPrinterStatus=" + state);
            result = new PrinterPreparationResult(true, "imin", "Impresora iMin integrada disponible (estado " + state + ").", "iMin built-in printer", new ArrayList(logs));
        }
        PrinterSelection chosen = selectedPrinter;
        if (chosen != null && "imin".equals(chosen.backend)) {
            // Recorded only when iMin is the saved choice, so checking it while another printer is
            // chosen leaves status alone.
            return setStatus(result.ready, result.backend, result.message, result.devicePath);
        }
        return result;
    }

    public KnownUsbPrinterProfile findKnownProfile(UsbDevice device) {
        // The first profile matching both vendor and product id wins.
        for (KnownUsbPrinterProfile profile : (List<KnownUsbPrinterProfile>) config.usbPrinterProfiles) {
            if (profile.vendorId == device.getVendorId() && profile.productId == device.getProductId()) {
                return profile;
            }
        }
        return null;
    }

    /**
     * The first bulk OUT endpoint of a printer-class interface, else of any interface.
     */
    public UsbChannel findPrintableInterface(UsbDevice device) {
        UsbChannel fallback = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    UsbChannel channel = new UsbChannel(device, device.getDeviceName(), i, e);
                    // A printer-class interface wins at once; otherwise only the first interface
                    // with a bulk OUT is kept, and break moves on after that interface's first
                    // one. With interface 0 holding a bulk OUT and interface 1 of printer class
                    // holding one at endpoint 0, the answer is interface 1, endpoint 0.
                    if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                        return channel;
                    }
                    if (fallback == null) {
                        fallback = channel;
                    }
                    break;
                }
            }
        }
        return fallback;
    }

    /**
     * The device named by the selection's path, else the one with its vendor and product ids.
     */
    public UsbDevice findPreferredUsbDevice(PrinterSelection selection) {
        // A path match is tried before ids, so of two printers with the same ids the one at the
        // saved path is chosen while that path still exists.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getDeviceName().equals(selection.devicePath)) {
                return device;
            }
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (selection.vendorId != null && selection.productId != null && device.getVendorId() == selection.vendorId && device.getProductId() == selection.productId) {
                return device;
            }
        }
        return null;
    }

    /**
     * Android answers with PERMISSION_ACTION, which UsbPermissionReceiver handles.
     */
    public void requestUsbPermission(UsbDevice device) {
        // Set before asking, so even a quick answer finds the device named.
        pendingPermissionDevice = device.getDeviceName();
        log("Solicitando permiso USB para " + device.getDeviceName() + ".");
        Intent intent = new Intent(PERMISSION_ACTION).setPackage(context.getPackageName());
        // Request code 0 and this intent are what the receiver side has to match.
        usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
    }

    /**
     * Opens the device and claims the channel's interface. The new session replaces, and closes,
     * the one before.
     */
    public boolean initUsbPrinter(UsbChannel channel) {
        // openDevice gives null when the device cannot be opened, for example without permission.
        UsbDeviceConnection connection = usbManager.openDevice(channel.device);
        if (connection == null) {
            log("No se pudo abrir " + channel.label + ".");
            return false;
        }
        UsbInterface usbInterface = channel.device.getInterface(channel.interfaceIndex);
        // force true lets the interface be claimed even when a kernel driver holds it.
        if (!connection.claimInterface(usbInterface, true)) {
            log("No se pudo reclamar la interfaz " + channel.interfaceIndex + " de " + channel.label + ".");
            // Closed here because no session will own this connection.
            connection.close();
            return false;
        }
        // The old session closes only after the new claim succeeds, so a failed init leaves it
        // open.
        if (usbSession != null) {
            usbSession.close();
        }
        // The endpoint index is the one findPrintableInterface found within this interface.
        usbSession = new UsbPrinterSession(connection, usbInterface, usbInterface.getEndpoint(channel.outEndpointIndex));
        log("Impresora USB inicializada en " + channel.label + ".");
        return true;
    }

    public List listSerialPorts() {
        return config.serialPorts;
    }

    /**
     * Reads appName, title, text, the optional raster (bytes with rasterWidth and rasterHeight)
     * and feedLines. A call without text answers failure.
     */
    public void printVoucher(Object arguments, ResultSink result) {
        // Arguments that are not a map read as empty text and fail below, so map is never null
        // past that check.
        Map map = arguments instanceof Map ? (Map) arguments : null;
        String text = map == null ? "" : ArgumentReader.readString("text", map);
        if (TextChecks.isBlank(text)) {
            result.deliver(buildResult("No hay texto para imprimir.", false));
            return;
        }
        Object rasterBytes = map.get("raster");
        Integer width = ArgumentReader.readInt("rasterWidth", map);
        Integer height = ArgumentReader.readInt("rasterHeight", map);
        // A raster is built only when the bytes and both sizes are present; the byte count is not
        // checked against the sizes.
        ReceiptRaster raster = rasterBytes instanceof byte[] && width != null && height != null ? new ReceiptRaster((byte[]) rasterBytes, width, height) : null;
        PrintJob job = new PrintJob(ArgumentReader.readString("appName", map), ArgumentReader.readString("title", map), text, raster, ArgumentReader.readInt("feedLines", map));
        submitPrint(job, "voucher", result);
    }

    /**
     * Sends the job to the prepared printer. While Android's USB permission is pending the job
     * waits in the queue that UsbPermissionReceiver retries or fails.
     */
    public void submitPrint(PrintJob job, String description, ResultSink result) {
        // A ready status is reused, so usually only the first print searches for a printer.
        PrinterPreparationResult prepared = runDiagnostic(false);
        if (!prepared.ready) {
            // Not ready but waiting for permission: the sink is kept and answered later by the
            // retry or the failure.
            if (pendingPermissionDevice != null) {
                pendingJobs.add(new PendingPrintJob(job, result));
                log(StringParts.join("Trabajo ", description, " en espera del permiso USB."));
                return;
            }
            result.deliver(buildResult(prepared.message, false));
            return;
        }
        byte[] data = toEscPos(job);
        log("Enviando " + description + " (" + job.title + ") a " + prepared.backend + ", " + data.length + " bytes.");
        if ("imin".equals(prepared.backend)) {
            AtomicBoolean finished = new AtomicBoolean(false);
            // The task posted for 6000 ms later and the SDK callback share the finished flag and
            // the sink; finishOnce lets only the first outcome for that flag through.
            handler.postDelayed(new CameraCallbackTask(finished, handler, this, result, 0), 6000);
            PrinterHelper.getInstance().sendRAWData(data, new PrinterCallbackStub(this, finished, handler, result));
            return;
        }
        // Every backend other than usb goes to writeSerial with the prepared path.
        boolean sent = "usb".equals(prepared.backend) ? writeUsb(data) : writeSerial(prepared.devicePath, data);
        String message = sent ? StringParts.join("Impresion de ", description, " enviada.") : StringParts.join("No fue posible enviar ", description, " a la impresora.");
        // A failed write makes status not ready, so the next submitPrint searches again.
        setStatus(sent, prepared.backend, message, prepared.devicePath);
        result.deliver(buildResult(message, sent));
    }

    private boolean writeUsb(byte[] data) {
        UsbPrinterSession session = usbSession;
        if (session == null) {
            return false;
        }
        // Chunks of usbChunkSize bytes: 10000 bytes with a size of 4096 go out as 4096, 4096 and
        // 1808.
        for (int offset = 0; offset < data.length; offset += config.usbChunkSize) {
            int length = Math.min(config.usbChunkSize, data.length - offset);
            // A short transfer counts as a failure; the rest of the data is not sent.
            if (session.connection.bulkTransfer(session.endpoint, data, offset, length, config.usbTimeoutMs) != length) {
                log("Fallo la transferencia USB en el byte " + offset + ".");
                return false;
            }
        }
        return true;
    }

    private boolean writeSerial(String path, byte[] data) {
        // Opened in append mode and closed by try-with-resources after each job.
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write(data);
            return true;
        } catch (IOException error) {
            log("Fallo la escritura serial: " + error.getMessage());
            return false;
        }
    }

    /**
     * ESC @ (initialise), the text, the raster as GS v 0, ESC d (feed) and GS V (cut).
     */
    static byte[] toEscPos(PrintJob job) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{0x1B, 0x40});
        // ISO-8859-1 turns characters it cannot encode into '?', and the newline ends the text
        // before the image.
        out.writeBytes((job.text + "\n").getBytes(StandardCharsets.ISO_8859_1));
        ReceiptRaster raster = job.raster;
        if (raster != null) {
            // rowBytes rounds the width up to whole bytes of 8 dots, so width 384 gives 48 and
            // width 385 gives 49.
            int rowBytes = (raster.width + 7) / 8;
            // Both sizes go low byte first: rowBytes 48 and height 300 write 48, 0, 44, 1.
            out.writeBytes(new byte[]{0x1D, 0x76, 0x30, 0, (byte) rowBytes, (byte) (rowBytes >> 8), (byte) raster.height, (byte) (raster.height >> 8)});
            out.writeBytes(raster.bytes);
        }
        // A null feedLines means 4; the count is cast to a byte, so 300 sends 44.
        int feedLines = job.feedLines == null ? 4 : job.feedLines;
        out.writeBytes(new byte[]{0x1B, 0x64, (byte) feedLines, 0x1D, 0x56, 0x00});
        return out.toByteArray();
    }

    /**
     * The first outcome of an iMin job is delivered on the handler; later ones are dropped.
     */
    public static void finishOnce(AtomicBoolean finished, Handler handler, PrinterBridge bridge, ResultSink result, boolean success, String message) {
        // compareAndSet lets exactly one caller per flag post the outcome, even when the timeout
        // and the SDK callback race from different threads.
        if (finished.compareAndSet(false, true)) {
            handler.post(new IminBuiltinTask(bridge, success, message, result));
        }
    }

    public static void failPendingJobs(PrinterBridge bridge, String message) {
        // The queue is copied and cleared first, so jobs are not answered twice.
        List<PendingPrintJob> jobs = new ArrayList<>(bridge.pendingJobs);
        bridge.pendingJobs.clear();
        for (PendingPrintJob pending : jobs) {
            pending.result.deliver(bridge.buildResult(message, false));
        }
    }

    public static void retryPendingJobs(PrinterBridge bridge) {
        // Copying first matters because a retry that finds permission still pending adds the job
        // back to pendingJobs.
        List<PendingPrintJob> jobs = new ArrayList<>(bridge.pendingJobs);
        bridge.pendingJobs.clear();
        for (PendingPrintJob pending : jobs) {
            bridge.submitPrint(pending.job, "trabajo en espera", pending.result);
        }
    }

    /**
     * A known profile scores above a printer-class device, which scores above one with only a
     * bulk OUT endpoint.
     */
    public static Integer scoreDevice(PrinterBridge bridge, UsbDevice device) {
        // 3 for a known profile, 2 for a printer class, 1 for only a bulk OUT endpoint, 0 for
        // none.
        if (bridge.findKnownProfile(device) != null) {
            return 3;
        }
        if (isPrinterClassDevice(device)) {
            return 2;
        }
        return bridge.findPrintableInterface(device) != null ? 1 : 0;
    }

    /**
     * Keyboards, scanners, storage and hubs may offer bulk endpoints but are not printers.
     */
    public static boolean shouldSkipUsbDevice(UsbDevice device) {
        // The printer class wins even on a device that also has HID or storage interfaces.
        if (isPrinterClassDevice(device)) {
            return false;
        }
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_HUB) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            int interfaceClass = device.getInterface(i).getInterfaceClass();
            if (interfaceClass == UsbConstants.USB_CLASS_HID || interfaceClass == UsbConstants.USB_CLASS_MASS_STORAGE) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPrinterClassDevice(UsbDevice device) {
        // A printer class at device level or on any interface is enough.
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_PRINTER) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                return true;
            }
        }
        return false;
    }
}
