/*
 * Holds one proxy entry's uuid, alterId, cipher, network and udp flag on top of BaseProxy, as
 * public fields with plain getters and setters.
 */
package com.jalrinor.common.model;

public class VMESS extends BaseProxy {


    public int alterId;
    public String cipher;
    public String network;
    /**
     * Unlike the udp fields of SSR and XX, this one has no initializer, so it starts false, just
     * as alterId starts at 0.
     */
    public boolean udp;
    public String uuid;

    public int getAlterId() {
        return alterId;
    }

    public String getCipher() {
        return cipher;
    }

    public String getNetwork() {
        return network;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isUdp() {
        return udp;
    }

    public void setAlterId(int alterId) {
        this.alterId = alterId;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setUdp(boolean udp) {
        this.udp = udp;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
