/*
 * A wrapped value built from an earlier one, labelled as a reference, whose getReference returns
 * that source object.
 */
package com.elnera;

public final class StringReference extends AMFWrappedValue implements ReferenceHolder {
  private int index;
  private final AMFWrappedValue target;

  public StringReference(int index, AMFWrappedValue source) {
    super(source);
    this.index = index;
    this.target = source;
  }

  @Override
  public final String getType() {
    return "String Reference";
  }

  @Override
  public final AMFReferable getReference() {
    return target;
  }
}
