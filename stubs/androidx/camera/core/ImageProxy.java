// Stand-in for CameraX's ImageProxy.
package androidx.camera.core;

public class ImageProxy {
    public boolean closed;

    public void close() {
        closed = true;
    }
}
