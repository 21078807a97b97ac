/*
 * Builds a new request transaction from a URL, method, content type and HTTP version, and adds it
 * to a session as a pair. compose wraps the record produced by the static buildEntry in a
 * TransactionPair, sets its "Select" property to true and hands it to the session. buildEntry
 * fills in a default scheme and path, picks a header-field type from the version string, and sets
 * Host, User-Agent and an optional Content-Type header with an empty body. The class is abstract,
 * so subclasses must supply actionPerformed.
 */
package com.solsavo.gui.session.actions;

import com.solsavo.CharlesContext;
import com.solsavo.model.Session2;
import com.solsavo.model.TransactionPair;
import com.solsavo.model.TransactionRecord;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http2.Http2Fields;
import com.xk72.proxy.http2.Http3Fields;

import java.net.URL;
import java.util.Date;

import javax.swing.AbstractAction;

public abstract class AbstractComposeAction extends AbstractAction {
   /**
    * One zero-length array is shared as the request body of every entry that buildEntry creates.
    */
   private static final byte[] EMPTY_BODY = new byte[0];
   private final Session2 session;

   public AbstractComposeAction(String title, Session2 session) {
      super(title);
      this.session = session;
   }

   public void compose(URL url, String method, String contentType, String httpVersion) {
      TransactionPair pair = new TransactionPair(buildEntry(url, method, contentType, httpVersion));
      pair.setProperty("Select", Boolean.TRUE);
      this.session.addPair(pair);
   }

   public static TransactionRecord buildEntry(URL fullURL, String method, String contentType, String httpVersion) {
      TransactionRecord entry = new TransactionRecord();
      entry.setUrl(fullURL);
      // Missing parts get defaults: a record with no protocol gets "http", and one with an empty
      // file gets "/", so a URL that ends at the host is requested as "/".
      if (entry.getProtocol() == null || entry.getProtocol().isEmpty()) {
         entry.setProtocol("http");
      }

      if (entry.getFile() == null || entry.getFile().isEmpty()) {
         entry.setPathAndQuery("/");
      }

      entry.setStartTime(new Date());
      entry.setMethod(method);
      HttpFields requestFields;
      TransactionRecord target;
      // "HTTP/2.0" selects HTTP/2 fields and "h3" selects HTTP/3 fields; any other string selects
      // plain fields, and null becomes "HTTP/1.1". The first two branches reassign the value they
      // already matched.
      if ("HTTP/2.0".equals(httpVersion)) {
         requestFields = new Http2Fields();
         target = entry;
         httpVersion = "HTTP/2.0";
      } else if ("h3".equals(httpVersion)) {
         requestFields = new Http3Fields();
         target = entry;
         httpVersion = "h3";
      } else {
         requestFields = new HttpFields();
         target = entry;
         httpVersion = httpVersion == null ? "HTTP/1.1" : httpVersion;
      }

      // The version is stored on the record first because setRequestFields reads it back through
      // getProtocolVersion.
      target.setProtocolVersion(httpVersion);
      requestFields.setRequestFields(method, entry.getProtocol(), fullURL.getHost(), fullURL.getPort(), entry.getFile(), entry.getProtocolVersion(), false);
      requestFields.setHost(fullURL.getHost() + (fullURL.getPort() < 0 ? "" : ":" + fullURL.getPort()));
      requestFields.setField("User-Agent", "Charles/" + CharlesContext.getInstance().getVersionName());
      // Content-Type is added only for a non-empty value; ComposeDialog passes null while its
      // content-type box is disabled.
      if (contentType != null && !contentType.isEmpty()) {
         requestFields.setField("Content-Type", contentType);
      }

      entry.setRequestHeader(requestFields);
      entry.setRequestBody(EMPTY_BODY);
      return entry;
   }
}
