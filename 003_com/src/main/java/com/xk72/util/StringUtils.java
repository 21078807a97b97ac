/*
 * Holds string helpers: newline joining, splitting on commas and whitespace, short exception
 * descriptions, and a percent-encoding pair. encode works on the UTF-8 bytes of its input. decode
 * rebuilds those bytes and reads the buffer back as UTF-8, so multi-byte characters survive a
 * round trip.
 */
package com.xk72.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

public final class StringUtils extends StringUtil {

  private static final Charset UTF8 = Charset.forName("UTF-8");


  /**
   * Appends each element and a newline, then trims the final newline; ["a","b"] gives "a\nb". A
   * null or empty list gives "", and null elements appear as "null".
   */
  public static String join(List<?> list) {
    String separator = "\n";
    Collection<?> what = list;
    StringBuilder sb = new StringBuilder();
    if (what != null) {
      for (Object o : what) {
        sb.append(o);
        sb.append(separator);
      }
      if (sb.length() > 0)
        return sb.substring(0, sb.length() - separator.length());
      else
        return "";
    }
    else
      return "";
  }

  /**
   * Runs of commas, spaces, tabs, CRs and LFs count as one delimiter, so "a, b" gives ["a","b"].
   * Returns null, not an empty list, when there are no tokens.
   */
  public static List<String> split(String list) {
    List<String> items = new ArrayList<String>();
    StringTokenizer st = new StringTokenizer(list, ", \t\r\n");
    while (st.hasMoreTokens()) {
      String s = st.nextToken();
      items.add(s);
    }
    if (!items.isEmpty())
      return items;
    else
      return null;
  }

  public static String describe(Exception e) {
    if (e.getMessage() != null)
      return simpleName(e.getClass()) + ": " + e.getMessage();
    else
      return simpleName(e.getClass());
  }

  /**
   * Takes the text after the last dot and drops a trailing "Exception" and then a trailing
   * "Error"; java.io.IOException gives "IO".
   */
  public static String simpleName(Class<?> e) {
    String s = e.getName();
    int ix = s.lastIndexOf('.');
    if (ix != -1)
      s = s.substring(ix+1);
    if (s.endsWith("Exception"))
      s = s.substring(0, s.length()-9);
    if (s.endsWith("Error"))
      s = s.substring(0, s.length()-5);
    return s;
  }


  /**
   * Strings made only of safe characters are returned as they are. Otherwise each UTF-8 byte is
   * kept if it is safe, or written as % plus two lowercase hex digits; "é" becomes "%c3%a9".
   */
  public static String encode(String what, boolean path) {
    boolean safe = true;
    for (int i=0; i<what.length(); i++) {
      if (!isSafeChar(what.charAt(i))) {
        safe = false;
        break;
      }
    }
    if (safe)
      return what;

    byte[] utf8 = what.getBytes(UTF8);
    StringBuilder sb = new StringBuilder();
    for (byte ib : utf8) {
      // Non-ASCII bytes are negative, so the cast gives chars of at least 0xFF80, which are never
      // safe and always get percent-encoded.
      char ic = (char)ib;
      if (isSafeChar(ic))
        sb.append(ic);
      else if (path && ic == '/')
        sb.append(File.separatorChar);
      else {
        sb.append('%');
        sb.append(Character.forDigit((ib>>4)&0x0F, 16));
        sb.append(Character.forDigit(ib&0x0F, 16));
      }
    }
    return sb.toString();
  }

  /**
   * Safe means ASCII letters, digits, underscore, space, hyphen, dot and both parentheses; space
   * is deliberately left unencoded.
   */
  private static boolean isSafeChar(char ic) {
    if (ic >= 'a' && ic <= 'z')
      return true;
    if (ic >= 'A' && ic <= 'Z')
      return true;
    if (ic >= '0' && ic <= '9')
      return true;
    switch (ic) {
      case '_':
      case ' ':
      case '-':
      case '.':
      case '(':
      case ')':
        return true;
      default:
        return false;
    }
  }

  /**
   * Each %XY triplet becomes one raw byte, and each run of literal text up to the next % is added
   * as its UTF-8 bytes. Only the whole buffer is decoded, so "%c3%a9" yields "é".
   */
  public static String decode(String what) {
    if (what.indexOf('%') < 0)
      return what;

    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    for (int i=0; i<what.length(); ++i) {
      char c = what.charAt(i);
      if (c == '%') {
        int hi = Character.digit(what.charAt(i+1), 16);
        int lo = Character.digit(what.charAt(i+2), 16);
        bout.write((hi<<4) | lo);
        i += 2;
      }
      else {
        int end = what.indexOf('%', i);
        if (end < 0)
          end = what.length();
        bout.writeBytes(what.substring(i, end).getBytes(UTF8));
        // end - 1 because the loop's ++i then lands exactly on the next % or the end.
        i = end - 1;
      }
    }
    return new String(bout.toByteArray(), UTF8);
  }

}
