/*
 * Shows two XML documents side by side as tree tables with their differences marked: the record
 * itself and the record stored in its "Transaction.Diff" property. Both are parsed for the same
 * side with renderTransaction. DiffTreeTableModel.diff compares them node by node through
 * XmlNodeComparator and returns one model per document. Each model drives its own table. Scrolling
 * and expansion are linked so matching rows stay aligned, and parser failures are rethrown as
 * TransactionViewerException.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.transaction.diff.DiffJTreeTable;
import com.solsavo.gui.transaction.diff.DiffTreeTableModel;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.utils.ScrollPaneSynchronizer;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TreeExpansions;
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

public class XmlDiffViewer extends XmlViewerBase {
	
	public XmlDiffViewer() {
		super(ComponentViewer.class);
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
		// Both the comparison record and this one must pass the parent's check for the same side;
		// a missing comparison record means this viewer is not offered.
		TransactionRecord cmp = (TransactionRecord)exchange.getProperty("Transaction.Diff");
		return cmp != null && super.canView(cmp, side) && super.canView(exchange, side);
	}
	
	private ComponentViewer buildDiffViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) throws TransactionViewerException {
		try {
			TransactionRecord cmp = (TransactionRecord)exchange.getProperty("Transaction.Diff");
			
			Document doc = renderTransaction(exchange, side);
			// If either document comes back null, the build stops with null and no diff view is
			// produced.
			if (doc == null)
				return null;
			
			Document cmpDoc = renderTransaction(cmp, side);
			if (cmpDoc == null)
				return null;
			
			// The record's own document goes in first and the comparison second; the first model
			// feeds the left table and the second the right.
			DiffTreeTableModel[] models = DiffTreeTableModel.diff(new DOMTreeModel(doc), new DOMTreeModel(cmpDoc), new XmlNodeComparator());
			
			// Column widths are fitted to content on every layout pass, before the normal layout
			// runs.
			DiffJTreeTable leftTable = new DiffJTreeTable(models[0]) {
				@Override
				public void doLayout() {
					TableUtils.autoSizeColumns(this);
					super.doLayout();
				}
			};
			configureTable(leftTable);
			leftTable.prepareStyle();
			
			DiffJTreeTable rightTable = new DiffJTreeTable(models[1]) {
				@Override
				public void doLayout() {
					TableUtils.autoSizeColumns(this);
					super.doLayout();
				}
			};
			configureTable(rightTable);
			rightTable.prepareStyle();
			
			JScrollPane leftScroller = new JScrollPane(leftTable);
			JScrollPane rightScroller = new JScrollPane(rightTable);
			
			// make sure the scroll bars move the trees
			ScrollPaneSynchronizer.synchronize(leftScroller, rightScroller);
			
			// make sure the trees expand and collapse together
			TreeExpansions.syncExpansion(leftTable.getTree(), rightTable.getTree(), false);
			
			JSplitPane pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			// A weight of 0.5 gives the two panes equal shares of any extra width.
			pane.setResizeWeight(0.5);
			pane.setLeftComponent(leftScroller);
			pane.setRightComponent(rightScroller);
			
			// Only the left tree is expanded; this comes after syncExpansion so the linked right
			// tree can follow the same change.
			leftTable.getTree().expandRow(0);
			
			return new ComponentViewer(exchange, side, pane);
		} catch (SAXParseException e) {
			throw parseError(e);
		} catch (SAXException e) {
			throw new TransactionViewerException(e);
		} catch (ParserConfigurationException e) {
			throw new TransactionViewerException(e);
		} catch (IOException e) {
			throw new TransactionViewerException(e);
		}
	}

	@Override
	protected final ViewerContent createViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) throws TransactionViewerException {
		return buildDiffViewer(exchange, side);
	}
}
