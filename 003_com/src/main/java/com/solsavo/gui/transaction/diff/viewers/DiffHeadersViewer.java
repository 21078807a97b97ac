/*
 * Shows a line-by-line diff of the headers on one side of a transaction against the same side of
 * the transaction stored under its "Transaction.Diff" attribute. display turns each header set
 * into text and splits it at newlines. It then computes the changes with the org.incava Diff
 * library and passes both line arrays and the change list to a DiffViewPanel, which owns the
 * visible component. The viewer is offered for every transaction and side, and refresh clears the
 * panel.
 */
package com.solsavo.gui.transaction.diff.viewers;

import com.solsavo.gui.transaction.diff.DiffViewPanel;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.lib.AbstractContentViewer;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;

import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class DiffHeadersViewer extends AbstractContentViewer {
    private final DiffViewPanel diffPanel;

    public DiffHeadersViewer() {
        diffPanel = new DiffViewPanel();
    }

    @Override
    public boolean isEnabledFor(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        return true;
    }

    @Override
    public String getTitle() {
        return "Headers";
    }

    @Override
    public void display(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        // The attribute must already be set, as the diff frame's showModel does; without it the
        // next line throws NullPointerException.
        TransactionRecord diffTransaction = (TransactionRecord) transaction.getAttribute("Transaction.Diff");
        Fields sourceHeaders = transaction.getHeaders(side);
        Fields diffHeaders = diffTransaction.getHeaders(side);

        // Missing headers become an empty string, which splits into a single empty line.
        String str1 = sourceHeaders != null ? sourceHeaders.toString() : "";
        String str2 = diffHeaders != null ? diffHeaders.toString() : "";

        // split drops trailing empty strings, so a final newline adds no extra line.
        String[] strings1 = str1.split("\n");
        String[] strings2 = str2.split("\n");
        // The same arrays go to Diff and to showDiff, so both use identical line splits.
        List changes = new org.incava.util.diff.Diff<>(strings1, strings2).diff();
        diffPanel.showDiff(strings1, strings2, changes);
    }

    @Override
    public void addMouseListener2(@NonNull MouseListener listener) {
        diffPanel.getComponent().addMouseListener(listener);
    }

    @Override
    public void refresh() {
        diffPanel.clear();
    }

    @Override
    public @NonNull JComponent getComponent() {
        return diffPanel.getComponent();
    }

    @Override
    public @Nullable TransactionViewerPopupMenu getPopupMenu() {
        return null;
    }

}
