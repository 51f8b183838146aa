// Stand-in for a CameraX event listener.
package androidx.camera.core.impl;

public interface EventListener {
    void onEvent(Event event);
}
