// Stand-in for CameraX's ZSL ring buffer: keeps the newest images up to its capacity and closes
// the one it drops.
package androidx.camera.core.internal.utils;

import androidx.camera.core.ImageProxy;

import java.util.ArrayDeque;

public class ZslRingBuffer {
    public final int capacity;
    public final ArrayDeque<ImageProxy> images = new ArrayDeque<>();

    public ZslRingBuffer(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Keeps every image, whereas CameraX's buffer closes frames unfit for zero-shutter-lag
     * capture.
     */
    public void enqueue(ImageProxy image) {
        if (images.size() == capacity) {
            images.removeFirst().close();
        }
        images.addLast(image);
    }
}
