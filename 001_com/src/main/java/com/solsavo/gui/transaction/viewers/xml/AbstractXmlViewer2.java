/*
 * Base for viewers that show one side of a transaction as XML. It accepts a side when its headers
 * say XML or when its body starts, after whitespace, with an XML declaration. It builds a SAX
 * InputSource from the decoded body for subclasses to parse. matched records which of the two
 * tests accepted the side, and parseError turns a SAX parse failure into a viewer exception giving
 * the failure's position.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.AbstractTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypeUtils;
import com.xk72.util.StringUtil;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.eclipse.jdt.annotation.NonNull;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public abstract class AbstractXmlViewer2<@NonNull V extends ViewerContent> extends AbstractScrollPaneTransactionViewer<V> {
  /**
   * Set only by canView: true when the headers alone identified XML, false when acceptance came
   * from the body or when the side was rejected.
   */
  protected boolean matched;

  /**
   * Decodes the first 1024 bytes of the byte[] into a String
   */
  private static String decodeHead(final byte[] bytes, final String charset) {
    // A null body gives null, which findXmlDeclarationOffset treats as no declaration; an
    // unsupported charset name falls back to the platform default. Example: a 5000-byte body
    // decodes bytes 0 to 1023, and a 10-byte body decodes all 10.
    if (bytes != null) {
      String head;
      if (charset != null) {
        try {
          head = new String(bytes, 0, Math.min(1024, bytes.length), charset);
        }
        catch (UnsupportedEncodingException ignored) {
          head = new String(bytes, 0, Math.min(1024, bytes.length));
        }
      }
      else {
        head = new String(bytes, 0, Math.min(1024, bytes.length));
      }
      return head;
    }
    return null;
  }

  /**
   * Attempts to find the XML declaration offset within the decoded head of bytes
   */
  private static int findXmlDeclarationOffset(final byte[] bytes, final String charset) {
    String xml;
    if ((xml = decodeHead(bytes, charset)) != null) {
      // The text is trimmed only for this test; the returned index is into the untrimmed text. For
      // a newline and two spaces before the declaration, the index is 3, the count of characters
      // to skip. A space must follow <?xml.
      if (xml.trim().startsWith("<?xml ")) {
        return xml.indexOf("<?xml ");
      }
    }
    return -1;
  }

  public AbstractXmlViewer2(@NonNull final Class<V> cls) {
    super(cls);
  }

  @Override
  public ViewerContentType getContentType() {
    return ViewerContentType.XML;
  }

  protected static InputSource createInputSource(TransactionRecord transaction, @NonNull TransactionSide context) {
    Fields headers = transaction.getHeaders(context);
    byte[] body = readBody(transaction, context);
    String encoding;
    // The charset is sniffed from headers and body, defaulting to UTF-8; the same charset decodes
    // both the head and the whole body, so the offset lines up.
    if ((encoding = ContentTypeUtils.sniffCharset(headers, body)) == null) {
      encoding = "UTF-8"; // NON-NLS
    }
    int offset = findXmlDeclarationOffset(body, encoding);
    if (offset < 0) {
      offset = 0;
    }
    // Text before the declaration is dropped because XML requires the declaration at the very
    // start of the document.
    String xml = ContentTypeUtils.decodeRange(encoding, body, 0, body.length).substring(offset);
    // escape ampersands
    xml = StringUtil.replaceAll(xml, "&", "&amp;"); // NON-NLS
    InputSource inputSource = new InputSource(new StringReader(xml));
    // SAX uses the system ID as the base for relative references and in the location of parse
    // errors.
    inputSource.setSystemId(transaction.getUrl().toString());
    return inputSource;
  }

  @Override
  public boolean canView(@NonNull TransactionRecord transaction, @NonNull TransactionSide context) {
    // Reset on each call, so a value from an earlier transaction never carries over.
    matched = false;
    // try Content-Type headers
    if (ContentTypeUtils.isXml(AbstractTransactionViewer.formatHeaders(transaction, context))) {
      matched = true;
      return true;
    }
    // otherwise look for an XML declaration at the start of the body
    else if (hasBody(transaction, context)) {
      Fields headers = transaction.getHeaders(context);
      // The charset here comes from the headers only, with no sniffing; a null charset decodes
      // with the platform default.
      if (findXmlDeclarationOffset(readBody(transaction, context), ContentTypeUtils.getCharset(headers)) != -1) {
        return true;
      }
      return false;
    }
    return false;
  }

  protected static TransactionViewerException parseError(final SAXParseException ex) {
    return new TransactionViewerException("Failed to Parse XML Document\n" + //NON-NLS
                                          "Reason: " + ex.getMessage() + "\n" + // NON-NLS
                                          "Line: " + ex.getLineNumber() + " Column: " + ex.getColumnNumber()); // NON-NLS
  }
}
