/*
 * Carries one unchangeable status text to event subscribers, and @Keep stops shrinking from
 * removing or renaming the class.
 */
package com.ms.mss.commons.event;

import androidx.annotation.Keep;

/**
 * EventBus payload with a text such as "node_success" or "node_fail".
 */
@Keep
public final class Message {
    public final String message;

    public Message(String message) {
        this.message = message;
    }
}
