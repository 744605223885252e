/*
 * Mutable holder for five values describing a node: region, city, delay text, locale and a best
 * tcping figure. Fields are public and also reachable through final getters and setters, so either
 * route reads and writes the same state.
 */
package com.ms.mss.commons.event;

import androidx.annotation.Keep;

@Keep
public final class NodeMessage {
    public String region;
    public String city;
    public String delay;
    public String locale;
    /**
     * Boxed Long, so it may be null, unlike a primitive; unboxing a null here throws.
     */
    public Long bestTcping;

    /**
     * Stores each argument as given, with no checks.
     */
    public NodeMessage(String region, String city, String delay, String locale, Long bestTcping) {
        this.region = region;
        this.city = city;
        this.delay = delay;
        this.locale = locale;
        this.bestTcping = bestTcping;
    }

    public final Long getBestTcping() {
        return this.bestTcping;
    }

    public final String getCity() {
        return this.city;
    }

    public final String getDelay() {
        return this.delay;
    }

    public final String getLocale() {
        return this.locale;
    }

    public final String getRegion() {
        return this.region;
    }

    public final void setBestTcping(Long bestTcping) {
        this.bestTcping = bestTcping;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setDelay(String delay) {
        this.delay = delay;
    }

    public final void setLocale(String locale) {
        this.locale = locale;
    }

    public final void setRegion(String region) {
        this.region = region;
    }
}
