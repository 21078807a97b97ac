/*
 * Shows an XML body as an expandable tree table. accepts requires a body on the given side plus
 * the superclass check. createViewer parses that side with parseDocument and wraps the Document in
 * a DocumentTreeModel. It then shows the model in an XMLTreeBodyViewer$1 tree table with the root
 * node hidden.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.annotation.NonNull;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlViewer extends XmlDocumentViewer {

    public XmlViewer() {
        super(TreeTableViewer.class);
    }

    @Override
    public final boolean accepts(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) {
        // The body check runs first, so the superclass is only asked when that side has a body.
        return isBodyAvailable(transaction, side) && super.accepts(transaction, side);
    }

    private TreeTableViewer buildViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException {
        final Document document;
        try {
            // Parse failures with a location go to parseError, while configuration, I/O and other
            // SAX errors are wrapped in TransactionViewerException. SAXParseException is caught
            // before its superclass SAXException so that it is not handled by the general clause.
            document = parseDocument(transaction, side);
        } catch (final ParserConfigurationException e) {
            throw new TransactionViewerException(e);
        } catch (final IOException e) {
            throw new TransactionViewerException(e);
        } catch (final SAXParseException e) {
            throw parseError(e);
        } catch (final SAXException e) {
            throw new TransactionViewerException(e);
        }
        // A null document yields no viewer, and createViewer returns null.
        if (document != null) {
            final DocumentTreeModel changeDocumentTreeModel = new DocumentTreeModel(document);

            final JTreeTable bodyTreeTable = new XMLTreeBodyViewer$1(this, changeDocumentTreeModel);
            // With the root hidden and root handles shown, the root's children become the
            // top-level rows.
            bodyTreeTable.getTree().setRootVisible(false);
            bodyTreeTable.getTree().setShowsRootHandles(true);
            bodyTreeTable.getTree().addTreeExpansionListener(new SingleChildExpander());
            bodyTreeTable.getTree().setCellRenderer(new XMLTreeCellRenderer());
            configureTable(bodyTreeTable);
            // Row 0 is the first child of the hidden root, so only that branch is opened here.
            bodyTreeTable.getTree().expandRow(0);

            return new TreeTableViewer(transaction, side, bodyTreeTable);
        }
        return null;

    }

    @Override
    public final int getPriority() {
        return super.getPriority();
    }

    @Override
    public final String getName() {
        return super.getName();
    }

    @Override
    protected final TransactionViewer2 createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide side) throws TransactionViewerException {
        return buildViewer(transaction, side);
    }

}
