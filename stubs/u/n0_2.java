// Stand-in for a CameraX event value.
package u;

public class n0_2 {
}
