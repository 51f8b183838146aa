// Stand-in for CallbackToFutureAdapter.Completer: a sets its future's value.
package Q;

public class i_2 {
    public final l_2 future;

    public i_2(l_2 future) {
        this.future = future;
    }

    public boolean a(Object value) {
        return future.set(value);
    }
}
