/*
 * Carries a list of speed test tasks, one per node, each read into a DataBean. When the answer
 * lacks data, Gson leaves the list null rather than empty.
 */
package com.ms.mss.network.model;

import java.util.List;

public class SpeedTestResponse extends BaseResponse {
    public List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One task: the node it is for, the seconds of each phase (also the number of latency
     * probes), the extra connections and the "host:port" endpoints.
     */
    public static class DataBean {
        public int nodeId;
        public int speedTime;
        public int thread;
        public String downloadUrl;
        public String uploadUrl;
    }
}
