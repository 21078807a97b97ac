package com.elnera;

/**
 * Holds immutable XML text, reports the type "XML", and returns the raw text from toString.
 */
public final class XmlValue implements AMFReferable {
  private final String value;

  public XmlValue(String value) {
    this.value = value;
  }

  @Override
  public final String getType() {
    return "XML";
  }

  public final String getValue() {
    return value;
  }

  @Override
  public final String toString() {
    return value;
  }
}
