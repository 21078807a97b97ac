/*
 * A ThrottlingProfile with a display name. The constructors pass the network figures to the
 * parent, toString shows only the name, and matchesCharacteristics checks whether another profile
 * has the same figures, whatever its name.
 */
package com.solsavo.config;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(
        callSuper = true
)
public class NamedNetworkCharacteristics
        extends ThrottlingProfile {

    /**
     * Shown by toString and included in the Lombok equals, but not checked by
     * matchesCharacteristics.
     */
    private String name;

    public NamedNetworkCharacteristics() {
        super();
    }

    /**
     * Passes the six figures to the ThrottlingProfile constructor. The five other fields compared
     * in matchesCharacteristics keep whatever that constructor gives them.
     */
    public NamedNetworkCharacteristics(
            final String name,
            final double downKbps,
            final double upKbps,
            final int roundTripMs,
            final int packetLossPercent,
            final int chunkPercent,
            final int chunkSizeKb) {
        super(
                downKbps,
                upKbps,
                roundTripMs,
                packetLossPercent,
                chunkPercent,
                chunkSizeKb);
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns only the name, which is null after the no-argument constructor until a name is
        // set.
        return getName();
    }

    /**
     * Compares eleven inherited fields in turn and returns false at the first difference. Because
     * the name is skipped, a named profile and an unnamed one with equal figures match. A null
     * argument throws NullPointerException at the first field access.
     */
    public final boolean matchesCharacteristics(final ThrottlingProfile object) {
        // Comparing bit patterns, as Double.equals does, makes NaN match NaN but keeps 0.0 and
        // -0.0 apart.
        if (Double.doubleToLongBits(downstreamKbps) != Double.doubleToLongBits(object.downstreamKbps)) {
            return false;
        }
        if (Double.doubleToLongBits(upstreamKbps) != Double.doubleToLongBits(object.upstreamKbps)) {
            return false;
        }
        if (roundTripMs != object.roundTripMs) {
            return false;
        }
        if (packetLossPercent != object.packetLossPercent) {
            return false;
        }
        if (chunkPercent != object.chunkPercent) {
            return false;
        }
        if (chunkSizeKb != object.chunkSizeKb) {
            return false;
        }
        if (utilizationPercent != object.utilizationPercent) {
            return false;
        }
        if (stabilityPercent != object.stabilityPercent) {
            return false;
        }
        if (reliabilityPercent != object.reliabilityPercent) {
            return false;
        }
        if (downstreamUtilization != object.downstreamUtilization) {
            return false;
        }
        if (upstreamUtilization != object.upstreamUtilization) {
            return false;
        }
        return true;
    }

}
