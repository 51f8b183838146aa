// Stand-in for CameraX's CameraXExecutors.directExecutor.
package u1;

import java.util.concurrent.Executor;

public class A0_2 {
    public static Executor a() {
        return Runnable::run;
    }
}
