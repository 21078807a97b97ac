/*
 * Compares the XML body of a transaction with the body of the record stored in its
 * "Transaction.Diff" property. TreeDiffer diffs the two parsed documents and returns two results.
 * These fill a left and a right tree table, placed side by side in a split pane with linked
 * scrolling and linked tree expansion. Parse failures become TransactionViewerException.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.transaction.diff.DiffJTreeTable;
import com.solsavo.gui.transaction.diff.TreeDiffer;
import com.solsavo.gui.transaction.editor.BaseEditorState;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.utils.ScrollPaneSync;
import com.solsavo.gui.utils.TreeExpander;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.annotation.NonNull;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class DiffXMLTreeBodyViewer extends AbstractXmlTreeViewer {
    public DiffXMLTreeBodyViewer() {
        super(BaseEditorState.class);
    }

    @Override
    public final boolean canView(@NonNull TransactionRecord x, @NonNull TransactionSide side) {
        final TransactionRecord diffX;

        // Needs a diff record, and both records must pass the base check for the same side.
        if ((diffX = (TransactionRecord) x.getProperty("Transaction.Diff")) == null ||
                !super.canView(diffX, side) || !super.canView(x, side)) {
            return false;
        }

        return true;
    }

    /**
     * Returns null when either document fails to parse to a document, so no view is built. The
     * current record is the left side and the diff record is the right.
     */
    private BaseEditorState createDiffView(@NonNull TransactionRecord x, @NonNull TransactionSide side) throws TransactionViewerException {
        try {
            final TransactionRecord diffX = (TransactionRecord) x.getProperty("Transaction.Diff");

            final Document d1, d2;

            if ((d1 = parseDocument(x, side)) == null) {
                return null;
            }
            if ((d2 = parseDocument(diffX, side)) == null) {
                return null;
            }

            // diffs[0] belongs to this transaction's document and diffs[1] to the diff record's.
            final TreeDiffer[] diffs = TreeDiffer.diff(new DomNodeAdapter(d1), new DomNodeAdapter(d2), new DiffOptions());

            // left and right tree tables of the diff
            final DiffJTreeTable[] tables = new DiffJTreeTable[2];

            // Each table is styled by setupTable before prepareStyle runs on it.
            tables[0] = new DiffXMLTreeBodyViewer$1(this, diffs[0]);
            setupTable(tables[0]);
            tables[0].prepareStyle();

            tables[1] = new DiffXMLTreeBodyViewer$2(this, diffs[1]);
            setupTable(tables[1]);
            tables[1].prepareStyle();

            final JScrollPane s1, s2;

            s1 = new JScrollPane(tables[0]);
            s2 = new JScrollPane(tables[1]);

            // Keeps both scroll panes at the same position, so matching rows stay level.
            ScrollPaneSync.linkScrollPanes(s1, s2);
            TreeExpander.linkTrees(tables[0].getTree(), tables[1].getTree(), false);

            final JSplitPane splitPane;

            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            // Shares extra width equally, so both trees start at half the pane.
            splitPane.setResizeWeight(0.5);
            splitPane.setLeftComponent(s1);
            splitPane.setRightComponent(s2);

            // Opens the first row of the left tree so its top level shows at once.
            tables[0].getTree().expandRow(0);

            return new BaseEditorState(x, side, splitPane);
        } catch (SAXParseException e) {
            throw toViewerException(e);
        } catch (SAXException e) {
            throw new TransactionViewerException(e);
        } catch (ParserConfigurationException e) {
            throw new TransactionViewerException(e);
        } catch (IOException e) {
            throw new TransactionViewerException(e);
        }
    }

    @Override
    protected final TransactionViewer2 createViewer(@NonNull TransactionRecord x, @NonNull TransactionSide side) throws TransactionViewerException {
        return createDiffView(x, side);
    }

    /**
     * Both overrides only delegate; final stops subclasses from changing the priority or the name.
     */
    @Override
    public final int getPriority() {
        return super.getPriority();
    }

    @Override
    public final String getName() {
        return super.getName();
    }
}
