// Stand-in for CameraX's immediate future: R is already done with null.
package D;

import java.util.concurrent.Executor;

public class k_2 implements B1.a_2 {
    public static final k_2 R = new k_2();

    @Override
    public void a(Runnable listener, Executor executor) {
        executor.execute(listener);
    }
}
