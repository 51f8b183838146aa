// Stand-in for a CameraX event listener.
package u;

public interface E_2 {
    void b(n0_2 event);
}
