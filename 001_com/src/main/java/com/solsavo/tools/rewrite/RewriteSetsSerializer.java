/*
 * Describes how a RewriteExport, the object RewriteTool reads from and writes to rewrite set XML
 * files, is serialized. configure registers a single "rewriteSets" property whose elements use
 * RewriteSetSerializer and then ends the node. It answers to two aliases and creates empty
 * RewriteExport instances for reading into.
 */
package com.solsavo.tools.rewrite;

import java.util.LinkedHashSet;
import java.util.Set;

import com.solsavo.tools.rewrite.RewriteRuleSerializer;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TypeSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class RewriteSetsSerializer implements TypeSerializer {

	@Override
	public final @NonNull String getKey() {
		return "rewriteSets";
	}

	@Override
	public final @NonNull Set<String> getAliases() {
		// LinkedHashSet keeps insertion order, so the primary key comes before the array alias.
		var aliases = new LinkedHashSet<String>();
		aliases.add("rewriteSets");
		aliases.add("rewriteSet-array");
		return aliases;
	}

	@Override
	public final @NonNull Class<@NonNull RewriteExport> getConfigurationClass() {
		return RewriteExport.class;
	}

	@Override
	public final void configure(@NonNull SerializationNode node, @NonNull String key, @NonNull Object configuration,
			@NonNull RewriteRuleSerializer serializer) {
		var rewriteSets = (RewriteExport) configuration;
		node.addProperty("rewriteSets", RewriteSetSerializer::new, rewriteSets::getRewriteSets, rewriteSets::setRewriteSets);
		// The node is closed under the same name right after its only property is added.
		node.endNode("rewriteSets");
	}

	@Override
	public final @NonNull Object createConfiguration() {
		return new RewriteExport();
	}
}
