// Stand-in for play-services' OnCompleteListener.
package z1;

public interface d {
    void d(i_2 task);
}
