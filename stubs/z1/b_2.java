// Stand-in for play-services' OnFailureListener.
package z1;

public interface b_2 {
    void k(Exception error);
}
