/*
 * Forwards to Kotlin's joinToString, using an empty prefix or postfix or a null transform wherever
 * the defaults mask asks for them.
 */
package collections;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class Joins {
    /**
     * Kotlin's joinToString as called with default arguments: a set bit of defaults (bit 1
     * prefix, bit 2 postfix, bit 5 transform) leaves that argument at its default.
     */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int defaults) {
        // Limit -1 means no truncation, so "..." is never used. Example: defaults 34 (2|32) with
        // separator ", " over [1, 2] gives "" + "1, 2" + the given postfix.
        return CollectionsKt.joinToString(items, separator, (defaults & 2) != 0 ? "" : prefix, (defaults & 4) != 0 ? "" : postfix, -1, "...", (defaults & 32) != 0 ? null : transform);
    }
}
