/*
 * Zero-argument function object that returns a new empty Intent on every invoke; AppState uses
 * INSTANCE as its default intent factory.
 */
package app.core2;

import android.content.Intent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DefaultIntentFactory extends Lambda<Intent> implements Function0<Intent> {
    public static final DefaultIntentFactory INSTANCE = new DefaultIntentFactory();

    public DefaultIntentFactory() {
        super(0);
    }

    @Override
    public final Intent invoke() {
        return new Intent();
    }
}
