/*
 * A Lombok @Data bean for a host with a port or port range, a path, a weight, a protocol
 * defaulting to TCP and an enabled flag. It is duplicated through Object.clone and printed as
 * colon-separated text.
 */
package com.solsavo.tools;

import com.xk72.common.toggle.Switchable;
import com.xk72.common.util.Duplicable;

import lombok.Data;

@Data
public class HostPortSpec implements Duplicable, Switchable {

	private Integer port;
	private Integer endPort;
	private Integer weight;
	private String path;
	private String host;
	private String protocol = "TCP";
	private boolean enabled = true;

	private HostPortSpec copy() {
		try {
			return (HostPortSpec) super.clone();
		} catch (final CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Null parts print as empty, so an all-null spec gives ":::", and host "a" with ports 80 to 90
	 * and weight 5 gives "a:80-90::5".
	 */
	@Override
	public String toString() {
		final StringBuffer out = new StringBuffer();
		if (host != null) {
			out.append(host);
		}
		out.append(':');
		if (port != null) {
			out.append(port);
		}
		if (endPort != null) {
			out.append('-');
			out.append(endPort);
		}
		out.append(':');
		if (path != null) {
			out.append(path);
		}
		out.append(':');
		if (weight != null) {
			out.append(weight);
		}
		return out.toString();
	}

	@Override
	public Object clone() {
		return copy();
	}

}
