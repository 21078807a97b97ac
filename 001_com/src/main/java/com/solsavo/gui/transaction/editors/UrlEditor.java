/*
 * Edits a transaction's method, URL, query and protocol version through a UrlEditorView. When the
 * tab is left, saveUrl commits pending field edits and builds a URI from the URL field, adding
 * scheme, host and port in relative mode. It checks that URI, copies it into the transaction, and
 * then rewrites the request header fields to match, swapping between HttpFields and Http2Fields
 * when the version calls for it.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.SwingUtilities;


import org.eclipse.jdt.annotation.NonNull;

public class UrlEditor extends AbstractScrollPaneTransactionViewer {

	/**
	 * When true, the URL field holds only the path, and the scheme, host and port come from the
	 * transaction.
	 */
	private final boolean relative;
	
	public UrlEditor(final boolean relative) {
		super(UrlEditorView.class);
		this.relative = relative;
	}

	@Override
	public final String getTitle() {
		return "URL";
	}

	@Override
	public final boolean canView(@NonNull final TransactionRecord transaction, @NonNull final TransactionSide side) {
		return true;
	}

	@Override
	public final int getTabIndex() {
		return 300;
	}

	/**
	 * In absolute mode a URI is built from the parts. With no protocol, URI yields a leading "//",
	 * which is cut off: host example.com, port -1 and path /a give "//example.com/a", shown as
	 * "example.com/a". If the parts don't form a valid URI, the error is reported and the
	 * transaction's own URL string is shown instead.
	 */
	final String getUrlText(final TransactionRecord transaction) {
		if (relative) return transaction.getPath();
		else {
			try {
				final String url = new URI(transaction.getProtocol(), null, transaction.getHost(), transaction.getPort(), transaction.getPath(), null, null).toString();
				if (url.startsWith("//")) return url.substring(2);
				else return url;
			} catch (URISyntaxException e) {
				CharlesContext.getInstance().error("Unexpected URI syntax exception in transaction", e);
				return transaction.getUrlString();
			}
		}
	}
	
	// -[ URL Section ]----------------------------------------------------------------------------------------

	static UrlEncodedParser renderTransaction(final TransactionRecord t, @NonNull TransactionSide side) {
		// Builds the query parser from the transaction's query, using "" when there is none, and
		// from the charset of the given side's headers; with no headers the charset is null.
		var rtext = t.getQuery();
		var query = rtext==null ? "" : rtext;
		var headers = t.getHeaders(side);
		var content = (headers==null) ? null : ContentTypeUtils.getCharset(headers);
		return new UrlEncodedParser(query, content);
	}

	// -[ /URL Section ]----------------------------------------------------------------------------------------
	
	private boolean saveUrl(final boolean isSilent, final UrlEditorView urlEditor) {
		// A FOCUS_LOST event is sent to whatever holds focus, so fields that commit on focus loss
		// push their value before it is read.
		var activeComp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (activeComp!=null) {
			activeComp.dispatchEvent(new FocusEvent(activeComp, FocusEvent.FOCUS_LOST, false, null));
		}
		// Table cells that are still being edited are stopped for the same reason.
		TableUtils.stopEditingRecursively(urlEditor.createComponent());
		try {
			final TransactionRecord transaction = urlEditor.getTransaction();
			
			//--[ Parse the URL ]------------------------------------------------------------
			
			final String urlString = urlEditor.urlField.getText();
			
			final URI uri;
			if (relative) {
				final int port = transaction.getPort();
				final StringBuilder buffer = new StringBuilder();
					buffer.append(transaction.getProtocol());
					buffer.append("://");
					buffer.append(transaction.getHost());
					buffer.append(port<0 ? "" : ":" + port);
					buffer.append(urlString.startsWith("/") ? "" : "/");
					buffer.append(urlString);
				uri = new URI(buffer.toString());
			} else {
				if (urlString.contains("://")) uri = new URI(urlString);
				else uri = new URI("http://" + urlString);
			}
			
			// The query is edited separately through parserModel, so a query typed into the URL
			// field is rejected.
			if (uri.getQuery()!=null) {
				throw new URISyntaxException(urlEditor.urlField.getText(), "Don't supply query string in here");
			}

			if (uri.getHost()==null || uri.getHost().isEmpty()) {
				throw new URISyntaxException(urlEditor.urlField.getText(), "Missing host");
			}
			
			if (uri.getScheme()==null || uri.getScheme().isEmpty()) {
				throw new URISyntaxException(urlEditor.urlField.getText(), "Missing protocol");
			}
			
			final String method = (String)urlEditor.methodBox.getSelectedItem();
			// CONNECT is the only method allowed an empty path.
			if (!"CONNECT".equals(method) && (uri.getPath()==null || uri.getPath().isEmpty())) {
				throw new URISyntaxException(urlEditor.urlField.getText(), "Missing path");
			}
			
			// The transaction changes only after every check has passed; a failed check leaves it
			// as it was.
			transaction.setMethod(method);
			transaction.setProtocol(uri.getScheme());
			transaction.setHost(uri.getHost());
			transaction.setPort(uri.getPort());
			transaction.setPath(uri.getPath());

			//--[ Query ]--------------------------------------------------------------------
			
			final String queryString = urlEditor.parserModel.toString();
			// An empty query is stored as null rather than "".
			if (queryString.length()>0) transaction.setQuery(queryString);
			else transaction.setQuery(null);
			
			final String selectedVersionString = (String)urlEditor.versionBox.getSelectedItem();
			transaction.setProtocolVersion(selectedVersionString);
			
			//--[ Upgrade or downgrade HTTP/2.0 fields as required by the method/version ]---------------------

			Fields fields = transaction.getRequestHeader();
			if (fields!=null) {
				Fields oldFields = null; 
				// Choosing HTTP/2.0 replaces non-Http2Fields with a fresh Http2Fields, and any
				// other version turns Http2Fields into HttpFields. oldFields is set only when such
				// a swap happens.
				if ("HTTP/2.0".equals(selectedVersionString)) {
					if (!(fields instanceof Http2Fields)) {
						oldFields = fields;
						fields = new Http2Fields();
					}
				} else {
					if (fields instanceof Http2Fields) {
						oldFields = fields;
						fields = new HttpFields();
					}
				}
				
				// CONNECT gets its fields from host, port and version; every other method gets the
				// full request fields from the updated transaction.
				if ("CONNECT".equals(method)) {
					((HttpFields)fields).setConnect(transaction.getHost(), transaction.getPort(), transaction.getProtocolVersion());
				} else {
					((HttpFields)fields).setRequestFields(transaction.getMethod(), transaction.getProtocol(), transaction.getHost(), transaction.getPort(), transaction.getFile(), transaction.getProtocolVersion(), false);
				}
				// The port is appended to Host only when it is not negative, for example
				// a.com:8443.
				fields.setHost(transaction.getHost() + (transaction.getPort()<0 ? "" : ":" + transaction.getPort()));
				// After a swap, ordinary fields are copied from the old set. Pseudo-headers, Host
				// and Cookie are skipped, because Host was just set and cookies are carried over
				// by setCookies. Only then is the new set installed on the transaction; without a
				// swap the existing set was changed in place.
				if (oldFields!=null) {
					for (int i=0, n=oldFields.getFieldCount(); i<n; i++) {
						final String key = oldFields.getFieldName(i);
						final String value = oldFields.getFieldValue(i);
						if (!Http2Fields.isPseudoHeader(key) && !"Host".equalsIgnoreCase(key) && !"Cookie".equalsIgnoreCase(key)) {
							fields.addField(key, value);
						}
					}
					fields.setCookies(oldFields.getCookies());
					transaction.setRequestHeader(fields);
				}
			}
		} 
		catch (URISyntaxException e) {
			if (!isSilent) {
				// When not silent, a FocusSelectTask is queued on the event thread; either way,
				// false tells the caller the save failed.
				SwingUtilities.invokeLater(new FocusSelectTask(this, urlEditor));
			}
			return false;
		}
		return true;
	}
	
	@Override
	protected final ViewerContent createViewer(@NonNull final TransactionRecord transaction, @NonNull final TransactionSide side) {
		return new UrlEditorView(this, transaction, side);
	}

	@Override
	protected final boolean onDeselect(final boolean silent, @NonNull final ViewerContent viewerJustUserEdited) {
		return saveUrl(silent, (UrlEditorView) viewerJustUserEdited);
	}

}
