package com.xk72.serialization;

import java.util.Stack;

import org.eclipse.jdt.annotation.NonNullByDefault;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import com.xk72.io.XmlElementListener;
import com.xk72.serialization.handlers.NestedElement;

/**
 * Builds values from XML element events.
 */
@NonNullByDefault
public final class XmlDeserializer implements XmlElementListener {
    private final SerializationContext registry;
    private final Stack<ElementHandler> nodeStack = new Stack<>();

    /**
     * Create a new deserializer.
     *
     * @param root looks up the handlers of top-level elements
     * @param registry the serializer registry
     */
    public XmlDeserializer(HandlerLookup root, SerializationContext registry) {
        this.registry = registry;
        nodeStack.push(new NestedElement(root, new SerializationOptions()));
    }

    @Override
    public final void startElement(String url, String localName, Attributes attributes) throws SAXException {
        try {
            String nodeName = localName;

            // The parent node creates the node which represents this element.
            ElementHandler child, parent = nodeStack.peek();
            nodeStack.push(child = parent.addChild(nodeName, registry));
            child.setAttribute(nodeName, registry);

            // Each attribute becomes a child node of the element which receives the attribute value.
            int attrCount = attributes.getLength();
            for (int i = 0; i < attrCount; i++) {
                String qName = attributes.getQName(i);

                ElementHandler attributeNode = child.addChild(qName, registry);
                attributeNode.setAttribute(qName, registry);

                attributeNode.writeValue(qName, attributes.getValue(i), registry);
            }
        } catch (SerializationException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public final void endElement(String uri, String localName, String content) throws SAXException {
        ElementHandler handler = nodeStack.pop();

        try {
            handler.writeValue(localName, content, registry);
        } catch (SerializationException e) {
            throw new SAXException(e);
        }
    }
}
