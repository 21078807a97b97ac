/*
 * Lists the machine's usable IP addresses, each paired with its network interface. It walks every
 * interface and every address on it, and drops wildcard, link-local, loopback and multicast
 * addresses.
 */
package com.solsavo.network;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import lombok.Getter;

public final class NetworkAddress {

	@Getter private final NetworkInterface networkInterface;
	@Getter private final InetAddress address;

	private NetworkAddress(NetworkInterface networkInterface, InetAddress address) {
		this.networkInterface = networkInterface;
		this.address = address;
	}

	public static List<NetworkAddress> listAddresses() throws SocketException {
		List networkAddresses = new ArrayList();
		Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();

		while (networkInterfaces.hasMoreElements()) {
			NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();
			Enumeration inetAddresses = networkInterface.getInetAddresses();

			while (inetAddresses.hasMoreElements()) {
				InetAddress address = (InetAddress) inetAddresses.nextElement();
				// An interface with several qualifying addresses yields one entry per address, so
				// the same interface can appear more than once. An interface with none adds
				// nothing.
				if (!address.isAnyLocalAddress() && !address.isLinkLocalAddress() && !address.isLoopbackAddress() && !address.isMulticastAddress())
					networkAddresses.add(new NetworkAddress(networkInterface, address));
			}
		}

		return networkAddresses;
	}

}
