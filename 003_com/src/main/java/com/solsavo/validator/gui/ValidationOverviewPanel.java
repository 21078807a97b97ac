/*
 * A tree-table panel for validation results that expands its first tree level each time
 * transactions are set and sends mouse clicks to a ValidatorTreeClickListener. Its static
 * getSelection turns a validator message's line and column into character offsets within the
 * transaction's decoded response body. It walks the body line by line with findLineEnd and packs
 * the resulting range into a ModelNodeHit.
 */
package com.solsavo.validator.gui;

import com.solsavo.gui.find.ModelNodeHit;
import com.solsavo.gui.lib.table.ClickCountListener;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.session.sequence.SessionContext;
import com.solsavo.gui.transaction.general.GeneralTreeTablePanel;
import com.solsavo.gui.transaction.general.TransactionTreeBase;
import com.solsavo.gui.utils.TreeExpansionUtils;
import com.solsavo.model.ModelNode2;
import com.solsavo.model.RecordedTransaction;
import com.solsavo.validator.ValidatedTransaction;
import com.solsavo.validator.ValidatorMessage;
import com.xk72.proxy.lib.CompressionUtils;

import org.eclipse.jdt.annotation.NonNull;

public final class ValidationOverviewPanel extends GeneralTreeTablePanel {
    /**
     * The order matters because findLineEnd keeps the earlier entry when two forms match at the
     * same index; listing \r\n before \r makes a CR LF pair count as one two-character break.
     */
    private static final String[] lineBreaks = new String[]{"\n", "\r\n", "\r"};

    public ValidationOverviewPanel(
      TransactionTreeBase treeBase,
      SessionContext sessionContext
    ) {
        super("Overview", treeBase);
        ClickCountListener.install(treeTable);
        ((JTreeTable) treeTable).addMouseListener(new ValidatorTreeClickListener(this, sessionContext));
    }

    @Override
    public final void setTransactions(@NonNull ModelNode2 @NonNull [] transactions) {
        super.setTransactions(transactions);
        TreeExpansionUtils.expandFirstLevel(((JTreeTable) treeTable).getTree());
    }

    @Override
    public final @NonNull String getTitle() {
        return "Validation";
    }

    // Locates the message's line and column within the decoded response body.
    static ModelNodeHit getSelection(ValidatedTransaction vr, ValidatorMessage vm) {
        RecordedTransaction transaction = vr.getTransaction();
        String text;
        try {
            text = transaction.getDecodedResponseBodyText();
        } catch (CompressionUtils.ContentEncodingException | CompressionUtils.UnsupportedContentEncodingException e) {
            // When the body cannot be decoded, an empty range at offset 0 with empty text is
            // returned.
            return new ModelNodeHit(vr, 8, 0, 0, "");
        }
        int desiredLineNumber = 1;
        int line = vm.getLine() != null ? vm.getLine() : 0;
        int column = vm.getColumn() != null ? vm.getColumn() : -1;
        int lineStart = 0;
        int oldLineStart;
        for (oldLineStart = 0; line > desiredLineNumber &&
            (lineStart = findLineEnd(text, lineBreaks, lineStart)) != -1; oldLineStart = lineStart) {
            desiredLineNumber++;
        }
        // If the breaks ran out before the requested line, desiredLineNumber stays below line and
        // the else branch returns an empty range.
        if (line <= desiredLineNumber) {
            if (column != -1) {
                return oldLineStart + column < text.length() ? new ModelNodeHit(vr, 8, oldLineStart + column, oldLineStart + column + 1, text) : new ModelNodeHit(vr, 8, oldLineStart, oldLineStart + 1, text);
            } else {
                return (lineStart = findLineEnd(text, lineBreaks, oldLineStart)) != -1 ? new ModelNodeHit(vr, 8, oldLineStart, lineStart, text) : new ModelNodeHit(vr, 8, oldLineStart, text.length(), text);
            }
        } else {
            // The requested line lies beyond the last line of the text.
            return new ModelNodeHit(vr, 8, 0, 0, text);
        }
    }

    // Returns the index just past the earliest line break at or after index, or -1 if there is none.
    private static int findLineEnd(String text, String[] lines, int index) {
        int firstLineEnd = -1;
        String lineForm = null;
        for (String line : lines) {
            int pos;
            if ((pos = text.indexOf(line, index)) != -1 && (firstLineEnd == -1 || pos < firstLineEnd)) {
                firstLineEnd = pos;
                lineForm = line;
            }
        }
        // When nothing matches, the result is -1 plus 0, so -1 doubles as the not-found value the
        // callers test for.
        return firstLineEnd + (lineForm != null ? lineForm.length() : 0);
    }
}
