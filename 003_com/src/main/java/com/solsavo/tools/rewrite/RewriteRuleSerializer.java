package com.solsavo.tools.rewrite;

import com.xk72.serialization.PropertyBinder;
import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.Serializer;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Maps a RewriteRule to its stored property names. The key strings are the saved format, so
 * renaming one stops existing saved rules from reading back.
 */
public final class RewriteRuleSerializer implements Serializer {

    @Override
    public final @NonNull String typeName() {
        return "rewriteRule";
    }

    @Override
    public final void configure(@NonNull PropertyBinder propertyBinder, @NonNull String propertyName, @NonNull Object object, @NonNull SerializationContext serializationContext) {
        // The cast throws ClassCastException for anything other than a RewriteRule.
        final RewriteRule rewriteRule = (RewriteRule) object;
        propertyBinder.bindBoolean("active", rewriteRule::getEnabled, rewriteRule::setEnabled);
        // ruleType and replaceType are stored as plain ints, not names.
        propertyBinder.bindInt("ruleType", rewriteRule::getType, rewriteRule::setType);
        propertyBinder.bindNamed("matchHeader", String.class, rewriteRule::getHeaderName, rewriteRule::setHeaderName);
        propertyBinder.bindNamed("matchValue", String.class, rewriteRule::getSource, rewriteRule::setSource);
        propertyBinder.bindBoolean("matchHeaderRegex", rewriteRule::getResponseMatch, rewriteRule::setResponseMatch);
        propertyBinder.bindBoolean("matchValueRegex", rewriteRule::getRegexEnabled, rewriteRule::setRegexEnabled);
        propertyBinder.bindBoolean("matchRequest", rewriteRule::matchesRequest, rewriteRule::setRequest);
        propertyBinder.bindBoolean("matchResponse", rewriteRule::matchesResponse, rewriteRule::setResponse);
        propertyBinder.bindNamed("newHeader", String.class, rewriteRule::getTargetName, rewriteRule::setTargetName);
        propertyBinder.bindNamed("newValue", String.class, rewriteRule::getTarget, rewriteRule::setTarget);
        propertyBinder.bindBoolean("newHeaderRegex", rewriteRule::getCaseInsensitive, rewriteRule::setCaseInsensitive);
        propertyBinder.bindBoolean("newValueRegex", rewriteRule::getWildcard, rewriteRule::setWildcard);
        propertyBinder.bindBoolean("matchWholeValue", rewriteRule::getModified, rewriteRule::setModified);
        propertyBinder.bindBoolean("caseSensitive", rewriteRule::getEffective, rewriteRule::setEnabled);
        propertyBinder.bindInt("replaceType", rewriteRule::getPhaseOrder, rewriteRule::setPhaseOrder);
    }

    @Override
    public final @NonNull Object newInstance() {
        // Blank rule for the binder to populate through the bound setters on load.
        return new RewriteRule();
    }

}
