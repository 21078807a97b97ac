/*
 * Supplies default behaviour for transaction viewers and static helpers that read and write one
 * side of a transaction's body. By default a viewer has no content type, finds no search match and
 * accepts every filter change. The readers try the decoded body or stream first and fall back to
 * the raw bytes when the content encoding cannot be decoded. All writes go through setRawBody,
 * which stores the bytes, marks them as decoded and rewrites Transfer-Encoding and Content-Length
 * to match.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.lib.CompressionUtils.ContentEncodingException;
import com.xk72.proxy.lib.CompressionUtils.UnsupportedContentEncodingException;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.EnumSet;

import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Provides common base-class functionality for transaction viewers
 */
public abstract class AbstractContentViewer implements TransactionViewer {

	/**
	 * Shared zero-length body, stored in place of null for methods that carry a request body.
	 */
	private static final byte[] EMPTY_BYTES = new byte[0];

	@Override
	public ViewerContentType getContentType() {
		return null;
	}

	@Override
	public int getSelectionIndex() {
		return 100;
	}

	@Override
	public Integer findMatch(@NonNull SearchHit context) {
		return null;
	}

	/**
	 * Throws unless a subclass overrides it.
	 */
	@Override
	public void selectMatch(@NonNull SearchHit context) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean applyFilter(boolean enable) {
		return true;
	}

	/**
	 * Returns the media type from the headers, or a guess that also uses whether this is the
	 * request side and the transaction path; returns null when that side has no headers.
	 */
	protected static String getHeaderText(TransactionRecord transaction, @NonNull TransactionSide side) {
		Fields headers = transaction.getHeaders(side);
		if (headers != null)
			return ContentTypeUtils.getMediaTypeOrGuess(headers, side == TransactionSide.REQUEST, transaction.getPath());
		return null;
	}

	/**
	 * Returns the decoded body when its encoding can be undone, otherwise the undecoded bytes, so
	 * an unknown or broken encoding still yields content.
	 */
	protected static byte[] getRawBody(TransactionRecord transaction, @NonNull TransactionSide side) {
		try {
			return transaction.getDecodedBody(side);
		} catch (ContentEncodingException | UnsupportedContentEncodingException ex) {
			return transaction.getRawBody(side);
		}
	}

	protected String getBodyText(TransactionRecord transaction, @NonNull TransactionSide side) {
		Fields headers = transaction.getHeaders(side);
		byte[] bodyData = getRawBody(transaction, side);
		if (bodyData != null) {
			return ContentTypeUtils.detectCharset(headers, bodyData);
		}
		return null;
	}

	/**
	 * Same decoded-then-raw fallback as getRawBody, but as a stream.
	 */
	protected static InputStream getBodyStream(TransactionRecord transaction, @NonNull TransactionSide side) {
		try {
			return transaction.getDecodedBodyStream(side);
		} catch (ContentEncodingException | UnsupportedContentEncodingException ex) {
			return transaction.getRawBodyStream(side);
		}
	}

	protected boolean hasBody(TransactionRecord transaction, @NonNull TransactionSide side) {
		return transaction.hasBody(side);
	}

	protected static void setBodyText(TransactionRecord transaction, @NonNull TransactionSide side, String value) {
		// Convert value from text to byte[]
		byte[] bodyData = null;
		// Null or empty text produces a null body, which setRawBody may turn into an empty array.
		if (value != null && value.length() > 0) {
			Fields headers = transaction.getHeaders(side);
			byte[] originalBody = getRawBody(transaction, side);
			// The charset comes from the existing headers and body; without either, encodeText
			// gets a null charset.
			Charset charset = headers != null && originalBody != null ? ContentTypeUtils.sniffCharset(headers, originalBody) : null;
			bodyData = ContentTypeUtils.encodeText(charset, value);
		}

		// Store the body and update the headers
		setRawBody(transaction, side, bodyData);
	}

	protected static void setRawBody(TransactionRecord transaction, @NonNull TransactionSide side, byte[] value) {
		// A null body is replaced by an empty array only when the transaction's method has a
		// request body; otherwise null is stored and Content-Length is dropped.
		if (value == null) {
			// Make sure that at least an empty value is written out
			if (HttpUtils.hasRequestBody(transaction.getMethod()))
				value = EMPTY_BYTES;
		}

		switch (side) {
		case REQUEST:
			transaction.setRequestBody(value);
			// The stored bytes are flagged as already decoded.
			transaction.setRequestBodyDecoded(true);
			break;
		case RESPONSE:
			transaction.setResponseBody(value);
			transaction.setResponseBodyDecoded(true);
			break;
		default:
			break;
		}

		// Update headers
		Fields headers = transaction.getHeaders(side);
		if (headers != null) {
			// The new body is stored whole, so any Transfer-Encoding no longer describes it.
			headers.removeField("Transfer-Encoding");
			if (value != null) {
				headers.removeField("Content-Length");
				// Content-Length becomes the stored byte count, for example "5" for a five-byte
				// body.
				headers.addField("Content-Length", "" + value.length);
			} else {
				headers.removeField("Content-Length");
			}
		}
	}

	/**
	 * Applies the shared table style with only the custom-font option.
	 */
	protected void styleTable(JTable table) {
		TableUtils.applyTableStyle(table, EnumSet.of(TableUtils.TableOptions.CustomFont));
	}
}
