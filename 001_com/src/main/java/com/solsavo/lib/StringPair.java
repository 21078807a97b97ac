/*
 * Mutable pair of name and value strings with Lombok-generated getters, setters and a no-argument
 * constructor.
 */
package com.solsavo.lib;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@NoArgsConstructor
@Setter
public class StringPair {
  private String name;
  private String value;

  public StringPair(String name, String value) {
    this.name = name;
    this.value = value;
  }
}
