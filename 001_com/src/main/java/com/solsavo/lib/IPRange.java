/*
 * Parses text of the form address or address/mask into per-byte int arrays, 4 for IPv4 or 16 for
 * IPv6, with each value from 0 to 255. The constructor chooses the address parser by the presence
 * of a colon and then builds the mask from either a dotted form or a prefix length. matches
 * compares an InetAddress with the address byte by byte under the mask. toString prints the range
 * back in compact form. Lombok supplies the getters and setters that the serializer binds, and
 * clone copies the arrays deeply.
 */
package com.solsavo.lib;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.StringTokenizer;

import com.xk72.common.net.util.AddressUtils;
import com.xk72.common.util.Duplicable;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode
@Data
public class IPRange implements Duplicable {
  public static class IPRangeFormatException extends Exception {
    private static final long serialVersionUID = -2218322080949303361L;

    public IPRangeFormatException(String s) {
      super(s);
    }
  }

  public static IPRange parse(String s) throws IPRangeFormatException {
    return new IPRange(s);
  }

  private int[] address;
  private int[] mask;

  public IPRange() {
  }

  public IPRange(String s) throws IPRangeFormatException {
    // Splitting on '/' gives the address and, only when exactly two tokens are present, the mask;
    // an empty string yields no tokens, fails both address parsers and throws
    // IPRangeFormatException.
    StringTokenizer st = new StringTokenizer(s, "/");
    int nToks = st.countTokens();

    // First, try to parse the IP address
    String ipAddressString = st.hasMoreTokens() ? st.nextToken() : "";
    int[] ipAddressElements = null;
    // A colon selects IPv6; a null result from the parser leaves the elements null, so the format
    // exception below is thrown.
    if (ipAddressString.indexOf(':') >= 0) {
      byte[] bs = AddressUtils.parseIpv6(ipAddressString);
      if (bs != null) {
        ipAddressElements = new int[16];
        int j = 0;
        for (byte b : bs) {
          // Masking with 0xff turns signed bytes into 0 to 255, e.g. byte -64 becomes 192.
          ipAddressElements[j++] = b & 0xff;
        }
      }
    } else {
      StringTokenizer addressTokens = new StringTokenizer(ipAddressString, ".");
      // IPv4 needs exactly four dotted parts; a non-numeric part or one above 255 discards the
      // array.
      if (addressTokens.countTokens() == 4) {
        ipAddressElements = new int[4];
        for (int i = 0; i < 4; i++) {
          try {
            ipAddressElements[i] = Integer.parseInt(addressTokens.nextToken());
          } catch (NumberFormatException e) {
            ipAddressElements = null;
            break;
          }
          if (ipAddressElements[i] > 255) {
            ipAddressElements = null;
            break;
          }
        }
      }
    }

    if (ipAddressElements == null) {
      throw new IPRangeFormatException(s);
    }

    // Now, try to parse the mask
    int[] maskElements;
    if (nToks == 2) {
      maskElements = parseComponents(ipAddressElements.length, st.nextToken());
    } else {
      // Without a mask the prefix is the full width, 4 << 3 = 32 bits for IPv4 or 128 for IPv6, so
      // only the exact address matches.
      maskElements = parseComponents(ipAddressElements.length, String.valueOf(ipAddressElements.length << 3));
    }

    if (maskElements == null) {
      throw new IPRangeFormatException(s);
    }

    setAddress(ipAddressElements);
    setMask(maskElements);
  }

  /**
   * super.clone copies fields shallowly, so both arrays are copied to keep the clone independent;
   * if cloning is refused, null is returned.
   */
  private IPRange copy() {
    IPRange ipRange = null;
    try {
      ipRange = (IPRange) super.clone();
      ipRange.setAddress(Arrays.copyOf(address, address.length));
      ipRange.setMask(Arrays.copyOf(mask, mask.length));
    } catch (CloneNotSupportedException ignored) {
    }
    return ipRange;
  }

  public final boolean matches(InetAddress inetAddress) {
    byte[] rawAddress = inetAddress.getAddress();
    // An IPv4 range never matches an IPv6 address or the reverse, because the byte counts differ.
    if (rawAddress.length != address.length) {
      return false;
    }
    for (int i = 0; i < rawAddress.length; i++) {
      if ((address[i] & mask[i]) != (rawAddress[i] & mask[i])) {
        return false;
      }
    }
    return true;
  }

  private static int[] parseComponents(int byteCount, String s) {
    int nToks;
    StringTokenizer st = new StringTokenizer(s, ".");
    // A dotted mask needs one part per address byte and is taken as given.
    if ((nToks = st.countTokens()) == byteCount) {
      int[] ret = new int[byteCount];
      for (int i = 0; i < byteCount; i++) {
        ret[i] = Integer.parseInt(st.nextToken());
      }
      return ret;
    }

    if (nToks == 1) {
      int[] ret = new int[byteCount];
      // A single part is a prefix length spread over the bytes, so 20 for IPv4 gives 255, 255, 240
      // (256 minus 2^4), 0; a non-numeric part throws NumberFormatException out of the
      // constructor.
      int len = Integer.parseInt(s);
      int i = 0;
      while (i < ret.length && len > 0) {
        if (len >= 8) {
          ret[i] = 0xFF;
        } else {
          ret[i] = (int) (0x100 - Math.pow(2, 8 - len));
        }
        len -= 8;
        i++;
      }
      // Bits left over mean the prefix is wider than the address, e.g. 33 for IPv4, so the mask is
      // rejected.
      if (len > 0) {
        ret = null;
      }
      return ret;
    }

    // Any other part count, e.g. two parts for IPv4, is rejected.
    return null;
  }

  public String toString() {
    if (address == null || mask == null) {
      return "0.0.0.0/0";
    }

    StringBuffer ret = new StringBuffer();

    if (address.length == 16) {
      // IPv6
      for (int i = 0; i < address.length;) {
        ret.append(":");
        // Each step consumes two bytes as one 16-bit hex group, so the buffer reads like
        // :2001:db8:0:0:0:0:0:1: with colons framing every group.
        ret.append(Integer.toHexString((address[i++] << 8) & 0xFF00 | address[i++] & 0xFF));
      }
      ret.append(":");

      int pos;
      // Tries zero runs from the longest down to two groups and replaces the first longest run
      // with "::", so the example becomes :2001:db8::1:.
      for (int i = 16; i > 1; i--) {
        String s = ":0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:";
        if ((pos = ret.indexOf(s.substring(0, (i << 1) + 1))) >= 0) {
          ret.replace(pos, pos + ((i << 1) + 1), "::");
          break;
        }
      }
      // Framing colons are dropped unless they belong to "::", giving 2001:db8::1.
      if ((ret.charAt(0) == ':') && (ret.charAt(1) != ':')) {
        ret.deleteCharAt(0);
      }
      if ((ret.charAt(ret.length() - 1) == ':') && (ret.charAt(ret.length() - 2) != ':')) {
        ret.deleteCharAt(ret.length() - 1);
      }
    } else {
      for (int i = 0; i < address.length; i++) {
        ret.append(address[i]);
        if (i < address.length - 1) {
          ret.append('.');
        }
      }
    }

    // See if the mask is representable as a simple numeric length
    boolean sawZero = false;
    int bitCount = 0;
    // Scans mask bits from the most significant; once sawZero is set it stays set, so a later one
    // bit keeps bitCount at -1 across the remaining bytes even though break leaves only the inner
    // loop.
    for (int m : mask) {
      for (int i = 0; i < 8; i++) {
        if ((m & 0x80) == 0) {
          sawZero = true;
        } else {
          if (sawZero) {
            // Something is seriously wrong with the mask
            bitCount = -1;
            break;
          }
          bitCount++;
        }
        m <<= 1;
      }
    }

    if (bitCount != -1) {
      // A full-width prefix is omitted, so an exact address prints without /32 or /128.
      if (bitCount != address.length << 3) {
        ret.append('/');
        ret.append(bitCount);
      }
    } else {
      ret.append('/');
      for (int i = 0; i < mask.length; i++) {
        ret.append(mask[i]);
        if (i < mask.length - 1) {
          ret.append('.');
        }
      }
    }

    return ret.toString();
  }

  @Override
  public Object clone() {
    return copy();
  }
}
