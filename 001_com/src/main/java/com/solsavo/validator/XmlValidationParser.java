/*
 * Parses the validator's XML reply with a ValidatorSaxHandler that fills this report's error and
 * warning lists.
 */
package com.solsavo.validator;

import com.xk72.util2.XmlContext;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XmlValidationParser extends ValidationReport {

  @Override
  public final void parse(URL url, String response) throws ValidatorException, IOException {
    XmlContext ctx = new XmlContext(new ValidatorSaxHandler(this));
    ctx.initialize();
    final InputSource is = new InputSource(new StringReader(response));
    // Using the request URL as the system id lets the SAX parser resolve relative references
    // against it.
    is.setSystemId(url.toString());
    try {
      ctx.parse(is);
    } catch (SAXException e) {
      // Parse errors are wrapped so that callers only deal with ValidatorException and
      // IOException.
      throw new ValidatorException(e);
    }
  }
}
