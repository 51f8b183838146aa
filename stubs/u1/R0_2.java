// Stand-in for CallbackToFutureAdapter.getFuture.
package u1;

public class R0_2 {
    public static Q.l_2 a(Q.j_2 resolver) {
        Q.l_2 future = new Q.l_2();
        resolver.C(new Q.i_2(future));
        return future;
    }
}
