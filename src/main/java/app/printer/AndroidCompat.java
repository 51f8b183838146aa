/*
 * Static one-line wrappers around Android platform calls, several from newer API levels, so a
 * caller can keep each call behind its own version check, as UsbPermissionReceiver does with
 * getUsbDeviceExtra on TIRAMISU and later. The methods share no state and can be called in any
 * order. The ImageReader.Builder helpers each set one option on a builder that the caller passes
 * in and builds later.
 */
package app.printer;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.hardware.usb.UsbDevice;
import android.media.ImageReader;
import android.view.SurfaceControl;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class AndroidCompat {
    /**
     * A flags value of 0 asks for no extra resolve filtering.
     */
    public static PackageManager.ResolveInfoFlags emptyResolveInfoFlags() {
        return PackageManager.ResolveInfoFlags.of(0L);
    }

    public static ImageReader.Builder newImageReaderBuilder(int width, int height) {
        return new ImageReader.Builder(width, height);
    }

    /**
     * Uses the typed getParcelableExtra overload for the "device" extra, and returns the value as
     * Object, so the caller must cast it to UsbDevice.
     */
    public static Object getUsbDeviceExtra(Intent intent) {
        return intent.getParcelableExtra("device", UsbDevice.class);
    }

    public static void noOp() {
    }

    public static void awaitFence(SyncFence fence) {
        fence.awaitForever();
    }

    public static void limitMaxImages(ImageReader.Builder builder) {
        builder.setMaxImages(7);
    }

    public static void setVisible(SurfaceControl.Builder builder) {
        builder.setHidden(false);
    }

    public static void disableAutoHandwriting(View view) {
        view.setAutoHandwritingEnabled(false);
    }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public static void setPrivateFormat(ImageReader.Builder builder) {
        builder.setImageFormat(ImageFormat.PRIVATE);
    }

    public static void setSampledUsage(ImageReader.Builder builder) {
        builder.setUsage(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }
}
