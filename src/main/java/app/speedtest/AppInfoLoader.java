/*
 * Builds the list of installed apps that request network access, each as an AppInfo made from its
 * label, package name, icon and a system-app flag.
 */
package app.speedtest;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.model.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;

import rx.Observable;

public final class AppInfoLoader {
    /**
     * Emits, on subscription, every installed app but this one that requests INTERNET, each
     * unselected.
     */
    public static Observable<ArrayList<AppInfo>> getInternetAppsObservable(Context context) {
        // fromCallable defers the package scan to subscription and runs it on the subscribing
        // thread, so callers choose the scheduler; an exception thrown inside reaches onError.
        return Observable.fromCallable(() -> {
            PackageManager pm = context.getPackageManager();
            ArrayList<AppInfo> apps = new ArrayList<>();
            for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
                // Packages requesting no permissions have a null array and are skipped before the
                // INTERNET check could fail on it.
                if (info.requestedPermissions == null || info.packageName.equals(context.getPackageName())
                        || !Arrays.asList(info.requestedPermissions).contains(Manifest.permission.INTERNET)) {
                    continue;
                }
                ApplicationInfo app = info.applicationInfo;
                // The FLAG_SYSTEM bit marks apps installed as part of the system image.
                apps.add(new AppInfo(app.loadLabel(pm).toString(), info.packageName, app.loadIcon(pm),
                        (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0, 0));
            }
            return apps;
        });
    }
}
