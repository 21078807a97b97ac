/*
 * Maps RewriteConfiguration to and from the "rewrite" element of the saved settings. Both public
 * configure overloads cast their argument and funnel into configureFields. That method binds the
 * inherited fields first, then the debugging flag and the list of sets, each entry of which is
 * handled by RuleSetEntry. createConfiguration supplies the empty instance that reading fills in.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.TextUpdateTask;

import org.eclipse.jdt.annotation.NonNull;

public final class RewriteConfigurationSerialization extends AbstractEnabledToolConfiguration.Serialization {
    @Override
    public final @NonNull Class<@NonNull RewriteConfiguration> getConfigurationClass() {
        return RewriteConfiguration.class;
    }

    private void configureFields(@NonNull TextUpdateTask task, @NonNull String name, @NonNull RewriteConfiguration configuration, @NonNull SerializationContext context) {
        // Binding the superclass fields first keeps the inherited fields ahead of the tool's own
        // fields in the task.
        super.configure(task, name, configuration, context);
        task.field("debugging", configuration::isDebugging, configuration::setDebugging);
        // RuleSetEntry::new supplies the per-element handler for the list of sets, which is read
        // through getSets and replaced whole through setSets.
        task.field("sets", RuleSetEntry::new, configuration::getSets, configuration::setSets);
    }

    @Override
    public final void configure(@NonNull TextUpdateTask task, @NonNull String name, @NonNull AbstractEnabledToolConfiguration configuration, @NonNull SerializationContext context) {
        // The cast throws ClassCastException if this is handed any other configuration type.
        configureFields(task, name, (RewriteConfiguration) configuration, context);
    }

    @Override
    public final @NonNull String getElementName() {
        return "rewrite";
    }

    @Override
    public final @NonNull Object createConfiguration() {
        return new RewriteConfiguration();
    }

    @Override
    public final void configure(@NonNull TextUpdateTask xml, @NonNull String name, @NonNull Object configuration, @NonNull SerializationContext context) {
        // This is the same path as the typed overload, reached when the caller holds only an
        // Object.
        configureFields(xml, name, (RewriteConfiguration) configuration, context);
    }
    
}
