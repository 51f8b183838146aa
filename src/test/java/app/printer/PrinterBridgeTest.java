package app.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcel;

import com.imin.printer.PrinterHelper;
import com.pandapos.pandapos_app.MainActivity;

import example.DartSide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import callback.ResultSink;
import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class PrinterBridgeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UsbManager usbManager;
    private MainActivity activity;
    private PrinterBridge bridge;
    private File port;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void start() throws Exception {
        usbManager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        port = folder.newFile("ttyS9");
        PrinterHelper.getInstance().received.reset();
        launch();
    }

    /** Starts the app, with serial ports this test owns and small USB chunks. */
    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge = activity.printerBridge;
        bridge.config = new PrinterConfig(PrinterConfig.defaultUsbProfiles, Arrays.asList(port.getPath(), folder.getRoot() + "/ttyMissing"), 5, 100);
    }

    private UsbDevice attach(String name, int vendorId, int productId, int interfaceClass, boolean bulkOut, boolean permitted) {
        UsbDevice device = DartSide.usbDevice(name, vendorId, productId, interfaceClass, bulkOut);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, permitted);
        return device;
    }

    /** Sends a call as the Dart side does, and runs the looper until it is answered. */
    private Object call(String method, Object arguments) {
        int before = answers.size();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().send(MainActivity.CHANNEL, new MethodCall(method, arguments), new ResultSink() {
            public void deliver(Object value) {
                answers.add(value);
            }

            public void notImplemented() {
                answers.add("not implemented");
            }
        });
        for (int waited = 0; answers.size() == before && waited < 10_000; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("answered once", before + 1, answers.size());
        return answers.get(before);
    }

    private Map map(String method, Object arguments) {
        return (Map) call(method, arguments);
    }

    private static Map args(Object... pairs) {
        Map map = new java.util.HashMap();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private byte[] usbReceived() throws Exception {
        InputStream in = shadowOf(bridge.usbSession.connection).getOutgoingDataStream();
        return in.readNBytes(in.available());
    }

    private static byte[] ticket(String text) {
        return ("\u001b@" + text + "\n\u001bd\u0004\u001dV\u0000").getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void startAnswersThroughTheChannel() {
        assertEquals("not implemented", call("nosuchMethod", args()));
        assertEquals("not implemented", call(null, null));
        assertTrue(map("listPrinters", args()).containsKey("status"));
    }

    @Test
    public void listPrintersOrdersImInThenUsbByScoreThenSerial() {
        ShadowBuild.setManufacturer("iMin");
        attach("/dev/bus/usb/001/001", 1, 1, 255, true, false);
        attach("/dev/bus/usb/001/002", 2, 2, 7, true, true);
        attach("/dev/bus/usb/001/003", 8137, 8214, 255, true, false);
        attach("/dev/bus/usb/001/004", 4, 4, 3, true, true);
        attach("/dev/bus/usb/001/005", 5, 5, 7, false, true);
        map("selectPrinter", args("backend", "usb", "devicePath", "/dev/bus/usb/001/002"));
        List<Map> devices = (List<Map>) map("listPrinters", args()).get("devices");
        List<String> labels = new ArrayList<>();
        for (Map device : devices) {
            labels.add(device.get("label") + " " + device.get("selected") + " " + device.get("ready"));
        }
        assertEquals(Arrays.asList("iMin integrado true true", "POS Receipt Printer / Sewoo CB125 false false", "Impresora USB true true", "USB ESC/POS false false", "Serial " + port + " false true", "Serial " + folder.getRoot() + "/ttyMissing false false"), labels);
        assertEquals("usb:2:2:/dev/bus/usb/001/002:0:1", devices.get(2).get("id"));
    }

    @Test
    public void selectSerialChecksThePathAndIsRestoredOnTheNextStart() {
        assertEquals("Debes seleccionar un puerto serial valido.", map("selectPrinter", args("backend", "serial", "devicePath", " ")).get("message"));
        assertEquals("El puerto /nope no esta disponible en este equipo.", map("selectPrinter", args("backend", "serial", "path", "/nope")).get("message"));
        assertEquals("Seleccion de impresora invalida.", map("selectPrinter", args("backend", "bluetooth")).get("message"));
        assertEquals("Seleccion de impresora invalida.", map("selectPrinter", "serial").get("message"));
        assertEquals(true, map("selectPrinter", args("backend", "serial", "devicePath", "", "path", port.getPath())).get("ready"));
        launch();
        assertEquals(new PrinterSelection("serial", port.getPath(), null, null, null, null), bridge.selectedPrinter);
        List<Map> devices = (List<Map>) map("listPrinters", args()).get("devices");
        assertEquals(true, devices.get(0).get("selected"));
        assertEquals(false, devices.get(1).get("selected"));
    }

    @Test
    public void selectUsbFindsTheDeviceAndAsksForPermission() throws Exception {
        assertEquals("La impresora USB seleccionada no esta conectada.", map("selectPrinter", args("backend", "usb", "vendorId", 8137, "productId", 8214)).get("message"));
        attach("/dev/bus/usb/001/009", 9, 9, 7, false, true);
        assertEquals("La impresora USB seleccionada no tiene endpoint ESC/POS utilizable.", map("selectPrinter", args("backend", "usb", "devicePath", "/dev/bus/usb/001/009")).get("message"));
        UsbDevice device = attach("/dev/bus/usb/001/003", 8137, 8214, 7, true, false);
        Map waiting = map("selectPrinter", args("backend", "usb", "vendorId", 8137, "productId", 8214));
        assertEquals("Impresora USB seleccionada. Esperando permiso de Android.", waiting.get("message"));
        assertEquals("/dev/bus/usb/001/003", bridge.pendingPermissionDevice);
        DartSide.answerPermission(device, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(bridge.pendingPermissionDevice);
        assertEquals("Impresora USB lista para usar en /dev/bus/usb/001/003.", bridge.status.message);
        launch();
        assertEquals("usb:8137:8214:/dev/bus/usb/001/003:0:1", bridge.selectedPrinter.selectionKey());
        Map ready = map("selectPrinter", args("backend", "usb", "devicePath", "/dev/bus/usb/001/003"));
        assertEquals("Impresora USB seleccionada lista para usar en /dev/bus/usb/001/003.", ready.get("message"));
    }

    @Implements(UsbDeviceConnection.class)
    public static class RefusingConnection extends ShadowUsbDeviceConnection {
        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            return false;
        }
    }

    @Test
    @Config(shadows = RefusingConnection.class)
    public void usbInitFailureDropsTheTargetButKeepsTheChoice() {
        attach("/dev/bus/usb/001/003", 8137, 8214, 7, true, true);
        Map result = map("selectPrinter", args("backend", "usb", "devicePath", "/dev/bus/usb/001/003"));
        assertEquals("La impresora USB seleccionada no pudo inicializarse.", result.get("message"));
        assertNull(bridge.activeUsbTarget);
        assertEquals("usb", bridge.prefs.getString("backend", null));
    }

    @Test
    public void preparePrinterTriesTheSavedChoiceThenWhatIsFound() {
        map("selectPrinter", args("backend", "serial", "devicePath", port.getPath()));
        assertTrue(port.delete());
        attach("/dev/bus/usb/001/001", 1, 1, 255, true, true);
        attach("/dev/bus/usb/001/002", 8137, 8214, 255, true, true);
        Map result = map("preparePrinter", args("forceRefresh", true));
        assertEquals("/dev/bus/usb/001/002", result.get("devicePath"));
        assertTrue(((List) result.get("logs")).contains("La impresora guardada no esta disponible."));
        assertEquals(result, map("preparePrinter", args("forceRefresh", false)));
        shadowOf(usbManager).removeUsbDevice(bridge.activeUsbTarget.device);
        shadowOf(usbManager).removeUsbDevice(bridge.findPreferredUsbDevice(new PrinterSelection("usb", null, 1, 1, null, null)));
        assertEquals("No se encontro ninguna impresora disponible.", map("preparePrinter", null).get("message"));
        ShadowBuild.setManufacturer("iMin");
        assertEquals("imin", map("preparePrinter", args()).get("backend"));
        assertTrue(((List) map("getPrinterDebugStatus", null).get("logs")).contains("iMin getPrinterStatus=0"));
    }

    @Test
    public void printVoucherWritesEscPosToTheSerialPort() throws Exception {
        assertTrue(port.delete());
        assertEquals("No se encontro ninguna impresora disponible.", map("printVoucher", args("text", "x")).get("message"));
        assertTrue(port.createNewFile());
        map("selectPrinter", args("backend", "serial", "devicePath", port.getPath()));
        assertEquals(false, map("printText", args("title", "sin texto")).get("success"));
        Map result = map("printVoucher", args("text", "Linea 1\nLinea 2", "raster", new byte[]{1, 2, 3, 4}, "rasterWidth", 9, "rasterHeight", 2, "feedLines", 2));
        assertEquals(true, result.get("success"));
        byte[] expected = {0x1B, 0x40, 'L', 'i', 'n', 'e', 'a', ' ', '1', '\n', 'L', 'i', 'n', 'e', 'a', ' ', '2', '\n', 0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, 1, 2, 3, 4, 0x1B, 0x64, 2, 0x1D, 0x56, 0};
        assertArrayEquals(expected, Files.readAllBytes(port.toPath()));
        assertTrue(port.delete());
        assertTrue(folder.newFolder("ttyS9").exists());
        assertEquals("No fue posible enviar voucher a la impresora.", map("printVoucher", args("text", "x")).get("message"));
        assertFalse(bridge.status.ready);
    }

    @Test
    public void testVoucherGoesOutOverUsbInChunks() throws Exception {
        attach("/dev/bus/usb/001/003", 8137, 8214, 7, true, true);
        map("selectPrinter", args("backend", "usb", "devicePath", "/dev/bus/usb/001/003"));
        assertEquals(true, map("printTestVoucher", args("appName", "  Caja 1 ")).get("success"));
        String printed = new String(usbReceived(), StandardCharsets.ISO_8859_1);
        assertTrue(printed, printed.startsWith("\u001b@Caja 1\nPrueba directa de impresora\nFecha: "));
        assertTrue(printed, printed.endsWith("Backend: usb\nDispositivo: /dev/bus/usb/001/003\n\nSi esta pagina sale impresa, deja esta impresora seleccionada.\n\u001bd\u0004\u001dV\u0000"));
        map("printTestVoucher", args("appName", " "));
        assertTrue(new String(usbReceived(), StandardCharsets.ISO_8859_1).startsWith("\u001b@DemoTill\n"));
    }

    @Test
    public void jobsWaitForUsbPermissionAndAreAnsweredOnce() throws Exception {
        UsbDevice device = attach("/dev/bus/usb/001/003", 8137, 8214, 7, true, false);
        map("selectPrinter", args("backend", "usb", "devicePath", "/dev/bus/usb/001/003"));
        ResultSink sink = new ResultSink() {
            public void deliver(Object value) {
                answers.add(value);
            }

            public void notImplemented() {
            }
        };
        bridge.printVoucher(args("text", "T0"), sink);
        bridge.printVoucher(args("text", "T1"), sink);
        assertEquals(2, bridge.pendingJobs.size());
        assertEquals(1, answers.size());
        DartSide.answerPermission(device, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, answers.size());
        assertEquals(true, ((Map) answers.get(2)).get("success"));
        ByteArrayOutputStream both = new ByteArrayOutputStream();
        both.writeBytes(ticket("T0"));
        both.writeBytes(ticket("T1"));
        assertArrayEquals(both.toByteArray(), usbReceived());

        shadowOf(usbManager).revokePermission(device, activity.getPackageName());
        bridge.setStatus(false, "usb", "", null);
        bridge.printVoucher(args("text", "T2"), sink);
        DartSide.answerPermission(device, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Se detecto una impresora USB, pero Android no concedio permiso para usarla.", ((Map) answers.get(3)).get("message"));
        assertTrue(bridge.pendingJobs.isEmpty());

        bridge.pendingJobs.add(new PendingPrintJob(new PrintJob("", "", "T3", null, null), sink));
        DartSide.answerPermission(attach("/dev/bus/usb/001/004", 4, 4, 7, false, false), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Android concedio permiso, pero no se encontro un canal de impresion USB compatible.", ((Map) answers.get(4)).get("message"));
    }

    @Test
    public void iminPrintsThroughItsCallback() {
        ShadowBuild.setManufacturer("iMin");
        PrinterHelper imin = PrinterHelper.getInstance();
        map("selectPrinter", args("backend", "imin"));
        assertEquals("Orden de impresion enviada automaticamente por iMin.", map("printVoucher", args("text", "Hola")).get("message"));
        assertArrayEquals(ticket("Hola"), imin.received.toByteArray());
        imin.state = 7;
        imin.stateMessage = "Sin papel";
        assertEquals("Error iMin 7: Sin papel", map("printVoucher", args("text", "x")).get("message"));
        imin.state = -2;
        imin.stateMessage = "";
        assertEquals("La impresora iMin informo error -2: sin detalle", map("printVoucher", args("text", "x")).get("message"));
        imin.state = 0;
        imin.answerDelayMs = 8000;
        Map timedOut = map("printVoucher", args("text", "x"));
        assertEquals("La impresora iMin no respondio dentro de 6 segundos. Revisa papel, tapa y servicio de impresion.", timedOut.get("message"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(timedOut.get("message"), bridge.status.message);
        imin.answerDelayMs = 0;
    }

    @Test
    public void iminCallbackCodes() throws Exception {
        List<Object> results = new ArrayList<>();
        java.util.concurrent.atomic.AtomicBoolean finished = new java.util.concurrent.atomic.AtomicBoolean();
        PrinterCallbackStub stub = new PrinterCallbackStub(bridge, finished, bridge.handler, new ResultSink() {
            public void deliver(Object value) {
                results.add(value);
            }

            public void notImplemented() {
            }
        });
        Parcel reply = Parcel.obtain();
        assertTrue(stub.transact(1598968902, Parcel.obtain(), reply, 0));
        assertEquals("com.imin.printer.IPrinterCallback", reply.readString());
        transact(stub, 4, 2, "ocupada");
        transact(stub, 2, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
        transact(stub, 1, 0, null);
        transact(stub, 4, 1, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(bridge.buildResult("La impresora iMin rechazo la orden de impresion.", false)), results);
        assertFalse(stub.transact(99, Parcel.obtain(), null, 0));
    }

    private static void transact(PrinterCallbackStub stub, int code, Integer number, String text) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken("com.imin.printer.IPrinterCallback");
        if (number != null) {
            data.writeInt(number);
        }
        data.writeString(text);
        stub.transact(code, data, null, 0);
    }
}
