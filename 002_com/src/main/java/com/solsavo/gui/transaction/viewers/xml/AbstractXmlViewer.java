/*
 * Decides whether a transaction side holds XML and turns its body into SAX input. canView sets the
 * xmlDetected flag as a side effect. createInputSource decodes the whole body, starting at the XML
 * declaration. toViewerException turns parse errors into messages the user can read.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.solsavo.gui.transaction.viewers.lib.AbstractBodyViewer;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewer2;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerSupport;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;
import com.xk72.proxy.Fields;
import com.xk72.proxy.lib.ContentTypes;
import com.xk72.util.StringUtil;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.eclipse.jdt.annotation.NonNull;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

public abstract class AbstractXmlViewer<@NonNull V extends TransactionViewer2> extends AbstractBodyViewer<V> {
    /**
     * Decodes at most the first 1024 bytes, which is enough to sniff for a declaration. An unknown
     * or null charset falls back to the platform default, and null bytes give null.
     */
    private static String decodeHead(byte[] bytes, String charset) {
        String head;

        if (bytes != null) {
            if (charset != null) {
                try {
                    head = new String(bytes, 0, Math.min(1024, bytes.length), charset);
                } catch (UnsupportedEncodingException e) {
                    head = new String(bytes, 0, Math.min(1024, bytes.length));
                }
            } else {
                head = new String(bytes, 0, Math.min(1024, bytes.length));
            }
        } else {
            head = null;
        }
        return head;
    }

    /**
     * Returns the character index of "<?xml " only when it is the first text after whitespace.
     * Example: "  \n<?xml version=..." gives 3, while "<root>" or a null body gives -1. A leading
     * U+FEFF is not removed by trim, so such a head also gives -1.
     */
    private static int findXmlOffset(byte[] bytes, String charset) {
        String head;
        if ((head = decodeHead(bytes, charset)) != null) {
            if (head.trim().startsWith("<?xml ")) {
                return head.indexOf("<?xml ");
            } else {
                return -1;
            }
        }
        return -1;
    }

    public AbstractXmlViewer(@NonNull Class<V> viewerClass) {
        super(viewerClass);
    }

    @Override
    public final ViewerContentType getContentType() {
        return ViewerContentType.XML;
    }

    /**
     * The charset comes from the headers and body, with UTF-8 as the fallback. The offset is
     * measured in the decoded head and then applied to the full decode in the same charset. The
     * body must not be null, because bytes.length is read.
     */
    protected static InputSource createInputSource(final TransactionRecord x, @NonNull final TransactionSide side) {
        final Fields fields = x.getFields(side);

        final byte[] bytes = getDecodedBody(x, side);

        String charset;

        if ((charset = ContentTypes.detectCharset(fields, bytes)) == null) {
            charset = "UTF-8";
        }

        int xmlOffset;

        if ((xmlOffset = findXmlOffset(bytes, charset)) < 0) {
            xmlOffset = 0;
        }

        String s;

        // Drops any whitespace before the declaration, so the parser sees it at the very start.
        // With no declaration the offset is 0 and nothing is dropped.
        s = ContentTypes.decodeRange(charset, bytes, 0, bytes.length).substring(xmlOffset);
        // Every ampersand is escaped, so entity references in the body, such as &lt;, reach the
        // parser as literal text.
        s = StringUtil.replaceAll(s, "&", "&amp;");

        InputSource is;

        is = new InputSource(new StringReader(s));
        // Relative references in the document resolve against the transaction URL.
        is.setSystemId(x.getUrl().toString());

        return is;
    }

    /**
     * Set by each canView call, and true only when the headers themselves declare XML.
     */
    protected boolean xmlDetected;

    /**
     * Case order: headers say XML gives true with the flag set. A body that starts with a
     * declaration gives true with the flag clear. Anything else gives false. The charset from
     * getCharset may be null, and then decodeHead uses the platform default.
     */
    @Override
    public boolean canView(@NonNull TransactionRecord x, @NonNull TransactionSide side) {
        xmlDetected = false;

        if (ContentTypes.isXml(ViewerSupport.getHeadersText(x, side))) {
            xmlDetected = true;
        } else if (hasBody(x, side)) {
            final Fields fields = x.getFields(side);
            if (findXmlOffset(getDecodedBody(x, side), ContentTypes.getCharset(fields)) == -1) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Keeps the parser's reason, line and column in a single multi-line message.
     */
    protected static TransactionViewerException toViewerException(SAXParseException e) {
        return new TransactionViewerException("Failed to Parse XML Document\n" +
                "Reason: " + e.getMessage() + '\n' +
                "Line: " + e.getLineNumber() + " Column: " + e.getColumnNumber());
    }
}
