/*
 * Reads and writes BreakpointsConfiguration under the "breakpoints" tag. It first serializes the
 * inherited enabled-tool settings, then the rule list as children, each handled by a new
 * BreakpointSerializer. Both configure overloads cast the bean and route to the same private
 * method.
 */
package com.solsavo.tools.breakpoints;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.AbstractEnabledToolConfiguration$Serialization;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;

import org.eclipse.jdt.annotation.NonNull;

public final class BreakpointsConfigSerializer extends AbstractEnabledToolConfiguration$Serialization
{
    public final @NonNull String getTagName()
    {
        return "breakpoints";
    }

    private void configureBreakpoints(@NonNull SerializationNode node, @NonNull String s, @NonNull BreakpointsConfiguration bean, @NonNull SerializationContext context)
    {
        super.configure(node, s, bean, context);
        // The child name "breakpoints" is part of the stored format, so renaming it stops saved
        // rules from reading back.
        node.addChildren("breakpoints", BreakpointSerializer::new, bean::getBreakpoints, bean::setBreakpoints);
    }

    public final @NonNull Class<@NonNull BreakpointsConfiguration> getBeanClass()
    {
        return BreakpointsConfiguration.class;
    }

    public final void configure(@NonNull SerializationNode node, @NonNull String s, @NonNull AbstractEnabledToolConfiguration bean, @NonNull SerializationContext context)
    {
        this.configureBreakpoints(node, s, (BreakpointsConfiguration) bean, context);
    }

    public final void configure(@NonNull SerializationNode node, @NonNull String s, @NonNull Object bean, @NonNull SerializationContext context)
    {
        this.configureBreakpoints(node, s, (BreakpointsConfiguration) bean, context);
    }

    public final @NonNull Object createBean()
    {
        // Reading starts from this bean, whose rule list begins empty.
        return new BreakpointsConfiguration();
    }
}
