/*
 * Copies server handshake details onto a ProxyEvent: protocol, session ID, cipher suite, ALPN
 * protocol, extensions and certificates, plus the first fatal alert, the handshake size and the
 * longest duration. After onClose or onEnd, server hello and certificates are no longer recorded,
 * while alerts, size and duration still are.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Objects;

final class ServerHandshakeRecorder extends SSLHandshakeParser {

  // Once set, handshake details are no longer recorded on the event
  private boolean finished = false;
  private ProxyEvent event;

  ServerHandshakeRecorder(ServerHandshakeStream stream, ProxyEvent event) {
    this.event = event;
    // The stream is only null-checked, not kept.
    Objects.requireNonNull(stream);
    super();
  }

  @Override
  public final void onClose() {
    this.finished = true;
  }

  @Override
  public final void onEnd() {
    this.finished = true;
  }

  @Override
  protected final void onServerHello(jBgE hello) {
    if (!this.finished) {
      Kywp version = hello.VJmN();
      this.event.setSslProtocol(version.OPvq());
      this.event.setSslSessionID(hello.OPvq());
      this.event.setCipherSuite(hello.Vpnb());
      this.event.setAlpnProtocol(hello.yUjn());
      this.event.setServerExtensions(hello.sKdH());
      // The connection, when present, also receives the protocol, cipher suite and ALPN value.
      if (this.event.getConnection() != null) {
        this.event.getConnection().VJmN(version.OPvq(), hello.Vpnb(), hello.yUjn());
      }

    }
  }

  @Override
  protected final void onCertificates(List<Certificate> certificates) {
    if (!this.finished) {
      this.event.setServerCertificates(certificates);
    }
  }

  @Override
  public final void onAlert(byte level, byte description) {
    // Record the first fatal alert
    if (this.event.getSslAlert() == 0 && level == 2 && description != 0) {
      this.event.setSslAlert(description);
    }
  }

  @Override
  protected final void onHandshakeSize(long size) {
    // The long size is narrowed to int.
    this.event.setResponseHandshakeSize((int)size);
  }

  @Override
  protected final void onDuration(long duration) {
    // Keeps the largest duration: 40 followed by 25 leaves 40.
    if (this.event.getSslDuration() == null || duration > this.event.getSslDuration()) {
      this.event.setSslDuration(duration);
    }
  }
}
