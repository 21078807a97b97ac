/*
 * Base for XML transaction viewers: decides whether a body is XML and prepares it for parsing.
 * isApplicable accepts a side whose header text is recognised as XML, or whose body starts, after
 * whitespace, with an XML declaration. xmlDetected records only the header case and is reset on
 * every call. createInputSource decodes the body from the declaration on, escapes every ampersand
 * and hands the text to the parser as characters. parseError turns a parse failure into a viewer
 * exception that carries the line and column.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerUtils;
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

public abstract class XmlViewer3<@NonNull V extends TransactionViewer2> extends AbstractScrollPaneTransactionViewer<V> {

    protected boolean xmlDetected;

    /**
     * Decodes at most the first 1024 bytes, which is enough to find a declaration without decoding
     * a large body. A null or unsupported charset falls back to the platform default, and null
     * data gives null.
     */
    private static String decodePrefix(byte[] data, String charset) {
        if (data == null) {
            return null;
        } else {
            if (charset != null) {
                try {
                    return new String(data, 0, Math.min(1024, data.length), charset);
                } catch (UnsupportedEncodingException e) {
                    return new String(data, 0, Math.min(1024, data.length));
                }
            } else {
                return new String(data, 0, Math.min(1024, data.length));
            }
        }
    }

    /**
     * Returns the position of "<?xml " only when it is the first thing after leading whitespace,
     * and -1 otherwise. For a prefix "  <?xml version=..." trim matches and the result is 2. A
     * space must follow "xml", so "<?xml?>" does not match.
     */
    private static int findXmlDeclaration(byte[] data, String charset) {
        String prefix = decodePrefix(data, charset);
        if (prefix != null) {
            if (prefix.trim().startsWith("<?xml ")) {
                return prefix.indexOf("<?xml ");
            }
            return -1;
        } else {
            return -1;
        }
    }

    public XmlViewer3(@NonNull Class<V> component) {
        super(component);
    }

    @Override
    public final ViewerContentType getContentType() {
        return ViewerContentType.XML;
    }

    protected static InputSource createInputSource(TransactionRecord tx, @NonNull TransactionSide transactionSide) {
        Fields headers = tx.getHeaders(transactionSide);
        byte[] body = getRawBody(tx, transactionSide);

        String charset = ContentTypeUtils.sniffCharset(headers, body);
        if (charset == null) {
            charset = "UTF-8";
        }

        // Text before the declaration is skipped because an XML parser rejects a declaration that
        // is not at the very start. With no declaration the whole body is used. The body must be
        // non-null, which parseDocument ensures by checking hasBody first.
        int startIndex = findXmlDeclaration(body, charset);
        if (startIndex < 0) {
            startIndex = 0;
        }

        String xmlString = ContentTypeUtils.decodeRange(charset, body, startIndex, body.length - startIndex);

        // escape every ampersand before parsing
        xmlString = StringUtil.replaceAll(xmlString, "&", "&amp;");

        // The parser reads characters, so the charset chosen here decides the decoding, not any
        // encoding named in the declaration.
        InputSource inputSource = new InputSource(new StringReader(xmlString));
        // The system id is the transaction URL, which the parser uses as the base for relative
        // references and in its reports.
        inputSource.setSystemId(tx.getUrl().toString());
        return inputSource;
    }

    @Override
    public boolean isApplicable(@NonNull TransactionRecord tx, @NonNull TransactionSide transactionSide) {
        xmlDetected = false;
        if (ContentTypeUtils.isXml(TransactionViewerUtils.getHeaderText(tx, transactionSide))) {
            xmlDetected = true;
            return true;
        }
        if (hasBody(tx, transactionSide)) {
            Fields headers = tx.getHeaders(transactionSide);
            byte[] body = getRawBody(tx, transactionSide);
            // Only the header charset is used here, while createInputSource also sniffs the body.
            // A null charset means the platform default in decodePrefix.
            String charset = ContentTypeUtils.getCharset(headers);
            return (findXmlDeclaration(body, charset) != -1);
        } else {
            return false;
        }
    }

    protected static TransactionViewerException parseError(SAXParseException e) {
        return new TransactionViewerException("Failed to Parse XML Document\nReason: " + e.getMessage() + "\nLine: " + e.getLineNumber() + " Column: " + e.getColumnNumber());
    }

}
