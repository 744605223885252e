/*
 * Fieldless final marker whose type alone is the signal; @Keep preserves it.
 */
package com.ms.mss.commons.event;

import androidx.annotation.Keep;

@Keep
public final class RefreshUserInfoMessage {
}
