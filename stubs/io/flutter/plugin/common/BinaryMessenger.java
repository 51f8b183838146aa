// Stand-in for Flutter's binary messenger: the Dart side's method calls come in through send,
// already decoded, to the handler registered for the channel.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

import callback.ResultSink;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** A channel with no handler answers not implemented, as the engine does. */
    public void send(String channel, MethodCall call, ResultSink reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
    }
}
