/*
 * A ConfigLegacyListAdapter for ThrottledHost entries that adds only a fixed toString. Lombok
 * builds equals and hashCode including the parent's fields.
 */
package com.solsavo.config;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(
        callSuper = true
)
public final class ThrottleHostLegacyAdapter
        extends ConfigLegacyListAdapter<ThrottledHost> {

    @Override
    public String toString() {
        return "ConfigLegacyListAdapter.ThrottleHostConfigationLegacyAdapter()";
    }

}
