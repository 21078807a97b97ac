/*
 * Stores three integration switches, with HTTP and startup enabled and SOCKS off by default.
 */
package com.solsavo.config;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Only the three included flags and the superclass state take part in equals and hashCode.
 */
@EqualsAndHashCode(callSuper = true, onlyExplicitlyIncluded = true)
public class IntegrationConfiguration extends AbstractConfiguration {
	@Getter
	@Setter
	@EqualsAndHashCode.Include
	private boolean useHTTP = true;
	
	@Getter
	@Setter
	@EqualsAndHashCode.Include
	private boolean useSOCKS = false;
	
	@Getter
	@Setter
	@EqualsAndHashCode.Include
	private boolean enableAtStartup = true;

	@Override
	public String toString() {
		// Builds the text from the getters of all three flags.
		return "ProxyConfiguration.IntegrationConfiguration(useHTTP=" + isUseHTTP() + ", useSOCKS=" + isUseSOCKS()
				+ ", enableAtStartup=" + isEnableAtStartup() + ")";
	}
}
