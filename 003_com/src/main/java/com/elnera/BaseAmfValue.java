/*
 * Stores a single mutable string for AmfValue and reports externalizable as true unless a subclass
 * overrides it. Equality and hashing depend only on the string and the exact runtime class.
 */
package com.elnera;

public class BaseAmfValue implements AmfValue {
  private String value;

  public BaseAmfValue(String value) {
    this.value = value;
  }

  @Override
  public final String getValue() {
    return value;
  }

  @Override
  public final void setValue(String value) {
    this.value = value;
  }

  @Override
  public boolean isExternalizable() {
    return true;
  }

  @Override
  public int hashCode() {
    // A null value hashes to 31 (31 * 1 + 0).
    int prime = 31;
    int result = 1;

    result = prime * result + (value == null ? 0 : value.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Because classes must match exactly, a subclass is never equal to a BaseAmfValue holding the
    // same string.
    if (getClass() != obj.getClass()) {
      return false;
    }
    BaseAmfValue other = (BaseAmfValue) obj;
    if (value == null) {
      if (other.value != null) {
        return false;
      }
    } else if (!value.equals(other.value)) {
      return false;
    }
    return true;
  }
}
