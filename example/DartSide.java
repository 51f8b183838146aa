// The start: Robolectric is the Android host. It boots MainActivity, attaches the devices the run
// names, and plays the Dart side: each line of the calls file goes through the app's channel and
// its answer is printed. Run as README says; the settings are system properties:
//   calls=FILE        one call a line, "method {json arguments}"; "restart" starts the app again
//   usb=VID:PID:yes   USB printers (decimal ids, comma-separated), with the answer to Android's
//                     permission dialog, given when a call waits for it
//   imin=STATE[:MSG]  an iMin device whose printer is in STATE (0 prints; see PrinterHelper)
//   imin.delay=MS     how long the iMin printer takes to answer; below 0 it never does
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.imin.printer.PrinterHelper;
import com.pandapos.pandapos_app.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import app.printer.PrinterBridge;
import app.printer.UsbPrinterSession;
import callback.ResultSink;
import io.flutter.plugin.common.MethodCall;

/**
 * A single JUnit test drives the whole session; the settings come from system properties read in
 * run, and each answer is printed to standard output rather than asserted.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSide {
    /** A USB device with one interface of the given class, with a bulk OUT endpoint or not. */
    public static UsbDevice usbDevice(String name, int vendorId, int productId, int interfaceClass, boolean bulkOut) {
        // The interface gets class interfaceClass; run passes 7, the USB printer class that
        // findPrintableInterface and isPrinterClassDevice look for.
        UsbInterface usbInterface = new UsbInterface(0, 0, "printer", interfaceClass, 1, 2);
        // Endpoint addresses follow USB, where bit 0x80 marks IN and type 2 is bulk. 0x81 is
        // always a bulk IN; the second endpoint is bulk OUT 0x01 only when bulkOut, else another
        // IN 0x82, so findPrintableInterface finds nothing and prepareUsb logs that the device has
        // no ESC/POS endpoint.
        usbInterface.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(bulkOut ? 0x01 : 0x82, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, "maker", "product", "1.0", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /** Android's answer to the permission dialog: the app's PendingIntent, sent with the answer. */
    public static void answerPermission(UsbDevice device, boolean granted) throws PendingIntent.CanceledException {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            // Granting in the shadow first makes hasPermission true, so when the waiting jobs are
            // retried prepareUsb opens the device instead of asking again.
            shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        }
        // FLAG_NO_CREATE returns the PendingIntent requestUsbPermission made only if this intent
        // matches it, with the same action and package and the same request code 0. call answers
        // only once pendingPermissionDevice is set, which requestUsbPermission does just before
        // making that PendingIntent.
        Intent request = new Intent(PrinterBridge.PERMISSION_ACTION).setPackage(app.getPackageName());
        // The fill-in intent adds the device and grant extras, which Android allows because the
        // bridge made its PendingIntent with FLAG_MUTABLE.
        PendingIntent.getBroadcast(app, 0, request, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE).send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }

    /**
     * Device name to the user's answer for that printer's dialog, in the order the usb property
     * lists them.
     */
    private final Map<String, Boolean> permissionAnswers = new LinkedHashMap<>();
    /**
     * Bytes each USB printer got, by device name; only the drain thread writes here until run
     * joins it, and then run prints them.
     */
    private final Map<String, ByteArrayOutputStream> usbReceived = new LinkedHashMap<>();
    /**
     * Volatile because the drain thread reads it while run swaps in a new activity on restart.
     */
    private volatile MainActivity activity;

    @Test
    public void run() throws Exception {
        UsbManager usbManager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        // Gives each device its own name: the first is /dev/bus/usb/001/001, the second ends in
        // 002, and so on.
        int bus = 1;
        for (String printer : System.getProperty("usb", "").split(",")) {
            if (printer.isBlank()) {
                continue;
            }
            String[] parts = printer.split(":");
            // Ids are decimal, so "1208:514:yes" gives vendor 1208 and product 514; a part that is
            // not a number throws and ends the run.
            UsbDevice device = usbDevice("/dev/bus/usb/001/00" + bus++, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), 7, true);
            // Added without permission, so the bridge's first prepareUsb for it asks Android, and
            // call then supplies the answer.
            shadowOf(usbManager).addOrUpdateUsbDevice(device, false);
            // A third part other than "yes", or none at all, means the user refuses.
            permissionAnswers.put(device.getDeviceName(), parts.length > 2 && parts[2].equals("yes"));
            usbReceived.put(device.getDeviceName(), new ByteArrayOutputStream());
        }
        String imin = System.getProperty("imin");
        if (imin != null) {
            // hasIminPrinter compares the manufacturer ignoring case, so from here on the bridge
            // tries the iMin backend.
            ShadowBuild.setManufacturer("iMin");
            String[] parts = imin.split(":", 2);
            PrinterHelper.getInstance().state = Integer.parseInt(parts[0]);
            PrinterHelper.getInstance().stateMessage = parts.length > 1 ? parts[1] : "";
            PrinterHelper.getInstance().answerDelayMs = Long.parseLong(System.getProperty("imin.delay", "0"));
        }
        Thread printers = new Thread(this::drainUsbPrinters);
        // As a daemon, a thread still sleeping can never keep the JVM alive.
        printers.setDaemon(true);
        printers.start();

        // setup takes the activity through create, start and resume, so its engine and
        // printerBridge exist before the first call.
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        activity = app.get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("restart")) {
                // The old activity is torn down before a new one is built; a PrinterBridge built
                // anew reads the saved choice back from preferences in its constructor.
                app.pause().stop().destroy();
                app = Robolectric.buildActivity(MainActivity.class).setup();
                activity = app.get();
                System.out.println("== restart");
                continue;
            }
            // The method name runs to the first space and the rest is one JSON value: printVoucher
            // {"text":"Hola","feedLines":2} sends a map with those two entries, and a line without
            // a space sends null arguments.
            int space = line.indexOf(' ');
            String method = space < 0 ? line : line.substring(0, space);
            Object arguments = space < 0 ? null : toJava(null, new JSONTokener(line.substring(space + 1)).nextValue());
            System.out.println(method + " -> " + call(method, arguments));
        }
        // The interrupt ends the drain loop at its next check or sleep; join waits for that, so
        // usbReceived is not written while it is printed.
        printers.interrupt();
        printers.join();
        for (Map.Entry<String, ByteArrayOutputStream> printer : usbReceived.entrySet()) {
            System.out.println("USB printer " + printer.getKey() + " received: " + shown(printer.getValue().toByteArray()));
        }
        if (imin != null) {
            System.out.println("iMin printer received: " + shown(PrinterHelper.getInstance().received.toByteArray()));
        }
    }

    /** Sends one call and runs the main looper, in simulated time, until it is answered. */
    private String call(String method, Object arguments) throws Exception {
        // A one-slot array lets the anonymous sink hand the answer back; null means not answered
        // yet.
        String[] answer = new String[1];
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(MainActivity.CHANNEL, new MethodCall(method, arguments), new ResultSink() {
            public void deliver(Object value) {
                // Maps print as JSON; org.json writes / as \/, and undoing that keeps device paths
                // readable.
                answer[0] = value instanceof Map ? new JSONObject((Map) value).toString().replace("\\/", "/") : String.valueOf(value);
            }

            public void notImplemented() {
                answer[0] = "not implemented";
            }
        });
        // At most 100 rounds of 100 ms of simulated time, the 10 s named below; a call the app
        // never answers costs those 10 simulated seconds.
        for (int waited = 0; answer[0] == null && waited < 10_000; waited += 100) {
            PrinterBridge bridge = activity.printerBridge;
            String asking = bridge.pendingPermissionDevice;
            // waited > 0 leaves one round for the request to be made before it is answered. The
            // answer is sent again every round while the bridge still names that device, and a
            // device missing from permissionAnswers is never answered.
            if (asking != null && waited > 0 && permissionAnswers.containsKey(asking)) {
                boolean granted = permissionAnswers.get(asking);
                System.out.println("(the user answers " + (granted ? "yes" : "no") + " to the USB permission dialog)");
                answerPermission(bridge.usbManager.getDeviceList().get(asking), granted);
            }
            // Advancing the simulated clock also fires delayed posts, such as the 6000 ms task
            // submitPrint posts for an iMin job.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return answer[0] == null ? "(no answer within 10 s)" : answer[0];
    }

    /** The USB printers: what reaches an open session's bulk endpoint is read as it comes. */
    private void drainUsbPrinters() {
        byte[] buffer = new byte[4096];
        while (true) {
            // Read once per round, so a restart during a round cannot mix two activities.
            MainActivity current = activity;
            UsbPrinterSession session = current == null ? null : current.printerBridge.usbSession;
            try {
                if (session != null) {
                    // Robolectric's shadow connection keeps in this stream what bulkTransfer
                    // wrote.
                    InputStream in = shadowOf(session.connection).getOutgoingDataStream();
                    // The device is read from the connection's mDevice field to pick which
                    // printer's buffer gets the bytes.
                    UsbDevice device = ReflectionHelpers.getField(session.connection, "mDevice");
                    // Reads only while bytes are available, so the loop never blocks on an empty
                    // stream.
                    for (int n; in.available() > 0 && (n = in.read(buffer)) > 0; ) {
                        usbReceived.get(device.getDeviceName()).write(buffer, 0, n);
                    }
                }
                if (Thread.interrupted()) {
                    return;
                }
                Thread.sleep(5);
            } catch (Exception stopped) {
                return;
            }
        }
    }

    /** Dart's codec gives maps, lists and numbers; a "raster" array arrives as bytes. */
    private static Object toJava(String key, Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            // The LinkedHashMap keeps the keys in the order the JSON object yields them.
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String name = keys.next();
                map.put(name, toJava(name, ((JSONObject) json).get(name)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            // Only an array under a key named raster, at any depth, becomes bytes; each int keeps
            // its low 8 bits, so 255 becomes -1 and 256 becomes 0.
            if ("raster".equals(key)) {
                byte[] bytes = new byte[array.length()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) array.getInt(i);
                }
                return bytes;
            }
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Elements get a null key, so an array inside a list is never taken as a raster.
                list.add(toJava(null, array.get(i)));
            }
            return list;
        }
        // JSON null becomes Java null; strings, numbers and booleans pass through as org.json
        // parsed them.
        return json == JSONObject.NULL ? null : json;
    }

    /** Printable text as it is, other bytes as \xNN. */
    private static String shown(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            // Bytes from 0x80 up are negative, so they fail the printable test; %02x on a byte
            // prints its unsigned value, so ESC @ H shows as \x1b@H and 0xC3 as \xc3.
            text.append(b >= 0x20 && b < 0x7f ? String.valueOf((char) b) : b == '\n' ? "\\n" : String.format("\\x%02x", b));
        }
        return bytes.length + " bytes: " + text;
    }
}
