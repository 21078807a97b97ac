package com.solsavo.gui.navigator;

/**
 * Matches a criterion against a piece of text.
 */
public interface TextMatcher<T> {

  /**
   * Returns whether the text matches.
   */
  boolean accept(T criterion, String text);
}
