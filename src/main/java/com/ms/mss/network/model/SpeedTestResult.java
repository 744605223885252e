package com.ms.mss.network.model;

import java.util.List;

/**
 * One node's samples: download and upload rates (bits/s), latency probes (ms), jitter and the
 * node id.
 */
public class SpeedTestResult {
    public List<Double> d;
    public List<Double> u;
    public String jit;
    public String nid;
    public List<Long> tcping;

    public List<Double> getD() {
        return d;
    }

    public void setD(List<Double> d) {
        this.d = d;
    }

    public List<Double> getU() {
        return u;
    }

    public void setU(List<Double> u) {
        this.u = u;
    }

    public String getJit() {
        return jit;
    }

    public void setJit(String jit) {
        this.jit = jit;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public List<Long> getTcping() {
        return tcping;
    }

    public void setTcping(List<Long> tcping) {
        this.tcping = tcping;
    }
}
