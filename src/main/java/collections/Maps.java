/*
 * Builds an insertion-ordered LinkedHashMap from KeyValue pairs.
 */
package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import tuples.KeyValue;

public final class Maps {
    /**
     * The entries keep their given order. A repeated key keeps the last value.
     */
    public static Map of(KeyValue[] entries) {
        // A capacity of twice the entry count keeps the 0.75 load factor from forcing a resize
        // while filling.
        Map map = new LinkedHashMap(entries.length * 2);
        for (KeyValue entry : entries) {
            map.put(entry.key, entry.value);
        }
        return map;
    }
}
