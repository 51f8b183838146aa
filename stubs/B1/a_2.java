// Stand-in for Guava's ListenableFuture as CameraX uses it: a listener runs on its executor once
// the future is done.
package B1;

import java.util.concurrent.Executor;

public interface a_2 {
    void a(Runnable listener, Executor executor);
}
