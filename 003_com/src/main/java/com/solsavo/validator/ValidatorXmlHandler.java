/*
 * Receives element callbacks while an XmlResultParser reads validator XML output. Each error or
 * warning start tag creates a ValidatorMessage and appends it to that parser's lists at once.
 * Child elements fill in its fields as they end, through currentMessage, which is cleared at the
 * closing tag.
 */
package com.solsavo.validator;

import com.solsavo.validator.ValidatorMessage.Type;
import com.xk72.io.XmlElementListener;

import java.util.Objects;

import org.xml.sax.Attributes;

final class ValidatorXmlHandler implements XmlElementListener
{
    private XmlResultParser report;
    /**
     * Null outside an error or warning element; child elements such as line or message are
     * expected only inside one, since their setters are called on this field.
     */
    private ValidatorMessage currentMessage;

    ValidatorXmlHandler(XmlResultParser report)
    {
        Objects.requireNonNull(report);

        this.report = report;
    }

    @Override
    public final void startElement(String localName, String namespaceURI, Attributes attributes)
    {
        if (localName.equals("error")) {
            currentMessage = new ValidatorMessage(Type.ERROR);
            // Added before its children are read, so the message stays listed even if some
            // children never appear.
            report.errors.add(currentMessage);
        } else if (localName.equals("warning")) {
            currentMessage = new ValidatorMessage(Type.WARNING);
            report.warnings.add(currentMessage);
        }
    }

    @Override
    public final void endElement(String localName, String namespaceURI, String textContents)
    {
        if (localName.equals("error")) {
            currentMessage = null;
        } else if (localName.equals("warning")) {
            currentMessage = null;
        } else if (localName.equals("line")) {
            try {
                // A non-numeric line leaves line null instead of failing the parse; column below
                // works the same way.
                currentMessage.setLine(Integer.valueOf(textContents));
            } catch (NumberFormatException ignore) {
            }
        } else if (localName.equals("col") || localName.equals("column")) {
            try {
                currentMessage.setColumn(Integer.valueOf(textContents));
            } catch (NumberFormatException ignore) {
            }
        } else if (localName.equals("message") || localName.equals("text")) {
            // Both element names fill the same field, so if both appear the later one wins.
            currentMessage.setMessage(textContents);
        } else if (localName.equals("messageId")) {
            currentMessage.setMessageId(textContents);
        } else if (localName.equals("explanation")) {
            currentMessage.setExplanation(textContents);
        } else if (localName.equals("source")) {
            currentMessage.setSource(textContents);
        } else if (localName.equals("context")) {
            currentMessage.setContext(textContents);
        }
    }
}
