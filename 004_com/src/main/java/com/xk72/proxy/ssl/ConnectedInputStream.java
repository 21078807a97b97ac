package com.xk72.proxy.ssl;

import java.io.InputStream;
import java.util.Objects;

/**
 * Stream wrapper whose source is the input stream of the owning {@link wyLL}.
 */
final class ConnectedInputStream extends com.xk72.oqnG.ftAB {

  private wyLL owner;

  ConnectedInputStream(wyLL owner, InputStream stream) {
    Objects.requireNonNull(owner);
    this.owner = owner;
    super(stream);
  }

  @Override
  public final InputStream getSource() {
    // Reads the owner's opEU on every call, not the stream passed to the constructor.
    return this.owner.opEU;
  }
}
