package com.ms.mss.network.model;

public class ShareResponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public String inviteUrl;

        public String getInviteUrl() {
            return inviteUrl;
        }
    }
}
