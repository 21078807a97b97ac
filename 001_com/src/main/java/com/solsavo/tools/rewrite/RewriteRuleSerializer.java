/*
 * Maps a RewriteRule to and from a rewriteRule tag. newInstance supplies a blank rule, and
 * configure binds each named child value to a getter and setter pair on that rule, so one set of
 * bindings serves both writing and reading.
 */
package com.solsavo.tools.rewrite;

import com.xk72.serialization.SerializationContext;
import com.xk72.serialization.SerializationNode;
import com.xk72.serialization.TagSerializer;

import org.eclipse.jdt.annotation.NonNull;

public final class RewriteRuleSerializer implements TagSerializer {

    @Override
    public final @NonNull String getTagName() {
        return "rewriteRule";
    }

    @Override
    public final void configure(final @NonNull SerializationNode node, final @NonNull String tag, final @NonNull Object value, final @NonNull SerializationContext context) {
        final var rewriteRule = (RewriteRule) value;
        // parent is the same node, so every binding lands on one element.
        final SerializationNode parent = node;
        node.bindBoolean("active", rewriteRule::isActive, rewriteRule::setActive);
        parent.bindInt("ruleType", rewriteRule::getRuleType, rewriteRule::setRuleType);
        parent.bindValue("matchHeader", String.class, rewriteRule::getMatchHeader, rewriteRule::setMatchHeader);
        parent.bindValue("matchValue", String.class, rewriteRule::getMatchValue, rewriteRule::setMatchValue);
        parent.bindBoolean("matchHeaderRegex", rewriteRule::isMatchHeaderRegex, rewriteRule::setMatchHeaderRegex);
        parent.bindBoolean("matchValueRegex", rewriteRule::isMatchValueRegex, rewriteRule::setMatchValueRegex);
        // Read through isRequestRule and isResponseRule, so host, path, URL, query and status
        // rules write their type-derived direction rather than the raw flags. The setters still
        // store into the raw fields.
        parent.bindBoolean("matchRequest", rewriteRule::isRequestRule, rewriteRule::setRequestRule);
        parent.bindBoolean("matchResponse", rewriteRule::isResponseRule, rewriteRule::setResponseRule);
        parent.bindValue("newHeader", String.class, rewriteRule::getNewHeader, rewriteRule::setNewHeader);
        parent.bindValue("newValue", String.class, rewriteRule::getNewValue, rewriteRule::setNewValue);
        parent.bindBoolean("newHeaderRegex", rewriteRule::isNewHeaderRegex, rewriteRule::setNewHeaderRegex);
        parent.bindBoolean("newValueRegex", rewriteRule::isNewValueRegex, rewriteRule::setNewValueRegex);
        parent.bindBoolean("matchWholeValue", rewriteRule::isMatchWholeValue, rewriteRule::setMatchWholeValue);
        // Uses the package-level Boolean getter, whose value stays null until resolveCaseSensitive
        // has run on this rule.
        parent.bindBoolean("caseSensitive", rewriteRule::getCaseSensitive, rewriteRule::setCaseSensitive);
        parent.bindInt("replaceType", rewriteRule::getReplaceType, rewriteRule::setReplaceType);
    }

    @Override
    public final @NonNull Object newInstance() {
        return new RewriteRule();
    }
}
