/*
 * SAX callbacks that turn validator XML into messages on the parser's error and warning lists. An
 * error or warning start tag creates the message and adds it straight away. Child elements ending
 * before the matching end tag then fill in that current message.
 */
package com.solsavo.validator;

import com.xk72.util2.XmlElementListener;

import org.xml.sax.Attributes;

final class ValidatorSaxHandler implements XmlElementListener {

  private ValidatorMessage msg;
  private XmlValidationParser parser;

  ValidatorSaxHandler(XmlValidationParser parser) {
    this.parser = parser;
  }
  
  @Override
  public final void elementStarted(String name, String uri, Attributes attributes) {
    if (name.equals("error")) {
      msg = new ValidatorMessage(ValidatorMessage.Type.ERROR);
      // The message is added before its details arrive, so it is already on the list when its
      // fields are set.
      parser.errors.add(msg);
    } else if (name.equals("warning")) {
      msg = new ValidatorMessage(ValidatorMessage.Type.WARNING);
      parser.warnings.add(msg);
    }
  }

  @Override
  public final void elementEnded(String name, String uri, String text) {
    if (name.equals("error")) {
      // Clearing msg ends the current message, so later detail elements no longer change it.
      msg = null;
    } else if (name.equals("warning")) {
      msg = null;
    } else if (name.equals("line")) {
      try {
        // A line or column that is not a number is ignored, and the message keeps its previous
        // value.
        msg.setLine(Integer.valueOf(text));
      } catch (NumberFormatException e) {
      }
    } else if (name.equals("col") || name.equals("column")) {
      try {
        msg.setColumn(Integer.valueOf(text));
      } catch (NumberFormatException e) {
      }
    } else if (name.equals("message") || name.equals("text")) {
      msg.setDetail(text);
    } else if (name.equals("messageId")) {
      msg.setCode(text);
    } else if (name.equals("explanation")) {
      msg.setSource(text);
    } else if (name.equals("source")) {
      msg.setExplanation(text);
    } else if (name.equals("context")) {
      msg.setSummary(text);
    }
  }
}
