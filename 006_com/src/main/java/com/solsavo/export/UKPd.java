/*
 * Holds a string-to-string flag map, a sessionTimers value and an enabled switch. Lombok builds
 * equals and hashCode from all three fields, while toString shows only timers and flags.
 */
package com.solsavo.export;

import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public final class UKPd {

  private OPER sessionTimers;

  private final Map<String, String> flags = new HashMap<>();

  private boolean enabled;

  public final String MOZI(String name) {
    return flags.get(name);
  }

  public final void MOZI(String name, String value) {
    flags.put(name, value);
  }

  public final void vpYq(String enabled) {
    // Boolean.valueOf gives true only for "true" in any case; null or any other text gives false.
    this.enabled = Boolean.valueOf(enabled);
  }

  @Override
  public final String toString() {
    return "sessionTimers: " + sessionTimers + " flags: " + flags;
  }

  public final OPER MOZI() {
    return sessionTimers;
  }

  public final boolean vpYq() {
    return enabled;
  }

  public final void MOZI(OPER sessionTimers) {
    this.sessionTimers = sessionTimers;
  }
}
