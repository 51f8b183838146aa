// Stand-in for Flutter's MethodChannel.MethodCallHandler.
package o2;

public interface n_2 {
    void w(io.flutter.plugin.editing.i_2 call, callback.ResultSink result);
}
