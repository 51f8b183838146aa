// Stand-in for CameraX: a its camera repository, d its executor, n its scheduler.
package u;

import java.util.concurrent.Executor;

public class v_2 {
    public final app.printing.P_2 a;
    public final Executor d;
    public final t_2 n;

    public v_2(app.printing.P_2 repository, Executor executor, t_2 scheduler) {
        this.a = repository;
        this.d = executor;
        this.n = scheduler;
    }
}
