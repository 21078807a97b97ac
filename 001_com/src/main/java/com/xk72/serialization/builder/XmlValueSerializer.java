/*
 * Writes serialized values as XML through an XmlWriter. A value becomes either an attribute or a
 * child element holding its text. A null is written either as an empty element named null or as a
 * named element carrying null="true". Both the start/end pair and the open/close pair map directly
 * to writer element calls, so each start must be balanced by an end.
 */
package com.xk72.serialization.builder;

import com.xk72.serialization.ElementWriter;
import com.xk72.util2.XmlWriter;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;

public final class XmlValueSerializer implements ElementWriter {

    private final XmlWriter writer;

    public XmlValueSerializer(final XmlWriter writer) {
        this.writer = writer;
    }

    @Override
    public final void write(@NonNull final String key, @NonNull final Object value, final boolean asAttribute) {
        if (asAttribute) {
            writer.writeAttribute(key, value.toString());
        } else {
            writer.startElement(key);
            final String str = value.toString();
            if (str.contains("\n") || str.contains("\r")) {
                writer.writeCData(str);
            } else {
                writer.writeText(str);
            }
            writer.endElement();
        }
    }

    @Override
    public final void write() {
        writer.startElement("null");
        writer.endElement();
    }

    @Override
    public final void write(@NonNull final String name) {
        writer.startElement(name);
        // The element is named after the property, and only the attribute marks its value as null.
        writer.writeAttribute("null", "true");
        writer.endElement();
    }

    @Override
    public final void startElement(@NonNull final String key) {
        writer.startElement(key);
    }

    @Override
    public final void endElement() {
        writer.endElement();
    }

    @Override
    public final void openElement(@NonNull final String key) {
        writer.startElement(key);
    }

    @Override
    public final void closeElement() {
        writer.endElement();
    }

    @Override
    public final @NonNull Set<@NonNull Class<?>> getSupportedTypes() {
        // String is the only type listed as supported.
        return Collections.singleton(String.class);
    }

}
