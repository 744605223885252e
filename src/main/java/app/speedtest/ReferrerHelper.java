/*
 * Looks up which package installed this app and saves it as the install source.
 */
package app.speedtest;

import android.app.Application;

import app.core2.AppState;

import com.ms.mss.app.MSSApplication;

public final class ReferrerHelper {
    /**
     * Stores where the app was installed from (the installer's package, e.g. the Play Store) as
     * "source" in AppState's preference store, which API headers and web pages send along.
     * Nothing is stored when the platform names no installer.
     */
    public static void fetchReferrerSource() {
        Application app = MSSApplication.Companion.getInstance();
        // The app's own package name is passed, and that package is always installed, so the
        // lookup cannot fail for an unknown name.
        String installer = app.getPackageManager().getInstallerPackageName(app.getPackageName());
        // With null, any source stored earlier is left as it was, not cleared.
        if (installer != null) {
            AppState.getPreferenceStore().putString("source", installer);
        }
    }
}
