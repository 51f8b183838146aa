/*
 * Routes many unrelated callback interfaces through one class: each instance stores a numeric kind
 * and a target object, and each interface method casts target to the type it needs, switching on
 * kind where one method has several bodies. The camera paths hand future completers to repository,
 * future, surface and listener objects, queue or discard ready images, and give camera preview
 * requests a Flutter-backed surface. The method-call handler serves printer requests from the Dart
 * side through the activity's printer bridge and answers each through the result sink. A kind that
 * does not fit the target's type only fails, with a ClassCastException, when the callback actually
 * fires.
 */
package app.printing;

import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.pandapos.pandapos_app.MainActivity;

import androidx.camera.camera2.internal.RequestCompleteListener;
import androidx.camera.camera2.internal.ZslControlImpl;
import androidx.camera.core.CameraX;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Logger;
import androidx.camera.core.MetadataImageReader;
import androidx.camera.core.Preview;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.imagecapture.CaptureNode;
import androidx.camera.core.impl.CameraAvailability;
import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.impl.CameraRepository;
import androidx.camera.core.impl.Event;
import androidx.camera.core.impl.EventListener;
import androidx.camera.core.impl.ImageReaderProxy;
import androidx.camera.core.impl.utils.Threads;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import androidx.camera.core.impl.utils.futures.AsyncFunction;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.core.impl.utils.futures.SettableFuture;
import androidx.camera.core.processing.SurfaceOutputImpl;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.util.concurrent.ListenableFuture;

import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.ErrorCallback;
import io.flutter.plugins.SuccessCallback;
import io.flutter.plugins.TaskClient;
import io.flutter.plugins.ValueCallback;
import io.flutter.plugins.camerax.PreviewHostApiImpl;
import io.flutter.view.TextureRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import app.printer.KnownUsbPrinterProfile;
import app.printer.PrintJob;
import app.printer.PrinterBridge;
import app.printer.PrinterComparator;
import app.printer.PrinterPreparationResult;
import app.printer.PrinterSelection;
import app.printer.UsbChannel;

import callback.ResultSink;
import collections.ArrayLists;
import collections.Joins;
import collections.Maps;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import text.TextChecks;
import tuples.KeyValue;

/** Shared callback implementation; {@code kind} selects which callback body runs. */
public final class ListenerAdapter implements CallbackToFutureAdapter.Resolver, AsyncFunction, MethodChannel.MethodCallHandler, Preview.SurfaceProvider, OnCompleteListener, OnSuccessListener, OnFailureListener, ImageReaderProxy.OnImageAvailableListener, BasicMessageChannel.Reply, EventListener {
    /**
     * Chooses the branch in attachCompleter, onImageAvailable and onSuccess; every other callback
     * method ignores it and relies only on the type of target.
     */
    public final int kind;
    /**
     * The object each callback acts on. Its expected type depends on which interface method fires
     * and on kind; reply expects another ListenerAdapter here and reads the response handler from
     * that adapter's own target.
     */
    public final Object target;
    /** Runs the preview surfaces' result callbacks, so rebinding the preview starts no thread. */
    private static final Executor SURFACE_RESULT_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Nothing is checked at construction, so a kind paired with the wrong target type is only
     * found when a cast fails inside a callback.
     */
    public ListenerAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Only the producer is kept; the preview source argument is not stored, and onSurfaceRequested
     * reads the producer back from target.
     */
    public ListenerAdapter(PreviewHostApiImpl source, TextureRegistry.SurfaceProducer producer) {
        this.kind = 5;
        this.target = producer;
    }

    /**
     * Each case hands the completer to the target, or to a task run on the target's executor, so
     * that object can settle the future later; the returned string is just the future's debug
     * label.
     */
    @Override
    public Object attachCompleter(CallbackToFutureAdapter.Completer completer) {
        switch (kind) {
            case 0: {
                // This case is created by the shutdown branch below from inside getFuture while
                // that branch already holds repository.lock, and attachCompleter runs during
                // getFuture. Java monitors are reentrant, so taking the same lock again here does
                // not deadlock.
                final CameraRepository repository = (CameraRepository) target;
                synchronized (repository.lock) {
                    repository.deinitCompleter = completer;
                }
                return "CameraRepository-deinit";
            }
            case 1: {
                // The completer is stored on the future itself, and the label includes the
                // identity hash so separate futures can be told apart in debug output.
                final SettableFuture future = (SettableFuture) target;
                future.completer = completer;
                return "SettableFuture hashCode: " + future.hashCode();
            }
            case 2: {
                ((SurfaceOutputImpl) target).closeFutureCompleter = completer;
                return "SurfaceOutputImpl close future complete";
            }
            case 13: {
                // The completer is not stored here; it travels inside the task, which runs on the
                // availability object's own executor rather than on the calling thread.
                CameraAvailability availability = (CameraAvailability) target;
                availability.executor.execute(new DispatchTask(24, availability, completer));
                return "FetchData for CameraAvailability";
            }
            case 16: {
                // The label is built from the listener's toString, so it reflects whatever that
                // method prints at the moment of attachment.
                RequestCompleteListener listener = (RequestCompleteListener) target;
                listener.completer = completer;
                return "RequestCompleteListener[" + listener + "]";
            }
            default: {
                // The default case performs shutdown, so any kind not listed above must pair with
                // a CameraX target.
                final CameraX cameraX = (CameraX) target;
                // Shutdown first cancels what the scheduler holds, then waits for the repository
                // to release all cameras before completing.
                cameraX.scheduler.cancelAll();
                final CameraRepository repository = cameraX.cameraRepository;
                ListenableFuture deinitFuture;
                synchronized (repository.lock) {
                    // With no cameras open, an existing deinit future is reused. If there is none,
                    // an already completed future is used instead.
                    if (repository.cameras.isEmpty()) {
                        // With no open cameras, a deinit already in progress is reused; without
                        // one, an already completed future lets shutdown finish at once.
                        deinitFuture = repository.deinitFuture;
                        if (deinitFuture == null) {
                            deinitFuture = Futures.immediateFuture(null);
                        }
                    }
                    else {
                        // Storing the new future on the repository means a second shutdown call
                        // during release shares it. Example: two cameras open, the first call
                        // creates the future, marks both as releasing and clears the map; a second
                        // call then finds the map empty and reuses the same future.
                        ListenableFuture pendingFuture = repository.deinitFuture;
                        if (pendingFuture == null) {
                            pendingFuture = CallbackToFutureAdapter.getFuture(new ListenerAdapter(0, repository));
                            repository.deinitFuture = pendingFuture;
                        }
                        // Cameras are copied into releasingCameras before the map is cleared, so
                        // cameras still mid-release stay tracked after they leave the open map.
                        repository.releasingCameras.addAll(repository.cameras.values());
                        for (final CameraInternal camera : repository.cameras.values()) {
                            // Each release's completion runs its task on the direct executor, that
                            // is, on whatever thread completes the release future.
                            camera.release().addListener(new DispatchTask(repository, camera), CameraXExecutors.directExecutor());
                        }
                        // Clearing inside the lock means any later caller sees an empty map and
                        // takes the reuse path above.
                        repository.cameras.clear();
                        deinitFuture = pendingFuture;
                    }
                }
                // The caller's completer is only completed after deinit, and that completion runs
                // on the camera executor.
                deinitFuture.addListener(new DispatchTask(27, cameraX, completer), cameraX.cameraExecutor);
                return "CameraX shutdownInternal";
            }
        }
    }

    @Override
    public void onImageAvailable(final ImageReaderProxy reader) {
        // Three bodies share this method: kind 14 buffers images, kind 19 counts them and passes
        // the reader on, and every other kind discards them.
        switch (kind) {
            case 14: {
                final ZslControlImpl zslControl = (ZslControlImpl) target;
                // getClass is called only for its side effect of throwing NullPointerException
                // when target is null.
                zslControl.getClass();
                try {
                    // acquireLatestImage can return null when no image is ready, so only a real
                    // image is placed in the ring buffer.
                    final ImageProxy image = reader.acquireLatestImage();
                    if (image != null) {
                        zslControl.imageRingBuffer.enqueue(image);
                    }
                }
                catch (final IllegalStateException ex) {
                    // A reader that is closed or out of images throws IllegalStateException; the
                    // failure is logged and the callback returns without enqueuing.
                    Logger.e("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + ex.getMessage());
                }
                break;
            }
            case 19: {
                final MetadataImageReader imageSource = (MetadataImageReader) target;
                // The counter is raised under the same lock the image source uses, before the
                // reader is handed on to imageIncoming.
                synchronized (imageSource.lock) {
                    ++imageSource.availableImageCount;
                }
                imageSource.imageIncoming(reader);
                break;
            }
            default: {
                ((CaptureNode) target).getClass();
                try {
                    // Any image reaching this branch was acquired unintentionally and is closed
                    // right away so the reader gets its buffer back; checkMainThread asserts that
                    // this runs on the main thread first.
                    final ImageProxy image = reader.acquireLatestImage();
                    if (image != null) {
                        Threads.checkMainThread();
                        Logger.w("CaptureNode", "Discarding ImageProxy which was inadvertently acquired: " + image);
                        image.close();
                    }
                }
                catch (final IllegalStateException ex) {}
            }
        }
    }

    @Override
    public ListenableFuture apply(final Object input) {
        // The function's result is cast to ListenableFuture, so a function returning anything else
        // fails here with ClassCastException.
        return (ListenableFuture) ((Function1) target).invoke(input);
    }

    @Override
    public void onEvent(Event event) {
        ((EventListener) target).onEvent(event);
    }

    @Override
    public void onSurfaceRequested(SurfaceRequest request) {
        // Steps run in a fixed order: the producer callback is set, the producer is sized from the
        // request, and only then is the surface taken, so the surface has the requested resolution
        // before the camera receives it.
        final TextureRegistry.SurfaceProducer producer = (TextureRegistry.SurfaceProducer) target;
        // Throws if the request is null, before the producer is touched.
        Intrinsics.checkNotNullParameter(request, "request");
        producer.setCallback(new CallbackAdapter(12, request));
        final Size size = request.getResolution();
        producer.setSize(size.getWidth(), size.getHeight());
        final Surface surface = producer.getSurface();
        Intrinsics.checkNotNullExpressionValue(surface, "getSurface(...)");
        // Every request shares one single-thread executor for the result callback. The size set
        // on the producer comes from the request, so the surface matches what the camera asked
        // for.
        request.provideSurface(surface, SURFACE_RESULT_EXECUTOR, new SurfaceResultListener(2, surface));
    }

    @Override
    public void onComplete(final Task task) {
        // The client is closed once the task completes, whether it succeeded or failed; the task
        // itself is only null-checked.
        final TaskClient closeable = (TaskClient) target;
        Intrinsics.checkNotNullParameter(task, "it");
        closeable.close();
    }

    @Override
    public void onSuccess(Object value) {
        // Kind 6 forwards the value to a SuccessCallback; every other kind forwards it to a
        // ValueCallback.
        switch (kind) {
            case 6: ((SuccessCallback) target).onSuccess(value); break;
            default: ((ValueCallback) target).onValue(value); break;
        }
    }

    @Override
    public void onFailure(final Exception ex) {
        final ErrorCallback errorSink = (ErrorCallback) target;
        String message;
        // An exception with no localized message falls back to toString, which for a plain
        // Throwable with a null message is just the class name, so the error sink always receives
        // a non-null string.
        if ((message = ex.getLocalizedMessage()) == null) {
            message = ex.toString();
        }
        errorSink.onError(message);
    }

    @Override
    public void reply(final Object reply) {
        // Two levels of target: this adapter's target is a second adapter whose own target is the
        // response handler.
        final KeyEventChannel.EventResponseHandler responseHandler = (KeyEventChannel.EventResponseHandler) ((ListenerAdapter) target).target;
        boolean handled;
        // A null reply counts as unhandled. A JSON reply without a boolean "handled" entry raises
        // JSONException, which is logged and also counts as unhandled, so the handler is called
        // exactly once on every path.
        if (reply == null) {
            handled = false;
        }
        else {
            try {
                handled = ((JSONObject) reply).getBoolean("handled");
            }
            catch (final JSONException ex) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + ex);
                handled = false;
            }
        }
        responseHandler.onFrameworkResponse(handled);
    }

    @Override
    public void onMethodCall(final MethodCall call, final ResultSink result) {
        final MainActivity mainActivity = (MainActivity) target;
        Intrinsics.checkNotNullParameter(call, "call");
        final Object arguments = call.arguments;
        final String method = call.method;
        if (method != null) {
            switch (method) {
                default: {
                    result.notImplemented();
                    break;
                }
                case "printVoucher": {
                    final PrinterBridge printerBridge = mainActivity.printerBridge;
                    if (printerBridge != null) {
                        // printVoucher and printText run the same bridge call with the raw
                        // arguments, which the bridge also uses to deliver the result.
                        printerBridge.printVoucher(arguments, result);
                        break;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("printerBridge");
                    throw null;
                }
                case "selectPrinter": {
                    final PrinterBridge printerBridge = mainActivity.printerBridge;
                    if (printerBridge == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("printerBridge");
                        throw null;
                    }
                    final SharedPreferences prefs = printerBridge.prefs;
                    Map<String, Object> map;
                    // Arguments that are not a map leave map null, which ends in the
                    // invalid-selection status rather than an exception.
                    if (arguments instanceof Map) {
                        map = (Map<String, Object>) arguments;
                    }
                    else {
                        map = null;
                    }
                    PrinterPreparationResult printerPreparationResult;
                    if (map == null) {
                        printerPreparationResult = printerBridge.setStatus(false, "none", "Seleccion de impresora invalida.", null);
                    }
                    else {
                        final String backend = ArgumentReader.readString("backend", map);
                        // The switch runs on the string hash, and each case then compares with
                        // equals, so another string sharing a hash still ends in the
                        // invalid-selection status.
                        switch (backend.hashCode()) {
                            default: {
                                printerPreparationResult = printerBridge.setStatus(false, "none", "Seleccion de impresora invalida.", null);
                                break;
                            }
                            case -905839116: {
                                if (!backend.equals("serial")) {
                                    printerPreparationResult = printerBridge.setStatus(false, "none", "Seleccion de impresora invalida.", null);
                                }
                                else {
                                    // devicePath is read first and the "path" key is the fallback;
                                    // if both are blank the selection fails with a serial error
                                    // carrying no path.
                                    String path = ArgumentReader.readString("devicePath", map);
                                    if (TextChecks.isBlank(path)) {
                                        path = ArgumentReader.readString("path", map);
                                    }
                                    if (TextChecks.isBlank(path)) {
                                        printerPreparationResult = printerBridge.setStatus(false, "serial", "Debes seleccionar un puerto serial valido.", null);
                                    }
                                    else if (!new File(path).exists()) {
                                        printerPreparationResult = printerBridge.setStatus(false, "serial", StringParts.join("El puerto ", path, " no esta disponible en este equipo."), path);
                                    }
                                    else {
                                        // Choosing a serial port clears the USB target and any
                                        // device awaiting permission, so only one backend stays
                                        // active.
                                        printerBridge.serialPath = path;
                                        printerBridge.activeUsbTarget = null;
                                        printerBridge.pendingPermissionDevice = null;
                                        final PrinterSelection printerSelection = new PrinterSelection("serial", path, null, null, null, null);
                                        Intrinsics.checkNotNullExpressionValue(prefs, "prefs");
                                        // The selection is saved to preferences before it becomes
                                        // the bridge's current printer, which means a restart
                                        // recalls it.
                                        printerSelection.saveToPreferences(prefs);
                                        printerBridge.selectedPrinter = printerSelection;
                                        printerBridge.log("Impresora serial seleccionada manualmente en " + path + ".");
                                        // Success here only means the port was recorded; the
                                        // message asks for a test print to confirm paper output.
                                        printerPreparationResult = printerBridge.setStatus(true, "serial", StringParts.appendAll(new StringBuilder("Impresora serial seleccionada en "), path, ". Usa Prueba para confirmar salida en papel."), path);
                                    }
                                }
                                break;
                            }
                            case 116100: {
                                if (!backend.equals("usb")) {
                                    printerPreparationResult = printerBridge.setStatus(false, "none", "Seleccion de impresora invalida.", null);
                                    break;
                                }
                                String devicePath;
                                // A blank devicePath is turned into null so the lookup does not
                                // try to match an empty path.
                                if (TextChecks.isBlank(devicePath = ArgumentReader.readString("devicePath", map))) {
                                    devicePath = null;
                                }
                                final Integer vendorId = ArgumentReader.readInt("vendorId", map);
                                final Integer productId = ArgumentReader.readInt("productId", map);
                                final Integer interfaceIndex = ArgumentReader.readInt("interfaceIndex", map);
                                final Integer outEndpointIndex = ArgumentReader.readInt("outEndpointIndex", map);
                                // The requested selection only serves to find a connected device;
                                // the fields saved later come from that device, not from these
                                // arguments.
                                final PrinterSelection requestedSelection = new PrinterSelection("usb", devicePath, vendorId, productId, interfaceIndex, outEndpointIndex);
                                final UsbDevice usbDevice = printerBridge.findPreferredUsbDevice(requestedSelection);
                                // No matching connected device ends in a failure that echoes the
                                // requested path, which may be null.
                                if (usbDevice == null) {
                                    printerPreparationResult = printerBridge.setStatus(false, "usb", "La impresora USB seleccionada no esta conectada.", devicePath);
                                    break;
                                }
                                final UsbChannel printableInterface = printerBridge.findPrintableInterface(usbDevice);
                                // A device without a usable output endpoint fails, naming the
                                // device that was found.
                                if (printableInterface == null) {
                                    printerPreparationResult = printerBridge.setStatus(false, "usb", "La impresora USB seleccionada no tiene endpoint ESC/POS utilizable.", usbDevice.getDeviceName());
                                    break;
                                }
                                // The saved selection uses the device's actual name, ids and the
                                // interface and endpoint found on it. It is stored before the
                                // permission check, so the choice persists even while permission
                                // is pending.
                                final PrinterSelection printerSelection = new PrinterSelection("usb", usbDevice.getDeviceName(), usbDevice.getVendorId(), usbDevice.getProductId(), printableInterface.interfaceIndex, printableInterface.outEndpointIndex);
                                Intrinsics.checkNotNullExpressionValue(prefs, "prefs");
                                printerSelection.saveToPreferences(prefs);
                                printerBridge.selectedPrinter = printerSelection;
                                printerBridge.activeUsbTarget = printableInterface;
                                printerBridge.serialPath = null;
                                printerBridge.log("Impresora USB seleccionada manualmente en " + usbDevice.getDeviceName() + ".");
                                // Without permission, a request is started and the status reports
                                // not ready; initialization is left until permission arrives.
                                if (!printerBridge.usbManager.hasPermission(usbDevice)) {
                                    printerBridge.requestUsbPermission(usbDevice);
                                    printerPreparationResult = printerBridge.setStatus(false, "usb", "Impresora USB seleccionada. Esperando permiso de Android.", usbDevice.getDeviceName());
                                    break;
                                }
                                // Initialization happens only once permission is held; on failure
                                // the active target is cleared, but the saved selection is kept.
                                if (printerBridge.initUsbPrinter(printableInterface)) {
                                    printerPreparationResult = printerBridge.setStatus(true, "usb", StringParts.join("Impresora USB seleccionada lista para usar en ", usbDevice.getDeviceName(), "."), usbDevice.getDeviceName());
                                    break;
                                }
                                printerBridge.activeUsbTarget = null;
                                printerPreparationResult = printerBridge.setStatus(false, "usb", "La impresora USB seleccionada no pudo inicializarse.", usbDevice.getDeviceName());
                                break;
                            }
                            case 3236169: {
                                if (!backend.equals("imin")) {
                                    printerPreparationResult = printerBridge.setStatus(false, "none", "Seleccion de impresora invalida.", null);
                                    break;
                                }
                                // The built-in backend needs no device lookup: the selection holds
                                // a fixed device label, and readiness comes entirely from the
                                // check call.
                                final PrinterSelection printerSelection = new PrinterSelection("imin", "iMin built-in printer", null, null, null, null);
                                Intrinsics.checkNotNullExpressionValue(prefs, "prefs");
                                printerSelection.saveToPreferences(prefs);
                                printerBridge.selectedPrinter = printerSelection;
                                printerBridge.activeUsbTarget = null;
                                printerBridge.serialPath = null;
                                printerBridge.pendingPermissionDevice = null;
                                printerBridge.log("Impresora iMin integrada seleccionada manualmente.");
                                printerPreparationResult = printerBridge.checkIminPrinter(true);
                                break;
                            }
                        }
                    }
                    // Every selectPrinter path ends here with exactly one status map.
                    result.deliver(printerPreparationResult.toMap());
                    break;
                }
                case "preparePrinter": {
                    Map<String, Object> map;
                    if (arguments instanceof Map) {
                        map = (Map<String, Object>) arguments;
                    }
                    else {
                        map = null;
                    }
                    // forceRefresh defaults to true unless the argument is a Boolean. Example:
                    // missing, or given as the string "no", gives true; false only when a Boolean
                    // false is sent.
                    final Object forceRefreshValue = (map != null) ? map.get("forceRefresh") : null;
                    final Boolean forceRefreshFlag = (forceRefreshValue instanceof Boolean) ? ((Boolean) forceRefreshValue) : null;
                    final boolean forceRefresh = (forceRefreshFlag != null) ? forceRefreshFlag : true;
                    final PrinterBridge printerBridge = mainActivity.printerBridge;
                    if (printerBridge != null) {
                        result.deliver(printerBridge.runDiagnostic(forceRefresh).toMap());
                        break;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("printerBridge");
                    throw null;
                }
                case "getPrinterDebugStatus": {
                    final PrinterBridge printerBridge = mainActivity.printerBridge;
                    if (printerBridge != null) {
                        // Returns the bridge's current status snapshot as a map, with no new
                        // checks.
                        result.deliver(printerBridge.snapshotStatus().toMap());
                        break;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("printerBridge");
                    throw null;
                }
                case "printText": {
                    final PrinterBridge printerBridge = mainActivity.printerBridge;
                    if (printerBridge != null) {
                        printerBridge.printVoucher(arguments, result);
                        break;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("printerBridge");
                    throw null;
                }
                case "listPrinters": {
                    final PrinterBridge printerBridge = mainActivity.printerBridge;
                    if (printerBridge == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("printerBridge");
                        throw null;
                    }
                    // The list is built in order: built-in entry first when present, then sorted
                    // USB devices, then serial ports.
                    final UsbManager usbManager = printerBridge.usbManager;
                    final ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    Map<String, Object> iminEntry;
                    if (!printerBridge.hasIminPrinter()) {
                        iminEntry = null;
                    }
                    else {
                        // Listing runs a fresh built-in printer check, so the entry's ready flag
                        // and detail text reflect the device now rather than any cached status.
                        final PrinterPreparationResult iminStatus = printerBridge.checkIminPrinter(true);
                        final PrinterSelection savedSelection = printerBridge.selectedPrinter;
                        final String detail = "SDK " + PrinterBridge.iminSdkVersion() + " \u00b7 " + iminStatus.message;
                        // Marked selected when the saved backend is the built-in one or the
                        // check's own backend is; && binds before ||, so the second test stands
                        // alone.
                        final boolean iminSelected = savedSelection != null && Intrinsics.areEqual(savedSelection.backend, "imin") || iminStatus.backend.equals("imin");
                        iminEntry = Maps.of(new KeyValue[] { new KeyValue("id", "imin:internal"), new KeyValue("backend", "imin"), new KeyValue("label", "iMin integrado"), new KeyValue("devicePath", "iMin built-in printer"), new KeyValue("detail", detail), new KeyValue("available", true), new KeyValue("ready", iminStatus.ready), new KeyValue("selected", iminSelected), new KeyValue("requiresPermission", false) });
                    }
                    if (iminEntry != null) {
                        list.add(iminEntry);
                    }
                    final PrinterSelection selectedPrinter = printerBridge.selectedPrinter;
                    final Collection<UsbDevice> values = usbManager.getDeviceList().values();
                    Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
                    // Devices are sorted with the bridge comparator; a device with no printable
                    // interface, or one the skip rule matches, is left out of the list.
                    for (final UsbDevice usbDevice : (List<UsbDevice>) CollectionsKt.sortedWith(values, new PrinterComparator(1, printerBridge))) {
                        Intrinsics.checkNotNull(usbDevice);
                        final UsbChannel printableInterface = printerBridge.findPrintableInterface(usbDevice);
                        if (printableInterface != null) {
                            final int outEndpointIndex = printableInterface.outEndpointIndex;
                            final int interfaceIndex = printableInterface.interfaceIndex;
                            if (PrinterBridge.shouldSkipUsbDevice(usbDevice)) {
                                continue;
                            }
                            final KnownUsbPrinterProfile profile = printerBridge.findKnownProfile(usbDevice);
                            // The id is the selectionKey of the same selection selectPrinter would
                            // save, so a listed id matches the key of a saved choice for that
                            // device.
                            final String id = new PrinterSelection("usb", usbDevice.getDeviceName(), usbDevice.getVendorId(), usbDevice.getProductId(), interfaceIndex, outEndpointIndex).selectionKey();
                            String label;
                            // A known profile label wins, then a generic label for printer-class
                            // devices, then an ESC/POS fallback.
                            if (profile != null) {
                                label = profile.label;
                            }
                            else if (PrinterBridge.isPrinterClassDevice(usbDevice)) {
                                label = "Impresora USB";
                            }
                            else {
                                label = "USB ESC/POS";
                            }
                            // Example: vendor 10, product 20, interface 0, endpoint 1 gives "USB
                            // 10:20 iface 0 ep 1".
                            final String detail = "USB " + usbDevice.getVendorId() + ":" + usbDevice.getProductId() + " iface " + interfaceIndex + " ep " + outEndpointIndex;
                            boolean deviceSelected = false;
                            if (selectedPrinter != null) {
                                final Integer savedProductId = selectedPrinter.productId;
                                final Integer savedVendorId = selectedPrinter.vendorId;
                                final String savedPath = selectedPrinter.devicePath;
                                if (Intrinsics.areEqual(selectedPrinter.backend, "usb")) {
                                    // A device is selected when the saved path or the saved vendor
                                    // and product pair matches, and each saved interface or
                                    // endpoint is either null or equal. Example: path differs, ids
                                    // match, saved interface null, saved endpoint 1 equals 1, so
                                    // the device is selected.
                                    final int pathMatch = (savedPath != null && Intrinsics.areEqual(usbDevice.getDeviceName(), savedPath)) ? 1 : 0;
                                    final int idMatch = (savedVendorId != null && savedProductId != null && usbDevice.getVendorId() == savedVendorId && usbDevice.getProductId() == savedProductId) ? 1 : 0;
                                    final Integer savedInterface = selectedPrinter.interfaceIndex;
                                    int indexMatch;
                                    if (savedInterface != null && savedInterface != interfaceIndex) {
                                        indexMatch = 0;
                                    }
                                    else {
                                        final Integer savedEndpoint = selectedPrinter.outEndpointIndex;
                                        if (savedEndpoint != null && savedEndpoint != outEndpointIndex) {
                                            indexMatch = 0;
                                        }
                                        else {
                                            indexMatch = 1;
                                        }
                                    }
                                    if ((pathMatch != 0 || idMatch != 0) && indexMatch != 0) {
                                        deviceSelected = true;
                                    }
                                }
                            }
                            // ready and requiresPermission are always opposites, since both come
                            // from the same permission query.
                            list.add(Maps.of(new KeyValue[] { new KeyValue("id", id), new KeyValue("backend", "usb"), new KeyValue("label", label), new KeyValue("devicePath", usbDevice.getDeviceName()), new KeyValue("detail", detail), new KeyValue("available", true), new KeyValue("ready", usbManager.hasPermission(usbDevice)), new KeyValue("selected", deviceSelected), new KeyValue("requiresPermission", !usbManager.hasPermission(usbDevice)), new KeyValue("vendorId", usbDevice.getVendorId()), new KeyValue("productId", usbDevice.getProductId()), new KeyValue("interfaceIndex", interfaceIndex), new KeyValue("outEndpointIndex", outEndpointIndex) }));
                        }
                    }
                    // Listed ports appear even when their file is missing; available and ready
                    // then both come out false.
                    for (final String path : (List<String>) printerBridge.listSerialPorts()) {
                        final File file = new File(path);
                        Intrinsics.checkNotNullParameter(path, "path");
                        final String id = new PrinterSelection("serial", path, null, null, null, null).selectionKey();
                        final String label = "Serial ".concat(path);
                        final String detail = file.exists() ? "Puerto disponible" : "No conectado en este equipo";
                        boolean portSelected;
                        // A port is selected when the saved serial selection names it, or when it
                        // matches the bridge's current serial path.
                        if (selectedPrinter != null && Intrinsics.areEqual(selectedPrinter.backend, "serial") && Intrinsics.areEqual(selectedPrinter.devicePath, path)) {
                            portSelected = true;
                        }
                        else {
                            portSelected = Intrinsics.areEqual(printerBridge.serialPath, path);
                        }
                        list.add(Maps.of(new KeyValue[] { new KeyValue("id", id), new KeyValue("backend", "serial"), new KeyValue("label", label), new KeyValue("devicePath", path), new KeyValue("detail", detail), new KeyValue("available", file.exists()), new KeyValue("ready", file.exists()), new KeyValue("selected", portSelected), new KeyValue("requiresPermission", false) }));
                    }
                    // The reply pairs the device list with a status snapshot taken after listing,
                    // so it includes any change from the built-in printer check above.
                    result.deliver(Maps.of(new KeyValue[] { new KeyValue("devices", list), new KeyValue("status", printerBridge.snapshotStatus().toMap()) }));
                    break;
                }
                case "printTestVoucher": {
                    final PrinterBridge printerBridge = mainActivity.printerBridge;
                    if (printerBridge == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("printerBridge");
                        throw null;
                    }
                    Map<String, Object> map;
                    if (arguments instanceof Map) {
                        map = (Map<String, Object>) arguments;
                    }
                    else {
                        map = null;
                    }
                    final Object appNameValue = (map != null) ? map.get("appName") : null;
                    String trimmedName;
                    // The app name is the argument's trimmed text. Example: "  Cafe " gives
                    // "Cafe"; a missing, blank or all-space value gives the fixed default.
                    if (appNameValue != null) {
                        trimmedName = appNameValue.toString();
                        if (trimmedName != null) {
                            trimmedName = StringsKt.trim(trimmedName).toString();
                        }
                        else {
                            trimmedName = null;
                        }
                    }
                    else {
                        trimmedName = null;
                    }
                    String nameOrEmpty;
                    if ((nameOrEmpty = trimmedName) == null) {
                        nameOrEmpty = "";
                    }
                    final String appName = (trimmedName == null || TextChecks.isBlank(trimmedName)) ? "DemoTill" : nameOrEmpty;
                    final Date date = new Date();
                    // Date and time come from one Date instance, so both lines describe the same
                    // moment, each formatted with the bridge's own formatter.
                    final String dateLine = "Fecha: " + printerBridge.dateFormat.format(date);
                    final String timeLine = "Hora: " + printerBridge.timeFormat.format(date);
                    final String backendLine = "Backend: ".concat(printerBridge.status.backend);
                    final String devicePath = printerBridge.status.devicePath;
                    // The device line falls back to a fixed text when the current status has no
                    // device path.
                    final String deviceLine = "Dispositivo: ".concat(devicePath == null ? "sin seleccionar" : devicePath);
                    // The lines are joined with newlines, and the empty entry puts a blank line
                    // before the closing instruction.
                    final String ticket = Joins.joinToString(ArrayLists.of(new String[] { appName, "Prueba directa de impresora", dateLine, timeLine, backendLine, deviceLine, "", "Si esta pagina sale impresa, deja esta impresora seleccionada." }), "\n", null, null, null, 62);
                    final PrintJob printJob = new PrintJob(appName, "PRUEBA", ticket, null, null);
                    // The bridge prints the job and answers the Dart caller through the same
                    // result sink.
                    printerBridge.submitPrint(printJob, "prueba de impresion", result);
                    break;
                }
            }
            return;
        }
        // A null method name gets the same notImplemented answer as an unknown one.
        result.notImplemented();
    }
}
