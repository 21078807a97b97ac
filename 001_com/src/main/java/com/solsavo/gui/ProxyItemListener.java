/*
 * Item listener for a proxy checkbox menu item: it calls xHUc.XebF() when xHUc.xove() holds,
 * otherwise it may show the inactive-proxy error.
 */
package com.solsavo.gui;

import com.solsavo.gui.menus.ProxyMenu;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyItemListener implements ItemListener {
  private CheckboxMenuItem menuItem;

  ProxyItemListener(final CheckboxMenuItem checkboxMenuItem) {
    super();
    menuItem = checkboxMenuItem;
  }

  @Override
  public final void itemStateChanged(final ItemEvent e) {
    if (com.solsavo.QmAj.xHUc.xove()) {
      com.solsavo.QmAj.xHUc.XebF();
    } else {
      if (!com.solsavo.etqy.xove()) {
        ProxyMenu.showInactiveProxyError();
      }
    }
    // The checkbox is reset from xHUc.xove() afterwards, so it shows the reported state rather
    // than whatever the click set.
    menuItem.setState(com.solsavo.QmAj.xHUc.xove());
  }
}
