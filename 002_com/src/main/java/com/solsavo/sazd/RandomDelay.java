/*
 * Draws replay pause lengths; a max below min is raised to min, giving a fixed delay.
 */
package com.solsavo.sazd;

import java.util.Random;

// Delay chosen uniformly from min to max, both inclusive
final class RandomDelay {
  private final int min;
  private final int max;
  private final int range;
  private final Random random;

  RandomDelay(final int min, final int max) {
    this.min = min;
    this.max = Math.max(min, max);
    this.range = this.max - this.min;
    this.random = (range == 0 ? null : new Random());
  }

  public final int nextDelay() {
    if (range == 0) {
      return min;
    }
    // nextInt's bound is exclusive, so range + 1 includes max: min 100, max 200 gives 100 to 200.
    return min + random.nextInt(range + 1);
  }
}
