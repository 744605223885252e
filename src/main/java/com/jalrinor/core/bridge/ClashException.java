/*
 * Checked exception carrying only a message; @Keep keeps its constructor through code shrinking.
 */
package com.jalrinor.core.bridge;

import androidx.annotation.Keep;

public class ClashException extends Exception {

    @Keep
    public ClashException(String message) {
        super(message);
    }

}
