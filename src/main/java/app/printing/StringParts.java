/*
 * join concatenates three strings; appendAll adds to the caller's builder and returns all of its
 * text, not just the two added parts.
 */
package app.printing;

public final class StringParts {
    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendAll(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
