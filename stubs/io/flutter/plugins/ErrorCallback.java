// Stand-in for a Flutter plugin error callback that takes a message.
package io.flutter.plugins;

public interface ErrorCallback {
    void onError(String message);
}
