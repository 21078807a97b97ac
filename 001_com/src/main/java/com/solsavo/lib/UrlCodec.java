/*
 * URL-encodes and decodes text in a named charset, writing spaces as %20 rather than '+'. Decoding
 * also accepts %uXXXX escapes by rewriting them as percent-encoded charset bytes before handing
 * the text to URLDecoder. A null or unsupported charset falls back to UTF-8. A NoSuchMethodError
 * falls back to the single-argument JDK methods, which use the platform default charset.
 */
package com.solsavo.lib;

import com.xk72.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class UrlCodec {
  public static String encode(String s) {
    try {
      // URLEncoder writes spaces as '+' and a literal plus as %2B, so this replacement affects
      // only spaces.
      return StringUtil.replaceAll(URLEncoder.encode(s, "UTF-8"), "+", "%20");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e.getMessage());
    } catch (NoSuchMethodError ignored) {
      return URLEncoder.encode(s);
    }
  }

  public static String encode(String s, String enc) {
    // A null or unsupported charset falls back to UTF-8 encoding.
    if (enc != null) {
      try {
        return StringUtil.replaceAll(URLEncoder.encode(s, enc), "+", "%20");
      } catch (UnsupportedEncodingException e) {
        return encode(s);
      } catch (NoSuchMethodError ignored) {
        return URLEncoder.encode(s);
      }
    }
    return encode(s);
  }

  public static String decode(String s) {
    try {
      return decodeEscapes(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e.getMessage());
    } catch (NoSuchMethodError ignored) {
      return URLDecoder.decode(s);
    }
  }

  public static String decode(String s, String enc) {
    // Same fallbacks as encode: a null or unsupported charset decodes as UTF-8.
    if (enc != null) {
      try {
        return decodeEscapes(s, enc);
      } catch (UnsupportedEncodingException e) {
        return decode(s);
      } catch (NoSuchMethodError ignored) {
        return URLDecoder.decode(s);
      }
    }
    return decode(s);
  }

  private static String decodeEscapes(String s, String enc) throws UnsupportedEncodingException {
    int i;
    // Only input containing %u takes the rewriting path; anything else goes straight to
    // URLDecoder.
    if ((i = s.indexOf("%u")) != -1) {
      int index = 0;
      int l = s.length();
      StringBuffer result = new StringBuffer(s.length());
      char[] c = new char[1];
      while (i != -1) {
        result.append(s.substring(index, i));
        // Each escape needs four hex digits after %u, so fewer than six characters remaining
        // throw.
        if (i + 6 > l) {
          throw new IllegalArgumentException("Truncated unicode escape: " + s.substring(i));
        }
        try {
          c[0] = (char) Integer.parseInt(s.substring(i + 2, i + 6), 16);
          String str = new String(c);
          // A high surrogate followed by a %u low surrogate is joined so the charset encodes one
          // code point, e.g. D83D then DE00 give four UTF-8 bytes; i then moves past the first
          // escape.
          if (Character.isHighSurrogate(c[0]) && i + 12 <= l && s.startsWith("%u", i + 6)) {
            char low = (char) Integer.parseInt(s.substring(i + 8, i + 12), 16);
            if (Character.isLowSurrogate(low)) {
              str += low;
              i += 6;
            }
          }
          // The code units are re-expressed as uppercase percent escapes of their charset bytes,
          // e.g. %u00E9 in UTF-8 becomes %C3%A9, which URLDecoder turns back into the character.
          byte[] utfBytes = str.getBytes(enc);
          for (byte utfByte : utfBytes) {
            result.append('%');
            char c1 = Character.forDigit((utfByte >> 4) & 0xF, 16);
            if (c1 >= 'a' && c1 <= 'z') {
              // forDigit returns lowercase a to f, and subtracting 32 makes them uppercase.
              c1 -= 32;
            }
            result.append(c1);
            char c2 = Character.forDigit(utfByte & 0xF, 16);
            if (c2 >= 'a' && c2 <= 'z') {
              c2 -= 32;
            }
            result.append(c2);
          }
        } catch (NumberFormatException e) {
          throw new IllegalArgumentException("Invalid unicode escape: " + s.substring(i + 2, i + 6));
        }
        // Copying resumes after the consumed escape; other % escapes and '+' are left for
        // URLDecoder, which turns '+' into a space.
        index = i + 6;
        i = s.indexOf("%u", i + 1);
      }
      result.append(s.substring(index));
      return URLDecoder.decode(result.toString(), enc);
    }

    return URLDecoder.decode(s, enc);
  }
}
