// Stand-in for Flutter's KeyEventChannel: only its EventResponseHandler.
package io.flutter.embedding.engine.systemchannels;

public class KeyEventChannel {
    public interface EventResponseHandler {
        void onFrameworkResponse(boolean isEventHandled);
    }
}
