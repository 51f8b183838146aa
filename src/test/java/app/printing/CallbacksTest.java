/*
 * Robolectric tests for the adapters that join CameraX, camera2, Task listeners, Flutter channels
 * and newer Android APIs. Most tests build a ListenerAdapter from a kind number and a target,
 * invoke one callback, then inspect the target's public fields. The kind selects the behavior, so
 * one class serves as surface provider, completer resolver, image listener and task listener.
 * Queue replaces executors and camera threads, so each test decides when queued work runs and can
 * assert state before and after.
 */
package app.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.SyncFence;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.usb.UsbDevice;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.View;
import android.window.OnBackInvokedCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import androidx.camera.camera2.internal.RequestCompleteListener;
import androidx.camera.camera2.internal.ZslControlImpl;
import androidx.camera.core.CameraX;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MetadataImageReader;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.imagecapture.CaptureNode;
import androidx.camera.core.impl.CameraAvailability;
import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.impl.CameraRepository;
import androidx.camera.core.impl.Event;
import androidx.camera.core.impl.EventListener;
import androidx.camera.core.impl.ImageReaderProxy;
import androidx.camera.core.impl.Scheduler;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.core.impl.utils.futures.SettableFuture;
import androidx.camera.core.processing.SurfaceOutputImpl;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.ListenableFuture;

import app.printer.AndroidCompat;
import app.printer.PrinterComparator;
import camera.CaptureCallbackWrapper;
import example.DartSide;
import io.flutter.embedding.engine.systemchannels.KeyEventChannel;
import io.flutter.plugins.ErrorCallback;
import io.flutter.plugins.SuccessCallback;
import io.flutter.plugins.TaskClient;
import io.flutter.plugins.ValueCallback;
import io.flutter.plugins.camerax.PreviewHostApiImpl;
import io.flutter.view.TextureRegistry;

/**
 * The Robolectric runner supplies the main looper and the framework classes these tests idle and
 * inspect.
 */
@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {
    /** An executor that runs its tasks when the test says so. */
    private static final class Queue implements Executor {
        /**
         * Tasks keep arrival order.
         */
        final List<Runnable> tasks = new ArrayList<>();

        public void execute(Runnable task) {
            tasks.add(task);
        }

        /**
         * Loops until the list is empty rather than over a snapshot, so tasks queued by running
         * tasks also run in this call.
         */
        void runAll() {
            while (!tasks.isEmpty()) {
                // remove(0) gives first-in, first-out order.
                tasks.remove(0).run();
            }
        }
    }

    /** A completer whose future nobody waits for. */
    private static CallbackToFutureAdapter.Completer completer() {
        // The one-slot array lets the lambda hand the completer out. getFuture calls the resolver
        // before returning, so held[0] is set by the next line.
        CallbackToFutureAdapter.Completer[] held = new CallbackToFutureAdapter.Completer[1];
        CallbackToFutureAdapter.getFuture(completer -> held[0] = completer);
        return held[0];
    }

    @Test
    public void previewRequestGetsASizedSurfaceThatIsReleasedAfterUse() throws Exception {
        TextureRegistry.SurfaceProducer producer = new TextureRegistry.SurfaceProducer();
        SurfaceRequest request = new SurfaceRequest(new Size(640, 480));
        // With a null host API and a producer, the adapter acts as the surface provider for this
        // request.
        new ListenerAdapter((PreviewHostApiImpl) null, producer).onSurfaceRequested(request);
        // The producer must have been sized from the request's 640x480 resolution before its
        // surface was handed over.
        assertEquals(640, producer.width);
        assertEquals(480, producer.height);
        Surface surface = request.surface;
        assertSame(producer.getSurface(), surface);
        // Reporting a result should release the surface, possibly off this thread, so the loop
        // polls up to 100 times at 10 ms, about one second.
        request.reportResult(0);
        for (int i = 0; i < 100 && surface.isValid(); i++) {
            Thread.sleep(10);
        }
        assertFalse(surface.isValid());
        // Flutter-side cleanup is expected to reach the request and invalidate it.
        producer.cleanup();
        assertTrue(request.invalidated);
    }

    @Test
    public void shutdownCompletesAfterEveryCameraIsReleased() {
        // Both cameras share this queue, so the test can release them one at a time.
        Queue cameraThread = new Queue();
        Queue cameraXExecutor = new Queue();
        CameraRepository repository = new CameraRepository();
        repository.cameras.put("0", new CameraInternal(cameraThread));
        repository.cameras.put("1", new CameraInternal(cameraThread));
        Handler scheduler = new Handler(Looper.getMainLooper());
        boolean[] retried = {false};
        // The test expects this delayed post to be gone before 2 s pass, so shutdown must clear
        // the scheduler's pending work rather than let it fire.
        scheduler.postDelayed(() -> retried[0] = true, 1000);
        CameraX cameraX = new CameraX(repository, cameraXExecutor, new Scheduler(scheduler));
        // Kind 99 with a CameraX target makes the adapter a resolver that starts shutdown.
        ListenerAdapter shutdown = new ListenerAdapter(99, cameraX);

        // Two shutdowns requested before any release; both must finish from the same release
        // sequence.
        ListenableFuture first = CallbackToFutureAdapter.getFuture(shutdown);
        ListenableFuture second = CallbackToFutureAdapter.getFuture(shutdown);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(retried[0]);
        // After idling, the cameras have left the map for the releasing set, but neither has
        // finished releasing.
        assertTrue(repository.cameras.isEmpty());
        assertEquals(2, repository.releasingCameras.size());
        // Only the first camera's release runs; with one camera still releasing, draining the
        // CameraX executor must not finish shutdown.
        cameraThread.tasks.remove(0).run();
        cameraXExecutor.runAll();
        assertFalse(first.isDone());
        // Once both releases run, deinitFuture is cleared, yet the shutdown futures finish only
        // after the CameraX executor runs again, so completion is a separate queued step.
        cameraThread.runAll();
        assertNull(repository.deinitFuture);
        assertFalse(first.isDone());
        cameraXExecutor.runAll();
        assertTrue(first.isDone());
        assertTrue(second.isDone());
        // With no cameras left, a new shutdown still needs one executor pass before it is done.
        ListenableFuture noneOpen = CallbackToFutureAdapter.getFuture(shutdown);
        cameraXExecutor.runAll();
        assertTrue(noneOpen.isDone());
    }

    @Test
    public void completersAreStoredOrHandedToTheAvailabilityExecutor() throws Exception {
        SettableFuture future = new SettableFuture();
        // Kind 1 hands the completer to the SettableFuture, so setting it through that completer
        // finishes the adapter's future.
        ListenableFuture settable = CallbackToFutureAdapter.getFuture(new ListenerAdapter(1, future));
        assertTrue(future.completer.set("done") && settable.isDone());
        SurfaceOutputImpl output = new SurfaceOutputImpl();
        // attachCompleter returns the future's debug tag, and each expected string names that
        // kind's target.
        assertEquals("SurfaceOutputImpl close future complete", new ListenerAdapter(2, output).attachCompleter(completer()));
        // Besides the tag, the completer must be stored on the target for later use.
        assertTrue(output.closeFutureCompleter != null);
        RequestCompleteListener listener = new RequestCompleteListener();
        assertEquals("RequestCompleteListener[" + listener + "]", new ListenerAdapter(16, listener).attachCompleter(completer()));
        assertTrue(listener.completer != null);
        assertTrue(((String) new ListenerAdapter(1, future).attachCompleter(completer())).startsWith("SettableFuture hashCode: "));

        Queue executor = new Queue();
        // Kind 13 does not complete inline: the availability value reaches the future only after
        // the target's executor runs.
        ListenableFuture availability = CallbackToFutureAdapter.getFuture(new ListenerAdapter(13, new CameraAvailability(executor, "AVAILABLE")));
        assertFalse(availability.isDone());
        executor.runAll();
        assertEquals("AVAILABLE", availability.get());
    }

    @Test
    public void imageListenersTakeTheLatestImageAndSurviveAClosedReader() {
        ImageReaderProxy reader = new ImageReaderProxy();
        ImageProxy old = new ImageProxy();
        ImageProxy latest = new ImageProxy();
        reader.images.addAll(Arrays.asList(old, latest));
        ZslControlImpl zsl = new ZslControlImpl();
        // Kind 14 drains the reader to its newest image: old is closed and latest goes into the
        // ring buffer.
        new ListenerAdapter(14, zsl).onImageAvailable(reader);
        assertTrue(old.closed);
        assertSame(latest, zsl.imageRingBuffer.images.getLast());

        MetadataImageReader source = new MetadataImageReader();
        ImageProxy next = new ImageProxy();
        reader.images.add(next);
        // Kind 19 takes the next image and counts it as available.
        new ListenerAdapter(19, source).onImageAvailable(reader);
        assertEquals(1, source.availableImageCount);
        assertSame(next, source.image);

        ImageProxy stray = new ImageProxy();
        reader.images.add(stray);
        // A CaptureNode adapter closes an image it receives here.
        new ListenerAdapter(0, new CaptureNode()).onImageAvailable(reader);
        assertTrue(stray.closed);

        // With the reader closed, neither listener may throw or add to the ring buffer, whose size
        // stays 1.
        reader.closed = true;
        new ListenerAdapter(14, zsl).onImageAvailable(reader);
        new ListenerAdapter(0, new CaptureNode()).onImageAvailable(reader);
        assertEquals(1, zsl.imageRingBuffer.images.size());
    }

    @Test
    public void captureCallbacksAreForwardedOnTheWrappersExecutor() {
        List<Object> seen = new ArrayList<>();
        CameraCaptureSession.CaptureCallback inner = new CameraCaptureSession.CaptureCallback() {
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                seen.add(result);
            }

            public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult result) {
                seen.add(result);
            }

            public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                seen.add(failure);
            }
        };
        Queue executor = new Queue();
        CaptureCallbackWrapper wrapper = new CaptureCallbackWrapper(inner, executor);
        TotalCaptureResult total = new TotalCaptureResult(new CameraMetadataNative(), 0);
        CaptureResult partial = new CaptureResult(new CameraMetadataNative(), 0);
        // Failure contents do not matter; only the object's identity is checked on arrival.
        CaptureFailure failure = new CaptureFailure(null, 0, false, 0, 0L, null);
        wrapper.onCaptureCompleted(null, null, total);
        wrapper.onCaptureProgressed(null, null, partial);
        wrapper.onCaptureFailed(null, null, failure);
        // Forwarding is deferred: nothing reaches the inner callback until the executor runs.
        assertTrue(seen.isEmpty());
        executor.runAll();
        // Each argument object arrives unchanged, in posting order.
        assertEquals(Arrays.asList(total, partial, failure), seen);
    }

    @Test
    public void ratiosSortClosestToTheReferenceFirst() {
        List<Rational> ratios = new ArrayList<>(Arrays.asList(new Rational(4, 3), new Rational(2, 1), new Rational(16, 9)));
        // Kind 2 orders by distance from 16/9: 16/9 is 0 away, 2/1 is about 0.22, and 4/3 about
        // 0.44, which gives the expected order.
        ratios.sort(new PrinterComparator(2, new Rational(16, 9)));
        assertEquals(Arrays.asList(new Rational(16, 9), new Rational(2, 1), new Rational(4, 3)), ratios);
    }

    @Test
    public void taskAndReplyListenersForwardWhatTheyGet() {
        List<Object> seen = new ArrayList<>();
        TaskClient client = new TaskClient();
        TaskCompletionSource task = new TaskCompletionSource();
        // Kind 0 with a TaskClient closes the client once the task completes.
        task.getTask().addOnCompleteListener(new ListenerAdapter(0, client));
        // Kinds 6 and 7 forward the success value to two different callback types, so "value" is
        // seen twice.
        task.getTask().addOnSuccessListener(new ListenerAdapter(6, (SuccessCallback) seen::add));
        task.getTask().addOnSuccessListener(new ListenerAdapter(7, (ValueCallback) seen::add));
        task.setResult("value");
        // Task listeners run on the main thread by default, so the looper must idle before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.closed);
        assertEquals(Arrays.asList("value", "value"), seen);

        TaskCompletionSource failed = new TaskCompletionSource();
        failed.getTask().addOnFailureListener(new ListenerAdapter(0, (ErrorCallback) seen::add));
        failed.setException(new IllegalStateException("sin red"));
        shadowOf(Looper.getMainLooper()).idle();
        // Called directly with an exception that has no message; the expected text is its
        // toString, "java.lang.RuntimeException", while the earlier failure forwarded its message.
        new ListenerAdapter(0, (ErrorCallback) seen::add).onFailure(new RuntimeException());
        assertEquals(Arrays.asList("sin red", "java.lang.RuntimeException"), seen.subList(2, 4));

        // The outer adapter receives the raw reply and passes it to an inner handler adapter. Null
        // and an object without handled both become false, and handled true becomes true.
        ListenerAdapter reply = new ListenerAdapter(0, new ListenerAdapter(0, (KeyEventChannel.EventResponseHandler) seen::add));
        reply.reply(null);
        reply.reply(new JSONObject());
        reply.reply(new JSONObject(java.util.Map.of("handled", true)));
        assertEquals(Arrays.asList(false, false, true), seen.subList(4, 7));

        Event event = new Event();
        new ListenerAdapter(0, (EventListener) seen::add).onEvent(event);
        ListenableFuture done = Futures.immediateFuture(null);
        // Kind 0 with a Function1 adapts it as an async function; apply must return exactly the
        // future the function produced.
        ListenableFuture mapped = new ListenerAdapter(0, (Function1) input -> done).apply("x");
        assertEquals(Arrays.asList(event, done), Arrays.asList(seen.get(7), mapped));
    }

    @Test
    public void androidCompatWrappersRunOnApi35() throws Exception {
        // Empty ResolveInfoFlags wrap 0.
        assertEquals(0L, AndroidCompat.emptyResolveInfoFlags().getValue());
        ImageReader.Builder builder = AndroidCompat.newImageReaderBuilder(32, 16);
        AndroidCompat.limitMaxImages(builder);
        AndroidCompat.setPrivateFormat(builder);
        AndroidCompat.setSampledUsage(builder);
        ImageReader reader = builder.build();
        // The three builder helpers must take effect on the built reader, which these getters
        // confirm.
        assertEquals(7, reader.getMaxImages());
        assertEquals(34, reader.getImageFormat());
        assertEquals(256L, reader.getUsage());

        UsbDevice device = DartSide.usbDevice("/dev/bus/usb/001/001", 1, 2, 7, true);
        // The device is put under the key "device" and must come back as an equal object.
        assertEquals(device, AndroidCompat.getUsbDeviceExtra(new Intent().putExtra("device", device)));
        AndroidCompat.awaitFence(SyncFence.createEmpty());
        AndroidCompat.setVisible(new SurfaceControl.Builder().setName("preview"));
        AndroidCompat.noOp();

        // Opting in to back-invoked callbacks before the activity is built lets its dispatcher
        // record registrations.
        RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        AndroidCompat.disableAutoHandwriting(view);
        assertFalse(view.isAutoHandwritingEnabled());
        OnBackInvokedCallback back = () -> { };
        AndroidCompat.registerBackCallback(activity.getOnBackInvokedDispatcher(), back);
        List<Pair> callbacks = ReflectionHelpers.getField(activity.getOnBackInvokedDispatcher(), "mCallbacks");
        // The registration is stored with priority 0 as the first entry of the dispatcher's list,
        // which is read by reflection.
        assertEquals(Pair.create(back, 0), callbacks.get(0));
    }
}
