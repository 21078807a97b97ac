/*
 * Parses an XML validator response by feeding the string to a SAX context whose handler receives
 * this report, so the handler fills the inherited error and warning lists.
 */
package com.solsavo.validator;

import com.xk72.io.SaxContext;

import java.io.IOException;
import java.io.StringReader;
import java.net.URL;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Validation report parser for XML validator responses.
 *
 */
public final class XmlResultParser extends ValidatorReport {

    @Override
    public final void parse(URL url, String xml) throws ValidatorException, IOException {
        SaxContext saxContext = new SaxContext(new ValidatorXmlHandler(this));
        saxContext.init();
        InputSource inputSource = new InputSource(new StringReader(xml));
        // The system id is set to the URL so that relative references in the XML resolve against
        // it.
        inputSource.setSystemId(url.toString());
        try {
            saxContext.parse(inputSource);
        } catch (SAXException e) {
            // SAX failures are wrapped, so callers see only ValidatorException or IOException.
            throw new ValidatorException(e);
        }
    }
}
