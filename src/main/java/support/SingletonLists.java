/*
 * Returns Kotlin's read-only one-element list containing the item.
 */
package support;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class SingletonLists {
    public static List of(Object item) {
        return CollectionsKt.listOf(item);
    }
}
