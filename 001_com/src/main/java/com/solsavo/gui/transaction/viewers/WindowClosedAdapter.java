/*
 * Reloads descriptors on the listener's owner once the watched window reports windowClosed, which
 * AWT sends after the window is disposed.
 */
package com.solsavo.gui.transaction.viewers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowClosedAdapter extends WindowAdapter {

  private DescriptorRegistryOpenListener owner;


  WindowClosedAdapter(DescriptorRegistryOpenListener owner) {
    this.owner = owner;
  }


  @Override
  public final void windowClosed(WindowEvent ev) {
    owner.owner.refreshDescriptors();
  }

}
