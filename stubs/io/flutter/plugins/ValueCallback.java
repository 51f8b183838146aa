// Stand-in for a Flutter plugin reply callback that takes a value.
package io.flutter.plugins;

public interface ValueCallback {
    void onValue(Object value);
}
