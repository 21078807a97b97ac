/*
 * Base class for transaction viewers that gives fallback answers for the viewer interface and
 * shares helpers for reading and replacing the body of one side of a transaction. Bodies are read
 * through readBody, which turns a content-encoding failure into an empty array. formatBody then
 * decodes those bytes with a charset sniffed from the side's headers and body. setBodyText encodes
 * edited text with that same sniffed charset and passes the bytes to setBody, which stores them,
 * marks the side decoded and brings the length headers in line with the new body.
 */
package com.solsavo.gui.transaction.viewers.lib;

import com.solsavo.gui.find.SearchHit;
import com.solsavo.gui.transaction.viewers.TransactionViewer;
import com.solsavo.gui.utils.TableUtils;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.lib.CompressionUtils;
import com.xk72.proxy.lib.ContentTypeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;

import javax.swing.JTable;

import org.eclipse.jdt.annotation.NonNull;

public abstract class AbstractTransactionViewer implements TransactionViewer {
   /**
    * Shared zero-length array that setBody stores instead of null for a cleared body.
    */
   private static final byte[] EMPTY_BYTES = new byte[0];

   @Override
   public TransactionViewer.ViewerContentType getContentType() {
      return null;
   }

   @Override
   public int getTabIndex() {
      // Fixed tab position for any subclass that does not override it.
      return 100;
   }

   @Override
   public Integer findMatch(@NonNull SearchHit match) {
      // Reports no match position for any hit unless a subclass searches its own content.
      return null;
   }

   @Override
   public void highlightMatch(@NonNull SearchHit match) {
      // A viewer that does not override this cannot highlight hits, and callers get an
      // UnsupportedOperationException.
      throw new UnsupportedOperationException();
   }

   @Override
   public boolean setActive(boolean active) {
      return true;
   }

   /**
    * Returns null when this side has no headers. The flag tells the formatter whether this is the
    * request side: only responses have their media type guessed from the file name.
    */
   protected static String formatHeaders(TransactionRecord exchange, @NonNull TransactionSide side) {
      Fields headers;
      return (headers = exchange.getHeaders(side)) != null?ContentTypeUtils.getMediaTypeOrGuess(headers, side == TransactionSide.REQUEST, exchange.getPath()):null;
   }

   /**
    * A ContentEncodingException from decoding yields an empty array, so a body whose encoding
    * cannot be undone shows as empty instead of failing the viewer.
    */
   protected static byte[] readBody(TransactionRecord exchange, @NonNull TransactionSide side) {
      try {
         return exchange.getDecodedBody(side);
      } catch (CompressionUtils.ContentEncodingException e) {
         return new byte[0];
      }
   }

   /**
    * The charset is sniffed from both the headers and the body bytes before decoding. The result
    * is null only when readBody gives null.
    */
   protected String formatBody(TransactionRecord exchange, @NonNull TransactionSide side) {
      Fields headers = exchange.getHeaders(side);
      byte[] body;
      return (body = readBody(exchange, side)) != null?ContentTypeUtils.decodeText(ContentTypeUtils.sniffCharset(headers, body), body):null;
   }

   /**
    * Without a body returns a stream that is already at end of input instead of null.
    */
   protected final InputStream openBodyStream(TransactionRecord exchange, @NonNull TransactionSide side) {
      InputStream in = exchange.openBodyStream(side);
      return in != null ? in : new EmptyInputStream(this);
   }

   protected boolean hasBody(TransactionRecord exchange, @NonNull TransactionSide side) {
      return exchange.hasBody(side);
   }

   /**
    * Null or empty text clears the body through setBody(null). Other text is encoded with the
    * charset sniffed from the current headers and body, so an edit keeps the existing charset
    * where one can be found. Without headers or a current body, a null charset is passed to
    * encodeText.
    */
   protected static void setBodyText(TransactionRecord exchange, @NonNull TransactionSide side, String text) {
      byte[] body;
      if (text != null && text.length() > 0) {
         Fields headers = exchange.getHeaders(side);
         byte[] currentBody = readBody(exchange, side);
         body = ContentTypeUtils.encodeText(headers != null && currentBody != null?ContentTypeUtils.sniffCharset(headers, currentBody):null, text);
      } else {
         body = null;
      }
      setBody(exchange, side, body);
   }

   protected static void setBody(TransactionRecord exchange, @NonNull TransactionSide side, byte[] body) {
      // For methods HttpUtils.hasRequestBody accepts, a cleared body becomes zero bytes rather than
      // null.
      if(body == null && HttpUtils.hasRequestBody(exchange.getMethod())) {
         body = EMPTY_BYTES;
      }

      // Only REQUEST and RESPONSE store the body. Any other side falls through and still has its
      // headers rewritten below.
      switch(side) {
      case REQUEST:
         exchange.setRequestBody(body);
         exchange.setRequestBodyDecoded(true);
         break;
      case RESPONSE:
         exchange.setResponseBody(body);
         exchange.setResponseBodyDecoded(true);
         break;
      default:
         break;
      }

      Fields headers;
      if((headers = exchange.getHeaders(side)) != null) {
         // The new body is a whole byte array, so Transfer-Encoding is dropped and Content-Length
         // is set from the array instead. For example, a 5-byte body leaves Content-Length 5, and
         // a null body leaves no Content-Length at all.
         headers.removeField("Transfer-Encoding");
         if(body != null) {
            headers.removeField("Content-Length");
            headers.addField("Content-Length", "" + body.length);
         } else {
            headers.removeField("Content-Length");
         }
      }

   }

   /**
    * Applies the shared table style with only the CustomFont option.
    */
   protected void applyTableStyle(JTable table) {
      TableUtils.applyTableStyle(table, EnumSet.of(TableUtils.TableOptions.CustomFont));
   }
}
