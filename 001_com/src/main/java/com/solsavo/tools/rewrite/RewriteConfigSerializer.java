/*
 * Maps a RewriteConfiguration onto a serialization node under the key "rewrite". Both configure
 * overloads cast the incoming object and pass it to one private helper. The helper lets the
 * superclass register its properties, then adds the "debugging" flag and the "sets" list, whose
 * elements are built with RewriteSetSerializer. createConfiguration supplies the empty instance
 * that reading fills in.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.tools.spi.AbstractEnabledToolConfiguration;
import com.solsavo.tools.spi.AbstractEnabledToolConfiguration$Serialization;
import com.solsavo.tools.rewrite.RewriteRuleSerializer;
import com.xk72.serialization.SerializationNode;

import org.eclipse.jdt.annotation.NonNull;

public final class RewriteConfigSerializer extends AbstractEnabledToolConfiguration$Serialization {

	private void configureRewrite(@NonNull SerializationNode node, @NonNull String key, @NonNull RewriteConfiguration rewriteConfiguration,
			@NonNull RewriteRuleSerializer rewriteRuleSerializer) {
		// The superclass registers its own properties on the node first, so the two rewrite
		// properties are added after them.
		super.configure(node, key, rewriteConfiguration, rewriteRuleSerializer);

		node.addProperty("debugging", rewriteConfiguration::getDebugging, rewriteConfiguration::setDebugging);
		// RewriteSetSerializer::new is the factory for the serializer of each element in the set
		// list, and the getter and setter pair reads and replaces the whole list.
		node.addProperty("sets", RewriteSetSerializer::new, rewriteConfiguration::getSets, rewriteConfiguration::setSets);
	}

	@Override
	public final @NonNull Class<@NonNull RewriteConfiguration> getConfigurationClass() {
		return RewriteConfiguration.class;
	}

	@Override
	public final @NonNull String getKey() {
		return "rewrite";
	}

	@Override
	public final void configure(@NonNull SerializationNode node, @NonNull String key, @NonNull AbstractEnabledToolConfiguration config,
			@NonNull RewriteRuleSerializer serializer) {
		// The cast throws ClassCastException for anything other than a RewriteConfiguration; both
		// overloads rely on the caller passing the type named by getConfigurationClass.
		final var rewriteConfiguration = (RewriteConfiguration) config;
		configureRewrite(node, key, rewriteConfiguration, serializer);
	}

	@Override
	public final void configure(@NonNull SerializationNode node, @NonNull String key, @NonNull Object configuration,
			@NonNull RewriteRuleSerializer serializer) {
		final var rewriteConfiguration = (RewriteConfiguration) configuration;
		configureRewrite(node, key, rewriteConfiguration, serializer);
	}

	@Override
	public final @NonNull Object createConfiguration() {
		return new RewriteConfiguration();
	}
}
