// Stand-in for Camera2's request-complete listener: c completes when its request does.
package n;

public class m_2 {
    public Q.i_2 c;
}
