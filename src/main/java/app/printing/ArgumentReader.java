/*
 * Turns values looked up in a method-channel argument map into Java strings and boxed ints, so a
 * missing key or a value of another type gives a default instead of a cast failure.
 */
package app.printing;

import java.util.Map;

/**
 * Reads method-channel arguments, which arrive as Dart's standard codec values.
 */
public final class ArgumentReader {
    /**
     * A missing or null value reads as "", and any other value as its text.
     */
    public static String readString(String key, Map map) {
        // The map itself must be non-null; a null map throws NullPointerException here.
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * A number reads as its int value, anything else as null.
     */
    public static Integer readInt(String key, Map map) {
        Object value = map.get(key);
        // intValue narrows: a Double 2.9 reads as 2, and a Long above Integer.MAX_VALUE keeps only
        // its low 32 bits.
        return value instanceof Number ? ((Number) value).intValue() : null;
    }
}
