/*
 * Strips cookies in both directions for events that match the tool's selected locations. Requests
 * lose their Cookie header and responses lose their Set-Cookie header, and each changed event is
 * tagged with the tool's name. Configuration updates are ignored, because matching is delegated to
 * the tool on every event.
 */
package com.solsavo.tools;

import com.solsavo.config.ConfigInitializer;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.util.Objects;

public final class BlockCookiesFilter extends ProxyAdapter implements CharlesToolFilter {

	private BlockCookiesTool tool;

	public BlockCookiesFilter(BlockCookiesTool tool) {
		Objects.requireNonNull(tool);
		this.tool = tool;
	}

	@Override
	public final void update(ConfigInitializer config) {
	}

	@Override
	public final void receivedRequestHeader(ProxyEvent event) {
		Fields header;
		if (this.tool.matchesSelectedLocation(event)) {
			// Tunnelled events are left as they are and are not tagged.
			if (!event.isTunnel()) {
				header = event.getRequestHeader();
				header.removeField("Cookie");
				event.addTag(this.tool.getName());
			}

		}
	}

	@Override
	public final void receivedResponseHeader(ProxyEvent event) {
		Fields header;
		if (this.tool.matchesSelectedLocation(event)) {
			if (!event.isTunnel()) {
				header = event.getResponseHeader();
				header.removeField("Set-Cookie");
				event.addTag(this.tool.getName());
			}

		}
	}

	@Override
	public final int getOrder() {
		return 100;
	}
}
