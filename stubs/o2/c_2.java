// Stand-in for Flutter's BasicMessageChannel.Reply.
package o2;

public interface c_2 {
    void v(Object reply);
}
