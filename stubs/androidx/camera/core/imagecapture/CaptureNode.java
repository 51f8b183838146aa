// Stand-in for CameraX's CaptureNode.
package androidx.camera.core.imagecapture;

public class CaptureNode {
}
