/*
 * Text tab of the diff view. It reads the body of the same side from the shown transaction and
 * from the one stored under "Transaction.Diff", and decodes each with a charset sniffed from its
 * headers and bytes. It then line-diffs the two texts into a DiffListPanel.
 */
package com.solsavo.gui.transaction.diff.viewers;

import com.solsavo.gui.transaction.diff.DiffListPanel;
import com.solsavo.gui.transaction.popups.TransactionViewerPopupMenu;
import com.solsavo.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.swing.JComponent;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public final class DiffTextViewer extends AbstractTransactionViewer {
    private final DiffListPanel diffPanel = new DiffListPanel();

    /**
     * The tab is offered when a body stream can be opened, and also when opening it throws
     * IOException; try-with-resources closes any stream it opened.
     */
    @Override
    public boolean canView(final @NonNull TransactionRecord transaction, final @NonNull TransactionSide side) {
        try (InputStream in = openBodyStream(transaction, side)) {
            return in != null;
        } catch (final IOException e) {
            return true;
        }
    }

    @Override
    public String getTitle() {
        return "Text";
    }

    @Override
    public void display(final @NonNull TransactionRecord transaction, final @NonNull TransactionSide side) {
        final TransactionRecord otherTransaction = (TransactionRecord) transaction.getProperty("Transaction.Diff");
        final Fields headers = transaction.getHeaders(side);
        final byte[] content = readBody(transaction, side);
        final Fields otherHeaders = otherTransaction.getHeaders(side);
        final byte[] otherContent = readBody(otherTransaction, side);

        // A null body becomes empty text. Each side uses its own headers for charset sniffing, so
        // the two bodies may be decoded with different charsets.
        final String text = content != null ? ContentTypeUtils.decodeText(ContentTypeUtils.sniffCharset(headers, content), content) : "";
        final String otherText = otherContent != null ? ContentTypeUtils.decodeText(ContentTypeUtils.sniffCharset(otherHeaders, otherContent), otherContent) : "";

        // Splitting on newline alone leaves any carriage return at the end of each line, where it
        // takes part in the comparison.
        final String[] lines = text.split("\n");
        final String[] otherLines = otherText.split("\n");

        // As in the headers tab, the chunk list is passed to showDiff unchanged.
        final List chunks = new org.incava.util.diff.Diff<>(lines, otherLines).diff();
        diffPanel.showDiff(lines, otherLines, chunks);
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
