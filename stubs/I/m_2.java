// Stand-in for CameraX's SettableFuture: p is its completer.
package I;

public class m_2 {
    public Q.i_2 p;
}
