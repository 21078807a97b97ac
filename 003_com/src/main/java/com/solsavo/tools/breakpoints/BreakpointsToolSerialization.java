/*
 * Maps a BreakpointsConfiguration to and from its serialized form under the type name
 * "breakpoints". Both configure overloads cast their argument and delegate to
 * configureBreakpoints. That method binds the inherited settings through super.configure first,
 * then the breakpoint list.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;

import org.eclipse.jdt.annotation.NonNull;

public final class BreakpointsToolSerialization extends AbstractEnabledToolConfiguration.Serialization {

  @Override
  public final @NonNull String typeName() {
    return "breakpoints";
  }

  private void configureBreakpoints(@NonNull PropertyBinder r, @NonNull String version, @NonNull BreakpointsConfiguration tool, @NonNull SerializationContext f) {
    super.configure(r, version, tool, f);

    // Each list element goes through a new BreakpointSerializer. Reading stores the list through
    // setBreakpoints, which throws NullPointerException on null.
    r.bindObjectList("breakpoints", BreakpointSerializer::new, tool::getBreakpoints, tool::setBreakpoints);
  }

  @Override
  public final @NonNull Class<@NonNull BreakpointsConfiguration> getConfigurationClass() {
    return BreakpointsConfiguration.class;
  }

  @Override
  public final void configure(@NonNull PropertyBinder r, @NonNull String version, @NonNull AbstractEnabledToolConfiguration tool, @NonNull SerializationContext f) {
    configureBreakpoints(r, version, (BreakpointsConfiguration) tool, f);
  }

  @Override
  public final void configure(@NonNull PropertyBinder r, @NonNull String version, @NonNull Object tool, @NonNull SerializationContext f) {
    configureBreakpoints(r, version, (BreakpointsConfiguration) tool, f);
  }

  @Override
  public final @NonNull Object newInstance() {
    // A new configuration starts with an empty breakpoint list.
    return new BreakpointsConfiguration();
  }

}
