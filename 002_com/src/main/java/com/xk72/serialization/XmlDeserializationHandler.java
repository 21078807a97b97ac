/*
 * Turns SAX element events into calls on a stack of deserialization handlers, starting from a
 * RootHandler over the given sink. Each start element asks the top handler for a nested one,
 * pushes it and starts it. Each end element pops that handler and ends it with the element's
 * collected text, so the stack follows the XML nesting. SerializationException is rethrown as
 * SAXException so the parser stops.
 */
package com.xk72.serialization;

import com.xk72.core.ElementHandler;
import com.xk72.serialization.impl.handlers.RootHandler;

import java.util.Stack;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

@NonNullByDefault
public final class XmlDeserializationHandler implements ElementHandler {
  private final Stack<Handler> stack = new Stack<>();
  private final ReadContext context;

  public XmlDeserializationHandler(HandlerSink handlerSink, ReadContext context) {
    this.context = context;
    stack.push(new RootHandler(handlerSink, new SerializationOptions()));
  }

  @Override
  public void onStartElement(String uri, String localName, Attributes attributes) throws SAXException {
    try {
      Handler handler = stack.peek().handleNested(localName, context);
      stack.push(handler);
      handler.startValue(localName, context);
      // attributes are read as complete nested values of the element
      int rawLength = attributes.getLength();
      for (int i = 0; i < rawLength; i++) {
        // Each attribute gets a nested handler that is started and ended at once with the
        // attribute value, and it is never pushed onto the stack.
        Handler attrHandler = handler.handleNested(attributes.getQName(i), context);
        attrHandler.startValue(attributes.getQName(i), context);
        attrHandler.endValue(attributes.getQName(i), attributes.getValue(i), context);
      }
    } catch (SerializationException ex) {
      throw new SAXException(ex);
    }
  }

  @Override
  public void onEndElement(String uri, String localName, String text) throws SAXException {
    // Pop comes before endValue, so the parent is back on top even if ending fails.
    Handler handler = stack.pop();
    try {
      handler.endValue(localName, text, context);
    } catch (SerializationException ex) {
      throw new SAXException(ex);
    }
  }

}
