/*
 * Refreshes the check marks of a view-as-type menu each time the menu opens. The marks then show
 * which content type is chosen for one side of the provided transaction.
 */
package com.solsavo.gui.transaction.actions;

import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.model.TransactionSide;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

final class ViewAsTypeMenuListener implements MenuListener
{
  private JCheckBoxMenuItem[] items;
  private TransactionProvider transactionProvider;
  private TransactionSide side;
  private ViewAsTypeMenu menu;

  ViewAsTypeMenuListener(final ViewAsTypeMenu menu, final JCheckBoxMenuItem[] items, final TransactionProvider transactionProvider, final TransactionSide side)
  {
    this.menu = menu;
    this.items = items;
    this.transactionProvider = transactionProvider;
    this.side = side;
  }


  /**
   * Nothing needs undoing when the menu closes, because every mark is recomputed the next time it
   * opens.
   */
  @Override
  public final void menuCanceled(final MenuEvent evt)
  {
  }


  @Override
  public final void menuDeselected(final MenuEvent evt)
  {
  }


  @Override
  public final void menuSelected(final MenuEvent evt)
  {
    for (ViewerContentType type : ViewerContentType.values())
    {
      // The items array must be indexed by ViewerContentType ordinal, with one entry per constant;
      // a shorter array throws ArrayIndexOutOfBoundsException.
      items[type.ordinal()].setSelected(ViewAsTypeMenu.isTypeSelected(transactionProvider, side, type));
    }
  }
}
