/*
 * Base for the API's response classes: subclasses add a typed data field, while ret and msg are
 * read through the getters here.
 */
package com.ms.mss.network.model;

/**
 * Every answer of the API carries ret (1 success, 2 unchanged, 3 login expired, -1 update needed,
 * other values a failure) and a message.
 */
public class BaseResponse {
    public int ret;
    public String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
