package com.xk72.serialization;

import java.util.Stack;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import com.xk72.serialization.collection.handlers.RegistryHandler;
import com.xk72.util2.XmlElementListener;

@NonNullByDefault
public final class SerializationSaxHandler implements XmlElementListener {

    // Stack with currently open nodes
    private final Stack<ElementHandler> handlerStack = new Stack<>();

    // The root context to pass to called nodes
    private final SerializationContext context;

    /**
     * The stack starts with a RegistryHandler at the bottom so the document's root element has a
     * parent to ask for its handler. With balanced start and end events this entry is never
     * popped.
     */
    public SerializationSaxHandler(final HandlerRegistry handlerRegistry, final SerializationContext context) {
        this.context = context;
        handlerStack.push(new RegistryHandler(handlerRegistry, new Options()));
    }

    @Override
    public final void elementStarted(final String uri, final String localName, final Attributes attributes) throws SAXException {

        try {

            // Find the handler for this element and make it the current one.
            final ElementHandler node = handlerStack.peek().startChild(localName, context);
            // Pushed before the attributes are handled. Attribute handlers are never pushed, so
            // each elementEnded pops exactly the handler pushed for its own element.
            handlerStack.push(node);

            // Notifies the handler element started.
            node.start(localName, context);

            // Each attribute is handled as a child element that is started and ended at once.
            final int length = attributes.getLength();
            // Attributes are applied after the element handler's start, in the order the parser
            // reports them.
            for (int i = 0; i < length; i++) {
                final String qName = attributes.getQName(i);
                final ElementHandler attributeHandler = node.startChild(qName, context);
                attributeHandler.start(qName, context);
                attributeHandler.end(qName, attributes.getValue(i), context);
            }

        } catch (final SerializationException e) {
            // The SerializationException is kept as the cause and can be read back through
            // SAXException.getException.
            throw new SAXException(e);
        }
    }

    @Override
    public final void elementEnded(final String uri, final String localName, final String qName) throws SAXException {
        // Popped before end is called, so the handler is off the stack even if end throws.
        final ElementHandler remove = handlerStack.pop();
        try {
            remove.end(localName, qName, context);
        } catch (final SerializationException e) {
            throw new SAXException(e);
        }
    }

}
