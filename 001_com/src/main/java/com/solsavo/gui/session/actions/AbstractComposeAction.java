/*
 * Builds a new HTTP request from a URL, method, content type and protocol version, and adds it to
 * a session as a fresh transaction pair. compose is the entry point. The static createRequest does
 * the work and can also be called on its own. Subclasses supply actionPerformed, which gathers the
 * inputs and calls compose.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.CharlesContext;
import com.solsavo.model.RecordedExchange;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionPair;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;

import java.net.URL;
import java.util.Date;

import javax.swing.AbstractAction;

public abstract class AbstractComposeAction extends AbstractAction {

    private static final byte[] EMPTY_BODY = new byte[0];

    private final Session2 session;

    public AbstractComposeAction(String name, Session2 session) {
        super(name);
        this.session = session;
    }

    public void compose(URL url, String method, String contentType, String protocolVersion) {
        final RecordedExchange request = createRequest(url, method, contentType, protocolVersion);
        TransactionPair pair = new TransactionPair(request);
        // The pair is marked with the Select property before it joins the session.
        pair.setProperty("Select", Boolean.TRUE);
        session.addTransactionPair(pair);
    }

    public static RecordedExchange createRequest(URL url, String method, String contentType, String protocolVersion) {
        final RecordedExchange request = new RecordedExchange();
        request.setUrl(url);
        if (request.getProtocol()== null || request.getProtocol().isEmpty()) request.setScheme("http");
        if (request.getFile() == null || request.getFile().isEmpty()) request.setPathAndQuery("/");
        request.setStartTime(new Date());
        request.setMethod(method);
        HttpFields httpFields ;
        // Only the exact string HTTP/2.0 chooses HTTP/2 header fields. Any other text is kept as
        // given, and null becomes HTTP/1.1.
        if ("HTTP/2.0".equals(protocolVersion)) {
            httpFields = new Http2Fields();
            request.setProtocolVersion("HTTP/2.0");
        }
        else {
            httpFields = new HttpFields();
            request.setProtocolVersion(protocolVersion==null?"HTTP/1.1":protocolVersion);
        }

        httpFields.setRequestFields(method, request.getProtocol(), url.getHost(), url.getPort(), request.getFile(),
                request.getProtocolVersion(), false);
        httpFields.setHost(url.getHost() + (url.getPort() < 0 ? "" : ":" + url.getPort()));
        httpFields.setField("User-Agent", "Charles/" + CharlesContext.getInstance().getVersionName());
        // Content-Type is set only for a non-empty type. The dialog passes null unless the method
        // has enabled the field.
        if (contentType != null && !contentType.isEmpty()) httpFields.setField("Content-Type", contentType);
        request.setRequestHeader(httpFields);
        // The body starts empty, and one shared zero-length array serves every request.
        request.setRequestBody(EMPTY_BODY);
        return request;
    }

}
