/*
 * Presents a form-encoded message body as a table of parsed fields. canView accepts a side only
 * when it has headers, a body and a form-encoded content type. createViewer then reads the body,
 * parses it with the charset taken from the headers, and wraps a styled, auto-sizing table in a
 * ComponentViewer.
 */
package com.solsavo.gui.transaction.viewers.urlencoded;

import com.solsavo.gui.lib.URLEncodedParserTableModel;
import com.solsavo.gui.lib.table.CellDoubleClickListener;
import com.solsavo.gui.lib.table.MemoryJTable;
import com.solsavo.gui.transaction.editors2.ComponentViewer;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

public class URLEncodedBodyViewer extends AbstractScrollPaneTransactionViewer {
	public URLEncodedBodyViewer() {
		super(ComponentViewer.class);
	}

	@Override
	public final TransactionViewer.ViewerContentType getContentType() {
		return TransactionViewer.ViewerContentType.URL_ENCODED;
	}

	@Override
	public final String getTitle() {
		return "Form";
	}

	@Override
	  public final boolean canView(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		Fields headers = exchange.getHeaders(side);
		// The null check on headers runs first, so isFormEncoded is only reached with a non-null
		// value.
		return headers != null && hasBody(exchange, side) && UrlEncodedParser.isFormEncoded(headers);
	}

	@Override
	protected final ViewerContent createViewer(@NonNull TransactionRecord exchange, @NonNull TransactionSide side) {
		Fields headers = exchange.getHeaders(side);
		byte[] body = readBody(exchange, side);
		if (body != null) {
			// new String(body) decodes the bytes with the platform default charset, while the
			// charset from the headers goes separately to the parser.
			UrlEncodedParser urlEncodedParser = new UrlEncodedParser(new String(body), ContentTypeUtils.getCharset(headers));
			// The table starts with a model over an empty parser; the parsed model replaces it
			// after styling and the listener are applied.
			final JTable table = new MemoryJTable(new URLEncodedParserTableModel(new UrlEncodedParser()), "URLEncodedBodyViewer.TABLE_COLUMN_STATES") {
				@Override
				protected void layoutColumns() {
					TableUtils.autoSizeColumns(this);
				}
			};
			applyTableStyle(table);
			table.addMouseListener(new CellDoubleClickListener(1, 0));
			table.setModel(new URLEncodedParserTableModel(urlEncodedParser));
			return new ComponentViewer(exchange, side, table);
		}
		// A null body produces no viewer at all.
		return null;
	}
}
