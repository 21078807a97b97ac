/*
 * Holds a name-to-route table of external proxy configurations, a list of location matches and an
 * active flag. getRoute returns null for a name that has no route.
 */
package com.xk72.proxy;

import com.xk72.common.net.LocationMatch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

public final class ProxyContext {

	@Setter private Map<String, ExternalProxyConfiguration> routes = new HashMap<>();
	@Getter @Setter private List<LocationMatch> connections;
	@Getter @Setter private boolean active;

	public final ExternalProxyConfiguration getRoute(final String name) {
		return routes.get(name);
	}
}
