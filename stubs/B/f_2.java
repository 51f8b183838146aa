// Stand-in for a CameraX function that maps an input to a future.
package B;

public interface f_2 {
    Object j(Object input);
}
