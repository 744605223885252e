// Stands in for androidx.core.os.ConfigurationCompat (androidx.core): the configuration's own locale list.
package androidx.core.os;

import android.content.res.Configuration;
import android.os.LocaleList;

public final class ConfigurationCompat {
    private ConfigurationCompat() {
    }

    public static LocaleList getLocales(Configuration configuration) {
        return configuration.getLocales();
    }
}
