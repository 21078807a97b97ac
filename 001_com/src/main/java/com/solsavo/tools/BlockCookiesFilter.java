/*
 * Strips cookies in both directions for events that match the tool's selected locations. The
 * Cookie field is removed from requests and Set-Cookie from responses, and each event it changes
 * is tagged with the tool name. Tunnel events are left untouched.
 */
package com.solsavo.tools;

import com.solsavo.config.ConfigInitializer;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

public final class BlockCookiesFilter extends ProxyAdapter implements CharlesToolFilter {
  private BlockCookiesTool tool;

  public BlockCookiesFilter(BlockCookiesTool tool) {
    this.tool = tool;
  }

  @Override
  public final void update(ConfigInitializer initializer) {}

  @Override
  public final void receivedRequestHeader(ProxyEvent event) {
    if (this.tool.matchesSelectedLocation(event) && !event.isTunnel()) {
      event.getRequestHeader().removeField("Cookie");
      event.addTag(this.tool.getName());
    }
  }

  @Override
  public final void receivedResponseHeader(ProxyEvent event) {
    if (this.tool.matchesSelectedLocation(event) && !event.isTunnel()) {
      event.getResponseHeader().removeField("Set-Cookie");
      event.addTag(this.tool.getName());
    }
  }

  @Override
  public final int getOrder() {
    return 100;
  }
}
