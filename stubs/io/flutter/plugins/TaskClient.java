// Stand-in for a Flutter plugin client that is closed when its play-services task is done.
package io.flutter.plugins;

import java.io.Closeable;

public class TaskClient implements Closeable {
    public boolean closed;

    @Override
    public void close() {
        closed = true;
    }
}
