/*
 * Callback interface told of a stop and handed an int socket value; @Keep guards it from
 * shrinking.
 */
package com.jalrinor.core.bridge;

import androidx.annotation.Keep;

@Keep
public interface TunCallback {

    void onStop();

    void onNewSocket(int socket);

}
