/*
 * Describes the newest app version on offer: its number, its name, its release notes and whether
 * installing it is forced.
 */
package com.ms.mss.network.model;

public class VersionResponse extends BaseResponse {
    public DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Numeric, unlike versionName, so versions can be ordered by comparing this value.
         */
        public int versionNum;
        public String versionName;
        public String remark;
        /** 1: the update is forced. */
        public int isFocusUpdate;

        public int getVersionNum() {
            return versionNum;
        }

        public String getVersionName() {
            return versionName;
        }

        public String getRemark() {
            return remark;
        }

        public int getIsFocusUpdate() {
            return isFocusUpdate;
        }
    }
}
