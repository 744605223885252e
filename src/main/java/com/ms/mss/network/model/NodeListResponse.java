package com.ms.mss.network.model;

import java.util.List;

public class NodeListResponse extends BaseResponse {
    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * The client's sign is the MD5 of Gson's JSON of this list, so the fields keep the order and
     * types in which the server sends them.
     */
    public static class DataBean {
        public int node_id;
        public String server;
        public String serverPort;
        public String nodeType;
        public String method;
        public int methodLevel;
        public String protocol;
        /** "location|label|category", e.g. "US|Los Angeles|V". */
        public String remark;
        public int nodeLevel;

        public int getNode_id() {
            return node_id;
        }

        public String getServer() {
            return server;
        }

        public String getServerPort() {
            return serverPort;
        }

        public String getNodeType() {
            return nodeType;
        }

        public String getMethod() {
            return method;
        }

        public int getMethodLevel() {
            return methodLevel;
        }

        public String getProtocol() {
            return protocol;
        }

        public String getRemark() {
            return remark;
        }

        public int getNodeLevel() {
            return nodeLevel;
        }
    }
}
