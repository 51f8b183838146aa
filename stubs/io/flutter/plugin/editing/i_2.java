// Stand-in for Flutter's MethodCall: Q is the method name, R its arguments.
package io.flutter.plugin.editing;

public class i_2 {
    public final String Q;
    public final Object R;

    public i_2(String method, Object arguments) {
        this.Q = method;
        this.R = arguments;
    }
}
