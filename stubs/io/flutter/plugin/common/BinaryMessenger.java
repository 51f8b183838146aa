// Stand-in for Flutter's binary messenger: the Dart side's method calls come in through send,
// already decoded, to the handler registered for the channel.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

import callback.ResultSink;
import io.flutter.plugin.editing.i_2;

public class BinaryMessenger {
    private final Map<String, o2.n_2> handlers = new HashMap<>();

    public void setMessageHandler(String channel, o2.n_2 handler) {
        handlers.put(channel, handler);
    }

    /** A channel with no handler answers not implemented, as the engine does. */
    public void send(String channel, i_2 call, ResultSink reply) {
        o2.n_2 handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.w(call, reply);
        }
    }
}
