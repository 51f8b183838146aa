// Stand-in for CameraX's ImageReaderProxy: acquireLatestImage hands out the newest image and
// closes the older ones; a closed reader throws IllegalStateException.
package app.printing;

import java.util.ArrayDeque;

public class q0_2 {
    public final ArrayDeque<u.b0_2> images = new ArrayDeque<>();
    public boolean closed;

    public u.b0_2 acquireLatestImage() {
        if (closed) {
            throw new IllegalStateException("ImageReader is closed");
        }
        while (images.size() > 1) {
            images.removeFirst().close();
        }
        return images.pollFirst();
    }
}
