/*
 * Maps a RewriteSet to a rewriteSet tag. It binds the active flag and name directly, the hosts
 * through LocationPatternsSerializer, and the rules as a list whose elements each use
 * RewriteRuleSerializer. newInstance gives the empty set that reading then fills.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.config.LocationPatternsSerializer;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TagSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class RewriteSetSerializer implements TagSerializer {

    @Override
    public final @NonNull String getTagName() {
        return "rewriteSet";
    }

    @Override
    public final void configure(final @NonNull SerializationNode node, final @NonNull String tag, final @NonNull Object value, final @NonNull SerializationContext context) {
        final var rewriteSet = (RewriteSet) value;
        final SerializationNode parent = node;
        node.bindBoolean("active", rewriteSet::isActive, rewriteSet::setActive);
        parent.bindValue("name", String.class, rewriteSet::getName, rewriteSet::setName);
        parent.bindObject("hosts", LocationPatternsSerializer::new, rewriteSet::getHosts, rewriteSet::setHosts);
        // Each rule is nested under this set with its own rewriteRule tag.
        parent.bindList("rules", RewriteRuleSerializer::new, rewriteSet::getRules, rewriteSet::setRules);
    }

    @Override
    public final @NonNull Object newInstance() {
        return new RewriteSet();
    }
}
