/*
 * Builds one tab switcher from the left and right viewer lists, chooses its default tab, and gives
 * every viewer a popup listener bound to this panel. After construction, clear, find and show
 * requests all go to that switcher, which holds the shown transaction and side. setModels takes a
 * TransactionRecord, or a TransactionProvider's transaction, from the first array slot and shows
 * it on the side a subclass returns from getSide.
 */
package com.solsavo.gui.transaction;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionProvider;
import com.solsavo.model.TransactionSide;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Shows one side of a transaction through a single TransactionViewerTabs that holds the left and right
 * sub-views in one list, with the left views first.
 */
public abstract class CombinedTransactionPanel extends TransactionViewerBase {
  private final TransactionViewerTabs switcher;

  public CombinedTransactionPanel(@NonNull final String name, final List<TransactionViewer> leftSubViews, final List<TransactionViewer> rightSubViews, final boolean noSettings) {
    // The default view is the first right view if there is one, else the first left view, else
    // null; for example left [A, B] and right [] gives A.
    this(name, leftSubViews, rightSubViews, !rightSubViews.isEmpty() ? rightSubViews.get(0) : (!leftSubViews.isEmpty() ? leftSubViews.get(0) : null), noSettings);
  }

  public CombinedTransactionPanel(@NonNull final String name, final List<TransactionViewer> leftSubViews, final List<TransactionViewer> rightSubViews, final TransactionViewer defaultView, final boolean noSettings) {
    super(name);
    final List<TransactionViewer> allSubViews = new ArrayList<TransactionViewer>(leftSubViews.size() + rightSubViews.size());
    allSubViews.addAll(leftSubViews);
    allSubViews.addAll(rightSubViews);
    this.switcher = new TransactionViewerTabs(allSubViews, noSettings);
    // default view
    if (defaultView != null) {
      int viewIndex;
      // Indices are in the combined list, where left views come first; a view found in neither
      // list leaves the switcher's own default in place.
      viewIndex = leftSubViews.indexOf(defaultView);
      if (viewIndex != -1) {
        switcher.setDefaultViewerIndex(viewIndex);
      }
      else {
        viewIndex = rightSubViews.indexOf(defaultView);
        if (viewIndex != -1) {
          // Right views sit after the left ones, so their index is shifted by the left count; for
          // example left [A, B], right [C, D] and default D gives 1 + 2 = 3.
          switcher.setDefaultViewerIndex(viewIndex + leftSubViews.size());
        }
      }
    }
    // popup menus
    for (final TransactionViewer transactionViewer : allSubViews) {
      final TransactionViewer v = transactionViewer;
      // Each viewer gets its own listener holding both this panel and that viewer.
      v.addMouseListener2(new TransactionPopupListener(CombinedTransactionPanel.this, v));
    }
  }

  @Override
  public final void clear() {
    switcher.reset();
  }

  @Override
  public final @NonNull JComponent getComponent() {
    final JComponent tabbedPane = switcher.getTabbedPane();
    final JComponent contentView = this.contentView;
    // Stores this panel on the returned component under that key, so it can be looked up from the
    // component alone.
    tabbedPane.putClientProperty("com.solsavo.gui.transaction.TransactionViewerPanel", this);
    return tabbedPane;
  }

  @Override
  public final void setModels(final @NonNull ModelNode2 @NonNull [] modelNode2s) {
    // Only the first node is read; an empty array throws ArrayIndexOutOfBoundsException, and any
    // other node type throws IllegalArgumentException.
    if (modelNode2s[0] instanceof TransactionRecord) {
      showTransaction((TransactionRecord)modelNode2s[0], getSide());
    }
    else if (modelNode2s[0] instanceof TransactionProvider transactionProvider) {
      showTransaction(transactionProvider.getTransaction(), getSide());
    }
    else {
      throw new IllegalArgumentException("TransactionCombinedPanel received incompatible node: " + modelNode2s[0].getClass().getName());
    }
  }

  /** The side of the transaction this panel is showing. */
  protected abstract TransactionSide getSide();

  public final void showTransaction(final TransactionRecord transaction, final @NonNull TransactionSide side) {
    switcher.setTransaction(transaction, side);
  }

  @Override
  public final void applyFind(final SearchHit hit) {
    switcher.search(hit);
  }

  public final boolean isValid() {
    return switcher.canDetachActive();
  }
}
