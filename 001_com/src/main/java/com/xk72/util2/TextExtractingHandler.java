/*
 * SAX handler that collects each element's text, with whitespace folded to single spaces outside
 * CDATA, and reports element starts and ends to the XmlContext's element listener. startElement
 * pushes the enclosing element's buffer and space flag onto a stack and starts a fresh buffer;
 * endElement passes the collected text on and pops them back, so a child's text is not added to
 * its parent's. The lexical callbacks only track CDATA sections.
 */
package com.xk72.util2;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

final class TextExtractingHandler extends DefaultHandler implements LexicalHandler {

   private final Stack<TextState> stateStack;
   private StringBuffer buffer;
   private boolean inCdata;
   /**
    * Set when the last chunk outside CDATA ended in whitespace, so the next chunk starts with one
    * space.
    */
   private boolean pendingSpace;
   private XmlContext context;

   TextExtractingHandler(XmlContext c) {
      stateStack = new Stack<TextState>();
      context = c;
   }

   @Override
   public final void startElement(String someUri, String localName, String qName, Attributes attributes) throws SAXException {
      stateStack.push(new TextState(buffer, pendingSpace));
      buffer = new StringBuffer();
      context.elementListener.elementStarted(localName, qName, attributes);
      pendingSpace = false;
   }

   @Override
   public final void endElement(String someUri, String localName, String qName) throws SAXException {
      context.elementListener.elementEnded(localName, qName, buffer.toString());
      TextState prevState = stateStack.pop();
      buffer = prevState.buffer;
      pendingSpace = prevState.pendingSpace;
   }

   @Override
   public final void characters(char[] ch, int start, int length) {
      String text = new String(ch, start, length);
      if (text.length()!=0) {
         // Leading whitespace in this chunk outside CDATA, or trailing whitespace left from the last one,
         // becomes one space. Chunks "a " and "b" give "a b".
         if (pendingSpace || (!inCdata && text.charAt(0)<=' ')) {
            buffer.append(' ');
         }
         if (!inCdata) {
            buffer.append(text.trim());
            // Whitespace here is any char up to ' ', which includes tabs and newlines; trim drops
            // the same chars from both ends.
            pendingSpace = text.length()>0 && text.charAt(text.length()-1)<=' ';
         }
         else {
            // CDATA text is kept verbatim, though it still gets a leading space if the prior chunk
            // left one pending.
            buffer.append(text);
            pendingSpace = false;
         }
      }
   }

   @Override
   public final void startCDATA() {
      inCdata = true;
   }

   @Override
   public final void endCDATA() {
      inCdata = false;
   }

   @Override
   public final void comment(char[] ch, int start, int length) {
   }

   @Override
   public final void startEntity(String name) {
   }

   @Override
   public final void endEntity(String name) {
   }

   @Override
   public final void startDTD(String name, String publicId, String systemId) {
   }

   @Override
   public final void endDTD() {
   }
}
