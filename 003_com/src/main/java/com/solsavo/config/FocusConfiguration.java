/*
 * Holds the host patterns; init runs the base initialisation first and then calls removeIncomplete
 * on the hosts configuration.
 */
package com.solsavo.config;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class FocusConfiguration extends AbstractConfiguration {
    private LocationPatternConfiguration hosts = new LocationPatternConfiguration();

    @Override
    public void init(final Configuration context) {
        super.init(context);
        hosts.removeIncomplete();
    }
}
