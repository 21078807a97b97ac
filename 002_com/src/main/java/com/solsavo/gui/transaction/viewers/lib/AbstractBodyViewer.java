/*
 * Base for transaction body viewers: gives default viewer answers and static helpers that read and
 * replace a request or response body. Reads try the decoded body or stream first and fall back to
 * the raw one when the content encoding is unsupported or fails to decode. Writes go from
 * setBodyText into setBody, which stores the bytes, marks them as decoded and then adjusts the
 * framing headers.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.find.FindListener;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.gui.utils.TableUtils.TableOptions;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;
import com.xk72.proxy.lib.ContentTypes;

import java.io.InputStream;
import java.util.EnumSet;

import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractBodyViewer implements TransactionViewer {
	
	private static final byte[] EMPTY_BYTES = new byte[0];
	
	/**
	 * Defaults that subclasses may override: no content type, sort order 100, no find match index
	 * and always available, while adding a search listener throws UnsupportedOperationException.
	 */
	@Override
	public ViewerContentType getContentType() {
		return null;
	}
	
	@Override
	public int getSortOrder() {
		return 100;
	}
	
	@Override
	public Integer findMatchIndex(@NonNull FindListener listener) {
		return null;
	}
	
	@Override
	public void addSearchListener(@NonNull FindListener listener) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public boolean isAvailable(boolean selection) {
		return true;
	}
	
	/**
	 * Returns what ContentTypes.resolveMimeType gives for this side's header fields, telling it
	 * whether this is the request side and passing the transaction path; null when that side has
	 * no fields.
	 */
	protected static String getHeadersText(TransactionRecord x, @NonNull TransactionSide side) {
		Fields fields;
		if ((fields = x.getFields(side)) != null)
			return ContentTypes.resolveMimeType(fields, side == TransactionSide.REQUEST, x.getPath());
		else
			return null;
	}
	
	protected static byte[] getDecodedBody(TransactionRecord x, @NonNull TransactionSide side) {
		try {
			return x.getDecodedBody(side);
		} catch ( ContentEncodingException | UnsupportedContentEncodingException e ) {
			return x.getRawBody(side);
		}
	}
	
	/**
	 * Turns the body into a String with ContentTypes.resolveCharset; the fields may be null here,
	 * and only a null body yields null.
	 */
	protected String getTextBody(TransactionRecord x, @NonNull TransactionSide side) {
		byte[] body;
		Fields fields = x.getFields(side);
		if ((body = getDecodedBody(x, side)) != null)
			return ContentTypes.resolveCharset(fields, body);
		else
			return null;
	}
	
	protected static InputStream openBodyStream(TransactionRecord x, @NonNull TransactionSide side) {
		try {
			return x.getDecodedBodyStream(side);
		} catch ( ContentEncodingException | UnsupportedContentEncodingException e ) {
			return x.getBodyStream(side);
		}
	}
	
	protected boolean hasBody(TransactionRecord x, @NonNull TransactionSide side) {
		return x.hasBody(side);
	}
	
	protected static void setBodyText(TransactionRecord x, @NonNull TransactionSide side, String text) {
		byte[] body;
		
		// Null or empty text clears the body; otherwise the charset is detected from the headers
		// and current decoded body, and only when both exist, else encodeWith gets null.
		if (text != null && text.length() > 0) {
			Fields fields = x.getFields(side);
			byte[] src = getDecodedBody(x, side);
			body = ContentTypes.encodeWith((fields != null && src != null) ? ContentTypes.detectCharset(fields, src) : null, text);
		}
		else {
			body = null;
		}
		
		setBody(x, side, body);
	}
	
	protected static void setBody(TransactionRecord x, @NonNull TransactionSide side, byte[] body) {
		// A method that requires a body never gets null; it gets a zero-length array, which later
		// yields Content-Length 0.
		if (body == null && HttpUtils.requiresBody(x.getMethod())) {
			body = EMPTY_BYTES;
		}
		switch (side) {
			case REQUEST:
				x.setRequestBody(body);
				x.setRequestBodyDecoded(true);
				break;
			case RESPONSE:
				x.setResponseBody(body);
				x.setResponseBodyDecoded(true);
				break;
			default:
				break;
		}
		// The body is stored before the headers change; Transfer-Encoding is always dropped and
		// Content-Length is replaced by the byte count, e.g. a 5-byte body gets "5", while a null
		// body leaves no Content-Length.
		Fields fields;
		if ((fields = x.getFields(side)) != null) {
			fields.removeField("Transfer-Encoding");
			if (body != null) {
				fields.removeField("Content-Length");
				fields.addField("Content-Length", "" + body.length);
			}
			else {
				fields.removeField("Content-Length");
			}
		}
	}
	
	protected void applyCustomFont(JTable table) {
		TableUtils.applyTableStyle(table, EnumSet.of(TableOptions.CustomFont));
	}

}
