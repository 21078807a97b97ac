/*
 * Holds one AMF message: a version number plus headers and bodies, each kept in insertion order.
 * The getters return the live lists, so changes through them alter the message itself.
 */
package com.elnera;

import java.util.ArrayList;
import java.util.List;

public class AmfMessage {
  private int version;

  private final List<AMFBody> bodies = new ArrayList<AMFBody>();
  private final List<AMFHeader> headers = new ArrayList<AMFHeader>();


  public final int getVersion() {
    return version;
  }

  public final void setVersion(int version) {
    this.version = version;
  }

  public final List<AMFBody> getBodies() {
    return bodies;
  }

  public final List<AMFHeader> getHeaders() {
    return headers;
  }

  public final void addHeader(AMFHeader header) {
    headers.add(header);
  }

  public final void addBody(AMFBody body) {
    bodies.add(body);
  }

  @Override
  public String toString() {
    return "AMF Message";
  }
}
