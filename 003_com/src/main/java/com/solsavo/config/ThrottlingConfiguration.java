/*
 * Holds the parameters of a throttled connection: down and up bandwidth, a utilisation percentage
 * for each direction, latency, MTU, and reliability, quality and stability values. Lombok @Data
 * generates the accessors, and equality covers all fields but not the superclass. The fields are
 * protected, so subclasses can read them directly. toString renders the values as a single line.
 */
package com.solsavo.config;

import java.text.DecimalFormat;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class ThrottlingConfiguration {

    protected double bandwidthDown;

    protected double bandwidthUp;

    protected int utilisationDown;

    protected int utilisationUp;

    protected int latency;

    /**
     * reliability, lowQuality, highQuality and stability default to 100. The constructor below leaves
     * them at that value.
     */
    protected int reliability = 100;

    /**
     * Data chunks of this size are transferred at the specified percent speed.
     * Default: 10KB.
     */
    protected int reliabilityBlocksize = 10;

    /**
     * The no-argument constructor leaves mtu at 0.
     */
    protected int mtu;

    protected int lowQuality = 100;

    protected int highQuality = 100;

    protected int stability = 100;

    public ThrottlingConfiguration() {
    }

    /**
     * Only these six fields are set; the other five keep their field defaults.
     */
    public ThrottlingConfiguration(final double bandwidthDown, final double bandwidthUp, final int utilisationDown, final int utilisationUp,
            final int latency, final int mtu) {
        this.bandwidthDown = bandwidthDown;
        this.bandwidthUp = bandwidthUp;
        this.utilisationDown = utilisationDown;
        this.utilisationUp = utilisationUp;
        this.latency = latency;
        this.mtu = mtu;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // The #.## pattern drops trailing zeros and keeps at most two decimals, so 512.0 prints as
        // 512 and 1.456 as 1.46.
        final DecimalFormat df = new DecimalFormat("#.##");

        // Example: down 512, up 256, utilisation 80 and 90, latency 100 and defaults elsewhere
        // give "512k @ 80% / 256k @ 90% 100ms [100% per 10 KB] (100, 100) 100%".
        sb.append(df.format(bandwidthDown));
        sb.append("k @ ");
        sb.append(utilisationDown);
        sb.append("% / ");
        sb.append(df.format(bandwidthUp));
        sb.append("k @ ");
        sb.append(utilisationUp);
        sb.append("% ");
        sb.append(latency);
        sb.append("ms [");
        sb.append(reliability);
        sb.append("% per ");
        sb.append(reliabilityBlocksize);
        sb.append(" KB] (");
        sb.append(lowQuality);
        sb.append(", ");
        sb.append(highQuality);
        sb.append(") ");
        sb.append(stability);
        sb.append("%");

        return sb.toString();
    }
}
