/*
 * Maps each field of a rewrite rule to a named property so that rules can be saved and restored.
 */
package com.solsavo.tools.rewrite;

import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.NamedSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class RewriteRuleSerializer implements NamedSerializer {

    @Override
    public final @NonNull String typeName() {
        return "rewriteRule";
    }

    @Override
    public final void configure(@NonNull PropertyBinder propertyBinder, @NonNull String propertyName, @NonNull Object object, @NonNull SerializationContext serializationContext) {
        // The property names are the persisted keys, so renaming one stops saved configurations
        // from restoring that field.
        final RewriteRule rewriteRule = (RewriteRule) object;
        propertyBinder.bindBoolean("active", rewriteRule::isActive, rewriteRule::setActive);
        // The rule type and the replace type below are stored as plain integers.
        propertyBinder.bindInt("ruleType", rewriteRule::getRuleType, rewriteRule::setRuleType);
        propertyBinder.bindNamed("matchHeader", String.class, rewriteRule::getMatchHeader, rewriteRule::setMatchHeader);
        propertyBinder.bindNamed("matchValue", String.class, rewriteRule::getMatchValue, rewriteRule::setMatchValue);
        propertyBinder.bindBoolean("matchHeaderRegex", rewriteRule::isMatchHeaderRegex, rewriteRule::setMatchHeaderRegex);
        propertyBinder.bindBoolean("matchValueRegex", rewriteRule::isMatchValueRegex, rewriteRule::setMatchValueRegex);
        // The persisted keys "matchRequest" and "matchResponse" differ from the accessor names
        // isRequestRule and isResponseRule.
        propertyBinder.bindBoolean("matchRequest", rewriteRule::isRequestRule, rewriteRule::setRequestRule);
        propertyBinder.bindBoolean("matchResponse", rewriteRule::isResponseRule, rewriteRule::setResponseRule);
        propertyBinder.bindNamed("newHeader", String.class, rewriteRule::getNewHeader, rewriteRule::setNewHeader);
        propertyBinder.bindNamed("newValue", String.class, rewriteRule::getNewValue, rewriteRule::setNewValue);
        propertyBinder.bindBoolean("newHeaderRegex", rewriteRule::isNewHeaderRegex, rewriteRule::setNewHeaderRegex);
        propertyBinder.bindBoolean("newValueRegex", rewriteRule::isNewValueRegex, rewriteRule::setNewValueRegex);
        propertyBinder.bindBoolean("matchWholeValue", rewriteRule::isMatchWholeValue, rewriteRule::setMatchWholeValue);
        // Case sensitivity is read through a get-style accessor rather than an is-style one.
        propertyBinder.bindBoolean("caseSensitive", rewriteRule::getCaseSensitive, rewriteRule::setCaseSensitive);
        propertyBinder.bindInt("replaceType", rewriteRule::getReplaceType, rewriteRule::setReplaceType);
    }

    @Override
    public final @NonNull Object newInstance() {
        // Restoring starts from a default RewriteRule, and each bound setter then overwrites its
        // field.
        return new RewriteRule();
    }

}
