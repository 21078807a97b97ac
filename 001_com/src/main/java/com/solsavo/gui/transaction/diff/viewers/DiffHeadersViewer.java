/*
 * Headers tab of the diff view. It takes the same side's headers from the shown transaction and
 * from the one stored under "Transaction.Diff", splits both texts into lines, diffs them and hands
 * the result to a DiffListPanel. It offers itself for every transaction and side, and has no popup
 * menu.
 */
package com.solsavo.gui.transaction.diff.viewers;

import com.solsavo.gui.transaction.diff.DiffListPanel;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;

import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class DiffHeadersViewer extends AbstractTransactionViewer {
    private final DiffListPanel diffPanel = new DiffListPanel();

    @Override
    public boolean canView(final @NonNull TransactionRecord transaction, final @NonNull TransactionSide side) {
        return true;
    }

    @Override
    public String getTitle() {
        return "Headers";
    }

    @Override
    public void display(final @NonNull TransactionRecord transaction, final @NonNull TransactionSide side) {
        final TransactionRecord otherTransaction = (TransactionRecord) transaction.getProperty("Transaction.Diff");
        final Fields headers = transaction.getHeaders(side);
        final Fields otherHeaders = otherTransaction.getHeaders(side);

        // Missing headers count as empty text; splitting "" still yields one empty line.
        final String header1 = headers != null ? headers.toString() : "";
        final String header2 = otherHeaders != null ? otherHeaders.toString() : "";

        // String.split drops trailing empty strings, so a final newline adds no blank row.
        final String[] h1lines = header1.split("\n");
        final String[] h2lines = header2.split("\n");

        // The chunks come back as a raw list of Difference objects, which showDiff walks with its
        // line cursors.
        final List chunks = new org.incava.util.diff.Diff<>(h1lines, h2lines).diff();
        diffPanel.showDiff(h1lines, h2lines, chunks);
    }

    @Override
    public void addMouseListener2(final @NonNull MouseListener popupListener) {
        diffPanel.getComponent().addMouseListener(popupListener);
    }

    @Override
    public void reset() {
        diffPanel.clear();
    }

    @Override
    public @NonNull JComponent getComponent() {
        return diffPanel.getComponent();
    }

    @Override
    public @Nullable TransactionViewerPopupMenu getPopupMenu() {
        return  null;
    }
}
