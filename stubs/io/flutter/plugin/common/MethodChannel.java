// Stand-in for Flutter's MethodChannel.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(o2.n_2 handler) {
        messenger.setMessageHandler(name, handler);
    }
}
