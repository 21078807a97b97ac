/*
 * Maps a rewrite tool configuration to and from named properties. It first binds the base
 * enabled-tool fields, then the debugging flag and the list of rewrite sets.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class RewriteConfigSerializer extends AbstractEnabledToolConfiguration.Serialization {

    private void configureFields(@NonNull PropertyBinder propertyBinder, @NonNull String propertyName, @NonNull RewriteConfiguration rewriteConfiguration, @NonNull SerializationContext serializationContext) {
        // The base class fields are bound before the rewrite-specific ones, so the subclass adds
        // to the inherited property set rather than replacing it.
        super.configure(propertyBinder, propertyName, rewriteConfiguration, serializationContext);
        propertyBinder.bindBoolean("debugging", rewriteConfiguration::isDebugging, rewriteConfiguration::setDebugging);
        // List elements are read and written through RewriteSetSerializer instances supplied by
        // constructor reference.
        propertyBinder.bindObjectList("sets", RewriteSetSerializer::new, rewriteConfiguration::getSets, rewriteConfiguration::setSets);
    }

    @Override
    public final @NonNull Class<@NonNull RewriteConfiguration> getConfigurationClass() {
        return RewriteConfiguration.class;
    }

    @Override
    public final @NonNull String typeName() {
        return "rewrite";
    }

    /**
     * Both configure overloads cast to RewriteConfiguration, so passing any other configuration
     * type throws ClassCastException.
     */
    @Override
    public final void configure(@NonNull PropertyBinder propertyBinder, @NonNull String propertyName, @NonNull AbstractEnabledToolConfiguration abstractEnabledToolConfiguration, @NonNull SerializationContext serializationContext) {
        configureFields(propertyBinder, propertyName, (RewriteConfiguration) abstractEnabledToolConfiguration, serializationContext);
    }

    @Override
    public final void configure(@NonNull PropertyBinder propertyBinder, @NonNull String propertyName, @NonNull Object object, @NonNull SerializationContext serializationContext) {
        configureFields(propertyBinder, propertyName, (RewriteConfiguration) object, serializationContext);
    }

    /**
     * A fresh instance starts with an empty sets list, which deserialization then fills through
     * setSets.
     */
    @Override
    public final @NonNull Object newInstance() {
        return new RewriteConfiguration();
    }

}
