/*
 * Parses text of the form "address[/mask]" into per-byte int arrays, with 4 entries for IPv4 or 16
 * for IPv6. It tests whether an InetAddress falls in the range by masking each byte. It prints the
 * range back as canonical text and deep-copies it when cloned. The mask may be given as a prefix
 * length or as dotted byte values. Each parse failure found by the constructor is raised as
 * IPRangeFormatException.
 */
package com.solsavo.lib;

import com.xk72.common.net.util.AddressUtils;
import com.app.common.util.Duplicable;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.StringTokenizer;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class IPRange implements Duplicable {

	public static IPRange parse(String text) throws IPRangeFormatException {
		return new IPRange(text);
	}

	private int[] address;
	private int[] netmask;

	public IPRange(String text) throws IPRangeFormatException {
		StringTokenizer tokenizer = new StringTokenizer(text, "/");
		int tokenCount = tokenizer.countTokens();
		int[] address = null;
		String addressPart = tokenizer.nextToken();
		// Text without a colon is read as dotted IPv4, and it must have exactly four parts. A part
		// above 255 nulls the address, so the check below rejects it.
		if(addressPart.indexOf(':') < 0) {
			StringTokenizer addrTokenizer = new StringTokenizer(addressPart, ".");
			if(addrTokenizer.countTokens() == 4) {
				address = new int[4];
				for(int i = 0; i < 4; i++) {
					try {
						address[i] = Integer.parseInt(addrTokenizer.nextToken());
					} catch(NumberFormatException nfe) {
						throw new IPRangeFormatException(text);
					}
					if(address[i] > 255) {
						address = null;
						break;
					}
				}
			}
		} else {
			byte[] address6 = AddressUtils.parseIpv6(addressPart);
			if(address6 == null) {
				address = null;
			} else {
				int idx = 0;
				address = new int[16];
				for(byte b : address6) {
					// Masking with 0xFF turns signed bytes into 0..255, so a byte of -128 is
					// stored as 128.
					address[idx++] = b & 0xFF;
				}
			}
		}
		if(address == null) {
			throw new IPRangeFormatException(text);
		}
		int[] netMask = null;
		if(tokenCount == 2) {
			netMask = parseAddressPart(address.length, tokenizer.nextToken());
		} else {
			// Without a mask part the range is a single host: 4 << 3 gives prefix "32", and 16 <<
			// 3 gives "128".
			netMask = parseAddressPart(address.length, String.valueOf(address.length << 3));
		}
		if(netMask == null) {
			throw new IPRangeFormatException(text);
		}
		setAddress(address);
		setNetmask(netMask);
	}

	public final boolean contains(InetAddress ia) {
		byte[] ipbytes = ia.getAddress();
		// An IPv4 address never matches an IPv6 range, or the reverse, because their byte counts
		// differ.
		if(ipbytes.length != address.length) {
			return false;
		}
		for(int i = 0; i < ipbytes.length; i++) {
			if((address[i] & netmask[i]) != (ipbytes[i] & netmask[i])) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		if(address == null || netmask == null) {
			return "0.0.0.0/0";
		}
		StringBuilder builder = new StringBuilder();
		if(address.length == 16) {
			for(int i = 0; i < address.length; i++) {
				// The index advances twice per pass, joining two bytes into one 16-bit hex group
				// written after a ':'.
				builder.append(':').append(Integer.toHexString(((address[i++] << 8) & 0xFF00) | address[i] & 0xFF));
			}
			builder.append(':');
			// This tries zero runs from longest to two groups and replaces the first longest one
			// with "::". For example, ":fe80:0:0:0:0:0:0:1:" becomes ":fe80::1:", and the colon
			// trims below turn that into "fe80::1".
			for(int i = 16; i > 1; i--) {
				int pos = (i << 1) + 1;
				String str = ":0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:0:".substring(0, pos);
				if((pos = builder.indexOf(str)) >= 0) {
					builder.replace(pos, pos + str.length(), "::");
					break;
				}
			}
			if(builder.charAt(0) == ':') {
				if(builder.charAt(1) != ':') {
					builder.deleteCharAt(0);
				}
			}
			if(builder.charAt(builder.length() - 1) == ':') {
				if(builder.charAt(builder.length() - 2) != ':') {
					builder.deleteCharAt(builder.length() - 1);
				}
			}
		} else {
			for(int i = 0; i < address.length; i++) {
				builder.append(address[i]);
				if(i < address.length - 1) {
					builder.append('.');
				}
			}
		}
		// count the leading one bits of the mask; -1 if the mask is not contiguous
		int prefix = 0;
		boolean zeroFound = false;
		outer:
		for(int i : netmask) {
			for(int j = 0; j < 8; j++) {
				if((i & 0b10000000) == 0) {
					zeroFound = true;
				} else {
					if(zeroFound) {
						prefix = -1;
						break outer;
					} else {
						prefix++;
					}
				}
				i <<= 1;
			}
		}
		if(prefix == -1) {
			builder.append('/');
			for(int i = 0; i < netmask.length; i++) {
				builder.append(netmask[i]);
				if(i < netmask.length - 1) {
					builder.append('.');
				}
			}
		} else {
			// A full-width prefix is left out, so a single host prints bare. A mask that is not
			// contiguous is printed as dotted values instead.
			if(prefix != address.length << 3) {
				builder.append('/').append(prefix);
			}
		}
		return builder.toString();
	}

	/**
	 * Accepts either exactly size dotted numbers or one prefix length. For size 4 and "20", the
	 * result is 255,255,240,0. A prefix wider than the address, such as 40 for IPv4, leaves
	 * remaining above zero and returns null. Any other part count also returns null.
	 */
	private static int[] parseAddressPart(int size, String addrFormat) {
		int[] address = null;
		StringTokenizer tokenizer = new StringTokenizer(addrFormat, ".");
		int tokenCount = tokenizer.countTokens();
		if(tokenCount == size) {
			address = new int[size];
			for(int i = 0; i < size; i++) {
				address[i] = Integer.parseInt(tokenizer.nextToken());
			}
		} else if(tokenCount == 1) {
			address = new int[size];
			int remaining = Integer.parseInt(addrFormat);
			for(int i = 0; i < address.length && remaining > 0; i++, remaining -= 8) {
				if(remaining >= 8) {
					address[i] = 255;
				} else {
					address[i] = (int) (256 - Math.pow(2, 8 - remaining));
				}
			}
			if(remaining > 0) {
				address = null;
			}
		}
		return address;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == this) return true;
		if(!(obj instanceof IPRange)) return false;
		IPRange other = (IPRange) obj;
		if(!Arrays.equals(getAddress(), other.getAddress())) return false;
		if(!Arrays.equals(getNetmask(), other.getNetmask())) return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		result = result * PRIME + Arrays.hashCode(getAddress());
		result = result * PRIME + Arrays.hashCode(getNetmask());
		return result;
	}

	private IPRange copy() {
		try {
			IPRange copy = (IPRange) super.clone();
			// The arrays are copied so that a clone never shares them with the original.
			copy.setAddress(Arrays.copyOf(this.address, this.address.length));
			copy.setNetmask(Arrays.copyOf(this.netmask, this.netmask.length));
			return copy;
		} catch(CloneNotSupportedException cnse) {
		}
		return null;
	}

	@Override
	public Object clone() {
		return this.copy();
	}
}
