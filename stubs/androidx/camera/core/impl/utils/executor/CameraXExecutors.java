// Stand-in for CameraX's CameraXExecutors.directExecutor.
package androidx.camera.core.impl.utils.executor;

import java.util.concurrent.Executor;

public class CameraXExecutors {
    public static Executor directExecutor() {
        return Runnable::run;
    }
}
