/*
 * Carries the account details from the user query: device count, invite code, membership class and
 * expiry, registration date, email and sign.
 */
package com.ms.mss.network.model;

public class UserResponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Every value is kept as the server sends it; classType, classExpire and regDate stay strings
     * and nothing here parses them, so any date or class handling happens in the code that reads
     * them.
     */
    public static class DataBean {
        public int deviceNum;
        public String inviteCode;
        public String classType;
        public String classExpire;
        public String regDate;
        public String email;
        public String sign;

        public int getDeviceNum() {
            return deviceNum;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public String getClassType() {
            return classType;
        }

        public String getClassExpire() {
            return classExpire;
        }

        public String getRegDate() {
            return regDate;
        }

        public String getEmail() {
            return email;
        }

        public String getSign() {
            return sign;
        }
    }
}
