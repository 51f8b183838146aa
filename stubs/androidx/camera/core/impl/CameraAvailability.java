// Stand-in for Camera2's camera availability: the executor it reports on and the availability
// it reports.
package androidx.camera.core.impl;

import java.util.concurrent.Executor;

public class CameraAvailability {
    public final Executor executor;
    public Object availability;

    public CameraAvailability(Executor executor, Object availability) {
        this.executor = executor;
        this.availability = availability;
    }
}
