/*
 * Named network bounds that pass every value straight to NamedNetworkCharacteristics.
 */
package com.solsavo.config;

public final class DefaultNamedBounds extends NamedNetworkCharacteristics {
    public DefaultNamedBounds(String name, double upstreamKbps, double downstreamKbps, int upstreamUtilization,
                              int downstreamUtilization, int roundTripMs, int chunkSizeKb) {
        super(name, upstreamKbps, downstreamKbps, upstreamUtilization, downstreamUtilization, roundTripMs, chunkSizeKb);
    }

    public DefaultNamedBounds(String name, double kbps, int roundTripMs) {
        // Symmetric shortcut: kbps is used both ways, each utilization is 100 and chunkSizeKb is
        // 1500.
        super(name, kbps, kbps, 100, 100, roundTripMs, 1500);
    }
}
