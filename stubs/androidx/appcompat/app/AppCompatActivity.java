// Stands in for androidx.appcompat.app.AppCompatActivity (androidx.appcompat): a framework Activity.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    /** The window's action bar, or null when the theme has none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // Each call wraps the framework bar in a new ActionBar, whereas AppCompat returns the same
        // instance every time.
        return bar == null ? null : new ActionBar(bar);
    }
}
