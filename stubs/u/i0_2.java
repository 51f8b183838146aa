// Stand-in for CameraX's Preview.SurfaceProvider.
package u;

public interface i0_2 {
    void c(s0_2 request);
}
