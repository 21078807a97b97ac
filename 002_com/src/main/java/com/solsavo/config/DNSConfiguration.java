/*
 * Holds one DNS setting, preferIPv6addresses, a boxed Boolean that starts as false.
 */
package com.solsavo.config;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper=true)
public class DNSConfiguration extends AbstractConfiguration {

	private Boolean preferIPv6addresses = false;

}
