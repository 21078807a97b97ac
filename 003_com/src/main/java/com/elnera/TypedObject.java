/*
 * An object with no state whose only behaviour is reporting its type label.
 */
package com.elnera;

public final class TypedObject implements AMFType {
  public TypedObject() {

  }

  @Override
  public final String getType() {
    return "Actionscript Object";
  }
}
