// Stand-in for CameraX's CameraInternal: release finishes on the camera's executor.
package app.printing;

import java.util.concurrent.Executor;

public class G_2 {
    public final Executor executor;

    public G_2(Executor executor) {
        this.executor = executor;
    }

    public B1.a_2 release() {
        return u1.R0_2.a(completer -> {
            executor.execute(() -> completer.a(null));
            return "Release[" + this + "]";
        });
    }
}
