/*
 * Lookup key pairing a regex string with its compile flags, so the same text under different flags
 * maps to a separate cached pattern.
 */
package com.app.common.util;

final class PatternKey {

    private final String pattern;

    private final int flags;

    PatternKey(String pattern, int flags) {
        this.pattern = pattern;
        this.flags = flags;
    }

    @Override
    public final int hashCode() {
        return flags ^ pattern.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        PatternKey o = (PatternKey) other;

        if (flags == o.flags && pattern.equals(o.pattern)) {
            return true;
        }

        return false;
    }
}
