/*
 * Blocks requests whose location the tool has selected, as soon as the request header arrives. A
 * matched event is tagged with the tool name and then ended by an exception: a deny when the
 * configured action is 1, otherwise an abort.
 */
package com.solsavo.tools;

import com.solsavo.config.ConfigInitializer;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyDenyException;
import com.xk72.proxy.ProxyEvent;

import lombok.SneakyThrows;

final class BlacklistFilter extends ProxyAdapter implements CharlesToolFilter {
  private BlacklistTool tool;

  BlacklistFilter(BlacklistTool tool) {
    this.tool = tool;
  }

  @Override
  public final void update(ConfigInitializer initializer) {}

  /**
   * SneakyThrows lets the exceptions thrown below leave the method without a throws clause.
   */
  @Override
  @SneakyThrows
  public final void receivedRequestHeader(ProxyEvent event) {
    if (this.tool.isSelectedLocation(event.toLocation())) {
      event.addTag(this.tool.getName());
      // Action 1 gives the "returned error response" deny. Every other value falls through to the
      // "connection dropped" abort.
      if (((BlacklistTool.BlacklistConfiguration) this.tool.getConfiguration()).getAction() == 1) {
        throw new ProxyDenyException("Blocked " + event.toString() + " - returned error response");
      }
      throw new ProxyAbortException("Blocked " + event.toString() + " - connection dropped");
    }
  }

  @Override
  public final int getOrder() {
    return 50;
  }
}
