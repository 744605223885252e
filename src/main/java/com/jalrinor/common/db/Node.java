/*
 * Plain persisted record read and written through DBHelper's nodeDao, with every field mapped to a
 * column by ORMLite's @DatabaseField and exposed through matching getters and setters. The int id
 * is assigned by the database on insert, while nodeId is a separate int that defaults to -1 until
 * set. Every field starts with a default, so a freshly built Node can be saved without calling any
 * setter.
 */
package com.jalrinor.common.db;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public final class Node {
    /**
     * Holds the moment the object was constructed; the field is final and has no setter.
     */
    @DatabaseField
    public final Date date = new Date();
    /**
     * downloadSpeed and uploadSpeed are plain ints starting at 0; this class sets no unit or range
     * for them.
     */
    @DatabaseField
    public int downloadSpeed;
    /**
     * Generated by the database on insert; until then it holds the Java default of 0.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String countryName = "";
    @DatabaseField
    public String host = "";
    /**
     * Starts at 0, unlike methodLevel, which starts at 1.
     */
    @DatabaseField
    public int level;
    /**
     * Stored as a free string; nothing in this class checks it against a list of allowed values.
     */
    @DatabaseField
    public String method = "rc4-md5";
    @DatabaseField
    public int methodLevel = 1;
    @DatabaseField
    public String name = "";
    /**
     * A value of -1 means nodeId was never set; it is a column of its own, apart from the
     * generated id.
     */
    @DatabaseField
    public int nodeId = -1;
    /**
     * Kept as a string with default "N" rather than as a boolean.
     */
    @DatabaseField
    public String premium = "N";
    @DatabaseField
    public String protocol = "tcp";
    /**
     * New nodes count as reachable until setReachable(false) is called.
     */
    @DatabaseField
    public boolean reachable = true;
    /**
     * Any int is accepted here; there is no port range check.
     */
    @DatabaseField
    public int remotePort = 8388;
    @DatabaseField
    public String type = "ssr";
    @DatabaseField
    public int uploadSpeed;
    /**
     * Starts at 0, while Favorite's userOrder starts at 1.
     */
    @DatabaseField
    public long userOrder;

    public final String getCountryName() {
        return this.countryName;
    }

    public final Date getDate() {
        return this.date;
    }

    public final int getDownloadSpeed() {
        return this.downloadSpeed;
    }

    public final String getHost() {
        return this.host;
    }

    public final int getId() {
        return this.id;
    }

    public final int getLevel() {
        return this.level;
    }

    public final String getMethod() {
        return this.method;
    }

    public final int getMethodLevel() {
        return this.methodLevel;
    }

    public final String getName() {
        return this.name;
    }

    public final int getNodeId() {
        return this.nodeId;
    }

    public final String getPremium() {
        return this.premium;
    }

    public final String getProtocol() {
        return this.protocol;
    }

    public final boolean getReachable() {
        return this.reachable;
    }

    public final int getRemotePort() {
        return this.remotePort;
    }

    public final String getType() {
        return this.type;
    }

    public final int getUploadSpeed() {
        return this.uploadSpeed;
    }

    public final long getUserOrder() {
        return this.userOrder;
    }

    public final void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public final void setDownloadSpeed(int downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void setMethod(String method) {
        this.method = method;
    }

    public final void setMethodLevel(int methodLevel) {
        this.methodLevel = methodLevel;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public final void setPremium(String premium) {
        this.premium = premium;
    }

    public final void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public final void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public final void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setUploadSpeed(int uploadSpeed) {
        this.uploadSpeed = uploadSpeed;
    }

    public final void setUserOrder(long userOrder) {
        this.userOrder = userOrder;
    }
}
