// Stand-in for CameraX's ZslControlImpl: imageRingBuffer keeps its newest images.
package androidx.camera.camera2.internal;

import androidx.camera.core.internal.utils.ZslRingBuffer;

public class ZslControlImpl {
    public final ZslRingBuffer imageRingBuffer = new ZslRingBuffer(3);
}
