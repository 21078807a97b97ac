/*
 * Shows the query string of a transaction's file as a table of decoded fields. canView and
 * createViewer both key on a '?' in the file. createViewer parses everything after the first '?'
 * with the charset from that side's headers, styles an auto-sizing table and wraps it in a
 * ComponentViewer.
 */
package com.solsavo.gui.transaction.viewers.urlencoded;

import com.solsavo.gui.lib.URLEncodedParserTableModel;
import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.lib.ContentTypeUtils;

import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

public class URLEncodedQueryViewer extends AbstractScrollPaneTransactionViewer {
	public URLEncodedQueryViewer() {
		super(ComponentViewer.class);
	}

	@Override
	public final String getTitle() {
		return "Query String";
	}

	@Override
	public final int getTabIndex() {
		return 70;
	}

	@Override
	  public final boolean canView(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		// Only the presence of '?' matters; an empty query after it still passes.
		return exchange.getFile() != null && exchange.getFile().indexOf('?') != -1;
	}

	@Override
	protected final ViewerContent createViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		// The same test is repeated here, so a call without a '?' returns null instead of failing
		// in substring.
		if (exchange.getFile() != null && exchange.getFile().indexOf('?') != -1) {
			// Only the first '?' splits the file, so "/a?x=1&y=2" gives "x=1&y=2".
			String query  = exchange.getFile().substring(exchange.getFile().indexOf('?') + 1);
			UrlEncodedParser urlEncodedParser = new UrlEncodedParser(query, ContentTypeUtils.getCharset(exchange.getHeaders(side)));
			URLEncodedParserTableModel tableModel = new URLEncodedParserTableModel(urlEncodedParser);
			// The table is built on an empty parser model, then given the parsed model once
			// styling and the listener are applied.
			final JTable table = new MemoryJTable(new URLEncodedParserTableModel(new UrlEncodedParser()), "URLEncodedQueryViewer.TABLE_COLUMN_STATES") {
				@Override
				protected void layoutColumns() {
					TableUtils.autoSizeColumns(this);
				}
			};
			applyTableStyle(table);
			table.addMouseListener(new CellDoubleClickListener(1, 0));
			table.setModel(tableModel);
			return new ComponentViewer(exchange, side, table);
		}
		return null;
	}
}
