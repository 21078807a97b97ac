package com.solsavo.config;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DNSConfiguration extends BaseConfiguration {

  /**
   * Defaults to false until set.
   */
  private boolean preferIPv6addresses;

}
