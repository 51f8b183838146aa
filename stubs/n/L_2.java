// Stand-in for Camera2's camera availability: g is its executor, f the availability it reports.
package n;

public class L_2 {
    public final Object g;
    public Object f;

    public L_2(java.util.concurrent.Executor executor, Object availability) {
        this.g = executor;
        this.f = availability;
    }
}
