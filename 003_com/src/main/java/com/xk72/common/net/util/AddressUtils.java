/*
 * Converts byte arrays and "host/ip" strings into InetAddress objects, and checks and parses IPv6
 * literals into 16-byte arrays. isIpv6Literal strips the brackets and hands the rest to parseIpv6.
 * parseIpv6 reads the text once, packing each hex group into two bytes. It then moves the bytes
 * after a "::" to the end of the array.
 */
package com.xk72.common.net.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class AddressUtils {

    /**
     * The first lookup only yields the textual form of the bytes, which is then set as the host
     * name, so getHostName returns the literal without a reverse lookup.
     */
    public static InetAddress fromBytes(byte[] bytes) throws UnknownHostException {
        final InetAddress addr = InetAddress.getByAddress(bytes);
        return InetAddress.getByAddress(addr.getHostAddress(), bytes);
    }

    public static InetAddress fromString(String sAddr) throws UnknownHostException {
        int idx = sAddr.indexOf('/');
        String host;
        String sIp;
        if (idx == -1) {
            sIp = sAddr;
            host = sIp;
        } else {
            host = sAddr.substring(0, idx);
            sIp = sAddr.substring(idx+1);
        }
        final InetAddress addr = InetAddress.getByName(sIp);
        return InetAddress.getByAddress(host, addr.getAddress());
    }

    public static boolean isIpv6Literal(String address) {
        // Needs at least one character between the brackets, so "[]" is rejected.
        if (address.length() > 2 && address.charAt(0) == '[' && address.charAt(address.length()-1) == ']') {
            //noinspection ConstantConditions
            return parseIpv6(address.substring(1, address.length() - 1)) != null;
        }
        return false;
    }

    /**
     * Any malformed input returns null instead of throwing.
     */
    public static byte[] parseIpv6(String address) {
        if (address.length() < 2) {
            return null;
        }
        final byte[] dest = new byte[16];
        final char[] ac = address.toCharArray();
        final int len;
        // A zone suffix after '%' is ignored by ending the scan there.
        int zonePos = address.indexOf('%');
        len = (zonePos >= 0) ? zonePos : ac.length;

        int i = 0;
        // A leading colon is accepted only as the start of "::".
        if (ac[0] == ':') {
            ++i;
            if (ac[i] != ':') {
                return null;
            }
        }
        int j = 0;
        int compressedPos = -1;
        int val = 0;
        boolean hex = false;
        while (i < len) {
            final char ch = ac[i++];
            if (ch == ':') {
                // A colon with no digits before it marks the "::" compression point; a second one
                // is rejected.
                if (!hex) {
                    if (compressedPos != -1) {
                        return null;
                    }
                    compressedPos = j;
                    continue;
                }
                // A single colon at the very end is invalid.
                if (i == len) {
                    return null;
                }
                if (j + 2 > dest.length) {
                    return null;
                }
                dest[j++] = (byte) (val >> 8);
                dest[j++] = (byte) val;
                hex = false;
                val = 0;
            } else {
                final int digit = Character.digit(ch, 16);
                if (digit == -1) {
                    return null;
                }
                // Each hex digit adds four bits, so a group with more than four significant digits
                // exceeds 0xffff and is rejected.
                val = (val << 4) | digit;
                if (val > 0xffff) {
                    return null;
                }
                hex = true;
            }
        }
        if (hex) {
            if (j + 2 > dest.length) {
                return null;
            }
            dest[j++] = (byte) (val >> 8);
            dest[j++] = (byte) val;
        }
        // Example "1::2": dest starts 00 01 00 02, j=4, compressedPos=2; the loop moves the two
        // bytes after position 2 to indices 14 and 15, zeroes their old slots, and j becomes 16. A
        // "::" with eight full groups already present is rejected.
        if (compressedPos != -1) {
            if (j == 16) {
                return null;
            }
            final int newPos = dest.length - (j - compressedPos);
            for (int k = 1; k <= j - compressedPos; k++) {
                dest[dest.length - k] = dest[compressedPos + j - compressedPos - k];
                dest[compressedPos + j - compressedPos - k] = 0;
            }
            j += newPos - compressedPos;
        }
        // Without "::" exactly eight groups are required.
        if (j != 16) {
            return null;
        }
        return dest;
    }
}
