// Stand-in for CameraX's AsyncFunction.
package D;

public interface a_2 {
    B1.a_2 apply(Object input);
}
