// Stand-in for Flutter's MethodChannel and its MethodCallHandler.
package io.flutter.plugin.common;

import callback.ResultSink;

public class MethodChannel {
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, ResultSink result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * Registers the handler unwrapped; Flutter wraps it to decode messages.
     */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }
}
