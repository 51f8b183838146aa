/*
 * Describes whether printing is ready and through which backend, together with a message, an
 * optional device path and collected log lines. toMap flattens these into a map. Equality compares
 * all five fields, and hashing tolerates null only in devicePath.
 */
package app.printer;

import java.util.List;
import java.util.Map;

import collections.Maps;
import kotlin.jvm.internal.Intrinsics;
import tuples.KeyValue;

public final class PrinterPreparationResult {
    public final boolean ready;
    public final String backend;
    public final String message;
    public final String devicePath;
    public final List logs;

    public PrinterPreparationResult(boolean ready, String backend, String message, String devicePath, List logs) {
        this.ready = ready;
        this.backend = backend;
        this.message = message;
        this.devicePath = devicePath;
        this.logs = logs;
    }

    /**
     * Builds five entries keyed ready, backend, message, devicePath and logs, with ready boxed to
     * Boolean.
     */
    public final Map toMap() {
        KeyValue[] entries = new KeyValue[]{
                new KeyValue("ready", ready),
                new KeyValue("backend", backend),
                new KeyValue("message", message),
                new KeyValue("devicePath", devicePath),
                new KeyValue("logs", logs)
        };

        return Maps.of(entries);
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PrinterPreparationResult) {
                PrinterPreparationResult that = (PrinterPreparationResult) other;
                // Checks the fields in declaration order and stops at the first difference.
                if (this.ready != that.ready) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.backend, that.backend)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.message, that.message)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.devicePath, that.devicePath)) {
                    return false;
                }

                if (!Intrinsics.areEqual(this.logs, that.logs)) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    public int hashCode() {
        // Each field is added, then the total is multiplied by 31. backend, message and logs must
        // be non-null, and devicePath counts as 0 when null. Example: ready true hashes to 1231,
        // so the chain starts at 1231*31 = 38161.
        int result = Boolean.hashCode(this.ready) * 31;
        result = (result + this.backend.hashCode()) * 31;
        result = (result + this.message.hashCode()) * 31;

        result = (result + (devicePath == null ? 0 : devicePath.hashCode())) * 31;

        return result + this.logs.hashCode();
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("PrinterPreparationResult(ready=");
        builder.append(this.ready);
        builder.append(", backend=");
        builder.append(this.backend);
        builder.append(", message=");
        builder.append(this.message);
        builder.append(", devicePath=");
        builder.append(this.devicePath);
        builder.append(", logs=");
        builder.append(this.logs);
        builder.append(")");

        return builder.toString();
    }
}
