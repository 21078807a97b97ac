/*
 * Item listener for a proxy menu check item. When the item becomes selected while ProxyState
 * reports the proxy inactive, it shows the inactive-proxy error. When the item becomes deselected,
 * it stops the proxy through ProxyController.
 */
package com.solsavo.gui.menus;

import com.solsavo.ProxyState;
import com.solsavo.proxy.ProxyController;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyMenuItemListener implements ItemListener {
    private ProxyMenu menu;
    ProxyMenuItemListener(ProxyMenu menu) {
       this.menu = menu;
    }

    public final void itemStateChanged(ItemEvent itemEvent) {
       // 1 is ItemEvent.SELECTED; any other state change is handled as a deselection.
       if(itemEvent.getStateChange() == 1) {
          if(!ProxyState.isActive()) {
             ProxyMenu.showInactiveProxyError();
             return;
          }
       } else {
          ProxyController.stop();
       }

    }
 }
