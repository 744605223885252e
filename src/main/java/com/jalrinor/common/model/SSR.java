/*
 * Carries one proxy entry's cipher, password, protocol and obfs settings on top of BaseProxy, as
 * public fields with plain accessors. Gson annotations map the JSON keys "obfs-param" and
 * "protocol-param" onto the two param fields.
 */
package com.jalrinor.common.model;

import com.google.gson.annotations.SerializedName;

public class SSR extends BaseProxy {

    public String cipher;
    public String obfs;
    /**
     * Without this annotation Gson would match the key "obfsparam", since by default it uses the
     * field name as written.
     */
    @SerializedName("obfs-param")
    public String obfsparam;
    public String password;
    public String protocol;
    @SerializedName("protocol-param")
    public String protocolparam;
    /**
     * Starts true and stays so unless setUdp, or a deserializer that writes this field, sets it to
     * false.
     */
    public boolean udp =true;

    public String getCipher() {
        return cipher;
    }

    public String getObfs() {
        return obfs;
    }

    public String getObfsparam() {
        return obfsparam;
    }

    public String getPassword() {
        return password;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getProtocolparam() {
        return protocolparam;
    }

    public boolean isUdp() {
        return udp;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public void setObfs(String obfs) {
        this.obfs = obfs;
    }

    public void setObfsparam(String obfsparam) {
        this.obfsparam = obfsparam;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setProtocolparam(String protocolparam) {
        this.protocolparam = protocolparam;
    }

    public void setUdp(boolean udp) {
        this.udp = udp;
    }
}
