/*
 * Keeps named ConfigInitializer entries in a map. init passes the owner to each entry that is not
 * null, putConfig replaces an entry and fires a change, and addConfig only inserts new keys.
 */
package com.solsavo.config;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public final class ToolConfiguration extends AbstractConfiguration {

  private Map<String, ConfigInitializer> configs = new HashMap<>();

  @Override
  public void init(Configuration owner) {
    super.init(owner);
    // Null values may be stored, so they are skipped here.
    configs.values().forEach(c -> {
      if(c != null) {
        c.init(owner);
      }
    });
  }

  public ConfigInitializer getConfig(String key) {
    return configs.get(key);
  }

  public void putConfig(String key, ConfigInitializer value) {
    configs.put(key, value);
    // The event is named after the key and always reports null as the old value, even when an
    // entry was replaced.
    firePropertyChange(key, null, value);
  }

  public void addConfig(String key, ConfigInitializer value) {
    // putIfAbsent returns null when the key maps to null, so such a key is overwritten without an
    // exception. No change event is fired here.
    if(configs.putIfAbsent(key, value) != null) {
      throw new IllegalStateException("Tool configuration already existed.");
    }
  }

}
