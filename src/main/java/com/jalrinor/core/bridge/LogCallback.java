/*
 * Callback interface that receives LogEvent objects; @Keep stops shrinking from removing or
 * renaming it.
 */
package com.jalrinor.core.bridge;

import androidx.annotation.Keep;

import com.jalrinor.core.event.LogEvent;

@Keep
public interface LogCallback {

    void onMessage(LogEvent event);

}
