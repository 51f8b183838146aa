/*
 * Builds a mutable ArrayList holding the array's elements in order, via Kotlin's arrayListOf.
 */
package collections;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class ArrayLists {
    public static ArrayList of(Object[] items) {
        return CollectionsKt.arrayListOf(items);
    }
}
