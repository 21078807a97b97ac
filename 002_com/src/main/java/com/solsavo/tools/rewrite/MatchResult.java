/*
 * Carries the outcome of one match attempt as a flag plus, optionally, the Matcher that produced
 * it. The two shared constants carry no matcher. The package-private constructor always marks the
 * result as matched.
 */
package com.solsavo.tools.rewrite;

import java.util.regex.Matcher;

import lombok.Getter;

@Getter
final class MatchResult {
    public static final MatchResult MATCHED = new MatchResult(true, null);
    public static final MatchResult UNMATCHED = new MatchResult(false, null);
    private final boolean matched;
    private final Matcher matcher;

    private MatchResult(boolean matched, Matcher matcher) {
        this.matched = matched;
        this.matcher = matcher;
    }

    MatchResult(Matcher matcher) {
        this(true, matcher);
    }
}
