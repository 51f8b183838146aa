// Stand-in for CameraX's ZslControlImpl: c is its image ring buffer.
package n;

public class F0_2 {
    public final E0_2 c = new E0_2(3);
}
