/*
 * Compares the indented XML text of a record with that of the record in its "Transaction.Diff"
 * property, line by line. Both are rendered for the same side by renderTransaction and split on
 * newlines. The two line arrays go to the incava Diff, and a DiffListPanel shows the result inside
 * a ComponentViewer.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.transaction.diff.DiffListPanel;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.annotation.NonNull;
import org.incava.util.diff.Diff;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class XmlTextDiffViewer extends XmlTextViewerBase {

	public XmlTextDiffViewer() {
		super(ComponentViewer.class);
	}

	@Override
	public final String getTitle() {
		return super.getTitle();
	}
	
	@Override
	public final boolean canView(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		TransactionRecord cmp = (TransactionRecord)exchange.getProperty("Transaction.Diff");
		// Offered only when a comparison record exists and both records pass the parent's check
		// for this side.
		return cmp != null && super.canView(cmp, side) && super.canView(exchange, side);
	}
	
	private ComponentViewer buildDiffViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) throws TransactionViewerException {
		TransactionRecord cmp = (TransactionRecord)exchange.getProperty("Transaction.Diff");
		
		try {
			String text = this.renderTransaction(exchange, side);
			// renderTransaction returns null when a record has no body on this side; then no
			// viewer is built.
			if (text == null)
				return null;
			
			String textCmp = this.renderTransaction(cmp, side);
			if (textCmp == null)
				return null;
			
			// XmlTextWriter separates lines with '\n' only, so each array entry is one printed
			// line. Trailing empty entries are dropped by split.
			String[] left = text.split("\n");
			String[] right = textCmp.split("\n");
			
			// The raw list holds difference entries relating line ranges in left and right;
			// showDiff uses them to mark lines in both arrays.
			List differences = new Diff<>(left, right).diff();
			DiffListPanel panel = new DiffListPanel();
			panel.showDiff(left, right, differences);
			return new ComponentViewer(exchange, side, panel.getComponent());
		} catch (SAXParseException e) {
			throw parseError(e);
		} catch (ParserConfigurationException e) {
			throw new TransactionViewerException(e);
		} catch (SAXException e) {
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
