/*
 * Carries the outcome of a regex match. The shared MATCHED and UNMATCHED constants hold no
 * Matcher, while the package constructor wraps a Matcher and always counts as matched, so callers
 * wanting groups must check getMatcher for null.
 */
package com.solsavo.tools.rewrite;

import java.util.regex.Matcher;

import lombok.Getter;

@Getter
final class RegexMatchResult {
    public static final RegexMatchResult MATCHED = new RegexMatchResult(true, null);

    public static final RegexMatchResult UNMATCHED = new RegexMatchResult(false, null);

    private final boolean matched;

    private final Matcher matcher;

    private RegexMatchResult(final boolean matched, final Matcher matcher) {
        super();
        this.matched = matched;
        this.matcher = matcher;
    }

    RegexMatchResult(final Matcher matcher) {
        this(true, matcher);
    }
}
