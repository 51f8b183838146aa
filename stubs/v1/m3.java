// Stand-in for CameraX's CaptureNode.
package v1;

public class m3 {
}
