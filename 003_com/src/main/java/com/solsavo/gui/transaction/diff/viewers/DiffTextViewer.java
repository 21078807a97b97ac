/*
 * Shows a line-by-line diff of the body on one side of a transaction against the same side of the
 * transaction stored under its "Transaction.Diff" attribute. The viewer is offered only when the
 * source side has a body stream. display reads both raw bodies and turns each into a String
 * through ContentTypeUtils.detectCharset, using that side's own headers. It splits both at
 * newlines and feeds the org.incava Diff result, with both line arrays, to a DiffViewPanel;
 * refresh clears that panel.
 */
package com.solsavo.gui.transaction.diff.viewers;

import com.solsavo.gui.transaction.diff.DiffViewPanel;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.lib.AbstractContentViewer;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class DiffTextViewer extends AbstractContentViewer {
    private final DiffViewPanel diffPanel;

    public DiffTextViewer() {
        diffPanel = new DiffViewPanel();
    }

    @Override
    public boolean isEnabledFor(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        // Only the source transaction is checked, so the diff target's body may still be absent
        // when display runs.
        return getBodyStream(transaction, side) != null;
    }

    @Override
    public String getTitle() {
        return "Text";
    }

    @Override
    public void display(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        TransactionRecord diffTransaction = (TransactionRecord) transaction.getAttribute("Transaction.Diff");

        Fields sourceHeaders = transaction.getHeaders(side);
        byte[] sourceContent = getRawBody(transaction, side);
        Fields diffHeaders = diffTransaction.getHeaders(side);
        byte[] diffContent = getRawBody(diffTransaction, side);

        // A null body becomes an empty string, so a body present on one side only is compared
        // against a single empty line.
        String str1 = sourceContent != null ? ContentTypeUtils.detectCharset(sourceHeaders, sourceContent) : "";
        String str2 = diffContent != null ? ContentTypeUtils.detectCharset(diffHeaders, diffContent) : "";

        // Splitting on "\n" alone leaves any "\r" at line ends, so CRLF text keeps it inside each
        // line.
        String[] strings1 = str1.split("\n");
        String[] strings2 = str2.split("\n");
        // Both arrays go to the Diff and to showDiff unchanged, so the change indices match the
        // lines shown.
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
