/*
 * Holds the request's protocol, host, path and query as they were before a Map Remote rule rewrote
 * them, and reports the rule's from and to locations as route information for the reverse proxy.
 */
package com.solsavo.tools;

import com.xk72.common.net.Location;
import com.xk72.proxy.reverse.RouteInfo;

import java.util.Objects;

final class ReverseMappingResult implements RouteInfo {
	private String query, path, host, protocol;
	private MapRemoteRule rule;

	ReverseMappingResult(MapLocalFilter tool, String query, String path, String host, String protocol,
			MapRemoteRule rule) {
		this.query = query;
		this.path = path;
		this.host = host;
		this.protocol = protocol;
		this.rule = rule;
		// The tool is only checked for null and is not kept.
		Objects.requireNonNull(tool);
	}

	@Override
	public final String getQuery() {
		return this.query;
	}

	@Override
	public final String getPath() {
		return this.path;
	}

	@Override
	public final String getHost() {
		return this.host;
	}

	@Override
	public final String getProtocol() {
		return this.protocol;
	}

	@Override
	public final Location getFromLocation() {
		return this.rule.getFromLocation();
	}

	@Override
	public final Location getToLocation() {
		return this.rule.getToLocation();
	}

}
