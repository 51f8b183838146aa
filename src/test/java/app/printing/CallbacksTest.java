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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.printer.AndroidCompat;
import app.printer.PrinterComparator;
import camera.CaptureCallbackWrapper;
import example.DartSide;
import io.flutter.view.TextureRegistry$SurfaceProducer;

@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {
    /** An executor that runs its tasks when the test says so. */
    private static final class Queue implements Executor {
        final List<Runnable> tasks = new ArrayList<>();

        public void execute(Runnable task) {
            tasks.add(task);
        }

        void runAll() {
            while (!tasks.isEmpty()) {
                tasks.remove(0).run();
            }
        }
    }

    @Test
    public void previewRequestGetsASizedSurfaceThatIsReleasedAfterUse() throws Exception {
        TextureRegistry$SurfaceProducer producer = new TextureRegistry$SurfaceProducer();
        u.s0_2 request = new u.s0_2(new Size(640, 480));
        new ListenerAdapter((Z1.m_2) null, producer).c(request);
        assertEquals(640, producer.width);
        assertEquals(480, producer.height);
        Surface surface = request.surface;
        assertSame(producer.getSurface(), surface);
        request.d(0);
        for (int i = 0; i < 100 && surface.isValid(); i++) {
            Thread.sleep(10);
        }
        assertFalse(surface.isValid());
        producer.cleanup();
        assertTrue(request.invalidated);
    }

    @Test
    public void shutdownCompletesAfterEveryCameraIsReleased() {
        Queue cameraThread = new Queue();
        Queue cameraXExecutor = new Queue();
        P_2 repository = new P_2();
        repository.b.put("0", new G_2(cameraThread));
        repository.b.put("1", new G_2(cameraThread));
        Handler scheduler = new Handler(Looper.getMainLooper());
        boolean[] retried = {false};
        scheduler.postDelayed(() -> retried[0] = true, 1000);
        u.v_2 cameraX = new u.v_2(repository, cameraXExecutor, new u.t_2(scheduler));
        ListenerAdapter shutdown = new ListenerAdapter(99, cameraX);

        Q.l_2 first = u1.R0_2.a(shutdown);
        Q.l_2 second = u1.R0_2.a(shutdown);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(retried[0]);
        assertTrue(repository.b.isEmpty());
        assertEquals(2, repository.c.size());
        cameraThread.tasks.remove(0).run();
        cameraXExecutor.runAll();
        assertFalse(first.isDone());
        cameraThread.runAll();
        assertNull(repository.d);
        assertFalse(first.isDone());
        cameraXExecutor.runAll();
        assertTrue(first.isDone());
        assertTrue(second.isDone());
        Q.l_2 noneOpen = u1.R0_2.a(shutdown);
        cameraXExecutor.runAll();
        assertTrue(noneOpen.isDone());
    }

    @Test
    public void completersAreStoredOrHandedToTheAvailabilityExecutor() {
        I.m_2 future = new I.m_2();
        Q.l_2 settable = u1.R0_2.a(new ListenerAdapter(1, future));
        assertTrue(future.p.a("done") && settable.isDone());
        I.o_2 output = new I.o_2();
        assertEquals("SurfaceOutputImpl close future complete", new ListenerAdapter(2, output).C(new Q.i_2(new Q.l_2())));
        assertTrue(output.a0 != null);
        n.m_2 listener = new n.m_2();
        assertEquals("RequestCompleteListener[" + listener + "]", new ListenerAdapter(16, listener).C(new Q.i_2(new Q.l_2())));
        assertTrue(listener.c != null);
        assertTrue(((String) new ListenerAdapter(1, future).C(new Q.i_2(new Q.l_2()))).startsWith("SettableFuture hashCode: "));

        Queue executor = new Queue();
        Q.l_2 availability = u1.R0_2.a(new ListenerAdapter(13, new n.L_2(executor, "AVAILABLE")));
        assertFalse(availability.isDone());
        executor.runAll();
        assertEquals("AVAILABLE", availability.value);
    }

    @Test
    public void imageListenersTakeTheLatestImageAndSurviveAClosedReader() {
        q0_2 reader = new q0_2();
        u.b0_2 old = new u.b0_2();
        u.b0_2 latest = new u.b0_2();
        reader.images.addAll(Arrays.asList(old, latest));
        n.F0_2 zsl = new n.F0_2();
        new ListenerAdapter(14, zsl).a(reader);
        assertTrue(old.closed);
        assertSame(latest, zsl.c.images.getLast());

        u.e0_2 source = new u.e0_2();
        u.b0_2 next = new u.b0_2();
        reader.images.add(next);
        new ListenerAdapter(19, source).a(reader);
        assertEquals(1, source.R);
        assertSame(next, source.image);

        u.b0_2 stray = new u.b0_2();
        reader.images.add(stray);
        new ListenerAdapter(0, new v1.m3()).a(reader);
        assertTrue(stray.closed);

        reader.closed = true;
        new ListenerAdapter(14, zsl).a(reader);
        new ListenerAdapter(0, new v1.m3()).a(reader);
        assertEquals(1, zsl.c.images.size());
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
        CaptureFailure failure = new CaptureFailure(null, 0, false, 0, 0L, null);
        wrapper.onCaptureCompleted(null, null, total);
        wrapper.onCaptureProgressed(null, null, partial);
        wrapper.onCaptureFailed(null, null, failure);
        assertTrue(seen.isEmpty());
        executor.runAll();
        assertEquals(Arrays.asList(total, partial, failure), seen);
    }

    @Test
    public void ratiosSortClosestToTheReferenceFirst() {
        List<Rational> ratios = new ArrayList<>(Arrays.asList(new Rational(4, 3), new Rational(2, 1), new Rational(16, 9)));
        ratios.sort(new PrinterComparator(2, new Rational(16, 9)));
        assertEquals(Arrays.asList(new Rational(16, 9), new Rational(2, 1), new Rational(4, 3)), ratios);
    }

    @Test
    public void taskAndReplyListenersForwardWhatTheyGet() {
        List<Object> seen = new ArrayList<>();
        T1.e_2 client = new T1.e_2();
        z1.i_2 task = new z1.i_2();
        task.a(new ListenerAdapter(0, client));
        task.b(new ListenerAdapter(6, (Z1.f_2) seen::add));
        task.b(new ListenerAdapter(7, (Z1.g_2) seen::add));
        task.d("value");
        assertTrue(client.closed);
        assertEquals(Arrays.asList("value", "value"), seen);

        z1.i_2 failed = new z1.i_2();
        failed.c(new ListenerAdapter(0, (H2.l_2) seen::add));
        failed.e(new IllegalStateException("sin red"));
        new ListenerAdapter(0, (H2.l_2) seen::add).k(new RuntimeException());
        assertEquals(Arrays.asList("sin red", "java.lang.RuntimeException"), seen.subList(2, 4));

        ListenerAdapter reply = new ListenerAdapter(0, new ListenerAdapter(0, (Z1.s_2) seen::add));
        reply.v(null);
        reply.v(new JSONObject());
        reply.v(new JSONObject(java.util.Map.of("handled", true)));
        assertEquals(Arrays.asList(false, false, true), seen.subList(4, 7));

        u.n0_2 event = new u.n0_2();
        new ListenerAdapter(0, (u.E_2) seen::add).b(event);
        B1.a_2 mapped = new ListenerAdapter(0, (B.f_2) input -> D.k_2.R).apply("x");
        assertEquals(Arrays.asList(event, D.k_2.R), Arrays.asList(seen.get(7), mapped));
    }

    @Test
    public void androidCompatWrappersRunOnApi35() throws Exception {
        assertEquals(0L, AndroidCompat.emptyResolveInfoFlags().getValue());
        ImageReader.Builder builder = AndroidCompat.newImageReaderBuilder(32, 16);
        AndroidCompat.limitMaxImages(builder);
        AndroidCompat.setPrivateFormat(builder);
        AndroidCompat.setSampledUsage(builder);
        ImageReader reader = builder.build();
        assertEquals(7, reader.getMaxImages());
        assertEquals(34, reader.getImageFormat());
        assertEquals(256L, reader.getUsage());

        UsbDevice device = DartSide.usbDevice("/dev/bus/usb/001/001", 1, 2, 7, true);
        assertEquals(device, AndroidCompat.getUsbDeviceExtra(new Intent().putExtra("device", device)));
        AndroidCompat.awaitFence(SyncFence.createEmpty());
        AndroidCompat.setVisible(new SurfaceControl.Builder().setName("preview"));
        AndroidCompat.noOp();

        RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        AndroidCompat.disableAutoHandwriting(view);
        assertFalse(view.isAutoHandwritingEnabled());
        OnBackInvokedCallback back = () -> { };
        AndroidCompat.registerBackCallback(activity.getOnBackInvokedDispatcher(), back);
        List<Pair> callbacks = ReflectionHelpers.getField(activity.getOnBackInvokedDispatcher(), "mCallbacks");
        assertEquals(Pair.create(back, 0), callbacks.get(0));
    }
}
