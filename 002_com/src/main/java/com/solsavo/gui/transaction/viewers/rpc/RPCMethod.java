/*
 * Mutable holder for an RPC method's name, value, schema and annotation, with Lombok setters for
 * all fields and getters for all except name.
 */
package com.solsavo.gui.transaction.viewers.rpc;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public final class RPCMethod {
  @Getter(AccessLevel.NONE)
  private String name;
  private Object value;
  private Object schema;
  private Object annotation;

  @Override
  public final String toString() {
    // The name is exposed only through this method, so it returns null when no name was set.
    return this.name;
  }
}
