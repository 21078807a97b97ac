/*
 * Keeps an AWT menu item's label in step with a component's visibility, switching it to the show
 * wording when the component is hidden and the hide wording when it is shown.
 */
package com.solsavo.gui;

import java.awt.MenuItem;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class MenuLabelListener extends ComponentAdapter {
  private MenuItem menuItem;

  MenuLabelListener(final MenuItem item) {
    super();
    menuItem = item;
  }

  @Override
  public final void componentHidden(final ComponentEvent e) {
    menuItem.setLabel("Show Charles");
  }

  @Override
  public final void componentShown(final ComponentEvent e) {
    menuItem.setLabel("Hide Charles");
  }
}
