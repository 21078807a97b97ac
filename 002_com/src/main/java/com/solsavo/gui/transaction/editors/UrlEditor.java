/*
 * URL editor for a request. It shows either the full URL or only the path, depending on the flag
 * given at construction. When applied, it parses what was typed back into the transaction's
 * method, scheme, host, port, path, query and protocol version. If the chosen version needs a
 * different header class, it rebuilds the request header. Parse and validation failures return
 * false and, unless silent, post error feedback to the URL field.
 */
package com.solsavo.gui.transaction.editors;

import com.solsavo.CharlesContext;
import com.solsavo.gui.transaction.viewers.lib.EditableViewer;
import com.solsavo.gui.transaction.viewers.lib.ViewerState;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.lib.UrlEncodedParser;
import com.solsavo.model.TransactionSide;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.http2.Http3Fields;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.SwingUtilities;

import org.eclipse.jdt.annotation.NonNull;

public final class UrlEditor extends EditableViewer {

    /**
     * True shows and edits only the path, taking scheme, host and port from the transaction when
     * saving.
     */
    private final boolean relative;

    public UrlEditor(boolean relative) {
        super(URLEditorView.class);
        this.relative = relative;
    }

    @Override
    public final String getName() {
        return "URL";
    }

    @Override
    public final boolean isSupported(@NonNull TransactionRecord x, @NonNull TransactionSide side) {
        return true;
    }

    @Override
    public final int getSortOrder() {
        // Fixed ordering key for this viewer; TextEditor uses 0.
        return 300;
    }

    /**
     * Relative mode returns the bare path, leaving out the query, which is edited in the form-data
     * table.
     */
    final String buildUrl(TransactionRecord x) {
        if (relative) {
            return x.getPath();
        }

        try {
            // Leaving out query and fragment keeps them out of the field, where saving would
            // reject them; a port of -1 is left out of the URI.
            String url = new URI(x.getProtocol(), null, x.getHost(), x.getPort(), x.getPath(), null, null).toString();
            /* a URI without a scheme renders as "//host...", so drop the leading slashes */
            if (url.startsWith("//")) {
                url = url.substring(2);
            }
            return url;
        } catch (URISyntaxException ex) {
            CharlesContext.getInstance().error("Unexpected URI syntax exception in transaction", ex);
            // Falls back to the record's own URL string so the field is never empty on bad input.
            return x.getUrlString();
        }
    }

    /**
     * Parses the request query as URL-encoded form data; a missing query parses as an empty
     * string, and a missing header gives a null charset.
     */
    static UrlEncodedParser createRequestInfo(TransactionRecord x, @NonNull TransactionSide side) {
        String requestURL;
        if ((requestURL = x.getQuery()) == null) {
            requestURL = "";
        }
        final Fields fields = x.getFields(side);
        return new UrlEncodedParser(requestURL, fields != null ? com.xk72.proxy.lib.ContentTypes.getCharset(fields) : null);
    }

    private boolean saveRequest(boolean silent, URLEditorView view) {
        // A synthetic focus-lost event makes the focused component commit pending typed text
        // before values are read.
        final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focusOwner != null) {
            focusOwner.dispatchEvent(new FocusEvent(focusOwner, FocusEvent.FOCUS_LOST, false, null));
        }

        // Stops any open cell edit in the query table, so its last typed cell is in the form data
        // before it is turned into the query.
        TableUtils.stopEditingRecursively((Container) view.queryTable);

        try {
            final TransactionRecord x = view.getTransaction();
            final String urlField = view.urlField.getText();

            final URI newUri;
            if (relative) {
                final int port = x.getPort();
                final String url = x.getProtocol() + "://" + x.getHost() + (port < 0 ? "" : ":" + port) + (urlField.startsWith("/") ? "" : "/") + urlField;
                newUri = new URI(url);
            } else {
                if (urlField.contains("://")) {
                    newUri = new URI(urlField);
                } else {
                    newUri = new URI("http://" + urlField);
                }
            }

            // The query must come only from the form-data table, so a query typed in the URL field
            // is rejected.
            if (newUri.getQuery() != null) {
                throw new URISyntaxException(view.urlField.getText(), "Don't supply query string in here");
            }

            if (newUri.getHost() == null || newUri.getHost().isEmpty()) {
                throw new URISyntaxException(view.urlField.getText(), "Missing host");
            }

            if (newUri.getScheme() == null || newUri.getScheme().isEmpty()) {
                throw new URISyntaxException(view.urlField.getText(), "Missing protocol");
            }

            final String method = (String) view.methodBox.getSelectedItem();

            // CONNECT targets only host and port, so an empty path is allowed for it alone.
            if (!"CONNECT".equals(method)) {
                if (newUri.getPath() == null || newUri.getPath().isEmpty()) {
                    throw new URISyntaxException(view.urlField.getText(), "Missing path");
                }
            }

            // Record fields are written only after every check has passed, so a rejected URL
            // changes nothing in the transaction.
            x.setMethod(method);
            x.setProtocol(newUri.getScheme());
            x.setHost(newUri.getHost());
            x.setPort(newUri.getPort());
            x.setPath(newUri.getPath());

            final String query;
            // An empty form table clears the query instead of storing an empty string.
            if ((query = view.formData.toString()).length() > 0) {
                x.setQuery(query);
            } else {
                x.setQuery((String) null);
            }

            final String version = (String) view.versionBox.getSelectedItem();
            x.setProtocolVersion(version);

            Fields fields;
            // Header rework is skipped when the record has no request header.
            if ((fields = x.getRequestHeader()) != null) {
                Fields source = null;

                // A header object of the wrong class for the chosen version is replaced by a fresh
                // one of the right class, keeping the old one as the copy source; for example
                // picking HTTP/1.1 over an Http2Fields header creates an HttpFields.
                if ("HTTP/2.0".equals(version)) {
                    if (fields instanceof Http2Fields == false) {
                        source = fields;
                        fields = new Http2Fields();
                    }
                } else if ("h3".equals(version)) {
                    if (fields instanceof Http3Fields == false) {
                        source = fields;
                        fields = new Http3Fields();
                    }
                } else {
                    if (fields instanceof Http2Fields) {
                        source = fields;
                        fields = new HttpFields();
                    }
                }

                // CONNECT requests get their connect form from host, port and version; other
                // methods get the full request fields from the updated record.
                if ("CONNECT".equals(method)) {
                    ((HttpFields) fields).setConnect(x.getHost(), x.getPort(), x.getProtocolVersion());
                } else {
                    ((HttpFields) fields).setRequestFields(x.getMethod(), x.getProtocol(), x.getHost(), x.getPort(), x.getFile(), x.getProtocolVersion(), false);
                }

                // Host takes port only when it is set, for example example.com:8443 or just
                // example.com.
                fields.setHost(x.getHost() + (x.getPort() < 0 ? "" : ":" + x.getPort()));

                // Copying and storing run only when the header was replaced; otherwise the
                // existing header was updated in place.
                if (source != null) {
                    /* copy the old headers except pseudo-headers, Host and Cookie, which are set separately */
                    for (int i = 0, l = source.getFieldCount(); i < l; i++) {
                        final String name = source.getFieldName(i);
                        final String value = source.getFieldValue(i);
                        if (Http2Fields.isPseudoHeader(name) || "Host".equalsIgnoreCase(name) || "Cookie".equalsIgnoreCase(name)) {
                            continue;
                        }
                        fields.addField(name, value);
                    }

                    // Cookies are carried over as a whole after the loop, which skipped Cookie
                    // lines.
                    fields.setCookies(source.getCookies());
                    x.setRequestHeader(fields);
                }
            }
            return true;
        } catch (URISyntaxException ex) {
            // Silent applies report only through the return value; otherwise feedback is posted to
            // the event thread to run after the current event.
            if (!silent) {
                SwingUtilities.invokeLater(new FieldErrorFeedback(this, view));
            }
        }
        return false;
    }

    @Override
    protected final ViewerState createState(@NonNull TransactionRecord x, @NonNull TransactionSide side) {
        return new URLEditorView(this, x, side);
    }

    @Override
    protected final boolean applyEdit(boolean silent, com.solsavo.gui.transaction.viewers.lib.ViewerState e) {
        return saveRequest(silent, (URLEditorView) e);
    }

}
