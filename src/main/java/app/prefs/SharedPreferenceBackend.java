/*
 * Implements PreferenceBackend over one Android SharedPreferences file chosen by prefsName and
 * opened with MODE_PRIVATE. Every call fetches the file again through the context instead of
 * holding a reference to it. Every write opens an editor, changes one key and calls apply, which
 * updates the in-memory values at once and writes to disk in the background. Reads return the
 * given default when the key is absent.
 */
package app.prefs;

import android.content.Context;

import java.util.Set;

public class SharedPreferenceBackend implements PreferenceBackend {
    public Context context;
    /**
     * Name of the SharedPreferences file; backends created with the same name read and write the
     * same stored values.
     */
    public String prefsName;

    public SharedPreferenceBackend(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        // A key stored with a different type makes the typed getter throw ClassCastException, for
        // example getLong on a key written by putInt.
        return this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).getStringSet(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    @Override
    public boolean contains(String key) {
        return this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).contains(key);
    }

    @Override
    public void putLong(String key, long value) {
        this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    @Override
    public void putString(String key, String value) {
        this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    @Override
    public void putStringSet(String key, Set<String> set) {
        this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit().putStringSet(key, set).apply();
    }

    @Override
    public void putInt(String key, int value) {
        this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    @Override
    public void putBoolean(String key, boolean value) {
        this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    @Override
    public void remove(String key) {
        // Removing a key that is absent leaves the stored values unchanged.
        this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
