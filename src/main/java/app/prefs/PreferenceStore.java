/*
 * Provides typed get and put calls for one named preference set. Each call passes the stored
 * context and name, together with the key and value, to the matching ProviderPreferences method,
 * so every read and write becomes a ContentResolver query or update. A get returns the given
 * default when the query yields no row. The class does not implement PreferenceBackend and offers
 * no contains or remove.
 */
package app.prefs;

import android.content.Context;

import java.util.Set;

public class PreferenceStore {
    public Context context;
    /**
     * Sent with every call and passed to PreferenceProvider.buildUri to build each request URI.
     */
    public String name;

    public PreferenceStore(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return ProviderPreferences.queryBoolean(this.context, this.name, key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return ProviderPreferences.queryLong(this.context, this.name, key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return ProviderPreferences.queryInt(this.context, this.name, key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return ProviderPreferences.queryString(this.context, this.name, key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> set) {
        return ProviderPreferences.querySet(this.context, this.name, key, set);
    }

    public void putBoolean(String key, boolean value) {
        ProviderPreferences.updateBoolean(this.context, this.name, key, value);
    }

    public void putInt(String key, int value) {
        ProviderPreferences.updateInt(this.context, this.name, key, value);
    }

    public void putLong(String key, long value) {
        ProviderPreferences.updateLong(this.context, this.name, key, value);
    }

    public void putString(String key, String value) {
        ProviderPreferences.updateString(this.context, this.name, key, value);
    }

    public void putStringSet(String key, Set<String> set) {
        ProviderPreferences.updateSet(this.context, this.name, key, set);
    }
}
