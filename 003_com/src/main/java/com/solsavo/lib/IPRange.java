/*
 * Holds an IPv4 or IPv6 network and mask as unsigned byte values, with 4 or 16 entries, and tests
 * whether an InetAddress lies in that range. The text constructor reads "address" or
 * "address/mask", where the mask is a prefix length or a dotted mask with as many parts as the
 * address. Without a mask the full width is used, so the range matches one host. toString writes
 * the range back, compressing an IPv6 zero run and preferring a prefix length when the mask bits
 * are contiguous. Lombok's @Data supplies accessors, equals and hashCode.
 */
package com.solsavo.lib;

import com.xk72.common.net.util.AddressUtils;
import com.xk72.common.util.Duplicable;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.StringTokenizer;

import lombok.Data;

@Data
public class IPRange
        implements Duplicable {
    
    /**
     * Holds one entry per address byte, each in 0..255; both arrays stay null after the
     * no-argument constructor.
     */
    private int[] network;
    private int[] mask;
    
    public IPRange() {
    }
    
    public IPRange(String text)
            throws IPRangeFormatException {
        StringTokenizer tokenizer = new StringTokenizer(text, "/");
        // Only a token count of exactly 2 reads a mask; any further slash-separated parts are
        // ignored.
        int count = tokenizer.countTokens();
        int[] network = null;
        int[] mask = null;
        String na = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
        // A colon selects IPv6 parsing. Otherwise the address needs exactly four dot-separated
        // decimal parts no greater than 255; anything else leaves network null and is rejected
        // below.
        if (na.indexOf(':') < 0) {
            StringTokenizer netTok = new StringTokenizer(na, ".");
            if (netTok.countTokens() == 4) {
                network = new int[4];
                for (int index = 0; index < network.length; index++) {
                    try {
                        network[index] = Integer.parseInt(netTok.nextToken());
                    } catch (NumberFormatException nfe) {
                        network = null;
                        break;
                    }
                    if (network[index] > 255) {
                        network = null;
                        break;
                    }
                }
            }
        } else {
            byte[] rawAddr = AddressUtils.parseIpv6(na);
            if (rawAddr == null)
                network = null;
            else {
                int index = 0;
                network = new int[16];
                for (byte each : rawAddr)
                    network[index++] = each & 0xFF;
            }
        }
        if (network == null)
            throw new IPRangeFormatException(text);
        // The default mask is the full bit width: 4 << 3 = 32 for IPv4 and 128 for IPv6, which
        // makes a single-address range.
        if (count == 2)
            mask = parseAddress(network.length, tokenizer.nextToken());
        else
            mask = parseAddress(network.length, String.valueOf(network.length << 3));
        if (mask == null)
            throw new IPRangeFormatException(text);
        setNetwork(network);
        setMask(mask);
    }
    
    public static IPRange parse(String range)
            throws IPRangeFormatException {
        return new IPRange(range);
    }
    
    /**
     * The arrays are copied so that a clone can be changed without altering this range.
     */
    private IPRange copy() {
        try {
            IPRange copy = (IPRange) super.clone();
            copy.setNetwork(Arrays.copyOf(network, network.length));
            copy.setMask(Arrays.copyOf(mask, mask.length));
            return copy;
        } catch(CloneNotSupportedException ioe) {
            return null;
        }
    }
    
    public final boolean contains(InetAddress addr) {
        byte[] ip = addr.getAddress();
        // An IPv4 address never matches an IPv6 range, or the reverse, because the byte counts
        // differ.
        if (ip.length != network.length)
            return false;
        for (int index = 0; index < ip.length; index++) {
            // Address bytes are signed, but masking with a value in 0..255 drops the sign bits:
            // byte 0xC0 is -64, and -64 & 255 is 192.
            if ((network[index] & mask[index]) != (ip[index] & mask[index]))
                return false;
        }
        return true;
    }
    
    private static int[] parseAddress(int size, String text) {
        int[] result;
        StringTokenizer tokenizer = new StringTokenizer(text, ".");
        int count = tokenizer.countTokens();
        // With as many parts as address bytes, each part is a mask byte. A single number is a
        // prefix length, filled 8 bits per byte: 20 gives 255, 255, then 256 - 2^4 = 240, then 0.
        if (count == size) {
            result = new int[size];
            for (int i = 0; i < size; i++) {
                result[i] = Integer.parseInt(tokenizer.nextToken());
            }
        } else if (count == 1) {
            result = new int[size];
            int bitSize = Integer.parseInt(text);
            for (int i = 0; (i < result.length) && (bitSize > 0); i++, bitSize -= 8) {
                if (bitSize >= 8)
                    result[i] = 255;
                else
                    result[i] = (int) (256.0 - Math.pow(2.0, 8 - bitSize));
            }
            // A leftover bit count means the prefix is longer than the address, such as 40 for
            // IPv4, so the mask is rejected.
            if (bitSize > 0)
                result = null;
        } else
            result = null;
        return result;
    }
    
    @Override
    public String toString() {
        if ((network == null) || (mask == null)) {
            return "0.0.0.0/0";
        } else {
            StringBuilder result = new StringBuilder();
            if (network.length == 16) {
                // Each pair of bytes forms one hex group preceded by a colon, and a trailing colon
                // is added, so every group is framed by colons for the zero-run search.
                for (int index = 0; index < network.length;) {
                    result.append(":");
                    result.append(Integer.toHexString(((network[index++] << 8) & 0xFF00) | (network[index++] & 0xFF)));
                }
                result.append(":");
                int index = 16;
                // Tries zero runs from longest to shortest and replaces the leftmost longest one
                // with "::". A single zero group is never compressed: ":2001:db8:0:0:0:0:0:1:"
                // becomes ":2001:db8::1:".
                while (index > 1) {
                    String srch = ":0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:";
                    int srchLen = (index << 1) + 1;
                    int i = result.indexOf(srch.substring(0, srchLen));
                    if (i >= 0) {
                        result.replace(i, i + srchLen, "::");
                        break;
                    } else
                        index -= 1;
                }
                // Drops a framing colon at either end unless it belongs to "::", giving
                // 2001:db8::1.
                if ((result.charAt(0) == ':') && (result.charAt(1) != ':'))
                    result.deleteCharAt(0);
                if ((result.charAt(result.length() - 1) == ':') && (result.charAt(result.length() - 2) != ':'))
                    result.deleteCharAt(result.length() - 1);
            } else {
                for (int i = 0; i < network.length; i++) {
                    result.append(network[i]);
                    if (i < (network.length - 1))
                        result.append('.');
                }
            }
            int bitKnt = 0;
            boolean zeroFound = false;
            // Counts the leading one bits across the mask bytes. A one bit after a zero bit marks
            // the mask as non-contiguous, with bitKnt set to -1, and such a mask is printed in
            // dotted form.
            for (int i : mask) {
                for (int bitMask = 128; bitMask != 0; bitMask >>= 1) {
                    if ((i & bitMask) == 0) {
                        zeroFound = true;
                    } else if (zeroFound) {
                        bitKnt = -1;
                        break;
                    } else
                        bitKnt++;
                }
            }
            if (bitKnt != -1) {
                if (bitKnt != (network.length << 3))
                    result.append('/').append(bitKnt);
            } else {
                result.append('/');
                for (int i = 0; i < mask.length; i++) {
                    result.append(mask[i]);
                    if (i < (mask.length - 1))
                        result.append('.');
                }
            }
            return result.toString();
        }
    }
    
    @Override
    public Object clone() {
        return copy();
    }
}
