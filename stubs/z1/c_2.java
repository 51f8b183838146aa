// Stand-in for play-services' OnSuccessListener.
package z1;

public interface c_2 {
    void e(Object value);
}
