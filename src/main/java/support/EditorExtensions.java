/*
 * Stores an optional int in SharedPreferences. The editor is returned so calls chain, and nothing
 * is saved until the caller commits or applies.
 */
package support;

import android.content.SharedPreferences;

public final class EditorExtensions {
    /**
     * A null value removes the key, so a restore reads it back as null.
     */
    public static SharedPreferences.Editor putNullableInt(SharedPreferences.Editor editor, String key, Integer value) {
        return value == null ? editor.remove(key) : editor.putInt(key, value);
    }
}
