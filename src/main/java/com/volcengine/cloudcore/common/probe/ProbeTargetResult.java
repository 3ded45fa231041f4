package com.volcengine.cloudcore.common.probe;

import java.util.ArrayList;
import java.util.List;

/**
 * The servers the control plane names for a network probe (the probe device list reply).
 */
public class ProbeTargetResult {

    /**
     * Defaults to empty, though a parsed reply may still set it to null.
     */
    public List<Target> targets = new ArrayList<>();

    /**
     * One server: its address and data centre.
     */
    public static class Target {
        public String ip;
        public int port;
        public String dc_name;
    }
}
