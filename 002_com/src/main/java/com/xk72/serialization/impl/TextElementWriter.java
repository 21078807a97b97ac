/*
 * Writes serialized properties to an XmlWriter, either as an attribute or as a child element
 * holding the value's toString text. A null value becomes an empty element: either one named
 * "null", or one with the property's own name carrying null="true".
 */
package com.xk72.serialization.impl;

import com.xk72.core.XmlWriter;
import com.xk72.serialization.Writer2;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Writes values as XML elements or attributes
 */
public final class TextElementWriter implements Writer2 {
  private final XmlWriter writer;

  public TextElementWriter(XmlWriter writer) {
    this.writer = writer;
  }

  @Override
  public final void writeProperty(@NonNull String name, @NonNull Object value, boolean asAttribute) {
    if (asAttribute) {
      writer.writeAttribute(name, value.toString());
    } else {
      writer.startElement(name);
      final String s = value.toString();
      // A value containing a line feed or carriage return, such as "a\nb", is written as CDATA,
      // while "ab" is written as plain text.
      if (s.contains("\n") || s.contains("\r")) {
        writer.writeCData(s);
      } else {
        writer.writeText(s);
      }
      writer.endElement();
    }
  }

  @Override
  public final void writeNull() {
    writer.startElement("null");
    writer.endElement();
  }

  @Override
  public final void writeNullElement(@NonNull String name) {
    writer.startElement(name);
    // The null marker is an attribute, so the element still carries the property name while having
    // no content.
    writer.writeAttribute("null", "true");
    writer.endElement();
  }

  @Override
  public final void startElement(@NonNull String name) {
    writer.startElement(name);
  }

  @Override
  public final void endElement() {
    writer.endElement();
  }

  @Override
  public final void writeText(@NonNull String value) {
    writer.startElement(value);
  }

  @Override
  public final void endText() {
    writer.endElement();
  }

  @Override
  public final @NonNull Set<@NonNull Class<?>> supportedTypes() {
    // Only String is declared, since every value is written through its toString text.
    return Collections.singleton(String.class);
  }
}
