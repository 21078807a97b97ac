/*
 * Holds one DNS setting, whether IPv6 addresses are preferred, which defaults to false.
 */
package com.solsavo.config;

import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class DNSConfiguration extends AbstractConfiguration {
    private boolean preferIPv6addresses;
}
