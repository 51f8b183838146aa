// Stand-in for a play-services client that is closed when its task is done.
package T1;

import java.io.Closeable;

public class e_2 implements Closeable {
    public boolean closed;

    @Override
    public void close() {
        closed = true;
    }
}
