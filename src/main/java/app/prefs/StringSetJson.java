/*
 * Converts string sets to and from JSON text with one shared Gson instance. parseSet passes a
 * TypeToken so that Gson builds a Set of String.
 */
package app.prefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Set;

public class StringSetJson {
    public static final Gson GSON = new Gson();

    public static Set<String> parseSet(String json) {
        Type setType = new TypeToken<Set<String>>() {
        }.getType();
        return GSON.fromJson(json, setType);
    }

    public static String encodeSet(Set<String> set) {
        return GSON.toJson(set);
    }
}
