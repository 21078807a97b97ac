/*
 * No Caching filter whose activity is decided for each proxy event by the owning tool's appliesTo.
 */
package com.solsavo.tools;

import com.xk72.proxy.ProxyEvent;

final class NoCachingEventFilter extends NoCachingTool.NoCachingFilter {
      private NoCachingTool tool;

      NoCachingEventFilter(final NoCachingTool tool, String toolName) {
       super(toolName);
       this.tool = tool;
    }

    @Override
   public final boolean isActiveFor(ProxyEvent pe) {
      return this.tool.appliesTo(pe);
   }
}
