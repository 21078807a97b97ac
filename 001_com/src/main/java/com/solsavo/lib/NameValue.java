/*
 * Pairs a name with an arbitrary object value; Lombok generates accessors, equality and hashing,
 * while toString prints a fixed label.
 */
package com.solsavo.lib;

import lombok.Data;

@Data
public class NameValue {
  private String name;
  private Object value;

  public NameValue(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public String toString() {
    return "AbstractFormBodyBuilder.NameValue(name=" + name + ", value=" + value + ")";
  }
}
