// Stand-in for CameraX's ImageProxy.
package u;

public class b0_2 {
    public boolean closed;

    public void close() {
        closed = true;
    }
}
