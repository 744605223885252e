/*
 * Serves SharedPreferences to every process through the ContentProvider interface. buildUri packs
 * the store name, the key and a type code into a URI; query reads one value into a one-row cursor
 * and update writes one. Each call opens a new SharedPreferenceBackend named by the URI's first
 * segment, so the provider keeps no state of its own. Type codes other than 1, 3 and 4 fall
 * through to String handling, and that is the path type 5 takes.
 */
package com.jalrinor.common.dpreference;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.prefs.SharedPreferenceBackend;

import java.util.List;

/**
 * Preferences shared by all the app's processes. URIs are content://AUTHORITY/name/key/type,
 * with the type codes of ProviderPreferences: 1 boolean (read back as 1/0), 2 String, 3 int,
 * 4 long, 5 String set (its JSON text). Each name is a SharedPreferences file.
 */
public class PreferenceProvider extends ContentProvider {
    public static final String AUTHORITY = "com.jalrinor.common.dpreference";

    /**
     * Segments are appended as name, key, type, and query and update read them back by position 0,
     * 1 and 2, so this order has to stay as it is. appendPath encodes each segment, so a key that
     * contains a slash still stays a single segment.
     */
    public static Uri buildUri(String name, String key, int type) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(name).appendPath(key).appendPath(String.valueOf(type)).build();
    }

    /**
     * Nothing is set up here because stores are opened per call, so nothing needs to exist before
     * the first query.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * One row with column "value", or null when the key is not stored.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        SharedPreferenceBackend store = new SharedPreferenceBackend(getContext(), path.get(0));
        String key = path.get(1);
        // A missing key comes back as a null cursor rather than a row holding the default, which
        // lets the caller tell a missing key apart from a stored false or 0.
        if (!store.contains(key)) {
            return null;
        }
        Object value;
        // A third segment that is not a number makes parseInt throw NumberFormatException to the
        // caller.
        switch (Integer.parseInt(path.get(2))) {
            case 1:
                // Cursor has no boolean getter, so the value goes out as an int that the reader
                // fetches with getInt.
                value = store.getBoolean(key, false) ? 1 : 0;
                break;
            case 3:
                value = store.getInt(key, 0);
                break;
            case 4:
                value = store.getLong(key, 0);
                break;
            default:
                // Type 2, type 5 and any unknown code are all read as a String.
                value = store.getString(key, null);
        }
        // Capacity is 1 because exactly one row is added.
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"}, 1);
        cursor.addRow(new Object[]{value});
        return cursor;
    }

    /**
     * Stores values "value" under values "key" in the URI's store, as the URI's type.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        SharedPreferenceBackend store = new SharedPreferenceBackend(getContext(), path.get(0));
        // The key comes from the ContentValues, not from the URI's second segment; only the store
        // name and the type are taken from the URI.
        String key = values.getAsString("key");
        switch (Integer.parseInt(path.get(2))) {
            case 1:
                store.putBoolean(key, values.getAsBoolean("value"));
                break;
            case 3:
                store.putInt(key, values.getAsInteger("value"));
                break;
            case 4:
                store.putLong(key, values.getAsLong("value"));
                break;
            default:
                store.putString(key, values.getAsString("value"));
        }
        // Always reports one changed row, whatever the store did.
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        // These URIs have no MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("update stores values");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("values are overwritten, not deleted");
    }
}
