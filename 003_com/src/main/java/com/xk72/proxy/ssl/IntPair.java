/*
 * Immutable pair of ints, equal when both values match.
 */
package com.xk72.proxy.ssl;

/*pp*/ final class IntPair {
    
    private final int a;
    private final int b;

    IntPair(int a, int b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final int hashCode() {
        // Same as Arrays.hashCode of {a, b}: for (1, 2) it gives 31*32+2 = 994.
        return 31 * (31 + a) + b;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntPair) {
            return a == ((IntPair) obj).a && b == ((IntPair) obj).b;
        } else {
            return false;
        }
    }

}
