/*
 * Describes how a RewriteRule maps to named properties for the serialization library, under the
 * type name "rewriteRule". configure gives the sink a property name plus a getter and setter for
 * each of fifteen rule fields. createInstance supplies an empty rule for those setters to fill.
 */
package com.solsavo.tools.rewrite;

import com.xk72.serialization.NamedTypeSupport;
import com.xk72.serialization.ObjectSink;
import com.xk72.serialization.SerializationContext;

import org.eclipse.jdt.annotation.NonNull;

public final class RewriteRuleSerializer implements NamedTypeSupport {
    @Override
    public final @NonNull String typeName() {
        // This name identifies rule data in serialized form, so it must stay stable for stored
        // rules to keep loading.
        return "rewriteRule";
    }

    @Override
    public final void configure(@NonNull ObjectSink sink, @NonNull String lang, @NonNull Object data, @NonNull SerializationContext ctx) {
        // The cast assumes the data is a RewriteRule; any other object throws ClassCastException.
        RewriteRule rule = (RewriteRule) data;
        ObjectSink target = sink;
        // Each first argument is the stored property key, so renaming one stops data saved under
        // the old key from matching.
        target.property("active", rule::isActive, rule::setActive);
        // Enum fields go through enumProperty, and the String fields pass String.class explicitly;
        // the rest are left to the overload chosen from the getter's type.
        target.enumProperty("ruleType", rule::getRuleType, rule::setRuleType);
        target.property("matchHeader", String.class, rule::getMatchHeader, rule::setMatchHeader);
        target.property("matchValue", String.class, rule::getMatchValue, rule::setMatchValue);
        target.property("matchHeaderRegex", rule::isMatchHeaderRegex, rule::setMatchHeaderRegex);
        target.property("matchValueRegex", rule::isMatchValueRegex, rule::setMatchValueRegex);
        target.property("matchRequest", rule::getMatchRequest, rule::setMatchRequest);
        target.property("matchResponse", rule::getMatchResponse, rule::setMatchResponse);
        target.property("newHeader", String.class, rule::getNewHeader, rule::setNewHeader);
        target.property("newValue", String.class, rule::getNewValue, rule::setNewValue);
        target.property("newHeaderRegex", rule::isNewHeaderRegex, rule::setNewHeaderRegex);
        target.property("newValueRegex", rule::isNewValueRegex, rule::setNewValueRegex);
        target.property("matchWholeValue", rule::isMatchWholeValue, rule::setMatchWholeValue);
        target.property("caseSensitive", rule::isCaseSensitive, rule::setCaseSensitive);
        target.enumProperty("replaceType", rule::getReplaceType, rule::setReplaceType);
    }

    @Override
    public final @NonNull Object createInstance() {
        // The rule starts with default field values; the properties registered in configure then
        // overwrite them.
        return new RewriteRule();
    }
}
