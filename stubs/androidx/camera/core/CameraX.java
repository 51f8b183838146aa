// Stand-in for CameraX: its camera repository, camera executor and retry scheduler.
package androidx.camera.core;

import androidx.camera.core.impl.CameraRepository;
import androidx.camera.core.impl.Scheduler;

import java.util.concurrent.Executor;

/**
 * Takes these parts as arguments, where CameraX creates them itself.
 */
public class CameraX {
    public final CameraRepository cameraRepository;
    public final Executor cameraExecutor;
    public final Scheduler scheduler;

    public CameraX(CameraRepository cameraRepository, Executor cameraExecutor, Scheduler scheduler) {
        this.cameraRepository = cameraRepository;
        this.cameraExecutor = cameraExecutor;
        this.scheduler = scheduler;
    }
}
