/*
 * No-caching filter that applies only to requests matching the tool's selected locations.
 */
package com.solsavo.tools;

import com.xk72.proxy.ProxyEvent;

final class NoCachingRuleFilter extends NoCachingTool.NoCachingFilter {

  private NoCachingTool tool;
  
  NoCachingRuleFilter(NoCachingTool tool, String name) {
    super(name);
    this.tool = tool;
  }
  
  @Override
  public final boolean isActiveFor(ProxyEvent event) {
    // Whether this filter acts on an event is decided entirely by the tool's location selection.
    return tool.matchesSelectedLocation(event);
  }

}
