/*
 * Wraps the invitation link that the server returns in data.inviteUrl.
 */
package com.ms.mss.network.model;

public class ShareResponse extends BaseResponse {
    public DataBean data;

    public static class DataBean {
        public String inviteUrl;
    }
}
