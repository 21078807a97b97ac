/*
 * Base class for viewers that present content in a text panel. The searchEnabled flag chosen at
 * construction goes into every DefaultTextViewPanel and also decides whether a pending search is
 * rerun once a panel is built.
 */
package com.solsavo.gui.transaction.viewers.gen;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.transaction.view.DefaultTextViewPanel;
import com.solsavo.gui.transaction.view.TextViewPanel;
import com.solsavo.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractTextViewer extends AbstractTransactionViewer {
  private boolean searchEnabled;

  public AbstractTextViewer(boolean searchEnabled) {
    super(TextViewPanel.class);
    this.searchEnabled = searchEnabled;
  }

  protected final DefaultTextViewPanel createTextView(@NonNull TransactionRecord x, @NonNull TransactionSide side, String string, String context) {
    return new DefaultTextViewPanel(x, side, searchEnabled, string, context);
  }

  @Override
  public final Integer getFindOffset(@NonNull SearchHit sf) {
    // Only hits with flag values 2 or 8 map to offset 0; any other hit returns null.
    if (sf.getFlags() == 2 || sf.getFlags() == 8)
      return Integer.valueOf(0);
    return null;
  }

  @Override
  protected final boolean onViewCreated(boolean width, @NonNull TransactionViewer2 e) {
    TextViewPanel tvp = (TextViewPanel)e;
    // A new panel with search text gets findText rerun on its own transaction and side; the method
    // returns true either way.
    if (searchEnabled && tvp.hasSearchText()) {
      String s = tvp.getSearchText();
      findText(tvp.getTransaction(), tvp.getSide(), s);
    }
    return true;
  }
}
