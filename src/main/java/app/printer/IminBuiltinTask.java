/*
 * When run, records an iMin built-in print outcome as the bridge status under backend "imin", then
 * builds a result map from the same message and flag and delivers it to the sink, so the status is
 * updated before the sink is called.
 */
package app.printer;

import java.util.Map;

import callback.ResultSink;

public final class IminBuiltinTask implements Runnable {
    public final PrinterBridge bridge;
    public final boolean success;
    public final String message;
    public final ResultSink result;

    public IminBuiltinTask(PrinterBridge bridge, boolean success, String message, ResultSink result) {
        super();
        this.bridge = bridge;
        this.success = success;
        this.message = message;
        this.result = result;
    }

    public void run() {
        bridge.setStatus(success, "imin", message, "iMin built-in printer");
        Map status = bridge.buildResult(message, success);
        this.result.deliver(status);
    }
}
