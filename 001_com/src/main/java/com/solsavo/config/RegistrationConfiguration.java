/*
 * Holds a registration name and key, with Lombok accessors and equality that include superclass
 * state.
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
