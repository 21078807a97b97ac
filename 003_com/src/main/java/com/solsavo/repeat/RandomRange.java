/*
 * Picks integers uniformly from an inclusive range: for example, (2, 4) yields 2, 3 or 4 via
 * nextInt(3), and a max below min collapses to always returning min.
 */
package com.solsavo.repeat;

import java.util.Random;

/**
 * Uniform random value chooser for inclusive integer ranges.
 */
final class RandomRange {
    private final int min;
    private final int max;
    private final int range;
    private final Random random;

    RandomRange(int min, int max) {
        this.min = min;
        this.max = Math.max(min, max);
        this.range = this.max - this.min;
        this.random = this.range == 0 ? null : new Random();
    }

    public final int next() {
        if (this.range == 0) {
            return this.min;
        }
        return this.min + this.random.nextInt(this.range + 1);
    }
}
