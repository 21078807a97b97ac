/*
 * A LinkedHashMap that drops its eldest entry once a put pushes the size above 8096; with access
 * order on, that is the least recently used pattern.
 */
package com.xk72.common.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

class PatternCache extends LinkedHashMap<PatternKey, Pattern>
{
  private static final long serialVersionUID = 1L;

  PatternCache(int initialCapacity, float loadFactor, boolean accessOrder)
  {
    super(initialCapacity, loadFactor, accessOrder);
  }

  @Override
  protected boolean removeEldestEntry(Map.Entry<PatternKey, Pattern> eldest)
  {
    if(size() > 8096) return true;
    else return false;
  }
}
