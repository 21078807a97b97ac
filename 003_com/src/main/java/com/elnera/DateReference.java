/*
 * A date built from an earlier AMFDate, labelled as a reference, whose getReference returns that
 * same source object.
 */
package com.elnera;

public final class DateReference extends AMFDate implements ReferenceHolder {
  private int index;
  private final AMFDate target;

  public DateReference(int index, AMFDate source) {
    super(source);
    this.index = index;
    this.target = source;
  }

  @Override
  public final String getType() {
    return "Date Reference";
  }

  @Override
  public final AMFReferable getReference() {
    return target;
  }
}
