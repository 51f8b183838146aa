/*
 * Runnable handed to an executor that finishes a pending CameraX future or, for a released camera,
 * updates the repository's bookkeeping. The int kind picks the branch in run. The two-argument
 * constructor passes -1, which matches no case and so reaches the repository branch. In that form,
 * extra holds the released camera rather than a completer.
 */
package app.printing;

import androidx.camera.core.impl.CameraAvailability;
import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.impl.CameraRepository;
import androidx.concurrent.futures.CallbackToFutureAdapter;

/**
 * Completes a CameraX completer off the calling thread, chosen by kind: 24 with the camera
 * availability, 27 after CameraX shutdown, and the (repository, camera) form when a released
 * camera leaves the repository's releasing set.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object extra;

    /**
     * For kinds 24 and 27, the completer goes into extra and target carries whatever run casts for
     * that kind.
     */
    public DispatchTask(int kind, Object target, Object completer) {
        this.kind = kind;
        this.target = target;
        this.extra = completer;
    }

    /**
     * Kind -1 reaches the default branch, which reads target as the repository and extra as the
     * camera to remove.
     */
    public DispatchTask(CameraRepository repository, CameraInternal camera) {
        this(-1, repository, camera);
    }

    public void run() {
        switch (kind) {
            case 24:
                ((CallbackToFutureAdapter.Completer) extra).set(((CameraAvailability) target).availability);
                break;
            case 27:
                ((CallbackToFutureAdapter.Completer) extra).set(null);
                break;
            default: {
                CameraRepository repository = (CameraRepository) target;
                // The removal, the emptiness check and the field reset happen under
                // repository.lock, so they form one step for any code that also locks it.
                synchronized (repository.lock) {
                    repository.releasingCameras.remove(extra);
                    // The last released camera completes the deinit future that shutdown shares.
                    if (repository.releasingCameras.isEmpty()) {
                        // The future is completed before the fields are cleared, so the one handed
                        // out earlier is the one that finishes. Clearing leaves no finished future
                        // behind for a later shutdown.
                        repository.deinitCompleter.set(null);
                        repository.deinitCompleter = null;
                        repository.deinitFuture = null;
                    }
                }
            }
        }
    }
}
