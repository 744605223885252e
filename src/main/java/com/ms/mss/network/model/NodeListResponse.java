/*
 * Carries the node list answer as DataBean entries, each one mirroring one node object from the
 * server's JSON.
 */
package com.ms.mss.network.model;

import java.util.List;

public class NodeListResponse extends BaseResponse {
    public List<DataBean> data;

    /**
     * The client's sign is the MD5 of Gson's JSON of this list, so the fields keep the order and
     * types in which the server sends them.
     */
    public static class DataBean {
        /**
         * Names like node_id keep the answer's own keys because Gson maps JSON keys to fields by
         * field name.
         */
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
    }
}
