// Stand-in for CameraX's MetadataImageReader: lock guards availableImageCount, and
// imageIncoming takes the reader's latest image in place of the one it held.
package androidx.camera.core;

import androidx.camera.core.impl.ImageReaderProxy;

public class MetadataImageReader {
    public final Object lock = new Object();
    public int availableImageCount;
    public ImageProxy image;

    public void imageIncoming(ImageReaderProxy reader) {
        ImageProxy latest = reader.acquireLatestImage();
        if (latest != null) {
            if (image != null) {
                image.close();
            }
            image = latest;
        }
    }
}
