/*
 * Returns the object kotlin.Result holds on failure, carrying the given error.
 */
package support;

import kotlin.ResultKt;

public final class Failures {
    /**
     * Wraps the error as a failed kotlin.Result value.
     */
    public static Object create(Throwable error) {
        return ResultKt.createFailure(error);
    }
}
