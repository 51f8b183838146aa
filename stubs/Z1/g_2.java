// Stand-in for a Flutter plugin reply callback that takes a value.
package Z1;

public interface g_2 {
    void j(Object value);
}
