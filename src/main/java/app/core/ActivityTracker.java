/*
 * Keeps a process-wide list of open activities so the app can finish them all or exit at once.
 * Activities add and remove themselves; finishAll and exitApp walk the list.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, registered on create and removed on destroy (main thread).
 */
public final class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    /**
     * A plain ArrayList: registering the same activity twice lists it twice, and each unregister
     * removes only one entry.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        activities.add(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    public void removeActivity(Activity activity) {
        unregister(activity);
    }

    public void finishAll(Context context) {
        // Loops over a copy so the list may change during the loop without breaking the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared at once rather than waiting for each activity's onDestroy to unregister it.
        activities.clear();
    }

    /**
     * Finishes every activity and ends the app's process.
     */
    public void exitApp(Context context) {
        finishAll(context);
        // The process is killed right after finish is requested, so the activities' own shutdown
        // callbacks may not get to run.
        Process.killProcess(Process.myPid());
    }
}
