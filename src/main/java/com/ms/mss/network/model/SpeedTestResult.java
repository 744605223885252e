/*
 * Holds one node's collected speed test samples under the short keys d, u, jit, nid and tcping.
 */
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
}
