/*
 * Cache key pairing a regex string with its compile flags; keys are equal only when both parts
 * match, and the hash mixes both by XOR.
 */
package com.xk72.common.util;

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
    public final boolean equals(Object o) {
        final PatternKey pk = (PatternKey) o;
        if (flags == pk.flags && pattern.equals(pk.pattern)) {
            return true;
        } else {
            return false;
        }
    }
}
