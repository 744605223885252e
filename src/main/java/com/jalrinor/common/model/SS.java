/*
 * Holds the cipher and password for one proxy entry on top of BaseProxy, as public fields with
 * plain getters and setters.
 */
package com.jalrinor.common.model;

public class SS extends BaseProxy {

    public String cipher;
    public String password;

    public String getCipher() {
        return cipher;
    }

    public String getPassword() {
        return password;
    }

    public void setCipher(String cipher) {
        this.cipher = cipher;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
