// Stands in for androidx.multidex.MultiDex: the JVM host loads every class from one class path, so there is nothing to install.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
