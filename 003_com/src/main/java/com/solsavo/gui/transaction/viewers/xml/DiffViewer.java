/*
 * Shows a line-by-line difference between the chosen side of a transaction and the same side of
 * the record stored under its "Transaction.Diff" attribute. accepts requires that attribute and
 * needs the superclass to accept both records. createViewer then splits both texts into lines,
 * runs the incava line diff and wraps the DiffViewPanel component in a ComponentViewer.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.transaction.diff.DiffViewPanel;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.annotation.NonNull;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class DiffViewer extends RawTextViewer {

    public DiffViewer() {
        super(ComponentViewer.class);
    }

    @Override
    public final boolean accepts(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        TransactionRecord diff;
        // The attribute is cast straight to TransactionRecord. With no attribute the && chain
        // stops here and the viewer declines.
        if ((diff = (TransactionRecord) transaction.getAttribute("Transaction.Diff")) != null &&
                super.accepts(diff, side) &&
                super.accepts(transaction, side)) {
            return true;
        }
        return false;
    }

    private ComponentViewer buildDiffViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException {
        final TransactionRecord diff = (TransactionRecord) transaction.getAttribute("Transaction.Diff");

        try {
            String a, b;
            // If either side has no text, the method falls through to return null and no viewer is
            // built. The current transaction is the left sequence and the diff record the right
            // one.
            if ((a = getSideText(transaction, side)) != null && (b = getSideText(diff, side)) != null) {
                // String.split drops trailing empty strings, so "x\ny\n" gives the same two lines
                // as "x\ny".
                final String[] aLines = a.split("\n"), bLines = b.split("\n");

                final org.incava.util.diff.Diff<String> diff2 = new org.incava.util.diff.Diff<>(aLines, bLines);
                final List d = diff2.diff();
                final DiffViewPanel diffViewPanel = new DiffViewPanel();
                diffViewPanel.showDiff(aLines, bLines, d);

                return new ComponentViewer(transaction, side, diffViewPanel.getComponent());
            }
        } catch (final SAXParseException e) {
            // Parse errors with a location go through parseError, while configuration, other SAX
            // and I/O failures are wrapped in TransactionViewerException.
            throw parseError(e);
        } catch (final ParserConfigurationException e) {
            throw new TransactionViewerException(e);
        } catch (final SAXException e) {
            throw new TransactionViewerException(e);
        } catch (final IOException e) {
            throw new TransactionViewerException(e);
        }
        return null;
    }


    @Override
    public final String getName() {
        return super.getName();
    }

    @Override
    protected final TransactionViewer2 createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException {
        return buildDiffViewer(transaction, side);
    }

}
