/*
 * Shows one record's XML body as a DOM tree table. renderTransaction parses the body into a
 * Document, a DOMTreeModel wraps it, and the tree draws nodes with XMLTreeCellRenderer. The tree
 * hides its root but shows root handles. Parse failures become TransactionViewerException, and a
 * null document yields no viewer.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.lib.tree.SingleChildExpander;
import com.solsavo.gui.lib.treetable.JTreeTable;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.transaction.editors2.TreeTableViewer;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.annotation.NonNull;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlTreeViewer extends XmlViewerBase {
	
	public XmlTreeViewer() {
		super(TreeTableViewer.class);
	}

	@Override
	public final int getTabIndex() {
		return super.getTabIndex();
	}

	@Override
	public final String getTitle() {
		return super.getTitle();
	}
	
	@Override
	public final boolean canView(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		// hasBody is tested before the parent's check, so records without a body on this side are
		// not offered this viewer.
		return hasBody(exchange, side) && super.canView(exchange, side);
	}
	
	private TreeTableViewer buildTreeViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) throws TransactionViewerException {
		Document doc;
		try {
			doc = renderTransaction(exchange, side);
		} catch (ParserConfigurationException e) {
			throw new TransactionViewerException(e);
		} catch (IOException e) {
			throw new TransactionViewerException(e);
		} catch (SAXParseException e) {
			throw parseError(e);
		} catch (SAXException e) {
			throw new TransactionViewerException(e);
		}

		if (doc != null) {
			DOMTreeModel model = new DOMTreeModel(doc);				
			// The table starts with a placeholder model over a plain Object; the document model is
			// set only after configureTable has run.
			JTreeTable treeTable = new JTreeTable(new DOMTreeModel(new Object())) {
				@Override
				public void doLayout() {
					TableUtils.autoSizeColumns(this);
					super.doLayout();
				}
			};
			configureTable(treeTable);
			treeTable.setTreeTableModel(model);
			// With the root hidden and root handles shown, the root's children appear as the top
			// rows, each with its own expand handle.
			treeTable.getTree().setRootVisible(false);
			treeTable.getTree().setShowsRootHandles(true);
			treeTable.getTree().addTreeExpansionListener(new SingleChildExpander());
			// Built with the default constructor, so elements are labelled by their qualified
			// names.
			treeTable.getTree().setCellRenderer(new XMLTreeCellRenderer());
			// Runs after the root is hidden, so row 0 is the first visible node, not the hidden
			// root.
			treeTable.getTree().expandRow(0);
			
			return new TreeTableViewer(exchange, side, treeTable);
		} else {
			return null;
		}
	}

	@Override
	protected final ViewerContent createViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) throws TransactionViewerException {
		return buildTreeViewer(exchange, side);
	}
}
