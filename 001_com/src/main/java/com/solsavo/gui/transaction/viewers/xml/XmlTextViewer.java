/*
 * Shows one side of an XML transaction as syntax-highlighted text. canView demands a body before
 * deferring to the superclass. createViewer renders the transaction to a string through the
 * inherited renderTransaction and wraps it in a SyntaxTextViewer typed text/xml, turning each
 * parser-configuration, SAX and I/O failure into a TransactionViewerException.
 */
package com.solsavo.gui.transaction.viewers.xml;

import com.solsavo.gui.transaction.editors2.SyntaxTextViewer;
import com.solsavo.gui.transaction.editors2.TextEditorBase;
import com.solsavo.gui.transaction.viewers.lib.TransactionViewerException;
import com.solsavo.gui.transaction.viewers.lib.ViewerContent;
import com.solsavo.model.TransactionRecord;
import com.solsavo.model.TransactionSide;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jdt.annotation.NonNull;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class XmlTextViewer extends XmlTextViewerBase {
  public XmlTextViewer() {
    super(TextEditorBase.class);
  }

  @Override
  public final boolean canView(@NonNull TransactionRecord transaction, @NonNull TransactionSide context) {
    // hasBody is checked first, so a side without a body is refused without calling the superclass
    // check.
    return hasBody(transaction, context) && super.canView(transaction, context);
  }

  private SyntaxTextViewer createTextViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide context) throws TransactionViewerException {
    String xml;
    try {
      xml = renderTransaction(transaction, context);
    } catch (ParserConfigurationException x) {
      throw new TransactionViewerException(x);
    } catch (SAXParseException x) {
      throw parseError(x);
    } catch (SAXException x) {
      throw new TransactionViewerException(x);
    } catch (IOException x) {
      throw new TransactionViewerException(x);
    }
    // A null rendering yields a null viewer rather than an exception.
    if (xml != null) {
      return new SyntaxTextViewer(transaction, context, false, xml, "text/xml");
    }
    else {
      return null;
    }
  }

  @Override
  public final String getTitle() {
    return super.getTitle();
  }

  @Override
  protected final ViewerContent createViewer(@NonNull TransactionRecord transaction, @NonNull TransactionSide context) throws TransactionViewerException {
    return createTextViewer(transaction, context);
  }
}
