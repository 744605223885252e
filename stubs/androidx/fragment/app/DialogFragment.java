// Stands in for androidx.fragment.app.DialogFragment (androidx.fragment): an android.app.DialogFragment.
package androidx.fragment.app;

import android.app.Activity;

public class DialogFragment extends android.app.DialogFragment {
    public void show(FragmentManager manager, String tag) {
        show(manager.manager, tag);
    }

    /**
     * Returns a plain Activity, whereas androidx returns a FragmentActivity; the null check and
     * its message are the same.
     */
    public final Activity requireActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return activity;
    }
}
