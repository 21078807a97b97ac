/*
 * Holds a registration name and key, and inherits change notification from AbstractConfiguration.
 */
package com.solsavo.config;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public final class RegistrationConfiguration extends AbstractConfiguration {
	
	private String name;
	
	private String key;
	
}
