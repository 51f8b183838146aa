// Stand-in for CallbackToFutureAdapter.Resolver: attaches the completer and returns a tag.
package Q;

public interface j_2 {
    Object C(i_2 completer);
}
