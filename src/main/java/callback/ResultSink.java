/*
 * Tests implement it to collect each answer in a list and count them.
 */
package callback;

/**
 * The answer to one method-channel call. A call is answered once, with a value or as not
 * implemented.
 */
public interface ResultSink {
    void deliver(Object value);

    void notImplemented();
}
