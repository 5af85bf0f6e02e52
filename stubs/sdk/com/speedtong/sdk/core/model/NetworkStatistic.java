// Stand-in for the speedtong/CCP VoIP SDK (per-call traffic, cumulative bytes).
package com.speedtong.sdk.core.model;

public class NetworkStatistic {
    private final long txBytes, rxBytes;

    public NetworkStatistic(long txBytes, long rxBytes) {
        this.txBytes = txBytes;
        this.rxBytes = rxBytes;
    }

    public long getTxBytes() { return txBytes; }

    public long getRxBytes() { return rxBytes; }
}
