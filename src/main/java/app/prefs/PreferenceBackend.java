/*
 * Declares a typed key-value preference interface with typed reads that take a default, typed
 * writes, contains and remove. SharedPreferenceBackend implements it over one named
 * SharedPreferences file.
 */
package app.prefs;

import java.util.Set;

public interface PreferenceBackend {
    boolean contains(String key);

    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    Set<String> getStringSet(String key, Set<String> set);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);

    void putStringSet(String key, Set<String> set);

    void remove(String key);
}
