/*
 * A mutable string value with a flag for externalizable handling.
 */
package com.elnera;

public interface AmfValue {
  String getValue();

  void setValue(String v);

  boolean isExternalizable();
}
