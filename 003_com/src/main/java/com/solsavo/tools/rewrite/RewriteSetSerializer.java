/*
 * Maps a RewriteSet to the named type rewriteSet by binding its active flag, name, hosts and rules
 * to getter and setter pairs. Hosts are delegated to LocationPatternConfigurationSerializer and
 * each rule to RewriteRuleSerializer.
 */
package com.solsavo.tools.rewrite;

import com.solsavo.config.LocationPatternConfigurationSerializer;
import com.xk72.serialization.NamedSerializer;
import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class RewriteSetSerializer implements NamedSerializer {

    @Override
    public final @NonNull String typeName() {
        return "rewriteSet";
    }

    @Override
    public final void configure(@NonNull PropertyBinder b, @NonNull String name, @NonNull Object instance, @NonNull SerializationContext ctx) {
        final RewriteSet set = (RewriteSet) instance;
        b.bindBoolean("active", set::isActive, set::setActive);
        b.bindNamed("name", String.class, set::getName, set::setName);
        b.bindObject("hosts", LocationPatternConfigurationSerializer::new, set::getHosts, set::setHosts);
        // The rule list is bound as a whole through getRules and setRules, with each element
        // handled by a RewriteRuleSerializer made from the constructor reference.
        b.bindObjectList("rules", RewriteRuleSerializer::new, set::getRules, set::setRules);
    }

    @Override
    public final @NonNull Object newInstance() {
        // Supplies the empty RewriteSet whose properties configure binds.
        return new RewriteSet();
    }

}
