/*
 * Value key for a route, made of an address, a port and an optional label. equals and hashCode
 * both cover all three fields, so equal keys collapse in hashed collections. toString formats the
 * key for display.
 */
package com.solsavo.gui.frames;


import java.net.InetAddress;

final class HostKey {
	private InetAddress address;
	private int port;
	private String label;

	HostKey(InetAddress address, int port, String label) {
		this.address = address;
		this.port = port;
		this.label = label;
	}

	@Override
	public final int hashCode() {
		int multiplier = 31;
		int result = 1;
		result = multiplier * result + address.hashCode();
		// A null label hashes as 0, matching equals, which treats two null labels as equal.
		result = multiplier * result + (label == null ? 0 : label.hashCode());
		result = multiplier * result + port;
		return result;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		HostKey otherKey = (HostKey) other;
		if (port != otherKey.port) {
			return false;
		}
		if (!address.equals(otherKey.address)) {
			return false;
		}
		if (!java.util.Objects.equals(label, otherKey.label)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		if (label == null) {
			return address + ":" + port;
		}
		return label + " proxy to " + address + ":" + port;
	}
}
