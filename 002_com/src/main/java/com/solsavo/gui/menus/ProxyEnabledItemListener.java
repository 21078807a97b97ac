/*
 * Turns the platform system proxy on or off as its checkbox is ticked or cleared, and shows the
 * inactive-proxy error whenever setEnabled reports failure by returning false.
 */
package com.solsavo.gui.menus;

import com.solsavo.PlatformSupport;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyEnabledItemListener implements ItemListener
{
   private PlatformSupport systemProxy;

   ProxyEnabledItemListener(ProxyMenu outer, PlatformSupport systemProxy)
   {
      this.systemProxy = systemProxy;
   }

   @Override
   public final void itemStateChanged(ItemEvent event)
   {
      // Any state other than SELECTED, that is DESELECTED, asks for the proxy to be disabled.
      final boolean selected = event.getStateChange() == ItemEvent.SELECTED;
      if(!systemProxy.setEnabled(selected))
      {
         ProxyMenu.showInactiveProxyError();
      }
   }
}
