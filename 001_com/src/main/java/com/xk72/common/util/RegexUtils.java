/*
 * Compiles regular expressions through a shared least-recently-used cache keyed by pattern text
 * and flags, and turns shell-style glob patterns into regex source.
 */
package com.xk72.common.util;

import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

public final class RegexUtils
{
  /**
   * Synchronized because an access-ordered map reorders its entries even on get.
   */
  private final static Map<PatternKey, Pattern> cache = Collections
    .synchronizedMap(new PatternCache(1365, .75f, true));


  public static Pattern compile(String regex)
  {
    return compile(regex, 0);
  }

  public static Pattern compile(String regex, int flags)
  {
    final PatternKey key = new PatternKey(regex, flags);
    Pattern p = cache.get(key);
    if(p == null) {
      // An invalid regex throws PatternSyntaxException here, so nothing is cached for it.
      p = Pattern.compile(regex, flags);
      cache.put(key, p);
    }
    return p;
  }

  /**
   * Outside brackets, ? becomes a dot, * becomes .* and regex special characters are escaped;
   * inside brackets characters pass through unchanged. Example: *.txt gives .*\.txt and [!a] gives
   * [^a].
   */
  public static String globToRegex(String glob)
  {
    char[] s = glob.toCharArray();
    StringBuffer rb = new StringBuffer(2 * s.length);
    boolean insideSquareBrackets = false;
    for(int i = 0; i < s.length; ++i) {
      switch(s[i]) {
        case '?':
          if(insideSquareBrackets) rb.append('?');
          else rb.append('.');
          break;
        case '*':
          if(insideSquareBrackets) {
            rb.append('*');
          } else {
            rb.append(".*");
          }
          break;
        case '[':
          insideSquareBrackets = true;
          rb.append(s[i]);
          // A ] directly after [ is kept as a literal member of the set rather than closing it.
          if(i + 1 < s.length) {
            switch(s[i + 1]) {
              case '^':
              case '!':
                rb.append('^');
                ++i;
                break;
              case ']':
                rb.append(']');
                ++i;
                break;
              default:
            }
          }
          break;
        case ']':
          insideSquareBrackets = false;
          rb.append(s[i]);
          break;
        // A backslash before one of *?[] keeps that character literal; before any other character,
        // or at the end, it becomes an escaped backslash, so the glob \a yields the regex \\a.
        case '\\':
          rb.append('\\');
          if(i == s.length - 1) {
            rb.append('\\');
          } else {
            boolean isEscaped = "*?[]"
              .indexOf(s[i + 1]) >= 0;
            if(isEscaped) {
              ++i;
              rb.append(s[i]);
            } else {
              rb.append('\\');
            }
          }
          break;
        default:

          boolean isSpecialChar = "\'*?+[]()|^$.{}\\".indexOf(s[i]) >= 0;
          if(!insideSquareBrackets && isSpecialChar) rb.append('\\');
          rb.append(s[i]);
      }
    }
    return rb.toString();
  }
}
