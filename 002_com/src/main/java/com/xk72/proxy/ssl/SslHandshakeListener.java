/*
 * Callbacks for handshake length, raw record data, alerts and each kind of handshake message seen
 * while parsing TLS records.
 */
package com.xk72.proxy.ssl;

public interface SslHandshakeListener {
    void onHandshakeLength(long aHandshakeLength);
    void onRecordData(byte[] bytes);
    void onAlert(byte aLevel, byte aDescription);
    void onChangeCipherSpec();
    void onHelloRequest();
    void onCertificateRequest();
    void onServerHelloDone();
    void onFinished();
}
