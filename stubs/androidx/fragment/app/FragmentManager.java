// Stands in for androidx.fragment.app.FragmentManager (androidx.fragment): the activity's android.app.FragmentManager.
package androidx.fragment.app;

import android.app.Fragment;

public class FragmentManager {
    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /**
     * Gives the framework's android.app.Fragment, whereas androidx returns an
     * androidx.fragment.app.Fragment.
     */
    public Fragment findFragmentByTag(String tag) {
        return manager.findFragmentByTag(tag);
    }
}
