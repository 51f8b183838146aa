// Stand-in for play-services' Task: it completes once, with a value or an exception, and then
// runs the listeners added before or after: a for completion, b for success, c for failure.
package z1;

import java.util.ArrayList;
import java.util.List;

public class i_2 {
    private final List<Object[]> listeners = new ArrayList<>();
    private boolean complete;
    private Object value;
    private Exception error;

    public void a(d listener) {
        add('d', listener);
    }

    public void b(c_2 listener) {
        add('s', listener);
    }

    public void c(b_2 listener) {
        add('f', listener);
    }

    public void d(Object value) {
        finish(value, null);
    }

    public void e(Exception error) {
        finish(null, error);
    }

    private void add(char kind, Object listener) {
        Object[] entry = {kind, listener};
        listeners.add(entry);
        if (complete) {
            notify(entry);
        }
    }

    private void finish(Object value, Exception error) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        this.value = value;
        this.error = error;
        for (Object[] entry : listeners) {
            notify(entry);
        }
    }

    private void notify(Object[] entry) {
        char kind = (char) entry[0];
        if (kind == 'd') {
            ((d) entry[1]).d(this);
        } else if (kind == 's' && error == null) {
            ((c_2) entry[1]).e(value);
        } else if (kind == 'f' && error != null) {
            ((b_2) entry[1]).k(error);
        }
    }
}
