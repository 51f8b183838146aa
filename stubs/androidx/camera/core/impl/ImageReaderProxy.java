// Stand-in for CameraX's ImageReaderProxy: acquireLatestImage hands out the newest image and
// closes the older ones; a closed reader throws IllegalStateException.
package androidx.camera.core.impl;

import androidx.camera.core.ImageProxy;

import java.util.ArrayDeque;

public class ImageReaderProxy {
    public interface OnImageAvailableListener {
        void onImageAvailable(ImageReaderProxy reader);
    }

    public final ArrayDeque<ImageProxy> images = new ArrayDeque<>();
    public boolean closed;

    public ImageProxy acquireLatestImage() {
        if (closed) {
            throw new IllegalStateException("ImageReader is closed");
        }
        while (images.size() > 1) {
            images.removeFirst().close();
        }
        return images.pollFirst();
    }
}
