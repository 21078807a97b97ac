/*
 * Maps a ProxyConfig to and from serialized form: configure binds each named property to its
 * getter and setter, and createInstance supplies a new, empty ProxyConfig.
 */
package com.solsavo.config;

import com.xk72.serialization.ConfigurableSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class SessionConfigurationSerializer implements ConfigurableSerializer {

  @Override
  public final void configure(@NonNull PropertyBinder s, @NonNull String name, @NonNull Object o, @NonNull SerializationContext ctx) {
    // o must be a ProxyConfig; any other type fails here with a ClassCastException.
    ProxyConfig config = (ProxyConfig) o;

    s.property("limit",                           config::getLimit,         config::setLimit);
    s.property("maxTransactions",                 config::getMaxTransactions,   config::setMaxTransactions);
    s.property("maxWebSocketMessages",            config::getMaxWebSocketMessages,       config::setMaxWebSocketMessages);
    // The two host pattern lists are handled by their own LocationPatternsSerializer, created
    // through the constructor reference, instead of plain property handling.
    s.propertyWithSerializer("ignoreHosts", LocationPatternsSerializer::new,          config::getIgnoreHosts, config::setIgnoreHosts);
    s.propertyWithSerializer("recordHosts", LocationPatternsSerializer::new,          config::getRecordHosts,       config::setRecordHosts);
  }

  @Override
  public final @NonNull Object createInstance() {
    return newInstance();
  }

  public final @NonNull Object newInstance() {
    return new ProxyConfig();
  }

}
