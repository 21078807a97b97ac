/*
 * Refreshes the check marks of a view-as menu each time the menu opens, so every content-type item
 * shows whether that type is currently selected for one transaction side.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.model.TransactionSide;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

final class ViewAsTypeMenuListener implements MenuListener {
  private JCheckBoxMenuItem[] items;
  private TransactionSource viewState;
  private TransactionSide side;

  ViewAsTypeMenuListener(final ViewAsTypeMenu viewAsTypeMenu, final JCheckBoxMenuItem[] items, final TransactionSource viewState,
      final TransactionSide side) {
    this.items = items;
    this.viewState = viewState;
    this.side = side;
  }

  /**
   * Cancelling or closing the menu needs no work, because the selection state is only read when
   * the menu opens.
   */
  @Override
  public final void menuCanceled(final MenuEvent event) {}

  @Override
  public final void menuDeselected(final MenuEvent event) {}

  @Override
  public final void menuSelected(final MenuEvent event) {
    final ViewerContentType[] viewerContentTypes;
    final int length2 = (viewerContentTypes = ViewerContentType.values()).length;
    // Items are indexed by content-type ordinal, so the items array must hold one entry per
    // ViewerContentType value in declaration order; a shorter array throws
    // ArrayIndexOutOfBoundsException.
    for (int index = 0; index < length2; ++index) {
      final ViewerContentType type;
      this.items[(type = viewerContentTypes[index]).ordinal()]
          .setSelected(ViewAsTypeMenu.isContentTypeSelected(this.viewState, this.side, type));
    }
  }
}
