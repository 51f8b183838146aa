// Stand-in for the future of androidx.concurrent's CallbackToFutureAdapter.
package Q;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class l_2 implements B1.a_2 {
    private final List<Object[]> listeners = new ArrayList<>();
    private boolean done;
    public Object value;

    @Override
    public void a(Runnable listener, Executor executor) {
        synchronized (this) {
            if (!done) {
                listeners.add(new Object[]{listener, executor});
                return;
            }
        }
        executor.execute(listener);
    }

    public boolean isDone() {
        return done;
    }

    /** Completes the future once and runs its listeners. */
    boolean set(Object value) {
        List<Object[]> waiting;
        synchronized (this) {
            if (done) {
                return false;
            }
            done = true;
            this.value = value;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Object[] entry : waiting) {
            ((Executor) entry[1]).execute((Runnable) entry[0]);
        }
        return true;
    }
}
