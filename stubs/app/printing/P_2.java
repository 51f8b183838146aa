// Stand-in for CameraX's CameraRepository: a is its lock, b the open cameras, c those being
// released, d the shared deinit future and e its completer.
package app.printing;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class P_2 {
    public final Object a = new Object();
    public final Map<String, G_2> b = new LinkedHashMap<>();
    public final Set<G_2> c = new HashSet<>();
    public Q.l_2 d;
    public Q.i_2 e;
}
