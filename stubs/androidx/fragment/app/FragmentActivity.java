// Stands in for androidx.fragment.app.FragmentActivity (androidx.fragment), over the framework's fragments.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public FragmentManager getSupportFragmentManager() {
        // A new wrapper is made on each call, whereas androidx returns one manager per activity.
        return new FragmentManager(getFragmentManager());
    }
}
