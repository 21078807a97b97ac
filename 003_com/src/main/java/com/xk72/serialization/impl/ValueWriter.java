/*
 * Writes serialized values as markup through a TextWriter, with one call per output event. Values
 * become attributes or text elements, nulls become empty or null-marked elements, and element
 * opening and closing come from separate paired calls. Only String is reported as a supported
 * type, and set converts any value with toString.
 */
package com.xk72.serialization.impl;

import com.xk72.io.TextWriter;
import com.xk72.serialization.ConfigurableSettings;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jdt.annotation.NonNull;

public final class ValueWriter implements ConfigurableSettings {

  private final TextWriter writer;

  public ValueWriter(TextWriter writer) {
    this.writer = writer;
  }

  @Override
  public final void set(@NonNull String name, @NonNull Object value, boolean asAttribute) {
    if (asAttribute) {
      // Attribute values are written with toString and no check for line breaks.
      this.writer.attribute(name, value.toString());
    } else {
      this.writer.startElement(name);
      String text;
      // text containing line breaks is written in its multi-line form
      if ((text = value.toString()).contains("\n") || text.contains("\r")) {
        this.writer.multilineText(text);
      } else {
        this.writer.text(text);
      }

      this.writer.endElement();
    }
  }

  @Override
  public final void clear() {
    // An empty "null" element marks a null item in a sequence, whereas enable marks a named value
    // as null with a null="true" attribute.
    this.writer.startElement("null");
    this.writer.endElement();
  }

  @Override
  public final void enable(@NonNull String name) {
    this.writer.startElement(name);
    this.writer.attribute("null", "true");
    this.writer.endElement();
  }

  @Override
  public final void disable(@NonNull String name) {
    // disable and lock only open an element; the matching disableAll or lockAll must close it, so
    // these calls have to nest correctly.
    this.writer.startElement(name);
  }

  @Override
  public final void disableAll() {
    this.writer.endElement();
  }

  @Override
  public final void lock(@NonNull String name) {
    this.writer.startElement(name);
  }

  @Override
  public final void lockAll() {
    this.writer.endElement();
  }

  @Override
  @NonNull
  public final Set<@NonNull Class<?>> supportedTypes() {
    return Collections.singleton(String.class);
  }
}
