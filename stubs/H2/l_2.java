// Stand-in for a Flutter plugin error callback that takes a message.
package H2;

public interface l_2 {
    void j(String message);
}
