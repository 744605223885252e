/*
 * Describes one installed app for a selectable list. Name, package, icon and the system-app flag
 * are fixed at construction, and selectedState is the only mutable field. equals and hashCode
 * cover all five fields, including selectedState, so changing the selection changes both the hash
 * and the equality of an instance.
 */
package app.model;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class AppInfo {

    public final String appName;
    public final String packageName;
    public final Drawable appIcon;
    public final boolean isSystemApp;
    /**
     * Kept as an int rather than a boolean; toString prints it under the label isSelected.
     */
    public int selectedState;
    // 构造函数
    public AppInfo(String appName, String packageName, Drawable appIcon, boolean isSystemApp, int selectedState) {
        this.appName = appName;
        this.packageName = packageName;
        this.appIcon = appIcon;
        this.isSystemApp = isSystemApp;
        this.selectedState = selectedState;
    }


    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getSelectedState() {
        return selectedState;
    }
    // selectedState 的 setter
    public void setSelectedState(int selectedState) {
        // The hash depends on selectedState, so while an instance is stored in a HashSet or used
        // as a HashMap key, calling this makes lookups for it miss.
        this.selectedState = selectedState;

    }
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // instanceof is false for null, so equals(null) returns false without reaching the field
        // comparisons.
        if (!(o instanceof AppInfo)) return false;
        AppInfo appInfo = (AppInfo) o;
        return isSystemApp == appInfo.isSystemApp &&
                selectedState == appInfo.selectedState &&
                Intrinsics.areEqual(appName, appInfo.appName) &&
                Intrinsics.areEqual(packageName, appInfo.packageName) &&
                Intrinsics.areEqual(appIcon, appInfo.appIcon);
    }

    @Override
    public int hashCode() {
        int result = appName != null ? appName.hashCode() : 0;
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        result = 31 * result + (appIcon != null ? appIcon.hashCode() : 0);
        result = 31 * result + (isSystemApp ? 1 : 0);
        result = 31 * result + selectedState;
        return result;
    }
    public String toString() {
        return "AppInfo(appName=" + appName + ", packageName=" + packageName +
                ", appIcon=" + appIcon + ", isSystemApp=" + isSystemApp +
                ", isSelected=" + selectedState + ")";
    }
}
