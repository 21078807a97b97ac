/*
 * Cache key pairing regex text with compile flags; keys are equal only when both match, so one
 * text with different flags is cached separately.
 */
package com.xk72.common.util;

final class PatternKey
{
  private final String pattern;
  private final int flags;

  PatternKey(String pattern, int flags)
  {
    this.pattern = pattern;
    this.flags = flags;
  }

  @Override
  public final int hashCode()
  {
    return flags ^ pattern.hashCode();
  }

  @Override
  public final boolean equals(Object obj)
  {
    final PatternKey pk = (PatternKey) obj;
    if(flags == pk.flags && pattern.equals(pk.pattern)) return true;
    else return false;
  }
}
