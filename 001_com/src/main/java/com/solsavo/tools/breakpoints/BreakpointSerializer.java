package com.solsavo.tools.breakpoints;

import com.solsavo.config.serialization.LocationSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.NamedSerializer;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Maps a BreakpointRule to a "breakpoint" element with location, scheme, request, response and
 * enabled. These names are the stored format, so renaming one stops existing configurations from
 * reading back that value.
 */
public final class BreakpointSerializer implements NamedSerializer
{
    @Override
    public final @NonNull String typeName()
    {
        return "breakpoint";
    }

    @Override
    public final void configure(@NonNull PropertyBinder node, @NonNull String s, @NonNull Object bean, @NonNull SerializationContext context)
    {
        BreakpointRule breakpoint = (BreakpointRule) bean;
        node.bindObject("location", LocationSerializer::new, breakpoint::getLocation, breakpoint::setLocation);
        node.bindNamed("scheme", String.class, breakpoint::getScheme, breakpoint::setScheme);
        node.bindBoolean("request", breakpoint::isRequest, breakpoint::setRequest);
        node.bindBoolean("response", breakpoint::isResponse, breakpoint::setResponse);
        node.bindBoolean("enabled", breakpoint::isEnabled, breakpoint::setEnabled);
    }

    @Override
    public final @NonNull Object newInstance()
    {
        // Empty bean that deserialization fills through the setters bound in configure.
        return new BreakpointRule();
    }
}
