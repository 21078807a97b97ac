/*
 * Resolves host names through lookupAll, which subclasses can override, and orders the results by
 * address family. With preferIpv6 true (the default), 16-byte IPv6 addresses come first; otherwise
 * 4-byte IPv4 addresses do. Each result is rebuilt with getByAddress so it carries the queried
 * host name.
 */
package com.xk72.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;

import lombok.Getter;
import lombok.Setter;

public class AddressResolver implements HostResolver {
	@Getter
	@Setter
	private boolean preferIpv6 = true;

	protected InetAddress[] lookupAll(String host) throws UnknownHostException {
		return InetAddress.getAllByName(host);
	}

	@Override
	public final InetAddress[] resolveAll(String host) throws UnknownHostException {
		InetAddress[] res = lookupAll(host);
		InetAddress[] sorted = new InetAddress[res.length];
		// Byte length of the preferred family: 16 for IPv6, 4 for IPv4.
		int length = preferIpv6 ? 16 : 4;
		int i = 0;
		for (InetAddress inetAddress : res) {
			if (inetAddress.getAddress().length == length) {
				sorted[i++] = InetAddress.getByAddress(host, inetAddress.getAddress());
			}
		}
		// This pass appends the other addresses in lookup order, so with IPv6 preferred [v4a, v6,
		// v4b] becomes [v6, v4a, v4b].
		for (InetAddress inetAddress : res) {
			if (inetAddress.getAddress().length != length) {
				sorted[i++] = InetAddress.getByAddress(host, inetAddress.getAddress());
			}
		}
		if (i != sorted.length) {
			throw new IllegalStateException("Somehow we didn't get all the addresses");
		}
		return sorted;
	}

	@Override
	public final InetAddress resolve(String host) throws UnknownHostException {
		InetAddress[] res = lookupAll(host);
		InetAddress address;
		// A single result is returned whatever its family. Otherwise the first address of the
		// preferred length wins, with the first result as fallback.
		if (res.length == 1) {
			address = res[0];
		} else {
			int length = preferIpv6 ? 16 : 4;
			address = null;
			for (InetAddress inetAddress : res) {
				if (inetAddress.getAddress().length == length) {
					address = inetAddress;
					break;
				}
			}
			if (address == null)
				address = res[0];
		}
		InetAddress transformed = address;
		return InetAddress.getByAddress(host, transformed.getAddress());
	}
}
