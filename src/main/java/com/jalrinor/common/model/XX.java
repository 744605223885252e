/*
 * Holds one proxy entry's level, method, passwd, protocol, user_id and udp flag on top of
 * BaseProxy, all as public fields with plain accessors.
 */
package com.jalrinor.common.model;

public class XX extends BaseProxy {


    public String level;
    public String method;
    public String passwd;
    public String protocol;
    /**
     * Boxed Boolean that starts true. setUdp(null) is accepted and getUdp then returns null, so a
     * caller that unboxes the result gets a NullPointerException.
     */
    public Boolean udp = true;
    public String user_id;


    public String getLevel() {
        return level;
    }

    public String getMethod() {
        return method;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getProtocol() {
        return protocol;
    }

    public Boolean getUdp() {
        return udp;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setUdp(Boolean udp) {
        this.udp = udp;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
