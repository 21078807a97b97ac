/*
 * Value object for a remote address, port and optional proxy name. equals and hashCode compare the
 * same three fields, so the object works as a hash key; address must not be null because both
 * methods dereference it.
 */
package com.solsavo.gui.frames;

import java.net.InetAddress;
import java.util.Objects;

final class RemoteEndpoint {
	private InetAddress address;
	private int port;
	private String proxyName;
	RemoteEndpoint(InetAddress address, int port, String proxyName) {
		super();
		this.address = address;
		this.port = port;
		this.proxyName = proxyName;
	}
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + address.hashCode();
		result = prime * result
				+ (proxyName == null ? 0 : proxyName.hashCode());
		result = prime * result + port;
		return result;
	}
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		RemoteEndpoint other = (RemoteEndpoint) obj;
		if (port != other.port) {
			return false;
		}
		if (!address.equals(other.address)) {
			return false;
		}
		if (!Objects.equals(proxyName, other.proxyName)) {
			return false;
		}
		return true;
	}
	/**
	 * Example: port 8080 with no proxy name gives the address followed by :8080; with a name the
	 * text reads "name proxy to" followed by the address and :8080.
	 */
	public final String toString() {
		if (proxyName == null) {
			return address + ":" + port; 
		}
		return proxyName + " proxy to " + address + ":" + port; 
	}
}
