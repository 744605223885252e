package com.j256.ormlite.android.apptools;

import android.app.ActivityGroup;
import android.content.Context;
import android.os.Bundle;

/**
 * Base class which is extended by all of your ormlite database application ActivityGroup classes. This will configure
 * the database connection and then you use the {@link #getHelper(Context)} method to get a handle to the ORMLite
 * database connection from any of your subclass methods.
 * 
 * <p>
 * The {@link OrmLiteSqliteOpenHelper} is obtained from {@link OpenHelperManager} in {@link #onCreate(Bundle)} and
 * released again through {@link #releaseHelper} in {@link #onDestroy()}.
 * </p>
 */
public abstract class OrmLiteBaseActivityGroup<H extends OrmLiteSqliteOpenHelper> extends ActivityGroup {

    /**
     * Assigned in onCreate and reset to null by releaseHelper. It is volatile, so writes from one
     * thread are visible to others.
     */
    public volatile H helper;

    /**
     * Get a helper for this action.
     */
    @SuppressWarnings("unchecked")
    public H getHelper(Context context) {
        // The cast is unchecked. A helper of the wrong type fails only where it is used as H.
        return (H) OpenHelperManager.getHelper(context);
    }

    /**
     * Release the helper that was previously returned by a call to {@link #getHelper}.
     */
    public void releaseHelper(H helperToRelease) {
        OpenHelperManager.releaseHelper();
        // Clearing the field makes a later onCreate obtain a new helper.
        helper = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A helper already assigned before onCreate is kept, and no new one is requested.
        if (helper == null) {
            helper = getHelper(this);
        }
        // The field is set before super.onCreate, so subclass code can use it after calling this.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseHelper(helper);
    }
}
