package app.printing;

/**
 * Completes a CameraX completer off the calling thread, chosen by kind: 24 with the camera
 * availability, 27 after CameraX shutdown, and the (repository, camera) form when a released
 * camera leaves the repository's releasing set.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object extra;

    public DispatchTask(int kind, Object target, Object completer) {
        this.kind = kind;
        this.target = target;
        this.extra = completer;
    }

    public DispatchTask(P_2 repository, G_2 camera) {
        this(-1, repository, camera);
    }

    public void run() {
        switch (kind) {
            case 24:
                ((Q.i_2) extra).a(((n.L_2) target).f);
                break;
            case 27:
                ((Q.i_2) extra).a(null);
                break;
            default: {
                P_2 repository = (P_2) target;
                synchronized (repository.a) {
                    repository.c.remove(extra);
                    // The last released camera completes the deinit future that shutdown shares.
                    if (repository.c.isEmpty()) {
                        repository.e.a(null);
                        repository.e = null;
                        repository.d = null;
                    }
                }
            }
        }
    }
}
