/*
 * Pairs a print job with the result sink for its caller; both fields take part in equality and
 * hashing.
 */
package app.printer;

import callback.ResultSink;

public final class PendingPrintJob {
    public final PrintJob job;
    public final ResultSink result;

    public PendingPrintJob(PrintJob job, ResultSink result) {
        this.job = job;
        this.result = result;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PendingPrintJob) {
                PendingPrintJob that = (PendingPrintJob) other;
                // Both fields are compared through their own equals, so job and result must be
                // non-null or this throws NullPointerException.
                if (this.job.equals(that.job) && this.result.equals(that.result)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        int jobHash = this.job.hashCode();
        int resultHash = this.result.hashCode();
        // Example: a job hash of 10 and a result hash of 3 give 10*31+3 = 313.
        return jobHash * 31 + resultHash;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("PendingPrintJob(job=");
        builder.append(this.job);
        builder.append(", result=");
        builder.append(this.result);
        builder.append(")");
        return builder.toString();
    }
}
