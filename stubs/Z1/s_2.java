// Stand-in for Flutter's KeyEventChannel.EventResponseHandler.
package Z1;

public interface s_2 {
    void e(boolean handled);
}
