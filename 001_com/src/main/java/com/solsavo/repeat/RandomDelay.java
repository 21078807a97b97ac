/*
 * Uniform random delay in the inclusive range [min, max]. If max is below min it is raised to min:
 * (100, 300) yields 100 to 300, and (500, 200) always yields 500.
 */
package com.solsavo.repeat;

import java.util.Random;

final class RandomDelay {

    private final int min;
    private final int max;
    private final int span;
    private final Random random;

    RandomDelay(int minRequestDelay, int maxRequestDelay) {
        min = minRequestDelay;
        max = Math.max(minRequestDelay, maxRequestDelay);
        span = max - min;
        // No Random is created when the span is zero, because nextDelay then returns min without
        // one.
        random = span == 0 ? null : new Random();
    }

    public final int nextDelay() {
        return span == 0 ? min : min + random.nextInt(span + 1);
    }
}
