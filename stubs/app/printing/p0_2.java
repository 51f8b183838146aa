// Stand-in for CameraX's ImageReaderProxy.OnImageAvailableListener.
package app.printing;

public interface p0_2 {
    void a(q0_2 reader);
}
