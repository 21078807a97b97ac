package com.solsavo.config;

import java.text.DecimalFormat;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * All fields take part in equals and hashCode.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class ThrottlingConfiguration {

    protected double downstreamKbps;

    protected double upstreamKbps;

    protected int downstreamPercent;

    protected int upstreamPercent;

    protected int latencyMs;

    /**
     * chunkPercent and the burst and latency percents default to 100. The constructor below leaves
     * them at that value.
     */
    protected int chunkPercent = 100;

    /**
     * Data chunks of this size are transferred at the specified percent speed.
     * Default: 10KB.
     */
    protected int chunkKb = 10;

    protected int packetLossPercent;

    protected int downstreamBurstPercent = 100;

    protected int upstreamBurstPercent = 100;

    protected int latencyPercent = 100;

    public ThrottlingConfiguration() {
    }

    public ThrottlingConfiguration(final double downstreamKbps, final double upstreamKbps, final int downstreamPercent, final int upstreamPercent,
            final int latencyMs, final int packetLossPercent) {
        this.downstreamKbps = downstreamKbps;
        this.upstreamKbps = upstreamKbps;
        this.downstreamPercent = downstreamPercent;
        this.upstreamPercent = upstreamPercent;
        this.latencyMs = latencyMs;
        this.packetLossPercent = packetLossPercent;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // At most two decimals, with no trailing zeros: 56.789 becomes "56.79" and 128.0 becomes
        // "128".
        final DecimalFormat df = new DecimalFormat("#.##");

        sb.append(df.format(downstreamKbps));
        sb.append("k @ ");
        sb.append(downstreamPercent);
        sb.append("% / ");
        sb.append(df.format(upstreamKbps));
        sb.append("k @ ");
        sb.append(upstreamPercent);
        sb.append("% ");
        sb.append(latencyMs);
        sb.append("ms [");
        sb.append(chunkPercent);
        sb.append("% per ");
        sb.append(chunkKb);
        sb.append(" KB] (");
        sb.append(downstreamBurstPercent);
        sb.append(", ");
        sb.append(upstreamBurstPercent);
        sb.append(") ");
        sb.append(latencyPercent);
        sb.append("%");

        return sb.toString();
    }
}
