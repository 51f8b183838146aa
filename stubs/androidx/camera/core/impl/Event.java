// Stand-in for a CameraX event value.
package androidx.camera.core.impl;

public class Event {
}
