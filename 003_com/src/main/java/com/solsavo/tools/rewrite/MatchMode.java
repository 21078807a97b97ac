/*
 * Tells whether matching is by regular expression or literal text, optionally carrying a Matcher;
 * the shared constants carry none.
 */
package com.solsavo.tools.rewrite;

import java.util.regex.Matcher;

import lombok.Getter;

@Getter
final class MatchMode {

    public final static MatchMode REGEX;
    public final static MatchMode LITERAL;
    private final boolean regex;
    private final Matcher matcher;

    static {
        REGEX = new MatchMode(true, null);
        LITERAL = new MatchMode(false, null);
    }

    /**
     * Any mode built with a matcher is a regex mode.
     */
    MatchMode(Matcher matcher) {
        this(true, matcher);
    }

    private MatchMode(boolean regex, Matcher matcher) {
        super();
        this.regex = regex;
        this.matcher = matcher;
    }

}
