// Stand-in for CameraX's SurfaceOutputImpl: a0 completes its close future.
package I;

public class o_2 {
    public Q.i_2 a0;
}
