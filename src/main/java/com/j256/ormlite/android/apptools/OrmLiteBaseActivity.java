package com.j256.ormlite.android.apptools;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;

/**
 * Base class which is extended by all of your ormlite database application Activity classes. This will configure the
 * database connection and then you use the {@link #getHelper(Context)} method to get a handle to the
 * ORMLite database connection from any of your subclass methods.
 *
 * <p>
 * The {@link OrmLiteSqliteOpenHelper} is obtained from {@link OpenHelperManager} in {@link #onCreate(Bundle)} and
 * released again in {@link #onDestroy()}.
 * </p>
 */
public abstract class OrmLiteBaseActivity<H extends OrmLiteSqliteOpenHelper> extends Activity {

    /**
     * Assigned in onCreate and set back to null by releaseHelper. It is volatile, so a value
     * written on one thread is visible to reads on any other thread.
     */
    public volatile H helper;

    public static Logger logger = LoggerFactory.getLogger(OrmLiteBaseActivity.class);

    /**
     * Get a helper for this action.
     */
    @SuppressWarnings("unchecked")
    public H getHelper(Context context) {
        // The helper taken in onCreate is handed out again, so onDestroy's one release closes it.
        if (helper != null) {
            return helper;
        }
        // The cast is unchecked. A helper of some other type only fails later, where the result is
        // used as H.
        H newHelper = (H) OpenHelperManager.getHelper(context);
        logger.trace("{}: got new helper {} from OpenHelperManager", this, newHelper);
        return newHelper;
    }

    /**
     * Release the helper that was previously returned by a call to {@link #getHelper}.
     */
    public void releaseHelper(H helperToRelease) {
        OpenHelperManager.releaseHelper();
        logger.trace("{}: helper {} was released, set to null", this, helperToRelease);
        // Clearing the field lets a later onCreate fetch a new helper instead of reusing a
        // released one.
        helper = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A helper assigned before onCreate runs is kept, and getHelper is not called.
        if (helper == null) {
            helper = getHelper(this);
        }
        // The helper is assigned before super.onCreate, so it is already set when this returns to
        // a subclass override.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseHelper(helper);
    }

    @Override
    public String toString() {
        // Gives the base class name plus the inherited hash in hex, for example
        // "OrmLiteBaseActivity@1b6d3586".
        return OrmLiteBaseActivity.class.getSimpleName() + "@" + Integer.toHexString(super.hashCode());
    }
}
