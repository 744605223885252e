/*
 * Each typed read is a ContentResolver query on a URI built by PreferenceProvider.buildUri from
 * the preference name, the key and a type code, and it takes the value column of the first row.
 * Each typed write is an update whose ContentValues hold the key and the value. A null cursor or
 * an empty result gives back the caller's default. String sets travel through the provider as JSON
 * text by way of StringSetJson.
 */
package app.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jalrinor.common.dpreference.PreferenceProvider;

import java.util.Set;

/**
 * Reads and writes preferences through PreferenceProvider.
 * Type codes: 1 boolean, 2 string, 3 int, 4 long, 5 string set.
 */
public class ProviderPreferences {
    /**
     * The value is read as an int and counts as true only when it equals 1, so a stored 1 gives
     * true and a stored 0 or 2 gives false. Without a row, the default is turned into 1 or 0 so
     * that the same comparison returns it.
     */
    public static boolean queryBoolean(Context context, String name, String key, boolean defaultValue) {
        Uri queryUri = PreferenceProvider.buildUri(name, key, 1);
        Cursor cursor = context.getContentResolver().query(queryUri, null, null, null, null);
        int value = 0;
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("value");
            value = cursor.getInt(columnIndex);
        } else if (defaultValue) {
            value = 1;
        }
        // Reached on every path, after the value has been copied out, including when the cursor is
        // null or has no rows.
        CloseUtils.closeQuietly(cursor);
        return value == 1;
    }

    public static long queryLong(Context context, String name, String key, long defaultValue) {
        Uri queryUri = PreferenceProvider.buildUri(name, key, 4);
        Cursor cursor = context.getContentResolver().query(queryUri, null, null, null, null);
        long value = defaultValue;
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("value");
            value = cursor.getLong(columnIndex);
        }
        CloseUtils.closeQuietly(cursor);
        return value;
    }

    public static int queryInt(Context context, String name, String key, int defaultValue) {
        Uri queryUri = PreferenceProvider.buildUri(name, key, 3);
        int value = defaultValue;
        Cursor cursor = context.getContentResolver().query(queryUri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("value");
            value = cursor.getInt(columnIndex);
        }
        CloseUtils.closeQuietly(cursor);
        return value;
    }

    /**
     * A row whose value column holds SQL NULL yields null rather than the default; the default is
     * used only when there is no row.
     */
    public static String queryString(Context context, String name, String key, String defaultValue) {
        Uri queryUri = PreferenceProvider.buildUri(name, key, 2);
        Cursor cursor = context.getContentResolver().query(queryUri, null, null, null, null);
        String value = defaultValue;
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("value");
            value = cursor.getString(columnIndex);
        }
        CloseUtils.closeQuietly(cursor);
        return value;
    }

    /**
     * The first row's value is parsed as a JSON array of strings. Without a row, the default set
     * passed in is returned as is.
     */
    public static Set<String> querySet(Context context, String name, String key, Set<String> defaultValue) {
        Uri queryUri = PreferenceProvider.buildUri(name, key, 5);
        Set<String> value = defaultValue;
        Cursor cursor = context.getContentResolver().query(queryUri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("value");
            value = StringSetJson.parseSet(cursor.getString(columnIndex));
        }
        CloseUtils.closeQuietly(cursor);
        return value;
    }

    public static void updateBoolean(Context context, String name, String key, boolean value) {
        Uri updateUri = PreferenceProvider.buildUri(name, key, 1);
        ContentValues values = new ContentValues();
        values.put("key", key);
        // Sent as a Boolean, yet queryBoolean reports true only when the provider then returns the
        // int 1 for this key.
        values.put("value", Boolean.valueOf(value));
        // The row count returned by update is not used.
        context.getContentResolver().update(updateUri, values, null, null);
    }

    public static void updateInt(Context context, String name, String key, int value) {
        Uri updateUri = PreferenceProvider.buildUri(name, key, 3);
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", Integer.valueOf(value));
        context.getContentResolver().update(updateUri, values, null, null);
    }

    public static void updateLong(Context context, String name, String key, long value) {
        Uri updateUri = PreferenceProvider.buildUri(name, key, 4);
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", Long.valueOf(value));
        context.getContentResolver().update(updateUri, values, null, null);
    }

    public static void updateString(Context context, String name, String key, String value) {
        Uri updateUri = PreferenceProvider.buildUri(name, key, 2);
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        context.getContentResolver().update(updateUri, values, null, null);
    }

    public static void updateSet(Context context, String name, String key, Set<String> value) {
        Uri updateUri = PreferenceProvider.buildUri(name, key, 5);
        ContentValues values = new ContentValues();
        values.put("key", key);
        // Encoded as JSON text so that querySet can parse it back into a set.
        values.put("value", StringSetJson.encodeSet(value));
        context.getContentResolver().update(updateUri, values, null, null);
    }
}
